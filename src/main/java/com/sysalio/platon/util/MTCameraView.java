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
    final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() { @Override public void onAutoFocus(boolean b, Camera camera) {} };
    public void autoFocus(){
        if(mCamera == null) return;
        SharedPreferences shPr =  this.getContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        int focusType = shPr.getInt("focusType", 5);
        applyFocusMode(this.getContext(), focusType);
        mCamera.autoFocus(autoFocusCallback);
    }
    public void applyFocusMode(Context context, int focusType) {
        if(mCamera == null) return;
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusList = parameters.getSupportedFocusModes();
        switch(focusType){
            case 0 :
                if(focusList.contains("auto"))
                    parameters.setFocusMode("auto");
                else
                    Toast.makeText(context, "Otomatik mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;

            case 1 :
                if(focusList.contains("continuous-video"))
                    parameters.setFocusMode("continuous-video");
                else
                    Toast.makeText(context, "Sürekli mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 2 :
                if (focusList.contains("edof"))
                    parameters.setFocusMode("edof");
                else
                    Toast.makeText(context, "EDOF mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 3 :
                if (focusList.contains("fixed"))
                    parameters.setFocusMode("fixed");
                else
                    Toast.makeText(context, "Bu mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 4 :
                if (focusList.contains("infinity"))
                    parameters.setFocusMode("infinity"); // objects distant from camera are in focus
                else
                    Toast.makeText(context, "Sonsuz modu desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                if(focusList.contains("macro"))
                    parameters.setFocusMode("macro"); // close up
                else
                    Toast.makeText(context, "Makro modu desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
        }
        mCamera.setParameters(parameters);
    }
    public void applyFlashMode(Context context, int flashType) {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> flashList = parameters.getSupportedFlashModes();
        if(flashList == null) flashList = Collections.emptyList();
        switch(flashType){
            case 0 :
                if(flashList.contains("auto"))
                    parameters.setFlashMode("auto");
                else
                    Toast.makeText(context, "Otomatik mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 1 :
                if (flashList.contains("off"))
                    parameters.setFlashMode("off");
                else
                    Toast.makeText(context, "Kapalı mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 2 :
                if (flashList.contains("on"))
                    parameters.setFlashMode("on");
                else
                    Toast.makeText(context, "Bu mod desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 3 :
                if (flashList.contains("red-eye"))
                    parameters.setFlashMode("red-eye");
                else
                    Toast.makeText(context, "Kırmızı göz modu desteklenmiyor", Toast.LENGTH_SHORT).show();
                break;
            case 4 :
                if(flashList.contains("torch"))
                    parameters.setFlashMode("torch");
                else
                    Toast.makeText(context, "Sürekli açık modu desteklenmiyor", Toast.LENGTH_SHORT).show();

        }
        mCamera.setParameters(parameters);
    }
    public Camera.Size getResolution() { return mCamera.getParameters().getPreviewSize(); }
    public List<Camera.Size> getResolutionList() { return mCamera.getParameters().getSupportedPreviewSizes(); }
    public void setResolution(Camera.Size resolution) {
        disconnectCamera();
        connectCamera(resolution.width, resolution.height);
    }
}
