/*
 * Builds the configuration window as eight tabs, keeping each tab object in a static field so
 * other code can reach it. The constructor creates the tabs in their dependency order, sections
 * before classes and classes before the class layout, which receives the classes tab, and then
 * calls initializeUI to assemble the frame. Closing only hides the frame; on hiding, the main
 * window is shown again and, if changes are pending while online, the user is asked whether to
 * push them to the server.
 */
package de.bellerel.triallivewkb;

import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Displays the configuration dialog and initializes the dialog components.
 * 
 * <h1>Es ist sicherzustellen, das folgende Reihenfolge eingehalten wird</h1> 
 * <ul>
 * <li>Abschnitte, Auswertung: Report Dateien in bestimmter Struktur anzulegen
 * <li>Klassen: verwendete Abschnitte gegen gültige Abschnitte prüfen
 * <li>Klassenlayout: verfügbare Abschnittslayouts aus Report Dateien auslesen, Klassen bereinigen
 * <li>Favoritenlayout: verfügbare Abschnittslayouts aus Report Dateien auslesen
 * </ul>
 */
class TrialLiveConfig {
	static JFrame frmTrialliveKonfig;
	static UIClassLayoutTab classLayoutTab;
	static UIFavoriteLayoutTab favoriteLayoutTab;
	static UIClassesTab classesTab;
	static UISectionsTab sectionsTab;
	static UINewsTab newsTab;
	static UIScoringTab scoringTab;
	static UISettingsTab settingsTab;
	static UIArbiterTab arbiterTab;
	/**
	 * Cleared by each construction and after a confirmed upload; read when the window is hidden to
	 * decide whether to ask about uploading.
	 */
	static boolean changesPending = false;

	private List<String> tabTitles;
	private static JTabbedPane tabbedPane;
	private static UIConfigIntroTab introTab;
	
	/**
	 * Initialization
	 * 
     * Abhängigkeitsgraph für TrialLiveConfig
     * 
	 * <h1>Es ist sicherzustellen, das folgende Reihenfolge eingehalten wird</h1>
	 * { SectionsTab } 
	 * => { ClassesTab }  	=> { ClassLayoutTab } 
	 * => { FavoriteLayoutTab }
	 * 
	 */
	TrialLiveConfig() {
		changesPending = false;
		// The titles are consumed in this order by the running index in initializeUI, so this list
		// and the addTab calls must stay in the same order.
		tabTitles = new ArrayList<String>();
		tabTitles.add(TrialLiveWKB.messages.getString("TLConfig.tabIntro"));
		tabTitles.add(TrialLiveWKB.messages.getString("TLConfig.tabSections"));
		tabTitles.add(TrialLiveWKB.messages.getString("TLConfig.tabClasses"));
		tabTitles.add(TrialLiveWKB.messages.getString("TLConfig.tabLayout"));
		tabTitles.add(TrialLiveWKB.messages.getString("TLConfig.tabFavLayout"));
		tabTitles.add(TrialLiveWKB.messages.getString("TLConfig.tabScoring"));
		tabTitles.add(TrialLiveWKB.messages.getString("TLConfig.tabSettings"));
		tabTitles.add(TrialLiveWKB.messages.getString("TLConfig.tabArbiter"));

		frmTrialliveKonfig = new JFrame();
		introTab = new UIConfigIntroTab(tabTitles);
		sectionsTab = new UISectionsTab();
		classesTab = new UIClassesTab();
		// The class layout tab works on the classes tab, so that tab must exist first.
		classLayoutTab = new UIClassLayoutTab(classesTab);
		favoriteLayoutTab = new UIFavoriteLayoutTab();
		scoringTab = new UIScoringTab();

		settingsTab = new UISettingsTab();

		arbiterTab = new UIArbiterTab();

		initializeUI();
	}
	private void initializeUI() {
		frmTrialliveKonfig.setIconImage(TrialLiveWKB.img);
		frmTrialliveKonfig.setMinimumSize(TrialLiveWKB.minimumSize);
		Competition competition = TrialLiveWKB.competition;
		String competitionName = competition.getName() + " - " + competition.getDate() + " - " + competition.getClub();
		String dialogName = TrialLiveWKB.messages.getString("TLConfig.title");
		frmTrialliveKonfig.setTitle(dialogName + " - " + competitionName);
		frmTrialliveKonfig.setLocationRelativeTo(null);
		// Hiding instead of disposing keeps the frame reusable and triggers componentHidden below.
		frmTrialliveKonfig.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		frmTrialliveKonfig.getContentPane().setLayout(new GridLayout(0, 1, 0, 0));
		frmTrialliveKonfig.addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent e) {
			}
			public void componentMoved(ComponentEvent e) {
			}
			public void componentShown(ComponentEvent e) {
			}
			// Only a YES answer uploads and clears the flag; NO keeps it set, so the question
			// returns at the next close.
			public void componentHidden(ComponentEvent e) {
				TrialLiveWKB.frmTrialliveWKB.setVisible(true);
				if(changesPending && TrialLiveWKB.isOnline) {
					int result = JOptionPane.showConfirmDialog(frmTrialliveKonfig, String.format(TrialLiveWKB.messages.getString("TLConfig.changes"), TrialLiveWKB.server), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
					switch (result) {
					case JOptionPane.YES_OPTION:
						TrialLiveWKB.competition.updateRemote();
						changesPending = false;
						break;
					}
				}
			}
		});
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		int i = 0;
		tabbedPane.addTab(tabTitles.get(i++), null, introTab.panelIntro,		TrialLiveWKB.messages.getString("TLConfig.tabIntroTT"));
		tabbedPane.addTab(tabTitles.get(i++), null, sectionsTab.panelConf,		TrialLiveWKB.messages.getString("TLConfig.tabSectionsTT"));
		tabbedPane.addTab(tabTitles.get(i++), null, classesTab.panelConf, TrialLiveWKB.messages.getString("TLConfig.tabClassesTT"));
		tabbedPane.addTab(tabTitles.get(i++), null, classLayoutTab.panelLayoutOverview,TrialLiveWKB.messages.getString("TLConfig.tabLayoutTT"));
		tabbedPane.addTab(tabTitles.get(i++), null, favoriteLayoutTab.panelLayoutOverview,TrialLiveWKB.messages.getString("TLConfig.tabFavLayoutTT"));
		tabbedPane.addTab(tabTitles.get(i++), null, scoringTab.panelConf,		TrialLiveWKB.messages.getString("TLConfig.tabScoringTT"));
		tabbedPane.addTab(tabTitles.get(i++), null, settingsTab.scrollPane,	TrialLiveWKB.messages.getString("TLConfig.tabSettingsTT"));
		tabbedPane.addTab(tabTitles.get(i++), null, arbiterTab.panelArbiter,	TrialLiveWKB.messages.getString("TLConfig.tabArbiterTT"));
		frmTrialliveKonfig.getContentPane().add(tabbedPane);
		// Index 1 is the sections tab, so the window opens past the intro tab.
		tabbedPane.setSelectedIndex(1); // set start tab
	}
}
