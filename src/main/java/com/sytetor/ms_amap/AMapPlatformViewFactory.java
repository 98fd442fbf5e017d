/*
 * Builds map views for Flutter's platform view mechanism and ties each one to the lifecycle that
 * the LifecycleProvider returns when the view is created. Each view registers itself as a
 * lifecycle observer and forwards create, resume and pause to its TextureMapView. A destroy event
 * or Flutter's own dispose removes the observer and destroys the map view.
 */
package com.sytetor.ms_amap;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.amap.api.maps.TextureMapView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Creates the map platform views. Each holds a TextureMapView that follows the activity's
 * lifecycle until it is disposed.
 */
public class AMapPlatformViewFactory extends PlatformViewFactory {
    private final LifecycleProvider lifecycleProvider;

    public AMapPlatformViewFactory(BinaryMessenger binaryMessenger, LifecycleProvider lifecycleProvider) {
        // Creation arguments are decoded with Flutter's standard message codec.
        super(StandardMessageCodec.INSTANCE);
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        return new AMapPlatformView(context);
    }

    class AMapPlatformView implements PlatformView, DefaultLifecycleObserver {
        final TextureMapView mapView;

        AMapPlatformView(Context context) {
            mapView = new TextureMapView(context);
            // The androidx lifecycle replays the states its owner has already reached to a new
            // observer, so a view made in a resumed activity gets onCreate and onResume at once.
            lifecycleProvider.getLifecycle().addObserver(this);
        }

        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            mapView.onCreate(null);
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            mapView.onResume();
        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            mapView.onPause();
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            dispose();
        }

        @Override
        public View getView() {
            return mapView;
        }

        @Override
        public void dispose() {
            // The observer is removed first, so no later lifecycle event reaches a destroyed map
            // view.
            lifecycleProvider.getLifecycle().removeObserver(this);
            mapView.onDestroy();
        }
    }
}
