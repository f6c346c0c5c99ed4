package de.bellerel.triallivewkb;

public class Scoring {
	static final int DAY_SCORES = 99;
	static final int E_ONLY=199;
	private int id;
	private String title;
	private String shortTitle;
	private String description;
	private int lowerLimit;
	private int upperLimit;
	private String icon;
	private String rpointsStr;
	private int[] scoringPoints;
	private String[][] classes; //title:competitionClassId:description:color:startNumberRanges:startNumbers::ratingFactor:shownClassId
	private String classesStr;
	private boolean blockRegistration;

	Scoring(int id, String title, String shortTitle, String description, String range, String icon, String rpointsstr,
			String classesstr, boolean blockRegistration) {
		this.id = id;
		this.title = title;
		this.shortTitle = shortTitle;
		this.description = description;
		this.icon = icon;
		this.blockRegistration = blockRegistration;
		setRange(range);
		setRPStr(rpointsstr);
		// classesstr must not be null; a blank string leaves no classes, so every lookup falls
		// back to defaults.
		if (!classesstr.isBlank()) {
			classesStr = classesstr;
			String[] rows = classesStr.split(";");
			// Every row gets exactly 9 columns; missing trailing columns become "" so callers can
			// test length() without null checks, but rows with fewer than 4 columns throw.
			classes = new String[rows.length][9];
			for (int i = 0; i < rows.length; i++) {
				String[] cols = rows[i].split(":");
				int numberCols = cols.length;
				classes[i][0] = cols[0]; //title
				classes[i][1] = cols[1]; //competition mgr class id
				classes[i][2] = cols[2]; //description
				classes[i][3] = cols[3]; //color
				classes[i][4] = (numberCols>4)?cols[4]:""; //start-number ranges
				classes[i][5] = (numberCols>5)?cols[5]:""; //start-numbers
				classes[i][6] = (numberCols>6)?cols[6]:"";
				classes[i][7] = (numberCols>7)?cols[7]:""; //rating factor
				classes[i][8] = (numberCols>8)?cols[8]:""; //Competition class id shown for matching start numbers

			}
		} else {
			classes = new String[0][0];
			classesStr = "";
		}
	}

	public int getId() {
		return id;
	}

	/**
	 * 
	 * @param sClassId
	 * @return class title and description or "" if not found
	 */
	public String getClassTitle(String sClassId) {
		for (int i = 0; i < classes.length; i++) {
			if (classes[i][1].equals(sClassId)) {
				return classes[i][0] + " - " + classes[i][2];
			}
		}
		return "";
	}

	/**
	 * Get rating factor for a start number
	 * 
	 * @param startNumber
	 * @return rating factor, 1 if none defined
	 */
	public float getRatingfactor(int startNumber) {
		float ratingFactor = 1f;
		boolean matched = false;
		// A class matches by its range or, failing that, by its start-number list; the first
		// matching row wins, so row order decides the factor when rows overlap.
		for (int i = 0; i < classes.length; i++) {
			if (classes[i][4].length() > 0) {
				//Ranges of start numbers, each a single number or "a-b", e.g. "1-20,35"
				boolean inRange = false;
				for (String range : classes[i][4].split(",")) {
					int[] limits = TrialLiveUtil.convertToInt(range.split("-"));
					inRange |= startNumber >= limits[0] && startNumber <= limits[limits.length - 1];
				}
				if (inRange) {
					//Within range
					matched = true;
					//Check that start number is not defined as a regular start (class)
					int[] startNumbers = TrialLiveUtil.convertToInt(classes[i][5].split(","));
					for (int j = 0; j < startNumbers.length; j++) {
						if (startNumbers[j] == startNumber) {
							matched = false;
							break;
						}
					}
				}
			}
			// matched is never reset between rows, so once a row matched the loop has already
			// stopped at the break below; a range hit vetoed by the start-number list falls
			// through to the plain list check, which then matches the same row.
			if (!matched) {
				//Do check on start number
				int[] classNumbers = TrialLiveUtil.convertToInt(classes[i][5].split(","));
				for (int k = 0; k < classNumbers.length; k++) {
					if (classNumbers[k] == startNumber) {
						matched = true;
						break;
					}
				}
			}
			if (matched) {
				//Yep. we have it
				if (classes[i][7].length() > 0) {
					ratingFactor = Float.parseFloat(classes[i][7]);
				}
				break;
			}
		}

		return ratingFactor;
	}

