package com.zendavel.qsyncpro.commonModule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;

/** Plays the system's part for bindService(): Robolectric binds nothing, so the program's services are created and their binders handed on. */
public final class ServiceHost {
    private static final String[] SERVICES = {
            "com.zendavel.qsyncpro.transferstatus.TransferService",
            "com.zendavel.qsyncpro.mediaplayer.component.AudioService",
            "com.zendavel.qsyncpro.mediaplayer.component.PhotoService",
            "com.zendavel.qsyncpro.mediaplayer.component.VideoService"};

    private ServiceHost() {
    }

    /** Returns the services that could not be created (empty when all bind). */
    public static String bindAll(Application app) {
        StringBuilder failed = new StringBuilder();
        for (String name : SERVICES) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                Intent intent = new Intent(app, cls);
                Service service = Robolectric.buildService(cls, intent).create().get();
                IBinder binder = service.onBind(intent);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
            } catch (Throwable t) {
                failed.append(name).append(": ").append(t).append('\n');
            }
        }
        return failed.toString();
    }
}
