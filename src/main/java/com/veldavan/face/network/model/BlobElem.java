package com.veldavan.face.network.model;

public class BlobElem {
    public String subType;
    public int idx;
    public String version;
    public String type;
    public DocInfo docInfo;
    /**
     * The uploaded file name, or the Base64 image.
     */
    public String content;
}
