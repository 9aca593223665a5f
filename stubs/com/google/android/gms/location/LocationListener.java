// Stand-in for Google Play Services' LocationListener (com.google.android.gms.location).
// Not the vendor library: receives the fixes LocationClient takes from Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
