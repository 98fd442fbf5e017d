/*
 * Runs one reverse-geocode query and forwards the resulting address to Flutter as a map.
 * geocodeSearch creates an AMap GeocodeSearch, registers this object as listener and starts an
 * asynchronous query. The SDK then calls onRegeocodeSearched, which converts the address through
 * MapUtil and emits it on the sink given at construction.
 */
package com.sytetor.ms_amap;

import android.content.Context;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sytetor.ms_amap.utils.MapUtil;

import io.flutter.plugin.common.EventChannel;

import java.util.List;
import java.util.Map;

public class MsGeocodeClientImpl implements GeocodeSearch.OnGeocodeSearchListener {


  private Context mContext;
  private EventChannel.EventSink mEventSink;

  public MsGeocodeClientImpl(Context context, EventChannel.EventSink eventSink) {
    this.mContext = context;
    this.mEventSink = eventSink;
  }


  /**
   * radio is passed as the search radius; "autonavi" selects the coordinate system. Any exception
   * here is printed and no event is sent.
   */
  public void geocodeSearch(LatLonPoint latLonPoint, float radio) {
    try {
      GeocodeSearch geocodeSearch = new GeocodeSearch(mContext);
      geocodeSearch.setOnGeocodeSearchListener(this);
      geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, radio, "autonavi"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * The result code is ignored; a null result still sends a map built from a null address. Nothing
   * is sent when the sink is null.
   */
  @Override
  public void onRegeocodeSearched(RegeocodeResult result, int code) {
    Log.i("MsGeocodeClientImpl", "onRegeocodeSearched: " + (result == null ? null : result.getRegeocodeAddress()));
    if (mEventSink == null) {
      return;
    }
    RegeocodeAddress regeocodeAddress = result == null ? null : result.getRegeocodeAddress();
    Log.i("MsGeocodeClientImpl", "onRegeocodeSearched: send to flutter");
    Map<String, Object> stringObjectMap = MapUtil.buildGeocodeResultMap(regeocodeAddress);
    mEventSink.success(stringObjectMap);
  }

  /**
   * Forward-geocode results are only logged, never sent to Flutter.
   */
  @Override
  public void onGeocodeSearched(GeocodeResult geocodeResult, int code) {
    List<GeocodeAddress> geocodeAddressList = geocodeResult.getGeocodeAddressList();
    for (int idx = 0; idx < geocodeAddressList.size(); idx++) {
      GeocodeAddress geocodeAddress = geocodeAddressList.get(idx);
      Log.i("onGeocodeSearched", "onGeocodeSearched: " + geocodeAddress.getBuilding() + ","
              + geocodeAddress.getFormatAddress() + "," + geocodeAddress.getDistrict());
    }

  }

}
