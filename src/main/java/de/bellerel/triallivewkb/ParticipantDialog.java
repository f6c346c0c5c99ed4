/*
 * Builds a Swing form inside a given JFrame for creating a new participant or editing an existing
 * one, then validates the entries and writes them into a new Participant or back into the edited
 * one. The constructor reads competition settings and calls initialize to lay out the grid of
 * fields. The personal-data panel from initAdditionalInfo stays hidden until its check box is
 * ticked. When a participant is given, loadData fills the fields afterwards. The dropdowns for
 * license types, clubs, teams, referers and bikes are rebuilt from shared lists in TrialLiveWKB
 * and can be extended or pruned through their buttons; all except teams are also written through
 * DBHandler. OK saves through saveData, regenerates the report, closes the frame and refreshes the
 * participants tab, while the < and > buttons save and then step through the supplied participant
 * list.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Provides a dialog to create or edit a participant/driver
 */
class ParticipantDialog extends JPanel {

	private static final long serialVersionUID = 3854142790157740090L;
	/**
	 * Host window: initialize puts the scroll pane into it, it parents every message box, and OK,
	 * Cancel and Delete dispose it.
	 */
	private JFrame frame;
	/**
	 * Participant being edited, or null for a new entry; the < and > buttons replace it, so the
	 * listeners read this field at the moment they run.
	 */
	private Participant p;
	private JTextField txtLastname;
	private JTextField txtFirstname;
	private JTextField txtNickName;
	private JTextField txtEmail;
	private JTextField txtLicense;
	private JComboBox<String> choiceLicenseType;
	private JTextField txtUciId;
	private JComboBox<String> choiceGender;
	private JTextField txtBirthdate;
	private JTextField txtYob;
	private JTextField txtStreet;
	private JTextField txtZipcode;
	private JTextField txtCity;
	private JTextField txtPhone;
	private JList<String> multiSelectClub;
	private JTextField txtRegion;
	private JComboBox<String> choiceTeam;
	private JComboBox<String> choiceReferer;
	private JTextField txtMinder;
	private JTextArea txtNotes;
	/**
	 * Panel of personal data built by initAdditionalInfo; showAdditionalInfo toggles it, and it
	 * starts hidden.
	 */
	private JPanel aip;
	private JComboBox<String> comboNumber;
	/**
	 * Hidden for a new participant; filled from the current number when a class change is answered
	 * with a number change.
	 */
	private JTextField txtOldNumber;
// set as soon as four-digit start numbers are in use
	boolean fourdigits;
	/**
	 * Taken from the competition and passed to getFreeNumbers; a non-empty value switches
	 * fourdigits on in the constructor.
	 */
	private String lastDigit;
	private JComboBox<String> choiceCC;
	private JComboBox<String> choiceWSorB;
	private JTextField txtCcm;
	private JCheckBox cbIsElectric;
	/**
	 * Four radio buttons whose action commands are "0" to "3"; stays null when the participant
	 * already has a nickname, which is why loadData checks it.
	 */
	private JRadioButton[] rbDisplayOptions;
	private JButton btnOK;
	private JButton btnPrev;
	private JButton btnNext;
	private JCheckBox cbOnline;
	private JCheckBox cbSigned;
	private ButtonGroup bgDisplayOptions;
	private JLabel lblBD;
	private JLabel lblYob;
	private JLabel lblStreet;
	private JLabel lblEmail;
	private JLabel lblCC;
	private AbstractButton btnReferer;
	private JLabel lblLicense;
	private AbstractButton btnClub;
	private GridBagLayout gbl_frame;
	private JLabel lblRegion;
	private JLabel lblCompetitionInfo;
	/**
	 * Characters typed into the club list so far, matched as a substring; cleared when a mouse
	 * button is released over the list.
	 */
	private String clubSearch;
	/**
	 * Same typed-search buffer for the bike combobox, cleared on mouse release over it.
	 */
	private String bikeSearch;
	/**
	 * True when the competition type is "et"; hides the ccm fields and makes saveData store the
	 * electric flag as true.
	 */
	private boolean etrial;
	private JLabel lblCcm;
	/**
	 * Optional list for previous/next navigation; pIndex holds the position of p in it.
	 */
	private ArrayList<Participant> pList;
	private int pIndex;
	private JComboBox<String> choiceNationality;
	/**
	 * Entries split at commas from a message resource; a code is matched by looking for "(" + code
	 * + ")" inside an entry.
	 */
	private String[] cbNationality;
	/**
	 * Code stored for the participant; the nationality combobox listener keeps it in step with the
	 * selection.
	 */
	private String selectedNationality;
	/**
	 * Country code stored for the participant, kept in step by the country combobox listener and
	 * defaulted from the nationality setting for new entries.
	 */
	private String selectedCountry;
	private JComboBox<String> choiceCountry;
	private String[] cbCountry;
	private JPanel panelParticipant;
	private JScrollPane scrollPane;
	private JScrollPane scrollPaneClub;
	/**
	 * Evaluated once when the dialog is created, from the competition active at that time.
	 */
	private int MAX_TEAM_SIZE = TrialLiveWKB.competition.isBikeTrial() ? 5 : 4;
	/**
	 * True when a ".dsgvo" file exists in the competition directory; then ticking the
	 * personal-data box asks for a password.
	 */
	private boolean passwordProtected;

/**
 * For editing a given participant, a list of other participants can be provided
 * In this case navigation to previous or following participants is available.
 * 
 * Without a participant a new entry is created.
 * 
 * @param frame     the parent frame
 * @param p         the participant to be edited, can be null
 * @param pList     the list of participants
 */
	ParticipantDialog ( JFrame frame, Participant p, ArrayList<Participant> pList ) {
		this.p = p;
		this.pList = pList;
		// Finds p in the list by id so the navigation buttons start at the right position; if no
		// id matches, pIndex keeps its default of 0.
		if (pList != null) {
			for (int i = 0; i < pList.size(); i++) {
				if (pList.get(i).getId() == p.getId()) {
					pIndex = i;
					break;
				}
			}
		}
		this.frame = frame;
		// These three are nulled so that updateReferer, updateTeams and updateLicenseTypes create
		// the comboboxes on their first call instead of clearing them.
		choiceReferer = null;
		choiceTeam = null;
		// The club list and its scroll pane are created here, before initialize, because
		// updateClubs refreshes scrollPaneClub.
		multiSelectClub = new JList<String>();
		scrollPaneClub = new JScrollPane(multiSelectClub);

		choiceLicenseType = null;
		clubSearch = "";
		cbCountry = TrialLiveWKB.messages.getString("PDialog.countries").split(",");
		cbNationality = TrialLiveWKB.messages.getString("PDialog.nationalities").split(",");
		// Competition type "et" drives the ccm and electric handling further down.
		etrial = TrialLiveWKB.competition.getType().equals("et");
		lastDigit = TrialLiveWKB.competition.getLastDigit();
		// fourdigits starts true whenever a last digit is configured; loadData and
		// updateStartnumberList can only switch it on, never off.
		fourdigits = lastDigit.length() > 0;
		passwordProtected = new File(TrialLiveWKB.competition.getPathName() + File.separator + ".dsgvo").exists();
		// initialize must run before loadData, because loadData writes into the fields that
		// initialize creates.
		initialize();
		if (p != null) {
			loadData(p);
		}
		// Puts the cursor into the last-name field, the first required entry.
		txtLastname.requestFocusInWindow();
	}

/*
 * Load the dialog with the information of the participant 
 */
	private void loadData(Participant p2) {
		txtLastname.setText(p2.getLastName());
		txtFirstname.setText(p2.getFirstName());
		txtNickName.setText(p2.getNickName());
		// The index check also skips option 4, which has no radio button, so a participant with a
		// stored nickname selects nothing here.
		if (rbDisplayOptions != null && p2.getDisplayNameOption() < rbDisplayOptions.length) {      // nickname can not be changed after saving -> rbDisplayOptions could be null
			rbDisplayOptions[p2.getDisplayNameOption()].setSelected(true);
		}
		txtEmail.setText(p2.getEmail());
		CompetitionClass competitionClass = TrialLiveWKB.competition.getCompetitionClass(p2.getCompetitionClass());
		
		ArrayList<String> freeNumbers = new ArrayList<String>();
		freeNumbers.add("");
		if ( p2.getNumber() > 0 ) {
			freeNumbers.add(Integer.toString(p2.getNumber()));
		}
		// A stored number above 1000 also switches fourdigits on, for example 1005.
		fourdigits |= p2.getNumber() > 1000;
		if (competitionClass != null) {
			// Rebuilds the number list for the participant's class; updateStartnumberList reads
			// the current number from p, so no number is passed in.
			updateStartnumberList(competitionClass);
		}
		// Zero or negative old numbers appear as an empty field; saveData turns an empty field
		// back into -1.
		txtOldNumber.setText(p2.getOldNumber() > 0 ? Integer.toString(p2.getOldNumber()) : "");
		txtLicense.setText(p2.getLicense());
		// Bike trial has a UCI id field but no license-type combobox, and other trial types the
		// other way round, so only the one that exists is filled.
		if (TrialLiveWKB.competition.isBikeTrial()) {
			txtUciId.setText(p2.getUciId());
		} else {
			choiceLicenseType.setSelectedItem(p2.getLicenseType());
		}
		// Gender is selected by its long text, matching the items added in initAdditionalInfo.
		choiceGender.setSelectedItem(p2.getGender().getLongString());
		txtBirthdate.setText(p2.getBirthdate());
		// A year of 1901 or lower shows as empty; saveData stores 1901 for an empty field, so the
		// round trip keeps the field blank.
		txtYob.setText(p2.getYob() > 1901 ? Integer.toString(p2.getYob()) : "");
		txtStreet.setText(p2.getStreet());
		txtZipcode.setText(p2.getZipcode());
		txtCity.setText(p2.getCity());
		// The stored country code is upper-cased and looked up as "(CODE)" inside the resource
		// entries; the first entry containing it is selected.
		selectedCountry = p2.getCountry().toUpperCase();
		for (int i = 0; i < cbCountry.length; i++) {
			if (cbCountry[i].contains("(" + selectedCountry.toUpperCase() + ")")) {
				choiceCountry.setSelectedItem(cbCountry[i]);
				break;
			}
		}
		if (choiceCountry.getSelectedItem().equals("") && selectedCountry.length() > 0) {
// in case selectedCountry can not be mapped to the list we add it to combobox and select it
			choiceCountry.addItem(selectedCountry);
			choiceCountry.setSelectedItem(selectedCountry);
		}
		selectedNationality = p2.getNationality().toUpperCase();
		// setSelectedIndex can use the array index because the nationality combobox was built from
		// the same array.
		for (int i = 0; i < cbNationality.length; i++) {
			if (cbNationality[i].contains("(" + selectedNationality + ")")) {
				choiceNationality.setSelectedIndex(i);
				break;
			}
		}
		if (choiceNationality.getSelectedItem().equals("") && selectedNationality.length() > 0) {
// in case selectedNationality can not be mapped to the list we add it to combobox and select it
			choiceNationality.addItem(selectedNationality);
			choiceNationality.setSelectedItem(selectedNationality);
		}
		txtPhone.setText(p2.getPhone());
		// Rebuilds the club list with the participant's ";"-separated clubs placed first and
		// selected.
		updateClubs(p2.getClub());
		txtRegion.setText(p2.getRegion());
		// A team or referer name missing from the list leaves the current selection unchanged.
		choiceTeam.setSelectedItem(p2.getTeam());
		choiceReferer.setSelectedItem(p2.getStartsFor());
		txtMinder.setText(p2.getMinder());
		txtNotes.setText(p2.getNotes());
		// Class id 0 or below means no class; for a known class the class name is selected and the
		// class label takes the class colours.
		if (p2.getCompetitionClass() > 0) {
			if (TrialLiveWKB.competition.getCompetitionClass(p2.getCompetitionClass()) != null) {
				choiceCC.setSelectedItem(TrialLiveWKB.competition.getCompetitionClass(p2.getCompetitionClass()).getName());
				setColor(lblCC, TrialLiveWKB.competition.getCompetitionClass(p2.getCompetitionClass()));
			}
		}
		// The same combobox holds wheel sizes in bike trial and bike types otherwise; the ccm
		// field is hidden while the electric box is ticked.
		if (TrialLiveWKB.competition.isBikeTrial()) {
			choiceWSorB.setSelectedItem( p2.getWheelsize().getLongString());
		} else {
			choiceWSorB.setSelectedItem(p2.getBike());
			cbIsElectric.setSelected(p2.hasElectric());
			txtCcm.setText(p2.getCcm() > 0 ? Integer.toString(p2.getCcm()) : "");
			txtCcm.setVisible(!cbIsElectric.isSelected());
			lblCcm.setVisible(!cbIsElectric.isSelected());
		}
		// The online box shows the block-registration flag, and saveData writes it back to both
		// registration flags.
		cbOnline.setSelected(p2.hasBlockRegistered());
		cbSigned.setSelected(p2.hasSigned());
	}

/**
 * Initialize our dialog
 */
	private void initialize() {
		// Current grid row; it is advanced after each row and also indexes rowHeights when a row
		// is enlarged to 50 or collapsed to 0.
		int iRowCount = 1;
		
		panelParticipant = new JPanel();
		gbl_frame = new GridBagLayout();
		// Nine columns: 0 and 8 are padding, and 1–2, 3–4 and 5–7 hold label/field pairs; of the
		// 19 rows only row 17 takes spare height.
		gbl_frame.columnWidths = new int[]{10, 100, 150, 100, 150, 100, 100, 50, 10};
		gbl_frame.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 1.0, 0.0, 1.0, 1.0, 0.0};
		gbl_frame.rowHeights = new int[]{10, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 0, 34, 34, 34, 34, 10 };
		gbl_frame.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0};
		panelParticipant.setLayout(gbl_frame);

		JLabel lblInfo = new JLabel(TrialLiveWKB.messages.getString("PDialog.info"));
		GridBagConstraints gbc_lblInfo = new GridBagConstraints();
		gbc_lblInfo.anchor = GridBagConstraints.WEST;
		gbc_lblInfo.insets = new Insets(0, 0, 5, 5);
		gbc_lblInfo.gridwidth = 4;
		gbc_lblInfo.gridx = 1;
		gbc_lblInfo.gridy = iRowCount;
		panelParticipant.add(lblInfo, gbc_lblInfo);
		iRowCount++;
		
		// Reusable constraint templates: gbc_lbl column 1, gbc_field 2, gbc_lbl2 3, gbc_field2 4,
		// gbc_lbl3 5 and gbc_field3 6 spanning two columns. GridBagLayout copies constraints on
		// add, so each add sets gridy first, and later changes don't move components already
		// placed.
		GridBagConstraints gbc_lbl = new GridBagConstraints();
		gbc_lbl.anchor = GridBagConstraints.WEST;
		gbc_lbl.fill = GridBagConstraints.BOTH;
		gbc_lbl.insets = new Insets(0, 0, 5, 5);
		gbc_lbl.gridx = 1;
		GridBagConstraints gbc_field = new GridBagConstraints();
		gbc_field.fill = GridBagConstraints.BOTH;
		gbc_field.insets = new Insets(0, 0, 5, 5);
		gbc_field.gridx = 2;
		GridBagConstraints gbc_lbl2 = new GridBagConstraints();
		gbc_lbl2.anchor = GridBagConstraints.EAST;
		gbc_lbl2.insets = new Insets(0, 0, 5, 5);
		gbc_lbl2.gridx = 3;
		GridBagConstraints gbc_field2 = new GridBagConstraints();
		gbc_field2.fill = GridBagConstraints.BOTH;
		gbc_field2.insets = new Insets(0, 0, 5, 5);
		gbc_field2.gridx = 4;
		GridBagConstraints gbc_lbl3 = new GridBagConstraints();
		gbc_lbl3.anchor = GridBagConstraints.EAST;
		gbc_lbl3.insets = new Insets(0, 0, 5, 5);
		gbc_lbl3.gridx = 5;
		GridBagConstraints gbc_field3 = new GridBagConstraints();
		gbc_field3.fill = GridBagConstraints.BOTH;
		gbc_field3.insets = new Insets(0, 0, 5, 5);
		gbc_field3.gridwidth = 2;
		gbc_field3.gridx = 6;
		GridBagConstraints gbc_cbShowPasswordProtected = new GridBagConstraints();
		gbc_cbShowPasswordProtected.fill = GridBagConstraints.BOTH;
		gbc_cbShowPasswordProtected.insets = new Insets(0, 0, 5, 5);
		gbc_cbShowPasswordProtected.gridx = 7;

		// Both name labels get the required marker; saveData rejects an empty first or last name.
		JLabel lblLastname = new JLabel(TrialLiveWKB.messages.getString("PDialog.lastName") + TrialLiveWKB.messages.getString("Field.req"));
		gbc_lbl.gridy = iRowCount;
		panelParticipant.add(lblLastname, gbc_lbl);
		
		txtLastname = new JTextField();
		gbc_field.gridy = iRowCount;
		panelParticipant.add(txtLastname, gbc_field);
		
		JLabel lblFirstname = new JLabel(TrialLiveWKB.messages.getString("PDialog.firstName") + TrialLiveWKB.messages.getString("Field.req"));
		gbc_lbl2.gridy = iRowCount;
		panelParticipant.add(lblFirstname, gbc_lbl2);
		
		txtFirstname = new JTextField();
		gbc_field2.gridy = iRowCount;
		panelParticipant.add(txtFirstname, gbc_field2);
		
		JLabel lblAlias = new JLabel(TrialLiveWKB.messages.getString("PDialog.alias"));
		lblAlias.setToolTipText(TrialLiveWKB.messages.getString("PDialog.aliasTT"));
		gbc_lbl3.gridy = iRowCount;
		panelParticipant.add(lblAlias, gbc_lbl3);
		
		txtNickName = new JTextField();
		// The nickname can't be typed here; while it is empty the display options below are
		// offered.
		txtNickName.setEditable(false);
		gbc_field3.gridy = iRowCount;
		panelParticipant.add(txtNickName, gbc_field3);
		iRowCount++;

		bgDisplayOptions = new ButtonGroup();
		
