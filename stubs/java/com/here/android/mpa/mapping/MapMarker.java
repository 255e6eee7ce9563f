// Stand-in for the HERE SDK's MapMarker: an icon at a coordinate, with a title bubble.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

public class MapMarker extends MapObject {
    private final GeoCoordinate coordinate;
    private final Image icon;
    private String title;
    private boolean infoBubbleVisible;

    public MapMarker(GeoCoordinate coordinate, Image icon) {
        this.coordinate = coordinate;
        this.icon = icon;
    }

    @Override
    public Type getType() {
        return Type.MARKER;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public Image getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only sets a flag here; nothing is drawn, unlike the HERE SDK, which shows the bubble on the
     * map.
     */
    public void showInfoBubble() {
        infoBubbleVisible = true;
    }

    public boolean isInfoBubbleVisible() {
        return infoBubbleVisible;
    }
}
