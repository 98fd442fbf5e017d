package com.veldavan.face.api;

/**
 * How a verification flow ended: its code (a ToygerConst.ZcodeConstants code or the backend's
 * result code), message and what it collected.
 */
public class DTResponse {
    public String code;
    public String reason;
    public String msg;
    /**
     * The flow's zimId.
     */
    public String id;
    public String deviceToken;
    public String videoFilePath;
    /**
     * The face image (JPEG) the face step sent.
     */
    public byte[] bitmap;
    public byte[] lastBitmap;
    public String faceDectectAttr;
    public String cardImageContent;
    public String retMessageSub;
}
