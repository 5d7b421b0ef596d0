/* Small stand-in for AMap's 2D route overlay helpers (com.amap.api.maps2d.overlay), written for this project. */
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a searched route on the map: a start marker, an end marker and one polyline per
 * route segment.
 */
public abstract class RouteOverlay {
    protected final Context mContext;
    protected final AMap mAMap;
    protected final LatLng startPoint;
    protected final LatLng endPoint;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<LatLng> allPoints = new ArrayList<LatLng>();

    protected RouteOverlay(Context context, AMap aMap, LatLonPoint start, LatLonPoint target) {
        this.mContext = context;
        this.mAMap = aMap;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(target);
    }

    protected static LatLng toLatLng(LatLonPoint point) {
        return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
    }

    /** Adds the polylines of the path through {@link #addLine}. */
    protected abstract void addPath();

    protected int getLineColor() {
        return Color.parseColor("#537edc");
    }

    protected void addLine(List<LatLonPoint> points, int color, float width) {
        if (points == null || points.isEmpty()) {
            return;
        }
        PolylineOptions options = new PolylineOptions().color(color).width(width);
        for (LatLonPoint p : points) {
            LatLng ll = toLatLng(p);
            options.add(ll);
            allPoints.add(ll);
        }
        polylines.add(mAMap.addPolyline(options));
    }

    protected void addStationMarker(LatLonPoint point, String title, float hue) {
        if (point == null) {
            return;
        }
        markers.add(mAMap.addMarker(new MarkerOptions().position(toLatLng(point)).title(title)
                .icon(BitmapDescriptorFactory.defaultMarker(hue))));
    }

    /**
     * Start and end get default green and red pins with fixed titles; the SDK overlay uses its own
     * start and end icon images instead.
     */
    public void addToMap() {
        if (startPoint != null) {
            markers.add(mAMap.addMarker(new MarkerOptions().position(startPoint).title("起点")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
            allPoints.add(startPoint);
        }
        if (endPoint != null) {
            markers.add(mAMap.addMarker(new MarkerOptions().position(endPoint).title("终点")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
            allPoints.add(endPoint);
        }
        addPath();
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline line : polylines) {
            line.remove();
        }
        markers.clear();
        polylines.clear();
        allPoints.clear();
    }

    public void zoomToSpan() {
        if (allPoints.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng ll : allPoints) {
            builder.include(ll);
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }
}
