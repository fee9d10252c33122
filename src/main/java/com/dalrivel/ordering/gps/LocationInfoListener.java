/*
 * Callback that LocationInfo calls with each new position, after it has stored it.
 */
package com.dalrivel.ordering.gps;

import android.location.Location;

public interface LocationInfoListener {
    void updateLocation(Location location);
}
