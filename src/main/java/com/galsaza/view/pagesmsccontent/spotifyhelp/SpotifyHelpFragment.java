/*
 * Builds a help page from string resources. The page has a link to a support URI, a button that
 * opens the Spotify app and a "do not show again" check box. onCreate takes the application's
 * Resources, and onCreateView inflates the layout and fills in the texts and listeners. Each tap
 * on the check box flips a local flag and saves it through SpotifyHintPrefs. One text embeds an
 * inline image through Html.fromHtml and imageGetter, which parses the img source as a drawable
 * resource ID.
 */
package com.galsaza.view.pagesmsccontent.spotifyhelp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;

/**
 * Spotify 帮助信息页面
 * 显示如何使用 Spotify Connect 的帮助信息
 */
public class SpotifyHelpFragment extends MusicContentBaseFragment {

    private Resources resources = null;

    private Button backButton;
    private TextView titleView;
    private TextView infoText1;
    private TextView infoText2;
    private TextView infoText3;
    private TextView infoText4;
    private TextView infoText5;
    private TextView infoText6;
    private TextView infoText7;
    private TextView infoText8;
    private TextView infoText9;
    private ImageView checkImage;
    private Button openButton;

    private RelativeLayout checkoutLayout;

    private boolean checked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView and imageGetter both use this field, so it must be set here before
        // onCreateView runs.
        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When rootView is already set, the earlier view is returned unchanged, so initView,
        // bindListeners and onViewsReady run only on the first call.
        if (rootView == null) {
            // With a null parent, the view is not attached here and the layout root's own layout
            // params are not resolved against the container.
            rootView = inflater.inflate(R.layout.frag_spotify_helpinfo, null);
            initView();
            bindListeners();
            onViewsReady();
        }
        return rootView;
    }

    @Override
    public void initView() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        infoText1 = (TextView) rootView.findViewById(R.id.tv_info1);
        infoText2 = (TextView) rootView.findViewById(R.id.tv_info2);
        infoText3 = (TextView) rootView.findViewById(R.id.tv_info3);
        infoText4 = (TextView) rootView.findViewById(R.id.tv_info4);
        infoText5 = (TextView) rootView.findViewById(R.id.tv_info5);
        infoText6 = (TextView) rootView.findViewById(R.id.tv_info6);
        infoText7 = (TextView) rootView.findViewById(R.id.tv_info7);
        infoText8 = (TextView) rootView.findViewById(R.id.tv_info8);
        infoText9 = (TextView) rootView.findViewById(R.id.tv_info9);
        checkImage = (ImageView) rootView.findViewById(R.id.iv_check);
        openButton = (Button) rootView.findViewById(R.id.btn_open);
        checkoutLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_checkout);

        // 设置文本内容
        titleView.setText(resources.getString(R.string.Spotify).toUpperCase());
        infoText1.setText(resources.getString(R.string.Spotify_lets_you_listen_to));
        infoText2.setText(resources.getString(R.string.Open_the_Spotify_App));
        infoText3.setText(resources.getString(R.string.Play_any_song_of_your));
        infoText4.setText(resources.getString(R.string.Tap_the_song_that_is));
        // The format argument fills the string's placeholder with an img tag. Html.fromHtml then
        // hands the src text to imageGetter, where parseInt would throw NumberFormatException for
        // a non-integer src.
        infoText5.setText(Html.fromHtml(String.format(resources.getString(R.string.Tap_the_Spotify_Connect_icon),
                "<img src='2131231945'/>"), imageGetter, null));
        infoText6.setText(resources.getString(R.string.Select_your_speaker_or_speaker));
        infoText7.setText(resources.getString(R.string.For_more_information_on_how));
        infoText8.setText(resources.getString(R.string.Do_not_show_again));

        // The picture starts unchecked, matching the initial false value of checked.
        setCheckImage(false);
    }

    /**
     * 设置勾选图片
     *
     * @param isChecked 是否勾选
     */
    private void setCheckImage(boolean isChecked) {
        if (isChecked) {
            checkImage.setBackgroundResource(R.drawable.sourcemanage_spotify_007);
        } else {
            checkImage.setBackgroundResource(R.drawable.sourcemanage_spotify_006);
        }
    }

    @Override
    public void bindListeners() {
        infoText9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URI comes from a string resource; ACTION_VIEW lets the system choose which
                // app opens it.
                String uriStr = resources.getString(R.string.support_spotify_com);
                Uri uri = Uri.parse(uriStr);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager packageManager = WAApplication.instance.getApplicationContext().getPackageManager();
                Intent intent = new Intent();
                // getLaunchIntentForPackage returns null when no launchable activity of that
                // package is installed, and the null result selects the toast branch.
                intent = packageManager.getLaunchIntentForPackage("com.spotify.music");

                if (intent == null) {
                    WAApplication.instance.showToast(getActivity(), true,
                            WAApplication.instance.getResources().getString(R.string.Spotify_is_not_installed_would_you_like_to_download));
                } else {
                    startActivity(intent);
                    // After the app is launched, this page is closed through goBack.
                    goBack();
                }
            }
        });

        checkoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap both flips and saves the flag, so the stored value matches the picture
                // after every tap: the first tap saves true, the next saves false.
                checked = !checked;
                SpotifyHintPrefs.getInstance().setHideHint(checked);
                setCheckImage(checked);
            }
        });
    }

    /**
     * 自定义 ImageGetter，用于从资源 ID 加载图片
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = resources.getDrawable(id);
            // Bounds set to the intrinsic size are needed because a drawable's bounds start empty
            // and the inline image is drawn within them.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };
}
