/*
 * Runs for loadWithListener: it reports a locally decoded cover, or else resolves and reports a
 * cover URL. The URL path is also taken when no listener is set, so the URL cache is filled even
 * without a listener.
 */
package com.galsaza.action.albumart;

import android.graphics.Bitmap;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.galsaza.model.AlbumInfo;

public class AlbumArtTask implements Runnable {
    private AlbumArtListener listener;
    private AlbumArtRequest request;

    public AlbumArtTask(long requestId, AlbumArtRequest request, AlbumArtListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        String ret;
        Process.setThreadPriority(10);
        AlbumInfo info = null;
        if (this.request != null) {
            info = this.request.info;
        }
        Bitmap result = AlbumArtLoader.loadLocalBitmap(info);
        if (result == null || this.listener == null) {
            if (info != null) {
                // A stored URI is used directly only when it is a valid URL; otherwise a name
                // search runs.
                if (info.albumArtURI == null || !URLUtil.isValidUrl(info.albumArtURI)) {
                    ret = AlbumArtLoader.findArtUrl(info);
                } else {
                    ret = info.albumArtURI;
                }
                // A failed search is cached as "", so later findArtUrl calls for the same names
                // return "" from the cache without searching. Null info gives a null ret, which
                // cacheUrl ignores.
                if (ret == null) {
                    ret = "";
                }
            } else {
                ret = null;
            }
            AlbumArtLoader.cacheUrl(info, ret);
            if (this.listener != null && !TextUtils.isEmpty(ret)) {
                this.listener.onUrlResolved(ret, info);
            }
            return;
        }
        this.listener.onBitmapLoaded(result, info);
    }
}
