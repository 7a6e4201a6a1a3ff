package com.lanmetro.base.ui.widget.permission;

import java.util.ArrayList;

/**
 * Result of a QBU_DynamicPermission request: either every asked permission type was granted, or
 * the types still missing are handed back.
 */
public interface QBU_DynamicPermissionCallback {
    void onPermissionsGranted();

    void onPermissionsDenied(ArrayList<Integer> deniedPermissions);
}
