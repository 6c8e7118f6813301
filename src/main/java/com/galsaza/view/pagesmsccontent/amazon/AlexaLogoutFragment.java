/*
 * Offers sign-out from Alexa for the selected device. While the page is shown it locks the host
 * pager and menu, shows the device name as the title and builds a learn-more link to the Alexa app
 * or its store page. Sign Out first asks for confirmation, then shows a loading indicator and
 * calls AlexaManager.logOut. On success the same container is replaced with
 * AlexaReadyInfoFragment, and on failure a toast appears. Back navigation depends on
 * linkInfo.state: the add-device frame finishes the activity, and vfrag shows speaker selection.
 * rootView, resources and handler are inherited from BaseLinkFragment.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.BaseLinkFragment;

public class AlexaLogoutFragment extends BaseLinkFragment {
    private Button nextButton = null;
    private Button prevButton = null;

    private TextView titleView = null;
    private TextView messageView = null;

    private Button moreButton;

    /**
     * Set in initViews from the launch-intent lookup. It only picks between the "open the" and
     * "download the" wording.
     */
    boolean alexaInstalled = false;

    /**
     * linkInfo.state supplies both the container id and the back-navigation branch, and the device
     * supplies the title, the settings IP and the logout target. It must be non-null before a
     * sign-out is confirmed, since signOut reads linkInfo.device without a check.
     */
    DeviceSelection linkInfo = null;

    public void setLinkInfo(DeviceSelection linkInfo) {
        this.linkInfo = linkInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, while initViews still runs on every view creation and re-reads
        // the views from the same hierarchy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_logout, null);
        }
        // initViews assigns the button fields that bindClickListeners uses, so it has to come
        // first.
        initViews();
        bindClickListeners();
        bindData();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initViews() {

        // The inherited resources field is assigned here rather than in onCreate, before any
        // string lookup below.
        resources = WAApplication.instance.getResources();
        nextButton = (Button)rootView.findViewById(R.id.vbtn_next);
        prevButton = (Button)rootView.findViewById(R.id.vbtn_prev);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        messageView = (TextView) rootView.findViewById(R.id.vtxt6);
        moreButton = (Button)rootView.findViewById(R.id.vmore);

        nextButton.setText(resources.getString(R.string.Sign_Out));
        prevButton.setText(resources.getString(R.string.Back));

        PackageManager manager = WAApplication.instance.getApplicationContext().getPackageManager();
        Intent intent = new Intent();
        intent = manager.getLaunchIntentForPackage("com.amazon.dee.app");

        // A null launch intent means the package is not installed or has no launcher activity.
        if(intent == null){
            alexaInstalled = false;
        }else{
            alexaInstalled = true;
        }

        if(alexaInstalled){
            messageView.setText(Html.fromHtml(String.format("%s %s",  resources.getString(R.string.To_learn_more_and_access_additional_features_download_the_Alexa_App)+ " " + resources.getString(R.string.open_the).toString().toLowerCase() + " ","<font color=#31B5E6>" + resources.getString(R.string.Alexa_App).toString() + "</font>")));
        }else{
            messageView.setText(Html.fromHtml(String.format("%s %s",  resources.getString(R.string.To_learn_more_and_access_additional_features_download_the_Alexa_App)+ " " + resources.getString(R.string.download_the).toString().toLowerCase()+ " ","<font color=#31B5E6>" + resources.getString(R.string.Alexa_App).toString() + "</font>")));
        }

        if(linkInfo != null && linkInfo.device != null) {
            String name = linkInfo.device.Name;
            // An empty or missing device name falls back to the SSID name.
            if(StringUtils.isEmpty(name)){
                name = linkInfo.device.ssidName;
            }

            if(titleView != null) {
                titleView.setText(name);
            }
        }

        // Disables swiping and the menu of the host while this page is shown. This class calls
        // updatePagerState only with false.
        updatePagerState(false);

        // The link spans from the first occurrence of the app name to the end of the text.
        int appNameIndex = messageView.getText().toString().indexOf(resources.getString(R.string.Alexa_App));
        SpannableString spannable = new SpannableString(messageView.getText().toString());
        spannable.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(resources.getColor(R.color.blue_txt_normal));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // The lookup is repeated at tap time, so the tap follows the current install state
                // rather than the wording chosen earlier.
                PackageManager manager = WAApplication.instance.getApplicationContext().getPackageManager();
                Intent intent = new Intent();
                intent = manager.getLaunchIntentForPackage("com.amazon.dee.app");

                if(intent != null) {
                    startActivity(intent);
                }else{
                    openStorePage();
                }
            }
        }, appNameIndex, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(spannable);
        // Appended outside the exclusive span end, so the period is not clickable.
        messageView.append(".");
        // Zero is a fully transparent colour, which suppresses the pressed highlight of the link.
        messageView.setHighlightColor(0);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The change is posted through handler, so it runs later. The instanceof check inside the
     * Runnable is false if the activity has gone in the meantime, and also for hosts of another
     * type.
     */
    private void updatePagerState(final boolean enabled){
        if(handler==null) {
            return ;
        }

        if(getActivity()==null) {
            return ;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if( getActivity() instanceof MusicContentPagersActivity){
                    ((MusicContentPagersActivity)getActivity()).setPagerScrollable(enabled);
                    ((MusicContentPagersActivity)getActivity()).setMenuEnabled(enabled);
                }
            }
        });
    }

    public void bindClickListeners() {
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    private void openStorePage(){
        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(viewIntent);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    private void onButtonClick(View v) {
        if(v==nextButton) {
            showSignOutDialog();
        }else if(v==prevButton) {
            // For the add-device frame, back finishes the activity. For vfrag, it places
            // AlexaSelectSpeakerFragment in that container. Any other state does nothing.
            if(linkInfo!=null && linkInfo.state == R.id.vlink_add_frame){
                getActivity().finish();
            }else if(linkInfo!=null && linkInfo.state == R.id.vfrag && getActivity()!=null){
                AlexaSelectSpeakerFragment frag = new AlexaSelectSpeakerFragment();
                frag.setState(linkInfo);
                FragmentHelper.addFragment(getActivity(), linkInfo.state, frag, true);
            }


        }else if(v==moreButton){
            if(linkInfo == null || linkInfo.device == null) {
                return;
            }
            // Opens the Alexa settings screen for the device, passing its IP as the "ip" extra.
            Intent intent=new Intent(getActivity(), AlexaSettingsActivity.class).putExtra("ip", linkInfo.device.IP);
            startActivity(intent);
        }
    }


    /**
     * Confirm dismisses the dialog and then starts the sign-out, while cancel only dismisses it.
     */
    private void showSignOutDialog() {

        LinkOkDialog dlg = new LinkOkDialog(getActivity());
        dlg.setAliasText(resources.getString(R.string.Would_you_like_to_Sign_Out));
        dlg.setTitleText(resources.getString(R.string.Sign_Out));
        dlg.setTitleColor(resources.getColor(R.color.blue_txt_normal));
        dlg.setCancelVisible(true);
        dlg.setCancelText(resources.getString(R.string.Cancel));
        dlg.setConfirmVisible(true);
        dlg.setConfirmText(resources.getString(R.string.Sign_Out));
        dlg.setAliasColor(resources.getColor(R.color.blue_txt_normal));
        dlg.setListener(new LinkOkDialog.LinkOkListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();

                signOut();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dlg.show();

    }


    private void signOut() {
        final String text = resources.getString(R.string.Please_wait);
        // The loading indicator is shown before the request and is hidden by whichever comes
        // first: the delayed Runnable, the success path or the failure path.
        WAApplication.instance.showLoading(getActivity(), true, text);
        if(handler==null) {
            return ;
        }

        // hide the loading indicator after 20 seconds at the latest
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20*1000);

        // Navigation on success is posted through handler, so the fragment transaction runs on
        // that handler's thread rather than inside the callback.
        AlexaManager.logOut(linkInfo.device, new EmptyCallback(){

            @Override
            public void onSuccess(Object entity) {
                super.onSuccess(entity);
                DebugLog.logVerbose("AMAZON-ALEXA", "alexaLogOut success");

                WAApplication.instance.showLoading(getActivity(), false, null);
                if(handler==null) {
                    return ;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The ready-info page gets the same selection and is placed in the
                        // container id held in linkInfo.state.
                        AlexaReadyInfoFragment frag = new AlexaReadyInfoFragment();
                        frag.setLinkInfo(linkInfo);

                        FragmentHelper.addFragment(getActivity(), linkInfo.state, frag, true);
                    }
                });

            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                DebugLog.logVerbose("AMAZON-ALEXA", "alexaLogOut onFailure " + error.getMessage());
                // The toast always shows the fixed code -1003 followed by the exception message.
                WAApplication.instance.showToast(getActivity(), true,"Code = -1003 (" + error.getMessage() + ")");
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });


    }

    public void bindData() {

    }

}
