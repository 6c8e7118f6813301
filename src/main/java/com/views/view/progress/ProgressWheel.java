/*
 * Draws a circular progress indicator sized to the smaller padded side of the view. It paints a
 * full grey track, then a blue arc sweeping clockwise from twelve o'clock by progress /
 * maxProgress of a turn, then a centred label. The setters store their value and call invalidate,
 * so onDraw reads the current fields on the next frame.
 */
package com.views.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress indicator: a grey ring, an arc for progress / max and a text in the centre.
 */
public class ProgressWheel extends View {
    /**
     * Divisor of the arc sweep; setMaxProgressStandard turns zero or negative values into 100, so
     * the divisor stays positive.
     */
    private int maxProgress = 100;
    private int progress = 0;
    private String text = "";
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(0xffdddddd);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(6 * density);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xff33b5e5);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * density);
        textPaint.setColor(0xff333333);
    }

    public void setMaxProgressStandard(int max) {
        maxProgress = max > 0 ? max : 100;
        invalidate();
    }

    /**
     * Progress in units of the max set by setMaxProgressStandard, clamped to 0..max.
     */
    public void setProgressStardard(int value) {
        // Clamped against the max in force at the time of the call, e.g. max 100 with value 130
        // gives 100 and value -4 gives 0.
        progress = Math.max(0, Math.min(maxProgress, value));
        invalidate();
    }

    public int currentProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        // The stroke width is subtracted because the stroke is centred on the oval's edge: a 200px
        // square with a 12px stroke gives size 188, so the ring's outer edge lands exactly on 0
        // and 200.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0)
            return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        bounds.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        // The sweep is in degrees from -90, the top; progress 25 of 100 sweeps 90 degrees, ending
        // at three o'clock.
        canvas.drawArc(bounds, -90, 360f * progress / maxProgress, false, barPaint);
        // ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down until the middle of the glyphs sits on cy.
        float ty = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, cx, ty, textPaint);
    }
}
