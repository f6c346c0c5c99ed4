package de.bellerel.triallivewkb;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Serves one HTTP request per connection. Each instance owns exactly one accepted socket, and its
 * run method always closes it.
 */
public class TLWebService implements Runnable {
	static final File WEB_ROOT = new File("..");
	/**
	 * These page paths start with "/", but they are always resolved with new File(WEB_ROOT, ...),
	 * so they land under WEB_ROOT rather than at the filesystem root.
	 */
	static final String DEFAULT_FILE = "/htdocs/index.html";
	static final String FILE_NOT_FOUND = "/htdocs/404.html";
	static final String METHOD_NOT_SUPPORTED = "/htdocs/not_supported.html";

	static final int PORT = 8080; // port to listen connection

	static final boolean verbose = true; // verbose mode

	private Socket connect;

	public TLWebService(Socket c) {
		connect = c;
	}

	public static void main(String[] args) {
		try {
			ServerSocket serverConnect = new ServerSocket(PORT);
			System.out.println(String.format("Server started.\nListening for connections on port : %d ...\n", PORT));

			// main loop
			while (true) {
				// accept blocks until a client connects. A new instance per connection keeps the
				// socket field out of reach of other threads.
				TLWebService myServer = new TLWebService(serverConnect.accept());

				if (verbose) {
					System.out.println("Connection opened. (" + new Date() + ")");
				}

				// create dedicated thread to manage the client connection
				Thread thread = new Thread(myServer);
				thread.start();
			}

		} catch (IOException e) {
			System.err.println("Server Connection error : " + e.getMessage());
		}
	}

	@Override
	public void run() {
		BufferedReader in = null;
		PrintWriter out = null;
		BufferedOutputStream dataOut = null;
		String fileRequested = null;

		try {
			// we read characters from the client via input stream on the socket
			in = new BufferedReader(new InputStreamReader(connect.getInputStream()));
			// we get character output stream to client (for headers)
			out = new PrintWriter(connect.getOutputStream());
			// get binary output stream to client (for requested data)
			dataOut = new BufferedOutputStream(connect.getOutputStream());

			// get first line of the request from the client
			String input = in.readLine();
			// we parse the request with a string tokenizer
			StringTokenizer parse = new StringTokenizer(input);
			// The method is upper-cased, so "get" and "GET" behave alike. The requested path keeps
			// its case.
			String method = parse.nextToken().toUpperCase(); // we get the HTTP method of the client
			// we get file requested (as sent: the pages' names are mixed case, e.g. alleKlassen.html)
			fileRequested = parse.nextToken();

			// we support GET, POST and HEAD methods, we check if we can serve that method
			if (method.equals("POST") || method.equals("GET") || method.equals("HEAD")) {
				// A trailing "/" gets DEFAULT_FILE appended, so "/" becomes "//htdocs/index.html",
				// which then resolves under WEB_ROOT.
				if (fileRequested.endsWith("/")) {
					fileRequested += DEFAULT_FILE;
				}

				String contentMimeType = "";
				if (method.equals("GET")) {
					File file = new File(WEB_ROOT, fileRequested);
					// The resolved file must lie inside WEB_ROOT/htdocs after canonicalisation.
					// Anything else, including "../" paths, is answered with the 404 page.
					if (!isInsideWebRoot(file)) {
						throw new FileNotFoundException(fileRequested);
					}
					// The same int sizes the buffer and the Content-length header, so header and
					// body length agree.
					int fileLength = (int) file.length();
					contentMimeType = getContentType(fileRequested);

					// out of response body
					byte[] fileData = readFileData(file, fileLength);

					// send HTTP Headers with data to client
					httpHeader(out, "HTTP/1.1 200 OK", contentMimeType, fileLength);
					dataOut.write(fileData, 0, fileLength);
					dataOut.flush();
				}

				// POST is dispatched on the path suffix. An unknown suffix, and "/points", answer
				// 200 with an empty body.
				if (method.equals("POST")) {
					// out of response body
					byte[] fileData = new byte[0];
					if (fileRequested.endsWith("/comp")) {
						fileData = getCompetition().getBytes();
						contentMimeType = "text/plain";
					} else if (fileRequested.endsWith("/clss")) {
						fileData = getRiders().getBytes();
						contentMimeType = "text/json";
					} else if (fileRequested.endsWith("/login")) {
						// The reply is "0:0:code" when the login check passes and "1" otherwise.
						fileData = ((loginOK("test", "test")) ? "0:0:" + "code" : "1").getBytes();
						contentMimeType = "text/plain";
					} else if (fileRequested.endsWith("/points")) {
						int key = 1;
						int pnr = 1;
						String name = "test";
						String code = "code";
						String points = "1,2,3,1,2,0,5,10,5,1";
						if (loginValid(name, code)) {
							setPoints(key, pnr, points);
						}
						contentMimeType = "text/plain";
					}

					// send HTTP Headers with data to client
					httpHeader(out, "HTTP/1.1 200 OK", contentMimeType, fileData.length);
					dataOut.write(fileData, 0, fileData.length);
					dataOut.flush();
				}

				if (verbose) {
					System.out.println("File " + fileRequested + " of type " + contentMimeType + " returned");
				}

			} else { // method does not comply to GET, POST or HEAD
				String contentMimeType = "text/html";
				if (verbose) {
					System.out.println("501 Not Implemented : " + method + " method.");
				}

				// we return the not supported file to the client
				File file = new File(WEB_ROOT, METHOD_NOT_SUPPORTED);
				int fileLength = (int) file.length();
				byte[] fileData = readFileData(file, fileLength);

				// send HTTP Headers with data to client
				httpHeader(out, "HTTP/1.1 501 Not Implemented", contentMimeType, fileLength);
				dataOut.write(fileData, 0, fileLength);
				dataOut.flush();
			}
		} catch (FileNotFoundException fnfe) {
			try {
				fileNotFound(out, dataOut, fileRequested);
			} catch (IOException ioe) {
				System.err.println("Error with file not found exception : " + ioe.getMessage());
			}

		} catch (IOException ioe) {
			System.err.println("Server error : " + ioe);
		} finally {
			try {
				in.close();
				out.close();
				dataOut.close();
				connect.close(); // we close socket connection
			} catch (Exception e) {
				System.err.println("Error closing stream : " + e.getMessage());
			}

			if (verbose) {
				System.out.println("Connection closed.\n");
			}
		}
	}

