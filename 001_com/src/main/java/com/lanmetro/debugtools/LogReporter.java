/*
 * One shared LogReporter holds a writer that appends timestamped lines to the logger file.
 * DebugLog passes every line to write, which drops it unless recording is on and the line passes
 * the filter. The static setters save the switch and the filter, then start or stop the writer to
 * match. cleanLoggerFile empties the folder and resumes any running recording, and zipLogger
 * flushes the writer and packs the folder into one zip.
 */
package com.lanmetro.debugtools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Records the app's log into a file (logger/app.log under the app's files folder) while the user
 * has log recording on, and zips it for a support request. The setting and its filter live in
 * the "qbu_preferences" preferences.
 */
public class LogReporter {
    private static final String PREFS = "qbu_preferences";
    private static final String KEY_ENABLED = "log_reporter_enabled";
    private static final String KEY_FILTER = "log_reporter_filter";
    private static final String KEY_SHOW_UI = "log_reporter_show_ui";
    private static final String LOGGER_FOLDER = "logger";
    private static final String LOGGER_FILE = "app.log";
    private static final String ZIP_FILE = "logger.zip";

    /**
     * Created on first use by sharedInstance, so all of the app's log lines meet in this one
     * writer.
     */
    private static LogReporter sInstance;

    private PrintWriter mWriter;
    private String mFilter = "";

    public static synchronized LogReporter sharedInstance() {
        if (sInstance == null) {
            sInstance = new LogReporter();
        }
        return sInstance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static File loggerFolder(Context context) {
        return new File(context.getFilesDir(), LOGGER_FOLDER);
    }

    private static File loggerFile(Context context) {
        return new File(loggerFolder(context), LOGGER_FILE);
    }

    /** Starts writing the log into the logger file; lines must contain the filter when one is set. */
    public synchronized void StartRecord(Context context, String filter) {
        // Closing any open writer first means a second start never leaves a file handle open. The
        // new filter then replaces the old one.
        StopRecord();
        try {
            File folder = loggerFolder(context);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Opened in append mode, so lines from earlier runs stay in the file until
            // cleanLoggerFile deletes it.
            mWriter = new PrintWriter(new FileWriter(loggerFile(context), true));
            mFilter = filter == null ? "" : filter;
        } catch (IOException e) {
            // If the file cannot be opened, recording stays off and write drops every line.
            mWriter = null;
        }
    }

    public synchronized void StopRecord() {
        if (mWriter != null) {
            mWriter.close();
            mWriter = null;
        }
    }

    synchronized void write(String level, String message) {
        if (mWriter == null) {
            return;
        }
        if (!mFilter.isEmpty() && !matchesFilter(message)) {
            return;
        }
        // Each line is the time (year down to milliseconds, US locale), the level letter D or E
        // from DebugLog, and the message, separated by spaces.
        mWriter.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + " " + message);
    }

    /** The filter is a list of words split by ',' or '|'; a line is kept when it holds one of them. */
    private boolean matchesFilter(String message) {
        // Example: filter "net, ui|sync" gives the words net, ui and sync after trimming, so "sync
        // done" is kept and "open file" is dropped. Blank words are skipped, so a filter of ","
        // keeps no line at all.
        for (String word : mFilter.split("[,|]")) {
            if (!word.trim().isEmpty() && message.contains(word.trim())) {
                return true;
            }
        }
        return false;
    }

    synchronized void flush() {
        if (mWriter != null) {
            mWriter.flush();
        }
    }

    public static boolean getLogReorterEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    static String getLogReorterFilter(Context context) {
        return prefs(context).getString(KEY_FILTER, "");
    }

    /** Recording is on, with the given filter. */
    public static boolean isLogReorterEnabled(Context context, String filter) {
        // A null filter counts as empty, matching how the filter is stored.
        return getLogReorterEnabled(context) && getLogReorterFilter(context).equals(filter == null ? "" : filter);
    }

    public static void setLogReorter(Context context, boolean enable) {
        // Keeps the filter already saved, so turning recording on again reuses it.
        setLogReorter(context, enable, getLogReorterFilter(context));
    }

    public static void setLogReorter(Context context, boolean enable, String filter) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enable).putString(KEY_FILTER, filter == null ? "" : filter).apply();
        if (enable) {
            sharedInstance().StartRecord(context.getApplicationContext(), filter);
        } else {
            sharedInstance().StopRecord();
        }
    }

    public static boolean isExistLoggerFile(Context context) {
        File file = loggerFile(context);
        return file.exists() && file.length() > 0;
    }

    public static void cleanLoggerFile(Context context) {
        LogReporter reporter = sharedInstance();
        boolean recording;
        synchronized (reporter) {
            // The writer is read and closed under the same lock that write uses. The file is
            // therefore closed before it is deleted, and the earlier recording state is known.
            recording = reporter.mWriter != null;
            reporter.StopRecord();
        }
        File[] files = loggerFolder(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // Only a recording that was running is restarted, with its previous filter, into a new
        // empty file.
        if (recording) {
            reporter.StartRecord(context.getApplicationContext(), reporter.mFilter);
        }
    }

    /** Shows the log recording switch in the settings. */
    public static void showLogReportUI(Context context) {
        prefs(context).edit().putBoolean(KEY_SHOW_UI, true).apply();
    }

    public static void closeLogReportUI(Context context) {
        prefs(context).edit().putBoolean(KEY_SHOW_UI, false).apply();
    }

    public static boolean isShowLogReportUI(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_UI, false);
    }

    /** Zips the logger folder into the cache folder; null when there is nothing to send. */
    public static Uri zipLogger(Activity activity) {
        if (!isExistLoggerFile(activity)) {
            return null;
        }
        // Flushing first moves lines still buffered in the writer into the file before it is
        // zipped.
        sharedInstance().flush();
        // The zip has a fixed name, so each call overwrites the previous one.
        File zip = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), ZIP_FILE);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            File[] files = loggerFolder(activity).listFiles();
            for (File file : files != null ? files : new File[0]) {
                // Entries are named by file name only, one flat entry for each file in the folder.
                out.putNextEntry(new ZipEntry(file.getName()));
                FileUtils.copyFile(file, out);
                out.closeEntry();
            }
        } catch (IOException e) {
            DebugLog.log(e);
            // A write error gives null, the same result as having nothing to send.
            return null;
        }
        return Uri.fromFile(zip);
    }
}
