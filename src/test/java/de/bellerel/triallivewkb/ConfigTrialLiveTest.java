package de.bellerel.triallivewkb;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
		TrialLiveUtil.setLogDir(tmp.resolve("log").toString());
		Path ini = tmp.resolve("trial-live.ini");
		Files.copy(TestCompetition.SHIPPED.resolve("app/trial-live.ini"), ini);
		ConfigTrialLive config = new ConfigTrialLive(ini.toString());
		// as loadCompetition does
		config.iniFile.get("Veranstaltung").setProperty("Name", "240518_MSCTest");
		config.iniFile.get("Veranstaltung").setProperty("TLName", "240518A");
		assertEquals(true, config.saveINI("Veranstaltung"));

		Map<String, Properties> expected = new ConfigTrialLive(
				TestCompetition.SHIPPED.resolve("app/trial-live.ini").toString()).iniFile;
		expected.get("Veranstaltung").setProperty("Name", "240518_MSCTest");
		expected.get("Veranstaltung").setProperty("TLName", "240518A");
		assertEquals(expected, new ConfigTrialLive(ini.toString()).iniFile);
	}
}
