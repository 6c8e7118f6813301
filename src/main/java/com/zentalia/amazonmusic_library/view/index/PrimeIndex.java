/*
 * One fragment class serves three modes, chosen by which of node and searchKey are set: the root
 * catalogue, a node's children, or search results. onCreateView builds the view once, wires back,
 * logout, search, retry and paging, and then calls load, which picks the PrimeNodePresenter
 * request for the mode and page token. Results return through the INodeView methods, which fill
 * the adapter, keep the next-page token and pass buy prompts and errors to the host listener.
 * Opening a row either shows a new PrimeIndex in framid or hands the node to the host for
 * playback.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView.PullLoadMoreRecyclerView;
import com.zentalia.amazonmusic_library.presenter.PrimeNodePresenter;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.INodeView;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;

import java.util.List;

/**
 * Amazon Music browse page. Without a node it shows the catalogue root and the search box; with
 * one (setNode) it shows that node's children. Nodes with children open a new page, playable ones
 * are handed to the host app (gotoPlay).
 */
public class PrimeIndex extends Fragment implements INodeView {
    /**
     * Rows per page for playback: positions 0 to 99 map to page 1 and 100 to 199 to page 2.
     */
    private static final int PAGE_SIZE = 100;

    private int framid;
    private String deviceuuid;
    private NodeInfo node;
    private String title;

    private View rootView;
    private TextView errorView;
    private PullLoadMoreRecyclerView listView;
    private NodeItemAdapter adapter;
    private PrimeNodePresenter presenter;
    /**
     * Token of the next page from the last setNodeData; an empty string asks for the first page.
     */
    private String nextPage = "";
    /**
     * True while a pull-to-load-more request is out, so setNodeData appends instead of replacing;
     * it is cleared on data and on error.
     */
    private boolean loadingMore;

    /**
     * Also copied to the static Constants; pages opened from here get the same value passed
     * explicitly.
     */
    public void setFramid(int framid) {
        this.framid = framid;
        Constants.framid = framid;
    }

    public void setDeviceuuid(String deviceuuid) {
        this.deviceuuid = deviceuuid;
        Constants.DEVICEUUID = deviceuuid;
    }

