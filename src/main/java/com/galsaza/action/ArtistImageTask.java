/*
 * Loads an artist or preset bitmap on a background thread and sets it on an ImageView only if the
 * view still carries the same key as its tag. The caller fills the package-level fields before
 * execute: key is either an image URL or, with needsLookup, a full search URL that
 * findArtistAvatar turns into an avatar URL through a search request and an info request.
 * loadBitmap fetches the image synchronously with Universal Image Loader, substitutes a bundled
 * default on any failure and stores the result in a static map under key; applyBitmap then applies
 * it on the UI thread.
 */
package com.galsaza.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Integer parameters are passed through to loadBitmap but not read there.
 */
public class ArtistImageTask extends AsyncTask<Integer, Void, Bitmap> {
    /**
     * Static and shared by all tasks; an entry is written under key on every run, including when
     * it holds the default bitmap, and nothing here removes entries.
     */
    public static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    // When set, key is a search URL that is resolved to the artist's avatar first
    boolean needsLookup;
    ImageView imageView = null;
    /**
     * Serves both as the cache key and as the tag the target view must still carry when the result
     * arrives.
     */
    String key = null;
    /**
     * Compared exactly, case included, against each trimmed artistname in the search results.
     */
    String artistName = null;
    /**
     * Must be set before execute, since loadBitmap and applyBitmap both decode the default bitmap
     * from its resources.
     */
    Context context;

    public ArtistImageTask() {
    }


    @Override
    protected Bitmap doInBackground(Integer... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        applyBitmap(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Bitmap loadBitmap(Integer... params) {
        String imageUrl = null;
        if (needsLookup)
            imageUrl = findArtistAvatar(key);
        else
            imageUrl = key;
        Bitmap result = null;
        // A null or blank URL, as findArtistAvatar gives on no match or a parse error, goes
        // straight to the default bitmap.
        if (imageUrl != null && imageUrl.trim().length() > 0) {
            result = ImageLoader.getInstance().loadImageSync(imageUrl, WAApplication.instance.displayImageOptions);
            if (result == null) {
                result = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_preset_def_bg);
            }
            bitmapCache.put(key, result);
        } else {
            result = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_preset_def_bg);
            bitmapCache.put(key, result);
        }
        return result;
    }

    protected void applyBitmap(Bitmap result) {
        // A cancelled task shows the default bitmap instead of its result.
        if (isCancelled())
            result = null;
        // Views whose tag is null or another key are left untouched in both branches, so a view
        // reassigned to a different key keeps that key's image.
        if (result != null && imageView.getTag() != null && imageView.getTag().equals(key))
            imageView.setImageBitmap(result);
        else {
            Bitmap bp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_preset_def_bg);
            if (imageView.getTag() != null && imageView.getTag().equals(key))
                imageView.setImageBitmap(bp);
        }
        super.onPostExecute(result);
    }


    /**
     * Leaves the _ value empty; callers format a query into %s and pass the result as key.
     */
    public static String searchUrl = "http://" + config.AppConfig.artSearchHost + "/v1/restserver/ting?from=webapp_music&method=baidu.ting.search.catalogSug&format=json&callback=&query=%s&_=";

    /**
     * The name parameter is the full search URL and is requested as given. Returns null on a
     * failed request or when no artist matches, and an empty string when the info response lacks
     * avatar_big.
     */
    private String findArtistAvatar(String name) {
        String searchUrl = name;

        String searchJson = httpGet(searchUrl);
        if (searchJson == null) return null;
        String artistId = null;
        try {
            JSONArray jsonArray = new JSONObject(searchJson).getJSONArray("artist");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    if (jsonObject != null) {
                        if (jsonObject.getString("artistname").trim().equals(artistName)) {
                            artistId = jsonObject.getString("artistid");
                            break;
                        }
                    }
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        if (artistId != null && artistId.trim().length() > 0) {
            String getInfoUrl = null;
            try {
                getInfoUrl = String.format("http://" + config.AppConfig.artSearchHost + "/v1/restserver/ting?from=webapp_music&method=baidu.ting.artist.getInfo&format=json&callback=&tinguid=%s&_=",
                        URLEncoder.encode(artistId, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // An empty URL makes the URL constructor throw inside httpGet, which then returns
                // null.
                getInfoUrl = "";
            }
            String infoJson = httpGet(getInfoUrl);
            if (infoJson == null) return null;
            String imageSrc = null;
            try {
                imageSrc = new JSONObject(infoJson).getString("avatar_big");
            } catch (JSONException e) {
                e.printStackTrace();
                imageSrc = "";
            }
            return imageSrc;
        } else
            return null;
    }

    /**
     * Works like the fetcher's helper but with 7-second connect and read timeouts; a non-200
     * status or any exception gives null.
     */
    private static String httpGet(String url) {
        HttpURLConnection urlConnection = null;
        try {
            URL u = new URL(url);

            urlConnection = (HttpURLConnection) u.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(7000);
            urlConnection.setReadTimeout(7000);


            urlConnection.connect();

            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = urlConnection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
                byte[] buffer = new byte[1024];
                int readSize = -1;
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                while ((readSize = bufferedInputStream.read(buffer)) > -1) {
                    result.write(buffer, 0, readSize);
                }
                bufferedInputStream.close();
                // toString decodes the bytes with the platform default charset.
                String ret = result.toString();
                urlConnection.disconnect();
                return ret;

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return null;
    }

}
