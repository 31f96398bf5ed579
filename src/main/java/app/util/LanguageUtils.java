/*
 * Loads language and country-flag tables from assets into static fields and answers lookups on
 * locale tags: flag resource names, display names, language codes and the mapping between language
 * keys and locale tags. initLanguageData fills languageDb, flagDb, languageMap and languageList,
 * and must run before getFlagIcon, getFlagForLanguage, getLanguageValue or getLanguageKey, which
 * dereference those fields and they stay null until then. Several methods read the device default
 * Locale at call time, so their results follow changes to that default.
 */
package app.util;

import android.content.res.Resources;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Locale;

import s4.AppContext;
import t4.EventData;
import t4.EventQueue;

public abstract class LanguageUtils {
    /**
     * Read during class initialisation, so AppContext.context must be set before this class is
     * first used, or initialisation fails.
     */
    private static final Resources resources = AppContext.context.getResources();
    private static final String packageName = AppContext.context.getPackageName();

    public static EventData languageDb = null;
    public static EventData flagDb = null;
    public static EventQueue languageMap = null;
    public static String[] languageList = null;
    public static final HashMap flagCache = new HashMap();
    public static final HashMap languageCache = new HashMap();

    /**
     * Null or empty gives "flag_globe", and a tag without "_" comes back unchanged with no prefix;
     * "de_AT" looks up "at" in flagDb and returns "flag_" plus that row's flag column, or
     * "flag_globe" when no row exists.
     */
    public static String getFlagIcon(String locStr) {
        if (locStr==null) return "flag_globe";
        if (locStr.isEmpty()) return "flag_globe";
        String[] langArray=locStr.split("_");
        if (langArray.length==1) return locStr;
        String country=langArray[1].toLowerCase();
        return "flag_"+ (flagDb.getMap(country)!=null?(String)flagDb.getMap(country).get("flag"):"globe");
    }

    /**
     * Returns bare "globe" for null, empty or single-part tags but a "flag_" name otherwise; the
     * part before "_" is the languageDb key, with some tags remapped, e.g. "zh_HK" looks up
     * "zh-CN" and "nb_NO" looks up "no".
     */
    public static String getFlagForLanguage(String locStr) {
        if (locStr==null) return "globe";
        if (locStr.isEmpty()) return "globe";
        String[] langArray=locStr.split("_");
        if (langArray.length==1) return "globe";
        String lngLang=langArray[0];
        if (locStr.equals("zh_CN"))  lngLang="zh-CN";
        if (locStr.equals("zh_HK"))  lngLang="zh-CN";
        if (locStr.equals("zh_TW"))  lngLang="zh-TW";
        if (locStr.equals("yue_HK")) lngLang="zh-CN";
        if (locStr.equals("in_ID"))  lngLang="id";
        if (locStr.equals("grc"))    lngLang="el";
        if (locStr.equals("nb_NO"))  lngLang="no";
        return "flag_"+ (languageDb.getMap(lngLang)!=null?(String)languageDb.getMap(lngLang).get("flag"):"globe");
    }

    public static String getStringOrEmpty(int stringId) {
        // A resource id of 0 means no string, so it yields "" instead of a lookup.
        if (stringId==0) return "";
        return AppContext.context.getString(stringId);
    }

