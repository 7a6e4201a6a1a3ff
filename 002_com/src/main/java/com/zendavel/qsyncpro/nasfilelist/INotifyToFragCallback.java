/*
 * Tells a listener that the drawer connection display, the action bar menu or the network status
 * changed; the first is marked non-UI-thread.
 */
package com.zendavel.qsyncpro.nasfilelist;

import com.zendavel.qsyncpro.QsyncAnnotation;

public interface INotifyToFragCallback {
    @QsyncAnnotation.non_UiThread
    void onDrawerDisplayConnectChanged();

    public abstract void onActionBarMenuChanged();

    public abstract void onNetworkStatusChanged(boolean networkStatus);
}
