/*
 * Drives the launcher under Robolectric's paused main looper, where time moves only when a test
 * calls idleFor, so the two-second hand-off to the main screen can be checked just before and just
 * after it fires. Each test builds its own Splash2Activity and reads the shadow's started-activity
 * stack newest first, which is why the wizard is popped before the main screen under it is
 * checked. Three tests grant the permissions up front; one leaves them ungranted to reach the
 * request and denial path.
 */
package com.galsaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.testing.Await;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The launcher: version, permissions, then the main screen with the setup wizard on top; back twice exits. */
@RunWith(RobolectricTestRunner.class)
public class Splash2ActivityTest {
    /**
     * The four permissions the launcher asks for; AppStart grants this same array so its run skips
     * the request dialog.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void opensTheMainScreenThenTheWizardAfterTwoSeconds() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The splash's delay counts from about here, so both idles below aim at fixed points after
        // t0 rather than fixed lengths: if setup took 300 ms, the first idle lasts 1600 ms.
        long t0 = SystemClock.uptimeMillis();
        Splash2Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        String version = ((TextView) splash.findViewById(R.id.vapp_version)).getText().toString();
        assertTrue(version, version.endsWith(splash.getString(R.string.Version) + " 1.0"));
        ShadowActivity shadow = shadowOf(splash);

        // At 1.9 s after t0, just inside the two seconds, nothing may have been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 1900 - SystemClock.uptimeMillis()));
        assertNull(shadow.peekNextStartedActivity());
        // Past the two-second mark, at 3 s after t0, the splash must have launched its successor
        // and be finishing itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 3000 - SystemClock.uptimeMillis()));
        assertTrue(splash.isFinishing());
        Await.until("the setup wizard", 5000, () -> shadow.peekNextStartedActivity() != null
                && shadow.peekNextStartedActivity().getComponent().getClassName().equals(LinkDeviceAddActivity.class.getName()));
        Intent wizard = shadow.getNextStartedActivity(); // the latest first
        assertEquals(MusicContentPagersActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The wizard intent must carry a "LinkLoader" string extra; only its presence is checked,
        // not its value.
        assertNotNull(wizard.getStringExtra("LinkLoader"));
    }

    @Test
    public void asksForPermissionsAndGoesOnWhenLocationIsDenied() throws Exception {
        ActivityController<Splash2Activity> c = Robolectric.buildActivity(Splash2Activity.class).setup();
        Splash2Activity splash = c.get();
        // With no permissions granted, setup issues a request with code 1; the
        // onRequestPermissionsResult call below reuses that code so the activity takes it as the
        // answer to its own request.
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity; popping it leaves the
        // stack empty for the null check below.
        shadowOf(splash).getNextStartedActivity(); // the permission request
        // While the request is unanswered, three seconds pass without any screen opening, so the
        // timer waits on the permission outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        int denied = PackageManager.PERMISSION_DENIED;
        // One denied result per entry, in the order of PERMISSIONS.
        splash.onRequestPermissionsResult(1, PERMISSIONS, new int[]{denied, denied, denied, denied});
        // the permission dialog's Cancel goes on to the main screen
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        dlg.findViewById(R.id.vcancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowActivity shadow = shadowOf(splash);
        // the wizard is started from a thread after the main screen: wait for it, then the one before it
        Await.until("the setup wizard", 5000, () -> shadow.peekNextStartedActivity() != null
                && shadow.peekNextStartedActivity().getComponent().getClassName().equals(LinkDeviceAddActivity.class.getName()));
        shadow.getNextStartedActivity(); // the latest first
        assertEquals(MusicContentPagersActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSplashClosedBeforeTheTwoSecondsOpensNoScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<Splash2Activity> c = Robolectric.buildActivity(Splash2Activity.class).setup();
        Splash2Activity splash = c.get();
        // The whole lifecycle runs to destroy before any looper time passes; the pending hand-off
        // must then start nothing even when idled a second past its delay.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Splash2Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        // Counts connections already unbound, so the checks compare against this baseline rather
        // than zero.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A first back press only arms the exit: no further service is unbound.
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press comes with no looper time passed, well within two seconds, and exits,
        // which shows as at least one more unbound service connection.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() > bound);
    }
}