// once a participant has an alias set no more changes to display options are allowed
		if (p == null || p.getNickName().length() <= 0) {
			// The radio-button row is enlarged to 50 pixels.
			gbl_frame.rowHeights[iRowCount] = 50;
			JLabel lblOptionShow = new JLabel(TrialLiveWKB.messages.getString("PDialog.optionShow"));
			gbc_lbl.gridy = iRowCount;
			panelParticipant.add(lblOptionShow, gbc_lbl);

			JPanel panelRadioButtons = new JPanel();
			GridBagLayout gbl_panelRadioButton = new GridBagLayout();
			gbl_panelRadioButton.columnWidths = new int[]{150, 150, 150, 150, 150, 10};
			gbl_panelRadioButton.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
			gbl_panelRadioButton.rowHeights = new int[]{40};
			gbl_panelRadioButton.rowWeights = new double[]{0.0};
			panelRadioButtons.setLayout(gbl_panelRadioButton);
	
			GridBagConstraints gbc_btn1 = new GridBagConstraints();
			gbc_btn1.anchor = GridBagConstraints.WEST;
			gbc_btn1.fill = GridBagConstraints.BOTH;
			gbc_btn1.insets = new Insets(0, 0, 5, 5);
			gbc_btn1.gridx = 0;
			gbc_btn1.gridy = 0;
	
			// Button i carries action command i, which saveData parses back into the stored
			// display option.
			rbDisplayOptions = new JRadioButton[4];
			rbDisplayOptions[0] = new JRadioButton(TrialLiveWKB.messages.getString("PDialog.optLastFirst"));
			rbDisplayOptions[1] = new JRadioButton(TrialLiveWKB.messages.getString("PDialog.optLastF"));
			rbDisplayOptions[2] = new JRadioButton(TrialLiveWKB.messages.getString("PDialog.optFirstN"));
			rbDisplayOptions[3] = new JRadioButton(TrialLiveWKB.messages.getString("PDialog.optLN"));
			for (int i = 0; i < rbDisplayOptions.length; i++) {
				rbDisplayOptions[i].setActionCommand(Integer.toString(i));
				rbDisplayOptions[i].setFont(TrialLiveStyling.defaultFont);
				bgDisplayOptions.add(rbDisplayOptions[i]);
				panelRadioButtons.add(rbDisplayOptions[i], gbc_btn1);
				gbc_btn1.gridx++;
			}
			// Preselects the participant's option, or option 0 for a new entry.
			rbDisplayOptions[p != null ? p.getDisplayNameOption() : 0].setSelected(true);
			// The radio panel spans five field columns; gridwidth is set back to 1 so later fields
			// on gbc_field occupy one cell.
			gbc_field.gridwidth = 5;
			gbc_field.gridy = iRowCount;
			gbc_field.gridx = 2;
			panelParticipant.add(panelRadioButtons, gbc_field);
			gbc_field.gridwidth = 1;
			iRowCount++;
		} else {
			// A participant with a nickname is set to option 4 here, before any save; saveData
			// keeps 4 for such participants and refuses an empty nickname when it is set.
			p.setDisplayNameOption(4);
		}
		
		gbc_lbl.gridy = iRowCount;
		gbc_field.gridy = iRowCount;
		// Bike trial gets a UCI id field; other types get a license-type combobox whose label cell
		// is a button for adding or deleting types.
		if (TrialLiveWKB.competition.isBikeTrial()) {
			JLabel lblUciId = new JLabel(TrialLiveWKB.messages.getString("UIParticipants.uciid"));
			panelParticipant.add(lblUciId, gbc_lbl);
			txtUciId = new JTextField();
			panelParticipant.add(txtUciId, gbc_field);
		} else {
			JButton btnLicenseType = new JButton(TrialLiveWKB.messages.getString("UIParticipants.licenseType"));
			btnLicenseType.addActionListener(new ActionListener () {      // add or delete a license type

				public void actionPerformed(ActionEvent e) {
					// A blank selection means the button adds a type, and a selected type means it
					// deletes that type.
					if (((String)choiceLicenseType.getSelectedItem()).isBlank()) {
						String newEntry = JOptionPane.showInputDialog(frame, TrialLiveWKB.messages.getString("PDialog.newLT"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
						// An entry already in the combobox is just selected; cancelling the input
						// returns null, which matches no item and ends at the null check.
						for (int i = 0; i < choiceLicenseType.getItemCount(); i++) {
							if (choiceLicenseType.getItemAt(i).equals(newEntry)) {
								choiceLicenseType.setSelectedIndex(i);
								return;
							}
						}
						if (newEntry == null) {
							return;
						}
						// A type present in the shared list but not in the combobox is selected
						// rather than added twice.
						for (int i = 0; i < TrialLiveWKB.licTypes.size(); i++) {
							if (TrialLiveWKB.licTypes.get(i).equals(newEntry)) {
								choiceLicenseType.setSelectedItem(newEntry);
								return;
							}
						}
						// A new type goes into the shared list and the database, then the combobox
						// is rebuilt with it selected.
						TrialLiveWKB.licTypes.add(newEntry);
						DBHandler.addLicenseType(newEntry);
						updateLicenseTypes(newEntry);
					} else {
						if (JOptionPane.showConfirmDialog(frame, String.format(TrialLiveWKB.messages.getString("PDialog.delLT"), choiceLicenseType.getSelectedItem()), TrialLiveWKB.appTitle, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
							// On confirmation the participant manager is told to remove the type,
							// the type is deleted from the database and shared list, and the
							// combobox is rebuilt with no selection.
							TrialLiveWKB.competition.getParticipantMgr().removeLicenseType((String) choiceLicenseType.getSelectedItem());
							int i = 0;
							for (; i < TrialLiveWKB.licTypes.size(); i++) {
								if (TrialLiveWKB.licTypes.get(i).equals(choiceLicenseType.getSelectedItem())) {
									DBHandler.deleteLicenseType(TrialLiveWKB.licTypes.get(i));
									break;
								}
							}
							TrialLiveWKB.licTypes.remove(i);
							updateLicenseTypes("");
						}
					}
				}
			});
			// The first call creates the combobox and preselects the participant's license type.
			choiceLicenseType = updateLicenseTypes(p == null ? "" : p.getLicenseType());
			panelParticipant.add(choiceLicenseType, gbc_field);
			panelParticipant.add(btnLicenseType, gbc_lbl);
		}
		lblYob = new JLabel(TrialLiveWKB.messages.getString("PDialog.yob"));
		gbc_lbl2.gridy = iRowCount;
		panelParticipant.add(lblYob, gbc_lbl2);
		
		txtYob = new JTextField();
		gbc_field2.gridy = iRowCount;
		panelParticipant.add(txtYob, gbc_field2);
		
		JLabel lblNationality = new JLabel(TrialLiveWKB.messages.getString("PDialog.nationality"));
		lblNationality.setToolTipText(TrialLiveWKB.messages.getString("TLWKB.countryCode"));
		gbc_lbl3.gridy = iRowCount;
		panelParticipant.add(lblNationality, gbc_lbl3);
		choiceNationality = new JComboBox<String>(cbNationality);
		choiceNationality.setFont(TrialLiveStyling.defaultFont);
		choiceNationality.setToolTipText(TrialLiveWKB.messages.getString("TLWKB.countryCode"));
		choiceNationality.setEditable(true);
		// Nationality entries carry their code in parentheses: the two characters after "(" are
		// kept, so "Name (AB)" yields "AB". Text typed without "(" is kept as typed, because the
		// combobox is editable.
		choiceNationality.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String selected = (String) choiceNationality.getSelectedItem();
				if (selected.contains("(")) {
					selectedNationality = selected.substring(selected.indexOf("(")+1,selected.indexOf("(")+3);
				} else {
					selectedNationality = selected;
				}
			}
		});
		// A new participant starts with the nationality from the "nationality" setting and the
		// same country code; initAdditionalInfo later uses selectedCountry for its preselection,
		// so this must run before it.
		if (p == null) {
			selectedNationality = DBHandler.getSetting("nationality");
			selectedCountry = selectedNationality;
			for (int i = 0; i < choiceNationality.getItemCount(); i++) {
				if (choiceNationality.getItemAt(i).contains("(" + selectedNationality + ")")) {
					choiceNationality.setSelectedIndex(i);
					break;
				}
			}
		}
		gbc_field3.gridy = iRowCount;
		panelParticipant.add(choiceNationality, gbc_field3);
		iRowCount++;
		
		lblLicense = new JLabel(TrialLiveWKB.messages.getString("UIParticipants.license"));
		gbc_lbl.gridy = iRowCount;
		panelParticipant.add(lblLicense, gbc_lbl);
		
		txtLicense = new JTextField();
		gbc_field.gridy = iRowCount;
		panelParticipant.add(txtLicense, gbc_field);
		
		lblBD = new JLabel(TrialLiveWKB.messages.getString("PDialog.birthdate"));
		gbc_lbl2.gridy = iRowCount;
		panelParticipant.add(lblBD, gbc_lbl2);
		
		txtBirthdate = new JTextField();
		gbc_field2.gridy = iRowCount;
		panelParticipant.add(txtBirthdate, gbc_field2);
		iRowCount++;
		
		lblCompetitionInfo = new JLabel(TrialLiveWKB.messages.getString("PDialog.compInfo"));
		// The section heading row is enlarged to 50 pixels and the heading is anchored to its
		// lower left, spanning two columns.
		gbl_frame.rowHeights[iRowCount] = 50;
		gbc_lbl.gridwidth = 2;
		gbc_lbl.anchor = GridBagConstraints.SOUTHWEST;
		gbc_lbl.gridy = iRowCount;
		panelParticipant.add(lblCompetitionInfo, gbc_lbl);
		// gridwidth is set back to 1 for the following labels; the gridy value is overwritten
		// before the next add.
		gbc_lbl.gridwidth = 1;
		gbc_lbl.gridy = 17;
		iRowCount++;
		
		lblCC = new JLabel(TrialLiveWKB.messages.getString("PDialog.class"), SwingConstants.CENTER);
		// The class label is opaque so that setColor and updateStartnumberList can paint its
		// background in the class colours.
		lblCC.setBorder(new LineBorder(Color.GRAY, 1));
		lblCC.setOpaque(true);
		gbc_lbl.gridy = iRowCount;
		panelParticipant.add(lblCC, gbc_lbl);
		
		choiceCC = new JComboBox<String>();
		choiceCC.setFont(TrialLiveStyling.defaultFont);
		// An empty first item means no class; saveData then stores class id -1.
		choiceCC.addItem("");
		ArrayList<String> classList = TrialLiveWKB.competition.getCCManager().getSorted();
		for (int i = 0; i < classList.size(); i++) {
			choiceCC.addItem(classList.get(i));
		}
		// Changing the class rebuilds the number list, and for a numbered participant who already
		// has scorings it asks how to carry the change over.
		choiceCC.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				String newName = (String)choiceCC.getSelectedItem();
				CompetitionClass cc = TrialLiveWKB.competition.getCCManager().getCompetitionClass(newName);

