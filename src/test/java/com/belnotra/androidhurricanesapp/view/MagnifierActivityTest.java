/*
 * Drives the magnifier from a fully loaded landing screen. It writes three loop frames 10, 20 and
 * 30 pixels wide into the test data directory, opens the tropics page, taps its row's magnifier
 * button and opens the intent that tap started. The bitmap width tells which image is on screen,
 * and advance moves the main looper clock, so the frame timer can be stepped in 500 ms turns.
 * After the close button the frames must stop changing; a second run in landscape checks that back
 * keeps the screen open and looping.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.open;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static com.belnotra.androidhurricanesapp.view.HurricanesPageActivityTest.loadedImage;
import static com.belnotra.androidhurricanesapp.view.HurricanesPageActivityTest.openPage;
import static com.belnotra.androidhurricanesapp.view.HurricanesPageActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.TestHurricanesApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * The magnifier opened from the tropics page's image node: the tapped image, then the node's loop
 * frames downloaded and shown in turn, and close.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HurricanesPageActivityTest.FrameworkTabActivity.class,
        HurricanesPageActivityTest.FrameworkTabHost.class, HurricanesPageActivityTest.FrameworkTabSpec.class})
public class MagnifierActivityTest {

    /** Width of the shown image: the frames are served 10, 20 and 30 pixels wide, the tapped image 64. */
    private static int shownWidth(ImageView image) {
        // Throws ClassCastException if the drawable is not a BitmapDrawable, for example while
        // nothing has been set yet.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    private static void advance(long millis) {
        // Runs every main-looper task that falls due within millis of the paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void magnifierShowsTheTappedImageThenLoopsItsFrames() throws Exception {
        HurricanesLandingActivity landing = LandingStart.landing();
        for (int i = 1; i <= 3; i++) {
            // Frame i is 10·i by 10 pixels, written to img/tropics-loop-i.png under the test data
            // directory, so widths 10, 20 and 30 identify the frames.
            ImageIO.write(new BufferedImage(10 * i, 10, BufferedImage.TYPE_INT_RGB), "png",
                    new File(TestHurricanesApplication.sDataDir, "img/tropics-loop-" + i + ".png"));
        }
        HurricanesPageActivity tropics = openPage(landing, R.id.tropics_watch);
        // Waits until the row's own image has loaded before the magnifier button is tapped.
        loadedImage(row(tropics));

        row(tropics).findViewById(R.id.hurricane_tab_magnifier_button).performClick();
        Intent intent = shadowOf((Activity) tropics).getNextStartedActivity();
        // The tapped image's URL travels in the "BitmapKey" extra.
        assertTrue(intent.getStringExtra("BitmapKey").endsWith("/img/tropics-outlook.png"));
        MagnifierActivity magnifier = open(intent);
        ImageView image = magnifier.findViewById(R.id.magnifier_activty_image);
        assertTrue(image instanceof ZoomableImageView);
        // Before any frame arrives, the magnifier shows the tapped 64-pixel-wide image.
        assertEquals(64, shownWidth(image));

        // frames from the last loop entry to the first, every 500 ms, over again
        waitFor(() -> {
            advance(100);
            return shownWidth(image) == 30;
        });
        // From 30, each 500 ms step goes to 20, then 10, then wraps back to 30.
        advance(500);
        assertEquals(20, shownWidth(image));
        advance(500);
        assertEquals(10, shownWidth(image));
        advance(500);
        assertEquals(30, shownWidth(image));

        magnifier.findViewById(R.id.magnifier_activity_cross_button).performClick();
        assertTrue(magnifier.isFinishing());
        // Two frame periods after closing, the width is still 30.
        advance(1000);
        assertEquals("the loop stops", 30, shownWidth(image));

        // in landscape, back turns the magnifier to portrait; it stays open and its loop goes on
        RuntimeEnvironment.setQualifiers("+land");
        MagnifierActivity turned = open(intent);
        ImageView frames = turned.findViewById(R.id.magnifier_activty_image);
        waitFor(() -> {
            advance(100);
            return shownWidth(frames) == 30;
        });
        turned.onBackPressed();
        // In landscape, back does not finish the screen, and a further 500 ms still moves the
        // frame from 30 to 20.
        assertFalse(turned.isFinishing());
        advance(500);
        assertEquals(20, shownWidth(frames));
    }
}
