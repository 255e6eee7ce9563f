/*
 * Exercises the filter screen under Robolectric after freshApp and signIn(false). Each test opens
 * the screen through open and reads check box states row by row with box and checked. Those
 * helpers expect each row of the group and status lists to hold a check box with id
 * cbFilterGroups. The first test ticks group boxes and reads what the back button hands back as
 * the result intent. The second feeds earlier choices in through the launch intent and checks that
 * they come back ticked.
 */
package tr.com.obvatra.infomobil.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obvatra.infomobil.AppTestSupport.await;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.launch;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.domain.UserGroup;
import tr.com.obvatra.infomobil.domain.VehicleStatus;

@RunWith(RobolectricTestRunner.class)
public class FilterParametersActivityTest
{
    @Before
    public void setUp() throws Exception
    {
        freshApp();
        signIn(false);
    }

    /** Opens the filter screen with the given intent and waits for its lists (4 groups, 3 statuses). */
    private static FilterParametersActivity open(Intent intent)
    {
        final FilterParametersActivity filter = launch(FilterParametersActivity.class, intent);
        // Only the group count is waited on; the status list is read later without its own wait.
        await(() -> list(filter, R.id.llFilterGroup).getChildCount() == 4);
        return filter;
    }

    private static LinearLayout list(FilterParametersActivity filter, int id)
    {
        return (LinearLayout) filter.findViewById(id);
    }

    private static CheckBox box(FilterParametersActivity filter, int listId, int row)
    {
        // The row is found by index and then its box by id, so row 0 is the first child of the
        // list.
        return (CheckBox) list(filter, listId).getChildAt(row).findViewById(R.id.cbFilterGroups);
    }

    private static boolean[] checked(FilterParametersActivity filter, int listId)
    {
        // The array is sized from the live child count, so a list with more or fewer rows shows up
        // as a length mismatch in assertArrayEquals.
        boolean[] states = new boolean[list(filter, listId).getChildCount()];
        for (int i = 0; i < states.length; i++)
            states[i] = box(filter, listId, i).isChecked();
        return states;
    }

    @Test
    public void groupBoxesAllowOneChoiceOrNone()
    {
        FilterParametersActivity filter = open(new Intent());
        // Ticking row 2 and then row 3 must leave only row 3 checked, so at most one group is
        // chosen at a time.
        box(filter, R.id.llFilterGroup, 2).setChecked(true);
        box(filter, R.id.llFilterGroup, 3).setChecked(true);
        assertArrayEquals(new boolean[] {false, false, false, true}, checked(filter, R.id.llFilterGroup));
        // The back button sets the result; the chosen group travels as the parcelable extra
        // SelectedUserGroup, and row 3 is expected to be the group named Saha Ekibi.
        filter.findViewById(R.id.ivActionBarBack).performClick();
        UserGroup chosen = shadowOf(filter).getResultIntent().getParcelableExtra("SelectedUserGroup");
        assertEquals("Saha Ekibi", chosen.getGroupName());

        // Unticking the only checked box leaves all four false (new boolean[4] is all false), and
        // then the result holds no group extra at all.
        box(filter, R.id.llFilterGroup, 3).setChecked(false);
        assertArrayEquals(new boolean[4], checked(filter, R.id.llFilterGroup));
        filter.findViewById(R.id.ivActionBarBack).performClick();
        assertFalse(shadowOf(filter).getResultIntent().hasExtra("SelectedUserGroup"));
    }

    @Test
    public void earlierChoiceComesBackChecked()
    {
        // new String gives an object distinct from any literal, so row 2 comes back checked only
        // if groups are matched by content.
        FilterParametersActivity filter = open(new Intent()
                .putExtra("SelectedUserGroup", new UserGroup(new String("Merkez")))
                .putExtra("SelectedVehicleStatus", new VehicleStatus("Pasif", 0)));
        // Merkez should come back at group row 2 and Pasif at status row 1, with every other box
        // clear.
        assertArrayEquals(new boolean[] {false, false, true, false}, checked(filter, R.id.llFilterGroup));
        assertArrayEquals(new boolean[] {false, true, false}, checked(filter, R.id.llFilterStatus));
    }
}
