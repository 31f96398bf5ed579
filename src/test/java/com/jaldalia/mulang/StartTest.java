/*
 * Robolectric tests of the main screen's first launch: the row order chosen from the locale, and
 * the two-step back press. Each test opens the screen through MainScreen.start, and closeApp shuts
 * it afterwards so the next test starts fresh.
 */
package com.jaldalia.mulang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldalia.mulang.acti_alpha.acti_alpha;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void closeApp() {
        MainScreen.close();
    }

    @Test
    public void firstStartInEnglishShowsTheDefaultRows() {
        acti_alpha activity = MainScreen.start(Locale.ENGLISH);
        // With English, the five default languages come first and the options row last.
        assertEquals(Arrays.asList("English", "German", "French", "Turkish", "Spanish", MainScreen.OPTIONS),
                MainScreen.rowNames(activity));
    }

    @Test
    public void backEndsEditingBeforeItLeavesTheApp() throws Exception {
        acti_alpha activity = MainScreen.start(Locale.ENGLISH);
        MainScreen.tap(MainScreen.row(activity, 0));
        // Tapping row 0 opens it for editing, which shows the edi_trans field.
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 0).findViewById(R.id.edi_trans) != null);

        // The first back press only closes the editor: the field disappears and the activity keeps
        // running.
        activity.onBackPressed();
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 0).findViewById(R.id.edi_trans) == null);
        assertFalse(activity.isFinishing());

        // Pauses 450 ms in real time before the second press, which is then expected to finish the
        // activity.
        Thread.sleep(450);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartInItalianPutsItalianFirst() {
        acti_alpha activity = MainScreen.start(Locale.ITALIAN);
        // An Italian locale puts Italian ahead of the five defaults, giving seven entries with
        // options.
        assertEquals(Arrays.asList("Italian", "English", "German", "French", "Turkish", "Spanish", MainScreen.OPTIONS),
                MainScreen.rowNames(activity));
    }
}
