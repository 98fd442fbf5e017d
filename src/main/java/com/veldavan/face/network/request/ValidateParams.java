/*
 * Holds the inputs of one validate request in a mutable object: the zimId and Android Context,
 * meta info, the verifyContentSig bytes, the protocol content, a retry count, the face quality,
 * the OCR regions, file ids and contents, and a data string. Every field is public. The getters
 * return the stored references, not copies.
 */
package com.veldavan.face.network.request;

import android.content.Context;
import android.graphics.RectF;

import com.veldavan.face.config.ProtocolContent;

import java.util.List;

/**
 * What a validate request is built from. The OCR lists line up by index: region i, file id i,
 * file content i.
 */
public class ValidateParams {
    public String zimId;
    public Context context;
    public String metaInfo;
    public byte[] verifyContentSig;
    public ProtocolContent protocolContent;
    public int retry;
    public float faceAttrQuality;
    public List<RectF> ocrRegions;
    public List<String> ocrFileIds;
    public List<byte[]> ocrFileContents;
    public String data;

    /**
     * The setters from here to setRetry return this, so they can be chained. The OCR setters and
     * setData return void and must be called as separate statements.
     */
    public ValidateParams setZimId(String zimId) {
        this.zimId = zimId;
        return this;
    }

    public ValidateParams setContext(Context context) {
        this.context = context;
        return this;
    }

    public ValidateParams setMetaInfo(String metaInfo) {
        this.metaInfo = metaInfo;
        return this;
    }

    public String getMetaInfo() {
        return metaInfo;
    }

    public ValidateParams setVerifyContentSig(byte[] verifyContentSig) {
        this.verifyContentSig = verifyContentSig;
        return this;
    }

    public byte[] getVerifyContentSig() {
        return verifyContentSig;
    }

    public ValidateParams setProtocolContent(ProtocolContent protocolContent) {
        this.protocolContent = protocolContent;
        return this;
    }

    public ProtocolContent getProtocolContent() {
        return protocolContent;
    }

    public ValidateParams setRetry(int retry) {
        this.retry = retry;
        return this;
    }

    public int getRetry() {
        return retry;
    }

    /**
     * This value has no setter; it is written through the public field.
     */
    public float getFaceAttrQuality() {
        return faceAttrQuality;
    }

    public void setOcrRegions(List<RectF> ocrRegions) {
        this.ocrRegions = ocrRegions;
    }

    public List<RectF> getOcrRegions() {
        return ocrRegions;
    }

    public void setOcrFileIds(List<String> ocrFileIds) {
        this.ocrFileIds = ocrFileIds;
    }

    public List<String> getOcrFileIds() {
        return ocrFileIds;
    }

    public void setOcrFileContents(List<byte[]> ocrFileContents) {
        this.ocrFileContents = ocrFileContents;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in these params, and the
     * same holds for the other list getters.
     */
    public List<byte[]> getOcrFileContents() {
        return ocrFileContents;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
