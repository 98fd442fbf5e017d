/*
 * A float x and y pair, used by DocInfo regions.
 */
package com.veldavan.face.network.model;

public class Point {
    public float x;
    public float y;
}
