/*
 * Copies the current competition's directory into a user-chosen backup directory, at most once
 * every ten minutes unless the copy is forced. doBackup closes the competition database
 * connection, lets backupCompetition copy the files, then reconnects the championship and
 * competition databases from the competition's path and records the time. Database files get a
 * timestamp prefix so that earlier backups are kept, while every other file is overwritten in
 * place.
 */
package de.bellerel.triallivewkb;

import static de.bellerel.triallivewkb.TrialLiveWKB.backupPath;
import static de.bellerel.triallivewkb.TrialLiveWKB.competition;
import static de.bellerel.triallivewkb.TrialLiveWKB.competitionPath;
import static de.bellerel.triallivewkb.TrialLiveWKB.debugTL;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

class Backup {
	private static final int backupInterval = 1000 * 60 * 10; // milliseconds
	/**
	 * Static, so every Backup instance shares one ten-minute throttle, and the initial 0 lets the
	 * first unforced call run.
	 */
	private static long lastBackup = 0;

	void doBackup(boolean force) {
		if (!force)
			if ((System.currentTimeMillis() - lastBackup) < backupInterval)
				return;

		// für Backup Verbindung trennen
		DBHandler.disconnectComp();
		// Verzeichnis eines lokalen Backups öffnen und aktuelle Dateien kopieren
		backupCompetition();

		// Datenbankverbindungen wieder verbinden
		DBHandler.connectChampionshipDB(competition.getPathName());
		DBHandler.connectCompDB(competition.getPathName());

		// Set even when backupCompetition returned early, so a skipped copy still restarts the
		// interval.
		lastBackup = System.currentTimeMillis();
	}

	/**
	 * backupCompetition
	 * 
	 * Kopiert alle Dateien des TrialLiveVerzeichnisses in ein vom Anwender
	 * festgelegtes Backup-Verzeichnis. Sind mehrere Wettbewerbe festgelegt werde
	 * entsprechend viele Verzeichnisse angelegt.
	 */
	void backupCompetition() {
		if (competition == null || backupPath.isBlank())
			return;

		// Minute resolution: two backups within the same minute produce the same timestamped
		// names, and the second overwrites the first.
		String timestamp = new SimpleDateFormat("yyMMdd_HHmm").format(new Date());

		// Quellverzeichnis
		String sourcePath = competitionPath + File.separator + competition.getDirName();
		if (debugTL)
			System.out.println("Backup " + sourcePath);
		String dirName = competition.getDirName();
		// An empty directory name copies straight into backupPath itself.
		String destPath = backupPath + (dirName.length() == 0 ? "" : (File.separator + dirName));
		File destDir = new File(destPath);
		if (!destDir.exists()) {
			// Verzeichnis anlegen
			destDir.mkdir();
		} else {
			// ist Verzeichnis beschreibbar?
			if (!destDir.canWrite()) {
				TrialLiveUtil.logError("Backup",
						"Bakupverzeichnis " + destPath + " kann nicht beschrieben werden.");
				return;
			}
		}
		File sourceDir = new File(sourcePath);

		// alle Dateien kopieren
		for (int i = 0; i < sourceDir.listFiles().length; i++) {
			File sourceFile = sourceDir.listFiles()[i];
			if (sourceFile.isFile()) {
				// A file named comp.db is copied as <timestamp>_comp.db; any name ending in db
				// matches, not only a .db extension.
				Path sourceNio = sourceFile.toPath();
				// Zeitstempelung der DB Dateien
				Path destNio = Paths.get(destPath, (sourceFile.getName().endsWith("db") ? (timestamp + "_") : "")
						+ sourceFile.getName());
				try {
					if (debugTL)
						System.out.println("-> " + sourceFile.getName() + timestamp);
					Files.copy(sourceNio, destNio, StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					TrialLiveUtil.logError("Backup", "Probleme beim Kopieren der Datei " + sourcePath, e);
				}
			}
		}
	}
}
