// Stands in for the app's server, which holds the accounts, checks logins and sends commands to phones.
// It reads the app's packets (HTTP POST, any path) as the Packetize* classes write them and answers as
// their parsers read; it keeps its state in memory and "mails" by printing on its output.
// Alone: java stubs/server/whizserver/WhizServer.java [port]
package whizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class WhizServer {

	static class CAccount {
		String email, password;
		boolean expired;
		// the first phone is the account's admin phone
		List<Long> phones = new ArrayList<Long>();
	}

	static class CPhone {
		CAccount account;
		double lat, lon;
		// wall-clock time of the last known place, 0 while none is known
		long placeTime;
		String settings = "", geofence = "";
		List<String> batteryLog = new ArrayList<String>();
		List<String> actions = new ArrayList<String>();
	}

	static class CStatus extends RuntimeException {
		int code;

		CStatus(int code, String text) {
			super(text);
			this.code = code;
		}
	}

	private final HttpServer server;
	private final Map<String, CAccount> accounts = new HashMap<String, CAccount>();
	private final Map<Long, CPhone> phones = new HashMap<Long, CPhone>();
	private final SecureRandom random = new SecureRandom();

	public WhizServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::Handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		WhizServer whizServer = new WhizServer(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
		whizServer.start();
		System.out.println("WhizServer on http://localhost:" + whizServer.getPort() + "/WhizServer");
	}

	private void Handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String answer;
		try {
			String path = exchange.getRequestURI().getPath();
			if (!exchange.getRequestMethod().equals("POST"))
				answer = Page(path, Query(exchange.getRequestURI().getRawQuery()));
			else if (path.equals("/dashboard")) // the dashboard's sign-in form
				answer = Page(path, Query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			else
				answer = Packet(ByteBuffer.wrap(exchange.getRequestBody().readAllBytes()).order(ByteOrder.LITTLE_ENDIAN));
		} catch (CStatus e) {
			code = e.code;
			answer = e.getMessage();
		} catch (BufferUnderflowException | IllegalArgumentException e) {
			code = 400;
			answer = "Bad packet.";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	// header: "WZ", the message code, the phone number; the rest is each message's own
	private String Packet(ByteBuffer b) {
		String code = Text(b, 5);
		if (!code.startsWith("WZ"))
			throw new IllegalArgumentException();
		long phoneNo = b.getLong();
		String answer;
		switch (code.substring(2)) {
		case "CNU":
			answer = CreateNewUser(b, phoneNo);
			// a refused phone has no account to describe
			if (answer.equals("<USER_REGISTRATION>3</USER_REGISTRATION>"))
				return answer;
			break;
		case "GUV":
			answer = VerifyLogin(b, phoneNo);
			if (answer.startsWith("<GP>3"))
				return answer;
			break;
		case "RFP": answer = ForgotPassword(b, phoneNo); break;
		case "CAP": answer = ChangePassword(b); break;
		case "DAR": answer = DeleteAccount(b, phoneNo); break;
		case "DPA": answer = DeletePhone(b, phoneNo); break;
		case "SPC": answer = PhoneConfiguration(b, phoneNo); break;
		case "DGR": answer = GeofencingRule(b, phoneNo); break;
		case "BML": answer = BatteryLog(b, phoneNo); break;
		case "APL": answer = AllPhoneLocation(b, phoneNo); break;
		case "AAP": answer = ActionOnPhone(b); break;
		default: throw new IllegalArgumentException();
		}
		CPhone phone = phones.get(phoneNo);
		if (phone != null)
			answer += "<PIGGY_BACK><PIGGY_CODE>" + (phone.account.expired ? 3 : 0) + "</PIGGY_CODE></PIGGY_BACK>";
		return answer;
	}

	private String CreateNewUser(ByteBuffer b, long phoneNo) {
		b.getShort(); // message type
		b.getShort(); // message length
		double lon = b.getDouble(), lat = b.getDouble();
		Text(b, b.getShort() & 0xFFFF); // verification string
		String email = Text(b, b.getShort() & 0xFFFF);
		for (int i = 0; i < 7; i++) // country, first name, last name, imei, sim serial, model, firmware
			Text(b, b.get() & 0xFF);
		int res;
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return "<USER_REGISTRATION>2</USER_REGISTRATION>";
		if (phones.containsKey(phoneNo))
			return "<USER_REGISTRATION>3</USER_REGISTRATION>";
		else {
			CAccount account = accounts.get(email);
			res = 5;
			if (account == null) {
				res = 4;
				account = new CAccount();
				account.email = email;
				account.password = NewPassword();
				accounts.put(email, account);
				// the account is active at once, standing in for the link in this mail
				Mail(email, "Your account", "Your account is active. User name: " + email
						+ " Password: " + account.password);
			}
			account.phones.add(phoneNo);
			CPhone phone = new CPhone();
			phone.account = account;
			phones.put(phoneNo, phone);
		}
		long now = System.currentTimeMillis();
		Place(phones.get(phoneNo), lat, lon, now + TimeZone.getDefault().getOffset(now));
		return "<USER_REGISTRATION>" + res + "</USER_REGISTRATION>";
	}

	private String VerifyLogin(ByteBuffer b, long phoneNo) {
		b.getShort(); // message length
		b.getLong(); // time sent
		String user = Text(b, b.get() & 0xFF), password = Text(b, b.get() & 0xFF);
		b.get(); // dashboard url type
		CAccount account = accounts.get(user);
		boolean ok = account != null && account.password.equals(password) && account.phones.contains(phoneNo);
		return "<GP>" + (ok ? 0 : 3) + "</GP>CONFIG_START<WEBSITE_URL>http://localhost:" + getPort()
				+ "/dashboard</WEBSITE_URL>CONFIG_STOP";
	}

	private String ForgotPassword(ByteBuffer b, long phoneNo) {
		b.getShort(); // the value 1
		b.getShort(); // message length
		CAccount account = accounts.get(Text(b, b.getShort() & 0xFFFF));
		int res = 1;
		if (account == null)
			res = 2;
		else if (account.expired)
			res = 3;
		else if (!account.phones.contains(phoneNo))
			res = 4;
		else {
			account.password = NewPassword();
			Mail(account.email, "Your new password", "User name: " + account.email + " Password: " + account.password);
		}
		return "<RESPONSE>" + res + "</RESPONSE>";
	}

	private String ChangePassword(ByteBuffer b) {
		b.getShort(); // message length
		b.getLong(); // time sent
		CAccount account = accounts.get(Text(b, b.get() & 0xFF));
		String oldPassword = Text(b, b.get() & 0xFF), newPassword = Text(b, b.get() & 0xFF);
		int res = 2;
		if (account != null) {
			res = account.password.equals(oldPassword) ? 1 : 0;
			if (res == 1)
				account.password = newPassword;
		}
		return "<RESPONSE>" + res + "</RESPONSE>";
	}

	private String DeleteAccount(ByteBuffer b, long phoneNo) {
		b.getShort(); // message length
		b.getLong(); // time sent
		CAccount account = accounts.get(Text(b, b.get() & 0xFF));
		String password = Text(b, b.get() & 0xFF);
		int res = 0;
		if (account != null && account.password.equals(password)) {
			res = 2;
			if (account.phones.stream().allMatch(n -> n == phoneNo)) {
				accounts.remove(account.email);
				account.phones.forEach(phones::remove);
				res = 1;
			}
		}
		return "<RESPONSE>" + res + "</RESPONSE>";
	}

	private String DeletePhone(ByteBuffer b, long phoneNo) {
		b.getShort(); // message length
		b.getLong(); // time sent
		long target = b.getLong();
		CPhone phone = phones.get(target), asking = phones.get(phoneNo);
		int res = 1;
		if (phone == null)
			res = 3;
		else if (asking == null || asking.account != phone.account)
			res = 4;
		else if (phone.account.phones.get(0) == target && phone.account.phones.size() > 1)
			res = 2;
		else {
			phone.account.phones.remove(Long.valueOf(target));
			phones.remove(target);
		}
		return "<RESPONSE>" + res + "</RESPONSE>";
	}

	private String PhoneConfiguration(ByteBuffer b, long phoneNo) {
		b.getShort(); // message length
		b.getLong(); // time sent
		String[] names = { "panic", "audio", "panic call", "panic sms", "panic email", "video", "position log",
				"contact log", "call log", "battery log", "network log", "visible to all" };
		StringBuilder settings = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			byte on = b.get();
			settings.append(names[i]).append('=').append(on);
			// call, sms and email carry their number or address when on
			if (i >= 2 && i <= 4 && on == 1)
				settings.append(' ').append(Text(b, b.get() & 0xFF));
			settings.append("; ");
		}
		Known(phoneNo).settings = settings.toString();
		return "<RESPONSE>1</RESPONSE>";
	}

	private String GeofencingRule(ByteBuffer b, long phoneNo) {
		b.getShort(); // message length
		long time = b.getLong();
		String name = Text(b, b.get() & 0xFF);
		double lat = b.getDouble(), lon = b.getDouble();
		float radius = b.getFloat();
		byte enabled = b.get();
		CPhone phone = Known(phoneNo);
		phone.geofence = name + " (radius " + radius + ") around " + lat + "," + lon + (enabled == 1 ? ", on" : ", off");
		Place(phone, lat, lon, time);
		return "<RESPONSE>1</RESPONSE>";
	}

	private String BatteryLog(ByteBuffer b, long phoneNo) {
		b.getShort(); // message length
		b.getLong(); // time sent
		int count = b.getShort() & 0xFFFF;
		CPhone phone = Known(phoneNo);
		for (int i = 0; i < count; i++)
			phone.batteryLog.add("time " + b.getLong() + " charging " + b.get() + " level " + b.get()
					+ " memory " + b.getInt());
		return "<RESPONSE>1</RESPONSE>";
	}

	private String AllPhoneLocation(ByteBuffer b, long phoneNo) {
		b.getShort(); // message length
		long now = b.getLong();
		Text(b, b.get() & 0xFF); // user name
		StringBuilder list = new StringBuilder();
		double sumLat = 0, sumLon = 0, minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		int placed = 0;
		for (long n : Known(phoneNo).account.phones) {
			CPhone phone = phones.get(n);
			long age = now - phone.placeTime;
			int status = phone.placeTime == 0 ? 0 : age <= 15 * 60000L ? 1 : age <= 3 * 3600000L ? 2 : 3;
			if (status > 0) {
				placed++;
				sumLat += phone.lat;
				sumLon += phone.lon;
				minLat = Math.min(minLat, phone.lat);
				maxLat = Math.max(maxLat, phone.lat);
				minLon = Math.min(minLon, phone.lon);
				maxLon = Math.max(maxLon, phone.lon);
			}
			list.append("<PHONE><PHONE_NO>").append(n).append("</PHONE_NO><LATITUDE>").append(phone.lat)
					.append("</LATITUDE><LONGITUDE>").append(phone.lon).append("</LONGITUDE><STATUS_COLOR>")
					.append(status).append("</STATUS_COLOR></PHONE>");
		}
		// the zoom that holds the placed phones, one digit
		double span = Math.max(maxLat - minLat, maxLon - minLon);
		long zoom = placed == 0 ? 1 : Math.max(1, Math.min(9, (long) (Math.log(360 / Math.max(span, 0.001)) / Math.log(2))));
		return "<COUNTRY_LATITUDE>" + (placed == 0 ? "" : String.valueOf(sumLat / placed))
				+ "<COUNTRY_LONGITUDE>" + (placed == 0 ? "" : String.valueOf(sumLon / placed))
				+ "<COUNTRY_ZOOM_LEVEL>" + zoom + "<ALL_PHONE_LOC>" + list + "</ALL_PHONE_LOC>";
	}

	private String ActionOnPhone(ByteBuffer b) {
		b.getShort(); // message length
		b.getLong(); // time sent
		CAccount account = accounts.get(Text(b, b.get() & 0xFF));
		String password = Text(b, b.get() & 0xFF), action = Text(b, 3);
		int count = b.getShort() & 0xFFFF;
		List<Long> listed = new ArrayList<Long>();
		for (int i = 0; i < count; i++)
			listed.add(b.getLong());
		if (account == null || !account.password.equals(password))
			throw new CStatus(403, "Wrong user name or password.");
		for (long n : account.phones)
			if (count == 0 || listed.contains(n))
				phones.get(n).actions.add(action);
		return "<RESPONSE>1</RESPONSE>";
	}

	// /dashboard with username=..&password=.. posted as a form (the page the login names) or in the
	// query, GET /expire?email=..
	private String Page(String path, Map<String, String> query) {
		if (path.equals("/expire")) {
			CAccount account = accounts.get(query.get("email"));
			if (account == null)
				throw new CStatus(404, "No such account.");
			account.expired = true;
			return "Account " + account.email + " has expired.";
		}
		if (!path.equals("/dashboard"))
			throw new CStatus(404, "Not found.");
		CAccount account = accounts.get(query.get("username"));
		if (account == null || !account.password.equals(query.get("password")))
			throw new CStatus(403, "Wrong user name or password.");
		StringBuilder page = new StringBuilder("Account " + account.email + (account.expired ? " (expired)" : "") + "\n");
		for (long n : account.phones) {
			CPhone phone = phones.get(n);
			page.append("\nPhone ").append(n).append(phone.placeTime == 0 ? "\n no known place"
					: "\n place " + phone.lat + "," + phone.lon + " at "
							+ LocalDateTime.ofInstant(Instant.ofEpochMilli(phone.placeTime), ZoneOffset.UTC))
					.append("\n settings: ").append(phone.settings).append("\n geofence: ").append(phone.geofence)
					.append("\n battery records: ").append(phone.batteryLog).append("\n actions: ")
					.append(phone.actions).append('\n');
		}
		return page.toString();
	}

	private CPhone Known(long phoneNo) {
		CPhone phone = phones.get(phoneNo);
		if (phone == null)
			throw new CStatus(404, "Unknown phone.");
		return phone;
	}

	// a place of 0,0 is a phone without a fix yet
	private static void Place(CPhone phone, double lat, double lon, long time) {
		if (lat != 0 || lon != 0) {
			phone.lat = lat;
			phone.lon = lon;
			phone.placeTime = time;
		}
	}

	private String NewPassword() {
		String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++)
			password.append(chars.charAt(random.nextInt(chars.length())));
		return password.toString();
	}

	private static void Mail(String to, String subject, String text) {
		System.out.println("To: " + to + "\nSubject: " + subject + "\n\n" + text + "\n");
	}

	private static String Text(ByteBuffer b, int length) {
		byte[] bytes = new byte[length];
		b.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static Map<String, String> Query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		return query;
	}
}
