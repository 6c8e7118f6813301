/*
 * Centered, title-less progress dialog with an optional message line; its image's background
 * animation starts looping as soon as the dialog is constructed.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.jam.R;

public class LoadingDialog extends Dialog {
    TextView titleView;
    ImageView imageView;
    private String tag = "LoadingDialog";

    public LoadingDialog(Context context) {
        super(context);

        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));


        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.dlg_loading_prog, null);
        setContentView(rootView);

        titleView = (TextView) findViewById(R.id.vtitle);
        imageView = (ImageView) findViewById(R.id.vimg);
        // The layout's image must carry an AnimationDrawable as its background, or this cast
        // fails; setOneShot(false) makes it repeat instead of stopping after one pass.
        AnimationDrawable aniD = (AnimationDrawable) imageView.getBackground();
        aniD.setOneShot(false);
        aniD.start();

    }

    public LoadingDialog setMessage(String s) {
        // A null message hides the text line, and any non-null one, even an empty one, shows it;
        // the dialog is returned for chaining.
        if (s != null) {
            titleView.setText(s);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        return this;
    }


}
