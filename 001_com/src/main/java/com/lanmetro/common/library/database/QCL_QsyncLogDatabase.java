package com.lanmetro.common.library.database;

import com.zendavel.qsyncpro.database.QsyncLogDatabase;

/** The sync log table, as the library's upgrade steps name it. */
public class QCL_QsyncLogDatabase extends QsyncLogDatabase {
}
