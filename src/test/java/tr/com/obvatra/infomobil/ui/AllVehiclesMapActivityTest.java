/*
 * Checks the map screen of all vehicles against the fleet service: one marker per vehicle with the
 * map fitted around them, a button that redraws the markers with licence numbers, a poll each
 * minute that rebuilds them, no new poll after an answer that arrives once the screen is paused,
 * and positioning ended when the screen closes. Markers are compared as strings built by markers,
 * so position order and icon size are checked together.
 */
package tr.com.obvatra.infomobil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obvatra.infomobil.AppTestSupport.await;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.launch;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.model.ListVehiclesModel;

@RunWith(RobolectricTestRunner.class)
public class AllVehiclesMapActivityTest
{
    /** Each marker's latitude and its icon's width in plain icon widths, in the order of the records. */
    private static String markers(Map map, int plainWidth)
    {
        StringBuilder shown = new StringBuilder();
        for (MapObject object : map.getMapObjects())
        {
            MapMarker marker = (MapMarker) object;
            // Integer division by the plain icon width: a bitmap five icons wide reads 5, and the
            // plain car icon reads 1.
            shown.append(marker.getCoordinate().getLatitude()).append('x')
                    .append(marker.getIcon().getBitmap().getWidth() / plainWidth).append(' ');
        }
        return shown.toString().trim();
    }

    /** The map screen as the list opens it, with the signed-in user's vehicles. */
    private static Intent intent(Application app)
    {
        signIn(false);
        // Loaded here with no listener, only to get the positions the list screen would pass on.
        ListVehiclesModel model = new ListVehiclesModel(null);
        model.updateVehicles();
        await(() -> model.getVehicles() != null);
        // The positions are passed under the VehicleIDs key, as the list screen passes them.
        return new Intent(app, AllVehiclesMapActivity.class).putExtra("VehicleIDs", model.getVehiclePositions());
    }

    private static Map map(AllVehiclesMapActivity screen)
    {
        Map map = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.mapfragment)).getMap();
        // Waits until all five vehicle markers are on the map before any check.
        await(() -> map.getMapObjects().size() == 5);
        return map;
    }

    @Test
    public void aMarkerPerVehicleLicenceNumbersOnAndOffAndPolling() throws Exception
    {
        Application app = freshApp();
        AllVehiclesMapActivity screen = launch(AllVehiclesMapActivity.class, intent(app));
        Map map = map(screen);
        GeoBoundingBox all = map.getBoundingBox();
        // The box is fitted to the markers: its top and bottom are the largest and smallest marker
        // latitudes, 40.9876 and 38.4192, and its sides are the outermost longitudes.
        assertEquals("40.9876 27.1287 38.4192 32.8627", all.getTopLeft().getLatitude() + " "
                + all.getTopLeft().getLongitude() + " " + all.getBottomRight().getLatitude() + " "
                + all.getBottomRight().getLongitude());
        int plain = BitmapFactory.decodeResource(app.getResources(), R.drawable.car).getWidth();
        assertEquals("39.9179x1 40.2135x1 40.9876x1 40.8412x1 38.4192x1", markers(map, plain));

        // Licence numbers on: each icon is drawn into a bitmap five icons wide with the number below.
        screen.findViewById(R.id.btnLicenceNumbers).performClick();
        assertEquals("39.9179x5 40.2135x5 40.9876x5 40.8412x5 38.4192x5", markers(map, plain));
        // A second click brings back the plain icons.
        screen.findViewById(R.id.btnLicenceNumbers).performClick();
        assertEquals("39.9179x1 40.2135x1 40.9876x1 40.8412x1 38.4192x1", markers(map, plain));

        // A minute later the poll reloads the vehicles and rebuilds the markers.
        List<MapObject> before = map.getMapObjects();
        // Moves the main looper's clock on by a minute so that the posted poll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The markers count as rebuilt once the first old object is gone, because the rebuilt
        // markers are new objects.
        await(() -> !map.getMapObjects().contains(before.get(0)));
        assertEquals(5, map.getMapObjects().size());
    }

    @Test
    public void aPollAnsweredAfterLeavingSchedulesNoOtherAndClosingStopsPositioning() throws Exception
    {
        Application app = freshApp();
        ActivityController<AllVehiclesMapActivity> controller =
                Robolectric.buildActivity(AllVehiclesMapActivity.class, intent(app)).setup();
        AllVehiclesMapActivity screen = controller.get();
        Map map = map(screen);
        List<MapObject> before = map.getMapObjects();
        // Starts a poll by hand, then pauses the screen before its answer arrives.
        screen.timerRunnable.run();
        controller.pause();
        await(() -> !map.getMapObjects().contains(before.get(0)));
        // The late answer still rebuilds the markers, but no next poll is left posted.
        assertFalse(screen.timerHandler.hasCallbacks(screen.timerRunnable));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.05);
        fix.setLongitude(29.01);
        // A GPS fix given through the location manager makes positioning report a valid position
        // while the screen is alive.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertTrue(PositioningManager.getInstance().hasValidPosition());
        // Stopping and destroying the screen ends positioning, so the position is no longer valid.
        controller.stop().destroy();
        assertFalse(PositioningManager.getInstance().hasValidPosition());
    }
}