	public String[] getClassIdAndColor(int sn) {
		if (sn <= 0) {
			return new String[] { "0", "si" };
		}
		Participant p = TrialLiveWKB.competition.getParticipantMgr().getParticipantByStartnumber(sn);
		if (p == null) {
			return new String[] { "0", "si" };
		}
		String[] foundClassName = new String[] { "0", "si" };
		boolean createdClass = false;
		for (int i = 0; i < classes.length; i++) {
			createdClass = false;
			// As in getRatingfactor, the ranges are comma-separated and each may be a single
			// number or "a-b", e.g. "1-20,35" covers 1..20 and 35.
			if (classes[i][4].length() > 0) {
				String[] limitsStr = classes[i][4].split(",");
				int[] limits1 = new int[limitsStr.length];
				int[] limits2 = new int[limitsStr.length];
				if (limitsStr.length > 0) {
					for (int j = 0; j < limitsStr.length; j++) {
						if (limitsStr[j].contains("-")) {
							int[] limits = TrialLiveUtil.convertToInt((limitsStr[j].split("-")));
							limits1[j] = limits[0];
							limits2[j] = limits[1];
						} else {
							limits1[j] = Integer.parseInt(limitsStr[j]);
							limits2[j] = Integer.parseInt(limitsStr[j]);
						}
						if (sn >= limits1[j] && sn <= limits2[j]) {
							createdClass = true;
							break;
						}

					}
				}

			}
			if (!createdClass) {
				//Check by class
				String[] startNumbers = classes[i][5].split(",");
				int[] number = TrialLiveUtil.convertToInt(startNumbers);
				for (int j = 0; j < number.length; j++) {
					if (number[j] == sn) {
						createdClass = true;
						break;
					}
				}
			}
			// A match only counts when column 8 is set; otherwise the next row is checked on its
			// own. If no row supplies an id, the participant's own class is used, unless the last
			// row matched, which leaves "0","si".
			if (createdClass && classes[i][8].length() > 0) {
				foundClassName = new String[] { classes[i][8], classes[i][3] };
				break;
			}
		}
		//No specific classes defined
		if (!createdClass) {
			int classId = p.getCompetitionClass();
			foundClassName = new String[] { classId + "",
					TrialLiveWKB.competition.getCompetitionClass(classId).getColor() };
		}

		return foundClassName;
	}

	public String getTitle() {
		return title;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	int[] getScoringPoints() {
		return scoringPoints;
	}

	void setName(String name) {
		this.title = name;
	}

	void setDescription(String description) {
		this.description = description;
	}

	void setIcon(String icon) {
		this.icon = icon;
	}

	void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	void setRPStr(String rpStr) {
		rpointsStr = rpStr;
		// An empty string leaves scoringPoints null; callers of getScoringPoints must handle that.
		if (rpStr.length() == 0) {
			scoringPoints = null;
			return;
		}
		scoringPoints = TrialLiveUtil.convertToInt((rpointsStr.split(",")));
	}

	void setId(int id) {
		this.id = id;
	}

	void setRange(String range) {
		// Defaults 0..100 are kept when range is null or empty, e.g. "6-12" or "6,12" give 6 and
		// 12.
		lowerLimit = 0;
		upperLimit = 100;
		if (range == null || range.length() == 0) {
			return;
		}
		String[] limits = range.replace("-", ",").split(",");
		// split always yields at least one element, so a range with a single number keeps the
		// defaults.
		if (limits.length > 1) {
			lowerLimit = Integer.parseInt(limits[0]);
			upperLimit = Integer.parseInt(limits[1]);
		}
	}

	int getLowerLimit() {
		return lowerLimit;
	}

	int getUpperLimit() {
		return upperLimit;
	}

	public String getScoringPointsStr() {
		return rpointsStr;
	}

	public String getAgeRange() {
		return "" + lowerLimit + "," + upperLimit;
	}

	String getClassesStr() {
		return classesStr;
	}

	/**
	 * ranges must have at least classes.length entries; each becomes column 4 of its row, and
	 * classesStr is rebuilt in the same 9-column, ';'-terminated layout the constructor parses.
	 */
	public void updateRanges(String[] ranges) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < classes.length; i++) {
			sb.append(classes[i][0] + ":");
			sb.append(classes[i][1] + ":");
			sb.append(classes[i][2] + ":");
			sb.append(classes[i][3] + ":");
			classes[i][4] = ranges[i];
			sb.append(classes[i][4] + ":");
			sb.append(classes[i][5] + ":");
			sb.append(classes[i][6] + ":");
			sb.append(classes[i][7] + ":");
			sb.append(classes[i][8] + ";");

		}
		classesStr = sb.toString();
	}

	String[][] getClasses() {
		return classes;
	}

	public boolean getBlockregistration() {
		return blockRegistration;
	}

}
