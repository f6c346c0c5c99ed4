/*
 * Tests transfers against ResultsServiceStandIn. The first test uploads a competition with
 * TrialLiveWKB.uploadData and downloads it again through TLdb's private methods via reflection,
 * checking that the bytes match. It also checks that Compression.decompress returns null for
 * truncated data instead of hanging. The second test installs a self-signed localhost TLS context
 * as the JVM's default for HTTPS and calls TrialLiveWKB.setIsValid against a running service. It
 * asserts the single init request and the state that follows, then restores the defaults in a
 * finally block.
 */
package de.bellerel.triallivewkb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

import de.bellerel.triallivewkb.stubs.ResultsServiceStandIn;

/** Transfers to the online results service, against the in-process stand-in. */
class OnlineTransferTest extends TestCompetition.PerTest {

	private static Object callTLdb(String name, Object... args) throws Exception {
		// Looks up a private static method with two String parameters; invoke with null works
		// because no instance is needed.
		Method m = TLdb.class.getDeclaredMethod(name, String.class, String.class);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	@Test
	void compDbUploadedByTheOfficeIsWhatTLdbDownloads() throws Exception {
		tc.addClass(1, "Expert", "blu");
		tc.addParticipant("Max", "Muster", 12, 1, true);
		String base = "http://localhost:" + tc.standIn().getHttpPort();
		TrialLiveWKB.isOnline = true;
		TrialLiveWKB.champUrl = base + "/champ/";
		TrialLiveWKB.uploadData(tc.competition.getChampionship());
		// The comp.db in the competition folder after the upload is the reference for the
		// download.
		byte[] uploaded = Files.readAllBytes(tc.path.resolve("comp.db"));

		// TLdb's download of the same competition; its champUrl as main sets it with Local=true,
		// but with the stand-in's port (TLdb has no setting for the port)
		TLdb.champUrl = base + "/champ/";
		Method readKey = TLdb.class.getDeclaredMethod("readKey", String.class);
		readKey.setAccessible(true);
		// readKey must succeed for this folder before a download is attempted.
		assertEquals(true, readKey.invoke(null, tc.path.toString()));
		Path dbs = tc.path.resolve("dbs");
		// The target folder has to exist before the download writes comp.db into it.
		Files.createDirectories(dbs);
		// The method name is spelled as in TLdb.
		callTLdb("loadCompetionData", tc.path.toString(), dbs.resolve("comp.db").toString());
		assertArrayEquals(uploaded, Files.readAllBytes(dbs.resolve("comp.db")));
		// data cut off on the way is refused, not waited for
		byte[] packed = Compression.compress(uploaded);
		// Half of the compressed bytes must give null. assertTimeoutPreemptively aborts after ten
		// seconds, so a hang fails the test instead of blocking it.
		assertNull(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> Compression.decompress(Arrays.copyOf(packed, packed.length / 2))));
	}

	@Test
	void refusedInfoInitLeadsToTheLocalPath() throws Exception {
		// Both defaults are JVM-wide, so they are saved here and put back in finally for the tests
		// that follow.
		SSLContext oldContext = SSLContext.getDefault();
		SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		ResultsServiceStandIn standIn = null;
		try {
			SSLContext ctx = localhostContext();
			SSLContext.setDefault(ctx);
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
			standIn = ResultsServiceStandIn.start(0, -1, null);
			// Built from today's date as yyMMdd, then the fixed text, then the HTTPS port of the
			// service just started.
			String decrypted = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + "A;localhost:"
					+ standIn.getHttpsPort() + ";";

			String online = TrialLiveWKB.setIsValid(TrialLiveWKB.key, decrypted);

			// Exactly one comp.php request with info=init must arrive.
			assertEquals(1, standIn.getReceived().stream().filter(r -> r.script().equals("comp.php")
					&& "init".equals(r.params().get("info"))).count());
			assertEquals("unlizenziert", online);
			assertTrue(TrialLiveWKB.isValidKey);
			// The key counts as valid, yet the competition is not online, which is the local
			// outcome.
			assertFalse(TrialLiveWKB.isOnlineComp);
		} finally {
			if (standIn != null)
				standIn.stop();
			SSLContext.setDefault(oldContext);
			HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
		}
	}

	/** A TLS context for https://localhost, with a throwaway self-signed key made by keytool. */
	private SSLContext localhostContext() throws Exception {
		char[] pw = "changeit".toCharArray();
		File ks = tmp.resolve("standin.p12").toFile();
		// keytool comes from the running JDK's java.home. SAN dns:localhost lets hostname checks
		// for localhost pass, and the store password matches pw.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
				"standin", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "changeit")
				.inheritIO().start();
		// A non-zero exit code means no keystore was made, so the test stops here.
		assertEquals(0, p.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(ks)) {
			store.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pw);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trust comes from the same store, so the self-signed certificate is accepted on both
		// sides of the HTTPS connection.
		tmf.init(store);
		SSLContext ctx = SSLContext.getInstance("TLS");
		// A null SecureRandom lets the TLS implementation use its default source.
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return ctx;
	}
}
