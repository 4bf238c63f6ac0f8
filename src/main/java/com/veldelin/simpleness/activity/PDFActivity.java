/*
 * Shows a local PDF whose path and title come in as intent extras, and keeps a page counter label
 * current as the reader scrolls. The left title button, the back key and a load error all leave
 * through closePDF. It asks PlayerServer to close the local path, stores the returned value in the
 * closePDF field, sets the PDF_FINISH result and finishes.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.PlayerServer;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ToastUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

public class PDFActivity extends Activity implements OnPageChangeListener, View.OnClickListener {

	private static final String TAG = "PDFActivity";
	private PDFView pdfView;
	private TextView pdf_tv_num;
	/**
	 * 课件路径
	 */
	private String pdfPath;
	private AppContext appContext;
	/**
	 * Zero-based page index, passed to the viewer as its starting page and updated on each page
	 * change.
	 */
	private int page = 0;
	/**
	 * 配合onDestroy改写
	 * -1 表示尚未调用过关闭，避免按返回键关闭后在 onDestroy 中再多调用一次 closePDF
	 */
	private int closePDF = -1;
	/**
	 * Result code handed to the calling activity through setResult when the viewer closes.
	 */
	public static final int PDF_FINISH = 5200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		appContext = (AppContext) getApplication();
		TextView title = (TextView) findViewById(R.id.title);
		TextView left = (TextView) findViewById(R.id.drawable_left);
		pdfView = (PDFView) findViewById(R.id.pdfView);
		pdf_tv_num = (TextView) findViewById(R.id.pdf_tv_num);
		String pdfTitle = getIntent().getStringExtra("title");
		pdfPath = getIntent().getStringExtra("pdfPath");
		title.setText(pdfTitle);
		left.setOnClickListener(this);
		displayFromPath();
	}

	private void displayFromPath() {
		// When no file exists at the path nothing is loaded, so the error listener never fires and
		// the activity stays open with an empty view.
		File file = new File(pdfPath);
		if (file.exists()) {
			pdfView.fromFile(file)
					.defaultPage(page)
					.onPageChange(this)
					.onError(onErrorListener)
					.enableAnnotationRendering(true)
					.scrollHandle(new DefaultScrollHandle(this)).load();
		}
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		this.page = page;
		// Turns the zero-based index into a one-based label, so index 0 of 12 pages shows "1/12".
		pdf_tv_num.setText((page + 1) + "/" + pageCount);
	}

	OnErrorListener onErrorListener = new OnErrorListener() {
		@Override
		public void onError(Throwable t) {
			AppLog.e(TAG, "onError" + t.getMessage());
			ToastUtils.makeText(PDFActivity.this, "无法打开PDF文件,请重新下载或稍后再试", Toast.LENGTH_SHORT);
			closePDF();
		}
	};

	@Override
	public void onClick(View v) {
		closePDF();
	}

	/**
	 * 按返回键时，先销毁资源再关闭activity
	 */
	@Override
	public void onBackPressed() {
		closePDF();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field still holds -1 only if closePDF has not stored a result from an earlier exit.
		if(closePDF==-1)
			closePDF();
	}

	/**
	 * 关闭pdf，销毁资源
	 */
	private void closePDF() {
		closePDF = PlayerServer.getInstance(appContext).closeLocal(pdfPath, 0);
		setResult(PDF_FINISH);
		finish();
	}

}
