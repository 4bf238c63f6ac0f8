/*
 * Shows the page named by the "URL" extra in a ProgressWebView with JavaScript, DOM storage and
 * zoom enabled. Back and forward arrows are refreshed after each page finishes. mailto, geo and
 * tel links and downloads go to other apps through ACTION_VIEW. The title-bar back button steps
 * back through history first, but the hardware back key always closes the screen.
 */
package com.veldelin.simpleness.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.view.ProgressWebView;

public class BrowerActivity extends BaseActivity {

	String url;
	private ProgressWebView myWebView;
	private ImageView imageView_goforward;
	private ImageView imageView_goback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_brower);

		url=getIntent().getStringExtra("URL");
		findViewById(R.id.txt_title).setVisibility(View.GONE);
		imageView_goforward = (ImageView) findViewById(R.id.imageView_goforward);
		imageView_goback = (ImageView) findViewById(R.id.imageView_goback);
		myWebView = (ProgressWebView) findViewById(R.id.webView1);
		WebSettings settings = myWebView.getSettings();
		settings.setJavaScriptEnabled(true);//支持js
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);//支持缩放 
		settings.setBuiltInZoomControls(true);//显示缩放按钮 
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// A cached copy is shown whenever one exists, even if out of date, and the network is used
		// only otherwise.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setUseWideViewPort(true);  
		settings.setLoadWithOverviewMode(true); 
		myWebView.loadUrl(url);
		// Called before any page has loaded, so both arrows start in their disabled state.
		initButton();
		myWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// mailto, geo and tel links are handed to a system app. Everything else is left
				// for this WebView to load itself, so redirects do not add history entries.
				if (url.startsWith("mailto:") || url.startsWith("geo:")
						|| url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						// If no app can handle the link the exception is swallowed and the tap
						// does nothing.
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
					return true;
				}
				return false;
			}
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Refreshing on every finished page keeps the arrow icons and their listeners in
				// step with the WebView history.
				initButton();
			}
		});
		myWebView.setDownloadListener(new MyWebViewDownLoadListener());

		TextView leftImageView = (TextView) findViewById(R.id.drawable_left);
		leftImageView.setVisibility(View.VISIBLE);
		leftImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(myWebView.canGoBack()){ 
					myWebView.goBack(); 
				}else{
					finishAndRemoveViews();
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the base class has done its own teardown.
		myWebView.destroy(); 
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download URL is handed to any app that can view it; if none exists nothing
			// happens.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}
	/**
	 * Each arrow either gets the active icon and a listener or the disabled icon with its listener
	 * removed, so a disabled arrow ignores taps.
	 */
	private void initButton() {
		if(myWebView.canGoBack()){ 
			imageView_goback.setImageResource(R.drawable.goback);
			findViewById(R.id.imageView_goback).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					myWebView.goBack(); 
				}});
		}else{
			imageView_goback.setImageResource(R.drawable.goback_no);
			findViewById(R.id.imageView_goback).setOnClickListener(null);
		}

		if(myWebView.canGoForward()){
			imageView_goforward.setImageResource(R.drawable.goforward);
			findViewById(R.id.imageView_goforward).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					myWebView.goForward(); 
				}});
		}else{
			imageView_goforward.setImageResource(R.drawable.goforward_no);
			findViewById(R.id.imageView_goforward).setOnClickListener(null);
		}
	}
	
	/**
	 * All views are removed from the window's decor before finishing.
	 */
	public void finishAndRemoveViews(){
		((ViewGroup) getWindow().getDecorView())   
        .removeAllViews();
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes the screen even when there is page history, and the key
		// still goes on to the base class afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK ) { 
			finishAndRemoveViews();
		}
		return super.onKeyDown(keyCode, event);
	}


}
