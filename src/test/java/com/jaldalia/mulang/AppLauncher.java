package com.jaldalia.mulang;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaldalia.mulang.acti_alpha.acti_alpha;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host: starts the translation stand-in (stubs/), launches the app as the
 * device's launcher would (the Application, then the launcher activity), prints the main screen's
 * rows and writes a screenshot of the window.
 * Run by the README's start command, not by the test run. The window is a 1080x1920 phone's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String language = System.getProperty("app.language", "en");
        StandIn.start();
        acti_alpha activity = MainScreen.start(new Locale(language));
        System.out.println("Main screen rows:");
        for (String name : MainScreen.rowNames(activity)) System.out.println("  " + name);

        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("app.screenshot", "target/main-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
