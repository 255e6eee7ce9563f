/*
 * Models a tracked vehicle's id, licence number, position, speed, address lines and engine and
 * activity flags, built from a server JSON object or restored from a Parcel. getVehicleUIStatus
 * combines the activity and engine flags into one of three display states. motorBlockage is held
 * as an int but exposed as a boolean. The JSON constructor reads fields in order and, when a
 * required key is missing, logs the error and overwrites most fields with null or -1.
 * writeToParcel and the Parcel constructor share one field order that must stay identical.
 */
package tr.com.obvatra.infomobil.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.splunk.mint.Mint;

import org.json.JSONException;
import org.json.JSONObject;

public class Vehicle implements Parcelable
{
    /**
     * Display states returned by getVehicleUIStatus, not raw server values.
     */
    public static final int VEHICLE_STATUS_PASSIVE = 0;
    public static final int VEHICLE_STATUS_ACTIVE = 1;
    public static final int VEHICLE_STATUS_UNKNOWN = 2;

    private long vehicleId;
    private String licenceNumber;
    private String addressLineFirst;
    private String addressLineSecond;
    private String currentSpeed;
    private String lastUpdate;
    private String iconUri;
    private int engineStatus;
    private int activityStatus;
    private double currentLatitude;
    private double currentLongitude;
    private int motorBlockage;

    public long getVehicleId()
    {
        return vehicleId;
    }

    public String getLicenceNumber()
    {
        return licenceNumber;
    }

    public String getAddressLineFirst()
    {
        return addressLineFirst;
    }

    public String getAddressLineSecond()
    {
        return addressLineSecond;
    }

    public String getCurrentSpeed()
    {
        return currentSpeed;
    }

    public String getLastUpdate()
    {
        return lastUpdate;
    }

    /**
     * An activityStatus of 0 overrides the engine flag, so activity 0 with engine 1 gives UNKNOWN.
     * With any other activity value, engine 0 gives PASSIVE and engine 1 gives ACTIVE, while any
     * other engine value, including the -1 set after a parse failure, gives UNKNOWN.
     */
    public int getVehicleUIStatus()
    {
        if (activityStatus == 0)
            return VEHICLE_STATUS_UNKNOWN;
        if (engineStatus == 0)
            return VEHICLE_STATUS_PASSIVE;
        if (engineStatus == 1)
            return VEHICLE_STATUS_ACTIVE;

        return VEHICLE_STATUS_UNKNOWN;
    }

    public double getCurrentLatitude()
    {
        return currentLatitude;
    }

    public double getCurrentLongitude()
    {
        return currentLongitude;
    }

    /**
     * Leaves engineStatus and activityStatus at 0, so such a vehicle always reports
     * VEHICLE_STATUS_UNKNOWN; iconUri stays null and the coordinates stay 0.
     */
    public Vehicle(long vehicleId, String licenceNumber, String addressLineFirst,
                   String addressLineSecond, String currentSpeed, String lastUpdate)
    {
        this.vehicleId = vehicleId;
        this.licenceNumber = licenceNumber;
        this.addressLineFirst = addressLineFirst;
        this.addressLineSecond = addressLineSecond;
        this.currentSpeed = currentSpeed;
        this.lastUpdate = lastUpdate;
    }

    public Vehicle(JSONObject jsonObject)
    {
        try
        {
            // getInt limits the id to the int range even though the field is a long.
            vehicleId = jsonObject.getInt("mobile");
            licenceNumber = jsonObject.getString("alias");
            // Optional keys default to empty strings; required keys such as "alias" or "posSpeed"
            // throw instead and send control to the catch block.
            addressLineFirst = jsonObject.has("addr1") ? jsonObject.getString("addr1") : "";
            addressLineSecond = jsonObject.has("addr2") ? jsonObject.getString("addr2") : "";
            currentSpeed = jsonObject.getString("posSpeed");
            lastUpdate = jsonObject.getString("posTimestampStrtime");
            iconUri = jsonObject.has("iconUri") ? jsonObject.getString("iconUri") : "";
            // A missing "kontakDurumu" key sets engineStatus to 0, so an active vehicle without it
            // shows as PASSIVE.
            if (jsonObject.has("kontakDurumu"))
                engineStatus = jsonObject.getInt("kontakDurumu");
            else
                engineStatus = 0;
            activityStatus = jsonObject.getInt("activityStatus");
            currentLatitude = jsonObject.getDouble("posLatitude");
            currentLongitude = jsonObject.getDouble("posLongitude");

            motorBlockage = jsonObject.getInt("motorBlokajStatus");
        } catch (JSONException exception)
        {
            Log.d("EXCEPTION", exception.getLocalizedMessage());
            Mint.logException(exception);

            // An id of -1 and flags of -1 mark a failed parse; getVehicleUIStatus maps those flags
            // to UNKNOWN.
            vehicleId = -1;
            licenceNumber = null;
            addressLineFirst = null;
            addressLineSecond = null;
            currentSpeed = null;
            lastUpdate = null;
            engineStatus = -1;
            activityStatus = -1;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order must match the Parcel constructor field for field; reordering or adding a
        // field on only one side shifts every later value.
        dest.writeLong(vehicleId);
        dest.writeString(licenceNumber);
        dest.writeString(addressLineFirst);
        dest.writeString(addressLineSecond);
        dest.writeString(currentSpeed);
        dest.writeString(lastUpdate);
        dest.writeDouble(currentLatitude);
        dest.writeDouble(currentLongitude);
        dest.writeInt(motorBlockage);
        dest.writeString(getIconUri());
        dest.writeInt(engineStatus);
        dest.writeInt(activityStatus);
    }

    public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>()
    {
        public Vehicle createFromParcel(Parcel in)
        {
            return new Vehicle(in);
        }

        public Vehicle[] newArray(int size)
        {
            return new Vehicle[size];
        }
    };

    public Vehicle(Parcel in)
    {
        vehicleId = in.readLong();
        licenceNumber = in.readString();
        addressLineFirst = in.readString();
        addressLineSecond = in.readString();
        currentSpeed = in.readString();
        lastUpdate = in.readString();
        currentLatitude = in.readDouble();
        currentLongitude = in.readDouble();
        motorBlockage = in.readInt();
        iconUri = in.readString();
        engineStatus = in.readInt();
        activityStatus = in.readInt();
    }

    public String getIconUri() {            return iconUri;                                     }

    /**
     * Only exactly 1 counts as blocked; 0 or any other stored value reads as false.
     */
    public boolean getMotorBlockage()
    {
        return motorBlockage == 1;
    }

    public void setMotorBlockage(boolean motorBlockage)
    {
        // Stores true as 1 and false as 0, the encoding getMotorBlockage tests.
        this.motorBlockage = !motorBlockage ? 0 : 1;
    }
}
