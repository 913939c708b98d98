package com.renvibex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvibex.common.GenericApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class DataStore {
	
	private static final String PREFERENCES_FILE_NAME = "callmeasurement_utils_preferences_file";
	
	private SharedPreferences preferences_database;
	private Context calling_context;
	private SharedPreferences.Editor preferences_editor;
	
	public DataStore(Context calling_context){
		// preferences_database and preferences_editor are instantiated in
		// the constructor because they are used in almost every single 
		// member function of this class.
		
		this.calling_context = calling_context;
		this.preferences_database = calling_context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		this.preferences_editor = this.preferences_database.edit();
	}
	
	/*
	 * getApplicationID and getPlatformID are here to make the data store the 
	 * single source of accurate information that has to do with device information
	 * when formatting data to pass to the server.
	 * 
	 * Because of this, these are the authoritative functions when retrieving the
	 * platform and application ID.
	 */
	
	public int getApplicationID(){
		return ((GenericApplication) this.calling_context.getApplicationContext()).get_application_id();
	}
	
	public int getPlatformID(){
		return ((GenericApplication) this.calling_context.getApplicationContext()).get_platform_id();
	}
	
	public String getPushNotificationSenderID(){
		return ((GenericApplication) this.calling_context.getApplicationContext()).get_push_notification_sender_id();
	}
	
	public String getLoginUrl(){
		String base_url = ((GenericApplication) this.calling_context.getApplicationContext()).get_base_login_url();
		return this.AppendUrlVariables(base_url, "login");
	}
	
	public String getLogOutUrl(){
		String base_url = ((GenericApplication) this.calling_context.getApplicationContext()).get_base_logout_url();
		return this.AppendUrlVariables(base_url, "logout");
	}
	

	private String AppendUrlVariables(String to_url, String method_name){
		HashMap<String, String> arguments = new HashMap<String, String>();
        arguments.put("device_id", Integer.toString(this.getDeviceID()));
        arguments.put("application_id", Integer.toString(this.getApplicationID()));
        arguments.put("platform_id", Integer.toString(this.getPlatformID()));
        arguments.put("device_token", this.getDeviceToken());
        return this.get_url_for_cfc_method(to_url, method_name, arguments);
	}
	
	/*
	 * For now, the url and the query params are all one function.  This may have to be separated out
	 * at some point if the CFC starts running on its own url
	 */
	private String get_url_for_cfc_method(String cfc_path, String method_name, HashMap<String, String> arguments){
        HashMap<String, String> arguments_copy = new HashMap<String, String>(arguments);
        arguments_copy.put("method", method_name);
        return cfc_path + this.get_query_string(arguments_copy);
	}
	
	private String get_query_string(HashMap<String, String> given_mapping){
        String result = "?";
        String current_value;
        
        for (Map.Entry<String, String> entry : given_mapping.entrySet()){
        	try{
        		current_value = URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
        	}
        	catch (UnsupportedEncodingException e ){
        		throw new RuntimeException("UnsupportedEncodingException when building url", e );
        	}
            result += current_value + "&";
        }

        return result.substring(0, result.length() - 1);
	}
	
	
	public int getDeviceID(){
		return this.preferences_database.getInt("DeviceID", 0);
	}
	
	public void setDeviceID(int device_id_value){
		this.preferences_editor.putInt("DeviceID", device_id_value).commit();
	}
	
	
	public String getDeviceToken(){
		return this.preferences_database.getString("DeviceToken", "");
	}
	
	public void setDeviceToken(String token_value){
		this.preferences_editor.putString("DeviceToken", token_value).commit();
	}
	
	
	public String getWifiSSID(){
		return this.preferences_database.getString("WifiSSID", "");
	}
	
	public void setWifiSSID(String ssid_value){
		this.preferences_editor.putString("WifiSSID", ssid_value).commit();
	}
	
	
	public Boolean getWifiIsConnected(){
		return this.preferences_database.getBoolean("WifiIsConnected", false);
	}
	
	public void setWifiIsConnected(Boolean wifi_is_connected_value){
		this.preferences_editor.putBoolean("WifiIsConnected", wifi_is_connected_value).commit();
	}
	
	
	public Boolean getIsWithinGeofence(){
		return this.preferences_database.getBoolean("IsWithinGeofence", false);
	}
	
	public void setIsWithinGeofence(Boolean is_within_geofence_value){
		this.preferences_editor.putBoolean("IsWithinGeofence", is_within_geofence_value).commit();
	}
}
