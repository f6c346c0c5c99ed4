package de.bellerel.triallivewkb;

import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class CompetitionDialog extends JPanel {

	private static final long serialVersionUID = 8815303991509615088L;
	JFrame frame;
	private Competition comp;
	private JTextField txtName;
	private JTextField txtLocation;
	private JTextField txtDate;
	private Boolean createComp;
	private Choice choiceClub;
	private JTextField txtClub;
	private String clubSearch;
	private AbstractButton btnClub;
	private String compDir;
	
	/**
	 * Create the dialog.
	 * @param frame 
	 */
	CompetitionDialog(JFrame frame, boolean create, String compDir) {
		super(new GridBagLayout());
		this.frame=frame;

		// Passing create=true leaves comp null, and every field below then starts empty and the
		// club is typed as free text instead of picked from a list.
		this.comp = create ? null : TrialLiveWKB.competition; // Falls neu angelegt werden soll wird comp nicht initialisiert
		this.createComp = create;
		this.compDir = compDir;
		this.clubSearch="";	// für Suche
		
		// Runs before the frame is sized, so the layout and all listeners exist by the time the
		// frame is shown.
		initialize(compDir);

		frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
	    frame.setAlwaysOnTop(true);
		frame.setSize(new Dimension(600, 360));
	}
	
	/**
	 * Puts the keyboard focus in the name field; this only has an effect once the panel is
	 * displayable.
	 */
	void setPointer() {
		txtName.requestFocusInWindow();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize(String dirName) {
		String date = "";
		// The first six characters of a non-empty directory name must be a yyMMdd date, for
		// example "240518" for 18 May 2024; anything else throws a DateTimeParseException here.
		if (dirName.length() > 0) {
			DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyMMdd");
			LocalDate compDate = LocalDate.parse(dirName.substring(0, 6), dtf);
			
			date = compDate.format(DateTimeFormatter.ofPattern(TrialLiveWKB.messages.getString("TLWKB.dateFormat"), TrialLiveWKB.currentLocale));
		}
		
		GridBagLayout layout = new GridBagLayout();
		// Six columns: two 10-pixel margins around four 200-pixel columns, and only the last
		// margin takes extra width.
		layout.columnWidths = new int[] {10, 200, 200, 200, 200, 10};
		layout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
		// Thirteen rows, and row 10 is the only one that grows, which keeps the OK and Cancel
		// buttons on row 11 at the bottom.
		layout.rowHeights = new int[] {10, 34, 34, 5, 34, 34, 34, 34, 34, 40, 15, 34, 10};
		layout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0};
		setLayout(layout);

		JLabel lblInfo = new JLabel(TrialLiveWKB.messages.getString("CompetitionDialog.info"));
		GridBagConstraints gbc_lblInfo = new GridBagConstraints();
		gbc_lblInfo.anchor = GridBagConstraints.WEST;
		gbc_lblInfo.insets = new Insets(0, 0, 5, 5);
		gbc_lblInfo.gridwidth = 4;
		gbc_lblInfo.gridx = 1;
		gbc_lblInfo.gridy = 1;
		add(lblInfo, gbc_lblInfo);
		
		GridBagConstraints gbc_lblFName = new GridBagConstraints();
		gbc_lblFName.anchor = GridBagConstraints.WEST;
		gbc_lblFName.insets = new Insets(0, 0, 5, 5);
		gbc_lblFName.gridx = 1;
		gbc_lblFName.gridy = 2;
		JLabel lblType = new JLabel(TrialLiveWKB.messages.getString("CompetitionDialog.type") + TrialLiveWKB.messages.getString("Field.req"));
		add(lblType, gbc_lblFName);
		
		GridBagConstraints gbc_text5 = new GridBagConstraints();
		gbc_text5.fill = GridBagConstraints.BOTH;
		gbc_text5.insets = new Insets(0, 0, 5, 5);
		gbc_text5.gridx = 2;
		gbc_text5.gridy = 2;
		Choice choiceType = new Choice();
		choiceType.add(TrialLiveWKB.messages.getString("CompetitionDialog.mt"));
		choiceType.add(TrialLiveWKB.messages.getString("CompetitionDialog.et"));
		choiceType.add(TrialLiveWKB.messages.getString("CompetitionDialog.bt"));
		// Item indices map to types as 0 = "mt", 1 = "et", 2 = "bt", matching the switch in the OK
		// handler; a new competition defaults to index 2.
		choiceType.select(comp == null || comp.isBikeTrial() ? 2 : comp.getType().equals("et") ? 1 : 0);
		add(choiceType, gbc_text5);	// Typ
		
		GridBagConstraints gbc_text6 = new GridBagConstraints();
		gbc_text6.fill = GridBagConstraints.BOTH;
		gbc_text6.insets = new Insets(0, 0, 5, 5);
		gbc_text6.gridwidth = 2;
		gbc_text6.gridx = 3;
		gbc_text6.gridy = 2;
		Choice choiceRegion = new Choice();
		choiceRegion.add(TrialLiveWKB.messages.getString("CompetitionDialog.regional"));
		choiceRegion.add(TrialLiveWKB.messages.getString("CompetitionDialog.national"));
		choiceRegion.add(TrialLiveWKB.messages.getString("CompetitionDialog.international"));
		choiceRegion.add(TrialLiveWKB.messages.getString("CompetitionDialog.superregional"));
		// Regions are matched by their first letter: r→0, s→3, n→1, and anything else falls
		// through to 2 ("i"). This order must stay in step with the switch in the OK handler.
		choiceRegion.select(comp == null || comp.getRegion().startsWith("r") ? 0 : comp.getRegion().startsWith("s")
				? 3 : comp.getRegion().startsWith("n") ? 1 : 2);
		add(choiceRegion, gbc_text6);	// Region

		JLabel lblName = new JLabel(TrialLiveWKB.messages.getString("CCDialog.name") + TrialLiveWKB.messages.getString("Field.req"));
		lblName.setToolTipText(TrialLiveWKB.messages.getString("CompetitionDialog.nameTT"));
		// The same constraint objects are reused for several rows, so each add() depends on the
		// gridx, gridy and gridwidth values set just before it.
		gbc_lblFName.gridy = 4;
		add(lblName, gbc_lblFName);

		txtName = new JTextField(comp == null ? "" : comp.getName());
		gbc_text5.gridwidth = 3;
		gbc_text5.gridy = 4;
		add(txtName, gbc_text5);	// name
		
		JLabel lblDesc = new JLabel(TrialLiveWKB.messages.getString("CompetitionDialog.desc"));
		lblDesc.setToolTipText(TrialLiveWKB.messages.getString("CompetitionDialog.descTT"));
		gbc_lblFName.gridx = 1;
		gbc_lblFName.gridy = 5;
		add(lblDesc, gbc_lblFName);
		
		JTextField txtDescription = new JTextField(comp == null ? "" : comp.getDescription());
		gbc_text5.gridy = 5;
		add(txtDescription, gbc_text5);	// Beschreibung

		JLabel lblLocation = new JLabel(TrialLiveWKB.messages.getString("CCDialog.location"));
		gbc_lblFName.gridy = 6;
		add(lblLocation, gbc_lblFName);
		
		txtLocation = new JTextField(comp == null ? "" : comp.getLocation());
		gbc_text5.gridy = 6;
		add(txtLocation, gbc_text5);	// Ort

		// Only a new competition uses txtClub, and only an existing one uses btnClub and
		// choiceClub; the OK handler checks createComp to decide which of the two to read.
		if (comp == null) {	// neue Veranstaltung soll angelegt werden ...
			JLabel lblOrganizer = new JLabel(TrialLiveWKB.messages.getString("PDialog.club") + TrialLiveWKB.messages.getString("Field.req"));
			gbc_lblFName.gridx = 1;
			gbc_lblFName.gridy = 7;
			add(lblOrganizer, gbc_lblFName);
			
			txtClub = new JTextField();
			gbc_text5.gridy = 7;
			add(txtClub, gbc_text5);	// Veranstalter

		} else {

			// Button to add a new club
			btnClub = new JButton(TrialLiveWKB.messages.getString("PDialog.club") + TrialLiveWKB.messages.getString("Field.req"));
			btnClub.setToolTipText(TrialLiveWKB.messages.getString("CompetitionDialog.organizerTT"));
			gbc_lblFName.gridx = 1;
			gbc_lblFName.gridy = 7;
			add(btnClub, gbc_lblFName);
			btnClub.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String newClub = JOptionPane.showInputDialog(frame, TrialLiveWKB.messages.getString("PDialog.newClub"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					// The duplicate check runs before the null check; a cancelled input gives
					// null, and equals(null) is false, so the loop cannot match it.
					for (int i = 0; i < choiceClub.getItemCount(); i++) {	// newClub schon im Choice?
						if (choiceClub.getItem(i).equals(newClub)) {	// ja, wurde gefunden, also nur diesen Verein auswählen
							choiceClub.select(i);
							return;
						}
					}
					if (newClub == null) { // Der Nutzer wollte gar keinen neuen Verein anlegen
						return;
					}
					// newClub noch nicht in Choice vorhanden, also checken, ob newClub überhaupt schon mal verwendet wurde
					for (int i = 0; i < TrialLiveWKB.clubs.size(); i++) {
						if (TrialLiveWKB.clubs.get(i).equals(newClub)) { // Verein gibt es schon, also auswählen
							// The club is already in the global list but missing from the Choice;
							// select(String) selects nothing when the item is absent.
							choiceClub.select(newClub);
							return;
						}
					}
					// newClub gibt es noch nicht, also neu anlegen
					TrialLiveWKB.clubs.add(newClub);	// Vereinsliste um den neuen Verein ergänzen	
					DBHandler.addClub(newClub);
					// Rebuilds the whole sorted list and selects the new club.
					updateClubs(newClub);
				}	
			});
			
			// comp is never null in this branch, so the current club gets preselected.
			updateClubs(comp == null ? "" : comp.getClub());
			choiceClub.addMouseListener(new MouseListener() {
				@Override
				public void mouseClicked(MouseEvent e) {
				}

				@Override
				public void mousePressed(MouseEvent e) {
				}

				@Override
				public void mouseReleased(MouseEvent e) {
			  		   // A mouse selection starts a new type-ahead search.
			  		   clubSearch="";	// Eingabe-Suche zurücksetzen
				}

				@Override
				public void mouseEntered(MouseEvent e) {
				}

				@Override
				public void mouseExited(MouseEvent e) {
				}
			});
			choiceClub.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) { // schnelles Auffinden des Vereins
					// The typed keys pile up until the next mouse release. Each item is lowercased
					// but the search string is not, so a search typed in uppercase never matches.
					clubSearch=clubSearch+e.getKeyChar();	// Suchstring akkumulieren
					for (int i = 0; i < choiceClub.getItemCount(); i++) {	// Alle Vereine durchsehen 
						// The first item that contains the text wins, not the best match.
						if (choiceClub.getItem(i).toLowerCase().contains(clubSearch)) {	// Verein enthält den Suchstring, also auswählen
							choiceClub.select(i);
							//Um zu verhindern, dass, wenn es mehrere mit dem Suchbegriff gibt, der aktuelle wieder verschwinden kann, wird die Schleife gleich beendet
							break; //brechen, wenn Verein gefunden
						}
					}
				}
			});
			
			gbc_text5.gridy = 7;
			add(choiceClub, gbc_text5);	// Veranstalter

		}
		
		JLabel lblDate = new JLabel(TrialLiveWKB.messages.getString("CompetitionDialog.date"));
		gbc_lblFName.gridx = 1;
		gbc_lblFName.gridy = 8;
		add(lblDate, gbc_lblFName);

		txtDate = new JTextField(comp == null ? date : comp.getDate());
		// The date always comes from the directory name or the stored competition, so it cannot be
		// typed in.
		txtDate.setEditable(false);
		gbc_text5.gridwidth = 1;
		gbc_text5.gridy = 8;
		add(txtDate, gbc_text5);	// Datum
		
		JLabel lblStartTime = new JLabel(TrialLiveWKB.messages.getString("CompetitionDialog.start"));
		lblStartTime.setToolTipText(TrialLiveWKB.messages.getString("CompetitionDialog.startTT"));
		gbc_lblFName.anchor = GridBagConstraints.EAST;
		gbc_lblFName.gridx = 3;
		gbc_lblFName.gridy = 8;
		add(lblStartTime, gbc_lblFName);

		JTextField txtStartTime = new JTextField(comp == null ? "" : comp.getStartTime());
		txtStartTime.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
		        if ((e.getKeyCode() < 48 || e.getKeyCode() >= 58) && e.getKeyCode() != 46 && e.getKeyCode() != 513 && (e.getKeyCode() != 96) && (e.getKeyCode() != 97) && (e.getKeyCode() != 98) && (e.getKeyCode() != 99) && (e.getKeyCode() != 100) && (e.getKeyCode() != 101) && (e.getKeyCode() != 102) && (e.getKeyCode() != 103) && (e.getKeyCode() != 104)) {
		        	e.getKeyCode();
				}
			}
		});
		gbc_text5.gridx = 4;
		gbc_text5.gridy = 8;
		add(txtStartTime, gbc_text5);	// Startzeit
		
	    JLabel lblOptions = new JLabel(TrialLiveWKB.messages.getString("CompetitionDialog.settings"));
	    lblOptions.setFont(TrialLiveStyling.defaultFont);
		gbc_lblFName.anchor = GridBagConstraints.SOUTHWEST;
	    gbc_lblFName.gridwidth = 4;
	    gbc_lblFName.gridx = 1;
	    gbc_lblFName.gridy = 9;
	    add(lblOptions, gbc_lblFName);

		// ###################### Buttons ###########################
		JButton btnOk = new JButton(TrialLiveWKB.messages.getString("Dialog.OK"));
		GridBagConstraints gbc_Button = new GridBagConstraints();
		gbc_Button.insets = new Insets(0, 0, 5, 5);
		gbc_Button.fill = GridBagConstraints.BOTH;
		gbc_Button.gridx = 2;
		gbc_Button.gridy = 11;
		add(btnOk, gbc_Button);
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) { // Ok gedrückt
				// Name and organizer are required; in edit mode, index 0 is the empty placeholder
				// entry, so leaving it selected counts as missing.
				if ((txtName.getText().isBlank()) || (createComp && txtClub.getText().isBlank()) || (!createComp && choiceClub.getSelectedItem().isBlank())) {	// Eingaben komplett?
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("CompetitionDialog.must"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				} else {	// alles eingetragen
					// A date in the past, or one that does not parse as d.M.y, ends the
					// application unless debug mode is on.
					if (!isValidCompetitionDate(txtDate.getText()) && !TrialLiveWKB.debugTL) {
						TrialLiveUtil.exitTLWKB("CompetitionDialog", 0, txtDate.getText() + " ist kein gültiges Datum");	// evtl. nicht korrekt deutsches Datumsformat 
					}
					String region = "";	// wird hier gesetzt 
					switch (choiceRegion.getSelectedIndex()) {
						case 0 -> region = "r";
						case 1 -> region = "n";
						case 2 -> region = "i";
						case 3 -> region = "s";
					}
					String type = "";	// wird hier gesetzt
					switch (choiceType.getSelectedIndex()) {
						case 0 -> type = "mt";
						case 1 -> type = "et";
						case 2 -> type = "bt";	
					}

					// createComp may turn false further down when the directory already exists;
					// that switches the database step from insert to update.
					if (createComp) { // schaue in welchem Modus man sich befindet
						// The start time is only checked when it is non-empty; an empty start time
						// is accepted.
						if (!isValidTime(txtStartTime.getText())) {  // Wenn Zeit nicht das korrekte Format hat
							return;
						}
						// The directory name is the yyMMdd prefix, an underscore, and the club
						// name with quotes, dots and spaces removed. For example, "SV Muster e.V."
						// gives "240518_SVMustereV".
						String dirName = compDir.substring(0, 6) + "_"; // neuen Ordnernamen setzen
						String clubName = txtClub.getText().replace("\"", "");
						clubName = clubName.replace("„", "");	// typisches deutsches Anführungszeichen
						clubName = clubName.replace("“", "");
						clubName = clubName.replace("'", "");
						clubName = clubName.replace(".", "");	// typischerweise bei Kürzeln steht da ein Punkt
						clubName = clubName.replace(" ", "");
						dirName += clubName;	// und hier zusammensetzen
						File file = new File(TrialLiveWKB.competitionPath + File.separator + dirName); // und den Pfad erzeugen
						if (file.exists()) { // Gibt es den Pfad schon, solltest du warnen
							int antw = JOptionPane.showConfirmDialog(frame, TrialLiveWKB.messages.getString("CompetitionDialog.dirExists"), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
							// A return value of 1 means NO in a YES_NO dialog.
							if (antw == 1) { // Soll nicht
								return; // abgebrochen werden
							}
							createComp = false; // einfach weiter genutzt werden
						} else { // Erste Veranstaltung in neuem Ordner wird erzeugt
							file.mkdirs();
							file = new File(TrialLiveWKB.competitionPath + File.separator + dirName + File.separator + "htdocs");
							file.mkdirs();
						}
						TrialLiveWKB.configTrialLive.iniFile.get("Veranstaltung").setProperty("Name", dirName); // Ordnername der Veranstaltung
						TrialLiveWKB.configTrialLive.iniFile.get("Veranstaltung").setProperty("TLName", compDir); // TrialLive-Name der Veranstaltung
						if (TrialLiveWKB.configTrialLive.saveINI("Veranstaltung")) { // und das als Konfig speichern
							TrialLiveUtil.writeLog("CompetitionDialog", "Speichern des Namens für Veranstaltung \"" + dirName + "\" war erfolgreich.");
					        } else {
					        	TrialLiveUtil.writeLog("CompetitionDialog", "Name für Veranstaltung \"" + dirName + "\" konnte nicht gespeichert werden.");
					        }
						// Reports use compDir here, while the competition directory itself is
						// dirName.
						Report.setUris(TrialLiveWKB.competitionPath + File.separator + compDir);	// Pfad für Reports muss ab jetzt verwendet werden
						comp = new Competition(txtName.getText(), "", txtDescription.getText(),
								txtClub.getText().replace("„", "\"").replace("“", "\"").replace("'", "\""), txtLocation.getText(),
								txtDate.getText(), type, region, txtStartTime.getText().replace(".", ":"), 90, 0, 1, "", "", "", "", "", "", "");
						comp.setDirName(dirName); // Ordnernamen setzen
						comp.setPathName(TrialLiveWKB.competitionPath + File.separator + dirName); // und den vollständigen Pfad setzen
						comp.setChampionship("local");
					} else {	// bestehende Veranstaltung bearbeiten
						// An unchanged start time is not checked again, so a value stored in an
						// older format is kept as it is.
						if (!txtStartTime.getText().equals(comp.getStartTime())) {	// Startzeit wurde geändert
							if (!isValidTime(txtStartTime.getText())) {	// Wenn nein, hat sie kein korrektes Format
								return;	// darum bricht die Methode ab
							}
						}
						comp.setName(txtName.getText());
						comp.setDescription(txtDescription.getText());
						comp.setType(type);
						comp.setRegion(region);
						comp.setLocation(txtLocation.getText());
						comp.setDate(txtDate.getText());
						comp.setClub(choiceClub.getSelectedItem());
						comp.setStartTime(txtStartTime.getText().replace(".", ":")); // Setzt die comp Variable neu
						comp.setBehaviorWhenEqual(0);
					}
					// The competition becomes global before its database is connected.
					TrialLiveWKB.competition = comp; // Nun bearbeitete Comp nutzbar machen
					DBHandler.connectCompDB(comp.getPathName());
					if (createComp) {
						DBHandler.connectChampionshipDB(comp.getPathName());
						DBHandler.addCompetition(comp);
					} else {
						DBHandler.updateCompetition(comp);	// und in der Datenbank aktualisiert
					}
					String newTitle = TrialLiveWKB.appTitle + " - " + comp.getName() + " - " + comp.getDate() + " - " + comp.getClub(); // neuen Titel Setzen
					TrialLiveWKB.frmTrialliveWKB.setTitle(newTitle);
					comp.updateRemote();
					frame.dispose(); // und Fenster schließen
				}
			}
		}); // ###################### Buttons ###########################
		JButton btnCancel = new JButton(TrialLiveWKB.messages.getString("Dialog.cancel"));
		gbc_Button.gridx = 3;
		add(btnCancel, gbc_Button);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) { // Abbrechen gedrückt
				frame.dispose(); // Fenster schließen
			}
			});
	}
	
	private boolean isValidCompetitionDate(String str) {
		try {
			// The pattern "d.M.y" accepts dates with or without leading zeros, for example
			// "5.3.2025".
			LocalDate ld = LocalDate.parse(str, DateTimeFormatter.ofPattern("d.M.y", Locale.GERMAN));

			// Today's date itself counts as valid; only earlier dates are rejected.
			if (LocalDate.now().isAfter(ld)) {
				JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("CompetitionDialog.keyInvalid"), TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	private boolean isValidTime(String str) {  // Überprüft ob die Uhrzeit korrekt ist
		if (!str.isEmpty()) {	// checken, ob der übergebene String das korrekte Format hat
			// Accepts H:MM or HH:MM, with either ':' or '.' as the separator, from 0:00 to 23:59;
			// for example "9.30" is accepted and "24:00" is rejected.
			if (!str.matches("^(([01]?[0-9]|2[0-3])[.:][0-5][0-9])$")) {
				JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("UICompetition.correctTime"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				return false;
			}		
		}
		return true;
	}
	
	void updateClubs(String newClub) {	// wird ein weiterer Verein angelegt, wird er hierher übergeben
		int j = 0;
		if (choiceClub == null) {	// wenn Choice noch nicht initialisiert wurde
			choiceClub = new Choice();
		} else {
			choiceClub.removeAll();	// ansonsten alte Liste löschen
		}
		// Index 0 is always the empty entry, so club i of the sorted list sits at Choice index
		// i+1.
		choiceClub.add("");	// 0 wird für leeren Verein verwendet, um einen Überblick über den Index zu behalten
		if (TrialLiveWKB.clubs.size() == 0) {	// wenn keine Vereine vorhanden sind
			choiceClub.select(0);	// Index 0 auswählen
			return;
		}
		List<String> helpArray = new ArrayList<>();	// Hilfsliste erstellen, die leer ist und keine feste Anzahl an Elementen hat 
		for (int i = 0; i < TrialLiveWKB.clubs.size(); i++) {	// Vereine durchlaufen und kopieren
			helpArray.add(TrialLiveWKB.clubs.get(i));
		}
		// Sorts a copy, so the order of the global club list stays unchanged.
		Collections.sort(helpArray);	// Vereinsnamen nach Alphabet
		for (int i = 0; i < helpArray.size(); i++) {	// nun werden die Vereinsnamen sortiert eingefügt
			choiceClub.add(helpArray.get(i));
			// If the same name appears more than once, the last one is selected; if it is not
			// found, j stays 0 and the empty entry is selected.
			if (helpArray.get(i).equals(newClub)) {	// gesuchter Verein, um ihn später auszuwählen
				j = i+1;	// wird dieser indiziert
			}
		}
		choiceClub.select(j);	// gesuchten Verein auswählen
	}
}
