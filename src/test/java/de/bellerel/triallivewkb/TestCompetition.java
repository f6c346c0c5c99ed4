package de.bellerel.triallivewkb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 * Test fixture: a local competition in a temporary installation root, set up behind the licence
 * check as TrialLiveWKB.main and the local path of loadCompetition (CompetitionDialog's OK
 * handler) set it up. Use it with a JUnit @TempDir and close it after each test:
 *
 * <pre>
 * &#64;TempDir Path tmp;
 * TestCompetition tc;
 * &#64;BeforeEach void setUp() throws Exception { tc = TestCompetition.create(tmp); }
 * &#64;AfterEach void tearDown() { tc.close(); }
 * </pre>
 */
final class TestCompetition implements AutoCloseable {

	/** The shipped installation root (the Maven project folder). */
	static final Path SHIPPED = Paths.get("").toAbsolutePath();

	/** The temporary installation root (baseDir). */
	final Path root;
	/** The competition folder, competitionPath/dirName. */
	final Path path;
	final Competition competition;

	private TestCompetition(Path root) {
		this.root = root;
		this.competition = TrialLiveWKB.competition;
		this.path = Paths.get(competition.getPathName());
	}

	/**
	 * Sets up the program's statics as main does (Locale US, everything below root, app/ copied
	 * from the shipped one) and creates a local competition named after today's identifier
	 * "&lt;yyMMdd&gt;A", as a key "&lt;yyMMdd&gt;A;localhost:8443;" refused online would. No window.
	 */
	static TestCompetition create(Path root) throws IOException {
		setUpMain(root);
		createLocal(LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + "A");
		return new TestCompetition(root);
	}

