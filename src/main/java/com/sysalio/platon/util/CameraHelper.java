/*
 * Opens the default camera, logging and returning null when Camera.open throws, and treats any
 * non-null Camera as available.
 */
package com.sysalio.platon.util;

import android.hardware.Camera;
import android.util.Log;

public class CameraHelper {
    public CameraHelper() { }
    public static Camera open() {
        Camera camera = null;
        try{
            camera = Camera.open();
        }catch (Exception e){
            Log.d("getCamera failed", "" + e);
        }
        return camera;
    }
    public static boolean isAvailable(Camera camera){
        return camera != null;
    }

}
