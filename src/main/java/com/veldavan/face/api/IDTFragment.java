package com.veldavan.face.api;

/**
 * A face screen that the host may supply in place of the SDK's own.
 */
public interface IDTFragment {
}
