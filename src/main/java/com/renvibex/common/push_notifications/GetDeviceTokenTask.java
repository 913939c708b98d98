package com.renvibex.common.push_notifications;

import android.content.Context;
import android.os.AsyncTask;

import com.renvibex.common.utils.DataStore;
import com.renvibex.common.utils.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/*
 * Asynchronous way to get the device token
 * 
 * AsyncTask is a simple way to create threads and then join them.
 * 
 * Here's the tldr version of how it works to invoke the Execute and then the onPreExecute() 
 * method is invoked on the UI thread before the task is executed, the doInBackground is run on 
 * the new worker thread immeadetly afterwards, and when that background work is complete 
 * the postExecute(result) method is run on the UI thread and is passed the return for the doInBackground
 * method as a parameter.
 * 
 * Since we don't need this type of functionality we only implement the doInBackground method. Because 
 * this only needs to be run in the background (the results are only passed into the datastore and
 * not into the UI thread) the call to Execute method can just be
 *    new GetDeviceTokenTask().execute(context)
 */
public class GetDeviceTokenTask extends AsyncTask <Context, Void, String> {
	
	/*
	 * This must receive exactly one parameter: the context to register with.
	 * 
	 * Any other number of parameters throws a RuntimeException.
	 */
	
	protected String doInBackground(Context ... params) {
		if (params.length != 1){
			throw new RuntimeException("GetDeviceTokenTask requires exactly one Context to operate");
		}
		
		DataStore data_store = new DataStore(params[0]);
		Utils utils = new Utils(params[0]);
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(params[0]);
		try {
			String device_token = gcm.register(data_store.getPushNotificationSenderID());
			data_store.setDeviceToken(device_token);
			utils.register_device();
		} catch (IOException e) {
			data_store.setDeviceToken("");
		}
		return data_store.getDeviceToken();
	}
}
