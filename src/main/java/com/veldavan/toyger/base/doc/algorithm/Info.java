package com.veldavan.toyger.base.doc.algorithm;

/**
 * The detector's finished result: the chosen frame and its attributes.
 */
public class Info {
    public Frame frame;
    public Attr attr;

    public Info(Frame frame, Attr attr) {
        this.frame = frame;
        this.attr = attr;
    }
}
