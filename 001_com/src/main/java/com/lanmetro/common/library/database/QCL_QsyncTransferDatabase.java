package com.lanmetro.common.library.database;

import com.zendavel.qsyncpro.database.QsyncTransferDatabase;

/** The transfer status table of the sync app (QsyncTransferDatabase). */
public class QCL_QsyncTransferDatabase extends QCL_DelegatingDatabase {
    public QCL_QsyncTransferDatabase() {
        super(new QsyncTransferDatabase());
    }
}
