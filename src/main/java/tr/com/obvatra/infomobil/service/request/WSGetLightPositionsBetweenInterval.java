/*
 * Fetches position records for one vehicle within a time window. The vehicle id goes into the path
 * after "lightpositions/", while the window and fixed query options go into the parameters.
 */
package tr.com.obvatra.infomobil.service.request;

import java.util.HashMap;

import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;

public class WSGetLightPositionsBetweenInterval extends BaseWebService {

  private Vehicle vehicle;
  /**
   * Stored as given and sent unchanged as startTime; nothing here checks the format or that it
   * comes before endDate.
   */
  private String startDate;
  private String endDate;

  public WSGetLightPositionsBetweenInterval(
      final Vehicle vehicle,
      final String startDate,
      final String endDate,
      final IWebServiceListener serviceListener) {

    super(serviceListener);

    this.vehicle = vehicle;
    this.startDate = startDate;
    this.endDate = endDate;
  }

  @Override
  protected String getResourceUri() {

    return "lightpositions/" + this.vehicle.getVehicleId();
  }

  @Override
  protected void setServiceParameters(HashMap<String, String> params) {

    params.put("startTime", startDate);
    params.put("endTime", endDate);
    params.put("queryMode", "0");
    params.put("lineMode", "0");
    params.put("maxPosition", "1000");
  }
}
