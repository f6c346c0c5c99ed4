/*
 * Holds one rider's personal, license, bike and registration data with a Results object, and keeps
 * shared registries in TrialLiveWKB (classes, teams, clubs, bikes) in step with it. A rider is
 * built from stored fields or filled from one import row by loadData, which then adds it as new or
 * merges it into a rider already known by start number or name. compareTo and the static
 * comparators order riders for lists and rankings from laps, section scores, penalties and times.
 * Setters persist through DBHandler and, when online, post status, scorings and class membership
 * to the server; createXml and createScoringXml build the XML payloads sent there. The fee methods
 * derive entry fees from stored settings.
 */
package de.bellerel.triallivewkb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Natural ordering is the result ranking from compareTo, not alphabetical; riders without a start
 * number sort after all numbered ones.
 */
public class Participant implements Comparable<Participant> {

    /**
     * Key used in every DBHandler field update and in the id lists held by competition classes and
     * teams.
     */
    private int id;

    private String lastName; // last name
    private String firstName; // first name
    /**
     * Kept as "lastName, firstName" by setName and loadData; loadData compares it to match riders,
     * and display option 0 shows it.
     */
    private String name;
    private String nickName;
    private String displayName; // driver name for display
    private String email;
    /**
     * -1 means no number. createClone adds 10000 to the number of the rider it is called on, so
     * values above 10000 mark that counterpart, and createScoringXml and createClone subtract
     * 10000 to get back the base number.
     */
    private int number; // race number
    private int oldNumber; // race number if changed
    private String license;
    private String licenseType; // for multi federation events
    private String uciId;  // for UCI federation events
    private Gender gender;
    private String birthdate; // 31.12.1999
    private int yob; // year of birth
    private boolean under18;
    private String street;
    private String zipcode;
    private String city;
    private String country;
    private String nationality;
    private String phone;
    private String club;
    private String region;
    private String insurance;
    private String team;
    private String startsFor; // bewerber (für)
    private String notes;
    /**
     * A value of 0 or less means no class; the server sync methods and createXml skip the rider in
     * that case.
     */
    private int ccId; // current competition class id
    private String startTime;
    /**
     * Scoring ids; setScorings and setScoring sort it ascending after each change, and
     * getScoringStr joins it in that order.
     */
    private ArrayList<Integer> scorings; // scorings she/he participates in

    /**
     * JSON array text, kept as an empty string rather than null; parsed afresh on each call of
     * isScored(String, String) and getScoringSpecificDataForReport.
     */
    private String scoringInfoJson;

    private float payment;
    private ParticipantStatus status;
    private int displayNameOption; // 0=lastName, firstName, 1=lastName, firstNameInitial.,  2=firstName lastNameInitial., 3=lastNameInitial., firstNameInitial., 4=nickname
    private String minder; // Helfer
    private String onlineRegistration; // sent online rider registration data
    private boolean isRegistered; // if is registered
    private byte[] signature;
    private boolean hasBlockRegistered; // if is pre-registered for a block
    private boolean hasSigned;
    private boolean licenseIsValid;
    private Results results;

    // bike trial data
    private WheelSize wheelsize;
    /**
     * Boxed, but hasElectric() returns a primitive, so it must stay non-null; both constructors
     * assign a primitive value.
     */
    private Boolean hasElectric;
    private String bike;
    private String plateNo;
    private int ccm;
    private String bikeSerialNo;

    /**
     * Set only in setYob, as the current year minus yob; left unchanged when yob is 0 or less.
     */
    private int age;
    private boolean paidlate;

    /**
     * Fresh rider with empty strings in every text field, so the length checks in loadData and
     * createXml need no null tests; the id comes from the participant manager, so the competition
     * must already exist.
     */
    public Participant() {
        this.id = TrialLiveWKB.competition.getParticipantMgr().getNewId();
        firstName = "";
        lastName = "";
        nickName = "";
        name = "";
        displayName = "";
        gender = Gender.UNKNOWN;
        number = -1;
        oldNumber = -1;
        license = "";
        licenseType = "";
        licenseIsValid = false;
        uciId = "";
        birthdate = "";
        under18 = false;
        yob = 0;
        age = 0;
        isRegistered = false;
        club = "";
        zipcode = "";
        nationality = "";
        city = "";
        country = "";
        street = "";
        phone = "";
        email = "";
        insurance = "";
        startsFor = "";
        team = "";
        notes = "";
        status = ParticipantStatus.NONE;
        displayNameOption = 0;
        signature = null;
        ccId = -1;
        region = "";
        startTime = "";
        payment = 0.0f;
        paidlate = false;
        scorings = new ArrayList<Integer>();
        scoringInfoJson = "";
        hasSigned = false;
        hasBlockRegistered = false;
        minder = "";
        onlineRegistration = "";
        hasElectric = false;
        wheelsize = WheelSize.UNKNOWN;
        bike = "";
        plateNo = "";
        bikeSerialNo = "";
        ccm = 0;
        results = new Results(this);
    }

    /**
     * Builds a rider from stored column values and registers it as a side effect: its id is added
     * to its competition class and to its team, and a team missing from the global list is
     * created.
     */
    Participant(int id, String firstName, String lastName, String nickName, int displayNameOption, boolean isRegistered,
                String club, String scorings, String lizenz, String licenseType, String uciid, int gender, String birthdate,
                int yob, int age, String street, String zipcode, String city, String region, String nationality, String country,
                String phone, String email, String startsFor, String minder, int number, int oldNumber, boolean hasSigned,
                boolean isBlockRegistered, int ccId, int licenseValid, String team, String notes, String bike,
                boolean hasElectric, int ccm, int wheelsize) {
        // A negative id asks the participant manager for a new one.
        if (id < 0)
            this.id = TrialLiveWKB.competition.getParticipantMgr().getNewId();
        else
            this.id = id;
        // setName must run before setDisplayNameOption, and nickName must be assigned first too,
        // because the display name is built from these fields.
        setName(lastName, firstName);
        this.nickName = nickName;
        setDisplayNameOption(displayNameOption);
        this.club = club;
        this.isRegistered = isRegistered;
        // Resolves short titles or ids against the competition's scorings, so those must be loaded
        // before riders.
        setScorings(scorings);
        this.onlineRegistration = "";
        this.minder = minder;
        this.license = lizenz;
        this.licenseType = licenseType;
        this.licenseIsValid = licenseValid == 1;
        this.uciId = uciid;
        this.gender = gender < 0 ? Gender.UNKNOWN : Gender.valueOf(gender);
        // Assigned before setBirthdate because a birthdate without a dot makes setBirthdate call
        // setYob with this value; a dotted date with a year above 1901 overrides it.
        this.yob = yob;
        setBirthdate(birthdate);
        this.street = street;
        this.zipcode = zipcode;
        // Detects a city written with a two-letter code in parentheses; for "Lyon (FR)" (length 9)
        // the country becomes "FR" from characters 6 to 8 when no country was passed, and the city
        // becomes "Lyon" after cutting the last five characters.
        Pattern pLL = Pattern.compile(".* \\([A-Z]{2}\\)" , Pattern.CASE_INSENSITIVE);
        Matcher mLL = pLL.matcher(city);
        boolean hasCountryCode = mLL.find();
        this.country = hasCountryCode && country.length() == 0 ? city.substring(city.length() - 3, city.length() - 1) : country;
        // Clears the country when the two extracted characters are " (" rather than a code.
        if (this.country.equals(" ("))
            this.country = "";
        this.city = hasCountryCode ? city.substring(0, city.length() - 5) : city;
        this.region = region;
        this.nationality = nationality;
        this.phone = phone;
        this.email = email;
        this.startsFor = startsFor;
        this.number = number;
        this.oldNumber = oldNumber;
        this.hasSigned = hasSigned;
        // A registered rider counts as block-registered as well.
        this.hasBlockRegistered = isBlockRegistered || isRegistered;
        this.ccId = ccId;
        // Only positive class ids are registered, and the class lookup must then return an
        // existing class.
        if (this.ccId > 0)
            TrialLiveWKB.competition.getCompetitionClass(this.ccId).addParticipant(this.id);
        this.team = team;
        // Finds the team by exact name in the global list, creates and stores it when absent, and
        // adds this rider's id to it.
        if (!team.isEmpty()) {
            Team t = null;
            for (int i = 0; i < TrialLiveWKB.teams.size(); i++)
                if (TrialLiveWKB.teams.get(i).getName().equals(team)) {
                    t = TrialLiveWKB.teams.get(i);
                    break;
                }
            if (t == null && !team.isEmpty()) {
                t = new Team(team);
                TrialLiveWKB.teams.add(t);
            }
            t.add(this.id);
        }
        this.notes = notes;
        this.hasElectric = hasElectric;
        this.wheelsize = WheelSize.valueOf(wheelsize);
        this.bike = bike;
        // Plate and frame numbers are not among the stored parameters and start empty.
        this.plateNo = "";
        this.bikeSerialNo = "";
        this.ccm = ccm;
        // Status is derived only from the registration flag; finer states are set later through
        // updateDriverAtComp or setStatus.
        this.status = this.isRegistered ? ParticipantStatus.REGISTERED : ParticipantStatus.NONE;
        this.payment = 0.0f;
        this.paidlate = false;
        this.startTime = "";
        results = new Results(this);
    }

    /**
     * Overwrites every field with the given values; loadData calls it with merged values. Class
     * and team membership are changed only when the new value differs from the current one.
     */
    void update(String firstName, String lastName, String nickName, int displayNameOption, String club,
                String lizenz, String licenseType, String uciid, Gender gender, String birthdate,
                int yob, String street, String zipcode, String city, String region, String nationality,
                String country, String phone, String email, String startsFor, String minder, int number,
                int oldNumber, int ccId, int licenseValid, String team, String notes, String bike,
                boolean hasElectric, int ccm, int wheelsize, String scoringInfoJson) {
        setName(lastName, firstName);
        this.nickName = nickName;
        setDisplayNameOption(displayNameOption);
        this.club = club;
        this.license = lizenz;
        this.licenseType = licenseType;
        this.licenseIsValid = licenseValid == 1;
        this.uciId = uciid;
        this.gender = gender;
        this.yob = yob;
        setBirthdate(birthdate);
        this.street = street;
        this.zipcode = zipcode;
        this.country = country;
        this.city = city;
        this.region = region;
        this.nationality = nationality;
        this.phone = phone;
        this.email = email;
        this.startsFor = startsFor;
        this.number = number;
        this.oldNumber = oldNumber;
        this.minder = minder;
        // A class change removes the id from the old class, adds it to the new one and points the
        // results at the new class so section layouts match.
        if (this.ccId != ccId) {
            if (this.ccId > 0)
                TrialLiveWKB.competition.getCompetitionClass(this.ccId).remove(this.id);
            if (ccId > 0)
                TrialLiveWKB.competition.getCompetitionClass(ccId).addParticipant(this.id);
            this.ccId = ccId;
            results.setCC(TrialLiveWKB.competition.getCompetitionClass(ccId));
        }
        // On a team change the id is deleted from every team carrying the old name, then added to
        // the team found by the new name; a blank new name only leaves the old team.
        if (!this.team.equals(team)) {
            Team t = null;
            if (!this.team.isEmpty())
                for (int i = 0; i < TrialLiveWKB.teams.size(); i++)
                    if (TrialLiveWKB.teams.get(i).getName().equals(this.team)) {
                        t = TrialLiveWKB.teams.get(i);
                        t.delete(id);
                    }
            if (!team.isBlank()) {
                for (int i = 0; i < TrialLiveWKB.teams.size(); i++)
                    if (TrialLiveWKB.teams.get(i).getName().equals(team)) {
                        t = TrialLiveWKB.teams.get(i);
                        break;
                    }
                if (t == null) {
                    t = new Team(team);
                    TrialLiveWKB.teams.add(t);
                }
                t.add(id);
            }
        }
        this.team = team;
        this.notes = notes;
        this.hasElectric = hasElectric;
        this.wheelsize = WheelSize.valueOf(wheelsize);
        this.bike = bike;
        this.plateNo = "";
        this.bikeSerialNo = "";
        this.ccm = ccm;
        // A null JSON text is stored as an empty string, matching the rest of the class.
        this.scoringInfoJson = scoringInfoJson == null ? "" : scoringInfoJson;
    }

    public int getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getName() { return name; }

    /**
     * Rebuilds name but not displayName; call setDisplayNameOption afterwards, as the constructors
     * and update do.
     */
    void setName(String lastName, String firstName) {
        this.lastName = lastName;
        this.firstName = firstName;
        this.name = this.lastName + ", " + this.firstName;
    }

    public ParticipantStatus getStatus() {
        return status;
    }

    public int getNumber() { return number; }

    public String getTeam() {
        return team;
    }

    public String getRegion() {
        return region;
    }

    public WheelSize getWheelsize() {
        return wheelsize;
    }

