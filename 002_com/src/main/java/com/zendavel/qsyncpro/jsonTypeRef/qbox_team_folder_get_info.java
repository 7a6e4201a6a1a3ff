/*
 * Jackson binding for a reply about one team folder, holding its event status, file existence
 * flag, NAS id, qbox type, share id and status, bound by field because visibility is ANY.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY)
public final class qbox_team_folder_get_info
{
    private int event_status;
    private int file_exist;
    private String nas_id;
    /**
     * Stays 0 when the reply has no qbox_type key.
     */
    private int qbox_type = 0;
    private String share_id;
    private int status;

    public int getEvent_status() {
		return event_status;
	}

	public void setEvent_status(int event_status) {
		this.event_status = event_status;
	}

	public int getFile_exist() {
		return file_exist;
	}

	public void setFile_exist(int file_exist) {
		this.file_exist = file_exist;
	}

	public String getNas_id() {
		return nas_id;
	}

	public void setNas_id(String nas_id) {
		this.nas_id = nas_id;
	}

	public int getQbox_type() {
		return qbox_type;
	}

	public void setQbox_type(int qbox_type) {
		this.qbox_type = qbox_type;
	}

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String nas_id) {
        this.share_id = nas_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
