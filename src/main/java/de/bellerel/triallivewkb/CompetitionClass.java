package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

class CompetitionClass extends JLabel implements MouseListener {
	private static final long serialVersionUID = 3857798354448265343L;
	/** Ziel der Mausaktion */
	private static CompetitionClass target = null;

	/**
	 * The base size in pixels for box heights and the top border strip, shared by all classes.
	 */
	static int MULT = 15;
	/** Flag für Zeitstrafen */
	boolean showTimePenalty;
	private String xmlFile;
	private int id;
	private String name;
	private String shortName, description;
	private float ratingfactor;
	private int laps;
	private String start;
	/**
	 * Dauer in Minuten.
	 */
	private int duration;

	private String startNoRanges;
	private String ageRange;
	private String color;
	private boolean[] sections;
	private int favId;
	private boolean isFavorite;
	private boolean isBambini;
	private ArrayList<Integer> pids;
	private Color savedColor;
	private MouseEvent mousePressed;
	private int row, column, favRow, favColumn;

	/**
	 * Konstruktor zum Erzeugen einer neuen Leistungsklasse mit Standardwerten.
	 * 
	 * @param id
	 *            ID der Leistungsklasse
	 */
	CompetitionClass(int id) {
		// Each box listens to its own mouse events for drag and drop.
		addMouseListener(this);
		this.id = id;
		this.name = String.format(TrialLiveWKB.messages.getString("UIClasses.class"), id);
		this.shortName = "";
		this.description = "";
		this.laps = 3;
		this.startNoRanges = "";
		this.ageRange = "";
		this.color = "";
		this.start = "";
		this.duration = 0;
		this.isFavorite = false;
		this.setBambini(false);
		// The position comes from the competition's next free slot for this id.
		int coords[] = TrialLiveWKB.competition.getNextFreeSlot(id);
		this.row = coords[0];
		this.column = coords[1];
		this.favRow = -1;
		this.favColumn = -1;
		this.favId = -1;
		this.ratingfactor = 1;
		this.pids = new ArrayList<Integer>();
		// A new class starts with the first ten sections active and three laps.
		this.sections = new boolean[Competition.MAX_SECTIONS];
		for (int i = 0; i < Competition.MAX_SECTIONS; i++) {
			this.sections[i] = i < 10;
		}
	}

