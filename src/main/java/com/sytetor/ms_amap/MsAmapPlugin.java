/*
 * Bridges Flutter to AMap location and reverse-geocode services. On the first engine attach it
 * opens a method channel and an event channel for location and for geocoding, all dispatched
 * through onMethodCall, and registers a native map view factory. Location calls carry a
 * "pluginKey" that selects or lazily creates one client per key in a concurrent map. Geocode calls
 * build a fresh client per request. Each client is handed whichever static event sink is stored at
 * creation, so a client made before Dart listens receives null.
 */
package com.sytetor.ms_amap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.sytetor.ms_amap.utils.LogUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MsAmapPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

  /**
   * Channel names must match the names the Dart side opens.
   */
  private static final String CHANNEL_METHOD_LOCATION = "amap_flutter_location";
  private static final String CHANNEL_STREAM_LOCATION = "amap_flutter_location_stream";
  private static final String CHANNEL_METHOD_GEOCODE = "amap_flutter_geocode";
  private static final String CHANNEL_STREAM_GEOCODE = "amap_flutter_geocode_stream";
  private static final String CLASS_NAME = "MsAmapPlugin";
  /**
   * Identifier Dart must use to request the native map platform view.
   */
  private static final String VIEW_TYPE = "com.amap.flutter.map";

  /**
   * Application context, also used as the guard so channels are set up only once per plugin
   * instance.
   */
  private Context mContext = null;
  /**
   * Location clients keyed by pluginKey; the 8 is only an initial capacity hint.
   */
  private Map<String, AMapLocationClientImpl> locationClientMap = new ConcurrentHashMap<>(8);
  /**
   * Static, so shared by every plugin instance and overwritten on each listen.
   */
  public static EventChannel.EventSink geoEventSink;
  public static EventChannel.EventSink mEventSink;

  private Activity activity;

  /**
   * Stores the geocode sink on listen; cancel does nothing, so the last sink stays stored.
   */
  EventChannel.StreamHandler geoHandler = new EventChannel.StreamHandler() {
    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
      geoEventSink = eventSink;
    }

    @Override
    public void onCancel(Object arguments) {

    }
  };


  /**
   * Cancel stops every client but neither destroys nor removes them, so a later startLocation with
   * the same key reuses the same client.
   */
  EventChannel.StreamHandler locationHandler = new EventChannel.StreamHandler() {
    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
      mEventSink = eventSink;
    }

    @Override
    public void onCancel(Object arguments) {
      for (Map.Entry<String, AMapLocationClientImpl> entry : locationClientMap.entrySet()) {
        entry.getValue().stopLocation();
      }
    }
  };


  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    LogUtil.i(CLASS_NAME, "onAttachedToEngine==>");
    // A second attach skips channel setup but still registers the view factory below.
    if (mContext == null) {
      mContext = binding.getApplicationContext();
      MethodChannel geoMethodChannel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_METHOD_GEOCODE);
      geoMethodChannel.setMethodCallHandler(this);
      EventChannel geoEventChannel = new EventChannel(binding.getBinaryMessenger(), CHANNEL_STREAM_GEOCODE);
      geoEventChannel.setStreamHandler(geoHandler);


      MethodChannel locationMethodChannel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_METHOD_LOCATION);
      locationMethodChannel.setMethodCallHandler(this);
      EventChannel locationEventChannel = new EventChannel(binding.getBinaryMessenger(), CHANNEL_STREAM_LOCATION);
      locationEventChannel.setStreamHandler(locationHandler);
    }

    // The lifecycle is read from the activity field only when getLifecycle is called, so it
    // follows whichever activity is attached at that moment; that activity must be a
    // LifecycleOwner.
    binding
            .getPlatformViewRegistry()
            .registerViewFactory(
                    VIEW_TYPE,
                    new AMapPlatformViewFactory(
                            binding.getBinaryMessenger(),
                            new LifecycleProvider() {
                              @Override
                              public Lifecycle getLifecycle() {
                                return ((LifecycleOwner) activity).getLifecycle();
                              }
                            })
            );
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    LogUtil.i(CLASS_NAME, "onDetachedFromEngine==>");
    // Clients are destroyed but left in the map.
    for (Map.Entry<String, AMapLocationClientImpl> entry : locationClientMap.entrySet()) {
      entry.getValue().destroy();
    }
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    LogUtil.i(CLASS_NAME, "onAttachedToActivity==>");
    activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivity() {
    LogUtil.i(CLASS_NAME, "onDetachedFromActivity==>");
    activity = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    LogUtil.i(CLASS_NAME, "onReattachedToActivityForConfigChanges==>");
    // The new activity after a configuration change goes through the normal attach path.
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    LogUtil.i(CLASS_NAME, "onDetachedFromActivityForConfigChanges==>");
    onDetachedFromActivity();
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Only unknown method names answer through result; handled names return without a reply.
    switch (call.method) {
      case "startLocation":
        startLocation((Map) call.arguments);
        break;
      case "stopLocation":
        stopLocation((Map) call.arguments);
        break;
      case "destroy":
        destroy((Map) call.arguments);
        break;
      case "setLocationOption":
        setLocationOption((Map) call.arguments);
        break;
      case "setApiKey":
        setApiKey((Map) call.arguments);
        break;
      case "updatePrivacyStatement":
        updatePrivacyStatement((Map) call.arguments);
        break;
      case "startGeocode":
        startGeocode((Map) call.arguments);
        break;
      default:
        result.notImplemented();
    }
  }

  /**
   * Needs Double values under "lat", "lon" and "radio"; a missing key or an integer value throws
   * inside the try and is only printed. Example: {lat: 39.9, lon: 116.4, radio: 200.0} queries
   * that point with radius 200.
   */
  private void startGeocode(Map arguments) {
    if (arguments != null) {
      try {
        double lat = (double) arguments.get("lat");
        double lon = (double) arguments.get("lon");
        double radio = (double) arguments.get("radio");
        LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
        Log.i("MsAmapPlugin------", "startGeocode: " + lat + "," + lon + "," + radio);
        // A new client per request, bound to the geocode sink current at this moment.
        MsGeocodeClientImpl msGeocodeClient = new MsGeocodeClientImpl(mContext, geoEventSink);
        msGeocodeClient.geocodeSearch(latLonPoint, (float) radio);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }


  private void startLocation(Map arguments) {
    AMapLocationClientImpl locationClientImp = getLocationClientImp(arguments);
    if (locationClientImp != null) {
      locationClientImp.startLocation();
    }
  }

  /**
   * An unseen key still creates a client first, then stops it.
   */
  private void stopLocation(Map arguments) {
    AMapLocationClientImpl locationClientImp = getLocationClientImp(arguments);
    if (locationClientImp != null) {
      locationClientImp.stopLocation();
    }
  }

  /**
   * For an unseen key, a client is created, destroyed and then removed, so the map ends unchanged.
   */
  private void destroy(Map arguments) {
    AMapLocationClientImpl locationClientImp = getLocationClientImp(arguments);
    if (locationClientImp != null) {
      locationClientImp.destroy();
      locationClientMap.remove(getPluginKeyFromArgs(arguments));
    }
  }

  /**
   * Ignored unless "android" holds a non-empty String.
   */
  private void setApiKey(Map arguments) {
    if (arguments == null || !arguments.containsKey("android") || TextUtils.isEmpty((String) arguments.get("android"))) {
      return;
    }
    AMapLocationClient.setApiKey((String) arguments.get("android"));
  }

  private void updatePrivacyStatement(Map arguments) {
    if (arguments == null) {
      return;
    }
    // 高德地图隐私合规使用
    if (arguments.containsKey("hasContains") && arguments.containsKey("hasShow")) {
      // Both values must be non-null Booleans, or the unboxing cast throws.
      boolean hasContains = (boolean) arguments.get("hasContains");

      boolean hasShow = (boolean) arguments.get("hasShow");
      ServiceSettings.updatePrivacyShow(mContext, hasContains, hasShow);
      // Called through reflection, so a location SDK without this static method only reaches the
      // empty catch while the services call above has already run.
      try {
        AMapLocationClient.class
                .getMethod(
                        "updatePrivacyShow",
                        Context.class,
                        boolean.class,
                        boolean.class)
                .invoke(null, mContext, hasContains, hasShow);
      } catch (Throwable e) {
      }
    }

    // Handled independently of the show flags, with the same services-then-reflection pattern.
    if (arguments.containsKey("hasAgree")) {
      boolean hasAgree = (boolean) arguments.get("hasAgree");
      ServiceSettings.updatePrivacyAgree(mContext, hasAgree);
      try {
        AMapLocationClient.class
                .getMethod(
                        "updatePrivacyAgree",
                        Context.class,
                        boolean.class)
                .invoke(null, mContext, hasAgree);
      } catch (Throwable e) {
      }
    }

  }

  /**
   * The whole map, pluginKey included, goes to the client.
   */
  private void setLocationOption(Map arguments) {
    AMapLocationClientImpl locationClientImp = getLocationClientImp(arguments);
    if (locationClientImp != null) {
      locationClientImp.setLocationOption(arguments);
    }
  }

  /**
   * Returns null when arguments are null or the key is missing or empty. Otherwise the first call
   * with, for example, key "a" creates and stores a client holding the current location sink, and
   * later calls with "a" return that same instance.
   */
  private AMapLocationClientImpl getLocationClientImp(Map arguments) {
    if (locationClientMap == null) {
      locationClientMap = new ConcurrentHashMap<>(8);
    }
    String pluginKey = getPluginKeyFromArgs(arguments);
    if (TextUtils.isEmpty(pluginKey)) {
      return null;
    }
    if (!locationClientMap.containsKey(pluginKey)) {
      AMapLocationClientImpl locationClientImp = new AMapLocationClientImpl(mContext, pluginKey, mEventSink);
      locationClientMap.put(pluginKey, locationClientImp);
    }
    return locationClientMap.get(pluginKey);
  }

  /**
   * A non-String pluginKey throws a ClassCastException, which is caught and yields null, so
   * callers treat it as having no key.
   */
  private String getPluginKeyFromArgs(Map arguments) {
    String pluginKey = null;
    try {
      if (arguments != null) {
        pluginKey = (String) arguments.get("pluginKey");
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return pluginKey;
  }


}
