/*
 * Reads colours, drawables and configuration from the context stored in ToygerConfig. Every call
 * needs that context to be set.
 */
package com.veldavan.face.utils;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import com.veldavan.face.ToygerConfig;

/**
 * Resources of the flow's context.
 */
public class ResourceUtil {
    public static int getColor(int id) {
        return ToygerConfig.getInstance().getContext().getResources().getColor(id);
    }

    public static Drawable getDrawable(int id) {
        return ToygerConfig.getInstance().getContext().getResources().getDrawable(id);
    }

    public static Configuration getConfiguration() {
        return ToygerConfig.getInstance().getContext().getResources().getConfiguration();
    }
}
