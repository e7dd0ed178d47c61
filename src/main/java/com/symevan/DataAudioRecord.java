/*
 * Sets up the microphone capture used by AudioRecordLoop and holds the recorder, the sinks and the
 * volatile flags the two classes share. The constructor picks a sink from the sample rate, sizes
 * the buffer, then creates a mono 16-bit AudioRecord.
 */
package com.symevan;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public final class DataAudioRecord   {
    public AudioRecord audioRecord;
    public volatile boolean recording = false;
	public volatile boolean finished = false;
	public volatile boolean dataReady = false;
    private int sampleRate = 0;
    int bufferSize = 0;
    public HighRateSink highRateSink;
	public LowRateSink lowRateSink; 

    public DataAudioRecord(SwipeHandler handler, int sampleRate, short voiceSource, String reqAddress,int bufSize, boolean force) {
        this.sampleRate = sampleRate;

        // Swipe
        if (force) {
			// With force the high-rate sink is always used; otherwise 16000 Hz or more picks it,
			// and e.g. 8000 Hz picks the low-rate sink.
			highRateSink = new HighRateSink(handler, 2, sampleRate, voiceSource, reqAddress);
		} else {
			if (sampleRate >= 16000)
				highRateSink = new HighRateSink(handler, 2, sampleRate, voiceSource, reqAddress);
			else    
				lowRateSink = new LowRateSink(handler, sampleRate, voiceSource, reqAddress,6);
		}
        
        bufferSize = force ? 4096 : 2048;

        // Any exception is swallowed, leaving audioRecord null or as last assigned.
        try {
            // Audio recording agent
            int intSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // A negative value is an error code for unsupported settings; returning leaves
            // audioRecord null, so the loop exits at once.
            if (intSize <=0)
            	return;
            // The request is raised to the minimum, or doubled when it is exactly the minimum,
            // e.g. a minimum of 2048 without force gives 4096.
            if (bufferSize < intSize)
            {
                bufferSize = intSize;
            }
            else if (bufferSize == intSize)
            {
                bufferSize *= 2;
            }

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            Log.i("DataAudioRecord", "Created AudioRecord: Sample Rate=" + this.sampleRate + " State=" + audioRecord.getState());
            // The released object stays in the field; its state then reads uninitialized, which
            // makes the loop stop.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
            }
        } catch (Exception e) {

        }
    }
}
