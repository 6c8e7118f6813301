// Stand-in for the "pulltolist" PullToRefreshLayout library (renamed package): pull down to refresh, pull up to load more, around one Pullable content view.
package com.pulltolist.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.pullableview.Pullable;

public class PullToRefreshLayout extends LinearLayout {

	/** Refresh (pulled down) and load more (pulled up). */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private final int edgeHeight;
	private final int touchSlop;
	private final Edge head;
	private final Edge foot;
	private View content;
	private OnRefreshListener listener;
	private boolean dragging, fromTop, busy;
	private float startY;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		edgeHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		head = new Edge(context, "Pull to refresh", "Release to refresh", "Refreshing...");
		foot = new Edge(context, "Pull up to load more", "Release to load", "Loading...");
	}

	/** The layout's own child is the content; the refresh and load-more rows go around it. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = getChildCount() > 0 ? getChildAt(0) : null;
		if (content != null) {
			removeView(content);
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
		addView(head, 0, new LayoutParams(LayoutParams.MATCH_PARENT, edgeHeight));
		addView(foot, new LayoutParams(LayoutParams.MATCH_PARENT, edgeHeight));
		setPadding(0, -edgeHeight, 0, -edgeHeight);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void refreshCompleted() {
		finish(head);
	}

	public void loadmoreCompleted() {
		finish(foot);
	}

	public void setNormalIconImage(Drawable d) {
		head.normal = foot.normal = d;
		head.show(Edge.PULL);
		foot.show(Edge.PULL);
	}

	public void setSuccessIconImage(Drawable d) {
		head.success = foot.success = d;
	}

	public void setFailIconImage(Drawable d) {
		head.fail = foot.fail = d;
	}

	public void setRefreshStateTextViewColor(int color) {
		head.text.setTextColor(color);
	}

	public void setLoadStateTextViewColor(int color) {
		foot.text.setTextColor(color);
	}

	public void setRefreshingViewBackground(Drawable d) {
		head.setBackground(d);
	}

	public void setLoadmoreViewBackground(Drawable d) {
		foot.setBackground(d);
	}

	private boolean canPull(boolean down) {
		if (!(content instanceof Pullable))
			return content != null;
		return down ? ((Pullable) content).canPullDown() : ((Pullable) content).canPullUp();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (busy || content == null)
			return false;
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			dragging = false;
		} else if (action == MotionEvent.ACTION_MOVE && !dragging) {
			float dy = ev.getY() - startY;
			if (Math.abs(dy) > touchSlop && canPull(dy > 0)) {
				dragging = true;
				fromTop = dy > 0;
				startY = ev.getY();
			}
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return content != null && !busy;
		case MotionEvent.ACTION_MOVE:
			if (!dragging)
				return false;
			float moved = (startY - ev.getY()) / 2;
			int y = Math.round(fromTop ? Math.min(moved, 0) : Math.max(moved, 0));
			scrollTo(0, y);
			(fromTop ? head : foot).show(Math.abs(y) >= edgeHeight ? Edge.RELEASE : Edge.PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging)
				return false;
			dragging = false;
			if (Math.abs(getScrollY()) >= edgeHeight) {
				busy = true;
				Edge edge = fromTop ? head : foot;
				edge.show(Edge.BUSY);
				scrollTo(0, fromTop ? -edgeHeight : edgeHeight);
				if (listener != null) {
					if (fromTop)
						listener.onRefresh(this);
					else
						listener.onLoadMore(this);
				}
			} else {
				scrollTo(0, 0);
			}
			return true;
		}
		return false;
	}

	private void finish(final Edge edge) {
		edge.show(Edge.DONE);
		postDelayed(new Runnable() {
			public void run() {
				busy = false;
				scrollTo(0, 0);
				edge.show(Edge.PULL);
			}
		}, 300);
	}

	private static class Edge extends LinearLayout {
		static final int PULL = 0, RELEASE = 1, BUSY = 2, DONE = 3;
		final ImageView icon;
		final ProgressBar progress;
		final TextView text;
		final String[] labels;
		Drawable normal, success, fail;

		Edge(Context context, String pull, String release, String busy) {
			super(context);
			setGravity(Gravity.CENTER);
			labels = new String[] { pull, release, busy, "" };
			icon = new ImageView(context);
			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			text = new TextView(context);
			text.setPadding(16, 0, 0, 0);
			addView(icon);
			addView(progress);
			addView(text);
			show(PULL);
		}

		void show(int state) {
			text.setText(labels[state]);
			progress.setVisibility(state == BUSY ? VISIBLE : GONE);
			icon.setImageDrawable(state == DONE ? success : normal);
			icon.setVisibility(state == BUSY || icon.getDrawable() == null ? GONE : VISIBLE);
			icon.setRotation(state == RELEASE ? 180 : 0);
		}
	}
}
