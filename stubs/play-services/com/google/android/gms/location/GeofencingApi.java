// Stand-in for Google Play Services (a device service, not rebuilt): keeps the registered geofences under
// the PendingIntent that their transitions go to. Sending the transitions is the device's part (see LocationClient).
// Like Play Services, it refuses a client that is not connected yet.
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
        check_connected(client);
        if (!registered.containsKey(pendingIntent)) {
            registered.put(pendingIntent, new ArrayList<Geofence>());
        }
        registered.get(pendingIntent).addAll(geofences);
        return new PendingResult<Status>(new Status());
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        check_connected(client);
        registered.remove(pendingIntent);
        return new PendingResult<Status>(new Status());
    }

    private static void check_connected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
