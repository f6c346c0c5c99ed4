package de.bellerel.triallivewkb;

import static de.bellerel.triallivewkb.TestCompetition.all;
import static de.bellerel.triallivewkb.TestCompetition.button;
import static de.bellerel.triallivewkb.TestCompetition.click;
import static de.bellerel.triallivewkb.TestCompetition.msg;
import static de.bellerel.triallivewkb.TestCompetition.pdfPages;
import static de.bellerel.triallivewkb.TestCompetition.sections;
import static de.bellerel.triallivewkb.TestCompetition.shown;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.bellerel.triallivewkb.stubs.ResultsServiceStandIn;

/**
 * The reports tab: prize-giving list, day results with the upload offer, opening a day report,
 * scoring results, opening a scoring report and the results export, each through its button.
 * Dialogs are answered as a user would; a missing PDF viewer only adds a notice.
 */
class ReportJobsTest extends TestCompetition.PerTest {

	Participant mueller, schaefer, jaeger, hoessl;

	@BeforeEach
	void setUp() throws Exception {
		cls(tc.addClass(1, "Experten Süd", "blu"));
		cls(tc.addClass(2, "Jugend Nord", "gr"));
		mueller = tc.addParticipant("Jürgen", "Müller", 1, 1, true);
		schaefer = tc.addParticipant("Björn", "Schäfer", 2, 1, true);
		jaeger = tc.addParticipant("Lena", "Jäger", 21, 2, true);
		hoessl = tc.addParticipant("Zoë", "Hößl", 22, 2, true);
		// Müller: 0+1+2+3+0 = 6 and 1+0+0+0+5 = 6, 12 in all. Schäfer: 1+1 = 2. Jäger: 0+1 = 1.
		// Hößl: 16+9 = 25.
		laps(mueller, new int[] { 0, 1, 2, 3, 0 }, new int[] { 1, 0, 0, 0, 5 });
		laps(schaefer, new int[] { 0, 1, 0, 0, 0 }, new int[] { 0, 1, 0, 0, 0 });
		laps(jaeger, new int[] { 0, 0, 0, 0, 0 }, new int[] { 0, 0, 0, 0, 1 });
		laps(hoessl, new int[] { 5, 3, 5, 3, 0 }, new int[] { 3, 0, 3, 0, 3 });
	}

	/** As the class dialog saves it: sections 1-5, 2 laps. */
	private static void cls(CompetitionClass cc) {
		// Replaces addClass's ten sections and three laps with five and two, so two lap arrays per
		// rider make a complete card.
		cc.update(cc.getName(), cc.getShortName(), "", "", "", 2, "", "", cc.getColor(), sections(5));
		DBHandler.updateCompetitionClass(cc);
	}

	/** What the entry tab's Save does for each lap. */
	private static void laps(Participant p, int[]... laps) {
		// Lap i gets the i-th array; a call with fewer arrays leaves the later laps as they were.
		for (int i = 0; i < laps.length; i++)
			p.getResults().setSectionResults(i, laps[i]);
	}

	/** The main window with the reports tab shown (it rebuilds itself each time it is shown). */
	private Container reportsTab() throws Exception {
		// Builds a new main window on each call. shown then fires the tab's componentShown
		// listeners, which rebuild it from the current riders and scorings.
		tc.buildUI();
		shown(TrialLiveWKB.reportingTab.mainPanel);
		return TrialLiveWKB.reportingTab.mainPanel;
	}

	/** The eye buttons (icon, no text): the day report's first, then one per scoring. */
	private static List<String> clickEye(Container c, int index, String... answers) throws Exception {
		// Eye buttons are recognised by an icon and empty text; index 0 is the day report's, index
		// 1 the first scoring's.
		List<JButton> eyes = new ArrayList<>();
		for (JButton b : all(c, JButton.class))
			if (b.getText().isEmpty() && b.getIcon() != null)
				eyes.add(b);
		return click(eyes.get(index), answers);
	}

	private Path results() {
		return Path.of(TrialLiveWKB.reportPath);
	}

	private Path dayReport() {
		// The date part is today's date as yyyyMMdd, so the name matches a report written during
		// the test.
		return results().resolve(TrialLiveWKB.tlName.substring(0, 6) + "_E-J_" + msg("PDFGenerator.day") + "_"
				+ msg("PDFGenerator.dall") + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".pdf");
	}

