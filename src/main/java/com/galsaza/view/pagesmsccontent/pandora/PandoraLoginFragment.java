/*
 * Shows the login form: email, password, an optional proxy address and port under an expanding
 * toggle, a registration link and a back button. initView fills the fields from
 * PandoraLoginSessions and locks the host pager, and bindListeners wires the buttons. Login sends
 * the fields to PandoraQueueBackup.backupQueue with loginCallback, shows a loading indicator, and
 * arms a 60-second timer on handler that hides it. loginCallback clears every pending runnable on
 * handler, toasts the result code and, on success, saves the returned credentials and opens
 * PandoraStationsFragment. Back and success both restore the pager's indicator and swiping.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.pandora.PandoraQueueBackup;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraLoginFragment extends MusicContentBaseFragment {
    private TextView regAccountLink = null;
    private LinearLayout proxyFields, proxyContainer = null;
    private Button loginButton, backButton;
    private TextView titleView, openProxyToggle;
    private PTRScrollView scrollView;
    private EditText nameEdit, passwordEdit, proxyPortEdit, proxyAddressEdit;
    /**
     * Arrow shown by openProxyToggle: right while the proxy fields are collapsed, down while they
     * are shown.
     */
    final int downIconRes = R.drawable.icon_pandora_down;
    final int rightIconRes = R.drawable.icon_pandora_right;
    /**
     * Created in onCreate, which runs before the view exists, so it is ready by the time the login
     * button can be clicked.
     */
    private PandoraQueueBackup loginManager;
    /**
     * Bound to the looper of the thread that constructs the fragment. The login timeout and the
     * posted navigation runnables all queue here, so removeCallbacksAndMessages(null) cancels all
     * of them together.
     */
    private Handler handler = new Handler();
    private Resources resources = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginManager = new PandoraQueueBackup();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // contentView survives view recreation. A reused view is first detached from its old
        // parent, because a view with a parent cannot be added to another one.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_pandora_login, null);
        } else {
            if (contentView.getParent() != null) {
                ViewGroup parent = (ViewGroup) contentView.getParent();
                parent.removeView(contentView);
            }
        }

        // initView must run first, because bindListeners uses the views it looks up.
        initView();
        bindListeners();

        onViewsReady();
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        scrollView = (PTRScrollView) contentView
                .findViewById(R.id.vscroller);
        nameEdit = (EditText) contentView
                .findViewById(R.id.vpandora_name);
        passwordEdit = (EditText) contentView
                .findViewById(R.id.vpandora_pwd);
        regAccountLink = (TextView) contentView
                .findViewById(R.id.vpandora_reg_account);
        openProxyToggle = (TextView) contentView
                .findViewById(R.id.vpandora_open);
        proxyAddressEdit = (EditText) contentView
                .findViewById(R.id.vpandora_agent);
        proxyPortEdit = (EditText) contentView
                .findViewById(R.id.vpandora_port);
        proxyFields = (LinearLayout) contentView
                .findViewById(R.id.vpandora_agent_hide);
        proxyContainer = (LinearLayout) contentView.findViewById(R.id.id_vproxy_layout);

        loginButton = (Button) contentView
                .findViewById(R.id.vpandora_login);

        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        backButton = (Button) contentView.findViewById(R.id.vback);
        // The hint is passed through StringUtils.format before it is set.
        nameEdit.setHint(StringUtils.format(resources.getString(R.string.Your_Email)));

        // INVISIBLE hides the proxy block but keeps its space in the layout, unlike GONE.
        proxyContainer.setVisibility(View.INVISIBLE);

        titleView.setText(resources.getString(R.string.Pandora).toUpperCase());

        // The port field takes digits only.
        proxyPortEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setJustScrolling(true);
        // Fill-viewport stretches the scroll content to at least the visible height.
        scrollView.getRefreshableView().setFillViewport(true);

        // The toggle starts with the collapsed arrow. Each click then switches the arrow together
        // with proxyFields' visibility.
        setToggleIcon(rightIconRes);

        // With a live session, the stored Name and Pwd are shown. The proxy array is indexed at 0
        // and 1 without a length check, so getLoginProxyInfo must return at least two entries.
        if (PandoraLoginSessions.isLoginOK()) {
            passwordEdit.setText(PandoraLoginSessions.Pwd);
            nameEdit.setText(PandoraLoginSessions.Name);
            String[] proxy = PandoraLoginSessions.getLoginProxyInfo();
            proxyAddressEdit.setText(proxy[0]);
            proxyPortEdit.setText(proxy[1]);
        } else {
            // The empty array makes the proxy check below fail when there is no third saved entry.
            String[] proxyInfo = new String[0];
            String[] lastAccount = PandoraLoginSessions.getLoginInfo();
            // The saved account is read as name, password and an optional third entry. With
            // exactly two entries only the credentials are filled, and the third entry is passed
            // to the one-argument getLoginProxyInfo.
            if (lastAccount.length >= 2) {
                nameEdit.setText(lastAccount[0]);
                passwordEdit.setText(lastAccount[1]);
                if (lastAccount.length > 2) {
                    proxyInfo = PandoraLoginSessions.getLoginProxyInfo(lastAccount[2]);
                }
            }
            // The proxy fields are filled only from a non-null result with at least address and
            // port.
            if (proxyInfo != null && proxyInfo.length >= 2) {
                proxyAddressEdit.setText(proxyInfo[0]);
                proxyPortEdit.setText(proxyInfo[1]);
            }
        }

        ((MusicContentPagersActivity) getActivity()).setIndicatorVisible(false);
        ((MusicContentPagersActivity) getActivity()).setPagerScrollable(false);
    }

    private void setToggleIcon(int res) {
        // The drawable's minimum size is used as its bounds.
        Drawable arrow = resources.getDrawable(res);
        // setCompoundDrawables draws using the drawable's own bounds. Without setBounds the arrow
        // would have empty bounds and would not show.
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        openProxyToggle.setCompoundDrawables(arrow, null, null, null);
    }

    @Override
    public void bindListeners() {

        // The pager restore is posted to handler, while the fragment swap happens right away: to
        // the station list if a session is live, otherwise to the not-logged-in page.
        backButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MusicContentPagersActivity) getActivity()).setIndicatorVisible(true);
                        ((MusicContentPagersActivity) getActivity()).setPagerScrollable(true);
                    }
                });

                if (PandoraLoginSessions.isLoginOK()) {
                    PandoraStationsFragment playList = new PandoraStationsFragment();
                    if (getActivity() == null)
                        return;
                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, playList, false);
                } else {
                    PandoraLoginQueryFragment playList = new PandoraLoginQueryFragment();
                    if (getActivity() == null)
                        return;
                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, playList, false);
                }
            }
        });

        regAccountLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with a web address opens the registration page in whatever app
                // handles links.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://submit.pandora.com/submit/register?target=/submit/submission"));
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw text is kept: the blank checks trim their copies, but the untrimmed name
                // and password are what get sent.
                String name = nameEdit.getText().toString();
                String pwd = passwordEdit.getText().toString();
                String agent = proxyAddressEdit.getText().toString();
                String port = proxyPortEdit.getText().toString();

                // A name of only spaces counts as empty and stops the login with a prompt.
                if (name.trim().length() == 0) {
                    String prompt = resources.getString(R.string.Please_enter_your_Pandora_email_address);
                    WAApplication.instance.showToast(getActivity(), true, prompt);
                    return;
                }

                if (pwd.trim().length() == 0) {
                    String prompt = resources.getString(R.string.Please_enter_your_Pandora_password);
                    WAApplication.instance.showToast(getActivity(), true, prompt);
                    return;
                }

                String proxy = agent + ":" + port;
                if (proxy.trim().equals(":"))
                    proxy = "";

                if (name.trim().length() == 0)
                    return;

                if (pwd.trim().length() == 0)
                    return;

                WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
                // 60000 ms is 60 seconds. onSuccess and onFailure cancel this runnable, so the
                // indicator is hidden by whichever comes first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                }, 60000);

                // The outcome comes back only through loginCallback.
                loginManager.backupQueue(name, pwd, proxy, loginCallback);
            }
        });


        openProxyToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (proxyFields.getVisibility() == View.VISIBLE) {
                    proxyFields.setVisibility(View.GONE);
                    setToggleIcon(rightIconRes);
                } else {
                    proxyFields.setVisibility(View.VISIBLE);
                    setToggleIcon(downIconRes);
                }

                // postInvalidate asks for a redraw and may be called from any thread.
                contentView.postInvalidate();
            }
        });
    }

    @Override
    public void onViewsReady() {
    }

    /**
     * Result codes "1" to "6" choose a toast, and any other code shows none. Only when isSuccess() is true
     * are loginUsername, loginPassword and httpProxy saved and the station list opened.
     */
    PandoraQueueBackup.QueueCallback loginCallback = new PandoraQueueBackup.QueueCallback() {
        @Override
        public void onSuccess(Object result) {
            // The 60-second timer is cancelled first so it cannot fire after the answer. This also
            // drops any other runnable still pending on handler.
            WAApplication.instance.showLoading(getActivity(), false, null);
            handler.removeCallbacksAndMessages(null);
            // The result must be a SourceItemPandora, otherwise this cast throws
            // ClassCastException.
            SourceItemPandora pandora = (SourceItemPandora) result;

            // Map the login result code to a message
            int res = 0;
            String mark = pandora.markSearch.trim();
            if (mark.equals("1")) {
                res = R.string.Success;
            } else if (mark.equals("2")) {
                res = R.string.Failed;
            } else if (mark.equals("3")) {
                res = R.string.Wrong_email_address_or_password;
            } else if (mark.equals("4")) {
                res = R.string.Internal_error;
            } else if (mark.equals("5")) {
                res = R.string.Pandora_is_not_available_in_your_country__Set_up_a_control_proxy;
            } else if (mark.equals("6")) {
                res = R.string.Invalid_Pandora_login;
            }

            if (res != 0) {
                WAApplication.instance.showToast(getActivity(), true, resources.getString(res));
            }

            if (pandora.isSuccess()) {
                // The saved values come from the returned result, not from the text fields.
                PandoraLoginSessions.saveLoginInfo(pandora.loginUsername, pandora.loginPassword, pandora.httpProxy);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                // The navigation is posted, so the activity is checked inside the runnable, when
                // it actually runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null)
                            return;
                        ((MusicContentPagersActivity) getActivity()).setIndicatorVisible(true);
                        ((MusicContentPagersActivity) getActivity()).setPagerScrollable(true);
                        PandoraStationsFragment playList = new PandoraStationsFragment();
                        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, playList, false);
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A failure hides the indicator, cancels the timer and shows the generic Failed
            // message.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Failed));
            }
        }
    };
}
