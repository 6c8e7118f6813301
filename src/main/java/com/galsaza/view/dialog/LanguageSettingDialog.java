/*
 * Lets the user pick between English and Chinese with two radio buttons and reports the choice as
 * a language code. The dialog is centered, untitled and transparent behind its layout, and it
 * closes neither on a back press nor on an outside touch. It therefore stays up until the listener
 * dismisses the dialog it receives from either button. setLanguage() preselects a radio button
 * after construction.
 */
package com.galsaza.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.utils.ViewUtils;

/**
 * toUpperCase() below uses the default locale; the annotation silences the lint warning about
 * that.
 */
@SuppressLint("DefaultLocale")
public class LanguageSettingDialog extends Dialog {
    private String language = "";
    private Context context;

    //view
    TextView titleView;
    RadioGroup languageGroup;
    RadioButton enRadio;
    RadioButton chRadio;
    Button cancelButton;
    Button confirmButton;

    LanguageSettingListener listener;

    public LanguageSettingDialog(Context context) {
        super(context);
        this.context = context;

        // Window setup comes before the setContentView() call at the end, because a window feature
        // cannot be requested once content is set.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));


        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(createContentView());
    }

    /**
     * 设置当前语言选项
     *
     */
    public void setLanguage(String lan) {
        language = lan;
        // The match is case-insensitive and by substring. "en_us" or "EN_US" selects English, and
        // any other value, empty included, selects Chinese. A null argument throws here.
        if (language.toUpperCase().contains("EN_US")) {
            enRadio.setChecked(true);
            chRadio.setChecked(false);
        } else {
            enRadio.setChecked(false);
            chRadio.setChecked(true);
        }
    }

    private View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.dlg_device_language_setting, null);
        ViewUtils.applyTheme((ViewGroup) rootView);


        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        cancelButton = (Button) rootView.findViewById(R.id.lan_cancel);
        confirmButton = (Button) rootView.findViewById(R.id.lan_confirm);

        languageGroup = (RadioGroup) rootView.findViewById(R.id.lan_group);
        enRadio = (RadioButton) rootView.findViewById(R.id.lan_group_en);
        chRadio = (RadioButton) rootView.findViewById(R.id.lan_group_ch);


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Each radio button maps to a fixed code, "en_us" or "zh_cn"; if neither is
                    // checked the tap does nothing.
                    if (enRadio.isChecked()) {
                        listener.onConfirm(LanguageSettingDialog.this, "en_us");
                    } else if (chRadio.isChecked()) {
                        listener.onConfirm(LanguageSettingDialog.this, "zh_cn");
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only notifies the listener; the dialog stays open unless the listener
                // dismisses it.
                if (listener != null) {
                    listener.onCancel(LanguageSettingDialog.this);
                }
            }
        });

        return rootView;
    }


    public void setListener(LanguageSettingListener l) {
        listener = l;
    }

    public interface LanguageSettingListener {
        void onCancel(Dialog dlg);

        void onConfirm(Dialog dlg, String msg);
    }

}
