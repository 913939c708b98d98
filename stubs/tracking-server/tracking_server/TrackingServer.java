// Stand-in for the tracking server (tracking.example), which can't be had here: a small working replacement
// on the JDK's com.sun.net.httpserver, written from the app's calls (Utils, HTTPTask, JSONHTTPSender).
// It answers HTTPS on 127.0.0.1:443; stubs/hosts points tracking.example at this machine, and the test JVM's
// key and trust store (pom.xml) is the certificate that the build makes for tracking.example.
package tracking_server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingServer {
	private static HttpsServer server;
	private static final TreeMap<Integer, JSONObject> devices = new TreeMap<Integer, JSONObject>();

	/* Starts the server once for this JVM; later calls find it running. */
	public static synchronized void start() throws IOException, NoSuchAlgorithmException {
		if (server != null)
			return;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/app/", TrackingServer::handle);
		server.start();
	}

	/* A copy of what the server holds for that device, or null. */
	public static synchronized JSONObject device(int device_id) throws JSONException {
		JSONObject device = devices.get(device_id);
		return device == null ? null : new JSONObject(device.toString());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String request = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int code = 200;
		String answer;
		try {
			JSONObject json_body = new JSONObject(body);
			if (request.equals("/app/controller.cfc?method=register_device")) {
				answer = success(find_or_make_device(json_body.getJSONObject("device")));
			} else if (request.equals("/app/common/controller.cfc?method=update_status")) {
				JSONObject device = find_or_make_device(json_body.getJSONObject("device"));
				JSONObject data_to_update = json_body.getJSONObject("data_to_update");
				synchronized (TrackingServer.class) {
					device.put("wifi_connected", data_to_update.getBoolean("wifi_connected"));
					device.put("wifi_ssid", data_to_update.getString("wifi_ssid"));
					device.put("is_within_geofence", data_to_update.getBoolean("is_within_geofence"));
				}
				answer = success(device);
			} else {
				code = 404;
				answer = "no such method";
			}
		} catch (JSONException e) {
			code = 400;
			answer = "not the JSON expected: " + e.getMessage();
		}
		System.out.println("tracking server: " + request + " " + body + " -> " + code + " " + answer);
		byte[] answer_bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, answer_bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer_bytes);
		}
	}

	/*
	 * The device the request names; with a null device_id the one already known for that token
	 * and application, else a new one with the next id.
	 */
	private static synchronized JSONObject find_or_make_device(JSONObject given) throws JSONException {
		String token = given.getString("device_token");
		int application_id = given.getInt("application_id");
		Integer device_id = given.isNull("device_id") ? null : given.getInt("device_id");
		if (device_id == null) {
			for (Map.Entry<Integer, JSONObject> entry : devices.entrySet()) {
				JSONObject known = entry.getValue();
				if (token.equals(known.getString("device_token")) && application_id == known.getInt("application_id"))
					device_id = entry.getKey();
			}
		}
		if (device_id == null)
			device_id = devices.isEmpty() ? 1 : devices.lastKey() + 1;
		JSONObject device = devices.containsKey(device_id) ? devices.get(device_id) : new JSONObject();
		device.put("device_id", device_id);
		device.put("device_token", token);
		device.put("application_id", application_id);
		device.put("platform_id", given.getInt("platform_id"));
		devices.put(device_id, device);
		return device;
	}

	private static String success(JSONObject device) throws JSONException {
		JSONObject value = new JSONObject();
		value.put("device_id", device.getInt("device_id"));
		return new JSONObject().put("status", "success").put("value", value).toString();
	}
}
