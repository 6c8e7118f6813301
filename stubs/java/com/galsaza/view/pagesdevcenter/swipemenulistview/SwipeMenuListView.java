// Stand-in for the baoyz SwipeMenuListView library (renamed package, small): a ListView whose rows swipe left to show a menu of buttons.
package com.galsaza.view.pagesdevcenter.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/** false closes the menu afterwards. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	public interface OnMenuStateChangeListener {
		void onMenuOpen(int position);

		void onMenuClose(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSwipeListener swipeListener;
	private OnMenuStateChangeListener stateListener;
	private final int touchSlop;
	private Row touchedRow, openRow;
	private float downX, downY;
	private int startOffset;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		swipeListener = listener;
	}

	public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
		stateListener = listener;
	}

	/** Each row of the adapter is wrapped with its menu. */
	@Override
	public void setAdapter(final ListAdapter adapter) {
		// The wrapper passes on neither isEnabled, areAllItemsEnabled nor hasStableIds, and it is
		// not a WrapperListAdapter. The library's wrapper forwards all of these to the wrapped
		// adapter.
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			@Override
			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				Row row = convertView instanceof Row ? (Row) convertView : null;
				View content = adapter.getView(position, row == null ? null : row.content, parent);
				if (row == null || row.content != content)
					row = new Row(getContext(), content);
				row.bind(position);
				return row;
			}

			@Override
			public void registerDataSetObserver(android.database.DataSetObserver observer) {
				super.registerDataSetObserver(observer);
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(android.database.DataSetObserver observer) {
				super.unregisterDataSetObserver(observer);
				adapter.unregisterDataSetObserver(observer);
			}
		});
		swipeAdapter = adapter instanceof BaseSwipeAdapter ? (BaseSwipeAdapter) adapter : null;
	}

	private BaseSwipeAdapter swipeAdapter;

	private boolean canSwipe(Row row) {
		return row != null && row.menuWidth() > 0 && (swipeAdapter == null || swipeAdapter.isSwipeEnabled(row.position));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int pos = pointToPosition((int) downX, (int) downY);
			View child = pos < 0 ? null : getChildAt(pos - getFirstVisiblePosition());
			touchedRow = child instanceof Row ? (Row) child : null;
			if (openRow != null && openRow != touchedRow) {
				closeOpenRow();
				return true;
			}
			startOffset = touchedRow == null ? 0 : touchedRow.offset;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && canSwipe(touchedRow)) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				if (swipeListener != null)
					swipeListener.onSwipeStart(touchedRow.position);
			}
		}
		return swiping || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && canSwipe(touchedRow)) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				if (swipeListener != null)
					swipeListener.onSwipeStart(touchedRow.position);
			}
		}
		if (!swiping)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			touchedRow.setOffset(startOffset - (int) (ev.getX() - downX));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			if (swipeListener != null)
				swipeListener.onSwipeEnd(touchedRow.position);
			// A row opens only once it has been dragged past half its menu width. The library also
			// opens or closes a row on a quick fling.
			if (touchedRow.offset > touchedRow.menuWidth() / 2) {
				touchedRow.setOffset(touchedRow.menuWidth());
				openRow = touchedRow;
				// These listeners fire on every release, even when the row was already open or
				// never opened. The library reports open and close only when the state actually
				// changes.
				if (stateListener != null)
					stateListener.onMenuOpen(touchedRow.position);
			} else {
				touchedRow.setOffset(0);
				if (openRow == touchedRow)
					openRow = null;
				if (stateListener != null)
					stateListener.onMenuClose(touchedRow.position);
			}
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return true;
	}

	private void closeOpenRow() {
		Row row = openRow;
		if (row == null)
			return;
		openRow = null;
		row.setOffset(0);
		if (stateListener != null)
			stateListener.onMenuClose(row.position);
	}

	/** A row: the adapter's view with the menu buttons beside it on the right. */
	private class Row extends FrameLayout {
		final View content;
		final LinearLayout menuView;
		SwipeMenu menu;
		int position = -1;
		int offset;

		Row(Context context, View content) {
			super(context);
			this.content = content;
			menuView = new LinearLayout(context);
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		void bind(int position) {
			this.position = position;
			setOffset(0);
			if (openRow == this)
				openRow = null;
			if (menu != null || menuCreator == null)
				return;
			menu = new SwipeMenu(getContext());
			menuCreator.create(menu);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				// Each button shows only the item's title, while the library's button also shows
				// the item's icon.
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextColor(item.getTitleColor());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setBackground(item.getBackground());
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(Row.this.position, menu, index))
							closeOpenRow();
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}

		int menuWidth() {
			return menuView.getWidth();
		}

		void setOffset(int x) {
			// The row jumps at once and can only open leftwards. The library animates with a
			// scroller and can also open to the right.
			offset = Math.max(0, Math.min(menuWidth(), x));
			content.setTranslationX(-offset);
			menuView.setTranslationX(-offset);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			int w = r - l;
			menuView.layout(w, 0, w + menuView.getMeasuredWidth(), b - t);
		}
	}
}
