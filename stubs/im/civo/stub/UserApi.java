package im.civo.stub;

import static im.civo.stub.StubServer.route;

import java.util.Map;

/**
 * Part of the stand-in for the service (StubServer): users' profiles, as JsonMapper.parseUser
 * reads them, and their changes.
 */
class UserApi {
	static void install() {
		route("user/me", UserApi::me);
		route("user/show", UserApi::show);
		route("user/nickname", UserApi::nickname);
		route("user/avatar", UserApi::avatar);
		route("user/profile_image", UserApi::profileImage);
	}

	/** The user's profile, with the rank as it stands (HonorApi.level). */
	static Object me(Request req) throws Refusal {
		HonorApi.level(req.store, req.uid());
		return req.me();
	}

	/** Another user, without the account (e-mail address), with the relation (PalApi.shown). */
	static Object show(Request req) throws Refusal {
		return PalApi.shown(req.store, req.uid(), PalApi.user(req.store, req.longParam("uid")));
	}

	static Object nickname(Request req) throws Refusal {
		Map<String, Object> me = req.me();
		String nickname = req.param("nickname").trim();
		if (nickname.isEmpty()) {
			throw new Refusal("invalid_nickname");
		}
		me.put("nickname", nickname);
		return me;
	}

	static Object avatar(Request req) throws Refusal {
		Map<String, Object> me = req.me();
		me.put("resUrl", req.param("resUrl"));
		me.put("thumbUrl", req.param("thumbUrl"));
		return me;
	}

	/** The profile's background image, and where it was taken, which is the user's place from then on (PostApi.locate). */
	static Object profileImage(Request req) throws Refusal {
		Map<String, Object> me = req.me();
		me.put("profileBgUrl", req.param("url"));
		me.put("longitude", req.doubleParam("longitude"));
		me.put("latitude", req.doubleParam("latitude"));
		PostApi.locate(me, req.doubleParam("latitude"), req.doubleParam("longitude"), "");
		me.put("uploadTime", System.currentTimeMillis());
		return me;
	}
}
