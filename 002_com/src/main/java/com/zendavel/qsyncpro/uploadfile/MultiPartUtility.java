/*
 * Builds one multipart/form-data POST and streams it over a chunked HttpURLConnection that the
 * constructor opens. Callers construct it, add any number of form fields and file parts, then call
 * finish(), which writes the closing boundary, sends the body and reads the reply. Part headers
 * and text go through the PrintWriter, while file bytes go straight to the raw OutputStream
 * beneath it, so the writer is flushed before any raw bytes follow. onCancel() may be called from
 * another thread: it sets the volatile flag that the copy loop checks, and it disconnects.
 */
package com.zendavel.qsyncpro.uploadfile;

import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One multipart/form-data POST built part by part: form fields and files are streamed to the
 * connection as they are added, and finish() returns the server's reply. The percentage callback
 * reports each file's progress while it is written.
 */
public class MultiPartUtility {

    public interface IPercentageCallback {
        /**
         * percentage is percentageUnit truncated to an int. totalUploadSize receives the bytes of
         * this one file written so far, which is the uploaded counter in addFilePart.
         */
        void onPercentageChanged(FileItem item, int percentage, float percentageUnit, long totalUploadSize, long fileSize);
    }

    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;
    private final IPercentageCallback percentageCallback;
    /**
     * Volatile so that a cancel set on another thread is seen by the copy loop in addFilePart.
     */
    private volatile boolean isCancel = false;

    public MultiPartUtility(String requestURL, String charset, IPercentageCallback callback) throws IOException {
        this.charset = charset;
        this.percentageCallback = callback;
        // The millisecond time makes the boundary marker. Each part opens with "--" plus the
        // boundary, and the body ends with the boundary wrapped in "--" on both sides.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        // Chunked streaming sends the body in 64 KB chunks, so no length is needed up front and
        // the whole file is never held in memory.
        httpConn.setChunkedStreamingMode(64 * 1024);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Every request property must be set before this line, because getting the output stream
        // commits the request headers.
        outputStream = httpConn.getOutputStream();
        // Auto-flush on a PrintWriter fires only for println, printf and format, never for append,
        // which is why each method flushes explicitly.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        // This flush puts the field's text on the stream now, before anything else is written.
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile, FileItem item) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
        writer.append(LINE_FEED);
        // The part headers must reach outputStream before the raw file bytes. Without this flush
        // they would stay in the writer's buffer and land after the data.
        writer.flush();

        long fileSize = uploadFile.length();
        long uploaded = 0;
        byte[] buffer = new byte[8192];
        int read;
        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            // The cancel flag is checked before each read, so a cancel stops the copy after the
            // current chunk of at most 8192 bytes.
            while (!isCancel && (read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
                uploaded += read;
                // The fileSize > 0 guard avoids a division by zero, so an empty file reports no
                // progress. For example, 8192 of 32768 bytes gives a unit of 25.0 and a percentage
                // of 25.
                if (percentageCallback != null && fileSize > 0) {
                    float unit = uploaded * 100f / fileSize;
                    percentageCallback.onPercentageChanged(item, (int) unit, unit, uploaded, fileSize);
                }
            }
        }
        // A cancelled part is left without its closing line feed, and the caller sees the failure
        // as an IOException.
        if (isCancel)
            throw new IOException("multipart upload cancelled");
        outputStream.flush();
        // This line feed ends the file data, so the next boundary starts on its own line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Closes the request and reads the whole reply. A status other than 200 throws.
     */
    public String finish() throws IOException {
        StringBuilder response = new StringBuilder();
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer flushes and closes the output stream, which ends the chunked body.
        // The response code can only be read after that.
        writer.close();
        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("multipart upload, server returned status: " + status);
        }
        // readLine drops the line breaks, so a multi-line reply comes back joined with no
        // separators.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } finally {
            httpConn.disconnect();
        }
        return response.toString();
    }

    /**
     * Disconnecting can make a write blocked in addFilePart fail with an IOException. Any
     * exception from disconnect is logged and never rethrown.
     */
    public void onCancel() {
        isCancel = true;
        try {
            httpConn.disconnect();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}
