/*
 * A single float quality value, held by Meta's score field.
 */
package com.veldavan.face.network.model;

public class Score {
    public float quality;
}
