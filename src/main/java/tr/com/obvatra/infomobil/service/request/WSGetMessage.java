/*
 * Requests the "messages" resource, adds no parameters of its own and keeps every other behaviour
 * from BaseWebService.
 */
package tr.com.obvatra.infomobil.service.request;

import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetMessage extends BaseWebService {
	
	public WSGetMessage(IWebServiceListener listener) {
		
		super(listener);
	}
	
	@Override
	protected String getResourceUri() {
		
		return "messages";
	}
}
