/*
 * Holds one telemetry name/value pair, built directly or from a JSON object's "io_label" and
 * "io_value" strings.
 */
package tr.com.obvatra.infomobil.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class TelemetryItem
{
    private String parameterName;
    private String parameterValue;

    public String getParameterName()
    {
        return parameterName;
    }

    public String getParameterValue()
    {
        return parameterValue;
    }

    public TelemetryItem(String parameterName, String parameterValue)
    {
        this.parameterName = parameterName;
        this.parameterValue = parameterValue;
    }

    public TelemetryItem(JSONObject jsonObject)
    {
        try
        {
            parameterName = jsonObject.getString("io_label");
            parameterValue = jsonObject.getString("io_value");
        } catch (JSONException exception)
        {
            // If either key is missing or unreadable, both fields become null rather than leaving
            // a half-filled item, so callers must handle null.
            parameterName = null;
            parameterValue = null;
        }
    }
}
