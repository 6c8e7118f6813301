/*
 * Looks up a named service and action on a Cling Device, fills the invocation from alternating
 * name/value inputs and runs it asynchronously on the application's control point. The outputs are
 * copied into a map, optionally passed through a ResultMapper, and handed to the ServiceCallback.
 * Each early check and each Cling failure goes through fail, which wraps the message in an
 * Exception. Nothing is reported when cb is null.
 */
package com.galsaza.service.dlna;

import com.galsaza.app.WAApplication;
import com.galsaza.service.callback.ServiceCallback;

import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDAServiceType;

/**
 * Runs one action (see package-info for the list) on a service of a speaker through the app's
 * control point. The output arguments reach the callback as a Map; a missing device, service,
 * action or control point, and a failed invocation, reach onFailure.
 */
public class DlnaInvoker {
    public static final String AV_TRANSPORT = "AVTransport";
    public static final String RENDERING_CONTROL = "RenderingControl";
    public static final String PLAY_QUEUE = "urn:ixbenix-com:serviceId:PlayQueue";

    /** Outputs may be rewritten before they reach the callback. */
    public interface ResultMapper {
        Map map(Map output);
    }

    /**
     * PLAY_QUEUE is matched by its full service ID. Any other name is looked up as a UDA service
     * type in the schemas-upnp-org namespace, so "AVTransport" finds the standard transport
     * service.
     */
    public static Service findService(Device device, String service) {
        if (PLAY_QUEUE.equals(service)) {
            return device.findService(ServiceId.valueOf(PLAY_QUEUE));
        }
        return device.findService(new UDAServiceType(service));
    }

    /** inputs: name, value, name, value ... */
    public static void invoke(Device device, String service, String actionName, ServiceCallback cb, Object... inputs) {
        invoke(device, service, actionName, null, cb, inputs);
    }

    public static void invoke(Device device, String service, String actionName, final ResultMapper mapper,
                              final ServiceCallback cb, Object... inputs) {
        if (device == null) {
            fail(cb, actionName + ": device is null");
            return;
        }
        Service svc = findService(device, service);
        Action action = svc == null ? null : svc.getAction(actionName);
        if (action == null) {
            fail(cb, actionName + ": no such action on " + service);
            return;
        }
        if (WAApplication.instance == null || WAApplication.instance.upnpService == null) {
            fail(cb, actionName + ": UPnP service not bound");
            return;
        }
        ActionInvocation invocation = new ActionInvocation(action);
        // Inputs are read in pairs, and an odd trailing element is dropped, so ("InstanceID", 0,
        // "Speed") sets only InstanceID. Names go through String.valueOf, while values are passed
        // as given.
        for (int i = 0; i + 1 < inputs.length; i += 2) {
            invocation.setInput(String.valueOf(inputs[i]), inputs[i + 1]);
        }
        WAApplication.instance.upnpService.getControlPoint().execute(new org.teleal.cling.controlpoint.ActionCallback(invocation) {
            @Override
            public void success(ActionInvocation invocation) {
                if (cb == null) {
                    return;
                }
                // The outputs are copied into a HashMap that the mapper may change in place, as
                // SettingsActions does when it swaps the alarm XML for a parsed list.
                Map result = new HashMap<String, Object>(invocation.getOutputMap());
                if (mapper != null) {
                    // An exception from the mapper becomes onFailure, so a result that cannot be
                    // parsed never reaches onSuccess.
                    try {
                        result = mapper.map(result);
                    } catch (Exception e) {
                        cb.onFailure(e);
                        return;
                    }
                }
                cb.onSuccess(result);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                fail(cb, defaultMsg);
            }
        });
    }

    private static void fail(ServiceCallback cb, String message) {
        if (cb != null) {
            cb.onFailure(new Exception(message));
        }
    }
}
