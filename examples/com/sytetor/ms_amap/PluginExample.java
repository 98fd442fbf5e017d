/*
 * Walks the plug-in through one session in order: privacy and key setup, a location attempt before
 * and after the location permission is granted, three reverse geocodes, a last-known query, and a
 * map view created, paused and disposed. Each step prints its call and answer, and later steps
 * depend on the plug-in state that earlier ones leave.
 */
package com.sytetor.ms_amap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.flutter.plugin.platform.PlatformView;

/**
 * The plug-in's example: the engine attaches it, Dart calls it and listens on its streams.
 * Run: mvn -B -q test -Dtest=PluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample extends PluginEngine {

    @Test
    public void run() throws Exception {
        attach(true);
        call(LOCATION, "updatePrivacyStatement", args("hasContains", true, "hasShow", true, "hasAgree", true));
        call(LOCATION, "setApiKey", args("android", "example-api-key"));

        // This first start comes before allowLocation, so await takes whatever the stream reports
        // without the permission, or null once its tries run out.
        call(LOCATION, "startLocation", args("pluginKey", "demo"));
        await(locations, 1);
        allowLocation();
        call(LOCATION, "setLocationOption", args("pluginKey", "demo", "locationMode", 1, "interval", 2000));
        call(LOCATION, "startLocation", args("pluginKey", "demo"));
        deviceFix(locations, 39.9087, 116.3975);
        call(LOCATION, "stopLocation", args("pluginKey", "demo"));
        call(LOCATION, "destroy", args("pluginKey", "demo"));

        call(GEOCODE, "startGeocode", args("lat", 39.9090, "lon", 116.3976, "radio", 200.0));
        await(geocodes, 1);
        call(GEOCODE, "startGeocode", args("lat", 10.0, "lon", 20.0, "radio", 200.0));
        await(geocodes, 2);
        // With the server stopped, the third geocode gets no answer from the places data, and
        // await still waits for a third event on the stream.
        geocodeServer.stop();
        call(GEOCODE, "startGeocode", args("lat", 31.2397, "lon", 121.4998, "radio", 200.0));
        await(geocodes, 3);

        call(LOCATION, "getLastKnown", null);

        // The factory registered under this type id builds the view with the activity as its
        // context; pausing and stopping the activity then reaches the map view through its
        // lifecycle observer before dispose.
        PlatformView map = registry.factories.get("com.amap.flutter.map").create(activity.get(), 1, null);
        System.out.println("map view created: " + map.getView().getClass().getName());
        activity.pause().stop();
        map.dispose();
        System.out.println("map view disposed");
    }
}
