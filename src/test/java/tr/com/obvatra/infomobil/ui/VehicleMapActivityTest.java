/*
 * Runs VehicleMapActivity under Robolectric against the HERE map stubs. Each test starts from the
 * app, sign-in and vehicle 1001 that setUp prepares, and intent() passes that vehicle as the
 * "Vehicle" extra. Tests either open the screen through openScreen, which waits until the map
 * holds one object, or drive the lifecycle step by step with an ActivityController to see what
 * happens before the engine answers and after pause or destroy. The fragment and map helpers reach
 * the map through the fragment with id mapfragment. simulateLocation feeds a GPS fix into the
 * shadow LocationManager, which the PositioningManager stub reads back.
 */
package tr.com.obvatra.infomobil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obvatra.infomobil.AppTestSupport.ask;
import static tr.com.obvatra.infomobil.AppTestSupport.await;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.launch;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;
import static tr.com.obvatra.infomobil.AppTestSupport.vehicle;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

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

    private Intent intent()
    {
        return new Intent(app, VehicleMapActivity.class).putExtra("Vehicle", vehicle);
    }

    /** The vehicle screen, opened as the list opens it, once its map shows the marker. */
    private VehicleMapActivity openScreen()
    {
        VehicleMapActivity screen = launch(VehicleMapActivity.class, intent());
        // The map stub answers engine init later on the main thread, so the marker exists only
        // after that posted callback has run; the screen is returned once the map holds exactly
        // one object.
        await(() -> map(screen).getMapObjects().size() == 1);
        return screen;
    }

    private static MapFragment fragment(VehicleMapActivity screen)
    {
        return (MapFragment) screen.getFragmentManager().findFragmentById(R.id.mapfragment);
    }

    private static Map map(VehicleMapActivity screen)
    {
        return fragment(screen).getMap();
    }

    private void simulateLocation(double latitude, double longitude)
    {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The PositioningManager stub reads the GPS last-known location from this same
        // LocationManager, so the fix becomes the device position the screen can centre on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static void assertAt(double latitude, double longitude, GeoCoordinate point)
    {
        // The coordinates are doubles, so they are compared to within 1e-9 degrees rather than
        // exactly.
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
        // The opening centre, 40.9876, 29.0261, is also where the scroll-to-vehicle button must
        // bring the map back to below.
        assertAt(40.9876, 29.0261, map.getCenter());

        simulateLocation(41.05, 29.01);
        // Scroll-to-me centres on the simulated fix, so 41.05, 29.01 must come back as the centre.
        screen.findViewById(R.id.ivActionBarScrollToMe).performClick();
        assertAt(41.05, 29.01, map.getCenter());
        screen.findViewById(R.id.ivActionBarScrollToVehicle).performClick();
        assertAt(40.9876, 29.0261, map.getCenter());

        // Traffic is a toggle: the first click adds a TrafficTileSource as the first raster
        // source, and the second removes it so the list is empty.
        screen.findViewById(R.id.ivActionBarShowTraffic).performClick();
        assertTrue(map.getRasterTileSources().get(0) instanceof TrafficTileSource);
        screen.findViewById(R.id.ivActionBarShowTraffic).performClick();
        assertEquals(0, map.getRasterTileSources().size());

        // The service blocks the motor; a refresh brings the new state to the marker and the details.
        ask(listener -> new WSSetMotorBlockage(vehicle, true, listener));
        // The current marker object is kept so the wait below can tell when the refresh has
        // replaced it with a new one; getMapObjects returns a fresh list on each call, so the
        // check compares the objects, not the lists.
        Object shown = map.getMapObjects().get(0);
        screen.findViewById(R.id.ivActionBarRefresh).performClick();
        await(() -> map.getMapObjects().get(0) != shown);
        screen.findViewById(R.id.ivActionBarVehicleDetails).performClick();
        // The details screen must receive the refreshed vehicle, whose motor blockage is now true
        // after the service call above.
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(VehicleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(((Vehicle) details.getParcelableExtra("Vehicle")).getMotorBlockage());
    }

    @Test
    public void buttonsWaitForTheMapAndAMarkerTapNeedsTheMapsApp()
    {
        ActivityController<VehicleMapActivity> controller = Robolectric.buildActivity(VehicleMapActivity.class, intent());
        // Only create has run, so the posted engine callback has not; the two clicks below check
        // that the buttons can be pressed before the map is ready.
        VehicleMapActivity screen = controller.create().get();
        // The engine has not answered yet: no marker.
        assertEquals(0, map(screen).getMapObjects().size());
        screen.findViewById(R.id.ivActionBarShowTraffic).performClick();
        screen.findViewById(R.id.ivActionBarScrollToVehicle).performClick();
        controller.start().resume().visible();
        await(() -> map(screen).getMapObjects().size() == 1);

        // The first gesture listener is the one the screen registered; calling it directly plays a
        // tap on every object on the map.
        MapGesture.OnGestureListener tap = fragment(screen).getMapGesture().getOnGestureListeners().get(0);
        // With activity checks on, starting an intent that nothing resolves throws, so the null
        // below shows that the tap starts nothing when no maps app is installed.
        shadowOf(app).checkActivities(true);
        tap.onMapObjectsSelected(new ArrayList<ViewObject>(map(screen).getMapObjects()));
        assertNull(shadowOf(screen).peekNextStartedActivity());

        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Registering a Maps activity with an http VIEW filter in the default category lets the
        // same tap resolve, so it now starts an intent for that package.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        packages.addActivityIfNotPresent(maps);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        packages.addIntentFilterForActivity(maps, view);
        tap.onMapObjectsSelected(new ArrayList<ViewObject>(map(screen).getMapObjects()));
        assertEquals("com.google.android.apps.maps", shadowOf(screen).getNextStartedActivity().getPackage());
    }

    @Test
    public void pollingPausesWithTheScreenAndClosingStopsPositioning() throws Exception
    {
        ActivityController<VehicleMapActivity> controller = Robolectric.buildActivity(VehicleMapActivity.class, intent()).setup();
        VehicleMapActivity screen = controller.get();
        await(() -> map(screen).getMapObjects().size() == 1);
        // Once the marker is shown, the polling runnable is pending on timerHandler.
        assertTrue(screen.timerHandler.hasCallbacks(screen.timerRunnable));

        // A refresh answered after the screen has been left schedules no further one.
        screen.findViewById(R.id.ivActionBarRefresh).performClick();
        // Idling the main looper lets the work started by the click run before the pause.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        View progress = screen.findViewById(R.id.progressBar);
        // The progress bar going hidden marks the refresh answer; by then no further poll may be
        // scheduled, and resume must schedule one again.
        await(() -> progress.getVisibility() != View.VISIBLE);
        assertFalse(screen.timerHandler.hasCallbacks(screen.timerRunnable));
        controller.resume();
        assertTrue(screen.timerHandler.hasCallbacks(screen.timerRunnable));

        simulateLocation(41.05, 29.01);
        // The stub counts a fix as valid only while positioning is started, so this shows the
        // screen started it.
        assertTrue(PositioningManager.getInstance().hasValidPosition());
        MapGesture gestures = fragment(screen).getMapGesture();
        // The gestures object is read before destroy so the same instance can be checked after:
        // destroy must stop positioning and remove the screen's listener.
        controller.pause().stop().destroy();
        assertFalse(PositioningManager.getInstance().hasValidPosition());
        assertTrue(gestures.getOnGestureListeners().isEmpty());
    }

    @Test
    public void theSatelliteSettingGivesTheSatelliteScheme()
    {
        // The default map type gives the normal day scheme; after setMapType(1), a newly opened
        // screen uses the satellite day scheme.
        assertEquals("normal.day", map(openScreen()).getMapScheme());
        ((InfoMobilApp) app).setMapType(1);
        assertEquals("satellite.day", map(openScreen()).getMapScheme());
    }
}
