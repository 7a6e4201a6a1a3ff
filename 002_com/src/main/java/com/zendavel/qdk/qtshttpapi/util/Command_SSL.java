package com.zendavel.qdk.qtshttpapi.util;

import android.content.Context;

import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.lanmetro.common.library.datastruct.QCL_Server;

/**
 * Command over HTTPS. The NAS certificate is accepted without verification only when the user
 * chose to trust it for this server (QCL_Server.isSslCertificatePass()).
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
        return session;
    }
}
