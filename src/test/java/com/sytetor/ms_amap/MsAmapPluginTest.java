/*
 * Robolectric tests that drive the plugin's location, geocode and map-view channels through
 * PluginEngine's helpers. call sends a method to a channel. The locations and geocodes lists
 * collect stream events. await waits for a list to reach a given size, and its three-argument form
 * returning null is read as no event arriving. The tests check privacy gating, option and client
 * rebuilding, reverse geocoding against a test server, dropped malformed requests, map-view
 * creation and unknown methods.
 */
package com.sytetor.ms_amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.TextureMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.platform.PlatformView;

@RunWith(RobolectricTestRunner.class)
public class MsAmapPluginTest extends PluginEngine {

    /**
     * Records the size first so that it waits for the event this request produces, not an earlier
     * one.
     */
    private Map<?, ?> geocode(double lat, double lon) throws Exception {
        int before = geocodes.size();
        call(GEOCODE, "startGeocode", args("lat", lat, "lon", lon, "radio", 300.0));
        return (Map<?, ?>) await(geocodes, before + 1);
    }

    @Test
    public void locationsReachTheStreamAndDestroyLetsTheNextCallBuildAFreshClient() throws Exception {
        attach(true);
        call(LOCATION, "updatePrivacyStatement", args("hasContains", true, "hasShow", true, "hasAgree", true));
        Map<String, Object> k1 = args("pluginKey", "k1");
        call(LOCATION, "startLocation", k1);
        // Before allowLocation, the start produces an event with error code 12 that still carries
        // the plugin key.
        Map<?, ?> denied = (Map<?, ?>) await(locations, 1);
        assertEquals("k1", denied.get("pluginKey"));
        assertEquals(12, denied.get("errorCode"));
        call(LOCATION, "stopLocation", k1);

        // A start with an empty plugin key produces no second event within the short wait.
        call(LOCATION, "startLocation", args("pluginKey", ""));
        assertNull(await(locations, 2, 20));

        allowLocation();
        Map<String, Object> gps = args("pluginKey", "k1", "locationMode", 1);
        call(LOCATION, "setLocationOption", gps);
        call(LOCATION, "startLocation", k1);
        // After allowLocation, an injected fix at 31.2304 gives error code 0 and a latitude within
        // 0.01 of 31.23.
        deviceFix(locations, 31.2304, 121.4737);
        Map<?, ?> fix = (Map<?, ?>) locations.get(locations.size() - 1);
        assertEquals(0, fix.get("errorCode"));
        assertEquals(31.23, (Double) fix.get("latitude"), 0.01);

        // A client keeps the sink it was built with: only a fresh one reaches a new listener.
        List<Object> relistened = new CopyOnWriteArrayList<>();
        messenger.listen(LOCATION + "_stream", null, sink("location", relistened));
        // Destroying the client and setting options again builds a new client on the next start,
        // so the fix reaches the newly listening list first.
        call(LOCATION, "destroy", k1);
        call(LOCATION, "setLocationOption", gps);
        call(LOCATION, "startLocation", k1);
        deviceFix(relistened, 31.2304, 121.4737);
        assertEquals("k1", ((Map<?, ?>) relistened.get(0)).get("pluginKey"));
    }

    @Test
    public void privacyStatementEnablesReverseGeocodeOfTheNearestPlace() throws Exception {
        attach(true);
        call(LOCATION, "updatePrivacyStatement", args("hasContains", true, "hasShow", true, "hasAgree", true));
        call(LOCATION, "setApiKey", args("android", "test-api-key"));

        // A point near the test server's place resolves to its city and street. A far point gives
        // an empty address.
        Map<?, ?> near = geocode(31.2399, 121.4999);
        assertEquals("Shanghai", near.get("city"));
        assertEquals("Century Avenue", ((Map<?, ?>) near.get("streetNumber")).get("street"));
        assertEquals("", geocode(-10.0, -20.0).get("formatAddress"));

        // With the server stopped, the result carries error code -1 and the text "geocode is
        // null".
        geocodeServer.stop();
        Map<?, ?> unreachable = geocode(39.9088, 116.3974);
        assertEquals(-1, unreachable.get("errorCode"));
        assertEquals("geocode is null", unreachable.get("errorInfo"));
    }

    @Test
    public void geocodeArgumentsThatAreMissingOrNotDoublesDropTheRequest() throws Exception {
        attach(true);
        call(LOCATION, "updatePrivacyStatement", args("hasContains", true, "hasShow", true, "hasAgree", true));
        // Integers instead of doubles here, and a missing radio in the next call; neither request
        // produces an event.
        call(GEOCODE, "startGeocode", args("lat", 39, "lon", 116, "radio", 300.0));
        call(GEOCODE, "startGeocode", args("lat", 39.9, "lon", 116.4));
        assertNull(await(geocodes, 1, 20));
    }

    @Test
    public void mapViewHoldsAMapThatFollowsTheActivity() throws Exception {
        attach(true);
        // Creates the map view with id 7 and no creation arguments. The test passes only if it
        // holds a TextureMapView and the activity's pause, stop and destroy run without throwing.
        PlatformView view = registry.factories.get("com.amap.flutter.map").create(activity.get(), 7, null);
        assertTrue(view.getView() instanceof TextureMapView);
        activity.pause().stop().destroy();
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        attach(true);
        // An unhandled method name comes back as "notImplemented".
        assertEquals("notImplemented", call(LOCATION, "nothingLikeThis", null));
    }
}
