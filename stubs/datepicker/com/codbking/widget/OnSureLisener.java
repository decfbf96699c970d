// Stand-in for codbking's OnSureLisener: gets the date when the date dialog is confirmed.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
