/*
 * Holds the state of one NAS background task, either filled from a JSON reply by parse or marked
 * finished by setStatusSuccess. isProcessing and hasCompleted read status, percent and taskType
 * together to decide whether the task is still running. parse never sets taskType, so it keeps its
 * TASK_OTHER default unless setTaskType is called, and it changes how isProcessing judges a
 * success status.
 */
package com.zendavel.qsyncpro.controller;

import org.json.JSONException;
import org.json.JSONObject;

public class NasDaemonTaskState {
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_ERROR_RESOURCE_FULL = -2;
    public static final int STATUS_FAILED = -3;
    public static final int STATUS_PERMISSION_DENIED = 4;
    public static final int STATUS_FILE_NOT_EXIST = 5;
    public static final int STATUS_PROCESSING = 6;
    public static final int STATUS_IGNORE = 7;
    public static final int STATUS_READ_DELETABLE = 46;
    public static final int STATUS_PROFILE_FILE_EXISTENCE = -40;
    public static final int STATUS_PROFILE_FILE_TYPE = -41;
    public static final int STATUS_PROFILE_FILE_SIZE = -42;
    public static final int STATUS_PROFILE_FILE_TIME = -43;
    public static final int STATUS_SUCCESS = 1;

    public static final int TASK_ZIP = 0;
    public static final int TASK_UNZIP = 1;
    public static final int TASK_MOVE = 2;
    public static final int TASK_COPY = 3;
    public static final int TASK_DELETE = 4;
    public static final int TASK_OTHER = 5;

    /**
     * Until parse or a setter runs, status is STATUS_UNKNOWN; pid, percent and copying are -1;
     * filename and filesize are empty; and taskType is TASK_OTHER.
     */
    private int status = STATUS_UNKNOWN;
    private int pid = -1;
    private int percent = -1;
    private String filename = "";
    private String filesize = "";
    private int taskType = TASK_OTHER;
    private int copying = -1;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getCopying() {
        return copying;
    }

    public void setCopying(int copying) {
        this.copying = copying;
    }

    public boolean isSuccess() {
        return (status == STATUS_SUCCESS);
    }

    /**
     * STATUS_PROCESSING means running for any task type. Move and copy tasks also count as running
     * whenever status is STATUS_SUCCESS and percent is under 100, even at the default -1, while
     * other types need a percent of at least 0. For example, status 1 with percent -1 gives true
     * for TASK_COPY and false for TASK_ZIP.
     */
    public  boolean isProcessing(){
        if(status == STATUS_PROCESSING){
        	return true;
        }else if((taskType == TASK_MOVE) ||(taskType == TASK_COPY)){
        	if((status == STATUS_SUCCESS) && (percent < 100)){
        		return true;
        	}
        }else if(status == STATUS_SUCCESS){
        	if((percent > -1) && (percent < 100)){
        		return true;
        	}
        }
     	return false;
    }

    /**
     * Needs both a success status and a percent of 100 or more; a success reply without a percent
     * leaves percent at -1 and gives false.
     */
    public boolean hasCompleted() {
    	return (status == STATUS_SUCCESS) && (percent >= 100);
    }

    /**
     * Only keys present in the reply overwrite fields, so missing keys keep their earlier values
     * across repeated calls. Invalid JSON, or a value that cannot be read as the requested type,
     * throws JSONException.
     */
    public void parse(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        if(object.has("status")){
            setStatus(object.getInt("status"));
        }
        if(object.has("pid")){
            setPid(object.getInt("pid"));
        }
        if(object.has("percent")){
            setPercent(object.getInt("percent"));
        }
        if(object.has("filename")){
            setFilename(object.getString("filename"));
        }
        if(object.has("filesize")){
            setFilesize(object.getString("filesize"));
        }
        if(object.has("copying")) {
            setCopying(object.getInt("copying"));
        }
    }

    /**
     * Setting percent to 100 together with success makes hasCompleted return true and isProcessing
     * return false for every task type.
     */
    public void setStatusSuccess(int pid){
        setStatus(STATUS_SUCCESS);
        setPid(pid);
        setPercent(100);
        setCopying(2);
    }

}
