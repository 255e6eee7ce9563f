package tr.com.obvatra.infomobil.model;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.obvatra.infomobil.core.IModelListener;
import tr.com.obvatra.infomobil.domain.UserGroup;
import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.domain.VehicleStatus;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;
import tr.com.obvatra.infomobil.service.request.WSGetAllVehicles;
import tr.com.obvatra.infomobil.service.request.WSGetVehiclesByUserGroup;
import tr.com.obvatra.infomobil.service.request.WSGetVehiclesByUserGroupAndVehicleStatus;
import tr.com.obvatra.infomobil.service.request.WSGetVehiclesByVehicleStatus;

/**
 * Loads the vehicles for the current user group and status filters, and narrows them by licence
 * number text without asking the service again.
 */
public class ListVehiclesModel {

    private IModelListener listener;

    // Vehicles of the last answer, and those of them that match the licence number text.
    private ArrayList<Vehicle> loadedVehicles;
    private ArrayList<Vehicle> vehicles;

    private UserGroup userGroupFilter;
    private VehicleStatus vehicleStatusFilter;
    private String licenceNumberFilter;

    public ListVehiclesModel(IModelListener l) {
        listener = l;
    }

    /**
     * The request follows the filters that are set: none, group, status, or both. A service error
     * reaches the listener as it is; ERROR_PARSE_JSON is what an answer with no vehicles gives.
     */
    public void updateVehicles() {
        IWebServiceListener serviceListener = new IWebServiceListener() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<Vehicle> newVehicles = new ArrayList<>();
                try {
                    // The "mobile" value may be a JSON array or a single object.
                    if (response.get("mobile") instanceof JSONArray) {
                        JSONArray jsonArray = response.getJSONArray("mobile");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Vehicle newVehicle = new Vehicle(jsonArray.getJSONObject(i));
                            // Vehicles whose JSON could not be read have no licence number and are
                            // dropped.
                            if (newVehicle.getLicenceNumber() != null) {
                                newVehicles.add(newVehicle);
                            }
                        }
                    } else {
                        Vehicle newVehicle = new Vehicle(response.getJSONObject("mobile"));
                        if (newVehicle.getLicenceNumber() != null) {
                            newVehicles.add(newVehicle);
                        }
                    }
                } catch (JSONException ex) {
                    if (listener != null) {
                        listener.onModelError(ServiceError.createError(ServiceError.ERROR_PARSE_JSON));
                    }
                    return;
                }

                loadedVehicles = newVehicles;
                executeLicencePlateFilter();
            }

            @Override
            public void onError(ServiceError error) {
                if (listener != null) {
                    listener.onModelError(error);
                }
            }
        };

        if (userGroupFilter != null && vehicleStatusFilter != null) {
            new WSGetVehiclesByUserGroupAndVehicleStatus(userGroupFilter, vehicleStatusFilter, serviceListener).execute();
        } else if (userGroupFilter != null) {
            new WSGetVehiclesByUserGroup(userGroupFilter, serviceListener).execute();
        } else if (vehicleStatusFilter != null) {
            new WSGetVehiclesByVehicleStatus(vehicleStatusFilter, serviceListener).execute();
        } else {
            new WSGetAllVehicles(serviceListener).execute();
        }
    }

    /**
     * Keeps the loaded vehicles whose licence number contains the filter text, case ignored. No
     * request is made. Before the first answer there is nothing to filter and getVehicles stays
     * null.
     */
    public void executeLicencePlateFilter() {
        if (loadedVehicles != null) {
            if (licenceNumberFilter == null || licenceNumberFilter.length() == 0) {
                vehicles = loadedVehicles;
            } else {
                String filterText = licenceNumberFilter.toLowerCase(Locale.ENGLISH);
                vehicles = new ArrayList<>();
                for (Vehicle vehicle : loadedVehicles) {
                    if (vehicle.getLicenceNumber().toLowerCase(Locale.ENGLISH).contains(filterText)) {
                        vehicles.add(vehicle);
                    }
                }
            }
        }

        if (listener != null) {
            listener.onModelUpdate();
        }
    }

    public void setLicenceNumberFilter(String licenceNumber) {
        licenceNumberFilter = licenceNumber;
    }

    public UserGroup getUserGroupFilter() {
        return userGroupFilter;
    }

    public void setUserGroupFilter(UserGroup userGroup) {
        userGroupFilter = userGroup;
    }

    public VehicleStatus getVehicleStatusFilter() {
        return vehicleStatusFilter;
    }

    public void setVehicleStatusFilter(VehicleStatus vehicleStatus) {
        vehicleStatusFilter = vehicleStatus;
    }

    public void clearAllFilters() {
        userGroupFilter = null;
        vehicleStatusFilter = null;
        licenceNumberFilter = null;
    }

    /**
     * The vehicles shown; null before the first answer.
     */
    public ArrayList<Vehicle> getVehicles() {
        return vehicles;
    }

    /**
     * Ids of the shown vehicles joined by commas.
     */
    public String getVehicleIDs() {
        StringBuilder builder = new StringBuilder();
        if (vehicles != null) {
            for (Vehicle vehicle : vehicles) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(vehicle.getVehicleId());
            }
        }
        return builder.toString();
    }

    /**
     * One record per shown vehicle, joined by commas. Each record is licence number, latitude,
     * longitude and icon file name separated by U+00A3, the form AllVehiclesMapActivity splits.
     */
    public String getVehiclePositions() {
        StringBuilder builder = new StringBuilder();
        if (vehicles != null) {
            for (Vehicle vehicle : vehicles) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(vehicle.getLicenceNumber()).append("\u00a3")
                        .append(vehicle.getCurrentLatitude()).append("\u00a3")
                        .append(vehicle.getCurrentLongitude()).append("\u00a3")
                        .append(vehicle.getIconUri());
            }
        }
        return builder.toString();
    }
}
