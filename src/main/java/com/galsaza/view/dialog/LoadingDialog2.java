/*
 * Shows a modal loading dialog with a spinning icon and an optional message. setMessage only
 * stores the text and colour. onCreate binds the views and tints the spinner drawable, and show
 * then writes the stored message and starts the rotation. dismiss clears the animation. The back
 * key is swallowed and outside touches do not cancel, so only code can close the dialog.
 */
package com.galsaza.view.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import config.ThemeColors;

public class LoadingDialog2 extends Dialog {
    Context context;
    private int defaultColor = ThemeColors.themeColor;
    Resources resources = WAApplication.instance.getResources();

    /**
     * Holds the text and colour that show writes into the label, so setMessage may be called
     * before the views exist.
     */
    private String message = "";
    private int messageColor = ThemeColors.dialogTextColor;

    ImageView spinnerView;
    TextView messageView;

    public LoadingDialog2(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Takes effect on the next show call, which writes the stored values into the label; calling
     * this while the dialog is already visible does not update the label.
     */
    public void setMessage(String message, int color) {
        this.message = message;
        this.messageColor = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_waiting_new_window);
        setCanceledOnTouchOutside(false);
        bindViews();
        setupWindow();
        initContent();
    }

    @Override
    public void show() {
        // super.show runs onCreate the first time, so the views are bound before applyMessage and
        // startRotation use them.
        super.show();
        applyMessage();
        startRotation();
    }

    /**
     * The null check covers a layout that lacks the label view; in that case the stored message is
     * simply not shown.
     */
    private void applyMessage(){
        if(messageView != null){
            messageView.setText(message);
            messageView.setTextColor(messageColor);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        stopRotation();
    }

    private void startRotation(){
        // Pivots at half the view's width and height, so the icon spins about its centre: one full
        // 0 to 360 degree turn every 2500 ms, at constant speed because of the linear
        // interpolator.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatMode(ValueAnimator.INFINITE);
        // A repeat count of Integer.MAX_VALUE keeps the spinner turning until stopRotation clears
        // it.
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setDuration(2500);
        animation.setInterpolator(new LinearInterpolator());
        spinnerView.startAnimation(animation);
    }

    private void stopRotation(){
        // Guarded so that calling dismiss on a dialog that was never created, or one with no
        // running animation, does nothing here.
        if(spinnerView!=null && spinnerView.getAnimation()!=null){
            spinnerView.clearAnimation();
        }
    }

    private void setupWindow() {
    }

    private void bindViews(){
        spinnerView = (ImageView) findViewById(R.id.iv_loading);
        messageView = (TextView) findViewById(R.id.tv_label1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the user cannot close the loader; only a call
        // to dismiss closes it.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    private void initContent(){
        setupSpinner();
    }

    private void setupSpinner(){
        // This label colour lasts only until show, because applyMessage then sets the colour
        // passed to setMessage, which defaults to the dialog text colour.
        messageView.setTextColor(ThemeColors.labelColor);
        Drawable drawable = LanguageUtil.getDrawable(WAApplication.instance, 0, "setup_loading");
        // The setup_loading drawable is looked up through the language utility and tinted with the
        // theme's loading colour; it is applied only when both the drawable and the image view
        // exist.
        drawable = LanguageUtil.tintDrawable(WAApplication.instance, drawable, ThemeColors.loadingTintColor);
        if(drawable!=null && spinnerView!=null){
            spinnerView.setImageDrawable(drawable);
        }
    }
}
