package com.galsaza.adapter.iheart.listener;

import java.util.List;

/**
 * A row's options ("more") were asked for; items is the whole list the adapter shows.
 */
public interface AdapterItemClickListener<T> {
    void onItemClick(int position, List<T> items);
}
