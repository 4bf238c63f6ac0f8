package com.im.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * 录音管理（.amr），作业语音和聊天语音共用
 */
public class MyAudioManager {

    private static MyAudioManager mInstance;

    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;
    private AudioStateChangeListener mListener;

    private MyAudioManager(String dir) {
        mDir = dir;
    }

    /**
     * The directory of the first call is kept for the life of the process.
     */
    public static synchronized MyAudioManager getInstance(String dir) {
        if (mInstance == null) {
            mInstance = new MyAudioManager(dir);
        }
        return mInstance;
    }

    public void setOnAudioStateChangeListener(AudioStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * Starts recording into a new file in the directory. Returns false when the recorder cannot
     * start (for example without the record permission); nothing is recorded then.
     */
    public boolean prepareAudio() {
        try {
            File file = new File(mDir, UUID.randomUUID().toString() + ".amr");
            mCurrentFilePath = file.getAbsolutePath();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            cancel();
            return false;
        }
        if (mListener != null) {
            mListener.wellPrepared();
        }
        return true;
    }

    /**
     * Stops recording and keeps the file.
     */
    public void release() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when no audio was captured; the file is then unusable.
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Stops recording and deletes the file.
     */
    public void cancel() {
        release();
        if (mCurrentFilePath != null) {
            new File(mCurrentFilePath).delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentPath() {
        return mCurrentFilePath;
    }

    public interface AudioStateChangeListener {
        void wellPrepared();
    }
}
