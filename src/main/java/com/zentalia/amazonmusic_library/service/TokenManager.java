package com.zentalia.amazonmusic_library.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.model.prime.PrimeModel;
import com.zentalia.amazonmusic_library.utils.ToolUtils;

/**
 * Keeps the stored Amazon token fresh while the app runs: a stored token is refreshed at start
 * (its age is unknown), then again REFRESH_MARGIN seconds before each new token expires. A failed
 * refresh clears the token (PrimeModel) and stops the cycle until startRefresh is called again.
 */
public class TokenManager {
    static final int REFRESH_MARGIN = 300;
    static final int MIN_DELAY = 60;
    private static TokenManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    private TokenManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new TokenManager(context);
        }
        return instance;
    }

    public void startRefresh() {
        handler.removeCallbacks(refreshTask);
        if (ToolUtils.ReadTokenInfoFromLocal(context) != null) {
            handler.post(refreshTask);
        }
    }

    public void stopRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    /** Milliseconds until a token valid for expiresIn seconds should be refreshed. */
    static long refreshDelayMillis(int expiresIn) {
        return Math.max(expiresIn - REFRESH_MARGIN, MIN_DELAY) * 1000L;
    }

    private void refresh() {
        new PrimeModel(context).refreshToken(new OnGetDataListener() {
            @Override
            public void onSuccess(Object data) {
                AMTokenBean bean = (AMTokenBean) data;
                handler.postDelayed(refreshTask, refreshDelayMillis(bean.getExpires_in()));
            }

            @Override
            public void onError(Exception e) {
                Log.d("TokenManager", "refresh failed: " + e.getMessage());
            }
        });
    }
}
