/*
 * Shows the day-of-month dialog over a bare activity and reaches its GridView as the first child
 * of the content view. The grid is laid out by hand so that its cell views exist. Cell colours are
 * then compared with the highlight colour resource, first after setting a day and then after a
 * tap.
 */
package za.velretro.com.Ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import za.velretro.com.R;

@RunWith(RobolectricTestRunner.class)
public class DayOfMonthDialogTest {
    /** The billing-day picker highlights the day it is given, and a tapped day stays highlighted
     *  when the grid redraws (days are 1-based, cells 0-based). */
    @Test
    public void highlightsTheGivenDayAndKeepsATappedDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DayOfMonthDialog dialog = new DayOfMonthDialog(activity);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Measuring and laying out the grid inside a 1000 by 2000 box makes it create its cell
        // views. Without this, getChildAt would find no children.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        int highlight = activity.getResources().getColor(R.color.dom_text_highlight_color);

        dialog.setSelectedDay(5);
        // Day 5 is in cell 4, because cells count from 0 and days from 1. The neighbouring cell 5
        // must stay unhighlighted.
        assertEquals("5", ((TextView) grid.getChildAt(4)).getText().toString());
        assertEquals(highlight, ((TextView) grid.getChildAt(4)).getCurrentTextColor());
        assertNotEquals(highlight, ((TextView) grid.getChildAt(5)).getCurrentTextColor());

        // Taps position 9, which is day 10. Fresh views from the adapter show what a redraw would
        // draw, so the selection must be kept by the adapter and not only in the tapped cell.
        grid.performItemClick(grid.getChildAt(9), 9, 9);
        assertEquals(highlight, ((TextView) grid.getAdapter().getView(9, null, grid)).getCurrentTextColor());
        assertNotEquals(highlight, ((TextView) grid.getAdapter().getView(8, null, grid)).getCurrentTextColor());
    }
}
