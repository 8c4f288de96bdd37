/*
 * Plays a playlist of videos full screen in a VideoView, with gesture control of seeking, volume
 * and brightness. onCreate reads the playlist and start index from the intent, binds the views and
 * calls startPlayback. startPlayback sizes the container, looks up a saved position in the
 * "LastVideoContinue" preferences, then loads the item directly or after a resume prompt. Scrolls
 * on the video container seek on horizontal drags and change volume (right half) or brightness
 * (left half) on vertical drags, and taps slide the control bars in and out. The main-thread
 * uiHandler runs the auto-hide, the one-second progress loop, the deferred gesture seek and the
 * overlay hide. The flags userSeeking, isScrolling and controlsVisible gate those messages.
 */
package com.tw.pelrarix.player_video;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.tw.pelrarix.R;
import com.tw.pelrarix.adapter.VideoItem;
import com.tw.pelrarix.extra.DemoApplication;
import com.tw.pelrarix.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as its own click listener, seek bar listener and PlayerController callback, so every
 * button, the seek bar and the controller report back to this one instance.
 */
public class PlayerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayerController.PlayerCallback {
	private RelativeLayout videoContainer, loadingView, voiceLightLayout;
	private VideoView videoView;
	private LinearLayout bottomPanel,playView;
	private TextView curTimeText, totalTimeText, voiceLightText, tipText,
			forwardText, titleText,forwardMinText;
	private ImageView backButton, fullscreenButton, volumeIcon, playPauseButton, menuButton,prevButton,nextButton;
	ImageView unlockButton;
	private RelativeLayout topBar,forwardLayout;
	private SeekBar seekBar;
	
	/**
	 * Milliseconds before the control bars auto-hide, set to 3000 in onCreate and used by every
	 * HIDE_TOOLBAR scheduled after a tap, a gesture or a seek bar release.
	 */
	private int hideDelay;
	/**
	 * True while a finger is on the seek bar; together with isScrolling it stops both the progress
	 * loop and the auto-hide so they cannot overwrite the position being chosen.
	 */
	private boolean userSeeking;
	/**
	 * Length in ms recorded when rendering starts; onProgressChanged scales seek bar progress by
	 * it, so a drag before that point seeks to 0.
	 */
	private long duration;
	private AudioManager audioManager;
	/**
	 * A value of -1 means no volume gesture is in progress; the first volume scroll stores the
	 * stream volume here and each later step is added to this base, not to the previous step.
	 */
	private int maxVolume, gestureStartVolume = -1;
	/**
	 * Negative means no brightness gesture is in progress; the first brightness scroll stores the
	 * window brightness here as the base for that gesture.
	 */
	private float brightness = -1.0F;
	/**
	 * Mode values accepted by applyAspectRatio.
	 */
	private static final int RATIO_ORIGINAL = 0, RATIO_4_3 = 1, RATIO_16_9 = 2;
	/**
	 * Counts crop button taps: 1 stretches, 2 fits to the display, and 3 crops and resets the
	 * count to 0.
	 */
	int tapCount = 0;
	private ImageView cropButton;
	/**
	 * Reassigned by savePosition, clearSavedPosition and hasSavedPosition, so any read straight
	 * after one of those calls sees the "LastVideoContinue" store.
	 */
	SharedPreferences resumePrefs;
	int resumePosition;
    private final String TAG = "bst_MainActivity_max";
    private final int maxErrorCount = 5;
    /**
     * Counts playback errors for the whole activity and is never reset, including when a new
     * playlist item starts.
     */
    private int errorCount;
	// Member variables for saving and setting Default RATIO
	private int defaultRatio = RATIO_16_9;
	ArrayList<Object> items = new ArrayList<>();
    
	private static final com.google.android.exoplayer2.upstream.DefaultBandwidthMeter BANDWIDTH_METER = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
    private com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;
	/**
	 * Static, so it is shared by every instance of this activity; its file name is the key under
	 * which positions are saved and looked up.
	 */
	static Uri currentUri;
	String videoTitle,currentUrl;
	private Handler mainHandler;

	/**
	 * Passes the shared bandwidth meter to the application's factory only when asked; onCreate
	 * asks with true.
	 */
	private com.google.android.exoplayer2.upstream.DataSource.Factory getDataSourceFactory(boolean useBandwidthMeter) {
		return ((DemoApplication) getApplication())
				.createDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
	}

	/**
	 * Seeking before start means playback begins at pos rather than at 0.
	 */
	private void seekAndPlay(int pos, VideoView view) {
		view.seekTo(pos);
		view.start();
	}

