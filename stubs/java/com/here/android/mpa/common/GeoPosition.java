// Stand-in for the HERE SDK's GeoPosition: a device position as given by PositioningManager.
package com.here.android.mpa.common;

public class GeoPosition {
    private final GeoCoordinate coordinate;

    GeoPosition(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }
}
