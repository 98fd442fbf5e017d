/*
 * A test base that drives the plug-in through the same calls the Flutter engine and Dart would
 * make. attach wires it to an in-memory messenger and a Robolectric FlutterActivity, call delivers
 * method calls and returns the reply as text, and two sinks collect what the plug-in sends on its
 * location and geocode event channels. await and deviceFix advance Robolectric's clock and main
 * looper while polling those shared lists. A subclass calls attach first, then call and the
 * waiting helpers, and JUnit runs detach after each test.
 */
package com.sytetor.ms_amap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;
import standin.GeocodeServer;

/**
 * Plays the Flutter engine and Dart for the plug-in under Robolectric: the geocode stand-in
 * serves the search SDK through the JVM's proxy settings, Robolectric's location manager plays
 * the GPS.
 */
public class PluginEngine {
    /**
     * Base names of the plug-in's two method channels; listen adds "_stream" to them for the event
     * channels.
     */
    static final String LOCATION = "amap_flutter_location";
    static final String GEOCODE = "amap_flutter_geocode";

    final Application app = RuntimeEnvironment.getApplication();
    final BinaryMessenger messenger = new BinaryMessenger();
    final PlatformViewRegistry registry = new PlatformViewRegistry();
    /**
     * Thread-safe lists, because events can be added from the SDKs' own threads while the test
     * thread reads size() in await and deviceFix.
     */
    final List<Object> locations = new CopyOnWriteArrayList<>();
    final List<Object> geocodes = new CopyOnWriteArrayList<>();
    final MsAmapPlugin plugin = new MsAmapPlugin();
    /**
     * One binding holds the application, messenger and view registry, and the same object is
     * passed to onAttachedToEngine and onDetachedFromEngine.
     */
    final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, messenger, registry);
    /**
     * Stays null until the first attach, which is why detach checks it, and is replaced on each
     * later attach.
     */
    GeocodeServer geocodeServer;
    ActivityController<FlutterActivity> activity;

    /**
     * Starts the geocode stand-in, stopping one left from an earlier attach so that no stale one
     * answers, and attaches the plug-in as the engine does; listens when asked.
     */
    void attach(boolean listen) throws Exception {
        if (geocodeServer != null) {
            geocodeServer.stop();
        }
        // The port comes from the server itself, so the proxy properties below can only be set
        // after it is created.
        geocodeServer = new GeocodeServer("stubs/data/geocode-places.json", "target/geocode.p12", "changeit");
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(geocodeServer.port()));
        }
        // Engine attach comes before the activity is built; Robolectric's setup() drives the
        // activity through create, start and resume before the plug-in gets its activity binding.
        plugin.onAttachedToEngine(binding);
        activity = Robolectric.buildActivity(FlutterActivity.class).setup();
        plugin.onAttachedToActivity(new ActivityPluginBinding(activity.get()));
        if (listen) {
            listen();
        }
    }

    void listen() {
        // Each sink receives the events of one stream channel, named after its method channel plus
        // "_stream".
        messenger.listen(LOCATION + "_stream", null, sink("location", locations));
        messenger.listen(GEOCODE + "_stream", null, sink("geocode", geocodes));
    }

    @After
    public void detach() throws Exception {
        // JUnit runs this after each test, including a failed one, so the geocode server's port is
        // freed.
        plugin.onDetachedFromEngine(binding);
        if (geocodeServer != null) {
            geocodeServer.stop();
        }
    }

    /**
     * Events are kept in arrival order. An error is stored as the text "error <code>", which
     * fixed() does not count as a fix, and end of stream is ignored.
     */
    static EventChannel.EventSink sink(final String name, final List<Object> received) {
        return new EventChannel.EventSink() {
            public void success(Object event) {
                System.out.println("  " + name + " stream <- " + event);
                received.add(event);
            }

            public void error(String code, String message, Object details) {
                received.add("error " + code);
            }

            public void endOfStream() {
            }
        };
    }

    /**
     * Builds an ordered map from alternating keys and values, e.g. args("pluginKey", "demo",
     * "interval", 2000) gives {pluginKey=demo, interval=2000}; each key must be a String, and an
     * odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> args = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        return args;
    }

    /** Delivers a method call as Dart would and returns what the plug-in answered. */
    String call(String channel, String method, Object arguments) {
        // A one-element array lets the anonymous Result write to it. The answer is read right
        // after invokeMethod returns, so a reply delivered later leaves "(no answer)".
        final String[] answer = {"(no answer)"};
        messenger.invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = "success " + result;
            }

            public void error(String code, String message, Object details) {
                answer[0] = "error " + code;
            }

            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        System.out.println(channel + "." + method + "(" + arguments + ") -> " + answer[0]);
        return answer[0];
    }

    /** Lets time pass on the main looper and the SDKs' threads until a sink holds count events. */
    Object await(List<Object> received, int count) throws InterruptedException {
        // 300 tries of a 50 ms sleep and 1 s of simulated time each: at least 15 s of real time
        // and 300 s on the shadow clock before giving up.
        return await(received, count, 300);
    }

    Object await(List<Object> received, int count, int tries) throws InterruptedException {
        // Stops as soon as the list reaches count. Sleeping lets the SDKs' threads run, advancing
        // the clock releases delayed work, and idling runs what was posted to the main thread.
        for (int i = 0; i < tries && received.size() < count; i++) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            ShadowLooper.idleMainLooper();
        }
        // Returns the count-th event (count 2 gives index 1), or null when it never arrived, so a
        // caller can tell a timeout from an event.
        return received.size() < count ? null : received.get(count - 1);
    }

    /**
     * A fix is a map whose errorCode equals Integer 0; an error string, a non-zero code or a code
     * boxed as another number type is not.
     */
    static boolean fixed(Object location) {
        return location instanceof Map && Integer.valueOf(0).equals(((Map<?, ?>) location).get("errorCode"));
    }

    /** The user lets the app use location. */
    void allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device gets a GPS fix, until one reaches the sink. */
    void deviceFix(List<Object> received, double latitude, double longitude) throws InterruptedException {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Counting from the size before the call means an earlier fix already in the list does not
        // end the loop.
        int before = received.size();
        // Goes on while no new event has arrived or the newest one is not a fix, for at most 150
        // rounds of 100 ms real time and 3 s of simulated time.
        for (int i = 0; i < 150 && (received.size() == before || !fixed(received.get(received.size() - 1))); i++) {
            Thread.sleep(100);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(5);
            // Both timestamps come from the clocks just advanced, so every simulated fix carries a
            // later time than the one before.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            ShadowLooper.idleMainLooper();
        }
    }
}
