package im.civo.stub;

import static im.civo.stub.StubServer.answer;
import static im.civo.stub.StubServer.route;

import java.util.Iterator;
import java.util.Map;

/**
 * Part of the stand-in for the service (StubServer): its accounts. A session starts as a new,
 * unregistered user (allocate) that registers with an e-mail address and password, or with a
 * social account; login and the password and e-mail changes check the stored password.
 * The inviter of a user who registers with an invite code gets the invite (14) and ticket (13)
 * bonus messages.
 */
class AccountApi {
	static void install() {
		route("account/allocate", AccountApi::allocate);
		route("account/verify", AccountApi::verify);
		route("account/register", AccountApi::register);
		route("account/login", AccountApi::login);
		route("account/social/bound", AccountApi::socialBound);
		route("account/social/login", AccountApi::socialLogin);
		route("account/password/find", AccountApi::findPassword);
		route("account/password/reset", AccountApi::resetPassword);
		route("account/email", AccountApi::setEmail);
	}

	static Object allocate(Request req) {
		return req.store.newToken(req.store.newUser(req.opt("country", ""), req.opt("language", "")));
	}

	/** "is_legal": a free address, or none at all, as a social sign-up sends. */
	static Object verify(Request req) throws Refusal {
		String account = req.param("account");
		return answer("is_legal", account.isEmpty() || isFree(req.store, account),
				"inviteCode", req.store.inviteCodes.containsKey(req.opt("inviteCode", "")));
	}

	/** Registers the token's user: with an account and password, or with a social account. */
	static Object register(Request req) throws Refusal {
		Store store = req.store;
		long uid = req.uid();
		Map<String, Object> user = store.users.get(uid);
		String account = req.opt("account", "");
		String password = req.opt("password", "");
		String social = req.opt("platform", "").isEmpty() ? null : social(req);
		if (!Integer.valueOf(0).equals(user.get("isregister"))) {
			throw new Refusal("already_registered");
		} else if (social != null && store.socials.containsKey(social)) {
			throw new Refusal("social_bound");
		} else if ((social == null || !account.isEmpty()) && !isFree(store, account)) {
			throw new Refusal("invalid_account");
		} else if (social == null && password.isEmpty()) {
			throw new Refusal("invalid_password");
		}
		if (!account.isEmpty()) {
			store.accounts.put(account, uid);
		}
		if (!password.isEmpty()) {
			store.passwords.put(uid, password);
		}
		if (social != null) {
			store.socials.put(social, uid);
		}
		Long inviter = store.inviteCodes.get(req.opt("inviteCode", ""));
		if (inviter != null) {
			store.invitedBy.put(uid, inviter);
			store.addMessage(inviter, 14, null, null, "Someone you invited has joined: more experience for you");
			store.addMessage(inviter, 13, null, null, "Someone you invited has joined: a match ticket for you");
		}
		req.copy(user, "account", "nickname", "gender", "country", "language", "resUrl", "thumbUrl");
		user.put("isregister", 1);
		return user;
	}

	static Object login(Request req) throws Refusal {
		Long uid = req.store.accounts.get(req.param("account"));
		if (uid == null || !req.param("password").equals(req.store.passwords.get(uid))) {
			throw new Refusal("invalid_account");
		}
		return req.store.newToken(uid);
	}

	static Object socialBound(Request req) throws Refusal {
		return answer("bound", req.store.socials.containsKey(social(req)));
	}

	static Object socialLogin(Request req) throws Refusal {
		Long uid = req.store.socials.get(social(req));
		if (uid == null) {
			throw new Refusal("invalid_account");
		}
		return req.store.newToken(uid);
	}

	/** Mails the account's owner (into the outbox) how to set a new password. */
	static Object findPassword(Request req) throws Refusal {
		String account = req.param("account");
		if (!req.store.accounts.containsKey(account)) {
			throw new Refusal("invalid_account");
		}
		req.store.outbox.add(answer("to", account, "subject", "find_password"));
		return answer();
	}

	/** Sets a new password, ends the user's sessions and starts a new one. */
	static Object resetPassword(Request req) throws Refusal {
		long uid = req.uid();
		if (!Long.valueOf(uid).equals(req.store.accounts.get(req.param("account")))) {
			throw new Refusal("invalid_account");
		}
		checkPassword(req, uid, req.param("oldPassword"));
		String password = req.param("newPassword");
		if (password.isEmpty()) {
			throw new Refusal("invalid_password");
		}
		req.store.passwords.put(uid, password);
		for (Iterator<Long> owners = req.store.tokens.values().iterator(); owners.hasNext();) {
			if (owners.next() == uid) {
				owners.remove();
			}
		}
		return req.store.newToken(uid);
	}

	/**
	 * Makes the e-mail address the user's account. A user who has no password yet (one who signed
	 * up with a social account) gets this one; any other must give his own.
	 */
	static Object setEmail(Request req) throws Refusal {
		long uid = req.uid();
		String password = req.param("password");
		if (req.store.passwords.containsKey(uid)) {
			checkPassword(req, uid, password);
		}
		String email = req.param("email");
		if (!isFree(req.store, email)) {
			throw new Refusal("invalid_account");
		} else if (password.isEmpty()) {
			throw new Refusal("invalid_password");
		}
		req.store.passwords.put(uid, password);
		Map<String, Object> user = req.store.users.get(uid);
		req.store.accounts.remove(user.get("account"));
		req.store.accounts.put(email, uid);
		user.put("account", email);
		return user;
	}

	/** An e-mail address that no user has registered. */
	static boolean isFree(Store store, String account) {
		return account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && !store.accounts.containsKey(account);
	}

	static String social(Request req) throws Refusal {
		return req.param("platform").toLowerCase() + ":" + req.param("socialUid");
	}

	static void checkPassword(Request req, long uid, String password) throws Refusal {
		if (!password.equals(req.store.passwords.get(uid))) {
			throw new Refusal("invalid_password");
		}
	}
}