	/** What main sets up before the event loop, and what the TrialLiveWKB constructor reads. */
	private static void setUpMain(Path root) throws IOException {
		copyTree(SHIPPED.resolve("app"), root.resolve("app"));
		TrialLiveWKB.isValidKey = false;
		TrialLiveWKB.isOnline = false;
		TrialLiveWKB.isOnlineComp = false;
		TrialLiveWKB.lap1Penalty = false;
		TrialLiveWKB.uploadEnabled = true;
		TrialLiveWKB.isOld = false;
		TrialLiveWKB.language = "en";
		TrialLiveWKB.country = "us";
		TrialLiveWKB.currentLocale = Locale.US;
		TrialLiveWKB.messages = ResourceBundle.getBundle("TLWKB", Locale.US);
		TrialLiveWKB.appTitle = TrialLiveWKB.messages.getString("TLWKB.title");
		String base = root.toString();
		TrialLiveWKB.baseDir = base;
		TrialLiveUtil.setLogDir(base + File.separator + "log");
		TrialLiveWKB.competitionPath = base + File.separator + TrialLiveWKB.messages.getString("TLWKB.dirCompetition");
		TrialLiveWKB.reportPath = base + File.separator + TrialLiveWKB.messages.getString("TLWKB.dirResults");
		TrialLiveWKB.configTrialliveIni = base + File.separator + "app" + File.separator + "trial-live.ini";
		TrialLiveWKB.dataDir = base + File.separator + "data";
		TrialLiveWKB.exportsDir = base + File.separator + "exports";
		TrialLiveWKB.docDir = SHIPPED.resolve("doc").toString();
		TrialLiveWKB.imgDir = base + File.separator + "app" + File.separator + "img";
		TrialLiveWKB.appDir = base + File.separator + "app";
		TrialLiveWKB.confDataDir = TrialLiveWKB.appDir + File.separator + "data";
		TrialLiveWKB.soundDir = TrialLiveWKB.appDir + File.separator + "sounds" + File.separator + "en";
		new File(TrialLiveWKB.exportsDir).mkdirs();
		new File(TrialLiveWKB.dataDir).mkdirs();
		new File(TrialLiveWKB.competitionPath).mkdirs();
		new File(TrialLiveWKB.reportPath).mkdirs();
		TrialLiveWKB.backupPath = "";
		// main's "backup = new Backup()": every saved lap goes through doBackup
		try {
			java.lang.reflect.Field backup = TrialLiveWKB.class.getDeclaredField("backup");
			backup.setAccessible(true);
			backup.set(null, new Backup());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		TrialLiveWKB.referers = new ArrayList<String>();
		TrialLiveWKB.clubs = new ArrayList<String>();
		TrialLiveWKB.teams = new ArrayList<Team>();
		TrialLiveWKB.bikes = new ArrayList<String>();
		TrialLiveWKB.licTypes = new ArrayList<String>();
		// main seeds the registration list's text from the country's file
		Files.copy(Paths.get(TrialLiveWKB.confDataDir, "registration_" + TrialLiveWKB.country + ".txt"),
				Paths.get(TrialLiveWKB.dataDir, "registration.txt"), StandardCopyOption.REPLACE_EXISTING);
		String about = Files.readAllLines(root.resolve("app/about.txt"), StandardCharsets.UTF_8).get(0);
		String[] ss = about.split(" ");
		TrialLiveWKB.version = ss.length == 2 ? ss[1] : "Unbekannt";
		readKeyLines(new File(TrialLiveWKB.appDir + File.separator + "trial-live.txt"));
		TrialLiveWKB.transferSizeInByte = 0;
		TrialLiveWKB.teenLimit = 18;
		// from the TrialLiveWKB constructor, without the frame
		TrialLiveWKB.lapCardColors = new int[Competition.MAX_LAPS];
		TrialLiveWKB.htdocsPath = "";
		TrialLiveWKB.configTrialLive = new ConfigTrialLive(TrialLiveWKB.configTrialliveIni);
		TrialLiveWKB.debugTL = TrialLiveWKB.configTrialLive.iniFile.get("Debug").getProperty("TrialLive").equals("true");
		TrialLiveWKB.debugTransfer = TrialLiveWKB.configTrialLive.iniFile.get("Debug").getProperty("DataTransfer").equals("true");
		TrialLiveWKB.debugServer = TrialLiveWKB.configTrialLive.iniFile.get("Debug").getProperty("Local").equals("true");
		TrialLiveWKB.report = new Report();
		TrialLiveWKB.news = new News();
	}

	/** Reads the three key lines from trial-live.txt exactly as main does. */
	private static void readKeyLines(File f) throws IOException {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.ISO_8859_1))) {
			String s = br.readLine();
			String str = new String(Base64.getDecoder().decode(s.substring(3)), "UTF-8");
			int nextPos = str.indexOf(System.lineSeparator());
			TrialLiveWKB.keyFirstLine = str.substring(0, nextPos);
			str = str.substring(nextPos + 2);
			nextPos = str.indexOf(System.lineSeparator());
			TrialLiveWKB.keySecondLine = str.substring(0, nextPos);
			str = str.substring(nextPos + 2);
			TrialLiveWKB.keyThirdLine = str.substring(0, str.lastIndexOf(";") + 1);
		}
	}

	/**
	 * What setIsValid leaves for a valid key refused online, then loadCompetition's local path:
	 * CompetitionDialog's OK handler (create mode) and the steps after it.
	 */
	private static void createLocal(String tlName) throws IOException {
		TrialLiveWKB.key = "test-key";
		TrialLiveWKB.encodedKey = "test-key";
		TrialLiveWKB.tlName = tlName;
		TrialLiveWKB.server = "localhost:8443";
		TrialLiveWKB.instance = "";
		TrialLiveWKB.setUrls();
		TrialLiveWKB.isValidKey = true;
		TrialLiveWKB.competition = null;
		// CompetitionDialog OK, create mode
		String club = "MSC Test e.V.";
		String dirName = tlName.substring(0, 6) + "_" + club.replace(".", "").replace(" ", "");
		new File(TrialLiveWKB.competitionPath + File.separator + dirName + File.separator + "htdocs").mkdirs();
		TrialLiveWKB.configTrialLive.iniFile.get("Veranstaltung").setProperty("Name", dirName);
		TrialLiveWKB.configTrialLive.iniFile.get("Veranstaltung").setProperty("TLName", tlName);
		TrialLiveWKB.configTrialLive.saveINI("Veranstaltung");
		Report.setUris(TrialLiveWKB.competitionPath + File.separator + tlName);
		Competition comp = new Competition("Test Trial", "", "Test", club, "Testtown",
				LocalDate.now().format(DateTimeFormatter.ofPattern("d.M.yyyy")), "mt", "r", "9:00", 90, 0, 1,
				"", "", "", "", "", "", "");
		comp.setDirName(dirName);
		comp.setPathName(TrialLiveWKB.competitionPath + File.separator + dirName);
		comp.setChampionship("local");
		TrialLiveWKB.competition = comp;
		DBHandler.connectCompDB(comp.getPathName());
		DBHandler.connectChampionshipDB(comp.getPathName());
		DBHandler.addCompetition(comp);
		comp.updateRemote();
		// loadCompetition after the dialog
		TrialLiveWKB.teenLimit = DBHandler.getIntSetting("adultage");
		Report.setUris(comp.getPathName());
		call("readinData", new Class<?>[] { String.class }, comp.getPathName());
		TrialLiveUtil.writeFile(comp.getPathName() + File.separator + "key.txt", Base64.getEncoder()
				.encodeToString((TrialLiveUtil.getAlphaNumericString(5) + TrialLiveWKB.key).getBytes()));
		TrialLiveWKB.compName = dirName;
		// the class manager, as loadData's loadCCs sets it (it would ask for classes while empty)
		comp.setCompetitionClasses(new CompetitionClassManager(DBHandler.getClasses()));
	}

	/**
	 * Adds a class as the class dialog's save does for a free slot (UIClassesTab button, then
	 * CompetitionClassDialog OK): all sections 1-10, 3 laps.
	 *
	 * @param color a colour code such as "blu", "gr", "ye", "re"
	 */
	CompetitionClass addClass(int id, String name, String color) {
		CompetitionClass cc = new CompetitionClass(id);
		competition.getCompetitionClasses().add(cc);
		boolean[] sections = new boolean[Competition.MAX_SECTIONS];
		for (int i = 0; i < 10; i++)
			sections[i] = true;
		cc.update(name, name.substring(0, 1), "", "", "", 3, "", "", color, sections);
		DBHandler.addCompetitionClass(cc);
		competition.getCCManager().sendData();
		competition.getCCManager().sendJson();
		competition.setLayout(false);
		return cc;
	}

	/**
	 * Adds a participant as ParticipantDialog's OK does for a new one (scoring "day", status
	 * answered Yes = ready to go when ready is true).
	 */
	Participant addParticipant(String firstName, String lastName, int number, int classId, boolean ready) {
		Participant p = new Participant(-1, firstName, lastName, "", 0, false, "", "", "", "", "", 0, "", 1901, -1,
				"", "", "", "", "", "", "", "", "", "", number, -1, false, false, classId, 0, "", "", "", false, 0, 0);
		competition.getParticipantMgr().add(p);
		if (TrialLiveWKB.isOnline && classId > 0) {
			if (competition.getCompetitionClass(classId).getParticipantIds().size() == 1)
				competition.getCCManager().sendData();
			p.addToCC();
		}
		if (ready)
			p.setStatus(ParticipantStatus.READY2GO);
		return p;
	}

	/** As addParticipant, with the club, year of birth and minder fields of the dialog filled. */
	Participant addParticipant(String firstName, String lastName, int number, int classId, String club, int yob,
			String minder) {
		Participant p = new Participant(-1, firstName, lastName, "", 0, false, club, "", "", "", "", 0, "", yob, -1,
				"", "", "", "", "", "", "", "", "", minder, number, -1, false, false, classId, 0, "", "", "", false, 0, 0);
		competition.getParticipantMgr().add(p);
		return p;
	}

	/** Adds a scoring as ScoringDialog's OK does for a new one ("W" before the short name). */
	Scoring addScoring(String name, String shortName) {
		Scoring s = new Scoring(competition.getScorings().size() + 1, name, "W" + shortName, "", "0-100", "", "", "", false);
		competition.getScorings().add(s);
		DBHandler.addScoring(s);
		return s;
	}

	/**
	 * Builds the main window as startNew does after loadCompetition: the TrialLiveWKB
	 * constructor, initializeUI and loadData(dirName, true); the frame is not shown. Needs a
	 * display (Xvfb) and at least one class (else loadData asks for classes in a modal dialog).
	 */
	void buildUI() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			new TrialLiveWKB();
			call("initializeUI", new Class<?>[] {});
			TrialLiveWKB.loadData(competition.getDirName(), true);
			TrialLiveWKB.competitionTab.setCompetition(competition.getDirName());
		});
	}

	/** Closes the databases and resets the statics a next fixture or test would trip over. */
	@Override
	public void close() {
		DBHandler.disconnectComp();
		if (TrialLiveWKB.frmTrialliveWKB != null)
			TrialLiveWKB.frmTrialliveWKB.dispose();
		TrialLiveWKB.frmTrialliveWKB = null;
		TrialLiveWKB.competition = null;
		TrialLiveWKB.isOnline = false;
		TrialLiveWKB.isOnlineComp = false;
		TrialLiveWKB.isValidKey = false;
		TrialLiveWKB.htdocsPath = "";
		TrialLiveWKB.generalData = null;
	}

	/**
	 * Runs the action on the event thread, as a click does, and answers the modal dialogs it shows
	 * in turn, as a user would: "=text" types the text into an input dialog and presses its first
	 * button, "#n" presses the n-th button, "file:path" picks the file in a file chooser and
	 * approves it. A dialog with no answer left is cancelled (last button), so none is left
	 * waiting. Returns the messages of the option dialogs shown ("chooser" for a file chooser).
	 */
	static java.util.List<String> answering(Runnable action, String... answers) throws Exception {
		java.util.List<String> shown = java.util.Collections.synchronizedList(new ArrayList<String>());
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		Thread answerer = new Thread(() -> {
			java.util.Set<java.awt.Window> handled = new java.util.HashSet<>();
			int next = 0;
			while (!done.get()) {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					if (!(w instanceof javax.swing.JDialog) || !w.isShowing() || handled.contains(w))
						continue;
					javax.swing.JOptionPane pane = find(w, javax.swing.JOptionPane.class);
					javax.swing.JFileChooser chooser = find(w, javax.swing.JFileChooser.class);
					if (pane == null && chooser == null)
						continue;
					handled.add(w);
					String a = next < answers.length ? answers[next++] : null;
					shown.add(pane != null ? String.valueOf(pane.getMessage()) : "chooser");
					SwingUtilities.invokeLater(() -> answer(pane, chooser, a));
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		answerer.setDaemon(true);
		answerer.start();
		try {
			SwingUtilities.invokeAndWait(action);
		} finally {
			done.set(true);
			answerer.join();
		}
		return shown;
	}

	private static void answer(javax.swing.JOptionPane pane, javax.swing.JFileChooser chooser, String a) {
		if (chooser != null) {
			if (a != null && a.startsWith("file:")) {
				chooser.setSelectedFile(new File(a.substring(5)));
				chooser.approveSelection();
			} else
				chooser.cancelSelection();
			return;
		}
		ArrayList<java.awt.Component> all = new ArrayList<>();
		collect(pane, all);
		ArrayList<javax.swing.JButton> buttons = new ArrayList<>();
		for (java.awt.Component c : all) {
			if (c instanceof javax.swing.JButton)
				buttons.add((javax.swing.JButton) c);
			else if (c instanceof javax.swing.JTextField && a != null && a.startsWith("="))
				((javax.swing.JTextField) c).setText(a.substring(1));
		}
		int i = a == null ? buttons.size() - 1 : a.startsWith("#") ? Integer.parseInt(a.substring(1)) : 0;
		buttons.get(i).doClick();
	}

	private static <T> T find(java.awt.Component c, Class<T> type) {
		ArrayList<java.awt.Component> all = new ArrayList<>();
		collect(c, all);
		for (java.awt.Component k : all)
			if (type.isInstance(k))
				return type.cast(k);
		return null;
	}

	private static void collect(java.awt.Component c, ArrayList<java.awt.Component> all) {
		all.add(c);
		if (c instanceof java.awt.Container)
			for (java.awt.Component k : ((java.awt.Container) c).getComponents())
				collect(k, all);
	}

	/** Calls a private static method of TrialLiveWKB. */
	static Object call(String name, Class<?>[] types, Object... args) {
		try {
			Method m = TrialLiveWKB.class.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(null, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(name, e.getCause() == null ? e : e.getCause());
		}
	}

	private static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
