package com.zendavel.playerlibrary;

import android.os.Handler;

import java.util.ArrayList;

// The players' handlers of VLC player events, registered while their screen is up.
public class EventHandler {
    private static final EventHandler sInstance = new EventHandler();
    private final ArrayList<Handler> mEventHandlers = new ArrayList<>();

    public static EventHandler getInstance() {
        return sInstance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!mEventHandlers.contains(handler))
            mEventHandlers.add(handler);
    }

    public synchronized void removeHandler(Handler handler) {
        mEventHandlers.remove(handler);
    }
}
