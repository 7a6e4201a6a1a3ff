package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.os.Handler;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.google.gson.Gson;
import com.zendavel.qsyncpro.filestation.AcceptShareReturnValue;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.zendavel.qsyncpro.filestation.DenyShareReturnValue;
import com.zendavel.qsyncpro.filestation.LeaveShareReturnValue;
import com.zendavel.qsyncpro.filestation.ProgressResponse;
import com.zendavel.qsyncpro.filestation.QtsFileStationDefineValue;
import com.zendavel.qsyncpro.filestation.RemoveEventReturnValue;
import com.zendavel.qsyncpro.filestation.SharePolicyReturnValue;
import com.zendavel.qsyncpro.filestation.UnShareReturnValue;
import com.zendavel.qsyncpro.jsonTypeRef.JsonFilePath;
import com.zendavel.qsyncpro.jsonTypeRef.get_transcode_information;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_nas_status;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_quota_info;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_syncing_folder_list;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.xmlTypeRef.XmlAuthSid;
import com.zendavel.qsyncpro.xmlTypeRef.XmlQsyncLog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.io.IOException;

/**
 * Static wrappers around CgiResult calls that use the session's host, port, sid and server. Every
 * method catches its own exceptions and returns a default value instead of throwing: an empty
 * return object, null, "", false, 0 or DENY. This also applies when session or context is null.
 */
public class ListController {

