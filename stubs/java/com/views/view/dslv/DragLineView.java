// Stand-in for the drag-sort list library's vendor addition DragLineView: draws a guide line between two window y positions.
package com.views.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DragLineView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float fromY, toY;
	private boolean hasPoints;

	public DragLineView(Context context) {
		this(context, null);
	}

	public DragLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(0xff000000);
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/** Ends of the line, as y positions in the window; (0, 0) shows nothing. */
	public void setPointYs(float fromY, float toY) {
		this.fromY = fromY;
		this.toY = toY;
		hasPoints = fromY != 0 || toY != 0;
		invalidate();
	}

	public void clearPoints() {
		setPointYs(0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasPoints)
			return;
		int[] loc = new int[2];
		getLocationInWindow(loc);
		float x = getWidth() - paint.getStrokeWidth() * 4;
		float y1 = fromY - loc[1], y2 = toY - loc[1];
		canvas.drawLine(x, y1, x, y2, paint);
		canvas.drawCircle(x, y1, paint.getStrokeWidth() * 2, paint);
		canvas.drawCircle(x, y2, paint.getStrokeWidth() * 2, paint);
	}
}
