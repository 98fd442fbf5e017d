/*
 * Holds one preview frame that CameraSurfaceView builds for each camera callback. The NV21 bytes
 * are shared with the camera's array, not copied. Width and height are the preview's own size
 * before any rotation.
 */
package com.veldavan.face.camera;

import java.nio.ByteBuffer;

/**
 * One preview frame: NV21 pixels, their size, and how far they are turned from upright.
 */
public class CameraData {
    private final ByteBuffer colorData;
    private final int colorWidth;
    private final int colorHeight;
    /**
     * Set from CameraSurfaceView's computed rotation, a value from 0 to 359 degrees.
     */
    private final int rotateAngle;

    public CameraData(ByteBuffer colorData, int colorWidth, int colorHeight, int rotateAngle) {
        this.colorData = colorData;
        this.colorWidth = colorWidth;
        this.colorHeight = colorHeight;
        this.rotateAngle = rotateAngle;
    }

    public ByteBuffer getColorData() {
        return colorData;
    }

    public int getColorWidth() {
        return colorWidth;
    }

    public int getColorHeight() {
        return colorHeight;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }
}
