// Stand-in for the daimajia swipe library's SwipeLayout (renamed, small): the first child slides left to pull the second child in from the right edge.
package com.views.view.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

	public interface OnLayout {
		void onLayout(SwipeLayout v);
	}

	private static final int CLOSED = 0, MOVING = 1, OPEN = 2;

	private final ViewDragHelper dragHelper;
	private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
	private final List<OnLayout> layoutListeners = new ArrayList<OnLayout>();
	private int surfaceLeft;
	private int status = CLOSED;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == getSurfaceView() && getBottomView() != null;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return bottomWidth();
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// Only a leftward drag that reveals the view on the right edge is possible here,
				// while the library's SwipeLayout can also be dragged from the other edges it is
				// set up for.
				return Math.max(-bottomWidth(), Math.min(0, left));
			}

			@Override
			public void onViewPositionChanged(View changed, int left, int top, int dx, int dy) {
				moveTo(left);
			}

			@Override
			public void onViewReleased(View released, float xvel, float yvel) {
				boolean open = xvel < 0 || (xvel == 0 && surfaceLeft < -bottomWidth() / 2);
				dragHelper.settleCapturedViewAt(open ? -bottomWidth() : 0, 0);
				invalidate();
			}
		});
	}

	/** The row content. */
	public View getSurfaceView() {
		// The first child is the surface here and the second the bottom view, unlike the
		// AndroidSwipeLayout library's SwipeLayout, which takes its last child as the surface and
		// the children before it as bottom views.
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	/** The view pulled in on a swipe (e.g. edit and delete buttons). */
	public View getBottomView() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int bottomWidth() {
		View b = getBottomView();
		return b == null ? 0 : b.getMeasuredWidth();
	}

	public void addSwipeListener(SwipeListener listener) {
		swipeListeners.add(listener);
	}

	public void removeSwipeListener(SwipeListener listener) {
		swipeListeners.remove(listener);
	}

	public void addOnLayoutListener(OnLayout listener) {
		layoutListeners.add(listener);
	}

	public void open() {
		open(true);
	}

	public void close() {
		close(true);
	}

	public void open(boolean smooth) {
		slide(-bottomWidth(), smooth);
	}

	public void close(boolean smooth) {
		slide(0, smooth);
	}

	public boolean isOpen() {
		return status == OPEN;
	}

	private void slide(int left, boolean smooth) {
		View surface = getSurfaceView();
		if (surface == null)
			return;
		if (smooth && dragHelper.smoothSlideViewTo(surface, left, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			surface.offsetLeftAndRight(left - surface.getLeft());
			moveTo(left);
		}
	}

	/** Keeps the bottom view beside the surface and reports the state changes. */
	private void moveTo(int left) {
		surfaceLeft = left;
		View surface = getSurfaceView(), bottom = getBottomView();
		if (bottom != null && surface != null)
			bottom.offsetLeftAndRight(surface.getRight() - bottom.getLeft());
		int next = left == 0 ? CLOSED : left <= -bottomWidth() ? OPEN : MOVING;
		if (next == status)
			return;
		int previous = status;
		status = next;
		for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
			if (next == MOVING)
				if (previous == CLOSED)
					l.onStartOpen(this);
				else
					l.onStartClose(this);
			else if (next == OPEN)
				l.onOpen(this);
			else
				l.onClose(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View surface = getSurfaceView(), bottom = getBottomView();
		int w = r - l, h = b - t;
		if (surface != null)
			surface.layout(surfaceLeft, 0, surfaceLeft + w, h);
		if (bottom != null)
			bottom.layout(surfaceLeft + w, 0, surfaceLeft + w + bottom.getMeasuredWidth(), h);
		for (OnLayout listener : new ArrayList<OnLayout>(layoutListeners))
			listener.onLayout(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
		if (intercept)
			getParent().requestDisallowInterceptTouchEvent(true);
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		dragHelper.processTouchEvent(ev);
		return true;
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true))
			ViewCompat.postInvalidateOnAnimation(this);
	}
}
