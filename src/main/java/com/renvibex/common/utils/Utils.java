/*
 * Connects the device state that DataStore keeps to the tracking server. register_device posts a
 * "device" object on the calling thread and saves the device_id that comes back. update_wifi_state
 * and update_geofense_state commit new values, then hand off to HTTPTask, which calls
 * send_update_reqeust_and_store_new_device_id and retries on failure. Each request body is rebuilt
 * from DataStore, so the last stored values are what get sent, and a device_id found under "value"
 * in the reply replaces the stored one.
 */
package com.renvibex.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Every read and write of device state goes through this DataStore.
	 */
	private DataStore datastore;

	private static final String URL_REGISTRATION = "https://tracking.example/app/controller.cfc?method=register_device";
	private static final String URL_UPDATE_STATUS = "https://tracking.example/app/common/controller.cfc?method=update_status";
	
	private static final int APPLICATION_ID_CALLMEASUREMENT = 1;
	private static final int PLATFORM_ID_ANDROID = 1;

	public Utils(Context calling_context) {
		this.datastore = new DataStore(calling_context);
	}

	/**
	 * Registers the device with the server and stores the returned device ID.
	 */
	public void register_device() {
		JSONObject jsondata = new JSONObject();
		// The body is {"device": {...}}.
		this.runtime_error_on_JSONException(jsondata, "device", this.get_device_struct());
		try {
		    JSONObject result = this.perform_http_post_request_with_json_body(
		        this.URL_REGISTRATION, 
		        jsondata);
		    // Reached only after a 200 reply with a parsable body; IO and status failures skip it
		    // and leave the stored id as it was.
		    this.save_new_device_id(result);
		}
		catch (JSONException e) {	
		    // if there is a JSONException then 
		    // no new deviceID will have been stored by save_new_device_id(result)
		}
		catch (IOException e) {
		    // in these cases it is okay for the device not to register.
		}
	}

	public void update_wifi_state(String ssid, Boolean wifi_is_connected){
	    this.datastore.setWifiSSID(ssid);
	    this.datastore.setWifiIsConnected(wifi_is_connected);
	    // The values are committed before HTTPTask starts, because the upload reads them back from
	    // DataStore.
	    HTTPTask.execute(this);
	}
	
	public JSONObject send_update_reqeust_and_store_new_device_id(){
	    JSONObject result = JSONHTTPSender.send_reqeust(this.URL_UPDATE_STATUS, this.get_data_to_update_request_struct());
	    try{
	        JSONObject json_value = result.getJSONObject("value");
	        // A reply's value.device_id overwrites the stored id. An error document's value has no
	        // device_id, so getInt throws, and the stored id is kept.
	        this.datastore.setDeviceID(json_value.getInt("device_id"));
	    }
	    catch(JSONException e){
	    	
	    }
	    // The reply is returned unchanged so HTTPTask can read its "status".
	    return result;
	}
	
	public void update_geofense_state(Boolean is_within_regen_geofence){
		this.datastore.setIsWithinGeofence(is_within_regen_geofence);
		HTTPTask.execute(this);
	}

	private void save_new_device_id(JSONObject json_result) {
		int new_device_id;
		try {
			// optInt gives 0 when device_id is absent or not a number, and a missing "value" also
			// gives 0. That 0 is then stored and sent as null by get_device_struct.
			new_device_id = json_result.getJSONObject("value").optInt(
					"device_id", 0);
		} catch (JSONException e) {
			new_device_id = 0;
		}
		this.datastore.setDeviceID(new_device_id);
	}

	/**
	 * Turns JSONException into a RuntimeException, so the builders need not declare it.
	 */
	private void runtime_error_on_JSONException(JSONObject jsonobject, String key, Object value) {
		try {
			jsonobject.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException("A JSONException should never have occurred here.", e);
		}
	}

	private JSONObject get_data_to_update_request_struct(){
		JSONObject result = new JSONObject();
		this.runtime_error_on_JSONException(result, "device", this.get_device_struct());
		// The body is {"device": {...}, "data_to_update": {...}}.
		this.runtime_error_on_JSONException(result, "data_to_update", this.get_data_to_update_struct());
		return result;
	}

	private JSONObject get_device_struct(){
		JSONObject device_structure = new JSONObject();
		String stored_device_token = this.datastore.getDeviceToken();
		int stored_device_id = this.datastore.getDeviceID();
		int stored_application_id = this.datastore.getApplicationID();
		
		// 0 is DataStore's default for an id never set, so it is sent as JSON null rather than 0.
		if (stored_device_id == 0) {
			this.runtime_error_on_JSONException(device_structure, "device_id", JSONObject.NULL);
		} else {
			this.runtime_error_on_JSONException(device_structure, "device_id", stored_device_id);
		}
		this.runtime_error_on_JSONException(device_structure, "device_token", stored_device_token);
		this.runtime_error_on_JSONException(device_structure, "application_id", stored_application_id);
		// This sends the class constant 1 rather than asking DataStore.getPlatformID.
		this.runtime_error_on_JSONException(device_structure, "platform_id", this.PLATFORM_ID_ANDROID);
		return device_structure;
	}
	
	
	private JSONObject get_data_to_update_struct(){
		JSONObject server_export_data = new JSONObject();
		// If nothing was stored, these read as false, false and "".
		Boolean is_connected_to_wifi = this.datastore.getWifiIsConnected();
		Boolean is_within_geofence = this.datastore.getIsWithinGeofence();
		String wifi_ssid = this.datastore.getWifiSSID();
		this.runtime_error_on_JSONException(server_export_data, "wifi_connected", is_connected_to_wifi);
		this.runtime_error_on_JSONException(server_export_data, "wifi_ssid", wifi_ssid);
		this.runtime_error_on_JSONException(server_export_data, "is_within_geofence", is_within_geofence);
		return server_export_data;
	}
	

	@SuppressLint("DefaultLocale")
	private JSONObject perform_http_post_request_with_json_body(String url, JSONObject json_body) 
			throws JSONException, ClientProtocolException, IOException {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);

		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json; charset=UTF-8");
		
		try {
			post.setEntity(new StringEntity(json_body.toString()));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(
					"UnsupportedEncodingException: unable to encode the body of the http request."
					+ "  This should never have happened.", e);
		}

		HttpResponse response = client.execute(post);
		StatusLine status_line = response.getStatusLine();

		// A non-200 status becomes a ClientProtocolException, which is an IOException, so
		// register_device swallows it.
		if (status_line.getStatusCode() != 200) {
			client.getConnectionManager().shutdown();
			throw new ClientProtocolException();
		}

		String response_string = new String(EntityUtils.toByteArray(response.getEntity()), "UTF-8");
		client.getConnectionManager().shutdown();
		// Lowercased before parsing, the same way JSONHTTPSender handles replies, so "value" and
		// "device_id" must come back in lower case.
		response_string = response_string.toLowerCase();
		return new JSONObject(response_string);
	}
}
