package com.zendavel.qsyncpro.controller;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.nassystem.XMLGettersSettersGetAllMacAddress;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.zendavel.qsyncpro.jsonTypeRef.qsyncPrepare;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AuthController implements QBW_AuthenticationAPI {
    public static boolean mTestHBSWorking = false;
    private Context mContext = null;

    public int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController commandResultController) {
        int result = 0;
        if (server == null) {
            return result;
        }
        String remme = (server.getDoRememberPassword().equals("1")) ? "&remme=" + "1" : "&remme=" + "0";
        String pwd = "&pwd=" + QCL_PasswordEncode.ezEncode(server.getPassword());
        String loginIP = commandResultController.getLastConnectionIP();
        String loginPort = commandResultController.getLastConnectionPort();
        String sslport = loginPort;

        try {
            String strUser = server.getUsername();
            strUser = URLEncoder.encode(strUser, "UTF-8");
            strUser = replaceBlank(strUser);
            String getAQRequestStr = "";
            if (server.getSSL().equals("1")) {
                getAQRequestStr = "https://" + loginIP + ":" + sslport + "/cgi-bin/authLogin.cgi?send_mail=1&user=" + strUser + pwd + "&service=1&serviceKey=1&force_to_check_2sv=1" + remme;
                getAQRequestStr = setRequest(null, server, getAQRequestStr, false, 0, commandResultController);
            } else {
                String destURL = "http://" + loginIP + ":" + loginPort + "/cgi-bin/authLogin.cgi?send_mail=1&user=" + strUser + pwd + "&service=1&serviceKey=1&force_to_check_2sv=1" + remme;
                DebugLog.log("destUrl: " + destURL.replace(pwd, ""));
                getAQRequestStr = setRequest(null, server, destURL, true, 0, commandResultController);
            }

            if (getAQRequestStr.length() > 0) {
                CommonFunctions functions = new CommonFunctions(getAQRequestStr.toString());
                String send_result = "";
                if (getAQRequestStr.contains("send_result"))
                    send_result = functions.getTagValue("send_result");
                String emergencyTryCount = "0";
                if (getAQRequestStr.contains("emergency_try_count"))
                    emergencyTryCount = functions.getTagValue("emergency_try_count");
                String emergencyTryLimit = "0";
                if (getAQRequestStr.contains("emergency_try_limit"))
                    emergencyTryLimit = functions.getTagValue("emergency_try_limit");
                DebugLog.log(" sendSecurityCodeByMail emergencyTryCount:" + emergencyTryCount);
                DebugLog.log(" sendSecurityCodeByMail emergencyTryLimit:" + emergencyTryLimit);
                commandResultController.setEmergencyTryCount(emergencyTryCount);
                commandResultController.setEmergencyTryLimit(emergencyTryLimit);

                if (send_result != null && !send_result.isEmpty())
                    result = Integer.parseInt(send_result);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return result;
    }

    public String getSecurityQuestion(QCL_Server server, QBW_CommandResultController commandResultController) {
        String authPassed = "";

        if (server == null) {
            return authPassed;
        }
        String pwd = "&pwd=" + QCL_PasswordEncode.ezEncode(server.getPassword());
        String loginIP = commandResultController.getLastConnectionIP();
        String loginPort = commandResultController.getLastConnectionPort();
        String remme = (server.getDoRememberPassword().equals("1")) ? "&remme=" + "1" : "&remme=" + "0";

        String sslport = loginPort;

        try {

            String strUser = server.getUsername();
            strUser = URLEncoder.encode(strUser, "UTF-8");
            strUser = replaceBlank(strUser);
            String getAQRequestStr = "";
            if (server.getSSL().equals("1")) {
                getAQRequestStr = "https://" + loginIP + ":" + sslport + "/cgi-bin/authLogin.cgi?get_question=1&user=" + strUser + pwd + remme
                        + "&service=1&serviceKey=1&force_to_check_2sv=1&q_lang=" + securityQuestionLanguageMapping();

                getAQRequestStr = setRequest(null, server, getAQRequestStr, false, 0, commandResultController);
            } else {
                String destURL = "http://" + loginIP + ":" + loginPort + "/cgi-bin/authLogin.cgi?get_question=1&user=" + strUser + pwd + remme
                        + "&service=1&serviceKey=1&force_to_check_2sv=1&q_lang=" + securityQuestionLanguageMapping();
                DebugLog.log("destUrl: " + destURL.replace(pwd, ""));
                getAQRequestStr = setRequest(null, server, destURL, true, 0, commandResultController);
            }
            if (getAQRequestStr.length() > 0) {
                CommonFunctions functions = new CommonFunctions(getAQRequestStr.toString());
                authPassed = functions.getTagValue("authPassed");
                String security_question_no = "0";
                if (getAQRequestStr.contains("security_question_no"))
                    security_question_no = functions.getTagValue("security_question_no");

                String security_question_text = "";
                if (getAQRequestStr.contains("security_question_text"))
                    security_question_text = functions.getTagValue("security_question_text");

                String system_question_text = "";
                if (getAQRequestStr.contains("system_question_text"))
                    system_question_text = functions.getTagValue("system_question_text");

                if (security_question_no.equalsIgnoreCase("4")) {
                    return security_question_text;
                } else {
                    return system_question_text;
                }

            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return "";
    }

    public String securityQuestionLanguageMapping() {
        String country = "", language = "";
        try {
            language = Locale.getDefault().getLanguage();
            DebugLog.log("language = " + language);
            country = Locale.getDefault().getCountry();
            DebugLog.log("country is " + country);


        } catch (Exception e) {
            DebugLog.log("e = " + e);
            language = "ENG";
        }

        //now do mapping.
        if (language.equals("zh")) {
            if (country.equalsIgnoreCase("TW"))
                return "TCH";//Chinese Traditional
            else
                return "SCH"; //Chinese Simplified
        } else if (language.equalsIgnoreCase("ja"))
            return "JPN";//Japanese
        else if (language.equalsIgnoreCase("ro"))
            return "ROM";//Romanian
        else if (language.equalsIgnoreCase("el"))
            return "GRK";//Greek
        else if (language.equalsIgnoreCase("ge"))
            return "GER";//German
        else if (language.equalsIgnoreCase("es"))
            return "SPA";//Spanish
        else if (language.equalsIgnoreCase("pl"))
            return "POL";//Polish
        else if (language.equalsIgnoreCase("nl"))
            return "DUT";//Dutch
        else if (language.equalsIgnoreCase("cz"))
            return "CZE";//Czech
        else if (language.equalsIgnoreCase("it"))
            return "ITA";//Italian
        else if (language.equalsIgnoreCase("pt"))
            return "POR";//Portuguese
        else if (language.equalsIgnoreCase("hu"))
            return "HUN";//Hungarian
        else if (language.equalsIgnoreCase("fi"))
            return "FIN";//Finnish
        else if (language.equalsIgnoreCase("fr"))
            return "FRE";//French
        else if (language.equalsIgnoreCase("ko"))
            return "KOR";//Korean
        else if (language.equalsIgnoreCase("th"))
            return "THA";//Thai
        else if (language.equalsIgnoreCase("ru"))
            return "RUS";//Russian
        else if (language.equalsIgnoreCase("da"))
            return "DAN";//Danish
        else if (language.equalsIgnoreCase("nb"))
            return "NOR";//Norwegian
        else if (language.equalsIgnoreCase("tr"))
            return "TUR";//Turkish
        else if (language.equalsIgnoreCase("sv"))
            return "SWE";//Swedish
        else if (language.equalsIgnoreCase("es"))
            return "ESM";
        else if (language.equalsIgnoreCase("en"))
            return "ENG";//English
        else
            return "ENG";
    }

	public boolean verify(QCL_Session session, QBW_CommandResultController commandResultController) {
        try{
            if(session == null) {
                if(commandResultController != null) {
                    commandResultController.setErrorCode(2);
                }
                return false;
            }
            if(commandResultController == null){
                commandResultController = new QBW_CommandResultController();
            }else
                commandResultController.resetCancel();
            if(SyncUtils.isStringNotEmpty(session.getServerHost())){
                if(ListController.verifyNasStatus(session, mContext, 10000, commandResultController)){
                    if(SystemConfig.SYSTEM_DEBUG_MODE && mTestHBSWorking){
                        //simulate NAS offline while testing HBS
                    }else {
                        if (commandResultController != null) {
                            commandResultController.setErrorCode(0);
                        }
                        return true;
                    }
                }
                if(commandResultController != null) {
                    commandResultController.setErrorCode(2);
                }
            }else {
                if(commandResultController != null)
                    commandResultController.setErrorCode(2);
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
		return false;
	}

	public boolean logout(QCL_Session session, QBW_CommandResultController commandResultController) {
        if(session == null)
            return false;

        try{
            String serverHost = session.getServerHost();
            if(serverHost != "") {
                DebugLog.log("user.getServerHost(): " + serverHost);
                String serverPort = session.getPort();
                DebugLog.log("user.getPort(): " + serverPort);
                String sid = session.getSid();
                String destURL = session.getSSL() + serverHost + serverPort + "/cgi-bin/authLogout.cgi?sid=" + sid + "&logout=1";
                DebugLog.log("destUrl: " + destURL);

                String xmlString = "";
                if(session.getSSL().equals("http://"))
                    xmlString = setRequest(session, null, destURL, true, commandResultController);
                else
                    xmlString = setRequest(session, null, destURL, false, commandResultController);

                DebugLog.log("response: " + xmlString.toString());
                if (xmlString != null && xmlString.length() > 0) {
                    session.setSid("");
                    if (commandResultController != null) {
                        commandResultController.setErrorCode(0);
                    }
                    return true;
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        if(commandResultController != null && !commandResultController.isCancelled()){
            commandResultController.setErrorCode(2);
        }
		return false;
	}


    public String getNASMac0Info(QCL_Session session, QBW_CommandResultController commandResultController) {
        String mac0 = "";
        try {
            if (session == null)
                return "";

            String serverHost = session.getServerHost();
            String xmlString = "";
            if(serverHost != "") {
                String serverPort = session.getPort();
                String sid = session.getSid();
                String destURL = session.getSSL() + serverHost + serverPort + "/cgi-bin/sys/sysRequest.cgi?subfunc=net_setting&count=" + (int) (Math.random() * 100000) + "&sid=" + sid;
                DebugLog.log("destUrl: " + destURL);
                if(session.getSSL().equals("http://"))
                    xmlString = setRequest(session, null, destURL, true, commandResultController);
                else
                    xmlString = setRequest(session, null, destURL, false, commandResultController);

                DebugLog.log("response: " + xmlString.toString());
            }
            XMLGettersSettersGetAllMacAddress macAddress = new XMLGettersSettersGetAllMacAddress();
            QCL_SaxXMLParser saxXMLParser = new QCL_SaxXMLParser(xmlString, macAddress);
            XMLGettersSettersGetAllMacAddress allMacAddress = (XMLGettersSettersGetAllMacAddress) saxXMLParser.getParseData();

            ArrayList<String> allAddressList = allMacAddress.getAllMacAddressList();

            if (allAddressList != null && allAddressList.size() > 0) {
                mac0 = allAddressList.get(0);
            }

            if (mac0 == null || mac0.isEmpty())
                mac0 = allMacAddress.getMacAddress();

        } catch (Exception e) {
            DebugLog.log(e);
            return "";
        }

        if (mac0 == null)
            return "";
        else if (mac0.isEmpty())
            return mac0;
        else
            return mac0.toUpperCase();
    }


    public String getMAC0BeforeLogin(QCL_Server qclServer, String hostDomainName, int connectionTimeout, String hashAnswer, QBW_CommandResultController commandResultController) {
        String mac0 = "";
        String hostname = QCL_BoxServerUtil.transferHostNameToIP(hostDomainName);
        try {
            int connectionType = getConnectionTimeout(connectionTimeout);

            CgiResult cgiResult = new CgiResult(CommonResource.getApplicationContext());
            String jsonString = cgiResult.getQsyncNasIdInfoWithoutLogin(hostname, hashAnswer, qclServer, connectionType, commandResultController);
            if (!jsonString.equals("")) {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonString.contains("MAC0")) {
                    mac0 = jsonObject.getString("MAC0");
                    mac0 = mac0.substring(0, 2) + ":" + mac0.substring(2, 4) + ":" + mac0.substring(4, 6) + ":" + mac0.substring(6, 8) + ":" + mac0.substring(8, 10) + ":" + mac0.substring(10);
                    mac0 = mac0.toUpperCase();
                }
            }
            if(commandResultController != null)
                commandResultController.setErrorCode(CgiResult.CommandResultCodeToLoginResultCode(commandResultController.getErrorCode()));
        } catch (Exception e) {
            DebugLog.log(e);
            if (commandResultController != null) {
                commandResultController.setErrorCode(88);
            }
        }

        return mac0;
    }

    public static qsyncPrepare getQsyncNasIdInfo(QCL_Server qclServer, String hostDomainName, int connectionTimeout, String hashAnswer, QBW_CommandResultController commandResultController) {
        qsyncPrepare qsyncNasIdInfo = null;
        try {
            int connectionType = getConnectionTimeout(connectionTimeout);

            CgiResult cgiResult = new CgiResult(CommonResource.getApplicationContext());
            String jsonString = cgiResult.getQsyncNasIdInfoWithoutLogin(hostDomainName, hashAnswer, qclServer, connectionType, commandResultController);
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            if (!jsonString.equals("")) {
                qsyncNasIdInfo = mapper.readValue(jsonString,qsyncPrepare.class);

                if (qsyncNasIdInfo != null && !qsyncNasIdInfo.equals("")) {
                    if (!qsyncNasIdInfo.getMAC0().equals("")) {
                        String mac0 = qsyncNasIdInfo.getMAC0();
                        mac0 = mac0.substring(0, 2) + ":" + mac0.substring(2, 4) + ":" + mac0.substring(4, 6) + ":" + mac0.substring(6, 8) + ":" + mac0.substring(8, 10) + ":" + mac0.substring(10);
                        mac0 = mac0.toUpperCase();
                        qsyncNasIdInfo.setMAC0(mac0);
                    }
                }
            }
            if(commandResultController != null)
                commandResultController.setErrorCode(CgiResult.CommandResultCodeToLoginResultCode(commandResultController.getErrorCode()));
        } catch (Exception e) {
            DebugLog.log(e);
            if (commandResultController != null) {
                commandResultController.setErrorCode(88);
            }
        }

        return qsyncNasIdInfo;
    }

    @Deprecated
    public String getNASUidAfterLogin(Context context, QCL_Session session) {
        String uid = "";
        try {
            String destURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_nas_uid&sid=" + session.getSid();
            DebugLog.log("destUrl: " + destURL);
            QBW_CommandResultController commandController = new QBW_CommandResultController();
            String xmlString = HttpRequestUtil.get(context, destURL, 30000, session.getServer(), commandController);
            DebugLog.log("xmlString: " + xmlString);

            if (!xmlString.equals("")) {
                JSONObject jsonObject = new JSONObject(xmlString);
                uid = jsonObject.getString("UID");
            }

        } catch (Exception e) {
            DebugLog.log(e);

        }
        return uid;
    }

    public String parseFirmwareVersion(Document doc) {
        NodeList nodeList = null;
        if (doc != null) {
            doc.getDocumentElement().normalize();
            DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());
            // get the firmware node list.
            nodeList = doc.getElementsByTagName("firmware");
            if (nodeList != null) {
                Element firmwareNode = (Element) nodeList.item(0);
                if (firmwareNode != null && firmwareNode.hasChildNodes()) {
                    // within it, get the version node list.
                    nodeList = firmwareNode.getElementsByTagName("version");
                    if (nodeList != null) {
                        Element versionNode = (Element) nodeList.item(0);
                        if (versionNode != null) {
                            nodeList = versionNode.getChildNodes();
                            if (nodeList != null && nodeList.item(0) != null) {
                                // first child node is the value text node.
                                String version = nodeList.item(0).getNodeValue();
                                DebugLog.log("Firmware Version: " + version);
                                if (version != null) {
                                    version = version.trim();
                                    return version;
                                }
                            } else {
                                DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
                            }
                        } else {
                            DebugLog.log("versionNode is null! wth!?");
                        }
                    } else {
                        DebugLog.log("versionNodeList is null! wth!?");
                    }
                }
            }
        } else {
            DebugLog.log("doc is null! wth!?");
        }
        return "";
    }

    public String parseModelName(Document doc) {
        NodeList nodeList = null;
        if (doc != null) {
            doc.getDocumentElement().normalize();
            DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());
            //first get model NodeList
            nodeList = doc.getElementsByTagName("model");
            if (nodeList != null) {
                Element firmwareElement = (Element) nodeList.item(0);
                if (firmwareElement != null && firmwareElement.hasChildNodes()) {
                    //second. within it, get the modelName NodeList
                    nodeList = firmwareElement.getElementsByTagName("modelName");
                    if (nodeList != null) {
                        Element modelNameElement = (Element) nodeList.item(0);
                        if (modelNameElement != null) {
                            nodeList = modelNameElement.getChildNodes();
                            if (nodeList != null && nodeList.item(0) != null) {
                                // first child node is the value text node.
                                String modelName = nodeList.item(0).getNodeValue();
                                DebugLog.log("modelName: " + modelName);
                                if (modelName != null) {
                                    modelName = modelName.trim();
                                    return modelName;
                                }
                            } else {
                                DebugLog.log("nameNodeList or versionNodeList.item(0) is null! wth!?");
                            }
                        } else {
                            DebugLog.log("modelNameElement is null! wth!?");
                        }
                    } else {
                        DebugLog.log("modelNameNodeList is null! wth!?");
                    }
                } else {
                    DebugLog.log("modelElement is null or has no child nodes! wth!?");
                }
            } else {
                DebugLog.log("modelNodeList is null! wth!?");
            }
        } else {
            DebugLog.log("doc is null! wth!?");
        }
        return "";
    }

}
