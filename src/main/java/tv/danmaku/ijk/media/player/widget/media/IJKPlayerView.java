/*
 * Wraps an IjkVideoView in a FrameLayout that adds its own top bar and controller, seek bar, logo,
 * moving marquee, speed list and touch gestures for seeking, volume and brightness. The context
 * must be an AppCompatActivity. The host sets options such as isLive, initLogo, initMarquee and
 * alwaysFullScreen, then calls init(), setVideoPath and start. It also forwards lifecycle,
 * configuration, back and volume-key events to the matching public methods. A main-thread Handler
 * runs a progress tick aligned to whole seconds and the delayed hiding of the bars. The shared
 * flags mIsShowBar, mIsSeeking, mIsLockScreen, mIsNeverPlay and mTargetPosition decide whether
 * ticks continue, whether gestures act and where a seek lands.
 */
package tv.danmaku.ijk.media.player.widget.media;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Random;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.R;
import tv.danmaku.ijk.media.player.utils.StringUtils;
import tv.danmaku.ijk.media.player.utils.WindowUtils;

/**
 * 支持手势等，播放界面的综合功能
 *
 */

public class IJKPlayerView extends FrameLayout implements View.OnClickListener {

    /**
     * Message code for the progress tick; handleMessage keeps re-posting it while the bars are
     * shown, no drag is in progress and the video is playing.
     */
    private static final int MSG_UPDATE_SEEK = 10086;
    /**
     * Seek bar range. Progress 0 to 1000 maps linearly over the duration, so progress 250 on a
     * 120000 ms video targets 30000 ms.
     */
    private static final int MAX_VIDEO_SEEK = 1000;
    /**
     * Milliseconds before mHideBarRunnable hides the bars after they are shown or touched.
     */
    private static final int DEFAULT_HIDE_TIMEOUT = 5000;

    /**
     * Sentinel meaning "nothing pending": no seek target, no saved resume position, no volume
     * baseline. mCurBrightness is also reset to it.
     */
    private static final int INVALID_VALUE = -1;

    // 是否播放器独占全屏，非基类IjkVideoView的大小模式
    private boolean mIsAlwaysFullScreen;

    private ImageView orgLogo;
    private boolean isShowLogo;
    private String logoUrl;
    private boolean showMarquee;
    private String marqueeColor;
    private String username;
    private int marqueeFontSize;
    private Animation translateAnimation;
    private TextView marquee;
    /**
     * Corner codes matched by the switch in showLogo. Any other value keeps the layout's own
     * placement but still shows the logo.
     */
    private final int ORGLOGOLOCATION_TOP_LEFT = 0;
    private final int ORGLOGOLOCATION_TOP_RIGTH = 1;
    private final int ORGLOGOLOCATION_BOTTOM_LEFT = 2;
    private final int ORGLOGOLOCATION_BOTTOM_RIGTH = 3;
    private boolean isLive;
    private int orgLogoLocation;//0左上，1右上，2左下，3右下

    private ImageView mIvPlay, mBack;
    public ImageView mImg_video_lock;
    private TextView mTitle, multiSpeed, multi_speed_choosen;
    private TextView mTvEndTime;
    private TextView mTvCurTime;
    private TextView mTvVolume;
    private TextView mTvBrightness;
    private TextView mTvFastForward;
    /**
     * Pending seek target in milliseconds. Seek bar drags and horizontal swipes write it;
     * onStopTrackingTouch or endGesture consumes it and resets it to INVALID_VALUE.
     */
    private long mTargetPosition = INVALID_VALUE;
    private SeekBar mPlayerSeek;
    private RelativeLayout mFullscreenTopBar;
    private LinearLayout mediacontroller;
    private FrameLayout mFlVideoBox;
    private FrameLayout mFlTouchLayout;
    private AudioManager mAudioManager;
    private int mMaxVolume;
    public ProgressBar mLoading;

    private IjkVideoView mVideoView;
    private AppCompatActivity mAttachActivity;
    /**
     * Stays true until the first start(). While it is set, scroll and double-tap gestures,
     * orientation handling and the buffering spinner are suppressed.
     */
    private boolean mIsNeverPlay = true;
    private boolean mIsFullscreen;
    private int mScreenUiVisibility;
    /**
     * View height recorded at the first layout that yields a nonzero height; changeHeight restores
     * it when leaving full screen.
     */
    private int mInitHeight;
    /**
     * Screen width recorded together with mInitHeight and used as the view height in full screen.
     */
    private int mWidthPixels;
    private DisplayMetrics mDisplayMetrics;
    /**
     * True during a seek bar drag. While it is set, setProgress returns early and the tick stops
     * re-posting itself, so the thumb does not jump under the finger.
     */
    private boolean mIsSeeking;
    /**
     * Whether the bars are logically shown. toggleControlBar flips it, and hideAllView(false)
     * clears it.
     */
    private boolean mIsShowBar = true;
    /**
     * Set by the lock button. While it is set, scroll and double-tap gestures do nothing and only
     * the lock icon follows bar visibility.
     */
    private boolean mIsLockScreen;
    /**
     * Set by isJump and by the screen-off broadcast receiver.
     */
    private boolean mIsScreenLocked;
    private GestureDetector mGestureDetector;
    private ScreenBroadcastReceiver mScreenReceiver;
    /**
     * Playback position recorded by every pause() call and returned by getCurpos.
     */
    public int pos;
    /**
     * Last speed given to setSpeed. start() applies it again each time the media reports it is
     * prepared.
     */
    private float playSpeed = 1;

