/*
 * Shows a sign-in form for the music service, prefilled from the account saved for the current
 * device, and logs the user in through RhapsodyActionHelper. Tapping confirm checks both fields,
 * encodes the password, shows a loading indicator and sends the login. loginCallback then either
 * clears the saved account and shows the error, or saves the typed credentials and asks for the
 * user info. loadUserInfo hides the indicator and, when the reply says a user is set up, stores
 * that info for the device and swaps this screen for RhapsodyFragment. The username and password
 * fields carry the typed values from attemptLogin to loginCallback.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.rhapsody.AccountManager;
import com.galsaza.action.rhapsody.RhapsodyActionHelper;
import com.galsaza.action.rhapsody.RhapsodyActionHelper.RhapsodyCallback;
import com.galsaza.action.rhapsody.RhapsodyActionHelper.RhapsodyLoginCallback;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyLoginResponse;
import com.galsaza.model.rhapsody.RhapsodyResponse;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.util.StringEncoder;
import com.galsaza.view.pagesmsccontent.dialogs.DialogHelper;

public class RhapsodyLoginFragment extends RhapsodyContentFragment {
	private Button backButton = null;
	private TextView titleView = null;
	private EditText usernameInput = null;
	private EditText passwordInput = null;
	private Button confirmButton = null;
	private TextView signUpView = null;

	/**
	 * Set by attemptLogin and read later by loginCallback, so they hold the values typed when
	 * confirm was last tapped.
	 */
	String username;
	String password;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// contentView is kept when the view is recreated, so inflation, view lookups, listener
		// binding and background setup happen once per fragment instance, and later calls return
		// the same view.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.frag_rhapsody_login, null);
			initView();
			bindListeners();
			onViewsReady();
		}

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initView() {
		backButton = (Button) contentView.findViewById(R.id.vback);
		titleView = (TextView) contentView.findViewById(R.id.vtitle);
		usernameInput = (EditText) contentView.findViewById(R.id.et_username);
		passwordInput = (EditText) contentView.findViewById(R.id.et_passwd);
		confirmButton = (Button) contentView.findViewById(R.id.vconfirm);

		signUpView = (TextView) contentView.findViewById(R.id.vsignup);

		titleView.setText(resources.getString(R.string.napster_login));

		initSignUpLink();

		// Prefill the credentials saved for the current device
		RhapsodyGetUserInfoItem user = loadSavedUser();
		// Both inputs are filled only when the saved entry has a non-empty username and a
		// non-empty password; otherwise they stay blank.
		if (user != null && !StringUtils.isEmpty(user.username)
				&& !StringUtils.isEmpty(user.passwd)) {
			usernameInput.setText(user.username);
			passwordInput.setText(user.passwd);
		}
	}

	private void initSignUpLink() {
		String head = resources.getString(R.string.Do_not_have_an_account);
		String actString = resources.getString(R.string.Sign_up_now);

		// The plain prefix and a space are set first and the clickable part is appended after
		// them, so only the appended words react to taps.
		String text = head + " ";
		signUpView.setText(text);

		SpannableString actSpan = new SpannableString(actString);
		actSpan.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Draws the link in the app's blue without the default underline.
				ds.setColor(resources.getColor(R.color.blue_txt_normal));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				// 立即注册
				openSignUpPage();
			}
		}, 0, actString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		signUpView.append(actSpan);
		// The transparent highlight hides the tint shown while the link is pressed;
		// LinkMovementMethod is what routes taps to the ClickableSpan at all.
		signUpView.setHighlightColor(android.graphics.Color.TRANSPARENT);
		signUpView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void openSignUpPage() {
		// Opens the sign-up page in whichever app handles a VIEW intent for that web address.
		Intent it = new Intent();
		it.setAction("android.intent.action.VIEW");
		it.setData(Uri.parse("https://order.rhapsody.com/checkout/rdp"));
		startActivity(it);
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(buttonClickListener);
		confirmButton.setOnClickListener(buttonClickListener);
	}

	private void showDialog(String title, String msg, String btn) {
		DialogHelper.showConfirm(getActivity(), title, msg, btn,
				dismissDialogListener);
	}

	/**
	 * Shared by every dialog from showDialog; its only action is closing the current dialog.
	 */
	View.OnClickListener dismissDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			DialogHelper.dismissCurrent();
		}
	};

	@Override
	public void onViewsReady() {
		super.onViewsReady();
		contentView.setBackgroundColor(Color.parseColor("#ffffff"));
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// One listener serves both buttons and tells them apart by identity. The keyboard is
			// hidden before going back so it does not stay up over the previous screen.
			if (v == backButton) {
				hideSoftKeyboard();
				goBack();
			} else if (v == confirmButton) {
				attemptLogin();
			}
		}
	};

	private void attemptLogin() {

		username = usernameInput.getText().toString();
		password = passwordInput.getText().toString();

		// An empty username or password stops here with a hint dialog, and no request is sent.
		if (username == null || username.length() == 0) {
			showDialog(resources.getString(R.string.Hint),
					resources.getString(R.string.The_username_can_not_be_empty),
					resources.getString(R.string.Confirm));
			return;
		}

		if (password == null || password.length() == 0) {
			showDialog(resources.getString(R.string.Hint),
					resources.getString(R.string.The_password_can_not_be_empty),
					resources.getString(R.string.Confirm));
			return;
		}

		// Only the encoded form is sent; the fields keep the text as typed, and that typed text is
		// what saveCredentials later stores.
		String encodedPassword = StringEncoder.encode(password, '\u1e00');

		String loading = resources.getString(R.string.Log_in____);
		WAApplication.instance.showLoading(getActivity(), true, loading);

		// Hide the loading indicator if no answer arrives in time
		if (this.handler != null) {
			// Hides the indicator 20000 ms (20 s) later whatever the outcome, so a lost reply
			// cannot leave it showing. With no handler there is no such fallback, and the runnable
			// is not removed when a reply comes first.
			this.handler.postDelayed(new Runnable() {
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false,
							null);
				}
			}, 20000);
		}

		// The result arrives in loginCallback; the empty fourth argument is passed as is.
		RhapsodyActionHelper.getInstance().login("Rhapsody", username,
				encodedPassword, "", loginCallback);
	}

	/**
	 * Called only after a successful login. Each outcome hides the loading indicator that
	 * attemptLogin showed.
	 */
	private void loadUserInfo() {
		RhapsodyActionHelper.getInstance().fetchUserInfo("Rhapsody",
				new RhapsodyCallback() {
			@Override
			public void onSuccess(RhapsodyGetUserInfoItem userInfo) {
				// Without a handler the result is dropped, and the indicator is left to the
				// delayed hide, if one was posted.
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(),
								false, null);
						// msg picks the outcome. "Auto_Define" stores the user for the current
						// device, empties the back stack and shows RhapsodyFragment without a
						// back-stack entry, so Back cannot return to this form. "action timeout"
						// and "not login" are only logged and leave the form on screen, and any
						// other msg does nothing further.
						if (userInfo.msg.equals("Auto_Define")) {
							DebugLog.logVerbose("RHAPSODY",
									"盒子已经有RHAPSODY用户登录！！！      msg: "
											+ userInfo.toString());
							AccountManager.getInstance().saveUserInfo(
									userInfo,
									WAApplication.instance.currentDevice.uuid,
									RhapsodyApi.serviceName);
							((MusicContentPagersActivity) getActivity())
									.clearBackStack();

							RhapsodyFragment frag = new RhapsodyFragment();
							FragmentHelper.replaceFragment(getActivity(),
									R.id.vfrag, frag, false);
						} else if (userInfo.msg.equals("action timeout")) {
							DebugLog.logVerbose("RHAPSODY", "用户登录超时！！！");
						} else if (userInfo.msg.equals("not login")) {
							DebugLog.logVerbose("RHAPSODY",
									"盒子没有RHAPSODY用户登录！！！");
						}
					}
				});
			}

			@Override
			public void onFailure(Throwable error) {
				DebugLog.logVerbose("RHAPSODY", "从盒子获取用户信息失败！！！");
				WAApplication.instance.showToast(getActivity(), true,
						getString(R.string.load_fail));
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		});
	}

	/**
	 * Stores the pair under the service name; the failure paths pass two empty strings to wipe it.
	 */
	private void saveCredentials(String username, String password) {
		AccountManager.getInstance().saveAccount(username, password,
				RhapsodyApi.serviceName);
	}

	/**
	 * Looks the entry up by the current device's uuid, so each device keeps its own saved account.
	 */
	private RhapsodyGetUserInfoItem loadSavedUser() {
		return AccountManager.getInstance().getUserInfo(
				WAApplication.instance.currentDevice.uuid);
	}

	protected void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Service.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever field has focus.
		if (imm != null & imm.isActive()) {
			imm.hideSoftInputFromWindow(getActivity().getWindow()
					.getDecorView().getWindowToken(), 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	RhapsodyLoginCallback loginCallback = new RhapsodyLoginCallback() {

		@Override
		public void onSuccess(RhapsodyResponse response) {
			DebugLog.logVerbose("RHAPSODY", "getUserLogin   onSuccess...");
			DebugLog.logVerbose("RHAPSODY",
					"item: " + ((RhapsodyLoginResponse) response).toString());

			// A reply counts as an error only when both errorCode and errorMessage are non-empty;
			// a reply with just one of them takes the success branch. On error the saved account
			// is cleared and errorMessage is shown in a centred toast.
			if (!StringUtils.isEmpty(response.errorCode)
					&& !StringUtils.isEmpty(response.errorMessage)) {
				saveCredentials("", "");
				WAApplication.instance.showLoading(getActivity(), false, null);
				WAApplication.instance.showToastAt(getActivity(), true,
						response.errorMessage, Gravity.CENTER);
			} else {
				saveCredentials(username, password);
				// The loading indicator stays up here, and loadUserInfo takes it down.
				loadUserInfo();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// A failed request also clears the saved account, so the next visit opens with empty
			// fields.
			saveCredentials("", "");
			WAApplication.instance.showLoading(getActivity(), false, null);
			String text = resources.getString(R.string.Log_in_failed);
			WAApplication.instance.showToastAt(getActivity(), true, text,
					Gravity.CENTER);
		}
	};
}
