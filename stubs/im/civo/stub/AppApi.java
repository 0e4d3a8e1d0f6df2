package im.civo.stub;

import static im.civo.stub.StubServer.answer;
import static im.civo.stub.StubServer.route;

/**
 * Part of the stand-in for the service (StubServer): the version gate (versions older than
 * StubServer.minVersion must upgrade) and the users' feedback.
 */
class AppApi {
	static void install() {
		route("app/upgrade", AppApi::upgrade);
		route("app/feedback", AppApi::feedback);
	}

	static Object upgrade(Request req) throws Refusal {
		return answer("upgrade", compare(req.param("version"), StubServer.minVersion) < 0, "minVersion", StubServer.minVersion);
	}

	static Object feedback(Request req) throws Refusal {
		req.store.feedback.add(answer("uid", req.uid(), "content", req.param("content"), "email", req.opt("email", null),
				"createdAt", System.currentTimeMillis()));
		return answer();
	}

	/** Compares version names part by part as numbers ("1.10" is after "1.9"); a missing part is 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int order = Integer.compare(number(x, i), number(y, i));
			if (order != 0) {
				return order;
			}
		}
		return 0;
	}

	/** The leading digits of parts[i], as in "2" of "2-beta"; 0 without any. */
	private static int number(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
