/*
 * Fetches past locations for one vehicle. The vehicle id is appended to "pastlocations/" in the
 * path, and the start and end dates are passed as startDate and endDate.
 */
package tr.com.obvatra.infomobil.service.request;

import java.util.HashMap;

import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetPastLocations extends BaseWebService{

	private Vehicle vehicle;
	private String startDate;
	private String endDate;
	
	public WSGetPastLocations(final Vehicle vehicle, final String startDate, 
			final String endDate, final IWebServiceListener serviceListener){
		
		super(serviceListener);
		
		this.vehicle = vehicle;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	@Override
	protected String getResourceUri() {
		
		return "pastlocations/" + this.vehicle.getVehicleId();
	}
	
	@Override
	protected void setServiceParameters(HashMap<String, String> params) {
		
		// Dates go out exactly as the caller formatted them. A null date is stored in the HashMap
		// as a null value.
		params.put("startDate", this.startDate);
		params.put("endDate", this.endDate);
	}

}
