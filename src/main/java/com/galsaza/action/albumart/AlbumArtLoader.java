/*
 * Finds cover art for an AlbumInfo on a fixed pool of ten worker threads, returning either a
 * bitmap or a picture URL. loadWithCallback stamps each request with the current time in
 * pendingRequests, and deliverIfLatest, which runs one call at a time per instance, decodes only
 * for the newest stamp. resolveBitmap first tries a local decode, then a remote URL, then a
 * searched URL, using a static bitmap cache and a static URL cache. findArtUrl builds candidate
 * artist names and asks two fetchers in turn. loadWithCallback must run before the bitmap path,
 * because it creates the file locator that loadBitmapForInfo reads.
 */
package com.galsaza.action.albumart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.galsaza.action.image.AlbumArtFileLocator;
import com.galsaza.action.image.BitmapMemoryCache;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumArtLoader {
    /**
     * Shared by every loader and keyed by buildCacheKey; reads and writes go through the
     * class-locked getCachedUrl and cacheUrl.
     */
    static final HashMap<String, String> urlCache = new HashMap(60);
    /**
     * Keys are request timestamps, so lastKey is the newest request; only the keys matter, and the
     * stored values are placeholders.
     */
    SortedMap<Long, String> pendingRequests = Collections.synchronizedSortedMap(new TreeMap());
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    ExecutorService executor = Executors.newFixedThreadPool(10);
    /**
     * Static, so bitmaps are shared across loaders; keys are picture URLs or the URL found by
     * findArtUrl.
     */
    static final BitmapMemoryCache memoryCache = new BitmapMemoryCache();
    /**
     * Stays null until loadWithCallback creates it, so loadBitmapForInfo can only run on the
     * loadWithCallback path.
     */
    private AlbumArtFileLocator fileLocator = null;

    public ExecutorService getExecutor() {
        return this.executor;
    }

    /**
     * Runs an AlbumArtTask that is not recorded in pendingRequests, so every request made here is
     * served and none is superseded.
     */
    public void loadWithListener(AlbumArtRequest albumArtRequest, AlbumArtListener albumArtListener) {
        getExecutor().execute(new AlbumArtTask(0L, albumArtRequest, albumArtListener));
    }

    private class LoadTask implements Runnable {
        BitmapCallback callback;
        private long requestId = 0;
        private AlbumArtRequest request;

        public LoadTask(long requestId, AlbumArtRequest request, BitmapCallback callback) {
            this.requestId = requestId;
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            // 10 is Android's background thread priority, which keeps decoding and network work
            // behind UI threads.
            Process.setThreadPriority(10);
            AlbumArtLoader.this.deliverIfLatest(this.requestId, this.request, this.callback);
        }
    }

    /**
     * Two requests stamped 100 and 105 both queue; if the task for 100 runs after 105 is recorded,
     * it finds lastKey 105, drops its own stamp and delivers nothing, while 105 delivers. A task
     * that runs before any newer stamp exists still delivers.
     */
    public void loadWithCallback(AlbumArtRequest request, BitmapCallback callback) {
        this.fileLocator = new AlbumArtFileLocator(WAApplication.instance.getBaseContext());
        long requestId = nowMillis();
        this.pendingRequests.put(Long.valueOf(requestId), "");
        getExecutor().execute(new LoadTask(requestId, request, callback));
    }

    // Only the most recent request is served; older ones are dropped.
    private synchronized void deliverIfLatest(long requestId, AlbumArtRequest request, BitmapCallback callback) {
        if (!this.pendingRequests.isEmpty()) {
            long latest = this.pendingRequests.lastKey().longValue();
            if (latest != requestId) {
                this.pendingRequests.remove(Long.valueOf(requestId));
            } else {
                this.pendingRequests.remove(Long.valueOf(latest));
                Bitmap cover = resolveBitmap(request);
                if (callback != null) {
                    callback.onBitmapLoaded(cover);
                }
            }
        }
    }

    /**
     * Returns null when info is null or title, artist and album are all empty. Otherwise it
     * returns albumArtURI, unless that is empty or one of the two unknown markers, in which case
     * it joins creator and title; for example, a null creator and the title "Song" give "_Song".
     */
    public static String resolveArtUri(AlbumInfo info) {
        if (info == null) {
            return null;
        }
        if (TextUtils.isEmpty(info.title) && TextUtils.isEmpty(info.artist) && TextUtils.isEmpty(info.album)) {
            return null;
        }
        if (!StringUtils.isEmpty(info.albumArtURI) && !info.albumArtURI.equals("un_known") && !info.albumArtURI.equals("unknown")) {
            return info.albumArtURI;
        }
        String uri = (info.creator == null ? "" : info.creator) + "_" + (info.title == null ? "" : info.title);
        if (StringUtils.isEmpty(uri)) {
            return null;
        }
        return uri;
    }

    public static synchronized String getCachedUrl(AlbumInfo info) {
        return urlCache.get(buildCacheKey(info));
    }

    /**
     * Null URLs are ignored. Once the map holds over 1000 entries it is emptied before the insert,
     * so the 1001st entry leaves a map of one.
     */
    public static synchronized void cacheUrl(AlbumInfo info, String imgUrl) {
        if (imgUrl != null) {
            if (urlCache.size() > 1000) {
                urlCache.clear();
            }
            urlCache.put(buildCacheKey(info), imgUrl);
        }
    }

    /**
     * Info must be non-null; null fields count as empty. There is no separator, so "AB"+"C" and
     * "A"+"BC" give the same key.
     */
    private static String buildCacheKey(AlbumInfo info) {
        String s = "";
        if (info.title == null) {
            s = (s + "") + "";
        } else {
            s = s + info.title;
        }
        if (info.album == null) {
            s = "" + s;
        } else {
            s = s + info.album;
        }
        if (info.artist == null) {
            s = "" + s;
        } else {
            s = s + info.artist;
        }
        // The title, album and artist text is turned into bytes with the platform charset and
        // Base64-encoded. Base64.DEFAULT ends the key with a newline, which is harmless because
        // keys are only compared with one another.
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    /**
     * Tries the order local file, then a URL or search by source type. Returns null when the
     * request or its info is null.
     */
    private Bitmap resolveBitmap(AlbumArtRequest request) {
        Bitmap bi;
        AlbumInfo info = request != null ? request.getInfo() : null;
        if (info == null) {
            return null;
        }
        Bitmap localBitmap = loadLocalBitmap(info);
        if (localBitmap != null) {
            return localBitmap;
        }
        // For this source class albumArtURI is not tried as a URL, and the lookup goes straight to
        // searching by the track's names.
        if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isTianTian(info.sourceType)) {
            bi = loadBitmapForInfo(info);
        } else {
            bi = loadFromUrl(info.albumArtURI, info);
        }
        return bi;
    }

    /**
     * For a valid URL it records the URL for this info, then uses the cached bitmap or downloads
     * and caches one. Null or invalid URLs fall back to the search path.
     */
    private Bitmap loadFromUrl(String artURI, AlbumInfo info) {
        Bitmap bi = null;
        if (artURI != null && URLUtil.isValidUrl(artURI)) {
            cacheUrl(info, artURI);
            bi = memoryCache.get(artURI);
            if (bi == null) {
                bi = HttpHelper.fetchBitmap(artURI);
                cacheBitmap(artURI, bi);
            }
        } else {
            bi = loadBitmapForInfo(info);
        }
        return bi;
    }

    /**
     * The cache key is the URL from findArtUrl, which may be empty or null. On a cache miss it
     * tries the locator's file for resolveArtUri, and only if both fail does it download that key;
     * cacheBitmap skips a null download.
     */
    private Bitmap loadBitmapForInfo(AlbumInfo info) {
        String albumKey = findArtUrl(info);
        Bitmap bi = memoryCache.get(albumKey);
        if (bi == null) {
            String artUri = resolveArtUri(info);
            if (artUri != null && artUri.length() > 0) {
                bi = decodeScaledFile(this.fileLocator.getFile(artUri));
            }
        }
        if (bi != null) {
            return bi;
        }
        Bitmap downloaded = HttpHelper.fetchBitmap(albumKey);
        cacheBitmap(albumKey, downloaded);
        return downloaded;
    }

    /**
     * Decodes in two passes: the first reads only the bounds, so that a sample size near 100x100
     * can be chosen. The file is reopened because the first decode consumes its stream, and any
     * Throwable, including out-of-memory, gives null.
     */
    private Bitmap decodeScaledFile(File file) {
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        try {
            opts.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            opts.inJustDecodeBounds = false;
            opts.inDither = false;
            opts.inPurgeable = true;
            opts.inSampleSize = ImageLoader.calculateInSampleSize(opts, 100, 100);
            try (FileInputStream in = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Info, its title and its artist must be non-null because they are dereferenced. A cached URL
     * wins. For example, artist "A;B" with title "Song (Live)" gives the candidates "A;B", "A",
     * "B" and "Live", and the first non-null search result is used.
     */
    public static String findArtUrl(AlbumInfo info) {
        String url = getCachedUrl(info);
        if (url != null) {
            return url;
        }
        String title = info.title;
        List<String> candidates = splitArtists(info.artist);
        candidates.addAll(extractParentheticals(title));
        if (candidates.size() <= 0) {
            return "";
        }
        String artUrl = null;
        for (String str : candidates) {
            url = str;
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            artUrl = searchArtUrl(info, url);
            // The loop stops at any non-null result, even one that is not a valid URL.
            if (artUrl != null) {
                break;
            }
        }
        // An empty or null result is returned without being cached, so later calls search again.
        if (TextUtils.isEmpty(artUrl)) {
            return artUrl;
        }
        cacheUrl(info, artUrl);
        return artUrl;
    }

    long nowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Copies info with parse, swaps in the candidate artist and asks the first fetcher. Only a
     * null or invalid result from the first fetcher moves on to the second, whose answer is
     * returned unchecked.
     */
    private static String searchArtUrl(AlbumInfo info, String artist) {
        AlbumInfo i = new AlbumInfo();
        i.parse(info);
        i.artist = artist;
        String url = new DongtingArtFetcher().findPicUrl(i);
        if (url == null || !URLUtil.isValidUrl(url)) {
            url = new BaiduArtFetcher().findPicUrl(i);
        }
        return url;
    }

    /**
     * Greedy patterns strip from the first bracket to the last, and ASCII parentheses are removed
     * before full-width ones are converted, so full-width parenthesized text stays. For example,
     * "A & B" yields "A & B", then "A", "&", "B" from the space split, then "A", "B" from the &
     * split. Duplicates are kept, and whitespace-only parts become empty entries, which findArtUrl
     * skips.
     */
    private static List<String> splitArtists(String artist) {
        String cleaned = artist.replaceAll("\\(.*\\)", "").replaceAll("（", "(").replaceAll("）", ")").replaceAll("\\【.*\\】", "").replaceAll("\\[.*\\]", "").trim();
        String SEPARATOR = String.valueOf(' ');
        List<String> found = new ArrayList<>();
        found.add(cleaned);
        try {
            if (cleaned.contains(";")) {
                for (String a : cleaned.split(";")) {
                    if (a.length() > 0) {
                        found.add(a.trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cleaned.contains("、")) {
                for (String a : cleaned.split("、")) {
                    if (a.length() > 0) {
                        found.add(a.trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cleaned.contains(SEPARATOR)) {
                for (String a : cleaned.split(SEPARATOR)) {
                    if (a.length() > 0) {
                        found.add(a.trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cleaned.contains("\\")) {
                // The regex "\\\\" matches a single backslash.
                for (String a : cleaned.split("\\\\")) {
                    if (a.length() > 0) {
                        found.add(a.trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cleaned.contains("&")) {
                for (String a : cleaned.split("&")) {
                    if (a.length() > 0) {
                        found.add(a.trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cleaned.contains("＆")) {
                for (String a : cleaned.split("＆")) {
                    if (a.length() > 0) {
                        found.add(a.trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cleaned.contains("-")) {
                for (String a : cleaned.split("-")) {
                    if (a.length() > 0) {
                        found.add(a.trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * The greedy group spans from the first "(" to the last ")". For example, "X (a) (b)" yields
     * the single entry "a) (b".
     */
    private static List<String> extractParentheticals(String s) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile("\\((.*)\\)").matcher(s.replace("（", "(").replace("）", ")"));
        while (m.find()) {
            String inner = m.group(1).trim();
            if (inner.length() > 0) {
                found.add(inner);
            }
        }
        return found;
    }

    synchronized void cacheBitmap(String url, Bitmap bp) {
        // The cache is trimmed whenever it holds more than 16 entries, even when the entry that
        // follows is null and is not stored.
        if (memoryCache.size() > 16) {
            memoryCache.trim(8);
        }
        if (!(url == null || bp == null)) {
            memoryCache.put(url, bp);
        }
    }

    /**
     * Treats albumArtURI as a local path for BitmapUtils and requires a non-empty title. Any
     * decode Throwable gives null. For a REMOTE_LOCAL source with a decoded cover, it rewrites the
     * caller's albumArtURI in place.
     */
    public static Bitmap loadLocalBitmap(AlbumInfo info) {
        if (info == null) {
            return null;
        }
        if (TextUtils.isEmpty(info.title)) {
            return null;
        }
        String path = null;
        try {
            path = info.albumArtURI;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path == null) {
            return null;
        }
        Bitmap cover;
        try {
            cover = BitmapUtils.decodeSampledBitmap(path);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (info.sourceType != null) {
                info.sourceType.equals(org.teleal.cling.support.playqueue.callback.source.SourceClassifier.REMOTE_LOCAL);
            }
            return null;
        } catch (Throwable th) {
            if (info.sourceType != null) {
                info.sourceType.equals(org.teleal.cling.support.playqueue.callback.source.SourceClassifier.REMOTE_LOCAL);
            }
            return null;
        }
        // Art decoded for this source is exposed through the local media server port.
        if (!(info.sourceType == null || !info.sourceType.equals(org.teleal.cling.support.playqueue.callback.source.SourceClassifier.REMOTE_LOCAL) || cover == null)) {
            info.albumArtURI = "http://##:" + org.wireme.mediaserver.MediaServerConfig.port + path;
        }
        return cover;
    }

    /**
     * Shows a placeholder resource, decoded scaled down to cover size (XML drawables are set
     * as they are).
     */
    public static void setDefaultImage(ImageView imageView, Context context, int resId) {
        if (imageView == null || context == null) return;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, opts);
        // The sample size aims at a COVER_SIZE square, so a large placeholder is not decoded at
        // full size.
        opts.inSampleSize = ImageLoader.calculateInSampleSize(opts, BitmapUtils.COVER_SIZE, BitmapUtils.COVER_SIZE);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, opts);
        if (bitmap != null) imageView.setImageBitmap(bitmap);
        else imageView.setImageResource(resId);
    }
}
