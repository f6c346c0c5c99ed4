/*
 * Shows a form that creates or edits one competition class: its name, short name, description, age
 * range, start-number ranges, color, start time, duration, lap count and the sections it uses. The
 * constructor builds every widget in initialize and, when editing, fills them from the class in
 * loadData. While the user works, listeners keep a working sections array and a color code in step
 * with the widgets. Save checks the fields in a fixed order and stops at the first bad one with a
 * message. It then writes everything into the class with update, stores it through DBHandler
 * (update or add, chosen by the same flag that triggers loadData) and calls the class manager's
 * sendData and sendJson.
 */
package de.bellerel.triallivewkb;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Panel meant to be the content of a caller-supplied JFrame; it sizes that frame and closes it
 * from its buttons.
 */
class CompetitionClassDialog extends JPanel {

	private static final long serialVersionUID = 8815303991509615087L;

	/**
	 * Window holding this panel; it is the parent of every message box and is disposed after a
	 * successful save, a delete or a cancel.
	 */
	JFrame frame;

	private JTextField txtName;
	private JTextField txtShort;
	private JTextField txtDescription;
	private JTextField txtAgeRange;
	private JTextField txtStart;
	private JTextField txtDuration;
	private JTextField txtNoRanges;
	private Choice choiceLaps;
	/**
	 * One checkbox per section, where index i belongs to section i + 1, matching the "S" + (i + 1)
	 * name each box carries.
	 */
	private JCheckBox[] cba;

	private Choice choiceColor;
	/**
	 * Read-only swatch that setColor paints to preview the chosen color; it never takes focus.
	 */
	private JTextField txtShowColor;

	/**
	 * Class being edited or created; the form changes it only when save calls update, so cancel
	 * leaves it as it was.
	 */
	private CompetitionClass cc;
	/**
	 * Working copy of the section selection, kept in step with cba by the checkbox listeners and
	 * handed to update on save.
	 */
	private boolean[] sections;
	/**
	 * Class number, used for the default name and short name and to find an earlier class to clone
	 * from.
	 */
	private int id;
	/**
	 * Short color code such as "blu" or "bw", set only by setColor; it starts empty and becomes
	 * "no" for a blank or unknown choice.
	 */
	private String color;

	/**
	 * _loadData marks an existing class: it fills the form from cc, makes save update rather than
	 * add, and adds a delete button.
	 */
	CompetitionClassDialog(JFrame _frame, CompetitionClass _cc, int _id, boolean _loadData) {
		super(new GridBagLayout());
		frame = _frame;
		cc = _cc;

		id = _id;
		color = "";

		sections = new boolean[Competition.MAX_SECTIONS];
		for (int i = 0; i < Competition.MAX_SECTIONS; i++) {
			sections[i] = false;
		}
		cba = new JCheckBox[Competition.MAX_SECTIONS];
		initialize(_loadData);
		if (_loadData)
			loadData();

		// Keeps this window usable while application-modal dialogs are open, and keeps it above
		// other windows.
		frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		frame.setAlwaysOnTop(true);
	}

	/**
	 * Builds and places every widget on a grid and wires all listeners; _doUpdate is the
	 * constructor's _loadData flag.
	 */
	private void initialize(boolean _doUpdate) {
		final int CELL_WIDTH = 30;
		// For example, if MAX_SECTIONS were 20: W = 13 columns, w = 10 / 3 = 3 (integer division),
		// wr = 10 - 3 = 7, so labels span columns 1-3 and most fields span columns 4-10.
		final int W = (Competition.MAX_SECTIONS / 2) + 3; // we want to display two rows of checkboxes for sections
		int w = (int) Math.floor(Competition.MAX_SECTIONS / 2 / 3);
		int wr = Competition.MAX_SECTIONS / 2 - w;

		// Width grows with the section count at 30 pixels each plus 20 pixels of margin; with 20
		// sections that is 620 by 260.
		frame.setSize(new Dimension(Competition.MAX_SECTIONS * CELL_WIDTH + 20, 260));

		int gy = 1;
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[W];
		gridBagLayout.columnWeights = new double[W];
		// Column 0 is a 10-pixel margin, columns 1 to W-4 get CELL_WIDTH each and column W-2 is a
		// 10-pixel margin; columns left unset keep width 0.
		gridBagLayout.columnWidths[0] = 10;
		gridBagLayout.columnWeights[0] = 0.0;
		for (int i = 1; i < W - 3; i++) {
			gridBagLayout.columnWidths[i] = CELL_WIDTH;
			gridBagLayout.columnWeights[i] = 0.0;
		}
		gridBagLayout.columnWidths[W - 2] = 10;
		gridBagLayout.columnWeights[W - 2] = 0.0;

		// Row 0 is a top margin and the 34-pixel rows hold one field each; gy starts at 1 and
		// grows by one per form row.
		gridBagLayout.rowHeights = new int[] { 10, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 20, 34, 10 };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0 };

