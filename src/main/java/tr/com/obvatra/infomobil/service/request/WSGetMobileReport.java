/*
 * Requests report 3 with only "groups" set, sent as an empty string, so the request does not
 * depend on any vehicle or date.
 */
package tr.com.obvatra.infomobil.service.request;

import java.util.HashMap;

import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetMobileReport extends BaseWebService{
	
	public WSGetMobileReport(IWebServiceListener listener) {
		
		super(listener);
	}
	
	@Override
	protected void setServiceParameters(HashMap<String, String> params) {
		
		params.put("groups", "");
	}
	
	@Override
	protected String getResourceUri() {
		
		return "reports/3";
	}
}
