/*
 * Robolectric tests of the ads on the main screen: banner loading and hiding, the interstitial
 * after returns from the language screen, removed ads, the consent entry, the rate dialog and the
 * promo screen. Each test starts the main activity through MainScreen.start and drives it with
 * MainScreen's tap and idle helpers. Results are read from counters that the ad classes keep.
 * closeApp puts the static flags back and closes the screen after every test.
 */
package com.jaldalia.mulang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;

import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.UserMessagingPlatform;
import com.jaldalia.mulang.acti_alpha.acti_alpha;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import s4.AppContext;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void closeApp() {
        // AppContext flags are static, so a value one test set would otherwise carry into the next
        // test in the same run.
        AppContext.DebugFlags.forceShow = false;
        AppContext.Settings.gdprEnabled = false;
        MainScreen.close();
    }

    @Test
    public void startLoadsTheBannerAndLandscapeOnTheMainScreenHidesIt() {
        acti_alpha activity = MainScreen.start(Locale.ENGLISH);
        assertSame(activity.findViewById(R.id.banner_container), activity.banner.getParent());
        assertEquals(1, activity.banner.getLoadCount());
        assertEquals(View.VISIBLE, activity.banner.getVisibility());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The qualifier makes resources resolve as landscape before the change is delivered, so
        // the screen sees one orientation throughout.
        RuntimeEnvironment.setQualifiers("land");
        MainScreen.running.configurationChange(landscape);
        assertEquals(View.GONE, activity.banner.getVisibility());
    }

    @Test
    public void aRecreatedMainScreenLoadsItsNewBanner() {
        MainScreen.start(Locale.ENGLISH);
        MainScreen.running.recreate();
        MainScreen.idle();
        // running.get() is the rebuilt activity; its own banner counts one load, separate from the
        // old one's.
        assertEquals(1, MainScreen.running.get().banner.getLoadCount());
    }

    /** Opens the language screen, taps English off and on again, and goes back. */
    void returnFromLanguageScreen(acti_alpha activity) throws Exception {
        // Row 5's add button opens the language screen. The two clicks on item 0 turn English off
        // and then on, so the language set ends where it began before the fab leads back.
        MainScreen.tap(MainScreen.row(activity, 5).findViewById(R.id.btn_add_more));
        MainScreen.idle();
        ListView list = activity.findViewById(R.id.lang_list);
        // Without measure and layout the list has no child views and getChildAt(0) is null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        MainScreen.tap(activity.findViewById(R.id.fab));
        MainScreen.idle();
    }

    @Test
    public void theFourthReturnFromTheLanguageScreenShowsAnInterstitial() throws Exception {
        acti_alpha activity = MainScreen.start(Locale.ENGLISH);
        // showCount is a static counter, so the test compares with its value at start rather than
        // with zero. Returns one to three leave it as is and the fourth adds one.
        int shown = InterstitialAd.showCount;
        for (int i = 0; i < 3; i++) returnFromLanguageScreen(activity);
        assertEquals(shown, InterstitialAd.showCount);
        returnFromLanguageScreen(activity);
        assertEquals(shown + 1, InterstitialAd.showCount);
    }

    @Test
    public void removedAdsHideTheBannerAndShowNoInterstitial() throws Exception {
        // commit writes synchronously, so the flag is in place when the activity reads it during
        // start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("ads_removed", true).commit();
        acti_alpha activity = MainScreen.start(Locale.ENGLISH);
        assertEquals(0, activity.banner.getLoadCount());
        assertEquals(View.GONE, activity.banner.getVisibility());
        int shown = InterstitialAd.showCount;
        for (int i = 0; i < 4; i++) returnFromLanguageScreen(activity);
        assertEquals(shown, InterstitialAd.showCount);
    }

    @Test
    public void consentEntryOpensThePrivacyOptionsFormWhenGdprIsOn() {
        // Set before start so the screen and its settings are built with it.
        AppContext.Settings.gdprEnabled = true;
        acti_alpha activity = MainScreen.start(Locale.ENGLISH);
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_settings);
        MainScreen.idle();
        androidx.preference.PreferenceFragmentCompat settings = (androidx.preference.PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                        .getChildFragmentManager().getPrimaryNavigationFragment();
        int before = UserMessagingPlatform.privacyOptionsFormsShown;
        settings.findPreference("com show_gdpr_consent").performClick();
        assertEquals(before + 1, UserMessagingPlatform.privacyOptionsFormsShown);
    }

    @Test
    public void forcedRateDialogOpensAndNeverStopsLaterPrompts() {
        // With forceShow the rate dialog opens during start, so it is the latest dialog right
        // after.
        AppContext.DebugFlags.forceShow = true;
        MainScreen.start(Locale.ENGLISH);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate);
        rate.findViewById(R.id.neverButton).performClick();
        assertTrue(app.util.RateUtils.prefs.getBoolean(app.util.RateUtils.RateConstants.dontShowAgainKey, false));
    }

    @Test
    public void promoScreenShowsItsListAndHidesTheBannerWhileOpen() {
        acti_alpha activity = MainScreen.start(Locale.ENGLISH);
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_promo);
        MainScreen.idle();
        ListView list = activity.findViewById(R.id.list);
        // The promo list holds two entries, and the banner stays hidden until the promo screen is
        // popped.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.banner.getVisibility());

        Navigation.findNavController(activity, R.id.nav_host_fragment).popBackStack();
        MainScreen.idle();
        assertEquals(View.VISIBLE, activity.banner.getVisibility());
    }
}
