package tr.com.obvatra.infomobil.map;

import com.here.android.mpa.mapping.UrlMapRasterTileSourceBase;

import java.util.Locale;

/**
 * Raster tiles of traffic flow, laid over the vehicle map while traffic display is on.
 */
public class TrafficTileSource extends UrlMapRasterTileSourceBase {

    // Standard zoom/x/y tile address of the traffic flow tiles.
    private static final String TILE_URL_FORMAT =
            "https://traffic.maps.api.here.com/maptile/2.1/flowtile/newest/normal.day/%d/%d/%d/256/png8";

    @Override
    public String getUrl(int x, int y, int zoomLevel) {
        return String.format(Locale.ENGLISH, TILE_URL_FORMAT, zoomLevel, x, y);
    }
}