    /**
     * Produces the suffix of the language asset file: a Chinese default maps to "zh-rCN", "zh-rTW"
     * or, for other countries, "zh_TW", so zh_CN loads "lang_db/language_zh-rCN.txt"; other
     * languages give their plain code.
     */
    public static String getLanguageCode() {
        String system=Locale.getDefault().getLanguage();
        String systemCountry=Locale.getDefault().getCountry();
        String language=system;
        if (system.equals("zh")) language="zh_TW";
        if (system.equals("zh") && systemCountry.equals("CN")) language="zh-rCN";
        if (system.equals("zh") && systemCountry.equals("TW")) language="zh-rTW";
        if (language.startsWith("de")) language="de";
        if (language.startsWith("en")) language="en";
        return language;
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getCountryFromTag(String localeTag) {
        String[] parts=localeTag.replace("-","_").split("_");
        // Only a two-part tag has a country: "en-US" gives "US", while "en" or "sr_Latn_RS" give
        // "".
        if (parts.length!=2) return "";
        return parts[1];
    }

    public static String getDisplayName(String localeTag) {
        Locale locale=toLocale(localeTag);
        String language=locale.getDisplayLanguage();
        String country=locale.getDisplayCountry();
        String variant=locale.getDisplayVariant();
        // Names come in the default locale's language, e.g. "de_AT" on an English device gives
        // "German - Austria".
        if (!country.isEmpty()) language+=" - "+country;
        if (!variant.isEmpty()) language+=" - "+variant;
        return language;
    }

    /**
     * Reads the same asset as loadLanguageDb but as an EventQueue of rows; the US and Samsung
     * overrides below are repeated there so both views agree.
     */
    public static EventQueue loadLanguageMap() {
        String langPath = "lang_db/language_" + LanguageUtils.getLanguageCode();
        EventQueue languageMap = TableUtils.parseCsv(AssetUtil.readAssetOrFallback(langPath + ".txt", "lang_db/language_en.txt"), ",");
        // add country code US to english
        if (LanguageUtils.getLanguageCode().equals("en") && LanguageUtils.getCountryCode().equals("US")) {
            // On US English devices the English row, found by its net_xx column, gets the US flag
            // and land name.
            AbstractMap row = TableUtils.findRow(languageMap, "net_xx", "en");
            row.put("flag", "us");
            row.put("land", "USA");
        }
        // For the Samsung store the row whose flag is "tw" gets "tw2" instead.
        if (AppContext.RateConfig.store.equals(RateUtils.RateConstants.storeSamsung)) {
            AbstractMap row = TableUtils.findRow(languageMap, "flag", "tw");
            row.put("flag", "tw2");
        }
        return languageMap;
    }

    public static EventData loadLanguageDb() {
        String langPath = "lang_db/language_" + LanguageUtils.getLanguageCode();
        // Keys the table by its net_xx column, so getMap("en") and getMap("zh-TW") below reach
        // rows by language key.
        EventData languageDb = TableParser.parseTable(AssetUtil.readAssetOrFallback(langPath + ".txt", "lang_db/language_en.txt"), "net_xx", ",");
        // add country code US to english
        if (LanguageUtils.getLanguageCode().equals("en") && LanguageUtils.getCountryCode().equals("US")) {
            AbstractMap row=languageDb.getMap("en");
            row.put("flag", "us");
            row.put("land", "USA");
        }
        if (AppContext.RateConfig.store.equals(RateUtils.RateConstants.storeSamsung)) {
            languageDb.getMap("zh-TW").put("flag", "tw2");
        }
        return languageDb;
    }

    public static String getLanguageName(String localeTag) {
        Locale locale=toLocale(localeTag);
        return locale.getDisplayLanguage();

    }

    public static String getLanguageOnly(String localeTag) {
        // Keeps the part before the first separator: "zh-TW" gives "zh".
        return localeTag.replace("-","_").split("_")[0];
    }

    public static String[] getLanguageList() {
        // Each "|"-separated entry is "key,locale tag", e.g. "no,nb_NO" or "tl,fil_PH"; the pipe
        // is escaped below because split takes a regex.
        String csv="af,af_ZA|ar,ar_AE|az,az_AZ|be,be_BY|bg,bg_BG|bn,bn_IN|bs,bs_BA|ca,ca_ES|ceb,ceb_PH|cs,cs_CZ|cy,cy_GB|da,da_DK|de,de_DE|el,el_GR|en,en_US|eo,eo_WW|es,es_ES|et,et_EE|eu,eu_ES|fa,fa_IR|fi,fi_FI|fr,fr_FR|ga,ga_IE|gl,gl_ES|gu,gu_IN|ha,ha_NG|he,he_IL|hi,hi_IN|hmn,hmn_CN|hr,hr_HR|ht,ht_HT|hu,hu_HU|hy,hy_AM|id,in_ID|ig,ig_NG|is,is_IS|it,it_IT|ja,ja_JP|jw,jv_ID|ka,ka_GE|km,km_KH|kn,kn_IN|ko,ko_KR|la,la_IT|lo,lo_LA|lt,lt_LT|lv,lv_LV|mi,mi_NZ|mk,mk_MK|mn,mn_MN|mr,mr_IN|ms,ms_MY|mt,mt_MT|ne,ne_LA|nl,nl_NL|no,nb_NO|pa,pa_IN|pl,pl_PL|pt,pt_PT|ro,ro_RO|ru,ru_RU|sk,sk_SK|sl,sl_SI|so,so_SO|sq,sq_AL|sr,sr_RS|sv,sv_SE|sw,sw_KE|ta,ta_IN|te,te_IN|th,th_TH|tl,fil_PH|tr,tr_TR|uk,uk_UA|ur,ur_PK|vi,vi_VN|yi,yi_IL|yo,yo_NG|zh-CN,zh_CN|zh-TW,zh_TW|zu,zu_ZA|ny,ny_MW|kk,kk_KZ|mg,mg_MG|ml,ml_IN|my,my_MM|st,st_ZA|si,si_LK|su,su_ID|tg,tg_TJ|uz,uz_UZ";
        return csv.split("\\|");
    }

    public static String getRegionalLanguageTag(String language) {
        String countrySet="|ar_AE|be_BY|bn_BD|bg_BG|ca_ES|cs_CZ|da_DK|de_DE|el_GR|en_US|es_ES|et_EE|fi_FI|fr_FR|ga_IE|hi_IN|hr_HR|hu_HU|in_ID|is_IS|it_IT|iw_IL|ja_JP|ko_KR|lt_LT|lv_LV|mk_MK|ms_MY|mt_MT|nb_NO|ne_NP|nl_NL|no_NO|pl_PL|pt_PT|ro_RO|ru_RU|sk_SK|si_LK|sl_SI|sq_AL|sr_BA|sr_CS|sr_ME|sr_RS|sv_SE|th_TH|tr_TR|uk_UA|vi_VN|zh_CN|";
        String regionalTag=StringUtil.extractField(countrySet, language+"_");
        // Languages not found in the set come back unchanged.
        if (regionalTag.isEmpty()) return language;
        return regionalTag;
    }

    public static EventData loadCountryFlags() {
        // Sets flagDb as a side effect as well as returning the table.
        return flagDb=TableParser.parseTable(AssetUtil.readAssetOrFallback("lang_db/country_flag.txt", ""), "loc_xx", ",");
    }

    public static Locale stripVariant(Locale loc) {
        // Rebuilds the locale from toString without the variant: three parts keep language and
        // country, one or two keep only the language, and more parts return loc unchanged.
        if (loc.getVariant().isEmpty()) return loc;
        String[] parts=loc.toString().replace("-","_").split("_");
        if (parts.length==1) {
            return new Locale(parts[0]);
        }
        if (parts.length==2) {
            return new Locale(parts[0]);
        }
        if (parts.length==3) {
            return new Locale(parts[0],parts[1]);
        }
        return loc;
    }

    public static Locale toLocale(String localeTag) {
        // Accepts "-" or "_": "pt-BR" gives Locale("pt","BR"); a tag with more than three parts
        // becomes the language of a single-argument Locale.
        String[] parts=localeTag.replace("-","_").split("_");
        if (parts.length==1) {
            return new Locale(parts[0]);
        }
        if (parts.length==2) {
            return new Locale(parts[0],parts[1]);
        }
        if (parts.length==3) {
            return new Locale(parts[0],parts[1],parts[2]);
        }
        return new Locale(localeTag);
    }

    /**
     * Gives the hyphenated key form used in getLanguageList: zh_CN gives "zh-CN", zh_HK or any
     * other Chinese country gives "zh-TW", and en_GB gives "en".
     */
    public static String getDefaultLanguageTag() {
        String system=Locale.getDefault().getLanguage(); //en
        String systemCountry=Locale.getDefault().getCountry(); //US

        String language=system;
        if (system.equals("zh")) language="zh-TW";
        if (system.equals("zh") && systemCountry.equals("CN")) language="zh-CN";
        if (system.equals("zh") && systemCountry.equals("TW")) language="zh-TW";
        if (system.equals("zh") && systemCountry.equals("HK")) language="zh-TW";
        if (language.startsWith("de")) language="de";
        if (language.startsWith("en")) language="en";
        return language;

    }

    public static String getLanguageValue(String language) {
        // Linear scan from key to locale tag: "id" gives "in_ID"; an unknown key is returned as
        // is.
        for(int i=0;i<=languageList.length-1;i++) {
            String[] keyValue = languageList[i].split(",");
            String key=keyValue[0];
            String value=keyValue[1];
            if (language.equals(key)) {
                return value;
            }
        }
        return language;
    }

    public static void initLanguageData() {
        // The loaders do not depend on each other, but all four fields must be set before the
        // lookup methods run.
        languageDb=loadLanguageDb();
        flagDb=loadCountryFlags();
        languageMap=loadLanguageMap();
        languageList=getLanguageList();
    }

    public static String getLanguageKey(String language) {
        // Reverse of getLanguageValue: "fil_PH" gives "tl"; an unknown tag is returned as is.
        for(int i=0;i<=languageList.length-1;i++) {
            String[] keyValue = languageList[i].split(",");
            String key=keyValue[0];
            String value=keyValue[1];
            if (language.equals(value)) {
                return key;
            }
        }
        return language;
    }

}
