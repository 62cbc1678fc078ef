/*
 * Drives the soft landing screen the way a push tap reaches it. The landing activity is started
 * with an openScreen extra, the test waits until that activity has queued a further start, and
 * that intent is opened as the screen under test. The first test checks the texts shown for a
 * target storm, then checks that the home button restarts the landing with FLAG_ACTIVITY_CLEAR_TOP
 * and finishes the soft landing. The second test first deletes the stored landing.json feed and
 * drops the active network, so the other header and body texts are expected.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.open;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.sDataDir;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.belnotra.androidhurricanesapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The soft landing as a push message's tap reaches it (the landing screen with the message's target, routed by
 * Presenter.handlePushNotificationClick), and its home button.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftLandingActivityTest {
    private final Context mApp = RuntimeEnvironment.getApplication();

    /** The landing screen as a push message's tap opens it; returns the screen it routes to. */
    private SoftLandingActivity openPushTarget(String target) throws Exception {
        HurricanesLandingActivity landing = open(new Intent(mApp, HurricanesLandingActivity.class)
                .putExtra("openScreen", target));
        // The landing may route after the open call returns, so the test polls until a start is
        // queued; peek leaves the intent in place so the next line can take it.
        waitFor(() -> shadowOf(landing).peekNextStartedActivity() != null);
        return open(shadowOf(landing).getNextStartedActivity());
    }

    /**
     * Compares each text view with the resolved string resource, so a change of wording in the
     * resources does not break the test.
     */
    private static void assertTexts(SoftLandingActivity screen, int header, int body) {
        assertEquals(screen.getString(header), ((TextView) screen.findViewById(R.id.header_text)).getText().toString());
        assertEquals(screen.getString(body), ((TextView) screen.findViewById(R.id.body_text)).getText().toString());
    }

    @Test
    public void targetNoLongerInTheFeedShowsModeOneAndHomeReturnsToTheLanding() throws Exception {
        SoftLandingActivity screen = openPushTarget("al012026");

        assertTexts(screen, R.string.soft_landing_header_text_notification, R.string.soft_landing_body_text_notification);
        screen.findViewById(R.id.home_button).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HurricanesLandingActivity.class.getName(), home.getComponent().getClassName());
        // Equality on getFlags means this flag is set and no other.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineWithoutFeedShowsModeTwo() throws Exception {
        // The delete must succeed; otherwise the landing would still find a feed on disk and the
        // mode under test would not be reached.
        assertTrue(new File(sDataDir, "landing.json").delete());
        // A null active network is how the connectivity shadow reports that the device is offline.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertTexts(openPushTarget("al052026"), R.string.soft_landing_header_text_network,
                R.string.soft_landing_body_text_network);
    }
}
