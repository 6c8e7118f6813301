// Stand-in for the drag-sort list library (Bauerca's DragSortListView, renamed package, vendor-modified): a ListView whose rows can be dragged onto other rows.
package com.views.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView {

	/** The dragged row (from) is over another row (to); positions without headers. */
	public interface DragListener {
		void drag(int from, int to);
	}

	/** The dragged row was let go over row "to". */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** Makes the floating copy of a row and disposes of it. */
	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDestroyFloatView(View floatView);
	}

	private FloatViewManager floatViewManager;
	private OnTouchListener touchListener;
	private DragListener dragListener;
	private DropListener dropListener;
	private boolean dragEnabled = true;
	private boolean switchItemNow = true;
	private View floatView;
	private final Point floatLoc = new Point();
	private int floatViewHeight;
	private int srcPos, floatPos, deltaY;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ListAdapter inputAdapter;

	/** Like the library, each row is shown inside an item view of its own (the list's child i, the row its child 0). */
	@Override
	public void setAdapter(final ListAdapter adapter) {
		inputAdapter = adapter;
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			{
				adapter.registerDataSetObserver(new android.database.DataSetObserver() {
					public void onChanged() { notifyDataSetChanged(); }
					public void onInvalidated() { notifyDataSetInvalidated(); }
				});
			}
			public int getCount() { return adapter.getCount(); }
			public Object getItem(int position) { return adapter.getItem(position); }
			public long getItemId(int position) { return adapter.getItemId(position); }
			public boolean hasStableIds() { return adapter.hasStableIds(); }
			public int getItemViewType(int position) { return adapter.getItemViewType(position); }
			public int getViewTypeCount() { return adapter.getViewTypeCount(); }
			public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
			public boolean isEnabled(int position) { return adapter.isEnabled(position); }

			public View getView(int position, View convertView, ViewGroup parent) {
				FrameLayout item = convertView != null ? (FrameLayout) convertView : new FrameLayout(getContext());
				View old = item.getChildCount() > 0 ? item.getChildAt(0) : null;
				View row = adapter.getView(position, old, DragSortListView.this);
				if (row != old) {
					item.removeAllViews();
					item.addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
				return item;
			}
		});
	}

	/** The adapter given to setAdapter (the library's getInputAdapter). */
	@Override
	public ListAdapter getAdapter() {
		return inputAdapter;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		floatViewManager = manager;
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	/** true: the drop listener also hears of every row passed while dragging. */
	public void setSwitchItemNow(boolean now) {
		switchItemNow = now;
	}

	public View getmFloatView() {
		return floatView;
	}

	/** Top-left of the floating row, in this list's coordinates. */
	public Point getmFloatLoc() {
		return floatLoc;
	}

	public int getmFloatViewHeight() {
		return floatViewHeight;
	}

	/** The touch listener (the DragSortController) sees every touch, also those rows consume. */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		touchListener = listener;
	}

	/** Starts dragging the row at position (headers not counted); delta is the touch inside the row. */
	public boolean startDrag(int position, int deltaX, int deltaY) {
		if (!dragEnabled || floatView != null || floatViewManager == null)
			return false;
		int flat = position + getHeaderViewsCount();
		View row = getChildAt(flat - getFirstVisiblePosition());
		View v = floatViewManager.onCreateFloatView(position);
		if (row == null || v == null)
			return false;
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		int w = lp != null && lp.width > 0 ? lp.width : row.getWidth();
		int hgt = lp != null && lp.height > 0 ? lp.height : row.getHeight();
		v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(hgt, MeasureSpec.EXACTLY));
		v.layout(0, 0, w, hgt);
		floatView = v;
		floatViewHeight = hgt;
		floatLoc.set(row.getLeft(), row.getTop());
		this.deltaY = deltaY;
		srcPos = floatPos = position;
		row.setVisibility(INVISIBLE);
		invalidate();
		return true;
	}

	/** Ends a drag without a drop. */
	public void cancelDrag() {
		endDrag(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchListener != null && touchListener.onTouch(this, ev) && floatView == null)
			return true;
		if (floatView == null)
			return super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			floatLoc.y = (int) ev.getY() - deltaY;
			int target = pointToPosition((int) ev.getX(), floatLoc.y + floatViewHeight / 2) - getHeaderViewsCount();
			if (target >= 0 && target != floatPos) {
				floatPos = target;
				if (dragListener != null)
					dragListener.drag(srcPos, target);
				if (switchItemNow && dropListener != null)
					dropListener.drop(srcPos, target);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			endDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(false);
			break;
		}
		return true;
	}

	private void endDrag(boolean drop) {
		if (floatView == null)
			return;
		View v = floatView;
		floatView = null;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setVisibility(VISIBLE);
		if (drop && dropListener != null)
			dropListener.drop(srcPos, floatPos);
		floatViewManager.onDestroyFloatView(v);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatView != null) {
			canvas.save();
			canvas.translate(floatLoc.x, floatLoc.y);
			floatView.draw(canvas);
			canvas.restore();
		}
	}
}
