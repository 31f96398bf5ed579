/*
 * Reads the activity's display metrics and orientation to decide whether the screen counts as a
 * tablet, to measure the screen in inches and to build a summary string. Orientation comes from
 * the resource configuration, not from comparing width and height.
 */
package app.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;

public abstract class ScreenUtils {
    /**
     * True for landscape with width above 480 px, or portrait with height above 480 px. A portrait
     * 320x480 screen gives false.
     */
    public static boolean isTablet(Activity activity) {
        Display display= activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics=new DisplayMetrics();
        display.getMetrics(outMetrics);
        int w = outMetrics.widthPixels;
        int h = outMetrics.heightPixels;

        boolean portrait = isPortrait(activity);

        if(w > 480 || portrait) {
            return h > 480 || !portrait;
        }
        return false;
    }

    public static boolean isLandscape(Activity activity) {
        return !isPortrait(activity);
    }

    public static boolean isPortrait(Activity activity) {
        Configuration cfg = activity.getResources().getConfiguration();
        // Any orientation other than landscape, including undefined, counts as portrait, so
        // isLandscape is true only for an explicit landscape configuration.
        return cfg.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static Float getScreenInches(Activity activity) {
        float dpi = activity.getResources().getDisplayMetrics().densityDpi;
        Display display= activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics=new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Pixels divided by dots per inch gives inches, e.g. 2340 px at 420 dpi is about 5.57 in.
        float height = outMetrics.heightPixels / dpi;
        float width = outMetrics.widthPixels / dpi;

        boolean portrait = isPortrait(activity);

        // Only one side is returned, the height in portrait and the width in landscape; the
        // diagonal is never computed.
        if (portrait) {
            return height;
        } else{
            return width;
        }
    }

    /** The display's size and density, e.g. "1080x2340 px, 420 dpi". */
    public static String getScreenInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels + " px, " + metrics.densityDpi + " dpi";
    }
}
