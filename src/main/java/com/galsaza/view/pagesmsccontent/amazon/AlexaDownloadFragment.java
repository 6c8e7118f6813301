/*
 * Final step of the Alexa setup: it points the user to the Alexa companion app and lets them
 * continue. initViews checks whether that app is installed and shows the device name as the title.
 * It also builds a description ending in a tappable app name that opens either the app or the Play
 * Store. The continue button picks its next step from the container id in state.state, and the
 * more button opens AlexaSettingsActivity for the selected device. setState must be called before
 * the view is created, since initViews reads state.device.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.BaseLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class AlexaDownloadFragment extends BaseLinkFragment {

    private Button continueButton = null;
    private TextView descriptionText = null;
    /**
     * Set in initViews from whether a launch intent exists for the Alexa app package. It only
     * chooses between the "open the" and "download the" wording.
     */
    boolean appInstalled = false;
    private TextView titleText = null;
    DeviceSelection state = null;

    private Button moreButton;

    public void setState(DeviceSelection state) {
        this.state = state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_download_alexa, null);
        }

        initViews();
        bindListeners();
        onViewsReady();

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Initialise views such as buttons and text from XML and customisations
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();

        descriptionText = (TextView) rootView.findViewById(R.id.vtxt6);
        continueButton = (Button) rootView.findViewById(R.id.vbtn_continue);

        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        // check if alexa app is installed
        PackageManager pm = WAApplication.instance.getApplicationContext().getPackageManager();
        Intent i = new Intent();
        // getLaunchIntentForPackage returns null when no app with that package is installed or the
        // app has no launcher activity.
        Intent appIntent = pm.getLaunchIntentForPackage("com.amazon.dee.app");
        if (appIntent == null) {
            appInstalled = false;
        } else {
            appInstalled = true;
        }

        // add alexa link text in description
        String s1;
        // Both branches put a lowercased verb before the app name and wrap the name in a font tag.
        // Html.fromHtml renders that HTML into styled text.
        if (appInstalled) {
            s1 = resources.getString(R.string.To_learn_more_and_access_additional_features_download_the_Alexa_App) + " " + resources.getString(R.string.open_the).toString().toLowerCase() + " ";
            descriptionText.setText(Html.fromHtml(String.format("%s %s", s1, "<font color=#31B5E6>" + resources.getString(R.string.Alexa_App).toString() + "</font>")));
        } else {
            s1 = resources.getString(R.string.To_learn_more_and_access_additional_features_download_the_Alexa_App) + " " + resources.getString(R.string.download_the).toString().toLowerCase() + " ";
            descriptionText.setText(Html.fromHtml(String.format("%s %s", s1, "<font color=#31B5E6>" + resources.getString(R.string.Alexa_App).toString() + "</font>")));
        }

        // The continue label is a format string filled with the lowercased product name.
        continueButton.setText(String.format(resources.getString(R.string.Continue_to_App), resources.getString(R.string.JAM_Product).toLowerCase()));

        // init title
        if (state.device != null) {
            String title = state.device.Name;
            if (StringUtils.isEmpty(title)) {
                title = state.device.ssidName;
            }

            if (titleText != null) {
                titleText.setText(title);
            }
        }

        // startPos is the first position of the app name in the rendered text. The clickable span
        // runs from there to the end, which is where the app name was placed.
        int startPos = descriptionText.getText().toString().indexOf(resources.getString(R.string.Alexa_App));
        // Draws the link in the blue text colour without an underline. This takes the place of the
        // font tag colour, which is lost once the text is rebuilt from a plain string below.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds)// override updateDrawState
            {
                super.updateDrawState(ds);
                ds.setColor(resources.getColor(R.color.blue_txt_normal));
                ds.setUnderlineText(false); // set to false to remove the underline
            }

            @Override
            public void onClick(View widget) {
                // open alexa app if it is installed, otherwise the play store
                PackageManager pm = WAApplication.instance.getApplicationContext().getPackageManager();
                Intent i = new Intent();
                Intent appIntent = pm.getLaunchIntentForPackage("com.amazon.dee.app");

                if (appIntent != null) {
                    startActivity(appIntent);
                } else {
                    openPlayStore();
                }

            }
        };

        // Rebuilding from toString keeps only the characters, so the clickable span is the only
        // styling left.
        SpannableString spannableString = new SpannableString(descriptionText.getText().toString());
        spannableString.setSpan(clickableSpan, startPos, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        descriptionText.setText(spannableString);
        // The full stop is appended after the span's end, and SPAN_EXCLUSIVE_EXCLUSIVE keeps it
        // outside the clickable range.
        descriptionText.append(".");
        // A transparent highlight avoids a coloured flash on tap. LinkMovementMethod is what lets
        // the TextView deliver clicks to the span.
        descriptionText.setHighlightColor(Color.TRANSPARENT);
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Bind listeners to buttons etc in the interface
     */
    public void bindListeners() {

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the device link flow, an offline app simply closes the activity; otherwise
                // LinkDeviceAddActivity moves to the direct network switch step. In the music
                // content pages, it pops this fragment and returns to the source tab. Any other
                // container id does nothing.
                if (state.state == R.id.vlink_add_frame) {
                    if (WAApplication.instance.offline) {
                        getActivity().finish();
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SWITCH_NETWORK);
                    }
                } else if (state.state == R.id.vfrag) {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        FragmentHelper.popBackStack(getActivity());
                        ((MusicContentPagersActivity) getActivity()).selectSourceTab(true);
                    }
                }
            }
        });

        if (moreButton != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing without state.device. The device IP is passed under the "ip" extra.
                    if (state.device == null) {
                        return;
                    }
                    startActivity(new Intent(getActivity(), AlexaSettingsActivity.class).putExtra("ip", state.device.IP));
                }
            });
        }
    }

    /**
     * Opens the Alexa app's Play Store details page with ACTION_VIEW, handled by whichever app
     * resolves that web address.
     */
    private void openPlayStore() {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(intent);
    }

    public void onViewsReady() {

    }
}
