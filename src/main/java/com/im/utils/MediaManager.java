/*
 * Plays audio through one static MediaPlayer that the class shares. playSound creates the player
 * on first use or resets it, loads the given path, prepares it and starts it. pause, resume,
 * isPlaying and release all act on that same player, and the isPause flag ensures resume restarts
 * only what pause stopped. checkPermission prepares a path on the same player without starting it,
 * so it ends any playback in progress.
 */
package com.im.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class MediaManager {

    private static boolean isPause;

    /**
     * Created lazily by playSound or checkPermission and set back to null by release, which is why
     * every method checks for null first.
     */
    private static MediaPlayer mediaPlayer;

    private static MediaManager instance = new MediaManager();

    /**
     * 不允许外部new,因为有内部实例
     */
    private MediaManager() {
    }

    public static MediaManager getInstance() {
        return instance;
    }

    /**播放音频*/
    public void playSound(String filePath,MediaPlayer.OnCompletionListener onCompletionListener){
        isPause=false;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // The error listener is installed only on this branch, so a player first created by
            // checkPermission has none.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mediaPlayer.reset();
                    // Returning false makes the framework also call the completion listener set
                    // below.
                    return false;
                }
            });
        }else{
            mediaPlayer.reset();//保证每次只播放一首歌
        }

        try {
            mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );

            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setDataSource(filePath);//设置路径
            // prepare() blocks the calling thread until the file is ready.
            mediaPlayer.prepare();//准备
            mediaPlayer.start();//开始播放

        } catch (Exception e) {
            e.printStackTrace();
            // A load failure still calls the listener, so the caller sees playback end.
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mediaPlayer);
            }
        }
    }

    public boolean checkPermission(String path) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();//保证每次只播放一首歌
        }

        try {
            mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
            mediaPlayer.setDataSource(path);//设置路径
            mediaPlayer.prepare();//准备

            // Only a prepared duration of exactly 512 returns false; an exception falls through to
            // true.
            if (mediaPlayer.getDuration() == 512)
                return false;

        }catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**暂停播放*/
    public void pause(){
        if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause=true;
        }
    }


    /**恢复播放*/
    public void resume() {
        // isPause is set only by pause() and cleared here, in playSound() and in release().
        if (mediaPlayer!=null&&isPause) {
            mediaPlayer.start();
            isPause=false;
        }
    }

    /**释放播放器*/
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling it makes the next playSound build a fresh player.
            mediaPlayer = null;
            isPause=false;
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }
}
