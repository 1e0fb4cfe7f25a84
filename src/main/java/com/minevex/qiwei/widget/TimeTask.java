/*
 * Counts down on a background thread and hands each remaining second, then the elapsed time, to a
 * Handler callback on the UI thread through the supplied android.os.Handler. start() records the
 * start time and runs run() on a new thread, which waits delay seconds and then posts
 * execute(leftTime) once per second for interval ticks. close() interrupts that thread to end the
 * wait or loop early. Every exit path goes through excuteOver, which posts over(elapsedSeconds) at
 * most once per instance because isOver is never reset.
 */
package com.minevex.qiwei.widget;

public final class TimeTask implements Runnable{
	private final int delay;
	private final int interval;
	
	private Thread thread;
	private Handler handler;
	private android.os.Handler uiHandler;
	private long startTime;
	private boolean isOver = false;
	
	public TimeTask(int delay ,int interval ,android.os.Handler uiHandler){
		this.delay = delay;
		this.interval = interval;
		this.uiHandler = uiHandler;
	}
	
	public void run() {
		int currentI = interval;
		try {
			Thread.sleep(delay * 1000);
		} catch (InterruptedException e) {
			try {
				excuteOver();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return;
		}
		
		// Post-decrement means interval 3 posts leftTime 2, 1 and 0, each followed by a one-second
		// sleep.
		while(currentI-- > 0){
			if (handler != null) {
				handler.type = 1;
				handler.time = currentI;
				final Handler tickHandler = handler;
				final int leftTime = currentI;
				uiHandler.post(new Runnable() {
					public void run() {
						tickHandler.execute(leftTime);
					}
				});
			}
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				excuteOver();
				break;
			}
		}
		
		// After an interrupt inside the loop excuteOver has already run, so isOver turns this call
		// into a no-op.
		excuteOver();
	}
	
	
	public synchronized void start(){
		startTime = System.currentTimeMillis();
		thread = new Thread(this);
		thread.start();
	}
	
	public synchronized void close(){
		thread.interrupt();
	}
	
	private synchronized void excuteOver(){
		if (handler != null && ! isOver) {
			isOver = true;
			handler.type = 2;
			// The millisecond difference is cast to int, then integer-divided, so 2999 ms reports
			// 2 seconds.
			handler.speexTime = (int) (System.currentTimeMillis() - startTime) / 1000;
			final Handler overHandler = handler;
			final int speexTime = handler.speexTime;
			uiHandler.post(new Runnable() {
				public void run() {
					overHandler.over(speexTime);
				}
			});
		}
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	
	/**
	 * type picks what run() dispatches: 1 calls execute(time) and 2 calls over(speexTime);
	 * TimeTask sets these fields before each post.
	 */
	public static abstract class Handler implements Runnable{
		public int type = 1;
		public int time;
		public int speexTime;
		
		public abstract void execute(int leftTime);
		public abstract void over(int speexTime);

		public void run() {
			switch (type) {
			case 1:
				execute(time);
				break;
			case 2:
				over(speexTime);
				break;
			default:	
				break;
			}
		}
		
	}
}
