/*
 * Builds a full-width translucent panel at the top of the activity's window, made of an icon and
 * an inflated layout holding a ProgressBar. onKeyDown handles only the two volume keys: it shows
 * the panel, sets the bar and currentVolume to targetVolume and calls the matching listener
 * method. The new level is not computed here, so the caller sets it with setTargetVolume before
 * forwarding the key. Every show cancels and reposts the hide task, so the panel stays up until
 * two seconds pass without a press.
 */
package com.views.view.progress;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * Volume panel shown for the hardware volume keys: an icon beside a progress bar (0..100). A key
 * press moves the bar to the target volume, reports it to the listener and hides the panel two
 * seconds after the last press.
 */
public class VolumeProgressPopup {
    private static final long HIDE_DELAY_MS = 2000;

    private final Activity activity;
    private final PopupWindow popup;
    private final LinearLayout root;
    private final ImageView iconView;
    private ProgressBar progressView = null;
    private OnVolumeChangeListener listener = null;
    private int currentVolume = 0;
    /**
     * Kept within 0..100 by clamp, which matches the bar's max set in setContentLayout.
     */
    private int targetVolume = 0;
    /**
     * Bound to the main looper, so the hide task runs on the UI thread, where the popup can be
     * dismissed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (popup.isShowing())
                popup.dismiss();
        }
    };

    public interface OnVolumeChangeListener {
        boolean onVolumeUp(float volume, int keyCode);

        boolean onVolumeDown(float volume, int keyCode);
    }

    public VolumeProgressPopup(Activity activity) {
        this.activity = activity;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundDrawable(new ColorDrawable(0xcc000000));
        iconView = new ImageView(activity);
        root.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the activity window keeps receiving key events, including the volume
        // keys that move the bar.
        popup.setFocusable(false);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Adds the layout beside the icon; progressId is the ProgressBar in it that shows the volume.
     */
    public void setContentLayout(int layoutId, int progressId) {
        View content = LayoutInflater.from(activity).inflate(layoutId, root, false);
        // Zero width with weight 1 lets the content take all the width left beside the icon.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        root.addView(content, lp);
        // Null when the id is not found in the inflated layout; onKeyDown then only updates its
        // state and calls the listener.
        progressView = (ProgressBar) content.findViewById(progressId);
        if (progressView != null)
            progressView.setMax(100);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setOnVolumeChangeListener(OnVolumeChangeListener l) {
        listener = l;
    }

    public void setCurrentVolume(int volume) {
        currentVolume = clamp(volume);
    }

    public void setTargetVolume(int volume) {
        targetVolume = clamp(volume);
    }

    /**
     * Handles the two volume keys (returns true), anything else returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
            return false;
        show();
        if (progressView != null)
            progressView.setProgress(targetVolume);
        currentVolume = targetVolume;
        if (listener != null) {
            // The listener gets the int level widened to float, and its boolean return is not
            // used.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                listener.onVolumeUp(targetVolume, keyCode);
            else
                listener.onVolumeDown(targetVolume, keyCode);
        }
        return true;
    }

    private void show() {
        handler.removeCallbacks(hideRunnable);
        if (!popup.isShowing() && !activity.isFinishing()) {
            View anchor = activity.getWindow().getDecorView();
            // The popup is shown only once the decor view is attached to a window; otherwise this
            // press skips showing but still schedules the hide.
            if (anchor.getWindowToken() != null)
                popup.showAtLocation(anchor, Gravity.TOP, 0, 0);
        }
        handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    private static int clamp(int v) {
        // Example: -5 gives 0, 130 gives 100, and 40 stays 40.
        return v < 0 ? 0 : (v > 100 ? 100 : v);
    }
}
