// Stand-in for codbking's OnChangeLisener: gets the date each time a wheel of the date dialog
// turns.
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
