/*
 * Builds and runs the tab where section results are entered. On the first show it lays out a grid
 * of controls. On every show it refreshes the per-class counts of starters still out and clears
 * the entry fields. Typing a start number looks the starter up, colours the number by status and
 * shows points, penalties, finish times and score counts; Enter builds one row of section fields
 * per lap inside a scroll pane, which a save button writes back into the starter's results. Shared
 * state lives in fields: resultFields and txtLapFaultOrGate are rebuilt by each setSectionEntry
 * call, and updateSums and updateTotal recompute lap sums, score counts and the penalised total
 * from the text of those fields.
 */
package de.bellerel.triallivewkb;

import java.awt.Choice;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

/**
 * The tab for entering the section results.
 */
class UIEntryTab {

	/**
	 * Stays null until initializeUI has built the controls. The componentShown handler treats null
	 * as the signal to build them, so the build happens once, on the first show. It holds the HTML
	 * help text that setDescription writes.
	 */
	private JTextPane txtEntryInfo = null;

	/** The pane entry. */
	JPanel panelEntry;

	/** The text field class. */
	private JTextField txtClass;

	/** The text field participant. */
	private JTextField txtDriverName;

	/** The text field time penalty. */
	private JTextField txtTimePenalty;

	/**
	 * Lap-one controls: this label, lblStartL1, lblTimeL1, txtTimePenaltyL1, txtTimeL1, txtEndByL1
	 * and lblTimeNeededL1 are shown or hidden together by initValues from
	 * TrialLiveWKB.lap1Penalty. A new lap-one control would need adding to that list too.
	 */
	private JLabel lblTPL1;
	private JLabel lblStartL1;

	private JLabel lblTimeL1;
	private JTextField txtTimePenaltyL1;
	/**
	 * Finish time of the whole run. It stays read-only and unfocusable until a lookup finds the
	 * starter far enough along with a finish-by time present. Clicking it opens the lap rows and
	 * prompts for the time through updateFinishTime.
	 */
	private JTextField txtTime;
	private JTextField txtTimeL1;

	/**
	 * Free penalty points. initDriverValues disables the field and opening a starter with Enter
	 * enables it. On focus loss its value is stored in the results and saved.
	 */
	private JTextField txtPenaltyPoints;

	/**
	 * Sum of the lap sums as a whole number. It is read-only and rewritten by updateTotal, and
	 * briefly by addPoints.
	 */
	private JTextField txtPoints;
	/**
	 * Out reason picker. Index 0 is blank, indexes 1 up to the second-last map to
	 * OutReason.valueOf(index), and the extra last entry resets the choice to blank.
	 */
	private Choice choiceOut;
	/**
	 * Corrected-rank picker. Its selected index is stored as the starter's corrected rank.
	 */
	private Choice choicePlayoff;

	private JLabel lblPlayoff;
	
	

	/** The labels class e1, e2, ... */
	private JLabel[] lblClasses;


	/** The text fields with the count of unfinished starters per class. */
	private JTextField[] txtNotFinishedCnt;

	/** The text field total of unfinished starters. */
	private JTextField txtNotFinishedTotal;

	/**
	 * Holds the header row, one panel per lap and the save button. setSectionEntry clears and
	 * refills it, and the save handler finds lap panels here by component index.
	 */
	private JPanel panelResultsEntry;

	/** The text field start number. */
	private JTextField txtDriverNo;

	/** The text field total points. */
	private JTextField txtTotalPoints;

	/** The table of results. */
	private JTextField[][] resultFields;
	/**
	 * Per lap, the score-count fields of that lap row, indexed like txtFaultOrGate. Entries left
	 * out of the layout still exist, so updateSums can write to every one.
	 */
	private JTextField[][] txtLapFaultOrGate;
	/**
	 * Score counts over the laps summed by updateSums. A field is created for every index,
	 * although the normal-trial layout leaves some out.
	 */
	private JTextField[] txtFaultOrGate;

	/** The button save. */
	private JButton btnSave;

	/** The last entered result value. */
	private int lastValEntered = 0;

	/**
	 * Kept as a field so the help button can change rowHeights[4] at run time.
	 */
	private GridBagLayout gbl_panelConf;

	/**
	 * Finish-by times of the run and of lap one. A non-empty value is one of the conditions for
	 * making the matching finish time field editable.
	 */
	private JTextField txtEndBy;
	private JTextField txtEndByL1;
	
	/**
	 * Score written for a missed section. initValues loads it from the "missedsection" setting on
	 * each show, and the section key handler turns it negative in a bike trial.
	 */
	private int missedPenalty;

	/**
	 * Show the time needed, prefixed with "=> ", or nothing when that is blank.
	 */
	private JLabel lblTimeNeededL1;
	private JLabel lblTimeNeeded;
	/**
	 * The visibility of this label and of the download and prepare-finalists buttons is decided by
	 * updateNotFinishedCounts.
	 */
	private JLabel lblCompetitionFinished;
	private JButton btnDownloadResults;
	/**
	 * When ticked, addLapPanel prefills the open lap from p.getLapResults, and the download button
	 * may be offered.
	 */
	private JCheckBox cbUseMobileInput;
	private JButton btnPrepFinalists;

	/**
	 * Instantiates a new Entry Pane.
	 */
	UIEntryTab() {

		// Only the empty panel and its grid are built here. The controls depend on the
		// competition's classes and are created on the first show.
		panelEntry = new JPanel();
		panelEntry.addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent e) {
			}

			public void componentMoved(ComponentEvent e) {
			}

			public void componentResized(ComponentEvent e) {
			}

