package com.zendavel.qsyncpro.uploadfile.component;

import android.hardware.Camera;

/**
 * Tells whether the device has a front or a back camera, before the camera upload is offered.
 */
public final class CameraConfigurationManager {

    private CameraConfigurationManager() {
    }

    public static boolean checkFrontFacingCameraExist() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static boolean checkBackFacingCameraExist() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static boolean hasCameraFacing(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                return true;
        }
        return false;
    }
}
