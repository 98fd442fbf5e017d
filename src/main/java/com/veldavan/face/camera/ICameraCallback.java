package com.veldavan.face.camera;

public interface ICameraCallback {
    void onSurfaceCreated();

    /**
     * The preview's size once the camera runs.
     */
    void onSurfaceChanged(double previewWidth, double previewHeight);

    void onSurfaceDestroyed();

    void onPreviewFrame(CameraData cameraData);

    void onError(int code, Throwable e);
}
