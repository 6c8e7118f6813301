/*
 * Base fragment that inflates the layout id supplied by the subclass and keeps it in rootView, so
 * the subclass hooks can look up child views. Once the host activity is created, it runs
 * initValues, initData and initListener in that fixed order. show and hide drive the shared
 * progress dialog in ToolUtils.
 */
package com.zentalia.amazonmusic_library.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zentalia.amazonmusic_library.utils.ToolUtils;

public abstract class BaseFragment extends Fragment {
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(getLayoutId(), container, false);

        return rootView;
    }

    protected void show(String message) {
        ToolUtils.showProgDlg(getActivity(), 10000L, message);
    }

    protected void hide() {
        ToolUtils.showProgDlg(getActivity(), false, "");
    }

    protected abstract int getLayoutId();

    protected abstract void initValues();

    protected abstract void initData();

    protected abstract void initListener();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The three hooks run here rather than in onCreateView, so rootView is already set and
        // getActivity() is available when they run.
        initValues();
        initData();
        initListener();
    }

}
