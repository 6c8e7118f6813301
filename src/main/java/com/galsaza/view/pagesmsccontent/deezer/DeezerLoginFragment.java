/*
 * Lets a user sign in to Deezer with a username and password, and links to a sign-up web page.
 * initView prefills both fields from the account saved by DeezerAccountManager. On confirm,
 * attemptLogin checks the fields, encrypts the password through IxbenixNDK and calls
 * DeezerUserManager.login with LoginCallback. On success the typed credentials and user info are
 * stored, and DeezerMainFragment replaces this page with the back stack cleared; on any error the
 * saved credentials are blanked and a toast is shown.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerUserManager;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.deezer.DeezerLoginUserInfoItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.ndk.IxbenixNDK;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

/**
 * 这个fragment是自定义的deezer login页面
 *
 */
public class DeezerLoginFragment extends DeezerBaseFragment {
	private Button backButton = null;
	private TextView titleView = null;
	private EditText usernameInput = null;
	private EditText passwordInput = null;
	private Button confirmButton = null;
	private TextView signUpView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
		backButton = (Button)contentView.findViewById(R.id.vback);
		titleView = (TextView)contentView.findViewById(R.id.vtitle);
		usernameInput = (EditText)contentView.findViewById(R.id.et_username);
		passwordInput = (EditText)contentView.findViewById(R.id.et_passwd);
		confirmButton = (Button)contentView.findViewById(R.id.vconfirm);
		signUpView = (TextView)contentView.findViewById(R.id.vsignup);

		titleView.setText(resources.getString(R.string.deezer_login).toUpperCase());
		setupSignUpLink();

