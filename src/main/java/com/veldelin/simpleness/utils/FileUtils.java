/*
 * Helpers for files on the device: an instance keeps a base picture directory for writing JPEGs,
 * and static methods handle storage paths, sizes, recursive deletion and existence checks. Text
 * files are written, read and deleted under a fixed "veldelin/temp" folder on external storage,
 * and gift images are written under GiftUtil.path. Most methods catch exceptions, print them and
 * return a default instead of throwing.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.veldelin.live.GiftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUtils {

	public static String BITMAPUTILS_DISKCACHEPATH = ".bitmapDiskCachePath";
	public static String DIRECTORY = ".veldelin";
	/**
	 * Base directory ending in "/", set by the constructor and prefixed to names in writeImage.
	 */
	public String SDCARD_PAHT;

	public static String getMimeType(String fileUrl) throws IOException,
			MalformedURLException {
		new File("gumby.gif");
		// Returns the Content-Type that the connection reports for the URL, which needs network
		// access.
		return new URL(fileUrl).openConnection().getContentType();
	}

	public FileUtils(Context context) {
		// Falls back to the app's internal files directory. It is replaced by the external
		// pictures directory only when external storage is mounted, and any exception keeps the
		// internal path.
		SDCARD_PAHT = context.getFilesDir() + "/";
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				SDCARD_PAHT = context
						.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
						.getAbsolutePath() + "/";
			}
		} catch (Exception e) {
		}
	}

	public void writeImage(Bitmap bitmap, String albumName, int quality) {
		try {
			String path = SDCARD_PAHT + albumName;
			// Removes any old file first, so the new image replaces it instead of leaving stale
			// bytes.
			deleteFile(path);
			if (createFile(path)) {
				FileOutputStream fos = new FileOutputStream(path);
				try {
					// Bitmap.compress takes quality 0 to 100. The stream is closed in finally,
					// even when compression fails.
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
						fos.flush();
					}
				} finally {
					fos.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean deleteFile(String path) {
		try {
			File f = new File(path);
			if (f.exists()) {
				return f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean createFile(String path) {
		try {
			File f = new File(path);
			// Parent directories are created before createNewFile. When the file already exists,
			// or after a caught IOException, the method returns true.
			if (!f.exists()) {
				File parent = f.getParentFile();
				if (!parent.exists()) {
					f.getParentFile().mkdirs();
				}
				return f.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 获取根目录
	 */
	public static String getRootDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		return sb.toString();
	}

	/**
	 * 获取缓存目录
	 */
	public static String getBitmapDiskCachePath() {
		StringBuffer sb = new StringBuffer();
		sb.append(getRootDir());
		sb.append(File.separator + DIRECTORY + File.separator
				+ BITMAPUTILS_DISKCACHEPATH);
		return sb.toString();
	}

	/**
	 * 判断sdcard是否存在
	 */
	public static boolean checkSDCard() {
		String flag = Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(flag)) {
			return true;
		}
		return false;
	}

	/**
	 * 取得文件或文件夹大小
	 */
	public static long getFileOrFilesSize(String path) {
		File file = new File(path);
		// Any exception, such as an unreadable directory, leaves the result at 0.
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				blockSize = getFileSizes(file);
			} else {
				blockSize = getFileSize(file);
			}
		} catch (Exception e) {
		}
		return blockSize;
	}

	/**
	 * 取得文件夹大小
	 */
	private static long getFileSizes(File f) {
		long size = 0;
		File flist[] = f.listFiles();
		// Recurses into subdirectories and adds up file sizes in bytes.
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	/**
	 * 取得文件大小
	 */
	private static long getFileSize(File f) {
		long size = 0;
		if (f.exists()) { // 如果存在
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				// Size is taken from available() on a fresh stream. A missing file gives 0.
				size = fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return size;
	}

	/**
	 * 删除文件或文件夹
	 */
	public static void deleteDirectory(File f) {
		if (f.isFile()) {
			f.delete();
			return;
		}
		if (f.isDirectory()) {

			File[] childFiles = f.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				f.delete();
				return;
			}

			// Children are deleted first because File.delete fails on a non-empty directory.
			for (File childFile : childFiles) {
				deleteDirectory(childFile);
			}
			f.delete();
		}
	}

	/**
	 * 传入字符串路径 判断文件是否存在
	 */
	public static boolean fileIsExists(String pathString) {
		try {
			File f = new File(pathString);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 将图片保存在本地
	 * 
	 * @param name
	 *            文件名
	 * @param data
	 *            图片
	 */
	public static void savaBitmap(String name, byte[] data) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream out = null;
			try {
				// The name is appended directly, so GiftUtil.path must end with a separator.
				// Nothing is written when external storage is not mounted.
				String path = GiftUtil.path;
				File f = new File(path);
				if (!f.exists()) {
					f.mkdirs();
				}
				String filepath = path + name + ".gif";
				out = new FileOutputStream(filepath);
				out.write(data);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
						out = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	public void writeStringToFile(String fileName, String content) {
		FileOutputStream out = null;
		// Shares the "veldelin/temp" folder with readFileToString and deleteCourseFile, so the
		// same fileName goes through all three.
		String filepath = Environment.getExternalStorageDirectory()
				.getPath()
				+ "/veldelin/temp/" + fileName;
		try {
			File f = new File(filepath);
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			if (f.exists()) {
				f.delete();
				f.createNewFile();
			}
			out = new FileOutputStream(f);
			// getBytes() uses the platform charset, which is UTF-8 on Android, matching the decode
			// in readFileToString.
			out.write(content.getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String readFileToString(String fileName) {
		String filepath = Environment.getExternalStorageDirectory()
				.getPath()
				+ "/veldelin/temp/" + fileName;
		File f = new File(filepath);
		String str = "";
		try {
			FileInputStream input = new FileInputStream(f);
			// Reads the whole file in one buffer sized by available(). A missing file is caught
			// and gives "".
			byte[] xml = new byte[input.available()];
			input.read(xml);
			str = new String(xml, "UTF-8");
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public void deleteCourseFile(String fileName) {
		String filepath = Environment.getExternalStorageDirectory().getPath()
				+ "/veldelin/temp/" + fileName;
		File f = new File(filepath);
		if (f.exists()) {
			f.delete();
		}
	}
}
