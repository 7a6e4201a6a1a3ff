package com.zendavel.qdk.qtshttpapi.util;

import android.content.Context;

import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;

/**
 * One plain HTTP request of the photo station calls. The address is given without its scheme
 * ("://host:port/path"); the parameters go in the body of a POST or after '?' of a GET.
 * execute() returns the answer's body as its only element and sets the controller's error code:
 * COMMAND_SUCCESS for an HTTP 200 answer, otherwise the HTTP status or the failure code of
 * QtsHttpConnection.
 */
public class Command {
    public static final int COMMAND_SUCCESS = 81;

    protected final Context context;
    protected final String destUrl;
    protected final String params;
    protected final int timeout;

    public Command(Context context, String destUrl, String params, int timeout) {
        this.context = context;
        this.destUrl = destUrl;
        this.params = params == null ? "" : params;
        this.timeout = timeout;
    }

    public String[] execute(String method, QBW_CommandResultController resultController) {
        return run(method, false, resultController);
    }

    /**
     * isTVRemote tells that the request goes to the box device's own host; it is sent the same
     * way.
     */
    public String[] execute(String method, boolean isTVRemote, QBW_CommandResultController resultController) {
        return run(method, isTVRemote, resultController);
    }

    protected String scheme() {
        return "http";
    }

    protected QtsHttpSession session() {
        QtsHttpSession session = new QtsHttpSession();
        session.setContext(context);
        session.setTimeOutMilliseconds(timeout);
        return session;
    }

    private String[] run(String method, boolean isTVRemote, QBW_CommandResultController resultController) {
        boolean post = "POST".equalsIgnoreCase(method);
        String url = scheme() + destUrl;
        if (!post && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        QtsHttpResponse response = QtsHttpConnection.request(session(), url, post ? params : null, resultController);
        if (resultController != null) {
            resultController.setErrorCode(response.getResponseCode() == 200 ? COMMAND_SUCCESS : response.getResponseCode());
        }
        return new String[]{response.getContent()};
    }
}
