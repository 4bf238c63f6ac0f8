/*
 * Lazily creates two separate cached thread pools, a general one and one for PDF downloads, shared
 * process-wide through static getters.
 */
package com.veldelin.simpleness.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
	
	private static ExecutorService instance = null;
	private static ExecutorService loadPdfExecutorService = null;//下载pdf使用的线程池
	
	private ThreadPoolUtil(){}
	
	public static ExecutorService getInstance(){
		if(instance==null){
			instance = Executors.newCachedThreadPool();
		}
		return instance;
	}
	
	public static ExecutorService getLoadPdfExecutorService(){
		if(loadPdfExecutorService==null){
			loadPdfExecutorService = Executors.newCachedThreadPool();
		}
		return loadPdfExecutorService;
	}
	
	/**
	 * Does not shut the pool down. It only sets the static DownFile.needStop flag, and only while
	 * the PDF pool exists and is not shut down.
	 */
	public static void shunDownPdfThread() {
		if (loadPdfExecutorService != null && !loadPdfExecutorService.isShutdown()) {
			DownFile.needStop = true;
		}
 	}
}
