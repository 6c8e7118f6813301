/*
 * One page of results of any item type, together with its page numbers.
 */
package com.galsaza.model.ximalaya;

import java.util.ArrayList;
import java.util.List;

/**
 * 每页返回结果
 * 
 */
public class XmlySearchPageResults<T> {
    public int page = 0;
    public int perPage = 0;
    public int totalCount = 0;
    public List<T> resultList = new ArrayList<T>();

    @Override
    public String toString() {
        // Prints the list size rather than its items, and uses underscored labels for perPage and
        // totalCount.
        return "XmlySearchPageResults [page=" + page + ", per_page=" + perPage + ", total_count=" + totalCount + ", resultList.size=" + resultList.size() + "]";
    }

}
