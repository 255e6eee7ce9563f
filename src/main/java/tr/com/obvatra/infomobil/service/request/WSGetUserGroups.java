/*
 * Requests the "usergroups" resource with no parameters of its own and relies on BaseWebService
 * for everything else.
 */
package tr.com.obvatra.infomobil.service.request;

import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetUserGroups extends BaseWebService {
	
	public WSGetUserGroups(IWebServiceListener listener) {
		
		super(listener);
	}
	
	@Override
	protected String getResourceUri() {
		
		return "usergroups";
	}
}
