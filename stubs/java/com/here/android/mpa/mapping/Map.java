// Stand-in for the HERE SDK's Map: draws nothing, keeps what the app set on it.
package com.here.android.mpa.mapping;

import android.view.View;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

public class Map {
    public static final class Scheme {
        public static final String NORMAL_DAY = "normal.day";
        public static final String SATELLITE_DAY = "satellite.day";
    }

    public enum Animation { NONE, LINEAR }

    private final MapFragment fragment;
    private final List<MapObject> mapObjects = new ArrayList<MapObject>();
    private final List<UrlMapRasterTileSourceBase> rasterTileSources = new ArrayList<UrlMapRasterTileSourceBase>();
    private final PositionIndicator positionIndicator = new PositionIndicator();
    private String mapScheme;
    private GeoCoordinate center;
    private double zoomLevel;
    private GeoBoundingBox boundingBox;

    Map(MapFragment fragment) {
        this.fragment = fragment;
    }

    public void setMapScheme(String scheme) {
        mapScheme = scheme;
    }

    public String getMapScheme() {
        return mapScheme;
    }

    public void setCenter(GeoCoordinate center, Animation animation) {
        this.center = center;
    }

    public GeoCoordinate getCenter() {
        return center;
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public void addMapObject(MapObject object) {
        mapObjects.add(object);
    }

    public void removeMapObject(MapObject object) {
        mapObjects.remove(object);
    }

    public void removeMapObjects(List<MapObject> objects) {
        mapObjects.removeAll(objects);
    }

    /** The objects on the map now, in the order they were added. */
    public List<MapObject> getMapObjects() {
        return new ArrayList<MapObject>(mapObjects);
    }

    public void addRasterTileSource(UrlMapRasterTileSourceBase source) {
        rasterTileSources.add(source);
    }

    public void removeRasterTileSource(UrlMapRasterTileSourceBase source) {
        rasterTileSources.remove(source);
    }

    public List<UrlMapRasterTileSourceBase> getRasterTileSources() {
        return new ArrayList<UrlMapRasterTileSourceBase>(rasterTileSources);
    }

    /**
     * Only stores the box; centre and zoom level stay unchanged, whereas the HERE map moves to
     * show the box.
     */
    public void zoomTo(GeoBoundingBox box, Animation animation, float orientation) {
        boundingBox = box;
    }

    public void zoomTo(GeoBoundingBox box, int width, int height, Animation animation, float orientation) {
        boundingBox = box;
    }

    /** The box of the last zoomTo, or null before any. */
    public GeoBoundingBox getBoundingBox() {
        return boundingBox;
    }

    public int getWidth() {
        View view = fragment.getView();
        return view == null ? 0 : view.getWidth();
    }

    public int getHeight() {
        View view = fragment.getView();
        return view == null ? 0 : view.getHeight();
    }

    public PositionIndicator getPositionIndicator() {
        return positionIndicator;
    }
}
