package w4;

import android.content.res.Configuration;

import s4.AppContext;

/** The start-up step after the settings and languages are loaded: the screen class. */
public abstract class StartupTasks {
    public static void start() {
        Configuration configuration = AppContext.context.getResources().getConfiguration();
        AppContext.AppState.largeScreen = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        AppContext.AppState.screenMode = configuration.orientation;
    }
}