		setLayout(gridBagLayout);

		// Heading names the class: the generated "class id" text when there is no class object,
		// otherwise the class name.
		JLabel lblInfo = new JLabel(
				String.format(TrialLiveWKB.messages.getString("CCDialog.info"),
						cc == null ? String.format(TrialLiveWKB.messages.getString("UIClasses.class"), id)
								: cc.getName()));
		GridBagConstraints gbc_lblInfo = new GridBagConstraints();
		gbc_lblInfo.anchor = GridBagConstraints.WEST;
		gbc_lblInfo.insets = new Insets(0, 0, 5, 5);
		gbc_lblInfo.gridwidth = W;
		gbc_lblInfo.gridx = 1;
		gbc_lblInfo.gridy = gy;
		add(lblInfo, gbc_lblInfo);

		gy++;
		JLabel lblName = new JLabel(
				TrialLiveWKB.messages.getString("CCDialog.name") + TrialLiveWKB.messages.getString("Field.req"));
		lblName.setToolTipText(TrialLiveWKB.messages.getString("CCDialog.nameTT"));
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.NORTHWEST;
		gbc_lblName.insets = new Insets(0, 0, 5, 5);
		gbc_lblName.gridwidth = w;
		gbc_lblName.gridx = 1;
		gbc_lblName.gridy = gy;
		add(lblName, gbc_lblName);

		// Default name is the localized "class" pattern filled with id; loadData replaces it when
		// editing.
		txtName = new JTextField(String.format(TrialLiveWKB.messages.getString("UIClasses.class"), id));
		GridBagConstraints gbc_txtName = new GridBagConstraints();
		gbc_txtName.fill = GridBagConstraints.BOTH;
		gbc_txtName.insets = new Insets(0, 0, 5, 5);
		gbc_txtName.gridwidth = w + 2;
		gbc_txtName.gridx = w + 1;
		gbc_txtName.gridy = gy;
		add(txtName, gbc_txtName);

		// Short name falls back to the id as text when the class has none or only blanks, e.g. "3"
		// for class 3.
		txtShort = new JTextField(cc == null || cc.getShortName().isBlank() ? Integer.toString(id) : cc.getShortName());
		txtShort.setToolTipText(TrialLiveWKB.messages.getString("CCDialog.classShortTT"));
		GridBagConstraints gbc_txtShort = new GridBagConstraints();
		gbc_txtShort.fill = GridBagConstraints.BOTH;
		gbc_txtShort.insets = new Insets(0, 0, 5, 5);
		gbc_txtShort.gridwidth = w - 1;
		// Sits right of the name field: with w = 3 the name covers columns 4-8 and the short name
		// starts at column 9, spanning w - 1 = 2 columns.
		gbc_txtShort.gridx = 2 * w + 3;
		gbc_txtShort.gridy = gy;
		add(txtShort, gbc_txtShort);

		gy++;
		JLabel lblDescription = new JLabel(TrialLiveWKB.messages.getString("CCDialog.desc"));
		lblDescription.setToolTipText(TrialLiveWKB.messages.getString("CCDialog.descTT"));
		// The constraint objects are reused for later rows by changing only gridy; this works
		// because GridBagLayout keeps its own copy of the constraints on each add.
		gbc_lblName.gridy = gy;
		add(lblDescription, gbc_lblName);
		txtDescription = new JTextField("");
		gbc_txtName.gridy = gy;
		add(txtDescription, gbc_txtName);

		gy++;
		JLabel lblAgeRange = new JLabel(TrialLiveWKB.messages.getString("UIScoring.range"));
		lblAgeRange.setToolTipText(TrialLiveWKB.messages.getString("UIScoring.rangeTT"));
		gbc_lblName.gridy = gy;
		add(lblAgeRange, gbc_lblName);
		txtAgeRange = new JTextField("");
		gbc_txtName.gridy = gy;
		add(txtAgeRange, gbc_txtName);

