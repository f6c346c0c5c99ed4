/*
 * Builds a Swing panel for assigning randomized start times to competition classes split into two
 * groups, then producing start-list PDFs. Class names move between an unassigned list and the two
 * group lists; the random button validates the time fields, shuffles each group's eligible
 * participants, and assigns times in seconds from the entered start time. Times go onto the
 * Participant and CompetitionClass objects and through DBHandler. The participants tab is then
 * refreshed and the PDFs regenerated. The reset button clears all start times; the print button
 * only regenerates the PDFs. Shared state is the global TrialLiveWKB.competition plus the three
 * list models held here.
 */
package de.bellerel.triallivewkb;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

class StartTimesDialog extends JPanel
{
	private static final long serialVersionUID = -7978777115692175637L;
	/**
	 * Host window; it receives the message dialogs and the wait cursor, and the close button
	 * disposes it.
	 */
	JFrame frame;
	private JTextField txtStartGap;
	private JTextField txtStartTime;
	private JTextField txtPauseTime;
	/**
	 * Class names not yet assigned to a group; moveClasses keeps each name in exactly one of the
	 * three models.
	 */
	private DefaultListModel<String> classNames;
	private DefaultListModel<String> namesGroup1;
	private DefaultListModel<String> namesGroup2;
	private JList<String> classList;
	private JList<String> group1List;
	private JList<String> group2List;
	/**
	 * Holds the "up" and "down" radio buttons; its selected action command decides whether the
	 * entered start time belongs to the first or the last participant of a group.
	 */
	private ButtonGroup buttongroup = null;
	private JButton btnPrint;

	StartTimesDialog(JFrame frame)
	{
		super(new GridBagLayout());
		this.frame = frame;

		// The group models and lists are created before loadData and initialize, because
		// initialize places group1List and group2List and wires buttons to these models.
		classNames = new DefaultListModel<String>();
		namesGroup1 = new DefaultListModel<String>();
		group1List = new JList<String>(namesGroup1);
		group1List.setSelectionBackground(TrialLiveStyling.getDefaultDark());
		namesGroup2 = new DefaultListModel<String>();
		group2List = new JList<String>(namesGroup2);
		group2List.setSelectionBackground(TrialLiveStyling.getDefaultDark());
		// loadData must run before initialize, since classList is only created there and
		// initialize adds it to the layout.
		loadData();
		initialize();
		frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		frame.setAlwaysOnTop(true);
		frame.setSize(new Dimension(600, 360));
	}

	void loadData()
	{
		// Fills the unassigned list with every class name in the manager's order; both groups
		// start empty.
		for (int i = 0; i < TrialLiveWKB.competition.getCCManager().getCompetitionClasses().size(); i++)
			classNames.addElement(TrialLiveWKB.competition.getCCManager().getCompetitionClasses().get(i).getName());
		classList = new JList<String>(classNames);
		classList.setSelectionBackground(TrialLiveStyling.getDefaultDark());
	}

	private void initialize()
	{
		// row tracks the current grid row: labels at 2, lists spanning 3 to 6, move buttons at 4
		// and 5, start time at 7, radio buttons at 8 and 9, gap at 10, pause at 11, close at 12.
		int row = 1;
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]
		{ 10, 200, 40, 200, 40, 200, 10 };
		gridBagLayout.columnWeights = new double[]
		{ 0.0, 1.0, 0.0, 1.0, 0.0, 1.0, 0.0 };
		gridBagLayout.rowHeights = new int[]
		{ 10, 34, 34, 115, 35, 35, 115, 34, 34, 34, 34, 34, 34 };
		gridBagLayout.rowWeights = new double[]
		{ 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };

		setLayout(gridBagLayout);

