// Stand-in for AMap's LocationSource: whoever supplies the map's own position. The map activates it when
// "my location" is switched on and feeds the fixes it gets to the map's blue dot.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
