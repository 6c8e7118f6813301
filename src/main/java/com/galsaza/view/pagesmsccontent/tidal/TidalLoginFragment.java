/*
 * Shows a Tidal sign-in form, pre-filled from the cached login item when one exists. Confirm
 * rejects empty fields, scrambles the password with encodePassword and calls TidalService.login.
 * The login result is saved to TidalSessionManager; a subStatus of "3001" stops with the server's
 * message, otherwise user info is fetched. When that info's msg is "Auto_Define", a
 * TidalHomeFragment is added. Work is posted through a handler whose pending posts are dropped in
 * onDestroy. The pager indicator and mini header are turned off when the view is created and back
 * on before home opens.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.action.tidal.TidalService;
import com.galsaza.action.tidal.TidalSessionManager;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalLoginItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Observable;

public class TidalLoginFragment extends MusicContentBaseFragment {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private EditText usernameEdit = null;
    private EditText passwordEdit = null;
    private Button confirmButton;

    TiDalLoginBaseItem cachedLoginItem = null;
    private Resources resources = null;
    private Handler handler = new Handler();
    private boolean pendingRefresh = false;

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is inherited from the base fragment and inflated without a parent. Every
        // later findViewById relies on it.
        contentView = inflater.inflate(R.layout.frag_tidal_login, null);
        initView();
        bindListeners();
        onViewsReady();
        // Passing false hides the host pager's indicator and mini header while the form is
        // showing; fetchUserInfoAndOpenHome passes true to restore them.
        notifyPagerRefresh(false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Returning true consumes every touch that reaches the root view, so touches on blank
        // areas of the form are not handed on to views behind it.
        contentView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.GONE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);

        usernameEdit = (EditText) contentView.findViewById(R.id.veditname);
        passwordEdit = (EditText) contentView.findViewById(R.id.veditpwd);
        confirmButton = (Button) contentView.findViewById(R.id.vconfirm);

        titleView.setText((resources.getString(R.string.Tidal) + " " + resources.getString(R.string.Login)).toUpperCase());

        cachedLoginItem = TidalSessionManager.getInstance().getLoginItem();
        usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // Restores the text typed at the last saved login, since loginCallback stores the field
        // contents before scrambling.
        if(cachedLoginItem != null && cachedLoginItem instanceof TiDalLoginItem) {
            usernameEdit.setText(((TiDalLoginItem)cachedLoginItem).userName);
            passwordEdit.setText(((TiDalLoginItem)cachedLoginItem).userpwd);
        } else {
            usernameEdit.setText("");
            passwordEdit.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The change is posted rather than applied at once. getActivity is rechecked inside the post
     * because the fragment may have detached by then. The host must be a
     * MusicContentPagersActivity, or the cast fails.
     */
    private void notifyPagerRefresh(final boolean hideControl) {
        if(handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                ((MusicContentPagersActivity) getActivity()).setIndicatorVisible(hideControl);
                ((MusicContentPagersActivity) getActivity()).setMiniHeaderVisible(hideControl);
            }
        });
    }

    @Override
    public void onViewsReady() {
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears focus and hides the keyboard for both fields before TidalInitFragment is
            // added in this fragment's container.
            if(v == backButton) {
                contentView.clearFocus();
                hideKeyboard(usernameEdit);
                hideKeyboard(passwordEdit);
                TidalInitFragment tidalInitFragment = new TidalInitFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, tidalInitFragment, true);
            } else if(v == moreButton) {
            } else if(v == confirmButton) {
                String username = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();

                if(StringUtils.isEmpty(username)) {
                    WAApplication.instance.showToast(
                            getActivity(), true,
                            WAApplication.instance.getResources().getString(R.string.The_username_can_not_be_empty));
                    return;
                }
                if(StringUtils.isEmpty(password)) {
                    WAApplication.instance.showToast(
                            getActivity(), true,
                            WAApplication.instance.getResources().getString(R.string.The_password_can_not_be_empty));
                    return;
                }
                // The scrambled string, not the typed text, is what login receives; the starting
                // key is fixed here.
                password = encodePassword(password, (char)7680);
                performLogin(username, password);
            }
        }
    };

    private void hideKeyboard(View view) {
        view.clearFocus();
        // hideSoftInputFromWindow is only called when an InputMethodManager exists and is active.
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Scrambles each char with a rolling key, then writes every char as two letters 'A'..'Z'.
    private String encodePassword(String plain, char key) {
        char[] pair = new char[3];
        // A null or empty password returns "".
        if ((plain != null) && (plain.length() > 0)) {
            char[] encoded = plain.toCharArray();
            // First pass, done in place on a copy of the password. Each char is XORed with the
            // key's high byte (key >> 8, since '\b' is 8). The key is then advanced from the new
            // encoded char and the old key, with char casts wrapping the arithmetic to 16 bits.
            // Each output therefore depends on every earlier char.
            for (int j = 0; ; j++) {
                if (j >= plain.length()) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.reverse();
                    for (int i = 0; i < encoded.length; i++) {
                        char c1 = encoded[i];
                        // '\032' is 26, so each value is split into a quotient and a remainder by
                        // 26, both offset from 'A'. For example, 65 becomes 'C' then 'N'. Only the
                        // first two slots of pair are appended, so the result is twice the
                        // password's length.
                        pair[0] = (char)(c1 / '\032' + 'A');
                        pair[1] = (char)(c1 % '\032' + 'A');
                        pair[2] = 0;
                        buffer.append(pair, 0, 2);
                    }
                    return buffer.toString();
                }
                encoded[j] = ((char)(plain.charAt(j) ^ key >> '\b'));
                key = (char)(22719 + (char)(52845 * (encoded[j] + key)));
            }
        }
        return "";
    }

    /**
     * A 20000 ms fallback hides the loading indicator if no callback does. onDestroy removes it if
     * the fragment goes away first.
     */
    private void performLogin(String userName, String password) {
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));

        handler.postDelayed(new Runnable() {
            @Override public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        TidalService tidalService = new TidalService();
        tidalService.login("Tidal", userName, password, "", loginCallback);
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
    }

    /**
     * Runs after login returns. It hides loading directly, casts the result to TiDalLoginItem,
     * copies in the current field text, and saves the result before checking subStatus. A "3001"
     * result is therefore cached too, and subStatus must be non-null.
     */
    TidalService.LoginCallback loginCallback = new TidalService.LoginCallback() {
        @Override
        public void onResult(TiDalLoginBaseItem result) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            TiDalLoginItem loginItem = (TiDalLoginItem) result;
            loginItem.userName = usernameEdit.getText().toString();
            loginItem.userpwd = passwordEdit.getText().toString();

            TidalSessionManager.getInstance().save(result);
            if (loginItem.subStatus.equals("3001")) {
                WAApplication.instance.showToast(getActivity(), true, loginItem.userMessage);
                return;
            }

            if(handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the shared static flag on TidalBaseFragment. The error path clears it
                    // too.
                    TidalBaseFragment.loginDialogVisible = false;
                    if (getActivity() == null) return;

                    fetchUserInfoAndOpenHome();
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            if(handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Failed));

                    TidalBaseFragment.loginDialogVisible = false;

                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };

    /**
     * Uses the TidalService singleton, while performLogin creates a new instance. Only
     * "Auto_Define" opens home: it saves the info, restores the pager controls and adds
     * TidalHomeFragment. "not login" and "action timeout" show a failure toast, and any other msg
     * does nothing.
     */
    private void fetchUserInfoAndOpenHome() {
        TidalService tidalService = TidalService.getInstance();
        tidalService.fetchUserInfo("Tidal",
                new TidalService.UserInfoCallback() {
                    @Override
                    public void onResult(final TiDalGetUserInfoItem info) {
                        if(handler == null) return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (info.msg.equals("Auto_Define")) {
                                    TidalSessionManager.getInstance().save(info);
                                    if (info == null) {
                                        return;
                                    }
                                    notifyPagerRefresh(true);
                                    TidalHomeFragment tidalHomeFragment = new TidalHomeFragment();
                                    tidalHomeFragment.setUserInfo(info);
                                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, tidalHomeFragment, true);
                                } else if (info.msg.equals("not login")) {
                                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Failed));
                                } else if (info.msg.equals("action timeout")) {
                                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Failed));
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable error) {
                        if(handler == null) return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Failed));
                            }
                        });
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending post, including the 20-second loading fallback, so none of them runs
        // against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }
}