		JLabel lblStart = new JLabel(TrialLiveWKB.messages.getString("STDialog.start"));
		GridBagConstraints gbc_lblStart = new GridBagConstraints();
		gbc_lblStart.anchor = GridBagConstraints.WEST;
		gbc_lblStart.insets = new Insets(0, 0, 5, 5);
		gbc_lblStart.gridwidth = 4;
		gbc_lblStart.gridx = 1;
		gbc_lblStart.gridy = row++;
		add(lblStart, gbc_lblStart);

//		Label for classes
		JLabel lblClasses = new JLabel(TrialLiveWKB.messages.getString("TLConfig.tabClasses"));
		GridBagConstraints gbc_lblClasses = new GridBagConstraints();
		gbc_lblClasses.anchor = GridBagConstraints.WEST;
		gbc_lblClasses.insets = new Insets(0, 0, 5, 5);
		gbc_lblClasses.gridx = 1;
		gbc_lblClasses.gridy = row;
		add(lblClasses, gbc_lblClasses);
//		Label for group1
		JLabel lblGroup1 = new JLabel(TrialLiveWKB.messages.getString("STDialog.group") + "1"); //$NON-NLS-1$ //$NON-NLS-2$
		gbc_lblClasses.gridx = 3;
		add(lblGroup1, gbc_lblClasses);
//		Label for group2
		JLabel lblGroup2 = new JLabel(TrialLiveWKB.messages.getString("STDialog.group") + "2"); //$NON-NLS-1$ //$NON-NLS-2$
		gbc_lblClasses.gridx = 5;
		add(lblGroup2, gbc_lblClasses);
		row++;
//		All classes list
		GridBagConstraints gbc_classList = new GridBagConstraints();
		gbc_classList.fill = GridBagConstraints.BOTH;
		gbc_classList.insets = new Insets(0, 0, 5, 5);
		gbc_classList.gridx = 1;
		gbc_classList.gridheight = 4;
		gbc_classList.gridy = row;
		// All three lists allow multiple interval selection, so one click of a move button can
		// transfer several classes.
		classList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		add(new JScrollPane(classList), gbc_classList);
//		Group1 list
		group1List.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		gbc_classList.gridx = 3;
		add(new JScrollPane(group1List), gbc_classList);
//		Group2 list
		group2List.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		gbc_classList.gridx = 5;
		add(new JScrollPane(group2List), gbc_classList);
		++row;
//		List to group1
		JButton btnAdd = new JButton(">"); //$NON-NLS-1$
		GridBagConstraints gbc_btnAdd = new GridBagConstraints();
		gbc_btnAdd.fill = GridBagConstraints.BOTH;
		gbc_btnAdd.insets = new Insets(0, 0, 5, 5);
		gbc_btnAdd.gridx = 2;
		gbc_btnAdd.gridy = row;
		add(btnAdd, gbc_btnAdd);
		btnAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				moveClasses(classList, classNames, namesGroup1);
			}
		});
//		List to group2
		JButton btnAdd2 = new JButton(">"); //$NON-NLS-1$
		gbc_btnAdd.gridx = 4;
		add(btnAdd2, gbc_btnAdd);
		btnAdd2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				moveClasses(classList, classNames, namesGroup2);
			}
		});

		row++;
//		Back to main list group 1
		JButton btnRemove = new JButton("<"); //$NON-NLS-1$
		gbc_btnAdd.gridx = 2;
		gbc_btnAdd.gridy = row;
		add(btnRemove, gbc_btnAdd);
		btnRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				moveClasses(group1List, namesGroup1, classNames);
			}
		});
//		Back to main list group 2
		JButton btnRemove2 = new JButton("<"); //$NON-NLS-1$
		gbc_btnAdd.gridx = 4;
		add(btnRemove2, gbc_btnAdd);
		btnRemove2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				moveClasses(group2List, namesGroup2, classNames);
			}
		});
		row++;
		row++;

