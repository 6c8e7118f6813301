/*
 * Wraps a subclass's content layout inside a progress layout and keeps that combined view for the
 * life of the fragment. On the first onCreateView the content is inflated into content_container.
 * Later calls return the same root after detaching it from its old parent. showContent switches
 * between the content and progress containers on loadingHandler. initView, bindListeners and
 * onViewsReady run after every onCreateView, including reuse, so overrides must tolerate repeated
 * calls.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.jam.R;

/**
 * 带Loading界面的Fragment
 */
public class LoadingFragment extends AbstractSongOptionsFragment {
    protected View contentView2 = null;
    protected View rootView = null;
    private View progressContainer = null;
    private TextView progressText = null;
    private ViewGroup contentContainer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getProgressLayoutId(), null);
            // getContentLayoutId() supplies the layout id; the base value 0 names no layout, so
            // subclasses are expected to return a real one.
            contentView2 = inflater.inflate(getContentLayoutId(), null);
            contentView = contentView2; // the content layout, which the pages' initView read as contentView

            progressContainer = rootView.findViewById(R.id.progress_container);
            progressText = (TextView) rootView.findViewById(R.id.progress_text);
            contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);

            // Clears any children declared in content_container so the content layout becomes its
            // only child.
            contentContainer.removeAllViews();
            // contentView2 was inflated without a parent, so its XML layout params were dropped;
            // MATCH_PARENT in both directions makes it fill the container.
            contentContainer.addView((contentView2), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // 复用的根视图可能已从旧容器中移除
            ViewGroup oldParent = (ViewGroup) rootView.getParent();
            if (oldParent != null) {
                // A View can have only one parent, and adding a still-attached root to the new
                // container would throw IllegalStateException.
                oldParent.removeView(rootView);
            }
        }
        initView();
        bindListeners();
        onViewsReady();

        return rootView;
    }

    static class UiHandler extends Handler {
    }

    /**
     * 通过handler切换内容区与进度区的显示
     * 
     * @param show true显示内容，false显示进度
     */
    protected void showContent(final boolean show) {
        // Posted to loadingHandler so the switch runs on that handler's thread. Afterwards exactly one
        // of the two containers is visible.
        loadingHandler.post(new Runnable() {

            @Override
            public void run() {
                if (show) {
                    contentContainer.setVisibility(View.VISIBLE);
                    progressContainer.setVisibility(View.GONE);
                } else {
                    progressContainer.setVisibility(View.VISIBLE);
                    contentContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * UiHandler adds nothing to Handler, and because it is built with the no-argument constructor
     * it posts to the Looper of the thread that creates the fragment.
     */
    protected UiHandler loadingHandler = new UiHandler();

    protected int getProgressLayoutId() {
        return R.layout.fragment_custom_progress;
    }

    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public void onViewsReady() {
    }

    @Override
    public boolean isActive() {
        // Always reports active unless a subclass overrides it.
        return true;
    }
}
