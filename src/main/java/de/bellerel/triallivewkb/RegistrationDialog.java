/*
 * Builds a panel of settings and report buttons for the registration stage, and configures the
 * frame that hosts it. Two checkboxes take their state from the "Optionen" section of the INI file
 * and write every change back to it at once. The currency choice and the fee fields load from and
 * save to the database settings table. The club-percentage slider is stored only when Close is
 * pressed. The buttons in the right-hand column each build a PDF generator and use the shared
 * frame and the current checkbox states, so the fields must be assigned in initialize before any
 * listener can run.
 */
package de.bellerel.triallivewkb;

import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RegistrationDialog extends JPanel {
	private static final long serialVersionUID = -7808111978862428708L;
	
	/**
	 * Host window: the constructor configures it, every PDF generator and message box uses it as
	 * parent, and Close disposes it.
	 */
	JFrame frame;

	// Components on this larger dialog frame
	private JCheckBox cbSaSoFields;  // Checkbox to select saSo fields
	private JSlider slClubPercent;
	private JTextField txtPerDayYouth;
	private JTextField txtPerDay;
	private JTextField txtPerDayBambini;
	private JTextField txtPerDayGuestYouth, txtPerDayGuest;
	private JTextField txtPerDayMinder;
	private JTextField txtPerDayLate;
	private JCheckBox cbOneListPerClass;
	private Choice choiceCurrency;
	/**
	 * Live Properties of the INI section "Optionen"; checkbox listeners change it in place and
	 * then save the whole section through saveINI.
	 */
	private Properties options;
	private JButton btnRegistrationList;
	
	/**
	 * options must be assigned before initialize runs, because initialize reads the "saSo" and
	 * "eineListe" keys from it; Properties.getProperty returns null for a missing key, so calling
	 * equals on it would throw a NullPointerException.
	 */
	RegistrationDialog(JFrame parent) {
		super(new GridBagLayout());
		frame = parent;
		options = TrialLiveWKB.configTrialLive.iniFile.get("Optionen");
		initialize();
		// APPLICATION_EXCLUDE keeps this frame usable while another application-modal dialog is
		// open; with always-on-top it stays in front of the main window.
		frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		frame.setAlwaysOnTop(true);
		frame.setResizable(false);
		frame.setSize(new Dimension(750, 360));
	}
	
	/**
	 * Lays out a grid of 7 columns and 17 rows: columns 1 to 3 hold labels and inputs, column 5
	 * holds the buttons, and column 4 (weight 1) together with the last row (weight 1) takes up
	 * any extra space.
	 */
	private void initialize() {
		// Only created when the competition has bambini classes:
		txtPerDayBambini = null;
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {10, 250, 125, 125, 30, 200, 10};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0};
		gridBagLayout.rowHeights = new int[] {10, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 10};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
		this.setLayout(gridBagLayout);
		
		JLabel lblParticipants = new JLabel(TrialLiveWKB.messages.getString("RegDialog.registration"));  
		// Constraints for the section headings, which span 5 columns; the same object is reused
		// for the options heading on row 4.
		GridBagConstraints gbc_Participants = new GridBagConstraints();
		gbc_Participants.anchor = GridBagConstraints.WEST;
		gbc_Participants.insets = new Insets(0, 0, 5, 5);
		gbc_Participants.gridwidth = 5;
		gbc_Participants.gridx = 1;
		gbc_Participants.gridy = 1;
		this.add(lblParticipants, gbc_Participants);

		// One constraints object is reused for almost every component on the left side.
		// GridBagLayout copies the constraints on add, so later changes do not move components
		// already added, but fill, insets and gridwidth carry over to every component added after
		// them.
		GridBagConstraints gbc_Checkbox = new GridBagConstraints();
		gbc_Checkbox.anchor = GridBagConstraints.WEST;
		gbc_Checkbox.gridwidth = 5;
		gbc_Checkbox.gridx = 1;
		gbc_Checkbox.gridy = 2;
		cbSaSoFields = new JCheckBox(TrialLiveWKB.messages.getString("RegDialog.saSo"));
		// Ticked only when the stored value is exactly "true"; any other value leaves it unticked.
		cbSaSoFields.setSelected(options.getProperty("saSo").equals("true") ? true : false);
		cbSaSoFields.setFont(TrialLiveStyling.defaultFont);
		gbc_Checkbox.gridy = 2;
		this.add(cbSaSoFields, gbc_Checkbox);
		// Mirrors the tick into options and saves the section; if saving fails, only a log entry
		// is written and the in-memory property keeps the new value.
		cbSaSoFields.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cbSaSoFields.isSelected()) {
					options.setProperty("saSo", "true");
				} else {
					options.setProperty("saSo", "false");
				}
				if (TrialLiveWKB.configTrialLive.saveINI("Optionen")) {
					TrialLiveUtil.writeLog("UISettingsTab", cbSaSoFields.isSelected() + " als neuer Standardwert f\u00fcr saSo gespeichert.");
				} else {
					TrialLiveUtil.writeLog("UISettingsTab", "Neuer Standardwert f\u00fcr saSo konnte nicht gespeichert werden.");
				}
			}
		});
		// Not persisted; only the registration-list button reads its state.
		JCheckBox cbShowLicense = new JCheckBox(TrialLiveWKB.messages.getString("UIReporting.optLicense"));
		cbShowLicense.setFont(TrialLiveStyling.defaultFont);
		gbc_Checkbox.gridy = 3;
		this.add(cbShowLicense, gbc_Checkbox);
		
		JLabel lblOptions = new JLabel(TrialLiveWKB.messages.getString("UIReporting.options"));
		gbc_Participants.gridy = 4;
		this.add(lblOptions, gbc_Participants);
		gbc_Checkbox.gridy = 5;
		cbOneListPerClass = new JCheckBox(TrialLiveWKB.messages.getString("RegDialog.oneList"));
		// The logic is inverted: the box is ticked when "eineListe" is "false". The listener
		// writes the opposite of the tick, and the log message negates it so that it shows the
		// stored value.
		cbOneListPerClass.setSelected(options.getProperty("eineListe").equals("false") ? true : false);
		cbOneListPerClass.setFont(TrialLiveStyling.defaultFont);
		gbc_Checkbox.gridy = 5;
		this.add(cbOneListPerClass, gbc_Checkbox);
		
		cbOneListPerClass.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cbOneListPerClass.isSelected()) {
					options.setProperty("eineListe", "false");
				} else {
					options.setProperty("eineListe", "true");
				}
				if (TrialLiveWKB.configTrialLive.saveINI("Optionen")) {
					TrialLiveUtil.writeLog("UISettingsTab", (!cbOneListPerClass.isSelected()) + " als neuer Standardwert für eineListe gespeichert.");
				} else {
					TrialLiveUtil.writeLog("UISettingsTab", "Neuer Standardwert f\u00fcr eineListe konnte nicht gespeichert werden.");
				}
			}
		});
		gbc_Checkbox.gridy = 6;
		// Not persisted; read by the registration-list and technical-check buttons.
		JCheckBox cblistRegistered = new JCheckBox(TrialLiveWKB.messages.getString("RegDialog.listRegistered"));
		cblistRegistered.setFont(TrialLiveStyling.defaultFont);
		gbc_Checkbox.gridy = 6;
		this.add(cblistRegistered, gbc_Checkbox);

		// From here each component takes one column, so labels sit in column 1, regular fees in
		// column 2 and guest fees in column 3.
		gbc_Checkbox.gridwidth = 1;
		JLabel lblCosts = new JLabel(TrialLiveWKB.messages.getString("RegDialog.fee"));  
		lblCosts.setFont(TrialLiveStyling.defaultBoldFont);
		gbc_Checkbox.gridy = 7;
		this.add(lblCosts, gbc_Checkbox);

		JLabel lblCurrency = new JLabel(TrialLiveWKB.messages.getString("RegDialog.currency"));  
		lblCurrency.setFont(TrialLiveStyling.defaultFont);
		gbc_Checkbox.gridy = 8;
		this.add(lblCurrency, gbc_Checkbox);
		String[] currencies = new String[] {"\u20ac", "Fr.", "K\u010d", "kr.", "l", "lv", "mk", "\u00a3", "Skr", "z\u0142"};
		choiceCurrency = new Choice();
		for (String s: currencies) {
			choiceCurrency.add(s);
		}
		// Turns a currency code stored in the database into a displayed symbol: EUR becomes €, NOK
		// and DKK both become "kr.", CZK becomes Kč and CHF becomes Fr. Any other value is passed
		// to select unchanged, which covers symbols that the listener below stored directly.
		String id = DBHandler.getSetting("currency");
		if (id.equals("EUR")) id = "\u20ac";
		if (id.equals("NOK") || id.equals("DKK")) id = "kr.";
		if (id.equals("CZK")) id = "K\u010d";
		if (id.equals("CHF")) id = "Fr.";
		choiceCurrency.select(id);
		gbc_Checkbox.gridx = 2;
		this.add(choiceCurrency, gbc_Checkbox);
		// Set after the choice is added, so these insets apply from the row 9 labels onward.
		gbc_Checkbox.insets = new Insets(0, 0, 5, 5);
		// Stores € as "EUR" and every other item exactly as displayed. For example, picking "Fr."
		// stores "Fr."; on the next opening it matches no mapped code and selects "Fr." directly.
		// The write is skipped when the value equals the stored one.
		choiceCurrency.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				// No Euro symbol in the database:
				String id = choiceCurrency.getSelectedItem().equals("\u20ac") ? "EUR" : choiceCurrency.getSelectedItem();
				String old = DBHandler.getSetting("currency");
				if (choiceCurrency.getSelectedItem().length() > 0 && !id.equals(old)) DBHandler.updateTextField("settings", "currency", id);
			}
		});

		gbc_Checkbox.gridy = 9;
		JLabel lblRegular = new JLabel(TrialLiveWKB.messages.getString("RegDialog.regular"));  
		lblRegular.setFont(TrialLiveStyling.defaultFont);
		gbc_Checkbox.gridy = 9;
		this.add(lblRegular, gbc_Checkbox);
		JLabel lblGuests = new JLabel(TrialLiveWKB.messages.getString("RegDialog.guests"));  
		lblGuests.setFont(TrialLiveStyling.defaultFont);
		gbc_Checkbox.gridx = 3;
		this.add(lblGuests, gbc_Checkbox);

		gbc_Checkbox.gridy = 10;
		gbc_Checkbox.gridx = 1;
		JLabel lblPerDayYouth = new JLabel(TrialLiveWKB.messages.getString("PDFPayments.youth"));  
		lblPerDayYouth.setFont(TrialLiveStyling.defaultFont);
		gbc_Checkbox.gridx = 1;
		gbc_Checkbox.gridy = 10;
		this.add(lblPerDayYouth, gbc_Checkbox);
		Float f = DBHandler.getFloatSetting("perDayYouth");
		// Formatted with the default locale, so the decimal separator may be a comma (for example
		// "12,50"); the focus listener turns commas into points before parsing.
		txtPerDayYouth = new JTextField(String.format("%.2f", f));
		txtPerDayYouth.setHorizontalAlignment(SwingConstants.RIGHT);
		// fill BOTH and these insets stay in effect for every component added after this one,
		// including the slider and the club-percent label.
		gbc_Checkbox.fill = GridBagConstraints.BOTH;
		gbc_Checkbox.insets = new Insets(1, 0, 5, 10);
		gbc_Checkbox.gridx = 2;
		gbc_Checkbox.gridy = 10;
		this.add(txtPerDayYouth, gbc_Checkbox);
		txtPerDayYouth.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Do nothing.
			}
			// Writes only when the text differs from the stored value formatted the same way. For
			// example, stored 12.5 shows as "12,50"; leaving the field unchanged skips the write,
			// while "15,5" stores 15.5. An empty field stores 0. Text that Float.parseFloat
			// rejects throws a NumberFormatException out of the listener, and nothing is stored.
			public void focusLost(FocusEvent e) {
				String old = String.format("%.2f", DBHandler.getFloatSetting("perDayYouth"));
				if (txtPerDayYouth.getText().equals(old)) return;
				if (txtPerDayYouth.getText().length() == 0) {
					DBHandler.updateFloatField("settings", "perDayYouth", 0.0f);
				} else {
					DBHandler.updateFloatField("settings", "perDayYouth", Float.parseFloat(txtPerDayYouth.getText().replace(",", ".")));
				}
			}
		});
		gbc_Checkbox.fill = GridBagConstraints.BOTH;
		f = DBHandler.getFloatSetting("perDayGuestYouth");
		// Guest fees of 0 or less are shown as an empty field. An empty field never equals "0.00",
		// so every focus loss writes 0 again.
		txtPerDayGuestYouth = new JTextField(f > 0.0f ? String.format("%.2f", f) : "");
		txtPerDayGuestYouth.setToolTipText(TrialLiveWKB.messages.getString("PDFPayments.guestsYouth"));
		txtPerDayGuestYouth.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc_Checkbox.gridx = 3;
		gbc_Checkbox.gridy = 10;
		this.add(txtPerDayGuestYouth, gbc_Checkbox);
		txtPerDayGuestYouth.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Do nothing.
			}
			// Same compare-then-write rule as the youth fee field, applied to "perDayGuestYouth".
			public void focusLost(FocusEvent e) {
				String old = String.format("%.2f", DBHandler.getFloatSetting("perDayGuestYouth"));
				if (txtPerDayGuestYouth.getText().equals(old)) return;
				if (txtPerDayGuestYouth.getText().length() == 0) {
					DBHandler.updateFloatField("settings", "perDayGuestYouth", 0.0f);
				} else {
					DBHandler.updateFloatField("settings", "perDayGuestYouth", Float.parseFloat(txtPerDayGuestYouth.getText().replace(",", ".")));
				}
			}
		});
		gbc_Checkbox.gridy = 11;
		gbc_Checkbox.gridx = 1;
		JLabel lblPerDay = new JLabel(TrialLiveWKB.messages.getString("PDFPayments.adults"));  
		lblPerDay.setFont(TrialLiveStyling.defaultFont);
		gbc_Checkbox.gridx = 1;
		gbc_Checkbox.gridy = 11;
		this.add(lblPerDay, gbc_Checkbox);
		// Regular adult fee; always shown with two decimals, even when it is 0.
		txtPerDay = new JTextField(String.format("%.2f", DBHandler.getFloatSetting("perDay")));
		txtPerDay.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc_Checkbox.gridx = 2;
		this.add(txtPerDay, gbc_Checkbox);
		txtPerDay.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Do nothing.
			}
			// Same compare-then-write rule as the youth fee field, applied to "perDay".
			public void focusLost(FocusEvent e) {
				String old = String.format("%.2f", DBHandler.getFloatSetting("perDay"));
				if (txtPerDay.getText().equals(old)) return;
				if (txtPerDay.getText().length() == 0) {
					DBHandler.updateFloatField("settings", "perDay", 0.0f);
				} else {
					DBHandler.updateFloatField("settings", "perDay", Float.parseFloat(txtPerDay.getText().replace(",", ".")));
				}
			}
		});
		f = DBHandler.getFloatSetting("perDayGuest");
		txtPerDayGuest = new JTextField(f > 0.0f ? String.format("%.2f", f) : "");
		txtPerDayGuest.setToolTipText(TrialLiveWKB.messages.getString("PDFPayments.guests"));
		txtPerDayGuest.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc_Checkbox.gridx = 3;
		this.add(txtPerDayGuest, gbc_Checkbox);
		txtPerDayGuest.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Do nothing.
			}
			// Same rule, applied to "perDayGuest"; an empty field stores 0.
			public void focusLost(FocusEvent e) {
				String old = String.format("%.2f", DBHandler.getFloatSetting("perDayGuest"));
				if (txtPerDayGuest.getText().equals(old)) return;
				if (txtPerDayGuest.getText().length() == 0) {
					DBHandler.updateFloatField("settings", "perDayGuest", 0.0f);
				} else {
					DBHandler.updateFloatField("settings", "perDayGuest", Float.parseFloat(txtPerDayGuest.getText().replace(",", ".")));
				}
			}
		});

		gbc_Checkbox.gridx = 1;
		gbc_Checkbox.gridy = 12;
		JLabel lblPerDayMinder = new JLabel(TrialLiveWKB.messages.getString("PDialog.minder"));  
		lblPerDayMinder.setFont(TrialLiveStyling.defaultFont);
		gbc_Checkbox.gridx = 1;
		gbc_Checkbox.gridy = 12;
		this.add(lblPerDayMinder, gbc_Checkbox);
		txtPerDayMinder = new JTextField(String.format("%.2f", DBHandler.getFloatSetting("perDayMinder")));
		txtPerDayMinder.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc_Checkbox.gridx = 2;
		this.add(txtPerDayMinder, gbc_Checkbox);
		txtPerDayMinder.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Do nothing.
			}
			// Same rule, applied to "perDayMinder".
			public void focusLost(FocusEvent e) {
				String old = String.format("%.2f", DBHandler.getFloatSetting("perDayMinder"));
				if (txtPerDayMinder.getText().equals(old)) return;
				if (txtPerDayMinder.getText().length() == 0) {
					DBHandler.updateFloatField("settings", "perDayMinder", 0.0f);
				} else {
					DBHandler.updateFloatField("settings", "perDayMinder", Float.parseFloat(txtPerDayMinder.getText().replace(",", ".")));
				}
			}
		});
		gbc_Checkbox.gridx = 1;
		gbc_Checkbox.gridy = 13;
		JLabel lblPerDayLate = new JLabel(TrialLiveWKB.messages.getString("RegDialog.late"));  
		lblPerDayLate.setFont(TrialLiveStyling.defaultFont);
		gbc_Checkbox.gridx = 1;
		gbc_Checkbox.gridy = 13;
		this.add(lblPerDayLate, gbc_Checkbox);
		txtPerDayLate = new JTextField(String.format("%.2f", DBHandler.getFloatSetting("perDayLate")));
		txtPerDayLate.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc_Checkbox.gridx = 2;
		this.add(txtPerDayLate, gbc_Checkbox);
		txtPerDayLate.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Do nothing.
			}
			// Same rule, applied to "perDayLate".
			public void focusLost(FocusEvent e) {
				String old = String.format("%.2f", DBHandler.getFloatSetting("perDayLate"));
				if (txtPerDayLate.getText().equals(old)) return;
				if (txtPerDayLate.getText().length() == 0) {
					DBHandler.updateFloatField("settings", "perDayLate", 0.0f);
				} else {
					DBHandler.updateFloatField("settings", "perDayLate", Float.parseFloat(txtPerDayLate.getText().replace(",", ".")));
				}
			}
		});

		// Row 14 holds the bambini fee when bambini classes exist; in that case gridy is moved to
		// 15, so the club-percent label and slider move down one row.
		gbc_Checkbox.gridy = 14;
		if (TrialLiveWKB.competition.getCCManager().hasBambini()) {
			gbc_Checkbox.gridx = 1;
			JLabel lblPerDayBambini = new JLabel(TrialLiveWKB.messages.getString("PDFPayments.bambini"));  
			lblPerDayBambini.setFont(TrialLiveStyling.defaultFont);
			gbc_Checkbox.gridx = 1;
			gbc_Checkbox.gridy = 14;
			this.add(lblPerDayBambini, gbc_Checkbox);
			f = DBHandler.getFloatSetting("perDayBambini");
			txtPerDayBambini = new JTextField(String.format("%.2f", f));
			txtPerDayBambini.setToolTipText(TrialLiveWKB.messages.getString("PDFPayments.bambini"));
			txtPerDayBambini.setHorizontalAlignment(SwingConstants.RIGHT);
			gbc_Checkbox.insets = new Insets(1, 0, 5, 10);
			gbc_Checkbox.gridy = 14;
			gbc_Checkbox.gridx = 2;
			this.add(txtPerDayBambini, gbc_Checkbox);
			txtPerDayBambini.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					// Do nothing.
				}
				// Same compare-then-write rule as the other fee fields, applied to
				// "perDayBambini".
				public void focusLost(FocusEvent e) {
					String old = String.format("%.2f", DBHandler.getFloatSetting("perDayBambini"));
					if (txtPerDayBambini.getText().equals(old)) return;
					if (txtPerDayBambini.getText().length() == 0) {
						DBHandler.updateFloatField("settings", "perDayBambini", 0.0f);
					} else {
						DBHandler.updateFloatField("settings", "perDayBambini", Float.parseFloat(txtPerDayBambini.getText().replace(",", ".")));
					}
				}
			});
			gbc_Checkbox.gridy = 15;
		}
		JLabel lblClubPercent = new JLabel(TrialLiveWKB.messages.getString("RegDialog.clubPercent"));  
		lblClubPercent.setFont(TrialLiveStyling.defaultFont);
		gbc_Checkbox.gridx = 1;
		// The label and slider span columns 1 to 3, and the fill carried over from the fee fields
		// stretches the slider across them.
		gbc_Checkbox.gridwidth = 3;
		this.add(lblClubPercent, gbc_Checkbox);
		gbc_Checkbox.gridy++;
		// Loaded from the integer setting "clubpercent"; JSlider throws an
		// IllegalArgumentException if that value lies outside 0 to 100.
		slClubPercent = new JSlider(0, 100, DBHandler.getIntSetting("clubpercent"));
		slClubPercent.setMinorTickSpacing(5);
		slClubPercent.setMajorTickSpacing(25);
		slClubPercent.setPaintTicks(true);
		slClubPercent.setPaintLabels(true);
		gbc_Checkbox.gridx = 1;
		this.add(slClubPercent, gbc_Checkbox);
		slClubPercent.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				// Snap to the nearest multiple of 5
				int value = slClubPercent.getValue();
				// Rounds to the nearest multiple of 5, with halves going up: 12 gives multiplier 2
				// and remainder 2, so 10; 13 gives remainder 3, so 15. The setValue call fires
				// this listener once more, but the value is then already a multiple of 5, so
				// nothing changes and the loop ends.
				int multiplier = value / 5;
				int offset = ((float)(value % 5) < 2.5 ? 0 : 5);
				slClubPercent.setValue((multiplier * 5) + offset);
			}
		});
		btnRegistrationList = new JButton(TrialLiveWKB.messages.getString("RegDialog.registration"));
		// Constraints for the button column (column 5), starting at row 2; gridy is moved down for
		// each later button.
		GridBagConstraints gbc_btnRegistrationList = new GridBagConstraints(); 
		gbc_btnRegistrationList.fill = GridBagConstraints.BOTH;
		gbc_btnRegistrationList.insets = new Insets(0, 0, 5, 5);
		gbc_btnRegistrationList.gridx = 5;
		gbc_btnRegistrationList.gridwidth = 1;
		gbc_btnRegistrationList.gridy = 2;
		this.add(btnRegistrationList, gbc_btnRegistrationList);
		btnRegistrationList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Builds the registration list twice, with createDocument(false) and then with a
				// new instance and createDocument(true), both using the current tick states. If
				// the first call throws an IOException, the second is skipped and one error
				// message is shown.
				PDFRegistration r = new PDFRegistration(frame, TrialLiveWKB.messages.getString("RegDialog.registration"));
				r.initialize(cblistRegistered.isSelected(), cbShowLicense.isSelected());
				try {
					r.createDocument(false);
					r = null;
					PDFRegistration r2 = new PDFRegistration(frame, TrialLiveWKB.messages.getString("RegDialog.registration"));
					r2.initialize(cblistRegistered.isSelected(), cbShowLicense.isSelected());
					r2.createDocument(true);
				} catch (IOException e) {
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("RegDialog.err2"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}		
		});
		JButton btnPayments = new JButton(TrialLiveWKB.messages.getString("RegDialog.payments"));
		gbc_btnRegistrationList.gridy = 3;
		this.add(btnPayments, gbc_btnRegistrationList);
		btnPayments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Builds the payments PDF; an IOException shows an error message instead.
				PDFPayments r = new PDFPayments(frame);
				r.initialize();
				try {
					r.createDocument();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("RegDialog.err3"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}		
		});
		JButton btnRegistered = new JButton(TrialLiveWKB.messages.getString("RegDialog.registered"));
		gbc_btnRegistrationList.gridy = 4;
		this.add(btnRegistered, gbc_btnRegistrationList);
		btnRegistered.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Uses fixed flags (true, false) regardless of the checkboxes, and builds the
				// participants document twice, as the registration list does.
				PDFRegistration r = new PDFRegistration(frame, TrialLiveWKB.messages.getString("RegDialog.registered"));
				r.initialize(true, false);
				try {
					r.createParticipantsDocument(false);
					PDFRegistration r2 = new PDFRegistration(frame, TrialLiveWKB.messages.getString("RegDialog.registered"));
					r2.initialize(true, false);
					r2.createParticipantsDocument(true);
				} catch (IOException e) {
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("RegDialog.err2"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}		
		});
		gbc_btnRegistrationList.gridy = 5;
		// The block button takes row 5 only when block-registered riders exist; otherwise the
		// control-list button takes row 5 and every later button moves up one row.
		if (TrialLiveWKB.competition.getParticipantMgr().hasBlockregisteredRiders()) {
			JButton btnBlock = new JButton(TrialLiveWKB.messages.getString("RegDialog.block"));
			this.add(btnBlock, gbc_btnRegistrationList);
			btnBlock.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					PDFRegistration r = new PDFRegistration(frame, TrialLiveWKB.messages.getString("RegDialog.block"));
					r.initialize(true, false);
					try {
						r.createBlockDocument();
					} catch (IOException e) {
						JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("RegDialog.err2"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					}
				}		
			});
			gbc_btnRegistrationList.gridy = 6;
		}
		JButton btnCtrlList = new JButton(TrialLiveWKB.messages.getString("RegDialog.ctrlList"));
		this.add(btnCtrlList, gbc_btnRegistrationList);
		btnCtrlList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				PDFSections sections = new PDFSections(frame);
				sections.initialize();
				// Offers three choices, or four when finalists exist. The first maps to status 0,
				// the second to status 1, and any other choice to status 2; the finalists choice
				// also sets the boolean argument. Cancelling returns null and nothing is built.
				int nCount = TrialLiveWKB.competition.getCCManager().hasFinalists() ? 4 : 3;
				String l[] = new String[nCount];
				l[0] = TrialLiveWKB.messages.getString("CCDialog.all");
				l[1] = TrialLiveWKB.messages.getString("RegDialog.listRegistered");
				l[2] = TrialLiveWKB.messages.getString("UIClassLayout.planningLicGathered");
				if (nCount > 3) l[3] = TrialLiveWKB.messages.getString("UIEntry.finalists");
				Object o = JOptionPane.showInputDialog(frame, TrialLiveWKB.messages.getString("RegDialog.choose"), TrialLiveWKB.appTitle,
						JOptionPane.QUESTION_MESSAGE, null, l, l[0]);
				if (o == null || o.equals("")) return;
				try {
					sections.createDocument(o.equals(l[0]) ? ParticipantStatus.valueOf(0) :
						(o.equals(l[1]) ? ParticipantStatus.valueOf(1) :
							ParticipantStatus.valueOf(2)), nCount > 3 && o.equals(l[3]));
				} catch (IOException e) {
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("RegDialog.err"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}		
		});
		gbc_btnRegistrationList.gridy++;
		JButton btnCtrlList2 = new JButton(TrialLiveWKB.messages.getString("RegDialog.ctrlList2"));
		this.add(btnCtrlList2, gbc_btnRegistrationList);
		btnCtrlList2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				PDFSectionsStamp sections = new PDFSectionsStamp(frame);
				sections.initialize();
				// Same choice list and status mapping as the control list, used for the stamp
				// variant; here o holds the options and l holds the answer.
				int nCount = TrialLiveWKB.competition.getCCManager().hasFinalists() ? 4 : 3;
				String o[] = new String[nCount];
				o[0] = TrialLiveWKB.messages.getString("CCDialog.all");
				o[1] = TrialLiveWKB.messages.getString("RegDialog.listRegistered");
				o[2] = TrialLiveWKB.messages.getString("UIClassLayout.planningLicGathered");
				if (nCount > 3) o[3] = TrialLiveWKB.messages.getString("UIEntry.finalists");
				Object l = JOptionPane.showInputDialog(frame, TrialLiveWKB.messages.getString("RegDialog.choose"), TrialLiveWKB.appTitle,
						JOptionPane.QUESTION_MESSAGE, null, o, o[0]);
				if (l == null || l.equals("")) return;
				try {
					sections.createDocument(l.equals(o[0]) ? ParticipantStatus.valueOf(0) :
						(l.equals(o[1]) ? ParticipantStatus.valueOf(1) :
							ParticipantStatus.valueOf(2)), nCount > 3 && l.equals(o[3]));
				} catch (IOException e) {
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("RegDialog.err"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}		
		});
		gbc_btnRegistrationList.gridy++;
		JButton btnTechnicalCheck = new JButton(TrialLiveWKB.messages.getString("RegDialog.checklist"));
		this.add(btnTechnicalCheck, gbc_btnRegistrationList);
		btnTechnicalCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				PDFTechnicalCheck r = new PDFTechnicalCheck(frame);
				// Passes the "registered only" tick and the one-list-per-class tick, not the
				// license tick.
				r.initialize(cblistRegistered.isSelected(), cbOneListPerClass.isSelected());
				try {
					r.createDocument();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("RegDialog.err"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}		
		});
		// Puts Close 8 rows below the last button: the checklist lands on row 7 without the block
		// button (Close on 15) or row 8 with it (Close on 16, the last grid row).
		gbc_btnRegistrationList.gridy += 8;
		JButton btnClose = new JButton(TrialLiveWKB.messages.getString("Dialog.Close"));
		this.add(btnClose, gbc_btnRegistrationList);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// In this panel the slider value is written only here. The participants tab is
				// then reinitialized and the frame disposed.
				DBHandler.updateIntField("settings", "clubpercent", slClubPercent.getValue());
				TrialLiveWKB.participantsTab.initialize();
				frame.dispose();
			}

		});
	}
}
