/*
 * Declares the contract between an OCR fragment and its host: the host registers an IDTCallBack
 * through setDTCallBack and receives captured pages as OcrInputContent, along with countdown,
 * close, confirm and retake notifications.
 */
package com.veldavan.ocr.ui.ocr;

import android.graphics.RectF;

import com.veldavan.face.api.IDTUICallBack;

import java.util.List;

public interface IOcrFragment extends IDTUICallBack{

    /*
     * 内容回调接口
     */
    public static interface IDTCallBack {

        public void onCountDownPause();

        public void onCountDownResume();

        public void onCountDownClear();

        public boolean onRequestCountCheck();

        public void onClose();

        /**
         * In AutoScanFragment, a false return starts the flip to the next page at once, while true
         * leaves scanning paused until verification ends.
         */
        public boolean onDocContentGet(OcrInputContent content);

        public void onDocConfirm();

        public void onRetakeClick();

        public void sendResponse(final String response);

        public List<byte[]> getFeedBackImage();

    }


    /**
     * Carries one captured image, the document's region within it, and the size that region is
     * measured against.
     */
    static class OcrInputContent {
        public byte[] bitmap; //OCR识别图
        public RectF docROI; //文档在图中区域

        public int width; //此图宽
        public int height; //此图高

        public OcrInputContent(byte[] bitmap, RectF docROI, int w, int h) {
            this.bitmap = bitmap;
            this.docROI = docROI;
            width = w;
            height = h;
        }

        public byte[] getBitmap() {
            return bitmap;
        }

        public RectF getDocROI() {
            return docROI;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    public void setDTCallBack(IDTCallBack callBack);
}
