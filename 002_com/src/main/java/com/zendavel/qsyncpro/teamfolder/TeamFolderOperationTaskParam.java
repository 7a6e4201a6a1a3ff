/*
 * Bundles the inputs of one team folder operation task into an object made only through its nested
 * Builder. The builder collects values with chainable setters, and build copies every builder
 * field into a new instance through the private constructor, which then exposes them through
 * getters. Ad info is the only field that can still change after building. Unset fields keep the
 * defaults both classes declare alike: event type ALL, user type LOCAL_USER, share policy ALLOW,
 * empty strings, 0 for numbers, -1 for position, and null for lists and ad info.
 */
package com.zendavel.qsyncpro.teamfolder;

import com.zendavel.qsyncpro.filestation.AdInfoResponse;
import com.zendavel.qsyncpro.filestation.QtsFileStationDefineValue;
import com.zendavel.qsyncpro.filestation.ShareMemberInfo;

import java.util.ArrayList;

public class TeamFolderOperationTaskParam {
    private QtsFileStationDefineValue.EventType eventType = QtsFileStationDefineValue.EventType.ALL;
    private QtsFileStationDefineValue.UserType userType = QtsFileStationDefineValue.UserType.LOCAL_USER;
    private QtsFileStationDefineValue.SharePolicy sharePolicy = QtsFileStationDefineValue.SharePolicy.ALLOW;
    private ArrayList<ShareMemberInfo> shareMemberInfoList = null;
    private ArrayList<String> userList = null;
    private AdInfoResponse adInfo = null;
    /**
     * lower, upper and userNumber are stored exactly as given; the class itself attaches no
     * meaning or range to them.
     */
    private int lower = 0, upper = 0,userNumber=0;
    /**
     * -1 until a position is set, matching the builder default.
     */
    private int position = -1;
    private String eventId = "";
    private String shareId = "";
    private String netbios="";
    private String domain="";
    private String filter = "";
    private String folderPath = "";
    private String pid = "";
    private String displayName = "";

    /**
     * Private, so every instance comes from Builder.build. Each builder field is copied here one
     * by one: a new field needs its own field, getter, builder field, builder setter and a line
     * here, or it silently keeps its default.
     */
    private TeamFolderOperationTaskParam(Builder builder) {
        eventType = builder.eventType;
        userType = builder.userType;
        sharePolicy = builder.sharePolicy;
        shareMemberInfoList = builder.shareMemberInfoList;
        userList = builder.userList;
        adInfo = builder.adInfo;
        lower = builder.lower;
        upper = builder.upper;
        userNumber = builder. userNumber;
        position = builder.position;
        eventId = builder.eventId;
        shareId = builder. shareId;
        netbios= builder. netbios;
        domain=builder.domain;
        filter=  builder.filter;
        folderPath = builder.folderPath;
        pid = builder.pid;
        displayName = builder.displayName;
    }

    public QtsFileStationDefineValue.EventType getEventType() {
        return eventType;
    }

    public QtsFileStationDefineValue.UserType getUserType() {
        return userType;
    }

    public QtsFileStationDefineValue.SharePolicy getSharePolicy() {
        return sharePolicy;
    }

    public ArrayList<ShareMemberInfo> getShareMemberInfoList() {
        return shareMemberInfoList;
    }

    public ArrayList<String> getUserList() {
        return userList;
    }

    public AdInfoResponse getAdInfo() {
        return adInfo;
    }

    /**
     * The only setter on the built object; it replaces the reference, so every holder of this same
     * param sees the new ad info.
     */
    public void setAdInfo(AdInfoResponse adInfo) {
        this.adInfo = adInfo;
    }

    public int getLower() {
        return lower;
    }

    public int getUpper() {
        return upper;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public int getPosition() {
        return position;
    }

    public String getEventId() {
        return eventId;
    }

    public String getShareId() {
        return shareId;
    }

    public String getNetbios() {
        return netbios;
    }

    public String getDomain() {
        return domain;
    }

    public String getFilter() {
        return filter;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getPid() {
        return pid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Its defaults repeat those of the outer class, so leaving a setter uncalled gives the same
     * value the outer field would have had.
     */
    public static class Builder{
        private QtsFileStationDefineValue.EventType eventType = QtsFileStationDefineValue.EventType.ALL;
        private QtsFileStationDefineValue.UserType userType = QtsFileStationDefineValue.UserType.LOCAL_USER;
        private QtsFileStationDefineValue.SharePolicy sharePolicy = QtsFileStationDefineValue.SharePolicy.ALLOW;
        private ArrayList<ShareMemberInfo> shareMemberInfoList = null;
        private ArrayList<String> userList = null;
        private AdInfoResponse adInfo = null;
        private int lower = 0, upper = 0,userNumber=0,position = -1;
        private String eventId = "";
        private String shareId = "";
        private String netbios="";
        private String domain="";
        private String filter = "";
        private String folderPath = "";
        private String pid = "";
        private String displayName = "";

        /**
         * Every setter stores its argument as given and returns this for chaining; passing null
         * replaces the default with null, e.g. setEventType(null) makes getEventType return null.
         */
        public Builder setEventType(QtsFileStationDefineValue.EventType eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setUserType(QtsFileStationDefineValue.UserType userType) {
            this.userType = userType;
            return this;
        }

        public Builder setSharePolicy(QtsFileStationDefineValue.SharePolicy sharePolicy) {
            this.sharePolicy = sharePolicy;
            return this;
        }

        /**
         * Lists are kept by reference, not copied, so later edits by the caller show up in any
         * param already built from this builder.
         */
        public Builder setShareMemberInfoList(ArrayList<ShareMemberInfo> shareMemberInfoList) {
            this.shareMemberInfoList = shareMemberInfoList;
            return this;
        }

        public Builder setUserList(ArrayList<String> userList) {
            this.userList = userList;
            return this;
        }

        public Builder setAdInfo(AdInfoResponse adInfo) {
            this.adInfo = adInfo;
            return this;
        }

        public Builder setLower(int lower) {
            this.lower = lower;
            return this;
        }

        public Builder setUpper(int upper) {
            this.upper = upper;
            return this;
        }
        public Builder setUserNumber(int userNumber) {
            this.userNumber = userNumber;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setEventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setShareId(String shareId) {
            this.shareId = shareId;
            return this;
        }

        public Builder setNetbios(String netbios) {
            this.netbios = netbios;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setFilter(String filter) {
            this.filter = filter;
            return this;
        }

        public Builder setFolderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public Builder setPid(String pid) {
            this.pid = pid;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        /**
         * Each call makes a new instance, so one builder can produce several params; scalar and
         * string values are fixed at build time, while lists stay shared.
         */
        public TeamFolderOperationTaskParam build(){
            return new TeamFolderOperationTaskParam(this);
        }

    }
}