    public String getLicense() {
        return license;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public String getUciId() {
        return uciId;
    }

    public int getYob() {
        return yob;
    }

    ArrayList<Integer> getScorings() {
        return scorings;
    }

    /**
     * Joins ids with commas and drops the trailing one, e.g. [1, 3] gives "1,3"; an empty or null
     * list gives "".
     */
    String getScoringStr() {
        if (scorings == null || scorings.size() == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < scorings.size(); i++)
            sb.append(scorings.get(i) + ",");
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * Looks each scoring up at list position id minus one, so ids must equal list positions plus
     * one; [1, 3] yields the short titles of the first and third scorings joined by commas.
     * updateScoring stores this text in the database.
     */
    String getScoringShortsStr() {
        if (scorings == null || scorings.size() == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < scorings.size(); i++)
            sb.append(TrialLiveWKB.competition.getScoring(scorings.get(i) - 1).getShortTitle() + ",");
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * Linear search; the Integer in the list is unboxed for the comparison.
     */
    boolean isRatedIn(int scoringid) {
        if (scorings == null)
            return false;
        for (int i = 0; i < scorings.size(); i++)
            if (scorings.get(i) == scoringid)
                return true;
        return false;
    }

    public String getClub() {
        return club;
    }

    /**
     * Returns the class id, not a class object; -1 when unassigned.
     */
    public int getCompetitionClass() {
        return ccId;
    }

    public String getStartsFor() {
        return startsFor;
    }

    public String getMinder() { return minder; }

    public String getBirthdate() { return birthdate; }

    public boolean isUnder18() {
        return under18;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getCountry() {
        return country;
    }

    public String getNationality() {
        return nationality;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getInsurance() {
        return insurance;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Fills this rider from one import row, header and values being parallel arrays, and then
     * either adds it as new or merges it into an existing rider. clubOptions is filled from index
     * 1 with sorted club names, so it needs room for all clubs plus one. Returns a pair of the
     * unknown club name and the club the user picked for it, both empty when no mapping was
     * chosen; line is the row number used in messages.
     */
    String[] loadData(String[] header, String[] values, String[] clubOptions, ArrayList<String[]> clubAliases, int line) {
        CompetitionClass cc = null;
        boolean hasErr = false;
        StringBuilder sbErr = new StringBuilder();
        String[] clubChange = new String[]{"", ""}; // index 0 has new club name, index 1 has club alias name
        List<String> clubs = new ArrayList<String>();
        // Sorts a copy so the global club list keeps its own order.
        for (int i = 0; i < TrialLiveWKB.clubs.size(); i++)
            clubs.add(TrialLiveWKB.clubs.get(i));
        Collections.sort(clubs);
        for (int i = 0; i < clubs.size(); i++)
            clubOptions[i + 1] = clubs.get(i);
        status = ParticipantStatus.NONE;
        // Only when the list is null; it then also adds a default scoring with id 0 if the
        // competition has none, storing it in the database.
        if (scorings == null) {
            scorings = new ArrayList<Integer>();
            if (TrialLiveWKB.competition.getScorings().size() == 0) {
                Scoring s = new Scoring(0, "Meisterschaft", "W1", "Meisterschaft", "", "", "", "", false);
                TrialLiveWKB.competition.getScorings().add(s);
                DBHandler.addScoring(s);
            }
        }
        // Cells beyond the last heading have no column and are skipped.
        for (int i = 0; i < values.length && i < header.length; i++) {
            String clTmp = header[i].trim();
            if (clTmp.length() > 0) {
                clTmp = mapHeader(clTmp);
                // Trims and normalises quotes: doubled quotes become an apostrophe, single quotes
                // are dropped, then apostrophes become double quotes, so Joe ""J"" Doe ends as Joe
                // "J" Doe and a plain apostrophe in the data also ends as a double quote.
                String val = values[i] == null ? "" : values[i].trim().replace("\"\"", "'").replace("\"", "").replace("'", "\"");
                // "J" is matched case-sensitively but "x" in either case; the cell adds scoring 1
                // and skips the remaining checks.
                if (clTmp.equals("Meisterschaft") && (val.equals("J") || val.toLowerCase().equals("x"))) {
                    scorings.add(1);
                    continue;
                }
                // A heading containing this word takes its first character as scoring id, falling
                // back to 2 when it is not a digit; e.g. "3. Wertung" gives id 3 and short title
                // "W3". An unknown id is created and stored, and only a value of exactly "J" with
                // id above 1 enrols the rider.
                if (clTmp.contains("Wertung")) {
                    int sid = 2;
                    String cs = clTmp.substring(0,1);
                    try {
                        sid = Integer.parseInt(cs);
                    } catch (NumberFormatException ex) {
                        TrialLiveUtil.logError(getClass().getSimpleName(), "Konnte Wertung " + clTmp + " nicht parsen", ex);
                    }
                    boolean known = false;
                    for (int k = 0; k < TrialLiveWKB.competition.getScorings().size(); k++) {
                        if (TrialLiveWKB.competition.getScorings().get(k).getId() == sid) {
                            known = true;
                            break;
                        }
                    }
                    if (!known) {
                        Scoring s = new Scoring(sid, clTmp, "W" + cs, clTmp, "", "", "", "", false);
                        TrialLiveWKB.competition.getScorings().add(s);
                        DBHandler.addScoring(s);
                    }
                    if (val.equals("J") && sid > 1)
                        scorings.add(sid);
                    continue;
                }
                // A heading equal to a scoring's short title enrols the rider on any non-blank
                // value; there is no continue, so the heading still goes through the switch below.
                for (int k = 0; k < TrialLiveWKB.competition.getScorings().size(); k++)
                    if (clTmp.equals(TrialLiveWKB.competition.getScorings().get(k).getShortTitle()) && !val.isBlank())
                        scorings.add(TrialLiveWKB.competition.getScorings().get(k).getId());
                // Cases are the canonical headings produced by mapHeader or used directly in the
                // file; unknown headings fall through without effect.
                switch (clTmp) {
                    case "Name":
                    case "Nachname":
                        lastName = val;
                        // A missing name marks the row as faulty; sbErr collects each faulty
                        // heading followed by ", ".
                        if (val.isEmpty()) {
                            hasErr = true;
                            sbErr.append(clTmp + ", ");
                        }
                        break;
                    case "Vorname":
                        firstName = val;
                        if (firstName.contains("\"\"")) {
                            int c = firstName.lastIndexOf("\"");
                            firstName = firstName.substring(1, c).replace("\"\"", "\"");
                        }
                        if (val.isEmpty()) {
                            hasErr = true;
                            sbErr.append(clTmp + ", ");
                        }
                        break;
                    case "YOB":
                    case "JG":
                        if (!val.isEmpty())
                            try {
                                setYob(Integer.parseInt(val));
                            } catch (NumberFormatException ex) {
                                hasErr = true;
                                sbErr.append(clTmp + ", ");
                                TrialLiveUtil.logError(getClass().getSimpleName(), "Konnte YOB " + val + " nicht parsen", ex);
                            }
                        break;
                    case "St.Nr.":
                    case "Startnummer":
                        // Reset first so a failed parse leaves no number; empty and "0" mean none,
                        // and numbers above 19999 are dropped, e.g. "20001" becomes -1.
                        number = -1;
                        if (!val.isEmpty() && !val.equals("0"))
                            try {
                                number = Integer.parseInt(val);
                            } catch (NumberFormatException ex) {
                                hasErr = true;
                                sbErr.append(clTmp + ", ");
                                TrialLiveUtil.logError(getClass().getSimpleName(), "Konnte Startnummer " + val + " nicht parsen", ex);
                            }
                        if (number > 19999)
                            number = -1;
                        break;
                    case "Alt":
                        oldNumber = -1;
                        if (!val.isEmpty())
                            try {
                                oldNumber = Integer.parseInt(val);
                            } catch (NumberFormatException ex) {
                                hasErr = true;
                                sbErr.append(clTmp + ", ");
                                TrialLiveUtil.logError(getClass().getSimpleName(), "Konnte vorherige Startnummer " + val + " nicht parsen", ex);
                            }
                        break;
                    case "LV":
                    case "Bewerber":
                        // Non-empty referers are also added to the global referer list.
                        startsFor = val;
                        if (startsFor.length() > 0)
                            TrialLiveWKB.addReferer(startsFor);
                        break;
                    case "Mannschaft":
                    case "Team":
                        team = val;
                        break;
                    case "Geburtsdatum":
                        // A value is accepted only if it parses as day.month.year, e.g.
                        // "3.7.2005"; setBirthdate then also derives yob and age. Values without a
                        // dot are ignored without an error.
                        if (val.length() > 0 && val.contains("."))
                            try {
                                LocalDate mydate = LocalDate.parse(val, DateTimeFormatter.ofPattern("d.M.yyyy", Locale.GERMAN));
                                if (mydate != null)
                                    setBirthdate(val);
                            } catch (Exception ex) {
                                hasErr = true;
                                sbErr.append(clTmp + ", ");
                                TrialLiveUtil.logError(getClass().getSimpleName(), val + " entspricht nicht dem Datumsformat", ex);
                            }
                        break;
                    case "Verein":
                    case "Club":
                        String selVal;
                        // Text after the first slash becomes the referer and the text ending one
                        // character before the slash becomes the club, so "MSC X / LV" gives club
                        // "MSC X" and referer " LV".
                        if (val.indexOf("/") > 0) {
                            selVal = val;
                            club = selVal.substring(0, selVal.indexOf("/") - 1);
                            startsFor = selVal.substring(selVal.indexOf("/") + 1);
                        } else
                            club = val;
                        if (club.length() > 0) {
                            // Several clubs may be separated by ";" or "_"; underscores are turned
                            // into semicolons before splitting.
                            club = club.replace("_", ";");
                            String[] tclubs = club.split(";");
                            boolean clubFound = false;
                            // When any part equals an alias name, the whole club string is
                            // replaced by the alias target; the break leaves only the inner loop,
                            // so a later alias can still replace it.
                            for (int k = 0; k < clubAliases.size(); k++)
                                for (int l = 0; l < tclubs.length; l++)
                                    if (clubAliases.get(k)[0].equals(tclubs[l])) {
                                        club = clubAliases.get(k)[1];
                                        break;
                                    }
                            tclubs = club.split(";");
                            // Each part is checked against the known clubs; for an unknown one the
                            // user picks from clubOptions, where the "new" entry registers the
                            // name as a club and any other choice is returned as a club change.
                            // Cancelling stops the checks for the remaining parts.
                            for (int j = 0; j < tclubs.length; j++) {
                                for (int k = 0; k < TrialLiveWKB.clubs.size(); k++)
                                    if (TrialLiveWKB.clubs.get(k).equals(tclubs[j])) {
                                        clubFound = true;
                                        break;
                                    }
                                if (!clubFound) {
                                    selVal = (String) JOptionPane.showInputDialog(TrialLiveWKB.frmTrialliveWKB,
                                            String.format(TrialLiveWKB.messages.getString("Participant.importReplace"), tclubs[j]) + System.lineSeparator(),
                                            TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE, null, clubOptions, TrialLiveWKB.messages.getString("Dialog.new"));
                                    if (selVal == null || selVal.equals(""))
                                        break;
                                    if (selVal.equals(TrialLiveWKB.messages.getString("Dialog.new")))
                                        TrialLiveWKB.addClub(tclubs[j]);
                                    else {
                                        clubChange[0] = tclubs[j];
                                        clubChange[1] = selVal.toString();
                                    }
                                }
                            }
                        }
                        break;
                    case "Region":
                        region = val;
                        break;
                    case "Geschlecht":
                        String m = TrialLiveWKB.messages.getString("Gender.m");
                        String f = TrialLiveWKB.messages.getString("Gender.f");
                        String d = TrialLiveWKB.messages.getString("Gender.d");
                        // Compared with the localised labels, so the file must use the UI
                        // language's words; anything else gives UNKNOWN.
                        gender = val.equals(m) ? Gender.MALE : val.equals(f) ? Gender.FEMALE : val.equals(d) ? Gender.DIVERSE : Gender.UNKNOWN;
                        break;
                    case "PLZ":
                    case "Postleitzahl":
                        zipcode = "";
                        // Accepts 3 to 10 characters of capital letters, digits, hyphens or
                        // spaces; anything else is reported and the zip code stays empty.
                        if (val.length() > 0 && !val.matches("^[A-Z0-9- ]{3,10}$")) {
                            hasErr = true;
                            sbErr.append(clTmp + ", ");
                        } else
                            zipcode = val;
                        break;
                    case "Ort":
                    case "Wohnort":
                        city = val;
                        break;
                    case "Strasse":
                    case "Straße/Nr.":
                        street = val;
                        break;
                    case "Nationalität":
                        // Keeps only the first two characters in upper case, e.g. "abc" becomes
                        // "AB".
                        nationality = val.length() == 0 ? "" : val.substring(0, Math.min(val.length(), 2)).toUpperCase();
                        break;
                    case "Land":
                    case "Staatsangeh.":
                        country = val.length() == 0 ? "" : val.substring(0, Math.min(val.length(), 2)).toUpperCase();
                        break;
                    case "Lizenztyp":
                        licenseType = val;
                        if (licenseType.length() > 0)
                            TrialLiveWKB.addLicenseType(licenseType);
                        break;
                    case "Lizenz":
                    case "Lizenznummer":
                        license = val;
                        break;
                    case "E-Mail":
                        email = "";
                        // Requires an "@" and no space; otherwise the address is reported and
                        // stays empty.
                        if (val.length() > 0 && (!val.toLowerCase().contains("@") || val.toLowerCase().contains(" ")) ) {
                            hasErr = true;
                            sbErr.append(clTmp + ", ");
                        } else
                            email = val;
                        break;
                    case "Telefon":
                        phone = "";
                        // Allows an optional leading 0, plus or backslash, then digit groups split
                        // by single spaces, slashes or hyphens, so "0711 123-45" passes while a
                        // single digit fails because at least two digit groups are needed.
                        if ( val.length() > 0 && !val.toLowerCase().
                                matches("^[0\\\\+]{0,1}[0-9]+([\\s\\/\\-]?[0-9]+)+$") ) { // Telefonnummer
                            hasErr = true;
                            sbErr.append(clTmp + ", ");
                        } else
                            phone = val;
                        break;
                    // A number from 1 to MAX_CLASSES selects that class, creating and storing it
                    // if missing and resetting the layout flag; other numbers become -1 silently.
                    // Non-numeric text is matched against class short names. The class is kept in
                    // cc and only joined later if the rider is added as new.
                    case "Klasse":
                        if (!val.isEmpty())
                            try {
                                ccId = Integer.parseInt(val);
                                if (ccId > 0 && ccId <= Competition.MAX_CLASSES) {
                                    cc = TrialLiveWKB.competition.getCompetitionClass(ccId);
                                    if (cc == null) {
                                        cc = new CompetitionClass(ccId);
                                        DBHandler.addCompetitionClass(cc);
                                        TrialLiveWKB.competition.getCompetitionClasses().add(cc);
                                        TrialLiveWKB.competition.setLayout(false);
                                    }
                                    results.setCC(cc);
                                }
                                else
                                    ccId = -1;
                            } catch (NumberFormatException ex) {
                                boolean ccFound = false;
                                for (int k = 0; k < TrialLiveWKB.competition.getCompetitionClasses().size(); k++) {
                                    cc = TrialLiveWKB.competition.getCompetitionClasses().get(k);
                                    if (cc.getShortName().equals(val)) {
                                        ccFound = true;
                                        results.setCC(TrialLiveWKB.competition.getCompetitionClasses().get(k));
                                        ccId = cc.getId();
                                        break;
                                    }
                                }
                                if (!ccFound) {
                                    cc = null;
                                    hasErr = true;
                                    sbErr.append(clTmp + ", ");
                                    TrialLiveUtil.logError(getClass().getSimpleName(), "Konnte Fahrer der Klasse " + val + " nicht zu ordnen");
                                }
                            }
                        break;
                    // Matches only by short name and, unlike the class column, adds the rider's id
                    // to the category at once.
                    case "Kategorie":
                        if (!val.isEmpty()) {
                            boolean ccFound = false;
                            for (int k = 0; k < TrialLiveWKB.competition.getCompetitionClasses().size(); k++) {
                                CompetitionClass category = TrialLiveWKB.competition.getCompetitionClasses().get(k);
                                if (category.getShortName().equals(val)) {
                                    ccFound = true;
                                    results.setCC(category);
                                    ccId = category.getId();
                                    category.addParticipant(id);
                                    break;
                                }
                            }
                            if (!ccFound) {
                                hasErr = true;
                                sbErr.append(clTmp + ", ");
                                TrialLiveUtil.logError(getClass().getSimpleName(), "Konnte Fahrer der Klasse " + val + " nicht zu ordnen");
                            }
                        }
                        break;
                    case "Bemerkungen":
                        notes = val;
                        break;
                    case "Block":
                        // Any value marks the rider registered; the status becomes REGISTERED
                        // unless it is already READY2GO, so columns can only raise the status
                        // within a row.
                        isRegistered |= val.length() > 0;
                        status = status == ParticipantStatus.READY2GO || !isRegistered ? status :
                                ParticipantStatus.REGISTERED;
                        break;
                    case "Nenngeld":
                        // Reset first so an unparsable amount leaves 0; Float.parseFloat needs a
                        // dot, so "12,50" is reported as faulty.
                        payment = 0.0f;
                        try {
                            if (val.length() > 0)
                                payment = Float.parseFloat(val);
                        } catch (NumberFormatException e) {
                            hasErr = true;
                            sbErr.append(clTmp + ", ");
                            TrialLiveUtil.logError(getClass().getSimpleName(), "Konnte Payment " + val + " nicht parsen");
                        }
                        break;
                    case "Nennungseingang":
                        if (val.length() > 0 && status != ParticipantStatus.READY2GO)
                            status = ParticipantStatus.REGISTERED;
                        break;
                    case "Signed":
                        hasSigned = val.length() > 0;
                        break;
                    case "Abnahme":
                        if (val.length() > 0)
                            status = ParticipantStatus.READY2GO;
                        break;
                    case "Startzeit":
                        // Dots become colons and missing seconds are added, e.g. "9.30" becomes
                        // "9:30:00"; only the exact text "00:00:00" is cleared, so "0.00" stays as
                        // "0:00:00".
                        startTime = val.replace(".", ":");
                        int c1 = startTime.indexOf(":");
                        int c2 = startTime.lastIndexOf(":");
                        if (startTime.length() > 0 && c1 == c2)
                            startTime += ":00";
                        if (startTime.equals("00:00:00"))
                            startTime = "";
                        break;
                    case "Online":
                        hasBlockRegistered = val.length() > 0;
                        break;
                    case "UCI-ID":
                        uciId = val;
                        break;
                    case "Rad":
                        // The quotes left by the normalisation above are stripped, so 20'' written
                        // with two apostrophes becomes "20".
                        wheelsize = stringToWheelsize(val.replace("\"",""));
                        break;
                    case "Marke":
                    case "Fahrzeug":
                        bike = val;
                        break;
                    case "Zielzeit":
                        // not imported
                        break;
                    case "E-Motor":
                    case "Elektro":
                        hasElectric = val.length() > 0;
                        break;
                    case "Hubraum":
                        // Empty means 0; an unparsable value is reported and leaves ccm unchanged.
                        try {
                            ccm = val.length() == 0 ? 0 : Integer.parseInt(val);
                        } catch (NumberFormatException ex) {
                            hasErr = true;
                            sbErr.append(clTmp + ", ");
                            TrialLiveUtil.logError(getClass().getSimpleName(), "Konnte CCM info " + val + " nicht parsen");
                        }
                        break;
                    case "Rahmennummer":
                        bikeSerialNo = val;
                        break;
                    case "Kennzeichen":
                        plateNo = val;
                        break;
                    case "Helfer":
                        minder = val;
                        break;
                    case "Versicherung":
                        insurance = val;
                        break;
                }
            }
        }
        // A new bike type is added to the global list offered elsewhere.
        if (bike.length() > 0) {
            boolean known = false;
            for (int k = 0; k < TrialLiveWKB.bikes.size(); k++)
                if (TrialLiveWKB.bikes.get(k).equals(bike)) {
                    known = true;
                    break;
                }
            if (!known)
                TrialLiveWKB.bikes.add(bike);
        }
        String errors = sbErr.toString();
        // Strips the trailing separator, e.g. "PLZ, E-Mail, " becomes "PLZ, E-Mail".
        if (errors.length() > 2)
            errors = errors.substring(0, errors.length() - 2);
        // Rows with neither name are not stored; their errors are reported with the second
        // message.
        if (lastName.trim().length() + firstName.trim().length() > 0) {
            name = lastName + ", " + firstName;
            Participant p = null;
            // A rider holding the same number with the same name is merged into; with another name
            // the number is dropped and the row is imported without it.
            if (number > 0) {
                Participant byNumber = TrialLiveWKB.competition.getParticipantMgr().getParticipantByStartnumber(number);
                if (byNumber != null) {
                    if (byNumber.name.equals(name)) // ok, is same rider
                        p = byNumber;
                    else { // used number already - do not import
                        TrialLiveWKB.competitionTab.addInfo("Startnummer für " + name + " wird nicht mit importiert, da schon vergeben");
                        number = -1;
                    }
                }
            }
            if (p == null) {
                // Falls back to name and birthdate; a match is merged only when numbers agree
                // (including both -1), and number is cleared so the merge keeps the existing one.
                Participant byName = TrialLiveWKB.competition.getParticipantMgr().getParticipantByName(name, birthdate);
                if (byName != null && byName.getNumber() == number) {
                    number = -1; // do not overwrite number
                    p = byName;
                }
            }
            // A new rider is added to the manager and joins the class chosen in the class column.
            if (p == null) {
                TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.getString("Participant.added"), name));
                TrialLiveWKB.competition.getParticipantMgr().add(this);
                if (cc != null)
                    cc.addParticipant(id);
            } else {
                TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.getString("Participant.updated"), name));
                // Non-empty imported values win and empty ones keep the stored value. Display
                // option and license validity stay as stored, gender is taken only when the stored
                // one is UNKNOWN, yob only when above 1990, ccm whenever a bike is given, the
                // electric flag becomes true for a bike with ccm 0, and the wheel size only when
                // known.
                p.update(firstName, lastName,
                        nickName.length() > 0 ? nickName : p.getNickName(),
                        p.getDisplayNameOption(),
                        club.length() > 0 ? club : p.getClub(),
                        license.length() > 0 ? license : p.getLicense(),
                        licenseType.length() > 0 ? licenseType : p.getLicenseType(),
                        uciId.length() > 0 ? uciId : p.getUciId(),
                        p.getGender() == Gender.UNKNOWN ? gender : p.getGender(),
                        birthdate.length() > 0 ? birthdate : p.getBirthdate(),
                        yob > 1990 ? yob : p.getYob(),
                        street.length() > 0 ? street : p.getStreet(),
                        zipcode.length() > 0 ? zipcode : p.getZipcode(),
                        city.length() > 0 ? city : p.getCity(),
                        region.length() > 0 ? region : p.getRegion(),
                        nationality.length() > 0 ? nationality : p.getNationality(),
                        country.length() > 0 ? country : p.getCountry(),
                        phone.length() > 0 ? phone : p.getPhone(),
                        email.length() > 0 ? email : p.getEmail(),
                        startsFor.length() > 0 ? startsFor : p.getStartsFor(),
                        minder.length() > 0 ? minder : p.getMinder(),
                        number > 0 ? number : p.getNumber(),
                        oldNumber > 0 ? oldNumber : p.getOldNumber(),
                        ccId > 0 ? ccId : p.getCompetitionClass(),
                        p.licenseIsValid() ? 1 : 0,
                        team.length() > 0 ? team : p.getTeam(),
                        notes.length() > 0 ? notes : p.getNotes(),
                        bike.length() > 0 ? bike : p.getBike(),
                        bike.length() > 0 && ccm == 0 ? true : p.hasElectric(),
                        bike.length() > 0 ? ccm : p.getCcm(),
                        wheelsize == WheelSize.UNKNOWN ? p.getWheelsize().getValue() : wheelsize.getValue(),
                        scoringInfoJson == null || scoringInfoJson.length() == 0 ? p.getScoringInfo() : scoringInfoJson
                );
                // When the existing rider has scorings, each imported id goes through setScoring,
                // which stores and syncs each addition; otherwise the existing rider takes over
                // this list object itself.
                if (p.scorings.size() != 0)
                    for (int i = 0; i < scorings.size(); i++)
                        p.setScoring(scorings.get(i));
                else
                    p.scorings = scorings;
                if (startTime.length() > 0)
                    p.setStartTime(startTime);
                // Keeps whichever status has the higher value, so an import can raise but not
                // lower it; setStatus also stores and syncs it.
                p.setStatus(p.getStatus().getValue() < status.getValue() ? status : p.getStatus());
                DBHandler.updateDriver(p);
            }
            if (hasErr)
                TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.getString("Participant.errLoad"), line) + " (" + errors + ")");
        }
        else if (hasErr)
            TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.getString("Participant.errLoad2"), line) + " (" + errors + ")");
        return clubChange;
    }

    public String getOnlineRegistration() { return onlineRegistration; }

    /**
     * Only the exact texts "18", "20", "24" and "26" map to a size; anything else gives UNKNOWN.
     */
    private WheelSize stringToWheelsize(String wheel) {
        if (wheel.equals("18"))
            return WheelSize.ZOLL_18;
        if (wheel.equals("20"))
            return WheelSize.ZOLL_20;
        if (wheel.equals("24"))
            return WheelSize.ZOLL_24;
        if (wheel.equals("26"))
            return WheelSize.ZOLL_26;
        return WheelSize.UNKNOWN;
    }

    /**
     * Translates localised table headings back to the canonical names the loadData switch expects;
     * the first match wins, and an unmatched heading is returned unchanged so it can still match a
     * scoring short title or a canonical name written in the file.
     */
    private String mapHeader(String header) {
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.class")))
            return "Klasse";
        if (header.equals(TrialLiveWKB.messages.getString("UIEntry.number")))
            return "Startnummer";

        if (header.equals(TrialLiveWKB.messages.getString("PDialog.lastName")))
            return "Nachname";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.firstName")))
            return "Vorname";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.club")))
            return "Verein";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.minder")))
            return "Helfer";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.team")))
            return "Team";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.referrer")) ||
                header.equals(TrialLiveWKB.messages.getString("UIParticipants.ca")))
            return "Bewerber";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.street")))
            return "Strasse";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.zip")))
            return "PLZ";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.city")))
            return "Ort";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.country")))
            return "Land";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.nationality")))
            return "Nationalität";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.region")))
            return "Region";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.birthdate")))
            return "Geburtsdatum";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.yob")))
            return "YOB";
        if (header.equals(TrialLiveWKB.messages.getString("UIParticipants.licenseType")))
            return "Lizenztyp";
        if (header.equals(TrialLiveWKB.messages.getString("UIParticipants.license")))
            return "Lizenz";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.email")))
            return "E-Mail";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.phone")))
            return "Telefon";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.wheelSize")))
            return "Rad";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.type")))
            return "Marke";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.electric")))
            return "Elektro";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.volume")))
            return "Hubraum";
        if (header.equals(TrialLiveWKB.messages.getString("UIParticipants.registration")))
            return "Nennungseingang";
        if (header.equals(TrialLiveWKB.messages.getString("UIParticipants.licGathered")))
            return "Abnahme";
        if (header.equals(TrialLiveWKB.messages.getString("CCDialog.startTime")))
            return "Startzeit";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.notes")))
            return "Bemerkungen";
        if (header.equals(TrialLiveWKB.messages.getString("UIEntry.definedEnd")))
            return "Zielzeit";
        if (header.equals(TrialLiveWKB.messages.getString("UIParticipants.uciid")))
            return "UCI-ID";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.region")))
            return "Region";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.gender")))
            return "Geschlecht";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.oldNumber")))
            return "Alt";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.block")))
            return "Block";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.signed")))
            return "Signed";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.online")))
            return "Online";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.yob")))
            return "YOB";
        if (header.equals(TrialLiveWKB.messages.getString("PDialog.nationality")))
            return "Nationalität";
        // default value for scoring names which doesn't match anything else
        return header;
    }

    /**
     * Builds one rider element for the server; returns "" and logs when the rider has no class or
     * number. Optional elements are left out when empty, text is XML-escaped and the city is sent
     * Base64-encoded from its UTF-8 bytes.
     */
    String createXml() {
        if (ccId <= 0 || number <= 0) {
            TrialLiveUtil.writeLog(getClass().getSimpleName(), String.format(TrialLiveWKB.messages.getString("Participant.invalid"), name));
            return "";
        }
        // save driver data
        StringBuilder sb = new StringBuilder("<d>");
        sb.append("<nr>" + number + "</nr>");
        sb.append("<st>" + status.getValue() + "</st>");
        sb.append("<name>" + TrialLiveUtil.escapeXml(name) + "</name>");
        if (displayName.length() > 0)
            sb.append("<dn>" + TrialLiveUtil.escapeXml(displayName) + "</dn>");
        sb.append("<y>" + yob + "</y>");
        sb.append("<u18>" + (under18 ? "1" : "0") + "</u18>");
        sb.append("<gen>" + gender.getValue() + "</gen>");
        if (startTime.length() > 0)
            sb.append("<start>" + startTime + "</start>");
        // First-lap target and actual finish times are added only when the first-lap penalty mode
        // is on.
        if (TrialLiveWKB.lap1Penalty) {
            if (getResults().getTargetFinishTime(true).length() > 0)
                sb.append("<fin1>" + getResults().getTargetFinishTime(true) + "</fin1>");
            if (getResults().getTimeFinished(true).length() > 0)
                sb.append("<tfin1>" + getResults().getTimeFinished(true) + "</tfin1>");
        }
        if (getResults().getTargetFinishTime(false).length() > 0)
            sb.append("<fin>" + getResults().getTargetFinishTime(false) + "</fin>");
        // Time needed is written only together with an actual finish time.
        if (getResults().getTimeFinished(false).length() > 0) {
            sb.append("<tfin>" + getResults().getTimeFinished(false) + "</tfin>");
            sb.append("<tn>" + getResults().getTimeNeeded() + "</tn>");
        }
        if (country.length() > 0)
            sb.append("<ctry>" + country + "</ctry>");
        if (nationality.length() > 0)
            sb.append("<nat>" + nationality + "</nat>");
        if (city.length() > 0) {
            try {
                sb.append("<cty>" + new String(Base64.getEncoder().encode(city.getBytes("UTF-8")), "UTF-8") + "</cty>");
            } catch (UnsupportedEncodingException e) {
                sb.append("<cty>" + new String(Base64.getEncoder().encode(city.getBytes())) + "</cty>");
            }
        }
        if (team.length() > 0)
            sb.append("<tm>" + TrialLiveUtil.escapeXml(team) + "</tm>");
        // Bike trials send wheel size and UCI id; other events send make, ccm and electric flag
        // instead.
        if (TrialLiveWKB.competition.isBikeTrial()) {
            if (wheelsize != WheelSize.UNKNOWN)
                sb.append("<ws>" + wheelsize.getShortString() + "</ws>");
            if (uciId.length() > 0)
                sb.append("<uciid>" + uciId + "</uciid>");
        }
        else {
            if (bike.length() > 0)
                sb.append("<man>" + TrialLiveUtil.escapeXml(bike) + "</man>");
            sb.append("<ccm>" + ccm + "</ccm>");
            sb.append("<em>" + (hasElectric ? "1" : "0") + "</em>");
        }
        if (club.length() > 0)
            sb.append("<c>" + TrialLiveUtil.escapeXml(club.replace(";", ", ") )+ "</c>");
        if (oldNumber > 0)
            sb.append("<chg>" + oldNumber + "</chg>");
        if (startsFor.length() > 0)
            sb.append("<r>" + TrialLiveUtil.escapeXml(startsFor) + "</r>");
        if (license.length() > 0)
            sb.append("<l>" + TrialLiveUtil.escapeXml(license) + "</l>");
        if (licenseType.length() > 0)
            sb.append("<lt>" + TrialLiveUtil.escapeXml(licenseType) + "</lt>");
        if (scorings != null && !scorings.isEmpty())
            sb.append("<rtng>" + TrialLiveUtil.escapeXml(getScoringStr()) + "</rtng>");
        if (getResults().getCorrectedRank() > 0)
            sb.append("<cr>" + getResults().getCorrectedRank() + "</cr>");
        // Each lap becomes one comma list from index 0 up to the class's last section id; with
        // last section 3, a lap [0, 2, 5, -1] is written as "<s>0,2,5,-1</s>". No laps gives an
        // empty "<lps/>".
        if (getResults().getSectionResults().size() > 0) {
            sb.append("<lps>");
            for (int i = 0; i < getResults().getSectionResults().size(); i++)  {
                sb.append("<s>" + getResults().getSectionResults().get(i)[0]);
                for (int j = 1; j < TrialLiveWKB.competition.getCompetitionClass(ccId).getLastSectionId() + 1; j++)
                    sb.append("," + (getResults().getSectionResults().get(i) == null ? -1 : getResults().getSectionResults().get(i)[j]));
                sb.append("</s>");
            }
            sb.append("</lps>");
        }
        else
            sb.append("<lps/>");
        // Penalty and out reason are included only when set.
        if (getResults().getTotalPenalty() > 0)
            sb.append("<zp>" + Float.toString(getResults().getTotalPenalty()) + "</zp>");
        if (getResults().getOutReason() != OutReason.NONE)
            sb.append("<out>" + getResults().getOutReason().getValue() + "</out>");
        sb.append("</d>");
        return sb.toString();
    }

    /**
     * Builds the rider element for scoring sid; returns "" and logs when the rider has no class or
     * number.
     */
    String createScoringXml(int sid) {
        if (ccId <= 0 || number <= 0) {
            TrialLiveUtil.writeLog(getClass().getSimpleName(), String.format(TrialLiveWKB.messages.getString("Participant.invalid"), name));
            return "";
        }
        // save driver data
        StringBuilder sb = new StringBuilder("<d>");
        // Reports the base number, e.g. 10012 as 12, so both entries made by createClone show one
        // number.
        sb.append("<nr>" + (number > 10000 ? number - 10000 : number) + "</nr>");
        if (oldNumber > 0)
            sb.append("<old>" + oldNumber + "</old>");
        sb.append("<name>" + TrialLiveUtil.escapeXml(name) + "</name>");
        // A known non-zero scoring supplies class and colour for this number; otherwise the
        // rider's own class and its colour are used.
        if (sid != 0 && TrialLiveWKB.competition.getScoring(sid) != null) {
            String[] classAndColor = TrialLiveWKB.competition.getScoring(sid).getClassIdAndColor(number);
            sb.append("<class>" + classAndColor[0] + "</class>");
            sb.append("<col>" + classAndColor[1] + "</col>");
        }
        else {
            sb.append("<class>" + ccId + "</class>");
            sb.append("<col>" + TrialLiveWKB.competition.getCompetitionClass(ccId).getColor() + "</col>");
        }
        if (getResults().getScorings() != null)
            sb.append("<points>" + getResults().getScorings()[sid] + "</points>");
        // Only the scoring with this exact short title gets the year of birth, Base64-encoded,
        // with 0 when unknown.
        if (TrialLiveWKB.competition.getScoring(sid) != null && TrialLiveWKB.competition.getScoring(sid).getShortTitle().equals("sh")) {
            String info = Integer.toString(yob > 0 ? yob : 0);
            sb.append("<yob>" + new String(Base64.getEncoder().encode( info.getBytes() )) + "</yob>");
        }
        sb.append("<u18>" + (under18 ? "1" : "0") + "</u18>");
        sb.append("<gen>" + gender.getValue() + "</gen>");
        if (nationality.length() > 0)
            sb.append("<nat>" + nationality + "</nat>");
        if (country.length() > 0)
            sb.append("<ctry>" + country + "</ctry>");
        if (city.length() > 0) {
            try {
                sb.append("<cty>" + new String(Base64.getEncoder().encode(city.getBytes("UTF-8")), "UTF-8") + "</cty>");
            } catch (UnsupportedEncodingException e) {
                sb.append("<cty>" + new String(Base64.getEncoder().encode(city.getBytes())) + "</cty>");
            }
        }
        if (team.length() > 0)
            sb.append("<tm>" + TrialLiveUtil.escapeXml(team) + "</tm>");
        if (TrialLiveWKB.competition.isBikeTrial()) {
            if (wheelsize != WheelSize.UNKNOWN)
                sb.append("<ws>" + wheelsize.getValue() + "</ws>");
            if (uciId.length() > 0)
                sb.append("<uciid>" + uciId + "</uciid>");
        }
        else {
            if (bike.length() > 0)
                sb.append("<man>" + TrialLiveUtil.escapeXml(bike) + "</man>");
        }
        if (club.length() > 0)
            sb.append("<c>" + TrialLiveUtil.escapeXml(club) + "</c>");
        if (startsFor.length() > 0)
            sb.append("<r>" + TrialLiveUtil.escapeXml(startsFor) + "</r>");
        if (license.length() > 0)
            sb.append("<l>" + TrialLiveUtil.escapeXml(license) + "</l>");
        if (licenseType.length() > 0)
            sb.append("<lt>" + TrialLiveUtil.escapeXml(licenseType) + "</lt>");
        if (getResults().getOutReason() != OutReason.NONE)
            sb.append("<out>" + getResults().getOutReason().getValue() + "</out>");
        // When a rider with number plus 10000 exists, its total and counts are reported instead of
        // this rider's, as "total,c0,c1,..."; its points and time for this scoring are added only
        // when it holds a rank.
        if (results.getCounts().length > 0) {
            Participant sfParticipant = TrialLiveWKB.competition.getParticipantMgr().getParticipantByStartnumber(number + 10000);
            if (sfParticipant != null) {
                sb.append("<stats>" + sfParticipant.results.getTotalPoints() + ",");
                for (int i = 0; i < sfParticipant.results.getCounts().length - 1; i++)
                    sb.append(sfParticipant.results.getCounts()[i] + ",");
                sb.append(sfParticipant.results.getCounts()[sfParticipant.results.getCounts().length - 1] + "</stats>");
                if (getResults().getScorings() != null && sfParticipant.getResults().getRank() > 0) {
                    sb.append("<pointssf>" + sfParticipant.getResults().getScorings()[sid] + "</pointssf>");
                    sb.append("<time>" + sfParticipant.getResults().getTimeNeeded() + "</time>");
                }
            }
            else {
                sb.append("<stats>" + results.getTotalPoints() + ",");
                for (int i = 0; i < results.getCounts().length - 1; i++)
                    sb.append(results.getCounts()[i] + ",");
                sb.append(results.getCounts()[results.getCounts().length - 1] + "</stats>");
            }
        }
        // Rank is included only when positive.
        if (results.getRank() > 0)
            sb.append("<rnk>" + results.getRank() + "</rnk>");
        sb.append("</d>");
        return sb.toString();
    }

    /**
     * Last name, then first name, both with the shared collator.
     */
    static Comparator<Participant> NameComparator = new Comparator<Participant>() {
        @Override
        public int compare(Participant p1, Participant p2) {
            return p1.compareNamesTo(p2);
        }
    };
    /**
     * Ranking order first, then start number, then id, so distinct riders do not compare equal.
     */
    static Comparator<Participant> UserComparator = new Comparator<Participant>() {
        public int compare(Participant p1, Participant p2) {
            int ret = p1.compareTo(p2);
            if (ret == 0) {
                ret = p1.getNumber() - p2.getNumber();
                if (ret == 0)
                    ret = p1.getId() - p2.getId();
            }
            return Integer.signum(ret);
        }
    };
    /**
     * When both riders have at least ten scoring values, the one with the larger value at index 9
     * (cast to int) comes first and ties fall back to ranking order; otherwise start numbers
     * decide. Remaining ties go to number, then id.
     */
    static Comparator<Participant> UserABEComparator = new Comparator<Participant>() {
        public int compare(Participant p1, Participant p2) {
            int ret = 0;
            if (p1.getResults() != null && p2.getResults() != null && p1.getResults().getScorings() != null &&
                    p2.getResults().getScorings() != null && p1.getResults().getScorings().length >= 10 &&
                p2.getResults().getScorings().length >= 10) {
                ret = (int)p2.getResults().getScorings()[9] - (int)p1.getResults().getScorings()[9];
                if (ret == 0)
                    ret = p1.compareTo(p2);
            }
            else ret = p1.getNumber() - p2.getNumber();
            if (ret == 0) {
                ret = p1.getNumber() - p2.getNumber();
                if (ret == 0)
                    ret = p1.getId() - p2.getId();
            }
            return Integer.signum(ret);
        }
    };
    /**
     * Numbered riders ascending, unnumbered ones last, equal numbers by name.
     */
    static Comparator<Participant> NumberComparator = new Comparator<Participant>() {
        public int compare(Participant p1, Participant p2) {
            return p1.compareNumberTo(p2);
        }
    };
    /**
     * Start time, then number, then name.
     */
    static Comparator<Participant> TimetableComparator = new Comparator<Participant>() {
        public int compare(Participant p1, Participant p2) {
            return p1.compareTimetableTo(p2);
        }
    };
    /**
     * Groups riders by ascending class id and ranks them within each class.
     */
    static Comparator<Participant> teamParticipantsComparator = new Comparator<Participant>() {
        @Override
        public int compare(Participant p1, Participant p2) {
            if (p1.getCompetitionClass() == p2.getCompetitionClass())
                return p1.compareTo(p2);
            else
                return p1.getCompetitionClass() > p2.getCompetitionClass() ? 1 : -1 ;
        }
    };

    /**
     * Ranking order, negative when this rider places ahead. Unnumbered riders go last by name and
     * id; disqualified or out riders are ordered by sections finished, otherwise differing out
     * reasons by their value; riders who have not started go by number after those who have.
     * Started riders compare points, then counts of section scores, optional lap or time rules,
     * and finally the corrected rank.
     */
    @Override
    public int compareTo(Participant p) {
        Results r2 = p.getResults();
        if (number < 0 && p.getNumber() < 0) {
            int res = compareNamesTo(p);
            if (res == 0)
                res = Integer.signum(id - p.getId());
            return res;
        }
        if (number < 0)
            return 1;
        if (p.getNumber() < 0)
            return -1;
        // If either rider is disqualified or out, more finished sections ranks first; equal counts
        // go on to the points comparison.
        if (this.getResults().getOutReason() == OutReason.DISQUALIFIED ||
                this.getResults().getOutReason() == OutReason.OUT ||
                r2.getOutReason() == OutReason.DISQUALIFIED ||
                r2.getOutReason() == OutReason.OUT) {
            int laps1 = this.getResults().getSectionsFinished();
            int laps2 = r2.getSectionsFinished();
            if (laps1 != laps2)
                return Integer.signum(laps2 - laps1);
        }
        else if (!r2.getOutReason().equals(this.getResults().getOutReason()))
            return Integer.signum(this.getResults().getOutReason().getValue() - r2.getOutReason().getValue());
        if (this.getResults().getLapsGone() == 0 && r2.getLapsGone() == 0)
            return Integer.signum(this.number - p.number);
        // Exactly one rider has started: more laps gone ranks first.
        if (this.getResults().getLapsGone() == 0 || r2.getLapsGone() == 0)
            return Integer.signum(r2.getLapsGone() - this.getResults().getLapsGone());
        // both drivers have started
        int ret = 0;
        if (TrialLiveWKB.competition.getPrediction())
            ret = predictiveCompare(p);
        else
            ret = traditionalCompare(p);
        // Both helpers return a positive sign when this rider's points sum is larger; that is
        // worse except in a bike trial, where the sign is flipped so a larger sum ranks first.
        if (ret != 0)
            return (TrialLiveWKB.competition.isBikeTrial() ? -1 : 1) * ret;
        // equal rank
        if (this.getResults().getLapsGone() == r2.getLapsGone()) {
            // check if section result is equal
            if (TrialLiveWKB.competition.isBikeTrial()) {
                // Bike trials compare counts of section scores 60, 50 down to 0; the first value
                // whose count differs decides, and more sections at the higher value rank first.
                for (int i = 6; ret == 0 && i >= 0; i--)
                    ret = -1 * lapCompare(p, i * 10);
            }
            else {
                // Other events compare counts of scores 0 to 5; more clean sections ranks first,
                // then more sections at 1, and so on.
                for (int j = 0; ret == 0 && j < 6; j++)
                    ret = lapCompare(p, j);
            }
            if (ret != 0)
                return (TrialLiveWKB.competition.isBikeTrial() ? -1 : 1) * ret;
            // equal sections,  check if time or behavior when equal
            if (TrialLiveWKB.competition.getBehaviorWhenEqual() > 0) {
                if (TrialLiveWKB.competition.getBehaviorWhenEqual() == 1) {
                    // check better lap
                    for (int j = 1; ret == 0 && j <= getResults().getLapsGone(); j++)
                        ret = betterLapCompare(p, j - 1);
                    if (ret != 0)
                        return ret;
                } else if (TrialLiveWKB.competition.getBehaviorWhenEqual() == 2) {
                    // check latest lap first
                    for (int j = getResults().getLapsGone(); ret == 0 && j > 0; j--)
                        ret = betterLapCompare(p, j - 1);
                    if (ret != 0)
                        return ret;
                } else if (TrialLiveWKB.competition.getCompetitionClass(ccId).getLapCount() == getResults().getLapsGone()
                        && r2.getLapsGone() == getResults().getLapsGone() &&
                        getResults().getTimeNeeded() > 0 && r2.getTimeNeeded() > 0) {
                    // check time only if all laps completed
                    ret = Integer.signum(getResults().getTimeNeeded() - r2.getTimeNeeded());
                }
                if (ret != 0)
                    return ret;
            }
            // For bike trials time needed is the tie-breaker once both have completed all laps
            // with a recorded time.
            if (TrialLiveWKB.competition.isBikeTrial()) {
                // use time as fail-safe if all laps are completed
                if (TrialLiveWKB.competition.getCompetitionClass(ccId).getLapCount() == getResults().getLapsGone()
                        && r2.getLapsGone() == getResults().getLapsGone() && getResults().getTimeNeeded() > 0
                        && r2.getTimeNeeded() > 0) {
                    ret = Integer.signum(getResults().getTimeNeeded() - r2.getTimeNeeded());
                }
                if (ret != 0)
                    return ret;
            }
            // always compare to corrected rank - use 1000 as maximum to very last place
            int rank1 = getResults().getCorrectedRank() <= 0 ? 1000 : getResults().getCorrectedRank();
            int rank2 = r2.getCorrectedRank() <= 0 ? 1000 : r2.getCorrectedRank();
            // E.g. corrected ranks 3 and 0 become 3 and 1000, giving -1, so the manually ranked
            // rider goes first.
            int rankDif = rank1 - rank2;
            if (rankDif != 0)
                ret = Integer.signum(rankDif);
        }
        return ret;
    }

    /**
     * Sums one lap over the sections enabled for this rider's class, counting an unrecorded -1 as
     * the competition's maximum points; returns the sign of this minus other, reversed in a bike
     * trial. Non-bike example with max 5: [0, 3] against [1, -1] is 3 minus 6, so -1 and this
     * rider ranks first.
     */
    private int betterLapCompare(Participant otherParticipant, int lap) {
        int ret = 0;
        Competition c = TrialLiveWKB.competition;
        for (int i = 0; i < Competition.MAX_SECTIONS; i++) {
            if (c.getCompetitionClass(this.getCompetitionClass()).getSections()[i]) {
                if (TrialLiveWKB.competition.isBikeTrial())
                    ret = ret - (this.getResults().getSectionResults().get(lap)[i] == -1 ? c.getMaxPoints()
                            : this.getResults().getSectionResults().get(lap)[i]) + (otherParticipant.getResults().getSectionResults(lap)[i] == -1 ? c.getMaxPoints()
                            : otherParticipant.getResults().getSectionResults(lap)[i]);
                else
                    ret = ret + (this.getResults().getSectionResults().get(lap)[i] == -1 ? c.getMaxPoints()
                            : this.getResults().getSectionResults().get(lap)[i]) - (otherParticipant.getResults().getSectionResults(lap)[i] == -1 ? c.getMaxPoints()
                            : otherParticipant.getResults().getSectionResults(lap)[i]);
            }
        }
        return Integer.signum(ret);
    }

    /**
     * Counts, over this rider's laps gone and the class's enabled sections, how often each rider
     * scored value; -1 per own hit and +1 per other hit. With value 0, three own against one other
     * gives -2, so -1.
     */
    private int lapCompare(Participant otherParticipant, int value) {
        int ret = 0;
        Competition c = TrialLiveWKB.competition;
        for (int j = 0; j < getResults().getLapsGone(); j++)
            for (int i = 0; i < Competition.MAX_SECTIONS; i++)
                if (c.getCompetitionClass(this.getCompetitionClass()).getSections()[i]) {
                    if (this.getResults().getSectionResults().get(j)[i] == value)
                        ret--;
                    if (otherParticipant.getResults().getSectionResults(j)[i] == value)
                        ret++;
                }
        return Integer.signum(ret);
    }

    /**
     * Differing lap counts return a sign that, after compareTo's flip, ranks more laps first.
     * Otherwise sums per-lap points from index 1 over the other rider's laps, an unrecorded lap
     * counting 0 in bike trials and maximum points elsewhere; the penalty difference is added, or
     * subtracted in bike trials.
     */
    private int traditionalCompare(Participant otherParticipant) {
        float ret = 0;
        Competition c = TrialLiveWKB.competition;
        if (getResults().getLapsGone() != otherParticipant.getResults().getLapsGone())
            return (c.isBikeTrial() ? 1 : -1) * Integer.signum(getResults().getLapsGone() - otherParticipant.getResults().getLapsGone());
        for (int i = 1; i <= otherParticipant.getResults().getLapsGone(); i++) {
            int sectionMax = c.isBikeTrial() ? 0 : c.getMaxPoints();
            ret += (getResults().getPoints()[i] == -1 ? sectionMax : getResults().getPoints()[i])
                    - (otherParticipant.getResults().getPoints()[i] == -1 ? sectionMax : otherParticipant.getResults().getPoints()[i]);
        }
        ret += (c.isBikeTrial() ? -1 : 1) * (getResults().getTotalPenalty() - otherParticipant.getResults().getTotalPenalty());
        return (int)Math.signum(ret);
    }

    /**
     * Projects unfinished laps from each rider's own average. With 3 laps, recorded 4 and 6 give
     * 10 plus 5 projected, and a single 3 gives 3 plus 6, so the result is 15 minus 9, positive. A
     * rider with no recorded lap gets 0 in bike trials and five times maximum points elsewhere;
     * penalties adjust as in traditionalCompare.
     */
    private int predictiveCompare(Participant otherParticipant) {
        float ret = 0;
        int lapsGone1 = 0;
        int lapsGone2 = 0;
        int numLaps = TrialLiveWKB.competition.getCompetitionClass(this.getCompetitionClass()).getLapCount();
        float sumPoints1 = 0;
        float sumPoints2 = 0;
        for (int i = 1; i <= numLaps; i++) {
            if (this.getResults().getPoints()[i] != -1) {
                ret = ret + this.getResults().getPoints()[i];
                lapsGone1++;
                sumPoints1 = sumPoints1 + this.getResults().getPoints()[i];
            }
            if (otherParticipant.getResults().getPoints()[i] != -1) {
                ret = ret - otherParticipant.getResults().getPoints()[i];
                lapsGone2++;
                sumPoints2 = sumPoints2 + otherParticipant.getResults().getPoints()[i];
            }
        }
        float extraPoints1 = lapsGone1 == 0 ? TrialLiveWKB.competition.isBikeTrial() ? 0 : 5 * TrialLiveWKB.competition.getMaxPoints() : (sumPoints1 / lapsGone1) * (numLaps - lapsGone1);
        float extraPoints2 = lapsGone2 == 0 ? TrialLiveWKB.competition.isBikeTrial() ? 0 : 5 * TrialLiveWKB.competition.getMaxPoints() : (sumPoints2 / lapsGone2) * (numLaps - lapsGone2);
        ret = ret + extraPoints1 - extraPoints2;
        if (TrialLiveWKB.competition.isBikeTrial())
            ret = ret - (getResults().getTotalPenalty() - otherParticipant.getResults().getTotalPenalty());
        else ret = ret + (getResults().getTotalPenalty() - otherParticipant.getResults().getTotalPenalty());
        return (int)Math.signum(ret);
    }

    /**
     * Start times compare as text, so zero-padded times such as "08:15:00" before "10:00:00" sort
     * chronologically.
     */
    private int compareTimetableTo(Participant p) {
        int result = 0;
        result = startTime.compareTo(p.getStartTime());
        if (result == 0) {
            result = number - p.getNumber();
            if (result == 0) {
                result = compareNamesTo(p);
            }
        }
        return Integer.signum(result);
    }

    // Letters with umlauts sort with their base letter (Öztürk under O, not after Z).
    private static final Collator nameCollator = Collator.getInstance();

    /**
     * Last names are tested for exact equality first; only then do first names decide, otherwise
     * the collator orders the last names.
     */
    private int compareNamesTo(Participant p) {
        int result = 0;
        if (lastName.equals(p.getLastName())) {
            result = nameCollator.compare(firstName, p.getFirstName());
        } else {
            result = nameCollator.compare(lastName, p.getLastName());
        }
        return result;
    }

    /**
     * Equal numbers go by name; a rider numbered below 1 sorts after the other, and remaining
     * cases sort by ascending number.
     */
    private int compareNumberTo(Participant p) {
        int val = 0;
        if (number == p.getNumber())
            val = compareNamesTo(p);
        if (val == 0 && number < 1)
            val = 1;
        if (val == 0 && p.getNumber() < 1)
            val = -1;
        if (val == 0)
            val = number < p.getNumber() ? -1 : 1;
        return val;
    }

    /**
     * Stores the status first; without class or number only a log entry follows. Otherwise the
     * status is posted when online and the report is rebuilt.
     */
    void setStatus(ParticipantStatus status) {
        this.status = status;
        DBHandler.updateIntField("driveratcomp", "status", status.getValue(), id);
        if (ccId <= 0 || number <= 0) {
            TrialLiveUtil.writeLog(getClass().getSimpleName(),
                    String.format(TrialLiveWKB.messages.getString("Participant.invalid"), name));
            return;
        }
        // update rider status on server
        if (TrialLiveWKB.isOnline) {
            // The server identifies the rider by class id and start number, not by the local id.
            String msg = "c=" + ccId + "&id=" + number + "&st=" + status.getValue() + "&k=" + TrialLiveWKB.encodedKey;
            long ret = TrialLiveUtil.sendHttpPost("drv.php", TrialLiveWKB.url, msg, TrialLiveWKB.debugTransfer);
            // A negative return value signals a failed post; anything else is passed to the
            // transfer counter.
            if (ret < 0) {
                TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.
                        getString("Communication.upErrRiderStatus"),number));
                TrialLiveUtil.writeLog(getClass().getSimpleName(), "Aktualisierung des Status von Teilnehmer " + number
                        + " war nicht erfolgreich (Verbindungsproblem).");
            }
            else {
                TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.
                        getString("Communication.upOkRiderStatus"), number));
                TrialLiveWKB.updateTransfer(ret);
            }
        }
        TrialLiveWKB.report.generateReport();
    }

    /**
     * Parses a comma list where each entry is a scoring short title or a single-digit id, e.g.
     * "W1,2"; an entry of two or more digits matches only by title. Only the in-memory list is
     * changed.
     */
    void setScorings(String list) {
        scorings = new ArrayList<Integer>();
        if (list != null && list.length() > 0) {
            String[] s = list.split(",");
            for (int i = 0; i < s.length; i++) {
                for (int k = 0; k < TrialLiveWKB.competition.getScorings().size(); k++) {
                    Scoring scor = TrialLiveWKB.competition.getScorings().get(k);
                    if (scor.getShortTitle().equals(s[i]) || (s[i].matches("\\d") && scor.getId() == Integer.parseInt(s[i])))
                        scorings.add(scor.getId());
                }
            }
        }
        if (scorings.size() > 1)
            Collections.sort(scorings);
    }

    /**
     * Adds sid only if absent, keeps the list sorted and then stores and syncs it; an id already
     * present returns without any sync.
     */
    void setScoring(int sid) {
        if (scorings == null)
            scorings = new ArrayList<Integer>();
        if (TrialLiveWKB.debugTL)
            System.out.println("set scorings for " + number);
        // check if registered for this scoring
        for (int k = 0; k < scorings.size(); k++)
            if (scorings.get(k) == sid)
                return; // is already in scoring
        if (TrialLiveWKB.debugTL)
            System.out.println("add scoring " + sid + " for " + number);
        scorings.add(sid);
        Collections.sort(scorings);
        if (TrialLiveWKB.debugTL)
            System.out.println("new scorings " + getScoringShortsStr() + " (" + getScoringStr() + ")");
        updateScoring();
    }

    /**
     * Removes the first occurrence of sid and syncs even when sid was not present.
     */
    void removeScoring(int sid) {
        if (scorings == null)
            return;
        if (TrialLiveWKB.debugTL)
            System.out.println("remove scorings for " + number);
        int k = 0;
        boolean remove = false;
        for (k = 0; k < scorings.size(); k++)
            if (scorings.get(k) == sid) {
                remove = true;
                break;
            }
        if (remove)
            scorings.remove(k);
        if (scorings.size() > 1)
            Collections.sort(scorings);
        if (TrialLiveWKB.debugTL)
            System.out.println("new scorings " + getScoringShortsStr() + " (" + getScoringStr() + ")");
        updateScoring();
    }

    /**
     * The database gets the short titles while the server gets the numeric ids; offline, only the
     * database is written.
     */
    void updateScoring() {
        if (TrialLiveWKB.debugTL)
            System.out.println("update scoring for " + number);
        DBHandler.updateTextField("drivers", "scorings", getScoringShortsStr(), id);
        if (!TrialLiveWKB.isOnline)
            return;
        if (ccId <= 0 || number <= 0) {
            TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.getString("Participant.invalid"), name));
            return;
        }

        // replace scorings on server
        String msg = "c=" + ccId + "&id=" + number + "&w=" + getScoringStr() + "&k=" + TrialLiveWKB.encodedKey;
        long ret = TrialLiveUtil.sendHttpPost("drv.php", TrialLiveWKB.url, msg, TrialLiveWKB.debugTransfer);
        if (ret < 0) {
            TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.
                    getString("Communication.upErrRiderScores"), getNumber()));
            TrialLiveUtil.writeLog(getClass().getSimpleName(), "Aktualisierung der Wertungen für Teilnehmer " + number
                    + " war nicht erfolgreich (Verbindungsproblem).");
        } else {
            TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.
                    getString("Communication.upOkRiderScores"), getNumber()));
            TrialLiveWKB.updateTransfer(ret);
        }
    }

    /**
     * Posts the rider's createXml element, Base64-encoded as UTF-8 and then URL-encoded, to add
     * the rider to its class on the server.
     */
    void addToCC() {
        if (!TrialLiveWKB.isOnline)
            return;
        if (ccId <= 0 || number <= 0) {
            TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.getString("Participant.invalid"), name));
            return;
        }
        if (TrialLiveWKB.debugTL)
            System.out.println("add " + number + " to " + ccId);

        String encXml = "";
        String xml = createXml();
        String cc = TrialLiveWKB.competition.getCCManager().getCompetitionClass(ccId).getShortName();
        try {
            encXml = new String(Base64.getEncoder().encode(xml.getBytes("UTF-8")), "UTF-8");
            encXml = URLEncoder.encode(encXml, "UTF-8");
            String msg = "f=c" + ccId + "&add=&c=" + encXml + "&k=" + TrialLiveWKB.encodedKey;
            long ret = TrialLiveUtil.sendHttpPost("init.php", TrialLiveWKB.url, msg, TrialLiveWKB.debugTransfer);
            if (ret < 0) {
                TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.
                        getString("Communication.upErrAddRiderToCat"), number, cc));
                TrialLiveUtil.writeLog(getClass().getSimpleName(), "Teilnehmer " + number + " konnte nicht zu Klasse " + cc + " hinzugefügt werden (Verbindungdproblem).");
            }
            else {
                TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.
                        getString("Communication.upOkAddRiderToCat"), number, cc));
                TrialLiveWKB.updateTransfer(ret);
            }
        } catch (UnsupportedEncodingException e) {
            TrialLiveUtil.logError(getClass().getName(), "Fehler beim HTML enconding", e);
        }
    }

    /**
     * Posts a removal for this class and start number; offline, or without class or number,
     * nothing is sent.
     */
    void removeFromCC() {
        if (!TrialLiveWKB.isOnline)
            return;
        if (ccId <= 0 || number <= 0) {
            TrialLiveUtil.writeLog(getClass().getSimpleName(), "Fahrer " + name + " mit ungültiger Startnummer (" + number +
                ") oder Klasse (" + ccId + ") muss nicht synchronisiert werden");
            return;
        }
        if (TrialLiveWKB.debugTL)
            System.out.println("remove " + number + " from " + ccId);

        String msg = "f=c" + ccId + "&id=" + number + "&del=&k=" + TrialLiveWKB.encodedKey;
        long ret = TrialLiveUtil.sendHttpPost("init.php", TrialLiveWKB.url, msg, TrialLiveWKB.debugTransfer);
        if (ret < 0) {
            TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.
                    getString("Communication.upErrRemRiderFromCat"), number, ccId));
            TrialLiveUtil.writeLog(getClass().getSimpleName(), "Teilnehmer " + number + " konnte nicht von Klasse "
                    + ccId + " gelöscht werden (Verbindungdproblem).");
        }
        else {
            TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.
                    getString("Communication.upOkRemRiderFromCat"), number, ccId));
            TrialLiveWKB.updateTransfer(ret);
        }
    }

    /**
     * Fetches one lap's results for this rider; the reply is a status code and data split by "|",
     * and the data part is returned, or "" offline, without class or number, or when none came
     * back.
     */
    String getLapResults(int lap) {
        if (!TrialLiveWKB.isOnline) {
            return "";
        }
        if (ccId <= 0 || number <= 0) {
            TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.getString("Participant.invalid2"), name));
            return "";
        }
        if (TrialLiveWKB.debugTL)
            System.out.println("get lap " + lap + " results for " + name);
        String msg = "c=" + ccId + "&id=" + number + "&lp=" + lap + "&k=" + TrialLiveWKB.encodedKey;
        String r = "";
        String res = TrialLiveUtil.getData("drv.php", TrialLiveWKB.url, msg, TrialLiveWKB.debugTransfer);
        String[] resp = res.split("\\|");
        if (resp.length > 0) {
                long ret = Long.parseLong(resp[0]);
                if (ret < 0) {
                    TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.
                            getString("Communication.dwnErrRiderResults"), number));
                    TrialLiveUtil.writeLog(getClass().getSimpleName(), "Rundenergebnis für Teilnehmer " + number
                            + " konnte nicht geholt werden (Verbindungsprobleme).");
                }
                else {
                    TrialLiveWKB.updateTransfer(ret);
                }
            if (resp.length > 1 && resp[1].length() > 0) {
                TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.
                        getString("Communication.dwnOkRiderResults"), number));
                r = resp[1];
            }
        }
        else {
            TrialLiveUtil.logError(getClass().getSimpleName(), "No data returned from " + TrialLiveWKB.server);
            TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.
                    getString("Communication.dwnNoRiderResults"), number));
        }
        return r;
    }

    public String getNickName() {
        return nickName;
    }

    public Gender getGender() {
        return gender;
    }

    public String getStartTime() {
        return startTime;
    }
    public String getPlateNo() {
        return plateNo; }

    public String getBikeSerialNo() {
        return bikeSerialNo;
    }

    /**
     * A dotted date is kept and its last part taken as year, e.g. "31.12.1999" sets yob 1999; a
     * year of 1901 or less, including an unparsable one, leaves yob as it was. Text without a dot
     * clears the date and recomputes age from the current yob.
     */
    void setBirthdate(String bod) {
        if (bod.contains(".")) {
            birthdate = bod;
            int year = 1900;
            String[] parts = birthdate.split("\\.");
            if (parts.length > 0) {
                try {
                    year = Integer.parseInt(parts[parts.length - 1]);
                } catch (NumberFormatException e) {
                    TrialLiveUtil.logError(getClass().getSimpleName(), "Konnte " + parts[parts.length - 1] + " nicht parsen", e);
                }
                if (year > 1901)
                    setYob(year);
            }
        }
        else {
            birthdate = "";
            setYob(yob);
        }
    }

    /**
     * E.g. yob equal to the current year minus 17 gives age 17; under18 holds when age is at most
     * teenLimit. A yob of 0 or less clears under18 and leaves age untouched.
     */
    void setYob(int yob) {
        this.yob = yob;
        this.under18 = false;
        if (this.yob > 0) {
            age = TrialLiveWKB.getYear() - this.yob;
            under18 = age <= TrialLiveWKB.teenLimit;
        }
    }

    /**
     * Stored before the field changes, and the results then recompute their finish times from the
     * new start.
     */
    void setStartTime(String start) {
        DBHandler.updateTextField("driveratcomp", "start", start, id);
        startTime = start;
        if (results != null)
            results.setFinishTimes();
    }

    void resetClass() {
        DBHandler.updateIntField("drivers", "classid", -1, number);
        ccId = -1;
    }

    int getDisplayNameOption() {
        return displayNameOption;
    }

    /**
     * With last name "Doe" and first name "Jane", options 1 to 3 give "Doe, J.", "Jane D." and
     * "D., J.", and option 4 the nickname if set. Options 1 to 3 need both names non-empty, as
     * substring(0, 1) throws on an empty string.
     */
    void setDisplayNameOption(int displayNameOption) {
        this.displayNameOption = displayNameOption;
        switch (displayNameOption) {
            case 1: displayName = lastName + ", " + firstName.substring(0, 1) + "."; break;
            case 2: displayName = firstName + " " + lastName.substring(0, 1) + "."; break;
            case 3: displayName = lastName.substring(0, 1) + "., " + firstName.substring(0, 1) + "."; break;
            case 4: if (nickName.length() > 0) displayName = nickName; else displayName = name; break;
            case 0:
            default: displayName = name; break;
        }
    }

    /**
     * Class ids outside 1 to MAX_CLASSES become -1; a valid class receives the id, and any time
     * penalty turns on its penalty column before the results are initialised.
     */
    void initValues() {
        ccId = ccId > 0 && ccId <= Competition.MAX_CLASSES ? ccId : -1;
        CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(ccId);
        if (cc != null) {
            cc.addParticipant(id);
            cc.showTimePenalty |= getResults().getTotalPenalty() > 0;
        }
        results.initValues(cc);
    }

    /**
     * Clears only the in-memory list, with no database write or server sync, unlike removeScoring.
     */
    void delScoring() {
        scorings.clear();
    }

    void setOldnumber(int old) { oldNumber = old; }

    public Results getResults() {
        return results;
    }

    public  Float getPayment() { return payment; }

    /**
     * Two decimals in the default locale, e.g. 12.5 with "EUR" gives "12.50 €"; any other currency
     * code is shown as stored.
     */
    public String getPaymentText() {
        String currency = DBHandler.getSetting("currency");
        return String.format("%.2f %s", payment, currency.equals("EUR") ? "\u20ac" : currency);
     }

    void setResults(Results r) {
        results = r;
        r.setFinishTimes();
    }

    void setPayment(float value) {
        DBHandler.updateFloatField("driveratcomp", "paid", value, id);
        payment = value;
    }

    /**
     * Sets the fields in memory only; any online registration text also marks the competition as
     * having online registrations.
     */
    void updateDriverAtComp(ParticipantStatus status, float p, boolean paidLate, String start, String onlineReg, String scoringInfo) {
        this.status = status; // rider's status
        payment = p; // what has been paid
        paidlate = paidLate;
        startTime = start;
        onlineRegistration = onlineReg;
        this.scoringInfoJson = scoringInfo == null ? "" : scoringInfo;
        TrialLiveWKB.competition.hasOnlineRegisteredParticipants |= onlineRegistration.length() > 0;
    }

    /**
     * Expects a start time of hours and minutes with optional seconds; missing seconds are
     * appended through setStartTime, which also stores them. Start 09:30:00 with 7200 s duration
     * and a 600 s break, not first lap, gives 34200 + 7800 = 42000 s, "11:40:00". The first lap
     * uses timeAllowedFirstLap, or half the class duration when that is 0, and no break.
     */
    public String getEndTime(boolean first) {
        int c1 = startTime.indexOf(":");
        int c2 = startTime.lastIndexOf(":");
        if (c1 == c2) {
            setStartTime(startTime + ":00");
            c2 = startTime.lastIndexOf(":");
        }
        int hours = Integer.parseInt(startTime.substring(0, c1));
        int minutes = Integer.parseInt(startTime.substring(c1 + 1, c2));
        int secs = Integer.parseInt(startTime.substring(c2 + 1));
        int secsAtStart = ((hours * 60) + minutes) * 60 + secs;
        int allowedDurationInSecs = (first ? TrialLiveWKB.timeAllowedFirstLap > 0 ? TrialLiveWKB.timeAllowedFirstLap :
                TrialLiveWKB.competition.getCompetitionClass(ccId).getDurationInSeconds() / 2 :
                TrialLiveWKB.competition.getCompetitionClass(ccId).getDurationInSeconds()) +
                (first ? 0 : TrialLiveWKB.breakDuration);
        int endTimeInSecs = secsAtStart + allowedDurationInSecs;
        // Times past midnight wrap, e.g. 90000 s becomes 3600 s, "01:00:00".
        if (endTimeInSecs > 86400)
            endTimeInSecs -= 24 * 3600;
        hours = endTimeInSecs / 3600;
        return String.format("%02d:%02d:%02d", hours, (endTimeInSecs % 3600)/60, endTimeInSecs % 60);
    }

    public OutReason getOutReason() { return results != null ? results.getOutReason() : OutReason.NONE; }

    /**
     * One semicolon-separated result row: rank or out-reason code, number, class, names, UCI id or
     * license data, nationality with its IOC code, yob, city, club, helper, team, referer and
     * start time, then times, penalties, points, scoring values and counts.
     */
    String exportResults(CompetitionClass cc) {
        StringBuilder sb = new StringBuilder();
        sb.append((results.getRank() > 0 ? results.getRank() : results.getOutReason() != OutReason.NONE ?
                results.getOutReason().getShortString(): "") + ";");
        sb.append(number + ";");
        sb.append(cc.getName() + ";");
        sb.append(lastName + ";");
        sb.append(firstName + ";");
        if (TrialLiveWKB.competition.isBikeTrial())
            sb.append(uciId + ";");
        else {
            sb.append(licenseType + ";");
            sb.append(license + ";");
        }
        sb.append(nationality + ";");
        sb.append(TrialLiveUtil.getIOC(nationality) + ";");
        sb.append(yob + ";");
        sb.append(city + ";");
        // Semicolons inside the club are replaced by "_" so they cannot split the field.
        sb.append(club.replace(";", "_") + ";");
        sb.append(minder + ";");
        sb.append(team + ";");
        sb.append(startsFor + ";");
        sb.append(startTime + ";");
        if (results == null) {
            sb.append(";;;;;;");
            if (TrialLiveWKB.lap1Penalty)
                sb.append(";;");
            for (int k = 0; k < TrialLiveWKB.competition.getScorings().size(); k++)
                sb.append(";");
        }
        else {
            sb.append(results.getTimeNeededString(false) + ";");
            if (TrialLiveWKB.lap1Penalty)
                sb.append(results.getTimeFinished(true) + ";");
            sb.append(results.getTimeFinished(false) + ";");
            if (TrialLiveWKB.lap1Penalty)
                sb.append(Math.round(results.getTimePenalty(true)) + ";");
            sb.append(Math.round(results.getTimePenalty(false)) + ";");
            sb.append(Math.round(results.getPenalty()) + ";");
            // An empty points array gives empty total fields.
            sb.append((results.getPoints().length == 0 ? "" : results.getTotalPoints()) + ";");
            sb.append((results.getPoints().length == 0 ? "" : results.getTotalPenalty() + results.getTotalPoints()) + ";");
            // One column per competition scoring, filled only for scorings this rider is enrolled
            // in, so all rows have the same columns.
            for (int i = 0; i < TrialLiveWKB.competition.getScorings().size(); i++) {
                int sid = TrialLiveWKB.competition.getScorings().get(i).getId();
                boolean scored = false;
                if (scorings != null)
                    for (int j = 0; j < scorings.size(); j++)
                        if (scorings.get(j) == sid) {
                            scored = true;
                            sb.append(results.getScorings()[i] + ";");
                            break;
                        }
                if (!scored)
                    sb.append(";");
            }
        }
        // Lap points start at index 1, unrecorded laps are left blank, and padding up to MAX_LAPS
        // keeps the column count fixed.
        for (int j = 0; j < cc.getLapCount(); j++) {
                if (results.getPoints()[j+1] == -1)
                    sb.append(";");
                else
                sb.append(results.getPoints()[j + 1] + ";");
        }
        for (int j = cc.getLapCount(); j < Competition.MAX_LAPS; j++)
            sb.append(";");
        // Bike trials write the counts from the highest index down to 0, the last without a
        // trailing separator.
        if (TrialLiveWKB.competition.isBikeTrial())
            for (int i = Competition.MAX_FAULTS_OR_GATES - 1; i >= 0; i--) {
                if (i == 0)
                    sb.append(results.getCounts()[i]);
                else sb.append(results.getCounts()[i] + ";");
            }
        else
            for (int i = 0; i < Competition.MAX_FAULTS_OR_GATES - 1; i++) {
                if (i < 4)
                    sb.append(results.getCounts()[i] + ";");
                if (i == 5)
                    sb.append(results.getCounts()[i]);
        }
        sb.append(System.lineSeparator());
        return sb.toString();
    }

    /**
     * One row per rider: class, number, "last, first", rounded penalty, then each lap's section
     * scores with -1 left blank and padded to the competition's largest section count.
     */
    String exportPoints(CompetitionClass cc) {
        StringBuilder sb = new StringBuilder();
        sb.append(cc.getName() + ";");
        sb.append(number + ";");
        sb.append(lastName + ", " + firstName + ";");
        sb.append(Math.round(results.getTotalPenalty()) + ";");
        for (int j = 0; j < cc.getLapCount(); j++) {
            int[] points = results.getSectionResults(j);
            for (int i = 0; i < points.length; i++) {
                if (points[i] == -1)
                    sb.append(";");
                else
                    sb.append(points[i] + ";");
            }
            for (int i = points.length; i < TrialLiveWKB.competition.getMaxSectionCount(); i++)
                sb.append(";");
        }
        sb.append(System.lineSeparator());
        return sb.toString();
    }

    /*
    return values:
    -1 = too young for class
    0 = in age range
    1 = too old for class
     */
    int inAgeRange(String ageRange) {
        // Accepts "-17" (upper bound only), "17+" (lower bound only), "10-14" or "10,14", and
        // "10-" (no upper bound); e.g. "10-14" gives 0 for age 12 and 1 for age 15. A null, "null"
        // or empty range means any age.
        if (ageRange == null || ageRange.equals("null") || ageRange.length() == 0)
            return 0; // can start anyways
        int minYears = 0;
        int maxYears = 100;
        // A local age shadowing the field; an unknown yob counts as 100, so it fits only ranges
        // without an upper limit below 100.
        int age = yob == 0 ? 100 : TrialLiveWKB.getYear() - yob;
        if (ageRange.charAt(0) == '-') { // upper limit only, e.g. "-17"
            maxYears = Integer.parseInt(ageRange.substring(1));
        } else if (ageRange.charAt(ageRange.length() - 1) == '+') { // lower limit only, e.g. "17+"
            minYears = Integer.parseInt(ageRange.substring(0, ageRange.length() - 1));
        } else {
            int p = ageRange.indexOf('-');
            if (p < 0)
                p = ageRange.indexOf(',');
            minYears = Integer.parseInt(ageRange.substring(0, p));
            if (p < ageRange.length()-1) {
                maxYears = Integer.parseInt(ageRange.substring(p+1));
            }
        }
        return age >= minYears && age <= maxYears ? 0 : age < minYears ? -1 : 1; // 0 = ok, -1 = too young, 1 = too old
    }

    /**
     * Written to the database at once.
     */
    void setNumber(int number) {
        this.number = number;
        DBHandler.updateIntField("drivers", "number", number, id);
    }

    /**
     * Same membership test as isRatedIn.
     */
    boolean isScored(int sid) {
        if (scorings == null)
            return false;
        for (int i = 0; i < scorings.size(); i++)
            if (scorings.get(i) == sid)
                return true;
        return false;
    }

    boolean isRegistered() {
        return isRegistered;
    }

    /**
     * Stores the whole rider record.
     */
    void setRegistered(boolean r) {
        isRegistered = r;
        DBHandler.updateDriver(this);
    }

    /**
     * A non-empty image registers the rider and stores the signature; null or empty unregisters
     * and deletes the stored signature.
     */
    void setRegistered(byte[] image) {
        setRegistered(image != null && image.length > 0);
        signature = image;
        if (isRegistered)
            DBHandler.addSignature(this);
        else
            DBHandler.deleteSignature(id, name);
    }

    byte[] getSignature() {
        return signature;
    }

    boolean hasSigned() {
        return hasSigned;
    }

    int getOldNumber() {
        return oldNumber;
    }

    boolean hasBlockRegistered() {
        return hasBlockRegistered;
    }

    void setHasSigned(boolean hasSigned) {
        this.hasSigned = hasSigned;
        DBHandler.updateDriver(this);
    }

    void setBlockRegistered(boolean hasRegistered) {
        this.hasBlockRegistered = hasRegistered;
        DBHandler.updateDriver(this);
    }

    int getCcm() {
        return ccm;
    }

    String getBike() {
        return  bike;
    }

    boolean hasElectric() {
        return hasElectric;
    }

    public int getAge() {
        return  age;
    }

    public void delTeam() {
        team = "";
    }

    public void delStartsFor() { startsFor = ""; }

    public void delLicenseType() { licenseType = ""; }

    /**
     * Finished when any out reason is set, or when sections finished reach section count times lap
     * count, e.g. 30 for 10 sections and 3 laps; the rider's class must exist.
     */
    public boolean hasFinished() {
        int compClassId = this.getCompetitionClass();
        CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(compClassId);
        boolean hasCompleted = results.getSectionsFinished() >= (cc.getSectionCount() * cc.getLapCount());
        if (results.getOutReason() == OutReason.NONE && hasCompleted || results.getOutReason() != OutReason.NONE)
            return true;
        return false;
    }

    public boolean licenseIsValid() { return licenseIsValid; }

    /**
     * Payment becomes the fee plus the late fee when late, and is stored with the payment info.
     */
    public void setPaidLate(boolean paidLate) {
        payment = getFee() + (paidLate ? getLateFee() : 0);
        paidlate = paidLate;
        DBHandler.updatePaymentInfo(this);
    }

    public boolean hasPaidLate() { return paidlate; }

    /**
     * Payment becomes the full fee or 0 and is stored.
     */
    public void setHasPaid(boolean p) {
        payment = p ? getFee() : 0;
        DBHandler.updatePaymentInfo(this);
    }

    /**
     * Any amount above one cent counts as paid.
     */
    public boolean hasPaid() {
        if (payment > 0.01f)
            return true;
        return false;
    }

    /**
     * Members of the organising club (club text contains its name) pay clubpercent of the fee, and
     * 0% makes them free. Under-18 riders pay the bambini fee in a bambini class, the youth guest
     * fee when set and not enrolled in any scoring, else the youth fee; adults likewise use guest
     * or day fee. A helper fee is added when a helper is named, e.g. clubpercent 50, day fee 20
     * and helper fee 5 give 15.
     */
    private Float getFee() {
        int clubPercent = DBHandler.getIntSetting("clubpercent");
        float clubF = 1.0f;
        if (club.contains(TrialLiveWKB.competition.getClub()))
            clubF = clubPercent / 100.0f;
        if (clubF < 0.01f)
            return 0f;
        float sum = 0.0f;
        if (under18) {
            sum = DBHandler.getFloatSetting("perDayGuestYouth") * clubF; // 1. try guest receipt for under 18
            CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(ccId);
            if (cc != null && cc.isBambini())
                sum = DBHandler.getFloatSetting("perDayBambini") * clubF;
            else if (sum > 0.01f && getScorings().size() == 0) {
                // driver not rated, so guest receipt
            } else // no guest receipt for pariticipant, use youth fee
                sum = DBHandler.getFloatSetting("perDayYouth") * clubF;
        }
        else {
            sum = DBHandler.getFloatSetting("perDayGuest") * clubF; // 1. try guest receipt for over 18
            if (sum > 0.01f && getScorings().size() == 0) {
                // driver not rated, so guest receipt
            }
            else
                sum = DBHandler.getFloatSetting("perDay") * clubF;
        }
        float minderfee = DBHandler.getFloatSetting("perDayMinder");
        if (minderfee > 0.01f && minder.length() > 0)
            sum += minderfee;
        return sum;
    }

    private Float getLateFee() {
        return DBHandler.getFloatSetting("perDayLate");
    }

    /**
     * Shows "-" for a zero fee; otherwise the fee plus any late fee with currency, computed fresh
     * rather than read from payment.
     */
    public String getFees() {
        float f = getFee(); // calculate fee
        if (f < 0.01f)
            return "-";
        f = f + (paidlate ? getLateFee() : 0); // add late fee, if late
        String currency = DBHandler.getSetting("currency");
        return String.format("%.2f %s", f, currency.equals("EUR") ? "\u20ac" : currency);
    }

    /**
     * Lets one rider start in a second class. Called on a rider numbered above 10000 it returns
     * the base-number rider with the new class; if a rider with number plus 10000 already exists,
     * only this rider's class changes. Otherwise a copy without team or start time is created in
     * the new class.
     */
    Participant createClone(int classid) {
        if (number > 10000) { // this is already a clone, use the participant with the original number
            Participant p = TrialLiveWKB.competition.getParticipantMgr().getParticipantByStartnumber(number - 10000);
            p.ccId = classid;
            return p;
        }
        Participant p;
        if (TrialLiveWKB.competition.getParticipantMgr().getParticipantByStartnumber(number + 10000) != null) {
            this.ccId = classid; // clone exists already, just change class
            return this;
        }
        // create clone
        p = new Participant();
        p.firstName = firstName;
        p.lastName = lastName;
        p.nickName = nickName;
        p.name = name;
        p.displayName = displayName;
        p.gender = gender;
        p.number = number;
        p.oldNumber = oldNumber;
        p.license = license;
        p.licenseType = licenseType;
        p.licenseIsValid = licenseIsValid;
        p.uciId = uciId;
        p.birthdate = birthdate;
        p.under18 = under18;
        p.yob = yob;
        p.age = age;
        p.isRegistered = isRegistered;
        p.club = club;
        p.zipcode = zipcode;
        p.nationality = nationality;
        p.city = city;
        p.country = country;
        p.street = street;
        p.phone = phone;
        p.email = email;
        p.insurance = insurance;
        p.startsFor = startsFor;
        p.team = "";
        p.notes = notes;
        p.status = status;
        p.displayNameOption = displayNameOption;
        p.signature = signature;
        p.ccId = classid;
        p.region = region;
        p.startTime = "";
        p.payment = payment;
        p.paidlate = false;
        // The copy gets its own scorings list, so later changes to one rider's scorings leave the
        // other unchanged.
        p.scorings = new ArrayList<Integer>();
        for (int i = 0; i < scorings.size(); i++)
            p.scorings.add(scorings.get(i));
        p.hasSigned = hasSigned;
        p.hasBlockRegistered = hasBlockRegistered;
        p.minder = minder;
        p.hasElectric = hasElectric;
        p.wheelsize = wheelsize;
        p.bike = bike;
        p.plateNo = plateNo;
        p.bikeSerialNo = bikeSerialNo;
        p.ccm = ccm;
        p.results.setCC(TrialLiveWKB.competition.getCompetitionClass(classid));
        // The copy keeps the base number and this rider moves to number plus 10000, which is
        // stored before the copy is added to the manager.
        number += 10000;
        DBHandler.updateDriver(this);
        TrialLiveWKB.competition.getParticipantMgr().add(p);
        p.setOnlineRegistration(onlineRegistration);
        p.setScoringInfo(scoringInfoJson == null ? "" : scoringInfoJson);
        return p;
    }

    /**
     * Adds the break to the first-lap end, e.g. "10:30:00" plus 900 s gives "10:45:00"; unlike
     * getEndTime there is no wrap past midnight.
     */
    public String getStartTimeAfterBreak() {
        String endTime = getEndTime(true);
        int c1 = endTime.indexOf(":");
        int c2 = endTime.lastIndexOf(":");
        int hours = Integer.parseInt(endTime.substring(0, c1));
        int minutes = Integer.parseInt(endTime.substring(c1 + 1, c2));
        int secs = Integer.parseInt(endTime.substring(c2 + 1));
        int secsAtStart = ((hours * 60) + minutes) * 60 + secs;
        int endTimeInSecs = secsAtStart + TrialLiveWKB.breakDuration;
        hours = endTimeInSecs / 3600;
        return String.format("%02d:%02d:%02d", hours, (endTimeInSecs % 3600) / 60, endTimeInSecs %60);
    }

    /**
     * Written to the database at once.
     */
    public void setOnlineRegistration(String onlineReg) {
        onlineRegistration = onlineReg;
        DBHandler.updateTextField("driveratcomp", "onlinereg", onlineReg, id);
    }

    public String getScoringInfo() {
        return scoringInfoJson == null ? "" : scoringInfoJson;
    }

    // scoringInfoJson holds a JSON array of objects with keys like "champ", "cat", "no", "club", "referer", "lictype", "licno"
    public boolean isScored(String title, String cat) {
        if (scoringInfoJson == null || scoringInfoJson.length() == 0) {
            return false;
        }
        JSONArray jsonArray = new JSONArray(scoringInfoJson);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i); // [{...}]
            if (!jsonObject.has("champ") || jsonObject.isNull("champ"))
                continue; // champ is empty, so we can continue, too
            String stitle = jsonObject.getString("champ"); // extract title
            String scat = jsonObject.has("cat") && !jsonObject.isNull("cat") && jsonObject.getString("cat").length() > 0 ?
                    jsonObject.getString("cat") : ""; // extract cat
            if (stitle == null || scat == null || stitle.length() == 0 || scat.length() == 0)
                continue; // missing data
            if (stitle.equals(title) && cat.equals(scat))
                return true;
        }
        return false;
    }

    /**
     * Returns club, referer, license type and license number from the first entry whose champ
     * equals title and whose no equals this rider's start number; absent keys give "", and no
     * match gives an empty array.
     */
    public String[] getScoringSpecificDataForReport(String title) {
        if (scoringInfoJson == null || scoringInfoJson.length() == 0) {
            return new String[]{};
        }
        JSONArray jsonArray = new JSONArray(scoringInfoJson);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i); // [{...}]
            if (!jsonObject.has("champ") || jsonObject.isNull("champ"))
                continue; // champ is empty, so we can continue, too
            String stitle = jsonObject.getString("champ"); // extract title
            int no = jsonObject.has("no") && !jsonObject.isNull("no") && jsonObject.getInt("no") > 0 ?
                    jsonObject.getInt("no") : 0; // extract no
            if (stitle == null || stitle.length() == 0 || no <= 0 || !stitle.equals(title) || no != getNumber())
                continue;
            // found data
            String club = jsonObject.has("club") && !jsonObject.isNull("club") ? jsonObject.getString("club") : "";
            String referer = jsonObject.has("referer") && !jsonObject.isNull("referer") ?
                jsonObject.getString("referer") : "";
            String lictype = jsonObject.has("lictype") && !jsonObject.isNull("lictype") ?
                    jsonObject.getString("lictype") : "";
            String licno = jsonObject.has("licno") && !jsonObject.isNull("licno") ?
                    jsonObject.getString("licno") : "";
            return new String[]{club, referer, lictype, licno};
        }
        return new String[]{};
    }

    /**
     * Memory holds "" for null, while the database receives the value as passed.
     */
    public void setScoringInfo(String si) {
        scoringInfoJson = si == null ? "" : si;
        DBHandler.updateTextField("driveratcomp", "scoringinfo", si, id);
    }

    /**
     * Scoring-specific data is consulted only when the club field holds several clubs; otherwise,
     * or without matching data, the full club text is returned.
     */
    public String getClub(Scoring scoring) {
        // several clubs are separated by ";", the scoring-specific data tells which one applies
        if (scoring == null || !getClub().contains(";"))
            return getClub();
        String[] data = getScoringSpecificDataForReport(scoring.getShortTitle());
        if (data.length > 0)
            return data[0]; // index 0 is club
        else
            return getClub();
    }

    /**
     * Unlike getClub(Scoring), scoring data is used whenever a scoring is given and a matching
     * entry exists.
     */
    public String getStartsFor(Scoring scoring) {
        if (scoring == null)
            return getStartsFor();
        String[] data = getScoringSpecificDataForReport(scoring.getShortTitle());
        if (data.length > 0)
            return data[1]; // index 1 is referer
        else
            return getStartsFor();
    }

    public String getLicenseType(Scoring scoring) {
        if (scoring == null)
            return getLicenseType();
        String[] data = getScoringSpecificDataForReport(scoring.getShortTitle());
        if (data.length > 0)
            return data[2]; // index 2 is license type
        else
            return getLicenseType();
    }

    public String getLicense(Scoring scoring) {
        if (scoring == null)
            return getLicense();
        String[] data = getScoringSpecificDataForReport(scoring.getShortTitle());
        if (data.length > 0)
            return data[3]; // index 3 is license number
        else
            return getLicense();
    }
}
