/*
 * Loads Prime music node listings through PrimeModel, turns each JSON response into NodeInfo
 * entries and hands them to an INodeView. Three entry paths end in ParseResult: a URL fetch that
 * may splice in a next-page segment (with or without a navigation label), a keyword search, and a
 * re-parse of JSON cached on a local node. Each network path shows the loading indicator before
 * its request and hides it in every listener callback. ParseResult reads fields inherited from
 * BasePresenter right after calling GetItemNodes. refreshToken renews the session and then either
 * clears the error view or fetches again.
 */
package com.zentalia.amazonmusic_library.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.ItemDescription;
import com.zentalia.amazonmusic_library.bean.NavigationNodeSummary;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.bean.PlayableBean;
import com.zentalia.amazonmusic_library.bean.TrackDefintionInfo;
import com.zentalia.amazonmusic_library.bean.TrackInstances;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.model.OnGetResultListener;
import com.zentalia.amazonmusic_library.model.prime.PrimeModel;
import com.zentalia.amazonmusic_library.presenter.iPresenter.IOneLevelPresenter;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.GsonCore;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.INodeView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimeNodePresenter extends BasePresenter implements IOneLevelPresenter {
    private PrimeModel primeModel;
    /**
     * Kept so refreshToken can cast it to FragmentActivity for the login redirect, so when a
     * refresh fails it must be a FragmentActivity or the cast throws ClassCastException.
     */
    private Context context;
    private INodeView oneLevelView;

    public PrimeNodePresenter(Context context, INodeView oneLevelView) {
        this.context = context;
        this.oneLevelView = oneLevelView;
        primeModel = new PrimeModel(context);
    }

    @Override
    public void getNodeData(String path_url, String nextpage_path) {
        // A null or empty next-page segment leaves the URL as is. Otherwise the segment goes
        // before the first '?', e.g. "browse/x?a=1" with "/p2" becomes "browse/x/p2?a=1". Without
        // a query it is appended, e.g. "browse/x" becomes "browse/x/p2".
        if (nextpage_path != null && !nextpage_path.equals("")) {
            if (path_url.contains("?")) {//拼接分页数据
                StringBuffer stringBuffer = new StringBuffer(path_url);
                stringBuffer.insert(stringBuffer.indexOf("?"), nextpage_path);
                path_url = new String(stringBuffer);
                Log.d("NodeFragment", "   path_url11=" + path_url);
            } else {
                path_url = path_url + nextpage_path;
            }
        }
        oneLevelView.showLoading();
        Log.d("NodeFragment", "   path_url_f=" + path_url);
        // path_url is reassigned above, so the anonymous listener needs this effectively final
        // copy to capture the final URL.
        String path_url_f = path_url;
        primeModel.getPrimeNodeData(path_url, new OnGetResultListener() {
            @Override
            public void onSuccess(String result) {
                try {

                    // No navigation label on this path. nextpage_path is passed on so ParseResult
                    // can tell a first page from a load-more page.
                    ParseResult(path_url_f, result, null, nextpage_path);
                } catch (JSONException e) {
                    e.printStackTrace();
                    oneLevelView.showErrorView();
                } finally {
                    oneLevelView.hideLoading();
                }
            }

            @Override
            public void onNeedBuy(String result) {
                oneLevelView.showBuyDialog(result);
                oneLevelView.hideLoading();
            }

            @Override
            public void onShowMsg(String result) {
                oneLevelView.showErrorport(result);
                oneLevelView.hideLoading();
            }

            @Override
            public void onError(Exception e, int tag) {
                oneLevelView.hideLoading();
                oneLevelView.showErrorView();
            }
        });
    }

    @Override
    public void getNodeData(String pathUrl, String navigationlab, String nextpage_path) {
        Log.d("NodeFragment", "   path_url=" + pathUrl);
        if (nextpage_path != null && !nextpage_path.equals("")) {
            if (pathUrl.contains("?")) {//拼接分页数据
                StringBuffer stringBuffer = new StringBuffer(pathUrl);
                stringBuffer.insert(stringBuffer.indexOf("?"), nextpage_path);
                pathUrl = new String(stringBuffer);
                Log.d("NodeFragment", "   path_url11=" + pathUrl);
            } else {
                pathUrl = pathUrl + nextpage_path;
            }
        }
        oneLevelView.showLoading();
        Log.d("NodeFragment", "   path_url_f=" + pathUrl);
        String path_url_f = pathUrl;
        primeModel.getPrimeNodeData(pathUrl, new OnGetResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("TwoLevelActivity", "   result=" + result);
                    ParseResult(path_url_f, result, navigationlab, nextpage_path);
                } catch (JSONException e) {
                    e.printStackTrace();
                    oneLevelView.showErrorView();
                } finally {
                    oneLevelView.hideLoading();
                }
            }

            @Override
            public void onNeedBuy(String result) {
                oneLevelView.showBuyDialog(result);
                oneLevelView.hideLoading();
            }

            @Override
            public void onShowMsg(String result) {
                oneLevelView.showErrorport(result);
                oneLevelView.hideLoading();
            }

            @Override
            public void onError(Exception e, int tag) {
                oneLevelView.hideLoading();
                oneLevelView.showErrorView();
            }
        });
    }

    @Override
    public void getNodeDataBySearch(final String searchKey) {
        oneLevelView.showLoading();
        primeModel.getNodeDataBySearch(searchKey, new OnGetResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Every search result node records "search/" as its current URL, and the empty
                    // next-page value makes ParseResult treat the response as a first page.
                    ParseResult("search/", result, null, "");
                    String s = searchKey;
                    // If UTF-8 encoding throws, the raw key is kept. Otherwise "hello world" is
                    // stored as "?keywords=hello+world", because URLEncoder turns spaces into '+'.
                    try {
                        s = URLEncoder.encode(searchKey, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Reached only after ParseResult returns without a JSONException, so a failed
                    // parse leaves the previous keywords in place.
                    Constants.KEYWORDS = "?keywords=" + s;
                } catch (JSONException e) {
                    e.printStackTrace();
                    oneLevelView.showErrorView();
                } finally {
                    oneLevelView.hideLoading();
                }
            }

            @Override
            public void onNeedBuy(String result) {
                oneLevelView.showBuyDialog(result);
                oneLevelView.hideLoading();
            }

            @Override
            public void onShowMsg(String result) {
                oneLevelView.showErrorport(result);
                oneLevelView.hideLoading();
            }

            @Override
            public void onError(Exception e, int tag) {
                oneLevelView.hideLoading();
                oneLevelView.showErrorView();
            }
        });
    }

    @Override
    public void getNodeDataByLocal(NodeInfo node) {
        oneLevelView.showLoading();
        String navgation_lab = node.getDescription().replace("#", "");
        Log.d("TwoLevelActivity", "   navgation_lab=" + navgation_lab + "localData=" + node.getLocalData());
        String local_data = node.getLocalData();
        try {

            ParseResult(node.getCurrentUrl(), local_data, navgation_lab, "");
        } catch (JSONException e) {
            e.printStackTrace();
            oneLevelView.showErrorView();
        } finally {
            oneLevelView.hideLoading();
        }
    }

    /**
     * Builds one NodeInfo per entry of the inherited items array, then picks one NodeType for the
     * whole page and sends the list to the view. Each entry is read through its string form, so
     * substring checks on that JSON text can override the type chosen from the parsed fields.
     */
    private void ParseResult(String pathUrlF, String result, String navgation_lab, String nextpage_path) throws JSONException {
        GetItemNodes(result, navgation_lab);
        Log.d("TwoLevelActivity", "   generalErrorReports=" + generalErrorReports);
        List<NodeInfo> nodeInfos = new ArrayList<>();
        // No item array means the response carries only an error report. Its "generalErrorReports"
        // object is shown as text.
        if (items == null) {
            // Any failure reading the error report, including a missing key, falls back to the
            // error view.
            try {
                JSONObject jsonObject = generalErrorReports.getJSONObject("generalErrorReports");
                oneLevelView.showErrorport(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
                oneLevelView.showErrorView();
            }

            oneLevelView.hideLoading();
            return;
        }
        // Each entry is parsed both as an ItemDescription and as TrackInstances. The
        // item-description branch wins, and the track-instance branch is used only when that parse
        // returns null.
        for (int i = 0; i < items.length(); i++) {

            NodeInfo nodeInfo = new NodeInfo();
            String description = "";
            String imgUrl = null;
            ItemDescription itemDescription = getitemDescription(items.getString(i));
            TrackInstances track_instances = getTrackInstances(items.getString(i));
            if (itemDescription != null) {
                // A navigation summary with a non-empty description marks a node that has
                // children. A leading '#' also marks it local and stores the whole response on it,
                // which getNodeDataByLocal later re-parses.
                if (itemDescription.getNavigationNodeSummary() != null && !itemDescription.getNavigationNodeSummary().equals("")) {
                    NavigationNodeSummary navigationNodeSummary = getNavigationNodeSummary(itemDescription.getNavigationNodeSummary());
                    if (navigationNodeSummary.getDescription() != null && !TextUtils.isEmpty(navigationNodeSummary.getDescription())) {
                        description = navigationNodeSummary.getDescription();
                        nodeInfo.setHavChild(true);
                        if (description.startsWith("#")) {
                            nodeInfo.setLocalNode(true);
                            nodeInfo.setLocalData(result);
                        }

                    }
                }
                // Any playable entry becomes a play node even if it cannot be parsed into a
                // PlayableBean. A track definition adds an error explanation and an image URL.
                if (itemDescription.getPlayable() != null) {
                    Log.d("TwoLevelActivity", "   itemDescription.getPlayable().toString()=" + itemDescription.getPlayable().toString());
                    PlayableBean playableBean = getPlayable(itemDescription.getPlayable().toString());
                    if (playableBean != null) {
                        Log.d("TwoLevelActivity", "   playableBean.getSelf()=" + playableBean.getSelf());
                        nodeInfo.setPlayableself(playableBean.getSelf());
                        nodeInfo.setIsExplicit(playableBean.getIsExplicit());
                        if (playableBean.getTrackDefinition() != null) {
                            TrackDefintionInfo trackDefintionInfo = getTrackDefintionInfo(playableBean.getTrackDefinition().toString());
                            if (trackDefintionInfo != null) {
                                if (trackDefintionInfo.getError() != null) {
                                    Log.d("TwoLevelActivity", "   getExplanation=" + getExplanation("" + trackDefintionInfo.getError()));
                                    nodeInfo.setExplanation(getExplanation("" + trackDefintionInfo.getError()));
                                }
                                if (trackDefintionInfo.getImage() != null) {
                                    imgUrl = trackDefintionInfo.getImage().getUri();
                                }
                            }
                        }
                    }
                    nodeInfo.setPlayNode(true);
                }
                // Runs after the track-definition image, so an item-level image replaces it.
                if (itemDescription.getImage() != null) {
                    imgUrl = itemDescription.getImage().getUri();
                }
                if (itemDescription.getSubtitle() == null) {
                    nodeInfo.setSubtitle("");
                } else {
                    nodeInfo.setSubtitle(itemDescription.getSubtitle().toString());
                }
                Log.d("PrimeMusicTitle", "" + itemDescription.getArtist());
                if (itemDescription.getArtist() != null) {
                    try {
                        String artist = itemDescription.getArtist().toString();

                        // Takes the text between the first '=' and the first '}', e.g.
                        // "{name=Foo}" has '=' at 5 and '}' at 9, giving substring(6, 9) = "Foo".
                        // If '}' comes before '=', substring throws and the catch leaves an empty
                        // artist.
                        if (artist.contains("=") && artist.contains("}")) {
                            artist = artist.substring(artist.indexOf("=") + 1, artist.indexOf("}"));
                            nodeInfo.setArtist(artist);
                        } else {
                            nodeInfo.setArtist("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        nodeInfo.setArtist("");
                    }

                } else {
                    nodeInfo.setArtist("");
                }
                nodeInfo.setTitle(itemDescription.getItemLabel());

                // Children plus playable gives SongSet. Playable without children gives
                // SongStation when trackDefinitions is null or the entry text contains "station_",
                // otherwise SongList. Everything else is a ListNode.
                if (nodeInfo.isHavChild() && nodeInfo.isPlayNode()) {
                    nodeInfo.setNodeType(NodeType.SongSet);
                } else if (!nodeInfo.isHavChild() && nodeInfo.isPlayNode()) {
                    if (trackDefinitions == null) {//无歌单 电台
                        nodeInfo.setNodeType(NodeType.SongStation);
                    } else if (items.getString(i).contains("station_")) {
                        nodeInfo.setNodeType(NodeType.SongStation);
                    } else {
                        nodeInfo.setNodeType(NodeType.SongList);
                    }

                } else {
                    nodeInfo.setNodeType(NodeType.ListNode);
                }
            } else if (track_instances != null && !TextUtils.isEmpty(track_instances.trackDefinition)) {
                TrackDefintionInfo trackDefintionInfo = getTrackDefintionInfo(track_instances.trackDefinition);
                if (trackDefintionInfo != null) {
                    String title = trackDefintionInfo.getTitle();
                    if (TextUtils.isEmpty(title)) {
                        title = "";
                    }
                    nodeInfo.setTitle(title);

                    nodeInfo.setPlayNode(trackDefintionInfo.getAudio() != null);
                    nodeInfo.setIsExplicit(trackDefintionInfo.getIsExplicit());
                    if (trackDefintionInfo.getError() != null) {
                        nodeInfo.setExplanation(getExplanation("" + trackDefintionInfo.getError()));
                    }
                    if (trackDefintionInfo.getImage() != null) {
                        imgUrl = trackDefintionInfo.getImage().getUri();
                    }
                    nodeInfo.setArtist("");
                    if (trackDefintionInfo.getArtist() != null && !TextUtils.isEmpty(trackDefintionInfo.getArtist().getName())) {
                        nodeInfo.setArtist(trackDefintionInfo.getArtist().getName());
                    }
                    nodeInfo.setNodeType(NodeType.SongList);
                }
            }

            if (imgUrl != null) {
                nodeInfo.setImgUrl(imgUrl);
            }

            // These checks on the raw entry text run in order, and each match replaces the earlier
            // type. The "see_more" check runs last, so any entry whose text contains "see_more"
            // ends as NodeType.see_more.
            if (items.getString(i).contains("tracks_search_item")) {
                nodeInfo.setNodeType(NodeType.Songs);
            }
            if (items.getString(i).contains("library_track_") && !items.getString(i).contains("tracks_see_more_label")) {//library搜索结果条目
                nodeInfo.setNodeType(NodeType.library_tracks_search);
            } else if (items.getString(i).contains("catalog_track_") && !items.getString(i).contains("tracks_see_more_label")) {//catalog搜索结果条目
                nodeInfo.setNodeType(NodeType.catalog_tracks_search);
            } else if (items.getString(i).contains("stations_search_") && !items.getString(i).contains("stations_search_item")) {//电台搜索结果条目  包含电台和查看更多
                if (items.getString(i).contains("stations_search_see_more_item"))
                    nodeInfo.setNodeType(NodeType.stations_seemore);//查看更多
                else
                    nodeInfo.setNodeType(NodeType.stations_search);//电台
            } else if (items.getString(i).contains("tracks_see_more_label")) {//搜索页想看更多
                nodeInfo.setNodeType(NodeType.tracks_see_more);//查看更多
            }

            if (items.getString(i).contains("see_more")) {//查看更多
                nodeInfo.setNodeType(NodeType.see_more);//查看更多
            }


            // Description stays "" unless a navigation summary supplied one. getNodeDataByLocal
            // relies on this value and the current URL when re-parsing.
            nodeInfo.setCurrentUrl(pathUrlF);
            nodeInfo.setDescription(description);
            nodeInfo.setTotlePage(totlpage);
            nodeInfos.add(nodeInfo);

        }

        // The page-level type stays null when the list is empty. On a load-more page it becomes
        // LastNode only for a single node with no children while playable is null, otherwise it
        // stays null.
        NodeType nodeType = null;
        Log.d("PrimeNodeType", "   nextpagepath=" + nextpage_path);
        if (nextpage_path != null && !nextpage_path.equals("")) {//加载更多
            if (nodeInfos.size() > 0) {
                if (nodeInfos.size() == 1 && playable == null && !nodeInfos.get(0).isHavChild()) {
                    nodeType = NodeType.LastNode;
                } else nodeType = null;
            }

        } else {
            Log.d("PrimeNodeType", "   nodeInfos.size()=" + nodeInfos.size());
            if (nodeInfos.size() > 0) {
                NodeInfo nodeInfo = nodeInfos.get(0);
                Log.d("PrimeNodeType", "   playable=" + playable + "   !nodeInfo.isHavChild()=" + !nodeInfo.isHavChild());
                // First page: a single node that is neither playable nor a parent is LastNode. A
                // SongList head without trackDefinitions becomes SongStation, and a SongSet head
                // without playable becomes ListNode. Otherwise the first node's own type is used.
                if (nodeInfos.size() == 1 && !nodeInfo.isPlayNode() && !nodeInfo.isHavChild()) {
                    nodeType = NodeType.LastNode;
                } else if (nodeInfo.getNodeType() == NodeType.SongList && trackDefinitions == null) {
                    nodeType = NodeType.SongStation;
                } else if (nodeInfo.getNodeType() == NodeType.SongSet && playable == null) {
                    nodeType = NodeType.ListNode;
                } else {
                    nodeType = nodeInfo.getNodeType();
                }
            }
        }

        ToolUtils.printLongLog("TwoLevelActivity", "   nodeInfos=" + GsonCore.toJson(nodeInfos));
        // An empty list shows the error view. Otherwise the nodes go to the view together with the
        // page type and the inherited isCanLoadMore and nextPage values.
        if (nodeInfos.isEmpty()) {
            oneLevelView.showErrorView();
        } else
            oneLevelView.setNodeData(nodeInfos, nodeType, isCanLoadMore, nextPage);


    }


    /**
     * isbackRefresh picks what follows a successful token refresh: false clears the error view and
     * the loading indicator, true starts a fresh getNodeData fetch.
     */
    public void refreshToken(final boolean isbackRefresh) {

        oneLevelView.showLoading();
        primeModel.refreshToken(new OnGetDataListener() {
            @Override
            public void onSuccess(Object result) {
                if (!isbackRefresh) {
                    try {
                        // Failures while hiding the error view are only logged, so hideLoading
                        // below still runs.
                        oneLevelView.hideErrorView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    oneLevelView.hideLoading();

                } else {
                    // An empty next-page value leaves the empty path unchanged, and that fetch
                    // hides the loading indicator in its own callbacks.
                    getNodeData("", "");
                }

            }

            @Override
            public void onError(Exception e) {
                // Any refresh failure sends the user to login.
                ToolUtils.gotoLogin((FragmentActivity) context);
                oneLevelView.hideLoading();

            }
        });
    }

}
