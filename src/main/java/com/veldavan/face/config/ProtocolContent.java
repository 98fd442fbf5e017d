package com.veldavan.face.config;

import java.util.List;

/**
 * The flow's protocol as the backend hands it out at init.
 */
public class ProtocolContent {
    public AndroidDocConfig docConfig;
    public OSSConfig ossConfig;
    public boolean forceUseOss;
    /**
     * The flow's steps in order: "doc" for the document scan, "face" for the face capture.
     */
    public List<String> steps;
    public int sampleMode;
    public String type;
}
