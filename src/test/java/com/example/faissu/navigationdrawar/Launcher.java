/*
 * main runs the class's single test through JUnitCore, prints each failure's trace, and exits with
 * 0 on success and 1 otherwise. The test sets the youtube.api property to api's address before
 * MainActivity starts, so HttpHandler sends its requests there. It reuses MainActivityTest.start
 * to wait until the first fetch settles and then draws the decor view into a bitmap.
 */
package com.example.faissu.navigationdrawar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import youtubeapi.YouTubeApiStandIn;

/**
 * Starts the app as Android would, in Robolectric, against the YouTube API stand-in: prints the
 * toolbar's title and the list's rows once the first fetch is done, and saves a screenshot of the
 * window to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        YouTubeApiStandIn api = new YouTubeApiStandIn();
        System.setProperty("youtube.api", api.address());
        MainActivity activity = MainActivityTest.start(Robolectric.buildActivity(MainActivity.class));

        System.out.println(activity.toolbar.getTitle());
        for (int i = 0; i < activity.listview.getCount(); i++) {
            System.out.println("  " + MainActivityTest.title(activity, i));
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screenshot is exactly as large
        // as the window Robolectric gave the activity.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // FileOutputStream does not create the target directory, so it must already exist under
        // the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        api.stop();
    }
}
