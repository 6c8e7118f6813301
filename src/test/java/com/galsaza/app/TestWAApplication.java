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

    @Override
    public void onCreate() {
        provide(AndroidUpnpServiceImpl.class);
        provide(PingService.class);
        super.onCreate();
        // The app's crash handler ends the process; print what it ends it for.
        final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            ex.printStackTrace();
            crashHandler.uncaughtException(thread, ex);
        });
    }

    private <T extends Service> void provide(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type).create();
        services.add(controller);
        Intent intent = new Intent(this, type);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, type), controller.get().onBind(intent));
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
        for (ServiceController<? extends Service> s : services)
            s.destroy();
    }
}
