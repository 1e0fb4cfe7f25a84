/*
 * Encodes a synthetic sine tone with the xiph Speex encoder into an Ogg Speex file, decodes it
 * with JSpeexDecoder's asynchronous method, polls until the output file appears, and checks the
 * output's length and the sample-rate field in its header.
 */
package com.minevex.qiwei.jspeex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

@RunWith(RobolectricTestRunner.class)
public class JSpeexDecoderTest {

    /**
     * A voice message encoded as JSpeexRecorder encodes it (wideband, quality 4, 8 kHz mono, one
     * frame per packet) decodes, as SyncMessage asks, to a WAV file of the same number of samples.
     */
    @Test
    public void decodedVoiceKeepsItsLength() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File spx = new File(dir, "voice.spx");
        SpeexEncoder encoder = new SpeexEncoder();
        encoder.init(1, 4, 8000, 1);
        OggSpeexWriter writer = new OggSpeexWriter(1, 8000, 1, 1, false);
        writer.open(spx);
        writer.writeHeader("test");
        int frames = 300;
        int frameSize = encoder.getFrameSize();
        for (int f = 0; f < frames; f++) {
            // One buffer per frame serves both as the PCM input and as the target for the encoded
            // packet, so frameSize 16-bit samples must fit within its 2560 bytes.
            byte[] buffer = new byte[2560];
            for (int i = 0; i < frameSize; i++) {
                // Amplitude 8000 on a 16-bit scale. The phase index f * frameSize + i keeps the
                // sine continuous across frame boundaries.
                short sample = (short) (8000 * Math.sin((f * frameSize + i) * 0.05));
                // The low byte is stored first, so the samples are little-endian 16-bit PCM.
                buffer[2 * i] = (byte) sample;
                buffer[2 * i + 1] = (byte) (sample >> 8);
            }
            encoder.processData(buffer, 0, frameSize * 2);
            int length = encoder.getProcessedData(buffer, 0);
            writer.writePacket(buffer, 0, length);
        }
        writer.close();

        File wav = new File(dir, "voice.qivA");
        new JSpeexDecoder().asyncDecodeSpeexToWav(Files.readAllBytes(spx.toPath()), wav);
        // Waits at most 200 × 25 ms = 5 s for the decoder's thread to create the file; the
        // assertions that follow fail if it never appears.
        for (int i = 0; i < 200 && !wav.exists(); i++) {
            Thread.sleep(25);
        }

        assertTrue(wav.exists());
        // A 44-byte WAV header plus 2 bytes for each of frames × frameSize samples; any frame lost
        // or added in decoding changes the length.
        assertEquals(44 + frames * frameSize * 2, wav.length());
        RandomAccessFile header = new RandomAccessFile(wav, "r");
        // Byte 24 of the canonical WAV header holds the sample rate in little-endian order.
        // readInt reads big-endian, so the bytes are reversed before comparing with 8000.
        header.seek(24);
        assertEquals(8000, Integer.reverseBytes(header.readInt()));
        header.close();
    }
}
