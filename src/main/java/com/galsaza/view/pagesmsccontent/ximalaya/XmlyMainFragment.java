/*
 * Top-level Ximalaya page: loads the category list once, when the activity is created, and shows
 * it in a list whose rows each open an XmlyClassifyFragment for the tapped category. No request is
 * sent unless a device controller exists. A 15-second timer hides the loading dialog in case the
 * request never answers, while both callbacks hide it themselves. Pull gestures only end their
 * animations, and the search button opens the search page.
 */
package com.galsaza.view.pagesmsccontent.ximalaya;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.action.ximalaya.XmlyItemInfo;
import com.galsaza.adapter.ximalaya.XmlyItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchMainFragment;

import java.util.List;
import java.util.TimerTask;

public class XmlyMainFragment extends MusicContentBaseFragment {

    private TextView titleView=null;

    private Button backButton=null;
    private Button moreButton=null;

    /**
     * Created in initView and filled only by dataCallback.
     */
    private XmlyItemAdapter adapter = null;

    Handler handler = new Handler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCategories();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is only created in initView, so it can still be null here.
        if (adapter != null)
            adapter.getImageLoader().release();
    }

    @Override
    public void initView() {
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        backButton = (Button) contentView.findViewById(R.id.vback);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        titleView.setText(WAApplication.instance.getResources().getString(R.string.XIMALAYA).toUpperCase());

        setEmptyText(contentView, WAApplication.instance.getResources().getString(R.string.Nothing));
        setEmptyVisible(false);

        initViews(contentView);
        adapter = new XmlyItemAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {

        bindBackButton(backButton);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Neither pull gesture reloads; the list loaded once in onActivityCreated stays as
                // it is.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // The tapped category is handed to the classify page, which reads its id and
                // title.
                XmlyItemInfo info = (XmlyItemInfo) adapter.getItems().get(pos);
                XmlyClassifyFragment f =new XmlyClassifyFragment();
                f.setItemInfo(info);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, f, true);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XmlySearchMainFragment f =new XmlySearchMainFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, f, true);
            }
        });

    }

    @Override
    public void onViewsReady() {
        showContent(true);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.frag_menu_xmly_main;
    }

    private void loadCategories() {
        // Without a device controller no request is sent and the empty view shows instead.
        if (WAApplication.instance.getDeviceController() == null) {
            setEmptyVisible(true);
            return;
        }
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));

        // The timer runs the task on its own thread; the task cancels the timer so that thread
        // ends after firing once.
        final java.util.Timer timer = new java.util.Timer();

        // hide the loading dialog after 15 seconds in case no response arrives
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        };
        // The timer is not cancelled when a response arrives, so the dialog is hidden again at 15
        // seconds even after a quick answer.
        timer.schedule(task, 15 * 1000);
        XimalayaApi.getCategories(dataCallback);
    }

    XimalayaApi.ItemCallback dataCallback = new XimalayaApi.ItemCallback() {
        @Override public void onSuccess(List<XmlyItemInfo> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // The condition reduces to items being non-null and non-empty.
            if (items != null && (items == null || items.size() > 0)) {
                setEmptyVisible(false);
            } else {
                setEmptyVisible(true);
            }

            // The items are set whether or not the check above passed.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        @Override public void onFailure(Throwable e) {
            // On failure the rows already shown stay, and only the empty view is turned on.
            WAApplication.instance.showLoading(getActivity(), false, null);
            setEmptyVisible(true);
        }
    };

}
