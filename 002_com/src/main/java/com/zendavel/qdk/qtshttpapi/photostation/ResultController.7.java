package com.zendavel.qdk.qtshttpapi.photostation;

import android.content.Context;
import com.zendavel.qdk.qtshttpapi.util.ResultEventObjectListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class ResultController {
    private boolean isTVRemoteServer = false;
    private Context context;

    /**
     * Outcomes reach the listener as codes: 1 for albums, 6 for no XML reader, 7 for an empty
     * first response element, 8 for no response, a wrong error code or an exception, and 9 for a
     * status other than "0". A cancelled call returns without notifying the listener.
     */
    public void searchAlbumListXML(QCL_Session session, ResultEventObjectListener listener, String searchCriteria, String sortField, String sortDirection, int page, int pageSize, String extraParams, boolean smartAlbums, String hashKey, QBW_CommandResultController controller) {
        // Cancellation is checked before the request, after building the URL and after the
        // response arrives.
        if(controller != null) {
            if(controller.isCancelled()) {
                return;
            }
        }
        try {
            boolean isHttps = session.getSSL().equals("https://");
            String photoStationApiUrl = "";

            if (smartAlbums) {
                // extraParams is inserted verbatim right after the c value, so it must begin with
                // "&" to add parameters. For example, page 2, pageSize 50 and "" give
                // "&p=2&c=50&from=gphone".
                photoStationApiUrl = String.format("://%s:%s/photo/api/list.php?t=smartAlbums" +
                                "&sid=%s&s=%s&sd=%s&p=%d&c=%d%s&from=gphone&h=%s",
                        session.getServerHost(), session.getPortInt(), session.getSid(), sortField, sortDirection, page, pageSize, extraParams, hashKey);
            } else {
                photoStationApiUrl = String.format("://%s:%s/photo/api/list.php?t=albums" +
                                "&sid=%s&s=%s&sd=%s&p=%d&c=%d%s&from=gphone&h=%s",
                        session.getServerHost(), session.getPortInt(), session.getSid(), sortField, sortDirection, page, pageSize, extraParams, hashKey);
            }
            if(controller != null) {
                if(controller.isCancelled()) {
                    return;
                }
            }

            // The last argument is true only for QCL_Server.QTS_HOST together with
            // isTVRemoteServer.
            String[] responseData = HelperFunction.Command_Execution(photoStationApiUrl, isHttps, this.context, 30000, controller, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

            if(controller != null) {
                if(controller.isCancelled()) {
                    return;
                }
            }

            if (responseData == null) {
                listener.executeFinished(8, null);
                return;
            }

            // Parsing goes on only when the controller's error code is 81. Any other code reports
            // 8, even though a response arrived.
            if (controller.getErrorCode() != 81) {
                listener.executeFinished(8, null);
                return;
            }

            if (responseData[0] == null) {
                listener.executeFinished(7, null);
                return;
            }
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(responseData[0].getBytes());

            XMLGetAlbumData xmlGetAlbumData = new XMLGetAlbumData();

            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();

                if(reader == null){
                    listener.executeFinished(6, null);
                    return ;
                }
                // Keep external entities in the server reply from being resolved, where the parser allows it
                try {
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXNotRecognizedException | SAXNotSupportedException ignored) {
                    // the parser does not offer these features
                }
                XMLHandlerAlbum xmlHandlerHeader = new XMLHandlerAlbum();

                reader.setContentHandler(xmlHandlerHeader);
                InputSource inputSource = new InputSource();
                inputSource.setByteStream(inputStream);
                reader.parse(inputSource);

                // The parsed data is read through the static XMLHandlerAlbum.getXMLData(), not
                // from the handler instance set on the reader.
                XMLGettersSettersAlbum xmlAlbumData = XMLHandlerAlbum.getXMLData();

                // The status must be exactly "0"; any other value, including an empty one, reports
                // 9.
                if (!xmlAlbumData.getStatus().equals("0")) {
                    listener.executeFinished(9, null);
                    return;
                }

                // Every field list may be empty, and then each album gets "" for that field. A
                // non-empty list with fewer entries than getDataCount() throws in get(i), and the
                // outer catch then reports 8 in place of the albums already collected.
                for (int i = 0, ni = xmlAlbumData.getDataCount(); i < ni; i++) {
                    if(controller != null) {
                        // the result is not acted on; the loop goes on either way
                        controller.isCancelled();
                    }
                    String iPhotoAlbumId = (xmlAlbumData.getiPhotoAlbumId().size() > 0 ? (String) xmlAlbumData.getiPhotoAlbumId().get(i) : "");
                    String cAlbumTitle = (xmlAlbumData.getcAlbumTitle().size() > 0 ? (String) xmlAlbumData.getcAlbumTitle().get(i) : "");
                    String dateCreated = (xmlAlbumData.getDateCreated().size() > 0 ? (String) xmlAlbumData.getDateCreated().get(i) : "");
                    String dateModified = (xmlAlbumData.getDateModified().size() > 0 ? (String) xmlAlbumData.getDateModified().get(i) : "");
                    String albumType = (xmlAlbumData.getAlbumType().size() > 0 ? (String) xmlAlbumData.getAlbumType().get(i) : "");
                    String iAlbumCover = (xmlAlbumData.getiAlbumCover().size() > 0 ? (String) xmlAlbumData.getiAlbumCover().get(i) : "");
                    String config = (xmlAlbumData.getConfig().size() > 0 ? (String) xmlAlbumData.getConfig().get(i) : "");
                    String invalidFlag = (xmlAlbumData.getInvalidFlag().size() > 0 ? (String) xmlAlbumData.getInvalidFlag().get(i) : "");
                    String protectionStatus = (xmlAlbumData.getProtectionStatus().size() > 0 ? (String) xmlAlbumData.getProtectionStatus().get(i) : "");
                    String owner = (xmlAlbumData.getOwner().size() > 0 ? (String) xmlAlbumData.getOwner().get(i) : "");
                    String expiration = (xmlAlbumData.getExpiration().size() > 0 ? (String) xmlAlbumData.getExpiration().get(i) : "");
                    String photoCount = (xmlAlbumData.getPhotoCount().size() > 0 ? (String) xmlAlbumData.getPhotoCount().get(i) : "");
                    String videoCount = (xmlAlbumData.getVideoCount().size() > 0 ? (String) xmlAlbumData.getVideoCount().get(i) : "");
                    String coverType = (xmlAlbumData.getCoverType().size() > 0 ? (String) xmlAlbumData.getCoverType().get(i) : "");

                    XMLAlbumItem album = new XMLAlbumItem();
                    album.setiPhotoAlbumId(iPhotoAlbumId);
                    album.setcAlbumTitle(cAlbumTitle);
                    album.setDateCreated(dateCreated);
                    album.setDateModified(dateModified);
                    album.setAlbumType(albumType);
                    album.setiAlbumCover(iAlbumCover);
                    album.setConfig(config);
                    album.setInvalidFlag(invalidFlag);
                    album.setProtectionStatus(protectionStatus);
                    album.setOwner(owner);
                    album.setExpiration(expiration);
                    album.setPhotoCount(photoCount);
                    album.setVideoCount(videoCount);
                    album.setCoverType(coverType);
                    // Smart-album results are all kept. Otherwise only the types "album" and
                    // "palbum" are kept, so an album with an empty type is dropped.
                    if (smartAlbums) {
                        xmlGetAlbumData.setAlbumList(album);
                    } else if (album.getAlbumType().equals("album")) {
                        xmlGetAlbumData.setAlbumList(album);
                    } else if (album.getAlbumType().equals("palbum")) {
                        xmlGetAlbumData.setAlbumList(album);
                    }
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // parse errors still report whatever was collected
            listener.executeFinished(1, xmlGetAlbumData);

        } catch (Exception e) {
            DebugLog.log(e);
            listener.executeFinished(8, null);
        }

    }

    @Deprecated
    public void getAlbumListXML(QCL_Session session, ResultEventObjectListener listener, String sortField, int page, int pageSize, boolean smartAlbums, boolean includeShared, QBW_CommandResultController controller) {
        getAlbumListXML(session, listener, "", sortField, page, pageSize, smartAlbums, includeShared, controller);
    }

}
