package com.sytetor.ms_amap;

import androidx.lifecycle.Lifecycle;

/**
 * Hands the current activity's lifecycle to the map views.
 */
public interface LifecycleProvider {
    Lifecycle getLifecycle();
}
