package com.jaldalia.mulang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalia.mulang.acti_alpha.acti_alpha;
import com.jaldalia.mulang.frag.fg_multi.fg_multi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import app.util.TtsEngineManager;

/** Starts the app as the launcher does and reads what the main screen shows. */
public class MainScreen {
    public static final String OPTIONS = "[options row]";
    static org.robolectric.android.controller.ActivityController<acti_alpha> running;

    /** A fresh process: the main screen's rows are static and would outlive the test before. */
    public static acti_alpha start(Locale systemLocale) {
        Locale.setDefault(systemLocale);
        freshProcess();
        running = Robolectric.buildActivity(acti_alpha.class).setup();
        acti_alpha activity = running.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each test starts the app as a new process would. Robolectric keeps the app's static fields
     * between tests, so the statics that a start relies on are reset.
     */
    static void freshProcess() {
        fg_multi.rowList.clear();
        fg_multi.editLang = "";
        fg_multi.editContent = "";
        fg_multi.fromLang = "";
        fg_multi.fromText = "";
        fg_multi.lastSuggestion = "";
        s4.AppContext.DebugFlags.adsRemoved = false;
        s4.AppContext.DebugFlags.adsRemovedPref = false;
        s4.AppContext.AdSettings.interstitialCountdown = 3;
        app.util.RateUtils.initPrefs();
        ((java.util.concurrent.atomic.AtomicBoolean) ReflectionHelpers.getStaticField(app.util.AdManager.class, "initStarted")).set(false);
        TtsEngineManager.engines = new HashMap();
        TtsEngineManager.voiceList = new ArrayList();
        app.util.EventDispatcher.listeners.clear();
        app.util.EventDispatcher.dispatcher.clear();
        // FileProvider keeps each authority's paths, which hold the data folder of the test that first used it.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The device gets one text-to-speech engine (Google's package name), which speaks German. */
    public static void addGermanSpeechEngine() {
        ResolveInfo engine = new ResolveInfo();
        engine.isDefault = true;
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "com.google.android.tts";
        engine.serviceInfo.name = "com.google.android.tts.service.GoogleTTSService";
        engine.serviceInfo.nonLocalizedLabel = "Speech Services";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
    }

    /** How many live screens of that class the app's event dispatcher calls. */
    public static int listeners(Class<?> screen) {
        int count = 0;
        for (Object entry : app.util.EventDispatcher.listeners) {
            if (screen.isInstance(((java.lang.ref.WeakReference<?>) entry).get())) count++;
        }
        return count;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the running app as leaving it does, which stops its background translation loop. */
    public static void close() {
        if (running != null) running.pause().stop().destroy();
        running = null;
    }

    public static RecyclerView list(acti_alpha activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The row view at position, after a layout pass. */
    public static View row(acti_alpha activity, int position) {
        return list(activity).getChildAt(position);
    }

    public static String text(acti_alpha activity, int position, int viewId) {
        TextView view = row(activity, position).findViewById(viewId);
        return view == null ? null : view.getText().toString();
    }

    /** A user's tap: some time after the last one, as the app ignores fast double taps. */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(450);
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    /** Lets the main thread and the app's background work run until the condition holds. */
    public static void waitFor(acti_alpha activity, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.findViewById(R.id.list) != null) list(activity);
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met within 15 s");
    }

    /** Each shown row's language name; the options row as OPTIONS. */
    public static List<String> rowNames(acti_alpha activity) {
        RecyclerView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_lang);
            names.add(name == null ? OPTIONS : name.getText().toString());
        }
        return names;
    }
}
