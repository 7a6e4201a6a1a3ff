package com.lanmetro.common.library.database;

import com.zendavel.qsyncpro.database.FileUpdateCenterDatabase;

/** The file update center table of the sync app (FileUpdateCenterDatabase). */
public class QCL_FileUpdateCenterDatabase extends QCL_DelegatingDatabase {
    public QCL_FileUpdateCenterDatabase() {
        super(new FileUpdateCenterDatabase());
    }
}
