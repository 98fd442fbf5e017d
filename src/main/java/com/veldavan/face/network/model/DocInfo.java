/*
 * A page number, a document type and a region of points.
 */
package com.veldavan.face.network.model;

public class DocInfo {
    public int pageNo;
    public String docType;
    /**
     * Top-left, then bottom-right.
     */
    public Point[] region;
}
