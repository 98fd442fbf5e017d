package com.veldavan.face.network;

/**
 * Result of a network call: onSuccess with the answer, or onError with a code, a message and
 * extra data.
 */
public interface APICallback<T> {
    void onSuccess(T result);

    void onError(String code, String msg, String extra);
}