//		Start time of first
		JLabel lblStartTimeDescription = new JLabel(TrialLiveWKB.messages.getString("STDialog.start") + " (h:mm)");
		lblStartTimeDescription.setToolTipText(TrialLiveWKB.messages.getString("STDialog.startTT"));
		gbc_lblClasses.gridx = 1;
		gbc_lblClasses.gridy = row;
		add(lblStartTimeDescription, gbc_lblClasses);
		txtStartTime = new JTextField();
		GridBagConstraints gbc_txtStartTime = new GridBagConstraints();
		gbc_txtStartTime.fill = GridBagConstraints.BOTH;
		gbc_txtStartTime.insets = new Insets(0, 0, 5, 5);
		gbc_txtStartTime.gridx = 3;
		gbc_txtStartTime.gridy = row;
		add(txtStartTime, gbc_txtStartTime);

		row++;
//		Order buttons
		buttongroup = new ButtonGroup();
		JRadioButton rdbtnFirst = new JRadioButton(TrialLiveWKB.messages.getString("STDialog.first")); //$NON-NLS-1$
		rdbtnFirst.setActionCommand("up");
		gbc_lblClasses.gridx = 3;
		gbc_lblClasses.gridy = row;
		add(rdbtnFirst, gbc_lblClasses);
		row++;
		JRadioButton rdbtnLast = new JRadioButton(TrialLiveWKB.messages.getString("STDialog.last")); //$NON-NLS-1$
		rdbtnLast.setActionCommand("down");
		gbc_lblClasses.gridx = 3;
		gbc_lblClasses.gridy = row;
		add(rdbtnLast, gbc_lblClasses);
		row++;
		buttongroup.add(rdbtnFirst);
		buttongroup.add(rdbtnLast);
		// "up" is preselected, so by default the entered start time is the first participant's
		// start.
		buttongroup.setSelected(rdbtnFirst.getModel(), true);

//		Time gap between cars
		JLabel lblStartGap = new JLabel(TrialLiveWKB.messages.getString("STDialog.startGap") + " (m:ss)"); //$NON-NLS-1$
		gbc_lblClasses.gridx = 1;
		gbc_lblClasses.gridy = row;
		add(lblStartGap, gbc_lblClasses);
		txtStartGap = new JTextField();
		gbc_txtStartTime.gridx = 3;
		gbc_txtStartTime.gridy = row;
		add(txtStartGap, gbc_txtStartTime);
		row++;

//		Gap time
		JLabel lblPauseBetweenClasses = new JLabel(TrialLiveWKB.messages.getString("STDialog.startPause") + " (m:ss)"); //$NON-NLS-1$
		gbc_lblClasses.gridx = 1;
		gbc_lblClasses.gridy = row;
		add(lblPauseBetweenClasses, gbc_lblClasses);
		txtPauseTime = new JTextField();
		gbc_txtStartTime.gridx = 3;
		gbc_txtStartTime.gridy = row;
		add(txtPauseTime, gbc_txtStartTime);
		row++;

