package com.veldavan.ocr.ui;

/**
 * OCRLandActivity
 */
public class OcrScanLandActivity extends OcrScanActivity {

}
