package com.veldelin.simpleness.utils;

/**
 * 下载模块的公共接口，下载相关的类实现它（各类的状态常量定义在各自类中）
 */
public interface DownloadConstant {
}
