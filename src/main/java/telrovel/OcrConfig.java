/*
 * Holds OCR capture settings read from a JSON config whose keys are single letters, and parse
 * fills missing or invalid values with defaults. Keys absent from the JSON keep the constructor
 * defaults, because fastjson builds the object through the no-arg constructor.
 */
package telrovel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class OcrConfig {

    // JSON keys are the single letters the parsed config uses
    @JSONField(name = "c")
    public String format;
    @JSONField(name = "a")
    public float threshold;
    @JSONField(name = "d")
    public List<String> allowedTypes;
    @JSONField(name = "b")
    public int maxSide;
    @JSONField(name = "e")
    public String configKey;

    public OcrConfig() {
        this.threshold = 0.7f;
        this.maxSide = 480;
        this.allowedTypes = new ArrayList<>();
        allowedTypes.add("Pano");
        this.format = "jpeg";
    }

    public static OcrConfig parse(String json, String key) {
        // A null json or key returns pure defaults, and configKey stays null.
        if (null == json || key == null) {
            return new OcrConfig();
        }
        OcrConfig config = JSON.parseObject(json, OcrConfig.class);
        // A zero or negative maxSide from the JSON becomes 1280, not the constructor's 480.
        if (config.maxSide <= 0) {
            config.maxSide = 1280;
        }
        if (null == config.allowedTypes) {
            config.allowedTypes = new ArrayList<>();
        }
        config.configKey = key;
        if (null == config.format) {
            config.format = "jpeg";
        }
        return config;
    }
}
