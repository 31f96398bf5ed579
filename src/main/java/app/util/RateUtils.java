/*
 * Drives an in-app rating prompt and store links. countLaunch records the first launch date, the
 * first prompt date and a launch count in the "app_rater" SharedPreferences; maybeShowRateDialog
 * reads them and, once the opt-out and language checks pass, the date and count thresholds are met
 * and the device is online, advances the prompt date and shows the dialog. Its buttons either open
 * the configured store and stop future prompts, just close, or stop future prompts; openStore
 * prefers a store-app link over a website link, and shareApp sends the store link through a share
 * chooser.
 */
package app.util;

import com.jaldalia.mulang.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import s4.AppContext;

public abstract class RateUtils {
    /**
     * Opened by initPrefs through the initialized field when the class loads, so
     * AppContext.context must be set before first use; the editor is shared by countLaunch and
     * setDontShowAgain, while maybeShowRateDialog makes its own.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    // Opens the preferences when the class is loaded
    static boolean initialized = initPrefs();

    /**
     * Preference keys, and store identifiers compared against AppContext.RateConfig.store.
     */
    public abstract static class RateConstants {
        public static String firstLaunchKey = "rate__date_first_launch";
        public static String promptDateKey = "rate__date_to_prompt";
        public static String launchCountKey = "rate__launch_count";
        public static String dontShowAgainKey = "rate__dont_show_again";
        public static String storeGplay = "gplay";
        public static String storeAmazon = "amazon";
        public static String storeSamsung = "samsung";
        public static String storeHome = "home";
        public static String storeNone = "none";
    }

    public static String getStoreUrl(String storeName, String packageName) {
        String URL_MARKET = "";
        // "none" returns "" before any defaulting; an empty store or package falls back to the
        // configured store and the app's own package, an unrecognised store gives "", and the home
        // link ignores the package.
        if (storeName.equals(RateConstants.storeNone)) return "";
        if (storeName.isEmpty()) storeName = AppContext.RateConfig.store;
        if (packageName.isEmpty()) packageName = AppContext.context.getPackageName();
        if (storeName.equals(RateConstants.storeGplay)) {
            URL_MARKET = StringUtil.decodeReversedBase64("") + (packageName);
        }
        if (storeName.equals(RateConstants.storeAmazon)) {
            URL_MARKET = StringUtil.decodeReversedBase64("") + (packageName);
        }
        if (storeName.equals(RateConstants.storeSamsung)) {
            URL_MARKET = StringUtil.decodeReversedBase64("") + (packageName);
        }
        if (storeName.equals(RateConstants.storeHome)) URL_MARKET = (StringUtil.decodeReversedBase64(""));
        return URL_MARKET;
    }

