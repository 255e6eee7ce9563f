/*
 * Checks the past locations map reached through the quick date labels of a vehicle's details
 * screen, after freshApp and signIn(false). quickDate opens the details for one vehicle, switches
 * to the past locations tab, clicks a date label and returns the intent that screen started. The
 * map is therefore tested with the extras the details screen builds. map reads the HERE Map from
 * the fragment with id mapfragment, and the tests wait on its object count and then read markers
 * and the route line by position.
 */
package tr.com.obvatra.infomobil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obvatra.infomobil.AppTestSupport.await;
import static tr.com.obvatra.infomobil.AppTestSupport.dialogMessage;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.launch;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;
import static tr.com.obvatra.infomobil.AppTestSupport.vehicle;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapPolyline;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tr.com.obvatra.infomobil.R;

@RunWith(RobolectricTestRunner.class)
public class PastLocationsMapActivityTest
{
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        app = freshApp();
        signIn(false);
    }

    /** The intent that a quick date on the past locations tab of the vehicle's details starts. */
    private Intent quickDate(long vehicleId, int dateLabel)
    {
        // The vehicle built by vehicle from its id goes in as the Vehicle extra.
        Intent intent = new Intent(app, VehicleDetailsActivity.class).putExtra("Vehicle", vehicle(vehicleId));
        VehicleDetailsActivity details = launch(VehicleDetailsActivity.class, intent);
        details.findViewById(R.id.llMobilePast).performClick();
        details.findViewById(dateLabel).performClick();
        // getNextStartedActivity takes the intent off the queue, so each quickDate call sees only
        // its own start.
        Intent started = shadowOf(details).getNextStartedActivity();
        assertEquals(PastLocationsMapActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static Map map(PastLocationsMapActivity screen)
    {
        return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.mapfragment)).getMap();
    }

    @Test
    public void yesterdayOpensTheRouteWithStartAndFinishMarkersAndALine()
    {
        // 1005 drove only yesterday, in four positions.
        Intent intent = quickDate(1005, R.id.tvYesterday);
        // The start extra is yesterday's ISO date with +00:00:00 appended as text.
        assertEquals(LocalDate.now().minusDays(1) + "+00:00:00", intent.getStringExtra("StartDate"));

        Map map = map(launch(PastLocationsMapActivity.class, intent));
        // Three objects are expected in this order: start marker at index 0, finish marker at 1
        // and the polyline at 2.
        await(() -> map.getMapObjects().size() == 3);
        GeoCoordinate start = ((MapMarker) map.getMapObjects().get(0)).getCoordinate();
        GeoCoordinate finish = ((MapMarker) map.getMapObjects().get(1)).getCoordinate();
        // All four numbers are joined into one string so a failure shows every coordinate at once.
        assertEquals("40.1885 29.061 40.2135 28.9596", start.getLatitude() + " " + start.getLongitude() + " "
                + finish.getLatitude() + " " + finish.getLongitude());
        // The line passes through all four positions.
        assertEquals(4, ((MapPolyline) map.getMapObjects().get(2)).getPolyline().getAllPoints().size());
    }

    @Test
    public void noPositionsShowsTheDialogWhoseOkClosesTheMap()
    {
        // 1004 has no track at all.
        Intent intent = quickDate(1004, R.id.tvToday);
        LocalDate today = LocalDate.now();
        // Today runs from +00:00:00 to +23:59:59 of the same date.
        assertEquals(today + "+00:00:00", intent.getStringExtra("StartDate"));
        assertEquals(today + "+23:59:59", intent.getStringExtra("EndDate"));
        PastLocationsMapActivity screen = launch(PastLocationsMapActivity.class, intent);
        await(() -> app.getString(R.string.seciliTarihteKonumBilgisiYok).equals(dialogMessage()));
        // With no positions the dialog appears and nothing is added to the map.
        assertEquals(0, map(screen).getMapObjects().size());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the OK click's handler finish the screen before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
