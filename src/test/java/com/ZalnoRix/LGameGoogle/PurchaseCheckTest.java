/*
 * Runs a local JDK HttpServer and points HttpRequest at it through the lgame.server property. It
 * then checks that MainActivity's purchase checks send the expected requests and turn the answers
 * into one-element arrays. The handler records each request's URI and body in seen and picks its
 * answer from the path.
 */
package com.ZalnoRix.LGameGoogle;

import static com.ZalnoRix.LGameGoogle.Host.*;
import static org.junit.Assert.*;

import com.android.vending.billing.UnpaidBillingService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckTest {
	HttpServer server;
	List<String> seen = new CopyOnWriteArrayList<>();
	/**
	 * The answer to the purchase lookup; a test changes it while the server thread reads it, hence
	 * volatile.
	 */
	volatile String purchaseAnswer = "{\"purchaseState\":0}";

	// The tests' own servers: they answer paid.
	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the property.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			seen.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes()));
			// /token answers with an access token, /queryTrans with a status, and any other path
			// with purchaseAnswer.
			byte[] answer = (path.endsWith("/token") ? "{\"access_token\":\"AT1\"}"
					: path.endsWith("/queryTrans") ? "{\"status\":\"200\"}" : purchaseAnswer).getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.setProperty("lgame.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stop() {
		// Cleared so that HttpRequest in other tests uses the URLs it is given.
		System.clearProperty("lgame.server");
		server.stop(0);
	}

	@Test
	public void playPurchaseIsCheckedWithAnAccessToken() {
		MainActivity activity = start("th", new UnpaidBillingService()).get();
		// The token request comes first, and its AT1 goes into the purchase lookup as
		// access_token; purchaseState 0 gives "1".
		assertArrayEquals(new String[] { "1" }, activity.RequestVerifyPurchase("zs_gold", "tok1"));
		assertEquals(Arrays.asList(
				"/oauth2/v4/token client_secret=YOUR_CLIENT_SECRET&grant_type=refresh_token&refresh_token=YOUR_REFRESH_TOKEN&client_id=YOUR_CLIENT_ID",
				"/androidpublisher/v2/applications/com.ZalnoRix.LGameGoogle/purchases/products/zs_gold/tokens/tok1?access_token=AT1 "),
				seen);

		// An answer that is not JSON must give "0" rather than an exception.
		purchaseAnswer = "<html>busy</html>";
		assertArrayEquals(new String[] { "0" }, activity.RequestVerifyPurchase("zs_gold", "tok1"));
	}

	@Test
	public void bluePayTransactionIsQueriedSigned() {
		MainActivity activity = start("id", new UnpaidBillingService()).get();
		// With 0 as the first argument, no request is sent and the answer is "0".
		assertArrayEquals(new String[] { "0" }, activity.RequestVerifyPurchaseForBluePay(0, "T77"));
		assertTrue(seen.isEmpty());

		// With 1, the query carries the transaction id and an encrypt value, and the server's
		// status 200 is returned.
		assertArrayEquals(new String[] { "200" }, activity.RequestVerifyPurchaseForBluePay(1, "T77"));
		assertEquals(Arrays.asList("/thaiCharge/service/queryTrans?operatorId=9&productid=YOUR_BLUEPAY_PRODUCT_ID"
				+ "&t_id=T77&encrypt=2dfa40d51336f9e4a774d8fc863d39a9 "), seen);
	}
}
