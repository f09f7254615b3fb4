package pt.ixvilix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stand-in for the kiosk web service, which can't be had here: a small HTTP server on this
 * machine. It serves a data folder holding one folder per edition, named by the edition's id, with
 * edition.properties (name, date, description as HTML, cover page number), an optional index.txt
 * (one entry a line: page, title and description, tab separated) and the pages pageN.jpg with
 * their thumbnails thumbN.jpg. Every answer is computed from that folder:
 * <ul>
 * <li>GET /services/kiosk: the editions, as a JSON array;</li>
 * <li>GET /services/edition?id=N: the pages and index entries of edition N;</li>
 * <li>GET /editions/N/pageM.jpg and /editions/N/thumbM.jpg: the images.</li>
 * </ul>
 * Anything else, an unknown edition among them, gets 404.
 */
@SuppressWarnings("unchecked")
public class KioskService {
	private static final Pattern IMAGE = Pattern.compile("/editions/(\\d+)/((page|thumb)\\d+\\.jpg)");
	private static final Pattern PAGE = Pattern.compile("page(\\d+)\\.jpg");

	private final HttpServer server;
	private final File dataDir;

	public KioskService(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "application/json; charset=UTF-8";
		byte[] body = null;
		Matcher image = IMAGE.matcher(path);
		if (path.equals("/services/kiosk")) {
			body = kiosk().toJSONString().getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/services/edition") && String.valueOf(exchange.getRequestURI().getQuery()).matches("id=\\d+")) {
			JSONObject edition = edition(new File(dataDir, exchange.getRequestURI().getQuery().substring(3)));
			body = edition == null ? null : edition.toJSONString().getBytes(StandardCharsets.UTF_8);
		} else if (image.matches() && new File(dataDir, image.group(1) + "/" + image.group(2)).isFile()) {
			type = "image/jpeg";
			body = Files.readAllBytes(new File(dataDir, image.group(1) + "/" + image.group(2)).toPath());
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/** The editions, in the order of their ids. */
	private JSONArray kiosk() throws IOException {
		List<Long> ids = new ArrayList<Long>();
		File[] folders = dataDir.listFiles();
		for (File folder : folders == null ? new File[0] : folders)
			if (folder.getName().matches("\\d+") && new File(folder, "edition.properties").isFile())
				ids.add(Long.valueOf(folder.getName()));
		Collections.sort(ids);
		JSONArray editions = new JSONArray();
		for (Long id : ids) {
			Properties info = info(new File(dataDir, id.toString()));
			Long cover = Long.valueOf(info.getProperty("cover"));
			JSONObject edition = new JSONObject();
			edition.put("id", id);
			edition.put("cover", cover);
			edition.put("name", info.getProperty("name"));
			edition.put("date", info.getProperty("date"));
			edition.put("description", info.getProperty("description"));
			edition.put("lastmodified", String.valueOf(new File(dataDir, id + "/thumb" + cover + ".jpg").lastModified()));
			editions.add(edition);
		}
		return editions;
	}

	/** The pages, in the order of their numbers, and the index entries of one edition. */
	private JSONObject edition(File folder) throws IOException {
		if (!new File(folder, "edition.properties").isFile())
			return null;
		List<Long> numbers = new ArrayList<Long>();
		for (String name : folder.list()) {
			Matcher page = PAGE.matcher(name);
			if (page.matches())
				numbers.add(Long.valueOf(page.group(1)));
		}
		Collections.sort(numbers);
		JSONArray pages = new JSONArray();
		for (Long number : numbers) {
			File high = new File(folder, "page" + number + ".jpg"), thumb = new File(folder, "thumb" + number + ".jpg");
			JSONObject page = new JSONObject();
			page.put("number", number);
			page.put("high_size", String.valueOf(high.length()));
			page.put("thumb_size", String.valueOf(thumb.length()));
			page.put("lastmodified", String.valueOf(Math.max(high.lastModified(), thumb.lastModified())));
			pages.add(page);
		}
		JSONArray indexes = new JSONArray();
		File index = new File(folder, "index.txt");
		if (index.isFile())
			for (String line : Files.readAllLines(index.toPath(), StandardCharsets.UTF_8)) {
				String[] fields = line.split("\t");
				if (fields.length < 3)
					continue;
				JSONObject entry = new JSONObject();
				entry.put("page", Long.valueOf(fields[0]));
				entry.put("title", fields[1]);
				entry.put("description", fields[2]);
				indexes.add(entry);
			}
		JSONObject edition = new JSONObject();
		edition.put("pages", pages);
		edition.put("indexes", indexes);
		return edition;
	}

	private static Properties info(File folder) throws IOException {
		Properties info = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(folder, "edition.properties")), StandardCharsets.UTF_8)) {
			info.load(in);
		}
		return info;
	}
}
