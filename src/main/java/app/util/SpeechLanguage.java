/*
 * Asks the device's speech recognizer which languages it supports and maps the app's language
 * codes to recognizer locales for starting recognition. queryLanguages sends an ordered broadcast
 * whose final result lands in LanguageReceiver. The receiver stores the recognizer's list in the
 * static supportedLanguages and posts a supported or unsupported event to the caller's EventData.
 * getLocaleFor reads a built-in code-to-locale table: before a list has arrived it returns the
 * table's locale, and afterwards it picks the best entry from the recognizer's list. All state is
 * static and shared, so each new query replaces the previous receiver, and each answer replaces
 * the stored list.
 */
package app.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import s4.AppConstants;
import s4.AppContext;
import t4.EventData;

public abstract class SpeechLanguage
{
	// ——👑 LANGUAGE 👑——CONST
    // 0 = not queried, 1 = query sent, 2 = answer received
    public static int  state = 0;
    public static boolean ready = false;
    public static boolean pending = false;
    public static boolean checking = false;
    public static List supportedLanguages;
    // "appCode,locale" pairs, built on first use
    public static String[] languageTable;
    public static LanguageReceiver receiver;
    // ——👑 LANGUAGE 👑——LOGIC
    public static int checkSupport(String lang)
    {
        if (supportedLanguages == null)
        {
            return -1;
        }
        if (getLocaleFor(lang).isEmpty())
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }
    // ——👑 LANGUAGE 👑——SETUP
    public static void initialize()
    {
    }
    public static boolean isServiceReady()
    {
        // onReceive sets state to 2 even when the answer carries no language list, so a ready
        // service does not mean supportedLanguages is set.
        return state == 2 ;
    }

    public static void queryLanguages(EventData callback, String lang)
    {
        // The receiver is rebuilt for each query, so the answer is checked against this call's
        // lang and reported to this call's callback.
        state = 1;
        receiver = new LanguageReceiver();
        receiver.setup(callback,lang);
        Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        // Restricting the intent to one package delivers it only to that recognizer app.
        detailsIntent.setPackage("com.google.android.googlequicksearchbox");
        AppContext.context.getPackageManager();
        ready = false;
        // In an ordered broadcast with a result receiver, receiver gets onReceive after every
        // other receiver has run, together with the result extras they filled in; RESULT_OK is the
        // initial result code.
        AppContext.context.sendOrderedBroadcast(detailsIntent,null,receiver,null,Activity.RESULT_OK,null,null);
        pending = true;
    }

    public static class LanguageReceiver extends BroadcastReceiver {
        String preference;
        EventData callback;
        String lang;
        public void setup(EventData event, String l)
        {
            lang = l;
            callback = event;
        }

        @Override public void onReceive(Context context, Intent intent)
        {
            state=2;
            final Bundle results = getResultExtras(true);
            if ( results == null )
            {
                Log.w("TAG", "onReceive: Bundle null");
            }
            else
            {
                if ( results.containsKey( RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE ) )
                {
                    preference = results.getString( RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE );
                }
                if ( results.containsKey( RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES ) )
                {
                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES present" );
                    final ArrayList<String> languagesFromAndroid = results.getStringArrayList( RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES );
                    // The recognizer's list replaces supportedLanguages, so the getLocaleFor call
                    // below already uses best-match lookup and not the fixed table alone.
                    supportedLanguages = languagesFromAndroid;

                    String langId = getLocaleFor(lang);
                    boolean supported = !langId.isEmpty();
                    int stringRes = AppConstants.res__lang_supported;
                    // The callback is called only when the list is present; supported is true when
                    // getLocaleFor found any locale for lang.
                    EventDispatcher.postEventWith(callback,AppConstants.tag, Boolean.TRUE,stringRes,supported);
                    checking = false;
                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES size: " + languagesFromAndroid.size() );
                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES langxs: " + languagesFromAndroid);
                }
                else
                {
                    Log.w("TAG", "onReceive: missing EXTRA_SUPPORTED_LANGUAGES" );
                }
            }
        }
    };

