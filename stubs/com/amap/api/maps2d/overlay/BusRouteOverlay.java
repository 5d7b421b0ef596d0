/* Small stand-in for AMap's 2D route overlay helpers (com.amap.api.maps2d.overlay), written for this project. */
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.WalkStep;

/** Draws a public transport route: walking legs in green, bus legs in blue with their stops. */
public class BusRouteOverlay extends RouteOverlay {
    private final BusPath busPath;

    public BusRouteOverlay(Context context, AMap aMap, BusPath path, LatLonPoint start, LatLonPoint target) {
        super(context, aMap, start, target);
        this.busPath = path;
    }

    /**
     * Only walking legs and bus lines are drawn, and only each line's departure stop gets a
     * marker; the SDK overlay also marks where each bus line is left.
     */
    @Override
    protected void addPath() {
        if (busPath == null || busPath.getSteps() == null) {
            return;
        }
        for (BusStep step : busPath.getSteps()) {
            RouteBusWalkItem walk = step.getWalk();
            if (walk != null && walk.getSteps() != null) {
                for (WalkStep ws : walk.getSteps()) {
                    addLine(ws.getPolyline(), Color.parseColor("#6db74d"), 10f);
                }
            }
            RouteBusLineItem line = step.getBusLine();
            if (line != null) {
                addLine(line.getPolyline(), getLineColor(), 12f);
                if (line.getDepartureBusStation() != null) {
                    addStationMarker(line.getDepartureBusStation().getLatLonPoint(),
                            line.getBusLineName() + " " + line.getDepartureBusStation().getBusStationName(),
                            BitmapDescriptorFactory.HUE_AZURE);
                }
            }
        }
    }
}
