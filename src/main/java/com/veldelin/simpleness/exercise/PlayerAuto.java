/*
 * Process-wide audio player for one stream at a time, reporting to whichever Handler was last
 * passed to updateData. updateData stores the URL and handler and calls initMediaSource, which
 * releases any old player and prepares a new one on a pool thread; once it is prepared,
 * isPausePlay starts playback. After that, isPausePlay toggles between play and pause, and a
 * once-a-second timer task posts progress while playing. onPause, called when a screen is left,
 * sets isLeavePage and releases the player, and isPreparing blocks new requests until the current
 * prepare ends.
 */
package com.veldelin.simpleness.exercise;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerAuto implements OnCompletionListener, OnErrorListener {

	private Context mContext;

	MediaPlayer mediaPlayer;

	/**
	 * One Timer for the player's lifetime; tasks are replaced rather than rescheduled, because a
	 * cancelled TimerTask cannot be scheduled again.
	 */
	private Timer mTimer = new Timer();
	private mTimerTask timerTask;
	private Handler handler = null;

	/**
	 * True from initMediaSource until the prepare ends or fails; while it is set, updateData and
	 * isPausePlay only show a loading tip.
	 */
	private boolean isPreparing = false;

	public static PlayerAuto getInstance() {
		return Inner.playerAuto;
	}

	/**
	 * Holder class, so the single instance is created when getInstance first touches it.
	 */
	private static class Inner {
		static PlayerAuto playerAuto = new PlayerAuto();
	}

	public void updateData(Context context, String autoUrl, Handler UIHandler) {
		mContext = context;
		if (!isPreparing) {
			this.autoUrl = autoUrl;
			// A different screen is taking over the player, so the previous handler gets message
			// 997 before it is replaced.
			if (handler != null && !handler.equals(UIHandler)) {
				handler.sendEmptyMessage(997);
			}
			this.handler = UIHandler;
			isLeavePage = false;
			initMediaSource();
		} else {
			ToastUtils.makeTip(mContext, "音频正在加载中", Toast.LENGTH_SHORT, false);
		}
	}

	private String autoUrl;

	public void initMediaSource() {
		isPreparing = true;
		Uri mp3Uri = Uri.parse(autoUrl);
		// Stops and releases the previous player and cancels its progress task, so only one stream
		// plays and reports.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		mediaPlayer = new MediaPlayer();
		playMusic(mp3Uri);
	}

	private void playMusic(final Uri mp3Uri) {
		// setDataSource and prepare may fetch from the network, so they run on a pool thread
		// rather than the caller's thread.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					mediaPlayer.setDataSource(mContext, mp3Uri);
					mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer preparedPlayer) {
							try {
								isPreparing = false;
								// Playback starts through isPausePlay, and 998 is sent only if it
								// actually started; it does not start when onPause has set
								// isLeavePage in the meantime.
								if (isPausePlay()) {
									handler.sendEmptyMessage(998);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (mediaPlayer != null) {
									mediaPlayer.stop();
									mediaPlayer.release();
									mediaPlayer = null;
								}
								isPreparing = false;
								ToastUtils.makeText(mContext, "播放音频失败", Toast.LENGTH_SHORT);
							}
						}
					});
					mediaPlayer.prepare();
					mediaPlayer.setOnCompletionListener(PlayerAuto.this);
					mediaPlayer.setOnErrorListener(PlayerAuto.this);
				} catch (Exception e) {
					e.printStackTrace();
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					// Showing a toast needs a Looper, so it is posted to the main thread.
					isPreparing = false;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.makeText(mContext, "播放音频失败", Toast.LENGTH_SHORT);
						}
					});
				}
			}
		});
	}

	/**
	 * Toggles playback and returns true only when playback was started. With no player, for
	 * example after completion, it prepares the same URL again and returns false, and playback
	 * then starts from onPrepared.
	 */
	public boolean isPausePlay() {
		if (!isPreparing) {
			if (mediaPlayer != null) {
				try {
					if (!isLeavePage) {
						if (!mediaPlayer.isPlaying()) {
							mediaPlayer.start();
							// Only one progress task runs at a time, and a running one is kept
							// across pause and resume.
							if (timerTask == null) {
								timerTask = new mTimerTask();
								mTimer.schedule(timerTask, 0, 1000);
							}
							return true;
						} else {
							mediaPlayer.pause();
							return false;
						}
					} else {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
						if (timerTask != null) {
							timerTask.cancel();
							timerTask = null;
						}
						return false;
					}
				} catch (IllegalStateException e) {
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					ToastUtils.makeText(mContext, "播放音频失败", Toast.LENGTH_SHORT);
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			} else {
				// Drops a task that onCompletion cancelled, so the next start schedules a new one.
				timerTask = null;
				initMediaSource();
				return false;
			}
		} else {
			ToastUtils.makeTip(mContext, "音频正在加载中", Toast.LENGTH_SHORT, false);
			return false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Message message = new Message();
		// The duration is read before the release below, because a released player can no longer
		// report it.
		message.obj = this.mediaPlayer.getDuration();
		message.what = 1000;
		handler.sendMessage(message);

		this.mediaPlayer.release();
		this.mediaPlayer = null;
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	class mTimerTask extends TimerTask {
		@Override
		public void run() {
			// Reads the field once, because other threads may set it to null between checks; the
			// catch releases the player only if the field still holds that same player.
			MediaPlayer player = mediaPlayer;
			if (player == null) {
				return;
			}
			try {
				if (player.isPlaying()) {
					// Message 999 carries the position and duration in milliseconds.
					Message message = new Message();
					Bundle bundle = new Bundle();
					long currentPosition = player.getCurrentPosition();
					long duration = player.getDuration();
					AppLog.d("playAuto", "currentPosition = " + currentPosition);
					bundle.putLong("currentPosition", currentPosition);
					bundle.putLong("duration", duration);
					message.setData(bundle);
					message.what = 999;
					handler.sendMessage(message);
				}
			} catch (IllegalStateException e) {
				if (mediaPlayer != null && mediaPlayer == player) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		}
	}

	/**
	 * 离开页面后置为true，此时再次调用isPausePlay会停止并释放播放器
	 */
	private boolean isLeavePage = false;

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// Returning true marks the error as handled; returning false lets MediaPlayer call
		// onCompletion, which reports 1000 and releases the player.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_LONG);
			return true;
		}
		return false;
	}

	public void onPause() {
		// If a prepare is still running, the player is left alone here; isLeavePage makes the
		// isPausePlay call from onPrepared stop and release it instead of starting it.
		isLeavePage = true;
		if (!isPreparing) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				if (timerTask != null) {
					timerTask.cancel();
				}
			}
		}
	}
}
