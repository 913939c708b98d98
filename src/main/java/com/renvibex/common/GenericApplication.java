package com.renvibex.common;

import android.app.Application;

public abstract class GenericApplication extends Application { 
	/*
	 * On Android the Platform ID is always 1.
	 */
	public int get_platform_id(){
		return 1;
	}
	
	/*
	 * Return the Application ID not the App Name
	 */
	public abstract int get_application_id();
	
	public abstract String get_push_notification_sender_id();
	
	/*
	 * Base URL for your CFC or whatever handler you have for logging into the service
	 */
	public abstract String get_base_login_url();

	/*
	 * Base URL for your CFC or whatever handler you have for logging out of the service
	 */
	public abstract String get_base_logout_url();
}
