/*
 * Defines what a presenter asks of its screen: showing and hiding a message box whose buttons
 * answer through MessageBoxCallBack, back presses, timer updates, the start and end of verifying,
 * and retries.
 */
package com.veldavan.face.api;

/**
 * What a presenter asks of its screen.
 */
public interface IDTUICallBack {
    boolean onMessageBoxShow(String title, String message, String okBtnText, String cancelBtnText, String code, MessageBoxCallBack callBack);

    void hideMessageBox();

    boolean hasShowMessageBox();

    boolean onBackPressed();

    void onTimeChanged(int type, int time);

    void onVerifyBegin();

    void onVerifyEnd();

    void onRetry(int retryCount);

    interface MessageBoxCallBack {
        void onOK();

        void onCancel();
    }
}
