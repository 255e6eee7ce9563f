/*
 * Requests report 8 with "groups" sent as an empty string and "point" as 1. It takes no vehicle or
 * date input, so every instance sends the same request.
 */
package tr.com.obvatra.infomobil.service.request;

import java.util.HashMap;

import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetLastPositionReport extends BaseWebService{

	public WSGetLastPositionReport(IWebServiceListener listener) {
		super(listener);
	}

	@Override
	protected void setServiceParameters(HashMap<String, String> params) {
		
		params.put("groups", "");
		params.put("point", "1");
	}

	@Override
	protected String getResourceUri() {
		
		return "reports/8";
	}

}
