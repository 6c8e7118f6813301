/*
 * Shows a sign-in success screen with a short animated hint: three images chosen by device project
 * or by linkInfo.lastState, a finger animation on the second image, and a delayed fade-in on the
 * third. setLinkInfo must be called before the view is created. Without linkInfo or its device,
 * the images, animations, title and Next label are left as the layout defines them. Next clears
 * the animations and opens AlexaDownloadFragment in the container named by linkInfo.state, and the
 * more button opens AlexaSettingsActivity for the device's IP.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.easylink.BaseLinkFragment;

public class AlexaLoginSuccessFragment extends BaseLinkFragment {

    private Button nextButton = null;
    private Button moreButton;
    private TextView titleText = null;
    private TextView hintText = null;

    private ImageView imageOne = null;
    private ImageView imageTwo = null;
    private ImageView imageThree = null;

    DeviceSelection linkInfo = null;

    public void setLinkInfo(DeviceSelection info) {
        this.linkInfo = info;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // rootView is inherited and inflated only once; views are looked up and listeners rebound
        // every time the view is created.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_success, null);
        }
        initViews();
        bindListeners();
        setupEmpty();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();

        nextButton = (Button) rootView.findViewById(R.id.vbtn1);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);

        imageOne = (ImageView) rootView.findViewById(R.id.vimg1);
        imageTwo = (ImageView) rootView.findViewById(R.id.vimg2);
        imageThree = (ImageView) rootView.findViewById(R.id.vimg3);
        hintText = (TextView) rootView.findViewById(R.id.vtxt2);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        
        // Everything below reads linkInfo.device, so with no device the method stops here and the
        // screen keeps its layout defaults.
        if (linkInfo == null || linkInfo.device == null) {
            return;
        }

        // The first matching check wins, so project checks take precedence over lastState.
        // isNoticeProject sets only the first image and swaps the hint text. If nothing matches,
        // the images stay as the layout defines them.
        if (DeviceProjectChecker.getInstance().isP590(linkInfo.device.devStatus.project)) {
            imageOne.setBackgroundResource(R.drawable.sourcemanage_sourcehome_015);
            imageTwo.setBackgroundResource(R.drawable.sourcemanage_sourcehome_016);
            imageThree.setBackgroundResource(R.drawable.sourcemanage_sourcehome_018);
        }
        else if (DeviceProjectChecker.getInstance().isW200(linkInfo.device.devStatus.project)) {
            imageOne.setBackgroundResource(R.drawable.jam_easylink_w200_005);
            imageTwo.setBackgroundResource(R.drawable.jam_easylink_w200_006);
            imageThree.setBackgroundResource(R.drawable.jam_easylink_w200_007);
        }
        else if (DeviceProjectChecker.getInstance().isW120OrGp338(linkInfo.device.devStatus.project)) {
            imageOne.setBackgroundResource(R.drawable.jam_easylink_w120_015);
            imageTwo.setBackgroundResource(R.drawable.jam_easylink_w120_016);
            imageThree.setBackgroundResource(R.drawable.jam_easylink_w120_017);
        }
        else if (DeviceProjectChecker.getInstance().isNoticeProject(linkInfo.device.devStatus.project)) {
            imageOne.setBackgroundResource(R.drawable.jam_easylink_018);
            hintText.setText(WAApplication.instance.getString(R.string.start_using_alexa_notice));
        }
        else if (linkInfo.lastState == 4) {
            imageOne.setBackgroundResource(R.drawable.jam_easylink_w200_005);
            imageTwo.setBackgroundResource(R.drawable.jam_easylink_w200_006);
            imageThree.setBackgroundResource(R.drawable.jam_easylink_w200_007);
        }
        else if (linkInfo.lastState == 5) {
            imageOne.setBackgroundResource(R.drawable.jam_easylink_w120_015);
            imageTwo.setBackgroundResource(R.drawable.jam_easylink_w120_016);
            imageThree.setBackgroundResource(R.drawable.jam_easylink_w120_017);
        }

        // Finger
        Animation fingerAnim = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), R.anim.anim_img_finger);
        if(fingerAnim != null){
        	imageTwo.startAnimation(fingerAnim);
        }

        // Alpha
        imageThree.setVisibility(View.INVISIBLE);
        // imageThree stays invisible for 900 ms while the finger animation on imageTwo plays, then
        // appears and fades in, so the two animations run one after the other.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	imageThree.setVisibility(View.VISIBLE);
                Animation alphaAnim = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), R.anim.anim_img_alpha);
                if(alphaAnim != null){
                	imageThree.startAnimation(alphaAnim);
                }
            }
        }, 900);

        nextButton.setText(resources.getString(R.string.Next));

        // The title shows Name, or ssidName when Name is empty.
        String name = linkInfo.device.Name;
        if (StringUtils.isEmpty(name)) {
            name = linkInfo.device.ssidName;
        }
        if (titleText != null) {
            titleText.setText(name);
        }
    }
	
	public void bindListeners() {
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // The animations are cleared first so they stop before the next screen is added.
                imageTwo.clearAnimation();
                imageThree.clearAnimation();

                // Both supported containers add AlexaDownloadFragment the same way, into
                // linkInfo.state; any other state, or no linkInfo, leaves the screen as it is.
                if (linkInfo == null) {
                    return;
                }
                if (linkInfo.state == R.id.vlink_add_frame) {
                    AlexaDownloadFragment frag = new AlexaDownloadFragment();
                    frag.setState(linkInfo);
                    FragmentHelper.addFragment(getActivity(), linkInfo.state, frag, true);
                }
                else if (linkInfo.state == R.id.vfrag) {
                    AlexaDownloadFragment frag = new AlexaDownloadFragment();
                    frag.setState(linkInfo);
                    FragmentHelper.addFragment(getActivity(), linkInfo.state, frag, true);
                }
			}
		});
        // The more button is optional in the layout. It opens AlexaSettingsActivity with the
        // device IP as the "ip" extra and ignores taps when there is no device.
        if (moreButton != null) {
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linkInfo == null || linkInfo.device == null) {
                        return;
                    }
                    startActivity(new Intent(getActivity(), AlexaSettingsActivity.class)
                            .putExtra("ip", linkInfo.device.IP));
                }
            });
        }
	}

    public void setupEmpty() {

    }
}
