/*
 * Keeps the competition's participant list in memory and does the work around it. It looks riders
 * up by number, name, id or licence, exports CSV, and builds XML for driver data and scoring
 * tables plus a JSON start-time table. It computes championship points, syncs rider data and
 * results with the server, and assigns start numbers from an isonen.csv list that the constructor
 * reads. The setScoresFor... methods rebuild the category lists behind the list getters and store
 * XML maps in champScores, which getChampScores reads back. Those getters return null until the
 * matching calculation has run at least once.
 */
package de.bellerel.triallivewkb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParticipantManager {

	/**
	 * Master list that every lookup, count, export and sync in this class scans. Positions mean
	 * nothing; riders are identified by id, start number or name.
	 */
	private ArrayList<Participant> participants = new ArrayList<Participant>();
	/**
	 * Rebuilt by setScoresForCZ from classes with id below 4 or equal to 5, keeping riders aged 12
	 * to 21 inclusive. Null before that method first runs.
	 */
	private ArrayList<Participant> pListJun;	// jun, youth, school, 12-21
	/**
	 * Set to a new empty list by each setScoresForCZ call.
	 */
	private ArrayList<Participant> pListABC;
	/**
	 * Reset by setScoresForBAYS and setScoresForBMV. Only setScoresForBAYS adds riders to it:
	 * those aged 19 to 100 from all classes except 5 and 6.
	 */
	private ArrayList<Participant> pListAdu;	// adults
	/**
	 * Rebuilt by setScoresForCZ with riders aged 40 to 100 from the same classes that feed
	 * pListJun. The two age ranges do not overlap, so one rider never lands in both lists.
	 */
	private ArrayList<Participant> pListSen;	// 40 and older
	/**
	 * Rebuilt by setScoresForCZ from class 5 riders aged 12 to 80, followed by the class 4 riders
	 * collected up to that point.
	 */
	private ArrayList<Participant> pListZ;		// class 5
	/**
	 * Rebuilt by setScoresForSH as one combined standing across several classes. Returned by
	 * getAll.
	 */
	private ArrayList<Participant> pListAll;	// all in one list
	/**
	 * Filled by setScoresForDCup with riders whose start number divided by 100 gives 1.
	 */
	private ArrayList<Participant> preUnits;	// NMV number range 100-199
	private ArrayList<Participant> units;		// NMV number range 200-299
	private ArrayList<Participant> twoStrokes;	// NMV number range 300-399
	/**
	 * Start numbers 400 to 699 all land here, because the quotients 4, 5 and 6 share one switch
	 * branch in setScoresForDCup.
	 */
	private ArrayList<Participant> twinShocks;	// NMV number range 400-699
	private ArrayList<Participant> luMos;		// NMV number range 700-799
	/**
	 * Filled by setScoresForDCup with every female rider of the dcup lists, whatever her start
	 * number.
	 */
	private ArrayList<Participant> ladies;
	/**
	 * Filled by setScoresForDCup with riders whose bike text ends with "_R".
	 */
	private ArrayList<Participant> rigids;
	
	/**
	 * Parallel to ridersWithNumbers and licenseWithNumbers: entry i of each comes from the same
	 * isonen.csv data row. assignStartnumber relies on that shared index to map a name or licence
	 * match to its number. A row without a number field stores 0 here.
	 */
	ArrayList<Integer> blockedNumbers;			// NMF only
	/**
	 * Lower-cased, trimmed first field of each isonen.csv row, compared against "first last" in
	 * lower case.
	 */
	ArrayList<String> ridersWithNumbers;		// NMF only
	/**
	 * Third field of each isonen.csv row, or an empty string when the row has no third field.
	 * Empty entries are skipped during licence matching.
	 */
	ArrayList<String> licenseWithNumbers;		// NMF only
	
	/**
	 * Cache keyed by scoring id and filled by setScoresForParticipants. Each value maps list keys
	 * such as "c3" or "l1" to a complete scores XML document. A new calculation replaces the whole
	 * map for that scoring.
	 */
	private Map<Integer, Map<String, String>> champScores = new HashMap<Integer, Map<String, String>>();
	
	/**
	 * JSONP-style copy of the start times, written next to start.json in the competition directory
	 * and deleted again by removeTimetable.
	 */
	private static final String timetableJsFile = "start.js";
	/**
	 * Used as the local file name and also as the remote file name in the upload and delete
	 * requests to init.php.
	 */
	private static final String timetableJsonFile = "start.json";
	
	/**
	 * Loads the isonen lists at construction, so assignStartnumber always finds the three lists
	 * present (possibly empty).
	 */
	public ParticipantManager() {	
		readIsonenData();
	}
	
	/**
	 * Stores the given list itself rather than a copy, so later changes through either reference
	 * affect the same list.
	 */
	public void setParticipants(ArrayList<Participant> participants) {
		this.participants = participants;
	}
	
	/**
	 * Returns the live list; additions or removals by the caller change this manager's data.
	 */
	public ArrayList<Participant> getParticipants() {
		return this.participants;
	}
	
	/**
	 * Builds a new list in the master list's order, containing the participants whose status
	 * equals the given one. Returns an empty list when none match.
	 */
	public ArrayList<Participant> getParticipantsByStatus(ParticipantStatus status) {
		ArrayList<Participant> participants = getParticipants();
		ArrayList<Participant> p = new ArrayList<Participant>();
		for(int i=0; i<participants.size(); i++) {
			if(participants.get(i).getStatus() == status) {
				p.add(participants.get(i));
			}
		}
		return p;
	}
	
	/**
	 * Result of the last setScoresForDCup call, or null if it has not run yet; the same holds for
	 * the other NMV range getters below.
	 */
	public ArrayList<Participant> getRigids() {
		return rigids;
	}
	
	public ArrayList<Participant>getPreUnits() {
		return preUnits;
	}
	
	public ArrayList<Participant> getUnits() {
		return units;
	}
	
	public ArrayList<Participant> getTwoStrokes() {
		return twoStrokes;
	}
	
	public ArrayList<Participant> getTwinShocks() {
		return twinShocks;
	}
	
	public ArrayList<Participant> getLadies() {
		return ladies;
	}
	
	public ArrayList<Participant> getLuMos() {
		return luMos;
	}
	
	/**
	 * Null until setScoresForCZ has run at least once.
	 */
	public ArrayList<Participant> getJuniors() {
		return pListJun;
	}
	
	public ArrayList<Participant> getABC() {
		return pListABC;
	}
	
	/**
	 * Holds the 19-and-older riders after setScoresForBAYS; after setScoresForBMV it is an empty
	 * list.
	 */
	public ArrayList<Participant> getAdults() {
		return pListAdu;
	}
	
	public ArrayList<Participant> getSeniors() {
		return pListSen;
	}
	
	public ArrayList<Participant> getPupils() {
		return pListZ;
	}
	
	/**
	 * Wraps every participant's own XML fragment in a single <drvrs> element, in list order and
	 * without an XML declaration. sendData uploads the result.
	 */
	String createXml() {
		StringBuilder sb = new StringBuilder("<drvrs>");
		for(int i=0; i<participants.size(); i++) {
			sb.append(participants.get(i).createXml());
		}
		sb.append("</drvrs>");
		
		return sb.toString();
	}
	
	/**
	 * Keeps only participants for which isScored(scoringIndex + 1) is true and renders each with
	 * createScoringXml(scoringIndex). The output is a standalone UTF-8 XML document whose root
	 * element is <drvrs>.
	 */
	String createScoresXml(ArrayList<Participant> p, int scoringIndex) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<drvrs>");
		for(int i=0; i<p.size(); i++) {
			if(p.get(i).isScored(scoringIndex+1)) {
				sb.append(p.get(i).createScoringXml(scoringIndex));
			}
		}
		sb.append("</drvrs>");
		return sb.toString();
	}

	/**
	 * Same document layout as createScoresXml, but every participant in the given list is written,
	 * members of the scoring or not. The ladies, rigid, junior, senior and class 5 lists use this.
	 */
	String createUnfilteredScoresXml(ArrayList<Participant> p, int scoringIndex) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<drvrs>");
		for(int i=0; i<p.size(); i++) {
			sb.append(p.get(i).createScoringXml(scoringIndex));
		}
		sb.append("</drvrs>");
		return sb.toString();
	}
	
	/**
	 * return participant by start number
	 * @param no start number
	 * @return participant entry
	 */
	public Participant getStarter(int no) {
		// Linear scan; the first participant with that number wins, and the result is null when
		// none has it.
		for(int i=0; i<participants.size(); i++) {
			if(participants.get(i).getNumber() == no) {
				return participants.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Liefert das Startnummernobjekt ab Startnummer no
	 * @param no - Startnummer
	 * @return Teilnehmerobjekt
	 */
	public Participant getParticipantByStartnumber(int no) {
		// Linear scan over the master list; returns the first participant with that start number,
		// or null. Number 0 or a negative number matches participants that carry such a value.
		for(int i=0; i<participants.size(); i++) {
			if(participants.get(i).getNumber() == no) {
				return participants.get(i);
			}
		}
		return null;
	}
	
	/**
	 * find participant by name and birthday
	 * @param name - combination of last name and first name
	 * @param bdate - date of birth
	 * @return participant record
	 */
	Participant getParticipantByName(String name, String bdate) {
		// Two match rules. A participant with an empty stored birthdate matches on the name alone,
		// so bdate is ignored for that participant. Otherwise the stored name and birthdate are
		// concatenated and compared with name + bdate.
		for(int i=0; i<participants.size(); i++) {
			String fullName = participants.get(i).getName();
			// Callers build name as last name, comma, space, first name, matching the text that
			// getName is compared against here.
			if(participants.get(i).getBirthdate().length() == 0 && fullName.equals(name)) {
				return participants.get(i);
			}
			else if(fullName.concat(participants.get(i).getBirthdate()).equals(name+bdate)) {
				return participants.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Returns driver data
	 * @param id - local id
	 * @return participant with this id or an empty participant
	 */
	public Participant getParticipant(int id) {
		// Never returns null. An unknown id yields a fresh, unsaved Participant, so callers get an
		// object even when the id is missing from the list.
		for(int i=0; i<participants.size(); i++) {
			if(participants.get(i).getId() == id) {
				return participants.get(i);
			}
		}
		return new Participant();
	}
	
	/**
	 * remove start times files
	 */
	void removeTimetable() {
		// Deletes the local start-time files and timer.html, then either only reports (offline) or
		// asks the server to delete start.json as well (online). A failed local delete is logged,
		// and the remaining steps still run.
		String fileData = "";
		// local file
		String file = TrialLiveWKB.competition.getPathName()+File.separator+timetableJsFile;
		File f = new File(file);
		if(f.exists() && !f.delete())
			TrialLiveUtil.logError("ParticipantMgr", "Kann die Startzeitendatei "+file+" nicht löschen");

		file = TrialLiveWKB.competition.getPathName()+File.separator+timetableJsonFile;
		f = new File(file);
		if(f.exists() && !f.delete() )
			TrialLiveUtil.logError("ParticipantMgr", "Kann die Startzeitendatei "+file+" nicht löschen");
		
		file = TrialLiveWKB.htdocsPath+"timer.html";
		f = new File(file);
		if(f.exists() && !f.delete() )
			TrialLiveUtil.logError("ParticipantMgr", "Kann "+file+" nicht löschen");
	
		// Offline runs stop after the local deletions; the message is both logged and shown in the
		// competition tab.
		if(!TrialLiveWKB.isOnline) {
			fileData = TrialLiveWKB.messages.getString("PManager.remLocal");
			TrialLiveUtil.writeLog("ParticipantMgr", fileData);
			TrialLiveWKB.competitionTab.addInfo(fileData);
		}
		else { // server file
			String cmds = "del="+timetableJsonFile+"&k="+TrialLiveWKB.encodedKey;
			long returnCode = TrialLiveUtil.sendHttpPost("init.php", TrialLiveWKB.url, cmds, TrialLiveWKB.debugTransfer);
			// A non-negative return code counts as success. The competition is then reinitialised
			// and the code passed to updateTransfer; a negative code only produces the error
			// message.
			if(returnCode >= 0) {
				fileData = String.format(TrialLiveWKB.messages.getString("PManager.okStart"), TrialLiveWKB.server);
				TrialLiveWKB.competition.initialize();
				TrialLiveWKB.updateTransfer(returnCode);
			}
			else {
				fileData = String.format(TrialLiveWKB.messages.getString("PManager.errStart"), TrialLiveWKB.server);
			}
			TrialLiveWKB.competitionTab.addInfo(fileData);
			TrialLiveUtil.writeLog("ParticipantMgr", fileData);	
		}
	}
	
	/**
	 * returns whether any start times exist
	 * @return boolean
	 */
	boolean hasStarttimes() {
		// Uses the same filter as generateTimetableJSON, so true here means that method would
		// write files rather than return early.
		for(int i=0; i<participants.size(); i++) {
			Participant p = participants.get(i);
			if(p.getStatus() != ParticipantStatus.NONE &&	p.getNumber() > 0 &&
					p.getStartTime().length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * generates start.json and its JSONP variant start.js
	 * @param c
	 */
	void generateTimetableJSON(Competition c) {
		// Collects riders with a status other than NONE, a positive start number and a non-empty
		// start time; everyone else stays out of the timetable.
		ArrayList<Participant> p = new ArrayList<Participant>();
		for(int i=0; i<participants.size(); i++) {
			Participant tmp = participants.get(i);
			if(tmp.getStatus() != ParticipantStatus.NONE &&	tmp.getNumber() > 0 &&
					tmp.getStartTime().length() > 0) {
				p.add(tmp);
			}
		}

		// With no eligible rider, no file is written or sent, and existing start files stay as
		// they are.
		if(p.size() == 0) {
			return;
		}
		
		// sort by time
		Collections.sort(p, new Comparator<Participant>() {
			public int compare(Participant a, Participant b) {
				return a.getStartTime().compareTo(b.getStartTime());
			}
		});
		
		// Builds {"list":[{"t":start,"f":target finish,"g":[{"no":...,"na":...}]}...]}. Start
		// numbers are written as JSON strings, and names are quoted and escaped by
		// JSONObject.quote.
		StringBuilder fileData = new StringBuilder("{\"list\":[");
		for(int i=0; i<p.size(); i++) {
			Participant tmp = p.get(i);
			fileData.append("{\"t\":\"");
			fileData.append(tmp.getStartTime());
			fileData.append("\",\"f\":\"");
			fileData.append(tmp.getResults().getTargetFinishTime(false));
			fileData.append("\",\"g\":[");
			fileData.append("{\"no\":\"");
			fileData.append(tmp.getNumber());
			fileData.append("\",\"na\":");
			fileData.append(JSONObject.quote(tmp.getName()));
			// Only the next rider in sorted order is checked for the same start time. Three riders
			// at one time therefore give one group of two and a second entry for the third.
			if(i < p.size() - 1) {
				Participant tmp2 = p.get(i+1);
				if(tmp.getStartTime().equals(tmp2.getStartTime())) {
					fileData.append("},{\"no\":\"");
					fileData.append(tmp2.getNumber());
					fileData.append("\",\"na\":");
					fileData.append(JSONObject.quote(tmp2.getName()));
					// Skips the rider just merged into this group so that rider is not written
					// again as an entry of its own.
					i++;
				}
			}
			fileData.append("}]},");
		}
		// The list is non-empty at this point, so at least one trailing "}]}," exists and its
		// comma is the one removed.
		fileData.deleteCharAt(fileData.lastIndexOf(","));
		fileData.append("]}");
		
		String slFile = "data='";
		// Backslashes are doubled before single quotes are escaped. The reverse order would double
		// the backslash just inserted in front of each quote and break the JavaScript string.
		slFile += fileData.toString().replace("\\", "\\\\").replace("'", "\\'");
		slFile += "';";
		
		// Both local files are written before any upload, so the local copies exist even when the
		// server transfer fails.
		TrialLiveUtil.writeFile(c.getPathName()+File.separator+timetableJsFile, slFile);
		TrialLiveUtil.writeFile(c.getPathName()+File.separator+timetableJsonFile, fileData.toString());
		
		if(TrialLiveWKB.isOnline) {
			sendStartTimes(fileData.toString());
		}
		else {
			String s = TrialLiveWKB.messages.getString("PManager.addLocal");
			TrialLiveUtil.writeLog("ParticipantMgr", s);	
			TrialLiveWKB.competitionTab.addInfo(s);
		}
	}
	
	/**
	 * Veranlasst die Übertragung der Daten der Teilnehmer
	 * @param c - Competition Objekt
	 */
	void sendData(Competition c) {
		// Uploads the XML of every participant to init.php as file "drvrs". Failures are only
		// logged, and nothing is returned to the caller.
		String fileData = "";
		fileData = createXml();

		if(fileData.length() > 0) {
			if(TrialLiveWKB.debugTL) System.out.println("Drivers:"+System.lineSeparator()+fileData);
			try {
				// The XML is Base64 encoded from its UTF-8 bytes and then URL-encoded, because
				// Base64 output can contain '+', '/' and '=', which would otherwise be altered in
				// the form body.
				String cmds = "f=drvrs&c="+ URLEncoder.encode(new String(Base64.getEncoder().encode(fileData.getBytes("UTF-8"))), "UTF-8")
								+"&k="+TrialLiveWKB.encodedKey;
				long sentData = TrialLiveUtil.sendHttpPost("init.php", TrialLiveWKB.url, cmds, TrialLiveWKB.debugTransfer);
				// A negative return code means the post failed; a non-negative one is passed to
				// updateTransfer.
				if(sentData < 0) {
					
					TrialLiveUtil.writeLog("ParticipantManager", "Teilnehmerdaten für \""+c.getName()+"\" konnten nicht transferiert werden.");
					
				}
				else {
					TrialLiveWKB.updateTransfer(sentData);
				}
			} catch (UnsupportedEncodingException e) {
				TrialLiveUtil.logError(this.getClass().getName(), "Fehler beim HTML enconding", e);
			}
		}
	}

	/**
	 * Veranlasst die Übertragung der Startzeiten
	 * @param fileData - json
	 */
	void sendStartTimes(String fileData) {
		// Uploads the JSON produced by generateTimetableJSON as start.json, encoded the same way
		// as sendData. An empty string sends nothing.
		String fileData2 = "";
		fileData2 = fileData;

		if(fileData2.length() > 0) {
			try {
				String cmds = "f="+timetableJsonFile+"&c="+ URLEncoder.encode(new String(Base64.getEncoder().encode(fileData2.getBytes("UTF-8"))), "UTF-8")
						+"&k="+TrialLiveWKB.encodedKey;
				long sentData = TrialLiveUtil.sendHttpPost("init.php", TrialLiveWKB.url, cmds, TrialLiveWKB.debugTransfer);
				if(sentData < 0) {
					TrialLiveUtil.writeLog("ParticipantManager", "Startzeiten für \""+TrialLiveWKB.competition.getName()+"\" konnte nicht transferiert werden.");
				}
				else {
					TrialLiveWKB.updateTransfer(sentData);
				}
			} catch (UnsupportedEncodingException e) {
				TrialLiveUtil.logError(this.getClass().getName(), "Fehler beim HTML enconding", e);
			}
		}
	}
	
	/**
	 * Initialisiert Teilnehmerstatus und -ergebnis
	 */
	void init() {
		// Resets each participant's status and result values, then recalculates class ranks once
		// after the loop rather than per rider.
		for(int i=0; i<participants.size(); i++) {
			if(TrialLiveWKB.debugTL) System.out.println(participants.get(i).getName()+" "+participants.get(i).getNumber());
			participants.get(i).initValues();
		}
		TrialLiveWKB.competition.getCCManager().updateRanks();
	}
	
	/**
	 * fügt einen Teilnehmer den bestehenden hinzu
	 * @param p
	 */
	void add(Participant p) {
		// A participant counts as a duplicate only when both start number and name match an
		// existing entry. The same name under a different number is added as a new rider.
		boolean found = false;
		for(int i=0; i<participants.size(); i++) {
			Participant p2 = participants.get(i);
			if(p.getNumber() == p2.getNumber() &&
					p.getName().equals(p2.getName())) {
				found = true;
				// The existing entry keeps its nickname, display-name option and scoring info; all
				// other fields are taken from the incoming participant.
				p2.update(p.getFirstName(), p.getLastName(), p2.getNickName(), p2.getDisplayNameOption(), p.getClub(), p.getLicense(), p.getLicenseType(), p.getUciId(),
						p.getGender(), p.getBirthdate(), p.getYob(), p.getStreet(), p.getZipcode(), p.getCity(), p.getRegion(),
						p.getNationality(), p.getCountry(), p.getPhone(), p.getEmail(), p.getStartsFor(), p.getMinder(), p.getNumber(), p.getOldNumber(), p.getCompetitionClass(),
						-1, p.getTeam(), p.getNotes(), p.getBike(), p.hasElectric(), p.getCcm(), p.getWheelsize().getValue(), p2.getScoringInfo());
				p2.setRegistered(p.isRegistered());
				DBHandler.updateDriver(p2);
				TrialLiveUtil.writeLog("ParticipantManager", "Fahrer "+p.getName()+" mit Startnummer "+p.getNumber()+"\" existiert bereits - Daten überschrieben.");
				// Only clears the local parameter; the caller's object is untouched and is not
				// added to the list.
				p = null;
				break;
			}
		}
		
		// Only a genuinely new participant is inserted into the database and triggers the class
		// manager's JSON upload; an overwrite is stored with updateDriver.
		if(!found) {
			participants.add(p);
			DBHandler.addRider(p);
			TrialLiveWKB.competition.getCCManager().sendJson();
		}
	}
	
	/**
	 * deletes all participants
	 */
	void clear() {
		// Empties the in-memory list only; no database call is made here.
		participants.clear();
	}

	/**
	 * removes one single participant
	 * @param p
	 */
	void remove(Participant p) {
		// Matches by id and removes at most one entry, from memory only.
		for(int i=0; i<participants.size(); i++) {
			if(p.getId() == participants.get(i).getId()) {
				participants.remove(i);
				break;
			}
		}
	}

	/**
	 * returns a new unique id for a participant
	 * @return unique integer id
	 */
	int getNewId() {
		// Returns the highest id plus one, or 1 for an empty list. Example: ids 1, 2 and 5 give 6;
		// after removing 5, the next call gives 3.
		int max = 0;
		for(int i=0; i<participants.size(); i++) {
			max = Math.max(max, participants.get(i).getId());
		}
		return max+1;
	}

	/**
	 * Exportiert die Stammdaten als CSV-Tabelle
	 * @return String
	 */
	public String export(boolean[] showColumns) {
		// showColumns needs at least ten entries: 0 address, 1 technical data, 2 licence, 3
		// personal data, 4 old number and registration flags, 5 team, 6 referrer, 7 start and
		// target finish time, 8 notes, 9 minder and scorings. Header and rows test the same flags
		// in the same order so the columns line up.
		StringBuilder sb = new StringBuilder();
		Participant p;
		
		// The first three columns are class id, class name and class short name; the second header
		// reuses the class label with a trailing underscore to tell it apart.
		sb.append(TrialLiveWKB.messages.getString("PDialog.class")+";");
		sb.append(TrialLiveWKB.messages.getString("PDialog.class")+"_;");
		sb.append(TrialLiveWKB.messages.getString("UIScoring.short")+";");
		sb.append(TrialLiveWKB.messages.getString("UIEntry.number")+";");
		if(showColumns[4])
			sb.append(TrialLiveWKB.messages.getString("PDialog.oldNumber")+";");
		sb.append(TrialLiveWKB.messages.getString("PDialog.lastName")+";");
		sb.append(TrialLiveWKB.messages.getString("PDialog.firstName")+";");
		sb.append(TrialLiveWKB.messages.getString("PDialog.club")+";");
		
		if(showColumns[5])
			sb.append(TrialLiveWKB.messages.getString("PDialog.team")+";");
		
		if(showColumns[6])
			sb.append(TrialLiveWKB.messages.getString("PDialog.referrer")+";");
		
		if(showColumns[0]) {
			sb.append(TrialLiveWKB.messages.getString("PDialog.street")+";");
			sb.append(TrialLiveWKB.messages.getString("PDialog.zip")+";");
			sb.append(TrialLiveWKB.messages.getString("PDialog.city")+";");
			sb.append(TrialLiveWKB.messages.getString("PDialog.country")+";");
			sb.append(TrialLiveWKB.messages.getString("PDialog.region")+";");
		}

		if(showColumns[3]) {
			sb.append(TrialLiveWKB.messages.getString("PDialog.yob")+";");
			sb.append(TrialLiveWKB.messages.getString("PDialog.birthdate")+";");
			sb.append(TrialLiveWKB.messages.getString("PDialog.nationality")+";");
			sb.append(TrialLiveWKB.messages.getString("PDialog.email")+";");
			sb.append(TrialLiveWKB.messages.getString("PDialog.phone")+";");
		}
		
		if(showColumns[2]) {
			sb.append(TrialLiveWKB.messages.getString("UIParticipants.licenseType")+";");
			sb.append(TrialLiveWKB.messages.getString("UIParticipants.license")+";");
			// The UCI id column exists only for bike trial competitions, in both the header and
			// the rows.
			if(TrialLiveWKB.competition.isBikeTrial())
				sb.append(TrialLiveWKB.messages.getString("UIParticipants.uciid")+";");
		}	

		if(showColumns[1]) {
			// Bike trial exports only the wheel size; otherwise bike type, electric flag and
			// displacement get three columns.
			if(TrialLiveWKB.competition.isBikeTrial()) {
				sb.append(TrialLiveWKB.messages.getString("PDialog.wheelSize")+";");
			}
			else {
				sb.append(TrialLiveWKB.messages.getString("PDialog.type")+";");
				sb.append(TrialLiveWKB.messages.getString("PDialog.electric")+";");
				sb.append(TrialLiveWKB.messages.getString("PDialog.volume")+";");
			}
		}

		if(showColumns[4]) {
			sb.append(TrialLiveWKB.messages.getString("PDialog.block")+";");
			sb.append(TrialLiveWKB.messages.getString("PDialog.signed")+";");
			sb.append(TrialLiveWKB.messages.getString("PDialog.online")+";");
			sb.append(TrialLiveWKB.messages.getString("UIParticipants.registration")+";");
			if(!TrialLiveWKB.competition.isBikeTrial()) {
				sb.append(TrialLiveWKB.messages.getString("UIParticipants.licGathered")+";");
			}
		}
		
		if(showColumns[7]) {
			sb.append(TrialLiveWKB.messages.getString("CCDialog.startTime")+";");
			sb.append(TrialLiveWKB.messages.getString("UIEntry.definedEnd")+";");
		}
		
		if(showColumns[8]) {
			sb.append(TrialLiveWKB.messages.getString("PDialog.notes")+";");
		}
		
		if(showColumns[9]) {
			sb.append(TrialLiveWKB.messages.getString("PDialog.minder")+";");
			// One column per scoring of the competition, in the competition's scoring order. Rows
			// mark membership with an X in the same order.
			for(int i=0; i<TrialLiveWKB.competition.getScorings().size(); i++) {
				sb.append(TrialLiveWKB.competition.getScorings().get(i).getShortTitle()+";");
			}
		}
		
		// The header always has at least the class, number and name columns, so the last character
		// is a separator that can be dropped.
		sb.deleteCharAt(sb.length()-1);
		sb.append(System.lineSeparator());
		
		for(int i=0; i<participants.size(); i++) {
			p = participants.get(i);

			// class ID
			sb.append(p.getCompetitionClass() < 0 ? ";" : p.getCompetitionClass()+";");
			// class Name
			sb.append(p.getCompetitionClass() < 0 ? ";" : TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass()).getName()+";");
			// class shortname
			sb.append(p.getCompetitionClass() < 0 ? ";" : TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass()).getShortName()+";");
			// start number
			sb.append(p.getNumber()+";");
			// old start number
			if(showColumns[4])
				sb.append(p.getOldNumber()+";");
			// last name
			sb.append(p.getLastName()+";");
			// first name
			sb.append(p.getFirstName()+";");
			// club - replace semicolons
			sb.append(p.getClub().replace(";","_") +";");
			// Team
			if(showColumns[5])
				sb.append(p.getTeam()+";");
			// referrer
			if(showColumns[6])
				sb.append(p.getStartsFor()+";");
			// address
			if(showColumns[0]) {
				sb.append(p.getStreet()+";");
				sb.append(p.getZipcode()+";");
				sb.append(p.getCity()+";");
				sb.append(p.getCountry()+";");
				sb.append(p.getRegion()+";");
			}
			// personal data
			if(showColumns[3]) {
				sb.append(p.getYob()+";");
				sb.append(p.getBirthdate()+";");
				sb.append(p.getNationality()+";");
				sb.append(p.getEmail()+";");
				sb.append(p.getPhone()+";");
			}
			// license type and number
			if(showColumns[2]) {
				sb.append(p.getLicenseType()+";");
				sb.append(p.getLicense()+";");
				if(TrialLiveWKB.competition.isBikeTrial())
					sb.append(p.getUciId()+";");
			}
			// technical data
			if(showColumns[1]) {
				if(TrialLiveWKB.competition.isBikeTrial())
					sb.append(p.getWheelsize().getShortString()+";");
				else {
					sb.append(p.getBike()+";");
					// Boolean flags export as "X" or an empty field; a displacement of 0 is
					// written as an empty field.
					sb.append((p.hasElectric() ? "X" : "")+";");
					sb.append((p.getCcm() == 0 ? "" : String.valueOf(p.getCcm()))+";");
				}
			}
			// registration data
			if(showColumns[4]) {
				// Registration block: four flags, plus for non-bike-trial competitions a fifth
				// that is X only for status READY2GO.
				sb.append((p.isRegistered() ? "X" : "")+";");
				sb.append((p.hasSigned() ? "X" : "")+";");
				sb.append((p.hasBlockRegistered() ? "X" : "")+";");
				sb.append((p.getStatus() != ParticipantStatus.NONE ? "X" : "")+";");
				if(!TrialLiveWKB.competition.isBikeTrial()) {
					sb.append((p.getStatus() == ParticipantStatus.READY2GO ? "X" : "")+";");
				}
			}
			// Start time, target finish time
			if(showColumns[7]) {
				sb.append(p.getStartTime()+";");
				sb.append(p.getResults() == null ? "" : (p.getResults().getTargetFinishTime(false)+";"));
			}
			// Notes
			if(showColumns[8]) {
				sb.append(p.getNotes()+";");
			}
			// minder and scoring info
			if(showColumns[9]) {
				sb.append(p.getMinder()+";");
				// For each competition scoring, the rider's list of scoring ids is searched for
				// that id; a null list means no X in any scoring column.
				for(int j=0; j<TrialLiveWKB.competition.getScorings().size(); j++) {
					int scoringID = TrialLiveWKB.competition.getScorings().get(j).getId();
					boolean inScoring = false;
					if(p.getScorings() != null)
					for(int k=0; k<p.getScorings().size(); k++) {
						if(p.getScorings().get(k).intValue() == scoringID) {
							inScoring = true;
							break;
						}
					}
					sb.append(inScoring ? "X;" : ";");
				}
			}

			// Drops the trailing separator of the row before the line break, matching the header.
			sb.deleteCharAt(sb.length()-1);
			sb.append(System.lineSeparator());
		}
		
		return sb.toString();
	}

	/**
	 * Setzt die Punkte der zu wertenden Teilnehmer, Aktualisiert Sortierreihenfolge und Platzierungen gemäss übergebener Punkteliste
	 * @param p - sortierte Liste der Teilnehmer
	 * @param scoringIndex - Index der Wertung
	 * @param points - Punkteliste
	 * @param scoringID - ID der Wertung
	 */
	private void setScoringPoints(ArrayList<Participant> p, int scoringIndex, int[] points, int scoringID) {
		// Default variant in which riders outside the scoring do not take places in the points
		// list.
		setScoringPoints(p, scoringIndex, points, scoringID, false);
	}
			
	/**
	 * Setzt die Punkte der zu wertenden Teilnehmer, Aktualisiert Sortierreihenfolge und Platzierungen gemäss übergebener Punkteliste
	 * @param p - sortierte Liste der Teilnehmer
	 * @param scoringIndex - Index der Wertung
	 * @param points - Punkteliste
	 * @param scoringID - ID der Wertung
	 * @param countUnFinished - Teilnehmer ausserhalb der Wertung belegen ebenfalls Plätze
	 */
	private void setScoringPoints(ArrayList<Participant> p, int scoringIndex, int[] points, int scoringID, Boolean countUnFinished) {
		// Walks the sorted list handing out points[tPlace]. listIndex counts the riders who have
		// received list points, and tied riders reuse the place of the first one. Example with
		// points [20, 17, 15] and riders A, B tied, then C: A and B get 20, C gets 15, and the
		// loop stops there.
		int listIndex = 0;
		int listPlace = 0;
		Participant lastP = null;
		int tPlace = 0;
		// The loop ends as soon as the points list has been consumed. Riders after that point are
		// handled by the trailing loop below.
		for(int i=0; i<p.size() && listIndex != points.length; i++) {
			if(!p.get(i).isScored(scoringID)) {		// if participant is not running in this championship skip to the next
				// Non-members still take a place when countUnFinished is true. Example: member A,
				// non-member X, member B gives A the first value and B the third, because X raised
				// listIndex to 2.
				if(countUnFinished) {	// riders outside this scoring still take a place
					listIndex++;
					if(lastP == null || (lastP != null && lastP.compareTo(p.get(i)) != 0))
						tPlace = listIndex;
				}
				continue;
			}

			// compareTo equal to 0 means a tie with the previous scored rider, so tPlace keeps its
			// old value and both riders get the same points.
			if(lastP == null || (lastP != null && lastP.compareTo(p.get(i)) != 0)) {
				tPlace = listIndex;
			}
			lastP = p.get(i);
			
			Results r = p.get(i).getResults();
			// Resetting to 0 first means a rider who is out or has no result keeps no points left
			// over from an earlier calculation.
			r.setScoring(scoringIndex, 0f);		// defaults to 0 points for unscored riders
			// Only finishers without an out reason and with a real first result (not -1) take
			// points and advance listIndex.
			if(r.getOutReason() == OutReason.NONE &&
				r.getPoints()[0] != -1) {
				r.setScoring(scoringIndex, points[tPlace]);
				listIndex++;
				// Remembers the last list position that earned points, so the trailing loop starts
				// right after it.
				listPlace = i;
			}
		}
		
		// all remaining scored riders get the last value of the points list
		for(int i=listPlace+1; i<p.size(); i++) {
			// Members after the last points-earning rider get the final value of the points list,
			// or 0 when they have an out reason.
			if(p.get(i).isScored(scoringID)) {
				Results r = p.get(i).getResults();
				if(r.getOutReason() == OutReason.NONE) {
					r.setScoring(scoringIndex, points[points.length-1]);
				}
				else {	// out rider get 0 points
					r.setScoring(scoringIndex, 0);
				}
			}
		}
	}	
	
	/**
	 * calculate point statistical distribution
	 * @param p - sorted participants
	 * @param scoringIndex - index of position in drvrs array
	 * @param scoringID - scoring index
	 * @param method - scoring method
	 */
	private void calculateScoringPoints(ArrayList<Participant> p, int scoringIndex, int scoringID, int method) {
		
		// Computes a score for every position and writes it only to members of the scoring who
		// finished without an out reason. Tied riders copy the score saved for the first rider of
		// their tie.
		float saved = 0;
		float score = 0;
		Participant pLast = null;
		// The divisor is at least 5, so short lists do not spread scores from 11 to 1. Example
		// with 4 riders: positions 1 to 4 get 9, 7, 5 and 3.
		int max = Math.max(5, p.size());
		
		for(int i=0; i<p.size(); i++) {
			// Method 0: score = 10 * (max - position) / max + 1. With 10 riders this gives 10 for
			// the first rider and 1 for the last.
			if(method == 0) { // linear distribution from 11 down to 1
				score = (10 * (max - (float)(i+1)) / max) + 1;
			}
			else { // per mille distribution
				// Per-mille method: round((size + 0.5 - position) / size * 1000). With 4 riders
				// this gives 875, 625, 375 and 125.
				score = (float)Math.round(((p.size()+0.5f - (i+1)) / p.size()) * 1000);
			}
			
			// Positions count every rider in the list, members or not. A tie only repeats the
			// score; it does not shift later positions.
			if(pLast != null && pLast.compareTo(p.get(i)) == 0) {
				score = saved;
			}
			else {
				saved = score;
			}
			pLast = p.get(i);
			
			// Non-members are skipped only after they have taken a position and updated pLast, so
			// they still affect the scores of later riders.
			if(!pLast.isScored(scoringID)) {
				continue;
			}
			
			Results r = p.get(i).getResults();
			// Riders with an out reason or a negative first result are not written, so they keep
			// whatever scoring value they already had.
			if(r.getOutReason() == OutReason.NONE && r.getPoints()[0] >= 0) {
				if(TrialLiveWKB.debugTL)
					System.out.println("Fahrer "+pLast.getName()+" hat "+String.format(method == 0 ? "%.2f" : "%.0f", score).replace(",", ".")+" Punkte erreicht");
				r.setScoring(scoringIndex, score);
			}
		}
	}
	
	/**
	 * berechnet Punkte für deutschen NMV Cup
	 * @param s - Scoring object
	 * @param scoringIndex - scoring index (each participant had its own points array. e.g. 0 based index for it
	 * @return map with formatted data for HTML file
	 */
	private Map<String, String> setScoresForDCup(Scoring s, int scoringIndex) {
		// specific sorting for NMV Cup 
		preUnits = new ArrayList<Participant>();
		units = new ArrayList<Participant>();
		twoStrokes = new ArrayList<Participant>();
		twinShocks = new ArrayList<Participant>();
		luMos = new ArrayList<Participant>();
		ladies = new ArrayList<Participant>();
		rigids = new ArrayList<Participant>();
		ArrayList<Participant> p;
		
		Map<String, String> scoresMap = new HashMap<String, String>();
		for(int c=0; c < TrialLiveWKB.competition.getCompetitionClasses().size(); c++) {
			// The class query uses the id of the scoring titled "dcup" from the competition, not
			// the id of the scoring passed in.
			p = TrialLiveWKB.competition.getCompetitionClasses().get(c).getValidParticipantsSorted(TrialLiveWKB.competition.getScoring("dcup").getId());
			for(int i=0; i < p.size(); i++) {
				// lists by start number range
				switch(p.get(i).getNumber()/100) {
					case 1:
						preUnits.add(p.get(i));
						break;
					case 2:
						units.add(p.get(i));
						break;
					case 3:
						twoStrokes.add(p.get(i));
						break;
					case 4:			
					case 5:
					case 6:
						twinShocks.add(p.get(i));
						break;
					case 7:
						luMos.add(p.get(i));
						break;
				}
				// list for NMV Ladies Cup
				if(p.get(i).getGender() == Gender.FEMALE) {
					ladies.add(p.get(i));
				}
				// list for NMV Rigid Cup
				if(p.get(i).getBike().endsWith("_R")) {
					rigids.add(p.get(i));
				}
			}
		}
		
		// prepare XML files and put in HashMap
		int scoringID = s.getId();
		// Each range list is scored as one standing across all classes, in class order followed by
		// the order within each class.
		setScoringPoints(preUnits, scoringIndex, s.getScoringPoints(), scoringID);
		scoresMap.put("l1", createScoresXml(preUnits, scoringIndex));
		setScoringPoints(units, scoringIndex, s.getScoringPoints(), scoringID);
		scoresMap.put("l2", createScoresXml(units, scoringIndex));
		setScoringPoints(twoStrokes, scoringIndex, s.getScoringPoints(), scoringID);
		scoresMap.put("l3", createScoresXml(twoStrokes, scoringIndex));
		setScoringPoints(twinShocks, scoringIndex, s.getScoringPoints(), scoringID);
		scoresMap.put("l4", createScoresXml(twinShocks, scoringIndex));
		setScoringPoints(luMos, scoringIndex, s.getScoringPoints(), scoringID);
		scoresMap.put("l5", createScoresXml(luMos, scoringIndex));
		// The ladies and rigid standings write to fixed indices 1 and 2 of each rider's scoring
		// array, so they do not overwrite the points at scoringIndex, and they are exported
		// unfiltered.
		setScoringPoints(ladies, 1, s.getScoringPoints(), scoringID);
		scoresMap.put("l6", createUnfilteredScoresXml(ladies, 1));
		setScoringPoints(rigids, 2, s.getScoringPoints(), scoringID);
		scoresMap.put("l7", createUnfilteredScoresXml(rigids, 2));
		
		return scoresMap;
	}
	
	/**
	 * Berechnet Punkte für die cz und mmcr Wertung
	 * @param s - Scoring object
	 * @param scoringIndex - scoring index (each participant had its own points array. e.g. 0 based index for it
	 * @return map with formatted data for HTML file
	 */
	private Map<String, String> setScoresForCZ(Scoring s, int scoringIndex) {
		ArrayList<Participant> classRiders;
		Map<String, String> scoresMap = new HashMap<String, String>();
		
		// prepare return data
		pListABC = new ArrayList<Participant>();
		pListJun = new ArrayList<Participant>();	// jun, youth, school, 12-21
		pListSen = new ArrayList<Participant>();	// 40 and older
		pListZ = new ArrayList<Participant>();		// class 5
		ArrayList<Participant> pListGS = new ArrayList<Participant>();	// class 4
		int scoringID = s.getId();
		
		for(int c=0; c < TrialLiveWKB.competition.getCompetitionClasses().size(); c++) {
			CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClasses().get(c);
			// The class list is already sorted for this scoring, and both the age sub-lists and
			// the class standing keep that order.
			classRiders = cc.getValidParticipantsSorted(scoringID);
			// Jugend- und Seniorenerpunkte ermitteln
			if(cc.getId() < 4 || cc.getId() == 5) {
				pListJun.addAll(getParticipantsByAgeRange(classRiders, 12, 21));
				pListSen.addAll(getParticipantsByAgeRange(classRiders, 40, 100));
			}
			
			// Class 4 is collected without points or its own XML entry; its riders join pListZ
			// when class 5 is processed. Class 4 must come before class 5 in the class list to be
			// included.
			if(cc.getId() == 4) {	// für Klasse 4 noch keine Punkte berechnen!
				pListGS.addAll(classRiders);
			}
			else {
				setScoringPoints(classRiders, scoringIndex, s.getScoringPoints(), scoringID);
				// The class XML is generated with index 0, while the points above were written to
				// scoringIndex.
				scoresMap.put("c"+cc.getId(), createScoresXml(classRiders, 0));
				if(cc.getId() == 5) {
					pListZ.addAll(cc.getValidParticipantsSorted(scoringID, 0, 12, 80));
					pListZ.addAll(pListGS);
				}
			}
		}
		
		// Jugend-Wertung für Gesamt- und Jugendgesamtwertung
		setScoringPoints(pListJun, 2, s.getScoringPoints(), scoringID);
		scoresMap.put("l2", createUnfilteredScoresXml(pListJun, 2));
		setScoringPoints(pListSen, 2, s.getScoringPoints(), scoringID);
		scoresMap.put("l3", createUnfilteredScoresXml(pListSen, 2));
		// The class 5 list, including the collected class 4 riders, is scored at index 1 as one
		// combined standing.
		setScoringPoints(pListZ, 1, s.getScoringPoints(), scoringID);
		scoresMap.put("l4", createUnfilteredScoresXml(pListZ, 1));
		return scoresMap;
	}
	
	/**
	 * Berechnet Punkte für die sbay Wertung
	 * @param s - Scoring object
	 * @param scoringIndex - scoring index (each participant had its own points array. e.g. 0 based index for it
	 * @return map with formatted data for HTML file
	 */
	private Map<String, String> setScoresForBAYS(Scoring s, int scoringIndex) {
		ArrayList<Participant> p;
		Map<String, String> scoresMap = new HashMap<String, String>();
		
		// prepare return data
		pListAdu = new ArrayList<Participant>();	// riders from 19 years
		int scoringID = s.getId();
		
		// begin with youth and trial kids (a <= 18)
		for(int c=0; c < TrialLiveWKB.competition.getCompetitionClasses().size(); c++) {
			CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClasses().get(c);
			// First pass: each class gets its own standing of riders up to 18, ranked by final
			// rank before points are assigned.
			p = cc.getValidParticipantsSorted(scoringID, 0, 18);
			if(!p.isEmpty()) {
				sortParticipantsByRank(p);
				setScoringPoints(p, scoringIndex, s.getScoringPoints(), scoringID);
				scoresMap.put("c"+cc.getId(), createScoresXml(p, scoringIndex));
			}
		}
		// Klassen 5, 6 partizipieren nicht an der Gesamtwertung
		for(int c=0; c < TrialLiveWKB.competition.getCompetitionClasses().size(); c++) {
			CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClasses().get(c);
			// Classes 5 and 6 take no part in the adult standing; their young riders were already
			// handled in the first pass.
			if(cc.getId() == 5 || cc.getId() == 6) {
				continue;
			}
			p = cc.getValidParticipantsSorted(scoringID, 19, 100);
			if(!p.isEmpty()) {	// collect all riders from 19 years
				sortParticipantsByRank(p);
				// Adults first receive points within their own class; those class points are then
				// compared across classes below.
				setScoringPoints(p, scoringIndex, s.getScoringPoints(), scoringID);
				pListAdu.addAll(p);
			}
		}

		// sort by champ scores of all riders in list
		pListAdu.sort((a, b)->{
			Results r1 = a.getResults();
			Results r2 = b.getResults();
			if(r1.getOutReason().getValue() > 0 || r2.getOutReason().getValue() > 0) { // sort withdraw riders at the end
				return Integer.signum(r1.getOutReason().getValue() - r2.getOutReason().getValue());
			}
			else if(r1.getRank() == 0 || r2.getRank() == 0) { 
				// Example: rank 0 against rank 3 gives signum(3 - 0) = 1, so the unranked rider
				// goes after the ranked one.
				return Integer.signum(r2.getRank() - r1.getRank());
			}
			else { // sort all riders by weighted scores
				float sb1 = r1.getScorings()[scoringIndex]* s.getRatingfactor(a.getNumber());
				float sb2 = r2.getScorings()[scoringIndex]* s.getRatingfactor(b.getNumber());
				if(sb1 > sb2) return -1;
				else if(sb1 < sb2) return 1;
				else return 0;
			}
		});
		
		scoresMap.put("l1", createScoresXml(pListAdu, scoringIndex));
		return scoresMap;
	}
	
	/** 
	 * BMV
	 * separate scores for riders up to 18 and, in classes 3 and 4, for riders from 19 years
	 * @param s - Scoring object
	 * @param scoringIndex - scoring index (each participant had its own points array. e.g. 0 based index for it
	 * @return map with formatted data for HTML file
	 */
	private Map<String, String> setScoresForBMV(Scoring s, int scoringIndex) {
		ArrayList<Participant> p;
		Map<String, String> scoresMap = new HashMap<String, String>();
		// Recreated empty so getAdults reflects this calculation; BMV itself never adds riders to
		// it.
		pListAdu = new ArrayList<Participant>();
		
		// for all classes
		for(int c=0; c < TrialLiveWKB.competition.getCompetitionClasses().size(); c++) {
			CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClasses().get(c);
			switch(cc.getId()) {
				case 3:
				case 4:
					// Classes 3 and 4 also publish a separate standing for riders from 19 to 99
					// under "l3" or "l4". After that, the class list itself falls back to riders
					// up to 18.
					p = cc.getValidParticipantsSorted(s.getId(), 19, 99);
					if(!p.isEmpty()) {	// separate list for riders from 19 years
						sortParticipantsByRank(p);
						setScoringPoints(p, scoringIndex, s.getScoringPoints(), s.getId());
						scoresMap.put("l"+cc.getId(), createScoresXml(p, scoringIndex));
					}
					p = cc.getValidParticipantsSorted(s.getId(), 0, 18);
					break;
				// Classes 1, 2, 7 and 8 are scored with all ages; every other class only with
				// riders up to 18.
				case 1:
				case 2:
				case 7:
				case 8:
					p = cc.getValidParticipantsSorted(s.getId());
					break;
				default:
					p = cc.getValidParticipantsSorted(s.getId(), 0, 18);
					break;
			}
			
			// Empty classes produce no "c" entry, so consumers must handle missing keys.
			if(!p.isEmpty()) {
				sortParticipantsByRank(p);
				setScoringPoints(p, scoringIndex, s.getScoringPoints(), s.getId());
				scoresMap.put("c"+cc.getId(), createScoresXml(p, scoringIndex));
			}
		}

		return scoresMap;
	}

	/**
	 * berechnet Punkte für die sh Wertung
	 * @param s - Scoring object
	 * @param scoringIndex - scoring index (each participant had its own points array. e.g. 0 based index for it
	 * @return map with formatted data for HTML file
	 */
	private Map<String, String> setScoresForSH(Scoring s, int scoringIndex) {
		ArrayList<Participant> p;
		Map<String, String> scoresMap = new HashMap<String, String>();

		// prepare return data
		pListAll = new ArrayList<Participant>();	// champs ALL
		int scoringID = s.getId();
		
		ArrayList<Participant> tmp1 = new ArrayList<Participant>();
		String[] categories = {"4", "4J", "8"};
		for(int i=0; i<categories.length; i++) {
			int index = TrialLiveWKB.competition.getCCManager().getCategoryByShortname(categories[i]);
			// getCategoryByShortname returns a negative index for an unknown short name, so a
			// missing class in this group is skipped.
			if(index >= 0) {	// Klasse existiert
				p = TrialLiveWKB.competition.getCCManager().getCompetitionClass(index).getValidParticipantsSorted(scoringID);
				if(!p.isEmpty()) {
					tmp1.addAll(p);	
				}
			}
		}
		try {
			// The group is re-sorted by result across its classes. A failing comparator is logged,
			// and the group keeps the order in which it was collected.
			tmp1.sort(Participant.UserComparator);
		} catch (Exception e) {
			TrialLiveUtil.logError("ParticipantManager", "Sortierung der Liste 4/8 fehlgeschlagen.", e);
			if(TrialLiveWKB.debugTL)System.out.println("sort based on UserComparator failed");
		}
		
		ArrayList<Participant> tmp2 = new ArrayList<Participant>();
		categories = new String[]{"5", "5J", "7"};
		for(int i=0; i<categories.length; i++) {
			int index = TrialLiveWKB.competition.getCCManager().getCategoryByShortname(categories[i]);
			if(index >= 0) {	// Klasse existiert
				p = TrialLiveWKB.competition.getCCManager().getCompetitionClass(index).getValidParticipantsSorted(scoringID);
				if(!p.isEmpty()) {
					tmp2.addAll(p);	
				}
			}
		}
		try {
			tmp2.sort(Participant.UserComparator);
		} catch (Exception e) {
			TrialLiveUtil.logError("ParticipantManager", "Sortierung der Liste 5/7 fehlgeschlagen.", e);
			if(TrialLiveWKB.debugTL)System.out.println("sort based on compareTo failed");
		}
		
		// first classes 2 and 3
		categories = new String[]{"2", "3"};
		for(int i=0; i<categories.length; i++) {
			int index = TrialLiveWKB.competition.getCCManager().getCategoryByShortname(categories[i]);
			p = TrialLiveWKB.competition.getCCManager().getCompetitionClass(index).getValidParticipantsSorted(scoringID);
			if(!p.isEmpty()) {
				pListAll.addAll(p);
			}
		}

		// then classes 4/4J/8 and 5/5J/7
		pListAll.addAll(tmp1);
		pListAll.addAll(tmp2);
		
		// class 6 at the end
		categories = new String[]{"6"};
		for(int i=0; i<categories.length; i++) {
			int index = TrialLiveWKB.competition.getCCManager().getCategoryByShortname(categories[i]);
			p = TrialLiveWKB.competition.getCCManager().getCompetitionClass(index).getValidParticipantsSorted(scoringID);
			if(!p.isEmpty()) {
				pListAll.addAll(p);
			}
		}
		
		// Points are assigned once over the combined list, not per class.
		setScoringPoints(pListAll, scoringIndex, s.getScoringPoints(), s.getId());
		scoresMap.put("l1", createScoresXml(pListAll, scoringIndex));
		
		return scoresMap;
	}
	
	/**
	 * Berechnet die Punkte der Teilnehmer für eine Wertung
	 * @param scoringID Id der ausgewählten wertung
	 */
	void setScoresForParticipants(int scoringID) {
		// Dispatches on the scoring's short title: named championships use their own methods, and
		// the rest use the generic class-based code below. Where an XML map is produced, it
		// replaces the cached map for this scoring id. The scoring id also serves as the index
		// into each rider's scoring array.
		Map<String, String> scoresMap = new HashMap<String, String>();
		
		Scoring s = TrialLiveWKB.competition.getScoring(scoringID);
		if(s == null)
			return;
		
		// For "nbay" and "jtp" the class query gets -1 instead of the scoring id, day scores are
		// used for filtered classes, and non-members take places in the points list.
		boolean zeroBasedScoring = s.getShortTitle().equals("nbay") || 
				s.getShortTitle().equals("jtp");
		
		String tlChampionship = TrialLiveWKB.competition.getChampionship();
		
		if(s.getShortTitle().equals("sh")) {
			scoresMap = setScoresForSH(s, scoringID);
			champScores.put(scoringID, scoresMap);
		}
		else if(s.getShortTitle().equals("sbay")) {
			scoresMap = setScoresForBAYS(s, scoringID);
			champScores.put(scoringID, scoresMap);
		}
		else if(s.getShortTitle().equals("bmv")) {
			scoresMap = setScoresForBMV(s, scoringID);
			champScores.put(scoringID, scoresMap);
		}
		else if(s.getShortTitle().equals("dcup")) {	//NMV Cup
			scoresMap = setScoresForDCup(s, scoringID);
			champScores.put(scoringID, scoresMap);
		}
		else if(s.getShortTitle().equals("cz") || s.getShortTitle().equals("mmcr")) {
			scoresMap = setScoresForCZ(s, scoringID);
			champScores.put(scoringID, scoresMap);
		}
		// scoring of the competition's championship or scoring without points list
		else if(s.getShortTitle().equals(tlChampionship) || s.getScoringPoints() == null) {
			int scoringIndex = scoringID;
			ArrayList<Participant> p;
			scoresMap = new HashMap<String, String>();
			for(int c=0; c < TrialLiveWKB.competition.getCompetitionClasses().size(); c++) {
				CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClasses().get(c);
				
				// Bike trial Masters, and Hobby when the championship is "sc", use dedicated class
				// queries; every other class uses the standard sorted list.
				if(TrialLiveWKB.competition.isBikeTrial() && cc.getName().equals("Masters")) {
					p = cc.getValidMastersSorted(s.getId());
				}
				else if(TrialLiveWKB.competition.getChampionship().equals("sc") && TrialLiveWKB.competition.isBikeTrial() && cc.getName().equals("Hobby")) {
					p = cc.getValidHobbiestSorted(s.getId());
				}
				else {
					p = cc.getValidParticipantsSorted(zeroBasedScoring ? -1 : s.getId());
				}
				
				// Without a points list, points are computed statistically: per mille for "owl"
				// and linear for every other scoring. Those calculations sort their own lists,
				// while the XML below still uses p.
				if(s.getScoringPoints() == null) {
					if(s.getShortTitle().equals("owl")) {
						calculateScoringPoints(cc.getValidParticipantsSorted(s.getId()), scoringIndex, s.getId(), 1);
					}
					else {
						calculateScoringPoints(cc.getValidParticipantsWoAdwSorted(), scoringIndex, s.getId(), 0);
					}
				}
				else {
					setScoringPoints(p, scoringIndex, s.getScoringPoints(), s.getId(), zeroBasedScoring);
				}
				scoresMap.put("c"+cc.getId(), createScoresXml(p, scoringID));
			}
			champScores.put(scoringID, scoresMap);
		}
		else {
			ArrayList<Participant> p;
			String sClasses = s.getClassesStr();
			
			// no class filters defined for this scoring
			if(sClasses == null || sClasses.isBlank()) {
				// calculate standings for all CC
				for(int c=0; c < TrialLiveWKB.competition.getCompetitionClasses().size(); c++) {
					CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClasses().get(c);
					p = cc.getValidParticipantsSorted(zeroBasedScoring ? -1 : s.getId());
					setScoringPoints(p, scoringID, s.getScoringPoints(), s.getId(), zeroBasedScoring);
				}
			}
			else if(s.getClasses().length > 0) {
				// scoring is classes based
				scoresMap = new HashMap<String, String>();
				// first class ID of scoring
				String cFirst = s.getClasses()[0][1].substring(0, 1);
				int cStart = 1;
				try {
					cStart = Integer.parseInt(cFirst);
				}catch (NumberFormatException e) { }	// keep the default start 1

				for(int c=0; c<s.getClasses().length; c++) {
					if(zeroBasedScoring) {
						// DAY_SCORES passes the membership check in getValidParticipants, so every
						// READY2GO rider in the filters qualifies.
						p = getValidParticipants(Scoring.DAY_SCORES, s.getClasses()[c]);
					}
					else {
						p = getValidParticipants(s.getId(), s.getClasses()[c]);
					}
					
					setScoringPoints(p, scoringID, s.getScoringPoints(), s.getId(), zeroBasedScoring);
					// If the first filter row has a blank column 8, keys are numbered from cStart;
					// otherwise each row's own column 8 becomes its key.
					scoresMap.put("c"+(s.getClasses()[0][8].isBlank() ? Integer.toString(c+cStart) : s.getClasses()[c][8]), createScoresXml(p, scoringID));	
				}
				champScores.put(scoringID, scoresMap);
			}
		}
	}
	
	/*
	 * returns all valid participants matching the defined criteria 
	 */
	ArrayList<Participant> getValidParticipants(int scoringID, String[] classFilters) {
		// Selects READY2GO riders of the scoring whose start number falls in a range of column 4
		// and is not listed in column 5. Numbers in column 6 are then added, and the result is
		// sorted by result.
		ArrayList<Participant> pList = new ArrayList<Participant>();
		
		// parse filters into usable data
		String numRanges = classFilters[4];
		String excludedNoStr = classFilters[5];
		String forcedNoStr = classFilters[6];
			 
		int[] forcedNos = forcedNoStr.isBlank() ? new int[0] : TrialLiveUtil.convertToInt(forcedNoStr.split(","));
		int[] excludeNos = excludedNoStr.isBlank() ? new int[0] : TrialLiveUtil.convertToInt(excludedNoStr.split(","));
		// Ranges are comma separated, either "low-high" or a single number. Example: "100-199,205"
		// gives lows [100, 205] and highs [199, 205].
		String[] tmpNumRanges = numRanges.isBlank() ? new String[0] : numRanges.split(",");
		int[] rangeLow = new int[tmpNumRanges.length];
		int[] rangeUp = new int[tmpNumRanges.length];
		
		if(tmpNumRanges.length > 0) {			
			// split ranges at -
			for(int i=0; i<tmpNumRanges.length; i++) {
				if(tmpNumRanges[i].contains("-")) {
					int[] periods = TrialLiveUtil.convertToInt(tmpNumRanges[i].split("-"));
					rangeLow[i] = periods[0];
					rangeUp[i] = periods[1];
				}
				else {
					rangeLow[i] = Integer.parseInt(tmpNumRanges[i]);
					rangeUp[i] = Integer.parseInt(tmpNumRanges[i]);
				}
			}
		}
		
		boolean inFilters = false;	
		for(int i=0; i < participants.size(); i++) {
			Participant p = participants.get(i);
			// DAY_SCORES skips the membership test; for any other id the rider must be scored in
			// that scoring.
			if(p.getStatus() != ParticipantStatus.READY2GO || !(scoringID == Scoring.DAY_SCORES || p.isScored(scoringID)))
				continue;	// ignore participants who are not riding or don't join in this scoring
			
			inFilters = false;
			// check if explicitly excluded
			for(int j=0; j<excludeNos.length; j++) {
				if(p.getNumber() == excludeNos[j]) {
					inFilters = true;
					break;
				}
			}
			
			// An excluded number is skipped before the range check, so exclusion wins over a
			// matching range.
			if(inFilters) continue;
			
			// check if within number filters
			for(int j=0; j < rangeLow.length; j++) {
				if(p.getNumber() >= rangeLow[j] && p.getNumber() <= rangeUp[j]) {
					pList.add(p);
					break;
				}
			}
		}
		
		// add explicitly requested participants
		for(int i=0; i<forcedNos.length; i++) {
			// Numbers from column 6 need only READY2GO status; the scoring membership and
			// exclusion checks do not apply to them.
			Participant p = getParticipantByStartnumber(forcedNos[i]);
			if(p != null && p.getStatus() == ParticipantStatus.READY2GO) {
				pList.add(p);
			}
		}
		
		// order(list) - sort the pList matching to place
		sortParticipantsByResults(pList);
		return pList;
	}
	
	/**
	 * returns all riders of the list within the given age range
	 * @param pList list of riders
	 * @param loLimit lower age limit
	 * @param upLimit higher age limit
	 * @return selected riders in list order
	 */
	ArrayList<Participant> getParticipantsByAgeRange(ArrayList<Participant> pList, int loLimit, int upLimit) {
		// Both limits are inclusive, and the input order is kept. Example: with 12 to 21, riders
		// aged 12 and 21 are selected and 22 is not.
		ArrayList<Participant> pListNew = new ArrayList<Participant>();
		
		for(int i=0; i < pList.size(); i++) {
			Participant p = pList.get(i);
			if(p.getAge() >= loLimit && p.getAge() <= upLimit) {
				pListNew.add(p);
			}
		}
		
		return pListNew;
	}
	
	/**
	 * sorts participant list by final rank
	 * @param pList list of riders
	 */
	void sortParticipantsByRank(ArrayList<Participant> pList) {
		// sort by rank
		
		pList.sort((a, b)->{
			Results r1 = a.getResults();
			Results r2 = b.getResults();
			if(r1.getOutReason().getValue() > 0 || r2.getOutReason().getValue() > 0) { // sort withdraw riders at the end
				return Integer.signum(r1.getOutReason().getValue() - r2.getOutReason().getValue());
			}
			else if(r1.getRank() == 0 || r2.getRank() == 0) { 
				return Integer.signum(r2.getRank() - r1.getRank());
			}
			else if(r1.getRank() > r2.getRank())
				return 1;
			else if(r1.getRank() < r2.getRank())
				return -1;
			else
				return 0;
		});
	}
	
	/**
	 * sorts participant list by final result
	 * @param pList list of riders
	 */
	void sortParticipantsByResults(ArrayList<Participant> pList) {
		// Sorts in place by Participant.UserComparator. A comparator exception is logged, and the
		// method returns normally.
		try {
			pList.sort(Participant.UserComparator);
		} catch (Exception e) {
			TrialLiveUtil.logError("ParticipantManager", "Sortierung nach Ergebnissen fehlgeschlagen.", e);
			if(TrialLiveWKB.debugTL) System.out.println("sort based on UserComparator failed");
		}	
	}
	
	/**
	 * returns the XML formatted rider lists calculated for a scoring
	 * @param chpIndex Index der ausgewählten Wertung
	 * @return map with riders list xml formatted strings
	 */
	Map<String, String> getChampScores(int chpIndex) {
		// Returns null when no map has been calculated for that scoring id.
		return champScores.get(chpIndex);
	}
	
	/**
	 * removes the given referer from all riders
	 * @param referer - referer name
	 */
	void removeReferer(String referer) {
		// Clears the referer in the database and in memory for every participant whose referer
		// equals the given text exactly.
		for(int i=0; i<participants.size(); i++) {
			if(participants.get(i).getStartsFor().equals(referer)) {
				DBHandler.updateTextField("drivers", "referer", "", participants.get(i).getId());
				participants.get(i).delStartsFor();
			}
		}			
	}
	
	/**
	 * removes the given team from all participants
	 * @param name - team name
	 */
	void removeTeam(String name) {
		// Changes only the in-memory participants; no database update is made here.
		for(int i=0; i<participants.size(); i++) {
			if(participants.get(i).getTeam().equals(name)) {
				participants.get(i).delTeam();
			}
		}
	}
	
	/**
	 * returns the number of riders in specified classes
	 * @param scorings - list with scores
	 * @return 5+scorings array with 0 - without start number; 1 - with start number; 
	 * 								 2 - unregistered; 3 - registered;
	 * 								 4 - registration complete; 5 and up - riders per scoring
	 */
	int[] getCounts(ArrayList<Scoring> scorings) {
		// Example with one scoring: riders numbered 0, 5 (status NONE) and 7 (REGISTERED, in the
		// scoring) give [1, 2, 1, 1, 0, 1]. Riders without a positive number count only in slot 0.
		int[] counts = new int[5 + scorings.size()];
		for(int i=0; i<counts.length; i++)
			counts[i]=0;
		
		Participant p = null;
		for(int i=0; i<participants.size(); i++) {
			p = participants.get(i);
			if(p.getNumber() > 0) {
				counts[1]++;
				if(p.getStatus() == ParticipantStatus.NONE) {
					counts[2]++;
				}
				else if(p.getStatus() == ParticipantStatus.REGISTERED) {
					counts[3]++;
				}
				else {
					counts[4]++;
				}
				if(p.getScorings() != null) {
					for(int j=0; j<p.getScorings().size(); j++) {
						for(int k=0; k<scorings.size(); k++) {
							// Each of the rider's scoring ids increments the slot of the first
							// matching scoring, so a rider listed once in a scoring counts once
							// there.
							if(p.getScorings().get(j).intValue() == scorings.get(k).getId()) {
								counts[5+k]++;
								break;
							}
						}
					}
				}
			}
			else {
				counts[0]++;
			}
		}
		return counts;
	}
	
	/**
	 * returns participants from categories of the same section
	 * @param s section
	 * @return selected list of participants
	 */
	public ArrayList<Participant> getParticipantsBySection(Section s, ParticipantStatus state, boolean onlyF) {
		// Collects riders in the given state from every class whose section flags include this
		// section's id. With onlyF only classes whose short name starts with "F-" qualify, and the
		// result is sorted by start number.
		ArrayList<Participant> list = new ArrayList<Participant>();
		
		ArrayList<CompetitionClass> cc = TrialLiveWKB.competition.getCompetitionClasses();
		for(int i=0; i<cc.size(); i++) {
			if(!onlyF || onlyF && cc.get(i).getShortName().startsWith("F-"))
				if(cc.get(i).getSections() != null && cc.get(i).getSections()[s.getId()])
					list.addAll(cc.get(i).getParticipants(state, onlyF));
		}
		
		// sort by start number
		list.sort(Participant.NumberComparator);
		return list;
	}
	
	/**
	 * download participant master data for the given championships
	 * @param champs - comma separated list of scoring short titles
	 * @return 0 if cancelled, otherwise -1
	 */
	int downloadParticipantData(String champs) {
		// An empty championship list or the "norway" instance returns 0 without contacting the
		// server; every other path returns -1, whether the download succeeded or not.
		if(champs.length() == 0 || TrialLiveWKB.instance.equals("norway")) {	// cancelled or norway -> no online sync here
			return 0;
		}

		String cmds = "chp="+champs+"&k="+TrialLiveWKB.encodedKey;
		// The reply has the form "returnCode|json". The code is parsed even when no data follows,
		// and the JSON part is read only when present and non-empty.
		String returnData = TrialLiveUtil.getData("sync.php", TrialLiveWKB.champUrl, cmds, TrialLiveWKB.debugTransfer);
		
		// the first split is for the return code
		String[] token = returnData.split("\\|");
		if(token.length > 0) {
			long returnCode = Long.parseLong(token[0]);
			if(returnCode < 0) {
				TrialLiveUtil.writeLog("TrialLiveWKB", "Fahrerstammdaten stehen nicht zur Verfügung.");
			}
			else {
				TrialLiveWKB.updateTransfer(returnCode);
			}
			
			if(token.length != 1 && token[1].length() != 0) {
				JSONObject data = new JSONObject(token[1]);
				JSONArray riders = data.getJSONArray("riders");
				for(int i=0; i<riders.length(); i++) {
					JSONObject rider = riders.getJSONObject(i);
					
					// A rider's championship entries are merged. The first non-empty value wins
					// for class, referer, licence type, licence number, UCI id and start number,
					// while the licence-valid flag takes the last value given.
					JSONArray jChamps = rider.has("champs") && !rider.isNull("champs") ? rider.getJSONArray("champs") : new JSONArray();
					
					StringBuilder scorings = new StringBuilder();
					StringBuilder clubs = new StringBuilder();
					String referer = "";
					String uciid = "";
					String lizenzart = "";
					String lizenznummer = "";
					boolean isLicValid = false;
					int no = -1;
					int cc = -1;
					
					for(int j=0; j<jChamps.length(); j++) {
						JSONObject jChamp = jChamps.getJSONObject(j);
						
						// only store first cc
						if(jChamp.has("cat") && !jChamp.isNull("cat")) {
							if(jChamp.getString("cat").length() > 0 && cc == -1) {
								cc = TrialLiveWKB.competition.getCCManager().getCategoryByShortname(jChamp.getString("cat"));
							}
						}
						scorings.append(jChamp.has("champ") && !jChamp.isNull("champ") ? jChamp.getString("champ")+"," : "");
						// A club is appended, followed by a semicolon, only when its name does not
						// already occur anywhere in the collected text.
						clubs.append(jChamp.has("club") && !jChamp.isNull("club") ? (clubs.indexOf(jChamp.getString("club")) < 0 ? jChamp.getString("club")+";" : "") : "");
						referer = referer.length() == 0 && jChamp.has("referer") && !jChamp.isNull("referer") ? jChamp.getString("referer") : referer;
						lizenzart = lizenzart.length() == 0 && jChamp.has("lictype") && !jChamp.isNull("lictype") ? jChamp.getString("lictype") : lizenzart;
						lizenznummer = lizenznummer.length() == 0 && jChamp.has("licno") && !jChamp.isNull("licno") ? jChamp.getString("licno") : lizenznummer;
						isLicValid = jChamp.has("licvalid") && !jChamp.isNull("licvalid") ? jChamp.getBoolean("licvalid") : isLicValid;
						uciid = (uciid.length() == 0 && jChamp.has("uciid") && !jChamp.isNull("uciid")) ? jChamp.getString("uciid") : uciid;
						no = no < 0 && jChamp.has("no") && !jChamp.isNull("no") ? jChamp.getInt("no") : no;
					}
					if(clubs.length() > 0) clubs.deleteCharAt(clubs.length()-1);
					if(scorings.length() > 0) scorings.deleteCharAt(scorings.length()-1);
					
					Participant p = null;
					
					// Matching order: start number first, then name plus birthdate. The dcup
					// championship matches by start number only.
					if(no > 0)
					{ 
						p = getParticipantByStartnumber(no);	// get participant 
					}
					if(p == null && !TrialLiveWKB.competition.getChampionship().equals("dcup")) {
						p = getParticipantByName(rider.getString("name")+", "+rider.getString("firstname"), rider.getString("bdate"));
					}
					
					if(p == null)	// participant does not exist? Add it
					{
						// New riders get fallback values for missing fields, such as year of birth
						// 1990, no old number and not registered, plus a note saying they were
						// created from the inscription data.
						p = new Participant(getNewId(), 
							rider.has("firstname") && !rider.isNull("firstname") ? rider.getString("firstname") : "", 	// firstname
							rider.has("name") && !rider.isNull("name") ? rider.getString("name") : "", 	// lastname
							rider.has("alias") && !rider.isNull("alias") ? rider.getString("alias") : "", 
							rider.has("alias") && !rider.isNull("alias") && rider.getString("alias").length() > 0 ? 4 : 0,		// displayNameOption
							false,		// has signed
							clubs.toString(),
							scorings.toString(), // scorings
							lizenznummer,
							lizenzart, 
							uciid, 
							rider.has("gender") && !rider.isNull("gender") ? rider.getInt("gender") : Gender.UNKNOWN.getValue(),		// gender
							rider.has("bdate") && !rider.isNull("bdate") ? rider.getString("bdate") : "",		// birth date
							rider.has("yob") && !rider.isNull("yob") ? rider.getInt("yob") : 1990,		// year of birth
							rider.has("u18") && !rider.isNull("u18") ? rider.getInt("u18") : 0,		// is minor u18
							rider.has("street") && !rider.isNull("street") ? rider.getString("street") : "",		// street
							rider.has("zip") && !rider.isNull("zip") ? rider.getString("zip") : "",		// zipcode
							rider.has("city") && !rider.isNull("city") ? rider.getString("city") : "",		// city
							rider.has("state") && !rider.isNull("state") ? rider.getString("state") : "", // region
							rider.has("nationality") && !rider.isNull("nationality") ? rider.getString("nationality").toUpperCase() : "", // nationality
							rider.has("country") && !rider.isNull("country") ? (rider.getString("country").length() > 0 ? rider.getString("country").toUpperCase() : "") : "", // country
							rider.has("phone") && !rider.isNull("phone") ? rider.getString("phone") : "", // phone
							rider.has("email") && !rider.isNull("email") ? rider.getString("email") : "", // email address
							referer, // refferer club
							rider.has("minder") && !rider.isNull("minder") ? rider.getString("minder") : "", // minder
							no, // start no
							-1,	// no old start number in new DB entry
							false,	// is isReadyToStart
							false,	// is isRegistered
							cc, // competition class
							isLicValid ? 1 : 0, // integer licence is valid
							(rider.has("team") && !rider.isNull("team")) ? rider.getString("team") : "",		// team name
							TrialLiveWKB.messages.getString("PManager.createByInscription"), // add a note comment
							(rider.has("bike") && !rider.isNull("bike")) ? rider.getString("bike") : "",		// bike
							(rider.has("ccm") && !rider.isNull("ccm")) ? (rider.getInt("ccm") == 0) : false, // isElectric
							(rider.has("ccm") && !rider.isNull("ccm")) ? rider.getInt("ccm") : 0,		// ccm
							0
						);
						participants.add(p);
						DBHandler.addRider(p);	// buffer it into database
					}
					else {	// participant exists, update its data
						// A class from the download replaces the stored class only when its short
						// name resolved to a valid index.
						int ccUpd = cc >= 0 ? cc : p.getCompetitionClass();
						p.update(
							rider.has("firstname") && !rider.isNull("firstname") ? rider.getString("firstname") : p.getFirstName(),
							rider.has("name") && !rider.isNull("name") ? rider.getString("name") : p.getName(),
							rider.has("alias") && !rider.isNull("alias") ? rider.getString("alias") : p.getNickName(), 
							p.getDisplayNameOption(),
							clubs.length() > 0 ? clubs.toString() : p.getClub(),
							lizenznummer.length() > 0 ? lizenznummer : p.getLicense(),
							lizenzart.length() > 0 ? lizenzart : p.getLicenseType(),
							uciid.length() > 0 ? uciid : p.getUciId(),
							rider.has("gender") && !rider.isNull("gender") ? (p.getGender() != Gender.UNKNOWN ? Gender.valueOf(rider.getInt("gender")) : p.getGender()) : p.getGender(),
							rider.has("bdate") && !rider.isNull("bdate") ? rider.getString("bdate") : p.getBirthdate(),
							rider.has("yob") && !rider.isNull("yob") ? rider.getInt("yob") : p.getYob(),
							rider.has("street") && !rider.isNull("street") ? rider.getString("street") : p.getStreet(),
							rider.has("zip") && !rider.isNull("zip") ? rider.getString("zip") : p.getZipcode(),
							rider.has("city") && !rider.isNull("city") ? rider.getString("city") : p.getCity(),
							rider.has("state") && !rider.isNull("state") ? rider.getString("state") : p.getRegion(), // region
							rider.has("nationality") && !rider.isNull("nationality") ? rider.getString("nationality").toUpperCase() : p.getNationality(),
							rider.has("country") && !rider.isNull("country") ? rider.getString("country").toUpperCase() : p.getCountry(),
							rider.has("phone") && !rider.isNull("phone") ? rider.getString("phone") : p.getPhone(),
							rider.has("email") && !rider.isNull("email") ? rider.getString("email") : p.getEmail(),			// email address
							referer.length() > 0 ? referer : p.getStartsFor(), 
							rider.has("minder") && !rider.isNull("minder") ? rider.getString("minder") : p.getMinder(), 
							no > 0 ? no : p.getNumber(), 
							(no > 0) && (no != p.getNumber()) && (p.getNumber() > 0) ? p.getNumber() : p.getOldNumber(),
							ccUpd, 
							isLicValid ? 1 : 0, 
							(rider.has("team") && !rider.isNull("team")) ? (rider.getString("team").length() > 0 ? rider.getString("team") : p.getTeam()) : p.getTeam(),
							TrialLiveWKB.messages.getString("PManager.updtByInscription"), // add a note comment
							(rider.has("bike") && !rider.isNull("bike"))? (rider.getString("bike").length() > 0 ? rider.getString("bike") : p.getBike()) : p.getBike(), 
							(rider.has("ccm") && !rider.isNull("ccm")) ? (rider.getInt("ccm") == 0) : p.hasElectric(),		// isElectric
							(rider.has("ccm") && !rider.isNull("ccm")) ? rider.getInt("ccm") : p.getCcm(),	// ccm
							(rider.has("ws") && !rider.isNull("ws")) ? rider.getInt("ws") : p.getWheelsize().getValue(),
							p.getScoringInfo()
						);
	
						// add possible abe rider to scoring string
						if(TrialLiveWKB.competition.getScorings() != null && TrialLiveWKB.competition.getScorings().size() == 2) {
							if(TrialLiveWKB.competition.getScorings().get(1).getShortTitle().equals("abe")) {
								if(p.getScorings().contains(TrialLiveWKB.competition.getScorings().get(1).getId())) {
									if(scorings.length() > 0) scorings.append(",");
									scorings.append("abe");
								}
							}
						}
						
						if(!TrialLiveWKB.instance.equals("norway"))
							p.setScorings(scorings.toString());
						
						DBHandler.updateDriver(p);
					}
				}
			}
			else {
				TrialLiveWKB.competitionTab.addInfo(TrialLiveWKB.messages.getString("UICompetition.syncFail"));
				TrialLiveUtil.writeLog("TrialLiveWKB", "Fahrerstammdaten konnten nicht heruntergeladen werden.");
			}
		}
		return -1;
	}
	
	/**
	 * read isonen.csv with riders with blocked numbers and preferred numbers
	 */
	private void readIsonenData() {
		// Reads dataDir/isonen.csv as UTF-8 with one header line and then "name;number;license"
		// rows split on semicolons. A missing or empty file leaves the three lists empty, so
		// assignStartnumber falls through to its later steps.
		BufferedReader br;
		int count = 0;
		
		blockedNumbers = new ArrayList<Integer>();
		ridersWithNumbers = new ArrayList<String>();
		licenseWithNumbers = new ArrayList<String> ();
		
		String fn = TrialLiveWKB.dataDir + File.separator + "isonen.csv";
		File f = new File(fn);
		if(f.exists() && f.isFile()) {
			try {
				br = new BufferedReader(new FileReader(f, StandardCharsets.UTF_8));
				String line = br.readLine();	// header line
				// An empty file ends reading right after the header check and closes the reader.
				if(line == null) { 
					br.close();
					return;
					}
				line = br.readLine();
				while (line != null) {	
					String[] fields = line.split(";");
					ridersWithNumbers.add(fields[0].trim().toLowerCase());
					// A row with only a name stores 0 as its number, which then blocks number 0 in
					// assignStartnumber.
					blockedNumbers.add(fields.length > 1 ? Integer.parseInt(fields[1].trim()) : 0);
					licenseWithNumbers.add(fields.length > 2 ? fields[2].trim() : "");
					count++;
					line = br.readLine();
				}
				br.close();
			} 
			catch (IOException e) {
				TrialLiveUtil.logError("ParticipantManager", "Fehler beim Einlesen der NMF Startnummer Daten", e);
			}
	        if(TrialLiveWKB.debugTL)  System.out.println("Loaded "+count+" NMF start numbers");
		}
		else {
			TrialLiveUtil.writeLog("ParticipantManager", "Datei " + f.getName() + " existiert nicht");
		}
	}
	
	/**
	 * determine a start number from the isonen list, an old registration, the wish number or the next free number
	 * @param fname - first name
	 * @param lname - last name
	 * @param license - license number
	 * @param number - wunschnummer
	 * @return start number or -1 to fallback to standard counter
	 */
	public int assignStartnumber(String fname, String lname, String license, int number) {
		// Tries, in order: the number listed for the licence, the number listed for the name, the
		// number of an earlier registration with the same licence, the wish number, and the lowest
		// free number from 1 to 999. Returns -1 when all of them fail.
		int returnNo = -1;
		if(licenseWithNumbers == null)
			return returnNo;
		
		// first look to preset license numbers
		for(int i=0; i < licenseWithNumbers.size(); i++) {
			// Empty list licences are skipped, so a rider without a licence never matches a list
			// row without one.
			if(licenseWithNumbers.get(i).length() > 0 && licenseWithNumbers.get(i).equals(license)) {
				return blockedNumbers.get(i);
			}
		}
		
		// exact name match 
		for(int i=0; i < ridersWithNumbers.size(); i++) {
			// The name key is first name, one space and last name, all lower case, which matches
			// the trimmed, lower-cased first CSV field.
			if(ridersWithNumbers.get(i).equals(fname.toLowerCase()+" "+lname.toLowerCase()))
				return blockedNumbers.get(i);
		}
		
		// look to old registration
		Participant p = getParticipantByLicense(license);
		if(p != null) {
			// An earlier entry with the same licence whose status is not NONE keeps its existing
			// start number.
			if(p.getStatus() != ParticipantStatus.NONE) {
				return p.getNumber();
			}
		}
		
		// check if wunschnummer is possible
		if(number > 0 && !blockedNumbers.contains(number)) {
			// no other rider with same number
			p = getParticipantByStartnumber(number);
			if(p == null) {
				return number;
			}
		}

		// determine next free number within all numbers
		for(int i=1; i < 1000; i++) {
			if(blockedNumbers.contains(i))
				continue;

			p = getParticipantByStartnumber(i);
			if(p == null) {
				return i;
			}
		}
		
		return returnNo;
	}
	
	/**
	 * find participant by license number
	 * @param license - license number
	 * @return participant or null
	 */
	private Participant getParticipantByLicense(String license) {
		// An empty licence returns null immediately, so riders without a licence never match each
		// other.
		if(license.length() == 0) {
			return null;
		}
		
		for(int i=0; i<participants.size(); i++) {
			Participant p = participants.get(i);
			if(p.getLicense().equals(license)) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Veranlasst den Datenabgleich der Fahrerdaten mit dem Server
	 * @param chp - championship codes (not evaluated)
	 * @param ask - flag whether new day is to be asked
	 */
	void syncParticipantData(String chp, boolean ask) {
		// Riders whose day numbers will be reset to -1 once the server has delivered rider data.
		ArrayList<Participant> p = new ArrayList<Participant>();
		
		// check whether the competition is from today
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
		// The first six characters of the competition name are read as yyMMdd and compared with
		// today's date in the same format.
		String tlDate = TrialLiveWKB.tlName.substring(0,6);
		if(!today.equals(tlDate) && !TrialLiveWKB.competition.isBikeTrial()) {
			// Within one century, yyMMdd values compare in calendar order as integers. A
			// competition dated before today is never synced, except in bike trial.
			if(Integer.parseInt(today) > Integer.parseInt(tlDate)) {
				TrialLiveWKB.competitionTab.addInfo(TrialLiveWKB.messages.getString("UICompetition.noSyncInfo"));		
				return;
			}
			if(ask) { 
				// request to get temporary ids reset
				if(participants.size() > 0 && JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB, 
						TrialLiveWKB.messages.getString("PManager.resetNumbers"), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						for(int i=0; i<participants.size(); i++) {
							if(participants.get(i).getScorings().size() == 0 && participants.get(i).getNumber() > 0)
								p.add(participants.get(i));
						}
				}
			}
		}
	
		TrialLiveWKB.competitionTab.addInfo(TrialLiveWKB.messages.getString("UICompetition.syncInfo"));
		
		// call the profile data download and merge
		if(participants.size() == 0) {	// download all
			StringBuilder champ = new StringBuilder();
			Scoring s;
			for(int i=0; i<TrialLiveWKB.competition.getScorings().size(); i++) {
				s = TrialLiveWKB.competition.getScoring(i);
				String tmp = s.getShortTitle();
				if(!tmp.startsWith("W")) {
					champ.append(tmp+",");
				}
			}
			if(!champ.isEmpty()) {
				downloadParticipantData(champ.toString());
			}
		}
		
		// download and merge registered rider data
		 String cmds = "ep&v64&k="+TrialLiveWKB.encodedKey;
		 String returnData = TrialLiveUtil.getData("sync.php", TrialLiveWKB.champUrl, cmds, TrialLiveWKB.debugTransfer);
		 
		// the first split is for the return code
		String[] token = returnData.split("\\|");
		if(token.length > 0) {
			long returnCode = Long.parseLong(token[0]);
			if(returnCode < 0) {
				TrialLiveUtil.writeLog("TrialLiveWKB", "Fahrerdaten stehen nicht zur Verfügung.");
			}
			else {
				TrialLiveWKB.updateTransfer(returnCode);
			}
			
			if(token.length != 1 && token[1].length() != 0) {
				JSONObject data = new JSONObject(token[1]);
				JSONArray riders = data.getJSONArray("riders");

				// parse pp prices
				if(data.has("prices") && !data.isNull("prices")) {
					JSONObject prices = data.getJSONObject("prices");
					// Payment settings are updated only when an adult or youth price above zero is
					// delivered. Each missing price falls back to the stored setting, and a
					// missing percent falls back to the club percent setting.
					if(prices.length() > 0 && ((prices.has("adult") && !prices.isNull("adult") && prices.getInt("adult") > 0.01f) |
												(prices.has("youth") && !prices.isNull("youth") && prices.getInt("youth") > 0.01f))) {
						DBHandler.updatePayments((prices.has("percent") && !prices.isNull("percent")) ? prices.getInt("percent") : DBHandler.getIntSetting("clubpercent"), 
								prices.has("adult") && !prices.isNull("adult") ? prices.getInt("adult") * 1f : DBHandler.getFloatSetting("perDay"),
								prices.has("youth") && !prices.isNull("youth") ? prices.getInt("youth") * 1f : DBHandler.getFloatSetting("perDayYouth"),
								prices.has("bambini") && !prices.isNull("bambini") ? prices.getInt("bambini") * 1f : DBHandler.getFloatSetting("perDayBambini"),
								prices.has("minder") && !prices.isNull("minder") ? prices.getInt("minder") * 1f : DBHandler.getFloatSetting("perDayMinder"),
								prices.has("plus") && !prices.isNull("plus") ? prices.getInt("plus") * 1f : DBHandler.getFloatSetting("perDayLate"),
								prices.has("guest") && !prices.isNull("guest") ? (prices.getInt("guest") * 1f) : DBHandler.getFloatSetting("perDayGuest"),
								prices.has("guesty") && !prices.isNull("guesty") ? (prices.getInt("guesty") * 1f) : DBHandler.getFloatSetting("perDayGuestYouth"),
								prices.has("currency") && !prices.isNull("currency") ? prices.getString("currency") : "");
					}
				}
				
				// reset numbers and print message
				if(p.size() > 0) {
					for(int i=0; i<p.size(); i++)
						p.get(i).setNumber(-1);
					
					TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.getString("UICompetition.resetDS"), p.size()));
					TrialLiveUtil.writeLog("TrialLiveWKB", "Startnummern für "+p.size()+" Fahrer mit Tagesnummer wurden zurückgesetzt.");
				}
				
				for(int i=0; i<riders.length(); i++) {
					JSONObject rider = riders.getJSONObject(i);
	
					// Entries without a non-empty name or first name are logged and skipped,
					// because both are needed for matching and for new records.
					if(!rider.has("name") || (rider.has("name") && rider.isNull("name")) || rider.getString("name").length() == 0 ||
							!rider.has("firstname") || (rider.has("firstname") && rider.isNull("firstname")) || rider.getString("firstname").length() == 0) {
						TrialLiveUtil.writeLog("TrialLiveWKB", "Kein gültiger Datensatz geliefert - ignoriere Datensatz "+(i+1));
						continue;
					}
					
					JSONArray jChamps = rider.has("champs") && !rider.isNull("champs") ? rider.getJSONArray("champs") : new JSONArray();
					StringBuilder scorings = new StringBuilder();
					StringBuilder clubs = new StringBuilder();
					Participant tp;
		
					// stand alone scoring data of connected championships of this rider
					for(int j=0; j<jChamps.length(); j++) {
						JSONObject jChamp = jChamps.getJSONObject(j);
						if(jChamp.has("champ") && !jChamp.isNull("champ")) {
							scorings.append(jChamp.getString("champ")+",");
							// Clubs are taken only from championship entries that name a
							// championship. When any are found, they replace the rider-level club
							// value.
							clubs.append(jChamp.has("club") && !jChamp.isNull("club") ? (clubs.indexOf(jChamp.getString("club")) < 0 ? jChamp.getString("club")+";" : "") : "");
						}
					}
					if(scorings.length() > 0) {
						scorings.deleteCharAt(scorings.length()-1);
					}
					
					String clubstr = rider.has("club") && !rider.isNull("club") ? rider.getString("club") : "";
					if(clubs.length() > 0) {
						clubs.deleteCharAt(clubs.length()-1);
						clubstr = clubs.toString();
					}
					
					int classID = -1;
					if(rider.has("cat") && !rider.isNull("cat")) {
						if(rider.getString("cat").length() > 0) {
							classID = TrialLiveWKB.competition.getCCManager().getCategoryByShortname(rider.getString("cat"));
						}
					}
					
					// get the local database entry
					tp = getParticipantByName(rider.getString("name")+", "+rider.getString("firstname"), rider.getString("bdate"));
					if(tp == null) { // look up by start number
						tp = (rider.has("no") && !rider.isNull("no") && rider.getInt("no") > 0) ? getParticipantByStartnumber(rider.getInt("no")) : null;
					}
					
					String lizenznummer = rider.has("license") && !rider.isNull("license") ? rider.getString("license") : "";
					int starterNo = rider.has("no") && !rider.isNull("no") && rider.getInt("no") > 0 ? rider.getInt("no") : -1;
					
					// The "norway" instance always chooses the start number through
					// assignStartnumber, with the delivered number as the wish number.
					if(TrialLiveWKB.instance.equals("norway")) {
						starterNo = assignStartnumber(rider.getString("firstname"), rider.getString("name"), lizenznummer, starterNo);
					}
					
					// A non-empty downloaded referer wins; otherwise the local rider's referer is
					// kept, or an empty string for a new rider.
					String starter = rider.has("referer") && !rider.isNull("referer") && rider.getString("referer").length() > 0 ?
							rider.getString("referer") : (tp != null && tp.getStartsFor() != null) ? tp.getStartsFor() : "";
					
					if(tp == null)	{ // participant does not exist? Add it to the database
						// New online registrations get year of birth 1900 when none is delivered,
						// are marked REGISTERED after insertion, and are marked paid only when the
						// server says so.
						Participant newRider = new Participant(getNewId(), 
							rider.getString("firstname"), 																		// Vorname
							rider.getString("name"), 																			// Nachname
							rider.has("alias") && !rider.isNull("alias") ? rider.getString("alias") : "", 
							rider.has("alias") && !rider.isNull("alias") && rider.getString("alias").length() > 0 ? 4 : 0,		// displayNameOption
							rider.has("blockreg") && !rider.isNull("blockreg") ? rider.getBoolean("blockreg") : false,			// block registered
							clubstr,																							// club(s)
							scorings.toString(), 																				// scorings
							lizenznummer,																						// licence number
							rider.has("lictype") && !rider.isNull("lictype") ? rider.getString("lictype") : "",					// licence type
							rider.has("uciid") && !rider.isNull("uciid") ? rider.getString("uciid") : "", 						// UCI ID
							rider.has("gender") && !rider.isNull("gender") ? rider.getInt("gender") : Gender.UNKNOWN.getValue(),	// Gender
							rider.has("bdate") && !rider.isNull("bdate") ? rider.getString("bdate") : "", 						// birth date
							rider.has("yob") && !rider.isNull("yob") ? rider.getInt("yob") : 1900,								// year of birth 1900
							rider.has("u18") && !rider.isNull("u18") ? rider.getInt("u18") : 0,									// is minor u18
							rider.has("street") && !rider.isNull("street") ? rider.getString("street") : "",					// street
							rider.has("zip") && !rider.isNull("zip") ? rider.getString("zip") : "",								// zipcode
							rider.has("city") && !rider.isNull("city") ? rider.getString("city") : "",							// city
							rider.has("state") && !rider.isNull("state") ? rider.getString("state") : "", 						// region
							rider.has("nationality") && !rider.isNull("nationality") ? rider.getString("nationality").toUpperCase() : "", 			// nationality
							rider.has("country") && !rider.isNull("country") ? rider.getString("country").toUpperCase() : "",	// country
							rider.has("phone") && !rider.isNull("phone") ? rider.getString("phone") : "", 						// phone
							rider.has("email") && !rider.isNull("email") ? rider.getString("email") : "", 						// email address
							starter, 																							// refferer club
							rider.has("minder") && !rider.isNull("minder") ? rider.getString("minder") : "", 					// minder 
							starterNo, 																							// no 
							-1,																									// no old start number in new DB entry
							false,																								// isReadyToStart false
							false,																								// isRegistered false
							classID, 																							// competition class
							rider.has("licvalid") && !rider.isNull("licvalid") && rider.getBoolean("licvalid") ? 1 : 0,	// integer licence is valid
							rider.has("team") && !rider.isNull("team") ? rider.getString("team") : "",							// team name
							rider.has("notes") && !rider.isNull("notes") ? rider.getString("notes") : TrialLiveWKB.messages.getString("PManager.updtByRegistration"), // add a note comment
							rider.has("bike") && !rider.isNull("bike") ? rider.getString("bike") : "",							// bike
							rider.has("ccm") && !rider.isNull("ccm") ? (rider.getInt("ccm") == 0) : false,						// isElectric
							rider.has("ccm") && !rider.isNull("ccm") ? rider.getInt("ccm") : 0,									// ccm
							rider.has("ws") && !rider.isNull("ws") ? rider.getInt("ws") : 0
						);
						participants.add(newRider);
						DBHandler.addRider(newRider);	// buffer it into database
						newRider.setStatus(ParticipantStatus.REGISTERED);	// Online registrierter Fahrer
						if(rider.has("haspaid") && !rider.isNull("haspaid")) {
							if(rider.getBoolean("haspaid"))
								newRider.setHasPaid(rider.getBoolean("haspaid"));
						}
					}
					else {	// participant exists, update its data
						// When the downloaded referer is one of two fixed placeholder texts, an
						// existing non-empty referer is kept.
						if(tp.getStartsFor() != null && tp.getStartsFor().length() > 0 && (starter.equals("Wird nachgereicht") || starter.equals("Ohne Bewerber"))) {
							starter = tp.getStartsFor();
						}
						
						// update club
						String clubn = (rider.has("club") && !rider.isNull("club")) ? clubstr : tp.getClub();
						
						// set class or keep the tlcc
						int cc = (rider.has("cat") && !rider.isNull("cat") && rider.getString("cat").length() > 0)
								? TrialLiveWKB.competition.getCCManager().getCategoryByShortname(rider.getString("cat")) : tp.getCompetitionClass();
					
						StringBuilder notes = new StringBuilder(TrialLiveWKB.messages.getString("PManager.createByRegistration"));
						int oldNo = tp.getOldNumber();
						// remember old class in notes and old start number
						if(cc > 0 && tp.getCompetitionClass() > -1) {
							if(cc != tp.getCompetitionClass()) {
								notes.append(", Klassenwechsel "+TrialLiveWKB.competition.getCCManager().getCompetitionClass(tp.getCompetitionClass()).getName()
										+" -> "+TrialLiveWKB.competition.getCCManager().getCompetitionClass(cc).getName());
								oldNo = tp.getNumber();
							}
						}
						// Without a delivered number, the rider keeps the current start number.
						starterNo = starterNo > 0 ? starterNo : tp.getNumber();
						
						String tmpStr = "";
						// Remote notes are put in front of the local notes unless the local notes
						// already contain them. The fixed registration note is then appended only
						// once.
						if(rider.has("notes") && !rider.isNull("notes")) {
							if(tp.getNotes().contains(rider.getString("notes"))) {
								tmpStr = tp.getNotes();
							}
							else {
								tmpStr = rider.getString("notes") + "\n" + tp.getNotes();
							}
						} else {
							tmpStr = tp.getNotes();
						}
						
						// add user notes only once
						if(!tmpStr.contains(notes.toString())) {
							tmpStr = tmpStr + "\n" + notes.toString();
						}
						
						tp.update(
							rider.getString("firstname"), 	// Vorname
							rider.getString("name"), 		// Nachname
							rider.has("alias") && !rider.isNull("alias") ? rider.getString("alias") : tp.getNickName(), 
							tp.getDisplayNameOption(),
							clubn,
							lizenznummer.length() > 0 ? lizenznummer : tp.getLicense(),
							rider.has("lictype") && !rider.isNull("lictype") ? rider.getString("lictype") : tp.getLicenseType(),
							rider.has("uciid") && !rider.isNull("uciid") ? rider.getString("uciid") : tp.getUciId(), 	// UCI ID
							rider.has("gender") && !rider.isNull("gender") ? Gender.valueOf(rider.getInt("gender")) : tp.getGender(),		// Gender
							rider.has("bdate") && !rider.isNull("bdate") ? rider.getString("bdate") : tp.getBirthdate(), 		// birth date
							rider.has("yob") && !rider.isNull("yob") ? rider.getInt("yob") : tp.getYob(),						// year of birth
							rider.has("street") && !rider.isNull("street") ? rider.getString("street") : tp.getStreet(),		// street
							rider.has("zip") && !rider.isNull("zip") ? rider.getString("zip") : tp.getZipcode(),				// zipcode
							rider.has("city") && !rider.isNull("city") ? rider.getString("city") : tp.getCity(),				// city
							rider.has("state") && !rider.isNull("state") ? rider.getString("state") : tp.getRegion(), 			// region
							rider.has("nationality") && !rider.isNull("nationality") ? rider.getString("nationality").toUpperCase() : tp.getNationality(),		// nationality
							rider.has("country") && !rider.isNull("country") ? rider.getString("country").toUpperCase() : tp.getCountry(),			// country
							rider.has("phone") && !rider.isNull("phone") ? rider.getString("phone") : tp.getPhone(), 			// phone
							rider.has("email") && !rider.isNull("email") ? rider.getString("email") : tp.getEmail(), 			// email address
							starter, 
							rider.has("minder") && !rider.isNull("minder") ? rider.getString("minder") : tp.getMinder(), 
							starterNo, 
							oldNo,
							cc, 
							((rider.has("licvalid") && !rider.isNull("licvalid")) ? rider.getBoolean("licvalid") : tp.licenseIsValid()) ? 1 : 0,	// integer licence is valid
							rider.has("team") && !rider.isNull("team") ? rider.getString("team") : tp.getTeam(), // team name
							tmpStr,
							(rider.has("bike") && !rider.isNull("bike")) ? rider.getString("bike") : tp.getBike(),		// bike
							(rider.has("ccm") && !rider.isNull("ccm")) ? (rider.getInt("ccm") == 0) : tp.hasElectric(),		// isElectric
							(rider.has("ccm") && !rider.isNull("ccm")) ? rider.getInt("ccm") : tp.getCcm(),		// ccm
							(rider.has("ws") && !rider.isNull("ws")) ? rider.getInt("ws") : tp.getWheelsize().getValue(),
							tp.getScoringInfo()
						);
						// A rider already marked READY2GO keeps that status; any other status
						// becomes REGISTERED.
						if(tp.getStatus() != ParticipantStatus.READY2GO)
							tp.setStatus(ParticipantStatus.REGISTERED);
						
						// add possible abe rider to scoring string
						if(TrialLiveWKB.competition.getScorings() != null && TrialLiveWKB.competition.getScorings().size() == 2) {
							if(TrialLiveWKB.competition.getScorings().get(1).getShortTitle().equals("abe")) {
								if(tp.getScorings().contains(TrialLiveWKB.competition.getScorings().get(1).getId())) {
									if(scorings.length() > 0) scorings.append(",");
									scorings.append("abe");
								}
							}
						}
						
						if(!TrialLiveWKB.instance.equals("norway"))
							tp.setScorings(scorings.toString());
						
						DBHandler.updateDriver(tp);
						
						// The paid flag is only ever raised here, never cleared by a download.
						if(rider.has("haspaid") && !rider.isNull("haspaid") && rider.getBoolean("haspaid")) {
							tp.setHasPaid(rider.getBoolean("haspaid") || tp.hasPaid());
						}
					}
				
					// only for riders that already existed locally
					if(tp != null) {
						if(tp.getStartsFor() != null && TrialLiveWKB.addReferer(tp.getStartsFor()) > 0)
							TrialLiveUtil.writeLog("TrialLiveWKB", "Bewerber "+tp.getStartsFor()+" nachträglich hinzugefügt");
						if(tp.getClub() != null && TrialLiveWKB.addClub(tp.getClub()) > 0)
							TrialLiveUtil.writeLog("TrialLiveWKB", "Verein(e) "+tp.getClub()+" nachträglich hinzugefügt");
						
						if(tp.getBike() != null && TrialLiveWKB.addBike(tp.getBike()) > 0)
							TrialLiveUtil.writeLog("TrialLiveWKB", "Fahrzeug "+tp.getBike()+" nachträglich hinzugefügt");
					}
				}
				
			}
			else {
				TrialLiveWKB.competitionTab.addInfo(TrialLiveWKB.messages.getString("UICompetition.syncFail2"));
				TrialLiveUtil.writeLog("TrialLiveWKB", "Fahrerdaten konnten nicht heruntergeladen werden.");
			}
		}
	}

	public void downloadResults() {
		// Pulls all results from dwnld.php and merges them into local riders by start number. It
		// then recalculates ranks, writes a backup and report, and shows a summary dialog.
		String cmds = "k="+TrialLiveWKB.encodedKey;
		
		if(TrialLiveWKB.debugTL) System.out.println("download results and merge to local data store");
		// request all results from the server
        String returnData = TrialLiveUtil.getData("dwnld.php", TrialLiveWKB.url, cmds, TrialLiveWKB.debugTransfer);
        String s = "";
       
        // The reply has the form "returnCode|json array". A negative code is reported, and any
        // data that follows is still parsed.
        String[] token = returnData.split("\\|");
        if(token.length > 0) {
	        long returnCode = Long.parseLong(token[0]);
			if(returnCode < 0) {
				String err = TrialLiveWKB.messages.getString("PManager.errResults");
				TrialLiveUtil.writeLog("TrialLiveWKB", err);
				TrialLiveWKB.competitionTab.addInfo(err);
			}
			else {
				TrialLiveWKB.updateTransfer(returnCode);
			}
			
			if(token.length != 1 && token[1].length() != 0) {
				JSONArray download = new JSONArray(token[1]);
				StringBuilder upts = new StringBuilder();
				Participant p;
				JSONObject rDriver;
				JSONArray result;
				int nr;
				
		        if(download.length() > 0) {	// download seems ok
		        	for(int i=0; i<download.length(); i++) {
		        		rDriver = download.getJSONObject(i);
		        		
		        		// Entries without a positive start number, without a matching local rider,
		        		// or without laps are logged and skipped.
		        		if(!rDriver.has("no") || (rDriver.has("no") && rDriver.isNull("no"))) {
		        			TrialLiveUtil.logError("TrialLiveWKB", "JSON start nummer ist null");
		        			continue;
		        		}
		        		
		        		nr = rDriver.getInt("no");
		        		if(nr <= 0) {
		        			TrialLiveUtil.logError("TrialLiveWKB", "Startnummer ist 0 oder negativ");
		        			continue;
		        		}
		        		p = getParticipantByStartnumber(nr);
		        		
		        		if(!(p != null && rDriver.has("laps") && !rDriver.isNull("laps"))) {
		        			TrialLiveUtil.logError("TrialLiveWKB", "Fahrer "+nr+" existiert nicht oder es gibt keine Ergebnisse vom server");
		        			continue;
		        		}
		        		
		        		// Each lap is an array of integers, copied into int[] in server order and
		        		// handed to bulkUpdateResults as one list.
		        		ArrayList<int[]> newResult = new ArrayList<int[]>();
		        		
		        		result = rDriver.getJSONArray("laps");
		        		for(int j=0; j<result.length(); j++) {
		        			JSONArray array = result.getJSONArray(j);
		        			int[] ttp = new int[array.length()];
		        			for(int k=0; k<array.length(); k++) {
		        				ttp[k] = array.getInt(k);
		        			}
		        			newResult.add(ttp);
		        		}

		        		// update the riders results in local data store
		        		String marker = p.getResults().bulkUpdateResults(newResult);
		        		// A non-empty marker means the rider's results changed, and it is added to
		        		// the summary as "number: marker".
		        		if(marker.length() > 0) {
		        			upts.append(p.getNumber()+": "+marker+"\n");
		        		}
		        		
		        		// check walk time penalty adaptions
		        		if(TrialLiveWKB.lap1Penalty && rDriver.has("tfin1") && !rDriver.isNull("tfin1")) {
		        			String checkTime = p.getResults().getTimeFinished(true);
		        			String newTime = rDriver.getString("tfin1");
		        			if(!checkTime.equals(newTime))
		        				p.getResults().isInTimeLap1(newTime);
		        		}
		        		
		        		// check for time change (ignore if no/no change)
		        		if(rDriver.has("tfin") && !rDriver.isNull("tfin")) {
		        			String checkTime = p.getResults().getTimeFinished(false);
		        			String newTime = rDriver.getString("tfin");
		        			if(!checkTime.equals(newTime))
		        				p.getResults().isInTime(newTime);
		        		}
		        		
		        		// Once any change has been recorded, ranks of all classes are
		        		// recalculated, and this repeats for every later rider in the loop.
		        		if(!upts.isEmpty()) {
		        			ArrayList<CompetitionClass> cc = TrialLiveWKB.competition.getCompetitionClasses();
		        			for(int j=0; j<cc.size(); j++) {
		        				cc.get(j).setRanks();
		        			}
		        		}
		        	} // end of download
		        	// backup the new results with report generation after merge
		        	TrialLiveWKB.doBackup(true);
		        	TrialLiveWKB.report.generateReport();
		        	
		        	s = TrialLiveWKB.messages.getString("PManager.resultsOk");
		        	String info = TrialLiveWKB.messages.getString("PManager.resultsOk")+"\n"+upts.toString();
		        	TrialLiveUtil.writeLog("TrialLiveWKB", info);
		        	TrialLiveWKB.competitionTab.addInfo(info);
		        }
		        else {	// is result but empty
					s = String.format(TrialLiveWKB.messages.getString("PManager.emptyResults"), TrialLiveWKB.server);
					TrialLiveUtil.writeLog("TrialLiveWKB", s);
					TrialLiveWKB.competitionTab.addInfo(s);
		        }
			}
	        else {	// no result data delivered
	        	s = String.format(TrialLiveWKB.messages.getString("PManager.emptyResults"), TrialLiveWKB.server);
	        	TrialLiveUtil.writeLog("TrialLiveWKB", s);
	        	TrialLiveWKB.competitionTab.addInfo(s);
	        }
        }
        // The dialog appears for both the success message and the empty-result messages.
        if(s.length() > 0)
        	JOptionPane.showMessageDialog(null, s, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * checks whether the participant list holds riders who sign on NOW or have signed
	 * @return boolean value
	 */
	public boolean hasBlockregisteredRiders() {
		// True as soon as one participant is block-registered or has signed.
		for(int i=0; i<participants.size(); i++) {
			if(participants.get(i).hasBlockRegistered() || participants.get(i).hasSigned())
				return true;
		}
		return false;
	}

	public ArrayList<Participant> getAll() {
		// Combined SH standing from the last setScoresForSH call, or null before it.
		return pListAll;
	}

	/**
	 * removes the given license type from all participants
	 * @param licenseType - license type
	 */
	public void removeLicenseType(String licenseType) {
		// Clears the licence type in the database and in memory for every participant whose type
		// equals the given one exactly.
		for(int i=0; i<participants.size(); i++) {
			if(participants.get(i).getLicenseType().equals(licenseType)) {
				DBHandler.updateTextField("drivers", "licensetype", "", participants.get(i).getId());
				participants.get(i).delLicenseType();
			}
		}
	}

	/**
	 * count team members
	 */
	public int getTeamMemberCount() {
		// Counts riders with a positive start number and a non-empty team name.
		int count = 0;
		for(int i=0; i<participants.size(); i++) {
			if(participants.get(i).getNumber() > 0)
				count += participants.get(i).getTeam().length() > 0 ? 1 : 0;
		}
		return count;
	}
	
	public boolean hasResults() {
		// True when a rider with a positive start number has results with at least one finished
		// section; riders with null results are skipped.
		for(int i=0; i<participants.size(); i++) {
			if(participants.get(i).getNumber() > 0) {
				Results r = participants.get(i).getResults();
				if(r != null && r.getSectionsFinished() > 0) {
					return true;
				}
			}
		}
		return false;
	}
}
