/*
 * Lets a holder stop the camera without needing the whole view.
 */
package com.veldavan.face.camera;

public interface ICameraInterface {
    void stopCamera();
}
