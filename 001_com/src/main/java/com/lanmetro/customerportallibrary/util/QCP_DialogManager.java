package com.lanmetro.customerportallibrary.util;

import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;

/**
 * The support portal's dialogs are the app's own: QBU_DialogManager's waiting dialog handler and
 * message dialogs under the portal's name.
 */
public class QCP_DialogManager extends QBU_DialogManager {
}
