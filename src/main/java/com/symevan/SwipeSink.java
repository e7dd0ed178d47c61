package com.symevan;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a magnetic-stripe swipe from audio samples. The read head gives a signal whose polarity flips once per bit
 * cell and once more in the middle of a 1 (F2F): the sink measures the sample count between flips, locks once it has
 * seen syncBits steady clocking zeros, and at the end of the swipe (a pause with no flip) turns the cells into bits and
 * the bits into track-2 characters (4 data bits LSB first and an odd-parity bit, from ';' to '?'), read either way the
 * card went. A decoded swipe goes to the SwipeHandler; a swipe that does not decode is dropped.
 */
abstract class SwipeSink {

    /** Amplitude of a flip: the signal must swing past half of this on the other side. */
    private static final int THRESHOLD = 2000;
    private static final int START_SENTINEL = 0x0B;
    private static final int END_SENTINEL = 0x0F;

    private final SwipeHandler handler;
    private final int syncBits;
    private final int sampleRate;
    final short voiceSource;
    final String reqAddress;

    private final List<Integer> cells = new ArrayList<>();
    private boolean started;
    private boolean released;
    private volatile boolean locked;
    private int polarity;
    private long sampleIndex;
    private long lastFlip = -1;

    SwipeSink(SwipeHandler handler, int syncBits, int sampleRate, short voiceSource, String reqAddress) {
        this.handler = handler;
        this.syncBits = syncBits;
        this.sampleRate = sampleRate;
        this.voiceSource = voiceSource;
        this.reqAddress = reqAddress;
    }

    public void start() {
        started = true;
        clear();
    }

    /** Locked on a swipe's clock. */
    public boolean isLocked() {
        return locked;
    }

    /** Takes one read of samples. */
    public void process(short[] samples) {
        if (!started || released) {
            return;
        }
        for (short s : samples) {
            if (polarity <= 0 && s > THRESHOLD / 2 || polarity >= 0 && s < -THRESHOLD / 2) {
                if (polarity != 0 || Math.abs(s) > THRESHOLD) {
                    flip();
                }
                polarity = s > 0 ? 1 : -1;
            }
            sampleIndex++;
            if (lastFlip >= 0 && sampleIndex - lastFlip > pauseLength()) {
                endOfSwipe();
            }
        }
    }

    /** Ends recording: a swipe under way is decoded as far as it came. */
    public void stop() {
        if (started && !released) {
            endOfSwipe();
        }
        started = false;
    }

    public void release() {
        released = true;
        cells.clear();
        locked = false;
    }

    private void flip() {
        if (lastFlip >= 0) {
            cells.add((int) (sampleIndex - lastFlip));
            if (!locked && cells.size() >= syncBits && steady(cells.subList(cells.size() - syncBits, cells.size()))) {
                locked = true;
            }
        }
        lastFlip = sampleIndex;
    }

    /** A pause four clock cells long (at least 5 ms) ends a swipe. */
    private long pauseLength() {
        int clock = cells.isEmpty() ? 0 : cells.get(cells.size() - 1);
        return Math.max(sampleRate / 200, 4L * clock);
    }

    private static boolean steady(List<Integer> run) {
        int first = run.get(0);
        for (int cell : run) {
            if (Math.abs(cell - first) * 4 > first) {
                return false;
            }
        }
        return true;
    }

    private void endOfSwipe() {
        if (locked) {
            List<Integer> bits = bits(cells);
            String track = track2(bits);
            if (track == null) {
                List<Integer> reversed = new ArrayList<>(bits);
                java.util.Collections.reverse(reversed);
                track = track2(reversed);
            }
            if (track != null) {
                handler.obtainMessage(SwipeHandler.MSG_SWIPE, track).sendToTarget();
            }
        }
        clear();
    }

    private void clear() {
        cells.clear();
        locked = false;
        polarity = 0;
        lastFlip = -1;
    }

    /** A long cell is a 0, two short ones a 1; the clock follows the card's speed. */
    private static List<Integer> bits(List<Integer> cells) {
        List<Integer> bits = new ArrayList<>();
        int clock = cells.get(0);
        for (int i = 0; i < cells.size(); i++) {
            int cell = cells.get(i);
            if (cell * 4 < clock * 3) {
                if (i + 1 == cells.size()) {
                    break;
                }
                clock = cell + cells.get(++i);
                bits.add(1);
            } else {
                clock = cell;
                bits.add(0);
            }
        }
        return bits;
    }

    /** The track-2 characters from the start sentinel to the end sentinel, or null. */
    private static String track2(List<Integer> bits) {
        for (int start = 0; start + 5 <= bits.size(); start++) {
            if (character(bits, start) == START_SENTINEL) {
                StringBuilder track = new StringBuilder();
                for (int at = start + 5; at + 5 <= bits.size(); at += 5) {
                    int c = character(bits, at);
                    if (c < 0) {
                        return null;
                    } else if (c == END_SENTINEL) {
                        return track.toString();
                    }
                    track.append((char) ('0' + c));
                }
                return null;
            }
        }
        return null;
    }

    /** The 4-bit value of the 5 bits at this place, or -1 when the parity is wrong. */
    private static int character(List<Integer> bits, int at) {
        int value = 0;
        int ones = 0;
        for (int i = 0; i < 5; i++) {
            ones += bits.get(at + i);
            if (i < 4) {
                value |= bits.get(at + i) << i;
            }
        }
        return ones % 2 == 1 ? value : -1;
    }
}
