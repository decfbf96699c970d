// Stand-in for codbking's DatePickDialog: a dialog at the bottom of the screen with 取消 / title /
// 确定, a line showing the date being picked, and year, month and day wheels starting at today.
// The years run from yearLimt before to yearLimt after this year; the day wheel follows the length
// of the month. 确定 hands the date (at 00:00) to the OnSureLisener.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickDialog extends Dialog {
    private int yearLimt = 10;
    private CharSequence title = "";
    private DateType type = DateType.TYPE_YMD;
    private String messageFormat;
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;
    private TextView titleView;
    private TextView messageView;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public DatePickDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** How many years before and after this year can be picked. */
    public void setYearLimt(int yearLimt) {
        this.yearLimt = yearLimt;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setType(DateType type) {
        this.type = type;
    }

    /** The SimpleDateFormat pattern of the line that shows the date being picked. */
    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = text(context, "取消", padding);
        titleView = text(context, title, padding);
        titleView.setGravity(Gravity.CENTER);
        TextView sure = text(context, "确定", padding);
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        root.addView(bar);

        messageView = text(context, "", padding);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = wheel(wheels, "年", year - yearLimt, year + yearLimt, year, padding);
        monthPicker = wheel(wheels, "月", 1, 12, today.get(Calendar.MONTH) + 1, padding);
        dayPicker = wheel(wheels, "日", 1, today.getActualMaximum(Calendar.DAY_OF_MONTH), today.get(Calendar.DAY_OF_MONTH), padding);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        NumberPicker.OnValueChangeListener onValueChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
                // Lowering the maximum also pulls a day past the month's end back onto it.
                dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
                showDate();
                if (onChangeLisener != null) {
                    onChangeLisener.onChanged(getDate());
                }
            }
        };
        yearPicker.setOnValueChangedListener(onValueChange);
        monthPicker.setOnValueChangedListener(onValueChange);
        dayPicker.setOnValueChangedListener(onValueChange);
        showDate();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSureLisener != null) {
                    onSureLisener.onSure(getDate());
                }
            }
        });

        setContentView(root);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView text(Context context, CharSequence text, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private static NumberPicker wheel(LinearLayout wheels, String unit, int min, int max, int value, int padding) {
        NumberPicker picker = new NumberPicker(wheels.getContext());
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
        wheels.addView(picker);
        TextView label = text(wheels.getContext(), unit, padding);
        wheels.addView(label);
        return picker;
    }

    private void showDate() {
        String pattern = messageFormat != null ? messageFormat : type.pattern;
        messageView.setText(new SimpleDateFormat(pattern).format(getDate()));
    }

    private Date getDate() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        return date.getTime();
    }
}
