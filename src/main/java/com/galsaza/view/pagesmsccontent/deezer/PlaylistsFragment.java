/*
 * Specialises the album grid for playlists. The header choice also takes charts mode and an
 * explicit flag into account, and the options menu's delete runs the playlist's own delete action.
 * deletePlaylist reads the chosen item from the options popup, finds the action with findAction
 * and requests its url. On success the playlist is removed from the grid only when these are the
 * user's own playlists.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid page of playlists. In a charts tab it has no header; the user's own playlists can be
 * deleted from the options menu (the playlist's "playlist.delete" action).
 */
public class PlaylistsFragment extends AlbumsFragment {
    private boolean chartsMode = false;
    private boolean showHeader = false;
    private boolean ownPlaylists = false;

    public void setChartsMode(boolean chartsMode) {
        this.chartsMode = chartsMode;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * Same as setShowHeader, as setPageTitle below is the same as setTitle.
     */
    public void setHeaderVisible(boolean visible) {
        setShowHeader(visible);
    }

    public void setPageTitle(String title) {
        setTitle(title);
    }

    public void setOwnPlaylists(boolean own) {
        ownPlaylists = own;
    }

    @Override
    protected boolean showsHeader() {
        // Charts mode always hides the header; otherwise the flag or a non-empty title shows it:
        // chartsMode false, showHeader false and title "MINE" give true.
        return !chartsMode && (showHeader || super.showsHeader());
    }

    @Override
    protected void deletePlaylist() {
        AlbumInfo ai = optionsPopup.albums.get(optionsPopup.position);
        // The popup is closed before any check, so an item without a delete action just closes it.
        if (optionsPopup.isShowing()) optionsPopup.dismiss();
        if (!(ai instanceof DeezerAlbumInfo) || ((DeezerAlbumInfo) ai).deezerEntry == null) return;
        final DeezerEntry playlist = ((DeezerAlbumInfo) ai).deezerEntry;
        DeezerEntry delete = findAction(playlist, "playlist.delete");
        if (delete == null) return;
        DeezerEntryService.refreshEntry(delete.url, new DeezerEntryService.DeezerGenreCallback<DeezerEntry>() {
            @Override
            public void onSuccess(DeezerEntry result) {
                WAApplication.instance.showToast(getActivity(), true, result.message);
                if (ownPlaylists && adapter.getItems() != null) {
                    List<DeezerEntry> rest = new ArrayList<>(adapter.getItems());
                    // Removed from a copy, which is then set, so the adapter receives a new list.
                    rest.remove(playlist);
                    adapter.setItems(rest);
                }
            }

            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Failed));
            }
        });
    }

    static DeezerEntry findAction(DeezerEntry entry, String name) {
        // actions are searched before subEntries, and the first match wins. Only the entry side is
        // lower-cased, so name must be lower case, as "playlist.delete" is.
        for (List<DeezerEntry> list : new List[]{entry.actions, entry.subEntries}) {
            if (list == null) continue;
            for (DeezerEntry a : list) {
                if ((a.action != null && a.action.toLowerCase().contains(name)) || (a.id != null && a.id.toLowerCase().contains(name))) {
                    return a;
                }
            }
        }
        return null;
    }
}
