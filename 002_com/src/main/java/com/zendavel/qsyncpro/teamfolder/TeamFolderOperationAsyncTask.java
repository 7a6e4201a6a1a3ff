/*
 * Runs one team-folder request against a NAS server on an AsyncTask worker thread and reports the
 * outcome to a callback on the UI thread. The constructor fills a map from each ActionCode to a
 * small doOperationTask object. doInBackground acquires a session, takes the first action code and
 * invokes the matching object. All operations share the same session, command-result controller
 * ctx, request parameters and TeamFolderInfo, and each writes its action result into the one
 * TeamFolderOperationTaskResult. errorCodeMapping translates server statuses to app result codes,
 * and several operations then update local team-folder state through TeamFolderManager.
 */
package com.zendavel.qsyncpro.teamfolder;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.AcceptShareReturnValue;
import com.zendavel.qsyncpro.filestation.AdInfoResponse;
import com.zendavel.qsyncpro.filestation.DenyShareReturnValue;
import com.zendavel.qsyncpro.filestation.LeaveShareReturnValue;
import com.zendavel.qsyncpro.filestation.QtsFileStationDefineValue;
import com.zendavel.qsyncpro.filestation.RemoveEventReturnValue;
import com.zendavel.qsyncpro.filestation.ShareMemberReturnValue;
import com.zendavel.qsyncpro.filestation.ShareToReturnValue;
import com.zendavel.qsyncpro.filestation.UnShareReturnValue;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_user_list;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder_get_info;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder_get_member;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.zendavel.qsyncpro.operation.OperationTaskInitInfo;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskDefineValue.ActionCode;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callbacks fire in this order: onPreparing before the work, then either onCompleted with the
 * result or onCancelled. A cancelled AsyncTask skips onPostExecute, so only one of those two runs.
 */
public class TeamFolderOperationAsyncTask extends AsyncTask<ActionCode, Integer, TeamFolderOperationTaskResult> {
    private static final String TAG = "TeamFolderOperationAsyncTask - ";
    /**
     * Filled once by the constructor and keyed by action code, so the code passed to execute
     * chooses which operation runs.
     */
    private HashMap<ActionCode, doOperationTask> operationMap = new HashMap<ActionCode, doOperationTask>();
    private TeamFolderOperationTaskCallback operationTaskCallback = null;
    private Context context = null;
    private QCL_Server server = null;
    /**
     * Stays null when no network is available at the start of doInBackground. It is then passed as
     * null to every ListController call and stored in the result.
     */
    @Nullable
    private QCL_Session session = null;
    private TeamFolderOperationTaskParam param = null;
    /**
     * Shared output object: each operation fills only the fields it fetched, and doInBackground
     * attaches it to the result after the operation returns.
     */
    private TeamFolderInfo taskFolderList = new TeamFolderInfo();
    private TeamFolderOperationTaskResult taskResult = new TeamFolderOperationTaskResult();
    /**
     * Holds the outcome of the latest request made with it. Every operation reads its error code
     * right after a ListController call, so the code read belongs to that call.
     */
    private QBW_CommandResultController ctx = null;
    private boolean cancel = false;

