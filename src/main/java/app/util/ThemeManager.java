/*
 * Keeps the app's active colour theme in static state and paints views with it. A theme is a set
 * of typed values: strings, ints, booleans and ten-int gradient specs. The values come from a
 * "key|Type|value" text asset for each theme id, from "theme_"-prefixed shared preferences, and
 * from a saved copy for each theme under "themex_<id>__"; applyTheme merges these into themeStore,
 * and refreshColors derives the shared colour fields from it. The drawable builders turn
 * themeStore gradients into GradientDrawable and tiled layer backgrounds, and the applyThemeTo*
 * methods walk a view tree, styling each view by its string tag or else by its widget class.
 * Because every view method reads the static colour fields, applyTheme or loadThemeDefaults must
 * run before views are themed.
 */
package app.util;

import com.jaldalia.mulang.R;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.jaldalia.wiz.acti.acti_thimi_edi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import s4.AppContext;
import s4.TiledDrawable;
import t4.EventData;

public abstract class ThemeManager {

    // Constants.
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Computed once when the class is first loaded, so AppContext.context must already be set by
     * then; it converts dp to px in createGradient and createTiledDrawable, e.g. 10 dp at density
     * 2 becomes 20 px.
     */
    public static float density = AppContext.context.getResources().getDisplayMetrics().density;
    public static float inverseDensity = 1f / density;

    // Variables.
    public static String themeId = "1";
    public static boolean darkMode = false;
    /**
     * These colour fields are filled by refreshColors: primaryTextColor, hintColor and
     * surfaceColor depend on darkMode alone, the rest on themeStore; they stay 0 until the first
     * refresh.
     */
    public static int primaryTextColor = 0;
    public static int iconColor = 0;
    public static int secondContrastColor = 0;
    public static int secondColor = 0;
    public static int secondTextColor = 0;
    public static int surfaceColor = 0;
    public static int hintColor = 0;
    /**
     * Single-colour lists built in refreshColors; secondTextColorStateList holds
     * secondContrastColor, not secondTextColor.
     */
    public static ColorStateList secondColorStateList = null;
    public static ColorStateList secondTextColorStateList = null;
    /**
     * Corner radius in dp that createGradient uses when a gradient's radius entry is -1.
     */
    public static int defaultRadius = 10;
    /**
     * Request flags that recreateIfPending reads and clears; when both are set, recolorAllPending
     * is handled and recreatePending waits for a later call.
     */
    public static boolean recolorAllPending = false;
    public static boolean recreatePending = false;
    /**
     * When false, recreateIfPending returns at once and leaves either flag set.
     */
    public static boolean themeEnabled = true;
    public static int  defaultStrokeWidth = 10;
    /**
     * Current theme values keyed without the "theme_" prefix, e.g. "dark_is" or "card_grad";
     * gradient keys map to int[10] arrays in the order mode, radius, stroke width, stroke colour,
     * then six colours.
     */
    public static EventData themeStore = new EventData();

    /**
     * Rebuilds themeStore from every shared preference whose key starts with "theme_", dropping
     * whatever loadThemeDefaults had put there; with no preferences at all it returns early,
     * keeping the current store and skipping the colour refresh.
     */
    public static void loadThemeFromPrefs() {
        // Loads theme_ preferences into the theme store.

        Map<String,?> b_a = PreferenceManager.getDefaultSharedPreferences(AppContext.context).getAll();
        if (b_a.size() == 0) return;

        themeStore = new EventData();
        for (Map.Entry<String, ?> ca_a : b_a.entrySet()) {
            String l_a = ca_a.getKey();
            Object h_a = ca_a.getValue();

            if (l_a.startsWith("theme_")) {
                // replace strips every "theme_" occurrence, so "theme_card_grad_co1" becomes
                // "card_grad_co1".
                String cs_b = l_a.replace("theme_", "");

                // Is Gradient
                if (cs_b.contains("_grad_co1")) {
                    // A gradient is spread over ten preferences and only its "_co1" entry triggers
                    // assembly: "card_grad_co1" becomes "card_grad", and its ten parts are read
                    // back into one array in the order createGradient expects.
                    cs_b = cs_b.replace("_co1", "");

                    int[] b_aCS = new int[10];
                    b_aCS[0] = Prefs.getFirstInt("theme_" + cs_b + "_or",0);
                    b_aCS[1] = Prefs.getInt("theme_" + cs_b + "_cr",0);
                    b_aCS[2] = Prefs.getInt("theme_" + cs_b + "_ss",0);
                    b_aCS[3] = Prefs.getInt("theme_" + cs_b + "_sc",0);
                    b_aCS[4] = Prefs.getInt("theme_" + cs_b + "_co1",0);
                    b_aCS[5] = Prefs.getInt("theme_" + cs_b + "_co2",0);
                    b_aCS[6] = Prefs.getInt("theme_" + cs_b + "_co3",0);
                    b_aCS[7] = Prefs.getInt("theme_" + cs_b + "_co4",0);
                    b_aCS[8] = Prefs.getInt("theme_" + cs_b + "_co5",0);
                    b_aCS[9] = Prefs.getInt("theme_" + cs_b + "_co6",0);
                    themeStore.put(cs_b,b_aCS);
                    continue;
                }
                // Non-gradient values keep their stored type; the other gradient parts such as
                // "card_grad_co2" also reach this line and are stored as plain ints under their
                // own keys.
                themeStore.put(cs_b,h_a);
            }
        }
        // Runs after the loop so the derived colour fields match the rebuilt store.
        refreshColors();
    }

