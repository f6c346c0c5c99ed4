/*
 * Drives the entry tab's work for an Expert class, mostly through the model and once through the
 * Swing tab itself. Each test adds riders and saves laps with save. It then checks the Results,
 * the class's not-finisher list, the HTML pages under htdocs, or a copy read back through
 * tc.reopen. Dialogs are answered by answering, which returns the messages that were shown. The
 * last two tests build the UI.
 */
package de.bellerel.triallivewkb;

import static de.bellerel.triallivewkb.TestCompetition.answering;
import static de.bellerel.triallivewkb.TestCompetition.find;
import static de.bellerel.triallivewkb.TestCompetition.msg;
import static de.bellerel.triallivewkb.TestCompetition.save;
import static de.bellerel.triallivewkb.TestCompetition.sections;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The entry tab: loading a rider, saving, editing and deleting laps, reading them aloud, finish
 * time, penalties, out reason, corrected rank, unfinished counters, import, finalists, and the
 * HTML pages written after each change.
 */
class EntryJobsTest extends TestCompetition.PerTest {

	/**
	 * This is the Expert class made in setUp, whose not-finisher list several tests read.
	 */
	CompetitionClass cc;

	@BeforeEach
	void setUp() throws Exception {
		cc = tc.addExpertClass();
	}

	/** A ready rider of the class with the first lap saved, as the entry tab's Save does. */
	private Participant riderWithLap(String first, int number, int... sections) {
		Participant p = tc.rider(first, number);
		save(p, 0, sections);
		return p;
	}

	/**
	 * Reads one of the pages written into the htdocs folder of the competition, as UTF-8.
	 */
	String page(String name) throws Exception {
		return Files.readString(tc.path.resolve("htdocs").resolve(name), StandardCharsets.UTF_8);
	}

	@Test
	void savedLapsAreReadBackAfterReopening() {
		// Lap one is 0+1+2+0 = 3 and lap two is 5+0+0+3 = 8, so points [0] is the total 11 and [1]
		// and [2] are the laps, with four 0s over both laps.
		save(riderWithLap("Anna", 1, 0, 1, 2, 0), 1, 5, 0, 0, 3);
		Results back = tc.reopen(1).getResults();
		assertArrayEquals(new int[] { 0, 1, 2, 0 }, back.getSectionResults(0));
		assertArrayEquals(new int[] { 5, 0, 0, 3 }, back.getSectionResults(1));
		assertEquals(2, back.getLapsGone());
		assertEquals(11, back.getPoints()[0]);
		assertEquals(3, back.getPoints()[1]);
		assertEquals(8, back.getPoints()[2]);
		// counts of 0s, 1s, 2s, 3s and 5s
		assertEquals(4, back.getCounts()[0]);
		assertEquals(1, back.getCounts()[3]);
		assertEquals(1, back.getCounts()[5]);
	}

	@Test
	void editedLapReplacesTheStoredOne() {
		// Saving lap 0 again overwrites it: the points fall to 3+3 = 6 and only one lap counts.
		save(riderWithLap("Anna", 1, 0, 1, 2, 0), 0, 3, 3, 0, 0);
		Results back = tc.reopen(1).getResults();
		assertArrayEquals(new int[] { 3, 3, 0, 0 }, back.getSectionResults(0));
		assertEquals(6, back.getPoints()[0]);
		assertEquals(1, back.getLapsGone());
	}

	@Test
	void deletedLapIsEmptyAndTheRiderIsOnTheCourseAgain() {
		Participant anna = tc.rider("Anna", 1);
		for (int lap = 0; lap < 3; lap++)
			save(anna, lap, 0, 0, 1, 0);
		// After three laps the rider is finished. Deleting the last lap leaves two laps of 1 point
		// each, and the deleted lap reads back as -1 in every section.
		assertFalse(cc.getNotFinishers().contains(1));
		anna.getResults().deleteLap(2);
		assertEquals(2, anna.getResults().getLapsGone());
		assertEquals(2, anna.getResults().getPoints()[0]);
		assertTrue(cc.getNotFinishers().contains(1));
		assertArrayEquals(new int[] { -1, -1, -1, -1 }, tc.reopen(1).getResults().getSectionResults(2));
	}

