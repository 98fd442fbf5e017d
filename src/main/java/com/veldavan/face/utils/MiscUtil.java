package com.veldavan.face.utils;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class MiscUtil {

    public static String object2Json(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T json2Object(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String base64Encode(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    public static String base64Encode(String text) {
        return text == null ? null : base64Encode(text.getBytes(StandardCharsets.UTF_8));
    }
}
