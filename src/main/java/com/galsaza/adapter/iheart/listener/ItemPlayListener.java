package com.galsaza.adapter.iheart.listener;

import java.util.List;

/**
 * A row was tapped to play; items is the whole list the adapter shows.
 */
public interface ItemPlayListener<T> {
    void onItemPlay(int position, List<T> items);
}
