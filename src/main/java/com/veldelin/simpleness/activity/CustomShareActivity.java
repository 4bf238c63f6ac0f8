/*
 * Shows a translucent share sheet that sends a link to WeChat, WeChat Moments or QQ through
 * ShareUtils. The content, title, URL, image and activity id come from the launching intent, and
 * Glide loads the activity picture into the sheet. Results are forwarded to UMShareAPI, and a
 * successful share records a statistic tagged with activityId. The dim background is applied at
 * once below API 21, and otherwise after the enter animation.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.veldelin.cus.xyketang.R;
import com.bumptech.glide.Glide;
import com.umeng.share.ShareUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class CustomShareActivity extends BaseActivity implements View.OnClickListener{
	private String shareContent;// 分享的内容
	private String title;
	private String url;
	private String imgURL;
	/**
	 * Defaults to 0 when the intent has no "activityId".
	 */
	private int activityId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.layout_customshare,false,false);
		baseContentView.setBackgroundResource(R.color.transparent);
		// Below API 21 the dim is applied at once; on newer versions onEnterAnimationComplete
		// applies it.
		if(Build.VERSION.SDK_INT<21){
			findViewById(R.id.otherArea).setBackgroundResource(R.color.half_transparent);
		}

		findViewById(R.id.share_custom_wechat).setOnClickListener(this);
		findViewById(R.id.share_custom_wechat_circle).setOnClickListener(this);
		findViewById(R.id.share_custom_qq).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.otherArea).setOnClickListener(this);

		Intent intent = getIntent();
		shareContent = intent.getStringExtra("content");
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		imgURL = intent.getStringExtra("imgURL");
		activityId = intent.getIntExtra("activityId",0);
		String activityImgUrl = intent.getStringExtra("activityImgUrl");

		ImageView imageView = (ImageView) findViewById(R.id.activityImageView);
		// The placeholder and the error image are the same default picture, so a missing or failed
		// URL shows that picture.
		Glide.with(appContext)
				.load(activityImgUrl)
				.dontAnimate()
				.placeholder(R.drawable.share_activity_default_img)
				.error(R.drawable.share_activity_default_img)
				.into(imageView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the share SDK so it can finish the share started from this screen.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onEnterAnimationComplete() {
		super.onEnterAnimationComplete();
		findViewById(R.id.otherArea).setBackgroundResource(R.color.half_transparent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.cancel:
			case R.id.otherArea:
				// The dim is cleared before finishing, so the exit does not show it.
				findViewById(R.id.otherArea).setBackgroundResource(R.color.transparent);
				finish();
				break;

			case R.id.share_custom_wechat:
			case R.id.share_custom_wechat_circle:
			case R.id.share_custom_qq:{
				// WeChat is the default platform, replaced for the Moments and QQ buttons.
				SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;

				if(v.getId()==R.id.share_custom_wechat_circle){
					platform = SHARE_MEDIA.WEIXIN_CIRCLE;
				}else if(v.getId()==R.id.share_custom_qq){
					platform = SHARE_MEDIA.QQ;
				}

				ShareUtils.openShare(this, platform, shareContent, title, url, imgURL, new ShareUtils.OnShareResultListener() {
					@Override
					public void onShareSuccess(SHARE_MEDIA platform) {
						// Only success is reported; nothing here handles failure or cancel.
						appContext.shareActivityStatistic("share_success",activityId);
					}

				});

				break;
			}
		}
	}

}
