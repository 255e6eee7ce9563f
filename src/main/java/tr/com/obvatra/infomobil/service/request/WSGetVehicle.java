/*
 * Fetches a single vehicle by appending its numeric id to "mobiles/", so an id of 42 yields the
 * path "mobiles/42".
 */
package tr.com.obvatra.infomobil.service.request;

import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetVehicle extends BaseWebService{
	
	private long vehicleId;
	
	public WSGetVehicle(final long vehicleId, final IWebServiceListener serviceListener){
		
		super(serviceListener);
		
		this.vehicleId = vehicleId;
	}
	
	@Override
	protected String getResourceUri() {
		
		return "mobiles/" + this.vehicleId;
	}
}