	private static String text(Path pdf) throws IOException {
		// Pages are joined without a separator, so indexOf compares positions across the whole
		// document.
		return String.join("", pdfPages(pdf));
	}

	@Test
	void prizeGivingListNamesTheRidersFromLastToFirst() throws Exception {
		Container tab = reportsTab();
		click(button(tab, msg("UIReporting.honoring")));
		String t = text(results().resolve(TrialLiveWKB.tlName.substring(0, 6) + "_" + msg("UIReporting.honoring") + ".pdf"));
		assertTrue(t.contains("Müller, Jürgen") && t.contains("Hößl, Zoë"), t);
		// prize-giving starts with the last place: Müller (2nd, 12) before Schäfer (1st, 2)
		assertTrue(t.indexOf("Müller, Jürgen") < t.indexOf("Schäfer, Björn"), t);
	}

	@Test
	void dayResultsListEveryClassAndOfferTheUpload() throws Exception {
		Container tab = reportsTab();
		// With no answers, each dialog is cancelled with its last button, which declines the
		// upload offer.
		List<String> shown = click(button(tab, msg("UIReporting.day")));
		assertTrue(shown.contains(msg("PDFGenerator.upload")), shown.toString());
		String t = text(dayReport());
		assertTrue(t.contains("Experten Süd") && t.contains("Jugend Nord"), t);
		assertTrue(t.contains("MÜLLER Jürgen") && t.contains("HÖSSL Zoë"), t);
		// declined: nothing is kept for a later upload
		assertFalse(Files.exists(tc.path.resolve("reports.txt")));
	}

	@Test
	void acceptedUploadSendsTheReportAndAFailedOneIsKeptForTheNextStart() throws Exception {
		ResultsServiceStandIn standIn = tc.standIn();
		Container tab = reportsTab();
		// Each "#0" presses the first button of the next dialog, which accepts the upload.
		click(button(tab, msg("UIReporting.day")), "#0", "#0", "#0");
		String name = TrialLiveWKB.tlName.substring(0, 6) + "_E-J_0_2_day";
		// The upload is the init.php request that carries a pdf parameter. Its c parameter holds
		// the report's bytes in Base64, compared byte for byte with the file.
		ResultsServiceStandIn.Request up = standIn.getReceived().stream()
				.filter(r -> r.script().equals("init.php") && r.params().containsKey("pdf")).findFirst().orElseThrow();
		assertEquals(name, up.params().get("pdf"));
		assertArrayEquals(Files.readAllBytes(dayReport()), Base64.getDecoder().decode(up.params().get("c")));
		assertFalse(Files.exists(tc.path.resolve("reports.txt")));

		standIn.stop();
		List<String> shown = click(button(tab, msg("UIReporting.day")), "#0", "#0", "#0");
		assertTrue(shown.contains(msg("PDFGenerator.uploadSaved")), shown.toString());
		assertEquals(List.of(name + ";" + dayReport()), Files.readAllLines(tc.path.resolve("reports.txt")));
	}

	@Test
	void uploadIsOfferedOnlyForCompleteListsWithoutYearOfBirth() throws Exception {
		// Öztürk gets one of the two laps, so the list is incomplete. The message names him as "3
		// - Öztürk, Ümit", and no upload is offered.
		Participant oeztuerk = tc.addParticipant("Ümit", "Öztürk", 3, 1, true);
		laps(oeztuerk, new int[] { 3, 3, 3, 3, 3 });
		Container tab = reportsTab();
		List<String> shown = click(button(tab, msg("UIReporting.day")));
		assertTrue(shown.stream().anyMatch(s -> s.startsWith(msg("PDFGenerator.incomplete")) && s.contains("3 - Öztürk, Ümit")),
				shown.toString());
		assertFalse(shown.contains(msg("PDFGenerator.upload")), shown.toString());

		// The second lap completes the card. With the year of birth shown (the option labelled
		// with " *"), the noUpload notice takes the place of the offer.
		laps(oeztuerk, new int[] { 3, 3, 3, 3, 3 }, new int[] { 0, 0, 0, 0, 0 });
		SwingUtilities.invokeAndWait(() -> button(tab, msg("UIReporting.optYOB") + " *").setSelected(true));
		shown = click(button(tab, msg("UIReporting.day")), "#0");
		assertTrue(shown.contains(msg("PDFGenerator.noUpload")), shown.toString());
		assertFalse(shown.contains(msg("PDFGenerator.upload")), shown.toString());
	}

