/*
 * Shared singleton that records 16-bit mono microphone audio at the sender's sample rate on one
 * background thread and passes each buffer to the registered intercom page for sending and level
 * display. startRecording spawns the thread, and the read loop runs only while recording and
 * talking are both true and the thread is still the current one, so setTalking(true) must come
 * first. stopRecording only clears the flags; the thread sees this at its next check and releases
 * the recorder itself.
 */
package com.galsaza.view.pageintercomview;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galsaza.view.pagesmsccontent.IntercomFragment;

/**
 * Records the microphone while the talk button is held and hands each buffer to the intercom
 * page, which forwards it to the sender and shows its level.
 */
public class IntercomController {
    private static IntercomController instance = null;

    private IntercomFragment fragment = null;
    private int mode = 0;
    /**
     * Volatile because the record thread reads these flags while the UI thread changes them.
     */
    private volatile boolean talking = false;
    private volatile boolean recording = false;
    private volatile Thread recordThread = null;

    public static synchronized IntercomController getInstance() {
        if (instance == null)
            instance = new IntercomController();
        return instance;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setFragment(IntercomFragment fragment) {
        this.fragment = fragment;
    }

    public void setTalking(boolean talking) {
        this.talking = talking;
    }

    /**
     * Starts one recording thread; further calls while it runs do nothing.
     */
    public synchronized void startRecording() {
        if (recording)
            return;
        recording = true;
        recordThread = new Thread("intercom-record") {
            @Override
            public void run() {
                record();
            }
        };
        recordThread.start();
    }

    public synchronized void stopRecording() {
        recording = false;
        recordThread = null;
    }

    /**
     * Same as stop; the sender drops what was sent (IntercomSender.cancelSending).
     */
    public synchronized void cancelRecording() {
        stopRecording();
    }

    private void record() {
        int minSize = AudioRecord.getMinBufferSize(IntercomSender.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // A non-positive size is a platform error; the thread ends at once and clears its state.
        if (minSize <= 0) {
            clearIfCurrent();
            return;
        }
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, IntercomSender.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
            recorder.startRecording();
            byte[] buffer = new byte[minSize];
            // Checking recordThread makes an old loop end even if a quick stop and start has set
            // recording to true again.
            while (recording && talking && recordThread == Thread.currentThread()) {
                int n = recorder.read(buffer, 0, buffer.length);
                if (n <= 0)
                    continue;
                // Read once so both calls use the same page even if setFragment runs meanwhile.
                IntercomFragment frag = fragment;
                if (frag != null) {
                    frag.sendAudio(buffer, 0, n);
                    frag.computeVolume(buffer, n, buffer.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            clearIfCurrent();
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recorder.release();
            }
        }
    }

    /**
     * Clears state only for the current thread, so an old thread ending after a new start leaves
     * the new thread's flags alone.
     */
    private synchronized void clearIfCurrent() {
        if (recordThread == Thread.currentThread()) {
            recording = false;
            recordThread = null;
        }
    }
}
