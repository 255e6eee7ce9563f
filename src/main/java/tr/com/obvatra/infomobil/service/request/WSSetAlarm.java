/*
 * Creates an alarm for one vehicle with a PUT to "alarm". It sends the vehicle's current position,
 * a fixed distance of 500, the alarm type and the vehicle id. It then inspects the JSON response
 * itself instead of passing it straight to the listener, and turns a non-zero status into a
 * ServiceError.
 */
package tr.com.obvatra.infomobil.service.request;

import java.util.HashMap;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;

public class WSSetAlarm extends BaseWebService{

	private Vehicle vehicle;
	private String alarmType;
	
	public WSSetAlarm(Vehicle vehicle, String alarmType, IWebServiceListener serviceListener){
		
		super(serviceListener);
		
		this.vehicle = vehicle;
		this.alarmType = alarmType;
	}
	
	@Override
	protected void setServiceParameters(HashMap<String, String> params) {
		
		// The coordinates are read from the vehicle when the parameters are built, not captured in
		// the constructor.
		params.put("longitude", "" + this.vehicle.getCurrentLongitude());
		params.put("latitude", "" + this.vehicle.getCurrentLatitude());
		// The distance is always 500 because the constructor has no parameter for it.
		params.put("distance", "500");
		params.put("alarmType", this.alarmType);
		params.put("mobile", "" + this.vehicle.getVehicleId());
	}
	
	/**
	 * Only status 0 counts as success. Any other status, or a missing or non-integer status field,
	 * is reported as ERROR_SET_ALARM_FAILED. No callback fires without a listener.
	 */
	@Override
	protected void onSuccess(JSONObject data) {
		
		try {
			
			int status = data.getInt("status");
			
			if (status == 0) {
				
				if (this.serviceListener != null){
					
					// The whole response object, not just the status, is handed to the listener.
					this.serviceListener.onSuccess(data);
				}
					
				
			} else {
				
				if (this.serviceListener != null){
					
					this.serviceListener.onError(ServiceError.createError(ServiceError.ERROR_SET_ALARM_FAILED));
				}
				
				
			}
			
		} catch (JSONException e) {
			
			if (this.serviceListener != null){
				
				this.serviceListener.onError(ServiceError.createError(ServiceError.ERROR_SET_ALARM_FAILED));
			}
		}
	}
	
	@Override
	public int getHttpMethod() {
		
		// Same method as WSSetMotorBlockage; WSUnsetAlarm uses DELETE on the same alarm path.
		return Request.Method.PUT;
	}
	
	@Override
	protected String getResourceUri() {
		
		return "alarm";
	}
	
}
