package tr.com.obvatra.infomobil.core;

import java.util.ArrayList;

import tr.com.obvatra.infomobil.domain.UserGroup;
import tr.com.obvatra.infomobil.domain.VehicleStatus;

/**
 * Keeps the filter lists loaded by FilterParametersModel, so the filter screen opens again without
 * asking the service. Singleton; sign-in and sign-out drop its contents with clearAll.
 */
public class DataCache {

    private static DataCache mInstance;

    private ArrayList<UserGroup> userGroups;
    private ArrayList<VehicleStatus> vehicleStatuses;

    private DataCache() {
    }

    public static synchronized DataCache getInstance() {
        if (mInstance == null) {
            mInstance = new DataCache();
        }
        return mInstance;
    }

    public void clearAll() {
        userGroups = null;
        vehicleStatuses = null;
    }

    /**
     * Null until a list has been stored, and again after clearAll.
     */
    public ArrayList<UserGroup> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(ArrayList<UserGroup> userGroups) {
        this.userGroups = userGroups;
    }

    public ArrayList<VehicleStatus> getVehicleStatuses() {
        return vehicleStatuses;
    }

    public void setVehicleStatuses(ArrayList<VehicleStatus> vehicleStatuses) {
        this.vehicleStatuses = vehicleStatuses;
    }
}
