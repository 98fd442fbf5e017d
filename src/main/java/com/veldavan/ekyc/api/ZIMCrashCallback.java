/*
 * Reports whether ZIMFacade.reportCrash succeeded or failed, with no further details.
 */
package com.veldavan.ekyc.api;

public interface ZIMCrashCallback {
    void onError();

    void onSuccess();
}
