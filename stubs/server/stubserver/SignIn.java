// Stand-in sign-in service for this app's server: a sign-in page ending in the app's redirect with a one-time code, and connect/token.
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class SignIn {

	static final String DEFAULT_LOGIN = "user@example.com";
	static final String DEFAULT_REDIRECT = "app://redirect.example";
	private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
		+ "<title>Sign in</title></head><body><h2>Sign in</h2><form method=\"post\" action=\"\">"
		+ "<p><input name=\"email\" type=\"email\" value=\"" + DEFAULT_LOGIN + "\"></p><p><input name=\"password\" type=\"password\"></p>"
		+ "<p><input name=\"name\" placeholder=\"Name (new account)\"></p><p><button type=\"submit\">Sign in</button></p></form></body></html>";

	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>(), access = new HashMap<>(), refresh = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	synchronized JsonObject user(String login) {
		JsonObject u = users.get(login);
		if (u == null) {
			users.put(login, u = new JsonObject());
			u.addProperty("id", "u-" + users.size());
			u.addProperty("login", login);
		}
		return u;
	}

	synchronized String issueCode(String login, String name) {
		JsonObject u = user(login == null || login.isEmpty() ? DEFAULT_LOGIN : login);
		if (name != null && !name.isEmpty())
			u.addProperty("name", name);
		String code = secret("c");
		codes.put(code, u.get("login").getAsString());
		return code;
	}

	/** The user an Authorization / api-key header value belongs to ("Bearer " optional), or null. */
	synchronized JsonObject userOf(String header) {
		if (header == null)
			return null;
		String t = header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : header.trim();
		String login = access.get(t);
		return login == null ? null : users.get(login);
	}

	synchronized JsonObject users() {
		JsonObject o = new JsonObject();
		users.forEach((k, v) -> o.add(k, v.deepCopy()));
		return o;
	}

	private String secret(String prefix) {
		return prefix + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	void page(StubServer.Req r) throws IOException {
		boolean post = "POST".equals(r.method);
		if (!post && !r.query.containsKey("submit")) {
			r.send(200, "text/html; charset=utf-8", PAGE.getBytes(StubServer.UTF8));
			return;
		}
		// The password field is never read, so any password signs in and an unknown login gets a
		// new account on the spot, where a real sign-in page would check credentials.
		Map<String, String> f = post ? StubServer.parseQuery(r.text()) : r.query;
		String login = f.getOrDefault("email", f.getOrDefault("login", f.get("username")));
		String code = issueCode(login, f.get("name"));
		String redirect = f.getOrDefault("redirect_uri", r.query.getOrDefault("redirect_uri", DEFAULT_REDIRECT));
		r.send(302, null, new byte[0], "Location", redirect + "#code=" + code);
	}

	void token(StubServer.Req r) throws IOException {
		if (!"POST".equals(r.method)) {
			r.json(405, StubServer.err("method_not_allowed"));
			return;
		}
		Map<String, String> f = StubServer.parseQuery(r.text());
		String grant = f.get("grant_type"), login;
		JsonObject o = new JsonObject();
		// No client id, secret or redirect_uri is checked, and an access token stays valid for the
		// life of the stub even though expires_in says 3600 seconds.
		synchronized (this) {
			if ("authorization_code".equals(grant))
				login = codes.remove(f.getOrDefault("code", ""));
			else if ("refresh_token".equals(grant))
				login = refresh.remove(f.getOrDefault("refresh_token", ""));
			else
				login = null;
			if (login != null) {
				String at = secret("at"), rt = secret("rt");
				access.put(at, login);
				refresh.put(rt, login);
				o.addProperty("access_token", at);
				o.addProperty("expires_in", 3600);
				o.addProperty("refresh_token", rt);
				o.addProperty("token_type", "Bearer");
			}
		}
		if (login == null)
			r.json(400, StubServer.err("authorization_code".equals(grant) || "refresh_token".equals(grant) ? "invalid_grant" : "unsupported_grant_type"));
		else
			r.json(200, o);
	}
}
