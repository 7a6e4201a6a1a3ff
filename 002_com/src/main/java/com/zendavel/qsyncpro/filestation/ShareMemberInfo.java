/*
 * Mutable holder for one share member: a name, the event action to apply (SHARE_TO unless set
 * otherwise), and an event id. Name and id start as empty strings, not null.
 */
package com.zendavel.qsyncpro.filestation;

import com.lanmetro.common.library.util.QCL_EncodeStringHelper;

public class ShareMemberInfo {
    private String name = "";
    /**
     * A member built without setEventAction is treated as a share target.
     */
    private QtsFileStationDefineValue.EventAction eventAction = QtsFileStationDefineValue.EventAction.SHARE_TO;
    private String eventId = "";

    public ShareMemberInfo(){
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Encodes the current name on each call, so it reflects the latest setName.
     */
    public String getEncodedName() {
        return QCL_EncodeStringHelper.urlEncode(name);
    }

    public QtsFileStationDefineValue.EventAction getEventAction() {
        return eventAction;
    }

    public void setEventAction(QtsFileStationDefineValue.EventAction eventAction) {
        this.eventAction = eventAction;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
