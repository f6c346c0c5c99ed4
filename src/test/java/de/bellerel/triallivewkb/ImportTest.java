/*
 * Tests loading participants from a CSV file. Each test writes a file under the exports folder in
 * a chosen charset and runs Import.importData through TestCompetition.answering. The answers are
 * scripted: the chooser gets the file and the replace question gets its reply. The riders are then
 * read back through DBHandler.getRiders and checked field by field, together with class
 * membership, the layout slots of new classes and the program's log. Before each test, class 1 is
 * set up and the UI is built.
 */
package de.bellerel.triallivewkb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Loading participants from a CSV file (competition tab, "Load participants"). */
class ImportTest extends TestCompetition.PerTest {

	@BeforeEach
	void setUp() throws Exception {
		// Class 1 already exists when each import runs, so it becomes the target of the value E
		// and takes layout slot 0,0 ahead of any class the import creates.
		tc.addClass(1, "Expert", "blu");
		// Built before any import, because load passes TrialLiveWKB.frmTrialliveWKB to
		// Import.importData.
		tc.buildUI();
	}

	/** Picks the file in the chooser and answers "replace the riders?" with Yes (#0) or No (#1). */
	private List<String> load(String name, Charset cs, String replace, String... lines) throws Exception {
		Path csv = tc.root.resolve("exports").resolve(name);
		// Files.write puts each element on its own line in charset cs, so a test controls both the
		// encoding and the heading row.
		Files.write(csv, List.of(lines), cs);
		// The file chooser is answered with "file:" followed by the path, then the replace
		// question with the given answer.
		return TestCompetition.answering(() -> Import.importData(TrialLiveWKB.frmTrialliveWKB, false),
				"file:" + csv, replace);
	}

	/** The riders as the program reads them back from the databases. */
	private static Participant rider(String lastName) {
		// Linear search that returns the first rider with that exact last name; null when there is
		// none, which the replace test relies on.
		for (Participant p : DBHandler.getRiders())
			if (p.getLastName().equals(lastName))
				return p;
		return null;
	}

	private String log() throws Exception {
		// Read as UTF-8 so the error lines can be matched against the formatted bundle messages.
		return Files.readString(tc.root.resolve("log").resolve("trial-live.log"), StandardCharsets.UTF_8);
	}

	@Test
	void shuffledLocalisedHeadingsMapToTheirColumns() throws Exception {
		// The club is registered before the import, and the getClub check expects its name
		// unchanged.
		TrialLiveWKB.addClub("MSC Test e.V.");
		load("riders.csv", StandardCharsets.ISO_8859_1, "#1",
				"Start time;Club;First name;Class;YOB;Last name;Start number;E-mail",
				"9.30;MSC Test e.V.;Anna;1;2001;Berger;11;anna@example.org",
				"10:00;MSC Test e.V.;Bernd;1;1999;Claus;12;");
		Participant a = rider("Berger");
		assertEquals("Anna", a.getFirstName());
		assertEquals(11, a.getNumber());
		assertEquals(1, a.getCompetitionClass());
		assertEquals("MSC Test e.V.", a.getClub());
		assertEquals(2001, a.getYob());
		assertEquals("anna@example.org", a.getEmail());
		// A start time of 9.30 with a dot is stored as 9:30:00, and 10:00 gains seconds as
		// 10:00:00.
		assertEquals("9:30:00", a.getStartTime());
		assertEquals("10:00:00", rider("Claus").getStartTime());
		// Both imported riders are listed among class 1's participant ids, not only marked with
		// the class number.
		assertEquals(2, tc.competition.getCompetitionClass(1).getParticipantIds().size());
	}

