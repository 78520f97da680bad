package com.sysalio.platon.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the fitting supported size with the largest area, or null if none fits. With a
     * 352x288 limit, 320x240 (76800 pixels) beats 176x144 (25344), and 640x480 is skipped.
     */
    private Camera.Size getLargestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size bestSize = null;
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();

        for (Camera.Size currentSize : sizeList) {
            if (currentSize.width <= width && currentSize.height <= height) {
                if (bestSize == null) {
                    //If bestSize is null then this size is better by default
                    bestSize = currentSize;

                } else {
                    //calculate resolution
                    int newResolution = currentSize.width * currentSize.height;
                    int bestResolution = bestSize.width * bestSize.height;

                    if (newResolution > bestResolution) {
                        bestSize = currentSize;
                    }
                }
            }
        }

        return bestSize;
    }

    private void setupHolder() {
        //get the holder and set this class as the callback
        holder = getHolder();
        holder.addCallback(this);
        //noinspection deprecation
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void startCameraPreview(SurfaceHolder surfaceHolder) {
        try {
            // The surface is attached before the parameters and startPreview so the preview has a
            // target to draw on.
            camera.setPreviewDisplay(surfaceHolder);

            Camera.Parameters params = camera.getParameters();
            List<String> flashModes = params.getSupportedFlashModes();
            // A camera without flash, as many front cameras are, lists no flash modes (null).
            if (flashModes != null) {
                for (String flashMode : flashModes) {
                    if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    }
                }
            }

            Camera.Size bestSize = getLargestPreviewSize(352, 288, params);
            // With no size that fits, the camera keeps its own preview size.
            if (bestSize != null) {
                params.setPreviewSize(bestSize.width, bestSize.height);
            }
            camera.setParameters(params);
            camera.startPreview();
        } catch (Exception e) {
            Log.d("Error setting camera preview", e + "");
        }
    }

    /**
     * The holder callback is only registered here, so the camera must be set before the surface is
     * created. Each call registers the callback again.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        //get the holder and set this class as the callback
        setupHolder();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //The surface exists now, so the preview can start
        startCameraPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
