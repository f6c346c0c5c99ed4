/*
 * Stores riders, bikes and clubs through DBHandler and reads them back after the databases are
 * reopened. Every test starts from a competition with class 1. roundTrip sets what the tabs set,
 * and assertRoundTrip checks it on a fresh comp.db and on one whose driveratcomp table lacks two
 * columns.
 */
package de.bellerel.triallivewkb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DBHandlerTest extends TestCompetition.PerTest {

	@BeforeEach
	void setUp() throws Exception {
		tc.addClass(1, "Expert", "blu");
	}

	/** Sets what the entry and payment tabs set, then reopens the databases and loads the riders. */
	private Participant roundTrip() {
		Participant p = tc.addParticipant("Max", "Muster", 12, 1, false);
		p.setStatus(ParticipantStatus.READY2GO);
		p.setPayment(25.5f);
		p.setStartTime("09:30:00");
		p.setOnlineRegistration("2024-05-01 web");
		p.setScoringInfo("[{\"champ\":\"Cup\",\"cat\":\"A\",\"no\":12}]");
		TestCompetition.reconnect(tc.path.toString());
		List<Participant> riders = DBHandler.getRiders();
		assertEquals(1, riders.size());
		return riders.get(0);
	}

	private static void assertRoundTrip(Participant r) {
		assertEquals(12, r.getNumber());
		assertEquals(ParticipantStatus.READY2GO, r.getStatus());
		assertEquals(25.5f, r.getPayment());
		assertEquals("09:30:00", r.getStartTime());
		assertEquals("2024-05-01 web", r.getOnlineRegistration());
		// This is true only if the JSON scoring info written above came back intact, with
		// championship Cup and category A.
		assertTrue(r.isScored("Cup", "A"));
	}

	@Test
	void riderAtCompetitionSurvivesReopening() {
		assertRoundTrip(roundTrip());
	}

	@Test
	void olderCompDbGetsOnlineRegAndScoringInfoColumns() throws Exception {
		// a comp.db of a version before driveratcomp had onlinereg and scoringinfo
		DBHandler.disconnectComp();
		// The comp database is closed first, so this plain JDBC connection alters the file while
		// DBHandler does not hold it open.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + tc.path.resolve("comp.db"));
				Statement s = c.createStatement()) {
			s.executeUpdate("ALTER TABLE driveratcomp DROP COLUMN scoringinfo");
			s.executeUpdate("ALTER TABLE driveratcomp DROP COLUMN onlinereg");
		}
		// Both databases are connected again as on opening, and roundTrip can only pass if the two
		// dropped columns exist once more.
		DBHandler.connectChampionshipDB(tc.path.toString());
		DBHandler.connectCompDB(tc.path.toString());
		assertRoundTrip(roundTrip());
	}

	@Test
	void deleteBikeKeepsClubOfSameName() {
		// A bike and a club share a name, so deleting the bike must drop it from the database and
		// the in-memory list while the club stays in both.
		TrialLiveWKB.addBike("Beta");
		TrialLiveWKB.addClub("Beta");
		TrialLiveWKB.deleteBike("Beta");
		assertFalse(DBHandler.getBikes().contains("Beta"));
		assertFalse(TrialLiveWKB.bikes.contains("Beta"));
		assertTrue(DBHandler.getClubs().contains("Beta"));
		assertTrue(TrialLiveWKB.clubs.contains("Beta"));
	}
}
