/*
 * Checks the error codes that the alarm set and unset requests give when the service answers with
 * a non-zero status.
 */
package tr.com.obvatra.infomobil.service.request;

import static org.junit.Assert.assertEquals;
import static tr.com.obvatra.infomobil.AppTestSupport.answer;
import static tr.com.obvatra.infomobil.AppTestSupport.ask;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.service.core.ServiceError;

@RunWith(RobolectricTestRunner.class)
public class AlarmRequestsTest
{
    @Test
    public void aNonZeroStatusIsError6ForSetAndError5ForUnset() throws Exception
    {
        freshApp();
        signIn(false);
        // The service answers status 1 for a vehicle it does not know.
        Vehicle unknown = new Vehicle(ask(listener -> new WSGetVehicle(1001, listener)).put("mobile", 9999));

        // With the id changed to 9999 the service answers status 1. Setting then gives error code
        // 6 and unsetting gives 5, so the two requests can be told apart.
        assertEquals(6, ((ServiceError) answer(listener -> new WSSetAlarm(unknown, "TOWING", listener))).getErrorCode());
        assertEquals(5, ((ServiceError) answer(listener -> new WSUnsetAlarm(unknown, "TOWING", listener))).getErrorCode());
    }
}