	/**
	 * Konstruktor zum Erzeugen einer Leistungsklasse.
	 * 
	 * @param id
	 *            ID der Leistungsklasse
	 * @param name
	 *            Name der Leistungsklasse
	 * @param shortName
	 *            Kurzbezeichnung der Leistungsklasse
	 * @param description
	 *            Beschreibung der Leistungsklasse
	 * @param ageRange
	 *            Altersbereich der Leistungsklasse
	 * @param startNoRanges
	 *            Startnummernbereiche der Leistungsklasse
	 * @param laps
	 *            Rundenzahl der Leistungsklasse
	 * @param start
	 *            Startzeit der Leistungsklasse
	 * @param duration
	 *            L&auml;nge der Leistungsklasse im Format h:mm
	 * @param ratingfactor
	 *            Faktor f&uuml;r das Leistungsklassenranking
	 * @param color
	 *            Farbcode der Leistungsklasse
	 * @param layout
	 *            (row,col) der Leistungsklasse im Klassenlayout
	 * @param favid
	 *            Favoriten-ID
	 * @param flayout
	 *            (row,col) in der Favoritenleiste
	 * @param scores
	 *            Komma-getrennte Liste mit 1/0 für jede Sektion
	 * @param isBambini
	 *            Bambini-Klasse
	 */
	CompetitionClass(int id, String name, String shortName, String description, String ageRange, String startNoRanges, int laps, String start, String duration,
			float ratingfactor, String color, String layout, int favid, String flayout, String scores, boolean isBambini) {
		addMouseListener(this);
		this.id = id;
		this.name = name;
		// An empty or null short name falls back to the localized prefix followed by the id.
		this.shortName = shortName == null || shortName.length() == 0 ? TrialLiveWKB.messages.getString("PDFGenerator.classShort") + id : shortName;
		this.description = description;
		this.startNoRanges = startNoRanges;
		// Enforces at least one lap, even when the given value is 0 or negative.
		this.laps = Math.max(1, laps);
		// "0-0" is stored as "0-99".
		this.ageRange = ageRange.equals("0-0") ? "0-99" : ageRange;
		this.start = start.replace(".", ":");
		// An empty value or "0:00" means no duration, and getDuration then returns "".
		if (duration.length() == 0 || duration.equals("0:00")) {
			this.duration = 0;
		} else {
			// Zeiten im Format h:mm bzw. hh:mm
			duration = duration.replace(".", ":");
			String times[] = duration.split(":");
			if (times.length == 2) {
				// For example, "1.30" becomes "1:30", which is 90 minutes. A value that does not
				// split into exactly two parts, such as "90", gives 0. Non-numeric parts throw
				// NumberFormatException, which is not caught here.
				this.duration = Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]);
			} else {
				this.duration = 0;
			}
		}
		this.ratingfactor = ratingfactor;
		this.color = color;
		this.favId = favid;
		this.setBambini(isBambini);
		this.isFavorite = this.favId > -1;
		// The favorite position is only parsed for favorites. A value without a comma, or one
		// starting with a comma, leaves favRow and favColumn at Java's default 0.
		if (flayout.length() > 0 && this.isFavorite) {
			int pos = flayout.indexOf(",");
			if (pos > 0) {
				try {
					this.favRow = Integer.parseInt(flayout.substring(0, pos));
					this.favColumn = Integer.parseInt(flayout.substring(pos + 1));
					// Favorite bars are indexed from favId - 1. The recorded column count only
					// grows.
					TrialLiveWKB.competition.setMaxColsFav(this.favId - 1,
							Math.max(TrialLiveWKB.competition.getMaxColsFav(this.favId - 1), this.favColumn));
				} catch (NumberFormatException e) {
					TrialLiveUtil.logError("CompetitionClass", "Konnte Position " + flayout + " nicht parsen", e);
				}
			}
		} else {
			this.favRow = -1;
			this.favColumn = -1;
		}
		// Sections
		this.sections = new boolean[Competition.MAX_SECTIONS];
		// The format is "1,0,1,...". Only exactly "1" enables a section, missing entries are off,
		// and entries beyond MAX_SECTIONS are ignored. createXml writes the same format.
		String vals[] = scores.split(",");
		for (int i = 0; i < Competition.MAX_SECTIONS; i++) {
			if (i < vals.length) {
				this.sections[i] = vals[i].equals("1");
			} else {
				this.sections[i] = false; // default
			}
		}

		// Participant IDs
		this.pids = new ArrayList<Integer>();
		// The format is "row,col", as written by setRowCol. Without a comma the position stays at
		// 0,0, and if the column fails to parse the row may already be set. An empty value takes
		// the next free slot instead.
		if (layout.length() > 0) {
			int pos = layout.indexOf(",");
			if (pos > 0) {
				try {
					this.row = Integer.parseInt(layout.substring(0, pos));
					this.column = Integer.parseInt(layout.substring(pos + 1));
					// Keeps the column count at least column + 1. For example, column 3 needs 4
					// columns.
					TrialLiveWKB.competition.setMaxCols(Math.max(TrialLiveWKB.competition.getMaxCols(), this.column + 1));
				} catch (NumberFormatException e) {
					TrialLiveUtil.logError("CompetitionClass", "Konnte Position " + layout + " nicht parsen", e);
				}
			}
		} else {
			int pos[] = TrialLiveWKB.competition.getNextFreeSlot(id);
			this.row = pos[0];
			this.column = pos[1];
		}

	}

	/**
	 * Methode zum Aktualisieren einer Leistungsklasse.
	 * 
	 * @param name
	 *            Name der Leistungsklasse
	 * @param shortname
	 *            Kurzbezeichnung der Leistungsklasse
	 * @param description
	 *            Beschreibung der Leistungsklasse
	 * @param ageRange
	 *            Altersbereich der Leistungsklasse
	 * @param startNos
	 *            Startnummernbereiche der Leistungsklasse
	 * @param laps
	 *            Rundenzahl der Leistungsklasse
	 * @param _start
	 *            Startzeit der Leistungsklasse
	 * @param _duration
	 *            L&auml;nge der Leistungsklasse im Format h:mm
	 * @param color
	 *            Farbcode der Leistungsklasse
	 * @param sections
	 *            Array mit true/false für jede Sektion
	 */
	void update(String name, String shortname, String description, String ageRange, String startNos, int laps, String _start, String _duration, String color,
			boolean[] sections) {
		this.name = name;
		this.shortName = shortname;
		this.description = description;
		this.laps = laps;
		this.startNoRanges = startNos;
		this.ageRange = ageRange.equals("0-0") ? "0-99" : ageRange;
		this.start = _start.replace(".", ":");
		if (_duration.length() == 0 || _duration.equals("0:00")) {
			this.duration = 0;
		} else {
			_duration = _duration.replace(".", ":");
			String times[] = _duration.split(":");
			if (times.length == 2) {
				this.duration = Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]);
			} else {
				this.duration = 0;
			}
		}
		this.color = color;
		// The caller's array is stored itself, not copied, so later changes to it alter this
		// class's sections.
		this.sections = sections;
		// Only a class without a position is given a slot here. Only in that case does update
		// write the class to the database.
		if (this.row < 0) {
			int pos[] = TrialLiveWKB.competition.getNextFreeSlot(this.id);
			this.row = pos[0];
			this.column = pos[1];
			DBHandler.updateCompetitionClass(this);
		}
	}

	/**
	 * Get row of this Class.
	 *
	 * @return row: row in Glasspane
	 */
	int getRow() {
		return row;
	}

	/**
	 * Get column of this Class.
	 *
	 * @return col: column in Glasspane
	 */
	int getColumn() {
		return column;
	}

	/**
	 * Save a new Position of this Class to DB.
	 * 
	 * @param row
	 *            row: new position
	 * @param col
	 *            col: new column
	 */
	void setRowCol(int row, int col) {
		this.row = row;
		this.column = col;
		DBHandler.updateTextField("classes", "layout", row + "," + col, this.id);
	}

	/**
	 * Get row of this Class in Favoritenleiste.
	 * 
	 * @return row: row in Glasspane
	 */
	int getRowFav() {
		return this.favRow;
	}

	/**
	 * Get column of this Class in Favoritenleiste.
	 * 
	 * @return col: column in Glasspane
	 */
	int getColFav() {
		return this.favColumn;
	}

	/**
	 * Save a new Position of this Class to DB.
	 * 
	 * @param row
	 *            row: new position
	 * @param col
	 *            col: new column
	 */
	void setRowColFav(int row, int col) {
		this.favRow = row;
		this.favColumn = col;
		// (row,col)-Paar fuer Anzeige in Glasspane speichern
		DBHandler.updateIntField("classes", "favorite", this.favId, this.id);
		// Stored as "row,col", the same format as the main layout. favId is written just before
		// it.
		DBHandler.updateTextField("classes", "flayout", row + "," + col, this.id);
	}

	/**
	 * Get registered members of this competition.
	 * 
	 * @return subscribedCount: registered Participants
	 */
	int getRegisteredMemberCount() {
		int subscribedCount = 0;
		for (int j = 0; j < pids.size(); j++) {
			Participant driver = TrialLiveWKB.competition.getParticipantMgr().getParticipant(pids.get(j));
			if (driver.getStatus() == ParticipantStatus.REGISTERED || driver.getStatus() == ParticipantStatus.READY2GO) {
				subscribedCount++;
			}
		}
		return subscribedCount;
	}

	/**
	 * Get members of this competition who have collected their licences.
	 * 
	 * @return readyCount: "ready to go" Participants
	 */
	int getStarterCount() {
		int readyCount = 0;
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0 && TrialLiveWKB.competition.getParticipantMgr().getParticipant(pids.get(j)).getStatus() == ParticipantStatus.READY2GO) {
				readyCount++;
			}
		}
		return readyCount;
	}

	/**
	 * Get path to XML file of this Class.
	 *
	 * @return xmlFile Path to class specific XML file
	 */
	String getXmlFile() {
		return xmlFile;
	}

	/**
	 * Querying the id of this Class.
	 *
	 * @return id Id of this Class
	 */
	int getId() {
		return id;
	}

	/**
	 * Querying this class is chosen to be added to the competitionTab&#39s favorite
	 * classes.
	 * 
	 * @return is Whether this Class is selected to be added to the favorites
	 */
	boolean isFavorite() {
		return isFavorite;
	}

	/**
	 * According to provided parameter, current class becomes favorite class or not,
	 * e.g. be displayed in favoritenleiste of the competition tab.
	 * 
	 * @param is
	 *            a boolean determining, whether this class should be displayed in
	 *            favoritenleiste or not
	 */
	void setIsFavorite(boolean is) {
		isFavorite = is;
		// Leaving the favorites resets the favorite position to -1. Becoming a favorite keeps the
		// old position until setRowColFav is called. Data is sent in both cases.
		if (!isFavorite) {
			favRow = -1;
			favColumn = -1;
			TrialLiveWKB.competition.removeFavorite(this.id);
		}
		TrialLiveWKB.competition.getCCManager().sendData();
	}

	/**
	 * Querying the starttime of this Class.
	 * 
	 * @return start String of format 'hh:mm' of the starttime of this Class
	 */
	String getStart() {
		return start;
	}

	/**
	 * @param start
	 *            new starttime, '.' is replaced by ':'
	 */
	void setStart(String start) {
		this.start = start.replace(".", ":");
	}

	/**
	 * Querying the full name of this Class.
	 * 
	 * @return text String corresponding to the full name of this Class
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            new full name of this Class
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Querying the color of this Class.
	 * 
	 * @return color String of current color of this Class.
	 */
	String getColor() {
		// An empty color is reported as "no", which getFGColorCode maps to black.
		if ("".equals(color)) {
			return "no";
		} else {
			return this.color;
		}
	}

	/**
	 * Setting the color of this Class.
	 * 
	 * @param c
	 *            String of new color of Class
	 */
	void setColor(String c) {
		this.color = c;
	}

	/**
	 * Get the lap count of this Class.
	 *
	 * @return laps: the lap count
	 */
	int getLapCount() {
		return laps;
	}

	/**
	 * Getting the description text.
	 * 
	 * @return String containing the description text.
	 */
	String getDescription() {
		return description;
	}

	/**
	 * Get a boolean array, indicating which sections this Class consists of.
	 *
	 * @return sections: one flag per section
	 */
	boolean[] getSections() {
		return sections;
	}

	/**
	 * Get number of sections of this Class.
	 *
	 * @return number of active sections
	 */
	int getSectionCount() {
		int res = 0;
		for (int i = 0; i < sections.length; i++) {
			if (sections[i]) {
				res++;
			}
		}
		return res;
	}

	/**
	 * For a given section ID, get the next active section of this Class.
	 *
	 * @param n
	 *            section ID
	 * @return ID of the following section, -1 if there is none
	 */
	int getNextSectionId(int n) {
		int res = -1;
		for (int i = n + 1; i < sections.length; i++) {
			if (sections[i]) {
				res = i;
				break;
			}
		}
		return res;
	}

	/**
	 * For a given section ID, get the previous active section of this Class.
	 *
	 * @param n
	 *            section ID
	 * @return ID of the previous section, -1 if there is none
	 */
	int getPrevSectionId(int n) {
		int res = -1;
		for (int i = n - 1; i >= 0; i--) {
			if (sections[i]) {
				res = i;
				break;
			}
		}
		return res;
	}

	/**
	 * Get the last section of this Class.
	 * 
	 * @return ID of the last section, -1 if there is none
	 */
	int getLastSectionId() {
		int res = -1;
		for (int i = sections.length - 1; i >= 0; i--) {
			if (sections[i]) {
				res = i;
				break;
			}
		}
		return res;
	}

	/**
	 * Get the first section of this Class.
	 * 
	 * @return ID of the first section, -1 if there is none
	 */
	int getFirstSectionId() {
		int res = -1;
		for (int i = 0; i < sections.length; i++) {
			if (sections[i]) {
				res = i;
				break;
			}
		}
		return res;
	}

	/**
	 * Get participant IDs of the class.
	 * 
	 * @return pids: Participant IDs
	 */
	ArrayList<Integer> getParticipantIds() {
		return pids;
	}

	/**
	 * Get Participant IDs of the class with a given status.
	 * 
	 * @param status
	 *            Participant status
	 * @return an Array list with filtered participant IDs
	 */
	ArrayList<Integer> getParticipantIds(ParticipantStatus status) {
		ArrayList<Integer> res = new ArrayList<Integer>();
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0 && TrialLiveWKB.competition.getParticipantMgr().getParticipant(pids.get(j)).getStatus() == status) {
				res.add(pids.get(j));
			}
		}
		return res;
	}

	/**
	 * Returns a count of out Participants of the given reason.
	 * 
	 * @param reason
	 *            out reason
	 * @return tmpOuts count of out Participants of the given reason
	 */
	int getOutCount(OutReason reason) {
		ArrayList<Integer> tmpOuts = new ArrayList<Integer>();
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0 && TrialLiveWKB.competition.getParticipantMgr().getParticipant(pids.get(j)).getOutReason() == reason) {
				tmpOuts.add(pids.get(j));
			}
		}
		return tmpOuts.size();
	}

	/**
	 * Get array list of the class&#39 Participants.
	 * 
	 * @return ArrayList of Participants
	 */
	ArrayList<Participant> getParticipants() {
		ArrayList<Participant> participants = new ArrayList<Participant>();
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0) {
				participants.add(TrialLiveWKB.competition.getParticipantMgr().getParticipant(pids.get(j)));
			}
		}
		return participants;
	}

	/**
	 * Create an XML string to be sent to client for given Participant state and
	 * this class.
	 * 
	 * @param status
	 *            Requested state
	 * @return XML-formatted String to be sent to client
	 */
	String createPXml(ParticipantStatus status) {
		StringBuilder res = new StringBuilder("<drvrs>");
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0) {
				Participant d = TrialLiveWKB.competition.getParticipantMgr().getParticipant(pids.get(j));
				/** Nur Teilnehmer mit Startnummer uebertragen */
				if (d != null && d.getNumber() > 0) {
					res.append(d.createXml());
				}
			}
		}
		res.append("</drvrs>");
		return res.toString();
	}

	/**
	 * Set the ranks of all Participants of this class.
	 */
	void setRanks() {
		// The sort below reorders pids in place, so the order returned by getParticipantIds
		// changes as well. Empty classes are left alone. A single member with a non-negative ID
		// gets rank 1 directly, if it is ranked at all.
		if (pids.size() == 0) {
			return;
		} else if (pids.size() == 1) {
			if (pids.get(0) < 0) {
				return;
			}
			Participant d = TrialLiveWKB.competition.getParticipantMgr().getParticipant(pids.get(0));
			d.getResults().setRank(d.getResults().getOutReason() == OutReason.NONE && d.getResults().getLapsGone() > 0 ? 1 : 0);
			return;
		}
		// Sortieren der PIDs in Klasse
		Collections.sort(pids, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				Participant a = TrialLiveWKB.competition.getParticipantMgr().getParticipant(lhs);
				Participant b = TrialLiveWKB.competition.getParticipantMgr().getParticipant(rhs);
				int res = 0;
				try {
					// Start number and then ID break ties, so only identical entries compare
					// equal. A comparison that throws is logged and treated as equal.
					res = a.compareTo(b);
					if (res == 0) {
						res = a.getNumber() - b.getNumber();
						if (res == 0) {
							res = a.getId() - b.getId();
						}
					}
					return Integer.signum(res);
				} catch (Exception e) {
					TrialLiveUtil.logError("CompetitionClass",
							"Vergleich von Fahrer " + a.getName() + " (" + a.getNumber() + ") mit " + b.getName() + " (" + b.getNumber() + ") ist fehlgeschlagen",
							e);
					return res;
				}
			}
		});
		// Zuweisen der Raenge
		int rank = 1;
		int ranked = 0;
		// Ranks follow the competition scheme of the reports: tied participants share a rank, and
		// the next one takes its place among the ranked ones. For example, if A and B tie and C
		// differs, then A=1, B=1, C=3. Participants that are out or have no lap gone get rank 0
		// and take no place.
		ParticipantManager mgr = TrialLiveWKB.competition.getParticipantMgr();
		Participant d1 = mgr.getParticipant(pids.get(0));
		Participant d2 = null;
		for (int j = 1; j < pids.size(); j++) {
			d2 = mgr.getParticipant(pids.get(j));
			try {
				boolean tie = d2.compareTo(d1) == 0;
				if (d1.getResults() != null && d1.getResults().getOutReason() == OutReason.NONE
						&& d1.getResults().getLapsGone() > 0) {
					d1.getResults().setRank(rank);
					ranked++;
				} else if (d1.getResults() != null) {
					d1.getResults().setRank(0);
				}
				if (!tie) {
					rank = ranked + 1;
				}
			} catch (Exception e) {
				TrialLiveUtil.logError("CompetitionClass",
						"Fehler beim Vergleichen von " + d2.getName() + " (" + d2.getNumber() + ") und " + d1.getName() + " (" + d1.getNumber() + ")", e);
			}
			d1 = d2;
		}
		// Inside the loop each participant is handled when it is d1, so the last one is only
		// assigned here.
		if (d2 != null && d2.getResults() != null && d2.getResults().getOutReason() == OutReason.NONE
				&& d2.getResults().getLapsGone() > 0) {
			d2.getResults().setRank(rank);
		} else if (d2 != null && d2.getResults() != null) {
			d2.getResults().setRank(0);
		}
	}

	/**
	 * Compares two classes by their id.
	 * 
	 * @param o
	 *            other CC
	 * @return 1 if this id is greater, else -1
	 */
	int compareTo(CompetitionClass o) {
		// Orders by ascending id.
		return (this.id > o.getId()) ? 1 : -1;
	}

	/**
	 * Refresh javax component for given display mode.
	 * 
	 * @param size
	 *            display mode: 1 registered, 2 licences collected, otherwise all.
	 */
	void updateBox(int size) {
		int maxheight = 0;
		int i = 0;
		int subscribedCount = getRegisteredMemberCount();
		int readyCount = getStarterCount();
		int licCount = getMembersWithStartnumber();
		this.setName(this.name);
		this.setFont(TrialLiveStyling.defaultFont);

		switch (size) { // maximale Anzahl an Rennfahrern
		case 1: {
			i = subscribedCount;
			this.setText("<html><body style=\"text-align: center\"><b>" + name + "</b> - " + subscribedCount + "/" + licCount + "</body></html>");
			this.setToolTipText(String.format(TrialLiveWKB.messages.getString("CompetitionClass.boxRegisteredTT"), subscribedCount, licCount));
			// The height is MULT pixels per counted participant plus two, with at least four rows.
			// For example, 0 participants give 15*4 = 60 and 10 give 15*12 = 180.
			maxheight = MULT * Math.max(4, i + 2);
			break;
		}
		case 2: {
			i = readyCount;
			this.setText("<html><body style=\"text-align: center\"><b>" + name + "</b> - " + readyCount + "/" + subscribedCount + "/" + licCount + "</body></html>");
			this.setToolTipText(String.format(TrialLiveWKB.messages.getString("CompetitionClass.boxLicCollectedTT"), readyCount, subscribedCount, licCount));
			maxheight = MULT * Math.max(4, i + 2);
			break;
		}
		default: {
			i = licCount;
			this.setText("<html><body style=\"text-align: center\"><b>" + name + "</b> - " + licCount + "</body></html>");
			this.setToolTipText(String.format(TrialLiveWKB.messages.getString("CompetitionClass.boxAllTT"), licCount));
			maxheight = MULT * Math.max(4, i + 2);
			break;
		}
		}
		this.setMinimumSize(new Dimension(34, maxheight));
		this.setMaximumSize(new Dimension(999, maxheight));
		this.setHorizontalAlignment(CENTER);
		this.setOpaque(true);
		this.setFocusable(true);
		this.colorBox(color);
		this.revalidate();
	}

	/**
	 * For a given color string, as presented in this.color, this method plots a
	 * box in the given colour.
	 * 
	 * @param color
	 *            The color string, e.g. "ye" for yellow.
	 */
	void colorBox(String color) {
		this.setForeground(Color.BLACK);
		CompoundBorder bord;
		LineBorder lb1 = new LineBorder(TrialLiveStyling.htmlBackground, 5);
		// (int)(1.5 * 15) = 22 pixels: the top inset of the matte
		// border, a coloured strip above the text.
		int topBorder = (int) (1.5 * MULT);
		LineBorder lb3 = new LineBorder(Color.BLACK, 5);
		// Codes are compared case-insensitively. "by" and "bw" add a 5-pixel black line inside the
		// outer border, and "gb" adds a 3-pixel green one. Unknown codes use the "none" styling.
		switch (color.toLowerCase()) {

		case "gr":
			this.setBackground(TrialLiveStyling.backgroundGreen);
			bord = new CompoundBorder(lb1, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, TrialLiveStyling.defaultGreen));
			break;
		case "ye":
			this.setBackground(TrialLiveStyling.backgroundYellow);
			bord = new CompoundBorder(lb1, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, TrialLiveStyling.defaultYellow));
			break;
		case "by":
			this.setBackground(TrialLiveStyling.backgroundYellow);
			CompoundBorder bord1_2 = new CompoundBorder(lb3, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, TrialLiveStyling.defaultYellow));
			bord = new CompoundBorder(lb1, bord1_2);
			break;
		case "blu":
			this.setBackground(TrialLiveStyling.backgroundBlue);
			bord = new CompoundBorder(lb1, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, TrialLiveStyling.defaultBlue));
			break;
		case "re":
		case "rb":
			this.setBackground(TrialLiveStyling.backgroundRed);
			bord = new CompoundBorder(lb1, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, TrialLiveStyling.defaultRed));
			break;
		case "wh":
			this.setBackground(TrialLiveStyling.backgroundWhite);
			bord = new CompoundBorder(lb1, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, Color.WHITE));
			break;
		case "bw":
			this.setBackground(TrialLiveStyling.backgroundWhite);
			bord1_2 = new CompoundBorder(lb3, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, Color.WHITE));
			bord = new CompoundBorder(lb1, bord1_2);
			break;
		case "pi":
			this.setBackground(TrialLiveStyling.backgroundPink);
			bord = new CompoundBorder(lb1, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, TrialLiveStyling.defaultPink));
			break;
		case "bla":
			this.setBackground(TrialLiveStyling.backgroundBlack);
			bord = new CompoundBorder(lb1, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, Color.BLACK));
			break;
		case "gb":
			this.setBackground(TrialLiveStyling.backgroundBlack);
			LineBorder lbgb1 = new LineBorder(Color.GREEN, 3);
			CompoundBorder bordgb = new CompoundBorder(lbgb1, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, Color.BLACK));
			bord = new CompoundBorder(lb1, bordgb);
			break;
		case "or":
			this.setBackground(TrialLiveStyling.backgroundOrange);
			bord = new CompoundBorder(lb1, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, TrialLiveStyling.defaultOrange));
			break;
		case "go":
			this.setBackground(TrialLiveStyling.backgroundGold);
			bord = new CompoundBorder(lb1, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, TrialLiveStyling.defaultGold));
			break;
		case "si":
			this.setBackground(Color.LIGHT_GRAY);
			bord = new CompoundBorder(lb1, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, Color.LIGHT_GRAY));
			break;
		default:
			this.setBackground(TrialLiveStyling.backgroundNone);
			bord = new CompoundBorder(lb1, BorderFactory.createMatteBorder(topBorder, 0, 0, 0, TrialLiveStyling.defaultNone));
		}
		this.setBorder(bord);
	}

	/**
	 * Mouse adapter to start a drag+drop action when a mouse key is pressed.
	 * 
	 * @param me
	 *            Triggered mouse event
	 */
	@Override
	public void mousePressed(MouseEvent me) {
		this.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// Saved so that mouseReleased can restore the background after the grey highlight.
		savedColor = ((JLabel) me.getSource()).getBackground();
		((JLabel) me.getSource()).setBackground(Color.GRAY);
		target = this;
		mousePressed = me;
	}

	/**
	 * Releases the drag + drop dragging event.
	 * 
	 * @param me
	 *            Mouse Event
	 */
	@Override
	public void mouseReleased(MouseEvent me) {
		((JLabel) me.getSource()).setBackground(savedColor);
		// target is static and shared by all boxes. mousePressed and mouseEntered set it, and
		// mouseExited clears it. Null here means the pointer left the boxes, so a column index
		// derived from x goes to changeLayout. Otherwise the ID of the box released over goes to
		// changeLayout.
		if (target == null) {
			// Klasse auf eigener Zeile nach (links oder rechts) verschieben
			int maxWidth = ((CompetitionClass) mousePressed.getSource()).getParent().getParent().getWidth();
			int maxHeight = ((CompetitionClass) mousePressed.getSource()).getParent().getParent().getHeight();
			int minX = ((CompetitionClass) mousePressed.getSource()).getParent().getX();
			int minY = ((CompetitionClass) me.getSource()).getY();
			if (minX + me.getX() < 0 || minX + me.getX() > maxWidth) {
				return;
			}
			if (minY + me.getY() < 0 || minY + me.getY() > maxHeight) {
				return;
			}

			// For example, 4 columns, a width of 800 and a pointer at 500 give 4*500/800 = 2. An x
			// equal to maxWidth passes the range check above but yields 4, which the next check
			// rejects.
			int newColumn = TrialLiveWKB.classLayoutTab.currentMaxColumns * (minX + me.getX()) / maxWidth;
			if (newColumn >= TrialLiveWKB.classLayoutTab.currentMaxColumns) {
				return;
			}
			TrialLiveWKB.classLayoutTab.changeLayout(this.id, newColumn, true);
		} else {
			// When released over its own box, nothing changes and target stays set.
			if (target != this) {
				TrialLiveWKB.classLayoutTab.changeLayout(this.id, target.getId(), false);
				target = null;
			}
		}
		mousePressed = null;
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	@Override
	public void mouseEntered(MouseEvent me) {
		target = this;
	}

	/** not used */
	@Override
	public void mouseClicked(MouseEvent me) {
	}

	@Override
	public void mouseExited(MouseEvent me) {
		target = null;
	}

	ArrayList<Participant> getParticipants(ParticipantStatus status, boolean withoutDays) {
		ArrayList<Participant> ctmp = new ArrayList<Participant>();
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0) {
				Participant d = TrialLiveWKB.competition.getParticipantMgr().getParticipant(pids.get(j));
				// Start numbers above 10000 are left out unless withoutDays is set. A number of 0
				// or below is always left out.
				if (d != null && (withoutDays || d.getNumber() <= 10000)
						&& d.getStatus() == status && d.getNumber() > 0) {
					ctmp.add(d);
				}
			}
		}
		return ctmp;
	}

	ArrayList<Participant> getValidParticipants() {
		ArrayList<Participant> ctmp = new ArrayList<Participant>();
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0) {
				Participant d = TrialLiveWKB.competition.getParticipantMgr().getParticipant(pids.get(j));
				if (d != null && d.getStatus() == ParticipantStatus.READY2GO) {
					ctmp.add(d);
				}
			}
		}
		return ctmp;
	}

	/**
	 * Get all Participant contained in Class, which are valid and not excused, not
	 * valued or not started, sorted by rank.
	 * 
	 * @return ArrayList containing valid Participants
	 */
	ArrayList<Participant> getValidParticipantsWoAdwSorted() {
		ParticipantManager mgr = TrialLiveWKB.competition.getParticipantMgr();
		ArrayList<Participant> ctmp = new ArrayList<Participant>();
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0) {
				Participant d = mgr.getParticipant(pids.get(j));
				// Participants without results are kept. Only the three listed out reasons exclude
				// one.
				if (d != null && (d.getResults() == null
						|| (d.getResults().getOutReason() != OutReason.EXCUSED
								&& d.getResults().getOutReason() != OutReason.NO_VAL
								&& d.getResults().getOutReason() != OutReason.NOT_STARTED))
						&& d.getStatus() == ParticipantStatus.READY2GO) {
					ctmp.add(d);
				}
			}
		}
		mgr.sortParticipantsByRank(ctmp);
		return ctmp;
	}

	/**
	 * Get all Participant contained in Class, which are valid, sorted by rank.
	 * 
	 * @return ArrayList containing valid Participants
	 */
	ArrayList<Participant> getValidParticipantsSorted() {
		return getValidParticipantsSorted(-1);
	}

	ArrayList<Participant> getValidParticipantsSorted(int sectionIdx) {
		ParticipantManager mgr = TrialLiveWKB.competition.getParticipantMgr();
		ArrayList<Participant> ctmp = new ArrayList<Participant>();
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0) {
				Participant d = mgr.getParticipant(pids.get(j));
				// A sectionIdx of -1 or below, or 100, takes all participants without checking
				// isScored.
				if (d != null && (sectionIdx <= -1 || sectionIdx == 100 || d.isScored(sectionIdx))
						&& d.getStatus() == ParticipantStatus.READY2GO) {
					ctmp.add(d);
				}
			}
		}
		mgr.sortParticipantsByRank(ctmp);
		return ctmp;
	}

	/**
	 * Get valid Participants of a specific Age group, sorted by
	 * Participant.UserComparator.
	 * 
	 * @param sectionIdx
	 *            ID of section. If set to -1, we only get all Participants in this
	 *            Class.
	 * @param minAge
	 *            Lower bound of age range
	 * @param maxAge
	 *            Upper bound of age range
	 * @return ArrayList containing Participants of specific age range
	 */
	ArrayList<Participant> getValidParticipantsSorted(int sectionIdx, int minAge, int maxAge) {
		return getValidParticipantsSorted(sectionIdx, minAge, maxAge, -1);
	}

	/**
	 * Get valid Participants of a specific Age group, sorted by
	 * Participant.UserComparator.
	 * 
	 * @param sectionIdx
	 *            ID of section. If set to -1, we only get all Participants in this
	 *            Class.
	 * @param minAge
	 *            Lower bound of age range
	 * @param maxAge
	 *            Upper bound of age range
	 * @param maxCcm
	 *            Upper CCM bound
	 * @return ArrayList containing Participants of specific age range and age group
	 */
	ArrayList<Participant> getValidParticipantsSorted(int sectionIdx, int minAge, int maxAge, int maxCcm) {
		ParticipantManager mgr = TrialLiveWKB.competition.getParticipantMgr();
		ArrayList<Participant> ctmp = new ArrayList<Participant>();
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0) {
				Participant d = mgr.getParticipant(pids.get(j));
				// A maxCcm below 0 disables the ccm filter. Otherwise ccm must be above 0 and at
				// most maxCcm. Both age bounds are inclusive.
				if (d != null && (sectionIdx <= -1 || d.isScored(sectionIdx)) && d.getStatus() == ParticipantStatus.READY2GO
						&& d.getAge() >= minAge && d.getAge() <= maxAge
						&& (maxCcm < 0 || (d.getCcm() > 0 && d.getCcm() <= maxCcm))) {
					ctmp.add(d);
				}
			}
		}
		// If the comparator throws, the list is returned unsorted, in pid order.
		try {
			ctmp.sort(Participant.UserComparator);
		} catch (Exception e) {
			TrialLiveUtil.logError("CompetitionClass", "Sortierung fehlgeschlagen.", e);
			if (TrialLiveWKB.debugTL) {
				System.out.println("sort based on compareTo failed");
			}
		}
		return ctmp;
	}

	/**
	 * Get the matching color from the number.
	 * 
	 * @param number
	 *            the startnumber
	 * @return res the color code
	 */
	String getMasterColor(int number) {
		String res = "si";
		// Numbers outside all listed ranges, including 1701 and above, map to "si".
		if (1001 <= number && number <= 1099)
			res = "ye";
		else if (1101 <= number && number <= 1199)
			res = "re";
		else if (1201 <= number && number <= 1299)
			res = "bla";
		else if (1301 <= number && number <= 1399 || 2301 <= number && number <= 2399 || 3301 <= number && number <= 3399)
			res = "gr";
		else if (1401 <= number && number <= 1499 || 2401 <= number && number <= 2499 || 3401 <= number && number <= 3499)
			res = "blu";
		else if (1501 <= number && number <= 1599 || 2501 <= number && number <= 2599 || 3501 <= number && number <= 3599)
			res = "wh";
		else if (1601 <= number && number <= 1699 || 2601 <= number && number <= 2699 || 3601 <= number && number <= 3699)
			res = "pi";
		return res;
	}

	/**
	 * Start number range for the given index.
	 * 
	 * @param n
	 *            range index
	 * @return range lower and upper bound
	 */
	int[] getNumberRange(int n) {
		int[] range = new int[2];
		// For example, n = 2 gives 1201..1299.
		range[0] = 1001 + 100 * n;
		range[1] = 1099 + 100 * n;
		return range;
	}

	/**
	 * Get Masters sorted, grouped by start number range.
	 * 
	 * @param sectionIdx
	 *            Trial section
	 * @return res Participants within the number ranges
	 */
	ArrayList<Participant> getValidMastersSorted(int sectionIdx) {
		ArrayList<Participant> tmp = getValidParticipantsSorted(sectionIdx);
		ArrayList<Participant> res = new ArrayList<Participant>();
		// Uses seven ranges, 1001-1099 up to 1601-1699, in that order. Within each range the rank
		// order from getValidParticipantsSorted is kept. Numbers outside every range are dropped.
		for (int q = 0; q < 7; q++) {
			int range[] = getNumberRange(q);
			for (int j = 0; j < tmp.size(); j++) {
				Participant p = tmp.get(j);
				if (range[0] <= p.getNumber() && p.getNumber() <= range[1]) {
					res.add(p);
				}
			}
		}
		return res;
	}

	/**
	 * Two start number ranges for the given index.
	 * 
	 * @param n
	 *            range index
	 * @return lower and upper bounds of both ranges
	 */
	int[] getNumberRanges(int n) {
		int ranges[] = new int[4];
		// For example, n = 4 gives 2401..2499 and 3401..3499.
		ranges[0] = 2001 + 100 * n;
		ranges[1] = 2099 + 100 * n;
		ranges[2] = 3001 + 100 * n;
		ranges[3] = 3099 + 100 * n;
		return ranges;
	}

	/**
	 * Get Hobbiest categories sorted, grouped by start number range.
	 * 
	 * @param sectionIdx
	 *            Section to be checked
	 * @return Participants within the number ranges
	 */
	ArrayList<Participant> getValidHobbiestSorted(int sectionIdx) {
		ArrayList<Participant> tmp = getValidParticipantsSorted(sectionIdx);
		ArrayList<Participant> res = new ArrayList<Participant>();
		// Indexes 3 to 6 give 2301-2399/3301-3399 up to 2601-2699/3601-3699. The result is grouped
		// by index, with rank order kept inside each group. Other numbers are dropped.
		for (int q = 3; q < 7; q++) {
			int ranges[] = getNumberRanges(q);
			for (int j = 0; j < tmp.size(); j++) {
				Participant p = tmp.get(j);
				if ((ranges[0] <= p.getNumber() && p.getNumber() <= ranges[1])
						|| (ranges[2] <= p.getNumber() && p.getNumber() <= ranges[3])) {
					res.add(p);
				}
			}
		}
		return res;
	}

	/**
	 * Add a Participant to ArrayList of Integers, which stores all Participants,
	 * which are in this Class.
	 * 
	 * @param p
	 *            ID of Participant
	 */
	void addParticipant(int p) {
		// The Integer is unboxed for comparison, so the check is by value. A duplicate ID is
		// ignored.
		for (int j = 0; j < pids.size(); j++) {
			// Abbruch, wenn Fahrer bereits vorhanden
			if (pids.get(j) == p) {
				return;
			}
		}
		pids.add(p);
	}

	/**
	 * Get the number of Participants in this class which have a start number.
	 * 
	 * @return count Non-negative integer of number of Participants
	 */
	int getMembersWithStartnumber() {
		int count = 0;
		ArrayList<Participant> participants = getParticipants();
		for (int j = 0; j < participants.size(); j++) {
			Participant d = participants.get(j);
			if (d.getNumber() > 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Update start time of the class to DB and Online
	 */
	void saveStart() {
		// The database is updated first, even when offline or when the upload later fails.
		DBHandler.updateTextField("classes", "start", start, id);
		if (!TrialLiveWKB.isOnline) {
			return;
		}

		// Sends the start as "b" and the duration in h:mm as "fz". The duration is sent as "" when
		// none is set.
		String parameters = "cid=" + id + "&b=" + start + "&fz=" + getDuration() + "&k=" + TrialLiveWKB.encodedKey;
		String response = "";
		long bytesSent = TrialLiveUtil.sendHttpPost("clss.php", TrialLiveWKB.url, parameters, TrialLiveWKB.debugTransfer);
		// A negative byte count signals a failed send. Only a successful send is added to the
		// transfer counter.
		if (bytesSent < 0) {
			String errmsg = String.format(TrialLiveWKB.messages.getString("CompetitionClass.errStart"), id);
			TrialLiveWKB.competitionTab.addInfo(errmsg);
			TrialLiveUtil.writeLog("CompetitionClass", errmsg);
		} else {
			TrialLiveWKB.updateTransfer(bytesSent);
			response = String.format(TrialLiveWKB.messages.getString("CompetitionClass.okStart"), id);
			TrialLiveWKB.competitionTab.addInfo(response);
		}
	}

	/**
	 * Refresh the status of the flag time penalty. If any of the participants in
	 * the class has any time penalty, time penalty is set as true. Else false.
	 */
	void checkPenalty() {
		showTimePenalty = false;
		// Stops at the first participant with a penalty. createXml sends the resulting flag as
		// <zp>.
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0) {
				Participant pi = TrialLiveWKB.competition.getParticipantMgr().getParticipant(pids.get(j));
				if (pi.getResults().getTotalPenalty() > 0) {
					showTimePenalty = true;
					break;
				}
			}
		}
	}

	/**
	 * Get background color associated with class.
	 * 
	 * @return res Background color of the java class
	 */
	Color getColorCode() {
		return TrialLiveStyling.getColorCode(color.toLowerCase());
	}

	/**
	 * Get Font color.
	 * 
	 * @return res Return dark font or bright font color based on its background
	 *         color.
	 */
	Color getFGColorCode() {
		return getFGColorCode(this.color);
	}

	/**
	 * Font color
	 * 
	 * @param color
	 *            color code of the class
	 * @return res font color
	 */
	Color getFGColorCode(String color) {
		// Codes not listed here fall back to black text.
		switch (color.toLowerCase()) {
		case "no":
		case "si":
		case "ye":
		case "rb":
		case "by":
		case "wh":
		case "bw":
			return Color.BLACK;
		case "re":
		case "gr":
		case "pi":
		case "or":
		case "go":
		case "bla":
		case "blu":
			return Color.WHITE;
		case "gb":
			return Color.GREEN;
		default:
			return Color.BLACK;
		}
	}

	/**
	 * Get border color.
	 * 
	 * @return brdr Border color of current class.
	 */
	Border getClassBorder() {
		Border brdr;
		// A "bw" class gets a black border. All other classes get a border in the color from
		// getColorCode.
		if (this.color.equals("bw")) {
			LineBorder lb = new LineBorder(Color.BLACK, 4);
			brdr = new CompoundBorder(lb, BorderFactory.createMatteBorder(0, 0, 0, 0, Color.WHITE));
		} else {
			Color c = this.getColorCode();
			LineBorder lb = new LineBorder(c, 4);
			brdr = new CompoundBorder(lb, BorderFactory.createMatteBorder(0, 0, 0, 0, c));
		}
		return brdr;
	}

	int getDurationInSeconds() {
		// For example, 90 minutes gives 5400 seconds.
		return duration * 60;
	}

	/**
	 * Getter for time length.
	 * 
	 * @return length in format h:mm, empty if not set
	 */
	String getDuration() {
		if (duration == 0) {
			return "";
		} else {
			// For example, 90 minutes gives "1:30" and 605 gives "10:05".
			return String.format("%d:%02d", duration / 60, duration % 60);
		}
	}

	/**
	 * Time allowed for this class.
	 * 
	 * @return Time allowed in seconds
	 */
	int getTimeAllowed() {
		return duration * 60;
	}

	int getFinishedCount() {
		int count = 0;
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0) {
				Participant p = TrialLiveWKB.competition.getParticipantMgr().getParticipant(pids.get(j));
				// Only the exact lap count counts. NO_VAL participants count as finished here,
				// while getScoredCount requires NONE.
				if (p.getStatus() == ParticipantStatus.READY2GO &&
					p.getResults() != null &&
					p.getResults().getLapsGone() == laps &&
					(p.getResults().getOutReason() == OutReason.NONE || p.getResults().getOutReason() == OutReason.NO_VAL)) {
					count++;
				}
			}
		}
		return count;
	}

	ArrayList<Integer> getNotFinishers() {
		ArrayList<Integer> res = new ArrayList<Integer>();
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0) {
				Participant p = TrialLiveWKB.competition.getParticipantMgr().getParticipant(pids.get(j));
				// Two cases count as not finished: fewer laps than the class requires, or all laps
				// gone but some active section still holding -1 in a lap's results. Both only
				// apply with out reason NONE or NO_VAL.
				if (p.getStatus() == ParticipantStatus.READY2GO &&
					p.getResults().getLapsGone() < this.laps &&
					(p.getResults().getOutReason() == OutReason.NONE || p.getResults().getOutReason() == OutReason.NO_VAL)) {
					res.add(p.getNumber());
				}
				if (p.getResults().getLapsGone() == this.laps &&
					(p.getResults().getOutReason() == OutReason.NONE || p.getResults().getOutReason() == OutReason.NO_VAL)) {
					boolean finished = true;
					ArrayList<int[]> lapstation = p.getResults().getSectionResults();
					for (int m = 0; m < lapstation.size(); m++) {
						for (int n = 0; n < Competition.MAX_SECTIONS; n++) {
							if (this.sections[n] && lapstation.get(m)[n] == -1) {
								finished = false;
								break;
							}
						}
					}
					if (!finished) {
						res.add(p.getNumber());
					}

				}
			}
		}
		// Returns start numbers, not participant IDs, in ascending order.
		java.util.Collections.sort(res);
		return res;
	}

	/**
	 * Get finish time for this Class.
	 *
	 * @param _twoLaps
	 *            Flag, if we want to calculate first lap end time, instead of class
	 *            end time.
	 *
	 * @return Print out the ending time of the class.
	 */
	String getEnd(boolean _twoLaps) {
		if (start.length() == 0) {
			return "";
		}
		String[] timeString = start.split(":");
		// start must be "h:mm" with both parts numeric, otherwise this throws. For example, "9:15"
		// is 555 minutes.
		int time = Integer.parseInt(timeString[0].trim()) * 60 + Integer.parseInt(timeString[1].trim());
		// With the flag, the first-lap allowance is used if positive, otherwise half the duration
		// rounded down. For example, with start 9:15 and a duration of 150, the end is "11:45" and
		// the first lap ends at "10:30". Hours are not wrapped, so 23:30 plus 90 gives "25:00".
		time += _twoLaps ? (TrialLiveWKB.timeAllowedFirstLap > 0 ? TrialLiveWKB.timeAllowedFirstLap : duration / 2) : duration;
		return String.format("%d:%02d", time / 60, time % 60);
	}

	/**
	 * Option to open a frame and show dialog with options of the competition class.
	 * 
	 * @param f
	 *            Frame
	 * @param can
	 *            Flag passed on to the dialog.
	 */
	void config(Frame f, boolean can) {
		JFrame frmConfig = new JFrame(String.format(TrialLiveWKB.messages.getString("CCDialog.title"), this.id));
		frmConfig.setIconImage(TrialLiveWKB.img);
		frmConfig.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		CompetitionClassDialog ccd = new CompetitionClassDialog(frmConfig, this, this.id, can);
		ccd.setOpaque(true);
		frmConfig.setResizable(false);
		frmConfig.setContentPane(ccd);
		frmConfig.pack();
		frmConfig.setLocationRelativeTo(f);
		frmConfig.setVisible(true);
		// Unsichtbarer modaler Dialog blockiert, bis das Fenster geschlossen wird
		JDialog wkbblocker = new JDialog(f, true);

		// windowClosed fires because the frame uses DISPOSE_ON_CLOSE. Disposing the blocker ends
		// its modal setVisible call below.
		final class CloseListener extends WindowAdapter {
			@Override
			public void windowClosed(WindowEvent e) {
				frmConfig.dispose();
				wkbblocker.dispose();
			}
		}
		CloseListener exitListener = new CloseListener();
		frmConfig.addWindowListener(exitListener);

		Dimension sz = new Dimension(80, 80);
		wkbblocker.setMinimumSize(sz);
		wkbblocker.setSize(sz);
		wkbblocker.setMaximumSize(sz);
		// Places the 80x80 blocker at (-160, -160), off-screen, so it stays unseen while still
		// being modal over f.
		wkbblocker.setLocation(-sz.width * 2, -sz.height * 2);
		// Blocks here until CloseListener disposes the blocker. The listener must therefore stay
		// registered until this call returns.
		wkbblocker.setVisible(true);
		frmConfig.removeWindowListener(exitListener);
	}

	/**
	 * Set the Id of the class in the favorite bar.
	 *
	 * @param favId
	 *            ID in favorite bar.
	 */
	void setFavId(int favId) {
		this.favId = favId;
	}

	/**
	 * Get the Id of the class in the favorite bar.
	 *
	 * @return favId ID in favorite bar. If it is -1, it is not on favorite bar.
	 */
	int getFavId() {
		return favId;
	}

	/**
	 * Remove Participant from class, e.g. if Participant is deleted from class.
	 * @param p ID of Participant, which will be removed
	 */
	@Override
	public void remove(int p)
	{
		// This overrides Container.remove(int), so the argument is a participant ID, not a
		// component index. pids.remove(j) removes by index, and only the first match is removed.
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) == p) {
				pids.remove(j);
				break;
			}
		}
	}

	/**
	 * Obtain start number ranges for this class.
	 *
	 * @return Starting numbers. Empty string, if none exist.
	 */
	String getRanges() {
		if (startNoRanges == null) {
			return "";
		} else {
			return startNoRanges;
		}
	}

	/**
	 * Create a string in XML format for this class, which serves as serialized
	 * storage.
	 * 
	 * @return xml: i) String in XML format containing all informations of this
	 *         class. ii) empty string, if class has no sections
	 */
	String createXml() {
		// A class with no active section is left out of the serialization entirely.
		if (getSectionCount() == 0) {
			return "";
		}
		StringBuilder xml = new StringBuilder("<c id=\"" + id + "\">");
		xml.append("<n>" + TrialLiveUtil.escapeXml(name) + "</n>");
		xml.append("<s>" + TrialLiveUtil.escapeXml(shortName) + "</s>");
		xml.append("<d>" + TrialLiveUtil.escapeXml(description) + "</d>");
		xml.append("<isb>" + (isBambini ? 1 : 0) + "</isb>");
		xml.append("<lps>" + laps + "</lps>");
		xml.append("<start>" + start + "</start>");
		xml.append("<ta>" + getDuration() + "</ta>");
		xml.append("<ft>" + startNoRanges + "</ft>");
		xml.append("<col>" + color + "</col>");
		xml.append("<rc>" + ((row >= 0 && column >= 0) ? row + "," + column : "") + "</rc>");
		// A negative favId is written as an empty <f/>. Unset positions are written as empty <rc>
		// and <frc>.
		if (favId < 0) {
			xml.append("<f/>");
		} else {
			xml.append("<f>" + favId + "</f>");
		}
		xml.append("<zp>" + (showTimePenalty ? 1 : 0) + "</zp>");
		xml.append("<frc>" + ((favRow >= 0 && favColumn >= 0) ? favRow + "," + favColumn : "") + "</frc>");
		xml.append("<sm>");
		for (int j = 0; j < sections.length; j++) {
			xml.append((sections[j] ? 1 : 0) + (j < sections.length - 1 ? "," : ""));
		}
		xml.append("</sm>");
		xml.append("</c>");
		return xml.toString();
	}

	/**
	 * Short name of this class
	 * 
	 * @return Returns the shortName.
	 */
	String getShortName() {
		return shortName;
	}

	/**
	 * Every change to the mask is written to the database immediately.
	 */
	void setSectionMask(int i, boolean v) {
		sections[i] = v;
		DBHandler.updateCompetitionClass(this);
	}

	void setSectionMask(boolean[] s) {
		sections = s;
		DBHandler.updateCompetitionClass(this);
	}

	/**
	 * Getter for age range.
	 * 
	 * @return ageRange
	 */
	String getAgeRange() {
		return ageRange;
	}

	boolean isInRange(int no) {
		if (this.startNoRanges.length() == 0) {
			return false;
		}
		// Only "low-high" entries count, with both ends inclusive, so a single number in the list
		// never matches. Entries are parsed as written, so surrounding spaces make parseInt throw.
		String[] ranges = this.startNoRanges.split(",");
		for (int j = 0; j < ranges.length; j++) {
			int ix = ranges[j].indexOf('-');
			if (ix >= 0) {
				int low = Integer.parseInt(ranges[j].substring(0, ix));
				int high = Integer.parseInt(ranges[j].substring(ix + 1));
				if (low <= no && no <= high) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Generates a list of all unused numbers from the start number ranges of this
	 * class.
	 * @param tl  digit appended to each number of ranges above 1000, empty for none
	 * @return arraylist containing all available numbers as strings
	 */
	ArrayList<String> getFreeNumbers(String tl) {
		ArrayList<String> rangeFree = new ArrayList<String>();
		if (this.startNoRanges.length() == 0) {
			return rangeFree;
		}
		String[] ranges = this.startNoRanges.split(",");
		for (int j = 0; j < ranges.length; j++) {
			int ix = ranges[j].indexOf('-');
			if (ix >= 0) {
				int low = Integer.parseInt(ranges[j].substring(0, ix));
				int high = Integer.parseInt(ranges[j].substring(ix + 1));
				// Only ranges whose low bound is above 1000 get the appended digit. Lower ranges
				// are listed number by number even when tl is set.
				boolean isTrialLive = (tl.length() > 0 && low > 1000);
				if (isTrialLive) {
					low /= 10;
					high /= 10;
				}
				// nummer pruefen
				for (int k = low; k <= high; k++) {
					// For example, the range "1001-1099" with tl "3" becomes 100..109 by integer
					// division and yields 1003, 1013, ..., 1093. tl must be numeric, or parseInt
					// throws here.
					int newno = isTrialLive ? k * 10 + Integer.parseInt(tl) : k;
					if (TrialLiveWKB.competition.getParticipantMgr().getParticipantByStartnumber(newno) == null) {
						rangeFree.add(Integer.toString(newno));
					}
				}
			} else {
				// einzelne Startnummer
				try {
					// Single entries that are not numbers are skipped silently. Malformed range
					// bounds are not caught and throw.
					int no = Integer.parseInt(ranges[j]);
					if (TrialLiveWKB.competition.getParticipantMgr().getParticipantByStartnumber(no) == null) {
						rangeFree.add(Integer.toString(no));
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		return rangeFree;
	}

	/**
	 * Return number of Participants in this Class, which have finished all laps
	 * and are scored in a given section ID.
	 * 
	 * @param _secIdx
	 *            Section ID
	 * @return cnt
	 */

	int getScoredCount(int _secIdx) {
		int cnt = 0;
		for (int j = 0; j < pids.size(); j++) {
			if (pids.get(j) >= 0) {
				Participant p = TrialLiveWKB.competition.getParticipantMgr().getParticipant(pids.get(j));
				if (p.getStatus() == ParticipantStatus.READY2GO &&
					p.getResults() != null &&
					p.getResults().getLapsGone() == laps &&
					p.getResults().getOutReason() == OutReason.NONE && p.isScored(_secIdx)) {
					cnt++;
				}
			}
		}
		return cnt;
	}

	/**
	 * Should be used with care.
	 */
	void resetSectionsAndRounds() {
		for (int j = 0; j < sections.length; j++) {
			sections[j] = false;
		}
		// Clears all sections and the lap count in memory only, with no database write here.
		laps = 0;
	}

	/**
	 * Obtain the rating factor for the class.
	 * @return rating factor for each class
	 */
	float getRatingfactor() {
		return ratingfactor;
	}

	public boolean isBambini() {
		return isBambini;
	}

	public void setBambini(boolean isBambini) {
		this.isBambini = isBambini;
	}
}
