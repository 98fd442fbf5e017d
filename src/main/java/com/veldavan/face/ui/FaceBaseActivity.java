package com.veldavan.face.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veldavan.face.utils.MobileUtil;

/**
 * Base of the flow's screens. A screen the system recreates finds "T" under
 * FINISH_WITH_EXCEPTION in its saved state, and S_LANGUAGE holds the system language the flow
 * started in.
 */
public class FaceBaseActivity extends Activity {
    public static String S_LANGUAGE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            S_LANGUAGE = MobileUtil.getSystemLanguage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("FINISH_WITH_EXCEPTION", "T");
    }

    /**
     * The extras the screen was started with, never null.
     */
    public Bundle getBizExtras(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        return extras == null ? new Bundle() : extras;
    }
}
