package com.zendavel.qdk.qtshttpapi.photostation;

import android.content.Context;
import com.zendavel.qdk.qtshttpapi.util.ResultEventObjectListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Builds photo and album list requests, sends them, and parses the XML replies for the listener.
 */
public class ResultController {
    /**
     * When set, every list request gets &show_all=1, and the request flag for the
     * QCL_Server.QTS_HOST host is raised.
     */
    private boolean isTVRemoteServer = false;
    /**
     * Static, so one value is shared by every instance and picks folderPhotos over folderItems for
     * all of them.
     */
    private static boolean isCmdExecutedOnBoxDevices = false;
    private Context context;

    @Deprecated
    /**
     * If filepath is empty, server list folder info.
     * If filepath is not empty, server list contents, single-level files/folders under this folder.
     */
    public void getFolderViewListXML(QCL_Session session, final ResultEventObjectListener eventListener, String filepath, String sorttype, String sortdirection, String hash, int page_index, String type, QBW_CommandResultController controller) {
        if (controller == null || !controller.isCancelled()) {
            try {
                boolean isSSL = false;
                if (session.getSSL().equals("https://"))
                    isSSL = true;

                String mType = "";
                if (!type.isEmpty())
                    mType = "&mt=" + type;

                String home_folder_api = "";
                if (filepath.isEmpty()) {
                    // When validNASFWversion passes for "4.1.0", the top-level listing uses
                    // t=folderItems; otherwise it uses t=folders.
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                        home_folder_api = String.format("://%s:%s/photo/api/list.php?t=folderItems&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page_index, session.getSid(), sorttype, sortdirection, hash);
                    } else {
                        home_folder_api = String.format("://%s:%s/photo/api/list.php?t=folders&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page_index, session.getSid(), sorttype, sortdirection, hash);
                    }
                } else {

                    // The path is URL-encoded as UTF-8 before going into dir=. URLEncoder turns a
                    // space into "+", and replaceBlank receives that encoded form.
                    filepath = replaceBlank(URLEncoder.encode(filepath, "UTF-8"));

                    if (isCmdExecutedOnBoxDevices)
                        home_folder_api = String.format("://%s:%s/photo/api/list.php?t=folderPhotos&dir=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), filepath, page_index, session.getSid(), sorttype, sortdirection, hash);

                    else
                        home_folder_api = String.format("://%s:%s/photo/api/list.php?t=folderItems&dir=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), filepath, page_index, session.getSid(), sorttype, sortdirection, hash);
                }
                // mt= is appended after h=, so it is always the last parameter; an empty type adds
                // nothing.
                home_folder_api += mType;

                // Checking cancellation both before and after the request means a cancelled call
                // returns without any executeFinished callback.
                if (controller != null && controller.isCancelled()) {
                    return;
                }

                // isTVRemoteServer adds &show_all=1, and the last argument is true only when it is
                // set and the host equals QCL_Server.QTS_HOST. The URL starts at "://", so isSSL
                // is the only scheme information passed.
                String result[] = HelperFunction.Command_Execution(isTVRemoteServer ? home_folder_api + "&show_all=1" : home_folder_api, isSSL, context, 30000, controller, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

                if (controller != null && controller.isCancelled()) {
                    return;
                }

                if (result != null) {
                    // Only error code 81 leads to parsing; any other code is reported as 8.
                    if (controller.getErrorCode() == 81) {
                        // A reply without QDocRoot is not parsed and is reported as 7.
                        if (result[0] != null && result[0].contains("QDocRoot")) {
                            ByteArrayInputStream inputstream = new ByteArrayInputStream(result[0].getBytes());
                            // This local named XMLReader is the content handler. In the reader
                            // declaration below, the name still means the org.xml.sax.XMLReader
                            // type, because it stands in a type position.
                            XMLHandlerListV3 XMLReader = new XMLHandlerListV3();
                            XMLGetListData tmpdata = new XMLGetListData();
                            try {
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                // keep external entities in the reply from being resolved
                                try {
                                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (Exception ignored) {
                                    // the parser does not support these features
                                }
                                SAXParser parser = factory.newSAXParser();
                                XMLReader reader = parser.getXMLReader();
                                // With no reader the call ends with 6 before any parsing.
                                if (reader == null) {
                                    eventListener.executeFinished(6, null);
                                    return;
                                }
                                reader.setContentHandler(XMLReader);
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(inputstream);
                                reader.parse(inputSource);
                                // A non-zero status ends with 9, and code 1 is not sent.
                                if (!XMLReader.getStatus().equals("0")) {//list command failed on the server
                                    eventListener.executeFinished(9, null);
                                    return;
                                } else {
                                    tmpdata.fillItemWith(XMLReader);
                                }
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Parse exceptions are only printed, so code 1 is still delivered,
                            // with tmpdata left as constructed if parsing threw.
                            eventListener.executeFinished(1, tmpdata);
                        } else {
                            eventListener.executeFinished(7, null);
                        }
                    } else {
                        eventListener.executeFinished(8, null);
                    }
                } else {
                    eventListener.executeFinished(8, null);
                }
            } catch (Exception e) {
                // Any other exception, such as a null argument, is logged and reported as 8.
                DebugLog.log(e);
                eventListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Lists all photos page by page. The result goes to eventListener as 1 with the parsed data,
     * or as 6, 7, 8 or 9, and no callback is made once the controller is cancelled.
     */
    @Deprecated
    public void getAllPhotoListXML(QCL_Session session, final ResultEventObjectListener eventListener, String sorttype, String sortdirection, String mtype, String hash, int page_index, QBW_CommandResultController controller) {
        if (controller == null || !controller.isCancelled()) {
            try {
                boolean isSSL = false;
                if (session.getSSL().equals("https://"))
                    isSSL = true;

                // mtype is pasted directly after from=gphone with no separator. With mtype "" the
                // query reads "...&from=gphone&h=<hash>", so a non-empty value must start with
                // "&".
                String photo_list_api = String.format("://%s:%s/photo/api/list.php?t=photos&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), page_index, session.getSid(), sorttype, sortdirection, mtype, hash);

                if (controller != null && controller.isCancelled()) {
                    return;
                }

                // Same request rules as the folder listing: &show_all=1 only with
                // isTVRemoteServer, and isSSL carries the scheme.
                String result[] = HelperFunction.Command_Execution(isTVRemoteServer ? photo_list_api + "&show_all=1" : photo_list_api, isSSL, context, 30000, controller, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

                if (controller != null && controller.isCancelled()) {
                    return;
                }

                if (result != null) {
                    if (controller.getErrorCode() == 81) {
                        if (result[0] != null && result[0].contains("QDocRoot")) {
                            ByteArrayInputStream inputstream = new ByteArrayInputStream(result[0].getBytes());
                            XMLHandlerListV3 XMLReader = new XMLHandlerListV3();
                            XMLGetListData tmpdata = new XMLGetListData();
                            try {
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                // keep external entities in the reply from being resolved
                                try {
                                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (Exception ignored) {
                                    // the parser does not support these features
                                }
                                SAXParser parser = factory.newSAXParser();
                                XMLReader reader = parser.getXMLReader();
                                if (reader == null) {
                                    eventListener.executeFinished(6, null);
                                    return;
                                }
                                reader.setContentHandler(XMLReader);
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(inputstream);
                                reader.parse(inputSource);
                                if (!XMLReader.getStatus().equals("0")) {//list command failed on the server
                                    eventListener.executeFinished(9, null);
                                    return;
                                } else {
                                    tmpdata.fillItemWith(XMLReader);
                                }
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Parse exceptions are only printed, so code 1 is still delivered,
                            // with tmpdata left as constructed if parsing threw.
                            eventListener.executeFinished(1, tmpdata);
                        } else {
                            eventListener.executeFinished(7, null);
                        }
                    } else {
                        eventListener.executeFinished(8, null);
                    }
                } else {
                    eventListener.executeFinished(8, null);
                }
            } catch (Exception e) {
                // Any other exception, such as a null argument, is logged and reported as 8.
                DebugLog.log(e);
                eventListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Lists an album's photos, videos or all media, or a face group's photos when nid is
     * non-empty. The page index comes from media_type.
     */
    @Deprecated
    public void getAlbumPhotoVideoListXML(QCL_Session session, final ResultEventObjectListener eventListener, int media_type, int isVideo, String album_id, String nid, String sorttype, String sortdirection, String hash, String hash_value, QBW_CommandResultController controller) {
        DebugLog.log("getAlbumPhotoVideoListXML:" + album_id);
        if (controller == null || !controller.isCancelled()) {
            try {
                boolean isSSL = false;
                if (session.getSSL().equals("https://"))
                    isSSL = true;

                String photo_list_api = "";
                if (!nid.isEmpty()) {
                    // A non-empty nid selects facePhotos and ignores album_id and isVideo. Here
                    // hash fills h= and hash_value matches no specifier, so String.format drops
                    // it.
                    photo_list_api = String.format("://%s:%s/photo/api/list.php?t=facePhotos&p=%d&sid=%s&nid=%s&c=99&s=%s&sd=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), media_type, session.getSid(), nid, sorttype, sortdirection, hash, hash_value);
                } else {
                    // isVideo 0 lists albumPhotos, 1 lists albumVideos, and any other value lists
                    // allMedia.
                    if (isVideo == 0) {
                        // On album paths hash goes right after from=gphone and hash_value fills
                        // h=, so hash must carry its own "&" or be empty.
                        photo_list_api = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=%s&p=%d&c=99&sid=%s&s=%s&sd=%s&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), album_id, media_type, session.getSid(), sorttype, sortdirection, hash, hash_value);
                    } else if (isVideo == 1) {
                        photo_list_api = String.format("://%s:%s/photo/api/list.php?t=albumVideos&a=%s&p=%d&c=99&sid=%s&s=%s&sd=%s&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), album_id, media_type, session.getSid(), sorttype, sortdirection, hash, hash_value);
                    } else {
                        photo_list_api = String.format("://%s:%s/photo/api/list.php?t=allMedia&a=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), album_id, media_type, session.getSid(), sorttype, sortdirection, hash, hash_value);
                    }

                    // This cancel check is reached only on the album path; a face request goes
                    // straight to the request.
                    if (controller != null && controller.isCancelled()) {
                        return;
                    }
                }

                // Same request rules as the folder listing: &show_all=1 only with
                // isTVRemoteServer, and isSSL carries the scheme.
                String result[] = HelperFunction.Command_Execution(isTVRemoteServer ? photo_list_api + "&show_all=1" : photo_list_api, isSSL, context, 30000, controller, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

                if (controller != null && controller.isCancelled()) {
                    return;
                }

                if (result != null) {
                    if (controller.getErrorCode() == 81) {
                        if (result[0] != null && result[0].contains("QDocRoot")) {
                            ByteArrayInputStream inputstream = new ByteArrayInputStream(result[0].getBytes());
                            XMLHandlerListV3 XMLReader = new XMLHandlerListV3();
                            XMLGetListData tmpdata = new XMLGetListData();
                            try {
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                // keep external entities in the reply from being resolved
                                try {
                                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (Exception ignored) {
                                    // the parser does not support these features
                                }
                                SAXParser parser = factory.newSAXParser();
                                XMLReader reader = parser.getXMLReader();
                                if (reader == null) {
                                    eventListener.executeFinished(6, null);
                                    return;
                                }
                                reader.setContentHandler(XMLReader);
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(inputstream);
                                reader.parse(inputSource);

                                if (!XMLReader.getStatus().equals("0")) {//list command failed on the server
                                    eventListener.executeFinished(9, null);
                                    return;
                                } else {
                                    tmpdata.fillItemWith(XMLReader);
                                }
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Parse exceptions are only printed, so code 1 is still delivered,
                            // with tmpdata left as constructed if parsing threw.
                            eventListener.executeFinished(1, tmpdata);
                        } else {
                            eventListener.executeFinished(7, null);
                        }
                    } else {
                        eventListener.executeFinished(8, null);
                    }
                } else {
                    eventListener.executeFinished(8, null);
                }
            } catch (Exception e) {
                // Any other exception, such as a null argument, is logged and reported as 8.
                DebugLog.log(e);
                eventListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Lists the photos of one album by album_id, with the same result codes and cancel handling as
     * the other list calls.
     */
    @Deprecated
    public void getAlbumPhotoListXML(QCL_Session session, final ResultEventObjectListener eventListener, String album_id, String sorttype, String sortdirection, QBW_CommandResultController controller) {
        if (controller == null || !controller.isCancelled()) {
            try {
                boolean isSSL = false;
                if (session.getSSL().equals("https://"))
                    isSSL = true;

                String photo_list_api = "";

                photo_list_api = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=%s&p=%d&c=99&sid=%s&s=%s&sd=%s&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), album_id, session.getSid(), sorttype, sortdirection);

                if (controller != null && controller.isCancelled()) {
                    return;
                }

                // Same request rules as the folder listing: &show_all=1 only with
                // isTVRemoteServer, and isSSL carries the scheme.
                String result[] = HelperFunction.Command_Execution(isTVRemoteServer ? photo_list_api + "&show_all=1" : photo_list_api, isSSL, context, 30000, controller, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

                if (controller != null && controller.isCancelled()) {
                    return;
                }

                if (result != null) {
                    if (controller.getErrorCode() == 81) {
                        if (result[0] != null && result[0].contains("QDocRoot")) {
                            ByteArrayInputStream inputstream = new ByteArrayInputStream(result[0].getBytes());
                            XMLHandlerListV3 XMLReader = new XMLHandlerListV3();
                            XMLGetListData tmpdata = new XMLGetListData();
                            try {
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                // keep external entities in the reply from being resolved
                                try {
                                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (Exception ignored) {
                                    // the parser does not support these features
                                }
                                SAXParser parser = factory.newSAXParser();
                                XMLReader reader = parser.getXMLReader();
                                if (reader == null) {
                                    eventListener.executeFinished(6, null);
                                    return;
                                }
                                reader.setContentHandler(XMLReader);
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(inputstream);
                                reader.parse(inputSource);

                                if (!XMLReader.getStatus().equals("0")) {//list command failed on the server
                                    eventListener.executeFinished(9, null);
                                    return;
                                } else {
                                    tmpdata.fillItemWith(XMLReader);
                                }
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Parse exceptions are only printed, so code 1 is still delivered,
                            // with tmpdata left as constructed if parsing threw.
                            eventListener.executeFinished(1, tmpdata);
                        } else {
                            eventListener.executeFinished(7, null);
                        }
                    } else {
                        eventListener.executeFinished(8, null);
                    }
                } else {
                    eventListener.executeFinished(8, null);
                }
            } catch (Exception e) {
                // Any other exception, such as a null argument, is logged and reported as 8.
                DebugLog.log(e);
                eventListener.executeFinished(8, null);
            }
        }
    }
    
}
