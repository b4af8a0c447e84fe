/*
 * Stand-in for the outside services the app talks to: the account server and its SDK paths on portal.example,
 * the pay service's order query on m.payhost.example, and SMS (codes are printed instead of sent).
 * Point the app's .example hosts at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>: it answers
 * by the path of the absolute URL it receives. Accounts come from stubs/server/accounts.txt.
 * Start by hand: java stubs/server/stubserver/StandInServer.java [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInServer {
	private static final String[] FIELDS = { "username", "password", "uid", "phone", "email", "authflag",
			"authresult", "isfillidcard", "loginflag", "registdate", "nickname" };
	private static final Set<String> USER_PATHS = Set.of("bindPhone", "unbindPhone", "bindEmail", "modifyPwd",
			"realName");
	private static final SecureRandom RANDOM = new SecureRandom();

	private static HttpServer server;
	private static final Map<String, Map<String, String>> accounts = new HashMap<>();
	private static final Map<String, String[]> customerService = new HashMap<>();
	private static final Map<String, String> sessions = new HashMap<>();
	private static final Map<String, String> codes = new HashMap<>();
	private static final Set<String> paidOrders = new HashSet<>();

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("StandInServer on 127.0.0.1:" + port);
	}

	/** Starts the server once and (re)loads the account table; returns the port. */
	public static synchronized int start(int port) throws IOException {
		accounts.clear();
		customerService.clear();
		sessions.clear();
		codes.clear();
		paidOrders.clear();
		String data = System.getProperty("stub.data", "stubs/server/accounts.txt");
		for (String line : Files.readAllLines(Paths.get(data), StandardCharsets.UTF_8)) {
			String[] f = line.replaceAll("\t-(?=\t|$)", "\t").split("\t", -1);
			if (f[0].equals("account")) {
				Map<String, String> account = new LinkedHashMap<>();
				for (int i = 0; i < FIELDS.length; i++) {
					account.put(FIELDS[i], f[i + 1]);
				}
				accounts.put(account.get("username"), account);
			} else if (f[0].equals("kf")) {
				customerService.put(f[1], new String[] { f[2], f[3], f[4] });
			}
		}
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", StandInServer::handle);
			server.start();
		}
		return server.getAddress().getPort();
	}

	/** A test's own call: the pay service reports this order paid. */
	public static synchronized void markPaid(String orderId) {
		paidOrders.add(orderId);
	}

	/** A test's own call: the last code sent to this phone (the SMS it would have got). */
	public static synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String path = exchange.getRequestURI().getPath();
		String[] answer;
		synchronized (StandInServer.class) {
			answer = answer(path.substring(path.lastIndexOf('/') + 1), q);
		}
		byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer[2] + "; charset=utf-8");
		exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String[] answer(String name, Map<String, String> q) {
		Map<String, String> user = accounts.get(sessions.get(q.getOrDefault("token", "")));
		switch (name) {
		case "login":
			Map<String, String> account = accounts.get(q.get("username"));
			if (account == null || !account.get("password").equals(q.get("password"))) {
				return refuse("账号或密码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			sessions.put(token, account.get("username"));
			Map<String, String> data = new LinkedHashMap<>(account);
			data.remove("password");
			data.put("token", token);
			data.put("headpic", "");
			return ok(data);
		case "advert":
			return ok(new HashMap<>());
		case "view":
			String[] kf = customerService.get(q.get("activity"));
			if (kf == null) {
				return json("{\"code\":404,\"msg\":\"无数据\"}");
			}
			return json("{\"code\":200,\"data\":{\"gamebbs\":" + quote(kf[0]) + ",\"gamegift\":" + quote(kf[1])
					+ ",\"gamequestion\":" + quote(kf[2]) + "}}");
		case "sendCode":
			String phone = q.getOrDefault("phone", "");
			if (!phone.matches("[0-9]{11}")) {
				return refuse("手机号格式错误");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("[SMS] " + phone + ": 验证码 " + code);
			return ok(new HashMap<>());
		case "queryOrder":
			return new String[] { "200", paidOrders.contains(q.get("orderId")) ? "1" : "0", "text/plain" };
		case "pay":
			return new String[] { "200", "<html><body>支付 " + q.get("remark") + "</body></html>", "text/html" };
		case "rankList.html":
			return new String[] { "200", "<html><body>排行榜</body></html>", "text/html" };
		}
		if (!USER_PATHS.contains(name)) {
			return new String[] { "404", "{\"code\":\"404\",\"msg\":\"not found\"}", "application/json" };
		}
		if (user == null || !user.get("uid").equals(q.get("uid"))) {
			return refuse("登录已失效，请重新登录");
		}
		switch (name) {
		case "bindPhone":
		case "unbindPhone":
			String phone = q.getOrDefault("phone", "");
			if (name.equals("unbindPhone") && !phone.equals(user.get("phone"))) {
				return refuse("手机号与绑定的不一致");
			}
			if (!q.getOrDefault("code", "").equals(codes.get(phone))) {
				return refuse("验证码错误");
			}
			codes.remove(phone);
			user.put("phone", name.equals("bindPhone") ? phone : "");
			return ok(new HashMap<>());
		case "bindEmail":
			if (!q.getOrDefault("email", "").contains("@")) {
				return refuse("邮箱格式错误");
			}
			user.put("email", q.get("email"));
			return ok(new HashMap<>());
		case "modifyPwd":
			if (!user.get("password").equals(q.get("oldpwd"))) {
				return refuse("原密码错误");
			}
			user.put("password", q.get("newpwd"));
			return ok(new HashMap<>());
		default: // realName
			if (q.getOrDefault("name", "").isEmpty() || !q.getOrDefault("idcard", "").matches("[0-9]{17}[0-9Xx]")) {
				return refuse("姓名或身份证号码错误");
			}
			user.put("authresult", "1");
			user.put("loginflag", "1");
			Map<String, String> result = new HashMap<>();
			result.put("authresult", "1");
			result.put("loginflag", "1");
			return ok(result);
		}
	}

	private static String[] ok(Map<String, String> data) {
		StringBuilder sb = new StringBuilder("{\"code\":\"200\",\"msg\":\"成功\",\"data\":{");
		for (Map.Entry<String, String> e : data.entrySet()) {
			sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",").append(quote(e.getKey())).append(':')
					.append(quote(e.getValue()));
		}
		return json(sb.append("}}").toString());
	}

	private static String[] refuse(String msg) {
		return new String[] { "417", "{\"code\":\"417\",\"msg\":" + quote(msg) + "}", "application/json" };
	}

	private static String[] json(String body) {
		return new String[] { "200", body, "application/json" };
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
