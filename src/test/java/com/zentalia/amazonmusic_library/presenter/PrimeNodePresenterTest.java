/*
 * Feeds a node document held in NodeInfo.localData through PrimeNodePresenter.getNodeDataByLocal
 * and records what reaches the INodeView. The description "#root" names the entry of
 * navigationNodeDescriptions to read. The first test checks row kinds, local children and paging
 * values. The second checks that a node with neither items nor an error report reaches
 * showErrorView.
 */
package com.zentalia.amazonmusic_library.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.view.INodeView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a node answer becomes rows: kinds, local children, paging. */
@RunWith(RobolectricTestRunner.class)
public class PrimeNodePresenterTest {
    /**
     * These four fields hold the arguments of the last setNodeData call; the assertions read them
     * right after getNodeDataByLocal returns.
     */
    private List<NodeInfo> rows;
    private NodeType pageType;
    private boolean more;
    private String next;

    @Test
    public void nodeAnswerGivesRowKindsAndPaging() {
        // i1 has only a summary, i2 has a summary and a playable, and i3 has only a playable. s2's
        // description starts with "#", which points inside this same document, while s1's points
        // at a URL.
        String json = "{\"result\":\"#root\",\"navigationNodeDescriptions\":{\"root\":{\"items\":[\"#i1\",\"#i2\",\"#i3\"],"
                + "\"nextPage\":\"p2#x\",\"lastPage\":\"/list?page=5#t\"}},"
                + "\"itemDescriptions\":{\"i1\":{\"itemLabel\":\"Folder\",\"navigationNodeSummary\":\"#s1\"},"
                + "\"i2\":{\"itemLabel\":\"Mix\",\"navigationNodeSummary\":\"#s2\",\"playable\":\"#p2\"},"
                + "\"i3\":{\"itemLabel\":\"Radio\",\"playable\":\"#p3\"}},"
                + "\"navigationNodeSummaries\":{\"s1\":{\"description\":\"url1#n1\"},\"s2\":{\"description\":\"#local2\"}},"
                + "\"playables\":{\"p2\":{\"self\":\"play2\"},\"p3\":{\"self\":\"play3\"}}}";
        NodeInfo node = new NodeInfo();
        node.setDescription("#root");
        node.setLocalData(json);
        node.setCurrentUrl("music/root");
        new PrimeNodePresenter(RuntimeEnvironment.getApplication(), new INodeView() {
            public void showLoading() { }
            public void hideLoading() { }
            public void setNodeData(List<NodeInfo> list, NodeType type, boolean canLoadMore, String nextPage) {
                rows = list;
                pageType = type;
                more = canLoadMore;
                next = nextPage;
            }
            public void showBuyDialog(String result) { }
            public void showErrorView() { }
            public void hideErrorView() { }
            public void showErrorport(String result) { }
        }).getNodeDataByLocal(node);

        // Row kinds follow from what each item has: summary only gives ListNode, summary plus
        // playable gives SongSet, playable only gives SongStation.
        assertEquals(NodeType.ListNode, rows.get(0).getNodeType());
        assertEquals(NodeType.SongSet, rows.get(1).getNodeType());
        assertEquals(NodeType.SongStation, rows.get(2).getNodeType());
        // The "#local2" summary makes the row local, and it carries the whole document so it can
        // be opened without a request.
        assertTrue(rows.get(1).isLocalNode());
        assertEquals(json, rows.get(1).getLocalData());
        assertEquals("play3", rows.get(2).getPlayableself());
        // The total page "5" is the page query value of lastPage "/list?page=5#t".
        assertEquals("5", rows.get(0).getTotlePage());
        assertEquals(NodeType.ListNode, pageType);
        assertTrue(more);
        // nextPage "p2#x" is handed on without its "#x" part.
        assertEquals("p2", next);
    }

    @Test
    public void aNodeWithoutItemsOrErrorReportShowsTheErrorView() {
        final boolean[] error = {false};
        NodeInfo node = new NodeInfo();
        node.setDescription("#root");
        // The root entry has no items, and the document has no generalErrorReports.
        node.setLocalData("{\"navigationNodeDescriptions\":{\"root\":{}}}");
        new PrimeNodePresenter(RuntimeEnvironment.getApplication(), new INodeView() {
            public void showLoading() { }
            public void hideLoading() { }
            public void setNodeData(List<NodeInfo> list, NodeType type, boolean canLoadMore, String nextPage) { }
            public void showBuyDialog(String result) { }
            public void showErrorView() { error[0] = true; }
            public void hideErrorView() { }
            public void showErrorport(String result) { }
        }).getNodeDataByLocal(node);
        assertTrue(error[0]);
    }
}
