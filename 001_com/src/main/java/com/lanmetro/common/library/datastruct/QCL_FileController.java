package com.lanmetro.common.library.datastruct;

import android.content.Context;

import com.lanmetro.debugtools.DebugLog;
import org.w3c.dom.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
        if (!isFileExist(context, fileName)) {
            return "";
        }
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), fileName))) {
            StringBuilder text = new StringBuilder();
            byte[] buffer = new byte[8192];
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            int read;
            while ((read = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            text.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            return text.toString();
        } catch (IOException e) {
            DebugLog.log(e);
            return "";
        }
    }

    public static boolean write(Context context, String fileName, String text) {
        if (context == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write((text != null ? text : "").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            DebugLog.log(e);
            return false;
        }
    }

    public static boolean deleteFile(Context context, String fileName) {
        return context != null && new File(context.getFilesDir(), fileName).delete();
    }
}
