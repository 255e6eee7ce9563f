/*
 * Groups string constants used as keys, with Intent holding the names under which the selected
 * user group, vehicle status, a vehicle, vehicle IDs and a start and end date are passed as Intent
 * extras.
 */
package tr.com.obvatra.infomobil.core;

/**
 * Strings for parameters such as Extras of an Intent.
 */
public class T
{
    public class Intent
    {
        public static final String EXTRA_SELECTED_USER_GROUP = "SelectedUserGroup";
        public static final String EXTRA_SELECTED_VEHICLE_STATUS = "SelectedVehicleStatus";
        public static final String EXTRA_VEHICLE = "Vehicle";
        public static final String EXTRA_VEHICLE_IDS = "VehicleIDs";
        public static final String EXTRA_START_DATE = "StartDate";
        public static final String EXTRA_END_DATE = "EndDate";
    }

    public class Key
    {
        public static final String PREFERENCES_REMEMBER_ME = "";
    }
}