    /**
     * Writes a theme text into "theme_" preferences without touching themeStore. Each line is
     * "key|Type|value" with Type String, Int, Boolean or Grd, e.g. "dark_is|Boolean|true" becomes
     * the boolean preference "theme_dark_is". Lines that do not split into exactly three fields,
     * including values that themselves contain "|", are skipped, and unknown types write nothing.
     */
    public static void importThemeText(String txt) {
        if (txt.isEmpty()) return;
        String b_lines[] = txt.split("\n");
        int b_b = b_lines.length - 1;
        if (b_b <= 0) return;
        for (int i = 0; i <= b_b; i++) {
            String l_b = b_lines[i];
            // split takes a regular expression, so the pipe has to be escaped.
            String b_fields[] = l_b.split("\\|");
            if (b_fields.length != 3) continue;
            String b_bCS = b_fields[0];
            String b_type = b_fields[1];
            String b_value = b_fields[2];

            if (b_type.equals("String")) Prefs.putString("theme_" + b_bCS,b_value);
            if (b_type.equals("Int")) Prefs.putInt("theme_" + b_bCS,NumberUtil.parseColorOrInt(b_value));
            if (b_type.equals("Boolean")) Prefs.putBoolean("theme_" + b_bCS,NumberUtil.parseBoolean(b_value));

            // A Grd value must hold at least ten comma-separated parts, else indexing b_bCRN
            // throws. They fan out into the ten preferences "theme_<key>_or" through "_co6", the
            // layout that loadThemeFromPrefs and exportThemeText read back; the orientation alone
            // is stored as text.
            if (b_type.equals("Grd")) {
                b_bCS = b_bCS + "_";
                String b_bCRN[] = b_value.split(",");
                
                Prefs.putString("theme_" + b_bCS + "or",NumberUtil.parseColorOrInt(b_bCRN[0]).toString());
                Prefs.putInt("theme_" + b_bCS + "cr",NumberUtil.parseColorOrInt(b_bCRN[1]));
                Prefs.putInt("theme_" + b_bCS + "ss",NumberUtil.parseColorOrInt(b_bCRN[2]));
                Prefs.putInt("theme_" + b_bCS + "sc",NumberUtil.parseColorOrInt(b_bCRN[3]));
                Prefs.putInt("theme_" + b_bCS + "co1",NumberUtil.parseColorOrInt(b_bCRN[4]));
                Prefs.putInt("theme_" + b_bCS + "co2",NumberUtil.parseColorOrInt(b_bCRN[5]));
                Prefs.putInt("theme_" + b_bCS + "co3",NumberUtil.parseColorOrInt(b_bCRN[6]));
                Prefs.putInt("theme_" + b_bCS + "co4",NumberUtil.parseColorOrInt(b_bCRN[7]));
                Prefs.putInt("theme_" + b_bCS + "co5",NumberUtil.parseColorOrInt(b_bCRN[8]));
                Prefs.putInt("theme_" + b_bCS + "co6",NumberUtil.parseColorOrInt(b_bCRN[9]));
            }
        }
        // One commit after the loop writes all imported lines together.
        Prefs.commit();
    }

    /**
     * Serialises the "theme_" preferences into the same "key|Type|value" lines that
     * importThemeText and loadThemeDefaults read, sorted and ending in a newline; returns "" when
     * there are no preferences.
     */
    public static String exportThemeText() {
        // Constants.
        String b_column = "|";
        String b_class_string = "String";
        String b_class_int = "Int";
        String b_class_boolean = "Boolean";
        String b_class_gradient = "Grd";

        Map<String,?> b_a = PreferenceManager.getDefaultSharedPreferences(AppContext.context).getAll();
        if (b_a.size() == 0) return "";

        StringBuilder h_a = new StringBuilder();
        for (Map.Entry<String, ?> ca_a : b_a.entrySet()) {
            String l_a = ca_a.getKey();
            Object h_b = ca_a.getValue();

            String b_class = "";
            if (h_b instanceof String) b_class = b_class_string;
            if (h_b instanceof Integer) b_class = b_class_int;
            if (h_b instanceof Boolean) b_class = b_class_boolean;
            String b_value = h_b.toString();

            // Is color
            if (l_a.contains("color") && h_b instanceof Integer) b_value = NumberUtil.toHexColor((int) h_b);

            // Is Gradient
            if (l_a.contains("_grad_")) {
                // Only the "_co1" part yields a line, renamed to the gradient's base key; every
                // other "_grad_" part is skipped, so each gradient appears once. For example,
                // "theme_card_grad_co1" becomes "theme_card_grad", and its value is read from
                // "theme_card_grad_or" through "_co6".
                if (l_a.contains("_grad_co1") && h_b instanceof Integer) {
                    l_a = l_a.replace("_co1", "");
                } else continue;

                // Mode, radius and stroke width stay decimal while stroke colour and the six
                // colours become hex, in the order parseGradient expects.
                String b_valueCS = Prefs.getFirstInt(l_a + "_or",0) + ",";
                b_valueCS = b_valueCS + Prefs.getInt(l_a + "_cr",0) + ",";
                b_valueCS = b_valueCS + Prefs.getInt(l_a + "_ss",0) + ",";
                b_valueCS = b_valueCS + NumberUtil.toHexColor(Prefs.getInt(l_a + "_sc",0)) + ",";
                b_valueCS = b_valueCS + NumberUtil.toHexColor(Prefs.getInt(l_a + "_co1",0));
                b_valueCS = b_valueCS + "," + NumberUtil.toHexColor(Prefs.getInt(l_a + "_co2",0));
                b_valueCS = b_valueCS + "," + NumberUtil.toHexColor(Prefs.getInt(l_a + "_co3",0));
                b_valueCS = b_valueCS + "," + NumberUtil.toHexColor(Prefs.getInt(l_a + "_co4",0));
                b_valueCS = b_valueCS + "," + NumberUtil.toHexColor(Prefs.getInt(l_a + "_co5",0));
                b_valueCS = b_valueCS + "," + NumberUtil.toHexColor(Prefs.getInt(l_a + "_co6",0));
                b_value = b_valueCS;
                b_class = b_class_gradient;
            }

            // The prefix test comes last, so non-theme keys are typed and formatted but never
            // emitted.
            if (!l_a.startsWith("theme_")) continue;
            h_a.append(l_a.replace("theme_", "")).append(b_column).append(b_class).append(b_column).append(b_value).append("\n");
        }
        // Sorting gives a stable line order whatever order the preference map iterates in.
        return ArrayUtils.sortAndJoin(h_a.toString(),"\n") + "\n";
    }

