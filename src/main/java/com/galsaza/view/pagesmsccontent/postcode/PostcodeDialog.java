/*
 * Dialog that collects a postcode and then shows a confirmation message. The constructor sets up
 * an untitled window with a transparent background, inflates the layout and binds the three
 * buttons. Confirm passes the typed text to the OnConfirmListener and does not dismiss the dialog,
 * so the caller can switch it with setPostMode(true) and setConfirmationId. Finish resets the
 * dialog to the input form and closes it, while Cancel closes it with the form left as it is.
 */
package com.galsaza.view.pagesmsccontent.postcode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.StringUtils;

public class PostcodeDialog extends Dialog {
    public OnConfirmListener confirmListener;
    private View contentView;
    private EditText postcodeInput;
    private TextView hintText;

    private Button cancelButton;
    private Button confirmButton;

    private RelativeLayout postLayout;

    private RelativeLayout finishLayout;
    private Button finishButton;
    private Context context;

    public PostcodeDialog(Context context) {
        super(context);

        Window window = getWindow();
        this.context = context;
        // requestFeature has to come before setContentView, or the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable built without a color is fully transparent, so only the layout's own
        // background shows.
        ColorDrawable color = new ColorDrawable();
        window.setBackgroundDrawable(color);


        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_tunein_play_failed, null);
        setContentView(contentView);

        ViewUtils.applyTheme((ViewGroup) contentView);

        postcodeInput = (EditText) contentView.findViewById(R.id.edit_postcode);

        hintText = (TextView) contentView.findViewById(R.id.finish_hint);
        cancelButton = (Button) contentView.findViewById(R.id.vcancel);
        confirmButton = (Button) contentView.findViewById(R.id.vconfirm);

        finishButton = (Button) contentView.findViewById(R.id.btn_finish);

        postLayout = (RelativeLayout) contentView.findViewById(R.id.layout_post);
        finishLayout = (RelativeLayout) contentView.findViewById(R.id.layout_finish);

        bindListeners();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without notifying the listener if the input view or its text is missing.
                // An empty field still reaches the listener as an empty string.
                String code = null;
                if (postcodeInput == null) {
                    return;
                }
                Editable editable = postcodeInput.getText();
                if (editable == null) {
                    return;
                }
                code = editable.toString();
                hideKeyboard();

                if (confirmListener != null) {
                    confirmListener.onConfirm(PostcodeDialog.this, code);
                }
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetForm();
                dismiss();
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // toggleSoftInput flips the keyboard state: it hides the keyboard when it is showing, but
        // it can bring it up if it was already hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The resource string is a format pattern that is filled with the id. An id that
     * StringUtils.isEmpty treats as empty is shown as the text "null".
     */
    public void setConfirmationId(String id) {
        if (hintText != null) {
            String temp = WAApplication.instance.getResources().getString(R.string.Thanks_for_your_feedback_Your_confirmation_ID_is);
            temp = String.format(temp, StringUtils.isEmpty(id) ? "null" : id);
            hintText.setText(temp);
        }
    }

    /**
     * Keeps the two layouts mutually exclusive: true shows the finish view and hides the form, and
     * false does the reverse.
     */
    public void setPostMode(boolean finished) {
        if (finishLayout != null) {
            finishLayout.setVisibility(finished ? View.VISIBLE : View.GONE);
        }
        if (postLayout != null) {
            postLayout.setVisibility(finished ? View.GONE : View.VISIBLE);
        }
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Leaves the dialog ready to be shown again after Finish: back on the postcode form with an
     * empty field.
     */
    public void resetForm() {
        setPostMode(false);
        postcodeInput.setText("");
    }

    /**
     * The listener receives the dialog along with the code, so it can switch the dialog's mode or
     * dismiss it.
     */
    public static interface OnConfirmListener {
        public void onConfirm(Dialog dialog, String code);
    }
}
