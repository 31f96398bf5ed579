/*
 * Checks three library pieces on their own: a ViewModel factory built from a registry of
 * initializers, two rewarded-ad loaders that report to callbacks, and a random source tied to the
 * calling thread.
 */
package com.jaldalia.mulang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModel;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adsdk.AdLoadRequest;
import app.ads.interstitial.InterstitialCallback;
import app.ads.interstitial.RewardedInterstitialLoader;
import app.ads.rewarded.RewardedAdLoader;
import app.ads.rewarded.RewardedCallback;
import app.util.random.RandomSource;
import app.viewmodel.InitializerRegistry;
import app.viewmodel.MutableViewModelExtras;
import app.viewmodel.ViewModelFactory;
import kotlin.jvm.JvmClassMappingKt;

/** The README's library examples. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * The only model given an initializer below; Other stays unregistered to test refusal.
     */
    public static class Notes extends ViewModel {
    }

    public static class Other extends ViewModel {
    }

    @Test
    public void registryFactoryCreatesRegisteredModelsOnly() {
        InitializerRegistry registry = new InitializerRegistry();
        // The registry is keyed by the Kotlin class; the initializer ignores the extras it
        // receives.
        registry.addInitializer(JvmClassMappingKt.getKotlinClass(Notes.class), extras -> new Notes());
        ViewModelFactory factory = (ViewModelFactory) registry.build();

        assertTrue(factory.create(Notes.class, new MutableViewModelExtras()) instanceof Notes);
        // An unregistered class raises IllegalArgumentException, and the overload without extras
        // is unsupported even for a registered class.
        assertThrows(IllegalArgumentException.class, () -> factory.create(Other.class, new MutableViewModelExtras()));
        assertThrows(UnsupportedOperationException.class, () -> factory.create(Notes.class));
    }

    @Test
    public void rewardedLoadersReportLoadsToTheirCallbacks() {
        List<Object> loaded = new ArrayList<>();
        // One request object is shared by both loaders.
        AdLoadRequest request = new AdLoadRequest(new AdRequest.Builder().build());
        new RewardedAdLoader(RuntimeEnvironment.getApplication(), "unit", request, new RewardedCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                loaded.add(ad);
            }
        }).run();
        new RewardedInterstitialLoader(RuntimeEnvironment.getApplication(), "unit", request, new InterstitialCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                loaded.add(ad);
            }
        }).run();
        // Checked right after both run() calls without idling, so each loader reports its ad
        // before run returns.
        assertEquals(2, loaded.size());
    }

    @Test
    public void randomSourceDrawsFromTheCallingThreadsRandom() {
        RandomSource random = new RandomSource();
        // The source hands back this thread's ThreadLocalRandom instance itself.
        assertSame(ThreadLocalRandom.current(), random.getRandom());
        int n = random.nextInt(6);
        // nextInt(6) draws from 0 to 5.
        assertTrue(n >= 0 && n < 6);
    }
}
