/*
 * Receives each verification result; its boolean return goes back to the face layer.
 */
package com.veldavan.ekyc.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
