/*
 * Lets the user choose between an open mode and a password-protected mode, and shows the password
 * box only in the latter. The dialog is centered and untitled, and neither a back press nor an
 * outside touch closes it. Each button forwards the dialog to the listener, which must dismiss it.
 * setCurrentState() preselects a mode after construction, and the radio group's listener keeps the
 * password box in step with whichever radio button is checked.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.ViewUtils;

public class PasswordSettingDialog extends Dialog {
    private String currentValue = "";
    private Context context;

    //view
    TextView titleView;
    RadioGroup modeGroup;
    RadioButton openRadio;
    RadioButton wpaRadio;
    LinearLayout passwordLayout;
    EditText passwordInput;
    Button cancelButton;
    Button confirmButton;

    PasswordSettingListener listener;

    public PasswordSettingDialog(Context context) {
        super(context);
        this.context = context;

        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));


        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(createContentView());
    }

    /**
     * 设置当前开关状态
     *
     */
    public void setCurrentState(String curr) {
        currentValue = curr;
        // Only the argument is upper-cased, so the match ignores case only when the OFF string
        // resource is itself upper case. A value containing that text selects the open mode, and
        // any other value, empty included, selects the password mode. A null argument throws.
        if (currentValue.toUpperCase().contains(WAApplication.instance.getResources().getString(R.string.OFF))) {
            // Checking a radio button inside the group also fires the group's change listener, so
            // this call also shows or hides the password box.
            openRadio.setChecked(true);
            wpaRadio.setChecked(false);
        } else {
            openRadio.setChecked(false);
            wpaRadio.setChecked(true);
        }
    }

    private View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.dlg_device_password_setting, null);
        ViewUtils.applyTheme((ViewGroup) rootView);


        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        cancelButton = (Button) rootView.findViewById(R.id.upnp_cancel);
        confirmButton = (Button) rootView.findViewById(R.id.upnp_confirm);

        modeGroup = (RadioGroup) rootView.findViewById(R.id.pwd_group);
        openRadio = (RadioButton) rootView.findViewById(R.id.pwd_group_open);
        wpaRadio = (RadioButton) rootView.findViewById(R.id.pwd_group_wpapsk);

        passwordLayout = (LinearLayout) rootView.findViewById(R.id.pwd_group_pwdbox);
        passwordInput = (EditText) rootView.findViewById(R.id.pwd_inputer);


        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Open mode reports no text, while password mode passes the box's raw text,
                    // untrimmed and possibly empty. With neither radio button checked the tap does
                    // nothing.
                    if (openRadio.isChecked()) {
                        listener.onOpenConfirm(PasswordSettingDialog.this);
                    } else if (wpaRadio.isChecked()) {
                        listener.onPasswordConfirm(PasswordSettingDialog.this, passwordInput.getText().toString());
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(PasswordSettingDialog.this);
                }
            }
        });
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // GONE collapses the password box's space when the open mode is picked; the box
                // comes back when the password radio button is checked.
                if (checkedId == R.id.pwd_group_open) {
                    passwordLayout.setVisibility(View.GONE);
                } else if (checkedId == R.id.pwd_group_wpapsk) {
                    passwordLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        return rootView;
    }


    public void setListener(PasswordSettingListener l) {
        listener = l;
    }

    public interface PasswordSettingListener {
        void onCancel(Dialog dlg);

        void onPasswordConfirm(Dialog dlg, String msg);

        void onOpenConfirm(Dialog dlg);
    }

}
