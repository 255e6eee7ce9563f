package tr.com.obvatra.infomobil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obvatra.infomobil.AppTestSupport.ask;
import static tr.com.obvatra.infomobil.AppTestSupport.await;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.launch;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;
import static tr.com.obvatra.infomobil.AppTestSupport.vehicle;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapMarker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.core.InfoMobilApp;
import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.map.TrafficTileSource;
import tr.com.obvatra.infomobil.service.request.WSSetMotorBlockage;

@RunWith(RobolectricTestRunner.class)
public class VehicleMapActivityTest
{
    private Application app;
    private Vehicle vehicle;

    @Before
    public void setUp() throws Exception
    {
        app = freshApp();
        signIn(false);
        vehicle = vehicle(1001);
    }

    /** The vehicle screen, opened as the list opens it, once its map shows the marker. */
    private VehicleMapActivity openScreen()
    {
        Intent intent = new Intent(app, VehicleMapActivity.class).putExtra("Vehicle", vehicle);
        VehicleMapActivity screen = launch(VehicleMapActivity.class, intent);
        await(() -> map(screen).getMapObjects().size() == 1);
        return screen;
    }

    private static Map map(VehicleMapActivity screen)
    {
        return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.mapfragment)).getMap();
    }

    private static void assertAt(double latitude, double longitude, GeoCoordinate point)
    {
        assertEquals(latitude, point.getLatitude(), 1e-9);
        assertEquals(longitude, point.getLongitude(), 1e-9);
    }

    @Test
    public void markerRefreshCentringTrafficAndDetails() throws Exception
    {
        VehicleMapActivity screen = openScreen();
        Map map = map(screen);
        MapMarker marker = (MapMarker) map.getMapObjects().get(0);
        assertEquals("34 ABC 123", marker.getTitle());
        assertAt(40.9876, 29.0261, map.getCenter());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.05);
        fix.setLongitude(29.01);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        screen.findViewById(R.id.ivActionBarScrollToMe).performClick();
        assertAt(41.05, 29.01, map.getCenter());
        screen.findViewById(R.id.ivActionBarScrollToVehicle).performClick();
        assertAt(40.9876, 29.0261, map.getCenter());

        screen.findViewById(R.id.ivActionBarShowTraffic).performClick();
        assertTrue(map.getRasterTileSources().get(0) instanceof TrafficTileSource);
        screen.findViewById(R.id.ivActionBarShowTraffic).performClick();
        assertEquals(0, map.getRasterTileSources().size());

        // The service blocks the motor; a refresh brings the new state to the marker and the details.
        ask(listener -> new WSSetMotorBlockage(vehicle, true, listener));
        Object shown = map.getMapObjects().get(0);
        screen.findViewById(R.id.ivActionBarRefresh).performClick();
        await(() -> map.getMapObjects().get(0) != shown);
        screen.findViewById(R.id.ivActionBarVehicleDetails).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(VehicleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(((Vehicle) details.getParcelableExtra("Vehicle")).getMotorBlockage());
    }

    @Test
    public void theSatelliteSettingGivesTheSatelliteScheme()
    {
        assertEquals("normal.day", map(openScreen()).getMapScheme());
        ((InfoMobilApp) app).setMapType(1);
        assertEquals("satellite.day", map(openScreen()).getMapScheme());
    }
}
