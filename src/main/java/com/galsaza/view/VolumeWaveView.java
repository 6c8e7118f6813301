package com.galsaza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sound wave drawn behind the intercom buttons: a few sine lines whose height follows the
 * recording volume (0..100). While the idle animation runs the lines drift slowly.
 */
public class VolumeWaveView extends View {
    private static final int LINES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int volume = 0;
    private float phase = 0f;
    private boolean animating = true;

    public VolumeWaveView(Context context) {
        this(context, null);
    }

    public VolumeWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(0xff33fffe);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        invalidate();
    }

    /**
     * true stops the idle drift (the wave then only follows setVolume), false starts it again.
     */
    public void updateAnim(boolean stop) {
        animating = !stop;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0)
            return;
        float mid = h / 2f;
        float level = animating ? 0.15f : Math.max(0.05f, volume / 100f);
        int baseAlpha = paint.getAlpha();
        for (int l = 0; l < LINES; l++) {
            float amp = mid * level * (1f - l * 0.3f);
            path.reset();
            for (int x = 0; x <= w; x += 4) {
                double t = (double) x / w;
                // 1.5 periods across the view, fading out at both ends
                float y = (float) (mid + amp * Math.sin(2 * Math.PI * (1.5 * t) + phase + l) * Math.sin(Math.PI * t));
                if (x == 0)
                    path.moveTo(x, y);
                else
                    path.lineTo(x, y);
            }
            paint.setAlpha(baseAlpha * (LINES - l) / LINES);
            canvas.drawPath(path, paint);
        }
        paint.setAlpha(baseAlpha);
        phase += animating ? 0.08f : 0.3f;
        if (animating)
            postInvalidateDelayed(40);
    }
}
