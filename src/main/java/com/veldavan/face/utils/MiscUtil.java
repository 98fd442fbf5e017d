package com.veldavan.face.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class MiscUtil {

    public static String object2Json(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * The text read into the class; null when it does not read into it.
     */
    public static <T> T json2Object(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String base64Encode(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    public static String base64Encode(String text) {
        return text == null ? null : base64Encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The asset's text; null when it cannot be read.
     */
    public static String readAssetsFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The bitmap as a JPEG; null for no bitmap.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The part of the bitmap that the region gives as fractions of its size; the bitmap itself
     * when there is none or the region is empty.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, RectF region) {
        if (bitmap == null || region == null) {
            return bitmap;
        }
        int left = Math.max(0, (int) (region.left * bitmap.getWidth()));
        int top = Math.max(0, (int) (region.top * bitmap.getHeight()));
        int right = Math.min(bitmap.getWidth(), (int) (region.right * bitmap.getWidth()));
        int bottom = Math.min(bitmap.getHeight(), (int) (region.bottom * bitmap.getHeight()));
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /**
     * A unique object name: prefix/name_uuid.extension.
     */
    public static String genOssFileName(String prefix, String name, String extension) {
        String base = name + "_" + UUID.randomUUID().toString().replace("-", "") + "." + extension;
        return StringUtil.isNullorEmpty(prefix) ? base : prefix + "/" + base;
    }
}