	@Test
	void newPageForEachClassPutsTheLastClassOnAPageOfItsOwn() throws Exception {
		Container tab = reportsTab();
		// With the page-break option, Jugend Nord moves to a second page of its own.
		SwingUtilities.invokeAndWait(() -> button(tab, msg("UIReporting.optPageBreak")).setSelected(true));
		click(button(tab, msg("UIReporting.day")));
		List<String> p = pdfPages(dayReport());
		assertEquals(2, p.size());
		assertTrue(p.get(0).contains("Experten Süd") && !p.get(0).contains("Jugend Nord"), p.get(0));
		assertTrue(p.get(1).contains("Jugend Nord"), p.get(1));
	}

	@Test
	void aLongClassGoesOnOnTheNextPageWithNoRiderLost() throws Exception {
		// Sixty more riders, numbers 101 to 160, push class 1 beyond one page. n % 4 and n % 3
		// vary their totals so they spread through the ranking.
		for (int n = 101; n <= 160; n++)
			laps(tc.addParticipant("Fahrer", "Nummer" + n, n, 1, true), new int[] { n % 4, 0, 1, 0, 0 },
					new int[] { 0, 0, 0, 0, n % 3 });
		Container tab = reportsTab();
		click(button(tab, msg("UIReporting.day")));
		List<String> p = pdfPages(dayReport());
		assertTrue(p.size() > 1, p.size() + " pages");
		String t = String.join("", p);
		for (int n = 101; n <= 160; n++)
			assertEquals(1, t.split("NUMMER" + n + " ", -1).length - 1, "rider " + n);
		// every page carries the page header and the table head
		for (String page : p)
			assertTrue(page.contains(tc.competition.getName()) && page.contains(msg("PDFGenerator.pos")), page);
	}

	@Test
	void allClassesBoxClearedLeavesNoReportToCreate() throws Exception {
		Container tab = reportsTab();
		JCheckBox allBox = (JCheckBox) button(tab, msg("UIReporting.all"));
		// Clearing the all-classes box disables both report buttons; ticking it again enables the
		// day report button.
		SwingUtilities.invokeAndWait(allBox::doClick);
		assertFalse(button(tab, msg("UIReporting.day")).isEnabled());
		assertFalse(button(tab, msg("UIReporting.honoring")).isEnabled());
		SwingUtilities.invokeAndWait(allBox::doClick);
		assertTrue(button(tab, msg("UIReporting.day")).isEnabled());
	}

	@Test
	void openingADayReportOffersOnlyThisCompetitionsDayReports() throws Exception {
		Container tab = reportsTab();
		// With no day report yet, noReport is the only message, and it is dismissed.
		assertEquals(List.of(msg("UIReporting.noReport")), clickEye(tab, 0));
		// a prize-giving list and another competition's day report do not count
		click(button(tab, msg("UIReporting.honoring")));
		// A file with another competition's prefix, which must not be offered.
		Files.writeString(results().resolve("010101_E_" + msg("PDFGenerator.day") + "_20010101.pdf"), "x");
		assertEquals(List.of(msg("UIReporting.noReport")), clickEye(tab, 0));
		// two day reports: the user chooses (and cancels here)
		click(button(tab, msg("UIReporting.day")));
		// A copy under this competition's prefix with another date makes two day reports, so the
		// program asks which to open; that question is cancelled.
		Files.copy(dayReport(), results().resolve(TrialLiveWKB.tlName.substring(0, 6) + "_E_" + msg("PDFGenerator.day") + "_20010101.pdf"));
		assertEquals(List.of(msg("UIReporting.chooseFile")), clickEye(tab, 0));
	}

