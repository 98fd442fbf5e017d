package com.veldavan.toyger.base.doc.algorithm;

import java.nio.ByteBuffer;

/**
 * One camera frame for the detector: its pixels, size, rotation in degrees and pixel format
 * (frameMode 0 is NV21).
 */
public class Frame {
    public byte[] data;
    public int width;
    public int height;
    public int rotation;
    public int frameMode;
    /**
     * Handed on to the native side as given.
     */
    public int reserved;

    public Frame(ByteBuffer buffer, int width, int height, int rotation, int frameMode, int reserved) {
        this(new byte[buffer.remaining()], width, height, rotation, frameMode, reserved);
        buffer.duplicate().get(data);
    }

    private Frame(byte[] data, int width, int height, int rotation, int frameMode, int reserved) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.frameMode = frameMode;
        this.reserved = reserved;
    }

    public Frame deepCopy() {
        return new Frame(data.clone(), width, height, rotation, frameMode, reserved);
    }
}
