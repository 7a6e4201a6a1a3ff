package com.zendavel.qdk.qtshttpapi.photostation;

import android.content.Context;

import com.zendavel.qdk.qtshttpapi.util.Command;
import com.zendavel.qdk.qtshttpapi.util.Command_SSL;
import com.zendavel.qdk.qtshttpapi.util.ResultEventObjectListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.debugtools.DebugLog;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController {
    private boolean isTVRemoteServer = false;
    private Context context;

    public void getDmcRenderList(QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        try {
            boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
            String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=listRenderers&sid=%s", qcl_session.getServerHost(),
                    qcl_session.getPortInt(), qcl_session.getSid());
            DebugLog.log("getDmcRenderList DestUrl+" + strDestUrl);
            String[] strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, 30 * 1000, cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));

            if (cancelState != null && cancelState.isCancelled()) {
                return;
            }
            if (strResult != null) {
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        ByteArrayInputStream baisUserPortal = new ByteArrayInputStream(strResult[0].getBytes());
                        RenderDevicelist mRenderDevicelist = new RenderDevicelist();

                        XMLHandlerDmcRenderlist mXMLHandlerDmcRenderlist = new XMLHandlerDmcRenderlist();
                        try {
                            SAXParserFactory factoryuserportal = SAXParserFactory.newInstance();
                            SAXParser parseruserportal = factoryuserportal.newSAXParser();
                            XMLReader readeruserportal = parseruserportal.getXMLReader();
                            if (readeruserportal == null) {
                                resultEventObjectListener.executeFinished(6, null);
                                return;
                            } else
                                readeruserportal.setContentHandler(mXMLHandlerDmcRenderlist);

                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(baisUserPortal);
                            readeruserportal.parse(inputSource);

                            mRenderDevicelist = mXMLHandlerDmcRenderlist.getDeviceList();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        resultEventObjectListener.executeFinished(1, mRenderDevicelist);
                    } else {
                        resultEventObjectListener.executeFinished(7, null);
                    }

                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }

    public void getDmcPlaybackStatus(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        try {
            boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
            String timeout = "40000";
            if (issl)
                timeout = "30000";
            String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=getPlayerStatus&d=%s&sid=%s", qcl_session.getServerHost(),
                    qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
            String[] strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, Integer.valueOf(timeout), cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));

            if (cancelState != null && cancelState.isCancelled()) {
                return;
            }
            if (strResult != null) {
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        ByteArrayInputStream baisUserPortal = new ByteArrayInputStream(strResult[0].getBytes());
                        QCL_DmcPlayerStatus mPlayerStatus = new QCL_DmcPlayerStatus();

                        XMLHandlerDmcPlayerStatus mXMLHandlerDmcPlayerStatus = new XMLHandlerDmcPlayerStatus();
                        try {
                            SAXParserFactory factoryuserportal = SAXParserFactory.newInstance();
                            SAXParser parseruserportal = factoryuserportal.newSAXParser();
                            XMLReader readeruserportal = parseruserportal.getXMLReader();
                            if (readeruserportal == null) {
                                resultEventObjectListener.executeFinished(6, null);
                                return;
                            } else
                                readeruserportal.setContentHandler(mXMLHandlerDmcPlayerStatus);

                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(baisUserPortal);
                            readeruserportal.parse(inputSource);

                            mPlayerStatus = mXMLHandlerDmcPlayerStatus.getPlayerStatus();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        resultEventObjectListener.executeFinished(1, mPlayerStatus);
                    } else {
                        resultEventObjectListener.executeFinished(7, null);
                    }

                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }

    public void getDmcPlayList(String strDeviceData, int iPage, int iPageCount, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        try {
            boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
            String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=listContents&t=%s&p=%d&c=%d&sid=%s", qcl_session.getServerHost(),
                    qcl_session.getPortInt(), strDeviceData, iPage, iPageCount, qcl_session.getSid());
            String[] strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, 30 * 1000, cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));

            if (cancelState != null && cancelState.isCancelled()) {
                return;
            }
            if (strResult != null) {
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        ByteArrayInputStream baisUserPortal = new ByteArrayInputStream(strResult[0].getBytes());
                        QTSHttpQphotoAPIResult mQTSHttpQphotoAPIResult = new QTSHttpQphotoAPIResult();

                        XMLHandlerDmcPlayListCotent mXMLHandlerDmcPlayListCotent = new XMLHandlerDmcPlayListCotent();
                        try {
                            SAXParserFactory factoryuserportal = SAXParserFactory.newInstance();
                            SAXParser parseruserportal = factoryuserportal.newSAXParser();
                            XMLReader readeruserportal = parseruserportal.getXMLReader();
                            if (readeruserportal == null) {
                                resultEventObjectListener.executeFinished(6, null);
                                return;
                            } else
                                readeruserportal.setContentHandler(mXMLHandlerDmcPlayListCotent);

                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(baisUserPortal);
                            readeruserportal.parse(inputSource);
                            mQTSHttpQphotoAPIResult.setDMCListContent(mXMLHandlerDmcPlayListCotent.getData());
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        resultEventObjectListener.executeFinished(1, mQTSHttpQphotoAPIResult);
                    } else {
                        resultEventObjectListener.executeFinished(7, null);
                    }

                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }

    void DmcControllCommandExecute(String strDestUrl, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
        String[] strResult = null;
        try {
            strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, 30 * 1000, cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));
            if (strResult != null) {
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        resultEventObjectListener.executeFinished(1, null);
                    } else {
                        resultEventObjectListener.executeFinished(8, null);
                    }
                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }

    public void dmcSetPlayContent(String strDeviceData, String[] strIdData, int iPageCount, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String tmp;
        boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strIdData.length; ++i) {
            tmp = "&f[]=" + strIdData[i];
            builder.append(tmp);
        }

        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=playItems&d=%s&sid=%s&t=%d%s", qcl_session.getServerHost(),
                qcl_session.getPortInt(), strDeviceData, qcl_session.getSid(), iPageCount, builder.toString());

        try {
            String[] strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, 30 * 1000, cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));
            if (strResult != null) {
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        ByteArrayInputStream baisUserPortal = new ByteArrayInputStream(strResult[0].getBytes());
                        QCL_DmcPlayerStatus mPlayerStatus = new QCL_DmcPlayerStatus();

                        XMLHandlerDmcPlayerStatus mXMLHandlerDmcPlayerStatus = new XMLHandlerDmcPlayerStatus();
                        try {
                            SAXParserFactory factoryuserportal = SAXParserFactory.newInstance();
                            SAXParser parseruserportal = factoryuserportal.newSAXParser();
                            XMLReader readeruserportal = parseruserportal.getXMLReader();
                            if (readeruserportal == null) {
                                resultEventObjectListener.executeFinished(6, null);
                                return;
                            } else
                                readeruserportal.setContentHandler(mXMLHandlerDmcPlayerStatus);

                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(baisUserPortal);
                            readeruserportal.parse(inputSource);

                            mPlayerStatus = mXMLHandlerDmcPlayerStatus.getPlayerStatus();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        resultEventObjectListener.executeFinished(1, mPlayerStatus);
                    } else {
                        resultEventObjectListener.executeFinished(7, null);
                    }

                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }

    public void dmcPlay(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=play&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcStop(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=stop&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcPause(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=pause&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcNext(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=next&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcPrevious(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=prev&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcSeek(String strDeviceData, long lPosition, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=seek&d=%s&s=%d&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, lPosition, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcJump(String strDeviceData, int iIndex, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=jump&o=%d&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), iIndex, strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcPlayMode(String strDeviceData, int iMode, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=play&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcVolume(String strDeviceData, int iVolume, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=setVolume&v=%d&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), iVolume, strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcRemovePlayList(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=removePlaylist&t=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcSetSlideShowInterval(String strDeviceData, long lInter, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=setSlideshowInterval&i=%d&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), lInter, strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public String[] Command_Execution(String strDestUrl, String XMLString, int iTimeout, QBW_CommandResultController cancelState, boolean isSSL, QCL_Server srv) {
        String[] rValue = null;
        if (isSSL) {
            Command_SSL m_Command_SSL = new Command_SSL(context, strDestUrl, XMLString, iTimeout, srv);
            rValue = m_Command_SSL.execute("POST", cancelState);
        } else {
            Command m_Command = new Command(context, strDestUrl, XMLString, iTimeout);
            rValue = m_Command.execute("POST", cancelState);
        }
        return rValue;
    }

    public String[] Command_Execution(String strDestUrl, String XMLString, int iTimeout, QBW_CommandResultController cancelState, boolean isSSL, QCL_Server srv, boolean istvremove) {
        String[] rValue = null;
        if (isSSL) {
            Command_SSL m_Command_SSL = new Command_SSL(context, strDestUrl, XMLString, iTimeout, srv);
            rValue = m_Command_SSL.execute("POST", istvremove, cancelState);
        } else {
            Command m_Command = new Command(context, strDestUrl, XMLString, iTimeout);
            rValue = m_Command.execute("POST", istvremove, cancelState);
        }
        return rValue;
    }

    public void getFolderSetting(QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        try {
            boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
            String strDestUrl = String.format("://%s:%s/photo/api/user.php?a=getFolderSettings&from=gphone&sid=%s", qcl_session.getServerHost(),
                    qcl_session.getPortInt(), qcl_session.getSid());
            String[] strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, 30 * 1000, cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));

            if (cancelState != null && cancelState.isCancelled()) {
                return;
            }
            if (strResult != null) {
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        ByteArrayInputStream baisUserPortal = new ByteArrayInputStream(strResult[0].getBytes());
                        QTSHttpQphotoAPIResult mapfileist = new QTSHttpQphotoAPIResult();

                        XMLHandlerFolderSetting mXMLHandlerFolderSetting = new XMLHandlerFolderSetting();
                        try {
                            SAXParserFactory factoryuserportal = SAXParserFactory.newInstance();
                            SAXParser parseruserportal = factoryuserportal.newSAXParser();
                            XMLReader readeruserportal = parseruserportal.getXMLReader();
                            if (readeruserportal == null) {
                                resultEventObjectListener.executeFinished(6, null);
                                return;
                            } else
                                readeruserportal.setContentHandler(mXMLHandlerFolderSetting);

                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(baisUserPortal);
                            readeruserportal.parse(inputSource);

                            if (mXMLHandlerFolderSetting.getStatus().equals("1")) {
                                // keep only the folders the user may write to
                                ArrayList<String> xmlfilelist = new ArrayList<String>();
                                ArrayList<XMLSettingFolderItem> datalist = mXMLHandlerFolderSetting.getDataList();
                                for (int i = 0; i < datalist.size(); ++i) {
                                    if (datalist.get(i).getRights().contains("W"))
                                        xmlfilelist.add(datalist.get(i).getName());
                                }
                                mapfileist.setXmlFileList(xmlfilelist);
                            } else {
                                resultEventObjectListener.executeFinished(9, null);
                                return;
                            }
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        resultEventObjectListener.executeFinished(1, mapfileist);
                    } else {
                        resultEventObjectListener.executeFinished(7, null);
                    }

                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }

    @Deprecated
    public void getAllPhotoListXML_V2(QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, String sortfield, String sortby, String albumuuid, String contexthash, int pageinfo, QBW_CommandResultController cancelState) {
        if (cancelState != null && cancelState.isCancelled()) {
            return;
        }
        try {
            boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
            String strDestUrl = String.format("://%s:%s/photo/api/list.php?t=photos&p=%d&sid=%s&s=%s&sd=%s&c=%d&from=gphone%s&h=%s", qcl_session.getServerHost(),
                    qcl_session.getPortInt(), pageinfo, qcl_session.getSid(), sortfield, sortby, 99, albumuuid, contexthash);
            if (cancelState != null && cancelState.isCancelled()) {
                return;
            }
            String[] strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, 30 * 1000, cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));
            if (cancelState != null && cancelState.isCancelled()) {
                return;
            }
            if (strResult != null) {
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        ByteArrayInputStream baisUserPortal = new ByteArrayInputStream(strResult[0].getBytes());
                        XMLGetListData mapfileist = new XMLGetListData();

                        XMLHandlerListV3 mXMLHandlerList = new XMLHandlerListV3();
                        try {
                            SAXParserFactory factoryuserportal = SAXParserFactory.newInstance();
                            SAXParser parseruserportal = factoryuserportal.newSAXParser();
                            XMLReader readeruserportal = parseruserportal.getXMLReader();
                            if (readeruserportal == null) {
                                resultEventObjectListener.executeFinished(6, null);
                                return;
                            } else
                                readeruserportal.setContentHandler(mXMLHandlerList);

                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(baisUserPortal);
                            readeruserportal.parse(inputSource);

                            if (!mXMLHandlerList.getStatus().equals("0")) {
                                resultEventObjectListener.executeFinished(9, null);
                                return;
                            }

                            int iFolderCount, iPhotoCount, iVideoCount, iDataCount;
                            iFolderCount = Integer.valueOf(mXMLHandlerList.getFolderCount());
                            iPhotoCount = Integer.valueOf(mXMLHandlerList.getPhotoCount());
                            iVideoCount = Integer.valueOf(mXMLHandlerList.getVideoCount());
                            iDataCount = Integer.valueOf(mXMLHandlerList.getDataCount());

                            mapfileist.setFolderCount(iFolderCount);
                            mapfileist.setPhotoCount(iPhotoCount);
                            mapfileist.setVideoCount(iVideoCount);

                            // without a data count from the server, use the sum of all item counts
                            if (iDataCount == 0)
                                mapfileist.setDataCount(iFolderCount + iPhotoCount + iVideoCount);
                            else
                                mapfileist.setDataCount(iDataCount);

                            mapfileist.setAllItem(mXMLHandlerList.getXMLFilelist());

                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        resultEventObjectListener.executeFinished(1, mapfileist);
                    } else {
                        resultEventObjectListener.executeFinished(7, null);
                    }
                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }
}
