/*
 * Static access layer over two SQLite files. The championship database holds clubs, referers,
 * bikes, classes, riders, settings, license types and signatures. The competition database holds
 * the competition, scorings, per-competition rider data, results, lap results, arbiters and
 * sections. getConnection routes each table name to one of the two static connections, so
 * connectCompDB and connectChampionshipDB must run before anything else; they also build a new
 * schema or upgrade an older one by column count. Many readers look up sqlite_master, create a
 * missing table on the fly, then map rows into domain objects. Most writes build SQL text and go
 * through execSQL, which logs and returns a boolean instead of throwing.
 */
package de.bellerel.triallivewkb;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

class DBHandler {

	/**
	 * File name of the competition database, opened inside the folder passed to connectCompDB.
	 */
	static final String DB_COMP = "comp.db";
	/**
	 * File name of the championship database, opened inside the folder passed to
	 * connectChampionshipDB.
	 */
	static final String DB_CHAMPIONSHIP = "champ.db";

	/**
	 * Table name constants; getConnection decides from these exact strings which of the two
	 * databases a table lives in.
	 */
	static final String TABLE_COMPETITION = "competition";
	static final String TABLE_CLASSES = "classes";
	static final String TABLE_ARBITERS = "arbiters";
	static final String TABLE_CLUBS = "clubs";
	static final String TABLE_REFERERS = "referers";
	static final String TABLE_LICENSE_TYPES = "lictypes";
	/**
	 * The stored table name is "drivers" and the per-competition table is "driveratcomp"; the code
	 * reaches both only through these constants.
	 */
	static final String TABLE_RIDERS = "drivers";
	static final String TABLE_SIGNATURES = "signatures";
	static final String TABLE_BIKES = "bikes";
	static final String TABLE_SCORINGS = "scorings";
	static final String TABLE_RIDER_AT_COMP = "driveratcomp";
	static final String TABLE_RESULTS = "results";
	static final String TABLE_LAP_RESULTS = "lapresults";
	static final String TABLE_SECTIONS = "sections";
	static final String TABLE_SETTINGS = "settings";

	/**
	 * Column name shared by the riders table and the settings table; createTableSettings uses this
	 * constant for its column while the default INSERT uses FIELD_SETTINGS_DEFAULT_NAT, which
	 * holds the same text.
	 */
	static final String FIELD_RIDER_NATIONALITY = "nationality";

	/**
	 * Competition table columns that updateCompTables may have to add to older files; the
	 * competition upgrade itself adds only version, server, instance, key and the third favorite
	 * title.
	 */
	static final String FIELD_U18ICON = "u18icon";
	static final String FIELD_PREDICTION = "prediction";
	static final String FIELD_FAV_TITLE1 = "f1title";
	static final String FIELD_FAV_TITLE2 = "f2title";
	static final String FIELD_FAV_TITLE3 = "f3title";

	/**
	 * Competition column filled from Competition.getBehaviorWhenEqual(); the settings table has a
	 * column with the same text under FIELD_SETTINGS_RULE.
	 */
	static final String FIELD_RULE = "rule";

	static final String FIELD_PHONE = "phone";
	static final String FIELD_PHONERC = "phonerc";
	static final String FIELD_PHONEDL = "phonelead";
	static final String FIELD_START = "start";
	static final String FIELD_STATUS = "status";
	/**
	 * Column of the riders table holding the rider's scorings text; the value equals
	 * TABLE_SCORINGS but names a column, not the table.
	 */
	static final String FIELD_SCORINGS = "scorings";
	/**
	 * Class reference column in the riders table; deleteCompetitionClass sets it to -1 for riders
	 * of a removed class.
	 */
	static final String FIELD_CC = "classid";
	/**
	 * Riders column that updateChampTables creates by renaming an older secondclassid column.
	 */
	static final String FIELD_BLOCKED = "blocked";
	static final String FIELD_NOTES = "notes";
	static final String FIELD_NUMBER = "number";
	static final String FIELD_PAID = "paid";
	static final String FIELD_PAID_LATE = "paidlate";
	/**
	 * Competition column read into Competition as the time in section.
	 */
	static final String FIELD_TIME_IN_SECTION = "maxtis";
	static final String FIELD_LAYOUT = "layout";
	static final String FIELD_FAVORITE_LAYOUT = "flayout";
	static final String FIELD_FAVORITE = "favorite";
	static final String FIELD_ISBAMBINI = "isbambini";

	static final String FIELD_REFERER = "referer";
	static final String FIELD_VERSION = "version";
	static final String FIELD_INSTANCE = "instance";
	static final String FIELD_SERVER = "server";
	static final String FIELD_KEY = "key";

	static final String FIELD_LICENSETYPE = "licensetype";

	/**
	 * Column names of the single-row settings table read through getSetting, getIntSetting and
	 * getFloatSetting.
	 */
	static final String FIELD_SETTINGS_KARENZ = "karenz";
	static final String FIELD_SETTINGS_TIME_PENALTY = "timepenalty";
	static final String FIELD_SETTINGS_RULE = "rule";
	static final String FIELD_SETTINGS_TIME_IN_SECTION = "timeinsection";
	static final String FIELD_SETTINGS_TP_FIRST_LAP = "tpfirstlap";
	static final String FIELD_SETTINGS_MISSED_SECTION = "missedsection";
	static final String FIELD_SETTINGS_JUNIOR_AGE = "juniorage";
	static final String FIELD_SETTINGS_ADULT_AGE = "adultage";
	static final String FIELD_SETTINGS_SENIOR_AGE = "seniorage";
	static final String FIELD_SETTINGS_VETERAN_AGE = "veteranage";
	static final String FIELD_SETTINGS_CLUB_PERCENT = "clubpercent";
	/**
	 * Payment columns written together by updatePayments; the bambini, minder and late ones may be
	 * added to older files by updateChampTables.
	 */
	static final String FIELD_SETTINGS_PER_DAY = "perDay";
	static final String FIELD_SETTINGS_PER_DAY_YOUTH = "perDayYouth";
	static final String FIELD_SETTINGS_PER_DAY_BAMBINI = "perDayBambini";
	static final String FIELD_SETTINGS_PER_DAY_MINDER = "perDayMinder";
	static final String FIELD_SETTINGS_PER_DAY_LATE = "perDayLate";
	static final String FIELD_SETTINGS_PER_DAY_GUEST = "perDayGuest";
	static final String FIELD_SETTINGS_PER_DAY_GUEST_YOUTH = "perDayGuestYouth";

	static final String FIELD_SETTINGS_CURRENCY = "currency";
	static final String FIELD_SETTINGS_TYPE = "type";
	/**
	 * Same text as FIELD_RIDER_NATIONALITY, so it names the nationality column of the settings
	 * table.
	 */
	static final String FIELD_SETTINGS_DEFAULT_NAT = "nationality";

	/**
	 * Results columns: TIME_PENALTY receives Results.getTimePenalty(false) and TIME_PENALTY1
	 * receives getTimePenalty(true); the first shares its text with the settings column
	 * FIELD_SETTINGS_TIME_PENALTY.
	 */
	static final String FIELD_RESULTS_TIME_PENALTY = "timepenalty";
	static final String FIELD_RESULTS_TIME_PENALTY1 = "timepenaltyl1";
	/**
	 * Connection to the competition database; it stays null until connectCompDB succeeds, and
	 * disconnectComp closes it without resetting it.
	 */
	static private Connection dbComp = null;
	/**
	 * Connection to the championship database; getClasses returns an empty list while this is
	 * null, and most other readers catch the resulting exception and log it.
	 */
	static private Connection dbChampionship = null;

	/**
	 * standard db updates
	 **/
	static private boolean execSQL(String sql, Connection connection, String debugMessage, String errorMessage) {
		// Reports success only when executeUpdate returns without an exception. Any exception,
		// including one from getStatement or from a null connection, is logged under errorMessage
		// and turned into false, so callers never see SQLExceptions from this path.
		boolean ret = false;
		try {
			Statement statement = getStatement(connection);
			// The statement comes from getStatement, so the two configured statements from
			// TrialLiveWKB have already run on the connection before this update executes.
			statement.executeUpdate(sql);
			statement.close();
			TrialLiveUtil.writeLog("DBHandler", debugMessage);
			ret = true;
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", errorMessage, e);
		}
		return ret;
	}

