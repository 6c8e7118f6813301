package com.zentalia.lpmstidalui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.zentalia.appcontext.AppContext;
import com.zentalia.callback.FragmentListener;
import com.zentalia.lpmdpkit.bean.LPAccount;

/**
 * TIDAL home: back and log-out; asks to log in while the speaker holds no TIDAL token.
 */
public class TidalHomeFragment extends Fragment {

    private boolean refresh = false;
    private TextView statusText;

    /** Asks the speaker again for its token when the page shows. */
    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Button back = new Button(getContext());
        back.setText(R.string.Back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.navigator.openFragment(TidalHomeFragment.this);
            }
        });
        root.addView(back);
        statusText = new TextView(getContext());
        statusText.setText(R.string.Login_with_Tidal_Account);
        root.addView(statusText);
        Button logout = new Button(getContext());
        logout.setText(R.string.new_tidal_Logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LPAccount account = new LPAccount();
                account.setSource("Tidal");
                AppContext.navigator.openAccountFragment(TidalHomeFragment.this, account);
            }
        });
        root.addView(logout);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!refresh) {
            return;
        }
        refresh = false;
        AppContext.navigator.openFragmentForResult(this, "TidalHome", new FragmentListener() {
            @Override
            public void onResult(final String token) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean loggedIn = token != null && token.length() > 0;
                        statusText.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
                    }
                });
            }
        });
    }
}
