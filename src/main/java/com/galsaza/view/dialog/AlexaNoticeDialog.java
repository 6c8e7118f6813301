/*
 * Shows a notice with a blue, tappable link phrase and a single confirm button, and it cannot be
 * closed by a back press. The link opens a web page through an ACTION_VIEW intent. The confirm
 * button hands the dialog to the listener, which must dismiss it itself because nothing here does.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.ViewUtils;

public class AlexaNoticeDialog extends Dialog {
    View rootView;
    TextView linkView;
    Button confirmButton;

    public AlexaNoticeListener listener;

    public AlexaNoticeDialog(Context context) {
        super(context);
        Window win = this.getWindow();
        // Window features must be requested before setContentView(), so these window calls come
        // first; the empty ColorDrawable leaves the window background transparent so only the
        // layout's own shape shows.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.setBackgroundDrawable(new ColorDrawable());

        setCancelable(false);
        // With a null context the constructor stops here, leaving every view null.
        if (context == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.dlg_first_load_notice, null);
        setContentView(rootView);

        ViewUtils.applyTheme((ViewGroup) rootView);

        linkView = (TextView) rootView.findViewById(R.id.tv_link_here);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);

        linkView.setText(Html.fromHtml(String.format("%s %s", WAApplication.instance.getString(R.string.alexa_use_notice_002) + " ", "<font color=#3aa5db>" + WAApplication.instance.getString(R.string.alexa_use_notice_003).toString() + "</font>" + ".")));
        // Finds where the link phrase starts in the rendered text, so the clickable span can begin
        // there.
        final int pos = linkView.getText().toString().indexOf(WAApplication.instance.getString(R.string.alexa_use_notice_003));
        SpannableString span = new SpannableString(linkView.getText().toString());
        // The span runs from that index to one short of the end, which leaves out the period
        // appended after the phrase.
        span.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));
                ds.setUnderlineText(false); // 去掉下划线
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://vendor.example/alexa-upgrade");
                intent.setData(content_url);
                context.startActivity(intent);

            }
        }, pos, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkView.setText(span);
        // A zero highlight color stops the text flashing a selection color when the link is
        // tapped.
        linkView.setHighlightColor(0);
        linkView.setMovementMethod(LinkMovementMethod.getInstance()); //开始响应点击事件

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm(AlexaNoticeDialog.this);
                }
            }
        });
    }

    public void setListener(AlexaNoticeListener l) {
        listener = l;
    }

    public interface AlexaNoticeListener {
        void onConfirm(Dialog dlg);
    }
}
