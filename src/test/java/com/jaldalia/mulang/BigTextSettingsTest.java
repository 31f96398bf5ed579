/*
 * Robolectric tests that reach three screens from the running main activity: big text from a row's
 * menu, the settings from the app menu, and the theme editor from a settings entry. Every test
 * gets a fresh main screen in startApp and closes it in closeApp. The helpers open a screen, tap
 * an entry and idle the main looper so that navigation and dialogs have run before the asserts.
 * Settings that act at start are checked through restart, which closes the screen and starts a new
 * one. The theme editor runs as a second activity, so its helpers must be called in order:
 * openThemeEditor, setColour, leaveThemeEditor, mainScreenComesBack.
 */
package com.jaldalia.mulang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.jaldalia.lang.frag.fg_big_text.fg_big_text;
import com.jaldalia.mulang.acti_alpha.acti_alpha;
import com.jaldalia.mulang.frag.fg_settings.fg_settings;
import com.jaldalia.wiz.acti.acti_thimi_edi;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.util.FileUtils;
import app.util.Prefs;
import app.util.ThemeManager;
import s4.AppContext;

@RunWith(RobolectricTestRunner.class)
/** Big text (from a row menu), the settings (from the app menu) and the theme editor (from the settings). */
public class BigTextSettingsTest {
    /**
     * Replaced on restart and on recreate; asserts after either must read the new value.
     */
    acti_alpha activity;
    /**
     * Set by openThemeEditor and used by leaveThemeEditor, so it is only valid between the two.
     */
    ActivityController<acti_thimi_edi> themeEditor;

    @Before
    public void startApp() {
        activity = MainScreen.start(Locale.ENGLISH);
    }

    @After
    public void closeApp() {
        MainScreen.close();
    }

