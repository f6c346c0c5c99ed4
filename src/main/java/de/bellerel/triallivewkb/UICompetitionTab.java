/*
 * Builds and drives the competition tab: a GridBagLayout panel laid out as numbered steps with a
 * competition chooser, buttons to import and sync participants, connect to the server, open result
 * pages, save a copy under a new name and set page passwords, and a log text area at the bottom.
 * Shared state lives in static fields of TrialLiveWKB (current competition, online flag, key,
 * paths), which the listeners read and change, while DBHandler holds the database connections that
 * switching or copying a competition must close and reopen. The constructor builds all widgets
 * through initialize, and setSelection or setCompetition then fill the chooser. Several actions
 * first press the connect button while online, which runs its disconnect branch and uploads the
 * championship before the action changes data.
 */
package de.bellerel.triallivewkb;

import java.awt.Choice;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/** 
 * Die UI der Competitions Tab
 */
@SuppressWarnings("serial")
class UICompetitionTab {
	/**
	 * Package-visible root panel; listeners also set the wait cursor on it and use it as parent
	 * for some dialogs.
	 */
	JPanel panelCompetition;		///< Die UI der Competitions Tab
	private JTextArea taInfo;		///< Ausgaben innerhalb der App
	private JButton btnShowResults;	///< Schaltfläche, um die Ergebnisse online einzusehen
	private JButton btnShowLocalResults;	///< Schaltfläche, um die Ergebnisse lokal einzusehen
	private JButton btnShowStart;	///< Schaltfläche, um die Timer-Seite einzusehen
	/**
	 * Works as a toggle: its current caption, not the online flag, decides which branch its
	 * listener takes, and other listeners call doClick on it to go offline first.
	 */
	private JButton btnConnect;	///< Schaltfläche, um mit der Competition Server zu verbinden
	private JButton btnSync;		///< Schaltfläche, um die Klubinformationen abzurufen
	private JButton btnAddParticipants;	///< Schaltfläche, um Teilnehmerdaten in die Competition zu importieren
	private JButton btnChange;	///< Schaltfläche, um die vorhandene Competition zu ändern
	private JButton btnSaveAs;	///< Schaltfläche, um die vorhandene Compitition unter neuem Namen zu speichern
	private JButton btnDSGVO;	///< Schaltfläche, ein Passwort zum Schützen der download Seiten zu setzen
	private JButton btnLock;	///< Schaltfläche, um die Weboberflächen Passwort-geschützt zu machen
	/**
	 * Filled in setCompetition from TrialLiveWKB.transferSizeInByte.
	 */
	JLabel lblVolume;			///< Übertragene Größe der Competition bis zu diesem Zeitpunkt
	/**
	 * Items are directory names below the competition path; picking one that differs from the
	 * loaded competition's name reloads everything for it.
	 */
	private Choice cbCompetition;	///< Auswahl mehrerer vorhandener Competitions
	private JLabel lblTlConnect;		///< Anmeldedaten für die Weboberfläche
	private JLabel lblStatus;	///< Überschrift Status
	/**
	 * Its background colour marks the connection state, which only shows because the constructor
	 * makes it opaque.
	 */
	private JLabel lblProcStatus;///< Ausgabe Status
	
	/**
	 * Konstruktor
	 */
	UICompetitionTab() {
		initialize();
		// JLabel paints no background unless opaque, so without this the online and offline
		// colours set on it would stay invisible.
		lblProcStatus.setOpaque(true);
	}
	
	/** Lese alle vorhandenen Competition und stelle sie als Auswahlliste zur Verfügung */
	void setSelection() {
		// Empties the chooser and refills it, so repeated calls never add duplicates; a missing or
		// non-directory competition path shows an error and calls exitTLWKB with code 1.
		File dir = new File(TrialLiveWKB.competitionPath);
		if((!dir.exists()) || (!dir.isDirectory())) {
			String err = String.format(TrialLiveWKB.messages.getString("UICompetition.pathFailed"), TrialLiveWKB.competitionPath);
			JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, err, TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
			TrialLiveUtil.exitTLWKB("UICompetitionTab", 1, "msg");
		}
		File[] dirs = dir.listFiles();
		cbCompetition.removeAll();
		// Only entries holding a regular file named comp.db are offered: with path/CupA/comp.db
		// and an empty path/Old, only "CupA" is added.
		for(int i = 0; i< dirs.length; i++) {
			File tmp = new File(TrialLiveWKB.competitionPath + File.separator + dirs[i].getName() + File.separator + "comp.db");
			if((tmp.exists()) && (!tmp.isDirectory())) {
				cbCompetition.addItem(dirs[i].getName());
			}
		}
	}
	
	/** Zeige den Timer Button wenn html Dateien vorhanden sind */
	void showTimerButton(boolean show) {
		btnShowStart.setVisible(show);
	}
	
