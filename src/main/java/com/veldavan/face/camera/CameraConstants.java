package com.veldavan.face.camera;

public class CameraConstants {
    /**
     * The preview's long side asks for at least this many pixels.
     */
    public static int CAMERA_MIN_WIDTH = 1280;
}
