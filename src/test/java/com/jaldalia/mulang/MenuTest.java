/*
 * Tests the row menu, the main screen's menu and the app menu on a screen where "dog" was typed
 * into the English row, translated into every row and confirmed. Helpers pick from a row's popup
 * and read the clipboard. Others catch what is shared through a chooser, answer create-document
 * requests with temporary files and drag rows with touch events. Two TextToSpeech shadows replace
 * the device voice in some tests: one writes the text as its file after two seconds, the other
 * refuses. With the online audio stopped, they show how send and save mp3 fall back to the device
 * voice.
 */
package com.jaldalia.mulang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalia.mulang.acti_alpha.acti_alpha;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.util.Prefs;

/** The row menu, the main screen's menu and the app menu, on rows holding "dog" translated. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    /**
     * Copy all from row 1: the picked German row first, then the others in screen order, each as
     * bracketed code, two spaces and text, ending in a blank line.
     */
    static final String BLOCK_DE = "[de]  Hund\n[en]  dog\n[fr]  chien\n[tr]  köpek\n[es]  perro\n\n";
    /**
     * The same block led by English, as the screen menu starts from the source row.
     */
    static final String BLOCK_EN = "[en]  dog\n[de]  Hund\n[fr]  chien\n[tr]  köpek\n[es]  perro\n\n";
    /**
     * Gives the app new files as chosen save locations; JUnit deletes them after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    acti_alpha activity;

    @Before
    public void startWithTranslatedRows() throws Exception {
        MainScreen.addGermanSpeechEngine();
        StandIn.start();
        activity = MainScreen.start(Locale.ENGLISH);
        MainScreen.tap(MainScreen.row(activity, 0));
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 0).findViewById(R.id.edi_trans) != null);
        ((EditText) MainScreen.row(activity, 0).findViewById(R.id.edi_trans)).setText("dog");
        // Row 4, Spanish, showing "perro" is taken as the translation being complete.
        MainScreen.waitFor(activity, () -> "perro".equals(MainScreen.text(activity, 4, R.id.txt_trans)));
        MainScreen.tap(MainScreen.row(activity, 0).findViewById(R.id.btn_ok));
        // OK confirms the text; the wait lasts until the edit box is gone.
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 0).findViewById(R.id.edi_trans) == null);
    }

    @After
    public void closeApp() {
        MainScreen.close();
    }

    /** Opens the row's menu and clicks the item, as a user picks it from the popup list. */
    void rowMenu(int position, int itemId) throws Exception {
        MainScreen.tap(MainScreen.row(activity, position).findViewById(R.id.img_menu));
        // The content view of the application's latest popup window is the list of menu items.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            // The itemId is passed as the click's id, with no child view.
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) items.performItemClick(null, i, itemId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    String clipboard() {
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The intent shared through the next chooser the app starts (earlier starts are passed over). */
    Intent shared() throws Exception {
        Intent[] started = new Intent[1];
        // Started activities are taken in turn; starts that are not choosers are consumed and
        // skipped, and the wait fails after 15 s without a chooser.
        MainScreen.waitFor(activity, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(started[0].getAction()));
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Answers the app's create-document request with a new file. */
    File answer(int requestCode, String mimeType) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The tests use code 40 for text, 30 for mp3 and 50 for jpeg.
        assertEquals(requestCode, request.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        assertEquals(mimeType, request.intent.getType());
        File file = folder.newFile();
        // The result carries a file URI to a new empty file, as a document picker returns the
        // chosen location.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /** Answers the app's create-document request with a file, and returns that file once written. */
    byte[] saveTo(int requestCode, String mimeType) throws Exception {
        File file = answer(requestCode, mimeType);
        // Writing happens after the result arrives, so the wait polls until the file has content.
        MainScreen.waitFor(activity, () -> file.length() > 0);
        return Files.readAllBytes(file.toPath());
    }

    void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int screen() {
        // The current navigation destination id tells which screen is showing.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void copyAndCopyAllPutTheTextOnTheClipboard() throws Exception {
        rowMenu(1, R.id.copy);
        assertEquals("Hund", clipboard());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\n\nHund"));
        rowMenu(1, R.id.copy_all);
        assertEquals(BLOCK_DE, clipboard());
    }

    @Test
    public void pasteMakesTheClipboardTheRowSourceUnlessItIsEmpty() throws Exception {
        // The clipboard is still empty here, so row 1 keeps "Hund".
        rowMenu(1, R.id.paste);
        assertEquals("Hund", MainScreen.text(activity, 1, R.id.txt_trans));

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText("Katze");
        rowMenu(1, R.id.paste);
        // Pasting "Katze" makes row 1 the source; Spanish turning "Gato" shows the rows were
        // translated again from it.
        MainScreen.waitFor(activity, () -> "Gato".equals(MainScreen.text(activity, 4, R.id.txt_trans)));
        assertEquals("Katze", MainScreen.text(activity, 1, R.id.txt_trans));
    }

    @Test
    public void sendAndSendAllShareTheText() throws Exception {
        rowMenu(1, R.id.send);
        assertEquals("Hund", shared().getStringExtra(Intent.EXTRA_TEXT));
        rowMenu(1, R.id.send_all);
        assertEquals(BLOCK_DE, shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clearEmptiesTheRowsAndEditsThatRow() throws Exception {
        rowMenu(1, R.id.delete);
        // Clear on a translated row empties every row and opens that row's edit box.
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 1).findViewById(R.id.edi_trans) != null);
        assertEquals("", MainScreen.text(activity, 0, R.id.txt_trans));
        assertEquals("", MainScreen.text(activity, 4, R.id.txt_trans));
    }

    @Test
    public void clearOnTheRowJustConfirmedEmptiesItsBox() throws Exception {
        rowMenu(0, R.id.delete);
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 0).findViewById(R.id.edi_trans) != null);
        // Row 0's text was just confirmed, yet its reopened box is empty instead of holding "dog".
        assertEquals("", MainScreen.text(activity, 0, R.id.edi_trans));
    }

    @Test
    public void bigTextShowsTheRowText() throws Exception {
        rowMenu(1, R.id.big);
        assertEquals(R.id.nav_big_text, screen());
        assertEquals("Hund", ((TextView) activity.findViewById(R.id.big_text)).getText().toString());
    }

    @Test
    public void saveAllWritesTheBlockIntoTheChosenFile() throws Exception {
        rowMenu(1, R.id.save_all);
        assertEquals(BLOCK_DE, new String(saveTo(40, "text/plain"), "UTF-8"));
    }

    @Test
    public void sendMp3SharesTheAudio() throws Exception {
        rowMenu(1, R.id.send_mp3);
        Intent send = shared();
        assertEquals("audio/*", send.getType());
        Uri audio = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(audio.toString(), audio.toString().startsWith("content://com.jaldalia.mulang.provider/"));
    }

    @Test
    public void saveMp3WritesTheAudioIntoTheChosenFile() throws Exception {
        rowMenu(1, R.id.save_mp3);
        // Only the first four bytes are checked, read as ASCII.
        assertEquals("RIFF", new String(saveTo(30, "audio/mpeg"), 0, 4, "US-ASCII"));
    }

    /** A device voice that takes two seconds to write its file, reporting start at once and done at the end. */
    @Implements(TextToSpeech.class)
    public static class SlowSynthesis extends ShadowTextToSpeech {
        @Implementation
        protected int synthesizeToFile(CharSequence text, Bundle params, File file, String id) {
            // onStart is reported at once; the write and onDone follow on another thread two
            // seconds later, so the caller has to wait for completion, not for this return.
            getUtteranceProgressListener().onStart(id);
            new Thread(() -> {
                try {
                    Thread.sleep(2000);
                    // The written audio is the text's UTF-8 bytes, so tests can compare it with
                    // the row text.
                    Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                getUtteranceProgressListener().onDone(id);
            }).start();
            return TextToSpeech.SUCCESS;
        }
    }

    /** Without the online audio, French (no device voice) shares nothing and German waits for the device voice. */
    @Test
    @Config(shadows = SlowSynthesis.class)
    public void withoutOnlineAudioSendAndSaveMp3WaitForTheDeviceVoice() throws Exception {
        StandIn.stop();
        // French has no available device voice, so this must end without a chooser.
        rowMenu(2, R.id.send_mp3);
        // Time for the French attempt to settle; shared() below takes the next chooser, so a
        // French chooser would be caught in place of the German one.
        Thread.sleep(1500);
        MainScreen.idle();

        rowMenu(1, R.id.send_mp3);
        Uri audio = shared().getParcelableExtra(Intent.EXTRA_STREAM);
        // The file holds "Hund" as SlowSynthesis writes it, so the chooser started only after the
        // device voice finished.
        assertEquals("Hund", new String(activity.getContentResolver().openInputStream(audio).readAllBytes(), "UTF-8"));
        rowMenu(1, R.id.save_mp3);
        assertEquals("Hund", new String(saveTo(30, "audio/mpeg"), "UTF-8"));
    }

    /** A device voice that refuses to write a file, so it reports neither done nor error. */
    @Implements(TextToSpeech.class)
    public static class RefusedSynthesis extends ShadowTextToSpeech {
        @Implementation
        protected int synthesizeToFile(CharSequence text, Bundle params, File file, String id) {
            // The failure shows only in this return value.
            return TextToSpeech.ERROR;
        }
    }

    @Test
    @Config(shadows = RefusedSynthesis.class)
    public void saveMp3WithoutOnlineAudioReportsADeviceVoiceThatRefuses() throws Exception {
        StandIn.stop();
        rowMenu(1, R.id.save_mp3);
        // A file is chosen, but nothing gets written into it.
        answer(30, "audio/mpeg");
        MainScreen.waitFor(activity, () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("mp3 not saved"));
    }

    @Test
    @Config(shadows = SlowSynthesis.class)
    public void saveMp3WithADeviceVoiceFillsTheFirstFileWhenSavedAgainMeanwhile() throws Exception {
        // A German setting naming the engine package, with no voice name and speed and pitch 1.0,
        // sends row 1's saves through the device voice, here SlowSynthesis.
        Prefs.putString("voice_de", "com.google.android.tts|de_DE||1.0|1.0");
        Prefs.save();
        rowMenu(1, R.id.save_mp3);
        File first = answer(30, "audio/mpeg");
        // The second save is requested while the first file is still being written.
        rowMenu(1, R.id.save_mp3);
        answer(30, "audio/mpeg");
        // The first file must still receive the audio; the second is not checked.
        MainScreen.waitFor(activity, () -> first.length() > 0);
        assertEquals("Hund", new String(Files.readAllBytes(first.toPath()), "UTF-8"));
    }

    @Test
    public void saveMp3WritesTheAudioAlsoWhenTheScreenTurnedMeanwhile() throws Exception {
        rowMenu(1, R.id.save_mp3);
        // The pending request is kept so its result can go to the recreated activity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        MainScreen.running.recreate();
        activity = MainScreen.running.get();
        shadowOf(Looper.getMainLooper()).idle();
        File file = folder.newFile();
        // The result reaches the new activity, which must still write the mp3.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        MainScreen.waitFor(activity, () -> file.length() > 0);
    }

    @Test
    public void voiceOpensTheVoiceScreenForThatLanguage() throws Exception {
        rowMenu(1, R.id.voice);
        assertEquals(R.id.nav_voice_sel, screen());
        assertTrue(activity.getSupportActionBar().getTitle().toString().endsWith("German"));
    }

    @Test
    public void voiceAfterLeavingWithBackOpensAndSavesForTheRowItWasPickedFrom() throws Exception {
        // Opens the voice screen for French, leaves with back, then opens it for Turkish.
        rowMenu(2, R.id.voice);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        rowMenu(3, R.id.voice);
        assertTrue(activity.getSupportActionBar().getTitle().toString().endsWith("Turkish"));

        activity.findViewById(R.id.btn_save).performClick();
        MainScreen.waitFor(activity, () -> activity.findViewById(R.id.list) != null);
        // Only Turkish is written and French stays unset, so the screen saved for the row picked
        // last.
        assertEquals("", Prefs.getString("voice_fr", ""));
        assertTrue(Prefs.getString("voice_tr", "").contains("|tr|"));
    }

    @Test
    public void screenMenuSendsAndSavesTheTextFromTheSourceRow() throws Exception {
        menu(R.id.action_send_file);
        // The screen menu leads with the source row, English, and saves with code 40 as row saves
        // do.
        assertEquals(BLOCK_EN, shared().getStringExtra(Intent.EXTRA_TEXT));
        menu(R.id.action_save_file);
        assertEquals(BLOCK_EN, new String(saveTo(40, "text/plain"), "UTF-8"));
    }

    /** The list as the window shows it (MainScreen lays it out taller): a view larger than the screen has no drawing cache. */
    void layOutAsShown() {
        // requestLayout makes the next pass size the list again instead of keeping
        // MainScreen.list's 4000-pixel height.
        MainScreen.list(activity).requestLayout();
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
    }

    @Test
    public void screenMenuSavesAndSendsAJpegOfTheList() throws Exception {
        layOutAsShown();
        menu(R.id.action_save_jpg);
        byte[] jpeg = saveTo(50, "image/jpeg");
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));

        // Needed again because saveTo's waits call MainScreen.list, which lays the list out tall.
        layOutAsShown();
        menu(R.id.action_send_jpg);
        Intent send = shared();
        assertEquals("image/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith(".jpg"));
    }

    @Test
    public void screenMenuBigTextShowsAllRowsAndAddOpensTheLanguages() throws Exception {
        menu(R.id.action_big);
        assertEquals(R.id.nav_big_text, screen());
        assertEquals(BLOCK_EN, ((TextView) activity.findViewById(R.id.big_text)).getText().toString());

        // Back from the big text screen before the add entry is used.
        Navigation.findNavController(activity, R.id.nav_host_fragment).popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        menu(R.id.action_add);
        assertEquals(R.id.nav_lang_msel, screen());
    }

    @Test
    public void appMenuOpensSettingsSharesTheAppAndPinsAShortcut() throws Exception {
        menu(R.id.action_share_app);
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).startsWith("MuLang translates"));

        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        // Nothing is pinned beforehand, so the shortcut found afterwards comes from the action.
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
        menu(R.id.action_shortcut);
        assertEquals("app_shortcut", shortcuts.getPinnedShortcuts().get(0).getId());

        menu(R.id.action_settings);
        assertEquals(R.id.nav_settings, screen());
    }

    /** The list's drag starts as a long press starts it (ItemTouchHelper.startDrag); the finger then moves onto the other row. */
    void drag(int from, int onto) {
        RecyclerView list = MainScreen.list(activity);
        // ItemTouchHelper attaches itself as the list's first item decoration.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        float x = 100, y = list.getChildAt(from).getTop() + 10;
        // Downward drags end 10 pixels above the target's bottom, upward ones at its top; step is
        // plus or minus 10. From a row top of 200 onto a row bottom of 400, y is 210 and end 390.
        float end = onto > from ? list.getChildAt(onto).getBottom() - 10 : list.getChildAt(onto).getTop(), step = Math.signum(end - y) * 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // ACTION_DOWN first gives the helper its start point before startDrag, as a long press
        // would.
        helper.startDrag(list.getChildViewHolder(list.getChildAt(from)));
        // Moves in 10-pixel steps up to end inclusive; from 210 to 390 that is 19 move events.
        for (float at = y; (end - at) * step >= 0; at += step) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, at, 0));
        }
        // Lifting the finger ends the drag and drops the row.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, end, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingARowOntoAnotherSwapsThemForTheNextStart() throws Exception {
        // German onto French swaps rows 1 and 2.
        drag(1, 2);
        assertEquals(Arrays.asList("English", "French", "German", "Turkish", "Spanish", MainScreen.OPTIONS), MainScreen.rowNames(activity));

        MainScreen.close();
        // The swapped order after a fresh start shows it was stored.
        activity = MainScreen.start(Locale.ENGLISH);
        assertEquals(Arrays.asList("English", "French", "German", "Turkish", "Spanish", MainScreen.OPTIONS), MainScreen.rowNames(activity));
    }

    @Test
    public void theOptionsRowStaysLastWhateverIsDragged() throws Exception {
        java.util.List<String> rows = Arrays.asList("English", "German", "French", "Turkish", "Spanish", MainScreen.OPTIONS);
        // Spanish onto the options row and back: neither move changes the order.
        drag(4, 5);
        assertEquals(rows, MainScreen.rowNames(activity));
        drag(5, 4);
        assertEquals(rows, MainScreen.rowNames(activity));
    }
}
