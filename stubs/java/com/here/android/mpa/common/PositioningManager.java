// Stand-in for the HERE SDK's PositioningManager: the device position, read from Android's LocationManager.
package com.here.android.mpa.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class PositioningManager {
    public enum LocationMethod { GPS_NETWORK }

    private static final PositioningManager INSTANCE = new PositioningManager();
    private static Context context;
    private boolean started;

    public static PositioningManager getInstance() {
        return INSTANCE;
    }

    /** Called by MapFragment when it is attached; getInstance() takes no Context. */
    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public boolean start(LocationMethod method) {
        started = true;
        return true;
    }

    public void stop() {
        started = false;
    }

    public boolean hasValidPosition() {
        return started && getLastKnownPosition() != null;
    }

    public GeoPosition getPosition() {
        return hasValidPosition() ? getLastKnownPosition() : null;
    }

    /** The GPS fix, else the network one; null when LocationManager has neither. */
    public GeoPosition getLastKnownPosition() {
        if (context == null) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return fix == null ? null : new GeoPosition(new GeoCoordinate(fix.getLatitude(), fix.getLongitude(), fix.getAltitude()));
    }
}
