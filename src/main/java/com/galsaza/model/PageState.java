/*
 * Mutable holder for a status code, message, index and total count, with status starting at 0 and
 * index and totalCount at -1.
 */
package com.galsaza.model;

public class PageState {

    public int status = 0;
    public String message = null;
    public int index = -1;
    public int totalCount = -1;

}