    public static String getLocaleFor(String lang)
    {
        String[] table;
        if (languageTable == null)
        {
            // Built on the first call and then kept. Entries are "appCode,locale" strings such as
            // "iw,he-IL". "sw" appears twice, and both lookups stop at the first matching entry,
            // so "sw" maps to sw-KE.
            languageTable = ("" +
                    "af,af-ZA|" +
                    "am,am-ET|" +
                    "ar,ar-AE|" +
                    "az,az-AZ|" +
                    "be,be-BY|" +
                    "bg,bg-BG|" +
                    "bn,bn-IN|" +
                    "bs,bs-BA|" +
                    "ca,ca-ES|" +
                    "ceb,ceb-PH|" +
                    "cs,cs-CZ|" +
                    "cy,cy-GB|" +
                    "da,da-DK|" +
                    "de,de-DE|" +
                    "el,el-GR|" +
                    "en,en-US|" +
                    "eo,eo-WW|" +
                    "es,es-ES|" +
                    "et,et-EE|" +
                    "eu,eu-ES|" +
                    "fa,fa-IR|" +
                    "fi,fi-FI|" +
                    "fr,fr-FR|" +
                    "ga,ga-IE|" +
                    "gl,gl-ES|" +
                    "gu,gu-IN|" +
                    "ha,ha-NG|" +
                    "iw,he-IL|" +
                    "hi,hi-IN|" +
                    "hmn,hmn-CN|" +
                    "hr,hr-HR|" +
                    "ht,ht-HT|" +
                    "hu,hu-HU|" +
                    "hy,hy-AM|" +
                    "id,id-ID|" +
                    "ig,ig-NG|" +
                    "is,is-IS|" +
                    "it,it-IT|" +
                    "ja,ja-JP|" +
                    "jw,jv-ID|" +
                    "ka,ka-GE|" +
                    "km,km-KH|" +
                    "kn,kn-IN|" +
                    "ko,ko-KR|" +
                    "la,la-IT|" +
                    "lo,lo-LA|" +
                    "lt,lt-LT|" +
                    "lv,lv-LV|" +
                    "mi,mi-NZ|" +
                    "mk,mk-MK|" +
                    "mn,mn-MN|" +
                    "mr,mr-IN|" +
                    "ms,ms-MY|" +
                    "mt,mt-MT|" +
                    "ne,ne-NP|" +
                    "nl,nl-NL|" +
                    "no,nb-NO|" +
                    "pa,pa-IN|" +
                    "pl,pl-PL|" +
                    "pt,pt-PT|" +
                    "ro,ro-RO|" +
                    "ru,ru-RU|" +
                    "sk,sk-SK|" +
                    "sl,sl-SI|" +
                    "so,so-SO|" +
                    "sq,sq-AL|" +
                    "sr,sr-RS|" +
                    "sv,sv-SE|" +
                    "sw,sw-KE|" +
                    "ta,ta-IN|" +
                    "te,te-IN|" +
                    "th,th-TH|" +
                    "tl,fil-PH|" +
                    "tr,tr-TR|" +
                    "uk,uk-UA|" +
                    "ur,ur-PK|" +
                    "vi,vi-VN|" +
                    "yi,yi-IL|" +
                    "yo,yo-NG|" +
                    "zh-CN,cmn-Hans-CN|" +
                    "zh-TW,cmn-Hant-TW|" +
                    "zu,zu-ZA|" +
                    "ny,ny-MW|" +
                    "kk,kk-KZ|" +
                    "mg,mg-MG|" +
                    "ml,ml-IN|" +
                    "my,my-MM|" +
                    "st,st-ZA|" +
                    "si,si-LK|" +
                    "sw,sw-TZ|" +
                    "su,su-ID|" +
                    "tg,tg-TJ|" +
                    "uz,uz-UZ"
            ).split("\\|");
        }
        table = languageTable;
        if (supportedLanguages == null)
        {
            // With no recognizer list, the fixed locale of the first row whose code equals lang is
            // returned; for example, "no" gives "nb-NO". Unknown codes give the empty string.
            for (int i = 0; i <= table.length - 1; i++)
            {
                String langCode = table[i].split(",")[0];
                String langDisp = table[i].split(",")[1];
                if (lang.equals(langCode))
                {
                    return langDisp;
                }
            }
            return "";
        }
        String exactMatch = "";
        String appLangMatch = "";
        String firstMatch = "";
        String appLangCode = "";
        String appLangRegion = "";
        String appLangDisp = "";
        int i = 0;
        while (i <= table.length - 1)
        {
            String[] parts = table[i].split(",");
            String langCode = parts[0];
            String langDisp = parts[1];
            // The language part is the locale before its first hyphen, so the "zh-CN" row yields
            // "cmn" and "iw" yields "he"; the matching below uses these parts, not the app code.
            String[] subparts = langDisp.split("-");
            String languagePart = subparts[0];
            String regionPart = subparts[1];
            if (lang.equals(langCode))
            {
                appLangCode = languagePart;
                appLangRegion = regionPart;
                appLangDisp = langDisp;
                exactMatch = "";
                appLangMatch = "";
                firstMatch = "";
                // Three candidates are taken from the recognizer list, each the first entry that
                // fits: the full locale, the bare language part, and any entry that starts with
                // the language part. Example for "pt": with ["pt-BR","pt-PT"] the exact "pt-PT" is
                // found; with ["pt-BR"] only the prefix match "pt-BR" is found.
                for (int j = 0; j <= supportedLanguages.size() - 1;j++)
                {
                    String sl = (String) supportedLanguages.get(j);
                    if (exactMatch.isEmpty()  &&  sl.equals(appLangDisp))
                    {
                        exactMatch = sl;
                    }
                    if (appLangMatch.isEmpty()  &&  sl.equals(appLangCode))
                    {
                        appLangMatch = sl;
                    }
                    if (firstMatch.isEmpty()  &&  sl.startsWith(appLangCode))
                    {
                        firstMatch = sl;
                    }
                }
                // Only the first matching table row is examined; if lang is not in the table, the
                // loop runs out with all candidates empty.
                break;
            }
            else
            {
                i=i+1;

            }
        }
        // Preference order is exact locale, then bare language, then prefix match, and otherwise
        // the empty string.
        if (!exactMatch.isEmpty())
        {
            return exactMatch;
        }
        else if (!appLangMatch.isEmpty())
        {
            return appLangMatch;
        }
        else if (!firstMatch.isEmpty())
        {
            return firstMatch;
        }
        else
        {
            return "";
        }
    }
    public static void startRecognition(Activity activity, String lang, String prompt, int requestCode)
    {
        // Underscores become hyphens, so "en_US" is sent as "en-US". The intent asks for the
        // free-form model and passes an empty additional-languages array.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang.replace("_", "-"))
                .putExtra(RecognizerIntent.EXTRA_PROMPT, prompt)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, AppContext.context.getPackageName())
                .putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES",new String[0]
        );
        try
        {
            // The result comes back to the activity's onActivityResult with requestCode. If the
            // activity cannot be started, for example because nothing handles the intent, the
            // exception is only printed.
            activity.startActivityForResult(intent, requestCode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public static void startRecognitionForLang(Activity activity, String lang, String prompt, int requestCode)
    {
        // Translates the app's language code first, so an unknown code passes an empty language to
        // the recognizer.
        startRecognition(activity, getLocaleFor(lang), prompt, requestCode);
    }
}
