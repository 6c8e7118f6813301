/*
 * A dialog with a title, a message, a text field, and cancel and confirm buttons, built in
 * onCreate from bg_dlg_input. Confirm passes the field's text to the Callback and cancel calls
 * onCancel, and each then dismisses the dialog. Every text change is passed, together with the
 * confirm button, to an InputChangeListener so the caller can enable or disable that button. The
 * views exist only after onCreate, which Dialog runs on the first show, so the title and message
 * setters do nothing when called before show.
 */
package com.galsaza.view.pagesmsccontent.inputdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;

/**
 * 输入对话框
 */
public class InputDialog extends Dialog {

    private RelativeLayout dialogLayout;
    private TextView titleView;
    private TextView messageView;
    private Button cancelButton;
    public EditText passwordInput;
    private Button confirmButton;

    private Callback callback;
    /**
     * The flag is kept apart from the button so that a value set before onCreate is applied later
     * by bindViews and applyColors.
     */
    private boolean confirmEnabled = true;

    /**
     * 确认按钮是否可用
     */
    public void setConfirmEnabled(boolean enabled) {
        this.confirmEnabled = enabled;
        // Before onCreate the button is null, so only the flag is stored; after onCreate the
        // button's enabled state and text color change at once.
        if (confirmButton != null) {
            confirmButton.setEnabled(enabled);
            int colorId = enabled ? R.color.blue_txt_normal : R.color.gray_light;
            confirmButton.setTextColor(WAApplication.instance.getResources().getColor(colorId));
        }
    }

    public InputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_dlg_input);

        bindViews();
        bindTextWatcher();
        applyTheme();
    }

    private void bindViews() {
        dialogLayout = (RelativeLayout) findViewById(R.id.layout_dlg);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        cancelButton = (Button) findViewById(R.id.vcancel);
        passwordInput = (EditText) findViewById(R.id.et_passwd);
        confirmButton = (Button) findViewById(R.id.vconfirm);

        confirmButton.setEnabled(confirmEnabled);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Without a callback, neither button calls anything or dismisses the dialog.
            if (view == cancelButton) {
                if (callback != null) {
                    callback.onCancel();
                    dismiss();
                }
            } else if (view == confirmButton && callback != null) {
                // The text is read at click time, so onConfirm gets the field's current contents,
                // which may be an empty string.
                callback.onConfirm(passwordInput.getText().toString());
                dismiss();
            }
        }
    };

    private void bindTextWatcher() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the field's whole current text, not just the changed part, so the listener
                // can check, for example, its length directly.
                if (changeListener != null) {
                    changeListener.onInputChanged(s, confirmButton);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void applyTheme() {
        applyColors();
    }

    @SuppressWarnings("deprecation")
    private void applyColors() {
        dialogLayout.setBackgroundResource(R.drawable.dialog_message);
        titleView.setTextColor(WAApplication.instance.getResources().getColor(R.color.black));
        messageView.setTextColor(WAApplication.instance.getResources().getColor(R.color.black));

        cancelButton.setTextColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));

        // This uses the same color rule as setConfirmEnabled, so an enabled state set before
        // onCreate gets matching text color.
        if (confirmEnabled) {
            confirmButton.setTextColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));
        } else {
            confirmButton.setTextColor(WAApplication.instance.getResources().getColor(R.color.gray_light));
        }
    }

    /**
     * 设置标题文字
     */
    public void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * 设置提示消息
     */
    public void setMessageText(String text) {
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    /**
     * 输入状态变化监听器
     */
    public interface InputChangeListener {
        void onInputChanged(CharSequence input, Button confirmButton);
    }

    /**
     * The watcher reads this field on every change, so the listener can be set before or after the
     * dialog is shown.
     */
    private InputChangeListener changeListener = null;

    public void setChangeListener(InputChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * 按钮点击后的回调
     */
    public interface Callback {
        /**
         * 确认按钮点击
         *
         * @param value 输入框的值
         */
        void onConfirm(String value);

        /**
         * 取消按钮点击
         */
        void onCancel();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
