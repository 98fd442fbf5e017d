/*
 * Declares the JNI entry points of the document-detection library and loads its native code.
 * loadLibrary must run before any native method is called.
 */
package com.veldavan.toyger.base.doc;

import android.content.Context;

import com.veldavan.toyger.base.doc.algorithm.Config;
import com.veldavan.toyger.base.doc.algorithm.Frame;
import com.veldavan.toyger.base.doc.algorithm.IDocDelegate;

import java.util.Map;

/**
 * 文档检测的native和Java交互
 */
public class DocToyger {

    public static void loadLibrary(Context context) {
        // The shared C++ runtime is loaded first so it is already present when the doc library
        // that links against it is loaded.
        System.loadLibrary("c++_shared");
        System.loadLibrary("doc");
    }

    /** 文档识别初始化。 */
    public static native boolean init(Context context, byte[] model, String config, String pkgName, Map signature);

    /** 重置文档识别。 */
    public static native void reset();

    /** 开始文档识别。 */
    public static native void processImage(Frame frame);

    /** 文档识别释放。 */
    public static native void release();

    /** 配置文档识别算法。 */
    public static native boolean config(IDocDelegate delegate, Config algoConfig);
}
