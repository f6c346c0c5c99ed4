package de.bellerel.triallivewkb;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.swing.JOptionPane;

/**
 * Static helpers used throughout the program: logging, program exit, HTTP transfer to the
 * results server, key check, file access and formatting. No member throws a checked exception
 * and none returns null.
 */
public final class TrialLiveUtil {

	/** Answer of rsaDecrypt for every key that does not decrypt. */
	final static private String INVALID_KEY = "ungültig";
	/** Answer of getData on any failure: a negative size and no payload. */
	final static private String NO_DATA = "-1|";
	/**
	 * Each write opens the file by this name again, so a log renamed elsewhere is started anew on
	 * the next line.
	 */
	final static private String LOG_FILE = "trial-live.log";
	final static private String ERROR_FILE = "error.log";
	/**
	 * Milliseconds: 10 s to connect, then 60 s of silence while reading before the POST counts as
	 * failed.
	 */
	final static private int CONNECT_TIMEOUT = 10000;
	final static private int READ_TIMEOUT = 60000;
	/**
	 * 62 characters, so nextInt(62) picks each one with the same chance.
	 */
	final static private String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	/**
	 * Public half (X.509, Base64) of the key pair that licence keys are made with. The private
	 * half was not kept, so rsaDecrypt refuses every key.
	 */
	final static private String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtTJPspied6i/6DF8RoO4a9CzHyW5eZJQEtJU5vRB2W1VaC8nF+DTBjhG3vUsqGsx8X3csmJFO4l4JDfxiZ6jfBfzbvIXbUwDlFNFJEQuYlq5PTKlfv0tW7NJwCSQv3enn/fAWPIzJqB/k3GIN+u9dWziYkFrvyYbrwoTUvHxf4BnNgljnNuoy5KX2xDnGzTeTHexcinkyUfJnD5AV7Xt39+E3COGHz+R+/ZxFBSeq5YysmpVu/t6J+li0ZcaQ9CuPfEVtU4DUmG3bPQqOhz3DO/vXFlIzsUvxqdg6A+t9A+gGeiGUN1Yye8+bTuF1pN+gjnbtCfW9kJRAdqIJgNl8QIDAQAB";
	/** Two-letter code to IOC code for the nations of the bundle's list PDialog.nationalities. */
	final static private Map<String, String> IOC_CODES = Map.ofEntries(
			Map.entry("AD", "AND"), Map.entry("AR", "ARG"), Map.entry("AT", "AUT"), Map.entry("AU", "AUS"),
			Map.entry("BE", "BEL"), Map.entry("BR", "BRA"), Map.entry("CA", "CAN"), Map.entry("CH", "SUI"),
			Map.entry("CL", "CHI"), Map.entry("CZ", "CZE"), Map.entry("DE", "GER"), Map.entry("DK", "DEN"),
			Map.entry("EE", "EST"), Map.entry("ES", "ESP"), Map.entry("FI", "FIN"), Map.entry("FR", "FRA"),
			Map.entry("GB", "GBR"), Map.entry("HU", "HUN"), Map.entry("IE", "IRL"), Map.entry("IT", "ITA"),
			Map.entry("JP", "JPN"), Map.entry("LT", "LTU"), Map.entry("LU", "LUX"), Map.entry("LV", "LAT"),
			Map.entry("NL", "NED"), Map.entry("NO", "NOR"), Map.entry("NZ", "NZL"), Map.entry("PL", "POL"),
			Map.entry("PT", "POR"), Map.entry("SE", "SWE"), Map.entry("SI", "SLO"), Map.entry("SK", "SVK"),
			Map.entry("US", "USA"), Map.entry("ZA", "RSA"));

	/** Folder of the log files; TLWebService never sets it and logs below the working folder. */
	static private String logDir = "log";
	/**
	 * One generator shared by all calls of getAlphaNumericString.
	 */
	static private final SecureRandom random = new SecureRandom();

	private TrialLiveUtil() {
	}

	// ---------------------------------------------------------------------------------------
	// Logging and program exit

	/**
	 * Sets the folder of trial-live.log and error.log and creates it if missing.
	 * @param dir - the log folder
	 */
	public static synchronized void setLogDir(String dir) {
		// Runs under the same class lock as appendLog, so no line is written while the folder
		// changes.
		logDir = dir;
		new File(dir).mkdirs();
	}

