/*
 * UI tests of the news tab and of the backup made when a lap is saved. Helpers find the tab's
 * components by type, text, editability or grid row. They set text on the Swing thread and click
 * buttons through TestCompetition.click with scripted dialog answers, then compare the messages it
 * returns. The checks then cover news.txt, the generated htdocs pages, the read-only history area,
 * the news.php requests that ResultsServiceStandIn received, and whether backup copies appear in a
 * folder.
 */
package de.bellerel.triallivewkb;

import static de.bellerel.triallivewkb.TestCompetition.all;
import static de.bellerel.triallivewkb.TestCompetition.answering;
import static de.bellerel.triallivewkb.TestCompetition.click;
import static de.bellerel.triallivewkb.TestCompetition.msg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.GridBagLayout;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.bellerel.triallivewkb.stubs.ResultsServiceStandIn;

/**
 * The news tab (one-line and multi-line news, removing, deleting all, showing them on the local
 * result pages) and the backup after a saved lap.
 */
class NewsBackupTest extends TestCompetition.PerTest {

	Container tab;

	@BeforeEach
	void setUp() throws Exception {
		tc.addClass(1, "Experten Süd", "blu");
		tc.buildUI();
		// Every component lookup below searches this panel.
		tab = TrialLiveWKB.newsTab.panelAnnouncements;
	}

	/** The tab's button with this text in grid row gridy (both publish buttons say "Publish"). */
	private JButton button(String text, int gridy) {
		for (JButton b : all(tab, JButton.class))
			if (b.getText().equals(text) && ((GridBagLayout) tab.getLayout()).getConstraints(b).gridy == gridy)
				return b;
		throw new AssertionError("no button " + text);
	}

	private JTextField line() {
		// The one-line field is taken as the first JTextField that all returns.
		return all(tab, JTextField.class).get(0);
	}

	/** The multi-line news (editable) or the history of published news (read only). */
	private JTextArea area(boolean editable) {
		// The two text areas differ only in editability, so that is how they are chosen.
		for (JTextArea a : all(tab, JTextArea.class))
			if (a.isEditable() == editable)
				return a;
		throw new AssertionError();
	}

	private List<String> type(JTextComponent field, String text, JButton b, String... answers) throws Exception {
		// invokeAndWait makes sure the text is set before the click happens.
		SwingUtilities.invokeAndWait(() -> field.setText(text));
		return click(b, answers);
	}

	private List<String> publishLine(String text) throws Exception {
		return type(line(), text, button(msg("UINews.publish"), 4));
	}

	private List<String> publishNotes(String text) throws Exception {
		return type(area(true), text, button(msg("UINews.publish"), 8));
	}

	private Path newsFile() {
		return tc.path.resolve("news.txt");
	}

	private String page() throws Exception {
		return Files.readString(tc.path.resolve("htdocs").resolve("alleKlassen.html"));
	}

	@Test
	void oneLineNewsGoesToTheHistoryAndThePages() throws Exception {
		assertEquals(List.of(), publishLine("Sektion 3 gesperrt, Umleitung über die Wiese"));
		List<String> lines = Files.readAllLines(newsFile());
		assertEquals(1, lines.size());
		// Each history line is a dd.MM.yyyy HH:mm:ss timestamp, " - ", and the unchanged text.
		assertTrue(lines.get(0).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d - Sektion 3 gesperrt, Umleitung über die Wiese"),
				lines.get(0));
		assertTrue(page().contains("<p class=\"news\">Sektion 3 gesperrt, Umleitung über die Wiese</p>"), page());
		// The news also appears on favoriten.html, not only on alleKlassen.html.
		assertTrue(Files.readString(tc.path.resolve("htdocs").resolve("favoriten.html")).contains("Umleitung über die Wiese"));
		assertTrue(area(false).getText().startsWith(lines.get(0)));
	}

	@Test
	void multiLineNewsIsPublishedEscapedAndTheAreaCleared() throws Exception {
		publishLine("Pause bis 13 Uhr");
		assertEquals(List.of(), publishNotes("Siegerehrung um 16 Uhr\nPokale & Preise <für alle>"));
		// After a successful publish, the editable area is emptied.
		assertEquals("", area(true).getText());
		String file = Files.readString(newsFile());
		// news.txt keeps the raw text, including the newline, &, < and >.
		assertTrue(file.contains("Pause bis 13 Uhr") && file.contains(" - Siegerehrung um 16 Uhr\nPokale & Preise <für alle>"), file);
		// the page shows the latest news only, escaped
		assertTrue(page().contains("<p class=\"news\">Siegerehrung um 16 Uhr\nPokale &amp; Preise &lt;für alle&gt;</p>"), page());
		assertFalse(page().contains("Pause bis 13 Uhr"));
		// The history area lists the newest news first.
		assertTrue(area(false).getText().indexOf("Siegerehrung") < area(false).getText().indexOf("Pause bis 13 Uhr"));
	}

	@Test
	void emptyNewsIsRefused() throws Exception {
		assertEquals(List.of(msg("UINews.errEmpty")), publishLine(""));
		assertEquals(List.of(msg("UINews.errEmpty")), publishNotes(""));
		// A refused news item leaves no news.txt behind.
		assertFalse(Files.exists(newsFile()));
		assertFalse(page().contains("class=\"news\""));
	}

