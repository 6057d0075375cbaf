/*
 * Stand-in for the game's payment (billing) server, which is not here. It listens on loopback only.
 * The order call (url.chg's now_use_url and cmg_url, any path ending in "order") answers the
 * currency and a new order id per call; the charge endpoints of the own-server card shops (paths
 * under /card/) answer unpaid, with a message, unless a test's own call to setPaid(true) says
 * otherwise. The Alipay shops' order calls (under /alipay/) answer the order for the Alipay client,
 * signed with the stand-in's own key: its content and sign apart, or (path ending "baidu") as one
 * signed string. It also takes proxy-style requests (an absolute URI in the request line), so the
 * shipped URLs keep their example hosts and reach it once HttpClientUtil.setProxy points at it.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class PaymentServer {

	public static final String UNPAID = "该卡尚未支付成功，请核对卡号和密码";

	/** "path form" of each request, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private final AtomicLong orders = new AtomicLong(System.currentTimeMillis() / 1000);
	private volatile boolean paid;
	private PrivateKey orderKey;

	public PaymentServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String host() {
		return server.getAddress().getAddress().getHostAddress();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Only a test sets this: the card charges then answer paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String sign(String content) throws Exception {
		if (orderKey == null) {
			KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
			keys.initialize(1024);
			orderKey = keys.generateKeyPair().getPrivate();
		}
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(orderKey);
		signer.update(content.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signer.sign());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> form = GameUpdateServer.parse(new String(ex.getRequestBody()
				.readAllBytes(), StandardCharsets.UTF_8));
		requests.add(path + " " + form);
		try {
			JSONObject answer;
			if (path.endsWith("order")) {
				answer = new JSONObject().put("gold_name", "金币").put("gold_rate", 10)
						.put("orderId", String.valueOf(orders.incrementAndGet()));
			} else if (path.startsWith("/card/") && paid) {
				answer = new JSONObject().put("status", 1).put("msg", "充值成功")
						.put("orderid", String.valueOf(orders.incrementAndGet()));
			} else if (path.startsWith("/card/")) {
				answer = new JSONObject().put("status", 0).put("msg", UNPAID);
			} else if (path.startsWith("/alipay/")) {
				String content = "out_trade_no=\"" + orders.incrementAndGet() + "\"&subject=\""
						+ form.get("subject") + "\"&body=\"" + form.get("body") + "\"&total_fee=\""
						+ form.get("total_fee") + "\"";
				String sign = sign(content);
				answer = new JSONObject().put("status", "1").put("msg", path.endsWith("baidu")
						? content + "&sign=\"" + sign + "\"&sign_type=\"RSA\""
						: new JSONObject().put("content", URLEncoder.encode(content, "UTF-8"))
								.put("sign", sign));
			} else {
				GameUpdateServer.reply(ex, 404, "text/plain", new byte[0]);
				return;
			}
			GameUpdateServer.reply(ex, 200, "application/json; charset=UTF-8", answer.toString()
					.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			GameUpdateServer.reply(ex, 500, "text/plain", String.valueOf(e).getBytes(
					StandardCharsets.UTF_8));
		}
	}
}
