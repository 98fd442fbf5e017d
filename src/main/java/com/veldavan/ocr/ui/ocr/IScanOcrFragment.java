/*
 * Extends the OCR fragment contract with page-by-page scan hooks: marking a page's start and end,
 * showing or removing the result preview, and taking pageNo, scanTimeOut and cameraTakeMaxCount
 * settings.
 */
package com.veldavan.ocr.ui.ocr;

public interface IScanOcrFragment extends IOcrFragment {

    /*
     * 结束一页文档
     */
    public void onEndDocIndex(final int docIndex);

    /*
     * 开始增加一页文档
     */
    public void onBeginDocIndex(final int docIndex);

    /*
     * 预览文档图像
     */
    public void onOCRResultShow();


    /*
     * 移除预览
     */
    public void onPreviewRemove();

    // 设置 扫描配置
    public void ocrConfig(final int pageNo, final int scanTimeOut, final int cameraTakeMaxCount);
}
