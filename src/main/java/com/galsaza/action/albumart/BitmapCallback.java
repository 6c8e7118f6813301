/*
 * Receives the cover of the newest loadWithCallback request; the bitmap may be null.
 */
package com.galsaza.action.albumart;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
