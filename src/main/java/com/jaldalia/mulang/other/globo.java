package com.jaldalia.mulang.other;

import android.app.Application;
import android.content.Context;

import o0.BaseContextHook;
import o4.Preloader;

import s4.AppContext;

import app.util.Config;
import app.util.LanguageUtils;
import app.util.Prefs;
import app.util.RateUtils;
import w4.StartupTasks;

public class globo extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The hook runs only after super has attached the base context.
        BaseContextHook.attach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first: Prefs.init and RateUtils.countLaunch below read AppContext.app.
        AppContext.app = this;
        Preloader.preload();
        Prefs.init(AppContext.app);
        Config.populateSettings();
        LanguageUtils.setup();
        StartupTasks.start();
        // onCreate runs once per process start, so each cold start counts as one launch.
        RateUtils.countLaunch(AppContext.app);
    }
}
