/*
 * Lets the user pick when an alarm repeats, from a list with a Once row followed by Sunday and
 * then Monday to Saturday, each toggled through RepeatAdapter. A save button turns the selection
 * into an AlarmInfo trigger and day pattern. populateDays seeds the rows from the AlarmInfo passed
 * to setAlarmInfo, so that call has to come before onCreateView. Toggles are applied through the
 * base class handler, where Once and the weekdays are kept mutually exclusive. Saving hands a
 * SpeakerInfoItem to the shared AlbumInfoNotifier instance, releases the fragment's list and
 * alarm, and pops the back stack.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.galsaza.adapter.alarm.RepeatAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.alarm.AlarmOption;
import com.galsaza.model.alarm.SpeakerInfoItem;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class AlarmRepeatFragment extends SpeakerSettingBaseFragment {

    private ListView alarmListView = null;
    private Button saveButton = null;

    /**
     * Row order is fixed by populateDays: index 0 is Once, index 1 is Sunday, and indexes 2 to 7
     * are Monday to Saturday. Both the save logic and updateDaySelection depend on this order.
     */
    private List<AlarmOption> dayItems = new ArrayList<>();
    private RepeatAdapter dayAdapter = null;
    /**
     * Read by populateDays when the views are built; releaseState sets it to null.
     */
    private AlarmInfo alarmInfo = new AlarmInfo();

    /**
     * Only affects the list if it is called before onCreateView, since initViews builds the rows
     * from this value.
     */
    public void setAlarmInfo(AlarmInfo alarmInfo) {
        this.alarmInfo = alarmInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated. A reused view is first detached
        // from its old parent, because an Android View can only have one parent at a time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_repeat, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        initViews();
        bindListeners();
        onViewsReady();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on save after the notifier has been called. Afterwards dayItems is null, which is why
     * the toggle listener checks it before use.
     */
    private void releaseState() {
        if (dayItems != null) {
            dayItems.clear();
            dayItems = null;
        }

        alarmInfo = null;
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();

        alarmListView = rootView.findViewById(R.id.vlist);
        saveButton = rootView.findViewById(R.id.vbtn1);

        // Clearing first keeps a reused root view from showing the rows twice, since populateDays
        // only appends.
        dayItems.clear();
        populateDays();
        dayAdapter = new RepeatAdapter(getActivity());
        dayAdapter.setRepeats(dayItems);

        alarmListView.setAdapter(dayAdapter);
    }

    @Override
    public void bindListeners() {
        dayAdapter.setOnToggleListener(new RepeatAdapter.OnRepeatToggleListener() {
            @Override
            public void onToggle(final int position, final boolean isOn) {
                // Toggles are ignored once releaseState has emptied the list, and when the base
                // class handler is missing.
                if (dayItems != null && dayItems.size() > 0) {
                    if (handler == null) return;

                    // The change is posted to the handler instead of being applied inside the
                    // adapter callback. The adapter then gets the same list back and is refreshed,
                    // so rows switched off by the exclusivity rule are redrawn.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateDaySelection(position, isOn);
                            if (dayAdapter == null) return;
                            dayAdapter.setRepeats(dayItems);
                            dayAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) return;

                SpeakerInfoItem speakerInfo = new SpeakerInfoItem();
                speakerInfo.indexChanged = 1;

                int nSize = dayItems.size();
                int bEveryDay = 0;
                int bNever = 0;
                // Seven slots, the list size minus the Once row, are written in Monday-to-Sunday
                // order. Monday to Saturday go in slots 0 to 5, and Sunday (list index 1) goes in
                // the last slot.
                char[] daySelected = new char[nSize-1];

                //check once item
                if(dayItems.get(0).enabled == true) {
                    // With Once on, the day rows are not read, and the pattern is seven zeros.
                    speakerInfo.mCurrAlarm.setTrigger(AlarmInfo.AlarmTrigger.Once);
                    String daysPat = "0:0:0:0:0:0:0";
                    speakerInfo.mCurrAlarm.setDaysSpecial(daysPat);
                } else {
                    //check Sunday item, stored as the last day
                    if(true == dayItems.get(1).enabled) {

                        // bEveryDay starts at 1 only if Sunday is on, and any weekday that is off
                        // drops it. bNever starts at 1 only if Sunday is off, and any weekday that
                        // is on drops it.
                        bEveryDay = 1;
                        daySelected[nSize-2] = '1';
                    } else {
                        bEveryDay = 0;
                        bNever = 1;
                        daySelected[nSize-2] = '0';
                    }
                    // List index i maps to slot i-2, so Monday (index 2) lands in slot 0 and
                    // Saturday (index 7) in slot 5.
                    for (int i=2; i<nSize; i++) {
                        //check Mon ~ Sat
                        if (dayItems.get(i).enabled == false) {
                            bEveryDay = 0;
                            daySelected[i-2] = '0';
                        } else {
                            bNever = 0;
                            daySelected[i-2] = '1';
                        }
                    }
                    // With nothing selected the trigger is Never, and the days pattern is left as
                    // it was.
                    if(1 == bNever) {
                        speakerInfo.mCurrAlarm.setTrigger(AlarmInfo.AlarmTrigger.Never);
                    } else {
                        // Example: Monday and Wednesday on with Sunday off gives 1:0:1:0:0:0:0 and
                        // EveryWeek. All seven on gives 1:1:1:1:1:1:1 and EveryDay. Only Sunday on
                        // gives 0:0:0:0:0:0:1 and EveryWeek.
                        StringBuffer sb = new StringBuffer();
                        for (int i=0; i<daySelected.length; i++) {
                            sb.append(daySelected[i]);
                            if (i < daySelected.length-1) sb.append(':');
                        }
                        if(bEveryDay == 1) {
                            speakerInfo.mCurrAlarm.setTrigger(AlarmInfo.AlarmTrigger.EveryDay);
                        } else {
                            speakerInfo.mCurrAlarm.setTrigger(AlarmInfo.AlarmTrigger.EveryWeek);
                        }

                        speakerInfo.mCurrAlarm.setDaysSpecial(sb.toString());
                    }
                }
                AlbumInfoNotifier.getInstance().notifyContextChanged(speakerInfo);

                // State is released after the notifier has been given the result and before the
                // screen is left.
                releaseState();
                FragmentHelper.popBackStack(getActivity());
            }
        });
    }

    @Override
    public void onViewsReady() { }

    /**
     * Keeps Once exclusive. Turning Once on switches every day off, turning any day on switches
     * Once off, and turning a row off only touches that row. Example: with Monday and Friday on,
     * switching Once on leaves only row 0 enabled.
     */
    private void updateDaySelection(final int position, final boolean isOn) {
        if (position == 0) {
            if (isOn) {
                dayItems.get(0).enabled = true;
                for (int i = 1, size = dayItems.size(); i < size; i++) {
                    dayItems.get(i).enabled = false;
                }
            } else {
                dayItems.get(0).enabled = false;
            }
        } else {
            if (isOn) {
                dayItems.get(0).enabled = false;
                dayItems.get(position).enabled = true;
            } else {
                dayItems.get(position).enabled = false;
            }
        }
    }

    private void populateDays() {
        AlarmOption once = new AlarmOption();
        once.value = resources.getString(R.string.Once);

        AlarmOption sun = new AlarmOption();
        sun.value = resources.getString(R.string.Sunday);

        AlarmOption mon = new AlarmOption();
        mon.value = resources.getString(R.string.Monday);

        AlarmOption tus = new AlarmOption();
        tus.value = resources.getString(R.string.Tuesday);

        AlarmOption wed = new AlarmOption();
        wed.value = resources.getString(R.string.Wednesday);

        AlarmOption thu = new AlarmOption();
        thu.value = resources.getString(R.string.Thursday);

        AlarmOption fri = new AlarmOption();
        fri.value = resources.getString(R.string.Friday);

        AlarmOption sat = new AlarmOption();
        sat.value = resources.getString(R.string.Saturday);

        // A null AlarmInfo or a null trigger falls to the else branch, where every row starts off.
        if (alarmInfo != null && alarmInfo.getTrigger() != null) {
            AlarmInfo.AlarmTrigger trigger = alarmInfo.getTrigger();

            if (trigger.equals(AlarmInfo.AlarmTrigger.Once)) {
                once.enabled = true;

                sun.enabled = false;
                mon.enabled = false;
                tus.enabled = false;
                wed.enabled = false;
                thu.enabled = false;
                fri.enabled = false;
                sat.enabled = false;
            } else if (trigger.equals(AlarmInfo.AlarmTrigger.EveryDay)) {
                once.enabled = false;

                sun.enabled = true;
                mon.enabled = true;
                tus.enabled = true;
                wed.enabled = true;
                thu.enabled = true;
                fri.enabled = true;
                sat.enabled = true;
            } else if (trigger.equals(AlarmInfo.AlarmTrigger.EveryWeek)) {
                // The stored pattern is colon-separated in Monday-to-Sunday order, the same order
                // the save button writes, so field 6 is Sunday and at least seven fields are
                // needed. Days marked with anything other than 1 are not touched here.
                String[] selectedWeeks = alarmInfo.getDaysSpecial().split(":");

                if (selectedWeeks[0].equals("1")) mon.enabled = true;
                if (selectedWeeks[1].equals("1")) tus.enabled = true;
                if (selectedWeeks[2].equals("1")) wed.enabled = true;
                if (selectedWeeks[3].equals("1")) thu.enabled = true;
                if (selectedWeeks[4].equals("1")) fri.enabled = true;
                if (selectedWeeks[5].equals("1")) sat.enabled = true;
                if (selectedWeeks[6].equals("1")) sun.enabled = true;
            }

            // Rows are added in the order the save logic and updateDaySelection rely on, whatever
            // the trigger.
            dayItems.add(once);
            dayItems.add(sun);
            dayItems.add(mon);
            dayItems.add(tus);
            dayItems.add(wed);
            dayItems.add(thu);
            dayItems.add(fri);
            dayItems.add(sat);
        } else {
            once.enabled = false;

            sun.enabled = false;
            mon.enabled = false;
            tus.enabled = false;
            wed.enabled = false;
            thu.enabled = false;
            fri.enabled = false;
            sat.enabled = false;

            dayItems.add(once);
            dayItems.add(sun);
            dayItems.add(mon);
            dayItems.add(tus);
            dayItems.add(wed);
            dayItems.add(thu);
            dayItems.add(fri);
            dayItems.add(sat);
        }
    }
}
