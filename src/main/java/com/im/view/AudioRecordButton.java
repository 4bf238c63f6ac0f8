/*
 * A hold-to-talk button: a press starts a recording through the shared MyAudioManager, sliding
 * more than 50 pixels above the button marks it for cancel, and releasing finishes it. Each way
 * out (release, touch cancel or the 60-second timer posted on press) goes through finishRecord,
 * and the mRecording flag lets it act only once per press. finishRecord discards the audio,
 * rejects recordings under one second, or releases the recorder and hands the length and file path
 * to the finish listener.
 */
package com.im.view;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.im.utils.MyAudioManager;
import com.im.utils.ToastUtils;

import java.io.File;

/**
 * 按住说话的录音按钮，松开发送，上滑取消
 */
public class AudioRecordButton extends Button {

    /**
     * Sixty seconds in milliseconds; the delay for mMaxTimeRunnable, posted on each press.
     */
    private static final int MAX_RECORD_TIME = 60 * 1000;
    /**
     * Pixels above the button's top edge the finger must pass before release discards the
     * recording.
     */
    private static final int CANCEL_DISTANCE = 50;

    private MyAudioManager mAudioManager;
    private AudioRecordFinishListener mAudioRecordFinishListener;
    private ShowDialogListener mShowDialogListener;
    private Handler mHandler = new Handler();
    /**
     * True from press until finishRecord runs; finishRecord checks it so it acts once per press.
     */
    private boolean mRecording;
    /**
     * What prepareAudio returned on the last press; when false, finishRecord uses neither the
     * start time nor the file.
     */
    private boolean mPrepared;
    private boolean mWantCancel;
    /**
     * Uptime in milliseconds, set by the wellPrepared callback rather than on touch, so the length
     * counts from when the recorder reported ready.
     */
    private long mStartTime;

    /**
     * Ends a recording that reaches the maximum length as if the button were released.
     */
    private Runnable mMaxTimeRunnable = new Runnable() {
        @Override
        public void run() {
            finishRecord(!mWantCancel);
        }
    };

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Recordings go under netschool/audio on external storage; mkdirs just returns false when
        // the folder already exists.
        File dir = new File(Environment.getExternalStorageDirectory() + "/netschool/audio");
        dir.mkdirs();
        mAudioManager = MyAudioManager.getInstance(dir.getAbsolutePath());
        setText("按住 说话");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Lets the chat stop a playing voice message first.
                if (mShowDialogListener != null) {
                    mShowDialogListener.showDialog();
                }
                // Set again on each press, before prepareAudio, so the wellPrepared call stamps
                // mStartTime for this press.
                mAudioManager.setOnAudioStateChangeListener(new MyAudioManager.AudioStateChangeListener() {
                    @Override
                    public void wellPrepared() {
                        mStartTime = SystemClock.uptimeMillis();
                    }
                });
                mWantCancel = false;
                mRecording = true;
                mPrepared = mAudioManager.prepareAudio();
                setText("松开 结束");
                // If the finger is still down after MAX_RECORD_TIME, mMaxTimeRunnable ends the
                // recording; finishRecord removes it on any earlier end.
                mHandler.postDelayed(mMaxTimeRunnable, MAX_RECORD_TIME);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRecording) {
                    // getY is relative to the button and goes negative above its top: with
                    // CANCEL_DISTANCE 50, y = -60 marks cancel, y = -40 does not.
                    mWantCancel = event.getY() < -CANCEL_DISTANCE;
                    setText(mWantCancel ? "松开手指，取消发送" : "松开 结束");
                }
                break;
            case MotionEvent.ACTION_UP:
                // After the max-time stop, mRecording is already false and this call returns at
                // once.
                finishRecord(!mWantCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishRecord(false);
                break;
        }
        // Consuming every event keeps the rest of this gesture coming to this button.
        return true;
    }

    private void finishRecord(boolean send) {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        mHandler.removeCallbacks(mMaxTimeRunnable);
        setText("按住 说话");
        if (!mPrepared) {
            // A null path makes the listener report the recording error.
            if (send) {
                mAudioRecordFinishListener.onFinish(0, null);
            }
            return;
        }
        float seconds = (SystemClock.uptimeMillis() - mStartTime) / 1000f;
        if (!send) {
            mAudioManager.cancel();
        } else if (seconds < 1) {
            mAudioManager.cancel();
            ToastUtils.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT);
        } else {
            // Only this branch keeps the file; both other branches call cancel instead of release.
            mAudioManager.release();
            mAudioRecordFinishListener.onFinish(seconds, mAudioManager.getCurrentPath());
        }
    }

    public void setAudioRecordFinishListener(AudioRecordFinishListener listener) {
        mAudioRecordFinishListener = listener;
    }

    public void setShowDialogListener(ShowDialogListener listener) {
        mShowDialogListener = listener;
    }

    /**
     * Drops the pending max-length stop, for when the screen goes away.
     */
    public void romveCallBacksAndMessages() {
        // Passing null removes every callback and message on this handler, which only ever holds
        // mMaxTimeRunnable.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * seconds is 0 and filePath null when the recorder could not be prepared.
     */
    public interface AudioRecordFinishListener {
        void onFinish(float seconds, String filePath);
    }

    /**
     * Called at the start of each press, before recording begins.
     */
    public interface ShowDialogListener {
        void showDialog();
    }
}
