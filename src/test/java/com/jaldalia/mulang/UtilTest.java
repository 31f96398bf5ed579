/*
 * Robolectric tests of the app.util helpers, with one small check per helper, grouped as the
 * comments show. EventDispatcher.listeners is static, so clearListeners empties it after each test
 * to keep registrations from leaking into later tests.
 */
package com.jaldalia.mulang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.ArrayUtils;
import app.util.EventDispatcher;
import app.util.FileUtils;
import app.util.ListUtils;
import app.util.ScreenUtils;
import app.util.StringUtil;
import app.util.ViewHelper;
import t4.EventListener;

/** The app/util helpers, grouped by the file they cover. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @After
    public void clearListeners() {
        EventDispatcher.listeners.clear();
    }

    // ArrayUtils

    @Test
    public void findValueAfterMatchComparesBoxedNumbersByValue() {
        // 1000 lies outside the Integer box cache (-128 to 127), so two autoboxed 1000s are
        // separate objects; the match must therefore compare with equals, not ==. Doubles are not
        // cached at all.
        assertEquals("b", ArrayUtils.findValueAfterMatch(1000, "a", 1000, "b"));
        assertEquals("b", ArrayUtils.findValueAfterMatch(1.5, "a", 1.5, "b"));
    }

    // FileUtils

    @Test
    public void getDirectoryOfGivesAFilesFolderAndADirectoryItself() throws Exception {
        // A file maps to its parent folder, while a directory maps to itself; the file is created
        // so it really exists.
        File dir = Files.createTempDirectory("util").toFile();
        File file = new File(dir, "a.txt");
        assertTrue(file.createNewFile());
        assertEquals(dir, FileUtils.getDirectoryOf(file));
        assertEquals(dir, FileUtils.getDirectoryOf(dir));
    }

    @Test
    public void appendDecodedReportsAWrite() throws Exception {
        File file = File.createTempFile("util", ".bin");
        // The helper must return true and leave the decoded bytes in the file.
        assertTrue(FileUtils.appendDecoded(file, "aGk="));
        assertEquals("hi", new String(Files.readAllBytes(file.toPath())));
    }

    // ListUtils

    static HashMap<String, Object> map(String key, Object value) {
        // A null key gives an empty map, which stands for an entry lacking the sorted field.
        HashMap<String, Object> m = new HashMap<>();
        if (key != null) m.put(key, value);
        return m;
    }

    @Test
    public void sortingPutsMapsWithoutTheFieldFirst() {
        ArrayList list = new ArrayList(Arrays.asList(map(null, null), map("visible", true)));
        // In both the plain and the collated sort, the map without the field must come before the
        // map with it.
        ListUtils.sortByField(list, "visible", false);
        assertEquals(Arrays.asList(map(null, null), map("visible", true)), list);
        list = new ArrayList(Arrays.asList(map(null, null), map("name", "a")));
        ListUtils.sortByFieldCollated(list, "name", Locale.ENGLISH);
        assertEquals(Arrays.asList(map(null, null), map("name", "a")), list);
    }

    @Test
    public void changeCaseFirst1KeepsAnEmptyValue() {
        ArrayList list = new ArrayList(Arrays.asList(map("name", ""), map("name", "abc")));
        // "first1" capitalises the first letter ("abc" becomes "Abc"), while an empty value stays
        // empty.
        ListUtils.changeCase(list, "name", "first1", Locale.ENGLISH);
        assertEquals(Arrays.asList(map("name", ""), map("name", "Abc")), list);
    }

    // ScreenUtils

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port-mdpi")
    public void isTabletHoldsForATabletScreen() {
        // The qualifiers give an 800dp-wide portrait mdpi screen, which must count as a tablet.
        assertTrue(ScreenUtils.isTablet(Robolectric.setupActivity(Activity.class)));
    }

    // StringUtil

    @Test
    public void escapeJsonEscapesQuotesAndBackslashesOnce() {
        // In the input, each quote and the backslash get one escaping backslash, and the newline
        // becomes the two characters \n.
        assertEquals("say \\\"hi\\\" \\\\ \\n", StringUtil.escapeJson("say \"hi\" \\ \n"));
    }

    // ViewHelper

    @Test
    public void setSizeResizesAViewOnScreen() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        root.addView(view, new FrameLayout.LayoutParams(10, 10));
        activity.setContentView(root);
        // The first idle lays out the view at 10x10, so the second idle measures the change made
        // by setSize.
        MainScreen.idle();
        ViewHelper.setSize(view, 50, 20);
        MainScreen.idle();
        // Width is 50 dp converted to pixels and rounded half up, for example a density of 1.5
        // gives (int) 75.5 = 75.
        assertEquals((int) (50 * ViewHelper.density + 0.5f), view.getWidth());
    }

    // EventDispatcher

    @Test
    public void aListenerLeavingInItsEventLetsTheOthersHearIt() {
        int[] heard = {0};
        EventListener once = new EventListener() {
            // This listener removes itself while the event is being delivered.
            @Override public void onEvent(t4.EventData event) { EventDispatcher.removeListener(this); }
        };
        EventListener other = event -> heard[0]++;
        EventDispatcher.addListener(once);
        EventDispatcher.addListener(other);
        // The other listener must still hear the event exactly once, and the self-removal must
        // take effect.
        EventDispatcher.postEvent("ping", true);
        assertEquals(1, heard[0]);
        assertFalse(EventDispatcher.hasListener(once));
    }
}
