/*
 * Holds only public static final String keys, so code that reads a mail station answer can refer
 * to a key by constant instead of retyping the literal. Changing a value here changes which key
 * every user of that constant looks up.
 */
package com.zendavel.qdk.qtshttp.mailstation;

/** The field names of the mail station's JSON answers. */
public class Constants {
    public static final String ID = "id";
    public static final String UID = "uid";
    public static final String SUBJECT = "subject";
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String CC = "cc";
    public static final String BCC = "bcc";
    public static final String REPLY_TO = "reply_to";
    public static final String DATE = "date";
    public static final String SIZE = "size";
    public static final String ENCODING = "encoding";
    public static final String CHARSET = "charset";
    public static final String CONTENT_TYPE = "content_type";
    public static final String TIMESTAMP = "timestamp";
    public static final String PRIORITY = "priority";
    public static final String FOLDER = "folder";
    public static final String FOLDER_NAME = "folder_name";
    public static final String DISPLAY_NAME = "display_name";
    public static final String FILE_NAME = "file_name";
    public static final String MIME_ID = "mime_id";
    public static final String MIME_TYPE = "mime_type";
    public static final String HAS_ATTACHMENT = "has_attachment";
    public static final String IS_SEEN = "is_seen";
    public static final String IS_FLAGGED = "is_flagged";
    public static final String IS_DELETED = "is_deleted";
    public static final String TOTAL = "total";
    /**
     * The constant's name splits UN_READ, but its value is the single word unread_count.
     */
    public static final String UN_READ_COUNT = "unread_count";
    /**
     * The four VALIDATE_ keys name the parts of a validation answer; they line up by name with the
     * validateValid, validateUsername and validateUrl fields of MMSMailInfo.
     */
    public static final String VALIDATE_KEY = "validate";
    public static final String VALIDATE_VALID = "valid";
    public static final String VALIDATE_USERNAME = "username";
    public static final String VALIDATE_URL = "url";
}
