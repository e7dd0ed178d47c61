/*
 * Runs the capture loop on its own thread, reading 16-bit samples from the recorder's AudioRecord
 * and passing each chunk to whichever of its two sinks exist, until the recording flag is cleared.
 * All shared state lives in the DataAudioRecord fields: recording is read as the stop signal,
 * while dataReady and finished are written for other threads to check. The sinks are started
 * before capture begins and are stopped only after the AudioRecord itself has stopped.
 */
package com.symevan;

import android.media.AudioRecord;
import android.os.Process;

public final class AudioRecordLoop implements Runnable {

    private DataAudioRecord recorder;

    public AudioRecordLoop(DataAudioRecord recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        // THREAD_PRIORITY_URGENT_AUDIO
        Process.setThreadPriority(-19);
        // The size comes from the constructor, so it is never below the platform minimum when an
        // AudioRecord exists.
        short[] buffer = new short[recorder.bufferSize];
        short[] arr;

        // When setup failed, finished is set here as well as at the end, so the flag still reports
        // that the thread is done.
        if (recorder.audioRecord == null || recorder.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.finished = true;
            return;
        }

        // Signaling audio recording thread started
        if (recorder.highRateSink != null) {
            recorder.highRateSink.start();
        }
        
        if (recorder.lowRateSink != null) {
            recorder.lowRateSink.start();
        }
        recorder.audioRecord.startRecording();
        
        int length = 0;
        while (recorder.recording) {
            try {
                // Once one sink has locked on, the other one is shut down
                if (recorder.highRateSink != null && recorder.highRateSink.isLocked() && recorder.lowRateSink != null) {
                    recorder.lowRateSink.release();
                    recorder.lowRateSink = null;
                } else {
                    if (recorder.lowRateSink != null && recorder.lowRateSink.isLocked() && recorder.highRateSink != null) {
                        recorder.highRateSink.release();
                        recorder.highRateSink = null;
                    }
                }
                
                // Gives the number of shorts read, or a negative error code; zero or negative
                // skips the sinks for this pass.
                length = recorder.audioRecord.read(buffer, 0, buffer.length);
                if (length>0) {
	                // A fresh array trimmed to the count read, e.g. 1500 of 2048, so sinks see
	                // only valid samples and the next read cannot overwrite what they hold.
	                arr = new short[length];
	                System.arraycopy(buffer, 0, arr, 0, arr.length);
	                
	                
	                if (recorder.highRateSink != null) {
	                    recorder.highRateSink.process(arr);
	                }
	                if (recorder.lowRateSink != null) {
	                    recorder.lowRateSink.process(arr);
	                }
	            }

                recorder.dataReady = true;
            }
            catch (Exception e) {
                // Other exceptions are ignored and the loop retries; it ends early only once the
                // recorder is no longer initialized.
                if (recorder.audioRecord == null || recorder.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    break;
                }
            }
        }
        
        // Signaling audio recording thread stopped
        recorder.dataReady = false;
        
        // Each shutdown step has its own try, so a failure in one does not skip the rest.
        try {
            if (recorder.audioRecord != null) {
                recorder.audioRecord.stop();
            }
        } catch (Exception ignored) {

        }

        try {
            if (recorder.lowRateSink != null) {
                recorder.lowRateSink.stop();
            }
        } catch (Exception ignored) {

        }

        try {
            if (recorder.highRateSink != null) {
                recorder.highRateSink.stop();
            }
        } catch (Exception ignored) {

        }
        
        
        // Signaling thread finished
        recorder.finished = true;
    }

}
