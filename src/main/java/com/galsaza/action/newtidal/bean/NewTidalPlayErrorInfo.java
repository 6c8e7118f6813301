/*
 * Holds a TIDAL play error as nested fields: playLoad wraps the numeric subStatus and the
 * userMessage text. An unset subStatus reads 0 and unset references read null.
 */
package com.galsaza.action.newtidal.bean;

/**
 * A TIDAL play error the speaker reports: {"playLoad":{"subStatus":4006,"userMessage":".."}}.
 */
public class NewTidalPlayErrorInfo {
    private PlayLoad playLoad;

    public PlayLoad getPlayLoad() {
        return playLoad;
    }

    public static class PlayLoad {
        private int subStatus;
        private String userMessage;

        public int getSubStatus() {
            return subStatus;
        }

        public String getUserMessage() {
            return userMessage;
        }
    }
}
