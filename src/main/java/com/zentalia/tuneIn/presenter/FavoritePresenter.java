/*
 * addFavorite sends a POST with an empty JSON body, and deleteFavorite sends a DELETE, both to the
 * same follows URL for the station. Each carries a bearer header taken from the account JSON that
 * TuneInUtils keeps for the current speaker. Both requests share one callback factory, which turns
 * the HTTP outcome into a success flag. done then routes that flag, together with the add or
 * delete choice, to one of the four FavoriteResultListener methods.
 */
package com.zentalia.tuneIn.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.tuneIn.utils.TuneInConfig;
import com.zentalia.tuneIn.utils.TuneInUtils;
import com.zentalia.tuneIn.view.favorite.listener.FavoriteResultListener;
import com.galsaza.http.HttpClient2;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Follows (adds to the favourites of) or unfollows a TuneIn station for the TuneIn account of the
 * current speaker, on the TuneIn API at TuneInConfig.apiUrl.
 */
public class FavoritePresenter {
    private final FragmentActivity activity;
    private final FavoriteResultListener listener;

    public FavoritePresenter(FragmentActivity activity, FavoriteResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void addFavorite(String guideId) {
        // The two HttpClient2 calls take their arguments in different orders: here the headers
        // come third, while deleteAsync takes them first.
        HttpClient2.postJsonAsync(url(guideId), callback(true), headers(), "{}");
    }

    public void deleteFavorite(String guideId) {
        HttpClient2.deleteAsync(headers(), url(guideId), callback(false));
    }

    private String url(String guideId) {
        try {
            // guideId is form-encoded, so a space becomes + and & becomes %26, which keeps it a
            // single query value.
            return TuneInConfig.apiUrl + "/profiles/me/follows?guideId=" + URLEncoder.encode(guideId, "UTF-8");
        } catch (Exception e) {
            // Any exception, such as a null guideId, falls back to the follows URL with no guideId
            // parameter.
            return TuneInConfig.apiUrl + "/profiles/me/follows";
        }
    }

    /** The account's access token as a bearer header (none when the speaker has no account). */
    private List<HttpClient2.Header> headers() {
        List<HttpClient2.Header> headers = new ArrayList<HttpClient2.Header>();
        try {
            // With no stored account, getQueueExtra returns "", and new JSONObject("") throws, so
            // no header is added. If the JSON has no token field, optString gives "" and the
            // header is just "Bearer ".
            String token = new JSONObject(TuneInUtils.getQueueExtra(activity)).optString("token");
            headers.add(new HttpClient2.Header("Authorization", "Bearer " + token));
        } catch (Exception e) {
            // no account stored: the service refuses the request
        }
        return headers;
    }

    private EmptyCallback callback(final boolean add) {
        return new EmptyCallback() {
            @Override
            public void onSuccess(Object data) {
                OkHttpResponseItem item = (OkHttpResponseItem) data;
                // Only 2xx counts as success; a null item or a code such as 401 or 404 reports
                // failure.
                if (item != null && item.code >= 200 && item.code < 300)
                    done(add, true);
                else
                    done(add, false);
            }

            @Override
            public void onFailure(Exception e) {
                done(add, false);
            }
        };
    }

    /**
     * Results are dropped when no listener was given.
     */
    private void done(boolean add, boolean ok) {
        if (listener == null)
            return;
        // add chooses between the add and delete pair, and ok chooses success or failure within
        // it. For example, a DELETE answered with 404 ends in onDeleteFavoriteFailed.
        if (add && ok)
            listener.onAddFavoriteSuccess();
        else if (add)
            listener.onAddFavoriteFailed();
        else if (ok)
            listener.onDeleteFavoriteSuccess();
        else
            listener.onDeleteFavoriteFailed();
    }
}
