/*
 * Builds a panel of check boxes for choosing which participant-table columns are shown, seeded
 * from a visibility array and written back to the owning tab on OK. The constructor stores the
 * frame, the parent tab and the array, lays out the controls in initialize(), then configures the
 * host frame. Each field box clears the All and None boxes when clicked, and All and None set or
 * clear every field box. OK builds a fresh array from the box states, passes it to
 * parent.showColumns and disposes the frame, while Cancel only disposes it.
 */
package de.bellerel.triallivewkb;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Row i of fieldsInd pairs a value in [i][0], passed through untouched, with a visibility flag in
 * [i][1] where 1 means shown; row i drives check box chckbxFeld(i+2).
 */
class FieldVisibilityDialog extends JPanel {

	private static final long serialVersionUID = -3684951136429961437L;
	JFrame frame;
	private UIParticipantsTab parent;
	/**
	 * Only read here; OK copies its first column into a new array, so the caller's array keeps its
	 * old flags.
	 */
	private int[][] fieldsInd;

	/**
	 * Create the panel.
	 */
	FieldVisibilityDialog(JFrame frame, final UIParticipantsTab parent,
			int[][] fieldsInd) {
		super(new GridBagLayout());
		this.frame = frame;
		this.parent = parent;
		this.fieldsInd = fieldsInd;

		// Replaces the layout given to super with a configured GridBagLayout, so the super
		// argument only holds until this call.
		initialize();

		// Exempts the frame from blocking by application-modal dialogs and keeps it above other
		// windows, so it stays usable while such a dialog is open.
		frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		frame.setAlwaysOnTop(true);
		frame.setSize(new Dimension(820, 360));
	}

