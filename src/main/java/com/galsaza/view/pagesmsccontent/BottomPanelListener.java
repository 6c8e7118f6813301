/*
 * Bottom-bar click listener tied to a BottomPlayerFragment; its footer and control click handlers
 * do nothing.
 */
package com.galsaza.view.pagesmsccontent;

import android.view.View;

class BottomPanelListener extends PlayerBarFragment.ControlClickListener {

    final BottomPlayerFragment owner;

    BottomPanelListener(BottomPlayerFragment owner) {
        // ControlClickListener is an inner class of PlayerBarFragment, so owner is passed as its
        // enclosing instance.
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onFooterClick(View footer) {

    }

    @Override
    public void onControlClick(View control) {

    }


}