	@Test
	void removingTakesTheNewsOffThePagesButKeepsTheHistory() throws Exception {
		publishLine("Zeitnahme läuft wieder");
		String before = Files.readString(newsFile());
		assertEquals(List.of(msg("UINews.removed")), click(button(msg("UINews.delete"), 4)));
		assertFalse(page().contains("class=\"news\""), page());
		// Removing changes only the pages and the one-line field, not news.txt.
		assertEquals(before, Files.readString(newsFile()));
		assertEquals("", line().getText());
	}

	@Test
	void deleteAllAsksThenDeletesTheHistory() throws Exception {
		publishLine("Willkommen in Bärenfels");
		// The confirmation text is formatted with TrialLiveWKB.server.
		String ask = String.format(msg("UINews.delConfirm"), TrialLiveWKB.server);
		// Answering #1 keeps the history file.
		assertEquals(List.of(ask), click(button(msg("UINews.deleteAll"), 4), "#1"));
		assertTrue(Files.exists(newsFile()));
		// Answering #0 deletes the file, empties the history area and the pages, and then shows
		// resetOK.
		assertEquals(List.of(ask, msg("UINews.resetOK")),
				click(button(msg("UINews.deleteAll"), 4), "#0"));
		assertFalse(Files.exists(newsFile()));
		assertEquals("", area(false).getText());
		assertFalse(page().contains("class=\"news\""), page());
	}

	@Test
	void newsStayOffThePagesWhileShowIsUnticked() throws Exception {
		SwingUtilities.invokeAndWait(() -> TrialLiveWKB.newsTab.chkBoxShowNews.setSelected(false));
		publishLine("Nur für die Helfer");
		assertFalse(page().contains("Nur für die Helfer"), page());
		// Unticked, a news item is still written to the history but does not reach the page.
		assertTrue(Files.readString(newsFile()).contains("Nur für die Helfer"));
		SwingUtilities.invokeAndWait(() -> TrialLiveWKB.newsTab.chkBoxShowNews.setSelected(true));
		publishLine("Für alle");
		assertTrue(page().contains("<p class=\"news\">Für alle</p>"), page());
	}

	@Test
	void historyIsReadBackWhenTheCompetitionIsLoaded() throws Exception {
		publishLine("Willkommen in Bärenfels");
		String history = Files.readString(newsFile());
		// The area is emptied so that its content after loadData can only come from news.txt.
		SwingUtilities.invokeAndWait(() -> area(false).setText(""));
		answering(() -> TrialLiveWKB.loadData(tc.competition.getDirName(), false));
		assertEquals(history, area(false).getText());
	}

	@Test
	void onlineNewsReachTheServiceWithTheBlinkFlagOnlyForMultiLineNews() throws Exception {
		ResultsServiceStandIn standIn = tc.standIn();
		// Only with isOnline set do the publishing, removal and deletion steps send news.php
		// requests.
		TrialLiveWKB.isOnline = true;
		publishLine("Sektion 3 gesperrt");
		publishNotes("Siegerehrung\num 16 Uhr");
		click(button(msg("UINews.delete"), 4));
		click(button(msg("UINews.deleteAll"), 4), "#0");
		List<ResultsServiceStandIn.Request> news = new ArrayList<>();
		for (ResultsServiceStandIn.Request r : standIn.getReceived())
			if (r.script().equals("news.php"))
				news.add(r);
		// The order is fixed: line publish, multi-line publish, remove, delete all.
		assertEquals(4, news.size(), news.toString());
		assertEquals("Sektion 3 gesperrt", news.get(0).params().get("a"));
		assertFalse(news.get(0).params().containsKey("b"));
		// The newline of the multi-line news is sent as an escaped <br>, and only that request
		// carries key b.
		assertEquals("Siegerehrung&lt;br&gt;um 16 Uhr", news.get(1).params().get("a"));
		assertTrue(news.get(1).params().containsKey("b"));
		// Removing sends an empty value for key a.
		assertEquals("", news.get(2).params().get("a"));
		assertTrue(news.get(3).params().containsKey("r"));
		for (ResultsServiceStandIn.Request r : news)
			assertEquals(TrialLiveWKB.encodedKey, r.params().get("k"));
	}

	@Test
	void savedLapIsBackedUpAtMostEveryTenMinutes() throws Exception {
		// TrialLiveWKB.backupPath points into the test's tmp folder, so each copy lands inside it.
		Path folder = Files.createDirectory(tmp.resolve("backup"));
		TrialLiveWKB.backupPath = folder.toString();
		// Backup.lastBackup is private static and is set by reflection so the first save is copied
		// at once.
		Field last = Backup.class.getDeclaredField("lastBackup");
		last.setAccessible(true);
		last.set(null, 0L); // no backup since the program started
		Participant p = tc.addParticipant("Jürgen", "Müller", 1, 1, true);
		p.getResults().setSectionResults(0, new int[] { 0, 1, 2, 3, 0, 0, 0, 0, 0, 0 });
		File copy = folder.resolve(tc.competition.getDirName()).toFile();
		String[] names = copy.list();
		// The copy goes into a subfolder named after the competition's dirName, and it must
		// contain a file ending in _comp.db.
		assertTrue(names != null && List.of(names).stream().anyMatch(n -> n.endsWith("_comp.db")), String.valueOf(copy));
		for (File f : copy.listFiles())
			f.delete();
		// the next lap within ten minutes is saved (the databases were reconnected) but not copied
		p.getResults().setSectionResults(1, new int[] { 5, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		// A second save straight after the first must not copy anything into the emptied folder.
		assertEquals(0, copy.list().length);
		// The second lap is still saved, as reopen shows with two laps gone.
		assertEquals(2, tc.reopen(1).getResults().getLapsGone());
	}
}