    //index选项
    public static final String[] SPEEDARRAY = {"1.0倍", "1.25倍", "1.5倍", "2.0倍"};
    /**
     * Adapter over SPEEDARRAY. It receives this view, so it can read the current selection when it
     * redraws.
     */
    private SpeedOptionAdapter speedAdapter;
    private int currentSelectedPosition = 0;
    private OnSpeedSelectListener onSpeedSelectListener;

    public TextView getMultiSpeed() {
        return multiSpeed;
    }

    public TextView getMulti_speed_choosen() {
        return multi_speed_choosen;
    }

    public ListView getSpeed_list_layout() {
        return speed_list_layout;
    }

    private ListView speed_list_layout;

    public IJKPlayerView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here. initView throws IllegalArgumentException unless the context is
     * an AppCompatActivity, so the view cannot be inflated with any other context.
     */
    public IJKPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout, looks up every child, wires click and speed-list listeners and
     * registers the screen-off receiver. Player listeners and gestures are wired later in
     * initMediaPlayer.
     */
    private void initView(Context context) {
        if (!(context instanceof AppCompatActivity)) {
            throw new IllegalArgumentException("Context must be AppCompatActivity");
        }
        mAttachActivity = (AppCompatActivity) context;
        mDisplayMetrics = getResources().getDisplayMetrics();
        inflate(context, R.layout.layout_player_view, this);
        mVideoView = findViewById(R.id.videoview);
        mLoading = findViewById(R.id.pb_loading);
        mTvVolume = findViewById(R.id.tv_volume);
        marquee = findViewById(R.id.marquee);
        orgLogo = findViewById(R.id.orgLogo);
        mTvBrightness = findViewById(R.id.tv_brightness);
        mTvFastForward = findViewById(R.id.tv_fast_forward);
        mFlTouchLayout = findViewById(R.id.fl_touch_layout);
        mIvPlay = findViewById(R.id.play);
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mFullscreenTopBar = findViewById(R.id.fullscreen_top_bar);
        mTvEndTime = findViewById(R.id.end_time);
        mTvCurTime = findViewById(R.id.cur_time);
        mPlayerSeek = findViewById(R.id.seekbar);
        mediacontroller = findViewById(R.id.mediacontroller);
        mFlVideoBox = findViewById(R.id.fl_video_box);
        multiSpeed = findViewById(R.id.multi_speed);
        // Must come after multiSpeed is looked up, because it writes that view's text.
        setSpeedOption(getResources().getString(R.string.multi_speed));
        multi_speed_choosen = findViewById(R.id.multi_speed_choosen);
        speed_list_layout = findViewById(R.id.speed_list_layout);
        speedAdapter = new SpeedOptionAdapter(context, SPEEDARRAY, this);
        speed_list_layout.setAdapter(speedAdapter);
        speed_list_layout.setOnItemClickListener(itemClickListener);
        mImg_video_lock = findViewById(R.id.img_video_lock);
        // The aspect-ratio mode and the setRender argument are passed to IjkVideoView as given.
        mVideoView.setAspectRatio(4);
        // Registered at construction and unregistered in onDestroy, so the host needs to call
        // onDestroy to release it.
        initReceiver();
        mBack.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);

