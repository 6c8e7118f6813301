/*
 * Splash screen that shows the app version and stores screen metrics on WAApplication. It handles
 * permissions, then after a two-second delay opens the main content screen and the device-add
 * screen and closes itself. If all permissions are already granted it schedules the launch at
 * once. Otherwise the permission callback schedules it, either when both location permissions are
 * held or when the user cancels the permission dialog. One Handler carries the delayed launch and
 * is cleared in onDestroy. Exiting from the splash takes two back presses within two seconds.
 */
package com.galsaza.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zentalia.amazonmusic_library.service.TokenManager;
import com.menucontroller.drawermenu.library.MenuDrawer;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.utils.PermissionUtils;
import com.galsaza.utils.feedback.RatingPrompt;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.jam.R;
import config.AppConfig;

public class Splash2Activity extends Activity {
    TextView versionView;
    /**
     * Carries the delayed launch runnable; onDestroy clears it.
     */
    Handler handler = new Handler();
    /**
     * A value of 0 means no pending first press, so the next back press only shows the toast.
     */
    long lastBackPressTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        versionView = (TextView) this.findViewById(R.id.vapp_version);

        String vn = WAApplication.instance.getVersionName().toUpperCase();
        // The version is cut at its last dot, so "1.2.3" shows as "1.2". A name with no dot would
        // make substring throw.
        String VERSION = vn.substring(0, vn.lastIndexOf("."));
        versionView.setText("  " + WAApplication.instance.getResources().getString(R.string.Version) + String.format(" %s", VERSION));
        RelativeLayout rlRoot = (RelativeLayout) this.findViewById(R.id.versionlayout);
        // The metrics are stored on the application instance, where other code can read them.
        WAApplication.instance.statusBarHeight = MenuDrawer.ScreenMetrics.getStatusBarHeight(this);
        WAApplication.instance.screenWidth = MenuDrawer.ScreenMetrics.getScreenWidth(this);
        WAApplication.instance.screenHeight = MenuDrawer.ScreenMetrics.getScreenHeight(this);
        // Padding is 46% of screenWidth and 41.5% of screenHeight, truncated. For example, 1080 and 1920
        // give 496 and 796.
        rlRoot.setPadding((int) (WAApplication.instance.screenWidth * 0.46), (int) (WAApplication.instance.screenHeight * 0.415), 0, 0);
        rlRoot.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_txt_trans);
        versionView.startAnimation(anim);

        if (!PermissionUtils.hasAllPermissions(this)) {
            // Logging starts right away if storage access is already granted, even while other
            // permissions are still being requested.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                DebugLog.start(this);
            }
            PermissionUtils.requestPermissions(this);
        } else {
            DebugLog.start(this);
            launchNextScreen();
        }

        // The token refresh starts whether or not the permission flow launches the next screen.
        if (AppConfig.amazonMusicEnabled) {
            startTokenRefresh();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is handled; any other code just reaches the superclass.
            case 1: {
                // permissions and grantResults are read by the same index, which assumes they have
                // equal length.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    Log.i("PermissionPermission", permission + " " + grantResult);
                    // Only a storage grant acts, by starting logging; the other permissions are
                    // only logged.
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        // check permission
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            DebugLog.start(this);
                        }
                    } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                    } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    }
                }
                Log.i("PermissionPermission", "onRequestPermissionsResult");
                // The current grant state is checked again instead of the results array, so
                // location permissions granted earlier also count.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    launchNextScreen();
                } else {
                    // Cancelling the dialog still launches. The option button does nothing here,
                    // so the splash stays open.
                    PermissionUtils.showPermissionDialog(Splash2Activity.this, new MessageDialog.DialogClickListener() {
                        @Override
                        public void clickCancel() {
                            launchNextScreen();
                        }

                        @Override
                        public void clickOption() {
                        }
                    });
                }
            }
            break;

            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending launch so it cannot start activities after this one is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void launchNextScreen() {

        // The open count goes up each time a launch is scheduled, including the cancel path.
        RatingPrompt.incrementOpenCount(this);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Splash2Activity.this, MusicContentPagersActivity.class);
                Splash2Activity.this.startActivity(intent);
                // The device-add screen is started from a separate thread right after the main
                // content screen. Its "LinkLoader" extra is "no wifi" or an empty string,
                // depending on the Wi-Fi state.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentSetup = new Intent(Splash2Activity.this, LinkDeviceAddActivity.class);
                        if (!Splash2Activity.this.isWifiConnected()) {
                            intentSetup.putExtra("LinkLoader", "no wifi");
                        } else {
                            intentSetup.putExtra("LinkLoader", "");
                        }
                        Splash2Activity.this.startActivity(intentSetup);
                    }
                }).start();
                // The splash finishes as soon as both starts have been issued.
                Splash2Activity.this.finish();
            }
        };
        // The launch runs 2000 ms after scheduling, unless onDestroy removes it first.
        handler.postDelayed(runnable, 2000);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long currentTime = System.currentTimeMillis();
                // For example, a press at 10000 ms shows the toast, and a second press at 11500 ms
                // (1500 ms later) exits. Had the second press come at 12500 ms, it would show the
                // toast again. The first press always shows the toast, because the gap from 0
                // exceeds 2000.
                if (currentTime - lastBackPressTime > 2000) {
                    lastBackPressTime = currentTime;
                    WAApplication.instance.showToast(this, true,
                            getString(R.string.Exit_application));
                    return true;
                } else {
                    // Reset so a later press starts a new two-press cycle.
                    lastBackPressTime = 0;
                    WAApplication.instance.shutdown();
                    WAApplication.instance.exitApp();
                    return true;
                }
        }

        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }


    private boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network entry is checked, and only the CONNECTED state counts. Any other
        // state, including CONNECTING, returns false.
        NetworkInfo infoWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (infoWifi.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;

    }

    private void startTokenRefresh() {
        // Takes the TokenManager instance using the application context rather than this activity.
        TokenManager tokenManager = TokenManager.getInstance(getApplicationContext());
        tokenManager.startRefresh();
    }

}
