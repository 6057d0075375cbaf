/*
 * Stand-in for Downjoy's payment web server, which is outside and not here. It listens on loopback
 * only and takes proxy-style requests, so the shipped example host reaches it through a proxy
 * setting. Its payment page checks the query's verstring, the MD5 of the fields in order with the
 * merchant key it was given: a wrong one gets an error page. A right one gets the order's page,
 * unpaid, which the user leaves with Back; only after a test's own setPaid(true) does the page
 * answer as paid, redirecting to the query's bakurl with the order's fields.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public class DownjoyServer {

	private static final String[] SIGNED = { "mid", "gid", "sid", "uif", "utp", "eif", "bakurl",
			"timestamp" };

	private final HttpServer server;
	private final String merchantKey;
	private volatile boolean paid;

	public DownjoyServer(String merchantKey) throws IOException {
		this.merchantKey = merchantKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public InetSocketAddress address() {
		return server.getAddress();
	}

	/** Only a test sets this: the payment page then answers paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> query = GameUpdateServer.parse(ex.getRequestURI().getRawQuery());
		StringBuilder signed = new StringBuilder();
		for (String field : SIGNED) {
			signed.append(field).append('=').append(query.get(field)).append('&');
		}
		String page;
		if (!md5(signed + "merchantkey=" + merchantKey).equals(query.get("verstring"))) {
			page = "签名错误";
		} else if (paid) {
			ex.getResponseHeaders().set("Location", query.get("bakurl") + "?eif="
					+ URLEncoder.encode(query.get("eif"), "UTF-8") + "&result=1");
			GameUpdateServer.reply(ex, 302, "text/plain", new byte[0]);
			return;
		} else {
			page = "订单 " + query.get("eif") + " 尚未支付";
		}
		GameUpdateServer.reply(ex, 200, "text/html; charset=UTF-8", ("<html><body>" + page
				+ "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(
					StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
