package de.bellerel.triallivewkb;

import static de.bellerel.triallivewkb.TestCompetition.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules behind the ranks: totals, tie breaks, tie rules, time penalties, penalties, out reasons, rating factors. */
class RankingTest extends TestCompetition.PerTest {

	CompetitionClass cc;

	@BeforeEach
	void setUp() throws Exception {
		cc = tc.addExpertClass();
	}

	/** Start numbers in the order of the class table (pages, reports). */
	List<Integer> order() {
		List<Integer> numbers = new ArrayList<>();
		for (Participant p : cc.getValidParticipantsSorted())
			numbers.add(p.getNumber());
		return numbers;
	}

	static int rank(Participant p) {
		return p.getResults().getRank();
	}

	@Test
	void equalTotalsAreSplitByMoreCleansThenMoreOnes() {
		// all have 6 points: cleans 2, 1, 0, 0; ones -, -, 3, 2
		save(tc.rider("A", 1), 0, 0, 0, 3, 3);
		save(tc.rider("B", 2), 0, 0, 1, 2, 3);
		save(tc.rider("C", 3), 0, 1, 1, 2, 2);
		save(tc.rider("D", 4), 0, 1, 1, 1, 3);
		assertEquals(List.of(1, 2, 4, 3), order());
		assertEquals(3, rank(TrialLiveWKB.competition.getStarter(4)));
		assertEquals(4, rank(TrialLiveWKB.competition.getStarter(3)));
	}

	@Test
	void tieRulesOfTheCompetitionDecideEqualResults() {
		Participant gina = tc.rider("Gina", 2);
		Participant dora = tc.rider("Dora", 3);
		Participant anna = tc.rider("Anna", 1);
		int[][] g = { { 0, 0, 0, 0 }, { 2, 2, 1, 1 }, { 1, 1, 1, 1 } };
		int[][] d = { { 2, 2, 1, 1 }, { 0, 0, 0, 0 }, { 1, 1, 1, 1 } };
		for (int lap = 0; lap < 3; lap++) {
			save(gina, lap, g[lap]);
			save(dora, lap, d[lap]);
			save(anna, lap, 1, 1, 1, 1);
		}
		gina.getResults().isInTime("9:58:00");
		dora.getResults().isInTime("9:55:00");
		anna.getResults().isInTime("9:50:00");
		// rule, then the ranks of Gina, Dora and Anna as the settings tab leaves them
		int[][] expected = { { 0, 1, 1, 3 }, { 1, 1, 2, 3 }, { 2, 2, 1, 3 }, { 3, 2, 1, 3 } };
		for (int[] e : expected) {
			TrialLiveWKB.competition.setBehaviorWhenEqual(e[0]);
			TrialLiveWKB.competition.getCCManager().updateRanks();
			assertEquals(e[1], rank(gina), "rule " + e[0]);
			assertEquals(e[2], rank(dora), "rule " + e[0]);
			assertEquals(e[3], rank(anna), "rule " + e[0]);
		}
		// the time rule needs both times: without Gina's the tie stays
		gina.getResults().isInTime("");
		TrialLiveWKB.competition.getCCManager().updateRanks();
		assertEquals(rank(gina), rank(dora));
	}

	@Test
	void finishTimePenaltyCountsStartedMinutesWithinTheGracePeriod() {
		Participant anna = tc.rider("Anna", 1);
		Results r = anna.getResults();
		assertTrue(r.isInTime("9:59:59"));
		assertEquals(0f, r.getTimePenalty(false));
		assertFalse(r.isInTime("10:00:01"));
		assertEquals(1f, r.getTimePenalty(false));
		// the settings tab's penalty per minute
		DBHandler.updateFloatField("settings", "timepenalty", 0.5f);
		r.isInTime("10:04:30");
		assertEquals(2.5f, r.getTimePenalty(false));
		assertEquals(OutReason.NONE, r.getOutReason());
		// more minutes than the grace period (20): out, the penalty stops at 20 minutes
		r.isInTime("10:21:00");
		assertEquals(10f, r.getTimePenalty(false));
		assertEquals(OutReason.OUT, r.getOutReason());
		// the rider's own start time wins over the class start
		r.setOutReason(OutReason.NONE);
		anna.setStartTime("09:10:00");
		assertTrue(r.isInTime("10:09:00"));
		// a grace period of 999 turns time penalties off
		DBHandler.updateIntField("settings", "karenz", 999);
		assertTrue(r.isInTime("11:30:00"));
		assertEquals(0f, r.getTimePenalty(false));
	}

