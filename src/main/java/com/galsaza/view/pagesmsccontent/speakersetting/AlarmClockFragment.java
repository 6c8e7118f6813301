/*
 * Lists the alarms of the application's secondary device and opens an add or edit screen for an
 * alarm. When the activity is created, it shows a loading indicator, sets a 20-second delayed hide
 * and asks the device's controller for its alarm list. The callback reads the reply's
 * "AlarmContext" entry, hands it to the adapter and hides the indicator. UI work goes through the
 * inherited handler, and each step returns without acting when that handler is null. Alarm-changed
 * album messages with a nonzero index change start a fresh fetch.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.galsaza.adapter.alarm.AlarmListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.SpeakerInfoItem;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class AlarmClockFragment extends SpeakerSettingBaseFragment
{
    private ListView listView = null;
    private Button addButton = null;
    private AlarmListAdapter adapter = null;
    private View footerView = null;
    private RelativeLayout footerLayout = null;
    private boolean isPending = false;

    /**
     * Receives the controller's reply, which is not assumed to arrive on the UI thread, so the
     * list update is posted to the handler. On failure only the indicator is hidden, and the list
     * keeps its current contents.
     */
    private ServiceCallback responseCallback = new ServiceCallback()
    {
        @Override
        public void onSuccess(Map map)
        {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Unchecked cast of the reply's "AlarmContext" value. If the key is absent,
                    // null reaches the adapter's setAlarms.
                    List localList = (List)map.get("AlarmContext");
                    // updateAdapter posts again, so the adapter changes one handler turn after
                    // this runnable runs.
                    updateAdapter(localList);
                    hideLoading();
                }
            });
        }

        @Override
        public void onFailure(Throwable paramAnonymousThrowable)
        {
            hideLoading();
        }
    };

    /**
     * Empties the adapter's own alarm list object in place rather than replacing it. Does nothing
     * when the adapter or its list is null.
     */
    private void clearAdapterList()
    {
        if (adapter != null)
        {
            List<AlarmInfo> localList = adapter.getAlarms();
            if (localList != null) {
                localList.clear();
            }
        }
    }

    /**
     * Reads the secondary device from the application and finds its controller by uuid. If either
     * is absent, no callback will ever come, so the indicator is hidden here.
     */
    private void fetchAlarmsFromDevice()
    {
        DeviceItem device;
        DeviceController controller;
        device = WAApplication.instance.secondaryDevice;
        if (device == null)
        {
            hideLoading();
            return;
        }

        controller = ServiceManager.getInstance().getController(device.uuid);
        if (controller == null)
        {
            hideLoading();
            return;
        }

        controller.getAlarmList(responseCallback);
    }

    /**
     * Posting lets this be called from the controller callback as well as from the UI thread.
     */
    private void hideLoading()
    {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * Must run after initViews, because it dereferences addButton, listView and adapter, which are
     * null until then.
     */
    public void initListeners()
    {
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramAnonymousView)
            {
                // Clears the shown alarms before popping this fragment off the back stack.
                clearAdapterList();
                FragmentHelper.popBackStack(getActivity());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                View clickedView = view;

                // Only the footer row reacts here. Taps on alarm rows reach this fragment through
                // the adapter's action listener below.
                if (clickedView != footerView) {
                    return;
                }

                // A new alarm starts with trigger Never and the placeholder name and context
                // strings. It is passed to the add screen in non-edit mode.
                AlarmInfo emptyAlarm = new AlarmInfo();
                SpeakerAlarmAddFragment addFragment = new SpeakerAlarmAddFragment();
                WeakReference alarmAddFragment = new WeakReference<>(addFragment);
                emptyAlarm.setTrigger(AlarmInfo.AlarmTrigger.Never);
                emptyAlarm.setName(WAApplication.instance.getResources().getString(R.string.None_Name));
                emptyAlarm.setContext(WAApplication.instance.getResources().getString(R.string.None_Selected));

                ((SpeakerAlarmAddFragment)alarmAddFragment.get()).setAlarmInfo(emptyAlarm);
                ((SpeakerAlarmAddFragment)alarmAddFragment.get()).setEditMode(false);

                // Shows the screen in the vedit_device_frame container, with the same trailing
                // true flag as the edit path.
                FragmentHelper.addFragment(
                        getActivity(),
                        R.id.vedit_device_frame,
                        addFragment,
                true);

                System.gc();
            }
        });
        // Edit path: the adapter reports the chosen alarm, and that AlarmInfo object is given to a
        // new screen in edit mode.
        adapter.setOnAlarmActionListener(new AlarmListAdapter.OnAlarmActionListener()
        {
            @Override
            public void onAlarmAction(AlarmInfo alarmInfo)
            {
                if (handler == null) {
                    return;
                }

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        new AlarmInfo();
                        AlarmInfo inf   = alarmInfo;
                        SpeakerAlarmAddFragment editFragment = new SpeakerAlarmAddFragment();
                        WeakReference newFragment       = new WeakReference<>(editFragment);

                        ((SpeakerAlarmAddFragment)newFragment.get()).setEditMode(true);
                        ((SpeakerAlarmAddFragment)newFragment.get()).setAlarmInfo(inf);

                        FragmentHelper.addFragment(
                            getActivity(),
                            R.id.vedit_device_frame,
                            editFragment,
                            true
                        );
                        System.gc();
                    }
                });
            }
        });
    }

    /**
     * Needs rootView already inflated. The adapter also receives the handler. The inflated footer
     * row is the "add" entry shown after all alarms.
     */
    public void initViews()
    {
        resources   = WAApplication.instance.getResources();
        listView    = (ListView)rootView.findViewById(R.id.vlist);
        addButton   = (Button)rootView.findViewById(R.id.vbtn1);

        adapter     = new AlarmListAdapter(getActivity(), handler);
        listView.setAdapter(adapter);

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_alarmclock_add, null);

        this.footerLayout   = (RelativeLayout)this.footerView.findViewById(R.id.vlayout1);
        this.listView.addFooterView(this.footerView);
    }

    /**
     * The first request is made here, after onCreateView has built the views, so the loading
     * dialog has an activity to attach to.
     */
    @Override
    public void onActivityCreated(Bundle paramBundle)
    {
        super.onActivityCreated(paramBundle);
        requestAlarmList();
    }

    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle bundle)
    {
        // Inflated without a parent. initViews reads from rootView, so it must be set first.
        rootView = paramLayoutInflater.inflate(R.layout.frag_speaker_alarmclock, null);

        initViews();
        initListeners();
        setupExtras();
        return rootView;
    }

    /**
     * The delayed hide is never removed when a reply arrives. For example, if a reply arrives
     * after 3 s, the indicator is hidden then, and showLoading(false) runs again at 20 s. With a
     * null handler, the method returns after showing the indicator and does not fetch.
     */
    private void requestAlarmList()
    {
        String str = resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading(getActivity(), true, str);

        if (handler == null) {
            return;
        }

        // Hide the loading indicator after 20 seconds in case no response arrives
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000L);

        fetchAlarmsFromDevice();
    }

    public void setupExtras() {
    }

    /**
     * Marked final so the posted runnable can read it. Null-checking the adapter covers a reply
     * that arrives before initViews has run.
     */
    private void updateAdapter(final List<AlarmInfo> paramList)
    {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (adapter == null) {
                    return;
                }

                adapter.setAlarms(paramList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Observer entry point. Any data that is not an AlbumMessage is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AlbumMessage) {
            handleAlbumMessage((AlbumMessage)data);
        }
    }

    private void handleAlbumMessage(AlbumMessage albumMessage) {
        if (albumMessage.getType() != MessageAlbumType.TYPE_ALARM_MAIN_CHANGED) {
            return;
        }

        // For this message type, the data is cast to SpeakerInfoItem. An indexChanged of 0 means
        // no refetch. A refetch does not show the indicator, but its early-exit paths still call
        // hideLoading.
        SpeakerInfoItem speakerInfo = (SpeakerInfoItem) albumMessage.getData();
        if (speakerInfo.indexChanged != 0)
        {
            if (handler != null)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fetchAlarmsFromDevice();
                    }
                });
            }
        }
    }

}
