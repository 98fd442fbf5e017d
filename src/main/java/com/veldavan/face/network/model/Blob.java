/*
 * A version string plus an array of blob elements.
 */
package com.veldavan.face.network.model;

public class Blob {
    public String blobVersion;
    public BlobElem[] blobElem;
}
