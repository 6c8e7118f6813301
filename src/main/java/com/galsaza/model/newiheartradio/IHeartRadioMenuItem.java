package com.galsaza.model.newiheartradio;

/**
 * A row of the iHeartRadio settings list: viewType 0 is a section header, 1 a row with an
 * optional summary line.
 */
public class IHeartRadioMenuItem {
    public String label;
    public int viewType;
    public String summary;

    public IHeartRadioMenuItem(String label, int viewType, String summary) {
        this.label = label;
        this.viewType = viewType;
        this.summary = summary;
    }
}
