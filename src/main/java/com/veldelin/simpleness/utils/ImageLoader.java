/*
 * Loads images for numbered list items on background threads and delivers them to a listener
 * through a Handler. Each request first checks a soft-reference memory cache keyed by URL, then
 * calls loadImageFromUrl, which keeps a file cache on external storage. lock(), unlock() and
 * restore() share mAllowLoad and firstLoad with the worker threads. While loading is locked, new
 * requests wait; after unlock, only indexes inside the setLoadLimit range load, until restore() is
 * called.
 */
package com.veldelin.simpleness.utils;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ImageLoader {

	private Object lock = new Object();
	private volatile boolean mAllowLoad = true;
	private volatile boolean firstLoad = true;
	/**
	 * Inclusive index range that is loaded once firstLoad is false; set through setLoadLimit.
	 */
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;

	/**
	 * Created with no looper argument, so it posts to the thread that constructs the ImageLoader.
	 */
	Handler handler = new Handler();
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public interface OnImageLoadListener {
		public void OnImageLoad(Integer t, Drawable drawable);

	}

	/**
	 * An inverted range is ignored, and the previous limits stay.
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}

	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		synchronized (lock) {
			mAllowLoad = true;
			lock.notifyAll();
		}
	}

	public void loadImage(final Integer index, final String imageUrl,
			final OnImageLoadListener mListener) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				// wait here while loading is locked
				synchronized (lock) {
					// A plain if: after waking, the thread does not wait again, and the checks
					// below decide whether it loads.
					if (!mAllowLoad) {
						try {
							lock.wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				if (mAllowLoad && firstLoad) {
					loadImage(imageUrl, index, mListener);
				} else if (mAllowLoad && index <= mStopLoadLimit
						&& index >= mStartLoadLimit) {
					loadImage(imageUrl, index, mListener);

				}
			}
		}).start();
	}

	/**
	 * Delivers the image from the memory cache, or loads it and caches it.
	 */
	private void loadImage(final String imageUrl, final Integer index,
			final OnImageLoadListener mListener) {
		SoftReference<Drawable> softReference;
		synchronized (imageCache) {
			softReference = imageCache.get(imageUrl);
		}
		if (softReference != null) {
			// The garbage collector may have cleared the soft reference; in that case the image is
			// loaded again.
			final Drawable d = softReference.get();
			if (d != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Checked again on the handler thread, so a lock() that comes between the
						// load and the delivery drops the result.
						if (mAllowLoad) {
							mListener.OnImageLoad(index, d);
						}
					}
				});

				return;
			}
		}
		try {
			final Drawable d = loadImageFromUrl(imageUrl);
			// A null drawable is not cached, but it is still delivered to the listener.
			if(d != null){
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(d));
				}
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAllowLoad) {
						mListener.OnImageLoad(index, d);
					}
				}
			});

		} catch (Exception e) {
			// On failure the listener is not called.
			e.printStackTrace();
		}
	}

	/**
	 * Uses a file cache on external storage when it is mounted, otherwise reads the image directly.
	 */
	public static Drawable loadImageFromUrl(String url) throws Exception {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/" + "netschool" + "/picture/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File img_last_file = new File(
					Environment.getExternalStorageDirectory() + "/"
							+ "netschool" + "/picture/"
							+ MD5Util.getMD5(url));
			// The file name is the MD5 hex of the URL. A download goes to a temp file that is then
			// renamed to it, and the recursive call reads the image back from that file.
			if (img_last_file.exists()) {
				FileInputStream fis = new FileInputStream(img_last_file);
				try {
					return Drawable.createFromStream(fis, "src");
				} finally {
					fis.close();
				}
			} else {
				// The temp file is made in the same directory, so renameTo can move it into place.
				File tmp_file = File.createTempFile(img_last_file.getName(), ".tmp", dir);
				InputStream is = null;
				FileOutputStream fos = null;
				boolean done = false;
				try {
					is = (InputStream) new URL(url).getContent();
					DataInputStream dis = new DataInputStream(is);
					fos = new FileOutputStream(tmp_file);
					byte[] buffer = new byte[1024];
					int length = 0;
					while ((length = dis.read(buffer)) != -1) {
						fos.write(buffer, 0, length);
					}
					fos.close();
					fos = null;
					done = tmp_file.renameTo(img_last_file);
				} finally {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
					if (!done) {
						tmp_file.delete();
					}
				}
				// A failed rename returns null; a successful one decodes the image from the cached
				// file.
				return done ? loadImageFromUrl(url) : null;
			}
		} else {
			URL m = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) m.openConnection();
			try {
				conn.setRequestMethod("GET");
				// This branch keeps no cache and sets only a connect timeout of 5000 ms.
				conn.setConnectTimeout(5000);
				InputStream is = conn.getInputStream();
				try {
					Drawable d = Drawable.createFromStream(is, "src");
					return d;
				} finally {
					is.close();
				}
			} finally {
				conn.disconnect();
			}
		}

	}
}
