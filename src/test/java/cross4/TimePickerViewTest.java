package cross4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;

import com.contrarywind.view.WheelView;
import com.elnoren.pickerview.TimePickerView;
import com.gartetor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimePickerViewTest {

    @Test
    public void aDayBeforeTheRangeIsPickedAsTheRangesFirstDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar start = Calendar.getInstance();
        start.set(2015, Calendar.AUGUST, 8);
        Calendar end = Calendar.getInstance();
        end.set(2016, Calendar.MARCH, 31);
        Calendar asked = Calendar.getInstance();
        asked.set(2015, Calendar.JANUARY, 20);
        final Date[] picked = new Date[1];
        final boolean[] dismissed = new boolean[1];
        TimePickerView picker = new TimePickerView.Builder(activity, (date, v) -> picked[0] = date)
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setRangeDate(start, end)
                .setDate(asked)
                .setGravity(Gravity.CENTER)
                .build();
        picker.setOnDismissListener(p -> dismissed[0] = true);
        picker.show();
        // August 2015 starts at the 8th: 8..31
        assertEquals(24, ((WheelView) picker.findViewById(R.id.day)).getAdapter().getItemsCount());
        picker.findViewById(R.id.btnSubmit).performClick();

        Calendar result = Calendar.getInstance();
        result.setTime(picked[0]);
        assertEquals(2015, result.get(Calendar.YEAR));
        assertEquals(Calendar.AUGUST, result.get(Calendar.MONTH));
        assertEquals(8, result.get(Calendar.DAY_OF_MONTH));
        assertFalse(picker.isShowing());
        assertTrue(dismissed[0]);
    }

    @Test
    public void februaryOfALeapYearHas29DaysAndHoursKeepTheirDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar asked = Calendar.getInstance();
        asked.set(2016, Calendar.FEBRUARY, 10, 9, 30);
        final Date[] picked = new Date[1];
        TimePickerView days = new TimePickerView.Builder(activity, (date, v) -> picked[0] = date)
                .setType(TimePickerView.Type.YEAR_MONTH_DAY).setDate(asked).build();
        assertEquals(29, ((WheelView) days.findViewById(R.id.day)).getAdapter().getItemsCount());

        TimePickerView hours = new TimePickerView.Builder(activity, (date, v) -> picked[0] = date)
                .setType(TimePickerView.Type.HOURS_MINS).setDate(asked).build();
        hours.show();
        hours.findViewById(R.id.btnSubmit).performClick();
        Calendar result = Calendar.getInstance();
        result.setTime(picked[0]);
        assertEquals(10, result.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, result.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, result.get(Calendar.MINUTE));
    }

}
