/*
 * Builds the request that queries alarms for one vehicle, pointing at the "alarm" resource and
 * sending queryMode 1 with the vehicle's id as "mobile".
 */
package tr.com.obvatra.infomobil.service.request;

import java.util.HashMap;

import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetAlarms extends BaseWebService{
	
	private Vehicle vehicle;

	public WSGetAlarms(Vehicle vehicle, IWebServiceListener serviceListener){
		
		super(serviceListener);
		
		this.vehicle = vehicle;
	}

	@Override
	protected void setServiceParameters(HashMap<String, String> params) {
		
		params.put("queryMode", "1");
		// The vehicle is only read when parameters are built, so a null vehicle fails here rather
		// than in the constructor.
		params.put("mobile", "" + this.vehicle.getVehicleId());
	}

	@Override
	protected String getResourceUri() {
		
		return "alarm";
	}
	
}
