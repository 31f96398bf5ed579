/*
 * Static view helpers for animations, keyboard visibility, dp sizing, tints and text input,
 * sharing a display density captured once from AppContext.context. isFastDoubleClick keeps its
 * timing in static fields, so all callers share one click history. The keyboard helpers pair focus
 * with showSoftInput, either at once or after a posted delay.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import s4.AppContext;

public abstract class ViewHelper {
    // Cached density value from AppContext.context - avoids repeated access
    public static final float density = AppContext.context.getResources().getDisplayMetrics().density;
    
    // Pre-calculated px to dp conversion factor
    public static final float inverseDensity = 1.0f / density;

    // Applies the given font scale to the activity's resources
    public static void setFontScale(Activity activity, Float scale) {
        Configuration configuration = AppContext.context.getResources().getConfiguration();
        configuration.fontScale = scale;
        DisplayMetrics metrics = AppContext.context.getResources().getDisplayMetrics();
        WindowManager wm  = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // scaledDensity drives sp-to-pixel conversion, so it is recomputed from the new scale,
        // e.g. 1.2 × 2.0 gives 2.4.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        activity.getResources().updateConfiguration(configuration, metrics);
    }

    public static void playAnimation(View view, int animation) {
        startAnimation(view, animation, -1, false);
    }

    public static void startAnimation(View view, int animation, int duration, boolean fillAfter) {
        // Resource id 0 means no animation: any running one is cleared and nothing starts.
        if (animation == 0) {
            view.clearAnimation();
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), animation);
        view.clearAnimation();
        // A duration of -1, as passed by playAnimation, keeps the duration defined in the
        // animation resource.
        if (duration > -1) {
            anim.setDuration(duration);
        }
        anim.setFillAfter(fillAfter);
        view.startAnimation(anim);
    }

    public static void setTextColorWithTint(TextView tv, int color) {
        ViewCompat.setBackgroundTintList(tv, ColorStateList.valueOf(color));
        // The text takes the contrasting color of the tint, so it stays readable on the tinted
        // background.
        tv.setTextColor(ColorUtils.contrastColor(color));
    }

    public static String getTextSafe(EditText editText) {
        String text = "";
        try {
            // Any exception, such as one from a null EditText, is logged and "" is returned.
            text = editText.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        // The new array replaces all existing input filters on the field, not just an earlier
        // length filter.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(
                editText.getWindowToken(),
                0
        );
    }

    public static boolean isBackgroundTransparent(View v) {
        // getCurrent unwraps state-based drawables to the one currently shown. Any background that
        // is not a ColorDrawable counts as not transparent.
        Drawable bg = v.getBackground().getCurrent();
        if (bg instanceof ColorDrawable) {
            return ((ColorDrawable) bg).getColor() == Color.TRANSPARENT;
        }
        return false;
    }

    static long lastClickTime = 0;
    static int clickCount = 0;
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        clickCount++;
        lastClickTime = time;
        // Calls under 400 ms apart return true, but the counter caps a streak. At 100 ms spacing,
        // the first call returns false, the next four return true, and the sixth returns false and
        // resets the count.
        if (timeD < 400 && clickCount < 5) {
            return true;
        }
        clickCount = 0;
        return false;
    }

    // Private helper method to encapsulate keyboard showing
    private static void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) AppContext.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static void setSize(View view, int width, int height) {
        if (height >= 0) {
            // Values are dp converted to pixels with rounding, e.g. 100 dp at density 2.75 becomes
            // 275. Negative values such as MATCH_PARENT and WRAP_CONTENT pass through unchanged.
            height = (int)(height * density + 0.5f);
        }
        if (width >= 0) {
            width = (int)(width * density + 0.5f);
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    // Clamps the selection to the text length
    public static void setSelectionSafe(EditText editText, int pos) {
        // Only the upper bound is clamped: position 10 in "abcd" becomes 4.
        editText.setSelection(Math.min(pos, editText.getText().toString().length()));
    }

    public static void focusAndShowKeyboard(EditText editText) {
        // Focus is requested first so that showSoftInput targets a focused field.
        editText.requestFocusFromTouch();
        showKeyboard(editText);
    }

    public static void showKeyboardDelayed(EditText editText, int ms) {
        // The runnable is posted to the view's message queue, so it runs on the UI thread after at
        // least ms milliseconds.
        editText.postDelayed(() -> showKeyboard(editText), ms);
    }

    public static void setBackgroundTint(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }
}
