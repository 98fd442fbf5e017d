package com.veldavan.toyger.base.doc.algorithm;

/**
 * What the native detector calls back.
 */
public interface IDocDelegate {
    void handleEvent(int event, String message);

    void handleUpdate(State state, Attr attr);

    void handleFinish(int event, Info info);
}
