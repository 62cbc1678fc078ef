package com.belnotra.androidhurricanesapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.belnotra.androidhurricanesapp.view.LandingStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The run command (README), not a test: starts the app from its launcher SplashActivity under
 * Robolectric with the stand-in servers and their data (TestHurricanesApplication), prints what the
 * landing screen shows and, in native graphics mode, saves a screenshot of it to target/landing.png.
 * Left out of the default test run (pom); run with: mvn -B test -Dtest=RunApp, adding
 * -Drobolectric.graphicsMode=NATIVE for the screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    private static final int[][] TILES = {
            {R.id.storm_view_1, R.id.storm_text_1, R.id.storm_image_1_txt},
            {R.id.storm_view_2, R.id.storm_text_2, R.id.storm_image_2_txt},
            {R.id.storm_view_3, R.id.storm_text_3, R.id.storm_image_3_txt},
            {R.id.storm_view_4, R.id.storm_text_4, R.id.storm_image_4_txt},
            {R.id.storm_view_5, R.id.storm_text_5, R.id.storm_image_5_txt}};

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void run() throws Exception {
        HurricanesLandingActivity landing = LandingStart.landing();
        View root = landing.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("Landing screen (feed " + TestHurricanesApplication.sFeedServer.getBaseUrl()
                + "/landing.json):\n");
        for (int[] tile : TILES) {
            if (root.findViewById(tile[0]).getVisibility() == View.VISIBLE) {
                String category = text(root, tile[2]);
                out.append("  storm tile: ").append(text(root, tile[1])).append(", category ")
                        .append(category.isEmpty() ? "-" : category).append('\n');
            }
        }
        boolean alert = root.findViewById(R.id.landing_alert_layout).getVisibility() == View.VISIBLE;
        out.append("  alert bar: ").append(alert ? text(root, R.id.alert_bar_text) : "(hidden)").append('\n');
        boolean stream = root.findViewById(R.id.landing_stream_bar_layout).getVisibility() == View.VISIBLE;
        out.append("  live-stream bar: ").append(stream ? "shown" : "hidden").append('\n');
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            out.append("  screenshot: needs -Drobolectric.graphicsMode=NATIVE (Linux x86_64, macOS, Windows)");
            System.out.println(out);
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the alert bar's slide-in starts at its first draw; Robolectric draws no frames, so it
        // would stay at its first one: the screenshot shows the screen once it has run
        root.draw(canvas);
        endAnimations(root);
        bitmap.eraseColor(0);
        root.draw(canvas);
        File file = new File("target/landing.png");
        try (OutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.append("  screenshot: ").append(file.getAbsolutePath());
        System.out.println(out);
    }
}
