// Stand-in for Android-PickerView's OnOptionsSelectListener: told the chosen indexes when the
// options picker is confirmed.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** options1 is the index chosen in the list; this picker has one list, so options2/3 are 0. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
