package com.veldavan.face.config;

/**
 * How the document scan collects its pages.
 */
public class Coll {
    public int pageNo;
    public int scanTimeout;
    /**
     * Camera retakes allowed.
     */
    public int retry;
    /**
     * Identify requests allowed after the first.
     */
    public int retryLimit;
    /**
     * "auto" for the auto scan, anything else for the manual take.
     */
    public String docInputMode;
    public String docType;
    public float docUIRatio;
}
