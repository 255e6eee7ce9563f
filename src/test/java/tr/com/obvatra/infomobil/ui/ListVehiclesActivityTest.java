/*
 * Drives the vehicle list screen under Robolectric after freshApp and signIn(true), keeping the
 * app to switch its shouldDisplayMessage flag. open sets that flag, builds the activity with setup
 * and waits until the pull-to-refresh list has an adapter. rows unwraps the header adapter so
 * counts cover vehicles only, and plate renders one row to read its plate text. Most tests detect
 * a reload by waiting until rows returns a different adapter object than before, so they depend on
 * each load installing a new adapter. The cases cover the service message, pull and timed reloads,
 * plate search, the filter round trip, the no-match dialog and sign out.
 */
package tr.com.obvatra.infomobil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obvatra.infomobil.AppTestSupport.ask;
import static tr.com.obvatra.infomobil.AppTestSupport.await;
import static tr.com.obvatra.infomobil.AppTestSupport.dialogMessage;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.launch;
import static tr.com.obvatra.infomobil.AppTestSupport.nextStarted;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.core.DataCache;
import tr.com.obvatra.infomobil.core.InfoMobilApp;
import tr.com.obvatra.infomobil.domain.UserGroup;
import tr.com.obvatra.infomobil.domain.VehicleStatus;
import tr.com.obvatra.infomobil.service.core.ServiceSession;
import tr.com.obvatra.infomobil.service.request.WSGetMessage;
import tr.com.obvatra.pulltorefreshlistview.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class ListVehiclesActivityTest
{
    /**
     * Typed as InfoMobilApp so tests can set and read its shouldDisplayMessage field directly.
     */
    private InfoMobilApp app;

    @Before
    public void setUp() throws Exception
    {
        app = (InfoMobilApp) freshApp();
        signIn(true);
    }

    /** Opens the list, without the service's message unless asked, and waits for the rows. */
    private ActivityController<ListVehiclesActivity> open(boolean withMessage)
    {
        // Set before the activity is built so the new screen sees the chosen value from its first
        // load.
        app.shouldDisplayMessage = withMessage;
        final ActivityController<ListVehiclesActivity> list =
                Robolectric.buildActivity(ListVehiclesActivity.class).setup();
        // rows returns null while the list has no adapter, so a non-null value marks the first
        // load as done.
        await(() -> rows(list.get()) != null);
        return list;
    }

    private static ListAdapter rows(Activity list)
    {
        // The list view hands back a HeaderViewListAdapter; getWrappedAdapter gives the inner one,
        // whose count is the number of vehicles without the header.
        HeaderViewListAdapter all = (HeaderViewListAdapter)
                ((PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview)).getAdapter();
        return all == null ? null : all.getWrappedAdapter();
    }

    private static String plate(Activity list, int row)
    {
        // getView is asked for a new row (null convert view) with a throwaway LinearLayout as
        // parent, so reading a plate does not depend on what the list has laid out.
        return ((TextView) rows(list).getView(row, null, new LinearLayout(list))
                .findViewById(R.id.tvLicenceNumber)).getText().toString();
    }

    private static AlertDialog latestDialog()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loadsOneRowPerVehicleAndShowsTheMessageOnce()
    {
        // Five vehicles give five rows.
        assertEquals(5, rows(open(true).get()).getCount());
        await(() -> "InfoMobil deneme filosuna ho\u015f geldiniz. 5 arac\u0131n\u0131z takipte."
                .equals(dialogMessage()));
        assertEquals("Ho\u015f geldiniz", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Showing the message clears the app flag.
        assertFalse(app.shouldDisplayMessage);

        // A second list screen must add no dialog: the number of shown dialogs is taken before it
        // opens and compared after its load.
        int shown = ShadowDialog.getShownDialogs().size();
        final ListVehiclesActivity again = Robolectric.buildActivity(ListVehiclesActivity.class).setup().get();
        await(() -> rows(again) != null);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pullAndEveryMinuteReloadTheList()
    {
        final ListVehiclesActivity list = open(false).get();
        final ListAdapter first = rows(list);
        PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview);
        // A drag made by hand: down at y 10, move to y 400 after 50 ms, up after 100 ms, a 390
        // pixel pull that is expected to start a reload.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        await(() -> rows(list) != first);

        final ListAdapter pulled = rows(list);
        // Advancing the main looper clock by 60 seconds runs the timed refresh, which must install
        // yet another adapter; the count stays five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await(() -> rows(list) != pulled);
        assertEquals(5, rows(list).getCount());
    }

    @Test
    public void noPollOrMessageAfterTheScreenIsLeft()
    {
        ActivityController<ListVehiclesActivity> list = open(false);
        final ListVehiclesActivity screen = list.get();
        final ListAdapter before = rows(screen);
        // A poll is answered after the screen has been left.
        screen.timerRunnable.run();
        // Pausing right after run starts the poll means its answer is handled while the screen is
        // paused.
        list.pause();
        await(() -> rows(screen) != before);
        // After that late answer timerHandler must hold no pending timerRunnable, so leaving the
        // screen ends the minute cycle even when a reply comes in afterwards.
        assertFalse(screen.timerHandler.hasCallbacks(screen.timerRunnable));

        // The service's message, answered after the screen has closed, waits for the next time.
        app.shouldDisplayMessage = true;
        // The screen is created and finished before start and resume, so its loads run on a screen
        // that is already closing.
        final ActivityController<ListVehiclesActivity> closed = Robolectric.buildActivity(ListVehiclesActivity.class).create();
        closed.get().finish();
        closed.start().resume();
        await(() -> rows(closed.get()) != null);
        // A separate WSGetMessage round trip through ask comes before the checks.
        ask(listener -> new WSGetMessage(listener));
        assertNull(dialogMessage());
        // The flag stays true, so the message is left for the next list screen.
        assertTrue(app.shouldDisplayMessage);
    }

    @Test
    public void searchBarFiltersByPlate()
    {
        ListVehiclesActivity list = open(false).get();
        // The search icon opens the field; typing lowercase klm leaves only 34 KLM 456, so the
        // plate match ignores case.
        list.findViewById(R.id.ivActionBarSearch2).performClick();
        ((EditText) list.findViewById(R.id.etActionBarSearch)).setText("klm");
        assertEquals(1, rows(list).getCount());
        assertEquals("34 KLM 456", plate(list, 0));

        // The done or cancel label ends the search and brings back all five rows.
        list.findViewById(R.id.tvActionBarFilterRightDoneOrCancel).performClick();
        assertEquals(5, rows(list).getCount());
    }

    @Test
    public void filterScreenChoiceReloadsTheList() throws Exception
    {
        ActivityController<ListVehiclesActivity> list = open(false);
        // The filter icon starts FilterParametersActivity; getNextStartedActivity takes that
        // intent off Robolectric's started-activity queue.
        list.get().findViewById(R.id.ivActionBarFilter2).performClick();
        Intent toFilter = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(FilterParametersActivity.class.getName(), toFilter.getComponent().getClassName());

        final FilterParametersActivity filter = launch(FilterParametersActivity.class, toFilter);
        final LinearLayout groups = (LinearLayout) filter.findViewById(R.id.llFilterGroup);
        await(() -> groups.getChildCount() == 4);
        ((CheckBox) groups.getChildAt(2).findViewById(R.id.cbFilterGroups)).setChecked(true);
        LinearLayout statuses = (LinearLayout) filter.findViewById(R.id.llFilterStatus);
        ((CheckBox) statuses.getChildAt(0).findViewById(R.id.cbFilterGroups)).setChecked(true);
        // Group row 2 and status row 0 are ticked, and the back button makes the result.
        filter.findViewById(R.id.ivActionBarBack).performClick();

        final ListAdapter before = rows(list.get());
        // The result is delivered with the intent that started the filter plus the filter's code
        // and data, as onActivityResult would get them.
        shadowOf(list.get()).receiveResult(toFilter, shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
        // pause then resume lets the list reload with the new filter; with that group and status
        // only 34 ABC 123 remains.
        list.pause().resume();
        await(() -> rows(list.get()) != before);
        assertEquals(1, rows(list.get()).getCount());
        assertEquals("34 ABC 123", plate(list.get(), 0));
    }

    @Test
    public void noMatchDialogOkClearsTheFilters()
    {
        final ActivityController<ListVehiclesActivity> list = open(false);
        list.get().findViewById(R.id.ivActionBarFilter2).performClick();
        Intent toFilter = shadowOf(list.get()).getNextStartedActivity();
        // Saha Ekibi together with Pasif matches no vehicle, so after the result and resume the
        // no-result dialog appears.
        Intent choice = new Intent().putExtra("SelectedUserGroup", new UserGroup("Saha Ekibi"))
                .putExtra("SelectedVehicleStatus", new VehicleStatus("Pasif", 0));
        shadowOf(list.get()).receiveResult(toFilter, Activity.RESULT_OK, choice);
        list.pause().resume();
        final String noResult = app.getString(R.string.aramaKriterineUygunSonucYok);
        await(() -> noResult.equals(dialogMessage()));

        final ListAdapter before = rows(list.get());
        // Its OK button clears the filters and reloads, bringing back all five rows.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> rows(list.get()) != before);
        assertEquals(5, rows(list.get()).getCount());
    }

    @Test
    public void signOutClearsSessionAndCacheAndOpensSignIn() throws Exception
    {
        ListVehiclesActivity list = open(false).get();
        // An empty but non-null group list goes into the cache first, so the null read afterwards
        // shows that sign out cleared it.
        DataCache.getInstance().setUserGroups(new ArrayList<UserGroup>());
        list.findViewById(R.id.ivActionBarExit2).performClick();
        assertEquals(app.getString(R.string.LogOutMessage), dialogMessage());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the OK click before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Sign out must leave no token and an invalid session, turn RememberMe off in shared
        // preferences, start SignInActivity and finish the list.
        assertNull(ServiceSession.getInstance().getServiceToken());
        assertEquals(ServiceSession.SESSION_STATUS_INVALID, ServiceSession.getInstance().getSessionStatus());
        assertNull(DataCache.getInstance().getUserGroups());
        assertFalse(app.getSharedPreferences("tr.com.obvatra.infomobil", Context.MODE_PRIVATE)
                .getBoolean("RememberMe", false));
        assertEquals(SignInActivity.class, nextStarted(list));
        assertTrue(list.isFinishing());
    }
}
