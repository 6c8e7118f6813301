/*
 * Two-button message dialog with an optional title and a body text line, which a back press cannot
 * close. Both buttons only forward the dialog to the listener, which decides whether to dismiss
 * it. The setters adjust the texts, the colors, the title alignment and which buttons show. The
 * constructor needs a non-null context; with null it returns before any view is found, and every
 * setter would then fail on a null view.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.utils.ViewUtils;

public class LinkOkDialog extends Dialog {
    View rootView;
    TextView titleView;
    TextView aliasView;
    TextView cancelView;
    TextView confirmView;
    private RelativeLayout cancelLayout = null;
    private RelativeLayout confirmLayout = null;

    public LinkOkListener listener;

    public LinkOkDialog(Context context) {
        super(context);
        Window win = this.getWindow();
        win.requestFeature(Window.FEATURE_NO_TITLE);
        // An empty ColorDrawable makes the window background transparent, so the layout's own
        // background defines the dialog's shape.
        win.setBackgroundDrawable(new ColorDrawable());

        setCancelable(false);
        if (context == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.dlg_link_ok, null);
        setContentView(rootView);

        ViewUtils.applyTheme((ViewGroup) rootView);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        aliasView = (TextView) rootView.findViewById(R.id.valias);
        cancelView = (TextView) rootView.findViewById(R.id.vcancel);
        confirmView = (TextView) rootView.findViewById(R.id.vconfirm);
        // The visibility setters hide these wrapping layouts rather than the text views, so a
        // hidden button takes its whole area with it.
        cancelLayout = (RelativeLayout) rootView.findViewById(R.id.vcancellayout);
        confirmLayout = (RelativeLayout) rootView.findViewById(R.id.vconfirmlayout);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener neither button does anything, not even close the dialog.
                if (listener != null) {
                    listener.onCancel(LinkOkDialog.this);
                }
            }

        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(LinkOkDialog.this);
                }
            }

        });
    }

    public void setButtonTexts(String cancel, String confirm) {
        cancelView.setText(cancel);
        confirmView.setText(confirm);
    }

    public void setCancelVisible(boolean v) {
        if (v) {
            cancelLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE frees the layout space as well as hiding the button.
            cancelLayout.setVisibility(View.GONE);
        }

    }

    public void setConfirmVisible(boolean v) {
        if (v) {
            confirmLayout.setVisibility(View.VISIBLE);
        } else {
            confirmLayout.setVisibility(View.GONE);
        }

    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // Setting a title also forces it to be visible.
        titleView.setVisibility(View.VISIBLE);

    }

    public void centerTitle() {
        titleView.setGravity(Gravity.CENTER);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setAliasColor(int color) {
        aliasView.setTextColor(color);
    }

    public void setAliasText(String text) {
        aliasView.setText(text);
    }

    public void setListener(LinkOkListener l) {
        listener = l;
    }

    /**
     * Unlike setButtonTexts(), these return the dialog so calls can be chained.
     */
    public LinkOkDialog setCancelText(String l) {
        cancelView.setText(l);
        return this;
    }

    public LinkOkDialog setConfirmText(String l) {
        confirmView.setText(l);
        return this;
    }

    public interface LinkOkListener {
        void onConfirm(Dialog dlg);

        void onCancel(Dialog dlg);
    }
}
