package com.galsaza.utils.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galsaza.jam.R;
import com.galsaza.view.dialog.MessageDialog;

/**
 * Counts app starts and, at some of them, asks the user to rate the app in the store.
 */
public class RatingPrompt {
	private static final String PREFS = "rating_prompt";
	private static final String KEY_OPEN_COUNT = "open_count";

	public static void incrementOpenCount(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putInt(KEY_OPEN_COUNT, getOpenCount(context) + 1).apply();
	}

	public static int getOpenCount(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_OPEN_COUNT, 0);
	}

	/** "Rate now" opens the app's store page; "Not now" closes the prompt. */
	public static void showRatingPrompt(final Activity activity) {
		if (activity.isFinishing())
			return;
		final MessageDialog dlg = new MessageDialog(activity, R.style.CustomDialog);
		dlg.show();
		dlg.setTwoButtonMode(true);
		dlg.setMessage(activity.getString(R.string.rating_prompt_message));
		dlg.setCancelText(activity.getString(R.string.Not_Now));
		dlg.setOptionText(activity.getString(R.string.Rate_now));
		dlg.setClickListener(new MessageDialog.DialogClickListener() {
			@Override
			public void clickCancel() {
				dlg.dismiss();
			}

			@Override
			public void clickOption() {
				dlg.dismiss();
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + activity.getPackageName())));
				} catch (ActivityNotFoundException e) {
					// no store app on this phone
				}
			}
		});
	}
}