	/**
	 * Appends a time-stamped line to trial-live.log.
	 */
	public static void writeLog(String className, String message) {
		appendLog(LOG_FILE, className + ": " + message + System.lineSeparator());
	}

	/**
	 * Appends a time-stamped line to error.log.
	 */
	public static void logError(String className, String message) {
		// A null exception means no stack trace is added.
		logError(className, message, null);
	}

	/**
	 * Appends a time-stamped line and the stack trace of e (if not null) to error.log.
	 */
	public static void logError(String className, String message, Exception e) {
		String text = className + ": " + message + System.lineSeparator();
		if (e != null) {
			StringWriter sw = new StringWriter();
			// The trace ends with a line separator, so the next entry starts on its own line.
			e.printStackTrace(new PrintWriter(sw));
			text += sw.toString();
		}
		appendLog(ERROR_FILE, text);
	}

	/**
	 * Opens the log file by name for every write, so a renamed log (see TrialLiveWKB.uploadLog)
	 * is started anew. Falls back to System.err if the file cannot be written.
	 */
	private static synchronized void appendLog(String fileName, String text) {
		// The stamp is added here, so both logs carry the same format: date, time to the second,
		// one space, then the text.
		String line = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + " " + text;
		try {
			// Called on every write, so a log folder deleted while running is made again.
			new File(logDir).mkdirs();
			// CREATE with APPEND: a missing file is made and an existing one is never cut short.
			Files.write(Paths.get(logDir, fileName), line.getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException | RuntimeException e) {
			// RuntimeException is caught too, e.g. a path that cannot be parsed, so logging never
			// throws to its caller. text already ends with a line separator, hence print.
			System.err.print(line);
		}
	}

	/**
	 * Logs the message and ends the program with the exit code. Never returns.
	 */
	public static void exitTLWKB(String className, int exitCode, String message) {
		// Exit code 0 goes to trial-live.log, every other code to error.log.
		if (exitCode == 0) {
			writeLog(className, "Programmende (0): " + message);
		} else {
			logError(className, "Programmende (" + exitCode + "): " + message);
		}
		System.exit(exitCode);
	}

	/**
	 * Ends the program if the ini file is missing, i.e. the program was started in the wrong
	 * folder.
	 * @param iniFilePath - path of app/trial-live.ini
	 */
	public static void checkCorrectDir(String iniFilePath) {
		// isFile is false for a folder of that name, which also ends the program.
		if (new File(iniFilePath).isFile()) {
			return;
		}
		String msg = "Das Programm wurde im falschen Verzeichnis gestartet (" + System.getProperty("user.dir")
				+ "): " + iniFilePath + " nicht gefunden.";
		// Without a display no dialog can be shown, so the text goes to the console.
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(msg);
		} else {
			// The modal dialog blocks until closed; only then does the program exit.
			JOptionPane.showMessageDialog(null, msg, "Trial-Live", JOptionPane.ERROR_MESSAGE);
		}
		exitTLWKB("TrialLiveUtil", 1, msg);
	}

	// ---------------------------------------------------------------------------------------
	// HTTP

	/**
	 * Posts params as a form to url + script.
	 * @return "bytes transferred|body" with line breaks removed from the body, or "-1|" on any
	 *         failure
	 */
	public static String getData(String script, String url, String params, boolean debug) {
		String[] res = post(script, url, params, debug);
		// "-1|" keeps the form "size|body", so callers splitting at the first "|" still get a
		// size. The body itself may hold "|".
		return (res == null ? NO_DATA : res[0] + "|" + res[1]);
	}

	/**
	 * Posts params as a form to url + script.
	 * @return the bytes transferred, or -1 on any failure
	 */
	public static long sendHttpPost(String script, String url, String params, boolean debug) {
		String[] res = post(script, url, params, debug);
		// res[0] always comes from Long.toString, so parsing it cannot fail.
		return (res == null ? -1 : Long.parseLong(res[0]));
	}

