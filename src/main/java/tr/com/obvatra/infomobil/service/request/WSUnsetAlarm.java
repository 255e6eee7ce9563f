/*
 * Removes an alarm of a given type from one vehicle with a DELETE to "alarm", sending only the
 * vehicle id and the alarm type. Like WSSetAlarm, it reads the status field of the response and
 * reports anything but 0 as a ServiceError instead of passing the data on.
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

public class WSUnsetAlarm extends BaseWebService{

	private Vehicle vehicle;
	private String alarmType;
	
	public WSUnsetAlarm(Vehicle vehicle, String alarmType, IWebServiceListener serviceListener){
		
		super(serviceListener);
		
		this.vehicle = vehicle;
		this.alarmType = alarmType;
	}

	@Override
	protected void setServiceParameters(HashMap<String, String> params) {
		
		params.put("mobile", "" + this.vehicle.getVehicleId());
		params.put("alarmType", this.alarmType);
	}
	
	/**
	 * Success only on status 0. Any other status, or an unreadable status field, gives
	 * ERROR_UNSET_ALARM_FAILED, not the ERROR_SET_ALARM_FAILED that WSSetAlarm uses.
	 */
	@Override
	protected void onSuccess(JSONObject data) {
		
		try {
			
			int status = data.getInt("status");
			
			if (status == 0) {
				
				// On success the full response object is forwarded unchanged. With no listener,
				// the result is silently discarded.
				if (this.serviceListener != null)
					this.serviceListener.onSuccess(data);
				
			} else {
				
				if (this.serviceListener != null)
					this.serviceListener.onError(ServiceError.createError(ServiceError.ERROR_UNSET_ALARM_FAILED));
			}
			
		} catch (JSONException e) {
			
			if (this.serviceListener != null)
				this.serviceListener.onError(ServiceError.createError(ServiceError.ERROR_UNSET_ALARM_FAILED));
		}
	}
	
	@Override
	public int getHttpMethod() {
		
		// Uses DELETE on the same "alarm" resource that WSSetAlarm writes with PUT and that
		// WSGetAlarms also targets.
		return Request.Method.DELETE;
	}
	
	@Override
	protected String getResourceUri() {
		
		return "alarm";
	}
	
}
