package com.lanmetro.base.ui.widget.permission;

/**
 * Told once a request for all of the program's permissions is over; allGranted is false when
 * any of them was refused.
 */
public interface QBU_DynamicRequestAllPermissionResult {
    void onRequestFinished(boolean allGranted);
}