	@Test
	void finishTimeOverTheMaximumTimeGivesAPenaltyPerStartedMinute() {
		Participant anna = tc.rider("Anna", 1);
		for (int lap = 0; lap < 3; lap++)
			save(anna, lap, 0, 1, 0, 0);
		// start 9:00, maximum 1:00, 2.5 minutes late: 3 started minutes at 1 point each
		assertFalse(anna.getResults().isInTime("10:02:30"));
		// Three laps of 1 point each plus the 3 penalty points give the total of 6.
		assertEquals(3f, anna.getResults().getTimePenalty(false));
		assertEquals(6f, anna.getResults().getTotalPoints());
		// 3750 seconds is the 1:02:30 between the 9:00 start and the stored finish.
		Results back = tc.reopen(1).getResults();
		assertEquals("10:02:30", back.getTimeFinished(false));
		assertEquals(3750, back.getTimeNeeded());
		assertEquals(3f, back.getTimePenalty(false));
	}

	@Test
	void penaltyPointsAndAManualTimePenaltyCountInTheTotal() throws Exception {
		Participant anna = riderWithLap("Anna", 1, 0, 1, 2, 0);
		anna.getResults().setPenalty(5);
		anna.getResults().setTimePenalty(2);
		// Lap points 3 plus penalty 5 plus time penalty 2 give 10, and the overview page is
		// rewritten with that total.
		assertEquals(10f, anna.getResults().getTotalPoints());
		assertTrue(page(Report.overviewName).contains("<td class=\"inRunde\">7</td><td>10</td>"));
		Results back = tc.reopen(1).getResults();
		assertEquals(5f, back.getPenalty());
		assertEquals(2f, back.getTimePenalty(false));
		assertEquals(10f, back.getTotalPoints());
	}

	@Test
	void outReasonTakesTheRiderOutOfTheRankingAndTheCounters() throws Exception {
		Participant anna = tc.rider("Anna", 1);
		Participant emil = tc.rider("Emil", 4);
		save(emil, 0, 0, 0, 0, 0);
		save(anna, 0, 0, 1, 0, 0);
		// Emil's clean lap ranks him first until the out reason gives him rank 0 and moves Anna
		// up. The not-finisher list then holds only Anna, whose laps are still missing.
		assertEquals(1, emil.getResults().getRank());
		emil.getResults().setOutReason(OutReason.OUT);
		assertEquals(0, emil.getResults().getRank());
		assertEquals(1, anna.getResults().getRank());
		assertEquals(List.of(1), cc.getNotFinishers());
		assertTrue(page(Report.overviewName).contains("<td title=\"retired\"> DNF</td><td>4</td>"));
		assertEquals(OutReason.OUT, tc.reopen(4).getResults().getOutReason());
	}

	@Test
	void correctedRankSettlesATie() throws Exception {
		Participant gina = riderWithLap("Gina", 2, 0, 1, 0, 2);
		Participant dora = riderWithLap("Dora", 3, 2, 0, 1, 0);
		// Both riders have 3 points, so both rank 1 and the overview marks the tie with class
		// stechen. The corrected ranks decide it, and the mark goes.
		assertEquals(1, gina.getResults().getRank());
		assertEquals(1, dora.getResults().getRank());
		assertTrue(page(Report.overviewName).contains("class=\"stechen\""));
		dora.getResults().setCorrectedRank(1);
		gina.getResults().setCorrectedRank(2);
		assertEquals(1, dora.getResults().getRank());
		assertEquals(2, gina.getResults().getRank());
		assertFalse(page(Report.overviewName).contains("stechen"));
		assertEquals(2, tc.reopen(2).getResults().getCorrectedRank());
	}

	@Test
	void unfinishedRidersAreThoseReadyWithALapOrASectionMissing() {
		Participant anna = tc.rider("Anna", 1);
		Participant gina = tc.rider("Gina", 2);
		Participant dora = tc.rider("Dora", 3);
		tc.addParticipant("Zoe", "Rider", 5, 1, false);
		for (int lap = 0; lap < 3; lap++) {
			save(anna, lap, 0, 0, 0, 0);
			save(gina, lap, 0, 0, 0, lap < 2 ? 0 : -1);
		}
		// Dora has saved only one lap.
		save(dora, 0, 1, 1, 1, 1);
		// Gina has all laps but section 4 of lap 3 is open; Zoe has not collected the licence
		assertEquals(List.of(2, 3), cc.getNotFinishers());
	}