//		Start time button
		JButton btnRandom = new JButton(TrialLiveWKB.messages.getString("STDialog.Random")); //$NON-NLS-1$
		GridBagConstraints gbc_btnSave = new GridBagConstraints();
		gbc_btnSave.fill = GridBagConstraints.BOTH;
		gbc_btnSave.insets = new Insets(0, 0, 5, 5);
		gbc_btnSave.gridx = 5;
		// The right-hand column uses fixed rows: reset at 7, random at 8, print at 9, beside the
		// start-time and radio rows.
		gbc_btnSave.gridy = 8;
		add(btnRandom, gbc_btnSave);
		btnRandom.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				String timerURL = TrialLiveWKB.htdocsPath + "timer.html";
				// timer.html is copied from the application's scripts folder only when it is
				// absent from htdocs, and the timer button is shown only if the copy succeeds; a
				// failed copy is logged and the run continues.
				if (!new File(timerURL).exists())
				{
					Path source = Paths.get(TrialLiveWKB.appDir + File.separator + "scripts" + File.separator + "timer.html");
					Path newdir = Paths.get(timerURL);
					try
					{
						Files.copy(source, newdir, StandardCopyOption.REPLACE_EXISTING);
						TrialLiveWKB.competitionTab.showTimerButton(true);
					}
					catch (IOException e)
					{
						TrialLiveUtil.logError("StartTimesDialog", "Kann " + timerURL + " nicht anlegen");
					}
				}
				if (namesGroup1.isEmpty() && namesGroup2.isEmpty())
				{
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("STDialog.noneSelected"), TrialLiveWKB.appTitle,
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Start time and gap are required; the pause is checked only when not blank.
				// isValidTime shows its own message first, and the || stops at the first bad
				// field.
				if (!isValidTime(txtStartTime.getText()) || !isValidTime(txtStartGap.getText())
						|| (!txtPauseTime.getText().isBlank() && !isValidTime(txtPauseTime.getText())))
				{
					JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("STDialog.chkFormat"), TrialLiveWKB.appTitle,
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
//			get championship
				boolean championshipMFK = TrialLiveWKB.competition.getChampionship().equals("fms");
				// A gap of "1.30" becomes "1:30", splits into ["1", "30"] and gives 1*60+30 = 90
				// seconds.
				String[] startGapTime = txtStartGap.getText().replace(" ", "").replace(".", ":").split(":");
				int startGap = Integer.parseInt(startGapTime[0]) * 60 + Integer.parseInt(startGapTime[1]);
				String[] gapTime = txtPauseTime.getText().replace(" ", "").replace(".", ":").split(":");
				// A blank pause yields 0, which the loop below treats as "use the start gap
				// between classes too".
				int pause = txtPauseTime.getText().isBlank() ? 0 : Integer.parseInt(gapTime[0]) * 60 + Integer.parseInt(gapTime[1]);
				String startTimeString = txtStartTime.getText().replace(" ", "").replace(".", ":");
				String[] startTime = startTimeString.split(":");
				frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				if (!namesGroup1.isEmpty())
				{
					ArrayList<Integer> participants = new ArrayList<Integer>();
					ArrayList<Integer> classParticipants;

					// Each class is shuffled on its own and appended whole, so outside fms the
					// classes stay contiguous in list order.
					for (int i = 0; i < namesGroup1.size(); i++)
					{
						CompetitionClass compClass = TrialLiveWKB.competition.getCCManager().getCompetitionClass(namesGroup1.get(i));
						DBHandler.updateTextField("classes", "start", "", compClass.getId()); //to avoid dialog for start time entry
						classParticipants = new ArrayList<Integer>();
						for (int j = 0; j < compClass.getParticipants().size(); j++)
							if (compClass.getParticipants().get(j).getStatus() != ParticipantStatus.NONE)
								classParticipants.add(compClass.getParticipants().get(j).getId());
						Collections.shuffle(classParticipants);
						participants.addAll(classParticipants);
					}
					if (championshipMFK)
						Collections.shuffle(participants);
					// Starts one step before the first participant, so that adding the first step
					// lands on the right time. With "up" that step is the gap, so the first
					// participant starts at the entered time. With "down", start 10:00, gap 60 s,
					// pause 300 s, two classes and three participants gives
					// 36000-((1*240+60)+2*60) = 35580. The steps then give 9:54, 9:55 and, after
					// the class change, 10:00. The last participant lands on the entered time when
					// each class has someone.
					int currentTime = (Integer.parseInt(startTime[0]) * 60 + Integer.parseInt(startTime[1])) * 60 - (buttongroup.getSelection().getActionCommand().equals("up") ? startGap : (pause == 0 || championshipMFK ? startGap :(namesGroup1.size()-1)*(pause-startGap) + startGap) + (participants.size() - 1) * startGap);
					// -1 matches no class id, so the first participant always counts as a class
					// change and records its class start.
					int currentClass = -1;
					for (int i = 0; i < participants.size(); i++)
					{
						Participant participant = TrialLiveWKB.competition.getParticipantMgr().getParticipant(participants.get(i));
						// The pause replaces the gap only when the class differs from the previous
						// participant's class and a pause was entered.
						if (championshipMFK || currentClass == participant.getCompetitionClass() || i == 0)
							currentTime += startGap;
						else
							currentTime += pause == 0 ? startGap : pause;
						// Seconds since midnight as hh:mm:ss, for example 35640 becomes 09:54:00.
						String participantTime = String.format("%02d:%02d:%02d", currentTime / 3600, (currentTime % 3600) / 60, currentTime % 60);
						participant.setStartTime(participantTime);
						// The class start keeps only hh:mm from the first participant of each
						// class.
						String info = participantTime.substring(0, 5);
						if (!championshipMFK && currentClass != participant.getCompetitionClass())
						{
							CompetitionClass partClass = TrialLiveWKB.competition.getCompetitionClass(participant.getCompetitionClass());
							currentClass = participant.getCompetitionClass();
							partClass.setStart(info);
							DBHandler.updateTextField("classes", "start", info, participant.getCompetitionClass());
						}
					}
				}
				if (!namesGroup2.isEmpty())
				{
					ArrayList<Integer> participants = new ArrayList<Integer>();
					ArrayList<Integer> classParticipants;

					for (int i = 0; i < namesGroup2.size(); i++)
					{
						CompetitionClass compClass = TrialLiveWKB.competition.getCCManager().getCompetitionClass(namesGroup2.get(i));
						DBHandler.updateTextField("classes", "start", "", compClass.getId()); //to avoid dialog for start time entry
						classParticipants = new ArrayList<Integer>();
						for (int j = 0; j < compClass.getParticipants().size(); j++)
							if (compClass.getParticipants().get(j).getStatus() != ParticipantStatus.NONE)
								classParticipants.add(compClass.getParticipants().get(j).getId());
						Collections.shuffle(classParticipants);
						participants.addAll(classParticipants);
					}
					if (championshipMFK)
						Collections.shuffle(participants);
					// Same start-time derivation as for group 1, using group 2's class count and
					// participant count.
					int currentTime = (Integer.parseInt(startTime[0]) * 60 + Integer.parseInt(startTime[1])) * 60 - (buttongroup.getSelection().getActionCommand().equals("up") ? startGap : (pause == 0 || championshipMFK ? startGap :(namesGroup2.size()-1)*(pause-startGap) + startGap) + (participants.size() - 1) * startGap);
					int currentClass = -1;
					for (int i = 0; i < participants.size(); i++)
					{
						Participant participant = TrialLiveWKB.competition.getParticipantMgr().getParticipant(participants.get(i));
						if (championshipMFK || currentClass == participant.getCompetitionClass() || i == 0)
							currentTime += startGap;
						else
							currentTime += pause == 0 ? startGap : pause;
						String participantTime = String.format("%02d:%02d:%02d", currentTime / 3600, (currentTime % 3600) / 60, currentTime % 60);
						participant.setStartTime(participantTime);
						// This branch also writes each participant's start time to the
						// driveratcomp table, keyed by participant id.
						DBHandler.updateTextField("driveratcomp", "start", participantTime, participant.getId());
						String info = participantTime.substring(0, 5);
						if (!championshipMFK && currentClass != participant.getCompetitionClass())
						{
							CompetitionClass partClass = TrialLiveWKB.competition.getCompetitionClass(participant.getCompetitionClass());
							currentClass = participant.getCompetitionClass();
							partClass.setStart(info);
							DBHandler.updateTextField("classes", "start", info, participant.getCompetitionClass());
						}
					}
				}
				// The cursor goes back to default before the PDFs are built, so the wait cursor
				// covers only the time assignment.
				TrialLiveWKB.participantsTab.initialize();
				frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				createPDFs();
			}
		});

