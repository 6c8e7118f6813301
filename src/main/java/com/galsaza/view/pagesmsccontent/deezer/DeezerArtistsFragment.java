package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.deezer.DeezerConfig;
import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.deezer.DeezerItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

/**
 * Deezer's artists fragment
 */
public class DeezerArtistsFragment extends DeezerBaseFragment
{

    // 根ArtistEntry - 根artistEntry.data保存所有艺术家的信息
    private DeezerEntry entry = null;

    // 艺术家列表数据适配器
    private DeezerItemAdapter adapter = null;

    // 是否显示header
    private boolean showHeader = false;

    // 显示的标题
    String title = "";
    // list为空时要显示的字符串
    String emptyText = "";
    // 当前请求的url
    String contentId = "";

    // header左侧返回按钮
    private Button backButton;
    // header右侧更多按钮
    private Button moreButton;
    // header中间标题显示的view
    private TextView titleView;

    // onPause时保存的gridView状态，onResume时恢复
    private Parcelable listState;

    /******************************************************************************
     / func name：setContent(DeezerEntry content)
     / description: 设置初始Entry（url相同时忽略）
     /  \param content
     / return: void
     /******************************************************************************/
    public void setContent(DeezerEntry content)
    {
        // A null content is ignored, so a previously set entry stays in place.
        if (content == null)
            return;
        // An entry with the same url is kept, so pages already merged into it are not thrown away.
        // The grid only picks up a new entry when the view is first built or when the adapter is
        // empty at onResume.
        if (entry == null || !entry.url.equals(content.url))
        {
            entry = content;
        }
    }

    /******************************************************************************
     / func name：setShowHeader(boolean b)
     / description: 设置是否显示header
     /  \param b
     / return: void
     /******************************************************************************/
    public void setShowHeader(boolean b)
    {
        showHeader = b;
    }

    /******************************************************************************
     / func name：setTitle(String s)
     / description: 设置header中间显示的title
     /  \param s
     / return: void
     /******************************************************************************/
    public void setTitle(String s)
    {
        if (s != null)
        {
            title = s;
        }
    }

    /******************************************************************************
     / func name：setEmptyText(String text)
     / description: 设置adapter list为空时的显示字符串
     /  \param text
     / return: void
     /******************************************************************************/
    public void setEmptyText(String text)
    {
        if (text != null)
            emptyText = text;
    }

    /**
     * Created lazily in bindListeners and shared by both header buttons.
     */
    ButtonClickListener buttonClickListener = null;
    class ButtonClickListener implements View.OnClickListener
    {
        /******************************************************************************
           / func name：onClick(View v)
           / description: header左侧返回或者右侧更多按钮的点击
           / return: void
           /  \param v
           / \retval
           *******************************************************************************/
        @Override
        public void onClick(View v)
        {
            // Compared by identity. backButton and moreButton are assigned only when showHeader
            // was true at the time initView ran; otherwise they stay null.
            if (v == backButton)
            {
                FragmentHelper.popBackStack(getActivity());
            }
            else if (v == moreButton)
            {
                DeezerMoreFragment deezermorefragment = new DeezerMoreFragment();
                replaceFragment(getActivity(), R.id.vfrag, deezermorefragment, true);
            }
        }
    }

