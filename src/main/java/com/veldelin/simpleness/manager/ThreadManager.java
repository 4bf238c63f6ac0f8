/*
 * Eagerly created singleton that hands out one shared fixed pool of three threads, built on the
 * first createLongPool call and reused afterwards.
 */
package com.veldelin.simpleness.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理：耗时任务（如删除下载文件）使用长任务线程池
 */
public class ThreadManager {

	private static ThreadManager instance = new ThreadManager();

	private ExecutorService longPool;

	private ThreadManager() {
	}

	public static ThreadManager getInstance() {
		return instance;
	}

	/**
	 * 长任务线程池，首次调用时创建，之后复用
	 */
	public synchronized ExecutorService createLongPool() {
		if (longPool == null) {
			longPool = Executors.newFixedThreadPool(3);
		}
		return longPool;
	}
}
