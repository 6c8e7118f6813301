/*
 * Drives the iHeartRadio sign-in screen for the currently selected device and hands off to the
 * main iHeartRadio page once the device reports a signed-in user. The layout is inflated once;
 * fields are found, listeners bound, and a one-time registration call is made on first launch. A
 * shared text watcher enables the login button only while both fields hold text. A login click
 * checks the input, shows a loading overlay with a 20-second fallback hide, and calls the device
 * login. Its callback saves the account under the device UUID and then requests user info, whose
 * reply decides whether to navigate.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.IHeartActionHelper;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.IHeartRadioAccount;
import com.galsaza.model.newiheartradio.IHeartRadioCredentials;
import com.galsaza.model.newiheartradio.IHeartRadioSignupResult;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.BaseIHeartRadioFragment;
import com.galsaza.view.pagesmsccontent.dialogs.DialogHelper;
import com.galsaza.view.pagesmsccontent.newiheartradio.util.StringEncoder;

import java.util.Observable;

/**
 * Login page whose view fields are created in initView and must exist before bindListeners,
 * validateInputs or any callback touches them.
 */
public class IHeartRadioLoginFragment extends BaseIHeartRadioFragment {
    /**
     * Application context, used for shared preferences and the input method service so neither
     * holds the activity.
     */
    private Context appContext;
    private Activity activity;
    private Button backButton;
    private Button moreButton;
    private TextView titleView;

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;
    /**
     * Account loaded from the store for the current device's UUID in initView; it is read only
     * there to choose which text to place in the fields.
     */
    private IHeartRadioAccount cachedLoginInfo = null;

