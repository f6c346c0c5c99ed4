/*
 * Swing form panel, shown in a caller-supplied frame, that creates a new scoring or edits an
 * existing one. The constructor builds the grid in initialize and only then runs loadData, which
 * needs the field widgets to exist. Pressing OK checks the inputs and turns the range text into a
 * "low,high" string. It also turns the combo choice into a one-letter code through getSymbol. It
 * then either adds a new Scoring to the competition and the database or updates the existing one,
 * refreshes the scoring tab and disposes the frame. lookupSymbol is the reverse mapping, used when
 * loading.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ScoringDialog extends JPanel {

	private static final long serialVersionUID = -4550213725610189234L;
	JFrame frame;
	private JTextField txtNameIn;
	private JTextField txtAbbrIn;
	private JTextField txtDescIn;
	private JTextField txtRangeIn;
	private JTextField txtPtsIn;
	private JComboBox<String> cbSymbol;
	private JTextField txtSymbol;
	/**
	 * Null while adding a scoring; after a successful add it holds the newly created object, and
	 * when editing it is the object being changed.
	 */
	private Scoring scoring;
	private JButton btnOK;
	/**
	 * True only when the per-class range editors were built; OK then validates each of them and
	 * passes them to updateRanges.
	 */
	private boolean updateRanges;
	/**
	 * One slot per class of the edited scoring, filled from rangeTxt on OK; empty for a new
	 * scoring.
	 */
	private String[] ranges;
	JTextField[] rangeTxt;

	/**
	 * initialize must run before loadData, because loading writes into the fields that initialize
	 * creates; the frame is excluded from application-modal blocking and kept on top.
	 */
	ScoringDialog(JFrame frame, Scoring scoring) {
		super(new GridBagLayout());
		this.frame = frame;
		this.scoring = scoring;
		initialize();
		if (scoring != null) {
			loadData(scoring);
		}
		frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		frame.setAlwaysOnTop(true);

		frame.setSize(new Dimension(600, 360));
	}
	private void loadData(Scoring scoring) {

		txtNameIn.setText(scoring.getTitle());
		txtAbbrIn.setText(scoring.getShortTitle());
		txtDescIn.setText(scoring.getDescription());
		// Shown as "low-high", the same form the OK handler parses back.
		txtRangeIn.setText(scoring.getLowerLimit()+"-"+scoring.getUpperLimit());
		txtPtsIn.setText(scoring.getScoringPointsStr());
		// For an unknown code this selects the blank entry, and lookupSymbol has already copied
		// the code into the free-text symbol field.
		cbSymbol.setSelectedItem(lookupSymbol(scoring.getIcon()));
		// Abbreviation and points stay editable only when the short title differs from the
		// competition's championship value and the scoring has no classes; locked fields get the
		// default background.
		boolean editable = !scoring.getShortTitle().equals(TrialLiveWKB.competition.getChampionship()) && scoring.getClasses().length <= 0;
		txtAbbrIn.setEditable(editable);
		txtPtsIn.setEditable(editable);
		if (!editable) {
			txtAbbrIn.setBackground(TrialLiveStyling.getDefaultBackground());
			txtPtsIn.setBackground(TrialLiveStyling.getDefaultBackground());
		}

	}
	
	/**
	 * Puts keyboard focus on the name field.
	 */
	void setPointer() {
		txtNameIn.requestFocusInWindow();
	}

	private void initialize() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Six columns: narrow margins at both ends and four 200-pixel content columns. Only the
		// right margin takes extra width, and only row 8 takes extra height, which keeps row 9
		// (ranges) and row 10 (buttons) at the bottom.
		gridBagLayout.columnWidths = new int[] {10, 200, 200, 200, 200, 10};
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 1.0 };
		gridBagLayout.rowHeights = new int[] { 10, 34, 10, 34, 34, 34, 34, 34, 0, 10, 34, 10 };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0 };
		setLayout(gridBagLayout);

		JLabel lblNewLabel = new JLabel(TrialLiveWKB.messages.getString("UIScoring.title"));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 5, 5);
		c.gridwidth = 4;
		c.gridx = 1;
		c.gridy = 1;
		add(lblNewLabel, c);

		JLabel lblClass = new JLabel(TrialLiveWKB.messages.getString("UIScoring.name") + TrialLiveWKB.messages.getString("Field.req"));
		lblClass.setToolTipText(TrialLiveWKB.messages.getString("UIScoring.nameTT"));
		GridBagConstraints gbc_lblClass = new GridBagConstraints();
		gbc_lblClass.anchor = GridBagConstraints.WEST;
		gbc_lblClass.insets = new Insets(0, 0, 5, 5);
		gbc_lblClass.gridx = 1;
		gbc_lblClass.gridy = 3;
		add(lblClass, gbc_lblClass);

		txtNameIn = new JTextField();
		GridBagConstraints gbc_txtClass = new GridBagConstraints();
		gbc_txtClass.fill = GridBagConstraints.BOTH;
		gbc_txtClass.insets = new Insets(0, 0, 5, 5);
		gbc_txtClass.gridx = 2;
		gbc_txtClass.gridy = 3;
		add(txtNameIn, gbc_txtClass);

		JLabel lblShort = new JLabel(TrialLiveWKB.messages.getString("UIScoring.short") + TrialLiveWKB.messages.getString("Field.req"));
		lblShort.setToolTipText(TrialLiveWKB.messages.getString("UIScoring.shortTT"));
		// The label constraints object is reused: it is switched to EAST for this one label in
		// column 3, then back to WEST for the labels that follow.
		gbc_lblClass.anchor = GridBagConstraints.EAST;
		gbc_lblClass.gridx = 3;
		add(lblShort, gbc_lblClass);
		gbc_lblClass.anchor = GridBagConstraints.WEST;
		// The default abbreviation is the localized prefix plus the scoring count plus one, e.g.
		// with 3 scorings the suffix is 4; for an existing scoring, loadData overwrites it later.
		txtAbbrIn = new JTextField(TrialLiveWKB.messages.getString("ScoringDialog.abbr")+(TrialLiveWKB.competition.getScorings().size()+1));
		txtAbbrIn.setEditable(scoring == null);
		gbc_txtClass.gridx = 4;
		add(txtAbbrIn, gbc_txtClass);

		JLabel lblDesc = new JLabel(TrialLiveWKB.messages.getString("UIScoring.desc"));
		lblDesc.setToolTipText(TrialLiveWKB.messages.getString("UIScoring.descTT"));
		gbc_lblClass.gridx = 1;
		gbc_lblClass.gridy = 4;
		add(lblDesc, gbc_lblClass);

		txtDescIn = new JTextField();
		gbc_txtClass.gridx = 2;
		// From here on, the field constraints span columns 2 to 4.
		gbc_txtClass.gridwidth = 3;
		gbc_txtClass.gridy = 4;
		add(txtDescIn, gbc_txtClass);

		JLabel lblName = new JLabel(TrialLiveWKB.messages.getString("UIScoring.range"));
		lblName.setToolTipText(TrialLiveWKB.messages.getString("UIScoring.rangeTT"));
		gbc_lblClass.gridx = 1;
		gbc_lblClass.gridy = 5;
		add(lblName, gbc_lblClass);

		txtRangeIn = new JTextField();
		gbc_txtClass.gridx = 2;
		gbc_txtClass.gridwidth = 3;
		gbc_txtClass.gridy = 5;
		add(txtRangeIn, gbc_txtClass);

		JLabel lblFrom = new JLabel(TrialLiveWKB.messages.getString("UIScoring.points"));
		lblFrom.setToolTipText(TrialLiveWKB.messages.getString("UIScoring.pointsTT"));
		gbc_lblClass.gridy = 6;
		add(lblFrom, gbc_lblClass);

		txtPtsIn = new JTextField();
		gbc_txtClass.gridy = 6;
		add(txtPtsIn, gbc_txtClass);

		JLabel lblTo = new JLabel(TrialLiveWKB.messages.getString("UIScoring.symbol"));
		lblTo.setToolTipText(TrialLiveWKB.messages.getString("UIScoring.symbolTT"));
		gbc_lblClass.gridy = 7;
		add(lblTo, gbc_lblClass);

		String[] comboModel = new String[] {"", 
				TrialLiveWKB.messages.getString("UIScoring.optCup")+" - \uD83C\uDFC6", 
				TrialLiveWKB.messages.getString("UIScoring.optMedal")+" - \uD83C\uDFC5", 
				TrialLiveWKB.messages.getString("UIScoring.optTeen")+" - "+TrialLiveWKB.messages.getString("UIScoring.optJ"), 
				TrialLiveWKB.messages.getString("UIScoring.optBaby")+" - \uD83D\uDC76", 
				TrialLiveWKB.messages.getString("UIScoring.optTeen")+" - \uD83D\uDC66", 
				TrialLiveWKB.messages.getString("UIScoring.optElderly")};
		// An empty string sorts before any other, so index 0 below selects "no symbol"; the other
		// entries follow the order of the localized texts.
		Arrays.sort(comboModel);
		cbSymbol = new JComboBox<>(comboModel);
		cbSymbol.setFont(TrialLiveStyling.symbolsFont);
		cbSymbol.setBackground(Color.white);
		cbSymbol.setSelectedIndex(0);
		GridBagConstraints gbc_txtTo = new GridBagConstraints();
		gbc_txtTo.anchor = GridBagConstraints.WEST;
		gbc_txtTo.insets = new Insets(0, 0, 5, 5);
		gbc_txtTo.gridx = 2;
		gbc_txtTo.gridy = 7;
		add(cbSymbol, gbc_txtTo);
		// Free-text symbol, used when the combo is left blank (see getSymbol).
		txtSymbol = new JTextField();
		gbc_txtTo.fill = GridBagConstraints.BOTH;
		gbc_txtTo.gridx = 3;
		add(txtSymbol, gbc_txtTo);
		gbc_txtTo.anchor = GridBagConstraints.WEST;
		updateRanges = false;
		ranges = new String[scoring == null ? 0 : scoring.getClasses().length];
		// This runs before loadData, so the abbreviation field still holds its default text and is
		// editable only for a new scoring. The panel is therefore only built for an existing
		// scoring with classes.
		if (!txtAbbrIn.isEditable() && !txtAbbrIn.getText().equals(TrialLiveWKB.competition.getChampionship()) && scoring != null && scoring.getClasses().length > 0) {
			JLabel lblRanges = new JLabel(TrialLiveWKB.messages.getString("UIClasses.startNoRanges"));
			lblRanges.setToolTipText(TrialLiveWKB.messages.getString("UIClasses.startNoTT"));
			gbc_lblClass.gridy = 9;
			gbc_lblClass.anchor = GridBagConstraints.NORTHWEST;
			add(lblRanges, gbc_lblClass);
			updateRanges = true;
			// Nested grid with one 34-pixel row per class: the class name (element 0) goes in
			// column 1 and its editable range text (element 4) in column 2.
			JPanel ranger = new JPanel();
			GridBagLayout rangerLayout = new GridBagLayout();
			rangerLayout.columnWidths = new int[]{10, 200, 400, 10};
			rangerLayout.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0};
			rangerLayout.rowHeights = new int[ranges.length];
			rangerLayout.rowWeights = new double[ranges.length];
			for (int i = 0; i < ranges.length; i++) {
				rangerLayout.rowHeights[i] = 34;
				rangerLayout.rowWeights[i] = 0.0;
			}
			ranger.setLayout(rangerLayout);
			gbc_txtTo.gridx = 2;
			gbc_txtTo.gridwidth = 3;
			gbc_txtTo.gridy = 9;
			add(ranger, gbc_txtTo);
			gbc_lblClass.gridx = 1;
			gbc_txtTo.gridx = 2;
			gbc_txtTo.fill = GridBagConstraints.BOTH;
			rangeTxt = new JTextField[ranges.length];
			for (int i = 0; i < ranges.length; i++) {
				JLabel classes = new JLabel(scoring.getClasses()[i][0]);
				// The outer constraint objects are reused, with gridy set to the row inside the
				// nested panel.
				gbc_lblClass.gridy = i;
				ranger.add(classes, gbc_lblClass);
				gbc_txtTo.gridy = i;
				rangeTxt[i] = new JTextField(scoring.getClasses()[i][4]);
				ranger.add(rangeTxt[i], gbc_txtTo);
			}
		}

		btnOK = new JButton(TrialLiveWKB.messages.getString(scoring == null ? "Dialog.add" : "Dialog.OK"));
		GridBagConstraints c_1 = new GridBagConstraints();
		c_1.fill = GridBagConstraints.BOTH;
		c_1.insets = new Insets(0, 0, 5, 5);
		c_1.gridx = 2;
		c_1.gridy = 10;
		add(btnOK, c_1);
		btnOK.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Stays empty when the range field is blank and is passed to Scoring that way.
				String range = "";
				if (txtNameIn.getText().trim().length() == 0 || txtAbbrIn.getText().trim().length() == 0) {
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("Dialog.required"),
							TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (txtRangeIn.getText().trim().length() > 0) {
					// Accepts "a-b" with either bound optional (a lone "-" included), as well as
					// "a+" and "a-".
					if (!txtRangeIn.getText().matches("^(\\d*-\\d*)|(\\d+\\+)|(\\d+-)$")) {
						JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("UIScoring.rngFormat"),
								TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
						return;
					}
					// Normalizes to "low,high" with defaults 0 and 100. "5+" becomes "5-", splits
					// to ["5"] and gives "5,100"; "-10" gives "0,10"; "5-10" gives "5,10".
					String[] rng = txtRangeIn.getText().trim().replace("+", "-").split("-");
					if (rng.length > 0) {
						range = (rng[0].length() == 0 ? "0" : rng[0]);
						range += "," + (rng.length == 1 || rng[1].length() == 0 ? "100" : rng[1]);
					}
					// A lone "-" splits into an empty array and leaves range empty, so both
					// defaults apply.
					if (range.length() == 0) {
						range = "0,100";
					}
					String[] rngl = range.split(",");
					// E.g. "10-5" becomes "10,5" and is refused.
					if (Integer.parseInt(rngl[0]) > Integer.parseInt(rngl[1])) {
						JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("Dialog.errNumbers"),
								TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				// Spaces become underscores, and a new scoring's abbreviation gets a leading "W",
				// e.g. "Cup" becomes "WCup".
				String shortTitle = txtAbbrIn.getText().replace(" ", "_").trim();
				if (ScoringDialog.this.scoring == null && !shortTitle.startsWith("W")) {
					shortTitle = "W" + shortTitle;
				}
				for (int i = 0; i < TrialLiveWKB.competition.getScorings().size(); i++) {
					Scoring o = TrialLiveWKB.competition.getScoring(i);
					// The uniqueness check only runs while the OK button reads the "add" text, as
					// it does for a new scoring; edits skip it. Names are compared as stored.
					if (btnOK.getText().equals(TrialLiveWKB.messages.getString("Dialog.add"))
							&& (o.getTitle().equals(txtNameIn.getText().trim())
									|| o.getShortTitle().equals(shortTitle))) {
						JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("UIScoring.unique"),
								TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				if (ScoringDialog.this.scoring == null) { // a new empty one
					// The new id is the scoring count before adding plus one; spaces are removed
					// from the points text.
					ScoringDialog.this.scoring = new Scoring(TrialLiveWKB.competition.getScorings().size() + 1, txtNameIn.getText().trim(),
							shortTitle, txtDescIn.getText().trim(), range, getSymbol(cbSymbol.getSelectedItem().toString()),
							txtPtsIn.getText().replace(" ", ""), "", false);
					TrialLiveWKB.competition.getScorings().add(ScoringDialog.this.scoring);
					DBHandler.addScoring(ScoringDialog.this.scoring);
				} else {
					// On edit, a "W" prefix that the stored abbreviation had is put back if the
					// user removed it.
					if (ScoringDialog.this.scoring.getShortTitle().startsWith("W") && !shortTitle.startsWith("W")) {
						shortTitle = "W" + shortTitle;
					}
					scoring.setName(txtNameIn.getText().trim());
					scoring.setDescription(txtDescIn.getText().trim());
					scoring.setRange(range);
					scoring.setShortTitle(shortTitle);
					scoring.setIcon(getSymbol(cbSymbol.getSelectedItem().toString()));
					scoring.setRPStr(txtPtsIn.getText().replace(" ", ""));
					if (updateRanges) {
						for (int i=0;i < ranges.length;i++) {
							// Each entry must start with an "a-b" pair, optionally followed by
							// comma-separated numbers or pairs, e.g. "1-10,15,20-25"; the first
							// entry that does not match shows an error and ends the handler before
							// the database update.
							if (!rangeTxt[i].getText().matches("^\\d+-\\d+(,\\d+(-\\d+){0,1})*$")) {
								JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("UIScoring.noRngFormat"),
										TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
								return;
								}
							ranges[i] = rangeTxt[i].getText();
						}
						scoring.updateRanges(ranges);
					}
					DBHandler.updateScoring(scoring);
				}
				// Rebuilds and reloads the scoring tab before closing, so the change becomes
				// visible.
				TrialLiveWKB.scoringTab.initContent();
				TrialLiveWKB.scoringTab.updateData();
				frame.dispose();
			}
		});

		// Cancel closes the frame without touching the scoring.
		JButton button_1 = new JButton(TrialLiveWKB.messages.getString("Dialog.cancel"));
		c_1.gridx = 3;
		add(button_1, c_1);
		button_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				frame.dispose();
			}
		});

	}

	/**
	 * Maps a combo label back to its one-letter code by rebuilding each label from the same
	 * message keys used for the combo. A blank selection returns the free-text field, and an
	 * unmatched label returns an empty string.
	 */
	String getSymbol(String symbol) {
		if (symbol == null || symbol.isBlank()) {
			return txtSymbol.getText();
		}	
		String retval = "";
		if (symbol.equals(
				TrialLiveWKB.messages.getString("UIScoring.optTeen")+" - "+TrialLiveWKB.messages.getString("UIScoring.optJ"))) {
			return "J";
		}
		if (symbol.equals(
				TrialLiveWKB.messages.getString("UIScoring.optBaby")+" - \uD83D\uDC76")) {
			return "B";
		}
		if (symbol.equals(
				TrialLiveWKB.messages.getString("UIScoring.optTeen")+" - \uD83D\uDC66")) {
			return "T";
		}
		if (symbol.equals(
				TrialLiveWKB.messages.getString("UIScoring.optElderly"))) {
			return "O";
		}
		if (symbol.equals(
				TrialLiveWKB.messages.getString("UIScoring.optCup")+" - \uD83C\uDFC6")) {
			return "C";
		}
		if (symbol.equals(
				TrialLiveWKB.messages.getString("UIScoring.optMedal")+" - \uD83C\uDFC5")) {
			return "M";
		}
		return retval;
	}

	/**
	 * Inverse of getSymbol: null or empty gives the blank entry. Any code other than the six
	 * letters is copied into the free-text field and the blank entry is returned, so getSymbol
	 * reads the custom symbol back on save.
	 */
	String lookupSymbol(String symbol) {
		String retval = "";
		if (symbol == null || symbol.length() == 0) {
			return retval;
		}
		if (symbol.equals("J")) {
			return TrialLiveWKB.messages.getString("UIScoring.optTeen")+" - "+TrialLiveWKB.messages.getString("UIScoring.optJ");
		}
		if (symbol.equals("B")) {
			return TrialLiveWKB.messages.getString("UIScoring.optBaby")+" - \uD83D\uDC76";
		}
		if (symbol.equals("T")) {
			return TrialLiveWKB.messages.getString("UIScoring.optTeen")+" - \uD83D\uDC66";
		}
		if (symbol.equals("O")) {
			return TrialLiveWKB.messages.getString("UIScoring.optElderly");
		}
		if (symbol.equals("C")) {
			return TrialLiveWKB.messages.getString("UIScoring.optCup")+" - \uD83C\uDFC6";
		}
		if (symbol.equals("M")) {
			return TrialLiveWKB.messages.getString("UIScoring.optMedal")+" - \uD83C\uDFC5";
		}
		txtSymbol.setText(symbol);
		return retval;
	}
}
