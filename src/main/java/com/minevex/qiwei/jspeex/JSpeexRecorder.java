/*
 * Records 8000 Hz mono 16-bit PCM from the microphone and writes it as Ogg Speex into outFile,
 * using two threads joined by a bounded queue. The reading thread reads one encoder frame of
 * samples per loop, queues it and reports a loudness value to the chat activity; the encoding
 * thread takes chunks, encodes them and writes packets. startRecorder must run before
 * stopRecorder, which stops the reader before the encoder so queued chunks are encoded before the
 * file closes.
 */
package com.minevex.qiwei.jspeex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.minevex.qiwei.activity.ChatActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

public class JSpeexRecorder {

	private final static int SAMPLE_RATE = 8000;
	private final static int SPEEX_MODE = 1;
	private final static int SPEEX_QUALITY = 4; // 录音质量

	private final static int CHANNELS = 1;// 声道，因为是单声道，所以设为了1

	private AudioRecord mRecorder;
	private SpeexEncoder mEncoder;

	/**
	 * Capacity 100: put blocks the reading thread whenever the encoder falls that far behind.
	 */
	private final LinkedBlockingQueue<byte[]> blockingQueue = new LinkedBlockingQueue<byte[]>(100);
	private volatile Thread readDataThread;  //录音线程
	private volatile Thread encodeDataThread;  //编码线程

	File outFile;

	//录音Activity的实例
	private final ChatActivity activity;

	public JSpeexRecorder(File outfile, ChatActivity activity) {
		outFile = outfile;
		this.activity = activity;
		initEncoder();
		initRecorder();
	}

	private void initRecorder() {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}

	private void initEncoder() {
		mEncoder = new SpeexEncoder();
		mEncoder.init(SPEEX_MODE, SPEEX_QUALITY, SAMPLE_RATE, CHANNELS);
	}

	/**
	 * 启动录音
	 */
	public synchronized void startRecorder() {
		if (mRecorder == null) {
			initRecorder();
		}
		if (mEncoder == null) {
			initEncoder();
		}
		mRecorder.startRecording();

		//录音线程
		readDataThread = new Thread() {
			@Override
			public void run() {
				try {
					while (!Thread.currentThread().isInterrupted()) {
						// Allocated anew each loop because a full buffer is queued by reference;
						// reusing it would overwrite chunks still waiting. Two bytes per 16-bit
						// sample.
						byte[] caches = new byte[mEncoder.getFrameSize() * 2];
						// 读取音频数据并看实际读取的大小
						int readSize = mRecorder.read(caches, 0, caches.length);

						//实际读取大小大于零
						if (readSize > 0) {
							//创建长度为实际读取大小的外部数组，并将数据复制其中
							if (caches.length != readSize) {
								// Trims a short read so the encoder never sees stale bytes past
								// readSize.
								byte[] c = new byte[readSize];
								System.arraycopy(caches, 0, c, 0, readSize);
								try {
									blockingQueue.put(c);
								} catch (InterruptedException e) {
									// Restores the interrupt flag so the while condition ends the
									// loop.
									Thread.currentThread().interrupt();
								}
							} else { //否则直接将caches添加到队列
								try {
									blockingQueue.put(caches);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
							}
						}

						// Root mean square of the 16-bit little-endian samples, halved by the shift.
						long v = 0;
						// Negative error codes and zero give no samples, which the check below
						// skips to avoid dividing by zero. Example: readSize 320 gives 160
						// samples.
						int samples = readSize / 2;
						// 将 buffer 内容取出，进行平方和运算
						for (int i = 0; i < samples; i++) {
							// Little-endian: the low byte is masked to stop sign extension, the
							// high byte keeps the sign. Bytes 0x10, 0xFF give 0xFF10, which is
							// -240.
							short s = (short) ((caches[2 * i] & 0xff) | (caches[2 * i + 1] << 8));
							v += s * s;
						}
						if (samples <= 0) {
							continue;
						}
                        // A silent chunk gives v of 0, so this logs negative infinity.
                        System.out.println("**********音量大小取值：" + (10.0 * Math.log10((double) v / samples)) + "**********");
                        System.out.println("**********音量大小取值：" + ((float) v / samples) + "**********");

                        // Example: v / samples of 10000 gives a root of 100, shifted to 50.
                        int voiceValue = Math.abs((int) Math.sqrt((double) v / samples)) >> 1;

						System.out.println("voiceValue = " + voiceValue);
						// Runs on the reading thread, not the UI thread.
						activity.setVoiceValueAndChangeImage(voiceValue);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		readDataThread.start();

		//编码线程
		encodeDataThread = new Thread(){
			@Override
			public void run() {
				// One frame per Ogg packet, without variable bitrate.
				OggSpeexWriter output = new OggSpeexWriter(SPEEX_MODE,
						SAMPLE_RATE, CHANNELS, 1, false);

				try {

					output.open(outFile);

					String id = "Encoded with: Java Speex Encoder v0.9.7 ($Revision: 1.6 $)";
					output.writeHeader(id);
				} catch (IOException e1) {
					e1.printStackTrace();
					// If open or the header fails, nothing is encoded; the output is closed.
					try {
						output.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					return;
				}

				// After an interrupt the loop keeps going until the queue is empty, so no recorded
				// chunk is dropped.
				while (!Thread.currentThread().isInterrupted() || !blockingQueue.isEmpty()){
					try {
						byte[] cache = blockingQueue.take();

						int packetSize = mEncoder.getFrameSize() * 2;

						// 直接编码
						int offset = 0;
						// Zero-filled, so a short chunk is padded to a full frame; the encoded
						// bytes are then written back into this same array from offset 0.
						byte[] src = new byte[2560];
						System.arraycopy(cache,0,src,offset,cache.length);

						mEncoder.processData(src, 0, packetSize);

						int length = mEncoder.getProcessedData(src, 0);
						if (length > 0)
							output.writePacket(src, 0, length);

					} catch (InterruptedException e) {
						try {
							// 停止时把队列中剩余的数据全部编码
							byte[] cache;
							// Drains with poll, which never blocks, encoding each leftover chunk
							// at its own length.
							while ((cache = blockingQueue.poll()) != null) {
                                // 直接编码
                                int offset = 0;
								mEncoder.processData(cache, offset, cache.length);

								int length = mEncoder.getProcessedData(cache, 0);
								if (length > 0)
									output.writePacket(cache, 0, length);
							}

						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// The queue is now empty and the flag set, so the while condition ends the
						// loop and the file is closed.
						Thread.currentThread().interrupt();
					} catch (Exception e) {
                        e.printStackTrace();
                    }
				}

				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		encodeDataThread.start();
	}

	/**
	 * 结束录音
	 */
	public void stopRecorder() {
		mRecorder.stop();
		try {
			readDataThread.interrupt();
			// Joined before release so the reader can no longer call read on a released recorder.
			readDataThread.join();
			mRecorder.release();
			// Nulled so a later startRecorder builds a fresh AudioRecord.
			mRecorder = null;

			// Stopped only after the reader has finished, so no chunk can arrive after the
			// encoder's final drain.
			encodeDataThread.interrupt();
			encodeDataThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
