/*
 * Shows one news post whose id arrives in the intent: a GET request fetches it, Gson parses it,
 * and the screen fills in the title (red when markRed is set), the date, the HTML body and an
 * attachment list. A loading dialog opened in onCreate covers the request. Inline images in the
 * HTML load asynchronously: NetworkImageGetter hands Html an empty LevelListDrawable at once and
 * starts a LoadImage task for it. When the download finishes, the task adds the bitmap as a level,
 * sizes it to screen width and resets the text so the view lays out again.
 */
package com.veldelin.simpleness.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.NewsInforDetailAdapter;
import com.veldelin.simpleness.entity.NewsInforDetail;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.view.ListViewInScrollView;
import com.google.gson.Gson;
import com.im.utils.SpUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsInfoListDetailActivity extends BaseActivity implements
		View.OnClickListener {

	protected static final String TAG = "NewsInfoListDetailActivity";
	private TextView title;
	private TextView time;
	private TextView web_detail;
	private TextView save_all;
	/**
	 * Used to build the detail URL both for the request and for the log line.
	 */
	private String postId;
	private ListViewInScrollView ads_listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_news_info_list_detail);
		postId = getIntent().getStringExtra("postId");
		// This dialog is dismissed when the reply parses and reports success, or when the request or parsing fails.
		DialogUtils.loading(this, "正在加载中");
		initView();
		initData();
	}
	private void initView() {
		ImageView img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		ImageView img_share = (ImageView)findViewById(R.id.img_share);
		img_share.setOnClickListener(this);
		web_detail = (TextView)findViewById(R.id.web_detail);
		ads_listview = (ListViewInScrollView) findViewById(R.id.ads_listview);
		title = (TextView)findViewById(R.id.title);
		time = (TextView)findViewById(R.id.time);
		save_all = (TextView)findViewById(R.id.save_all);
		
		// Title prefix stored in SpUtils, with a default when absent; the shown heading appends
		// "详情" to it.
		final String tittle = SpUtils.getInstance(this).get("newstitle", "资讯详情");
		TextView textView = (TextView)findViewById(R.id.search_key);
		textView.setText(tittle+"详情");
	}
	private void initData() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				UrlHelper.getNewSInforDetailUrl(postId),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						AppLog.d(TAG,	UrlHelper.getNewSInforDetailUrl(postId));
						initListView(result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtils.dismissLoading();
						ToastUtils.makeText(NewsInfoListDetailActivity.this, "加载失败", Toast.LENGTH_SHORT);
					}
				});
	}
	protected void initListView(String result) {
		NewsInforDetail newsInforDetail;
		try {
			newsInforDetail = new Gson().fromJson(result, NewsInforDetail.class);
		} catch (Exception e) {
			DialogUtils.dismissLoading();
			ToastUtils.makeText(this, "加载失败", Toast.LENGTH_SHORT);
			return;
		}
		// When success is false, the server message is toasted only when it is non-empty.
		if (newsInforDetail.success == true) {
			if (newsInforDetail.post.markRed == true) {
				title.setTextColor(getResources().getColor(R.color.red_color));
			}else {
				title.setTextColor(getResources().getColor(R.color.font_title_color));
			}
			title.setText(newsInforDetail.post.title);
			String appShowTime = newsInforDetail.post.appShowTime;
			// appShowTime holds seconds as a string; multiplying by 1000 gives Date milliseconds,
			// e.g. "1500000000" becomes 1500000000000 ms, formatted as yyyy-MM-dd in the device's
			// default time zone.
			long timme = Long.valueOf(appShowTime) * 1000L;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String time1 = dateFormat.format(new Date(timme));
			time.setText(time1);
			NetworkImageGetter imgGetter = new NetworkImageGetter();
			// Html.fromHtml calls imgGetter once per img tag, and each returned drawable is still
			// empty at this point.
			Spanned text = Html.fromHtml(newsInforDetail.post.content,imgGetter, null);
			web_detail.setText(text);
			// Dismissed once the text is set, before inline images have finished downloading.
			DialogUtils.dismissLoading();
			
			ArrayList<NewsInforDetail.Post.AttachmentDtos.Detail> list = newsInforDetail.post.attachmentDtos.list;
			// The attachment label and adapter appear only when the list has entries; a null or
			// empty list hides the label and sets no adapter.
			if (list==null||list.size()<=0) {
				save_all.setVisibility(View.GONE);
			}else {
				save_all.setVisibility(View.VISIBLE);
				NewsInforDetailAdapter mAdapter = new NewsInforDetailAdapter(this, list);
				ads_listview.setAdapter(mAdapter);
			}
			
		} else {
			DialogUtils.dismissLoading();
			if (!TextUtils.isEmpty(newsInforDetail.message)) {
				ToastUtils.makeText(this, newsInforDetail.message, Toast.LENGTH_SHORT);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}
	
	private final class NetworkImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			// One drawable and one task per image source; with no levels added yet, the drawable
			// draws nothing until the download completes.
			LevelListDrawable mDrawable = new LevelListDrawable();
			LoadImage loadImage = new LoadImage();
			loadImage.execute(source, mDrawable);
			return mDrawable;
		}
	}

	private final class LoadImage extends
			//参数1：图片的URL地址  参数2：进度（一般给整数）  参数3：结果
			AsyncTask<Object, Void, Bitmap> {
		/**
		 * Written on the worker thread in doInBackground and read on the UI thread in
		 * onPostExecute.
		 */
		private LevelListDrawable mDrawable;
		@Override
		protected Bitmap doInBackground(Object... params) {
			//图片的URL
			String sourceUrl = (String) params[0];
			//可变的Drawable
			mDrawable = (LevelListDrawable) params[1];
			// Any failure leaves the bitmap null, so onPostExecute skips it and the placeholder
			// stays empty.
			Bitmap bitmap = null;
			InputStream in = null;
			try {
				in = new URL(sourceUrl).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closed in finally, whether or not decoding succeeded.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				BitmapDrawable d = new BitmapDrawable(bitmap);
				mDrawable.addLevel(1, 1, d);
				//拿到屏幕的宽高
				//DisplayMetrics：display和metrics的简写，翻译成中文是显示指标。说白了就是从中可以获得屏幕的宽高像素值和dip值
				DisplayMetrics dm = new DisplayMetrics();
				//getWindowManager()：跟屏幕的宽高有关
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				// Keeps the aspect ratio at full screen width: a 400x200 bitmap on a
				// 1080-pixel-wide screen gives 200 / 400 * 1080 = 540; dividing as floats first
				// avoids integer division truncating the ratio to 0.
				int screenHeight = (int) ((float) d.getBitmap().getHeight()
						/ d.getBitmap().getWidth() * screenWidth);
				mDrawable.setBounds(0, 0, screenWidth, screenHeight);
				// Level 1 selects the bitmap added with the range 1 to 1.
				mDrawable.setLevel(1);
				CharSequence t = web_detail.getText();
				// Setting the same text again makes the TextView lay out anew with the drawable's
				// new bounds.
				web_detail.setText(t);
			}
		}
	}
	
}
