/*
 * Reads an alarm's type name and on/off state from JSON, treating only an "active_flag" of 1 as
 * active.
 */
package tr.com.obvatra.infomobil.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleAlarm
{
    private String name;

    private boolean status;

    private static final int ALARM_STATUS_ACTIVE = 1;
    private static final int ALARM_STATUS_REMOVED = 2;

    public VehicleAlarm(JSONObject jsonObject)
    {
        try
        {
            name = jsonObject.getString("alarm_type");
            status = jsonObject.getInt("active_flag") == 1;
        } catch (JSONException exception)
        {
            // When a key is missing, the alarm is left unnamed and inactive.
            name = null;
            status = false;
        }
    }

    public String getName()
    {
        return name;
    }

    public boolean isActive()
    {
        return status;
    }
}
