/*
 * Tests the participant dialog, the participants tab, the CSV export and the start-times dialog by
 * building the Swing parts on the event thread with invokeAndWait, working their fields and
 * buttons, and then reading back what the database holds. The helper click returns the messages
 * that pop up, and its extra "#n" strings answer the following prompts by button index. The
 * answering helper likewise collects the prompts an action raises. Each test starts from the
 * fixture that setUp prepares. Checks that matter go through reloaded, which reconnects to the
 * competition file so that in-memory objects cannot hide a missing save.
 */
package de.bellerel.triallivewkb;

import static de.bellerel.triallivewkb.TestCompetition.all;
import static de.bellerel.triallivewkb.TestCompetition.answering;
import static de.bellerel.triallivewkb.TestCompetition.button;
import static de.bellerel.triallivewkb.TestCompetition.click;
import static de.bellerel.triallivewkb.TestCompetition.msg;
import static de.bellerel.triallivewkb.TestCompetition.reconnect;
import static de.bellerel.triallivewkb.TestCompetition.throughFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The participants tab: add, edit, delete, ticks, fees, search, export, columns, statistics, start times. */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class ParticipantJobsTest extends TestCompetition.PerTest {

	/**
	 * Every test gets the two classes added here: "Experten" is stored as class 1 and "Jugend" as
	 * class 2, which is what the class selections and filters below rely on.
	 */
	@BeforeEach
	void setUp() throws Exception {
		tc.addTwoClasses();
	}

	/** The first field of the given type after the label whose text starts with the given text. */
	private static <T> T after(Container c, String label, Class<T> type) {
		// Components are scanned in the order all returns them. The first label whose text starts
		// with the prefix wins, and the field returned is the first of the type after it, even if
		// other labels lie in between.
		List<Component> comps = all(c, Component.class);
		for (int i = 0; i < comps.size(); i++)
			if (comps.get(i) instanceof JLabel && ((JLabel) comps.get(i)).getText() != null
					&& ((JLabel) comps.get(i)).getText().startsWith(label))
				for (int j = i + 1; j < comps.size(); j++)
					if (type.isInstance(comps.get(j)))
						return type.cast(comps.get(j));
		// Failing as an AssertionError names the missing label in the test report.
		throw new AssertionError("no field after " + label);
	}

	/** The participant dialog in its frame, as the tab builds it (the dialog fills the frame). */
	private Container dialog(Participant p, ArrayList<Participant> list) throws Exception {
		// The dialog puts its contents into this frame instead of a window of its own, so the
		// frame's content pane is searched. A null participant opens an empty dialog for a new
		// rider, and a null list leaves nothing to step through.
		JFrame f = tc.frame();
		SwingUtilities.invokeAndWait(() -> new ParticipantDialog(f, p, list));
		return f.getContentPane();
	}

	/** The main window with the participants tab filled, as showing the tab does. */
	private void buildParticipantsTab() throws Exception {
		tc.buildUI();
		// initialize runs after buildUI because it fills the tab that buildUI has created.
		SwingUtilities.invokeAndWait(() -> TrialLiveWKB.participantsTab.initialize());
	}

	private static void set(JTextComponent field, String text) throws Exception {
		// Text is set on the event thread so that any listeners on the field run where Swing
		// expects them.
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	private static Participant reloaded(String lastName) {
		// Reconnecting reads the riders anew from the competition's file, so only saved data is
		// found. The result is the first rider with that last name, or null.
		reconnect(TrialLiveWKB.competition.getPathName());
		for (Participant p : DBHandler.getRiders())
			if (p.getLastName().equals(lastName))
				return p;
		return null;
	}

	private static void fees() {
		// Fee settings for the fee test: a day costs 25, youth 15, guest 30, guest youth 20, a
		// minder 5 and late payment 10. The own club pays 50 percent.
		DBHandler.updateFloatField("settings", "perDay", 25f);
		DBHandler.updateFloatField("settings", "perDayYouth", 15f);
		DBHandler.updateFloatField("settings", "perDayGuest", 30f);
		DBHandler.updateFloatField("settings", "perDayGuestYouth", 20f);
		DBHandler.updateFloatField("settings", "perDayMinder", 5f);
		DBHandler.updateFloatField("settings", "perDayLate", 10f);
		DBHandler.updateIntField("settings", "clubpercent", 50);
	}

	@Test
	void newParticipantIsStoredAndAnEmptyNameRefused() throws Exception {
		tc.buildUI();
		Container d = dialog(null, null);
		set(after(d, msg("PDialog.firstName"), JTextField.class), "Jürgen");
		// With only a first name, OK shows the name error and nothing is stored.
		assertEquals(List.of(msg("PDialog.errName")), click(button(d, msg("Dialog.OK"))));
		assertTrue(DBHandler.getRiders().isEmpty());

		set(after(d, msg("PDialog.lastName"), JTextField.class), "Müller");
		SwingUtilities.invokeAndWait(() -> after(d, msg("PDialog.class"), JComboBox.class).setSelectedItem("Experten"));
		SwingUtilities.invokeAndWait(() -> after(d, msg("UIEntry.number"), JComboBox.class).setSelectedItem("7"));
		// scoring: OK (day ranking; button 0 is the combo's arrow), licence collected: No
		assertEquals(2, click(button(d, msg("Dialog.OK")), "#1", "#1").size());
		// The two "#1" answers in the click above got through both prompts, so the rider is now
		// saved.
		Participant r = reloaded("Müller");
		assertNotNull(r);
		assertEquals("Jürgen", r.getFirstName());
		assertEquals(7, r.getNumber());
		// Selecting "Experten" stores class 1.
		assertEquals(1, r.getCompetitionClass());
	}

	@Test
	void takenOrZeroStartNumbersAreRefused() throws Exception {
		tc.addParticipant("Zoë", "Öztürk", 5, 1, false);
		tc.buildUI();
		Container d = dialog(null, null);
		set(after(d, msg("PDialog.lastName"), JTextField.class), "Weiß");
		set(after(d, msg("PDialog.firstName"), JTextField.class), "Søren");
		SwingUtilities.invokeAndWait(() -> after(d, msg("PDialog.class"), JComboBox.class).setSelectedItem("Experten"));
		JComboBox<?> number = after(d, msg("UIEntry.number"), JComboBox.class);
		SwingUtilities.invokeAndWait(() -> number.setSelectedItem("5"));
		// Number 5 belongs to Öztürk, so the double-number error is shown. Number 0 gets the
		// general number error instead.
		assertEquals(List.of(msg("PDialog.errNumberDouble")), click(button(d, msg("Dialog.OK"))));
		SwingUtilities.invokeAndWait(() -> number.setSelectedItem("0"));
		assertEquals(List.of(msg("PDialog.errNumber")), click(button(d, msg("Dialog.OK"))));
		// Neither refused attempt added a rider.
		assertEquals(1, TrialLiveWKB.competition.getParticipantMgr().getParticipants().size());
		// an edit may not take another rider's number either
		Participant edited = tc.addParticipant("Björn", "Groß", 2, 1, false);
		Container e = dialog(edited, null);
		SwingUtilities.invokeAndWait(() -> after(e, msg("UIEntry.number"), JComboBox.class).setSelectedItem("5"));
		assertEquals(List.of(msg("PDialog.errNumberDouble")), click(button(e, msg("Dialog.OK"))));
		// The refused edit left the stored number unchanged.
		assertEquals(2, reloaded("Groß").getNumber());
	}

	@Test
	void editedParticipantKeepsItsDataAfterReopening() throws Exception {
		tc.addParticipant("Björn", "Groß", 2, 1, false);
		tc.buildUI();
		// getStarter looks a rider up by start number, not by id.
		Container d = dialog(TrialLiveWKB.competition.getStarter(2), null);
		set(after(d, msg("PDialog.lastName"), JTextField.class), "Großmann");
		set(after(d, msg("UIParticipants.license"), JTextField.class), "DE-4711");
		set(after(d, msg("PDialog.minder"), JTextField.class), "Hans Bäcker");
		// An empty list means OK showed no message and saved.
		assertTrue(click(button(d, msg("Dialog.OK"))).isEmpty());
		Participant r = reloaded("Großmann");
		assertNotNull(r);
		assertEquals("DE-4711", r.getLicense());
		assertEquals("Hans Bäcker", r.getMinder());
		assertEquals(2, r.getNumber());
	}

	@Test
	void cancelledClassChangeKeepsClassAndNumberAndOkSaves() throws Exception {
		tc.addScoring("Bodensee-Cup", "BC");
		Participant p = tc.addParticipant("Eva", "Weiß", 2, 1, false);
		p.setScorings("WBC");
		tc.buildUI();
		Container d = dialog(p, null);
		// The class combo is told apart from the other combos by its three items, with "Jugend" at
		// index 2.
		JComboBox<?> classes = TestCompetition.find(d, JComboBox.class, c -> c.getItemCount() == 3 && "Jugend".equals(c.getItemAt(2)));
		// The single prompt about the class change is answered with Cancel, so both class and
		// number stay as they were.
		assertEquals(1, answering(() -> classes.setSelectedItem("Jugend")).size()); // Cancel
		assertTrue(click(button(d, msg("Dialog.OK"))).isEmpty());
		Participant r = reloaded("Weiß");
		// Class 1 and number 2 survive the cancelled change and the OK that follows.
		assertEquals(List.of(1, 2), List.of(r.getCompetitionClass(), r.getNumber()));
	}

	@Test
	void fullTeamRefusesANewcomerAndKeepsItsMembers() throws Exception {
		for (int i = 1; i <= 4; i++) // motorcycle trial: four members
			TrialLiveWKB.competition.getParticipantMgr().add(new Participant(-1, "M", "Süd" + i, "", 0, false, "", "", "", "",
					"", 0, "", 1990, -1, "", "", "", "", "", "", "", "", "", "", i, -1, false, false, 1, 0, "Team Süd", "", "",
					false, 0, 0));
		tc.addParticipant("Eva", "Neu", 5, 1, false);
		tc.buildUI();
		JFrame f = tc.frame();
		// Opening the dialog of a member of the full team raises no prompt, and OK saves it with
		// its team unchanged.
		assertEquals(List.of(), answering(() -> new ParticipantDialog(f, TrialLiveWKB.competition.getStarter(1), null)));
		assertTrue(click(button(f.getContentPane(), msg("Dialog.OK"))).isEmpty());
		assertEquals("Team Süd", reloaded("Süd1").getTeam());

		// The team combo of rider 5 is recognised by its two items, "Team Süd" being the second.
		JComboBox<?> team = TestCompetition.find(dialog(TrialLiveWKB.competition.getStarter(5), null), JComboBox.class,
				c -> c.getItemCount() == 2 && "Team Süd".equals(c.getItemAt(1)));
		// Choosing the full team raises a prompt, and the selection falls back to index 0.
		assertFalse(answering(() -> team.setSelectedItem("Team Süd")).isEmpty());
		assertEquals(0, team.getSelectedIndex());
	}

	@Test
	@SuppressWarnings("unchecked")
	void nextInTheEditDialogFollowsTheStartNumbers() throws Exception {
		// The riders are added in the order 3, 1, 2, so stepping in 1, 2, 3 order shows that the
		// dialog follows the start numbers and not the insertion order.
		tc.addParticipant("C", "Drei", 3, 1, false);
		tc.addParticipant("A", "Eins", 1, 1, false);
		tc.addParticipant("B", "Zwei", 2, 1, false);
		buildParticipantsTab();
		// the list the tab hands to the dialog when a name is clicked
		Field f = UIParticipantsTab.class.getDeclaredField("participantsFiltered");
		f.setAccessible(true);
		Container d = dialog(TrialLiveWKB.competition.getStarter(1), (ArrayList<Participant>) f.get(null));
		JTextField lastName = after(d, msg("PDialog.lastName"), JTextField.class);
		click(button(d, ">"));
		assertEquals("Zwei", lastName.getText());
		click(button(d, ">"));
		assertEquals("Drei", lastName.getText());
		// At the last rider of the list the ">" button is disabled.
		assertFalse(button(d, ">").isEnabled());
	}

	@Test
	void deletedParticipantIsGoneFromListAndDatabase() throws Exception {
		tc.addParticipant("Ärger", "Löschmich", 4, 1, false);
		tc.addParticipant("Jürgen", "Müller", 1, 1, false);
		tc.buildUI();
		Participant p = TrialLiveWKB.competition.getStarter(4);
		Container d = dialog(p, null);
		// "#0" confirms the deletion with the first button, and one message is shown.
		assertEquals(1, click(button(d, msg("Dialog.delete")), "#0").size());
		assertNull(TrialLiveWKB.competition.getStarter(4));
		// The rider's id is also removed from its class's list of participant ids.
		assertFalse(TrialLiveWKB.competition.getCompetitionClass(1).getParticipantIds().contains(p.getId()));
		assertNull(reloaded("Löschmich"));
		// The other rider stays stored.
		assertNotNull(reloaded("Müller"));
	}

	@Test
	void feesFollowScoringClubYouthMinderAndLateRules() throws Exception {
		// With the fees set above: the guest from another club pays 30; the rider rated in the cup
		// pays the day fee of 25; the own-club member in the cup pays 25 × 50% = 12.5; the
		// 14-year-old guest pays 20 for guest youth plus 5 for the minder, 25 in all.
		fees();
		Scoring cup = tc.addScoring("Bodensee-Cup", "BC");
		String club = TrialLiveWKB.competition.getClub();
		Participant guest = tc.addParticipant("Zoë", "Öztürk", 3, 1, "RSV Köln", 1978, "");
		Participant rated = tc.addParticipant("Björn", "Großmann", 2, 1, "RSV Köln", 1990, "");
		Participant member = tc.addParticipant("Jürgen", "Müller", 1, 1, club, 1985, "");
		// Subtracting 14 from the current year makes the rider a youth whatever year the test runs
		// in.
		Participant youth = tc.addParticipant("Søren", "Weiß", 22, 2, "", TrialLiveWKB.getYear() - 14, "Hans Bäcker");
		rated.setScoring(cup.getId());
		member.setScoring(cup.getId());
		assertTrue(guest.getFees().startsWith(String.format("%.2f", 30f)), guest.getFees());
		assertTrue(rated.getFees().startsWith(String.format("%.2f", 25f)), rated.getFees());
		assertTrue(member.getFees().startsWith(String.format("%.2f", 12.5f)), member.getFees());
		// youth guest fee plus the minder's
		assertTrue(youth.getFees().startsWith(String.format("%.2f", 25f)), youth.getFees());
		// ticking "paid" stores the fee, "paid late" the fee plus the late fee
		member.setHasPaid(true);
		rated.setPaidLate(true);
		// Ticking "paid" stores the member's fee of 12.5.
		assertEquals(12.5f, reloaded("Müller").getPayment());
		Participant r = reloaded("Großmann");
		// Paid late stores 25 + 10 = 35 and keeps the cup rating.
		assertEquals(35f, r.getPayment());
		assertTrue(r.hasPaidLate());
		assertTrue(r.isRatedIn(cup.getId()));
	}

	@Test
	void startTimesWriteTheTimetableOfRegisteredRiders() throws Exception {
		Participant a = tc.addParticipant("Seán", "O'Brien", 1, 1, true);
		Participant b = tc.addParticipant("Jürgen", "Müller", 2, 1, true);
		Participant c = tc.addParticipant("Zoë", "Öztürk", 3, 1, true);
		Participant none = tc.addParticipant("Anna", "Nicht", 4, 1, false);
		a.setStartTime("09:01:00");
		b.setStartTime("09:00:00");
		c.setStartTime("09:00:00");
		none.setStartTime("08:00:00");
		// The timetable is written both as start.js and as start.json in the competition's
		// directory.
		TrialLiveWKB.competition.getParticipantMgr().generateTimetableJSON(TrialLiveWKB.competition);
		String js = Files.readString(tc.path.resolve("start.js"), StandardCharsets.UTF_8);
		// The list opens with 09:00:00 although the 09:01:00 rider was set first, so entries are
		// sorted by time.
		assertTrue(js.startsWith("data='{\"list\":[{\"t\":\"09:00:00\""), js);
		// riders with the same time share one entry, the later one follows
		assertTrue(js.contains("\"g\":[{\"no\":\"2\",\"na\":\"Müller, Jürgen\"},{\"no\":\"3\",\"na\":\"Öztürk, Zoë\"}]"), js);
		// In start.js the apostrophe is escaped with a backslash, while start.json keeps it plain.
		assertTrue(js.contains("O\\'Brien"), js);
		// Nicht's 08:00:00 would otherwise come first, but only registered riders are written.
		assertFalse(js.contains("Nicht"), "a rider not registered has no place in the timetable");
		assertTrue(Files.readString(tc.path.resolve("start.json"), StandardCharsets.UTF_8).contains("O'Brien"));
	}

	private JTable table() {
		// Returns the first JTable in the tab. The tab is assumed to hold exactly one.
		for (JTable t : all(TrialLiveWKB.participantsTab.panel, JTable.class))
			return t;
		throw new AssertionError("no table");
	}

	@Test
	void firstTickInTheTableIsStored() throws Exception {
		tc.addParticipant("Anton", "Kraus", 1, 1, false);
		buildParticipantsTab();
		JTable t = table();
		SwingUtilities.invokeAndWait(() -> {
			t.changeSelection(0, 7, false, false); // "Registered", ticked with the space bar
			// Only key listeners whose class name starts with the tab's class name are called, so
			// Swing's own table listeners do not handle the space as well. keyTyped is called
			// directly with a space character.
			for (KeyListener l : t.getKeyListeners())
				if (l.getClass().getName().startsWith(UIParticipantsTab.class.getName()))
					l.keyTyped(new KeyEvent(t, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ' '));
		});
		assertEquals(ParticipantStatus.REGISTERED, reloaded("Kraus").getStatus());
	}

	@Test
	void searchIgnoresCaseOfUmlautsAndClassFilterNarrows() throws Exception {
		tc.addParticipant("Zoë", "Öztürk", 3, 1, false);
		tc.addParticipant("Jürgen", "Müller", 1, 1, false);
		tc.addParticipant("Søren", "Weiß", 22, 2, false);
		buildParticipantsTab();
		JTextField search = after(TrialLiveWKB.participantsTab.panel, msg("UIParticipants.search"), JTextField.class);
		set(search, "öztürk");
		assertEquals(1, table().getRowCount());
		set(search, "");
		// Clearing the search shows all three riders again.
		assertEquals(3, table().getRowCount());
		// The class filter "Jugend" leaves only Weiß, shown in column 2 as "last name, first
		// name".
		SwingUtilities.invokeAndWait(() -> after(TrialLiveWKB.participantsTab.panel, msg("PDialog.class"), JComboBox.class)
				.setSelectedItem("Jugend"));
		assertEquals(1, table().getRowCount());
		assertEquals("Weiß, Søren", table().getValueAt(0, 2));
	}

	@Test
	void exportWritesAllRidersWithTheirScoringsToTheCsv() throws Exception {
		Scoring cup = tc.addScoring("Bodensee-Cup", "BC");
		tc.addParticipant("Jürgen", "Müller", 1, 1, "MSC Überlingen e.V.;RSV Köln", 1985, "").setScoring(cup.getId());
		tc.addParticipant("Søren", "Weiß", 22, 2, "", 2012, "Hans Bäcker");
		// A one-element array lets the lambda hand the dialog back to the test thread.
		ExportDialog[] d = new ExportDialog[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new ExportDialog(tc.frame()));
		SwingUtilities.invokeAndWait(() -> button(d[0], msg("PDFGenerator.dall")).doClick());
		// The file name comes from the competition's name and is written to the exports directory.
		Path csv = Path.of(TrialLiveWKB.exportsDir, "Test_Trial.csv");
		assertEquals(List.of(String.format(msg("UIParticipants.exportedTo"), csv)), click(button(d[0], msg("Dialog.OK"))));
		List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
		// A header line plus one line for each of the two riders.
		assertEquals(3, lines.size());
		// The header starts with a UTF-8 byte order mark and ends with the scoring column.
		assertTrue(lines.get(0).startsWith("\uFEFF") && lines.get(0).endsWith(";WBC"), lines.get(0));
		// the club's ";" would break the columns
		assertTrue(lines.get(1).startsWith("1;Experten;E;1;-1;Müller;Jürgen;MSC Überlingen e.V._RSV Köln;"), lines.get(1));
		// The rider rated in the cup has an X in the last column.
		assertTrue(lines.get(1).endsWith(";X"), lines.get(1));
		// The youth's line ends with the minder followed by an empty field.
		assertTrue(lines.get(2).endsWith(";Hans Bäcker;"), lines.get(2));
	}

	@Test
	void hiddenColumnsStayHiddenAndANewScoringGetsItsColumn() throws Exception {
		tc.addParticipant("Søren", "Weiß", 22, 2, "", 2012, "Hans Bäcker");
		buildParticipantsTab();
		// The eye button is recognised by its tooltip. The last button with that tooltip is kept.
		AbstractButton eye = null;
		for (AbstractButton b : all(TrialLiveWKB.participantsTab.panel, AbstractButton.class))
			if (msg("UIParticipants.viewHide").equals(b.getToolTipText()))
				eye = b;
		// Column 6 is the licence column and is visible before the change.
		assertTrue(table().getColumnModel().getColumn(6).getWidth() > 0);
		// In the window that the eye button opens, the licence box is unticked and confirmed.
		throughFrame(eye, c -> {
			((JCheckBox) button(c, msg("UIParticipants.license"))).setSelected(false);
			button(c, msg("Dialog.OK")).doClick();
		});
		// A hidden column keeps its place in the model with a width of 0.
		assertEquals(0, table().getColumnModel().getColumn(6).getWidth());
		// a scoring created in the configuration while the program runs
		tc.addScoring("Bodensee-Cup", "BC");
		// Initializing the tab again picks up the scoring added to the database.
		SwingUtilities.invokeAndWait(() -> TrialLiveWKB.participantsTab.initialize());
		// The new scoring's column appears at index 10 and is visible. The minder column at 15
		// stays shown.
		assertEquals("BC", table().getColumnName(10));
		assertTrue(table().getColumnModel().getColumn(10).getPreferredWidth() > 0, "scoring column shown");
		assertEquals(msg("PDialog.minder"), table().getColumnName(15));
		assertTrue(table().getColumnModel().getColumn(15).getPreferredWidth() > 0, "minder column shown");
	}

	@Test
	void statisticsCountRidersByStatusAndScoring() throws Exception {
		Scoring cup = tc.addScoring("Bodensee-Cup", "BC");
		tc.addParticipant("Jürgen", "Müller", 1, 1, true).setScoring(cup.getId());
		tc.addParticipant("Björn", "Großmann", 2, 1, false).setStatus(ParticipantStatus.REGISTERED);
		tc.addParticipant("Zoë", "Öztürk", 3, 1, false);
		tc.addParticipant("Ohne", "Nummer", -1, 1, false);
		buildParticipantsTab();
		// "#0" closes the message. The single text shown is the statistics template filled with
		// the counts and a scoring section listing one rider in the Bodensee-Cup.
		List<String> shown = click(button(TrialLiveWKB.participantsTab.panel, msg("UIParticipants.btnStats")), "#0");
		assertEquals(List.of(String.format(msg("UIParticipants.stats"), 4, 3, 1, 1, 1, 1,
				"--- " + msg("TLConfig.tabScoring") + "\n1 - Bodensee-Cup\n")), shown);
	}

	/** The start times dialog as its button in the main window opens it, with the three list files already there. */
	private StartTimesDialog startTimesDialog() throws Exception {
		tc.buildUI();
		// Three empty PDFs are created with the names the dialog would write: the first six
		// characters of tlName, the start-times file word and a lower-cased specifier. The "#1"
		// answers then decline overwriting them.
		for (String specifier : new String[] { msg("UIParticipants.name"), msg("PDFStartTimes.file"), msg("PDFGenerator.no") })
			Files.writeString(Path.of(TrialLiveWKB.reportPath, TrialLiveWKB.tlName.substring(0, 6) + "_"
					+ msg("PDFStartTimes.file") + "_" + specifier.toLowerCase() + ".pdf"), "");
		StartTimesDialog[] d = new StartTimesDialog[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new StartTimesDialog(tc.frame()));
		return d[0];
	}

	/** Moves classes into group 1 and fills start, gap and pause. */
	private static void fill(StartTimesDialog d, int classes, String start, String gap, String pause) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < classes; i++) {
				// Each pass selects the first entry of the first list and moves it with ">", so
				// the first n classes in list order end up in group 1.
				all(d, JList.class).get(0).setSelectedIndex(0);
				button(d, ">").doClick();
			}
			// The first three text fields of the dialog are start, gap and pause, in that order.
			List<JTextField> t = all(d, JTextField.class);
			t.get(0).setText(start);
			t.get(1).setText(gap);
			t.get(2).setText(pause);
		});
	}

	private static String start(int number) {
		// buildUI has loaded the riders anew from the database
		return TrialLiveWKB.competition.getStarter(number).getStartTime();
	}

	@Test
	void randomStartTimesCountFromTheFirstRiderAndResetClearsThem() throws Exception {
		tc.addParticipant("Jürgen", "Müller", 1, 1, true);
		tc.addParticipant("Björn", "Großmann", 2, 1, true);
		tc.addParticipant("Zoë", "Öztürk", 3, 1, false);
		StartTimesDialog d = startTimesDialog();
		fill(d, 1, "9:75", "1:30", "");
		// "9:75" is no valid time: two messages are shown and no start time is written.
		assertEquals(List.of(msg("UICompetition.correctTime"), msg("STDialog.chkFormat")), click(button(d, msg("STDialog.Random"))));
		assertEquals("", start(1));
		SwingUtilities.invokeAndWait(() -> all(d, JTextField.class).get(0).setText("9:00"));
		// the three lists exist already: not overwritten, so no viewer opens
		assertEquals(3, click(button(d, msg("STDialog.Random")), "#1", "#1", "#1").size());
		// The order is random, so the times are sorted before comparing. The first rider starts at
		// 09:00:00 and the second 1:30 later, at 09:01:30.
		List<String> times = new ArrayList<>(List.of(start(1), start(2)));
		times.sort(null);
		assertEquals(List.of("09:00:00", "09:01:30"), times);
		assertEquals("", start(3), "a rider not registered gets no start time");
		// The drawn time is stored in the database too.
		assertEquals(start(1), reloaded("Müller").getStartTime());
		// The class start is set to the group's start time.
		assertEquals("09:00", TrialLiveWKB.competition.getCompetitionClass(1).getStart());
		assertTrue(Files.readString(tc.path.resolve("start.js"), StandardCharsets.UTF_8).contains("Großmann"));

		// Reset clears all start times and removes start.js and timer.html.
		click(button(d, msg("STDialog.Reset")));
		assertEquals("", start(1));
		assertEquals("", start(2));
		assertFalse(Files.exists(tc.path.resolve("start.js")));
		assertFalse(Files.exists(tc.path.resolve("htdocs").resolve("timer.html")));
	}

	@Test
	void lastRiderStartsAtTheGivenTimeWithPausesBetweenClasses() throws Exception {
		tc.addParticipant("A", "Eins", 1, 1, true);
		tc.addParticipant("B", "Zwei", 2, 1, true);
		tc.addParticipant("C", "Drei", 21, 2, true);
		tc.addParticipant("D", "Vier", 22, 2, true);
		StartTimesDialog d = startTimesDialog();
		fill(d, 2, "10:00", "1:00", "5:00");
		SwingUtilities.invokeAndWait(() -> button(d, msg("STDialog.last")).doClick());
		assertEquals(3, click(button(d, msg("STDialog.Random")), "#1", "#1", "#1").size());
		List<String> experten = new ArrayList<>(List.of(start(1), start(2)));
		List<String> jugend = new ArrayList<>(List.of(start(21), start(22)));
		experten.sort(null);
		jugend.sort(null);
		// Counting back from the last rider at 10:00 with a 1:00 gap: Jugend rides 09:59 and
		// 10:00. The 5:00 pause puts Experten's last rider at 09:54 and its first at 09:53.
		assertEquals(List.of("09:53:00", "09:54:00"), experten);
		assertEquals(List.of("09:59:00", "10:00:00"), jugend);
		// The class start is its first rider's time, 09:59.
		assertEquals("09:59", TrialLiveWKB.competition.getCompetitionClass(2).getStart());
		// "fms" mixes the classes with no pause, and the last rider still starts at 10:00
		TrialLiveWKB.competition.setChampionship("fms");
		click(button(d, msg("STDialog.Random")), "#1", "#1", "#1");
		List<String> all = new ArrayList<>(List.of(start(1), start(2), start(21), start(22)));
		all.sort(null);
		// Four riders 1:00 apart, ending at 10:00, start from 09:57 on.
		assertEquals(List.of("09:57:00", "09:58:00", "09:59:00", "10:00:00"), all);
	}
}
