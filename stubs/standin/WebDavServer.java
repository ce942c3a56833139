/*
 * Stand-in for a WebDAV server, which can't be had here: serves one local folder on 127.0.0.1 for
 * MKCOL, PUT, GET and DELETE, the calls WebDavAccess and ResourceResolver make.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WebDavServer {

	private final File root;
	private final HttpServer server;

	/**
	 * Starts serving the folder on a free port of 127.0.0.1.
	 */
	public WebDavServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath());
		byte[] body = exchange.getRequestBody().readAllBytes();
		switch (exchange.getRequestMethod()) {
		case "MKCOL":
			// 405: exists already, 409: its parent is missing
			reply(exchange, file.exists() ? 405 : !file.getParentFile().isDirectory() ? 409 : file.mkdir() ? 201 : 500, null);
			break;
		case "PUT":
			if (!file.getParentFile().isDirectory()) {
				reply(exchange, 409, null);
			} else {
				boolean bExisted = file.exists();
				Files.write(file.toPath(), body);
				reply(exchange, bExisted ? 204 : 201, null);
			}
			break;
		case "GET":
			reply(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
			break;
		case "DELETE":
			reply(exchange, file.exists() && file.delete() ? 204 : 404, null);
			break;
		default:
			reply(exchange, 501, null);
		}
	}

	private static void reply(HttpExchange exchange, int iStatus, byte[] body) throws IOException {
		exchange.sendResponseHeaders(iStatus, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		}
		exchange.close();
	}
}
