/*
 * Lists vehicles that match both a status and a group. The status code forms the path under
 * "mobiles/groupstatus/", and the group name is sent as the groupname parameter. Error handling is
 * overridden so that each Volley failure is wrapped as a ServiceError for the listener.
 */
package tr.com.obvatra.infomobil.service.request;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.util.HashMap;

import tr.com.obvatra.infomobil.domain.UserGroup;
import tr.com.obvatra.infomobil.domain.VehicleStatus;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;

public class WSGetVehiclesByUserGroupAndVehicleStatus extends BaseWebService {

	private UserGroup userGroup;
	private VehicleStatus vehicleStatus;

	public WSGetVehiclesByUserGroupAndVehicleStatus(final UserGroup userGroup,
			final VehicleStatus vehicleStatus, final IWebServiceListener serviceListener) {
		
		super(serviceListener);
		
		this.userGroup = userGroup;
		this.vehicleStatus = vehicleStatus;
	}

	@Override
	protected String getResourceUri() {
		
		return "mobiles/groupstatus/" + this.vehicleStatus.getStatusCode();
	}
	
	@Override
	protected void setServiceParameters(HashMap<String, String> params) {
		
		params.put("groupname", this.userGroup.getGroupName());
	}
	
	@Override
	protected void onError(VolleyError error) {
		
		// Without a listener the error is dropped silently. Both branches below wrap the
		// VolleyError the same way, so a ParseError and every other error reach onError in
		// identical form.
		if (this.serviceListener != null){
			
			if (error instanceof ParseError){
				
				this.serviceListener.onError(ServiceError.createError(error));
				
			} else {
				
				this.serviceListener.onError(ServiceError.createError(error));
			}
		}
	}
}
