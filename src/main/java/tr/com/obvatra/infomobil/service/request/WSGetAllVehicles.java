/*
 * Requests the full vehicle list from the "mobiles" resource and asks for it ordered by ALIAS in
 * ascending order through two fixed parameters.
 */
package tr.com.obvatra.infomobil.service.request;

import java.util.HashMap;

import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetAllVehicles extends BaseWebService {

	public WSGetAllVehicles(IWebServiceListener serviceListener) {
		
		super(serviceListener);
	}

	@Override
	protected void setServiceParameters(HashMap<String, String> params) {
		
		params.put("orderParam", "ALIAS");
		params.put("ordering", "ASC");
	}

	@Override
	protected String getResourceUri() {
		
		return "mobiles";
	}
}
