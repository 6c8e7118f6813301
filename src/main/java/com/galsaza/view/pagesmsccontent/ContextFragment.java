/*
 * Base fragment that stores the application context on attach and gives subclasses empty setup
 * hooks to override. onCreateView returns no view.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ContextFragment extends BaseRefreshFragment {

    protected Context context;

    public ContextFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept rather than the activity, so this field does not hold
        // the activity alive.
        this.context = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void initView() {

    }

    public void bindListeners() {

    }

    public void onViewsReady() {
    }

}
