/*
 * Tests for the configuration tabs and dialogs: the about and manual buttons, sections and section
 * masks, classes and their dialog, class and favourite layouts, scorings, settings, the remote
 * reset, the under-18 icon and observers. Every test starts with class 1 in the test competition,
 * edits through the real Swing widgets, and then reads the result back from the database via
 * DBHandler. It also compares the result with the in-memory Competition, since the two have to
 * agree. Events that a user would cause, such as leaving a field, picking from a Choice or
 * dragging a box, are fired by the small helpers at the top. Each test must finish within 60
 * seconds.
 */
package de.bellerel.triallivewkb;

import static de.bellerel.triallivewkb.TestCompetition.all;
import static de.bellerel.triallivewkb.TestCompetition.answering;
import static de.bellerel.triallivewkb.TestCompetition.button;
import static de.bellerel.triallivewkb.TestCompetition.click;
import static de.bellerel.triallivewkb.TestCompetition.msg;
import static de.bellerel.triallivewkb.TestCompetition.shown;
import static de.bellerel.triallivewkb.TestCompetition.throughFrame;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import de.bellerel.triallivewkb.stubs.ResultsServiceStandIn;

/** The configuration tabs: about, sections, classes, layouts, scorings, settings and observers. */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class ConfigJobsTest extends TestCompetition.PerTest {

	@BeforeEach
	void setUp() throws Exception {
		// Class 1, Experten, with the colour code re, exists in every test. Some tests add a class
		// 2 on top of it.
		tc.addClass(1, "Experten", "re");
	}

	/** Types the text into the field and leaves it, as a user tabbing on. */
	private static List<String> type(JTextField f, String text, String... answers) throws Exception {
		// Calls each FocusListener's focusLost by hand, which runs the field's check and save as
		// leaving the field would. The returned list holds every message shown while doing so.
		return answering(() -> {
			f.setText(text);
			for (FocusListener l : f.getFocusListeners())
				l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
		}, answers);
	}

	/** Picks an entry of an AWT choice as the user's selection does (with its item event). */
	private static void choose(Choice ch, String item) {
		ch.select(item);
		// A programmatic select on an AWT Choice fires no ItemEvent, so the item event is
		// dispatched to the choice itself, which passes it to its listeners.
		ch.dispatchEvent(new ItemEvent(ch, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	private static void mouse(Component c, int id) {
		// One left-button click at (5, 5). The id picks pressed, entered, released or exited.
		c.dispatchEvent(new MouseEvent(c, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	/** Drags one box onto another, as the layout tabs' drag and drop does. */
	private static void drag(Component from, Component onto) throws Exception {
		// Press on the source, enter the target, then release on the source, all on the event
		// dispatch thread in that order.
		SwingUtilities.invokeAndWait(() -> {
			mouse(from, MouseEvent.MOUSE_PRESSED);
			mouse(onto, MouseEvent.MOUSE_ENTERED);
			mouse(from, MouseEvent.MOUSE_RELEASED);
		});
	}

	/** The class dialog in its frame, as CompetitionClass.config builds it. */
	private CompetitionClassDialog classDialog(CompetitionClass cc, boolean edit) throws Exception {
		CompetitionClassDialog[] d = new CompetitionClassDialog[1];
		tc.competition.setSections(DBHandler.getSections()); // as loadData has done before
		// Built on the event dispatch thread and set as the content pane of the test frame.
		SwingUtilities.invokeAndWait(() -> {
			JFrame f = tc.frame();
			d[0] = new CompetitionClassDialog(f, cc, cc.getId(), edit);
			f.setContentPane(d[0]);
		});
		return d[0];
	}

	/** Fills the class dialog: name, colour, start time and start numbers. */
	private static void fillClass(Container d, String name, String color, String start, String ranges) {
		// Field order as the dialog lays it out: 0 is the name, 5 the start numbers and 6 the
		// start time. The first Choice is the colour.
		List<JTextField> t = all(d, JTextField.class);
		t.get(0).setText(name);
		t.get(5).setText(ranges);
		t.get(6).setText(start);
		choose(all(d, Choice.class).get(0), color);
	}

	/** The class as loading the competition reads it from the database. */
	private static CompetitionClass stored(int id) {
		// Reads every class from the database on each call. null means that no class with this id
		// is stored.
		for (CompetitionClass cc : DBHandler.getClasses())
			if (cc.getId() == id)
				return cc;
		return null;
	}

	private static JButton classButton(int id) {
		// Class buttons are named K followed by the class id. A missing button fails the test at
		// once.
		for (JButton b : all(TrialLiveWKB.classesTab.panelConf, JButton.class))
			if (("K" + id).equals(b.getName()))
				return b;
		throw new AssertionError("no class button " + id);
	}

	@Test
	void aboutShowsTheAboutFileAndSaysSoWhenItIsMissing() throws Exception {
		UIConfigIntroTab[] tab = new UIConfigIntroTab[1];
		// Eight placeholder strings are passed into the tab. It is built on the event dispatch
		// thread.
		SwingUtilities.invokeAndWait(() -> tab[0] = new UIConfigIntroTab(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7")));
		AbstractButton about = button(tab[0].panelIntro, msg("UIConfigIntro.about"));
		Path file = tc.root.resolve("app/about.txt");
		// The about button shows the contents of app/about.txt as its message. Once the file is
		// deleted, it shows noAbout instead.
		assertEquals(List.of(Files.readString(file, StandardCharsets.UTF_8)), click(about));
		Files.delete(file);
		assertEquals(List.of(msg("UIConfigIntro.noAbout")), click(about));
	}

	@Test
	void manualButtonsSayWhenTheManualIsMissing() throws Exception {
		// with the manual in place the buttons hand it to the desktop's PDF viewer, which a test must not open
		assumeTrue(Desktop.isDesktopSupported());
		tc.buildUI();
		// docDir points to an empty folder, so neither manual can be found.
		TrialLiveWKB.docDir = Files.createDirectory(tmp.resolve("nodoc")).toString();
		UIIntroTab[] intro = new UIIntroTab[1];
		SwingUtilities.invokeAndWait(() -> intro[0] = new UIIntroTab(Arrays.asList("0", "1", "2", "3", "4", "5")));
		assertEquals(List.of(msg("UIIntro.noDocu")), click(button(intro[0].panelIntro, msg("UIIntro.docu"))));
		assertEquals(List.of(msg("UIIntro.noDocu")),
				click(button(TrialLiveWKB.arbiterTab.panelArbiter, msg("UIArbiter.docMobil"))));
	}

	@Test
	void sectionIsSavedFromTheTabAndReadBack() throws Exception {
		tc.buildUI();
		shown(TrialLiveWKB.sectionsTab.panelConf);
		// The row of section 2 is picked by the field name SN1, because names count from 0. Its
		// five fields come in the order given in the trailing comment.
		List<JTextField> row = new ArrayList<>();
		for (JTextField f : all(TrialLiveWKB.sectionsTab.panelConf, JTextField.class))
			if ("SN1".equals(f.getName()))
				row.add(f); // section 2: name, description, longitude, latitude, number
		// Each value is saved when focus leaves the field.
		type(row.get(0), "Steinbruch");
		type(row.get(1), "am Bach");
		type(row.get(2), "8.65");
		type(row.get(3), "-49.5");
		type(row.get(4), "12");
		// outside -180..180 and not a positive whole number: refused, the stored values stay
		assertEquals(List.of(msg("UISections.noFloat")), type(row.get(2), "200"));
		// 0 is not a positive whole number.
		assertEquals(List.of(msg("UISections.noNumber")), type(row.get(4), "0"));
		// Index 1 of getSections is section 2. The floats compare exactly because each was parsed
		// from the same decimal text.
		Section s = DBHandler.getSections().get(1);
		assertEquals("Steinbruch", s.getName());
		assertEquals("am Bach", s.getDescription());
		assertEquals(8.65f, s.longitude);
		assertEquals(-49.5f, s.latitude);
		assertEquals(12, s.getNumber());
	}

	@Test
	void allToggleThenOneTickChangesOnlyThatClass() throws Exception {
		// A second class is needed to see that a tick changes only one class.
		tc.addClass(2, "Jugend", "gr");
		tc.buildUI();
		Container tab = TrialLiveWKB.sectionsTab.panelConf;
		shown(tab);
		// The X button clears every class's sections.
		SwingUtilities.invokeAndWait(() -> button(tab, "X").doClick()); // no section for any class
		// S0C0 is section 1 of the first class. Ticking only this box must leave class 2
		// untouched.
		for (JCheckBox cb : all(tab, JCheckBox.class))
			if ("S0C0".equals(cb.getActionCommand()))
				SwingUtilities.invokeAndWait(cb::doClick); // section 1 for the first class only
		Competition c = TrialLiveWKB.competition;
		assertTrue(c.getCompetitionClass(1).getSections()[0]);
		assertFalse(c.getCompetitionClass(2).getSections()[0]);
		// For both classes, the in-memory masks and the stored masks have to agree.
		for (int id = 1; id <= 2; id++)
			assertArrayEquals(c.getCompetitionClass(id).getSections(), stored(id).getSections(), "class " + id);
	}

	@Test
	void sectionMasksSurviveTheDatabase() {
		CompetitionClass cc = tc.competition.getCompetitionClass(1);
		// An empty mask, a first-only mask and a last-only mask test both ends of the stored mask.
		// Each mask is read back at once.
		boolean[] mask = new boolean[Competition.MAX_SECTIONS];
		cc.setSectionMask(mask);
		assertArrayEquals(mask, stored(1).getSections(), "none");
		assertEquals(0, stored(1).getSectionCount());
		mask = new boolean[Competition.MAX_SECTIONS];
		mask[0] = true;
		cc.setSectionMask(mask);
		assertArrayEquals(mask, stored(1).getSections(), "only the first");
		mask = new boolean[Competition.MAX_SECTIONS];
		mask[Competition.MAX_SECTIONS - 1] = true;
		cc.setSectionMask(mask);
		assertArrayEquals(mask, stored(1).getSections(), "only the last");
		// Setting index 4 adds section 5 on top of the last section, so the stored count becomes
		// 2.
		cc.setSectionMask(4, true);
		assertEquals(2, stored(1).getSectionCount());
	}

	@Test
	void classIsCreatedEditedAndDeletedInTheClassDialog() throws Exception {
		tc.buildUI();
		shown(TrialLiveWKB.classesTab.panelConf);
		// classButton(3) is the button of the free slot 3. The block fills in the dialog reached
		// through it and presses OK.
		throughFrame(classButton(3), d -> {
			// The colour is picked by its entry blue and stored as blu. The start time 9.30 is
			// stored as 9:30.
			fillClass(d, "Senioren", "blue", "9.30", "60-70");
			button(d, msg("Dialog.OK")).doClick();
		});
		CompetitionClass cc = stored(3);
		assertEquals("Senioren", cc.getName());
		assertEquals("blu", cc.getColor());
		assertEquals("9:30", cc.getStart());
		assertEquals("60-70", cc.getRanges());
		// Editing renames the stored class and also the class button's text.
		throughFrame(classButton(3), d -> {
			all(d, JTextField.class).get(0).setText("Senioren A");
			button(d, msg("Dialog.OK")).doClick();
		});
		assertEquals("Senioren A", stored(3).getName());
		assertEquals("Senioren A", classButton(3).getText());
		// Delete removes the class from the database and from the competition.
		throughFrame(classButton(3), d -> button(d, msg("Dialog.delete")).doClick());
		assertNull(stored(3));
		assertNull(TrialLiveWKB.competition.getCompetitionClass(3));
	}

	@Test
	void cancelledNewClassLeavesItsSlotFree() throws Exception {
		tc.buildUI();
		shown(TrialLiveWKB.classesTab.panelConf);
		// Cancelling a new class leaves nothing stored and nothing in the competition.
		throughFrame(classButton(2), d -> button(d, msg("Dialog.cancel")).doClick());
		assertNull(TrialLiveWKB.competition.getCompetitionClass(2));
		// the next click sets the class up anew and saves it
		boolean[] hadDelete = new boolean[1];
		throughFrame(classButton(2), d -> {
			// The dialog of a class that is not yet stored has no delete button.
			hadDelete[0] = all(d, AbstractButton.class).stream().anyMatch(b -> msg("Dialog.delete").equals(b.getText()));
			fillClass(d, "Jugend", "green", "", "");
			button(d, msg("Dialog.OK")).doClick();
		});
		assertFalse(hadDelete[0]);
		assertEquals("Jugend", stored(2).getName());
	}

	@Test
	void classDialogChecksItsFieldsAndStartNumberRanges() throws Exception {
		// A dialog for a new class 2 with edit false, outside the classes tab.
		CompetitionClassDialog d = classDialog(new CompetitionClass(2), false);
		AbstractButton ok = button(d, msg("Dialog.OK"));
		List<JTextField> t = all(d, JTextField.class);
		// First the name is empty, then the colour, and each is refused with its own message.
		SwingUtilities.invokeAndWait(() -> fillClass(d, "", "green", "", ""));
		assertEquals(List.of(msg("CCDialog.assignName")), click(ok));
		SwingUtilities.invokeAndWait(() -> fillClass(d, "Jugend", "", "", ""));
		assertEquals(List.of(msg("CCDialog.assignColor")), click(ok));
		// Each pair is a start time and ranges. 24:00 is no valid time, 50-10 runs backwards, 1-20
		// and 15-30 overlap, 1-2a is not a number, and 0-10 starts below 1.
		String[][] refused = { { "24:00", "" }, { "9:30", "50-10" }, { "9:30", "1-20,15-30" }, { "9:30", "1-2a" },
				{ "9:30", "0-10" } };
		String[] why = { "UIClasses.startTime", "Dialog.errNumbers", "CCDialog.errRanges", "CCDialog.errNumber",
				"CCDialog.errNumber" };
		for (int i = 0; i < refused.length; i++) {
			String[] r = refused[i];
			SwingUtilities.invokeAndWait(() -> fillClass(d, "Jugend", "green", r[0], r[1]));
			// The joined pair names the failing case in the assertion message.
			assertEquals(List.of(msg(why[i])), click(ok), String.join(" ", r));
		}
		// Field 3 holds the age range, and 12-x is refused with errAgerange.
		SwingUtilities.invokeAndWait(() -> t.get(3).setText("12-x")); // age range
		assertEquals(List.of(msg("CCDialog.errAgerange")), click(ok));
		// None of the refusals stored anything.
		assertNull(stored(2));
		SwingUtilities.invokeAndWait(() -> {
			// Ranges that touch, 1-20 and 21-40, are accepted.
			fillClass(d, "Jugend", "green", "9:30", "1-20,21-40");
			t.get(3).setText("12-16");
		});
		assertEquals(List.of(), click(ok));
		CompetitionClass cc = stored(2);
		assertEquals("1-20,21-40", cc.getRanges());
		// what the rider dialog checks a start number against
		assertTrue(cc.isInRange(1) && cc.isInRange(20) && cc.isInRange(21) && cc.isInRange(40));
		// Both ends of each range are included, so 0 and 41 lie outside.
		assertFalse(cc.isInRange(0) || cc.isInRange(41));
	}

	@Test
	void copyTakesThePreviousClassWhileTheNewOneIsNotListedYet() throws Exception {
		// at the first start loadCCs adds a class to the list only after its dialog was saved
		CompetitionClass first = tc.competition.getCompetitionClass(1);
		boolean[] mask = new boolean[Competition.MAX_SECTIONS];
		mask[0] = mask[3] = true;
		first.update("Experten", "E", "", "", "", 2, "8:45", "3:00", "re", mask);
		CompetitionClassDialog d = classDialog(new CompetitionClass(2), false);
		// The copy option is a check box, found by its label. It is enabled even though class 2 is
		// not yet in the list.
		JCheckBox copy = (JCheckBox) button(d, msg("CCDialog.clone"));
		assertTrue(copy.isEnabled());
		SwingUtilities.invokeAndWait(copy::doClick);
		// The copied start time is read back from field 6, so fillClass keeps it while it sets
		// name and colour.
		SwingUtilities.invokeAndWait(() -> fillClass(d, "Jugend", "green", all(d, JTextField.class).get(6).getText(), ""));
		click(button(d, msg("Dialog.OK")));
		CompetitionClass cc = stored(2);
		assertEquals("8:45", cc.getStart());
		assertEquals("3:00", cc.getDuration());
		assertEquals(2, cc.getLapCount());
		assertArrayEquals(mask, cc.getSections());
	}

	@Test
	void startTimeFieldKeepsOnlyValidTimes() throws Exception {
		tc.buildUI();
		shown(TrialLiveWKB.classesTab.panelConf);
		JTextField start = null;
		// The start field of the first class is named StartID_0.
		for (JTextField f : all(TrialLiveWKB.classesTab.panelConf, JTextField.class))
			if ("StartID_0".equals(f.getName()))
				start = f;
		// 8.45 is stored as 8:45 and shows no message.
		assertEquals(List.of(), type(start, "8.45"));
		assertEquals("8:45", stored(1).getStart());
		// 8:75 and an empty text are both refused, and the stored 8:45 stays.
		assertEquals(List.of(msg("UIClasses.startTime")), type(start, "8:75"));
		assertEquals(List.of(msg("UIClasses.startTime")), type(start, ""));
		assertEquals("8:45", stored(1).getStart());
	}

	@Test
	void favouriteHeartIsStoredAtOnceAndExcludesTheOtherTwo() throws Exception {
		tc.buildUI();
		shown(TrialLiveWKB.classesTab.panelConf);
		List<JButton> hearts = new ArrayList<>(); // favourites 1, 2 and 3 of the first class
		for (JButton b : all(TrialLiveWKB.classesTab.panelConf, JButton.class))
			if ("0".equals(b.getActionCommand()) && b.getText().isEmpty())
				hearts.add(b);
		assertEquals(3, hearts.size());
		// The second heart stores favourite 2. The first heart then stores 1 and deselects the
		// second. Clicking the selected heart again clears the favourite.
		click(hearts.get(1));
		assertEquals(2, stored(1).getFavId());
		click(hearts.get(0));
		assertEquals(1, stored(1).getFavId());
		assertTrue(hearts.get(0).isSelected());
		assertFalse(hearts.get(1).isSelected());
		click(hearts.get(0));
		assertFalse(stored(1).isFavorite());
	}

	/** The main window with a second class and a rider in each class. */
	private void buildWithTwoClasses() throws Exception {
		tc.addClass(2, "Jugend", "gr");
		// Each class gets one rider.
		tc.addParticipant("Anna", "Bauer", 1, 1, true);
		tc.addParticipant("Ben", "Klein", 2, 2, true);
		tc.buildUI();
	}

	@Test
	void classLayoutColumnsAndDragAreStored() throws Exception {
		buildWithTwoClasses();
		shown(TrialLiveWKB.classLayoutTab.panelLayoutOverview);
		// The classes start in row 0, columns 0 and 1.
		assertEquals(0, stored(1).getColumn());
		assertEquals(1, stored(2).getColumn());
		// Dragging class 2 onto class 1 puts class 2 at row 0, column 0 and moves class 1 down to
		// row 1. getLayout holds class ids by row and then column.
		drag(TrialLiveWKB.competition.getCompetitionClass(2), TrialLiveWKB.competition.getCompetitionClass(1));
		assertEquals(List.of(0, 0), List.of(stored(2).getRow(), stored(2).getColumn()));
		assertEquals(List.of(1, 0), List.of(stored(1).getRow(), stored(1).getColumn()));
		assertEquals(2, TrialLiveWKB.competition.getLayout()[0][0]);
		Choice columns = all(TrialLiveWKB.classLayoutTab.panelLayoutOverview, Choice.class).get(0);
		// Picking the cols4 entry sets four columns.
		SwingUtilities.invokeAndWait(() -> choose(columns, msg("UIClassLayout.cols4")));
		assertEquals(4, TrialLiveWKB.competition.getMaxCols());
	}

	@Test
	void favouriteTitleAndPlacesAreStored() throws Exception {
		buildWithTwoClasses();
		shown(TrialLiveWKB.classesTab.panelConf);
		for (String row : List.of("0", "1")) // the first heart, favourite 1, of both classes
			click(all(TrialLiveWKB.classesTab.panelConf, JButton.class).stream()
					.filter(b -> b.getText().isEmpty() && row.equals(b.getActionCommand())).findFirst().get());
		Container tab = TrialLiveWKB.favoriteLayoutTab.panelLayoutOverview;
		shown(tab);
		// The title of favourite page 1 is saved when focus leaves its field.
		type(all(tab, JTextField.class).get(0), "Top riders");
		assertEquals("Top riders", DBHandler.getCompetition().getFavTitle1());
		List<FavoriteClass> boxes = all(tab, FavoriteClass.class);
		assertEquals(2, boxes.size());
		drag(boxes.get(1), boxes.get(0)); // Jugend above Experten
		assertEquals(List.of(0, 0), List.of(stored(2).getRowFav(), stored(2).getColFav()));
		assertEquals(List.of(1, 0), List.of(stored(1).getRowFav(), stored(1).getColFav()));
		// getFavLayout(0) is page 1, and its first cell now holds class 2.
		assertEquals(2, TrialLiveWKB.competition.getFavLayout(0)[0][0]);
	}

	@Test
	void thirdFavouritePageKeepsItsClassAfterARestart() throws Exception {
		CompetitionClass cc = tc.competition.getCompetitionClass(1);
		// Favourite 3 at row 0, column 0 is written before buildUI. getFavLayout(2), which is page
		// 3, must hold class 1 once loadData has read the classes.
		cc.setFavId(3);
		cc.setRowColFav(0, 0);
		tc.addParticipant("Anna", "Bauer", 1, 1, true);
		tc.buildUI(); // loadData reads the classes back as a restart does
		assertEquals(1, TrialLiveWKB.competition.getFavLayout(2)[0][0]);
	}

	/** The modify and delete buttons of the scorings, in the order of the list. */
	private static List<JButton> icons(Container tab) {
		// Only visible buttons with an icon are collected. For each scoring row the modify button
		// comes before delete, so index 2k modifies row k and 2k+1 deletes it.
		List<JButton> icons = new ArrayList<>();
		for (JButton b : all(tab, JButton.class))
			if (b.getIcon() != null && b.isVisible())
				icons.add(b);
		return icons;
	}

	@Test
	void scoringIsCreatedEditedAndDeleted() throws Exception {
		tc.buildUI();
		Container tab = TrialLiveWKB.scoringTab.panelConf;
		shown(tab);
		throughFrame(button(tab, msg("Dialog.new") + "..."), d -> {
			List<JTextField> t = all(d, JTextField.class);
			// Fields 0 to 4 are title, short title, unused here, age range and points.
			t.get(0).setText("Club Cup");
			t.get(1).setText("CC");
			t.get(3).setText("12+");
			t.get(4).setText("20, 17,15");
			button(d, msg("Dialog.add")).doClick();
		});
		Scoring s = DBHandler.getScorings().get(0);
		// The short title CC is stored with W in front, and the spaces in the points list are
		// dropped.
		assertEquals(List.of("Club Cup", "WCC", "20,17,15"), List.of(s.getTitle(), s.getShortTitle(), s.getScoringPointsStr()));
		// 12+ gives the ages 12 to 100.
		assertEquals(List.of(12, 100), List.of(s.getLowerLimit(), s.getUpperLimit()));
		throughFrame(icons(tab).get(0), d -> {
			List<JTextField> t = all(d, JTextField.class);
			t.get(0).setText("Club Cup 2026");
			// -16 gives the ages 0 to 16.
			t.get(3).setText("-16");
			button(d, msg("Dialog.OK")).doClick();
		});
		s = DBHandler.getScorings().get(0);
		assertEquals("Club Cup 2026", s.getTitle());
		assertEquals(List.of(0, 16), List.of(s.getLowerLimit(), s.getUpperLimit()));
		// The confirmation is the formatted delConfirm text plus a line separator. "#0" confirms
		// it.
		assertEquals(List.of(String.format(msg("UIScoring.delConfirm"), "Club Cup 2026") + System.lineSeparator()),
				click(icons(tab).get(1), "#0"));
		assertEquals(0, DBHandler.getScorings().size());
	}

	@Test
	void afterADeleteTheScoringsInTheListTheDatabaseAndTheRidersAgree() throws Exception {
		// Three scorings with the short names A, B and C, stored as WA, WB and WC.
		for (String n : List.of("A", "B", "C"))
			tc.addScoring("Cup " + n, n);
		tc.buildUI();
		Participant zeller = tc.rider("Zeller", 1), ziegler = tc.rider("Ziegler", 2);
		// Zeller is in WA and WC, and Ziegler is in WB.
		zeller.setScorings("WA,WC");
		ziegler.setScorings("WB");
		zeller.updateScoring();
		ziegler.updateScoring();
		Container tab = TrialLiveWKB.scoringTab.panelConf;
		shown(tab);
		// Deleting Cup A removes WA from Zeller's list at once.
		click(icons(tab).get(1), "#0"); // delete Cup A
		assertEquals(List.of("WC", "WB"), List.of(zeller.getScoringShortsStr(), ziegler.getScoringShortsStr()));
		throughFrame(icons(tab).get(2), d -> { // modify Cup C
			all(d, JTextField.class).get(0).setText("Cup C 2026");
			button(d, msg("Dialog.OK")).doClick();
		});
		List<String> rows = new ArrayList<>();
		for (Scoring s : DBHandler.getScorings())
			rows.add(s.getId() + " " + s.getTitle());
		// The two remaining scorings hold the ids 1 and 2, and the new title of Cup C is stored.
		assertEquals(List.of("1 Cup B", "2 Cup C 2026"), rows);
		tc.addScoring("Cup Neu", "A"); // the deleted short name again: nobody is in it
		List<String> stored = new ArrayList<>();
		for (Participant p : DBHandler.getRiders())
			stored.add(p.getScoringShortsStr());
		// The riders stored in the database still list only WC and WB.
		assertEquals(List.of("WC", "WB"), stored);
	}

	@Test
	void scoringDialogRefusesMissingNamesAndWrongAgeRanges() throws Exception {
		tc.buildUI();
		ScoringDialog[] d = new ScoringDialog[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new ScoringDialog(tc.frame(), null));
		List<JTextField> t = all(d[0], JTextField.class);
		AbstractButton ok = button(d[0], msg("Dialog.add"));
		// An empty title is refused with the required message.
		assertEquals(List.of(msg("Dialog.required")), click(ok));
		t.get(0).setText("Club Cup");
		// 50-10 runs backwards. 1x is not a range, and nothing is stored after either.
		t.get(3).setText("50-10");
		assertEquals(List.of(msg("Dialog.errNumbers")), click(ok));
		t.get(3).setText("1x");
		assertEquals(List.of(msg("UIScoring.rngFormat")), click(ok));
		assertEquals(0, DBHandler.getScorings().size());
		// 5- leaves the upper end open, which is stored as 100.
		t.get(3).setText("5-");
		assertEquals(List.of(), click(ok));
		Scoring s = DBHandler.getScorings().get(0);
		assertEquals(List.of(5, 100), List.of(s.getLowerLimit(), s.getUpperLimit()));
		// a second new scoring with a name or short name already taken, as they would be stored
		for (String[] taken : new String[][] { { "Club Cup ", "XY" }, { "Other Cup", s.getShortTitle().substring(1) } }) {
			SwingUtilities.invokeAndWait(() -> d[0] = new ScoringDialog(tc.frame(), null));
			t = all(d[0], JTextField.class);
			t.get(0).setText(taken[0]);
			t.get(1).setText(taken[1]);
			assertEquals(List.of(msg("UIScoring.unique")), click(button(d[0], msg("Dialog.add"))));
		}
		assertEquals(1, DBHandler.getScorings().size());
		// a lone "-" leaves the age open at both ends
		SwingUtilities.invokeAndWait(() -> d[0] = new ScoringDialog(tc.frame(), null));
		t = all(d[0], JTextField.class);
		t.get(0).setText("Open Cup");
		t.get(1).setText("OC");
		t.get(3).setText("-");
		assertEquals(List.of(), click(button(d[0], msg("Dialog.add"))));
		s = DBHandler.getScorings().get(1);
		assertEquals(List.of(0, 100), List.of(s.getLowerLimit(), s.getUpperLimit()));
	}

	@Test
	void settingsAreStoredAndWrongValuesRefused() throws Exception {
		tc.buildUI();
		Container tab = TrialLiveWKB.settingsTab.scrollPane;
		shown(tab);
		// ruleFirst stores 1 as the setting rule, which the competition also reports.
		click(button(tab, msg("UISettings.ruleFirst")));
		assertEquals(1, DBHandler.getIntSetting("rule"));
		assertEquals(1, DBHandler.getCompetition().getBehaviorWhenEqual());
		List<JTextField> t = all(tab, JTextField.class); // waiting period, youth age, ...
		// abc is refused. An empty field is accepted and stored as 999 for karenz.
		assertEquals(List.of(msg("UISettings.errInteger")), type(t.get(0), "abc"));
		assertEquals(List.of(), type(t.get(0), ""));
		assertEquals(999, DBHandler.getIntSetting("karenz"));
		assertEquals(List.of(), type(t.get(0), "15"));
		assertEquals(15, DBHandler.getIntSetting("karenz"));
		// 8 is refused with errTeenLimit, and 16 is stored as adultage.
		assertEquals(List.of(msg("UISettings.errTeenLimit")), type(t.get(1), "8"));
		assertEquals(List.of(), type(t.get(1), "16"));
		assertEquals(16, DBHandler.getIntSetting("adultage"));
	}

	@Test
	void resetAllDataAsksThenDeletesOnTheServiceAndSendsTheSetUpAgain() throws Exception {
		tc.buildUI();
		// standIn records each request the program posts, with its script and parameters.
		ResultsServiceStandIn standIn = tc.standIn();
		// The program must count as online, or else the reset would not contact the service.
		TrialLiveWKB.isOnline = true;
		Container tab = TrialLiveWKB.settingsTab.scrollPane;
		shown(tab);
		AbstractButton reset = button(tab, msg("UISettings.resetBtn"));
		assertTrue(reset.isEnabled());
		// Answering No sends nothing.
		click(reset, "#1"); // No
		assertEquals(0, standIn.getReceived().size());
		// Answering Yes twice. The second shown message reports syncOK with the server.
		List<String> shown = click(reset, "#0", "#0");
		assertEquals(String.format(msg("UISettings.syncOK"), TrialLiveWKB.server), shown.get(1));
		List<String> sent = new ArrayList<>();
		// Each request is summed up as its script followed by its del or f parameter.
		for (ResultsServiceStandIn.Request r : standIn.getReceived())
			sent.add(r.script() + " " + (r.params().containsKey("del") ? "del=" + r.params().get("del") : "f=" + r.params().get("f")));
		assertEquals("init.php del=all", sent.get(0));
		// The first request deletes everything and carries the encoded key as k. The class setup
		// is sent again afterwards.
		assertEquals(TrialLiveWKB.encodedKey, standIn.getReceived().get(0).params().get("k"));
		assertTrue(sent.contains("init.php f=clss"), sent.toString()); // the classes are sent again
	}

	@Test
	void under18SymbolIsShownAgainAfterReopening() throws Exception {
		tc.competition.setU18Icon("T"); // what choosing the boy in the settings stores
		// reopening builds the tabs before loadData reads the competition
		TrialLiveWKB.competition = null;
		SwingUtilities.invokeAndWait(() -> {
			new TrialLiveWKB();
			// initializeUI is called by name through TestCompetition.call. loadData gets the
			// folder name.
			TestCompetition.call("initializeUI", new Class<?>[] {});
			TrialLiveWKB.loadData(tc.path.getFileName().toString(), true);
		});
		shown(TrialLiveWKB.settingsTab.scrollPane);
		// The combo shows the same text that getIcon returns for T.
		assertEquals("\uD83D\uDC66", TrialLiveWKB.settingsTab.cbUnder18.getSelectedItem());
		assertEquals("T", DBHandler.getCompetition().getU18Icon());
	}

	@Test
	void observersAreAddedModifiedAndDeleted() throws Exception {
		tc.buildUI();
		Container tab = TrialLiveWKB.arbiterTab.panelArbiter;
		shown(tab);
		JTextField name = all(tab, JTextField.class).get(0);
		JPasswordField pw = all(tab, JPasswordField.class).get(0);
		@SuppressWarnings("unchecked")
		JList<String> sections = all(tab, JList.class).get(0);
		AbstractButton add = button(tab, msg("UIArbiter.add"));
		name.setText("Hans");
		// A name with no password is refused with addPwErr.
		assertEquals(List.of(msg("UIArbiter.addPwErr")), click(add));
		pw.setText("ha/ns");
		sections.clearSelection();
		// With no section selected, the add is refused with addSecErr.
		assertEquals(List.of(msg("UIArbiter.addSecErr")), click(add));
		sections.setSelectedIndex(2); // section 1 (0 is empty, 1 the chief)
		// The slash in ha/ns is refused with specCharErr.
		assertEquals(List.of(msg("UIArbiter.specCharErr")), click(add));
		pw.setText("hans1");
		assertEquals(List.of(), click(add));
		name.setText("Otto");
		pw.setText("otto3");
		// Otto gets index 1, the chief.
		sections.setSelectedIndex(1);
		assertEquals(List.of(), click(add));
		name.setText("Hans");
		pw.setText("other");
		sections.setSelectedIndex(3);
		// Adding an existing name shows exists. Answering No keeps the stored Hans.
		assertEquals(List.of(String.format(msg("UIArbiter.exists"), "Hans")), click(add, "#1")); // No
		// Clicking the button labelled Hans picks him from the list, and the add button turns into
		// modify.
		SwingUtilities.invokeAndWait(() -> button(tab, "Hans").doClick()); // pick him in the list
		assertEquals(msg("UIArbiter.modify"), add.getText());
		// List index i is section i - 1, so the indices 6 and 7 are stored as sections 5,6.
		sections.setSelectedIndices(new int[] { 6, 7 });
		assertEquals(List.of(), click(add));
		SwingUtilities.invokeAndWait(() -> button(tab, "Otto").doClick());
		// Deleting Otto, confirmed with "#0".
		click(button(tab, msg("Dialog.delete")), "#0");
		List<Arbiter> stored = DBHandler.getArbiters();
		assertEquals(1, stored.size());
		assertEquals(List.of("Hans", "hans1", "5,6", false),
				List.of(stored.get(0).name, stored.get(0).pw, stored.get(0).sections, stored.get(0).isMaster));
		// his password lets him in, but not with the chief's rights
		assertEquals(List.of(true, false), List.of(DBHandler.loginValid("Hans", "hans1", false), DBHandler.loginValid("Hans", "hans1", true)));
	}

	@Test
	void phoneNumbersAreKeptWhenTheMouseLeavesAValidOne() throws Exception {
		tc.buildUI();
		Container tab = TrialLiveWKB.arbiterTab.panelArbiter;
		shown(tab);
		List<JTextField> phones = new ArrayList<>();
		// The three phone fields are found by their shared tooltip.
		for (JTextField f : all(tab, JTextField.class))
			if (msg("UIArbiter.phoneTT").equals(f.getToolTipText()))
				phones.add(f);
		assertEquals(3, phones.size());
		// Each number is typed, then the mouse is released in the field and leaves it, which runs
		// the check. Only 12ab is refused.
		List<String> shown = answering(() -> {
			String[] typed = { "+49 171 1234567", "12ab", "0170 555" };
			for (int i = 0; i < 3; i++) {
				phones.get(i).setText(typed[i]);
				mouse(phones.get(i), MouseEvent.MOUSE_RELEASED);
				mouse(phones.get(i), MouseEvent.MOUSE_EXITED);
			}
		});
		assertEquals(List.of(String.format(msg("PDialog.errPhone"), "12ab")), shown);
		Competition c = DBHandler.getCompetition();
		// Valid numbers are stored without their spaces. The refused one leaves getPhoneRK empty.
		assertEquals(List.of("+491711234567", "", "0170555"), List.of(c.getPhone(), c.getPhoneRK(), c.getPhoneDL()));
	}
}
