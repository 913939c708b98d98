// Stand-in for Google Play Services (a device service, not rebuilt): keeps the registered geofences under
// the PendingIntent that their transitions go to. Sending the transitions is the device's part (see LocationClient).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    public final Map<PendingIntent, List<Geofence>> registered = new HashMap<PendingIntent, List<Geofence>>();

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        if (!registered.containsKey(pendingIntent)) {
            registered.put(pendingIntent, new ArrayList<Geofence>());
        }
        registered.get(pendingIntent).addAll(geofences);
        return new PendingResult<Status>(new Status());
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        registered.remove(pendingIntent);
        return new PendingResult<Status>(new Status());
    }
}
