// Stand-in backend for this app's server: agents, numbers, verification, messages, questions, telephony, audio and crash report paths.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class AppApi {

	static final int CODE_LENGTH = Integer.getInteger("stub.codeLength", 4);
	private static final String[] QUESTION_KEYS = {"id", "topic", "lastUpdated", "enabled", "predefined"};

	private final StubServer server;
	private final Map<String, JsonObject> agents = new LinkedHashMap<>(), messages = new LinkedHashMap<>(), questions = new LinkedHashMap<>();
	private final Map<String, Deque<String>> numbers = new HashMap<>();
	private final Map<String, String> smsCodes = new LinkedHashMap<>(), sessionChannels = new HashMap<>();
	private final JsonObject cloudTokens = new JsonObject();
	private final JsonArray injected = new JsonArray(), welcomeRequests = new JsonArray(), pending = new JsonArray(), crashReports = new JsonArray(), spoken = new JsonArray();
	private final Random random = new Random();
	private int ids;

	AppApi(StubServer server) {
		this.server = server;
	}

	private static String digits(String phone) {
		return phone == null ? "" : phone.replaceAll("[^0-9]", "");
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonPrimitive quoted(String s) {
		return new JsonPrimitive(s);
	}

	// ---- seed and Java API

	synchronized void seed(JsonObject seed) {
		JsonObject agent = null;
		if (seed.has("agent")) {
			JsonObject user = server.signIn.user(seed.has("user") ? seed.get("user").getAsString() : SignIn.DEFAULT_LOGIN);
			agent = agentOfUser(user.get("id").getAsString());
			if (agent == null)
				agent = createAgent(user, new JsonObject());
			merge(agent, seed.getAsJsonObject("agent"));
		}
		if (seed.has("virtualNumbers"))
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("virtualNumbers").entrySet())
				for (JsonElement n : e.getValue().getAsJsonArray())
					numbers.computeIfAbsent(e.getKey().toUpperCase(), k -> new ArrayDeque<>()).add(n.getAsString());
		for (JsonElement q : seed.has("questions") ? seed.getAsJsonArray("questions") : new JsonArray())
			if (agent != null)
				putQuestion(agent.get("id").getAsString(), null, q.getAsJsonObject());
		for (JsonElement m : seed.has("messages") ? seed.getAsJsonArray("messages") : new JsonArray()) {
			if (agent != null)
				addMessage(agent, m.getAsJsonObject().deepCopy());
			else
				pending.add(m.deepCopy());
		}
	}

	synchronized long published(String channel, JsonElement payload) {
		if (payload.isJsonObject() && payload.getAsJsonObject().has("sessionId"))
			sessionChannels.put(payload.getAsJsonObject().get("sessionId").getAsString(), channel);
		return server.pubnub.publish(channel, payload);
	}

	synchronized String smsCode(String phone) {
		return smsCodes.get(digits(phone));
	}

	synchronized JsonObject state() {
		JsonObject s = new JsonObject();
		JsonArray a = new JsonArray(), m = new JsonArray(), q = new JsonArray();
		agents.values().forEach(x -> a.add(agentOut(x)));
		messages.values().forEach(x -> m.add(x.deepCopy()));
		questions.values().forEach(x -> q.add(x.deepCopy()));
		JsonObject codes = new JsonObject();
		smsCodes.forEach(codes::addProperty);
		s.add("agents", a);
		s.add("messages", m);
		s.add("questions", q);
		s.add("smsCodes", codes);
		s.add("cloudTokens", cloudTokens.deepCopy());
		s.add("injected", injected.deepCopy());
		s.add("welcomeRequests", welcomeRequests.deepCopy());
		s.add("crashReports", crashReports.deepCopy());
		s.add("spoken", spoken.deepCopy());
		return s;
	}

	// ---- agents and messages

	private JsonObject agentOfUser(String userId) {
		for (JsonObject a : agents.values())
			if (userId.equals(str(a, "userId")))
				return a;
		return null;
	}

	private JsonObject ownAgent(JsonObject user, String id) {
		JsonObject a = agents.get(id);
		return a != null && user.get("id").getAsString().equals(str(a, "userId")) ? a : null;
	}

	private JsonObject createAgent(JsonObject user, JsonObject body) {
		JsonObject a = new JsonObject();
		a.addProperty("id", "a-" + ++ids);
		a.addProperty("scope", "callscreening.over.ai");
		a.addProperty("email", user.get("login").getAsString());
		a.addProperty("languageCode", "en");
		a.addProperty("lastActivity", StubServer.date(System.currentTimeMillis()));
		merge(a, body);
		a.addProperty("userId", user.get("id").getAsString());
		agents.put(a.get("id").getAsString(), a);
		for (JsonElement m : pending)
			addMessage(a, m.getAsJsonObject().deepCopy());
		while (pending.size() > 0)
			pending.remove(0);
		return a;
	}

	/** Non-null fields of body overwrite the agent's; "phone" is kept in "fallback" too. */
	private static void merge(JsonObject agent, JsonObject body) {
		for (Map.Entry<String, JsonElement> e : body.entrySet())
			if (!e.getValue().isJsonNull() && !e.getKey().equals("id") && !e.getKey().equals("userId"))
				agent.add(e.getKey(), e.getValue().deepCopy());
		if (body.has("phone") && !body.get("phone").isJsonNull())
			agent.add("fallback", body.get("phone").deepCopy());
	}

	private static JsonObject agentOut(JsonObject a) {
		JsonObject o = a.deepCopy();
		if (o.has("fallback"))
			o.add("phone", o.get("fallback").deepCopy());
		return o;
	}

	private JsonObject addMessage(JsonObject agent, JsonObject m) {
		String id = m.has("id") ? m.get("id").getAsString() : "m-" + ++ids;
		long now = System.currentTimeMillis();
		m.addProperty("id", id);
		m.addProperty("agentId", agent.get("id").getAsString());
		m.addProperty("userId", agent.get("userId").getAsString());
		if (!m.has("to") && agent.has("virtualNumber"))
			m.add("to", agent.get("virtualNumber").deepCopy());
		if (!m.has("duration"))
			m.addProperty("duration", 5);
		if (!m.has("transcription"))
			m.addProperty("transcription", "");
		if (!m.has("isHeard"))
			m.addProperty("isHeard", false);
		if (!m.has("state"))
			m.addProperty("state", "0");
		if (!m.has("date"))
			m.addProperty("date", StubServer.date(now - (m.has("minutesAgo") ? m.get("minutesAgo").getAsLong() * 60000 : 0)));
		m.remove("minutesAgo");
		m.addProperty("extension", "wav");
		m.addProperty("audioUrl", server.baseUrl() + "audio/" + id + ".wav");
		messages.put(id, m);
		return m;
	}

	/** Non-deleted messages of the agent, newest first, optionally filtered by a transcript/caller substring. */
	private List<JsonObject> listMessages(String agentId, String query) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject m : messages.values())
			if (agentId.equals(str(m, "agentId")) && !"1".equals(str(m, "state")) && (query == null
				|| (str(m, "transcription") + " " + str(m, "from")).toLowerCase().contains(query.toLowerCase())))
				l.add(m);
		l.sort((x, y) -> str(y, "date").compareTo(str(x, "date")));
		return l;
	}

	// ---- questions

	private JsonObject putQuestion(String agentId, String id, JsonObject body) {
		JsonObject q = id == null ? new JsonObject() : questions.get(id);
		if (q == null)
			return null;
		for (String k : QUESTION_KEYS) {
			JsonElement v = body.has(k) ? body.get(k) : body.get(k + "Value");
			if (v != null && !v.isJsonNull()) {
				q.add(k, v.deepCopy());
				q.add(k + "Value", v.deepCopy());
			}
		}
		for (String k : new String[] {"questions", "answers"})
			if (body.has(k) && !body.get(k).isJsonNull())
				q.add(k, body.get(k).deepCopy());
		if (id == null) {
			id = "q-" + ++ids;
			if (!q.has("enabled")) {
				q.addProperty("enabled", true);
				q.addProperty("enabledValue", true);
			}
		}
		q.addProperty("id", id);
		q.addProperty("idValue", id);
		q.addProperty("agentId", agentId);
		q.addProperty("lastUpdated", StubServer.date(System.currentTimeMillis()));
		q.addProperty("lastUpdatedValue", q.get("lastUpdated").getAsString());
		questions.put(id, q);
		return q;
	}

	// ---- HTTP

	void handle(StubServer.Req r) throws IOException {
		List<String> s = r.seg;
		String first = s.get(0);
		if (first.equals("audio") && s.size() == 2) {
			JsonObject m;
			synchronized (this) {
				m = messages.get(s.get(1).replaceFirst("\\.wav$", ""));
			}
			// No recording is stored: a known message id gets a generated tone whose length
			// follows that message's duration field.
			if (m == null)
				r.json(404, StubServer.err("no such audio"));
			else
				audio(r, StubServer.wav(m.get("duration").getAsDouble()));
		} else if (first.equals("tts")) {
			String text = r.query.getOrDefault("text", "");
			synchronized (this) {
				spoken.add(text);
			}
			// Whatever the text, the reply is the same tone rather than speech, lasting one second
			// plus a third of a second per word, so six words give 3 s; the text itself is only
			// kept in spoken for state().
			audio(r, StubServer.wav(1 + text.split("\\s+").length / 3.0));
		} else if (first.equals("_stub") && s.size() == 2 && s.get(1).equals("seed") && "POST".equals(r.method)) {
			seed(r.json());
			r.ok();
		} else
			api(r, s.subList(1, s.size()), r.method);
	}

	private void audio(StubServer.Req r, byte[] data) throws IOException {
		String range = r.header("Range");
		if (range == null || !range.startsWith("bytes=")) {
			r.send(200, "audio/wav", data, "Accept-Ranges", "bytes");
			return;
		}
		String[] p = range.substring(6).split("-", 2);
		int from = p[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(p[1])) : Integer.parseInt(p[0]);
		int to = p[0].isEmpty() || p[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(p[1]));
		if (from > to) {
			r.send(416, null, new byte[0], "Content-Range", "bytes */" + data.length);
			return;
		}
		byte[] part = java.util.Arrays.copyOfRange(data, from, to + 1);
		r.send(206, "audio/wav", part, "Accept-Ranges", "bytes", "Content-Range", "bytes " + from + "-" + to + "/" + data.length);
	}

	private synchronized void api(StubServer.Req r, List<String> s, String method) throws IOException {
		String path = String.join("/", s);
		int n = s.size();
		// Telephony and verification paths, keyed by api-key or nothing
		if (path.equals("app/VerifyMobileNumberBySms") && method.equals("POST")) {
			String phone = digits(str(r.json(), "phoneNumber"));
			if (phone.isEmpty()) {
				r.json(400, StubServer.err("phoneNumber missing"));
				return;
			}
			// Nothing is texted to the phone: the random digits are only printed to standard
			// output, kept for smsCode, and returned as validationCode in the response.
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < CODE_LENGTH; i++)
				code.append(random.nextInt(10));
			smsCodes.put(phone, code.toString());
			System.out.println("[stub] SMS to +" + phone + ": Here is your verification code: " + code);
			JsonObject o = new JsonObject();
			o.addProperty("validationCode", code.toString());
			o.addProperty("validationAccessToken", "va-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
			o.addProperty("apiToken", "ak-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
			o.addProperty("status", "sent");
			r.json(200, o);
			return;
		}
		if (path.equals("app/GenerateFirstMsg") && method.equals("POST")) {
			JsonObject b = r.json();
			welcomeRequests.add(b);
			JsonObject agent = agents.get(String.valueOf(str(b, "agentId")));
			for (JsonObject a : agents.values())
				if (agent == null && str(b, "virtualNumber") != null && str(b, "virtualNumber").equals(str(a, "virtualNumber")))
					agent = a;
			if (agent == null) {
				r.json(404, StubServer.err("no such agent"));
				return;
			}
			boolean has = false;
			for (JsonObject m : messages.values())
				has |= agent.get("id").getAsString().equals(str(m, "agentId")) && "Omega".equals(str(m, "from"));
			if (!has) {
				String name = str(agent, "name");
				String text = str(agent, "welcomeMessage") != null ? str(agent, "welcomeMessage")
					: "Hi" + (name == null ? "" : " " + name) + ", I'm your receptionist. I answer the calls you miss and leave their messages here.";
				JsonObject m = new JsonObject();
				m.addProperty("from", "Omega");
				m.addProperty("transcription", text);
				m.addProperty("duration", Math.max(2, text.split("\\s+").length * 2 / 5));
				addMessage(agent, m);
			}
			r.ok();
			return;
		}
		if (path.equals("agentconnector/InjectTextAsUserInput") && method.equals("POST")) {
			JsonObject b = r.json();
			injected.add(b);
			String session = str(b, "sessionId"), input = str(b, "input");
			String channel = session == null ? null : sessionChannels.get(session);
			if (channel != null && input != null) {
				JsonObject reply = new JsonObject();
				reply.addProperty("callerId", String.valueOf(str(b, "callerId")));
				reply.addProperty("text", input.equals("take_call") ? "Connecting the caller to you now." : "I passed your answer to the caller.");
				reply.addProperty("isOmega", true);
				reply.addProperty("sessionId", session);
				published(channel, reply);
			}
			r.ok();
			return;
		}
		if (path.equals("v1/messages/updatecloudtokens") && method.equals("POST")) {
			JsonObject b = r.json();
			JsonObject rec = b.has("extraInfo") && b.get("extraInfo").isJsonObject() ? b.getAsJsonObject("extraInfo").deepCopy() : new JsonObject();
			rec.addProperty("apiKey", r.header("api-key"));
			cloudTokens.add(digits(str(b, "phoneNumber")), rec);
			JsonObject o = new JsonObject();
			o.addProperty("updated", true);
			r.json(200, o);
			return;
		}
		if (path.equals("app/exception") && method.equals("POST")) {
			crashReports.add(r.text());
			r.ok();
			return;
		}
		// Everything else carries the user's Authorization header
		JsonObject user = server.signIn.userOf(r.header("Authorization"));
		if (user == null) {
			r.json(401, StubServer.err("unauthorized"));
			return;
		}
		String userId = user.get("id").getAsString();
		if (path.equals("users/addMetadataToUser") && method.equals("PUT")) {
			JsonObject b = r.json();
			synchronized (server.signIn) {
				b.entrySet().forEach(e -> user.add(e.getKey(), e.getValue().deepCopy()));
			}
			r.ok();
		} else if (path.equals("agents") && method.equals("GET")) {
			JsonObject o = new JsonObject();
			JsonArray a = new JsonArray();
			for (JsonObject x : agents.values())
				if (userId.equals(str(x, "userId")))
					a.add(agentOut(x));
			o.add("results", a);
			r.json(200, o);
		} else if (path.equals("agents") && method.equals("POST")) {
			JsonObject b = r.json(), a = agentOfUser(userId);
			if (a == null)
				a = createAgent(user, b);
			else
				merge(a, b);
			r.json(200, agentOut(a));
		} else if (n >= 2 && s.get(0).equals("agents")) {
			JsonObject a = ownAgent(user, s.get(1));
			if (a == null)
				r.json(404, StubServer.err("no such agent"));
			else if (n == 2 && method.equals("GET"))
				r.json(200, agentOut(a));
			else if (n == 2 && method.equals("PUT")) {
				merge(a, r.json());
				r.ok();
			} else if (n == 2 && method.equals("DELETE")) {
				agents.remove(s.get(1));
				r.ok();
			} else if (n == 4 && s.get(2).equals("number") && method.equals("PUT")) {
				String number = digits(s.get(3));
				for (JsonObject x : agents.values())
					if (x != a && number.equals(str(x, "virtualNumber"))) {
						r.json(409, StubServer.err("number taken"));
						return;
					}
				a.addProperty("virtualNumber", number);
				r.ok();
			} else
				r.json(404, StubServer.err("unknown path"));
		} else if (n == 4 && path.startsWith("common/virtual_numbers/candidate/") && method.equals("GET")) {
			Deque<String> pool = numbers.get(s.get(3).toUpperCase());
			if (pool == null || pool.isEmpty()) {
				r.json(404, StubServer.err("no virtual numbers left for " + s.get(3)));
				return;
			}
			JsonObject o = new JsonObject();
			o.addProperty("virtualNumber", pool.poll());
			r.json(200, o);
		} else if (n == 1 && s.get(0).equals("messages") && method.equals("PUT")) {
			JsonObject b = r.json(), m = messages.get(String.valueOf(str(b, "id")));
			if (m == null || ownAgent(user, str(m, "agentId")) == null) {
				r.json(404, StubServer.err("no such message"));
				return;
			}
			if (b.has("isHeard") && !b.get("isHeard").isJsonNull())
				m.add("isHeard", b.get("isHeard"));
			if (b.has("state") && !b.get("state").isJsonNull())
				m.addProperty("state", b.get("state").getAsString());
			r.json(200, m.deepCopy());
		} else if (n >= 3 && s.get(0).equals("messages") && method.equals("GET")) {
			if (ownAgent(user, s.get(1)) == null) {
				r.json(404, StubServer.err("no such agent"));
				return;
			}
			JsonArray out = new JsonArray();
			if (n == 4 && s.get(2).equals("SearchTranscript")) {
				listMessages(s.get(1), s.get(3)).forEach(m -> out.add(m.deepCopy()));
			} else {
				Map<String, JsonObject> groups = new LinkedHashMap<>();
				for (JsonObject m : listMessages(s.get(1), null)) {
					JsonObject g = groups.get(str(m, "from"));
					if (g == null) {
						groups.put(str(m, "from"), g = new JsonObject());
						g.add("caller", m.get("from"));
						g.add("lastActivity", m.get("date"));
						g.add("messages", new JsonArray());
						out.add(g);
					}
					g.getAsJsonArray("messages").add(m.deepCopy());
				}
			}
			r.json(200, out);
		} else if (n >= 2 && s.get(0).equals("questions")) {
			String agentId = s.get(1);
			if (ownAgent(user, agentId) == null) {
				r.json(404, StubServer.err("no such agent"));
				return;
			}
			JsonObject q = n >= 3 ? questions.get(s.get(2)) : null;
			if (n >= 3 && (q == null || !agentId.equals(str(q, "agentId")))) {
				r.json(404, StubServer.err("no such question"));
			} else if (n == 2 && method.equals("GET")) {
				JsonArray a = new JsonArray();
				for (JsonObject x : questions.values())
					if (agentId.equals(str(x, "agentId")))
						a.add(x.deepCopy());
				r.json(200, a);
			} else if (n == 2 && method.equals("POST")) {
				r.json(200, quoted(putQuestion(agentId, null, r.json()).get("id").getAsString()));
			} else if (n == 3 && method.equals("PUT")) {
				putQuestion(agentId, s.get(2), r.json());
				r.json(200, quoted(s.get(2)));
			} else if (n == 4 && method.equals("PUT")) {
				JsonObject b = new JsonObject();
				b.addProperty("enabled", Boolean.parseBoolean(s.get(3)));
				putQuestion(agentId, s.get(2), b);
				r.json(200, quoted(s.get(2)));
			} else if (n == 3 && method.equals("DELETE")) {
				questions.remove(s.get(2));
				r.json(200, quoted(s.get(2)));
			} else
				r.json(404, StubServer.err("unknown path"));
		} else
			r.json(404, StubServer.err("unknown path"));
	}
}