    /**
     * Caches the host activity and its application context; getActivity must be non-null here,
     * which holds while the fragment is being created inside an activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        appContext = getActivity().getApplicationContext();
    }

    /**
     * Returns the extended info of the application's current device, or null when no device is
     * selected. Callers use its UUID as the key for loading and saving accounts, and skip that
     * step on null.
     */
    private DeviceInfoExt getCurrentDeviceInfo() {
        DeviceInfoExt deviceInfoExt = null;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            deviceInfoExt = deviceItem.devInfoExt;
        }
        return deviceInfoExt;
    }

    /**
     * contentView is reused across calls, so inflation and setup run only the first time; later
     * calls return the same view without binding listeners a second time. initView must run before
     * bindListeners because the listeners attach to the views it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_niheartradio_login_request_page, null);

            initView();
            bindListeners();
            onViewsReady();
            checkFirstLaunch();
        }
        return contentView;
    }

    /**
     * Runs once the views exist so the login button's enabled state matches whatever text the
     * fields hold at that point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        validateInputs();
    }

    /**
     * Uses an int counter named "index" in the "index" preferences file as a first-launch flag.
     * Only when it reads 0 is it raised to 1 and registration requested. For example, a fresh
     * install reads 0, writes 1 and registers; every later launch reads 1 and returns. Both
     * register callbacks are empty, so the outcome is ignored.
     */
    private void checkFirstLaunch() {
        SharedPreferences sp = appContext.getSharedPreferences("index", Context.MODE_PRIVATE);
        int index = sp.getInt("index", 0);
        if (index != 0) {
            return;
        }

        // commit writes synchronously, so the flag is stored before the registration request goes
        // out.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("index", ++index);
        editor.commit();

        IHeartRadioApi.register(new IHeartRadioApi.RegisterCallback() {
            @Override
            public void onSuccess(IHeartRadioSignupResult result) {
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * API 16 is required by setBackground on the header.
     */
    @TargetApi(16)
    @Override
    public void initView() {
        contentView.findViewById(R.id.vheader).setBackground(null);
        backButton = (Button)contentView.findViewById(R.id.vback);
        moreButton = (Button)contentView.findViewById(R.id.vmore);
        titleView = (TextView)contentView.findViewById(R.id.vtitle);
        titleView.setText(resources.getString(R.string.Log_In));

        // The header's right-hand button is styled as a text label but kept invisible, so it takes
        // no clicks.
        moreButton.setText(resources.getString(R.string.Login));
        moreButton.setBackgroundDrawable(null);
        moreButton.setTextSize(20.0f);
        moreButton.setTextColor(resources.getColor(R.color.white));
        moreButton.setPadding(10, 10, 10, 10);
        moreButton.setVisibility(View.INVISIBLE);

        accountEdit = (EditText)contentView.findViewById(R.id.iheart_accont_edit);
        passwordEdit = (EditText)contentView.findViewById(R.id.iheart_password_edit);
        loginButton = (Button)contentView.findViewById(R.id.btn_iheart_login);

        // With no current device there is no UUID to look up, so both fields start empty.
        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) {
            accountEdit.setText("");
            passwordEdit.setText("");
            return;
        }

        String deviceUUID = deviceInfoExt.getDeviceUUID();
        // Only a stored IHeartRadioCredentials carries an email and password; any other account
        // type, or none, leaves the fields empty.
        cachedLoginInfo = IHeartAccountStore.getInstance().loadAccount(deviceUUID);
        if (cachedLoginInfo != null && (cachedLoginInfo instanceof IHeartRadioCredentials)) {
            String email = ((IHeartRadioCredentials) cachedLoginInfo).email;
            String password = ((IHeartRadioCredentials) cachedLoginInfo).password;
            accountEdit.setText(email);
            passwordEdit.setText(password);
        } else {
            accountEdit.setText("");
            passwordEdit.setText("");
        }

        // Whichever branch ran above, both fields end empty here, so the user enters credentials
        // each time the view is first built.
        accountEdit.setText("");
        passwordEdit.setText("");
    }

    @Override
    public void bindListeners() {
        loginButton.setOnClickListener(loginClickListener);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // Back hides the keyboard and swaps in the index page. The null check covers a
                // click arriving after the fragment has detached.
                IHeartRadioIndexPage indexPage = new IHeartRadioIndexPage();
                if (getActivity() == null) {
                    return ;
                }
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, indexPage, false);
            }
        });

        accountEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Closes the currently shown dialog; every alert raised by this page uses it as its confirm
     * action.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogHelper.dismissCurrent();
        }
    };

    /**
     * Shows a one-button confirm dialog on the host activity.
     */
    private void showAlertDialog(String title, String content, String confirmString, View.OnClickListener listener) {
        DialogHelper.showConfirm(getActivity(), title, content, confirmString, listener);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
    }

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();

            if (loginButton == v) {
                // The email is trimmed but the password is not, so surrounding spaces count toward
                // the 4 to 32 length.
                String email = accountEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                if (!StringUtils.isValidEmail(email)) {
                    showAlertDialog(resources.getString(R.string.Invalid_Email_Address), resources.getString(R.string.Please_enter_a_valid_address), resources.getString(R.string.Retry), dismissListener);
                    return ;
                }

                if (!isValidPassword(password)) {
                    showAlertDialog(resources.getString(R.string.Invalid_Password), resources.getString(R.string.Password_must_be_4_32_characters), resources.getString(R.string.Retry), dismissListener);
                    return ;
                }

                if (StringUtils.isEmpty(email)) {
                    WAApplication.instance.showToast(activity, true, resources.getString(R.string.Account_Invalid));
                    return;
                }
                if (StringUtils.isEmpty(password)) {
                    WAApplication.instance.showToast(null, true, resources.getString(R.string.Wrong_password));
                    return;
                }

                // The loading overlay stays up until a callback or the delayed runnable below
                // hides it.
                WAApplication.instance.showLoading(activity, true, resources.getString(R.string.Loading));
                if (handler == null) {
                    return;
                }

                // default timeout 20 seconds to quit "Loading"
                String encryptedPassword = StringEncoder.encode(password, '\u1E00');
                // Whichever comes first, a callback or this runnable, takes the overlay down; the
                // later one simply hides it again.
                String loadingContent = resources.getString(R.string.Loading);
                WAApplication.instance.showLoading(getActivity(), true, loadingContent);
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                        }
                    }, 20 * 1000);
                }

                DeviceItem deviceItem = WAApplication.instance.currentDevice;
                // Sends the login to the device with the "iHeartRadio" source name, the encoded
                // password and an empty final argument; the result arrives in loginCallback.
                IHeartActionHelper.getInstance().login(deviceItem, "iHeartRadio", email, encryptedPassword, "", loginCallback);
            }
        }
    };

    /**
     * Handles the device's login reply. The account is cast to IHeartRadioCredentials, so the
     * helper must return that type here.
     */
    private IHeartActionHelper.LoginCallback loginCallback = new IHeartActionHelper.LoginCallback() {
        @Override
        public void onSuccess(IHeartRadioAccount loginInfo) {
            IHeartRadioCredentials credentials = (IHeartRadioCredentials) loginInfo;
            // A missing token, an empty one, or the literal text "null" all count as failed
            // authentication.
            if (credentials.token == null || credentials.token.length() == 0 || credentials.token.equals("null")) {
                // The alert is posted through handler so the dialog is built on that handler's
                // thread rather than the callback's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog(resources.getString(R.string.Authentication_Failed),
                                resources.getString(R.string.The_email_or_password_does_not_match_our_records__Please_try_again),
                                resources.getString(R.string.OK), dismissListener);
                    }
                });

                // Clears the stored account using a fresh, empty credentials object, then hides
                // the loading overlay.
                IHeartAccountStore.getInstance().clearAccount(new IHeartRadioCredentials());
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }

            // The saved credentials get the field text as typed, the raw password and the
            // untrimmed email, not the encoded password sent to the device.
            String email = accountEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            credentials.email = email;
            credentials.password = password;

            // The account is saved only when a device UUID is available to key it.
            DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
            if (deviceInfoExt != null) {
                String deviceUUID = deviceInfoExt.getDeviceUUID();
                IHeartAccountStore.getInstance().saveAccount(loginInfo, deviceUUID);
            }
            if (handler == null) {
                return;
            }

            DebugLog.logDebug("IHEART_NEW", "从盒子登录成功！！！");
            // The overlay stays visible; requestUserInfo arms a second 20-second hide and
            // userInfoCallback hides it on reply.
            requestUserInfo();
        }

        // Failure only logs and hides the overlay; the user sees no message.
        @Override
        public void onFailure(Throwable error) {
            DebugLog.logDebug("IHEART_NEW", "从盒子登录失败！！！" + error.getMessage());
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Hides the overlay as soon as the user-info reply arrives, then branches on its msg on the
     * handler's thread.
     */
    private IHeartActionHelper.UserInfoCallback userInfoCallback = new IHeartActionHelper.UserInfoCallback() {
        @Override
        public void onSuccess(final NIHeartRadioGetUserInfoItem userInfo) {
            DebugLog.logDebug("IHEART_NEW", "从盒子获取用户信息成功！！！");
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // "Auto_Define" means the device reports a signed-in user: the info is saved
                    // under the device UUID, the host's indicator and mini header are shown, and
                    // the main iHeartRadio page replaces this one. The host activity must be a
                    // MusicContentPagersActivity for these casts.
                    if (userInfo.msg.equals("Auto_Define")) {
                        DebugLog.logDebug("IHEART_NEW", "盒子已经有iHeartRadio用户登录！！！      msg: " + userInfo.msg + ", name: " + userInfo.name
                                + ", profileId: " + userInfo.profileId);

                        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
                        if (deviceInfoExt == null) {
                            return;
                        }
                        String deviceUUID = deviceInfoExt.getDeviceUUID();
                        IHeartAccountStore.getInstance().saveAccount(userInfo, deviceUUID);

                        IHeartMainFragment mainFragment = new IHeartMainFragment();
                        if (getActivity() == null) {
                            return ;
                        }
                        ((MusicContentPagersActivity) getActivity()).setIndicatorVisible(true);
                        ((MusicContentPagersActivity) getActivity()).setMiniHeaderVisible(true);
                        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, mainFragment, false);
                    } else if (userInfo.msg.equals("not login")) {
                        DebugLog.logDebug("IHEART_NEW", "盒子没有iHeartRadio用户登录！！！");

                        if (handler == null) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            }
                        });
                    } else if (userInfo.msg.equals("action timeout")) {
                        DebugLog.logDebug("IHEART_NEW", "用户登录超时！！！");
                        if (handler == null) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onFailure(Throwable error) {
            DebugLog.logDebug("IHEART_NEW", "从盒子获取用户信息失败！！！" + error.getMessage());
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Arms another 20-second fallback hide of the overlay, then asks the current device for its
     * iHeartRadio user info, answered in userInfoCallback.
     */
    private void requestUserInfo() {
        if (handler == null) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20 * 1000);

        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        IHeartActionHelper.getInstance().getUserInfo(deviceItem, "iHeartRadio", userInfoCallback);
    }

    /**
     * Besides the base class handling, only TYPE_IHEARTRDIO_CHANGED menu messages are singled out,
     * and that branch takes no action.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject object = (MessageMenuObject) data;
            MessageMenuType objectType = object.getType();
            if (objectType == MessageMenuType.TYPE_IHEARTRDIO_CHANGED) {
            }
        }
    }

    /**
     * Hides the soft keyboard using the decor view's window token, so it works whichever field has
     * focus.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean flag = (imm != null) & imm.isActive();
        if (flag) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void validateInputs() {
        String email = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        boolean enabled = !email.equals("") && !password.equals("");
        if (enabled == true) {
            setLoginButtonEnabled(true);
        } else {
            setLoginButtonEnabled(false);
        }
    }

    /**
     * Single point that sets the login button's enabled state.
     */
    private void setLoginButtonEnabled(boolean enabled) {
        if (enabled) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    /**
     * Shared by both fields; every text change re-runs validateInputs so the button tracks the
     * current input.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateInputs();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Accepts lengths 4 through 32 inclusive: "abcd" passes, a 33-character password fails.
     */
    public boolean isValidPassword(String password) {
        return password.length() >= 4 && password.length() <= 32;
    }
}
