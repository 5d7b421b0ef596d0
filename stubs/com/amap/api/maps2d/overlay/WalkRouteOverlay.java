/* Small stand-in for AMap's 2D route overlay helpers (com.amap.api.maps2d.overlay), written for this project. */
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

/** Draws a walking route. */
public class WalkRouteOverlay extends RouteOverlay {
    private final WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint target) {
        super(context, aMap, start, target);
        this.walkPath = path;
    }

    /**
     * Draws only each step's polyline; the SDK overlay also marks every step with its instruction.
     */
    @Override
    protected void addPath() {
        if (walkPath == null || walkPath.getSteps() == null) {
            return;
        }
        for (WalkStep step : walkPath.getSteps()) {
            addLine(step.getPolyline(), Color.parseColor("#6db74d"), 10f);
        }
    }
}