	/**
	 * Bound to the main looper, so every message below runs on the UI thread and may touch views
	 * directly.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_TOOLBAR:
				// Skipped while dragging; onGestureEnd and onStopTrackingTouch schedule a fresh
				// auto-hide when the drag ends.
				if (!userSeeking&&!isScrolling) {
					hideControls();
				}
				
				break;
			case UPDATE_PROGRESS:
				// Reschedules itself every second only while nothing is being dragged, so a drag
				// ends the loop until onGestureEnd, onStopTrackingTouch or showControls restarts
				// it.
				updateProgress();
				if (!userSeeking&&!isScrolling) {
					sendMessageDelayed(obtainMessage(UPDATE_PROGRESS), 1000);
					updatePlayPauseIcon();
				}
				break;
			// Applies the target stored by seekByGesture, resumes playback and resets the -1
			// sentinel so a later release does not seek again.
			case SHOW_FORWARD:
				forwardText.setText("");
				forwardMinText.setText("");
				forwardLayout.setVisibility(View.GONE);
				videoView.seekTo((int) seekTarget);
				videoView.start();
				seekTarget = -1;
				break;
			case HIDE_SHOW_TEXT:
				// Clears the volume or brightness readout 500 ms after a gesture ends.
				voiceLightLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Message codes for uiHandler; each must stay distinct, since removeMessages matches on them.
	 */
	private static final int HIDE_TOOLBAR = 2;
	private static final int UPDATE_PROGRESS = 1;
	private static final int SHOW_FORWARD = 3;
	private static final int HIDE_SHOW_TEXT = 4;
	GestureDetector gestureDetector;
	private boolean isScrolling = false;
	/**
	 * Starts true, so the hideControls call in startPlayback really slides the bars away on first
	 * load.
	 */
	private boolean controlsVisible = true;
	/**
	 * When true, startPlayback skips the resume prompt for an item with a saved position.
	 */
	boolean resumeFromStart=false;
	/**
	 * Set by the menu button and cleared by the unlock button; while true onScroll ignores drags,
	 * though taps still toggle the bars.
	 */
	boolean controlsLocked=false;
	private boolean exiting = false;
	/**
	 * Pending gesture seek in ms, clamped to between 0 and the duration; -1 means none is pending.
	 */
	private long seekTarget = -1;
	private PlayerHelper playerHelper;
	PlayerController controller;
	private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    ArrayList<VideoItem> playlist;
	SQLiteDatabase database;
    int currentIndex;
    private int startPosition;

