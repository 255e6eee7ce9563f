// Stand-in for the HERE SDK's GeoBoundingBox: the box between a top-left and a bottom-right corner.
package com.here.android.mpa.common;

public class GeoBoundingBox {
    private final GeoCoordinate topLeft;
    private final GeoCoordinate bottomRight;

    public GeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    public GeoCoordinate getTopLeft() {
        return topLeft;
    }

    public GeoCoordinate getBottomRight() {
        return bottomRight;
    }

    /** The smallest box holding both this box and the other. */
    public GeoBoundingBox merge(GeoBoundingBox other) {
        return new GeoBoundingBox(
                new GeoCoordinate(Math.max(topLeft.getLatitude(), other.topLeft.getLatitude()),
                        Math.min(topLeft.getLongitude(), other.topLeft.getLongitude())),
                new GeoCoordinate(Math.min(bottomRight.getLatitude(), other.bottomRight.getLatitude()),
                        Math.max(bottomRight.getLongitude(), other.bottomRight.getLongitude())));
    }
}
