// Stand-in for the drag-sort list library (Bauerca's DragSortController, renamed package, vendor-modified): starts drags from touches and makes the floating row image.
package com.views.view.dslv;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	public static final int ON_DOWN = 0, ON_DRAG = 1, ON_LONG_PRESS = 2;
	public static final int CLICK_REMOVE = 0, FLING_REMOVE = 1;

	/** Taps and long presses that start no drag, by list position (the vendor's addition). */
	public interface ClickListener {
		void onClick(int position);

		void onLongClick(int position);
	}

	private final DragSortListView dslv;
	private final GestureDetector detector;
	private int dragHandleId, flingHandleId, clickRemoveId;
	private boolean removeEnabled, sortEnabled = true;
	private int dragInitMode = ON_DOWN, removeMode = FLING_REMOVE;
	private int backgroundColor = 0xff000000;
	private ClickListener clickListener;
	private int hitPos = -1, touchX, touchY;
	private boolean dragging;

	public DragSortController(DragSortListView dslv) {
		this.dslv = dslv;
		detector = new GestureDetector(dslv.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int pos = dslv.pointToPosition((int) e.getX(), (int) e.getY());
				if (clickListener != null && pos >= 0)
					clickListener.onClick(pos);
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (hitPos >= 0 && dragInitMode == ON_LONG_PRESS)
					startDragAt();
				else if (clickListener != null && hitPos >= 0)
					clickListener.onLongClick(hitPos);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (hitPos >= 0 && dragInitMode == ON_DRAG && !dragging)
					startDragAt();
				return false;
			}
		});
	}

	/** Background colour of the floating row. */
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/** Drags start on this view of a row (the whole row when it has none). */
	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	public void setFlingHandleId(int id) {
		flingHandleId = id;
	}

	public void setClickRemoveId(int id) {
		clickRemoveId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		removeEnabled = enabled;
	}

	/** Whether rows can be dragged at all. */
	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	/** ON_DOWN, ON_DRAG or ON_LONG_PRESS. */
	public void setDragInitMode(int mode) {
		dragInitMode = mode;
	}

	/** CLICK_REMOVE or FLING_REMOVE (removal is not offered here). */
	public void setRemoveMode(int mode) {
		removeMode = mode;
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	/** Position counts headers; delta is the touch inside the row. */
	public boolean startDrag(int position, int deltaX, int deltaY) {
		return dslv.startDrag(position - dslv.getHeaderViewsCount(), deltaX, deltaY);
	}

	/** An image of the row. */
	public View onCreateFloatView(int position) {
		View row = dslv.getChildAt(position + dslv.getHeaderViewsCount() - dslv.getFirstVisiblePosition());
		if (row == null)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new android.graphics.Canvas(bitmap));
		ImageView v = new ImageView(dslv.getContext());
		v.setBackgroundColor(backgroundColor);
		v.setImageBitmap(bitmap);
		return v;
	}

	public void onDestroyFloatView(View floatView) {
		if (floatView instanceof ImageView && ((ImageView) floatView).getDrawable() instanceof BitmapDrawable)
			((BitmapDrawable) ((ImageView) floatView).getDrawable()).getBitmap().recycle();
	}

	private void startDragAt() {
		View row = dslv.getChildAt(hitPos - dslv.getFirstVisiblePosition());
		if (row != null && sortEnabled)
			dragging = startDrag(hitPos, touchX - row.getLeft(), touchY - row.getTop());
	}

	public boolean onTouch(View v, MotionEvent ev) {
		if (!dslv.isDragEnabled())
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			dragging = false;
			touchX = (int) ev.getX();
			touchY = (int) ev.getY();
			hitPos = handleHit(touchX, touchY);
			if (hitPos >= 0 && dragInitMode == ON_DOWN)
				startDragAt();
		}
		detector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
			dragging = false;
		return dragging;
	}

	/** The list position under the touch when it is on the row's drag handle, else -1. */
	private int handleHit(int x, int y) {
		int pos = dslv.pointToPosition(x, y);
		if (pos < dslv.getHeaderViewsCount() || pos >= dslv.getCount() - dslv.getFooterViewsCount())
			return -1;
		View row = dslv.getChildAt(pos - dslv.getFirstVisiblePosition());
		View handle = dragHandleId == 0 || row == null ? null : row.findViewById(dragHandleId);
		if (handle == null)
			return pos;
		Rect r = new Rect();
		handle.getHitRect(r);
		View p = (View) handle.getParent();
		while (p != row && p != null) {
			r.offset(p.getLeft(), p.getTop());
			p = (View) p.getParent();
		}
		r.offset(row.getLeft(), row.getTop());
		return r.contains(x, y) ? pos : -1;
	}
}
