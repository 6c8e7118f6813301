package com.views.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round image that can spin: every frame it turns by stepAngle degrees (backwards when reversal
 * is set). The setup screens stack several of them as a rotating search ring.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    private static final long FRAME_MS = 40;
    private int stepAngle = 0;
    private boolean reversal = false;
    private boolean rotating = false;

    private final Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (!rotating)
                return;
            float angle = getRotation() + (reversal ? -stepAngle : stepAngle);
            setRotation(angle % 360);
            postDelayed(this, FRAME_MS);
        }
    };

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStepAngle(int stepAngle) {
        this.stepAngle = stepAngle;
    }

    public void setRoatateReversal(boolean reversal) {
        this.reversal = reversal;
    }

    /** Starts turning; a step angle of 0 keeps the image still. */
    public void roatateStart() {
        if (rotating)
            return;
        rotating = true;
        post(rotateTask);
    }

    public void roatateCancel() {
        rotating = false;
        removeCallbacks(rotateTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        roatateCancel();
        super.onDetachedFromWindow();
    }
}
