/*
 * Holds one trial section with optional coordinates and writes it as an XML fragment that also
 * lists the classes using it; coordinates count as set only when both are positive.
 */
package de.bellerel.triallivewkb;

public class Section {

	int id;
	int number;
	String name;
	String description;
	/**
	 * Boxed types, though the constructor always fills them from primitive floats.
	 */
	Float latitude;
	Float longitude;

	public Section(int id, String name, String description, float longitude, float latitude, int number) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.description = description;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getId() {
		return id;
	}

	public int getNumber() {
		return number;
	}
	
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getGeo() {
		if (latitude > 0 && longitude > 0) {
			return latitude + "," + longitude;
		}
		return "";
	}

	String createXml() {
		StringBuilder cnames = new StringBuilder("");
		for (int i = 0; i < TrialLiveWKB.competition.getCompetitionClasses().size(); i++) {
			CompetitionClass competitionClass = TrialLiveWKB.competition.getCompetitionClasses().get(i);
			// Each class's section flags are indexed by this section's id; e.g. classes A and B
			// give "A, B, ", which is cut to "A, B" at the last comma below.
			if (competitionClass.getSections()[id]) {
				cnames.append(competitionClass.getShortName() + ", ");
			}
		}
		StringBuilder xml = new StringBuilder("<s id=\"" + id + "\">");
		xml.append("<n>" + TrialLiveUtil.escapeXml(name) + "</n>");
		xml.append("<no>" + number + "</no>");
		xml.append("<d>" + TrialLiveUtil.escapeXml(description) + "</d>");
		if (cnames.length() == 0) {
			xml.append("<cls/>");
		} else {
			xml.append("<cls>" + cnames.substring(0, cnames.lastIndexOf(",")) + "</cls>");
		}
		if (latitude > 0 && longitude > 0) {
			xml.append("<l>" + latitude + "," + longitude + "</l>");
		} else {
			xml.append("<l/>");
		}
		xml.append("</s>");
		return xml.toString();
	}
}
