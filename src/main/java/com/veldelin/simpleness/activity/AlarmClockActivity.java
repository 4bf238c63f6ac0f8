/*
 * Shows a study-alarm notice built from the launching intent's postId, title, time and isFromPush
 * extras, with an animated image. When isFromPush is set, it plays the default notification sound
 * and replays it for about two minutes. Leaving by the back key or back control stops the sound.
 * If ExitAppUtils reports isInApp false, it also starts MainActivity in a new task and disables
 * the swipe-back gesture. The detail button opens the post in WebActivity.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.WebFragmentUtils;

/*
 * 闹钟
 */
public class AlarmClockActivity extends BaseActivity {
	private TextView back,title;
	private ImageView img_alarm_clock_loading;
	private TextView txt_notice_content,txt_alarm_date;
	private Button btn_look_detail;
	private String titleStr;
	private String noticeTime;
	private AnimationDrawable animation;
	private String postId;
	/**
	 * Counts completed plays of the current sound; stopMusic and the end of the replay loop reset
	 * it to 0.
	 */
	private int playTimes = 0;
	private MediaPlayer mp;
	private Bundle bundle;
	private boolean isFromPush;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_alarm_clock);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			postId = bundle.getString("postId");
			titleStr = bundle.getString("title");
			noticeTime = bundle.getString("time");
			isFromPush = bundle.getBoolean("isFromPush",false);
		}
		// The sound plays only for push launches; other launches show the screen silently.
		if(isFromPush){
			initMusic();
		}

		if(!ExitAppUtils.getInstance().isInApp()){
			getSwipeBackLayout().setEnableGesture(false);
		}
		initView();
		initData();
		initListener();
	}

	 @Override   
     protected void onDestroy() {   
        super.onDestroy();  
        // Releases the player so the sound cannot outlive the screen.
        stopMusic();
     }       

	private void initMusic() {
		// Releases any earlier player first, so at most one MediaPlayer is held in mp.
		stopMusic();
		mp = new MediaPlayer();
		try {
		    mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		    mp.prepare();
		    mp.start();
		    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // With a 3000 ms sound, 1000*120/3000 = 40 in integer division. Completions 1
                    // to 40 each restart playback, which gives 41 plays or about 123 s; the 41st
                    // completion resets the counter and stops.
                    playTimes++;
                    //播放两分钟震铃声
                    if (playTimes <=  1000*120/mp.getDuration()) {
                        mp.seekTo(0);
                        mp.start();
                    }else {
                        playTimes  = 0;
                    }
                }
            });
		} catch (Exception e) {
		    // A failure while setting the source or preparing is only printed, and the screen
		    // stays up without sound.
		    e.printStackTrace();
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The back key also goes through destroy_2 so the sound stops and the main screen is
        	// restored; the event is still passed on to super.
        	destroy_2();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	private void initView() {
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("学习闹钟");
		back = (TextView) findViewById(R.id.drawable_left);
		back.setVisibility(View.VISIBLE);
		img_alarm_clock_loading = (ImageView) findViewById(R.id.img_alarm_clock_loading);
		animation = (AnimationDrawable) img_alarm_clock_loading.getDrawable();
		animation.start();
		txt_notice_content = (TextView) findViewById(R.id.txt_notice_content);
		txt_alarm_date = (TextView) findViewById(R.id.txt_alarm_date);
		btn_look_detail = (Button) findViewById(R.id.btn_look_detail);
		// A missing postId, or the literal string "null", hides the detail button.
		if(TextUtils.isEmpty(postId) || "null".equals(postId)){
			btn_look_detail.setVisibility(View.GONE);
		}else{
			btn_look_detail.setVisibility(View.VISIBLE);
		}
	}
	
	private void initData() {
		txt_notice_content.setText(titleStr);
		txt_alarm_date.setText("闹钟：" + noticeTime);
	}
	private void stopMusic(){
		// Stops only a player that is playing, then resets and releases it. Nulling it makes later
		// calls do nothing.
		if(mp != null) {
			if(mp.isPlaying()){
				mp.stop();
			}
			mp.reset();
			mp.release();
			mp = null;
		}
		playTimes = 0;
	}

	private void destroy_2() {
		// When isInApp is false, MainActivity is started in a new task before this screen
		// finishes.
		if(!ExitAppUtils.getInstance().isInApp()){
			Intent intent = new Intent(AlarmClockActivity.this,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		stopMusic();
		finish();
	}
	
	private void initListener() {
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				destroy_2();
			}
		});
		btn_look_detail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!UIUtils.isNetworkAvailable()){
					ToastUtils.makeText(AlarmClockActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
					return;
				}
				if(!TextUtils.isEmpty(postId)){
					// The sound stops before the detail page opens; this activity is not finished.
					stopMusic();
					Intent intent = new Intent(AlarmClockActivity.this,WebActivity.class);
					String webUrl=UrlHelper.getInfoDetailUrl(postId);
					intent.putExtra("webUrl",webUrl);
					intent.putExtra("pageType",WebFragmentUtils.INFORMATION_DETAIL);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The frame animation is paused and resumed with the activity lifecycle.
		animation.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		animation.start();
	}
	
}
