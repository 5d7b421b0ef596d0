/* Small stand-in for AMap's 2D route overlay helpers (com.amap.api.maps2d.overlay), written for this project. */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

/** Draws a driving route. */
public class DrivingRouteOverlay extends RouteOverlay {
    private final DrivePath drivePath;

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint target) {
        super(context, aMap, start, target);
        this.drivePath = path;
    }

    /**
     * Draws only each step's polyline; the SDK overlay also marks every step with its instruction.
     */
    @Override
    protected void addPath() {
        if (drivePath == null || drivePath.getSteps() == null) {
            return;
        }
        for (DriveStep step : drivePath.getSteps()) {
            addLine(step.getPolyline(), getLineColor(), 12f);
        }
    }
}
