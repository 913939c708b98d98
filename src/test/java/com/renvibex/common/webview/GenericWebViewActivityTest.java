/*
 * Launches GenericWebViewActivity under Robolectric against the local tracking server. The tests
 * check that the launcher intent loads the login URL with the Native bridge, that later URLs reach
 * the running activity through new intents, that the progress dialog follows page events, that
 * location off brings up a settings prompt, that the camera file input hands a photo Uri to the
 * page, and that the back key leaves the activity open. Each test starts with the GPS and network
 * providers on.
 */
package com.renvibex.common.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.renvibex.common.R;
import com.renvibex.common.utils.DataStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import tracking_server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class GenericWebViewActivityTest {
	private Application app;

	/**
	 * Shared with WebAppInterfaceTest; the location test below shows that a single disabled
	 * provider makes the activity prompt at launch.
	 */
	static void location_services_on(Application app) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@Before
	public void location_on() throws Exception {
		TrackingServer.start();
		app = RuntimeEnvironment.getApplication();
		location_services_on(app);
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible, so the first page load and any
	 * dialog have happened by the time this returns.
	 */
	private ActivityController<GenericWebViewActivity> launch(Intent intent) {
		return Robolectric.buildActivity(GenericWebViewActivity.class, intent).setup();
	}

	/**
	 * getLaunchIntentForPackage returns null when the package declares no launcher activity.
	 */
	private Intent launcher_intent() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	static WebView web_view(Activity activity) {
		return (WebView) activity.findViewById(R.id.generic_web_view);
	}

	@Test
	public void opens_the_login_page_with_the_native_bridge() {
		GenericWebViewActivity activity = launch(launcher_intent()).get();
		WebView view = web_view(activity);
		String loaded = shadowOf(view).getLastLoadedUrl();
		System.out.println("GenericWebViewActivity loaded " + loaded);

		assertTrue(loaded.startsWith("https://app.example/app/login/auto_authenticate.cfc?"));
		// The query parameters are sorted so that the check does not depend on their order;
		// device_id=0 and an empty device_token are what a device with nothing stored is expected
		// to send.
		List<String> query = new ArrayList<String>(List.of(loaded.substring(loaded.indexOf('?') + 1).split("&")));
		query.sort(null);
		assertEquals(List.of("application_id=3", "device_id=0", "device_token=", "method=login", "platform_id=1"), query);
		assertTrue(shadowOf(view).getJavascriptInterface("Native") instanceof WebAppInterface);
		assertNull(ShadowDialog.getLatestDialog());

		// The clients are called by hand because Robolectric's WebView loads nothing and fires no
		// page events.
		shadowOf(view).getWebViewClient().onPageStarted(view, loaded, null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
		// MyChromeClient is expected to write progress 40 into the same dialog that the
		// WebViewClient showed.
		assertEquals("loading... 40 %", shadowOf((AlertDialog) progress).getMessage().toString());
		shadowOf(view).getWebViewClient().onPageFinished(view, loaded);
		assertFalse(progress.isShowing());
	}

	@Test
	public void location_off_asks_for_the_location_settings() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		GenericWebViewActivity activity = launch(launcher_intent()).get();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Location Services Not Active", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's click is delivered through a handler on the main looper, so the looper is
		// idled before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void loads_the_url_it_is_given() {
		String url = "https://app.example/app/calls.cfm";
		GenericWebViewActivity activity = launch(GenericWebViewActivity.create_intent_to_load_webpage(app, url)).get();
		assertEquals(url, shadowOf(web_view(activity)).getLastLoadedUrl());
	}

	/**
	 * A load_url call from the page starts the activity again with the URL, and feeding that
	 * intent back loads it. The bare launcher intent is expected to leave the page as it is, while
	 * an explicit intent for the login URL reloads it.
	 */
	@Test
	public void a_new_intent_loads_its_url_in_the_running_activity_but_main_does_not() {
		ActivityController<GenericWebViewActivity> controller = launch(launcher_intent());
		GenericWebViewActivity activity = controller.get();
		String login_url = new DataStore(app).getLoginUrl();
		String url = "https://app.example/app/reports.cfm";

		((WebAppInterface) shadowOf(web_view(activity)).getJavascriptInterface("Native")).load_url(url);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GenericWebViewActivity.class.getName(), started.getComponent().getClassName());
		controller.newIntent(started);
		assertEquals(url, shadowOf(web_view(activity)).getLastLoadedUrl());

		controller.newIntent(launcher_intent());
		assertEquals(url, shadowOf(web_view(activity)).getLastLoadedUrl());
		controller.newIntent(GenericWebViewActivity.create_intent_to_load_webpage(app, login_url));
		assertEquals(login_url, shadowOf(web_view(activity)).getLastLoadedUrl());
	}

	/* The device's media store, which Android asks to scan the camera's output file: here it keeps the file's Uri. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The path argument is returned as a file Uri under EXTRA_STREAM; every other operation
		 * returns null or 0.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void the_file_input_takes_a_photo_and_hands_it_to_the_page() {
		// Registered under the media store authority before launch, so the activity's calls to the
		// media store reach MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		GenericWebViewActivity activity = launch(launcher_intent()).get();
		MyChromeClient chrome = (MyChromeClient) shadowOf(web_view(activity)).getWebChromeClient();
		List<Uri> handed = new ArrayList<Uri>();

		// handed::add is the upload callback here, and it records each Uri the chooser passes
		// back, including null.
		chrome.openFileChooser(handed::add, "image/*", "camera");
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is asked to write to a .jpg file that already exists in the activity's
		// external Pictures directory.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(photo.getPath());
		assertTrue(file.exists());
		assertTrue(file.getName().endsWith(".jpg"));
		assertEquals(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), file.getParentFile());
		// RESULT_OK with null data must still hand back the Uri given as EXTRA_OUTPUT, because a
		// camera that writes to EXTRA_OUTPUT may return no data intent.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(List.of(photo), handed);

		chrome.openFileChooser(handed::add, "image/*", "camera");
		camera = shadowOf(activity).getNextStartedActivityForResult();
		// A cancelled capture is expected to hand null to the callback, not to skip it, as the
		// size of 2 shows.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, handed.size());
		assertNull(handed.get(1));

		// the result of another request, such as the Play Services error dialog's, with no upload waiting
		activity.onActivityResult(9000, Activity.RESULT_CANCELED, null);
		assertEquals(2, handed.size());
	}

	@Test
	public void the_back_key_is_swallowed() {
		GenericWebViewActivity activity = launch(launcher_intent()).get();
		// Both the down and up events are sent so that a complete back press goes through.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
	}
}
