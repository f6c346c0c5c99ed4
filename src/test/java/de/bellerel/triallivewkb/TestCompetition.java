package de.bellerel.triallivewkb;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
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
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import de.bellerel.triallivewkb.stubs.ResultsServiceStandIn;

/**
 * Test fixture: a local competition in a temporary installation root, set up behind the licence
 * check as TrialLiveWKB.main and the local path of loadCompetition (CompetitionDialog's OK
 * handler) set it up. A test class that extends TestCompetition.PerTest gets a new one in a JUnit
 * &#64;TempDir before each test (as tc), closed after it.
 *
 * Its static helpers find components in a Swing tree and click through the program's windows as a
 * user would, answering the dialogs shown.
 */
final class TestCompetition implements AutoCloseable {

	/** The shipped installation root (the Maven project folder). */
	static final Path SHIPPED = Paths.get("").toAbsolutePath();

	/** The temporary installation root (baseDir). */
	final Path root;
	/** The competition folder, competitionPath/dirName. */
	final Path path;
	final Competition competition;
	private final List<JFrame> frames = new ArrayList<>();
	private ResultsServiceStandIn standIn;

	/** A new competition before each test, in the test's temporary root; the subclass's @BeforeEach runs after. */
	abstract static class PerTest {
		/**
		 * JUnit creates and removes this folder for each test, so no competition files carry over.
		 */
		@TempDir
		Path tmp;
		TestCompetition tc;

		@BeforeEach
		void createCompetition() throws IOException {
			tc = create(tmp);
		}

		@AfterEach
		void closeCompetition() {
			tc.close();
		}
	}

