/*
 * Keeps a process-wide map from speaker uuid to DeviceController. A controller is released
 * whenever it leaves the map, whether it is replaced, removed or cleared.
 */
package com.galsaza.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one DeviceController per speaker uuid. A controller taken out of it is released, so its
 * timers and side channel stop with it.
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<String, DeviceController> controllers = new ConcurrentHashMap<String, DeviceController>();

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public DeviceController getController(String uuid) {
        if (uuid == null) {
            return null;
        }
        return controllers.get(uuid);
    }

    /**
     * Putting a new controller under a known uuid releases the old one, but putting the same
     * instance again releases nothing. ConcurrentHashMap rejects a null uuid or controller with
     * NullPointerException.
     */
    public void putController(String uuid, DeviceController controller) {
        DeviceController old = controllers.put(uuid, controller);
        if (old != null && old != controller) {
            old.release();
        }
    }

    public void removeController(String uuid) {
        if (uuid == null) {
            return;
        }
        DeviceController old = controllers.remove(uuid);
        if (old != null) {
            old.release();
        }
    }

    public void clear() {
        // The keys are copied first so that each removal goes through removeController and
        // releases its controller. Controllers added while the loop runs stay in the map.
        List<String> uuids = new ArrayList<String>(controllers.keySet());
        for (String uuid : uuids) {
            removeController(uuid);
        }
    }
}
