/*
 * Plain bean for the source, user id and user name of a list's account; fields start as empty
 * strings, so unset values serialize as "" rather than null.
 */
package com.zentalia.lpmdpkit.bean;

/**
 * The account a music list belongs to.
 */
public class LPAccount {
    private String source = "";
    private String userId = "";
    private String userName = "";

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
