/*
 * Holds telemetry readings and alarm records for one vehicle, fetched by two web-service requests
 * that run side by side. updateTelemetryInfo starts both requests. Each callback parses its
 * response, sets its own finished flag and calls checkServiceResults, which notifies the listener
 * once both flags are set, whether the requests succeeded or failed. isUpdateInProgress blocks a
 * second refresh until then. setAlarm and unsetAlarm chain two requests, towing first and then
 * movement-started, and report to a listener the caller supplies. getAlarmStatus reads the parsed
 * alarms.
 */
package tr.com.obvatra.infomobil.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.obvatra.infomobil.core.IModelListener;
import tr.com.obvatra.infomobil.domain.TelemetryItem;
import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.domain.VehicleAlarm;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;
import tr.com.obvatra.infomobil.service.request.WSGetAlarms;
import tr.com.obvatra.infomobil.service.request.WSGetTelemetryInfo;
import tr.com.obvatra.infomobil.service.request.WSSetAlarm;
import tr.com.obvatra.infomobil.service.request.WSUnsetAlarm;

public class TelemetryModel {

    /**
     * Replaced by a fresh list on each successful telemetry response and null until the first one
     * arrives; an onError leaves the previous list in place.
     */
    private ArrayList<TelemetryItem> telemetryItems;
    private ArrayList<VehicleAlarm> vehicleAlarms;
    private Vehicle vehicle;
    private IModelListener listener;

    /**
     * Set when a refresh starts and cleared only in checkServiceResults once both requests have
     * reported back.
     */
    private boolean isUpdateInProgress;
    private boolean getTelemetriesFinished;
    private boolean getAlarmsFinished;

    public TelemetryModel(Vehicle v, IModelListener l) {
        listener = l;
        vehicle = v;
    }

    /**
     * Returns at once while a refresh is pending; a call made then is dropped, not queued.
     */
    public void updateTelemetryInfo() {
        if (isUpdateInProgress)
            return;

        isUpdateInProgress = true;

        // Both flags are reset before either request starts, so a true value left from the last
        // round cannot make checkServiceResults notify early.
        getTelemetriesFinished = false;
        getAlarmsFinished = false;

        new WSGetTelemetryInfo(vehicle, new IWebServiceListener() {
            @Override
            public void onSuccess(JSONObject response) {
                telemetryItems = new ArrayList<>();
                try {
                    // The "telemetry" value may be an array or a single object; a single object is
                    // parsed as one item, and items whose parameter name is null are dropped.
                    if (response.get("telemetry") instanceof JSONArray) {
                        JSONArray jsonArray = response.getJSONArray("telemetry");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TelemetryItem newItem = new TelemetryItem(jsonArray.getJSONObject(i));
                            if (newItem.getParameterName() != null) {
                                telemetryItems.add(newItem);
                            }
                        }
                    } else {
                        TelemetryItem newItem = new TelemetryItem(response.getJSONObject("telemetry"));
                        if (newItem.getParameterName() != null) {
                            telemetryItems.add(newItem);
                        }
                    }
                } catch (JSONException ex) {
                    // On a parse error the list keeps the items added before the failure, and the
                    // request still counts as finished so the listener is not left waiting.
                    getTelemetriesFinished = true;
                    checkServiceResults();
                    return;
                }

                getTelemetriesFinished = true;
                checkServiceResults();
            }

            @Override
            public void onError(ServiceError error) {
                getTelemetriesFinished = true;
                checkServiceResults();
            }
        }).execute();

