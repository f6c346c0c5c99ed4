/*
 * Tests for the start-up key prompt, for creating, editing, reopening, locking and saving a
 * competition, and for the buttons of the competition tab. Each test drives the real Swing
 * components directly: it sets field texts, clicks buttons or calls listeners by hand. The helpers
 * answering and click take the replies for any dialogs that open in order, and they return the
 * messages that were shown, so an empty list means no message appeared. Results are checked
 * through what was stored rather than through the widgets: the database via DBHandler or a
 * reconnect, the ini file via configTrialLive, and the files in the competition folder tc.path.
 */
package de.bellerel.triallivewkb;

import static de.bellerel.triallivewkb.TestCompetition.all;
import static de.bellerel.triallivewkb.TestCompetition.answering;
import static de.bellerel.triallivewkb.TestCompetition.button;
import static de.bellerel.triallivewkb.TestCompetition.click;
import static de.bellerel.triallivewkb.TestCompetition.msg;
import static de.bellerel.triallivewkb.TestCompetition.reconnect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Start-up key prompt, creating, reopening and closing a competition, and the competition tab. */
class CompetitionJobsTest extends TestCompetition.PerTest {

	/**
	 * Puts a new frame into the static field before each test, so window-title assertions and
	 * frame-owned dialogs never see a frame left over from an earlier test.
	 */
	@BeforeEach
	void setUp() throws Exception {
		TrialLiveWKB.frmTrialliveWKB = new JFrame();
	}

	/**
	 * Returns today plus the given number of days as yyMMdd, which is the six-character date
	 * prefix of a TrialLive name. For example, day(7) + "B" is next week's date followed by B, and
	 * substring(0, 6) of that gives back only the date.
	 */
	private static String day(int plus) {
		return LocalDate.now().plusDays(plus).format(DateTimeFormatter.ofPattern("yyMMdd"));
	}

	/** The competition dialog in its frame, as TrialLiveWKB.competitionDialog and the tab build it. */
	private CompetitionDialog dialog(boolean create, String tlName) throws Exception {
		// A one-element array lets the lambda that answering runs hand the dialog it built back to
		// the caller.
		CompetitionDialog[] d = new CompetitionDialog[1];
		answering(() -> {
			JFrame f = tc.frame();
			d[0] = new CompetitionDialog(f, create, tlName);
			f.setContentPane(d[0]);
		});
		return d[0];
	}

	private static Competition reopen(String path) {
		// Reconnects DBHandler to the given folder before reading, so the assertions see what was
		// written to disk and not the objects that are still held in memory.
		reconnect(path);
		return DBHandler.getCompetition();
	}

	/** The main window, which needs a class. */
	private void buildWithClass() throws Exception {
		// Class 1 is named Expert and uses the colour code blu.
		tc.addClass(1, "Expert", "blu");
		tc.buildUI();
	}

	@Test
	void keyPromptRefusesMadeUpKeysUntilCancel() throws Exception {
		// res is filled inside the lambda. In the returned list, index 1 is the message that
		// followed the prompt.
		String[] res = new String[1];
		List<String> shown = answering(() -> res[0] = TrialLiveWKB.askForKey(), "=ABCD-1234-MADE-UP");
		assertEquals("", res[0]);
		assertEquals(msg("TLWKB.keyInvalid"), shown.get(1));
		// An empty key is refused in the same way and also gives "".
		shown = answering(() -> res[0] = TrialLiveWKB.askForKey(), "=");
		assertEquals("", res[0]);
		assertEquals(msg("TLWKB.keyInvalid"), shown.get(1));
		// With "#1" the prompt is left without a key: askForKey returns null, and only one
		// message, the prompt itself, was shown.
		shown = answering(() -> res[0] = TrialLiveWKB.askForKey(), "#1");
		assertNull(res[0]);
		assertEquals(1, shown.size());
	}

