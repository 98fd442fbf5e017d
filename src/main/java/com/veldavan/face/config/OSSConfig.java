package com.veldavan.face.config;

/**
 * Object-storage credentials and place that the backend hands out with the flow's protocol.
 */
public class OSSConfig {
    public String OssEndPoint;
    public String AccessKeyId;
    public String AccessKeySecret;
    public String SecurityToken;
    public String BucketName;
    public String FileNamePrefix;
}
