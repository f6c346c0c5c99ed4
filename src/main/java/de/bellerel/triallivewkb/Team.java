package de.bellerel.triallivewkb;

import java.util.ArrayList;

/**
 * This class represents a team of riders and encapsulated access to the data
 * for the application using teams of participants to store and display the participant data.
 */
public class Team {
	private String name;
	private ArrayList<Integer> members = new ArrayList<Integer>();
	
	public Team(String n) {
		name = n;
		members = new ArrayList<Integer>();
	}
	
	/**
	 * Adds a participant (by SNO) to the team
	 * @param member the identification number of the participant.
	 */
	void add(final int member) {
		// Duplicates are ignored, so the members stay unique in insertion order. Integer == int
		// unboxes, so values are compared.
		for(int i = 0; i < members.size(); i++) {
			if(members.get(i) == member) return;
		}
		members.add(member);
	}
	
	/**
	 * Removes the single matching start number. An unknown number is ignored.
	 */
	void delete(final int member) {
		for(int i = 0; i < members.size(); i++) {
			if(members.get(i) == member) {
				members.remove(i);
				return;
			}
		}
	}
	
	/**
	 * Returns the team name
	 * @return Team name
	 */
	public String getName() {
		return name;
	}
	/**
	 * Returns the current team size.
	 * @return team size
	 */
	public int getSize() {
		return members.size();
	}
	/**
	 * Returns a team member from the current team.
	 * @param row number of the member to return.
	 * @return a (String) member representation.
	 */
	public String getMember(int row) {
		// row indexes members in insertion order. TrialLiveWKB.competition must already be loaded.
		Participant p = TrialLiveWKB.competition.getParticipantMgr().getParticipant(members.get(row));
		CompetitionClass cls = TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass());
		return p.getName() + " (" + p.getNumber() + " / " + cls.getName() + ")";
	}
}
