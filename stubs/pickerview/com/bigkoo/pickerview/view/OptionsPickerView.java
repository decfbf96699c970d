// Stand-in for Android-PickerView's OptionsPickerView: a dialog at the bottom of the screen with
// 取消 / title / 确定 on top and the options below. Tapping an option marks it; 确定 hands its
// index to the listener and closes, 取消 just closes.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {
    private static final int VISIBLE_ROWS = 5;

    private final Dialog dialog;
    private final ListView listView;
    private final int rowHeight;
    private final int contentTextSize;
    private final boolean restoreItem;
    private int selectOption;

    public OptionsPickerView(Context context, final OnOptionsSelectListener listener, String titleText,
                             int contentTextSize, int dividerColor, int submitColor, int cancelColor,
                             boolean restoreItem, float lineSpacingMultiplier, int selectOption) {
        this.contentTextSize = contentTextSize;
        this.restoreItem = restoreItem;
        this.selectOption = selectOption;
        float textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentTextSize,
                context.getResources().getDisplayMetrics());
        rowHeight = (int) (textPx * lineSpacingMultiplier);
        int padding = (int) textPx;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = barText(context, "取消", cancelColor, padding);
        TextView title = barText(context, titleText, Color.BLACK, padding);
        title.setGravity(Gravity.CENTER);
        final TextView submit = barText(context, "确定", submitColor, padding);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setDivider(new ColorDrawable(dividerColor));
        listView.setDividerHeight(1);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight * VISIBLE_ROWS));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = listView.getCheckedItemPosition();
                // With nothing checked, submit closes without calling the listener; the library's
                // wheel always has a current item, so its submit always reports an index.
                if (checked != ListView.INVALID_POSITION) {
                    OptionsPickerView.this.selectOption = checked;
                    listener.onOptionsSelect(checked, 0, 0, submit);
                }
                dialog.dismiss();
            }
        });
    }

    private static TextView barText(Context context, String text, int color, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return view;
    }

    /** The options, shown by their text. */
    public void setPicker(List<T> options1Items) {
        listView.setAdapter(new ArrayAdapter<T>(listView.getContext(), 0, options1Items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) convertView;
                if (row == null) {
                    row = new TextView(getContext());
                    row.setGravity(Gravity.CENTER);
                    row.setTextColor(Color.BLACK);
                    row.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
                    row.setMinHeight(rowHeight);
                    StateListDrawable background = new StateListDrawable();
                    background.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(0x22000000));
                    row.setBackground(background);
                }
                // Rows always show toString() of the item; the library uses getPickerViewText()
                // for items that implement its IPickerViewData and falls back to toString() only
                // for others.
                row.setText(String.valueOf(getItem(position)));
                return row;
            }
        });
        markSelectOption();
    }

    public void show() {
        if (restoreItem) {
            markSelectOption();
        }
        dialog.show();
    }

    /** Marks the chosen (or preselected) option and scrolls it to the middle. */
    private void markSelectOption() {
        if (listView.getAdapter() != null && selectOption >= 0 && selectOption < listView.getAdapter().getCount()) {
            listView.setItemChecked(selectOption, true);
            listView.setSelectionFromTop(selectOption, rowHeight * (VISIBLE_ROWS / 2));
        }
    }
}
