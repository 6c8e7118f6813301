package com.zentalia.amazonmusic_library.bean;

/** Entry of navigationNodeSummaries; description is the child node's url ("#..." when local). */
public class NavigationNodeSummary {
    private String description;

    public String getDescription() { return description; }
}