    /**
     * Derives the shared colour fields from themeStore; darkMode is false when "dark_is" is
     * missing, and the hint, surface and primary text colours are fixed pairs chosen by darkMode
     * alone.
     */
    public static void refreshColors() {
        darkMode = themeStore.getBoolean("dark_is",false);

        secondColor = themeStore.getInt("second_color");
        secondTextColor = themeStore.getInt("second_text_color");
        iconColor = themeStore.getInt("icon_color");

        // The contrast colour is what text and icons drawn on secondColor use, e.g. for filled
        // buttons and tagged FABs in applyThemeToView.
        secondContrastColor = ColorUtils.contrastColor(secondColor);
        secondColorStateList = ColorStateList.valueOf(secondColor);
        secondTextColorStateList = ColorStateList.valueOf(secondContrastColor);

        if (darkMode) {
            primaryTextColor = 0xFFFFFFFF;
            hintColor = 0xFFEB474E;
            surfaceColor = 0xFF19EE4E;
        } else {
            primaryTextColor = 0xFF000000;
            hintColor = 0xFFA43100;
            surfaceColor = 0xFF06661E;
        }
    }

    /**
     * DrawableCompat.wrap may return a different object than bg, so callers must use the returned
     * drawable for the tint to show.
     */
    public static Drawable tintDrawable(Drawable bg, int color) {
        Drawable b_a = DrawableCompat.wrap(bg);
        DrawableCompat.setTint(b_a, color);
        return b_a;
    }

    public static void openThemeEditor(Activity a_acti) {
        // Opens theme editor screen.

        Intent i_a = new Intent(a_acti, acti_thimi_edi.class);
        a_acti.startActivity(i_a);
    }

    /**
     * Deletes every preference whose key starts with the given prefix, then saves once; applyTheme
     * uses it to drop a theme's saved copy on reset.
     */
    public static void clearPrefsWithPrefix(String a_pref_string) {
        // Removes preferences starting with provided string.

        Map<String,?> b_a = PreferenceManager.getDefaultSharedPreferences(AppContext.context).getAll();
        if (b_a.size() == 0) return;

        for (Map.Entry<String, ?> ca_a : b_a.entrySet()) {
            String l_a = ca_a.getKey();

            if (l_a.startsWith(a_pref_string)) {
                Prefs.remove(l_a);
            }
        }
        Prefs.save(); // Saves changes to shared preferences.
    }

    /**
     * Builds a GradientDrawable from a spec whose entries are [0] mode, [1] radius in dp, [2]
     * stroke width in dp, [3] stroke colour and [4..9] colours; the first four are read without a
     * length check.
     */
    public static GradientDrawable createGradient(int[] b_a) {
        int b_mode = b_a[0];
        int b_radius = b_a[1];
        int b_strokeWidth = b_a[2];
        int b_strokeColor = b_a[3];

        // Modes 1, 2 and 4 choose another direction; 0, 3, 10 and any other value stay
        // top-to-bottom.
        GradientDrawable.Orientation b_orientation = GradientDrawable.Orientation.TOP_BOTTOM; // Default
        if (b_mode == 1) b_orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        if (b_mode == 2) b_orientation = GradientDrawable.Orientation.TL_BR;
        if (b_mode == 3) b_orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        if (b_mode == 4) b_orientation = GradientDrawable.Orientation.TR_BL;
        
        List<Integer> b_list = new ArrayList<Integer>();
        for (int i = 0, l_a_length = b_a.length; i < l_a_length; i++) {
            int l_color = b_a[i];
            // Only entries from index 4 with a non-zero RGB part become colours, so any colour
            // whose RGB part is zero, such as 0 or 0xFF000000, counts as an unused slot and is
            // dropped.
            if (i >= 4 && (l_color & 0x00FFFFFF) > 0) {
                // A colour with all three channels below 16 is snapped to black with its alpha
                // kept, e.g. 0xFF0A0B0C becomes 0xFF000000, which stays in the list because it
                // already passed the test above.
                if ((l_color >> (8 * 2) & 0xFF) < 16 && (l_color >> (8 * 1) & 0xFF) < 16 && (l_color >> (8 * 0) & 0xFF) < 16) {
                    // Is near-black: snap to pure black, keeping alpha
                    b_list.add(l_color & 0xFF000000);
                } else {
                    // Not near-black: keep as is
                    b_list.add(l_color);
                }
            }
        }

        int[] b_cols = ArrayUtils.toIntArray(b_list);
        
        // A gradient needs at least two colours, so zero or one usable colour falls back to a
        // fixed pair.
        if (b_cols.length < 2) b_cols = new int[] {0xFF555555,0xFF555555};

        GradientDrawable ca_a = new GradientDrawable(b_orientation, b_cols);
        // Radius -1 means defaultRadius, which at density 2 gives 10*2+0.5 = 20.5 px; radius 0 or
        // any other negative value leaves square corners.
        if (b_radius == -1) ca_a.setCornerRadius(defaultRadius * density + 0.5f);
        if (b_radius > 0) ca_a.setCornerRadius(b_radius * density + 0.5f);
        // Stroke width is scaled by density and truncated, e.g. 5 dp at density 1.5 gives 7 px; a
        // width of 0 adds no stroke.
        if (b_strokeWidth != 0) ca_a.setStroke((int) (b_strokeWidth * density), b_strokeColor);
            
        // Mode 10 switches to a radial gradient with a fixed 200 dp radius.
        if (b_mode == 10) {
            ca_a.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            ca_a.setGradientRadius(200f * density);
        }

        return ca_a;
    }

