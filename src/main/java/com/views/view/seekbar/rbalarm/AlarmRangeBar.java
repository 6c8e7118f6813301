/*
 * Lays out tickCount evenly spaced ticks between insets of 12dp from the padded edges and labels
 * each one from a map keyed by tick index. The round thumb is drawn at the selected tick or,
 * during a drag, at the raw finger position held in thumbX. Touch input moves thumbX, updates
 * index whenever the nearest tick changes, and on release snaps the thumb back onto a tick.
 * Positions are recomputed from the current width on each call, so no layout state is cached.
 */
package com.views.view.seekbar.rbalarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Horizontal bar of labelled ticks (index to label from setBarTexts) with one thumb. Dragging
 * reports the tick under the finger through b(); releasing snaps to the nearest tick and reports
 * it through a().
 */
public class AlarmRangeBar extends View {

    /** Change listener: a = tick chosen on release, b = tick under the thumb while dragging. */
    public interface a {
        void a(AlarmRangeBar bar, int value);

        void b(AlarmRangeBar bar, int leftValue);
    }

    /**
     * Held by reference as passed to setBarTexts; only keys 0..tickCount-1 are ever drawn.
     */
    private Map<Integer, String> barTexts = new HashMap<Integer, String>();
    /**
     * At least 2, so the step divisor tickCount - 1 is never zero.
     */
    private int tickCount = 2;
    private int index = 0;
    /**
     * A negative value means no drag is in progress, and onDraw then places the thumb on the
     * selected tick.
     */
    private float thumbX = -1;
    private a listener = null;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public AlarmRangeBar(Context context) {
        this(context, null);
    }

    public AlarmRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(0xffcccccc);
        linePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(0xff33b5e5);
        textPaint.setColor(0xff888888);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBarTexts(HashMap<Integer, String> texts) {
        barTexts = texts == null ? new HashMap<Integer, String>() : texts;
        tickCount = Math.max(2, barTexts.size());
        // Keeps the selection inside the new range, e.g. index 5 with three labels becomes 2.
        index = Math.min(index, tickCount - 1);
        thumbX = -1;
        invalidate();
    }

    public void setOnRangeBarChangeListener(a l) {
        listener = l;
    }

    private float left() {
        return getPaddingLeft() + 12 * density;
    }

    private float right() {
        return getWidth() - getPaddingRight() - 12 * density;
    }

    private float tickX(int i) {
        // Example: left 24, right 224 and three ticks put tick 1 at 24 + 200 * 1 / 2 = 124.
        return left() + (right() - left()) * i / (tickCount - 1);
    }

    private int nearestTick(float x) {
        float step = (right() - left()) / (tickCount - 1);
        // Rounds to the nearest tick: with step 100 and left 24, x = 170 gives 1.46 and selects
        // tick 1.
        int i = Math.round((x - left()) / step);
        return Math.max(0, Math.min(tickCount - 1, i));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (48 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + 16 * density;
        canvas.drawLine(left(), cy, right(), cy, linePaint);
        for (int i = 0; i < tickCount; i++) {
            float x = tickX(i);
            canvas.drawLine(x, cy - 5 * density, x, cy + 5 * density, linePaint);
            String label = barTexts.get(i);
            if (label != null)
                canvas.drawText(label, x, cy + 24 * density, textPaint);
        }
        float x = thumbX >= 0 ? thumbX : tickX(index);
        canvas.drawCircle(x, cy, 9 * density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        // The finger position is clamped to the track, so dragging past either end pins the thumb
        // there.
        float x = Math.max(left(), Math.min(right(), event.getX()));
        switch (event.getAction()) {
            // Falls through into ACTION_MOVE, so a tap also moves the thumb and may report a new
            // tick.
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                thumbX = x;
                int i = nearestTick(x);
                // b fires only when the nearest tick changes, not on every move.
                if (i != index) {
                    index = i;
                    if (listener != null)
                        listener.b(this, index);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                index = nearestTick(x);
                thumbX = -1;
                invalidate();
                // a fires on every release, even when the tick is unchanged.
                if (listener != null)
                    listener.a(this, index);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the drag position but keeps the last tick reached while dragging,
                // and a is not called.
                thumbX = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
