/*
 * Runs a sign-up form that collects an email, password, gender, zip code and birth year, validates
 * them, and creates the account through IHeartRadioApi.createUser. On success it logs the current
 * device in and then reads back the device's user info. Control passes from the submit click to
 * the createUser callback, then to loginCallback, fetchUserInfo and userInfoCallback, with UI work
 * posted through the inherited handler. The loading indicator appears at submit and is hidden by
 * whichever failure or user-info branch ends that chain. A shared TextWatcher and the agreement
 * check box keep the submit button enabled only while all four fields are non-blank and the terms
 * are accepted.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.IHeartActionHelper;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.IHeartRadioCredentials;
import com.galsaza.model.newiheartradio.IHeartRadioAccount;
import com.galsaza.model.newiheartradio.NIHRSignUpItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.BaseIHeartRadioFragment;
import com.galsaza.view.pagesmsccontent.dialogs.DialogHelper;
import com.galsaza.view.pagesmsccontent.newiheartradio.util.StringEncoder;

import java.util.Calendar;

public class SignUpFragment extends BaseIHeartRadioFragment {
    private Context appContext;
    private TextView titleView;
    private Button backButton;
    private Button signInButton;
    private EditText accountEdit;
    private EditText passwordEdit;
    private RadioGroup genderGroup;
    /**
     * Gender choice recorded by the radio-group listener; it starts as male and falls back to male
     * for any unrecognised id.
     */
    private boolean male = true;
    private EditText zipCodeEdit;
    private EditText birthYearEdit;
    private CheckBox agreeCheckBox;
    private TextView agreeText;
    /**
     * Both are set from the form just before createUser, and its success callback reads them to
     * log in, so the login uses the values from the submit click even if the fields are edited
     * meanwhile.
     */
    String email = "";
    String encryptedPassword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context kept for hideKeyboard, which uses it to look up the input method
        // service.
        appContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // The view is inflated and wired only once; a later call returns the cached contentView
        // with its listeners and typed text intact. initView must run before bindListeners and
        // onViewsReady, because both use the fields it assigns.
        if (contentView == null) {
            contentView = paramLayoutInflater.inflate(R.layout.frag_niheartradio_sign_up, null);
            initView();
            bindListeners();
            onViewsReady();
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the starting button state from whatever the fields already hold, so an empty form
        // starts disabled.
        updateSignUpButton();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView() {
        // 头部背景
        contentView.findViewById(R.id.vheader).setBackground(null);
        // 头部标题
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        titleView.setText(getActivity().getString(R.string.Sign_Up));
        // 返回按钮
        backButton = (Button) contentView.findViewById(R.id.vback);
        // 注册按钮
        signInButton = (Button) contentView.findViewById(R.id.btn_sign_in);
        // 账号的输入框
        accountEdit = (EditText) contentView.findViewById(R.id.iheart_accont_edit);
        // 密码的输入框
        passwordEdit = (EditText) contentView.findViewById(R.id.iheart_password_edit);
        // 性别的单选按钮
        genderGroup = (RadioGroup) contentView.findViewById(R.id.vradio_group);
        // 邮编的输入框
        zipCodeEdit = (EditText) contentView.findViewById(R.id.et_zip_code);
        // 出生年的输入框
        birthYearEdit = (EditText) contentView.findViewById(R.id.et_birth_year);
        // 同意协议的多选框
        agreeCheckBox = (CheckBox) contentView.findViewById(R.id.cb_agree);
        // 同意协议的注释
        agreeText = (TextView) contentView.findViewById(R.id.tv_agree);
    }

    @Override
    public void bindListeners() {
        // 返回按钮监听
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null-activity check stops a click that arrives after the fragment has
                // detached; otherwise the index page replaces this fragment in the vfrag
                // container.
                hideKeyboard();
                IHeartRadioIndexPage fragment = new IHeartRadioIndexPage();
                if (getActivity() == null) {
                    return;
                }
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, false);
            }
        });
        // All four inputs share one watcher, so any edit re-evaluates the button state.
        accountEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        zipCodeEdit.addTextChangedListener(textWatcher);
        birthYearEdit.addTextChangedListener(textWatcher);
        // 注册按钮监听
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                String account = accountEdit.getText().toString();
                String pwd = passwordEdit.getText().toString();
                String zipCode = zipCodeEdit.getText().toString();
                String birthYear = birthYearEdit.getText().toString();
                // Checks run in form order and stop at the first failure with its toast. These
                // checks use the raw untrimmed text, while the button enablement looks at trimmed
                // text.
                if (!StringUtils.isValidEmail(account)) {
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Invalid_Email));
                    return;
                }
                if (!isPasswordValid(pwd)) {
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Password_must_be_4_32_characters));
                    return;
                }
                // The zip code is only required to be non-empty; its format is not checked.
                if (TextUtils.isEmpty(zipCode)) {
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Invalid_zip_code));
                    return;
                }
                if (!isBirthYearValid(birthYear)) {
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Please_enter_a_valid_birth_year));
                    return;
                }
                // Loading stays visible across createUser, the login and the user-info fetch.
                WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Loading) + "...");
                char ha = '\u1e00';
                // The password is encoded with StringEncoder and a fixed char key. createUser
                // receives the plain field text, while the later login receives this encoded copy.
                String encodePwd = StringEncoder.encode(pwd, ha);
                email = account;
                encryptedPassword = encodePwd;
                IHeartRadioApi.createUser(account, passwordEdit.getText().toString(), zipCode, birthYear, new IHeartRadioApi.SignUpCallback() {
                    @Override
                    public void onSuccess(NIHRSignUpItem result) {
                        DeviceItem deviceItem = WAApplication.instance.currentDevice;
                        // Logs the current device in with the service name, the stored email, the
                        // encoded password and an empty last argument; loginCallback continues the
                        // flow.
                        IHeartActionHelper.getInstance().login(deviceItem, "iHeartRadio", email, encryptedPassword, "", loginCallback);

                    }

                    @Override
                    public void onFailure(String title) {
                        // Hides loading and shows the message in a one-button dialog, using an
                        // empty string when the title is null.
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        showDialog("", title == null ? "" : title, getString(R.string.OK), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogHelper.dismissCurrent();
                            }
                        });
                    }
                });
            }
        });
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Example: checking radio_female sets male to false, radio_male sets it back to
                // true, and any other id, such as the -1 sent when the group is cleared, also
                // gives true.
                switch (checkedId) {
                    case R.id.radio_male:
                        male = true;
                        break;
                    case R.id.radio_female:
                        male = false;
                        break;
                    default:
                        male = true;
                }
            }
        });
        // Toggling agreement re-evaluates the button, just as a text edit does.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSignUpButton();
            }

        });
    }

    // 隐藏系统键盘
    protected void hideKeyboard() {
        // Hides the soft keyboard using the decor view's window token, so the focused field does
        // not matter.
        InputMethodManager inputManager = (InputMethodManager) appContext.getSystemService(
                Service.INPUT_METHOD_SERVICE);
        if (inputManager != null & inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Continues after the device login. Both branches move their UI work onto the fragment's
     * handler and skip it when the handler is null.
     */
    private IHeartActionHelper.LoginCallback loginCallback = new IHeartActionHelper.LoginCallback() {

        @Override
        public void onSuccess(final IHeartRadioAccount account) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The returned account is cast to IHeartRadioCredentials and filled with the
                    // current field text, so the helper must deliver that type. The password
                    // stored here is the plain field text.
                    String username = accountEdit.getText().toString();
                    String password = passwordEdit.getText().toString();
                    ((IHeartRadioCredentials) account).email = username;
                    ((IHeartRadioCredentials) account).password = password;
                    DeviceInfoExt devInfoExt = WAApplication.instance.currentDevice.devInfoExt;
                    // Saving is keyed by the device UUID and is skipped when there is no device
                    // info. fetchUserInfo runs either way, and loading stays visible until its
                    // callback.
                    if (devInfoExt != null) {
                        // 登录后，保存账号信息
                        IHeartAccountStore.getInstance().saveAccount(account, devInfoExt.getDeviceUUID());
                    }
                    // 获取用户账号信息
                    fetchUserInfo();
                }
            });
        }

        @Override
        public void onFailure(final Throwable e) {
            DebugLog.logVerbose("IHEART_NEW", "从盒子登录失败！！！");
            // Loading is hidden at once on the callback's thread, before the handler check, so it
            // disappears even when no dialog can be posted.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    // A null throwable or a null message gives an empty dialog body.
                    String msg = e == null ? null : e.getMessage();
                    showDialog("", msg == null ? "" : msg, getString(R.string.OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.dismissCurrent();
                        }
                    });
                }
            });
        }
    };

    private void fetchUserInfo() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        // Asks the device for its logged-in user; the answer arrives in userInfoCallback.
        IHeartActionHelper.getInstance().getUserInfo(deviceItem, "iHeartRadio", userInfoCallback);
    }

    private IHeartActionHelper.UserInfoCallback userInfoCallback = new IHeartActionHelper.UserInfoCallback() {

        @Override
        public void onSuccess(final NIHeartRadioGetUserInfoItem userInfo) {
            DebugLog.logVerbose("IHEART_NEW", "从盒子获取用户信息成功！！！");
            // Loading is hidden first on every success, so the nested posts below only repeat the
            // hide.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Branches on msg. Auto_Define means a user is logged in, so the info is saved
                    // for the device and the main page replaces this one. "not login" and "action
                    // timeout" only hide loading again, and any other message leaves the form on
                    // screen.
                    if (userInfo.msg.equals("Auto_Define")) {
                        DebugLog.logVerbose("IHEART_NEW", "盒子已经有iHeartRadio用户登录！！！      msg: " + userInfo.msg + ", name: " + userInfo
                                .name + ", sessionId: " + userInfo.sessionId + ", profileId: " + userInfo.profileId);
                        DeviceInfoExt devInfoExt = WAApplication.instance.currentDevice.devInfoExt;
                        // Without device info, neither the save nor the navigation happens.
                        if (devInfoExt == null) {
                            return;
                        }
                        // 获取用户信息后，保存账号信息
                        String deviceUUID = devInfoExt.getDeviceUUID();
                        IHeartAccountStore.getInstance().saveAccount(userInfo, deviceUUID);
                        IHeartMainFragment fragment = new IHeartMainFragment();
                        // The activity is checked only after saving, so the account is still
                        // stored even if the fragment has detached.
                        if (getActivity() == null) {
                            return;
                        }
                        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, false);
                    } else if (userInfo.msg.equals("not login")) {
                        DebugLog.logVerbose("IHEART_NEW", "盒子没有iHeartRadio用户登录！！！");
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
                        DebugLog.logVerbose("IHEART_NEW", "用户登录超时！！！");
                        if (handler == null) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 出现超时，隐藏loading
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onFailure(Throwable e) {
            DebugLog.logVerbose("IHEART_NEW", "从盒子获取用户信息失败！！！");
            // A failed fetch only hides loading, so the user stays on the form with no message.
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        setupAgreementText();
        // Applies the agreement text and the button drawable after the base setup, once the views
        // exist.
        signInButton.setBackgroundResource(R.drawable.iheart_button_3_select);
    }

    private void showDialog(String title, String msg, String btnText, View.OnClickListener listener) {
        Activity activity = getActivity();
        // The dialog is built from the current activity, which may be null if the fragment has
        // detached.
        DialogHelper.showConfirm(activity, title, msg, btnText, listener);
    }

    /**
     * Builds the text as agree, space, terms span, " and ", privacy span. Each span covers its
     * whole segment, e.g. a 16-character terms string gets a span from 0 to 16.
     */
    private void setupAgreementText() {
        String agree = resources.getString(R.string.I_agree_to_the);
        String tou = resources.getString(R.string.Terms_of_Service);
        String and = resources.getString(R.string.and);
        String privacy = resources.getString(R.string.Privacy_Policy);
        agreeText.setText(agree + " ");
        SpannableString touString = new SpannableString(tou);
        ClickableSpan clickTou = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws both links white and underlined instead of the theme's default link
                // colour.
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View v) {
                openTermsOfUse();
            }
        };
        touString.setSpan(clickTou, 0, tou.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeText.append(touString);
        agreeText.append(" " + and + " ");
        SpannableString privacyString = new SpannableString(privacy);
        ClickableSpan clickPrivacy = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        };
        privacyString.setSpan(clickPrivacy, 0, privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeText.append(privacyString);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight hides the colour a tap would otherwise leave behind.
        agreeText.setHighlightColor(Color.TRANSPARENT);
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //Privacy Policy加超链接
    private void openPrivacyPolicy() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Opens the policy page in any app that handles ACTION_VIEW for this address;
        // startActivity throws ActivityNotFoundException if no app does.
        Uri url = Uri.parse("http://www.iheart.com/news/iheartradiocom-privacy-and-cookie-notice-12516929/");
        intent.setData(url);
        startActivity(intent);
    }

    //Terms of Use加超链接
    private void openTermsOfUse() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Works the same way as openPrivacyPolicy, for the terms page.
        Uri url = Uri.parse("http://www.iheart.com/news/terms-of-use-11584658/");
        intent.setData(url);
        startActivity(intent);
    }

    // 按钮状态监听
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only onTextChanged acts, so the button updates on every keystroke in any of the four
            // fields.
            updateSignUpButton();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private void updateSignUpButton() {
        String account = accountEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString().trim();
        String zipCode = zipCodeEdit.getText().toString().trim();
        String birthYear = birthYearEdit.getText().toString().trim();
        boolean isAgree = agreeCheckBox.isChecked();
        // All four trimmed fields must be non-empty and agreement must be checked. For example, a
        // password of only spaces trims to empty and keeps the button disabled.
        if (!account.equals("") && !pwd.equals("") && !zipCode.equals("") && !birthYear.equals("") && isAgree) {
            setSignUpEnabled(true);
        } else {
            setSignUpEnabled(false);
        }
    }

    private void setSignUpEnabled(boolean enabled) {
        if (enabled) {
            // Only the enabled flag changes; the look of each state comes from the drawable set in
            // onViewsReady.
            signInButton.setEnabled(true);
        } else {
            signInButton.setEnabled(false);
        }
    }

    public boolean isPasswordValid(String pwd) {
        boolean ret = false;
        int len = pwd.length();
        // Length bounds are inclusive: "abc" (3) fails, "abcd" (4) passes, and 32 characters pass
        // while 33 fail.
        if (len >= 4 && len <= 32) {
            ret = true;
        }
        return ret;
    }

    public boolean isBirthYearValid(String year) {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int age;
        int years;
        try {
            // Parses the text and subtracts it from the current calendar year. Any text that does
            // not parse, including empty text, is caught and returns false.
            age = Integer.parseInt(year);
            years = currentYear - age;
        } catch (Exception e) {
            return false;
        }
        boolean ret = false;
        // The difference must be 1 to 100 inclusive, so the current year (0) and any future year
        // fail, a year 100 back passes, and a year 101 back fails.
        if (years >= 1 && years <= 100) {
            ret = true;
        }
        return ret;
    }
}
