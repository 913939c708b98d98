package com.renvibex.common.utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * All interactions with this class should be done through the execute method.  This will create the Task and then the task will send off the network request and then back off if it fails.  
 * 
 * Eventually this should be created as part of a service so that it will be able to complete the synch when the 
 * application is closed. 
 */
public class HTTPTask extends TimerTask {
	private String status;
	private Utils utils;
	private int attempts;
	private int delay_in_seconds;
	
	HTTPTask(Utils utils, int attempts, int delay_in_seconds){
		this.utils = utils;
		this.attempts = attempts;
		this.delay_in_seconds = delay_in_seconds;
		this.status = this.STATUS_NOT_FINISHED;
		}
    HTTPTask(Utils utils){
    	this(utils, 10, 1);
    }
    
	// this is from the Java API and therefore cannot be changed.  Please insert the main functionality in do_the_main_thing.
    public void run() {
    	this.status = this.STATUS_FAILED;
    	this.do_the_main_thing();
    	if (this.status != this.STATUS_SUCCESS && this.attempts > 0){
    		Timer newtimer = new Timer();
    		HTTPTask newtask = new HTTPTask(this.utils, this.attempts - 1, this.delay_in_seconds * 2);
    		newtimer.schedule(newtask, this.delay_in_seconds * 2 * 1000);
    	}
    }
    
    private void do_the_main_thing(){
    	JSONObject object = this.utils.send_update_reqeust_and_store_new_device_id();
    	try{
    		if(this.STATUS_SUCCESS.equals(object.getString("status"))) {
	    		this.status = this.STATUS_SUCCESS;
	    	}	    	
		 }
   	   catch(JSONException e){
   	   }
    }
    
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAILED = "failed";
    public static final String STATUS_NOT_FINISHED = "not finished";
    
	public static void execute(Utils utils){
		Timer timer = new Timer();
		HTTPTask thetask = new HTTPTask(utils);
		timer.schedule(thetask, 0);
	}
    
}
