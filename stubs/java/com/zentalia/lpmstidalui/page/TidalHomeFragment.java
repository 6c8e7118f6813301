// Stand-in for the TIDAL pages library (com.zentalia.lpmstidalui, not served): its home page, a few lists of the TIDAL API with play, play-next and preset actions.
package com.zentalia.lpmstidalui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.zentalia.appcontext.AppContext;
import com.zentalia.callback.FragmentListener;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.LpmdUtils;
import com.zentalia.lpmdpkit.utils.TaskExecutor;
import com.zentalia.lpmstidal.auth.TidalAccount;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidal.util.ApiClient;
import com.zentalia.lpmstidal.util.ApiUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * TIDAL home: back and log-out, and a few lists (the new playlists and albums) with their tracks,
 * each with Play, Play next and Preset; asks to log in while the speaker holds no TIDAL token.
 */
public class TidalHomeFragment extends Fragment {

    private boolean refresh = false;
    private TextView statusText;
    private LinearLayout lists;

    /** Asks the speaker again for its token when the page shows. */
    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = TidalLoginFragment.pageWithBack(this);
        statusText = new TextView(getContext());
        statusText.setText(R.string.Login_with_Tidal_Account);
        root.addView(statusText);
        Button logout = new Button(getContext());
        logout.setText(R.string.new_tidal_Logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LPAccount account = new LPAccount();
                account.setSource("Tidal");
                AppContext.navigator.openAccountFragment(TidalHomeFragment.this, account);
            }
        });
        root.addView(logout);
        lists = new LinearLayout(getContext());
        lists.setOrientation(LinearLayout.VERTICAL);
        root.addView(lists);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!refresh) {
            return;
        }
        refresh = false;
        AppContext.navigator.openFragmentForResult(this, "TidalHome", new FragmentListener() {
            @Override
            public void onResult(final String token) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean loggedIn = token != null && token.length() > 0;
                        statusText.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
                        if (loggedIn) {
                            loadLists();
                        }
                    }
                });
            }
        });
    }

    /** The lists of the TIDAL API's "new" section with the user's session, then a row for each. */
    private void loadLists() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<LPPlayMusicList> found = new ArrayList<LPPlayMusicList>();
                try {
                    String session = TidalAccount.fetchSessionId(TidalAccount.getUserInfo());
                    for (String type : new String[]{"playlists", "albums"}) {
                        JSONArray items = get("featured/new/" + type, session).getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            found.add(musicList(type, items.getJSONObject(i), session));
                        }
                    }
                } catch (Exception e) {
                    LpmdUtils.log("LPMSTidalUI", "lists error " + e.getMessage());
                }
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (LPPlayMusicList list : found) {
                            lists.addView(row(list));
                        }
                    }
                });
            }
        });
    }

    private static JSONObject get(String path, String session) throws Exception {
        Request request = new Request.Builder().url(ApiUrls.apiBaseUrl + path + "?sessionId=" + session + "&countryCode=US&limit=10").build();
        try (Response response = ApiClient.getInstance().getClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** A playlist (uuid, image) or album (id, cover) of the API with its tracks. */
    private static LPPlayMusicList musicList(String type, JSONObject item, String session) throws Exception {
        boolean playlist = type.equals("playlists");
        String id = item.getString(playlist ? "uuid" : "id");
        TidalHeader header = new TidalHeader();
        header.setHeadTitle(item.getString("title"));
        header.setSearchUrl(ApiUrls.apiBaseUrl + type + "/" + id + "/tracks");
        header.setImageUrl(item.optString(playlist ? "image" : "cover"));
        LPAccount account = new LPAccount();
        account.setSource("Tidal");
        LPPlayMusicList list = new LPPlayMusicList();
        list.setHeader(header);
        list.setAccount(account);
        JSONArray tracks = get(type + "/" + id + "/tracks", session).getJSONArray("items");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            TidalPlayItem playItem = new TidalPlayItem();
            playItem.setTrackId(track.getString("id"));
            playItem.setTrackName(track.getString("title"));
            playItem.setTrackArtist(track.getJSONObject("artist").getString("name"));
            playItem.setAlbumName(track.getJSONObject("album").getString("title"));
            playItem.setTrackUrl(track.getString("url"));
            list.getList().add(playItem);
        }
        return list;
    }

    /** The list's title with its actions, each handed to the app. */
    private View row(final LPPlayMusicList list) {
        LinearLayout row = new LinearLayout(getContext());
        TextView title = new TextView(getContext());
        title.setText(list.getHeader().getHeadTitle());
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        int[] actions = {R.string.tidal_play, R.string.next_to_play, R.string.Preset};
        for (final int action : actions) {
            Button button = new Button(getContext());
            button.setText(action);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action == R.string.tidal_play) {
                        AppContext.navigator.openPlaylistActivity(getActivity(), list);
                    } else if (action == R.string.next_to_play) {
                        AppContext.navigator.playPlaylist(TidalHomeFragment.this, list);
                    } else {
                        AppContext.navigator.addToPlaylist(TidalHomeFragment.this, list);
                    }
                }
            });
            row.addView(button);
        }
        return row;
    }
}
