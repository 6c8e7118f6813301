package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galsaza.service.PingService;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.android.controller.ServiceController;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as Android starts it: Robolectric creates no bound service on its own, so the services
 * WAApplication binds (the UPnP control point and the ping service) are created here and handed to
 * its bindService calls, then destroyed after each test.
 */
public class TestWAApplication extends WAApplication implements TestLifecycleApplication {
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private static final List<String> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    static {
        // The app's crash handler ends the process (System.exit): in the test JVM that would end every
        // test; the exit is refused and the test that was running fails instead. Surefire's own exit runs on "main".
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                if (!"main".equals(Thread.currentThread().getName())) {
                    crashes.add("exit(" + status + ") on " + Thread.currentThread().getName());
                    throw new SecurityException("the app tried to end the test JVM");
                }
            }
        });
    }

    @Override
    public void onCreate() {
        // no cover-search service on this machine: covers of tracks without art stay placeholders
        config.AppConfig.artSearchHost = "127.0.0.1:9";
        // as a new process: the saved-config database is opened afresh (Robolectric closes it after each test)
        try {
            for (String f : new String[] {"instance", "database"}) {
                java.lang.reflect.Field field = com.galsaza.storage.SavedConfigOpenHelper.class.getDeclaredField(f);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        crashes.clear();
        // as a new process: no speakers known before the control point is bound (a ping of one would find none)
        com.galsaza.service.DeviceManager.getInstance().clear();
        // ... nor any group or group change in progress
        com.galsaza.service.SlaveDeviceManager.getInstance().clearDeviceItems();
        com.galsaza.view.pagesmsccontent.SpeakerGroupFragment.joinPending = com.galsaza.view.pagesmsccontent.SpeakerGroupFragment.ungroupPending = false;
        com.galsaza.view.pagesmsccontent.SpeakerGroupFragment.masterReady = com.galsaza.view.pagesmsccontent.SpeakerGroupFragment.slaveReady = false;
        // ... nor a tab, mini bar or track state of an earlier screen
        WAApplication.loadCount = 0;
        com.galsaza.view.pagesmsccontent.IndicatorFragmentActivity.miniBarEnabled = true;
        com.galsaza.view.pagesmsccontent.IndicatorFragmentActivity.miniBarSuppressed = false;
        com.galsaza.view.pagesmsccontent.IndicatorFragmentActivity.currentAlbumKey = "";
        // ... nor TIDAL's signed-out notice state (static flags of the TIDAL pages)
        com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment.tidalLoggedIn = false;
        com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment.loginDialogVisible = false;
        provide(AndroidUpnpServiceImpl.class);
        provide(PingService.class);
        super.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The app's crash handler would end the test JVM: a crash on any thread fails the running test instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            ex.printStackTrace();
            crashes.add(thread.getName() + ": " + ex);
        });
    }

    private <T extends Service> void provide(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type).create();
        services.add(controller);
        Intent intent = new Intent(this, type);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, type), controller.get().onBind(intent));
    }

    /** Cancels each java.util.Timer the app made (its thread "Timer-N") as Timer.cancel does, and lets a running task end. */
    private static void endTimers() {
        try {
            Class<?> type = Class.forName("java.util.TimerThread");
            java.lang.reflect.Field queue = type.getDeclaredField("queue"), open = type.getDeclaredField("newTasksMayBeScheduled");
            queue.setAccessible(true);
            open.setAccessible(true);
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!type.isInstance(t) || !t.getName().startsWith("Timer-"))
                    continue;
                Object tasks = queue.get(t);
                Method clear = tasks.getClass().getDeclaredMethod("clear");
                clear.setAccessible(true);
                synchronized (tasks) {
                    open.setBoolean(t, false);
                    clear.invoke(tasks);
                    tasks.notify();
                }
                t.join(1000);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        shadowOf(Looper.getMainLooper()).idle();
        // the app's timers end with its test, as with its process: one left running (a screen's poll outlives
        // the screen) would tick into the next test's app while that app is still being made
        endTimers();
        // ... and its saved-config database closed (Robolectric closes only the connection under it)
        database.close();
        for (ServiceController<? extends Service> s : services)
            s.destroy();
        // the next test starts as a new process would: no speakers known yet
        com.galsaza.service.DeviceManager.getInstance().clear();
        // ... nor any group or group change in progress
        com.galsaza.service.SlaveDeviceManager.getInstance().clearDeviceItems();
        com.galsaza.view.pagesmsccontent.SpeakerGroupFragment.joinPending = com.galsaza.view.pagesmsccontent.SpeakerGroupFragment.ungroupPending = false;
        com.galsaza.view.pagesmsccontent.SpeakerGroupFragment.masterReady = com.galsaza.view.pagesmsccontent.SpeakerGroupFragment.slaveReady = false;
        // ... nor screens of this test listening to the app's notifiers (their singletons outlive the test here)
        for (java.util.Observable o : new java.util.Observable[] {com.galsaza.model.menuslide.MenuSlideManager.getInstance(),
                com.galsaza.model.albuminfo.AlbumInfoNotifier.getInstance(), com.galsaza.model.mcu_obervable.MCUObservable.getInstance(),
                com.galsaza.model.rightfrag_obervable.RightFragObservable.getInstance(), com.galsaza.model.playback.PlaybackNotifier.getInstance(),
                com.galsaza.model.message.DeviceModelHub.getInstance(), com.galsaza.model.tidal.obervable.TidalMessageBus.getInstance(),
                com.zentalia.amazonmusic_library.utils.PrimeObervableInstaller.me(), com.zentalia.tuneIn.utils.TuneInNotifier.getInstance(),
                com.zentalia.lpmdpkit.observer.LPDeviceObserverManager.getInstance(),
                com.bravevan.library.smartlinkver2.easylink.udp.EasyLinkNotifier.getInstance(), org.teleal.cling.android.DeviceOnLineNotifier.getInstance()})
            o.deleteObservers();
        if (!crashes.isEmpty())
            throw new AssertionError("the app crashed: " + crashes);
    }
}