	/**
	 * Any requested orientation other than landscape, including unspecified, switches to
	 * landscape.
	 */
	private void toggleOrientation() {
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Runs when a scroll is released. Resetting the -1 sentinels makes the next gesture re-read
	 * the system volume and window brightness. Removing any queued SHOW_FORWARD first means the
	 * pending seek is applied exactly once. After any gesture the auto-hide is scheduled and the
	 * progress loop, which stops during a scroll, runs again.
	 */
	private void onGestureEnd() {
		isScrolling = false;
		gestureStartVolume = -1;
		brightness = -1;
		if (seekTarget >= 0) {
			uiHandler.removeMessages(SHOW_FORWARD);
			uiHandler.sendEmptyMessage(SHOW_FORWARD);
		}
		uiHandler.sendMessageDelayed(uiHandler.obtainMessage(HIDE_TOOLBAR),
				hideDelay);
		// Removing queued progress messages before sending one keeps a single loop running instead
		// of stacking a second one each time.
		uiHandler.removeMessages(UPDATE_PROGRESS);
		uiHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
		uiHandler.removeMessages(HIDE_SHOW_TEXT);
		uiHandler.sendEmptyMessageDelayed(HIDE_SHOW_TEXT, 500);
	}

	/**
	 * The seek bar's max is 1000, so progress is per mille: 30,000 ms into 120,000 ms gives 250.
	 * Buffer percent 0 to 100 is multiplied by 10 onto the same scale. Returns 0 while a drag is
	 * in progress.
	 */
	private long updateProgress() {
		long position = 0;
		
		if (!userSeeking&&!isScrolling) {
			position = videoView.getCurrentPosition();
			long duration = videoView.getDuration();
			if (seekBar != null) {
				// Progress is skipped when the duration is not positive, which avoids dividing by
				// zero before the media reports its length.
				if (duration > 0) {
					long pos = 1000L * position / duration;
					seekBar.setProgress((int) pos);
				}
				int percent = videoView.getBufferPercentage();
				seekBar.setSecondaryProgress(percent * 10);
			}
			curTimeText.setText(ScreenUtils.formatTime(position));
		}
		return position;
	}

	/**
	 * The first scroll event of each touch fixes whether the gesture seeks or adjusts and which
	 * side it started on; later events of that touch keep that choice.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private boolean isFirstScroll;
		private boolean isSeekGesture;
		private boolean isVolumeSide;

		/**
		 * Unlike hideControls, this also slides playView away together with the top and bottom
		 * bars.
		 */
		public void hideAllControls() {
			if (controlsVisible) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LOW_PROFILE);
				hideToolbar(topBar);
				hideFloor(bottomPanel);
				hideFloor(playView);
				controlsVisible = false;
			}
		}

		/**
		 * A timeout of 0 shows the bars with no auto-hide, so they stay until the next tap.
		 */
		public void showAllControls(int timeout) {
			if (!controlsVisible) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_VISIBLE);
				revealToolbar(topBar);
				revealFloor(bottomPanel);
				revealFloor(playView);
				controlsVisible = true;
				uiHandler.sendEmptyMessage(UPDATE_PROGRESS);
				uiHandler.removeMessages(HIDE_TOOLBAR);
				if (timeout != 0) {
					uiHandler.sendMessageDelayed(
							uiHandler.obtainMessage(HIDE_TOOLBAR), timeout);
				}
			}
		}

		/**
		 * Animates translationY from offset to 0 over 400 ms, sliding the view up into place from
		 * below; the offset is 55 dp plus the status bar height from KitKat on.
		 */
		public void revealFloor(View view) {
			ValueAnimator valueAnimator = null;
			float offset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? ScreenUtils.dpToPx(
					PlayerActivity.this, 55) + ScreenUtils.getStatusBarHeight(PlayerActivity.this)
					: ScreenUtils.dpToPx(PlayerActivity.this, 55);
			valueAnimator = ValueAnimator.ofFloat(offset, 0);
			valueAnimator.setTarget(view);
			valueAnimator.setDuration(400).start();
			valueAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (float) animation.getAnimatedValue();
							view.setTranslationY(value);
						}
					});

		}

		/**
		 * Animates translationY from minus the offset to 0 over 500 ms, sliding the view down into
		 * place from above.
		 */
		public void revealToolbar(View view) {
			ValueAnimator valueAnimator = null;
			float offset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? ScreenUtils.dpToPx(
					PlayerActivity.this, 55) + ScreenUtils.getStatusBarHeight(PlayerActivity.this)
					: ScreenUtils.dpToPx(PlayerActivity.this, 55);
			valueAnimator = ValueAnimator.ofFloat(-offset, 0);

			valueAnimator.setTarget(view);
			valueAnimator.setDuration(500).start();
			valueAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (float) animation.getAnimatedValue();
							view.setTranslationY(value);
						}
					});
		}

		/**
		 * The offset is the drag as a fraction of the view height. With maxVolume 15, a start
		 * volume of 5 and an offset of 0.4, the result is 5 + 6 = 11, shown as 73%. The result is
		 * clamped to 0 to maxVolume, and 0 shows "off".
		 */
		private void adjustVolume(float offset) {
			if (gestureStartVolume == -1) {
				gestureStartVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (gestureStartVolume < 0) {
					gestureStartVolume = 0;
				}
			}
			hideAllControls();
			int curVolume = gestureStartVolume + (int) (offset * maxVolume);
			if (curVolume > maxVolume) {
				curVolume = maxVolume;
			} else if (curVolume < 0) {
				curVolume = 0;
			}

			// Flags of 0 show no system volume panel; the overlay text and icon report the level
			// instead.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume,
					0);
			double per = (curVolume * 1.0 / maxVolume);
			int volumePercent = (int) (per * 100);
			String volText = volumePercent + "%";
			if (volumePercent == 0) {
				volText = "off";
			}

			if (volumePercent == 0)
				volumeIcon
						.setImageResource(R.drawable.fm_ic_volume_off_white_36dp);
			else
				volumeIcon
						.setImageResource(R.drawable.fm_ic_volume_up_white_36dp);

			voiceLightText.setText(volText);
			voiceLightLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}

		/**
		 * A negative window brightness means the window follows the system setting; that, or
		 * exactly 0, is treated as a 0.5 start. From 0.5 an offset of 0.3 gives 0.8, shown as 80%.
		 * The result is clamped between 0.01 and 1.0.
		 */
		private void adjustBrightness(float offset) {
			if (brightness < 0) {
				brightness = getWindow().getAttributes().screenBrightness;
				if (brightness <= 0.00f) {
					brightness = 0.50f;
				} else if (brightness < 0.01f) {
					brightness = 0.01f;
				}
			}
			voiceLightLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			WindowManager.LayoutParams windowParams = getWindow().getAttributes();
			windowParams.screenBrightness = brightness + offset;
			if (windowParams.screenBrightness > 1.0f) {
				windowParams.screenBrightness = 1.0f;
			} else if (windowParams.screenBrightness < 0.01f) {
				windowParams.screenBrightness = 0.01f;
			}
			voiceLightText.setText(((int) (windowParams.screenBrightness * 100)) + "%");
			volumeIcon
					.setImageResource(R.drawable.fm_ic_brightness_6_white_36dp);
			getWindow().setAttributes(windowParams);
		}

		/**
		 * The offset is the drag as a fraction of the view width and is scaled by the total
		 * duration, so dragging a quarter of the width right on a 100 minute video moves 25
		 * minutes ahead. The target is clamped to between 0 and the duration.
		 */
		private void seekByGesture(float offset) {
			long curPos = videoView.getCurrentPosition();
			long totalTime = videoView.getDuration();
			long incTime = (long) (offset * totalTime);

			seekTarget = incTime + curPos;
			if (seekTarget > totalTime) {
				seekTarget = totalTime;
			} else if (seekTarget <= 0) {
				seekTarget = 0;
				// At the start clamp the jump is recomputed as minus the current position, so the
				// label shows the distance actually moved.
				incTime = 0 - curPos;
			}
			int incSecond = (int) incTime / 1000;
			// Moves under one second return before pausing or touching the overlay, though
			// seekTarget is already set for the release.
			if (incSecond == 0) {
				return;
			}
			if (seekBar != null) {
				if (totalTime > 0) {
					long pos = 1000L * seekTarget / totalTime;
					seekBar.setProgress((int) pos);
				}
				int percent = videoView.getBufferPercentage();
				seekBar.setSecondaryProgress(percent * 10);
			}

			// Playback stays paused while the target is previewed; the SHOW_FORWARD message
			// restarts it at the target.
			videoView.pause();

			forwardLayout.setVisibility(View.VISIBLE);
			// Shows the signed jump in seconds, for example "[+90s]" or "[-12s]".
			forwardText.setText("["
					+ (incSecond > 0 ? "+" + incSecond : incSecond) + "s]");
			forwardMinText.setText(ScreenUtils.formatTime(seekTarget));
			curTimeText.setText(ScreenUtils.formatTime(seekTarget));
			totalTimeText.setText(ScreenUtils.formatTime(totalTime));
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Clearing isScrolling and setting isFirstScroll on each new touch lets every gesture
			// choose its own direction again.
			isScrolling = false;
			isFirstScroll = true;
			return super.onDown(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Consumes double taps so they do not also count as a tap that toggles the bars.
			isScrolling = false;
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			isScrolling = false;
			if (controlsVisible) {
				hideAllControls();
			} else {
				// Shown bars auto-hide after hideDelay unless another tap hides them first.
				showAllControls(hideDelay);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// e1 is the down event, so both deltas are measured from the touch start, not from the
			// previous step; that is why volume and brightness add to a stored starting value.
			if(!controlsLocked)
			{isScrolling = true;
			float startX = e1.getX();
			float startY = e1.getY();
			float deltaY = startY - e2.getY();
			float deltaX = startX - e2.getX();
			if (isFirstScroll) {
				// A tie between the two distances counts as a seek. The side test uses half the
				// display width, not the view width.
				isSeekGesture = Math.abs(distanceX) >= Math.abs(distanceY);
				isVolumeSide = startX > getResources().getDisplayMetrics().widthPixels * 0.5f;
				isFirstScroll = false;
			}
			if (isSeekGesture) {
				// Negating makes a rightward drag positive, so it seeks forward.
				float offsetPercent = -deltaX
						/ videoView.getWidth();
				seekByGesture(offsetPercent);
			} else {

				// Dragging up gives a positive deltaY and so raises the level.
				float offsetPercent = deltaY
						/ videoView.getHeight();
				if (isVolumeSide) {
					adjustVolume(offsetPercent);
				} else {
					adjustBrightness(offsetPercent);
				}
			}}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Events the detector consumes, such as a tap released as a single tap, never reach
			// the release handling below.
			if (gestureDetector.onTouchEvent(event))
				return true;

			// a released scroll ends the gesture
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				onGestureEnd();
				break;
			}
			return false;
		}
	}

	/**
	 * Closes the activity when the error dialog's button is pressed.
	 */
	private class FinishListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		PlayerActivity.this	.finish();
		}
	}
	/**
	 * Plays the item only when the index is within the list; any exception while starting is
	 * printed and leaves the current playback as it was.
	 */
	public void playPlaylistItem(int index) {
		if (playlist.size() > 0&&index<playlist.size()) {
			try {
	            currentUrl = playlist.get(index).getPath();
	             titleText.setText(playlist.get(index).getTitle());
	             currentUri = Uri.parse(currentUrl);
	             startPlayback(currentUri);   
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	/**
	 * Checks only that the index is not negative; the previous button calls it only after
	 * confirming currentIndex was above 0.
	 */
	public void playPlaylistIndex(int index) {
		if (playlist.size() > 0&&index>=0) {
                    currentUrl = playlist.get(index).getPath();
                    titleText.setText(playlist.get(index).getTitle());
                    currentUri = Uri.parse(currentUrl);
                    startPlayback(currentUri);
    		}
	}
	/**
	 * The dialog is titled with the saved key and cannot be cancelled, so no video loads until a
	 * button is pressed. "Start Over" clears the saved position and the shared flag, so onPrepared
	 * later starts at 0. "Resume" reads the stored position and seeks to it.
	 */
	public void promptResume(final String key, final VideoView view) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
				.setMessage("Do you wish to resume from where you stopped?")
				.setCancelable(false).setIcon(R.drawable.logo).setTitle(key)
				.setPositiveButton("Start Over",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								clearSavedPosition(key, view);
								view.setVideoURI(currentUri);
							}
						})
				.setNegativeButton("Resume",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								resumePosition = resumePrefs
										.getInt(key, 0);
								view.setVideoURI(currentUri);
								seekAndPlay(resumePosition, view);

							}
						});
		// create alert dialog
		AlertDialog alertDialog = dialogBuilder.create();
		// show it
		alertDialog.show();
		// Fixes the dialog window at 600 by 400 pixels once it is showing.
		alertDialog.getWindow().setLayout(600, 400);

	}

	/**
	 * Saves the current position under the file name and raises the shared PAUSED flag; commit
	 * writes synchronously, so the value is on disk before a following finish or track change.
	 */
	public void savePosition(String key, VideoView view) {
		resumePrefs = getSharedPreferences("LastVideoContinue", MODE_PRIVATE);
		SharedPreferences.Editor editor = resumePrefs.edit();
		editor.putInt(key, view.getCurrentPosition());
		editor.putBoolean("PAUSED", true);
		editor.commit();
	}

	/**
	 * Stores 0 rather than removing the key, so a later lookup finds 0 and startPlayback loads
	 * without prompting.
	 */
	public void clearSavedPosition(final String key, VideoView view) {
		resumePrefs = getSharedPreferences("LastVideoContinue", MODE_PRIVATE);
		SharedPreferences.Editor editor = resumePrefs.edit();
		editor.putInt(key, 0);
		editor.putBoolean("PAUSED", false);
		editor.commit();
	}

	/**
	 * The answer depends only on the shared PAUSED flag, not on key or view; callers then read the
	 * per-file position themselves.
	 */
	private boolean hasSavedPosition(final String key, VideoView view) {
		resumePrefs = getSharedPreferences("LastVideoContinue", MODE_PRIVATE);
		boolean paused = resumePrefs.getBoolean("PAUSED", false);
		if (paused == true) {
			return true;
		}

		else
			return false;
	}


	/**
	 * Either way the view ends up wrapping its width and matching its parent's height.
	 */
	private void stretchVideo() {
		ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int videoProportion = layoutParams.width / layoutParams.height;
		int deviceProportion = size.x / size.y;
		if (videoProportion > deviceProportion) {
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		videoView.setLayoutParams(layoutParams);
	}

	/**
	 * Applies to the given view the same wrap-width, match-height layout that stretchVideo sets.
	 */
	private void cropVideo(VideoView view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int videoProportion = layoutParams.width / layoutParams.height;
		int deviceProportion = size.x / size.y;
		if (videoProportion > deviceProportion) {
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Shows the stop icon while playing and the play arrow otherwise.
	 */
	private void updatePlayPauseIcon() {
		playPauseButton
				.setImageResource(videoView.isPlaying() ? R.drawable.fm_ic_stop_white_24dp
						: R.drawable.fm_ic_play_arrow_white_24dp);
	}
    class InfoListener implements MediaPlayer.OnInfoListener {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			  Log.d(TAG, "setOnInfoListener");
				switch (what) {
				case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:

					// Recording the duration here is what gives onProgressChanged its scale and
					// the total-time label its value.
					duration = videoView.getDuration();
					totalTimeText.setText(ScreenUtils.formatTime(duration));

					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					tipText.setText("loading");
					loadingView.setVisibility(View.VISIBLE);
					updatePlayPauseIcon();
					break;
				default:
					break;
				}
			
			// Whatever the event, the handler ends by hiding the loading view, showing the bars
			// with the usual timeout and refreshing the icon; returning false reports the event as
			// not handled.
			loadingView.setVisibility(View.GONE);
			showControls(hideDelay);
			updatePlayPauseIcon();
			return false;
		}
    }
	/**
	 * Sizes the container to the screen, hides the bars and chooses how to load uri, then
	 * reattaches the prepared, info, completion and error listeners, each of which captures this
	 * uri. The listeners are set before any prepare completes, because those callbacks come back
	 * through the main looper after this method returns.
	 */
	private void startPlayback(final Uri uri) {
		this.screenWidth = ScreenUtils.getScreenWidth(this);
		this.screenHeight = ScreenUtils.getScreenHeight(this);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoContainer
				.getLayoutParams();
		params.height = this.screenHeight;
		params.width = this.screenWidth;
		videoContainer.setLayoutParams(params);
		hideControls();
		// A prompt is shown only when the shared flag is set and this file's stored position is
		// above 0; while it waits, no URI is set on the view.
		if (hasSavedPosition(getFileName(uri), this.videoView)) {
			resumePosition = resumePrefs.getInt(getFileName(uri), 0);
			if (resumePosition > 0) {
				if (resumeFromStart) {
					videoView.setVideoURI(uri);
					seekAndPlay(0, this.videoView);
				} else {
					promptResume(getFileName(uri), this.videoView);
				}
			} else {
				videoView.setVideoURI(uri);
			}
		} else {
			videoView.setVideoURI(uri);
		}
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

				// Whenever the shared flag is set, the stored position is applied on every
				// prepare, including the one after Resume; after Start Over the flag is false, so
				// playback starts at 0.
				if (hasSavedPosition(getFileName(uri), videoView)) {

					resumePosition = resumePrefs
							.getInt(getFileName(uri), 0);
					videoView.seekTo(resumePosition);

				}
				videoView.start();

			}
		});

 
		videoView.setOnInfoListener(new InfoListener());
		// Reloading the same uri makes prepare run again and onPrepared start it, so a finished
		// item plays again instead of moving on to the next playlist entry.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
		 @Override
		public void onCompletion(MediaPlayer mp) {
               Log.d(TAG, "onCompletion");
				loadingView.setVisibility(View.VISIBLE);
				updatePlayPauseIcon();
				videoView.stopPlayback();
				mp.release();
			  videoView.setVideoURI(uri);
			
		}
		});
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
		 @Override
		public boolean onError(final MediaPlayer player, int what, int extra) {
			 
			 // The count starts at 0 and is checked before it is incremented, so the first six
			 // errors reload the uri and the seventh shows the dialog that finishes the activity.
			 if (errorCount>maxErrorCount) {
				 new AlertDialog.Builder(PlayerActivity.this).setMessage("error.....")
					.setPositiveButton(R.string.ok, new FinishListener())
					.setCancelable(false).show();
			}
			 else
			 {
				
					videoView.stopPlayback();
					
			player.release();
			 videoView.setVideoURI(uri);
			 }
			 errorCount++;
			// Handled here, so the view shows no error dialog of its own and does not go on to
			// the completion handler.
			return true;
        			} 
		});
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onBackPressed() {
		// In landscape, back only rotates to portrait; a second back sets exiting so that onPause
		// saves the position.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return;
		}
		exiting = true;
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only when exiting, or when the view is disabled, does a pause save the position and stop
		// playback.
		if (!exiting&&videoView.isEnabled()) {
			if (videoView.isPlaying()) {
				
			}
		} else {
			savePosition(getFileName(currentUri), videoView);
			videoView.stopPlayback();
			videoView.resume();
			videoView.pause();
		}

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoView.resume();
	}

	@Override
	protected void onDestroy() {
		// Dropping every queued message stops delayed hides and progress updates from touching
		// views after destruction; the database opened in onCreate is closed here.
		uiHandler.removeCallbacksAndMessages(null);
		database.close();
		super.onDestroy();
	}
    private int screenWidth = 0;
    private int screenHeight = 0;
	String getFileName(Uri uri) {
		File sourceFile = new File(uri.toString());
		return sourceFile.getName();
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("WrongConstant")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Screen
																				// ON
		final android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Built with the bandwidth meter.
		dataSourceFactory = getDataSourceFactory(true);
		  mainHandler = new Handler();
		setContentView(R.layout.activity_video_player);
		this.hideDelay = 3000;
		// This database is kept open for the activity's lifetime and closed in onDestroy.
		this.database = openOrCreateDatabase("max player", SQLiteDatabase.CREATE_IF_NECESSARY,null);		 
		findViewById(R.id.root);

		// Reads the playlist from the "BUNDLE" bundle under "ARRAYLIST" and the start index from
		// "position", which defaults to 0.
		Bundle arguments = getIntent().getBundleExtra("BUNDLE");
        playlist = (ArrayList<VideoItem>) arguments.getSerializable("ARRAYLIST");
		startPosition = getIntent().getIntExtra("position",0);
		if (playlist.size()>1) {
			currentIndex = startPosition;
			   Log.v("mPosition selected",playlist.get(currentIndex).getPath());		
		}
		else {
			currentIndex = startPosition;
			   Log.v("mPosition selected",playlist.get(currentIndex).getPath());
		}
		 Log.v("mPosition selected",currentIndex+"");
		 
		com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
		this.trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
        
		playerHelper = new PlayerHelper(trackSelector);
		controller = new PlayerController(this);
		controller.setCallback(this);

		this.playView=findViewById(R.id.play_view);
	
		// The initial title comes from the "name" extra, while the previous and next buttons later
		// set the title from the playlist item.
		videoTitle = getIntent().getStringExtra("name");
		   currentUrl = playlist.get(startPosition).getPath();
		   titleText = findViewById(R.id.tv_title);
		
		currentUri = Uri.parse(currentUrl);
      
		titleText.setText(videoTitle);
		videoView = findViewById(R.id.videoview);

		 cropButton = findViewById(R.id.crop);
		cropButton.setOnClickListener(this);

		menuButton = findViewById(R.id.iv_menu);
		menuButton.setOnClickListener(this);
		
		 prevButton = findViewById(R.id.iv_prev);
		prevButton.setOnClickListener(this);
		
		nextButton = findViewById(R.id.iv_next);
		nextButton.setOnClickListener(this);
		
		unlockButton = findViewById(R.id.img_unlock);
	    unlockButton.setOnClickListener(this);
		
		 topBar = findViewById(R.id.rl_tt);
		topBar.setOnClickListener(this);

		videoContainer = findViewById(R.id.rl_allview);
		loadingView = findViewById(R.id.load_view);
		voiceLightLayout = findViewById(R.id.voice_light);

		backButton = findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		fullscreenButton = findViewById(R.id.iv_fullscreen);
		fullscreenButton.setOnClickListener(this);
		playPauseButton = findViewById(R.id.iv_start_pause);
		playPauseButton.setOnClickListener(this);
		
		volumeIcon = findViewById(R.id.img_voice_light);

		bottomPanel = findViewById(R.id.ly_floor);

		// Sizes the video view to the display's full pixel size, the same layout fitToScreen
		// applies later.
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		android.widget.RelativeLayout.LayoutParams videoParams = (android.widget.RelativeLayout.LayoutParams) videoView
				.getLayoutParams();
		videoParams.width = outMetrics.widthPixels;
		videoParams.height = outMetrics.heightPixels;
		videoParams.leftMargin = 0;
		videoView.setLayoutParams(videoParams);
      		tipText = findViewById(R.id.tv_tip);
		voiceLightText = findViewById(R.id.tv_voice_light);
		totalTimeText = findViewById(R.id.tv_time);
		curTimeText = findViewById(R.id.tv_curtime);
		forwardText = findViewById(R.id.tv_forward);
		forwardLayout = findViewById(R.id.rel_forward);
		forwardMinText = findViewById(R.id.tv_forward_min);
		seekBar = findViewById(R.id.sb_time);
		// A max of 1000 is the shared scale that updateProgress, seekByGesture and
		// onProgressChanged all assume.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(this);
	
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The stream maximum scales the volume gesture and turns the level into a percentage.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		gestureDetector = new GestureDetector(this, new GestureListener());
		// Being clickable makes the container claim the down event even when onTouch returns
		// false, so the following moves and the release keep arriving at the touch listener.
		videoContainer.setClickable(true);
		videoContainer.setOnTouchListener(new TouchListener());
		// Runs last because it resizes the container and hides the bars, which must already be
		// bound.
		startPlayback(currentUri);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) videoContainer
					.getLayoutParams();
			containerParams.height = ScreenUtils.getScreenHeight(this);
			containerParams.width = ScreenUtils.getScreenWidth(this);
			videoContainer.setLayoutParams(containerParams);
			fullscreenButton.setImageResource(R.drawable.fm_icon_live_normal);
		} else {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) videoContainer
					.getLayoutParams();
			containerParams.height = ScreenUtils.getScreenHeight(this);
			containerParams.width = ScreenUtils.getScreenWidth(this);
			videoContainer.setLayoutParams(containerParams);
			fullscreenButton
					.setImageResource(R.drawable.fm_icon_live_fullscreen_normal);

		}

		// Reapplies the saved ratio, since the screen dimensions have just changed.
		applyAspectRatio(defaultRatio);
	}
	
	@SuppressLint("WrongConstant")
	public void applyAspectRatio(int mode) {
		this.screenWidth = ScreenUtils.getScreenWidth(this);
		this.screenHeight = ScreenUtils.getScreenHeight(this);
		int realHeight = 0;
		int realWidth = 0;
		int orientation = this.getRequestedOrientation();
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if (mode == RATIO_ORIGINAL) { 
				realWidth = videoView.getWidth();
				realHeight = videoView.getHeight();
			} else if (mode == RATIO_4_3) { 
				realHeight = screenHeight;
				realWidth = screenHeight / 3 * 4;
			} else if (mode == RATIO_16_9) { 
				realHeight = screenHeight;
				realWidth = screenHeight / 9 * 16;
			}
		} else { //portrait mode
			if (mode == RATIO_ORIGINAL) { 
				realHeight = videoView.getHeight();
				realWidth = videoView.getWidth();
			} else if (mode == RATIO_4_3) { 
				realWidth = screenWidth;
				realHeight = realWidth * 3 / 4;
			} else if (mode == RATIO_16_9) { 
				realWidth = screenWidth;
				realHeight = realWidth * 9 / 16;
			}
		}
		// A view that has not been laid out reports 0, so the layout is left alone rather than set
		// to a zero size.
		if (realHeight > 0 && realWidth > 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
			params.height = realHeight;
			params.width = realWidth;
			videoView.setLayoutParams(params);
		}
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Back in landscape rotates to portrait and saves; in portrait it saves and then finishes.
		case R.id.iv_back:
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				savePosition(getFileName(currentUri), this.videoView);
			} else {
				savePosition(getFileName(currentUri), this.videoView);
				finish();
			}
			break;
		case R.id.iv_start_pause:
			if(videoView.isPlaying()) {
				videoView.pause();
				updatePlayPauseIcon();
				} else {
				videoView.start();
				updatePlayPauseIcon();
			}
			
			break;
		case R.id.iv_fullscreen:
			toggleOrientation();
			break;
		// Locks the screen by hiding the bars and the overlay, showing only the unlock button and
		// blocking scroll gestures through controlsLocked.
		case R.id.iv_menu:
			bottomPanel.setVisibility(View.GONE);
			playView.setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
			unlockButton.setVisibility(View.VISIBLE);
			volumeIcon.setVisibility(View.GONE);
			voiceLightText.setVisibility(View.GONE);
			controlsLocked=true;
			break;
		case R.id.img_unlock:
			bottomPanel.setVisibility(View.VISIBLE);
			playView.setVisibility(View.VISIBLE);
			topBar.setVisibility(View.VISIBLE);
			unlockButton.setVisibility(View.GONE);

			volumeIcon.setVisibility(View.VISIBLE);
			voiceLightText.setVisibility(View.VISIBLE);
			controlsLocked=false;
			break;	
		case R.id.iv_prev:
			// The position is saved before the index changes, so it is stored under the file being
			// left.
			if (currentIndex>0) {
				savePosition(getFileName(currentUri), this.videoView);
				currentIndex--;
				playPlaylistIndex(currentIndex);
		    }
			break;	
		case R.id.iv_next:
			// Stops at the last entry, so next never moves past the end of the list.
			if (currentIndex<playlist.size()-1) {
				savePosition(getFileName(currentUri), this.videoView);
				currentIndex++;
				playPlaylistItem(currentIndex);
		    }
			break;	
		case R.id.crop:
			tapCount++;

			if (tapCount == 1) {
				cropButton.setImageResource(R.drawable.fm_strech);
				stretchVideo();
				Toast.makeText(this, "STRETCH", Toast.LENGTH_SHORT).show();
			} else if (tapCount == 2) {
				cropButton.setImageResource(R.drawable.fm_fitscreen);
				fitToScreen();
				Toast.makeText(this, "FIT TO SCREEN", Toast.LENGTH_SHORT)
						.show();
			} else {
				cropButton.setImageResource(R.drawable.fm_crop);
				cropVideo(videoView);
				Toast.makeText(this, "CROP", Toast.LENGTH_SHORT).show();
				tapCount = 0;
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sizes the video view to the display's pixel width and height with no left margin.
	 */
	private void fitToScreen() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		android.widget.RelativeLayout.LayoutParams videoParams = (android.widget.RelativeLayout.LayoutParams) videoView
				.getLayoutParams();
		videoParams.width = outMetrics.widthPixels;
		videoParams.height = outMetrics.heightPixels;
		videoParams.leftMargin = 0;
		videoView.setLayoutParams(videoParams);

	}

	/**
	 * Slides the view up from 75 dp plus the status bar height below its place, over 400 ms.
	 */
	public void showFloor(View view) {

		ValueAnimator valueAnimator = null;
		float offset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? ScreenUtils.dpToPx(
				PlayerActivity.this, 75) + ScreenUtils.getStatusBarHeight(PlayerActivity.this)
				: ScreenUtils.dpToPx(PlayerActivity.this, 75);
		valueAnimator = ValueAnimator.ofFloat(offset, 0);
		valueAnimator.setTarget(view);
		valueAnimator.setDuration(400).start();
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (float) animation.getAnimatedValue();
						view.setTranslationY(value);
					}
				});

	}

	/**
	 * Slides the view down into place from 55 dp plus the status bar height above, over 500 ms.
	 */
	public void showToolbar(View view) {

		ValueAnimator valueAnimator = null;
		float offset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? ScreenUtils.dpToPx(
				PlayerActivity.this, 55) + ScreenUtils.getStatusBarHeight(PlayerActivity.this)
				: ScreenUtils.dpToPx(PlayerActivity.this, 55);
		valueAnimator = ValueAnimator.ofFloat(-offset, 0);
		valueAnimator.setTarget(view);
		valueAnimator.setDuration(500).start();
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (float) animation.getAnimatedValue();
						view.setTranslationY(value);
					}
				});

	}

	/**
	 * Slides the view down by 75 dp plus the status bar height over 400 ms; the translation
	 * remains until a show animation brings it back to 0.
	 */
	private void hideFloor(View view) {
		ValueAnimator valueAnimator = null;
		float offset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? ScreenUtils.dpToPx(
				PlayerActivity.this, 75) + ScreenUtils.getStatusBarHeight(PlayerActivity.this)
				: ScreenUtils.dpToPx(PlayerActivity.this, 75);
		valueAnimator = ValueAnimator.ofFloat(0, offset);
		valueAnimator.setTarget(view);
		valueAnimator.setDuration(400).start();

		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (float) animation.getAnimatedValue();
						view.setTranslationY(value);
					}
				});

	}

	/**
	 * Slides the view up out of sight over 500 ms; the negative translation remains until a show
	 * animation returns it to 0.
	 */
	private void hideToolbar(View view) {
		ValueAnimator valueAnimator = null;
		float offset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? ScreenUtils.dpToPx(
				PlayerActivity.this, 55) + ScreenUtils.getStatusBarHeight(PlayerActivity.this)
				: ScreenUtils.dpToPx(PlayerActivity.this, 55);
		valueAnimator = ValueAnimator.ofFloat(0, -offset);
		valueAnimator.setTarget(view);
		valueAnimator.setDuration(500).start();
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (float) animation.getAnimatedValue();
						view.setTranslationY(value);
					}
				});

	}

	/**
	 * Unlike showAllControls, this moves only the top and bottom bars and leaves playView where it
	 * is.
	 */
	private void showControls(int timeout) {

		if (!controlsVisible) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_VISIBLE);

			showToolbar(topBar);
			showFloor(bottomPanel);
			controlsVisible = true;
			uiHandler.sendEmptyMessage(UPDATE_PROGRESS);
			uiHandler.removeMessages(HIDE_TOOLBAR);
			if (timeout != 0) {
				uiHandler.sendMessageDelayed(
						uiHandler.obtainMessage(HIDE_TOOLBAR), timeout);
			}
		}
	}
	
	/**
	 * Moves only the top and bottom bars; playView is left where it is.
	 */
	private void hideControls() {
		if (controlsVisible) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE);
			hideToolbar(topBar);
			hideFloor(bottomPanel);
			controlsVisible = false;
		}
	}


	/**
	 * PlayerController callback; this activity takes no action on it.
	 */
	@Override
	public void onPlaybackStopped() {
	}

	@Override
	public void onPlaybackStarted() {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek. With a duration of 600,000 ms, progress 250 maps to 150,000 ms,
		// and each change during the drag issues its own seek.
		if (fromUser) {
			Log.d("sqqqq", "onProgressChanged");
			long position = (long) (this.duration * progress * 1.0 / 1000);
			videoView.seekTo((int) position);
			curTimeText.setText(ScreenUtils.formatTime(position));
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		// Mutes the music stream while the thumb is held, so the repeated seeks during the drag
		// are silent.
		userSeeking = true;
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Unmutes and clears the flag before rescheduling, so the progress loop restarted after
		// one second is not stopped again.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		userSeeking = false;
		uiHandler
				.sendMessageDelayed(uiHandler.obtainMessage(HIDE_TOOLBAR), hideDelay);
		
		uiHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
	}
}
