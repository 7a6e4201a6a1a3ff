package com.zendavel.qdk.qtshttpapi.util;

import android.content.Context;

import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.lanmetro.common.library.datastruct.QCL_Server;

/**
 * Command over HTTPS. A NAS certificate that the system doesn't trust is accepted only when the
 * user chose to trust it for this server (QCL_Server.isSslCertificatePass()) and it is the one kept
 * for the server's unique id.
 */
public class Command_SSL extends Command {
    private final QCL_Server server;

    public Command_SSL(Context context, String destUrl, String params, int timeout, QCL_Server server) {
        super(context, destUrl, params, timeout);
        this.server = server;
    }

    @Override
    protected String scheme() {
        return "https";
    }

    @Override
    protected QtsHttpSession session() {
        QtsHttpSession session = super.session();
        session.setIsKeepCertificate(server != null && server.isSslCertificatePass());
        session.setServerID(server != null ? server.getUniqueID() : "");
        return session;
    }
}
