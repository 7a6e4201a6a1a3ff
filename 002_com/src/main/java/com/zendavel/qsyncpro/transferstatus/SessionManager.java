/*
 * Eager singleton that wraps session acquisition from QBW_SessionManager and reacts to error code
 * 133, which the code treats as an HBS backup running on the NAS. Each acquire first enables the
 * TUTK connection check thread and forced session verification, then fetches the session, then
 * reads the error code left in the result controller. A per-server preference flag,
 * preferences_hbs_working in by_server_pref_<uniqueID>, records that paired folders were paused
 * for 133. A later acquire without 133 resumes the folders and clears the flag.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

public class SessionManager {
    private static final SessionManager ourInstance = new SessionManager();

    public static SessionManager getSingletonObject() {
        return ourInstance;
    }

    private SessionManager() {
    }

    public QCL_Session acquireSession(QCL_Server server, @NonNull final QBW_CommandResultController ctrlResult) {
        return acquireSession(server, false, ctrlResult);
    }
    /**
     * Forced verification is switched on before every acquire and is not reset by this method, so
     * it stays on in the shared QBW_SessionManager.
     */
    public QCL_Session acquireSession(QCL_Server server, boolean isForceGetNewSession, @NonNull final QBW_CommandResultController ctrlResult) {
        Context ctx = QsyncApplication.mAppContext;
        SyncFileManager.getInstance(ctx).setTUTKConnectionCheckThread(true);
        QBW_SessionManager.getSingletonObject().setForceSessionVerify(true);
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(server,isForceGetNewSession,ctrlResult);
        // This must follow the acquire, because the HBS check reads the error code that the
        // acquire stored in ctrlResult.
        checkIsHBSWorking(session, server, ctx, ctrlResult);
        return session;
    }

    public QCL_Session acquireSessionForceVerify(QCL_Server server, @NonNull final QBW_CommandResultController ctrlResult)
    {
        Context ctx = QsyncApplication.mAppContext;
        SyncFileManager.getInstance(ctx).setTUTKConnectionCheckThread(true);
        QBW_SessionManager.getSingletonObject().setForceSessionVerify(true);
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSessionForceVerify(server,ctrlResult);
        checkIsHBSWorking(session, server, ctx, ctrlResult);
        return session;
    }

    public void setForceSessionVerify(boolean value) {
        QBW_SessionManager.getSingletonObject().setForceSessionVerify(value);
    }

    /**
     * If the flag is set and the code is not 133, folders resume and the flag clears; otherwise
     * pauseByHBSWorking runs, and it acts only on 133. Example: an acquire returns 133 with the
     * flag false, so folders pause and the flag becomes true; a later acquire returning another
     * code resumes them. The preference is read before the null check, so server must be non-null.
     */
    private void checkIsHBSWorking(QCL_Session session, QCL_Server server, Context ctx, @NonNull final QBW_CommandResultController ctrlResult) {
        SharedPreferences serverPref = ctx.getSharedPreferences("by_server_pref_" + server.getUniqueID(), 0);
        boolean hbsWorking = serverPref.getBoolean("preferences_hbs_working", false);
        if(ctrlResult != null) {
            if (hbsWorking) {
                int errorCode = ctrlResult.getErrorCode();
                // 133: HBS backup is running on the NAS
                if ( errorCode != 133 ){
                    DebugLog.log("210226 - HBS is stopped, resume all paired folders");
                    FolderSyncPairManager.getInstance(ctx).resumeAllPairFolder(server.getUniqueID(), false, null, true);
                    serverPref.edit().putBoolean("preferences_hbs_working", false).commit();
                } else {
                    pauseByHBSWorking(server, ctx, ctrlResult);
                }
            } else {
                pauseByHBSWorking(server, ctx, ctrlResult);
            }
        } else {
            DebugLog.log("210226 - error ctx is null!!");
        }
    }

    private void pauseByHBSWorking(QCL_Server server, Context ctx, @NonNull final QBW_CommandResultController ctrlResult) {
        // The flag is written only in onStopFinish. Until the pause completes, further acquires
        // that see 133 with the flag still false request another pause.
        if (ctrlResult.getErrorCode() == 133) {
            DebugLog.log("210226 - HBS is working, pause all paired folders");
            FolderSyncPairManager.getInstance(ctx).pauseAllPairFolder(server.getUniqueID(), new SyncFileManager.OnSetFolderSync() {
                @Override
                public void onStopFinish(String serverUniqueID, boolean isAllSync, boolean isTriggerByUser) {
                    // Re-queries this server's transfer status list once the folders are paused,
                    // then records the pause in the flag.
                    TransferStatusManager.getInstance(ctx).startQueryTransferStatusList(ctx, serverUniqueID, null);
                    ctx.getSharedPreferences("by_server_pref_" + serverUniqueID, 0).edit().putBoolean("preferences_hbs_working", true).commit();
                }
            });
        }
    }


}
