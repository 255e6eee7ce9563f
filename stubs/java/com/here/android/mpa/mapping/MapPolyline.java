// Stand-in for the HERE SDK's MapPolyline: a GeoPolyline drawn with a width and colour.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoPolyline;

public class MapPolyline extends MapObject {
    private final GeoPolyline polyline;
    private int lineWidth;
    private int lineColor;

    public MapPolyline(GeoPolyline polyline) {
        this.polyline = polyline;
    }

    @Override
    public Type getType() {
        return Type.POLYLINE;
    }

    public GeoPolyline getPolyline() {
        return polyline;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineColor() {
        return lineColor;
    }
}
