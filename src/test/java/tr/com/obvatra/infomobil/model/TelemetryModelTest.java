/*
 * Checks TelemetryModel's update rounds against the fleet service. Each updateTelemetryInfo call
 * yields one onModelUpdate after both of its answers have come, a call made while a round runs
 * adds nothing, and the alarm state needs two alarms active. The listener records each update as a
 * short string, so whole sequences can be compared.
 */
package tr.com.obvatra.infomobil.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obvatra.infomobil.AppTestSupport.await;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;
import static tr.com.obvatra.infomobil.AppTestSupport.vehicle;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.com.obvatra.infomobil.core.BaseError;
import tr.com.obvatra.infomobil.core.IModelListener;

@RunWith(RobolectricTestRunner.class)
public class TelemetryModelTest
{
    /** What the model held at each onModelUpdate: telemetry rows, then the alarm state. */
    private final List<String> updates = new ArrayList<>();

    @Before
    public void setUp() throws Exception
    {
        freshApp();
        signIn(false);
    }

    private TelemetryModel model(long vehicleId)
    {
        // A one-element array lets the anonymous listener reach the model, which is assigned only
        // after the listener is created.
        final TelemetryModel[] model = new TelemetryModel[1];
        model[0] = new TelemetryModel(vehicle(vehicleId), new IModelListener()
        {
            @Override
            public void onModelUpdate()
            {
                List<?> rows = model[0].getTelemetryItems();
                // Four rows with the alarm on are recorded as "4 true"; a null row list is
                // recorded as "none".
                updates.add((rows == null ? "none" : rows.size()) + " " + model[0].getAlarmStatus());
            }

            @Override
            public void onModelError(BaseError error)
            {
                updates.add("error " + error);
            }
        });
        return model[0];
    }

    /** Waits for the round and a little past it, so a late extra update would be seen. */
    private void finishRound(int expectedUpdates) throws InterruptedException
    {
        await(() -> updates.size() >= expectedUpdates);
        // Ten more idles 30 ms apart, about 300 ms, give a duplicate update time to arrive and
        // fail the list comparison.
        for (int i = 0; i < 10; i++)
        {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void oneUpdatePerRoundAfterBothAnswersAndACallDuringARoundIsIgnored() throws Exception
    {
        TelemetryModel model = model(1001);
        model.updateTelemetryInfo();
        // Made while the first round is still waiting, so it must not start a second round.
        model.updateTelemetryInfo();
        finishRound(1);
        assertEquals(List.of("4 true"), updates);

        model.updateTelemetryInfo();
        finishRound(2);
        assertEquals(List.of("4 true", "4 true"), updates);
    }

    @Test
    public void alarmStatusNeedsBothTowingAndMovementAlarmActive() throws Exception
    {
        // 1002: TOWING active, MOVEMENT_ALARM inactive (flag 2).
        TelemetryModel model = model(1002);
        model.updateTelemetryInfo();
        finishRound(1);
        // Three rows for this vehicle, and the alarm off because only one of the two alarms is
        // active.
        assertEquals(List.of("3 false"), updates);
    }
}
