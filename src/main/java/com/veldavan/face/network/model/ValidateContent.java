/*
 * Content, behaviour log, their signatures and bisToken, all held as strings.
 */
package com.veldavan.face.network.model;

public class ValidateContent {
    public String content;
    public String contentSig;
    public String behavLog;
    public String behavLogSig;
    public String bisToken;
}
