/*
 * Posts a JSON body to a URL and returns the reply parsed as a JSONObject. send_reqeust starts the
 * AsyncTask and then blocks on get(), so the caller gets a synchronous result while the request
 * runs on the task's background thread. A non-200 reply, a body that will not parse, or an IO
 * failure does not throw; each becomes an error document with status "error" and a value object
 * holding a name and a message. Only an encoding failure, or an interrupted or failed task,
 * becomes a RuntimeException.
 */
package com.renvibex.common.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHTTPSender extends AsyncTask<String, Integer, JSONObject> {
	
	JSONObject json_request_body;
	
	JSONHTTPSender(JSONObject json_request_body){
		this.json_request_body = json_request_body;
	}
	
	/**
	 * get() makes the calling thread wait for the whole request; Utils reaches this from an
	 * HTTPTask timer thread.
	 */
	public static JSONObject send_reqeust(String url, JSONObject request_body){
		Log.v("http", "sending http request to " + url);
		JSONHTTPSender sender = new JSONHTTPSender(request_body);
		sender.execute(url);
		try {
		    return sender.get();
		  }
		  catch (InterruptedException | ExecutionException e ) {
		    throw new RuntimeException(e);
		  }
	}

	protected JSONObject doInBackground(String... urls) {
        JSONObject result;
        
        HttpClient client = new DefaultHttpClient();
        // Only urls[0] is used; any further URLs are ignored.
        HttpPost post = new HttpPost(urls[0]);
        
        post.setHeader("Accept", "application/json");
        post.setHeader("Content-type", "application/json; charset=UTF-8");
        
        try{
        	post.setEntity(new StringEntity(this.json_request_body.toString(), "UTF-8"));
        }
        catch (UnsupportedEncodingException e ){
        	throw new RuntimeException(
        		"UnsupportedEncodingException: unable to encode the body of the http request.",
        		e
        		);
        }
        
        try{
            HttpResponse response = client.execute(post);
            StatusLine status_line = response.getStatusLine();
            
            int status_code = status_line.getStatusCode();
            if(status_code == 200){
                String response_string = new String(EntityUtils.toByteArray(response.getEntity()), "UTF-8");
                // The whole reply is lowercased before parsing, so keys and values both change:
                // {"Status":"Success"} becomes {"status":"success"}, the form HTTPTask compares
                // against.
                response_string = response_string.toLowerCase(Locale.getDefault());
                
                try{
                    result = new JSONObject(response_string);
                }
                catch (JSONException e){
                	result = this.error_document("InvalidJsonInResponse", "the result of the http request did not generate valid json");
                }
            }
            else{
            	result = this.error_document("Bad HTTP Response", "got a non-200 http response");
            }
        }
        catch (IOException e){
        	// a ClientProtocolException is an IOException
        	Log.v("http", "could not perform http reqeust due to IO issues. probably a bad connection...");
        	result = this.error_document("IOException", "could not perform http reqeust due to IO issues. probably a bad connection...");
        }
        // Runs after all three outcomes to release this one-off client's connections.
        client.getConnectionManager().shutdown();
        
        return result;
     }

     protected void onProgressUpdate(Integer... progress) {
     }

     private JSONObject error_document(String error_name, String error_message){
         JSONObject result = new JSONObject(); 
         JSONObject result_value = new JSONObject(); 
         
         try{
             result.put("status", "error");
             result_value.put("message", error_message);
             result_value.put("name", error_name);
             result.put("value", result_value);
             return result;
         }
         catch (JSONException e){
         	// Every key and value here is a non-null string, so put has nothing to reject.
         	throw new RuntimeException("A JSONException should never have occurred here.", e);
         	
         }

     }
}
