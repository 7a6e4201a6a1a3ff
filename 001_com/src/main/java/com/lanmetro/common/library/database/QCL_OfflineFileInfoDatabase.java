package com.lanmetro.common.library.database;

import com.zendavel.qsyncpro.database.OfflineFileInfoDatabase;

/** The offline file info table of the sync app (OfflineFileInfoDatabase). */
public class QCL_OfflineFileInfoDatabase extends QCL_DelegatingDatabase {
    public QCL_OfflineFileInfoDatabase() {
        super(new OfflineFileInfoDatabase());
    }
}
