/*
 * Downloads the championship and competition databases of a locally stored competition and saves
 * them as files. main picks the locale from the arguments, reads the debug flags from the ini file
 * to choose the server URL, and lists the subfolders of the competition directory in a Swing
 * dialog. For the chosen competition, readKey must succeed first, because it fills the static
 * encodedKey that both load methods send with their request. Each load method asks sync.php for
 * one database, decodes and decompresses the answer and writes it into the dbs folder of that
 * competition.
 */
package de.bellerel.triallivewkb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Datenbank Download und Backup Tool für Trial-Live mobile WKB
 */
public class TLdb {
	static final String championshipDir = "champ/";
	static final String appTitle = "Trial-Live Datenbank Manager";
	static final String appDir = "app";
	
	static String baseDir = "";
	static String competitionPath = "veranstaltungen";

	static ResourceBundle messages;
	static Locale currentLocale;
	static String language;
	static String country;
	static String champUrl;
	/**
	 * Filled from the [Debug] section of the ini file in main; only debugServer changes behaviour
	 * here, by switching the server to localhost.
	 */
	static boolean debugTL	= false;
	static boolean debugTransfer = false;
	static boolean debugServer = false;
	static String server = "results-host.example";
	
	/**
	 * Set by readKey; encodedKey is the URL-encoded form that is appended as the k parameter of
	 * every download request.
	 */
	protected static String key;
	protected static String encodedKey;

	static ConfigTrialLive configTrialLive;

	static String configTrialliveIni = "trial-live.ini";

