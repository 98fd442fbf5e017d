/*
 * Converts an AMap reverse-geocode address into nested insertion-ordered maps of its address
 * fields, a list of per-road maps and one street-number map. When the input is null, it returns an
 * error map instead, so callers always receive a map and never null.
 */
package com.sytetor.ms_amap.utils;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeRoad;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapUtil {

    public static Map<String, Object> buildGeocodeResultMap(RegeocodeAddress regeocodeResult) {

        // LinkedHashMap keeps keys in the order they are put, so consumers iterating the result
        // see the fields in this fixed order.
        Map<String, Object> geocodeMap = new LinkedHashMap<>();
        if (regeocodeResult != null) {
            geocodeMap.put("adCode", regeocodeResult.getAdCode());
            geocodeMap.put("building", regeocodeResult.getBuilding());
            geocodeMap.put("city", regeocodeResult.getCity());
            geocodeMap.put("cityCode", regeocodeResult.getCityCode());
            geocodeMap.put("country", regeocodeResult.getCountry());
            geocodeMap.put("countryCode", regeocodeResult.getCountryCode());
            geocodeMap.put("district", regeocodeResult.getDistrict());
            geocodeMap.put("formatAddress", regeocodeResult.getFormatAddress());
            geocodeMap.put("neighborhood", regeocodeResult.getNeighborhood());
            geocodeMap.put("province", regeocodeResult.getProvince());
            List<Map<String, Object>> roadList = new ArrayList<>();
            // Each road becomes its own map with four keys. An address with no roads still gets a
            // "roads" entry holding an empty list.
            for (RegeocodeRoad regeocodeRoad : regeocodeResult.getRoads()) {
                Map<String, Object> roadMap = new LinkedHashMap<>();
                roadMap.put("direction", regeocodeRoad.getDirection());
                roadMap.put("distance", regeocodeRoad.getDistance());
                roadMap.put("id", regeocodeRoad.getId());
                roadMap.put("name", regeocodeRoad.getName());
                roadList.add(roadMap);
            }
            geocodeMap.put("roads", roadList);
            // The street-number fields are grouped into one nested map under "streetNumber" rather
            // than placed at the top level.
            Map<String, Object> streetNumberMap = new LinkedHashMap<>();
            streetNumberMap.put("direction", regeocodeResult.getStreetNumber().getDirection());
            streetNumberMap.put("distance", regeocodeResult.getStreetNumber().getDistance());
            streetNumberMap.put("number", regeocodeResult.getStreetNumber().getNumber());
            streetNumberMap.put("street", regeocodeResult.getStreetNumber().getStreet());
            geocodeMap.put("streetNumber", streetNumberMap);
        } else {
            // A null input yields a map holding only errorCode -1 and errorInfo, with no address
            // keys, so callers can tell failure by the presence of errorCode.
            geocodeMap.put("errorCode", -1);
            geocodeMap.put("errorInfo", "geocode is null");
        }
        return geocodeMap;
    }
}
