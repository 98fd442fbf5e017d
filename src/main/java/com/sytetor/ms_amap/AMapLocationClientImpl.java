/*
 * Wraps one AMap location client for a single pluginKey and turns its callbacks into maps on a
 * Flutter event sink. Options set through setLocationOption are kept in one option object and
 * applied both to a running client and on every start. The client is created lazily by
 * startLocation and dropped by destroy, so a later start builds a new one, while stopLocation
 * pauses updates but keeps the client.
 */
package com.sytetor.ms_amap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sytetor.ms_amap.utils.LogUtil;

import io.flutter.plugin.common.EventChannel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One location client per pluginKey; every location it gets goes to the sink as a map.
 */
public class AMapLocationClientImpl implements AMapLocationListener {
    private static final String CLASS_NAME = "AMapLocationClientImpl";

    private final Context mContext;
    private final String pluginKey;
    private final EventChannel.EventSink mEventSink;
    /**
     * Kept across starts and destroy, so options set earlier apply to a client created later.
     */
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    private AMapLocationClient locationClient;

    public AMapLocationClientImpl(Context context, String pluginKey, EventChannel.EventSink eventSink) {
        this.mContext = context;
        this.pluginKey = pluginKey;
        this.mEventSink = eventSink;
    }

    public void startLocation() {
        try {
            // Created on the first start or after destroy, with this object as its listener.
            if (locationClient == null) {
                locationClient = new AMapLocationClient(mContext);
                locationClient.setLocationListener(this);
            }
            // Options are applied before every start, so changes made while no client existed
            // still take effect.
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        } catch (Exception e) {
            LogUtil.e(CLASS_NAME, "startLocation", e);
        }
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    public void destroy() {
        if (locationClient != null) {
            locationClient.onDestroy();
            // Cleared so the next startLocation builds a new client instead of reusing the
            // destroyed one.
            locationClient = null;
        }
    }

    /**
     * Keys follow AMapLocationClientOption's settings: interval, needAddress, onceLocation and
     * locationMode (the AMapLocationMode's index).
     */
    public void setLocationOption(Map arguments) {
        // Each key changes the option only when it is present with the expected type; a missing or
        // differently typed value keeps what was set before.
        if (arguments.get("interval") instanceof Number) {
            locationOption.setInterval(((Number) arguments.get("interval")).longValue());
        }
        if (arguments.get("needAddress") instanceof Boolean) {
            locationOption.setNeedAddress((Boolean) arguments.get("needAddress"));
        }
        if (arguments.get("onceLocation") instanceof Boolean) {
            locationOption.setOnceLocation((Boolean) arguments.get("onceLocation"));
        }
        // Only an Integer is taken as the mode, and it must be a valid index into
        // AMapLocationMode.values(), e.g. 1 picks the second mode.
        if (arguments.get("locationMode") instanceof Integer) {
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.values()[(Integer) arguments.get("locationMode")]);
        }
        // A running client gets the new options right away; otherwise they wait for startLocation.
        if (locationClient != null) {
            locationClient.setLocationOption(locationOption);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Without a sink or a location there is nothing to send, so the callback is dropped.
        if (mEventSink == null || location == null) {
            return;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("pluginKey", pluginKey);
        result.put("callbackTime", System.currentTimeMillis());
        // errorCode and errorInfo are always sent, while coordinates and address fields are added
        // only for a successful location.
        result.put("errorCode", location.getErrorCode());
        result.put("errorInfo", location.getErrorInfo());
        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            result.put("latitude", location.getLatitude());
            result.put("longitude", location.getLongitude());
            result.put("accuracy", location.getAccuracy());
            result.put("address", location.getAddress());
            result.put("country", location.getCountry());
            result.put("province", location.getProvince());
            result.put("city", location.getCity());
            result.put("district", location.getDistrict());
            result.put("street", location.getStreet());
        }
        mEventSink.success(result);
    }
}