//		Print start timetable
		btnPrint = new JButton(TrialLiveWKB.messages.getString("STDialog.generate"));
		gbc_btnSave.gridx = 5;
		gbc_btnSave.gridy = 9;
		add(btnPrint, gbc_btnSave);
		btnPrint.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				createPDFs();
			}
		});

//		Reset timetable
		JButton btnReset = new JButton(TrialLiveWKB.messages.getString("STDialog.Reset")); //$NON-NLS-1$
		gbc_btnSave.gridx = 5;
		gbc_btnSave.gridy = 7;
		add(btnReset, gbc_btnSave);
		btnReset.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				CompetitionClassManager ccMgr = TrialLiveWKB.competition.getCCManager();
				for (int i = 0; i < ccMgr.getCompetitionClasses().size(); i++)
				{
					ArrayList<Participant> participants = TrialLiveWKB.competition.getCCManager().getCompetitionClasses().get(i).getParticipants();
					for (int j = 0; j < participants.size(); j++)
						participants.get(j).setStartTime("");

				}
				// Start times are cleared in memory for every participant of every class before
				// the stored timetable is removed.
				TrialLiveWKB.competition.getParticipantMgr().removeTimetable();
				// removeTimetable has deleted timer.html too, so the next random run copies it again.
				TrialLiveWKB.competitionTab.showTimerButton(false);
				TrialLiveWKB.participantsTab.initialize();
				frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});

