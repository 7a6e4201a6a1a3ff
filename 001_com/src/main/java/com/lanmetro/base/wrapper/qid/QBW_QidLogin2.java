package com.lanmetro.base.wrapper.qid;

/**
 * The cloud account sign-in screen that the app's other screens open: QBW_QidLogin, for a further
 * account or one whose sign-in expired.
 */
public class QBW_QidLogin2 extends QBW_QidLogin {
}
