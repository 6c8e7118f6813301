/*
 * Sends Napster account commands to the speaker marked as current and turns its replies into
 * callback results. Each public method first asks controller() for that speaker's DeviceController
 * and reports "no device" when there is none, then issues one command and maps the reply's
 * "Result" text. login and logout read errorCode and errorMessage into a RhapsodyLoginResponse,
 * and fetchUserInfo reads the account fields. Any callback may be null, and the reply is then
 * dropped; controller failures are passed on unchanged.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyLoginResponse;
import com.galsaza.model.rhapsody.RhapsodyResponse;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Napster account on the current speaker: the speaker logs in and keeps the token; its answers
 * are JSON in the actions' "Result".
 */
public class RhapsodyActionHelper {

	private static RhapsodyActionHelper instance = null;

	public static synchronized RhapsodyActionHelper getInstance() {
		if (instance == null) {
			instance = new RhapsodyActionHelper();
		}
		return instance;
	}

	/**
	 * Looked up again on each call, so a change of current speaker applies to the next command.
	 * Returns null when no speaker is current; otherwise whatever getController gives is passed
	 * through.
	 */
	private static DeviceController controller() {
		DeviceItem device = WAApplication.instance.currentDevice;
		if (device == null) {
			return null;
		}
		return ServiceManager.getInstance().getController(device.uuid);
	}

	/**
	 * Raw map, used as the reply gives it. A null map or a missing "Result" key yields "", which
	 * every JSONObject parse in this class rejects.
	 */
	private static String result(Map map) {
		Object result = map == null ? null : map.get("Result");
		return result == null ? "" : result.toString();
	}

	/**
	 * Text that is not a JSON object is printed, and the response keeps the values its constructor
	 * gave; absent keys become "". It is returned as its RhapsodyResponse supertype for both login
	 * and logout.
	 */
	private static RhapsodyResponse parseResponse(String text) {
		RhapsodyLoginResponse response = new RhapsodyLoginResponse();
		try {
			JSONObject json = new JSONObject(text);
			response.errorCode = json.optString("errorCode", "");
			response.errorMessage = json.optString("errorMessage", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/** password is already scrambled by the login page; extra is the region ("" default). */
	public void login(String source, String userName, String password, String extra, final RhapsodyLoginCallback callback) {
		DeviceController controller = controller();
		if (controller == null) {
			if (callback != null) {
				callback.onFailure(new Exception("no device"));
			}
			return;
		}
		controller.setAccountInfo(userName, password, source, extra, new ServiceCallback() {
			@Override
			public void onSuccess(Map map) {
				if (callback != null) {
					// Parsed here only to check that the text is a JSON object. A non-JSON reply
					// goes to onFailure with the JSONException, so onSuccess only sees parsable
					// text, which parseResponse then reads a second time.
					try {
						new JSONObject(result(map));
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFailure(e);
						return;
					}
					callback.onSuccess(parseResponse(result(map)));
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}
		});
	}

	/** msg "Auto_Define" with the account, or "not login". */
	public void fetchUserInfo(String source, final RhapsodyCallback callback) {
		DeviceController controller = controller();
		if (controller == null) {
			if (callback != null) {
				callback.onFailure(new Exception("no device"));
			}
			return;
		}
		controller.getUserInfo(source, "", new ServiceCallback() {
			@Override
			public void onSuccess(Map map) {
				RhapsodyGetUserInfoItem info = new RhapsodyGetUserInfoItem();
				String text = result(map);
				try {
					JSONObject json = new JSONObject(text);
					info.msg = json.optString("msg", "");
					info.username = json.optString("username", "");
					info.passwd = json.optString("passwd", "");
					info.access_token = json.optString("access_token", "");
					info.state = json.optString("state", "");
					info.isSuspended = json.optBoolean("isSuspended", false);
				} catch (JSONException e) {
					// A reply that is not JSON becomes the message itself: a Result of "not login"
					// fails the parse and gives msg "not login", with the other fields left as the
					// new item has them. A missing Result gives msg "" in the same way.
					info.msg = text;
				}
				if (callback != null) {
					callback.onSuccess(info);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}
		});
	}

	/** The speaker forgets the account. */
	public void logout(String source, final RhapsodyLoginCallback callback) {
		DeviceController controller = controller();
		if (controller == null) {
			if (callback != null) {
				callback.onFailure(new Exception("no device"));
			}
			return;
		}
		controller.logout(source, new ServiceCallback() {
			@Override
			public void onSuccess(Map map) {
				if (callback != null) {
					// Unlike login, the reply is not checked first, so a non-JSON Result still
					// reaches onSuccess, with the response's fields left at their initial values.
					callback.onSuccess(parseResponse(result(map)));
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}
		});
	}

	/**
	 * Receives the account that fetchUserInfo read, or the failure.
	 */
	public interface RhapsodyCallback {
		void onSuccess(RhapsodyGetUserInfoItem userInfo);

		void onFailure(Throwable error);
	}

	/**
	 * Receives the parsed reply of login or logout, or the failure.
	 */
	public interface RhapsodyLoginCallback {
		void onSuccess(RhapsodyResponse response);

		void onFailure(Throwable error);
	}
}
