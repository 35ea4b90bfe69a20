// Stand-in for the hotspot server that Wifi4freeLoadPoint asks, which can't be had (see README):
// an HTTP server on loopback that answers, as a JSON array of {lat, lng, pass}, the hotspots of its
// data file that lie within RADIUS_METERS of the lat/lng asked.
package stub.wifi4free;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotspotServer {
	public static final int PORT = 18093;
	public static final double RADIUS_METERS = 5000;
	public static final Path DATA_FILE = Paths.get("stubs/wifi4free-server/hotspots.csv");

	static class Point {
		double lat, lng;
		String pass;
	}

	private final HttpServer mServer;
	private final List<Point> mPoints = new ArrayList<Point>();

	/** Reads the data file (one "lat,lng,pass" a line) and serves GET /points?lat=..&lng=.. */
	public HotspotServer(int port, Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split(",");
			if (fields.length == 3 && !line.startsWith("#")) {
				Point point = new Point();
				point.lat = Double.parseDouble(fields[0]);
				point.lng = Double.parseDouble(fields[1]);
				point.pass = fields[2];
				mPoints.add(point);
			}
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/points", exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			byte[] body;
			int status = 200;
			try {
				body = new Gson().toJson(near(Double.parseDouble(query.get("lat")),
						Double.parseDouble(query.get("lng")))).getBytes(StandardCharsets.UTF_8);
			} catch (RuntimeException e) {
				status = 400;
				body = "lat and lng are needed".getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	List<Point> near(double lat, double lng) {
		List<Point> near = new ArrayList<Point>();
		for (Point point : mPoints) {
			if (distanceMeters(lat, lng, point.lat, point.lng) <= RADIUS_METERS) {
				near.add(point);
			}
		}
		return near;
	}

	static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	public HotspotServer start() {
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new HotspotServer(PORT, DATA_FILE).start();
		System.out.println("hotspot server on http://127.0.0.1:" + PORT + "/points");
	}
}
