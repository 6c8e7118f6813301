/*
 * Hosts the bottom player bar. onCreateView inflates one view tree kept in a static field and
 * reuses it, detaching it from any earlier parent first. It then finds views, puts a
 * PlayControlFragment into R.id.vplayctrl under the sliding tag, and attaches a
 * BottomPanelListener. The first creation also starts a background thread: every 20 seconds, when
 * DeviceManager reports at least one device, it checks this process's Dalvik private dirty memory
 * and calls System.gc above 85 MB. The status receiver is registered in onActivityCreated and
 * onResume and unregistered in onDestroy.
 */
package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccenter.PlayControlFragment;

public class BottomPlayerFragment extends PlayerBarFragment {

    public static boolean sReady;
    public RelativeLayout footerLayout2;

    /**
     * Shared by every instance and kept across view recreation, so later onCreateView calls reuse
     * the same tree instead of inflating again.
     */
    public static View sRootView;

    /**
     * slidingUpTag is the tag the PlayControlFragment is committed under and later looked up by in
     * refreshSlidingFragment and setSlidingFragmentVisible.
     */
    final String slidingUpTag = "sliding up", leftMenuTag = "left menu";
    /**
     * Static guard, so at most one monitor thread is started however many instances are created.
     */
    public static boolean sMonitorStarted;

    public BottomPlayerFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!sMonitorStarted) {
            sMonitorStarted = true;
            new Thread() {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    // The thread never exits; it keeps running after this fragment is destroyed.
                    while (true) {
                        try {
                            sleep(20000);
                        } catch (InterruptedException e1) {
                            // An interrupt only cuts the wait short; the loop then carries on with
                            // the check.
                            e1.printStackTrace();
                        }
                        // A null manager, a null list or an empty list skips this cycle without
                        // checking memory.
                        if (DeviceManager.getInstance() != null && DeviceManager.getInstance().getDeviceList() != null && DeviceManager.getInstance().getDeviceList().size() > 0) {
                            //增加内存优化处理
                            collectGarbageIfMemoryHigh();
                        }
                    }
                }
            }.start();
        }
    }


    /**
     * dalvikPrivateDirty is in kilobytes, so dividing by 1024 gives whole megabytes. For example,
     * 90112 KB becomes 88, which is over the limit and triggers a collection.
     */
    private void collectGarbageIfMemoryHigh() {
        ActivityManager activityManager = (ActivityManager) WAApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return;

        // A single-pid array means the result array holds exactly one entry, read at index 0.
        int[] pids = new int[1];
        pids[0] = Process.myPid();
        android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
        android.os.Debug.MemoryInfo pidMemoryInfo = memoryInfoArray[0];
        long total = pidMemoryInfo.dalvikPrivateDirty / 1024;
        // 私有内存超过 85 MB 时回收
        if (total > 85) {
            System.gc();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (sRootView == null) {
            sRootView = inflater.inflate(R.layout.frag_bottom_play_pager_layout, null);
        } else {
            // A view can have only one parent, so it is removed from the old container before
            // being returned for a new one.
            if (sRootView.getParent() != null)
                ((ViewGroup) sRootView.getParent()).removeView(sRootView);
        }

        // initView and bindListeners read from sRootView, so they must run after it is set.
        findViews(sRootView);

        initView();

        bindListeners();

        return sRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens here and again in onResume, while unregistering happens only in
        // onDestroy.
        registerStatusReceiver();
    }


    /**
     * Adds a PlayControlFragment only when the container is empty. commit() is asynchronous, so a
     * fragment added in this call may not be found by tag yet, and the visibility call then has no
     * effect.
     */
    private void setupSlidingFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // Existence is checked here by container id, while the other methods look the fragment up
        // by tag.
        Fragment f = fm.findFragmentById(R.id.vplayctrl);
        Fragment f2 = fm.findFragmentById(R.id.vfrag);

        if (f == null) {
            f = new PlayControlFragment();
            fm.beginTransaction().replace(R.id.vplayctrl, f, slidingUpTag).commit();
        }

        setSlidingFragmentVisible(getActivity(), true);
    }

    /**
     * A null activity or a missing fragment makes this a no-op. Otherwise the pager is unhidden
     * and the player views are reset.
     */
    public void refreshSlidingFragment(FragmentActivity activity) {
        if (activity == null) return;

        FragmentManager fm = activity.getSupportFragmentManager();

        Fragment f = fm.findFragmentByTag(slidingUpTag);
        if (f == null) return;

        if (f instanceof PlayControlFragment) {
            ((PlayControlFragment) f).setPagerHidden(false);
            ((PlayControlFragment) f).resetPlayerViews();
        }

    }

    @Override
    public void initView() {

        // Reads from sRootView, so onCreateView must have set it before this runs.
        footerLayout2 = (RelativeLayout) sRootView.findViewById(R.id.vfooter);

        setupSlidingFragment();
    }

    @Override
    public void bindListeners() {

        setClickListener(new BottomPanelListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        registerStatusReceiver();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterStatusReceiver();

    }

    /**
     * Only a PlayControlFragment found under the sliding tag gets the visibility hint; anything
     * else is ignored.
     */
    public void setSlidingFragmentVisible(FragmentActivity activity, boolean visible) {
        if (activity == null) return;
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(slidingUpTag);
        if (f != null && f instanceof PlayControlFragment) {
            f.setUserVisibleHint(visible);
        }
    }

    /**
     * Returning true marks the back key as handled by this fragment; any other key returns false.
     */
    public boolean onBackKeyPressed(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return false;
    }

    public void onSlidingStateChanged(FragmentActivity activity, boolean opened) {
    }


}
