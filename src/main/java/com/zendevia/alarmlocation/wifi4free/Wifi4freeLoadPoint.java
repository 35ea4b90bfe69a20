package com.zendevia.alarmlocation.wifi4free;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.model.Place;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asks the hotspot server, whose address is the wifi4free_server_url setting, for the hotspots
 * near a point.
 */
public class Wifi4freeLoadPoint {

	private final String mServerUrl;

	public Wifi4freeLoadPoint(Context context) {
		mServerUrl = context.getString(R.string.wifi4free_server_url);
	}

	/**
	 * The places of the hotspots near lat/lng; an empty list when the server can't be reached or
	 * has none.
	 */
	public List<Place> load(double lat, double lng) {
		List<Place> places = new ArrayList<Place>();
		try {
			// Locale.US keeps a dot as the decimal separator, and %f sends six decimals, e.g.
			// lat=55.751244.
			URL url = new URL(String.format(Locale.US, "%s?lat=%f&lng=%f", mServerUrl, lat, lng));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// A server that doesn't answer within 10 s ends in the catch with an empty list
			// instead of blocking.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
				ParseObjectPoint[] points = new Gson().fromJson(reader, ParseObjectPoint[].class);
				// Gson returns null for an empty body.
				if (points != null) {
					for (ParseObjectPoint point : points) {
						places.add(new Place(point));
					}
				}
			} finally {
				// Disconnects even when reading or parsing throws.
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e(Wifi4freeLoadPoint.class.getSimpleName(), "load points", e);
		}
		return places;
	}
}
