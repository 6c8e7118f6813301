/*
 * Shows each alarm as a swipeable row with its local time, AM/PM mark, name, repeat text and an
 * on/off toggle, and sends toggle and delete actions to the controller of the application's
 * secondary device. The swipe base class calls newView to inflate a row and attach a listener that
 * enables the row's second swipe child only while the row is open, then calls bindView to fill
 * that row for a position. Toggle and delete show a loading indicator and call the controller
 * asynchronously. In both callbacks they hide the indicator, toast the outcome and call refresh,
 * which posts a redraw that also closes all open rows. The edit button only hands the alarm to the
 * registered OnAlarmActionListener.
 */
package com.galsaza.adapter.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.views.view.swipelayout.SwipeLayout;
import com.views.view.swipelayout.SwipeListAdapter;
import com.views.view.swipelayout.SwipeListener;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo.AlarmEnable;

/**
 * AlarmListAdapter 闹钟列表详细
 *
 */
public class AlarmListAdapter extends SwipeListAdapter {

    /**
     * Cast to Activity for every loading and toast call, so it must be an Activity.
     */
    private Context context = null;
    /**
     * Shared by reference with whoever called setAlarms: a successful delete removes the alarm
     * from this same list object.
     */
    private List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
    private Resources resources = null;
    /**
     * Used to post refresh work; when null, refresh does nothing, so the list is not redrawn after
     * a toggle or delete.
     */
    private Handler handler = null;
    public OnAlarmActionListener actionListener = null;

