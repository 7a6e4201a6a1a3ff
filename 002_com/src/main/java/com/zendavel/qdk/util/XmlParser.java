package com.zendavel.qdk.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/** Reads the elements of one XML answer of the NAS (a QDocRoot document). */
public class XmlParser {
    private final Element root;

    /** Throws when xmlString is not well-formed XML. */
    public XmlParser(String xmlString) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // External entities of the answer resolve to nothing.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document document = builder.parse(new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8)));
        root = document.getDocumentElement();
    }

    private XmlParser(Element root) {
        this.root = root;
    }

    /** The trimmed text of the first element named tag, or null when there is none. */
    public String getTagValue(String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /** getTagValue as a number; defaultValue when the element is absent or not a number. */
    public int getIntValue(String tag, int defaultValue) {
        try {
            return Integer.parseInt(getTagValue(tag));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** One parser for each element named tag, in document order. */
    public ArrayList<XmlParser> getElements(String tag) {
        ArrayList<XmlParser> list = new ArrayList<XmlParser>();
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add(new XmlParser((Element) nodes.item(i)));
            }
        }
        return list;
    }
}
