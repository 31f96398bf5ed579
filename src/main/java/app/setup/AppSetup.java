/*
 * Sets up app-wide state at startup from shared preferences and stores it in Prefs,
 * AppContext.AppState and fg_multi's static fields. onFirstInstall writes defaults once per
 * install, including a language order and a larger text size on tablets. applyPreferences reads
 * flags, loads the language order into Config.languages, recomputes screen values and installs a
 * cookie handler. persistLanguageOrder writes Config.languages back, and Prefs.init is called only
 * in onFirstInstall.
 */
package app.setup;

import android.app.Activity;

import androidx.preference.PreferenceManager;

import com.jaldalia.mulang.R;
import com.jaldalia.mulang.frag.fg_multi.fg_multi;

import java.net.CookieHandler;
import java.util.ArrayList;
import java.net.CookieManager;
import java.net.CookiePolicy;

import s4.AppContext;

import app.util.Prefs;
import app.util.ScreenUtils;
import app.util.ListUtils;
import app.util.AdManager;
import app.util.LanguageUtils;
import app.util.AppHelper;

/**
 * Initialisiert und konfiguriert die App beim Start:
 * Preferences, Sprachlisten, Screen-Einstellungen und Netzwerk.
 */
public abstract class AppSetup {

    /** The chosen languages in row order. */
    public static class Config {
        /**
         * Filled by applyPreferences from the "lang_order" preference and read back by
         * persistLanguageOrder; it stays empty until applyPreferences runs.
         */
        public static ArrayList<String> languages = new ArrayList<>();
    }

    /** Erststart: Preferences aus XML laden und Grundwerte setzen. */
    public static void onFirstInstall(Activity activity) {
        Prefs.init(activity);

        // The flag is itself stored in preferences, so later starts return here and keep any
        // values the user has since changed.
        if (Prefs.getBoolean("first_install", false)) return;

        PreferenceManager.setDefaultValues(AppContext.context, R.xml.prefs, false);
        Prefs.putBoolean("first_install", true);
        Prefs.putInt("app_pref_version", AppHelper.getVersionCode());

        String lang = LanguageUtils.getDefaultLanguageTag();
        // A system language missing from LanguageUtils.languageDb falls back to "en".
        if (!LanguageUtils.languageDb.containsKey(lang)) lang = "en";

        // Puts the system language first when it isn't already in the default list: "it" gives
        // "it,en,de,fr,tr,es", while "de" leaves "en,de,fr,tr,es" unchanged.
        Prefs.putString("lang_order",
                !("," + "en,de,fr,tr,es" + ",").contains(lang)
                        ? lang + "," + "en,de,fr,tr,es"
                        : "en,de,fr,tr,es");

        AppContext.AppState.screenInfo = ScreenUtils.getScreenInfo(activity);

        AppContext.AppState.screenInches = ScreenUtils.getScreenInches(activity);
        AppContext.AppState.screenInches = ScreenUtils.getScreenInches(activity);
        // Diagonals under 6.8 inches count as phones: 6.5 sets isPhone, 7.0 sets isTablet.
        if (AppContext.AppState.screenInches < 6.8) {
            AppContext.AppState.isPhone = true;
            AppContext.AppState.isTablet = false;
        } else {
            AppContext.AppState.isPhone = false;
            AppContext.AppState.isTablet = true;
        }

        if (AppContext.AppState.isTablet) {
            Prefs.putInt("app__text_size", 150);
        }

        Prefs.save();
    }

    /** Preferences-Flags auslesen und Bildschirmwerte setzen. */
    public static void applyPreferences(Activity activity) {
        AppContext.AppState.versionCode = AppHelper.getVersionCode();
        Prefs.getInt("app_pref_version", 0);

        fg_multi.showKeyboard = Prefs.getBoolean("show_keyboard", true);

        fg_multi.dictShow = Prefs.getBoolean("dict_show__v2", true);

        fg_multi.phonetShow = Prefs.getBoolean("phonet_show", true);

        fg_multi.suggNetShow = Prefs.getBoolean("sugg_net__show", true);

        // The split list becomes AppSetup.Config.languages; persistLanguageOrder joins this same
        // list back with commas.
        ListUtils.replaceItem(AppSetup.Config.languages = ListUtils.split(Prefs.getString("lang_order", "en,de,fr,tr,es"), ","), "he", "iw");

        AdManager.checkRemovedAds();

        AppContext.AppState.screenInfo = ScreenUtils.getScreenInfo(activity);

        AppContext.AppState.screenInches = ScreenUtils.getScreenInches(activity);
        if (AppContext.AppState.screenInches < 6.8) {
            AppContext.AppState.isPhone = true;
            AppContext.AppState.isTablet = false;
        } else {
            AppContext.AppState.isPhone = false;
            AppContext.AppState.isTablet = true;
        }

        // A CookieManager built with a null store uses an in-memory store; each call replaces the
        // process-wide handler, so cookies held by the previous one are dropped.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

        // Records the running version code, so the next start reads this version back from
        // "app_pref_version".
        Prefs.putInt("app_pref_version", AppContext.AppState.versionCode);
        Prefs.save();
    }

    /** Speichert die aktuelle Sprachreihenfolge in den Preferences. */
    public static void persistLanguageOrder() {
        Prefs.putString("lang_order", ListUtils.join(AppSetup.Config.languages, ","));
        Prefs.save();
        Prefs.commit();
    }
}
