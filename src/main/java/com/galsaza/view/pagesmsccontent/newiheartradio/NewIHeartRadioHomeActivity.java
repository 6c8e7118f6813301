/*
 * An activity whose only content is an ExplicitContentFragment in newiheart_home_frame. On a fresh
 * start it adds the fragment with finishOnBack set. After recreation the fragment manager restores
 * the fragment, and the activity only sets the flag again because it is not saved. Hardware back
 * closes the activity while that fragment is on top.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.lang.ref.WeakReference;

public class NewIHeartRadioHomeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_iheart_home);
        // A fresh start adds the page. After recreation the fragment manager restores it, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            showHomeFragment();
        } else {
            // The restored page keeps finishing this activity on back.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.newiheart_home_frame);
            // finishOnBack is a plain field and is not in the saved state, so the restored
            // instance has it false until it is set here.
            if (restored instanceof ExplicitContentFragment) {
                ((ExplicitContentFragment) restored).setFinishOnBack(true);
            }
        }
        initViews();
        initData();
    }

    public void showHomeFragment() {
        ExplicitContentFragment explicitFragment = new ExplicitContentFragment();
        explicitFragment.setFinishOnBack(true); // finish activity when back pressed
        FragmentHelper.addFragment(NewIHeartRadioHomeActivity.this,
                R.id.newiheart_home_frame, new WeakReference<Fragment>(explicitFragment).get(), true);
        System.gc();
    }

    public void initViews() {


    }

    public void initData() {


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.newiheart_home_frame);
                // While the explicit content page is in the frame, back closes the activity and
                // the key is consumed. With any other fragment there, the method returns false.
                if (fragment instanceof ExplicitContentFragment) {
                    finish();
                    return true;
                }
                return false;
            }
        }

        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
