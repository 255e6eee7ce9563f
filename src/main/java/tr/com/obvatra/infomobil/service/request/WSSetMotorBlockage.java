/*
 * Turns a vehicle's motor block on or off with a PUT to "motorblock". It sends the vehicle id as
 * mobile and the requested state as block.
 */
package tr.com.obvatra.infomobil.service.request;

import java.util.HashMap;

import com.android.volley.Request;

import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSSetMotorBlockage extends BaseWebService{

	private Vehicle vehicle;
	private Boolean blockageStatus;

	public WSSetMotorBlockage(Vehicle vehicle, Boolean blockageStatus, IWebServiceListener serviceListener){

		super(serviceListener);

		this.vehicle = vehicle;
		this.blockageStatus = blockageStatus;
	}

	@Override
	protected void setServiceParameters(HashMap<String, String> params) {

		params.put("mobile", "" + this.vehicle.getVehicleId());
		// True maps to "1" and false to "0". Because blockageStatus is a Boolean object, a null
		// value throws NullPointerException on unboxing here.
		params.put("block", this.blockageStatus ? "1" : "0");
	}

	@Override
	public int getHttpMethod() {

		return Request.Method.PUT;
	}

	@Override
	protected String getResourceUri() {

		return "motorblock";
	}
}
