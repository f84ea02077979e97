// Stand-in backend for this app's server: serves the app's REST, sign-in, audio and PubNub paths on one local origin.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final String host;
	final SignIn signIn = new SignIn();
	final PubNubStub pubnub = new PubNubStub();
	final AppApi api;

	private StubServer(int port) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, port), 50);
		host = loopback.getHostAddress() + ":" + http.getAddress().getPort();
		api = new AppApi(this);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public String baseUrl() {
		return "http://" + host + "/";
	}

	/** host:port, the value for the app's pubnub.origin setting. */
	public String pubnubOrigin() {
		return host;
	}

	public void stop() {
		pubnub.stop();
		http.stop(0);
		pool.shutdownNow();
	}

	public void seedMessages(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			seedMessages(in);
		}
	}

	public void seedMessages(InputStream in) throws IOException {
		api.seed(new JsonParser().parse(new String(in.readAllBytes(), UTF8)).getAsJsonObject());
	}

	public void publish(String channel, String json) {
		api.published(channel, new JsonParser().parse(json));
	}

	/** A one-time sign-in code for login, as the sign-in page gives out. */
	public String issueCode(String login) {
		return signIn.issueCode(login, null);
	}

	/** The last verification code "sent" to phone (digits, with or without '+'). */
	public String smsCode(String phone) {
		return api.smsCode(phone);
	}

	/** Snapshot: users, agents, messages, questions, smsCodes, cloudTokens, injected, welcomeRequests, crashReports, spoken (texts asked of tts), published. */
	public JsonObject state() {
		JsonObject s = api.state();
		s.add("users", signIn.users());
		s.add("published", pubnub.log());
		return s;
	}

	private void handle(HttpExchange ex) throws IOException {
		Req r = new Req(ex);
		try {
			List<String> s = r.seg;
			String first = s.isEmpty() ? "" : s.get(0);
			if (first.equals("v2") || first.equals("publish") || first.equals("time"))
				pubnub.handle(r, this);
			else if (first.equals("connect") && s.size() == 2 && s.get(1).equals("token"))
				signIn.token(r);
			else if (first.equals("api") || first.equals("audio") || first.equals("tts") || first.equals("_stub"))
				api.handle(r);
			else
				signIn.page(r);
		} catch (Exception e) {
			if (!r.sent)
				r.json(e instanceof IllegalStateException || e instanceof com.google.gson.JsonParseException ? 400 : 500, err(String.valueOf(e.getMessage())));
		} finally {
			System.out.println("[stub] " + r.method + " " + ex.getRequestURI() + " -> " + r.status);
			ex.close();
		}
	}

	static JsonObject err(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("error", message);
		return o;
	}

	/** UTC, yyyy-MM-dd'T'HH:mm:ss.SS with exactly two fraction digits, as the app parses and sorts it. */
	static String date(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms)) + String.format(Locale.US, ".%02d", ms % 1000 / 10);
	}

	/** 8 kHz 8-bit mono PCM tone of the given length. */
	static byte[] wav(double seconds) {
		// Audio is always a synthesized 440 Hz tone with short fades, clamped to 0.5 to 120
		// seconds, never real speech or recordings; 3 s gives 24000 one-byte samples after the
		// 44-byte header.
		int rate = 8000, n = (int) (rate * Math.max(0.5, Math.min(seconds, 120)));
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(UTF8)).putInt(36 + n).put("WAVEfmt ".getBytes(UTF8)).putInt(16).putShort((short) 1).putShort((short) 1)
		 .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes(UTF8)).putInt(n);
		for (int i = 0; i < n; i++)
			b.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / rate) * Math.min(1, Math.min(i, n - i) / 400.0)));
		return b.array();
	}

	static Map<String, String> parseQuery(String q) {
		Map<String, String> m = new LinkedHashMap<>();
		if (q == null || q.isEmpty())
			return m;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, UTF8), URLDecoder.decode(v, UTF8));
		}
		return m;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed-messages.json");
		if (seed.isFile())
			s.seedMessages(seed);
		System.out.println("Stub server at " + s.baseUrl() + " (pubnub.origin=" + s.pubnubOrigin() + ")");
	}

	static final class Req {
		final HttpExchange ex;
		final String method;
		final List<String> seg = new ArrayList<>();
		final Map<String, String> query;
		final byte[] body;
		boolean sent;
		int status;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod();
			for (String p : ex.getRequestURI().getRawPath().split("/"))
				if (!p.isEmpty())
					seg.add(URLDecoder.decode(p.replace("+", "%2B"), UTF8));
			query = parseQuery(ex.getRequestURI().getRawQuery());
			body = ex.getRequestBody().readAllBytes();
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		String text() {
			return new String(body, UTF8);
		}

		JsonObject json() {
			JsonElement e = body.length == 0 ? null : new JsonParser().parse(text());
			if (e != null && !e.isJsonObject() && !e.isJsonNull())
				throw new IllegalStateException("JSON object expected");
			return e == null || e.isJsonNull() ? new JsonObject() : e.getAsJsonObject();
		}

		void json(int code, JsonElement e) throws IOException {
			send(code, "application/json; charset=utf-8", e.toString().getBytes(UTF8));
		}

		void ok() throws IOException {
			send(200, null, new byte[0]);
		}

		void send(int code, String type, byte[] data, String... headers) throws IOException {
			sent = true;
			status = code;
			if (type != null)
				ex.getResponseHeaders().set("Content-Type", type);
			for (int i = 0; i + 1 < headers.length; i += 2)
				ex.getResponseHeaders().set(headers[i], headers[i + 1]);
			ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
			if (data.length > 0)
				try (OutputStream o = ex.getResponseBody()) {
					o.write(data);
				}
		}
	}
}
