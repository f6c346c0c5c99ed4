/*
 * Holds one trial competition's settings in memory: names, championship code, type, region,
 * contact numbers, favorite titles, scorings and sections. It also holds the class and participant
 * managers and grids that place class ids by row and column, one main grid and three favorite
 * grids. Several setters write the new value to the local database through DBHandler, and some
 * also post it to the server when TrialLiveWKB.isOnline is set. updateRemote serializes the
 * settings to XML and posts them to init.php; initialize and initialUpload chain that upload with
 * the managers' own uploads. Most methods that touch classes dereference ccMgr, so
 * setCompetitionClasses must run before them.
 */
package de.bellerel.triallivewkb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;

public class Competition {
	/**
	 * Row count of both grid kinds; setLayout and setFavLayout only look up class ids 1 to
	 * MAX_CLASSES, so a class with a higher id is never placed.
	 */
	public static int MAX_CLASSES = 20;
	public static int MAX_SECTIONS = 20;
	public static int MAX_LAPS = 5;
	public static int MAX_FAULTS_OR_GATES = 7;
	protected static final String compDir = "comp/";
	/**
	 * Column count of the grid arrays; a class whose row or column lies outside these bounds makes
	 * setLayout or setFavLayout throw ArrayIndexOutOfBoundsException.
	 */
	static final int MAX_COLUMNS = 4;
	private String name;
	private String club;
	private String type;
	private boolean isFT;
	private int behaviorWhenEqual;
	private String date;
	private String description;
	private boolean prediction;
	private String startTime;
	private String u18icon;
	private String phone;
	private String phoneRK;
	private String phoneDL;
	private String favTitle1;
	private String favTitle2;
	private String favTitle3;
	private ArrayList<Scoring> scorings;
	private int maxTimeInSection;
	private String pathName;
	private int maxPoints;
	boolean hasOnlineRegisteredParticipants;
	private ParticipantManager participantMgr;
	private CompetitionClassManager ccMgr;
	private ArrayList<Section> sections;
	protected boolean createTimetable;
	/**
	 * Indexed as layout[row][column]; a cell holds a class id or -1 when free.
	 */
	private int[][] layout;
	/**
	 * Indexed as favLayout[favorite][row][column] for three favorites; the constructor leaves
	 * these cells at 0 until setFavLayout fills them with -1 and ids.
	 */
	private int[][][] favLayout;
	/**
	 * Starts at 3 and is only ever raised by setLayout, never lowered; it is the scan width of
	 * getNextFreeSlot.
	 */
	private int maxColsLayout;
	private int[] maxColsFavLayout;
	private String dirname;
	private boolean keyIsExpired;
	private String championship;
	private String location;
	private String region;

	Competition(String name, String championship, String description, String club, String location,
			String date, String type, String region, String startTime, int maxTimeInSection, int behaviorWhenEqual,
			int pred, String u18Icon, String phone, String phoneRK, String phoneDL, String favTitle1,
			String favTitle2, String favTitle3) {
		this.name = name;
		// Keeps only the text before the first comma, so "nbay,x" is stored as "nbay", which
		// getLastDigit can match.
		if (championship.contains(",")) {
			this.championship = championship.substring(0, championship.indexOf(","));
		} else {
			this.championship = championship;
		}
		this.description = description;
		this.club = club;
		this.location = location;
		this.date = date;
		this.type = type;
		// A null region becomes "r"; isInternational is true only for "i".
		this.region = region == null ? "r" : region;
		this.isFT = type.equals("bt");
		this.startTime = startTime;
		this.maxTimeInSection = maxTimeInSection;
		this.behaviorWhenEqual = behaviorWhenEqual;
		// Only 1 turns prediction on; 0 or any other value leaves it off.
		this.prediction = pred == 1;
		this.u18icon = u18Icon;
		this.phone = phone;
		this.phoneRK = phoneRK;
		this.phoneDL = phoneDL;
		this.favTitle1 = favTitle1;
		this.favTitle2 = favTitle2;
		this.favTitle3 = favTitle3;
		this.maxColsLayout = 3;
		this.maxColsFavLayout = new int[] { 1, 1, 1 };
		layout = new int[MAX_CLASSES][MAX_COLUMNS];
		// free cells are -1, so getNextFreeSlot finds a place for the first class too
		for (int x = 0; x < MAX_CLASSES; x++)
			for (int y = 0; y < MAX_COLUMNS; y++)
				layout[x][y] = -1;
		favLayout = new int[3][MAX_CLASSES][MAX_COLUMNS];
		participantMgr = new ParticipantManager();
		scorings = new ArrayList<Scoring>();
	}
	
