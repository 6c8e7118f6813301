package com.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView used by the sliding pages; ScrollerStateListener marks a listener of its scroll
 * state (it declares no callback of its own).
 */
public class ScrollerView extends ScrollView {

    public interface ScrollerStateListener {
    }

    public ScrollerView(Context context) {
        super(context);
    }

    public ScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
