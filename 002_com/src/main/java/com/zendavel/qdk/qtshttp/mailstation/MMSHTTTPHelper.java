package com.zendavel.qdk.qtshttp.mailstation;

import com.zendavel.qdk.qtshttp.IQtsHttpTransferedProgressListener;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpSession;

/** File transfers of the mail station: attachment upload and download, with the session's settings. */
public class MMSHTTTPHelper {
    /** Sends the file at filePath to url as a multipart upload. */
    public static QtsHttpResponse uploadFile(QtsHttpSession session, String url, String filePath, QtsHttpCancelController cancelController) {
        return QtsHttpConnection.doUploadFile(session, url, filePath, cancelController, null);
    }

    /**
     * Downloads url into filePath; params, when not empty, are added to the query. Throws when
     * the NAS gives no file.
     */
    public static void doDownloadFile(QtsHttpSession session, String url, String filePath, String params,
                                      QtsHttpCancelController cancelController, IQtsHttpTransferedProgressListener listener) throws Exception {
        String destUrl = params == null || params.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + params;
        QtsHttpConnection.checkResponse(QtsHttpConnection.doDownloadFile(session, destUrl, filePath, cancelController, listener));
    }
}
