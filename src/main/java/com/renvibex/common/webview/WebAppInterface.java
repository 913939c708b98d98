/*
 * Holds the methods page JavaScript calls through the Native object registered by
 * GenericWebViewActivity. They store values in DataStore, start the device-token task and add or
 * clear geofences through GeofenceManager. They navigate by starting the activity again with a new
 * URL, and login first saves the current Wi-Fi state.
 */
package com.renvibex.common.webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.JavascriptInterface;

import com.renvibex.common.geofencing.GeofenceManager;
import com.renvibex.common.push_notifications.GetDeviceTokenTask;
import com.renvibex.common.utils.DataStore;

public class WebAppInterface {
	  GenericWebViewActivity activity;
	  DataStore datastore;
	  GeofenceManager geofence_manager;

	  WebAppInterface(GenericWebViewActivity activity) {
	      this.activity = activity;
		  datastore = new DataStore(activity);
		  geofence_manager = new GeofenceManager(activity);
	  }
  
	  @JavascriptInterface   
	  public void set_device_id(int device_id) {
		  //call out to server to update the device_id for the deviceToken
		  if (device_id != datastore.getDeviceID()){
			  // Reached only when the ID differs from the stored one, so repeated calls with the
			  // same ID skip the token task.
			  datastore.setDeviceID(device_id);
			  
			  GetDeviceTokenTask device_token_task = new GetDeviceTokenTask();
			  device_token_task.execute(this.activity);
		  }
	  }
	  
	  @JavascriptInterface
	  public void create_geofence(float center_latitude_degrees, float center_longitude_degrees, float radius_in_meters, int geofence_id) {
		  geofence_manager.add_geofence(center_latitude_degrees, center_longitude_degrees, radius_in_meters, geofence_id);
	  }
	  
	  @JavascriptInterface
	  public void clear_geofences() {
		  geofence_manager.clear_geofences();
	  }
	  
	  @JavascriptInterface
	  public void load_url(String url_to_load) {
		  // Starts the activity with the URL; the page changes once onNewIntent reruns setup.
		  GenericWebViewActivity.load_url(this.activity, url_to_load);
	  }
	  
	  @JavascriptInterface
	  public void login() {
		  // Refreshes the stored Wi-Fi SSID and connection flag before navigating to the login
		  // URL.
		  manually_update_wifi_state();
		  load_url(datastore.getLoginUrl());
	  }
	  
	  @JavascriptInterface
	  public void logout() {
		  load_url(datastore.getLogOutUrl());
	  }
	  
	  private void manually_update_wifi_state() {
		    WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wifi_info = wifiManager.getConnectionInfo();
		    
		    ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo network_info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    
			String ssid = wifi_info.getSSID();
			// getSSID wraps UTF-8 names in double quotes, so "home" with quotes is stored as home;
			// an unquoted value is kept as returned.
			if (ssid.startsWith("\"") && ssid.endsWith("\""))
				ssid = ssid.substring(1, ssid.length()-1);
			datastore.setWifiSSID(ssid);
			
			// The connection flag comes from ConnectivityManager's Wi-Fi network info, not from
			// WifiInfo.
			datastore.setWifiIsConnected(network_info.isConnected());
	  }
}
