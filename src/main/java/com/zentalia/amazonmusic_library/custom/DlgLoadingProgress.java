/*
 * The title can be set before or after the dialog is created: it is stored and applied in
 * onCreate, and later calls also update the text view.
 */
package com.zentalia.amazonmusic_library.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;

/** Small modal dialog with a spinner and a one-line message. */
public class DlgLoadingProgress extends Dialog {
    private TextView titleView;
    private String title = "";

    public DlgLoadingProgress(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because the platform rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.primemusic_dlg_loading);
        titleView = (TextView) findViewById(R.id.primemusic_loading_text);
        titleView.setText(title);
    }

    public void setDlgTitle(String title) {
        // A null title is stored as "".
        this.title = title == null ? "" : title;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }
}