	/**
	 * Recomputes the bike-trial flag from type and sets the window icon named after the type, as
	 * setType does, but without writing to the database.
	 */
	public void initInternal() {
		isFT = type.equals("bt");
		TrialLiveWKB.setIcon("/" + type + ".png");
	}

	/**
	 * With no class manager set, a new empty list is returned so callers can iterate;
	 * getCompetitionClass and the other class lookups below have no such guard.
	 */
	ArrayList<CompetitionClass> getCompetitionClasses() {
		if (ccMgr == null) {
			return new ArrayList<CompetitionClass>();
		} else {
			return ccMgr.getCompetitionClasses();
		}
	}

	public CompetitionClassManager getCCManager() {
		return ccMgr;
	}

	CompetitionClass getCompetitionClass(int id) {
		return ccMgr.getCompetitionClass(id);
	}

	public ArrayList<Scoring> getScorings() {
		return scorings;
	}

	public ParticipantManager getParticipantMgr() {
		return participantMgr;
	}

	public Participant getStarter(int id) {
		return participantMgr.getStarter(id);
	}

	int getMaxCols() {
		return maxColsLayout;
	}
	
	void setMaxCols(int maxCols) {
		this.maxColsLayout = maxCols;
	}

	int getMaxColsFav(int fav) {
		return maxColsFavLayout[fav];
	}

	void setMaxColsFav(int fav, int maxCols) {
		// Clamps to at least one column, so setMaxColsFav(0, 0) stores 1.
		this.maxColsFavLayout[fav] = Math.max(1, maxCols);
	}

	int[][] getLayout() {
		return layout;
	}

	int[][] getFavLayout(int fav) {
		return favLayout[fav];
	}

	/**
	 * True as soon as any main-grid cell holds an id of 0 or more; both loops stop at the first
	 * hit.
	 */
	boolean hasLayout() {
		boolean hasLayout = false;
		for (int y = 0; y < MAX_COLUMNS; y++) {
			for (int x = 0; x < MAX_CLASSES; x++) {
				if (layout[x][y] > -1) {
					hasLayout = true;
					break;
				}
			}
			if (hasLayout) {
				break;
			}
		}
		return hasLayout;
	}

	int getMaxPoints() {
		return maxPoints;
	}

	public boolean getPrediction() {
		return prediction;
	}
	
	public int getBehaviorWhenEqual() {
		return behaviorWhenEqual;
	}
	
	void setBehaviorWhenEqual(int behaviorWhenEqual) {
		this.behaviorWhenEqual = behaviorWhenEqual;
	}

	public String getName() {
		// Returns "" for a null name, as getPathName, getClub and getDescription do for their
		// fields.
		if (name == null) {
			return "";
		} else {
			return name;
		}
	}
	
	void setName(String name) {
		this.name = name;
	}

	String getPathName() {
		if (pathName == null) {
			return "";
		} else {
			return pathName;
		}
	}
	
	void setPathName(String name) {
		pathName = name;
	}

	public String getClub() {
		if (club == null) {
			return "";
		} else {
			return club;
		}
	}
	
	void setClub(String name) {
		club = name;
	}

	/**
	 * The argument must not be null, since equals is called on it; the database is only written
	 * when the value changed, but the field is always set. The two setters below follow the same
	 * rule.
	 */
	void setPhone(String phone) {
		if (!phone.equals(this.phone)) {
			DBHandler.updateTextField("competition", "phone", phone);
		}
		this.phone = phone;
	}

	void setPhoneRK(String phoneRK) {
		if (!phoneRK.equals(this.phoneRK)) {
			DBHandler.updateTextField("competition", "phonerc", phoneRK);
		}
		this.phoneRK = phoneRK;
	}

