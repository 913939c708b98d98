/*
 * Acts only on Wi-Fi network-state broadcasts and records them through Utils.update_wifi_state. A
 * CONNECTED state stores the network's SSID with the flag true, and every other state stores an
 * empty SSID with the flag false. Other broadcast actions are only logged.
 */
package com.renvibex.common.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.renvibex.common.utils.Utils;

public class WifiReceiver extends BroadcastReceiver {
	String asyncResult;
	
	@Override
    public void onReceive(final Context context, final Intent intent){
		
		Log.v("wifi", "received wifi intent");
		
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){
	  		Log.v("wifi", "the event was a network state changed action intent");

	  		// Stays empty unless the state is CONNECTED, so a disconnect records an empty SSID.
	  		String ssid = ""; 
		    
	  		Utils app_utils = new Utils(context);
	  		
		    // Its state alone picks the branch, so states such as CONNECTING and DISCONNECTED both
		    // record false.
		    NetworkInfo nwInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

			if (NetworkInfo.State.CONNECTED.equals(nwInfo.getState())) {  
					Log.v("wifi", "we're now connected to a wifi network.  now updating wifi state");  
					
					// This broadcast supplies EXTRA_WIFI_INFO with the CONNECTED state, which is
					// why it is read only in this branch.
					WifiInfo wifi_info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
					ssid = wifi_info.getSSID();
					// the SSID is reported wrapped in quotes when it is a UTF-8 name (from Android 4.2 on)
					if (ssid.startsWith("\"") && ssid.endsWith("\""))
						ssid = ssid.substring(1, ssid.length()-1);
					
					app_utils.update_wifi_state(ssid, true);
		 	}
		 	else
			{
		 			//we're no longer connected to a wifi network
		 			Log.v("wifi", "no longer conencted to wifi network. updating wifi state");

		 			app_utils.update_wifi_state(ssid, false);
		    }

		} else {

			Log.v("wifi", "the received intent was not a network state changed action intent but a "+intent.getAction()+" intent");
		}
	  	
	  	
	}
}
