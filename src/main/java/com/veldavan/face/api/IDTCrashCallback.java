/*
 * reportCrash calls onSuccess only on a code 200 answer, and onError otherwise.
 */
package com.veldavan.face.api;

public interface IDTCrashCallback {
    void onError();

    void onSuccess();
}
