package com.veldavan.face.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.baseverify.R;

import java.util.Locale;

/**
 * The texts the screens show: the host's custom text for a key when it set one, else the string
 * resource.
 */
public class MultiLangUtils {

    /**
     * Null when there is neither a custom text nor a resource (-1).
     */
    public static String getDocLanguageValue(String key, int resId) {
        JSONObject custom = ToygerConfig.getInstance().customTexts;
        if (custom != null && !StringUtil.isNullorEmpty(custom.getString(key))) {
            return custom.getString(key);
        }
        return resId == -1 ? null : ToygerConfig.getInstance().getContext().getString(resId);
    }

    /**
     * The result page's labels for the recognised fields, by key.
     */
    public static JSONObject getOcrResultLabel(Context context) {
        JSONObject labels = new JSONObject(true);
        labels.put("lastName", getDocLanguageValue("lastName", R.string.dtf_aug_ocr_result_surname));
        labels.put("firstName", getDocLanguageValue("firstName", R.string.dtf_aug_ocr_result_given_name));
        labels.put("idNumber", getDocLanguageValue("idNumber", R.string.dtf_aug_ocr_result_id));
        labels.put("dateOfBirth", getDocLanguageValue("dateOfBirth", R.string.dtf_aug_ocr_result_birthday));
        labels.put("validUntil", getDocLanguageValue("validUntil", R.string.dtf_aug_ocr_result_expires));
        return labels;
    }

    /**
     * The language the result page is asked for.
     */
    public static String getUrlLan() {
        return Locale.getDefault().getLanguage();
    }
}
