/*
 * Tests for TrialLiveUtil: its HTTP helpers answer with a failure value when the connection is
 * refused, rsaDecrypt rejects input that is not a key, and convertToInt and escapeXml handle bad
 * or empty input. A static temporary log directory is set once before all nested tests run.
 */
package de.bellerel.triallivewkb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrialLiveUtilTest {

	@TempDir
	static Path logDir;

	@BeforeAll
	static void setUp() {
		// Failed transfers are logged; keep the logs out of the working folder.
		TrialLiveUtil.setLogDir(logDir.toString());
	}

	@Nested
	class Http {

		/**
		 * Binding port 0 gets a free port, and closing the socket right away leaves nothing
		 * listening there, so a connection to it is refused.
		 */
		private String closedPortUrl() throws IOException {
			int port;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			return "http://localhost:" + port + "/comp/";
		}

		@Test
		void getDataAnswersNoDataOnRefusedConnection() throws IOException {
			assertEquals("-1|", TrialLiveUtil.getData("comp.php", closedPortUrl(), "info=init&k=x", true));
		}

		@Test
		void sendHttpPostAnswersMinusOneOnRefusedConnection() throws IOException {
			assertEquals(-1, TrialLiveUtil.sendHttpPost("news.php", closedPortUrl(), "r&k=x", false));
		}
	}

	@Nested
	class RsaDecrypt {

		@Test
		void refusesGarbage() {
			assertEquals("ungültig", TrialLiveUtil.rsaDecrypt("no key at all!"));
			assertEquals("ungültig", TrialLiveUtil.rsaDecrypt(""));
			assertEquals("ungültig", TrialLiveUtil.rsaDecrypt(null));
		}

		@Test
		void refusesValidLookingBase64() {
			// 256 bytes, the block size of the key, in valid Base64
			String key = java.util.Base64.getEncoder().encodeToString(new byte[256]).replace('A', 'Q');
			assertEquals("ungültig", TrialLiveUtil.rsaDecrypt(key));
			assertEquals("ungültig", TrialLiveUtil.rsaDecrypt("MjQwNjAxVGVzdDs="));
		}
	}

	@Nested
	class Parsing {

		@Test
		void convertToIntKeepsLengthAndMapsBadElementsToMinusOne() {
			assertArrayEquals(new int[] { 6, 12 }, TrialLiveUtil.convertToInt("6-12".split("-")));
			// "".split(",") yields one empty element, so the result has length one and holds -1.
			assertArrayEquals(new int[] { -1 }, TrialLiveUtil.convertToInt("".split(",")));
			// " 2" still gives 2, while "x" and null give -1 in place.
			assertArrayEquals(new int[] { 1, 2, -1, -1, 0 }, TrialLiveUtil.convertToInt(new String[] { "1", " 2", "x", null, "0" }));
			assertArrayEquals(new int[0], TrialLiveUtil.convertToInt(new String[0]));
		}

		@Test
		void escapeXmlReplacesTheFiveSpecialCharacters() {
			// An already escaped "&lt;" has its ampersand escaped again; 'ü' is left unchanged.
			assertEquals("&amp;lt; &lt;a href=&quot;x&quot;&gt; &apos;Müller&apos;",
					TrialLiveUtil.escapeXml("&lt; <a href=\"x\"> 'Müller'"));
			assertEquals("", TrialLiveUtil.escapeXml(""));
			assertEquals("", TrialLiveUtil.escapeXml(null));
		}
	}
}
