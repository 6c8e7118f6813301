/*
 * Lists podcast episodes in the default station row with title, a minutes:seconds length and
 * image, using the application instance as context so no fragment is needed.
 */
package com.galsaza.adapter.iheart;

import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.Episode;

import java.util.List;

/**
 * Episodes of a podcast: title and length.
 */
public class EpisodeAdapter extends IHeartListAdapter<Episode> {
    public EpisodeAdapter() {
        super(WAApplication.instance);
    }

    public void setData(List<Episode> list) {
        setRows(list);
    }

    @Override
    protected String titleOf(Episode item) {
        return item.title;
    }

    @Override
    protected String subtitleOf(Episode item) {
        // Duration is split as seconds: 185 gives 3:05, and minutes never wrap into hours, so 3725
        // gives 62:05.
        return String.format("%d:%02d", item.duration / 60, item.duration % 60);
    }

    @Override
    protected String imageOf(Episode item) {
        return item.imageUrl;
    }
}
