package o4;

import android.os.Build;

import app.util.TimeUtils;
import s4.AppContext;

/** The first start-up step: the process values that later code reads. */
public abstract class Preloader {
    public static void preload() {
        AppContext.AppState.startTime = TimeUtils.now();
        AppContext.AppState.sdkInt = Build.VERSION.SDK_INT;
    }
}
