/*
 * Requests the fixed "mobiles/statuslist" resource. The constructor takes only the listener, so
 * every instance sends the same request.
 */
package tr.com.obvatra.infomobil.service.request;

import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetVehicleStatuses extends BaseWebService{

	public WSGetVehicleStatuses(IWebServiceListener serviceListener){
		
		super(serviceListener);
	}

	@Override
	protected String getResourceUri() {
		
		return "mobiles/statuslist";
	}
}
