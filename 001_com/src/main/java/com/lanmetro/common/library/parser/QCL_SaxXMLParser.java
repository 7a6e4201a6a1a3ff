package com.lanmetro.common.library.parser;

import com.lanmetro.debugtools.DebugLog;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/** Runs an XML answer of the NAS through a QCL_BaseSaxXMLParser; getParseData gives that handler back. */
public class QCL_SaxXMLParser {
    private final QCL_BaseSaxXMLParser mHandler;

    public QCL_SaxXMLParser(String xml, final QCL_BaseSaxXMLParser handler) {
        mHandler = handler;
        if (xml == null || xml.isEmpty() || handler == null) {
            return;
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
                private final StringBuilder mText = new StringBuilder();

                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    mText.setLength(0);
                    handler.parserStartElement(uri, name(localName, qName), qName, "");
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    mText.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    handler.parserEndElement(uri, name(localName, qName), qName, mText.toString().trim());
                    mText.setLength(0);
                }
            });
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private static String name(String localName, String qName) {
        return localName != null && !localName.isEmpty() ? localName : qName;
    }

    public QCL_BaseSaxXMLParser getParseData() {
        return mHandler;
    }
}
