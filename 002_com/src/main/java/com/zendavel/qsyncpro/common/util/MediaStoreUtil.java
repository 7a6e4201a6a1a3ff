/*
 * Looks up MediaStore records through the content resolver. One method finds the largest _ID in a
 * collection, and the other reads the DATA column, the file path, for a single record ID. They can
 * be chained, the latest ID first and then its path. Neither method throws: exceptions are logged,
 * and the methods return -1 or "" when no row is found, the cursor is null or the query fails.
 */
package com.zendavel.qsyncpro.common.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanmetro.debugtools.DebugLog;

@Deprecated 
public final class MediaStoreUtil
{
    /**
     * The query sorts by _ID descending and only the first row is read, so the result is the
     * largest ID in the collection, which is not necessarily the most recently modified item.
     */
    public static int getLatestMediaRecordId(Context context, Uri uri)
    {
        int         recordId = -1;
        Cursor      cursor = null;
        String      sortOrder = MediaStore.MediaColumns._ID + " DESC";
        try
        {
            cursor = context.getContentResolver().query(uri, 
                                                        new String[] {MediaStore.MediaColumns._ID}, 
                                                        null, 
                                                        null, 
                                                        sortOrder);
            if(cursor != null && cursor.moveToFirst())
            {
                // getColumnIndex returns -1 if the column is missing, which makes getInt throw;
                // the catch then leaves recordId at -1.
                recordId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        finally
        {
            if(cursor != null)  cursor.close();
        }
        return recordId;
    }
    
    public static String getFilePathById(Context context, Uri baseUri, int recordId, String where, String[] whereArgs)
    {
        String      path = "";
        Cursor      cursor = null;
        try
        {
            // withAppendedId adds the ID as a final path segment, so a base ending in /media with
            // ID 42 becomes /media/42. where and whereArgs may be null, or they narrow the query
            // further.
            cursor = context.getContentResolver().query(ContentUris.withAppendedId(baseUri, (long)recordId), 
                                                        new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, 
                                                        where, 
                                                        whereArgs, 
                                                        null);
            if(cursor != null && cursor.moveToFirst())
            {
                // Only the first row is read; a cursor with no rows leaves path as "".
                path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        finally
        {
            if(cursor != null)  cursor.close();
        }
        return path;
    }
}
