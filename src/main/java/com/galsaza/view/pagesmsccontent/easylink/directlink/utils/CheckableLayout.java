/*
 * RelativeLayout that implements Checkable, so a list can mark it checked. Each setChecked call
 * stores the flag and replaces the background with a new rounded drawable: the selected theme
 * color when checked, the color_10000000 resource otherwise. These colors and the width_3 radius
 * are the same ones WifiListAdapter uses for its rows.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import config.ThemeColors;

public  class CheckableLayout extends RelativeLayout implements Checkable {
    private boolean mChecked;

    public CheckableLayout(Context context) {
        super(context);
    }

    public CheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // Both drawables are rebuilt on every call, but only the one that matches checked is
        // applied.
        int pressedBgColor =ThemeColors.selectedItemColor;
        int normalBgColor = WAApplication.instance.getResources().getColor(R.color.color_10000000);


        GradientDrawable gradientDrawable_pressed = new GradientDrawable();
        GradientDrawable gradientDrawable_normal = new GradientDrawable();
        gradientDrawable_pressed.setCornerRadius(getResources().getDimension(R.dimen.width_3));
        gradientDrawable_normal.setCornerRadius(getResources().getDimension(R.dimen.width_3));
        gradientDrawable_pressed.setColor(pressedBgColor);
        gradientDrawable_normal.setColor(normalBgColor);
        Drawable drawable = null;
        if (checked) {
            drawable = gradientDrawable_pressed;
        }else{
            drawable = gradientDrawable_normal;
        }
        this.setBackgroundDrawable(drawable);

    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the background is redrawn along with the flag.
        setChecked(!mChecked);
    }



}