    /** Types text into row 0 and picks "big" from the row's menu. */
    EditText openBigTextOfRow0(String text) throws Exception {
        MainScreen.tap(MainScreen.row(activity, 0));
        // The edit field exists only once the tapped row has switched to editing, so the text is
        // set after it appears.
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 0).findViewById(R.id.edi_trans) != null);
        ((EditText) MainScreen.row(activity, 0).findViewById(R.id.edi_trans)).setText(text);
        MainScreen.tap(MainScreen.row(activity, 0).findViewById(R.id.img_menu));
        // The row menu is a popup whose content is a ListView; position 4 is the entry that opens
        // big text.
        ListView rowMenu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        rowMenu.performItemClick(null, 4, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.big_text);
    }

    fg_big_text bigTextScreen() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The current destination of the navigation host is its child manager's primary navigation
        // fragment.
        return (fg_big_text) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    @Test
    public void bigTextShowsTheRowTextLargeHidesTheBannerAndKeepsEdits() throws Exception {
        EditText big = openBigTextOfRow0("hello");
        assertEquals("hello", big.getText().toString());
        assertEquals(View.GONE, activity.banner.getVisibility());

        float size = big.getTextSize();
        menu(R.id.menu_font_bigger);
        menu(R.id.menu_font_bigger);
        // Each bigger step adds 8 and each smaller one takes 8 away, so two up and one down leaves
        // size + 8.
        assertEquals(size + 16, big.getTextSize(), 0.01);
        menu(R.id.menu_font_smaller);
        assertEquals(size + 8, big.getTextSize(), 0.01);

        List<String> animations = new ArrayList<>();
        // Five presses go through four animations and then "nothing". The sixth press below starts
        // the cycle again, which is why "pulsing" is expected after the rebuild.
        for (int i = 0; i < 5; i++) {
            menu(R.id.menu_animation);
            animations.add(bigTextScreen().animation);
        }
        assertEquals(Arrays.asList("pulsing", "flashing", "rotating", "yrotate", "nothing"), animations);
        menu(R.id.menu_animation);

        menu(R.id.menu_edit);
        // Editing is on while the field has a key listener and off when it has none.
        assertNotNull(big.getKeyListener());
        big.setText("hi there");
        menu(R.id.menu_edit);
        assertNull(big.getKeyListener());

        // Reopened with nothing handed over (the window is rebuilt), it shows what was saved.
        MainScreen.running.recreate();
        activity = MainScreen.running.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hi there", ((EditText) activity.findViewById(R.id.big_text)).getText().toString());
        assertEquals(size + 8, ((EditText) activity.findViewById(R.id.big_text)).getTextSize(), 0.01);
        assertEquals("pulsing", bigTextScreen().animation);

        Thread.sleep(450);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.banner.getVisibility());
        // Leaving big text brings back both the banner and the action bar.
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void bigTextOpenedAgainIsTheOnlyOneListening() throws Exception {
        openBigTextOfRow0("hi");
        Thread.sleep(450);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        openBigTextOfRow0("hi");
        // After leaving and reopening, only one fg_big_text is registered as a listener, so the
        // first screen's registration did not stay behind.
        assertEquals(1, MainScreen.listeners(fg_big_text.class));
    }

    @Test
    public void bigTextSizeStaysBetween8And800() throws Exception {
        EditText big = openBigTextOfRow0("hi");
        // A hundred steps of 8 go far past either end, so the size stops at 800 and at 8.
        for (int i = 0; i < 100; i++) menu(R.id.menu_font_bigger);
        assertEquals(800, big.getTextSize(), 0.01);
        for (int i = 0; i < 100; i++) menu(R.id.menu_font_smaller);
        assertEquals(8, big.getTextSize(), 0.01);
    }

    /** Opens the settings from the app menu. */
    fg_settings openSettings() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (fg_settings) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static void click(fg_settings settings, String key) {
        settings.findPreference(key).performClick();
        // Idling runs what the click posted, such as a dialog or a started activity, before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void restart() {
        // Settings read at start take effect only on a new activity, hence close and then start.
        MainScreen.close();
        activity = MainScreen.start(Locale.ENGLISH);
    }

    @Test
    public void switchedOffKeyboardDictionaryPhoneticsAndSuggestionsAreNotShownAfterTheNextStart() throws Exception {
        // This test waits for a translation over the network, so StandIn is started first.
        StandIn.start();
        fg_settings settings = openSettings();
        // One click each turns the four switches off.
        for (String key : new String[]{"show_keyboard", "dict_show__v2", "phonet_show", "sugg_net__show"}) click(settings, key);
        restart();

        MainScreen.tap(MainScreen.row(activity, 0));
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 0).findViewById(R.id.edi_trans) != null);
        ((EditText) MainScreen.row(activity, 0).findViewById(R.id.edi_trans)).setText("wrold");
        // The wait ends when row 4 shows the translation; the extra 500 ms lets delayed work run
        // before the asserts.
        MainScreen.waitFor(activity, () -> "mundo".equals(MainScreen.text(activity, 4, R.id.txt_trans)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertFalse(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        assertEquals(View.GONE, MainScreen.row(activity, 0).findViewById(R.id.lay_sugg).getVisibility());
        // The phonetic text is still filled in; the switch only hides its view.
        assertEquals("dunya", MainScreen.text(activity, 3, R.id.txt_phonet));
        assertEquals(View.GONE, MainScreen.row(activity, 3).findViewById(R.id.txt_phonet).getVisibility());
        assertEquals(View.GONE, MainScreen.row(activity, 1).findViewById(R.id.img_expand).getVisibility());
    }

    @Test
    public void textSizeTakesDigitsOnlyAndScalesTheTextAtTheNextStart() {
        fg_settings settings = openSettings();
        click(settings, "app__text_size");
        // The tag under which the preference library keeps an open preference dialog.
        DialogFragment dialogFragment = (DialogFragment) settings.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        EditText digits = dialog.findViewById(android.R.id.edit);
        // Exactly TYPE_CLASS_NUMBER, with no signed or decimal flag, so only digits can be typed.
        assertEquals(InputType.TYPE_CLASS_NUMBER, digits.getInputType());
        digits.setText("150");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        restart();
        // 150 is taken as a percentage: 150 / 100 gives a font scale of 1.5.
        assertEquals(1.5f, activity.getResources().getConfiguration().fontScale, 0.001);
    }

    @Test
    public void entriesOpenThePolicyShareTheAppShowTheFacebookPageAndPinAShortcut() {
        fg_settings settings = openSettings();
        assertNotNull(settings.findPreference("com show_web_policy"));
        // gdprEnabled stays false here, so the consent entry is absent while the policy entry is
        // present.
        assertNull(settings.findPreference("com show_gdpr_consent"));

        click(settings, "com show_web_policy");
        // getNextStartedActivity hands out each started intent once, in order, so each click's
        // intent is read right after it.
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse(AppContext.Settings.policyUrl), policy.getData());

        click(settings, "com share_app");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share opens a chooser whose wrapped intent is the SEND one.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(settings, "com show_facebook");
        assertEquals(Uri.parse("https://www.facebook.com/sampledev"), shadowOf(activity).getNextStartedActivity().getData());

        click(settings, "com shortcut_app");
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        // The first entry in the pinned list must be the app's shortcut.
        assertEquals("app_shortcut", shortcuts.getPinnedShortcuts().get(0).getId());
    }

    @Test
    public void aboutShowsTheInfoWhoseInputRefusesAnAdCodeThatDoesNotDecrypt() {
        fg_settings settings = openSettings();
        click(settings, "com about_app");
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) info.findViewById(android.R.id.message)).getText().toString().contains("MuLang"));

        // The negative button leads to an input dialog for a code.
        info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.getCurrentFocus()).setText("ad-AAAABBBBCCCCDDDD");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A code that does not decrypt changes nothing. The flag and the stored preference stay
        // false, the banner stays shown, and no further dialog opens.
        assertFalse(AppContext.DebugFlags.adsRemoved);
        assertFalse(Prefs.getBoolean("ads_removed", false));
        assertEquals(View.VISIBLE, activity.banner.getVisibility());
        assertEquals("no confirmation follows", input, ShadowDialog.getLatestDialog());
    }

    /** Opens the theme editor from its settings entry, as the main screen leaves the foreground. */
    PreferenceFragmentCompat openThemeEditor() {
        click(openSettings(), "com theme_editor");
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The editor starts as its own activity from the recorded intent, so the main screen is
        // first paused and stopped as it would be when covered.
        MainScreen.running.pause().stop();
        themeEditor = Robolectric.buildActivity(acti_thimi_edi.class, open).setup();
        return (PreferenceFragmentCompat) themeEditor.get().getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
    }

    /** Types a colour into a colour preference's dialog and confirms it. */
    static void setColour(PreferenceFragmentCompat editor, String key, String colour) {
        editor.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Colour dialogs are android.app.AlertDialog, not the androidx one that the settings
        // dialogs use.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCurrentFocus()).setText(colour);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves the editor with its up button. */
    void leaveThemeEditor() {
        shadowOf(themeEditor.get()).clickMenuItem(android.R.id.home);
        assertTrue(themeEditor.get().isFinishing());
        // The up button only finishes the editor; the controller must still take it through pause,
        // stop and destroy.
        themeEditor.pause().stop().destroy();
    }

    static void mainScreenComesBack() {
        // The main screen goes through restart, start and resume as when it returns to the
        // foreground.
        MainScreen.running.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int themeOf(acti_alpha activity) {
        // Called through reflection to read the theme that the activity was built with.
        return ReflectionHelpers.callInstanceMethod(activity, "getThemeResId");
    }

    @Test
    public void withTheDebugFlagTheThemeEditorIsOfferedAndItsEditsApplyToTheRebuiltMainScreen() throws Exception {
        // Without the debug flag the settings offer no theme editor entry.
        assertNull(openSettings().findPreference("com theme_editor"));
        AppContext.DebugFlags.enabled = true;
        try {
            // restart rebuilds the settings with the flag on; finally turns the flag off again so
            // later tests start without it.
            restart();
            PreferenceFragmentCompat editor = openThemeEditor();
            editor.findPreference("theme_dark_is").performClick();
            setColour(editor, "theme_second_color", "#FF00AA00");
            leaveThemeEditor();
            File file = FileUtils.resolveFile("app_cache:", "theme_files", "file_1.txt");
            // The edited colour is saved as a line of key, type and value joined by bars.
            assertTrue(new String(Files.readAllBytes(file.toPath())).contains("second_color|Int|#FF00AA00\n"));
            // The recolour stays pending until the main screen comes back.
            assertTrue(ThemeManager.recolorAllPending);

            mainScreenComesBack();
            // activity still points at the old instance, now destroyed. running.get() is the
            // rebuilt one, with the dark theme and the new colour.
            assertTrue(activity.isDestroyed());
            assertFalse(ThemeManager.recolorAllPending);
            assertEquals(R.style.darkTheme, themeOf(MainScreen.running.get()));
            assertEquals(0xFF00AA00, ThemeManager.secondColor);
        } finally {
            AppContext.DebugFlags.enabled = false;
        }
    }
}
