// Stand-in for the photo service's API and sign-in page, which can't be had here: an HTTP server on
// 127.0.0.1 that answers the app's requests from the users and media in api-data.json beside this
// file, issues its own access tokens at sign-in and serves generated images. The start and the
// tests run it in their own process; main() runs it alone and prints its address.
package photoservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * handle routes each request by path: names ending in .png get a generated 64-by-64 image coloured
 * from the path's hash, and .mp4 names get the path itself as body. /accounts/login/ shows a
 * sign-in form; a POST with a matching username and password stores a fresh token for that user
 * and redirects to redirect_uri with the token in the fragment. Other paths need a known
 * access_token and get JSON built from the loaded data, or status fail for an unknown path, token
 * or user id. Tokens live only in memory, and the synchronized handle lets requests touch them one
 * at a time.
 */
public class ApiServer implements HttpHandler {
	static class Account {
		long pk;
		String username, full_name, password;
		boolean is_private;
		List<Long> following;
	}

	static class Media {
		long user;
		String type, caption;
		List<String> tags;
		int likes;
	}

	static class Data {
		List<Account> users;
		List<Media> media;
	}

	private final Data data;
	private final Map<String, Long> tokens = new HashMap<>();
	private final HttpServer server;

	public ApiServer(int port) throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream("api-data.json")) {
			data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + UUID.randomUUID() + "; Path=/");
		if (path.endsWith(".png")) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(new Color(path.hashCode() & 0xffffff));
			graphics.fillRect(8, 8, 48, 48);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(exchange, 200, "image/png", png.toByteArray());
		} else if (path.endsWith(".mp4")) {
			send(exchange, 200, "video/mp4", path.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/accounts/login/")) {
			login(exchange, query);
		} else {
			Long me = tokens.get(query.get("access_token"));
			Map<String, Object> answer = null;
			try {
				answer = me == null ? null : answer(path.split("/"), query.get("q"), account(me));
			} catch (RuntimeException unknown) {
				// an id that is no number or no user's
			}
			if (answer == null) {
				answer = new LinkedHashMap<>();
				answer.put("status", "fail");
			}
			send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Map<String, Object> answer(String[] path, String q, Account me) {
		String what = String.join("/", path);
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("status", "ok");
		if (what.equals("/users/search")) {
			answer.put("users", users(u -> contains(u.username, q) || contains(u.full_name, q)));
		} else if (what.equals("/tags/search")) {
			Map<String, Integer> counts = new TreeMap<>();
			for (Media m : data.media) {
				for (String tag : m.tags) {
					if (contains(tag, q)) {
						counts.merge(tag, 1, Integer::sum);
					}
				}
			}
			List<Map<String, Object>> results = new ArrayList<>();
			for (Map.Entry<String, Integer> tag : counts.entrySet()) {
				Map<String, Object> result = new LinkedHashMap<>();
				result.put("name", tag.getKey());
				result.put("media_count", tag.getValue());
				results.add(result);
			}
			answer.put("results", results);
		} else if (what.equals("/feed/timeline")) {
			answer.put("items", media(m -> me.following.contains(m.user), false));
		} else if (what.equals("/feed/popular")) {
			answer.put("items", media(m -> true, true));
		} else if (what.startsWith("/feed/tag/")) {
			answer.put("items", media(m -> m.tags.contains(path[3]), false));
		} else if (what.startsWith("/feed/user/")) {
			long pk = account(Long.parseLong(path[3])).pk;
			answer.put("items", media(m -> m.user == pk, false));
		} else if (path.length == 4 && what.endsWith("/info")) {
			answer.put("user", user(account(Long.parseLong(path[2]))));
		} else if (path.length == 4 && what.startsWith("/friendships/")) {
			Account of = account(Long.parseLong(path[2]));
			answer.put("users", path[3].equals("following") ? users(u -> of.following.contains(u.pk))
					: users(u -> u.following.contains(of.pk)));
		} else {
			return null;
		}
		return answer;
	}

	private Account account(long pk) {
		for (Account account : data.users) {
			if (account.pk == pk) {
				return account;
			}
		}
		throw new IllegalArgumentException("no user " + pk);
	}

	private static boolean contains(String text, String q) {
		return q != null && text.toLowerCase().contains(q.toLowerCase());
	}

	private List<Map<String, Object>> users(Predicate<Account> which) {
		return data.users.stream().filter(which).map(this::user).collect(Collectors.toList());
	}

	private Map<String, Object> user(Account account) {
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("pk", account.pk);
		user.put("username", account.username);
		user.put("full_name", account.full_name);
		user.put("profile_pic_url", url() + "pic/" + account.pk + ".png");
		user.put("is_private", account.is_private);
		user.put("media_count", data.media.stream().filter(m -> m.user == account.pk).count());
		user.put("follower_count", data.users.stream().filter(u -> u.following.contains(account.pk)).count());
		user.put("following_count", account.following.size());
		return user;
	}

	private List<Map<String, Object>> media(Predicate<Media> which, boolean popularFirst) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (int id = 0; id < data.media.size(); id++) {
			Media m = data.media.get(id);
			if (which.test(m)) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("likes", m.likes);
				item.put("type", m.type);
				item.put("username", account(m.user).username);
				item.put("image_url", url() + "media/" + id + ".png");
				if (m.type.equals("video")) {
					item.put("low_bandwidth_url", url() + "media/" + id + ".mp4");
				}
				item.put("caption", m.caption);
				item.put("tags", m.tags);
				items.add(item);
			}
		}
		if (popularFirst) {
			items.sort(Comparator.comparing(item -> -(Integer) item.get("likes")));
		}
		return items;
	}

	private void login(HttpExchange exchange, Map<String, String> query) throws IOException {
		String error = "";
		if (exchange.getRequestMethod().equals("POST")) {
			Map<String, String> entered = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			for (Account account : data.users) {
				if (account.username.equals(entered.get("username")) && account.password.equals(entered.get("password"))) {
					String token = UUID.randomUUID().toString();
					tokens.put(token, account.pk);
					exchange.getResponseHeaders().add("Location",
							query.get("redirect_uri") + "#access_token=" + token + "&user_id=" + account.pk);
					send(exchange, 302, "text/plain", new byte[0]);
					return;
				}
			}
			error = "<p>Wrong username or password</p>";
		}
		String page = "<html><body>" + error + "<form method='post'>"
				+ "<input name='username'><input name='password' type='password'>"
				+ "<input type='submit' value='Sign in'></form></body></html>";
		send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> values = new HashMap<>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return values;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
