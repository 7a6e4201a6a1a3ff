package com.lanmetro.common.library.definevalue;

/**
 * What a transfer does when the target file exists. The int values are the rules' ordinals, as
 * tasks and the "upload_rule" preference store them.
 */
public class QCL_FileTransferPolicy {
    public enum OverWriteRule {
        OVERWRITE_RULE_OVERWRITE,
        OVERWRITE_RULE_SKIP_EXISTING,
        OVERWRITE_RULE_USE_PREFERENCE
    }

    public static final int OVERWRITE_RULE_OVERWRITE = OverWriteRule.OVERWRITE_RULE_OVERWRITE.ordinal();
    public static final int OVERWRITE_RULE_SKIP_EXISTING = OverWriteRule.OVERWRITE_RULE_SKIP_EXISTING.ordinal();
}
