package com.zendavel.qdk.qtshttp;

/**
 * The answer to one request: the HTTP status, or one of QtsHttpConnection's RESPONSE_* codes
 * when the request did not get a usable answer, and the body as text ("" when there is none).
 */
public class QtsHttpResponse {
    private int responseCode = -1;
    private String content = "";

    public QtsHttpResponse() {
    }

    public QtsHttpResponse(int responseCode, String content) {
        this.responseCode = responseCode;
        this.content = content == null ? "" : content;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }
}
