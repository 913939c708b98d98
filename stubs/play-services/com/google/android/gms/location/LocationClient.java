// Stand-in for Google Play Services (a device service, not rebuilt): reads the intent that the device sends
// to a geofence's PendingIntent. A transition carries the int extra "geofence_transition"
// (Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT); a failure carries the int extra "error_code" instead.
package com.google.android.gms.location;

import android.content.Intent;

public class LocationClient {
    public static final String EXTRA_TRANSITION = "geofence_transition";
    public static final String EXTRA_ERROR_CODE = "error_code";

    public static boolean hasError(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR_CODE);
    }

    public static int getErrorCode(Intent intent) {
        return intent.getIntExtra(EXTRA_ERROR_CODE, -1);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }
}
