/*
 * Reads, writes, tests and deletes named files under Context.getFilesDir(), with UTF-8 text
 * through commons-io, and turns a DOM Document into XML text that can then be written. A null
 * Context gives false or "" rather than an exception, and I/O failures are logged and reported the
 * same way.
 */
package com.lanmetro.common.library.datastruct;

import android.content.Context;

import com.lanmetro.debugtools.DebugLog;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The app's own small files (the old XML server list and settings) in its private files folder.
 */
public class QCL_FileController {

    /** The document as UTF-8 XML text. */
    public static String xmltoStr(Document doc) {
        // Unlike the file methods, a transform failure is not swallowed: it is rethrown wrapped in
        // a RuntimeException.
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isFileExist(Context context, String fileName) {
        return context != null && new File(context.getFilesDir(), fileName).exists();
    }

    /** The file's text; "" when it is missing or can't be read. */
    public static String read(Context context, String fileName) {
        // A missing file and an empty one both give "", so a caller can't tell them apart by the
        // result.
        if (!isFileExist(context, fileName)) {
            return "";
        }
        try {
            return FileUtils.readFileToString(new File(context.getFilesDir(), fileName), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DebugLog.log(e);
            return "";
        }
    }

    public static boolean write(Context context, String fileName, String text) {
        if (context == null) {
            return false;
        }
        try {
            // A null text writes an empty file rather than failing.
            FileUtils.writeStringToFile(new File(context.getFilesDir(), fileName), text != null ? text : "", StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            DebugLog.log(e);
            return false;
        }
    }

    public static boolean deleteFile(Context context, String fileName) {
        // False covers a null context, an absent file and a delete the system refused, all alike.
        return context != null && new File(context.getFilesDir(), fileName).delete();
    }
}
