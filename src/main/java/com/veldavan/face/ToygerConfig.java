package com.veldavan.face;

import android.content.Context;

import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.config.OSSConfig;
import com.veldavan.face.config.ProtocolContent;

/**
 * The state of one verification flow, shared by its screens and its network calls.
 */
public class ToygerConfig {
    private static final ToygerConfig INSTANCE = new ToygerConfig();

    public Context context;
    public String zimId;
    public String metaInfo;
    /**
     * What the backend answered at init.
     */
    public ProtocolContent protocolContent;

    public static ToygerConfig getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public String getZimId() {
        return zimId;
    }

    public String getMetaInfo() {
        return metaInfo;
    }

    public ProtocolContent getClientProtocolContent() {
        return protocolContent;
    }

    public AndroidDocConfig getDocConfig() {
        return protocolContent == null ? null : protocolContent.docConfig;
    }

    public AndroidDocConfig getAndroidDocConfig() {
        return getDocConfig();
    }

    public OSSConfig getAliyunOssConfig() {
        return protocolContent == null ? null : protocolContent.ossConfig;
    }

    public boolean isForceUseOss() {
        return protocolContent != null && protocolContent.forceUseOss;
    }
}
