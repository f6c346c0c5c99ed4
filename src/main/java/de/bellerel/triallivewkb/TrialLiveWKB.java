/*
 * Runs the desktop competition office for trial events. main resolves the locale, the directory
 * layout under a base directory and the required startup files, then queues the rest on the Swing
 * event thread. There the constructor reads the ini file and prepares the frame, and the user
 * either reopens an existing competition directory or enters a key that creates a new one.
 * Competition and championship databases are downloaded from the server as compressed, URL-safe
 * Base64 payloads via sync.php, written as comp.db and champ.db, read through DBHandler into the
 * shared Competition object and the tabs, and uploaded back the same way. Nearly all state lives
 * in static fields. setIsValid must run before any download because it fixes the server URLs, and
 * initializeUI must run before loadData because loadData fills the news tab and frame title.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrialLiveWKB {

	/**
	 * Second space-separated token of the first line of about.txt, or "Unbekannt" when that line
	 * does not split into exactly two tokens; uploadData writes it into the competition table
	 * before each upload.
	 */
	public static String version;
	
	/**
	 * Server used by setIsValid when the decrypted key names no server of its own.
	 */
	public static String DEFAULT_SERVER = "results-server.example";
	
	final static String UTF8_BOM = "\uFEFF";
	final static String championshipDir = "champ";
	final static String archiveDir = "archiv";
	final static String timerHTML = "timer.html";
	/**
	 * Both are set by setIsValid from the decrypted key, or from the Debug section when
	 * debugServer is on, and setUrls builds every request URL from them.
	 */
	public static String server = "";
	public static String instance = "";
	
	/**
	 * Holds the parsed ini file; the sections "Veranstaltung", "Optionen" and "Debug" are read
	 * here, and "Veranstaltung" is written back after a competition is chosen or created.
	 */
	static ConfigTrialLive configTrialLive;
	/**
	 * Filled only by setUrls; all downloads and uploads use champUrl, and getOnlineCompInfo uses
	 * url.
	 */
	static String baseUrl;
	static String url;
	static String champUrl;
	static String archiveUrl;
	
	/**
	 * Part of the decrypted key before the first ';'. isToday, isOld and isInFuture read its first
	 * six characters as a yyMMdd date, and getYear reads its first two.
	 */
	static String tlName;
	
	static String htdocsPath;
	/**
	 * Taken from the "Sicherung" option once startup has finished; empty until then.
	 */
	static String backupPath; // Pfad zur Sicherung
	static UICompetitionTab competitionTab;
	static UIReportingTab reportingTab;
	static UIParticipantsTab participantsTab;
	static UIEntryTab entryTab;
	static UINewsTab newsTab;
	/**
	 * One colour value per lap, at most Competition.MAX_LAPS entries; laps without a configured
	 * name keep 0.
	 */
	static int[] lapCardColors; // Kartenfarbe der Runden
	
	private static UIIntroTab introTab;
	/**
	 * Tab indices follow the order of tabTitles: 1 is the competition tab, 3 the entry tab, 4 the
	 * reports tab and 6 the configuration panel.
	 */
	static JTabbedPane tabbedPane;
	private static List<String> tabTitles;
	
	static UIClassLayoutTab classLayoutTab;
	static UIFavoriteLayoutTab favoriteLayoutTab;
	static UIClassesTab classesTab;
	static UISectionsTab sectionsTab;
	static UIScoringTab scoringTab;
	static UISettingsTab settingsTab;
	static UIArbiterTab arbiterTab;
	static JTabbedPane configTabbedPane;
	private static UIConfigIntroTab configIntroTab;
	private static List<String> configTabTitles;
	/**
	 * Checked when the configuration panel is hidden; it is cleared only after the changes have
	 * been sent to the server.
	 */
	static boolean configChangesPending;
	/**
	 * Set by loadData from the integer setting "tpfirstlap", true only when that setting equals 1.
	 */
	static boolean lap1Penalty;
	
	static Competition competition;
	
	static Report report;
	static News news;
	static JFrame frmTrialliveWKB;
	static JPanel configPanel;
	
	/**
	 * Starts as a bare file name; main turns it into baseDir/app/trial-live.ini before the
	 * constructor reads it.
	 */
	static String configTrialliveIni = "trial-live.ini";
	/**
	 * The three debug flags come from the "Debug" section: debugTL lets isWithin5Days always pass,
	 * debugTransfer is passed to every transfer call, and debugServer redirects requests to a
	 * local host.
	 */
	static boolean debugTL = false;
	static boolean debugTransfer = false;
	static boolean debugServer = false;
	
	static Dimension minimumSize;
	
	/**
	 * Running byte total of server traffic; updateTransfer adds to it and stores it in a per-day
	 * transfer file, which loadData reads back.
	 */
	static long transferSizeInByte;
	
	static Image img;
	
	static String appTitle = "Trial-Live Wettkampfbüro";
	/**
	 * These paths start relative; main prefixes them with baseDir and, for the competition and
	 * report directories, replaces the name with a localised one from the resource bundle.
	 */
	static String competitionPath = "veranstaltungen";
	static String reportPath = "listen";
	static String baseDir = "";
	static String dataDir = "data";
	static String confDataDir = "app" + File.separator + "data";
	static String exportsDir = "exports";
	static String docDir = "doc";
	static String appDir = "app";
	static String soundDir = "app" + File.separator + "sounds";
	static String imgDir = "app" + File.separator + "img";
	/**
	 * Name of the competition directory under competitionPath, which is also the name stored in
	 * the ini file.
	 */
	static String compName = "";
	/**
	 * In-memory copies of the lookup tables in the championship database; readinData fills them,
	 * and the add and delete methods keep list and database in step.
	 */
	static ArrayList<String> clubs;
	static ArrayList<Team> teams;
	static ArrayList<String> bikes;
	static ArrayList<String> referers;
	static ArrayList<String> licTypes;
	static ResourceBundle messages;
	static String language;
	static String country;
	/**
	 * Key as typed, with whitespace removed, or as restored from key.txt; encodedKey is its
	 * URL-encoded form, appended as the k parameter to every server request.
	 */
	protected static String key; // Schlüssel für die Onlinedaten

	protected static String encodedKey; // encoded für HTML
	/**
	 * Set by setIsValid; true only when the decrypted key has a non-empty part before its first
	 * ';'.
	 */
	static boolean isValidKey;
	/**
	 * Set by getOnlineCompInfo; true when the server returned a non-empty second field.
	 */
	static boolean isOnlineComp;
	/**
	 * Decides whether the tabs after the first two are enabled at start, which colour the
	 * competition tab gets, and whether closing the window uploads without asking.
	 */
	static boolean isOnline;
	/**
	 * Cached result of isOld(String); it is returned unchanged when a key is too short or has no
	 * numeric date prefix.
	 */
	static boolean isOld;
	static boolean uploadEnabled;
	/**
	 * First championship of the comma-separated list sent by the server, or the short title of the
	 * first scoring once loadData has run.
	 */
	static String mainChamp = ""; // 1. Meisterschaft für Namensfindung der
									// Veranstaltung
	protected static String keyFirstLine;
	protected static String keySecondLine;
	protected static String keyThirdLine;
	static Locale currentLocale;
	
	/**
	 * Defaults to 18 and is replaced by the integer setting "adultage" once a competition is
	 * loaded.
	 */
	static int teenLimit;
	/**
	 * Seconds, derived from the "Runde1" option given in minutes.
	 */
	static int timeAllowedFirstLap = 0; // Zeiteinschränkung erste Runde
	static int breakDuration = 0; // Pause in Sekunden


	private static Backup backup;
	/**
	 * JSON document from downloadGeneralData; readinData takes the arrays "licensetypes",
	 * "referer", "clubs" and "bikes" from it, and treats a null value as empty arrays.
	 */
	static JSONObject generalData;


	/**
	 * Resets the startup flags, sets up the locale and the translated dialog texts, resolves all
	 * directories and checks the required files, then hands frame creation and competition
	 * selection to the event thread; any failed check ends the program through exitTLWKB.
	 */
	public static void main(String[] args) {

		isValidKey = false;
		isOnline = false;
		lap1Penalty = false;
		uploadEnabled = true;
		isOld = false;

		// Exactly two arguments are read as language and country; any other count falls back to
		// English and US.
		if (args.length != 2) {
			language = new String("en"); // default locale
			country = new String("US"); // default country
		} else {
			language = new String(args[0]);
			country = new String(args[1]);
		}
		// The region is lowercased before use; Locale.Builder accepts the region in either case.
		country = country.toLowerCase();
		currentLocale = new Locale.Builder().setLanguage(language).setRegion(country).build();
		messages = ResourceBundle.getBundle("TLWKB", currentLocale);

		// From here on every dialog title uses the localised application title.
		appTitle = messages.getString("TLWKB.title");
		/* Theme für Vorstart setzen */
		TrialLiveStyling.setTheme("gs");

		/* Die Schaltflächen der File Dialoge übersetzen */
		UIManager.put("OptionPane.yesButtonText",
				TrialLiveWKB.extendBtnText(messages.getString("Dialog.yes")));
		// Button labels are centred with extendBtnText so that option panes and file choosers show
		// buttons of similar width.
		UIManager.put("OptionPane.noButtonText",
				TrialLiveWKB.extendBtnText(messages.getString("Dialog.no")));
		UIManager.put("OptionPane.cancelButtonText",
				TrialLiveWKB.extendBtnText(messages.getString("Dialog.cancel")));
		UIManager.put("OptionPane.okButtonText",
				TrialLiveWKB.extendBtnText(messages.getString("Dialog.OK")));
		UIManager.put("FileChooser.openButtonText",
				TrialLiveWKB.extendBtnText(messages.getString("Dialog.open")));
		UIManager.put("FileChooser.cancelButtonText",
				TrialLiveWKB.extendBtnText(messages.getString("Dialog.cancel")));
		UIManager.put("FileChooser.lookInLabelText",
				messages.getString("Dialog.lookIn"));
		UIManager.put("FileChooser.filesOfTypeLabelText",
				messages.getString("Dialog.filesOfType"));
		UIManager.put("FileChooser.upFolderToolTipText",
				messages.getString("Dialog.upFolderTT"));
		UIManager.put("FileChooser.helpButtonToolTipText",
				messages.getString("Dialog.helpTT"));
		UIManager.put("FileChooser.helpButtonText",
				TrialLiveWKB.extendBtnText(messages.getString("Dialog.help")));
		UIManager.put("FileChooser.fileNameLabelText",
				messages.getString("Dialog.fileName"));
		UIManager.put("FileChooser.homeFolderToolTipText",
				messages.getString("Dialog.homeTT"));
		UIManager.put("FileChooser.newFolderToolTipText",
				messages.getString("Dialog.newFolderTT"));
		UIManager.put("FileChooser.listViewButtonToolTipTextlist",
				messages.getString("Dialog.listViewTT"));
		UIManager.put("FileChooser.detailsViewButtonToolTipText",
				messages.getString("Dialog.detailsViewTT"));

		// Raised bevel borders apply to every Swing button created later.
		UIManager.put("Button.border", BorderFactory.createRaisedBevelBorder());

		System.setProperty("file.encoding", "UTF-8");
		// baseDir is the working directory with its last two path components removed: a working
		// directory of /x/tl/app/bin gives /x/tl after the first cut (/x/tl/app) and the second.
		String dir = System.getProperty("user.dir");
		baseDir = dir.substring(0, dir.lastIndexOf(File.separator));
		int index = baseDir.lastIndexOf(File.separator);
		baseDir = baseDir.substring(0, index);
		// The log directory must be known before the first log call, so it is set right after
		// baseDir.
		TrialLiveUtil.setLogDir(baseDir + File.separator + "log");
		competitionPath = baseDir + File.separator
				+ messages.getString("TLWKB.dirCompetition");
		reportPath = baseDir + File.separator
				+ messages.getString("TLWKB.dirResults");
		configTrialliveIni = baseDir + File.separator + "app" + File.separator
				+ configTrialliveIni;

		dataDir = baseDir + File.separator + dataDir;
		
		exportsDir = baseDir + File.separator + exportsDir;
		File exportsDirFile = new File(exportsDir);
		// The exports directory is created on every start if it is missing; its absence does not
		// stop the program.
		if (!exportsDirFile.exists())
			exportsDirFile.mkdirs();
		docDir = baseDir + File.separator + docDir;
		imgDir = baseDir + File.separator + imgDir;
		appDir = baseDir + File.separator + appDir;
		confDataDir = baseDir + File.separator + confDataDir;
		soundDir = baseDir + File.separator + soundDir;
		// Sounds are taken from a folder named after the language when it exists, otherwise from
		// the "en" folder.
		if ((new File(soundDir + File.separator + language)).exists())
			soundDir = soundDir + File.separator + language;
		else
			soundDir = soundDir + File.separator + "en";

		backup = new Backup();
		backupPath = "";

		referers = new ArrayList<String>();
		clubs = new ArrayList<String>();
		teams = new ArrayList<Team>();
		bikes = new ArrayList<String>();
		licTypes = new ArrayList<String>();

		// registration.txt is copied once from the country-specific template; a failed copy is
		// only logged and startup goes on.
		String outFile = dataDir + File.separator + "registration.txt";
		if (!(new File(outFile)).exists()) {
			String inFile = confDataDir + File.separator + "registration_" + country + ".txt";
			File f = new File(inFile);
			try {
				Files.copy(Paths.get(inFile), Paths.get(outFile),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				TrialLiveUtil.logError("Import", "Kann Datei " + inFile
						+ " nicht nach " + outFile + " kopieren", e);
			}
		}

		// about.txt must exist as a regular file; its absence or a read error shows the start
		// error and exits with status 1.
		File f = new File(appDir + File.separator + "about.txt");
		if (f.exists() && !f.isDirectory()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(
						new FileInputStream(f.getAbsolutePath()),
						StandardCharsets.UTF_8));
				String s = br.readLine();
				// A first line of the form "<word> <version>" yields the second token; one token
				// or three or more give "Unbekannt".
				String[] ss = s.split(" ");
				if (ss.length == 2)
					version = ss[1];
				else
					version = "Unbekannt";
				br.close();
				// The host name is only logged; failing to resolve it leaves "Unbekannt" and does
				// not stop the program.
				String localhostname = "Unbekannt";
				try {
					localhostname = InetAddress.getLocalHost().getHostName();
				} catch (Exception e1) {
					TrialLiveUtil.writeLog("TrialLiveWKB",
							"Security Exception: " + e1.getMessage());
				}
				String os = "Unbekannt";
				try {
					os = System.getProperty("os.name");
				} catch (SecurityException e2) {
					TrialLiveUtil.writeLog("TrialLiveWKB",
							"Security Exception: " + e2.getMessage());
				}
				TrialLiveUtil.writeLog("TrialLiveWKB", "Starte Programmversion "
						+ version + " (" + os + ", " + localhostname + ")");
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null,
						messages.getString("TLWKB.errStart"), appTitle,
						JOptionPane.ERROR_MESSAGE);
				TrialLiveUtil.exitTLWKB("TrialLiveWKB", 1, "msg");
			}
		} else {
			JOptionPane.showMessageDialog(null,
					messages.getString("TLWKB.errStart"), appTitle,
					JOptionPane.ERROR_MESSAGE);
			TrialLiveUtil.exitTLWKB("TrialLiveWKB", 1, "msg");
		}
		// The competition and report directories are created when absent; if a path exists but is
		// not a directory, the program shows an error and exits.
		File compPath = new File(TrialLiveWKB.competitionPath);
		if (!compPath.exists())
			compPath.mkdirs();
		if (!compPath.isDirectory()) {
			JOptionPane.showMessageDialog(
					null,
					String.format(
							messages.getString("TLWKB.errNoDir"),
							TrialLiveWKB.competitionPath)
							+ System.lineSeparator()
							+ messages.getString("TLWKB.errImportant"),
					appTitle, JOptionPane.ERROR_MESSAGE);
			TrialLiveUtil.exitTLWKB("TrialLiveWKB", 1, "msg");
		}
		File rptPath = new File(TrialLiveWKB.reportPath);
		if (!rptPath.exists())
			rptPath.mkdirs();
		if (!rptPath.isDirectory()) {
			JOptionPane.showMessageDialog(
					null,
					String.format(
							messages.getString("TLWKB.errNoDir"),
							TrialLiveWKB.reportPath)
							+ System.lineSeparator()
							+ messages.getString("TLWKB.errImportant"),
					appTitle, JOptionPane.ERROR_MESSAGE);
			TrialLiveUtil.exitTLWKB("TrialLiveWKB", 1, "msg");
		}
		// trial-live.txt is required in the app directory; without it the program ends with status
		// 1.
		f = new File(appDir + File.separator + "trial-live.txt");
		if (!f.exists() || f.isDirectory()) {
			JOptionPane.showMessageDialog(null,
					messages.getString("TLWKB.errStart"), appTitle,
					JOptionPane.ERROR_MESSAGE);
			TrialLiveUtil.exitTLWKB("TrialLiveWKB", 1, "msg");
		}

		BufferedReader br = null;
		try {
			// The first line is read as ISO-8859-1, its first three characters are dropped, and
			// the rest is Base64-decoded as UTF-8 text.
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					f.getAbsolutePath()), StandardCharsets.ISO_8859_1));
			String s = br.readLine();
			br.close();
			byte[] decoded = Base64.getDecoder().decode(s.substring(3));
			String str = new String(decoded, "UTF-8");

			// The decoded text is split into three parts at line separators; the cursor advances
			// two characters past each separator it finds.
			int nextPos = str.indexOf(System.lineSeparator());
			keyFirstLine = str.substring(0, nextPos); // erste Zeile
			str = str.substring(nextPos + 2);
			nextPos = str.indexOf(System.lineSeparator());
			keySecondLine = str.substring(0, nextPos); // zweite Zeile
			str = str.substring(nextPos + 2);
			// The third part keeps everything up to and including its last ';' and drops anything
			// after it.
			str = str.substring(0, str.lastIndexOf(";") + 1);
			keyThirdLine = str; // dritte Zeile

		} catch (IOException e1) {
			JOptionPane.showMessageDialog(null,
					messages.getString("TLWKB.errStart"), appTitle,
					JOptionPane.ERROR_MESSAGE);
			TrialLiveUtil.exitTLWKB("TrialLiveWKB", 1, "msg");
		}

		transferSizeInByte = 0;

		teenLimit = 18;

		// Everything below runs on the event thread; any exception there is logged, shown with its
		// message, the competition database is disconnected, and the program exits with status 1.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// The constructor loads the ini file and prepares the frame, so it must run
					// before configTrialLive is read on the next line.
					new TrialLiveWKB(); // Mainpanel aufbauen
					compName = configTrialLive.iniFile.get("Veranstaltung")
							.getProperty("Name");
					tlName = configTrialLive.iniFile.get("Veranstaltung")
							.getProperty("TLName");
					File rootFile = new File(competitionPath);
					// Subdirectories of the competition directory are counted first so that the
					// choice array can be sized; with none, a new competition is started directly.
					File[] listFiles = rootFile.listFiles();
					int cnt = 0;
					for (File file : listFiles) {
						if (file.isDirectory() && !file.getName().equals(".")
								&& !file.getName().equals("..")) {
							cnt++;
						}
					}
					if (cnt != 0) {
						// The first entry offers a new competition and the rest are directory
						// names; the name stored in the ini file is preselected.
						String[] strings = new String[cnt + 1];
						strings[0] = messages
								.getString("UICompetition.new");
						cnt = 1;
						for (File file : listFiles) {
							if (file.isDirectory() && !file.getName().equals(".")
									&& !file.getName().equals("..")) {
								strings[cnt++] = file.getName();
							}
						}
						Object choice = JOptionPane.showInputDialog(TrialLiveWKB.frmTrialliveWKB,
				                messages.getString("TLWKB.choose"), appTitle, JOptionPane.INFORMATION_MESSAGE, null,
				                strings, (compName == null ? "" : compName));
						// Cancelling the choice or picking an empty entry ends the program with
						// status 0.
						if (choice == null || choice.equals("")) {
							TrialLiveUtil.exitTLWKB("TrialLiveWKB", 0,
									"Es wurde keine Veranstaltung ausgewählt");
							System.exit(0);
						} else {
							if (choice.equals(messages
									.getString("UICompetition.new"))) {
								TrialLiveWKB.startNew();
							} else {
								compName = choice.toString();
								// The directory is locked before its data is read; lockCompetition
								// exits when a lock file is already there.
								String lockName = competitionPath
										+ File.separator + compName;
								lockCompetition(compName, lockName);
								// vorhandene Veranstaltung wiederöffnen
								readinData(competitionPath + File.separator
										+ compName);
								// readKey fails when the directory has no readable key.txt; then
								// the lock is released and a new competition is started instead.
								if (readKey(compName)) {
									configTrialLive.iniFile.get("Veranstaltung")
											.setProperty("Name", compName);
									configTrialLive.iniFile.get("Veranstaltung")
											.setProperty("TLName", tlName);
									if (configTrialLive
											.saveINI("Veranstaltung"))
										TrialLiveUtil.writeLog("TrialLiveWKB",
												"Namen für Veranstaltung erfolgreich gespeichert.");
									else
										TrialLiveUtil
												.writeLog("TrialLiveWKB",
														"Name für Veranstaltung konnte nicht gespeichert werden.");
									// Padded Yes and No labels are shared by the confirmation
									// dialogs that follow.
									Object[] options = {
											extendBtnText(messages
													.getString("Dialog.yes")),
											extendBtnText(messages
													.getString("Dialog.no")) };
									// A key dated before today asks before reopening; declining
									// releases the lock and starts a new competition.
									if (isOld(tlName)) {
										// Bestätigen: Warnung vor
										// Datenänderung und Upload
										int n = JOptionPane
												.showOptionDialog(
														TrialLiveWKB.frmTrialliveWKB,
														String.format(
																messages.getString("TLWKB.loadOld"),
																compName),
														appTitle,
														JOptionPane.YES_NO_OPTION,
														JOptionPane.INFORMATION_MESSAGE,
														null, options,
														options[0]);
										if (n != JOptionPane.CLOSED_OPTION
												&& n == JOptionPane.YES_OPTION) {
											// Uploads stay possible only when the date after the
											// first underscore of the directory name is at most
											// five days back.
											uploadEnabled = isWithin5Days(compName);
											initializeUI();
											loadData(compName, false); // Daten
																		// einlesen
											getOnlineCompInfo(); // hier
																	// wird
																	// isOnlineComp
																	// gesetzt
											String path = competitionPath
													+ File.separator + compName;
											// A competition that exists online but has no local
											// results may be replaced by the server copy: the
											// competition database is closed, the championship
											// database is opened, and after a download the
											// competition database is reopened and the data
											// reloaded.
											if (!competition
													.getParticipantMgr()
													.hasResults()
													&& isOnlineComp) {
												DBHandler.disconnectComp();
												DBHandler.connectChampionshipDB(path);
												boolean isDownload = TrialLiveWKB
														.downloadCompetitionDB(
																TrialLiveWKB.compName,
																true);
												if (isDownload) {
													// neu laden
													DBHandler.connectCompDB(path);
													competition = DBHandler
															.getCompetition();
													loadData(compName, false); // Daten
																				// einlesen
												} else {
													DBHandler.connectCompDB(path);
												}
											}
											competitionTab
													.setCompetition(compName); // Namen
																				// in
																				// das
																				// Label
																				// einsetzen.
											TrialLiveWKB.frmTrialliveWKB
													.setVisible(true);
											// The reports tab is selected for old competitions.
											TrialLiveWKB.tabbedPane
													.setSelectedIndex(4);
										} else {
											unlockCompetition(lockName);
											startNew();
										}
									} else {
										initializeUI();
										loadData(compName, false); // Daten
																	// einlesen
										getOnlineCompInfo(); // hier wird
																// isOnlineComp
																// gesetzt
										boolean firstStart = isOnlineComp;
										String path = competitionPath
												+ File.separator + compName;
										if (!competition
												.getParticipantMgr()
												.hasResults()
												&& isOnlineComp) {
											DBHandler.disconnectComp();
											DBHandler.connectChampionshipDB(path);
											boolean isDownload = TrialLiveWKB
													.downloadCompetitionDB(
															TrialLiveWKB.compName,
															true);
											if (isDownload) {
												// neu laden
												DBHandler.connectCompDB(path);
												competition = DBHandler
														.getCompetition();
												loadData(compName, false); // Daten
																			// einlesen
												firstStart = false;
											} else {
												DBHandler.connectCompDB(path);
											}
										}
										competitionTab.setCompetition(compName); // Namen
																					// in
																					// das
																					// Label
																					// einsetzen.
										TrialLiveWKB.frmTrialliveWKB
												.setVisible(true);
										if (firstStart)
											competition.initialUpload();
										// Wenn die TL-Kennung nicht dem aktuellen Tag
										// entspricht, wird gefragt, ob neu gematcht
										// werden soll.
										if (!isToday(tlName)) {
											options = new Object[] {
													messages.getString("Dialog.yes"),
													messages.getString("Dialog.no") };
											int n = JOptionPane
													.showOptionDialog(
															TrialLiveWKB.frmTrialliveWKB,
															messages.getString("UICompetition.syncInfo")
																	+ "?",
															appTitle,
															JOptionPane.YES_NO_OPTION,
															JOptionPane.INFORMATION_MESSAGE,
															null, options,
															options[0]);
											if (n != JOptionPane.CLOSED_OPTION
													&& n == JOptionPane.YES_OPTION) {
												competitionTab
														.panelCompetition
														.setCursor(
																Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
												// neu matchen
												competition
														.getParticipantMgr()
														.syncParticipantData(
																compName, true);
												competitionTab
														.panelCompetition
														.setCursor(
																Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
											}
										}
									}
									/* Vorhandene Reports hochladen */
									File f = new File(competitionPath
											+ File.separator
											+ competition.getDirName()
											+ File.separator + "reports.txt");
									try {
										if (f.exists()) {
											BufferedReader br = new BufferedReader(
													new FileReader(f));
											String line;
											while ((line = br.readLine()) != null) {
												if (line.length() > 0) {
													String[] parts = line
															.split(";");
													File repFile = new File(
															parts[1]);
													if (repFile.exists()) {
														int res = JOptionPane
																.showConfirmDialog(
																		TrialLiveWKB.frmTrialliveWKB,
																		String.format(
																				messages.getString("UICompetition.upload"),
																				parts[1]),
																		appTitle,
																		JOptionPane.YES_NO_OPTION,
																		JOptionPane.QUESTION_MESSAGE);
														if (res == JOptionPane.YES_OPTION) {
															PDFGenerator
																	.uploadReport(
																			parts[0],
																			repFile);
														}
													}

												}
											}
											br.close();
											f.delete();
										}
									} catch (IOException e) {
										// Abbruch, f muss nicht gelöscht
										// werden, kann beim nächsten Start
										// erneut ausgewertet werden.
									}
								} else {
									unlockCompetition(lockName);
									startNew();
								}
							}
						}
					} else {
						startNew();
					}
					// The backup path is read after the ini file may have been rewritten above,
					// then a backup runs.
					backupPath = configTrialLive.iniFile.get("Optionen")
							.getProperty("Sicherung");
					backup.doBackup(true);
				} catch (Exception e) {
					TrialLiveUtil.logError("TrialLiveWKB",
							"Applikation kann nicht starten", e);
					JOptionPane.showMessageDialog(
							null,
							messages.getString("TLWKB.errStart")
									+ " (" + e.getMessage() + ")", appTitle,
							JOptionPane.ERROR_MESSAGE);
					DBHandler.disconnectComp();
					System.exit(1);
				}
			}
		});
	}
	
	/**
	 * Creates the single frame and the configuration panel and loads the ini file; the tabs
	 * themselves are added later by initializeUI, which needs tabTitles, configTabTitles,
	 * minimumSize and configPanel set here.
	 */
	public TrialLiveWKB() {
		
		// Every lap starts with colour value 0, so laps not listed in the options keep that value.
		lapCardColors = new int[Competition.MAX_LAPS];
		for (int i=0; i<lapCardColors.length; i++) {
			lapCardColors[i]=0;
		}
		
		htdocsPath = "";
		System.setProperty("file.encoding", "UTF-8");
		TrialLiveUtil.checkCorrectDir(configTrialliveIni);

		configTrialLive = new ConfigTrialLive(configTrialliveIni);
		Properties propDebug = TrialLiveWKB.configTrialLive.iniFile
				.get("Debug");
		Properties propOptions = TrialLiveWKB.configTrialLive.iniFile
				.get("Optionen");
		if (propOptions != null) {
			// The "Kartenfarbe" option is a comma-separated list of colour names; a list of two
			// names fills laps one and two, and names beyond MAX_LAPS are ignored.
			String[] colorNames = propOptions
					.getProperty("Kartenfarbe").split(",");
			for (int i = 0; i < Math.min(colorNames.length, Competition.MAX_LAPS); i++) 
				lapCardColors[i] = LapCardColor.getValueByName(colorNames[i]);
			if (propOptions.getProperty("Runde1") != null) {
	 			int val = Integer.parseInt(propOptions
						.getProperty("Runde1"));
				// Minutes from the ini become seconds, so a value of 10 gives 600.
				timeAllowedFirstLap = val * 60;
			}
		}
		
		// The Debug section must be present; each flag is true only for the exact text "true".
		debugTL = propDebug.getProperty("TrialLive").equals("true");
		debugTransfer = propDebug.getProperty("DataTransfer").equals("true");
		debugServer = propDebug.getProperty("Local").equals("true");

		// The title order must match the order of addTab calls in initializeUI, because the same
		// counter indexes both.
		tabTitles = new ArrayList<String>();
		tabTitles.add(messages.getString("TLWKB.titelIntro"));
		tabTitles.add(messages.getString("TLWKB.titelCompetition"));
		tabTitles.add(messages.getString("TLWKB.titleParticipants"));
		tabTitles.add(messages.getString("TLWKB.titleEntry"));
		tabTitles.add(messages.getString("TLWKB.titelReports"));
		tabTitles.add(messages.getString("TLWKB.titleNews"));
		tabTitles.add(messages.getString("UICompetition.config"));
		configTabTitles = new ArrayList<String>();
		configTabTitles.add(messages.getString("TLConfig.tabIntro"));
		configTabTitles.add(messages.getString("TLConfig.tabSections"));
		configTabTitles.add(messages.getString("TLConfig.tabClasses"));
		configTabTitles.add(messages.getString("TLConfig.tabLayout"));
		configTabTitles.add(messages.getString("TLConfig.tabFavLayout"));
		configTabTitles.add(messages.getString("TLConfig.tabScoring"));
		configTabTitles.add(messages.getString("TLConfig.tabSettings"));
		configTabTitles.add(messages.getString("TLConfig.tabArbiter"));

		report = new Report();
		news = new News();

		minimumSize = new Dimension();
		minimumSize.setSize(1200, 700);
		
		TrialLiveStyling.setUIBackgroundColor();
		TrialLiveStyling.setUIFont();
		UIManager.put("TabbedPane.selected", TrialLiveStyling.getDefaultDark());
		UIManager
				.put("TabbedPane.darkShadow", TrialLiveStyling.getDefaultDark());
		UIManager.put("Button.background", TrialLiveStyling.getDefaultDark());
		UIManager.put("TextField.background", Color.white);

		frmTrialliveWKB = new JFrame();

		configPanel = new JPanel();
		configPanel.setLayout(new GridLayout(0, 1, 0, 0));

		// Showing the panel first asks for the lock password; if it is unlocked and the intro tab
		// is selected, the sections tab is selected. Hiding it asks, when online and changes are
		// pending, to send class data and update the server, and then regenerates the report.
		configPanel.addComponentListener(new ComponentListener(){
			public void componentResized(ComponentEvent e) { 
			}
			public void componentMoved(ComponentEvent e) {
			}
			public void componentShown(ComponentEvent e) { 
				// isLocked selects the entry tab itself when the password check fails, so
				// returning here leaves that selection in place.
				if (isLocked())
					return;
				if (configTabbedPane.getSelectedIndex() <= 0)
					configTabbedPane.setSelectedIndex(1);
			}
			public void componentHidden(ComponentEvent e) { 
				frmTrialliveWKB.setVisible(true);
				if (configChangesPending) {
					if (isOnline) {
						int res = JOptionPane.showConfirmDialog(
								TrialLiveWKB.frmTrialliveWKB,
								String.format(messages.getString("TLConfig.changes"), server),
								appTitle, JOptionPane.YES_NO_OPTION);
						// Declining keeps configChangesPending set, so the question returns the
						// next time the panel is hidden.
						if (res == JOptionPane.OK_OPTION) {
							competition.getCCManager().sendData();
							competition.updateRemote();
							configChangesPending = false;
						}
					}
				}
				report.generateReport();
			}
		});

	}
	
	/**
	 * Clears the frame and configuration panel and builds every tab anew, so it can run again
	 * after a competition change; it must run after the constructor and before loadData.
	 */
	private static void initializeUI() {
		frmTrialliveWKB.getContentPane().removeAll();
		configPanel.removeAll();

		introTab = new UIIntroTab(tabTitles);
		competitionTab = new UICompetitionTab();
		participantsTab = new UIParticipantsTab();
		entryTab = new UIEntryTab();
		reportingTab = new UIReportingTab();
		newsTab = new UINewsTab();
		
		configIntroTab = new UIConfigIntroTab(configTabTitles);
		sectionsTab = new UISectionsTab();
		classesTab = new UIClassesTab();
		// The layout tab receives the classes tab instance, so the two must be created in this
		// order.
		classLayoutTab = new UIClassLayoutTab(classesTab);
		favoriteLayoutTab = new UIFavoriteLayoutTab();
		scoringTab = new UIScoringTab();
		settingsTab = new UISettingsTab();
		arbiterTab = new UIArbiterTab();
		
		setIcon("/trial.png");
		frmTrialliveWKB.setIconImage(img);
		frmTrialliveWKB.setMinimumSize(minimumSize);
		frmTrialliveWKB.setTitle(appTitle);
		frmTrialliveWKB.setLocationRelativeTo(null);
		// Closing is handled only by the window listener below, which can veto it.
		frmTrialliveWKB.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// Closing uploads without asking when online. Otherwise a competition with a non-local
		// championship that is not old and exists online prompts: Cancel keeps the window open,
		// Yes uploads, No skips. Then a backup runs and the program exits.
		frmTrialliveWKB.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (isOnline)
					uploadData(competition.getChampionship());
				else if (!competition.getChampionship().equals("local")
						&& !isOld && isOnlineComp) {
					int opt = JOptionPane.showConfirmDialog(
							TrialLiveWKB.frmTrialliveWKB, String.format(
									messages.getString("TLWKB.uploadRemind"),
									server), appTitle,
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					if (opt == JOptionPane.CANCEL_OPTION)
						return;
					else if (opt == JOptionPane.YES_OPTION)
						uploadData(competition.getChampionship());
				}
				backup.doBackup(true);
				System.exit(0);
			}
		});
		frmTrialliveWKB.getContentPane().setLayout(new GridLayout(0, 1, 0, 0));

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		int i = 0;
		tabbedPane.addTab(tabTitles.get(i++), null,
				introTab.panelIntro, messages.getString("TLWKB.tabIntroTT"));
		tabbedPane.addTab(tabTitles.get(i++), null,
				competitionTab.panelCompetition,
				messages.getString("TLWKB.tabCompetitionTT"));
		tabbedPane.addTab(tabTitles.get(i++), null,
				participantsTab.panel,
				messages.getString("TLWKB.tabParticipantsTT"));
		tabbedPane.addTab(tabTitles.get(i++), null,
				entryTab.panelEntry,
				messages.getString("TLWKB.tabEntryTT"));
		tabbedPane.addTab(tabTitles.get(i++), null,
				reportingTab.mainPanel,
				messages.getString("TLWKB.tabReportTT"));
		tabbedPane.addTab(tabTitles.get(i++), null,
				newsTab.panelAnnouncements,
				messages.getString("TLWKB.tabNewsTT"));
		tabbedPane.addTab(tabTitles.get(i++), null, configPanel,
				messages.getString("UICompetition.configTT"));
		// Tabs from index 2 onward stay disabled until initializeCompetition enables them.
		setEnabledTabs(isOnline);
		frmTrialliveWKB.getContentPane().add(tabbedPane);
		
		// The competition tab is selected at start.
		tabbedPane.setSelectedIndex(1); /* Anfangs auf den Reiter Veranstaltung schalten */
		
		configTabbedPane = new JTabbedPane(JTabbedPane.TOP);
		int j = 0;
		configTabbedPane.addTab(configTabTitles.get(j++), null,
				configIntroTab.panelIntro,
				messages.getString("TLConfig.tabIntroTT"));
		configTabbedPane.addTab(configTabTitles.get(j++), null,
				sectionsTab.panelConf,
				messages.getString("TLConfig.tabSectionsTT"));
		configTabbedPane.addTab(configTabTitles.get(j++), null,
				classesTab.panelConf,
				messages.getString("TLConfig.tabClassesTT"));
		configTabbedPane.addTab(configTabTitles.get(j++), null,
				classLayoutTab.panelLayoutOverview,
				messages.getString("TLConfig.tabLayoutTT"));
		configTabbedPane.addTab(configTabTitles.get(j++), null,
				favoriteLayoutTab.panelLayoutOverview,
				messages.getString("TLConfig.tabFavLayoutTT"));
		configTabbedPane.addTab(configTabTitles.get(j++), null,
				scoringTab.panelConf,
				messages.getString("TLConfig.tabScoringTT"));
		configTabbedPane.addTab(configTabTitles.get(j++), null,
				settingsTab.scrollPane,
				messages.getString("TLConfig.tabSettingsTT"));
		configTabbedPane.addTab(configTabTitles.get(j++), null,
				arbiterTab.panelArbiter,
				messages.getString("TLConfig.tabArbiterTT"));
		configPanel.add(configTabbedPane);

		// colorTab reads the first component of the content pane, so it must run after the tabbed
		// pane was added.
		colorTab(isOnline); /* Reiter überhaupt einfärben */
	}

	/**
	 * Centres a label in about fourteen characters by adding the same number of spaces on both
	 * sides: "Cancel" (6) gets (14 - 6) / 2 = 4 spaces each side, giving 14; labels of 13 or more
	 * characters get no padding.
	 */
	static String extendBtnText(String s) {

		int n = (int) Math.floor((14 - s.length()) / 2);
		String pre = "";
		for (int i = 0; i < n; i++)
			pre = pre + " ";
		String post = "";
		for (int i = 0; i < n; i++)
			post = post + " ";
		return pre + s + post;

	}

	/**
	 * Restores the key from key.txt in the competition directory: the file is Base64 of five
	 * random characters followed by the key, as written by loadCompetition. It sets key, tlName
	 * and encodedKey and returns false without touching them when the file is missing or
	 * unreadable.
	 */
	static boolean readKey(String s) throws IOException {
		File f = new File(competitionPath
				+ File.separator + s + File.separator + "key.txt");
		if (f.exists() && f.isFile() && f.canRead()) {
			byte[] bytes = Files.readAllBytes(Paths.get(f.getAbsolutePath()));
			String str = new String(bytes);
			byte[] decoded = Base64.getDecoder().decode(str);
			key = (new String(decoded));
			// Drops the five random characters that loadCompetition puts in front of the key.
			key = key.substring(5);
			tlName = getTLName(TrialLiveUtil.rsaDecrypt(key));
			encodedKey = URLEncoder.encode(key, "UTF-8");
			return true;
		}
		return false;
	}

	/**
	 * Creates a competition from a key: asks until a valid key is entered or the dialog is
	 * cancelled, loads and stores the competition, builds the UI, loads the data, locks the
	 * directory and, for keys not dated in the past, syncs participant data.
	 */
	private static void startNew() throws IOException {
		/********** Neue Veranstaltung anlegen ***********************/
		String res = "";
		// askForKey returns "" after an invalid entry, so the loop asks again; null means the
		// dialog was cancelled.
		while (res != null && res.length() == 0) {
			res = TrialLiveWKB.askForKey();
		}
		if (res == null || res.isBlank()) {
			TrialLiveUtil.exitTLWKB("TrialLiveWKB", 0, "Veranstaltung ist nicht gültig");
			System.exit(0);
		}
		TrialLiveWKB.loadCompetition(res);
		TrialLiveWKB.initializeUI(); /* als Erstes die UI aufbauen */
		if (competition == null) {
			TrialLiveUtil.exitTLWKB("TrialLiveWKB", 0, "Veranstaltung ist kein gültiges Objekt");
		}
		// start is true here, which suppresses the message about a competition without
		// participants.
		TrialLiveWKB.loadData(competition.getDirName(), true);
		competitionTab.setCompetition(competition.getDirName());
		lockCompetition(competition.getDirName(), competition.getPathName());
		if (!isOld(tlName))
			competition.getParticipantMgr().syncParticipantData(tlName, false);
		frmTrialliveWKB.setVisible(true);
	}

	/**
	 * Accepts anything Double.parseDouble accepts, so a date prefix of six digits passes, but text
	 * containing a decimal point or sign would too.
	 */
	private static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Enables the working tabs, recomputes ranks of every class and regenerates the report;
	 * loadData calls it last, once participants and classes are in place.
	 */
	static void initializeCompetition() {
		setEnabledTabs(true);
		for (int i = 0; i < competition.getCompetitionClasses().size(); i++) {
			competition.getCompetitionClasses().get(i).setRanks();
		}
		report.generateReport();
	}

	/**
	 * Tabs 0 and 1 are never touched and stay enabled.
	 */
	static void setEnabledTabs(boolean enabled) {
		for (int i = 2; i < tabbedPane.getTabCount(); i++) {
			tabbedPane.setEnabledAt(i, enabled);
		}
	}

	/**
	 * Only the competition tab at index 1 is coloured, by online state.
	 */
	static void colorTab(boolean online) {
		if (online)
			((JTabbedPane) frmTrialliveWKB.getContentPane().getComponent(0))
					.setBackgroundAt(1, TrialLiveStyling.online);
		else
			((JTabbedPane) frmTrialliveWKB.getContentPane().getComponent(0))
					.setBackgroundAt(1, TrialLiveStyling.offline);
	}

	/**
	 * A missing resource gives the image of an empty ImageIcon instead of failing.
	 */
	static void setIcon(String filename) {

		if (TrialLiveWKB.class.getResource(filename) == null)
			img = new ImageIcon().getImage();
		else
			img = new ImageIcon(TrialLiveWKB.class.getResource(filename))
					.getImage();

	}

	/**
	 * Opens the championship database and fills the four lookup lists from it. An empty table is
	 * seeded from the matching generalData array and, if that gives nothing, from Import; a
	 * non-empty table only gains names from generalData that it lacks. Entries without a "name"
	 * field are skipped, and every added name is also written to the database.
	 */
	private static void readinData(String path) {
		DBHandler.connectChampionshipDB(path);

		licTypes = DBHandler.getLicenseTypes();
		if (licTypes.size() == 0) {

			JSONArray jsonArr = generalData == null ? new JSONArray() : TrialLiveWKB.generalData.getJSONArray("licensetypes");
			for (int i = 0; i < jsonArr.length(); i++) {
				if (jsonArr.getJSONObject(i).has("name")) {
					licTypes.add(jsonArr.getJSONObject(i).getString("name"));
					DBHandler.addLicenseType(jsonArr.getJSONObject(i).getString("name"));
				}
			}
			if (licTypes.size() == 0)
				Import.loadLicenseTypes();

		} else {

			JSONArray jsonArr = generalData == null ? new JSONArray() : TrialLiveWKB.generalData.getJSONArray("licensetypes");
			for (int i = 0; i < jsonArr.length(); i++) {
				if (jsonArr.getJSONObject(i).has("name")) {
					if (!licTypes.contains(jsonArr.getJSONObject(i).getString(
							"name"))) {
						licTypes.add(jsonArr.getJSONObject(i).getString("name"));
						DBHandler.addLicenseType(jsonArr.getJSONObject(i).getString("name"));
					}
				}
			}
		}


		referers = DBHandler.getReferer();
		if (referers.size() == 0) {
			JSONArray jsonArr = generalData == null ? new JSONArray() : TrialLiveWKB.generalData.getJSONArray("referer");

			for (int i = 0; i < jsonArr.length(); i++) {
				if (jsonArr.getJSONObject(i).has("name")) {
					referers.add(jsonArr.getJSONObject(i).getString("name"));
					DBHandler.addReferer(jsonArr.getJSONObject(i).getString("name"));
				}
			}
			if (referers.size() == 0)
				Import.loadReferers();

		} else {
			JSONArray jsonArr = generalData == null ? new JSONArray() : TrialLiveWKB.generalData.getJSONArray("referer");

			for (int i = 0; i < jsonArr.length(); i++) {
				if (jsonArr.getJSONObject(i).has("name")) {
					if (!referers.contains(jsonArr.getJSONObject(i).getString(
							"name"))) {
						referers.add(jsonArr.getJSONObject(i).getString("name"));
						DBHandler.addReferer(jsonArr.getJSONObject(i).getString("name"));
					}
				}
			}
		}


		// Vereine lesen
		clubs = DBHandler.getClubs();
		if (clubs.size() == 0) {
			JSONArray jsonArr = generalData == null ? new JSONArray() : TrialLiveWKB.generalData.getJSONArray("clubs");

			for (int i = 0; i < jsonArr.length(); i++) {
				if (jsonArr.getJSONObject(i).has("name")) {
					clubs.add(jsonArr.getJSONObject(i).getString("name"));
					DBHandler.addClub(jsonArr.getJSONObject(i).getString("name"));
				}
			}
			if (clubs.size() == 0)
				Import.loadClubs();

		} else {
			JSONArray jsonArr = generalData == null ? new JSONArray() : TrialLiveWKB.generalData.getJSONArray("clubs");
			for (int i = 0; i < jsonArr.length(); i++) {
				if (jsonArr.getJSONObject(i).has("name")) {
					if (!clubs.contains(jsonArr.getJSONObject(i).getString(
							"name"))) {
						clubs.add(jsonArr.getJSONObject(i).getString("name"));
						DBHandler.addClub(jsonArr.getJSONObject(i).getString("name"));
					}
				}
			}
		}


		// Motorradmarken lesen
		bikes = DBHandler.getBikes();
		if (bikes.size() == 0) {
			JSONArray jsonArr = generalData == null ? new JSONArray() : TrialLiveWKB.generalData.getJSONArray("bikes");

			for (int i = 0; i < jsonArr.length(); i++) {
				if (jsonArr.getJSONObject(i).has("name")) {
					bikes.add(jsonArr.getJSONObject(i).getString("name"));
					DBHandler.addBike(jsonArr.getJSONObject(i).getString("name"));
				}
			}
			if (bikes.size() == 0)
				Import.loadBikes();

		} else {
			JSONArray jsonArr = generalData == null ? new JSONArray() : TrialLiveWKB.generalData.getJSONArray("bikes");

			for (int i = 0; i < jsonArr.length(); i++) {
				if (jsonArr.getJSONObject(i).has("name")) {
					if (!bikes.contains(jsonArr.getJSONObject(i)
							.getString("name"))) {
						bikes.add(jsonArr.getJSONObject(i).getString("name"));
						DBHandler.addBike(jsonArr.getJSONObject(i).getString("name"));
					}
				}
			}
		}

	}

	/**
	 * Returns null when the dialog is cancelled, "" after showing an invalid-key message, or the
	 * decrypted text when it contains ';' after at least one character; only then are key and
	 * encodedKey set.
	 */
	static String askForKey() {
		String ret = "";
		// The trailing spaces widen the input dialog.
		String res = JOptionPane.showInputDialog(frmTrialliveWKB,
				messages.getString("TLWKB.enterKey")
						+ "                                                                                                  ",
				appTitle, JOptionPane.QUESTION_MESSAGE);
		if (res == null)
			return null;
		if (res.length() == 0) {
			JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
					messages.getString("TLWKB.keyInvalid"), appTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return "";
		}

		// All whitespace is removed so a key pasted across lines or with spaces still decrypts.
		String s1 = res.replaceAll("\\s+", "");
		String verified = TrialLiveUtil.rsaDecrypt(s1);
		// rsaDecrypt signals a key that cannot be decrypted with the text "ungültig".
		if (verified.equals("ungültig")) {
			JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
					messages.getString("TLWKB.keyInvalid"), appTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return "";
		}
		if (verified.indexOf(";") > 0) {
			ret = verified;
			key = s1;
			try {
				encodedKey = URLEncoder.encode(key, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				TrialLiveUtil.logError("TrialLiveWKB",
						"Schlüssel konnte nicht HTML encoded werden.", e);
			}
		} else {
			JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
					messages.getString("TLWKB.keyInvalid"), appTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return "";
		}
		return ret;
	}

	/**
	 * The parameter is the decrypted key text and shadows the key field. setIsValid sets the
	 * server and fetches online data; without it the user creates a local competition in a dialog,
	 * with it the competition is built from the server's JSON, its databases and lookups are
	 * downloaded, and key.txt and the ini entry are written.
	 */
	private static void loadCompetition(String key) {

		int indexEnd;
		String tlName = "";
		String champ = "";
		String compName = "";
		String verband = "";
		String datum = "";
		String erlaubt = "";
		String online;

		online = setIsValid(TrialLiveWKB.key, key);

		if (isValidKey) {
			int indexStart = 0;
			indexEnd = key.indexOf(";");
			tlName = key.substring(indexStart, indexEnd);
			// Declining the local creation exits; a dialog that leaves competition null returns
			// without writing anything.
			if (online.length() == 0 || online.equals("unlizenziert")) {
				/* keine Onlinedaten, Veranstaltung lokal anlegen */
				int res = JOptionPane
						.showConfirmDialog(
								TrialLiveWKB.frmTrialliveWKB,
								messages.getString("TLWKB.noConnectionLocal"),
								TrialLiveWKB.appTitle, JOptionPane.OK_CANCEL_OPTION);
				if (res == JOptionPane.CANCEL_OPTION) {
					System.exit(0);
				}
				competitionDialog(tlName);
				if (competition == null)
					return;
				compName = competition.getDirName();
			} else {
				/* aktuelle Daten werden online geholt */
				JSONObject jsonRes = null;
				jsonRes = (new JSONObject(online));
				if (jsonRes.has("champs"))
					champ = jsonRes.getString("champs");
				// Missing fields get defaults: type "mt", region "r", maximum -1, rule 0, and
				// empty texts.
				verband = jsonRes.has("club") ? jsonRes.getString("club") : "";// Verband
				if (jsonRes.has("name"))
					compName = jsonRes.getString("name");
				if (jsonRes.has("datestr"))
					datum = jsonRes.getString("datestr");
				String name = jsonRes.has("description") ? jsonRes
						.getString("description") : "";
				String ort = jsonRes.has("location") ? jsonRes
						.getString("location") : "";
				String typ = jsonRes.has("type") ? jsonRes.getString("type") : "mt";
				String region = jsonRes.has("reg") ? jsonRes.getString("reg") : "r";
				int max = jsonRes.has("max") ? jsonRes.getInt("max") : -1;
				int rule = jsonRes.has("rule") ? jsonRes.getInt("rule") : 0;
				competition = new Competition(compName, champ, name, verband,
						ort, datum, typ, region, "", max, rule, 1, "", "", "", "", "", "", "");

				int index = champ.indexOf(',');
				// mainChamp is the first of the comma-separated championships: "A,B" gives "A",
				// and a list without a comma is used whole.
				mainChamp = index > 0 ? champ.substring(0, index) : champ;
				// The directory name is mainChamp, an underscore, the six-character date prefix of
				// the key, an underscore and the club without quotes, dots or spaces: championship
				// "X", prefix "123456" and club "M.C. Foo" give "X_123456_MCFoo"; without a
				// championship the first part and its underscore are left out.
				compName = mainChamp + (mainChamp.length() > 0 ? "_" : "")
						+ tlName.substring(0, 6) + "_" + verband.replaceAll("\"", "")
								.replaceAll("„", "").replaceAll("“", "")
								.replace(".", "").replaceAll(" ", "");
				String compPath = competitionPath + File.separator
						+ compName;
				File path = new File(compPath);
				if (!path.exists())
					path.mkdirs();
				// An htdocs folder is created inside the competition directory.
				path = new File(compPath + File.separator + "htdocs");
				if (!path.exists())
					path.mkdirs();

				competition.setDirName(compName);
				competition.setPathName(compPath);

				// comp.db is written before the database is connected. After a download the
				// competition object is replaced by the stored one, with directory and path set
				// again; otherwise the new object is inserted.
				boolean isDownload = downloadCompetitionDB(compName, false); // Datenbank
				// lädt
				// Teilnehmer
				// etc.
				DBHandler.connectCompDB(compPath);
				if (isDownload) {
					competition = DBHandler.getCompetition();
					competition.setDirName(compName);
					competition.setPathName(compPath);
				} else {
					DBHandler.addCompetition(competition);
				}

				// When no championship database could be written, the classes are downloaded
				// separately.
				if (!downloadRiderAndCategories(mainChamp, compName)) {
					// keine Fahrer, also Klassen nachladen
					downloadCategories();
				}

				loadCCs(competition);

				// Scorings must come before the general data; generalData must be set before
				// readinData runs further down.
				downloadScorings(mainChamp, tlName);
				downloadGeneralData(mainChamp);
			}
			
			teenLimit = DBHandler.getIntSetting("adultage"); // Jugendgrenze setzen!

			String path = competitionPath
					+ File.separator + compName;
			Report.setUris(path);
			readinData(path); // local referer, club, bike, licensetype
			// Five random characters go in front of the key before Base64 encoding; readKey
			// removes exactly five.
			TrialLiveUtil.writeFile(
					path + File.separator + "key.txt",
					Base64.getEncoder().encodeToString(
							(TrialLiveUtil.getAlphaNumericString(5) + TrialLiveWKB.key)
									.getBytes()));
			configTrialLive.iniFile.get("Veranstaltung").setProperty("Name", compName);
			configTrialLive.iniFile.get("Veranstaltung").setProperty("TLName", tlName);
			configTrialLive.saveINI("Veranstaltung");
			// Veranstaltung eingelesen
		}
	}
	
	static void setUrls() {
		baseUrl = "https://" + server + (instance.length() == 0 ? "" : "/" + instance);
		url = baseUrl + "/comp/";
		champUrl = baseUrl + "/champ/";
		archiveUrl = baseUrl + "/archiv/";
	}

	/**
	 * Parses the decrypted key "tl;server;instance": "T;h;x" gives server h and instance x, while
	 * text without a second ';' uses the default server. It sets tlName, the URLs and isValidKey,
	 * then returns the server's competition info or the localised unlicensed text, or "" when the
	 * key is empty.
	 */
	static String setIsValid(String key, String rsa) {
		isValidKey = false;
		String jString = "";

		if (key.isEmpty())
			return "";
		
		String tlStr = null;
		if (!rsa.equals("ungültig")) {
			int indexEnd = 0;
			int indexStart = 0;
			indexEnd = rsa.indexOf(";");
			tlStr = rsa.substring(indexStart, rsa.indexOf(";"));
			tlName = tlStr;
			indexStart = indexEnd + 1;
			indexEnd = rsa.indexOf(";", indexStart);
			if (indexEnd >= indexStart) {
				// Server vorhanden
				server = rsa.substring(indexStart, indexEnd);
				instance = rsa.substring(indexEnd + 1);
			} else {
				server = DEFAULT_SERVER;
				instance = "";
			}
			// In debug mode the "Localhost" option, or "localhost" when it is empty, overrides the
			// server and clears the instance.
			if (debugServer) {
				server = configTrialLive.iniFile.get("Debug")
						.getProperty("Localhost");
				if (server == null || server.length() == 0)
					server = "localhost";
				instance = "";
			}
			setUrls();

			isValidKey = tlStr.length() > 0;
			if (isValidKey) {
				jString = getOnlineCompInfo();
			}
		}
		return jString.length() > 0 ? jString : messages
				.getString("Competition.unlicensed");
	}

	/**
	 * The server answers "size|payload": the size is added to the transfer total when not
	 * negative, isOnlineComp is set when the second field is non-empty, and everything after the
	 * first '|' is returned. A reply of "512|{...}" adds 512 bytes and returns "{...}".
	 */
	private static String getOnlineCompInfo() {
		long size = 0;
		isOnlineComp = false;
		String params = "info=init&k=" + encodedKey;
		String res = TrialLiveUtil.getData("comp.php", url, params, debugTransfer);
		String[] data = res.split("\\|");
		if (data.length > 0) {
			size = Long.parseLong(data[0]);
			if (size < 0) {
				TrialLiveUtil.writeLog("TrialLiveWKB",
						"Veranstaltung ist nicht aufgesetzt");
			} else {
				updateTransfer(size);
			}
			isOnlineComp = data.length > 1 && data[1].length() > 0;
			res = res.substring(res.indexOf("|") + 1);
		} else
			res = "";
		return res;
	}

	/**
	 * Requests the general data for a championship; only a payload starting with '{' replaces
	 * generalData, otherwise the previous value stays. It returns -1 in every case.
	 */
	private static int downloadGeneralData(String champ) {
		long size = -1;
		String params = "d=" + champ + "&k=" + encodedKey;
		String res = TrialLiveUtil.getData("sync.php", champUrl, params, debugTransfer);

		String data[] = res.split("\\|");
		if (data.length > 0) {
			size = Long.parseLong(data[0]);
			if (size < 0) {
				TrialLiveUtil.writeLog("TrialLiveWKB",
						"Allgemeine Daten stehen nicht zur Verfügung.");
			} else {
				updateTransfer(size);
			}

			if (data.length == 1 || data[1].length() == 0
					|| !data[1].startsWith("{")) {
				TrialLiveUtil.writeLog("TrialLiveWKB",
						"Allgemeine Daten konnten nicht heruntergeladen werden.");
			} else {
				generalData = new JSONObject(data[1]);
			}
		}
		return -1;
	}

	/**
	 * Rebuilds the scoring list. An empty championship gives an empty list. Otherwise the scoring
	 * of the own championship is added first with number 1, and it may also set region, tie rule,
	 * type, time in section and several settings; all other scorings follow with increasing
	 * numbers. Each scoring is stored in the database. It returns -1 in every case.
	 */
	private static int downloadScorings(String champ, String tlName) {
		long size = -1;
		JSONObject jsonRes = null;
		ArrayList<Scoring> scorings = new ArrayList<Scoring>();

		if (champ.length() == 0) {
			competition.setScorings(scorings);
			TrialLiveUtil.writeLog("TrialLiveWKB",
					"Einzelveranstaltung, keine Meisterschaft, keine Wertung");
			return -1;
		}
		String params = "&chmps=&k=" + encodedKey;
		String res = TrialLiveUtil.getData("sync.php", champUrl, params, debugTransfer);
		String[] data = res.split("\\|");
		if (data.length > 0) {
			size = Long.parseLong(data[0]);
			if (size < 0) {
				TrialLiveUtil
						.writeLog("TrialLiveWKB",
								"Wertungen für die Meisterschaft(en) stehen nicht zur Verfügung.");
			} else {
				updateTransfer(size);
			}

			if (data.length == 1 || data[1].length() == 0
					|| !data[1].startsWith("{")) {
				TrialLiveUtil
						.writeLog("TrialLiveWKB",
								"Wertungen für die Meisterschaft(en) konnten nicht heruntergeladen werden.");
			} else {
				jsonRes = new JSONObject(data[1]);

				JSONArray scorArr = jsonRes.getJSONArray("data");

				// 1. Eigene Wertung zuerst in Array
				for (int i = 0; i < scorArr.length(); i++) {
					// For the own championship getClassesStr registers its unknown classes and
					// returns "", so its scoring stores no class string.
					if (scorArr.getJSONObject(i).getString("s").equals(champ)) {
						JSONArray clss = scorArr.getJSONObject(i).has("clss") ? scorArr
								.getJSONObject(i).getJSONArray("clss") : null;
						boolean hasBestRun = scorArr.getJSONObject(i).has("br") ? scorArr.getJSONObject(i).getBoolean("br") : false;
						Scoring scor = new Scoring(
								scorings.size() + 1,
								scorArr.getJSONObject(i).getString("name"),
								champ,
								scorArr.getJSONObject(i).getString("desc"),
								scorArr.getJSONObject(i).getString("rng"),
								scorArr.getJSONObject(i).getString("i"), scorArr
										.getJSONObject(i).getString("sco"),
								getClassesStr(clss, true), hasBestRun);
						scorings.add(scor);
						DBHandler.addScoring(scor);

						if (scorArr.getJSONObject(i).has("reg")) {
							String region = "r";
							// The region code maps 0 to "i", 1 to "n" and 2 to "s"; any other
							// value keeps "r".
							switch (scorArr.getJSONObject(i).getInt("reg")) {
							case 0:
								region = "i";
								break;
							case 1:
								region = "n";
								break;
							case 2:
								region = "s";
								break;
							}
							competition.setRegion(region);
						}
						if (scorArr.getJSONObject(i).has("rule")) {
							int rule = scorArr.getJSONObject(i).getInt("rule");
							competition.setBehaviorWhenEqual(rule);
							DBHandler.updateIntField("settings", "rule", rule);
							DBHandler.updateIntField("competition", "rule", rule);
						}
						if (scorArr.getJSONObject(i).has("type")) {
							competition.setType(scorArr.getJSONObject(i).getString(
									"type"));
						}
						if (scorArr.getJSONObject(i).has("tis")) {
							competition.setTimeInSection(scorArr.getJSONObject(i).getInt("tis"));
						}
						if (scorArr.getJSONObject(i).has("tp")) {
							DBHandler.updateFloatField("settings", "timepenalty",	
									scorArr.getJSONObject(i).getFloat("tp"));
						}
						if (scorArr.getJSONObject(i).has("missed")) {
							DBHandler.updateIntField("settings", "missedsection", scorArr.getJSONObject(i).getInt("missed"));
						}
						if (scorArr.getJSONObject(i).has("fwin")) {
							DBHandler.updateIntField("settings", "karenz", scorArr.getJSONObject(i).getInt("fwin"));
						}
						// Only the first entry of the own championship is taken.
						break;
					}
				}
				
				// 2. Jetzt die übrigen Wertungen einlesen		
				for (int i = 0; i < scorArr.length(); i++) {
					if (!scorArr.getJSONObject(i).getString("s").equals(champ)) {
						JSONArray clss = scorArr.getJSONObject(i).has("clss") ? scorArr
								.getJSONObject(i).getJSONArray("clss") : null;
						boolean hasBestRun = scorArr.getJSONObject(i).has("br") ? scorArr.getJSONObject(i).getBoolean("br") : false;
						Scoring scor = new Scoring(scorings.size() + 1,
								scorArr.getJSONObject(i).getString("name"),
								scorArr.getJSONObject(i).getString("s"), scorArr
										.getJSONObject(i).getString("desc"),
								scorArr.getJSONObject(i).getString("rng"),
								scorArr.getJSONObject(i).getString("i"), scorArr
										.getJSONObject(i).getString("sco"),
								getClassesStr(clss, false), hasBestRun);
						scorings.add(scor);
						DBHandler.addScoring(scor);
					}

				}
			}
		}
		return -1;
	}

	/**
	 * Downloads the class list and stores each class in the database; "rf" defaults to 1 and "isb"
	 * counts as true only for the value 1.
	 */
	private static void downloadCategories() {
		long size = -1;
		JSONObject jsonRes = null;
		String params = "&cat=&k=" + encodedKey;
		String res = TrialLiveUtil.getData("sync.php", champUrl, params, debugTransfer);
		ArrayList<CompetitionClass> ccs = new ArrayList<CompetitionClass>();

		String[] data = res.split("\\|");
		if (data.length > 0) {
			size = Long.parseLong(data[0]);
			if (size < 0) {
				TrialLiveUtil
						.writeLog("TrialLiveWKB",
								"Klassen für die Veranstaltung stehen nicht zur Verfügung.");
			} else {
				updateTransfer(size);
			}

			if (data.length == 1 || data[1].length() == 0
					|| !data[1].startsWith("{")) {
				TrialLiveUtil
						.writeLog("TrialLiveWKB",
								"Klassen für die Veranstaltung konnten nicht heruntergeladen werden.");
			} else {
				jsonRes = new JSONObject(data[1]);
				JSONArray clss = jsonRes.getJSONArray("data");
				for (int i = 0; i < clss.length(); i++) {
					JSONObject obj = clss.getJSONObject(i);
					CompetitionClass cc = new CompetitionClass(
							obj.getInt("id"), obj.getString("n"),
							obj.getString("s"), obj.getString("d"),
							obj.getString("rng"), obj.getString("ft"), 3, "", // catch
							"",
							obj.has("rf") ? obj.getFloat("rf") : 1,
									obj.getString("col"), "", -1, "", "",
									obj.has("isb") && obj.getInt("isb") == 1);
					ccs.add(cc);
					DBHandler.addCompetitionClass(cc);
				}
			}
		}
	}

	/**
	 * With addClass true it only registers classes whose id the competition lacks, in memory and
	 * in the database, and returns "". With false it returns one entry per class,
	 * "n:s:d:col:ft:ex:inc:mul:id", joined by ';', where missing fields are empty and mul defaults
	 * to "1".
	 */
	private static String getClassesStr(JSONArray clss, boolean addClass) {
		String classes = "";

		if (clss == null || clss.length() == 0)
			return "";

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < clss.length(); i++) {
			// Class ids arrive as strings and are parsed, so a non-numeric id throws
			// NumberFormatException.
			int id = Integer.parseInt(clss.getJSONObject(i).getString("id"));
			if (addClass && competition.getCompetitionClass(id) == null) {
				CompetitionClass cc = new CompetitionClass(id, clss
						.getJSONObject(i).getString("n"), clss.getJSONObject(i)
						.getString("s"),
						clss.getJSONObject(i).getString("d"), clss
								.getJSONObject(i).has("rng") ? clss
								.getJSONObject(i).getString("rng") : "",
						clss.getJSONObject(i).has("ft") ? clss.getJSONObject(i)
								.getString("ft") : "", 3, "", "",
						(clss.getJSONObject(i).has("rf") && !clss.getJSONObject(i).getString("rf").isBlank()) ? Float.parseFloat(clss.getJSONObject(i).getString("rf")) : 1, clss
								.getJSONObject(i).getString("col"), "", -1, "",
						"", clss.getJSONObject(i).has("isb") ? clss
								.getJSONObject(i).getString("isb").equals("1")
								: false);

				competition.getCompetitionClasses().add(cc);
				DBHandler.addCompetitionClass(cc);
			}
			if (!addClass) {
				sb.append(clss.getJSONObject(i).getString("n"));
				sb.append(":");
				sb.append(clss.getJSONObject(i).getString("s"));
				sb.append(":");
				sb.append(clss.getJSONObject(i).getString("d"));
				sb.append(":");
				sb.append(clss.getJSONObject(i).getString("col"));
				sb.append(":");
				sb.append(clss.getJSONObject(i).has("ft")	&& !clss.getJSONObject(i).getString("ft").isBlank() ? clss
						.getJSONObject(i).getString("ft") : "");
				sb.append(":");
				sb.append(clss.getJSONObject(i).has("ex") ? clss.getJSONObject(
						i).getString("ex")
						: "");
				sb.append(":");
				sb.append(clss.getJSONObject(i).has("inc") ? clss.getJSONObject(
						i).getString("inc")
						: "");
				sb.append(":");
				sb.append(clss.getJSONObject(i).has("mul") ? clss.getJSONObject(
						i).getString("mul")
						: "1");
				sb.append(":");
				sb.append(clss.getJSONObject(i).has("id") ? clss.getJSONObject(
						i).getString("id")
						: "");
				sb.append(";");
			}
		}

		// Removes the trailing separator, so two classes give "a:...;b:..." without a final ';'.
		classes = (sb.lastIndexOf(";") > 0 ? sb.deleteCharAt(
				sb.lastIndexOf(";")).toString() : "");

		return classes;
	}

	/**
	 * Downloads the championship database, by championship name or, for a single event, by the key
	 * alone, and writes it as champ.db. The championship database is connected afterwards even
	 * when nothing was written; the result is true only when the file was stored.
	 */
	private static boolean downloadRiderAndCategories(String champ,
			String compName) {
		long size = -1;
		JSONObject jsonRes;
		boolean ret = false;
		String params;
		String res;
		if (champ.length() == 0) {
			TrialLiveUtil.writeLog("TrialLiveWKB",
					"Einzelveranstaltung, keine Meisterschaft");
			params = "lch=&k=" + encodedKey;
			res = TrialLiveUtil.getData("sync.php", champUrl, params, debugTransfer);
		} else {
			params = "ch=" + champ + "&k=" + encodedKey;
			res = TrialLiveUtil.getData("sync.php", champUrl, params, debugTransfer);
		}
		String[] data = res.split("\\|");
		if (data.length > 0) {
			size = Long.parseLong(data[0]);
			if (size < 0) {
				TrialLiveUtil.writeLog("TrialLiveWKB",
						"Meisterschaftsdaten stehen nicht zur Verfügung.");
			} else {
				updateTransfer(size);
			}

			if (data.length == 1 || data[1].length() == 0) {
				TrialLiveUtil
						.writeLog("TrialLiveWKB",
								"Meisterschaftsdaten konnten nicht heruntergeladen werden.");
			} else {

				try {
					// The payload is URL-safe Base64 of compressed data; it is decoded and then
					// decompressed before writing.
					byte[] bytes = Base64.getUrlDecoder().decode(data[1]);
					byte[] bytesDc = Compression.decompress(bytes);
					// bei der Datenübermittlung ist durch base64 Encoding und
					// Kompression die Datei verkleinert worden
					// es wird die datenbank champ.db abgespeichert
					FileOutputStream fos = new FileOutputStream(competitionPath
							+ File.separator + compName + File.separator
							+ "champ.db");
					fos.write(bytesDc);
					fos.close();
					ret = true;
				} catch (IOException e) {
					TrialLiveUtil
							.logError(
									"TrialLiveWKB",
									"Fehler beim Abspeichern der Datenbank champ.db",
									e);
				}

			}
		}
		DBHandler.connectChampionshipDB(competitionPath + File.separator
				+ compName);

		return ret;
	}

	/**
	 * Downloads comp.db into the competition directory and returns true only when it was written.
	 * With question set, only an explicit No skips the download; closing the dialog continues.
	 * Callers must reconnect the competition database afterwards.
	 */
	private static boolean downloadCompetitionDB(String compName,
			boolean question) {
		long size = -1;
		JSONObject jsonRes;
		boolean ret = false;
		if (question) {
			int res = JOptionPane.showConfirmDialog(
					TrialLiveWKB.frmTrialliveWKB,
					String.format(
							TrialLiveWKB.messages
									.getString("TLWKB.confirmDownload"),
							competition.getName()),
					TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (res == JOptionPane.NO_OPTION)
				return false;
		}
		String params = "lc=&k=" + encodedKey;
		String res = TrialLiveUtil.getData("sync.php", champUrl, params, debugTransfer);
		String[] data = res.split("\\|");
		if (data.length > 0) {
			size = Long.parseLong(data[0]);
			if (size < 0) {
				TrialLiveUtil
						.writeLog("TrialLiveWKB",
								"Veranstaltungsdaten stehen nicht zur Verfügung.");
			} else {
				updateTransfer(size);
			}

			if (data.length == 1 || data[1].length() == 0) {
				TrialLiveUtil
						.writeLog("TrialLiveWKB",
								"Veranstaltungsdaten konnten nicht heruntergeladen werden.");
			} else {

				try {
					byte[] bytes = Base64.getUrlDecoder().decode(data[1]);
					byte[] bytesDc = Compression.decompress(bytes);
					// bei der Datenübermittlung ist durch base64 Encoding und
					// Kompression die Datei verkleinert worden
					// es wird die datenbank comp.db abgespeichert
					FileOutputStream fos = new FileOutputStream(competitionPath
							+ File.separator + compName + File.separator
							+ "comp.db");
					fos.write(bytesDc);
					fos.close();
					ret = true;
				} catch (IOException e) {
					TrialLiveUtil.logError("TrialLiveWKB",
							"Fehler beim Abspeichern der Datenbank comp.db", e);
				}

			}
		}
		return ret;
	}

	/**
	 * Reads champ.db, compresses it, encodes it as URL-safe Base64 and posts it under the
	 * championship name; a negative size is reported in the info area, the log and a dialog.
	 */
	private static void uploadChampData(String champ, File f) {
		try {
			// champ.db
			byte[] bytes = Files.readAllBytes(Paths.get(f.getAbsolutePath()));
			byte[] bytesZip = Compression.compress(bytes);
			String encoded = Base64.getUrlEncoder().encodeToString(bytesZip);
			String params = "ch=" + champ + "&up=" + encoded + "&k=" + encodedKey;
			long size = TrialLiveUtil.sendHttpPost("sync.php", champUrl, params, debugTransfer);
			if (size < 0) {
				String msg = String.format(TrialLiveWKB.messages.getString("TLWKB.errUpload"),
								champ);
				competitionTab.addInfo(msg);
				TrialLiveUtil.writeLog("TrialLiveWKB", msg);
				JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, msg,
						TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
			} else {
				updateTransfer(size);
			}
			
		} catch (IOException e) {
			TrialLiveUtil.logError("TrialLiveWKB",
					"Kann die Daten von " + f.getName() + " nicht lesen", e);
		}
	}

	/**
	 * Same transfer as uploadChampData for comp.db, without a championship parameter; errors name
	 * tlName.
	 */
	private static void uploadEventData(File f) {
		try {
			// comp.db
			byte[] bytes = Files.readAllBytes(Paths.get(f.getAbsolutePath()));
			byte[] bytesZip = Compression.compress(bytes);
			String encoded = Base64.getUrlEncoder().encodeToString(bytesZip);
			String params = "e&up=" + encoded + "&k=" + encodedKey;
			long size = TrialLiveUtil.sendHttpPost("sync.php", champUrl, params, debugTransfer);
			if (size < 0) {
				String msg = String.format(TrialLiveWKB.messages.getString("TLWKB.errUpload"),
								tlName);
				competitionTab.addInfo(msg);
				TrialLiveUtil.writeLog("TrialLiveWKB", msg);
				JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, msg,
						TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
			} else {
				updateTransfer(size);
			}
			
		} catch (IOException e) {
			TrialLiveUtil.logError("TrialLiveWKB",
					"Kann die Daten von " + f.getName() + " nicht lesen", e);
		}
	}

	/**
	 * Packs error.log and trial-live.log from the log directory into log.zip in the working
	 * directory and posts it uncompressed apart from the zip. After a successful post both files
	 * are renamed with a yyMMddHHmm suffix so that new logs start empty; the zip is deleted
	 * afterwards unless an IOException occurred.
	 */
	private static void uploadLog() {
		FileOutputStream fos;
		FileInputStream fis;
		byte[] buffer = new byte[1024];
		String dirName = TrialLiveWKB.baseDir + File.separator + "log";
		String name = "log.zip";
		String[] exclFiles = new String[] { "error.log", "trial-live.log" };
		try {
			File d = new File(dirName);
			File[] files = d.listFiles();
			fos = new FileOutputStream(name);
			ZipOutputStream zos = new ZipOutputStream(fos);
			for (File file : files) {
				if (!file.isDirectory() && file.exists()) {
					if (Arrays.asList(exclFiles).contains(file.getName())) {
						// nur diese beiden Dateien als Zip hochladen
						fis = new FileInputStream(file);
						zos.putNextEntry(new ZipEntry(file.getName()));

						int length;
						// read returns -1 at end of file, so the loop copies each file in
						// 1024-byte chunks.
						while ((length = fis.read(buffer)) >= 0) {
							zos.write(buffer, 0, length);
						}

						zos.closeEntry();
						fis.close();
					}
				}
			}
			zos.close();
			fos.close();

			File f = new File(name);

			byte[] bytes = Files.readAllBytes(Paths.get(f.getAbsolutePath()));
			String encoded = Base64.getUrlEncoder().encodeToString(bytes);
			String params = "log=&up=" + encoded + "&k=" + encodedKey;
			long size = TrialLiveUtil.sendHttpPost("sync.php", champUrl, params, debugTransfer);
			if (size < 0) {
				TrialLiveUtil.writeLog("TrialLiveWKB",
						"Logverzeichnis sichern war nicht erfolgreich");
			} else {
				updateTransfer(size);
				// Logdateien umbenennen
				for (File file : files) {
					if (!file.isDirectory() && file.exists()) {
						if (Arrays.asList(exclFiles).contains(file.getName())) {
							Date date = new Date();
							DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm");
							File newFile = new File(dirName + File.separator
									+ file.getName().substring(0,
											file.getName().length() - 4) + "_"
									+ dateFormat.format(date) + ".log");
							file.renameTo(newFile);
						}
					}
				}

			}
			f.delete();

		} catch (IOException e) {
			TrialLiveUtil.logError("TrialLiveWKB",
					"Kann das log Verzeichnis nicht packen", e);
		}
	}

	/**
	 * Uploads comp.db, champ.db and the logs. For old keys an upload more than five days after the
	 * key date is refused, and one within five days needs confirmation. champ.db is posted under
	 * the championship name, or under tlName when that name is empty.
	 */
	static void uploadData(String champ) {

		/* Wenn die TL Kennung älter als aktuelles Datum ist */
		if (isOld) {
			if (!isWithin5Days(tlName)) {
				// The answer of this dialog is ignored; the upload is refused either way.
				JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB,
						messages.getString("TLWKB.denyUpload"),
						TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				return;
			} else {
				int res = JOptionPane.showConfirmDialog(
						TrialLiveWKB.frmTrialliveWKB,
						String.format(
								TrialLiveWKB.messages
										.getString("TLWKB.confirmUpload"),
								competition.getName()),
						TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (res == JOptionPane.NO_OPTION)
					return;
			}
		}
		DBHandler.updateTextField("competition", "version", version);

		File f = new File(competition.getPathName() + File.separator
				+ "comp.db");
		if (f.exists()) {
			uploadEventData(f);
		} else
			TrialLiveUtil.writeLog("TrialLiveWKB",
					"Datei " + f.getName()
							+ " existiert nicht und wird nicht hochgeladen.");

		f = new File(competition.getPathName() + File.separator
				+ "champ.db");
		if (f.exists()) {
			if (champ.length() > 0) {
				uploadChampData(champ, f);
			} else {
				uploadChampData(tlName, f);
			}

		} else
			TrialLiveUtil.writeLog("TrialLiveWKB",
					"Datei " + f.getName()
							+ " existiert nicht und wird nicht hochgeladen.");
		uploadLog();
	}

	/**
	 * True only when the first six characters are digits equal to today's yyMMdd; keys of six
	 * characters or fewer are never today.
	 */
	private static boolean isToday(String key) {
		boolean isToday = false;

		if (key.length() <= 6)
			return false;

		if (!isNumeric(key.substring(0, 6))) {
			return false;
		}

		LocalDate localDate = LocalDate.now(); // date-time
		String date = localDate.format(DateTimeFormatter.ofPattern("yyMMdd"));
		// Equal-length digit strings compare like the dates they encode, so string comparison is
		// enough here and in isOld and isInFuture.
		if (key.substring(0, 6).compareTo(date) == 0)
			isToday = true;

		return isToday;
	}

	/**
	 * Updates the cached isOld field: a prefix before today's yyMMdd sets it true, today or later
	 * false; short or non-numeric keys return the cached value unchanged.
	 */
	private static boolean isOld(String key) {
		if (key.length() <= 6)
			return isOld;

		if (!isNumeric(key.substring(0, 6))) {
			return isOld;
		}

		LocalDate localDate = LocalDate.now(); // date-time
		String date = localDate.format(DateTimeFormatter.ofPattern("yyMMdd"));
		isOld = key.substring(0, 6).compareTo(date) < 0 ? true : false;

		return isOld;

	}

	/**
	 * A tlName of six characters or fewer or with a non-numeric prefix counts as future; otherwise
	 * only a prefix after today's yyMMdd does.
	 */
	static boolean isInFuture() {
		boolean isFuture = true;

		if (tlName.length() <= 6)
			return isFuture;

		if (!isNumeric(tlName.substring(0, 6)))
			return isFuture;

		LocalDate localDate = LocalDate.now(); // date-time
		String date = localDate.format(DateTimeFormatter.ofPattern("yyMMdd"));
		isFuture = tlName.substring(0, 6).compareTo(date) > 0 ? true : false;

		return isFuture;

	}

	/**
	 * Reads six characters after the first underscore, or from the start when there is none, as
	 * yyMMdd. The result is true when that date is at most five days back, including any future
	 * date; three days back passes, six fails. Unparseable text gives false and debug mode gives
	 * true.
	 */
	private static boolean isWithin5Days(String key) {
		if (debugTL)
			return true;

		Boolean isOlder = false;
		int from = key.indexOf("_") + 1;

		String check = key.substring(from, from + 6);

		if (key.length() <= 6)
			return false;

		if (isNumeric(check)) {
			LocalDate localDate = LocalDate.now(); // date-time
			try {
				LocalDate checkDate = LocalDate.parse(check,
						DateTimeFormatter.ofPattern("yyMMdd"));
				isOlder = ChronoUnit.DAYS.between(checkDate, localDate) <= 5;
			} catch (DateTimeParseException e) {
				isOlder = false;
			}
		}

		return isOlder;
	}

	/**
	 * Shows the competition creation dialog in its own frame and blocks until that frame closes.
	 * An off-screen modal dialog provides the blocking: closing the frame disposes both, which
	 * returns control here so setPointer runs before the listener is removed.
	 */
	static void competitionDialog(String key) {

		JFrame frameConfig = new JFrame(
				TrialLiveWKB.messages.getString("UICompetition.newComp"));
		frameConfig.setIconImage(img);
		frameConfig.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		CompetitionDialog dialog = new CompetitionDialog(frameConfig, true, key);

		dialog.setOpaque(true); // content panes must be opaque
		frameConfig.setResizable(false);
		frameConfig.setLocationRelativeTo(TrialLiveWKB.frmTrialliveWKB);
		frameConfig.setContentPane(dialog);

		// Display the window.
		frameConfig.pack();
		frameConfig.setVisible(true);

		final JDialog hiddenDialogForModality = new JDialog(frmTrialliveWKB,
				true);
		final class CloseListener extends WindowAdapter {
			public void windowClosed(WindowEvent e) {
				frameConfig.dispose();
				hiddenDialogForModality.dispose();
			}
		}
		CloseListener closeListener = new CloseListener();
		frameConfig.addWindowListener(closeListener);

		Dimension size = new Dimension(80, 80);
		hiddenDialogForModality.setMinimumSize(size);
		hiddenDialogForModality.setSize(size);
		hiddenDialogForModality.setMaximumSize(size);
		// The 80-pixel dialog is placed at -160,-160, off screen.
		hiddenDialogForModality.setLocation(-2 * size.width, -2 * size.height);
		hiddenDialogForModality.setVisible(true);

		dialog.setPointer();

		frameConfig.removeWindowListener(closeListener);

	}

	/**
	 * Adds the volume to the running total, shows it on the competition tab when that exists, and
	 * rewrites today's transfer file of the loaded competition so loadData can restore the total
	 * after a restart.
	 */
	static void updateTransfer(long volume) {
		transferSizeInByte = transferSizeInByte + volume;
		if (competitionTab != null)
			competitionTab.lblVolume.setText(TrialLiveUtil
					.getVolumeText(transferSizeInByte));
		if (competition != null) {
			File f = new File(competition.getPathName() + File.separator
					+ "transfer_" + TrialLiveUtil.getDateSort() + ".txt");
			TrialLiveUtil.writeFile(f.getAbsolutePath(),
					Long.toString(transferSizeInByte));
		}
	}

	/**
	 * Strips quotes, spaces and dots, keeps at most ten characters and lowercases: "M.C. Foo Bar
	 * e.V." becomes "MCFooBareV" and then "mcfoobarev".
	 */
	static String getClubFilename(String s) {
		String ret = s
				.replace("\"", "").replace("„", "").replace("“", "")
				.replace(" ", "").replace(".", "");
		ret = ret.substring(0, ret.length() < 10 ? ret.length() : 10)
				.toLowerCase();
		return ret;
	}

	/**
	 * Removes only the first matching club, from the database and from the list.
	 */
	static void deleteClub(String str) {
		boolean found = false;
		for (int i = 0; i < clubs.size() && !found; i++) {
			if (clubs.get(i).equals(str)) {
				found = true;
				DBHandler.deleteClub(str);
				clubs.remove(i);
			}
		}
	}

	static void deleteBike(String str) {
		boolean found = false;
		for (int i = 0; i < bikes.size() && !found; i++) {
			if (bikes.get(i).equals(str)) {
				found = true;
				DBHandler.deleteBike(str);
				bikes.remove(i);
			}
		}
	}

	private static String getTLName(String key) {
		// Sets the field as well as returning it; text without ';', or with ';' first, gives "".
		tlName = "";
		int pos = key.indexOf(";");
		if (pos > 0) {
			tlName = key.substring(0, pos);
		}
		return tlName;
	}

	/**
	 * Adds the key's two leading digits to 2000; without a tlName the current calendar year is
	 * used.
	 */
	static int getYear() {
		return tlName.length() == 0 ? Calendar.getInstance().get(Calendar.YEAR)
				: 2000 + Integer.parseInt(tlName.substring(0, 2));
	}
	
	/**
	 * True while the competition is protected: a .lock file holds the Base64 password, and an
	 * empty or cancelled input, an empty stored password or a wrong input all count as locked and
	 * select the entry tab. Without a competition or .lock file, or when the file cannot be read
	 * (it is then deleted), it returns false.
	 */
	static boolean isLocked() {
		String pwd = "";
		if (competition == null)
			return false;

		File f2 = new File(competition.getPathName() + File.separator + ".lock");
		
		if (f2.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(
						new FileInputStream(f2.getAbsolutePath()),
						StandardCharsets.ISO_8859_1));
				String s = br.readLine();
				byte[] decoded = Base64.getDecoder().decode(s);
				pwd = new String(decoded);
				br.close();
			} catch (IOException e) {
				f2.delete();
				return false;
			}
			String input = JOptionPane.showInputDialog(frmTrialliveWKB, 
					TrialLiveWKB.messages.getString("TLWKB.unlock"),
					TrialLiveWKB.appTitle,
					JOptionPane.WARNING_MESSAGE);
			if (input == null || input.isBlank() || pwd.length() == 0) {
				tabbedPane.setSelectedIndex(3);
				return true;
			}
			
			if (!input.equals(pwd)) {
				tabbedPane.setSelectedIndex(3);
				return true;
			}
		} 

		return false;
		
	}

	/**
	 * Compares input with the Base64-decoded password in the .dsgvo file; a missing or unreadable
	 * file gives false, and an unreadable one is deleted.
	 */
	static boolean passwordOK(String input) {
		
		File f2 = new File(competition.getPathName() + File.separator + ".dsgvo");
		if (f2.exists()) {
			String pwd = "";
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(
						new FileInputStream(f2.getAbsolutePath()),
						StandardCharsets.ISO_8859_1));
				String s = br.readLine();
				byte[] decoded = Base64.getDecoder().decode(s);
				pwd = new String(decoded);
				br.close();
			} catch (IOException e) {
				f2.delete();
				return false;
			}
			return input.equals(pwd);
		} 
		
		return false;
	}

	public static void doBackup(boolean startThread) {
		backup.doBackup(startThread);
		
	}

	/**
	 * Loads a competition into the shared object and the UI: restores today's transfer total,
	 * opens the competition database if no competition object exists yet, then sets sections,
	 * classes, scorings, participants, report paths and layouts, and finally enables the tabs and
	 * ranks. It needs initializeUI to have run.
	 */
	static void loadData(String compName, boolean start) {

		String path = competitionPath + File.separator + compName;
		File f = new File(path + File.separator + "transfer_"
				+ TrialLiveUtil.getDateSort() + ".txt");
		if (f.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(f.getAbsolutePath()));
				String line = br.readLine();
				br.close();
				TrialLiveWKB.transferSizeInByte = Long.parseLong(line);
			} catch (IOException e) {
				TrialLiveUtil.logError("UICompetitionTab", String.format(
						"Konnte die Daten von %s nicht lesen", f.getName()), e);
			}
		} else {
			// Without a transfer file for today the counter starts again at zero.
			TrialLiveWKB.transferSizeInByte = 0;
		}

		if (TrialLiveWKB.competition == null) {
			DBHandler.connectCompDB(path);
			TrialLiveWKB.competition = DBHandler.getCompetition();
		}
		Competition competition = TrialLiveWKB.competition;
		competition.setDirName(compName); // Feld für Verzeichnis einsetzen
		competition.setPathName(path);
		
		newsTab.loadNews();
		
		String title = TrialLiveWKB.appTitle + " - " + competition.getName() + " - " + competition.getDate() + " - " + competition.getClub();
		TrialLiveWKB.frmTrialliveWKB.setTitle(title);
		lap1Penalty = DBHandler.getIntSetting("tpfirstlap") == 1; // Parameter zum Aktivieren der Zeitstrafe in der 1. Runde
		competition.setSections(DBHandler.getSections());

		/* Klassen aus der Datenbank einlesen */
		loadCCs(competition);

		competition.setScorings(DBHandler.getScorings());

		// mainChamp follows the first stored scoring, which downloadScorings places first for the
		// own championship.
		TrialLiveWKB.mainChamp = competition.getScorings().size() > 0 ? competition
				.getScorings().get(0).getShortTitle() : "";

		/* alle TN bauen */
		competition.getParticipantMgr()
				.setParticipants(DBHandler.getRiders());
		/* Teilnehmer einzeln laden */
		
		competition.getParticipantMgr().init();
		
		// A reopened competition without participants shows a notice; a newly created one does
		// not.
		if (!start && competition.getParticipantMgr().getParticipants().size() == 0) {
			JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
					messages
					.getString("UICompetition.noParticipants"),
			TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
		}

		// Reportpath einlesen
		Report.setUris(path);
		
		/* Competition Objekt wird übergeben, dann erfolgt das eigentliche Setzen der Panels */
		TrialLiveWKB.competition.setLayouts(false);

		TrialLiveWKB.initializeCompetition();
	}

	/**
	 * Installs the classes from the database; when there are none the user may configure them one
	 * by one, import data, or cancel and keep the list empty.
	 */
	private static void loadCCs(Competition competition) {
		competition.setCompetitionClasses(new CompetitionClassManager(DBHandler.getClasses()));
		if (competition.getCCManager().getCompetitionClasses().isEmpty()) {
			Object[] options = {
					extendBtnText(messages.getString("UICompetition.configClasses")),
					extendBtnText(messages.getString("UICompetition.load")),
					extendBtnText(messages.getString("Dialog.cancel")) };
			int n = JOptionPane.showOptionDialog(frmTrialliveWKB,
					messages.getString("UICompetition.noClasses"),
					appTitle,
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null, options,
					options[0]);

			switch (n) {
			case 0:
				// Classes are configured one after another up to MAX_CLASSES; a class whose colour
				// comes back as "no" ends the series and is not added.
				for (int i = 0; i < Competition.MAX_CLASSES; i++) {
					CompetitionClass cc = new CompetitionClass(i + 1);
					cc.config(frmTrialliveWKB, false);
					if (cc.getColor().equals("no")) {
						break;
					} 
					TrialLiveWKB.competition.getCompetitionClasses().add(cc);
					TrialLiveWKB.competition.setLayout(true);
				}
				break;
			case 1:
				/***** import data ***********************************************/
				Import.importData(frmTrialliveWKB, false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Adds a new non-empty bike name to the list and the database; returns 1 when added, 0 for an
	 * empty or already known name.
	 */
	public static int addBike(String bike) {

		if (bike.length() > 0) {
			boolean found = false;
			for (int i = 0; i < bikes.size() && !found; i++) {
				if (bikes.get(i).equals(bike)) {
					found = true;
				}
			}
			if (!found) {
				bikes.add(bike);
				DBHandler.addBike(bike);
				return 1;
			} else
				return 0;
		} else
			return 0;

	}

	/**
	 * Takes one or more club names separated by '|' and returns how many were new: with "A" known,
	 * "A|B|B" adds B once and returns 1.
	 */
	public static int addClub(String club) {

		if (club.length() == 0)
			return 0;

		int cnt = 0;
		String[] str = club.split("\\|");
		for (int i = 0; i < str.length; i++) {
			String c = str[i];
			boolean found = false;
			for (int j = 0; j < clubs.size(); j++) {
				if (clubs.get(j).equals(c)) {
					found = true;
				}
			}
			if (!found) {
				clubs.add(c);
				DBHandler.addClub(c);
				cnt++;
			}
		}
		return cnt;

	}

	/**
	 * Same rule as addBike for licence types: 1 when added, 0 otherwise.
	 */
	public static int addLicenseType(String lic) {

		if (lic.length() > 0) {
			boolean found = false;
			for (int i = 0; i < licTypes.size() && !found; i++) {
				if (licTypes.get(i).equals(lic)) {
					found = true;
				}
			}
			if (!found) {
				licTypes.add(lic);
				DBHandler.addLicenseType(lic);
				return 1;
			} else
				return 0;
		} else
			return 0;
	}

	/**
	 * Same rule as addBike for referers: 1 when added, 0 otherwise.
	 */
	public static int addReferer(String ref) {

		if (ref.length() > 0) {
			boolean found = false;
			for (int i = 0; i < referers.size() && !found; i++) {
				if (referers.get(i).equals(ref)) {
					found = true;
				}
			}
			if (!found) {
				referers.add(ref);
				DBHandler.addReferer(ref);
				return 1;
			} else
				return 0;
		} else
			return 0;

	}

	/**
	 * Marks the competition directory as in use with tlwkb.lock. An existing lock asks whether
	 * another instance is still running: Yes keeps the file, No deletes it, and both answers end
	 * this instance. The created file is deleted again when the JVM exits normally.
	 */
	private static void lockCompetition(String compName, String path) throws IOException {
		boolean exists = false;
		int n;
		File f2 = new File(path + File.separator + "tlwkb.lock");
		exists = f2.exists();
		if (exists) {
			// Abfrage, ob wirklich noch der alte Prozess läuft
			n = JOptionPane
					.showConfirmDialog(
							null,
							String.format(
									messages.getString("TLWKB.running"),
									TrialLiveWKB.appTitle, compName),
							TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
			if (n == JOptionPane.YES_OPTION) {
				/* speichern für die Auswertung */
				TrialLiveUtil.writeLog("TrialLiveWKB",
						"Programm läuft schon und wird vom Benutzer nicht nochmals gestartet");
			} else {
				/* speichern für die Auswertung */
				TrialLiveUtil
						.writeLog("TrialLiveWKB",
								"Lockdatei existiert, aber Programmfenster wurde vom Benutzer nicht gefunden");
				f2.delete(); // löschen
				JOptionPane
						.showMessageDialog(
								null,
								messages.getString("TLWKB.lockRemoved"),
								TrialLiveWKB.appTitle,
								JOptionPane.INFORMATION_MESSAGE);
			}
			System.exit(0);
		} else {
			f2.createNewFile();
		}
		f2.deleteOnExit();
	}

	/**
	 * Removes the lock file when a chosen competition is abandoned in favour of a new one.
	 */
	private static void unlockCompetition(String path) {
		File f2 = new File(path + File.separator + "tlwkb.lock");
		if (f2.exists()){
			f2.delete();
		}
	}

}
