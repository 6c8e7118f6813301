/*
 * Callbacks a node loader drives: the loading indicator, a page of nodes with its next-page token,
 * and the buy, retry and error-report outcomes.
 */
package com.zentalia.amazonmusic_library.view;

import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.NodeType;

import java.util.List;

/** Page that shows the nodes a PrimeNodePresenter loads. */
public interface INodeView {
    void showLoading();

    void hideLoading();

    /**
     * nextPage is the token to send back for the following page, and isCanLoadMore says whether
     * such a page exists.
     */
    void setNodeData(List<NodeInfo> nodeInfos, NodeType nodeType, boolean isCanLoadMore, String nextPage);

    void showBuyDialog(String result);

    void showErrorView();

    void hideErrorView();

    void showErrorport(String result);
}
