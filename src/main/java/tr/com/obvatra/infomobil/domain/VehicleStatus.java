/*
 * Pairs a status label taken from the "description_tr" key with its numeric code and carries both
 * between components as a Parcelable. A parse failure is logged locally and reported to Mint,
 * leaving a null name and a code of -1.
 */
package tr.com.obvatra.infomobil.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.splunk.mint.Mint;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleStatus implements Parcelable
{
    private String name;
    private int statusCode;

    public String getName()
    {
        return name;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public VehicleStatus(String name, int statusCode)
    {
        this.name = name;
        this.statusCode = statusCode;
    }

    public VehicleStatus(JSONObject jsonObject)
    {
        try
        {
            name = jsonObject.getString("description_tr");
            // Both keys are required; if either is missing, control goes to the catch block and
            // the label read before it is discarded.
            statusCode = jsonObject.getInt("status");
        } catch (JSONException exception)
        {
            Log.d("EXCEPTION", exception.getLocalizedMessage());
            Mint.logException(exception);

            name = null;
            statusCode = -1;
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
        // Name then code; the Parcel constructor reads them back in this same order.
        dest.writeString(name);
        dest.writeInt(statusCode);
    }

    public static final Parcelable.Creator<VehicleStatus> CREATOR = new Parcelable.Creator<VehicleStatus>()
    {
        public VehicleStatus createFromParcel(Parcel in)
        {
            return new VehicleStatus(in);
        }

        public VehicleStatus[] newArray(int size)
        {
            return new VehicleStatus[size];
        }
    };

    /**
     * Called through CREATOR to restore the two fields written by writeToParcel.
     */
    public VehicleStatus(Parcel in)
    {
        name = in.readString();
        statusCode = in.readInt();
    }
}
