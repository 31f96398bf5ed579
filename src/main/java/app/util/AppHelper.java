/*
 * Static helpers that act on the app through the shared AppContext.context, which must be set
 * before any call: version and label lookups, a launcher shortcut offered once, an info dialog,
 * screenshot sharing and saving, a periodic low-volume prompt and keyboard visibility tracking.
 * The volume prompt keeps its own call counter and cooldown time in the two static fields. The
 * keyboard watcher keeps AppContext.AppState.keyboardVisible so that it posts an EventDispatcher
 * event only when visibility flips.
 */
package app.util;

import com.jaldalia.mulang.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.FileOutputStream;

import s4.AppContext;
import s4.EventKeys;

public abstract class AppHelper {

    /**
     * Counts calls to adjustVolumeIfNeeded within one cycle; starting at -1 makes the first call
     * land on 0, which passes every modulo check.
     */
    public static int volumeStepCount = -1;
    /**
     * TimeUtils.now value when the last cycle ended; adjustVolumeIfNeeded stays silent until
     * maxTime minutes have passed since it.
     */
    public static long lastVolumeTime = 0;

    public static String getVersionName() {
        String version = "";
        // If the lookup throws NameNotFoundException, the initial value is returned.
        try {
            version = AppContext.context.getPackageManager().getPackageInfo(AppContext.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static int getVersionCode() {
        int code = 0;
        try {
            // Same lookup as getVersionName; 0 is returned when it fails.
            code = AppContext.context.getPackageManager().getPackageInfo(AppContext.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return code;
    }

    // requests a pinned launcher shortcut that opens the given activity
    public static void requestPinShortcut(Class activityClass, String shortcutId, int titleStringId, int textStringId, int iconId) {
        // returns before building the intent whenever isRequestPinShortcutSupported is false for the context
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(AppContext.context)) {
            return;
        }
        Intent intent = new Intent(AppContext.context, activityClass);
        intent.setAction(Intent.ACTION_MAIN);

        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(AppContext.context, shortcutId)
                .setShortLabel(AppContext.context.getString(titleStringId))
                .setLongLabel(AppContext.context.getString(textStringId))
                .setIcon(IconCompat.createWithResource(AppContext.context, iconId))
                .setIntent(intent)
                .build();

        ShortcutManagerCompat.requestPinShortcut(AppContext.context, shortcut, null);
    }

    public static void requestPinShortcutOnce(Class activityClass, String shortcutId, int titleStringId, int textStringId, int iconId) {
        // Until shortcutDelay has passed since the app state's start time, the request is skipped
        // unless debug flags are enabled.
        long elapsed = TimeUtils.now() - AppContext.AppState.startTime;
        if (!AppContext.DebugFlags.enabled && elapsed < AppContext.Delays.shortcutDelay) {
            return;
        } else if (Prefs.getBoolean("shortcut_tried_v2", false)) {
            return;
        } else {
            // the flag is saved before the request, so the attempt is made at most once, even when
            // isRequestPinShortcutSupported is false or the request fails
            Prefs.putBoolean("shortcut_tried_v2", true);
            Prefs.save();
        }
        requestPinShortcut(activityClass, shortcutId, titleStringId, textStringId, iconId);
    }

    private static void onInfoDialogClick(Activity activity, DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Only the negative button, labelled Input, does anything here: it opens the input
                // dialog under the key user_in; the positive button just dismisses.
                DialogUtil.showInputDialog(activity, "user_in");
                break;
        }
    }

    public static void showInfoDialog(Activity activity) {
        String name = getAppName().toString();
        // Last four hex digits of the package name's hash, e.g. a hash of 0x1a2b3c4d prints as
        // 1a2b3c4d and keeps 3c4d; a negative hash prints as eight digits.
        String packageHash = StringUtil.takeLast(Integer.toHexString(getPackageName().hashCode()), 4);

        // BuildInfo.code needs at least three characters or substring throws; double spaces in the
        // build date become " // ".
        String info = "*****  " + name + " ***** "
                + "\n\n"
                + "version:   "
                + AppHelper.getVersionName()
                + " - "
                + packageHash
                + " - "
                + AppContext.BuildInfo.code.substring(0, 3)
                + "z"
                + "\n" + "date:         "
                + AppContext.AppState.buildDate.replace("  ", " // ");

        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onInfoDialogClick(activity, dialog, which);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(info);

        builder
                .setNegativeButton("Input", dialogClickListener)
                .setPositiveButton(R.string.dismiss, dialogClickListener)
                .show();
    }

    public static float getVolumeLevel() {
        AudioManager manager = (AudioManager) AppContext.context.getSystemService(Context.AUDIO_SERVICE);
        // Music stream volume as a fraction of its maximum, e.g. step 6 of 15 gives 0.4; the float
        // cast comes first so the division is not integer division.
        return (float) manager.getStreamVolume(AudioManager.STREAM_MUSIC) / manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static String getAppName() {
        PackageManager pm = AppContext.context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(AppContext.context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    public static String getPackageName() {
        return AppContext.context.getPackageName();
    }

    public static int getPackageNameHash() {
        return AppContext.context.getPackageName().hashCode();
    }

    public static void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // finishes the activity after a random delay unless both values match
    public static void scheduleFinish(Activity activity) {
        if (AppContext.Verification.expected - AppContext.Verification.actual == 0) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread; the delay is drawn from NumberUtil.randomIntInRange
        // with bounds 3123 and 7234 milliseconds.
        new Handler().postDelayed(() -> finishActivity(activity), NumberUtil.randomIntInRange(3123, 7234));
    }

    private static void finishActivity(Activity activity) {
        if (activity == null) return;
        activity.finish();
    }

    public static void shareScreenshot(Activity activity, View v, boolean addLink, String link) {

        try {
            // The JPEG goes into the temp folder of the app cache under a timestamped name and is
            // then shared through a content Uri, not a file path.
            File imagePath = FileUtils.resolveFile("app_cache:", "temp", FileUtils.newScreenshotName());

            // The drawing cache is enabled only around the capture, and createBitmap takes its own
            // bitmap from it before it is turned off.
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            try (FileOutputStream outputStream = new FileOutputStream(imagePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
            }

            // The authority is the package name plus .provider, so a FileProvider must be declared
            // under that authority with a path covering the cache temp folder, or getUriForFile
            // throws into the catch.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imagePath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setDataAndType(uri, "image/*");

            if (addLink) {
                intent.putExtra(Intent.EXTRA_TEXT, link);
            }

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivity(Intent.createChooser(intent, "Share image using"));
        } catch (Throwable th) {
            Log.d("ContentValues", "Couldn't save screenshot", th);
        }
    }

    public static void saveScreenshot(Activity activity, View v, Uri folderUri) {
        try {
            // Same capture and JPEG encoding as shareScreenshot; the temp file is then copied into
            // folderUri through the content resolver.
            File imagePath = FileUtils.resolveFile("app_cache:", "temp", FileUtils.newScreenshotName());

            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            try (FileOutputStream outputStream = new FileOutputStream(imagePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
            }

            FileUtils.copyFileToUri(imagePath, folderUri);

            DialogUtil.showDialogAsync(activity, DrawableUtils.getStringById(R.string.saveSuccess));
        } catch (Throwable th) {
            Log.d("ContentValues", "Couldn't save screenshot", th);

            // A thrown failure is logged and reported with the save-failed string.
            DialogUtil.showDialogAsync(activity, DrawableUtils.getStringById(R.string.saveFailed));
        }
    }

    public static void showVolumePanel() {
        AudioManager audioManager = (AudioManager) AppContext.context.getSystemService(Context.AUDIO_SERVICE);
        // ADJUST_SAME with FLAG_SHOW_UI leaves the level unchanged and only brings up the system
        // volume panel.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }

    public static void adjustVolumeIfNeeded(float minVolume, int steps, int wait, int maxTime) {
        // maxTime is in minutes; while fewer than maxTime * 60000 ms have passed since
        // lastVolumeTime, the call returns without counting.
        long t = TimeUtils.spent(lastVolumeTime);

        if (t < maxTime * 60000) {
            return;
        }

        volumeStepCount++;

        // Only every steps-th call goes on; steps must be positive, since zero makes the modulo
        // throw ArithmeticException.
        if (volumeStepCount % steps != 0) {
            return;
        }

        // Example with steps 2 and wait 6: the counter runs 0 to 6, checking the volume at 0, 2
        // and 4; at 6 it resets to 0 and a cooldown starts. The next call after it makes the
        // counter 1, so later cycles check at 2 and 4 only.
        if (volumeStepCount >= wait) {
            volumeStepCount = 0;
            lastVolumeTime = TimeUtils.now();
            return;
        }

        // The panel appears only when the level from getVolumeLevel, a fraction, is below
        // minVolume.
        if (AppHelper.getVolumeLevel() < minVolume) {
            AppHelper.showVolumePanel();
        }
    }

    private static void checkKeyboardVisible(Activity activity, View rootView) {
        AppContext.AppState.portrait = ScreenUtils.isPortrait(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Insets are null while the view is not attached; that layout pass is skipped.
            if (rootView.getRootWindowInsets() == null) {
                return;
            }

            boolean keyboardShown = WindowInsetsCompat.toWindowInsetsCompat(rootView.getRootWindowInsets()).isVisible(WindowInsetsCompat.Type.ime());

            // Events fire only when keyboardVisible changes, so the many layout passes with an
            // unchanged state post nothing.
            if (keyboardShown && !AppContext.AppState.keyboardVisible) {
                AppContext.AppState.keyboardVisible = true;

                EventDispatcher.postEvent(EventKeys.changed, true, EventKeys.came, true, EventKeys.active, true);
            }

            if (!keyboardShown && AppContext.AppState.keyboardVisible) {
                ViewHelper.isFastDoubleClick();
                AppContext.AppState.keyboardVisible = false;

                EventDispatcher.postEvent(EventKeys.changed, true, EventKeys.gone, true, EventKeys.active, false);
            }

            // API 30 and later return here, so the height heuristic below never runs on them.
            return;
        }

        // older versions: a scaled height difference above 150 counts as an open keyboard
        int sub = rootView.getRootView().getHeight() - rootView.getHeight();
        // Pixel difference times inverseDensity, e.g. 400 px at an inverseDensity of 0.5 gives
        // 200, which counts as shown.
        float ratio = sub * ViewHelper.inverseDensity;

        int keyboardHeight = (int) ratio;

        if (keyboardHeight > 150 && !AppContext.AppState.keyboardVisible) {
            AppContext.AppState.keyboardVisible = true;

            EventDispatcher.postEvent(EventKeys.changed, true, EventKeys.came, true, EventKeys.active, true);
        }
        // A value of exactly 150 matches neither test, so the previous state stays.
        if (keyboardHeight < 150 && AppContext.AppState.keyboardVisible) {
            ViewHelper.isFastDoubleClick();
            AppContext.AppState.keyboardVisible = false;

            EventDispatcher.postEvent(EventKeys.changed, true, EventKeys.gone, true, EventKeys.active, false);
        }
    }

    public static void watchKeyboard(Activity activity, int rootViewId) {
        final View activityRootView = activity.findViewById(rootViewId);

        // The listener runs on every global layout of the view tree and is not removed here;
        // rootViewId must name a view in the activity's current layout, or findViewById returns
        // null and this line throws.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> checkKeyboardVisible(activity, activityRootView));
    }

}
