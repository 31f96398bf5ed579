package w4;

import android.graphics.Typeface;

import java.io.IOException;

import s4.AppContext;

/** Fonts for scripts that need their own: a language's font is the asset fonts/<lang>.ttf. */
public abstract class FontHelper {

    static String fontPath(String lang) {
        return "fonts/" + lang + ".ttf";
    }

    public static boolean hasFont(String lang) {
        try {
            AppContext.context.getAssets().open(fontPath(lang)).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static Typeface getTypeface(String lang) {
        if (!hasFont(lang)) return Typeface.DEFAULT;
        return Typeface.createFromAsset(AppContext.context.getAssets(), fontPath(lang));
    }

    /** The CSS that makes a web view use the language's font. */
    public static String getFontInfo(String lang) {
        return "@font-face { font-family: 'lang'; src: url('file:///android_asset/" + fontPath(lang) + "'); }"
                + " body { font-family: 'lang'; }";
    }
}
