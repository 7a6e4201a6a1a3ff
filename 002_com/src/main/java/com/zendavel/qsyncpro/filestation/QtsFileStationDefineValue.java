/*
 * Constants and enums for file-station sharing: user types, share event types and statuses, sync
 * channels, share privilege codes, sync types, sorting, share policies and share event actions.
 * Most values come both as an enum and as a set of int or String constants. The int values match
 * the enum ordinals for QsyncChannel and EventAction, but not for EventType or SharePolicy. For
 * example, EventType.SHARE has ordinal 3 while EVENT_TYPE_SHARE is 4. Keep both lists in step when
 * adding a value.
 */
package com.zendavel.qsyncpro.filestation;

import com.zendavel.qsyncpro.QsyncAnnotation;

public class QtsFileStationDefineValue {
    public static final int USER_TYPE_LOCAL_USER = 1;
    public static final int USER_TYPE_DOMAIN_USER = 2;
    /**
     * From SEND onward, event types are distinct powers of two (1, 2, 4, 8), so they can be OR-ed
     * into one mask. ALL is 0 and adds no bit to such a mask.
     */
    public static final int EVENT_TYPE_ALL = 0;
    public static final int EVENT_TYPE_SEND = 1;
    public static final int EVENT_TYPE_RECEIVE = 2;
    public static final int EVENT_TYPE_SHARE = 4;
    public static final int EVENT_TYPE_SHARED = 8;
    /**
     * Statuses are single bits from 1 up to 2048, so several can be combined. For example, WAIT |
     * ACCEPT = 8 | 32 = 40, and testing (mask & EVENT_STATUS_ACCEPT) != 0 picks out one status.
     */
    public static final int EVENT_STATUS_ALL = 0;
    public static final int EVENT_STATUS_INVALID_USER = 1;
    public static final int EVENT_STATUS_COPY_FAIL = 2;
    public static final int EVENT_STATUS_LINK_FAIL = 4;
    public static final int EVENT_STATUS_WAIT = 8;
    public static final int EVENT_STATUS_DENY = 16;
    public static final int EVENT_STATUS_ACCEPT = 32;
    public static final int EVENT_STATUS_CANCEL = 64;
    public static final int EVENT_STATUS_LEAVE = 128;
    public static final int EVENT_STATUS_HIDDEN = 256;
    @QsyncAnnotation.CGI(version="4.3")
    public static final int EVENT_STATUS_SHARING = 512;
    @QsyncAnnotation.CGI(version="4.3")
    public static final int EVENT_STATUS_OWNER = 1024;
    @QsyncAnnotation.CGI(version="4.3")
    public static final int EVENT_STATUS_MIGRATE = 2048;

    public enum UserType{
        LOCAL_USER,
        DOMAIN_USER
    }

    public enum EventType{
        ALL,
        SEND,
        RECEIVE,
        SHARE,
        SHARED
    }

    public enum QsyncChannel{
        UNKNOWN,
        LAN,
        WAN,
        MYQNAPCLOUD,
        CLOUDLINK,
        CLOUDLINK_RELAY
    }

    /**
     * These values equal the ordinals of QsyncChannel, from UNKNOWN = 0 to CLOUDLINK_RELAY = 5, so
     * a new channel must go at the same position in both.
     */
    public static final int QSYNC_CHANNEL_UNKNOWN = 0;
    public static final int QSYNC_CHANNEL_LAN = 1;
    public static final int QSYNC_CHANNEL_WAN = 2;
    public static final int QSYNC_CHANNEL_MYQNAPCLOUD = 3;
    public static final int QSYNC_CHANNEL_CLOUDLINK = 4;
    public static final int QSYNC_CHANNEL_CLOUDLINK_RELAY = 5;

    /**
     * Privilege codes are Strings ("0", "1", "2"), not ints, so compare them with equals.
     */
    public static final String PRIVILEGE_SHARE_NO_ACCESS = "0";
    public static final String PRIVILEGE_SHARE_READONLY = "1";
    public static final String PRIVILEGE_SHARE_READWRITE = "2";

    public enum PrivilegeType{
        DO_NOT_GET,
        GET
    }

    /**
     * SHARE and SHARED reuse the bit values 4 and 8 of EVENT_TYPE_SHARE and EVENT_TYPE_SHARED.
     */
    public static final int SYNC_TYPE_NOT_SHARE = 0;
    public static final int SYNC_TYPE_SHARE = 4;
    public static final int SYNC_TYPE_SHARED = 8;

    public enum SortingType{
        DEFAULT ,
        FILE_NAME,
        DATE_MODIFIED,
        FILE_SIZE,
        FILE_TYPE
    }

    public enum SortingDirection{
        ASC,
        DESC
    }

    public enum SharePolicy{
        CHECK,
        DENY,
        ALLOW
    }

    /**
     * The policy flags are 16, 32 and 64, which do not match the SharePolicy ordinals 0, 1 and 2.
     */
    public static final int SHARE_POLICY_CHECK = 0x10;
    public static final int SHARE_POLICY_DENY = 0x20;
    public static final int SHARE_POLICY_ALLOW = 0x40;

    public enum EventAction{
        KICK_OUT,
        SHARE_TO
    }

    /**
     * KICK_OUT = 0 and SHARE_TO = 1 match the EventAction ordinals.
     */
    @QsyncAnnotation.CGI(version="4.3")
    public static final int SHARE_EVENT_ACTION_KICK_OUT =0;
    public static final int SHARE_EVENT_ACTION_SHARE_TO =1;

}
