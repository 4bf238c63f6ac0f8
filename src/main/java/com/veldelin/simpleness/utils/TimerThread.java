/*
 * Counts elapsed seconds on its own thread, which the constructor starts at once. Each loop adds
 * one to index under the object's lock, sleeps a second, then blocks in setThreadWait while
 * suspendFlag is set. setResume clears the flag and notifies the waiting thread. stopCaculate only
 * ends the loop at its next test, so a suspended timer must be resumed before it can finish.
 */
package com.veldelin.simpleness.utils;

public class TimerThread implements Runnable {
	public long index = 0;// 记录秒数时间单位秒
	public volatile boolean isCaculate = true;
	private boolean suspendFlag = false;
	private String name;
	private Thread t;

	public TimerThread(String name) {
		this.name = name;
		t = new Thread(this, name);
		t.start();
	}

	@Override
	public void run() {
		while (isCaculate) {
			try {
				synchronized (this) {
					// The tick comes before the sleep, so getTime reads 1 right after start.
					index++;
				}
				Thread.sleep(1000);

				// The pause is checked only after a sleep, so it takes effect up to a second late,
				// with that tick already counted.
				setThreadWait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized long getTime() {
		return index;
	}

	public synchronized void setTime(long index) {
		this.index = index;
	}

	public void stopCaculate() {
		this.isCaculate = false;
	}

	// 定义线程挂起方法
	public void setThreadWait() {
		synchronized (this) {
			while (suspendFlag) {
				try {
					// wait releases the lock so that setResume can enter and call notify.
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 定义暂停方法
	public void setSuspendFlag() {
		this.suspendFlag = true;
	}

	// 定义恢复方法
	synchronized public void setResume() {
		this.suspendFlag = false;
		notify();
	}

	public String getName() {
		return name;
	}

	public Thread getT() {
		return t;
	}

	// 测试暂停 恢复线程
	public void testSuspend() {
		// Uses two fresh timers, not this one; the joins keep the method from returning until both
		// threads have ended.
		TimerThread TimerThread1 = new TimerThread("one");
		TimerThread TimerThread2 = new TimerThread("two");
		try {
			// 初始线程运行一段时间
			Thread.sleep(1000);
			// 暂停线程one
			System.out.println("suspending thread " + TimerThread1.getName());
			TimerThread1.setSuspendFlag();
			Thread.sleep(1000);
			// 恢复线程one
			System.out.println("resuming thread " + TimerThread1.getName());
			TimerThread1.setResume();
			// 暂停线程two
			System.out.println("suspending thread " + TimerThread2.getName());
			TimerThread2.setSuspendFlag();
			Thread.sleep(1000);
			// 恢复线程two
			System.out.println("resuming thread " + TimerThread2.getName());
			TimerThread2.setResume();
			TimerThread1.stopCaculate();
			TimerThread2.stopCaculate();
			/*
			 * 注意join()将停止主线程的运行，以保证在两个子线程结束后再完全退出
			 */
			// 一直运行到线程one死亡
			TimerThread1.getT().join();
			// 一直运行到线程two死亡
			TimerThread2.getT().join();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("main thread exit");
	}

	public static void main(String[] args) {
		// The three paused seconds add nothing, so the printed count reflects only the time before
		// the pause and after the resume.
		TimerThread timer = new TimerThread("RZMars start...");
		try {
			Thread.sleep(3000);
			timer.setSuspendFlag();
			Thread.sleep(3000);
			timer.setResume();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		System.out.println(timer.getTime() + "============");
		timer.stopCaculate();
	}
}
