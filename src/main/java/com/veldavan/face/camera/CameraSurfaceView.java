/*
 * Shows the camera preview in a SurfaceView and forwards its frames. init picks the camera, the
 * mirroring and the callback, and registers the view with its holder; the camera opens only in
 * surfaceCreated, which chooses a preview size, works out the rotation and starts the preview with
 * this view as its PreviewCallback. Each frame reaches the ICameraCallback as a CameraData holding
 * the unrotated size and the rotation, while surfaceChanged reports the size as seen upright.
 * surfaceDestroyed and stopCamera release the camera.
 */
package com.veldavan.face.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.nio.ByteBuffer;

/**
 * The camera preview: it opens the camera once its surface exists and hands each NV21 frame to
 * its callback. Errors: 101 the camera could not open, 102 the stream failed.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, ICameraInterface {
    public static final int ERROR_OPEN = 101;
    public static final int ERROR_STREAM = 102;

    private ICameraCallback cameraCallback;
    /**
     * Null whenever no camera is open; getCameraInterface and enableTakePhotoFlash check this
     * first.
     */
    public Camera camera;
    private boolean frontCamera;
    /**
     * How many degrees a frame must turn to look upright, recomputed on each surfaceCreated.
     */
    private int rotateAngle;
    private int previewWidth;
    private int previewHeight;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Chooses the camera and starts watching the surface; a non-null callback replaces the one
     * set before.
     */
    public void init(Context context, boolean frontCamera, boolean mirror, ICameraCallback callback) {
        this.frontCamera = frontCamera;
        // A scale of -1 on X mirrors only what is drawn; the frames handed on are not flipped.
        setScaleX(mirror ? -1 : 1);
        if (callback != null) {
            cameraCallback = callback;
        }
        // Removing before adding leaves a single registration however often init runs.
        getHolder().removeCallback(this);
        getHolder().addCallback(this);
    }

    public void setCameraCallback(ICameraCallback callback) {
        cameraCallback = callback;
    }

    public ICameraInterface getCameraInterface() {
        // Stays null until the camera is open.
        return camera == null ? null : this;
    }

    public void enableTakePhotoFlash(boolean enable) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Torch keeps the light on continuously rather than firing once for a shot.
            parameters.setFlashMode(enable ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // a camera without a flash
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The host hears of the surface before the camera opens, even if opening then fails.
        if (cameraCallback != null) {
            cameraCallback.onSurfaceCreated();
        }
        try {
            int id = findCamera();
            camera = Camera.open(id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            int display = displayDegrees();
            // Back camera example: a sensor at 90 on a display at 0 gives 90. The front camera
            // accounts for its mirror: a sensor at 270 gives (360 - 270) % 360 = 90 on a display
            // at 0, and (360 - 0) % 360 = 0 on a display at 90.
            rotateAngle = frontCamera ? (360 - (info.orientation + display) % 360) % 360 : (info.orientation - display + 360) % 360;
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size chosen = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // The narrowest size that reaches CAMERA_MIN_WIDTH, else the widest there is.
                boolean reaches = size.width >= CameraConstants.CAMERA_MIN_WIDTH;
                boolean chosenReaches = chosen != null && chosen.width >= CameraConstants.CAMERA_MIN_WIDTH;
                // Height is ignored and ties keep the first size seen. Widths 640, 1280, 1920 pick
                // 1280; widths 640, 960 pick 960.
                if (chosen == null || (reaches && (!chosenReaches || size.width < chosen.width))
                        || (!reaches && !chosenReaches && size.width > chosen.width)) {
                    chosen = size;
                }
            }
            // chosen is null only when the camera lists no preview sizes, and then the camera's
            // default stays.
            if (chosen != null) {
                parameters.setPreviewSize(chosen.width, chosen.height);
                camera.setParameters(parameters);
            }
            // Read back from the camera, so the stored size is the one it actually uses.
            Camera.Size preview = camera.getParameters().getPreviewSize();
            previewWidth = preview.width;
            previewHeight = preview.height;
            camera.setPreviewDisplay(holder);
            // Without added buffers, each frame arrives in a fresh array.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure, such as a busy camera or rejected parameters, releases what was opened
            // before ERROR_OPEN is reported.
            stopCamera();
            if (cameraCallback != null) {
                cameraCallback.onError(ERROR_OPEN, e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Skipped when the camera failed to open.
        if (camera != null && cameraCallback != null) {
            // At 90 or 270 degrees the frame lies on its side, so the sides are swapped: 1280x720
            // is reported as 720x1280.
            boolean upright = rotateAngle % 180 != 0;
            cameraCallback.onSurfaceChanged(upright ? previewHeight : previewWidth, upright ? previewWidth : previewHeight);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released before the host hears that the surface is gone.
        stopCamera();
        if (cameraCallback != null) {
            cameraCallback.onSurfaceDestroyed();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (cameraCallback == null) {
            return;
        }
        // A null frame is reported as ERROR_STREAM, but the preview is not stopped.
        if (data == null) {
            cameraCallback.onError(ERROR_STREAM, null);
            return;
        }
        // The size and rotation are the ones current when the frame arrives.
        cameraCallback.onPreviewFrame(new CameraData(ByteBuffer.wrap(data), previewWidth, previewHeight, rotateAngle));
    }

    @Override
    public void stopCamera() {
        if (camera != null) {
            // Detached before stopping, so that no frame is delivered for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Setting null makes a second stopCamera a no-op.
            camera = null;
        }
    }

    /**
     * Returns the first camera facing the wanted way, or 0 when none does, for example when the
     * front is asked for on a device with only a back camera.
     */
    private int findCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int wanted = frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Turns the display's rotation constant into degrees for surfaceCreated's formula; ROTATION_0
     * and any other value give 0.
     */
    private int displayDegrees() {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (manager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
