/*
 * Reads the program's CSV master data (clubs, referers, license types and bikes) from the data
 * directory, and imports a participant list or external results that the user picks into the
 * current competition. The clubs, license types and bikes loaders follow one pattern: if the
 * working file is missing they copy a bundled default from the configuration directory, and then
 * they read that file. The three loaders built on headings (clubs, referers and bikes) take the
 * first line as column headings and pass each row's name value to TrialLiveWKB. importData asks
 * for a file and whether existing data is to be replaced, clears that data on YES, and then hands
 * the file to importParticipantData or importResults. Read and copy errors are logged and stop the
 * current read early; they are not rethrown.
 */
package de.bellerel.triallivewkb;

import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Diese Klasse stellt Funktionen zum Import aller wichtigen in TrialLiveWKB benutzten Daten bereit.
 */
class Import
{
	/**
	 * Fills the club list from clubs.csv, which needs a heading row with a "Name" column; every
	 * other column is ignored.
	 */
	static void loadClubs()
	{
		// Sum of the values returned by addClub, shown only in debug output.
		int lineNumber = 0;
		String content = "";
		String dataFileName = TrialLiveWKB.dataDir + File.separator + "clubs.csv";
		File dataFile = new File(dataFileName);
		// Wenn noch keine Daten da sind, aus den dem Programm beiliegenden Daten übernehmen
		if (!dataFile.exists())
		{
			// The fallback file is chosen by country, as clubs_<country>.csv, and dataFile is
			// switched to it, so this run reads the bundled file directly even when the copy below
			// fails.
			String defaultDataFile = TrialLiveWKB.confDataDir + File.separator + "clubs_" + TrialLiveWKB.country + ".csv";
			dataFile = new File(defaultDataFile);	
			try
			{
				// The copy puts a working file into dataDir, so later runs read that file instead
				// of the default.
				Files.copy(Paths.get(defaultDataFile), Paths.get(dataFileName), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e)
			{
				TrialLiveUtil.logError("Import", "Kann Datei " + defaultDataFile + " nicht nach " + dataFileName + " kopieren", e);
			}
		}
		if (dataFile.exists() && dataFile.isFile())
		{
			try
			{
				BufferedReader in = new BufferedReader(new FileReader(dataFile, StandardCharsets.UTF_8));
				// first line: headings
				content = in.readLine();
				// An empty file imports nothing; the reader has to be closed by hand on every
				// early return because no try-with-resources is used.
				if (content == null) 
				{
					in.close();
					return;
				}
				String[] contentSplit = content.split(";");
				// FileReader leaves a UTF-8 byte order mark as U+FEFF at the start of the first
				// heading; removing it lets a first column named "Name" still match.
				if (contentSplit[0].startsWith("\uFEFF"))
				{
					contentSplit[0] = contentSplit[0].substring(1);
				}
				// Get all the lines
				content = in.readLine();
				// A file with a heading row but no data rows adds no clubs.
				if (content == null)
				{
					in.close();
					return;
				}
				while (content != null)
				{
					// Quoted line: strip outer quotes and unescape doubled quotes
					if (content.contains("\"\""))
					{
						// Only a row that contains a doubled quote is unwrapped: for "a;""b""" the
						// first character and everything from the last quote on are cut off,
						// giving a;""b"", and the doubled quotes then become single ones, giving
						// a;"b". Other rows stay untouched.
						content = content.substring(1, content.lastIndexOf("\"")).replace("\"\"", "\"");
					}
					String rowClubName = "";
					String[] cellValues = content.split(";");
					for (int i = 0; i < cellValues.length; i++)
					{
						// Empty headings are skipped; if several columns are headed "Name", the
						// last one wins.
						if (contentSplit[i].length() > 0)
						{
							switch (contentSplit[i])
							{
							case "Name" :
							{
								rowClubName = cellValues[i];
								break;
							}
							default :			// do nothing
							}
						}
					}
					// Called once per data row, even when no Name cell was found, in which case an
					// empty name is passed.
					lineNumber += TrialLiveWKB.addClub(rowClubName);
					content = in.readLine();
				}
				in.close();			
			}	catch (IOException e)
			{
				TrialLiveUtil.logError("Import", "Fehler beim Einlesen der Club Daten", e);
			}
			if (TrialLiveWKB.debugTL)
			{
				System.out.println("Added "  + lineNumber + " Clubs into DB");
			}
		}
		else
		{
			TrialLiveUtil.writeLog("Import", "Datei " + dataFile.getName() + " existiert nicht");			
		}
	}
	
	// Import der Referer-Daten aus dem DataDir
	public static void loadReferers()
	{
		int lineNumber = 0;
		String content = "";
		String dataFileName = TrialLiveWKB.dataDir + File.separator + "referers.csv";
		File dataFile = new File(dataFileName);
		// Unlike the other loaders, no default is copied when referers.csv is missing; only a log
		// entry is written.
		if (dataFile.exists() && dataFile.isFile())
		{
			try
			{
				BufferedReader in = new BufferedReader(new FileReader(dataFile, StandardCharsets.UTF_8));
				// first line: heading
				content = in.readLine();
				if (content == null) 
				{
					in.close();
					return;
				}
				String[] contentSplit = content.split(";");
				if (contentSplit[0].startsWith("\uFEFF"))
				{
					contentSplit[0] = contentSplit[0].substring(1);
				}
				// Get all the lines
				content = in.readLine();
				if (content == null)
				{
					in.close();
					return;
				}
				while (content != null)
				{
					// Quoted line: strip outer quotes and unescape doubled quotes
					if (content.contains("\"\""))
					{
						content = content.substring(1, content.lastIndexOf("\"")).replace("\"\"", "\"");
					}
					String[] cellValues = content.split(";");
					String refererName = "";
					// Walks the headings rather than the cells, so a row shorter than the heading
					// row gives an empty name; any heading ending in "Name" matches, and the last
					// match wins.
					for (int i = 0; i < contentSplit.length; i++)
					{
						if (contentSplit[i].endsWith("Name"))
						{
							refererName = i < cellValues.length ? cellValues[i] : "";
						}
					}
					// Each data row leads to one addReferer call, even with an empty name.
					lineNumber += TrialLiveWKB.addReferer(refererName);
					content = in.readLine();
				}
				in.close();			
			}	catch (IOException e)
			{
				TrialLiveUtil.logError("Import", "Fehler beim Einlesen der Bewerber Daten", e);
			}
			if (TrialLiveWKB.debugTL)
			{
				System.out.println("Loaded "  + lineNumber + " Referers into DB");
			}
		}
		else
		{
			TrialLiveUtil.writeLog("Import", "Datei " + dataFile.getName() + " existiert nicht");			
		}
	}
	
	/**
	 * Returns the license type names from lictypes.csv in file order, one per non-empty line, with
	 * no heading row. Duplicates are kept, and a missing or unreadable file yields an empty or
	 * partial list.
	 */
	public static ArrayList<String> loadLicenseTypes()
	{
		ArrayList<String> lics = new ArrayList<String>();
		String content = "";
		String dataFileName = TrialLiveWKB.dataDir + File.separator + "lictypes.csv";
		File dataFile = new File(dataFileName);
		// Wenn noch keine Daten da sind, aus den default-Daten übernehmen
		if (!dataFile.exists())
		{			
			// The fallback is chosen by country, as lictypes_<country>.csv, and is read directly
			// in this run whether or not the copy succeeds.
			String defaultDataFile = TrialLiveWKB.confDataDir + File.separator + "lictypes_" + TrialLiveWKB.country + ".csv";
			dataFile = new File(defaultDataFile);	
			try
			{
				Files.copy(Paths.get(defaultDataFile), Paths.get(dataFileName), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e)
			{				
				TrialLiveUtil.logError("Import", "Kann Datei " + defaultDataFile + " nicht nach " + dataFileName + " kopieren", e);
			}
		}

		if (dataFile.exists() && dataFile.isFile())
		{
			try
			{
				BufferedReader in = new BufferedReader(new FileReader(dataFile, StandardCharsets.UTF_8));
				// every line contains only the type itself
				content = in.readLine();
				// Only the first line can carry a byte order mark, so it is stripped once before
				// the loop.
				if (content != null) 
				{					
					// Strip off BOM
					if (content.startsWith("\uFEFF"))
					{
						content = content.substring(1);
					}
					while (content != null)
					{
						// Blank lines are skipped and do not end the list.
						if (content.length() > 0)
						{
							// Quoted line: strip outer quotes and unescape doubled quotes
							if (content.contains("\"\""))
							{
								content = content.substring(1, content.lastIndexOf("\"")).replace("\"\"", "\"");
							}
							lics.add(content);
							if (TrialLiveWKB.debugTL)
							{
								TrialLiveUtil.writeLog("Import", "Lizenztyp " + content + " importiert");
							}
						}
						content = in.readLine();
					}
				}
				in.close();			
			}	catch (IOException e)
			{
				TrialLiveUtil.logError("Import", "Fehler beim Einlesen der Lizenztypen", e);
			}
		}
		else
		{
			TrialLiveUtil.writeLog("Import", "Datei " + dataFile.getName() + " existiert nicht");			
		}
		return lics;
	}
	
	// Import der Bikes-Daten aus dem DataDir
	public static void loadBikes()
	{
		int lineNumber = 0;
		String content = "";
		String dataFileName = TrialLiveWKB.dataDir + File.separator + "bikes.csv";
		File dataFile = new File(dataFileName);
		// Wenn noch keine Daten da sind, aus den default-Daten übernehmen
		if (!dataFile.exists())
		{
			// The bundled bike list is the same for every country, unlike the club and license
			// type defaults.
			String defaultDataFile = TrialLiveWKB.confDataDir + File.separator + "bikes.csv";
			dataFile = new File(defaultDataFile);
			try
			{
				Files.copy(Paths.get(defaultDataFile), Paths.get(dataFileName), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e)
			{

				TrialLiveUtil.logError("Import", "Kann Datei " + defaultDataFile + " nicht nach " + dataFileName + " kopieren", e);
			}
		}
		if (dataFile.exists() && dataFile.isFile())
		{
			try
			{
				BufferedReader in = new BufferedReader(new FileReader(dataFile, StandardCharsets.UTF_8));
				content = in.readLine();
				if (content == null) 
				{
					in.close();
					return;
				}
				String[] contentSplit = content.split(";");
				if (contentSplit[0].startsWith("\uFEFF"))
				{
					contentSplit[0] = contentSplit[0].substring(1);
				}
				// Get all the lines
				content = in.readLine();
				if (content == null)
				{
					in.close();
					return;
				}
				while (content != null)
				{
					// Quoted line: strip outer quotes and unescape doubled quotes
					if (content.contains("\"\""))
					{
						content = content.substring(1, content.lastIndexOf("\"")).replace("\"\"", "\"");
					}
					String[] cellValues = content.split(";");
					String rowBikeName = "";
					// Only the "Name" column matters; empty headings are skipped and a later
					// "Name" column overrides an earlier one.
					for (int i = 0; i < cellValues.length; i++)
					{
						if (contentSplit[i].length() > 0)
						{
							switch (contentSplit[i])
							{
							case "Name" :
							{
								rowBikeName = cellValues[i];
								break;
							}
							default: // Spalte ohne Bedeutung für TrialLive
							}
						}
					}
					// One addBike call per data row, with an empty name when the row has no Name
					// cell.
					lineNumber += TrialLiveWKB.addBike(rowBikeName);
					content = in.readLine();
				}
				in.close();			
			}	catch (IOException e)
			{
				TrialLiveUtil.logError("Import", "Fehler beim Einlesen der Motorradmarken", e);
			}
			if (TrialLiveWKB.debugTL)
			{
				System.out.println("Loaded " + lineNumber + " Bikes into DB");
			}
		}
		else
		{
			TrialLiveUtil.writeLog("Import", "Datei " + dataFile.getName() + " existiert nicht");			
		}
	}
	
	// Import von Daten in den Veranstaltungsordner
	public static void importData(Container parent, boolean pbResults)
	{
		// Opens the chooser in the exports directory, shows only files that TextfileFilter
		// accepts, and allows single files only.
		JFileChooser chooser = new JFileChooser(TrialLiveWKB.exportsDir);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		JFileChooser.setDefaultLocale(TrialLiveWKB.currentLocale);
		chooser.setDialogTitle(TrialLiveWKB.appTitle);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.addChoosableFileFilter(new TextfileFilter());
		chooser.setAcceptAllFileFilterUsed(false);
		int returnVal = chooser.showDialog(parent, TrialLiveWKB.messages.getString("UICompetition.import"));
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File selectedFile = chooser.getSelectedFile();

			// Ask whether existing data shall be replaced
			int outcome = JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB, (pbResults ? "Ergebnisse ersetzen ?" : TrialLiveWKB.messages.getString("UICompetition.replacePData")) + System.lineSeparator(), TrialLiveWKB.appTitle, JOptionPane.YES_NO_CANCEL_OPTION);
			// YES clears the existing data first, NO imports on top of it, and CANCEL aborts;
			// closing the dialog returns CLOSED_OPTION, which matches neither check and so takes
			// the NO path.
			if (outcome == JOptionPane.CANCEL_OPTION)
			{
				return;
			}
			// pbResults selects between result import and participant import; the confirmation
			// text differs accordingly.
			if (pbResults)
			{
				if (outcome == JOptionPane.YES_OPTION)
				{
					// Delete all results from DB
					DBHandler.deleteResults();
					// Delete all results in roster
					ArrayList<Participant> allParticipants4Import = TrialLiveWKB.competition.getParticipantMgr().getParticipants();
					// Counts the participants that held any result and were reset; a participant
					// counts if it has section results, a finish time for either flag value, or an
					// out reason other than NONE.
					int importedParticipants = 0;
					for (int i = 0; i < allParticipants4Import.size(); i++)
					{
						// Nur löschen, falls es welche gibt
						if (!allParticipants4Import.get(i).getResults().getSectionResults().isEmpty() || allParticipants4Import.get(i).getResults().getTimeFinished(true).length() > 0 || allParticipants4Import.get(i).getResults().getTimeFinished(false).length() > 0 || allParticipants4Import.get(i).getResults().getOutReason() != OutReason.NONE)
						{
							// Participants without any result are left as they are.
							allParticipants4Import.get(i).getResults().initializeResultData();
							importedParticipants++;
						}
					}
					// The report and the online class data are refreshed only when at least one
					// participant was reset.
					if (importedParticipants > 0)
					{
						// Generate new report
						TrialLiveWKB.report.generateReport();
						// Let CompetitionCommander know it has to update all the data
						if (TrialLiveWKB.isOnline)
						{
							TrialLiveWKB.competition.getCCManager().sendClassData();
						}
					}
				}
				// Runs for both YES and NO, so with NO the imported penalties are added to the
				// ones already stored.
				importResults(selectedFile.getAbsoluteFile());
			}
			else
			{
				// Delete all participants
				if (outcome == JOptionPane.YES_OPTION)
				{
					// Only a YES removes the current participants; with NO the imported rows are
					// added to them.
					TrialLiveWKB.competition.removeParticipants();
				}
				importParticipantData(selectedFile.getAbsoluteFile());
			}
		}
	}
	
	// Teilnehmerdaten laden
	@SuppressWarnings({ "unchecked", "unchecked" })
	private static void importParticipantData(File pfFile)
	{
		String content = "";
		String[] headerSplit = null;

		// Needs an existing path that is not a directory; otherwise the errFormat message names
		// the file.
		if (pfFile.exists() && !pfFile.isDirectory())
		{
			try
			{
				// The file is read first as ISO-8859-1; the byte order mark check below switches
				// to UTF-8 when needed.
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(pfFile.getAbsolutePath()), StandardCharsets.ISO_8859_1));
				// first line: headings
				content = in.readLine();
				if (content != null) 
				{
					// check delimiter
					String delimiter = ";";
					// The delimiter is guessed from the heading line in a fixed order: comma,
					// semicolon, colon, pipe, tab. For example "Nr;Name, Vorname" yields a comma
					// because it is tested first. If none is present, the default semicolon stays.
					if (content.contains(","))
					{
						delimiter = ",";
					}
					else if (content.contains(";"))
					{
						delimiter = ";";
					}
					else if (content.contains(":"))
					{
						delimiter = ":";				
					}
					else if (content.contains("|"))
					{
						delimiter = "|";				
					}
					else if (content.contains("\t"))
					{
						delimiter = "\t";				
					}

					headerSplit = content.split(delimiter);
					// Special handling for UTF-8 BOM
					if (headerSplit[0].startsWith("\uFEFF") || headerSplit[0].startsWith("ï»¿"))
					{
						// A first heading that starts with a byte order mark, seen either as
						// U+FEFF or as the three characters that ISO-8859-1 makes of the UTF-8
						// mark, marks the file as UTF-8. The file is then reopened in that charset
						// and the heading row read again.
						in.close();
						in = new BufferedReader(new InputStreamReader(new FileInputStream(pfFile.getAbsolutePath()), StandardCharsets.UTF_8));
						content = in.readLine();
						headerSplit = content.split(delimiter);
						if (headerSplit[0].startsWith("\uFEFF"))
						{
							headerSplit[0] = headerSplit[0].substring(1);
						}
					}
					// Get all participants
					content = in.readLine();
					// Counts data rows, not the heading row, and is passed to loadData as the row
					// number.
					int lineNumber = 0;

				    // Slot 0 holds the localized "new" label; the other slots, one per known club,
				    // are left empty for loadData.
				    String[] clubName = new String[TrialLiveWKB.clubs.size()+1];
			    	clubName[0] = TrialLiveWKB.messages.getString("Dialog.new");
					// Already loaded participants
					ArrayList<String[]> participants = new ArrayList<String[]>();
					
					while (content != null)
					{
						lineNumber++;
						int parCount = 0;
						// Each row is parsed by a fresh Participant, given the headings, the split
						// cells, the club name array and the rows accepted so far.
						String[] participant = new Participant().loadData(headerSplit, content.split(delimiter), clubName, participants, lineNumber);
						parCount = participant.length;
						// Only a result of exactly two elements with a non-empty first entry is
						// kept in the list handed to later rows.
						if (parCount == 2 && participant[0].length() > 0)
						{
							participants.add(participant);
						}
						// Get new Clubname array for next driver
					    clubName = new String[TrialLiveWKB.clubs.size()+1];
					    // The array is rebuilt for each row so that its size follows the current
					    // TrialLiveWKB.clubs count.
					    clubName[0] = TrialLiveWKB.messages.getString("Dialog.new");
						content = in.readLine();
					}
					in.close();
					if (TrialLiveWKB.debugTL)
					{
						System.out.println("Loaded " + lineNumber + " Participants");
					}
				}
			} catch (FileNotFoundException e)
			{				
				TrialLiveUtil.logError("Import", "Datei " + pfFile.getName() + " nicht gefunden.", e);
				// On a read failure the method returns before the classes are sorted and the
				// competition is reinitialized.
				return;
			} catch (IOException e)
			{				
				TrialLiveUtil.logError("Import", "Probleme beim Lesen der Datei " + pfFile.getName() + ".", e);
				return;
			}
			// Sort the classes 
			Collections.sort(TrialLiveWKB.competition.getCompetitionClasses(), new Comparator<CompetitionClass>() {

				@Override
				public int compare(CompetitionClass pccl1, CompetitionClass pccl)
				{
					// Sorts the competition classes in their natural order as given by
					// CompetitionClass.compareTo.
					return pccl1.compareTo(pccl);
				}
			});
			// Reinitializes only after the whole file was read and the classes were sorted.
			TrialLiveWKB.initializeCompetition();
		}
		else
		{
			JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, String.format(TrialLiveWKB.messages.getString("TLWKB.errFormat"), pfFile.getName()), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);			
		}
	}		
	
	// Fremd-Ergebnisse laden
	@SuppressWarnings({ "unchecked", "unchecked" })
	private static void importResults(File pfFile)
	{
		String content = "";
		String[] headerSplit = null;

		if (pfFile.exists() && !pfFile.isDirectory())
		{
			try
			{
				// The charset is handled as in importParticipantData: ISO-8859-1 first, then a
				// reopen as UTF-8 when a byte order mark is found.
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(pfFile.getAbsolutePath()), StandardCharsets.ISO_8859_1));
				// first line: headings
				content = in.readLine();
				if (content != null) 
				{
					// check delimiter
					String delimiter = ";";
					// The delimiter is detected in the same order as for participant import.
					if (content.contains(","))
					{
						delimiter = ",";
					}
					else if (content.contains(";"))
					{
						delimiter = ";";
					}
					else if (content.contains(":"))
					{
						delimiter = ":";				
					}
					else if (content.contains("|"))
					{
						delimiter = "|";				
					}
					else if (content.contains("\t"))
					{
						delimiter = "\t";				
					}

					headerSplit = content.split(delimiter);
					// Special handling for UTF-8 BOM
					if (headerSplit[0].startsWith("\uFEFF") || headerSplit[0].startsWith("ï»¿"))
					{
						in.close();
						in = new BufferedReader(new InputStreamReader(new FileInputStream(pfFile.getAbsolutePath()), StandardCharsets.UTF_8));
						content = in.readLine();
						headerSplit = content.split(delimiter);
						if (headerSplit[0].startsWith("\uFEFF"))
						{
							headerSplit[0] = headerSplit[0].substring(1);
						}
					}
					// number of participants
					int participantCount = 0;

					// Kopfzeile enthält Anzahl der Sections und Spalten pro Section
					int sectionCount = 0;
					// Penalty points are always read from column 3 of each data row.
					int penaltyIndex = 3;	// Spalte mit Strafpunkten
					int columnsPerSection = 0;
					// The heading row holds the block count in field 1 and the columns per block
					// in field 3; for example "x;2;y;5" gives 2 blocks of 5 columns.
					if (content != null)
					{
						String[] sectionCountSplit = content.split(delimiter);
						sectionCount = Integer.parseInt(sectionCountSplit[1]);	
						// Anzahl der Spalten, die pro Section geführt werden
						columnsPerSection = Integer.parseInt(sectionCountSplit[3]);	
					}
					// Die 2. Zeile überspringen
					content = in.readLine();
					// Together with the read just before it, this skips the line after the heading
					// row, so the data starts on the third line.
					if (content != null)
					{
						content = in.readLine();
					}

					// Get all results
					while (content != null && sectionCount > 0 && columnsPerSection > 0)
					{
						// Counts every data row, including those whose start number is not found.
						participantCount++;
						String[] sectionResults = content.split(delimiter);
						// Starter holen
						Participant curStarter = TrialLiveWKB.competition.getStarter(Integer.parseInt(sectionResults[1]));
						// Field 1 is the start number; rows for starters that are not in this
						// competition are skipped.
						if (curStarter != null) // falls externes Ergebnis evtl. nicht in eigener Liste vorhanden ist
						{
							// Auf Basis des Starters das zugehörige CompetitionClass - Objekt holen
							CompetitionClass curStarterCCClass = TrialLiveWKB.competition.getCompetitionClass(curStarter.getCompetitionClass());
							// Mehrere Ergebnis-(Sections) sind immer in weiteren Column-Blöcken aufgebaut. Der 1. Section-Block beginnt bei Column 4 (0-based). 
							//	   Jede Column gibt es columnsPerSection Wertespalten
							int curSectionResultColumn = 4;
							// Strafpunkte holen und auf vorhandene Punkte addieren
							float penaltyIncrease = (sectionResults[penaltyIndex].length() > 0 ? Float.parseFloat(sectionResults[penaltyIndex]) : 0);
							// The row's penalty is added to the stored penalty instead of
							// replacing it; an empty cell adds 0.
							curStarter.getResults().setPenalty(curStarter.getResults().getPenalty() + penaltyIncrease);
							// An jedes curStarter - Ergebniseintrag Ergebnisse pro Section anfügen - aus sectionCount ist das verfügbar
							for (int iCurSection = 0; iCurSection < sectionCount; iCurSection++)
							{
								// Zu importierende Ergebniswerte enthalten immer alle Sectionen der Klasse, diese generisch auslesen
								int[] curSectionLoops = new int[curStarterCCClass.getSectionCount()];
								// Block layout example: with columnsPerSection 5 and a class of 3
								// sections, block 0 is read from columns 4 to 6 and block 1 from
								// columns 9 to 11. Cells that are missing or empty stay -1.
								for (int iCurClassSection = 0; iCurClassSection < curStarterCCClass.getSectionCount(); iCurClassSection++)
								{
									curSectionLoops[iCurClassSection] = -1;
									if (sectionResults.length <= curSectionResultColumn + iCurClassSection)
									{
										// Ausbruch aus for-Schleife, falls weniger Sectionen gefahren wurden als in Klasse existieren.
										//	   Die restlichen Werte bleiben -1.
										break;
									}
									else
									{
										curSectionLoops[iCurClassSection] = (sectionResults[curSectionResultColumn + iCurClassSection].length() == 0 ? -1 : Integer.parseInt(sectionResults[curSectionResultColumn + iCurClassSection]));
									}					
								}
								// Stores this block's section values under the block index
								// iCurSection.
								curStarter.getResults().setSectionResults(iCurSection, curSectionLoops);
	
								// Weitere Section-Blöcke sind immer an Column-Blöcke gebunden die columnsPerSection hoch sind. 
								//     Nur curSectionResultColumn muss jetzt weitergezogen werden.
								if (sectionResults.length < curSectionResultColumn + iCurSection * columnsPerSection)
								{
									// Ausbruch aus for-Schleife, falls nicht soviele Ergebnis-Sections vorhanden sind
									break;
									//	   Es wird übernommen was bis hierher gefahren wurde
								}
								// Moves to the next block. The check just above ends the loop
								// early when the row has fewer cells than curSectionResultColumn +
								// iCurSection * columnsPerSection, and the blocks already stored
								// are kept.
								curSectionResultColumn += columnsPerSection;
							}
						}
						else if (TrialLiveWKB.debugTL)
						{
							System.out.println("No record for " + Integer.parseInt(sectionResults[1]));
						}
						content = in.readLine();
					}
					// The row loop also stops when the heading gave zero blocks or zero columns
					// per block, so no rows are read then.
					in.close();
					if (TrialLiveWKB.debugTL)
					{
						System.out.println("Ergebnisse für " + participantCount + " Fahrer geladen");
					}
				}
			} catch (FileNotFoundException e)
			{				
				TrialLiveUtil.logError("Import", "Datei " + pfFile.getName() + " nicht gefunden.", e);
				return;
			} catch (IOException e)
			{				
				TrialLiveUtil.logError("Import", "Probleme beim Lesen der Datei " + pfFile.getName() + ".", e);
				return;
			}
		}
		else
		{
			JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, String.format(TrialLiveWKB.messages.getString("TLWKB.errFormat"), pfFile.getName()), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);			
		}
	}
}
