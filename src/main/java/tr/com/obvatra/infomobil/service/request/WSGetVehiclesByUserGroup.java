/*
 * Lists the vehicles in one user group by appending the group's name to "mobiles/group/". This
 * class concatenates the name without encoding it.
 */
package tr.com.obvatra.infomobil.service.request;

import tr.com.obvatra.infomobil.domain.UserGroup;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetVehiclesByUserGroup extends BaseWebService{

	private UserGroup userGroup;
	
	public WSGetVehiclesByUserGroup(final UserGroup userGroup, final IWebServiceListener serviceListener){
		
		super(serviceListener);
		
		this.userGroup = userGroup;
	}
	
	@Override
	protected String getResourceUri() {
		
		return "mobiles/group/" + this.userGroup.getGroupName();
	}
}
