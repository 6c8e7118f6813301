/*
 * Mutable bean with a list's header, account, tracks and start position; MusicListParser reads all
 * four to build the queue XML.
 */
package com.zentalia.lpmdpkit.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of tracks to play: header, account, the tracks and the one to start with.
 */
public class LPPlayMusicList {
    /**
     * Null until set; MusicListParser returns an empty payload while it is missing.
     */
    private LPPlayHeader header;
    private LPAccount account;
    /**
     * 0-based position of the first track to play; the parser adds one for the speaker.
     */
    private int index = 0;
    private List<LPPlayItem> list = new ArrayList<LPPlayItem>();

    public LPPlayHeader getHeader() {
        return header;
    }

    public void setHeader(LPPlayHeader header) {
        this.header = header;
    }

    public LPAccount getAccount() {
        return account;
    }

    public void setAccount(LPAccount account) {
        this.account = account;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<LPPlayItem> getList() {
        return list;
    }

    /**
     * Accepts null, which the parser treats as an empty list.
     */
    public void setList(List<LPPlayItem> list) {
        this.list = list;
    }
}
