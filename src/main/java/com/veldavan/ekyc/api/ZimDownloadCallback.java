/*
 * Signals that every download completed, or an error with two codes and a message.
 */
package com.veldavan.ekyc.api;

public interface ZimDownloadCallback {
    void onAllDownloadComplete();

    void onError(int i, int i2, String str);
}
