/*
 * Checks the PDF lists that the registration, payments, section, technical-check and start-time
 * generators build from riders added through the fixture. Each test adds riders to the two classes
 * from setUp, initializes a generator and hands it to pages. pages runs the build with the
 * overwrite question declined, writes the resulting FPDF to the test folder and returns PDFBox's
 * text per page. The assertions look at page counts, headers, the order of names and which riders
 * a list leaves out. One test switches the JVM's default locale and restores it in a finally
 * block.
 */
package de.bellerel.triallivewkb;

import static de.bellerel.triallivewkb.TestCompetition.answering;
import static de.bellerel.triallivewkb.TestCompetition.msg;
import static de.bellerel.triallivewkb.TestCompetition.pdfPages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import net.sourceforge.fpdf.java.FPDF;

/**
 * The lists of the registration dialog and the start time lists. Each list is built by its own
 * createDocument; its file exists already and overwriting is declined, so no viewer is opened, and
 * the built document is written here and read back with PDFBox.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class RegistrationListsTest extends TestCompetition.PerTest {

	/**
	 * Runs after PerTest's createCompetition, so the competition exists. Class ids 1 and 2, used
	 * by every addParticipant call below, come from here.
	 */
	@BeforeEach
	void setUp() throws Exception {
		tc.addTwoClasses();
	}

	/**
	 * A build step that may throw checked exceptions, which a Runnable passed to answering cannot;
	 * pages wraps them in IllegalStateException.
	 */
	interface Build {
		void run() throws Exception;
	}

	/** Builds a list whose file "<yyMMdd>_<name>" exists (overwriting declined); returns its text by page. */
	private List<String> pages(String name, FPDF doc, Build build) throws Exception {
		// The empty file carries the six-character date prefix of tlName, so the generator finds
		// its output file already there and asks before overwriting.
		Files.writeString(Path.of(TrialLiveWKB.reportPath, TrialLiveWKB.tlName.substring(0, 6) + "_" + name), "");
		// "#1" presses the second button of that question, the one that declines overwriting, so
		// no viewer is started.
		List<String> shown = answering(() -> {
			try {
				build.run();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, "#1");
		// Any extra dialog, such as an error or a viewer notice, changes this count, and the
		// failure text then lists the messages.
		assertEquals(1, shown.size(), "only the question whether to overwrite: " + shown);
		Path out = tmp.resolve(name);
		// The document is taken from the FPDF object still in memory, not from the file in the
		// report folder.
		doc.output(out.toFile());
		return pdfPages(out);
	}

	/**
	 * The competition's date string, as the page headers print it after " - ".
	 */
	private static String date() {
		return TrialLiveWKB.competition.getDate();
	}

	@Test
	void registrationListHasAPagePerClassWithTheRidersByName() throws Exception {
		// Riders are added out of name order, with non-ASCII letters in both names, so sorting and
		// the text that reaches the PDF are both checked.
		tc.addParticipant("Søren", "Weiß", 3, 1, false);
		tc.addParticipant("Zoë", "Öztürk", 2, 1, false);
		// Only this rider is REGISTERED, so the registered marker checked below can come from no
		// one else.
		tc.addParticipant("Jürgen", "Müller", 1, 1, false).setStatus(ParticipantStatus.REGISTERED);
		tc.addParticipant("Anna-Lena", "Schröder", 21, 2, false);
		PDFRegistration r = new PDFRegistration(null, msg("RegDialog.registration"));
		r.initialize(false, false);
		List<String> p = pages(msg("RegDialog.registration").toLowerCase() + ".pdf", r, () -> r.createDocument(false));
		// One page per class: the three riders fit on class 1's page, and Schröder alone is on
		// class 2's.
		assertEquals(2, p.size());
		assertTrue(p.get(0).contains(msg("RegDialog.registration") + " - " + date()), p.get(0));
		assertTrue(p.get(0).contains("Experten"), p.get(0));
		assertTrue(p.get(1).contains("Schröder, Anna-Lena") && p.get(1).contains("Jugend"), p.get(1));
		// by name, umlauts among their base letters
		String t = p.get(0);
		// Under plain char order Ö (U+00D6) sorts after W, so Öztürk only comes before Weiß if the
		// list compares names by their base letters.
		assertTrue(t.indexOf("Müller, Jürgen") < t.indexOf("Öztürk, Zoë") && t.indexOf("Öztürk, Zoë") < t.indexOf("Weiß, Søren"), t);
		assertTrue(t.contains(msg("PDFRegistration.isRegistered")), t);
	}

	@Test
	void clubMembersShareOfAFeeWithCentsIsListedUnderACommaLocale() throws Exception {
		// A guest fee with cents and a 50 percent share: 25.5 × 50% = 12.75, which the German
		// default locale prints as "12,75".
		DBHandler.updateFloatField("settings", "perDayGuest", 25.5f);
		DBHandler.updateIntField("settings", "clubpercent", 50);
		// The rider's club is the competition's own club, which makes him a member who pays only
		// the percentage share.
		tc.addParticipant("Jürgen", "Müller", 1, 1, TrialLiveWKB.competition.getClub(), 1985, "");
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // the default of a German system; main keeps the JVM's
		try {
			PDFRegistration r = new PDFRegistration(null, msg("RegDialog.registration"));
			r.initialize(false, false);
			String t = pages(msg("RegDialog.registration").toLowerCase() + ".pdf", r, () -> r.createDocument(false)).get(0);
			assertTrue(t.contains("12,75"), t);
		} finally {
			// Restored in finally, so later tests in the same JVM keep their default locale even
			// when the assertion fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	void secondPageOfALongListGetsHeaderAndFooter() throws Exception {
		// Forty riders overflow class 1's first page; class 2 stays empty but still gets a page,
		// hence at least three pages.
		for (int i = 1; i <= 40; i++)
			tc.addParticipant("Fahrer", "Nummer " + i, i, 1, false);
		PDFRegistration r = new PDFRegistration(null, msg("RegDialog.registration"));
		r.initialize(false, false);
		List<String> p = pages(msg("RegDialog.registration").toLowerCase() + ".pdf", r, () -> r.createDocument(false));
		assertTrue(p.size() >= 3, "40 riders and a page for the empty class: " + p.size());
		String second = p.get(1);
		// "Test Trial" is the competition name the fixture creates. The name, the title with the
		// date, the page number and the table head must all repeat on page 2.
		assertTrue(second.contains("Test Trial"), second);
		assertTrue(second.contains(msg("RegDialog.registration") + " - " + date()), second);
		assertTrue(second.contains(msg("PDFGenerator.page") + " 2"), second);
		assertTrue(second.contains(msg("PDFGenerator.nameClub")), "table head repeated: " + second);
	}

	@Test
	void paymentsSumHoldsEveryRowMembersIncluded() throws Exception {
		DBHandler.updateFloatField("settings", "perDay", 20f);
		DBHandler.updateFloatField("settings", "perDayGuest", 30f);
		DBHandler.updateFloatField("settings", "perDayLate", 10f);
		DBHandler.updateIntField("settings", "clubpercent", 50);
		// Member: half the guest fee, 30 × 50% = 15, not half of perDay.
		Participant member = tc.addParticipant("Jürgen", "Müller", 1, 1, TrialLiveWKB.competition.getClub(), 1985, "");
		member.setStatus(ParticipantStatus.REGISTERED);
		Participant guest = tc.addParticipant("Björn", "Großmann", 2, 1, "RSV Köln", 1990, "");
		guest.setStatus(ParticipantStatus.REGISTERED);
		guest.setPaidLate(true);
		tc.addParticipant("Zoë", "Öztürk", 3, 1, "RSV Köln", 1978, "");
		PDFPayments r = new PDFPayments(null);
		r.initialize();
		String t = pages(msg("RegDialog.payments").toLowerCase() + ".pdf", r, r::createDocument).get(0);
		// The sum line is the first line that starts with the label and a space. If there is none,
		// the empty string fails the assertion and the whole page is shown.
		String sum = t.lines().filter(l -> l.startsWith(msg("PDFPayments.sum") + " ")).findFirst().orElse("");
		// the member in no scoring pays half the guest fee, as the table shows it
		assertTrue(member.getFees().startsWith(String.format("%.2f", 15f)), member.getFees());
		// 15.00 member + 30.00 guest + 10.00 late fee; paid: the guest's 40.00
		assertTrue(sum.contains(String.format("%.2f", 55f)) && sum.contains(String.format("%.2f", 40f)), t);
	}

	@Test
	void registeredAndBlockListsHoldOnlyTheirRiders() throws Exception {
		// Müller is ready to go, Großmann only registered, and Weiß block-registered and signed,
		// so each of the two lists below should pick a different rider.
		tc.addParticipant("Jürgen", "Müller", 1, 1, true);
		tc.addParticipant("Björn", "Großmann", 2, 1, false).setStatus(ParticipantStatus.REGISTERED);
		Participant signed = tc.addParticipant("Søren", "Weiß", 22, 2, false);
		signed.setBlockRegistered(true);
		signed.setHasSigned(true);
		PDFRegistration r = new PDFRegistration(null, msg("RegDialog.registered"));
		r.initialize(true, false);
		String t = pages(msg("UIParticipants.licGathered").toLowerCase() + ".pdf", r, () -> r.createParticipantsDocument(false)).get(0);
		assertTrue(t.contains("Müller, Jürgen"), t);
		assertFalse(t.contains("Großmann") || t.contains("Weiß"), "only riders with the licence collected: " + t);
		PDFRegistration b = new PDFRegistration(null, msg("RegDialog.block"));
		b.initialize(false, false);
		t = pages(msg("RegDialog.registration").toLowerCase() + "_block.pdf", b, b::createBlockDocument).get(0);
		assertTrue(t.contains("Weiß, Søren") && !t.contains("Müller"), t);
	}

	@Test
	void sectionListsWriteACsvPerSectionAndTheTallySheetNamesItself() throws Exception {
		tc.addParticipant("Jürgen", "Müller", 1, 1, true);
		tc.addParticipant("Anna-Lena", "Schröder", 21, 2, false).setStatus(ParticipantStatus.REGISTERED);
		tc.addParticipant("Zoë", "Öztürk", 3, 1, false);
		// The main window is built first. buildUI needs at least one class, which setUp has added.
		tc.buildUI();
		PDFSections s = new PDFSections(null);
		s.initialize();
		String name = msg("RegDialog.ctrlList").toLowerCase();
		// Status REGISTERED lets in both the registered Schröder and the ready Müller. Öztürk,
		// with neither status, must be missing from the CSV.
		String t = pages(name + ".pdf", s, () -> s.createDocument(ParticipantStatus.REGISTERED, false)).get(0);
		assertTrue(t.contains(msg("RegDialog.ctrlList") + " - " + date()), t);
		// The generator writes this CSV itself, next to its report, under the same date prefix and
		// name with ".csv". Each line starts with section, start number and name, so Müller in
		// section 1 reads "1;1;Müller, Jürgen;".
		List<String> csv = Files.readAllLines(Path.of(TrialLiveWKB.reportPath, TrialLiveWKB.tlName.substring(0, 6) + "_" + name + ".csv"),
				StandardCharsets.UTF_8);
		assertTrue(csv.contains("1;1;Müller, Jürgen;") && csv.contains("1;21;Schröder, Anna-Lena;"), csv.toString());
		assertFalse(csv.toString().contains("Öztürk"), "not registered");

		PDFSectionsStamp stamp = new PDFSectionsStamp(null);
		stamp.initialize();
		t = pages(msg("RegDialog.ctrlList2").toLowerCase() + ".pdf", stamp,
				() -> stamp.createDocument(ParticipantStatus.REGISTERED, false)).get(0);
		assertTrue(t.contains(msg("RegDialog.ctrlList2") + " - " + date()), t);
		// "21" is Schröder's start number, so the stamp sheet must list the riders.
		assertTrue(t.contains("21"), t);
	}

	@Test
	void technicalCheckListsTheRidersOfEachClass() throws Exception {
		tc.addParticipant("Jürgen", "Müller", 1, 1, false);
		tc.addParticipant("Anna-Lena", "Schröder", 21, 2, false);
		PDFTechnicalCheck r = new PDFTechnicalCheck(null);
		r.initialize(false, true);
		// The name is the lower-cased title with spaces turned into underscores and "_all.pdf"
		// appended, so pages pre-creates the file the generator asks about.
		List<String> p = pages(msg("PDFTechnicalCheck.title").toLowerCase().replace(" ", "_") + "_all.pdf", r, r::createDocument);
		assertEquals(2, p.size());
		assertTrue(p.get(0).contains("Experten") && p.get(0).contains("Müller, Jürgen"), p.get(0));
		assertTrue(p.get(1).contains("Jugend") && p.get(1).contains("Schröder, Anna-Lena"), p.get(1));
		// The title-and-date header is checked on page 2 to show that it repeats on each class
		// page.
		assertTrue(p.get(1).contains(msg("PDFTechnicalCheck.title") + " - " + date()), p.get(1));
	}

	@Test
	void startTimeListsAreSortedByTimeAndByNumber() throws Exception {
		// Numbers and times run opposite to the input order: Öztürk has number 1 and the earlier
		// time, so both lists should put her first.
		tc.addParticipant("Jürgen", "Müller", 2, 1, true).setStartTime("09:01:30");
		tc.addParticipant("Zoë", "Öztürk", 1, 1, true).setStartTime("09:00:00");
		tc.addParticipant("Ohne", "Zeit", 3, 1, true);
		// names is indexed by list type 1 and 2; the loop never uses index 0.
		String[] names = { msg("UIParticipants.name"), msg("PDFStartTimes.file"), msg("PDFGenerator.no") };
		String byTime = null, byNumber = null;
		for (int type = 1; type <= 2; type++) {
			PDFStartTimes st = new PDFStartTimes(type);
			st.initialize();
			// PDFStartTimes keeps its FPDF in the private field "pdf", which pages needs in order
			// to write the built document.
			Field f = PDFStartTimes.class.getDeclaredField("pdf");
			f.setAccessible(true);
			String t = pages(msg("PDFStartTimes.file") + "_" + names[type].toLowerCase() + ".pdf", (FPDF) f.get(st),
					() -> st.createDocument(null)).get(0);
			if (type == 1)
				byTime = t;
			else
				byNumber = t;
		}
		assertTrue(byTime.indexOf("09:00:00") < byTime.indexOf("09:01:30"), byTime);
		assertTrue(byTime.indexOf("Öztürk, Zoë") < byTime.indexOf("Müller, Jürgen"), byTime);
		// Zeit has no start time, so the time-ordered list must leave him out.
		assertFalse(byTime.contains("Zeit, Ohne"), "only riders with a start time: " + byTime);
		assertTrue(byNumber.contains(msg("PDFStartTimes.ctrlList")), byNumber);
		assertTrue(byNumber.indexOf("Öztürk, Zoë") < byNumber.indexOf("Müller, Jürgen"), byNumber);
	}
}
