/*
 * Alerts the user to new messages with the default notification sound or a vibration. playMusic
 * and playOfflineMsgMusic look up a group's recent-conversation record through the DAO and alert
 * only when that record exists and its setDisturb flag is 0. When the ringer is silent, the alert
 * is a 300 ms vibration instead of the sound. soundRing plays the sound once and releases its
 * player when it is done.
 */
package com.im.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.veldelin.simpleness.app.AppContext;
import com.im.bean.GroupItem;
import com.im.db.IMDAO;

import java.io.IOException;
import java.util.ArrayList;

/**
 * vibrator 工具类
 *
 */
public class VibratorUtil {

	/**
	 * 震动milliseconds毫秒
	 * 
	 * @param context
	 * @param milliseconds
	 */
	public static void vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/**
	 * 以pattern[]方式震动
	 * 
	 * @param context
	 * @param pattern
	 *            手机震动的模式，是一个长整型的数组。
	 *            如pattern[]={300,300,500,500}表示延时300毫秒，非重复震动300毫秒，延时500毫秒，非重复震动500毫秒。
	 *            去掉pattern[0]开头的延时，表达的意思是延时0毫秒非重复震动300毫秒，延时500毫秒，非重复震动500毫秒
	 * @param isRepeat
	 *            设置震动的模式,如果“是”传入1，从下标1开始循环；否则不循环:传入-1
	 */
	public static void vibrate(Context context, long[] pattern, boolean isRepeat) {
		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index 1 restarts the pattern from its second element, while -1 plays it once.
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	public static void soundRing(Context context) {

		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(context, notification);
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// A muted notification stream skips playback and releases the player at once, so no
			// player is left open.
			if (am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				player.setLooping(false);
				player.prepare();
				player.start();
				player
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
			} else {
				player.release();
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Released on failure too, because the player was already created.
			player.release();
		}
	}

	/**
	 * 播放消息提示音或震动
	 * 
	 * @param context
	 * @param dao
	 * @param groupId
	 */
	public static void playMusic(AppContext context, IMDAO dao, String groupId) {
		// The string form of Long.MAX_VALUE is excluded and never produces an alert.
		if ((Long.MAX_VALUE + "").equals(groupId)) {
			return;
		}
		int mIsClose = 0;
		GroupItem item = dao.queryRecentlyItem(groupId);
		if (item != null && item.setDisturb == 0) {
			mIsClose = 0;
		} else {
			mIsClose = 1;
		}
		if (mIsClose == 0) {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			boolean isSilence = audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
			if (isSilence) {
				vibrate(context, 300);
			} else {
				soundRing(context);
			}
		}
	}

	public static void playOfflineMsgMusic(AppContext context, IMDAO dao, ArrayList<Integer> groupIdArray) {
		int mIsClose = 1;
		// Stops at the first group whose record allows alerts, so a batch gives at most one sound
		// or vibration; muted groups and groups with no record are skipped.
		for (int i = 0; i < groupIdArray.size(); i++) {
			if ((Long.MAX_VALUE + "").equals("" + groupIdArray.get(i))) {
				continue;
			}
			GroupItem item = dao.queryRecentlyItem("" + groupIdArray.get(i));
			if (item != null && item.setDisturb == 0) {
				mIsClose = 0;
			} else {
				mIsClose = 1;
			}
			if (mIsClose == 0) {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				boolean isSilence = audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
				if (isSilence) {
					vibrate(context, 300);
				} else {
					soundRing(context);
				}
				break;
			}
		}
	}
}
