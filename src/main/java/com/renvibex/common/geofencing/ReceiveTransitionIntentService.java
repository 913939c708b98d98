/*
 * Handles the geofence transition intents that GeofenceManager's pending intent delivers, on the
 * IntentService worker thread. An entry or exit is handed to Utils, which saves the new
 * inside-or-outside flag and queues a status upload. Error intents are only logged.
 */
package com.renvibex.common.geofencing;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.renvibex.common.utils.Utils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

/*
 * This is the callback for what to do when a geofence is 
 * crossed.
 */
public class ReceiveTransitionIntentService extends IntentService {    

    private Utils utils;
    
    public ReceiveTransitionIntentService() {
        super("ReceiveTransitionIntentService");
    }
 
    @Override
    public void onCreate() {
        super.onCreate();
        // Utils needs a working Context, so it is built in onCreate, not in the constructor.
        this.utils = new Utils(this);
        Log.v("geofence", "ReceiveTransitionIntentService created");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	Log.v("geofence", "received intent from transition");
        if (LocationClient.hasError(intent)) {
            int errorCode = LocationClient.getErrorCode(intent);
            Log.e("geofence", "Location Services error: " + Integer.toString(errorCode));
        } else {
            int transition_type = LocationClient.getGeofenceTransition(intent);
            if (transition_type == Geofence.GEOFENCE_TRANSITION_ENTER) {
            	Log.v("geofence", "now in the geofence");
            	// true marks the device as inside; Utils commits it and starts an HTTPTask that
            	// reports it to the server.
            	this.utils.update_geofense_state(true);
            }
            else if (transition_type == Geofence.GEOFENCE_TRANSITION_EXIT) {
            	Log.v("geofence", "no longer in the geofence");
            	this.utils.update_geofense_state(false);
            }
       }
       Log.v("geofence", "done handling geofence transition");
    }
}
