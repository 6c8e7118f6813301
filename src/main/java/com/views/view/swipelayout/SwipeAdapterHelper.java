/*
 * Attaches swipe listeners to the SwipeLayout inside each list row and keeps them pointed at the
 * right position as rows are recycled. setupSwipeLayout runs once per new row view, stores a
 * ViewHolderTag on the layout and records the layout in swipeLayouts; rebindSwipeLayout later
 * reads that tag and moves its listeners to the new position.
 */
package com.views.view.swipelayout;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * swipe layout adapter helper
 */
public class SwipeAdapterHelper extends SwipeHelper {
    protected BaseAdapter adapter;

    public SwipeAdapterHelper(BaseAdapter adapter) {
        super(adapter);
        this.adapter = adapter;

    }

    public void setupSwipeLayout(View convertView, int position) {
        int stubResId = getSwipeLayoutId(position);

        LayoutListener layoutListener = new LayoutListener(position);
        SwipeLayout swipeLayout;
        SwipeStateListener swipeStateListener;

        swipeLayout = (SwipeLayout) convertView.findViewById(stubResId);
        // A row layout lacking the view with id getSwipeLayoutId(position) fails fast here.
        if (swipeLayout == null) throw new IllegalStateException("can not find SwipeLayout in target view");

        swipeStateListener = new SwipeStateListener(position);
        swipeLayout.addSwipeListener(swipeStateListener);
        swipeLayout.addOnLayoutListener(layoutListener);

        swipeLayout.setTag(stubResId, new ViewHolderTag(position, swipeStateListener, layoutListener));

        swipeLayouts.add(swipeLayout);
    }

    public void rebindSwipeLayout(View convertView, int position) {
        int stubResId = getSwipeLayoutId(position);
        SwipeLayout swipeLayout;
        ViewHolderTag tag;

        swipeLayout = (SwipeLayout) convertView.findViewById(stubResId);
        if (swipeLayout == null) throw new IllegalStateException("can not find SwipeLayout in target view");

        // Only views that went through setupSwipeLayout carry this tag; any other view gets null
        // and fails with NullPointerException on the next line.
        tag = (ViewHolderTag) swipeLayout.getTag(stubResId);
        tag.stateListener.setPosition(position);
        tag.layoutListener.setPosition(position);
        tag.position = position;
    }

}
