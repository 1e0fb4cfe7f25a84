/*
 * Plays a Speex file by running JSpeexDecoder.decode on a background thread; startPlay launches it
 * only when no decode thread is alive, stopPlay interrupts and waits for it, and isDecode reports
 * whether it is still running.
 */
package com.minevex.qiwei.jspeex;

public class JSpeexPlayer {

	/**
	 * Static, so one decode thread is shared by all players: startPlay on any instance does
	 * nothing while another instance's decode is alive.
	 */
	private static Thread thread;

	protected int srcFormat, destFormat; // 指定播放格式

	private JSpeexDecoder speexdec = null;

	// 文件播放格式
	public static final int FILE_FORMAT_RAW = 0;
	public static final int FILE_FORMAT_OGG = 1;
	public static final int FILE_FORMAT_WAVE = 2;

	/**
	 * 构造函数
	 * 
	 * @param fileName
	 *            需要播放的文件
	 */
	public JSpeexPlayer(String fileName) {
		srcFormat = FILE_FORMAT_OGG;
		destFormat = FILE_FORMAT_WAVE;

		try {
			speexdec = new JSpeexDecoder(fileName);
		} catch (Exception e) {
			// A failed decoder leaves speexdec null, so a later startPlay runs a thread that
			// returns at once.
			e.printStackTrace();
		}
	}

	public synchronized void startPlay() {
		if (thread == null || !thread.isAlive()) {
			RecordPlayThread rpt = new RecordPlayThread();
			thread = new Thread(rpt);
			thread.start();
		}
	}

	public void stopPlay() {
		if (thread != null && thread.isAlive()) {
			try {
				thread.interrupt();// 中断线程
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 是否正在解码
	 * 
	 * @return
	 */
	public boolean isDecode() {
		return thread != null && thread.isAlive();
	}

	class RecordPlayThread extends Thread {

		public void run() {
			try {
				if (speexdec != null)
					speexdec.decode();
			} catch (Exception t) {
				t.printStackTrace();
			}
		}
	};

}
