package com.lanmetro.common.library.database;

import com.zendavel.qsyncpro.database.KeepFileDateTimeDatabase;

/** The kept file date and time table of the sync app (KeepFileDateTimeDatabase). */
public class QCL_KeepFileDateTimeDatabase extends QCL_DelegatingDatabase {
    public QCL_KeepFileDateTimeDatabase() {
        super(new KeepFileDateTimeDatabase());
    }
}
