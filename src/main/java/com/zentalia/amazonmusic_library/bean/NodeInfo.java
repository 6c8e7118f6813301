/*
 * Plain holder whose text fields start as "" except ImgUrl, Playableself, KeyWords, Explanation
 * and LocalData, which stay null until they are set.
 */
package com.zentalia.amazonmusic_library.bean;

import com.zentalia.amazonmusic_library.utils.NodeType;

/**
 * One row of a node page, built by PrimeNodePresenter from a node response.
 */
public class NodeInfo {
    private String Title = "";
    private String Subtitle = "";
    private String Artist = "";
    private String ImgUrl;
    private String Description = "";
    private String CurrentUrl = "";
    private String Playableself;
    private String KeyWords;
    private String Explanation;
    private String LocalData;
    /**
     * The page count is kept as text; "1" means a single page until the builder sets another
     * value.
     */
    private String TotlePage = "1";
    /**
     * The field shares its name with its enum type; in type positions such as the getter's return
     * type, NodeType still resolves to the enum.
     */
    private NodeType NodeType;
    /**
     * All four flags default to false, so a row counts as having no child, not playable, not local
     * and not explicit until they are set.
     */
    private boolean HavChild;
    private boolean PlayNode;
    private boolean LocalNode;
    private boolean IsExplicit;

    public String getTitle() { return Title; }
    public void setTitle(String title) { Title = title; }
    public String getSubtitle() { return Subtitle; }
    public void setSubtitle(String subtitle) { Subtitle = subtitle; }
    public String getArtist() { return Artist; }
    public void setArtist(String artist) { Artist = artist; }
    public String getImgUrl() { return ImgUrl; }
    public void setImgUrl(String imgUrl) { ImgUrl = imgUrl; }
    public String getDescription() { return Description; }
    public void setDescription(String description) { Description = description; }
    public String getCurrentUrl() { return CurrentUrl; }
    public void setCurrentUrl(String currentUrl) { CurrentUrl = currentUrl; }
    public String getPlayableself() { return Playableself; }
    public void setPlayableself(String playableself) { Playableself = playableself; }
    public String getKeyWords() { return KeyWords; }
    public void setKeyWords(String keyWords) { KeyWords = keyWords; }
    public String getExplanation() { return Explanation; }
    public void setExplanation(String explanation) { Explanation = explanation; }
    public String getLocalData() { return LocalData; }
    public void setLocalData(String localData) { LocalData = localData; }
    public String getTotlePage() { return TotlePage; }
    public void setTotlePage(String totlePage) { TotlePage = totlePage; }
    public NodeType getNodeType() { return NodeType; }
    public void setNodeType(NodeType nodeType) { NodeType = nodeType; }
    public boolean isHavChild() { return HavChild; }
    public void setHavChild(boolean havChild) { HavChild = havChild; }
    public boolean isPlayNode() { return PlayNode; }
    public void setPlayNode(boolean playNode) { PlayNode = playNode; }
    public boolean isLocalNode() { return LocalNode; }
    public void setLocalNode(boolean localNode) { LocalNode = localNode; }
    /**
     * This getter keeps the get prefix for a boolean, unlike isHavChild and the other flags.
     */
    public boolean getIsExplicit() { return IsExplicit; }
    public void setIsExplicit(boolean isExplicit) { IsExplicit = isExplicit; }
}
