/*
 * Fixes the getView flow for swipeable list rows: a new row is made by newView and set up by the
 * helper, a recycled row is rebound to its new position, then bindView fills it with data. getView
 * is final so subclasses cannot skip the swipe bookkeeping.
 */
package com.views.view.swipelayout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * swipe列表适配器
 */
public abstract class SwipeListAdapter extends BaseAdapter implements SwipeAdapterContract, SwipeAdapterHost {
    /**
     * Built with this adapter while the field initializer runs, before any subclass constructor
     * body.
     */
    protected SwipeAdapterHelper helper = new SwipeAdapterHelper(this);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View reuseView;
        //1 create or rebind
        if (convertView == null) {
            reuseView = newView(position, parent);
            helper.setupSwipeLayout(reuseView, position);
        } else {
            reuseView = convertView;
            helper.rebindSwipeLayout(reuseView, position);
        }

        //2 fill data
        bindView(position, reuseView);

        return reuseView;
    }

    public abstract View newView(int position, ViewGroup parent);

    public abstract void bindView(int position, View contentView);

    public void closeAllItems() {
        helper.closeAllItems();
    }

}