	/**
	 * Downloads data from cloud and creates file based backup
	 * 
	 * @param argv command line options (language and country as ISO codes like en US or de DE)
	 */
	public static void main(final String[] argv) {
		String argCountry;
		
		// Exactly two arguments are needed, otherwise en/US is used; e.g. "de DE" gives language
		// "de", country "de" and locale de_DE, because only the static country field is
		// lowercased.
		if (argv.length != 2) {
			language = new String("en");
			argCountry = new String("US");
		} else {
			language = new String(argv[0]);
			argCountry = new String(argv[1]);
		}
		country = argCountry.toLowerCase();
		currentLocale = new Locale(language, argCountry);
		
		messages = ResourceBundle.getBundle("TLWKB", currentLocale); //$NON-NLS-1$
		
		System.setProperty("file.encoding", "UTF-8");
		
		String userDir = System.getProperty("user.dir");
		// Drops the last two path parts of the working directory, e.g. /a/b/c/d becomes /a/b.
		baseDir = userDir.substring(0, userDir.lastIndexOf(File.separator));
		baseDir = baseDir.substring(0, baseDir.lastIndexOf(File.separator));

		TrialLiveUtil.setLogDir(userDir + File.separator + "log");
		// The folder name comes from the resource bundle, so it depends on the chosen locale.
		competitionPath = userDir + File.separator + messages.getString("TLWKB.dirCompetition");

		configTrialLive = new ConfigTrialLive(userDir + File.separator + appDir + File.separator + configTrialliveIni);

		// read debug mode information
		Properties section = configTrialLive.iniFile.get("Debug");
		// Each of the three keys is expected in the Debug section; only the exact value "true"
		// turns a flag on.
		debugTL = (section.getProperty("TrialLive").equals("true")) ? true : false;
		debugTransfer = (section.getProperty("DataTransfer").equals("true")) ? true : false;
		debugServer = (section.getProperty("Local").equals("true")) ? true : false;
		String s = "";
		if(debugServer) {
			server = "localhost";
		} else s = "s";
		champUrl = "http" + s + "://" + server + "/champ/";

		File[] fileNames = new File(competitionPath).listFiles();

		// Two passes, first counting the folders to size the array, then filling it; with no
		// folders the tool ends without a message.
		int count = 0;
		for (File f : fileNames) {
			if (f.isDirectory() && !f.getName().equals(".") && !f.getName().equals("..")) {
				count++;
			}
		}
		if (count == 0) {
			System.exit(0);
		}

		String[] competitions = new String[count];
		count = 0;
		for (File f : fileNames) {
			if (f.isDirectory() && !f.getName().equals(".") && !f.getName().equals("..")) {
				competitions[count++] = f.getName();
			}
		}

		Object o = JOptionPane.showInputDialog(null, String.format("Lade Datenbanken für folgende Veranstaltung von %s herunter", server),
				appTitle, JOptionPane.INFORMATION_MESSAGE, null, competitions, "");

		// Cancelling the dialog returns null, which ends the program.
		if (o == null || o.equals("")) {
			System.exit(0);
		}

		String competition = competitionPath + File.separator + (String) o;
		try {
			// Without a readable key file nothing is downloaded and no message is shown.
			if (readKey(competition)) {
				// Backupverzeichnis anlegen

				System.out.println("Backup DB Files...");

				String dbPath = competition + File.separator + "dbs";
				File f = new File(dbPath);
				if (!f.exists()) {
					f.mkdirs();
				}

				String champDBFile = dbPath + File.separator + "champ.db";
				System.out.println("Lade Fahrerstamm " + champDBFile + "...");
				loadChampionshipData(competition, champDBFile);

				String compDBFile = dbPath + File.separator + "comp.db";
				System.out.println("Lade Veranstaltungsdaten " + compDBFile + "...");
				loadCompetionData(competition, compDBFile);

				JOptionPane.showMessageDialog(null, String.format("Datenbanken erfolgreich von %s heruntergeladen.\nDatenbanken wurden in %s abgelegt.", server, dbPath));
			}
		} catch (IOException e) {
			// Only readKey can raise an IOException here, since both load methods handle their
			// own.
			System.out.println("Schlüssel konnte nicht gelesen werden...");
			TrialLiveUtil.logError("TLdb", "Veranstaltungsdaten stehen nicht zur Verfügung.", e);
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, String.format("Herunterladen der Datenbanken von %s ist fehlgeschlagen.\n%s.", server, e.getMessage()));
		}
	}

	/**
	 * Schlüssel der Veranstaltung einlesen
	 * 
	 * @return true, wenn der Schlüssel gelesen wurde
	 * @throws IOException
	 */
	private static boolean readKey(final String competition) throws IOException {
		// The key file must exist, be a regular file and be readable; its Base64 content is
		// decoded, the first five characters are dropped and the rest becomes the key.
		File fKey = new File(competition + File.separator + "key.txt");
		if (fKey.exists() && fKey.isFile() && fKey.canRead()) {
			byte[] fE = Files.readAllBytes(Paths.get(fKey.getAbsolutePath()));
			String k = new String(fE);
			key = new String(java.util.Base64.getDecoder().decode(k)).substring(5);
			encodedKey = URLEncoder.encode(key, "UTF-8");
			return true;
		}
		return false;
	}

	/**
	 * Lädt die Meisterschaftsdaten herunter und speichert sie in der angegebenen Datei
	 * 
	 * @param toFile Zieldatei
	 */
	private static void loadChampionshipData(final String competition, final String toFile) {
		String vars = "lch&k=" + encodedKey;
		// The answer is split at "|": field 0 is a status number, field 1 the URL-safe Base64
		// data. split drops trailing empty fields, so "-1|" yields only ["-1"] and both log
		// messages are written.
		String[] status = TrialLiveUtil.getData("sync.php", champUrl, vars, false).split("\\|");
		if (status.length > 0) {
			// A negative status is only logged; the data field is still checked and written if
			// present.
			if (Long.parseLong(status[0]) < 0) {
				TrialLiveUtil.writeLog("TLdb", "Meisterschaftsdaten stehen nicht zur Verfügung.");
			}
			if (status.length == 1 || status[1].length() == 0)
				TrialLiveUtil.writeLog("TLdb", "Meisterschaftsdaten konnten nicht heruntergeladen werden.");
			else {
				try {
					byte[] data = Compression.decompress(java.util.Base64.getUrlDecoder().decode(status[1]));

					// Overwrites any earlier download of the same file.
					FileOutputStream fos = new FileOutputStream(toFile);
					fos.write(data);
					fos.close();
				} catch (IOException e) {
					TrialLiveUtil.logError("TLdb", "Fehler beim Abspeichern der Datenbank champ.db", e);
				}
			}
		}
	}

	/**
	 * Same flow as loadChampionshipData, but with the lc request and comp.db.
	 */
	private static void loadCompetionData(final String competition, final String toFile) {
		String vars = "lc&k=" + encodedKey;
		String[] status = TrialLiveUtil.getData("sync.php", champUrl, vars, false).split("\\|");
		if (status.length > 0) {
			if (Long.parseLong(status[0]) < 0) {
				TrialLiveUtil.writeLog("TLdb", "Veranstaltungsdaten stehen nicht zur Verfügung.");
			}
			if (status.length == 1 || status[1].length() == 0)
				TrialLiveUtil.writeLog("TLdb", "Veranstaltungsdaten konnten nicht heruntergeladen werden.");
			else {
				try {
					byte[] data = Compression.decompress(java.util.Base64.getUrlDecoder().decode(status[1]));

					FileOutputStream fos = new FileOutputStream(toFile);
					fos.write(data);
					fos.close();
				} catch (IOException e) {
					TrialLiveUtil.logError("TLdb", "Fehler beim Abspeichern der Datenbank comp.db", e);
				}
			}
		}
	}

}
