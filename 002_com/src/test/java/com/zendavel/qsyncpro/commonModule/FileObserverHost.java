package com.zendavel.qsyncpro.commonModule;

import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;
import static java.nio.file.StandardWatchEventKinds.OVERFLOW;

import android.os.Build;
import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays the system's part for FileObserver (inotify), in place of Robolectric's shadow, which shares one watch service
 * between a stop and the next start: a key that still held events when stopWatching cancelled it ends the restarted
 * observer's thread, and the observer reports nothing more. Here each startWatching has a watch service of its own,
 * closed by stopWatching, so the events of the time between are lost, as on a device, and none after. Like Robolectric's,
 * it reports CREATE (also for a name moved in), DELETE (also for one moved out) and MODIFY (also for attributes).
 */
@Implements(FileObserver.class)
public class FileObserverHost {
    @RealObject
    private FileObserver observer;
    // the watched folders, each with the names watched in it (none: all of it)
    private final Map<File, Set<String>> folders = new HashMap<>();
    private final List<WatchEvent.Kind<?>> kinds = new ArrayList<>();
    private WatchService service;

    @Implementation
    protected void __constructor__(String path, int mask) {
        __constructor__(Collections.singletonList(new File(path)), mask);
    }

    @Implementation(minSdk = Build.VERSION_CODES.Q)
    protected void __constructor__(List<File> files, int mask) {
        for (File file : files) {
            File folder = file.isDirectory() ? file : file.getParentFile();
            Set<String> names = folders.computeIfAbsent(folder, f -> new HashSet<>());
            if (folder != file) {
                names.add(file.getName());
            }
        }
        if ((mask & FileObserver.CREATE) != 0) {
            kinds.add(ENTRY_CREATE);
        }
        if ((mask & FileObserver.DELETE) != 0) {
            kinds.add(ENTRY_DELETE);
        }
        if ((mask & FileObserver.MODIFY) != 0) {
            kinds.add(ENTRY_MODIFY);
        }
    }

    @Implementation
    protected synchronized void startWatching() throws IOException {
        if (service != null || kinds.isEmpty()) {
            return;
        }
        WatchService watch = FileSystems.getDefault().newWatchService();
        Map<WatchKey, File> keys = new HashMap<>();
        try {
            for (File folder : folders.keySet()) {
                keys.put(folder.toPath().register(watch, kinds.toArray(new WatchEvent.Kind<?>[0])), folder);
            }
        } catch (IOException e) {
            watch.close();
            throw e;
        }
        service = watch;
        new Thread(() -> report(watch, keys), "FileObserverHost").start();
    }

    @Implementation
    protected synchronized void stopWatching() {
        if (service != null) {
            try {
                service.close();
            } catch (IOException e) {
                // nothing is watched any more either way
            }
            service = null;
        }
    }

    private void report(WatchService watch, Map<WatchKey, File> keys) {
        try {
            for (;;) {
                WatchKey key = watch.take();
                Set<String> names = folders.get(keys.get(key));
                for (WatchEvent<?> event : key.pollEvents()) {
                    String name = event.kind() == OVERFLOW ? null : event.context().toString();
                    if (name != null && (names.isEmpty() || names.contains(name))) {
                        observer.onEvent(event.kind() == ENTRY_CREATE ? FileObserver.CREATE
                                : event.kind() == ENTRY_DELETE ? FileObserver.DELETE : FileObserver.MODIFY, name);
                    }
                }
                key.reset();
            }
        } catch (InterruptedException | ClosedWatchServiceException e) {
            // stopWatching closed the service, or the thread was stopped
        }
    }
}
