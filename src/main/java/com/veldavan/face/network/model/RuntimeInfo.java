/*
 * Holds a hash string and the algVerison string as public fields.
 */
package com.veldavan.face.network.model;

public class RuntimeInfo {
    public String hash;
    public String algVerison;
}
