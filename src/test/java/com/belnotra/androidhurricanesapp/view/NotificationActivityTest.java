/*
 * Starts from a fully loaded landing screen, taps its alert bar and opens the started intent as
 * the notification screen. It checks the header, the time line and the body text against the
 * feed's first notification, then checks the loaded image against the served file. The image
 * arrives asynchronously, so the main looper clock is stepped until a bitmap shows.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.open;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.sDataDir;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotra.androidhurricanesapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The landing screen's alert bar opens the notification screen with the feed's first notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void alertBarOpensTheFirstNotification() throws Exception {
        HurricanesLandingActivity landing = LandingStart.landing();
        landing.findViewById(R.id.landing_alert_layout).performClick();
        NotificationActivity screen = open(shadowOf(landing).getNextStartedActivity());

        assertEquals("Met Update", ((TextView) screen.findViewById(R.id.notification_header)).getText().toString());
        // The time line is the prefix string, then " 5 MINUTES ", then the suffix string, so the
        // feed's relative time must be rendered as that text.
        assertEquals(screen.getString(R.string.notification_time_prefix) + " 5 MINUTES "
                        + screen.getString(R.string.notification_time_suffix),
                ((TextView) screen.findViewById(R.id.notification_time)).getText().toString());
        assertEquals("Hurricane Ana is forecast to strengthen before landfall.",
                ((TextView) screen.findViewById(R.id.notification_text)).getText().toString());
        ImageView image = (ImageView) screen.findViewById(R.id.notification_image);
        // Volley's ImageLoader hands out its batched responses 100 ms later (looper clock)
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The served file is decoded again, and its width and top-left pixel are compared with the
        // shown bitmap, so that a bitmap from any other source fails.
        Bitmap served = BitmapFactory.decodeFile(new File(sDataDir, "img/notification.png").getPath());
        assertEquals(served.getWidth(), bitmap.getWidth());
        assertEquals(served.getPixel(0, 0), bitmap.getPixel(0, 0));
    }
}
