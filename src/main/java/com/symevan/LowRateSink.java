package com.symevan;

/**
 * The swipe decoder for sample rates below 16 kHz (DataAudioRecord), where a bit cell spans few samples and one cell
 * can be off by a sample: it wants syncBits steady clocking zeros before it locks.
 */
public final class LowRateSink extends SwipeSink {

    public LowRateSink(SwipeHandler handler, int sampleRate, short voiceSource, String reqAddress, int syncBits) {
        super(handler, syncBits, sampleRate, voiceSource, reqAddress);
    }
}
