/*
 * Stand-in for the content server (CMS) that the app reads: a small HTTP server on a loopback
 * port, answering by path from the files of a data folder, which it reads again on each request.
 * The app's fixed http://....example/ URLs reach it through the JVM's http.proxyHost and
 * http.proxyPort. Start: java stubs/cms/CmsServer.java PORT DATA_FOLDER
 *
 * Data folder:
 *   messages.txt  one message a line, tab-separated: newsid, date, notification, title, text.
 *                 The date is in the feed's form (dd/MM/yyyy hh:mm a), or a number of hours ago.
 *   banners.txt   one banner a line, tab-separated: id, banner image, full image, url.
 *   contact.xml, about.html, laws.html   served as they are.
 *   images/       the banner and full image files.
 */
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CmsServer {

	private final File dir;
	private final Map<Integer, Integer> views = new ConcurrentHashMap<>();

	private CmsServer(File dir) {
		this.dir = dir;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("CMS stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on the loopback port (0 picks a free one) with the given data folder. */
	public static HttpServer start(int port, File dir) throws IOException {
		CmsServer cms = new CmsServer(dir);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", cms::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0].toLowerCase(Locale.ROOT), kv.length > 1 ? kv[1] : "");
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		int status = 200;
		byte[] body;
		try {
			if (path.contains("/Banners/") || path.contains("/FullImages/")) {
				body = file("images/" + name);
			} else if (name.equals("frmGetContents.aspx")) {
				body = records(messages(), query);
			} else if (name.equals("frmGetBannersDetailed.aspx")) {
				body = records(rows("banners.txt", "id", "banner", "fullimage", "url"), query);
			} else if (name.equals("frmGetContactUs.aspx")) {
				body = file("contact.xml");
			} else if (name.equals("frmGetAbout.aspx")) {
				body = file("about.html");
			} else if (name.equals("frmGetRule.aspx")) {
				body = file("laws.html");
			} else if (name.equals("frmViewCount.aspx")) {
				int id = Integer.parseInt(query.get("id"));
				body = ("{\"id\":" + id + ",\"numberofviews\":" + views.merge(id, 1, Integer::sum) + "}")
						.getBytes(StandardCharsets.UTF_8);
			} else {
				throw new IOException("no such page");
			}
		} catch (IOException | RuntimeException e) {
			status = 404;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private byte[] file(String name) throws IOException {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	private List<Map<String, String>> rows(String file, String... columns) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dir, file).toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank()) {
				continue;
			}
			String[] cells = line.split("\t", columns.length);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < columns.length; i++) {
				row.put(columns[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	private List<Map<String, String>> messages() throws IOException {
		List<Map<String, String>> rows = rows("messages.txt", "newsid", "date", "notification", "title", "text");
		SimpleDateFormat feedDate = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
		for (Map<String, String> row : rows) {
			String date = row.get("date");
			if (date.matches("\\d+")) {
				row.put("date", feedDate.format(new Date(System.currentTimeMillis() - Long.parseLong(date) * 3600000L)));
			}
			row.put("numberofviews", String.valueOf(views.getOrDefault(id(row), 0)));
		}
		return rows;
	}

	/** The newest Count rows whose id is at least MaxID, newest first, as the feed's XML. */
	private byte[] records(List<Map<String, String>> rows, Map<String, String> query) {
		int maxId = Integer.parseInt(query.getOrDefault("maxid", "0"));
		int count = Integer.parseInt(query.getOrDefault("count", "100"));
		rows.removeIf(row -> id(row) < maxId);
		rows.sort((a, b) -> Integer.compare(id(b), id(a)));
		// Indented, one element a line.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<records>");
		for (Map<String, String> row : rows.subList(0, Math.min(count, rows.size()))) {
			sb.append("\n\t<record>");
			row.forEach((k, v) -> sb.append("\n\t\t<").append(k).append('>').append(escape(v)).append("</").append(k).append('>'));
			sb.append("\n\t</record>");
		}
		return sb.append("\n</records>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The row's id; one that is not a number sorts as the newest, so a bad id reaches the app. */
	private static int id(Map<String, String> row) {
		String id = row.containsKey("newsid") ? row.get("newsid") : row.get("id");
		return id.trim().matches("-?\\d+") ? Integer.parseInt(id.trim()) : Integer.MAX_VALUE;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
