/*
 * Starts TLWebService in a separate JVM, with this test's class path and the htdocs folder as
 * working directory, and talks to it over HTTP on port 8080. The test waits until the server
 * answers and checks that the page under /htdocs comes back byte for byte. It also checks that a
 * file beside htdocs gets 404 and that POST /points gets 200. The process is destroyed whatever
 * the outcome.
 */
package de.bellerel.triallivewkb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TLWebService as a user starts it: in a competition's htdocs folder, serving the pages of the
 * parent folder on port 8080.
 */
class TLWebServiceTest {

	@TempDir
	Path tmp;

	@Test
	void servesThePagesOfTheCompetitionFolder() throws Exception {
		Path htdocs = Files.createDirectories(tmp.resolve("261212_MSCTest").resolve("htdocs"));
		String page = "<html><body>Müller 1.</body></html>";
		Files.writeString(htdocs.resolve("alleKlassen.html"), page);
		Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), TLWebService.class.getName())
				.directory(htdocs.toFile()).redirectErrorStream(true).redirectOutput(tmp.resolve("out.txt").toFile()).start();
		try {
			HttpURLConnection con = null;
			// Up to 100 attempts, 100 ms apart, so about ten seconds. getResponseCode throws
			// IOException until the server listens, which resets con and retries.
			for (int i = 0; i < 100 && con == null; i++) {
				try {
					con = (HttpURLConnection) new URL("http://localhost:8080/htdocs/alleKlassen.html").openConnection();
					con.getResponseCode();
				} catch (IOException e) {
					con = null;
					Thread.sleep(100);
				}
			}
			assertEquals(200, con.getResponseCode());
			try (InputStream in = con.getInputStream()) {
				assertEquals(page, new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			// the competition's own files beside htdocs stay private
			Files.writeString(htdocs.resolve("404.html"), "<html>404</html>");
			Files.writeString(htdocs.getParent().resolve("key.txt"), "Schlüssel");
			assertEquals(404, ((HttpURLConnection) new URL("http://localhost:8080/key.txt").openConnection()).getResponseCode());
			HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:8080/points").openConnection();
			post.setRequestMethod("POST");
			assertEquals(200, post.getResponseCode());
		} finally {
			// destroy, then waitFor, so the process has ended and port 8080 is free before the
			// method returns.
			server.destroy();
			server.waitFor();
		}
	}
}
