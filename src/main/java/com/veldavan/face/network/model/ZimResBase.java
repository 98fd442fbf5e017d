package com.veldavan.face.network.model;

/**
 * The envelope every backend answer shares.
 */
public class ZimResBase {
    public int Code;
    public String Message;
    public String RequestId;
}
