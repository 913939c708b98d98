/*
 * Sends Wi-Fi network-state broadcasts and checks that WifiReceiver stores the SSID and connected
 * flag in DataStore and reports them to the tracking server, while a broadcast with another action
 * stores nothing. The SSID is not ASCII, so its characters must come through storage and the
 * server unchanged.
 */
package com.renvibex.common.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.renvibex.common.Eventually;
import com.renvibex.common.utils.DataStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import tracking_server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class WifiReceiverTest {

	private Intent network_state_changed(NetworkInfo.State state) {
		// NetworkInfo and WifiInfo travel as extras, as the system's network-state broadcast
		// carries them; only the coarse state varies, and the detailed state is left null.
		NetworkInfo network_info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
		WifiInfo wifi_info = ShadowWifiInfo.newInstance();
		shadowOf(wifi_info).setSSID("Склад");
		return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, network_info)
				.putExtra(WifiManager.EXTRA_WIFI_INFO, wifi_info);
	}

	private boolean server_has(DataStore datastore, String ssid, boolean connected) throws Exception {
		JSONObject device = TrackingServer.device(datastore.getDeviceID());
		return device != null && device.has("wifi_ssid") && device.getString("wifi_ssid").equals(ssid)
				&& device.getBoolean("wifi_connected") == connected;
	}

	@Test
	public void wifi_changes_are_stored_and_sent_to_the_server() throws Exception {
		TrackingServer.start();
		Application app = RuntimeEnvironment.getApplication();
		DataStore datastore = new DataStore(app);
		datastore.setDeviceToken("wifi-test-token");

		app.sendBroadcast(network_state_changed(NetworkInfo.State.CONNECTED));
		// The receiver runs on the main looper, so the looper is idled before DataStore is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Склад", datastore.getWifiSSID());
		assertTrue(datastore.getWifiIsConnected());
		Eventually.holds(() -> server_has(datastore, "Склад", true));

		app.sendBroadcast(network_state_changed(NetworkInfo.State.DISCONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(datastore.getWifiIsConnected());
		// After a disconnect, the server is expected to get an empty SSID with connected set to
		// false.
		Eventually.holds(() -> server_has(datastore, "", false));
	}

	@Test
	public void other_actions_change_nothing() {
		Application app = RuntimeEnvironment.getApplication();
		Intent other = network_state_changed(NetworkInfo.State.CONNECTED).setAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// The receiver is called directly with another action, so only its action check decides
		// the outcome; the empty stored SSID shows that it wrote nothing.
		new WifiReceiver().onReceive(app, other);
		assertEquals("", new DataStore(app).getWifiSSID());
	}
}