        mImg_video_lock.setOnClickListener(this);
        multiSpeed.setOnClickListener(this);
    }

    /**
     * Reached through init(). isLive must already be set, because it decides whether the touch
     * listener is attached and whether back and controller are hidden.
     */
    private void initMediaPlayer() {
        mAudioManager = (AudioManager) mAttachActivity.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        try {
            // Copies the system brightness (0 to 255) into the window as a fraction, for example
            // 128 becomes about 0.502. If the settings read throws, the exception is printed and
            // the window brightness stays as it was.
            int brightness = Settings.System.getInt(mAttachActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            float progress = 1.0F * brightness / 255.0F;
            WindowManager.LayoutParams layout = mAttachActivity.getWindow().getAttributes();
            layout.screenBrightness = progress;
            mAttachActivity.getWindow().setAttributes(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPlayerSeek.setMax(MAX_VIDEO_SEEK);
        mPlayerSeek.setOnSeekBarChangeListener(mSeekListener);
        mVideoView.setOnInfoListener(mInfoListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnPreparedListener(onPreparedListener);
        mGestureDetector = new GestureDetector(mAttachActivity, mPlayerGestureListener);
        // Gestures are attached only for on-demand playback; live streams get no touch seeking,
        // volume or brightness.
        if (!isLive) {
            mFlVideoBox.setClickable(true);
            mFlVideoBox.setOnTouchListener(mPlayerTouchListener);
        }
        if (isLive && mBack != null) {
            mBack.setVisibility(View.GONE);
        }
        if (isLive && mediacontroller != null) {
            mediacontroller.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A zero height leaves mInitHeight at 0, so a later layout tries again. Once set, both
        // values stay fixed for the view's lifetime.
        if (mInitHeight == 0) {
            mInitHeight = getHeight();
            mWidthPixels = getResources().getDisplayMetrics().widthPixels;
        }
    }

    public void setUserAgent(String userAgent) {
        mVideoView.setUserAgent(userAgent);
    }

    /**
     * Counterpart of onPause. It resumes the video view, brings the bars back, replays the
     * position saved by onPause and re-shows the lock icon if the player is locked.
     */
    public void onResume() {
        mVideoView.setRender(2);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mVideoView.setRender(2);
        }
        mVideoView.resume();
        // A hidden top bar is taken to mean the bars are off. Toggling flips mIsShowBar, shows the
        // bars and restarts the hide timer and the progress tick.
        if (mFullscreenTopBar.getVisibility() == View.GONE) {
            toggleControlBar();
        }
        // The saved position is used once and then cleared, so a later resume or setVideoPath does
        // not jump back to it again.
        if (mCurPosition != INVALID_VALUE) {
            seekTo(mCurPosition);
            mCurPosition = INVALID_VALUE;
        }
        showImgLock();
    }

    public IJKPlayerView setRender() {
        mVideoView.setRender(2);
        return this;
    }

    public void showImgLock() {
        if (mIsLockScreen) mImg_video_lock.setVisibility(VISIBLE);
    }

    /**
     * Only sets mIsScreenLocked; nothing else changes.
     */
    public void isJump() {
        mIsScreenLocked = true;
    }

    private int mCurPosition = INVALID_VALUE;

    /**
     * Records the position in mCurPosition so onResume or the next setVideoPath can seek back to
     * it, then pauses and resets the play button.
     */
    public void onPause() {
        Log.i("TTAG", "onPause");
        mCurPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
        mIvPlay.setSelected(false);
    }

    public int getCurpos() {
        return pos;
    }

    /**
     * Reads the position before destroy(), because the video view is torn down right after, and
     * returns it to the caller. If unregistering the receiver throws (for example on a second
     * call), the exception is printed and teardown continues to clear the keep-screen-on flag.
     */
    public int onDestroy() {
        int pos = mVideoView.getCurrentPosition();
        mVideoView.destroy();
        IjkMediaPlayer.native_profileEnd();
        try {
            mAttachActivity.unregisterReceiver(mScreenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAttachActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return pos;
    }

    /**
     * Runs pause() first, so pos and the keep-screen-on flag are updated before playback stops.
     */
    public void stop() {
        pause();
        mVideoView.stopPlayback();
    }

    /**
     * Call after isLive(...) and before the user interacts, since it attaches the gesture and seek
     * listeners.
     */
    public IJKPlayerView init() {
        initMediaPlayer();
        return this;
    }

    public IJKPlayerView isLive(boolean isLive) {
        this.isLive = isLive;
        return this;
    }

    /**
     * Stores the marquee options and builds the animation at once; the display size is read at
     * this point.
     */
    public IJKPlayerView initMarquee(boolean showMarquee, @Nullable String username, int marqueeFontSize,
                                     @Nullable String marqueeColor) {
        this.showMarquee = showMarquee;
        this.username = username;
        this.marqueeFontSize = marqueeFontSize;
        this.marqueeColor = marqueeColor;
        initMarqueeView();
        return this;
    }

    /**
     * Stores the logo options and applies them at once. If isShowLogo is false the logo view is
     * left as the layout defines it.
     */
    public IJKPlayerView initLogo(boolean isShowLogo, int orgLogoLocation, String logoUrl) {
        this.isShowLogo = isShowLogo;
        this.orgLogoLocation = orgLogoLocation;
        this.logoUrl = logoUrl;
        showLogo();
        return this;
    }

    /**
     * Sets gravity and a 30 px margin for the chosen corner. Glide then loads logoUrl and shows a
     * transparent color while loading or on error.
     */
    private void showLogo() {
        if (isShowLogo) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) orgLogo.getLayoutParams();
            switch (orgLogoLocation) {
                case ORGLOGOLOCATION_TOP_LEFT:
                    lp.gravity = Gravity.LEFT | Gravity.TOP;
                    lp.leftMargin = 30;
                    lp.topMargin = 30;
                    break;
                case ORGLOGOLOCATION_TOP_RIGTH:
                    lp.gravity = Gravity.RIGHT | Gravity.TOP;
                    lp.rightMargin = 30;
                    lp.topMargin = 30;
                    break;
                case ORGLOGOLOCATION_BOTTOM_LEFT:
                    lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    lp.leftMargin = 30;
                    lp.bottomMargin = 30;
                    break;
                case ORGLOGOLOCATION_BOTTOM_RIGTH:
                    lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    lp.rightMargin = 30;
                    lp.bottomMargin = 30;
                    break;
                default:
                    break;
            }
            orgLogo.setLayoutParams(lp);
            Glide.with(orgLogo.getContext())
                    .load(this.logoUrl)
                    .placeholder(R.color.transparent)
                    .error(R.color.transparent)
                    .into(orgLogo);
            orgLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When showMarquee is false the text is hidden and no animation is created.
     */
    private void initMarqueeView() {
        if (!showMarquee) {
            marquee.setVisibility(View.GONE);
            return;
        }
        float scale = getResources().getDisplayMetrics().scaledDensity;
        // marqueeFontSize is treated as pixels and turned into sp for setTextSize, rounding to
        // nearest. For example 36 px at scaledDensity 3.0 gives 12.5, which is cut to 12.
        float fontSize = (int) (marqueeFontSize / scale + 0.5f);
        marquee.setText(username);
        marquee.setTextSize(fontSize);
        // Accepts colors written as "0xAARRGGBB" by swapping the prefix for "#". If
        // StringUtils.isEmpty reports the value empty, white is used. Color.parseColor throws on
        // any string it cannot read.
        marquee.setTextColor(Color.parseColor(StringUtils.isEmpty(marqueeColor) ? "#FFFFFF" :
                marqueeColor.replace("0x", "#")));
        // Measuring with unspecified specs gives the natural text width, so the horizontal travel
        // ends with the text fully on screen.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        marquee.measure(w, h);
        int textWidth = marquee.getMeasuredWidth();
        // Vertical start and end are random in [0, height), keeping twice the font size clear at
        // the bottom. height must be positive or nextInt throws IllegalArgumentException.
        int height = mDisplayMetrics.heightPixels - marqueeFontSize * 2;
        Random r1 = new Random();
        int fromY = r1.nextInt(height);
        int toY = r1.nextInt(height);
        translateAnimation = new TranslateAnimation(0, mDisplayMetrics.widthPixels - textWidth, fromY, toY);
        // One 20-second leg, then the same path backwards, repeated effectively without end.
        translateAnimation.setRepeatCount(Integer.MAX_VALUE);
        translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        translateAnimation.setDuration(20 * 1000);
        marquee.setAnimation(translateAnimation);
    }

    /**
     * Returns true only for volume up or down, so the host can report other keys as unhandled.
     * Each press changes the volume by one step of setVolume.
     */
    public boolean handleVolumeKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            setVolume(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            setVolume(false);
            return true;
        }
        return false;
    }

    /**
     * Locks landscape and immersive flags. changeHeight then ignores orientation changes, and back
     * or the back button finishes the activity.
     */
    public IJKPlayerView alwaysFullScreen() {
        mIsAlwaysFullScreen = true;
        mAttachActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setUiLayoutFullscreen();
        return this;
    }

    /**
     * In always-full-screen mode back closes the activity, and in full screen it returns to
     * portrait. Otherwise the press is reported as not consumed.
     */
    public boolean onBackPressed() {
        if (mIsAlwaysFullScreen) {
            mAttachActivity.finish();
            return true;
        } else if (mIsFullscreen) {
            mAttachActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    public IJKPlayerView setTitle(@NonNull String title) {
        mTitle.setText(title);
        return this;
    }

    /**
     * Parses the string with Uri.parse and delegates to the Uri overload.
     */
    public IJKPlayerView setVideoPath(String videoPath) {
        return setVideoPath(Uri.parse(videoPath));
    }

    /**
     * After setting the source, any position saved by onPause is replayed once and cleared.
     */
    public IJKPlayerView setVideoPath(Uri uri) {
        mVideoView.setVideoURI(uri);
        if (mCurPosition != INVALID_VALUE) {
            seekTo(mCurPosition);
            mCurPosition = INVALID_VALUE;
        }
        return this;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setUiLayoutFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mAttachActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            mAttachActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Posting mHideBarRunnable with no delay hides the bars right after the size changes. In full
     * screen the controller gets an opaque background; otherwise it is transparent.
     */
    private void setFullScreen(boolean fullScreen) {
        mIsFullscreen = fullScreen;
        changeHeight(fullScreen);
        handleActionBar();
        mHandler.post(mHideBarRunnable);
        mediacontroller.setBackgroundResource(fullScreen ? R.color.bg_video_view : android.R.color.transparent);
    }

    /**
     * In full screen the height becomes the width recorded at first layout. When that layout
     * happened in portrait, this is the screen's short side, which fills the landscape height.
     */
    private void changeHeight(boolean fullScreen) {
        // 全屏独占模式，不需要考虑模式切换
        if (mIsAlwaysFullScreen) return;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (fullScreen) {
            params.height = mWidthPixels;
        } else {
            params.height = mInitHeight;
        }
        setLayoutParams(params);
    }

    /**
     * The host should call this from onConfigurationChanged. Landscape saves the current system UI
     * flags before going immersive, and portrait restores them, so portrait must follow a
     * landscape call to restore anything meaningful.
     */
    public void configurationChanged(Configuration newConfig) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                View decorView = mAttachActivity.getWindow().getDecorView();
                mScreenUiVisibility = decorView.getSystemUiVisibility();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                setFullScreen(true);
                mAttachActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mAttachActivity.getWindow().getDecorView().setSystemUiVisibility(mScreenUiVisibility);
                setFullScreen(false);
                mAttachActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * degrees is a sensor tilt from 0 to 359. In full screen, 0 to 30 or 330 and above asks for
     * portrait. Otherwise 60 to 120 (for example 90) asks for reverse landscape and 240 to 300
     * (for example 270) for landscape. Angles such as 45 fall in a dead zone and change nothing.
     */
    private void handleOrientation(int degrees) {
        if (mIsNeverPlay) return;
        if (mIsFullscreen && !mIsAlwaysFullScreen) {
            // 全屏显示时，如果重力感应小角度倾斜变为竖屏显示
            if ((degrees >= 0 && degrees <= 30) || (degrees >= 330)) {
                mAttachActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // 竖屏显示，重力感应打横屏切横屏显示
            if (degrees >= 60 && degrees <= 120) {
                mAttachActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (degrees >= 240 && degrees <= 300) {
                mAttachActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Hides the support action bar in both directions, so returning to portrait does not bring it
     * back.
     */
    private void handleActionBar() {
        ActionBar support = mAttachActivity.getSupportActionBar();
        if (support != null) {
            support.hide();
        }
    }

    /**
     * The hide timer and the progress tick restart only when the toggle shows the bars. Hiding
     * relies on setControlBarVisible alone.
     */
    private void toggleControlBar() {
        mIsShowBar = !mIsShowBar;
        setControlBarVisible(mIsShowBar);
        if (mIsShowBar) {
            mHandler.removeCallbacks(mHideBarRunnable);
            mHandler.postDelayed(mHideBarRunnable, DEFAULT_HIDE_TIMEOUT);
            mHandler.sendEmptyMessage(MSG_UPDATE_SEEK);
        }
    }

    /**
     * Created on the thread that builds the view, so its runnables and ticks run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_SEEK:
                    int pos = setProgress();
                    if (!mIsSeeking && mIsShowBar && mVideoView.isPlaying()) {
                        msg = obtainMessage(MSG_UPDATE_SEEK);
                        // The delay lines the next tick up with the next whole second of playback.
                        // For example, position 12340 gives a 660 ms delay.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    /**
     * Baselines read at the first slide step of a gesture. endGesture resets them, so each new
     * swipe starts from the current system volume or window brightness.
     */
    private int mCurVolume = -1;
    private float mCurBrightness = -1f;

    /**
     * isDownTouch makes the first scroll step after a down decide the axis and the screen half.
     * That choice then holds until the next down.
     */
    private GestureDetector.OnGestureListener mPlayerGestureListener = new GestureDetector.SimpleOnGestureListener() {
        private boolean isDownTouch;
        private boolean isVolume;
        private boolean isLandscape;

        @Override
        public boolean onDown(MotionEvent e) {
            isDownTouch = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) return super.onScroll(e1, e2, distanceX, distanceY);
            if (!mIsLockScreen) {
                if (mIsNeverPlay) return super.onScroll(e1, e2, distanceX, distanceY);
                float mOldX = e1.getX(), mOldY = e1.getY();
                float dis_y = mOldY - e2.getY();
                float dis_x = mOldX - e2.getX();

                if (isDownTouch) {
                    // Compares the first step's deltas; a tie counts as horizontal.
                    isLandscape = Math.abs(distanceX) >= Math.abs(distanceY);
                    // Uses the display width, not the view width: a touch on the right half
                    // controls volume, the left half brightness.
                    isVolume = mOldX > getResources().getDisplayMetrics().widthPixels * 0.5f;
                    isDownTouch = false;
                }

                if (isLandscape) {
                    // dis_x is start minus current, so a swipe to the right gives a positive
                    // fraction and seeks forward. For example, moving 540 px across a 1080 px
                    // video passes 0.5.
                    onProgressSlide(-dis_x / mVideoView.getWidth());
                } else {
                    // dis_y is positive when the finger moves up, so an upward swipe raises volume
                    // or brightness. The fraction is cumulative from the gesture start.
                    float percent = dis_y / mVideoView.getHeight();
                    if (isVolume) {
                        onVolumeSlide(percent);
                    } else {
                        onBrightnessSlide(percent);
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap toggles the bars even before first play and while locked.
            toggleControlBar();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Before the first start and while locked, the double tap is consumed with no effect.
            // Otherwise it restarts the hide timer and switches between play and pause.
            if (mIsNeverPlay) return true;
            if (!mIsLockScreen) {
                refreshHideRunnable();
                togglePlayStatus();
            }
            return true;
        }
    };

    private OnErrorListener onErrorListener;

    /**
     * Forwards to the host listener if one is set. The host's return value is ignored and false is
     * always returned to the player.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.e("==error==", "what==" + what);
            if (onErrorListener != null) {
                onErrorListener.onError(mp, what, extra);
            }
            return false;
        }
    };

    /**
     * Starts the progress tick once the media is prepared. start() wraps it so the stored speed is
     * applied too.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            Log.e("==onpre=", "============");
            mHandler.sendEmptyMessage(MSG_UPDATE_SEEK);
        }
    };

    private OnInfoListener onInfoListener;

    /**
     * Updates the spinner and bars through switchStatus before the host listener sees the event,
     * and always reports the info as handled.
     */
    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            Log.e("==status", what + "");
            switchStatus(what);
            if (onInfoListener != null) {
                onInfoListener.onInfo(mp, what, extra);
            }
            return true;
        }
    };
    private IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            mediacontroller.setVisibility(VISIBLE);
            mFullscreenTopBar.setVisibility(VISIBLE);
        }
    };

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnInfoListener(OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    public OnInfoListener getOnInfoListener() {
        return onInfoListener;
    }

    public interface OnErrorListener {
        /**
         * Called to indicate an error.
         *
         * @param mp    the IMediaPlayer the error pertains to
         * @param what  the type of error that has occurred
         * @param extra an extra code, specific to the error
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {

        void onInfo(IMediaPlayer mp, int what, int extra);
    }

    /**
     * Buffering start shows the spinner only after the first start. Rendering start hides it and
     * toggles the bars; start() cleared mIsShowBar on first play, so that toggle shows them.
     */
    private void switchStatus(int status) {
        Log.d("TTAG", "status " + status);
        switch (status) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!mIsNeverPlay) {
                    mLoading.setVisibility(View.VISIBLE);
                }
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                mLoading.setVisibility(View.GONE);
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                mLoading.setVisibility(View.GONE);
                toggleControlBar();
                break;
            case 336:
                // mIsPlayComplete set here is cleared again by the next start().
                pause();
                mIsPlayComplete = true;
                toggleControlBar();
                break;
            default:
                break;
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        mIvPlay.setSelected(false);
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        // The position is recorded even when the video was already paused. Clearing keep-screen-on
        // lets the display sleep while paused.
        pos = mVideoView.getCurrentPosition();
        mAttachActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 开始播放
     */
    public void start() {
        // Live playback hides back, controller and top bar on every start, since the live layout
        // has no controls.
        if (isLive && mBack != null) {
            mBack.setVisibility(View.GONE);
        }
        if (isLive && mediacontroller != null) {
            mediacontroller.setVisibility(View.GONE);
            mFullscreenTopBar.setVisibility(GONE);
        }
        if (mIsPlayComplete) {
            mIsPlayComplete = false;
        }
        // When the video is already playing, only the flags below are touched, so a repeated call
        // does not re-register the prepared listener or send an extra tick.
        if (!mVideoView.isPlaying()) {
            mIvPlay.setSelected(true);
            // Each call from a non-playing state registers a listener that restarts the progress
            // tick and applies the stored speed when the media is prepared.
            mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    onPreparedListener.onPrepared(mp);
                    mp.setSpeed(playSpeed);
                }
            });
            mVideoView.start();
            mHandler.sendEmptyMessage(MSG_UPDATE_SEEK);
        }
        // First start shows the spinner until buffering or rendering ends. It also clears
        // mIsShowBar so the first rendering-start toggle shows the bars rather than hiding them.
        if (mIsNeverPlay) {
            mIsNeverPlay = false;
            mLoading.setVisibility(View.VISIBLE);
            mIsShowBar = false;
        }
        mAttachActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private boolean mIsPlayComplete;

    /**
     * Chooses by the video view's own playing state, not by the play button's selected state.
     */
    private void togglePlayStatus() {
        if (mVideoView.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Locking hides the bars with keepTopBar true, so the lock icon and mIsShowBar stay and the
     * user can unlock. Unlocking shows the top bar and controller at once without restarting the
     * hide timer.
     */
    private void togglePlayerLock() {
        mIsLockScreen = !mIsLockScreen;
        mImg_video_lock.setSelected(mIsLockScreen);
        if (mIsLockScreen) {
            hideAllView(true);
        } else {
            mFullscreenTopBar.setVisibility(View.VISIBLE);
            mediacontroller.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the overlay and its seek text visible if hidden, then sets the text. hideTouchView
     * hides them again.
     */
    private void setFastForward(String info) {
        if (mFlTouchLayout.getVisibility() == View.GONE) mFlTouchLayout.setVisibility(VISIBLE);
        if (mTvFastForward.getVisibility() == View.GONE) mTvFastForward.setVisibility(VISIBLE);
        mTvFastForward.setText(info);
    }

    /**
     * Shows the target time and the offset while dragging and seeks only once, on release.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        private long curPosition;

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsSeeking = true;
            // 3600000 ms keeps the bars up for an hour, in effect for the whole drag; the tick is
            // removed as well.
            showControlBar(3600000);
            mHandler.removeMessages(MSG_UPDATE_SEEK);
            curPosition = mVideoView.getCurrentPosition();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) return;
            long duration = mVideoView.getDuration();
            // progress times a long duration is computed in long arithmetic. For example, progress
            // 500 on 600000 ms targets 300000 ms; dragged from 120000 ms the label reads +180秒.
            mTargetPosition = (progress * duration) / MAX_VIDEO_SEEK;
            int delta = (int) ((mTargetPosition - curPosition) / 1000);
            String desc;
            if (mTargetPosition > curPosition) {
                desc = StringUtils.generateTime(mTargetPosition) + "/" + StringUtils.generateTime(duration)
                        + "\n+" + delta + "秒";
            } else {
                desc = StringUtils.generateTime(mTargetPosition) + "/" + StringUtils.generateTime(duration)
                        + "\n" + delta + "秒";
            }
            setFastForward(desc);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            hideTouchView();
            mIsSeeking = false;
            // Seeks only if the user actually moved the thumb during this drag; a tap without
            // movement leaves the sentinel in place.
            if (mTargetPosition != INVALID_VALUE) {
                seekTo((int) mTargetPosition);
            }
            mTargetPosition = INVALID_VALUE;
            // Runs after mIsSeeking is cleared, otherwise setProgress would return early and leave
            // the bar stale.
            setProgress();
            showControlBar(DEFAULT_HIDE_TIMEOUT);
        }
    };

    public void seekTo(int pos) {
        // Position in milliseconds, passed straight to the video view.
        mVideoView.seekTo(pos);
    }

    /**
     * Does nothing unless the overlay is visible. The speed list is closed in the same step.
     */
    private void hideTouchView() {
        if (mFlTouchLayout.getVisibility() == View.VISIBLE) {
            mTvFastForward.setVisibility(View.GONE);
            mTvVolume.setVisibility(View.GONE);
            mTvBrightness.setVisibility(View.GONE);
            mFlTouchLayout.setVisibility(View.GONE);
            speed_list_layout.setVisibility(GONE);
        }
    }

    /**
     * A timeout of 0 shows the bars with no auto-hide. Any other value restarts the hide timer
     * with that delay.
     */
    private void showControlBar(int timeout) {
        if (!mIsShowBar) {
            setProgress();
            mIsShowBar = true;
        }
        setControlBarVisible(true);
        mHandler.sendEmptyMessage(MSG_UPDATE_SEEK);
        mHandler.removeCallbacks(mHideBarRunnable);
        if (timeout != 0) {
            mHandler.postDelayed(mHideBarRunnable, timeout);
        }
    }

    /**
     * keepTopBar true hides everything but the lock icon and leaves mIsShowBar set. false also
     * hides the lock icon and marks the bars as off.
     */
    private void hideAllView(boolean keepTopBar) {
        mFlTouchLayout.setVisibility(View.GONE);
        mFullscreenTopBar.setVisibility(View.GONE);
        mediacontroller.setVisibility(View.GONE);
        if (!keepTopBar) {
            mImg_video_lock.setVisibility(View.GONE);
            mIsShowBar = false;
        }
        speed_list_layout.setVisibility(GONE);
    }

    /**
     * Used both as the delayed auto-hide and, posted with no delay, right after a full-screen
     * switch.
     */
    private Runnable mHideBarRunnable = new Runnable() {
        @Override
        public void run() {
            hideAllView(false);
        }
    };

    /**
     * Live playback never shows bars. When locked only the lock icon follows visible. Every call
     * closes the speed list and resets the speed button to match isShowMultiSpeed.
     */
    private void setControlBarVisible(boolean visible) {
        if (isLive) return;
        if (mIsLockScreen) {
            mImg_video_lock.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            mediacontroller.setVisibility(visible ? View.VISIBLE : View.GONE);
            mFullscreenTopBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            mImg_video_lock.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (speed_list_layout.getVisibility() == View.VISIBLE) {
            speed_list_layout.setVisibility(View.GONE);
        }
        multi_speed_choosen.setVisibility(View.GONE);
        if (isShowMultiSpeed) {
            multiSpeed.setVisibility(View.VISIBLE);
        } else {
            multiSpeed.setVisibility(View.GONE);
        }
    }

    /**
     * Public switch read by setControlBarVisible to decide whether the speed button appears with
     * the bars.
     */
    public boolean isShowMultiSpeed = false;

    private void setBrightnessInfo(float brightness) {
        if (mFlTouchLayout.getVisibility() == View.GONE) mFlTouchLayout.setVisibility(VISIBLE);
        if (mTvBrightness.getVisibility() == View.GONE) mTvBrightness.setVisibility(VISIBLE);
        // Math.ceil returns a double, so 0.5 is shown as "50.0%".
        mTvBrightness.setText(Math.ceil(brightness * 100) + "%");
    }

    private void setVolumeInfo(int volume) {
        if (mFlTouchLayout.getVisibility() == View.GONE) mFlTouchLayout.setVisibility(VISIBLE);
        if (mTvVolume.getVisibility() == View.GONE) mTvVolume.setVisibility(VISIBLE);
        // Integer percent of the stream maximum; for example 7 of 15 shows 46%.
        mTvVolume.setText(volume * 100 / mMaxVolume + "%");
    }

    /**
     * Step size is mMaxVolume / 15 in integer math: a maximum of 15 steps by 1 and 30 by 2. A
     * maximum below 15 gives a step of 0. The result is clamped to [0, mMaxVolume], and the
     * overlay hides one second after the last press.
     */
    private void setVolume(boolean isUp) {
        if (mAudioManager == null) return;
        int curr = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (isUp) {
            curr += mMaxVolume / 15;
        } else {
            curr -= mMaxVolume / 15;
        }
        if (curr > mMaxVolume) {
            curr = mMaxVolume;
        }
        if (curr < 0) {
            curr = 0;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curr, 0);
        setVolumeInfo(curr);
        mHandler.removeCallbacks(mHideTouchViewRunnable);
        mHandler.postDelayed(mHideTouchViewRunnable, 1000);
    }

    private Runnable mHideTouchViewRunnable = new Runnable() {
        @Override
        public void run() {
            hideTouchView();
        }
    };

    /**
     * percent is the whole drag since the gesture started, applied to the baseline read on the
     * first step. For example, baseline 5, maximum 15 and percent 0.4 give 6 + 5 = 11.
     */
    private void onVolumeSlide(float percent) {
        if (mCurVolume == INVALID_VALUE) {
            mCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mCurVolume < 0) mCurVolume = 0;
        }
        int dstVolume = (int) (percent * mMaxVolume) + mCurVolume;
        if (dstVolume > mMaxVolume) dstVolume = mMaxVolume;
        else if (dstVolume < 0) dstVolume = 0;

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, dstVolume, 0);
        setVolumeInfo(dstVolume);
    }

    /**
     * A negative window brightness (no override) starts from 0.5, and tiny values start from 0.01.
     * The result is clamped to [0.01, 1]; for example, baseline 0.5 with percent 0.3 gives 0.8.
     */
    private void onBrightnessSlide(float percent) {
        if (mCurBrightness < 0) {
            mCurBrightness = mAttachActivity.getWindow().getAttributes().screenBrightness;
            if (mCurBrightness < 0.00f) {
                mCurBrightness = 0.5f;
            } else if (mCurBrightness < 0.01f) {
                mCurBrightness = 0.01f;
            }
        }

        WindowManager.LayoutParams attr = mAttachActivity.getWindow().getAttributes();
        attr.screenBrightness = mCurBrightness + percent;
        if (attr.screenBrightness > 1.0f) attr.screenBrightness = 1.0f;
        else if (attr.screenBrightness < 0.01f) attr.screenBrightness = 0.01f;
        setBrightnessInfo(attr.screenBrightness);
        mAttachActivity.getWindow().setAttributes(attr);
    }

    /**
     * The full-width swipe range is the smaller of 100 seconds and half the duration. For example,
     * on a 600000 ms video deltaMax is 100000, so percent 0.5 targets 50 seconds ahead of the
     * current position. The target is clamped to [0, duration].
     */
    private void onProgressSlide(float percent) {
        long position = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();
        long deltaMax = Math.min(100 * 1000, duration / 2);
        long delta = (long) (deltaMax * percent);

        mTargetPosition = delta + position;
        if (mTargetPosition > duration) mTargetPosition = duration;
        else if (mTargetPosition <= 0) mTargetPosition = 0;
        int deltaTime = (int) ((mTargetPosition - position) / 1000);

        String desc;
        if (mTargetPosition > position) {
            desc = StringUtils.generateTime(mTargetPosition) + "/" + StringUtils.generateTime(duration)
                    + "\n+" + deltaTime + "秒";
        } else {
            desc = StringUtils.generateTime(mTargetPosition) + "/" + StringUtils.generateTime(duration)
                    + "\n" + deltaTime + "秒";
        }
        setFastForward(desc);
    }

    /**
     * Runs on finger up. It seeks only when the duration is known, a target was set and it differs
     * from the current position. It also moves the seek bar at once instead of waiting for the
     * next tick, then resets the volume and brightness baselines.
     */
    private void endGesture() {
        if (mVideoView.getDuration() > 0 && mTargetPosition >= 0
                && mTargetPosition != mVideoView.getCurrentPosition()) {
            seekTo((int) mTargetPosition);
            mPlayerSeek.setProgress((int) (mTargetPosition * MAX_VIDEO_SEEK / mVideoView.getDuration()));
            mTargetPosition = INVALID_VALUE;
        }
        hideTouchView();
        refreshHideRunnable();
        mCurVolume = INVALID_VALUE;
        mCurBrightness = INVALID_VALUE;
    }

    /**
     * Restarts the auto-hide countdown without changing visibility.
     */
    private void refreshHideRunnable() {
        mHandler.removeCallbacks(mHideBarRunnable);
        mHandler.postDelayed(mHideBarRunnable, DEFAULT_HIDE_TIMEOUT);
    }

    /**
     * mode starts NORMAL on each down. Any extra finger switches to INVALID_POINTER, except a
     * third finger in full screen, which only hides the overlay. From then the detector is skipped
     * until the next down.
     */
    private View.OnTouchListener mPlayerTouchListener = new View.OnTouchListener() {
        private static final int INVALID_POINTER = 2;
        private static final int NORMAL = 1;
        private int mode = NORMAL;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_UP:
                    hideTouchView();
                    break;
                case MotionEvent.ACTION_DOWN:
                    mode = NORMAL;
                    mHandler.removeCallbacks(mHideBarRunnable);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = INVALID_POINTER;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (event.getPointerCount() == 3 && mIsFullscreen) {
                        hideTouchView();
                    } else {
                        mode = INVALID_POINTER;
                    }
                    break;
                default:
                    break;
            }
            if (mode == NORMAL) {
                // endGesture runs on up only when the detector did not consume that event.
                // Returning false lets the clickable video box continue its own touch handling.
                if (mGestureDetector.onTouchEvent(event)) return true;
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                    endGesture();
                }
            }
            return false;
        }
    };

    /**
     * Returns 0 while dragging. Progress is 1000 * position / duration in long arithmetic, and the
     * buffer percent is scaled by 10 to the same 0 to 1000 range; for example 45% becomes 450.
     */
    private int setProgress() {
        if (mVideoView == null || mIsSeeking) return 0;
        int position = mVideoView.getCurrentPosition();
        int duration = mVideoView.getDuration();
        if (duration > 0) {
            long pos = 1000L * position / duration;
            mPlayerSeek.setProgress((int) pos);
        }
        int percent = mVideoView.getBufferPercentage();
        mPlayerSeek.setSecondaryProgress(percent * 10);

        mTvEndTime.setText(StringUtils.fomatTime(duration));
        mTvCurTime.setText(StringUtils.fomatTime(position));
        return position;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back finishes the activity in always-full-screen mode; otherwise it asks for portrait,
        // which leads to configurationChanged.
        if (id == R.id.back) {
            if (mIsAlwaysFullScreen) {
                mAttachActivity.finish();
            } else {
                mAttachActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (id == R.id.play) {
            togglePlayStatus();
        } else if (id == R.id.iv_fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.img_video_lock) {
            togglePlayerLock();
        } else if (id == R.id.multi_speed) {
            // Opening the speed list swaps the speed button for the chosen-speed label.
            // setControlBarVisible and hideTouchView close the list again.
            multiSpeed.setVisibility(GONE);
            multi_speed_choosen.setVisibility(VISIBLE);
            speed_list_layout.setVisibility(VISIBLE);
        }
    }

    private void toggleFullScreen() {
        // Requests the opposite of the orientation WindowUtils reports. The size change itself
        // happens when configurationChanged is called.
        if (WindowUtils.getScreenOrientation(mAttachActivity) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mAttachActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            mAttachActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void initReceiver() {
        mScreenReceiver = new ScreenBroadcastReceiver();
        mAttachActivity.registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    /**
     * 屏幕广播接收者（接收关闭屏幕消息）
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mIsScreenLocked = true;
            }
        }
    }

    /**
     * Applies the speed now and stores it, so start() can apply it again after the next prepare.
     */
    public void setSpeed(float speed) {
        mVideoView.setSpeed(speed);
        playSpeed = speed;
    }

    public float getPlaySpeed() {
        return playSpeed;
    }

    public void setSpeedOption(String option) {
        multiSpeed.setText(option);
    }

    public void setOnSpeedSelectListener(OnSpeedSelectListener listener) {
        onSpeedSelectListener = listener;
    }

    public interface OnSpeedSelectListener {
        /**
         * 播放器参数选择事件
         */
        public void onSpeedSelect(int position);
    }

    /**
     * Selection is recorded and the list redrawn only when a listener is set; otherwise clicks are
     * ignored. The speed itself is not changed here, so the listener must call setSpeed.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (onSpeedSelectListener != null) {
                currentSelectedPosition = position;
                onSpeedSelectListener.onSpeedSelect(position);
                speedAdapter.notifyDataSetChanged();
            }
        }
    };


    public int getCurrentSelectedPosition() {
        return currentSelectedPosition;
    }

    /**
     * Changes the highlighted row without notifying the adapter, so the list shows it on its next
     * redraw.
     */
    public void setCurrentSelectedPosition(int currentSelectedPosition) {
        this.currentSelectedPosition = currentSelectedPosition;
    }
}
