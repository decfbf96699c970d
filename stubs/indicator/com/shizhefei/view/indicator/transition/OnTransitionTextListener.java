// Stand-in for shizhefei's OnTransitionTextListener: colours a tab's text between the unselected
// and the selected colour as the tab becomes selected.
package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

public class OnTransitionTextListener {
    private int selectColor;
    private int unSelectColor;

    public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
        selectColor = ContextCompat.getColor(context, selectColorId);
        unSelectColor = ContextCompat.getColor(context, unSelectColorId);
        return this;
    }

    /** selectPercent runs from 0 (not selected) to 1 (selected). */
    public void onTransition(View tabView, int position, float selectPercent) {
        TextView text = findText(tabView);
        if (text != null) {
            text.setTextColor(ColorUtils.blendARGB(unSelectColor, selectColor, selectPercent));
        }
    }

    private TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
