/*
 * Shows a centred confirmation dialog that asks whether to replace the named item and reports the
 * choice through a ReplaceListener. The constructor builds the view once, so setMessage and
 * setListener can be called before show. The dialog never closes itself; each callback receives
 * the dialog so the listener can dismiss it.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.utils.ViewUtils;

public class ReplacePresetDialog extends Dialog {
    private Context context;

    String name = "";

    ReplaceListener listener;
    TextView messageView;

    Button cancelButton;
    Button confirmButton;

    public ReplacePresetDialog(Context context) {
        super(context);

        this.context = context;
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // The no-title feature is requested before setContentView, since a window's features must
        // be set before content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and outside taps are ignored, so the only way out is the two buttons.
        // Because the buttons only call the listener, a listener that dismisses the dialog must be
        // set.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        this.setContentView(createView());

    }

    /**
     * This relies on messageView, which the constructor sets. The text is the localized question,
     * a space, the name and a question mark, so "Road" ends in " Road?".
     */
    public void setMessage(String name) {
        this.name = name;
        messageView.setText(context.getResources().getString(R.string.Are_you_sure_want_to_replace) + " " + name + "?");
    }

    private View createView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dlg_replace_preset_popup, null);
        ViewUtils.applyTheme((ViewGroup)rootView);
        messageView = (TextView) rootView.findViewById(R.id.lan_group_label);
        cancelButton = (Button) rootView.findViewById(R.id.lan_cancel);
        confirmButton = (Button) rootView.findViewById(R.id.lan_confirm);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(ReplacePresetDialog.this);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(ReplacePresetDialog.this);
                }
            }
        });

        return rootView;
    }

    public void setListener(ReplaceListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive this dialog instead of closing it.
     */
    public interface ReplaceListener {
        void onConfirm(Dialog dlg);

        void onCancel(Dialog dlg);
    }

}