		gy++;
		JLabel lblColor = new JLabel(TrialLiveWKB.messages.getString("CCDialog.color"));
		gbc_lblName.gridy = gy;
		add(lblColor, gbc_lblName);

		txtShowColor = new JTextField();
		txtShowColor.setBackground(TrialLiveStyling.getDefaultBackground());
		txtShowColor.setFocusable(false);
		txtShowColor.setEditable(false);
		gbc_txtShort.gridy = gy;
		add(txtShowColor, gbc_txtShort);

		String[] colors = { "", TrialLiveWKB.messages.getString("UIColors.blue"),
				TrialLiveWKB.messages.getString("UIColors.yellow"),
				TrialLiveWKB.messages.getString("UIColors.blackYellow"),
				TrialLiveWKB.messages.getString("UIColors.gold"), TrialLiveWKB.messages.getString("UIColors.silver"),
				TrialLiveWKB.messages.getString("UIColors.green"),
				TrialLiveWKB.messages.getString("UIColors.greenBlack"),
				TrialLiveWKB.messages.getString("UIColors.orange"), TrialLiveWKB.messages.getString("UIColors.pink"),
				TrialLiveWKB.messages.getString("UIColors.red"), TrialLiveWKB.messages.getString("UIColors.redBlack"),
				TrialLiveWKB.messages.getString("UIColors.black"),
				TrialLiveWKB.messages.getString("UIColors.blackWhite"),
				TrialLiveWKB.messages.getString("UIColors.white") };
		// Sorting keeps the empty entry first, since the empty string sorts before any other text;
		// that blank entry stands for "no color chosen".
		Arrays.sort(colors);
		choiceColor = new Choice();
		for (String s : colors) {
			choiceColor.add(s);
		}
		// lookupColor returns "" for an unknown code, which selects the blank entry.
		choiceColor.select(lookupColor(cc.getColor()));
		choiceColor.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				String t = ((Choice) e.getSource()).getSelectedItem();
				// A blank choice is passed as "no", which setColor does not recognise, so it
				// clears the swatch and stores "no".
				if (t.isEmpty())
					t = "no";
				setColor(t);
			}
		});

		gbc_txtName.gridwidth = w + 2;
		gbc_txtName.gridy = gy;
		add(choiceColor, gbc_txtName);

		// Every field below this row spans wr columns starting at column w + 1 (with w = 3 and wr
		// = 7, columns 4-10).
		gbc_txtName.gridwidth = wr;
		gy++;
		JLabel lblNoRanges = new JLabel(TrialLiveWKB.messages.getString("UIClasses.startNo"));
		lblNoRanges.setToolTipText(TrialLiveWKB.messages.getString("UIClasses.startNoTT"));
		gbc_lblName.gridy = gy;
		add(lblNoRanges, gbc_lblName);

		txtNoRanges = new JTextField("");
		txtNoRanges.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if ((e.getKeyCode() >= 48 && e.getKeyCode() < 58) // 0 - 9
						|| (e.getKeyCode() == 45) // -
						|| (e.getKeyCode() == 109) // -
						|| (e.getKeyCode() == 96) // num 0
						|| (e.getKeyCode() == 97) // num 1
						|| (e.getKeyCode() == 98) // num 2
						|| (e.getKeyCode() == 99) // num 3
						|| (e.getKeyCode() == 100) // num 4
						|| (e.getKeyCode() == 101) // num 5
						|| (e.getKeyCode() == 102) // num 6
						|| (e.getKeyCode() == 103) // num 7
						|| (e.getKeyCode() == 104) // num 8
				) {
				} else if (e.getKeyCode() == 8 || e.getKeyCode() == 127 || e.getKeyCode() == 37
						|| e.getKeyCode() == 38 || e.getKeyCode() == 39 || e.getKeyCode() == 40) {

				}
			}
		});
		gbc_txtName.gridy = gy;
		add(txtNoRanges, gbc_txtName);

		gy++;
		JCheckBox chkClone = new JCheckBox(TrialLiveWKB.messages.getString("CCDialog.clone"));
		// Cloning is offered only when classes exist and the first one is not this class, so there
		// may be an earlier class to copy.
		chkClone.setEnabled(TrialLiveWKB.competition.getCompetitionClasses().size() > 0
				&& TrialLiveWKB.competition.getCompetitionClasses().get(0).getId() != id);
		gbc_lblInfo.gridy = gy;
		add(chkClone, gbc_lblInfo);
		chkClone.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ArrayList<CompetitionClass> cis = TrialLiveWKB.competition.getCCManager().getCompetitionClasses();
				// The class being set up may not be in the list yet (first set-up at start), so
				// the first class decides whether there is an earlier one to copy from.
				if (cis.isEmpty() || cis.get(0).getId() >= id)
					return;
				// take the last class whose id is below this one
				CompetitionClass lastClass = null;
				// Takes the class just before the first one whose id is not below id; e.g. ids 1,
				// 2, 4 and id 3 give class 2. This relies on the list being ordered by id.
				for (int i = 0; i < cis.size() && cis.get(i).getId() < id; i++) {
					lastClass = cis.get(i);
				}
				// Copies only start, duration, lap count and sections; name, color, ranges and age
				// range stay as they are. It runs on every click of the box, whatever its new
				// state.
				txtStart.setText(lastClass.getStart());
				txtDuration.setText(lastClass.getDuration());
				// Lap choices hold "1" to "5", so lap count n is at index n - 1.
				choiceLaps.select(lastClass.getLapCount() - 1);
				for (int i = 0; i < Competition.MAX_SECTIONS; i++) {
					// setSelected fires no action event, so the sections array must be set here as
					// well; the "all" box is not updated. lastClass must have at least
					// MAX_SECTIONS entries.
					cba[i].setSelected(lastClass.getSections()[i]);
					sections[i] = lastClass.getSections()[i];
				}
			}
		});

		gy++;
		JLabel lblStartTime = new JLabel(TrialLiveWKB.messages.getString("CCDialog.startTime"));
		lblStartTime.setToolTipText(TrialLiveWKB.messages.getString("CCDialog.startTimeTT"));
		gbc_lblName.gridy = gy;
		add(lblStartTime, gbc_lblName);

		txtStart = new JTextField("");
		txtStart.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if ((e.getKeyCode() >= 48 && e.getKeyCode() < 58) // 0 - 9
						|| (e.getKeyCode() == KeyEvent.VK_COLON) || (e.getKeyCode() == 46) // :, .
						|| (e.getKeyCode() == 96) // num 0
						|| (e.getKeyCode() == 97) // num 1
						|| (e.getKeyCode() == 98) // num 2
						|| (e.getKeyCode() == 99) // num 3
						|| (e.getKeyCode() == 100) // num 4
						|| (e.getKeyCode() == 101) // num 5
						|| (e.getKeyCode() == 102) // num 6
						|| (e.getKeyCode() == 103) // num 7
						|| (e.getKeyCode() == 104) // num 8
				) {
				} else if (e.getKeyCode() == 8 || e.getKeyCode() == 127 || e.getKeyCode() == 37
						|| e.getKeyCode() == 38 || e.getKeyCode() == 39 || e.getKeyCode() == 40) {

				}
			}
		});
		gbc_txtName.gridy = gy;
		add(txtStart, gbc_txtName);

		gy++;
		JLabel lblDuration = new JLabel(TrialLiveWKB.messages.getString("CCDialog.maxTime"));
		lblDuration.setToolTipText(TrialLiveWKB.messages.getString("CCDialog.maxTimeTT"));
		gbc_lblName.gridy = gy;
		add(lblDuration, gbc_lblName);
		txtDuration = new JTextField("");
		txtDuration.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if ((e.getKeyCode() >= 48 && e.getKeyCode() < 58) // 0 - 9
						|| (e.getKeyCode() == KeyEvent.VK_COLON) || (e.getKeyCode() == 46) // :, .
						|| (e.getKeyCode() == 96) // num 0
						|| (e.getKeyCode() == 97) // num 1
						|| (e.getKeyCode() == 98) // num 2
						|| (e.getKeyCode() == 99) // num 3
						|| (e.getKeyCode() == 100) // num 4
						|| (e.getKeyCode() == 101) // num 5
						|| (e.getKeyCode() == 102) // num 6
						|| (e.getKeyCode() == 103) // num 7
						|| (e.getKeyCode() == 104) // num 8
				) {
				} else if (e.getKeyCode() == 8 || e.getKeyCode() == 127 || e.getKeyCode() == 37
						|| e.getKeyCode() == 38 || e.getKeyCode() == 39 || e.getKeyCode() == 40) {

				}
			}
		});
		gbc_txtName.gridy = gy;
		add(txtDuration, gbc_txtName);

		gy++;
		JLabel lblLaps = new JLabel(TrialLiveWKB.messages.getString("CCDialog.laps"));
		gbc_lblName.gridy = gy;
		add(lblLaps, gbc_lblName);

		choiceLaps = new Choice();
		// Offers lap counts 1 to 5; save stores selected index + 1.
		for (int i = 1; i < 6; i++) {
			choiceLaps.add(Integer.toString(i));
		}
		gbc_txtName.gridy = gy;
		add(choiceLaps, gbc_txtName);

		gy++;
		JLabel lblSections = new JLabel(TrialLiveWKB.messages.getString("CCDialog.sections"));
		gbc_lblName.gridy = gy;
		add(lblSections, gbc_lblName);

		gy++;
		GridBagConstraints gbc_cbAll = new GridBagConstraints();
		gbc_cbAll.anchor = GridBagConstraints.WEST;
		gbc_cbAll.insets = new Insets(0, 0, 5, 5);
		gbc_cbAll.gridy = gy;
		JCheckBox cbAll = new JCheckBox(TrialLiveWKB.messages.getString("CCDialog.all"));
		gbc_cbAll.gridx = 1;
		add(cbAll, gbc_cbAll);
		// Sets or clears every section box and every sections entry to the state of this box.
		cbAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBox icb = (JCheckBox) e.getSource();
				for (int i = 0; i < Competition.MAX_SECTIONS; i++) {
					cba[i].setSelected(icb.isSelected());
					sections[i] = icb.isSelected();
				}

			}
		});

		gy++;
		gbc_cbAll.gridy = gy;
		gbc_cbAll.gridwidth = 1;

		for (int i = 0; i < Competition.MAX_SECTIONS; i++) {
			// Wraps after ten boxes, so sections 1-10 fill one row and the rest go to the next;
			// gridx = 1 + i % 10 puts section 11 back at column 1.
			if (i == 10) {
				gy++;
			}
			JCheckBox cb = new JCheckBox("S" + (i + 1));
			// Tooltip shows the section's description when the competition defines that many
			// sections, otherwise it is empty.
			cb.setToolTipText(TrialLiveWKB.competition.getSections().size() > i
					? TrialLiveWKB.competition.getSections().get(i).description
					: "");
			cba[i] = cb;
			// The name carries the index the listener parses back, e.g. "S7" gives 7 - 1 = 6.
			cb.setName("S" + (i + 1));
			gbc_cbAll.gridx = (1 + i % 10);
			gbc_cbAll.gridy = gy;
			add(cb, gbc_cbAll);
			cb.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					JCheckBox cb = (JCheckBox) e.getSource();
					try {
						int sectionId = Integer.parseInt(cb.getName().substring(1)) - 1;
						sections[sectionId] = cb.isSelected();
						if (cb.isSelected()) {
							boolean allChecked = true;
							// Stops at the first unchecked box; the "all" box is ticked only when
							// all sections are checked, and any uncheck clears it.
							for (int i = 0; i < Competition.MAX_SECTIONS && allChecked; i++) {
								allChecked = allChecked && cba[i].isSelected();
							}
							cbAll.setSelected(allChecked);
						} else {
							cbAll.setSelected(false);
						}
					} catch (NumberFormatException ex) {
						TrialLiveUtil.logError("CompetitionClassDialog",
								"Konnte " + cb.getName().substring(1) + " nicht parsen", ex);
					}

				}
			});

		}

		gy++;

		// Skips one empty row so the buttons sit below the checkboxes.
		gy++;
		JButton btnSave = new JButton(TrialLiveWKB.messages.getString("Dialog.OK"));
		GridBagConstraints gbc_btnSave = new GridBagConstraints();
		gbc_btnSave.insets = new Insets(0, 0, 5, 5);
		gbc_btnSave.fill = GridBagConstraints.BOTH;
		gbc_btnSave.gridwidth = 2;
		gbc_btnSave.gridx = 2;
		gbc_btnSave.gridy = gy;
		add(btnSave, gbc_btnSave);
		// Checks run in this order and the first failure shows a message and keeps the dialog
		// open: name, color, start time, duration, age range, number ranges.
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (txtName.getText().isEmpty()) {
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("CCDialog.assignName"),
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					return; // OK, we'll accept an empty short name
				}
				// check if color is selected
				if (choiceColor.getSelectedItem().length() == 0) {
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("CCDialog.assignColor"),
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// An empty start is allowed; otherwise hours 0-23 and minutes 00-59 joined by ':'
				// or '.', e.g. "9.30" or "09:30" pass and "24:00" fails.
				if (!txtStart.getText().isEmpty() && !txtStart.getText()
						.matches("^([01]?[0-9]|2[0-3])([.:][0-5][0-9])$")) {
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("UIClasses.startTime"),
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Duration uses the same hour pattern as start time, so it cannot exceed 23:59.
				if (!txtDuration.getText().isEmpty() && !txtDuration.getText()
						.matches("^(([01]?[0-9]|2[0-3])[.:][0-5][0-9])$")) {
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("UICompetition.correctTime"),
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				// String.matches must cover the whole text, so one of three forms must match all
				// of it: "8-12" or "-12", "40-" or "40+", or "8,10".
				if (txtAgeRange.getText().length() > 0 && !txtAgeRange.getText().matches(
						"^([0-9]*-[1-9][0-9]*)|([1-9][0-9]*[-+])|([1-9][0-9]*,[1-9][0-9]*)$")) {
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("CCDialog.errAgerange"),
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				if (txtNoRanges.getText().length() > 0) {
					// Only positive numbers without leading zeros, as comma-separated from-to
					// pairs, e.g. "1-20,21-40".
					if (!txtNoRanges.getText().matches("^([1-9][0-9]*)-([1-9][0-9]*)(,([1-9][0-9]*)-([1-9][0-9]*))*$")) {
						JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("CCDialog.errNumber"),
								TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
						return;
					} else {
						int from = 0, to = 0, toBefore = 0;
						try {
							String[] fromTo = txtNoRanges.getText().split(",");
							for (int i = 0; i < fromTo.length; i++) {
								String[] r = fromTo[i].split("-");
								if (r[0] != null && r[0].length() > 0) {
									from = Integer.parseInt(r[0]);
								}
								if (r[1] != null && r[1].length() > 0) {
									to = Integer.parseInt(r[1]);
								}
								// Each pair needs to >= from ("20-10" fails); from == to is
								// accepted.
								if (from == 0 || to == 0 || (to < from)) {
									JOptionPane.showMessageDialog(frame,
											TrialLiveWKB.messages.getString("Dialog.errNumbers"),
											TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
									return;
								} else if (i > 0 && (toBefore > from)) {
									JOptionPane.showMessageDialog(frame,
											TrialLiveWKB.messages.getString("CCDialog.errRanges"),
											TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
									return;
								}
								toBefore = to;
							}
						} catch (NumberFormatException ex) {
							// A number too large for int lands here: it is logged and saving goes
							// on with the text as typed.
							TrialLiveUtil.logError("CompetitionClassDialog",
									"Konnte " + txtNoRanges.getText() + " nicht parsen", ex);
						}
					}
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < sections.length; i++) {
					sb.append((sections[i] ? 1 : 0) + ",");
				}

				// Times are stored with ':' only, so "9.30" becomes "9:30".
				cc.update(txtName.getText(), txtShort.getText(), txtDescription.getText(), txtAgeRange.getText(),
						txtNoRanges.getText(), choiceLaps.getSelectedIndex() + 1,
						txtStart.getText().replace(".", ":"), txtDuration.getText().replace(".", ":"), color, sections);

				// Existing classes are updated, new ones are added.
				if (_doUpdate) {
					DBHandler.updateCompetitionClass(cc);
				} else {
					DBHandler.addCompetitionClass(cc);
				}

				// Done after the database write so that sendData and sendJson work on the saved
				// class.
				TrialLiveWKB.competition.getCCManager().sendData();
				TrialLiveWKB.competition.getCCManager().sendJson();
				TrialLiveWKB.competition.setLayout(false);
				frame.dispose();
			}
		});

		if (_doUpdate) {
			JButton btnDelete = new JButton(TrialLiveWKB.messages.getString("Dialog.delete"));
			// Delete sits three columns right of OK, at column 5; cancel below is at column 8.
			gbc_btnSave.gridx += 3;
			add(btnDelete, gbc_btnSave);
			btnDelete.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A class with participants needs a confirmation showing their count before
					// anything is removed.
					int n = cc.getParticipantIds().size();
					if (n > 0) {
						int choice = JOptionPane.showConfirmDialog(frame,
								String.format(TrialLiveWKB.messages.getString("CCDialog.delConfirm"), n)
										+ System.lineSeparator(),
								TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
						// 0 is JOptionPane.YES_OPTION; No or closing the box cancels the delete.
						if (choice != 0)
							return;
						// Each participant in the class has its class reset before the class
						// itself is deleted.
						for (int j = 0; j < n; j++) {
							TrialLiveWKB.competition.getParticipantMgr()
									.getParticipant(cc.getParticipantIds().get(j)).resetClass();
						}
					}

					// Removed from the database first, then from the class manager, then the
					// classes tab is refreshed.
					DBHandler.deleteCompetitionClass(cc);

					TrialLiveWKB.competition.getCCManager().removeCC(cc.getId());

					TrialLiveWKB.classesTab.updateData();

					frame.dispose();
				}

			});
		}

		JButton btnCancel = new JButton(TrialLiveWKB.messages.getString("Dialog.cancel"));
		gbc_btnSave.gridx = 8;
		add(btnCancel, gbc_btnSave);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Closes without saving; since cc is changed only on save, it keeps its earlier
				// values.
				frame.dispose();
			}

		});

	}

	/**
	 * Turns a stored short code into its localized color name, the reverse of setColor; each of
	 * the 14 codes has one name in the colors list.
	 */
	private String lookupColor(String c) {
		String ret = "";
		if (c.equals("blu"))
			ret = TrialLiveWKB.messages.getString("UIColors.blue");
		else if (c.equals("ye"))
			ret = TrialLiveWKB.messages.getString("UIColors.yellow");
		else if (c.equals("by"))
			ret = TrialLiveWKB.messages.getString("UIColors.blackYellow");
		else if (c.equals("go"))
			ret = TrialLiveWKB.messages.getString("UIColors.gold");
		else if (c.equals("gr"))
			ret = TrialLiveWKB.messages.getString("UIColors.green");
		else if (c.equals("gb"))
			ret = TrialLiveWKB.messages.getString("UIColors.greenBlack");
		else if (c.equals("pi"))
			ret = TrialLiveWKB.messages.getString("UIColors.pink");
		else if (c.equals("or"))
			ret = TrialLiveWKB.messages.getString("UIColors.orange");
		else if (c.equals("rb"))
			ret = TrialLiveWKB.messages.getString("UIColors.redBlack");
		else if (c.equals("re"))
			ret = TrialLiveWKB.messages.getString("UIColors.red");
		else if (c.equals("bla"))
			ret = TrialLiveWKB.messages.getString("UIColors.black");
		else if (c.equals("bw"))
			ret = TrialLiveWKB.messages.getString("UIColors.blackWhite");
		else if (c.equals("wh"))
			ret = TrialLiveWKB.messages.getString("UIColors.white");
		else if (c.equals("si"))
			ret = TrialLiveWKB.messages.getString("UIColors.silver");
		// Unknown codes give "", which matches the blank entry in the color choice.
		return ret;
	}

	/**
	 * Copies cc's stored values into the widgets and into the working sections array; the short
	 * name and color choice were already set in initialize.
	 */
	public void loadData() {
		txtName.setText(cc.getName());
		txtDescription.setText(cc.getDescription());
		// Only a time with two colons loses its last part, so "09:30:00" shows as "09:30", while
		// "9:30" or an empty start is shown as is.
		if (!cc.getStart().isBlank() && cc.getStart().indexOf(":") != cc.getStart().lastIndexOf(":")) {
			txtStart.setText(cc.getStart().substring(0, cc.getStart().lastIndexOf(":")));
		} else {
			txtStart.setText(cc.getStart());
		}
		txtDuration.setText(cc.getDuration());
		txtNoRanges.setText(cc.getRanges());
		txtAgeRange.setText(cc.getAgeRange());
		// Expects a lap count of 1 to 5, the range the choice holds.
		choiceLaps.select(cc.getLapCount() - 1);
		// Copies as many sections as cc stores, which must not be more than MAX_SECTIONS; the loop
		// below clears the rest.
		for (int i = 0; i < cc.getSections().length; i++) {
			cba[i].setSelected(cc.getSections()[i]);
			sections[i] = cc.getSections()[i];
		}
		for (int i = cc.getSections().length; i < Competition.MAX_SECTIONS; i++) {
			cba[i].setSelected(false);
			sections[i] = false;
		}
		color = cc.getColor();
		// The color was selected in initialize; setColor turns that entry back into a code and
		// paints the swatch, replacing the value just taken from cc.
		setColor(choiceColor.getSelectedItem());
	}

	/**
	 * Maps a localized color name to its short code and paints the swatch; names are compared with
	 * the same message keys the choice list uses.
	 */
	private void setColor(String c) {
		LineBorder lb = new LineBorder(Color.darkGray, 1);
		// Resets to a thin gray border first, so a thick border left by a two-tone color does not
		// carry over.
		txtShowColor.setBorder(lb);
		if (c.equals(TrialLiveWKB.messages.getString("UIColors.blue"))) {
			color = "blu";
			txtShowColor.setBackground(TrialLiveStyling.defaultBlue);
		} else if (c.equals(TrialLiveWKB.messages.getString("UIColors.green"))) {
			color = "gr";
			txtShowColor.setBackground(TrialLiveStyling.defaultGreen);
		} else if (c.equals(TrialLiveWKB.messages.getString("UIColors.yellow"))) {
			color = "ye";
			txtShowColor.setBackground(TrialLiveStyling.defaultYellow);
		} else if (c.equals(TrialLiveWKB.messages.getString("UIColors.gold"))) {
			color = "go";
			txtShowColor.setBackground(TrialLiveStyling.defaultGold);
		} else if (c.equals(TrialLiveWKB.messages.getString("UIColors.red"))) {
			color = "re";
			txtShowColor.setBackground(TrialLiveStyling.defaultRed);
		} else if (c.equals(TrialLiveWKB.messages.getString("UIColors.redBlack"))) {
			color = "rb";
			txtShowColor.setBackground(TrialLiveStyling.defaultRed);
		} else if (c.equals(TrialLiveWKB.messages.getString("UIColors.pink"))) {
			color = "pi";
			txtShowColor.setBackground(TrialLiveStyling.defaultPink);
		} else if (c.equals(TrialLiveWKB.messages.getString("UIColors.orange"))) {
			color = "or";
			txtShowColor.setBackground(TrialLiveStyling.defaultOrange);
		} else if (c.equals(TrialLiveWKB.messages.getString("UIColors.black"))) {
			color = "bla";
			txtShowColor.setBackground(Color.BLACK);
		} else if (c.equals(TrialLiveWKB.messages.getString("UIColors.white"))) {
			color = "wh";
			txtShowColor.setBackground(Color.WHITE);
		} else if (c.equals(TrialLiveWKB.messages.getString("UIColors.blackWhite"))) {
			color = "bw";
			txtShowColor.setBackground(Color.WHITE);
			// Two-tone colors show the first color as background and the second as a 3-pixel
			// border.
			lb = new LineBorder(Color.BLACK, 3);
			txtShowColor.setBorder(lb);
		} else if (c.equals(TrialLiveWKB.messages.getString("UIColors.blackYellow"))) {
			color = "by";
			txtShowColor.setBackground(TrialLiveStyling.defaultYellow);
			lb = new LineBorder(Color.BLACK, 3);
			txtShowColor.setBorder(lb);
		} else if (c.equals(TrialLiveWKB.messages.getString("UIColors.greenBlack"))) {
			color = "gb";
			txtShowColor.setBackground(Color.BLACK);
			lb = new LineBorder(Color.GREEN, 3);
			txtShowColor.setBorder(lb);
		} else if (c.equals(TrialLiveWKB.messages.getString("UIColors.silver"))) {
			color = "si";
			txtShowColor.setBackground(Color.LIGHT_GRAY);
		} else {
			// unrecognized default ... might occur when strange string in db
			txtShowColor.setBackground(TrialLiveStyling.getDefaultBackground());
			// The else branch covers a blank choice, "no" and any code not listed above, so the
			// stored color becomes "no".
			color = "no";
		}
	}

}
