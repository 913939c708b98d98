/*
 * Checks that HTTPTask repeats a failed device update and stops after the first success. An
 * overridden Utils makes the first attempt call a server method that does not exist, which returns
 * an error object, and lets every later attempt through.
 */
package com.renvibex.common.utils;

import static org.junit.Assert.*;

import com.renvibex.common.Eventually;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracking_server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class HTTPTaskTest {

	@Test
	public void a_failed_update_is_tried_again_until_the_first_success() throws Exception {
		TrackingServer.start();
		AtomicInteger attempts = new AtomicInteger();
		Utils utils = new Utils(RuntimeEnvironment.getApplication()) {
			@Override
			public JSONObject send_update_reqeust_and_store_new_device_id() {
				if (attempts.incrementAndGet() == 1) {
					// the server answers a method it does not know with a non-200
					JSONObject error = JSONHTTPSender.send_reqeust("https://tracking.example/app/common/controller.cfc?method=no_such_method", new JSONObject());
					assertEquals("error", error.optString("status"));
					assertEquals("Bad HTTP Response", error.optJSONObject("value").optString("name"));
					return error;
				}
				return super.send_update_reqeust_and_store_new_device_id();
			}
		};

		new HTTPTask(utils, 10, 0).run();
		Eventually.holds(() -> attempts.get() == 2);
		// After the second attempt succeeds, this pause leaves room for any further attempt, which
		// would push the count past 2.
		Thread.sleep(500);
		assertEquals(2, attempts.get());
	}
}
