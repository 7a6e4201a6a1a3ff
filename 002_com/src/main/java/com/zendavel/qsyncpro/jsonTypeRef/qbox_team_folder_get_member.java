/*
 * Jackson binding for a team folder member reply: a list of users and a total, each user bound
 * into ShareMemberUserInfo by field name.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY)
public final class qbox_team_folder_get_member
{
    private List<ShareMemberUserInfo> user;
    /**
     * Kept as sent by the reply; it is not computed from the size of user.
     */
    private int total;

    public List<ShareMemberUserInfo> getUser() {
        return user;
    }

    public void setUser(List<ShareMemberUserInfo> user) {
        this.user = user;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * One member entry with name, qsyncuser, description, share_member and event_status flags and
     * an event id.
     */
    @JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY)
    public final static class ShareMemberUserInfo
    {
        private String name;
        private int qsyncuser;
        private String description;
        private int share_member;
        private int event_status;
        /**
         * Starts as an empty string, not null, so a reply without an eventId key leaves it empty.
         */
        private String eventId = "";

        public String getName() {
            return name;
        }

        public void setName(String str) {
            name = str;
        }

        public int getQsyncuser() {
            return qsyncuser;
        }

        public void setQsyncuser(int i) {
            qsyncuser = i;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String str) {
            description = str;
        }

        public int getShare_member() {
            return share_member;
        }

        public void setShare_member(int i) {
            share_member = i;
        }

        public int getEvent_status() {
            return event_status;
        }

        public void setEvent_status(int i) {
            event_status = i;
        }

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }
    }
}
