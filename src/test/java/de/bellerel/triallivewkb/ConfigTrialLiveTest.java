/*
 * Checks that saving one section of the INI writes the edited keys back and leaves everything else
 * as it was parsed. Each test sends the log into a temporary folder and works on a copy of the
 * file there. It then saves, reads the file again through a new ConfigTrialLive and compares.
 */
package de.bellerel.triallivewkb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTrialLiveTest {

	@TempDir
	Path tmp;

	@Test
	void shippedIniKeepsEveryOtherKeyWhenTheCompetitionIsSaved() throws Exception {
		// The log directory goes into the temporary folder, so the test writes nothing outside it.
		TrialLiveUtil.setLogDir(tmp.resolve("log").toString());
		Path ini = tmp.resolve("trial-live.ini");
		Files.copy(TestCompetition.SHIPPED.resolve("app/trial-live.ini"), ini);
		ConfigTrialLive config = new ConfigTrialLive(ini.toString());
		// as loadCompetition does
		config.iniFile.get("Veranstaltung").setProperty("Name", "240518_MSCTest");
		config.iniFile.get("Veranstaltung").setProperty("TLName", "240518A");
		assertEquals(true, config.saveINI("Veranstaltung"));

		// The expected map is the shipped file, parsed unchanged, with the same two edits applied,
		// so equality shows that every other section and key survived the save.
		Map<String, Properties> expected = new ConfigTrialLive(
				TestCompetition.SHIPPED.resolve("app/trial-live.ini").toString()).iniFile;
		expected.get("Veranstaltung").setProperty("Name", "240518_MSCTest");
		expected.get("Veranstaltung").setProperty("TLName", "240518A");
		assertEquals(expected, new ConfigTrialLive(ini.toString()).iniFile);
	}

	@Test
	void iniWithoutDebugConfigIsReadAndOnlyTheSavedKeyOfItsLastLineChanges() throws Exception {
		TrialLiveUtil.setLogDir(tmp.resolve("log").toString());
		Path ini = tmp.resolve("trial-live.ini");
		// The file has an empty Debug section, a comment line and a last line without a newline.
		Files.writeString(ini, "[Debug]\n\n[Optionen]\n\n;Sicherung\nAltSicherung = /alt\nSicherung = /neu");
		// parsed directly first: the constructor ends the program when parsing fails
		assertEquals("/neu", ConfigTrialLive.parseINI(new InputStreamReader(Files.newInputStream(ini), StandardCharsets.UTF_8))
				.get("Optionen").getProperty("Sicherung"));
		ConfigTrialLive config = new ConfigTrialLive(ini.toString());
		config.iniFile.get("Optionen").setProperty("Sicherung", "/anders");
		assertEquals(true, config.saveINI("Optionen"));
		Properties saved = new ConfigTrialLive(ini.toString()).iniFile.get("Optionen");
		assertEquals("/alt", saved.getProperty("AltSicherung"));
		assertEquals("/anders", saved.getProperty("Sicherung"));
	}
}
