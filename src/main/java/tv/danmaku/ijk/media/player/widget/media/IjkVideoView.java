/*
 * Plays a URI with android.media.MediaPlayer and shows the picture on a SurfaceView or TextureView
 * chosen by setRender. setVideoURI opens the player at once, and the render view's surface
 * callbacks attach the surface whenever it exists. A start or seek requested before preparation is
 * remembered and applied in onPrepared. MediaPlayer callbacks go on to the IMediaPlayer listeners
 * with a wrapper player, plus two extra info codes for the first start and the end.
 */
package tv.danmaku.ijk.media.player.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频显示控件：SurfaceView/TextureView 显示画面，播放交给 android.media.MediaPlayer，
 * 状态通过 IMediaPlayer 的监听回调。
 */
public class IjkVideoView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        SurfaceHolder.Callback, TextureView.SurfaceTextureListener {

    /**
     * Only render type 2 is checked; every other value gives a SurfaceView.
     */
    private static final int RENDER_TEXTURE_VIEW = 2;
    private static final int AR_16_9_FIT_PARENT = 4;
    private static final int AR_4_3_FIT_PARENT = 5;
    /**
     * The app's own info codes: playback has started (the study timer runs from here) and
     * playback has reached the end.
     */
    private static final int MEDIA_INFO_PLAY_START = 333;
    private static final int MEDIA_INFO_PLAY_END = 336;

