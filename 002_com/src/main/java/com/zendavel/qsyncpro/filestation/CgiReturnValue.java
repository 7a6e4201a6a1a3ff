package com.zendavel.qsyncpro.filestation;

/**
 * Base of the team-folder CGI results that ListController fills from a reply. status is the
 * NAS status (0 is success); it stays -1 when no reply was parsed. pid names a job that goes on
 * after the reply and is "" when there is none.
 */
public class CgiReturnValue {
    private int status = -1;
    private String pid = "";
    private boolean success = false;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
