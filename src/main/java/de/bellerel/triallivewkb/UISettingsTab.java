/*
 * Builds a settings tab: a GridBagLayout panel inside a scroll pane that holds lap card colors,
 * the tie rule, penalty and mobile options, the default nationality, the backup folder and buttons
 * that reset data. Controls store a change as soon as they fire. They write into DBHandler
 * settings tables, into the shared TrialLiveWKB.competition object, or into the "Optionen"
 * properties, which saveINI("Optionen") writes out. The constructor registers a listener that
 * reloads the controls from stored values whenever the scroll pane is shown, and then calls
 * initialize, which creates those controls and their listeners. Helper methods turn a lap color
 * name into label colors and store the color list of all laps.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * The tab is not itself a component; the owner adds scrollPane, whose viewport shows panelConf.
 */
class UISettingsTab {
	
	JScrollPane scrollPane;
	
	// Competition settings
	JComboBox<String> cbUnder18;
	/**
	 * One combo per lap, each named "R" plus its lap index, so the shared item listener can
	 * recover the lap from the source's name.
	 */
	private JComboBox<String>[] cbLapCardColors = new JComboBox[Competition.MAX_LAPS];
	/**
	 * Labels recolored by setColor to preview the color chosen in the combo beside them.
	 */
	private JLabel[] lapLabels = new JLabel[Competition.MAX_LAPS];
	/**
	 * Read once, when the tab object is created; edits to these properties reach the ini file only
	 * through saveINI("Optionen").
	 */
	private Properties options = TrialLiveWKB.configTrialLive.iniFile.get("Optionen");
	
	// Synchronization between PCs
	private JButton btn_resetTL;

	/**
	 * Title of the under-18 symbol row, formatted with the adult age on each show and again after
	 * a changed age is stored.
	 */
	private JLabel lbl_under18Title;
	private JPanel panelConf = new JPanel();
	/**
	 * Entries of the localized nationality list; the code matches and extracts the part between
	 * parentheses, so each entry carries its code as "(XX)".
	 */
	private String[] cbNationality;
	/**
	 * The button index equals the tie rule number kept by the competition, and it is also the
	 * button's action command.
	 */
	private JRadioButton[] rbEqualRule;
	private JCheckBox cb_prediction;
	private JTextField txt_teenLimit;
	private JTextField txt_timeInSection;
	private JTextField txt_waitingPeriod;
	private JTextField txtTimePenaltyAfter;
	private JCheckBox cb_firstAndLastLap;
	private JTextField txtMissedSection;
	/**
	 * Shows the default rule text for bike trial or for the other mode, set each time the tab is
	 * shown.
	 */
	private JLabel lblEqualRuleDefault;
	private JComboBox<String> choiceNationalityDefault;

	
	/**
	 * Settings
	 * @wbp.parser.entryPoint
	 */
	UISettingsTab() {
		scrollPane = new JScrollPane();
		scrollPane.setAlignmentY(Component.TOP_ALIGNMENT);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.addComponentListener(new ComponentListener() {

			@Override
			public void componentResized(ComponentEvent e) {
			}

			@Override
			public void componentMoved(ComponentEvent e) {
			}

			@Override
			public void componentShown(ComponentEvent e) {
				// Runs on each show, so values changed elsewhere (online state, competition, DB
				// settings) appear without rebuilding the tab. Every field used here is created in
				// initialize, which the constructor calls before the pane can be shown.
				btn_resetTL.setEnabled(TrialLiveWKB.isOnline);
				// The stored rule is used as an index into the four buttons, so it has to lie in
				// 0..3. The radio listener then finds the rule unchanged and writes nothing back.
				rbEqualRule[TrialLiveWKB.competition.getBehaviorWhenEqual()].setSelected(true);
				cb_prediction.setSelected(TrialLiveWKB.competition.getPrediction());
				txt_teenLimit.setText(Integer.toString(DBHandler.getIntSetting("adultage")));
				lbl_under18Title.setText(String.format(TrialLiveWKB.messages.getString("UISettings.u18"), DBHandler.getIntSetting("adultage")));				
				txtMissedSection.setText(Integer.toString(DBHandler.getIntSetting("missedsection")));
				txt_timeInSection.setText(Integer.toString(TrialLiveWKB.competition.getTimeInSection()));
				int waitingPeriodMin = DBHandler.getIntSetting("karenz");				
				// The waiting period listener stores 999 for an empty or "0" entry, so 999 and
				// above are shown as an empty field. For example, stored 999 shows "" and stored
				// 15 shows "15".
				txt_waitingPeriod.setText(waitingPeriodMin >= 999 ? "" : Integer.toString(waitingPeriodMin));
				// Float.toString shows a stored 2 as "2.0"; the focus listener compares the entry
				// with this same text form.
				txtTimePenaltyAfter.setText(Float.toString(DBHandler.getFloatSetting("timepenalty")));
				// setSelected fires no action event, so the checkbox's listener does not store the
				// flag again here.
				cb_firstAndLastLap.setSelected(TrialLiveWKB.lap1Penalty);
				// The tab is built before a reopened competition is loaded, so the stored symbol
				// is selected here as well; an unchanged selection fires no item event.
				for (int i = 0; i < cbUnder18.getItemCount(); i++) {
					if (getSymbol(cbUnder18.getItemAt(i)).equals(TrialLiveWKB.competition.getU18Icon())) {
						cbUnder18.setSelectedIndex(i);
						break;
					}
				}
				lblEqualRuleDefault.setText(TrialLiveWKB.competition.isBikeTrial() ? TrialLiveWKB.messages.getString("UISettings.ruleBt"): TrialLiveWKB.messages.getString("UISettings.ruleMt"));
				// The stored code is upper-cased and wrapped in parentheses, so "de" becomes
				// "(DE)", and the first entry containing it is selected. With no match the
				// selection stays as it was. Selecting fires the nationality listener, which
				// stores the same code again.
				String nationality = DBHandler.getSetting("nationality"); 
				for (int i = 0; i < cbNationality.length; i++) {
					if (cbNationality[i].contains("(" + nationality.toUpperCase() + ")")) {
						choiceNationalityDefault.setSelectedItem(cbNationality[i]);
						break;
					}
				}
			}

			@Override
			public void componentHidden(ComponentEvent e) {
			}
			
		});
		scrollPane.add(panelConf);
		scrollPane.setViewportView(panelConf);
		scrollPane.revalidate();
		scrollPane.repaint();
		// Runs after the listener is registered and creates every control the listener refers to.
		initialize();
	}
	

