package app.util;

import android.content.res.ColorStateList;
import android.graphics.Color;

/** Colour arithmetic for the theme. */
public abstract class ColorUtils {

    /** Black on light colours, white on dark ones. */
    public static int contrastColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /** Moves the colour by percent towards its contrast colour, keeping its alpha. */
    public static int blendColor(int color, int percent) {
        int target = contrastColor(color);
        float share = percent / 100f;
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) + (Color.red(target) - Color.red(color)) * share),
                Math.round(Color.green(color) + (Color.green(target) - Color.green(color)) * share),
                Math.round(Color.blue(color) + (Color.blue(target) - Color.blue(color)) * share));
    }

    /** The colour as given in the light theme, a darker shade in the dark theme. */
    public static int themedColor(int color, boolean darkMode) {
        if (!darkMode) return color;
        return Color.argb(Color.alpha(color), Color.red(color) * 2 / 3, Color.green(color) * 2 / 3, Color.blue(color) * 2 / 3);
    }

    public static ColorStateList toStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
