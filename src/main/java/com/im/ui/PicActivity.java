/*
 * Full-screen image viewer that loads one image with Glide and closes when the image is tapped.
 */
package com.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;

/**
 * 全屏查看图片，点击关闭。extras: "file"（本地路径）优先，否则 "url"
 */
public class PicActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_pic);
		// getStringExtra gives null for a missing extra, and TextUtils.isEmpty treats null as
		// empty, so a missing file falls back to url.
		String file = getIntent().getStringExtra("file");
		String url = getIntent().getStringExtra("url");
		ImageView img_pic = (ImageView) findViewById(R.id.img_pic);
		// Same choice as the chat list: a non-empty file wins over the url.
		Glide.with(this).load(TextUtils.isEmpty(file) ? url : file).into(img_pic);
		// The listener sits on the image view itself, so only taps on that view close the screen.
		img_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
