/*
 * Robolectric tests of translating between the rows of the English main screen, each run against
 * the server process that StandIn starts before the screen opens. editRow opens a row's editor and
 * waitForText polls until a row's translation reads a given text. Both hand their conditions to
 * MainScreen.waitFor because answers arrive asynchronously. The tests cover typing, the spelling
 * suggestion, the OK button, the dictionary web views, speech input, audio playback and the
 * failure toasts. The expected words depend on the word list the server loads.
 */
package com.jaldalia.mulang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.jaldalia.mulang.acti_alpha.acti_alpha;
import com.jaldalia.mulang.frag.fg_multi.fg_multi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.util.AudioPlayer;

/** Rows: 0 English, 1 German, 2 French, 3 Turkish, 4 Spanish, 5 options. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
    acti_alpha activity;

    @Before
    public void startAppWithStandIn() throws Exception {
        // Runs before the screen starts so the app's settings already point at the server's port;
        // a test that stopped the server gets a new one here.
        StandIn.start();
        activity = MainScreen.start(Locale.ENGLISH);
    }

    /**
     * Taps the row, waits for its edi_trans field to appear, then returns that field.
     */
    EditText editRow(int position) throws Exception {
        MainScreen.tap(MainScreen.row(activity, position));
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, position).findViewById(R.id.edi_trans) != null);
        return MainScreen.row(activity, position).findViewById(R.id.edi_trans);
    }

    void waitForText(int position, String text) throws Exception {
        // Polls the row's txt_trans text until it equals the expected value; an empty string waits
        // for a cleared row.
        MainScreen.waitFor(activity, () -> text.equals(MainScreen.text(activity, position, R.id.txt_trans)));
    }

    @After
    public void closeApp() {
        MainScreen.close();
    }

    @Test
    public void typingTranslatesIntoEveryOtherRowAndClearingClearsThem() throws Exception {
        EditText edit = editRow(0);
        edit.setText("good morning");
        // Waiting on the last row, then reading rows 1 to 4, checks that every target row got its
        // answer.
        waitForText(4, "buenos días");
        assertEquals(Arrays.asList("guten Morgen", "bonjour", "günaydın", "buenos días"), Arrays.asList(
                MainScreen.text(activity, 1, R.id.txt_trans), MainScreen.text(activity, 2, R.id.txt_trans),
                MainScreen.text(activity, 3, R.id.txt_trans), MainScreen.text(activity, 4, R.id.txt_trans)));
        // The Turkish row also shows a phonetic form written without Turkish letters.
        assertEquals("gunaydin", MainScreen.text(activity, 3, R.id.txt_phonet));

        // Clearing the source must empty the other rows too; row 1 is waited on and row 4 checked.
        edit.setText("");
        waitForText(1, "");
        assertEquals("", MainScreen.text(activity, 4, R.id.txt_trans));
    }

    @Test
    public void aRebuiltMainScreenIsTheOnlyOneListening() {
        // Rebuilding the activity must leave exactly one fg_multi registered, so the old
        // fragment's listener does not stay behind.
        MainScreen.running.recreate();
        MainScreen.idle();
        assertEquals(1, MainScreen.listeners(fg_multi.class));
    }

    @Test
    public void tappingTheSpellingSuggestionTranslatesIt() throws Exception {
        EditText edit = editRow(0);
        edit.setText("helo");
        // A misspelled word shows "hello" in txt_sugget and makes lay_sugg visible.
        MainScreen.waitFor(activity, () -> "hello".equals(MainScreen.text(activity, 0, R.id.txt_sugget)));
        View suggestion = MainScreen.row(activity, 0).findViewById(R.id.lay_sugg);
        assertEquals(View.VISIBLE, suggestion.getVisibility());

        // Tapping the suggestion replaces the edited text, and that text is then translated.
        MainScreen.tap(suggestion);
        MainScreen.waitFor(activity, () -> "hello".equals(edit.getText().toString()));
        waitForText(1, "hallo");
    }

    @Test
    public void okEndsEditingAndTranslatesTheChangedText() throws Exception {
        // Editing the German row translates into the others, for example "Chat" in French.
        EditText edit = editRow(1);
        edit.setText("Katze");
        waitForText(2, "Chat");
        // OK closes the editor and leaves the German text in place, with English showing "Cat".
        MainScreen.tap(MainScreen.row(activity, 1).findViewById(R.id.btn_ok));
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 1).findViewById(R.id.edi_trans) == null);
        assertEquals("Katze", MainScreen.text(activity, 1, R.id.txt_trans));
        assertEquals("Cat", MainScreen.text(activity, 0, R.id.txt_trans));
    }

    @Test
    public void dictionaryShowsTranslationsAndDefinitions() throws Exception {
        EditText edit = editRow(0);
        edit.setText("house");
        waitForText(1, "Haus");
        MainScreen.tap(MainScreen.row(activity, 0).findViewById(R.id.btn_ok));

        // After OK, the target row's expand icon becomes visible once its dictionary data has
        // arrived.
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 1).findViewById(R.id.img_expand).getVisibility() == View.VISIBLE);
        MainScreen.tap(MainScreen.row(activity, 1).findViewById(R.id.img_expand));
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 1).findViewById(R.id.web_vw) != null);
        // The target row's web view gets HTML with the translation and a meaning ("building").
        String targetHtml = shadowOf((WebView) MainScreen.row(activity, 1).findViewById(R.id.web_vw)).getLastLoadDataWithBaseURL().data;
        assertTrue(targetHtml, targetHtml.contains("Haus") && targetHtml.contains("building"));

        MainScreen.tap(MainScreen.row(activity, 0).findViewById(R.id.img_expand));
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 0).findViewById(R.id.web_vw) != null);
        // The source row shows definitions and examples instead.
        String sourceHtml = shadowOf((WebView) MainScreen.row(activity, 0).findViewById(R.id.web_vw)).getLastLoadDataWithBaseURL().data;
        assertTrue(sourceHtml, sourceHtml.contains("Definition") && sourceHtml.contains("Examples"));

        // Tapping the row again closes its web view.
        MainScreen.tap(MainScreen.row(activity, 0));
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 0).findViewById(R.id.web_vw) == null);
    }

    @Test
    public void speechInputBecomesTheRowTextAndIsTranslated() throws Exception {
        // The German row's microphone starts speech recognition with the "de-DE" language extra.
        MainScreen.tap(MainScreen.row(activity, 1).findViewById(R.id.img_micro));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        assertEquals("de-DE", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Hund")));
        // Feeding "Hund" back as the result sets the German row and translates it into English and
        // Spanish.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        waitForText(0, "Dog");
        assertEquals("Hund", MainScreen.text(activity, 1, R.id.txt_trans));
        waitForText(4, "Perro");
    }

    @Test
    public void speakerPlaysTheStandInAudioAndASecondTapStopsIt() throws Exception {
        // Every media source reports a 5000 ms duration, so the shadow player can prepare and
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        EditText edit = editRow(0);
        edit.setText("water");
        waitForText(1, "Wasser");

        MainScreen.tap(MainScreen.row(activity, 1).findViewById(R.id.img_speech));
        MainScreen.waitFor(activity, AudioPlayer::isPlaying);
        // The second tap stops playback at once, so the assertion needs no wait.
        MainScreen.tap(MainScreen.row(activity, 1).findViewById(R.id.img_speech));
        assertFalse(AudioPlayer.isPlaying());
    }

    @Test
    public void withoutTheServerTheFifthEmptyAnswerSaysSoAndRowsKeepTheirText() throws Exception {
        EditText edit = editRow(0);
        edit.setText("dog");
        waitForText(1, "Hund");
        // After the server is stopped, the next text gets no answers.
        StandIn.stop();

        edit.setText("cat");
        MainScreen.waitFor(activity, () -> ShadowToast.getTextOfLatestToast() != null);
        // The no-server message is shown, and row 1 keeps its earlier "Hund" instead of being
        // cleared.
        assertEquals(activity.getString(R.string.gen__no_server), ShadowToast.getTextOfLatestToast());
        assertEquals("Hund", MainScreen.text(activity, 1, R.id.txt_trans));
    }

    @Test
    public void offlineTheFifthEmptyAnswerSaysThereIsNoInternet() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself offline, so the no-internet message replaces
        // the no-server one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StandIn.stop();
        editRow(0).setText("dog");
        MainScreen.waitFor(activity, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.gen__no_internet), ShadowToast.getTextOfLatestToast());
    }
}