    //accept a shared folder
    public static AcceptShareReturnValue acceptShare(QCL_Session session, Context context, String fid, String member, String dst, Handler uiHandler,QBW_CommandResultController controller){
        // Fields stay at their defaults unless the matching tag is present and non-empty. A
        // non-numeric status throws, is caught, and leaves the file path unset.
        AcceptShareReturnValue ret = new AcceptShareReturnValue();

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).acceptShare(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), fid, member, dst, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                // A null response throws here and is caught, so the return object keeps its
                // defaults.
                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("status").equals("")) {
                        ret.setStatus(Integer.parseInt(parser.getTagValue("status")));
                    }
                    if (!parser.getTagValue("file").equals("")) {
                        ret.setFilePath(parser.getTagValue("file"));
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return ret;
    }
    //deny a shared folder
    public static DenyShareReturnValue denyShare(QCL_Session session, Context context, String fid, String dst, Handler uiHandler,QBW_CommandResultController controller){
        DenyShareReturnValue ret = new DenyShareReturnValue();

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).denyShare(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), fid, dst, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("status").equals("")) {
                        ret.setStatus(Integer.parseInt(parser.getTagValue("status")));
                    }
                    if (!parser.getTagValue("success").equals("")) {
                        // Success is true only when the tag text is exactly "true". Any other
                        // non-empty value gives false.
                        ret.setSuccess(parser.getTagValue("success").equals("true"));
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return ret;
    }
    //leave a shared folder
    public static LeaveShareReturnValue leaveShare(QCL_Session session, Context context, String fid, String member, Handler uiHandler,QBW_CommandResultController controller){
        LeaveShareReturnValue ret = new LeaveShareReturnValue();

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).leaveShare(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), fid, member, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("status").equals("")) {
                        ret.setStatus(Integer.parseInt(parser.getTagValue("status")));
                    }
                    if (!parser.getTagValue("success").equals("")) {
                        ret.setSuccess(parser.getTagValue("success").equals("true"));
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return ret;
    }
    //unshare a folder and wait for the returned task to finish
    public static UnShareReturnValue unshare(QCL_Session session, Context context, String fid, Handler uiHandler,QBW_CommandResultController controller){
        UnShareReturnValue ret = new UnShareReturnValue();

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).unshare(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), fid, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("status").equals("")) {
                        ret.setStatus(Integer.parseInt(parser.getTagValue("status")));
                    }
                    if (!parser.getTagValue("pid").equals("")) {
                        ret.setPid(parser.getTagValue("pid"));

                        if(!parser.getTagValue("pid").equals("")){
                            String pid = parser.getTagValue("pid");
                            ret.setPid(pid);
                            // A false result from asyncCgiExeSuccess overrides the reply: status
                            // becomes -1 and pid is cleared, so callers see failure even when the
                            // first reply carried a normal status.
                            boolean isSuccess = asyncCgiExeSuccess(session,context,pid,uiHandler,controller);
                            if(!isSuccess){
                                 ret.setStatus(-1);
                                 ret.setPid("");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return ret;
    }
    //get progress information
    public static ProgressResponse getProgress(QCL_Session session, Context context, String pid, Handler uiHandler,QBW_CommandResultController commandResultController){
        // Stays null when pid is null or empty, when the reply is empty, or when Gson fails to
        // parse it.
        ProgressResponse progress = null;
        if(session != null && context != null &&pid !=null &&!pid.equals("")) {
            try {
                String response = new CgiResult(context).getProcess(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), pid, session.getServer(), 30000, commandResultController);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    progress = new Gson().fromJson(response,ProgressResponse.class);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }

        }
        return progress;
    }
    //remove event
    public static RemoveEventReturnValue removeEvent(QCL_Session session, Context context, String event_file, Handler uiHandler,QBW_CommandResultController controller){
        RemoveEventReturnValue ret = new RemoveEventReturnValue();

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).removeEvent(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), event_file, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("status").equals("")) {
                        ret.setStatus(Integer.parseInt(parser.getTagValue("status")));
                    }
                    if (!parser.getTagValue("success").equals("")) {
                        ret.setSuccess(parser.getTagValue("success").equals("true"));
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return ret;
    }
    //Get Client Share Folder Policy
    public static QtsFileStationDefineValue.SharePolicy getSharePolicy(QCL_Session session, Context context, Handler uiHandler,QBW_CommandResultController controller){
        // DENY is the value returned on every failure path.
        QtsFileStationDefineValue.SharePolicy policy = QtsFileStationDefineValue.SharePolicy.DENY;

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).getSharePolicy(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("share_policy").equals("")) {
                        int pol = Integer.parseInt(parser.getTagValue("share_policy"));
                        // Only 0x40, 0x20 and 0x10 are mapped. Any other number keeps the DENY
                        // default, as does an empty reply, a missing tag or a parse error.
                        switch(pol){
                            case 0x40:
                                policy = QtsFileStationDefineValue.SharePolicy.ALLOW;
                                break;
                            case 0x20:
                                policy = QtsFileStationDefineValue.SharePolicy.DENY;
                                break;
                            case 0x10:
                                policy = QtsFileStationDefineValue.SharePolicy.CHECK;
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return policy;
    }
    //Set Client Share Folder Policy
    public static SharePolicyReturnValue setSharePolicy(QCL_Session session, Context context, QtsFileStationDefineValue.SharePolicy policy,  Handler uiHandler,QBW_CommandResultController controller){
        SharePolicyReturnValue ret = new SharePolicyReturnValue();

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).setSharePolicy(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), policy, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    if (!parser.getTagValue("status").equals("")) {
                        ret.setStatus(Integer.parseInt(parser.getTagValue("status")));
                    }
                    if (!parser.getTagValue("success").equals("")) {
                        ret.setSuccess(parser.getTagValue("success").equals("true"));
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return ret;
    }
    //Get Client Share Folder Path
    public static String getSharePath(QCL_Session session, Context context, String fname,  Handler uiHandler,QBW_CommandResultController controller){
        // Returns "" unless the reply has a non-empty event_file tag.
        String path = "";

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).getSharePath(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(),fname, session.getServer(), 30000,controller);
                DebugLog.log("response: " + response);

                if (!response.equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(response);
                    // The path is taken from the event_file tag, not from a tag named after the
                    // path.
                    if (!parser.getTagValue("event_file").equals("")) {
                        path = parser.getTagValue("event_file");
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return path;
    }

    /**
     * @return qbox_get_nas_status object
     */
    @Deprecated
    public static qbox_get_nas_status getNasStatus(QCL_Session session, Context context, int timeout, QBW_CommandResultController commandResultController) {
        qbox_get_nas_status Result = null;

        if(session != null && context != null) {
            // A zero or negative timeout is replaced with the same 30000 the other calls use.
            if (timeout <= 0) {
                timeout = 30000;
            }

            try {
                String response = new CgiResult(context).getNasStatus(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), session.getServer(), timeout, commandResultController);
                DebugLog.log("response: " + response);

                ObjectMapper objectMapper = new ObjectMapper();
                // Unknown fields are ignored and names match regardless of case, so extra or
                // differently cased fields in the reply do not fail parsing.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                // There is no empty check before this call. An empty or malformed reply throws,
                // and the method returns null.
                Result = objectMapper.readValue(response, qbox_get_nas_status.class);

            } catch (Exception e) {
                Result = null;
                e.printStackTrace();
            }
        }
        return Result;
    }

    public static boolean verifyNasStatus(QCL_Session session, Context context, int timeout, QBW_CommandResultController commandResultController) {
        boolean isSuccess = false;
        if(session != null && context != null) {

            if (timeout <= 0) {
                timeout = 30000;
            }

            try {
                String response = new CgiResult(context).getVerifyNasStatus(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), session.getServer(), timeout, commandResultController);

                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

                if(SyncUtils.isStringNotEmpty(response)) {
                    JsonNode rootNode = objectMapper.readTree(response);
                    if (rootNode.has("status")) {
                        // The check succeeds only when status reads as exactly 1. A status that is
                        // not numeric reads as 0 and counts as failure.
                        isSuccess = rootNode.at("/status").asInt() == 1;
                    }
                }
            } catch (Exception e) {
                isSuccess = false;
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    @Nullable
    public static get_transcode_information getCayinTranscode(QCL_Session session, Context context, int timeout, QBW_CommandResultController commandResultController) {
        get_transcode_information obj = null;
        String result = "";
        if(session != null && context != null) {

            if (timeout <= 0) {
                timeout = 30000;
            }

            try {
                result = new CgiResult(context).getCayinTranscode(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), session.getServer(), timeout, commandResultController);
                DebugLog.log("response: " + result);

                // An empty reply skips parsing and returns null, matching the @Nullable contract.
                if(SyncUtils.isStringNotEmpty(result)) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                    obj = objectMapper.readValue(result, get_transcode_information.class);
                }
            } catch (Exception e) {
                obj = null;
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * @return 1 if any share folder is read-deletable, otherwise 0
     */
    public static int isNasReadDeletable(QCL_Session session, Context context, QBW_CommandResultController commandResultController) {
        if(session != null && context != null) {
            try {
                boolean isDeletable = false;
                // Passing false forces a fresh fetch, so this also rewrites the cached folder
                // list.
                qbox_get_syncing_folder_list shareFolderList = getShareFolderList(session, context, false, commandResultController);
                if(shareFolderList != null) {
                    // A null folder list throws here and is caught, giving 0.
                    for (qbox_get_syncing_folder_list.folderItem item : shareFolderList.getFolder()) {
                        if (item.getRead_deletable() == 1) {
                            isDeletable = true;
                            break;
                        }
                    }
                }
                // Returns 1 as soon as one folder has read_deletable equal to 1. It returns 0 for
                // an empty list, a failed fetch or any exception.
                return isDeletable ? 1 : 0;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * @return qbox_get_syncing_folder_list object
     */
    @Nullable
    public static qbox_get_syncing_folder_list getShareFolderList(QCL_Session session, Context context, boolean isUseCache, QBW_CommandResultController commandResultController) {
        qbox_get_syncing_folder_list Result = null;

        if(session != null && context != null) {
            ObjectMapper objectMapper;
            boolean isFirstCaching = false;

            try {
                objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                // The cache file is keyed by the server's unique ID, so each server keeps its own
                // list.
                File file = new File(JsonFilePath.getRemoteFolderList(context, session.getServer().getUniqueID()));
                if (!file.exists()) {
                    isFirstCaching = true;
                }

                // read the cached list when allowed, otherwise fetch it from the NAS and refresh the cache
                if (isUseCache && !isFirstCaching) {
                    Result = objectMapper.readValue(file, qbox_get_syncing_folder_list.class);

                } else {
                    // The first argument is fixed to true for this fetch.
                    String response = new CgiResult(context).getQsyncingFolderList(true, session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), session.getServer(), 30000, commandResultController);
                    DebugLog.log("181220 - response: " + response);
                    if(SyncUtils.isStringNotEmpty(response)) {

                        // The custom folderItem deserializer is registered only on this network
                        // path. Items read back from the cache file at 403 go through the default
                        // mapping instead.
                        SimpleModule module = new SimpleModule();
                        module.addDeserializer(qbox_get_syncing_folder_list.folderItem.class, new qbox_get_syncing_folder_list.ParsingNameMappingPath(context, session.getServer().getUniqueID()));
                        objectMapper.registerModule(module);

                        Result = objectMapper.readValue(response, qbox_get_syncing_folder_list.class);

                        ObjectWriter objectWriter = objectMapper.writer(new DefaultPrettyPrinter());
                        // A failed cache write is caught here on its own, so the freshly parsed
                        // list is still returned and post-processed.
                        try {
                            File file2 =new File(JsonFilePath.getRemoteFolderList(context, session.getServer().getUniqueID()));
                            objectWriter.writeValue(file2, Result);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // This runs after the cache file is written, so whatever it does to the
                        // items is not part of the saved file.
                        parseShareFolderNameMappingPath(Result);
                    } else {
                        // An empty reply returns null and leaves any existing cache file
                        // untouched.
                        Result = null;
                    }
                }

            } catch (Exception ee) {
                // When an exception is thrown after Result has been assigned, that value is still
                // returned.
                ee.printStackTrace();
            }
        }
        return Result;
    }

    private static void parseShareFolderNameMappingPath(qbox_get_syncing_folder_list result) {
        // A null result or a null folder list is skipped. Otherwise getQsyncLogParsedPath is run
        // with true for every folder path.
        if( result != null && result.getFolder() != null){
            for(qbox_get_syncing_folder_list.folderItem item : result.getFolder()){
                item.getName();
                TeamFolderManager.getQsyncLogParsedPath(true, item.getPath());
            }
        }
    }

    /**
     * @return qbox_get_quota_info object
     */
    @Nullable
    public static qbox_get_quota_info getQuotaInfo(QCL_Session session, Context context, QBW_CommandResultController commandResultController) {
        qbox_get_quota_info Result = null;

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).getQuotaInfo(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), session.getServer(), 30000, commandResultController);
                DebugLog.log("response: " + response);
                if(SyncUtils.isStringNotEmpty(response)) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                    Result = objectMapper.readValue(response, qbox_get_quota_info.class);
                } else {
                    // An empty reply returns null without trying to parse.
                    Result = null;
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return Result;
    }

    /**
     * @return raw qsync log response
     */
    public static String getXmlQsyncLog(QCL_Session session, Context context, long start, long end, String filter, String options, String username, String host, String ipAddressRegex, QBW_CommandResultController commandResultController) {
        String Result = "";

        if(session != null && context != null) {
            try {
                String response = new CgiResult(context).getXmlQsyncLog(session.getServerHost(), String.valueOf(session.getPortInt()), session.getSid(), start, end, filter, options, username, host, ipAddressRegex, session.getServer(), 30000, commandResultController);
                DebugLog.log("response: " + response);
                // The raw reply is returned unparsed. parseXmlQsyncLog turns it into an object.
                Result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Result;
    }

    /**
     * @param xmlAgentLog
     * @return XmlQsyncLog object
     */
    public static XmlQsyncLog parseXmlQsyncLog(String xmlAgentLog) {
        XmlQsyncLog Result = null;

        // Null or empty input returns null without creating a mapper.
        if(xmlAgentLog != null && !xmlAgentLog.isEmpty()) {
            // This removes every newline, carriage return and tab, including those inside element
            // text. For example "<a>\n\t<b>1</b>\n</a>" becomes "<a><b>1</b></a>".
            xmlAgentLog = xmlAgentLog.replaceAll("\\\n|\\\r|\\\t", "");

            XmlMapper xmlMapper = new XmlMapper();
            xmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            xmlMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            try {
                Result = xmlMapper.readValue(xmlAgentLog, XmlQsyncLog.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Result;
    }

    /**
     * @return auth sid string
     */
    public static String getAuthSid(QCL_Session session, Context context, QBW_CommandResultController commandResultController) {
        String Result = "";

        if(session != null && context != null) {
            String authResponse = "";

            try {
                // This request sends no sid. Its reply is where the auth sid comes from.
                authResponse = new CgiResult(context).getAuthSid(session.getServerHost(), String.valueOf(session.getPortInt()), session.getServer(), 30000, commandResultController);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Parsing runs even when the request threw. An empty reply then fails to parse, and
            // the error is caught, so "" is returned.
            XmlMapper xmlMapper = new XmlMapper();
            xmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            xmlMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            try {
                XmlAuthSid qbox_auth_sid = xmlMapper.readValue(authResponse, XmlAuthSid.class);
                Result = qbox_auth_sid.authSid;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Result;
    }
}
