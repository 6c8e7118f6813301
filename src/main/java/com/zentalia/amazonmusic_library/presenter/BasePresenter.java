/*
 * Parses a paged JSON response and caches its lookup tables so subclasses can turn reference
 * strings into Gson-mapped beans. GetItemNodes must run first: it selects the node keyed by the
 * given id, or by the response's result field with '#' removed. It reads that node's item list and
 * paging links into the protected fields, then stores the top-level description, playable, track
 * and error tables. The lookup methods strip '#' from a reference, read that entry from the
 * matching cached table, and return null when anything is missing.
 */
package com.zentalia.amazonmusic_library.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.bean.ItemDescription;
import com.zentalia.amazonmusic_library.bean.NavigationNodeSummary;
import com.zentalia.amazonmusic_library.bean.PlayableBean;
import com.zentalia.amazonmusic_library.bean.TrackDefintionInfo;
import com.zentalia.amazonmusic_library.bean.TrackInstances;
import com.zentalia.amazonmusic_library.utils.ToolUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasePresenter {
    /**
     * Holds the link text before the first '#', taken from nextPage or, failing that, from
     * lastPage; it stays unchanged when a response has no node table.
     */
    protected String nextPage = "";
    /**
     * Holds the page count as text, cut from the lastPage link: "/list?page=5#x" becomes
     * "list?page=5#x" and then "5"; it falls back to "1" when lastPage is absent or unreadable.
     */
    protected String totlpage = "1";
    /**
     * Set to true only when a nextPage link exists, or when the lastPage link has a non-empty part
     * before '#'.
     */
    protected boolean isCanLoadMore;
    /**
     * These tables are replaced on every GetItemNodes call and are null when the response lacks
     * them.
     */
    protected JSONObject generalErrorReports;
    protected JSONArray items;
    protected JSONObject playable;
    protected JSONObject trackDefinitions;
    protected JSONObject trackInstances;
    private Gson gson = new Gson();
    private JSONObject navigationNode;
    private JSONObject itemDescriptions;
    private JSONObject navigationNodeSummaries;

    BasePresenter() {
    }

    //解析节点数据并缓存各描述表
    void GetItemNodes(String result, String pNodeID) throws JSONException {
        ToolUtils.printLongLog("getPrimeBaseData", "result=" + result);
        JSONObject jsonObject = new JSONObject(result);
        JSONObject navigationNode_object = null;
        String _PNodeID = null;
        // Without an id, the node key comes from the top-level result field with every '#'
        // removed; a null result yields an empty key.
        if (pNodeID == null) {
            _PNodeID = jsonObject.isNull("result") ? "" : jsonObject.getString("result");
            _PNodeID = _PNodeID.replace("#", "");
        } else {
            _PNodeID = pNodeID;
        }
        //取navigationNodeDescriptions和trackContainerChunkDescriptions节点列表 查询所有节点
        navigationNode_object = jsonObject.isNull("navigationNodeDescriptions") ? null : jsonObject.getJSONObject("navigationNodeDescriptions");
        // Chunk descriptions are used only when navigation descriptions are absent or null.
        if (navigationNode_object == null)
            navigationNode_object = jsonObject.isNull("trackContainerChunkDescriptions") ? null : jsonObject.getJSONObject("trackContainerChunkDescriptions");
        if (navigationNode_object != null) {
            // A missing key throws JSONException out of the method before the tables below are
            // reassigned, so they keep the previous response's values.
            navigationNode = navigationNode_object.getJSONObject(_PNodeID);
            items = navigationNode.isNull("items") ? null : navigationNode.getJSONArray("items");
            // Falls back to the node's trackInstances array, which is separate from the top-level
            // trackInstances table; items is null if neither exists.
            if (items == null)
                items = navigationNode.isNull("trackInstances") ? null : navigationNode.getJSONArray("trackInstances");
            try {
                if (!navigationNode.isNull("nextPage") && navigationNode.getString("nextPage") != null) {
                    nextPage = navigationNode.getString("nextPage");
                    nextPage = nextPage.substring(0, nextPage.indexOf("#"));
                    isCanLoadMore = true;
                } else if (!navigationNode.isNull("lastPage") && navigationNode.getString("lastPage") != null) {
                    nextPage = navigationNode.getString("lastPage");
                    nextPage = nextPage.substring(0, nextPage.indexOf("#"));
                    Log.d("Mynextpage", "nexpage=" + nextPage);
                    if (!nextPage.equals(""))
                        isCanLoadMore = true;
                    else
                        isCanLoadMore = false;
                } else {
                    isCanLoadMore = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isCanLoadMore = false;
            }
            try {
                // The page count is parsed independently of the paging branch above, so a response
                // with both links takes nextPage for paging and lastPage for the count.
                if (!navigationNode.isNull("lastPage") && navigationNode.getString("lastPage") != null) {
                    totlpage = navigationNode.getString("lastPage");
                    totlpage = totlpage.replace("/", "");
                    totlpage = totlpage.substring(totlpage.indexOf("=") + 1, totlpage.indexOf("#"));
                } else {
                    totlpage = "1";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                totlpage = "1";
            }
        }
        // These are read from the top level whether or not a node table was found.
        itemDescriptions = jsonObject.isNull("itemDescriptions") ? null : jsonObject.getJSONObject("itemDescriptions");
        navigationNodeSummaries = jsonObject.isNull("navigationNodeSummaries") ? null : jsonObject.getJSONObject("navigationNodeSummaries");
        playable = jsonObject.isNull("playables") ? null : jsonObject.getJSONObject("playables");
        trackDefinitions = jsonObject.isNull("trackDefinitions") ? null : jsonObject.getJSONObject("trackDefinitions");
        trackInstances = jsonObject.isNull("trackInstances") ? null : jsonObject.getJSONObject("trackInstances");
        generalErrorReports = jsonObject.isNull("generalErrorReports") ? null : jsonObject.getJSONObject("generalErrorReports");
    }

    /**
     * Removes every '#' from the reference and maps that entry of itemDescriptions with Gson; any
     * exception, whether from a null reference, a null table or a missing key, is swallowed and
     * yields null.
     */
    ItemDescription getitemDescription(String json) {
        ItemDescription itemDescription = null;
        try {
            if (json.contains("#"))
                json = json.replace("#", "");
            itemDescription = gson.fromJson(itemDescriptions.getJSONObject(json).toString(), ItemDescription.class);
        } catch (Exception e) {
        }
        return itemDescription;
    }

    /**
     * The same lookup runs against the top-level trackInstances table, not the items array.
     */
    TrackInstances getTrackInstances(String json) {
        TrackInstances trackInstances_ = null;
        try {
            if (json.contains("#"))
                json = json.replace("#", "");
            trackInstances_ = gson.fromJson(trackInstances.getJSONObject(json).toString(), TrackInstances.class);
        } catch (Exception e) {
        }
        return trackInstances_;
    }

    /**
     * The same lookup runs against navigationNodeSummaries.
     */
    NavigationNodeSummary getNavigationNodeSummary(String json) {
        NavigationNodeSummary navigationNodeSummary = null;
        try {
            if (json.contains("#"))
                json = json.replace("#", "");
            navigationNodeSummary = gson.fromJson(navigationNodeSummaries.getJSONObject(json).toString(), NavigationNodeSummary.class);
        } catch (Exception e) {
        }
        return navigationNodeSummary;
    }

    /**
     * The same lookup runs against the playables table.
     */
    PlayableBean getPlayable(String json) {
        PlayableBean playable_ = null;
        try {
            if (json.contains("#"))
                json = json.replace("#", "");
            playable_ = gson.fromJson(playable.getJSONObject(json).toString(), PlayableBean.class);
        } catch (Exception e) {
        }
        return playable_;
    }

    /**
     * The same lookup runs against trackDefinitions.
     */
    TrackDefintionInfo getTrackDefintionInfo(String json) {
        TrackDefintionInfo trackDefintionInfo_ = null;
        try {
            if (json.contains("#"))
                json = json.replace("#", "");
            trackDefintionInfo_ = gson.fromJson(trackDefinitions.getJSONObject(json).toString(), TrackDefintionInfo.class);
        } catch (Exception e) {
        }
        return trackDefintionInfo_;
    }

    /**
     * Returns the error entry as raw JSON text rather than a bean, or null on any failure.
     */
    String getExplanation(String error_lab) {
        Log.d("generalErrorReports", "error_lab=" + error_lab);
        String explanation = null;
        try {
            if (error_lab.contains("#"))
                error_lab = error_lab.replace("#", "");
            explanation = generalErrorReports.getJSONObject(error_lab).toString();
        } catch (Exception e) {
        }
        return explanation;
    }
}
