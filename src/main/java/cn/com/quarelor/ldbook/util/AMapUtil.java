/*
 * Converts coordinates between the map's LatLng and the search service's LatLonPoint, copying
 * latitude and longitude unchanged; the list form builds a new list.
 */
package cn.com.quarelor.ldbook.util;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between the map's LatLng and the search service's LatLonPoint.
 */
public class AMapUtil {

    public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static List<LatLng> convertArrList(List<LatLonPoint> points) {
        List<LatLng> list = new ArrayList<LatLng>();
        // A null input list yields an empty list rather than null, so callers can iterate the
        // result directly; each element is passed to convertToLatLng as it is.
        if (points != null) {
            for (LatLonPoint p : points) {
                list.add(convertToLatLng(p));
            }
        }
        return list;
    }
}