    public AlarmListAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        resources = WAApplication.instance.getResources();
    }

    /**
     * 设置闹钟数据
     *
     * @param alarms
     */
    public void setAlarms(List<AlarmInfo> alarms) {
        // Stores the caller's list without copying; a null list gives a count of zero.
        this.alarms = alarms;
        notifyDataSetChanged();
    }

    /**
     * 获取当前所有闹钟
     *
     * @return
     */
    public List<AlarmInfo> getAlarms() {
        return alarms;
    }

    @Override
    public int getCount() {
        return alarms == null ? 0 : alarms.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the AlarmInfo; rows read from the alarms list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View newView(int position, ViewGroup parent) {


        View convertView = LayoutInflater.from(context).inflate(R.layout.item_alarmclock_main, null);
        // Every position yields the same view id, so this is the row's single swipe layout.
        SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutId(position));

        swipeLayout.addSwipeListener(new SwipeListener() {

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                super.onOpen(swipeLayout);
                // Child index 1 of the swipe layout and all its descendants are enabled only while
                // the row is swiped open, so they take input only in that state.
                setSwipeChildEnabled(swipeLayout, true);
            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                super.onClose(swipeLayout);
                setSwipeChildEnabled(swipeLayout, false);
            }

            private void setSwipeChildEnabled(SwipeLayout swipeLayout, boolean isEnabled) {
                View swipeChild = swipeLayout.getChildAt(1);

                setViewEnabled(swipeChild, isEnabled);
            }
        });
        return convertView;
    }

    @Override
    public void bindView(int position, View convertView) {
        TextView timeLabel = (TextView) convertView.findViewById(R.id.vtxt1);
        TextView ampmLabel = (TextView) convertView.findViewById(R.id.vtxt2);
        TextView nameLabel = (TextView) convertView.findViewById(R.id.vtxt3);
        TextView repeatLabel = (TextView) convertView.findViewById(R.id.vtxt4);

        ToggleButton triggerToggle = (ToggleButton) convertView.findViewById(R.id.vtogglebtn1);

        Button deleteButton = (Button) convertView.findViewById(R.id.vbtn1);
        Button editButton = (Button) convertView.findViewById(R.id.vbtn2);
        RelativeLayout sectionLayout = (RelativeLayout) convertView.findViewById(R.id.vlayout1);
        SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutId(position));

        final AlarmInfo alarm = alarms.get(position);

        String alarmTime = alarm.getUTCTime();

        // The stored time is UTC; the converted local time decides both the shown hour and minute
        // and the AM/PM label.
        String localTime = alarm.utc2local(alarmTime);

        boolean isAm = alarm.isAM(localTime);
        // 本地时间为空时不显示时间
        if (localTime != null) {
            timeLabel.setText(alarm.getHH(localTime) + ":" + alarm.getMM(localTime));
        }

        if (isAm) {
            ampmLabel.setText("AM");
        } else {
            ampmLabel.setText("PM");
        }
        nameLabel.setText(alarm.getName());

        // Repeat text is built from the alarm's trigger and special days, with resources passed in
        // for its wording.
        repeatLabel.setText(alarm.getRepeatTime(resources, alarm.getTrigger(), alarm.getDaysSpecial()));

        boolean isEnabled = alarm.getEnable() == AlarmEnable.Enable;
        // The old listener is cleared before setChecked so that rebinding a recycled row to
        // another alarm does not fire the previous listener and send an unwanted setAlarm.
        triggerToggle.setOnCheckedChangeListener(null);
        triggerToggle.setChecked(isEnabled);
        triggerToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Captures the alarm bound at this time; a later rebind replaces this listener.
                setAlarmEnabled(alarm, isChecked);
            }
        });

        // Disabled alarms get a gray section background and gray text, and enabled ones a
        // transparent background and blue text. Both branches set all four labels, so a recycled
        // row takes the new colors.
        if (!isEnabled) {
            sectionLayout.setBackgroundColor(resources.getColor(R.color.vlist_sperator_gray));
            int color = resources.getColor(R.color.gray);
            timeLabel.setTextColor(color);
            ampmLabel.setTextColor(color);
            nameLabel.setTextColor(color);
            repeatLabel.setTextColor(color);
        } else {
            sectionLayout.setBackgroundColor(resources.getColor(R.color.transparent));
            int color = resources.getColor(R.color.blue_txt_normal);
            timeLabel.setTextColor(color);
            ampmLabel.setTextColor(color);
            nameLabel.setTextColor(color);
            repeatLabel.setTextColor(color);
        }

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAlarm(alarm);
            }
        });

        editButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit does nothing until a listener is registered.
                if (actionListener != null) {
                    actionListener.onAlarmAction(alarm);
                }
            }
        });
    }

    /**
     * Enables or disables a view and then, depth first, every descendant; a null view is ignored.
     */
    private void setViewEnabled(View view, boolean isEnabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(isEnabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                View child = group.getChildAt(i);
                setViewEnabled(child, isEnabled);
            }
        }

    }

    @Override
    public int getSwipeLayoutId(int position) {
        return R.id.vswipe;
    }

    /**
     * Applies the toggle state to the in-memory alarm first, then sends the whole alarm to the
     * device. Returns without a request if there is no secondary device or no controller for its
     * uuid.
     */
    private void setAlarmEnabled(final AlarmInfo alarm, boolean isEnabled) {
        DeviceItem device = WAApplication.instance.secondaryDevice;
        if (device == null) {
            return;
        }

        DeviceController controller = ServiceManager.getInstance().getController(device.uuid);
        if (controller == null) {
            return;
        }

        String msg = resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading((Activity) context, true, msg);

        // Saved so a failed request can put the alarm back: toggling an Enable alarm off sets
        // Disable now, and onFailure restores Enable before the redraw.
        final AlarmEnable previousEnable = alarm.getEnable();

        AlarmEnable newEnable = isEnabled ? AlarmEnable.Enable : AlarmEnable.Disable;

        alarm.setEnable(newEnable);

        controller.setAlarm(alarm, new ServiceCallback() {
            @Override
            public void onSuccess(Map result) {
                String okMsg = resources.getString(R.string.Set_success);
                WAApplication.instance.showToast((Activity) context, true, okMsg);
                WAApplication.instance.showLoading((Activity) context, false, null);

                // The redraw rebinds rows, so the row is recolored from the new enable state.
                refresh();
            }

            @Override
            public void onFailure(Throwable error) {
                String errMsg = resources.getString(R.string.Set_fail);
                WAApplication.instance.showToast((Activity) context, true, errMsg);
                WAApplication.instance.showLoading((Activity) context, false, null);

                alarm.setEnable(previousEnable);
                // After restoring, bindView sets the toggle back without a new request, because
                // the listener is cleared before setChecked.
                refresh();
            }
        });
    }

    /**
     * Deletes by alarm name on the device; the local list changes only after the device confirms.
     */
    private void deleteAlarm(final AlarmInfo alarm) {
        DeviceItem device = WAApplication.instance.secondaryDevice;
        if (device == null) {
            return;
        }

        DeviceController controller = ServiceManager.getInstance().getController(device.uuid);
        if (controller == null) {
            return;
        }

        String msg = resources.getString(R.string.Please_wait);

        WAApplication.instance.showLoading((Activity) context, true, msg);

        controller.deleteAlarm(alarm.getName(), new ServiceCallback() {
            @Override
            public void onSuccess(Map result) {
                String okMsg = resources.getString(R.string.Set_success);
                WAApplication.instance.showToast((Activity) context, true, okMsg);
                WAApplication.instance.showLoading((Activity) context, false, null);

                // List.remove(Object) removes the first element equal to this alarm from the
                // shared list.
                alarms.remove(alarm);

                refresh();
            }

            @Override
            public void onFailure(Throwable error) {
                String errMsg = resources.getString(R.string.Set_fail);
                WAApplication.instance.showToast((Activity) context, true, errMsg);
                WAApplication.instance.showLoading((Activity) context, false, null);

                // On failure the row stays, and the redraw only closes its open swipe state.
                refresh();
            }
        });
    }

    /**
     * Posting through the handler runs the redraw on the handler's thread rather than the
     * callback's; closeAllItems then shuts every swiped row.
     */
    private void refresh() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                closeAllItems();
            }
        });
    }

    public void setOnAlarmActionListener(OnAlarmActionListener listener) {
        actionListener = listener;
    }

    /**
     * Receives the alarm whose edit button was tapped.
     */
    public interface OnAlarmActionListener {
        /**
         * 闹钟项的动作
         *
         * @param alarm
         */
        public void onAlarmAction(AlarmInfo alarm);
    }
}
