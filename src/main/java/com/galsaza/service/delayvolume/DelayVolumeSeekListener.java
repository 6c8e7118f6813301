/*
 * Turns SeekBar drags into throttled volume updates. On touch start a Timer polls every throttleMs
 * and passes targetProgress to updateVolume, which ignores changes smaller than stepThreshold.
 * onProgressChanged records the target, drops events that arrive within throttleMs of the last
 * accepted one, and snaps the bar back when the first accepted move jumps more than 20 from the
 * start. On release the final value is applied after 50 ms unless a newer target replaced it.
 * volume and targetProgress are shared by the UI thread, the timer thread and the notify workers,
 * and listener callbacks for applied values run on a cached thread pool.
 */
package com.galsaza.service.delayvolume;

import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DelayVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    private Timer timer;
    private final long throttleMs;
    private final int stepThreshold;
    private int startProgress, currentProgress, targetProgress;
    private int minProgress,maxProgress, volume;
    private boolean tracking, settling, revertPending;
    /**
     * May be null, and every call checks it; it is package-visible, so the no-argument
     * constructor's caller can set it later.
     */
    DelayVolumeListener volumeListener;
    private TimerTask pollTask;
    ExecutorService executor;
    /**
     * Reads volume when it runs rather than when it is queued, so it reports the latest value, not
     * necessarily the one that queued it.
     */
    Runnable  notifyTask;

    public DelayVolumeSeekListener() {
        super();
        throttleMs = 150L;
        stepThreshold = 2;
        volume = 0;
        minProgress = 0;
        maxProgress = 100;
        targetProgress = minProgress;

        executor= Executors.newCachedThreadPool();
        startProgress = minProgress;
        currentProgress = minProgress;
        tracking = false;
        settling = false;
        revertPending = false;
        notifyTask = new Runnable() {
            @Override
            public void run() {
                int currentValue = getVolume();
                if(volumeListener!=null)
                    volumeListener.onVolumeApplied(currentValue);
            }
        };
    }

    public DelayVolumeSeekListener(DelayVolumeListener listener) {
        super();
        throttleMs = 150L;
        stepThreshold = 2;
        volume = 0;
        minProgress = 0;
        maxProgress = 100;
        targetProgress = minProgress;

        executor= Executors.newCachedThreadPool();
        startProgress = minProgress;
        currentProgress = minProgress;
        tracking = false;
        settling = false;
        revertPending = false;
        notifyTask = new Runnable() {
            @Override
            public void run() {
                int currentValue = getVolume();
                if(volumeListener!=null)
                    volumeListener.onVolumeApplied(currentValue);
            }
        };
        this.volumeListener=listener;
    }

    public int getVolume(){ return volume;}

    /**
     * Cancels a polling timer that is left over if the listener is collected in the middle of a
     * drag; any exception is ignored so super.finalize still runs.
     */
    protected void finalize() throws Throwable{
        try{
            if(timer!= null){
                timer.cancel();
                timer = null;
            }
        }catch(Exception e){

        }
        super.finalize();
    }

    /**
     * Zero lets the next event always pass the throttle, because the current time minus zero is
     * far above 150 ms.
     */
    long lastEventTime = 0;

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        if(fromUser){
            // Example: last accepted event at 900 ms and a new one at 1000 ms gives 100 <= 150, so
            // the event is dropped.
            if ((System.currentTimeMillis() - lastEventTime) <= throttleMs)
                return;

            lastEventTime = System.currentTimeMillis();
            currentProgress = seekBar.getProgress();
            // This is true only for the first accepted move, because settling is set below and
            // stays set until release.
            if (tracking && !settling) {
                // Example: start 30 and first move 55 gives a difference of 25 > 20, so the bar
                // goes back to 30 and the drag is marked for revert.
                if (Math.abs(currentProgress - startProgress) > 20) {
                    seekBar.setProgress(startProgress);
                    revertPending = true;
                    settling = true;
                    return;
                }
            }

            settling = true;
            // After a revert every later move is pinned to the start, so targetProgress stays at
            // the start value.
            if (revertPending)
                seekBar.setProgress(startProgress);

            // Read again after the possible setProgress so the target matches what the bar shows.
            targetProgress = seekBar.getProgress();

            if(volumeListener!=null)
                volumeListener.onVolumeDragging();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        startProgress = seekBar.getProgress();
        tracking = true;
        // Lets the first move of the new drag pass the throttle check.
        lastEventTime = 0L;
        if(volumeListener!=null)
            volumeListener.onVolumeDragStart(startProgress);
        // A cancelled Timer cannot schedule again, so a fresh one is created for each drag.
        if(timer != null){
            timer.cancel();
            timer=null;
        }

        if(timer==null) {
            timer = new Timer();
            startPolling();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stops further polling so the delayed apply below sets the final value.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        tracking = false;
        settling = false;
        // A reverted drag restores the start position, applies nothing and sends no committed
        // callback.
        if (revertPending) {
            seekBar.setProgress(startProgress);
            revertPending = false;
        } else {
            revertPending = false;
            targetProgress = seekBar.getProgress();
            applyVolumeDelayed(targetProgress);
            if(volumeListener!=null)
                volumeListener.onVolumeCommitted();
        }
    }

    private synchronized void updateVolume(int progress){
        // Example with a threshold of 2: volume 40 and progress 41 is skipped, while progress 43
        // sets volume to 43 and queues a notification.
        if (volume != progress && Math.abs(volume - progress) >= stepThreshold) {
            volume = progress;
            executor.execute(notifyTask);
        }
    }

    /**
     * The final apply does not use stepThreshold, so a 1-step change is still applied on release.
     */
    private synchronized void applyVolumeDelayed(final int progress){
        new Thread(){
            @Override
            public void run()
            {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Locks the same monitor as the synchronized methods so this write does not
                // interleave with updateVolume; a later drag that changed targetProgress makes it
                // skip.
                synchronized (DelayVolumeSeekListener.this) {
                    if (progress == targetProgress) {
                        volume = progress;
                        executor.execute(notifyTask);
                    }
                }

            }
        }.start();
    }

    /**
     * Needs timer to be non-null, which onStartTrackingTouch ensures; the zero delay makes the
     * first poll run at once.
     */
    public void startPolling() {
        pollTask = new PollTask();
        // 以固定频率轮询拖动值
        timer.scheduleAtFixedRate(pollTask, 0, throttleMs);
    }

    /**
     * Runs on the Timer's thread, and each tick offers the latest drag target to updateVolume.
     */
    class PollTask extends TimerTask {
        public void run() {
            updateVolume(targetProgress);
        }
    }
}