    /**
     * SRC_IN keeps the image's shape and alpha while replacing its colours with a_color.
     */
    public static void setIconColor(ImageView a_imageView, int a_color) {
        a_imageView.setColorFilter(a_color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Prefix under which a theme's edited values are stored, one set per theme id; id "3" gives
     * keys like "themex_3__dark_is".
     */
    public static String getThemePrefix() {
        return "themex_" + themeId + "__";
    }

    public static void saveThemeFile() {
        // Saves current theme preferences in a text file and under the theme prefix.

        String b_a = exportThemeText();
        File b_b = FileUtils.resolveFile("app_cache:", "theme_files", "file_" + themeId + ".txt");
        FileUtils.writeTextLogged(b_b, b_a);

        // The copy into the per-theme prefix is what applyTheme lays back over "theme_" keys on
        // the next start when debug flags are on.
        copyPrefsWithPrefix("theme_", getThemePrefix());
    }

    /**
     * Overwrites every Integer "theme_" preference whose key contains "color" or "grad_co" with
     * one colour, e.g. "theme_bg_tile_color" and "theme_card_grad_co3"; stroke colours under "_sc"
     * keep their values. Only preferences change, so themeStore shows the change only after it is
     * reloaded.
     */
    public static void recolorAll(int a_color) {
        Map<String,?> b_a = PreferenceManager.getDefaultSharedPreferences(AppContext.context).getAll();

        if (b_a.size() == 0) return;
        // Sets the specified preferences.
        for (Map.Entry<String, ?> ca_a : b_a.entrySet()) {
            String k_a = ca_a.getKey();
            Object h_a = ca_a.getValue();

            // Is color
            if (k_a.startsWith("theme_") && k_a.contains("color") && h_a instanceof Integer) {
                Prefs.putInt(k_a, a_color);
            }
            if (k_a.startsWith("theme_") && k_a.contains("grad_co") && h_a instanceof Integer) {
                Prefs.putInt(k_a, a_color);
            }
        }
        Prefs.save(); // Saves changes to shared preferences.
    }

    public static void setCardElevation(ViewGroup a_viewGroup) {
        // Sets elevation for cards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5 dp converted with ViewHelper's density.
            a_viewGroup.setElevation(5 * ViewHelper.density);
        }
    }

    /**
     * Sets the activity's light or dark style from the stored theme; it has to run before the
     * activity inflates views for the style to apply.
     */
    public static void applyTheme(Activity a_acti, String a_defaultThemeId, boolean a_do) {
        // Scope variables.
        int b_id;

        // -1 means no theme has been chosen yet; the default id is parsed with 1 as fallback and
        // stored, so later starts skip this branch.
        b_id = Prefs.getInt("pref__theme", -1);

        // Use default if non-set
        if (b_id == -1) {
            b_id = NumberUtil.parseIntOrDefault(a_defaultThemeId, 1);
            Prefs.putInt("pref__theme", b_id);
            Prefs.save();
        }

        themeId = String.valueOf(b_id);

        // Asset defaults are loaded first so themeStore is filled even when the debug branch below
        // is skipped.
        loadThemeDefaults();

        // In this branch the asset is imported into "theme_" keys only when none exist yet, tested
        // through "theme_dark_is". The saved per-theme copy is then laid over those keys, and
        // loadThemeFromPrefs replaces themeStore with the result.
        if (AppContext.DebugFlags.enabled) {
            // Loads theme file
            if (!Prefs.contains("theme_dark_is")) {
                loadThemeFile();
            }

            copyPrefsWithPrefix(getThemePrefix(), "theme_");
            loadThemeFromPrefs();

            // A pending reset reloads the asset into themeStore and into the "theme_" preferences
            // and deletes the saved per-theme copy, so the next start sees only asset values;
            // clearing the flag makes it run once.
            if (Prefs.getBoolean("reset_theme_do", false)) {
                loadThemeDefaults();
                loadThemeFile();
                clearPrefsWithPrefix(getThemePrefix());
                Prefs.putBoolean("reset_theme_do", false);
                DialogUtil.showToast(a_acti, "Reset theme");
            }
            Prefs.commit();
        }

        // darkMode comes from whichever load ran last, so the style matches themeStore.
        a_acti.setTheme(darkMode ? R.style.darkTheme : R.style.lightTheme);
    }

    /**
     * Only switches themeStore to another theme's asset values; preferences and the activity's
     * style stay as they are until applyTheme runs again.
     */
    public static void setThemeId(String a_id) {
        // Update themeId
        themeId = a_id;

        loadThemeDefaults();
    }

    /**
     * Builds a repeating pattern from a drawable resource, wrapped in a ColorDrawable subclass
     * that reports an intrinsic size of a_size dp wide and keeps the source's aspect ratio for its
     * height.
     */
    public static Drawable createTiledDrawable(int a_resId, int a_color, int a_size) {
        Drawable b_a = DrawableUtils.getDrawableSafe(a_resId);

        Drawable[] b_b = new Drawable[1];
        b_b[0] = new ColorDrawable() {
            final Drawable drawable;
            final float width, height, aspect;
            {
                drawable = b_a;
                width = b_a.getIntrinsicWidth();
                height = b_a.getIntrinsicHeight();
                // Aspect is height over width, so a 24×48 source with a_size 20 at density 2
                // reports 40×80 px.
                aspect = height / width;
            }
            @Override public void draw(android.graphics.Canvas canvas) {
                drawable.draw(canvas);
            }
            @Override public int getIntrinsicHeight() {
                return (int) (a_size * aspect * density);
            }
            @Override public int getIntrinsicWidth() {
                return (int) (a_size * density);
            }
            @Override public void setBounds(int left, int top, int right, int bottom) {
                super.setBounds(left, top, right, bottom);
                // Forwarding the bounds makes the wrapped drawable paint over the same area this
                // one is given.
                drawable.setBounds(left, top, right, bottom);
            }
        };

        Drawable b_c = new LayerDrawable(b_b);
        Drawable b_dr_highlight = new TiledDrawable(b_c, Shader.TileMode.REPEAT);

        int b_alpha = Color.alpha(a_color);
        // SRC_IN recolours the tile's visible pixels with a_color while keeping their shape.
        PorterDuffColorFilter b_colorFilter = new PorterDuffColorFilter(a_color, PorterDuff.Mode.SRC_IN);

        if ((a_color & 0x00FFFFFF) != 1) b_dr_highlight.setColorFilter(b_colorFilter);

        // The colour's alpha byte sets the opacity of the whole layer, e.g. an alpha of 0x80 gives
        // 128 of 255.
        b_dr_highlight.setAlpha(b_alpha);

        return b_dr_highlight;
    }

    /**
     * Resolves the name to a resource id first and then follows createTiledDrawable.
     */
    public static Drawable createTiledDrawableByName(String a_drawableName, int a_color, int a_size) {
        int drawableResId = DrawableUtils.getDrawableId(a_drawableName);
        return createTiledDrawable(drawableResId, a_color, a_size);
    }

    /**
     * The preference is a percent with 100 as default, so 125 gives a scale of 1.25f; the method
     * always returns true.
     */
    public static boolean applyTextSize(Activity a_acti) {
        // Applies font size preference.

        ViewHelper.setFontScale(a_acti, Prefs.getInt("app__text_size",100) / 100f);

        return true;
    }

    public static GradientDrawable getBg2Gradient() {
        int[] b_a = themeStore.getGradient("bg2_grad");
        return createGradient(b_a);
    }

    public static GradientDrawable getActionBarGradient() {
        int[] b_a = themeStore.getGradient("actionbar_grad");
        return createGradient(b_a);
    }

    /**
     * Background made of the "bg_grad" gradient with the tile named "tile_" plus "bg_tile_name"
     * drawn over it, using the theme's tile colour and size.
     */
    public static Drawable getBgDrawable() {
        int[] b_a = themeStore.getGradient("bg_grad");
        return createLayeredBackground(b_a, "tile_" + themeStore.getString("bg_tile_name"), themeStore.getInt("bg_tile_color"), themeStore.getInt("bg_tile_size"));
    }

    public static void setBg2Background(View a_view) {
        a_view.setBackground(getBg2Gradient());
    }

    public static Drawable getBgDrawableWithBorder() {
        int[] b_a = themeStore.getGradient("bg_grad");
        return createLayeredBackgroundWithBorder(b_a, "tile_" + themeStore.getString("bg_tile_name"), themeStore.getInt("bg_tile_color"), themeStore.getInt("bg_tile_size"));
    }

    public static Drawable getBubble1Drawable() {
        int[] b_a = themeStore.getGradient("bubble1_grad");
        return createGradient(b_a);
    }

    public static Drawable getBubble2Drawable() {
        int[] b_a = themeStore.getGradient("bubble2_grad");
        return createGradient(b_a);
    }

    public static GradientDrawable getCardGradient() {
        int[] b_a = themeStore.getGradient("card_grad");
        return createGradient(b_a);
    }

    /**
     * Keeps the card's mode and colours but clears radius, stroke width and stroke colour, so
     * createGradient gives square corners and no border; the edits go to the array returned by
     * copyIntArray, not to the one from themeStore.
     */
    public static GradientDrawable getCardGradientPlain() {
        // No stroke/border in picked gradient
        int[] b_aCS = themeStore.getGradient("card_grad");
        int[] b_a = ArrayUtils.copyIntArray(b_aCS);
        b_a[1] = 0; // No radius
        b_a[2] = 0; // No stroke
        b_a[3] = 0; // No color
        return createGradient(b_a);
    }

    public static GradientDrawable getDrawer2Gradient() {
        int[] b_a = themeStore.getGradient("drawer2_grad");
        return createGradient(b_a);
    }

    public static GradientDrawable getDrawer1Gradient() {
        int[] b_a = themeStore.getGradient("drawer1_grad");
        return createGradient(b_a);
    }

    /**
     * Layer 0 is the gradient and layer 1 the tinted tile pattern, so the pattern draws on top.
     */
    public static Drawable createLayeredBackground(int[] a_array0, String a_drawableName, int a_color, int a_size) {
        GradientDrawable b_grad = createGradient(a_array0);
        Drawable b_dr_highlight = createTiledDrawableByName(a_drawableName,a_color,a_size);

        Drawable[] b_a = new Drawable[2];
        b_a[0] = b_grad;
        b_a[1] = b_dr_highlight;

        return new LayerDrawable(b_a);
    }

    /**
     * Same layering as createLayeredBackground, but it forces a 5 dp stroke in translucent grey
     * and keeps the other entries of a_array0 as given.
     */
    public static Drawable createLayeredBackgroundWithBorder(int[] a_array0, String a_drawableName, int a_color, int a_size) {
        int[] b_a = ArrayUtils.copyIntArray(a_array0);
        b_a[2] = 5; // Small size
        b_a[3] = 0x33444444; // Translucent gray color
        
        GradientDrawable b_grad = createGradient(b_a);
        Drawable b_dr_highlight = createTiledDrawableByName(a_drawableName,a_color,a_size);

        Drawable[] b_b = new Drawable[2];
        b_b[0] = b_grad;
        b_b[1] = b_dr_highlight;

        return new LayerDrawable(b_b);
    }

    public static void setBgBackground(View a_view) {
        a_view.setBackground(getBgGradient());
    }

    public static GradientDrawable getBgGradient() {
        int[] b_a = themeStore.getGradient("bg_grad");
        return createGradient(b_a);
    }

    /**
     * Handles requests queued through the two flags. A recolour is written to preferences,
     * mirrored into the per-theme copy and its stored colour cleared. A reload request re-imports
     * the asset and, under debug flags, restores the per-theme copy. In both cases the activity is
     * recreated so it is built again with the new values.
     */
    public static void recreateIfPending(Activity a_acti) {
        // Scope variables.
        int b_color;

        if (!themeEnabled) return;
        if (recolorAllPending) {
            recolorAllPending = false;
            b_color = Prefs.getInt("recolor_all_do", 0);
            // A stored colour of 0 means no recolour was requested, but the activity is still
            // recreated.
            if (b_color != 0) {
                recolorAll(b_color);
                // Without this copy, applyTheme would lay the older per-theme values back over the
                // recoloured "theme_" keys when debug flags are on.
                copyPrefsWithPrefix("theme_", getThemePrefix());

                Prefs.putInt("recolor_all_do", 0);
            }
            // Recreate activity.
            a_acti.recreate();
        } else
        if (recreatePending) {
            recreatePending = false;

            if (AppContext.DebugFlags.enabled) {
                // The asset import overwrites "theme_" keys, and then the per-theme copy is laid
                // back over them, so saved edits win.
                loadThemeFile();
                copyPrefsWithPrefix(getThemePrefix(), "theme_");
            }
            // Recreate activity.
            a_acti.recreate();
        }
    }

    /**
     * Parses "mode,radius,stroke width,stroke colour,c1..c6" into the int[10] layout
     * createGradient reads; the text needs at least ten comma parts or indexing throws. For
     * example, "2,-1,0,0,..." gives a top-left to bottom-right gradient with default corners and
     * no stroke.
     */
    public static int[] parseGradient(String a_text) {
        String b_aCRN[] = a_text.split(",");

        int b_mode = NumberUtil.parseIntOrZero(b_aCRN[0]);
        int b_radius = NumberUtil.parseIntOrZero(b_aCRN[1]);
        int b_strokeWidth = NumberUtil.parseIntOrZero(b_aCRN[2]);
        // From the stroke colour on, entries accept colour text as well as numbers, matching the
        // hex output of exportThemeText.
        int b_strokeColor = NumberUtil.parseColorOrInt(b_aCRN[3]);

        int b_color1 = NumberUtil.parseColorOrInt(b_aCRN[4]);
        int b_color2 = NumberUtil.parseColorOrInt(b_aCRN[5]);
        int b_color3 = NumberUtil.parseColorOrInt(b_aCRN[6]);
        int b_color4 = NumberUtil.parseColorOrInt(b_aCRN[7]);
        int b_color5 = NumberUtil.parseColorOrInt(b_aCRN[8]);
        int b_color6 = NumberUtil.parseColorOrInt(b_aCRN[9]);

        int[] b_out = new int[] {b_mode,b_radius,b_strokeWidth,b_strokeColor,b_color1,b_color2,b_color3,b_color4,b_color5,b_color6};

        return b_out;
    }

    /**
     * The root must be a ViewGroup or the cast throws; only its descendants are styled, not the
     * root itself.
     */
    public static void applyThemeToViewTree(View a_view) {
        ThemeManager.applyThemeToChildren((ViewGroup)a_view);
    }

    /**
     * Depth-first: a nested group's children are styled before the group itself, and leaf views go
     * to applyThemeToView.
     */
    public static void applyThemeToChildren(ViewGroup a_viewGroup) {
        for (int i = 0; i < a_viewGroup.getChildCount(); i++) {
            View b_a = a_viewGroup.getChildAt(i);
            if (b_a instanceof ViewGroup) {
                ViewGroup b_aVG = (ViewGroup) b_a;
                ThemeManager.applyThemeToChildren(b_aVG); // Recursion
                ThemeManager.applyThemeToGroup(b_aVG);
            } else if (b_a != null) {
                ThemeManager.applyThemeToView(b_a);
            }
        }
    }

    /**
     * Unlike applyThemeToViewTree, this styles the root group itself, before its descendants.
     */
    public static void applyThemeToAll(ViewGroup a_viewGroup) {
        ThemeManager.applyThemeToGroup(a_viewGroup);
        ThemeManager.applyThemeToChildren(a_viewGroup); // Recursion
    }

    public static void applyThemeToView(View a_view) {
        // Applies theme to non-parent view gets 'tag' as themeing convention.

        Object b_tag = a_view.getTag();
        // A recognised tag replaces class-based styling and returns. Tags that cast to ImageView
        // need an ImageView or a subclass such as FloatingActionButton, or the cast throws.
        // Unknown tags fall through to the class checks below.
        if (b_tag instanceof String) {
            switch ((String) b_tag) {
                case "|thm_ico|":
                    ((ImageView) a_view).setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    return;
                case "|thm_sec_ico|":
                    ((ImageView) a_view).setColorFilter(secondTextColor, PorterDuff.Mode.SRC_IN);
                    return;
                case "|thm_green_ico|":
                    // The base colour is passed through themedColor together with darkMode, so the
                    // shade can differ between light and dark themes.
                    int b_a = ColorUtils.themedColor(0xFF27E257, darkMode);
                    ((ImageView) a_view).setColorFilter(b_a, PorterDuff.Mode.SRC_IN);
                    return;
                case "|thm_green_btn|":
                    int b_aCS = ColorUtils.themedColor(0xFF27E257, darkMode);
                    ColorStateList b_aS = ColorStateList.valueOf(b_aCS);
                    ViewCompat.setBackgroundTintList(a_view, b_aS);
                    // Button text takes the contrast colour of its tint so it stays readable on
                    // it.
                    int b_b = ColorUtils.contrastColor(b_aCS);
                    if (a_view instanceof Button) ((Button) a_view).setTextColor(b_b);
                    return;
                case "|thm_red_btn|":
                    int b_bCS = ColorUtils.themedColor(0xFFFF0000, darkMode);
                    ColorStateList b_bS = ColorStateList.valueOf(b_bCS);
                    ViewCompat.setBackgroundTintList(a_view, b_bS);
                    int b_c = ColorUtils.contrastColor(b_bCS);
                    if (a_view instanceof Button) ((Button) a_view).setTextColor(b_c);
                    return;
                case "|thm_green_fab|":
                    int b_cCS = ColorUtils.themedColor(0xFF27E257, darkMode);
                    ColorStateList b_cS = ColorStateList.valueOf(b_cCS);
                    ViewCompat.setBackgroundTintList(a_view, b_cS);
                    ((ImageView) a_view).setColorFilter(secondContrastColor, PorterDuff.Mode.SRC_IN);
                    return;
                case "|thm_sec_text|":
                    if (a_view instanceof TextView) ((TextView) a_view).setTextColor(secondTextColor);
                    return;
                case "|thm_sec2_btn|":
                    int b_dCS = ColorUtils.blendColor(secondColor, 10);
                    ColorStateList b_dS = ColorStateList.valueOf(b_dCS);
                    ViewCompat.setBackgroundTintList(a_view, b_dS);
                    if (a_view instanceof Button) ((Button) a_view).setTextColor(secondContrastColor);
                    return;
                case "|thm_black_icon|":
                    setIconColor((ImageView) a_view, primaryTextColor);
                    return;
                // "|notheme|" returns before the class checks, leaving the view as inflated.
                case "|notheme|":
                    return;
                default:
            }
        }

        // Order matters: SwitchCompat, Switch and RadioButton are Button subclasses,
        // FloatingActionButton is an ImageButton and Button is a TextView, so the narrower classes
        // are tested before the broader branches would catch them.
        if (a_view instanceof SwitchCompat) {
            // Thumb tinting is used only from API 23; older versions tint the background instead.
            if (sdkVersion >= Build.VERSION_CODES.M) {
                ((SwitchCompat) a_view).setThumbTintList(secondColorStateList);
                ((SwitchCompat) a_view).setThumbTintMode(PorterDuff.Mode.SRC_IN);
            } else ViewHelper.setBackgroundTint(a_view, secondColor);
            return;
        }
        if (a_view instanceof Switch) {
            if (sdkVersion >= Build.VERSION_CODES.M) {
                ((Switch) a_view).setThumbTintList(secondColorStateList);
                ((Switch) a_view).setThumbTintMode(PorterDuff.Mode.SRC_IN);
            } else ViewHelper.setBackgroundTint(a_view, secondColor);
            return;
        }
        // Below API 23, radio buttons are left unstyled but still return here.
        if (a_view instanceof RadioButton) {
            if (sdkVersion >= Build.VERSION_CODES.M) {
                ((RadioButton) a_view).setButtonTintList(secondColorStateList);
                ((RadioButton) a_view).setButtonTintMode(PorterDuff.Mode.SRC_IN);
                ((RadioButton) a_view).setTextColor(primaryTextColor);
            }
            return;
        }
        // The FAB's background takes iconColor and its glyph the contrast of iconColor.
        if (a_view instanceof FloatingActionButton) {
            ViewHelper.setBackgroundTint(a_view, iconColor);
            ((ImageButton) a_view).setColorFilter(ColorUtils.contrastColor(iconColor), PorterDuff.Mode.SRC_IN);
            return;
        }
        if (a_view instanceof ImageButton) {
            ((ImageButton) a_view).setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            return;
        }
        if (a_view instanceof Button) {
            Button b_button = (Button) a_view;
            // Transparent buttons are styled like text buttons, with primary text colour and
            // secondColor icons; filled buttons get a secondColor tint with contrast-coloured text
            // and icons.
            if (sdkVersion >= Build.VERSION_CODES.M) {
                if (ViewHelper.isBackgroundTransparent(a_view)) {
                    b_button.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
                    b_button.setCompoundDrawableTintList(secondColorStateList);
                    b_button.setTextColor(primaryTextColor);
                } else {
                    ViewHelper.setTextColorWithTint(b_button, secondColor);  // Forces button tint.
                    b_button.setTextColor(secondContrastColor);
                    b_button.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
                    b_button.setCompoundDrawableTintList(secondTextColorStateList);
                }
            } else {
                if (ViewHelper.isBackgroundTransparent(a_view)) {
                    b_button.setTextColor(primaryTextColor);
                } else {
                    ViewHelper.setTextColorWithTint(b_button, secondColor);  // Forces button tint.
                    b_button.setTextColor(secondContrastColor);
                }
            }
            return;
        }
        // EditText and other TextViews land here; below API 23 they are left unchanged.
        if (a_view instanceof TextView) {
            if (sdkVersion >= Build.VERSION_CODES.M) {
                ((TextView) a_view).setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
                ((TextView) a_view).setCompoundDrawableTintList(secondColorStateList);
                ((TextView) a_view).setTextColor(primaryTextColor);
            }
            return;
        }
        // SeekBar is not a TextView, so it is reached only after all earlier branches fail.
        if (a_view instanceof SeekBar) {
            SeekBar b_a = (SeekBar) a_view;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                b_a.setProgressTintList(secondColorStateList);
                b_a.setProgressTintMode(PorterDuff.Mode.SRC_IN);
                b_a.setThumbTintList(secondColorStateList);
                b_a.setThumbTintMode(PorterDuff.Mode.SRC_IN);
            } else {
                ViewHelper.setBackgroundTint(b_a, secondColor);
            }
        }
    }