	private void initialize() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Columns 0 and 5 are 10-pixel margins, column 1 holds the title, All and None, and
		// columns 2 to 4 hold the field boxes; rows 0 and 9 are margins and rows 1 to 8 are 34
		// pixels high.
		gridBagLayout.columnWidths = new int[] { 10, 200, 200, 200, 200, 10 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 1.0 };
		gridBagLayout.rowHeights = new int[] { 10, 34, 34, 34, 34, 34, 34, 34,
				34, 10 };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0 };
		this.setLayout(gridBagLayout);

		JLabel lblFeldauswahl = new JLabel(TrialLiveWKB.messages
				.getString("FieldVisibilityDialog.title"));

		// This one constraints object is reused for the title, All, None and every field box by
		// moving gridx and gridy between add calls, which works because GridBagLayout copies the
		// constraints on add; its gridwidth of 4 stays set for all of them.
		GridBagConstraints gbc_lblNewLabel_2 = new GridBagConstraints();
		gbc_lblNewLabel_2.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel_2.insets = new Insets(0, 0, 5, 5);
		gbc_lblNewLabel_2.gridwidth = 4;
		gbc_lblNewLabel_2.gridx = 1;
		gbc_lblNewLabel_2.gridy = 1;
		add(lblFeldauswahl, gbc_lblNewLabel_2);

		final JCheckBox chckbxAlle = new JCheckBox(
				TrialLiveWKB.messages.getString("CCDialog.all"));
		chckbxAlle.setFont(TrialLiveStyling.defaultFont);
		gbc_lblNewLabel_2.gridy++;
		add(chckbxAlle, gbc_lblNewLabel_2);

		final JCheckBox chckbxKeine = new JCheckBox(
				TrialLiveWKB.messages.getString("FieldVisibilityDialog.none"));
		chckbxKeine.setFont(TrialLiveStyling.defaultFont);
		gbc_lblNewLabel_2.gridy++;
		add(chckbxKeine, gbc_lblNewLabel_2);

		// Field boxes fill columns 2 to 4, four per column in rows 2 to 5, and each column
		// restarts at gridy 2; column 2 holds chckbxFeld2 in row 2 through chckbxFeld5 in row 5.
		gbc_lblNewLabel_2.gridx++;

		final JCheckBox chckbxFeld2 = new JCheckBox(
				String.format(
						TrialLiveWKB.messages.getString("UIParticipants.u18"),
						DBHandler.getIntSetting("adultage")));
		chckbxFeld2.setFont(TrialLiveStyling.defaultFont);
		// A box starts checked only when the flag is exactly 1; any other value, such as 0 or 2,
		// shows it unchecked.
		chckbxFeld2.setSelected(fieldsInd[0][1] == 1);

		gbc_lblNewLabel_2.gridy = 2;
		add(chckbxFeld2, gbc_lblNewLabel_2);
		// A manual change to any field box clears both All and None, since the selection no longer
		// matches either shortcut; the same listener is attached to every field box.
		chckbxFeld2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxAlle.setSelected(false);
				chckbxKeine.setSelected(false);
			}
		});
		// The label depends on the competition type: a bike trial uses the uciid message key,
		// otherwise the licenseType key.
		final JCheckBox chckbxFeld3 = new JCheckBox(TrialLiveWKB.messages
				.getString((TrialLiveWKB.competition.isBikeTrial() ? "UIParticipants.uciid"
						: "UIParticipants.licenseType")));
		chckbxFeld3.setFont(TrialLiveStyling.defaultFont);
		chckbxFeld3.setSelected(fieldsInd[1][1] == 1);

		gbc_lblNewLabel_2.gridy++;
		add(chckbxFeld3, gbc_lblNewLabel_2);
		chckbxFeld3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxAlle.setSelected(false);
				chckbxKeine.setSelected(false);
			}
		});
		final JCheckBox chckbxFeld4 = new JCheckBox(TrialLiveWKB.messages
				.getString("UIParticipants.license"));
		chckbxFeld4.setFont(TrialLiveStyling.defaultFont);
		chckbxFeld4.setSelected(fieldsInd[2][1] == 1);

		gbc_lblNewLabel_2.gridy++;
		add(chckbxFeld4, gbc_lblNewLabel_2);
		chckbxFeld4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxAlle.setSelected(false);
				chckbxKeine.setSelected(false);
			}
		});
		final JCheckBox chckbxFeld5 = new JCheckBox(
				TrialLiveWKB.messages.getString("PDialog.signed"));
		chckbxFeld5.setFont(TrialLiveStyling.defaultFont);
		chckbxFeld5.setSelected(fieldsInd[3][1] == 1);

		gbc_lblNewLabel_2.gridy++;
		add(chckbxFeld5, gbc_lblNewLabel_2);
		chckbxFeld5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxAlle.setSelected(false);
				chckbxKeine.setSelected(false);
			}
		});
		gbc_lblNewLabel_2.gridx++;

		final JCheckBox chckbxFeld6 = new JCheckBox(TrialLiveWKB.messages
				.getString("UIParticipants.payment"));
		chckbxFeld6.setFont(TrialLiveStyling.defaultFont);
		chckbxFeld6.setSelected(fieldsInd[4][1] == 1);

		gbc_lblNewLabel_2.gridy = 2;
		add(chckbxFeld6, gbc_lblNewLabel_2);
		chckbxFeld6.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxAlle.setSelected(false);
				chckbxKeine.setSelected(false);
			}
		});
		final JCheckBox chckbxFeld7 = new JCheckBox(TrialLiveWKB.messages
				.getString("UIParticipants.paid"));
		chckbxFeld7.setFont(TrialLiveStyling.defaultFont);
		chckbxFeld7.setSelected(fieldsInd[5][1] == 1);

		gbc_lblNewLabel_2.gridy++;
		add(chckbxFeld7, gbc_lblNewLabel_2);
		chckbxFeld7.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxAlle.setSelected(false);
				chckbxKeine.setSelected(false);
			}
		});
		final JCheckBox chckbxFeld8 = new JCheckBox(TrialLiveWKB.messages
				.getString("UIParticipants.paidlate"));
		chckbxFeld8.setFont(TrialLiveStyling.defaultFont);
		chckbxFeld8.setSelected(fieldsInd[6][1] == 1);

		gbc_lblNewLabel_2.gridy++;
		add(chckbxFeld8, gbc_lblNewLabel_2);
		chckbxFeld8.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxAlle.setSelected(false);
				chckbxKeine.setSelected(false);
			}
		});
		final JCheckBox chckbxFeld9 = new JCheckBox(TrialLiveWKB.messages
				.getString("UIParticipants.club"));
		chckbxFeld9.setFont(TrialLiveStyling.defaultFont);
		chckbxFeld9.setSelected(fieldsInd[7][1] == 1);

		gbc_lblNewLabel_2.gridy++;
		add(chckbxFeld9, gbc_lblNewLabel_2);
		chckbxFeld9.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxAlle.setSelected(false);
				chckbxKeine.setSelected(false);
			}
		});
		gbc_lblNewLabel_2.gridx++;

		final JCheckBox chckbxFeld10 = new JCheckBox(
				TrialLiveWKB.messages.getString("PDialog.minder"));
		chckbxFeld10.setFont(TrialLiveStyling.defaultFont);
		chckbxFeld10.setSelected(fieldsInd[8][1] == 1);

		gbc_lblNewLabel_2.gridy = 2;
		add(chckbxFeld10, gbc_lblNewLabel_2);
		chckbxFeld10.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxAlle.setSelected(false);
				chckbxKeine.setSelected(false);
			}
		});
		final JCheckBox chckbxFeld11 = new JCheckBox(
				TrialLiveWKB.messages.getString("PDialog.team"));
		chckbxFeld11.setFont(TrialLiveStyling.defaultFont);
		chckbxFeld11.setSelected(fieldsInd[9][1] == 1);

		gbc_lblNewLabel_2.gridy++;
		add(chckbxFeld11, gbc_lblNewLabel_2);
		chckbxFeld11.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxAlle.setSelected(false);
				chckbxKeine.setSelected(false);
			}
		});
		// As with chckbxFeld3, the competition type picks the label: the ca key for a bike trial,
		// the referrer key otherwise.
		final JCheckBox chckbxFeld12 = new JCheckBox(
				TrialLiveWKB.competition.isBikeTrial() ? TrialLiveWKB.messages
						.getString("UIParticipants.ca") : TrialLiveWKB.messages
						.getString("PDialog.referrer"));
		chckbxFeld12.setFont(TrialLiveStyling.defaultFont);
		chckbxFeld12.setSelected(fieldsInd[10][1] == 1);

		gbc_lblNewLabel_2.gridy++;
		add(chckbxFeld12, gbc_lblNewLabel_2);
		chckbxFeld12.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxAlle.setSelected(false);
				chckbxKeine.setSelected(false);
			}
		});
		final JCheckBox chckbxFeld13 = new JCheckBox(
				TrialLiveWKB.messages.getString("STDialog.start"));
		chckbxFeld13.setFont(TrialLiveStyling.defaultFont);
		chckbxFeld13.setSelected(fieldsInd[11][1] == 1);

		gbc_lblNewLabel_2.gridy++;
		add(chckbxFeld13, gbc_lblNewLabel_2);
		chckbxFeld13.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxAlle.setSelected(false);
				chckbxKeine.setSelected(false);
			}
		});
		JButton btnOK = new JButton(
				TrialLiveWKB.messages.getString("Dialog.OK"));

		GridBagConstraints gbc_btnOK = new GridBagConstraints();
		gbc_btnOK.insets = new Insets(0, 0, 5, 5);
		gbc_btnOK.fill = GridBagConstraints.BOTH;
		gbc_btnOK.gridx = 2;
		// OK sits in column 2 of row 8, below the last field row; Cancel reuses these constraints
		// moved to column 3.
		gbc_btnOK.gridy = 8;
		add(btnOK, gbc_btnOK);
		chckbxAlle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Only checking All acts: it checks every field box and clears None, while
				// unchecking All leaves the field boxes as they are.
				if (chckbxAlle.isSelected()) {
					chckbxFeld2.setSelected(true);
					chckbxFeld3.setSelected(true);
					chckbxFeld4.setSelected(true);
					chckbxFeld5.setSelected(true);
					chckbxFeld6.setSelected(true);
					chckbxFeld7.setSelected(true);
					chckbxFeld8.setSelected(true);
					chckbxFeld9.setSelected(true);
					chckbxFeld10.setSelected(true);
					chckbxFeld11.setSelected(true);
					chckbxFeld12.setSelected(true);
					chckbxFeld13.setSelected(true);
					chckbxKeine.setSelected(false);
				}

			}
		});
		chckbxKeine.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Mirrors the All handler: checking None clears every field box and All, and
				// unchecking it changes nothing.
				if (chckbxKeine.isSelected()) {
					chckbxFeld2.setSelected(false);
					chckbxFeld3.setSelected(false);
					chckbxFeld4.setSelected(false);
					chckbxFeld5.setSelected(false);
					chckbxFeld6.setSelected(false);
					chckbxFeld7.setSelected(false);
					chckbxFeld8.setSelected(false);
					chckbxFeld9.setSelected(false);
					chckbxFeld10.setSelected(false);
					chckbxFeld11.setSelected(false);
					chckbxFeld12.setSelected(false);
					chckbxFeld13.setSelected(false);
					chckbxAlle.setSelected(false);
				}

			}
		});
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Builds a new 20-row array instead of editing fieldsInd; the loop reads
				// fieldsInd[0] to fieldsInd[19], so the array passed in needs at least 20 rows or
				// pressing OK throws ArrayIndexOutOfBoundsException.
				int[][] newFieldsInd = new int[20][2];
				for (int i = 0; i < newFieldsInd.length; i++) {
					newFieldsInd[i][0] = fieldsInd[i][0];
				}
				// Only rows 0 to 11 get flags from the boxes, and rows 12 to 19 keep the default
				// 0. Example: with only chckbxFeld9 checked, newFieldsInd[7][1] is 1 and every
				// other flag is 0.
				newFieldsInd[0][1] = chckbxFeld2.isSelected() ? 1 : 0;
				newFieldsInd[1][1] = chckbxFeld3.isSelected() ? 1 : 0;
				newFieldsInd[2][1] = chckbxFeld4.isSelected() ? 1 : 0;
				newFieldsInd[3][1] = chckbxFeld5.isSelected() ? 1 : 0;
				newFieldsInd[4][1] = chckbxFeld6.isSelected() ? 1 : 0;
				newFieldsInd[5][1] = chckbxFeld7.isSelected() ? 1 : 0;
				newFieldsInd[6][1] = chckbxFeld8.isSelected() ? 1 : 0;
				newFieldsInd[7][1] = chckbxFeld9.isSelected() ? 1 : 0;
				newFieldsInd[8][1] = chckbxFeld10.isSelected() ? 1 : 0;
				newFieldsInd[9][1] = chckbxFeld11.isSelected() ? 1 : 0;
				newFieldsInd[10][1] = chckbxFeld12.isSelected() ? 1 : 0;
				newFieldsInd[11][1] = chckbxFeld13.isSelected() ? 1 : 0;
				// The parent applies the new flags before the frame is disposed.
				parent.showColumns(newFieldsInd);
				frame.dispose();
			}
		});

		JButton btnCancel = new JButton(TrialLiveWKB.messages
				.getString("Dialog.cancel"));
		gbc_btnOK.gridx = 3;
		add(btnCancel, gbc_btnOK);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes without calling the parent, so the table's columns stay as they were.
				frame.dispose();
			}
		});

	}
}
