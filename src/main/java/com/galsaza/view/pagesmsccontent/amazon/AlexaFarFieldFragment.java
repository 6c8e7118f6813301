/*
 * Shows the Alexa far-field step for one selected device: it inflates its layout once, fills in
 * the device name and button labels, builds a "learn more" sentence whose trailing app name is a
 * tappable link, and starts an intro animation on tinted buttons and images. Whether the Alexa
 * app's launch intent resolves decides both the sentence wording and what a tap on the link does,
 * which is launch the app or open its store page. Only linkInfo is read while the view is built;
 * farFieldEnabled and linkInfo are both read again when a button is clicked. So setLinkInfo must
 * come before the view is created for the name to appear.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.skin.LanguageUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.HtmlUtils;
import com.galsaza.view.GifView;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import config.ThemeColors;

public class AlexaFarFieldFragment extends Fragment {
    private View rootView = null;
    private Resources resources = null;
    private Handler handler = new Handler();

    private Button continueButton;
    private TextView deviceNameView;

    private boolean animating = false;

    /**
     * Selection supplied by the caller. When it or its device is null, the device name stays as
     * the layout defines it and the settings button does nothing.
     */
    DeviceSelection linkInfo = null;
    /**
     * Read only on a continue click: true finishes the host activity, false switches the host's
     * menu tab.
     */
    private boolean farFieldEnabled = false;

    Animation fingerAnim = null;
    Animation fingerBackAnim = null;
    Animation alphaAnim = null;
    boolean imageFlip = true;

    ImageView img1 = null;
    ImageView img3 = null;
    ImageView img2 = null;

    private Button settingButton;

    public void setLinkInfo(DeviceSelection linkInfo) {
        this.linkInfo = linkInfo;
    }

    public void setFarFieldEnabled(boolean enabled){
        farFieldEnabled = enabled;
    }

    public boolean isFarFieldEnabled(){
       return farFieldEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources come from the application instance, so they are ready before onCreateView, and
        // setupLearnMoreText reads them there.
        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a recreated view reuses the same hierarchy,
        // while binding and the animation run again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_option_far_field, null);
        }
        // bindViews must run first, because the listener binding and the animation use the buttons
        // and image views it looks up.
        bindViews();
        bindClickListeners();
        initContent();
        return rootView;
    }


    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    public void bindViews() {

        continueButton = (Button)rootView.findViewById(R.id.vbtn1);
        deviceNameView = (TextView)rootView.findViewById(R.id.device_name);
        // The product name, lowercased, fills the format argument of the Continue_to_App string.
        continueButton.setText(String.format(resources.getString(R.string.Continue_to_App), resources.getString(R.string.JAM_Product).toLowerCase()));

        // TextUtils.isEmpty treats null and "" alike, so either value falls back to the SSID name.
        if(linkInfo != null && linkInfo.device != null){
            String name = linkInfo.device.Name;
            if(TextUtils.isEmpty(name)){
                name = linkInfo.device.ssidName;
            }
            if(deviceNameView != null){
                deviceNameView.setText(name);
            }
        }

        setupLearnMoreText();

        img1=(ImageView) rootView.findViewById(R.id.vimg1);
        img3=(ImageView) rootView.findViewById(R.id.vimg3);
        img2=(ImageView) rootView.findViewById(R.id.vimg2);

        settingButton = (Button)rootView.findViewById(R.id.alexa_setting);

    }

    private void setupLearnMoreText(){
        TextView tvLearm = (TextView)rootView.findViewById(R.id.tv_learnMore);
        if(tvLearm == null) {
            return;
        }
        String strHexColor = HtmlUtils.toHexColor(ThemeColors.highlightColor);
        // Called with false, this only tests for the launch intent, and the result picks the "open
        // the" or "download the" wording.
        if(checkOrLaunchAmazonApp(false)){
            tvLearm.setText(Html.fromHtml(String.format("%s %s",  resources.getString(R.string.To_learn_more_and_access_additional_features)+ " " + resources.getString(R.string.open_the).toString().toLowerCase() + " ","<font color=" + strHexColor + ">" + resources.getString(R.string.Alexa_App).toString() + "</font>")));
        }else{
            tvLearm.setText(Html.fromHtml(String.format("%s %s",  resources.getString(R.string.To_learn_more_and_access_additional_features)+ " " + resources.getString(R.string.download_the).toString().toLowerCase()+ " ","<font color=" + strHexColor + ">" + resources.getString(R.string.Alexa_App).toString() + "</font>")));
        }

        // The link runs from the first occurrence of the app name to the end of the text. For
        // example, with a 40-character text where the name starts at index 30, the span covers
        // indices 30 to 40.
        int appNameIndex = tvLearm.getText().toString().indexOf(resources.getString(R.string.Alexa_App));
        SpannableString spannable = new SpannableString(tvLearm.getText().toString());
        spannable.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.highlightColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Installation is checked again at tap time, because the app may have been
                // installed or removed since the text was built.
                if(checkOrLaunchAmazonApp(false)) {
                    checkOrLaunchAmazonApp(true);
                } else{
                    openStorePage();
                }
            }
        }, appNameIndex, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLearm.setText(spannable);
        // The period is appended after the span is set, and the span end is exclusive, so the
        // period is not part of the link.
        tvLearm.append(".");
        // A transparent highlight stops the link from painting a pressed background when tapped.
        tvLearm.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        tvLearm.setMovementMethod(LinkMovementMethod.getInstance());
    }



    public void bindClickListeners() {
        // findViewById returns null when an id is missing from the layout, so each listener is
        // attached only to a button that was found.
        if(continueButton!=null) {
            continueButton.setOnClickListener(clickListener);
        }

        if(settingButton!=null){
            settingButton.setOnClickListener(clickListener);
        }
    }

    public void initContent() {
        startIntroAnimation();
    }

    /**
     * View.setBackground was added in API 16, which the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startIntroAnimation() {
        Drawable btnDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_pwd_cancel);
        // DrawableCompat.wrap returns the drawable that tinting applies to, so the returned value
        // must replace the original before setTint.
        btnDrawable = DrawableCompat.wrap(btnDrawable);
        DrawableCompat.setTint(btnDrawable, ThemeColors.buttonTint);
        continueButton.setBackground(btnDrawable);

        if(settingButton != null) {
            Drawable settingDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_dev_setting);
            settingDrawable = DrawableCompat.wrap(settingDrawable);
            DrawableCompat.setTint(settingDrawable, ThemeColors.iconTint);
            settingButton.setBackground(settingDrawable);
        }

        // getIdentifier returns 0 when the package has no drawable named alexa_anim_far, so the
        // GIF branch also requires a non-zero id.
        int nRes = WAApplication.instance.getResources().getIdentifier("alexa_anim_far","drawable",  WAApplication.instance.getPackageName());

        // the GIF animation is used only when the build's custom animation is "farfield"
        if("unconfiged".equals("farfield") && nRes!=0) {
            showGifAnimation(nRes);
        }else{
            showImageAnimation();
        }
    }

    /**
     * Hides the three image views so that only the GifView with id gif, which is made visible,
     * plays the given resource.
     */
    private void showGifAnimation(int res){
        img1.setVisibility(View.GONE);
        img2.setVisibility(View.GONE);
        img3.setVisibility(View.GONE);

        GifView gifView = (GifView)rootView.findViewById(R.id.gif);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovieResource(res);
    }

    /**
     * img1 gets a static image, img2 plays the finger animation and img3 starts invisible with the
     * alpha animation. Each drawable is looked up by name, and a null result leaves the view's
     * current drawable.
     */
    private void showImageAnimation() {
        animating = true;

        img1=(ImageView) rootView.findViewById(R.id.vimg1);


        Drawable logo = null;
        if(imageFlip) {
            logo = LanguageUtil.getDrawable(WAApplication.instance, 0, "jam_easylink_w120_015");

        }else{
            logo = LanguageUtil.getDrawable(WAApplication.instance, 0, "jam_easylink_w120_015");
        }

        if(logo != null) {
            img1.setImageDrawable( logo);
            // imageFlip toggles only when a drawable was found for img1.
            imageFlip = !imageFlip;
        }

        logo = LanguageUtil.getDrawable(WAApplication.instance, 0, "jam_easylink_w120_016");
        if(logo!=null) {
            img2.setImageDrawable( logo);
        }

        // The listener is attached before startAnimation so that it receives the start callback.
        fingerAnim = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(),R.anim.anim_img_finger);
        fingerBackAnim = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(),R.anim.anim_img_finger_back);
        fingerAnim.setAnimationListener(fingerListener);
        img2.startAnimation(fingerAnim);

        img3.setVisibility(View.INVISIBLE);
        logo = LanguageUtil.getDrawable(WAApplication.instance, 0, "jam_easylink_w120_017");
        if(logo!=null) {
            img3.setImageDrawable( logo);
        }
        alphaAnim = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(),R.anim.anim_img_alpha);

        alphaAnim.setAnimationListener(alphaListener);
        img3.startAnimation(alphaAnim);
    }


    private Animation.AnimationListener fingerListener=new Animation.AnimationListener(){

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }
    };

    private Animation.AnimationListener idleListener=new Animation.AnimationListener(){

        @Override
        public void onAnimationEnd(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }};

    private Animation.AnimationListener alphaListener=new Animation.AnimationListener(){

        @Override
        public void onAnimationEnd(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }};

    /**
     * Dispatches by comparing the clicked view's identity with the two button fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==continueButton) {
                // getActivity() is null once the fragment is detached, so a late click is ignored.
                if(getActivity()==null) {
                    return ;
                }

                // The cast in the else branch requires the host to be a
                // MusicContentPagersActivity.
                if(isFarFieldEnabled()){
                    getActivity().finish();
                }else{
                    ((MusicContentPagersActivity)getActivity()).selectMenuTab(true);
                }
            }else if(v==settingButton){
                if(linkInfo == null || linkInfo.device == null){
                    return;
                }
                // The device IP travels to the settings screen as the "ip" extra.
                Intent intent=new Intent(getActivity(), AlexaSettingsActivity.class).putExtra("ip", linkInfo.device.IP);
                startActivity(intent);
            }
        }
    };

    /**
     * Starts an ACTION_VIEW intent for the store's https URL, which any app that can handle that
     * URL may open.
     */
    private void openStorePage(){
        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(viewIntent);
    }

    /**
     * Returns whether the Alexa app's launch intent resolves and starts it only when launch is
     * true. getLaunchIntentForPackage gives null when the package is absent or has no launcher
     * activity.
     */
    private boolean checkOrLaunchAmazonApp(boolean launch){

        PackageManager manager = WAApplication.instance.getApplicationContext().getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage("com.amazon.dee.app");
        if(intent != null) {
            if(launch){
                startActivity(intent);
            }
            return true;
        }else{
            return false;
        }

    }
}
