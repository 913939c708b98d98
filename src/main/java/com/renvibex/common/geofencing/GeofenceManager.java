/*
 * Registers circular geofences with Google Play location services and removes them again, sending
 * every enter or exit to ReceiveTransitionIntentService. The constructor builds the location API
 * client and starts an asynchronous connect. add_geofence and clear_geofences each block until
 * that connection is ready, then wait for Play services to answer, so they hold the calling thread
 * for the whole exchange. Both methods use an equal pending intent, and that match is how
 * clear_geofences finds what add_geofence registered.
 */
package com.renvibex.common.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

public class GeofenceManager {
 
  private GoogleApiClient api_client;
  private Context context;
 
  public GeofenceManager(Context passed_context) {
  	Log.v("geofence", "starting to create geofence manager");
    context = passed_context;
 
    api_client = new GoogleApiClient.Builder(passed_context)
        .addApi(LocationServices.API)
        .build();
    // connect() returns at once; the later blockingConnect calls are what wait for this connection
    // to finish.
    api_client.connect();
    Log.v("geofence", "finished creating geofence manager");
  }
 
  public void add_geofence(float center_latitude, float center_longitude, float radius_in_meters, int geofence_id) {
  	Log.v("geofence", "starting to add geofence " 
  		+ Float.toString(center_latitude) + ":" + Float.toString(center_longitude) + " "
  		+ Float.toString(radius_in_meters) + " meters");
    PendingIntent pending_intent = get_transition_intent();
    ArrayList<Geofence> geofences = new ArrayList<Geofence>();
 
    Geofence.Builder builder = new Geofence.Builder();
    builder.setCircularRegion(center_latitude, center_longitude, radius_in_meters);
    builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
    // Request ids are strings, so geofence_id 7 is registered under "7".
    builder.setRequestId(Integer.toString(geofence_id));
    // Both flags are combined so the service is told about entering as well as leaving the circle.
    builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
 
    geofences.add(builder.build());
 
    api_client.blockingConnect();
    PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(api_client, geofences, pending_intent);
    // await() blocks here until Play services has processed the add request.
    result.await();
    Log.v("geofence", "done adding geofence");
  }
 
  private PendingIntent get_transition_intent() {
  	Log.v("geofence", "starting to get transition intent");
    Intent intent = new Intent(context, ReceiveTransitionIntentService.class);
    // The same context, request code 0 and the same explicit service intent give an equal
    // PendingIntent on each call, so removal matches the geofences added earlier.
    PendingIntent pending_intent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    Log.v("geofence", "finished getting transition intent");
    return pending_intent;
  }
  
  public void clear_geofences() {
  	Log.v("geofence", "starting to remove geofences");
    api_client.blockingConnect();
    // Removing by pending intent drops every geofence registered with this intent at once, not one
    // id.
    PendingResult<Status> result = LocationServices.GeofencingApi.removeGeofences(api_client, get_transition_intent());
    result.await();
    Log.v("geofence", "finished removing geofences");
  }
}
