/*
 * Shows troubleshooting steps for when the speaker's hotspot cannot be found;
 * SelectDeviceFragment's help text opens it. The layout is inflated once, but views, listeners and
 * theme are bound again on every onCreateView. The first step's text depends on the app name. The
 * third step has a tappable tail that calls openWifiHelp. The product picture is either a single
 * image or a FrameAnimator cycling through productIds, and detaching the view stops the animator.
 * Both buttons pop this screen off the back stack; the next button also opens Wi-Fi settings.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.HtmlUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.easylink.directlink.utils.FrameAnimator;

import java.util.List;

import config.ThemeColors;

public class SetupInstructionsFragment extends DirectLinkFragment {

    private View rootView = null;
    private Button nextButton = null;
    private Button prevButton;
    private Resources resources;
    TextView label0;
    TextView label1;
    TextView label2;
    LinearLayout tipLayout;
    private ImageView wpsImage;
    /**
     * Kept so that a later startWpsAnimation can stop the previous animator before creating a new
     * one.
     */
    private FrameAnimator wpsAnimator;
    /**
     * Kept so the old detach listener can be unregistered and listeners do not pile up on the
     * image view across rebinds.
     */
    private View.OnAttachStateChangeListener wpsAttachListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is reused, but unlike SelectDeviceFragment the binding below still runs
        // on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_setup, null);
        }
        resources = WAApplication.instance.getResources();

        bindViews();
        setClickListeners();
        applyTheme();
        bindNavigationButtons(rootView);
        return rootView;
    }

    public void bindViews() {
        label0 = (TextView) rootView.findViewById(R.id.txt_lable0);
        label1 = (TextView) rootView.findViewById(R.id.txt_lable1);
        label2 = (TextView) rootView.findViewById(R.id.txt_lable2);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.rl_tip2);
        wpsImage = (ImageView) rootView.findViewById(R.id.vimg_wps);
         nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);

        nextButton.setText(LanguageUtil.getString("adddevice_Settings"));

        prevButton.setText(LanguageUtil.getString("Back"));

        setTitle(rootView, LanguageUtil.getString("adddevice_setup").toUpperCase());

        setNextKeepsSpace(rootView, false);
        setPrevKeepsSpace(rootView, false);

        if (label0 != null) {
            // Only three literal app names get a first-step text. For any other name, label0 keeps
            // its layout text and is only recolored.
            if (appName.equals("Jam Voice")) {
                String s = LanguageUtil.getString("adddevice_1__If_you_cannot_find_the_wireless_speaker_named___XXXX_press_and_hold_the_bluetooth_button_on_the_bottom_of_the_speaker_for_3_seconds_");
                // The first placeholder takes productName and the second an inline image tag.
                // HtmlUtils' image getter resolves that tag, tinted with the text color.
                s = String.format(s, productName, "<img src='2131231572'/>");
                label0.setText(Html.fromHtml(s, HtmlUtils.createImageGetter(WAApplication.instance.getApplicationContext(), ThemeColors.textColor), null));
            }else if (appName.equals("Jam Rhythm")){
                String s = LanguageUtil.getString("adddevice_1__If_you_cannot_find_the_wireless_speaker_named___XXXX_press_the_Wi_Fi_Graphics_button_on_the_back_of_the_speaker_");
                // This string is formatted with productName only.
                s = String.format(s, productName);
                label0.setText(s);
            }else if (appName.equals("Jam Symphony")){
                String s = LanguageUtil.getString("adddevice_1__If_you_cannot_find_the_wireless_speaker_named___XXXX_press_the_Wi_Fi_Graphics_button_on_the_back_of_the_speaker_");
                s = String.format(s, productName);
                label0.setText(s);
            }
            label0.setTextColor(ThemeColors.textColor);
        }

        if (label1 != null) {
            String msg = LanguageUtil.getString("adddevice_2__Wait_roughly_45_seconds_and_attempt_to_connect_again_");
            label1.setText(msg);
            label1.setTextColor(ThemeColors.textColor);
        }

        if (label2 != null) {
            // The message is two localized parts joined together; the second part becomes the
            // link.
            String msg = LanguageUtil.getString("adddevice_3__If_you_are_unable_to_connect_attempt_a_factory_reset_by") +
                    LanguageUtil.getString("adddevice_following_the_instructions_here_");
            label2.setText(msg);
            label2.setTextColor(ThemeColors.textColor);

            // The link starts at the first occurrence of the second part and runs to the end of
            // the text. For example, a 40-character first part gives a span from 40 to the full
            // length, unless the second part's text also occurs earlier.
            int start = label2.getText().toString().indexOf(LanguageUtil.getString(
                    "adddevice_following_the_instructions_here_"));
            SpannableString spannableString = new SpannableString(label2.getText().toString());
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.textColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    openWifiHelp();
                }
            }, start, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            label2.setText(spannableString);
            // A transparent highlight stops the tap from flashing a background, and
            // LinkMovementMethod is what delivers taps to the ClickableSpan.
            label2.setHighlightColor(0);
            label2.setMovementMethod(LinkMovementMethod.getInstance());

        }
        // Called at the end of every bind, so each onCreateView restarts the picture.
        startWpsAnimation();
    }

    /**
     * A null or empty productIds leaves the image untouched. One ID is set as a still image; two
     * or more become animation frames.
     */
    private void startWpsAnimation(){
        List<Integer> productImageList = productIds;
        if (wpsAnimator != null) {
            wpsAnimator.stop();
            wpsAnimator = null;
        }
        if (wpsAttachListener != null && wpsImage != null) {
            wpsImage.removeOnAttachStateChangeListener(wpsAttachListener);
            wpsAttachListener = null;
        }
        if (productImageList != null && productImageList.size() > 0 && wpsImage != null) {
            if (productImageList.size() == 1) {
                int imageId = productImageList.get(0);
                wpsImage.setImageResource(imageId);
            } else {
                //multiple images to use as frames in the animation
                final FrameAnimator animator = new FrameAnimator();
                animator.setFrames(wpsImage, productImageList);
                // The animator is started with the arguments true and 600 and stored so the next
                // call can stop it.
                animator.start(true, 600);
                wpsAnimator = animator;
                wpsAttachListener = new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        DebugLog.logVerbose("AnimImageView", "onViewAttachedToWindow");
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        DebugLog.logVerbose("AnimImageView", "onViewDetachedFromWindow");
                        // Stops the captured animator on detach. Re-attaching only logs, so the
                        // animation does not resume until startWpsAnimation runs again.
                        animator.stop();
                    }
                };
                wpsImage.addOnAttachStateChangeListener(wpsAttachListener);
            }
        }


    }

    public void setClickListeners() {

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrevClicked();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this screen first, so returning from Wi-Fi settings lands on the previous
                // step rather than on these instructions.
                onPrevClicked();
               startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    public void applyTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        setBottomBackground(rootView, new ColorDrawable(ThemeColors.bottomBackgroundColor));
        applyTheme(rootView);
        // Set after applyTheme(rootView), so the button text color is the last one applied.
        nextButton.setTextColor(ThemeColors.buttonTextColor);

    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        // Removes this fragment by popping the activity's back stack; this works because it was
        // added with the back-stack flag.
        FragmentHelper.popBackStack(getActivity());
    }

    @Override
    public void onNextClicked() {
        // Only delegates to the base; neither button in this screen calls it.
        super.onNextClicked();
    }


}
