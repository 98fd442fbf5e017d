/*
 * Holds an int serialize flag, a type, a quality score and collected info.
 */
package com.veldavan.face.network.model;
import java.util.Map;

public class Meta {
    public int serialize;
    public String type;
    public Score score;
    public Map<String, Object> collectInfo;
}
