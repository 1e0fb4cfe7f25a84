/*
 * Reads a whole Ogg Speex stream into memory, splits it into pages and packets, and feeds the
 * decoded 16-bit PCM to a PcmSink. The private decode drives the sink: start once at the Speex
 * header packet, write for each decoded audio packet, and end from its finally block. decode()
 * plugs in an AudioTrack sink on the caller's thread; asyncDecodeSpeexToWav plugs in a WAV writer
 * on a new thread.
 */
package com.minevex.qiwei.jspeex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

import org.xiph.speex.PcmWaveWriter;
import org.xiph.speex.SpeexDecoder;

/**
 * Decodes Ogg Speex, as JSpeexRecorder writes it: to a WAV file, or played out loud.
 */
public class JSpeexDecoder {

    /**
     * Set only by the one-argument constructor; decode() needs it.
     */
    private File srcFile;

    public JSpeexDecoder() {
    }

    /**
     * @param fileName the Ogg Speex file that decode() plays
     */
    public JSpeexDecoder(String fileName) {
        srcFile = new File(fileName);
    }

    /**
     * Plays the file given to the constructor and returns when it ends or the thread is
     * interrupted.
     */
    public void decode() throws IOException {
        PcmSink player = new PcmSink() {
            AudioTrack track;

            @Override
            public void start(int sampleRate, int channels) {
                int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                // The buffer is the platform minimum for the format but at least 4096 bytes, so a
                // negative error code from getMinBufferSize also yields 4096.
                track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096), AudioTrack.MODE_STREAM);
                track.play();
            }

            @Override
            public void write(byte[] pcm, int length) {
                // In MODE_STREAM a blocking write returns once the bytes are queued, which paces
                // decoding to playback speed.
                track.write(pcm, 0, length);
            }

            @Override
            public void end() {
                if (track != null) {
                    track.stop();
                    track.release();
                }
            }
        };
        decode(readAll(new FileInputStream(srcFile)), player);
    }

    /**
     * Decodes the Ogg Speex bytes to a WAV file on a thread of its own. The file is written beside
     * wavFile under a temporary name and renamed when complete, so wavFile only ever appears whole.
     */
    public void asyncDecodeSpeexToWav(final byte[] spx, final File wavFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File partFile = new File(wavFile.getPath() + ".part");
                try {
                    decode(spx, new PcmSink() {
                        PcmWaveWriter writer;

                        @Override
                        public void start(int sampleRate, int channels) throws IOException {
                            writer = new PcmWaveWriter(sampleRate, channels);
                            writer.open(partFile);
                            writer.writeHeader(null);
                        }

                        @Override
                        public void write(byte[] pcm, int length) throws IOException {
                            writer.writePacket(pcm, 0, length);
                        }

                        @Override
                        public void end() throws IOException {
                            if (writer != null) {
                                writer.close();
                            }
                        }
                    });
                    // If the rename fails, the temporary file is removed and wavFile is left as it
                    // was.
                    if (!partFile.renameTo(wavFile)) {
                        partFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    partFile.delete();
                }
            }
        }).start();
    }

    private interface PcmSink {
        void start(int sampleRate, int channels) throws IOException;

        void write(byte[] pcm, int length) throws IOException;

        void end() throws IOException;
    }

    /**
     * Walks the Ogg pages, joins their segments into packets (a segment of 255 bytes continues
     * the packet), and decodes: packet 0 is the Speex header, packet 1 the comment, the rest audio.
     */
    private void decode(byte[] ogg, PcmSink sink) throws IOException {
        SpeexDecoder decoder = new SpeexDecoder();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        byte[] pcm = null;
        int packetNo = 0;
        // framesPerPacket stays 1 until the header says otherwise; pcm stays null until the header
        // is seen, which keeps audio packets from being decoded before it.
        int framesPerPacket = 1;
        int pos = 0;
        try {
            // Each page needs its 27-byte fixed header; trailing bytes shorter than that are
            // ignored, and an interrupt stops the loop between pages.
            while (pos + 27 <= ogg.length && !Thread.currentThread().isInterrupted()) {
                if (ogg[pos] != 'O' || ogg[pos + 1] != 'g' || ogg[pos + 2] != 'g' || ogg[pos + 3] != 'S') {
                    throw new StreamCorruptedException("no Ogg page at " + pos);
                }
                // Byte 26 is the page's segment count, followed by one lacing byte per segment;
                // the page body starts right after that table.
                int segments = ogg[pos + 26] & 0xff;
                int body = pos + 27 + segments;
                for (int i = 0; i < segments; i++) {
                    int size = ogg[pos + 27 + i] & 0xff;
                    // packet is not reset at the end of a page, so a packet whose last segment is
                    // 255 continues on the next page. E.g. lacing 255, 255, 10 makes one packet of
                    // 520 bytes.
                    packet.write(ogg, body, size);
                    body += size;
                    if (size == 255) {
                        continue;
                    }
                    byte[] data = packet.toByteArray();
                    packet.reset();
                    if (packetNo == 0) {
                        // Little-endian fields of the Speex header: rate at 36, mode at 40,
                        // channels at 48, frames per packet at 64.
                        int mode = readInt(data, 40);
                        int sampleRate = readInt(data, 36);
                        int channels = readInt(data, 48);
                        // Example: one frame per packet and mono give a pcm buffer of 1 * 640 * 2
                        // * 1 = 1280 bytes; a header stating 0 frames per packet is treated as 1.
                        framesPerPacket = Math.max(1, readInt(data, 64));
                        decoder.init(mode, sampleRate, channels, true);
                        // At most 640 samples of 2 bytes per frame and channel (ultra-wideband).
                        pcm = new byte[framesPerPacket * 640 * 2 * channels];
                        sink.start(sampleRate, channels);
                    } else if (packetNo > 1 && data.length > 0 && pcm != null) {
                        // Skips packet 1 (the comment) and empty packets; the first call decodes
                        // the packet's first frame, and the loop decodes its remaining frames from
                        // the same bits.
                        decoder.processData(data, 0, data.length);
                        for (int f = 1; f < framesPerPacket; f++) {
                            decoder.processData(false);
                        }
                        int length = decoder.getProcessedData(pcm, 0);
                        if (length > 0) {
                            sink.write(pcm, length);
                        }
                    }
                    packetNo++;
                }
                pos = body;
            }
        } finally {
            // Runs on success, exception or interrupt, so a sink must cope with being ended
            // without having started.
            sink.end();
        }
    }

    private static int readInt(byte[] data, int offset) {
        // Little-endian: bytes 80 3E 00 00 read as 0x3E80 = 16000.
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
                | (data[offset + 3] & 0xff) << 24;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