	@Test
	void penaltiesDecideTheRankAndBikeTrialSubtractsThem() {
		Participant x = tc.rider("X", 1);
		Participant y = tc.rider("Y", 2);
		for (int lap = 0; lap < 3; lap++) {
			save(x, lap, 1, 1, 1, 1);
			save(y, lap, 0, 0, 1, 1);
		}
		assertEquals(1, rank(y));
		y.getResults().setPenalty(7);
		assertEquals(List.of(1, 2), order());
		assertEquals(13f, y.getResults().getTotalPoints());
		// bike trial: more points rank first, penalties are taken off
		TrialLiveWKB.competition.setType("bt");
		for (int lap = 0; lap < 3; lap++) {
			save(x, lap, 60, 60, 50, 40);
			save(y, lap, 60, 60, 60, 40);
		}
		y.getResults().setPenalty(0);
		assertEquals(List.of(2, 1), order());
		y.getResults().setPenalty(40);
		assertEquals(List.of(1, 2), order());
		assertEquals(620f, y.getResults().getTotalPoints());
	}

	@Test
	void withoutThePredictionMoreLapsGoneRankFirst() {
		TrialLiveWKB.competition.setPrediction(false, false);
		Participant a = tc.rider("A", 1);
		Participant b = tc.rider("B", 2);
		save(a, 0, 3, 3, 0, 0);
		save(a, 1, 3, 3, 0, 0);
		save(b, 0, 1, 0, 0, 0);
		save(b, 1, 0, 0, 0, 0);
		save(b, 2, 0, 0, 0, 0);
		assertEquals(List.of(2, 1), order());
		assertEquals(1, rank(b));
		// bike trial: more points rank first, more laps still before them
		TrialLiveWKB.competition.setType("bt");
		save(a, 0, 60, 60, 60, 60);
		save(b, 0, 10, 0, 0, 0);
		assertEquals(List.of(2, 1), order());
	}

	@Test
	void ridersOutTakeNoRankAndTheClassifiedCloseUp() {
		Participant dsq = tc.rider("Dsq", 1);
		Participant b = tc.rider("B", 2);
		Participant c = tc.rider("C", 3);
		Participant exc = tc.rider("Exc", 4);
		Participant dns = tc.rider("Dns", 5);
		for (int lap = 0; lap < 3; lap++) {
			save(dsq, lap, 0, 0, 0, 0);
			save(b, lap, 0, 1, 0, 0);
			save(c, lap, 0, 1, 1, 0);
		}
		save(exc, 0, 0, 0, 0, 0);
		dsq.getResults().setOutReason(OutReason.DISQUALIFIED);
		exc.getResults().setOutReason(OutReason.EXCUSED);
		dns.getResults().setOutReason(OutReason.NOT_STARTED);
		assertEquals(1, rank(b));
		assertEquals(2, rank(c));
		assertEquals(0, rank(dsq));
		assertEquals(0, rank(exc));
		// classified first, then by out reason: excused, not started, disqualified
		assertEquals(List.of(2, 3, 4, 5, 1), order());
		// back in the race, the rider takes the place again
		dsq.getResults().setOutReason(OutReason.NONE);
		assertEquals(1, rank(dsq));
		assertEquals(2, rank(b));
	}

	@Test
	void ratingFactorComesFromTheScoringClassWhoseRangesHoldTheStartNumber() {
		// rows title:class:description:colour:ranges:numbers::factor, with ranges as the scoring dialog takes them
		Scoring s = new Scoring(1, "Südcup", "WSC", "", "", "", "", "Masters:1::gelb:1-20,35:::1.5;Hobby:2::blau:40:::0.5", false);
		assertEquals(List.of(1.5f, 1.5f, 0.5f, 1f), List.of(s.getRatingfactor(7), s.getRatingfactor(35), s.getRatingfactor(40),
				s.getRatingfactor(30)));
	}
}
