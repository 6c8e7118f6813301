/*
 * Sends TIDAL account actions to the controller of the app's current speaker and turns each
 * asynchronous answer into a model item for the caller's callback. login, fetchUserInfo and logout
 * each look up the controller first and report an error at once when none is found. Replies are
 * read from the JSON text in the answer map's "Result" entry. A successful login also sets the
 * country code that TidalUrlBuilder URLs carry, and a successful logout replaces the kept user
 * info with an empty item.
 */
package com.galsaza.action.tidal;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginItem;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * TIDAL (1) account on the current speaker: the speaker logs in, keeps the session and reports
 * it; the answers are JSON in the actions' "Result".
 */
public class TidalService {

	private static TidalService instance = null;

	public static synchronized TidalService getInstance() {
		if (instance == null) {
			instance = new TidalService();
		}
		return instance;
	}

	/**
	 * Null when no device is selected or the service manager has no controller for its uuid; each
	 * caller turns that into a "no device" error.
	 */
	private static DeviceController controller() {
		DeviceItem device = WAApplication.instance.currentDevice;
		if (device == null) {
			return null;
		}
		return ServiceManager.getInstance().getController(device.uuid);
	}

	/**
	 * A missing map or Result gives "", which new JSONObject rejects, so login then reports a
	 * JSONException and fetchUserInfo keeps "" as msg.
	 */
	private static String result(Map map) {
		Object result = map == null ? null : map.get("Result");
		return result == null ? "" : result.toString();
	}

	/**
	 * password is already scrambled by the login page; extra is the region ("" for the
	 * speaker's own). The answer carries userId/sessionId, or subStatus/userMessage when refused.
	 */
	public void login(String source, String userName, String password, String extra, final LoginCallback callback) {
		DeviceController controller = controller();
		if (controller == null) {
			if (callback != null) {
				callback.onError(new Exception("no device"));
			}
			return;
		}
		controller.setAccountInfo(userName, password, source, extra, new ServiceCallback() {
			@Override
			public void onSuccess(Map map) {
				TiDalLoginItem item = new TiDalLoginItem();
				try {
					// optString with "" as the default leaves absent keys as empty strings, so the
					// length check below and the callers never see null fields.
					JSONObject json = new JSONObject(result(map));
					item.userId = json.optString("userId", "");
					item.sessionId = json.optString("sessionId", "");
					item.countryCode = json.optString("countryCode", "");
					item.subStatus = json.optString("subStatus", "");
					item.userMessage = json.optString("userMessage", "");
				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onError(e);
					}
					// Returning here means a failed parse reaches the callback only through
					// onError, never also through onResult.
					return;
				}
				// Only a non-empty code replaces the shared one, so a refused login without
				// countryCode keeps the last value, e.g. "US".
				if (item.countryCode.length() > 0) {
					TidalUrlBuilder.countryCode = item.countryCode;
				}
				if (callback != null) {
					callback.onResult(item);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onError(error);
				}
			}
		});
	}

	/** msg "Auto_Define" with the account, or "not login". */
	public void fetchUserInfo(String source, final UserInfoCallback callback) {
		DeviceController controller = controller();
		if (controller == null) {
			if (callback != null) {
				callback.onError(new Exception("no device"));
			}
			return;
		}
		// The empty second argument asks for the account without any extra setting.
		controller.getUserInfo(source, "", new ServiceCallback() {
			@Override
			public void onSuccess(Map map) {
				TiDalGetUserInfoItem info = new TiDalGetUserInfoItem();
				String text = result(map);
				try {
					JSONObject json = new JSONObject(text);
					info.msg = json.optString("msg", "");
					info.userId = json.optString("userId", "");
					info.sessionId = json.optString("sessionId", "");
					info.username = json.optString("username", "");
					info.picture = json.optString("picture", "");
				} catch (JSONException e) {
					// A non-JSON answer such as plain "not login" is kept whole as msg, and the
					// other fields keep the new item's defaults.
					info.msg = text;
				}
				if (callback != null) {
					callback.onResult(info);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onError(error);
				}
			}
		});
	}

	/** The speaker forgets the account; the kept one is cleared. */
	public void logout(String source, final LoginCallback callback) {
		DeviceController controller = controller();
		if (controller == null) {
			if (callback != null) {
				callback.onError(new Exception("no device"));
			}
			return;
		}
		controller.logout(source, new ServiceCallback() {
			@Override
			public void onSuccess(Map map) {
				// URLs that TidalUrlBuilder builds afterwards read their sessionId from this fresh
				// item, not from the logged-out account.
				TidalSessionManager.getInstance().saveUserInfo(new TiDalGetUserInfoItem());
				if (callback != null) {
					// An empty login item is the success signal; there is no account data to pass
					// on.
					callback.onResult(new TiDalLoginItem());
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onError(error);
				}
			}
		});
	}

	/**
	 * Takes the base login type so that both login's filled item and logout's empty item fit one
	 * callback.
	 */
	public interface LoginCallback {
		void onResult(com.galsaza.model.tidal.TiDalLoginBaseItem result);

		void onError(Throwable error);
	}

	public interface UserInfoCallback {
		void onResult(TiDalGetUserInfoItem info);

		void onError(Throwable error);
	}
}
