/*
 * Wraps a user group name that can be read from JSON under "groupName" and passed between Android
 * components as a Parcelable. A parse failure is logged locally and reported through Mint, and the
 * name is left null.
 */
package tr.com.obvatra.infomobil.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.splunk.mint.Mint;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGroup implements Parcelable
{
    private String groupName;

    public String getGroupName()
    {
        return groupName;
    }

    public UserGroup(String groupName)
    {
        this.groupName = groupName;
    }

    public UserGroup(JSONObject jsonObject)
    {
        try
        {
            groupName = jsonObject.getString("groupName");
        } catch (JSONException exception)
        {
            Log.d("EXCEPTION", exception.getLocalizedMessage());
            Mint.logException(exception);

            groupName = null;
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
        // The parcel carries only the name, and the Parcel constructor reads it back, so both
        // sides must change together.
        dest.writeString(groupName);
    }

    /**
     * Android uses this to rebuild instances from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<UserGroup> CREATOR = new Parcelable.Creator<UserGroup>()
    {
        public UserGroup createFromParcel(Parcel in)
        {
            return new UserGroup(in);
        }

        public UserGroup[] newArray(int size)
        {
            return new UserGroup[size];
        }
    };

    public UserGroup(Parcel in)
    {
        groupName = in.readString();
    }
}
