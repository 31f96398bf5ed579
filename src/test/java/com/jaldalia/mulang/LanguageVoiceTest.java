/*
 * Drives the app's language screen and voice screen through Robolectric, with two German voices
 * and one US English voice registered before each start. Helpers open the language screen from the
 * options row, translate "dog" from the English row, pick entries from a row's popup menu and read
 * speed and pitch back from the engine. The tests check several things: chosen languages replace
 * the rows and persist, a 31st choice is refused, and a chosen voice is saved and then used for
 * the row. They also check how both screens come back in a rebuilt process, and that offline
 * speech goes through the device engine.
 */
package com.jaldalia.mulang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldalia.mulang.acti_alpha.acti_alpha;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.util.LanguageUtils;
import app.util.Prefs;

/** Rows on a first English start: 0 English, 1 German, 2 French, 3 Turkish, 4 Spanish, 5 options. */
@RunWith(RobolectricTestRunner.class)
public class LanguageVoiceTest {
    /**
     * Replaced whenever a test restarts the app or rebuilds its process, so helpers read this
     * field each time rather than keeping a copy.
     */
    acti_alpha activity;

    /** The device has one text-to-speech engine with two German voices and one English voice. */
    @Before
    public void startAppWithStandInAndASpeechEngine() throws Exception {
        MainScreen.addGermanSpeechEngine();
        for (String name : new String[] {"de-de-x-female", "de-de-x-male"}) {
            // Both German voices carry Locale.GERMANY, the locale addGermanSpeechEngine makes
            // available, so the German row's voice screen lists them.
            ShadowTextToSpeech.addVoice(new Voice(name, Locale.GERMANY, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, new HashSet<>()));
        }
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-female", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, new HashSet<>()));
        StandIn.start();
        // An English system locale gives the six rows listed on the class.
        activity = MainScreen.start(Locale.ENGLISH);
    }

