package tr.com.obvatra.infomobil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fleetservice.FleetServiceStub;
import tr.com.obvatra.infomobil.core.DataCache;
import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.notification.PushManager;
import tr.com.obvatra.infomobil.service.core.BaseWebService;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;
import tr.com.obvatra.infomobil.service.core.ServiceSession;
import tr.com.obvatra.infomobil.service.request.WSGetVehicle;

/**
 * Shared steps of the tests: a fresh fleet service and fresh singletons per test, sign-in, and
 * waiting on the main looper for Volley's answers.
 */
public final class AppTestSupport
{
    private AppTestSupport()
    {
    }

    /** Restarts the fleet service from its data file and forgets the previous test's singletons. */
    public static Application freshApp() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        FleetServiceStub.stop();
        FleetServiceStub.start(app.getString(R.string.base_service_url));
        RequestQueue queue = (RequestQueue) clearStatic(ServiceSession.class, "mInstance", "mRequestQueue");
        if (queue != null)
            queue.stop();
        clearStatic(PushManager.class, "mInstance", null);
        DataCache.getInstance().clearAll();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** Signs the demo user in through ServiceSession, as the sign-in screen does. */
    public static void signIn(boolean rememberMe)
    {
        final ServiceSession session = ServiceSession.getInstance();
        session.initializeSession(RuntimeEnvironment.getApplication(), "demo", "demo123", null, "tr", rememberMe);
        await(() -> session.getServiceToken() != null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition)
    {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                break;
            try
            {
                Thread.sleep(20);
            } catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The service's answer to the request, once it has come. */
    public static JSONObject ask(Function<IWebServiceListener, BaseWebService> request)
    {
        return (JSONObject) answer(request);
    }

    /** The service's answer, a JSONObject, or the ServiceError that came instead. */
    public static Object answer(Function<IWebServiceListener, BaseWebService> request)
    {
        final Object[] answer = new Object[1];
        request.apply(new IWebServiceListener()
        {
            @Override
            public void onSuccess(JSONObject json)
            {
                answer[0] = json;
            }

            @Override
            public void onError(ServiceError error)
            {
                answer[0] = error;
            }
        }).execute();
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** The vehicle as the service serves it. */
    public static Vehicle vehicle(long id)
    {
        return new Vehicle(ask(listener -> new WSGetVehicle(id, listener)));
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent)
    {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The activity that the given one asked for, or null. */
    public static Class<?> nextStarted(Activity activity) throws ClassNotFoundException
    {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    /** The message of the dialog showing last, or null when none shows. */
    public static String dialogMessage()
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Object clearStatic(Class<?> owner, String name, String fieldOfInstance) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object instance = field.get(null);
        field.set(null, null);
        if (instance == null || fieldOfInstance == null)
            return null;
        Field inner = owner.getDeclaredField(fieldOfInstance);
        inner.setAccessible(true);
        return inner.get(instance);
    }
}
