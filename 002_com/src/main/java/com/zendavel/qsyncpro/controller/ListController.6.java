package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.zendavel.qsyncpro.filestation.HttpRequestConfig;
import com.zendavel.qsyncpro.jsonTypeRef.get_list;
import com.zendavel.qsyncpro.nasfilelist.NasFileListFragment;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.database.data.QCL_PreDownloadInfo;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.dbcontroller.QCL_PreDownloadListController;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class ListController {
    /**
     * Download loops read this flag on every 8 KB chunk. Clearing it stops the transfer after the
     * current chunk. It must be true before a download starts; if it is false, the first chunk is
     * dropped, the streams are closed and the call returns null.
     */
    public static boolean isloading = false;

    /**
     * This is shared by both download methods and holds a percentage of bytes received against the
     * expected size.
     */
    private static int progressTemp = 0;

    public static int rename(QCL_Session session, String sourcePath, String sourceFile, String modifyTargetFile, Handler handler) {
        String destUrl = "";
        String param = "";
        String strPath = "";
        String response = "";
        // 0 is also returned when the request fails or the body has no "status" key.
        int renameStatus = 0;//If status is 0, it means the rename is unsuccessful.

        try {
            strPath = replaceBlank(URLEncoder.encode(sourcePath, "UTF-8"));
            sourceFile = replaceBlank(URLEncoder.encode(sourceFile, "UTF-8"));
            modifyTargetFile = replaceBlank(URLEncoder.encode(modifyTargetFile, "UTF-8"));
            String my_sid = session.getSid();

            // The prefix test must use the raw sourcePath, because the encoded strPath has "/"
            // turned into "%2F". Paths under /home/.Qsync are sent with the Qsync sid instead of
            // the normal sid.
            if(sourcePath.startsWith("/home/.Qsync"))
            {
                my_sid = session.getQsyncSid();
            }

            String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            param = "func=rename" +
                    "&sid=" + my_sid +
                    "&path=" + strPath +
                    "&source_name=" + sourceFile +
                    "&dest_name=" + modifyTargetFile;
            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + param;
            DebugLog.log("destUrl: " + destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("response: " + response);

            if(response != null && response.contains("status")) {
                JSONObject json = new JSONObject(response);
                renameStatus = json.getInt("status");
            }

        } catch (Exception e) {
            DebugLog.log(e);

            // On failure the handler gets the wrapped exception as obj. It also gets whatever
            // response text arrived before the failure, which may be "", under the key "response".
            if(handler != null) {
                Message message = Message.obtain();
                if(message != null) {
                    Bundle data = new Bundle();
                    data.putString("response", response);
                    message.obj = new Exception(e);
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }
        }

        return renameStatus;
    }

    /**
     * The short form runs a plain keyword search with every filter type set to "0". Note that it
     * passes folderPath and searchPath after the keyword, a different order from its own
     * parameters.
     */
    public static ArrayList<FileItem> search(QCL_Session session, Context context, String folderPath, String searchPath, String searchText, int sortType, int sortOrder, QBW_CommandResultController commandResultController) {
        return search(session, context, false, searchText, folderPath, searchPath, "0", "", "0", "0", "0", "", "", "0", "0", sortType, sortOrder, commandResultController);
    }

    public static ArrayList<FileItem> search(QCL_Session session, Context context, boolean isQsirchTag, String keyword, String folderPath, String searchPath, String searchType, String extensionName, String fileSizeType, String fileSize, String dateType, String dateZone1, String dateZone2, String ownerType, String owner, int sortType, int sortOrder, QBW_CommandResultController commandResultController) {
        ArrayList<FileItem> list = new ArrayList<FileItem>();

        try {
            folderPath = getAvailableFolderPath(folderPath);

            // A trailing separator is dropped, for example "/Public/" becomes "/Public".
            if(folderPath.endsWith("/"))
            {
                folderPath = FilenameUtils.getFullPathNoEndSeparator(folderPath);
            }

            String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile;
            String param;

            // search_ext is used only when the firmware check against 4.0.0 passes and the server
            // is not a ToGo box. Otherwise the legacy func=search is used, which returns at most
            // 100 rows.
            boolean supportSearchExt = QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()) && !session.isToGoBox();

            if(supportSearchExt) {
                String encodedKeyword = replaceBlank(URLEncoder.encode(keyword, "UTF-8"));
                String encodedSearchFolder = replaceBlank(URLEncoder.encode(folderPath, "UTF-8"));
                String encodedExtensionName = replaceBlank(URLEncoder.encode(extensionName, "UTF-8"));

                param = "func=search_ext" +
                        "&sid=" + session.getSid() +
                        "&keyword=" + encodedKeyword +
                        "&searchType=" + searchType +
                        "&fileSizeType=" + fileSizeType +
                        "&ownerType=" + ownerType +
                        "&dateType=" + dateType +
                        "&path=" + encodedSearchFolder;
                // The search folder is sent both as path and as the single entry of folders, so
                // folderCount stays 1.
                param += "&folderCount=" + 1 + "&folders=" + encodedSearchFolder +
                "&limit=65536&start=0&dateField=0&v=1";

                // Each optional filter is added only when its type selects it. searchType "1" adds
                // the extension, fileSizeType "2" or "3" adds the size, and ownerType "2" adds the
                // owner.
                if(searchType.equals("1")) {
                    param += "&extensionName=" + encodedExtensionName;
                }

                if(fileSizeType.equals("2") || fileSizeType.equals("3")) {
                    param += "&fileSize=" + fileSize;
                }

                if(ownerType.equals("2")) {
                    param += "&owner=" + owner;
                }

                // dateType "4" sends a range (date and date2), while "1" to "3" send a single
                // date. Any other value sends no date.
                if(dateType.equals("4")) {
                    param += "&date=" + dateZone1 + "&date2=" + dateZone2;
                } else {
                    if(dateType.equals("1") || dateType.equals("2") || dateType.equals("3")) {
                        param += "&date=" + dateZone1;
                    }
                }
                if(isQsirchTag) {
                    param += "&qsirch=1";
                }
            } else {
                String strPath = replaceBlank(URLEncoder.encode(folderPath, "UTF-8"));
                String encodedKeyword = replaceBlank(URLEncoder.encode(keyword, "UTF-8"));

                param = "func=search" +
                        "&sid=" + session.getSid() +
                        "&keyword=" + encodedKeyword +
                        "&source_path=" + strPath +
                        "&limit=100&start=0&v=1";
            }

            // sortType 0 sorts by name, natural on firmware 4.1.0 and later and by filename before
            // that. 1 sorts by modified time, 2 by size and 3 by type. Any other value adds no
            // sort parameter.
            switch(sortType)
            {
                case 0:
                    if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                        param += "&sort=natural";
                    } else {
                        param += "&sort=filename";
                    }
                    break;
                case 1:
                    param += "&sort=mt";
                    break;
                case 2:
                    param += "&sort=filesize";
                    break;
                case 3:
                    param += "&sort=filetype";
                    break;
            }
            // Only 0 means ascending; any other value sorts descending.
            if(sortOrder == 0)
            {
                param += "&dir=ASC";
            }else
            {
                param += "&dir=DESC";
            }
            destUrl += param;

            // The same preference goes both to the server as hidden_file and to the parser as 1 or
            // 0, so results and parsing agree.
            boolean showHiddenFile = false;
            if( context != null ) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                if(sharedPreferences != null){
                    showHiddenFile = sharedPreferences.getBoolean("show_hidden_files", false);
                }
            }

            if( showHiddenFile ){
                destUrl += "&hidden_file=1";
            }else {
                destUrl += "&hidden_file=0";
            }

            // Search passes 120000 ms for both connect and read, longer than the 60000 ms read
            // timeout of the default request.
            String xmlString = getRequest(destUrl, session, 120000, 120000);

            String serialNumber = session.getServer().getUniqueID();

            JSONObject jsonObject = new JSONObject(xmlString);
            String total = jsonObject.getString("total");
            // The total is published before any row is parsed. A non-numeric or missing total
            // throws and makes the method return null.
            NasFileListFragment.setTotal(Integer.valueOf(total)); // Set the total rows of search result.
            // No results give an empty list, while any failure gives null, so callers can tell the
            // two apart.
            if(Integer.valueOf(total) == 0) { // no result
                return list;
            }

            long time1 = System.currentTimeMillis();
            ObjectMapper objectMapper = new ObjectMapper();
            // Unknown fields are ignored and field names match regardless of case, so extra or
            // differently cased keys in the response do not abort parsing.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            SimpleModule module = new SimpleModule();

            list =  new ArrayList<>();
            boolean show_hidden_file = showHiddenFile;
            // The creator appends each parsed item to list, so list is the result and the value
            // returned by readValue is not needed.
            get_list.FileItemCreator creator = new get_list.FileItemCreator(list, session.getFirmwareVersion(),  show_hidden_file? 1:0, folderPath, searchPath, session, serialNumber, commandResultController);
            module.addDeserializer(get_list.Datas.class, creator);
            objectMapper.registerModule(module);

            // The creator fills the list while the response is parsed.
            objectMapper.readValue(xmlString, get_list.class);

            long time = System.currentTimeMillis()-time1;
            DebugLog.log("Jackson parser (search) time:"+time);

        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }

        return list;
    }

    public static String[] getDomainList(QCL_Session session, boolean[] hasResponse) {
        // Slot 0 holds the local IP list or host_ip, slot 1 mycloudnas_hn, slot 2 ddns_hn and slot
        // 3 external_ip. Slots stay "" when not filled.
        String[] domainArray = new String[4];
        String destUrl = "";
        String param = "";
        String response = "";

        try {
            String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            param = "func=get_domain_ip_list" +
                    "&sid=" + session.getSid();
            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + param;

            domainArray[0] = "";
            domainArray[1] = "";
            domainArray[2] = "";
            domainArray[3] = "";

            DebugLog.log("destUrl: " + destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("xmlString: " + response);

            if (!response.equals("")) {
                JSONObject json = new JSONObject(response);
                String localIPList = null;

                // getString throws when a key is absent, so local_ip_list is looked up only when
                // present. When it is absent or empty, host_ip is used.
                if(response.contains("local_ip_list")){
                    localIPList = json.getString("local_ip_list");
                }

                if(localIPList != null && !localIPList.equals("")) {
                    domainArray[0] = localIPList;
                } else {
                    String domain = json.getString("host_ip");
                    if (domain != null) {
                        domainArray[0] = domain;
                    }
                }

                // A missing key here throws. The slots already filled are kept, the later ones
                // stay "", and hasResponse is left unset.
                String myCloudDomain = json.getString("mycloudnas_hn");
                if (myCloudDomain != null) {
                    domainArray[1] = myCloudDomain;
                }

                String ddnsDomain = json.getString("ddns_hn");
                if (ddnsDomain != null) {
                    domainArray[2] = ddnsDomain;
                }

                String externalDomain = json.getString("external_ip");
                if (externalDomain != null) {
                    domainArray[3] = externalDomain;
                }
            }

            if (hasResponse != null) {
                // This is true whenever a non-empty body came back, even if no domain was found in
                // it.
                hasResponse[0] = !TextUtils.isEmpty(response);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return (domainArray);
    }

    public static ArrayList<String> getLocalIpList(QCL_Session session) {
        String destUrl = "";
        String param = "";
        String response = "";
        ArrayList<String> ipList = new ArrayList<String>();

        try {
            String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            param = "func=get_domain_ip_list" +
                    "&sid=" + session.getSid();
            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + param;

            DebugLog.log("destUrl: " + destUrl);
            response = getRequest(destUrl, session);
            DebugLog.log("xmlString: " + response);

            if (!response.equals("")) {
                JSONObject json = new JSONObject(response);
                String localIPList = null;
                localIPList = json.getString("local_ip_list");
                if(localIPList != null) {
                    // The list is comma separated and empty entries are dropped, so "a,,b" gives
                    // [a, b].
                    String[] ips = localIPList.split(",");
                    if(ips != null && ips.length > 0) {
                        for(int i = 0; i < ips.length; i++) {
                            String serverLanIp = ips[i];
                            if(serverLanIp != null && !serverLanIp.isEmpty()) {
                                ipList.add(serverLanIp);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return ipList;
    }

    public static String getRequest(String destUrl, QCL_Session session) {
        return getRequest(destUrl, session, 30);
    }

    public static String getRequest(String destUrl, QCL_Session session, int timeoutDuration) {
        // timeoutDuration is in seconds. The connect timeout is that many milliseconds and the
        // read timeout is twice as long. For example, the default of 30 gives 30000 ms to connect
        // and 60000 ms to read.
        return getRequest(destUrl, session, timeoutDuration*1000, timeoutDuration*1000*2);
    }

    public static String getRequest(String destUrl, QCL_Session session, int connectionTimeout, int socketTimeout) {
        HttpURLConnection conn = null;
        HttpsURLConnection connection = null;
        StringBuilder builder = null;
        BufferedReader reader = null;

        try {
            if (session.getSSL().equals("https://")) {
                URL url = new URL(destUrl);

                connection = (HttpsURLConnection) url.openConnection();

                // With a known server, certificate handling is keyed to its unique ID and
                // certificate-pass flag. Without one, the generic pass setup is used.
                if(session.getServer() != null) {
                    CommonResource.setConnectionInfo(connection, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                } else {
                    CommonResource.setConnectionPass(connection, null);
                }

                connection.setUseCaches(false);
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", "QNAP Qsync for Android " + QsyncApplication.getVersion());
                connection.setConnectTimeout(connectionTimeout);
                connection.setReadTimeout(socketTimeout);
                connection.connect();

                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            } else {
                URL url = new URL(destUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "QNAP Qsync for Android "+QsyncApplication.getVersion());
                conn.setConnectTimeout(connectionTimeout);
                conn.setReadTimeout(socketTimeout);
                conn.connect();
                // The status code is only logged. On an error status getInputStream throws, and
                // the catch below turns that into "".
                DebugLog.log("Connection_response_code" + conn.getResponseCode());
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            }

            builder = new StringBuilder();
            String line = null;
            while ((line=reader.readLine())!=null){
                // A "\n" is appended after each line, so the result always ends with a newline and
                // any "\r\n" becomes "\n".
                builder.append(line+"\n");
            }

            reader.close();

        } catch (SocketTimeoutException e) {
            DebugLog.log(e);
        } catch (ConnectException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        } 
        
        // Every failure, including timeouts and non-2xx statuses, ends here with an empty string
        // rather than null. Callers such as getDomainList compare with "" and rely on this.
        if(builder != null)
        {
        	return builder.toString();
        }
        else
        {
        	return "";
        }
    }

    //Returns the progress of the current download in percent.
    public static int getProgress(){
        return progressTemp;
    }

    public static File downloadFilefromServer(Context activityContext, QCL_Session session, FileItem fileItem) {
        QCL_PreDownloadListController preDownloadListController = QCL_PreDownloadListController.getInstance(activityContext);
        File localFile = FileController.getTempDirectoryFile(fileItem.getName());
        File tempDir = FileController.getTempDirectoryFile("");

        try {
            InputStream is;
            String strPath = "";
            progressTemp = 0;
            // The name sent to the server is taken from the temp file, which is named after the
            // item.
            String encodeName = replaceBlank(URLEncoder.encode(localFile.getName(), "UTF-8"));

            // A search result is fetched from its searchPath. Other items are fetched from their
            // targetPath.
            if(fileItem.getSearchPath() != null && fileItem.getSearchPath().length() > 0) {
                strPath = replaceBlank(URLEncoder.encode(fileItem.getSearchPath(), "UTF-8"));
            } else {
                strPath = replaceBlank(URLEncoder.encode(fileItem.getTargetPath(), "UTF-8"));
            }

            // mkdir creates only the last directory level, so the parent must already exist.
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }

            if (!localFile.exists()) {
                localFile.createNewFile();
                // The expected size comes from the item, not from the response, so the percentage
                // depends on the listed size being accurate.
                float fileLength = Float.parseFloat(fileItem.getSize());
                DebugLog.log("file length: " + fileLength);
                HttpURLConnection conn = CgiResult.genPostUrlDownloadOneFile(session, strPath, encodeName);

                if (conn != null) {
                    is = conn.getInputStream();
                } else {
                    is = null;
                }

                if (is == null) {
                    return null;
                } else {
                    FileOutputStream os = new FileOutputStream(localFile);
                    byte buffer[] = new byte[1024 * 8];
                    int read;
                    float progress = 0;

                    while ((read = is.read(buffer)) > 0) {
                        if(isloading) {
                            os.write(buffer, 0, read);
                            progress = progress + (float)read;
                            // For example, 4096 bytes read of a 16384-byte file gives 25.
                            progressTemp = (int)((progress / fileLength) * 100);
                        } else {
                            os.close();
                            is.close();
                            break;
                        }
                    }

                    if(isloading) {
                        os.flush();
                        os.close();
                    }
                }

                // The file time is set to the NAS time before it is recorded, so the stored cache
                // time reflects that value. This also runs after a cancelled transfer.
                localFile.setLastModified(Long.parseLong(fileItem.getTime()));

                if(preDownloadListController != null) {
                    if (session != null && session.getServer() != null) {
                        QCL_PreDownloadInfo preInfo = new QCL_PreDownloadInfo();
                        preInfo.setmServeruniqueId(session.getServer().getUniqueID());
                        preInfo.setFileName(localFile.getPath());
                        preInfo.setmLastNASFileTime(fileItem.getTime());
                        preInfo.setmLastCacheFileTime(String.valueOf(localFile.lastModified()));
                        preDownloadListController.insert(preInfo);
                    }
                }

                // After a cancel, the partial file and its record remain. On the next call the
                // length check fails and the file is fetched again.
                if(isloading) {
                    return localFile;
                } else {
                    return null;
                }
            } else {

                QCL_PreDownloadInfo info = null;
                if(preDownloadListController != null) {
                    info = preDownloadListController.query(session.getServer().getUniqueID(),localFile.getPath());
                }

                // A cached file is reused only when its length equals the listed size, a
                // pre-download record exists, and the recorded NAS time equals the item time.
                if (localFile.length() != Long.parseLong(fileItem.getSize()) || info == null || !info.getmLastNASFileTime().equals(fileItem.getTime())) {
                    //download file again.
                    boolean isDelSucess = localFile.delete();
                    // If the delete fails, nothing is downloaded and the method falls through to
                    // return null.
                    if (isDelSucess) {
                        localFile.createNewFile();

                        float fileLength = Float.parseFloat(fileItem.getSize());

                        DebugLog.log("file length: " + fileLength);
                        HttpURLConnection conn = CgiResult.genPostUrlDownloadOneFile(session, strPath, encodeName);

                        if (conn != null) {
                            is = conn.getInputStream();
                        } else {
                            is = null;
                        }

                        if (is == null) {
                            return null;
                        } else {
                            FileOutputStream os = new FileOutputStream(localFile);
                            byte buffer[] = new byte[1024 * 8];
                            int read;
                            float progress = 0;

                            while ((read = is.read(buffer)) > 0) {
                                if(isloading) {
                                    os.write(buffer, 0, read);
                                    progress = progress + (float)read;
                                    progressTemp = (int)((progress / fileLength) * 100);
                                } else {
                                    os.close();
                                    is.close();
                                    break;
                                }
                            }

                            if(isloading) {
                                os.flush();
                                os.close();
                            }
                        }

                        localFile.setLastModified(Long.parseLong(fileItem.getTime()));

                        if(preDownloadListController != null) {
                            if (session != null && session.getServer() != null) {
                                QCL_PreDownloadInfo preInfo = new QCL_PreDownloadInfo();
                                preInfo.setmServeruniqueId(session.getServer().getUniqueID());
                                preInfo.setFileName(localFile.getPath());
                                preInfo.setmLastNASFileTime(fileItem.getTime());
                                preInfo.setmLastCacheFileTime(String.valueOf(localFile.lastModified()));
                                preDownloadListController.insert(preInfo);
                            }
                        }

                        if(isloading) {
                            return localFile;
                        } else {
                            return null;
                        }
                    }
                } else {
                    // This is a cache hit, so no request is made.
                    return localFile;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } 
        return null;
    }

    public static File downloadSubtitlefromServer(QCL_Session session, String strPath, String strName, String fileName, String tmTime){
        // Subtitles go to a fixed tmp folder on external storage, under the requested file name.
        File tempDestFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Qsync/tmp/" + fileName);
        File tempDirCheck = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Qsync/tmp/");
        String destUrl = "";
        String param = "";

        File retFile  = null;
        try {

            String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
            byte[] buffer = null;
            int progress = 0;
            progressTemp = 0;
            InputStream is;

            strName = replaceBlank(URLEncoder.encode(strName, "UTF-8"));
            strPath = replaceBlank(URLEncoder.encode(strPath, "UTF-8"));

            if (!tempDirCheck.exists()) {
                tempDirCheck.mkdir();
            }

            // An existing file is kept here and then truncated when the output stream opens.
            tempDestFile.createNewFile();
            param = "func=download" +
                    "&sid=" + session.getSid() +
                    "&isfolder=0" +
                    "&source_path=" + strPath +
                    "&source_file=" + strName +
                    "&source_total=1";
            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + param;
            URL url = new URL(destUrl);
            URLConnection conn = url.openConnection();

            if (conn != null) {
                is = conn.getInputStream();
            } else {
                is = null;
            }

            if (is == null) {
                return null;
            } else {
                // The percentage here uses the Content-Length header. If the header is missing or
                // not a number, parsing throws and the method returns null.
                long fileLength = Long.parseLong(conn.getHeaderField("Content-Length"));
                FileOutputStream os = new FileOutputStream(tempDestFile);
                float total = 0;
                buffer = new byte[1024 * 8];
                int read;
                while ((read = is.read(buffer)) > 0) {
                    if(isloading) {
                        os.write(buffer, 0, read);
                        total = total + (float)read;
                        progress = (int) ((total / fileLength) * 100);
                        progressTemp = progress;
                    } else {
                        os.close();
                        is.close();
                        break;
                    }
                }
                if(isloading) {
                    os.flush();
                    os.close();
                }
            }
            tempDestFile.setLastModified(Long.parseLong(tmTime));
            DebugLog.log(" 1223 downloadSubtitlefromServer()2 tmTime:"+tmTime);
            
            // The file is returned only when the transfer was not cancelled; otherwise the result
            // is null.
            if(ListController.isloading) {
                retFile = tempDestFile;
            }

            DebugLog.log(" 1223 downloadSubtitlefromServer()2 tempDestFile.lastModified():" + tempDestFile.lastModified());
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
        return retFile;
    }
}
