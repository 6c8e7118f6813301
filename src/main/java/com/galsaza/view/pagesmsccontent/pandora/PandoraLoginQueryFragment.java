/*
 * Landing page shown when no session is logged in: a title bar and a scroll area. Back uses the
 * base class's bindBackButton, and the top-right button is turned into a text-only "Login" button
 * that puts a fresh PandoraLoginFragment into R.id.vfrag. Like the login form, it keeps
 * contentView across view recreation and detaches it from its old parent before returning it.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;

public class PandoraLoginQueryFragment extends MusicContentBaseFragment {
    private TextView titleView;
    private Button backButton, moreButton;
    private PTRScrollView scrollView;
    private Resources resources = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_pandora_login_query, null);
        } else {
            // A view that still has a parent cannot be returned for re-adding, so it is removed
            // from the old parent first.
            if (contentView.getParent() != null) {
                ViewGroup parent = (ViewGroup) contentView.getParent();
                parent.removeView(contentView);
            }
        }

        // Views are looked up before listeners are bound to them.
        initView();
        bindListeners();
        onViewsReady();
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        scrollView = (PTRScrollView) contentView
                .findViewById(R.id.vscroller);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        backButton = (Button) contentView.findViewById(R.id.vback);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        // The shared "more" button is made visible and restyled as a login button: no background,
        // white text and 10 pixels of padding on each side.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setText(R.string.Login);
        moreButton.setBackgroundDrawable(null);

        moreButton.setTextColor(getResources().getColor(R.color.white));
        moreButton.setPadding(10, 10, 10, 10);
        titleView.setText(getString(R.string.Pandora).toUpperCase());

        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setJustScrolling(true);
        // Fill-viewport stretches the scroll content to at least the visible height.
        scrollView.getRefreshableView().setFillViewport(true);

    }


    @Override
    public void bindListeners() {
        bindBackButton(backButton);
        moreButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                PandoraLoginFragment playList = new PandoraLoginFragment();
                // The new fragment is built before the check, but it is attached only if an
                // activity is still present.
                if (getActivity() == null)
                    return;
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, playList, false);
            }
        });
    }

    @Override
    public void onViewsReady() {
    }
}
