package com.symevan;

import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The audio-jack card reader: DataAudioRecord's recording loop reads the microphone (Robolectric's audio
 * shadow, fed with the sound of a swiped card), hands the samples to its sink, which decodes the swipe for the handler.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSwipeTest {
    private static final String TRACK = "6222021234567890=2512";

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** The bits of ";" TRACK "?" in track-2 code (4 bits LSB first, odd parity), between clocking zeros. */
    private static List<Integer> bits(String track) {
        List<Integer> bits = new ArrayList<>(Collections.nCopies(20, 0));
        for (char c : (";" + track + "?").toCharArray()) {
            int value = c - '0';
            int ones = 0;
            for (int i = 0; i < 4; i++) {
                int bit = (value >> i) & 1;
                bits.add(bit);
                ones += bit;
            }
            bits.add(ones % 2 == 0 ? 1 : 0);
        }
        bits.addAll(Collections.nCopies(20, 0));
        return bits;
    }

    /** The read head's signal: a flip at each cell, another in the middle of a 1, then silence. */
    private static short[] sound(List<Integer> bits, int samplesPerBit, int silence) {
        short[] out = new short[silence + bits.size() * samplesPerBit + silence];
        int at = silence;
        short level = 12000;
        for (int bit : bits) {
            for (int i = 0; i < samplesPerBit; i++) {
                if (bit == 1 && i == samplesPerBit / 2) {
                    level = (short) -level;
                }
                out[at++] = level;
            }
            level = (short) -level;
        }
        return out;
    }

    /** Records until a swipe was decoded (or 10 s), then stops the loop; the decoded track or null. */
    private static String record(int sampleRate, short[] sound) throws Exception {
        int[] read = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = read[0] < sound.length ? sound[read[0]] : 0;
                    read[0]++;
                }
                return sizeInShorts;
            }
        });
        String[] swiped = {null};
        SwipeHandler handler = new SwipeHandler(Looper.getMainLooper()) {
            @Override
            protected void onSwipe(String track) {
                swiped[0] = track;
            }
        };
        DataAudioRecord recorder = new DataAudioRecord(handler, sampleRate, (short) 1, "", 0, false);
        assertNotNull(recorder.audioRecord);
        assertEquals(AudioRecord.STATE_INITIALIZED, recorder.audioRecord.getState());
        recorder.recording = true;
        new Thread(new AudioRecordLoop(recorder)).start();
        waitUntil(() -> swiped[0] != null || read[0] > sound.length + sampleRate / 5);
        recorder.recording = false;
        assertTrue("the loop did not end", waitUntil(() -> recorder.finished));
        return swiped[0];
    }

    @Test
    public void aSwipeRecordedAt48kHzReachesTheHandler() throws Exception {
        assertEquals(TRACK, record(48000, sound(bits(TRACK), 24, 2000)));
    }

    @Test
    public void aBackwardSwipeAt8kHzIsReadByTheLowRateSink() throws Exception {
        List<Integer> backwards = bits(TRACK);
        Collections.reverse(backwards);
        assertEquals(TRACK, record(8000, sound(backwards, 8, 500)));
    }

    @Test
    public void aSwipeWithAParityErrorGivesNothing() throws Exception {
        List<Integer> bits = bits(TRACK);
        bits.set(20 + 5 * 3 + 1, 1 - bits.get(20 + 5 * 3 + 1));
        assertNull(record(48000, sound(bits, 24, 2000)));
    }
}
