/*
 * Declares what the mail station client does against a NAS: login and logout, account, folder and
 * signature lookup, listing, reading, searching, sending and moving mails, attachment upload and
 * NAS file browsing, and push device registration. Results come back as this package's MMS value
 * classes. All methods but logout and getStationInformation take a QtsHttpCancelController, so
 * such calls can be stopped, and the transfer calls also take a progress listener. Every method
 * except getStationInformation is declared to throw Exception, so callers must handle network and
 * NAS failures for each call.
 */
package com.zendavel.qdk.qtshttp.mailstation;

import com.zendavel.qdk.qtshttp.IQtsHttpTransferedProgressListener;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.lanmetro.common.library.datastruct.QCL_FileItem;
import java.util.ArrayList;
import java.util.Map;

/** The calls of the mail station client. */
public interface MailStationInterface {
    /**
     * login takes a cancel controller, but logout doesn't, so a logout can't be stopped through
     * this interface.
     */
    void login(QtsHttpCancelController cancelController) throws Exception;

    void logout() throws Exception;

    MMSMailAccountInfo getAccountInfoList(QtsHttpCancelController cancelController) throws Exception;

    Map<String, String> getDomainList(QtsHttpCancelController cancelController) throws Exception;

    /**
     * Pages by pageNum and pageSize and returns an MMSMailInfo whose total is set apart from the
     * list it holds.
     */
    MMSMailInfo getMailList(int accountId,int pageNum, int pageSize, int interval, int searchFilter, String folder, int receiveType, QtsHttpCancelController cancelController) throws Exception;

    MMSNASFileInfo getNASFileListInFolder(String directory, int offset, int count, int sortType, int sortMode, boolean bIsHiddenMode, QtsHttpCancelController cancelController) throws Exception;

    MMSNASFileInfo getNASShareRootFolderList(QtsHttpCancelController cancelController) throws Exception;

    /**
     * uid is a long here while MMSMailEntry stores it as an int, so entry.getUid() widens without
     * loss; the content comes back as one String.
     */
    String getMailContent(long uid, int accountId, String mimeType, int unread,String folder, QtsHttpCancelController cancelController) throws Exception;

    MMSMailAttachmentInfo getMailAttachmentList(long uid,int accountId,String folder, QtsHttpCancelController cancelController) throws Exception;

    MMSStationInfo getStationInformation();

    String getMacAddress0(QtsHttpCancelController cancelController) throws Exception;

    /**
     * Returns a URL string, not a file; a URL of this kind can be given to downloadFile along with
     * a local path.
     */
    String getDownloadFileURL(long uid, int accountId, int part, int download,String folder, QtsHttpCancelController cancelController) throws Exception;

    void replyMail(MMSMailEntry entry, int accountId, String all, boolean taskSource, MMSBasicMailEntry basicMailEntry, String compose_id, String attachmentIdList,boolean draft,String identityId, QtsHttpCancelController cancelController) throws Exception;

    MMSAccountFolderInfo getAccountFolderList(int accountID,String subscribe, QtsHttpCancelController cancelController) throws Exception;

    /**
     * deleteMail, archiveMail, moveMail, copyMail, restoreMail and markMail each act on a list of
     * MMSMailEntry; moveMail and copyMail also take a target folder, restoreMail a folder name and
     * markMail a flag String.
     */
    void deleteMail(ArrayList<MMSMailEntry> mailEntries,int accountID,int receivetype, QtsHttpCancelController cancelController) throws Exception;

    void archiveMail(ArrayList<MMSMailEntry> mailEntries, int accountID, int receivetype, QtsHttpCancelController cancelController) throws Exception;

    void moveMail(ArrayList<MMSMailEntry> mailEntries, int accountID, String targetFolder, int receivetyp, QtsHttpCancelController cancelController) throws Exception;

    void copyMail(ArrayList<MMSMailEntry> mailEntries, int accountID, String targetFolder, int receivetyp, QtsHttpCancelController cancelController) throws Exception;

