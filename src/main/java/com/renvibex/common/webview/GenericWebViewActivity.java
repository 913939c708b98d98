/*
 * Shows one full-screen WebView, loading the url_to_load intent extra or, without it, the login
 * URL from DataStore, after checking Google Play services and location settings. Page script
 * reaches native code through the object named Native. A page file upload is sent by
 * MyChromeClient to take_picture, which starts the camera; onActivityResult later returns the
 * photo URI through mUploadMessage. Other code navigates by starting this activity with load_url,
 * and each non-launcher intent reruns setup, which rebuilds the view.
 */
package com.renvibex.common.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renvibex.common.R;
import com.renvibex.common.utils.DataStore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GenericWebViewActivity extends Activity {

	private static final int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * Where the camera is told to save the photo; it is set in take_picture and read back in
	 * onActivityResult.
	 */
	private Uri file_uri;
	/**
	 * Pending file-chooser callback, set by MyChromeClient before take_picture; onActivityResult
	 * answers it once with a URI or null and then clears it.
	 */
	public ValueCallback<Uri> mUploadMessage;
	public static final int FILECHOOSER_PICTURE = 3;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.v("startup-test", "starting onCreate");
		
        super.onCreate(savedInstanceState);
        
        setup();
    }
	
	protected void setup() {
		
		check_for_dependancies();
		
		// Read from the current intent, which is why onNewIntent calls setIntent before rerunning
		// setup.
		String url_to_load = getIntent().getStringExtra("url_to_load");
		
		DataStore datastore = new DataStore(this);
		
		// A launcher start carries no extra, so it falls back to the stored login URL.
		if (url_to_load == null)
			url_to_load = datastore.getLoginUrl();
		
		Log.v("webview", "loading url: "+url_to_load);
		
		setupUI(url_to_load);
		
		Log.v("startup-test", "finishing onCreate");
	}
	@Override
    protected void onNewIntent(Intent intent) {
		Log.v("startup-test", "starting onNewIntent");
		
        super.onNewIntent(intent);
        setIntent(intent);
        
        // Launcher intents keep the current page; any other intent, such as one from load_url,
        // rebuilds the view and loads its URL.
        if (!Intent.ACTION_MAIN.equals(intent.getAction())) {
        	setup();
        } 
        
        Log.v("startup-test", "finishing onNewIntent");
    }
	
	@Override
	protected void onStart() {
		Log.v("startup-test", "starting onStart");
		
		super.onStart();
		
		Log.v("startup-test", "finishing onStart");
	}
	
	@Override
	protected void onResume() {
		Log.v("startup-test", "starting onResume");
		
		super.onResume();
		
		Log.v("startup-test", "finishing onResume");
	}
	
	@Override
	protected void onPause() {
		Log.v("startup-test", "starting onPause");
		
		super.onPause();
		
		Log.v("startup-test", "finishing onPause");
	}
	
	@Override
	protected void onStop() {
		Log.v("startup-test", "starting onStop");
		
		super.onStop();
		
		Log.v("startup-test", "finishing onStop");
	}
	
	@Override
	protected void onDestroy() {
		Log.v("startup-test", "starting onDestroy");
		
		super.onDestroy();
		
		Log.v("startup-test", "finishing onDestroy");
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupUI(String url_to_load) {
        // Shared by the chrome and WebView clients; the chrome client only updates its text while
        // it is showing.
        ProgressDialog progressbar = new ProgressDialog(this);

		setContentView(R.layout.generic_web_view_layout);
		
		WebView myWebView = (WebView) findViewById(R.id.generic_web_view);
		// Page script calls the @JavascriptInterface methods of WebAppInterface as
		// Native.method(...).
		myWebView.addJavascriptInterface(new WebAppInterface(this), "Native");

		WebSettings webSettings = myWebView.getSettings();
	    webSettings.setLoadWithOverviewMode(true);
	    webSettings.setUseWideViewPort(true);
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setBuiltInZoomControls(true);
	    
	    myWebView.setWebChromeClient(new MyChromeClient(progressbar, this));
	    myWebView.setWebViewClient(new MyWebViewClient(progressbar, this));
	    
		myWebView.loadUrl(url_to_load);
	}
	
	private void check_for_dependancies() {
		checkPlayServices();
		checkLocationServices();
	}
	
	/**
	 * Shows the Play services recovery dialog when the error is user-recoverable and finishes the
	 * activity when it is not.
	 */
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                    9000).show();
	        } else {
	        	finish();
	        }
	        return false;
	    } 
	    return true;
	}
	
    public boolean checkLocationServices() {
    	boolean enabled = false;
    	
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        
        // Location counts as enabled only when both the GPS and network providers are on.
        // Otherwise a dialog that ignores taps outside it sends the user to the location settings,
        // and false is returned without waiting for them.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        	enabled = true;
        }
        else { 
    		final Activity activity = this;
    		
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Location Services Not Active");
            builder.setMessage("Please enable Location Services and GPS");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Show location settings when the user acknowledges the alert dialog
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(intent);
                }
            });
            Dialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
        
        return enabled;
    }
    
    /**
     * WebAppInterface calls this with the activity as context, so page navigation comes back
     * through a new intent.
     */
    static public void load_url(Context context, String url_to_load) {
    	context.startActivity(create_intent_to_load_webpage(context, url_to_load));
    }
    
    static public Intent create_intent_to_load_webpage(Context context, String url_to_load) {
    	Intent intent = new Intent(context, GenericWebViewActivity.class);
    	intent.putExtra("url_to_load", url_to_load);
    	
    	return intent;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed, so it neither goes back in WebView history nor closes the
        // activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:
	            	return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

	public void take_picture() {
		Log.v("naughty-pics", "called take_picture");
	        
	    // If the file cannot be created, createImageFile throws and no camera intent is sent.
	    File photoFile = createImageFile();
	    file_uri = Uri.fromFile(photoFile);
	    
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // With EXTRA_OUTPUT the camera writes the full image to file_uri and the result intent
	    // need not carry it, so onActivityResult uses file_uri instead of data.
	    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, file_uri);
	    startActivityForResult(takePictureIntent, FILECHOOSER_PICTURE);
	    Log.v("naughty-pics", "finished take_picture");
	}

	private File createImageFile() {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	    File image;
		try {
			image = File.createTempFile(
			    imageFileName,  /* prefix */
			    ".jpg",         /* suffix */
			    storageDir      /* directory */
			);
		} catch (IOException error) {
			throw new RuntimeException("Unable to create image file.", error);
		}

	    return image;
	}
	
	@Override
	protected void onActivityResult(final int requestCode,
	                                final int resultCode,
	                                final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Log.v("naughty-pics", "inside onActivityResult");
	    // RESULT_OK passes the saved file's URI; a cancel or failure passes null so the page is
	    // not left waiting on its upload.
	    if ( requestCode == FILECHOOSER_PICTURE) { 
            if (resultCode == RESULT_OK) {
                mUploadMessage.onReceiveValue(file_uri);
            } else {
                mUploadMessage.onReceiveValue(null);
            }
	    }
	    else if ( requestCode != FILECHOOSER_PICTURE && mUploadMessage != null) {
	    	mUploadMessage.onReceiveValue(null);
	    }
	    
        // Cleared after every result so a later result cannot reach a callback that was already
        // answered.
        mUploadMessage = null;
	}

	
}
