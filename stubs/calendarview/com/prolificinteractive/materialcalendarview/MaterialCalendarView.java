// Stand-in for material-calendarview's MaterialCalendarView (whose AAR needs the old support
// library): one month at a time, starting with this month, with ‹ › to move between months, a
// row of weekdays from Sunday, and the days in a 6 x 7 grid (today in bold). Tapping a day marks
// it as the one selected and tells the OnDateSelectedListener.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class MaterialCalendarView extends LinearLayout {
    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED_COLOR = 0xFF1EB4B4;

    /** The first day of the month shown. */
    private final Calendar month = Calendar.getInstance();
    private final Calendar today = Calendar.getInstance();
    private final TextView title;
    private final TextView[] cells = new TextView[42];
    private final int cellHeight;
    private CalendarDay selected;
    private OnDateSelectedListener listener;

    /**
     * The attrs go only to LinearLayout: no mcv_ attribute (selection colour, first day of week,
     * tile size) is read, unlike the library, which styles itself from them.
     */
    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        cellHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        month.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = row(context);
        TextView previous = cell(context, "‹");
        title = cell(context, "");
        TextView next = cell(context, "›");
        header.addView(previous, new LayoutParams(cellHeight, cellHeight));
        header.addView(title, new LayoutParams(0, cellHeight, 1));
        header.addView(next, new LayoutParams(cellHeight, cellHeight));
        // Months change only through these buttons; the library also lets the user swipe between
        // months.
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                showMonth();
            }
        });

        LinearLayout weekdays = row(context);
        for (String weekday : WEEKDAYS) {
            TextView text = cell(context, weekday);
            text.setTextColor(Color.GRAY);
            weekdays.addView(text, new LayoutParams(0, cellHeight, 1));
        }

        OnClickListener onDay = new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = new CalendarDay(month.get(Calendar.YEAR), month.get(Calendar.MONTH), (Integer) v.getTag());
                showMonth();
                if (listener != null) {
                    listener.onDateSelected(MaterialCalendarView.this, selected, true);
                }
            }
        };
        for (int week = 0; week < 6; week++) {
            LinearLayout days = row(context);
            for (int weekday = 0; weekday < 7; weekday++) {
                TextView text = cell(context, "");
                text.setOnClickListener(onDay);
                days.addView(text, new LayoutParams(0, cellHeight, 1));
                cells[week * 7 + weekday] = text;
            }
        }
        showMonth();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static TextView cell(Context context, String text) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.BLACK);
        cell.setTextSize(15);
        cell.setText(text);
        return cell;
    }

    private void showMonth() {
        int year = month.get(Calendar.YEAR);
        int monthIndex = month.get(Calendar.MONTH);
        // The title always has the form year年month月, whatever the locale, where the library
        // formats it with its title formatter.
        title.setText(year + "年" + (monthIndex + 1) + "月");
        int firstCell = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean thisMonth = year == today.get(Calendar.YEAR) && monthIndex == today.get(Calendar.MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int day = i - firstCell + 1;
            if (day < 1 || day > days) {
                cell.setText("");
                cell.setTag(null);
                cell.setClickable(false);
                cell.setBackground(null);
                continue;
            }
            cell.setText(String.valueOf(day));
            cell.setTag(day);
            cell.setClickable(true);
            cell.setTypeface(null, thisMonth && day == today.get(Calendar.DAY_OF_MONTH) ? Typeface.BOLD : Typeface.NORMAL);
            boolean isSelected = selected != null && selected.getYear() == year && selected.getMonth() == monthIndex
                    && selected.getDay() == day;
            if (isSelected) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(SELECTED_COLOR);
                cell.setBackground(circle);
                cell.setTextColor(Color.WHITE);
            } else {
                cell.setBackground(null);
                cell.setTextColor(Color.BLACK);
            }
        }
    }
}
