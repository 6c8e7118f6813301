/*
 * Lists the editorial posts set through setPosts; each row loads the post's own image address
 * through the base class and shows the post name, with the subtitle and options button hidden.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.PostInfo;

import java.util.List;

/**
 * List of editorial posts: picture and title.
 */
public class PostListAdapter extends FragmentImageAdapter {
    private final Fragment fragment;
    private List<PostInfo> posts;

    public PostListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setPosts(List<PostInfo> posts) {
        this.posts = posts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is null until setPosts is called, which counts as no rows.
        return posts == null ? 0 : posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = RowHolder.obtain(convertView, R.layout.rhapsody_search_item2);
        RowHolder holder = RowHolder.of(v);
        PostInfo post = posts.get(position);
        // The address is used as given, with no image helper; an empty one shows the placeholder
        // through the loader's empty-address option.
        loadImage(fragment, post.imageUrl, holder.cover);
        holder.title.setText(post.name);
        holder.subtitle.setVisibility(View.GONE);
        holder.more.setVisibility(View.GONE);
        return v;
    }
}
