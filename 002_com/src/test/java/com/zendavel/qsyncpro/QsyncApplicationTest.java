package com.zendavel.qsyncpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.qsyncpro.database.base.QsyncProSQLiteDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.Security;

/** The program's Application start: what every screen relies on being ready. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class QsyncApplicationTest {

    /** onCreate keeps the context, starts the image loader, opens the sync database with its tables and puts the TLS provider first. */
    @Test
    public void startPreparesTheProgram() {
        assertSame(RuntimeEnvironment.getApplication(), QsyncApplication.mAppContext);
        assertTrue(ImageLoader.getInstance().isInited());
        QsyncProSQLiteDatabaseManager database = QsyncProSQLiteDatabaseManager.getInstance(null);
        for (String table : new String[]{"BlackList", "SmartDelete", "Qsynclog", "OfflineFileInfoTable"}) {
            assertTrue(table, database.isTableExist(table));
        }
        assertEquals("Conscrypt", Security.getProviders()[0].getName());
    }
}
