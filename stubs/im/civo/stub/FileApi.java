package im.civo.stub;

import static im.civo.stub.StubServer.answer;
import static im.civo.stub.StubServer.route;

/**
 * Stands in for the upload host (an object store; AppConfig.uploadHost): a PUT of
 * files/NAME stores the body under NAME, and a GET of files/FOLDER/NAME serves it back.
 */
class FileApi {
	static void install() {
		route("files/", FileApi::file);
	}

	static Object file(Request req) throws Refusal {
		String name = req.path.substring(req.path.lastIndexOf('/') + 1);
		if ("PUT".equals(req.method)) {
			if (name.isEmpty() || req.body.length == 0) {
				throw new Refusal("empty_file");
			}
			req.store.files.put(name, req.body);
			return answer("name", name, "size", req.body.length);
		}
		byte[] data = req.store.files.get(name);
		if (data == null) {
			throw new Refusal("not_found", 404);
		}
		return data;
	}
}
