package gateway;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the payment gateway (a payment service that can't be had here): a small HTTP
 * server on 127.0.0.1 answering the twelve pages that NetConnection posts to, in the JSON that
 * NetAnalytic reads, each reply computed from its request. It also serves the QR placeholder
 * images of scan-code orders and the help and agreement pages.
 *
 * Nothing is paid by default: orderPayment and confirmsubmit answer a not-paid code and
 * queryOrderState answers state "0". Only a test's own call to markPaid marks an order paid.
 */
public class GatewayStandIn {

	private static final String[] CHANNELS = {"100002", "100003", "100004", "100005", "100006", "100022"};
	private static final String[] ORDER_FIELDS = {"merid", "mername", "policyid", "merorderid", "paymoney",
			"productname", "productdesc", "userid", "username", "email", "phone", "extra", "custom", "md5"};
	private static final int[] PHONE_CARDS = {10, 20, 30, 50, 100, 200, 300, 500};
	private static final Object[][] GAME_CARDS = {
			{"骏网一卡通", "JW", "0002", new int[]{5, 10, 30, 50, 100}},
			{"盛大卡", "SD", "0003", new int[]{10, 30, 50, 100}},
			{"征途卡", "ZT", "0004", new int[]{20, 50, 100, 300}}};

	private static final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());
	private static final Map<String, String> merorderidOf = Collections.synchronizedMap(new HashMap<String, String>());
	private static final Map<String, Map<String, String>> lastRequests =
			Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	private static final AtomicInteger orderCount = new AtomicInteger();

	private final HttpServer server;
	private final String base;
	private final Gson gson = new Gson();

	private GatewayStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/service/";
		server.createContext("/service/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	/** Starts a stand-in on a free port of 127.0.0.1. */
	public static GatewayStandIn start() throws IOException {
		return new GatewayStandIn();
	}

	/** The address that NetConnection's pages go under, e.g. http://127.0.0.1:PORT/service/ */
	public String url() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** For tests only: marks the merchant's order paid. */
	public static void markPaid(String merorderid) {
		paid.add(merorderid);
	}

	/** The parameters of the last post to a page, e.g. "orderPayment.jsp". */
	public static Map<String, String> lastRequest(String page) {
		return lastRequests.get(page);
	}

	/** The merchant's signing key, as orderDataCheck hands it out. */
	private static String md5key(String merid) {
		return md5("md5key-" + merid).substring(0, 16);
	}

	/** The order's DES key, as orderDataCheck hands it out. */
	private static String deskey(String merid, String merorderid) {
		return md5("deskey-" + merid + "-" + merorderid).substring(0, 8);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/service/".length());
		byte[] body;
		String type = "application/json; charset=UTF-8";
		if (path.startsWith("qr/") && path.endsWith(".png")) {
			body = qrImage(path);
			type = "image/png";
		} else if (path.startsWith("protocol/")) {
			body = ("<html><body><h1>" + path + "</h1></body></html>").getBytes("UTF-8");
			type = "text/html; charset=UTF-8";
		} else if (path.startsWith("app/")) {
			String page = path.substring(4);
			Map<String, String> p = form(exchange.getRequestBody());
			lastRequests.put(page, p);
			Map<String, Object> reply = answer(page, p);
			if (reply == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = gson.toJson(reply).getBytes("UTF-8");
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private Map<String, Object> answer(String page, Map<String, String> p) {
		String merid = p.get("merid");
		if ("orderDataCheck.jsp".equals(page)) {
			return orderDataCheck(p);
		}
		if ("phoneCardMoney.jsp".equals(page) || "gameCardType.jsp".equals(page)) {
			if (!signed(p, "merid=" + merid + "&paymoney=" + p.get("paymoney"))) {
				return refuse("1002", "签名错误");
			}
			long money = toLong(p.get("paymoney"));
			Map<String, Object> reply = ok("查询成功");
			if ("phoneCardMoney.jsp".equals(page)) {
				List<String> faces = new ArrayList<String>();
				for (int face : PHONE_CARDS) {
					if (face * 100L >= money) {
						faces.add(String.valueOf(face));
					}
				}
				reply.put("phonecardmoney", faces);
			} else {
				List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
				for (Object[] card : GAME_CARDS) {
					for (int value : (int[]) card[3]) {
						if (value * 100L >= money) {
							Map<String, Object> entry = new LinkedHashMap<String, Object>();
							entry.put("stockname", card[0]);
							entry.put("stockid", card[1]);
							entry.put("bizclass", card[2]);
							entry.put("quotavalue", value);
							cards.add(entry);
						}
					}
				}
				reply.put("gamecardtype", cards);
			}
			return reply;
		}
		if ("paymentOrders.jsp".equals(page) || "scanCodeOrders.jsp".equals(page)
				|| "thirdPartyPayOrders.jsp".equals(page)) {
			String cardtype = p.get("cardtype");
			List<String> allowed = "paymentOrders.jsp".equals(page) ? Arrays.asList("1", "2") : Arrays.asList("5", "6");
			if (!allowed.contains(cardtype)) {
				return refuse("1004", "不支持的cardtype:" + cardtype);
			}
			String orderid = "GW" + System.currentTimeMillis() + orderCount.incrementAndGet();
			merorderidOf.put(orderid, p.get("merorderid"));
			Map<String, Object> reply = ok("下单成功");
			reply.put("orderid", orderid);
			if ("scanCodeOrders.jsp".equals(page)) {
				reply.put("message", base + "qr/" + orderid + "-" + cardtype + ".png");
			} else if ("thirdPartyPayOrders.jsp".equals(page)) {
				reply.put("merid", merid);
				reply.put("mchid", merid);
				reply.put("alipayorderinfo", "out_trade_no=" + orderid + "&total_fee=" + p.get("paymoney")
						+ "&subject=" + p.get("productname"));
				Map<String, String> wx = new HashMap<String, String>();
				wx.put("token_id", md5("token-" + orderid));
				reply.put("wechatpayorderinfo", wx);
			}
			return reply;
		}
		if ("debitphonecode.jsp".equals(page) || "creditphonecode.jsp".equals(page)) {
			String plain = "merid=" + merid + "&cardno=" + p.get("cardno");
			if ("creditphonecode.jsp".equals(page)) {
				plain += "&validthru=" + p.get("validthru") + "&cvv2=" + p.get("cvv2");
			}
			plain += "&owner=" + p.get("owner") + "&certno=" + p.get("certno") + "&bankphone=" + p.get("bankphone")
					+ "&orderid=" + p.get("orderid") + "&paymoney=" + p.get("paymoney") + "&productname="
					+ p.get("productname") + "&productdesc=" + p.get("productdesc");
			if (!signed(p, plain)) {
				return refuse("1002", "签名错误");
			}
			Map<String, Object> reply = ok("验证码已发送");
			reply.put("orderid", p.get("orderid"));
			reply.put("bankname", p.get("cardno").startsWith("622202") ? "工商银行" : "银联测试银行");
			return reply;
		}
		if ("orderPayment.jsp".equals(page)) {
			String key = deskey(merid, p.get("merorderid"));
			if (decrypt(p.get("cardid"), key) == null || decrypt(p.get("cardpassword"), key) == null) {
				return refuse("1003", "卡号或卡密无法解密");
			}
			return paid.contains(p.get("merorderid")) ? ok("支付成功") : refuse("2001", "订单未支付");
		}
		if ("confirmsubmit.jsp".equals(page)) {
			if (!signed(p, "merid=" + merid + "&orderid=" + p.get("orderid") + "&checkcode=" + p.get("checkcode"))) {
				return refuse("1002", "签名错误");
			}
			return paid.contains(merorderidOf.get(p.get("orderid"))) ? ok("支付成功") : refuse("2001", "订单未支付");
		}
		if ("serviceProtocol.jsp".equals(page)) {
			if (!signed(p, "merid=" + merid + "&paychannel=" + p.get("paychannel") + "&protocol=" + p.get("protocol"))) {
				return refuse("1002", "签名错误");
			}
			Map<String, Object> reply = ok("查询成功");
			reply.put("url", base + "protocol/" + p.get("paychannel") + "-" + p.get("protocol") + ".html");
			return reply;
		}
		if ("queryOrderState.jsp".equals(page)) {
			if (!signed(p, "merid=" + merid + "&merorderid=" + p.get("merorderid") + "&orderid=" + p.get("orderid"))) {
				return refuse("1002", "签名错误");
			}
			Map<String, Object> reply = ok("查询成功");
			reply.put("state", paid.contains(p.get("merorderid")) ? "4" : "0");
			return reply;
		}
		return null;
	}

	private Map<String, Object> orderDataCheck(Map<String, String> p) {
		List<String> missing = new ArrayList<String>();
		for (String name : new String[]{"merid", "merorderid", "paymoney"}) {
			if (p.get(name) == null || p.get(name).isEmpty()) {
				missing.add(name);
			}
		}
		if (!missing.isEmpty()) {
			return refuse("1001", "缺少参数:" + String.join(",", missing));
		}
		Map<String, Object> reply = ok("订单校验通过");
		reply.put("paymoney", p.get("paymoney"));
		reply.put("md5key", md5key(p.get("merid")));
		reply.put("deskey", deskey(p.get("merid"), p.get("merorderid")));
		reply.put("appid", "wx" + md5("appid-" + p.get("merid")).substring(0, 16));
		Map<String, String> merinfo = new LinkedHashMap<String, String>();
		for (String name : ORDER_FIELDS) {
			merinfo.put(name, p.get(name) == null ? "" : p.get(name));
		}
		reply.put("merinfo", merinfo);
		List<Map<String, String>> channels = new ArrayList<Map<String, String>>();
		for (String channel : CHANNELS) {
			channels.add(Collections.singletonMap("paychannel", channel));
		}
		reply.put("paychannelinfo", channels);
		return reply;
	}

	private static boolean signed(Map<String, String> p, String plain) {
		return md5(plain + md5key(p.get("merid"))).equals(p.get("md5"));
	}

	private static Map<String, Object> ok(String message) {
		return refuse("0000", message);
	}

	private static Map<String, Object> refuse(String code, String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", code);
		reply.put("message", message);
		return reply;
	}

	private static long toLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}

	private static String decrypt(String base64, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : out.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	/** A QR-like placeholder: a 21x21 grid of modules from the order id, green for WeChat, blue for Alipay. */
	private static byte[] qrImage(String path) throws IOException {
		String hash = md5(path) + md5(path + "#") + md5(path + "##");
		BufferedImage image = new BufferedImage(210, 210, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 210, 210);
		g.setColor(path.endsWith("-5.png") ? new Color(0x1AAD19) : new Color(0x1677FF));
		for (int i = 0; i < 21 * 21; i++) {
			if (((hash.charAt(i % hash.length()) + i) & 1) == 1) {
				g.fillRect((i % 21) * 10, (i / 21) * 10, 10, 10);
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
