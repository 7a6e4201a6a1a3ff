/*
 * Stand-in for the client of the maker's support portal (its case, country, time zone and product
 * lists, and log upload). The portal can't be had here, so this stand-in files each case on this
 * device instead: the case text goes to files/support_cases/<case id>.txt, an uploaded log is
 * copied beside it and its file URL returned. The country and time zone lists come from the
 * platform; the product list is empty.
 */
package com.lanmetro.customerportallibrary.support;

import android.content.Context;

import com.lanmetro.customerportallibrary.dataStruct.QCP_CaseData;
import com.lanmetro.customerportallibrary.dataStruct.QCP_DataObject;
import com.lanmetro.customerportallibrary.dataStruct.QCP_ProductInfoObject;
import com.lanmetro.customerportallibrary.dataStruct.QCP_Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class QCP_LinkController {
    private static File sCaseFolder = null;

    private static File getCaseFolder(Context context) {
        if (context != null) {
            sCaseFolder = new File(context.getFilesDir(), "support_cases");
        }
        if (sCaseFolder != null) {
            sCaseFolder.mkdirs();
        }
        return sCaseFolder;
    }

    public ArrayList<QCP_DataObject> getCountryList() {
        ArrayList<QCP_DataObject> list = new ArrayList<QCP_DataObject>();
        for (String code : Locale.getISOCountries()) {
            QCP_DataObject item = new QCP_DataObject();
            item.setAPI_KEY(code);
            item.setVALUE(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
            list.add(item);
        }
        return list;
    }

    public ArrayList<QCP_DataObject> getTimezoneList() {
        ArrayList<QCP_DataObject> list = new ArrayList<QCP_DataObject>();
        for (String id : TimeZone.getAvailableIDs()) {
            QCP_DataObject item = new QCP_DataObject();
            item.setAPI_KEY(id);
            item.setVALUE(id);
            list.add(item);
        }
        return list;
    }

    /** The key the portal asks for before its product list; this device's own name for it. */
    public String getAidKey() {
        return "local";
    }

    public ArrayList<QCP_ProductInfoObject> getProductModelList(String aidKey) {
        return new ArrayList<QCP_ProductInfoObject>();
    }

    /** Files the case; null when it can't be written. */
    public QCP_Response createCase(Context context, QCP_CaseData caseData) {
        File folder = getCaseFolder(context);
        if (folder == null || caseData == null) {
            return null;
        }
        String caseId = UUID.randomUUID().toString();
        String replyRecordId = caseId + "-1";
        try (FileWriter writer = new FileWriter(new File(folder, caseId + ".txt"))) {
            writer.write("Subject: " + caseData.getIssueSubject() + "\n");
            writer.write("Type: " + caseData.getIssueType() + "\n");
            writer.write("Email: " + caseData.getEmail() + "\n");
            writer.write("Country: " + caseData.getCountry() + "\n");
            writer.write("Time zone: " + caseData.getTimezone() + "\n");
            writer.write("Product: " + caseData.getProductModel() + "\n\n");
            writer.write(String.valueOf(caseData.getDesception()));
        } catch (Exception e) {
            return null;
        }
        String contactId = caseData.getContactId() != null ? caseData.getContactId() : "";
        return new QCP_Response(caseId, replyRecordId, contactId);
    }

    /** Keeps a copy of the log beside its case and returns where it is; null when it can't. */
    public String uploadLog(Context context, String path, String caseId, String replyRecordId) {
        File folder = getCaseFolder(context);
        if (folder == null || path == null) {
            return null;
        }
        File target = new File(folder, replyRecordId + "-" + new File(path).getName());
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return null;
        }
        return target.toURI().toString();
    }

    /** Notes the log's name and place in the case's reply record. */
    public boolean updateAttachmentUrl(String fileName, String url, String replyRecordId) {
        File folder = getCaseFolder(null);
        if (folder == null || replyRecordId == null) {
            return false;
        }
        try (FileWriter writer = new FileWriter(new File(folder, replyRecordId + ".attachment"))) {
            writer.write(fileName + "\n" + url + "\n");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
