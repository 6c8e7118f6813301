/*
 * Extends ScrollView so that every scroll-offset change is passed, with the new and old offsets,
 * to one optional listener after the base class has handled it; setting a listener replaces the
 * previous one.
 */
package com.galsaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to a listener.
 */
public class ObserveScrollView extends ScrollView {

    /**
     * Null means scroll changes are not reported.
     */
    private OnScrollListener scrollListener = null;

    public ObserveScrollView(Context context) {
        super(context);
    }

    public ObserveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollListener {
        void onScrollChanged(int newScrollX, int newScrollY, int oldScrollX, int oldScrollY);
    }
}
