package com.jaldalia.mulang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jaldalia.lang.frag.fg_big_text.fg_big_text;
import com.jaldalia.mulang.acti_alpha.acti_alpha;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigTextTest {
    acti_alpha activity;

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
        MainScreen.waitFor(activity, () -> MainScreen.row(activity, 0).findViewById(R.id.edi_trans) != null);
        ((EditText) MainScreen.row(activity, 0).findViewById(R.id.edi_trans)).setText(text);
        MainScreen.tap(MainScreen.row(activity, 0).findViewById(R.id.img_menu));
        ListView rowMenu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        rowMenu.performItemClick(null, 4, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.big_text);
    }

    fg_big_text screen() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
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
        assertEquals(size + 8, big.getTextSize(), 0.01);
        menu(R.id.menu_font_smaller);
        menu(R.id.menu_font_smaller);
        assertEquals(size - 8, big.getTextSize(), 0.01);

        List<String> animations = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            menu(R.id.menu_animation);
            animations.add(screen().animation);
        }
        assertEquals(Arrays.asList("pulsing", "flashing", "rotating", "yrotate", "nothing"), animations);
        menu(R.id.menu_animation);

        menu(R.id.menu_edit);
        assertNotNull(big.getKeyListener());
        big.setText("hi there");
        menu(R.id.menu_edit);
        assertNull(big.getKeyListener());

        // Reopened with nothing handed over (the window is rebuilt), it shows what was saved.
        MainScreen.running.recreate();
        activity = MainScreen.running.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hi there", ((EditText) activity.findViewById(R.id.big_text)).getText().toString());
        assertEquals(size - 8, ((EditText) activity.findViewById(R.id.big_text)).getTextSize(), 0.01);
        assertEquals("pulsing", screen().animation);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.banner.getVisibility());
    }

    @Test
    public void textSizeStaysBetween8And800() throws Exception {
        EditText big = openBigTextOfRow0("hi");
        for (int i = 0; i < 100; i++) menu(R.id.menu_font_bigger);
        assertEquals(800, big.getTextSize(), 0.01);
        for (int i = 0; i < 100; i++) menu(R.id.menu_font_smaller);
        assertEquals(8, big.getTextSize(), 0.01);
    }
}