    void forwardMail(MMSMailEntry sourceEntry, int accountId, boolean take_source, MMSBasicMailEntry basicMailEntry, String compose_id, String attachment_ids, String mime_id, boolean draft, String identityId, QtsHttpCancelController cancelController) throws Exception;

    void restoreMail(ArrayList<MMSMailEntry> mailEntries,int accountID,String folderName, QtsHttpCancelController cancelController) throws Exception;

    void markMail(ArrayList<MMSMailEntry> mailEntries, int accountID,String flag, QtsHttpCancelController cancelController) throws Exception;

    void composeMail(int accountId, MMSBasicMailEntry basicMailEntry, String candidate, String p2kid, boolean draft, String identityId, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Takes the same basic entry, candidate and p2kid as composeMail, but has no draft flag and no
     * identityId.
     */
    void saveMailToDraft(int accountId, MMSBasicMailEntry basicMailEntry, String candidate, String p2kid,QtsHttpCancelController cancelController) throws Exception;

    ArrayList<MMSSignatureInfo> getSignatureInfo(int accountId,QtsHttpCancelController cancelController) throws Exception;

    MMSMailInfo searchMail(int accountId, String folder, int interval, int searchFilter, String searchText, MMSSearchFilterEntry searchFilterEntry, int folderType, int pageNum, int pageSize, int receiveType, QtsHttpCancelController cancelController) throws Exception;

    /**
     * The files come as QCL_FileItem items, the type that MMSNASFileInfo lists, and the result is
     * a list of MMSMailAttachmentEntry.
     */
    ArrayList<MMSMailAttachmentEntry> attachNasFile(int accountId, String composeId, ArrayList<QCL_FileItem> tmpToAttachFileList, String useWhichCloudForLink, boolean flag, QtsHttpCancelController controller, IQtsHttpTransferedProgressListener processListener) throws Exception;

    MMValidateResult saveTokenToAccount(int accountId, String password, QtsHttpCancelController controller) throws Exception;

    MMSCloudLinkInfo getCloudLinkStatus(int accountId, QtsHttpCancelController controller) throws Exception;

    /**
     * Sends the local file at file_path and returns its attachment entry; isSSLMode comes from the
     * caller, not from the session.
     */
    MMSMailAttachmentEntry uploadAttachment(int accountId, String composeId, String linkType, String tempDir,String file_path, boolean isSSLMode, QtsHttpCancelController cancelController, IQtsHttpTransferedProgressListener processListener) throws Exception;

    void sendDraftMail(String drafrMailUid,int accountId, MMSBasicMailEntry basicMailEntry, String candidate, String p2kid, String mime_id,boolean draft,String identityId, QtsHttpCancelController cancelController) throws Exception;

    String getPushServiceStatus(QtsHttpCancelController cancelController) throws Exception;

    /**
     * Every device field, enabled included, is passed as a String and the result is a String;
     * deleteDevice returns a boolean, while getDeviceStatus and setDeviceStatus each return a
     * String for a pair id.
     */
    String createDevice(String device_and_app_uid, String device_name, String os_type, String push_token, String app_version, String device_type, String os_version,String enabled,QtsHttpCancelController cancelController) throws Exception;

    boolean deleteDevice(String pairID,QtsHttpCancelController cancelController) throws Exception;

    String getDeviceStatus(String pairId,QtsHttpCancelController cancelController) throws Exception;

    String setDeviceStatus(String pairId, boolean enable, QtsHttpCancelController cancelController) throws Exception;

    MMSPushNotificationInfo getAccountConfig(QtsHttpCancelController cancelController)throws Exception;

    boolean setAccountConfig(MMSPushNotificationInfo accountInfo,QtsHttpCancelController cancelController)throws Exception;

    /**
     * The local path comes first and the URL second, the reverse of the url-then-filePath order of
     * MMSHTTTPHelper.doDownloadFile, so the two are easy to swap by mistake.
     */
    void downloadFile(String filePath ,String url, QtsHttpCancelController cancelController, IQtsHttpTransferedProgressListener listener) throws Exception;
}

