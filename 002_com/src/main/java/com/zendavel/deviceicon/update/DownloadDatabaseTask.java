/*
 * Downloads a file from a URL into a folder as a Callable that reports success as a Boolean. The
 * bytes stream into a temporary file, which replaces the target file only when its size equals the
 * server's stated content length; the target is then stamped with the current time. Another thread
 * can stop the copy through the volatile cancel flag, and every exit path closes the streams,
 * disconnects and deletes whatever temporary file is left.
 */
package com.zendavel.deviceicon.update;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class DownloadDatabaseTask implements Callable<Boolean>
{
    /**
     * Written from outside the task and read once per buffer and once after the loop; volatile
     * makes a change from another thread visible to the downloading thread. Once it is set, call
     * returns false and the finally block removes the partial file.
     */
    volatile boolean isCancel = false;
    public final String url;
    public final String destFolderPath;
    public DownloadDatabaseTask(String destFolderPath, String url)
    {
        this.destFolderPath = destFolderPath;
        this.url = url;
    }

    @Override
    public Boolean call()
    {
        URL dbUrl;
        // Both names are fixed, so two tasks given the same destination folder share the same
        // temporary and final files.
        String tempDbPath = destFolderPath + File.separator + "deviceicon_tmp.db";

        String fileName = "deviceicon_dl.db";
        String fileDbPath = destFolderPath + File.separator + fileName;

        File tempDbFile = new File(tempDbPath);
        File db = new File(fileDbPath);

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream out = null;
        try
        {
            dbUrl = new URL(url);
            connection = (HttpURLConnection) dbUrl.openConnection();
            // Ten minutes in milliseconds (10 × 60 × 1000 = 600000), used for both connecting and
            // each read.
            connection.setConnectTimeout(10 * 60 *1000);
            connection.setReadTimeout(10 * 60 * 1000);

            connection.connect();
            // This is the header value, or -1 when the server sends none. A file length is never
            // negative, so a -1 here makes the size check below fail and the download is
            // discarded.
            final long contentlength = connection.getContentLength();

            // A leftover from an earlier run is removed so the output stream starts from an empty
            // file.
            if (tempDbFile.exists())
            {
                tempDbFile.delete();
            }
            inputStream = connection.getInputStream();

            out = new FileOutputStream(tempDbFile);
            int bufferSize=8192;
            byte [] buffer = new byte[bufferSize];

            int num;

            // read returns -1 at the end of the stream, which ends the loop.
            while((num = inputStream.read(buffer)) > 0)
            {
                out.write(buffer,0,num);

                if(isCancel)
                {
                    return false;
                }
            }

            if(isCancel)
            {
                return false;
            }
            out.flush();

            // Example: a header of 1048576 bytes requires exactly 1048576 bytes on disk. A shorter
            // or longer file falls to the else branch and returns false.
            if(tempDbFile.length() == contentlength)
            {
                // The old file is removed first, since renameTo is not guaranteed to replace an
                // existing destination.
                if(db.exists())
                    db.delete();

                // A failed rename counts as failure only when the target file is also missing.
                if(!tempDbFile.renameTo(db))
                {
                    if (!db.exists()) {
                        return false;
                    }
                }

                String lastModified="";
                String date = "";
                String time = "";

                if("".equals(lastModified)==true)
                {
                    // The downloaded file's modification time is taken from this formatted current
                    // time.
                    java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                }
                else
                {
                    String[] array = lastModified.split(" ");
                    date = array[0];
                    if(array.length >1)
                        time = array[1];
                    date = date.replaceAll("-","/")+" "+time;
                }

                db.setLastModified(new Date(date).getTime());
                Log.d("Device Icon", "Download file success");
            }
            else
            {
                tempDbFile.delete();
                return false;
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (ConnectException e){
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (connection != null)
                connection.disconnect();
            // After a successful rename the temporary file no longer exists, so this only clears
            // leftovers from a cancel, a size mismatch or an exception.
            if (tempDbFile.exists())
                tempDbFile.delete();
        }
        // Reached only after the size check passed and the file is in place; every failure path
        // returns false earlier.
        return true;
    }
}
