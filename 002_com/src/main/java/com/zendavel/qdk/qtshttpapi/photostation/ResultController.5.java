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
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Collections;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Builds photo timeline and photo list request URLs, sends them through the helper,
 * and parses the XML replies into results.
 */
public class ResultController {

    private Context context;
    private boolean isTVRemoteServer = false;

    public void searchTimelineCountListXML(QCL_Session session, ResultEventObjectListener activityEventListener, int fileType, String text, String a, String nid, String hash, QBW_CommandResultController apiController) {
        if (apiController != null && apiController.isCancelled())
            return;
        try {
            boolean enable_https = false;
            String commandTimeline = "";
            if (session.getSSL().equals("https://"))
                enable_https = true;

            if (!nid.isEmpty()) {  // support face album
                commandTimeline = String.format("://%s:%s/photo/api/list.php?t=faceTimeline&sid=%s&nid=%s&from=gphone&h=%s",
                        session.getServerHost(), session.getPortInt(), session.getSid(), nid, hash);
            } else if (fileType == 0) {
                if (a.isEmpty()) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-p&sid=%s&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), hash);
                } else if (a.equals("-2")) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-import-p&a=-2&sid=%s&from=gphone%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), "");
                } else if (a.equals("-3")) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-p&a=-3&sid=%s&from=gphone%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), "");
                } else {
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                        commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-p&sid=%s&a=%s&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), session.getSid(), a, hash);
                    } else {
                        commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline&sid=%s&a=%s&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), session.getSid(), a, hash);
                    }
                }
            } else if (fileType == 1) {
                if (a.isEmpty()) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-v&sid=%s&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), hash);
                } else if (a.equals("-2")) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-import-v&a=-2&sid=%s&from=gphone%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), "");
                } else if (a.equals("-3")) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-v&a=-3&sid=%s&from=gphone%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), "");
                } else {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-v&sid=%s&a=%s&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), a, hash);
                }
            } else {
                if (a.isEmpty()) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline&sid=%s&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), hash);
                } else if (a.equals("-2")) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-import&a=-2&sid=%s&from=gphone%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), "");
                } else if (a.equals("-3")) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline&a=-3&sid=%s&from=gphone%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), "");
                } else {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline&sid=%s&a=%s&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), a, hash);
                }
            }

            if (!text.isEmpty()) {
                String tmp = commandTimeline + text;
                commandTimeline = tmp;
            }

            if (isTVRemoteServer) {
                String tmp_dl = commandTimeline + "&show_all=1";
                commandTimeline = tmp_dl;
            }

            if (apiController != null && apiController.isCancelled()) {
                return;
            }

            String[] response = HelperFunction.Command_Execution(commandTimeline, enable_https, this.context, 30000, apiController,session.getServer(),session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

            if (apiController != null && apiController.isCancelled())
                return;

            if (response != null) {
                if (apiController.getErrorCode() == 81) {
                    if (response[0] != null && response[0].contains("QDocRoot")) {
                        InputStream InputStream = new ByteArrayInputStream(response[0].getBytes());

                        XMLGetTimelineListData xmlGTLData = new XMLGetTimelineListData();

                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();

                            if (xr == null) {
                                activityEventListener.executeFinished(6, null);
                                return;
                            } else {
                                XMLHandlerTimelineList statusHandler = new XMLHandlerTimelineList();

                                xr.setContentHandler(statusHandler);
                                InputSource inStream = new InputSource();
                                inStream.setByteStream(InputStream);
                                xr.parse(inStream);

                                XMLGettersSettersTimelineList xmlTimelineListItem = statusHandler.getXMLData();

                                if (!xmlTimelineListItem.getStatus().equals("0")) {
                                    activityEventListener.executeFinished(9, null);
                                    return;
                                } else {
                                    int arraySize = xmlTimelineListItem.getTimelinelist().size();

                                    if (arraySize > 0) {
                                        for (int i = 0; i < arraySize; i++) {
                                            if (apiController != null)
                                                apiController.isCancelled();
                                            XMLTimelineItem xmlGTLItem = new XMLTimelineItem();
                                            xmlGTLItem.clean();

                                            xmlGTLItem = xmlTimelineListItem.getTimeline(i);
                                            if (fileType == 2)
                                                xmlGTLItem.reverseList();
                                            if (!xmlGTLItem.getYear().equals("") && !xmlGTLItem.getMonth().equals("")) {
                                                xmlGTLData.setList(xmlGTLItem);
                                            }
                                        }

                                        Collections.sort(xmlGTLData.getTimelineList());
                                        Collections.reverse(xmlGTLData.getTimelineList());
                                    }
                                }
                            }
                        } catch (javax.xml.parsers.ParserConfigurationException e1) {
                            e1.printStackTrace();
                        } catch (SAXException e2) {
                            e2.printStackTrace();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                        activityEventListener.executeFinished(1, xmlGTLData);
                    } else {
                        activityEventListener.executeFinished(7, null);
                    }
                } else {
                    activityEventListener.executeFinished(8, null);
                }
            } else {
                activityEventListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            activityEventListener.executeFinished(8, null);
        }
    }

    @Deprecated
    public void searchTimelineItemListXML(QCL_Session session, ResultEventObjectListener activityEventListener, int p, int fileType, String text, String a, String nid, String dateStr, String hash, QBW_CommandResultController apiController) {
        if (apiController != null && apiController.isCancelled())
            return;
        try {
            boolean enable_https = false;

            if (session.getSSL().equals("https://"))
                enable_https = true;

            String command = "";
            String d = "";
            if (!dateStr.isEmpty()) {
                d = replaceBlank(URLEncoder.encode(dateStr, "UTF-8"));
            }

            if (!nid.isEmpty()) {  // support face album
                if (dateStr.isEmpty()) {
                    command = String.format("://%s:%s/photo/api/list.php?t=facePhotos&p=%d&sid=%s&sd=DESC&c=99&nid=%s&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), p, session.getSid(), nid, hash);
                } else {
                    command = String.format("://%s:%s/photo/api/list.php?t=photos&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), p, session.getSid(), d, nid, hash);
                }
            } else if (fileType == 0) {
                if (a.isEmpty()) {
                    if (dateStr.isEmpty()) {
                        command = String.format("://%s:%s/photo/api/list.php?t=photos&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), p, session.getSid(), hash);
                    } else {
                        command = String.format("://%s:%s/photo/api/list.php?t=photos&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), p, session.getSid(), d, hash);
                    }
                } else if (a.equals("-2")) {
                    command = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s",
                            session.getServerHost(), session.getPortInt(), p, session.getSid(), hash, "");
                } else if (a.equals("-3")) {
                    command = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s",
                            session.getServerHost(), session.getPortInt(), p, session.getSid(), hash, "");
                } else {
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                        if (dateStr.isEmpty()) {
                            command = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                    session.getServerHost(), session.getPortInt(), p, session.getSid(), a, hash);
                        } else {
                            command = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                    session.getServerHost(), session.getPortInt(), p, session.getSid(), a, d, hash);
                        }
                    } else {
                        if (dateStr.isEmpty()) {
                            command = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                    session.getServerHost(), session.getPortInt(), p, session.getSid(), a, hash);
                        } else {
                            command = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                    session.getServerHost(), session.getPortInt(), p, session.getSid(), a, d, hash);
                        }
                    }
                }
            } else if (fileType == 1) {
                if (a.isEmpty()) {
                    if (dateStr.isEmpty()) {
                        command = String.format("://%s:%s/photo/api/list.php?t=videos&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), p, session.getSid(), hash);
                    } else if (a.equals("-2")) {
                        command = String.format("://%s:%s/photo/api/list.php?t=albumVideos&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s",
                                session.getServerHost(), session.getPortInt(), p, session.getSid(), hash, "");
                    } else if (a.equals("-3")) {
                        command = String.format("://%s:%s/photo/api/list.php?t=albumVideos&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s",
                                session.getServerHost(), session.getPortInt(), p, session.getSid(), hash, "");
                    } else {
                        command = String.format("://%s:%s/photo/api/list.php?t=videos&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), p, session.getSid(), d, hash);
                    }
                } else {
                    if (dateStr.isEmpty()) {
                        command = String.format("://%s:%s/photo/api/list.php?t=albumVideos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), p, session.getSid(), a, hash);
                    } else {
                        command = String.format("://%s:%s/photo/api/list.php?t=albumVideos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), p, session.getSid(), a, d, hash);
                    }
                }
            } else {
                if (a.isEmpty()) {
                    if (dateStr.isEmpty()) {
                        command = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), p, session.getSid(), hash);
                    } else {
                        command = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), p, session.getSid(), d, hash);
                    }
                } else if (a.equals("-2")) {
                    command = String.format("://%s:%s/photo/api/list.php?t=allMedia&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s",
                            session.getServerHost(), session.getPortInt(), p, session.getSid(), hash, "");
                } else if (a.equals("-3")) {
                    command = String.format("://%s:%s/photo/api/list.php?t=allMedia&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s",
                            session.getServerHost(), session.getPortInt(), p, session.getSid(), hash, "");
                } else {
                    if (dateStr.isEmpty()) {
                        command = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), p, session.getSid(), a, hash);
                    } else {
                        command = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), p, session.getSid(), a, d, hash);
                    }
                }
            }

            if (!text.isEmpty()) {
                String tmp = command + text;
                command = tmp;
            }

            if (isTVRemoteServer) {
                String tmp_dl = command + "&show_all=1";
                command = tmp_dl;
            }

            if (apiController != null && apiController.isCancelled()) {
                return;
            }

            String[] response = HelperFunction.Command_Execution(command, enable_https, this.context, 30000, apiController, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

            if (apiController != null && apiController.isCancelled())
                return;

            if (response != null) {
                if (apiController.getErrorCode() == 81) {

                    if (response[0] != null && response[0].contains("QDocRoot")) {
                        InputStream InputStream = new ByteArrayInputStream(response[0].getBytes());

                        XMLGetListData xmlGLData = new XMLGetListData();
                        XMLHandlerListV3 xmlStatusHandler = new XMLHandlerListV3();

                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();

                            if (xr == null) {
                                activityEventListener.executeFinished(6, null);
                                return;
                            } else {
                                xr.setContentHandler(xmlStatusHandler);
                                InputSource inStream = new InputSource();
                                inStream.setByteStream(InputStream);
                                xr.parse(inStream);

                                if (!xmlStatusHandler.getStatus().equals("0")) {
                                    activityEventListener.executeFinished(9, null);
                                    return;
                                } else {
                                    xmlGLData.fillItemWith(xmlStatusHandler);
                                }
                            }
                        } catch (javax.xml.parsers.ParserConfigurationException e1) {
                            e1.printStackTrace();
                        } catch (SAXException e2) {
                            e2.printStackTrace();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                        activityEventListener.executeFinished(1, xmlGLData);
                    } else {
                        activityEventListener.executeFinished(7, null);
                    }
                } else {
                    activityEventListener.executeFinished(8, null);
                }
            } else {
                activityEventListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            activityEventListener.executeFinished(8, null);
        }
    }
}
