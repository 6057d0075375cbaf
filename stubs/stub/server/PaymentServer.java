/*
 * Stand-in for the game's payment (billing) server, which is not here. It listens on loopback only.
 * The order call (url.chg's now_use_url and cmg_url, any path ending in "order") answers the
 * currency and a new order id per call; the charge endpoints of the own-server card shops (paths
 * under /card/) answer unpaid, with a message, unless a test's own call to setPaid(true) says
 * otherwise. The Alipay shops' order calls (under /alipay/) answer the order for the Alipay client,
 * signed with the stand-in's own key: its content and sign apart, or (path ending "baidu") as one
 * signed string. It also takes proxy-style requests (an absolute URI in the request line), so the
 * shipped URLs keep their example hosts and reach it once HttpClientUtil.setProxy points at it.
 * It also stands in for the shops' own endpoints and the partners' pages behind them: MyCard
 * (/mycardpoint/..., /mycardbilling/...: its pay page ends at once on its result page, unpaid
 * unless set paid), Tenpay (/tenpay/...: an order token), GameBar (/gamebar/...: binds a given
 * platform user) and JuLe (/jule/...: exchanges the user's money only when set paid).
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
	public static final String MYCARD_UNPAID = "尚未完成付款";
	public static final String MYCARD_PAID = "付款成功，點數將轉入遊戲";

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
			JSONObject answer = null;
			String text = null;
			boolean user = !form.getOrDefault("platUserId", "").isEmpty();
			String order = String.valueOf(orders.incrementAndGet());
			if (path.startsWith("/mycardpoint/auth")) {
				answer = new JSONObject().put("status", 1).put("backurl", "mycardpoint/back")
						.put("url", "http://pay.example/mycardpoint/back?order=" + order);
			} else if (path.startsWith("/mycardpoint/back")) {
				text = paid ? MYCARD_PAID : MYCARD_UNPAID;
			} else if (path.startsWith("/mycardbilling/goods")) {
				answer = new JSONObject().put("status", 1).put("goods_num", 2)
						.put("good1", new JSONObject("{good_money:150,good_name:'150點',good_id:'P150'}"))
						.put("good2", new JSONObject("{good_money:300,good_name:'300點',good_id:'P300'}"));
			} else if (path.startsWith("/mycardbilling/types")) {
				answer = new JSONObject().put("status", 1).put("types_num", 1).put("type1",
						new JSONObject().put("type_id", "T" + form.get("proId")).put("type_name", "電信小額付費"));
			} else if (path.startsWith("/mycardbilling/auth")) {
				answer = new JSONObject().put("status", 1).put("success_url", "mycardbilling/success")
						.put("failed_url", "mycardbilling/failed").put("data_url", "mycardbilling/data")
						.put("url", "http://pay.example/mycardbilling/" + (paid ? "success" : "failed")
								+ "?order=" + order);
			} else if (path.startsWith("/mycardbilling/")) {
				text = "";
			} else if (path.startsWith("/tenpay/")) {
				answer = new JSONObject().put("status", "1").put("order", new JSONObject()
						.put("token_id", "T" + order).put("bargainor_id", "B1"));
			} else if (path.startsWith("/gamebar/")) {
				text = user ? "success" : "fail";
			} else if (path.startsWith("/jule/")) {
				text = paid && user ? "success" : "fail";
			} else if (path.endsWith("order")) {
				answer = new JSONObject().put("gold_name", "金币").put("gold_rate", 10)
						.put("orderId", order);
			} else if (path.startsWith("/card/") && paid) {
				answer = new JSONObject().put("status", 1).put("msg", "充值成功")
						.put("orderid", order);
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
			if (text != null) {
				GameUpdateServer.reply(ex, 200, "text/html; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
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
