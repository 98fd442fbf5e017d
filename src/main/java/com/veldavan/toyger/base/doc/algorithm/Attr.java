package com.veldavan.toyger.base.doc.algorithm;

/**
 * Extra attributes the detector attaches to a state or a result.
 */
public class Attr {
}
