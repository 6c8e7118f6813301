/*
 * Entry points for loading a node page: by url with a next-page token, with a navigation label as
 * well, by search key, or from a node.
 */
package com.zentalia.amazonmusic_library.presenter.iPresenter;

import com.zentalia.amazonmusic_library.bean.NodeInfo;

public interface IOneLevelPresenter {
    void getNodeData(String path_url, String nextpage_path);

    void getNodeData(String pathUrl, String navigationlab, String nextpage_path);

    void getNodeDataBySearch(String searchKey);

    void getNodeDataByLocal(NodeInfo node);
}
