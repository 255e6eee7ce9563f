/*
 * Checks how Vehicle turns a service record into its UI status, that the status comes back the
 * same after a Parcel round trip, and how a record missing a required key is marked. Each record
 * is built by served, which varies only the activity and the ignition.
 */
package tr.com.obvatra.infomobil.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleTest
{
    /** A vehicle as the service sends it, with the given activity and ignition (null: key left out). */
    private static JSONObject served(int activity, Integer engine) throws Exception
    {
        // Holds every key the constructor needs; motorBlokajStatus is the one the last test
        // removes.
        JSONObject json = new JSONObject().put("mobile", 1001).put("alias", "34 ABC 123")
                .put("posSpeed", "54").put("posTimestampStrtime", "05.03.2024 15:30:00")
                .put("activityStatus", activity).put("posLatitude", 40.9).put("posLongitude", 29.0)
                .put("motorBlokajStatus", 0);
        return engine == null ? json : json.put("kontakDurumu", engine);
    }

    @Test
    public void uiStatusLooksAtActivityBeforeEngine() throws Exception
    {
        // Activity 0 gives unknown whatever the ignition. With activity 1, ignition 1 gives
        // active, 0 gives passive, and any other value, such as 2, gives unknown.
        assertEquals(Vehicle.VEHICLE_STATUS_UNKNOWN, new Vehicle(served(0, 1)).getVehicleUIStatus());
        assertEquals(Vehicle.VEHICLE_STATUS_ACTIVE, new Vehicle(served(1, 1)).getVehicleUIStatus());
        assertEquals(Vehicle.VEHICLE_STATUS_PASSIVE, new Vehicle(served(1, 0)).getVehicleUIStatus());
        assertEquals(Vehicle.VEHICLE_STATUS_UNKNOWN, new Vehicle(served(1, 2)).getVehicleUIStatus());
        // No ignition key counts as engine off.
        assertEquals(Vehicle.VEHICLE_STATUS_PASSIVE, new Vehicle(served(1, null)).getVehicleUIStatus());
    }

    @Test
    public void theStatusSurvivesAParcel() throws Exception
    {
        Parcel parcel = Parcel.obtain();
        new Vehicle(served(1, 1)).writeToParcel(parcel, 0);
        // Rewinds to the start so that createFromParcel reads what writeToParcel wrote.
        parcel.setDataPosition(0);
        assertEquals(Vehicle.VEHICLE_STATUS_ACTIVE, Vehicle.CREATOR.createFromParcel(parcel).getVehicleUIStatus());
    }

    @Test
    public void missingRequiredKeyMarksTheVehicleUnreadable() throws Exception
    {
        JSONObject json = served(1, 1);
        json.remove("motorBlokajStatus");
        Vehicle vehicle = new Vehicle(json);
        // A missing key leaves the id at -1, the licence number null and the status unknown,
        // instead of throwing.
        assertEquals(-1, vehicle.getVehicleId());
        assertNull(vehicle.getLicenceNumber());
        assertEquals(Vehicle.VEHICLE_STATUS_UNKNOWN, vehicle.getVehicleUIStatus());
    }
}
