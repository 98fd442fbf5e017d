/*
 * Extends the base DTResponse fields with front and back OCR image bytes.
 */
package com.veldavan.ekyc.api;

import com.veldavan.face.api.DTResponse;

public class InnerResponse extends DTResponse {
    public byte[] ocrBackBitmap;
    public byte[] ocrFrontBitmap;
}