    /**
     * Null before the first open and after release. Because release clears mPrepared as well,
     * prepared implies this is non-null.
     */
    private MediaPlayer mMediaPlayer;
    private Uri mUri;
    /**
     * These headers go to setDataSource on each open, and entries persist from one video to the
     * next.
     */
    private Map<String, String> mHeaders = new HashMap<>();
    private View mRenderView;
    private int mRender;
    /**
     * The current surface is kept so that a player opened later can be attached to it; it is null
     * while no surface exists.
     */
    private Surface mSurface;
    private int mAspectRatio;
    /**
     * True from onPrepared until the next release or error; it gates each player call made outside
     * opening, releasing and surface attaching.
     */
    private boolean mPrepared;
    /**
     * The caller's wish to play: start sets it, pause and stopPlayback clear it, and onPrepared
     * reads it.
     */
    private boolean mStartWhenPrepared;
    /**
     * This is reset on each open so MEDIA_INFO_PLAY_START is sent once per video.
     */
    private boolean mStartReported;
    /**
     * A seek asked for before preparation, in ms; 0 means none.
     */
    private int mSeekWhenPrepared;
    private int mBufferPercentage;
    /**
     * The speed applied on each start; at 1 no PlaybackParams call is made.
     */
    private float mSpeed = 1;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    /**
     * The player handed to the listeners.
     */
    private IMediaPlayer mIMediaPlayer = new IMediaPlayer() {
        @Override
        public void setSpeed(float speed) {
            // The wrapper forwards to this view, so listeners get the same prepared-state guards,
            // such as -1 duration before preparation.
            IjkVideoView.this.setSpeed(speed);
        }

        @Override
        public long getDuration() {
            return IjkVideoView.this.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return IjkVideoView.this.getCurrentPosition();
        }
    };

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 2: TextureView, otherwise SurfaceView. Setting the current render again keeps it.
     */
    public void setRender(int render) {
        // The old render view is replaced only when the type changes.
        if (mRenderView != null) {
            if (render == mRender) {
                return;
            }
            removeView(mRenderView);
        }
        mRender = render;
        if (render == RENDER_TEXTURE_VIEW) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            mRenderView = textureView;
        } else {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(this);
            mRenderView = surfaceView;
        }
        // Index 0 keeps any other children drawn above the picture, and Gravity.CENTER centres it
        // when onMeasure shrinks it.
        addView(mRenderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * 4: 16:9 inside the view, 5: 4:3 inside the view, otherwise the picture fills the view.
     */
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only codes 4 and 5 give a ratio; otherwise the render view keeps the size FrameLayout
        // gave it.
        float ratio = mAspectRatio == AR_16_9_FIT_PARENT ? 16f / 9 : mAspectRatio == AR_4_3_FIT_PARENT ? 4f / 3 : 0;
        if (mRenderView != null && ratio > 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // This fits the largest box of the ratio inside the view. For 1000x500 at 16:9, 1000
            // exceeds 888.9, so the width becomes 888; 400x600 keeps a width of 400 and gets a
            // height of 225.
            if (width > height * ratio) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
            // Only the child is re-measured; this view keeps its own measured size.
            mRenderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Sent as the User-Agent header of the next opened http stream.
     */
    public void setUserAgent(String userAgent) {
        mHeaders.put("User-Agent", userAgent);
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A new URI drops any pending seek left from the previous video.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    /**
     * Opens the player without waiting for the surface; the surface is attached when it exists.
     */
    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // Any earlier player is released first, which also clears mPrepared, so each open begins
        // with a fresh MediaPlayer.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mBufferPercentage = 0;
        mStartReported = false;
        try {
            mMediaPlayer.setDataSource(getContext(), mUri, mHeaders);
            // If the surface does not exist yet, attachSurface hands it to this player once the
            // render view reports it.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation is asynchronous: onPrepared or onError arrives later through the
            // callbacks set above.
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Setup failures take the same path as player errors, so the error listener is told
            // and mPrepared stays false.
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    public void start() {
        // The flag stays set after starting, so a video opened later with setVideoURI also starts
        // once prepared, until pause or stopPlayback clears it.
        if (mPrepared) {
            startPlayer();
        }
        mStartWhenPrepared = true;
    }

    private void startPlayer() {
        mMediaPlayer.start();
        // Speed is applied right after start, and only on API 23 and up, where PlaybackParams
        // exists; below that a non-1 speed has no effect.
        if (mSpeed != 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
        }
        // Reported once per opened video.
        if (!mStartReported) {
            mStartReported = true;
            onInfo(mMediaPlayer, MEDIA_INFO_PLAY_START, 0);
        }
    }

    public void pause() {
        // Pausing before preparation only cancels the start request.
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
        mStartWhenPrepared = false;
    }

    /**
     * Reopens the video after stopPlayback; a player still open is kept.
     */
    public void resume() {
        // Since stopPlayback cleared mStartWhenPrepared, the reopened video waits for start(); a
        // pending seek from before is still applied.
        if (mMediaPlayer == null) {
            openVideo();
        }
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            // A prepared player seeks now and drops any pending seek. Otherwise the position is
            // remembered for onPrepared, and a later call overwrites an earlier one.
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * -1 until the video is prepared.
     */
    public int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : -1;
    }

    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    /**
     * Speed applies while playing (setting a speed starts MediaPlayer), otherwise from the next start.
     */
    public void setSpeed(float speed) {
        mSpeed = speed;
        // Only a playing player is changed at once; otherwise startPlayer applies the stored
        // mSpeed.
        if (isPlaying() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public void stopPlayback() {
        release();
        mStartWhenPrepared = false;
    }

    public void destroy() {
        stopPlayback();
        // With the render view gone, setRender must be called again before the next video can show
        // a picture.
        if (mRenderView != null) {
            removeView(mRenderView);
            mRenderView = null;
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The pending seek runs first, and since mPrepared is now true, seekTo also clears it.
        // Listeners hear of preparation before playback starts, so they can still seek or set a
        // speed.
        mPrepared = true;
        if (mSeekWhenPrepared != 0) {
            seekTo(mSeekWhenPrepared);
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mIMediaPlayer);
        }
        if (mStartWhenPrepared) {
            startPlayer();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // After an error the player counts as unprepared, so isPlaying is false, position is 0 and
        // duration is -1 until a new open.
        mPrepared = false;
        // Without a listener this returns false, and MediaPlayer then goes on to call
        // onCompletion.
        return mOnErrorListener != null && mOnErrorListener.onError(mIMediaPlayer, what, extra);
    }

    /**
     * MediaPlayer's info codes (3, 701, 702) are the same as IMediaPlayer's.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // MediaPlayer's own codes and this class's 333 and 336 both reach the same listener.
        return mOnInfoListener != null && mOnInfoListener.onInfo(mIMediaPlayer, what, extra);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // MediaPlayer also calls this after an unhandled error; that is not the end of the video.
        if (mPrepared) {
            onInfo(mp, MEDIA_INFO_PLAY_END, 0);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // MediaPlayer's buffered share of the stream, 0 to 100, which openVideo resets to 0.
        mBufferPercentage = percent;
    }

    private void attachSurface(Surface surface) {
        // The surface is remembered even without a player, so openVideo can attach it later.
        mSurface = surface;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        attachSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching stops the player from drawing into a surface that no longer exists.
        attachSurface(null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Each texture gets a new Surface wrapping it, which is released when the texture is
        // destroyed.
        attachSurface(new Surface(surfaceTexture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The surface is captured first, because attachSurface clears mSurface.
        Surface surface = mSurface;
        attachSurface(null);
        if (surface != null) {
            surface.release();
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
