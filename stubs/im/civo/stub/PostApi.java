package im.civo.stub;

import static im.civo.stub.StubServer.answer;
import static im.civo.stub.StubServer.route;

import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the service (StubServer): publishing an uploaded photo as a content of
 * the user (Store.contents), and the display names of places.
 */
class PostApi {
	static void install() {
		route("content/publish", PostApi::publish);
		route("location/name", PostApi::location);
	}

	/** The photo must be on the upload host; its place (locate) is the user's place from then on. */
	static Object publish(Request req) throws Refusal {
		long uid = req.uid();
		String resUrl = req.param("resUrl");
		if (!req.store.files.containsKey(resUrl.substring(resUrl.lastIndexOf('/') + 1))) {
			throw new Refusal("no_such_file");
		}
		double latitude = req.doubleParam("latitude"), longitude = req.doubleParam("longitude");
		String location = locate(req.me(), latitude, longitude, req.opt("location", ""));
		long cid = req.store.nextId();
		Map<String, Object> content = answer("cid", cid, "from", uid, "resUrl", resUrl, "latitude", latitude,
				"longitude", longitude, "location", location, "uploadTime", System.currentTimeMillis(), "isprivate", 0,
				"createdAt", req.longParam("createdAt"));
		req.copy(content, "thumbUrl", "origUrl", "caption", "text");
		long to = req.longParam("to");
		if (to != 0) {
			content.put("to", to);
		}
		req.store.contents.put(cid, content);
		return content;
	}

	static Object location(Request req) throws Refusal {
		req.uid();
		return answer("location", placeName(req.doubleParam("latitude"), req.doubleParam("longitude")));
	}

	/**
	 * The place given, or else the one placeName names for the point (none for 0, 0: no point);
	 * a place found is the user's place ("location") from then on.
	 */
	static String locate(Map<String, Object> user, double latitude, double longitude, String location) {
		if (location.isEmpty() && (latitude != 0 || longitude != 0)) {
			location = placeName(latitude, longitude);
		}
		if (!location.isEmpty()) {
			user.put("location", location);
		}
		return location;
	}

	/** "Country | Locality" of the known place within 500 km, as the app writes geocoded places; else the coordinates. */
	static String placeName(double latitude, double longitude) {
		Object[] place = GeoApi.nearest(latitude, longitude, 500);
		return place == null ? String.format(Locale.US, "%.2f, %.2f", latitude, longitude) : place[3] + " | " + place[2];
	}
}