	/**
	 * Reads the statics that createLocal has just set, so it must run after createLocal.
	 */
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
		// The identifier has seven characters. Code elsewhere takes its first six as the date
		// part.
		createLocal(LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + "A");
		return new TestCompetition(root);
	}

	/** What main sets up before the event loop, and what the TrialLiveWKB constructor reads. */
	private static void setUpMain(Path root) throws IOException {
		// The copied app folder takes the ini and data writes, leaving the shipped one untouched.
		copyTree(SHIPPED.resolve("app"), root.resolve("app"));
		// Statics survive from test to test in one JVM, so every one the program reads is set
		// afresh here.
		TrialLiveWKB.isValidKey = false;
		TrialLiveWKB.isOnline = false;
		TrialLiveWKB.isOnlineComp = false;
		TrialLiveWKB.lap1Penalty = false;
		TrialLiveWKB.uploadEnabled = true;
		TrialLiveWKB.isOld = false;
		TrialLiveWKB.language = "en";
		TrialLiveWKB.country = "us";
		TrialLiveWKB.currentLocale = Locale.US;
		// msg reads this bundle, so the tests expect exactly the texts the program shows.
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
			// A missing or inaccessible field makes the setup fail at once rather than leaving
			// backup unset.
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
		// Only a first line of exactly two space-separated words gives a version. For "X Y" it is
		// "Y"; anything else gives "Unbekannt".
		TrialLiveWKB.version = ss.length == 2 ? ss[1] : "Unbekannt";
		readKeyLines(new File(TrialLiveWKB.appDir + File.separator + "trial-live.txt"));
		TrialLiveWKB.transferSizeInByte = 0;
		TrialLiveWKB.teenLimit = 18;
		// from the TrialLiveWKB constructor, without the frame
		TrialLiveWKB.lapCardColors = new int[Competition.MAX_LAPS];
		TrialLiveWKB.htdocsPath = "";
		TrialLiveWKB.configTrialLive = new ConfigTrialLive(TrialLiveWKB.configTrialliveIni);
		// Each debug flag is true only for the exact string "true".
		TrialLiveWKB.debugTL = TrialLiveWKB.configTrialLive.iniFile.get("Debug").getProperty("TrialLive").equals("true");
		TrialLiveWKB.debugTransfer = TrialLiveWKB.configTrialLive.iniFile.get("Debug").getProperty("DataTransfer").equals("true");
		TrialLiveWKB.debugServer = TrialLiveWKB.configTrialLive.iniFile.get("Debug").getProperty("Local").equals("true");
		TrialLiveWKB.report = new Report();
		TrialLiveWKB.news = new News();
	}

	/** Reads the three key lines from trial-live.txt exactly as main does. */
	private static void readKeyLines(File f) throws IOException {
		// The line's first three characters are not part of the Base64 text. The rest decodes to
		// three lines separated by line separators.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.ISO_8859_1))) {
			String s = br.readLine();
			String str = new String(Base64.getDecoder().decode(s.substring(3)), "UTF-8");
			int nextPos = str.indexOf(System.lineSeparator());
			TrialLiveWKB.keyFirstLine = str.substring(0, nextPos);
			str = str.substring(nextPos + 2);
			nextPos = str.indexOf(System.lineSeparator());
			TrialLiveWKB.keySecondLine = str.substring(0, nextPos);
			str = str.substring(nextPos + 2);
			// Keeps the third line up to and including its last ";", dropping anything after it.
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
		// Example: the club "MSC Test e.V." loses its dots and spaces, so dirName becomes
		// "<yyMMdd>_MSCTesteV".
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
		// Both databases must be connected before addCompetition writes to them.
		DBHandler.connectCompDB(comp.getPathName());
		DBHandler.connectChampionshipDB(comp.getPathName());
		DBHandler.addCompetition(comp);
		comp.updateRemote();
		// loadCompetition after the dialog
		TrialLiveWKB.teenLimit = DBHandler.getIntSetting("adultage");
		Report.setUris(comp.getPathName());
		// readinData is private and reached through call.
		call("readinData", new Class<?>[] { String.class }, comp.getPathName());
		// key.txt holds Base64 of five random alphanumerics followed by the key. For "test-key"
		// that is 13 bytes, giving 20 Base64 characters.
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
		// The short name is the name's first letter, for example "Experten Süd" gives "E".
		cc.update(name, name.substring(0, 1), "", "", "", 3, "", "", color, sections(10));
		DBHandler.addCompetitionClass(cc);
		competition.getCCManager().sendData();
		competition.getCCManager().sendJson();
		competition.setLayout(false);
		return cc;
	}

	/** Adds the classes "Experten" (1, red) and "Jugend" (2, green) as addClass does. */
	void addTwoClasses() {
		addClass(1, "Experten", "re");
		addClass(2, "Jugend", "gr");
	}

	/**
	 * Adds the class "Expert" (1) as the class dialog saves it: start numbers 1-20, sections 1-4,
	 * 3 laps, start 9:00, maximum time 1:00.
	 */
	CompetitionClass addExpertClass() {
		CompetitionClass cc = addClass(1, "Expert", "blu");
		// Overwrites addClass's values with start numbers, times and 4 sections.
		cc.update("Expert", "E", "", "", "1-20", 3, "9:00", "1:00", "blu", sections(4));
		DBHandler.updateCompetitionClass(cc);
		return cc;
	}

	/** A mask of the first n sections, as the class dialog's ticks leave it. */
	static boolean[] sections(int n) {
		// The mask always has MAX_SECTIONS entries. An n above that throws
		// ArrayIndexOutOfBoundsException.
		boolean[] s = new boolean[Competition.MAX_SECTIONS];
		for (int i = 0; i < n; i++)
			s[i] = true;
		return s;
	}

	/**
	 * Adds a participant as ParticipantDialog's OK does for a new one (scoring "day", status
	 * answered Yes = ready to go when ready is true).
	 */
	Participant addParticipant(String firstName, String lastName, int number, int classId, boolean ready) {
		// Id -1 marks a new rider, and 1901 is the year of birth.
		Participant p = new Participant(-1, firstName, lastName, "", 0, false, "", "", "", "", "", 0, "", 1901, -1,
				"", "", "", "", "", "", "", "", "", "", number, -1, false, false, classId, 0, "", "", "", false, 0, 0);
		competition.getParticipantMgr().add(p);
		// Only online: the first rider of a class sends the class data first, then the rider is
		// added to it.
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
		// This variant sends nothing online and sets no status.
		Participant p = new Participant(-1, firstName, lastName, "", 0, false, club, "", "", "", "", 0, "", yob, -1,
				"", "", "", "", "", "", "", "", "", minder, number, -1, false, false, classId, 0, "", "", "", false, 0, 0);
		competition.getParticipantMgr().add(p);
		return p;
	}

	/** Adds "&lt;first&gt; Rider" with the number to class 1, ready to go. */
	Participant rider(String first, int number) {
		return addParticipant(first, "Rider", number, 1, true);
	}

	/** What the entry tab's Save button does for a changed lap. */
	static void save(Participant p, int lap, int... sections) {
		p.getResults().setSectionResults(lap, sections);
	}

	/** Closes and opens the competition's databases again, as reopening the competition does. */
	static void reconnect(String path) {
		DBHandler.disconnectComp();
		DBHandler.connectChampionshipDB(path);
		DBHandler.connectCompDB(path);
	}

	/** loadData's steps without a window: classes, riders with their results, ranks; returns the rider. */
	Participant reopen(int number) {
		reconnect(path.toString());
		Competition c = TrialLiveWKB.competition;
		c.setCompetitionClasses(new CompetitionClassManager(DBHandler.getClasses()));
		c.getParticipantMgr().setParticipants(DBHandler.getRiders());
		c.getParticipantMgr().init();
		return c.getStarter(number);
	}

	/** Adds a scoring as ScoringDialog's OK does for a new one ("W" before the short name). */
	Scoring addScoring(String name, String shortName) {
		// Ids run 1, 2, 3 as long as scorings are added only here. "SC" becomes the short name
		// "WSC".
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
		// Built on the event thread, as Swing components must be.
		SwingUtilities.invokeAndWait(() -> {
			new TrialLiveWKB();
			call("initializeUI", new Class<?>[] {});
			TrialLiveWKB.loadData(competition.getDirName(), true);
			TrialLiveWKB.competitionTab.setCompetition(competition.getDirName());
		});
	}

	/** A frame for a dialog, as the program hands one to it; disposed on close. */
	JFrame frame() {
		JFrame f = new JFrame();
		frames.add(f);
		return f;
	}

	/** Starts the results service stand-in on a free http port as TrialLiveWKB.url; stopped on close. */
	ResultsServiceStandIn standIn() throws IOException {
		// The fixture keeps it so close stops it even when the test fails.
		standIn = ResultsServiceStandIn.start(-1, 0, null);
		TrialLiveWKB.url = "http://localhost:" + standIn.getHttpPort() + "/comp/";
		return standIn;
	}

	/**
	 * Disposes the frames and stops the stand-in, closes the databases and resets the statics a
	 * next fixture or test would trip over.
	 */
	@Override
	public void close() {
		// Windows go first, then the service and the databases. The statics are cleared last so
		// the next test starts from nothing.
		for (JFrame f : frames)
			f.dispose();
		if (standIn != null)
			standIn.stop();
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
	static List<String> answering(Runnable action, String... answers) throws Exception {
		// Synchronized because the answering thread adds to it while the action runs.
		List<String> shown = Collections.synchronizedList(new ArrayList<String>());
		AtomicBoolean done = new AtomicBoolean();
		// A dialog stays showing until its queued answer runs, and later polls would otherwise
		// answer it again and use up a further answer.
		Set<Window> handled = new HashSet<>();
		// A one-element array so the lambda can advance the index.
		int[] next = { 0 };
		Thread answerer = watch(() -> {
			if (done.get())
				return true;
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing() || handled.contains(w))
					continue;
				JOptionPane pane = find(w, JOptionPane.class, p -> true);
				JFileChooser chooser = find(w, JFileChooser.class, f -> true);
				if (pane == null && chooser == null)
					continue;
				handled.add(w);
				// Answers are used in the order the dialogs appear, and null means none are left.
				String a = next[0] < answers.length ? answers[next[0]++] : null;
				shown.add(pane != null ? String.valueOf(pane.getMessage()) : "chooser");
				// Queued on the event thread, which a modal dialog keeps pumping while
				// invokeAndWait below is blocked in it.
				SwingUtilities.invokeLater(() -> answer(pane, chooser, a));
			}
			return false;
		});
		try {
			// Returns only after the action, including every modal dialog it opened, has finished.
			SwingUtilities.invokeAndWait(action);
		} finally {
			done.set(true);
			// After the join nothing more is added to shown, so the returned list is final.
			answerer.join();
		}
		return shown;
	}

	private static void answer(JOptionPane pane, JFileChooser chooser, String a) {
		if (chooser != null) {
			if (a != null && a.startsWith("file:")) {
				chooser.setSelectedFile(new File(a.substring(5)));
				chooser.approveSelection();
			} else
				chooser.cancelSelection();
			return;
		}
		List<JButton> buttons = new ArrayList<>();
		// Text is typed in before any button is clicked, so the first button sees it.
		for (Component c : all(pane, Component.class)) {
			if (c instanceof JButton)
				buttons.add((JButton) c);
			else if (c instanceof JTextField && a != null && a.startsWith("="))
				((JTextField) c).setText(a.substring(1));
		}
		// null means the last button. "#2" means the third button. Anything else, including
		// "=text", means the first. A bad index throws on the event thread.
		int i = a == null ? buttons.size() - 1 : a.startsWith("#") ? Integer.parseInt(a.substring(1)) : 0;
		buttons.get(i).doClick();
	}

	/** Clicks the button as a user does and answers the dialogs it shows, as answering does. */
	static List<String> click(AbstractButton b, String... answers) throws Exception {
		return answering(b::doClick, answers);
	}

	/**
	 * Clicks a button that opens a window and waits modally, and works in that window as a user;
	 * answers the option dialogs shown as answering does.
	 */
	static List<String> throughFrame(AbstractButton opener, Consumer<Container> user, String... answers)
			throws Exception {
		// A snapshot of the windows open now, so only a newly opened frame counts.
		Set<Window> before = new HashSet<>(Arrays.asList(Window.getWindows()));
		Thread t = watch(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && !before.contains(w)) {
					// Works in the first new frame only, on the event thread, and then ends the
					// watch.
					SwingUtilities.invokeLater(() -> user.accept(((JFrame) w).getContentPane()));
					return true;
				}
			return false;
		});
		try {
			return answering(opener::doClick, answers);
		} finally {
			// Ends the watch when no frame ever appeared.
			t.interrupt();
		}
	}

	/** Runs the step every 50 ms on a daemon thread until it returns true or the thread is interrupted. */
	private static Thread watch(BooleanSupplier step) {
		Thread t = new Thread(() -> {
			// An interrupt that arrives during step stays set, so the next sleep throws at once
			// and the loop ends.
			while (!step.getAsBoolean())
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
		});
		// Daemon, so a watch that never ends cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** What Swing does when the tab comes to the front. */
	static void shown(Component tab) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Calls the listeners directly, so the tab need not actually be visible.
			for (ComponentListener l : tab.getComponentListeners())
				l.componentShown(new ComponentEvent(tab, ComponentEvent.COMPONENT_SHOWN));
		});
	}

	/** The bundle's text for the key, as the program shows it. */
	static String msg(String key) {
		return TrialLiveWKB.messages.getString(key);
	}

	/** The component and every one below it that is of the type, in the order of the tree. */
	static <T> List<T> all(Component c, Class<T> type) {
		List<T> r = new ArrayList<>();
		// Depth-first, with the component itself first.
		if (type.isInstance(c))
			r.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				r.addAll(all(k, type));
		return r;
	}

	/** The first of all(c, type) that passes the test, or null. */
	static <T> T find(Component c, Class<T> type, Predicate<? super T> test) {
		for (T t : all(c, type))
			if (test.test(t))
				return t;
		return null;
	}

	/** The first button below c whose text, trimmed, is the given text. */
	static AbstractButton button(Component c, String text) {
		// Both texts are trimmed, so a label with a trailing space still matches.
		AbstractButton b = find(c, AbstractButton.class, k -> k.getText() != null && k.getText().trim().equals(text.trim()));
		if (b == null)
			throw new AssertionError("no button " + text);
		return b;
	}

	/** The text of each page of the PDF file. */
	static List<String> pdfPages(Path pdf) throws IOException {
		List<String> l = new ArrayList<>();
		try (PDDocument d = Loader.loadPDF(pdf.toFile())) {
			PDFTextStripper s = new PDFTextStripper();
			// Pages are numbered from 1, and each is extracted on its own.
			for (int i = 1; i <= d.getNumberOfPages(); i++) {
				s.setStartPage(i);
				s.setEndPage(i);
				l.add(s.getText(d));
			}
		}
		return l;
	}

	/** Calls a private static method of TrialLiveWKB. */
	static Object call(String name, Class<?>[] types, Object... args) {
		try {
			Method m = TrialLiveWKB.class.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(null, args);
		} catch (ReflectiveOperationException e) {
			// Unwraps InvocationTargetException so the method's own exception is reported.
			throw new IllegalStateException(name, e.getCause() == null ? e : e.getCause());
		}
	}

	private static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> s = Files.walk(from)) {
			// Files.walk yields each directory before its contents, so folders exist before files
			// are copied into them.
			for (Path p : (Iterable<Path>) s::iterator) {
				// Resolving the relative path as a string also works when the two paths belong to
				// different file systems.
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
