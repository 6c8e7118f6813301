/*
 * Collects drawable resource ids for numbered tip images whose names are
 * "deviceaddflow_wpstips_00" followed by an index counting up from 1. It keeps probing past gaps
 * and stops once the misses pile up.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink.utils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.skin.LanguageUtil;
import com.common.NumberUtil;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class WpsTips {


    public static  AnimationDrawable animation = null;
    private static String lastTipKey = "";

    public static List<Integer> loadTipFrames() {
        List<Integer> tips = new ArrayList<>();
        int index = 1;
        // maybeEnd counts consecutive misses from 1, and each found drawable resets it. The search
        // ends on the third miss in a row, so gaps of up to two indices are skipped.
        int maybeEnd = 1;
        for (; ; ) {
            // The index is appended without padding, so index 10 gives
            // "deviceaddflow_wpstips_0010".
            String tipKey = "deviceaddflow_wpstips_00" + index;
            if (!LanguageUtil.resourceExists(tipKey)) {
                //資源不存在
                if (maybeEnd < 3) {
                    maybeEnd++;
                } else {
                    break;
                }
            } else {
                Drawable drawable = LanguageUtil.getDrawable(WAApplication.instance, 0, tipKey);
                if (drawable != null) {
                    // Stores the resource id looked up by name in the app package, not the
                    // drawable that was loaded.
                    tips.add(WAApplication.instance.getResources().getIdentifier(tipKey, "drawable",
                            WAApplication.instance.getPackageName()));
                    maybeEnd = 1;
                } else {
                    // a missing drawable counts as a miss too; three misses in a row end the search
                    if (maybeEnd < 3) {
                        maybeEnd++;
                    } else {
                        break;
                    }
                }
            }
            index++;
        }
        return tips;
    }
}
