/*
 * Plays a list of drawable resource ids as frames on an ImageView. A java.util.Timer task runs on
 * the timer thread every duration ms and posts message 241 to advance a frame or 242 to stop. The
 * Handler, bound to the Looper of the thread that built this object, applies those messages.
 * setFrames must be called before start, because both the task and the handler read frames and
 * imageView. frameIndex, state and loop are volatile because the timer thread and the handler
 * thread both use them.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FrameAnimator {

    private ImageView imageView;
    private volatile int state = 244;// 244 while running, 243 once stopped

    private List<Integer> frames = null;
    private Timer timer = null;
    private FrameTask task = null;

    private volatile int frameIndex = 0;
    private volatile boolean loop = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 241:
                    // The bounds and state checks drop 241 messages that were still queued when a
                    // stop happened.
                    if (frameIndex >= 0  && frameIndex < frames.size() && state == 244) {
                        imageView.setImageResource(frames.get(frameIndex));
                        frameIndex++;
                    }
                    break;
                // Reached when a non-looping run passes its last frame. It cancels the same way
                // stop does, but clears the image resource rather than the background.
                case 242: {
                    if(task != null){
                        frameIndex = 0;
                        timer.purge();
                        task.cancel();
                        timer.cancel();
                        state = 243;
                        task = null;
                        imageView.setImageResource(0);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public FrameAnimator() {
        timer = new Timer();
    }

    public void setFrames(ImageView imageView,List<Integer> frames){
        this.imageView = imageView;
        this.frames = frames;
    }

    /**
     * Any running task is stopped first. The Timer is cancelled and replaced, since a cancelled
     * Timer cannot schedule again. Frames then tick with no initial delay and a period of duration
     * ms.
     */
    public void start(boolean loop, int duration) {
        stop();
        this.loop = loop;
        frameIndex=0;
        state = 244;
        task = new FrameTask();
        this.timer.cancel();
        this.timer = new Timer();
        this.timer.schedule(task, 0, duration);
    }

    public void stop(){
        if(task != null){
            frameIndex=0;
            state = 243;
            timer.purge();
            task.cancel();
            timer.cancel();
            task = null;

            imageView.setBackgroundResource(0);
        }
    }

    class FrameTask extends TimerTask {
        @Override
        public void run() {
           // frameIndex is only advanced on the handler thread. For example, with 3 frames and
           // loop false, ticks show frames 0, 1 and 2, then the next tick finds index 3, resets it
           // to 0 and posts 242.
           if(frameIndex < 0 || state == 243){
                return;
            }
           if(frameIndex < frames.size()){
               handler.obtainMessage(241, 0, 0, null).sendToTarget();
            }else {
               frameIndex = 0;
               if(!loop){
                   handler.obtainMessage(242, 0, 0, null).sendToTarget();
               }
            }
        }
    }

}