    public static void applyThemeToGroup(ViewGroup a_viewGroup) {
        // Applies theme to parent view gets 'tag' as themeing convention.

        Object b_tag = a_viewGroup.getTag();
        // Tags select a themeStore background; every tag except "|notheme|" then falls through to
        // the TextInputLayout check.
        if (b_tag instanceof String) {
            switch ((String) b_tag) {
                case "|thm_bg2|":
                    setBg2Background(a_viewGroup);
                    break;
                case "|thm_bg|":
                    setBgBackground(a_viewGroup);
                    break;
                case "|thm_bubble2|":
                    a_viewGroup.setBackground(getBubble2Drawable());
                    break;
                case "|thm_bubble1|":
                    a_viewGroup.setBackground(getBubble1Drawable());
                    break;
                case "|thm_card|":
                    a_viewGroup.setBackground(getCardGradient());
                    // Cards also get an elevation on API 21 and above.
                    setCardElevation(a_viewGroup);
                    break;
                case "|thm_card_p|":
                    a_viewGroup.setBackground(getCardGradientPlain());
                    break;
                case "|notheme|":
                    return;
                default:
            }
        }
        // Only from API 23 do the hint and the inner EditText's underline take secondColor.
        if (a_viewGroup instanceof TextInputLayout) {
            if (sdkVersion >= Build.VERSION_CODES.M) {
                TextInputLayout b_til = (TextInputLayout) a_viewGroup;
                b_til.setHintTextColor(secondColorStateList);
                b_til.getEditText().setBackgroundTintList(secondColorStateList);
                b_til.getEditText().setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
                }
        }
    }