	/**
	 * doubles single quotes so the value can be placed inside an SQL string literal
	 **/
	static private String escapeText(Object value) {
		// String.valueOf turns a null into the text null, so a null value is stored as that
		// four-letter word. Example: O'Neil becomes O''Neil, which SQLite reads back as O'Neil
		// inside a quoted literal.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * gets settings as strings
	 **/
	static String getSetting(String field) {
		// Reads column field of the first settings row; createTableSettings inserts exactly one
		// row, so that is the row meant. The result is "" when there is no row or on error, and
		// null when the column holds SQL NULL. field is pasted into the query text, so it must be
		// a real column name such as a FIELD_SETTINGS_ constant.
		String ret = "";
		try {
			Statement statement = getStatement(getConnection(TABLE_SETTINGS));

			ResultSet rs = statement.executeQuery("SELECT " + field + " FROM " + TABLE_SETTINGS + ";");

			if (rs.next()) {
				ret = rs.getString(1);
			}

			rs.close();
			statement.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen des Settings " + field + " aus der Datenbank", e);
		}
		return ret;
	}

	/**
	 * gets settings as int
	 **/
	static int getIntSetting(String field) {
		// Same lookup as getSetting but through getInt, so a missing row, an error or an SQL NULL
		// all give 0.
		int ret = 0;
		try {
			Statement statement = getStatement(getConnection(TABLE_SETTINGS));

			ResultSet rs = statement.executeQuery("SELECT " + field + " FROM " + TABLE_SETTINGS + ";");

			if (rs.next()) {
				ret = rs.getInt(1);
			}

			rs.close();
			statement.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen des Settings " + field + " aus der Datenbank", e);
		}
		return ret;
	}

	/**
	 * gets settings as float
	 **/
	static float getFloatSetting(String _field) {
		// Float variant of getSetting; a missing row, an error or SQL NULL give 0f, which callers
		// cannot tell apart from a stored zero.
		float ret = 0f;
		try {
			Statement st = getStatement(getConnection(TABLE_SETTINGS));

			ResultSet rs = st.executeQuery("SELECT " + _field + " FROM " + TABLE_SETTINGS + ";");

			if (rs.next()) {
				ret = rs.getFloat(1);
			}

			rs.close();
			st.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen des Settings " + _field + " aus der Datenbank", e);
		}
		return ret;
	}

	/**
	 * @param table
	 * @return Count of DB entries stored in <code>table</code>
	 */
	static int getCount(String table) {
		// Counts rows on whichever connection getConnection picks for the table; 0 is returned on
		// error as well as for an empty table, and a missing table counts as an error.
		int ret = 0;
		try {
			Statement st = getStatement(getConnection(table));

			ResultSet rs = st.executeQuery("SELECT count(*) FROM " + table + ";");

			if (rs.next()) {
				ret = rs.getInt(1);
			}

			rs.close();
			st.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Veranstaltung aus der Datenbank", e);
		}
		return ret;
	}

	/**
	 * @return version String
	 */
	static String getVersion() {
		// The version column can be SQL NULL in files upgraded by updateCompTables without a
		// value; that case is mapped to "".
		String ret = "";
		try {
			Statement st = getStatement(getConnection(TABLE_COMPETITION));

			ResultSet rs = st.executeQuery("SELECT " + FIELD_VERSION + " FROM " + TABLE_COMPETITION + ";");

			if (rs.next()) {
				ret = (rs.getString(FIELD_VERSION) == null) ? ("") : (rs.getString(FIELD_VERSION));
			}

			rs.close();
			st.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Version aus der Datenbank", e);
		}
		return ret;
	}

	/**
	 * @param table
	 * @param value
	 * @return Count of DB entries stored in <code>table</code> with id = <code>value</code>
	 */
	static int getCount(String table, final int value) {
		// Counts rows whose id equals value; getRiders and updateResults use it as an existence
		// test before choosing between INSERT and UPDATE.
		int ret = 0;
		try {
			Statement st = getStatement(getConnection(table));

			ResultSet rs = st.executeQuery("SELECT count(*) FROM " + table + " WHERE id = " + value + ";");

			if (rs.next()) {
				ret = rs.getInt(1);
			}

			rs.close();
			st.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Veranstaltung aus der Datenbank", e);
		}
		return ret;
	}

	/**
	 * @return the {@link Competition} in the database
	 */
	static Competition getCompetition() {
		// Reads the first competition row and, as a side effect, sets the global server, instance,
		// version and key in TrialLiveWKB. Returns null when the table is empty, including just
		// after it was created here, and on any exception.
		Competition com = null;
		try {
			Statement statement = getStatement(dbComp);
			// Reusing the same Statement for the next query closes this ResultSet under JDBC
			// rules, so the table check must be finished before the SELECT below runs.
			final ResultSet tableCheck = statement.executeQuery(
					"SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_COMPETITION + "';");
			if (!tableCheck.next()) {
				createTableCompetition();
			}
			tableCheck.close();

			ResultSet rs = statement.executeQuery("SELECT * FROM " + TABLE_COMPETITION + ";");

			if (rs.next()) {
				com = new Competition(rs.getString("name"),
						rs.getString("championship"),
						rs.getString("description"),
						rs.getString("club"),
						rs.getString("location"),
						rs.getString("date"),
						rs.getString("type"),
						rs.getString("region"),
						rs.getString(FIELD_START),
						rs.getInt(FIELD_TIME_IN_SECTION),
						rs.getInt(FIELD_RULE),
						rs.getInt(FIELD_PREDICTION),
						rs.getString(FIELD_U18ICON),
						rs.getString(FIELD_PHONE),
						rs.getString(FIELD_PHONERC),
						rs.getString(FIELD_PHONEDL),
						rs.getString(FIELD_FAV_TITLE1),
						rs.getString(FIELD_FAV_TITLE2),
						rs.getString(FIELD_FAV_TITLE3));
				// Server choice: with a stored server and debug mode on, the server comes from the
				// Debug/Localhost entry of the ini file, falling back to localhost, and the
				// instance is cleared. With a stored server and debug off, the stored server is
				// used and a stored instance only if non-empty, otherwise the previous instance
				// stays. Without a stored server, a fixed default name and an empty instance are
				// used.
				if (rs.getString(FIELD_SERVER) != null && rs.getString(FIELD_SERVER).length() > 0) {
					if(TrialLiveWKB.debugServer) {
						TrialLiveWKB.server = TrialLiveWKB.configTrialLive.iniFile.get("Debug").getProperty("Localhost");
						if(null==TrialLiveWKB.server || 0==TrialLiveWKB.server.length()){
							TrialLiveWKB.server = "localhost";
						}
						TrialLiveWKB.instance = "";
					}
					else {
						TrialLiveWKB.server = rs.getString(FIELD_SERVER);
						if (rs.getString(FIELD_INSTANCE) != null && rs.getString(FIELD_INSTANCE).length() > 0)
							TrialLiveWKB.instance = rs.getString(FIELD_INSTANCE);
					}
				} else {
					TrialLiveWKB.server = "scoreboard.example";
					TrialLiveWKB.instance = "";
				}
				// setUrls runs after both server and instance are settled, because it is given no
				// arguments and reads the globals just set.
				TrialLiveWKB.setUrls();

				// version and key only overwrite the globals when the stored text is non-empty, so
				// an empty column keeps whatever value the program already had.
				if (rs.getString(FIELD_VERSION) != null && rs.getString(FIELD_VERSION).length() > 0)
					TrialLiveWKB.version = rs.getString(FIELD_VERSION);

				if (rs.getString(FIELD_KEY) != null && rs.getString(FIELD_KEY).length() > 0)
					TrialLiveWKB.key = rs.getString(FIELD_KEY);
			}

			rs.close();
			statement.close();
			return com;
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Veranstaltung aus der Datenbank", e);
			return null;
		}
	}

	/**
	 * Reads the competion classes from DB
	 * @see DBHandler
	 * @see CompetitionClass
	 * @return A list of type CompetitionClass containing all classes
	 */
	static ArrayList<CompetitionClass> getClasses() {
		// Rows are read in id order; isbambini is true only for the stored value 1, so an SQL NULL
		// in a column added by updateChampTables reads as false.
		ArrayList<CompetitionClass> classes = new ArrayList<>();

		// Without a championship connection the method returns the empty list before trying any
		// SQL.
		if (DBHandler.dbChampionship == null) { return classes; }
		try {
			Statement statement = getStatement(DBHandler.dbChampionship);
			final ResultSet tableCheck = statement.executeQuery(
					"SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_CLASSES + "';");
			if (!tableCheck.next()) {
				createTableClasses();
			}
			tableCheck.close();

			ResultSet rs = statement.executeQuery("SELECT * FROM " + TABLE_CLASSES + " ORDER BY id;");

			while (rs.next()) {
				classes.add(new CompetitionClass(rs.getInt("id"),
						rs.getString("name"),
						rs.getString("short"),
						rs.getString("description"),
						rs.getString("agerange"),
						rs.getString("ranges"),
						rs.getInt("laps"),
						rs.getString("start"),
						rs.getString("duration"),
						rs.getFloat("ratingfactor"),
						rs.getString("color"),
						rs.getString("layout"),
						rs.getInt("favorite"),
						rs.getString("flayout"),
						rs.getString("sectionmask"),
						(rs.getInt(FIELD_ISBAMBINI) == 1 ? (true) : (false))));
			}
			rs.close();
			statement.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Wettbewerbsklassen aus der Datenbank", e);
		}

		return classes;
	}

	/**
	 * @return all (registered) Participants of the competition 
	 */
	static ArrayList<Participant> getRiders() {
		// Builds every stored rider whose id is not negative, then attaches competition data from
		// the competition database and the results. Each rider costs several extra queries on
		// dbComp; those run on another connection, so this ResultSet on the championship
		// connection stays open.
		ArrayList<Participant> riders = new ArrayList<Participant>();

		try { 
			Statement statement = getStatement(dbChampionship);
			final ResultSet tableCheck = statement.executeQuery(
					"SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_RIDERS + "';");
			if (!tableCheck.next()) {
				createTableRiders();
			}
			tableCheck.close();

			ResultSet rs = statement.executeQuery("SELECT * FROM " + TABLE_RIDERS + ";");
			while (rs.next()) {
				int id = rs.getInt("id");
				
				// filter deleted Participant
				if (id < 0) {
					continue;
				}
				Participant r = new Participant(
						rs.getInt("id"),
						rs.getString("firstname"),
						rs.getString("lastname"),
						rs.getString("alias"),
						rs.getInt("displayoption"),
						rs.getBoolean("registered"),
						rs.getString("club"),
						rs.getString("scorings"),
						rs.getString("license"),
						rs.getString("licenseType"),
						rs.getString("uciid"),
						rs.getInt("gender"),
						rs.getString("birthdate"),
						rs.getInt("yob"),
						rs.getInt("u18"),
						rs.getString("street"),
						rs.getString("zip"),
						rs.getString("city"),
						rs.getString("region"),
						rs.getString(FIELD_RIDER_NATIONALITY),
						rs.getString("country"),
						rs.getString("phone"),
						rs.getString("email"),
						rs.getString("referer"),
						rs.getString("minder"),
						rs.getInt("number"),
						rs.getInt("oldnumber"),
						rs.getBoolean("hasSigned"),
						rs.getBoolean("onlineRegistered"),
						rs.getInt("classid"),
						rs.getInt("blocked"),
						rs.getString("team"),
						rs.getString("note"),
						rs.getString("bike"),
						(rs.getBoolean("haselectric")),
						rs.getInt("ccm"),
						rs.getInt("wheel"));

				// Wenn Startnummer<>0 dann eventuell Bezahlt etc. aus TABLE_RIDER_AT_COMP auslesen
				if (rs.getInt("number") > 0) {
					// A rider with a start number above 0 gets a driveratcomp row if none exists;
					// addRiderAtComp also inserts an empty results row. The boolean result is
					// ignored, so a failed insert only shows in the log.
					if (DBHandler.getCount(DBHandler.TABLE_RIDER_AT_COMP, id) == 0)
						DBHandler.addRiderAtComp(r);
				}
				// Runs for every rider, numbered or not; when no driveratcomp row exists the
				// participant keeps its constructor values.
				DBHandler.getDriverAtComp(r);	// Veranstaltungsdaten auslesen

				r.setResults(getResults(r));	// ...und die Ergebnisse
				riders.add(r);
			}
			rs.close();
			statement.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Fahrer aus der Datenbank", e);
		}
		return riders;
	}

	/**
	 * Decodes the stored signature image for the participant from the signatures table on the
	 * competition connection; returns null when no row exists or decoding fails.
	 */
	static BufferedImage getSignature(Participant participant) {
		BufferedImage img = null;
		try { 
			Statement statement = getStatement(dbComp);

			ResultSet rs = statement.executeQuery("SELECT signature FROM signatures WHERE id = " + participant.getId() + ";");
			if (rs.next()) {
				// Unterschrift als Bild des "ersten" ImageReaders aus dem Stream erstellen
				ImageInputStream imgin = ImageIO.createImageInputStream(rs.getBinaryStream("signature"));
				// Takes the first ImageReader that claims the stream; when none does, next()
				// throws NoSuchElementException, which the catch below logs and turns into a null
				// image.
				ImageReader r = ImageIO.getImageReaders(imgin).next();
				r.setInput(imgin);
				// An RGB buffer of the image's own size is set as the read destination, so the
				// decoded picture ends up in TYPE_INT_RGB and read returns that same buffer.
				img = new BufferedImage(r.getWidth(0), r.getHeight(0), BufferedImage.TYPE_INT_RGB);
				ImageReadParam irp = r.getDefaultReadParam();
				irp.setDestination(img);
				img = r.read(0, irp);
			}
			rs.close();
			statement.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Unterschrift f\u00fcr Fahrer " + participant.getName(), e);
		}
		return img;
	}

	/**
	 * Sets the competition related rider data (status, paid, paidlate, start)
	 * @see DBHandler
	 * @see Participant
	 * @param participant
	 */
	private static void getDriverAtComp(Participant participant) {
		// Copies status, paid amount, late-payment flag, start time and the two text columns of
		// the rider's driveratcomp row into the participant; the status integer is turned into
		// ParticipantStatus by its valueOf. No row means no change.
		try {
			Statement statement = getStatement(dbComp);

			ResultSet rs = statement
					.executeQuery("SELECT * FROM " + TABLE_RIDER_AT_COMP + " WHERE id = " + participant.getId() + ";");
			if (rs.next()) {
				participant.updateDriverAtComp(ParticipantStatus.valueOf(rs.getInt(FIELD_STATUS)),
						rs.getFloat(FIELD_PAID),
						rs.getBoolean(FIELD_PAID_LATE),
						rs.getString(FIELD_START),
						rs.getString("onlinereg"),
						rs.getString("scoringinfo"));
			}
			rs.close();
			statement.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler",
					"Fehler beim Auslesen der veranstaltungsrelevanten Fahrerdaten aus der Datenbank f\u00fcr Fahrer "
							+ participant.getName(),
					e);
		}
	}

	/**
	 * Builds the {@link Results} of a {@link Participant} 
	 * @see DBHandler
	 * @see Results
	 * @param participant
	 * @return the competition Results
	 */
	private static Results getResults(final Participant participant) {
		// Returns a Results object that is always non-null; on a missing row or an error it keeps
		// whatever the Results constructor set. It creates the results and lapresults tables when
		// they are missing.
		Results results = new Results(participant);

		try {
			Statement statement = getStatement(dbComp);
			// Abfrage ob die Tabellen existieren
			final ResultSet tableCheck = statement.executeQuery(
					"SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_RESULTS + "';");
			if (!tableCheck.next()) {
				createTableResults();
			}
			tableCheck.close();

			// Ergebnisse holen
			ResultSet rs = statement
					.executeQuery("SELECT * FROM " + TABLE_RESULTS + " WHERE id = '" + participant.getId() + "';");
			if (rs.next()) {
				results.updateResults(rs.getInt("finalrank"),
						rs.getInt("outreason"),
						rs.getFloat("penalty"),
						rs.getFloat(FIELD_RESULTS_TIME_PENALTY1),
						rs.getFloat(FIELD_RESULTS_TIME_PENALTY),
						rs.getString("finishtimel1"),
						rs.getString("finishtime"),
						rs.getInt("timeneeded"));
			}
			rs.close();

			// Punkteeinträge prüfen
			final ResultSet tableCheck2 = statement.executeQuery(
					"SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_LAP_RESULTS + "';");
			if (!tableCheck2.next()){
				createTableLapResults();
			}
			tableCheck2.close();

            // Rundenpunkte holen
            final ArrayList<String> lapResults = new ArrayList<String>();
            // Lap rows come in ascending lap order, and each row's points column is kept as raw
            // comma-separated text for Results.setSectionResults.
            ResultSet lap = statement.executeQuery("SELECT * FROM " + TABLE_LAP_RESULTS + " WHERE id = '" + participant.getId() + "' ORDER BY lap ASC;");

            CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(participant.getCompetitionClass());
            // The number of laps kept is the class's lap count, or Competition.MAX_LAPS when the
            // participant's class is not found.
            int maxLaps = (cc == null) ? Competition.MAX_LAPS : cc.getLapCount();

            // Stops at the cap even if more rows exist. Example: a class with 3 laps and 4 stored
            // rows gives a list of the first three rows in lap order; the fourth is ignored.
            for (int c = 0; lap.next() && c < maxLaps; ++c){
                lapResults.add(lap.getString("points"));
            }

            results.setSectionResults(lapResults);
            lap.close();

			statement.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler",
					"Fehler beim Auslesen der Ergebnisse f\u00fcr Fahrer mit der id " + participant.getId()
							+ " aus der Datenbank",
					e);
		}

		return results;
	}

	/**
	 * @return the list of Arbiters
	 */
	static ArrayList<Arbiter> getArbiters() {
		// Loads each arbiter with name, password text, sections text and master flag; the table is
		// created when missing, which yields an empty list.
		ArrayList<Arbiter> arbiters = new ArrayList<Arbiter>();

		try {
			Statement s = getStatement(dbComp);

			// Abfrage ob die Tabellen existieren
			ResultSet rs = s.executeQuery(
					"SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_ARBITERS + "';");

			if (!rs.next()) {
				createTableArbiters();
			}
			rs.close();

			// Punktrichter holen
			rs = s.executeQuery("SELECT * FROM " + TABLE_ARBITERS + ";");
			while (rs.next()) {
				arbiters.add(new Arbiter(rs.getString("name"),
						rs.getString("password"),
						rs.getString("sections"),
						rs.getBoolean("isMaster")));
			}

			rs.close();
			s.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Punktrichter aus der Datenbank", e);
		}
		return arbiters;
	}

	/**
	 * @return the list of clubs
	 */
	static ArrayList<String> getClubs() {
		// Returns only club names in table order; the autoincrement id column is not read.
		ArrayList<String> m = new ArrayList<String>();

		try {
			Statement s = getStatement(dbChampionship);

			// Abfrage ob die Tabellen existieren
			ResultSet rs = s.executeQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_CLUBS + "';");
			if (!rs.next()) {
				createTableClubs();
			}
			rs.close();

			// club(s) holen
			rs = s.executeQuery("SELECT * FROM " + TABLE_CLUBS + ";");
			while (rs.next()) {
				m.add(rs.getString("name"));
			}
			rs.close();
			s.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Vereine aus der Datenbank", e);
		}
		return m;
	}

	/**
	 * @return the list of rider referers
	 */
	static ArrayList<String> getReferer() {
		// Same pattern as getClubs for the referers table, again returning names only.
		ArrayList<String> m = new ArrayList<String>();

		try {
			Statement s = getStatement(dbChampionship);

			// Abfrage ob die Tabellen existieren
			ResultSet rs = s.executeQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_REFERERS + "';");
			if (!rs.next()) {
				createTableReferers();
			}
			rs.close();

			// Verbände holen
			rs = s.executeQuery("SELECT * FROM " + TABLE_REFERERS + ";");
			while (rs.next()) {
				m.add(rs.getString("name"));
			}
			rs.close();
			s.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Verb\u00e4nde aus der Datenbank", e);
		}
		return m;
	}

	/**
	 * @return the list of license types
	 */
	static ArrayList<String> getLicenseTypes() {
		// Same pattern for license types; that table has only a name column.
		ArrayList<String> m = new ArrayList<String>();

		try {
			Statement s = getStatement(dbChampionship);

			// Abfrage ob die Tabellen existieren
			ResultSet rs = s.executeQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_LICENSE_TYPES + "';");
			if (!rs.next()) {
				createTableLicenseTypes();
			}
			rs.close();

			// Lizenztypen holen
			rs = s.executeQuery("SELECT * FROM " + TABLE_LICENSE_TYPES + ";");
			while (rs.next()) {
				m.add(rs.getString("name"));
			}
			rs.close();
			s.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Lizenztypen aus der Datenbank", e);
		}
		return m;
	}

	/**
	 * @return the list of bike brands
	 */
	static ArrayList<String> getBikes() {
		// Same pattern for the bikes table, which also has only a name column.
		ArrayList<String> bikes = new ArrayList<String>();

		try {
			Statement s = getStatement(dbChampionship);

			// Abfrage ob die Tabellen existieren
			ResultSet rs = s.executeQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_BIKES + "';");
			if (!rs.next()) {
				createTableBikes();
			}
			rs.close();

			// Bike holen
			rs = s.executeQuery("SELECT * FROM " + TABLE_BIKES + ";");
			while (rs.next()) {
				// Spalten: name
				bikes.add(rs.getString("name"));
			}
			rs.close();
			s.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Fahrzeugmarken aus der Datenbank", e);
		}
		return bikes;
	}

	/**
	 * @return the list of sections
	 */
	static ArrayList<Section> getSections() {
		// Loads sections from the competition database and seeds defaults when the table holds
		// none.
		ArrayList<Section> sections = new ArrayList<Section>();

		try {
			Statement s = getStatement(dbComp);
			
			// Abfrage ob die Tabellen existieren
			ResultSet rs = s.executeQuery(
					"SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_SECTIONS + "';");
			if (!rs.next()) {
				createTableSections();
			}
			rs.close();

			// Sections holen
			rs = s.executeQuery("SELECT * FROM " + TABLE_SECTIONS + ";");

			// gibt es überhaupt Sektionen? Sonst anlegen
			int cnt = 0;
			while (rs.next()) {
				// Spalten: id, name, description, longitude, latitude, number
				sections.add(new Section(rs.getInt("id"),
						rs.getString("name"),
						rs.getString("description"),
						rs.getFloat("longitude"),
						rs.getFloat("latitude"),
						rs.getInt("number")));
				++cnt;
			}
			// The statement is closed before seeding because addSection opens its own statement
			// through execSQL.
			rs.close();
			s.close();
			// Seeds Competition.MAX_SECTIONS sections with ids 0 to MAX_SECTIONS-1, numbers 1 to
			// MAX_SECTIONS and coordinates 0. Each name is the localized short prefix plus the
			// number, so id 0 gets the prefix followed by 1. Each is stored through addSection; a
			// failed insert still leaves it in the returned list.
			if (cnt == 0) {
				for (int c=0;c<Competition.MAX_SECTIONS;++c){
					Section sec = new Section(c, TrialLiveWKB.messages.getString("PDFGenerator.secShort") + (c+1), "", 0.0F, 0.0F, c+1);
					sections.add(sec);
					addSection(sec);
				}
			}
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Sektionen aus der Datenbank", e);
		}
		return sections;
	}

	/**
	 * @return the competition Scorings
	 */
	static ArrayList<Scoring> getScorings() {
		// Loads scorings from the competition database; blockreg is read with getBoolean, so any
		// non-zero stored value means true.
		ArrayList<Scoring> scorings = new ArrayList<Scoring>();

		try {
			Statement s = getStatement(dbComp);

			// Abfrage ob die Tabellen existieren
			ResultSet rs = s.executeQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_SCORINGS + "';");
			if (!rs.next()) {
				createTableScorings();
			}
			rs.close();

			// Wertungen holen
			rs = s.executeQuery("SELECT * FROM " + TABLE_SCORINGS + ";");
			while (rs.next()) {
				// Spalten: id, title, shortTitle, description, ageRange, icon, points, classes, blockreg
				scorings.add(new Scoring(rs.getInt("id"),
						rs.getString("name"),			
						rs.getString("short"),
						rs.getString("description"),
						rs.getString("agerange"),
						rs.getString("icon"),
						rs.getString("points"),
						rs.getString("classes"),
						rs.getBoolean("blockreg")));
			}
			rs.close();
			s.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Auslesen der Wertungen aus der Datenbank", e);
		}
		return scorings;
	}


	/**
	 * DB Update methods
	 * @see DBHandler
	 */

	static boolean updateIntField(String table, String field, int value) {
		// No WHERE clause, so every row of the table is updated; meant for single-row tables such
		// as settings or competition. The field name is pasted in unquoted and must be a real
		// column.
		return execSQL("UPDATE " + table + " SET " + field + " = " + value + ";", getConnection(table),
				"Tabelle " + table + " Feld " + field + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren von Tabelle " + table + " Feld " + field);
	}

	/**
	 * Same as the three-argument form but limited to the row with the given id; a missing id
	 * changes nothing and still returns true.
	 */
	static boolean updateIntField(String table, String field, int value, int id) {
		return execSQL("UPDATE " + table + " SET " + field + " = " + value + " WHERE id = " + id + ";", getConnection(table),
				"Tabelle " + table + " Feld " + field + " von " + id + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren von Tabelle " + table + " Feld " + field);
	}

	/**
	 * Float values go into the SQL through Java's float-to-text conversion, so 12.5f is written as
	 * 12.5; every row is updated.
	 */
	static boolean updateFloatField(String table, String field, float value) {
		return execSQL("UPDATE " + table + " SET " + field + " = " + value + ";", getConnection(table),
				"Tabelle " + table + " Feld " + field + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren von Tabelle " + table + " Feld " + field);
	}

	/**
	 * Float update of the single row with the given id; a missing id still returns true because no
	 * exception is raised.
	 */
	static boolean updateFloatField(String table, String field, float value, int id) {
		return execSQL("UPDATE " + table + " SET " + field + " = " + value + " WHERE id = " + id + ";",
				getConnection(table),
				"Tabelle " + table + " Feld " + field + " von " + id + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren von Tabelle " + table + " Feld " + field);
	}

	/**
	 * value must not be null: replace runs before execSQL's try block, so a null throws
	 * NullPointerException to the caller instead of returning false.
	 */
	static boolean updateTextField(String table, String field, String value) {
		return execSQL(
				"UPDATE " + table + " SET " + field + " = '" + value.replace("'", "''") + "';", getConnection(table),
				"Tabelle " + table + " Feld " + field + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren von Tabelle " + table + " Feld " + field);
	}

	/**
	 * Quote-doubled text update of the row with the given id; the same non-null rule holds for
	 * value.
	 */
	static boolean updateTextField(String table, String field, String value, int id) {
		return execSQL("UPDATE " + table + " SET " + field + " = '" + value.replace("'", "''") + "' WHERE id = " + id
				+ ";", getConnection(table),
				"Tabelle " + table + " Feld " + field + " von " + id + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren von Tabelle " + table + " Feld " + field);
	}

	/**
	 * Writes the club percentage, the seven per-day amounts and the currency in one statement to
	 * every settings row, so a failure leaves all of them unchanged together. Only the currency is
	 * quoted and escaped; the numbers are written as plain numeric text.
	 */
	static boolean updatePayments(int clubfree, float perDay, float perDayYouth,
			float perDayBambini, float perDayMinder, float perDayLate,
			float perDayGuest, float perDayGuestYouth, String currency) {
		return execSQL("UPDATE " + DBHandler.TABLE_SETTINGS + " SET "
				+ FIELD_SETTINGS_CLUB_PERCENT + " = " + clubfree + ","
				+ FIELD_SETTINGS_PER_DAY + " = " + perDay + ","
				+ FIELD_SETTINGS_PER_DAY_YOUTH + " = " + perDayYouth + ","
				+ FIELD_SETTINGS_PER_DAY_BAMBINI + " = " + perDayBambini + ","
				+ FIELD_SETTINGS_PER_DAY_MINDER + " = " + perDayMinder + ","
				+ FIELD_SETTINGS_PER_DAY_LATE + " = " + perDayLate + ","
				+ FIELD_SETTINGS_PER_DAY_GUEST + " = " + perDayGuest + ","
				+ FIELD_SETTINGS_PER_DAY_GUEST_YOUTH + " = " + perDayGuestYouth + ","
				+ FIELD_SETTINGS_CURRENCY + " = '" + escapeText(currency) + "';",
				getConnection(TABLE_SETTINGS),
				"Payment Settings erfolgreich aktualisiert",
				"Fehler beim Aktualisieren der Payment Settings");
	}

	/**
	 * Overwrites every row of the competition table, which normally holds one. Text getters
	 * handled with replace must return non-null, while those wrapped in escapeText turn null into
	 * the word null. Prediction is stored as 1 or 0; version, server, instance and key are never
	 * touched here.
	 */
	static boolean updateCompetition(Competition c) {
		return execSQL("UPDATE " + TABLE_COMPETITION + " SET "
				+ "name = '" + c.getName().replace("'", "''") + "',"
				+ "championship = '" + c.getChampionship().replace("'", "''") + "',"
				+ "description = '" + c.getDescription().replace("'", "''") + "',"
				+ "location = '" + c.getLocation().replace("'", "''") + "',"
				+ "club = '" + c.getClub().replace("'", "''") + "',"
				+ "date = '" + escapeText(c.getDate()) + "',"
				+ "type = '" + escapeText(c.getType()) + "',"
				+ "region = '" + escapeText(c.getRegion()) + "',"
				+ FIELD_START				+ " = '" + c.getStartTime() + "'," 
				+ FIELD_TIME_IN_SECTION		+ " = " + c.getTimeInSection() + ","
				+ FIELD_RULE 				+ " = "+ c.getBehaviorWhenEqual() + ","
				+ FIELD_PREDICTION 			+ " = "+ (c.getPrediction() ? 1 : 0) + ","
				+ FIELD_U18ICON 				+ " = '" + escapeText(c.getU18Icon()) + "',"
				+ FIELD_PHONE 				+ " = '" + escapeText(c.getPhone()) + "',"
				+ FIELD_PHONERC				+ " = '" + escapeText(c.getPhoneRK()) + "',"
				+ FIELD_PHONEDL 				+ " = '" + escapeText(c.getPhoneDL()) + "',"
				+ FIELD_FAV_TITLE1 			+ " = '" + c.getFavTitle1().replace("'", "''") + "',"
				+ FIELD_FAV_TITLE2 			+ " = '" + c.getFavTitle2().replace("'", "''") + "',"
				+ FIELD_FAV_TITLE3 			+ " = '" + c.getFavTitle3().replace("'", "''") + "';",						

				getConnection(TABLE_COMPETITION), "Veranstaltung " + c.getName() + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren von Veranstaltung " + c.getName());
	}

	/**
	 * Updates the class row with cc's id; isbambini is not part of this statement, so it keeps the
	 * value stored by addCompetitionClass or the upgrade.
	 */
	static boolean updateCompetitionClass(CompetitionClass cc) {
		// Sektionsmaske bilden
		String sections = "";
		int last = 0;
		// Builds the section mask as 1 or 0 per section, followed by a comma, and remembers the
		// index of the last selected one.
		for (int i = 0; i < cc.getSections().length; ++i) {
			if (cc.getSections()[i]) {
				sections += "1,";
				last = i;
			} else
				sections += "0,";
		}
		// Keeps text up to and including the last selected section and drops the trailing zeros.
		// Example: [true,false,true,false] gives "1,0,1,0," with last 2, so substring(0,5) is
		// "1,0,1". With nothing selected last stays 0 and the mask is "0". An empty array leaves
		// "" and substring throws before execSQL runs, so cc needs at least one section.
		sections = sections.substring(0, 2 * last + 1);

		return execSQL(
				"UPDATE " + TABLE_CLASSES + " SET " 
						+ "name = '" + cc.getName().replace("'", "''") + "',"
						+ "description = '" + cc.getDescription().replace("'", "''") + "',"
						+ "short = '" + cc.getShortName().replace("'", "''") + "',"
						+ "agerange = '" + escapeText(cc.getAgeRange()) + "',"
						+ "ranges = '" + escapeText(cc.getRanges()) + "',"
						+ "laps = " + cc.getLapCount() + ","
						+ "start = '" + escapeText(cc.getStart()) + "',"
						+ "duration = '" + cc.getDuration() + "',"						
						+ "ratingfactor = " + cc.getRatingfactor() + ","						
						+ "color = '" + escapeText(cc.getColor()) + "',"
						+ "layout = '" + ((cc.getRow() >= 0 && cc.getColumn() >= 0) ? (cc.getRow() + "," + cc.getColumn()) : ("")) + "',"
						+ "favorite = " + cc.getFavId() + ","
						+ "flayout = '" + ((cc.getRowFav() >= 0 && cc.getColFav() >= 0) ? (cc.getRowFav() + "," + cc.getColFav()) : ("")) + "',"

						+ "sectionmask = '" + sections + "'"
						+ " WHERE id = " + cc.getId() + ";",
						getConnection(TABLE_CLASSES), "Klasse " + cc.getName() + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren von Klasse " + cc.getName());
	}

	/**
	 * Two updates chained with &&, on different connections and without a transaction: the rider
	 * row in the championship database first, then the driveratcomp row in the competition
	 * database. The second runs only if the first succeeds, and false may mean the first was
	 * already saved. The blocked column gets 1 when licenseIsValid() is true; registered takes the
	 * Java boolean text.
	 */
	static boolean updateDriver(Participant r) {
		return execSQL(
				"UPDATE " + TABLE_RIDERS + " SET " 
						+ "firstname = '" + r.getFirstName().replace("'", "''") + "',"
						+ "lastname = '" + r.getLastName().replace("'", "''")+ "',"
						+ "alias = '" + r.getNickName().replace("'", "''")+ "',"
						+ "displayoption = " + r.getDisplayNameOption() + ","
						+ "registered = " + r.isRegistered() + ","
						+ "club = '" + r.getClub().replace("'", "''") + "',"
						+ "license = '" + r.getLicense().replace("'", "''")+ "',"
						+ "licensetype = '" + r.getLicenseType().replace("'", "''") + "',"
						+ "uciid = '" + escapeText(r.getUciId()) + "',"
						+ "gender = " + r.getGender().getValue() + ","
						+ "scorings = '" + escapeText(r.getScoringShortsStr()) + "',"
						+ "birthdate = '" + escapeText(r.getBirthdate()) + "',"
						+ "yob = " + r.getYob() + ","
						+ "u18 = " + (r.isUnder18() ? (1) : (0)) + ","
						+ "email = '" + escapeText(r.getEmail()) + "',"
						+ "street = '" + r.getStreet().replace("'", "''") + "',"
						+ "zip = '" + escapeText(r.getZipcode()) + "',"
						+ "city = '" + r.getCity().replace("'", "''") + "',"
						+ "region = '" + r.getRegion().replace("'", "''") + "',"
						+ "country = '" + escapeText(r.getCountry()) + "',"
						+ FIELD_RIDER_NATIONALITY 			+ " = '" + escapeText(r.getNationality()) + "',"
						+ "phone = '" + escapeText(r.getPhone()) + "',"
						+ "referer = '" + r.getStartsFor().replace("'", "''") + "',"
						+ "minder = '" + r.getMinder().replace("'", "''") + "',"
						+ "number = " + r.getNumber() + ","
						+ "oldnumber = " + r.getOldNumber() + ","
						+ "hasSigned = " + (r.hasSigned() ? 1 : 0) + ","
						+ "onlineRegistered = " + (r.hasBlockRegistered() ? 1 : 0) + ","
						+ "classid = " + r.getCompetitionClass() + ","
						+ "blocked = " + (r.licenseIsValid() ? 1 : 0) + ","						
						+ "team = '" + r.getTeam().replace("'", "''") + "',"
						+ "bike = '" + r.getBike().replace("'", "''")+ "',"
						+ "haselectric = " + (r.hasElectric() ? 1 : 0) + ","
						+ "ccm = " + r.getCcm() + ","
						+ "wheel = " + r.getWheelsize().getValue() + ","
						+ "note = '" + r.getNotes().replace("'", "''") + "'"
						+ " WHERE id = " + r.getId() + ";",
						getConnection(TABLE_RIDERS), "Fahrer " + r.getName() + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren von Fahrer " + r.getName())

				&& execSQL(
						"UPDATE " + TABLE_RIDER_AT_COMP + " SET " 
								+ FIELD_STATUS 			+ " = " + r.getStatus().getValue() + ","
								+ FIELD_PAID 				+ " = " + r.getPayment() + ","
								+ FIELD_PAID_LATE 			+ " = " + (r.hasPaidLate() ? 1 : 0) + ","
								+ FIELD_START 				+ " = '" + escapeText(r.getStartTime()) + "'"
								+ " WHERE id = " + r.getId() + ";",
								getConnection(TABLE_RIDER_AT_COMP),
								"Veranstaltungsdaten f\u00fcr Fahrer " + r.getName() + " erfolgreich aktualisiert",
						"Fehler beim Aktualisieren der Veranstaltungsdaten f\u00fcr Fahrer " + r.getName());
	}

	/**
	 * Updates only the paid amount and the late-payment flag of the rider's driveratcomp row,
	 * leaving status and start time as stored.
	 */
	static boolean updatePaymentInfo(Participant r) {
		return execSQL("UPDATE " + TABLE_RIDER_AT_COMP + " SET " 
				+ FIELD_PAID 				+ " = " + r.getPayment() + ","
				+ FIELD_PAID_LATE 			+ " = " + (r.hasPaidLate() ? 1 : 0)
				+ " WHERE id = " + r.getId() + ";",
				getConnection(TABLE_RIDER_AT_COMP),
				"Veranstaltungsdaten f\u00fcr Fahrer " + r.getName() + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren der Bezahltinfo f\u00fcr Fahrer " + r.getName());
	}

	/**
	 * Updates every descriptive column of the scoring with w's id; the id itself is changed only
	 * through updateScoringId.
	 */
	static boolean updateScoring(Scoring w) {
		return execSQL(
				"UPDATE " + TABLE_SCORINGS + " SET " 
						+ "name = '" + w.getTitle().replace("'", "''") + "',"
						+ "short = '" + w.getShortTitle().replace("'", "''") + "',"
						+ "description = '" + w.getDescription().replace("'", "''") + "',"
						+ "agerange = '" + escapeText(w.getAgeRange()) + "',"
						+ "icon = '" + escapeText(w.getIcon()) + "',"
						+ "points = '" + escapeText(w.getScoringPointsStr()) + "',"
						+ "classes = '" + escapeText(w.getClassesStr()) + "',"
						+ "blockreg = " + w.getBlockregistration() 
						+ " WHERE id = " + w.getId() + ";",
						getConnection(TABLE_SCORINGS), "Wertung " + w.getId() + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren von Fahrer " + w.getId());
	}

	/**
	 * gives a scoring row a new id, so that the rows follow the list after a delete
	 **/
	static boolean updateScoringId(int oldId, int newId) {
		// Renumbers a scoring with a bound PreparedStatement. Example: updateScoringId(3, 2) moves
		// row 3 to id 2; if id 2 still exists, the primary key rejects it and false is returned.
		try {
			// A statement is made and closed at once so that getStatement's two configured
			// statements run on the connection before the prepared update.
			getStatement(dbComp).close();
			PreparedStatement ps = dbComp.prepareStatement("UPDATE " + TABLE_SCORINGS + " SET id = ? WHERE id = ?;");
			ps.setInt(1, newId);
			ps.setInt(2, oldId);
			ps.executeUpdate();
			ps.close();
			TrialLiveUtil.writeLog("DBHandler", "Wertung " + oldId + " hat jetzt die Nummer " + newId);
			return true;
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Umnummerieren von Wertung " + oldId, e);
			return false;
		}
	}

	/**
	 * Overwrites the points text of one lap row identified by rider id and lap. If no such row
	 * exists, nothing changes and true is still returned, so a first write for a lap has to use
	 * addLapResults.
	 */
	static boolean updateLapResults(Results r, int lap) {
		// Punktestring bilden
		String s = "";
		// Joins the section scores with commas. Example: [0,1,5] becomes "0,1,5," and the
		// substring below cuts it to "0,1,5". An empty array gives "" and substring(0,-1) throws
		// before execSQL, so at least one section result is required.
		for (int i = 0; i < r.getSectionResults(lap).length; ++i) {
			s += r.getSectionResults(lap)[i] + ",";
		}
		
		return execSQL("UPDATE " + TABLE_LAP_RESULTS + " SET " 
				+ "points = '" + s.substring(0, s.length()-1) + "'"
					+ " WHERE id = " + r.getId() 
					+ " AND lap = " + lap + ";",
				getConnection(TABLE_LAP_RESULTS),
				"Rundenergebnis f\u00fcr Fahrer mit Startnummer " + r.getNumber() + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren des Rundenergebnisses f\u00fcr Fahrer mit Startnummer " + r.getNumber());
	}

	/**
	 * Acts as an upsert: without a results row for the id it delegates to addResults, otherwise it
	 * overwrites the row. getTimeFinished(true) and getTimePenalty(true) go to the l1 columns, the
	 * false variants to the plain ones.
	 */
	static boolean updateResults(Results r) {
		if (getCount(TABLE_RESULTS, r.getId()) == 0)
			return addResults(r);
		
		return execSQL("UPDATE " + TABLE_RESULTS 
				+ " SET " 
				+ "finishtimel1 = '" + r.getTimeFinished(true) + "',"
				+ "finishtime = '" + r.getTimeFinished(false) + "',"
				+ "timeneeded = " + r.getTimeNeeded() + ","
				+ "finalrank = " + r.getCorrectedRank() + ","
				+ "penalty = " + r.getPenalty() + ","			
				+ FIELD_RESULTS_TIME_PENALTY1		+ " = " + r.getTimePenalty(true) + ","
				+ FIELD_RESULTS_TIME_PENALTY 		+ " = " + r.getTimePenalty(false) + ","
				+ "outreason = " + r.getOutReason().getValue()
				+ " WHERE id = " + r.getId() + ";",
				getConnection(TABLE_RESULTS), "Ergebnisse f\u00fcr Fahrer mit Startnummer " + r.getNumber() + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren der Ergebnisse f\u00fcr Fahrer mit Startnummer " + r.getNumber());
	}

	/**
	 * Keyed by arbiter name, which is the table's primary key, so a name cannot be changed here; a
	 * name with no row changes nothing and still returns true.
	 */
	static boolean updateArbiter(Arbiter a) {
		return execSQL("UPDATE " + TABLE_ARBITERS + " SET " 
				+ "password = '" + a.pw.replace("'", "''") + "',"
				+ "sections = '" + escapeText(a.sections) + "',"
				+ "isMaster = " + (a.isMaster ? 1 : 0)
				+ " WHERE name = '" + a.name.replace("'", "''") + "';",
				getConnection(TABLE_ARBITERS), "Punktrichter " + a.name + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren von Punktrichter " + a.name);
	}

	/**
	 * Renames every club row named oldClub to txt. Rider rows store the club as text and are not
	 * touched by this statement.
	 */
	static boolean updateClub(String txt, String oldClub) {
		return execSQL("UPDATE " + TABLE_CLUBS + " SET name = '" + txt.replace("'", "''")
		+ "' WHERE name = '" + oldClub.replace("'", "''") + "';",
		getConnection(TABLE_CLUBS), "Verein " + txt + " erfolgreich aktualisiert",
		"Fehler beim Aktualisieren von Verein " + oldClub);
	}

	/**
	 * The argument order is old name then new name, the reverse of updateClub; each row with the
	 * old name is renamed.
	 */
	static boolean updateBike(String oldBike, String newBike) {
		return execSQL(
				"UPDATE " + TABLE_BIKES + " SET name = '" + newBike.replace("'", "''") + "' WHERE name = '"
						+ oldBike.replace("'", "''") + "';",
				getConnection(TABLE_BIKES), "Motorrad " + newBike + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren von Motorrad " + oldBike);
	}

	/**
	 * Updates the section with sec.id; the number column is the section's display number and is
	 * separate from the id.
	 */
	static boolean updateSection(Section sec) {
		return execSQL("UPDATE " + TABLE_SECTIONS + " SET name = '" + sec.name.replace("'", "''") 
				+ "',description = '" + sec.description.replace("'", "''") + "',"
				+ "latitude = " + sec.latitude + ",longitude = " + sec.longitude + ",number = " + sec.number
				+ " WHERE id = " + sec.id + ";",
				getConnection(TABLE_SECTIONS), "Sektion " + sec.name + " erfolgreich aktualisiert",
				"Fehler beim Aktualisieren von Sektion " + sec.name);
	}


	/***
	 * Add new entry in DB tables methods
	 **/

	static boolean addCompetition(Competition c) 
	{
		// The INSERT has no region or start column; the trailing updateCompetition writes them and
		// runs only if the insert succeeded. Version, server, instance and key are taken from the
		// TrialLiveWKB globals and written only here. Because name is the primary key, a second
		// competition with the same name fails.
		return execSQL("INSERT INTO " + TABLE_COMPETITION + " (name,"
				+ "championship,"
				+ "description,"
				+ "club," 
				+ "location," 
				+ "date," 
				+ "type," 
				+ FIELD_TIME_IN_SECTION + ","
				+ FIELD_RULE + ","
				+ FIELD_PREDICTION + ","						
				+ FIELD_U18ICON + "," 
				+ FIELD_PHONE + "," 
				+ FIELD_PHONERC + "," 
				+ FIELD_PHONEDL + ","	
				+ FIELD_FAV_TITLE1 + "," 
				+ FIELD_FAV_TITLE2 + "," 
				+ FIELD_FAV_TITLE3 + "," 
				+ FIELD_VERSION + "," 
				+ FIELD_SERVER + "," 
				+ FIELD_INSTANCE + "," 
				+ FIELD_KEY + ")"
				+ " VALUES (" 
				+ "'" + c.getName().replace("'", "''") + "',"
				+ "'" + c.getChampionship().replace("'", "''") + "',"
				+ "'" + c.getDescription().replace("'", "''") + "',"
				+ "'" + c.getClub().replace("'", "''") + "'," 
				+ "'" + c.getLocation().replace("'", "''") + "'," 
				+ "'" + escapeText(c.getDate()) + "'," 
				+ "'" + escapeText(c.getType()) + "'," 
				+ c.getTimeInSection() + ","
				+ c.getBehaviorWhenEqual() + ","
				+ (c.getPrediction() ? (1) : (0)) + ","						 
				+ "'" + escapeText(c.getU18Icon()) + "'," 
				+ "'" + escapeText(c.getPhone()) + "'," 
				+ "'" + escapeText(c.getPhoneRK()) + "'," 
				+ "'" + escapeText(c.getPhoneDL()) + "'," 
				+ "'" + c.getFavTitle1().replace("'", "''") + "',"						
				+ "'" + c.getFavTitle2().replace("'", "''") + "',"						
				+ "'" + c.getFavTitle3().replace("'", "''") + "',"
				+ "'" + escapeText(TrialLiveWKB.version) + "',"
				+ "'" + escapeText(TrialLiveWKB.server) + "',"
				+ "'" + escapeText(TrialLiveWKB.instance) + "',"
				+ "'" + escapeText(TrialLiveWKB.key) + "');",
				getConnection(TABLE_COMPETITION), "Veranstaltung " + c.getName() + " erfolgreich hinzugef\u00fcgt",
				"Fehler beim Hinzuf\u00fcgen von Veranstaltung " + c.getName())
				&& updateCompetition(c); // Region und Startzeit schreibt erst das Update
	}


	/**
	 * Builds the same trimmed section mask as updateCompetitionClass, so the same rule of at least
	 * one section applies. It inserts with cc's own id, so a duplicate id fails on the primary
	 * key, and isbambini is stored as 1 or 0.
	 */
	static boolean addCompetitionClass(CompetitionClass cc) {
		// Sektionsmaske bilden
		String sections = "";
		int last = 0;
		for (int i = 0; i < cc.getSections().length; ++i) {
			if (cc.getSections()[i]) {
				sections += "1,";
				last = i;
			} else
				sections += "0,";
		}
		sections = sections.substring(0, 2 * last + 1);

		return execSQL("INSERT INTO " + TABLE_CLASSES + " (" 
				+ "id,"
				+ "name,"
				+ "short,"
				+ "description,"
				+ "agerange,"
				+ "ranges,"
				+ "laps,"
				+ "start,"
				+ "duration,"
				+ "ratingfactor,"						
				+ "color," 
				+ "layout,"
				+ "favorite," 
				+ "flayout," 
				+ "sectionmask,"
				+ FIELD_ISBAMBINI + ")"

				+ " VALUES (" 
				+ cc.getId() + "," 
				+ "'" + cc.getName().replace("'", "''") + "'," 
				+ "'" + cc.getShortName().replace("'", "''") + "'," 
				+ "'" + cc.getDescription().replace("'", "''") + "'," 
				+ "'" + escapeText(cc.getAgeRange()) + "'," 
				+ "'" + escapeText(cc.getRanges()) + "'," 
				+ cc.getLapCount() + "," 
				+ "'" + escapeText(cc.getStart()) + "'," 
				+ "'" + escapeText(cc.getDuration()) + "'," 
				+ cc.getRatingfactor() + ","						
				+ "'" + escapeText(cc.getColor()) + "'," 
				+ "'" + ((cc.getRow() >= 0 && cc.getColumn() >= 0) ? (cc.getRow() + "," + cc.getColumn()) : (""))
				+ "'," 
				+ cc.getFavId()	+ "," 
				+ "'" + ((cc.getRowFav() >= 0 && cc.getColFav() >= 0) ? (cc.getRowFav() + "," + cc.getColFav()) : (""))
				+ "'," 
				+ "'" + sections + "'," 
				+ (cc.isBambini() ? (1) : (0))
				+ ");",
				getConnection(TABLE_CLASSES), "Klasse " + cc.getName() + " erfolgreich hinzugef\u00fcgt",
				"Fehler beim Hinzuf\u00fcgen von Klasse " + cc.getName());
	}

	/**
	 * Inserts the master row, then through addRiderAtComp the driveratcomp row and an empty
	 * results row; the chain stops at the first failure and rows already written stay. The
	 * registered, hasSigned, onlineRegistered and blocked columns take their getters' Java boolean
	 * text, and blocked comes from licenseIsValid().
	 */
	static boolean addRider(Participant r) {

		if (execSQL("INSERT INTO " + TABLE_RIDERS + " ("
				+ "id,"
				+ "firstname,"
				+ "lastname,"
				+ "alias,"
				+ "displayoption,"
				+ "registered,"
				+ "club,"
				+ "scorings,"
				+ "license,"
				+ "licensetype,"
				+ "uciid,"
				+ "gender,"
				+ "birthdate,"
				+ "yob,"
				+ "u18,"
				+ "email,"
				+ "street,"
				+ "zip,"
				+ "city,"
				+ "region,"
				+ "country,"
				+ FIELD_RIDER_NATIONALITY 			+ ","
				+ "phone," 
				+ "referer," 
				+ "minder,"
				+ "number," 
				+ "oldnumber," 
				+ "hasSigned,"
				+ "onlineRegistered,"
				+ "classid," 
				+ "blocked," 
				+ "team,"
				+ "note,"
				+ "bike," 
				+ "haselectric,"
				+ "ccm," 
				+ "wheel)" 
				+ " VALUES (" 
				+ r.getId() 				+ "," 
				+ "'" + r.getFirstName().replace("'", "''") + "',"
				+ "'" + r.getLastName().replace("'", "''") + "'," 
				+ "'" + r.getNickName().replace("'", "''") + "'," 
				+ r.getDisplayNameOption() 	+ "," 
				+ r.isRegistered() 		+ "," 
				+ "'" + r.getClub().replace("'", "''") + "'," 
				+ "'" + escapeText(r.getScoringShortsStr()) + "'," 
				+ "'" + escapeText(r.getLicense()) + "'," 
				+ "'" + escapeText(r.getLicenseType()) + "'," 
				+ "'" + escapeText(r.getUciId()) + "'," 
				+ r.getGender().getValue() 	+ "," 
				+ "'" + escapeText(r.getBirthdate()) + "'," 
				+ r.getYob() 				+ "," 
				+ (r.isUnder18() ? (1) : (0)) + ","	
				+ "'" + escapeText(r.getEmail()) + "'," 
				+ "'" + r.getStreet().replace("'", "''") + "'," 
				+ "'" + escapeText(r.getZipcode()) + "'," 
				+ "'" + r.getCity().replace("'", "''") + "'," 
				+ "'" + r.getRegion().replace("'", "''") + "'," 
				+ "'" + escapeText(r.getCountry()) + "',"
				+ "'" + escapeText(r.getNationality()) + "',"
				+ "'" + escapeText(r.getPhone()) + "'," 
				+ "'" + r.getStartsFor().replace("'", "''") + "'," 
				+ "'" + r.getMinder().replace("'", "''") + "'," 
				+ r.getNumber() 				+ "," 
				+ r.getOldNumber() 			+ "," 
				+ r.hasSigned() 		+ "," 
				+ r.hasBlockRegistered() 		+ "," 
				+ r.getCompetitionClass()		+ "," 
				+ r.licenseIsValid() 	+ "," 
				+ "'" + r.getTeam().replace("'", "''") + "'," 
				+ "'" + r.getNotes().replace("'", "''") + "'," 
				+ "'" + r.getBike().replace("'", "''") + "'," 
				+ (r.hasElectric() ? (1) : (0)) + "," 
				+ r.getCcm() 				+ "," 
				+ r.getWheelsize().getValue() + 
				");",
				getConnection(TABLE_RIDERS), "Fahrer " + r.getName() + " erfolgreich hinzugef\u00fcgt",
				"Fehler beim Hinzuf\u00fcgen von Fahrer " + r.getName()))

			return addRiderAtComp(r);
		else
			return false;
	}

	/**
	 * The signature getter's text is pasted unquoted into VALUES, so it must already be a complete
	 * SQL value such as a blob literal. The insert goes to the championship connection, since
	 * getConnection maps the signatures table there.
	 */
	static boolean addSignature(Participant r) {
		// Unterschrift in TABLE_SIGNATURES hinterlegen
		return execSQL("INSERT INTO " + TABLE_SIGNATURES + " (id,signature) VALUES (" + r.getId() 
				+ "," + r.getSignature() + ");",
				getConnection(TABLE_SIGNATURES), "Unterschrift f\u00fcr Fahrer " + r.getName() + " erfolgreich hinzugef\u00fcgt",
				"Fehler beim Hinzuf\u00fcgen der Unterschrift f\u00fcr Fahrer " + r.getName());
	}

	/**
	 * Inserts the rider's status, payment, late flag and start time, then the rider's Results
	 * through addResults. The id is the primary key, so a second call for the same rider fails and
	 * returns false.
	 */
	private static boolean addRiderAtComp(Participant r) {
		if (execSQL("INSERT INTO " + TABLE_RIDER_AT_COMP + " (id,status,paid,paidlate,start) VALUES (" + r.getId()
				+ "," + r.getStatus().getValue() 
				+ "," + r.getPayment() 
				+ "," + (r.hasPaidLate() ? (1) : (0)) 
				+ ",'" + escapeText(r.getStartTime()) + "');"
				,
				getConnection(TABLE_RIDER_AT_COMP),
				"Veranstaltungsdaten f\u00fcr Fahrer " + r.getName() + " erfolgreich hinzugef\u00fcgt",
				"Fehler beim Hinzuf\u00fcgen von Veranstaltungsdaten f\u00fcr Fahrer " + r.getName()))
			return addResults(r.getResults());
		else
			return false;
	}

	/**
	 * Inserts one results row keyed by the Results id. The finish times are quoted as they are and
	 * the numbers are written as plain text; an existing row makes the insert fail.
	 */
	private static boolean addResults(Results r) {
		return execSQL("INSERT INTO " + TABLE_RESULTS + " ("
				+ "id,"
				+ "finishtimel1,"			
				+ "finishtime,"
				+ "timeneeded,"
				+ "finalrank,"
				+ "penalty," 
				+ FIELD_RESULTS_TIME_PENALTY1	+ ","
				+ FIELD_RESULTS_TIME_PENALTY 	+ ","
				+ "outreason) VALUES ("
				+ r.getId() 					+ ",'"  
				+ r.getTimeFinished(true)		+ "','"  
				+ r.getTimeFinished(false)	+ "'," 
				+ r.getTimeNeeded()			+ ","
				+ r.getCorrectedRank()		+ ","
				+ r.getPenalty() 				+ "," 
				+ r.getTimePenalty(true) 		+ "," 
				+ r.getTimePenalty(false) 	+ "," 
				+ r.getOutReason().getValue()	+ ");",
				getConnection(TABLE_RESULTS), "Ergebnisdaten f\u00fcr Fahrer mit id "+ r.getId() + " erfolgreich hinzugef\u00fcgt",
				"Fehler beim Hinzuf\u00fcgen der Ergebnisdaten f\u00fcr Fahrer mit Startnummer " + r.getId());		
	}

	/**
	 * Inserts a scoring with w's own id; the id is the primary key, so a duplicate returns false.
	 * blockreg is written as the getter's text form.
	 */
	static boolean addScoring(Scoring w) {
		return execSQL(
				"INSERT INTO " + TABLE_SCORINGS + " ("
						+ "id,"
						+ "name,"
						+ "short,"
						+ "description,"
						+ "agerange,"
						+ "icon,"
						+ "points,"
						+ "classes,"
						+ "blockreg) VALUES (" 
						+ w.getId() 					+ "," 
						+ "'" + w.getTitle().replace("'", "''") + "'," 
						+ "'" + w.getShortTitle().replace("'", "''") + "'," 
						+ "'" + w.getDescription().replace("'", "''") + "',"
						+ "'" + escapeText(w.getAgeRange()) + "'," 
						+ "'" + escapeText(w.getIcon()) + "'," 
						+ "'" + escapeText(w.getScoringPointsStr()) + "'," 
						+ "'" + escapeText(w.getClassesStr()) + "'," 
						+ w.getBlockregistration() 				+ ");",
						getConnection(TABLE_SCORINGS), "Wertung " + w.getTitle() + " erfolgreich hinzugef\u00fcgt",
				"Fehler beim Hinzuf\u00fcgen von Wertung " + w.getTitle());
	}

	/**
	 * Inserts one lap row with the comma-joined scores, built as in updateLapResults with the same
	 * non-empty requirement. The table has no key, so calling it twice for the same lap stores two
	 * rows, and getResults reads both.
	 */
	static boolean addLapResults(Results r, int lap){
		// Punktestring bilden
		String s = "";
		for (int i = 0; i < r.getSectionResults(lap).length; ++i) {
			s += r.getSectionResults(lap)[i] + ",";
		}
		s = s.substring(0, s.length()-1);
		
		return execSQL("INSERT INTO " + TABLE_LAP_RESULTS + " (" 
				+ "id," 
				+ "lap," 
				+ "points)"
				+ " VALUES (" 
				+ r.getId() + ","					
				+ lap + "," 
				+ "'" + s +  "'" 
				+ ");",
				getConnection(TABLE_LAP_RESULTS), "Rundenergebnisse f\u00fcr Fahrer mit Startnummer " + r.getNumber() + " erfolgreich hinzugef\u00fcgt",
				"Fehler beim Hinzuf\u00fcgen der Rundenergebnisse f\u00fcr Fahrer mit Startnummer " + r.getNumber());
	}

	/**
	 * Stores the master flag as 1 or 0; name is the primary key, so adding an existing arbiter
	 * name returns false.
	 */
	static boolean addArbiter(Arbiter a) {
		return execSQL("INSERT INTO " + TABLE_ARBITERS + " (name,"
				+ "password,sections,isMaster"
				+ ") VALUES ('" + a.name.replace("'", "''") + "','" + a.pw.replace("'", "''")
				+ "','" + escapeText(a.sections) + "'," + (a.isMaster ? 1 : 0) + ");",
				getConnection(TABLE_ARBITERS), "Punktrichter " + a.name + " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen von Punktrichter " + a.name + " in der Datenbank");
	}

	/**
	 * The clubs table gives no uniqueness on name, so the same club can be added twice, and
	 * deleteClub then removes both copies.
	 */
	static boolean addClub(String txt) {
		return execSQL("INSERT INTO " + TABLE_CLUBS + " (name) VALUES ('" + txt.replace("'", "''") + "');",
				getConnection(TABLE_CLUBS),
				"Verein " + txt + " erfolgreich hinzugef\u00fcgt",
				"Fehler beim Hinzuf\u00fcgen von Verein " + txt);
	}

	/**
	 * Adds a referer name; like clubs, names may repeat.
	 */
	static boolean addReferer(String txt) {
		return execSQL("INSERT INTO " + TABLE_REFERERS + " (name) VALUES ('" + txt.replace("'", "''") + "');",
				getConnection(TABLE_REFERERS), "Bewerber " + txt + " erfolgreich hinzugef\u00fcgt",
				"Fehler beim Hinzuf\u00fcgen von Bewerber " + txt);
	}

	/**
	 * Adds a license type name to a table that has only a name column.
	 */
	static boolean addLicenseType(String txt) {
		return execSQL("INSERT INTO " + TABLE_LICENSE_TYPES + " (name) VALUES ('" + txt.replace("'", "''") + "');",
				getConnection(TABLE_LICENSE_TYPES), "Lizenztyp " + txt + " erfolgreich hinzugef\u00fcgt",
				"Fehler beim Hinzuf\u00fcgen von Lizenztyp " + txt);
	}

	/**
	 * Adds a bike brand name; duplicates are allowed.
	 */
	static boolean addBike(String txt) {
		return execSQL("INSERT INTO " + TABLE_BIKES + " (name) VALUES ('" + txt.replace("'", "''") + "');",
				getConnection(TABLE_BIKES), "Fahrzeugmarke " + txt + " erfolgreich hinzugef\u00fcgt",
				"Fehler beim Hinzuf\u00fcgen von Fahrzeugmarke " + txt);
	}

	/**
	 * Writes an explicit id, overriding the autoincrement column; getSections seeds ids 0 upward
	 * this way.
	 */
	private static boolean addSection(Section sec) {
		return execSQL("INSERT INTO " + TABLE_SECTIONS + " (id,name,description,number,longitude,latitude)" + "VALUES ("
				+ sec.id + "," + "'" + sec.name.replace("'", "''") + "'," + "'" + sec.description.replace("'", "''") + "',"
				+ sec.number + "," + sec.longitude + "," + sec.latitude + ");",
				getConnection(TABLE_SECTIONS), "Sektion " + sec.name + " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen von Sektion " + sec.name + " in der Datenbank");
	}

	/***
	 * Deletion methods
	 */

	static boolean deleteCompetitionClass(CompetitionClass cc) {
		// Erst Zuordnung der zu löschenden Klasse bei Fahrern auf Default setzen
		execSQL("UPDATE " + TABLE_RIDERS + " SET " + FIELD_CC + " = -1 WHERE " + FIELD_CC + " = " + cc.getId() + ";",
				getConnection(TABLE_RIDERS),
				"Klasse " + cc.getId() + " f\u00fcr Fahrer dieser Klasse erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen der Klasse " + cc.getId() + " f\u00fcr alle Fahrer der Klasse");
		

		// Dann Klasse aus Klassentabelle löschen
		return execSQL("DELETE FROM " + TABLE_CLASSES + " WHERE id = " + cc.getId() + ";",
				getConnection(TABLE_CLASSES), "Klasse " + cc.getName() + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen von Klasse " + cc.getName());
	}

	// returns true, wenn die Stammdaten des Fahrers gelöscht wurden
	static boolean deleteRider(Participant r) {
		// erst Unterschrift
		execSQL("DELETE FROM " + TABLE_SIGNATURES + " WHERE id = " + r.getId() + ";",
				getConnection(TABLE_SIGNATURES),
				"Unterschrift f\u00fcr Fahrer mit Startnummer " + r.getNumber() + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen der Unterschrift f\u00fcr Fahrer mit Startnummer " + r.getNumber());

		// dann Ergebnisse
		execSQL("DELETE FROM " + TABLE_RESULTS + " WHERE id = " + r.getId() + ";",
				getConnection(TABLE_RESULTS), "Ergebnisse f\u00fcr Fahrer mit Startnummer " + r.getNumber() + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen der Ergebnisse f\u00fcr Fahrer mit Startnummer " + r.getNumber());

		// Punkteeinträge
		execSQL("DELETE FROM " + TABLE_LAP_RESULTS + " WHERE id = " + r.getId() + ";",
				getConnection(TABLE_LAP_RESULTS), "Rundenergebnisse f\u00fcr Fahrer mit Startnummer " + r.getNumber() + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen von Rundenergebnissen f\u00fcr Fahrer mit Startnummer " + r.getNumber());

		// dann Veranstaltungsdaten
		execSQL("DELETE FROM " + TABLE_RIDER_AT_COMP + " WHERE id = " + r.getId() + ";",
				getConnection(TABLE_RIDER_AT_COMP), "Veranstaltungsdaten f\u00fcr Fahrer " + r.getName() + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen von Veranstaltungsdaten f\u00fcr Fahrer " + r.getName());

		// dann Stammdaten
		return execSQL("DELETE FROM " + TABLE_RIDERS + " WHERE id = " + r.getId() + ";",
				getConnection(TABLE_RIDERS), "Fahrer " + r.getName() + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen von Fahrer " + r.getName());
	}

	/**
	 * Removes only the scoring row; riders keep their scorings text, which deleteScorings clears
	 * for all riders.
	 */
	static boolean deleteScoring(Scoring w) {
		// Wertung aus Wertungstabelle löschen
		return execSQL("DELETE FROM " + TABLE_SCORINGS + " WHERE id = " + w.getId() + ";",
				getConnection(TABLE_SCORINGS), "Wertung " + w.getTitle() + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen von Wertung " + w.getTitle());
	}

	/**
	 * No WHERE clause, so every rider's competition status becomes the given one.
	 */
	static boolean setParticipantStatus(ParticipantStatus status) {
		return execSQL("UPDATE " + TABLE_RIDER_AT_COMP + " SET " + FIELD_STATUS + " = " + status.getValue() + ";",
				getConnection(TABLE_RIDER_AT_COMP), "Status aller Fahrer erfolgreich ge\u00e4ndert",
				"Fehler beim \u00c4ndern der Fahrerstati");
	}
	/**
	 * Resets every rider's status to ParticipantStatus.NONE.
	 */
	static boolean resetParticipantStatus() {
		return setParticipantStatus(ParticipantStatus.NONE);
	}
	/**
	 * Clears the scorings column of every rider row in the championship database.
	 */
	static boolean deleteScorings() {
		return execSQL("UPDATE " + TABLE_RIDERS + " SET " + FIELD_SCORINGS + " = \"\";",
				getConnection(TABLE_RIDERS), "Wertungszuordnung aller Fahrer erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen aller Wertungszuordnungen der Fahrer");
	}

	/**
	 * Deletes every signature row with the given id; the name is used only in the log text.
	 */
	static boolean deleteSignature(int id, String name) {
		return execSQL("DELETE FROM " + TABLE_SIGNATURES + " WHERE id = " + id + ";",
				getConnection(TABLE_SIGNATURES), "Unterschriften von Fahrer " + name + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen der Unterschrift von Fahrer " + name);
	}

	/**
	 * Empties the signatures table for all riders.
	 */
	static boolean deleteSignatures() {
		return execSQL("DELETE FROM " + TABLE_SIGNATURES + ";",
				getConnection(TABLE_SIGNATURES), "Unterschriften aller Fahrer erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen aller Unterschriften der Fahrer");
	}
	
	
	/**
	 * Deletes every row for this rider and lap, including duplicates created by repeated
	 * addLapResults calls.
	 */
	static boolean deleteLapResults(Results r, int lap) {
		// Punkteeinträge
		return execSQL("DELETE FROM " + TABLE_LAP_RESULTS 
				+ " WHERE id = " + r.getId() 
				+ " AND lap = " + lap + ";",
				getConnection(TABLE_LAP_RESULTS), "Rundenergebnisse (" + lap + ") f\u00fcr Fahrer mit Startnummer " + r.getNumber() + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen der Rundenergebnisse (" + lap + ") f\u00fcr Fahrer mit Startnummer " + r.getNumber());
	}

	/**
	 * Lap results are removed first, then the results; the return value reflects only the second
	 * delete.
	 */
	static boolean deleteResults() {
		// Erst Rundenergebnisse löschen
		execSQL("DELETE FROM " + TABLE_LAP_RESULTS + ";", getConnection(TABLE_LAP_RESULTS), "Alle Rundenergebnisse erfolgreich gel\u00f6scht", "Fehler beim L\u00f6schen aller Rundenergebnisse");

		// Dann die Gesamtergebnisse
		return execSQL("DELETE FROM " + TABLE_RESULTS + ";", getConnection(TABLE_RESULTS), "Ergebnisse erfolgreich gel\u00f6scht", "Fehler beim L\u00f6schen aller Ergebnisse");
	}

	/**
	 * Deletes every club row carrying this name.
	 */
	static boolean deleteClub(String txt) {
		return execSQL("DELETE FROM " + TABLE_CLUBS + " WHERE name = '" + txt.replace("'", "''") + "';",
				getConnection(TABLE_CLUBS), "Verein " + txt + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen von Verein " + txt);
	}

	/**
	 * Deletes every license type row with this name.
	 */
	static boolean deleteLicenseType(String txt) {
		return execSQL("DELETE FROM " + TABLE_LICENSE_TYPES + " WHERE name = '" + txt.replace("'", "''") + "';",
				getConnection(TABLE_LICENSE_TYPES), "Lizenztyp " + txt + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen von Lizenztyp " + txt);
	}

	/**
	 * Deletes every referer row with this name.
	 */
	static boolean deleteReferer(String txt) {
		return execSQL("DELETE FROM " + TABLE_REFERERS + " WHERE name = '" + txt.replace("'", "''") + "';",
				getConnection(TABLE_REFERERS), "Bewerber " + txt + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen von Bewerber " + txt);
	}

	/**
	 * Deletes by name, not id, so all sections sharing sec's name go at once.
	 */
	static boolean deleteSection(Section sec) {
		return execSQL("DELETE FROM " + TABLE_SECTIONS + " WHERE name = '" + sec.name.replace("'", "''") + "';",
				getConnection(TABLE_SECTIONS), "Verband " + sec.name + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen von Verband " + sec.name);
	}

	/**
	 * Deletes every bike row with this name.
	 */
	static boolean deleteBike(String txt) {
		return execSQL("DELETE FROM " + TABLE_BIKES + " WHERE name = '" + txt.replace("'", "''") + "';",
				getConnection(TABLE_BIKES), "Fahrzeug " + txt + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen von Fahrzeug " + txt);
	}

	/**
	 * Deletes the arbiter by name, the table's primary key.
	 */
	static boolean deleteArbiter(Arbiter a) {
		return execSQL("DELETE FROM " + TABLE_ARBITERS + " WHERE name = '" + a.name.replace("'", "''") + "';",
				getConnection(TABLE_ARBITERS), "Punktrichter " + a.name + " erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen von Punktrichter " + a.name);
	}

	/**
	 * Clears results and lap results, then per-competition rider data, then the rider master
	 * table; signatures are left in place, and deleteSignatures removes them.
	 */
	static void deleteRiders() {
		deleteResults();
		execSQL("DELETE FROM " + TABLE_RIDER_AT_COMP + ";", getConnection(TABLE_RIDER_AT_COMP),
				"Veranstaltungsrelevante Fahrerdaten erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen der Veranstaltungsrelevanten Fahrerdaten");

		execSQL("DELETE FROM " + TABLE_RIDERS + ";", getConnection(TABLE_RIDERS), "Fahrerdaten erfolgreich gel\u00f6scht",
				"Fehler beim L\u00f6schen der Fahrerdaten");
	}

	/**
	 * *************************************** Datenbankaufbau ***********************************************
	 **/

	/**
	 * invoked on database connection
	 **/
	private static boolean createTableClubs() {
		// Clubs and referers get an autoincrement id; the readers use only the name.
		return execSQL("CREATE TABLE " + TABLE_CLUBS
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT," + "name CHAR(50) NOT NULL);",
				getConnection(TABLE_CLUBS), "Tabelle " + TABLE_CLUBS + " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_CLUBS + " in der Datenbank");
	}

	private static boolean createTableReferers() {
		return execSQL("CREATE TABLE " + TABLE_REFERERS
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT," + "name CHAR(50) NOT NULL);",
				getConnection(TABLE_REFERERS), "Tabelle " + TABLE_REFERERS + " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_REFERERS + " in der Datenbank");
	}

	private static boolean createTableLicenseTypes() {
		// License types and bikes are stored as bare names without any key.
		return execSQL("CREATE TABLE " + TABLE_LICENSE_TYPES + " (name CHAR(25) NOT NULL);",
				getConnection(TABLE_LICENSE_TYPES),
				"Tabelle " + TABLE_LICENSE_TYPES + " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_LICENSE_TYPES + " in der Datenbank");
	}

	private static boolean createTableBikes() {
		return execSQL("CREATE TABLE " + TABLE_BIKES + " (name CHAR(25) NOT NULL);",
				getConnection(TABLE_BIKES), "Tabelle " + TABLE_BIKES + " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_BIKES + " in der Datenbank");
	}

	/**
	 * Creates 23 columns with the name as primary key. updateCompTables tests for fewer than 19
	 * and then adds five, so an 18-column file ends with the same 23.
	 */
	private static boolean createTableCompetition() {
		return execSQL("CREATE TABLE " + TABLE_COMPETITION 
				+ " (name CHAR(100) PRIMARY KEY NOT NULL,"							
				+ "championship CHAR(10)," 
				+ "description TEXT," 
				+ "club CHAR(50)," 
				+ "location CHAR(50)," 
				+ "date CHAR(10)," 
				+ "type CHAR(2)," 						
				+ "region CHAR(2)," 
				+ FIELD_START 			+ " CHAR(5)," 
				+ FIELD_TIME_IN_SECTION 	+ " INT," 
				+ FIELD_RULE 				+ " INT," 
				+ FIELD_PREDICTION 		+ " INT," 
				+ FIELD_U18ICON 			+ " CHAR(50)," 
				+ FIELD_PHONE 			+ " CHAR(20)," 
				+ FIELD_PHONERC 		+ " CHAR(20)," 
				+ FIELD_PHONEDL 			+ " CHAR(20)," 
				+ FIELD_FAV_TITLE1 		+ " CHAR(50)," 
				+ FIELD_FAV_TITLE2 		+ " CHAR(50)," 
				+ FIELD_SERVER 			+ " CHAR(20)," 
				+ FIELD_INSTANCE 			+ " CHAR(20)," 
				+ FIELD_VERSION 			+ " CHAR(10)," 
				+ FIELD_KEY 				+ " CHAR(100)," 
				+ FIELD_FAV_TITLE3 		+ " CHAR(50)"
				+ ");",
				getConnection(TABLE_COMPETITION), "Tabelle " + TABLE_COMPETITION
				+ " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_COMPETITION + " in der Datenbank");
	}


	private static boolean createTableScorings() {
		// The scoring id is a plain INT primary key supplied by addScoring; updateScoringId
		// changes it.
		return execSQL("CREATE TABLE " + TABLE_SCORINGS 
				+ " (id INT PRIMARY KEY NOT NULL," 
				+ "name CHAR(100) NOT NULL," 
				+ "short CHAR(10) NOT NULL,"
				+ "description TEXT,"
				+ "agerange CHAR(6)," 
				+ "icon CHAR(50)," 
				+ "points TEXT," 
				+ "classes TEXT," 
				+ "blockreg INT"
				+ ");", getConnection(TABLE_SCORINGS), "Tabelle " + TABLE_SCORINGS
				+ " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_SCORINGS + " in der Datenbank");
	}

	private static boolean createTableArbiters() {
		// The arbiter name is the primary key; loginValid and updateArbiter look rows up by it.
		return execSQL("CREATE TABLE " + TABLE_ARBITERS 
				+ " (name CHAR(25) PRIMARY KEY NOT NULL,"
				+ "password CHAR(25) NOT NULL," 
				+ "sections CHAR(52)," 
				+ "isMaster INT NOT NULL" 
				+ ");",
				getConnection(TABLE_ARBITERS), "Tabelle " + TABLE_ARBITERS + " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_ARBITERS + " in der Datenbank");
	}

	private static boolean createTableRiders() {
		// Creates 37 columns. updateChampTables adds nationality when it finds fewer than 37, so a
		// 36-column file is brought to the same width.
		return execSQL("CREATE TABLE " + TABLE_RIDERS 
				+ " (id INTEGER PRIMARY KEY," 
				+ "firstname CHAR(25) NOT NULL," 
				+ "lastname CHAR(25) NOT NULL," 
				+ "alias CHAR(25)," 
				+ "registered INT," 
				+ "displayoption INT," 
				+ "club CHAR(50)," 
				+ "scorings CHAR(50)," 
				+ "license CHAR(20)," 
				+ "licensetype CHAR(50)," 
				+ "uciid CHAR(20)," 
				+ "gender INT," 
				+ "birthdate CHAR(10)," 
				+ "yob INT," 
				+ "u18 INT," 
				+ "email CHAR(50),"
				+ "street CHAR(50)," 
				+ "zip CHAR(10)," 
				+ "city CHAR(25)," 
				+ "region CHAR(25)," 
				+ "country CHAR(25)," 
				+ "phone CHAR(20)," 
				+ "referer CHAR(50)," 
				+ "minder CHAR(50)," 
				+ "number INT," 
				+ "oldnumber INT," 
				+ "hasSigned INT," 
				+ "onlineRegistered INT," 
				+ "classid INT," 
				+ "blocked INT," 
				+ "team CHAR(50)," 
				+ "bike CHAR(50)," 
				+ "haselectric INT," 
				+ "ccm INT," 
				+ "wheel INT," 
				+ "note TEXT," 
				+ FIELD_RIDER_NATIONALITY + " CHAR(5));",
				getConnection(TABLE_RIDERS), "Tabelle " + TABLE_RIDERS + " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_RIDERS + " in der Datenbank");
	}

	private static boolean createTableSignatures() {
		// Signatures have no key, so several rows per id are possible; getSignature decodes the
		// first one returned.
		return execSQL("CREATE TABLE " + TABLE_SIGNATURES 
				+ " (id INT NOT NULL," 
				+ "signature BLOB);",
				getConnection(TABLE_SIGNATURES),
				"Tabelle " + TABLE_SIGNATURES + " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_SIGNATURES + " in der Datenbank");
	}

	private static boolean createTableDriverAtComp() {
		// Creates 7 columns; updateCompTables adds paidlate below 5 and onlinereg plus scoringinfo
		// below 7. Example: a 4-column file receives all three and ends at 7.
		return execSQL("CREATE TABLE " + TABLE_RIDER_AT_COMP 
				+ " (id INT PRIMARY KEY NOT NULL," 
				+ FIELD_STATUS + " INT," 
				+ FIELD_PAID + " REAL," 
				+ FIELD_PAID_LATE + " INT,"
				+ FIELD_START + " CHAR(10),"
				+ "onlinereg TEXT DEFAULT '',"
				+ "scoringinfo TEXT DEFAULT '');",
				getConnection(TABLE_RIDER_AT_COMP), "Tabelle " + TABLE_RIDER_AT_COMP
				+ " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_RIDER_AT_COMP + " in der Datenbank");
	}

	private static boolean createTableResults() {
		// One results row per rider id, enforced by the primary key, which addResults and
		// updateResults rely on.
		return execSQL("CREATE TABLE " + TABLE_RESULTS 
				+ " (id INT PRIMARY KEY NOT NULL,"
				+ "finishtimel1 CHAR(8)," 	// Ziel ohne PZ
				+ "finishtime CHAR(8)," 		// Ziel mit PZ
				+ "timeneeded INT,"			// Laufzeit nach MT
				+ "finalrank INT," 			// endgültiger Rang ohne PZ
				+ "penalty REAL," 
				+ FIELD_RESULTS_TIME_PENALTY1 	+ " REAL," 		// nur Zeitstraf
				+ FIELD_RESULTS_TIME_PENALTY  	+ " REAL," 		// Zeitstraf inkl. Überschreiten der MT
				+ "outreason INT);",			// Ausscheidungsgrund
				getConnection(TABLE_RESULTS), "Tabelle " + TABLE_RESULTS + " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_RESULTS + " in der Datenbank");
	}

	private static boolean createTableLapResults() {
		// Lap rows are keyed by nothing; a rider's lap is found by id plus lap.
		return execSQL("CREATE TABLE " + TABLE_LAP_RESULTS 
				+ " (id INT NOT NULL," 
				+ "lap INT," 						
				+ "points CHAR(80)"
				+ ");",
				getConnection(TABLE_LAP_RESULTS), "Tabelle " + TABLE_LAP_RESULTS
				+ " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_LAP_RESULTS + " in der Datenbank");
	}

	private static boolean createTableClasses() {
		// Creates 16 columns; updateChampTables adds isbambini when it counts fewer than 16.
		return execSQL("CREATE TABLE " + TABLE_CLASSES 
				+ " (id INT PRIMARY KEY NOT NULL,"
				+ "name CHAR(25)," 
				+ "short CHAR(5)," 
				+ "description TEXT," 
				+ "agerange CHAR(10)," 
				+ "ranges CHAR(25)," 
				+ "laps INT," 
				+ "start CHAR(5)," 
				+ "duration CHAR(5)," 						
				+ "ratingfactor REAL," 
				+ "color CHAR(3)," 
				+ "layout CHAR(4)," 
				+ "favorite INT," 
				+ "flayout CHAR(4)," 
				+ "sectionmask CHAR(40)," 
				+ FIELD_ISBAMBINI + " INT" 
				+ ");", getConnection(TABLE_CLASSES), "Tabelle " + TABLE_CLASSES + " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_CLASSES + " in der Datenbank");
	}

	private static boolean createTableSections() {
		// The autoincrement id lets migrateClubDB insert sections without an id, while addSection
		// writes explicit ids.
		return execSQL("CREATE TABLE " + TABLE_SECTIONS 
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name CHAR(25)," 
				+ "description TEXT,"
				+ "longitude REAL," 						 
				+ "latitude REAL," 
				+ "number INT" 
				+ ");", getConnection(TABLE_SECTIONS), "Tabelle " + TABLE_SECTIONS + " in der Datenbank erfolgreich angelegt",
				"Fehler beim Anlegen der Tabelle " + TABLE_SECTIONS + " in der Datenbank");
	}

	/**
	 * The bitwise | makes both the CREATE and the INSERT run even if one fails; true when at least
	 * one succeeded. The default row pairs positionally: empty championship, type mt, rule 2,
	 * timeinsection 90, karenz 20, timepenalty 1, tpfirstlap 0, missedsection 10, ages
	 * 12/18/30/45, clubpercent 100, seven zero payments, the euro sign as currency, and
	 * TrialLiveWKB.country upper-cased as nationality.
	 */
	private static boolean createTableSettings() {
		return false
				| execSQL("CREATE TABLE " + TABLE_SETTINGS 
						+ " (championship CHAR(10) NOT NULL,"
						+ FIELD_SETTINGS_TYPE + " CHAR(2)," 
						+ FIELD_SETTINGS_RULE + " INT," 
						+ FIELD_SETTINGS_TIME_IN_SECTION + " INT," 
						+ FIELD_SETTINGS_KARENZ + " INT," 
						+ FIELD_SETTINGS_TIME_PENALTY + " REAL," 
						+ FIELD_SETTINGS_TP_FIRST_LAP + " INT," 		// auf welcher Runde wird Zeitstr. ignoriert
						+ FIELD_SETTINGS_MISSED_SECTION + " INT," 
						+ FIELD_SETTINGS_JUNIOR_AGE + " INT," 
						+ FIELD_SETTINGS_ADULT_AGE + " INT," 
						+ FIELD_SETTINGS_SENIOR_AGE + " INT," 
						+ FIELD_SETTINGS_VETERAN_AGE + " INT," 
						+ FIELD_SETTINGS_CLUB_PERCENT + " INT," 
						+ FIELD_SETTINGS_PER_DAY + " REAL," 
						+ FIELD_SETTINGS_PER_DAY_YOUTH + " REAL," 
						+ FIELD_SETTINGS_PER_DAY_BAMBINI + " REAL," 
						+ FIELD_SETTINGS_PER_DAY_MINDER + " REAL," 
						+ FIELD_SETTINGS_PER_DAY_LATE + " REAL," 
						+ FIELD_SETTINGS_PER_DAY_GUEST + " REAL," 
						+ FIELD_SETTINGS_PER_DAY_GUEST_YOUTH + " REAL," 
						+ FIELD_SETTINGS_CURRENCY + " CHAR(10)," 
						+ FIELD_RIDER_NATIONALITY + " CHAR(5)" 
						+ ");",
						getConnection(TABLE_SETTINGS), "Tabelle " + TABLE_SETTINGS + " in der Datenbank erfolgreich angelegt",
						"Fehler beim Anlegen der Tabelle " + TABLE_SETTINGS + " in der Datenbank")
				| execSQL("INSERT INTO " + TABLE_SETTINGS 
						+ " (championship,"
						+ FIELD_SETTINGS_TYPE + ","
						+ FIELD_SETTINGS_RULE + ","
						+ FIELD_SETTINGS_TIME_IN_SECTION + ","
						+ FIELD_SETTINGS_KARENZ + ","
						+ FIELD_SETTINGS_TIME_PENALTY + ","
						+ FIELD_SETTINGS_TP_FIRST_LAP + ","
						+ FIELD_SETTINGS_MISSED_SECTION + ","
						+ FIELD_SETTINGS_JUNIOR_AGE + ","
						+ FIELD_SETTINGS_ADULT_AGE + ","
						+ FIELD_SETTINGS_SENIOR_AGE + ","
						+ FIELD_SETTINGS_VETERAN_AGE + ","
						+ FIELD_SETTINGS_CLUB_PERCENT + ","
						+ FIELD_SETTINGS_PER_DAY + ","
						+ FIELD_SETTINGS_PER_DAY_YOUTH + ","
						+ FIELD_SETTINGS_PER_DAY_BAMBINI + ","
						+ FIELD_SETTINGS_PER_DAY_MINDER + ","
						+ FIELD_SETTINGS_PER_DAY_LATE + ","
						+ FIELD_SETTINGS_PER_DAY_GUEST + ","
						+ FIELD_SETTINGS_PER_DAY_GUEST_YOUTH + ","
						+ FIELD_SETTINGS_CURRENCY + ","
						+ FIELD_SETTINGS_DEFAULT_NAT + ")"
						+ " VALUES (" 
						+ "'','mt',2,90,20,1,0,10,12,18,30,45,100,0,0,0,0,0,0,0,'\u20ac','" + TrialLiveWKB.country.toUpperCase() + "');",
						getConnection(TABLE_SETTINGS), "Defaultsettings erfolgreich hinzugef\u00fcgt",
						"Fehler beim Hinzuf\u00fcgen der Defaultsettings");					
	}

	/**
	 * The non-short-circuit & runs every create even after a failure; true only if all succeeded.
	 * Each create fetches its connection through getConnection, so dbChampionship must already be
	 * set.
	 */
	private static boolean createTables() {
		return true
				& createTableClubs()
				& createTableReferers()
				& createTableBikes()
				& createTableClasses()
				& createTableRiders()
				& createTableSettings()
				& createTableLicenseTypes()
				& createTableSignatures()
				;
	}
	/**
	 * Same all-run pattern for the competition tables, which getConnection sends to dbComp.
	 */
	private static boolean createCompTables() {
		return true 
				& createTableCompetition()
				& createTableScorings()
				& createTableDriverAtComp() 
				& createTableResults() 
				& createTableLapResults() 
				& createTableArbiters() 
				& createTableSections()
				;
	}	

	// DB connect Methoden

	/**
	 * transport sections fields from club db to comp db
	 *
	 */
	private static boolean migrateClubDB(final String club) {
		// Copies the sections of a per-club database into the competition database's sections
		// table.
		Connection connectionComp = null;
		boolean ret = false;
		final String absFileName = TrialLiveWKB.getClubFilename(club) + ".db";

		try {
			// first try the competition folder
			String file = TrialLiveWKB.competitionPath + File.separator + TrialLiveWKB.compName +  File.separator + absFileName;
			final File testDir = new File(file);
			if (!testDir.exists()){		
				// otherwise the competition base folder
				file = TrialLiveWKB.competitionPath + File.separator + absFileName;
			}
			final String url = "jdbc:sqlite:" + file;
			Class.forName("org.sqlite.JDBC");

			// No club file means nothing to copy; that case is the only one that returns true,
			// while a completed copy leaves the result false.
			if (!new File(file).exists()) {// nix zu exportieren
				ret = true;
			}
			else {
				connectionComp = DriverManager.getConnection(url);
				Statement s = getStatement(connectionComp);				
				String fields = "";
				String values = "";
				// The source query is opened before the target table is created, and the copy
				// below uses the target connection separately.
				ResultSet rs = s.executeQuery("SELECT *" + " FROM " + TABLE_SECTIONS + ";");				
				//create fields
				createTableSections();
				fields = " (" 
						+ "name,"  
						+ "description," 
						+ "longitude,"  
						+ "latitude," 
						+ "number)";

				// Ergebnis Zeile für Zeile auslesen und in die Veranstaltungsdatenbank schreiben
				Statement target = getStatement(getConnection(TABLE_SECTIONS));
				while (rs.next()) {
					// alle Felder auslesen und speichern
					values = "'" + escapeText(rs.getString(2)) + "'," 
							+ "'" + escapeText(rs.getString(3)) + "'," 
							+ rs.getFloat(4) + ","
							+ rs.getFloat(5) + ","
							+ rs.getInt(6);
					target.executeUpdate("INSERT INTO " + TABLE_SECTIONS + fields + " VALUES (" + values + ")");
				}
				target.close();
				connectionComp.close();
				s.close();
				// Only the copy in the competition folder is deleted after a copy; a file found in
				// the base folder is left as it is.
				if (testDir.exists()){	
					testDir.delete();
				}	
			}
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Verbinden zur Datenbank " + absFileName, e);
		}

		return ret;
	}

	/**
	 * Opens comp.db in folderName and stores the connection in dbComp. For a new file, SQLite
	 * creates it on connect, getStatementNew prepares it and all competition tables are built; the
	 * result is true only if every create worked. For an existing file the schema is upgraded and
	 * the result only says whether a connection exists.
	 */
	static boolean connectCompDB(final String folderName) {
		boolean ret = false;
		try {
			final String file = folderName + File.separator + DBHandler.DB_COMP;	
			// create the driver instance
			final String url = "jdbc:sqlite:" + file;
			// Loads the SQLite JDBC driver class so DriverManager can resolve the jdbc:sqlite URL.
			Class.forName("org.sqlite.JDBC");

			if (!new File(file).exists()){
				DBHandler.dbComp = DriverManager.getConnection(url);
				// A new file goes through getStatementNew, which runs the second and third
				// configured lines instead of the first and second used everywhere else.
				Statement st = DBHandler.getStatementNew(DBHandler.dbComp);
				ret = DBHandler.createCompTables(); 
				st.close();
			} else {
				DBHandler.dbComp = DriverManager.getConnection(url);
				if (dbComp != null) {
					DBHandler.updateCompTables(DBHandler.dbComp);
				}
				ret = (DBHandler.dbComp != null);
			}
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Verbinden zur Datenbank " + DBHandler.DB_COMP, e);
		}

		return ret;
	}

	/**
	 * Mirror of connectCompDB for champ.db: a new file gets the championship tables, an existing
	 * one goes through updateChampTables. It must run before any championship table is read or
	 * written.
	 */
	static boolean connectChampionshipDB(final String folderName) {
		boolean ret = false;
		try {
			final String file = folderName + File.separator + DBHandler.DB_CHAMPIONSHIP;
			// create the driver instance
			final String url = "jdbc:sqlite:" + file;
			Class.forName("org.sqlite.JDBC");

			if (!new File(file).exists()){
				DBHandler.dbChampionship = DriverManager.getConnection(url);
				Statement st = DBHandler.getStatementNew(DBHandler.dbChampionship);
				ret = DBHandler.createTables();
				st.close();
			} else {
				DBHandler.dbChampionship = DriverManager.getConnection(url);
                DBHandler.updateChampTables(DBHandler.dbChampionship);
				ret = (DBHandler.dbChampionship != null);
			}
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Verbinden zur Datenbank " + DBHandler.DB_CHAMPIONSHIP, e);
		}

		return ret;
	}

	/**
	 * Closes both connections if set. If closing dbComp throws, the championship connection stays
	 * open, and neither field is reset to null.
	 */
	static void disconnectComp() {

		// Verbindung schließen, sofern geöffnet
		try {
			if (DBHandler.dbComp != null) {
				DBHandler.dbComp.close();
			}
			if (DBHandler.dbChampionship != null) {
				DBHandler.dbChampionship.close();
			}
		} catch (SQLException e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Schlie\u00dfen der Datenbankverbindungen", e);
		}
	}

	/**
	 * Eight named tables map to the championship connection; every other name, including an
	 * unknown one, goes to dbComp. A null table name throws.
	 */
	private static Connection getConnection(String table) {
		if (table.equals(DBHandler.TABLE_REFERERS) 
				|| table.equals(DBHandler.TABLE_BIKES)
				|| table.equals(DBHandler.TABLE_CLUBS) 
				|| table.equals(DBHandler.TABLE_CLASSES)
				|| table.equals(DBHandler.TABLE_RIDERS) 
				|| table.equals(DBHandler.TABLE_SETTINGS)
				|| table.equals(DBHandler.TABLE_LICENSE_TYPES)
				|| table.equals(DBHandler.TABLE_SIGNATURES)) {
			return DBHandler.dbChampionship;
		}

		return DBHandler.dbComp;
	}

	/**
	 * Every statement used by the readers and writers comes from here, so the two statements held
	 * in TrialLiveWKB.keyFirstLine and keySecondLine run again on the connection each time; both
	 * must be valid for executeUpdate.
	 */
	private static Statement getStatement(final Connection c) throws SQLException {		
		Statement statement = c.createStatement();
		statement.executeUpdate(TrialLiveWKB.keyFirstLine);
		statement.executeUpdate(TrialLiveWKB.keySecondLine);
		return statement;
	}

	/**
	 * Used only right after a new database file is created; it runs keySecondLine and keyThirdLine
	 * on the fresh connection.
	 */
	private static Statement getStatementNew(final Connection c) throws SQLException {		
		final Statement statement = c.createStatement();
		statement.executeUpdate(TrialLiveWKB.keySecondLine);
		statement.executeUpdate(TrialLiveWKB.keyThirdLine);
		return statement;
	}

	/*
	 * alle Startnummern der angegebenen Klasse auslesen
	 * wird von der Anmeldemaske benoetigt
	 */
	static ArrayList<Integer> getStartnumbers(final int classId){
		// Returns the start numbers of all riders with the given class id, including zeros and
		// rows with negative ids. Unlike the other readers it does not create a missing riders
		// table and returns an empty list instead. Only SQLExceptions are caught.
		ArrayList<Integer> ret = new ArrayList<Integer>();

		try {
			final Statement s = getStatement(DBHandler.dbChampionship);

			// Abfrage ob die Tabelle existiert
			ResultSet rs = s.executeQuery(
					"SELECT name FROM sqlite_master WHERE type='table' AND name='" + DBHandler.TABLE_RIDERS + "';");
			if (!rs.next()) {
				rs.close();
				s.close();
				return ret;
			}
			rs.close();

			// Startnummern holen
			rs = s.executeQuery("SELECT number FROM " + DBHandler.TABLE_RIDERS + " WHERE classid=" + classId + ";");

			while (rs.next()) {
				ret.add(rs.getInt("number"));
			}
			rs.close();
			s.close();

		} catch (SQLException e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Lesen der Startnummern f\u00fcr Klasse " + classId, e);
		}

		return ret;
	}

	/*
	 * prüft, ob der Login gültig ist
	 * 
	 * @param name Punktrichtername
	 * @param password Passwort
	 * @param isMaster angeforderte Berechtigung
	 * 
	 * @return true, falls gueltig
	 */
	static Boolean loginValid(final String name, final String password, final Boolean isMaster) {
		// Checks an arbiter's name and password against the arbiters table; a master request also
		// needs the stored isMaster flag.
		Boolean ret = false;		

		try {
			Statement s = getStatement(DBHandler.dbComp);

			// Abfrage ob die Tabellen existieren
			ResultSet rs = s.executeQuery(
					"SELECT name FROM sqlite_master WHERE type='table' AND name='" + DBHandler.TABLE_ARBITERS + "';");
			// A missing arbiters table means no login can succeed, so it returns false without
			// creating the table.
			if (!rs.next()) {
				rs.close();
				s.close();
				return false;
			}
			rs.close();

			rs = s.executeQuery(
					"SELECT * FROM " + DBHandler.TABLE_ARBITERS + " WHERE name='" + name.replace("'", "''") + "';");
			// Name is the primary key, so at most one row matches. The password comparison is
			// exact and case-sensitive; an unknown name leaves false.
			while (rs.next()) {
				// Unboxing a null isMaster or a NULL stored password throws inside the try, which
				// the catch logs, leaving the result false.
				if (isMaster)
					ret = (rs.getString("password").equals(password) && rs.getBoolean("isMaster"));
				else
					ret = (rs.getString("password").equals(password));
			}

			rs.close();
			s.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Pr\u00fcfen des Logins", e);
		}
		return ret;
	}

	/**
	 * @param s Connection to DB
	 */
	static void updateChampTables(final Connection s) {
		// check and add additional fields in CLASSES and DRIVER if needed
		try {
			// Upgrades an existing championship file in place by comparing column counts with the
			// current schema and adding what is missing.
			Statement statement = getStatement(s);
			// Abfrage ob Felder existieren, ansonsten hinzufügen

			ResultSet rs = statement.executeQuery("SELECT * FROM " + DBHandler.TABLE_RIDERS + ";");
			if (rs != null) {
				ResultSetMetaData metaData = rs.getMetaData();
				// A riders table narrower than 37 columns first gets an old secondclassid column
				// renamed to blocked, if present, and then the nationality column.
				if (metaData.getColumnCount() < 37) {
					boolean found = false;
					for (int i = 1; i < metaData.getColumnCount(); ++i) {
						if (metaData.getColumnName(i).equals("secondclassid")) {
							found = true;
							break;
						}
					}
					if (found) {
						statement.execute("ALTER TABLE " + DBHandler.TABLE_RIDERS + " RENAME COLUMN secondclassid TO "
								+ DBHandler.FIELD_BLOCKED + ";");
					}
					statement.execute("ALTER TABLE " + DBHandler.TABLE_RIDERS + 
							" ADD COLUMN " + DBHandler.FIELD_RIDER_NATIONALITY + " CHAR(5) DEFAULT '';");
				}
			}
			rs.close();

			rs = statement
					.executeQuery("SELECT * FROM " + DBHandler.TABLE_SETTINGS + ";");
			if (rs != null) {
				ResultSetMetaData metaData = rs.getMetaData();
				// Example: an 18-column settings table without perDayBambini receives the bambini,
				// minder and late columns plus nationality, ending at the 22 columns that
				// createTableSettings builds.
				if (metaData.getColumnCount() < 22) {
					boolean isBambini = false;
					for (int i = 1; i < metaData.getColumnCount(); ++i) {
						if (metaData.getColumnName(i).equals("perDayBambini")) {
							isBambini = true;
							break;
						}
					}

					boolean found = false;
					for (int i = 1; i < metaData.getColumnCount(); ++i) {
						if (metaData.getColumnName(i).equals("clubfree")) {
							found = true;
							break;
						}
					}
					// An older clubfree column is renamed to clubpercent and its values remapped:
					// 0 becomes 100 and then 1 becomes 0. The order matters, because running the
					// second step first would turn those rows into 0 and the first step would then
					// make them 100.
					if (found) {
						statement.execute("ALTER TABLE " + DBHandler.TABLE_SETTINGS + " RENAME COLUMN clubfree TO "
								+ DBHandler.FIELD_SETTINGS_CLUB_PERCENT + ";");

						// convert it to percent if needed
						statement.execute("UPDATE " + DBHandler.TABLE_SETTINGS + " SET "
								+ DBHandler.FIELD_SETTINGS_CLUB_PERCENT + "=100 WHERE "
								+ DBHandler.FIELD_SETTINGS_CLUB_PERCENT + "=0;");
						statement.execute("UPDATE " + DBHandler.TABLE_SETTINGS + " SET "
								+ DBHandler.FIELD_SETTINGS_CLUB_PERCENT + "=0 WHERE "
								+ DBHandler.FIELD_SETTINGS_CLUB_PERCENT + "=1;");
					}
					if (!isBambini) {
						statement.execute("ALTER TABLE " + DBHandler.TABLE_SETTINGS 
								+ " ADD COLUMN " + DBHandler.FIELD_SETTINGS_PER_DAY_BAMBINI + " REAL DEFAULT 0;");
						statement.execute("ALTER TABLE " + DBHandler.TABLE_SETTINGS 
								+ " ADD COLUMN " + DBHandler.FIELD_SETTINGS_PER_DAY_MINDER + " REAL DEFAULT 0;");
						statement.execute("ALTER TABLE " + DBHandler.TABLE_SETTINGS 
								+ " ADD COLUMN " + DBHandler.FIELD_SETTINGS_PER_DAY_LATE + " REAL DEFAULT 0;");
					}
					statement.execute("ALTER TABLE " + DBHandler.TABLE_SETTINGS 
							+ " ADD COLUMN " + DBHandler.FIELD_RIDER_NATIONALITY + " CHAR(5) DEFAULT '';");
				}
			}
			rs.close();

			rs = statement.executeQuery("SELECT * FROM " + DBHandler.TABLE_CLASSES + ";");
			if (rs != null) {
				ResultSetMetaData metaData = rs.getMetaData();
				// Classes narrower than 16 columns get isbambini without a default, so old rows
				// read as NULL, which getClasses treats as false.
				if (metaData.getColumnCount() < 16) {
					statement.execute("ALTER TABLE " + DBHandler.TABLE_CLASSES 
							+ " ADD COLUMN " + DBHandler.FIELD_ISBAMBINI + " INT;");
				}
			}
			rs.close();

			statement.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Aktualisieren der Tabelle " + DBHandler.TABLE_SETTINGS, e);
		}
	}
	
	static void updateCompTables(final Connection s) {
		// check and add additional fields in DRIVERATCOMP if needed
		try {
			// Upgrades an existing competition file and, when the sections table is missing,
			// migrates sections from the club database.
			Statement statement = getStatement(s);

			// Abfrage ob Felder existieren, ansonsten hinzufuegen

			ResultSet rs = statement.executeQuery("SELECT * FROM " 
					+ DBHandler.TABLE_RIDER_AT_COMP + ";");
			if (rs != null) {
				ResultSetMetaData metaData = rs.getMetaData();
				// Both checks use the count read once before any ALTER. Example: a 4-column table
				// satisfies both and gains three columns, ending at 7.
				if (metaData.getColumnCount() < 5) {
					statement.execute("ALTER TABLE " + DBHandler.TABLE_RIDER_AT_COMP 
							+ " ADD COLUMN " + DBHandler.FIELD_PAID_LATE + " INT DEFAULT 0;");
				}
				if (metaData.getColumnCount() < 7) {
					statement.execute("ALTER TABLE " + DBHandler.TABLE_RIDER_AT_COMP + " ADD COLUMN onlinereg TEXT DEFAULT '';");
					statement.execute("ALTER TABLE " + DBHandler.TABLE_RIDER_AT_COMP + " ADD COLUMN scoringinfo TEXT DEFAULT '';");
				}
			}
			rs.close();

			rs = statement.executeQuery("SELECT * FROM " 
					+ DBHandler.TABLE_COMPETITION + ";");
			if (rs != null) {
				ResultSetMetaData metaData = rs.getMetaData();
				// A competition table with fewer than 19 columns receives version, server,
				// instance, key and the third favorite title, all defaulting to ''.
				if (metaData.getColumnCount() < 19) {
					statement.execute("ALTER TABLE " + DBHandler.TABLE_COMPETITION
							+ " ADD COLUMN " + DBHandler.FIELD_VERSION + " CHAR(10) DEFAULT '';");
					statement.execute("ALTER TABLE " + DBHandler.TABLE_COMPETITION 
							+ " ADD COLUMN " + DBHandler.FIELD_SERVER + " CHAR(20) DEFAULT '';");
					statement.execute("ALTER TABLE " + DBHandler.TABLE_COMPETITION
							+ " ADD COLUMN " + DBHandler.FIELD_INSTANCE + " CHAR(20) DEFAULT '';");
					statement.execute("ALTER TABLE " + DBHandler.TABLE_COMPETITION 
							+ " ADD COLUMN " + DBHandler.FIELD_KEY + " CHAR(100) DEFAULT '';");
					statement.execute("ALTER TABLE " + DBHandler.TABLE_COMPETITION 
							+ " ADD COLUMN " + DBHandler.FIELD_FAV_TITLE3 + " CHAR(50) DEFAULT '';");
				}
			}
			rs.close();

            // missing sections table?
            final DatabaseMetaData meta = s.getMetaData();
            if (meta != null) {
                final ResultSet compTables = meta.getTables(null, null, "%", null);
                if (compTables != null) {
                    boolean foundSections = false;
                    while (compTables.next()) {
                        // Column 3 of DatabaseMetaData.getTables is the table name; the scan stops
                        // at the first match.
                        if (compTables.getString(3).equals(TABLE_SECTIONS)) {
                            foundSections = true;
                            break;
                        }
                    }

                    compTables.close();

                    // sections table is missing -> migrate from club db
                    if (!foundSections) {
                        // The club column of the competition query is passed to migrateClubDB to
                        // find the club database file.
                        final ResultSet rs2 = statement.executeQuery("SELECT * FROM " + TABLE_COMPETITION + ";");
                        migrateClubDB(rs2.getString("club"));
                        rs2.close();
                    }
                }
            }

			statement.close();
		} catch (Exception e) {
			TrialLiveUtil.logError("DBHandler", "Fehler beim Aktualisieren der Tabelle " + DBHandler.TABLE_RIDER_AT_COMP, e);
			// On any failure both database files in the competition folder are decoded and
			// rewritten in place by decompressDB, and then the whole upgrade is retried on the
			// same connection.
			decompressDB(DB_COMP, Paths.get(TrialLiveWKB.competitionPath + File.separator + TrialLiveWKB.compName + File.separator + DB_COMP));
			decompressDB(DB_CHAMPIONSHIP, Paths.get(TrialLiveWKB.competitionPath + File.separator + TrialLiveWKB.compName + File.separator + DB_CHAMPIONSHIP));
			updateCompTables(s);
		}
	}

	/**
	 * Reads the whole file, decodes it as URL-safe Base64, passes the bytes to
	 * Compression.decompress and writes the result back over the same file. Only IOException is
	 * caught; invalid Base64 makes the decoder throw IllegalArgumentException to the caller.
	 */
	private static void decompressDB(final String db, final Path path) {
		try {
			final byte[] input = Files.readAllBytes(path);
			final byte[] decompressed = Compression.decompress(Base64.getUrlDecoder().decode(input));
			final FileOutputStream out = new FileOutputStream(path.toFile());
			out.write(decompressed);
			out.close();
		} catch (IOException e) {
			TrialLiveUtil.logError("TLdb", "Fehler beim Abspeichern der Datenbank " + db, e);
		}

	}
}
