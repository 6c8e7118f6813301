/*
 * Polls a speaker's properties through DeviceApi.fetchDeviceProperty until it reports internet 1.
 * When the answer is anything else, or the request fails, retry schedules the next check on a
 * main-looper handler INTERVAL_MS later, with an incremented attempt count. When the count reaches
 * ATTEMPTS, the callback gets false.
 */
package com.galsaza.action.internet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.DeviceApi;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

/**
 * Asks the speaker for its status until it reports internet access ("internet":1), at most
 * ATTEMPTS times INTERVAL_MS apart; the callback gets the answer on the main thread.
 */
public class ConnectionWaiter {
	static final int ATTEMPTS = 5;
	static final long INTERVAL_MS = 2000;

	public static void startInternetCheck(Context context, final DeviceItem device, final InternetCheckCallback callback) {
		// The count starts at 1, so with ATTEMPTS 5 there are at most five requests and four
		// 2-second waits.
		check(device, callback, 1, new Handler(Looper.getMainLooper()));
	}

	private static void check(final DeviceItem device, final InternetCheckCallback callback, final int attempt, final Handler handler) {
		// A null device answers false at once, without any retry.
		if (device == null) {
			callback.onResult(false);
			return;
		}
		DeviceApi.fetchDeviceProperty(device, new DeviceApi.DevicePropertyCallback() {
			@Override
			public void onPropertyReceived(String body, DeviceProperty property) {
				if (property.getInternet() == 1)
					callback.onResult(true);
				else
					retry();
			}

			@Override
			public void onError(Throwable throwable) {
				retry();
			}

			private void retry() {
				if (attempt >= ATTEMPTS) {
					callback.onResult(false);
					return;
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						check(device, callback, attempt + 1, handler);
					}
				}, INTERVAL_MS);
			}
		});
	}
}