    /******************************************************************************
     / func name：onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     / description: 创建界面
     /  \param inflater
     / \param container
     / \param savedInstanceState
     / return: android.view.View
     /******************************************************************************/
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The view is inflated only once and reused when the fragment returns from the back stack.
        // Calls to setShowHeader, setTitle or setContent made after this point do not rebuild the
        // header or refill the grid.
        if (contentView == null)
        {
            contentView = layoutinflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initView();
            bindListeners();
            onViewsReady();
        }
        return contentView;
    }

    /******************************************************************************
     / func name：initView()
     / description: 初始化header和ptr gridView，创建DeezerItemAdapter对象
     / return: void
     /******************************************************************************/
    public void initView() {
        // Header views are looked up only in header mode. Otherwise the button fields stay null,
        // which bindListeners checks for.
        if (showHeader) {
            contentView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
            titleView = (TextView) contentView.findViewById(R.id.vtitle);
            titleView.setText(title);
            backButton = (Button) contentView.findViewById(R.id.vback);
            moreButton = (Button) contentView.findViewById(R.id.vmore);
            moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
            moreButton.setVisibility(View.VISIBLE);
        }

        ptrGridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
        ptrGridView.getRefreshableView().setHorizontalSpacing(DeezerConfig.px20Width);
        ptrGridView.getRefreshableView().setVerticalSpacing(0);
        ptrGridView.getRefreshableView().setNumColumns(2);
        ptrGridView.setPadding(DeezerConfig.px20Height, 0, DeezerConfig.px20Height, 0);
        adapter = new DeezerItemAdapter(this);
        ptrGridView.setAdapter(adapter);

        // Fills the grid from data that was already loaded. If the list is empty or null, onResume
        // fetches the first page instead.
        if (entry != null && entry.data != null && entry.data.list != null && entry.data.list.size() > 0)
        {
            adapter.setData(entry.data.list);
        }
    }

    /******************************************************************************
     / func name：bindListeners()
     / description: 初始化Ptr上拉监测翻页，设置header btn点击监听，gridview item点击监听
     / return: void
     /******************************************************************************/
    public void bindListeners() {
        // Paging follows entry.data.paging.next. showContent replaces entry with every loaded
        // page, so next always comes from the latest page.
        ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            /******************************************************************************
             / func name：onPullDownToRefresh(PullToRefreshBase<GridView> refreshview)
             / description: 不处理
             / return: void
             /******************************************************************************/
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshview) {
            }

            /******************************************************************************
             / func name：onPullUpToRefresh(PullToRefreshBase<GridView> refreshview)
             / description: 上拉自动翻页监测
             / return: void
             /******************************************************************************/
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshview) {
                // 可以翻页的要求：
                // 1. entry不为null
                // 2. entry.data不为null
                // 3. entry.data.paging不为null
                // 4. entry.data.paging.next不为空
                if (entry == null
                        || entry.data == null
                        || (entry.data.paging == null || StringUtils.isEmpty(entry.data.paging.next)))
                {
                    // Without this call the refresh indicator would stay visible when there is no
                    // further page.
                    stopRefreshing();
                    return;
                }

                if (loadCallback == null)
                {
                    loadCallback = new ArtistsLoadCallback();
                }
                // Stored so that onError retries the same url that just failed.
                contentId = entry.data.paging.next;

                // true marks this as a paging load. onLoaded passes its flag on to showContent,
                // which then appends the items instead of replacing them.
                DeezerEntryService.getEntry(contentId, true, loadCallback);
            }

        });

        if (showHeader)
        {
                if (buttonClickListener == null) {
                    buttonClickListener = new ButtonClickListener();
                }
                if (backButton != null) {
                    backButton.setOnClickListener(buttonClickListener);
                }

                if (moreButton != null) {
                    moreButton.setOnClickListener(buttonClickListener);
                }
            }


        ptrGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /******************************************************************************
             / func name：onItemClick(AdapterView<?> parent, View view, int position,
             / long id)
             / description: gridView item点击事件处理, 点击后创建并替换显示DeezerSectionFragment
             / return: void
             / param: parent - 点击的相应的adapter
             / param: view - 点击的相应的adapterView
             / param: position - 点击项在adapter中的位置
             / param: id - 点击项的id
             /******************************************************************************/
            public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
                // The position indexes adapter.getData() directly, and the cast requires that
                // every element is a DeezerEntry.
                DeezerEntry deezerentry = (DeezerEntry) adapter.getData().get(i);
                DeezerSectionFragment sectionFragment = new DeezerSectionFragment();
                sectionFragment.setEntry(deezerentry);
                replaceFragment(getActivity(), R.id.vfrag, sectionFragment, true);
            }
        });
    }

    /******************************************************************************
     / func name：stopRefreshing()
     / description:关闭翻页Ptr状态
     / return: void
     /******************************************************************************/
    private void stopRefreshing() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ptrGridView.onRefreshComplete();
            }
        });
    }

    /******************************************************************************
       / func name：onViewsReady()
       / description: 设置contentview背景色
       / return: void
       *******************************************************************************/
    public void onViewsReady() {
        contentView.setBackgroundColor(Color.parseColor("#ffffffff"));
    }

    /******************************************************************************
     / func name：onActivityCreated(Bundle savedInstanceState)
     / description: 关闭gridView仅滚动模式，设置为上拉翻页
     / return: void
     / param: savedInstanceState
     /******************************************************************************/
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Pulling only from the end means the user can page forward but never refresh from the
        // top.
        ptrGridView.setJustScrolling(false);
        ptrGridView.setMode(loadMoreEnabled ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
    }

    public void onResume() {
        super.onResume();

        // Without an entry there is no url to load, so the grid stays as it is.
        if (entry == null)
            return;
        // The fetch happens only when the adapter is empty. Returning from the back stack keeps
        // the pages already loaded and the scroll position.
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            if (loadCallback == null) {
                loadCallback = new ArtistsLoadCallback();
            }

            showLoadingMessage(resources.getString(R.string.loading), true, 15000L);

            // The first page always comes from entry.url. contentId is kept so that onError can
            // retry it.
            contentId = entry.url;
            // The value returned here is shown at once as synchronous. A null or empty result
            // neither closes the loading message nor shows the empty view; that is left to the
            // callback.
            DeezerEntry deezerentry = DeezerEntryService.getEntry(contentId, false, loadCallback);
            showContent(deezerentry, false, true);
        }
        // Restored after any reload, so the scroll position saved in onPause is applied again.
        if (listState != null) {
            ptrGridView.getRefreshableView().onRestoreInstanceState(listState);


        }
    }

    public void onPause() {
        super.onPause();
        listState = ptrGridView.getRefreshableView().onSaveInstanceState();
    }

    /******************************************************************************
     / func name：showContent(DeezerEntry entry, boolean loadMore, boolean synchronous)
     / description: 显示加载结果 \n
     		1. entry为null：synchronous为false时关闭loading \n
     		2. 翻页模式：无数据时提示“No more”，有数据时追加entry.data.list \n
     		3. 非翻页模式：无数据时显示emptyview（synchronous为true时不显示），有数据时替换list
     / return: void
     / param: entry
     / param: loadMore - 是否为翻页加载
     / param: synchronous - 是否为同步返回的结果
     /******************************************************************************/
    private void showContent(DeezerEntry deezerentry, boolean loadMore, boolean synchronous) {
        // hasItems is true only when the result has at least one item.
        boolean hasItems = true;
        List list;
        if (deezerentry == null) {
            if (!synchronous)
                WAApplication.instance.showLoading(getActivity(), false, null);
        } else {
            // entry is replaced even when the result is empty. Its paging.next then decides
            // whether more pages are requested.
            entry = deezerentry;
            if (deezerentry.data == null || deezerentry.data.list == null || deezerentry.data.list.size() <= 0)
                hasItems = false;
            if (loadMore) {//加载更多模式
                if (!hasItems) {//list为空
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.No_more));
                } else {
                    list = adapter.getData();
                    // When the adapter has no list, the new page is dropped rather than shown.
                    if (list != null) {
                        // Appends to the adapter's own list in place, then hands the same list
                        // back to the adapter.
                        list.addAll(deezerentry.data.list);
                        adapter.setData(list);
                    }
                }
            } else {
                if (!hasItems) {//无数据
                    // An empty synchronous result leaves the current list alone and shows no empty
                    // view.
                    if (!synchronous) {
                        adapter.setData((List) null);
                        showEmptyView(contentView, true, emptyText);
                    }
                } else {//有数据，刷新
                    adapter.setData(deezerentry.data.list);
                    showEmptyView(contentView, false, null);
                }
            }
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    ArtistsLoadCallback loadCallback = null;
    class ArtistsLoadCallback implements DeezerEntryService.LoadCallback<DeezerEntry>
    {

        /**
         * A single callback instance serves both the first load and paging, so failures from
         * either add up in this one counter.
         */
        private int count = 0;

        @Override
        public void onSuccess(DeezerEntry deezerentry, boolean loadMore)
        {
            // A null result returns early. It does not stop the refresh indicator and does not
            // reset the retry count.
            if (deezerentry == null)
                return;
            // Any success resets the counter, so each new run of failures gets a fresh set of
            // retries.
            count = 0;
            stopRefreshing();
            showContent(deezerentry, loadMore, false);
        }

        @Override
        public void onError(Throwable throwable, boolean loadMore)
        {
            count++;
            // The call is retried while count is 1, 2 and 3. The fourth consecutive error gives
            // up, which makes four requests in total.
            if (count <= 3)
            {
                DeezerEntryService.getEntry(contentId, loadMore, this);
            } else
            {
                count = 0;
                // Called directly here, unlike stopRefreshing, which posts the completion through
                // handler.
                ptrGridView.onRefreshComplete();
                WAApplication.instance.showLoading(getActivity(), false, null);
                DebugLog.logVerbose("Deezer", "FragDeezerArtists\u4e2d\u83b7\u53d6ArtistEntry\u5931\u8d25\u8d85\u8fc73\u6b21");
                checkDeezerUser((DeezerBaseFragment.LoginCallback) (null));
            }
        }

    }
}
