/*
 * Runs the Spotify help page inside an activity built by Robolectric and checks what it draws and
 * what its two controls do. The first test reads the styled text of one step, then reads the hint
 * preference before and after a click on the row. The second test presses the open button twice:
 * once with no matching activity installed, and once after registering a launchable activity on
 * the shadow package manager.
 */
package com.galsaza.view.pagesmsccontent.spotifyhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.testing.Ui;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Spotify Connect help page: its steps with the Connect icon inline, "don't show again", "open Spotify". */
@RunWith(RobolectricTestRunner.class)
public class SpotifyHelpFragmentTest {

    @Test
    public void showsTheConnectIconInItsStepsAndRemembersDontShowAgain() {
        // setup() takes the activity through create, start and resume, so the fragment attaches to
        // a live host; Ui.openSource returns the page once it is shown.
        MusicContentPagersActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        SpotifyHelpFragment page = Ui.openSource(activity, new SpotifyHelpFragment());
        Spanned step = (Spanned) ((TextView) page.getView().findViewById(R.id.tv_info5)).getText();
        // The step must hold exactly one ImageSpan. Its drawable must come from the expected
        // resource id and have a non-zero width, because a span with empty bounds would draw
        // nothing.
        ImageSpan[] icons = step.getSpans(0, step.length(), ImageSpan.class);
        assertEquals(1, icons.length);
        assertEquals(0x7f0804c9, shadowOf(icons[0].getDrawable()).getCreatedFromResId());
        assertTrue(icons[0].getDrawable().getBounds().width() > 0);

        // The preference is false in a fresh test, and one click on the row must turn it true.
        assertFalse(SpotifyHintPrefs.getInstance().isHideHint());
        page.getView().findViewById(R.id.relayout_checkout).performClick();
        assertTrue(SpotifyHintPrefs.getInstance().isHideHint());
    }

    @Test
    public void openSpotifyLaunchesItOnlyWhenInstalled() {
        MusicContentPagersActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        SpotifyHelpFragment page = Ui.openSource(activity, new SpotifyHelpFragment());
        page.getView().findViewById(R.id.btn_open).performClick();
        // With nothing matching in the package manager, the click starts no activity, so
        // getNextStartedActivity returns null.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName spotify = new ComponentName("com.spotify.music", "com.spotify.music.MainActivity");
        // The activity is registered together with a MAIN and LAUNCHER filter, the way an app's
        // entry activity is declared. Only after this does the second click start an activity in
        // that package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(spotify);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(spotify, launcher);
        page.getView().findViewById(R.id.btn_open).performClick();
        assertEquals("com.spotify.music", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
