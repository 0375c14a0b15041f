/*
 * Starts the launcher activity found through the package manager instead of a named class, so it
 * follows whatever the manifest declares. It then draws the window into a bitmap and saves that as
 * a PNG under target.
 */
package com.quarivel.lightmeter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host: resolves the launcher activity from the manifest,
 * starts it (the Application first) and writes a PNG of its window. Not a test: run it with
 * mvn test -Dtest=StartApp (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        // The resolved class is set on the intent, so the activity receives an explicit launch
        // intent.
        launch.setClassName(info.packageName, info.name);

        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
        // Layout and other posted work have to run before the window has a size to draw.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size, at four bytes per pixel in ARGB_8888.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Under native graphics mode this draw produces real pixels.
        window.draw(new Canvas(screen));
        File png = new File("target/screens/home.png");
        // mkdirs creates target/screens relative to the working directory that the test runs in.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect.
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
