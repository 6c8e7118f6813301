/*
 * Base for pages whose layout holds a pull-to-refresh control. initViews looks up the refresh
 * layout and its content view, styles the control through FragmentHelper, and exposes the content
 * view as listView or gridView depending on its type. Subclasses call initViews once their layout
 * is inflated, then onLoadMoreComplete after a load-more round. The static findImageViewByTag
 * locates an image beside a tagged view, and dismissLoadingDelayed hides the app's loading
 * indicator a second later.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableGridView;
import com.pulltolist.pulltorefresh.pullableview.PullableListView;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;

public class BaseRefreshFragment extends Fragment {
    protected PullToRefreshLayout refreshLayout = null;
    protected PullableListView listView = null;
    protected PullableGridView gridView = null;
    protected View contentView = null;
    private View pullableView = null; // the pull-to-refresh content view; contentView stays the page's own
    /**
     * Handler() binds to the Looper of the thread that builds the fragment, so the delayed work
     * posted here runs on that thread.
     */
    private Handler handler = new Handler();

    protected void initViews(View contentView) {
        refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_view);
        this.pullableView = contentView.findViewById(R.id.content_view);
        FragmentHelper.styleRefreshLayout(contentView);
        // Scrolling cache and smooth scrollbar are turned on only for AbsListView content; other
        // content views are left as they are.
        if (this.pullableView != null && this.pullableView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) this.pullableView;
            absListView.setScrollingCacheEnabled(true);
            absListView.setSmoothScrollbarEnabled(true);
        }
        // Each of listView and gridView is null unless the content view is of that type, so
        // callers must null-check the one they use.
        listView = getPullableListView();
        gridView = getPullableGridView();
    }

    private PullableListView getPullableListView() {
        if (pullableView instanceof PullableListView) {
            return (PullableListView) pullableView;
        }
        return null;
    }

    private PullableGridView getPullableGridView() {
        if (pullableView instanceof PullableGridView) {
            return (PullableGridView) pullableView;
        }
        return null;
    }

    /**
     * 通过Tag找ImageView
     *
     * @param root   根view
     * @param tag    tag
     * @param viewId viewId
     * @return ImageView
     */
    public static ImageView findImageViewByTag(View root, Object tag, int viewId) {
        if (root == null || tag == null)
            return null;
        // The ImageView is looked up from the tagged view's parent, so it may be a sibling of the
        // tagged view, for example the icon next to a label whose tag is a URL. The result is null
        // when root or tag is null, no view carries the tag, the parent is null, or viewId does
        // not name an ImageView.
        View view = root.findViewWithTag(tag);
        if (view == null)
            return null;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            view = parent.findViewById(viewId);
            if (view instanceof ImageView)
                return (ImageView) view;
        }
        return null;
    }

    /**
     * 完成更多加载，通知列表
     */
    protected void onLoadMoreComplete() {
        // Stays a no-op until initViews has found a refresh layout.
        if (refreshLayout != null) {
            refreshLayout.loadmoreCompleted();
        }
    }

    /**
     * 延迟关闭加载
     */
    protected void dismissLoadingDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getActivity() is read when the runnable runs, 1000 ms after scheduling, not at
                // the moment it is posted.
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 1000);
    }
}
