package com.zendavel.qdk.qtshttpapi.photostation;

import android.content.Context;
import com.zendavel.qdk.qtshttpapi.util.ResultEventObjectListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;

/**
 * Sends Photo Station API requests for one session and reports each outcome through
 * ResultEventObjectListener.executeFinished with a numeric code and a null payload. Code 1 means
 * the call succeeded and 8 means any failure. Code 11 comes only from the two album-removal
 * methods. Each method waits for Command_Execution to return before reporting.
 */
public class ResultController {

    /**
     * Passed as-is as the context argument of every Command_Execution call in this class.
     */
    private             Context                         context;
    /**
     * The last Command_Execution argument is true only when this flag is true and the session host
     * equals QCL_Server.QTS_HOST.
     */
    private             boolean                         isTVRemoteServer                = false;
    
    /**
     * Removes the photos in addPhotoConfig's photo list from its album through photo.php. The
     * outcome codes are 1, 11 or 8. If the controller is cancelled at any of the three
     * checkpoints, the method returns without calling the listener, so callers must not wait for a
     * callback after cancelling.
     */
    public void deletePhotosFromAlbum(QCL_Session session, ResultEventObjectListener resultEvent, AddMediaToAlbumConfig addPhotoConfig, String command, QBW_CommandResultController resultController){
        // Stays "" when the photo list is empty, because neither branch below assigns it. That
        // empty string is still passed to Command_Execution.
        String request = "";
        StringBuilder photo_ids = new StringBuilder();
        // A null controller is treated as never cancelled, here and at the later checks.
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        try{
            boolean isHttps = session.getSSL().equals("https://")?true:false;
            // One photo is sent as a scalar f=id before from and h. Two or more are sent as
            // repeated f[]= parameters appended after h.
            if(addPhotoConfig.getPhotoList().size() == 1)
                request = String.format("://%s:%s/photo/api/photo.php?a=removeFromAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        addPhotoConfig.getAlbumId(),
                        addPhotoConfig.getPhotoList().get(0).getId(),
                        command);
            else if(addPhotoConfig.getPhotoList().size() > 1){
                StringBuilder temp_photo_ids;
                for(int i = 0; i < addPhotoConfig.getPhotoList().size(); i++){
                    // Ids are inserted without URL encoding, so they must already be query-safe.
                    temp_photo_ids = new StringBuilder(photo_ids);
                    // For ids 5 and 9, photo_ids ends as "&f[]=5&f[]=9".
                    photo_ids = temp_photo_ids.append(String.format("&f[]=%s",addPhotoConfig.getPhotoList().get(i).getId()));
                }
                // The trailing %s receives the whole f[] list built above, so it follows h=command
                // in the query.
                request = String.format("://%s:%s/photo/api/photo.php?a=removeFromAlbum&sid=%s&album=%s&from=gphone&h=%s%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        addPhotoConfig.getAlbumId(),
                        command,
                        photo_ids.toString());
            }
            // This is the last chance to stop before the network call.
            if(resultController!=null && resultController.isCancelled()){
                return;
            }            
            // The request string starts at "://" and has no scheme. Only the isHttps flag passed
            // here carries it.
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context, 30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            // If cancellation arrives while the call is in flight, the result is dropped and the
            // listener is not told, even if the server already removed the items.
            if(resultController!=null && resultController.isCancelled()){
                return;
            }            
            if (String_Result != null){
                // Error code 81 is the only controller code treated as a completed call. Success
                // also needs the first response element to contain "QDocRoot".
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        // Code 11 separates a code-81 reply without "QDocRoot" from other
                        // failures. The edit, trash and clean methods report 8 in the same case.
                        resultEvent.executeFinished(11, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }   
        }
        catch(Exception e){
            // Any exception raised inside the try, including one from a null config, list or
            // session value, ends as code 8.
            e.printStackTrace();
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * This is the video counterpart of deletePhotosFromAlbum. It reads getVideoList and calls
     * video.php, and the request layout, cancellation points and outcome codes are the same.
     */
    public void deleteVideosFromAlbum(QCL_Session session, ResultEventObjectListener resultEvent, AddMediaToAlbumConfig addVideoConfig, String command, QBW_CommandResultController resultController){
        // Stays "" when the video list is empty, and is still passed to Command_Execution.
        String request = "";
        StringBuilder video_ids = new StringBuilder();
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        try{
            boolean isHttps = session.getSSL().equals("https://")?true:false;
            // One video is sent as f=id. Two or more are sent as repeated f[]= parameters after h.
            if(addVideoConfig.getVideoList().size() == 1)
                request = String.format("://%s:%s/photo/api/video.php?a=removeFromAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        addVideoConfig.getAlbumId(),
                        addVideoConfig.getVideoList().get(0).getId(),
                        command);
            else if(addVideoConfig.getVideoList().size() > 1){
                StringBuilder temp_video_ids;
                for(int i = 0; i < addVideoConfig.getVideoList().size(); i++){
                    temp_video_ids = new StringBuilder(video_ids);
                    // For ids 3, 4 and 7, video_ids ends as "&f[]=3&f[]=4&f[]=7". Ids are not
                    // URL-encoded.
                    video_ids = temp_video_ids.append(String.format("&f[]=%s",addVideoConfig.getVideoList().get(i).getId()));
                }
                request = String.format("://%s:%s/photo/api/video.php?a=removeFromAlbum&sid=%s&album=%s&from=gphone&h=%s%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        addVideoConfig.getAlbumId(),
                        command,
                        video_ids.toString());
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }            
            // The request has no scheme. isHttps decides it.
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context, 30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                // The outcome rule matches the photo version: 81 with "QDocRoot" gives 1, 81
                // without it gives 11, and anything else gives 8.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(11, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            e.printStackTrace();
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sets a rating. A type of 0 targets photo.php, and any other value targets video.php.
     * photo_id and rate are inserted without encoding. Outcome codes are only 1 or 8.
     */
    @Deprecated
    public void editRating(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String rate, int type, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // This runs before the try. A null session or SSL value therefore throws to the caller and
        // no callback is made, unlike the album-removal methods.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            if(type == 0){
                request =  String.format("://%s:%s/photo/api/photo.php?a=setRatings&sid=%s&f=%s&rating=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        rate,
                        command);
            }
            else {
                request =  String.format("://%s:%s/photo/api/video.php?a=setRatings&sid=%s&f=%s&rating=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        rate,
                        command);
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            // The request has no scheme. isHttps decides it.
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                // Only 81 plus "QDocRoot" in the first element counts as success. Every other
                // case, including a null result, reports 8.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sets the comment text. Type 0 selects photo.php, and any other value selects video.php.
     * Outcome codes are 1 or 8.
     */
    @Deprecated
    public void editDescription(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String description, int type, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // This is outside the try, so a null session or SSL value escapes to the caller without a
        // callback.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            // Free text is encoded before it goes into the query, so characters such as "&" or "="
            // cannot split it into extra parameters. Encoding happens first and replaceBlank runs
            // on the encoded result, and that order must be kept. A null description throws here
            // and is reported as 8.
            description = replaceBlank(URLEncoder.encode(description, "UTF-8"));
            if(type == 0){
                request =  String.format("://%s:%s/photo/api/photo.php?a=setComment&sid=%s&f=%s&comment=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        description,
                        command);
            }
            else {
                request =  String.format("://%s:%s/photo/api/video.php?a=setComment&sid=%s&f=%s&comment=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        description,
                        command);
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sets a keyword. Type 0 selects photo.php, and any other value selects video.php. Outcome
     * codes are 1 or 8.
     */
    @Deprecated
    public void editTag(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String tag, int type, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // This is evaluated before the try, so a failure here produces no callback.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            // The tag is UTF-8 URL-encoded before replaceBlank and before formatting, because it
            // is free text placed in the query. A null tag is reported as 8.
            tag = replaceBlank(URLEncoder.encode(tag, "UTF-8"));
            if(type == 0){
                request =  String.format("://%s:%s/photo/api/photo.php?a=setKeyword&sid=%s&f=%s&keyword=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        tag,
                        command);
            }
            else {
                request =  String.format("://%s:%s/photo/api/video.php?a=setKeyword&sid=%s&f=%s&keyword=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        tag,
                        command);
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sets a color label. Type 0 selects photo.php, and any other value selects video.php.
     * lebel_code and photo_id are inserted unencoded. Outcome codes are 1 or 8.
     */
    @Deprecated
    public void editColorLabel(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String lebel_code, int type, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // This is outside the try. An exception here reaches the caller and the listener is not
        // called.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            if(type == 0){
                request =  String.format("://%s:%s/photo/api/photo.php?a=setColorLabel&sid=%s&f=%s&color=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        lebel_code,
                        command);
            }
            else {
                request =  String.format("://%s:%s/photo/api/video.php?a=setColorLabel&sid=%s&f=%s&color=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        lebel_code,
                        command);
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sets the title. Type 0 selects photo.php, and any other value selects video.php. Outcome
     * codes are 1 or 8.
     */
    @Deprecated
    public void editTitle(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String title, int type, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // This is outside the try, so a null SSL value gives no callback.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            // The title is encoded and then passed through replaceBlank, in that order, before it
            // enters the query. A null title is reported as 8.
            title = replaceBlank(URLEncoder.encode(title, "UTF-8"));
            if(type == 0){
                request =  String.format("://%s:%s/photo/api/photo.php?a=setTitle&sid=%s&f=%s&title=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        title,
                        command);
            }
            else {
                request =  String.format("://%s:%s/photo/api/video.php?a=setTitle&sid=%s&f=%s&title=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        title,
                        command);
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sends a=trash for one id, always to photo.php, because this method has no type parameter.
     * Outcome codes are 1 or 8.
     */
    public void deleteFile(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // This is evaluated before the try, so a failure here gives no callback.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = String.format("://%s:%s/photo/api/photo.php?a=trash&sid=%s&f=%s&from=gphone&h=%s",
                    session.getServerHost(),
                    session.getPortInt(),
                    session.getSid(),
                    photo_id,
                    command);
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }

    }

    /**
     * Sends a=trash for one id, always to video.php. The rest matches deleteFile.
     */
    public void deleteVideo(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // This is outside the try, so a failure here gives no callback.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = String.format("://%s:%s/photo/api/video.php?a=trash&sid=%s&f=%s&from=gphone&h=%s",
                    session.getServerHost(),
                    session.getPortInt(),
                    session.getSid(),
                    photo_id,
                    command);
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }

    }

    /**
     * Sends a=cleanFile for one id. Type 0 selects photo.php, and any other value selects
     * video.php. Unlike the edit and trash methods, it takes no command and sends no h= parameter.
     */
    public void cleanFile(QCL_Session session, ResultEventObjectListener resultEvent, int type, String photo_id, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // This is outside the try, so a failure here gives no callback.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            if(type == 0){
                request = String.format("://%s:%s/photo/api/photo.php?a=cleanFile&sid=%s&f=%s&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id);
            }
            else {
                request = String.format("://%s:%s/photo/api/video.php?a=cleanFile&sid=%s&f=%s&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id);
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sends a=recover for one id. Type 0 selects photo.php, and any other value selects video.php.
     * It sends no h= parameter. Outcome codes are 1 or 8.
     */
    public void recoverFile(QCL_Session session, ResultEventObjectListener resultEvent, int type, String photo_id, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // This is outside the try, so a failure here gives no callback.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            if(type == 0){
                request = String.format("://%s:%s/photo/api/photo.php?a=recover&sid=%s&f=%s&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id);
            }
            else {
                request = String.format("://%s:%s/photo/api/video.php?a=recover&sid=%s&f=%s&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id);
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sends a=cleanAll with no file id. Type 0 selects photo.php, and any other value selects
     * video.php. It sends no h= parameter. Outcome codes are 1 or 8.
     */
    public void cleanAllFile(QCL_Session session, ResultEventObjectListener resultEvent, int type, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // This is outside the try, so a failure here gives no callback.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";

            if(type == 0){
                request = String.format("://%s:%s/photo/api/photo.php?a=cleanAll&sid=%s&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid());
            }
            else {
                request = String.format("://%s:%s/photo/api/video.php?a=cleanAll&sid=%s&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid());
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            // The request has no scheme. isHttps decides it.
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            // If cancelled after the server replies, the listener is not told, even though the
            // request was already sent.
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }
    
}