    /** Robolectric's engine does not say whether it is speaking; this one speaks from speak() until stop(). */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // Reports speaking until the shadow records a stop, so a second tap on the speaker
            // finds the engine busy.
            return !isStopped();
        }
    }

    @After
    public void closeApp() {
        MainScreen.close();
    }

    ListView openLanguageScreen() throws Exception {
        // Row 5 is the options row; idling lets the navigation finish before the list is looked
        // up.
        MainScreen.tap(MainScreen.row(activity, 5).findViewById(R.id.btn_add_more));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lang_list);
        // An exact 40000-pixel height makes the list build a child for every entry, so
        // getChildAt(i) matches position i for all languages, position 30 included.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    /** Taps the language screen's entry with that name. */
    void tapLanguage(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are maps holding the language name under the "name" key.
            if (name.equals(((HashMap) list.getItemAtPosition(i)).get("name"))) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // An unknown name fails the test with that name as the message.
        throw new AssertionError(name);
    }

    /** Types "dog" into the English row and waits for the German "Hund". */
    void translateDog() throws Exception {
        MainScreen.tap(MainScreen.row(activity, 0));
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 0).findViewById(R.id.edi_trans) != null);
        ((TextView) MainScreen.row(activity, 0).findViewById(R.id.edi_trans)).setText("dog");
        // German is row 1, so "Hund" there shows the translation has arrived.
        MainScreen.waitFor(activity, () -> "Hund".equals(MainScreen.text(activity, 1, R.id.txt_trans)));
    }

    /** A row's menu button, then the entry with itemId in the popup menu it opens. */
    void chooseFromRowMenu(int position, int itemId) throws Exception {
        MainScreen.tap(MainScreen.row(activity, position).findViewById(R.id.img_menu));
        shadowOf(Looper.getMainLooper()).idle();
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        // The newest window root is the popup the menu button opened; the next loop follows first
        // children down to its list of menu entries.
        View popup = WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
        while (!(popup instanceof ListView)) popup = ((ViewGroup) popup).getChildAt(0);
        ListView menu = (ListView) popup;
        for (int i = 0; i < menu.getCount(); i++) {
            // Every entry whose id matches is clicked, with no child view passed.
            if (((android.view.MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) menu.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    TextToSpeech engine() {
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    /** Speed and pitch as the engine holds them, in percent. */
    List<Integer> ratePitch() {
        // mParams is private and read by reflection; the engine holds whole percent, so 1.375
        // shows as 137 and 0.625 as 62.
        Bundle params = ReflectionHelpers.getField(engine(), "mParams");
        return Arrays.asList(params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE), params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    /** A user drags the seek bar to progress and lets go. */
    void drag(int seekBarId, int progress) {
        SeekBar bar = activity.findViewById(seekBarId);
        bar.setProgress(progress);
        // setProgress alone does not count as letting go, so the release callback is invoked
        // directly; the later assertions depend on it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void chosenLanguagesBecomeTheRowsKeepTheirTextAndOrder() throws Exception {
        translateDog();

        ListView list = openLanguageScreen();
        assertEquals(LanguageUtils.languageDb.size(), list.getCount());
        List<String> firstSix = new ArrayList<>();
        // Each entry becomes name/country/checked so six rows compare in one assertion.
        for (int i = 0; i < 6; i++) {
            View row = list.getChildAt(i);
            firstSix.add(((TextView) row.findViewById(R.id.txt_name)).getText() + "/" + ((TextView) row.findViewById(R.id.txt_land)).getText()
                    + "/" + (row.findViewById(R.id.img_check).getVisibility() == View.VISIBLE));
        }
        // The five chosen languages come first, alphabetically and checked; unchosen ones follow,
        // starting with Afrikaans.
        assertEquals(Arrays.asList("English/USA/true", "French/France/true", "German/Germany/true",
                "Spanish/Spain/true", "Turkish/Turkey/true", "Afrikaans/South Africa/false"), firstSix);

        // French is chosen, so tapping deselects it; Italian is not, so tapping selects it.
        tapLanguage(list, "French");
        tapLanguage(list, "Italian");
        MainScreen.tap(activity.findViewById(R.id.fab));
        // Italian, added as row 4, shows "cane", translated from the kept "dog".
        MainScreen.waitFor(activity, () -> "cane".equals(MainScreen.text(activity, 4, R.id.txt_trans)));
        // French leaves, the other rows keep their order and Italian goes just before the options
        // row.
        assertEquals(Arrays.asList("English", "German", "Turkish", "Spanish", "Italian", MainScreen.OPTIONS), MainScreen.rowNames(activity));
        assertEquals("Hund", MainScreen.text(activity, 1, R.id.txt_trans));

        MainScreen.close();
        // start clears the static rows, so the order seen now comes from what the app stored.
        activity = MainScreen.start(Locale.ENGLISH);
        assertEquals(Arrays.asList("English", "German", "Turkish", "Spanish", "Italian", MainScreen.OPTIONS), MainScreen.rowNames(activity));
    }

    @Test
    public void aThirtyFirstLanguageIsRefused() throws Exception {
        ListView list = openLanguageScreen();
        // Positions 0 to 4 are already chosen; clicking 5 to 29 adds 25 more, reaching 30, so
        // position 30 is the 31st.
        for (int i = 5; i < 30; i++) list.performItemClick(list.getChildAt(i), i, i);
        list.performItemClick(list.getChildAt(30), 30, 30);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("max 30"));
        assertEquals(Boolean.FALSE, ((HashMap) list.getItemAtPosition(30)).get("visible"));
    }

    @Test
    public void aChosenVoiceSpeaksTheRowWithItsSpeedAndPitch() throws Exception {
        translateDog();
        chooseFromRowMenu(1, R.id.voice);
        ListView voices = activity.findViewById(R.id.list_voices);
        // The online voice at position 0 plus the two German voices; the English voice is not
        // listed.
        MainScreen.waitFor(activity, () -> voices.getCount() == 3);
        assertEquals(activity.getString(R.string.inet_voice), ((HashMap) voices.getItemAtPosition(0)).get("name"));
        // The German voices may come in either order, so the male voice's position is looked up.
        int male = ((HashMap) voices.getItemAtPosition(1)).get("voice_name").equals("de-de-x-male") ? 1 : 2;
        // The online voice is taken while none is saved: it has no speed and pitch, but can be saved.
        assertFalse(activity.findViewById(R.id.controls).isShown());
        assertTrue(activity.findViewById(R.id.btn_save).isShown());

        // Picking a device voice plays the sample "1 2 3 4 5" with it and shows the speed and
        // pitch controls.
        voices.performItemClick(null, male, male);
        assertEquals("1 2 3 4 5", shadowOf(engine()).getLastSpokenText());
        assertEquals("de-de-x-male", shadowOf(engine()).getCurrentVoice().getName());
        assertTrue(activity.findViewById(R.id.controls).isShown());
        drag(R.id.seek_speed, 75);
        drag(R.id.seek_pitch, 25);
        // Progress 75 gives speed 1.375 and progress 25 pitch 0.625, held as 137 and 62.
        assertEquals(Arrays.asList(137, 62), ratePitch());
        // Reset brings both back to 100 and the speed bar to progress 50.
        activity.findViewById(R.id.btn_reset).performClick();
        assertEquals(Arrays.asList(100, 100), ratePitch());
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.seek_speed)).getProgress());

        drag(R.id.seek_speed, 75);
        drag(R.id.seek_pitch, 25);
        activity.findViewById(R.id.btn_save).performClick();
        MainScreen.waitFor(activity, () -> activity.findViewById(R.id.list) != null);
        // Stored as engine package, locale, voice name, speed and pitch, joined by bars.
        assertEquals("com.google.android.tts|de_DE|de-de-x-male|1.375|0.625", Prefs.getString("voice_de", ""));
        MainScreen.tap(MainScreen.row(activity, 1).findViewById(R.id.img_speech));
        assertEquals("Hund", shadowOf(engine()).getLastSpokenText());
        assertEquals("de-de-x-male", shadowOf(engine()).getCurrentVoice().getName());
        // The row's speaker uses the saved voice with the saved speed and pitch.
        assertEquals(Arrays.asList(137, 62), ratePitch());
    }

    /** The process ends while the screen shows; the new one rebuilds it with nothing handed over. */
    void restoreInANewProcess() {
        // Filled by saveInstanceState; it is the only state carried into the rebuilt activity.
        Bundle saved = new Bundle();
        MainScreen.running.pause().stop().saveInstanceState(saved).destroy();
        // Clears the statics between saving and rebuilding, as a killed process loses them.
        MainScreen.freshProcess();
        MainScreen.running = Robolectric.buildActivity(acti_alpha.class).setup(saved);
        activity = MainScreen.running.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theVoiceScreenRestoredInANewProcessOpensWithNoVoice() throws Exception {
        chooseFromRowMenu(1, R.id.voice);
        restoreInANewProcess();
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_voices)).getCount());
    }

    @Test
    public void theLanguageScreenRestoredInANewProcessGoesBack() throws Exception {
        openLanguageScreen();
        restoreInANewProcess();
        // The rebuilt app shows the default rows for an English start on the main screen.
        assertEquals(Arrays.asList("English", "German", "French", "Turkish", "Spanish", MainScreen.OPTIONS), MainScreen.rowNames(activity));
    }

    @Test
    @Config(shadows = SpeakingTextToSpeech.class)
    public void offlineTheSpeakerSpeaksThroughTheDeviceAndASecondTapStopsIt() throws Exception {
        translateDog();
        // No active network counts as offline, which sends the speaker to the device engine.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View speaker = MainScreen.row(activity, 1).findViewById(R.id.img_speech);

        MainScreen.tap(speaker);
        assertEquals("Hund", shadowOf(engine()).getLastSpokenText());
        assertFalse(shadowOf(engine()).isStopped());
        // The second tap on the same speaker stops speech instead of speaking again.
        MainScreen.tap(speaker);
        assertTrue(shadowOf(engine()).isStopped());
        // One utterance in all, so the second tap did not repeat it.
        assertEquals(1, shadowOf(engine()).getSpokenTextList().size());
    }
}
