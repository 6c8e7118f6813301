/*
 * request is the single path for every public load, get and fetch variant; they differ only in the
 * shape of their callback. It resolves the address with addressOf, reads the kept copy for that
 * address, enqueues the fetch on PlainHttpClient, and returns the kept copy. On success remember
 * stores the Gson-parsed DeezerEntry and walks its nested entries, mapping each id that has an
 * address into idUrls, so later calls may pass an id instead of a url. Both maps are guarded by
 * locking on cache.
 */
package com.galsaza.action.deezer;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.okhttp.HttpClient2;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.PlainHttpClient;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the Deezer browse documents. Every load answers at once with the copy of the document
 * kept from an earlier load (null if none) and then fetches it; the callback gets the fresh copy
 * on the main thread. Documents are addressed by url or link, or by the id of an entry seen before.
 * Relative addresses are taken on the host of the speaker's list url.
 */
public class DeezerEntryService {
    /**
     * Keyed by the resolved address, the same form addressOf returns. Its monitor also guards
     * idUrls.
     */
    private static final Map<String, DeezerEntry> cache = new HashMap<>();
    /**
     * Maps an entry id to its resolved address. A later entry with the same id overwrites the
     * earlier mapping.
     */
    private static final Map<String, String> idUrls = new HashMap<>();
    /**
     * Used only to post the failure for an address that cannot be fetched.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface DeezerGenreCallback<T> {
        void onSuccess(T entry);

        void onError(Throwable error);
    }

    /** loadMore is handed back unchanged (true for a next page). */
    public interface LoadCallback<T> {
        void onSuccess(T entry, boolean loadMore);

        void onError(Throwable error, boolean loadMore);
    }

    public static DeezerEntry loadEntry(String url, DeezerGenreCallback<DeezerEntry> callback) {
        return fetchEntry(url, callback);
    }

    public static DeezerEntry loadEntry(String url, boolean loadMore, LoadCallback<DeezerEntry> callback) {
        return fetchEntry(url, loadMore, callback);
    }

    public static DeezerEntry getEntry(String url, boolean loadMore, LoadCallback<DeezerEntry> callback) {
        return fetchEntry(url, loadMore, callback);
    }

    public static DeezerEntry fetchEntry(String urlOrId, final DeezerGenreCallback<DeezerEntry> callback) {
        return request(urlOrId, new HttpClient2.ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object entry) {
                if (callback != null) callback.onSuccess((DeezerEntry) entry);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onError(e);
            }
        });
    }

    public static DeezerEntry fetchEntry(String urlOrId, final boolean loadMore, final LoadCallback<DeezerEntry> callback) {
        return request(urlOrId, new HttpClient2.ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object entry) {
                if (callback != null) callback.onSuccess((DeezerEntry) entry, loadMore);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onError(e, loadMore);
            }
        });
    }

    /**
     * Sends an action (e.g. favorite.remove) and forgets the kept copy of that address, so the
     * next load of it comes fresh. Without a callback only the copy is forgotten.
     */
    public static void refreshEntry(String url, DeezerGenreCallback<DeezerEntry> callback) {
        synchronized (cache) {
            // The key is removed in resolved form, matching how request stores it. The id mappings
            // are kept, so ids still resolve afterwards.
            cache.remove(resolveUrl(url));
        }
        if (callback != null) {
            fetchEntry(url, callback);
        }
    }

    public static String resolveUrl(String url) {
        return DeezerEntry.resolveUrl(url);
    }

    /**
     * Known ids win over addresses: an id seen before returns its stored address. A text starting
     * with "[" that is not a known id gives null. Anything else is resolved by
     * DeezerEntry.resolveUrl.
     */
    static String addressOf(String urlOrId) {
        if (urlOrId == null) {
            return null;
        }
        synchronized (cache) {
            String url = idUrls.get(urlOrId);
            if (url != null) {
                return url;
            }
        }
        return urlOrId.startsWith("[") ? null : resolveUrl(urlOrId);
    }

    private static DeezerEntry request(final String urlOrId, final HttpClient2.ResponseCallback<Object> callback) {
        final String url = addressOf(urlOrId);
        DeezerEntry kept;
        synchronized (cache) {
            kept = url == null ? null : cache.get(url);
        }
        // An address that has no scheme after resolving cannot be fetched. The failure is posted
        // through the handler rather than thrown, and any copy kept under that text is still
        // returned.
        if (url == null || !url.contains("://")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new Exception("no address for " + urlOrId));
                }
            });
            return kept;
        }
        PlainHttpClient.getInstance().enqueue(url, new HttpClient2.ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                DeezerEntry entry = null;
                try {
                    // A Gson error reports failure. An empty body makes Gson return null, which
                    // the next check reports as an empty answer.
                    entry = new Gson().fromJson(((OkHttpResponseItem) data).body, DeezerEntry.class);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                if (entry == null) {
                    callback.onFailure(new Exception("empty answer: " + url));
                    return;
                }
                // The copy is remembered before the callback runs, so ids inside this answer
                // already resolve when the callback loads them.
                remember(url, entry);
                callback.onSuccess(entry);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
        return kept;
    }

    static void remember(String url, DeezerEntry entry) {
        synchronized (cache) {
            cache.put(url, entry);
            registerIds(entry, 0);
        }
    }

    private static void registerIds(DeezerEntry entry, int depth) {
        // The root has depth 0, so entries up to four levels below it are registered and deeper
        // ones are skipped.
        if (entry == null || depth > 4) {
            return;
        }
        // url is preferred over link. For example, url "" with link "/x" registers the resolved
        // "/x".
        String address = entry.url != null && entry.url.length() > 0 ? entry.url : entry.link;
        if (entry.id != null && entry.id.length() > 0 && address != null && address.length() > 0) {
            idUrls.put(entry.id, resolveUrl(address));
        }
        registerAll(entry.actions, depth);
        registerAll(entry.subEntries, depth);
        // The same four lists are searched in each of the five sections, each one level deeper.
        for (DeezerEntry.Section s : new DeezerEntry.Section[]{entry.content, entry.page, entry.data, entry.children, entry.group}) {
            if (s != null) {
                registerAll(s.items, depth);
                registerAll(s.entries, depth);
                registerAll(s.list, depth);
                registerAll(s.children, depth);
            }
        }
    }

    private static void registerAll(List<DeezerEntry> list, int depth) {
        if (list != null) {
            for (DeezerEntry e : list) {
                registerIds(e, depth + 1);
            }
        }
    }
}