	/** 
	 * Erzeuge die Comptiton Tab
	 *  
	 * Hinzufügen der Action Listener zu den Schaltflächen und
	 * definieren des Aussehens und der Funktionalität 
	 */
	private void initialize() {
		// Grid row counter; it starts at 1 because row 0 (height 10) and column 0 (width 10) act
		// as margins.
		int line = 1;
		
		taInfo = new JTextArea();
		panelCompetition = new JPanel();

		panelCompetition.addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent arg0) {
			}
			public void componentMoved(ComponentEvent arg0) {
			}
			public void componentResized(ComponentEvent arg0) {
			}
			public void componentShown(ComponentEvent arg0) {
				// Refreshed each time the tab is shown so it reflects the current server and
				// instance: server "srv" with instance "x" gives "srv/x", an empty instance gives
				// just "srv".
				lblTlConnect.setText(String.format(TrialLiveWKB.messages.getString("UICompetition.tlconnect"), TrialLiveWKB.server + (TrialLiveWKB.instance.length() > 0 ? "/" + TrialLiveWKB.instance : "")));
				if(TrialLiveWKB.isLocked()) return;
			}
		});
		
		GridBagLayout gblCompetition = new GridBagLayout();
		// Eight columns and eleven rows; column 6 has the only column weight and so takes spare
		// width, and the last row (300 high, weight 1) holding the log takes spare height.
		gblCompetition.columnWidths = new int[] {10, 100, 150, 150, 150, 150, 100, 150};
		gblCompetition.columnWeights = new double[] {0,0,0,0,0,0, 1, 0};
		gblCompetition.rowHeights = new int[] {10,34, 34, 34, 34, 34, 34, 34, 34, 50, 300};
		gblCompetition.rowWeights = new double[] {0,0,0,0,0,0,0,0, 0,0,1};
		panelCompetition.setLayout(gblCompetition);
		
		btnChange = new JButton(TrialLiveWKB.messages.getString("UICompetition.change"));
		btnSaveAs = new JButton(TrialLiveWKB.messages.getString("UICompetition.saveAs"));
		btnShowResults = new JButton(TrialLiveWKB.messages.getString("UICompetition.show"));
		btnLock = new JButton(TrialLiveWKB.messages.getString("UICompetition.lock"));
		btnLock.setToolTipText(TrialLiveWKB.messages.getString("UICompetition.lockTT"));
		btnDSGVO = new JButton(TrialLiveWKB.messages.getString("UICompetition.dsgvoBtn"));
		btnDSGVO.setToolTipText(TrialLiveWKB.messages.getString("UICompetition.dsgvoTT"));
		btnShowLocalResults = new JButton(TrialLiveWKB.messages.getString("UICompetition.showLocal"));
		btnShowStart = new JButton(TrialLiveWKB.messages.getString("UIClasses.start"));
		
		JLabel lblPrepare = new JLabel(TrialLiveWKB.messages.getString("UICompetition.prep"));
		GridBagConstraints gbc_lblPrepare = new GridBagConstraints();
		gbc_lblPrepare.anchor = GridBagConstraints.WEST;
		gbc_lblPrepare.insets = new Insets(0, 0, 5, 5);
		// This constraint object is reused for the row 2 label by changing only gridy, so it also
		// inherits the span of 3.
		gbc_lblPrepare.gridwidth = 3;
		gbc_lblPrepare.gridx = 1;
		gbc_lblPrepare.gridy = line;
		panelCompetition.add(lblPrepare, gbc_lblPrepare);
		lblStatus = new JLabel(TrialLiveWKB.messages.getString("UICompetition.status"));
		GridBagConstraints gbc_lblStatus = new GridBagConstraints();
		gbc_lblStatus.anchor = GridBagConstraints.CENTER;
		gbc_lblStatus.insets = new Insets(0, 0, 5, 5);
		gbc_lblStatus.gridx = 7;
		gbc_lblStatus.gridy = line;
		panelCompetition.add(lblStatus, gbc_lblStatus);
		JLabel lblTransfer = new JLabel(TrialLiveWKB.messages.getString("UICompetition.transfer"));
		GridBagConstraints gbc_lblTransfer = new GridBagConstraints();
		gbc_lblTransfer.anchor = GridBagConstraints.EAST;
		gbc_lblTransfer.insets = new Insets(0, 0, 5, 15);
		gbc_lblTransfer.gridwidth = 2;
		gbc_lblTransfer.gridx = 5;
		gbc_lblTransfer.gridy = 1;
		panelCompetition.add(lblTransfer, gbc_lblTransfer);

		++line;
		JLabel lblCheckOnline = new JLabel(TrialLiveWKB.messages.getString("UICompetition.checkConfig"));
		lblCheckOnline.setFont(TrialLiveStyling.defaultFont);
		// Same constraints as the row 1 heading, so this label also spans columns 1 to 3.
		gbc_lblPrepare.gridy = line;
		panelCompetition.add(lblCheckOnline, gbc_lblPrepare);
		lblProcStatus = new JLabel(TrialLiveWKB.messages.getString("UICompetition.offline"));
		lblProcStatus.setFont(TrialLiveStyling.defaultFont);
		lblProcStatus.setHorizontalAlignment(SwingConstants.CENTER);
		lblProcStatus.setBackground(TrialLiveStyling.offline);
		GridBagConstraints gbc_lblProcStatus = new GridBagConstraints();
		gbc_lblProcStatus.fill = GridBagConstraints.BOTH;
		gbc_lblProcStatus.insets = new Insets(0, 0, 5, 5);
		gbc_lblProcStatus.gridx = 7;
		gbc_lblProcStatus.gridy = line;
		panelCompetition.add(lblProcStatus, gbc_lblProcStatus);
		lblVolume = new JLabel();
		lblVolume.setFont(TrialLiveStyling.defaultFont);
		GridBagConstraints gbc_lblVolume = new GridBagConstraints();
		gbc_lblVolume.anchor = GridBagConstraints.EAST;
		gbc_lblVolume.insets = new Insets(0, 0, 5, 15);
		gbc_lblVolume.gridwidth = 2;
		gbc_lblVolume.gridx = 5;
		gbc_lblVolume.gridy = line;
		panelCompetition.add(lblVolume, gbc_lblVolume);
		
		++line;
		JLabel lblStep1 = new JLabel(TrialLiveWKB.messages.getString("UICompetition.step1"));
		GridBagConstraints gbc_lblStep1 = new GridBagConstraints();
		gbc_lblStep1.anchor = GridBagConstraints.WEST;
		gbc_lblStep1.insets = new Insets(0, 0, 5, 5);
		gbc_lblStep1.gridx = 1;
		gbc_lblStep1.gridy = line;
		panelCompetition.add(lblStep1, gbc_lblStep1);
		JLabel lblSelect = new JLabel(TrialLiveWKB.messages.getString("UICompetition.check"));
		lblSelect.setFont(TrialLiveStyling.defaultFont);
		GridBagConstraints gbc_lblSelect = new GridBagConstraints();
		gbc_lblSelect.anchor = GridBagConstraints.WEST;
		gbc_lblSelect.insets = new Insets(0, 0, 5, 5);
		gbc_lblSelect.gridx = 2;
		gbc_lblSelect.gridy = line;
		panelCompetition.add(lblSelect, gbc_lblSelect);
		cbCompetition = new Choice();
		cbCompetition.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				Choice cb = (Choice)arg0.getSource();
				// Acts only when nothing is loaded or the chosen name differs from the loaded
				// competition, so selecting the current item again does nothing.
				if((TrialLiveWKB.competition == null) || (!cb.getSelectedItem().equals(TrialLiveWKB.competition.getName()))) {
					// Forced offline here only flips the flag and labels; unlike the connect
					// button's disconnect branch, nothing is uploaded.
					if(TrialLiveWKB.isOnline) {
						TrialLiveWKB.isOnline = false;
						lblProcStatus.setText(TrialLiveWKB.messages.getString("UICompetition.local"));
						btnConnect.setText(TrialLiveWKB.messages.getString("UICompetition.connect"));
						addInfo(TrialLiveWKB.messages.getString("UICompetition.forceDisconnect"));
						TrialLiveWKB.colorTab(TrialLiveWKB.isOnline);
					}
					DBHandler.disconnectComp();
					try {
						// The key of the chosen directory must be read before any database is
						// reopened; on failure the chooser is set back to the loaded competition's
						// name and the handler stops with the comp database already disconnected.
						TrialLiveWKB.readKey(cb.getSelectedItem());
					} catch (IOException e) {
						TrialLiveUtil.logError("UICometitionTab", "Konnte die Schlüsselinfo nicht lesen", e);
						cb.select(TrialLiveWKB.competition.getName());
						return;
					}
					DBHandler.connectChampionshipDB(TrialLiveWKB.competitionPath + File.separator + cb.getSelectedItem());
					TrialLiveWKB.competition = null; // loadData then connects and reads the chosen comp.db
					TrialLiveWKB.loadData(cb.getSelectedItem(), false);
				}
			}
		});
		GridBagConstraints gbc_cbCompetition = new GridBagConstraints();
		gbc_cbCompetition.insets = new Insets(0, 0, 5, 5);
		gbc_cbCompetition.fill = GridBagConstraints.BOTH;
		gbc_cbCompetition.gridx = 3;
		gbc_cbCompetition.gridy = line;
		panelCompetition.add(cbCompetition, gbc_cbCompetition);
		GridBagConstraints gbc_btnChange = new GridBagConstraints();
		gbc_btnChange.insets = new Insets(0, 0, 5, 5);
		gbc_btnChange.fill = GridBagConstraints.BOTH;
		gbc_btnChange.gridx = 4;
		gbc_btnChange.gridy = line;
		panelCompetition.add(btnChange, gbc_btnChange);
		
		++line;
		// Opens the dialog for editing the loaded competition rather than creating one.
		btnChange.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				competitionDialog(false);
			}
		});
		JLabel lblStep2 = new JLabel(TrialLiveWKB.messages.getString("UICompetition.step2"));
		gbc_lblStep1.gridx = 1;
		gbc_lblStep1.gridy = line;
		panelCompetition.add(lblStep2, gbc_lblStep1);
		JLabel lblLoad = new JLabel(TrialLiveWKB.messages.getString("UICompetition.lblLoad"));
		lblLoad.setFont(TrialLiveStyling.defaultFont);
		gbc_lblStep1.gridwidth = 2;
		gbc_lblStep1.gridx = 2;
		panelCompetition.add(lblLoad, gbc_lblStep1);
		gbc_lblStep1.gridwidth = 1;
		btnAddParticipants = new JButton(TrialLiveWKB.messages.getString("UICompetition.load"));
		// Import and sync are usable only when TrialLiveWKB.isOld is false or debug mode is on,
		// fixed at build time.
		btnAddParticipants.setEnabled((!TrialLiveWKB.isOld || TrialLiveWKB.debugTL));
		GridBagConstraints gbc_btnLoad = new GridBagConstraints();
		gbc_btnLoad.insets = new Insets(0, 0, 5, 5);
		gbc_btnLoad.fill = GridBagConstraints.BOTH;
		gbc_btnLoad.gridx = 4;
		gbc_btnLoad.gridy = line;
		panelCompetition.add(btnAddParticipants, gbc_btnLoad);
		btnAddParticipants.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Going offline first means the import runs without live upload; the toggle
				// uploads the championship on the way out.
				if (TrialLiveWKB.isOnline) {
					btnConnect.doClick();
				}
				// The import runs on the event thread, so the wait cursor stays until it returns.
				panelCompetition.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				Import.importData(btnAddParticipants.getParent(), false);
				panelCompetition.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
		btnSync = new JButton(TrialLiveWKB.messages.getString("UICompetition.sync") + "...");
		btnSync.setEnabled((!TrialLiveWKB.isOld) || (TrialLiveWKB.debugTL));
		btnSync.setToolTipText(TrialLiveWKB.messages.getString("UICompetition.syncInfo"));
		GridBagConstraints gbc_btnSync = new GridBagConstraints();
		gbc_btnSync.insets = new Insets(0, 0, 5, 5);
		gbc_btnSync.fill = GridBagConstraints.BOTH;
		gbc_btnSync.gridx = 5;
		gbc_btnSync.gridy = line;
		panelCompetition.add(btnSync, gbc_btnSync);
		
		++line;
		btnSync.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Three answers: Cancel aborts; Yes clears all class participant lists, the
				// participant manager, and the result and rider tables before downloading; No
				// keeps existing riders and syncs on top. Closing the dialog returns
				// CLOSED_OPTION, which passes the cancel check and continues like No.
				int ret = javax.swing.JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UICompetition.replacePData") + System.lineSeparator(), TrialLiveWKB.appTitle, JOptionPane.YES_NO_CANCEL_OPTION);

				if(ret == JOptionPane.CANCEL_OPTION) return;
				panelCompetition.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Leaves online mode before participant data is changed.
				if(TrialLiveWKB.isOnline) {
					btnConnect.doClick();
				}
				if(ret == JOptionPane.YES_OPTION) {
					ArrayList<CompetitionClass> cc = TrialLiveWKB.competition.getCCManager().getCompetitionClasses();
					for(int i=0; i < cc.size(); i++) {
						cc.get(i).getParticipantIds().clear();
					}
					TrialLiveWKB.competition.getParticipantMgr().clear();
					DBHandler.deleteResults();
					DBHandler.deleteRiders();
				}
				// Collects short titles of scorings that do not start with "W" as a comma list
				// with a trailing comma: titles "A", "WX", "B" give "A,B,".
				StringBuilder scorings = new StringBuilder();
				for(int i = 0; i < TrialLiveWKB.competition.getScorings().size(); i++) {
					String scoring = TrialLiveWKB.competition.getScoring(i).getShortTitle();
					if(!scoring.startsWith("W")) {
						scorings.append(scoring + ",");
					}
				}  
				if(TrialLiveWKB.isOnline) {
					btnConnect.doClick();
				}
				// For instance "norway" no participant download happens, but the sync with the
				// competition's tlName still runs.
				if(!TrialLiveWKB.instance.equals("norway")) {
					TrialLiveWKB.competition.getParticipantMgr().downloadParticipantData(scorings.toString());
				}
				TrialLiveWKB.competition.getParticipantMgr().syncParticipantData(TrialLiveWKB.tlName, true);
				panelCompetition.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		JLabel lblStep3 = new JLabel(TrialLiveWKB.messages.getString("UICompetition.step3"));
		gbc_lblStep1.gridx = 1;
		gbc_lblStep1.gridy = line;
		panelCompetition.add(lblStep3, gbc_lblStep1);
		lblTlConnect = new JLabel();
		lblTlConnect.setFont(TrialLiveStyling.defaultFont);

		gbc_lblStep1.gridwidth = 2;
		gbc_lblStep1.gridx = 2;
		panelCompetition.add(lblTlConnect, gbc_lblStep1);
		gbc_lblStep1.gridwidth = 1;
		btnConnect = new JButton(TrialLiveWKB.messages.getString("UICompetition.connect"));
		// Enabled state comes from TrialLiveWKB.uploadEnabled once at build time; disableConnect
		// can switch it off later.
		btnConnect.setEnabled(TrialLiveWKB.uploadEnabled);
		btnConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				panelCompetition.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Caption "disconnect" means the user is leaving online mode: the championship is
				// uploaded if still online and the flag and labels go offline. Otherwise isOnline
				// asks the server and, on success, has already done the full initial upload before
				// the caption flips to disconnect.
				if(btnConnect.getText().equals(TrialLiveWKB.messages.getString("UICompetition.disconnect"))) {
					if(TrialLiveWKB.isOnline) {
						TrialLiveWKB.uploadData(TrialLiveWKB.competition.getChampionship());
					}
					TrialLiveWKB.isOnline = false;
					lblProcStatus.setText(TrialLiveWKB.messages.getString("UICompetition.local"));
					btnConnect.setText(TrialLiveWKB.messages.getString("UICompetition.connect"));
				} else {
					String msg = "";
					if(isOnline()) {
						lblProcStatus.setText(TrialLiveWKB.messages.getString("UICompetition.online"));
						lblProcStatus.setBackground(TrialLiveStyling.online);
						msg = String.format(TrialLiveWKB.messages.getString("UICompetition.validOnline"), 
								TrialLiveWKB.competition.getName(), (TrialLiveWKB.url + TrialLiveWKB.tlName));
						btnConnect.setText(TrialLiveWKB.messages.getString("UICompetition.disconnect"));
					} else {
						lblProcStatus.setText(TrialLiveWKB.messages.getString("UICompetition.offline"));
						lblProcStatus.setBackground(TrialLiveStyling.offline);
						msg = String.format(TrialLiveWKB.messages.getString("UICompetition.validOffline"),TrialLiveWKB.competition.getName());
					}
					// Line separators in the localized message become spaces so each entry stays
					// one line in the log area.
					addInfo(msg.replace(System.lineSeparator(), " "));
				}
				// Tab colour follows the online flag after either branch.
				TrialLiveWKB.colorTab(TrialLiveWKB.isOnline);
				panelCompetition.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		
		GridBagConstraints gbc_btnConnect = new GridBagConstraints();
		gbc_btnConnect.fill = GridBagConstraints.BOTH;
		gbc_btnConnect.insets = new Insets(0, 0, 5, 5);
		gbc_btnConnect.gridx = 4;
		gbc_btnConnect.gridy = line;
		panelCompetition.add(btnConnect, gbc_btnConnect);
		
		++line;
		JLabel lblStep4 = new JLabel(TrialLiveWKB.messages.getString("UICompetition.step4"));
		gbc_lblStep1.anchor = GridBagConstraints.WEST;
		gbc_lblStep1.gridx = 1;
		gbc_lblStep1.gridy = line;
		panelCompetition.add(lblStep4, gbc_lblStep1);
		JLabel lblBrowser = new JLabel(TrialLiveWKB.messages.getString("UICompetition.browser"));
		lblBrowser.setFont(TrialLiveStyling.defaultFont);
		gbc_lblStep1.gridwidth = 2;
		gbc_lblStep1.gridx = 2;
		panelCompetition.add(lblBrowser, gbc_lblStep1);
		gbc_lblStep1.gridwidth = 1;
		GridBagConstraints gbc_btnShowResults = new GridBagConstraints();
		gbc_btnShowResults.insets = new Insets(0, 0, 5, 5);
		gbc_btnShowResults.fill = GridBagConstraints.BOTH;
		gbc_btnShowResults.gridx = 4;
		gbc_btnShowResults.gridy = line;
		panelCompetition.add(btnShowLocalResults, gbc_btnShowResults);
		btnShowLocalResults.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The local report is regenerated before opening so the browser shows current
				// data.
				TrialLiveWKB.report.generateReport();
				try {
					Desktop.getDesktop().browse(Report.overviewURI);
				} catch (IOException ex) {
					String msg = String.format(TrialLiveWKB.messages.getString("UICompetition.errOpenBrowser"), Report.overviewURI.toString());
					TrialLiveUtil.logError("UICompetitionTab", msg, ex);
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, msg + 
							System.lineSeparator() + TrialLiveWKB.messages.getString("UICompetition.openBrowser"), 
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		// The same constraints place the online results and timer buttons in columns 5 and 7 of
		// this row, and are reused again for the lock and data-protection buttons.
		gbc_btnShowResults.gridx = 5;
		panelCompetition.add(btnShowResults, gbc_btnShowResults);
		gbc_btnShowResults.gridx = 7;
		panelCompetition.add(btnShowStart, gbc_btnShowResults);

		btnShowResults.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Built from TrialLiveWKB.url, tlName and the lower-cased country: tlName "abc"
				// and country "DE" append "results.php?r=abc&lang=de&c=all".
				String url = TrialLiveWKB.url + "results.php?r=" + TrialLiveWKB.tlName + "&lang=" + TrialLiveWKB.country.toLowerCase() + "&c=all";
				try {
					Desktop.getDesktop().browse(new URI(url));
				} catch (IOException | URISyntaxException ex) {
					String msg = String.format(TrialLiveWKB.messages.getString("UICompetition.errOpenBrowser"), url);
					TrialLiveUtil.logError("UICompetitionTab", msg, ex);
					JOptionPane.showMessageDialog(panelCompetition, msg + 
							System.lineSeparator() + TrialLiveWKB.messages.getString("UICompetition.openBrowser"), 
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		btnShowStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// htdocsPath is concatenated without a separator, so it has to end with one; the
				// same holds in setCompetition.
				String timerPage = TrialLiveWKB.htdocsPath + "timer.html";
				try {
					URI properURI = new File(timerPage).toURI();
					Desktop.getDesktop().browse(properURI);
				} catch (IOException ex) {
					String msg = String.format(TrialLiveWKB.messages.getString("UICompetition.errOpenBrowser"), timerPage);
					TrialLiveUtil.logError("UICompetitionTab", msg, ex);
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, msg + 
							System.lineSeparator() + TrialLiveWKB.messages.getString("UICompetition.openBrowser"), 
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		++line;
		JLabel lblStep5 = new JLabel(TrialLiveWKB.messages.getString("UICompetition.step5"));
		gbc_lblStep1.gridwidth = 1;
		gbc_lblStep1.gridx = 1;
		gbc_lblStep1.gridy = line;
		panelCompetition.add(lblStep5, gbc_lblStep1);
		JLabel lblSave = new JLabel(TrialLiveWKB.messages.getString("UICompetition.save"));
		lblSave.setFont(TrialLiveStyling.defaultFont);
		gbc_lblStep1.gridwidth = 2;
		gbc_lblStep1.gridx = 2;
		panelCompetition.add(lblSave, gbc_lblStep1);
		gbc_lblStep1.gridwidth = 1;
		GridBagConstraints gbc_btnSaveAs = new GridBagConstraints();
		gbc_btnSaveAs.insets = new Insets(0, 0, 5, 5);
		gbc_btnSaveAs.fill = GridBagConstraints.BOTH;
		gbc_btnSaveAs.gridx = 4;
		gbc_btnSaveAs.gridy = line;
		panelCompetition.add(btnSaveAs, gbc_btnSaveAs);
		btnSaveAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Saving a copy always starts offline.
				if(TrialLiveWKB.isOnline) {
					btnConnect.doClick();
				}
				Competition comp = TrialLiveWKB.competition;
				// A cancelled or empty key aborts. The key needs at least six characters, because
				// they are cut off here and parsed as a yyMMdd date further down.
				String key = TrialLiveWKB.askForKey();
				if(key == null ) return;
				if(key.length() == 0 ) return;
				String name = comp.getDirName();
				
				// Two or more underscores mean a prefix before the date part is kept. With key
				// "240512..." the name "230101_Cup" gives "240512_Cup", "0900_230101_Cup" gives
				// "0900_240512_Cup", and "Cup" without underscore gives "240512_Cup".
				Boolean timeIsInName = name.indexOf("_") != name.lastIndexOf("_");
				int ssPosition = timeIsInName ? name.lastIndexOf("_") : name.indexOf("_");
				String newName = key.substring(0, 6) + (ssPosition > 0 ? name.substring(ssPosition) : "_" + name);
				newName = (timeIsInName ? name.substring(0,name.indexOf("_")) + "_": "") + newName;
				
				newName = JOptionPane.showInputDialog(TrialLiveWKB.messages.getString("UICompetition.saveName"), newName);
				if(newName == null ) return;
				if(newName.length() == 0 ) return;
				// Saving under the same name is refused, since the files would be copied onto
				// themselves.
				if(newName.equals(name)) {
					JOptionPane.showMessageDialog(panelCompetition, TrialLiveWKB.messages.getString("UICompetition.differentName"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Closes the comp database connection before its file is copied.
				DBHandler.disconnectComp();
				String pathName = TrialLiveWKB.competitionPath + File.separator + newName;
				File dir = new File(pathName);
				// An existing target asks for confirmation and is then overwritten through
				// REPLACE_EXISTING; a new target gets its directory plus an htdocs subdirectory.
				if(dir.exists()) {
					int ret = JOptionPane.showConfirmDialog(panelCompetition, TrialLiveWKB.messages.getString("CompetitionDialog.dirExists"), TrialLiveWKB.appTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					if(ret == JOptionPane.CANCEL_OPTION) return;
				} else {
					dir.mkdirs();
					dir = new File(pathName + File.separator + "htdocs");
					dir.mkdirs();
				}
				try {
					String filename = comp.getPathName() + File.separator + "champ.db";
					String newDBName = pathName + File.separator + "champ.db";
					Files.copy(Paths.get(filename), Paths.get(newDBName), 
							StandardCopyOption.REPLACE_EXISTING);
					filename = comp.getPathName() + File.separator + "comp.db";
					newDBName = pathName + File.separator + "comp.db";
					Files.copy(Paths.get(filename), Paths.get(newDBName), 
							StandardCopyOption.REPLACE_EXISTING);
					
					// Files.copy on a directory creates only the empty target directory, so the
					// loop copies each entry of img one level deep; nested folders would arrive
					// empty.
					String copyPath = comp.getPathName() + File.separator + "img";
					File copyDir = new File(copyPath);
					if(copyDir.exists()) {
						String pasteName = pathName + File.separator + "img";
						Files.copy(Paths.get(copyPath), Paths.get(pasteName), 
								StandardCopyOption.REPLACE_EXISTING);
						DirectoryStream<Path> directoryStream = Files.newDirectoryStream(Paths.get(copyPath));
						for(Path p: directoryStream){
							String copyName = copyPath + File.separator + p.getFileName();
							String pasteFile = pasteName + File.separator + p.getFileName();
		
							Files.copy(Paths.get(copyName), Paths.get(pasteFile), 
									StandardCopyOption.REPLACE_EXISTING);
						}
						directoryStream.close();
					}
				} catch (IOException e1) {
					// Any copy failure is only logged; the rest of the save still runs against the
					// new path.
					TrialLiveUtil.logError("UICompetitionTab", "Kann die champ.db nicht kopieren", e1);
				}
				String filePath = pathName + File.separator + "key.txt";
				// key.txt holds five random alphanumeric characters followed by TrialLiveWKB.key,
				// Base64-encoded.
				TrialLiveUtil.writeFile(filePath, Base64.getEncoder().encodeToString((TrialLiveUtil.getAlphaNumericString(5) + TrialLiveWKB.key).getBytes()));
				
				// The INI section "Veranstaltung" records the new directory name and the current
				// tlName before the competition is reloaded from the copy.
				TrialLiveWKB.configTrialLive.iniFile.get("Veranstaltung").setProperty("Name", newName);
				TrialLiveWKB.configTrialLive.iniFile.get("Veranstaltung").setProperty("TLName", TrialLiveWKB.tlName);
				TrialLiveWKB.configTrialLive.saveINI("Veranstaltung");
				// The competition object is pointed at the new directory, both databases
				// reconnected there, and the data reloaded from the copy.
				comp.setDirName(newName);
				comp.setPathName(pathName);
				DBHandler.connectChampionshipDB(pathName);				
				DBHandler.connectCompDB(pathName);
				TrialLiveWKB.loadData(newName, false);
				ArrayList<Participant> p = TrialLiveWKB.competition.getParticipantMgr().getParticipants();
				int status = 1;
				Object[] options = { TrialLiveWKB.messages.getString("Dialog.yes"), TrialLiveWKB.messages.getString("Dialog.no")};
				// The dialog returns 0 for the first option (yes), so status 0 keeps each
				// participant's status, while No or closing the dialog resets every status to
				// NONE. Start times and result data are cleared for every participant either way.
				status = javax.swing.JOptionPane.showOptionDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UICompetition.keepStatus"), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]) != 0 ? 1 : 0;
				for(int i=0; i < p.size(); i++) {
					if(status != 0) {
						p.get(i).setStatus(ParticipantStatus.NONE);
					}
					p.get(i).setStartTime("");
					p.get(i).getResults().initializeResultData();
				}
				// Results are removed only from the copied database, since the connections now
				// point to the new path.
				DBHandler.deleteResults();
				setCompetition(newName);
				// The new key becomes the valid one and is stored with the instance in the
				// competition table.
				TrialLiveWKB.setIsValid(key, key);
				DBHandler.updateTextField("competition", "key", TrialLiveWKB.key);
				DBHandler.updateTextField("competition", "instance", TrialLiveWKB.instance);					
				// The date comes from the first six key characters read as yyMMdd, then formatted
				// with the localized TLWKB.dateFormat pattern; "240512" is 12 May 2024.
				String date = LocalDate.parse(key.substring(0,6), DateTimeFormatter.ofPattern("yyMMdd")).format(
						DateTimeFormatter.ofPattern(TrialLiveWKB.messages.getString("TLWKB.dateFormat"), TrialLiveWKB.currentLocale));
				
				Competition c = TrialLiveWKB.competition;
				c.setDate(date);
				// Führende Nummer der Beschreibung (vor dem ersten Punkt) um eins erhöhen
				String systemName = c.getDescription();
				int idx = systemName.indexOf(".");
				if(idx > 0) {
					// Example: "3. Lauf" becomes "4. Lauf"; a description without a dot, or
					// starting with one, stays as it is, and a non-numeric prefix makes parseInt
					// throw.
					int nextNr = Integer.parseInt(systemName.substring(0,idx));
					c.setDescription(++nextNr + systemName.substring(idx));
				}
				c.setStartTime("");
				DBHandler.updateCompetition(TrialLiveWKB.competition);
				String title = TrialLiveWKB.appTitle + " - " + c.getName() + " - " + c.getDate() + " - " 
							 + c.getClub();
				TrialLiveWKB.frmTrialliveWKB.setTitle(title);
				JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UICompetition.validateDesc"), 
						TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				// Opens the change dialog so the user can check the copied settings, as the
				// message above asks.
				btnChange.doClick();
			}
		});
		
		++line;
		btnLock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String pw = JOptionPane.showInputDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UICompetition.lockTabs"),
						 TrialLiveWKB.appTitle, JOptionPane.WARNING_MESSAGE);
				File pwFile = new File(TrialLiveWKB.competition.getPathName() + File.separator + ".lock");
				// A cancelled or blank answer removes the .lock file; any other input is stored
				// Base64-encoded in it.
				if((pw == null) || (pw.isBlank())) {
					if(pwFile.exists()) {
					pwFile.delete();
					}
				} else {
					TrialLiveUtil.writeFile(pwFile.getAbsolutePath(), Base64.getEncoder().encodeToString(pw.getBytes()));
				}
			}
		});
		gbc_btnShowResults.gridx = 4;
		gbc_btnShowResults.gridy = line;
		panelCompetition.add(btnLock, gbc_btnShowResults);
				
		btnDSGVO.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// If a .dsgvo file exists, the current password must be entered and accepted by
				// TrialLiveWKB.passwordOK first; cancel, blank or a rejected answer stops here.
				File pwFile = new File(TrialLiveWKB.competition.getPathName() + File.separator + ".dsgvo");
				if(pwFile.exists()) {
					String oldPW = JOptionPane.showInputDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UICompetition.dsgvo"),
							TrialLiveWKB.appTitle, JOptionPane.WARNING_MESSAGE);
					if((oldPW == null) || (oldPW.isBlank())) return;
					if(!TrialLiveWKB.passwordOK(oldPW)) return;
				}
				String pw = JOptionPane.showInputDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UICompetition.dsgvoSet"),
																			  TrialLiveWKB.appTitle, JOptionPane.WARNING_MESSAGE);

				// As with the lock file, a blank or cancelled new password removes .dsgvo and any
				// other input replaces it Base64-encoded.
				if((pw == null) || (pw.isBlank())) {
					if(pwFile.exists()) {
						pwFile.delete();
					}
				} else {
					TrialLiveUtil.writeFile(pwFile.getAbsolutePath(), Base64.getEncoder().encodeToString(pw.getBytes()));
				}
			}
		});
		gbc_btnShowResults.gridx = 5;
		panelCompetition.add(btnDSGVO, gbc_btnShowResults);
		
		++line;
		// Info heading spans columns 1 to 7 in row 9; the log below fills row 10, the only row
		// with weight.
		JLabel lblInfo = new JLabel(TrialLiveWKB.messages.getString("UICompetition.TLinfo"));
		GridBagConstraints gbc_lblInfo = new GridBagConstraints();
		gbc_lblInfo.anchor = GridBagConstraints.SOUTHWEST;
		gbc_lblInfo.gridwidth = 7;
		gbc_lblInfo.insets = new Insets(0, 0, 5, 5);
		gbc_lblInfo.gridx = 1;
		gbc_lblInfo.gridy = line;
		panelCompetition.add(lblInfo, gbc_lblInfo);
		++line;
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 0, 5, 5);
		gbc_scrollPane.gridwidth = 7;
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 1;
		gbc_scrollPane.gridy = line;
		panelCompetition.add(scrollPane, gbc_scrollPane);
		scrollPane.setViewportView(taInfo);
		// Only preferred-size hints; the weighted last grid row and BOTH fill decide the real
		// size.
		taInfo.setColumns(30);
		taInfo.setRows(5);		
	}
	
	/**
	 * Ausgaben in der Info Box
	 * @param msg		Ausgabetext
	 */
	void addInfo(String msg) {
		// Each message is written to the log file and prepended with a timestamp, so the newest
		// entry is on top; caret position 0 keeps the view scrolled to it.
		TrialLiveUtil.writeLog("UICompetition", msg);
		taInfo.setText(TrialLiveUtil.getTimestamp()+ " - " + msg + System.lineSeparator() + taInfo.getText());
		taInfo.setCaretPosition(0);
		taInfo.revalidate();
		taInfo.repaint(1);
	}

	/**
	 * Neue oder bestehende Competition (Veranstaltung) zur Bearbeitung
	 * auswählen. 
	 * @param isNew		true = lege eine neue Competition an
	 * 					false = wähle eine vorhandene Competition
	 */
	private void competitionDialog(boolean isNew) {
		// A new competition starts from an empty state, so the dialog has nothing loaded to show.
		if(isNew) {
			TrialLiveWKB.competition = null;
		}
		final JFrame frameConfig = new JFrame(isNew ? TrialLiveWKB.messages.getString("UICompetition.newComp") : TrialLiveWKB.messages.getString("UICompetition.changeComp"));
		frameConfig.setIconImage(TrialLiveWKB.img);
		frameConfig.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		CompetitionDialog dialogConfig = new CompetitionDialog(frameConfig, isNew, ""); 
		dialogConfig.setOpaque(true);
		frameConfig.setResizable(false);
		frameConfig.setLocationRelativeTo(TrialLiveWKB.frmTrialliveWKB);
		frameConfig.setContentPane(dialogConfig);
		frameConfig.pack();
		frameConfig.setVisible(true);
		
		// Unsichtbarer modaler Dialog blockiert, bis das Konfigurationsfenster geschlossen wird
		final JDialog modalDummy = new JDialog(TrialLiveWKB.frmTrialliveWKB, true );
		// Closing the configuration frame disposes the hidden modal dialog, which ends the
		// blocking setVisible(true) below and lets this method continue.
		final class CloseListener extends WindowAdapter {
			public void windowClosed(WindowEvent e) {
				frameConfig.dispose();
				modalDummy.dispose();
			}
		}
		final CloseListener closeListener = new CloseListener();
		frameConfig.addWindowListener(closeListener);
		
		final Dimension dlgDim = new Dimension(80,80);
		modalDummy.setMinimumSize(dlgDim);
		modalDummy.setSize(dlgDim);
		modalDummy.setMaximumSize(dlgDim);
		// The 80×80 dummy sits at (-160, -160), off screen, so only its modality has an effect.
		modalDummy.setLocation(2*-dlgDim.width, 2*-dlgDim.height);
		modalDummy.setVisible(true);
		// Runs only after the configuration frame has closed.
		dialogConfig.setPointer();
		frameConfig.removeWindowListener(closeListener);

		// Only a newly created competition is added to the chooser, selected as last item and
		// initialized; AWT Choice.select does not fire item events, so the chooser listener does
		// not reload it.
		if(TrialLiveWKB.competition != null) {
			if(isNew) {
				cbCompetition.addItem(TrialLiveWKB.competition.getDirName());
				cbCompetition.select(cbCompetition.getItemCount() - 1);
				TrialLiveWKB.initializeCompetition();
			}
		}
	}
	
	/** 
	 * Setzt eine Competition
	 * 
	 * @param ele - Name der Competition, die geladen werden soll
	 */
	void setCompetition(String ele) {
		// Rebuilds the list and selects the given name without triggering the chooser listener, so
		// no data is reloaded here.
		setSelection();
		cbCompetition.select(ele);	
		lblVolume.setText(TrialLiveUtil.getVolumeText(TrialLiveWKB.transferSizeInByte));
		// The timer button is shown only when htdocsPath contains timer.html.
		showTimerButton(new File(TrialLiveWKB.htdocsPath + "timer.html").exists());
	}

	/**
	 * Abfrage gegen die Competition Webseite, ob das Resultaterfassungsprogramm
	 * erreichbar ist. Falls ja, versendet es alle Informationen der Competition
	 * zum Server, also die initiale Übertragung.
	 * @return          true = App ist online, Initialisierung OK
	 *					false = App ist offline
	 */
	private static boolean isOnline() {
		// Sends "info=init&k=" plus the encoded key to comp.php and splits the reply on "|". A
		// negative first field means offline; otherwise it updates the transfer volume and the app
		// counts as online if the second field is non-empty. "1234|abc" gives online with 1234
		// counted, "-1" gives offline. The first field must parse as a long.
		String data = "info=init" + "&k="+TrialLiveWKB.encodedKey;
		String reply = TrialLiveUtil.getData("comp.php", TrialLiveWKB.url, data, TrialLiveWKB.debugTransfer);
		String[] props = reply.split("\\|");
		long i = Long.parseLong(props[0]);
		if(i < 0) {
			TrialLiveUtil.writeLog("UICompetitionTab", "App ist nicht online");
			TrialLiveWKB.isOnline = false;
		} else {
			TrialLiveWKB.updateTransfer(i);
			TrialLiveWKB.isOnline = props[1].length() > 0;
		}
		if(TrialLiveWKB.isOnline) {
			// Being online triggers the full initial upload of the competition before true is
			// returned.
			TrialLiveWKB.competition.initialUpload();
		}
		return TrialLiveWKB.isOnline;
	}
	
	/** Deaktiviere die Verbindungs-Schaltfläche */
	public void disableConnect() {
		btnConnect.setEnabled(false);
	}

	/** Setze Sichtbarkeit des Buttons für das Laden der Klubdaten */
	void setSyncVisiblity() {
		// Sync is offered only when the loaded competition has at least one scoring; a competition
		// must be loaded when this runs.
		btnSync.setVisible(TrialLiveWKB.competition.getScorings().size() > 0);
	}
}
