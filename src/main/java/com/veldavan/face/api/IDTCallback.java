/*
 * The host's hook that hears how a verification flow ended.
 */
package com.veldavan.face.api;

public interface IDTCallback {
    boolean response(DTResponse response);
}
