/*
 * Shared base for models. observe subscribes a stream on the IO scheduler and delivers its results
 * on the Android main thread. getResString resolves a string resource id through the context given
 * at construction, and its String overload returns the text unchanged.
 */
package com.zentalia.amazonmusic_library.model;

import android.content.Context;
import android.content.res.Resources;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BaseModel {
    private Context context;

    public BaseModel(Context context) {
        this.context = context;
    }

    protected <T> Observable<T> observe(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected String getResString(int id) {
        Resources resources = context.getResources();
        return resources.getString(id);
    }

    protected String getResString(String id) {
        return id;
    }
}
