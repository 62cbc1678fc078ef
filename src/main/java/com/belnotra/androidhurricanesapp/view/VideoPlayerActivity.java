/*
 * Plays the Android live stream from the landing response cached by the Presenter, trying the HLS,
 * HDS and RTSP URLs in that order. onCreate starts the first URL that is not null. The error
 * listener moves the shared index on to the next URL that is not null and restarts playback, and
 * shows an alert when none is left. Cancelling that alert reaches onCancel, which finishes the
 * activity. onStart and onUserLeaveHint report foreground and background state to the Presenter.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.model.response.LiveStreamAndroid;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

public class VideoPlayerActivity extends Activity implements DialogInterface.OnCancelListener {
	
	private VideoView mVideoView = null;
	private Presenter mPresenter = null;
	private LiveStreamAndroid mLiveStreamAndroid = null;
	/**
	 * Slots 0 to 2 hold the HLS, HDS and RTSP URLs; mIndex is the slot now in use, shared by
	 * onCreate and the error listener.
	 */
	private String[] mPriority = new String[3];
	private int mIndex = -1;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		
		mPresenter = Presenter.getInstance(this);
		mPresenter.setContext(this);
		
		LandingResponse landingResponse = mPresenter.getLandingResponse();
		if(null != landingResponse) {
			if (null != landingResponse.getLivestream()) {
				mLiveStreamAndroid = landingResponse.getLivestream().getLiveStreamAndroid();
			}
		}
		
		mVideoView = findViewById(R.id.activity_video_player_video_view);
		mVideoView.requestFocus();

		if(null != mLiveStreamAndroid) {
			mPriority[0] = mLiveStreamAndroid.getHls();
			mPriority[1] = mLiveStreamAndroid.getHds();
			mPriority[2] = mLiveStreamAndroid.getRtsp();
			mIndex = -1;
		}
		String videoUrl = null;
		// Moves forward to the first URL that is not null, or stops at the last slot. Example: HLS
		// null, HDS set gives index 0 (skipped) and then 1 (used). With no stream data every slot
		// is null, the index ends at 2 and nothing plays.
		do {
			mIndex = mIndex+1;
			videoUrl = mPriority[mIndex];
			if(videoUrl == null && mIndex < mPriority.length-1) {
				continue;
			} else {
				break;
			}
		}while(true);

		if(videoUrl != null) {
			mVideoView.setVideoURI(Uri.parse(videoUrl));
			mVideoView.setMediaController(new MediaController(this));
			mVideoView.start();
		}
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Example: if slot 1 fails, the index moves to 2; if the RTSP URL is null, the
				// alert is shown. If slot 2 itself fails, the alert is shown straight away.
				if(mIndex < mPriority.length-1) {
					String videoUrl = null;
					do {
						mIndex = mIndex+1;
						videoUrl = mPriority[mIndex];
						if(videoUrl == null && mIndex < mPriority.length-1) {
							continue;
						} else {
							break;
						}
					}while(true);
					
					if(videoUrl != null) {
						mVideoView.setVideoURI(Uri.parse(videoUrl));
						mVideoView.start();
					}else {
						// This activity is passed along with the alert; as an OnCancelListener,
						// its onCancel finishes the activity.
						mPresenter.showAlert(getString(R.string.alert_message_live_stream_error), 
								getString(R.string.alert_positive_text), VideoPlayerActivity.this);
					}
				} else {
					mPresenter.showAlert(getString(R.string.alert_message_live_stream_error), 
							getString(R.string.alert_positive_text), VideoPlayerActivity.this);
				}
				// Returning true marks the error as handled, so VideoView neither shows its own
				// error dialog nor calls the completion listener.
				return true;
			}
		});
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

            }
		});
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.v("BelnoTra", "Analytics sendView = "+"Zoom Page");
		mPresenter.setAppMinimized(false);
		mPresenter.setAppMinimizedAt(System.currentTimeMillis());
		// 300000 ms is five minutes in the foreground; leaving with Home below sets 2000 ms.
		mPresenter.setLandingRequestMinTimeInterval(300000L);
		mPresenter.setZoomInActivityVisible(true);
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		mPresenter.setAppMinimized(true);
		mPresenter.setAppMinimizedAt(System.currentTimeMillis());
		mPresenter.setLandingRequestMinTimeInterval(2000L);
	}

	@Override
	public void onStop() {
		super.onStop();
		mPresenter.isAppMinimized();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