    /**
     * Returns true only so it can initialise the static initialized field.
     */
    public static boolean initPrefs() {
        prefs = AppContext.context.getSharedPreferences("app_rater",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        return true;
    }

    public static void maybeShowRateDialog(Context mContext) {
        // Debug forcing skips every check and leaves the stored prompt date untouched.
        if (AppContext.DebugFlags.forceShow) {
            showRateDialog(mContext);
            return;
        }
        if (AppContext.RateConfig.store.equals(RateConstants.storeNone)) return;
        if (AppContext.RateConfig.store.equals(RateConstants.storeHome)) return;
        // Have they asked to never be bothered?
        boolean dontShowAgain = prefs.getBoolean(RateConstants.dontShowAgainKey, false);
        if (dontShowAgain) return;
        // Is language supported?
        if (!isLanguageSupported())
            return;
        // Wait until the prompt date is reached and there were enough launches
        final long date = System.currentTimeMillis();
        long launchCount = prefs.getLong(RateConstants.launchCountKey, 0);
        long promptDate = prefs.getLong(RateConstants.promptDateKey, 0);
        // countLaunch sets promptDate on first launch, so with daysUntilPrompt 3 and
        // launchesUntilPrompt 5 the dialog waits until three days have passed and five launches
        // were counted; a stored promptDate of 0 passes the date test at once.
        if ((date < promptDate) ||
                launchCount < AppContext.RateConfig.launchesUntilPrompt)
            return;
        // Only prompt when online
        boolean hasInternet = HttpClient.isOnline();
        // Offline, nothing is written, so the next call checks again.
        if (hasInternet) {
            SharedPreferences.Editor editor = prefs.edit();
            // Increment the prompt date
            long nextPromptDate = date + AppContext.RateConfig.daysBeforeReminding * 24 * 60 * 60 * 1000L;
            editor.putLong(RateConstants.promptDateKey, nextPromptDate);
            // commit writes synchronously, before the dialog appears.
            editor.commit();
            showRateDialog(mContext);
        }
    }

    public static void countLaunch(Context mContext) {
        final long date = System.currentTimeMillis();
        long firstLaunchDate = prefs.getLong(RateConstants.firstLaunchKey,
                0);
        long days = AppContext.RateConfig.daysUntilPrompt;
        // days is a long, so the product is long too; 7 days gives 604,800,000 ms.
        long promptDelay = days * 24 * 60 * 60 * 1000;
        // Only the first call sees 0, so the first prompt date is fixed relative to the first
        // launch and later launches do not move it.
        if (firstLaunchDate == 0) {
            // Initialize Prompt System
            prefsEditor.putLong(RateConstants.firstLaunchKey,
                    date);
            prefsEditor.putLong(RateConstants.promptDateKey,
                    date + promptDelay);
        }
        // Increment launch counter
        long launchCount = prefs.getLong(RateConstants.launchCountKey,
                0);
        // The count grows on every call and is never reset in this class.
        prefsEditor.putLong(RateConstants.launchCountKey,
                launchCount + 1);
        // One commit stores the counter together with any first-launch values.
        prefsEditor.commit(); // Important
    }

    public static void setDontShowAgain() {
        // Set Don't ask again
        if (prefsEditor != null) {
            // Once set, maybeShowRateDialog returns early on every later call unless debug forcing
            // is on.
            prefsEditor.putBoolean(
                    RateConstants.dontShowAgainKey, true);
            prefsEditor.commit();
        }
    }

    public static void openFacebookPage(Context context, String facebookId) {
        // If the Facebook app is missing, disabled or fails to start, control falls through to the
        // web page; a failure there is ignored.
        try {
            ApplicationInfo appInfo = AppContext.context.getPackageManager().
                    getApplicationInfo("com.facebook.katana", 0);
            if (appInfo.enabled) {
                Uri uri = Uri.parse("fb://page/" + facebookId);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                context.startActivity(intent);
                return;
            }
        } catch (Exception e) {
        }
        try {
            String webUrl = "https://www.facebook.com/" + facebookId;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        } catch (Exception e) {
            return;
        }
    }

    private static String getAppName(Context mContext) {
        String appName = "(unknown)";
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
            ai = null;
        }
        // Falls back to "(unknown)" when the package lookup fails.
        if (ai != null) appName = (String) pm.getApplicationLabel(ai);
        return appName;
    }

    /**
     * Stops future prompts before opening the store, so the prompt stays off even if no store
     * activity starts.
     */
    private static void onRateClick(Context mContext, Dialog dialog, View v) {
        // Stop
        setDontShowAgain();
        // Open store
        openStore(mContext, AppContext.RateConfig.store, 0, mContext.getPackageName());
        dialog.dismiss();
    }

    /**
     * Leaves preferences alone; the prompt date was already advanced when the dialog was shown.
     */
    private static void onLaterClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void onNeverClick(Dialog dialog, View v) {
        setDontShowAgain();
        dialog.dismiss();
    }

