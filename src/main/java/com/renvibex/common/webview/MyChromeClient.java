/*
 * Connects WebView page events to GenericWebViewActivity: it writes loading progress into the
 * shared ProgressDialog and turns each page file-upload request into a camera capture.
 */
package com.renvibex.common.webview;

import android.app.ProgressDialog;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyChromeClient extends WebChromeClient {

	private ProgressDialog progressbar;
	public static String loading_message = "loading...";
	private GenericWebViewActivity activity;
	
	MyChromeClient(ProgressDialog progressbar, GenericWebViewActivity activity) {
		this.progressbar = progressbar;
		this.activity = activity;
	}

    @Override
    public void onProgressChanged(WebView view, final int newProgress) {
    	// Progress is only written while the dialog is showing; for example, at 40 the message
    	// reads "loading... 40 %".
    	if (progressbar.isShowing()) {
            progressbar.setMessage(loading_message+" "+newProgress+" %");
        }
    }
    
    public void openFileChooser(ValueCallback<Uri> uploadMsg) { 
        activity.mUploadMessage = uploadMsg;
        activity.take_picture();
    }
 
	public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        this.openFileChooser(uploadMsg);
    }
	
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        this.openFileChooser(uploadMsg);
    } 
    

}
