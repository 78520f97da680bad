/*
 * Extends OpenCV's JavaCameraView with control over the open camera's focus mode, flash mode and
 * preview resolution. Each apply method reads the camera's current Parameters and sets the mode
 * picked by an integer code when the device lists it as supported; otherwise it shows a Toast and
 * leaves that mode as it was. It then writes all parameters back. autoFocus takes its focus code
 * from the app's SharedPreferences before starting a focus run. Every method works on the
 * superclass's mCamera, so a connected camera is needed.
 */
package com.sysalio.platon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

import org.opencv.android.JavaCameraView;

public class MTCameraView extends JavaCameraView{
    public MTCameraView(Context context, AttributeSet attrs) { super(context, attrs); }
    /**
     * Ignores the focus result, so a focus run gives the caller no feedback.
     */
    final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() { @Override public void onAutoFocus(boolean b, Camera camera) {} };
    public void autoFocus(){
        // Returning early skips the preferences and parameters entirely while the superclass has
        // no camera open.
        if(mCamera == null) return;
        SharedPreferences shPr =  this.getContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        // With no saved value the code defaults to 5, which applyFocusMode maps to macro focus.
        int focusType = shPr.getInt("focusType", 5);
        applyFocusMode(this.getContext(), focusType);
        // The focus mode is applied before this call so that this focus run already uses it.
        mCamera.autoFocus(autoFocusCallback);
    }
    /**
     * Codes 0 to 5 map to auto, continuous video, EDOF, fixed, infinity and macro; any other code
     * matches no case, and the parameters are still written back unchanged.
     */
    public void applyFocusMode(Context context, int focusType) {
        if(mCamera == null) return;
        Camera.Parameters parameters = mCamera.getParameters();
        // Each case checks this list first, because setParameters rejects an unsupported value
        // with a RuntimeException.
        List<String> focusList = parameters.getSupportedFocusModes();
        switch(focusType){
            case 0 :
                if(focusList.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                else
                    Toast.makeText(context, "Otomatik mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;

            case 1 :
                if(focusList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                else
                    Toast.makeText(context, "Sürekli mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 2 :
                if (focusList.contains(Camera.Parameters.FOCUS_MODE_EDOF))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                else
                    Toast.makeText(context, "EDOF mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 3 :
                if (focusList.contains(Camera.Parameters.FOCUS_MODE_FIXED))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                else
                    Toast.makeText(context, "Bu mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 4 :
                if (focusList.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY); // objects distant from camera are in focus
                else
                    Toast.makeText(context, "Sonsuz modu desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                if(focusList.contains(Camera.Parameters.FOCUS_MODE_MACRO))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO); // close up
                else
                    Toast.makeText(context, "Makro modu desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
        }
        // Also runs after a Toast, writing back the parameters with the focus mode left as it was.
        mCamera.setParameters(parameters);
    }
    public void applyFlashMode(Context context, int flashType) {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> flashList = parameters.getSupportedFlashModes();
        // getSupportedFlashModes returns null when the camera offers no flash modes; the empty
        // list makes every case show its Toast instead of failing on contains.
        if(flashList == null) flashList = Collections.emptyList();
        // Codes 0 to 4 map to auto, off, on, red-eye and torch; case 4 needs no break because it
        // is the last case.
        switch(flashType){
            case 0 :
                if(flashList.contains(Camera.Parameters.FLASH_MODE_AUTO))
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                else
                    Toast.makeText(context, "Otomatik mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 1 :
                if (flashList.contains(Camera.Parameters.FLASH_MODE_OFF))
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                else
                    Toast.makeText(context, "Kapalı mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 2 :
                if (flashList.contains(Camera.Parameters.FLASH_MODE_ON))
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                else
                    Toast.makeText(context, "Bu mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 3 :
                if (flashList.contains(Camera.Parameters.FLASH_MODE_RED_EYE))
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
                else
                    Toast.makeText(context, "Kırmızı göz modu desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 4 :
                if(flashList.contains(Camera.Parameters.FLASH_MODE_TORCH))
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                else
                    Toast.makeText(context, "Sürekli açık modu desteklenmiyor", Toast.LENGTH_SHORT).show();

        }
        mCamera.setParameters(parameters);
    }
    /**
     * Read from the live camera parameters each time, so this reflects the size in use now.
     */
    public Camera.Size getResolution() { return mCamera.getParameters().getPreviewSize(); }
    public List<Camera.Size> getResolutionList() { return mCamera.getParameters().getSupportedPreviewSizes(); }
    public void setResolution(Camera.Size resolution) {
        // Reconnecting lets the superclass open the camera again and set up its frames for the
        // given width and height.
        disconnectCamera();
        connectCamera(resolution.width, resolution.height);
    }
}
