// Stand-in for the HERE SDK's UrlMapRasterTileSourceBase: a map overlay whose tiles come from URLs.
package com.here.android.mpa.mapping;

public abstract class UrlMapRasterTileSourceBase {
    public abstract String getUrl(int x, int y, int zoomLevel);
}