	@Test
	void importedResultsArePutOnTheRiders() throws Exception {
		TrialLiveWKB.frmTrialliveWKB = new javax.swing.JFrame();
		Participant anna = tc.rider("Anna", 1);
		tc.rider("Gina", 2);
		// After a first line come a column row and one row per rider: position, number, name,
		// penalty, then four sections and a sum for each lap. Number 99 has no rider here.
		Path csv = tc.root.resolve("exports").resolve("results.csv");
		Files.write(csv, List.of("Results;2;x;5", "Pos;No;Name;Pen;S1;S2;S3;S4;Sum;S1;S2;S3;S4;Sum",
				"1;1;Anna;2;0;1;0;0;1;0;0;0;3;3", "2;99;Nobody;0;5;5;5;5;20;5;5;5;5;20"), StandardCharsets.ISO_8859_1);
		// The first answer goes to the file chooser and the second picks option 1 of the next
		// dialog.
		List<String> shown = answering(() -> Import.importData(TrialLiveWKB.frmTrialliveWKB, true),
				"file:" + csv, "#1");
		// the file chooser, then "replace the results?" answered No: the file is merged in
		assertEquals(2, shown.size());
		assertEquals("chooser", shown.get(0));
		assertArrayEquals(new int[] { 0, 1, 0, 0 }, anna.getResults().getSectionResults(0));
		assertArrayEquals(new int[] { 0, 0, 0, 3 }, anna.getResults().getSectionResults(1));
		assertEquals(2f, anna.getResults().getPenalty());
		// Laps of 1 and 3 plus the imported penalty of 2 give 6 after reopening.
		assertEquals(6f, tc.reopen(1).getResults().getTotalPoints());
	}

	@Test
	void preparedFinalClassGetsTheBestRidersUnderTheirNumbers() throws Exception {
		TrialLiveWKB.frmTrialliveWKB = new javax.swing.JFrame();
		CompetitionClass fin = tc.addClass(2, "Final Expert", "re");
		fin.update("Final Expert", "F-E", "", "", "", 1, "", "", "re", sections(2));
		Participant anna = tc.rider("Anna", 1);
		Participant gina = tc.rider("Gina", 2);
		Participant dora = tc.rider("Dora", 3);
		// Anna has 3 points, Gina 0 and Dora 9, so the two best riders are Gina and Anna.
		for (int lap = 0; lap < 3; lap++) {
			save(anna, lap, 0, 0, 1, 0);
			save(gina, lap, 0, 0, 0, 0);
			save(dora, lap, 3, 0, 0, 0);
		}
		assertTrue(TrialLiveWKB.competition.getCCManager().hasFinalistCategory());
		// The answer =2 goes to the prompt whose message names the class Expert.
		List<String> shown = answering(() -> TrialLiveWKB.competition.getCCManager().cloneFinalists(),
				"=2");
		assertEquals(List.of(String.format(msg("UIEntry.numFinalists"), "Expert")), shown);
		List<Integer> finalists = new ArrayList<>();
		for (Participant p : fin.getParticipants())
			finalists.add(p.getNumber());
		java.util.Collections.sort(finalists);
		// The final class holds numbers 1 and 2, while the original rider objects were renumbered.
		assertEquals(List.of(1, 2), finalists);
		// the riders of the class keep their results under number + 10000
		assertEquals(10002, gina.getNumber());
		assertEquals(1, gina.getResults().getRank());
		assertTrue(page(Report.overviewName).contains("2*"));
	}

	@Test
	void pagesShowEachRidersLapsTotalAndRank() throws Exception {
		riderWithLap("Anna", 1, 0, 1, 2, 0);
		riderWithLap("Gina", 2, 0, 0, 0, 1);
		String page = page(Report.overviewName);
		// Each row reads rank, number, an empty cell, surname and first name, then points. Gina
		// with 1 point must come before Anna with 3.
		int g = page.indexOf("<td>1</td><td>2</td><td>&nbsp;</td><td>Rider, Gina</td><td>1</td>");
		int a = page.indexOf("<td>2</td><td>1</td><td>&nbsp;</td><td>Rider, Anna</td><td>3</td>");
		assertTrue(g > 0 && a > g, page);
		assertTrue(page.contains("<h1 class=\"alleKlassen\">Test Trial</h1>"));
		// The three favourite pages carry the competition name followed by a suffix.
		for (String fav : new String[] { Report.favoriteName, Report.favorite2Name, Report.favorite3Name })
			assertTrue(page(fav).contains("<h1 class=\"alleKlassen\">Test Trial - "), fav);
	}

