// Stand-in for Android-PickerView (TimePickerView), which no registry serves: a small working replacement.
// One wheel for each field that the type array turns on (year, month, day, hour, minute, second), starting at the
// builder's date (else now); the year wheel spans the builder's range. returnData() tells the listener the date
// with the picked fields, kept within the range.
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final List<Integer> shownFields = new ArrayList<>();
    private final int firstYear;

    public TimePickerView(PickerOptions options) {
        super(options, countShown(options.type));
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        int year = date.get(Calendar.YEAR);
        firstYear = options.startDate != null ? options.startDate.get(Calendar.YEAR) : year - 100;
        int lastYear = options.endDate != null ? options.endDate.get(Calendar.YEAR) : year + 100;
        int wheel = 0;
        for (int i = 0; i < FIELDS.length; i++) {
            if (!options.type[i]) continue;
            int field = FIELDS[i];
            int first = field == Calendar.YEAR ? firstYear : field == Calendar.DAY_OF_MONTH ? 1 : 0;
            // Each day wheel lists 1 to 31 whatever the month, and returnData() then clips the day
            // to the month's length, unlike Android-PickerView, which resizes the day wheel to the
            // picked month.
            int last = field == Calendar.YEAR ? lastYear : field == Calendar.MONTH ? 11
                    : field == Calendar.DAY_OF_MONTH ? 31 : field == Calendar.HOUR_OF_DAY ? 23 : 59;
            List<String> items = new ArrayList<>();
            for (int value = first; value <= last; value++) {
                items.add(String.format("%02d", field == Calendar.MONTH ? value + 1 : value));
            }
            WheelView view = wheels.get(wheel++);
            view.setAdapter(new ArrayWheelAdapter<>(items));
            view.setCurrentItem(date.get(field) - first);
            view.setLabel(options.labels[i]);
            view.setTextXOffset(options.textXOffsets[i]);
            shownFields.add(field);
        }
    }

    private static int countShown(boolean[] type) {
        int count = 0;
        for (boolean shown : type) if (shown) count++;
        return count;
    }

    @Override
    public void returnData() {
        if (options.timeSelectListener == null) return;
        Calendar picked = (Calendar) (options.date != null ? options.date : Calendar.getInstance()).clone();
        for (int i = 0; i < shownFields.size(); i++) {
            int field = shownFields.get(i);
            int item = wheels.get(i).getCurrentItem();
            if (field == Calendar.DAY_OF_MONTH) {
                picked.set(field, Math.min(item + 1, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
            } else {
                picked.set(field, field == Calendar.YEAR ? firstYear + item : item);
            }
        }
        if (options.startDate != null && picked.before(options.startDate)) picked = options.startDate;
        if (options.endDate != null && picked.after(options.endDate)) picked = options.endDate;
        options.timeSelectListener.onTimeSelect(picked.getTime(), clickView);
    }
}
