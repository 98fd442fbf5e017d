/*
 * Stand-in for the maker's face-detection algorithm (a native library and its model, which no
 * registry serves): it reports a tip and a growing progress for each preview frame, and after a
 * few frames picks the current frame as the face.
 */
package com.veldavan.toyger.face;

import com.veldavan.face.camera.CameraData;

public class ToygerFaceService {
    public static final int FRAMES_TO_FACE = 4;

    private final Listener listener;
    private int frames;

    public ToygerFaceService(Listener listener) {
        this.listener = listener;
    }

    public synchronized void processImage(CameraData frame) {
        if (frames >= FRAMES_TO_FACE) {
            return;
        }
        frames++;
        if (frames < FRAMES_TO_FACE) {
            listener.onTips(frames == 1 ? "no_face" : "detecting",
                    frames == 1 ? "Put your face inside the circle" : "Hold still", 100 * frames / FRAMES_TO_FACE);
        } else {
            listener.onFace(frame);
        }
    }

    public interface Listener {
        /**
         * A tip for the stage the detection is in, and its progress out of 100.
         */
        void onTips(String stage, String desc, int progress);

        void onFace(CameraData frame);
    }
}
