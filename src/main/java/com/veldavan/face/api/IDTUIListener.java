package com.veldavan.face.api;

/**
 * A host's listener for the SDK's screens, kept for the flow.
 */
public interface IDTUIListener {
}
