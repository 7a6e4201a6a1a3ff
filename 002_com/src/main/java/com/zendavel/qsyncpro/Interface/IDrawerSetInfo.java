/*
 * Contract a drawer-hosting activity implements, so that fragments can push server, account and
 * sync-folder details into the navigation drawer and control its open state and menus. Because it
 * extends IServer, implementers also hold the current server.
 */
package com.zendavel.qsyncpro.Interface;

import android.graphics.drawable.Drawable;
import android.view.Menu;

import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public interface IDrawerSetInfo extends IServer {
    public void setServerName(String serverName);
    public void setServerAccount(QCL_Session session);
    public void setDrawerSyncFolder(ArrayList<FileItem> syncFolder, boolean isResume);
    public void setDrawerRemoteSyncFolder(ArrayList<FileItem> remoteSyncFolder, boolean isResume);
    public void selectMenuItem(String category, String title);
    /**
     * Passes everything the host needs to show file info: title, copy flag, icon, item, drawable,
     * server, session and file type.
     */
    public void notifyFileInfoClick(String dialogTitle, boolean showCopy, int iconID, FileItem mFileItem, Drawable drawable, QCL_Server server, QCL_Session session, int fileType);
    public boolean isDrawersOpen();
    public void setDisplayFixSlideMenuOnLandscapeMode(boolean enabled);
    public void closeDrawers();
    public void setOfflineBrowsingSlideMenu();
    public void hideAllMenuItems(Menu menu);
}
