/*
 * Tests the Native bridge that a freshly launched GenericWebViewActivity exposes to its page.
 * Login stores the Wi-Fi state and starts the login page, and logout starts the logout page. A new
 * device id registers a GCM token with the tracking server, while an empty sender id leaves the
 * token empty and unregistered. Geofences are added for enter and exit and removed again, also
 * through a bridge made before Play Services has connected.
 */
package com.renvibex.common.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.renvibex.common.geofencing.ReceiveTransitionIntentService;
import com.renvibex.common.utils.DataStore;
import com.renvibex.humanatic.HumanaticApp;

import java.util.List;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import tracking_server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {
	private Application app;
	private GenericWebViewActivity activity;
	private WebAppInterface bridge;
	private DataStore datastore;

	@Before
	public void open_the_app() throws Exception {
		TrackingServer.start();
		app = RuntimeEnvironment.getApplication();
		GenericWebViewActivityTest.location_services_on(app);
		activity = Robolectric.buildActivity(GenericWebViewActivity.class).setup().get();
		bridge = (WebAppInterface) shadowOf(GenericWebViewActivityTest.web_view(activity)).getJavascriptInterface("Native");
		datastore = new DataStore(app);
	}

	/* Waits for the tasks that GetDeviceTokenTask queued before it. */
	private static void finish_background_tasks() throws Exception {
		// AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in order, so once this empty task
		// has run, every task queued there before it has finished too.
		FutureTask<Void> last = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get();
	}

	@Test
	public void login_stores_the_wifi_state_then_loads_the_login_url_and_logout_the_logout_url() {
		WifiInfo wifi_info = ShadowWifiInfo.newInstance();
		shadowOf(wifi_info).setSSID("Office-5G");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi_info);
		// A connected Wi-Fi network is set as well, because login is expected to store the
		// connected flag as true.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		bridge.login();
		assertEquals("Office-5G", datastore.getWifiSSID());
		assertTrue(datastore.getWifiIsConnected());
		assertEquals(datastore.getLoginUrl(), shadowOf(activity).getNextStartedActivity().getStringExtra("url_to_load"));

		bridge.logout();
		String logout_url = shadowOf(activity).getNextStartedActivity().getStringExtra("url_to_load");
		assertTrue(logout_url.startsWith("https://app.example/app/login/auto_authenticate.cfc?"));
		assertTrue(logout_url.contains("method=logout"));
	}

	@Test
	public void a_new_device_id_registers_the_device_token_with_the_server() throws Exception {
		// The id is stored at once, while the token request and the server registration run as
		// background tasks, hence the wait that follows.
		bridge.set_device_id(42);
		assertEquals(42, datastore.getDeviceID());
		finish_background_tasks();
		// GoogleCloudMessaging.register builds the token as the package name, a colon and the
		// app's sender id.
		assertEquals("com.renvibex.callmeasurement:YOUR_PUSH_SENDER_ID", datastore.getDeviceToken());
		JSONObject device = TrackingServer.device(42);
		assertEquals(datastore.getDeviceToken(), device.getString("device_token"));
		assertEquals(3, device.getInt("application_id"));

		// With an empty stored token, setting the same id again is expected to leave the token
		// empty instead of registering a new one.
		datastore.setDeviceToken("");
		bridge.set_device_id(42);
		finish_background_tasks();
		assertEquals("", datastore.getDeviceToken());
	}

	/**
	 * Its empty sender id makes GoogleCloudMessaging.register throw an IOException, so the token
	 * request fails.
	 */
	public static class AppWithoutSenderId extends HumanaticApp {
		@Override
		public String get_push_notification_sender_id() {
			return "";
		}
	}

	@Test
	@Config(application = AppWithoutSenderId.class)
	public void a_failed_device_token_is_stored_empty_and_not_registered() throws Exception {
		// An old token is set first, so the test can show that the failure overwrites it with an
		// empty string.
		datastore.setDeviceToken("old-token");
		bridge.set_device_id(43);
		finish_background_tasks();
		assertEquals("", datastore.getDeviceToken());
		assertNull(TrackingServer.device(43));
	}

	@Test
	public void geofences_are_registered_for_enter_and_exit_and_cleared() {
		bridge.create_geofence(40.5f, -73.25f, 150f, 7);

		// Rebuilt with the same target, request code and flags, this PendingIntent equals the one
		// the bridge registered under, so it finds the same map key.
		PendingIntent transitions = PendingIntent.getService(app, 0, new Intent(app, ReceiveTransitionIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		List<Geofence> geofences = LocationServices.GeofencingApi.registered.get(transitions);
		assertEquals(1, geofences.size());
		Geofence geofence = geofences.get(0);
		assertEquals(40.5, geofence.latitude, 0);
		assertEquals(-73.25, geofence.longitude, 0);
		assertEquals(150f, geofence.radiusInMeters, 0);
		assertEquals("7", geofence.requestId);
		// Both directions are requested together as the ORed flags, 1 | 2 = 3.
		assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT, geofence.transitionTypes);

		bridge.clear_geofences();
		assertFalse(LocationServices.GeofencingApi.registered.containsKey(transitions));

		// a page that calls the bridge before Play Services has connected
		new WebAppInterface(activity).create_geofence(40.5f, -73.25f, 150f, 8);
		// GeofencingApi throws for a client that is not connected, and connect() only connects
		// once the main looper runs, so this registration succeeding shows that the new bridge
		// gets its client connected before it registers.
		assertEquals("8", LocationServices.GeofencingApi.registered.get(transitions).get(0).requestId);
		new WebAppInterface(activity).clear_geofences();
		assertFalse(LocationServices.GeofencingApi.registered.containsKey(transitions));
	}
}
