/*
 * Shared static state and helpers for preparing an image to upload: the file the camera writes to,
 * the file a crop writes to, and a downscale step. cropImageUri sets uploadPhotoPath as a side
 * effect, so later code that reads it gets whatever path the most recent crop chose.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 网页中上传头像、主题背景、分享卡片图片时共用的状态和方法：拍照临时文件、裁切输出文件、压缩
 */
public class UploadPhotoUtils {

	/** 裁切请求码5007（头像）的文件名 */
	public static final String headFileName = "head.jpg";
	/** 裁切请求码5010的文件名 */
	public static final String ableCircleFileName = "ableCircle.jpg";
	/** 其余裁切请求码（5013）的文件名 */
	public static final String shareCardFileName = "shareCard.jpg";

	/** 相机拍照输出的临时文件 */
	public static File temp;
	/** 裁切输出、随后上传的文件 */
	public static File uploadPhotoPath;
	public static FileUtils fileUtils;

	/**
	 * 以1:1裁切uri指向的图片，输出到按请求码命名的uploadPhotoPath，结果回到requestCode
	 */
	public static void cropImageUri(Activity activity, Uri uri, int requestCode) {
		// The request code picks the output name: 5007 gives head, 5010 gives ableCircle, and any
		// other code gives shareCard.
		String name = requestCode == 5007 ? headFileName : requestCode == 5010 ? ableCircleFileName : shareCardFileName;
		// The file sits in the app's external pictures directory, so the next crop with the same
		// request code overwrites it.
		uploadPhotoPath = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + name);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The crop activity writes its result to this file URI instead of returning data in the
		// intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(uploadPhotoPath));
		intent.putExtra("crop", "true");
		// Equal aspectX and aspectY fix the crop frame to a square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 宽或高超过size时截取为不超过size的缩略图
	 */
	public static Bitmap setImageSize(Bitmap bitmap, int size) {
		// Each side is capped at size on its own, and extractThumbnail scales and center-crops to
		// that box; e.g. with size 300, 1000x500 gives 300x300 and 200x800 gives 200x300.
		if (bitmap.getWidth() > size || bitmap.getHeight() > size) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, Math.min(bitmap.getWidth(), size),
					Math.min(bitmap.getHeight(), size));
		}
		return bitmap;
	}
}
