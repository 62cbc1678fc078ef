/*
 * Starts the landing screen, clicks its live-stream bar and opens the started intent as the video
 * player, then inspects the player's VideoView through its shadow. The first test expects the feed
 * server's HLS address to be set and started. The second test serves a rewritten landing.json in
 * which the hds and rtsp entries are set. It then fires the player's error listener three times:
 * each error moves playback to the next address in the order HLS, HDS, RTSP, and the error after
 * RTSP shows an alert whose button finishes the player.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.open;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.sDataDir;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.sFeedServer;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.belnotra.androidhurricanesapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The landing screen's live-stream bar opens the player on the feed's stream. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private static VideoPlayerActivity openPlayer() throws Exception {
        HurricanesLandingActivity landing = LandingStart.landing();
        landing.findViewById(R.id.landing_stream_bar_layout).performClick();
        return open(shadowOf(landing).getNextStartedActivity());
    }

    private static ShadowVideoView video(VideoPlayerActivity player) {
        // Casts the layout's video view so its shadow can report the URI that was set and the play
        // state.
        return shadowOf((VideoView) player.findViewById(R.id.activity_video_player_video_view));
    }

    private static void playerError(ShadowVideoView video) {
        // Invokes the error listener the player registered, as the media framework would on a
        // failure.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Idling the main looper runs anything the error handler posted before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveStreamBarPlaysTheHlsStream() throws Exception {
        ShadowVideoView video = video(openPlayer());

        assertEquals(sFeedServer.getBaseUrl() + "/live/stream.m3u8", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void errorsFallBackToHdsThenRtspThenTheAlert() throws Exception {
        // The feed is read from the data directory and served again with the two null stream
        // entries replaced; the check below expects {base} to end up as the feed server's base
        // URL.
        String feed = new String(Files.readAllBytes(new File(sDataDir, "landing.json").toPath()), StandardCharsets.UTF_8);
        serve("landing.json", feed.replace("\"hds\": null", "\"hds\": \"{base}/live/stream.f4m\"")
                .replace("\"rtsp\": null", "\"rtsp\": \"rtsp://127.0.0.1:1/live\""));
        VideoPlayerActivity player = openPlayer();
        ShadowVideoView video = video(player);
        assertEquals(sFeedServer.getBaseUrl() + "/live/stream.m3u8", video.getVideoURIString());

        playerError(video);
        assertEquals(sFeedServer.getBaseUrl() + "/live/stream.f4m", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        playerError(video);
        // Only the URI set on the view is checked; the shadow view opens no connection to this
        // loopback address.
        assertEquals("rtsp://127.0.0.1:1/live", video.getVideoURIString());
        // Falling back to RTSP must not raise the alert yet.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        playerError(video);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The message is read from the dialog's standard message view and compared with the app's
        // string.
        assertEquals(alert.getContext().getString(R.string.alert_message_live_stream_error),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // its button cancels it, which closes the player
        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
