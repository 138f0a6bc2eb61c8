/*
 * Stand-in for the web page that tells a phone its public address (ConnectionChangeReceiver.getLocalHost);
 * it is not the real page. Loopback only. Run from the project folder:
 *   java stubs/PublicAddress.java URL
 * It listens on the port of URL (the app's setting localhost.url) and answers every request with an
 * HTTP 200 whose body holds the address the request came from between "[" and "]". It prints each
 * question it answers.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class PublicAddress {
	static final String HOST = "127.0.0.1";

	public static void main(String[] args) throws Exception {
		int port = URI.create(args[0]).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 50);
		server.createContext("/", PublicAddress::answer);
		server.start();
		System.out.println("[address] public address lookup on " + HOST + ":" + port);
	}

	static void answer(HttpExchange exchange) throws IOException {
		String address = exchange.getRemoteAddress().getAddress().getHostAddress();
		byte[] body = ("Your address is [" + address + "]\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		System.out.println("[address] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
				+ ": answered " + address);
	}
}
