/*
 * Application class that sets up shared app state once per process: MultiDex is installed while
 * the base context is attached, then onCreate stores the application context and runs the startup
 * steps in a fixed order.
 */
package com.jaldalia.mulang.other;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;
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
        // MultiDex.install runs only after super has attached the base context.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first: Prefs.init and RateUtils.countLaunch below read AppContext.context.
        AppContext.context = this;
        Preloader.preload();
        Prefs.init(AppContext.context);
        Config.populateSettings();
        LanguageUtils.initLanguageData();
        StartupTasks.start();
        // Application.onCreate runs once per process start, so this counts one launch per process.
        RateUtils.countLaunch(AppContext.context);
    }
}
