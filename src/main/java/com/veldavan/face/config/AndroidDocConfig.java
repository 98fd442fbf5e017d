package com.veldavan.face.config;

import java.util.List;

/**
 * The document step's settings from the flow's protocol.
 */
public class AndroidDocConfig {
    public Coll coll;
    public FillBack fillBack;
    public Upload upload;
    public String token;
    public List<ScanAlgorithm> scanAlgorithm;

    public Coll getColl() {
        return coll;
    }

    public FillBack getFillBack() {
        return fillBack;
    }

    public static class ScanAlgorithm {
        public String subType;
        public float boundaryThreshold;
        public float faceThreshold;
        public int stackTime;
        public int cameraMaxWidth;
    }

    /**
     * Whether the recognised fields are shown for confirmation.
     */
    public static class FillBack {
        public boolean enable;

        public boolean isEnable() {
            return enable;
        }
    }

    /**
     * JPEG quality of a taken page, as a fraction.
     */
    public static class Upload {
        public float ratio;
    }
}
