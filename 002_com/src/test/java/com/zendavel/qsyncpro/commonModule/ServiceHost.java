package com.zendavel.qsyncpro.commonModule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Plays the system's part for shared storage and for bindService(): Robolectric binds nothing, so the program's services are created and their binders handed on. */
public final class ServiceHost {
    private static final String[] SERVICES = {
            "com.zendavel.qsyncpro.transferstatus.TransferService",
            "com.zendavel.qsyncpro.mediaplayer.component.AudioService",
            "com.zendavel.qsyncpro.mediaplayer.component.PhotoService",
            "com.zendavel.qsyncpro.mediaplayer.component.VideoService"};

    private ServiceHost() {
    }

    /** Gives the device its shared storage, then binds the services; returns those that could not be created. */
    public static String bindAll(Application app) {
        if (Environment.getExternalStorageDirectory() != null) {
            ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's storage size, as this machine's temporary folder has it (Robolectric reports 0 bytes)
        File d = new File(System.getProperty("java.io.tmpdir"));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) Math.min(Integer.MAX_VALUE, d.getTotalSpace() / 4096),
                (int) Math.min(Integer.MAX_VALUE, d.getFreeSpace() / 4096), (int) Math.min(Integer.MAX_VALUE, d.getUsableSpace() / 4096));
        // the system's sticky connectivity broadcast, which a receiver gets when it registers (TransferService)
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()));
        StringBuilder failed = new StringBuilder();
        for (String name : SERVICES) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                Intent intent = new Intent(app, cls);
                // the program starts each service before it binds it (TransferManager, MediaPlayerManager)
                ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
                IBinder binder = controller.get().onBind(intent);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
                controller.startCommand(0, 1);
            } catch (Throwable t) {
                failed.append(name).append(": ").append(t).append('\n');
            }
        }
        return failed.toString();
    }
}
