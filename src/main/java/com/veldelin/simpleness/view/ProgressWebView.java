/*
 * Lays a thin horizontal progress bar over the top edge of the WebView and drives it from a
 * WebChromeClient set in the constructor. Calling setWebChromeClient again replaces that client
 * and stops the bar from updating.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView，加载完成后进度条隐藏
 */
public class ProgressWebView extends WebView {

	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// This is 3 dp in pixels; for example, density 2.0 gives a 6-pixel bar.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// WebView's inherited AbsoluteLayout params take width, height, x and y, which pins the
		// bar to the top-left corner.
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressBar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the page has finished loading; any lower value shows the bar again, so
				// the next page load brings it back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