		// 默认显示上次的输入
		DeezerUserInfoItem userItem = getSavedUser();
		// Both the name and the password must be non-empty for either field to be filled.
		if (userItem != null && !StringUtils.isEmpty(userItem.user_name) && !StringUtils.isEmpty(userItem.user_password)) {
			usernameInput.setText(userItem.user_name);
			passwordInput.setText(userItem.user_password);
		}
	}

	/**
	 * Builds the sign-up line as the prompt text plus a space, followed by a clickable span over
	 * the whole link text that opens the sign-up page.
	 */
	private void setupSignUpLink() {
		String prompt = resources.getString(R.string.Do_not_have_an_account);
		String linkText = resources.getString(R.string.Sign_up_now);

		signUpView.setTextColor(resources.getColor(R.color.blue_txt_normal));
		signUpView.setText(prompt + " ");
		SpannableString link = new SpannableString(linkText);
		link.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// 设置文字颜色
				ds.setColor(resources.getColor(R.color.blue_txt_normal));
				// 去除下划线
				ds.setUnderlineText(false);
			}
			@Override
			public void onClick(View widget) {
				openSignUpPage();
			}
		}, 0, linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		signUpView.append(link);
		// A transparent highlight keeps the text from being tinted while it is pressed.
		signUpView.setHighlightColor(Color.TRANSPARENT);
		signUpView.setMovementMethod(LinkMovementMethod.getInstance());  // make click effective
	}

	/**
	 * Opens the sign-up page in whatever app handles a VIEW intent for the web address.
	 */
	private void openSignUpPage() {
		Intent intent= new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri url = Uri.parse("http://dzr.fm/airable");
		intent.setData(url);
		startActivity(intent);
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
	}

	@Override
	public void onViewsReady() {
		// Also hides the host's mini header and indicator; the host must be a
		// MusicContentPagersActivity for these casts to succeed.
		super.onViewsReady();
		contentView.setBackgroundColor(Color.parseColor("#ffffffff"));
		((MusicContentPagersActivity)getActivity()).setMiniHeaderVisible(false);
		((MusicContentPagersActivity)getActivity()).setIndicatorVisible(false);
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				// The keyboard is hidden before popping, so it is not left open over the previous
				// page.
				hideKeyboard();
				FragmentHelper.popBackStack(getActivity());
			} else if (v == confirmButton) {
				attemptLogin();
			}
		}
	};

	/**
	 * Kept as fields so LoginCallback can save the values that were typed.
	 */
	String username;
	String password;
	LoginCallback loginCallback = null;
	private void attemptLogin() {
		username = usernameInput.getText().toString();
		password = passwordInput.getText().toString();
		// An empty username is reported first, and the password is checked only after the username
		// passes.
		if (username == null || username.length() == 0) {
			showHintDialog(
					resources.getString(R.string.Hint),
					resources.getString(R.string.The_username_can_not_be_empty),
					resources.getString(R.string.Confirm));
			return;
		}
		if (password == null || password.length() == 0) {
			showHintDialog(
					resources.getString(R.string.Hint),
					resources.getString(R.string.The_password_can_not_be_empty),
					resources.getString(R.string.Confirm));
			return;
		}

		// 使用NDK加密密码
		String encryptedPassword = new IxbenixNDK().encryptPwd(this.password);

		// The method name and an empty string are passed along with the credentials to login.
		String method = "Deezer";
		// The loading message gets a 20000 ms argument, longer than the 15000 used by the genre
		// pages.
		showLoadingMessage(resources.getString(R.string.Log_in____), true, 20000);

		if (loginCallback == null) {
			loginCallback = new LoginCallback();
		}

		// ready for login
		DeezerUserManager.getInstance().login(method, username, encryptedPassword, "", loginCallback);
	}

	/**
	 * Shows a one-button dialog that cannot be cancelled and closes only through its confirm
	 * button.
	 */
	private void showHintDialog(String title, String content, String confirmText) {
		final MessageDialog dialog = new MessageDialog(getActivity(), R.style.CustomDialog);
		dialog.show();
		dialog.setTitleText(title);
		dialog.setMessage(content);
		dialog.setConfirmText(confirmText);
		dialog.setTwoButtonMode(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	private void saveCredentials(String username, String password) {
		DeezerAccountManager.getInstance().saveUser(username, password);
	}
	
	private DeezerUserInfoItem getSavedUser() {
		return DeezerAccountManager.getInstance().getUser();
	}

	class LoginCallback implements DeezerUserManager.DeezerUserCallback {
		@Override
		public void onSuccess(DeezerUserInfoItem item) {
			// The cast expects login to hand back a DeezerLoginUserInfoItem. A non-empty error
			// field marks a rejected login even though onSuccess was called.
			DeezerLoginUserInfoItem loginItem = (DeezerLoginUserInfoItem) item;
			if (!StringUtils.isEmpty(loginItem.error)) {
				// Blanking the saved user means the fields are not prefilled next time, since
				// initView needs both values non-empty.
				saveCredentials("", "");
				WAApplication.instance.showLoading(getActivity(), false, null);
				String errMsg = StringUtils.isEmpty(loginItem.message) ? resources.getString(R.string.Log_in_failed) : loginItem.message;
				WAApplication.instance.showToastAt(getActivity(), true, errMsg, Gravity.CENTER);
			} else {
				// The typed password is stored rather than the encrypted one, and this is the
				// value initView puts back into the field.
				saveCredentials(username, password);
				DeezerAccountManager.getInstance().setUserInfo(item);
				WAApplication.instance.showLoading(getActivity(), false, null);
				// The page switch is posted to the UI thread: the main fragment replaces this page
				// in R.id.vfrag, and then the host's back stack is cleared.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DeezerMainFragment f = new DeezerMainFragment();
						FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, f, false);
						((MusicContentPagersActivity)getActivity()).clearBackStack();
					}
				});
			}
		}

		@Override
		public void onFailure(Throwable error) {			
			// Request failures also clear the saved user and show the generic failed message.
			saveCredentials("", "");
			WAApplication.instance.showLoading(getActivity(), false, null);
			String errStr = resources.getString(R.string.Log_in_failed);
			WAApplication.instance.showToastAt(getActivity(), true, errStr, Gravity.CENTER);
		}
	}

	protected void hideKeyboard() {
		InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard from the decor view's window only when an input method is
		// active.
		if (inputMgr != null && inputMgr.isActive()) {
			inputMgr.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}
	}
}
