/*
 * Checks whether the camera can be used by actually opening it and applying its parameters.
 */
package com.veldelin.simpleness.utils;

import android.hardware.Camera;

/**
 * 相机工具类
 */
public class CameraUtils {

	/**
	 * 6.0以下无法查询相机权限，尝试打开相机判断是否可用
	 */
	@SuppressWarnings("deprecation")
	public static boolean isCameraCanUse() {
		Camera camera = null;
		try {
			camera = Camera.open();
			// 部分机型拒绝权限时open不抛异常，设置参数时才会失败
			camera.setParameters(camera.getParameters());
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// Releasing in finally frees the camera on both success and failure.
			if (camera != null) {
				camera.release();
			}
		}
	}
}
