/*
 * Stand-in for the news portal, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to a free loopback port. It answers each GET with the file of its
 * data folder that one rule names: the request's path without its leading slash, then "?" and the
 * query when there is one, with every character other than a letter, digit, dot or dash turned
 * into "_" (GET /news/feed?cat=61 reads news_feed_cat_61). Anything else is 404.
 * The app's URLs stay on the portal's host: useAsProxy points the JVM's http proxy at this server.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class PortalServer {

	/** The sample data beside this file */
	public static final File SAMPLE_DATA = new File("stubs/portal/data");

	private final HttpServer server;

	public PortalServer(final File dataDir) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			URI uri = exchange.getRequestURI();
			String name = uri.getRawPath().substring(1) + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
			File file = new File(dataDir, name.replaceAll("[^A-Za-z0-9.-]", "_"));
			byte[] body = "GET".equals(exchange.getRequestMethod()) && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(getPort()));
	}

	public void stop() {
		server.stop(0);
	}
}
