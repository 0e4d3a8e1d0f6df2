package im.civo.stub;

import static im.civo.stub.StubServer.answer;
import static im.civo.stub.StubServer.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the geocoding service (AppConfig.geocodeUrl), answering in the JSON of Google's
 * geocode API: the place of a small table nearest to "latlng", if one lies within 50 km.
 */
class GeoApi {
	/** Latitude, longitude, locality, country, country code. */
	static final Object[][] PLACES = {
		{ 40.7128, -74.0060, "New York", "United States", "US" },
		{ 37.7749, -122.4194, "San Francisco", "United States", "US" },
		{ 51.5074, -0.1278, "London", "United Kingdom", "GB" },
		{ 48.8566, 2.3522, "Paris", "France", "FR" },
		{ 35.6762, 139.6503, "Tokyo", "Japan", "JP" },
		{ 39.9042, 116.4074, "Beijing", "China", "CN" },
		{ 31.2304, 121.4737, "Shanghai", "China", "CN" },
		{ -33.8688, 151.2093, "Sydney", "Australia", "AU" },
	};

	static void install() {
		route("maps/api/geocode/json", GeoApi::geocode);
	}

	static Object geocode(Request req) throws Refusal {
		String[] latlng = req.param("latlng").split(",");
		Object[] place;
		try {
			place = nearest(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]), 50);
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			throw new Refusal("invalid_latlng");
		}
		List<Object> results = new ArrayList<Object>();
		if (place != null) {
			results.add(answer("formatted_address", place[2] + ", " + place[3], "address_components", Arrays.asList(
					answer("long_name", place[2], "short_name", place[2], "types", Arrays.asList("locality", "political")),
					answer("long_name", place[3], "short_name", place[4], "types", Arrays.asList("country", "political")))));
		}
		return answer("status", place == null ? "ZERO_RESULTS" : "OK", "results", results);
	}

	/** The place nearest to the point if it lies within radius km, else null. */
	static Object[] nearest(double latitude, double longitude, double radius) {
		Object[] nearest = null;
		double least = radius;
		for (Object[] place : PLACES) {
			double km = distance(latitude, longitude, (Double) place[0], (Double) place[1]);
			if (km <= least) {
				nearest = place;
				least = km;
			}
		}
		return nearest;
	}

	/** Kilometres between two points, along the earth's surface. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}
}
