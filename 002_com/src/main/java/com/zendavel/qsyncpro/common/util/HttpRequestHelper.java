package com.zendavel.qsyncpro.common.util;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.common.CommonResource;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

@Deprecated
public final class HttpRequestHelper
{   
    @Deprecated
    public static String get(String strURL, QCL_Session session)
    {
        return get(strURL, session, session.getSSL().equals("https://"));
    }
    
    @Deprecated
    public static String get(String strURL, QCL_Session session, boolean boolUseHttps)
    {
        // Only one of conn1 and conn2 is ever opened; the finally block disconnects whichever one
        // is non-null.
        HttpsURLConnection  conn1 = null;
        HttpURLConnection   conn2 = null;
        String              line;
        BufferedReader      reader = null;
        // result stays null until a response stream has been opened, so any failure before
        // reading, such as a bad URL, a timeout or an error status, yields "".
        StringBuilder       result = null;
        try
        {
            if(boolUseHttps)
            {
                conn1 = (HttpsURLConnection)(new URL(strURL).openConnection());
                // Connection settings must all be applied before connect(); setting them
                // afterwards throws IllegalStateException.
                CommonResource.setConnectionInfo(conn1, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                conn1.setUseCaches(false);
                conn1.setDoInput(true);
                conn1.setDoOutput(false);
                conn1.setRequestMethod("GET");
                conn1.setRequestProperty("User-Agent", "QNAP Qsync for Android " + QsyncApplication.getVersion());
                // 60 * 1000 gives 60000 ms for both connecting and reading, twice the 30000 ms
                // used by the other login methods.
                if(session.getLoginMethod() == 5 ||
                   session.getLoginMethod() == 6)
                {
                    conn1.setConnectTimeout(60 * 1000);
                    conn1.setReadTimeout(60 * 1000);
                }
                else
                {
                    conn1.setConnectTimeout(30 * 1000);
                    conn1.setReadTimeout(30 * 1000);
                }
                conn1.connect();
                // HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, so error
                // responses end in the catch and the error body is never read.
                reader = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
            }
            else
            {
                conn2 = (HttpURLConnection)(new URL(strURL).openConnection());
                conn2.setUseCaches(false);
                conn2.setDoInput(true);
                conn2.setDoOutput(false);
                conn2.setRequestMethod("GET");
                conn2.setRequestProperty("User-Agent", "QNAP Qsync for Android " + QsyncApplication.getVersion());
                if(session.getLoginMethod() == 5 ||
                   session.getLoginMethod() == 6)
                {
                    conn2.setConnectTimeout(60 * 1000);
                    conn2.setReadTimeout(60 * 1000);
                }
                else
                {
                    conn2.setConnectTimeout(30 * 1000);
                    conn2.setReadTimeout(30 * 1000);
                }
                conn2.connect();
                reader = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
            }
            result = new StringBuilder();
            // readLine drops line terminators, and each line is re-terminated with "\n", so
            // "a\r\nb" comes back as "a\nb\n" and a body without a final newline gains one.
            while((line = reader.readLine()) != null)
            {
                result.append(line + "\n");
            }
            // The reader is closed only on the success path; on an exception the disconnect in
            // finally releases the connection instead.
            reader.close();
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        finally
        {
            if(conn2 != null)   conn2.disconnect();
            if(conn1 != null)   conn1.disconnect();
        }
        // An empty response body and a failed request both come back as "", so callers cannot tell
        // them apart from the return value.
        return result != null ? result.toString() : "";
    }
    
    @Deprecated
    public static String post(String strURL, QCL_Session session, String postData)
    {
        // Uses the same 30 second default timeout that the GET methods use.
        return post(strURL, session, postData, 30);
    }
    
    @Deprecated
    public static String post(String strURL, QCL_Session session, String postData, int toutSec)
    {
        if(postData != null)
        {
            // Only the length is logged, not the body, which may hold credentials.
            DebugLog.log("postData.length(): " + postData.length());
        }

        HttpsURLConnection  conn1 = null;
        HttpURLConnection   conn2 = null;
        String              line;
        BufferedReader      reader = null;
        StringBuilder       result = null;
        try
        {
            // Unlike the boolean overloads, this one always derives the scheme from the session.
            if(session.getSSL().equals("https://"))
            {
                conn1 = (HttpsURLConnection)(new URL(strURL).openConnection());
                CommonResource.setConnectionInfo(conn1, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                conn1.setUseCaches(false);
                conn1.setDoInput(true);
                conn1.setDoOutput(true);
                conn1.setRequestMethod("POST");
                conn1.setRequestProperty("User-Agent", "QNAP Qsync for Android " + QsyncApplication.getVersion());
                if(session.getLoginMethod() == 5 ||
                   session.getLoginMethod() == 6)
                {
                    conn1.setConnectTimeout(60 * 1000);
                    conn1.setReadTimeout(60 * 1000);
                }
                else
                {
                    // toutSec is in seconds, so 45 becomes 45000 ms; 0 means no timeout at all
                    // under URLConnection's rules.
                    conn1.setConnectTimeout(toutSec * 1000);
                    conn1.setReadTimeout(toutSec * 1000);
                }
                // The fixed length is the char count, which matches because writeBytes below
                // writes one byte (the low eight bits) per char. When postData is null, no length
                // is set and an empty body is sent.
                if(postData != null)    conn1.setFixedLengthStreamingMode(postData.length());

                // getOutputStream connects implicitly, so no explicit connect() call is needed
                // here.
                DataOutputStream out = new DataOutputStream(conn1.getOutputStream());
                if(postData != null)    out.writeBytes(postData);
                
                // Asking for the input stream completes the request and waits for the server's
                // reply.
                reader = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
            }
            else
            {
                conn2 = (HttpURLConnection)(new URL(strURL).openConnection());
                conn2.setUseCaches(false);
                conn2.setDoInput(true);
                conn2.setDoOutput(true);
                conn2.setRequestMethod("POST");
                conn2.setRequestProperty("User-Agent", "QNAP Qsync for Android " + QsyncApplication.getVersion());
                if(session.getLoginMethod() == 5 ||
                   session.getLoginMethod() == 6)
                {
                    conn2.setConnectTimeout(60 * 1000);
                    conn2.setReadTimeout(60 * 1000);
                }
                else
                {
                    conn2.setConnectTimeout(toutSec * 1000);
                    conn2.setReadTimeout(toutSec * 1000);
                }
                if(postData != null)    conn2.setFixedLengthStreamingMode(postData.length());
                
                DataOutputStream out = new DataOutputStream(conn2.getOutputStream());
                if(postData != null)    out.writeBytes(postData);
                
                reader = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
            }
            result = new StringBuilder();
            while((line = reader.readLine()) != null)
            {
                result.append(line + "\n");
            }
            reader.close();
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        finally
        {
            if(conn2 != null)   conn2.disconnect();
            if(conn1 != null)   conn1.disconnect();
        }
        return result != null ? result.toString() : "";
    }
    
    /**
     * Unlike the other POST overload, this one sends the body as UTF-8 bytes and sizes the request
     * by byte count; "é" is one char but two bytes. A null postData returns "" without contacting
     * the server.
     */
    @Deprecated
    public static String post(String strURL, QCL_Session session, boolean boolUseHttps, String postData)
    {
        byte[]  bytes;

        HttpsURLConnection  conn1 = null;
        HttpURLConnection   conn2 = null;
        String              line;
        BufferedReader      reader = null;
        StringBuilder       result = null;
        try
        {
            if(postData == null)    return "";
            // The early returns above happen inside the try, so the finally block still runs, but
            // both connections are still null at that point.
            bytes = postData.getBytes("UTF-8");
            if(bytes == null)   return "";
            if(boolUseHttps)
            {
                conn1 = (HttpsURLConnection)(new URL(strURL).openConnection());
                CommonResource.setConnectionInfo(conn1, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                conn1.setUseCaches(false);
                conn1.setDoInput(true);
                conn1.setDoOutput(true);
                conn1.setRequestMethod("POST");
                conn1.setRequestProperty("User-Agent", "QNAP Qsync for Android " + QsyncApplication.getVersion());
                if(session.getLoginMethod() == 5 ||
                   session.getLoginMethod() == 6)
                {
                    conn1.setConnectTimeout(60 * 1000);
                    conn1.setReadTimeout(60 * 1000);
                }
                else
                {
                    conn1.setConnectTimeout(30 * 1000);
                    conn1.setReadTimeout(30 * 1000);
                }
                // bytes.length must equal exactly what is written next, or the fixed-length stream
                // throws when the request completes.
                conn1.setFixedLengthStreamingMode(bytes.length);

                DataOutputStream out = new DataOutputStream(conn1.getOutputStream());
                out.write(bytes);
                
                reader = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
            }
            else
            {
                conn2 = (HttpURLConnection)(new URL(strURL).openConnection());
                conn2.setUseCaches(false);
                conn2.setDoInput(true);
                conn2.setDoOutput(true);
                conn2.setRequestMethod("POST");
                conn2.setRequestProperty("User-Agent", "QNAP Qsync for Android " + QsyncApplication.getVersion());
                if(session.getLoginMethod() == 5 ||
                   session.getLoginMethod() == 6)
                {
                    conn2.setConnectTimeout(60 * 1000);
                    conn2.setReadTimeout(60 * 1000);
                }
                else
                {
                    conn2.setConnectTimeout(30 * 1000);
                    conn2.setReadTimeout(30 * 1000);
                }
                conn2.setFixedLengthStreamingMode(bytes.length);
                
                DataOutputStream out = new DataOutputStream(conn2.getOutputStream());
                out.write(bytes);
                
                reader = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
            }
            result = new StringBuilder();
            while((line = reader.readLine()) != null)
            {
                result.append(line + "\n");
            }
            reader.close();
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        finally
        {
            if(conn2 != null)   conn2.disconnect();
            if(conn1 != null)   conn1.disconnect();
        }
        return result != null ? result.toString() : "";
    }
}