    /**
     * Imports the current theme's asset text into "theme_" preferences only; themeStore changes
     * only when loadThemeFromPrefs or loadThemeDefaults runs.
     */
    public static void loadThemeFile() {
        importThemeText(AssetUtil.readAsset("themes/file_" + themeId + ".txt"));
    }

    /**
     * Fills themeStore directly from the current theme's asset, parsing each typed value and Grd
     * values through parseGradient. It adds to or overwrites the existing store rather than
     * clearing it, and an empty or one-line asset returns without calling refreshColors.
     */
    public static void loadThemeDefaults() {
        String b_a = AssetUtil.readAsset("themes/file_" + themeId + ".txt");
        if (b_a.isEmpty()) return;
        String b_lines[] = b_a.split("\n");
        int b_b = b_lines.length - 1;
        if (b_b <= 0) return;
        for (int i = 0; i <= b_b; i++) {
            String l_b = b_lines[i];
            String b_fields[] = l_b.split("\\|");
            if (b_fields.length != 3) continue;
            String b_key = b_fields[0];
            String b_type = b_fields[1];
            String b_value = b_fields[2];

            if (b_type.equals("String")) themeStore.put(b_key, b_value);
            if (b_type.equals("Int")) themeStore.put(b_key, NumberUtil.parseColorOrInt(b_value));
            if (b_type.equals("Boolean")) themeStore.put(b_key, NumberUtil.parseBoolean(b_value));
            if (b_type.equals("Grd")) themeStore.put(b_key, parseGradient(b_value));
        }
        refreshColors();
    }