        new WSGetAlarms(vehicle, new IWebServiceListener() {
            @Override
            public void onSuccess(JSONObject response) {
                vehicleAlarms = new ArrayList<>();
                try {
                    // Same array-or-single-object handling as for telemetry; alarms with a null
                    // name are dropped, which lets getAlarmStatus call getName without a null
                    // check.
                    if (response.get("alarm") instanceof JSONArray) {
                        JSONArray jsonArray = response.getJSONArray("alarm");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            VehicleAlarm newAlarm = new VehicleAlarm(jsonArray.getJSONObject(i));
                            if (newAlarm.getName() != null) {
                                vehicleAlarms.add(newAlarm);
                            }
                        }
                    } else {
                        VehicleAlarm newAlarm = new VehicleAlarm(response.getJSONObject("alarm"));
                        if (newAlarm.getName() != null) {
                            vehicleAlarms.add(newAlarm);
                        }
                    }
                } catch (JSONException ex) {
                    getAlarmsFinished = true;
                    checkServiceResults();
                    return;
                }

                getAlarmsFinished = true;
                checkServiceResults();
            }

            @Override
            public void onError(ServiceError error) {
                getAlarmsFinished = true;
                checkServiceResults();
            }
        }).execute();
    }

    /**
     * Both callbacks call this, and only the later one finds both flags true. Being synchronized,
     * each caller's flag checks and reset happen as one step.
     */
    private synchronized void checkServiceResults() {
        if (!getTelemetriesFinished)
            return;

        if (!getAlarmsFinished)
            return;

        isUpdateInProgress = false;

        if (listener != null) {
            listener.onModelUpdate();
        }
    }

    public boolean hasTelemetryInfo() {
        return (telemetryItems != null && telemetryItems.size() > 0);
    }

    /**
     * True only when towing and movement-started are both active. For example, towing active with
     * movement-started inactive gives false. The loop stops as soon as both are found, and a null
     * alarm list gives false.
     */
    public boolean getAlarmStatus() {
        boolean towingAlarmActive = false;
        boolean movementAlarmActive = false;

        if (vehicleAlarms != null) {
            for (int i = 0; i < vehicleAlarms.size(); i++) {
                VehicleAlarm curItem = vehicleAlarms.get(i);
                if (curItem.getName().equals(BaseWebService.ALARM_TYPE_TOWING) && curItem.isActive()) {
                    towingAlarmActive = true;
                } else if (curItem.getName().equals(BaseWebService.ALARM_TYPE_MOVEMENT_STARTED) && curItem.isActive()) {
                    movementAlarmActive = true;
                }

                if (towingAlarmActive && movementAlarmActive) {
                    break;
                }
            }
        }

        return (towingAlarmActive && movementAlarmActive);
    }

    /**
     * The movement-started request is sent only after the towing request succeeds. If towing
     * succeeds and movement-started fails, the towing alarm stays set and the listener gets
     * onModelError.
     */
    public void setAlarm(final IModelListener alarmListener) {
        new WSSetAlarm(vehicle, BaseWebService.ALARM_TYPE_TOWING, new IWebServiceListener() {
            @Override
            public void onSuccess(JSONObject response) {
                new WSSetAlarm(vehicle, BaseWebService.ALARM_TYPE_MOVEMENT_STARTED, new IWebServiceListener(){
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (alarmListener != null) {
                            alarmListener.onModelUpdate();
                        }
                    }

                    @Override
                    public void onError(ServiceError error) {
                        if (alarmListener != null) {
                            alarmListener.onModelError(error);
                        }
                    }
                }).execute();
            }

            @Override
            public void onError(ServiceError error) {
                if (alarmListener != null) {
                    alarmListener.onModelError(error);
                }
            }
        }).execute();
    }

    /**
     * Mirrors setAlarm: a failure on the second request leaves the towing alarm already unset
     * while the listener receives onModelError.
     */
    public void unsetAlarm(final IModelListener alarmListener) {
        new WSUnsetAlarm(vehicle, BaseWebService.ALARM_TYPE_TOWING, new IWebServiceListener() {
            @Override
            public void onSuccess(JSONObject response) {
                new WSUnsetAlarm(vehicle, BaseWebService.ALARM_TYPE_MOVEMENT_STARTED, new IWebServiceListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (alarmListener != null) {
                            alarmListener.onModelUpdate();
                        }
                    }

                    @Override
                    public void onError(ServiceError error) {
                        if (alarmListener != null) {
                            alarmListener.onModelError(error);
                        }
                    }
                }).execute();
            }

            @Override
            public void onError(ServiceError error) {
                if (alarmListener != null) {
                    alarmListener.onModelError(error);
                }
            }
        }).execute();
    }

    /**
     * Returns the field itself, which is null until the first successful telemetry response.
     */
    public ArrayList<TelemetryItem> getTelemetryItems() {
        return telemetryItems;
    }
}
