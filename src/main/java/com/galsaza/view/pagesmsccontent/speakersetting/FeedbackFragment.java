/*
 * Collects a support request from a form with a subject, an optional email and a description, and
 * sends it with app and speaker logs. Each view creation deletes old firmware logs and starts a
 * new firmware log download, which sets firmwareLogReady when it ends, whether it succeeds or
 * fails. While formValidated is false, Send goes through validateAndSend and uploadFeedback, which
 * waits up to about 60 seconds for that download before sendFeedbackTicket posts the form.
 * Otherwise Send collects logs and sends the ticket, and sendLogs fetches master and slave
 * syslogs, counting them in totalLogCount and finishedLogCount, then calls uploadAllLogs once all
 * are counted. Both routes report through resultHandler codes 1, -1 and -2, which hide the loading
 * view, show the outcome and reset the form.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.skin.LanguageUtil;
import com.zentalia.statisticslibrary.utils.StatisticsLog;
import com.galsaza.action.feedback.FeedbackApi;
import com.galsaza.action.feedback.FeedbackField;
import com.galsaza.action.log.LogPaths;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogSender;
import com.galsaza.action.log.LogUploader;
import com.galsaza.action.log.SysLogInfoItem;
import com.galsaza.action.log.LogCollector;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.log.crash.CrashFileUtils;
import com.galsaza.action.log.syslog.SysLogFetcher;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceDebugLogManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.SlaveDeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.pagesmsccontent.dialogs.DialogHelper;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends SpeakerSettingBaseFragment {
    /**
     * When true, the send path taken with formValidated set starts the device debug log task
     * before logs are collected.
     */
    public static boolean serviceActive;
    private EditText subjectEdit = null;
    private EditText emailEdit = null;
    private EditText descriptionEdit = null;
    private TextView titleView = null;
    private Button sendButton = null;
    private Button backButton = null;

    /**
     * The hint dialog currently open; showDialog dismisses and replaces it, so this fragment keeps
     * at most one open.
     */
    private MessageDialog dialog;
    /**
     * Polls once a second in sendLogs for the send outcome. Both upload failure callbacks take a
     * non-null value as a sign that a send is running, and cancel it before posting -2.
     */
    private Timer uploadTimer;
    /**
     * Read by the hint dialog's confirm listener: true makes confirming also leave the screen.
     */
    private boolean exitOnDismiss;

    /**
     * Drives the wait in uploadFeedback. firmwareLogReady is set when the download started in
     * deleteOldFirmwareLogs ends either way, or when the wait times out.
     */
    private Timer firmwareTimer;
    private boolean firmwareLogReady;
    /**
     * Set from secondaryDevice in initViews and from currentDevice in uploadFeedback; sendLogs
     * fetches device syslogs only when it is non-null.
     */
    private DeviceItem deviceItem = null;
    /**
     * Searched by findCustomField; while this list is null every lookup returns null.
     */
    private List<FeedbackField> customFields;
    /**
     * Chooses which route the Send button takes, and whether deleteOldFirmwareLogs does anything.
     */
    private boolean formValidated = false;
    /**
     * Upper bound of the firmware log wait in uploadFeedback, counted in one-second timer ticks.
     */
    private final int FINISH_TIME_IN_SECOND = 60;

    private boolean unused = false;
    /**
     * The upload timer reports success early only when sendSucceeded and responseReceived are both
     * true. resultHandler clears both, together with confirmationId, after every message it
     * handles.
     */
    private boolean sendSucceeded = false;
    private boolean responseReceived = false;
    /**
     * Response body of a successful send, shown to the user as the confirmation ID; when it is
     * empty a toast appears instead.
     */
    private String confirmationId = "";
    /**
     * Chooses how the screen is left: true finishes the whole activity, false pops only this
     * fragment off the back stack.
     */
    private boolean closeOnFinish = false;
    public void setCloseOnFinish(boolean value) { closeOnFinish = value; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens, so the form layout keeps
        // its size.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated. A reused view must first leave its
        // old parent, because Android refuses to add a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_feedback, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Runs on every view creation, so each visit to the form starts a fresh firmware log
        // download before the user can press Send.
        deleteOldFirmwareLogs();
        initViews();
        setListeners();
        initData();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null)
            handler.removeCallbacksAndMessages(0);
    }

    public void initViews() {
        // resources is inherited from the base class and is filled here before the click handlers
        // set up afterwards read it.
        resources = WAApplication.instance.getResources();
        // May be null. sendLogs then skips the device syslog fetch, and uploadFeedback replaces
        // the value with the current device anyway.
        deviceItem = WAApplication.instance.secondaryDevice;
        titleView = (TextView) rootView.findViewById(R.id.vtxt1);
        subjectEdit = (EditText) rootView.findViewById(R.id.vedit1);
        emailEdit = (EditText) rootView.findViewById(R.id.vedit2);
        descriptionEdit = (EditText) rootView.findViewById(R.id.vedit3);
        sendButton = (Button) rootView.findViewById(R.id.vbtn_next);
        backButton = (Button) rootView.findViewById(R.id.vbtn_prev);

        titleView.setText(resources.getString(R.string.Feedback).toUpperCase());
        sendButton.setText(resources.getString(R.string.Send));
        backButton.setText(resources.getString(R.string.Back));
        // Send starts enabled only if subject and description already hold text, which matters
        // when a reused view keeps its earlier input.
        if (!StringUtils.isEmpty(subjectEdit.getText().toString()) && !StringUtils.isEmpty(descriptionEdit.getText().toString())) {
            setSendEnabled(true);
        } else {
            setSendEnabled(false);
        }
    }

    public void setListeners() {
        // Together with the description watcher, this keeps Send enabled exactly while both
        // required fields are non-empty; email has no watcher because it is optional. When
        // resultHandler clears the fields, this also disables Send again.
        subjectEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the new subject text, so it is checked directly, while the description is
                // read from its field.
                if (!StringUtils.isEmpty(s.toString())
                        && !StringUtils.isEmpty(descriptionEdit.getText().toString())) {
                    setSendEnabled(true);
                } else {
                    setSendEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtils.isEmpty(s.toString())
                        && !StringUtils.isEmpty(subjectEdit.getText().toString())) {
                    setSendEnabled(true);
                } else {
                    setSendEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Send has two routes. While formValidated is false, it shows hint dialogs and sends the
        // form through validateAndSend. Otherwise it validates with toasts, sends the ticket and
        // sends device logs after a delay.
        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!formValidated) {
                    validateAndSend();
                    return;
                }

                String subject = subjectEdit.getText().toString();
                String description = descriptionEdit.getText().toString();
                String senderEmail = emailEdit.getText().toString();
                if (StringUtils.isEmpty(subject)) {
                    // Each toast removes any "*" from the field label before appending it to the
                    // Please_enter text, so a required-field marker in the label is not shown.
                    Toast.makeText(getActivity(), resources.getString(R.string.Please_enter) + " " + resources.getString(R.string.Subject).replace("*", ""), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtils.isEmpty(description)) {
                    Toast.makeText(getActivity(), resources.getString(R.string.Please_enter) + " " + resources.getString(R.string.Please_describle_your_problem_or_suggestion).replace("*", ""), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Email is optional: an empty value passes, but a non-empty one must also pass
                // StringUtils.isValidEmail.
                if (!StringUtils.isEmpty(senderEmail) && !StringUtils.isValidEmail(senderEmail)) {
                    Toast.makeText(getActivity(), resources.getString(R.string.Please_enter) + " " + resources.getString(R.string.Email_Address).replace("*", ""), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The ticket is built now, while the fields still hold the user's text;
                // resultHandler clears them later.
                final String ticket = buildTicketJsonFromFields(subject, senderEmail, description);

                WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.loading));

                /**
                 * 如果debug日志服务被激活， 建立输出debug日志的task
                 */
                if (serviceActive) {
                    //建立输出debug日志的task
                    DeviceDebugLogManager.getInstance();
                    // Runs only when serviceActive is set, and always before LogCollector.collect
                    // gathers logs under LogPaths.rootLogPath.
                    DeviceDebugLogManager.runDebugLogTask();
                }
                //收集反馈日志
                new LogCollector().collect(LogPaths.rootLogPath);
                //延迟发送反馈
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // sendLogs runs 5000 ms after the click, on the inherited handler, after
                        // collect has been called. The loading view shown above stays up until
                        // resultHandler hides it.
                        sendLogs(ticket);
                    }
                }, 5000);


            }
        });

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The button can fire after the fragment is detached; without an activity there is
                // nothing to close.
                if (getActivity() == null) {
                    return;
                }
                // The keyboard is hidden before leaving, so it does not stay open over the
                // previous screen.
                hideKeyboard();
                if (closeOnFinish) {
                    getActivity().finish();
                } else {
                    FragmentHelper.popBackStack(getActivity());
                }
            }
        });
    }

    /**
     * Checks the two required fields in order, subject then description, and shows a one-button
     * hint dialog for the first empty one. Only when both are present does it build a LogInfoItem
     * and pass it to sendFeedback. On this route the email is copied as entered, with no format
     * check.
     */
    private void validateAndSend() {
        String subject = subjectEdit.getText().toString();
        String description = descriptionEdit.getText().toString();
        String senderEmail = emailEdit.getText().toString();
        if (StringUtils.isEmpty(subject)) {
            String title = LanguageUtil.getString("setting_Hint");
            showDialog(getActivity(), title, LanguageUtil.getString("setting_Please_enter_the_subject_of_the_problem"), LanguageUtil.getString("setting_Confirm"));
            return;
        }

        if (StringUtils.isEmpty(description)) {
            exitOnDismiss = false;
            showDialog(getActivity(), LanguageUtil.getString("setting_Hint"), LanguageUtil.getString("setting_Please_describe_the_problem_you_have_"), LanguageUtil.getString("setting_Confirm"));
            return;
        }

        LogInfoItem log = new LogInfoItem();
        log.subject = subject;
        log.email = senderEmail;
        log.desc = description;
        sendFeedback(log);
    }

    /**
     * Builds the ticket JSON, shows the loading view and starts uploadFeedback, whose result later
     * reaches resultHandler.
     */
    private void sendFeedback(LogInfoItem logInfo) {
        if (handler != null)
            handler.removeCallbacksAndMessages(0);
        final String ticket = buildTicketJson(logInfo);

        WAApplication.instance.showLoading(getActivity(), true, LanguageUtil.getString("loading"));
        uploadFeedback(ticket);

    }

    /**
     * Replaces any open dialog with a new single-button MessageDialog that cannot be cancelled or
     * closed by touching outside it. Only the confirm button closes it, and its listener also
     * leaves the screen when exitOnDismiss is true.
     */
    private void showDialog(Context context, String title, String message, String confirm) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setConfirmText(confirm);
        dialog.setTwoButtonMode(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setConfirmListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (exitOnDismiss) {
                    if (closeOnFinish) {
                        getActivity().finish();
                    } else {
                        FragmentHelper.popBackStack(getActivity());
                    }
                }
            }
        });
    }

    /**
     * 发送反馈，等待固件日志下载完成或超时
     */
    private void uploadFeedback(String ticket) {
        // The ticket is only written to the verbose log here; sendFeedbackTicket rebuilds the
        // request from the form fields.
        DebugLog.logVerbose("FEEDBACK", "FEEDBACK CONTENT: " + ticket);
        deviceItem = WAApplication.instance.currentDevice;
        // Without a current device there are no firmware logs to wait for, so the form is sent at
        // once.
        if (deviceItem == null) {
            sendFeedbackTicket();
            return;
        }
        if (firmwareLogReady) {
            StatisticsLog.i("固件日志下载完成开始发送");
            sendFeedbackTicket();
        } else {
            // Ticks every 1000 ms, starting immediately. sendFeedbackTicket runs on the first tick
            // after firmwareLogReady turns true, or on the tick where elapsedSeconds has reached
            // 60, about a minute in. Either branch cancels the timer, so one wait sends once.
            firmwareTimer = new Timer();
            firmwareTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (elapsedSeconds >= FINISH_TIME_IN_SECOND) {
                        firmwareLogReady = true;
                        StatisticsLog.i("固件日志下载超时，上传现有日志");
                        sendFeedbackTicket();
                        firmwareTimer.cancel();
                    } else {
                        elapsedSeconds++;
                        if (firmwareLogReady) {
                            sendFeedbackTicket();
                            StatisticsLog.i("固件日志下载完成开始发送");
                            firmwareTimer.cancel();
                        }
                    }
                }
            }, 0, 1000);
        }

    }

    /**
     * Counts the firmware wait ticks in uploadFeedback; a value of 60 or more ends the wait.
     */
    private int elapsedSeconds = 0;

    /**
     * Sends the form through LogSender with feedback type "FeedbackDebug", issue type
     * "custom_feedback", the app name without spaces and rootLogPath as the file path. On success
     * it stores the response body as the confirmation ID and posts message 1. On failure it hands
     * the same item to LogUploader and posts -1.
     */
    private void sendFeedbackTicket(){
        LogInfoItem log = new LogInfoItem();

        // Removes every space: an app name "My App" becomes "MyApp".
        String appName = WAApplication.instance.getAppName().replaceAll(" ", "");
        log.feedback_type = "FeedbackDebug";
        log.appName = appName;
        log.subject = subjectEdit.getText().toString();
        log.email = emailEdit.getText().toString();
        log.desc = descriptionEdit.getText().toString();
        log.issueType = "custom_feedback";
        log.filePath = LogPaths.rootLogPath;
        LogSender.getInstance().send(log, new LogSender.Callback() {
            @Override
            public void onSuccess(OkHttpResponseItem result) {
                // The UI work for this result is done in resultHandler, not in this callback.
                responseReceived = true;
                confirmationId = result.body;
                resultHandler.sendEmptyMessage(1);
                StatisticsLog.i("feedBack发送成功");
                DebugLog.logVerbose("FEEDBACK", "uploadLogs onSuccess: " + result.body);
            }

            @Override
            public void onFailure(Exception e) {
                StatisticsLog.i("feedBack发送失败 e="+e);
                LogUploader.getInstance().upload(log);
                resultHandler.sendEmptyMessage(-1);
                if (e != null)
                    DebugLog.logVerbose("FEEDBACK", "uploadLogs onFailure: " + e.getMessage());
            }
        });
    }

    /**
     * Does nothing when formValidated is set. Otherwise it deletes the syslog directory, then asks
     * LogSender to download firmware logs for LogSender.getDeviceInfos(). Success and failure both
     * set firmwareLogReady, so the wait in uploadFeedback ends as soon as the download finishes,
     * whatever the outcome.
     */
    private void deleteOldFirmwareLogs() {
        if (formValidated) {
            return;
        }
        File file = new File(LogPaths.syslogDir);
        boolean isDel = CrashFileUtils.deleteFile(file);
        DebugLog.logVerbose("FEEDBACK", "删除旧的固件日志 isDel=" + isDel);

        List<DeviceInfoParam> params = LogSender.getDeviceInfos();
        LogSender.getInstance().downloadFirmwareLogs(params, new LogSender.Callback() {
            @Override
            public void onSuccess(OkHttpResponseItem result) {
                firmwareLogReady = true;
            }

            @Override
            public void onFailure(Exception e) {
                firmwareLogReady = true;
            }
        });
    }

    public void initData() {

    }

    /**
     * Returns a string shaped as {"ticket":{"subject":s,"comment":{"body":d}}}. On a JSONException
     * the stack trace is printed and the object built so far is returned.
     */
    private String buildTicketJson(LogInfoItem logInfo) {
        JSONObject params = new JSONObject();
        JSONObject ticket = new JSONObject();
        try {
            JSONObject comment = new JSONObject();
            comment.put("body", logInfo.desc);

            JSONObject requester = new JSONObject();
            requester.put("locale_id", 1);
            requester.put("email", logInfo.email);

            buildCustomFields(logInfo.subject, logInfo.desc);

            ticket.put("subject", logInfo.subject);
            ticket.put("comment", comment);
            params.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params.toString();
    }

    /**
     * Produces the same JSON shape as buildTicketJson, but takes the three values directly instead
     * of from a LogInfoItem.
     */
    private String buildTicketJsonFromFields(String subject, String email, String description) {
        JSONObject params = new JSONObject();
        JSONObject ticket = new JSONObject();
        try {
            JSONObject comment = new JSONObject();
            comment.put("body", description);

            JSONObject requester = new JSONObject();
            requester.put("locale_id", 1);
            requester.put("email", email);

            buildCustomFields(subject, description);

            ticket.put("subject", subject);
            ticket.put("comment", comment);
            params.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params.toString();
    }

    /**
     * Returns four objects, each with a fixed id and a value: the platform "android",
     * Build.VERSION.RELEASE, the current device's firmware string and the app version name. All
     * four are added to the array only after all are built. Any exception, such as a null
     * currentDevice, is therefore swallowed and yields an empty array.
     */
    private JSONArray buildCustomFields(String subject, String description) {
        JSONArray fields = new JSONArray();

        try {
            FeedbackField descriptionField = findCustomField("Description");
            if (descriptionField != null) {
                JSONObject descriptionObj = new JSONObject();
                descriptionObj.put("id", descriptionField.getId());
                descriptionObj.put("value", description);
            }

            FeedbackField subjectField = findCustomField("Subject");
            if (subjectField != null) {
                JSONObject subjectObj = new JSONObject();
                subjectObj.put("id", subjectField.getId());
                subjectObj.put("value", subject);
            }

            JSONObject platformField = new JSONObject();
            platformField.put("id", "27316478");
            platformField.put("value", "android");

            JSONObject osVersionField = new JSONObject();
            osVersionField.put("id", "29881348");
            osVersionField.put("value", Build.VERSION.RELEASE);

            JSONObject firmwareField = new JSONObject();
            firmwareField.put("id", "27320077");
            firmwareField.put("value", WAApplication.instance.currentDevice.devStatus.firmware);

            JSONObject appVersionField = new JSONObject();
            appVersionField.put("id", "27320128");
            appVersionField.put("value", WAApplication.instance.getVersionName());

            fields.put(platformField);
            fields.put(osVersionField);
            fields.put(firmwareField);
            fields.put(appVersionField);
        } catch (Exception e) {
        }

        return fields;
    }

    /**
     * Linear search by exact, case-sensitive name. Returns the first match, or null when
     * customFields is null or nothing matches.
     */
    private FeedbackField findCustomField(String label) {
        if (customFields == null) {
            return null;
        }

        FeedbackField result = null;
        for (int i = 0; i < customFields.size(); i++) {
            if (customFields.get(i).getName().equals(label)) {
                result = customFields.get(i);
                break;
            }
        }

        return result;
    }

    /**
     * Handles the outcome codes: 1 shows the confirmation ID, or a toast when the ID is empty; -2
     * queues the form with LogUploader and leaves the screen; -1 shows a toast. Every code, known
     * or not, hides the loading view and then resets the send flags and clears the three fields.
     * Through the text watchers, the clearing also disables Send.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WAApplication.instance.showLoading(getActivity(), false, null);
            switch (msg.what) {
                case 1:
                    // Nothing is shown when the fragment is no longer attached.
                    if (getActivity() == null) {
                        break;
                    }
                    if (!TextUtils.isEmpty(confirmationId)) {
                        showConfirmation(confirmationId);
                    } else {
                        String msgStr = WAApplication.instance.getString(R.string.feedback_txt_012);
                        Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -2:
                    // The form is read here, before the reset at the end of this method clears the
                    // fields.
                    LogInfoItem log = new LogInfoItem();
                    log.subject = subjectEdit.getText().toString();
                    log.email = emailEdit.getText().toString();
                    log.desc = descriptionEdit.getText().toString();

                    LogUploader.getInstance().upload(log);
                    // The upload above happens even when the fragment is detached; only leaving
                    // the screen is skipped.
                    if (getActivity() == null) {
                        break;
                    }
                    if (closeOnFinish) {
                        getActivity().finish();
                    } else {
                        FragmentHelper.popBackStack(getActivity());
                    }
                    break;
                case -1:
                    if (getActivity() == null) {
                        break;
                    }
                    String msgStr = WAApplication.instance.getString(R.string.feedback_txt_012);
                    Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            sendSucceeded = false;
            responseReceived = false;
            confirmationId = "";
            subjectEdit.setText("");
            emailEdit.setText("");
            descriptionEdit.setText("");
        }

    };

    /**
     * Progress counters for one sendLogs run. totalLogCount is the expected number of device logs,
     * and finishedLogCount counts those done, failed or given up. Reaching the total triggers
     * uploadAllLogs. Both are static, so every instance of this fragment shares them.
     */
    static int totalLogCount = 0;
    static int finishedLogCount = 0;
    /**
     * A master's syslog is downloaded 5 seconds after its info arrives, and completion is reported
     * to slaveLogCallback. A master SSID of "Living Room" gives
     * "master-LivingRoom-<yyyyMMdd_HHmmss>.log", because all spaces are removed. An error here
     * counts the master as finished and then checks for completion.
     */
    SysLogFetcher.SysLogCallback masterLogCallback = new SysLogFetcher.SysLogCallback() {
        @Override
        public void onSysLog(SysLogInfoItem sysLogInfo) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    // A failed download still goes on to the master's slaves, as a finished one does.
                    SysLogFetcher.downloadSysLogAsync(("master-" + sysLogInfo.masterDevItem.ssidName + "-" + sdf.format(new Date()) + ".log").replace(" ", ""), sysLogInfo, new SysLogFetcher.SysLogCallback() {
                        @Override
                        public void onSysLog(SysLogInfoItem item) {
                            // slaveLogCallback counts this master. When item.isMaster is set and
                            // logs remain, it also starts this master's slaves.
                            slaveLogCallback.onSysLog(item);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            slaveLogCallback.onError(throwable);
                            if (finishedLogCount < totalLogCount) {
                                uploadSlaveLogs(sysLogInfo.masterDevItem);
                            }
                        }
                    });
                }
            }, 5000);
        }

        @Override
        public void onError(Throwable throwable) {
            finishedLogCount++;
            if (finishedLogCount >= totalLogCount) {
                uploadAllLogs();
            }
        }
    };

    /**
     * Counts one log per call, on success or error. While the count is below the total, a master
     * item starts that master's slave downloads and a slave item does nothing more. Once the count
     * reaches the total, uploadAllLogs runs.
     */
    SysLogFetcher.SysLogCallback slaveLogCallback = new SysLogFetcher.SysLogCallback() {
        @Override
        public void onSysLog(SysLogInfoItem item) {
            finishedLogCount++;

            if (finishedLogCount < totalLogCount) {
                if (item.isMaster) {
                    uploadSlaveLogs(item.masterDevItem);
                }

                return;
            }

            uploadAllLogs();
        }

        @Override
        public void onError(Throwable throwable) {
            finishedLogCount++;
            if (finishedLogCount < totalLogCount) {
                return;
            }

            uploadAllLogs();
        }
    };

    /**
     * Expected number of device logs: one for each master in DeviceManager's list, plus each of
     * its slaves from SlaveDeviceManager. Example: master A with three slaves and master B with a
     * null slave list give (1+3)+(1+0)=5. A null or empty master list gives 0.
     */
    private int countLogs() {
        List<DeviceItem> deviceList = DeviceManager.getInstance().getDeviceList();
        if (deviceList == null || deviceList.size() == 0) {
            return 0;
        }

        int count = 0;
        int masterCount = deviceList.size();
        for (int i = 0; i < masterCount; i++) {
            DeviceItem master = deviceList.get(i);
            List<DeviceItem> slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(master.uuid);
            int slaveCount = slaves == null ? 0 : slaves.size();
            count += 1 + slaveCount;
        }

        return count;
    }

    /*
    * 上传设备日志
    * */
    private void sendLogs(final String ticket) {
        // Both counters are set before any fetch starts, so completions in this run are measured
        // against a fresh total.
        finishedLogCount = 0;
        totalLogCount = countLogs();
        if (handler != null)
            handler.removeCallbacksAndMessages(0);
        DebugLog.logVerbose("APP-UI", "FEEDBACK CONTENT: " + ticket);

        // With no device, or with no masters listed, only the app-side logs are uploaded, at once.
        if (deviceItem != null) {
            List<DeviceItem> deviceList = DeviceManager.getInstance().getDeviceList();
            if (deviceList == null || deviceList.size() == 0) {
                uploadAllLogs();
                return;
            } else {
                int deviceCount = deviceList.size();
                // Only the first master is fetched with newTask true; every later master in the
                // same run gets false.
                boolean newTask = true;
                for (int i = 0; i < deviceCount; i++) {
                    final DeviceItem master = deviceList.get(i);
                    if (master != null) {
                        SysLogInfoItem logInfo = new SysLogInfoItem();
                        logInfo.masterDevItem = master;
                        logInfo.isMaster = true;
                        logInfo.slaveDevItem = null;

                        SysLogFetcher.fetchMasterSysLog(newTask, logInfo, new SysLogFetcher.SysLogCallback() {
                            @Override
                            public void onSysLog(SysLogInfoItem sysLogInfo) {
                                masterLogCallback.onSysLog(sysLogInfo);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // A failed master fetch leads to no slave fetches, so its slaves
                                // are counted as finished here, and masterLogCallback.onError then
                                // counts the master. Example: a master with two slaves adds 2,
                                // then 1.
                                List<DeviceItem> slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(master.uuid);
                                finishedLogCount += slaves == null ? 0 : slaves.size();
                                masterLogCallback.onError(throwable);
                            }
                        });
                        if (newTask) {
                            newTask = false;
                        }
                    }
                }
            }
        } else {
            uploadAllLogs();
        }

        // Result of the ticket send. A non-null response with a non-empty body sets sendSucceeded.
        // A null result or an empty body goes to onFailure; if the upload timer exists, onFailure
        // stops it and posts -2, so the form is queued through LogUploader.
        EmptyCallback callback = new EmptyCallback() {

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (result == null) {
                    onFailure(new Exception("error"));
                    return;
                }

                OkHttpResponseItem response = (OkHttpResponseItem) result;
                if (response == null) {
                    onFailure(new Exception("error"));
                    return;
                }

                if (StringUtils.isEmpty(response.body)) {
                    onFailure(null);
                    return;
                }

                sendSucceeded = true;
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);

                if (uploadTimer != null) {
                    uploadTimer.cancel();
                    if (resultHandler != null) {
                        resultHandler.sendEmptyMessage(-2);
                    }
                }
            }

        };

        // The ticket is sent after the device fetches have been started; the timer below waits for
        // both outcomes.
        FeedbackApi.send(ticket, callback);

        // Any timer left from an earlier send is stopped, so only one poller posts results.
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
        }

        final long startTime = System.currentTimeMillis();
        uploadTimer = new Timer();
        // First check after 3000 ms, then every 1000 ms. Success is posted as soon as
        // sendSucceeded and responseReceived are both true. After 120000 ms, two minutes, the
        // timer stops; it posts 1 if the ticket send succeeded, even without a log upload
        // response, and -1 otherwise.
        uploadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 120000) {
                    uploadTimer.cancel();
                    if (sendSucceeded) {
                        resultHandler.sendEmptyMessage(1);
                    } else {
                        resultHandler.sendEmptyMessage(-1);
                    }
                }

                if (sendSucceeded && responseReceived) {
                    uploadTimer.cancel();
                    resultHandler.sendEmptyMessage(1);
                }
            }
        }, 3000, 1000);
    }

    /**
     * Returns at once when the master has no slaves. Otherwise a background thread handles the
     * slaves one by one: it requests the slave syslog and waits 6 seconds. It then downloads the
     * log synchronously to slave-<masterSSID>-<slaveSSID>-<yyyyMMdd_HHmmss>.log with spaces
     * removed, counts it, and uploads everything once the total is reached. Example: three slaves
     * spend at least 18 seconds waiting.
     */
    private void uploadSlaveLogs(final DeviceItem master) {
        List<DeviceItem> slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(master.uuid);
        if (slaves == null || slaves.size() == 0) {
            return;
        }

        final List<DeviceItem> slaveList = slaves;
        final int totalSlaveCount = slaves.size();

        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < totalSlaveCount; i++) {
                    DebugLog.logVerbose("FEEDBACK", "get Slave device log begin");
                    DeviceItem slave = slaveList.get(i);
                    if (slave != null) {
                        SysLogInfoItem logInfo = new SysLogInfoItem();
                        logInfo.masterDevItem = master;
                        logInfo.slaveDevItem = slave;
                        logInfo.isMaster = false;

                        SysLogFetcher.fetchSlaveSysLog(logInfo);
                        try {
                            Thread.sleep(6000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                        SysLogFetcher.downloadSysLog(("slave-" + logInfo.masterDevItem.ssidName + "-" + logInfo.slaveDevItem.ssidName + "-" + sdf.format(new Date()) + ".log").replace(" ", ""), logInfo);

                        finishedLogCount++;
                        if (finishedLogCount >= totalLogCount) {
                            uploadAllLogs();
                        }

                        DebugLog.logVerbose("FEEDBACK", "get Slave device log end");
                    }
                }
            }
        }).start();
    }

    /**
     * Formats the thank-you message with the ID, showing a null ID as empty. Confirming dismisses
     * the dialog and, while still attached, finishes the activity or pops the fragment back stack.
     */
    private void showConfirmation(String confirmationId) {
        String id = confirmationId;
        if (id == null) {
            id = "";
        }

        String msg = String.format(resources.getString(R.string.Thanks_for_your_feedback_Your_confirmation_ID_is), id);
        DialogHelper.showConfirm(getActivity(), resources.getString(R.string.Hint), msg, resources.getString(R.string.Confirm), new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogHelper.dismissCurrent();
                if (getActivity() != null) {
                    if (closeOnFinish) {
                        getActivity().finish();
                    } else {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            }
        });
    }

    /**
     * On a new thread, reads the form and uploads it with the app name through LogUploader. A
     * non-null response stores its body as confirmationId and sets responseReceived, which the
     * upload timer in sendLogs needs for early success. A null result goes to onFailure, which
     * posts -2 only while uploadTimer is non-null.
     */
    private void uploadAllLogs() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String appName = WAApplication.instance.getAppName().replaceAll(" ", "");
                final String subject = subjectEdit.getText().toString();

                final String description = descriptionEdit.getText().toString();
                final String email = emailEdit.getText().toString();
                LogInfoItem logInfo = new LogInfoItem();
                logInfo.appName = appName;
                logInfo.subject = subject;
                logInfo.email = email;
                logInfo.desc = description;

                LogUploader.getInstance().upload(logInfo, new EmptyCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        if (result == null) {
                            onFailure(new Exception("error"));
                            return;
                        }

                        OkHttpResponseItem response = (OkHttpResponseItem) result;
                        if (response == null) {
                            onFailure(new Exception("error"));
                            return;
                        }

                        confirmationId = response.body;
                        responseReceived = true;
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        if (uploadTimer != null) {
                            uploadTimer.cancel();

                            if (resultHandler != null) {
                                resultHandler.sendEmptyMessage(-2);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void setSendEnabled(boolean enabled) {
        if (enabled) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    /**
     * Hides the soft keyboard using the window token of the activity's decor view; does nothing
     * when the fragment is detached.
     */
    private void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null & inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

}
