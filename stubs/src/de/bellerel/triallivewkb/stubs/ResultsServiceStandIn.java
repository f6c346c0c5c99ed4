/*
 * A stand-in for the online results service, for local tries and tests. It is not the maker's
 * service and it never licenses anything: comp.php "info=init" is always refused, so no
 * competition ever becomes online through it and the program goes on with a local competition.
 *
 * What it does with a request (a POST whose body is the program's form string):
 * - comp.php with info=init: 403.
 * - an upload (a parameter "up"): comp.db ("e&up="), champ.db ("ch=<c>&up="), logs ("log=&up=")
 *   and championship scores ("ch=<c>&l=<l>&up=") are stored per key "k" and kind; 200.
 * - sync.php downloads of comp.db ("lc") and champ.db ("lch", or "ch=<c>" without "up"): 200 with
 *   exactly the stored upload for that key, 404 if nothing is stored. Every other download
 *   (sync.php categories, scorings, general data, riders; dwnld.php, drv.php "lp", rep.php,
 *   teamrep.php) only the real service can answer: 404.
 * - every other POST (init.php, drv.php, clss.php, news.php, comp.php, update.php): 200.
 * Every request is written to a plain log (a text file and stdout).
 *
 * https uses the keystore given by -Djavax.net.ssl.keyStore / -Djavax.net.ssl.keyStorePassword.
 */
package de.bellerel.triallivewkb.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the online results service (see the comment at the top of this file).
 */
public class ResultsServiceStandIn {

	/** One received request: the script name and its URL-decoded form parameters. */
	public record Request(String script, Map<String, String> params) {
	}

	/** Downloads whose data only the real service makes. */
	private static final Set<String> DOWNLOADS = Set.of("dwnld.php", "rep.php", "teamrep.php");

	private final Map<String, String> stored = new ConcurrentHashMap<>();
	private final List<Request> received = new CopyOnWriteArrayList<>();
	private final String logFile;
	private HttpsServer httpsServer;
	private HttpServer httpServer;

	private ResultsServiceStandIn(String logFile) {
		this.logFile = logFile;
	}

	/**
	 * Usage: ResultsServiceStandIn [httpsPort [httpPort [logFile]]], defaults 443, 80 and
	 * stand-in.log. A port of -1 leaves that scheme out.
	 */
	public static void main(String[] args) throws IOException {
		int httpsPort = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		String logFile = args.length > 2 ? args[2] : "stand-in.log";
		if (httpsPort >= 0 && System.getProperty("javax.net.ssl.keyStore") == null) {
			System.err.println("https needs -Djavax.net.ssl.keyStore=<file> -Djavax.net.ssl.keyStorePassword=<password>"
					+ " (or -1 as https port)");
			System.exit(1);
		}
		ResultsServiceStandIn standIn = start(httpsPort, httpPort, logFile);
		System.out.println("Results service stand-in: https port " + standIn.getHttpsPort() + ", http port "
				+ standIn.getHttpPort() + ", log " + logFile);
	}

	/**
	 * Starts the stand-in in this process on localhost.
	 *
	 * @param httpsPort port for https, 0 for a free one, -1 for none
	 * @param httpPort port for http, 0 for a free one, -1 for none
	 * @param logFile log file the requests are appended to, or null for stdout only
	 */
	public static ResultsServiceStandIn start(int httpsPort, int httpPort, String logFile) throws IOException {
		ResultsServiceStandIn standIn = new ResultsServiceStandIn(logFile);
		InetAddress host = InetAddress.getLoopbackAddress();
		if (httpsPort >= 0) {
			standIn.httpsServer = HttpsServer.create(new InetSocketAddress(host, httpsPort), 0);
			try {
				standIn.httpsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			} catch (GeneralSecurityException e) {
				throw new IOException("no SSL context from javax.net.ssl.keyStore", e);
			}
			standIn.httpsServer.createContext("/", standIn::handle);
			standIn.httpsServer.start();
		}
		if (httpPort >= 0) {
			standIn.httpServer = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
			standIn.httpServer.createContext("/", standIn::handle);
			standIn.httpServer.start();
		}
		return standIn;
	}

	/** The http port, or -1 if http is not served. */
	public int getHttpPort() {
		return httpServer == null ? -1 : httpServer.getAddress().getPort();
	}

	/** The https port, or -1 if https is not served. */
	public int getHttpsPort() {
		return httpsServer == null ? -1 : httpsServer.getAddress().getPort();
	}

	/** Every request received so far, in order. */
	public List<Request> getReceived() {
		return received;
	}

	/**
	 * The value last uploaded (URL-decoded "up") for a key and kind, or null.
	 *
	 * @param k the key as sent in "k", URL-decoded
	 * @param kind "comp.db", "champ.db", "log" or "scores &lt;ch&gt; &lt;l&gt;"
	 */
	public String getStored(String k, String kind) {
		return stored.get(kind + " " + k);
	}

	public void stop() {
		if (httpsServer != null) {
			httpsServer.stop(0);
		}
		if (httpServer != null) {
			httpServer.stop(0);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String script = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			received.add(new Request(script, params));
			String k = params.getOrDefault("k", "");
			String kind = kind(params);
			int status = 200;
			String answer = null;
			if (script.equals("comp.php") && "init".equals(params.get("info"))) {
				status = 403;
			} else if (params.containsKey("up") && kind != null) {
				stored.put(kind + " " + k, params.get("up"));
			} else if (script.equals("sync.php") || DOWNLOADS.contains(script)
					|| (script.equals("drv.php") && params.containsKey("lp"))) {
				if (script.equals("sync.php") && ("comp.db".equals(kind) || "champ.db".equals(kind))) {
					answer = stored.get(kind + " " + k);
				}
				if (answer == null) {
					status = 404;
				}
			}
			log(status + " " + path + " " + shortened(params));
			if (answer == null) {
				exchange.sendResponseHeaders(status, -1);
			} else {
				byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
				exchange.getResponseBody().write(bytes);
			}
		} finally {
			exchange.close();
		}
	}

	/** The kind of data an upload or download is about, or null. */
	private static String kind(Map<String, String> params) {
		if (params.containsKey("e") || params.containsKey("lc")) {
			return "comp.db";
		}
		if (params.containsKey("log")) {
			return "log";
		}
		if (params.containsKey("ch") && params.containsKey("l")) {
			return "scores " + params.get("ch") + " " + params.get("l");
		}
		if (params.containsKey("ch") || params.containsKey("lch")) {
			return "champ.db";
		}
		return null;
	}

	/** Splits a form string; a bare flag like "lch" gets the value "". */
	private static Map<String, String> parse(String body) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int pos = pair.indexOf('=');
			String name = pos < 0 ? pair : pair.substring(0, pos);
			String value = pos < 0 ? "" : pair.substring(pos + 1);
			params.put(decode(name), decode(value));
		}
		return params;
	}

	/** URL-decodes a form value; a value that is not validly encoded (a bare '%') is kept as it is. */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The parameters for the log, long values (Base64 data, the key) only by their length. */
	private static String shortened(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			String value = e.getValue().length() > 100 ? "<" + e.getValue().length() + " chars>" : e.getValue();
			sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(value);
		}
		return sb.toString();
	}

	private synchronized void log(String msg) {
		String line = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + " " + msg;
		System.out.println(line);
		if (logFile != null) {
			try {
				Files.writeString(Paths.get(logFile), line + System.lineSeparator(), StandardCharsets.UTF_8,
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (IOException e) {
				System.err.println("Cannot write " + logFile + ": " + e);
			}
		}
	}
}
