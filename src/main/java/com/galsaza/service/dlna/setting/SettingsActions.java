package com.galsaza.service.dlna.setting;

import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.service.dlna.DlnaInvoker;

import java.util.Map;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfoParser;

/**
 * Alarm actions of the RenderingControl service (see com.galsaza.service.dlna package-info).
 */
public class SettingsActions {
    private static final String S = DlnaInvoker.RENDERING_CONTROL;

    /** The alarms as a List of AlarmInfo under "AlarmContext". */
    public static void getAlarmList(Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "GetAlarmList", new DlnaInvoker.ResultMapper() {
            @Override
            public Map map(Map output) {
                Object xml = output.get("AlarmContext");
                output.put("AlarmContext", AlarmInfoParser.parseAlarmList(xml == null ? "" : xml.toString()));
                return output;
            }
        }, cb, "InstanceID", 0);
    }

    public static void deleteAlarm(Device device, String alarmName, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "DeleteAlarm", cb, "InstanceID", 0, "AlarmName", alarmName);
    }

    /** Adds the alarm, or replaces the one of the same name. */
    public static void setAlarm(Device device, AlarmInfo info, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "SetAlarm", cb, "InstanceID", 0, "AlarmContext", AlarmInfo.convert2AlarmXml(info));
    }
}
