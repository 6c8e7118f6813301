package com.galsaza.adapter.iheartradio;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the "Perfect For" grid: tells a listener which item was tapped.
 */
public abstract class BasePerfectForAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public interface ItemClickListener<T> {
        void onItemClick(T item);
    }

    protected ItemClickListener<T> itemClickListener;

    public void setItemClickListener(ItemClickListener<T> listener) {
        itemClickListener = listener;
    }
}
