/*
 * Holds process-wide state as public static fields grouped into nested classes. Any code may read
 * or overwrite them, and nothing here synchronizes access. The values below are defaults that
 * stand until start-up or settings code replaces them. For example, Preloader.preload sets
 * AppState.startTime and AppState.sdkInt.
 */
package s4;

import android.content.Context;

/** The app's shared state: the application context and the values that the start-up sets. */
public abstract class AppContext {
    /** Set first by the Application's onCreate. */
    public static Context context;

    /** No working keys: the encrypted texts stay unreadable and the code check refuses. */
    public static class keys {
        public static String primary = "";
        public static String secondary = "";
    }

    public static class cacheNames {
        public static String name = "mulang";
    }

    public static class Ads {
        /**
         * Ads are on unless something clears this flag.
         */
        public static boolean enabled = true;
    }

    public static class AdSettings {
        public static String bannerUnitId = "";
        public static String secondaryUnitId = "";
        public static String interstitialUnitId = "";
        /**
         * Starts false, so consent is not asked for unless it is set.
         */
        public static boolean consentRequired = false;
        /** Returns to the main screen that skip the interstitial before one shows. */
        public static int interstitialCountdown = 3;
    }

    public static class AppState {
        public static String buildDate = "";
        public static boolean isPhone = true;
        public static boolean isTablet = false;
        public static boolean keyboardVisible = false;
        public static boolean largeScreen = false;
        public static boolean portrait = true;
        public static boolean noKeyboard = false;
        /**
         * The AppState numbers stay 0 until start-up code measures and stores them.
         */
        public static double screenInches = 0;
        public static String screenInfo = "";
        public static int screenMode = 0;
        /**
         * Preloader.preload stores Build.VERSION.SDK_INT here.
         */
        public static int sdkInt = 0;
        /**
         * Preloader.preload stores TimeUtils.now() here at the first start-up step.
         */
        public static long startTime = 0;
        public static int versionCode = 0;
    }

    public static class BuildInfo {
        public static String code = "100";
    }

    public static class DebugFlags {
        public static boolean adsRemoved = false;
        public static boolean adsRemovedPref = false;
        public static boolean devUnlock = false;
        public static boolean devUnlockExtra = false;
        public static boolean enabled = false;
        public static boolean forceShow = false;
        public static boolean glowDisabled = false;
        public static boolean logEnabled = false;
        public static boolean menuEnabled = false;
        public static boolean offline = false;
        public static boolean premiumUnlock = false;
        public static boolean proUnlock = false;
        /**
         * This flag starts true, unlike the other debug flags.
         */
        public static boolean testAds = true;
        public static boolean traceEnabled = false;
    }

    public static class Delays {
        /**
         * 60 * 1000L evaluates to the long 60000.
         */
        public static long shortcutDelay = 60 * 1000L;
    }

    public static class Folders {
        public static String cache = "transfers";
    }

    public static class Paths {
        public static String root = "";
    }

    public static class Mode {
        public static int current = 0;
        public static int expected = 0;
    }

    public static class Verification {
        public static int actual = 0;
        public static int expected = 0;
    }

    public static class RateConfig {
        public static String store = "gplay";
        public static int daysBeforeReminding = 3;
        public static int daysUntilPrompt = 3;
        public static int launchesUntilPrompt = 7;
    }

    /** The class of the fragment that shows now. */
    public static class Screen {
        /**
         * Null until a screen records itself.
         */
        public static Class current;
    }

    public static class Settings {
        public static boolean gdprEnabled = false;
        public static String policyUrl = "";
    }

    public static class SliderRange {
        /**
         * The rate and pitch ranges both run from 0.25 to 1.75, so their midpoint is 1.0.
         */
        public static float rateMin = 0.25f;
        public static float rateMax = 1.75f;
        public static float pitchMin = 0.25f;
        public static float pitchMax = 1.75f;
    }

    public static class TranslatorState {
        public static boolean fileEngineEnabled = true;
        public static boolean bmanEnabled = false;
        public static boolean glowEnabled = false;
        public static boolean bmanOk = false;
        public static boolean glowOk = false;
        /**
         * Starts true, while the two engine result flags above it start false.
         */
        public static boolean lastOk = true;
        public static String bootstrapPage = "";
        public static String engineName = "";
        public static long lastBootstrapTime = 0;
        public static String lastMessage = "";
    }
}
