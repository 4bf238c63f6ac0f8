/*
 * Helpers for local PDF courseware. pdfDecode has the native PlayerServer prepare a file in the
 * background, then opens PDFActivity with the path and title. getBytes reads a whole file into
 * memory. delPDFDir recursively deletes a fixed temp directory on external storage.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.veldelin.jni.PlayerServer;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.PDFActivity;
import com.veldelin.simpleness.app.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * pdf解密工具类
 */
public class PdfUtils {

	/**
	 * Returns null when the file cannot be opened or read.
	 */
	public static byte[] getBytes(String filePath) {
		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	public static void pdfDecode(final Context ctx, final String pdfPath,
	        final int coursewareId, final AppContext appContext, final String title) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... unused) {
				if (!isCancelled()) {
					return PlayerServer.getInstance(appContext).prepairLocal(pdfPath,
					        coursewareId, 0);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				DialogUtils.dismissLoading();
				// Whatever integer prepairLocal returns, the viewer opens; only a null result
				// shows the error toast. The loading dialog is dismissed in both cases.
				if (result != null) {
					Intent intent = new Intent(ctx, PDFActivity.class);
					intent.putExtra("pdfPath", pdfPath);
					intent.putExtra("title", title);
					// Request code 5200 is used only when the context is a CourseDetailActivity,
					// so that activity gets onActivityResult when the viewer closes.
					if (ctx instanceof CourseDetailActivity) {//外部调用startActiityForResult方法
						((CourseDetailActivity) ctx).startActivityForResult(
								intent, 5200);
					} else {
						ctx.startActivity(intent);
					}

				} else {
					ToastUtils.makeText(ctx, "无法打开PDF文件,请重新下载或稍后再试", Toast.LENGTH_SHORT);
				}

			}
		}.execute();
	}

	/**
	 * 删除在线打开pdf时下载的临时文件 (DownFile.CreateSdCardPath)
	 */
	public static void delPDFDir() {
		deleteFile(new File(Environment.getExternalStorageDirectory().getPath() + "/netschool/temp"));
	}

	/**
	 * Deletes depth-first: files go first, then each directory once its contents are gone. A path
	 * that does not exist is ignored.
	 */
	private static void deleteFile(File file) {
		if (!file.exists())
			return;
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
				return;
			}
			for (File f : files) {
				deleteFile(f);
			}
			file.delete();
			return;
		}
	}
}
