/*
 * Holds a behaviour token string, its type and an int sampleMode, each with a plain setter.
 */
package com.veldavan.face.network.model;

public class BisBehavToken {
    public String token;
    public String type;
    public int sampleMode;

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSampleMode(int sampleMode) {
        this.sampleMode = sampleMode;
    }
}
