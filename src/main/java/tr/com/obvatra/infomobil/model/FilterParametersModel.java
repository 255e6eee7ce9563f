/*
 * Gathers the two filter lists, taking each from DataCache when it is there and starting a request
 * only for a missing one, so up to two requests run at once. Each answer is parsed into a new
 * list, which is stored in both the model and the cache before checkModelResults is called. The
 * listener gets onModelUpdate only once both fields are non-null. Failures go through reportError,
 * which passes on only the first one of a round. The index setters read the loaded lists, so they
 * belong after the update.
 */
package tr.com.obvatra.infomobil.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.obvatra.infomobil.core.DataCache;
import tr.com.obvatra.infomobil.core.IModelListener;
import tr.com.obvatra.infomobil.domain.UserGroup;
import tr.com.obvatra.infomobil.domain.VehicleStatus;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;
import tr.com.obvatra.infomobil.service.request.WSGetUserGroups;
import tr.com.obvatra.infomobil.service.request.WSGetVehicleStatuses;

/**
 * Loads the user groups and vehicle statuses the filter screen lists, and holds the one of each
 * that is selected. Lists already in DataCache are used without a request.
 */
public class FilterParametersModel {

    private ArrayList<UserGroup> userGroups;
    private ArrayList<VehicleStatus> vehicleStatuses;
    private UserGroup selectedUserGroup;
    private VehicleStatus selectedVehicleStatus;
    private IModelListener listener;

    // Set once an error has been reported, so a round that fails in both requests reports once.
    private boolean isErrorReported;

    public FilterParametersModel(IModelListener l) {
        listener = l;
    }

    /**
     * The listener gets onModelUpdate once both lists are there, or onModelError when a request
     * fails.
     */
    public void initializeModel() {
        final DataCache dataCache = DataCache.getInstance();
        userGroups = dataCache.getUserGroups();
        vehicleStatuses = dataCache.getVehicleStatuses();
        // Reset on each call so that a new round can report an error again.
        isErrorReported = false;

        // With both lists cached, no request is made and the listener is told before
        // initializeModel returns.
        if (userGroups != null && vehicleStatuses != null) {
            checkModelResults();
            return;
        }

        // If groups are cached but statuses are not, only the status request below runs. The
        // cached groups already fill one side of the check.
        if (userGroups == null) {
            new WSGetUserGroups(new IWebServiceListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Results go into a fresh list that is assigned only after the whole answer
                    // parses, so a failed parse leaves the field and the cache null.
                    ArrayList<UserGroup> newUserGroups = new ArrayList<>();
                    try {
                        // The "usergroup" value may be a JSON array or a single object. Groups
                        // without a name are dropped.
                        if (response.get("usergroup") instanceof JSONArray) {
                            JSONArray jsonArray = response.getJSONArray("usergroup");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                UserGroup newGroup = new UserGroup(jsonArray.getJSONObject(i));
                                if (newGroup.getGroupName() != null) {
                                    newUserGroups.add(newGroup);
                                }
                            }
                        } else {
                            UserGroup newGroup = new UserGroup(response.getJSONObject("usergroup"));
                            if (newGroup.getGroupName() != null) {
                                newUserGroups.add(newGroup);
                            }
                        }
                    } catch (JSONException ex) {
                        // userGroups stays null, so checkModelResults cannot pass in this round.
                        reportError(ServiceError.createError(ServiceError.ERROR_PARSE_JSON));
                        return;
                    }

                    userGroups = newUserGroups;
                    // Caching only on success means a later round requests again only the list
                    // that failed. For example, if groups load and statuses fail, the retry sends
                    // just the status request.
                    dataCache.setUserGroups(newUserGroups);
                    checkModelResults();
                }

                @Override
                public void onError(ServiceError error) {
                    // Service failures pass the same once-per-round gate as parse failures.
                    reportError(error);
                }
            }).execute();
        }

        if (vehicleStatuses == null) {
            new WSGetVehicleStatuses(new IWebServiceListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    ArrayList<VehicleStatus> newStatuses = new ArrayList<>();
                    try {
                        // Same shapes as for groups; statuses without a name are dropped.
                        if (response.get("status") instanceof JSONArray) {
                            JSONArray jsonArray = response.getJSONArray("status");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                VehicleStatus newStatus = new VehicleStatus(jsonArray.getJSONObject(i));
                                if (newStatus.getName() != null) {
                                    newStatuses.add(newStatus);
                                }
                            }
                        } else {
                            VehicleStatus newStatus = new VehicleStatus(response.getJSONObject("status"));
                            if (newStatus.getName() != null) {
                                newStatuses.add(newStatus);
                            }
                        }
                    } catch (JSONException ex) {
                        reportError(ServiceError.createError(ServiceError.ERROR_PARSE_JSON));
                        return;
                    }

                    vehicleStatuses = newStatuses;
                    dataCache.setVehicleStatuses(newStatuses);
                    checkModelResults();
                }

                @Override
                public void onError(ServiceError error) {
                    reportError(error);
                }
            }).execute();
        }
    }

    /**
     * Only the answer that completes both lists passes, so the listener is told once.
     */
    private synchronized void checkModelResults() {
        // For example, when groups arrive first they are stored but nothing is reported. The
        // status answer then fills the second field and triggers the single update.
        if (userGroups == null || vehicleStatuses == null)
            return;

        if (listener != null) {
            listener.onModelUpdate();
        }
    }

    private synchronized void reportError(ServiceError error) {
        // When both requests fail, the second failure is dropped here.
        if (isErrorReported)
            return;

        isErrorReported = true;
        if (listener != null) {
            listener.onModelError(error);
        }
    }

    /**
     * This is the same list object that DataCache holds, so changing it changes the cached list
     * too.
     */
    public ArrayList<UserGroup> getUserGroups() {
        return userGroups;
    }

    public ArrayList<VehicleStatus> getVehicleStatuses() {
        return vehicleStatuses;
    }

    public UserGroup getSelectedUserGroup() {
        return selectedUserGroup;
    }

    public void setSelectedUserGroup(UserGroup userGroup) {
        selectedUserGroup = userGroup;
    }

    public VehicleStatus getSelectedVehicleStatus() {
        return selectedVehicleStatus;
    }

    public void setSelectedVehicleStatus(VehicleStatus vehicleStatus) {
        selectedVehicleStatus = vehicleStatus;
    }

    /**
     * Selects the loaded group at that index; -1 selects none.
     */
    public void setSelectedUserGroupIndex(int index) {
        // The index is a position in getUserGroups, for example 0 for the first group, so the
        // lists must have loaded first.
        selectedUserGroup = (index >= 0) ? userGroups.get(index) : null;
    }

    public void setSelectedVehicleStatusIndex(int index) {
        selectedVehicleStatus = (index >= 0) ? vehicleStatuses.get(index) : null;
    }
}
