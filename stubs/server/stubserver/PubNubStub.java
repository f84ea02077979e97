// Stand-in backend for this app's server: the PubNub subscribe long-poll, presence and publish paths the PubNub client calls.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class PubNubStub {

	static final long HOLD_MS = Long.getLong("stub.pubnub.holdMs", 20000);

	private final JsonArray log = new JsonArray();
	private long last;
	private boolean stopped;

	private long now() {
		return last = Math.max(System.currentTimeMillis() * 10000, last);
	}

	synchronized long publish(String channel, JsonElement payload) {
		now();
		JsonObject e = new JsonObject();
		e.addProperty("t", ++last);
		e.addProperty("channel", channel);
		e.add("payload", payload);
		log.add(e);
		notifyAll();
		return last;
	}

	synchronized JsonArray log() {
		return log.deepCopy();
	}

	synchronized void stop() {
		stopped = true;
		notifyAll();
	}

	/** Holds until a message newer than tt is on one of the channels, or HOLD_MS pass; tt 0 only hands out the current timetoken. */
	synchronized JsonObject subscribe(String subKey, String channels, long tt) throws InterruptedException {
		// The subscribe key is only echoed back as k and never checked, and every logged message
		// newer than tt comes back in one response, whereas PubNub rejects an unknown key and
		// limits how many messages one subscribe response carries.
		Set<String> wanted = new HashSet<>(Arrays.asList(channels.split(",")));
		JsonArray m = new JsonArray();
		long t = tt == 0 ? now() : tt, end = System.currentTimeMillis() + HOLD_MS;
		while (tt != 0 && !stopped) {
			for (JsonElement el : log) {
				JsonObject e = el.getAsJsonObject();
				long et = e.get("t").getAsLong();
				String c = e.get("channel").getAsString();
				if (et > tt && wanted.contains(c)) {
					JsonObject item = new JsonObject(), p = new JsonObject();
					p.addProperty("t", String.valueOf(et));
					p.addProperty("r", 1);
					item.addProperty("a", "1");
					item.addProperty("f", 0);
					item.add("p", p);
					item.addProperty("k", subKey);
					item.addProperty("c", c);
					item.addProperty("b", c);
					item.add("d", e.get("payload").deepCopy());
					m.add(item);
					t = Math.max(t, et);
				}
			}
			long left = end - System.currentTimeMillis();
			if (m.size() > 0 || left <= 0)
				break;
			wait(left);
		}
		JsonObject o = new JsonObject(), meta = new JsonObject();
		meta.addProperty("t", String.valueOf(t));
		meta.addProperty("r", 1);
		o.add("t", meta);
		o.add("m", m);
		return o;
	}

	void handle(StubServer.Req r, StubServer server) throws IOException, InterruptedException {
		List<String> s = r.seg;
		if (s.get(0).equals("time")) {
			JsonArray a = new JsonArray();
			synchronized (this) {
				a.add(now());
			}
			r.json(200, a);
		} else if (s.get(0).equals("publish") && s.size() >= 6) {
			// The publish key and any signature in the path are ignored.
			JsonElement payload = new JsonParser().parse(s.size() > 6 ? s.get(6) : r.text());
			JsonArray a = new JsonArray();
			a.add(1);
			a.add("Sent");
			a.add(String.valueOf(server.api.published(s.get(4), payload)));
			r.json(200, a);
		} else if (s.size() >= 4 && s.get(1).equals("subscribe")) {
			r.json(200, subscribe(s.get(2), s.get(3), Long.parseLong(r.query.getOrDefault("tt", "0"))));
		} else if (s.size() >= 2 && s.get(1).equals("presence")) {
			JsonObject o = new JsonObject();
			o.addProperty("status", 200);
			o.addProperty("message", "OK");
			if (s.get(s.size() - 1).equals("leave"))
				o.addProperty("action", "leave");
			o.addProperty("service", "Presence");
			r.json(200, o);
		} else
			r.json(404, StubServer.err("unknown PubNub path"));
	}
}