    // Shows request errors (with the server response, if any) as a debug toast and in the log
    private Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            // Without a context no string resource can be read, so the message is dropped.
            if (context == null){
                return;
            }
            // The message object must be an Exception or null; an exception without a message
            // produces no toast and no log line.
            Exception ex = (Exception) msg.obj;
            if (ex != null && ex.getMessage() != null){
                String errorMessage = context.getString(R.string.error_generic) + ex.getMessage();
                Bundle data = msg.getData();
                if (data != null){
                    // When the sender put a server reply under the "response" key, it is appended
                    // so the raw reply appears beside the error text.
                    String response = data.getString("response");
                    if (response != null){
                        errorMessage = errorMessage + " response: " + response;
                    }
                }
                ConfigDebugToast.show(context, errorMessage, 1);
                DebugLog.log(errorMessage);
            }
        }
    };

    public TeamFolderOperationAsyncTask(OperationTaskInitInfo initInfo, TeamFolderOperationTaskParam param, TeamFolderOperationTaskCallback callback){
        this.context = initInfo.getContext();
        this.server = initInfo.getServer();
        this.param = param;
        this.operationTaskCallback = callback;
        // The map is built before execute can be called, so doInBackground can rely on it; no
        // network work happens in the constructor.
        prepareOperationMap();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (operationTaskCallback!=null){
            // Runs on the UI thread before doInBackground starts.
            operationTaskCallback.onPreparing();
        }
    }

    @Override
    protected void onPostExecute(TeamFolderOperationTaskResult teamFolderOperationTaskResult){
        super.onPostExecute(teamFolderOperationTaskResult);
        if (operationTaskCallback!=null){
            // Receives the same object doInBackground returned, including when that method caught
            // an exception.
            operationTaskCallback.onCompleted(teamFolderOperationTaskResult);
        }
    }

    @Override
    protected TeamFolderOperationTaskResult doInBackground(ActionCode... params) {
        try {
            // Created on first use and reset otherwise, so no error code from an earlier request
            // carries into this run.
            if (ctx==null){
                ctx = new QBW_CommandResultController();
            }else {
                ctx.reset();
            }
            // With no network the session is not acquired and keeps its previous value, null on a
            // first run, yet the operation still runs with it.
            if (QCL_NetworkCheck.isNetworkAvailable(this.context)){
                session = SessionManager.getSingletonObject().acquireSession(server, ctx);
            }
            // The action code is recorded before dispatch, so the callback can tell which request
            // the result belongs to even when the operation throws.
            taskResult.actionCode = params[0];
            if (params[0]!=null && params[0]!= ActionCode.NONE) {
                // Only the first code passed to execute is used; any further codes are ignored.
                operationMap.get(params[0]).invoke();
            }else{
                DebugLog.log("Shall not happen! params[0] is null!");
            }
            // These two fields are set only when the operation returns normally; an exception
            // skips both.
            taskResult.teamFolderInfo = taskFolderList;
            taskResult.session = session;
        }catch (Exception ex){
            // Exceptions are logged rather than rethrown, so onPostExecute still gets taskResult.
            // Every operation assigns actionResult as its last step, so after a throw it keeps
            // whatever it held before.
            DebugLog.log(ex);
        }
        return taskResult;
    }

    @Override
    protected void onCancelled() {
        // The callback is told first, then ctx is cancelled so a request still using it can stop.
        if (operationTaskCallback!=null){
            operationTaskCallback.onCancelled();
        }
        if (ctx!=null){
            ctx.cancel();
        }
        cancel = true;
        super.onCancelled();
    }

    /**
     * Each implementation reads param, calls one or more ListController methods with the shared
     * session and ctx, and stores data in taskFolderList and a code in taskResult.actionResult.
     */
    interface doOperationTask{
        void invoke();
    }

    private void prepareOperationMap(){
        // GET_SHARE_FOLDER_INFO and UNSHARE_TEAM_FOLDER_BY_DIR both start with getShareFolderInfo,
        // but only the latter goes on to an unshare request.
        operationMap.put(ActionCode.GET_TEAM_FOLDER_LIST, new GetTeamFolderList());
        operationMap.put(ActionCode.GET_SHARE_MEMBER_USER_LIST, new GetShareMemberUserList());
        operationMap.put(ActionCode.GET_AD_INFO, new GetAdInfo());
        operationMap.put(ActionCode.ACCEPT_TEAM_FOLDER, new AcceptShare());
        operationMap.put(ActionCode.DENY_TEAM_FOLDER, new DenyShare());
        operationMap.put(ActionCode.LEAVE_TEAM_FOLDER, new LeaveShare());
        operationMap.put(ActionCode.REMOVE_LOG, new RemoveEvent());
        operationMap.put(ActionCode.UNSHARE_TEAM_FOLDER, new Unshare());
        operationMap.put(ActionCode.UNSHARE_TEAM_FOLDER_BY_DIR, new UnshareByDir());
        operationMap.put(ActionCode.SET_SHARE_MEMBER_LIST, new SetShareMemberInfo());
        operationMap.put(ActionCode.GET_USER_LIST, new GetUserList());
        operationMap.put(ActionCode.SHARE_TO, new ShareTo());
        operationMap.put(ActionCode.GET_SHARE_FOLDER_INFO, new GetShareFolderInfo());
        operationMap.put(ActionCode.IS_SHARE_FOLDER_CAN_SHARE, new GetIsFolderCanShare());
    }

    // Maps a server status code to the app's action result code
    private int errorCodeMapping(int code){
        // Worked examples: statuses -1 and -9 both give -1, and -2 gives -3. Any status not
        // listed, such as 5 or -15, falls to the default and gives 0, the same value as status 0.
        int ret=-1;
        switch(code){
            case 0:
                ret = 0x00;
                break;
            case -1:
            case -9:
                ret = -1;
                break;
            case -2:
                ret = -3;
                break;
            case -3:
                ret = -17;
                break;
            case -4:
                ret = -19;
                break;
            case -5:
                ret = -27;
                break;
            case -6:
                ret = -21;
                break;
            case -7:
                ret = -6;
                break;
            case -8:
                ret = -20;
                break;
            case -10:
                ret = -22;
                break;
            case -11:
                ret = -28;
                break;
            case -12:
                ret = -29;
                break;
            case -13:
                ret = -30;
                break;
            case -14:
                ret = -31;
                break;
            case -20:
                ret = -23;
                break;
            case -21:
                ret = -24;
                break;
            default:
                ret = 0;
                break;
        }
        return ret;
    }

    private class RemoveEvent implements doOperationTask {
        @Override
        public void invoke(){
            // Stays -1 unless ctx reports 81 after removeEvent, in which case it becomes the
            // mapped server status.
            int action = -1;
            RemoveEventReturnValue returnValue = ListController.removeEvent(session, context, param.getEventId(), requestHandler, ctx); // ActionCode.REMOVE_LOG
            if (ctx.getErrorCode() == 81){
                taskFolderList.setRemoveEventReturnInfo(returnValue);
                taskFolderList.setPosition(param.getPosition());
                action = errorCodeMapping(returnValue.getStatus());
            }
            taskResult.actionResult = action;
        }
    }

    private class UnshareByDir implements doOperationTask {
        @Override
        public void invoke(){
            int action = -1;
            qbox_team_folder_get_info teamFolderGetInfo = ListController.getShareFolderInfo(session, context, param.getFolderPath(), requestHandler, ctx); //ActionCode.GET_SHARE_FOLDER_INFO
            // Only code 81 with a parsed info goes on to the unshare call; 97 alone yields -17
            // without an unshare request, and anything else keeps -1.
            if (ctx.getErrorCode() == 81 && teamFolderGetInfo != null){
                // The share id comes from the looked-up folder info rather than from param.
                // Because ctx is reused, the next check reads the unshare call's error code.
                UnShareReturnValue unShareReturnValue = ListController.unshare(session, context, teamFolderGetInfo.getShare_id(),requestHandler,ctx);
                if (ctx.getErrorCode() == 81){
                    taskFolderList.setUnshareReturnInfo(unShareReturnValue);
                    taskFolderList.setPosition(param.getPosition());
                    action = errorCodeMapping(unShareReturnValue.getStatus());
                }
            }else if (ctx.getErrorCode() == 97){
                action = -17;
            }
            taskResult.actionResult = action;
        }
    }

    private class Unshare implements doOperationTask {
        @Override
        public void invoke(){
            int action = -1;
            UnShareReturnValue unShareReturnValue = ListController.unshare(session, context, param.getShareId(), requestHandler, ctx); // ActionCode.UNSHARE_TEAM_FOLDER
            if (ctx.getErrorCode() == 81){
                taskFolderList.setUnshareReturnInfo(unShareReturnValue);
                taskFolderList.setPosition(param.getPosition());
                action = errorCodeMapping(unShareReturnValue.getStatus());
                // The path is built from the share id and normalised with SyncUtils.formatDir; the
                // leave, accept and share paths append the slash directly instead.
                String tfPath = SyncUtils.formatDir("qtf://" + param.getShareId());
                // Runs whenever ctx reported 81, whatever status the server returned. It gets its
                // own controller, so its outcome does not overwrite ctx and onCancelled's
                // ctx.cancel does not reach it.
                TeamFolderManager.getInstance().OnUnShareTeamFolder(false, session, context, param.getShareId(), tfPath, new QBW_CommandResultController());
            }
            taskResult.actionResult = action;
        }
    }

    private class LeaveShare implements doOperationTask {
        @Override
        public void invoke(){
            int action=-1;
            LeaveShareReturnValue ret = ListController.leaveShare(session, context, param.getEventId(), param.getShareId(), requestHandler, ctx);  // ActionCode.LEAVE_TEAM_FOLDER
            if (ctx.getErrorCode() == 81) {
                taskFolderList.setLeaveReturnInfo(ret);
                taskFolderList.setPosition(param.getPosition());
                action = errorCodeMapping(ret.getStatus());
                String tfPath = "qtf://" + param.getShareId() + "/";
                // As with unshare, local cleanup runs whenever ctx reported 81, regardless of the
                // status mapped above.
                TeamFolderManager.getInstance().OnLeaveTeamFolder(false, session, context, param.getEventId(), param.getShareId(), tfPath, new QBW_CommandResultController());
            }
            taskResult.actionResult = action;
        }
    }

    private class DenyShare implements doOperationTask {
        @Override
        public void invoke(){
            int action=-1;
            // A deny only records the reply and mapped status; no TeamFolderManager call follows.
            DenyShareReturnValue ret = ListController.denyShare(session, context, param.getEventId(), param.getShareId(), requestHandler, ctx );  //ActionCode.DENY_TEAM_FOLDER
            if (ctx.getErrorCode() == 81)  {
                taskFolderList.setDenyReturnInfo(ret);
                taskFolderList.setPosition(param.getPosition());
                action = errorCodeMapping(ret.getStatus());
            }

            taskResult.actionResult = action;
        }
    }

    private class AcceptShare implements doOperationTask {
        @Override
        public void invoke(){
            int action=-1;
            AcceptShareReturnValue ret = ListController.acceptShare(session, context, param.getEventId(), param.getDisplayName(), param.getShareId(), requestHandler, ctx );  // ActionCode.ACCEPT_TEAM_FOLDER
            if (ctx.getErrorCode() == 81) {
                taskFolderList.setAcceptReturnInfo(ret);
                taskFolderList.setPosition(param.getPosition());
                action = errorCodeMapping(ret.getStatus());
                // Status -6 maps to -21 and status -2 maps to -3, and for those two the local
                // accept is skipped. Any other mapped value registers the folder locally,
                // including 0 from an unlisted status.
                if (action != -21 && action != -3){
                    String tfPath = "qtf://" + param.getShareId() + "/";
                    TeamFolderManager.getInstance().OnAcceptTeamFolder(session, context, tfPath, param.getDisplayName());
                }
            }
            taskResult.actionResult = action;
        }
    }
    private class ShareTo implements doOperationTask {
        @Override
        public void invoke(){
            int action=-1;
            // The request targets param's folder path, but the local path handed to
            // TeamFolderManager below is built from param's share id. The returned pid is kept in
            // the shared info.
            ShareToReturnValue ret = ListController.shareTo(session, context, param.getUserNumber(), param.getUserList(), param.getFolderPath(), requestHandler, ctx );  // ActionCode.SHARE_TO
            if (ctx.getErrorCode() == 81) {
                taskFolderList.setPid(ret.getPid());
                action = errorCodeMapping(ret.getStatus());
                String tfPath = "qtf://" + param.getShareId() + "/";
                TeamFolderManager.getInstance().OnShareTeamFolder(session, context, tfPath, param.getDisplayName());
            }
            taskResult.actionResult = action;
        }
    }

    private class GetIsFolderCanShare implements doOperationTask {
        @Override
        public void invoke(){
            int action=-1;
            // The server answer is kept raw in the info rather than mapped, and action becomes 0
            // whenever ctx reports 81.
            int returnStatus = ListController.isFolderCanBeShare(session, context, param.getFolderPath(), requestHandler, ctx ); // ActionCode.IS_SHARE_FOLDER_CAN_SHARE
            if (ctx.getErrorCode() == 81) {
                taskFolderList.setResponseStatus(returnStatus);
                action = 0;
            }
            else if (ctx.getErrorCode() == 97){
                action = -17;
            }
            // The queried path is stored on every outcome, failures included, so the result always
            // names the folder it concerns.
            taskFolderList.setFolderPath(param.getFolderPath());
            taskResult.actionResult = action;
        }
    }

    private class GetShareFolderInfo implements doOperationTask {
        @Override
        public void invoke(){
            int action=-1;
            qbox_team_folder_get_info teamFolderGetInfo = ListController.getShareFolderInfo(session, context, param.getFolderPath(), requestHandler, ctx );  // ActionCode.GET_SHARE_FOLDER_INFO
            if (ctx.getErrorCode() == 81) {
                // No null check is made here, unlike UnshareByDir, so the info is stored as
                // returned and action is still 0.
                taskFolderList.setShareFolderInfo(teamFolderGetInfo);
                action = 0;
            }
            else if (ctx.getErrorCode() == 97){
                action = -17;
            }
            taskFolderList.setFolderPath(param.getFolderPath());
            taskResult.actionResult = action;
        }
    }

    private class SetShareMemberInfo implements doOperationTask {
        @Override
        public void invoke(){
            int action=-1;
            ShareMemberReturnValue ret = ListController.setShareMemberInfo(session, context, param.getShareId(), param.getUserNumber(), param.getShareMemberInfoList(), requestHandler, ctx );  // ActionCode. SET_SHARE_MEMBER_LIST
            if (ctx.getErrorCode() == 81) {
                // As in ShareTo, only the pid and the mapped status are kept from the reply.
                taskFolderList.setPid(ret.getPid());
                action = errorCodeMapping(ret.getStatus());
            }
            taskResult.actionResult = action;
        }
    }

    private class GetAdInfo implements doOperationTask {
        @Override
        public void invoke(){
            int action=-1;
            AdInfoResponse response = ListController.getAdInfo(session, context, requestHandler, ctx );  // ActionCode.GET_AD_INFO
            if (ctx.getErrorCode() == 81) {
                // Count and status arrive as strings and are parsed. A non-numeric value throws
                // NumberFormatException, which doInBackground catches, so this run never assigns
                // actionResult.
                taskFolderList.setTotalCounts(Integer.parseInt(response.getCount()));
                taskFolderList.setAdInfo(response);
                action = errorCodeMapping(Integer.parseInt(response.getStatus()));
            }
            taskResult.actionResult = action;
        }
    }

    private class GetShareMemberUserList implements doOperationTask {
        @Override
        public void invoke(){
            int action=-1;
            // Paging bounds, user type, NetBIOS name, domain and filter all come from param; the
            // total stored below is taken from the reply.
            qbox_team_folder_get_member memberInfoList = ListController.getShareMemberInfo(session, context, param.getShareId(), param.getLower(), param.getUpper(), param.getUserType(),
                    param.getNetbios(), param.getDomain(), param.getFilter(), requestHandler, ctx );  // ActionCode.GET_SHARE_MEMBER_USER_LIST
            if (ctx.getErrorCode() == 81) {
                taskFolderList.setTotalCounts(memberInfoList.getTotal());
                taskFolderList.setShareMemberUserInfo(memberInfoList);
                action = 0;
            }
            taskResult.actionResult = action;
        }
    }

    private class GetUserList implements doOperationTask {
        @Override
        public void invoke(){
            int action=-1;
            // The argument order differs from getShareMemberInfo: here the user type comes before
            // the lower and upper bounds.
            qbox_get_user_list info = ListController.getUserList(session, context, param.getUserType(), param.getLower(), param.getUpper(),
                    param.getNetbios(), param.getDomain(), param.getFilter(), requestHandler, ctx );  // ActionCode.GET_USER_LIST
            if (ctx.getErrorCode() == 81) {
                taskFolderList.setTotalCounts(info.getTotal());
                taskFolderList.setUserListInfo(info);
                action = 0;
            }
            taskResult.actionResult = action;
        }
    }

    /**
     * Decides AD support from param's ad info, or from a fresh getAdInfo call when param has none.
     * It then picks a title by user type and requests the member page, storing its total.
     */
    private class GetShareMemberUserInfo implements doOperationTask {
        @Override
        public void invoke(){
            int action=-1;
            ShareMemberInformationList localUserList = new ShareMemberInformationList();
            ArrayList<String> targetDomainValue = new ArrayList<>();

            boolean isSupportAD = false;
            if (param.getAdInfo() == null) {
                // This call and the member request below share ctx, so the 81 check after the
                // member request reflects that request alone.
                AdInfoResponse adInfoResult = ListController.getAdInfo(session, context, requestHandler, ctx );
                if (ctx.getErrorCode()==81) {
                    isSupportAD = (adInfoResult.getAdInfoDatasResult().size()>0);
                }
            }else{
                isSupportAD = (param.getAdInfo().getAdInfoDatasResult().size()>0);
            }

            String targetTitle="";
            switch (param.getUserType()) {
                case LOCAL_USER:
                    targetTitle = context.getString(R.string.local_users);
                    break;
                case DOMAIN_USER:
                    // A NetBIOS name, when present, is put in front of the generic users string;
                    // otherwise the domain-users string is used.
                    if(!param.getNetbios().equals("")){
                        targetTitle = param.getNetbios()+" "+context.getString(R.string.users);
                    }else{
                        targetTitle = context.getString(R.string.domain_users);
                    }
                    break;
                default:
                    break;
            }

            qbox_team_folder_get_member memberInfoList = ListController.getShareMemberInfo(session, context, param.getShareId(), param.getLower(), param.getUpper(), param.getUserType(), param.getNetbios(), param.getDomain(), param.getFilter(), requestHandler, ctx );
            if (ctx.getErrorCode()==81) {
                taskFolderList.setTotalCounts(memberInfoList.getTotal());
                action = 0;
            }
            taskResult.actionResult = action;
        }

    }

    private class GetTeamFolderList implements doOperationTask {
        @Override
        public void invoke(){
            int error_result=-1;
            // This call takes no requestHandler, and its fourth argument is fixed at 0; event type
            // and paging bounds come from param.
            qbox_team_folder teamFolders = ListController.getTeamFolderList(session, context, param.getEventType(), 0, param.getLower(), param.getUpper() ,ctx);
            if (ctx.getErrorCode()==81) {
                taskFolderList.setTotalCounts(teamFolders.getTotal());
                taskFolderList.setTeamFolderList(teamFolders.getTeam_folder());
                error_result = 0;
                // Only the SHARE and SHARED event types also refresh stored preferences, each into
                // its own list keyed by the server's unique id; other event types just return the
                // list. Both convert the folders with the same "/home/.Qsync/" base path.
                if (param.getEventType() == QtsFileStationDefineValue.EventType.SHARE){
                    ArrayList<FileItem> teamFolderList = qbox_team_folder.transferTeamFolderListToQCL_FileItemList(teamFolders.getTeam_folder(), "/home/.Qsync/");
                    TeamFolderManager.getInstance().updateSharedTeamFolderPref(context, server.getUniqueID(), teamFolderList);
                }else if (param.getEventType() == QtsFileStationDefineValue.EventType.SHARED){
                    ArrayList<FileItem> teamFolderList = qbox_team_folder.transferTeamFolderListToQCL_FileItemList(teamFolders.getTeam_folder(), "/home/.Qsync/");
                    TeamFolderManager.getInstance().updateAcceptTeamFolderPref(context, server.getUniqueID(), teamFolderList);
                }
            }

            taskResult.actionResult = error_result;

        }
    }
}
