/*
 * Settings screen for the device at the ip passed in the launching Intent, covering its Alexa
 * language and a prompt toggle. On creation it disables the language row and hides the sound row,
 * then asks the device for its language and ASR status. Each callback enables or reveals a control
 * only when it understands the reply. Choosing a language or tapping the sound button sends a set
 * request through AlexaManager while a wait indicator is shown, and the callbacks then update the
 * label or the button icon. soundState mirrors the prompt setting the device last reported or
 * confirmed.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.dialog.ActionSheetDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaSettingsActivity extends Activity
{
	private Resources resources;
	private TextView titleView;
	private Button moreButton;
	private Button backButton;
    private RelativeLayout chooseLanguageLayout;
    private TextView currentLanguageView;
    private RelativeLayout soundLayout;
    private Button requestSoundButton;

	/**
	 * Read from the launch Intent and sent with every AlexaManager call here; it stays null if the
	 * extra is missing.
	 */
	String ip = null;
	String project = null;
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if (v == chooseLanguageLayout) {
                showLanguageDialog();
            } else if (v == requestSoundButton) {
                // Alternates between 0 and 1: from 1 it sends 0, from 0 it sends 1, and from the
                // initial -1 it sends (-1+1)%2 = 0.
                int newState = (soundState + 1) % 2;
                setSoundState(newState);
            } else if (v == backButton) {
                finish();
            }
		}
	};
    /**
     * Stays -1 until the device reports have_prompt or confirms a set request.
     */
    int soundState = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alexa_settings_layout);

		resources = WAApplication.instance.getResources();

		Intent intent = getIntent();
		if (intent.hasExtra("ip")) {
			ip = intent.getStringExtra("ip");
		}
		if (intent.hasExtra("project")) {
			project = intent.getStringExtra("project");
		}
		
		initViews();
		bindListeners();
		applyHeaderColor();
	}

	public void initViews()
	{
		backButton = (Button) this.findViewById(R.id.vback);
		titleView = (TextView) this.findViewById(R.id.vtitle);
		moreButton = (Button) this.findViewById(R.id.vmore);
		moreButton.setVisibility(View.INVISIBLE);
		titleView.setText(getResources().getString(R.string.alexa_settings).toUpperCase());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        chooseLanguageLayout = (RelativeLayout) this.findViewById(R.id.choose_lan);
        currentLanguageView = (TextView) this.findViewById(R.id.curr_lan);
        soundLayout = (RelativeLayout) this.findViewById(R.id.rl_sound);
        requestSoundButton = (Button) this.findViewById(R.id.request_sound);
        // The controls start disabled or hidden so nothing can be used before the device answers;
        // the two requests below complete later through their callbacks.
        setLanguageEnabled(false);
        setSoundVisible(false);
        refreshLanguage();
        loadSoundState();
	}

	public void bindListeners()
	{
		chooseLanguageLayout.setOnClickListener(clickListener);
		requestSoundButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
	}

    /**
     * Each item sends a fixed language code. The label shown afterwards comes from reading the
     * language back, not from the item chosen.
     */
    private void showLanguageDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(this).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        dialog.setTitleText(resources.getString(R.string.choose_language_notice5));
        dialog.addItem(resources.getString(R.string.choose_alexa_language_1), resources.getColor(R.color.blue_txt_normal), new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(int id)
            {
                setAlexaLanguage("en-US");
            }
        });
        dialog.addItem(resources.getString(R.string.choose_alexa_language_2), resources.getColor(R.color.blue_txt_normal), new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(int id)
            {
                setAlexaLanguage("en-GB");
            }
        });
        dialog.addItem(resources.getString(R.string.choose_alexa_language_3), resources.getColor(R.color.blue_txt_normal), new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(int id)
            {
                setAlexaLanguage("de-DE");
            }
        });
        dialog.show();
    }

    private void setAlexaLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        WAApplication.instance.showLoading(this, true, getString(R.string.Please_wait));
        AlexaManager.setLanguage(ip, language, new EmptyCallback() {
            @Override
            public void onSuccess(final Object object) {
                super.onSuccess(object);
                // The language is re-read after both success and failure, so the label reflects
                // what the device reports rather than the requested code.
                refreshLanguage();
                WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
            }

            @Override
            public void onFailure(final Exception exception) {
                super.onFailure(exception);
                refreshLanguage();
                WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
            }
        });
    }

    private void refreshLanguage() {
        AlexaManager.getLanguage(ip, new EmptyCallback() {
            @Override
            public void onSuccess(final Object object) {
                super.onSuccess(object);
                // A null reply disables the row with an empty label, the same as a failure.
                if (object == null) {
                    setLanguageEnabled(false);
                    currentLanguageView.setText("");
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) object;
                if (response == null) {
                    setLanguageEnabled(false);
                    currentLanguageView.setText("");
                    return;
                }
                String body = response.body;
                String languageText = null;
                // Maps the reported code to a label: en-US and en-GB use the short strings, and
                // de-DE uses the dialog string. "unknown command" or any other body leaves the
                // label empty and the row disabled; for example, the body fr-FR leaves
                // languageText null.
                if (body.equals("en-US")) {
                    languageText = getResources().getString(R.string.choose_alexa_language_1_simple);
                } else if (body.equals("en-GB")) {
                    languageText = getResources().getString(R.string.choose_alexa_language_2_simple);
                } else if (body.equals("de-DE")) {
                    languageText = getResources().getString(R.string.choose_alexa_language_3);
                } else if (body.equals("unknown command")) {
                    languageText = "";
                }
                if (languageText == null || languageText.length() == 0) {
                    setLanguageEnabled(false);
                    currentLanguageView.setText("");
                } else {
                    setLanguageEnabled(true);
                    currentLanguageView.setText(languageText);
                }
            }
            @Override
            public void onFailure(final Exception exception) {
                super.onFailure(exception);
                setLanguageEnabled(false);
                currentLanguageView.setText("");
            }
        });
    }

    /**
     * soundState changes only after the device confirms the new state.
     */
    private void setSoundState(final int state) {
        WAApplication.instance.showLoading(this, true, getString(R.string.Please_wait));
        AlexaManager.setTalkPrompt(ip, state, new EmptyCallback() {
            @Override
            public void onSuccess(final Object object) {
                super.onSuccess(object);
                soundState = state;
                if (state == 0) {
                    requestSoundButton.setBackgroundResource(R.drawable.icon_alarm_close);
                } else if (state == 1) {
                    requestSoundButton.setBackgroundResource(R.drawable.icon_alarm_open);
                }
                WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
            }

            @Override
            public void onFailure(final Exception exception) {
                super.onFailure(exception);
                WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
                // On failure, the icon shows the opposite of the requested state, which is the
                // state in place before the tap. For example, requesting 1 and failing shows the
                // closed icon.
                if (state == 0) {
                    requestSoundButton.setBackgroundResource(R.drawable.icon_alarm_open);
                } else if (state == 1) {
                    requestSoundButton.setBackgroundResource(R.drawable.icon_alarm_close);
                }
            }
        });
    }

    private void loadSoundState() {
        AlexaManager.getAsrStatus(ip, new EmptyCallback() {
            @Override
            public void onSuccess(final Object object) {
                super.onSuccess(object);
                if (object == null) {
                    // Null replies take the same path as a failure and hide the sound row.
                    onFailure(null);
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) object;
                if (response == null) {
                    onFailure(null);
                    return;
                }
                String body = response.body;
                DebugLog.logVerbose("AMAZON-ALEXA", "RequestSound:" + body);
                parseSoundState(body);
            }
            @Override
            public void onFailure(final Exception exception) {
                super.onFailure(exception);
                setSoundVisible(false);
            }
        });
    }

    /**
     * Expects JSON such as {"hands_free":1,"have_prompt":0}. The row is shown only when hands_free
     * is 1. After that, a missing have_prompt disables the button; otherwise the button is
     * enabled, soundState takes have_prompt, and 0 or 1 picks the icon. Malformed JSON, or a value
     * that is not a number, hides the row.
     */
    private void parseSoundState(final String asrStatus) {
        try {
            JSONObject jsonObject = new JSONObject(asrStatus);
            if (!jsonObject.has("hands_free")) {
                setSoundVisible(false);
                return;
            }
            int handsFree = jsonObject.getInt("hands_free");
            if (handsFree == 1) {
                setSoundVisible(true);
            } else {
                setSoundVisible(false);
                return;
            }
            if (!jsonObject.has("have_prompt")) {
                setRequestSoundEnabled(false);
                return;
            }
            int havePrompt = jsonObject.getInt("have_prompt");
            setRequestSoundEnabled(true);
            soundState = havePrompt;
            if (havePrompt == 0) {
                requestSoundButton.setBackgroundResource(R.drawable.icon_alarm_close);
            } else if (havePrompt == 1) {
                requestSoundButton.setBackgroundResource(R.drawable.icon_alarm_open);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            setSoundVisible(false);
        }
    }

    private void setLanguageEnabled(final boolean enabled) {
        chooseLanguageLayout.setEnabled(enabled);
    }

    private void setSoundVisible(boolean visible) {
        soundLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setRequestSoundEnabled(boolean enabled) {
        requestSoundButton.setEnabled(enabled);
        // Disabling also sets the closed icon, so a disabled button never keeps the open icon.
        if (!enabled) {
            requestSoundButton.setBackgroundResource(R.drawable.icon_alarm_close);
        }
    }
	
    public void applyHeaderColor() {
        this.findViewById(R.id.id_header).setBackgroundColor(this.getResources().getColor(R.color.blue_txt_normal));
    }
}
