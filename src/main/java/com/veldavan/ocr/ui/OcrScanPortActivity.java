package com.veldavan.ocr.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * OCRPortActivity
 */
public class OcrScanPortActivity extends OcrScanActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the scan fragment is already committed.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
