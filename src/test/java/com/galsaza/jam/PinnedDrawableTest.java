package com.galsaza.jam;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The setup tips and the Spotify help write drawables into their text as "<img src='number'/>" and
 * their Html.ImageGetter resolves the number with getDrawable; res/values/public.xml pins those ids.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedDrawableTest {

    @Test
    public void inlineImageIdsResolveToSizedDrawables() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (int id : new int[]{2131231572, 2131231945}) {
            Drawable d = res.getDrawable(id, null);
            assertNotNull(Integer.toHexString(id), d);
            // The getters set the bounds to the intrinsic size; without one the image is not drawn.
            assertTrue(Integer.toHexString(id), d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0);
        }
    }
}
