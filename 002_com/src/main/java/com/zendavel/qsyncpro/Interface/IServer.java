/*
 * Gives fragments read and write access to the hosting activity's current server.
 */
package com.zendavel.qsyncpro.Interface;

import com.lanmetro.common.library.datastruct.QCL_Server;

public interface IServer {
    public void setServer(QCL_Server server);
    public QCL_Server getServer();

}
