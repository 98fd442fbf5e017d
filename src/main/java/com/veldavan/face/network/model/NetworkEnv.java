package com.veldavan.face.network.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;

/**
 * The backend's addresses and keys. They come from the system property "zim.network", a JSON
 * object with these field names; without it, placeholders on a .example host apply.
 */
public class NetworkEnv {
    public static final String SETTING = "zim.network";
    public static final String DEFAULT = "{\"safUrl\":\"https://zim.example/\",\"safBackupUrl\":\"https://zim-backup.example/\","
            + "\"appKey\":\"example-app-key\",\"appSecret\":\"example-app-secret\"}";

    public String safUrl;
    /**
     * The backend's address over IPv6, where it has one.
     */
    public String safUrlIPv6;
    public String safBackupUrl;
    public String safHost;
    public String appKey;
    public String appSecret;
    /**
     * Fallback host names, keyed by the safUrl they stand in for.
     */
    public Map<String, List<String>> dnsUrls;

    public NetworkEnv() {
        JSONObject setting = JSON.parseObject(System.getProperty(SETTING, DEFAULT));
        safUrl = setting.getString("safUrl");
        safUrlIPv6 = setting.getString("safUrlIPv6");
        safBackupUrl = setting.getString("safBackupUrl");
        safHost = setting.getString("safHost");
        appKey = setting.getString("appKey");
        appSecret = setting.getString("appSecret");
        dnsUrls = setting.getObject("dnsUrls", new TypeReference<Map<String, List<String>>>() {
        });
    }
}
