package tr.com.obvatra.infomobil.service.request;

import static org.junit.Assert.assertEquals;
import static tr.com.obvatra.infomobil.AppTestSupport.await;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;

@RunWith(RobolectricTestRunner.class)
public class AlarmRequestsTest
{
    private String result;

    private final IWebServiceListener listener = new IWebServiceListener()
    {
        @Override
        public void onSuccess(JSONObject json)
        {
            result = json.toString();
        }

        @Override
        public void onError(ServiceError error)
        {
            result = "error " + error.getErrorCode();
        }
    };

    private String run(BaseWebService request)
    {
        result = null;
        request.execute();
        await(() -> result != null);
        return result;
    }

    @Test
    public void aNonZeroStatusIsError6ForSetAndError5ForUnset() throws Exception
    {
        freshApp();
        signIn(false);
        JSONObject json = new JSONObject(run(new WSGetVehicle(1001, listener)));
        // The service answers status 1 for a vehicle it does not know.
        Vehicle unknown = new Vehicle(json.put("mobile", 9999));

        assertEquals("error 6", run(new WSSetAlarm(unknown, "TOWING", listener)));
        assertEquals("error 5", run(new WSUnsetAlarm(unknown, "TOWING", listener)));
    }
}