    public void setNode(NodeInfo node) {
        this.node = node;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the built view when the page comes back from the back stack, so the loaded rows
        // stay and load is not repeated.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.primemusic_index, container, false);
        // The root and search pages use the app-name string and a node page uses the node's title;
        // this title is also passed to gotoPlay.
        title = node == null ? getString(R.string.primemusic_primemusic_Amazon_Music) : node.getTitle();
        ((TextView) rootView.findViewById(R.id.primemusic_title)).setText(title);
        rootView.findViewById(R.id.primemusic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Node and search pages are opened on top of another page, so back pops the stack;
                // only the root page leaves through the host's indexBack.
                if (node != null || searchKey != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else if (AMConfig.mOnPrimeMusicListener != null) {
                    AMConfig.mOnPrimeMusicListener.indexBack(getActivity());
                }
            }
        });
        Button logout = (Button) rootView.findViewById(R.id.primemusic_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AMConfig.mOnPrimeMusicListener != null) {
                    AMConfig.mOnPrimeMusicListener.gotoLogout(getActivity(), framid);
                }
            }
        });
        EditText search = (EditText) rootView.findViewById(R.id.primemusic_search);
        // The box shows whenever node is null, which includes search result pages as well as the
        // root.
        search.setVisibility(node == null ? View.VISIBLE : View.GONE);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String key = v.getText().toString().trim();
                // Only the keyboard's search action with a non-blank key opens a results page;
                // other actions return false so the editor handles them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(key)) {
                    PrimeIndex result = new PrimeIndex();
                    result.setFramid(framid);
                    result.setDeviceuuid(deviceuuid);
                    // searchKey is set directly before the page is shown, so the first load in its
                    // onCreateView runs the search.
                    result.searchKey = key;
                    FragTabUtils.replaceFrag(getActivity(), framid, result, true);
                    return true;
                }
                return false;
            }
        });
        errorView = (TextView) rootView.findViewById(R.id.primemusic_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry restarts from the first page, and because showErrorView cleared
                // loadingMore the rows are replaced.
                load("");
            }
        });
        listView = (PullLoadMoreRecyclerView) rootView.findViewById(R.id.primemusic_list);
        adapter = new NodeItemAdapter(getActivity());
        adapter.setOnItemClickListener(new NodeItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, NodeInfo info) {
                openNode(position, info);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Set before the request so the answer is appended; the stored nextPage token
                // selects the following page.
                loadingMore = true;
                load(nextPage);
            }
        });
        presenter = new PrimeNodePresenter(getActivity(), this);
        load("");
        return rootView;
    }

    /**
     * Non-null only on a search results page.
     */
    private String searchKey;

    private void load(String next) {
        // For example, a search page's first load goes to getNodeDataBySearch, and its later pages
        // use "search/" plus Constants.KEYWORDS with the token. The root page uses an empty url,
        // and a local node's first page goes to getNodeDataByLocal. Any other node, or any later
        // page, uses pageUrl with the token.
        if (searchKey != null && TextUtils.isEmpty(next)) {
            presenter.getNodeDataBySearch(searchKey);
        } else if (node == null) {
            presenter.getNodeData(searchKey != null ? "search/" + Constants.KEYWORDS : "", next);
        } else if (node.isLocalNode() && TextUtils.isEmpty(next)) {
            presenter.getNodeDataByLocal(node);
        } else {
            presenter.getNodeData(pageUrl(node), next);
        }
    }

    /** Url of a node's children: its description up to '#' (see more rows use the page url). */
    static String pageUrl(NodeInfo info) {
        String url = ToolUtils.GetUrlByDesc(info.getDescription());
        return TextUtils.isEmpty(url) ? info.getCurrentUrl() : url;
    }

    private void openNode(int position, NodeInfo info) {
        NodeType type = info.getNodeType();
        // A browse type opens a child page only when the node has children; a browse row without
        // children falls through to the play checks below.
        boolean browse = type == NodeType.ListNode || type == NodeType.SongSet || type == NodeType.see_more
                || type == NodeType.tracks_see_more || type == NodeType.stations_seemore;
        if (browse && info.isHavChild()) {
            PrimeIndex child = new PrimeIndex();
            child.setFramid(framid);
            child.setDeviceuuid(deviceuuid);
            child.setNode(info);
            FragTabUtils.replaceFrag(getActivity(), framid, child, true);
            return;
        }
        // Search track rows count as playable even when isPlayNode is false; any other
        // non-playable row does nothing on click.
        if (!info.isPlayNode() && type != NodeType.catalog_tracks_search && type != NodeType.library_tracks_search) {
            return;
        }
        // A non-empty explanation is shown as an error report instead of playing.
        if (!TextUtils.isEmpty(info.getExplanation()) && AMConfig.mOnPrimeMusicListener != null) {
            AMConfig.mOnPrimeMusicListener.showErrorReports(getActivity(), info.getExplanation());
            return;
        }
        if (AMConfig.mOnPrimeMusicListener != null) {
            // Stations and station search results play as radio, which also sets the fourth
            // argument to 1 instead of 0. For example, row 150 gives page 150 / 100 + 1 = 2 and
            // index 150.
            boolean radio = type == NodeType.SongStation || type == NodeType.stations_search;
            AMConfig.mOnPrimeMusicListener.gotoPlay(getActivity(), info, radio, radio ? 1 : 0,
                    position / PAGE_SIZE + 1, info.getTotlePage(), position, title);
        }
    }

    @Override
    public void showLoading() {
        ToolUtils.showProgDlg(getActivity(), true, "");
    }

    @Override
    public void hideLoading() {
        ToolUtils.showProgDlg(getActivity(), false, "");
    }

    @Override
    public void setNodeData(List<NodeInfo> nodeInfos, NodeType nodeType, boolean isCanLoadMore, String nextPage) {
        hideErrorView();
        // Only load-more answers are appended; a first load or a retry replaces the rows.
        if (loadingMore) {
            adapter.addItems(nodeInfos);
        } else {
            adapter.setItems(nodeInfos);
        }
        loadingMore = false;
        this.nextPage = nextPage;
        // The list is told whether another page exists and that the current load has finished.
        listView.setHasMore(isCanLoadMore);
        listView.setPullLoadMoreCompleted();
    }

    @Override
    public void showBuyDialog(String result) {
        // The list's load is ended first, and result goes to the host's GotoBuy unchanged.
        listView.setPullLoadMoreCompleted();
        if (AMConfig.mOnPrimeMusicListener != null) {
            AMConfig.mOnPrimeMusicListener.GotoBuy(getActivity(), result);
        }
    }

    @Override
    public void showErrorView() {
        loadingMore = false;
        listView.setPullLoadMoreCompleted();
        // The tap-to-retry view appears only when no rows are shown; a failed load-more keeps the
        // existing rows and shows nothing.
        if (adapter.getItemCount() == 0) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorport(String result) {
        listView.setPullLoadMoreCompleted();
        if (AMConfig.mOnPrimeMusicListener != null) {
            AMConfig.mOnPrimeMusicListener.showErrorReports(getActivity(), result);
        }
    }
}