	@Test
	void scoringResultsListOnlyItsRidersWithTheirPoints() throws Exception {
		// Scoring 1 gives 20, 17 and 15 points for ranks 1 to 3 within a class; Hößl is not
		// entered in it.
		Scoring s = new Scoring(1, "Südcup", "WSC", "", "", "", "20,17,15", "", false);
		tc.competition.getScorings().add(s);
		DBHandler.addScoring(s);
		schaefer.setScoring(1);
		mueller.setScoring(1);
		jaeger.setScoring(1);
		Container tab = reportsTab();
		// none yet (an empty results folder is mentioned first)
		assertEquals(List.of(msg("UIReporting.noReport"), String.format(msg("UIReporting.noChampReport"), "Südcup")),
				clickEye(tab, 1));
		// The scoring's own button in the tab builds its results list.
		click(button(tab, "Südcup"));
		Path pdf = results().resolve(TrialLiveWKB.tlName.substring(0, 6) + "_E-J_WSC_" + msg("PDFGenerator.scoringPoints")
				+ "1_" + msg("PDFGenerator.dall") + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".pdf");
		String t = text(pdf);
		// Jäger, first in class 2, is listed; Hößl, outside the scoring, is not.
		assertTrue(t.contains("Südcup") && t.contains("SCHÄFER Björn") && t.contains("JÄGER Lena"), t);
		assertFalse(t.contains("HÖSSL"), t);
		// scoring points by rank in the class: Schäfer 1st 20, Müller 2nd 17
		assertTrue(t.matches("(?s).*SCHÄFER Björn.*\\b2 20\\b.*MÜLLER Jürgen.*\\b12 17\\b.*"), t);
	}

	@Test
	void resultsExportHoldsRanksNamesAndSectionsAndNeedsThePrivacyPassword() throws Exception {
		Container tab = reportsTab();
		// The label is the participants tab's export text without "..." plus " (CSV)".
		String export = msg("UIParticipants.export").replace("...", "") + " (CSV)";
		Path csv = Path.of(TrialLiveWKB.exportsDir, msg("UIReporting.fileName") + ".csv");
		Path details = Path.of(TrialLiveWKB.exportsDir,
				msg("UIReporting.fileName") + "_" + msg("PDFGenerator.details").toLowerCase() + ".csv");
		List<String> shown = click(button(tab, export));
		// One message names both written files, the main CSV and the details CSV, joined by ", ".
		assertEquals(List.of(String.format(msg("UIReporting.exportedTo"), csv + ", " + details)), shown);
		byte[] bytes = Files.readAllBytes(csv);
		// The file starts with the UTF-8 byte order mark EF BB BF.
		assertArrayEquals(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, java.util.Arrays.copyOf(bytes, 3));
		String s = new String(bytes, StandardCharsets.UTF_8);
		// Rows begin with rank;number;class;last name;first name: Schäfer is first with 2, Müller
		// second with 12.
		assertTrue(s.contains("\n1;2;Experten Süd;Schäfer;Björn;"), s);
		assertTrue(s.contains("\n2;1;Experten Süd;Müller;Jürgen;"), s);
		assertTrue(s.contains("\n2;22;Jugend Nord;Hößl;Zoë;"), s);
		// Müller's lap scores 0,1,2,3,0 and 1,0,0,0,5 appear in order at the end of the checked
		// text.
		assertTrue(Files.readString(details).contains("Experten Süd;1;Müller, Jürgen;0;0;1;2;3;0;1;0;0;0;5;"));

		// with a privacy password (set in the competition tab) only the right one exports
		Files.delete(csv);
		// "=geheim" types the password into the competition tab's input dialog and presses its
		// first button. shown(tab) then lets the reports tab pick up the change.
		click(button(TrialLiveWKB.competitionTab.panelCompetition, msg("UICompetition.dsgvoBtn")), "=geheim");
		shown(tab);
		// With the wrong password the prompt is answered and the program refuses with noExport,
		// writing nothing.
		assertEquals(List.of(msg("UIReporting.dsgvo"), msg("UIReporting.noExport")), click(button(tab, export), "=falsch"));
		assertFalse(Files.exists(csv));
		// The right password, then "#0" for the dialog that follows, writes the CSV again.
		click(button(tab, export), "=geheim", "#0");
		assertTrue(Files.exists(csv));
	}
}