			public void componentShown(ComponentEvent e) {
				// Build once, then refresh on every show. initializeUI must come first because
				// every other method writes to the controls it creates.
				if (txtEntryInfo == null) {
					initializeUI();
				}
				// initValues has to run before setDescription because it loads missedPenalty,
				// which the help text formats.
				initValues();
				setDescription();
			}
		});

		gbl_panelConf = new GridBagLayout();
		// Twelve rows, indexed by the lineCnt values in initializeUI. Row 1 holds the on-route
		// title and mobile checkbox, 2 the per-class counts, 3 the title, help and action buttons,
		// and 4 the help text, the only height the help button changes. Rows 5 to 9 hold the
		// starter's data, 10 the section caption and 11 the scroll pane with the lap rows, which
		// alone takes extra height.
		gbl_panelConf.rowHeights = new int[] { 10, 34, 60, 34, 120, 34, 34, 34, 34, 34, 34, 400 };
		gbl_panelConf.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0 };
		// Fourteen columns. Column 0 is a 10-pixel margin, controls start at column 1, and column
		// 12, the only one with weight, absorbs extra width.
		gbl_panelConf.columnWidths = new int[] { 10, 100, 100, 100, 50, 50, 50, 50, 50, 50, 50, 100, 100, 100 };
		gbl_panelConf.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0,
				0.0 };
		panelEntry.setLayout(gbl_panelConf);
		TrialLiveStyling.setUIFont();
	}

	private void setDescription() {
		// The help text has the general info, a missed-section line formatted with missedPenalty,
		// the second info line and the colour key of the start number field. The value is negated
		// for a bike trial, matching the negative value the section keys enter there.
		String info = "<html>" + TrialLiveWKB.messages.getString("UIEntry.info1") + "<br>"
				+ (TrialLiveWKB.competition.isBikeTrial()
						? String.format(TrialLiveWKB.messages.getString("UIEntry.infoFt"), -1 * missedPenalty) + "<br>"
						: String.format(TrialLiveWKB.messages.getString("UIEntry.infoMt"), missedPenalty) + "<br>")
				+ TrialLiveWKB.messages.getString("UIEntry.info2") + "<br>"
				+ TrialLiveWKB.messages.getString("UIEntry.colorCode")
				+ "<span style=\"background-color:#FF4E4E;color: white\">"
				+ TrialLiveWKB.messages.getString("UIColors.red").toLowerCase() + "</span>: "
				+ TrialLiveWKB.messages.getString("UIEntry.infoRed") + " - <span style=\"background-color:#FFFE4E\">"
				+ TrialLiveWKB.messages.getString("UIColors.yellow").toLowerCase() + "</span>: "
				+ TrialLiveWKB.messages.getString("UIEntry.infoYellow")
				+ " - <span style=\"background-color:#008000;color: white\">"
				+ TrialLiveWKB.messages.getString("UIColors.green").toLowerCase() + "</span>: "
				+ TrialLiveWKB.messages.getString("UIEntry.infoGreen") + "</html>";
		// Needs txtEntryInfo from initializeUI.
		txtEntryInfo.setText(info);
	}

	/**
	 * Inits the values.
	 */
	private void initValues() {

		// lblClasses is indexed by class id and sized MAX_CLASSES + 1, hence the guard. Each class
		// label gets its short name and colours, and its count of starters still out is refreshed.
		for (int i = 0; i < TrialLiveWKB.competition.getCompetitionClasses().size(); i++) {
			CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClasses().get(i);
			int id = cc.getId();
			if (id <= Competition.MAX_CLASSES) {
				lblClasses[id].setText(cc.getShortName());
				setColor(lblClasses[id], cc);
				updateNotFinishedCounts(cc);
			}
		}
		// Reloaded on every show, which restores the stored value after the bike-trial key handler
		// has changed its sign.
		missedPenalty = DBHandler.getIntSetting("missedsection");
		initDriverValues();
		// Removes the lap rows of the previous starter. The number is cleared and focused so
		// typing can start at once.
		clearResultPanel();
		txtDriverNo.setText("");
		txtDriverNo.requestFocusInWindow();
		// The lap-one controls are only shown when lap-one penalties are on.
		lblStartL1.setVisible(TrialLiveWKB.lap1Penalty);
		txtEndByL1.setVisible(TrialLiveWKB.lap1Penalty);
		lblTimeL1.setVisible(TrialLiveWKB.lap1Penalty);
		txtTimeL1.setVisible(TrialLiveWKB.lap1Penalty);
		lblTimeNeededL1.setVisible(TrialLiveWKB.lap1Penalty);
		lblTPL1.setVisible(TrialLiveWKB.lap1Penalty);
		txtTimePenaltyL1.setVisible(TrialLiveWKB.lap1Penalty);
	}

	private void initDriverValues() {
		// Clears everything shown for the last starter without touching the typed number. It also
		// makes the finish time fields read-only, disables penalty points and out reason, and
		// zeroes the overall counts. The key handler calls it before every lookup.
		txtDriverNo.setBackground(Color.WHITE);
		txtDriverNo.setForeground(Color.BLACK);
		txtDriverName.setText("");
		txtClass.setText("");
		txtPoints.setText("");
		txtTotalPoints.setText("");
		lblTimeNeeded.setText("");
		lblTimeNeededL1.setText("");
		txtTimePenalty.setText("");
		txtTimePenaltyL1.setText("");
		txtEndBy.setText("");
		txtEndByL1.setText("");
		txtTime.setBackground(TrialLiveStyling.getDefaultBackground());
		txtTime.setText("");
		txtTime.setEditable(false);
		txtTime.setFocusable(false);
		txtTimeL1.setBackground(TrialLiveStyling.getDefaultBackground());
		txtTimeL1.setText("");
		txtTimeL1.setEditable(false);
		txtTimeL1.setFocusable(false);
		txtPenaltyPoints.setText("");
		txtPenaltyPoints.setEnabled(false);
		choiceOut.select(0);
		choiceOut.setEnabled(false);
		choicePlayoff.select(0);
		initFaultOrGates();

	}

	/**
	 * Update not finished counts.
	 */
	private void updateNotFinishedCounts(CompetitionClass cc) {
		// Count fields are indexed by class id minus one.
		int cnr = cc.getId() - 1;
		ArrayList<Integer> notFinishedStartNrs = cc.getNotFinishers();
		StringBuilder message = new StringBuilder();
		StringBuilder cmds = new StringBuilder();
		// For start numbers 12 and 15 the tooltip becomes "12, 15" and the action command
		// "12:15:", which the count field's click handler splits back into the numbers. The
		// tooltip lists at most ten numbers; the eleventh adds "..." once and later ones add
		// nothing.
		for (int i = 0; i < notFinishedStartNrs.size(); i++) {
			cmds.append(notFinishedStartNrs.get(i) + ":");
			if (i < 10) {
				message.append(notFinishedStartNrs.get(i) + ", ");
			} else if (i == 10) {
				message.append("...");
			}
		}
		// The trailing ", " is cut only for one to ten numbers. With more, the text ends in "..."
		// after the last ", ".
		if (notFinishedStartNrs.size() > 0 && notFinishedStartNrs.size() <= 10) {
			message.setLength(message.length() - 2);
		}
		// The null check skips classes that got no count field in initializeUI.
		if (cnr < Competition.MAX_CLASSES && txtNotFinishedCnt[cnr] != null) {
			txtNotFinishedCnt[cnr].setText(Integer.toString(notFinishedStartNrs.size()));
			txtNotFinishedCnt[cnr].setToolTipText(message.toString());
			txtNotFinishedCnt[cnr].setActionCommand(cmds.toString());
		}

		boolean unfinishedStartersExist = false;
		int notFinishedSum = 0;

		// The grand total is summed from the text of every class field, not from the model. It
		// therefore relies on earlier calls having written the other classes' fields. Blank fields
		// count as zero.
		for (int i = 0; i < Competition.MAX_CLASSES; i++) {
			unfinishedStartersExist |= cc.getParticipantIds(ParticipantStatus.READY2GO).size() > 0;
			if (txtNotFinishedCnt[i]!=null)
				notFinishedSum += txtNotFinishedCnt[i].getText().isBlank() ? 0 : Integer.parseInt(txtNotFinishedCnt[i].getText());
		}
		txtNotFinishedTotal.setText(Integer.toString(notFinishedSum));
		// Visibility only changes when the class passed in has a READY2GO starter. With a zero
		// total the finished label shows if there is no finalist category, and the
		// prepare-finalists button shows if there is one. With a non-zero total the download
		// button shows when mobile input is ticked and the program is online.
		if (unfinishedStartersExist) {
			boolean competitionFinished = (notFinishedSum == 0);
			lblCompetitionFinished
					.setVisible(competitionFinished && !TrialLiveWKB.competition.getCCManager().hasFinalistCategory());
			btnDownloadResults.setVisible(!competitionFinished && cbUseMobileInput.isSelected() && TrialLiveWKB.isOnline);
			btnPrepFinalists.setVisible(competitionFinished && TrialLiveWKB.competition.getCCManager().hasFinalistCategory());
		}
	}

	/**
	 * Initialize ui.
	 */
	private void initializeUI() {
		// Grid row of panelEntry for the next block of controls. It rises after each block and
		// must stay in step with the row heights set in the constructor.
		int lineCnt = 1;
		txtTimePenalty = new JTextField();
		txtTimePenalty.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTimePenalty.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// The field is only editable when neither the class nor the starter has a start
				// time (see the key handler), so only then is the penalty typed by hand.
				if (txtTimePenalty.isEditable()) {
					try {
						Participant p = TrialLiveWKB.competition.getStarter(Integer.parseInt(txtDriverNo.getText()));
						// A typed penalty is only stored while the starter has no target finish
						// time; an empty field stores 0. updateTotal then gets the starter's
						// points[0].
						if (p.getResults().getTargetFinishTime(false).length() == 0) {
							if (txtTimePenalty.getText().length() == 0) {
								p.getResults().setTimePenalty(0F);
								updateTotal(p.getResults().getPoints()[0]);
							} else {
								p.getResults().setTimePenalty(Float.parseFloat(txtTimePenalty.getText()));
								updateTotal(p.getResults().getPoints()[0]);
							}
							// Saving here is done by simulating a click on the save button of the
							// section entry shown for this starter, if there is one. btnSave is
							// created only in setSectionEntry.
							if (btnSave != null && btnSave.getParent() == panelResultsEntry) {
								btnSave.doClick();
							}
						}
					} catch (NumberFormatException nex) {
						// If the start number or the penalty does not parse, nothing is stored and
						// the operator is asked for a valid number.
						JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
								TrialLiveWKB.messages.getString("UIEntry.enterValidNumber"), TrialLiveWKB.appTitle,
								JOptionPane.INFORMATION_MESSAGE);
					}

				}
			}

		});

		// The lap-one penalty field has no listener of its own. Only updateTotal reads its text,
		// and setTimePenaltyL1FieldAttributesAndValue sets its editable state.
		txtTimePenaltyL1 = new JTextField();
		txtTimePenaltyL1.setHorizontalAlignment(SwingConstants.RIGHT);

		JLabel lblOnRoute = new JLabel(TrialLiveWKB.messages.getString("UIEntry.onRoute"));
		GridBagConstraints gbc_lblOnRoute = new GridBagConstraints();
		gbc_lblOnRoute.anchor = GridBagConstraints.WEST;
		gbc_lblOnRoute.gridwidth = 4;
		gbc_lblOnRoute.insets = new Insets(0, 0, 5, 5);
		gbc_lblOnRoute.gridx = 1;
		gbc_lblOnRoute.gridy = lineCnt;
		panelEntry.add(lblOnRoute, gbc_lblOnRoute);

		cbUseMobileInput = new JCheckBox(TrialLiveWKB.messages.getString("UIEntry.useMobile"));
		cbUseMobileInput.setFont(TrialLiveStyling.defaultFont);
		cbUseMobileInput.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Offered only when mobile input is ticked, the program is online and the total
				// field does not read "0". That field reflects the last updateNotFinishedCounts
				// call.
				btnDownloadResults
						.setVisible(cbUseMobileInput.isSelected() && TrialLiveWKB.isOnline && (!txtNotFinishedTotal.getText().equals("0")));
			}
		});
		// The on-route label's constraints are reused with column 11 and an east anchor, so the
		// checkbox shares row 1 and also spans four columns.
		gbc_lblOnRoute.anchor = GridBagConstraints.EAST;
		gbc_lblOnRoute.gridx = 11;
		panelEntry.add(cbUseMobileInput, gbc_lblOnRoute);

		lineCnt++;
		// Panel with the count of unfinished starters per class
		JPanel panelClosedCount = new JPanel();
		GridBagLayout gbl_panelClosedCount = new GridBagLayout();
		gbl_panelClosedCount.rowHeights = new int[] { 34, 34 };
		gbl_panelClosedCount.rowWeights = new double[] { 0.0, 0.0 };
		int maxColNo = TrialLiveWKB.competition.getCCManager().getCompetitionClasses().size();
		// One column per class plus three. The loop gives 50 pixels to columns 0 and 1 (the total)
		// and to the class columns, and the last column keeps width and weight 0. With four
		// classes the arrays have seven entries and the loop sets six.
		gbl_panelClosedCount.columnWidths = new int[maxColNo + 3];
		gbl_panelClosedCount.columnWeights = new double[maxColNo + 3];
		for (int i = 0; i < maxColNo + 2; i++) {
			gbl_panelClosedCount.columnWidths[i] = 50;
			gbl_panelClosedCount.columnWeights[i] = 0.0;
		}

		panelClosedCount.setLayout(gbl_panelClosedCount);
		GridBagConstraints gbc_lblTitle = new GridBagConstraints();
		gbc_lblTitle.fill = GridBagConstraints.BOTH;
		gbc_lblTitle.insets = new Insets(0, 0, 5, 5);
		gbc_lblTitle.gridy = 0;

		GridBagConstraints gbc_lblClosedCount = new GridBagConstraints();
		gbc_lblClosedCount.fill = GridBagConstraints.BOTH;
		gbc_lblClosedCount.insets = new Insets(0, 0, 5, 5);
		gbc_lblClosedCount.gridy = 1;

		JLabel lblTitle = new JLabel(TrialLiveWKB.messages.getString("UIEntry.total"));
		gbc_lblTitle.gridx = 1;
		panelClosedCount.add(lblTitle, gbc_lblTitle);
		txtNotFinishedTotal = new JTextField();
		txtNotFinishedTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtNotFinishedTotal.setBackground(TrialLiveStyling.getDefaultBackground());
		txtNotFinishedTotal.setEditable(false);
		txtNotFinishedTotal.setFocusable(false);
		gbc_lblClosedCount.gridx = 1;
		panelClosedCount.add(txtNotFinishedTotal, gbc_lblClosedCount);
		// Indexed by class id minus one, so it covers ids 1 to MAX_CLASSES, the same mapping
		// updateNotFinishedCounts uses.
		txtNotFinishedCnt = new JTextField[Competition.MAX_CLASSES];

		// indexed by class id, which runs up to MAX_CLASSES
		lblClasses = new JLabel[Competition.MAX_CLASSES + 1];
		// Class columns start at 2, right of the total in column 1. They advance only for classes
		// that get a field, so no gaps appear.
		int colNo = 1;
		for (int i = 0; i < maxColNo; i++) {
			int id = TrialLiveWKB.competition.getCompetitionClasses().get(i).getId();
			if (id <= Competition.MAX_CLASSES) {
				lblClasses[id] = new JLabel("", SwingConstants.CENTER);
				lblClasses[id].setFont(TrialLiveStyling.defaultFont);
				int cnr = id - 1;
				txtNotFinishedCnt[cnr] = new JTextField();
				txtNotFinishedCnt[cnr].setName("C" + id);
				txtNotFinishedCnt[cnr].setHorizontalAlignment(SwingConstants.RIGHT);
				txtNotFinishedCnt[cnr].setBackground(TrialLiveStyling.getDefaultBackground());
				txtNotFinishedCnt[cnr].setEditable(false);
				// Clicking a count opens the entry for a starter still out: directly when there is
				// one, through a selection dialog when there are several.
				txtNotFinishedCnt[cnr].addMouseListener(new MouseListener() {

					@Override
					public void mouseClicked(MouseEvent e) {
						String txt = ((JTextField) e.getSource()).getText();
						boolean unfinishedParticipantsExist = !txt.isBlank() && !txt.equals("0");
						if (unfinishedParticipantsExist) {
							// the start numbers are kept in the action command of the field
							String act = e.getComponent().toString();
							// The start numbers are read back from the field's toString text. The
							// word "command" plus the next character are skipped, and the text up
							// to the following comma is split at colons. An action command of
							// "12:15:" yields "12" and "15"; the trailing colon adds no entry
							// because split drops trailing empty strings.
							int actStart = act.indexOf("command") + 8;
							String[] reasons = act.substring(actStart, act.indexOf(",", actStart)).split(":");
							// cut spaces
							for (int i = 0; i < reasons.length; i++) {
								reasons[i] = reasons[i].trim();
							}
							String no = "";
							// A single number is used without asking. Cancelling the dialog, or
							// choosing nothing, returns without touching the entry.
							if (reasons.length == 1) {
								no = reasons[0];
							} else {
								no = (String) JOptionPane.showInputDialog(TrialLiveWKB.frmTrialliveWKB,
										TrialLiveWKB.messages.getString("UIEntry.stillOut"), TrialLiveWKB.appTitle,
										JOptionPane.QUESTION_MESSAGE, null, reasons, reasons[0]);
								if (no == null || no.equals("")) {
									return;
								}
							}
							// The number goes into the start number field and a released Enter key
							// is sent to it. That runs the field's key handler as if the number
							// had been typed and confirmed, which opens the lap rows.
							txtDriverNo.transferFocus();
							txtDriverNo.setText(no);
							txtDriverNo.dispatchEvent(new KeyEvent(txtDriverNo, KeyEvent.KEY_RELEASED,
									System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\0'));
						}
					}

					@Override
					public void mousePressed(MouseEvent e) {
					}

					@Override
					public void mouseReleased(MouseEvent e) {
					}

					@Override
					public void mouseEntered(MouseEvent e) {
					}

					@Override
					public void mouseExited(MouseEvent e) {
					}

				});
				gbc_lblTitle.gridx = colNo + 1;
				gbc_lblClosedCount.gridx = colNo + 1;
				panelClosedCount.add(lblClasses[id], gbc_lblTitle);
				panelClosedCount.add(txtNotFinishedCnt[cnr], gbc_lblClosedCount);
				colNo++;
			}
		}

		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.anchor = GridBagConstraints.WEST;
		gbc_panel_1.gridwidth = 14;
		gbc_panel_1.insets = new Insets(0, 0, 5, 5);
		gbc_panel_1.gridx = 1;
		gbc_panel_1.gridy = lineCnt;
		panelEntry.add(panelClosedCount, gbc_panel_1);

		lineCnt++;

		GridBagConstraints gbc_lblCompetitionFinished = new GridBagConstraints();
		gbc_lblCompetitionFinished.anchor = GridBagConstraints.WEST;
		gbc_lblCompetitionFinished.gridwidth = 4;
		gbc_lblCompetitionFinished.insets = new Insets(0, 0, 5, 5);
		gbc_lblCompetitionFinished.gridx = 11;
		// Row 3 is written as a literal and equals lineCnt here. The download button is added with
		// the same constraints, so both share this cell and only their visibility tells them
		// apart.
		gbc_lblCompetitionFinished.gridy = 3;
		lblCompetitionFinished = new JLabel(TrialLiveWKB.messages.getString("UIEntry.competitionFinished"));
		lblCompetitionFinished.setVisible(false);

		panelEntry.add(lblCompetitionFinished, gbc_lblCompetitionFinished);

		btnDownloadResults = new JButton(TrialLiveWKB.messages.getString("UIEntry.downloadResults"));

		btnDownloadResults.setVisible(false);
		btnDownloadResults.setToolTipText(String.format(TrialLiveWKB.messages.getString("UIEntry.downloadResultsTT"),TrialLiveWKB.server));	
		btnDownloadResults.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The download starts from an empty entry. Afterwards the counts of every class
				// are refreshed, since downloaded results can affect any class.
				txtDriverNo.setText("");
				initDriverValues();
				clearResultPanel();
				// download und entsprechende Einträge anlegen.
				TrialLiveWKB.frmTrialliveWKB.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				TrialLiveWKB.competition.getParticipantMgr().downloadResults();
				CompetitionClassManager ccm = TrialLiveWKB.competition.getCCManager();
				for (int i = 0; i < ccm.getCompetitionClasses().size(); i++) {
					CompetitionClass cc = ccm.getCompetitionClasses().get(i);
					updateNotFinishedCounts(TrialLiveWKB.competition.getCompetitionClass(cc.getId()));
				}
				TrialLiveWKB.frmTrialliveWKB.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				txtDriverNo.requestFocusInWindow();
			}
		});
		panelEntry.add(btnDownloadResults, gbc_lblCompetitionFinished);
		GridBagConstraints gbc_lblStartNo = new GridBagConstraints();
		gbc_lblStartNo.anchor = GridBagConstraints.WEST;
		gbc_lblStartNo.insets = new Insets(0, 0, 5, 5);
		gbc_lblStartNo.gridx = 1;
		gbc_lblStartNo.gridy = lineCnt;
		JLabel lblEntryTitle = new JLabel(TrialLiveWKB.messages.getString("UIEntry.title"));
		panelEntry.add(lblEntryTitle, gbc_lblStartNo);
		JButton btnHelp = new JButton(" ? ");
		gbc_lblStartNo.gridx = 2;
		panelEntry.add(btnHelp, gbc_lblStartNo);
		btnHelp.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggles the help text. When row 4 has height 0, the text is shown and the row
				// gets its 120 pixels back; otherwise both are hidden. The row starts at 120, so
				// the first click hides the help.
				txtEntryInfo.setVisible(gbl_panelConf.rowHeights[4] == 0);
				gbl_panelConf.rowHeights[4] = txtEntryInfo.isVisible() ? 120 : 0;
				panelEntry.revalidate();
				panelEntry.repaint();
			}
		});
		// The same constraints, now filling and spanning columns 6 to 9, place the
		// prepare-finalists button. The width goes back to 1 afterwards for the optional import
		// button.
		gbc_lblStartNo.fill = GridBagConstraints.BOTH;
		gbc_lblStartNo.gridx = 6;
		gbc_lblStartNo.gridwidth = 4;
		btnPrepFinalists = new JButton(TrialLiveWKB.messages.getString("UIEntry.prepFinalists"));
		btnPrepFinalists.setVisible(false);
		btnPrepFinalists.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// After cloning, every class count is refreshed, which also re-decides the
				// visibility of this button and of the finished label.
				TrialLiveWKB.competition.getCCManager().cloneFinalists();
				for (int i = 0; i < TrialLiveWKB.competition.getCCManager().getCompetitionClasses().size(); i++) {
					CompetitionClass cc = TrialLiveWKB.competition.getCCManager().getCompetitionClasses().get(i);
					updateNotFinishedCounts(cc);
				}
				
			}
		});
		panelEntry.add(btnPrepFinalists, gbc_lblStartNo);
		gbc_lblStartNo.gridwidth = 1;
		
		// Only with TrialLiveWKB.debugTL set: an import button in column 13 runs Import.importData
		// with the tab's panel as parent.
		if (TrialLiveWKB.debugTL) {
			JButton btnImportResults = new JButton(TrialLiveWKB.messages.getString("UICompetition.import")+"...");
			gbc_lblStartNo.gridx = 13;
			panelEntry.add(btnImportResults, gbc_lblStartNo);
			btnImportResults.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					panelEntry.setCursor(new Cursor(Cursor.WAIT_CURSOR));
					Import.importData(btnImportResults.getParent(),true);
					panelEntry.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));			
				}
			});
		}

		lineCnt++;

		txtEntryInfo = new JTextPane();
		txtEntryInfo.setContentType("text/html");
		// HONOR_DISPLAY_PROPERTIES makes the HTML use the pane's own font and foreground instead
		// of the HTML defaults.
		txtEntryInfo.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		txtEntryInfo.setBackground(TrialLiveStyling.getDefaultBackground()); 
		txtEntryInfo.setEditable(false);
		txtEntryInfo.setFocusable(false);
		txtEntryInfo.setOpaque(true);
		GridBagConstraints gbc_lblInfo = new GridBagConstraints();
		gbc_lblInfo.fill = GridBagConstraints.BOTH;
		gbc_lblInfo.gridwidth = 14;
		gbc_lblInfo.insets = new Insets(0, 0, 5, 5);
		gbc_lblInfo.gridx = 1;
		gbc_lblInfo.gridy = lineCnt;
		panelEntry.add(txtEntryInfo, gbc_lblInfo);

		lineCnt++;

		JLabel lblStartNo = new JLabel(TrialLiveWKB.messages.getString("UIEntry.number"));
		GridBagConstraints gbc_lblStartNo1 = new GridBagConstraints();
		gbc_lblStartNo1.anchor = GridBagConstraints.WEST;
		gbc_lblStartNo1.insets = new Insets(0, 0, 5, 5);
		gbc_lblStartNo1.gridx = 1;
		gbc_lblStartNo1.gridy = lineCnt;
		panelEntry.add(lblStartNo, gbc_lblStartNo1);

		txtDriverNo = new JTextField();
		txtDriverNo.setToolTipText(TrialLiveWKB.messages.getString("UIEntry.search"));
		// Any click on the number field resets the whole tab through initValues, which also clears
		// the typed number.
		txtDriverNo.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				initValues();
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}
		});
		txtDriverNo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Every key release first wipes the previous starter's display and lap rows. Each
				// lookup therefore starts blank, even when no starter is found.
				clearResultPanel();
				initDriverValues();

				// When a released Backspace leaves one character, no lookup is made and the
				// display stays cleared.
				if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && (txtDriverNo.getText().length() == 1)) {
					// Do nothing
					return;
				}
				Participant p = null;
				// Lookups happen only for Enter, Accept, Tab, Backspace, Delete and the digit keys
				// of the main row and the keypad. Any other key leaves the display cleared.
				if ((e.getKeyCode() == KeyEvent.VK_BACK_SPACE) || (e.getKeyCode() == KeyEvent.VK_ACCEPT)
						|| (e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_DELETE)
						|| (e.getKeyCode() >= KeyEvent.VK_0) && (e.getKeyCode() <= KeyEvent.VK_9)
						|| (e.getKeyCode() == KeyEvent.VK_NUMPAD0) || (e.getKeyCode() == KeyEvent.VK_NUMPAD1)
						|| (e.getKeyCode() == KeyEvent.VK_NUMPAD2) || (e.getKeyCode() == KeyEvent.VK_NUMPAD3)
						|| (e.getKeyCode() == KeyEvent.VK_NUMPAD4) || (e.getKeyCode() == KeyEvent.VK_NUMPAD5)
						|| (e.getKeyCode() == KeyEvent.VK_NUMPAD6) || (e.getKeyCode() == KeyEvent.VK_NUMPAD7)
						|| (e.getKeyCode() == KeyEvent.VK_NUMPAD8) || (e.getKeyCode() == KeyEvent.VK_NUMPAD9)
						|| (e.getKeyCode() == KeyEvent.VK_TAB)) {

					// Selected text is removed first. On Backspace with more than one character
					// left, the lookup drops the last character without changing the field: the
					// field shows "123" and the lookup uses "12".
					txtDriverNo.replaceSelection("");
					String val = txtDriverNo.getText();
					if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && txtDriverNo.getText().length() > 1) {
						val = txtDriverNo.getText().substring(0, txtDriverNo.getText().length() - 1);
					}
					if (val.length() > 0) {
						try {
							// A value that is not an integer is only logged; p stays null and
							// nothing is shown.
							p = TrialLiveWKB.competition.getStarter(Integer.parseInt(val));

						} catch (NumberFormatException nex) {
							TrialLiveUtil.logError("UIEntryTab", "Konnte " + val + " nicht parsen", nex);
						}
					}
					if (p != null) {
						// Starters with a class number of 0 or below are not shown.
						if (p.getCompetitionClass() <= 0) {
							return;
						}
						// The number is coloured green for READY2GO, yellow for REGISTERED and red
						// for any other status, matching the colour key in the help text.
						if (p.getStatus() == ParticipantStatus.READY2GO) {
							txtDriverNo.setBackground(TrialLiveStyling.defaultGreen);
							txtDriverNo.setForeground(Color.WHITE);
						} else if (p.getStatus() == ParticipantStatus.REGISTERED) {
							txtDriverNo.setBackground(TrialLiveStyling.defaultYellow);
							txtDriverNo.setForeground(Color.BLACK);
						} else {
							txtDriverNo.setBackground(TrialLiveStyling.defaultRed);
							txtDriverNo.setForeground(Color.WHITE);
						}
						Results r = p.getResults();
						CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass());

						// Both penalty fields are editable only when neither the class nor the
						// starter has a start time. The calls also show any stored finish times
						// and their colours.
						setTimePenaltyFieldAttributesAndValue(
								cc.getStart().length() == 0 && (p.getStartTime().length() == 0), r);
						setTimePenaltyL1FieldAttributesAndValue(
								cc.getStart().length() == 0 && (p.getStartTime().length() == 0), r);
						// points[0] is shown rounded. An empty array or -1 shows nothing.
						txtPoints.setText(
								r.getPoints().length > 0 && r.getPoints()[0] != -1 ? Integer.toString(Math.round(r.getPoints()[0]))
										: "");
						txtTimePenalty.setText(
								r.getTimePenalty(false) > 0 ? Float.toString(r.getTimePenalty(false)) : "");
						txtTimePenaltyL1.setText(
								r.getTimePenalty(true) > 0 ? Float.toString(r.getTimePenalty(true)) : "");
						// The total is points[0] plus, in a normal trial, or minus, in a bike
						// trial, both time penalties and the penalty points. Points 18, time
						// penalties 2.0 and 0.5 and penalty 1.0 give 21.5, or 14.5 in a bike
						// trial.
						txtTotalPoints
								.setText(r.getPoints().length > 0 && r.getPoints()[0] != -1
										? Float.toString(r.getPoints()[0] + (TrialLiveWKB.competition.isBikeTrial() ? -1 : 1)
												* (r.getTimePenalty(false) + r.getTimePenalty(true) + r.getPenalty()))
										: "");
						txtEndBy.setText(r.getFinishBy());
						txtEndByL1.setText(r.getFinishByL1());

						// Score counts come straight from the results, so txtFaultOrGate needs at
						// least as many entries as r.getCounts().
						for (int i = 0; i < r.getCounts().length; i++) {
							txtFaultOrGate[i].setText(Integer.toString(r.getCounts()[i]));
						}
						// The run's finish time can be entered once the starter has done all laps
						// but one and a finish-by time exists. With 3 laps, lapsGone 2 or 3
						// qualifies and 1 does not. The lap-one time needs one lap gone and a
						// lap-one finish-by time.
						txtTime.setEditable(r.getLapsGone() >= cc.getLapCount() - 1 && (txtEndBy.getText().length() > 0));
						txtTime.setFocusable(r.getLapsGone() >= cc.getLapCount() - 1 && (txtEndBy.getText().length() > 0));
						txtTimeL1.setEditable((r.getLapsGone() > 0) && (txtEndByL1.getText().length() > 0));
						txtTimeL1.setFocusable((r.getLapsGone() > 0) && (txtEndByL1.getText().length() > 0));
						txtPenaltyPoints.setText(
								(r.getPenalty() > 0) ? Float.toString(r.getPenalty()) : "");
						// A corrected rank of 0 leaves selected the blank playoff entry set by
						// initDriverValues.
						if (r.getCorrectedRank() > 0) {
							choicePlayoff.select(Playoff.valueOf(r.getCorrectedRank()).getValue());
						}
						if (TrialLiveWKB.debugTL) {
							System.out.println("Fahrer " + p.getNumber() + " Platz = " + r.getCorrectedRank() + (r.playoffRequired() ? " - Stechen notwendig" : ""));
						}
						choiceOut.select(r.getOutReason().getValue());
						txtClass.setText(cc.getName());
						txtDriverName.setText(p.getName());
						// Only Enter or Accept opens the lap rows; other keys just show the data.
						// A starter not yet READY2GO must be confirmed first, which sets that
						// status. Cancelling clears the display and returns to the number field.
						if ((e.getKeyCode() == KeyEvent.VK_ACCEPT) || (e.getKeyCode() == KeyEvent.VK_ENTER)) {
							if (p.getStatus() != ParticipantStatus.READY2GO) {
								int choice = JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB,
										TrialLiveWKB.messages.getString("UIEntry.chgStatus"), TrialLiveWKB.appTitle,
										JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
								// 0 = Ok
								if (choice == 0) {
									p.setStatus(ParticipantStatus.READY2GO);
									txtDriverNo.setBackground(TrialLiveStyling.defaultGreen);
									txtDriverNo.setForeground(Color.WHITE);
								} else {

									initDriverValues();
									txtDriverNo.requestFocusInWindow();
									return;
								}
							}

							// Penalty points and out reason, disabled by initDriverValues, are
							// enabled only once a starter is opened. setSectionEntry then builds
							// the lap rows.
							txtPenaltyPoints.setEnabled(true);
							choicePlayoff.setEnabled(true);
							choiceOut.setEnabled(true);
							setSectionEntry(p);
						}
					}
				}
			}
		});

		GridBagConstraints gbc_txtStartNo = new GridBagConstraints();
		gbc_txtStartNo.fill = GridBagConstraints.BOTH;
		gbc_txtStartNo.insets = new Insets(0, 0, 5, 5);
		gbc_txtStartNo.gridx = 2;
		gbc_txtStartNo.gridy = lineCnt;
		panelEntry.add(txtDriverNo, gbc_txtStartNo);

		JLabel lblDriverName = new JLabel(TrialLiveWKB.messages.getString("UIEntry.starter"));
		GridBagConstraints gbc_lblDriverName = new GridBagConstraints();
		gbc_lblDriverName.anchor = GridBagConstraints.EAST;
		gbc_lblDriverName.insets = new Insets(0, 0, 5, 5);
		gbc_lblDriverName.gridx = 3;
		gbc_lblDriverName.gridy = lineCnt;
		panelEntry.add(lblDriverName, gbc_lblDriverName);

		txtDriverName = new JTextField();
		txtDriverName.setBackground(TrialLiveStyling.getDefaultBackground());
		txtDriverName.setEditable(false);
		txtDriverName.setFocusable(false);
		GridBagConstraints gbc_txtDriverName = new GridBagConstraints();
		gbc_txtDriverName.fill = GridBagConstraints.BOTH;
		gbc_txtDriverName.insets = new Insets(0, 0, 5, 5);
		gbc_txtDriverName.gridwidth = 7;
		gbc_txtDriverName.gridx = 4;
		gbc_txtDriverName.gridy = lineCnt;
		panelEntry.add(txtDriverName, gbc_txtDriverName);

		JLabel lblPoints = new JLabel(TrialLiveWKB.messages.getString("UIEntry.points"));
		GridBagConstraints gbc_lblPoints = new GridBagConstraints();
		gbc_lblPoints.anchor = GridBagConstraints.EAST;
		gbc_lblPoints.insets = new Insets(0, 0, 5, 5);
		gbc_lblPoints.gridx = 12;
		gbc_lblPoints.gridy = lineCnt;
		panelEntry.add(lblPoints, gbc_lblPoints);

		txtPoints = new JTextField();
		txtPoints.setBackground(TrialLiveStyling.getDefaultBackground());
		txtPoints.setEditable(false);
		txtPoints.setFocusable(false);
		txtPoints.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_txtPoints = new GridBagConstraints();
		gbc_txtPoints.fill = GridBagConstraints.BOTH;
		gbc_txtPoints.insets = new Insets(0, 0, 5, 5);
		gbc_txtPoints.gridx = 13;
		gbc_txtPoints.gridy = lineCnt;
		panelEntry.add(txtPoints, gbc_txtPoints);

		lineCnt++;

		JLabel lblCompetitionClass = new JLabel(TrialLiveWKB.messages.getString("UIEntry.class"));
		GridBagConstraints gbc_lblCompetitionClass = new GridBagConstraints();
		gbc_lblCompetitionClass.anchor = GridBagConstraints.WEST;
		gbc_lblCompetitionClass.insets = new Insets(0, 0, 5, 5);
		gbc_lblCompetitionClass.gridx = 1;
		gbc_lblCompetitionClass.gridy = lineCnt;
		panelEntry.add(lblCompetitionClass, gbc_lblCompetitionClass);

		txtClass = new JTextField();
		txtClass.setBackground(TrialLiveStyling.getDefaultBackground());
		txtClass.setEditable(false);
		txtClass.setFocusable(false);
		GridBagConstraints gbc_txtClass = new GridBagConstraints();
		gbc_txtClass.fill = GridBagConstraints.BOTH;
		gbc_txtClass.insets = new Insets(0, 0, 5, 5);
		gbc_txtClass.gridx = 2;
		gbc_txtClass.gridy = lineCnt;
		panelEntry.add(txtClass, gbc_txtClass);
		// The constraint objects created here are reused for the next row by changing gridy. The
		// lap-one controls and the whole-run finish controls therefore line up in the same
		// columns.
		GridBagConstraints gbc_lblStartL1 = new GridBagConstraints();
		gbc_lblStartL1.anchor = GridBagConstraints.EAST;
		gbc_lblStartL1.insets = new Insets(0, 0, 5, 5);
		gbc_lblStartL1.gridx = 3;
		gbc_lblStartL1.gridy = lineCnt;

		GridBagConstraints gbc_txtEndByL1 = new GridBagConstraints();
		gbc_txtEndByL1.fill = GridBagConstraints.BOTH;
		gbc_txtEndByL1.insets = new Insets(0, 0, 5, 5);
		gbc_txtEndByL1.gridwidth = 2;
		gbc_txtEndByL1.gridx = 4;
		gbc_txtEndByL1.gridy = lineCnt;

		GridBagConstraints gbc_lblTimeL1 = new GridBagConstraints();
		gbc_lblTimeL1.anchor = GridBagConstraints.EAST;
		gbc_lblTimeL1.insets = new Insets(0, 0, 5, 5);
		gbc_lblTimeL1.gridwidth = 3;
		gbc_lblTimeL1.gridx = 6;
		gbc_lblTimeL1.gridy = lineCnt;

		GridBagConstraints gbc_txtTimeL1 = new GridBagConstraints();
		gbc_txtTimeL1.fill = GridBagConstraints.BOTH;
		gbc_txtTimeL1.insets = new Insets(0, 0, 5, 5);
		gbc_txtTimeL1.gridwidth = 2;
		gbc_txtTimeL1.gridx = 9;
		gbc_txtTimeL1.gridy = lineCnt;

		GridBagConstraints gbc_lblTimeNeededL1 = new GridBagConstraints();
		gbc_lblTimeNeededL1.anchor = GridBagConstraints.WEST;
		gbc_lblTimeNeededL1.insets = new Insets(0, 0, 5, 5);
		gbc_lblTimeNeededL1.gridx = 11;
		gbc_lblTimeNeededL1.gridy = lineCnt;

		lblStartL1 = new JLabel(TrialLiveWKB.messages.getString("UIEntry.definedEndL1"));
		panelEntry.add(lblStartL1, gbc_lblStartL1);

		txtEndByL1 = new JTextField();
		txtEndByL1.setBackground(TrialLiveStyling.getDefaultBackground());
		txtEndByL1.setEditable(false);
		txtEndByL1.setFocusable(false);
		txtEndByL1.setHorizontalAlignment(SwingConstants.RIGHT);
		panelEntry.add(txtEndByL1, gbc_txtEndByL1);

		lblTimeL1 = new JLabel(TrialLiveWKB.messages.getString("UIEntry.endL1"));
		panelEntry.add(lblTimeL1, gbc_lblTimeL1);

		txtTimeL1 = new JTextField();
		txtTimeL1.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTimeL1.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				Participant p = null;
				try {
					p = TrialLiveWKB.competition.getStarter(Integer.parseInt(txtDriverNo.getText()));
				} catch (NumberFormatException nex) {
					TrialLiveUtil.logError("UIEntryTab", "Konnte " + txtDriverNo.getText() + " nicht parsen", nex);
				}
				// Clicking the lap-one finish time rebuilds the lap rows, enables save and then
				// asks for the lap-one time through updateFinishTimeL1. btnSave is the button
				// setSectionEntry has just created.
				if (p != null) {
					txtPenaltyPoints.setEnabled(true);
					choicePlayoff.setEnabled(true);
					choiceOut.setEnabled(true);
					setSectionEntry(p);
					btnSave.setEnabled(true);
					CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass());
					updateFinishTimeL1(cc,p);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

		});
		panelEntry.add(txtTimeL1, gbc_txtTimeL1);

		lblTimeNeededL1 = new JLabel();
		lblTimeNeededL1.setFont(TrialLiveStyling.defaultFont);
		panelEntry.add(lblTimeNeededL1, gbc_lblTimeNeededL1);

		lblTPL1 = new JLabel(TrialLiveWKB.messages.getString("UIEntry.timePenaltyL1"));
		GridBagConstraints gbc_lblTPL1 = new GridBagConstraints();
		gbc_lblTPL1.anchor = GridBagConstraints.EAST;
		gbc_lblTPL1.insets = new Insets(0, 0, 5, 5);
		gbc_lblTPL1.gridx = 12;
		gbc_lblTPL1.gridy = lineCnt;
		panelEntry.add(lblTPL1, gbc_lblTPL1);
		// Must run after txtTimeL1 and lblTimeNeededL1 exist, because it sets txtTimeL1's
		// background. With a null result it only makes the penalty field read-only and grey.
		setTimePenaltyL1FieldAttributesAndValue(false,null);

		GridBagConstraints gbc_txtTimePenaltyL1 = new GridBagConstraints();
		gbc_txtTimePenaltyL1.fill = GridBagConstraints.BOTH;
		gbc_txtTimePenaltyL1.insets = new Insets(0, 0, 5, 5);
		gbc_txtTimePenaltyL1.gridx = 13;
		gbc_txtTimePenaltyL1.gridy = lineCnt;
		panelEntry.add(txtTimePenaltyL1, gbc_txtTimePenaltyL1);

		lineCnt++;

		// Aufgegeben
		JLabel lblOutReason = new JLabel(TrialLiveWKB.messages.getString("UIEntry.outReason"));
		GridBagConstraints gbc_lblOutReason = new GridBagConstraints();
		gbc_lblOutReason.anchor = GridBagConstraints.WEST;
		gbc_lblOutReason.insets = new Insets(0, 0, 5, 5);
		gbc_lblOutReason.gridx = 1;
		gbc_lblOutReason.gridy = lineCnt;
		panelEntry.add(lblOutReason, gbc_lblOutReason);

		choiceOut = new Choice();

		gbc_lblOutReason.gridx = 2;
		gbc_lblOutReason.gridy = lineCnt;
		// Index i of the choice matches OutReason.valueOf(i), with a blank at index 0. The reset
		// item added after the loop is the last entry.
		for (int i = 0; i < OutReason.values().length; i++) {
			if (i == 0) {
				choiceOut.add("");
			} else {
				choiceOut.add(OutReason.valueOf(i).getLongString());
			}
		}
		choiceOut.add(TrialLiveWKB.messages.getString("UIEntry.reset"));
		choiceOut.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				int out = 0;
				// Picking the last (reset) entry selects the blank one again and stores OutReason
				// 0; any other index is stored as is. The counts of the starter's class are
				// refreshed afterwards.
				if (choiceOut.getSelectedIndex() < choiceOut.getItemCount() - 1) {
					out = choiceOut.getSelectedIndex();
				} else {
					choiceOut.select(0);
				}
				try {
					Participant p = TrialLiveWKB.competition.getStarter(Integer.parseInt(txtDriverNo.getText()));
					p.getResults().setOutReason(OutReason.valueOf(out));
					updateNotFinishedCounts(TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass()));
				} catch (NumberFormatException nex) {
					TrialLiveUtil.logError("UIEntryTab", "Konnte " + txtDriverNo.getText() + " nicht parsen", nex);
				}
				// Focus returns to the number field with its text selected, so typing the next
				// start number replaces it.
				txtDriverNo.requestFocusInWindow();
				txtDriverNo.selectAll();
			}

		});

		panelEntry.add(choiceOut, gbc_lblOutReason);

		JLabel lblDefEnd = new JLabel(TrialLiveWKB.messages.getString("UIEntry.definedEnd"));

		// The lap-one constraints move down one row and are reused, so the whole-run end fields
		// sit below their lap-one counterparts.
		gbc_lblStartL1.gridx = 3;
		gbc_lblStartL1.gridy = lineCnt;
		panelEntry.add(lblDefEnd, gbc_lblStartL1);

		txtEndBy = new JTextField();
		txtEndBy.setBackground(TrialLiveStyling.getDefaultBackground());
		txtEndBy.setEditable(false);
		txtEndBy.setFocusable(false);
		txtEndBy.setHorizontalAlignment(SwingConstants.RIGHT);

		gbc_txtEndByL1.gridy = lineCnt;
		panelEntry.add(txtEndBy, gbc_txtEndByL1);

		JLabel lblTime = new JLabel(TrialLiveWKB.messages.getString("UIEntry.end"));
		gbc_lblTimeL1.gridy = lineCnt;
		panelEntry.add(lblTime, gbc_lblTimeL1);

		txtTime = new JTextField();
		txtTime.setHorizontalAlignment(SwingConstants.RIGHT);

		gbc_txtTimeL1.gridy = lineCnt;

		txtTime.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				Participant p = null;
				try {
					p = TrialLiveWKB.competition.getStarter(Integer.parseInt(txtDriverNo.getText()));
				} catch (NumberFormatException nex) {
					TrialLiveUtil.logError("UIEntryTab", "Konnte " + txtDriverNo.getText() + " nicht parsen", nex);
				}
				// As with the lap-one field: rebuild the lap rows, enable save, then ask for the
				// finish time of the whole run.
				if (p != null) {
					txtPenaltyPoints.setEnabled(true);
					choicePlayoff.setEnabled(true);
					choiceOut.setEnabled(true);
					setSectionEntry(p);
					btnSave.setEnabled(true);
					CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass());
					updateFinishTime(cc,p);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

		});

		panelEntry.add(txtTime, gbc_txtTimeL1);

		lblTimeNeeded = new JLabel();
		lblTimeNeeded.setFont(TrialLiveStyling.defaultFont);

		gbc_lblTimeNeededL1.gridy = lineCnt;
		panelEntry.add(lblTimeNeeded, gbc_lblTimeNeededL1);

		JLabel lblTimePenalty = new JLabel(TrialLiveWKB.messages.getString("UIEntry.timePenalty"));
		gbc_lblTPL1.gridy = lineCnt;
		panelEntry.add(lblTimePenalty, gbc_lblTPL1);

		// Needs txtTime and lblTimeNeeded created above. It starts the penalty field read-only.
		setTimePenaltyFieldAttributesAndValue(false,null);

		gbc_txtTimePenaltyL1.gridy = lineCnt;
		panelEntry.add(txtTimePenalty, gbc_txtTimePenaltyL1);

		lineCnt++;

		// Stechen
		lblPlayoff = new JLabel(TrialLiveWKB.messages.getString("UIEntry.correctedRank"));
		GridBagConstraints gbc_lblPlayoff = new GridBagConstraints();
		gbc_lblPlayoff.anchor = GridBagConstraints.WEST;
		gbc_lblPlayoff.insets = new Insets(0, 0, 5, 5);
		gbc_lblPlayoff.gridx = 1;
		gbc_lblPlayoff.gridy = lineCnt;
		panelEntry.add(lblPlayoff, gbc_lblPlayoff);
		choicePlayoff = new Choice();

		gbc_lblPlayoff.fill = GridBagConstraints.BOTH;
		gbc_lblPlayoff.gridx = 2;
		gbc_lblPlayoff.gridy = lineCnt;
		// Index i matches Playoff.valueOf(i), blank at 0. The key handler shows a stored rank by
		// selecting Playoff.valueOf(rank).getValue().
		for (int i = 0; i < Playoff.values().length; i++) {
			if (i == 0) {
				choicePlayoff.add("");
			} else {
				choicePlayoff.add(Playoff.valueOf(i).getLongString());
			}
		}
		choicePlayoff.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				try {
					Participant p = TrialLiveWKB.competition.getStarter(Integer.parseInt(txtDriverNo.getText()));
					// The selected index is stored directly as the corrected rank.
					p.getResults().setCorrectedRank(choicePlayoff.getSelectedIndex());
				} catch (NumberFormatException nex) {
					TrialLiveUtil.logError("UIEntryTab", "Konnte " + txtDriverNo.getText() + " nicht parsen", nex);
				}
			}
		});
		panelEntry.add(choicePlayoff, gbc_lblPlayoff);

		// Fehler
		JLabel faultLabels[] = new JLabel[Competition.MAX_FAULTS_OR_GATES];
		// A field is created for every index even where the layout leaves it out, so code that
		// writes all entries needs no null checks.
		txtFaultOrGate = new JTextField[Competition.MAX_FAULTS_OR_GATES];

		GridBagConstraints gbc_faultOrGates = new GridBagConstraints();
		gbc_faultOrGates.fill = GridBagConstraints.BOTH;
		gbc_faultOrGates.insets = new Insets(0, 0, 5, 5);
		gbc_faultOrGates.gridx = 4;
		gbc_faultOrGates.gridy = lineCnt;

		// Bike-trial labels run from the highest score down to 0 in steps of 10, for six entries
		// 50, 40, 30, 20, 10, 0. Other trials label upward from 0 and leave out 4 and every index
		// from 6 on.
		if (TrialLiveWKB.competition.isBikeTrial()) {
			for (int i = Competition.MAX_FAULTS_OR_GATES - 1; i >= 0; i--) {
				faultLabels[i] = new JLabel(
						String.format(TrialLiveWKB.messages.getString("UIEntry.numberEnding"), i * 10));
				faultLabels[i].setHorizontalAlignment(SwingConstants.CENTER);
				panelEntry.add(faultLabels[i], gbc_faultOrGates);
				gbc_faultOrGates.gridx++;
			}
		} else {
			for (int i = 0; i < Competition.MAX_FAULTS_OR_GATES; i++) {
				faultLabels[i] = new JLabel(String.format(TrialLiveWKB.messages.getString("UIEntry.numberEnding"), i));
				faultLabels[i].setHorizontalAlignment(SwingConstants.CENTER);
				if (!((i == 4) || (i >= 6))) {
					panelEntry.add(faultLabels[i], gbc_faultOrGates);
					gbc_faultOrGates.gridx++;
				}
			}
		}

		JLabel lblPenality = new JLabel(TrialLiveWKB.messages.getString("UIEntry.penality"));
		// gbc_lblTimeL1 is reused once more, with width 1 in column 12, for the penalty label.
		gbc_lblTimeL1.gridwidth = 1;
		gbc_lblTimeL1.gridx = 12;
		gbc_lblTimeL1.gridy = lineCnt;
		panelEntry.add(lblPenality, gbc_lblTimeL1);

		txtPenaltyPoints = new JTextField();
		txtPenaltyPoints.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc_txtStartNo.gridwidth = 1;
		gbc_txtStartNo.gridx = 13;
		gbc_txtStartNo.gridy = lineCnt;
		panelEntry.add(txtPenaltyPoints, gbc_txtStartNo);
		txtPenaltyPoints.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field stores its value (empty means 0), refreshes the total and
				// clicks save. A value that does not parse shows a prompt, and nothing is stored.
				try {
					float pp = 0;
					if (txtPenaltyPoints.getText().length() > 0) {
						pp = Float.parseFloat(txtPenaltyPoints.getText());
					}
					Participant p = TrialLiveWKB.competition.getStarter(Integer.parseInt(txtDriverNo.getText()));
					p.getResults().setPenalty(pp);
					updateTotal(p.getResults().getPoints()[0]);
					btnSave.doClick();
				} catch (NumberFormatException nex) {
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
							TrialLiveWKB.messages.getString("UIEntry.enterValidNumber"), TrialLiveWKB.appTitle,
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});

		lineCnt++;

		// Count fields go under their labels: same start column 4, same order. In the normal
		// trial, indexes 4 and 6 stay out of the layout.
		gbc_faultOrGates.gridx = 4;
		gbc_faultOrGates.gridy = lineCnt;
		if (TrialLiveWKB.competition.isBikeTrial()) {
			for (int i = Competition.MAX_FAULTS_OR_GATES - 1; i >= 0; i--) {
				txtFaultOrGate[i] = new JTextField();
				txtFaultOrGate[i].setBackground(TrialLiveStyling.getDefaultBackground());
				txtFaultOrGate[i].setEditable(false);
				txtFaultOrGate[i].setFocusable(false);
				txtFaultOrGate[i].setHorizontalAlignment(SwingConstants.RIGHT);
				panelEntry.add(txtFaultOrGate[i], gbc_faultOrGates);
				gbc_faultOrGates.gridx++;
			}
		} else {

			for (int i = 0; i < Competition.MAX_FAULTS_OR_GATES; i++) {
				txtFaultOrGate[i] = new JTextField();
				txtFaultOrGate[i].setBackground(TrialLiveStyling.getDefaultBackground());
				txtFaultOrGate[i].setEditable(false);
				txtFaultOrGate[i].setFocusable(false);
				txtFaultOrGate[i].setHorizontalAlignment(SwingConstants.RIGHT);
				if ((i != 4) && (i != 6)) {
					panelEntry.add(txtFaultOrGate[i], gbc_faultOrGates);
					gbc_faultOrGates.gridx++;
				}
			}
		}
		JLabel lblTotalReal = new JLabel(TrialLiveWKB.messages.getString("UIEntry.total"));
		GridBagConstraints gbc_lblTotalReal = new GridBagConstraints();
		gbc_lblTotalReal.anchor = GridBagConstraints.EAST;
		gbc_lblTotalReal.insets = new Insets(0, 0, 5, 5);
		gbc_lblTotalReal.gridx = 12;
		gbc_lblTotalReal.gridy = lineCnt;
		panelEntry.add(lblTotalReal, gbc_lblTotalReal);
		txtTotalPoints = new JTextField();
		txtTotalPoints.setFont(TrialLiveStyling.defaultBoldFont);
		txtTotalPoints.setBackground(TrialLiveStyling.getDefaultBackground());
		txtTotalPoints.setEditable(false);
		txtTotalPoints.setFocusable(false);
		txtTotalPoints.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_txtTotalPoints = new GridBagConstraints();
		gbc_txtTotalPoints.fill = GridBagConstraints.BOTH;
		gbc_txtTotalPoints.insets = new Insets(0, 0, 5, 5);
		gbc_txtTotalPoints.gridx = 13;
		gbc_txtTotalPoints.gridy = lineCnt;
		panelEntry.add(txtTotalPoints, gbc_txtTotalPoints);

		lineCnt++;
		JLabel lblSectionResults = new JLabel(TrialLiveWKB.messages.getString("UIEntry.sectionResults"));
		GridBagConstraints gbc_lblSectionResults = new GridBagConstraints();
		gbc_lblSectionResults.anchor = GridBagConstraints.SOUTHWEST;
		gbc_lblSectionResults.insets = new Insets(0, 0, 5, 5);
		gbc_lblSectionResults.gridx = 1;
		gbc_lblSectionResults.gridy = lineCnt;
		panelEntry.add(lblSectionResults, gbc_lblSectionResults);
		lineCnt++;

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAlignmentY(Component.TOP_ALIGNMENT);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.insets = new Insets(0, 0, 5, 5);
		gbc_scrollPane.gridwidth = 14;
		gbc_scrollPane.gridx = 1;
		gbc_scrollPane.gridy = lineCnt;
		panelEntry.add(scrollPane, gbc_scrollPane);

		// The lap rows live in this panel, set as the scroll pane's viewport, so setSectionEntry
		// only has to refill it.
		panelResultsEntry = new JPanel();
		panelResultsEntry.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		scrollPane.add(panelResultsEntry);
		scrollPane.setViewportView(panelResultsEntry);
		scrollPane.revalidate();
		scrollPane.repaint();
	}

	/**
	 * Clear result panel.
	 */
	private void clearResultPanel() {
		// The null check makes this harmless before initializeUI has created the panel.
		if (panelResultsEntry != null) {
			panelResultsEntry.removeAll();
			panelEntry.repaint();
			panelEntry.revalidate();
		}
	}

	/**
	 * Sets the section entry.
	 *
	 * @param p the participant
	 */
	private void setSectionEntry(Participant p) {
		int currentClass = p.getCompetitionClass();
		final CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(currentClass);
		int sectionCount = cc.getSectionCount();

		// Snapshot of the stored section results per lap, cloned so later changes to the results
		// leave it as it was. The save handler compares field values with it to find changed laps.
		int origResults[][] = new int[cc.getLapCount()][Competition.MAX_SECTIONS];
		for (int i = 0; i < cc.getLapCount(); i++) {
			origResults[i] = p.getResults().getSectionResults(i).clone();
		}
		// A new save button is made for each opened starter. Its handler captures cc, p and the
		// snapshot, and other handlers reach it through the btnSave field.
		btnSave = new JButton(TrialLiveWKB.messages.getString("UIEntry.save"));
		btnSave.setEnabled(false);
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// For each lap, every field is made read-only and given its parent's background. A
				// blank field counts as -1 in the comparison; text that does not parse is only
				// logged.
				for (int i = 0; i < cc.getLapCount(); i++) {
					boolean lapHasChanges = false;
					for (int j = 0; j < Competition.MAX_SECTIONS; j++) {
						if (resultFields[i][j] != null) {
							resultFields[i][j].setBackground(resultFields[i][j].getParent().getBackground());
							resultFields[i][j].setEditable(false);
							try {
								int newVal = resultFields[i][j].getText().isBlank() ? -1
										: Integer.parseInt(resultFields[i][j].getText());
								if (origResults[i][j] != newVal) {
									if (TrialLiveWKB.debugTL) {
										System.out.println("Orig: " + origResults[i][j] + " New: " + newVal);
									} 
									lapHasChanges = true;
								} 
							} catch (NumberFormatException nex) {
								TrialLiveUtil.logError("UIEntryTab", "Konnte " + resultFields[i][j].getText() + " nicht parsen", nex);
								int newVal = origResults[i][j]; 
							}
						}
					}
					if (lapHasChanges) {
						if (TrialLiveWKB.debugTL) {
						System.out.println("Lap " + (i + 1) + " differs");
						}
						// The stored array covers section ids 0 to getLastSectionId(). An id
						// outside the class, or an empty or unparsable field, is stored as -1.
						// With sections 0 and 2 in the class and fields "3" and "", it becomes {3,
						// -1, -1}.
						int[] newVal = new int[TrialLiveWKB.competition
								.getCompetitionClass(p.getCompetitionClass()).getLastSectionId() + 1];
						if (TrialLiveWKB.debugTL) {
						System.out.println("Count of new Values: " + newVal.length);
						}
						for (int j = 0; j < newVal.length; j++) {
							if ((resultFields[i][j] != null && !resultFields[i][j].getText().isEmpty())&&cc.getSections()[j]) {
								try {
									newVal[j] = Integer.parseInt(resultFields[i][j].getText());
								} catch (NumberFormatException nex) {
									TrialLiveUtil.logError("UIEntryTab", "Konnte " + resultFields[i][j].getText() + " nicht parsen", nex);
									newVal[j] = -1;
								}
							} else {
								newVal[j] = -1;
							}
						}
						p.getResults().setSectionResults(i, newVal);
						// Component 0 of panelResultsEntry is the header, so lap i is component i
						// + 1. A saved lap gets its sound, edit and delete buttons once.
						JPanel lapPanel = (JPanel) panelResultsEntry.getComponent(i + 1);
						if (!hasChangeButtons(lapPanel, i)) {
							addChangeButtons(lapPanel, i, cc, p, sectionCount + Competition.MAX_FAULTS_OR_GATES + 1);
						}
					}
				}

				// After saving, the run's finish time is asked for when a target finish time
				// exists and all laps are done. Otherwise, with lap-one penalties on, the lap-one
				// time is asked for when it is due and not yet given.
				if (p.getResults().getTargetFinishTime(false).length() > 0
						&& p.getResults().getLapsGone() == cc.getLapCount()) {
					updateFinishTime(cc,p);
					
				} else {
					if (TrialLiveWKB.lap1Penalty && p.getResults().getTargetFinishTime(true).length() > 0
							&& p.getResults().getTimeFinished(true).length() == 0 && p.getResults().getLapsGone() >= 1) {
						updateFinishTimeL1(cc,p);
					}
				}
				// Counts refresh, save is disabled until the next change, and focus returns to the
				// selected start number so the next starter can be typed at once.
				updateNotFinishedCounts(cc);
				btnSave.setEnabled(false);
				txtDriverNo.setBackground(Color.WHITE);
				txtDriverNo.setForeground(Color.BLACK);

				txtDriverNo.requestFocusInWindow();
				txtDriverNo.selectAll();
			}

		});

		// Column MAX_SECTIONS holds each lap's sum field, hence one more than the section count.
		resultFields = new JTextField[cc.getLapCount()][Competition.MAX_SECTIONS + 1];
		txtLapFaultOrGate = new JTextField[cc.getLapCount()][Competition.MAX_FAULTS_OR_GATES];
		clearResultPanel();
		GridBagLayout gbl_seResultEntry = new GridBagLayout();
		gbl_seResultEntry.columnWidths = new int[] { 10, 500, 200 };
		gbl_seResultEntry.columnWeights = new double[] { 0.0, 1.0, 0.0 };
		// Rows are the header (30), one per lap (50), the save button (35) and a 5-pixel filler
		// taking extra height. For 3 laps the heights are 30, 50, 50, 50, 35, 5.
		gbl_seResultEntry.rowHeights = new int[cc.getLapCount() + 3];
		gbl_seResultEntry.rowWeights = new double[cc.getLapCount() + 3];

		gbl_seResultEntry.rowHeights[0] = 30;
		gbl_seResultEntry.rowWeights[0] = 0.0;
		for (int i = 1; i < cc.getLapCount() + 1; i++) {
			gbl_seResultEntry.rowHeights[i] = 50;
			gbl_seResultEntry.rowWeights[i] = 0.0;
		}
		gbl_seResultEntry.rowHeights[gbl_seResultEntry.rowHeights.length - 2] = 35;
		gbl_seResultEntry.rowHeights[gbl_seResultEntry.rowHeights.length - 1] = 5;
		gbl_seResultEntry.rowWeights[gbl_seResultEntry.rowWeights.length - 1] = 1.0;
		panelResultsEntry.setLayout(gbl_seResultEntry);

		JPanel tempPanel = null;
		JPanel panelResultHeader = addHeaderPanel(cc, sectionCount);
		GridBagConstraints gbc_pnlHS = new GridBagConstraints();
		gbc_pnlHS.fill = GridBagConstraints.BOTH;
		gbc_pnlHS.insets = new Insets(0, 0, 5, 5);
		gbc_pnlHS.gridwidth = 2;
		gbc_pnlHS.gridx = 1;
		gbc_pnlHS.gridy = 0;
		panelResultsEntry.add(panelResultHeader, gbc_pnlHS);

		for (int i = 0; i < cc.getLapCount(); i++) {
			JPanel panelResultDetail = addLapPanel(i, cc, p, sectionCount);
			gbc_pnlHS.gridy = i + 1;
			// The lap whose index equals lapsGone is the next lap to enter, and its first section
			// field gets the focus at the end. When all laps are gone no lap matches and the focus
			// is left alone.
			if (i == p.getResults().getLapsGone()) {
				// fokussierter panel zum entsprechenden Eintrag
				tempPanel = panelResultDetail;
			}
			panelResultsEntry.add(panelResultDetail, gbc_pnlHS);
		}
		// Save sits under the right part of the lap rows, in the row after the last lap.
		GridBagConstraints gbc_save = new GridBagConstraints();
		gbc_save.fill = GridBagConstraints.BOTH;
		gbc_save.insets = new Insets(0, 0, 5, 15);
		gbc_save.gridwidth = 2;
		gbc_save.gridx = 2;
		gbc_save.gridy = cc.getLapCount() + 1;
		panelResultsEntry.add(btnSave, gbc_save);

		// Fills the lap sums and score counts of all laps from the fields just built.
		updateSums(cc.getLapCount());
		panelEntry.repaint();
		panelEntry.revalidate();
		if (tempPanel != null) {
			// Component 0 of a lap panel is the lap caption, and component 1 its first section
			// field.
			tempPanel.getComponent(1).requestFocusInWindow();
		}
	}

	private void updateFinishTime(CompetitionClass cc,Participant p) {
		// Only asks when the class or the starter has a start time and a finish-by time exists.
		if ((cc.getStart().length() > 0 || (p.getStartTime().length() > 0))
				&& p.getResults().getFinishBy().length() > 0) {
			boolean validTime = false;
			String timeMTLF = "";
			String current = "";
			String timeSimple = "";
			// The dialog starts with the stored finish time, or the current clock time as H:mm:ss,
			// e.g. 9:05:30.
			if (p.getResults().getTimeFinished(false) != null && p.getResults().getTimeFinished(false).length() > 0) {
				current = p.getResults().getTimeFinished(false);
			} else {
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm:ss");
				current = dateFormat.format(date);
			}
			// The dialog repeats until isValidTime accepts the text; Cancel leaves without any
			// change. Dots become colons and a single colon gets ":00" seconds, so "14.35" becomes
			// "14:35:00". An empty answer passes as an empty time.
			while (!validTime) {
				timeSimple = JOptionPane.showInputDialog(TrialLiveWKB.frmTrialliveWKB,
						TrialLiveWKB.messages.getString("UIEntry.finished"), current);
				if (timeSimple == null) {
					return;
				} else {
					timeMTLF = timeSimple.replace(".", ":");
					if (timeMTLF.length() > 0 && (timeMTLF.indexOf(":") == timeMTLF.lastIndexOf(":"))) {
						timeMTLF += ":00";
					}
				}
				validTime = isValidTime(timeMTLF);
			}
			// isInTime is given the entered time. The penalty shown afterwards is read back from
			// the results, and the out reason choice is set to the stored reason if they differ.
			boolean intime = p.getResults().isInTime(timeMTLF);
			txtTime.setText(timeMTLF);
			if (intime) {
				// A blank time gives a white field instead of a green one.
				txtTime.setBackground(timeMTLF.isBlank() ? Color.WHITE : TrialLiveStyling.backgroundGreen);
				txtTimePenalty.setText("");
			} else {
				float tpL2 = p.getResults().getTimePenalty(false);
				txtTime.setBackground(TrialLiveStyling.backgroundRed);
				txtTimePenalty.setText(Float.toString(tpL2));
				if (p.getResults().getOutReason().getValue() != choiceOut.getSelectedIndex()) {
					choiceOut.select(p.getResults().getOutReason().getValue());
				} 
			} 
			// With lap rows present, updateTotal(0) recomputes points from the lap sums and adds
			// the penalty fields just written.
			updateTotal(0);
			String sNeeded = p.getResults().getTimeNeededString(false); 
			lblTimeNeeded.setText(sNeeded.isBlank()?"":"=> " + sNeeded); 
		} 
	}

	private void updateFinishTimeL1(CompetitionClass cc,Participant p) {
		// Same flow as updateFinishTime, for lap one, with two differences. The display only
		// changes when the entered time differs from the stored lap-one time. A timepenalty
		// setting below 0.05 treats every time as in time without calling isInTimeLap1.
		if ((cc.getStart().length() > 0 || (p.getStartTime().length() > 0))	&& p.getResults().getFinishByL1().length() > 0) {
			boolean validTime = false;
			String timeMTLF = "";
			String orig = "";
			String current = "";
			String timeSimple = "";
			if (p.getResults().getTimeFinished(true) != null && p.getResults().getTimeFinished(true).length() > 0) {
				current = p.getResults().getTimeFinished(true);
				// orig stays empty when no lap-one time is stored, so an empty answer then counts
				// as unchanged.
				orig = current;
			} else {
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm:ss");
				current = dateFormat.format(date);
			}
			while (!validTime) {
				timeSimple = JOptionPane.showInputDialog(TrialLiveWKB.frmTrialliveWKB,
						TrialLiveWKB.messages.getString("UIEntry.finishedL1"), current);
				if (timeSimple == null) {
					return;
				} else {
					timeMTLF = timeSimple.replace(".", ":");
					if (timeMTLF.length() > 0 && (timeMTLF.indexOf(":") == timeMTLF.lastIndexOf(":"))) {
						timeMTLF += ":00";
					}
				}
				validTime = isValidTime(timeMTLF);
			}
			if (!timeMTLF.equals(orig)) {
				boolean intime = (DBHandler.getFloatSetting("timepenalty") < 0.05F)
						|| p.getResults().isInTimeLap1(timeMTLF);
				txtTimeL1.setText(timeMTLF);
				if (intime) {
					txtTimeL1.setBackground(timeMTLF.isBlank() ? Color.WHITE : TrialLiveStyling.backgroundGreen);
					txtTimePenaltyL1.setText("");
				} else {
					float tpL1 = p.getResults().getTimePenalty(true);
					txtTimeL1.setBackground(TrialLiveStyling.backgroundRed);
					txtTimePenaltyL1.setText(Float.toString(tpL1));
					if (p.getResults().getOutReason().getValue() != choiceOut.getSelectedIndex()) {
						choiceOut.select(p.getResults().getOutReason().getValue());
					} 
				} 
				updateTotal(0);
				String sNeeded = p.getResults().getTimeNeededString(true); 
				lblTimeNeededL1.setText(sNeeded.isBlank()?"":"=> " + sNeeded); 
			} 
		} 
		
	}

	/**
	 * Adds the header panel.
	 *
	 * @param cc
	 * @param sectionCount the section count
	 * @return the j panel
	 */
	private JPanel addHeaderPanel(CompetitionClass cc, int sectionCount) {
		// The columns mirror addLapPanel: margin in 0, column 1 left free like the lap caption,
		// sections from column 2, the sum at sectionCount + 3 and the score counts from
		// sectionCount + 5.
		int colNo = 1;
		JPanel pnlHS = new JPanel();
		GridBagLayout gbl_panelHeadScore = new GridBagLayout();
		// sectionCount + 8 + MAX_FAULTS_OR_GATES columns, one fewer than a lap row. The last two
		// are 100 pixels wide, and the third-last takes the extra width.
		gbl_panelHeadScore.columnWidths = new int[sectionCount + 8 + Competition.MAX_FAULTS_OR_GATES];
		gbl_panelHeadScore.columnWeights = new double[sectionCount + 8 + Competition.MAX_FAULTS_OR_GATES];
		gbl_panelHeadScore.columnWidths[0] = 10;
		gbl_panelHeadScore.columnWeights[0] = 0.0;
		for (int i = 1; i < (sectionCount + 8 + Competition.MAX_FAULTS_OR_GATES); i++) {
			gbl_panelHeadScore.columnWidths[i] = 50;
			gbl_panelHeadScore.columnWeights[i] = 0.0;
		}
		gbl_panelHeadScore.columnWidths[1] = 70;
		gbl_panelHeadScore.columnWidths[gbl_panelHeadScore.columnWidths.length - 2] = 100;
		gbl_panelHeadScore.columnWidths[gbl_panelHeadScore.columnWidths.length - 1] = 100;
		gbl_panelHeadScore.columnWeights[gbl_panelHeadScore.columnWeights.length - 3] = 1.0;
		gbl_panelHeadScore.rowHeights = new int[] { 30 };
		gbl_panelHeadScore.rowWeights = new double[] { 0.0 };
		pnlHS.setLayout(gbl_panelHeadScore);

		// Section titles show Section.number, with the description as tooltip, in the order of
		// section ids and only for sections of the class.
		for (int i = 0; i < Competition.MAX_SECTIONS; i++) {
			if (cc.getSections()[i]) {
				colNo++;
				Section sec = TrialLiveWKB.competition.getSections().get(i);
				JLabel lblTitle = new JLabel(Integer.toString(sec.number));
				lblTitle.setToolTipText(sec.description);

				GridBagConstraints gbc_lblTitle = new GridBagConstraints();
				gbc_lblTitle.anchor = GridBagConstraints.CENTER;
				gbc_lblTitle.insets = new Insets(0, 0, 5, 5);
				gbc_lblTitle.gridx = colNo;
				gbc_lblTitle.gridy = 0;
				pnlHS.add(lblTitle, gbc_lblTitle);
			}
			JLabel lblSum = new JLabel(TrialLiveWKB.messages.getString("UIEntry.sum"));
			GridBagConstraints gbc_lblSum = new GridBagConstraints();
			gbc_lblSum.anchor = GridBagConstraints.CENTER;
			gbc_lblSum.insets = new Insets(0, 0, 5, 5);
			gbc_lblSum.gridx = sectionCount + 3;
			gbc_lblSum.gridy = 0;
			pnlHS.add(lblSum, gbc_lblSum);
		}

		GridBagConstraints gbc_lblFaults = new GridBagConstraints();
		gbc_lblFaults.anchor = GridBagConstraints.CENTER;
		gbc_lblFaults.insets = new Insets(0, 0, 5, 5);
		gbc_lblFaults.gridy = 0;
		// gridx rises before each add, so the first count label lands on sectionCount + 5, the
		// column of the first count field in a lap row.
		gbc_lblFaults.gridx = sectionCount + 4;
		if (TrialLiveWKB.competition.isBikeTrial()) {
			for (int i = Competition.MAX_FAULTS_OR_GATES - 1; i >= 0; i--) {
				JLabel lblFault = new JLabel(i * 10 + TrialLiveWKB.messages.getString("PDFGenerator.er"));
				gbc_lblFaults.gridx++;
				pnlHS.add(lblFault, gbc_lblFaults);
			}
		} else {
			for (int i = 0; i < Competition.MAX_FAULTS_OR_GATES; i++) {
				if (!((i == 4) || (i >= 6))) {
					JLabel lblFault = new JLabel(i + TrialLiveWKB.messages.getString("PDFGenerator.er"));
					gbc_lblFaults.gridx++;
					pnlHS.add(lblFault, gbc_lblFaults);
				}
			}
		}

		return pnlHS;
	}

	/**
	 * Adds the lap panel.
	 *
	 * @param currentLap the current lap
	 * @param cc
	 * @param p
	 * @param sectionCount the section count
	 * @return the j panel
	 */
	private JPanel addLapPanel(final int currentLap, final CompetitionClass cc, final Participant p, int sectionCount) {
		int colNo = 1;
		JPanel pnlResults = new JPanel();
		pnlResults.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		GridBagLayout gbl_panelResults = new GridBagLayout();
		// sectionCount + 9 + MAX_FAULTS_OR_GATES columns. Callers pass curcol = sectionCount +
		// MAX_FAULTS_OR_GATES + 1, so the sound, edit and delete buttons at curcol + 5 to + 7 fill
		// the last three columns, each 80 pixels wide.
		gbl_panelResults.columnWidths = new int[sectionCount + 9 + Competition.MAX_FAULTS_OR_GATES];
		gbl_panelResults.columnWeights = new double[sectionCount + 9 + Competition.MAX_FAULTS_OR_GATES];
		gbl_panelResults.columnWidths[0] = 10;
		gbl_panelResults.columnWeights[0] = 0.0;
		for (int i = 1; i < (sectionCount + 9 + Competition.MAX_FAULTS_OR_GATES); i++) {
			gbl_panelResults.columnWidths[i] = 50;
			gbl_panelResults.columnWeights[i] = 0.0;
		}
		gbl_panelResults.columnWidths[1] = 70;
		gbl_panelResults.columnWidths[gbl_panelResults.columnWidths.length - 3] = 80;
		gbl_panelResults.columnWidths[gbl_panelResults.columnWidths.length - 2] = 80;
		gbl_panelResults.columnWidths[gbl_panelResults.columnWidths.length - 1] = 80;
		gbl_panelResults.columnWeights[gbl_panelResults.columnWeights.length - 4] = 1.0;
		gbl_panelResults.rowHeights = new int[] { 35 };
		gbl_panelResults.rowWeights = new double[] { 0.0 };
		pnlResults.setLayout(gbl_panelResults);
		// The panel gets the light variant of the lap card colour; the caption gets the strong
		// variant with its text colour.
		pnlResults.setBackground(getLapCardColor(currentLap, true)[0]);
		Color[] lapCardColor = getLapCardColor(currentLap, false);
		JTextField lblCurrentLap = new JTextField(TrialLiveWKB.messages.getString("UIEntry.lap") + (currentLap + 1));
		lblCurrentLap.setBackground(lapCardColor[0]);
		lblCurrentLap.setForeground(lapCardColor[1]);

		lblCurrentLap.setFont(TrialLiveStyling.defaultBoldFont);
		lblCurrentLap.setBorder(null);
		lblCurrentLap.setEditable(false);
		lblCurrentLap.setFocusable(false);
		lblCurrentLap.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_lblCurrentLap = new GridBagConstraints();
		gbc_lblCurrentLap.fill = GridBagConstraints.BOTH;
		gbc_lblCurrentLap.insets = new Insets(0, 0, 0, 5);
		gbc_lblCurrentLap.gridwidth = 2;
		gbc_lblCurrentLap.gridx = 0;
		gbc_lblCurrentLap.gridy = 0;
		pnlResults.add(lblCurrentLap, gbc_lblCurrentLap);
		int sum = 0;
		boolean hasValue = false;

		if (TrialLiveWKB.debugTL) {
		System.out.println("Initialize results fields: " + (cc.getLastSectionId() + 1));
		}
		// One field per section id up to getLastSectionId, only for sections of the class. The
		// others stay null in resultFields, and every reader checks for null.
		for (int i = 0; i < (cc.getLastSectionId()+1); i++) {
			resultFields[currentLap][i] = null;
			if (cc.getSections()[i]) {
				colNo++;
				JTextField txtResults = new JTextField();
				txtResults.setHorizontalAlignment(SwingConstants.RIGHT);
				// The key handler finds its place from this name. "R1S12" is lap index 1, section
				// 12; the lap is read as the single character after R.
				txtResults.setName("R" + currentLap + "S" + i);
				// Only the next lap to enter is editable. Further down, earlier laps become
				// editable only where a section has no result.
				txtResults.setEditable(currentLap == p.getResults().getLapsGone());
				txtResults.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent e) {
						// Any key release enables save. The key then decides the action: move on,
						// clear, enter a score or enter the missed-section value.
						btnSave.setEnabled(true);
						try {
							// Lap and section come from the field's name; see where the name is
							// set.
							int lap = Integer.parseInt(((JTextField) e.getSource()).getName().substring(1, 2));
							int section = Integer.parseInt(((JTextField) e.getSource()).getName().substring(3));
							// Tab, Pfeiltaste rechts
							if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_RIGHT
									|| e.getKeyCode() == KeyEvent.VK_KP_RIGHT || e.getKeyCode() == KeyEvent.VK_SPACE
									|| e.getKeyCode() == KeyEvent.VK_ACCEPT || e.getKeyCode() == KeyEvent.VK_ENTER) {
								// nach rechts bzw zum nächsten leeren Feld
								if (section > cc.getFirstSectionId() && ((JTextField) e.getSource()).getText().length() == 0) {
									((JTextField) e.getSource()).setText(Integer.toString(lastValEntered));
									// An empty field past the first section has just been given
									// lastValEntered, repeating the previous score, and its points
									// are added.
									addPoints(cc.getLapCount(), lastValEntered);

								} 
								// getNextSectionId moves to the next section of the class. After
								// the last one it returns -1 and save is clicked, storing the lap.
								int nextSection = cc.getNextSectionId(section);
								if (nextSection > -1) {
									if (TrialLiveWKB.debugTL) {
										System.out.println("Request Focus for id: " + nextSection);
									}
									resultFields[lap][nextSection].requestFocusInWindow();
									resultFields[lap][nextSection].selectAll();
								} else {
									btnSave.doClick(0);
								}
							} else if (e.getKeyCode() == KeyEvent.VK_MINUS) {
								// löschen
								((JTextField) e.getSource()).setText("");
								// Minus clears the field, recomputes the sums of the laps up to
								// this one and saves immediately.
								updateSums(lap + 1);
								updateTotal(0);
								btnSave.doClick(0);
							} else if (((e.getKeyCode() == KeyEvent.VK_BACK_SPACE
									|| e.getKeyCode() == KeyEvent.VK_KP_LEFT
									|| e.getKeyCode() == KeyEvent.VK_LEFT) || (e.getKeyCode() == KeyEvent.VK_DELETE))) {
								((JTextField) e.getSource()).setText("");
								// Backspace, Delete and the left arrow clear the field, recompute,
								// and move back to the previous section if there is one, without
								// saving.
								updateSums(lap + 1);
								updateTotal(0);
								section = cc.getPrevSectionId(section);
								if (section > -1) {
									resultFields[lap][section].requestFocusInWindow();
									resultFields[lap][section].selectAll();
								}
							}

							else if ((e.getKeyCode() >= KeyEvent.VK_0 && e.getKeyCode() < KeyEvent.VK_4
									|| e.getKeyCode() == KeyEvent.VK_5)
									|| (((e.getKeyCode() == KeyEvent.VK_4) || (e.getKeyCode() == KeyEvent.VK_6))
											&& TrialLiveWKB.competition.isBikeTrial())
									|| (e.getKeyCode() == KeyEvent.VK_NUMPAD0)
									|| (e.getKeyCode() == KeyEvent.VK_NUMPAD1)
									|| (e.getKeyCode() == KeyEvent.VK_NUMPAD2)
									|| (e.getKeyCode() == KeyEvent.VK_NUMPAD3)
									|| (e.getKeyCode() == KeyEvent.VK_NUMPAD4 && TrialLiveWKB.competition.isBikeTrial())
									|| (e.getKeyCode() == KeyEvent.VK_NUMPAD5)
									|| (e.getKeyCode() == KeyEvent.VK_NUMPAD6 && TrialLiveWKB.competition.isBikeTrial())) {
								// Normal trials accept 0, 1, 2, 3 and 5; bike trials also accept 4
								// and 6. The key character is the score. A bike trial multiplies
								// it by 10 and replaces the field text, so key 3 gives 30. The
								// value is remembered for the repeat-on-Enter rule, and focus
								// moves on, saving after the last section.
								int content = Integer.parseInt(String.valueOf(e.getKeyChar()));
								if (TrialLiveWKB.competition.isBikeTrial()) {
									content *= 10;
									((JTextField) e.getSource()).setText(Integer.toString(content));
								}
								addPoints(cc.getLapCount(), content);

								lastValEntered = content;
								section = cc.getNextSectionId(section);
								if (section > -1) {
									if (TrialLiveWKB.debugTL) {
										System.out.println("2-Request Focus for id: " + section);
									}
									resultFields[lap][section].requestFocusInWindow();
									resultFields[lap][section].selectAll();
								} else {
									btnSave.doClick(0);
								}
							} else if (e.getKeyCode() == KeyEvent.VK_9 || e.getKeyCode() == KeyEvent.VK_NUMPAD9
									|| e.getKeyCode() == KeyEvent.VK_A || e.getKeyCode() == KeyEvent.VK_M) {
								// 9, A and M enter the missed-section value. In a bike trial it is
								// first made negative, and it stays negative until initValues
								// reloads it.
								if (TrialLiveWKB.competition.isBikeTrial()) {
									if (missedPenalty > 0) {
										missedPenalty *= -1;
									}
								}
								((JTextField) e.getSource()).setText(Integer.toString(missedPenalty));
								addPoints(cc.getLapCount(), missedPenalty);
								section = cc.getNextSectionId(section);
								if (section > -1) {
									if (TrialLiveWKB.debugTL) {
										System.out.println("3-Request Focus for id: " + section);
									}
									resultFields[lap][section].requestFocusInWindow();
									resultFields[lap][section].selectAll();
								} else {
									btnSave.doClick(0);
								}
							} else {
								// alle anderen Tasten löschen
								((JTextField) e.getSource()).setText("");
							}
						} catch (NumberFormatException nex) {
							// Failures while parsing the name or the key character are only
							// logged.
							TrialLiveUtil.logError("UIEntryTab", "Parsen einer der Zahlen ist fehlgeschlagen", nex);
						}
					}
				});

				// Stored results fill the fields, with -1 meaning no result. The lap sum is built
				// from the stored values.
				if (currentLap < p.getResults().getSectionResults().size()) {
					int sectionResult = p.getResults().getSectionResults(currentLap)[i];
					if (sectionResult != -1) {
						sum += sectionResult;
						txtResults.setText(Integer.toString(sectionResult));
						txtResults.setBackground(pnlResults.getBackground());
						hasValue = true;

					} else if (currentLap < p.getResults().getLapsGone()) {
						// A section without a result in an already finished lap stays open for
						// entry.
						txtResults.setEditable(true);
					}
				}

				GridBagConstraints gbc_txtRes = new GridBagConstraints();
				gbc_txtRes.fill = GridBagConstraints.BOTH;
				gbc_txtRes.insets = new Insets(2, 0, 3, 5);
				gbc_txtRes.gridx = colNo;
				gbc_txtRes.gridy = 0;
				pnlResults.add(txtResults, gbc_txtRes);
				if (TrialLiveWKB.debugTL) {
				System.out.println("update: " + i + " with " + txtResults.getName());
				}
				resultFields[currentLap][i] = txtResults;
			}
		}
		JTextField lblSumResult = new JTextField(Integer.toString(sum));
		lblSumResult.setBackground(pnlResults.getBackground());
		lblSumResult.setFont(TrialLiveStyling.defaultBoldFont);
		lblSumResult.setHorizontalAlignment(SwingConstants.RIGHT);
		// For laps already gone, the sum field shows the stored lap points, points[lap + 1],
		// instead of the sum of the fields. Index 0 is the value shown elsewhere as the starter's
		// points.
		if (currentLap < p.getResults().getLapsGone()) {
			lblSumResult.setText(Integer.toString(p.getResults().getPoints()[currentLap + 1]));
		}
		lblSumResult.setEditable(false);
		lblSumResult.setFocusable(false);
		if (TrialLiveWKB.debugTL) {
		System.out.println("update lap sum field: " + (currentLap));
		}
		// Kept in the extra column so updateSums and updateTotal can find it.
		resultFields[currentLap][Competition.MAX_SECTIONS] = lblSumResult;
		GridBagConstraints gbc_SumOfSections = new GridBagConstraints();
		gbc_SumOfSections.fill = GridBagConstraints.BOTH;
		gbc_SumOfSections.insets = new Insets(2, 0, 3, 5);
		gbc_SumOfSections.gridx = sectionCount + 3;
		gbc_SumOfSections.gridy = 0;
		pnlResults.add(lblSumResult, gbc_SumOfSections);
		GridBagConstraints gbc_Fails = new GridBagConstraints();
		gbc_Fails.fill = GridBagConstraints.BOTH;
		gbc_Fails.insets = new Insets(2, 0, 3, 5);
		gbc_Fails.gridy = 0;
		gbc_Fails.gridx = sectionCount + 5;
		// Count fields start at "0" and updateSums fills them. Their order and left-out indexes
		// match the header labels.
		if (TrialLiveWKB.competition.isBikeTrial()) {
			for (int i = Competition.MAX_FAULTS_OR_GATES - 1; i >= 0; i--) {
				txtLapFaultOrGate[currentLap][i] = new JTextField("0");
				txtLapFaultOrGate[currentLap][i].setHorizontalAlignment(SwingConstants.RIGHT);
				txtLapFaultOrGate[currentLap][i].setBackground(pnlResults.getBackground());
				txtLapFaultOrGate[currentLap][i].setEditable(false);
				pnlResults.add(txtLapFaultOrGate[currentLap][i], gbc_Fails);
				gbc_Fails.gridx++;
			}
		} else {
			for (int i = 0; i < Competition.MAX_FAULTS_OR_GATES; i++) {
				txtLapFaultOrGate[currentLap][i] = new JTextField("0");
				txtLapFaultOrGate[currentLap][i].setHorizontalAlignment(SwingConstants.RIGHT);
				txtLapFaultOrGate[currentLap][i].setBackground(pnlResults.getBackground());
				txtLapFaultOrGate[currentLap][i].setEditable(false);
				if (!((i == 4) || (i >= 6))) {
					pnlResults.add(txtLapFaultOrGate[currentLap][i], gbc_Fails);
					gbc_Fails.gridx++;
				}

			}
		}
		// A lap that already has a result gets its sound, edit and delete buttons at once; other
		// laps get them from the save handler.
		if (hasValue) {
			addChangeButtons(pnlResults, currentLap, cc, p, sectionCount + Competition.MAX_FAULTS_OR_GATES+1);
		}
		// With mobile input on, the open lap is prefilled from the lap results for lap number
		// currentLap + 1. That string is comma-separated by section id, and "-1" entries are
		// skipped: "3,-1,0" sets section 0 to 3 and section 2 to 0. Save is enabled so the prefill
		// can be stored.
		if (cbUseMobileInput.isSelected() && p.getResults().getLapsGone()<cc.getLapCount() && currentLap==p.getResults().getLapsGone()) {
			// Download latest saved lapResults, so it can be edited.
			panelEntry.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			String lapResults = p.getLapResults(currentLap+1);
			panelEntry.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			if (lapResults.length()>0) {
				String sectResults[] = lapResults.split(",");
				for (int i = 0; i < sectResults.length; i++) {
					if (!sectResults[i].equals("-1") && resultFields[currentLap][i]!=null) {
						resultFields[currentLap][i].setText(sectResults[i]);
					}
				}
			}
			btnSave.setEnabled(true);
		}
		return pnlResults;
	}

	/**
	 * Adds a button that reads the lap's scores aloud, playing <soundDir>/<value>.wav for each
	 * section, e.g. 20.wav for a score of 20. The name "L<lap>" carries the lap index, as for the
	 * edit button.
	 */
	private void addSoundButton(JPanel pnlResults, int currentLap, CompetitionClass cc, Participant p, int curcol) {
		final JButton btnChange = new JButton();
		btnChange.setToolTipText(TrialLiveWKB.messages.getString("UIEntry.readTT"));
		btnChange.setName("L" + currentLap);
		try {
			BufferedImage buttonIcon = ImageIO
					.read(getClass().getResource("/baseline_record_voice_over_black_24dp.png"));
			btnChange.setIcon(new ImageIcon(buttonIcon));
		} catch (IOException e1) {
			btnChange.setText(TrialLiveWKB.messages.getString("UIEntry.readTT"));
			TrialLiveUtil.logError("UIEntryTab", "Fehler beim Lesen des Sound icons.",e1);
		}
		GridBagConstraints gbcSound = new GridBagConstraints();
		gbcSound.fill = GridBagConstraints.BOTH;
		gbcSound.insets = new Insets(2, 0, 3, 5);
		gbcSound.gridx = curcol;
		gbcSound.gridy = 0;
		pnlResults.add(btnChange, gbcSound);
		btnChange.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					int currentLap = Integer.parseInt(((JButton) e.getSource()).getName().substring(1));
					for (int i = 0; i < Competition.MAX_SECTIONS; i++) {
						if (cc.getSections()[i]) {
							String sout = TrialLiveWKB.soundDir + File.separator + resultFields[currentLap][i].getText()+".wav";
							try {
								// An empty or negative score plays a 500 ms pause instead of a
								// file.
								if (resultFields[currentLap][i].getText().length()==0 || resultFields[currentLap][i].getText().startsWith("-")) {
									// play a 500 ms pause, if no value is entered
									Thread.sleep(500);
								} else {
									AudioInputStream audioStream = AudioSystem
											.getAudioInputStream(new File(sout).toURI().toURL());
									Clip clip = AudioSystem.getClip();
									clip.open(audioStream);
									clip.start();
									// The handler sleeps for the clip's length, converted from
									// microseconds to milliseconds, so each clip ends before the
									// next starts. All of this runs inside the button handler.
									Thread.sleep((long) Math.floor(clip.getMicrosecondLength() / 1000));
								}
							} catch (UnsupportedAudioFileException | IOException | LineUnavailableException
									| InterruptedException | IllegalArgumentException ex1) {
								// getClip throws IllegalArgumentException when no mixer offers a clip (no sound device)
								JOptionPane.showMessageDialog(panelEntry,
										TrialLiveWKB.messages.getString("UIEntry.errSound"), TrialLiveWKB.appTitle,
										JOptionPane.INFORMATION_MESSAGE);
								// Each failing section is reported and logged on its own; playback
								// goes on with the next section.
								TrialLiveUtil.logError("UIEntryTab", String.format("Kann die Sounddatei %s nicht abspielen", sout),ex1);

							}							
						}
					}
				} catch (NumberFormatException nex) {
					TrialLiveUtil.logError("UIEntryTab", "Konnte " + ((JButton) e.getSource()).getName().substring(1) + " nicht parsen", nex);
				}
			}
		});

	}

	/**
	 * Adds the change buttons.
	 *
	 * @param pnlResults
	 * @param currentLap the current lap
	 * @param cc
	 * @param p
	 * @param curcol     the curcol
	 */
	private void addChangeButtons(JPanel pnlResults, int currentLap, CompetitionClass cc, Participant p, int curcol) {
		/* sound playout button */
		addSoundButton(pnlResults, currentLap, cc, p, curcol + 5);
		// The edit button makes every field of its lap editable and white, and enables save. It
		// also puts this starter's number into the number field in green and focuses the lap's
		// first section.
		final JButton btnChange = new JButton();
		btnChange.setToolTipText(TrialLiveWKB.messages.getString("UIEntry.chgPointsTT"));
		btnChange.setName("L" + currentLap);
		try {
			BufferedImage buttonIcon = ImageIO.read(getClass().getResource("/baseline_edit_black_24dp.png"));
			btnChange.setIcon(new ImageIcon(buttonIcon));
		} catch (IOException e1) {
			btnChange.setText(TrialLiveWKB.messages.getString("Dialog.modify"));
			TrialLiveUtil.logError("UIEntryTab", "Fehler beim Lesen des Edit icons.",e1);
		}
		GridBagConstraints gbcEdit = new GridBagConstraints();
		gbcEdit.fill = GridBagConstraints.BOTH;
		gbcEdit.insets = new Insets(2, 0, 3, 5);
		gbcEdit.gridx = curcol + 6;
		gbcEdit.gridy = 0;
		pnlResults.add(btnChange, gbcEdit);
		btnChange.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnSave.setEnabled(true);
				try {
					boolean firstVal = true;
					int currentLap = Integer.parseInt(((JButton) e.getSource()).getName().substring(1));
					for (int j = 0; j < Competition.MAX_SECTIONS; j++) {
						if (cc.getSections()[j]) {
							resultFields[currentLap][j].setEditable(true);
							resultFields[currentLap][j].setBackground(Color.WHITE);
							if (firstVal) {
								txtDriverNo.setBackground(TrialLiveStyling.defaultGreen);
								txtDriverNo.setForeground(Color.WHITE);
								txtDriverNo.setText(String.format("%d", p.getNumber()));
								panelEntry.revalidate();
								panelEntry.repaint();
								resultFields[currentLap][j].requestFocusInWindow();
								resultFields[currentLap][j].selectAll();
								firstVal = false;
							}
						}
					}
				} catch (NumberFormatException nex) {
					TrialLiveUtil.logError("UIEntryTab", "Konnte " + ((JButton) e.getSource()).getName().substring(1) + " nicht parsen", nex);
				}
			}
		});

		/* delete button */
		final JButton btnDelete = new JButton();
		// The delete button clears the lap's fields, deletes the lap from the results and resets
		// its sum. It then refreshes counts and totals and rebuilds the whole entry by sending
		// Enter to the number field.
		btnDelete.setToolTipText(TrialLiveWKB.messages.getString("UIEntry.deleteTT"));
		btnDelete.setName("D" + currentLap);
		try {
			BufferedImage buttonIcon = ImageIO.read(getClass().getResource("/baseline_delete_forever_black_24dp.png"));
			btnDelete.setIcon(new ImageIcon(buttonIcon));
		} catch (IOException e1) {
			btnDelete.setText(TrialLiveWKB.messages.getString("Dialog.delete"));
			TrialLiveUtil.logError("UIEntryTab", "Fehler beim Lesen des Löschen icons.",e1);
		}
		GridBagConstraints gbcDelete = new GridBagConstraints();
		gbcDelete.fill = GridBagConstraints.BOTH;
		gbcDelete.insets = new Insets(2, 0, 3, 5);
		gbcDelete.gridx = curcol + 7;
		gbcDelete.gridy = 0;
		pnlResults.add(btnDelete, gbcDelete);
		btnDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					int currentLap = Integer.parseInt(((JButton) e.getSource()).getName().substring(1));
					for (int j = 0; j < Competition.MAX_SECTIONS; j++) {
						if (cc.getSections()[j]) {
							resultFields[currentLap][j].setBackground(Color.WHITE);
							resultFields[currentLap][j].setText("");
							resultFields[currentLap][j].setEditable(true);
						}
					}
					p.getResults().deleteLap(currentLap);
					if (TrialLiveWKB.debugTL) {
					System.out.println("reset lap sum field: " + (currentLap));
					}
					resultFields[currentLap][Competition.MAX_SECTIONS].setText("0");
					updateNotFinishedCounts(cc);
					// updateSums(0) covers no laps, so it only resets the overall score counts to
					// 0. The rebuild below fills them again.
					updateSums(0);
					updateTotal(p.getResults().getPoints()[0]);
					txtDriverNo.setText(String.format("%d", p.getNumber()));
					txtDriverNo.dispatchEvent(new KeyEvent(txtDriverNo, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
							0, KeyEvent.VK_ENTER, '\0'));
					// resultFields now refers to the rows built by the rebuild, so the focus goes
					// to the new field.
					resultFields[currentLap][cc.getFirstSectionId()].requestFocusInWindow();
					resultFields[currentLap][cc.getFirstSectionId()].selectAll();

				} catch (NumberFormatException nex) {
					TrialLiveUtil.logError("UIEntryTab", "Konnte " + ((JButton) e.getSource()).getName().substring(1) + " oder "+txtDriverNo.getText()+" nicht parsen", nex);
				}
			}
		});
		pnlResults.repaint();
		pnlResults.revalidate();
	}

	/**
	 * Detects the buttons by the delete button's name "D<lap>"; the sound and edit buttons are
	 * both named "L<lap>".
	 */
	private boolean hasChangeButtons(JPanel pnlResults, int currentLap) {
		for (Component c : pnlResults.getComponents()) {
			if (("D" + currentLap).equals(c.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the points.
	 *
	 * @param lapCount the lap count
	 * @param value the value
	 */
	private void addPoints(int lapCount, int value) {
		// Adds a score to the points field, then recomputes lap sums and the total. Once lap rows
		// exist, updateTotal overwrites the points field with the sum of the lap sums, so this
		// addition only stands when there are none. A lapCount of 0 skips updateSums.
		int active = 0;
		if (txtPoints.getText().isEmpty()) {
			txtPoints.setText(Integer.toString(value));
		} else {
			try {
				active = Integer.parseInt(txtPoints.getText());
				txtPoints.setText(Integer.toString(active + value));
			} catch (NumberFormatException nex) {
				TrialLiveUtil.logError("UIEntryTab", "Konnte " + txtPoints.getText() + " nicht parsen", nex);
			}
		}
		if (lapCount > 0) {
			updateSums(lapCount);
		}
		// active is the points value before the addition, 0 when the field was empty or
		// unparsable. updateTotal only uses it when no lap rows exist.
		updateTotal(active);
	}

	/**
	 * Inits the Faults or gates.
	 */
	private void initFaultOrGates() {
		// Needs txtFaultOrGate filled by initializeUI. Sets every overall count to 0.
		for (int i = 0; i < Competition.MAX_FAULTS_OR_GATES; i++) {
			txtFaultOrGate[i].setText("0");
		}
	}

	/**
	 * Update the sums.
	 *
	 * @param currentLap the number of laps to sum up
	 */

	private void updateSums(int currentLap) {
		// Recomputes the first currentLap laps: each lap's sum field and count fields, plus the
		// overall count fields, which therefore cover only those laps.
		if (resultFields == null) {
			return;
		}
		if (txtLapFaultOrGate == null) {
			return;
		}
		// New Java arrays are already zero-filled; the loop sets the same zeros.
		int faultOrGate[] = new int[Competition.MAX_FAULTS_OR_GATES];
		int lapFaultOrGate[][] = new int[currentLap][Competition.MAX_FAULTS_OR_GATES];
		for (int i = 0; i < Competition.MAX_FAULTS_OR_GATES; i++) {
			faultOrGate[i] = 0;
			for (int j = 0; j < currentLap; j++) {
				lapFaultOrGate[j][i] = 0;
			}
		}
		for (int i = 0; i < currentLap; i++) {
			if (resultFields[i] == null) {
				continue;
			}
			int sum = 0;
			// The last column holds the sum field and is not summed.
			for (int j = 0; j < resultFields[i].length - 1; j++) {
				if ((resultFields[i][j] == null) || resultFields[i][j].getText().isEmpty()) {
					continue;
				}
				try {
					int val = Integer.parseInt(resultFields[i][j].getText());
					// Scores from 0 to 99 are counted, bike trials by tens (40 goes to index 4)
					// and normal trials only 0 to 5 by value. Any other value, such as 9 or a
					// negative one, still adds to the lap sum but to no count.
					if ((val >= 0) && (val < 100)) {
						if (TrialLiveWKB.competition.isBikeTrial()) {
							faultOrGate[val / 10]++;
							lapFaultOrGate[i][val / 10]++;
						} else {
							if (val < 6) {
								faultOrGate[val]++;
								lapFaultOrGate[i][val]++;
							}
						}
					}
					sum += val;
				} catch (NumberFormatException nex) {
					TrialLiveUtil.logError("UIEntryTab", "Konnte " + resultFields[i][j].getText() + " nicht parsen", nex);
				}
			}
			// Writes the lap's sum.
			if (resultFields[i][Competition.MAX_SECTIONS] != null) {
				if (TrialLiveWKB.debugTL) {
				System.out.println("update lap sum field: " + (i) + " with " + sum);
				}
				resultFields[i][Competition.MAX_SECTIONS].setText(Integer.toString(sum));
			}
			for (int j = 0; j < Competition.MAX_FAULTS_OR_GATES; j++) {
				if (txtLapFaultOrGate[i][j] == null) {
					continue;
				}
				if (TrialLiveWKB.debugTL) {
				System.out.println("update count " + j + " with " + lapFaultOrGate[i][j]);
				}
				txtLapFaultOrGate[i][j].setText(Integer.toString(lapFaultOrGate[i][j]));
			}
		}
		// Overall counts over the laps covered by this call.
		for (int i = 0; i < Competition.MAX_FAULTS_OR_GATES; i++) {
			txtFaultOrGate[i].setText(Integer.toString(faultOrGate[i]));
		}
	}

	/**
	 * Update total.
	 *
	 * @param value the value
	 */
	private void updateTotal(int value) {
		// Points are the sum of the lap sum fields when lap rows exist; otherwise value if
		// positive, else 0. The total then adds, or for a bike trial subtracts, the two time
		// penalties and the penalty points from their fields, with empty counting as 0. Lap sums
		// 12 and 7, time penalty 2.5 and penalty 1 give points 19 and total 22.5, or 15.5 in a
		// bike trial.
		float total = 0;
		try {
			if (resultFields != null) {
				for (int i = 0; i < resultFields.length; i++) {
					if (resultFields[i][Competition.MAX_SECTIONS] != null) {
						total += Integer.parseInt(resultFields[i][Competition.MAX_SECTIONS].getText());
					} 
				} 
			} else {
				total = value > 0 ? value : 0;
			}
			// Rounded to a whole number for the points field; the penalised total keeps its
			// decimals.
			txtPoints.setText(Integer.toString(Math.round(total)));

			// penalties are subtracted for bike trial and added otherwise
			float totalSign = TrialLiveWKB.competition.isBikeTrial() ? -1 : 1;
			total = total + totalSign * (txtTimePenaltyL1.getText().length() > 0 ? Float.parseFloat(txtTimePenaltyL1.getText()) : 0)
					+ totalSign * (txtTimePenalty.getText().length() > 0 ? Float.parseFloat(txtTimePenalty.getText()) : 0)
					+ totalSign * (txtPenaltyPoints.getText().length() > 0 ? Float.parseFloat(txtPenaltyPoints.getText())
							: 0);
			txtTotalPoints.setText(Float.toString(total));
		} catch (NumberFormatException nex) {
			// An unparsable sum or penalty field stops the update. When a penalty field fails, the
			// points are already written but the total keeps its old text.
			TrialLiveUtil.logError("UIEntryTab",
					"Konnte einer der Sektionsergebnisse oder Strafpunktefelder "+txtTimePenalty.getText()+" oder "+txtTimePenaltyL1.getText()+" oder " +
							txtPenaltyPoints.getText()+	" nicht parsen", 
							nex);
		}
	}

	/**
	 * Check if given String is in correct time format.
	 *
	 * @param time the time
	 * @return true, if successful
	 */
	private boolean isValidTime(String time) {
		// Empty counts as valid and clears the time. Otherwise it needs hours 0 to 23 with one or
		// two digits, then exactly two groups of ":" or "." plus 00 to 59. "9:05:00" and
		// "23.59.59" pass; "24:00:00" and "14:35" fail, which is why callers append ":00".
		if (time.isEmpty()) {
			return true;
		} else if (!time.matches("^([01]?[0-9]|2[0-3])([.:][0-5][0-9]){2}$")) {
			JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
					TrialLiveWKB.messages.getString("UIEntry.correctTime"), TrialLiveWKB.appTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Colours a class label with the class's colours. For colour codes "bw" and "by" the border is
	 * black; for all others it matches the background.
	 */
	private void setColor(JLabel label, CompetitionClass cc) {
		label.setOpaque(true);
		label.setBackground(cc.getColorCode());
		label.setForeground(cc.getFGColorCode());
		if (cc.getColor().equals("bw") || cc.getColor().equals("by")) {
			label.setBorder(new LineBorder(Color.BLACK, 2));
		} else {
			label.setBorder(new LineBorder(cc.getColorCode(), 2));
		}

	}

	/**
	 * Shows the stored finish time of the run, red when a time penalty is stored and green
	 * otherwise, along with the time needed. value decides whether the penalty field can be typed
	 * into. txtTime is first reset to white so a starter without a time drops the previous colour.
	 */
	private void setTimePenaltyFieldAttributesAndValue(boolean value, Results r) {
		txtTime.setBackground(Color.WHITE);
		if (r!=null && r.getTimeFinished(false) != null && r.getTimeFinished(false).length() > 0) {
			lblTimeNeeded.setText("=> " + r.getTimeNeededString(false));
			txtTime.setText(r.getTimeFinished(false));
			txtTime.setBackground(r.getTimePenalty(false) > 0 ? TrialLiveStyling.backgroundRed : TrialLiveStyling.backgroundGreen);
		} 
		txtTimePenalty.setEditable(value);
		txtTimePenalty.setFocusable(value);
		if (value) {
			txtTimePenalty.setBackground(Color.WHITE);
		} else {
			txtTimePenalty.setBackground(TrialLiveStyling.getDefaultBackground());
		}
	}

	/**
	 * The lap-one counterpart of setTimePenaltyFieldAttributesAndValue, reading the results with
	 * the lap-one flag.
	 */
	private void setTimePenaltyL1FieldAttributesAndValue(boolean value, Results r) {
		txtTimeL1.setBackground(Color.WHITE);
		if (r!=null && r.getTimeFinished(true) != null && r.getTimeFinished(true).length() > 0) {
			lblTimeNeededL1.setText("=> "+r.getTimeNeededString(true));
			txtTimeL1.setText(r.getTimeFinished(true));
			txtTimeL1.setBackground(r.getTimePenalty(true) > 0 ? TrialLiveStyling.backgroundRed : TrialLiveStyling.backgroundGreen);
		}
		txtTimePenaltyL1.setEditable(value);
		txtTimePenaltyL1.setFocusable(value);
		if (value) {
			txtTimePenaltyL1.setBackground(Color.WHITE);
		} else {
			txtTimePenaltyL1.setBackground(TrialLiveStyling.getDefaultBackground());
		}
	}

	/**
	 * Returns {background, text} for a lap. background picks the light variant for the lap panel,
	 * otherwise the strong one. The match compares the LapCardColor long string with localised
	 * colour names; yellow and white take black text and the rest white. An unmatched name gives
	 * the default background.
	 */
	private Color[] getLapCardColor(int currentLap, boolean background) {
		Color[] lapCardColor = new Color[2];
		lapCardColor[1] = Color.WHITE;
		// lapCardColors is indexed by lap, so it needs an entry for each lap of the class.
		String color = LapCardColor.valueOf(TrialLiveWKB.lapCardColors[currentLap]).getLongString();
		if (color.equals(TrialLiveWKB.messages.getString("UIColors.blue"))) {
			lapCardColor[0] = background ? TrialLiveStyling.backgroundBlue : TrialLiveStyling.defaultBlue;
		} else if (color.equals(TrialLiveWKB.messages.getString("UIColors.brown"))) {
			lapCardColor[0] = background ? TrialLiveStyling.backgroundBrown : TrialLiveStyling.defaultBrown;
		} else if (color.equals(TrialLiveWKB.messages.getString("UIColors.yellow"))) {
			lapCardColor[0] = background ? TrialLiveStyling.backgroundYellow : TrialLiveStyling.defaultYellow;
			lapCardColor[1] = Color.BLACK;
		} else if (color.equals(TrialLiveWKB.messages.getString("UIColors.green"))) {
			lapCardColor[0] = background ? TrialLiveStyling.backgroundGreen : TrialLiveStyling.defaultGreen;
		} else if (color.equals(TrialLiveWKB.messages.getString("UIColors.red"))) {
			lapCardColor[0] = background ? TrialLiveStyling.backgroundRed : TrialLiveStyling.defaultRed;
		} else if (color.equals(TrialLiveWKB.messages.getString("UIColors.gray"))) {
			lapCardColor[0] = background ? Color.LIGHT_GRAY : Color.GRAY;
		} else if (color.equals(TrialLiveWKB.messages.getString("UIColors.white"))) {
			lapCardColor[0] = Color.WHITE;
			lapCardColor[1] = Color.BLACK;
		} else {
			lapCardColor[0] = TrialLiveStyling.getDefaultBackground();
		}
		return lapCardColor;
	}

}