	void setPhoneDL(String phoneDL) {
		if (!phoneDL.equals(this.phoneDL)) {
			DBHandler.updateTextField("competition", "phonelead", phoneDL);
		}
		this.phoneDL = phoneDL;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * Besides storing the type, this refreshes the bike-trial flag and the icon, and writes the
	 * type to the settings table.
	 */
	void setType(String type) {
		this.type = type;
		isFT = type.equals("bt");
		TrialLiveWKB.setIcon("/" + this.type + ".png");
		DBHandler.updateTextField("settings", "type", type);
	}

	public String getDescription() {
		if (description == null) {
			return "";
		} else {
			return description;
		}
	}
	
	void setDescription(String description) {
		this.description = description;
	}
	
	public String getStartTime() {
		return startTime;
	}
	
	void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public boolean isBikeTrial() {
		return isFT;
	}

	public String getDate() {
		return date;
	}

	void setDate(String date) {
		this.date = date;
	}

	/**
	 * The database is always updated; the server post to comp.php happens only when online and
	 * update is true. A negative transfer size means the post failed, and the message goes to the
	 * competition tab and the log.
	 */
	void setPrediction(boolean pred, boolean update) {
		this.prediction = pred;
		DBHandler.updateIntField("competition", "prediction", this.prediction ? 1 : 0);
		if (TrialLiveWKB.isOnline && update) {
			String data = "p=" + (this.prediction ? 1 : 0) + "&k=" + TrialLiveWKB.encodedKey;
			final long transferSize = TrialLiveUtil.sendHttpPost("comp.php", TrialLiveWKB.url, data,
					TrialLiveWKB.debugTransfer);
			if (transferSize < 0) {
				final String message = TrialLiveWKB.messages.getString("Competition.errPred");
				TrialLiveWKB.competitionTab.addInfo(message);
				TrialLiveUtil.writeLog("Competition", message);
			} else {
				TrialLiveWKB.updateTransfer(transferSize);
			}
		}
	}
	
	/**
	 * The value is saved locally first; the server post is skipped when offline.
	 */
	void setU18Icon(String icon) {
		u18icon = icon;
		DBHandler.updateTextField("competition", "u18icon", u18icon);
		if (!TrialLiveWKB.isOnline) {
			return;
		}
		String data = "";
		String uicon = icon;
		try {
			// For "J" the server gets an img tag instead of the letter, with localized alt text
			// and a picture path that holds the current language.
			if (u18icon.equals("J")) {
				uicon = "<img class=\"j\" alt=\"" + TrialLiveWKB.messages.getString("UIScoring.optJ")+ "\" src=\"/img/j_" + TrialLiveWKB.language + ".svg\">";
			}
			data = "ui=" + URLEncoder.encode(uicon, "UTF-8") + "&k=" + TrialLiveWKB.encodedKey;
		} catch (UnsupportedEncodingException e) {
			TrialLiveUtil.logError("Competition", "Fehler beim Kodieren des Symbols " + uicon, e);
		}
		final long transferSize = TrialLiveUtil.sendHttpPost("comp.php", TrialLiveWKB.url, data,
				TrialLiveWKB.debugTransfer);
		if (transferSize < 0) {
			// The error text is formatted with the teen age limit.
			final String message = String.format(TrialLiveWKB.messages.getString("Competition.errU18Sym"), TrialLiveWKB.teenLimit);
			TrialLiveWKB.competitionTab.addInfo(message);
			TrialLiveUtil.writeLog("Competition", message);
		} else {
			TrialLiveWKB.updateTransfer(transferSize);
		}
	}

	/**
	 * Sends settings, class data, the timetable and then class data through sendClassData;
	 * updateRemote returns early when offline, but the manager calls here run regardless.
	 */
	void initialize() {
		updateRemote();
		ccMgr.sendData();
		participantMgr.generateTimetableJSON(this);
		ccMgr.sendClassData();
	}

	String getPhone() { return phone; }
	String getPhoneRK() { return phoneRK; }
	String getPhoneDL() { return phoneDL; }
	
	/**
	 * Returns null for a negative index or one past the end instead of throwing.
	 */
	Scoring getScoring(int index) {
		if (index < 0) {
			return null;
		}
		if (index < scorings.size()) {
			return scorings.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Returns null for a blank name; otherwise the first scoring whose short title equals the name
	 * exactly, or null.
	 */
	Scoring getScoring(String name) {
		if (name.isBlank()) {
			return null;
		}
		for (int i = 0; i < scorings.size(); i++) {
			if (scorings.get(i).getShortTitle().equals(name)) {
				return scorings.get(i);
			}
		}
		return null;
	}

	/**
	 * Unlike getPathName, this returns the raw field, which may be null.
	 */
	String getXmlFilePath() {
		return pathName;
	}

	public String getU18Icon() {
		return u18icon;
	}

	/**
	 * Scans the main grid row by row over columns 0 to maxColsLayout - 1 and returns {row, column}
	 * of the first -1 cell, or {-1, -1} when none is free. With row 0 as [5, 7, -1] and
	 * maxColsLayout 3, the result is {0, 2}.
	 */
	int[] getNextFreeSlot(int maxCols) {
		int [] coords = { -1, -1 };
		for (int y = 0; y < MAX_CLASSES; y++) {
			for (int x = 0; x < maxColsLayout; x++) {
				if (layout[y][x] == -1) {
					coords[0] = y;
					coords[1] = x;
					return coords;
				}
			}
		}
		return coords;
	}
	
	/**
	 * Rebuilds the main grid and all three favorite grids; with sendData true, ccMgr.updateData
	 * runs four times.
	 */
	void setLayouts(boolean sendData) {
		setLayout(sendData);
		setFavLayout(0, sendData);
		setFavLayout(1, sendData);
		setFavLayout(2, sendData);
	}

	/**
	 * Clearing first drops classes that have moved or lost their place. A class with a negative
	 * row or column stays unplaced, and if two classes share a cell the one with the higher id
	 * wins.
	 */
	void setLayout(boolean sendData) {
		for (int y = 0; y < MAX_COLUMNS; y++) {
			for (int x = 0; x < MAX_CLASSES; x++) {
				layout[x][y] = -1;
			}
		}
		for (int i = 0; i < MAX_CLASSES; i++) {
			CompetitionClass cc = getCompetitionClass(i + 1);
			if (cc != null && cc.getRow() >= 0 && cc.getColumn() >= 0) {
				layout[cc.getRow()][cc.getColumn()] = cc.getId();
				// A class in column 3 raises the count to 4; removing it later does not lower it
				// again.
				maxColsLayout = Math.max(maxColsLayout, cc.getColumn() + 1);
			}
		}
		if (sendData) {
			ccMgr.updateData();
		}
	}

	/**
	 * Favorite index fav is 0 to 2 and matches classes whose favId is fav + 1.
	 */
	void setFavLayout(int fav, boolean sendData) {
		for (int y = 0; y < MAX_COLUMNS; y++) {
			for (int x = 0; x < MAX_CLASSES; x++) {
				favLayout[fav][x][y] = -1;
			}
		}
		// only classes assigned to this favorite that have participants are placed
		for (int i = 0; i < MAX_CLASSES; i++) {
			CompetitionClass cc = getCompetitionClass(i + 1);
			if (cc != null && cc.getFavId() == fav + 1 && cc.getRowFav() >= 0 && cc.getColFav() >= 0
					&& cc.getParticipantIds().size() > 0) {
				favLayout[fav][cc.getRowFav()][cc.getColFav()] = cc.getId();
				maxColsFavLayout[fav] = Math.max(maxColsFavLayout[fav], cc.getColFav() + 1);
			}
		}
		if (sendData) {
			ccMgr.updateData();
		}
	}

	/**
	 * Text fields are XML-escaped, while type, region, date, start time and icon go in unescaped.
	 * u18icon, the three phones and the first two favorite titles must be non-null, because
	 * isEmpty is called on them; an empty value gives a self-closing tag.
	 */
	private String createXml() {
		StringBuilder xmlData = new StringBuilder("<comp>");
		xmlData.append("<n>" + TrialLiveUtil.escapeXml(name) + "</n>");
		xmlData.append("<s>" + TrialLiveUtil.escapeXml(championship) + "</s>");
		xmlData.append("<c>" + TrialLiveUtil.escapeXml(club) + "</c>");
		xmlData.append("<typ>" + type + "</typ>");
		xmlData.append("<reg>" + region + "</reg>");
		xmlData.append("<rule>" + behaviorWhenEqual + "</rule>");
		// A negative time limit is sent as an empty max element.
		xmlData.append("<max>" + (maxTimeInSection < 0 ? "" : maxTimeInSection) + "</max>");
		xmlData.append("<d>" + date + "</d>");
		xmlData.append("<desc>" + TrialLiveUtil.escapeXml(description) + "</desc>");
		xmlData.append("<loc>" + (location == null ? "" : TrialLiveUtil.escapeXml(location)) + "</loc>");
		xmlData.append("<p>" + (prediction ? 1 : 0) + "</p>");
		xmlData.append("<start>" + (startTime == null ? "" : startTime) + "</start>");
		if (u18icon.isEmpty()) {
			xmlData.append("<u18icon/>");
		} else {
			xmlData.append("<u18icon>" + u18icon + "</u18icon>");
		}
		// Phone numbers are Base64-encoded from bytes in the platform default charset, unlike the
		// whole document, which updateRemote encodes as UTF-8.
		if (phone.isEmpty()) { xmlData.append("<b/>"); }
		else { xmlData.append("<b>" + new String(Base64.getEncoder().encode(phone.getBytes())) + "</b>"); }
		if (phoneRK.isEmpty()) { xmlData.append("<rk/>"); }
		else { xmlData.append("<rk>" + new String(Base64.getEncoder().encode(phoneRK.getBytes())) + "</rk>"); }
		if (phoneDL.isEmpty()) { xmlData.append("<l/>"); }
		else { xmlData.append("<l>" + new String(Base64.getEncoder().encode(phoneDL.getBytes())) + "</l>"); }
		if (favTitle1.isEmpty()) { xmlData.append("<ft1/>"); }
		else { xmlData.append("<ft1>" + TrialLiveUtil.escapeXml(favTitle1) + "</ft1>"); }
		if (favTitle2.isEmpty()) { xmlData.append("<ft2/>"); }
		else { xmlData.append("<ft2>" + TrialLiveUtil.escapeXml(favTitle2) + "</ft2>"); }
		if (scorings != null && !scorings.isEmpty()) {
			xmlData.append("<rtng>");
			for (int i = 0; i < scorings.size(); i++) {
				Scoring scor = scorings.get(i);
				xmlData.append("<r id=\"" + scor.getId() + "\">");
				xmlData.append("<t>" + TrialLiveUtil.escapeXml(scor.getTitle()) + "</t>");
				xmlData.append("<sht>" + TrialLiveUtil.escapeXml(scor.getShortTitle()) + "</sht>");
				xmlData.append("<desc>" + TrialLiveUtil.escapeXml(scor.getDescription()) + "</desc>");
				xmlData.append("<rng>" + scor.getAgeRange() + "</rng>");
				xmlData.append("<icon>" + scor.getIcon() + "</icon>");
				xmlData.append("<rp>" + scor.getScoringPointsStr() + "</rp>");
				xmlData.append("</r>");
			}
			xmlData.append("</rtng>");
		} else {
			xmlData.append("<rtng/>");
		}
		if (sections == null || sections.size() == 0) {
			xmlData.append("<sctns/>");
		} else {
			xmlData.append("<sctns>");
			for (int i = 0; i < sections.size(); i++) {
				xmlData.append(sections.get(i).createXml());
			}
			xmlData.append("</sctns>");
		}
		xmlData.append("</comp>");
		return xmlData.toString();
	}

	/**
	 * Does nothing offline. Otherwise the XML is turned into UTF-8 bytes, Base64-encoded,
	 * URL-encoded and posted as parameter c with f=comp and the key; a negative transfer size is
	 * only logged.
	 */
	void updateRemote() {
		if (!TrialLiveWKB.isOnline) {
			return;
		}
		String xmlData = createXml();
		if (TrialLiveWKB.debugTL) { System.out.println(xmlData); }
		try {
			String data = "f=comp&c=" + URLEncoder.encode(new String(Base64.getEncoder().encode(xmlData.getBytes("UTF-8"))), "UTF-8") + "&k=" + TrialLiveWKB.encodedKey;
			final long transferSize = TrialLiveUtil.sendHttpPost("init.php", TrialLiveWKB.url, data, TrialLiveWKB.debugTransfer);
			if (transferSize < 0) {
				TrialLiveUtil.writeLog("Competition", "Wettbewerbskonfiguration für \"" + name + "\" konnten nicht transferiert werden.");
			} else {
				TrialLiveWKB.updateTransfer(transferSize);
			}
		} catch (UnsupportedEncodingException e) {
			TrialLiveUtil.logError("Competition", "Wettbewerbskonfiguration für \"" + name + "\" konnten nicht transferiert werden.", e);
		}
	}

	/**
	 * Sets every cell holding this id back to -1 in favorite grids 0 and 1; the inner break ends
	 * only the search over those two grids for the current cell.
	 */
	void removeFavorite(int id) {
		for (int i = 0; i < MAX_COLUMNS; i++) {
			for (int j = 0; j < MAX_CLASSES; j++) {
				for (int k = 0; k < 2; k++) {
					if (favLayout[k][j][i] == id) {
						favLayout[k][j][i] = -1;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Returns the largest section count over all classes, or 0 when there are none.
	 */
	int getMaxSectionCount() {
		int maxCnt = 0;
		for (int i = 0; i < ccMgr.getCompetitionClasses().size(); i++) {
			CompetitionClass cc = ccMgr.getCompetitionClasses().get(i);
			maxCnt = Math.max(maxCnt, cc.getSectionCount());
		}
		return maxCnt;
	}
	
	/**
	 * Clears riders in three places: the participant manager, every class, and the rider table in
	 * the database.
	 */
	void removeParticipants() {
		getParticipantMgr().clear();
		ccMgr.removeParticipants();
		DBHandler.deleteRiders();
	}
	
	/**
	 * Keeps the largest duration by string order. If a second, different value turns up, larger
	 * or smaller, the result is ""; classes without a duration are passed over. No classes gives "".
	 */
	String getDuration() {
		String duration = "";
		boolean uniform = true;
		for (int i = 0; i < ccMgr.getCompetitionClasses().size(); i++) {
			CompetitionClass cc = ccMgr.getCompetitionClasses().get(i);
			// With durations "2:00" then "3:00", the first sets duration to "2:00"; the second is
			// larger while duration is already set, so uniform becomes false and "" is returned. A
			// class with "" compares equal to the start value and changes nothing.
			if (duration.compareTo(cc.getDuration()) < 0) {
				if (duration.length() > 0) {
					uniform = false;
				}
				duration = cc.getDuration();
			} else if (cc.getDuration().length() > 0 && duration.compareTo(cc.getDuration()) > 0) {
				uniform = false;
			}
		}
		return uniform ? duration : "";
	}

	/**
	 * Adds the rider to the first class whose name equals shortTitle; with no match nothing
	 * happens, and the same id can be added twice.
	 */
	void add(int riderId, String shortTitle) {
		for (int i = 0; i < ccMgr.getCompetitionClasses().size(); i++) {
			CompetitionClass cc = ccMgr.getCompetitionClasses().get(i);
			if (cc.getName().equals(shortTitle)) {
				cc.getParticipantIds().add(riderId);
				break;
			}
		}
	}

	void setCompetitionClasses(CompetitionClassManager ccMgr) {
		this.ccMgr = ccMgr;
	}
	
	/**
	 * Each favorite title is also written to its own column, f1title to f3title, in the
	 * competition table.
	 */
	void setFavTitle1(String title) {
		favTitle1 = title;
		DBHandler.updateTextField("competition", "f1title", title);
	}
	
	String getFavTitle1() {
		return favTitle1;
	}
	
	void setFavTitle2(String title) {
		favTitle2 = title;
		DBHandler.updateTextField("competition", "f2title", title);
	}
	
	String getFavTitle2() {
		return favTitle2;
	}
	
	void setFavTitle3(String title) {
		favTitle3 = title;
		DBHandler.updateTextField("competition", "f3title", title);
	}
	
	String getFavTitle3() {
		return favTitle3;
	}

	String getDirName() {
		return dirname;
	}

	void setDirName(String dirname) {
		this.dirname = dirname;
	}

	boolean keyIsExpired() {
		return keyIsExpired;
	}

	public ArrayList<Section> getSections() {
		return sections;
	}

	void setSections(ArrayList<Section> sections) {
		this.sections = sections;
	}

	/**
	 * Appends one scoring; setScorings below replaces the whole list.
	 */
	void setScoring(Scoring scoring) {
		scorings.add(scoring);
	}
	
	void setScorings(ArrayList<Scoring> scorings) {
		this.scorings = scorings;
	}
	
	public String getChampionship() {
		return championship;
	}

	void setChampionship(String championship) {
		this.championship = championship;
	}


	public String getLocation() {
		return location;
	}

	void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Does nothing offline. It sends the settings, the class data, class JSON, class data through
	 * sendClassData and the timetable in that order. Then it wraps every arbiter from the database
	 * in one arbtrs element and posts it Base64- and URL-encoded with f=arbtrs.
	 */
	void initialUpload() {
		if (!TrialLiveWKB.isOnline) {
			return;
		}
		updateRemote();
		getCCManager().sendData();
		getCCManager().sendJson();
		getCCManager().sendClassData();
		getParticipantMgr().generateTimetableJSON(this);
		ArrayList<Arbiter> arbiters = DBHandler.getArbiters();
		StringBuilder xmlData = new StringBuilder("<arbtrs>");
		for (int i = 0; i < arbiters.size(); i++) {
			xmlData.append(arbiters.get(i).createXml());
		}
		xmlData.append("</arbtrs>");
		String xmlUTF = xmlData.toString();
		if (TrialLiveWKB.debugTL) { System.out.println("Arbiters:" + System.lineSeparator() + xmlUTF); }
		try {
			final String data = "f=arbtrs&c=" + URLEncoder.encode(new String(Base64.getEncoder().encode(xmlUTF.getBytes("UTF-8"))), "UTF-8") + "&k=" + TrialLiveWKB.encodedKey;
			final long transferSize = TrialLiveUtil.sendHttpPost("init.php", TrialLiveWKB.url, data, TrialLiveWKB.debugTransfer);
			if (transferSize < 0) {
				TrialLiveUtil.writeLog("CompetitionClassManager","Punktrichterinfo konnte nicht transferiert werden.");
			} else {
				TrialLiveWKB.updateTransfer(transferSize);
			}
		} catch (UnsupportedEncodingException e) {
			TrialLiveUtil.logError(this.getClass().getName(), "Fehler beim HTML enconding", e);
		}
	}

	/**
	 * The limit is stored in both the competition and settings tables, and the whole configuration
	 * is sent again through updateRemote.
	 */
	void setTimeInSection(int timeInSection) {
		maxTimeInSection = timeInSection;
		DBHandler.updateIntField("competition", "maxtis", timeInSection);
		DBHandler.updateIntField("settings", "timeinsection", timeInSection);
		updateRemote();
	}

	public int getTimeInSection() {
		return maxTimeInSection;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * Maps a championship code to one digit as a string; several codes share a digit, such as "ap"
	 * and "sbay" for "0". An empty or unknown code gives "".
	 */
	String getLastDigit() {
		String nbr = "";
		if (championship.equals("")) {
			nbr = "";
		} else if (championship.equals("ap") || championship.equals("sbay")) {
			nbr = "0";
		} else if (championship.equals("jtp") || championship.equals("nbay")) {
			nbr = "1";
		} else if (championship.equals("bwj")) {
			nbr = "2";
		} else if (championship.equals("tsg") || championship.equals("tsv")) {
			nbr = "3";
		} else if (championship.equals("htjm")) {
			nbr = "4";
		} else if (championship.equals("otm")) {
			nbr = "5";
		} else if (championship.equals("rlp")) {
			nbr = "6";
		} else if (championship.equals("rrc")) {
			nbr = "7";
		} else if (championship.equals("owl")) {
			nbr = "8";
		} else if (championship.equals("tnc") || championship.equals("sh")) {
			nbr = "9";
		}
		return nbr;
	}

	public boolean isInternational() {
		return region.equals("i");
	}
}
