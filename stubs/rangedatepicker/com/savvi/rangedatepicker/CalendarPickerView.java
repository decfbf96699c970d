// Stand-in for savvi's range date picker CalendarPickerView: a scrolling list of the months from
// minDate to maxDate (both days included), each a grid of days from Sunday. Days outside the
// bounds and days on deactivated weekdays cannot be picked; highlighted days show in orange. In
// SINGLE mode a tap picks one day; in RANGE mode a tap starts a range and the next tap on or after
// it ends it (an earlier day, or a tap after a finished range, starts again).
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarPickerView extends ListView {
    private static final int SELECTED_COLOR = 0xFF1EB4B4;
    private static final int IN_RANGE_COLOR = 0x331EB4B4;
    private static final int HIGHLIGHT_COLOR = 0xFFFF8800;
    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    public enum SelectionMode {
        SINGLE, RANGE
    }

    private final int cellHeight;
    private final Calendar firstMonth = Calendar.getInstance();
    private int monthCount;
    private int minKey;
    private int maxKey;
    private SelectionMode mode = SelectionMode.SINGLE;
    /** Days as yyyymmdd keys: the picked day, or the start and (once picked) the end of a range. */
    private final List<Integer> selectedKeys = new ArrayList<>();
    private final Set<Integer> highlightedKeys = new HashSet<>();
    private final Set<Integer> deactivatedWeekdays = new HashSet<>();

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        setDivider(null);
    }

    /** Shows the months from minDate's to maxDate's, clearing any earlier choices. */
    public FluentInitializer init(Date minDate, Date maxDate) {
        // Unlike the library's init, this one does not check its dates: the library throws
        // IllegalArgumentException for a null date or a minDate that is not before maxDate, while
        // here a null reaches setTime and a reversed pair yields a monthCount of zero or less.
        Calendar min = Calendar.getInstance();
        min.setTime(minDate);
        Calendar max = Calendar.getInstance();
        max.setTime(maxDate);
        minKey = key(min);
        // maxDate's own day stays pickable here because maxKey is compared inclusively; the
        // library treats maxDate as exclusive, so its last pickable day comes before maxDate.
        maxKey = key(max);
        firstMonth.clear();
        firstMonth.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), 1);
        monthCount = (max.get(Calendar.YEAR) - min.get(Calendar.YEAR)) * 12 + max.get(Calendar.MONTH) - min.get(Calendar.MONTH) + 1;
        mode = SelectionMode.SINGLE;
        selectedKeys.clear();
        highlightedKeys.clear();
        deactivatedWeekdays.clear();
        setAdapter(new MonthAdapter());
        return new FluentInitializer();
    }

    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            selectedKeys.clear();
            refresh();
            return this;
        }

        /** Picks this day at the start, when it lies between the bounds. */
        public FluentInitializer withSelectedDate(Date selectedDate) {
            Calendar day = Calendar.getInstance();
            day.setTime(selectedDate);
            int dayKey = key(day);
            // A day outside the bounds is skipped silently here, whereas the library's
            // withSelectedDate throws IllegalArgumentException for it.
            if (dayKey >= minKey && dayKey <= maxKey) {
                selectedKeys.clear();
                selectedKeys.add(dayKey);
                setSelection(monthIndex(day));
            }
            refresh();
            return this;
        }

        /** Weekdays (Calendar.SUNDAY .. Calendar.SATURDAY) that cannot be picked; null for none. */
        public FluentInitializer withDeactivateDates(ArrayList<Integer> deactivateDates) {
            deactivatedWeekdays.clear();
            if (deactivateDates != null) {
                deactivatedWeekdays.addAll(deactivateDates);
            }
            refresh();
            return this;
        }

        public FluentInitializer withHighlightedDates(List<Date> dates) {
            highlightedKeys.clear();
            Calendar day = Calendar.getInstance();
            for (Date date : dates) {
                day.setTime(date);
                highlightedKeys.add(key(day));
            }
            refresh();
            return this;
        }
    }

    private static int key(Calendar day) {
        return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
    }

    private int monthIndex(Calendar day) {
        return (day.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH);
    }

    private void refresh() {
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    private void pick(int dayKey) {
        if (mode == SelectionMode.RANGE && selectedKeys.size() == 1 && dayKey >= selectedKeys.get(0)) {
            selectedKeys.add(dayKey);
        } else {
            selectedKeys.clear();
            selectedKeys.add(dayKey);
        }
        refresh();
    }

    private class MonthAdapter extends BaseAdapter {
        private final OnClickListener onDay = new OnClickListener() {
            @Override
            public void onClick(View v) {
                pick((Integer) v.getTag());
            }
        };

        @Override
        public int getCount() {
            return monthCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout monthView = (LinearLayout) convertView;
            if (monthView == null) {
                monthView = newMonthView(parent.getContext());
            }
            Calendar month = (Calendar) firstMonth.clone();
            month.add(Calendar.MONTH, position);
            ((TextView) monthView.getChildAt(0)).setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
            int firstCell = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < 42; i++) {
                TextView cell = (TextView) ((LinearLayout) monthView.getChildAt(2 + i / 7)).getChildAt(i % 7);
                int day = i - firstCell + 1;
                if (day < 1 || day > days) {
                    cell.setText("");
                    cell.setClickable(false);
                    cell.setBackgroundColor(Color.TRANSPARENT);
                    continue;
                }
                month.set(Calendar.DAY_OF_MONTH, day);
                int dayKey = key(month);
                boolean active = dayKey >= minKey && dayKey <= maxKey
                        && !deactivatedWeekdays.contains(month.get(Calendar.DAY_OF_WEEK));
                boolean end = selectedKeys.contains(dayKey);
                boolean inRange = selectedKeys.size() == 2 && dayKey > selectedKeys.get(0) && dayKey < selectedKeys.get(1);
                cell.setText(String.valueOf(day));
                cell.setTag(dayKey);
                cell.setClickable(active);
                cell.setBackgroundColor(end ? SELECTED_COLOR : inRange ? IN_RANGE_COLOR : Color.TRANSPARENT);
                cell.setTextColor(end ? Color.WHITE : !active ? Color.LTGRAY
                        : highlightedKeys.contains(dayKey) ? HIGHLIGHT_COLOR : Color.BLACK);
            }
            return monthView;
        }

        /** A title, the weekday names and six weeks of day cells. */
        private LinearLayout newMonthView(Context context) {
            LinearLayout monthView = new LinearLayout(context);
            monthView.setOrientation(LinearLayout.VERTICAL);
            TextView title = cell(context);
            monthView.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));
            for (int row = 0; row < 7; row++) {
                LinearLayout week = new LinearLayout(context);
                for (int weekday = 0; weekday < 7; weekday++) {
                    TextView cell = cell(context);
                    if (row == 0) {
                        cell.setText(WEEKDAYS[weekday]);
                        cell.setTextColor(Color.GRAY);
                    } else {
                        cell.setOnClickListener(onDay);
                    }
                    week.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1));
                }
                monthView.addView(week, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            return monthView;
        }

        private TextView cell(Context context) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            return cell;
        }
    }
}
