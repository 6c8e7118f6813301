// Stand-in for the SlidingMenu library (renamed package com.menucontroller.slidemenu.library): content that slides aside to show a menu on the left and/or right.
package com.menucontroller.slidemenu.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0, RIGHT = 1, LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;

	private final FrameLayout menu;
	private final FrameLayout secondaryMenu;
	private final FrameLayout above;
	private final int touchSlop;
	private final int marginWidth;
	private int mode = LEFT;
	private int behindOffset;
	private int secondaryOffset;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int touchModeBehind = TOUCHMODE_MARGIN;
	private float fadeDegree = 0.33f;
	private int shadowWidth;
	private boolean dragging;
	private float downX, startTranslation;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		menu = new FrameLayout(context);
		secondaryMenu = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(secondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
		setMode(LEFT);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public View getContent() {
		return above.getChildCount() > 0 ? above.getChildAt(0) : null;
	}

	public void setMenu(View view) {
		menu.removeAllViews();
		menu.addView(view);
	}

	public void setSecondaryMenu(View view) {
		secondaryMenu.removeAllViews();
		secondaryMenu.addView(view);
	}

	/** LEFT, RIGHT or LEFT_RIGHT. */
	public void setMode(int mode) {
		// Any value is accepted here. The library throws IllegalStateException for anything other
		// than LEFT, RIGHT or LEFT_RIGHT.
		this.mode = mode;
		menu.setVisibility(mode == RIGHT ? GONE : VISIBLE);
		secondaryMenu.setVisibility(mode == LEFT ? GONE : VISIBLE);
	}

	public int getMode() {
		return mode;
	}

	/** How much of the content stays in view while the (left) menu is open. */
	public void setBehindOffset(int px) {
		behindOffset = px;
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	/** How much of the content stays in view while the secondary (right) menu is open. */
	public void setSecondaryMenuOffset(int px) {
		secondaryOffset = px;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setTouchModeBehind(int touchMode) {
		touchModeBehind = touchMode;
	}

	/** How far the menu fades while it is covered, 0 (not at all) to 1. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setShadowWidth(int px) {
		// The width is only stored and no shadow is drawn. The library paints its shadow drawable
		// at this width along the content's edge.
		shadowWidth = px;
	}

	public int getShadowWidth() {
		return shadowWidth;
	}

	public void showMenu() {
		slideTo(getWidth() - behindOffset);
	}

	public void showSecondaryMenu() {
		slideTo(-(getWidth() - secondaryOffset));
	}

	public void showContent() {
		slideTo(0);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else if (mode == RIGHT)
			showSecondaryMenu();
		else
			showMenu();
	}

	public boolean isMenuShowing() {
		return above.getTranslationX() != 0;
	}

	private void slideTo(float x) {
		// Only the content moves, always over 250 ms. The library also scrolls the menu by its
		// scroll scale and times the slide from its distance and speed.
		above.animate().translationX(x).setDuration(250).setUpdateListener(null).start();
		fade(x);
	}

	private void fade(float x) {
		float open = getWidth() == 0 ? 1 : Math.abs(x) / getWidth();
		// The menu fades through the view's alpha here. The library instead paints a black layer
		// over the menu.
		float alpha = 1 - fadeDegree * (1 - open);
		menu.setAlpha(alpha);
		secondaryMenu.setAlpha(alpha);
		menu.setVisibility(mode != RIGHT && x >= 0 ? VISIBLE : INVISIBLE);
		secondaryMenu.setVisibility(mode != LEFT && x <= 0 ? VISIBLE : INVISIBLE);
	}

	private float clamp(float x) {
		float max = mode == RIGHT ? 0 : getWidth() - behindOffset;
		float min = mode == LEFT ? 0 : -(getWidth() - secondaryOffset);
		return Math.max(min, Math.min(max, x));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean open = isMenuShowing();
		int touchMode = open ? touchModeBehind : touchModeAbove;
		if (touchMode == TOUCHMODE_NONE)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			startTranslation = above.getTranslationX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			boolean inMargin = open || downX < marginWidth || downX > getWidth() - marginWidth;
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop && (touchMode == TOUCHMODE_FULLSCREEN || inMargin))
				dragging = true;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				float x = clamp(startTranslation + ev.getX() - downX);
				above.setTranslationX(x);
				fade(x);
			}
			return dragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging)
				return false;
			dragging = false;
			float x = above.getTranslationX();
			if (x > (getWidth() - behindOffset) / 2f)
				showMenu();
			else if (x < -(getWidth() - secondaryOffset) / 2f)
				showSecondaryMenu();
			else
				showContent();
			return true;
		}
		return false;
	}
}
