// Stand-in for Google Play Services' SafeParcelable (com.google.android.gms.common.internal.safeparcel).
// Not the vendor library: DrvLocation only needs it as a Parcelable marker.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public interface SafeParcelable extends Parcelable {
}