	private void initialize() {
		// Row counter for the left-hand column; each section advances it, while the right-hand
		// column uses row2 or fixed rows.
		int row = 1;
		
		GridBagLayout gbl_panelConf = new GridBagLayout();
		// Thirteen columns: 10-pixel margins at both ends and eleven 100-pixel columns, with only
		// the last column taking extra width. The 22 row heights end in a weighted 10-pixel row
		// that pushes the content to the top.
		gbl_panelConf.columnWidths = new int[]{10, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 10};
		gbl_panelConf.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
		gbl_panelConf.rowHeights = new int[]{10, 30, 30, 34, 34, 30, 30, 30, 30, 30, 34, 30, 30, 30, 30, 34, 30, 34, 34, 34, 34, 10};
		gbl_panelConf.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
		panelConf.setLayout(gbl_panelConf);

		// Lap card color related
		JLabel label = new JLabel(TrialLiveWKB.messages.getString("UISettings.color"));
		// These constraints are reused for many components below. GridBagLayout copies the
		// constraints on add, so later changes do not move earlier components, but every field
		// left from the previous use (gridwidth, fill, anchor) carries over to the next add.
		GridBagConstraints gbc_labelColorTitle = new GridBagConstraints();
		gbc_labelColorTitle.anchor = GridBagConstraints.WEST;
		gbc_labelColorTitle.gridwidth = 6;
		gbc_labelColorTitle.insets = new Insets(0, 0, 5, 5);
		gbc_labelColorTitle.gridx = 1;
		gbc_labelColorTitle.gridy = row;
		panelConf.add(label, gbc_labelColorTitle);
		row++;

		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.colorTitle"));
		label.setFont(TrialLiveStyling.defaultFont);
		gbc_labelColorTitle.gridy = row;
		panelConf.add(label, gbc_labelColorTitle);
		row++;
		
		GridBagConstraints gbc_labelColor = new GridBagConstraints();
		gbc_labelColor.fill = GridBagConstraints.BOTH;
		gbc_labelColor.insets = new Insets(0, 0, 5, 5);
		gbc_labelColor.gridx = 1;
		gbc_labelColor.gridy = row;
		String colStrg[] = null;
		// The stored value is a comma list of color names, one per lap in lap order, as
		// setLapCardColor writes it. Without options or without the key, colStrg stays null and
		// every combo keeps its first item.
		if ((options != null) && (options.getProperty("Kartenfarbe") != null)) {
			colStrg = options.getProperty("Kartenfarbe").split(",");
		}
		// Alphabetically sort
		String[] arrColors = new String[LapCardColor.values().length];
		for (int i = 0; i < arrColors.length; i++) {
			arrColors[i] = LapCardColor.valueOf(i).getLongString();
		}
		for (int i = 0; i < arrColors.length - 1; i++) {
			for (int j = i + 1; j < arrColors.length; j++) {
				if (arrColors[i].compareTo(arrColors[j]) > 0) {
					String strg = arrColors[i];
					arrColors[i] = arrColors[j];
					arrColors[j] = strg;
				}
			}
		}
		// Holds the same sorted names, so index j in a combo and arrColors[j] name the same color.
		String[] colorChoiceAlpha = new String[LapCardColor.values().length];
		for (int i = 0; i < colorChoiceAlpha.length; i++) {
			colorChoiceAlpha[i] = arrColors[i];
		}
		// Lap i gets its label in column 1+2i and its combo in column 2+2i; lap 0 uses columns 1
		// and 2, and lap 3 uses columns 7 and 8.
		for (int i = 0; i < Competition.MAX_LAPS; i++) {
			lapLabels[i] = new JLabel(TrialLiveWKB.messages.getString("UIEntry.lap") + (i + 1));
			gbc_labelColor.gridx = 1 + 2 * i;
			panelConf.add(lapLabels[i], gbc_labelColor);

			gbc_labelColor.gridx = 2 + 2 * i;
			cbLapCardColors[i] = new JComboBox<String>(colorChoiceAlpha);
			cbLapCardColors[i].setName("R" + i);
			// Starts at index 1 because a fresh combo already has item 0 selected; a lap beyond
			// the end of the stored list keeps item 0.
			for (int j = 1; j < cbLapCardColors[i].getItemCount(); j++) {
				if ((colStrg != null) && (i < colStrg.length)) {
					if (colStrg[i].equals(cbLapCardColors[i].getItemAt(j))) {
						cbLapCardColors[i].setSelectedIndex(j);
						setColor(i, arrColors[j]);
						break;
					}
				}
			}
			// The listener is added after the stored color is selected, so building the tab does
			// not write the ini file.
			cbLapCardColors[i].addItemListener(new ItemListener(){

				@Override
				public void itemStateChanged(ItemEvent e) {
					try {
						// The name "R3" gives the substring "3", so lap 3. Every item event of the
						// combo recolors that lap's label and saves the colors of all laps.
						int r = Integer.parseInt(((JComboBox<?>)e.getSource()).getName().substring(1));
						String colStrg = ((JComboBox<?>)e.getSource()).getSelectedItem().toString();
						setColor(r, colStrg);
						setLapCardColor(r, colStrg);
					} catch (NumberFormatException ex) {
						TrialLiveUtil.logError("UISettingsTab", "Konnte " + ((JComboBox<?>)e.getSource()).getName().substring(1) + " nicht parsen", ex);
					}
				}});
			panelConf.add(cbLapCardColors[i], gbc_labelColor);
		}

		// MT / BT Settings
		row++;
		// Second row counter for the mobile options on the right side
		int row2 = row;
		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.rule"));
		gbc_labelColorTitle.gridy = row;
		panelConf.add(label, gbc_labelColorTitle);
		row++;
		lblEqualRuleDefault = new JLabel();
		lblEqualRuleDefault.setFont(TrialLiveStyling.defaultFont);
		gbc_labelColorTitle.gridy = row;
		panelConf.add(lblEqualRuleDefault, gbc_labelColorTitle);
		gbc_labelColorTitle.gridx = 1;
		row++;
		ButtonGroup rbGrpEqualRules = new ButtonGroup();
		GridBagConstraints gbc_rbEqualRule = new GridBagConstraints();
		gbc_rbEqualRule.fill = GridBagConstraints.BOTH;
		gbc_rbEqualRule.insets = new Insets(0, 0, 5, 5);
		gbc_rbEqualRule.gridwidth = 3;
		gbc_rbEqualRule.gridx = 2;
		// Four tie rules; a button's index, its action command and the stored rule value are the
		// same number.
		rbEqualRule = new JRadioButton[4];
		rbEqualRule[0] = new JRadioButton(TrialLiveWKB.messages.getString("UISettings.ruleNo"));
		rbEqualRule[1] = new JRadioButton(TrialLiveWKB.messages.getString("UISettings.ruleFirst"));
		rbEqualRule[2] = new JRadioButton(TrialLiveWKB.messages.getString("UISettings.ruleLast"));
		rbEqualRule[3] = new JRadioButton(TrialLiveWKB.messages.getString("UISettings.ruleFast"));
		for (int i = 0; i < rbEqualRule.length; i++) {
			rbEqualRule[i].setActionCommand(Integer.toString(i));
			rbEqualRule[i].setFont(TrialLiveStyling.defaultFont);
			rbEqualRule[i].addItemListener(new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent e) {
					int rule = Integer.parseInt(((JRadioButton)e.getSource()).getActionCommand());
					// Skips events whose rule equals the current one: the deselect event of the
					// previously selected button and the programmatic selection made in the show
					// listener. A real change updates the competition, recomputes ranks, stores
					// the rule in both the settings and competition tables, and then calls
					// updateRemote.
					if (rule != TrialLiveWKB.competition.getBehaviorWhenEqual()) {
						TrialLiveWKB.competition.setBehaviorWhenEqual(rule);
						TrialLiveWKB.competition.getCCManager().updateRanks();
						DBHandler.updateIntField("settings", "rule", rule);
						DBHandler.updateIntField("competition", "rule", rule);
						TrialLiveWKB.competition.updateRemote();
					}
				}});
			rbGrpEqualRules.add(rbEqualRule[i]);
			gbc_rbEqualRule.gridy = row;
			panelConf.add(rbEqualRule[i], gbc_rbEqualRule);
			row++;
		}
		// After the four radio rows the left column is at row 10, and the penalties title and the
		// options title share that row in columns 1 and 7.
		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.penalties"));
		gbc_labelColorTitle.gridx = 1;
		gbc_labelColorTitle.gridy = row;
		panelConf.add(label, gbc_labelColorTitle);

		/** Mobile settings start here */

		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.options"));
		gbc_labelColorTitle.gridx = 7;
		gbc_labelColorTitle.gridy = row;
		panelConf.add(label, gbc_labelColorTitle);

		// The mobile title goes back up to row2, the top of the right column, beside the rule
		// title.
		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.optsMobile"));
		gbc_labelColorTitle.gridwidth = 5;
		gbc_labelColorTitle.gridx = 7;
		gbc_labelColorTitle.gridy = row2;
		panelConf.add(label, gbc_labelColorTitle);
		row++; row2++;
		
		// Prediction
		cb_prediction = new JCheckBox(TrialLiveWKB.messages.getString("UISettings.prediction"));
		cb_prediction.setFont(TrialLiveStyling.defaultFont);
		// An action event comes only from a user click, not from setSelected in the show listener;
		// the wait cursor covers the rank update and the report regeneration.
		cb_prediction.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (cb_prediction.isSelected() != TrialLiveWKB.competition.getPrediction()) {
						panelConf.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						TrialLiveWKB.competition.setPrediction(cb_prediction.isSelected(), true);
						TrialLiveWKB.competition.getCCManager().updateRanks();
						TrialLiveWKB.report.generateReport();
						panelConf.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			} );
		gbc_labelColorTitle.gridx = 8;
		gbc_labelColorTitle.gridy = row2;
		panelConf.add(cb_prediction, gbc_labelColorTitle);
		row2++;

		// Waiting period (overtime)
		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.overtime"));
		label.setFont(TrialLiveStyling.defaultFont);
		label.setToolTipText(TrialLiveWKB.messages.getString("UISettings.overtimeTT"));
		// Constraints for the left penalty column: labels span columns 2 to 5 and the fields sit
		// in column 6.
		GridBagConstraints gbc_labelTeamName = new GridBagConstraints();
		gbc_labelTeamName.anchor = GridBagConstraints.WEST;
		gbc_labelTeamName.insets = new Insets(0, 0, 5, 5);
		gbc_labelTeamName.gridwidth = 4;
		gbc_labelTeamName.gridx = 2;
		gbc_labelTeamName.gridy = row;
		panelConf.add(label, gbc_labelTeamName);
		txt_waitingPeriod = new JTextField();
		txt_waitingPeriod.setToolTipText(TrialLiveWKB.messages.getString("UISettings.optRefreshTT"));
		gbc_labelTeamName.fill = GridBagConstraints.BOTH;
		gbc_labelTeamName.gridwidth = 1;
		gbc_labelTeamName.gridx = 6;
		txt_waitingPeriod.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
				
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Empty or "0" means no waiting period and stores the marker 999. Otherwise only a
				// positive number without a leading zero passes, such as "20"; "020" or "abc"
				// brings a message and puts the stored value back. A valid value is written on
				// every focus loss, whether it changed or not.
				if ((txt_waitingPeriod.getText().length() == 0) || txt_waitingPeriod.getText().equals("0")) {
					DBHandler.updateIntField("settings", "karenz", 999);
				} else {
					if (!txt_waitingPeriod.getText().matches("[1-9][0-9]*")) {
						JOptionPane.showMessageDialog(panelConf, TrialLiveWKB.messages.getString("UISettings.errInteger"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
						txt_waitingPeriod.setText(Integer.toString(DBHandler.getIntSetting("karenz")));
						return;
					}
					DBHandler.updateIntField("settings", "karenz", Integer.parseInt(txt_waitingPeriod.getText()));		
				}
			}});
		panelConf.add(txt_waitingPeriod, gbc_labelTeamName);
	
		// Teen limit
		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.optTeenLimit"));
		label.setFont(TrialLiveStyling.defaultFont);
		GridBagConstraints gbc_labelAdultAge = new GridBagConstraints();
		gbc_labelAdultAge.anchor = GridBagConstraints.WEST;
		gbc_labelAdultAge.insets = new Insets(0, 0, 5, 5);
		gbc_labelAdultAge.gridwidth = 4;
		gbc_labelAdultAge.gridx = 8;
		gbc_labelAdultAge.gridy = row;
		panelConf.add(label, gbc_labelAdultAge);
		
		txt_teenLimit = new JTextField();
		txt_teenLimit.setToolTipText(TrialLiveWKB.messages.getString("UISettings.optRefreshTT"));
		txt_teenLimit.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
				
			}

			@Override
			public void focusLost(FocusEvent e) {
				// The pattern needs at least two digits and no leading zero, so "18" passes while
				// "8" or "018" are rejected and the stored age is put back. A changed age is
				// stored and shown in the under-18 title at once.
				String preval = Integer.toString(DBHandler.getIntSetting("adultage")); 
				if ((txt_teenLimit.getText().length() == 0) || ((txt_teenLimit.getText().length() > 0) && !txt_teenLimit.getText().matches("[1-9][0-9]+"))) {
					JOptionPane.showMessageDialog(panelConf, TrialLiveWKB.messages.getString("UISettings.errTeenLimit"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					txt_teenLimit.setText(preval);
					return;
				}
				if (!txt_teenLimit.getText().equals(preval)) {
					DBHandler.updateIntField("settings", "adultage", Integer.parseInt(txt_teenLimit.getText()));
					lbl_under18Title.setText(String.format(TrialLiveWKB.messages.getString("UISettings.u18"), txt_teenLimit.getText()));
				}
			}});
		GridBagConstraints gcb_txt_teenLimit = new GridBagConstraints();
		gcb_txt_teenLimit.fill = GridBagConstraints.BOTH;
		gcb_txt_teenLimit.insets = new Insets(0, 0, 5, 5);
		gcb_txt_teenLimit.gridx = 11;
		gcb_txt_teenLimit.gridy = row;
		panelConf.add(txt_teenLimit, gcb_txt_teenLimit);
		row ++;

		lbl_under18Title = new JLabel();
		lbl_under18Title.setFont(TrialLiveStyling.defaultFont);
		lbl_under18Title.setToolTipText(TrialLiveWKB.messages.getString("UIScoring.symbolTT"));
		gbc_labelAdultAge.gridy = row;
		panelConf.add(lbl_under18Title, gbc_labelAdultAge);
		
		// Three choices: none, a symbol character, and the localized UIScoring.optJ text;
		// getSymbol maps them to "", "T" and "J".
		String[] cbU18Options = {"", "\uD83D\uDC66",  TrialLiveWKB.messages.getString("UIScoring.optJ")};
		cbUnder18 = new JComboBox<String>(cbU18Options);
		cbUnder18.setBackground(Color.white);
		cbUnder18.setFont(TrialLiveStyling.symbolsFont);
		// The listener is added before the stored icon is selected, so selecting it here writes
		// the same icon back to the competition. setSelectedIndex(0) fires nothing, because item 0
		// is already selected.
		cbUnder18.addItemListener(new ItemListener(){
	
			@Override
			public void itemStateChanged(ItemEvent e) {
				TrialLiveWKB.competition.setU18Icon(getSymbol(cbUnder18.getSelectedItem().toString()));
			}});
		cbUnder18.setSelectedIndex(0);
		// Without a competition the combo stays on the empty choice, and the show listener selects
		// the stored icon later.
		if (TrialLiveWKB.competition != null) {
			for (int i = 0; i < cbUnder18.getItemCount(); i++) {
				if (getSymbol(cbUnder18.getItemAt(i).toString()).equals(TrialLiveWKB.competition.getU18Icon())) {
					cbUnder18.setSelectedIndex(i);
					break;
				}
			}
		}
		GridBagConstraints gcb_cbU18Options = new GridBagConstraints();
		gcb_cbU18Options.fill = GridBagConstraints.BOTH;
		gcb_cbU18Options.insets = new Insets(0, 0, 5, 5);
		gcb_cbU18Options.gridx = 11;
		gcb_cbU18Options.gridy = row;
		panelConf.add(cbUnder18, gcb_cbU18Options);
		row ++;

		// Time in Section
		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.optTIS"));
		label.setToolTipText(TrialLiveWKB.messages.getString("UISettings.optTIS"));
		label.setFont(TrialLiveStyling.defaultFont);
		// Time in section sits in the right column at row2, the row after the prediction checkbox.
		gbc_labelColorTitle.gridwidth = 3;
		gbc_labelColorTitle.gridx = 8;
		gbc_labelColorTitle.gridy = row2;
		panelConf.add(label, gbc_labelColorTitle);

		txt_timeInSection = new JTextField();
		txt_timeInSection.setToolTipText(TrialLiveWKB.messages.getString("UISettings.optTIS"));
		txt_timeInSection.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent e) {
				
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Only a positive number without a leading zero passes, such as "60". Anything
				// else, an empty field included, restores the competition's value. The competition
				// is updated only when the value differs.
				if (!txt_timeInSection.getText().matches("[1-9][0-9]*")) {
					JOptionPane.showMessageDialog(panelConf, TrialLiveWKB.messages.getString("UISettings.errInteger"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					txt_timeInSection.setText(Integer.toString(TrialLiveWKB.competition.getTimeInSection()));
					return;
				}
				int val = ((txt_timeInSection.getText().length() == 0) ? 0 : Integer.parseInt(txt_timeInSection.getText()));
				if (val != TrialLiveWKB.competition.getTimeInSection()) {
					TrialLiveWKB.competition.setTimeInSection(val);
				}
			}});
		// The fill BOTH set here stays on these constraints for every later add that uses them.
		gbc_labelColorTitle.fill = GridBagConstraints.BOTH;
		gbc_labelColorTitle.gridwidth = 1;
		gbc_labelColorTitle.gridx = 11;
		gbc_labelColorTitle.gridy = row2;
		panelConf.add(txt_timeInSection, gbc_labelColorTitle);

		// Missed sections
		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.missedSection"));
		label.setFont(TrialLiveStyling.defaultFont);
		// Placed at row-1, the row of the under-18 title, so on the left it falls between the
		// waiting period row and the time penalty row.
		gbc_labelTeamName.anchor = GridBagConstraints.WEST;
		gbc_labelTeamName.gridwidth = 4;
		gbc_labelTeamName.gridx = 2;
		gbc_labelTeamName.gridy = row-1;
		panelConf.add(label, gbc_labelTeamName);
		txtMissedSection = new JTextField();
		txtMissedSection.setToolTipText(TrialLiveWKB.messages.getString("UISettings.optRefreshTT"));
		gbc_labelTeamName.fill = GridBagConstraints.BOTH;
		gbc_labelTeamName.gridwidth = 1;
		gbc_labelTeamName.gridx = 6;
		txtMissedSection.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
				
			}

			@Override
			public void focusLost(FocusEvent e) {
				// An empty field stores 0 directly. Otherwise any digits pass, leading zeros
				// included: "007" differs from the stored text "7" and stores 7, while "7" writes
				// nothing.
				String strg_mslot = txtMissedSection.getText();
				if (strg_mslot.length() == 0) {
					DBHandler.updateIntField("settings", "missedsection", 0);
					return;
				} 
				String preval = Integer.toString(DBHandler.getIntSetting("missedsection")); 
				if (!strg_mslot.matches("[0-9]+")) {
					JOptionPane.showMessageDialog(panelConf, TrialLiveWKB.messages.getString("UISettings.errInteger"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					txtMissedSection.setText(preval);
					return;
				} 
				if (!strg_mslot.equals(preval)) {
					DBHandler.updateIntField("settings", "missedsection", Integer.parseInt(txtMissedSection.getText()));
				}
			}});
		panelConf.add(txtMissedSection, gbc_labelTeamName);

		// Refresh rate of results in browsers
		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.optRefresh"));
		label.setFont(TrialLiveStyling.defaultFont);
		label.setToolTipText(TrialLiveWKB.messages.getString("UISettings.optRefreshHint"));
		GridBagConstraints gbc_labelOptRefresh = new GridBagConstraints();
		gbc_labelOptRefresh.anchor = GridBagConstraints.WEST;
		gbc_labelOptRefresh.insets = new Insets(0, 0, 5, 5);
		gbc_labelOptRefresh.gridwidth = 6;
		gbc_labelOptRefresh.gridx = 8;
		gbc_labelOptRefresh.gridy = row;
		panelConf.add(label, gbc_labelOptRefresh);
		// The field shows the stored interval as text, and the report rate is set from it now. A
		// missing or non-numeric value is logged and replaced by 60 seconds; Integer.parseInt of
		// null also throws NumberFormatException.
		JTextField txt_refreshRate = new JTextField(options.getProperty("Intervall"));
		try {
			TrialLiveWKB.report.setRefreshRate(Integer.parseInt(options.getProperty("Intervall")));		
		} catch (NumberFormatException ex) {
			TrialLiveUtil.logError("UISettingsTab", "Konnte " + options.getProperty("Intervall") + "  nicht parsen", ex);
			TrialLiveWKB.report.setRefreshRate(60);
		}
		txt_refreshRate.setToolTipText(TrialLiveWKB.messages.getString("UISettings.optRefreshTT"));
		txt_refreshRate.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
				
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Only a positive number without a leading zero passes; a value that differs from
				// the stored text goes to saveRefreshRate, which also stores it.
				if (!txt_refreshRate.getText().matches("[1-9][0-9]*")) {
					JOptionPane.showMessageDialog(panelConf, TrialLiveWKB.messages.getString("UISettings.errInteger"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					txt_refreshRate.setText(options.getProperty("Intervall"));
					return;
				}
				if (!txt_refreshRate.getText().equals(options.getProperty("Intervall"))) {
					saveRefreshRate(txt_refreshRate.getText());
				}
			}});
		GridBagConstraints gbc_txt_refreshRate = new GridBagConstraints();
		gbc_txt_refreshRate.fill = GridBagConstraints.BOTH;
		gbc_txt_refreshRate.insets = new Insets(0, 0, 5, 5);
		gbc_txt_refreshRate.gridx = 11;
		gbc_txt_refreshRate.gridy = row;
		panelConf.add(txt_refreshRate, gbc_txt_refreshRate);

		// Time penalty after... 
		JLabel lblTimePenaltyAfter = new JLabel(TrialLiveWKB.messages.getString("UISettings.penalty2"));
		lblTimePenaltyAfter.setFont(TrialLiveStyling.defaultFont);
		gbc_labelTeamName.anchor = GridBagConstraints.WEST;
		gbc_labelTeamName.gridwidth = 4;
		gbc_labelTeamName.gridx = 2;
		gbc_labelTeamName.gridy = row;
		panelConf.add(lblTimePenaltyAfter, gbc_labelTeamName);

		txtTimePenaltyAfter = new JTextField();
		txtTimePenaltyAfter.setToolTipText(TrialLiveWKB.messages.getString("UISettings.optRefreshTT"));
		gbc_labelTeamName.fill = GridBagConstraints.BOTH;
		gbc_labelTeamName.gridwidth = 1;
		gbc_labelTeamName.gridx = 6;
		// On focus loss this recomputes the time penalties of all participants, except after a
		// rejected entry, which returns early.
		txtTimePenaltyAfter.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
				
			}

			@Override
			public void focusLost(FocusEvent e) {
				TrialLiveWKB.frmTrialliveWKB.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				float val = 0.0f;
				// Empty or "0" clears the time penalty in the settings and in both result fields.
				if ((txtTimePenaltyAfter.getText().length() == 0) || txtTimePenaltyAfter.getText().equals("0")) {
					DBHandler.updateFloatField("results", "timepenaltyl1", 0.0f);
					DBHandler.updateFloatField("results", "timepenalty", 0.0f);
					DBHandler.updateFloatField("settings", "timepenalty", 0.0f);
				} else {
					// For bike trial the entry is up to three digits, optionally followed by any
					// one character and a 0, such as "15" or "15.0". Otherwise it is a single
					// digit 1 to 9, or 0 or 1 followed by any one character and a digit, such as
					// "5" or "0.5".
					String tComp = (TrialLiveWKB.competition.isBikeTrial() ? "[0-9]{1,3}|[0-9]{1,3}.[0]" : "[1-9]|[01].[0-9]");
					String preval = Float.toString(DBHandler.getFloatSetting("timepenalty"));
					if (!txtTimePenaltyAfter.getText().matches(tComp)) {
						JOptionPane.showMessageDialog(panelConf, (TrialLiveWKB.competition.isBikeTrial() ? TrialLiveWKB.messages.getString("UISettings.errInteger") :  TrialLiveWKB.messages.getString("UISettings.errNumFormat")), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
						txtTimePenaltyAfter.setText(preval);
						TrialLiveWKB.frmTrialliveWKB.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						return;
					} 
					// preval is in Float.toString form, so "15" differs from a stored "15.0" and
					// stores 15.0 again; identical text writes nothing.
					if (!txtTimePenaltyAfter.getText().equals(preval)) { 
						val = Float.parseFloat(txtTimePenaltyAfter.getText());
						DBHandler.updateFloatField("settings", "timepenalty", val);
					}
				} 
				// Recalculate the time penalties of all participants
				boolean isOnlineVal = TrialLiveWKB.isOnline;
				// The online flag is cleared during the loop and restored after it, so code
				// reading TrialLiveWKB.isOnline inside isInTime sees offline. Participants without
				// results are skipped.
				TrialLiveWKB.isOnline = false;
				ArrayList<Participant> list = TrialLiveWKB.competition.getParticipantMgr().getParticipants();
				for (int i = 0; i < list.size(); i++) {
					Results res = list.get(i).getResults();
					if (res != null) {
						// With the first-lap option checked, the finish time for the true variant
						// is checked as well as the one for the false variant.
						if (cb_firstAndLastLap.isSelected()) {
							res.isInTime(res.getTimeFinished(true));
						}
						res.isInTime(res.getTimeFinished(false));
					}
				}
				TrialLiveWKB.frmTrialliveWKB.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				TrialLiveWKB.isOnline = isOnlineVal;
			}});
		panelConf.add(txtTimePenaltyAfter, gbc_labelTeamName);
		row ++;

		// Time penalties for the first lap too
		cb_firstAndLastLap = new JCheckBox(TrialLiveWKB.messages.getString("UISettings.firstAndLast"));
		cb_firstAndLastLap.setFont(TrialLiveStyling.defaultFont);
		cb_firstAndLastLap.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Sets the global flag that the time penalty recalculation reads, and stores
					// it as 1 or 0.
					TrialLiveWKB.lap1Penalty = cb_firstAndLastLap.isSelected();
					DBHandler.updateIntField("settings", "tpfirstlap", (cb_firstAndLastLap.isSelected() ? 1 : 0));	
				}
			} );
		gbc_labelColorTitle.gridwidth = 7;
		gbc_labelColorTitle.gridx = 3;
		gbc_labelColorTitle.gridy = row;
		panelConf.add(cb_firstAndLastLap, gbc_labelColorTitle);
		
		// Default values
		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.stdValues"));
		label.setFont(TrialLiveStyling.defaultBoldFont);
		gbc_labelColorTitle.gridwidth = 4;
		gbc_labelColorTitle.gridx = 7;
		// Fixed rows 7 and 8 continue the right column: row2 stopped at 6 with time in section, so
		// the default values title and the nationality choice fill the next two rows.
		gbc_labelColorTitle.gridy = 7;
		panelConf.add(label, gbc_labelColorTitle);
		
		// Default nationality
		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.stdNat"));
		label.setFont(TrialLiveStyling.defaultFont);
		gbc_labelColorTitle.gridwidth = 2;
		gbc_labelColorTitle.gridx = 8;
		gbc_labelColorTitle.gridy = 8;
		panelConf.add(label, gbc_labelColorTitle);
		
		cbNationality = TrialLiveWKB.messages.getString("PDialog.nationalities").split(",");
		choiceNationalityDefault = new JComboBox<String>(cbNationality);
		choiceNationalityDefault.setFont(TrialLiveStyling.defaultFont);
		choiceNationalityDefault.setBackground(Color.white);
		gbc_labelColorTitle.gridwidth = 2;
		gbc_labelColorTitle.gridx = 10;
		gbc_labelColorTitle.gridy = 8;
		panelConf.add(choiceNationalityDefault, gbc_labelColorTitle);
		row ++;
		choiceNationalityDefault.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				String item = (String) choiceNationalityDefault.getSelectedItem();
				// Stores the text between the first "(" and the first ")", so "Name (AB)" stores
				// "AB"; the empty entry stores "".
				DBHandler.updateTextField("settings", "nationality", ((item.length() == 0) ? "" : item.substring(item.indexOf("(") + 1, item.indexOf(")"))));
			}});
		
		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.backupTitle"));
		gbc_labelColorTitle.anchor = GridBagConstraints.WEST;
		gbc_labelColorTitle.gridwidth = 7;
		gbc_labelColorTitle.gridx = 1;
		gbc_labelColorTitle.gridy = row;
		panelConf.add(label, gbc_labelColorTitle);
		row++;
		JLabel label_backupFile = new JLabel(TrialLiveWKB.messages.getString("UISettings.backupDir"));
		label_backupFile.setFont(TrialLiveStyling.defaultFont);
		gbc_labelColorTitle.gridwidth = 4;
		gbc_labelColorTitle.gridx = 2;
		gbc_labelColorTitle.gridy = row;
		panelConf.add(label_backupFile, gbc_labelColorTitle);
		// Starts with the stored property text, which is the escaped form that the change button
		// writes.
		JTextField txtBackupDir = new JTextField(options.getProperty("Sicherung"));
		txtBackupDir.setEditable(false);
		gbc_labelColorTitle.gridwidth = 4;
		gbc_labelColorTitle.gridx = 6;
		gbc_labelColorTitle.gridy = row;
		panelConf.add(txtBackupDir, gbc_labelColorTitle);
		JButton btnChange = new JButton(TrialLiveWKB.messages.getString("Dialog.change") + "...");
		gbc_labelColorTitle.fill = GridBagConstraints.BOTH;
		gbc_labelColorTitle.gridwidth = 1;
		gbc_labelColorTitle.gridx = 10;
		gbc_labelColorTitle.gridy = row;
		panelConf.add(btnChange, gbc_labelColorTitle);
		btnChange.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent arg0) {
				// Set the open button text and title in a JFileChooser
				UIManager.put("FileChooser.openButtonText",TrialLiveWKB.messages.getString("Dialog.OK"));
			    JFileChooser folderopen = new JFileChooser();
			    folderopen.setCurrentDirectory(new File(".")); // working directory
			    folderopen.setDialogTitle(TrialLiveWKB.messages.getString("UISettings.chooseBackupDir"));
			    folderopen.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			    folderopen.setAcceptAllFileFilterUsed(false);
			    File f = null;
			    // A non-blank current directory is preselected; otherwise the chooser starts in
			    // the working directory.
			    if (!txtBackupDir.getText().isBlank()) {
			    	f = new File(txtBackupDir.getText());
			    	folderopen.setSelectedFile(f);
			    }
			    int userSelection = folderopen.showOpenDialog(null);
			    // If directory chosen
			    if (userSelection == JFileChooser.APPROVE_OPTION) {
			    	String folder = folderopen.getSelectedFile().getAbsolutePath();
			    	// The property gets backslashes doubled and each "/" written as "\/", so
			    	// C:\data becomes C:\\data, while the field and backupPath get the plain path.
			    	options.setProperty("Sicherung", folder.replace("\\","\\\\").replace("/", "\\/"));
			    	txtBackupDir.setText(folder);
			    	TrialLiveWKB.backupPath = folder;
				    // Only logs whether the ini file was written; the user sees no message.
				    if (TrialLiveWKB.configTrialLive.saveINI("Optionen")) {
				    	TrialLiveUtil.writeLog("UISettingsTab",  folder + " wurde gespeichert.");
				    } else {
				    	TrialLiveUtil.writeLog("UISettingsTab", folder + " konnte nicht gespeichert werden.");
				    }
			    }
			    UIManager.put("FileChooser.openButtonText",TrialLiveWKB.messages.getString("Dialog.open"));

			}
		});
		
		JButton btn_stopBackup = new JButton(TrialLiveWKB.messages.getString("Dialog.stop"));
		gbc_labelColorTitle.fill = GridBagConstraints.BOTH;
		gbc_labelColorTitle.gridwidth = 1;
		gbc_labelColorTitle.gridx = 11;
		gbc_labelColorTitle.gridy = row;
		panelConf.add(btn_stopBackup, gbc_labelColorTitle);
		btn_stopBackup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// An empty path turns backup off in memory, in the field and in the saved
				// property.
				TrialLiveWKB.backupPath = "";
		    	options.setProperty("Sicherung", "");
		    	txtBackupDir.setText("");
			    if (TrialLiveWKB.configTrialLive.saveINI("Optionen")) {
			    	TrialLiveUtil.writeLog("UISettingsTab",  "Backup Verzeichnis wurde gelöscht.");
			    } else {
			    	TrialLiveUtil.writeLog("UISettingsTab", "Backup Verzeichnis konnte nicht gelöscht werden.");
			    }
			}
		});
		row++;
		
		// Reset data
		label = new JLabel(TrialLiveWKB.messages.getString("UISettings.dataTitle"));
		gbc_labelColorTitle.anchor = GridBagConstraints.WEST;
		gbc_labelColorTitle.gridwidth = 7;
		gbc_labelColorTitle.gridx = 1;
		gbc_labelColorTitle.gridy = row;
		panelConf.add(label, gbc_labelColorTitle);
		
		row++;
		GridBagConstraints gbc_l = new GridBagConstraints();
		gbc_l.fill = GridBagConstraints.BOTH;
		gbc_l.insets = new Insets(0, 0, 5, 5);
		gbc_l.gridwidth = 3;
		gbc_l.gridx = 2;
		gbc_l.gridy = row;
		btn_resetTL = new JButton(TrialLiveWKB.messages.getString("UISettings.resetBtn"));
		// The enabled state is set again on every show, since the online state can change after
		// the tab is built.
		btn_resetTL.setEnabled(TrialLiveWKB.isOnline);
		btn_resetTL.setToolTipText(String.format(TrialLiveWKB.messages.getString("UISettings.resetBtnTT"), TrialLiveWKB.server));
		btn_resetTL.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Online state is checked again at click time. showConfirmDialog returns 0,
				// YES_OPTION, for yes.
				if (TrialLiveWKB.isOnline) {
					int reset = JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB, String.format(TrialLiveWKB.messages.getString("UISettings.resetData"), TrialLiveWKB.server) + System.lineSeparator() + TrialLiveWKB.messages.getString("UISettings.continue"), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
					if (reset == 0) {
						String info;
						// Delete all TrialLive data
						panelConf.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// Asks init.php to delete all server data belonging to this key.
						String strgSendData = "del=all&k=" + TrialLiveWKB.encodedKey;
						String response = "";
						long hc = TrialLiveUtil.sendHttpPost("init.php", TrialLiveWKB.url, strgSendData, TrialLiveWKB.debugTransfer);
						panelConf.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						// A negative return counts as failure. Local competition data is cleared
						// only after the server call succeeds, and the returned value is passed to
						// updateTransfer.
						if (hc >= 0) {
							info = String.format(TrialLiveWKB.messages.getString("UISettings.syncOK"), TrialLiveWKB.server);
							// Delete local data after synchronization is completed
							TrialLiveWKB.competition.initialize();
							TrialLiveWKB.updateTransfer(hc);
						} else {
							info = TrialLiveWKB.messages.getString("UISettings.resetFail");
						}
						JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, info, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					}
				} else {
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, String.format(TrialLiveWKB.messages.getString("UISettings.whenOnline"), System.lineSeparator()), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}});
		panelConf.add(btn_resetTL, gbc_l);
		
		// Reset results
		row++;
		JButton btn_delResults = new JButton(TrialLiveWKB.messages.getString("UISettings.delResultsBtn"));
		gbc_l.gridx = 2;
		gbc_l.gridy = row;
		panelConf.add(btn_delResults, gbc_l);
		btn_delResults.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String info;
				int reset = JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UISettings.delResultsConfirm")  + System.lineSeparator() + TrialLiveWKB.messages.getString("UISettings.continue"), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
				if (reset == 0) {
					// Reset all results locally
					panelConf.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					int count = 0;
					// The results table is cleared first. Then, in memory, every participant with
					// section results, a finish time of either variant, or an out reason other
					// than NONE is reset and counted. The report is rebuilt, and class data is
					// sent when online, only if at least one participant changed.
					DBHandler.deleteResults();
					ArrayList<Participant> list = TrialLiveWKB.competition.getParticipantMgr().getParticipants();
					for (int i = 0; i < list.size(); i++) {
						if (!list.get(i).getResults().getSectionResults().isEmpty() || (list.get(i).getResults().getTimeFinished(true).length() > 0) || (list.get(i).getResults().getTimeFinished(false).length() > 0)|| (list.get(i).getResults().getOutReason() != OutReason.NONE)) {
							list.get(i).getResults().initializeResultData();
							count++;
						}
					}
					
					// Regenerate the report and send the class data when online
					if (count > 0) {
						TrialLiveWKB.report.generateReport();
						if (TrialLiveWKB.isOnline) {
							TrialLiveWKB.competition.getCCManager().sendClassData();
						}
					}
					panelConf.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

					info = String.format(TrialLiveWKB.messages.getString("UISettings.delResultsInfo"), count);		
			    	JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, info, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}} );
		
		gbc_l.gridx = 5;
		JButton btn_rstLicGathered = new JButton(TrialLiveWKB.messages.getString("UISettings.rstLicGathered"));
		panelConf.add(btn_rstLicGathered, gbc_l);
		btn_rstLicGathered.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String info;
				int reset = JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UISettings.rstLicGatheredInfo")  + System.lineSeparator() + TrialLiveWKB.messages.getString("UISettings.continue"), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
				if (reset == 0) {
					panelConf.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					int count = 0;
					ArrayList<Participant> list = TrialLiveWKB.competition.getParticipantMgr().getParticipants();
					for (int i = 0; i < list.size(); i++) {
						// Only participants in READY2GO move back to REGISTERED; the dialog
						// reports how many moved.
						if (list.get(i).getStatus() == ParticipantStatus.READY2GO) {
							list.get(i).setStatus(ParticipantStatus.REGISTERED);
							count++;
						}
					}
					info = String.format(TrialLiveWKB.messages.getString("UISettings.rstStatusInfo"), count);		
					panelConf.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			    	JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, info, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}});
		
		gbc_l.gridx = 8;
		JButton btn_rstRegistration = new JButton(TrialLiveWKB.messages.getString("UISettings.rstRegistration"));
		panelConf.add(btn_rstRegistration, gbc_l);
		btn_rstRegistration.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String info;
				int reset = JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UISettings.delPStatusConfirm")  + System.lineSeparator() + TrialLiveWKB.messages.getString("UISettings.continue"), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
				if (reset == 0) {
					panelConf.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					int count = 0;
					ArrayList<Participant> list = TrialLiveWKB.competition.getParticipantMgr().getParticipants();
					for (int i = 0; i < list.size(); i++) {
						// READY2GO and REGISTERED both become NONE in memory, and
						// DBHandler.resetParticipantStatus resets the stored states.
						if ((list.get(i).getStatus() == ParticipantStatus.READY2GO)||(list.get(i).getStatus() == ParticipantStatus.REGISTERED)) {
							list.get(i).setStatus(ParticipantStatus.NONE);
							count ++;
						}
					}
					DBHandler.resetParticipantStatus();
					info = String.format(TrialLiveWKB.messages.getString("UISettings.delPStatusInfo"), count);		
					panelConf.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			    	JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, info, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}});
		row++;
		
		JButton btn_delPdata = new JButton(TrialLiveWKB.messages.getString("UISettings.delPDataBtn"));
		btn_delPdata.setToolTipText(TrialLiveWKB.messages.getString("UISettings.delPDataBtnTT"));
		gbc_l.gridx = 2;
		gbc_l.gridy = row;
		panelConf.add(btn_delPdata, gbc_l);
		btn_delPdata.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String info;
				int reset = JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UISettings.delPData") + System.lineSeparator() + TrialLiveWKB.messages.getString("UISettings.delPStatus") + System.lineSeparator() + TrialLiveWKB.messages.getString("UISettings.delResults") + System.lineSeparator() + TrialLiveWKB.messages.getString("UISettings.delScoringAssignments") + System.lineSeparator() + TrialLiveWKB.messages.getString("UISettings.continue"), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
				if (reset == 0) {
					panelConf.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// chg marks whether this participant changed at all, so one that had both
					// results and scorings still counts once; it is reset before the next
					// participant.
					int count = 0, chg = 0;
					// Reset all results, participant states and scoring assignments locally
					DBHandler.deleteResults();
					DBHandler.resetParticipantStatus();
					DBHandler.deleteScorings();
					ArrayList<Participant> list = TrialLiveWKB.competition.getParticipantMgr().getParticipants();
					for (int i = 0; i < list.size(); i++) {
						if ((list.get(i).getStatus() == ParticipantStatus.READY2GO)||(list.get(i).getStatus() == ParticipantStatus.REGISTERED)) {
							list.get(i).setStatus(ParticipantStatus.NONE);
							chg = 1;
						}
						if (!list.get(i).getResults().getSectionResults().isEmpty() || (list.get(i).getResults().getTimeFinished(true).length() > 0) || (list.get(i).getResults().getTimeFinished(false).length() > 0) || (list.get(i).getResults().getOutReason() != OutReason.NONE)) {
							list.get(i).getResults().initializeResultData();
							chg = 1;
						}
						if (list.get(i).getScorings().size() > 0) {
							list.get(i).delScoring();
							chg = 1;
						}
						count += chg;
						chg = 0;
					}
					info = String.format(TrialLiveWKB.messages.getString("UISettings.delInfo"), count);		
					panelConf.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			    	JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, info, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}} );
	}
	
	/*
	 * Rate of refreshing all report files on browsers in seconds (at least 1)
	 */
	private void saveRefreshRate(String strgRate) {
		String info;
		// A rate below 1 is rejected with a message and nothing changes. A valid rate goes to the
		// report, which is rebuilt, and is stored as the Intervall property; the ini file is then
		// written and the outcome logged. Text that is not an int, such as "abc" or a number
		// beyond int range, shows the invalid-value message, and a NullPointerException in these
		// steps shows the minimum hint.
		try {
			int rate = Integer.parseInt(strgRate);
			if (rate < 1) {
				JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UISettings.intervalInfo") + System.lineSeparator() + TrialLiveWKB.messages.getString("UISettings.over1"), TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
			} else {
				TrialLiveWKB.report.setRefreshRate(rate);
				TrialLiveWKB.report.generateReport();
				options.setProperty("Intervall", strgRate);
			    if (TrialLiveWKB.configTrialLive.saveINI("Optionen")) {
			    	TrialLiveUtil.writeLog("UISettingsTab",  strgRate + " Sekunden Refresh-Rate für die lokalen Ergebnisse im Browser wurde als neuer Standardwert gespeichert.");
			    } else {
			    	TrialLiveUtil.writeLog("UISettingsTab", strgRate + " Sekunden Refresh-Rate für die lokalen Ergebnisse im Browser konnte nicht gespeichert werden.");
			    }
			}
		} catch (NumberFormatException ex) {
			info = TrialLiveWKB.messages.getString("UISettings.interval") + System.lineSeparator() + String.format(TrialLiveWKB.messages.getString("UISettings.notValid"), strgRate);
	    	JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, info, TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
		} catch (NullPointerException ex) {
			info = TrialLiveWKB.messages.getString("UISettings.interval") + System.lineSeparator() + TrialLiveWKB.messages.getString("UISettings.over1");
	    	JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, info, TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns the symbol code for the selected class option, for example children or juniors
	 * @param str - selected option text.
	 */
	private String getSymbol (String str) {
		// Returns "" for null. The UIScoring.optJ text gives "J", the symbol gives "T", and
		// anything else, the empty choice included, gives "", so the empty choice matches a
		// competition without an icon.
		if (str == null) {
			return "";
		}
		String u18Symbol = "";
		if (str.equals(TrialLiveWKB.messages.getString("UIScoring.optJ"))) {
			return "J";
		} 
		if (str.equals("\uD83D\uDC66")) {
			return "T";
		}
		return u18Symbol;
	}

	private void setColor(int lap, String colStrg) {
		int colVal;
		JLabel l = lapLabels[lap];
		
		// getValueByName turns the combo text into the value the three helpers below switch on;
		// making the label opaque lets its background show.
		colVal = LapCardColor.getValueByName(colStrg);
		l.setOpaque(true);
		l.setBackground(getColorCode(colVal));
		l.setForeground(getFGColorCode(colVal));
		l.setBorder(getClassBorder(colVal));
	}

	private Color getColorCode(int cat) {
		Color c;
		
		// Values not listed here, such as 0 or 4, fall through to gray.
		switch (cat) {
		case 1: // Blue
			c = TrialLiveStyling.defaultBlue;
			break;
		case 2: // Brown
			c = TrialLiveStyling.defaultBrown;
			break;
		case 3: // Yellow
			c = TrialLiveStyling.defaultYellow;
			break;
		case 6: // Red
			c = TrialLiveStyling.defaultRed;
			break;
		case 5: // Green
			c = TrialLiveStyling.defaultGreen;
			break;
		case 7: // White
			c = Color.WHITE;
			break;
		default: // None
			c = Color.GRAY;
		}
		return c;
	}
	
	private Color getFGColorCode(int cat) {
		Color c;
		
		// Black text on the two light backgrounds and white on all others, gray included.
		switch (cat) {
		case 3: // Yellow
		case 7: // White
			c = Color.BLACK;
			break;
		default:
			c = Color.WHITE;
		}
		return c;
	}

	private Border getClassBorder(int cat) {
		Color c = getColorCode(cat);
		// A 4-pixel line in the background color makes the label look 4 pixels larger on each
		// side; the inner matte border has zero width and adds nothing.
		LineBorder border = new LineBorder(c, 4);
		return new CompoundBorder(border, BorderFactory.createMatteBorder(0,0,0,0, c));
	}

	private void setLapCardColor(int lap, String strg) {
		// Updates the global color of one lap, then writes the colors of all laps as one comma
		// list of long names, such as "A,B,C" for three laps. initialize splits this same format
		// when it reads Kartenfarbe, and the substring covers the whole string.
		TrialLiveWKB.lapCardColors[lap] = LapCardColor.getValueByName(strg);
		// Save to settings
		String colStrg = LapCardColor.valueOf(TrialLiveWKB.lapCardColors[0]).getLongString();
		for (int i = 1; i < Competition.MAX_LAPS; i++) {
			colStrg += "," + LapCardColor.valueOf(TrialLiveWKB.lapCardColors[i]).getLongString();
		}
	    // Without options the global array still changes, but nothing new goes into the ini
	    // section before saveINI runs.
	    if (options != null) {
	    	options.setProperty("Kartenfarbe", colStrg.substring(0, colStrg.length()));
	    }
	    if (TrialLiveWKB.configTrialLive.saveINI("Optionen")) {
	    	TrialLiveUtil.writeLog("TrialLiveWKB",  "Speichern des Kartenfarbe für Veranstaltung \"" + TrialLiveWKB.competition.getName() + "\" war erfolgreich.");
	    } else {
	    	TrialLiveUtil.writeLog("TrialLiveWKB", "Kartenfarben für Veranstaltung \"" + TrialLiveWKB.competition.getName() + "\" konnte nicht gespeichert werden.");
	    }
	}
}