	/**
	 * POST with the JDK's HttpURLConnection (default trust store and host name check for https).
	 * params is sent as it is; callers have URL-encoded it already.
	 * @return { bytes sent + received, body without line breaks }, or null on any failure or an
	 *         HTTP status other than 200
	 */
	private static String[] post(String script, String url, String params, boolean debug) {
		HttpURLConnection con = null;
		try {
			// null params sends an empty body with Content-Length 0.
			byte[] out = (params == null ? "" : params).getBytes(StandardCharsets.UTF_8);
			con = (HttpURLConnection) new URL(url + script).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Sets Content-Length to out.length and streams unbuffered; writing any other number
			// of bytes fails the request.
			con.setFixedLengthStreamingMode(out.length);
			try (OutputStream os = con.getOutputStream()) {
				os.write(out);
			}
			int status = con.getResponseCode();
			// Only 200 counts as success; any other status gives null, as a failed connection
			// does.
			if (status != HttpURLConnection.HTTP_OK) {
				logError("TrialLiveUtil", url + script + " antwortet mit HTTP " + status);
				return null;
			}
			byte[] in;
			try (InputStream is = con.getInputStream()) {
				in = is.readAllBytes();
			}
			// CR and LF are dropped, so "a\r\nb" becomes "ab" and the body stays on one line.
			String body = new String(in, StandardCharsets.UTF_8).replace("\r", "").replace("\n", "");
			if (debug) {
				writeLog("TrialLiveUtil", "POST " + url + script + ": " + out.length + " Bytes gesendet, HTTP "
						+ status + ", " + in.length + " Bytes empfangen");
			}
			// Counts body bytes only, not headers: 120 sent and 30 received give "150".
			return new String[] { Long.toString(out.length + in.length), body };
		} catch (Exception e) {
			logError("TrialLiveUtil", "Keine Verbindung zu " + url + script + ": " + e);
			return null;
		} finally {
			// Runs on every path, including a status other than 200.
			if (con != null) {
				con.disconnect();
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// Licence key and random text

	/**
	 * Decrypts a Base64 licence key with the public key held by this class.
	 * @return the plain text, or "ungültig" for anything that does not decrypt
	 */
	public static String rsaDecrypt(String key) {
		try {
			// The key object is built anew on every call.
			PublicKey pub = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
			// Decrypting with the public key undoes an encryption made with the matching private
			// key.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, pub);
			// A key that is not Base64, is null or does not decrypt throws, and ends in the catch
			// below.
			return new String(cipher.doFinal(Base64.getDecoder().decode(key)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Callers compare against this text; the method never returns null.
			return INVALID_KEY;
		}
	}

	/**
	 * @return length random ASCII letters and digits
	 */
	public static String getAlphaNumericString(int length) {
		StringBuilder sb = new StringBuilder();
		// A length of 0 or below returns "".
		for (int i = 0; i < length; i++) {
			sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------------------------------
	// Files (UTF-8)

	/**
	 * Creates or overwrites the file with exactly the content.
	 */
	public static void writeFile(String path, String content) {
		writeFile(path, content, false);
	}

	/**
	 * Writes exactly the content; appends to the file if append is true.
	 */
	public static void writeFile(String path, String content, boolean append) {
		try {
			// Exactly the bytes of content, no line separator added; null writes nothing but still
			// creates the file.
			Files.write(Paths.get(path), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.WRITE,
					append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException | RuntimeException e) {
			logError("TrialLiveUtil", "Kann Datei " + path + " nicht schreiben.", e);
		}
	}

	/**
	 * Creates or overwrites the file with the UTF-8 byte order mark and the content.
	 * @return true if written
	 */
	public static boolean writeFileWithBOM(String path, String content) {
		try {
			// The mark adds 3 bytes at the start. Without options the file is created or
			// truncated.
			Files.write(Paths.get(path), ("\uFEFF" + (content == null ? "" : content)).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException | RuntimeException e) {
			logError("TrialLiveUtil", "Kann Datei " + path + " nicht schreiben.", e);
			return false;
		}
	}

	/**
	 * @param logMissing - log an error if the file does not exist
	 * @return the content of the file, or "" if it is missing or unreadable
	 */
	public static String loadFileContent(String path, boolean logMissing) {
		File f = new File(path);
		// A folder or a missing path gives "".
		if (!f.isFile()) {
			if (logMissing) {
				logError("TrialLiveUtil", "Datei " + path + " nicht gefunden.");
			}
			return "";
		}
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			logError("TrialLiveUtil", "Kann Datei " + path + " nicht lesen.", e);
			return "";
		}
	}

	// ---------------------------------------------------------------------------------------
	// Date, time and size texts

	/**
	 * @return the current time as HH:mm:ss
	 */
	public static String getTimestamp() {
		return getTimestamp(false);
	}

	/**
	 * @return the current time as HH:mm:ss, with withDate as dd.MM.yyyy HH:mm:ss
	 */
	public static String getTimestamp(boolean withDate) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(withDate ? "dd.MM.yyyy HH:mm:ss" : "HH:mm:ss"));
	}

	/**
	 * @return the current date and time as dd.MM.yyyy HH:mm
	 */
	public static String getDate() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"));
	}

	/**
	 * @return today as yyyyMMdd (safe in file names, the same all day)
	 */
	public static String getDateSort() {
		// Text of this form sorts in date order.
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
	}

	/**
	 * @return the byte count as a short text such as "512 B", "12,3 KB" or "4,6 MB"
	 */
	public static String getVolumeText(long bytes) {
		// Also takes negative counts: -1 gives "-1 B".
		if (bytes < 1024) {
			return bytes + " B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = bytes / 1024.0;
		int unit = 0;
		// Stops at GB: 5 TB shows as "5120,0 GB".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Uses the default locale for the decimal sign: 12595 bytes are 12.2998 KB, "12,3 KB" in
		// German and "12.3 KB" in English.
		return String.format("%.1f %s", value, units[unit]);
	}

	// ---------------------------------------------------------------------------------------
	// Parsing and escaping

	/**
	 * @return an array of the same length; empty or unparsable elements give -1
	 */
	public static int[] convertToInt(String[] values) {
		if (values == null) {
			// null gives an empty array, not one of equal length.
			return new int[0];
		}
		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			try {
				// trim accepts " 7 "; a null element throws here and becomes -1. A real "-1"
				// cannot be told apart from a failure.
				result[i] = Integer.parseInt(values[i].trim());
			} catch (NumberFormatException | NullPointerException e) {
				result[i] = -1;
			}
		}
		return result;
	}

	/**
	 * Replaces &amp; &lt; &gt; &quot; and &apos; with their XML entities; null gives "".
	 */
	public static String escapeXml(String text) {
		if (text == null) {
			return "";
		}
		// "&" must go first, or the "&" of the other entities would be escaped again: "<" would
		// end as "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	// ---------------------------------------------------------------------------------------
	// Nationality, flags and icons

	/**
	 * @return the IOC code of a two-letter nationality code (DE gives GER), or "" if unknown
	 */
	public static String getIOC(String nationality) {
		if (nationality == null) {
			return "";
		}
		// Trimmed and upper-cased with the root locale, so " de" finds GER in every default
		// locale.
		return IOC_CODES.getOrDefault(nationality.trim().toUpperCase(Locale.ROOT), "");
	}

	/**
	 * @return the file name of the PNG flag in app/img/flags, e.g. "de.png" for DE
	 */
	public static String getFlagFile(String nationality) {
		String code = (nationality == null ? "" : nationality.trim().toLowerCase(Locale.ROOT));
		// Keeps only a-z, 0-9, "_" and "-": "../de" gives "de.png", null or "" gives ".png".
		return code.replaceAll("[^a-z0-9_-]", "") + ".png";
	}

	/**
	 * HTML fragment of a scoring or U18 icon for the local report pages (htdocs, three levels
	 * below the installation folder).
	 * @param icon - J, B, T, O, C, M or free text
	 * @param language - language of the J image
	 */
	public static String getIcon(String icon, String language) {
		// A switch on a null string would throw, hence this check.
		if (icon == null) {
			return "";
		}
		switch (icon) {
		case "J":
			// The path is relative to htdocs of a competition, three levels below the installation
			// folder.
			return "<img class=\"j\" alt=\"U18\" src=\"../../../app/img/j_" + escapeXml(language) + ".svg\">";
		case "B":
			// Each case returns one character written as a surrogate pair; it holds no XML special
			// character.
			return "\uD83D\uDC76";
		case "T":
			return "\uD83D\uDC66";
		case "O":
			return "\uD83D\uDC74";
		case "C":
			return "\uD83C\uDFC6";
		case "M":
			return "\uD83C\uDFC5";
		default:
			// Free text is escaped so it cannot add markup to the page.
			return escapeXml(icon);
		}
	}
}
