/*
 * Edits one speaker alarm using a three-row list (label, repeat, station), hour and minute
 * pickers, and Save, Delete and Cancel buttons that act on the secondary device's
 * DeviceController. The caller sets editMode and an AlarmInfo before the view is built, because
 * initViews and initPickers read both. Repeat and station choices come back from child pages
 * through AlbumInfoNotifier. update posts them to the handler, and handleAlarmMessage writes them
 * into alarmInfo and the matching row. Save validates the rows and either schedules directly or
 * backs up the queue first. Device results are posted to the handler, where most paths notify
 * indexChanged 1, clear data and pop this page.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.adapter.alarm.AlarmMainAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmMainDataItem;
import com.galsaza.model.alarm.SpeakerInfoItem;
import com.galsaza.model.alarm.util.AlarmTimeUtil;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.dialog.LinkOkDialog.LinkOkListener;
import com.galsaza.view.dialog.PasswordEditorDialog;
import com.galsaza.view.dialog.PasswordEditorDialog.PasswordEditorListener;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class SpeakerAlarmAddFragment extends SpeakerSettingBaseFragment {

    private PickerScrollView hourPicker = null;
    private PickerScrollView minutePicker = null;

    private Button saveButton = null;
    private Button deleteButton = null;
    private Button cancelButton = null;

    private TextView titleView = null;
    private ListView itemList = null;

    private AlarmMainAdapter itemAdapter = null;
    private List<AlarmMainDataItem> alarmItems = null;
    private List<AlarmMainDataItem> hourItems = null;
    private List<AlarmMainDataItem> minuteItems = null;

    /**
     * Static, so one value is shared by every instance of this page, and setEditMode writes it
     * through this. initViews and initPickers read it, so set it before the view is created.
     */
    public static boolean editMode = false;
    /**
     * The alarm being edited or built. The rows, the pickers and the save paths all read and write
     * this object, and AlarmRepeatFragment is handed this same instance.
     */
    private AlarmInfo alarmInfo = new AlarmInfo();
    /**
     * Two-digit strings set by the pickers' select listeners. The save paths pass them to
     * Integer.parseInt, so they must stay numeric.
     */
    private String selectedHour = "00";
    private String selectedMinute = "00";
    /**
     * Name to save. It is seeded from alarmInfo in fillAlarmItems and changed by the name dialog.
     * On the edit path it is written into alarmInfo only after the old alarm is deleted.
     */
    private String alarmName = "";

    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }

    /**
     * Call before the view is created, because fillAlarmItems and initPickers read alarmInfo.
     */
    public void setAlarmInfo(AlarmInfo info) {
        alarmInfo = info;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: initViews creates the rows that the item handler in bindListeners
        // indexes, and initPickers needs the pickers that initViews looks up.
        rootView = inflater.inflate(R.layout.frag_speaker_alarmclock_add, null);
        initViews();
        bindListeners();
        initPickers();
        return rootView;
    }

    /**
     * Empties and drops the three lists and the alarm. Each caller in this class runs it just
     * before popping this page.
     */
    private void clearData(){
        if (alarmItems != null){
            alarmItems.clear();
            alarmItems = null;
        }
        if (hourItems != null){
            hourItems.clear();
            hourItems = null;
        }
        if (minuteItems != null){
            minuteItems.clear();
            minuteItems = null;
        }
        alarmInfo = null;
    }

    public void initViews() {

        resources = WAApplication.instance.getResources();
        hourPicker = (PickerScrollView) rootView.findViewById(R.id.vscrollview1);
        minutePicker = (PickerScrollView) rootView.findViewById(R.id.vscrollview2);

        saveButton = (Button) rootView.findViewById(R.id.vbtn1);
        deleteButton = (Button) rootView.findViewById(R.id.vbtn2);
        cancelButton = (Button) rootView.findViewById(R.id.vbtn3);

        itemList = (ListView) rootView.findViewById(R.id.vlist);
        titleView = (TextView) rootView.findViewById(R.id.vtxt1);
        hourPicker.setVisibility(View.VISIBLE);

        itemAdapter = new AlarmMainAdapter(getActivity());

        // Delete is offered only when editing an existing alarm.
        if (editMode) {
            deleteButton.setVisibility(View.VISIBLE);
            titleView.setText(resources.getString(R.string.Edit_Speaker));
        } else {
            deleteButton.setVisibility(View.GONE);
            titleView.setText(resources.getString(R.string.New_Alarm));
        }

        // The rows are built before the adapter gets the list, so the first draw shows all three.
        fillAlarmItems();
        itemAdapter.setAlarms(alarmItems);
        itemList.setAdapter(itemAdapter);
    }

    /**
     * Row order is fixed: 0 is the label, 1 is repeat and 2 is station. onItemClick, onSaveClicked
     * and handleAlarmMessage all index the list by these positions.
     */
    private void fillAlarmItems() {
        if (alarmItems == null) {
            alarmItems = new ArrayList<>();
        } else {
            alarmItems.clear();
        }

        AlarmMainDataItem alarm = new AlarmMainDataItem();
        alarm.mLabel = resources.getString(R.string.Label);
        alarm.mName = alarmInfo.getName();
        alarmName = alarm.mName;
        alarmItems.add(alarm);

        alarm = new AlarmMainDataItem();
        alarm.mLabel = resources.getString(R.string.Repeat);
        // The repeat text is derived from the trigger and special-days values, the same call
        // handleAlarmMessage repeats after a repeat change.
        alarm.mName = alarmInfo.getRepeatTime(resources, alarmInfo.getTrigger(), alarmInfo.getDaysSpecial());
        alarmItems.add(alarm);

        alarm = new AlarmMainDataItem();
        alarm.mLabel = resources.getString(R.string.Alarm_Station);
        alarm.mName = alarmInfo.getContext();
        alarmItems.add(alarm);
    }

    public void bindListeners() {

        // All three buttons share one listener, and onButtonClick tells them apart by view
        // identity.
        saveButton.setOnClickListener(buttonClickListener);
        deleteButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);

        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps directly to the rows from fillAlarmItems; any other position does
                // nothing.
                AlarmMainDataItem item = alarmItems.get(position);
                if (position == 0) {
                    showNameEditDialog(position, item.mName);
                } else if (position == 1) {
                    showRepeatPage();
                } else if (position == 2) {
                    showStationPage();
                }
            }
        });

        hourPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onSelect(AlarmMainDataItem item, int index) {
                // The picked item's text, for example "07", becomes the hour that save will parse.
                selectedHour = item.getShowItemDetail();
            }
        });

        minutePicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onSelect(AlarmMainDataItem item, int index) {
                selectedMinute = item.getShowItemDetail();
            }
        });
    }

    public void initPickers() {
        int i = 0;

        hourItems = new ArrayList<>();
        minuteItems = new ArrayList<>();
        // Hours 0 to 23 as two-digit text: i = 7 gives "07" and i = 15 gives "15".
        for (i = 0; i < 24; i++) {
            AlarmMainDataItem item = new AlarmMainDataItem();
            String hh  = (i<10 && i>=0) || (i==0) ? "0"+String.valueOf(i) : String.valueOf(i);
            item.setShowitemDetail(hh);
            hourItems.add(item);
        }

        // Minutes 0 to 59, padded the same way, so 5 gives "05".
        for (i = 0; i < 60; i++) {
            AlarmMainDataItem item = new AlarmMainDataItem();
            String mm = (i<10 && i>=0) || (i==0) ? "0"+String.valueOf(i) : String.valueOf(i);
            item.setShowitemDetail(mm);
            minuteItems.add(item);
        }

        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);

        // Default selection, used when editing finds no stored time.
        String hour = "00";
        String minute = "00";
        if (editMode) {
            // The stored UTC time is converted to local text read as 12-hour with AM/PM, then
            // turned into a 24-hour hour for the picker.
            String time = alarmInfo.utc2local(alarmInfo.getUTCTime());
            if (time != null && time.length()>0) {
                if ( alarmInfo.isAM(time) ) {
                    hour = alarmInfo.getHH(time);
                    // 12 AM is midnight, so "12" becomes "00". Other AM hours keep their text, so
                    // "09" stays "09".
                    if (Integer.parseInt(hour) == 12) {
                        hour = "00";
                    }
                } else {
                    // PM maps to 24-hour form, e.g. "07" PM -> 19 and "12" PM -> 12. Results are
                    // 12 or more, so no zero padding is needed.
                    Integer hh = Integer.parseInt(alarmInfo.getHH(time)) % 12 + 12;
                    hour = ""+hh;
                }
                minute = alarmInfo.getMM(time);
            }
        } else {
            // A new alarm starts at the current local time, padded like the picker items: 9:05
            // gives "09" and "05".
            Calendar c = Calendar.getInstance();
            int h = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);

            hour = (h>=0 && h<10) ? "0" + h : h + "";
            minute = (min>=0 && min<10) ? "0" + min : min + "";
        }

        // Selection is by text, so these strings must match the padded picker items exactly.
        hourPicker.setSelected(hour);
        minutePicker.setSelected(minute);
    }

    /**
     * Edits the label row using the alias field of a PasswordEditorDialog whose password field is
     * hidden.
     */
    private void showNameEditDialog(final int position, final String detail) {

        final PasswordEditorDialog dialog = new PasswordEditorDialog(getActivity());

        if (dialog.isShowing())
            return;

        String title = resources.getString(R.string.Please_enter_name);

        dialog.setAliasHint("");
        dialog.setPasswordVisible(false);
        dialog.setAliasText(detail);
        dialog.setTitleText(title);

        dialog.setAliasColor(resources.getColor(R.color.blue_txt_normal));
		dialog.setTitleColor(resources.getColor(R.color.blue_txt_normal));
		
		/*
		 * Set Dialog confirm/cancel buttons
		 */
        
        dialog.setButtonTexts(resources.getString(R.string.Cancel), resources.getString(R.string.Confirm));

		/*
		 * Set Dialog callbacks and display
		 */
        
    	dialog.setListener(new PasswordEditorListener() {
			
			@Override
			public void onConfirm(final Dialog dialog, final String name) {
				// The dialog closes at once. The new name reaches alarmName and row 0 through the
				// handler, and is dropped if there is no handler.
				dialog.dismiss();
				
				if (handler == null)
    	    		return;
    	    	handler.post(new Runnable() {
					
					@Override
					public void run() {
	    	            alarmName = name;
	    	            alarmItems.get(position).mName = name;
	    	            if (itemAdapter != null) {
	    	            	itemAdapter.setAlarms(alarmItems);
	    	            	itemAdapter.notifyDataSetChanged();
	    	            }
					}
				});
			}
			
			@Override
			public void onCancel() {
			}
		});
        
        dialog.show();
    }

    private void showRepeatPage() {
        // Repeat is edited on a back-stacked page that holds this same alarmInfo object, so it
        // starts from the current trigger and days.
        AlarmRepeatFragment childFragment = new AlarmRepeatFragment();
        WeakReference<AlarmRepeatFragment> childFragmentReference = new WeakReference<AlarmRepeatFragment>(childFragment);
        childFragment.setAlarmInfo(alarmInfo);
        FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, childFragment, true);
        System.gc();
    }

    private void showStationPage() {
        // The station page gets no alarm reference. It sends its pick back through
        // AlbumInfoNotifier with indexChanged 2, which matches that branch of handleAlarmMessage.
        SpeakerAlarmStationFragment childFragment = new SpeakerAlarmStationFragment();
        WeakReference<SpeakerAlarmStationFragment> childFragmentReference = new WeakReference<SpeakerAlarmStationFragment>(childFragment);
        FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, childFragment, true);
        System.gc();
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            onButtonClick(arg0);
        }
    };

    private void onButtonClick(View view) {
        if (view == saveButton) {
            onSaveClicked();
        } else if (view == deleteButton) {
            onDeleteClicked();
        } else if (view == cancelButton) {
            cancelEdit();
        }
    }

    private void onSaveClicked() {

        // Checks the rows in order and stops at the first one that is null, empty or still holds
        // its placeholder text (None_Name, Never, None_Selected), showing that row's prompt.
        // saveAlarm runs only when all three rows pass.
        String item = alarmItems.get(0).mName;
        if (item == null || item.length() <= 0 || item.equals(resources.getString(R.string.None_Name))) {
            showNameRequiredDialog();
            return;
        }

        item = alarmItems.get(1).mName;
        if (item == null || item.length() <= 0 || item.equals(resources.getString(R.string.Never))) {
            showFrequencyRequiredDialog();
            return;
        }

        item = alarmItems.get(2).mName;
        if (item == null || item.length() <= 0 || item.equals(resources.getString(R.string.None_Selected))) {
            showSongRequiredDialog();
            return;
        }
        saveAlarm();
    }

    private void onDeleteClicked() {
        deleteAlarm();
    }

    private void deleteAlarm() {
        // Without a secondary device or its controller this returns silently and shows no loading.
        // Otherwise the alarm is deleted by alarmInfo's name, and alarmCallback closes the page on
        // either outcome.
        DeviceItem deviceItem = WAApplication.instance.secondaryDevice;

        if (deviceItem == null) {
            return;
        }

        DeviceController deviceController = ServiceManager.getInstance().getController(deviceItem.uuid);
        if (deviceController == null)
            return;

        String msg = resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading(getActivity(), true, msg);

        deviceController.deleteAlarm(alarmInfo.getName(), alarmCallback);
    }

    private void cancelEdit() {
        // Leaves without saving, but still sends the same indexChanged 1 notice as the save paths
        // before clearing data and popping.
        SpeakerInfoItem infoItem = new SpeakerInfoItem();
        infoItem.indexChanged = 1;
        AlbumInfoNotifier.getInstance().notifyAlarmMainChanged(infoItem);

        // clear data
        clearData();
        FragmentHelper.popBackStack(getActivity());
    }

    private void saveAlarm() {
        // Chooses the path. Editing an alarm whose backup queue context is null or empty goes
        // straight to scheduleAlarm. A new alarm, or an edited one that has such a context, goes
        // through replaceAlarm, which backs up the queue first.
        if ( editMode && (alarmInfo.getBackQueueContext()==null || alarmInfo.getBackQueueContext().length()<=0)  ) {
            scheduleAlarm();
        } else {
            replaceAlarm();
        }
    }

    private void scheduleAlarm(){
        // Computes the next local occurrence of the picked time, converts it to a UTC string and
        // sends it. Returns silently without a secondary device or controller.
        DeviceItem deviceItem = WAApplication.instance.secondaryDevice;

        if (deviceItem == null) {
            return;
        }

        final DeviceController deviceController = ServiceManager.getInstance().getController(deviceItem.uuid);
        if (deviceController == null) {
            return;
        }

        int hour = Integer.parseInt(selectedHour);
        int minute = Integer.parseInt(selectedMinute);

        Calendar calendar = Calendar.getInstance();
        // Seconds are zeroed so the alarm fires on the minute. The current hour and minute are
        // read before the set calls below overwrite them.
        calendar.set(Calendar.SECOND, 0);
        int currHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currMinute = calendar.get(Calendar.MINUTE);
        int currAmPm = calendar.get(Calendar.AM_PM);

        // a time already passed today goes to tomorrow
        if (currHour > hour) {
            // For example, at 14:30 a pick of 09:00 gives 14 > 9, so the alarm is tomorrow at
            // 09:00. A pick of 14:30 at 14:30 stays today, since only a strictly earlier minute
            // moves the day.
            calendar.add(Calendar.DATE, 1);
        } else if ((currHour == hour) && (currMinute > minute)) {
            calendar.add(Calendar.DATE, 1);
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        // utcTime is final so the delete callback below can write it into alarmInfo.
        final String utcTime = AlarmTimeUtil.formatTime(AlarmTimeUtil.toUtc(calendar));

        String msg = resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading(getActivity(), true, msg);

        if( editMode) {
            // The stored alarm is first changed through deleteAlarm, keyed by alarmInfo's
            // name at this moment. The new time and label are applied only after that succeeds.
            deviceController.deleteAlarm(alarmInfo.getName(), new ServiceCallback(){

                @Override
                public void onSuccess(Map result) {
                    alarmInfo.setUTCTime(utcTime);
                    alarmInfo.setName(alarmName);
                    deviceController.setAlarm(alarmInfo, alarmCallback);
                }

                @Override
                public void onFailure(Throwable error) {
                    // If the old alarm can't be deleted, nothing is set; the page still hides
                    // loading, notifies, clears data and closes.
                    if (handler == null)
                        return;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            String msg = resources.getString(R.string.Failed);
                            WAApplication.instance.showToast(getActivity(), true, msg);

                            SpeakerInfoItem infoItem = new SpeakerInfoItem();
                            infoItem.indexChanged = 1;
                            AlbumInfoNotifier.getInstance().notifyAlarmMainChanged(infoItem);

                            // clear data
                            clearData();
                            FragmentHelper.popBackStack(getActivity());
                        }
                    });
                }
            });
        } else {
            // A new alarm reaches this branch from replaceAlarm, which has already written the
            // time and name into alarmInfo, so alarmInfo is sent as is.
            deviceController.setAlarm(alarmInfo, alarmCallback);
        }
    }

    private void replaceAlarm(){
        // Backs up the alarm's queue context on the device, then schedules. Returns silently
        // without a secondary device or controller.
        DeviceItem deviceItem = WAApplication.instance.secondaryDevice;

        if (deviceItem == null) {
            return;
        }

        final DeviceController deviceController = ServiceManager.getInstance().getController(deviceItem.uuid);
        if (deviceController == null) {
            return;
        }

        int hour = Integer.parseInt(selectedHour);
        int minute = Integer.parseInt(selectedMinute);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        int currHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currMinute = calendar.get(Calendar.MINUTE);
        int currAmPm = calendar.get(Calendar.AM_PM);

        // a time already passed today goes to tomorrow
        if (currHour > hour) {
            calendar.add(Calendar.DATE, 1);
        } else if ((currHour == hour) && (currMinute > minute)) {
            calendar.add(Calendar.DATE, 1);
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        final String utcTime = AlarmTimeUtil.formatTime(AlarmTimeUtil.toUtc(calendar));
        // Only a new alarm takes the time and name here. When editing, the delete callback in
        // scheduleAlarm writes them instead.
        if (!editMode) {
            alarmInfo.setUTCTime(utcTime);
            alarmInfo.setName(alarmName);
        }

        String msg = resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading(getActivity(), true, msg);

        // Scheduling starts only after the backup succeeds. scheduleAlarm shows loading again, and
        // its callbacks hide it.
        deviceController.backUpQueue(alarmInfo.getBackQueueContext(), new ServiceCallback(){

            @Override
            public void onSuccess(Map result) {
                if (handler == null)
                    return;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        scheduleAlarm();
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                // On backup failure, loading is hidden and a toast is shown, but the page stays
                // open with its data.
                if (handler == null)
                    return;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        String msg = resources.getString(R.string.Failed);
                        WAApplication.instance.showToast(getActivity(), true, msg);
                    }
                });
            }
        });
    }

    /**
     * Shared by setAlarm and deleteAlarm. Both outcomes are posted to the handler and end the same
     * way: hide loading, notify indexChanged 1, clear data and pop the page. Only the toast text
     * differs. With no handler the result is dropped and loading stays shown.
     */
    private ServiceCallback alarmCallback = new ServiceCallback() {
        @Override
        public void onSuccess(Map result) {
            if (handler == null)
                return;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    String msg = resources.getString(R.string.Success);
                    WAApplication.instance.showToast(getActivity(), true, msg);

                    SpeakerInfoItem infoItem = new SpeakerInfoItem();
                    infoItem.indexChanged = 1;
                    AlbumInfoNotifier.getInstance().notifyAlarmMainChanged(infoItem);

                    // clear data
                    clearData();
                    FragmentHelper.popBackStack(getActivity());
                }
            });
        }

        @Override
        public void onFailure(Throwable error) {
            if (handler == null)
                return;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    String msg = resources.getString(R.string.Failed);
                    WAApplication.instance.showToast(getActivity(), true, msg);

                    SpeakerInfoItem infoItem = new SpeakerInfoItem();
                    infoItem.indexChanged = 1;
                    AlbumInfoNotifier.getInstance().notifyAlarmMainChanged(infoItem);

                    // clear data
                    clearData();
                    FragmentHelper.popBackStack(getActivity());
                }
            });
        }

    };

    /**
     * Prompt for an empty label. Cancel is hidden, and either button only dismisses the dialog.
     */
    private void showNameRequiredDialog() {
        final LinkOkDialog dlg = new LinkOkDialog(getActivity());

        dlg.setAliasText(resources.getString(R.string.Please_enter_name));
        dlg.setAliasColor(resources.getColor(R.color.blue_txt_normal));
        dlg.setCancelVisible(false);
        dlg.setButtonTexts(resources.getString(R.string.Cancel), resources.getString(R.string.Confirm));

        dlg.setListener(new LinkOkListener() {

            @Override
            public void onConfirm(final Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(final Dialog dialog) {
                dialog.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Same prompt shape as showNameRequiredDialog, for a repeat row that is empty or still Never.
     */
    private void showFrequencyRequiredDialog() {
        final LinkOkDialog dlg = new LinkOkDialog(getActivity());

        dlg.setAliasText(resources.getString(R.string.Please_select_the_clock_frequency));
        dlg.setAliasColor(resources.getColor(R.color.blue_txt_normal));
        dlg.setCancelVisible(false);
        dlg.setButtonTexts(resources.getString(R.string.Cancel), resources.getString(R.string.Confirm));

        dlg.setListener(new LinkOkListener() {

            @Override
            public void onConfirm(final Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(final Dialog dialog) {
                dialog.dismiss();
            }
        });

        dlg.show();
    }


    /**
     * Same prompt shape, for a station row that is empty or still None_Selected.
     */
    private void showSongRequiredDialog() {
        final LinkOkDialog dlg = new LinkOkDialog(getActivity());

        dlg.setAliasText(resources.getString(R.string.Please_select_the_alarm_clock_song));
        dlg.setAliasColor(resources.getColor(R.color.blue_txt_normal));
        dlg.setCancelVisible(false);
        dlg.setButtonTexts(resources.getString(R.string.Cancel), resources.getString(R.string.Confirm));

        dlg.setListener(new LinkOkListener() {

            @Override
            public void onConfirm(final Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(final Dialog dialog) {
                dialog.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Redraws the list from the current rows, which handleAlarmMessage has already changed in
     * place.
     */
    private void refreshList() {
        if (handler == null)
            return;

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (itemAdapter != null) {
                    itemAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AlbumMessage) {

            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    handleAlarmMessage((AlbumMessage) data);
                }
            });
        }
    }

    /**
     * indexChanged 1 copies the trigger and special days from the message's alarm and rewrites row
     * 1's repeat text. indexChanged 2 copies the context and backup queue context and shows the
     * context in row 2. Other message types change nothing, while other indexChanged values on
     * this type still refresh the list.
     */
    private void handleAlarmMessage(AlbumMessage message) {
        if (message.getType() == MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED) {
            SpeakerInfoItem infoItem = (SpeakerInfoItem) message.getData();
            if (infoItem.indexChanged == 1) {
                AlarmMainDataItem item = alarmItems.get(1);

                alarmInfo.setTrigger(infoItem.mCurrAlarm.getTrigger());
                alarmInfo.setDaysSpecial(infoItem.mCurrAlarm.getDaysSpecial());
                item.mName =  alarmInfo.getRepeatTime(resources, alarmInfo.getTrigger(), alarmInfo.getDaysSpecial());

                alarmItems.set(1, item);
            } else if (infoItem.indexChanged == 2) {
                alarmInfo.setContext(infoItem.mCurrAlarm.getContext());
                // The backup queue context stored here later decides which path saveAlarm takes,
                // and it is what replaceAlarm backs up.
                alarmInfo.setBackupQueueContext(infoItem.mCurrAlarm.getBackQueueContext());

                AlarmMainDataItem item = alarmItems.get(2);
                item.mName = alarmInfo.getContext();
                alarmItems.set(2, item);
            }
            refreshList();
        }
    }
}
