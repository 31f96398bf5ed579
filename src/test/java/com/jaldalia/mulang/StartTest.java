package com.jaldalia.mulang;

import static org.junit.Assert.assertEquals;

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
        assertEquals(Arrays.asList("English", "German", "French", "Turkish", "Spanish", MainScreen.OPTIONS),
                MainScreen.rowNames(activity));
    }

    @Test
    public void firstStartInItalianPutsItalianFirst() {
        acti_alpha activity = MainScreen.start(Locale.ITALIAN);
        assertEquals(Arrays.asList("Italian", "English", "German", "French", "Turkish", "Spanish", MainScreen.OPTIONS),
                MainScreen.rowNames(activity));
    }
}
