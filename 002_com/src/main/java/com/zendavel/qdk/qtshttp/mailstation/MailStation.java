package com.zendavel.qdk.qtshttp.mailstation;

import android.content.Context;
import android.text.TextUtils;

import com.zendavel.qdk.qtshttp.ExtraStationInterface;
import com.zendavel.qdk.qtshttp.IQtsHttpTransferedProgressListener;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.Qmail.QtsMailAccountNotFoundException;
import com.zendavel.qdk.qtshttp.exception.Qmail.QtsMailFolderNotFoundException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNetworkTimeoutException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.exception.QtsSendMailException;
import com.zendavel.qdk.util.HelpUtil;
import com.zendavel.qdk.util.JsonParser;
import com.zendavel.qdk.util.StringTranslator;
import com.lanmetro.common.library.datastruct.QCL_FileItem;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class MailStation implements MailStationInterface, ExtraStationInterface {
    /**
     * Prefix placed in front of several DebugLog messages below, so entries from this class can be
     * picked out of the log.
     */
    private static final String TAG = "[QNAP]---";
    /**
     * Stays null until login receives JSON status 1 with a usable sid. getStationInformation hands
     * it out as is, and composeMailId, the batch mail operations and attachNasFile dereference it
     * to read the server's app version, so those calls need a prior successful login.
     */
    private MMSStationInfo stationInfo = null;
    /**
     * The one session that every request goes through: host, both ports, credentials, secure flag,
     * timeout and sid. A timeout change made by one method stays in effect for every other use of
     * this instance until that method restores it.
     */
    private QtsHttpSession mSession = null;
    /**
     * Charset for every URLEncoder call here and for the password bytes before they are Base64
     * encoded.
     */
    private static final String ENC = "UTF-8";
    /**
     * 120 * 1000 = 120000 ms. Used for the login request when the host is the loopback address,
     * and for every mail list or search request.
     */
    private int longTimeout = 120 * 1000;       // 2 min.
    private boolean isGetListWithoutThumbIndex = false;
    /**
     * Copy of the sid from the last successful login. Requests read the sid from mSession instead,
     * so this field and the session can differ after setmSid.
     */
    private String mSid;

    /**
     * 300000 ms, five minutes. forwardMail and saveMailToDraft use it on every call; composeMail
     * and sendDraftMail use it only when attachment ids are given. attachNasFile uses its own
     * 240000 ms.
     */
    private static final int WITH_ATTACHMENT_TIMEOUT = 300000;

    private static final String SSLON = "https://";
    private static final String SSLOFF = "http://";

    /**
     * Copies these values from serverInfo into a new session: host, computer name, user name,
     * password, secure flag, server id and keep-certificate choice. It also stores both port
     * numbers, the agent name, the timeout in milliseconds and the Android context. Both ports are
     * kept because each request picks one from the secure flag, so updateHostNameAndPort only has
     * to replace the port that matches the flag.
     */
    public MailStation(QtsHttpServerInfo serverInfo, int portNum, int sslPortNum, String agentName, int timeout, Context context) {
        mSession = new QtsHttpSession();
        mSession.setHostName(serverInfo.getHostName());
        mSession.setComputerName(serverInfo.getComputerName());
        mSession.setUserName(serverInfo.getUserName());
        mSession.setPassword(serverInfo.getPassword());
        mSession.setSecureConnection(serverInfo.isSecureMode());
        mSession.setPortNum(portNum);
        mSession.setSSLPortNum(sslPortNum);
        mSession.setAgentName(agentName);
        mSession.setTimeOutMilliseconds(timeout);
        mSession.setContext(context);
        mSession.setServerID(serverInfo.getServerID());
        mSession.setIsKeepCertificate(serverInfo.shouldKeepCertificate());
    }

    /**
     * Logs in by POSTing the user name and a Base64 form of the password to func=login. On JSON
     * status 1 it stores the returned sid on the session and in mSid, and creates stationInfo from
     * the model and version data. A forced-SSL redirect is thrown with the target host and port
     * attached. Status 3 or a blank sid raises QtsHttpAuthorizationFailedException. An empty body
     * or any other status returns without a sid, so isLogin stays false. It must precede every
     * call that needs a sid or stationInfo.
     */
    @Override
    public void login(QtsHttpCancelController cancelController) throws Exception {
        // The user name is URL-encoded and then passed through StringTranslator.replaceBlank. The
        // password is sent as the Base64 text of its UTF-8 bytes, and that text is then
        // URL-encoded for the form body.
        try {
            //get info from session
            String userName = StringTranslator.replaceBlank(URLEncoder.encode(mSession.getUserName(), ENC));
            Base64 base64 = new Base64();
            // Base64 output can contain '+', '/' and '=', which must be percent-encoded inside a
            // form body: the password "ab" becomes "YWI=" and then "YWI%3D".
            String password = URLEncoder.encode(new String(base64.encode(mSession.getPassword().getBytes(ENC))), ENC);
            // Scheme and port both follow the session's secure flag, so an https URL always
            // carries the SSL port and an http URL the plain one. The request methods below repeat
            // this same pair of lines.
            String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
            String reqCGI = "/qmail/mailapi/api.php?func=login";
            String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI;
            // Form body for doPost, for example "&user=admin&pwd=YWI%3D". It starts with "&"
            // because the function name already sits in the URL query.
            String loginParams = String.format("&user=%s&pwd=%s", userName, password);
            // the credentials are sent in the request body, not in the logged URL
            String logUrl = destUrl;

            DebugLog.log("destUrl: " + logUrl);
            DebugLog.log(TAG+"login destUrl:" + logUrl);

            QtsHttpResponse retRequest;

            // The current timeout is saved so the loopback case below can raise it for this one
            // request.
            int oldTimeOut = mSession.getTimeOutMilliseconds();
            if(mSession != null && mSession.getHostName() != null && !mSession.getHostName().isEmpty()){
                if(mSession.getHostName().equals("127.0.0.1")){
                    mSession.setTimeOutMilliseconds(longTimeout);
                }
            }

            // A POST rather than a GET, so the user and pwd pair travels in the request body.
            retRequest = QtsHttpConnection.doPost(mSession, destUrl, loginParams, cancelController);
            // The saved timeout is put back before any status handling, so later calls are not
            // left on the loopback value.
            mSession.setTimeOutMilliseconds(oldTimeOut);

            int status = retRequest.getResponseCode();
            // QtsHttpConnection reports transport problems as special response codes. A missing
            // server and a certificate error get their own exception types here. Timeout and
            // station-not-enabled both become a plain QtsHttpException, unlike most later methods,
            // which give them distinct types.
            if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            }
            else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }
            else if((status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT)||(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)) {
                throw new QtsHttpException();
            }
            else if(status == QtsHttpConnection.RESPONSE_FORCE_SSL_REDIRECT){
                Exception exception = new QtsHttpForceSSLRedirectException();
                String redirectAddress = retRequest.getContent();
                String [] parts = redirectAddress.split(":");
                if(parts.length == 2){
                    ((QtsHttpForceSSLRedirectException)exception).setRedirectIPAddress(parts[0]);
                    ((QtsHttpForceSSLRedirectException)exception).setRedirectPort(parts[1]);
                }

                throw exception;
            }
            String jsonString = retRequest.getContent();
            DebugLog.log(TAG+"login JsonString:" + jsonString);
            // An empty or missing body ends login quietly: no sid is stored and stationInfo stays
            // null.
            if(jsonString == null || jsonString.isEmpty()){
                return ;
            }
            try{
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                // A missing "status" tag makes parseInt fail. The inner catch prints that
                // NumberFormatException and rethrows it.
                int login_status = Integer.parseInt(str_status);
                switch(login_status) {
                    case 1:
                    {
                        // Status 1 counts as success only if a usable sid came back. Null, an
                        // empty string and the literal text "null" are all rejected as
                        // authorization failures.
                        mSid = jsonParser.getTagValue("sid");
                        if(mSid == null || mSid.equals("null") || mSid.isEmpty()){
                            throw new QtsHttpAuthorizationFailedException();
                        }
                        String modelInfo = jsonParser.getTagValue("model");
                        // "model" holds a nested JSON object, so it is parsed a second time to
                        // reach modelName and displayModelName.
                        JsonParser modelParser = new JsonParser(modelInfo);
                        // The sid is written to the session here; isLogin checks it and every
                        // later URL appends it.
                        mSession.setSID(mSid);
                        stationInfo = new MMSStationInfo();
                        stationInfo.setSid(mSid);
                        stationInfo.setModelName(modelParser.getTagValue("modelName"));
                        stationInfo.setDisplayModelName(modelParser.getTagValue("displayModelName"));
                        // A plain substring test on the whole body decides whether "version" is
                        // read, so the word appearing inside any other value also triggers the
                        // lookup. The version read here drives the "1.3.2" and "2.1.0" comparisons
                        // used by the batch mail operations and attachNasFile.
                        if(jsonString.contains("version")){
                            stationInfo.setAppVersion(jsonParser.getTagValue("version"));
                        }

                    }
                    break;
                // Status 3 rejects the credentials.
                case 3:
                    throw new QtsHttpAuthorizationFailedException();
                // Any other status returns normally without setting a sid, so callers should check
                // isLogin afterwards.
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    } catch(Exception e) {
        throw e;
    }
}

    /**
     * Ends the server session with a GET to func=logout. It throws QtsHttpNotAuthorizedException
     * at once when no sid is held, and maps transport codes the same way login does. JSON status 0
     * raises QtsHttpAuthorizationFailedException; other statuses or an empty body return normally.
     */
    @Override
    public void logout() throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI = "/qmail/mailapi/api.php?func=logout&sid=%s";
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + String.format(reqCGI,mSession.getSID());
        DebugLog.log(TAG+"---[QNAP-Mail] logout destUrl:" + destUrl);

        // Logout takes no controller from its caller, so the request gets one created here.
        QtsHttpCancelController cancelController = new QtsHttpCancelController();
        QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
        int status = retRequest.getResponseCode();

        if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
            throw new QtsHttpServerNotExistException();
        } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
            throw new QtsHttpSSLCertificateException();
        } else if ((status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) || (status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)) {
            throw new QtsHttpException();
        }
        String jsonString = retRequest.getContent();
        DebugLog.log(TAG+"---[QNAP-Mail] logout jsonString:" + jsonString);
        if (jsonString == null || jsonString.isEmpty()) {
            return;
        }

        try {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            // A missing status tag makes parseInt throw, and the catch below rethrows it
            // unchanged.
            int login_status = Integer.parseInt(str_status);

            switch (login_status) {
                // Status 0 is the only value treated as a failed logout.
                case 0: {
                    throw new QtsHttpAuthorizationFailedException();
                }
                default:
                    break;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Packs the selected mails into the id string the batch calls send, each mail written as
     * "uid-folder". When the server app version is set and HelpUtil.compareAPPversion("1.3.2",
     * version) is zero or more, each item is URL-encoded and sent as its own "&uid[]=" parameter:
     * uid 12 in "INBOX" and uid 15 in "Sent" give "&uid[]=12-INBOX&uid[]=15-Sent". Otherwise the
     * raw items are joined by commas as "12-INBOX,15-Sent", and the caller URL-encodes the whole
     * string and wraps it in one "&uid=". An empty list yields "" in both forms.
     */
    private String composeMailId(ArrayList<MMSMailEntry> mailEntries) {
        String mailUid = "";
        try {
            // This version test must match the one in each caller, because the caller uses the
            // result directly or wraps it in "&uid=" based on the same comparison.
            if (stationInfo.getAppVersion() != null && !stationInfo.getAppVersion().isEmpty() && HelpUtil.compareAPPversion("1.3.2", stationInfo.getAppVersion()) >= 0) {
                int count = 0;
                for (int i = 0; i < mailEntries.size(); i++) {
                    count = count + 1;
                    // The first element opens the list with the "&uid[]=" prefix.
                    if (i == 0)
                        mailUid = "&uid[]=";
                    // count runs one ahead of i, so count equal to the size marks the last
                    // element, which gets no trailing "&uid[]=".
                    if (count != mailEntries.size())
                        mailUid += URLEncoder.encode(mailEntries.get(i).getUid() + "-" + mailEntries.get(i).getFolder(), ENC) + "&uid[]=";
                    else
                        mailUid += URLEncoder.encode(mailEntries.get(i).getUid() + "-" + mailEntries.get(i).getFolder(), ENC);
                }
            } else {
                int count = 0;
                for (int i = 0; i < mailEntries.size(); i++) {
                    count = count + 1;
                    // The comma form uses the same last-element test, so a single entry gives just
                    // "12-INBOX" with no comma.
                    if (count != mailEntries.size())
                        mailUid = mailUid + mailEntries.get(i).getUid() + "-" + mailEntries.get(i).getFolder() + ",";
                    else
                        mailUid = mailUid + mailEntries.get(i).getUid() + "-" + mailEntries.get(i).getFolder();
                }
            }
        } catch (Exception e){
            // Any failure here, such as a null stationInfo, returns "", so the caller sends no
            // mail ids.
            return "";
        }
        return mailUid;
    }

    /**
     * Shared builder behind getMailList (isSearch false, folderType 1) and searchMail. It
     * assembles a GET on api.php with sid, func=get_mail_list or func=search_mail, account, page
     * and page size, then adds optional folder, filter, search header, since, scope and zone
     * parameters. The request is sent with the longer timeout. JSON status 1 becomes an
     * MMSMailInfo holding live entries (zone 0) followed by backup entries (zone 1). Statuses 0,
     * 3, 4 and 16 throw, 5 yields an empty list, and an empty body or any other status returns
     * null.
     */
    private MMSMailInfo getGeneralMailList(boolean isSearch, int accountId, String folder, int searchFilter, String searchText, MMSSearchFilterEntry searchTypeFilter, int interval, int folderType, int pageNum,
                                           int pageSize, int receiveType,QtsHttpCancelController cancelController) throws Exception {

        MMSMailInfo mailInfo = new MMSMailInfo();
        try {
            String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
            String requestUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + "/qmail/mailapi/api.php?";
            // The query begins with sid right after "?", and every later parameter is appended
            // with a leading "&".
            requestUrl+="sid="+mSession.getSID();
            if(isSearch){
                requestUrl += "&func=search_mail";
            }else{
                requestUrl += "&func=get_mail_list";
            }
            // A null folder becomes "", so the encoder below does not fail when folderType asks
            // for a folder.
            if(folder == null){
                folder = "";
            }
            requestUrl += "&account_id="+accountId;
            requestUrl += "&page="+pageNum;
            requestUrl += "&page_size="+pageSize;

            // folderType 0 searches all folders and sends no folder parameter (scope=all). 1 sends
            // the folder alone. 2 sends the folder plus "&scope=sub". Any other value sends the
            // folder with no scope.
            if(folderType!=0){
                folder = StringTranslator.replaceBlank(URLEncoder.encode(folder, ENC));
                requestUrl += "&folder="+folder;
            }

            //filter
            switch(searchFilter){
                // searchFilter codes 0 to 11 map to the server's filter names listed here. A value
                // outside that range adds no filter parameter, and the server's default applies.
                case 0:
                    requestUrl += "&filter=ALL";
                    break;
                case 1:
                    requestUrl += "&filter=FLAGGED";
                    break;
                case 2:
                    requestUrl += "&filter=UNSEEN";
                    break;
                case 3:
                    requestUrl += "&filter=UNANSWERED";
                    break;
                case 4:
                    requestUrl += "&filter=DELETED";
                    break;
                case 5:
                    requestUrl += "&filter=UNDELETED";
                    break;
                case 6:
                    requestUrl += "&filter=Hightest_Priority";
                    break;
                case 7:
                    requestUrl += "&filter=Hight_Priority";
                    break;
                case 8:
                    requestUrl += "&filter=Normal_Priority";
                    break;
                case 9:
                    requestUrl += "&filter=Low_Priority";
                    break;
                case 10:
                    requestUrl += "&filter=Lowest_Priority";
                    break;
                case 11:
                    requestUrl += "&filter=With_Attachment";
                    break;
                default:
                    break;
            }

            //search
            if(isSearch) {
                // searchText is URL-encoded, so a null text here makes URLEncoder throw.
                // getMailList passes "" but never reaches this branch.
                requestUrl += "&str=" + URLEncoder.encode(searchText, ENC);
                // "Search all" short-circuits to header=text, and the individual field flags are
                // not read.
                if (searchTypeFilter.isSearchAll()) {
                    requestUrl += "&header=text";
                } else {
                    // Builds a comma list in the fixed order subject, body, from, to, cc, bcc. For
                    // example, subject and from selected give "&header=subject,from"; the order
                    // the flags were set in does not matter.
                    String filterResult = "";
                    int filterCount = 0;

                    if (searchTypeFilter.isSearchSubject()) {
                        filterResult += "subject";
                        filterCount++;
                    }
                    if (searchTypeFilter.isSearchContent()) {
                        if (filterCount > 0)
                            filterResult += ",body";
                        else
                            filterResult += "body";
                        filterCount++;
                    }
                    if (searchTypeFilter.isSearchFrom()) {
                        if (filterCount > 0)
                            filterResult += ",from";
                        else
                            filterResult += "from";
                        filterCount++;
                    }
                    if (searchTypeFilter.isSearchTo()) {
                        if (filterCount > 0)
                            filterResult += ",to";
                        else
                            filterResult += "to";
                        filterCount++;
                    }
                    if (searchTypeFilter.isSearchCc()) {
                        if (filterCount > 0)
                            filterResult += ",cc";
                        else
                            filterResult += "cc";
                        filterCount++;
                    }
                    if (searchTypeFilter.isSearchBcc()) {
                        if (filterCount > 0)
                            filterResult += ",bcc";
                        else
                            filterResult += "bcc";
                        filterCount++;
                    }
                    // With no field chosen, the request falls back to header=text, the same as
                    // searching all.
                    if (filterCount == 0) {
                        requestUrl += "&header=text";
                    } else {
                        requestUrl += "&header=" + filterResult;
                    }
                }
            }

            // interval is sent as "since" only when positive; 0 or less means no time bound.
            if(interval>0){
                requestUrl+="&since="+interval;
            }
            //search scope
            if(folderType==0){
                requestUrl+="&scope=all";
            }else if(folderType==2){
                requestUrl+="&scope=sub";
            }

            //receive_type
            if(receiveType>0){
                // receiveType above 0 becomes a zone parameter, and in a search any value above 1
                // is sent as zone 0. A search with 2 sends "&zone=0", a search with 1 sends
                // "&zone=1", and a plain listing with 2 sends "&zone=2".
                int tmpReceiveType = receiveType;
                if (isSearch && receiveType > 1)
                    tmpReceiveType = 0;

                String urlFormat = "&zone=%d";
                requestUrl += String.format(urlFormat,tmpReceiveType);
            }

            // The timeout is raised to longTimeout for this request only. The finally block puts
            // the old value back even when the request throws, so a failed listing does not leave
            // the session on 120000 ms.
            int oldTimeOut = mSession.getTimeOutMilliseconds();
            mSession.setTimeOutMilliseconds(longTimeout);
            QtsHttpResponse retRequest;
            try {
                retRequest = QtsHttpConnection.setRequest(mSession, requestUrl, cancelController);
            } finally {
                mSession.setTimeOutMilliseconds(oldTimeOut);
            }

            // Each of the four transport codes gets its own exception type here.
            int status = retRequest.getResponseCode();
            if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            }
            else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED){
                throw new QtsHttpStationNotEnabledException();
            }
            else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            }
            else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }
            String jsonString = retRequest.getContent();

            // An empty or null body falls through to the final return null.
            if(jsonString != null && !jsonString.isEmpty()) {
                JsonParser jsonParser = new JsonParser(jsonString);
                //get status and check if it is successful
                String str_status = jsonParser.getTagValue("status");
                // The JSON status decides everything below. A missing status tag makes parseInt
                // throw, and the outer catch rethrows it.
                int login_status = Integer.parseInt(str_status);

                switch (login_status) {
                    case 0: {
                        throw new QtsHttpException();
                    }
                    case 3: {
                        throw new QtsHttpAuthorizationFailedException();
                    }
                    case 4: {
                        throw new QtsMailAccountNotFoundException();
                    }
                    // Status 5 yields total 0 and an empty list instead of an error.
                    case 5: {
                        mailInfo.setTotal(0);
                        mailInfo.setMailList(new ArrayList<MMSMailEntry>());
                        return mailInfo;
                    }
                    case 16: {
                        throw new QtsMailFolderNotFoundException();
                    }
                    case 1: {
                        // total comes from the server and is stored as given. It can differ from
                        // the number of entries parsed below, which holds only this page plus any
                        // backups.
                        int iTotal = Integer.parseInt(jsonParser.getTagValue("total"));
                        mailInfo.setTotal(iTotal);
                        String validate = "";
                        // The "validate" block is optional. For the block and for each of its
                        // three keys, presence is a substring test on the raw JSON text, and each
                        // value is read only when its key text appears.
                        if(jsonString.contains(Constants.VALIDATE_KEY)){
                            validate = jsonParser.getTagValue(Constants.VALIDATE_KEY);
                            if (validate != null && !validate.isEmpty()) {
                                JsonParser validateJsonParser = new JsonParser(validate);
                                if(validate.contains(Constants.VALIDATE_VALID)){
                                    mailInfo.setValidateValid(Boolean.parseBoolean(validateJsonParser.getTagValue(Constants.VALIDATE_VALID)));
                                }

                                if(validate.contains(Constants.VALIDATE_USERNAME)){
                                    mailInfo.setValidateUsername(validateJsonParser.getTagValue(Constants.VALIDATE_USERNAME));
                                }
                                if(validate.contains(Constants.VALIDATE_URL)){
                                    mailInfo.setValidateUrl(validateJsonParser.getTagValue(Constants.VALIDATE_URL));
                                }
                            }
                        }

                        //Datas
                        JSONArray dataJsonArray = jsonParser.getJsonArray("datas");
                        // Live mails fill the list first, and the backups loop below appends after
                        // them. An entry's zone, not its position, tells which part it came from.
                        ArrayList<MMSMailEntry> mailEntryArrayList = new ArrayList<>();
                        if ( dataJsonArray != null ) {
                            for (int index = 0; index < dataJsonArray.length(); index++) {
                                // Every key read with getInt, getString, getLong or getJSONObject
                                // is required. A missing one throws JSONException, which aborts
                                // the whole listing rather than skipping the entry.
                                MMSMailEntry mailEntry = new MMSMailEntry();
                                JSONObject itemJsonObject = dataJsonArray.getJSONObject(index);
                                mailEntry.setZoneType(0);
                                mailEntry.setId(itemJsonObject.getInt(Constants.ID));
                                mailEntry.setUid(itemJsonObject.getInt(Constants.UID));
                                mailEntry.setSubject(itemJsonObject.getString(Constants.SUBJECT));
                                mailEntry.setFrom(itemJsonObject.getString(Constants.FROM));
                                mailEntry.setTo(itemJsonObject.getString(Constants.TO));
                                mailEntry.setCc(itemJsonObject.getString(Constants.CC));
                                mailEntry.setBcc(itemJsonObject.getString(Constants.BCC));
                                mailEntry.setReplyTo(itemJsonObject.getString(Constants.REPLY_TO));
                                mailEntry.setDate(itemJsonObject.getString(Constants.DATE));
                                mailEntry.setSize(itemJsonObject.getLong(Constants.SIZE));
                                mailEntry.setEncoding(itemJsonObject.getString(Constants.ENCODING));
                                mailEntry.setCharset(itemJsonObject.getString(Constants.CHARSET));
                                mailEntry.setContentType(itemJsonObject.getString(Constants.CONTENT_TYPE));
                                mailEntry.setTimeStamp(itemJsonObject.getLong(Constants.TIMESTAMP));
                                mailEntry.setPriority(itemJsonObject.getString(Constants.PRIORITY));
                                mailEntry.setFolder(itemJsonObject.getString(Constants.FOLDER));
                                // has_attachment is required inside "flags". The seen and flagged
                                // flags are read only when present, and otherwise keep the entry's
                                // defaults.
                                JSONObject flagsJsonObject = itemJsonObject.getJSONObject("flags");
                                mailEntry.setHasAttachment(flagsJsonObject.getBoolean(Constants.HAS_ATTACHMENT));
                                if (flagsJsonObject.has(Constants.IS_SEEN)) {
                                    mailEntry.setIsSeen(flagsJsonObject.getBoolean(Constants.IS_SEEN));
                                }
                                if (flagsJsonObject.has(Constants.IS_FLAGGED)) {
                                    mailEntry.setIsFlagged(flagsJsonObject.getBoolean(Constants.IS_FLAGGED));
                                }

                                // Each entry starts unselected; selection is client-side state
                                // that the server does not send.
                                mailEntry.setIsSelected(false);
                                mailEntryArrayList.add(mailEntry);
                            }
                        }
                        DebugLog.log("0217 getmail datas list : " + mailEntryArrayList.size());

                        //backups
                        JSONArray backupsJsonArray = jsonParser.getJsonArray("backups");
                        // Backup entries use the same required keys as live ones, and also read a
                        // deleted flag when it is present.
                        if (backupsJsonArray != null) {
                            for (int index = 0; index < backupsJsonArray.length(); index++) {
                                MMSMailEntry mailEntry = new MMSMailEntry();
                                JSONObject itemJsonObject = backupsJsonArray.getJSONObject(index);
                                // Zone 1 marks backup entries; live entries above use zone 0.
                                mailEntry.setZoneType(1);
                                mailEntry.setId(itemJsonObject.getInt(Constants.ID));
                                mailEntry.setUid(itemJsonObject.getInt(Constants.UID));
                                mailEntry.setSubject(itemJsonObject.getString(Constants.SUBJECT));
                                mailEntry.setFrom(itemJsonObject.getString(Constants.FROM));
                                mailEntry.setTo(itemJsonObject.getString(Constants.TO));
                                mailEntry.setCc(itemJsonObject.getString(Constants.CC));
                                mailEntry.setBcc(itemJsonObject.getString(Constants.BCC));
                                mailEntry.setReplyTo(itemJsonObject.getString(Constants.REPLY_TO));
                                mailEntry.setDate(itemJsonObject.getString(Constants.DATE));
                                mailEntry.setSize(itemJsonObject.getLong(Constants.SIZE));
                                mailEntry.setEncoding(itemJsonObject.getString(Constants.ENCODING));
                                mailEntry.setCharset(itemJsonObject.getString(Constants.CHARSET));
                                mailEntry.setContentType(itemJsonObject.getString(Constants.CONTENT_TYPE));
                                mailEntry.setTimeStamp(itemJsonObject.getLong(Constants.TIMESTAMP));
                                mailEntry.setPriority(itemJsonObject.getString(Constants.PRIORITY));
                                mailEntry.setFolder(itemJsonObject.getString(Constants.FOLDER));
                                JSONObject flagsJsonObject = itemJsonObject.getJSONObject("flags");
                                mailEntry.setHasAttachment(flagsJsonObject.getBoolean(Constants.HAS_ATTACHMENT));
                                if (flagsJsonObject.has(Constants.IS_SEEN)) {
                                    mailEntry.setIsSeen(flagsJsonObject.getBoolean(Constants.IS_SEEN));
                                }
                                if (flagsJsonObject.has(Constants.IS_FLAGGED)) {
                                    mailEntry.setIsFlagged(flagsJsonObject.getBoolean(Constants.IS_FLAGGED));
                                }
                                if (flagsJsonObject.has(Constants.IS_DELETED)) {
                                    mailEntry.setIsDeleted(flagsJsonObject.getBoolean(Constants.IS_DELETED));
                                }

                                mailEntry.setIsSelected(false);
                                mailEntryArrayList.add(mailEntry);
                            }
                        }
                        DebugLog.log("0217 getmail list Total : " + mailEntryArrayList.size());
                        mailInfo.setMailList(mailEntryArrayList);
                        return mailInfo;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        // Reached for an empty body or a status the switch does not list.
        return null;
    }

    /**
     * Reads the user's mail accounts with a GET to func=get_account_list. Status 1 with a positive
     * total fills a LinkedHashMap keyed by account id in server order, and records the default
     * account id. Status 0 with total 0, and status 1 with total 0, both give an empty map. Status
     * 0 with any other total throws QtsHttpException, and status 3 throws
     * QtsHttpAuthorizationFailedException. Any other status, or an empty body, returns null.
     */
    @Override
    public MMSMailAccountInfo getAccountInfoList(QtsHttpCancelController cancelController) throws Exception {
        MMSMailAccountInfo mailAccountInfo = new MMSMailAccountInfo();


        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String requestUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + "/qmail/mailapi/api.php?";
        String reqCGI = "func=get_account_list&sid=%s";
        requestUrl += String.format(reqCGI,mSession.getSID());



        // No timeout override here; the session's current value applies.
        QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, requestUrl, cancelController);
        int status = retRequest.getResponseCode();

        if (status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            throw new QtsHttpNetworkTimeoutException();
        } else if (status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
            throw new QtsHttpStationNotEnabledException();
        else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
            throw new QtsHttpServerNotExistException();
        } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
            throw new QtsHttpSSLCertificateException();
        }


        String jsonString = retRequest.getContent();

        if (jsonString != null && !jsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            int getStatus = Integer.parseInt(str_status);
            switch (getStatus){
                // Status 0 is accepted as "no accounts" only when total is exactly 0.
                case 0:
                    if(Integer.parseInt(jsonParser.getTagValue("total")) != 0){
                        throw new QtsHttpException();
                    }else {
                        LinkedHashMap<Integer,MMSMailAccountEntry> mailAccountEntryLinkedHashMap = new LinkedHashMap<>();
                        mailAccountInfo.setAccountLinkedMap(mailAccountEntryLinkedHashMap);
                        return mailAccountInfo;
                    }
                case 1:
                    int iTotal = Integer.parseInt(jsonParser.getTagValue("total"));
                    LinkedHashMap<Integer,MMSMailAccountEntry> mailAccountEntryLinkedHashMap = new LinkedHashMap<>();
                    if(iTotal == 0){
                        mailAccountInfo.setAccountLinkedMap(mailAccountEntryLinkedHashMap);
                        return mailAccountInfo;
                    }else {
                        // default_account_id is read only when total is non-zero. A missing value
                        // there makes parseInt throw, and the call fails.
                        int iDefaultID = Integer.parseInt(jsonParser.getTagValue("default_account_id"));
                        mailAccountInfo.setDefaultAccountID(iDefaultID);
                        JSONArray jsonArray = jsonParser.getJsonArray("datas");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MMSMailAccountEntry itemData = new MMSMailAccountEntry();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            itemData.setAccountID(jsonObject.getInt("account_id"));
                            itemData.setAccountName(jsonObject.getString("account_name"));
                            itemData.setDisplayName(jsonObject.getString("display_name"));
                            // special_folders is a required key. A failure while parsing its
                            // contents is printed and swallowed, so the account is still kept,
                            // without its special folder names.
                            String special_folders = jsonObject.getString("special_folders");
                            try{
                                JsonParser special_folders_Jp = new JsonParser(special_folders);
                                itemData.addSpecialInfo("drafts_mbox",special_folders_Jp.getTagValue("drafts_mbox"));
                                itemData.addSpecialInfo("sent_mbox",special_folders_Jp.getTagValue("sent_mbox"));
                                itemData.addSpecialInfo("junk_mbox",special_folders_Jp.getTagValue("junk_mbox"));
                                itemData.addSpecialInfo("trash_mbox",special_folders_Jp.getTagValue("trash_mbox"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // A repeated account id replaces the earlier entry's value but keeps
                            // the first position in the map's order.
                            mailAccountEntryLinkedHashMap.put(itemData.getAccountID(), itemData);
                        }
                        mailAccountInfo.setAccountLinkedMap(mailAccountEntryLinkedHashMap);
                        return mailAccountInfo;
                    }
                case 3:
                    throw new QtsHttpAuthorizationFailedException();
                // Unlisted statuses return null rather than throwing.
                default:
                    return null;
            }
        }

        return null;
    }


    /**
     * Asks the server for its addresses and ports with func=get_domain_ip, and copies ten fields
     * into a map: LAN, DDNS and cloud names, the external IP, and inner and external ports, both
     * plain and SSL. Statuses 0, 4 and 6 throw QtsHttpException, 2 throws
     * QtsHttpParameterInvalidException and 3 throws QtsHttpAuthorizationFailedException. Any other
     * status returns the map still empty.
     */
    @Override
    public Map<String, String> getDomainList(QtsHttpCancelController cancelController) throws Exception {
        Map<String,String> server_ip_map = new HashMap<>();

        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI = "/qmail/mailapi/api.php?func=get_domain_ip&sid=%s";
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + String.format(reqCGI,mSession.getSID());

        DebugLog.log("destUrl: " + destUrl);

        QtsHttpCancelController cancelControllerSub = new QtsHttpCancelController();
        QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelControllerSub);
        int status = retRequest.getResponseCode();

        if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
            throw new QtsHttpServerNotExistException();
        }
        else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
            throw new QtsHttpSSLCertificateException();
        }
        else if((status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT)||(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)) {
            throw new QtsHttpException();
        }
        String jsonString = retRequest.getContent();

        // An empty body counts as a failure here, unlike most methods, where it returns quietly.
        if(jsonString.isEmpty()) {
            throw new QtsHttpException();
        }

        JsonParser jsonParser = new JsonParser(jsonString);
        String str_status = jsonParser.getTagValue("status");
        int status_code = Integer.parseInt(str_status);
        switch (status_code)
        {
            case 0:
            case 4:
            case 6:
                throw new QtsHttpException();
            case 1:
                //domain_ip is a nested JSON object
                String ip_map = jsonParser.getTagValue("domain_ip");
                // domain_ip is a nested object, parsed a second time. Each key is copied with
                // whatever getTagValue gives when it is absent.
                JsonParser ip_map_jsonParser = new JsonParser(ip_map);
                server_ip_map.put("LANIP",ip_map_jsonParser.getTagValue("LANIP"));
                server_ip_map.put("LANIP_LIST",ip_map_jsonParser.getTagValue("LANIP_LIST"));
                server_ip_map.put("MyCloudNAS",ip_map_jsonParser.getTagValue("MyCloudNAS"));
                server_ip_map.put("DDNS",ip_map_jsonParser.getTagValue("DDNS"));
                server_ip_map.put("DDNS_LIST",ip_map_jsonParser.getTagValue("DDNS_LIST"));
                server_ip_map.put("EXTIP",ip_map_jsonParser.getTagValue("EXTIP"));
                server_ip_map.put("INNERPORT",ip_map_jsonParser.getTagValue("INNERPORT"));
                server_ip_map.put("INNERPORT_SSL",ip_map_jsonParser.getTagValue("INNERPORT_SSL"));
                server_ip_map.put("EXTPORT",ip_map_jsonParser.getTagValue("EXTPORT"));
                server_ip_map.put("EXTPORT_SSL",ip_map_jsonParser.getTagValue("EXTPORT_SSL"));
                return server_ip_map;
            case 2:
                throw new QtsHttpParameterInvalidException();
            case 3:
                throw new QtsHttpAuthorizationFailedException();
            default:
                break;
        }

        return server_ip_map;
    }

    /**
     * Plain folder listing: it delegates to getGeneralMailList with isSearch false, no search text
     * or field filter, and folderType 1. The folder parameter is therefore always sent, and no
     * scope is sent.
     */
    @Override
    public MMSMailInfo getMailList(int accountId,int pageNum, int pageSize, int interval, int searchFilter, String folder, int receiveType, QtsHttpCancelController cancelController) throws Exception {
        try {
            return getGeneralMailList(false, accountId, folder, searchFilter, "", null, interval, 1, pageNum, pageSize, receiveType,cancelController);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Lists one page of a NAS directory through filemanager.php func=get_list, with hidden-file,
     * sort-field and direction parameters. Files become QCL_FileItem entries with an extension and
     * a full path; folders get the "Folder" type and an empty path. Every exception is caught and
     * printed, including the transport ones thrown inside, so the caller always gets an
     * MMSNASFileInfo, which is empty on failure.
     */
    @Override
    public MMSNASFileInfo getNASFileListInFolder(String directory, int offset, int count, int sortType, int sortMode, boolean bIsHiddenMode, QtsHttpCancelController cancelController) throws Exception {
        MMSNASFileInfo nasFileInfo = new MMSNASFileInfo();

        try {
            // The directory is URL-encoded and passed through StringTranslator.replaceBlank before
            // it goes into the path parameter.
            String encodeDirectory= StringTranslator.replaceBlank(URLEncoder.encode(directory, ENC));
            String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
            // count fills limit and offset fills start, so offset 50 with count 50 asks for the
            // second page of fifty items.
            String reqCGI = "/qmail/mailapi/filemanager.php?func=get_list&sid=%s&is_iso=0&list_mode=all&path=%s&limit=%d&start=%d";
            String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + String.format(reqCGI,mSession.getSID(),encodeDirectory,count,offset);

            // The hidden-file choice is always sent explicitly, as 1 or 0.
            if(bIsHiddenMode){
                destUrl += "&hidden_file=1";
            }else {
                destUrl += "&hidden_file=0";
            }

            // sortType 0 is natural order, 1 modification time, 2 size and 3 type. Other values
            // send no sort parameter, and the server's default applies.
            switch(sortType){
                case 0:{
                    destUrl += "&sort=natural";
                }
                break;
                case 1:{
                    destUrl += "&sort=mt";
                }
                break;
                case 2:{
                    destUrl += "&sort=filesize";
                }
                break;
                case 3:{
                    destUrl += "&sort=filetype";
                }
                break;
            }

            // sortMode 0 is ascending; any other value is descending.
            if (sortMode == 0) {
                destUrl += "&dir=ASC";
            } else {
                destUrl += "&dir=DESC";
            }

            QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int status = retRequest.getResponseCode();
            if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            }
            else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpStationNotEnabledException();
            else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
            {
                throw new QtsHttpServerNotExistException();
            }
            else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
            {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty()) {
                ArrayList<QCL_FileItem> fileItemArrayList = new ArrayList<QCL_FileItem>();
                JSONObject  jsonObject = new JSONObject(jsonString);

                /**
                 *先判断是否有内容，这个内容是用来判断获取的文件个数的*/
                if (jsonObject.has("total")) {
                    // Without a "total" key nothing is set, and the returned info has no list at
                    // all. That differs from total 0, which returns an empty list.
                    int total = jsonObject.getInt("total");
                    nasFileInfo.setTotal(total);

                    if (total == 0) {
                        nasFileInfo.setNasFileList(fileItemArrayList);
                        return nasFileInfo;
                    }


                    //JASONArray解析
                    JSONArray  fileJasonArray = new JSONArray(jsonObject.getString("datas").toString());

                    // "datas" is read back as text and parsed again as an array. Each item needs
                    // the keys filename, mt, filesize and isfolder.
                    for(int i = 0; i < fileJasonArray.length(); i++) {
                        JSONObject item = fileJasonArray.getJSONObject(i);
                        String fileName = item.getString("filename");
                        String lastModifyDate = item.getString("mt");
                        // When epochmt (in seconds) is present, it replaces the server's mt text.
                        // Seconds times 1000 gives the milliseconds Date expects; 60 becomes 60000
                        // ms. The date is formatted as "yyyy/MM/dd HH:mm:ss" in the device's
                        // default time zone.
                        if(item.has("epochmt")){
                            long timeStamp = item.getLong("epochmt");
                            timeStamp = timeStamp*1000;
                            Date modifyDate = new Date(timeStamp);
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            lastModifyDate = dateFormat.format(modifyDate).toString();
                        }

                        String fileSize = item.getString("filesize");

                        // Only the string "1" marks a folder. Folders are stored with type
                        // "Folder" and an empty path.
                        if(item.getString("isfolder").equals("1")) {
                            QCL_FileItem QCL_fileItem = new QCL_FileItem(fileName, "", "","", "",lastModifyDate,true,"Folder","","","","",fileSize,null);
                            fileItemArrayList.add(QCL_fileItem);
                        }
                        else {

                            // The extension is the text after the last dot: "report.final.pdf"
                            // gives "pdf". For a name with no dot, lastIndexOf returns -1, so the
                            // substring starts at 0 and the whole name, such as "README", becomes
                            // the extension.
                            String fileExtension = fileName.substring(fileName.lastIndexOf(".")+1);

                            // The item path is the requested directory joined with the name by the
                            // platform separator; "/Public" and "a.txt" give "/Public/a.txt".
                            String path = directory+ File.separator+fileName;
                            QCL_FileItem QCL_fileItem = new QCL_FileItem(fileName, fileExtension, fileExtension,path, "",lastModifyDate,false,"","","","","",fileSize,null);
                            fileItemArrayList.add(QCL_fileItem);
                        }
                    }

                    nasFileInfo.setNasFileList(fileItemArrayList);

                }

            }
        } catch (Exception e) {
            // Failures end here, and the partly filled or empty info is returned instead of an
            // exception.
            e.printStackTrace();
        }
        return nasFileInfo;
    }

    /**
     * Reads the top of the NAS share tree with filemanager.php func=get_tree and node=share_root.
     * The body is a bare JSON array. Items whose iconCls is folder, external or iso, and that are
     * not marked childless, become QCL_FileItem folders; each one's path field holds a ready
     * get_tree URL for that node. Any exception is silently dropped, leaving an empty
     * MMSNASFileInfo.
     */
    @Override
    public MMSNASFileInfo getNASShareRootFolderList(QtsHttpCancelController cancelController) throws Exception {
        MMSNASFileInfo nasFileInfo = new MMSNASFileInfo();

        try {
            String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
            // serverUrl is kept separately because each child item's URL below is built from it.
            String serverUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum);
            String reqCGI = "/qmail/mailapi/filemanager.php?func=get_tree&sid=%s&is_iso=0&node=share_root";
            String destUrl = serverUrl + String.format(reqCGI,mSession.getSID());

            QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

            int  status = retRequest.getResponseCode();
            if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            }
            else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                throw new QtsHttpStationNotEnabledException();
            }
            else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
            {
                throw new QtsHttpServerNotExistException();
            }
            else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
            {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty()) {
                ArrayList<QCL_FileItem> fileItemArrayList = new ArrayList<QCL_FileItem>();
                //JASONArray解析
                JSONArray fileJasonArray = new JSONArray(jsonString);

                // The response is a bare array of tree nodes, with no status wrapper to check.
                for(int i = 0; i < fileJasonArray.length(); i++ )
                {
                    JSONObject item = fileJasonArray.getJSONObject(i);
                    String id = "";
                    String fileName = item.getString("text");
                    String path = "";
                    if(item.has("realpath"))
                        path = item.getString("realpath");

                    boolean hasChilden = true;
                    // cls "x", in any letter case, marks a node without children. A missing cls
                    // counts as having children.
                    if (item.has("cls")) {
                        hasChilden = !item.getString("cls").equalsIgnoreCase("x");
                    }

                    String iconClass = item.getString("iconCls");
                    boolean isFolder = false;

                    // Only folder, external and iso icons are kept; every other icon class skips
                    // the item.
                    if(iconClass.equals("folder")||iconClass.equals("external")||iconClass.equals("iso")) {
                        isFolder = true;
                    }else {
                        //netdisk type, no need to display if they are not folder......
                        continue;
                    }

                    if (!isFolder || hasChilden == false){
                        continue;
                    }

                    // The node id is read only for kept items, and goes into the child URL raw,
                    // without URL encoding.
                    id = item.getString("id");
                    // The child URL reuses the same scheme, host, port and sid, so following it
                    // later needs the session to still be valid.
                    String url = serverUrl + "/qmail/mailapi/filemanager.php?" +
                            "func=get_tree&" +
                            "sid=" + mSession.getSID() +
                            "&is_iso=0&" +
                            "node=" +  id;

                    QCL_FileItem QCL_fileItem = new QCL_FileItem(fileName ,"", "", url, id, "", isFolder, "Folder", "", "", "" , "");
                    fileItemArrayList.add(QCL_fileItem);

                }

                // total is the number of kept folders, not the number of items the server
                // returned.
                nasFileInfo.setNasFileList(fileItemArrayList);
                nasFileInfo.setTotal(fileItemArrayList.size());
            }
        } catch (Exception e) {

        }
        return nasFileInfo;
    }

    /**
     * Builds, without sending, the GET URL for func=get_mail_content for one mail;
     * fetchMailContent is what later requests it. mimeType goes in raw. folder is URL-encoded and
     * passed through StringTranslator.replaceBlank, so a null folder makes URLEncoder throw.
     */
    @Override
    public String getMailContent(long uid, int accountId, String mimeType, int unread,String folder, QtsHttpCancelController cancelController) throws Exception {
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();

        String tempBaseCommand = "/qmail/mailapi/api.php?func=get_mail_content&sid=%s";
        String tempBaseURL = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + String.format(tempBaseCommand,mSession.getSID());
        // %s prints the long uid in decimal. unread is sent as the number given.
        String tempParameter = String.format("&uid=%s&account_id=%d&mimetype=%s&unread=%d&folder=%s",uid,accountId,mimeType,unread,StringTranslator.replaceBlank(URLEncoder.encode(folder, ENC)));
        String tempUrl = tempBaseURL + tempParameter;

        return tempUrl;
    }

    /**
     * Lists one mail's attachments with func=get_attachment_list for the uid, the account and the
     * encoded folder. Status 1 fills entries with file name, mime id, mime type, charset, size and
     * encoding, all of them required keys. Statuses 0, 4 and 6 throw QtsHttpException, 2 throws
     * QtsHttpParameterInvalidException and 3 throws QtsHttpAuthorizationFailedException. Other
     * statuses, or an empty body, give null.
     */
    @Override
    public MMSMailAttachmentInfo getMailAttachmentList(long uid,int accountId,String folder, QtsHttpCancelController cancelController) throws Exception {

        MMSMailAttachmentInfo attachmentInfo = new MMSMailAttachmentInfo();

        String encodeFolder = StringTranslator.replaceBlank(URLEncoder.encode(folder, ENC));
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;
        String reqCGI_2 = "func=get_attachment_list&sid=%s";
        destUrl += String.format(reqCGI_2,mSession.getSID());
        String reqCGI_1 ="&uid=%s&account_id=%d&folder=%s";
        destUrl += String.format(reqCGI_1,uid,accountId,encodeFolder);
        QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status = retRequest.getResponseCode();
        if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            throw new QtsHttpNetworkTimeoutException();
        }
        else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
            throw new QtsHttpStationNotEnabledException();
        else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
        {
            throw new QtsHttpServerNotExistException();
        }
        else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
        {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = retRequest.getContent();

        if (jsonString != null && !jsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            int getStatus = Integer.parseInt(str_status);

            switch(getStatus){
                case 0:
                case 6:
                    throw new QtsHttpException();
                case 1:
                    // total is stored from the server's field, separately from the entries parsed
                    // from datas.
                    int iTotal = Integer.parseInt(jsonParser.getTagValue(Constants.TOTAL));
                    attachmentInfo.setTotal(iTotal);
                    JSONArray jsonArray = jsonParser.getJsonArray("datas");
                    ArrayList<MMSMailAttachmentEntry> mailAttachmentEntries = new ArrayList<MMSMailAttachmentEntry>();
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        MMSMailAttachmentEntry itemData = new MMSMailAttachmentEntry();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        itemData.setFileName(jsonObject.getString(Constants.FILE_NAME));
                        itemData.setAttachmentID(jsonObject.getInt(Constants.MIME_ID));
                        itemData.setMimeType(jsonObject.getString(Constants.MIME_TYPE));
                        itemData.setCharset(jsonObject.getString(Constants.CHARSET));
                        itemData.setSize(jsonObject.getLong(Constants.SIZE));
                        itemData.setEncoding(jsonObject.getString(Constants.ENCODING));
                        mailAttachmentEntries.add(itemData);
                    }
                    attachmentInfo.setMailList(mailAttachmentEntries);
                    return attachmentInfo;
                case 2:
                    throw new QtsHttpParameterInvalidException();
                case 3:
                    throw new QtsHttpAuthorizationFailedException();
                case 4:
                    throw new QtsHttpException();
            }
        }

        return null;
    }

    /**
     * Returns the object built by the last successful login, or null before one.
     */
    @Override
    public MMSStationInfo getStationInformation() {

        return stationInfo;
    }

    /**
     * Reads the MAC0 value from the NAS's own file-manager CGI, qsyncPrepare.cgi, addressed by
     * user name rather than sid. Transport failures raise the same exceptions as in login. A null
     * body gives "", and a body without MAC0 gives whatever getTagValue returns for a missing tag.
     */
    @Override
    public String getMacAddress0(QtsHttpCancelController cancelController) throws Exception {
        String macAddress0 = "";
        String encodeUserName = StringTranslator.replaceBlank(URLEncoder.encode(mSession.getUserName(), ENC));
        try {
            String protocol,command;
            int portNumber = mSession.getPortNum();
            int currentPortNum;
            protocol = mSession.isSecureConnection() ? "https" : "http";
            currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():portNumber;
            // This path lies outside /qmail/mailapi, so it shares only scheme, host and port with
            // the mail API.
            command  = "/cgi-bin/filemanager/qsyncPrepare.cgi?user=%s"; //user name
            String destUrl = protocol+String.format("://%s:%s", mSession.getHostName(), String.valueOf(currentPortNum)) +
                    String.format(command, encodeUserName);

            QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

            int status = retRequest.getResponseCode();
            if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            }
            else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }
            else if((status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT)||(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)) {
                throw new QtsHttpException();
            }

            String jsonString = retRequest.getContent();

            // An empty but non-null body is still handed to JsonParser; only null skips parsing.
            if (jsonString != null) {
                JsonParser jsonParser = new JsonParser(jsonString);
                macAddress0 = jsonParser.getTagValue("MAC0");
            }
        } catch (Exception e) {
            throw e;
        }
        return macAddress0;
    }

    /**
     * Builds, without sending, the func=save_attachment URL for one attachment part, which
     * downloadFile can then fetch. part and download are formatted as numbers, and the folder is
     * URL-encoded and passed through StringTranslator.replaceBlank.
     */
    @Override
    public String getDownloadFileURL(long uid, int accountId, int part, int download,String folder, QtsHttpCancelController cancelController) throws Exception {
        String encodeFolder = StringTranslator.replaceBlank(URLEncoder.encode(folder, ENC));
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI = "/qmail/mailapi/api.php?func=save_attachment&sid=%s";
        String reqCGI_0 = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + String.format(reqCGI,mSession.getSID());
        String reqCGI_1 = String.format("&uid=%s&account_id=%d&part=%d&download=%d&folder=%s",uid,accountId,part,download, encodeFolder);
        return reqCGI_0+reqCGI_1;
    }

    /**
     * Sends a reply with a GET to func=reply_mail. Subject and content are URL-encoded and passed
     * through StringTranslator.replaceBlank, recipients are URL-encoded, and all, compose_id and
     * identityId go in raw. Attachment ids are encoded only when non-empty. Status 0 throws
     * QtsHttpException; 3, 4, 6, 8 and 9 throw QtsHttpAuthorizationFailedException; 10 throws
     * QtsSendMailException. Any other status, or an empty body, counts as sent.
     */
    @Override
    public void replyMail(MMSMailEntry entry, int accountId, String all, boolean taskSource, MMSBasicMailEntry basicMailEntry, String compose_id, String attachmentIdList,boolean draft,String identityId, QtsHttpCancelController cancelController) throws Exception {

        String sub = StringTranslator.replaceBlank(URLEncoder.encode(basicMailEntry.getSubject(), ENC));
        String con = StringTranslator.replaceBlank(URLEncoder.encode(basicMailEntry.getContent(), ENC));

        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String doReplyMailBaseCommand = "/qmail/mailapi/api.php?";
        String doReplyMailBaseURL = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + doReplyMailBaseCommand;
        String composeUid = entry.getUid()+"-"+ entry.getFolder();
        // reply_uid uses %d on the uid, and take_source is 1 or 0. The source folder is
        // URL-encoded but skips the replaceBlank step used for subject and content.
        String doReplyMailParameter_0 = String.format("&reply_uid=%d&account_id=%d&all=%s&take_source=%d&subject=%s&content=%s&folder=%s", entry.getUid(), accountId, all, taskSource ? 1: 0,sub,con,URLEncoder.encode(entry.getFolder(), ENC));
        // Each recipient list is URL-encoded whole, so a comma-separated list travels as one value
        // with each comma sent as %2C.
        String doReplyMailParameter_1 = String.format("&to=%s&cc=%s&bcc=%s", URLEncoder.encode(basicMailEntry.getToEmailId(), ENC), URLEncoder.encode(basicMailEntry.getCcEamilId(), ENC), URLEncoder.encode(basicMailEntry.getBccEmailId(), ENC));
        String doReplyMailParameter_2 = "";
        // identity_id is added only when non-empty, right after the sid.
        if(identityId!=null && !identityId.isEmpty()){
            doReplyMailParameter_2 = String.format("&identity_id=%s",identityId);
        }
        String doReplyMailParameter_A =String.format("func=reply_mail&sid=%s",mSession.getSID());
        doReplyMailParameter_A+= doReplyMailParameter_2;
        // When attachmentIdList is null, String.format writes the text "null"; an empty list is
        // sent as an empty value. A null compose_id is also written as "null".
        String doReplyMailParameter_C = String.format("&compose_id=%s&attachment_id=%s", compose_id, attachmentIdList != null && !attachmentIdList.isEmpty() ? StringTranslator.replaceBlank(URLEncoder.encode(attachmentIdList, ENC)) : attachmentIdList);
        String doReplyMailPatameter_D = "";
        if(draft){
            doReplyMailPatameter_D ="&draft=1";
        }


        // Final parameter order: func and sid, identity, reply fields, compose and attachment ids,
        // recipients, then "&draft=1" when draft is true.
        String destUrl = doReplyMailBaseURL + doReplyMailParameter_A+doReplyMailParameter_0 +
                doReplyMailParameter_C+doReplyMailParameter_1+doReplyMailPatameter_D;
        DebugLog.log("destUrl Reply mail :" + destUrl);
        DebugLog.log("recipientParams :" + doReplyMailParameter_1);
        QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
        int status = retRequest.getResponseCode();
        if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            throw new QtsHttpNetworkTimeoutException();
        }
        else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
            throw new QtsHttpStationNotEnabledException();
        else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
        {
            throw new QtsHttpServerNotExistException();
        }
        else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
        {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = retRequest.getContent();

        if (jsonString != null && !jsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            int getStatus = Integer.parseInt(str_status);

            switch (getStatus){
                case 0:
                    throw new QtsHttpException();
                case 3:
                    throw new QtsHttpAuthorizationFailedException();
                case 4:
                case 6:
                case 8:
                case 9:
                    throw new QtsHttpAuthorizationFailedException();
                case 10:
                    throw new QtsSendMailException();
            }
        }
    }

    /**
     * Lists an account's folders with func=get_folder_list, passing subscribe raw as "subscribed".
     * Status 1 gives live folders as zone 0, followed by backup folders as zone 1; display name,
     * size, folder name and unread count are required keys for each. Status 0 throws
     * QtsHttpException, 2 and 3 throw QtsHttpParameterInvalidException, and 4 throws
     * QtsHttpAuthorizationFailedException. Other statuses, or an empty body, give null.
     */
    @Override
    public MMSAccountFolderInfo getAccountFolderList(int accountID,String subscribe, QtsHttpCancelController cancelController) throws Exception {
        MMSAccountFolderInfo aimFolderInfo = new MMSAccountFolderInfo();
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;
        String reqCGI_A = String.format("&account_id=%d&subscribed=%s",accountID,subscribe);
        String reqCGI_B = String.format("func=get_folder_list&sid=%s",mSession.getSID());
        destUrl += reqCGI_B + reqCGI_A;
        DebugLog.log("0214 folder list: " + destUrl);

        QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status = retRequest.getResponseCode();
        if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            throw new QtsHttpNetworkTimeoutException();
        }
        else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
            throw new QtsHttpStationNotEnabledException();
        else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
        {
            throw new QtsHttpServerNotExistException();
        }
        else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
        {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = retRequest.getContent();

        if (jsonString != null && !jsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            int getStatus = Integer.parseInt(str_status);

            switch (getStatus){
                case 0:
                    throw new QtsHttpException();
                case 1:
                    int iTotal = Integer.parseInt(jsonParser.getTagValue(Constants.TOTAL));
                    // total is the server's value and can differ from the size of the combined
                    // live and backup list.
                    aimFolderInfo.setTotal(iTotal);
                    JSONArray jsonArray = jsonParser.getJsonArray("datas");
                    ArrayList<MMSAccountFolderEntry> aimfolderEntries = new ArrayList<MMSAccountFolderEntry>();
                    if ( jsonArray != null ) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MMSAccountFolderEntry itemData = new MMSAccountFolderEntry();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Zone 0 marks live folders, matching the zone numbering used for mail
                            // entries.
                            itemData.setZone(0);
                            itemData.setDisplayNam(jsonObject.getString(Constants.DISPLAY_NAME));
                            itemData.setSize(jsonObject.getInt(Constants.SIZE));
                            itemData.setFolderName(jsonObject.getString(Constants.FOLDER_NAME));
                            itemData.setUnReadSize(jsonObject.getInt(Constants.UN_READ_COUNT));
                            aimfolderEntries.add(itemData);
                        }
                    }
                    DebugLog.log("0214 online list size : "+ aimfolderEntries.size());
                    //backup
                    JSONArray backupJsonArray = jsonParser.getJsonArray("backups");
                    if (backupJsonArray != null) {
                        for (int i = 0; i < backupJsonArray.length(); i++) {
                            MMSAccountFolderEntry itemData = new MMSAccountFolderEntry();
                            JSONObject jsonObject = backupJsonArray.getJSONObject(i);
                            // Backup folders get zone 1 and are appended after all live ones.
                            itemData.setZone(1);
                            itemData.setDisplayNam(jsonObject.getString(Constants.DISPLAY_NAME));
                            itemData.setSize(jsonObject.getInt(Constants.SIZE));
                            itemData.setFolderName(jsonObject.getString(Constants.FOLDER_NAME));
                            itemData.setUnReadSize(jsonObject.getInt(Constants.UN_READ_COUNT));
                            aimfolderEntries.add(itemData);
                        }
                    }
                    DebugLog.log("0214 online+backup list size : "+ aimfolderEntries.size());
                    aimFolderInfo.setFolderList(aimfolderEntries);
                    return aimFolderInfo;
                case 2:
                    throw new QtsHttpParameterInvalidException();
                case 3:
                    throw new QtsHttpParameterInvalidException();
                case 4:
                    throw new QtsHttpAuthorizationFailedException();
            }
        }

        return null;
    }

    /**
     * Deletes a batch of mails by POSTing their ids to func=delete_mail, with the id form chosen
     * by server version through composeMailId. A receivetype above 0 adds "&zone=" to the body.
     * Status 2 throws QtsHttpException, and 3, 4, 13 and 16 throw
     * QtsHttpAuthorizationFailedException. Any other status, or an empty body, counts as done. The
     * call needs stationInfo from a successful login.
     */
    @Override
    public void deleteMail(ArrayList<MMSMailEntry> mailEntries,int accountID,int receivetype, QtsHttpCancelController cancelController) throws Exception {
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;
        String mailId_B = "";
        // Newer servers get composeMailId's ready "&uid[]=" list followed by account_id, for
        // example "&uid[]=12-INBOX&uid[]=15-Sent&account_id=3".
        if(stationInfo.getAppVersion()!= null && !stationInfo.getAppVersion().isEmpty() && HelpUtil.compareAPPversion("1.3.2",stationInfo.getAppVersion())>=0){
            mailId_B = String.format("%s&account_id=%d",composeMailId(mailEntries),accountID);
        }else {
            // Older servers get one uid value with the comma list URL-encoded, so
            // "12-INBOX,15-Sent" is sent as "&uid=12-INBOX%2C15-Sent&account_id=3".
            mailId_B = String.format("&uid=%s&account_id=%d", URLEncoder.encode(composeMailId(mailEntries), ENC),accountID);
        }
        String reqCGI_B = String.format("func=delete_mail&sid=%s",mSession.getSID());
        destUrl += reqCGI_B;
        String reqCGI_C = "";
        // The zone goes into the POST body, not the URL. receivetype 1 adds "&zone=1"; 0 or less
        // adds nothing.
        if(receivetype>0){
            String tmpFormat = "&zone=%d";
            reqCGI_C = String.format(tmpFormat,receivetype);
            mailId_B +=reqCGI_C;
        }
        DebugLog.log("0214 deleteMail destUrl: "+destUrl);
        DebugLog.log("0214 deleteMail requestParams: "+mailId_B);
        // Only func and sid are in the URL, and the ids travel in the form body, so a long
        // selection does not lengthen the URL.
        QtsHttpResponse retRequest = QtsHttpConnection.doPost(mSession, destUrl, mailId_B, cancelController);

        int status = retRequest.getResponseCode();
        if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            throw new QtsHttpNetworkTimeoutException();
        }
        else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
            throw new QtsHttpStationNotEnabledException();
        else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
        {
            throw new QtsHttpServerNotExistException();
        }
        else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
        {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = retRequest.getContent();

        if (jsonString != null && !jsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            int getStatus = Integer.parseInt(str_status);

            switch (getStatus){
                case 2:
                    throw new QtsHttpException();
                case 3:
                case 4:
                case 13:
                case 16:
                    throw new QtsHttpAuthorizationFailedException();
            }
        }
    }

    /**
     * Archives a batch of mails with func=archive_mail, using the same id packing, zone handling
     * and POST as deleteMail. Statuses 3, 4, 14 and 16 raise QtsHttpAuthorizationFailedException
     * (14 where deleteMail checks 13), status 2 raises QtsHttpException, and other statuses count
     * as done.
     */
    @Override
    public void archiveMail(ArrayList<MMSMailEntry> mailEntries, int accountID, int receivetype, QtsHttpCancelController cancelController) throws Exception {
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;
        String mailId_B = "";
        if(stationInfo.getAppVersion()!= null && !stationInfo.getAppVersion().isEmpty() && HelpUtil.compareAPPversion("1.3.2",stationInfo.getAppVersion())>=0){
            mailId_B = String.format("%s&account_id=%d",composeMailId(mailEntries),accountID);
        }else {
            mailId_B = String.format("&uid=%s&account_id=%d", URLEncoder.encode(composeMailId(mailEntries), ENC),accountID);
        }
        String reqCGI_B = String.format("func=archive_mail&sid=%s",mSession.getSID());
        destUrl += reqCGI_B;
        String reqCGI_C = "";
        if(receivetype>0){
            String tmpFormat = "&zone=%d";
            reqCGI_C = String.format(tmpFormat,receivetype);
            mailId_B +=reqCGI_C;
        }
        DebugLog.log("0214 archiveMail destUrl: "+destUrl);
        DebugLog.log("0214 archiveMail requestParams: "+mailId_B);
        QtsHttpResponse retRequest = QtsHttpConnection.doPost(mSession, destUrl, mailId_B, cancelController);

        int status = retRequest.getResponseCode();
        if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            throw new QtsHttpNetworkTimeoutException();
        }
        else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
            throw new QtsHttpStationNotEnabledException();
        else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
        {
            throw new QtsHttpServerNotExistException();
        }
        else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
        {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = retRequest.getContent();

        if (jsonString != null && !jsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            int getStatus = Integer.parseInt(str_status);

            switch (getStatus){
                case 2:
                    throw new QtsHttpException();
                case 3:
                case 4:
                case 14:
                case 16:
                    throw new QtsHttpAuthorizationFailedException();
            }
        }
    }

    /**
     * Moves a batch to targetFolder with func=move_mail. Body packing, zone handling and status
     * mapping match archiveMail. It also adds a target_folder value, URL-encoded and passed
     * through StringTranslator.replaceBlank; receivetyp supplies the zone.
     */
    @Override
    public void moveMail(ArrayList<MMSMailEntry> mailEntries, int accountID, String targetFolder, int receivetyp, QtsHttpCancelController cancelController) throws Exception {
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;
        String mailId_B = "";
        if(stationInfo.getAppVersion()!= null && !stationInfo.getAppVersion().isEmpty() && HelpUtil.compareAPPversion("1.3.2",stationInfo.getAppVersion())>=0){
            // On a newer server a single mail moved to "Archive" gives a body like
            // "&uid[]=12-INBOX&account_id=3&target_folder=Archive".
            mailId_B = String.format("%s&account_id=%d&target_folder=%s",composeMailId(mailEntries),accountID, StringTranslator.replaceBlank(URLEncoder.encode(targetFolder, ENC)));
        }else {
            mailId_B = String.format("&uid=%s&account_id=%d&target_folder=%s", URLEncoder.encode(composeMailId(mailEntries), ENC),accountID, StringTranslator.replaceBlank(URLEncoder.encode(targetFolder, ENC)));
        }

        String reqCGI_B = String.format("func=move_mail&sid=%s",mSession.getSID());
        destUrl += reqCGI_B;
        String reqCGI_C = "";
        if(receivetyp>0){
            String tmpFormat = "&zone=%d";
            reqCGI_C = String.format(tmpFormat,receivetyp);
            mailId_B +=reqCGI_C;
        }
        DebugLog.log("0214 moveMail destUrl: "+destUrl);
        DebugLog.log("0214 moveMail requestParams: "+mailId_B);
        QtsHttpResponse retRequest = QtsHttpConnection.doPost(mSession, destUrl, mailId_B, cancelController);

        int status = retRequest.getResponseCode();
        if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            throw new QtsHttpNetworkTimeoutException();
        }
        else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
            throw new QtsHttpStationNotEnabledException();
        else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
        {
            throw new QtsHttpServerNotExistException();
        }
        else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
        {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = retRequest.getContent();

        if (jsonString != null && !jsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            int getStatus = Integer.parseInt(str_status);

            switch (getStatus){
                case 2:
                    throw new QtsHttpException();
                case 3:
                case 4:
                case 14:
                case 16:
                    throw new QtsHttpAuthorizationFailedException();
            }
        }
    }

    /**
     * Copies a batch with func=copy_mail. Body, zone and status handling are identical to
     * moveMail, and it does not log the URL or the body.
     */
    @Override
    public void copyMail(ArrayList<MMSMailEntry> mailEntries, int accountID, String targetFolder, int receivetyp, QtsHttpCancelController cancelController) throws Exception {
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;
        String mailId_B = "";
        if(stationInfo.getAppVersion()!= null && !stationInfo.getAppVersion().isEmpty() && HelpUtil.compareAPPversion("1.3.2",stationInfo.getAppVersion())>=0){
            mailId_B = String.format("%s&account_id=%d&target_folder=%s",composeMailId(mailEntries),accountID,StringTranslator.replaceBlank(URLEncoder.encode(targetFolder, ENC)));
        }else {
            mailId_B = String.format("&uid=%s&account_id=%d&target_folder=%s", URLEncoder.encode(composeMailId(mailEntries), ENC),accountID,StringTranslator.replaceBlank(URLEncoder.encode(targetFolder, ENC)));
        }

        String reqCGI_B = String.format("func=copy_mail&sid=%s",mSession.getSID());
        destUrl += reqCGI_B;
        String reqCGI_C = "";
        if(receivetyp>0){
            String tmpFormat = "&zone=%d";
            reqCGI_C = String.format(tmpFormat,receivetyp);
            mailId_B +=reqCGI_C;
        }
        QtsHttpResponse retRequest = QtsHttpConnection.doPost(mSession, destUrl, mailId_B, cancelController);

        int status = retRequest.getResponseCode();
        if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            throw new QtsHttpNetworkTimeoutException();
        }
        else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
            throw new QtsHttpStationNotEnabledException();
        else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
        {
            throw new QtsHttpServerNotExistException();
        }
        else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
        {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = retRequest.getContent();

        if (jsonString != null && !jsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            int getStatus = Integer.parseInt(str_status);

            switch (getStatus){
                case 2:
                    throw new QtsHttpException();
                case 3:
                case 4:
                case 14:
                case 16:
                    throw new QtsHttpAuthorizationFailedException();
            }
        }
    }

    /**
     * Forwards a mail with a GET to func=forward_mail. It carries forward_uid, take_source, the
     * encoded recipients, folder, subject and content. Compose and attachment ids are appended
     * only when both are non-empty, and mime-id only when it is non-empty, giving four URL shapes;
     * "&draft=1" comes last when draft is true. It waits up to WITH_ATTACHMENT_TIMEOUT. Status 0
     * throws QtsHttpException, 2 throws QtsHttpParameterInvalidException, and 3, 4, 6, 8, 9 and 16
     * throw QtsHttpAuthorizationFailedException. Status 10 throws QtsSendMailException, and any
     * other status returns normally.
     */
    @Override
    public void forwardMail(MMSMailEntry sourceEntry, int accountId, boolean take_source, MMSBasicMailEntry basicMailEntry, String compose_id, String attachment_ids, String mime_id, boolean draft, String identityId, QtsHttpCancelController cancelController) throws Exception {
        boolean isComposeMail = false;
        boolean isForward_Draft_Share_Mail = false;

        try {
            // The compose part is added only when compose_id and attachment_ids are both
            // non-empty; one without the other drops both.
            if ((compose_id != null && attachment_ids != null) && (!compose_id.isEmpty() && !attachment_ids.isEmpty()))
                isComposeMail = true;
        } catch (NullPointerException e) {}

        try {
            // A non-empty mime_id alone is enough to add "&mime-id=", and it goes in raw.
            if (mime_id != null  && !mime_id.isEmpty())
                isForward_Draft_Share_Mail = true;
        } catch (NullPointerException e) {}

        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;
        String composeUid = sourceEntry.getUid()+"-"+ sourceEntry.getFolder();
        // take_source is sent as 1 or 0. Source folder, subject and content are URL-encoded and
        // passed through StringTranslator.replaceBlank; the recipients are only URL-encoded.
        String reqCGI_A = String.format("&forward_uid=%d&account_id=%d&take_source=%d&to=%s&cc=%s&bcc=%s&folder=%s&subject=%s&content=%s", sourceEntry.getUid(), accountId, take_source ? 1 : 0, URLEncoder.encode(basicMailEntry.getToEmailId(), ENC), URLEncoder.encode(basicMailEntry.getCcEamilId(), ENC), URLEncoder.encode(basicMailEntry.getBccEmailId(), ENC),
                StringTranslator.replaceBlank(URLEncoder.encode(sourceEntry.getFolder(), ENC)),StringTranslator.replaceBlank(URLEncoder.encode(basicMailEntry.getSubject(), ENC)),StringTranslator.replaceBlank(URLEncoder.encode(basicMailEntry.getContent(), ENC)));
        String reqCGI_B= "";
        if(identityId!=null && !identityId.isEmpty()){
            reqCGI_B = String.format("&identity_id=%s",identityId);
        }
        String funcParams = String.format("func=forward_mail&sid=%s",mSession.getSID());
        funcParams+=reqCGI_B;
        String reqCGI_C = String.format("&compose_id=%s&attachment_id=%s", compose_id,attachment_ids != null && !attachment_ids.isEmpty() ? StringTranslator.replaceBlank(URLEncoder.encode(attachment_ids, ENC)) : attachment_ids);
        String reqCGI_D = String.format("&mime-id=%s",mime_id);
        // The parameter order is fixed: func, sid and identity first, then the forward fields,
        // then compose and attachment ids, then mime-id.
        if (isComposeMail && isForward_Draft_Share_Mail)
            destUrl +=funcParams + reqCGI_A + reqCGI_C + reqCGI_D;
        else if (isComposeMail)
            destUrl += funcParams + reqCGI_A + reqCGI_C;
        else if (isForward_Draft_Share_Mail)
            destUrl += funcParams + reqCGI_A + reqCGI_D;
        else
            destUrl += funcParams + reqCGI_A;
        if(draft)
        {
            String reqCGI_E = "&draft=1";
            destUrl +=reqCGI_E;
        }

        DebugLog.log("forwardMail : destUrl > " + destUrl);
        // Every forward waits up to five minutes, whether or not attachments are involved.
        int oldTimeOut = mSession.getTimeOutMilliseconds();
        mSession.setTimeOutMilliseconds(WITH_ATTACHMENT_TIMEOUT);

        QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
        // The old timeout is restored as soon as the request returns, before the status checks.
        mSession.setTimeOutMilliseconds(oldTimeOut);

        DebugLog.log("retRequest:" + retRequest);

        int status = retRequest.getResponseCode();
        if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            throw new QtsHttpNetworkTimeoutException();
        }
        else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
            throw new QtsHttpStationNotEnabledException();
        else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
        {
            throw new QtsHttpServerNotExistException();
        }
        else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
        {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = retRequest.getContent();

        if (jsonString != null && !jsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            int getStatus = Integer.parseInt(str_status);

            switch (getStatus){
                case 0:
                    throw new QtsHttpException();
                case 2:
                    throw new QtsHttpParameterInvalidException();
                case 3:
                case 4:
                case 6:
                case 8:
                case 9:
                case 16:
                    throw new QtsHttpAuthorizationFailedException();
                case 10:
                    throw new QtsSendMailException();

            }
        }
    }

    /**
     * Restores backup mails into folderName with a POST to func=restore_mail. The ids follow
     * composeMailId's version rule, and the folder is URL-encoded and passed through
     * StringTranslator.replaceBlank. No zone is sent. Status 2 throws QtsHttpException, 3, 4, 14
     * and 16 throw QtsHttpAuthorizationFailedException, and other statuses count as done.
     */
    @Override
    public void restoreMail(ArrayList<MMSMailEntry> mailEntries,int accountID,String folderName, QtsHttpCancelController cancelController) throws Exception {
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;
        String mailId_B = "";
        if(stationInfo.getAppVersion()!= null && !stationInfo.getAppVersion().isEmpty() && HelpUtil.compareAPPversion("1.3.2",stationInfo.getAppVersion())>=0){
            mailId_B = String.format("%s&account_id=%d&folder=%s",composeMailId(mailEntries),accountID,StringTranslator.replaceBlank(URLEncoder.encode(folderName, ENC)));
        }else {
            mailId_B = String.format("&uid=%s&account_id=%d&folder=%s", URLEncoder.encode(composeMailId(mailEntries), ENC),accountID,StringTranslator.replaceBlank(URLEncoder.encode(folderName, ENC)));
        }

        String reqCGI_B = String.format("func=restore_mail&sid=%s",mSession.getSID());
        destUrl += reqCGI_B;
        DebugLog.log("0214 restoreMail destUrl: "+destUrl);
        DebugLog.log("0214 restoreMail requestParams: "+mailId_B);
        QtsHttpResponse retRequest = QtsHttpConnection.doPost(mSession, destUrl, mailId_B, cancelController);

        int status = retRequest.getResponseCode();
        if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            throw new QtsHttpNetworkTimeoutException();
        }
        else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
            throw new QtsHttpStationNotEnabledException();
        else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
        {
            throw new QtsHttpServerNotExistException();
        }
        else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
        {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = retRequest.getContent();

        if (jsonString != null && !jsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            int getStatus = Integer.parseInt(str_status);

            switch (getStatus){
                case 2:
                    throw new QtsHttpException();
                case 3:
                case 4:
                case 14:
                case 16:
                    throw new QtsHttpAuthorizationFailedException();
            }
        }
    }

    /**
     * Sets a flag on a batch of mails with a POST to func=mark_mail. The URL-encoded flag follows
     * the ids and the account in the body. Status 0 throws QtsHttpException and 2 throws
     * QtsHttpParameterInvalidException. Statuses 3, 4, 6, 8, 9, 10 and 16 throw
     * QtsHttpAuthorizationFailedException, and other statuses count as done.
     */
    @Override
    public void markMail(ArrayList<MMSMailEntry> mailEntries, int accountID,String flag, QtsHttpCancelController cancelController) throws Exception {
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;
        String mailId_B = "";
        if(stationInfo.getAppVersion()!= null && !stationInfo.getAppVersion().isEmpty() && HelpUtil.compareAPPversion("1.3.2",stationInfo.getAppVersion())>=0){
            String reqCGI_A = String.format("%s&account_id=%d&flag=%s", composeMailId(mailEntries), accountID, URLEncoder.encode(flag, ENC));
            mailId_B = reqCGI_A;
        }else {
            String reqCGI_A = String.format("&uid=%s&account_id=%d&flag=%s", URLEncoder.encode(composeMailId(mailEntries), ENC), accountID, URLEncoder.encode(flag, ENC));
            mailId_B = reqCGI_A;
        }


        String reqCGI_B = String.format("func=mark_mail&sid=%s",mSession.getSID());
        destUrl += reqCGI_B;
        QtsHttpResponse retRequest = QtsHttpConnection.doPost(mSession, destUrl, mailId_B, cancelController);

        int status = retRequest.getResponseCode();
        if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            throw new QtsHttpNetworkTimeoutException();
        }
        else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
            throw new QtsHttpStationNotEnabledException();
        else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
        {
            throw new QtsHttpServerNotExistException();
        }
        else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
        {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = retRequest.getContent();

        if (jsonString != null && !jsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            int getStatus = Integer.parseInt(str_status);

            switch (getStatus){
                case 0:
                    throw new QtsHttpException();
                case 2:
                    throw new QtsHttpParameterInvalidException();
                case 3:
                case 4:
                case 6:
                case 8:
                case 9:
                case 10:
                case 16:
                    throw new QtsHttpAuthorizationFailedException();
            }
        }
    }

    /**
     * Sends a new mail with a GET to func=compose_mail. The URL holds the account, encoded
     * recipients, subject, content, the compose id (candidate) and attachment ids (p2kid), plus
     * identity and the draft flag. Only status 1 or an empty body count as success; every other
     * status throws, and status 10 gives QtsSendMailException. The timeout is raised when
     * attachment ids are present, and restored in a finally block.
     */
    @Override
    public void composeMail(int accountId, MMSBasicMailEntry basicMailEntry, String candidate, String p2kid, boolean draft, String identityId, QtsHttpCancelController cancelController) throws Exception
    {
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String oldUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;
        // A null subject or content is sent as an empty value instead of failing in URLEncoder;
        // recipients get no such guard.
        String sub = basicMailEntry.getSubject() == null ? "" : basicMailEntry.getSubject();
        String con = basicMailEntry.getContent() == null ? "" : basicMailEntry.getContent();
        sub = StringTranslator.replaceBlank(URLEncoder.encode(sub, ENC));
        con = StringTranslator.replaceBlank(URLEncoder.encode(con, ENC));

        String reqCGI_A = String.format("&account_id=%d&to=%s&cc=%s&bcc=%s&subject=%s&content=%s",accountId,URLEncoder.encode(basicMailEntry.getToEmailId(), ENC),URLEncoder.encode(basicMailEntry.getCcEamilId(), ENC),URLEncoder.encode(basicMailEntry.getBccEmailId(),ENC),sub,con);
        String reqCGI_B="";
        if(identityId!=null && !identityId.isEmpty()){
            reqCGI_B = String.format("&identity_id=%s",identityId);
        }
        String funcParams = String.format("func=compose_mail&sid=%s",mSession.getSID());
        funcParams+=reqCGI_B;
        // candidate goes in raw. p2kid is encoded only when non-empty, and a null p2kid is written
        // as "null".
        String reqCGI_C = String.format("&compose_id=%s&attachment_id=%s",candidate,p2kid != null && !p2kid.isEmpty() ? StringTranslator.replaceBlank(URLEncoder.encode(p2kid, ENC)) : p2kid);
        String reqCGI_D = "";
        if(draft)
        {
            reqCGI_D = "&draft=1";
        }


        QtsHttpResponse retRequest;

        // Parameter order: func, sid, identity, account fields, compose and attachment ids, then
        // draft.
        String destUrl = oldUrl + funcParams + reqCGI_A +  reqCGI_C + reqCGI_D;
        DebugLog.log(TAG+"---[QDK-Qmail] composeMail destUrl:" + destUrl);

        int oldTimeOut = mSession.getTimeOutMilliseconds();


        // TextUtils.split on an empty string returns no pieces, so only a non-empty p2kid such as
        // "7" or "7,9" switches to the five-minute timeout.
        if (p2kid != null && TextUtils.split(p2kid,",").length > 0) {
            mSession.setTimeOutMilliseconds(WITH_ATTACHMENT_TIMEOUT);
        }

        retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);


        // The finally block restores the timeout after status handling, including when a status
        // exception is thrown.
        try {
            int status = retRequest.getResponseCode();
            if (status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            } else if (status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpStationNotEnabledException();
            else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty()) {
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                int getStatus = Integer.parseInt(str_status);

                switch (getStatus) {
                    case 0:
                        throw new QtsHttpException();
                    case 1:
                        break;
                    case 2:
                        throw new QtsHttpParameterInvalidException();
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 16:
                        throw new QtsHttpAuthorizationFailedException();
                    case 10:
                        throw new QtsSendMailException();
                    // Unlike reply and forward, an unlisted status is an error here.
                    default:
                        throw new QtsHttpException();

                }
            }
        } finally {
            mSession.setTimeOutMilliseconds(oldTimeOut);
        }
    }

    /**
     * Saves a draft with a GET to func=draft_mail. The URL holds the account, encoded recipients,
     * subject, content, compose id and attachment ids. Status 1 or an empty body is success.
     * Status 0 and unlisted statuses throw QtsHttpException, and 2 throws
     * QtsHttpParameterInvalidException. Statuses 3, 4, 6, 8, 9, 10 and 16 throw
     * QtsHttpAuthorizationFailedException, so status 10 does not become QtsSendMailException here.
     */
    @Override
    public void saveMailToDraft(int accountId, MMSBasicMailEntry basicMailEntry, String candidate, String p2kid,QtsHttpCancelController cancelController) throws Exception {
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;

        // A null subject or content becomes "" before encoding, as in composeMail.
        String sub = basicMailEntry.getSubject() == null ? "" : basicMailEntry.getSubject();
        String con = basicMailEntry.getContent() == null ? "" : basicMailEntry.getContent();
        sub = StringTranslator.replaceBlank(URLEncoder.encode(sub, ENC));
        con = StringTranslator.replaceBlank(URLEncoder.encode(con, ENC));

        String reqCGI_A = String.format("&account_id=%d&to=%s&cc=%s&bcc=%s&subject=%s&content=%s",accountId,URLEncoder.encode(basicMailEntry.getToEmailId(), ENC),URLEncoder.encode(basicMailEntry.getCcEamilId(), ENC),URLEncoder.encode(basicMailEntry.getBccEmailId(),ENC),sub,con);
        String draftTag = String.format("&draft=%d",1);
        String reqCGI_B = String.format("func=draft_mail&sid=%s",mSession.getSID());
        String reqCGI_C = String.format("&compose_id=%s&attachment_id=%s",candidate,p2kid != null && !p2kid.isEmpty() ? StringTranslator.replaceBlank(URLEncoder.encode(p2kid, ENC)) : p2kid);
        destUrl += reqCGI_B + reqCGI_A + reqCGI_C;

        // Drafts always use the five-minute timeout, which is set just before the request and
        // reset right after it.
        int timeOut = WITH_ATTACHMENT_TIMEOUT;
        int oldTimeOut = mSession.getTimeOutMilliseconds();
        mSession.setTimeOutMilliseconds(timeOut);

        QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
        mSession.setTimeOutMilliseconds(oldTimeOut);

        int status = retRequest.getResponseCode();
        if (status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            throw new QtsHttpNetworkTimeoutException();
        } else if (status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
            throw new QtsHttpStationNotEnabledException();
        else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
            throw new QtsHttpServerNotExistException();
        } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = retRequest.getContent();

        if (jsonString != null && !jsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            int getStatus = Integer.parseInt(str_status);

            switch (getStatus) {
                case 0:
                    throw new QtsHttpException();
                case 1:
                    break;
                case 2:
                    throw new QtsHttpParameterInvalidException();
                case 3:
                case 4:
                case 6:
                case 8:
                case 9:
                case 16:
                case 10:
                    throw new QtsHttpAuthorizationFailedException();
                default:
                    throw new QtsHttpException();

            }
        }
    }

    /**
     * Reads the account's sender identities with func=get_identities. Status 1 with a non-empty
     * "identity" array gives one MMSSignatureInfo per item, copying each field only when present.
     * Every exception is printed and swallowed, including the status exceptions thrown here, so
     * the caller gets an empty or partly filled list rather than an error.
     */
    @Override
    public ArrayList<MMSSignatureInfo> getSignatureInfo(int accountId,QtsHttpCancelController cancelController) throws Exception {
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        ArrayList<MMSSignatureInfo> IdenticalEntryList = new ArrayList<>();
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;
        try {
            String reqCGI_A = String.format("&account_id=%d",accountId);
            String reqCGI_B = String.format("func=get_identities&sid=%s",mSession.getSID());
            destUrl += reqCGI_B + reqCGI_A;
            QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

            int status = retRequest.getResponseCode();
            if (status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            } else if (status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED) {
                throw new QtsHttpStationNotEnabledException();
            } else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            // A body without the word "status" is skipped, and the empty list is returned.
            if (jsonString != null && !jsonString.isEmpty() && jsonString.contains("status")) {
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                int getStatus = Integer.parseInt(str_status);
                switch (getStatus) {
                    case 0:
                        throw new QtsHttpException();
                    case 1:
                        String data_status;
                        if(jsonString.contains("identity")){
                            data_status = jsonParser.getTagValue("identity");
                        }else {
                            data_status = "";
                        }
                        // A missing or empty identity value returns the empty list before the
                        // array is read.
                        if (data_status == null || data_status.isEmpty())
                            return IdenticalEntryList;
                        String body = "identity";
                        JSONArray jsonArray = jsonParser.getJsonArray(body);


                        // Each identity field is optional, so a sparse item still yields an entry
                        // with the missing fields left at their defaults.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MMSSignatureInfo entry = new MMSSignatureInfo();
                            if (jsonObject.has("identity_id"))
                                entry.setIdentityId(jsonObject.getString("identity_id"));
                            if (jsonObject.has("user_id"))
                                entry.setUserId(jsonObject.getString("user_id"));
                            if (jsonObject.has("changed"))
                                entry.setChanged(jsonObject.getString("changed"));
                            if (jsonObject.has("del"))
                                entry.setDel(jsonObject.getString("del"));
                            if (jsonObject.has("standard"))
                                entry.setStandard(jsonObject.getString("standard"));
                            if (jsonObject.has("name"))
                                entry.setName(jsonObject.getString("name"));
                            if (jsonObject.has("organization"))
                                entry.setOrganization(jsonObject.getString("organization"));
                            if (jsonObject.has("email"))
                                entry.setEmail(jsonObject.getString("email"));
                            if (jsonObject.has("reply-to"))
                                entry.setReplyTo(jsonObject.getString("reply-to"));
                            if (jsonObject.has("bcc"))
                                entry.setBcc(jsonObject.getString("bcc"));
                            // signature is also skipped when it is JSON null, so that value never
                            // becomes the text "null"; html_signature has no such check.
                            if (jsonObject.has("signature")&&!jsonObject.isNull("signature"))
                                entry.setSignature(jsonObject.getString("signature"));
                            if (jsonObject.has("html_signature"))
                                entry.setHtmlSignature(jsonObject.getString("html_signature"));
                            IdenticalEntryList.add(entry);
                        }
                        break;
                    case 2:
                        throw new QtsHttpParameterInvalidException();
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 16:
                        throw new QtsHttpAuthorizationFailedException();
                    default:
                        throw new QtsHttpException();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return  IdenticalEntryList;
    }

    /**
     * Search entry point: delegates to getGeneralMailList with isSearch true. It forwards the
     * text, the field filter entry and folderType, so the scope and header parameters are sent.
     */
    @Override
    public MMSMailInfo searchMail(int accountId, String folder, int interval, int searchFilter, String searchText, MMSSearchFilterEntry searchFilterEntry, int folderType, int pageNum, int pageSize, int receiveType, QtsHttpCancelController cancelController) throws Exception {
        try {
            return getGeneralMailList(true, accountId, folder, searchFilter, searchText, searchFilterEntry, interval, folderType, pageNum, pageSize, receiveType, cancelController);
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Turns NAS files into mail attachments with a POST to func=gen_cloudlink. The URL holds sid
     * and is_ssl (flag sent as 1 or 0); the body holds the account, an optional compose id, the
     * link type and the file paths. Status 1 pairs each returned attachment id with the input file
     * at the same index and returns the entries. Any exception is logged and null is returned,
     * including those raised for transport or status errors.
     */
    @Override
    public ArrayList<MMSMailAttachmentEntry> attachNasFile(int accountId, String composeId, ArrayList<QCL_FileItem> tmpToAttachFileList, String useWhichCloudForLink, boolean flag, QtsHttpCancelController controller, IQtsHttpTransferedProgressListener processListener) throws Exception {
        QtsHttpResponse retRequest;
        // Generates cloud links for NAS files and builds attachment entries from the response
        ArrayList<MMSMailAttachmentEntry> mmsAttachmentFileList = new ArrayList<>();
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String destUrl = sslState + String.format("%s:%s", mSession.getHostName(), currentPortNum) + reqCGI_0;

        // linkType is the value the entries record as their attachment type. It is 0 when no cloud
        // host is named, 1 for a named host (sent as link_type 0 with link_host), and 2 for
        // "ByGoogleDrive" (sent as link_type 1).
        int linkType = -1;
        String reqCGI_A = String.format("&account_id=%d", accountId);
        String reqCGI_B = composeId != null && !composeId.isEmpty() ? String.format("&compose_id=%s", composeId) : "";
        String reqCGI_C = "";

        if (useWhichCloudForLink != null && !useWhichCloudForLink.isEmpty()) {
            if (useWhichCloudForLink.equals("ByGoogleDrive")) {
                String tmpFormat_C = "&link_type=%s";
                reqCGI_C = String.format(tmpFormat_C, "1");
                linkType = 2;
            } else {
                String tmpFormat_C = "&link_type=%s";
                reqCGI_C = String.format(tmpFormat_C, "0");
                String reqCGI_D = String.format("&link_host=%s", useWhichCloudForLink);
                reqCGI_C += reqCGI_D;
                linkType = 1;
            }
        } else
            linkType = 0;

        // is_ssl reflects the caller's flag argument, not the session's own secure setting.
        String reqCGI_E = String.format("func=gen_cloudlink&sid=%s&is_ssl=%d", mSession.getSID(), flag ? 1 : 0);
        destUrl += reqCGI_E;

        // The body starts with "&", like the other POST bodies here.
        String args = reqCGI_A + reqCGI_B + reqCGI_C;
        try{
            // Servers where HelpUtil.compareAPPversion("2.1.0", version) is zero or more take
            // repeated "&path[]=" values, each URL-encoded. Two files "/Public/a.txt" and
            // "/Public/b.txt" give "&path[]=%2FPublic%2Fa.txt&path[]=%2FPublic%2Fb.txt", and an
            // empty list adds nothing.
            if (stationInfo.getAppVersion() != null && !stationInfo.getAppVersion().isEmpty() && HelpUtil.compareAPPversion("2.1.0", stationInfo.getAppVersion()) >= 0) {
                int count = 0;
                String filePath = "";
                for (int i = 0; i < tmpToAttachFileList.size(); i++) {
                    String filePathParameter = StringTranslator.replaceBlank(URLEncoder.encode(tmpToAttachFileList.get(i).getPath(), ENC));
                    count = count + 1;
                    if (i == 0)
                        filePath = "&path[]=";
                    if (count != tmpToAttachFileList.size())
                        filePath += filePathParameter + "&path[]=";
                    else
                        filePath += filePathParameter;
                }
                args = args + filePath;
                args = args.substring(0,args.length());
            } else {
                // Older servers take one comma list: "&path=", then each encoded path followed by
                // a comma, then the last character is cut. That gives
                // "&path=%2FPublic%2Fa.txt,%2FPublic%2Fb.txt"; with an empty list the cut removes
                // the "=" and leaves "&path".
                args = args + "&path=";
                for (QCL_FileItem item : tmpToAttachFileList) {
                    String filePathParameter = StringTranslator.replaceBlank(URLEncoder.encode(item.getPath(), ENC));
                    args += filePathParameter + ",";
                }
                args = args.substring(0, args.length() - 1);
            }
        // Any space still in the body is turned into "%20".
        args = args.replaceAll(" ","%20");
        int oldTimeOut = mSession.getTimeOutMilliseconds();
        // Link generation waits up to 240000 ms (four minutes), and the old timeout is put back
        // after doPost returns.
        mSession.setTimeOutMilliseconds(240000);

        retRequest = QtsHttpConnection.doPost(mSession, destUrl, args, controller);
        mSession.setTimeOutMilliseconds(oldTimeOut);



        int status = retRequest.getResponseCode();
        if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
            throw new QtsHttpNetworkTimeoutException();
        }
        else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
            throw new QtsHttpStationNotEnabledException();
        else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
        {
            throw new QtsHttpServerNotExistException();
        }
        else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
        {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = retRequest.getContent();

        if (jsonString != null && !jsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser(jsonString);
            String str_status = jsonParser.getTagValue("status");
            int getStatus = Integer.parseInt(str_status);

            switch (getStatus){
                case 0:
                    throw new QtsHttpException();

                case 1:
                    String compose_id = "";
                    String att_id = "";
                    if(jsonString.contains("compose_id")){
                        compose_id = jsonParser.getTagValue("compose_id");
                    }else {
                        compose_id = "";
                    }
                    if(jsonString.contains("attachment_id")){
                        att_id = jsonParser.getTagValue("attachment_id");
                    }else {
                        att_id = "";
                    }
                    // An absent or empty attachment_id returns the empty list.
                    if (att_id == null || att_id.isEmpty())
                        return mmsAttachmentFileList;
                    // attachment_id is read a second time, now as an array, to walk the ids one by
                    // one.
                    JSONArray jsonArray = jsonParser.getJsonArray("attachment_id");
                    for ( int i = 0 ; i < jsonArray.length(); i++){
                        // Pairing is by index, so the server must return the ids in the order the
                        // files were sent. More ids than files make get(i) throw, and the catch
                        // turns that into null.
                        QCL_FileItem tempFile = tmpToAttachFileList.get(i);
                        MMSMailAttachmentEntry tempAttachFile = new MMSMailAttachmentEntry();
                        tempAttachFile.setUploadAttachmentId(jsonArray.get(i).toString());
                        tempAttachFile.setComposeID(compose_id);
                        tempAttachFile.setIsUploaded(true);
                        tempAttachFile.setFileName(tempFile.getName());
                        // The size comes from the QCL_FileItem's size string. Non-numeric text
                        // throws NumberFormatException, which ends in the catch and returns null.
                        tempAttachFile.setSize(Long.parseLong(tempFile.getSize()));
                        tempAttachFile.setAttachmentType(linkType);
                        mmsAttachmentFileList.add(tempAttachFile);
                    }
                    return mmsAttachmentFileList;
                case 2:
                    throw new QtsHttpParameterInvalidException();
                case 3:
                case 4:
                case 6:
                case 8:
                case 9:
                case 10:
                case 16:
                    throw new QtsHttpAuthorizationFailedException();
                default:
                    break;
            }

        }
    }catch (Exception e){
            DebugLog.log("UploadError : "+e.getMessage());
        }
        // Reached for failures and for statuses the switch does not list.
        return null;
    }


    /**
     * Saves an account credential with func=account_save. With a positive accountId it POSTs
     * account_id and the URL-encoded password; otherwise it sends a bare GET. Statuses 1 to 4 and
     * 30 to 35 are reported back in the MMValidateResult, with the server's error text when
     * present. Anything else, including transport failures, is printed and swallowed, and the
     * result is returned with whatever it held.
     */
    @Override
    public MMValidateResult saveTokenToAccount(int accountId, String password, QtsHttpCancelController controller) throws Exception {
        MMValidateResult validateResult = new MMValidateResult();
        try{
            // A null password is sent as an empty value.
            if(password == null){
                password = "";
            }
            String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
            String reqCGI_0 = "/qmail/mailapi/api.php?";
            String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;
            String funcParams = String.format("func=account_save&sid=%s",mSession.getSID());
            destUrl+=funcParams;
            QtsHttpResponse retRequest;
            if(accountId>0){
                String reqCGI_A = String.format("&account_id=%d&pass=%s",accountId,URLEncoder.encode(password, ENC));
                retRequest = QtsHttpConnection.doPost(mSession, destUrl, reqCGI_A, controller);
            } else {
                retRequest = QtsHttpConnection.setRequest(mSession, destUrl, controller);
            }

            int status = retRequest.getResponseCode();
            if (status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            } else if (status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpStationNotEnabledException();
            else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty() && jsonString.contains("status")) {
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                int getStatus = Integer.parseInt(str_status);
                switch (getStatus) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                        validateResult.setStatusCode(getStatus);
                        String data_status = "";
                        // "error" is looked up only when the raw text contains "\"error\":", and
                        // setErrorString is skipped when the lookup yields null.
                        if(jsonString.contains("\"error\":")){
                            data_status =   jsonParser.getTagValue("error");
                        }
                        if(data_status!=null) {
                            validateResult.setErrorString(data_status);
                        }
                        return validateResult;
                    default:
                        throw new QtsHttpException();
                }
            }
        } catch (Exception e){
            e.printStackTrace();

        }
        return validateResult;
    }

    /**
     * Reads cloud-link settings with func=get_cloudlink_status, adding account_id only when it is
     * positive. Status 1 gives the enabled flag, the maximum file size, the host list and the
     * optional support_google_drive flag. Other statuses throw inside, and every exception is
     * printed, so a failure returns a fresh MMSCloudLinkInfo with its defaults.
     */
    @Override
    public MMSCloudLinkInfo getCloudLinkStatus(int accountId, QtsHttpCancelController controller) throws Exception {
        try{
            QtsHttpResponse retRequest;
            String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int currentPortNum = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            String reqCGI_0 = "/qmail/mailapi/api.php?";
            String destUrl = sslState + String.format("%s:%s", mSession.getHostName(), currentPortNum) + reqCGI_0;


            String reqCGI_A = String.format("func=get_cloudlink_status&sid=%s",mSession.getSID());
            destUrl += reqCGI_A;

            if (accountId >0){
                String reqCGI_B = String.format("&account_id=%d",accountId);
                destUrl += reqCGI_B;
            }
            DebugLog.log("getCloudLinkStatus:"+destUrl);
            retRequest = QtsHttpConnection.setRequest(mSession, destUrl, controller);


            int status = retRequest.getResponseCode();
            if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            }
            else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpStationNotEnabledException();
            else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
            {
                throw new QtsHttpServerNotExistException();
            }
            else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
            {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty()) {
                DebugLog.log("getCloudLinkStatus  jsonString:" + jsonString);
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                int getStatus = Integer.parseInt(str_status);

                switch (getStatus) {
                    case 0:
                        throw new QtsHttpException();

                    case 1:
                        boolean cloudlinkEnableStatus = false;
                        String tmpCloudLinkStatus = "";
                        // cloudlink_enabled is read as text and parsed by Boolean.parseBoolean, so
                        // only "true", in any letter case, gives true.
                        if (jsonString.contains("cloudlink_enabled")) {
                            tmpCloudLinkStatus = jsonParser.getTagValue("cloudlink_enabled");
                            cloudlinkEnableStatus = Boolean.parseBoolean(tmpCloudLinkStatus);
                        }else
                            cloudlinkEnableStatus = false;

                        // 10 is used when the body has no max_filesize. A non-numeric value makes
                        // parseInt throw, and the whole call falls back to the default object.
                        int max_file_size = 10;
                        String tmpMax_filesize = "";
                        if (jsonString.contains("max_filesize")) {
                            tmpMax_filesize = jsonParser.getTagValue("max_filesize");
                            max_file_size = Integer.parseInt(tmpMax_filesize);
                        }

                        ArrayList<String> hostList = new ArrayList<String>();
                        String filePath = "";

                        if(jsonString.contains("host_list")) {
                            filePath = jsonParser.getTagValue("host_list");
                        }else {
                            filePath = "";
                        }
                        // The host list is parsed only when its text is present and is not the
                        // word "null", so a JSON null yields an empty list.
                        if (filePath != null && !filePath.isEmpty()&&!filePath.equals("null")) {
                            JSONArray jsonArray = jsonParser.getJsonArray("host_list");
                            if ( jsonArray != null ) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    hostList.add(jsonArray.getString(i));
                                }
                            }
                        }
                        MMSCloudLinkInfo cloudLinkInfo = new MMSCloudLinkInfo();
                        cloudLinkInfo.setCloudlinkEnabled(cloudlinkEnableStatus);
                        cloudLinkInfo.setMaxFileSizeMB(max_file_size);
                        cloudLinkInfo.setHostList(hostList);
                        // The support flag is set only when its key text appears, so otherwise the
                        // object keeps its own default.
                        if(jsonString.contains("support_google_drive"))
                            cloudLinkInfo.setHasGoogleAccout(Boolean.parseBoolean(jsonParser.getTagValue("support_google_drive")));
                        return cloudLinkInfo;
                    case 2:
                        throw new QtsHttpParameterInvalidException();
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 16:
                        throw new QtsHttpAuthorizationFailedException();
                    default:
                        throw new QtsHttpException();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return new MMSCloudLinkInfo();
    }


    /**
     * Uploads one local file as an attachment through MMSHTTTPHelper.uploadFile, putting every
     * parameter in the URL: func=upload_attachment, sid, is_ssl, account, optional compose id,
     * link type and optional temp_dir. Status 1 returns an entry with the first returned
     * attachment id, the server's compose id, the file name and the local file length. A missing
     * file, any other status or any exception gives null.
     */
    @Override
    public MMSMailAttachmentEntry uploadAttachment(int accountId, String composeId, String linkType, String tempDir,String file_path, boolean isSSLMode, QtsHttpCancelController cancelController, IQtsHttpTransferedProgressListener processListener) throws Exception {
        int linkTypeInt = -1;
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String destUrl = sslState + String.format("%s:%s", mSession.getHostName(), currentPortNum) + reqCGI_0;

        String reqCGI_A = String.format("&account_id=%d",accountId);
        String reqCGI_B = composeId != null && !composeId.isEmpty() ? String.format("&compose_id=%s",composeId) : "";
        String reqCGI_C = "";
        // Same link type mapping as attachNasFile. Null or empty gives type 0. "ByGoogleDrive"
        // sends link_type 1 and records 2. Any other value sends link_type 0 with that value as
        // link_host, and records 1.
        if (linkType != null && !linkType.isEmpty() ) {
            if (linkType.equals("ByGoogleDrive")){
                String tmpFormat_C = "&link_type=%s";
                String linkType_value = "1";

                reqCGI_C = String.format(tmpFormat_C,linkType_value);
                linkTypeInt = 2;
            }else {
                reqCGI_C = String.format("&link_type=%s","0") + String.format("&link_host=%s",linkType);
                linkTypeInt =1;
            }

        }else
        {
            linkTypeInt =0;
        }

        // tempDir goes into the URL raw when it is non-null.
        String reqCGI_D = tempDir != null ?String.format("&temp_dir=%s",tempDir) : "";
        String reqCGI_E = String.format("func=upload_attachment&sid=%s&is_ssl=%d", mSession.getSID(), isSSLMode ? 1 : 0);
        destUrl += reqCGI_E + reqCGI_A + reqCGI_B + reqCGI_C + reqCGI_D;

        QtsHttpResponse retRequest = null;
        try {

            File file = new File(file_path);
            // A path that does not exist returns null before any request is made.
            if(!file.exists()){
                return null;
            }
            // The name is the text after the last platform separator: "/sdcard/Download/a.txt"
            // gives "a.txt", and a path without a separator is used whole.
            String File_Name = file_path.substring(file_path.lastIndexOf(File.separatorChar) + 1, file_path.length());
            retRequest = MMSHTTTPHelper.uploadFile(this.mSession, destUrl, file_path, cancelController);

            int status = retRequest.getResponseCode();
            if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            }
            else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpStationNotEnabledException();
            else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
            {
                throw new QtsHttpServerNotExistException();
            }
            else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
            {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty()) {
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                int getStatus = Integer.parseInt(str_status);

                switch (getStatus){
                    case 0:
                        throw new QtsHttpException();
                    case 1:
                        DebugLog.log("Response : "+jsonString);
                        MMSMailAttachmentEntry  fileTemp=  new MMSMailAttachmentEntry();
                        fileTemp.setIsUploaded(true);//Once get the right upload, using this flag.
                        // Only the first id in attachment_id is taken, since each call uploads one
                        // file.
                        JSONArray jsonArray = jsonParser.getJsonArray("attachment_id");
                        if ( jsonArray != null ) {
                            fileTemp.setUploadAttachmentId(jsonArray.getString(0));
                        }
                        fileTemp.setAttachmentType(linkTypeInt);
                        // The compose_id from the response is stored, so later uploads and the
                        // send call can reuse it.
                        fileTemp.setComposeID(jsonParser.getTagValue("compose_id"));
                        fileTemp.setFileName(File_Name);
                        fileTemp.setSize(file.length());
                        return fileTemp;
                    case 2:
                        throw new QtsHttpParameterInvalidException();
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 16:
                        throw new QtsHttpAuthorizationFailedException();
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Transport and status exceptions are logged here, and the method returns null instead
            // of rethrowing.
            DebugLog.log("UploadError : "+e.getMessage());
        }

        return null;
    }

    /**
     * Sends a saved draft with a GET to func=send_draft_mail. It carries the draft uid
     * (drafrMailUid) raw, plus encoded recipients, subject and content. Compose and attachment ids
     * are added only when candidate and p2kid are both non-empty, and mime-id only when it is
     * non-empty. "&draft=1" comes last when draft is true. Timeout handling and status mapping
     * match composeMail.
     */
    @Override
    public void sendDraftMail(String drafrMailUid,int accountId, MMSBasicMailEntry basicMailEntry, String candidate, String p2kid, String mime_id,boolean draft,String identityId, QtsHttpCancelController cancelController) throws Exception
    {
        String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
        int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
        String reqCGI_0 = "/qmail/mailapi/api.php?";
        String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + reqCGI_0;

        boolean isComposeMail = false;
        boolean isDraftMail = false;

        String sub = "";
        String con = "";
        // A null subject or content becomes ""; the recipients are encoded directly.
        try {
            sub = basicMailEntry.getSubject() == null ? "" : basicMailEntry.getSubject();
            con = basicMailEntry.getContent() == null ? "" : basicMailEntry.getContent();

        } catch (NullPointerException e) {

        }

        try {
            if ((candidate != null && p2kid != null) && (!candidate.isEmpty() && !p2kid.isEmpty()))
                isComposeMail = true;
        } catch (NullPointerException e) {

        }

        try {
            if (mime_id != null  && !mime_id.isEmpty())
                isDraftMail = true;
        } catch (NullPointerException e) {

        }

        String reqCGI_A = String.format("&draft_uid=%s&account_id=%d&to=%s&cc=%s&bcc=%s&subject=%s&content=%s",drafrMailUid,accountId,URLEncoder.encode(basicMailEntry.getToEmailId(), ENC),URLEncoder.encode(basicMailEntry.getCcEamilId(), ENC),URLEncoder.encode(basicMailEntry.getBccEmailId(),ENC),StringTranslator.replaceBlank(URLEncoder.encode(sub, ENC)),StringTranslator.replaceBlank(URLEncoder.encode(con, ENC)));
        String reqCGI_A_A = String.format("&draft=%d",1);
        String reqCGI_B="";
        if(identityId!=null && !identityId.isEmpty()){
            reqCGI_B = String.format("&identity_id=%s",identityId);
        }
        String funcParams = String.format("func=send_draft_mail&sid=%s",mSession.getSID());
        funcParams+=reqCGI_B;
        String reqCGI_C = String.format("&compose_id=%s&attachment_id=%s",candidate,p2kid != null && !p2kid.isEmpty() ? StringTranslator.replaceBlank(URLEncoder.encode(p2kid, ENC)) : p2kid);
        String reqCGI_D = String.format("&mime-id=%s",mime_id);
        // Same four-way choice as in forwardMail: both parts, the compose part only, mime-id only,
        // or neither.
        if (isComposeMail && isDraftMail)
            destUrl +=funcParams + reqCGI_A +   reqCGI_C + reqCGI_D;
        else if (isComposeMail)
            destUrl += funcParams + reqCGI_A + reqCGI_C;
        else if (isDraftMail)
            destUrl += funcParams + reqCGI_A + reqCGI_D;
        else
            destUrl += funcParams + reqCGI_A;

        if(draft)
        {
            destUrl += reqCGI_A_A;
        }


        int oldTimeOut = mSession.getTimeOutMilliseconds();


        // As in composeMail, only a non-empty p2kid raises the timeout to five minutes.
        if (p2kid != null && TextUtils.split(p2kid,",").length > 0) {
            mSession.setTimeOutMilliseconds(WITH_ATTACHMENT_TIMEOUT);
        }

        QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        try {
            int status = retRequest.getResponseCode();
            if (status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            } else if (status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpStationNotEnabledException();
            else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty()) {
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                int getStatus = Integer.parseInt(str_status);

                switch (getStatus) {
                    case 0:
                        throw new QtsHttpException();
                    case 1:
                        break;
                    case 2:
                        throw new QtsHttpParameterInvalidException();
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 16:
                        throw new QtsHttpAuthorizationFailedException();
                    case 10:
                        throw new QtsSendMailException();
                    default:
                        throw new QtsHttpException();

                }
            }
        } finally {
            mSession.setTimeOutMilliseconds(oldTimeOut);
        }
    }

    /**
     * Asks func=get_push_notification_status, without a sid, whether push is enabled. Status 1
     * returns the push_service_enabled text, and any other status returns its code as a string.
     * Failures or an empty body return null.
     */
    @Override
    public String getPushServiceStatus(QtsHttpCancelController cancelController) throws Exception {
        try {
            String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int currentPortNum = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            String reqCGI = "/qmail/mailapi/api.php?func=get_push_notification_status";
            String destUrl = String.format("%s%s:%s", sslState, mSession.getHostName(), currentPortNum) + reqCGI;
            DebugLog.log(TAG + "getPushServiceStatus:" + destUrl);

            QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int status = retRequest.getResponseCode();
            if (status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            } else if (status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpStationNotEnabledException();
            else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty()) {
                DebugLog.log(TAG + "getPushServiceStatus  jsonString:" + jsonString);
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                int getStatus = Integer.parseInt(str_status);

                switch (getStatus) {
                    case 1:
                        return jsonParser.getTagValue("push_service_enabled");
                    default:
                        // any other status is returned as its code
                        return String.valueOf(getStatus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Registers this device for push notices with func=create_push_notification_device, with every
     * value in the URL. Six of the values are URL-encoded and passed through
     * StringTranslator.replaceBlank; push_token (sent as app_id) and enabled go in raw. Status 1
     * returns the server's pair_id. Every error is printed and swallowed, and null is returned.
     */
    @Override
    public String createDevice(String device_and_app_uid, String device_name, String os_type, String push_token, String app_version, String device_type, String os_version,String enabled,QtsHttpCancelController cancelController) throws Exception {
        try {
            //device_and_app_uid
            try {
                // UTF-8 support is required in every Java runtime, so these encoding catches are
                // not expected to run. A null argument makes URLEncoder throw
                // NullPointerException, which reaches the outer catch.
                device_and_app_uid= URLEncoder.encode(device_and_app_uid, "UTF-8");
                device_and_app_uid=StringTranslator.replaceBlank(device_and_app_uid);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            //device_name
            try {
                device_name = URLEncoder.encode(device_name, "UTF-8");
                device_name = StringTranslator.replaceBlank(device_name);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            //os type
            try {
                os_type = URLEncoder.encode(os_type, "UTF-8");
                os_type = StringTranslator.replaceBlank(os_type);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            //app version
            try {
                app_version = URLEncoder.encode(app_version, "UTF-8");
                app_version = StringTranslator.replaceBlank(app_version);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                device_type = URLEncoder.encode(device_type, "UTF-8");
                device_type = StringTranslator.replaceBlank(device_type);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                os_version = URLEncoder.encode(os_version, "UTF-8");
                os_version = StringTranslator.replaceBlank(os_version);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int currentPortNum = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            // The parameters follow the format string's order, so push_token lands in app_id and
            // the sid comes last.
            String reqCGI = "/qmail/mailapi/api.php?func=create_push_notification_device&device_and_app_id=%s&device_name=%s&os_type=%s&app_id=%s&app_version=%s&device_type=%s&os_version=%s&enabled=%s&sid=%s";
            String destUrl = String.format("%s%s:%s", sslState, mSession.getHostName(), currentPortNum) + String.format(reqCGI, device_and_app_uid, device_name, os_type, push_token, app_version, device_type, os_version, enabled, mSession.getSID());
            DebugLog.log(TAG + "createDevice destUrl:" + destUrl);

            QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int status = retRequest.getResponseCode();
            if (status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            } else if (status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpStationNotEnabledException();
            else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty()) {
                DebugLog.log(TAG + "createDevice  jsonString:" + jsonString);
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                int getStatus = Integer.parseInt(str_status);

                // Statuses other than 1 throw, but the outer catch turns every one of them into a
                // null return.
                switch (getStatus) {
                    case 0:
                        throw new QtsHttpException();
                    case 1:
                        return jsonParser.getTagValue("pair_id");
                    case 2:
                        throw new QtsHttpParameterInvalidException();
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 16:
                        throw new QtsHttpAuthorizationFailedException();
                    default:
                        throw new QtsHttpException();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes a push registration by pair id with func=delete_push_notification_device; pairID
     * goes in raw. Returns true only for status 1; any other status or failure is printed and
     * gives false.
     */
    @Override
    public boolean deleteDevice(String pairID,QtsHttpCancelController cancelController) throws Exception {
        try {
            String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int currentPortNum = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            String reqCGI = "/qmail/mailapi/api.php?func=delete_push_notification_device&pair_id=%s&sid=%s";
            String destUrl = String.format("%s%s:%s", sslState, mSession.getHostName(), currentPortNum) + String.format(reqCGI, pairID, mSession.getSID());
            DebugLog.log(TAG + "deleteDevice destUrl:" + destUrl);

            QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int status = retRequest.getResponseCode();
            if (status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            } else if (status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpStationNotEnabledException();
            else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty()) {
                DebugLog.log(TAG + "deleteDevice  jsonString:" + jsonString);
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                int getStatus = Integer.parseInt(str_status);

                switch (getStatus) {
                    case 0:
                        throw new QtsHttpException();
                    case 1:
                        return true;
                    case 2:
                        throw new QtsHttpParameterInvalidException();
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 16:
                        throw new QtsHttpAuthorizationFailedException();
                    default:
                        throw new QtsHttpException();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads one registration's state with func=get_push_notification_device_status. Status 1
     * returns the device_status text, and any other status returns its code as a string. Errors or
     * an empty body give null.
     */
    @Override
    public String getDeviceStatus(String pairId,QtsHttpCancelController cancelController) throws Exception{
        try {
            String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
            String reqCGI = "/qmail/mailapi/api.php?func=get_push_notification_device_status&pair_id=%s&sid=%s";
            String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + String.format(reqCGI,pairId,mSession.getSID());
            DebugLog.log(TAG+"getDeviceStatus destUrl:" + destUrl);

            QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int status = retRequest.getResponseCode();
            if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {throw new QtsHttpNetworkTimeoutException();
            }
            else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpStationNotEnabledException();
            else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {throw new QtsHttpServerNotExistException();
            }
            else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty()) {
                DebugLog.log(TAG+"getDeviceStatus  jsonString:" + jsonString);
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                int getStatus = Integer.parseInt(str_status);

                switch (getStatus){
                    case 1:
                        return jsonParser.getTagValue("device_status");
                    default:
                        // any other status is returned as its code
                        return String.valueOf(getStatus);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns a registration on or off with func=set_push_notification_device_status, sending
     * enabled as 1 or 0. The JSON status is returned as text whatever its value, so callers
     * compare it themselves; success gives "1".
     */
    @Override
    public String setDeviceStatus(String pairId, boolean enable, QtsHttpCancelController cancelController) throws Exception{
        try {
            String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int currentPortNum = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            String reqCGI = "/qmail/mailapi/api.php?func=set_push_notification_device_status&pair_id=%s&enabled=%s&sid=%s";
            String destUrl = String.format("%s%s:%s", sslState, mSession.getHostName(), currentPortNum) + String.format(reqCGI, pairId, enable ? "1" : "0", mSession.getSID());
            DebugLog.log(TAG + "setDeviceStatus destUrl:" + destUrl);

            QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int status = retRequest.getResponseCode();
            if (status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            } else if (status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpStationNotEnabledException();
            else if (status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST) {
                throw new QtsHttpServerNotExistException();
            } else if (status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR) {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty()) {
                DebugLog.log(TAG + "setDeviceStatus  jsonString:" + jsonString);
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                int getStatus = Integer.parseInt(str_status);
                // No switch here: the status number is converted back to text, so 25 returns "25".
                return String.valueOf(getStatus);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // An empty body or any caught failure returns "0".
        return "0";
    }

    /**
     * Reads per-account push settings with func=get_push_notification_config. Status 1 gives one
     * entry per datas item, with the account id as text and enabled, new_mail and invalid_account
     * as ints. Errors are printed and give null.
     */
    @Override
    public MMSPushNotificationInfo getAccountConfig(QtsHttpCancelController cancelController)throws Exception{
        try {
            String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
            String reqCGI = "/qmail/mailapi/api.php?func=get_push_notification_config&sid=%s";
            String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + String.format(reqCGI,mSession.getSID());
            DebugLog.log(TAG+"getAccountConfig destUrl:" + destUrl);

            QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int status = retRequest.getResponseCode();
            if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            }
            else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpStationNotEnabledException();
            else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
            {
                throw new QtsHttpServerNotExistException();
            }
            else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
            {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty()) {
                DebugLog.log(TAG+"getAccountConfig  jsonString:" + jsonString);
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                int getStatus = Integer.parseInt(str_status);

                switch (getStatus){
                    case 0:
                        throw new QtsHttpException();
                    case 1:
                        MMSPushNotificationInfo emailAccountConfig = new MMSPushNotificationInfo();
                        ArrayList<MMSPushNotificationEntry> entryList = new ArrayList<>();
                        // datas must be present for status 1; if it is absent, the loop fails and
                        // the catch returns null.
                        JSONArray jsarray = jsonParser.getJsonArray("datas");
                        for(int i = 0;i<jsarray.length();i++){
                            MMSPushNotificationEntry entry = new MMSPushNotificationEntry();
                            // Each item is cast to JSONObject; a non-object element throws
                            // ClassCastException, which the catch below absorbs.
                            JSONObject jstemp = (JSONObject)jsarray.get(i);
                            entry.setAccountID(jstemp.getString("account_id"));
                            entry.setAccountName(jstemp.getString("account_name"));
                            entry.setEnabled(jstemp.getInt("enabled"));
                            entry.setNewMail(jstemp.getInt("new_mail"));
                            entry.setInvalidAccount(jstemp.getInt("invalid_account"));
                            entryList.add(entry);
                        }
                        emailAccountConfig.setEntryList(entryList);
                        return emailAccountConfig;
                    case 2:
                        throw new QtsHttpParameterInvalidException();
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 16:
                        throw new QtsHttpAuthorizationFailedException();
                    default:
                        throw new QtsHttpException();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes per-account push settings with func=set_push_notification_config. The entries are
     * serialised by hand into a JSON array and appended to the URL as "&datas=". Status 1 gives
     * true. Other statuses throw inside (25 after logging), and every failure is printed and
     * returns false.
     */
    @Override
    public boolean setAccountConfig(MMSPushNotificationInfo accountInfo,QtsHttpCancelController cancelController)throws Exception{
        String datas = "";
        try {
            ArrayList<MMSPushNotificationEntry> entryList = accountInfo.getEntryList();
            for (int i = 0; i < entryList.size(); i++) {
                // One entry with account "3", enabled 1, new_mail 0 and invalid_account 0 becomes
                // {"account_id":"3","enabled":1,"new_mail":0,"invalid_account":0}. A comma goes
                // between entries but not after the last one.
                datas = datas + "{\"account_id\":\"" + entryList.get(i).getAccountID() + "\",\"enabled\":" + entryList.get(i).getEnabled() + ",\"new_mail\":" + entryList.get(i).getNewMail() + ",\"invalid_account\":" + entryList.get(i).getInvalidAccount() + "}";
                if (i < entryList.size() - 1) {
                    datas = datas + ",";
                }
            }
            // An empty list gives "&datas=[]". A failure before this point leaves datas as "", and
            // the request goes out without it.
            datas = String.format("&datas=[%s]", datas);
        }catch (Exception e){
            DebugLog.log(e);
        }
        DebugLog.log("datas = " + datas);

        try {
            String sslState = mSession.isSecureConnection() ? SSLON : SSLOFF;
            int currentPortNum = mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum();
            String reqCGI = "/qmail/mailapi/api.php?func=set_push_notification_config&sid=%s";
            String destUrl = String.format("%s%s:%s",sslState,mSession.getHostName(), currentPortNum) + String.format(reqCGI,mSession.getSID());
            // datas is appended as is; its braces, quotes and commas are not URL-encoded.
            destUrl += datas;
            DebugLog.log(TAG+"setAccountConfig destUrl:" + destUrl);

            QtsHttpResponse retRequest = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int status = retRequest.getResponseCode();
            if(status == QtsHttpConnection.RESPONSE_NETWORK_TIMEOUT) {
                throw new QtsHttpNetworkTimeoutException();
            }
            else if(status == QtsHttpConnection.RESPONSE_STATION_NOT_ENABLED)
                throw new QtsHttpStationNotEnabledException();
            else if(status == QtsHttpConnection.RESPONSE_SERVER_NOT_EXIST)
            {
                throw new QtsHttpServerNotExistException();
            }
            else if(status == QtsHttpConnection.RESPONSE_SSL_CERTIFICATE_ERROR)
            {
                throw new QtsHttpSSLCertificateException();
            }

            String jsonString = retRequest.getContent();

            if (jsonString != null && !jsonString.isEmpty()) {
                DebugLog.log(TAG+"setAccountConfig  jsonString:" + jsonString);
                JsonParser jsonParser = new JsonParser(jsonString);
                String str_status = jsonParser.getTagValue("status");
                int getStatus = Integer.parseInt(str_status);

                switch (getStatus){
                    case 0:
                        throw new QtsHttpException();
                    case 25:
                        DebugLog.log(TAG + "DB error");
                        throw new QtsHttpException();
                    case 1:
                        return true;
                    case 2:
                        throw new QtsHttpParameterInvalidException();
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 16:
                        throw new QtsHttpAuthorizationFailedException();
                    default:
                        throw new QtsHttpException();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Reached after a swallowed failure or an empty body.
        return false;
    }
    /**
     * Streams a URL, such as one from getDownloadFileURL, to filePath through
     * MMSHTTTPHelper.doDownloadFile. It passes this session, an empty fourth argument and the
     * caller's progress listener.
     */
    @Override
    public void downloadFile(String filePath ,String url, QtsHttpCancelController cancelController, IQtsHttpTransferedProgressListener listener) throws Exception {
        MMSHTTTPHelper.doDownloadFile(mSession, url, filePath, "", cancelController, listener);
    }

    /**
     * Downloads a URL built by getMailContent, passes the body through AESHelper.encrypt, and
     * writes the result to cacheFile in the app's external files directory. Returns true only when
     * the write succeeds. Null arguments, an empty or null body, and any exception return false.
     */
    public boolean fetchMailContent(Context context, String tmpUrl, String cacheFile, QtsHttpCancelController cancelController) {
        boolean result = false;

        if (context == null || tmpUrl == null || cacheFile == null) {
            return result;
        }

        try {
            QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, tmpUrl, cancelController);
            String mailContentStringAsString = response.getContent();

            // A null body fails here with NullPointerException, which the catch turns into false.
            if (mailContentStringAsString.equals("")) {
                return false;
            }

            // Only the encrypted text is written; the plain body is not stored.
            String encryptedContent = AESHelper.encrypt(mailContentStringAsString);

            result = writeStringAsFile(context, encryptedContent, cacheFile);
        } catch (Exception e3) {
            e3.printStackTrace();
            return false;
        }
        return result;
    }

    /**
     * Writes text to fileName inside context.getExternalFilesDir(null), replacing any existing
     * file of that name. An IOException is logged and gives false.
     */
    public boolean writeStringAsFile(Context context, String fileContents, String fileName) {
        try {
            FileWriter out = new FileWriter(new File(context.getExternalFilesDir(null), fileName));
            out.write(fileContents);
            out.close();
            return true;
        } catch (IOException e) {
            DebugLog.log(e);
        }
        return false;
    }




    /**
     * Changes only the local copy; the session sid used in URLs stays as it was.
     */
    public void setmSid(String mSid) {
        this.mSid = mSid;
    }

    /**
     * Returns the local copy, which can differ from the session sid after setmSid.
     */
    public String getmSid() {
        return mSid;
    }

    /**
     * Logged in means the session holds a sid that is not blank after trimming; mSid is not
     * consulted.
     */
    public boolean isLogin() {
        if (mSession != null) {
            String sid = mSession.getSID();
            if (sid != null) {
                return sid.trim().length() != 0;
            }
        }
        return false;
    }

    /**
     * Points later requests at a new host, replacing only the port that matches
     * isSecureConnection. The session's own secure flag is left unchanged, so requests keep
     * choosing their port from that flag.
     */
    @Override
    public void updateHostNameAndPort(String hostName,boolean isSecureConnection,int portNum){
        mSession.setHostName(hostName);
        if(isSecureConnection){
            mSession.setSSLPortNum(portNum);
        }else {
            mSession.setPortNum(portNum);
        }
    }

}
