/*
 * Tests the vehicle details screen under Robolectric after freshApp and signIn(false). open
 * launches it for one vehicle id and waits until the sensors progress bar is no longer visible.
 * alarmsOnServer asks the service for a vehicle's alarms and flattens them to text, and
 * awaitDialog waits for a dialog showing a given string resource. The cases cover the sensor rows,
 * the alarm and motor blockage toggles with their server state, a stopped service, the four PDF
 * reports, and the manual date range of the past locations tab. The date range cases use pick,
 * manualRange and confirm to drive the date pickers.
 */
package tr.com.obvatra.infomobil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obvatra.infomobil.AppTestSupport.ask;
import static tr.com.obvatra.infomobil.AppTestSupport.await;
import static tr.com.obvatra.infomobil.AppTestSupport.dialogMessage;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.launch;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;
import static tr.com.obvatra.infomobil.AppTestSupport.vehicle;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapPolyline;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fleetservice.FleetServiceStub;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.service.request.WSGetAlarms;

@RunWith(RobolectricTestRunner.class)
public class VehicleDetailsActivityTest
{
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        app = freshApp();
        signIn(false);
    }

    /** The details screen as the vehicle map opens it, once its sensors tab has loaded. */
    private VehicleDetailsActivity open(long vehicleId)
    {
        Intent intent = new Intent(app, VehicleDetailsActivity.class).putExtra("Vehicle", vehicle(vehicleId));
        VehicleDetailsActivity screen = launch(VehicleDetailsActivity.class, intent);
        View loading = screen.findViewById(R.id.pbSensorsReportsLoading);
        // Waiting on the loading view, rather than on a row count, lets each test read the sensors
        // tab once loading ends, whatever it shows.
        await(() -> loading.getVisibility() != View.VISIBLE);
        return screen;
    }

    private static String alarmsOnServer(Vehicle vehicle) throws Exception
    {
        // Each alarm becomes alarm_type=active_flag followed by a space, and trim drops the last
        // space, so two alarms read as TOWING=1 MOVEMENT_ALARM=1 and no alarms read as an empty
        // string.
        JSONArray alarms = ask(listener -> new WSGetAlarms(vehicle, listener)).getJSONArray("alarm");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < alarms.length(); i++)
            text.append(alarms.getJSONObject(i).getString("alarm_type")).append('=')
                    .append(alarms.getJSONObject(i).getInt("active_flag")).append(' ');
        return text.toString().trim();
    }

    private void awaitDialog(int message)
    {
        await(() -> app.getString(message).equals(dialogMessage()));
    }

    @Test
    public void sensorsTabShowsTelemetryAndTheAlarmIsUnsetAndSet() throws Exception
    {
        VehicleDetailsActivity screen = open(1001);
        LinearLayout rows = screen.findViewById(R.id.llSensorsView);
        // Vehicle 1001 has four sensor rows; the first reads Yakıt Seviyesi: %62.
        assertEquals(4, rows.getChildCount());
        assertEquals("Yakıt Seviyesi: %62",
                ((TextView) rows.getChildAt(0).findViewById(R.id.tvReportName)).getText().toString());
        ToggleButton alarm = screen.findViewById(R.id.tbAlarm);
        // The alarm toggle starts checked for this vehicle.
        assertTrue(alarm.isChecked());

        // A separate Vehicle for 1001 is used to query the server, so the checks read the server's
        // alarms and not the toggle.
        Vehicle vehicle = vehicle(1001);
        alarm.performClick();
        awaitDialog(R.string.alarm_did_unset);
        // Unsetting leaves no alarm on the server.
        assertEquals("", alarmsOnServer(vehicle));
        alarm.performClick();
        awaitDialog(R.string.alarm_did_set);
        // Setting again turns both alarm types on.
        assertEquals("TOWING=1 MOVEMENT_ALARM=1", alarmsOnServer(vehicle));
    }

    @Test
    public void motorBlockageIsLiftedAndSetAgain() throws Exception
    {
        VehicleDetailsActivity screen = open(1002);
        ToggleButton motor = screen.findViewById(R.id.tbMotorBlockage);
        assertTrue(motor.isChecked());

        motor.performClick();
        awaitDialog(R.string.motor_did_unset);
        assertFalse(motor.isChecked());
        // The vehicle looked up again after each dialog must report the same motor blockage as the
        // toggle.
        assertFalse(vehicle(1002).getMotorBlockage());
        motor.performClick();
        awaitDialog(R.string.motor_did_set);
        assertTrue(motor.isChecked());
        assertTrue(vehicle(1002).getMotorBlockage());
    }

    @Test
    public void aFailedRequestPutsItsToggleBack()
    {
        VehicleDetailsActivity screen = open(1002);
        ToggleButton motor = screen.findViewById(R.id.tbMotorBlockage);
        ToggleButton alarm = screen.findViewById(R.id.tbAlarm);
        boolean alarmWas = alarm.isChecked();
        // The service is stopped after the alarm state is read, so both requests below fail.
        FleetServiceStub.stop();

        motor.performClick();
        // The motor request fails with unknown_error and its toggle is checked again; the alarm
        // request fails with error_no_connection and its toggle returns to its state before the
        // click.
        awaitDialog(R.string.unknown_error);
        assertTrue(motor.isChecked());
        alarm.performClick();
        awaitDialog(R.string.error_no_connection);
        assertEquals(alarmWas, alarm.isChecked());
    }

    @Test
    public void eachReportIsSavedAsAPdfAndHandedToAViewer() throws Exception
    {
        VehicleDetailsActivity screen = open(1001);
        // Every report is written to Rapor.pdf in external storage, so the file is deleted before
        // each round to show that this report wrote it.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Rapor.pdf");
        int[] reports = {R.id.tvMobileReport, R.id.tvPastLocReport, R.id.tvLastLocReport, R.id.tvTravelSumReport};
        String[] titles = {"Araç Raporu", "Geçmis Konum Raporu - 34 ABC 123", "Son Konum Raporu",
                "Seyahat Raporu - 34 ABC 123"};
        for (int i = 0; i < 4; i++)
        {
            pdf.delete();
            screen.findViewById(R.id.llReports).performClick();
            screen.findViewById(reports[i]).performClick();
            if (i == 1 || i == 3)
            {
                // Reports 2 and 4 first show the date menu and ask nothing yet.
                assertEquals(View.VISIBLE, screen.findViewById(R.id.rlDetailPast).getVisibility());
                assertNull(shadowOf(screen).peekNextStartedActivity());
                // Today picks the range and lets the report request go out.
                screen.findViewById(R.id.tvToday).performClick();
            }
            // peekNextStartedActivity checks without taking the intent; getNextStartedActivity
            // then takes it, so the next round starts from an empty queue.
            await(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent viewer = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals("application/pdf", viewer.getType());
            assertEquals(Uri.fromFile(pdf), viewer.getData());
            // ISO_8859_1 maps each byte to one char, so the PDF bytes can be searched as text for
            // each title; reports 2 and 4 add the plate 34 ABC 123 of vehicle 1001.
            String saved = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(saved.startsWith("%PDF"));
            assertTrue(titles[i], saved.contains(titles[i]));
        }
    }

    /** Picks the date in the dialog that the start or end label opens. */
    private static void pick(VehicleDetailsActivity screen, int label, LocalDate date)
    {
        screen.findViewById(label).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the month value is lowered by one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's date callback update the label before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the manual range panel of the past locations tab. */
    private VehicleDetailsActivity manualRange()
    {
        VehicleDetailsActivity screen = open(1001);
        screen.findViewById(R.id.llMobilePast).performClick();
        screen.findViewById(R.id.tvManuelDate).performClick();
        // Manual date must show the start and end panel.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlDetailPastStartEndDate).getVisibility());
        return screen;
    }

    /** The dialog that confirming the range shows, or null when none. */
    private static String confirm(VehicleDetailsActivity screen, LocalDate start, LocalDate end)
    {
        pick(screen, R.id.tvStartDate, start);
        pick(screen, R.id.tvEndDate, end);
        // OK is clicked only after both dates are set.
        screen.findViewById(R.id.btnOkToPastLoc).performClick();
        return dialogMessage();
    }

    @Test
    public void aCheckedManualRangeOpensTheRouteMap()
    {
        VehicleDetailsActivity screen = manualRange();
        LocalDate today = LocalDate.now();
        // Yesterday to today passes with no dialog; the start gets +00:00:00 and the end
        // +23:59:59, so the range covers both whole days.
        assertNull(confirm(screen, today.minusDays(1), today));
        Intent route = shadowOf(screen).getNextStartedActivity();
        assertEquals(PastLocationsMapActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(today.minusDays(1) + "+00:00:00", route.getStringExtra("StartDate"));
        assertEquals(today + "+23:59:59", route.getStringExtra("EndDate"));

        PastLocationsMapActivity map = launch(PastLocationsMapActivity.class, route);
        Map shown = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.mapfragment)).getMap();
        await(() -> shown.getMapObjects().size() == 3);
        // Yesterday's and today's track: nine positions from the first to the current one.
        MapMarker start = (MapMarker) shown.getMapObjects().get(0);
        MapMarker finish = (MapMarker) shown.getMapObjects().get(1);
        // Latitudes are doubles, so they are compared with a tolerance of 1e-9.
        assertEquals(41.0255, start.getCoordinate().getLatitude(), 1e-9);
        assertEquals(40.9876, finish.getCoordinate().getLatitude(), 1e-9);
        assertEquals(9, ((MapPolyline) shown.getMapObjects().get(2)).getPolyline().getAllPoints().size());
    }

    @Test
    public void aManualRangeIsCheckedBeforeAnyRequest()
    {
        VehicleDetailsActivity screen = manualRange();
        screen.findViewById(R.id.btnOkToPastLoc).performClick();
        // OK with no dates picked shows baslangicBitisTarihiSecin at once, without any await.
        assertEquals(app.getString(R.string.baslangicBitisTarihiSecin), dialogMessage());

        LocalDate today = LocalDate.now();
        // Each bad pair gets its own message: start after end, start after today, end after today.
        assertEquals(app.getString(R.string.baslangicBitistenSonraOlmaz),
                confirm(screen, today, today.minusDays(1)));
        assertEquals(app.getString(R.string.baslangicBugundenSonraOlamaz),
                confirm(screen, today.plusDays(1), today.plusDays(1)));
        assertEquals(app.getString(R.string.bitisBugundenSonraOlamaz),
                confirm(screen, today, today.plusDays(1)));
        // Eight calendar days.
        assertEquals(app.getString(R.string.yediGundenFazlaOlamaz),
                confirm(screen, today.minusDays(7), today));
        // No route map was started, so every rejection happened before any request.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