    /**
     * Copies each String, Int or Boolean preference whose key starts with a_fromPrefix to the same
     * key under a_toPrefix, e.g. "themex_1__dark_is" to "theme_dark_is". Other value types are
     * skipped, source keys are kept, and existing target keys are overwritten rather than cleared
     * first.
     */
    public static void copyPrefsWithPrefix(String a_fromPrefix, String a_toPrefix) {
        Map<String,?> b_a = PreferenceManager.getDefaultSharedPreferences(AppContext.context).getAll();
        if (b_a.size() == 0) return;

        // Sets the specified preferences.
        for (Map.Entry<String, ?> ca_a : b_a.entrySet()) {
            String l_a = ca_a.getKey();
            Object h_a = ca_a.getValue();

            String b_class = "";
            if (h_a instanceof String) b_class = "String";
            if (h_a instanceof Integer) b_class = "Int";
            if (h_a instanceof Boolean) b_class = "Boolean";

            if (l_a.startsWith(a_fromPrefix)) {
                // replace removes every occurrence of the prefix text in the key, not only the
                // leading one.
                l_a = l_a.replace(a_fromPrefix, "");
                if (b_class.equals("String")) Prefs.putString(a_toPrefix + l_a, (String) h_a);
                if (b_class.equals("Int")) Prefs.putInt(a_toPrefix + l_a, (int) h_a);
                if (b_class.equals("Boolean")) Prefs.putBoolean(a_toPrefix + l_a, (boolean) h_a);
            }
        }
        Prefs.save(); // Saves changes on storage.
    }
}
