// Stand-in for the vendor's cloud server (accounts, settings, band bindings, firmware and the sport/sleep history),
// a host that can't be had here. Plain JDK HTTP server on 127.0.0.1 keeping its state in memory; it answers only the
// requests the app sends (paths as in res/raw/server.properties) with the {"result","message","data"} replies its
// parsers read. Run alone: java cloud.StandInServer [port]
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

	public static class Account {
		public String id, userId, mail, password, token = "";
		public String userName = "", nickName = "", gender = "0", birthDate = "1990-01-01", height = "170", weight = "60";
		public String heightUnit = "0", weightUnit = "0", imgUrl = "", watchId = "", watchType = "";
		public int countryId = 0;
		public Map<String, Integer> goals = new LinkedHashMap<String, Integer>();
		public List<Map<String, String>> reminds = new ArrayList<Map<String, String>>();
		public String sleepStart = "23:00", sleepEnd = "07:00", sleepStatus = "1";
		public String notiStatus = "1111111", syncStatus = "0";
		public Map<String, String> stayRemind = new HashMap<String, String>();
		public TreeMap<String, int[]> sport = new TreeMap<String, int[]>();	// "yyyy-MM-dd HH:mm:ss" -> {steps, cal}
		public TreeMap<Long, Integer> sleep = new TreeMap<Long, Integer>();	// ms -> band sleep status
	}

	public final int port;
	public String firmwareVersion = "2.20";	// newer than the stand-in band's 2.16: firmware update finds it
	public byte[] firmwareZip;	// null: the firmware file is missing (404)
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();	// by userId
	private HttpServer server;
	private int nextId = 1, nextRemindId = 1;

	public StandInServer() {
		this(18080);
	}

	public StandInServer(int port) {
		this.port = port;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bos);
			zip.putNextEntry(new ZipEntry("application.bin"));
			// The package holds one application.bin of 256 zero bytes, not an image a real band
			// could run.
			zip.write(new byte[256]);
			zip.closeEntry();
			zip.close();
			firmwareZip = bos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		s.start();
		System.out.println("stand-in cloud server on http://127.0.0.1:" + s.port);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	// ---- accessors for tests and the start command ----

	public synchronized Account addAccount(String mail, String password) {
		Account a = new Account();
		a.id = String.valueOf(nextId++);
		a.userId = "1000" + a.id;
		a.mail = mail;
		a.password = password;
		a.userName = a.nickName = mail.split("@")[0];
		a.goals.put("steps_target", 7000);
		a.goals.put("distance_target", 5);
		a.goals.put("calories_target", 350);
		a.goals.put("sleep_target", 8);
		a.goals.put("active_target", 30);
		accounts.put(a.userId, a);
		return a;
	}

	public synchronized Account account(String mail) {
		for (Account a : accounts.values())
			if (a.mail.equalsIgnoreCase(mail))
				return a;
		return null;
	}

	public synchronized void addSport(Account a, String time, int steps, int cal) {
		a.sport.put(time, new int[] { steps, cal });
	}

	public synchronized void addSleep(Account a, long ms, int status) {
		a.sleep.put(ms, status);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		readParams(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		readParams(body.toString("UTF-8"), p);
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json;charset=UTF-8";
		if (path.equals("/common/firmware/application.zip")) {
			if (firmwareZip == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			out = firmwareZip;
			type = "application/zip";
		} else if (path.startsWith("/app/help/")) {	// the FAQ page HelpActivity shows
			out = "<html><body><h1>FAQ</h1><p>Wear the band on your wrist; it syncs when the app is open.</p></body></html>"
					.getBytes("UTF-8");
			type = "text/html;charset=UTF-8";
		} else {
			String r;
			synchronized (this) {
				try {
					r = route(path, p, "http://" + ex.getRequestHeaders().getFirst("Host"));
				} catch (RuntimeException e) {
					r = reply("9999", "bad request", "{}");
				}
			}
			out = r.getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void readParams(String s, Map<String, String> p) throws IOException {
		if (s == null || s.length() == 0)
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static String reply(String result, String message, String data) {
		return "{\"result\":\"" + result + "\",\"message\":\"" + message + "\",\"data\":" + data + "}";
	}

	private static String ok(String data) {
		return reply("0", "success", data);
	}

	private static String q(String s) {
		return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
	}

	private String route(String path, Map<String, String> p, String host) {
		String goalGet = "/cloud/api/sport-info/target/";
		Account a = accounts.get(path.startsWith(goalGet) ? path.substring(goalGet.length()) : p.get("userId"));
		if (path.equals("/sport/api/register")) {
			String mail = p.get("account") != null ? p.get("account") : p.get("email");
			if (mail == null || account(mail) != null)
				return reply("1105", "email exists", "{}");
			a = addAccount(mail, p.get("password"));
			for (String k : new String[] { "userName", "nickName", "gender", "birthDate", "height", "weight" })
				if (p.get(k) != null)
					set(a, k, p.get(k));
			return ok("{\"id\":" + q(a.id) + ",\"userId\":" + q(a.userId) + "}");
		}
		if (path.equals("/sport/api/login")) {
			a = account(String.valueOf(p.get("account")));
			if (a == null)
				return reply("1102", "no such user", "{}");
			if (!a.password.equals(p.get("password")))
				return reply("1101", "wrong account or password", "{}");
			return ok("{\"id\":" + q(a.id) + ",\"userId\":" + q(a.userId) + ",\"password\":" + q(a.password)
					+ ",\"nickName\":" + q(a.nickName) + ",\"mail\":" + q(a.mail) + ",\"userName\":" + q(a.userName)
					+ ",\"birthDate\":" + q(a.birthDate) + ",\"gender\":" + q(a.gender)
					+ ",\"isBind\":" + q(a.watchId.length() > 0 ? "1" : "0") + ",\"watchId\":" + q(a.watchId)
					+ ",\"height\":" + q(a.height) + ",\"weight\":" + q(a.weight) + ",\"imgUrl\":" + q(a.imgUrl)
					+ ",\"countryId\":" + a.countryId + ",\"heightUnit\":" + q(a.heightUnit)
					+ ",\"weightUnit\":" + q(a.weightUnit) + "}");
		}
		if (path.startsWith("/cloud/api/token/")) {
			a = accounts.get(path.substring("/cloud/api/token/".length()));
			if (a == null || !a.password.equals(p.get("applyCode")))
				return reply("1101", "no token", "{}");
			a.token = UUID.randomUUID().toString().replace("-", "");
			return ok(q(a.token));
		}
		if (path.equals("/sport/api/forgot_passwd")) {
			a = account(String.valueOf(p.get("email")));
			if (a == null)
				return reply("1102", "no such user", "{}");
			a.password = String.valueOf(100000 + (int) (Math.random() * 900000));	// "mailed" to the user
			return ok("{}");
		}
		if (path.equals("/sport/api/modify_password")) {
			for (Account b : accounts.values())
				if (b.id.equals(p.get("accountId")))
					a = b;
			if (a == null || !a.password.equals(p.get("oldPassword")))
				return reply("1111", "old password incorrect", "{}");
			a.password = p.get("newPassword");
			return ok("{}");
		}
		if (path.equals("/sport/api/set_user_info")) {
			Map<String, String> info = flat(String.valueOf(p.get("userInfo"))).get(0);
			a = accounts.get(info.get("userId"));
			if (a == null)
				return reply("9999", "no such user", "{}");
			for (Account b : accounts.values())
				if (b != a && b.nickName.equalsIgnoreCase(String.valueOf(info.get("nickName"))))
					return reply("7794", "nickname exists", "{}");
			info.put("birthDate", info.get("birthDay"));
			for (String k : new String[] { "userName", "nickName", "gender", "height", "heightUnit", "weight", "weightUnit", "birthDate" })
				if (info.get(k) != null)
					set(a, k, info.get(k));
			return ok("{}");
		}
		if (path.equals("/sport/api/device_check")) {
			Account owner = boundTo(p.get("watchId"));
			if (owner == null)
				return reply("7789", "watch is free", "{}");
			return ok("{\"mail\":" + q(owner.mail) + "}");
		}
		if (path.equals("/sport/api/upload_firmware_version"))
			return ok("{}");
		if (path.equals("/common/api/get_firmware_info"))
			return ok("{\"version\":" + q(firmwareVersion) + "}");
		if (path.equals("/common/api/check_version"))
			return ok("{\"version\":" + q(firmwareVersion) + ",\"updateurl\":" + q(host + "/common/firmware/application.zip") + "}");
		if (a == null)
			return reply("9999", "no such user", "{}");
		// ---- requests of a known user ----
		if (path.equals("/sport/api/device_bind")) {
			String w = String.valueOf(p.get("watchId"));
			Account owner = boundTo(w);
			if (owner != null && owner != a)
				return reply("7782", "watch bound to another account", "{\"mail\":" + q(owner.mail) + "}");
			if (owner == null && a.watchId.length() > 0 && a.watchType.equals(p.get("watchType")))
				return reply("7795", "a watch of this type is already bound", "{}");
			a.watchId = w;
			a.watchType = String.valueOf(p.get("watchType"));
			return ok("{}");
		}
		if (path.startsWith(goalGet)) {
			StringBuilder sb = new StringBuilder("[");
			for (Map.Entry<String, Integer> g : a.goals.entrySet())
				sb.append(sb.length() > 1 ? "," : "").append("{\"property\":" + q(g.getKey()) + ",\"value\":" + g.getValue() + "}");
			return ok(sb + "]");
		}
		if (path.equals("/cloud/api/sport-info/target-set")) {
			for (String k : a.goals.keySet())
				if (p.get(k) != null)
					a.goals.put(k, (int) Double.parseDouble(p.get(k)));
			return ok("{}");
		}
		if (path.equals("/sport/api/get_remind_info")) {
			StringBuilder sb = new StringBuilder("[");
			for (Map<String, String> r : a.reminds) {
				sb.append(sb.length() > 1 ? "," : "").append("{");
				for (String k : new String[] { "id", "repeat", "time", "type", "text", "status" })
					sb.append(k.equals("id") ? "" : ",").append(q(k) + ":" + q(r.get(k)));
				sb.append("}");
			}
			return ok(sb + "]");
		}
		if (path.equals("/sport/api/set_remind_info")) {
			Map<String, String> r = null;
			for (Map<String, String> old : a.reminds)
				if (old.get("id").equals(p.get("id")))
					r = old;
			if (r == null) {
				a.reminds.add(r = new HashMap<String, String>());
				r.put("id", String.valueOf(nextRemindId++));
			}
			for (String k : new String[] { "repeat", "time", "type", "text", "status" })
				r.put(k, p.get(k) != null ? p.get(k) : r.containsKey(k) ? r.get(k) : "");
			return ok("{\"id\":" + q(r.get("id")) + "}");
		}
		if (path.equals("/sport/api/del_remind_info")) {
			for (Map<String, String> r : new ArrayList<Map<String, String>>(a.reminds))
				if (r.get("id").equals(p.get("id")))
					a.reminds.remove(r);
			return ok("{}");
		}
		if (path.equals("/cloud/api/sleep-time/get"))
			return ok("{\"startTime\":" + q(a.sleepStart) + ",\"endTime\":" + q(a.sleepEnd) + ",\"status\":" + q(a.sleepStatus) + "}");
		if (path.equals("/cloud/api/sleep-time/set")) {
			a.sleepStart = p.get("startTime");
			a.sleepEnd = p.get("endTime");
			a.sleepStatus = p.get("status");
			return ok("{}");
		}
		if (path.equals("/cloud/api/noti-switch/get"))
			return ok("{\"status\":" + q(a.notiStatus) + "}");
		if (path.equals("/cloud/api/noti-switch/set")) {
			a.notiStatus = p.get("status");
			return ok("{}");
		}
		if (path.equals("/cloud/api/sync-switch/get"))
			return ok("{\"status\":" + q(a.syncStatus) + "}");
		if (path.equals("/cloud/api/stay-remind/set")) {
			a.stayRemind.putAll(p);
			return ok("{}");
		}
		if (path.equals("/cloud/api/sport-data/upload")) {
			for (Map<String, String> r : flat(String.valueOf(p.get("data"))))
				a.sport.put(r.get("time"), new int[] { Integer.parseInt(r.get("steps")), Integer.parseInt(r.get("cal")) });
			return ok("{}");
		}
		if (path.equals("/cloud/api/sleep-data/upload")) {
			for (Map<String, String> r : flat(String.valueOf(p.get("data"))))
				a.sleep.put(Long.parseLong(r.get("startTime")), Integer.parseInt(r.get("status")));
			return ok("{}");
		}
		if (path.equals("/cloud/api/sport-data/get"))
			return sportRows(a, p.get("startTime"), p.get("endTime"), String.valueOf(p.get("queryType")));
		if (path.equals("/cloud/api/sleep-data/total"))
			return sleepTotals(a, Long.parseLong(p.get("startTime")), Long.parseLong(p.get("endTime")), String.valueOf(p.get("queryType")));
		if (path.equals("/cloud/api/sleep-data/record"))
			return sleepRecords(a, Long.parseLong(p.get("startTime")), Long.parseLong(p.get("endTime")));
		return reply("9999", "unknown request", "{}");
	}

	private Account boundTo(String watchId) {
		for (Account b : accounts.values())
			if (b.watchId.length() > 0 && b.watchId.equals(watchId))
				return b;
		return null;
	}

	private static void set(Account a, String k, String v) {
		try {
			Account.class.getField(k).set(a, v);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// the flat JSON objects the app sends ({"k":"v","n":1}, or a list of them)
	private static List<Map<String, String>> flat(String json) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Matcher o = Pattern.compile("\\{[^{}]*\\}").matcher(json);
		while (o.find()) {
			Map<String, String> m = new HashMap<String, String>();
			Matcher kv = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(o.group());
			while (kv.find())
				m.put(kv.group(1), kv.group(3) != null ? kv.group(3).replace("\\\"", "\"").replace("\\\\", "\\") : kv.group(2));
			list.add(m);
		}
		if (list.isEmpty())
			list.add(new HashMap<String, String>());
		return list;
	}

	private static SimpleDateFormat gmt(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f;
	}

	private static String rows(Map<String, double[]> m, String key, String[] names) {
		StringBuilder sb = new StringBuilder("[");
		for (Map.Entry<String, double[]> e : m.entrySet()) {
			sb.append(sb.length() > 1 ? "," : "").append("{" + q(key) + ":" + q(e.getKey()));
			for (int i = 0; i < names.length; i++) {
				double v = e.getValue()[i];
				sb.append("," + q(names[i]) + ":" + (v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v)));
			}
			sb.append("}");
		}
		return sb + "]";
	}

	// queryType "2": by hour (hours=yyyyMMddHH), "1": by day (days=yyyyMMdd), "3": by weekday (weeks=Monday..); dist in metres
	private String sportRows(Account a, String start, String end, String queryType) {
		double h = Double.parseDouble(a.height);
		h = "1".equals(a.heightUnit) ? h * 2.54 : h;
		double stepCm = "0".equals(a.gender) ? h * 0.415 : h * 0.413;
		Map<String, double[]> m = new TreeMap<String, double[]>();
		for (Map.Entry<String, int[]> e : a.sport.subMap(start, true, end, true).entrySet()) {
			String t = e.getKey().replaceAll("[^0-9]", "");
			String key = "2".equals(queryType) ? t.substring(0, 10) : t.substring(0, 8);
			if ("3".equals(queryType))
				key = weekday(key);
			double[] r = m.get(key);
			if (r == null)
				m.put(key, r = new double[3]);
			r[0] += e.getValue()[0];
			r[1] += e.getValue()[1];
			r[2] += Math.round(e.getValue()[0] * stepCm / 100);
		}
		String rows = rows(m, "2".equals(queryType) ? "hours" : "1".equals(queryType) ? "days" : "weeks", new String[] { "steps", "cal", "dist" });
		long serverTime = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000;
		return "{\"result\":\"0\",\"message\":\"success\",\"servertime\":" + serverTime + ",\"data\":" + rows + "}";
	}

	private static String weekday(String yyyyMMdd) {
		try {
			return gmt("EEEE").format(gmt("yyyyMMdd").parse(yyyyMMdd));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Band sleep status (as the app's DataService reads it) -> stage: 0 awake (16 in bed, 1 awake), 1 light (2), 2 deep (3)
	public static int stage(int status) {
		return status == 16 || status == 1 ? 0 : status == 2 ? 1 : status == 3 ? 2 : -1;
	}

	// Nights: each starts at a 16 (in bed) record and runs to the last record before the next one
	private static List<List<Map.Entry<Long, Integer>>> nights(Account a, long start, long end) {
		List<List<Map.Entry<Long, Integer>>> nights = new ArrayList<List<Map.Entry<Long, Integer>>>();
		List<Map.Entry<Long, Integer>> cur = null;
		for (Map.Entry<Long, Integer> e : a.sleep.subMap(start, end).entrySet()) {
			if (stage(e.getValue()) < 0)
				continue;
			if (cur == null || e.getValue() == 16)
				nights.add(cur = new ArrayList<Map.Entry<Long, Integer>>());
			cur.add(e);
		}
		return nights;
	}

	private String sleepRecords(Account a, long start, long end) {
		StringBuilder sb = new StringBuilder("[");
		for (List<Map.Entry<Long, Integer>> night : nights(a, start, end)) {
			sb.append(sb.length() > 1 ? "," : "").append("{\"details\":[");
			for (int i = 0; i < night.size(); i++)
				sb.append(i > 0 ? "," : "").append("{\"id\":" + (a.sleep.headMap(night.get(i).getKey()).size() + 1)
						+ ",\"status\":" + night.get(i).getValue() + ",\"startTime\":" + night.get(i).getKey() + "}");
			sb.append("]}");
		}
		return ok(sb + "]");
	}

	// queryType "1": by day (days=yyyyMMdd), "2": by weekday (weeks=Monday..); durations in hours, each stage counted
	// on the day it starts: sleepDuration = awake before falling asleep, awakeDuration = awake after it,
	// awakeCount = times woken after falling asleep
	private String sleepTotals(Account a, long start, long end, String queryType) {
		Map<String, double[]> m = new TreeMap<String, double[]>();
		for (List<Map.Entry<Long, Integer>> night : nights(a, start, end)) {
			boolean asleep = false;
			int prev = -1;
			for (int i = 0; i + 1 < night.size(); i++) {
				long t = night.get(i).getKey();
				int st = stage(night.get(i).getValue());
				String key = gmt("yyyyMMdd").format(new Date(t));
				if ("2".equals(queryType))
					key = weekday(key);
				double[] r = m.get(key);
				if (r == null)
					m.put(key, r = new double[5]);
				double hours = (night.get(i + 1).getKey() - t) / 3600000.0;
				if (st == 0 && prev > 0)
					r[4]++;
				r[st == 2 ? 3 : st == 1 ? 2 : asleep ? 1 : 0] += hours;
				asleep |= st > 0;
				prev = st;
			}
		}
		return ok(rows(m, "2".equals(queryType) ? "weeks" : "days",
				new String[] { "sleepDuration", "awakeDuration", "lightDuration", "deepDuration", "awakeCount" }));
	}
}