	@Test
	void competitionPickedInTheTabIsLoaded() throws Exception {
		buildWithClass();
		// a second competition folder, another name in its comp.db
		Path second = Paths.get(TrialLiveWKB.competitionPath, "000000_Zweiter");
		Files.createDirectories(second);
		for (String n : List.of("comp.db", "champ.db", "key.txt"))
			Files.copy(tc.path.resolve(n), second.resolve(n));
		// The competition in the copy is renamed directly in SQLite, so the loaded name shows
		// which folder was really read.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + second.resolve("comp.db"));
				PreparedStatement ps = c.prepareStatement("UPDATE competition SET name = ?;")) {
			ps.setString(1, "Zweiter Lauf");
			ps.executeUpdate();
		}
		// Refreshes the tab's folder list, then finds the Choice whose first entry starts with
		// 000000, which is that folder list.
		TrialLiveWKB.competitionTab.setSelection();
		Choice ch = TestCompetition.find(TrialLiveWKB.frmTrialliveWKB, Choice.class, k -> k.getItem(0).startsWith("000000"));
		// A programmatic select on an AWT Choice fires no ItemEvent, so every listener is called
		// by hand with the event a user's pick would send. "#0" answers the dialog that follows
		// with its first button.
		answering(() -> {
			ch.select(second.getFileName().toString());
			for (ItemListener l : ch.getItemListeners())
				l.itemStateChanged(new ItemEvent(ch, ItemEvent.ITEM_STATE_CHANGED, ch.getSelectedItem(), ItemEvent.SELECTED));
		}, "#0");
		// The loaded name, the folder path, the window title and the open database must all point
		// at the second folder.
		assertEquals("Zweiter Lauf", TrialLiveWKB.competition.getName());
		assertEquals(second.toString(), TrialLiveWKB.competition.getPathName());
		assertTrue(TrialLiveWKB.frmTrialliveWKB.getTitle().contains("Zweiter Lauf"));
		assertEquals("Zweiter Lauf", DBHandler.getCompetition().getName());
	}

	@Test
	void newCompetitionIsCreatedLocallyAndReadBackOnReopening() throws Exception {
		// The date lies seven days ahead and is followed by a letter. Its first six characters
		// also begin the folder name.
		String tlName = day(7) + "B";
		CompetitionDialog d = dialog(true, tlName);
		List<JTextField> f = all(d, JTextField.class); // name, description, location, club, date, start
		List<Choice> c = all(d, Choice.class); // type, region
		f.get(3).setText("RSC 'Nord'");
		f.get(5).setText("25:99");
		// The expected folder is the date part of tlName, an underscore, and then the club without
		// spaces or quotes, so "RSC 'Nord'" gives RSCNord.
		File dir = new File(TrialLiveWKB.competitionPath, tlName.substring(0, 6) + "_RSCNord");

		// The name is still empty, so OK is refused with the must message.
		assertEquals(List.of(msg("CompetitionDialog.must")), click(button(d, msg("Dialog.OK"))));
		f.get(0).setText("Bike trial Nord");
		// Now the name is set, but the start time 25:99 is refused, and no folder has been created
		// yet.
		assertEquals(List.of(msg("UICompetition.correctTime")), click(button(d, msg("Dialog.OK"))));
		assertFalse(dir.exists());

		f.get(1).setText("2. Lauf");
		f.get(2).setText("Nordheim");
		// 8.45 is accepted and comes back from the database as 8:45.
		f.get(5).setText("8.45");
		// Entry 2 of the type choice and entry 3 of the region choice are read back as bt and s.
		c.get(0).select(2);
		c.get(1).select(3);
		// With no message shown, the folder and its htdocs subfolder exist, and the ini section
		// Veranstaltung holds the folder name as Name and tlName as TLName.
		assertEquals(List.of(), click(button(d, msg("Dialog.OK"))));
		assertTrue(new File(dir, "htdocs").isDirectory());
		assertEquals(dir.getName(), TrialLiveWKB.configTrialLive.iniFile.get("Veranstaltung").getProperty("Name"));
		assertEquals(tlName, TrialLiveWKB.configTrialLive.iniFile.get("Veranstaltung").getProperty("TLName"));
		// the same organiser again: the folder exists, "No" keeps it
		assertEquals(List.of(msg("CompetitionDialog.dirExists")), click(button(d, msg("Dialog.OK")), "#1"));

		Competition r = reopen(dir.getPath());
		assertEquals("Bike trial Nord", r.getName());
		assertEquals("2. Lauf", r.getDescription());
		// The single quotes typed into the club come back as double quotes.
		assertEquals("RSC \"Nord\"", r.getClub());
		assertEquals("Nordheim", r.getLocation());
		// The date is whatever the dialog filled into its date field.
		assertEquals(f.get(4).getText(), r.getDate());
		assertEquals("bt", r.getType());
		assertEquals("s", r.getRegion());
		assertEquals("8:45", r.getStartTime());
		// A newly created competition starts with the championship local.
		assertEquals("local", r.getChampionship());
	}

	@Test
	void reopeningReadsTheKeyFileAndLocksTheFolder() throws Exception {
		String dirName = tc.competition.getDirName();
		// Clearing the static key first proves that readKey takes the value from the folder's
		// key.txt.
		TrialLiveWKB.key = "";
		assertTrue(TrialLiveWKB.readKey(dirName));
		assertEquals("test-key", TrialLiveWKB.key);
		// lockCompetition and unlockCompetition are reached by name through TestCompetition.call.
		// The lock is the file tlwkb.lock in the folder, and a locked folder can still be reopened
		// and read.
		TestCompetition.call("lockCompetition", new Class<?>[] { String.class, String.class }, dirName,
				tc.path.toString());
		assertTrue(Files.exists(tc.path.resolve("tlwkb.lock")));
		assertEquals("Test Trial", reopen(tc.path.toString()).getName());
		TestCompetition.call("unlockCompetition", new Class<?>[] { String.class }, tc.path.toString());
		assertFalse(Files.exists(tc.path.resolve("tlwkb.lock")));
	}

	@Test
	void competitionDateMustParseAndNotLieInThePast() throws Exception {
		// Today's date plus A. The date field, filled in by the dialog itself, is read back
		// unchanged.
		CompetitionDialog d = dialog(true, day(0) + "A");
		String dialogDate = all(d, JTextField.class).get(4).getText(); // written with TLWKB.dateFormat
		// isValidCompetitionDate is called by reflection after setAccessible, and it is invoked
		// inside answering so that its message is caught.
		Method valid = CompetitionDialog.class.getDeclaredMethod("isValidCompetitionDate", String.class);
		valid.setAccessible(true);
		boolean[] r = new boolean[3];
		// Yesterday in d.M.yyyy form is well formed but lies in the past.
		String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("d.M.yyyy"));
		List<String> shown = answering(() -> {
			try {
				r[0] = (Boolean) valid.invoke(d, dialogDate);
				r[1] = (Boolean) valid.invoke(d, yesterday);
				// Tomorrow in the ISO form yyyy-MM-dd does not parse as d.M.y.
				r[2] = (Boolean) valid.invoke(d, LocalDate.now().plusDays(1).toString());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(r[0], "today's date as the dialog writes it");
		assertFalse(r[1]);
		assertFalse(r[2], "ISO dates are not d.M.y");
		// The three calls together show exactly one message, which is keyInvalid.
		assertEquals(List.of(msg("CompetitionDialog.keyInvalid")), shown);
	}

	@Test
	void editingChecksOrganiserAndStartTimeThenUpdates() throws Exception {
		// In edit mode (create false) there is no club text field, so index 4 is the start time
		// here rather than the date.
		CompetitionDialog d = dialog(false, "");
		List<JTextField> f = all(d, JTextField.class); // name, description, location, date, start
		// A name of a single space counts as empty.
		f.get(0).setText(" ");
		assertEquals(List.of(msg("CompetitionDialog.must")), click(button(d, msg("Dialog.OK"))));
		// the organiser is picked (or added) with the club button
		click(button(d, msg("PDialog.club") + msg("Field.req")), "=MSC Test e.V.");
		// The club is set now, so the next refusal comes only from the start time 25:99.
		f.get(0).setText("Test Trial 2");
		f.get(4).setText("25:99");
		assertEquals(List.of(msg("UICompetition.correctTime")), click(button(d, msg("Dialog.OK"))));
		f.get(4).setText("10.15");
		assertEquals(List.of(), click(button(d, msg("Dialog.OK"))));

		// Reopening shows that name, start time and club were written. The new club also joins the
		// club list, and the title follows the new name.
		Competition r = reopen(tc.path.toString());
		assertEquals("Test Trial 2", r.getName());
		assertEquals("10:15", r.getStartTime());
		assertEquals("MSC Test e.V.", r.getClub());
		assertTrue(DBHandler.getClubs().contains("MSC Test e.V."));
		assertTrue(TrialLiveWKB.frmTrialliveWKB.getTitle().contains("Test Trial 2"));
	}

	@Test
	void lockPasswordGuardsTheTabs() throws Exception {
		buildWithClass();
		Container tab = TrialLiveWKB.competitionTab.panelCompetition;
		Path lock = tc.path.resolve(".lock");
		// The lock password is stored in .lock as the Base64 of its bytes.
		click(button(tab, msg("UICompetition.lock")), "=geheim");
		assertEquals(Base64.getEncoder().encodeToString("geheim".getBytes()), Files.readString(lock).trim());

		boolean[] locked = new boolean[1];
		// Tab 0 is selected while locked. After a wrong password, isLocked shows unlock, returns
		// true and switches the pane to tab 3.
		TrialLiveWKB.tabbedPane.setSelectedIndex(0);
		List<String> shown = answering(() -> locked[0] = TrialLiveWKB.isLocked(), "=falsch");
		assertEquals(List.of(msg("TLWKB.unlock")), shown);
		assertTrue(locked[0]);
		assertEquals(3, TrialLiveWKB.tabbedPane.getSelectedIndex());
		// Cancelling the password prompt keeps the lock.
		answering(() -> locked[0] = TrialLiveWKB.isLocked(), "#1");
		assertTrue(locked[0], "cancel");
		answering(() -> locked[0] = TrialLiveWKB.isLocked(), "=geheim");
		assertFalse(locked[0]);

		// An empty password deletes .lock. After that, isLocked shows nothing and returns false.
		click(button(tab, msg("UICompetition.lock")), "=");
		assertFalse(Files.exists(lock));
		assertEquals(List.of(), answering(() -> locked[0] = TrialLiveWKB.isLocked()));
		assertFalse(locked[0]);
	}

	@Test
	void privacyPasswordNeedsTheOldOneToChange() throws Exception {
		buildWithClass();
		Container tab = TrialLiveWKB.competitionTab.panelCompetition;
		Path dsgvo = tc.path.resolve(".dsgvo");
		String btn = msg("UICompetition.dsgvoBtn");
		// passwordOK is false while no .dsgvo file exists, whatever text is passed.
		assertFalse(TrialLiveWKB.passwordOK("privat"), "no password set");
		click(button(tab, btn), "=privat");
		assertEquals(Base64.getEncoder().encodeToString("privat".getBytes()), Files.readString(dsgvo).trim());
		assertTrue(TrialLiveWKB.passwordOK("privat"));
		// The check is case-sensitive.
		assertFalse(TrialLiveWKB.passwordOK("Privat"));

		// Once a password is set, the button first asks for the old one. A wrong old password
		// shows the dsgvo message and changes nothing.
		assertEquals(List.of(msg("UICompetition.dsgvo")), click(button(tab, btn), "=wrong"));
		assertTrue(TrialLiveWKB.passwordOK("privat"), "unchanged after a wrong old password");
		// The old password, then the new one.
		click(button(tab, btn), "=privat", "=neu");
		assertTrue(TrialLiveWKB.passwordOK("neu"));
		// The old password followed by an empty one deletes .dsgvo.
		click(button(tab, btn), "=neu", "=");
		assertFalse(Files.exists(dsgvo));
	}

	@Test
	void saveAsIsRefusedWithoutALicensedKey() throws Exception {
		buildWithClass();
		// Save as asks for a key, and a made-up key is refused. The two shown messages are the
		// prompt and keyInvalid.
		List<String> shown = click(button(TrialLiveWKB.competitionTab.panelCompetition, msg("UICompetition.saveAs")),
				"=ABCD-1234-MADE-UP", "#0");
		assertEquals(msg("TLWKB.keyInvalid"), shown.get(1));
		assertEquals(2, shown.size());
		// No copy is made: the competitions folder still holds a single entry, and the loaded
		// competition keeps its path.
		assertEquals(1, new File(TrialLiveWKB.competitionPath).list().length);
		assertEquals(tc.path.toString(), TrialLiveWKB.competition.getPathName());
	}

	@Test
	void localResultsPageIsWrittenWhereTheButtonOpensIt() throws Exception {
		buildWithClass();
		// generateReport writes the page at overviewURI, which is the page the results button
		// opens: alleKlassen.html in htdocs.
		TrialLiveWKB.report.generateReport();
		Path page = Paths.get(Report.overviewURI);
		assertEquals(tc.path.resolve("htdocs").resolve("alleKlassen.html"), page);
		assertTrue(Files.readString(page, StandardCharsets.UTF_8).contains("Test Trial"));
	}

	@Test
	void timerButtonShowsOnceTheStartTimesDialogCopiedThePage() throws Exception {
		buildWithClass();
		// The timer button stays hidden until timer.html exists in htdocs.
		AbstractButton timer = button(TrialLiveWKB.competitionTab.panelCompetition, msg("UIClasses.start"));
		assertFalse(timer.isVisible());
		StartTimesDialog st = new StartTimesDialog(tc.frame());
		// no class in a group: the page is copied before the check refuses
		assertEquals(List.of(msg("STDialog.noneSelected")), click(button(st, msg("STDialog.Random"))));
		assertTrue(Files.exists(tc.path.resolve("htdocs").resolve("timer.html")));
		assertTrue(timer.isVisible());
	}

	@Test
	void backupFolderChosenInSettingsIsUsedAfterRestartAndOnClose() throws Exception {
		buildWithClass();
		// The backup folder lies outside the competition folder.
		Path folder = Files.createDirectory(tmp.resolve("backup"));
		Container settings = TrialLiveWKB.settingsTab.scrollPane;
		// The "file:" answer picks that folder in the chooser. Reading the ini file again through
		// a new ConfigTrialLive checks that the choice was stored in the file.
		click(button(settings, msg("Dialog.change") + "..."), "file:" + folder);
		// main reads it back from the ini file on the next start
		String read = new ConfigTrialLive(TrialLiveWKB.configTrialliveIni).iniFile.get("Optionen")
				.getProperty("Sicherung");
		assertEquals(folder.toString(), read);
		// Sets the static field as main does with the value read from the ini file.
		TrialLiveWKB.backupPath = read;
		new Backup().doBackup(true); // what closing the window does before it exits
		// Backup names begin with yyMMdd_HHmm. Only the six date characters are compared, so a
		// change of minute during the test does no harm.
		String stamp = new java.text.SimpleDateFormat("yyMMdd_HHmm").format(new java.util.Date()).substring(0, 6);
		// The backups go into a subfolder named after the competition folder, together with a copy
		// of key.txt.
		List<String> names = List.of(folder.resolve(tc.competition.getDirName()).toFile().list());
		assertTrue(names.contains("key.txt"), names.toString());
		assertTrue(names.stream().anyMatch(n -> n.startsWith(stamp) && n.endsWith("_comp.db")), names.toString());
		assertTrue(names.stream().anyMatch(n -> n.startsWith(stamp) && n.endsWith("_champ.db")), names.toString());
	}
}
