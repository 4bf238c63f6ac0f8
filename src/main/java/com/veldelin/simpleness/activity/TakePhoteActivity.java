/*
 * Puts one answer picture into a fixed file and returns that file's path. The camera writes
 * straight into the file, while a picture picked from the gallery is copied into it through the
 * content resolver. On success either route sets RESULT_OK with the path in "path" and closes; a
 * cancelled camera or picker leaves this page open.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 填空题拍照作答：拍照或从相册选择图片，保存到 netschool/answerPic/ 下的 "fileName" 文件，
 * 并以 "path" 返回该文件的完整路径
 */
public class TakePhoteActivity extends BaseActivity implements View.OnClickListener {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	/**
	 * Named by the "fileName" extra, and both the camera and the gallery results end up in this
	 * file.
	 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_take_photo);
		// Same folder as BlankAdapter.getPhotopath, which has already created it.
		photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/netschool/answerPic/",
				getIntent().getStringExtra("fileName"));
		findViewById(R.id.take_photo).setOnClickListener(this);
		findViewById(R.id.pick_photo).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app saves the full picture into photoFile itself, so nothing is copied
			// for TAKE_PHOTO.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, TAKE_PHOTO);
			break;
		case R.id.pick_photo:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker returns here without setting a result, so the user can
		// choose again.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == PICK_PHOTO) {
			// The picked picture is copied under the answer's file name, whose "_<slot>" ending
			// tells BlankFragment which blank it answers.
			InputStream in = null;
			OutputStream out = null;
			try {
				in = getContentResolver().openInputStream(data.getData());
				out = new FileOutputStream(photoFile);
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
			} catch (Exception e) {
				// On a read or write failure the page stays open and no result is set.
				ToastUtils.makeText(this, "图片读取失败", Toast.LENGTH_SHORT);
				return;
			} finally {
				// Closes again in finally for the case where the copy threw, and swallows any
				// exception from closing.
				try {
					if (in != null) in.close();
				} catch (Exception ignored) {
				}
				try {
					if (out != null) out.close();
				} catch (Exception ignored) {
				}
			}
		}
		// Reached for TAKE_PHOTO with no copy and for PICK_PHOTO after a successful copy.
		setResult(RESULT_OK, new Intent().putExtra("path", photoFile.getPath()));
		finish();
	}
}
