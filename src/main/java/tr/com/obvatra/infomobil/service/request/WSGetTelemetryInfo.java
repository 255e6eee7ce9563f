/*
 * Requests telemetry for one vehicle, appending its id to "telemetry/" in the path and fixing the
 * language parameter to "tr".
 */
package tr.com.obvatra.infomobil.service.request;

import java.util.HashMap;

import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetTelemetryInfo extends BaseWebService{

	private Vehicle vehicle;
	
	public WSGetTelemetryInfo(final Vehicle vehicle, final IWebServiceListener serviceListener) {
		
		super(serviceListener);
		
		this.vehicle = vehicle;
	}

	@Override
	protected String getResourceUri() {
		
		// A null vehicle passes the constructor and fails only when this URI is built.
		return "telemetry/" + this.vehicle.getVehicleId();
	}
	
	@Override
	protected void setServiceParameters(HashMap<String, String> params) {
		
		params.put("language", "tr");
	}
	
}
