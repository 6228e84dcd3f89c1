// Stand-in for the servers that the purchase checks ask (sign-in and billing services, not
// rebuilt): Google's OAuth token endpoint, Google Play's publisher API and BluePay's transaction
// query, on one loopback HTTP server. It answers unpaid: a token for a refresh-token grant,
// purchaseState 1 (canceled) for every purchase, status 603 (not paid) for every transaction.
// Point the system property lgame.server at base().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PurchaseServers {
	private final HttpServer server;
	private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

	public PurchaseServers() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int code = 200;
		String answer;
		if (path.endsWith("/token") && body.contains("grant_type=refresh_token")) {
			String token = UUID.randomUUID().toString();
			issuedTokens.add(token);
			answer = "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}";
		} else if (path.contains("/purchases/products/")
				&& issuedTokens.contains(query.replaceFirst(".*access_token=", ""))) {
			answer = "{\"kind\":\"androidpublisher#productPurchase\",\"purchaseState\":1}";
		} else if (path.endsWith("/queryTrans") && query.contains("encrypt=")) {
			answer = "{\"status\":603}";
		} else {
			code = path.endsWith("/token") ? 400 : 401;
			answer = "{\"error\":\"refused\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