// changing whole competition class requires to reassign the start-number too
				if (comboNumber.getSelectedIndex() == 0 || p == null || p.getNumber() < 1) {
					// In the "norway" instance the participant manager is asked for a number from
					// name and license; a positive result is selected before the list is rebuilt.
					if (TrialLiveWKB.instance.equals("norway")) {
						int st = TrialLiveWKB.competition.getParticipantMgr().assignStartnumber(txtFirstname.getText(), txtLastname.getText(), txtLicense.getText(), -1);
						if (st > 0) {
							comboNumber.setSelectedItem(Integer.toString(st));
						}
					}
					updateStartnumberList(cc);
					return;
				}
				// A null class or the unchanged class falls through to a plain rebuild in the else
				// branch.
				if (cc != null && p != null && p.getCompetitionClass() != cc.getId()) {
					// Without scorings there is nothing to carry over, so the list is just rebuilt
					// for the new class.
					if (p.getScorings().size() == 0) {  // in case there is no scoring entry yet
						updateStartnumberList(cc);
						return;
					} else {
						int answer = JOptionPane.showConfirmDialog(frame, String.format(TrialLiveWKB.messages.getString("PDialog.classChange"), p.getName(), TrialLiveWKB.competition.getCCManager().getCompetitionClass(p.getCompetitionClass()).getName(), cc.getName()), TrialLiveWKB.appTitle, JOptionPane.YES_NO_CANCEL_OPTION);
						// Cancel puts back the old class, its number list and the participant's
						// number.
						if (answer == JOptionPane.CANCEL_OPTION) {
// restore the original values...
							CompetitionClass ccOld = TrialLiveWKB.competition.getCCManager().getCompetitionClass(p.getCompetitionClass());
							choiceCC.setSelectedItem(ccOld.getName());
							updateStartnumberList(ccOld);
							// The number is given as a String, matching the combo items.
							comboNumber.setSelectedItem(Integer.toString(p.getNumber()));
							return;
						} else {
							updateStartnumberList(cc);
							// Today's date, formatted with the localized pattern, goes into the
							// note that records the change.
							String d = LocalDate.now().format(DateTimeFormatter.ofPattern(TrialLiveWKB.messages.getString("TLWKB.dateFormat"), TrialLiveWKB.currentLocale));
							String newLine = "";
							// Yes keeps the scorings and records a number change: the current
							// number becomes the old number, and "%s" in the message is replaced
							// by the date before format fills in the old and new number.
							if (answer == JOptionPane.YES_OPTION) {  // change number

								txtOldNumber.setText(Integer.toString(p.getNumber()));
								p.setOldnumber(p.getNumber());
								newLine = String.format((TrialLiveWKB.messages.getString("PDialog.numberChange").replace("%s", d)) , p.getNumber(), Integer.parseInt((String)comboNumber.getSelectedItem()));
							} else {                                // New class - make sure to reset scorings...
								// No clears the participant's scorings and records only the date
								// note.
								p.getScorings().clear();
								newLine = String.format(TrialLiveWKB.messages.getString("PDialog.dayScoring").replace("%s", d));
							}
							// The note line is appended to the notes, starting a new line only
							// when notes already exist.
							txtNotes.setText(txtNotes.getText() + (txtNotes.getText().length() == 0 ? "" : "\n") + newLine);
						}
					}
				} else {
					updateStartnumberList(cc);
				}
			}
		});
		gbc_field.gridy = iRowCount;
		panelParticipant.add(choiceCC, gbc_field);

		btnClub = new JButton(TrialLiveWKB.messages.getString("PDialog.club"));
		// The club button fills its cell; fill is set back to NONE so later gbc_lbl2 components
		// keep their natural size.
		gbc_lbl2.fill = GridBagConstraints.BOTH;
		gbc_lbl2.gridy = iRowCount;
		panelParticipant.add(btnClub, gbc_lbl2);
		gbc_lbl2.fill = GridBagConstraints.NONE;
		btnClub.addActionListener(new ActionListener () {      // add a new club or delete the selected clubs

			public void actionPerformed(ActionEvent e) {
				// Nothing selected, or only the blank first row, puts the button in add mode; any
				// real selection puts it in delete mode.
				List<String> clubList = multiSelectClub.getSelectedValuesList();
				if (clubList.isEmpty() || (clubList.size() == 1 && clubList.get(0).isBlank()) ) {
					String newEntry = JOptionPane.showInputDialog(frame, TrialLiveWKB.messages.getString("PDialog.newClub"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					// An existing club is selected instead of added; a cancelled input (null)
					// matches nothing and is caught by the check below.
					for (int i = 0; i < multiSelectClub.getModel().getSize(); i++) {
						if (multiSelectClub.getModel().getElementAt(i).equals(newEntry)) {
							multiSelectClub.setSelectedIndex(i);
							return;
						}
					}
					if (newEntry == null) {
						return;
					}
					// A club in the shared list but missing from the displayed list selects the
					// matching row if there is one, and is not added again.
					for (int i = 0; i < TrialLiveWKB.clubs.size(); i++) {
						if (TrialLiveWKB.clubs.get(i).equals(newEntry)) {  // safety measure
							for (int j = 0; j < multiSelectClub.getModel().getSize(); j++) {   // set our selection
								if (multiSelectClub.getModel().getElementAt(j).equals(newEntry)) {
									multiSelectClub.setSelectedIndex(j);
									break;
								}
							}
							return;
						}
					}
					// A new club goes into the shared list and the database, and the list is
					// rebuilt with it selected.
					TrialLiveWKB.clubs.add(newEntry);
					DBHandler.addClub(newEntry);
					updateClubs(newEntry);
				} else {
					// Joins the selected clubs with ";" for the confirmation text, which drops the
					// trailing separator; for example "A;B;" is shown as "A;B".
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < clubList.size(); i++) {
						sb.append(clubList.get(i)+";");
					}
					if (sb.isEmpty()) {
						return;
					}
					if (JOptionPane.showConfirmDialog(frame, String.format(TrialLiveWKB.messages.getString("PDialog.delClub"), sb.substring(0, sb.length()-1)), TrialLiveWKB.appTitle, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
						// Each selected club is deleted from the database, then the shared list is
						// reloaded from the database and the list is rebuilt with nothing
						// selected.
						for (int i = 0; i < clubList.size(); i++) {
							for (int j = 0; j < TrialLiveWKB.clubs.size(); j++) {
								if (TrialLiveWKB.clubs.get(j).equals(clubList.get(i))) {
									DBHandler.deleteClub(TrialLiveWKB.clubs.get(j));
									break;
								}
							}
						}
						TrialLiveWKB.clubs = DBHandler.getClubs();
						updateClubs("");
					}
				}
			}
		});
		// Builds the club list for the first time, with the participant's clubs selected.
		updateClubs(p == null ? "" : p.getClub());
		multiSelectClub.addMouseListener(new MouseListener() {

		    @Override   public void mouseClicked(MouseEvent e) {}
		    @Override   public void mousePressed(MouseEvent e) {}

		    @Override
			public void mouseReleased(MouseEvent e) {
		        // on releasing the mouse button
		    	clubSearch = "";          // allows search for single characters again
		    }

		    @Override   public void mouseEntered(MouseEvent e) {}

			@Override
			public void mouseExited(MouseEvent e) {}
		});
		multiSelectClub.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent ke) {
				// Each key press extends the search text; the first entry whose lower-cased text
				// contains it is selected and scrolled into view together with up to five
				// following rows.
				clubSearch += ke.getKeyChar();
		        for (int i = 0; i < multiSelectClub.getModel().getSize(); i++) {
		        	if (multiSelectClub.getModel().getElementAt(i).toLowerCase().contains(clubSearch)) {
		        		multiSelectClub.scrollRectToVisible(multiSelectClub.getCellBounds(i, i+5));
		        		multiSelectClub.setSelectedIndex(i);
		        		break;
		        	}
		        }
		    }
		});
		gbc_field2.gridy = iRowCount;
		// The club list spans four rows; gridheight is set back to 1 for later gbc_field2
		// components.
		gbc_field2.gridheight = 4;
		panelParticipant.add(scrollPaneClub, gbc_field2);
		gbc_field2.gridheight = 1;
		
		JLabel lblMinder = new JLabel(TrialLiveWKB.messages.getString("PDialog.minder"));
		gbc_lbl3.gridy = iRowCount;
		panelParticipant.add(lblMinder, gbc_lbl3);
		
		// Prefilled from the participant here; loadData sets it again when navigating.
		txtMinder = new JTextField(p == null ? "" : p.getMinder());
		gbc_field3.gridy = iRowCount;
		panelParticipant.add(txtMinder, gbc_field3);
		iRowCount++;
		
		JLabel lblNumber = new JLabel(TrialLiveWKB.messages.getString("UIEntry.number"));
		gbc_lbl.gridy = iRowCount;
		panelParticipant.add(lblNumber, gbc_lbl);
		
		comboNumber = new JComboBox<String>();
		comboNumber.setFont(TrialLiveStyling.defaultFont);
		comboNumber.setVisible(true);
		// Editable, so a number that is not offered can be typed; saveData checks it for format
		// and for use by another participant.
		comboNumber.setEditable(true);
		gbc_field.gridy = iRowCount;
		panelParticipant.add(comboNumber, gbc_field);
		// For classes with short name "Ma" or "Ho" the label colour depends on the start number,
		// so the label is repainted once a non-empty number is chosen.
		comboNumber.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				String className = (String) choiceCC.getSelectedItem();
				if (className.length() > 0) {
					CompetitionClass cc = TrialLiveWKB.competition.getCCManager().getCompetitionClass(className);
					if ((cc.getShortName().equals("Ma") || cc.getShortName().equals("Ho"))
							&& comboNumber.getSelectedItem() != null
							&& ((String)comboNumber.getSelectedItem()).length() > 0) {
						setColor(lblCC, cc);
					}
				}
			}});
		gbc_lbl2.gridy = iRowCount;
		gbc_lbl2.anchor = GridBagConstraints.EAST;

		JButton btnTeam = new JButton(TrialLiveWKB.messages.getString("PDialog.team"));
		gbc_lbl3.gridy = iRowCount;
		gbc_lbl3.fill = GridBagConstraints.BOTH;
		panelParticipant.add(btnTeam, gbc_lbl3);
		btnTeam.addActionListener(new ActionListener () {      // add a new team or delete the selected one

			public void actionPerformed(ActionEvent e) {
				// Same add-or-delete pattern as the other buttons; teams are kept in the shared
				// Team list and not written to the database here.
				if (((String)choiceTeam.getSelectedItem()).isBlank()) {
					String newEntry = JOptionPane.showInputDialog(frame, TrialLiveWKB.messages.getString("PDialog.newTeam"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					for (int i = 0; i < choiceTeam.getItemCount(); i++) {
						if (choiceTeam.getItemAt(i).equals(newEntry)) {
							choiceTeam.setSelectedIndex(i);
							return;
						}
					}
					if (newEntry == null) {
						return;
					}
					for (int i = 0; i < TrialLiveWKB.teams.size(); i++) {
						if (TrialLiveWKB.teams.get(i).getName().equals(newEntry)) {
							choiceTeam.setSelectedItem(newEntry);
							return;
						}
					}
					// A new Team is created from the name, the combobox is rebuilt, and the index
					// updateTeams returns for that name is selected.
					Team newTeam = new Team(newEntry);
					TrialLiveWKB.teams.add(newTeam);
					int i = updateTeams(newEntry);
					choiceTeam.setSelectedIndex(i);
				} else {
					if (JOptionPane.showConfirmDialog(frame, String.format(TrialLiveWKB.messages.getString("PDialog.delTeam"), choiceTeam.getSelectedItem()), TrialLiveWKB.appTitle, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
						// On confirmation the participant manager is told to remove the team, then
						// the team is taken out of the shared list and the combobox rebuilt.
						TrialLiveWKB.competition.getParticipantMgr().removeTeam((String) choiceTeam.getSelectedItem());
						int i = 0;
						for (; i < TrialLiveWKB.teams.size(); i++) {
							if (TrialLiveWKB.teams.get(i).getName().equals(choiceTeam.getSelectedItem())) {
								break;
							}
						}
						TrialLiveWKB.teams.remove(i);
						updateTeams("");
					}
				}
			}
		});
// updateTeams returns the index of the item to be selected
		int selectedItem = updateTeams(p == null ? "" : p.getTeam());
		choiceTeam.setSelectedIndex(selectedItem);
		gbc_field3.gridy = iRowCount;
		panelParticipant.add(choiceTeam, gbc_field3);
		iRowCount++;
		
		JLabel lblOldNumber = new JLabel(TrialLiveWKB.messages.getString("PDialog.oldNumber"));
		gbc_lbl.gridy = iRowCount;
		panelParticipant.add(lblOldNumber, gbc_lbl);
		
		txtOldNumber = new JTextField();
		// A new participant has no old number, so the field and its label are hidden.
		if (p == null) {
			txtOldNumber.setVisible(false);
			lblOldNumber.setVisible(false);
		}
		gbc_field.gridy = iRowCount;
		panelParticipant.add(txtOldNumber, gbc_field);
		
		// The referer button and its prompts use different message keys in bike trial.
		btnReferer = new JButton(TrialLiveWKB.competition.isBikeTrial() ? TrialLiveWKB.messages.getString("UIParticipants.ca") : TrialLiveWKB.messages.getString("PDialog.referrer"));
		gbc_lbl3.gridy = iRowCount;
		gbc_lbl3.fill = GridBagConstraints.BOTH;
		panelParticipant.add(btnReferer, gbc_lbl3);
		gbc_lbl3.fill = GridBagConstraints.NONE;
		btnReferer.addActionListener(new ActionListener () {

			public void actionPerformed(ActionEvent e) {
				// Same add-or-delete pattern for referers, with additions and deletions written to
				// the database.
				if (((String)choiceReferer.getSelectedItem()).isBlank()) {
					String newEntry = JOptionPane.showInputDialog(frame, TrialLiveWKB.competition.isBikeTrial() ? TrialLiveWKB.messages.getString("PDialog.newLV") : TrialLiveWKB.messages.getString("PDialog.newCA"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					for (int i = 0; i < choiceReferer.getItemCount(); i++) {
						if (choiceReferer.getItemAt(i).equals(newEntry)) {
							choiceReferer.setSelectedIndex(i);
							return;
						}
					}
					if (newEntry == null) {
						return;
					}
					for (int i = 0; i < TrialLiveWKB.referers.size(); i++) {
						if (TrialLiveWKB.referers.get(i).equals(newEntry)) {
							choiceReferer.setSelectedItem(newEntry);
							return;
						}
					}
					TrialLiveWKB.referers.add(newEntry);
					DBHandler.addReferer(newEntry);
					updateReferer(newEntry);
				} else {
					if (JOptionPane.showConfirmDialog(frame, String.format(TrialLiveWKB.competition.isBikeTrial() ? TrialLiveWKB.messages.getString("PDialog.delLV") : TrialLiveWKB.messages.getString("PDialog.delCA"), choiceReferer.getSelectedItem()), TrialLiveWKB.appTitle, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
						TrialLiveWKB.competition.getParticipantMgr().removeReferer((String) choiceReferer.getSelectedItem());
						int i = 0;
						for (; i < TrialLiveWKB.referers.size(); i++) {
							if (TrialLiveWKB.referers.get(i).equals(choiceReferer.getSelectedItem())) {
								DBHandler.deleteReferer(TrialLiveWKB.referers.get(i));
								break;
							}
						}
						TrialLiveWKB.referers.remove(i);
						updateReferer("");
					}
				}
			}
		});
		// Fills the referer combobox and selects the participant's starts-for entry.
		updateReferer(p == null ? "" : p.getStartsFor());
		gbc_field3.gridy = iRowCount;
		panelParticipant.add(choiceReferer, gbc_field3);
		// Two increments leave an empty row before the bike row.
		iRowCount++;
		iRowCount++;
		
// WSorB: wheel size (bike trial) or bike type
		gbc_lbl.gridy = iRowCount;
		gbc_field.gridy = iRowCount;
		choiceWSorB = new JComboBox<String>();
		choiceWSorB.setFont(TrialLiveStyling.defaultFont);
		choiceWSorB.setVisible(true);
		// Wheel sizes are added in enum index order, so saveData can store the selected index as
		// the wheel size; the row below is collapsed to height 0.
		if (TrialLiveWKB.competition.isBikeTrial()) {
			JLabel lblBike = new JLabel(TrialLiveWKB.messages.getString("PDialog.wheelSize"));
			panelParticipant.add(lblBike, gbc_lbl);

			for (int i = 0; i < WheelSize.values().length; i++) {
				choiceWSorB.addItem(WheelSize.valueOf(i).getLongString());
			}
			panelParticipant.add(choiceWSorB, gbc_field);
			gbl_frame.rowHeights[iRowCount + 1] = 0;
		} else {
			// Mouse release clears the typed bike search text, just as for the club list.
			choiceWSorB.addMouseListener(new MouseListener() {

				@Override   public void mouseClicked(MouseEvent e) {}
				@Override   public void mousePressed(MouseEvent e) {}

				@Override
				public void mouseReleased(MouseEvent e) {
			        // on releasing the mouse button
			    	bikeSearch = "";          // allows search for single characters again
			    }

				@Override
				public void mouseEntered(MouseEvent e) {}

				@Override
				public void mouseExited(MouseEvent e) {}
			});
			choiceWSorB.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent ke) {
					// Typed characters build a search text, and the first bike containing it in
					// lower case is selected.
					bikeSearch += ke.getKeyChar();
			        for (int i = 0; i < choiceWSorB.getItemCount(); i++) {
			        	if (choiceWSorB.getItemAt(i).toLowerCase().contains(bikeSearch)) {
			        		choiceWSorB.setSelectedIndex(i);
			        		break;
			        	}
			        }
				}
			});
			choiceWSorB.addItem("");
			JButton btnBike = new JButton(TrialLiveWKB.messages.getString("PDialog.type"));
			panelParticipant.add(btnBike, gbc_lbl);
			btnBike.addActionListener(new ActionListener () {      // add a new bike or delete the selected one

				public void actionPerformed(ActionEvent e) {
					// Blank selection adds a bike and a selected bike is deleted, with both
					// written to the database and the dropdown rebuilt.
					if (((String)choiceWSorB.getSelectedItem()).isBlank()) {
						String newEntry = JOptionPane.showInputDialog(frame, TrialLiveWKB.messages.getString("PDialog.newBike"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
						for (int i = 0; i < choiceWSorB.getItemCount(); i++) {
							if (choiceWSorB.getItemAt(i).equals(newEntry)) {
								choiceWSorB.setSelectedIndex(i);
								return;
							}
						}
						if (newEntry == null) {
							return;
						}
						for (int i = 0; i < TrialLiveWKB.bikes.size(); i++) {
							if (TrialLiveWKB.bikes.get(i).equals(newEntry)) {
								choiceWSorB.setSelectedItem(newEntry);
								return;
							}
						}
						TrialLiveWKB.bikes.add(newEntry);
						DBHandler.addBike(newEntry);
						setBikeDropDownList(newEntry);
					} else {
						if (JOptionPane.showConfirmDialog(frame, String.format(TrialLiveWKB.messages.getString("PDialog.delBike"), choiceWSorB.getSelectedItem()), TrialLiveWKB.appTitle, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
							int i = 0;
							for (; i < TrialLiveWKB.bikes.size(); i++) {
								if (TrialLiveWKB.bikes.get(i).equals(choiceWSorB.getSelectedItem())) {
									DBHandler.deleteBike(TrialLiveWKB.bikes.get(i));
									break;
								}
							}
							TrialLiveWKB.bikes.remove(i);
							setBikeDropDownList("");
						}
					}
				}
			});
			gbc_lbl.gridy = iRowCount;
			panelParticipant.add(btnBike, gbc_lbl);
			
			// Fills the bike list and selects the participant's bike, or the blank entry for a new
			// participant.
			if (p == null) {
				setBikeDropDownList("");
			} else {
				setBikeDropDownList(p.getBike());
			}
			panelParticipant.add(choiceWSorB, gbc_field);

			lblCcm = new JLabel(TrialLiveWKB.messages.getString("PDialog.ccm"));
			// e-trial has no displacement field, so the ccm label and field are hidden.
			lblCcm.setVisible(!etrial);
			gbc_lbl2.gridy = iRowCount;
			
			panelParticipant.add(lblCcm, gbc_lbl2);

			txtCcm = new JTextField();
			txtCcm.setVisible(!etrial);
			// The ccm field is anchored to its cell's lower left; fill is set to BOTH again for
			// later gbc_field2 components.
			gbc_field2.anchor = GridBagConstraints.SOUTHWEST;
			gbc_field2.gridy = iRowCount;
			panelParticipant.add(txtCcm, gbc_field2);

			gbc_field2.fill = GridBagConstraints.BOTH;
			cbIsElectric = new JCheckBox(TrialLiveWKB.messages.getString("PDialog.electric"));
			cbIsElectric.setSelected(p != null && p.hasElectric());
			// Ticking "electric" hides the ccm field and label, and unticking shows them again.
			cbIsElectric.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent ae) {
					txtCcm.setVisible(!cbIsElectric.isSelected());
					lblCcm.setVisible(!cbIsElectric.isSelected());
				}});
			gbc_lbl3.gridy = iRowCount;
			panelParticipant.add(cbIsElectric, gbc_lbl3);

			// The row after the bike row is collapsed to height 0.
			gbl_frame.rowHeights[iRowCount + 1] = 0;
		}
		iRowCount++;

		// The personal-data check box row is enlarged; its title notes password protection when
		// the ".dsgvo" file exists.
		gbl_frame.rowHeights[iRowCount] = 50;
		String title = TrialLiveWKB.messages.getString("PDialog.personalInfo") + (passwordProtected ? " ("
				+ TrialLiveWKB.messages.getString("PDialog.pwProtected") + ")" : "");
		JCheckBox cbPersonalData = new JCheckBox(title);
		cbPersonalData.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				// Ticking under protection asks for a password; a cancelled, blank or rejected
				// entry unticks the box and leaves the panel hidden, while unticking needs no
				// password.
				if (cbPersonalData.isSelected() && passwordProtected) {
					String pw = JOptionPane.showInputDialog(frame,
							TrialLiveWKB.messages.getString("PDialog.dsgvo"),
							TrialLiveWKB.appTitle,
							JOptionPane.WARNING_MESSAGE);
					if (pw == null || pw.isBlank() || !TrialLiveWKB.passwordOK(pw)) {
						cbPersonalData.setSelected(false);
						return;
					}
				}
				showAdditionalInfo(cbPersonalData.isSelected());				
			}});

		gbc_lbl.anchor = GridBagConstraints.SOUTHWEST;
		gbc_lbl.gridwidth = 7;
		gbc_lbl.gridy = iRowCount;
		panelParticipant.add(cbPersonalData, gbc_lbl);
		iRowCount++;

		// The personal-data panel is built after selectedCountry has been set above, spans seven
		// columns and starts hidden.
		aip = initAdditionalInfo();
		showAdditionalInfo(false);
		gbc_lbl.anchor = GridBagConstraints.WEST;
		gbc_lbl.gridy = iRowCount;
		panelParticipant.add(aip, gbc_lbl);
		
		iRowCount++;
		JLabel lblBlockLong = new JLabel(TrialLiveWKB.messages.getString("PDialog.blockLong"));
		lblBlockLong.setToolTipText(TrialLiveWKB.messages.getString("PDialog.blockTT"));
		gbc_lbl.gridy = iRowCount;
		panelParticipant.add(lblBlockLong, gbc_lbl);
		
		iRowCount++;
		// Online and signed are stored as flags; online writes both registration flags in
		// saveData.
		cbOnline = new JCheckBox(TrialLiveWKB.messages.getString("PDialog.online"));
		gbc_field.gridy = iRowCount;
		panelParticipant.add(cbOnline, gbc_field);
		
		cbSigned = new JCheckBox(TrialLiveWKB.messages.getString("PDialog.signed"));
		gbc_lbl2.gridy = iRowCount;
		panelParticipant.add(cbSigned, gbc_lbl2);
		iRowCount++;

		JLabel lblNotes = new JLabel(TrialLiveWKB.messages.getString("PDialog.notes"));
		gbc_lbl.gridy = iRowCount;
		panelParticipant.add(lblNotes, gbc_lbl);
		iRowCount++;
		
		// One row, 80 columns; it borrows the first-name field's border to look like the other
		// inputs.
		txtNotes = new JTextArea(1, 80);
		txtNotes.setBackground(Color.white);
		txtNotes.setBorder(txtFirstname.getBorder());
		gbc_lbl.fill = GridBagConstraints.BOTH;
		gbc_lbl.gridy = iRowCount;
		panelParticipant.add(txtNotes, gbc_lbl);
		iRowCount++;

		// Button bar with eight columns: for a new entry OK and Cancel sit in columns 2 and 4;
		// when editing they move to 0 and 2 and Delete takes 4, with < and > in 6 and 7.
		JPanel panelButtons = new JPanel();
		GridBagLayout gbl_panelButtons = new GridBagLayout();
		gbl_panelButtons.columnWidths = new int[]{100, 100, 100, 100, 100, 100, 50, 50};
		gbl_panelButtons.columnWeights = new double[]{0.0, 1.0, 0.0, 1.0, 0.0, 1.0, 0.0, 0.0};
		gbl_panelButtons.rowHeights = new int[]{34};
		gbl_panelButtons.rowWeights = new double[]{0.0};
		panelButtons.setLayout(gbl_panelButtons);
		
		btnOK = new JButton(TrialLiveWKB.messages.getString("Dialog.OK"));
		GridBagConstraints gbc_btn = new GridBagConstraints();
		gbc_btn.insets = new Insets(10, 0, 10, 5);
		gbc_btn.fill = GridBagConstraints.BOTH;
		gbc_btn.gridx = p == null ? 2 : 0;
		gbc_btn.gridy = 0;
		panelButtons.add(btnOK, gbc_btn);
		btnOK.addActionListener(new ActionListener () {

			public void actionPerformed(ActionEvent e) {
				// A failed validation in saveData returns here and leaves the dialog open with the
				// entries intact.
				if (!saveData()) return;
				TrialLiveWKB.report.generateReport();
				frame.dispose();
				// The tab is reopened at the saved start number; parseInt can't fail because
				// saveData accepted only digits without a leading zero.
				String startnumber = (String) comboNumber.getSelectedItem();
// to be able to allow for new entries we have to provide ways to find out which participant to highlight
				if (startnumber != null && startnumber.length() > 0) {
					TrialLiveWKB.participantsTab.initialize(Integer.parseInt(startnumber));
				} else {
					if (p == null) {
						// A new participant without a number is found again by "Lastname,
						// Firstname".
						TrialLiveWKB.participantsTab.initialize(txtLastname.getText() + ", " + txtFirstname.getText());
					} else {
						TrialLiveWKB.participantsTab.initialize();								
					}
				}
			}
		});
		
		JButton btnCancel = new JButton(TrialLiveWKB.messages.getString("Dialog.cancel"));
		gbc_btn.gridx = p == null ? 4 : 2;
		panelButtons.add(btnCancel, gbc_btn);
		btnCancel.addActionListener(new ActionListener () {

			public void actionPerformed(ActionEvent e) {
				frame.dispose();
			}
		});

		if ( p != null ) {
			JButton btnDelete = new JButton(TrialLiveWKB.messages.getString("Dialog.delete"));
			gbc_btn.gridx = 4;
			panelButtons.add(btnDelete, gbc_btn);
			btnDelete.addActionListener(new ActionListener () {

				public void actionPerformed(ActionEvent e) {
					// After confirmation the participant is taken out of its class when it has
					// one, deleted from the database and the participant manager, and the report
					// and tab are refreshed before closing.
					if (JOptionPane.showConfirmDialog(frame,
							String.format(TrialLiveWKB.messages.getString("PDialog.delConfirm"), p.getName()) + System.lineSeparator(),
							TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						if (p.getCompetitionClass() > 0) {
							TrialLiveWKB.competition.getCCManager().remove(p);
						}
						DBHandler.deleteRider(p);
						TrialLiveWKB.competition.getParticipantMgr().remove(p);
						TrialLiveWKB.report.generateReport();
						TrialLiveWKB.participantsTab.initialize();
						frame.dispose();
					}
				}
			});
		}
		// The navigation buttons are disabled at the list ends by comparing ids with the first and
		// last entries.
		if (pList != null && pList.size() > 0) {
			btnPrev = new JButton("<");
			btnPrev.setEnabled(p.getId() != pList.get(0).getId());
			gbc_btn.gridx = 6;
			panelButtons.add(btnPrev, gbc_btn);
			btnPrev.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The current entries are saved first; a failed validation keeps the dialog on
					// the same participant.
					if (saveData()) {
						btnNext.setEnabled(true);
						// Steps one position back and reloads the fields; > enables again because
						// there is now a later entry.
						p = pList.get(pIndex - 1);
						btnPrev.setEnabled(p.getId() != pList.get(0).getId());
						pIndex--;
						loadData(p);
					}
				}});

			btnNext = new JButton(">");
			btnNext.setEnabled(p.getId() != pList.get(pList.size()-1).getId());
			gbc_btn.gridx = 7;
			panelButtons.add(btnNext, gbc_btn);
			btnNext.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if (saveData()) {
						btnPrev.setEnabled(true);
						// Steps one position forward; < enables again, and > disables once the
						// last id is reached.
						p = pList.get(pIndex + 1);
						btnNext.setEnabled(p.getId() != pList.get(pList.size()-1).getId());
						pIndex++;
						loadData(p);
					}
				}});
		}

		gbc_lbl.gridwidth = 7;
		gbc_lbl.gridy = iRowCount;
		panelParticipant.add(panelButtons, gbc_lbl);
		
		// The form sits in a scroll pane added to the frame, so it scrolls vertically when the
		// window is smaller than the grid.
		scrollPane = new JScrollPane();
		scrollPane.setAlignmentY(Component.TOP_ALIGNMENT);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		frame.add(scrollPane);
		scrollPane.setViewportView(panelParticipant);
		scrollPane.revalidate();
		scrollPane.repaint();
	}

	private void updateStartnumberList( CompetitionClass cc ) {
		// Keeps the participant's own number when it has one, otherwise the text currently in the
		// combobox, which may be null or empty.
		String currentNumber = p != null && p.getNumber() > 0 ? Integer.toString(p.getNumber()) : (String) comboNumber.getSelectedItem();
		ArrayList<String> stnrList = new ArrayList<String>();
		// Index 0 is always the blank entry, which the class listener reads as "no number chosen".
		stnrList.add("");
// one common number list over all classes
		if (TrialLiveWKB.instance.equals("norway")) {
			// Offers 1 to 999, leaving out blocked numbers and numbers already held by a
			// participant.
			for (int i = 1; i < 1000; i++) {
				if (!TrialLiveWKB.competition.getParticipantMgr().blockedNumbers.contains(i)
						&& TrialLiveWKB.competition.getParticipantMgr().getParticipantByStartnumber(i) == null) {
					stnrList.add(Integer.toString(i));
				}
			}
		} else {

// for already holding a valid startnumber we add it to our list shown in the combobox
			if (currentNumber != null && currentNumber.length() > 0) {
				// The current number is listed first, followed by the class's free numbers for
				// lastDigit.
				stnrList.add(currentNumber);
			}
			if (cc != null) {
				stnrList.addAll(cc.getFreeNumbers(lastDigit));
			}
			// A last entry longer than three characters, such as "1005", switches four-digit
			// numbers on.
			fourdigits |= stnrList.size() > 1 && stnrList.get(stnrList.size()-1).length() > 3;
		}
		
		comboNumber.setBackground( Color.white );

		// Without a class the label returns to the default background, black text and a grey
		// border.
		if (cc == null) {
			lblCC.setBackground(TrialLiveStyling.getDefaultBackground());
			lblCC.setForeground(Color.BLACK);
			lblCC.setBorder(new LineBorder(Color.GRAY, 1));
		} else {
			setColor(lblCC, cc);
		}
		// A new model replaces all items, then the current number is reselected; a number outside
		// the class ranges, or with no class, turns the combobox red.
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>(stnrList.toArray(new String[stnrList.size()]));
		comboNumber.setModel(model);
		if (currentNumber != null && currentNumber.length() > 0) {
			comboNumber.setSelectedItem(currentNumber);
			if (cc == null || !cc.isInRange(Integer.parseInt(currentNumber))) {
				comboNumber.setBackground(TrialLiveStyling.backgroundRed);
			}
		}
		if (stnrList.size() > 3) {
			StringBuilder nList = new StringBuilder();
			for (int i = 1; i < Math.min(stnrList.size(), 11); i++) {
				nList.append(stnrList.get(i)+",");
			}
			nList.deleteCharAt(nList.lastIndexOf(","));
		}
		// This last check sets the final colour: red when a class with non-empty ranges is set, a
		// number is selected and it is outside those ranges, otherwise white.
		if (cc != null && comboNumber.getSelectedIndex() > 0 && cc.getRanges().length() > 0
				&& !cc.isInRange(Integer.parseInt((String)comboNumber.getSelectedItem()))) {
			comboNumber.setBackground(TrialLiveStyling.backgroundRed);
		} else {
			comboNumber.setBackground( Color.white );
		}
	}

	private boolean saveData() {
		// Scoring choice and status are asked for only when a new participant is created.
		String scoringName = null;
		int status = JOptionPane.NO_OPTION;
		
		boolean isNew = p == null;
		// Names are trimmed and inner whitespace runs collapsed, so "  Anna   Lena " becomes "Anna
		// Lena".
		String lastName = txtLastname.getText().trim().replaceAll("\\s+"," ");
		String firstName = txtFirstname.getText().trim().replaceAll("\\s+", " ");
		if (lastName.length() == 0 || firstName.length() == 0) {
			JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("PDialog.errName"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		String nickName = txtNickName.getText().trim().replaceAll("\\s+", " ");
		if (nickName.length() == 0 && p != null) {             // no other display options but nickname can be set...
			if (p.getDisplayNameOption() == 4) {
				JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("PDialog.errNickname"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		// Spaces are removed and the lower-cased address is checked against an email address
		// pattern; an empty field is allowed.
		String email = txtEmail.getText().replaceAll(" ", "");
		if (email.length() > 0 && !email.toLowerCase().matches("[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?")) {
			JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("PDialog.errEmail"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		int startNumber = -1;
		// A number must be a positive integer without a leading zero, so "12" passes and "012" or
		// "0" is rejected; an empty field leaves it at -1.
		if (comboNumber.getSelectedItem() != null && comboNumber.getSelectedItem().toString().length() > 0) {
			if (!comboNumber.getSelectedItem().toString().matches("^([1-9][0-9]*)$")) {
				JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("PDialog.errNumber"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			startNumber = Integer.parseInt(comboNumber.getSelectedItem().toString());
			// A start number held by another participant is rejected; an edit may keep its own.
			if ((isNew || startNumber != p.getNumber()) && TrialLiveWKB.competition.getStarter(startNumber) != null) {
				JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("PDialog.errNumberDouble"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		// isValidBirthDate may prompt for a new date, rewrite the field and overwrite the year of
		// birth.
		String birthdate = txtBirthdate.getText().replaceAll(" ", "");

		if (birthdate.length() > 0 && !isValidBirthDate(birthdate)) {
			return false;
		}
		// A year must be four digits not starting with 0; a wrong entry makes the save fail
		// without a message.
		String yobstring = txtYob.getText().trim().replaceAll(" ", "");;
		if (yobstring.length() > 0 && !yobstring.matches("^[1-9][0-9]{3}$")) {
			return false;
		}
		String zip = txtZipcode.getText().trim().replaceAll("\\s+", " ");
		// Zip codes allow upper-case letters, digits, hyphens and spaces, 3 to 10 characters after
		// whitespace is collapsed.
		if (zip.length() > 0 && !zip.matches("^[A-Z0-9- ]{3,10}$")) {
			JOptionPane.showMessageDialog(frame,
					String.format(TrialLiveWKB.messages.getString("PDialog.errZip"), zip),
					TrialLiveWKB.appTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		String phone = txtPhone.getText().trim().replaceAll("\\s+", " ");
		if (phone.length() > 0 && !phone.matches("^([0\\\\+][0-9]+)?([\\s\\/\\-]?[0-9 ]+)+$")) {
			JOptionPane.showMessageDialog(frame, String.format(TrialLiveWKB.messages.getString("PDialog.errPhone"), phone), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		// txtCcm exists only outside bike trial; a value needs at least two digits, not starting
		// with 0, so "9" is rejected and "125" accepted.
		String ccm = txtCcm == null ? "" : txtCcm.getText().trim();
		if (ccm.length() > 0 && !ccm.matches("^([1-9][0-9]+)$")) {
			JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("PDialog.enterValidNumber"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
// list of scorings a new participant can be assigned to right from the beginning
		String[] possibleValues = new String[TrialLiveWKB.competition.getScorings().size()+1];
		// Position 0 is the day entry and position i the title of scoring i-1, so a chosen title
		// maps back to index i for setScoring.
		possibleValues[0] = TrialLiveWKB.messages.getString("UIReporting.day");
		for (int i = 1; i <= TrialLiveWKB.competition.getScorings().size(); i++) {
			possibleValues[i] = ((Scoring) TrialLiveWKB.competition.getScorings().get(i-1)).getTitle();
		}
		
		if ( isNew ) {
			// Cancelling the scoring choice aborts the save; the status question then treats
			// Cancel as abort and Yes as ready to go.
			scoringName = (String) JOptionPane.showInputDialog(frame,
					String.format(TrialLiveWKB.messages.getString("PDialog.scoringSelect"), txtFirstname.getText()),
					TrialLiveWKB.appTitle,
					JOptionPane.QUESTION_MESSAGE, null, possibleValues, possibleValues[0]);
			if (scoringName == null) {
				return false;
			}

			status = JOptionPane.showConfirmDialog(frame,
					String.format(TrialLiveWKB.messages.getString("PDialog.statusChange"), txtFirstname.getText()),
					TrialLiveWKB.appTitle,
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (status == JOptionPane.CANCEL_OPTION) {
				return false;
			}
		}

		// Once a nickname is stored, the display option is fixed at 4; otherwise it is parsed from
		// the selected radio button's action command, "0" to "3", or kept when no radio button is shown.
		int displayOption = p != null && p.getNickName().length() > 0 ? 4 : bgDisplayOptions.getSelection() == null ? p.getDisplayNameOption() : Integer.parseInt(bgDisplayOptions.getSelection().getActionCommand());

		// An empty year is stored as 1901, which loadData shows as an empty field again.
		int yob = yobstring.length() > 0 ? Integer.parseInt(yobstring) : 1901;

		// The class name is looked up among the competition's classes for its id; no selection or
		// no match leaves -1.
		int cc = -1;
		if (!((String)choiceCC.getSelectedItem()).isBlank()) {
			for (int i = 0; i < TrialLiveWKB.competition.getCCManager().getCompetitionClasses().size(); i++) {
				CompetitionClass theClass = TrialLiveWKB.competition.getCCManager().getCompetitionClasses().get(i);
				if (choiceCC.getSelectedItem().equals(theClass.getName())) {
					cc = theClass.getId();
					break;
				}
			}
		}
		
		// Selected non-blank clubs are joined with ";", so "A" and "B" become "A;B"; the blank
		// first row is skipped.
		List<String> clubList = multiSelectClub.getSelectedValuesList();
		StringBuilder sb = new StringBuilder();
		String clubString = "";
		for (int i = 0; i < clubList.size(); i++) {
			if (!clubList.get(i).isBlank()) {
				sb.append(clubList.get(i) + ";");
			}
		}
		if (!sb.isEmpty()) {
			clubString = sb.substring(0, sb.length()-1);
		}

		// The chosen license type is passed to TrialLiveWKB.addLicenseType before the participant
		// is stored.
		if (!TrialLiveWKB.competition.isBikeTrial() && choiceLicenseType.getSelectedItem() != null) {
			String licenseType = choiceLicenseType.getSelectedItem().toString();
			TrialLiveWKB.addLicenseType(licenseType);
		}
		String bike = (String) choiceWSorB.getSelectedItem();
		// For both new and edited participants a bike text containing "E-Bike" loses its last ten
		// characters; electric is true in e-trial or when ticked, and ccm is 0 when blank.
		if (isNew) {
			// Built with id -1 and old number -1; the notes are trimmed, inner whitespace runs are
			// reduced to one character, spaces around line breaks are dropped and tabs become
			// spaces, so "a  b \n  c" becomes "a b\nc".
			Participant participant = new Participant(
					-1,                                           // participant id
					firstName,
					lastName,
					nickName,
					displayOption,
					cbOnline.isSelected(),
					clubString,
					"",
					txtLicense.getText().trim().replaceAll("\\s+", " "),
					TrialLiveWKB.competition.isBikeTrial() ? "" : choiceLicenseType.getSelectedItem().toString(),
					txtUciId == null ? "" : txtUciId.getText().trim().replaceAll("\\s+", " "),
					choiceGender.getSelectedIndex(),
					birthdate,
					yob,                                          // yob
					-1,
					txtStreet.getText().trim().replaceAll("\\s+", " "),
					zip,
					txtCity.getText(),
					txtRegion.getText().trim().replaceAll("\\s+", " "),
					selectedNationality.trim().replaceAll("\\s+", " "),
					selectedCountry.trim().replaceAll("\\s+", " "),
					phone,                                        // phone
					email,                                        // email
					(String) choiceReferer.getSelectedItem(),
					txtMinder.getText().trim().replaceAll("\\s+", " "),
					startNumber,
					-1,                                           // old-number
					cbSigned.isSelected(),                        // has signed yet?
					cbOnline.isSelected(),
					cc,
					0,
					(String) choiceTeam.getSelectedItem(),
					txtNotes.getText().trim().replaceAll("^\\s+|\\s+$|\\s*(\n)\\s*|(\\s)\\s*", "$1$2").replace("\t", " "),
					TrialLiveWKB.competition.isBikeTrial() ? "" : (bike.contains("E-Bike") ? bike.substring(0, bike.length()-10) : bike),
					TrialLiveWKB.competition.isBikeTrial() ? false : (etrial || cbIsElectric.isSelected()) ? true : false,
					TrialLiveWKB.competition.isBikeTrial() ? 0 : txtCcm.getText().isBlank() ? 0 : Integer.parseInt(ccm),
					TrialLiveWKB.competition.isBikeTrial() ? choiceWSorB.getSelectedIndex() : 0
				)
			;
			// The participant is registered with the manager before class membership and scoring
			// are set.
			TrialLiveWKB.competition.getParticipantMgr().add(participant);
			if (TrialLiveWKB.isOnline && cc > 0) {
				// Online with a class, the class data is sent when this participant is the class's
				// only member, and then the participant is added to the class.
				if (TrialLiveWKB.competition.getCompetitionClass( cc ).getParticipantIds().size() == 1) {
					TrialLiveWKB.competition.getCCManager().sendData();
				}
				participant.addToCC();
			}
			// Choosing the day entry sets no scoring; any other title sets the scoring at its list
			// position.
			if (scoringName != null && !scoringName.equals(possibleValues[0])) {
				for (int i = 1; i < possibleValues.length; i++) {
					if (scoringName.equals(possibleValues[i])) {
						participant.setScoring( i );
						break;
					}
				}
			}
			if (status == JOptionPane.YES_OPTION) {
				participant.setStatus( ParticipantStatus.READY2GO );
			}
		} else {

/*
 * check if any change was done at all...
 */
			boolean isChanged = lastName.equals(p.getLastName()) & firstName.equals(p.getFirstName())
					& nickName.equals(p.getNickName())
					& email.equals(p.getEmail())
					& startNumber == p.getNumber()
					& birthdate.equals(p.getBirthdate())
					& yob == p.getYob()
					& zip.equals(p.getZipcode())
					& phone.equals(p.getPhone())
					& ((ccm.length() == 0 && p.getCcm() == 0) || (ccm.length() > 0 && ccm.equals(Integer.toString(p.getCcm()))))
					& displayOption == p.getDisplayNameOption()
					& cbSigned.isSelected() == p.hasSigned()
					& cbOnline.isSelected() == p.hasBlockRegistered()
					& clubString.equals(p.getClub())
					& txtLicense.getText().trim().equals(p.getLicense())
					& Gender.valueOf(choiceGender.getSelectedIndex()) == p.getGender()
					& txtStreet.getText().trim().equals(p.getStreet())
					& txtCity.getText().trim().equals(p.getCity())
					& selectedCountry.equals(p.getCountry())
					& txtRegion.getText().equals(p.getRegion())
					& selectedNationality.trim().equals(p.getNationality()) 
					& choiceReferer.getSelectedItem().equals(p.getStartsFor())
					& txtMinder.getText().equals(p.getMinder());
			// An empty old-number field counts as -1, the value saveData stores for it.
			if (txtOldNumber.getText().isBlank()) {
				isChanged = isChanged & (-1) == p.getOldNumber();
			} else {
				isChanged = isChanged & Integer.parseInt(txtOldNumber.getText().trim()) == p.getOldNumber();
			}
			// A class change also rules out the early return, and it is remembered for the class
			// handling after the update.
			boolean isChangedClass = cc != p.getCompetitionClass();
			isChanged = isChanged & !isChangedClass
					& choiceTeam.getSelectedItem().equals(p.getTeam())
					& txtNotes.getText().equals(p.getNotes());
			if (TrialLiveWKB.competition.isBikeTrial()) {
				// Bike trial compares the wheel size index; other types compare bike, license type
				// and the electric flag, and e-trial ignores the electric box.
				isChanged = isChanged & choiceWSorB.getSelectedIndex() == p.getWheelsize().getValue();
			} else {
				isChanged = isChanged & ((bike.contains("E-Bike") ? bike.substring(0, bike.length()-10) : bike)).equals(p.getBike())
						& ((String)choiceLicenseType.getSelectedItem()).equals(p.getLicenseType())
						& (etrial || cbIsElectric.isSelected() == p.hasElectric() );
			}
			// Returning true with nothing written lets OK and navigation go on without touching
			// the database.
			if ( isChanged ) {   // no change done
				return true;
			}

			// The participant leaves its old class before update replaces the class id, and joins
			// the new one afterwards.
			if (isChangedClass) {
				p.removeFromCC();
			}
			// The license-OK value is taken from the participant's own licenseIsValid, and the
			// scoring info is passed back unchanged.
			p.update(
				firstName,
				lastName,
				nickName,
				displayOption,
				clubString,                                                     // club
				txtLicense.getText().trim().replaceAll("\\s+", " "),            // license
				TrialLiveWKB.competition.isBikeTrial() ? "" : choiceLicenseType.getSelectedItem().toString(),
				txtUciId == null ? "" : txtUciId.getText().trim().replaceAll("\\s+", " "),
				Gender.valueOf(choiceGender.getSelectedIndex()),                // gender
				birthdate,                                                      // birthdate
				yob,                                                            // yob
				txtStreet.getText().trim().replaceAll("\\s+", " "),             // street
				zip,																				// zipcode
				txtCity.getText(), 															// city
				txtRegion.getText().trim().replaceAll("\\s+", " ") ,			// region
				selectedNationality.trim().replaceAll("\\s+", " "),			// nationality
				selectedCountry.trim().replaceAll("\\s+", " "),					//	country
				phone,                                                                       // phone
				email,                                                                       // email
				(String)choiceReferer.getSelectedItem(),
				txtMinder.getText().trim().replaceAll("\\s+", " "),             // minder
				startNumber,                                                    // start number
				txtOldNumber.getText().length() == 0 ? -1 : Integer.parseInt(txtOldNumber.getText()),
				cc,                                         // class
				p.licenseIsValid() ? 1 : 0,                                 // license-OK
				(String)choiceTeam.getSelectedItem(),                           // team
				txtNotes.getText().trim().replaceAll("^\\s+|\\s+$|\\s*(\n)\\s*|(\\s)\\s*", "$1$2").replace("\t", " "),
				TrialLiveWKB.competition.isBikeTrial() ? "" : (bike.contains("E-Bike") ? bike.substring( 0, bike.length()-10 ) : bike),      // bike type or ebike
				TrialLiveWKB.competition.isBikeTrial() ? false : (etrial || cbIsElectric.isSelected()) ? true : false,
				TrialLiveWKB.competition.isBikeTrial() ? 0 : txtCcm.getText().isBlank() ? 0 : Integer.parseInt(txtCcm.getText()),
				TrialLiveWKB.competition.isBikeTrial() ? choiceWSorB.getSelectedIndex() : 0,           // wheelsize
				p.getScoringInfo()
			);
			// Online feeds both the registered and the block-registered flag.
			p.setHasSigned(cbSigned.isSelected());
			p.setRegistered(cbOnline.isSelected());
			p.setBlockRegistered(cbOnline.isSelected());

			// An empty class selection on a participant who still has a class id removes it from
			// the class manager.
			if (((String)choiceCC.getSelectedItem()).isEmpty() && p.getCompetitionClass() > 0) {       // class is removed
				TrialLiveWKB.competition.getCCManager().remove(p);
			}
			if (isChangedClass) {
				p.addToCC();
				TrialLiveWKB.competition.getCCManager().sendJson();
			}
			// The database is written last, after all in-memory changes are applied.
			DBHandler.updateDriver(p);
		}
		
		return true;
	}

	private void showAdditionalInfo(boolean visible) {
		// Toggling the panel changes the grid's height, so the frame is repainted and relaid out.
		aip.setVisible(visible);
		frame.repaint();
		frame.revalidate();
	}

	private JPanel initAdditionalInfo() {
		JPanel panelAddInfo = new JPanel();
		int rowC = 0;
		GridBagConstraints gbc_lbl = new GridBagConstraints();
		gbc_lbl.anchor = GridBagConstraints.WEST;
		gbc_lbl.fill = GridBagConstraints.BOTH;
		gbc_lbl.insets = new Insets(0, 0, 5, 5);
		gbc_lbl.gridx = 0;
		GridBagConstraints gbc_field = new GridBagConstraints();
		gbc_field.fill = GridBagConstraints.BOTH;
		gbc_field.insets = new Insets(0, 0, 5, 5);
		gbc_field.gridx = 1;

		GridBagConstraints gbc_lbl2 = new GridBagConstraints();
		gbc_lbl2.anchor = GridBagConstraints.EAST;
		gbc_lbl2.insets = new Insets(0, 0, 5, 5);
		gbc_lbl2.gridx = 2;
		GridBagConstraints gbc_field2 = new GridBagConstraints();
		gbc_field2.fill = GridBagConstraints.BOTH;
		gbc_field2.insets = new Insets(0, 0, 5, 5);
		gbc_field2.gridx = 3;

		GridBagConstraints gbc_lbl3 = new GridBagConstraints();
		gbc_lbl3.anchor = GridBagConstraints.EAST;
		gbc_lbl3.insets = new Insets(0, 0, 5, 5);
		gbc_lbl3.gridx = 4;
		GridBagConstraints gbc_field3 = new GridBagConstraints();
		gbc_field3.fill = GridBagConstraints.BOTH;
		gbc_field3.insets = new Insets(0, 0, 5, 5);
		gbc_field3.gridx = 5;
		GridBagConstraints gbc_field3b = new GridBagConstraints();
		gbc_field3b.fill = GridBagConstraints.BOTH;
		gbc_field3b.insets = new Insets(0, 0, 5, 5);
		gbc_field3b.gridx = 6;

		GridBagLayout gbl = new GridBagLayout();
		// Seven columns: label/field pairs at 0–1, 2–3 and 4–5, with column 6 holding the city.
		gbl.columnWidths = new int[] { 100,150,100,250,100,100,150 };
		gbl.columnWeights = new double[] { 0.0, 1.0, 0.0, 1.0, 0.0, 0.0, 1.0 };
		gbl.rowHeights = new int[] { 34,34 };
		gbl.rowWeights = new double[]{0.0, 0.0};
		panelAddInfo.setLayout(gbl);
		// In bike trial the last declared row height is set to 0.
		if (TrialLiveWKB.competition.isBikeTrial()) gbl.rowHeights[gbl.rowHeights.length-1] = 0;

// region
		lblRegion = new JLabel(TrialLiveWKB.messages.getString("PDialog.region"));
		gbc_lbl.gridy = rowC;
		panelAddInfo.add(lblRegion, gbc_lbl);
		
		txtRegion = new JTextField();
		gbc_field.gridy = rowC;
		panelAddInfo.add(txtRegion, gbc_field);
		
// email
		lblEmail = new JLabel(TrialLiveWKB.messages.getString("PDialog.email"));
		gbc_lbl2.gridy = rowC;
		panelAddInfo.add(lblEmail, gbc_lbl2);
		
		txtEmail = new JTextField();
		gbc_field2.gridy = rowC;
		panelAddInfo.add(txtEmail, gbc_field2);
		
// street
		lblStreet = new JLabel(TrialLiveWKB.messages.getString("PDialog.street"));
		gbc_lbl3.gridy = rowC;
		panelAddInfo.add(lblStreet, gbc_lbl3);
		
		txtStreet = new JTextField();
		// Street spans two columns; gridwidth goes back to 1 before zip and city share those
		// columns.
		gbc_field3.gridwidth = 2;
		gbc_field3.gridy = rowC;
		panelAddInfo.add(txtStreet, gbc_field3);
		rowC++;
		
// country
		JLabel lblCountry = new JLabel(TrialLiveWKB.messages.getString("PDialog.country"));
		gbc_lbl.gridy = rowC;
		panelAddInfo.add(lblCountry, gbc_lbl);
		choiceCountry = new JComboBox<String>(cbCountry);
		choiceCountry.setToolTipText(TrialLiveWKB.messages.getString("TLWKB.countryCode"));
		choiceCountry.setEditable(true);
		choiceCountry.setFont(TrialLiveStyling.defaultFont);
		// Same "(CODE)" parsing as nationality; typed text without "(" is stored as typed.
		choiceCountry.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				String selected = (String) choiceCountry.getSelectedItem();
				if (selected.contains("(")) {
					selectedCountry = selected.substring(selected.indexOf("(")+1,selected.indexOf("(")+3);
				} else {
					selectedCountry = selected;
				}
			}
		});
		// A new participant's country defaults to the code chosen from the nationality setting in
		// initialize.
		if (p == null) {
			for (int i = 0; i < choiceCountry.getItemCount(); i++) {
				if (choiceCountry.getItemAt(i).contains("(" + selectedCountry + ")")) {
					choiceCountry.setSelectedIndex(i);
					break;
				}
			}
		}
		gbc_field.gridy = rowC;
		panelAddInfo.add(choiceCountry, gbc_field);
		
// phone
		JLabel lblPhone = new JLabel(TrialLiveWKB.messages.getString("PDialog.phone"));
		gbc_lbl2.gridy = rowC;
		panelAddInfo.add(lblPhone, gbc_lbl2);
		
		txtPhone = new JTextField();
		gbc_field2.gridy = rowC;
		panelAddInfo.add(txtPhone, gbc_field2);

// zip code and city
		JLabel lblZip = new JLabel(TrialLiveWKB.messages.getString("PDialog.zip") + "/" + TrialLiveWKB.messages.getString("PDialog.city"));
		gbc_lbl3.gridy = rowC;
		panelAddInfo.add(lblZip, gbc_lbl3);
		
		txtZipcode = new JTextField();
		gbc_field3.gridwidth = 1;
		gbc_field3.gridy = rowC;
		panelAddInfo.add(txtZipcode, gbc_field3);

		txtCity = new JTextField();
		gbc_field3b.gridy = rowC;
		panelAddInfo.add(txtCity, gbc_field3b);
		rowC++;

// gender
		JLabel lblGender = new JLabel(TrialLiveWKB.messages.getString("PDialog.gender"));
		gbc_lbl2.gridy = rowC;
		panelAddInfo.add(lblGender, gbc_lbl2);
		
		choiceGender = new JComboBox<String>();
		choiceGender.setFont(TrialLiveStyling.defaultFont);
		// Gender items follow enum index order, so saveData can turn the selected index back into
		// a Gender with valueOf.
		for (int i = 0; i < Gender.values().length; i++) {
			choiceGender.addItem(Gender.valueOf(i).getLongString());
		}
		gbc_field2.gridy = rowC;
		panelAddInfo.add(choiceGender, gbc_field2);

		return panelAddInfo;
	}

/*
 * initially loading and refresh of the club list
 */
	void updateClubs(String clubString) {
		// Splits the ";"-joined club string; an empty string yields one empty name.
		String[] clubNames = clubString.split(";");
		if (multiSelectClub == null) {
			multiSelectClub = new JList<String>();
		} else {
			multiSelectClub.removeAll();
		}
		
		// Rows to select: a named club at position j goes to row j+1, after the blank first row; a
		// blank name leaves 0, which selects the blank row. For "A;B" the rows are " ", "A", "B",
		// then the rest, with rows 1 and 2 selected.
		int[] clubIds = new int[clubNames.length];
		List<String> listB = new ArrayList<String>();
		listB.add(" ");
// add the selected clubs first
		for (int j = 0; j < clubNames.length; j++) {
			if (!clubNames[j].isBlank()) {
				listB.add(clubNames[j]);
				clubIds[j] = j + 1;
			}
		}
// add all available clubs which are not yet selected after sorting
		List<String> listA = new ArrayList<String>();
		for (int i = 0; i < TrialLiveWKB.clubs.size(); i++) {
			boolean contains = false;
			for (int j = 0; j < clubNames.length; j++) {
				if (TrialLiveWKB.clubs.get(i).equals(clubNames[j])) {
					contains = true;
					break;
				}
			}
			if (!contains && !TrialLiveWKB.clubs.get(i).isBlank()) {
				listA.add(TrialLiveWKB.clubs.get(i));
			}
		}
		Collections.sort(listA);
		listB.addAll(listA);

		DefaultListModel<String> model = new DefaultListModel<String>();
		model.addAll(listB);
		multiSelectClub.setModel(model);
		multiSelectClub.setSelectedIndices(clubIds);
		// The list is scrolled back to its top rows after rebuilding.
		if (clubIds.length > 0) {
			multiSelectClub.scrollRectToVisible(multiSelectClub.getCellBounds(0, 5));
		}
		multiSelectClub.setSelectionBackground( TrialLiveStyling.getDefaultDark() );		
		multiSelectClub.setFont(TrialLiveStyling.defaultFont);
		scrollPaneClub.revalidate();
		scrollPaneClub.repaint();
	}

/*
 * initially loading and refresh of the license type list
 */
	JComboBox<String> updateLicenseTypes(String selectedItem) {
		// The first call creates the combobox; later calls clear and refill it.
		if (choiceLicenseType == null) {
			choiceLicenseType = new JComboBox<String>();
			choiceLicenseType.setFont(TrialLiveStyling.defaultFont);
		} else {
			choiceLicenseType.removeAllItems();
		}
		choiceLicenseType.addItem("");
		if (TrialLiveWKB.licTypes.size() != 0) {
			List<String> types = TrialLiveWKB.licTypes;
			// Sorts the shared license-type list itself, then lists it after a blank first item.
			Collections.sort(types);
			for (int i = 0; i < types.size(); i++) {
				choiceLicenseType.addItem(types.get(i));
			}
			// A selectedItem not in the list leaves the current selection unchanged.
			choiceLicenseType.setSelectedItem(selectedItem);
		} else {
			choiceLicenseType.setSelectedIndex(0);
		}
		return choiceLicenseType;
	}

/*
 * initially loading and refresh of the teams list
 */
	private int updateTeams(String selectedItem) {
		int selectedIndex = 0;
		// The team-size listener is attached only when the combobox is created, so rebuilding
		// doesn't stack listeners.
		if (choiceTeam == null) {
			choiceTeam = new JComboBox<String>();
			choiceTeam.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// The blank entry needs no size check.
					if (choiceTeam.getSelectedIndex() == 0) {
						return;
					}
					ArrayList<Team> teams = TrialLiveWKB.teams;
					for (int i = 0; i < teams.size(); i++) {
						if (teams.get(i).getName().equals(choiceTeam.getSelectedItem())) {
							// Joining a team is refused once it holds MAX_TEAM_SIZE members: 5 for
							// bike trial, otherwise 4. A member being edited keeps the team.
							if (teams.get(i).getSize() >= MAX_TEAM_SIZE && (p == null || !teams.get(i).getName().equals(p.getTeam()))) {
								// Lists the current members in the message and resets the
								// selection to the blank entry.
								StringBuilder sb = new StringBuilder();
								for (int j = 0; j < teams.get(i).getSize(); j++) {
									sb.append("- " + teams.get(i).getMember(j) + System.lineSeparator());
								}
								JOptionPane.showMessageDialog(frame,
										String.format(TrialLiveWKB.messages.getString("PDialog.teamFull"), MAX_TEAM_SIZE,
												choiceTeam.getSelectedItem()) + System.lineSeparator() + sb.toString(),
										TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
								choiceTeam.setSelectedIndex(0);
								return;
							}
							break;
						}
					}
				}
			});
		} else {
			choiceTeam.removeAllItems();
		}
		// The blank item takes index 0, so a matching name at sorted position i is returned as
		// i+1; with no teams 0 is returned.
		choiceTeam.addItem("");
		if (TrialLiveWKB.teams.size() == 0) {
			return selectedIndex;
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < TrialLiveWKB.teams.size(); i++) {
			names.add(TrialLiveWKB.teams.get(i).getName());
		}
		Collections.sort(names);
		for (int i = 0; i < names.size(); i++) {
			choiceTeam.addItem(names.get(i));
			if (names.get(i).equals(selectedItem)) {
				selectedIndex = i+1;
			}
		}
		return selectedIndex;
	}

/*
 * initially loading and refresh of the referer list
 */
	private void updateReferer(String toBeDeleted) {
		int selectedItem = 0;
		if (choiceReferer == null) {
			choiceReferer = new JComboBox<String>();
			choiceReferer.setFont(TrialLiveStyling.defaultFont);
		} else {
			// Clears and refills the existing combobox; with no referers only the blank entry
			// remains and is selected.
			choiceReferer.removeAllItems();
		}
		choiceReferer.addItem("");
		if (TrialLiveWKB.referers.size() == 0) {
			choiceReferer.setSelectedIndex(0);
			return;
		}
		List<String> listA = new ArrayList<String>();
		for (int i = 0; i < TrialLiveWKB.referers.size(); i++) {
			listA.add(TrialLiveWKB.referers.get(i));
		}
		// Referers are sorted, and the entry equal to the argument is selected at its position
		// plus one for the blank item.
		Collections.sort(listA);
		for (int i = 0; i < listA.size(); i++) {
			choiceReferer.addItem(listA.get(i));
			if (listA.get(i).equals(toBeDeleted)) {
				selectedItem = i + 1;
			}
		}
		choiceReferer.setSelectedIndex(selectedItem);
	}

	private boolean isValidBirthDate(String bd) {
		LocalDate date;
		try {
			// Accepts day.month.year such as "3.7.2001" or "03.07.2001"; a parse failure lands in
			// the catch and prompts for a new date.
			date = LocalDate.parse(bd, DateTimeFormatter.ofPattern("d.M.yyyy", Locale.GERMAN));
			// A future date prompts for a new one; cancel or empty input fails the save, and
			// otherwise the new text is checked again recursively.
			if (LocalDate.now().isBefore(date)) {            // a birthdate in the future has to be entered again
				String s = JOptionPane.showInputDialog(frame, TrialLiveWKB.messages.getString("PDialog.date"), TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
				if (s == null || s.length() == 0) {
					return false;
				} 
				txtBirthdate.setText(s);
				return isValidBirthDate(s);
			}
			// The year of birth is copied from the text after the last dot, so "3.7.2001" sets it
			// to "2001".
			txtYob.setText(bd.substring(bd.lastIndexOf(".")+1));
			return true;
		} catch (Exception e) {
			// A cancelled prompt fails the save; any other input replaces the field and is checked
			// again.
			String s = JOptionPane.showInputDialog(frame, TrialLiveWKB.messages.getString("CompetitionDialog.dateFormat"), TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
			if (s == null) {
				return false;
			}
			txtBirthdate.setText(s);
			return isValidBirthDate(s);
		}
	}

	private void setColor(JLabel label, CompetitionClass cc) {
		// In championship "sc", classes "Ma" and "Ho" take their colour from the start number: the
		// participant's own number, else the combobox number, else -1.
		if (TrialLiveWKB.competition.getChampionship().equals("sc") && ( cc.getShortName().equals("Ma") || cc.getShortName().equals("Ho"))) {
			int number = -1;
			if (p != null && p.getNumber() > 0) {
				number = p.getNumber();
			} else {
				if (comboNumber.getSelectedItem() != null && ((String)comboNumber.getSelectedItem()).length() > 0) {
					number = Integer.parseInt((String)comboNumber.getSelectedItem());
				}
			}
			StringBuilder name = new StringBuilder(cc.getMasterColor(number));
			label.setBackground(TrialLiveStyling.getColorCode(name.toString().toLowerCase()));
			label.setForeground(cc.getFGColorCode(name.toString()));
		} else {
			// All other cases use the class's own background and foreground colours; the class
			// border is set in both cases.
			label.setBackground(cc.getColorCode());
			label.setForeground(cc.getFGColorCode());
		}
		label.setBorder(cc.getClassBorder());
	}

	private void setBikeDropDownList(String selectedItem) {
		// Sorts a copy, so the shared bike list keeps its order; the blank first item means no
		// bike.
		List <String> listA = new ArrayList<String>();
		for (int i = 0; i < TrialLiveWKB.bikes.size(); i++) {
			listA.add(TrialLiveWKB.bikes.get(i));
		}
		Collections.sort(listA);
		choiceWSorB.removeAllItems();
		choiceWSorB.addItem("");
		for (int i = 0; i < listA.size(); i++) {
			choiceWSorB.addItem(listA.get(i));
		}
		// A selectedItem not in the list leaves the blank entry selected.
		choiceWSorB.setSelectedItem(selectedItem);
	}
}
