/*
 * Activity that pages through the album, track and zhubo search fragments in a ViewPager built in
 * code. The three fragments are created once as fields and handed out by position. onCreate builds
 * the pager and then calls setupData and setupListeners.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galsaza.jam.R;

public class XmlyPageSearchMainActivity extends FragmentActivity {
    ViewPager viewPager;
    XmlySearchAlbumFragment albumFragment = new XmlySearchAlbumFragment();
    XmlySearchVoiceFragment tracksFragment = new XmlySearchVoiceFragment();
    XmlySearchZhuboFragment zhuboFragment = new XmlySearchZhuboFragment();

    /**
     * Positions 0, 1 and 2 map to the album, track and zhubo fragments; a getCount of 3 keeps
     * every other position, which would return null, out of use.
     */
    FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return albumFragment;
                case 1:
                    return tracksFragment;
                case 2:
                    return zhuboFragment;
                default:
                    break;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewPager();
        setupData();
        setupListeners();
    }

    public void initViewPager() {
        viewPager = new ViewPager(this);
        // A view built in code has no id, and FragmentPagerAdapter adds its pages into the
        // container by that id.
        viewPager.setId(R.id.viewpager);
        setContentView(viewPager);
        // A limit of 2 keeps all three pages alive at once, so none is rebuilt while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

    }

    public void setupData() {

    }

    public void setupListeners() {

    }
}
