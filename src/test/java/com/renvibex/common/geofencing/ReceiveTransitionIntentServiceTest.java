/*
 * Hands geofence transition intents straight to ReceiveTransitionIntentService and checks that
 * enter and exit reach the DataStore at once and the tracking server later, while an intent
 * carrying an error code leaves the stored state alone. The server checks poll through Eventually
 * because the report is sent off the test thread.
 */
package com.renvibex.common.geofencing;

import static org.junit.Assert.*;

import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.renvibex.common.Eventually;
import com.renvibex.common.utils.DataStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracking_server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTransitionIntentServiceTest {

	/**
	 * The service is built through Robolectric so that onCreate has run, and onHandleIntent is
	 * then called on the test thread, so DataStore changes are visible as soon as this returns.
	 */
	private void transition(Intent intent) {
		ReceiveTransitionIntentService service = Robolectric.buildService(ReceiveTransitionIntentService.class, intent).create().get();
		service.onHandleIntent(intent);
	}

	private Intent transition_intent(String extra, int value) {
		return new Intent(RuntimeEnvironment.getApplication(), ReceiveTransitionIntentService.class).putExtra(extra, value);
	}

	/**
	 * A missing device record or a missing key gives false rather than throwing, so Eventually
	 * keeps polling until the report has arrived.
	 */
	private boolean server_has(DataStore datastore, boolean is_within_geofence) throws Exception {
		JSONObject device = TrackingServer.device(datastore.getDeviceID());
		return device != null && device.has("is_within_geofence") && device.getBoolean("is_within_geofence") == is_within_geofence;
	}

	@Test
	public void enter_and_exit_are_stored_and_sent_to_the_server_and_an_error_changes_nothing() throws Exception {
		TrackingServer.start();
		DataStore datastore = new DataStore(RuntimeEnvironment.getApplication());
		datastore.setDeviceToken("geofence-test-token");

		transition(transition_intent(LocationClient.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER));
		assertTrue(datastore.getIsWithinGeofence());
		Eventually.holds(() -> server_has(datastore, true));

		// The error intent comes after ENTER, so a flag that is still true shows that the error
		// changed nothing.
		transition(transition_intent(LocationClient.EXTRA_ERROR_CODE, 1000));
		assertTrue(datastore.getIsWithinGeofence());

		transition(transition_intent(LocationClient.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT));
		assertFalse(datastore.getIsWithinGeofence());
		Eventually.holds(() -> server_has(datastore, false));
	}
}