	/**
	 * Canonical paths resolve ".", ".." and links before comparing. The separator is appended to
	 * the prefix so that a sibling such as "htdocs2" does not pass as inside "htdocs".
	 */
	private static boolean isInsideWebRoot(File file) throws IOException {
		String root = new File(WEB_ROOT, "htdocs").getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = root.endsWith(File.separator) ? root : root + File.separator;
		return path.equals(root) || path.startsWith(prefix);
	}

	/**
	 * The caller supplies the length, and the returned array has exactly that size.
	 */
	private byte[] readFileData(File file, int fileLength) throws IOException {
		FileInputStream fileIn = null;
		byte[] fileData = new byte[fileLength];

		try {
			fileIn = new FileInputStream(file);
			fileIn.read(fileData);
		} finally {
			if (fileIn != null) {
				fileIn.close();
			}
		}

		return fileData;
	}

	// return supported MIME Types
	private String getContentType(String fileRequested) {
		if (fileRequested.endsWith(".htm") || fileRequested.endsWith(".html")) {
			return "text/html";
		} else if (fileRequested.endsWith(".css")) {
			return "text/css";
		} else {
			return "text/plain";
		}
	}

	private void fileNotFound(PrintWriter out, OutputStream dataOut, String fileRequested) throws IOException {
		File file = new File(WEB_ROOT, FILE_NOT_FOUND);
		int fileLength = (int) file.length();
		String content = "text/html";
		byte[] fileData = readFileData(file, fileLength);

		// out of response body
		// send HTTP Headers with data to client
		httpHeader(out, "HTTP/1.1 404 File Not Found", content, fileLength);
		dataOut.write(fileData, 0, fileLength);
		dataOut.flush();

		if (verbose) {
			System.out.println("File " + fileRequested + " not found");
		}
	}

	/**
	 * out and dataOut write to the same socket stream. The header is flushed here so it reaches
	 * the client before any body bytes written through dataOut. The empty line ends the header
	 * block.
	 */
	private void httpHeader(PrintWriter out, String status, String content, int length) {
		out.println(status);
		out.println("Server: Trial-Live WebServer : 1.0");
		out.println("Date: " + new Date());
		out.println("Content-type: " + content);
		out.println("Content-length: " + length);
		out.println();
		out.flush();
	}

	private String getCompetition() {
		return "mt|Test Competition|Testbeschreibung";
	}

	private String getRiders() {
		DBHandler.connectChampionshipDB("adacjc_200926_MSCMusterdorf");
		ArrayList<CompetitionClass> cls = DBHandler.getClasses();
		// Builds {"c":[{"id":N,"ps":[{"id":"sno"},...]},...]}, with start numbers as strings. For
		// example, class 3 with numbers 7 and 9 gives
		// {"c":[{"id":3,"ps":[{"id":"7"},{"id":"9"}]}]}.
		StringBuilder sb = new StringBuilder("{\"c\":[");
		for (int i = 0; i < cls.size(); i++) {
			int id = cls.get(i).getId();
			sb.append("{\"id\":");
			sb.append(id);
			sb.append(",\"ps\":");
			sb.append("[");
			ArrayList<Integer> snos = DBHandler.getStartnumbers(id);
			for (int j = 0; j < snos.size(); j++) {
				sb.append("{\"id\":\"");
				sb.append(snos.get(j));
				sb.append("\"},");
			}
			// Drops the comma after the last start-number entry.
			sb = sb.deleteCharAt(sb.length() - 1);
			sb.append("]},");
		}
		// Drops the comma after the last class entry.
		sb = sb.deleteCharAt(sb.length() - 1);
		sb.append("]}");
		DBHandler.disconnectComp();
		return sb.toString();
	}

	/**
	 * loginOK and loginValid differ only in the database path and the last flag passed to
	 * DBHandler.loginValid.
	 */
	private boolean loginOK(String name, String code) {
		DBHandler.connectCompDB("../../veranstaltungen/adacjc_200926_MSCMusterdorf");
		boolean result = DBHandler.loginValid(name, code, false);
		DBHandler.disconnectComp();
		return result;
	}

	private boolean loginValid(String name, String code) {
		DBHandler.connectCompDB("adacjc_200926_MSCMusterdorf");
		boolean result = DBHandler.loginValid(name, code, true);
		DBHandler.disconnectComp();
		return result;
	}

	private void setPoints(int key, int pnr, String code) {
		DBHandler.connectCompDB("adacjc_200926_MSCMusterdorf");
		System.out.println("Aktualisiere Daten für " + key + " in Runde " + pnr + ": " + code);
		DBHandler.disconnectComp();
	}
}
