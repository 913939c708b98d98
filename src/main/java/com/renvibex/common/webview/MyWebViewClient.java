/*
 * Drives one progress dialog from page-load events: a starting page shows it with MyChromeClient's
 * shared loading message, unless the activity is finishing or the dialog is already up, and a
 * finished page dismisses it.
 */
package com.renvibex.common.webview;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {

	private ProgressDialog progressbar;
	private GenericWebViewActivity activity;

	MyWebViewClient(ProgressDialog progressbar, GenericWebViewActivity activity) {
		this.progressbar = progressbar;
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (!activity.isFinishing() && !progressbar.isShowing()) {
			progressbar.setMessage(MyChromeClient.loading_message);
			progressbar.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (progressbar.isShowing()) {
			progressbar.dismiss();
		}
	}
}
