package com.symevan;

/**
 * The swipe decoder for sample rates of 16 kHz and up (DataAudioRecord), where a bit cell spans many samples: it
 * locks after syncBits steady clocking zeros.
 */
public final class HighRateSink extends SwipeSink {

    public HighRateSink(SwipeHandler handler, int syncBits, int sampleRate, short voiceSource, String reqAddress) {
        super(handler, syncBits, sampleRate, voiceSource, reqAddress);
    }
}