	@Test
	void missingColumnsAndGermanHeadingsWithCommas() throws Exception {
		// no start number, no club; a class number not yet set up creates that class, a class
		// short name picks that class, an unknown one none
		load("riders.csv", StandardCharsets.ISO_8859_1, "#1",
				"Nachname,Vorname,Klasse",
				"Gross,Gustav,5",
				"Ernst,Emil,6",
				"Haas,Hanna,",
				"Kurz,Karl,E",
				"Zorn,Zoe,ZZ");
		// E is no class number, so it resolves by name to the existing class 1.
		assertEquals(1, rider("Kurz").getCompetitionClass());
		assertEquals(-1, rider("Zorn").getCompetitionClass());
		for (CompetitionClass c : tc.competition.getCompetitionClasses())
			assertFalse(c.getParticipantIds().contains(rider("Zorn").getId()), c.getName());
		// Without a start number column, the number is -1.
		assertEquals(-1, rider("Gross").getNumber());
		assertEquals(5, rider("Gross").getCompetitionClass());
		// each new class takes its own free slot of the layout
		List<String> slots = new ArrayList<>();
		for (CompetitionClass c : DBHandler.getClasses())
			slots.add(c.getRow() + "," + c.getColumn());
		// Classes 1, 5 and 6 are expected in that order in slots 0,0, 0,1 and 0,2, so each class
		// created by the import takes the next free column.
		assertEquals(List.of("0,0", "0,1", "0,2"), slots);
		assertEquals("Hanna", rider("Haas").getFirstName());
		// An empty class cell still imports the rider, but with class -1.
		assertEquals(-1, rider("Haas").getCompetitionClass());
	}

	@Test
	void badLinesAreReportedAndTheRestIsImported() throws Exception {
		load("riders.csv", StandardCharsets.ISO_8859_1, "#1",
				"First name;Last name;Start number;E-mail;Postcode",
				"Carla;Dorn;x7;carla-at-example;ab12",
				"Hanna;Haas;8;hanna@example.org;12345;one cell too many",
				";;9;;",
				"Ida;Iske;10;;");
		Participant c = rider("Dorn");
		// The invalid number x7 becomes -1 and the invalid e-mail becomes empty, yet the rider is
		// still imported.
		assertEquals(-1, c.getNumber());
		assertEquals("", c.getEmail());
		assertEquals(8, rider("Haas").getNumber());
		assertEquals(10, rider("Iske").getNumber());
		// Three riders remain: the row with no names is dropped, while Haas's row with one cell
		// too many is still taken.
		assertEquals(3, DBHandler.getRiders().size());
		String log = log();
		// Data lines are counted from 1 after the heading, so Dorn's line is 1 and the failing
		// columns follow in German.
		assertTrue(log.contains(String.format(TestCompetition.msg("Participant.errLoad"), 1)
				+ " (Startnummer, E-Mail, PLZ)"), log);
		// The dropped nameless row is reported with errLoad2 and its line number, 3.
		assertTrue(log.contains(String.format(TestCompetition.msg("Participant.errLoad2"), 3)), log);
	}

	@Test
	void utf8WithByteOrderMarkAndLatin1AreBothRead() throws Exception {
		load("bom.csv", StandardCharsets.UTF_8, "#1", "\uFEFFFirst name;Last name", "Jörg;Müller");
		// This load also answers No, so it adds to the first import; both riders must then be
		// found.
		load("latin1.csv", StandardCharsets.ISO_8859_1, "#1", "First name;Last name", "Björn;Sörensen");
		assertEquals("Jörg", rider("Müller").getFirstName());
		assertEquals("Björn", rider("Sörensen").getFirstName());
	}

	@Test
	void yesReplacesTheRidersAndCancelChangesNothing() throws Exception {
		tc.addParticipant("Old", "Rider", 1, 1, false);
		// The answer #2 imports nothing and leaves the existing rider in place.
		load("riders.csv", StandardCharsets.ISO_8859_1, "#2", "First name;Last name", "New;Rider2");
		assertNull(rider("Rider2"));
		assertFalse(DBHandler.getRiders().isEmpty());
		// Yes (#0) removes the rider added before and keeps only the imported one.
		load("riders.csv", StandardCharsets.ISO_8859_1, "#0", "First name;Last name", "New;Rider2");
		assertNull(rider("Rider"));
		assertEquals("New", rider("Rider2").getFirstName());
	}
}