	// ---------- through the tab itself (needs a display) ----------

	/** Opens the entry tab, types the start number and presses Enter, answering the dialogs shown. */
	private List<String> load(int number, String... answers) throws Exception {
		// Tab 3 holds the entry panel. The empty invokeAndWait lets events queued by the selection
		// run before the panel's fields are searched.
		SwingUtilities.invokeAndWait(() -> TrialLiveWKB.tabbedPane.setSelectedIndex(3));
		SwingUtilities.invokeAndWait(() -> {
		});
		// The start-number field is found by its tooltip.
		JTextField no = find(TrialLiveWKB.entryTab.panelEntry, JTextField.class,
				f -> msg("UIEntry.search").equals(f.getToolTipText()));
		assertNotNull(no, "entry tab not built");
		return answering(() -> {
			no.setText(Integer.toString(number));
			// Enter in a key-released event loads the rider, and the dialogs it opens get the
			// given answers in order.
			no.dispatchEvent(new KeyEvent(no, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER,
					'\n'));
		}, answers);
	}

	private JTextField field(int lap, int section) {
		// Section fields are named R<lap>S<section>, both counted from 0.
		return find(TrialLiveWKB.entryTab.panelEntry, JTextField.class, f -> ("R" + lap + "S" + section).equals(f.getName()));
	}

	@Test
	void typedLapOfALoadedRiderIsSavedAfterTheLastSection() throws Exception {
		tc.addParticipant("Zoe", "Rider", 5, 1, false);
		tc.buildUI();
		// Zoe is not ready, so loading asks to change her status, and answer #0 leaves her
		// READY2GO.
		List<String> shown = load(5, "#0");
		assertEquals(List.of(msg("UIEntry.chgStatus")), shown);
		Participant zoe = TrialLiveWKB.competition.getStarter(5);
		assertEquals(ParticipantStatus.READY2GO, zoe.getStatus());
		SwingUtilities.invokeAndWait(() -> {
			char[] keys = { '0', '3', 'm', '1' };
			for (int s = 0; s < 4; s++) {
				JTextField f = field(0, s);
				// For m the field is left empty and only the key event is sent, while the other
				// keys set the digit first, as typing would.
				if (keys[s] != 'm')
					f.setText(String.valueOf(keys[s]));
				f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
						KeyEvent.getExtendedKeyCodeForChar(keys[s]), keys[s]));
			}
		});
		// "m" enters the missed-section value of the settings (10)
		assertArrayEquals(new int[] { 0, 3, 10, 1 }, zoe.getResults().getSectionResults(0));
		// 0+3+10+1 = 14 points after reopening, so the lap was stored once section 4 was entered.
		assertEquals(14, reopenedPoints(5));
	}

	private int reopenedPoints(int number) {
		return tc.reopen(number).getResults().getPoints()[0];
	}

	@Test
	void readingALapAloudFindsAndDecodesTheSoundOfEachSection() throws Exception {
		riderWithLap("Anna", 1, 0, 1, 2, 5);
		tc.buildUI();
		load(1);
		JButton read = find(TrialLiveWKB.entryTab.panelEntry, JButton.class,
				b -> "L0".equals(b.getName()) && msg("UIEntry.readTT").equals(b.getToolTipText()));
		assertNotNull(read);
		Path errors = tc.root.resolve("log").resolve("error.log");
		// Only log text appended after this offset is checked, so older entries in error.log do
		// not count.
		int before = Files.exists(errors) ? Files.readString(errors, StandardCharsets.UTF_8).length() : 0;
		// There is one answer for each section of lap 0.
		List<String> shown = answering(read::doClick, "#0", "#0", "#0", "#0");
		// without a sound device each section tells so; a missing or unreadable file is a fault
		String log = Files.exists(errors) ? Files.readString(errors, StandardCharsets.UTF_8).substring(before) : "";
		for (String s : shown)
			assertEquals(msg("UIEntry.errSound"), s);
		assertFalse(log.contains("FileNotFound") || log.contains("NoSuchFile") || log.contains("UnsupportedAudioFile"), log);
		// When sound dialogs appeared, the log must name the file for each score 0, 1, 2 and 5
		// under sounds/en.
		if (!shown.isEmpty())
			for (String n : new String[] { "0", "1", "2", "5" })
				assertTrue(log.contains("sounds" + java.io.File.separator + "en" + java.io.File.separator + n + ".wav"), log);
	}
}
