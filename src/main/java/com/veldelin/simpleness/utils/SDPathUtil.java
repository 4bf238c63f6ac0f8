/*
 * Finds the device's storage volume paths and reports their capacity as SDPath entries. The
 * singleton reads StorageManager's getVolumePaths by reflection. It takes out paths containing
 * neither "sdcard" nor "storage" as the U-disk path and assigns the rest to internal and external
 * storage. If reflection fails, both fall back to the primary external storage directory.
 * getSDPaths builds a phone-storage entry and, when a separate usable volume exists, an SD card
 * entry.
 */
package com.veldelin.simpleness.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.veldelin.simpleness.entity.SDPath;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SDPathUtil {

	private static SDPathUtil sdUtil;

	/**
	 * Each constant carries a display label, and toString prefixes it with "name=".
	 */
	public static enum flag {
		FLAG_INTERNAL_STORAGE("内置"), FLAG_EXTERNAL_STORAGE("外置"), FLAG_UDISK_STORAGE(
				"U盘");

		private flag(String name) {
			this.name = name;
		}

		private String name;

		@Override
		public String toString() {
			return "name=" + name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	// 内置存储卡
	private String inter_storage = null;
	// 外置插拔存储卡
	private String exter_storage = null;
	// 扩展型存储卡：U盘,OTG连接设备或其它
	private String uDiskPath = null;

	private final Context context;

	private List<String> list = null;
	/**
	 * Holds the raw volume array once reflection succeeds and doubles as the cache flag for
	 * getAllInfo.
	 */
	private String[] invokes = null;
	
	private SDPathUtil(Context context) {
		super();
		this.context = context;
	}

	public static SDPathUtil getInstance(Context context) {
		if (sdUtil == null) {
			sdUtil = new SDPathUtil(context);
		}
		return sdUtil;
	}

	/**
	 * 获取所有存储卡的路径
	 */
	@SuppressLint("NewApi")
	private void getAllInfo() {

		// Skips the lookup once it has succeeded. After a failure invokes stays null, so the
		// lookup runs again on the next call.
		if (invokes != null)
			return;

		StorageManager storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);

		try {
			Method getVolumePathsMethod;
			getVolumePathsMethod = StorageManager.class
					.getMethod("getVolumePaths");

			getVolumePathsMethod.setAccessible(true);
			invokes = (String[]) getVolumePathsMethod.invoke(storageManager);
			list = arrToList(invokes);
			removeUdiskPath(list);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// The fallback makes internal and external the same path, which getSDPaths treats as "no
		// separate card".
		if (invokes == null) {
			inter_storage = Environment.getExternalStorageDirectory().getPath();
			exter_storage = inter_storage;
		}
	}

	public <T> List<T> arrToList(T[] arr) {

		List<T> list = new ArrayList<T>();

		for (int i = 0; i < arr.length; i++) {
			list.add(arr[i]);
		}

		return list;
	}

	/**
	 * 去除U盘或其它类型存储路径并获取相关信息
	 * 
	 * @param list
	 */
	private void removeUdiskPath(List<String> list) {
		// i is decremented after each removal so the element shifted into slot i is still checked.
		// Only the last removed path stays in uDiskPath. Example: ["/storage/emulated/0",
		// "/mnt/usb1"] keeps one entry and sets uDiskPath to "/mnt/usb1".
		for (int i = 0; i < list.size(); i++) {
			String path = list.get(i);

			if (path.contains("sdcard") || path.contains("storage")) {
				continue;
			} else {
				uDiskPath = path;
				list.remove(i--);
			}
		}
		getAllStoragePath();
	}

	/**
	 * 获取内置sdCard（sdCard1）、外置sdCard（sdCard2）的路径
	 */
	private void getAllStoragePath() {
		// The order returned by getVolumePaths decides the roles: index 0 is internal, index 1 is
		// external, and later entries are ignored. The list needs at least one entry.
		if (list.size() >= 2) {
			inter_storage = list.get(0);// sdCard1 路径
			exter_storage = list.get(1);// sdCard2 路径
		} else {
			// 只存在一个存储卡
			exter_storage = list.get(0);
			inter_storage = exter_storage;
		}
	}

	/**
	 * 返回挂载的其它存储设备 默认情况下，没有其它存储设备，则返回null
	 * 
	 * @return
	 */
	public String getUdiskStorage() {
		getAllInfo();
		return uDiskPath;
	}

	/**
	 * 返回给定路径的存储空间剩余大小
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public long getStorageSizeInMB(String path) throws Exception {
		// Accepts a path whose parent exists or which is a directory, and returns available bytes
		// divided by 1024. Example: 4096-byte blocks × 1000 available gives 4,096,000 / 1024 =
		// 4000.
		File file = new File(path);

		if (file.getParentFile().exists() || file.isDirectory()) {
			StatFs statFs = new StatFs(path);

			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();

			return (blockSize * blocks) / 1024;

		} else {
			throw new Exception("this is not a valid path:" + path);
		}
	}

	/**
	 * 获取内置存储卡路径
	 * 
	 * @return
	 */
	public String getInterStorage() {
		getAllInfo();
		return inter_storage;
	}

	/**
	 * 获取外接存储设备路径
	 * 
	 * @return
	 */
	public String getExterStorage() {
		getAllInfo();
		return exter_storage;
	}

	/**
	 * 返回SD卡 路径，包括内置和外接存储设备（如果有的话）
	 * 
	 * @return
	 */
	public LinkedList<SDPath> getSDPaths() throws Exception {
		LinkedList<SDPath> paths = new LinkedList<SDPath>();
		StatFs statFs;
		
		// 判断版本如果小于4.0则使用之前的Android API
		if (android.os.Build.VERSION.SDK_INT <= 13) {
				
			// 只判断第一个存储设备可用空间
			if (isMountedSdCard()) {
				// On API 13 and below only /mnt/sdcard is checked, and only when it is mounted.
				statFs = new StatFs("/mnt/sdcard");
				
				SDPath path = new SDPath();
				path.setPath("/mnt/sdcard");
				path.setPathType("手机存储");
				path.setAvailableCapacity(getAvailableCapacity());
				path.setVolume((long) statFs.getBlockSize() * statFs.getBlockCount() / 1024);
				
				paths.add(path);
			}
			
		} else {
			// 获取存储设备的路径
			String interStorage = getInterStorage();
			String exterStorage = getExterStorage();
			statFs = new StatFs(interStorage);

			// 获取内置存储设备的剩余空间大小
			SDPath path = new SDPath();
			
			//计算内置可用大小时如果目录不存在需要先创建目录
			if (Build.VERSION.SDK_INT >= 19) {
				// On API 19 and up the reported path is the app's first external Downloads
				// directory, created if missing. Capacity is still measured on interStorage. If
				// that entry is null the path stays unset.
				File[] fileDirs = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
				if (fileDirs[0] != null) {
					if (!fileDirs[0].exists()) {
						fileDirs[0].mkdirs();
					}
					path.setPath(fileDirs[0].getPath());
				}
			} else {
				path.setPath(interStorage);
			}
			path.setPathType("手机存储");
			path.setAvailableCapacity(getStorageSizeInMB(interStorage));
			path.setVolume((long) statFs.getBlockSize()
					* statFs.getBlockCount() / 1024);

			paths.add(path);

			// 获取外置存储设备的可用空间,如果无外置设备则返回
			if (interStorage.equalsIgnoreCase(exterStorage)) {
				
				// 如果SDCard未安装，则删除第一个元素
				if (!isMountedSdCard()) {
					paths.remove(0);
				} else {
					paths.get(0).setPathType("默认存储位置");
				}
			} else {
				// 如果是插拔式U盘,则返回
				if (exterStorage.contains("usb") && (!exterStorage.contains("otg"))) {
					return paths;
				}
				
				// 如果是有其他设备接到主板上使用不到，则返回
				try {
					// If StatFs cannot read the volume, only the internal entry is returned.
					statFs = new StatFs(exterStorage);
				} catch (Exception e) {
					return paths;
				}
				long totalBlock = (long) statFs.getBlockSize()
						* statFs.getBlockCount();

				// A volume with zero total size adds nothing, so only the internal entry is
				// returned.
				if (totalBlock > 0) {
					path = new SDPath();
					path.setPathType("SD卡");
					path.setAvailableCapacity(getStorageSizeInMB(exterStorage));
					path.setVolume((long) statFs.getBlockSize()
							* statFs.getBlockCount() / 1024);
					if (Build.VERSION.SDK_INT >= 19) {
						// Points the card entry at the app-specific Download folder on that
						// volume, created if missing.
						String externalFilesDir = exterStorage + "/Android/data/" +
								context.getPackageName() + "/files/Download";
						File file = new File(externalFilesDir);
						if (!file.exists()) {
							file.mkdirs();
						}
						path.setPath(externalFilesDir);
					} else {
						path.setPath(exterStorage);
					}
					
					// 保存到List中
					paths.add(path);
					return paths;
				}
			}

		}
		return paths;
	}

	/**
	 * SD卡是否可用
	 * 
	 * @return
	 */
	public boolean isMountedSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 从4.0以后用的其实是sd卡的block，比如说这个sd有多少个block，
	 * 多少个block存了数据每个Block又有多大，之前用的直接是 目录的大小
	 */
	@SuppressWarnings("deprecation")
	public long getAvailableCapacity() {
		// Uses the fixed /mnt/sdcard path and returns available blocks × block size / 1024.
		StatFs sf = new StatFs("/mnt/sdcard");
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize / 1024;
	}
}
