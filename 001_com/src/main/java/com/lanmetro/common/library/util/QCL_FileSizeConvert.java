/*
 * Turns byte counts into short text by dividing by 1024 until below 1024, parses such text back
 * into bytes, and sums file or folder sizes on disk. The Context overloads and bytesToHuman ignore
 * the context and all end in the single long formatter, so changing it changes what every caller
 * shows.
 */
package com.lanmetro.common.library.util;

import android.content.Context;

import com.lanmetro.common.library.sdcard.QCL_File;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** File sizes between bytes and text such as "1.5 MB" (units of 1024). */
public class QCL_FileSizeConvert {
    /**
     * The index in this array is the power of 1024, so PB is the largest unit the formatter
     * reaches.
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};
    private static final long K = 1024L;

    /** "0 B", "512 B", "1.5 KB", "2 GB": up to two decimals, no trailing zeros. */
    public static String convertToStringRepresentation(long size) {
        if (size <= 0) {
            return "0 B";
        }
        int unit = 0;
        double value = size;
        // E.g. 1536 takes one division to 1.5 with unit 1, giving "1.5 KB"; a value past 1024 PB
        // stops dividing and stays in PB.
        while (value >= K && unit < UNITS.length - 1) {
            value /= K;
            unit++;
        }
        // Locale.US keeps '.' as the decimal sign whatever the device locale, which is the only
        // sign HUMAN_SIZE accepts.
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value) + " " + UNITS[unit];
    }

    public static String convertToStringRepresentation(Context context, long size) {
        return convertToStringRepresentation(size);
    }

    public static String convertToStringRepresentation(Context context, int size) {
        return convertToStringRepresentation((long) size);
    }

    public static String bytesToHuman(Context context, long size) {
        return convertToStringRepresentation(size);
    }

    private static final Pattern HUMAN_SIZE = Pattern.compile("^([0-9]+(?:\\.[0-9]+)?)\\s*([KMGTP]?)B?$");

    /** "1.5 GB", "300KB", "2 M", "2048" (bytes) back to bytes; 0 when the text is not a size. */
    public static long humanToByte(String text) {
        if (text == null) {
            return 0;
        }
        // Commas are dropped, so "1,024 KB" reads as 1024 KB; upper-casing lets "kb" match.
        Matcher matcher = HUMAN_SIZE.matcher(text.trim().toUpperCase(Locale.US).replace(",", ""));
        if (!matcher.matches()) {
            return 0;
        }
        // The unit's place in "KMGTP" plus one is its power of 1024: "1.5 GB" gives 1.5 × 1024³ =
        // 1610612736.
        int unit = matcher.group(2).isEmpty() ? 0 : "KMGTP".indexOf(matcher.group(2)) + 1;
        return (long) (Double.parseDouble(matcher.group(1)) * Math.pow(K, unit));
    }

    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        return getFileListSize(file);
    }

    public static long getFileSize(QCL_File file) {
        return getFileSize((File) file);
    }

    /** The size of everything under a folder. */
    public static long getFileListSize(File folder) {
        if (folder == null) {
            return 0;
        }
        File[] children = folder.listFiles();
        // listFiles gives null for a plain file or an unreadable folder; the first counts its own
        // length, the second 0.
        if (children == null) {
            return folder.isFile() ? folder.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += child.isDirectory() ? getFileListSize(child) : child.length();
        }
        return total;
    }
}
