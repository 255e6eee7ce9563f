/*
 * Requests report 6 for a single vehicle over a date range. The vehicle id goes in "mobiles" and
 * the dates in start_date and end_date, alongside fixed flag values.
 */
package tr.com.obvatra.infomobil.service.request;

import java.util.HashMap;

import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetPastLocationsReport extends BaseWebService{

	private Vehicle vehicle;
	private String startDate;
	private String endDate;
	
	public WSGetPastLocationsReport(Vehicle vehicle, String startDate, String endDate, IWebServiceListener serviceListener){
		
		super(serviceListener);
		
		this.vehicle = vehicle;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	@Override
	protected void setServiceParameters(HashMap<String, String> params) {
		
		// Only end_date, start_date and mobiles vary per instance; the other six entries are
		// constants sent on every call.
		params.put("hiz_filtre", "");
		params.put("mesafe_flag", "1");
		params.put("point", "1");
		params.put("end_date", this.endDate);
		params.put("saat_kirinim", "0");
		params.put("start_date", this.startDate);
		params.put("groups", "");
		params.put("hiz_flag","1");
		params.put("mobiles","" + this.vehicle.getVehicleId());
	}

	@Override
	protected String getResourceUri() {
		
		return "reports/6";
	}
}
