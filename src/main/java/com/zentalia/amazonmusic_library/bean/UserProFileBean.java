/*
 * Exposes only user_id and email; name is filled by parsing but has no getter.
 */
package com.zentalia.amazonmusic_library.bean;

/** Login with Amazon user profile. */
public class UserProFileBean {
    private String user_id;
    private String name;
    private String email;

    public String getUser_id() { return user_id; }
    public String getEmail() { return email; }
}
