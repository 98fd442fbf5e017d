package com.veldavan.toyger.base.doc.algorithm;

/**
 * The detector's settings, parsed from the JSON that AutoScanFragment builds.
 */
public class Config {
    public String docType;
    public int pageNo;
    public String subType;
    public float docThreshold;
    public float faceThreshold;
    public int stackTime;
    /**
     * The scan frame's corners as fractions of the preview, x then y.
     */
    public float[] points;
}
