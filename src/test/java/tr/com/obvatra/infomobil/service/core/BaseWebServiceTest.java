package tr.com.obvatra.infomobil.service.core;

import static org.junit.Assert.assertEquals;
import static tr.com.obvatra.infomobil.AppTestSupport.answer;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.com.obvatra.infomobil.domain.UserGroup;
import tr.com.obvatra.infomobil.domain.VehicleStatus;
import tr.com.obvatra.infomobil.service.request.WSGetVehiclesByUserGroupAndVehicleStatus;

@RunWith(RobolectricTestRunner.class)
public class BaseWebServiceTest
{
    @Test
    public void aParameterValueReachesTheServiceWhole() throws Exception
    {
        freshApp();
        signIn(false);
        // Sent raw, "&x" would be cut off and the active vehicles of "Merkez" would come back.
        Object answer = answer(listener -> new WSGetVehiclesByUserGroupAndVehicleStatus(
                new UserGroup("Merkez&x"), new VehicleStatus("Aktif", 1), listener));
        // No group has that name: the service's empty answer is the "no match" parse error.
        assertEquals(ServiceError.ERROR_PARSE_JSON, ((ServiceError) answer).getErrorCode());
    }
}
