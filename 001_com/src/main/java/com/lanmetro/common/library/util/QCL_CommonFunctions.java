package com.lanmetro.common.library.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An XML answer of the NAS as a DOM document and its tag values, and the comparison of version
 * strings. A malformed answer gives no document and "" for every tag.
 */
public class QCL_CommonFunctions {
    private Document mDoc = null;

    public QCL_CommonFunctions(String xmlString) {
        if (xmlString == null || xmlString.isEmpty()) {
            return;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // the parser does not know these features
            }
            mDoc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xmlString)));
        } catch (Exception e) {
            mDoc = null;
        }
    }

    public Document getDoc() {
        return mDoc;
    }

    /** The trimmed text of the first element with that name; "" when there is none. */
    public String getTagValue(String tag) {
        if (mDoc == null) {
            return "";
        }
        Element element = (Element) mDoc.getElementsByTagName(tag).item(0);
        if (element == null || !element.hasChildNodes() || element.getFirstChild().getNodeValue() == null) {
            return "";
        }
        return element.getFirstChild().getNodeValue().trim();
    }

    /**
     * Compares dotted versions part by part as numbers ("4.10" is above "4.9"); a missing part
     * counts as 0, and each part's leading digits are its number. Negative, 0 or positive.
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1 == null ? new String[0] : version1.trim().split("\\.");
        String[] parts2 = version2 == null ? new String[0] : version2.trim().split("\\.");
        int count = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < count; i++) {
            long v1 = i < parts1.length ? leadingNumber(parts1[i]) : 0;
            long v2 = i < parts2.length ? leadingNumber(parts2[i]) : 0;
            if (v1 != v2) {
                return v1 < v2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        part = part.trim();
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
