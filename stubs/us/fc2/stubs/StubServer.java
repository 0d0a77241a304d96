/*
 * Stand-in for the blog service's servers (blog API, ranking API, apps API), which cannot be had
 * here. One HTTP server on 127.0.0.1 that the JVM uses as its HTTP proxy, so the app's host names
 * stay: it answers by path, building every answer from the data folder it is given and from the
 * request's own parameters.
 *
 * Data folder:
 *   entries.txt  url, title, blog_id, blog_title, minutes ago, genre, pv, thumbnail URL (tabs)
 *   blogs.txt    blog_id, blogname, url, genre, sub-genre, rank, yesterday_rank (tabs)
 *   apps.json    the array of apps for the apps API
 *   unreachable.txt (optional) addresses, without query, that answer 503
 *   any other file: served at its path below the folder, whatever the host (images)
 * A missing data file answers 500; anything else 404. Port 0 takes a free one.
 */
package us.fc2.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubServer implements HttpHandler {
	private final File data;
	private final HttpServer server;

	public StubServer(File data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Points this JVM's HTTP connections at the server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port()));
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		Map<String, String> query = parseQuery(uri.getRawQuery());
		int status = 200;
		String type = "text/xml; charset=UTF-8";
		byte[] body;
		try {
			String address = "http://" + uri.getHost() + path;
			if (rows("unreachable.txt", true).stream().anyMatch(row -> row[0].equals(address))) {
				status = 503;
				body = new byte[0];
			}
			else if (path.endsWith("/featured_entries.php")) {
				body = entries(query, null);
			}
			else if (path.endsWith("/get_blog_recent_entries.php")) {
				body = entries(query, query.get("id"));
			}
			else if (path.endsWith("/blogranking.php") || path.endsWith("/smartphone_ranking.php")) {
				body = ranking(query);
			}
			else if (path.length() > 1 && !path.endsWith("/") && new File(data, path).isFile()) {
				type = Files.probeContentType(new File(data, path).toPath());
				body = Files.readAllBytes(new File(data, path).toPath());
			}
			else if (query.containsKey("lang")) {
				// The apps API: the one request that no other route takes.
				type = "application/json; charset=UTF-8";
				String apps = new String(Files.readAllBytes(new File(data, "apps.json").toPath()), StandardCharsets.UTF_8);
				body = ("{\"official_apps\": " + apps + "}").getBytes(StandardCharsets.UTF_8);
			}
			else {
				status = 404;
				body = new byte[0];
			}
		}
		catch (IOException e) {
			status = 500;
			body = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Featured entries, or one blog's when blogId is given: newest first, cut by start and num. */
	private byte[] entries(Map<String, String> query, String blogId) throws IOException {
		List<String[]> rows = rows("entries.txt", false);
		List<String> genres = query.containsKey("genre") ? Arrays.asList(query.get("genre").split(",")) : null;
		rows.sort(Comparator.comparingInt(row -> Integer.parseInt(row[4])));

		// range "a-b": the a-th to b-th entry of each genre.
		String[] range = query.getOrDefault("range", "0-" + Integer.MAX_VALUE).split("-");
		Map<String, Integer> perGenre = new HashMap<String, Integer>();
		List<String[]> matched = new ArrayList<String[]>();
		for (String[] row : rows) {
			if ((blogId != null && !row[2].equals(blogId)) || (genres != null && !genres.contains(row[5]))) {
				continue;
			}
			int n = perGenre.merge(row[5], 1, Integer::sum) - 1;
			if (blogId != null || (n >= Integer.parseInt(range[0]) && n < Integer.parseInt(range[1]))) {
				matched.add(row);
			}
		}

		int start = Integer.parseInt(query.getOrDefault("start", "0"));
		int num = Integer.parseInt(query.getOrDefault("num", "20"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(java.util.TimeZone.getTimeZone("JST"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><num>")
				.append(matched.size()).append("</num>\n");
		for (String[] row : matched.subList(Math.min(start, matched.size()), Math.min(start + num, matched.size()))) {
			String date = format.format(new Date(System.currentTimeMillis() - Long.parseLong(row[4]) * 60000L));
			xml.append("<item>");
			tag(xml, "url", row[0]).tag(xml, "title", row[1]).tag(xml, "blog_id", row[2]).tag(xml, "blog_title", row[3])
					.tag(xml, "date", date).tag(xml, "genre", row[5]).tag(xml, "pv", row[6]);
			String thumbnail = row.length > 7 ? row[7] : "";
			xml.append("<thumbnail>");
			tag(xml, "type_72", thumbnail).tag(xml, "type_144", thumbnail).tag(xml, "type_w300", thumbnail).tag(xml, "type_w600", thumbnail);
			xml.append("</thumbnail></item>\n");
		}
		return xml.append("</response>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The blogs of the whole ranking, of one genre or of one sub-genre, in rank order. */
	private byte[] ranking(Map<String, String> query) throws IOException {
		List<String[]> rows = rows("blogs.txt", false);
		rows.sort(Comparator.comparingInt(row -> Integer.parseInt(row[5])));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n");
		for (String[] row : rows) {
			if (!"1".equals(query.get("allranking"))
					&& !row[3].equals(query.get("genre")) && !row[4].equals(query.get("subgenre"))) {
				continue;
			}
			xml.append("<item>");
			tag(xml, "url", row[2]).tag(xml, "blogname", row[1]).tag(xml, "blog_id", row[0])
					.tag(xml, "rank", row[5]).tag(xml, "yesterday_rank", row[6]);
			xml.append("</item>\n");
		}
		return xml.append("</response>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private StubServer tag(StringBuilder xml, String name, String text) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		xml.append('<').append(name).append('>').append(escaped).append("</").append(name).append('>');
		return this;
	}

	/** Tab-separated rows, blank lines and # comments left out. */
	private List<String[]> rows(String name, boolean optional) throws IOException {
		File file = new File(data, name);
		List<String[]> rows = new ArrayList<String[]>();
		if (optional && !file.exists()) {
			return rows;
		}
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return query;
	}
}
