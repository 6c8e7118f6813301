/*
 * Runs one NsdManager discovery and resolves the services it finds one after another, never
 * starting a resolve while another is outstanding. Found services queue in pending, and
 * resolveNext starts the head of the queue. Both resolve callbacks call resolveDone, which clears
 * the flag and starts the next service. Resolved services with a host reach the listener as found
 * devices, and lost ones are reported by name only.
 */
package com.zentalia.bonjour.browse;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.ArrayDeque;

import com.zentalia.bonjour.discovery.BonjourCallback;
import com.zentalia.bonjour.model.BonjourDevice;

/**
 * Browses one mDNS service type with NsdManager and resolves each service it finds.
 */
public class DeviceBrowser {
    public interface Listener {
        void onDeviceFound(BonjourDevice device);

        void onDeviceUpdated(BonjourDevice device);

        void onDeviceLost(BonjourDevice device);
    }

    private static final String TAG = "Bonjour";
    private final NsdManager nsdManager;
    private final BonjourCallback log;
    private NsdManager.DiscoveryListener discovery;
    /**
     * Services waiting to be resolved, oldest first.
     */
    private final ArrayDeque<NsdServiceInfo> pending = new ArrayDeque<>();
    /**
     * True while a resolve is outstanding; it is only read and written under this object's lock.
     */
    private boolean resolving;

    public DeviceBrowser(Context context, BonjourCallback log) {
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.log = log;
    }

    public synchronized void start(String serviceType, final Listener listener) {
        // A second start before stop is ignored, even for another service type, and nothing
        // happens without the NSD service.
        if (discovery != null || nsdManager == null) {
            return;
        }
        discovery = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String type, int errorCode) {
                log.onLog(TAG, "start failed " + errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String type, int errorCode) {
                log.onLog(TAG, "stop failed " + errorCode);
            }

            @Override
            public void onDiscoveryStarted(String type) {
                log.onLog(TAG, "discovery started " + type);
            }

            @Override
            public void onDiscoveryStopped(String type) {
                log.onLog(TAG, "discovery stopped " + type);
            }

            @Override
            public void onServiceFound(NsdServiceInfo info) {
                resolveNext(info, listener);
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
                if (listener != null) {
                    // A lost service carries no address, so only the name is filled, with a null
                    // host and port 0.
                    listener.onDeviceLost(new BonjourDevice(info.getServiceName(), null, 0));
                }
            }
        };
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discovery);
    }

    private synchronized void resolveNext(NsdServiceInfo next, final Listener listener) {
        // A null argument only means "try the next one", as when called from resolveDone.
        if (next != null) {
            pending.add(next);
        }
        if (resolving || pending.isEmpty()) {
            return;
        }
        resolving = true;
        nsdManager.resolveService(pending.poll(), new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                log.onLog(TAG, "resolve failed " + info.getServiceName() + " " + errorCode);
                resolveDone(listener);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo info) {
                // A resolution without a host is dropped silently; this class never calls
                // onDeviceUpdated.
                if (listener != null && info.getHost() != null) {
                    listener.onDeviceFound(new BonjourDevice(info.getServiceName(),
                            info.getHost().getHostAddress(), info.getPort()));
                }
                // Both outcomes must call resolveDone; otherwise resolving stays true and the
                // queue stalls.
                resolveDone(listener);
            }
        });
    }

    private synchronized void resolveDone(Listener listener) {
        resolving = false;
        resolveNext(null, listener);
    }

    public synchronized void stop() {
        if (discovery != null) {
            try {
                // stopServiceDiscovery throws IllegalArgumentException for a listener that is not
                // registered, for example after discovery failed to start; ignoring it lets the
                // reset below still happen.
                nsdManager.stopServiceDiscovery(discovery);
            } catch (IllegalArgumentException ignored) {
            }
            // Cleared so that a later start is accepted.
            discovery = null;
        }
    }
}
