/*
 * Requests report 11 for one vehicle over a date range. The id goes in "mobiles" and the dates in
 * start_date and end_date, while min_distance and min_time are fixed at 0.
 */
package tr.com.obvatra.infomobil.service.request;

import java.util.HashMap;

import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetTravelHistoryReport extends BaseWebService {

	private Vehicle vehicle;
	private String startDate;
	private String endDate;
	
	/**
	 * Takes the dates as preformatted strings; nothing here validates them or checks that the
	 * start precedes the end.
	 */
	public WSGetTravelHistoryReport(final Vehicle vehicle, final String startDate, final String endDate, IWebServiceListener serviceListener) {
		
		super(serviceListener);
		
		this.vehicle = vehicle;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	@Override
	protected void setServiceParameters(HashMap<String, String> params) {
		
		params.put("end_date", this.endDate);
		params.put("start_date", this.startDate);
		params.put("mobiles", "" + this.vehicle.getVehicleId());
		params.put("min_distance", "0");
		params.put("min_time", "0");
			
	}
	
	@Override
	protected String getResourceUri() {
		
		return "reports/11";
	}
}
