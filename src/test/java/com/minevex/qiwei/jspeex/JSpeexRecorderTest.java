/*
 * Installs a microphone source on ShadowAudioRecord and a write listener on ShadowAudioTrack for
 * each test, and removes both in tearDown. The test logs in, syncs and opens a chat with 10002. It
 * presses the record button, waits until the whole tone has been read and more than 1.2 s have
 * passed, releases the button, and waits for exactly one new message of type 3 to reach the
 * server. It then taps the newest visible voice bubble and checks that playback wrote exactly
 * TONE_BYTES. The counters are AtomicIntegers because the audio callbacks update them while the
 * test polls them.
 */
package com.minevex.qiwei.jspeex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.ChatActivity;
import com.minevex.qiwei.activity.ChatSupport;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * A voice note recorded in a chat through JSpeexRecorder (the microphone is Robolectric's
 * AudioRecord with a source that speaks a tone) and played back through JSpeexPlayer (the speaker
 * is Robolectric's AudioTrack, whose written sound is counted).
 */
@RunWith(RobolectricTestRunner.class)
public class JSpeexRecorderTest {

    /** 50 frames of 160 samples: one second at 8 kHz, 16-bit mono. */
    private static final int TONE_BYTES = 50 * 320;

    private static StubServer server;
    private AppHost host;
    /**
     * Bytes of tone handed to the recorder so far. It is an instance field, so it starts at zero
     * for each test.
     */
    private final AtomicInteger spoken = new AtomicInteger();
    private final AtomicInteger played = new AtomicInteger();

    /** The microphone: the tone, then nothing (a read waits, as on a quiet device, until stopped). */
    private final ShadowAudioRecord.AudioRecordSource microphone = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // Caps each read at what remains of the tone, so reads past TONE_BYTES get nothing.
            int n = Math.min(size, TONE_BYTES - spoken.get());
            if (n <= 0) {
                try {
                    // Blocks until the recording thread is interrupted, then restores the
                    // interrupt flag and returns 0 bytes.
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return 0;
            }
            for (int i = 0; i < n / 2; i++) {
                // The phase is taken from spoken / 2, the samples already produced, so the tone
                // continues smoothly across successive reads.
                short sample = (short) (8000 * Math.sin((spoken.get() / 2 + i) * 0.05));
                data[offset + 2 * i] = (byte) sample;
                data[offset + 2 * i + 1] = (byte) (sample >> 8);
            }
            // Advanced only after the bytes are filled, so a waiter that sees TONE_BYTES knows all
            // the tone data has been written.
            spoken.addAndGet(n);
            return n;
        }
    };

    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            // Counts every write to any track, so a second playback or repeated data would push
            // the total past TONE_BYTES.
            played.addAndGet(data.length);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
        ShadowAudioRecord.setSource(microphone);
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void tearDown() {
        host.close();
        // Clearing the source and removing the listener keeps them from affecting later tests in
        // the same JVM.
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    private int sentCount() {
        // Reads the message list under the state's lock, as the other accesses to it here do.
        synchronized (server.state()) {
            return server.state().messages.size();
        }
    }

    /** A second of voice held on the record button is sent, and tapped, plays the same second. */
    @Test
    public void recordedVoicePlaysItsLength() throws Exception {
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        ChatActivity chat = ChatSupport.openChat(host, ChatSupport.session("10002", 0, ""));
        // Captured before recording so the test can demand exactly one new message.
        final int before = sentCount();
        // The permission is granted before the button is pressed, so the recorder is allowed to
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        host.click("chatVoiceModeButton");
        View record = host.view("chatVoiceRecordButton");
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        final long down = System.currentTimeMillis();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Both conditions are needed: the whole tone must have been read, and the button
                // must be held past 1200 ms, longer than the one-second tone.
                return spoken.get() == TONE_BYTES && System.currentTimeMillis() - down > 1200;
            }
        }, 20000));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return sentCount() == before + 1;
            }
        }, 20000));
        JsonObject voice;
        synchronized (server.state()) {
            List<JsonObject> sent = server.state().messages;
            voice = sent.get(sent.size() - 1);
        }
        // The last message the server received must be type 3, the voice note.
        assertEquals(3, voice.get("type").getAsInt());

        ListView list = (ListView) chat.findViewById(R.id.chatListView);
        View bubble = null;
        // Scans the visible rows from the bottom up and takes the first shown voice container,
        // which is the newest one. If there is none, bubble stays null and performClick throws.
        for (int i = list.getChildCount() - 1; i >= 0 && bubble == null; i--) {
            View v = list.getChildAt(i).findViewById(R.id.voiceContainer);
            if (v != null && v.isShown()) {
                bubble = v;
            }
        }
        bubble.performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return played.get() >= TONE_BYTES;
            }
        }, 20000));
        // Settles after the threshold is reached, so that extra audio written afterwards would
        // still be caught by the exact equality below.
        host.settle(300, 5000);
        assertEquals(TONE_BYTES, played.get());
    }
}
