/*
 * Lists vehicles with a given status by appending the status's code to "mobiles/status/". The
 * status object is read only when the path is built.
 */
package tr.com.obvatra.infomobil.service.request;

import tr.com.obvatra.infomobil.domain.VehicleStatus;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetVehiclesByVehicleStatus extends BaseWebService{

	private VehicleStatus vehicleStatus;
	
	public WSGetVehiclesByVehicleStatus(final VehicleStatus vehicleStatus, final IWebServiceListener serviceListener){
		
		super(serviceListener);
		
		this.vehicleStatus = vehicleStatus;
	}

	@Override
	protected String getResourceUri() {
		
		return "mobiles/status/" + this.vehicleStatus.getStatusCode();
	}
}
