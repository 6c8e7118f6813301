/*
 * Coordinates a device search over two UDP listeners. The constructor opens the port 18983 reply
 * listener and builds the controller. start(key) then registers with EasyLinkNotifier, opens a
 * fresh port 5789 listener, re-arms the reply listener and begins the controller search. A
 * matching reply travels from BroadcastThread through ResponseParser to a DEVICE_ON_LINE
 * notification. update hands that notification's data map to a listener chosen by the static
 * productType, which ResponseParser also reads. STOP_EASY_LINK from EasyLinkThread stops the
 * controller, and stop() tears everything down.
 */
package com.bravevan.library.smartlinkver2;

import android.content.Context;
import android.os.CountDownTimer;

import com.bravevan.library.smartlinkver2.easylink.udp.EasyLinkNotifier;
import com.bravevan.library.smartlinkver2.easylink.udp.EasyLinkThread;
import com.bravevan.library.smartlinkver2.matcheasylink.BroadcastThread;
import com.bravevan.library.smartlinkver2.matcheasylink.ProductType;
import com.galsaza.action.log.core.DebugLog;
import com.ixbenix.util.EZLink;

import java.net.InetAddress;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

public class SmartLinkManager implements Observer{

    /**
     * Field initializers such as found and stopTimer have already run before this body. The reply
     * listener is opened only here, once per manager. LOCAL_TESTER, the default, makes
     * ResponseParser accept replies without a MES field.
     */
    public SmartLinkManager(Context context) {
        productType = ProductType.LOCAL_TESTER;
        this.context = context;
        broadcastReceiver = new BroadcastThread(context);
        broadcastReceiver.startSocket(null);
        broadcastReceiver.start();

        setupEasyLink();
    }

    Context context;
    EasyLinkController easyLinkController;
    BroadcastThread broadcastReceiver;
    /**
     * Static, so every manager and ResponseParser share one value; setProductType writes this
     * shared field through the instance.
     */
    public static ProductType productType;

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    DeviceFoundListener mainMuzoListener = null;
    /**
     * Receives the found device for any product type other than MAINMUZO, and receives every error
     * message.
     */
    SearchCallback fallbackListener = null;
    public void setMainMuzoListener(DeviceFoundListener  listener) {
        mainMuzoListener = listener;
    }

    private void setupEasyLink() {
        easyLinkController = new EasyLinkController();
        easyLinkController.setMaxCycleCount(200);
        // A timeout closes the 5789 listener and reports an error through fallbackListener; stop
        // and send failure are only logged.
        easyLinkController.setOnLinkingListener(new EasyLinkListener() {
            @Override
            public void onTimeout() {
                DebugLog.logWarn("EZLINK","easylink onTimeout");

                if (easyLinkThread != null) easyLinkThread.stopSocket();
                if (fallbackListener != null) fallbackListener.onError("easylink onTimeout");
            }

            @Override
            public void onStop() {
                DebugLog.logWarn("EZLINK","easylink onStop");
            }

            @Override
            public void onSendFailure(Exception e) {
                DebugLog.logWarn("EZLINK","easylink onSendFailure" +e.getMessage());
            }
        });
    }


    /**
     * The observer is registered before the search begins, so no notification is missed. Any
     * earlier 5789 listener is closed before a new one is opened. Clearing found and calling
     * enable let the next matching reply be handled again.
     */
    public void start(String key) {
        stopTimer.start();

        EasyLinkNotifier.getInstance().addObserver(this);
        stopEasyLinkThread();
        easyLinkThread = new EasyLinkThread(context);
        easyLinkThread.startSocket(null);
        easyLinkThread.start();

        found.set(false);
        broadcastReceiver.enable();

        try {
            easyLinkController.beginSearch(context,key);
        } catch (Exception e) {
            e.printStackTrace();
            EasyLinkNotifier.getInstance().deleteObserver(this);
            stopEasyLinkThread();
            if (fallbackListener != null) fallbackListener.onError("easylink beginSearch failed");
        }
    }


    EasyLinkThread easyLinkThread;

    public void stop() {
        EasyLinkNotifier.getInstance().deleteObserver(this);
        stopEasyLinkThread();
        stopEasyLinkSearch();
        stopBroadcast();
        EZLink.stop();
        stopTimer.cancel();
    }

    public void stopEasyLinkThread() {
        if (easyLinkThread != null) {
            easyLinkThread.stopSocket();
        }
    }

    public void stopEasyLinkSearch() {
        if (easyLinkController != null) {
            easyLinkController.stopSearch();
        }
    }

    public void stopBroadcast() {
        if (broadcastReceiver != null) {
            broadcastReceiver.stopSocket();
        }
    }

    /**
     * Static flag, initially true, that stopTimer sets to true when it finishes.
     */
    public static boolean ready = true;
    /**
     * Set by the first DEVICE_ON_LINE handled after start, which clears it.
     */
    AtomicBoolean found = new AtomicBoolean(false);

    /**
     * Runs 3000 ms with 1000 ms ticks; the ticks do nothing, and only the finish matters.
     */
    private CountDownTimer stopTimer = new CountDownTimer(3000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            ready = true;
        }
    };


    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof EasyLinkNotifier.NotifyMessage) {
            EasyLinkNotifier.NotifyMessage bb = (EasyLinkNotifier.NotifyMessage) data;
            NotifyType type = bb.getType();

            if (type == NotifyType.STOP_EASY_LINK) {

                if (easyLinkController != null) {
                    easyLinkController.stopSearch();
                }


            }
            else if (type == NotifyType.DEVICE_ON_LINE) {

                @SuppressWarnings("unchecked")
                final Map<String,Object> dataMap = (Map<String, Object>) bb.getData();
                // Once one device has been handled, later DEVICE_ON_LINE messages return here
                // until start clears found.
                if (found.get()) return;
                found.set(true);

                // After a device is found, the observer is removed and the search and 5789
                // listener are stopped before the result is delivered.
                EasyLinkNotifier.getInstance().deleteObserver(this);

                if (easyLinkController != null) easyLinkController.stopSearch();
                if (easyLinkThread != null) easyLinkThread.stopSocket();

                // Any type but MAINMUZO goes to fallbackListener; MAINMUZO goes to
                // mainMuzoListener. A null listener means the result is dropped.
                if (productType != ProductType.MAINMUZO) {

                            if (fallbackListener != null) {
                                fallbackListener.onDeviceFound(dataMap);
                            }
                            return;
                        }

                         if (mainMuzoListener != null) {
                                mainMuzoListener.onDeviceFound(dataMap);
                                return;
                            }


            }
        }
    }
}