//		Closing dialog
		JButton cancelButton = new JButton(TrialLiveWKB.messages.getString("Dialog.Close")); //$NON-NLS-1$
		gbc_btnSave.gridx = 3;
		gbc_btnSave.gridy = row;
		add(cancelButton, gbc_btnSave);
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				frame.dispose();
			}
		});
	}

	/**
	 * Moves the selected entries of originList from originModel to targetModel. Selected indices
	 * are re-read each pass and walked from highest to lowest, so each removal leaves the lower
	 * indices still to be read unchanged. The entries are appended in reverse order: selecting
	 * indices 0 and 2 appends entry 2, then entry 0. removeElement drops the first entry equal to
	 * the moved name.
	 */
	private void moveClasses(JList<String> originList, DefaultListModel<String> originModel, DefaultListModel<String> targetModel)
	{
		for (int i = originList.getSelectedIndices().length - 1; i >= 0; i--)
		{
			int selIndex = originList.getSelectedIndices()[i];
			String entry = originModel.get(selIndex);
			targetModel.addElement(entry);
			originModel.removeElement(entry);
		}
	}

	private boolean isValidTime(String time)
	{
		// Accepts h:mm or hh:mm with ':' or '.', hours 0 to 23 and two-digit minutes, so "7:05"
		// and "07.05" pass but "7:5" and "24:00" fail. The same check limits gap and pause fields
		// to at most 23 minutes.
		if (time.isEmpty() || !time.matches("^(([01]?[0-9]|2[0-3])[.:][0-5][0-9])$"))
		{
			JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("UICompetition.correctTime"), TrialLiveWKB.appTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	private void createPDFs()
	{
		// The timetable JSON is regenerated first, then three PDFStartTimes documents for options
		// 0, 1 and 2 are built in turn.
		TrialLiveWKB.competition.getParticipantMgr().generateTimetableJSON(TrialLiveWKB.competition);
//		Document option 0
		PDFStartTimes pdf = new PDFStartTimes(0);
		pdf.initialize();
		// Each document has its own try block, so an IOException on one shows the error message
		// and the remaining documents are still attempted.
		try
		{
			pdf.createDocument(frame);
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("STDialog.errCreate"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
		}

//		Document option 1
		PDFStartTimes pdf1 = new PDFStartTimes(1);
		pdf1.initialize();
		try
		{
			pdf1.createDocument(frame);
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("STDialog.errCreate"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
		}

//		Document option 2
		PDFStartTimes pdf2 = new PDFStartTimes(2);
		pdf2.initialize();
		try
		{
			pdf2.createDocument(frame);
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(frame, TrialLiveWKB.messages.getString("STDialog.errCreate"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
