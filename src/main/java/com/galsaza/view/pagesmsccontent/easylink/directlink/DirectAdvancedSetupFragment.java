/*
 * Shows the Direct Link help page: a router hint text, further hints, and a tappable line that
 * opens FeedbackActivity. onCreateView inflates the layout once, binds the text views, then wires
 * the feedback tap and applies the theme. bindViews must run before setFeedbackListener and
 * setupStyles, because both read fields it sets. The page hides Next, shows Prev, and Prev pops
 * the fragment back stack.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.HtmlUtils;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import config.AppConfig;
import config.ThemeColors;

/**
 * Help page for Direct Link setup.
 * Shows router hints and a link to the feedback screen.
 */
public class DirectAdvancedSetupFragment extends DirectLinkFragment {
    private View rootView = null;
    private TextView instructionView;
    private TextView subtitleView;
    private TextView hintView1;
    private TextView hintView2;
    private TextView hintView3;
    private TextView hintView4;
    private TextView hintView5;
    private TextView feedbackView;
    private Resources resources;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is kept in the field and inflated only on the first call, so later calls
        // rebind views and listeners on the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_advanced_setup, null);
        }
        resources = WAApplication.instance.getResources();

        bindViews();
        setFeedbackListener();
        setupStyles();
        bindNavigationButtons(rootView);

        return rootView;
    }

    // bind views and set up the title bar
    public void bindViews() {
        // Six hint views are bound; the sixth (vtxt_hint6) is kept as feedbackView and gets the
        // click listener.
        instructionView = (TextView) rootView.findViewById(R.id.vtxt1);
        subtitleView = (TextView) rootView.findViewById(R.id.vtxt2);
        hintView1 = (TextView) rootView.findViewById(R.id.vtxt_hint1);
        hintView2 = (TextView) rootView.findViewById(R.id.vtxt_hint2);
        hintView3 = (TextView) rootView.findViewById(R.id.vtxt_hint3);
        hintView4 = (TextView) rootView.findViewById(R.id.vtxt_hint4);
        hintView5 = (TextView) rootView.findViewById(R.id.vtxt_hint5);
        feedbackView = (TextView) rootView.findViewById(R.id.vtxt_hint6);

        setTitle(rootView, LanguageUtil.getString("adddevice_Help").toUpperCase());
        setNextVisible(rootView, false);
        setPrevVisible(rootView, true);

        setInstructionText();
    }

    private void setInstructionText() {
        // This URL string is both the text to find and the text shown inside the colored font tag.
        String ipAddress = "http://" + AppConfig.deviceApIp;
        // Three replacements run in order: a fixed word is swapped for productName, each
        // blank-line pair becomes two HTML breaks (for example "a\n\nb" gives "a<br><br>b", since
        // Html.fromHtml does not keep raw newlines), and each occurrence of the URL is wrapped in
        // a font tag colored with ThemeColors.linkTextColor.
        String txt1 = LanguageUtil.getString("adddevice_Before_setting_up_the_speaker__please_be_sure_the_router_is_running_on_a_2_4_GHz_Wi_Fi_band_network_")
                .replaceAll("Zentalia", productName)
                .replaceAll("\n\n", "<br><br>")
                .replaceAll(ipAddress, "<font color=" + HtmlUtils.toHexColor(ThemeColors.linkTextColor) + ">" + ipAddress + "</font>");

        instructionView.setText(Html.fromHtml(txt1));
    }

    // navigate to feedback screen when user taps the help text
    public void setFeedbackListener() {
        // If the layout has no vtxt_hint6 view, no listener is set and the page still loads.
        if (feedbackView != null) {
            feedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    // setup visual styles
    public void setupStyles() {
        applyTextColor();
    }

    private void applyTextColor() {
        // applyTheme runs first, so the instruction color set next overrides whatever the theme
        // gave that view.
        applyTheme(rootView);
        instructionView.setTextColor(ThemeColors.contentTextColor);
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        // The back stack is popped only while attached; once detached, only the superclass
        // handling runs.
        if (this.getActivity() != null) {
            FragmentHelper.popBackStack(this.getActivity());
        }
    }

    @Override
    public void onNextClicked() {
        // this fragment doesn't support next action
    }
}