    /**
     * Mode 0 uses the store-app link when an activity can handle it, else the website; mode 1
     * always keeps the store-app link and mode 2 always uses the website. The result says which
     * link was chosen, not whether an activity started, since start failures are swallowed.
     */
    public static Boolean openStore(Context context, String storeName, int mode, String packageName) {
        Boolean canOpenMarket = false;
        String URL_MARKET = "";
        String URL_WEBSITE = "";
        if (storeName.equals(RateConstants.storeNone)) return false;
        if (storeName.isEmpty()) storeName = AppContext.RateConfig.store;
        if (packageName.isEmpty()) packageName = context.getPackageName();
        if (storeName.equals(RateConstants.storeGplay)) {
            URL_MARKET = StringUtil.decodeReversedBase64("") + (packageName);
            URL_WEBSITE = StringUtil.decodeReversedBase64("") + (packageName);
        }
        if (storeName.equals(RateConstants.storeAmazon)) {
            URL_MARKET = StringUtil.decodeReversedBase64("") + (packageName);
            URL_WEBSITE = StringUtil.decodeReversedBase64("") + (packageName);
        }
        if (storeName.equals(RateConstants.storeSamsung)) {
            URL_MARKET = StringUtil.decodeReversedBase64("") + (packageName);
            URL_WEBSITE = StringUtil.decodeReversedBase64("") + (packageName);
        }
        if (storeName.equals(RateConstants.storeHome)) {
            URL_MARKET = (StringUtil.decodeReversedBase64(""));
            URL_WEBSITE = (StringUtil.decodeReversedBase64(""));
        }
        // Try Market with package name, else website
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(URL_MARKET));
        // MATCH_DEFAULT_ONLY counts only activities that accept an implicit VIEW intent, the same
        // set startActivity can reach.
        List<ResolveInfo> list =
                context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // No store app with mode 0 gives false and the website link; a store app present with mode
        // 2 also gives false.
        if (list.size() == 0 || mode == 2) {
            canOpenMarket = false;
        } else {
            canOpenMarket = true;
        }
        // Mode 1 always keeps the market link
        if (mode == 1) canOpenMarket = true;
        if (!canOpenMarket) {
            intent.setData(Uri.parse(URL_WEBSITE));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
        return canOpenMarket;
    }

    public static Boolean openStoreDefault(Context context, String storeName, String packageName) {
        return openStore(context, storeName, 0, packageName);
    }

    public static void shareText(Context context, String title, String text) {
        try {
            // Sends plain text with an empty subject through a chooser titled with title; any
            // failure to start it is ignored.
            Intent emailIntent = new Intent();
            emailIntent.setAction(
                    Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            context.startActivity(
                    Intent.createChooser(emailIntent, title));
        } catch (Exception e) {
            return;
        }
    }

    public static void shareApp(Context context) {
        if (AppContext.RateConfig.store.equals(RateConstants.storeNone)) return;
        String title = LanguageUtils.getStringOrEmpty(R.string.shareTitle);
        // Empty arguments make getStoreUrl use the configured store and this app's package.
        String marketLink = getStoreUrl("", "");
        // The "@link@" placeholder becomes the link with one newline before and two after, e.g.
        // "Get it: @link@" becomes "Get it: \nURL\n\n".
        String text = LanguageUtils.getStringOrEmpty(R.string.shareMessage).replace("@link@", "\n" + marketLink + "\n\n");
        shareText(context, title, text);
    }

    /**
     * Check whether the device's current Language is an Language specified in the supported Language list.
     *
     * @return Whether the device's default Language is in the supported Language list.
     */
    private static boolean isLanguageSupported() {
        final String myLanguage = Locale.getDefault().getLanguage();
        boolean supported = ""
                .contains("|" + myLanguage);

        return supported;
    }

    public static void showRateDialog(final Context mContext) {

        final Dialog dialog = new Dialog(mContext);
        // Android requires window features to be requested before the content view is set, so this
        // order must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rateDialog);
        dialog.setTitle(getAppName(mContext));
        // Wraps the rate message in two hearts on each side.
        String buttonText = "\u2665" + " \u2665 " + mContext.getString(R.string.rateMessage) + " \u2665" + " \u2665";
        // Buttons
        TextView tv = dialog.findViewById(R.id.rateText);
        Button button = dialog
                .findViewById(R.id.rateButton);
        button.setText(buttonText);
        // Each listener captures the dialog so the handler can dismiss it.
        button.setOnClickListener(v -> onRateClick(mContext, dialog, v));
        Button notNowButton = dialog
                .findViewById(R.id.notNowButton);
        notNowButton.setOnClickListener(v -> onLaterClick(dialog, v));
        Button neverButton = dialog
                .findViewById(R.id.neverButton);
        neverButton.setOnClickListener(v -> onNeverClick(dialog, v));
        dialog.show();
    }

}
