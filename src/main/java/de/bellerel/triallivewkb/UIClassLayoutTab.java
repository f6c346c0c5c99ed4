package de.bellerel.triallivewkb;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

class UIClassLayoutTab {

	JPanel panelLayoutOverview;
	UIClassesTab classesTab;
	int currentMaxColumns;
	JPanel[] colPanel;
	boolean autoLayout = false;
	ButtonGroup bgSelectPStatus;

	private static final int MAX_COLUMNS = 4;

	private JPanel panelLayout;
	private JPanel panelColInfo;
	private int[] colLineCount;
	private JLabel colInfo[];
	private Choice choiceColumCount;
	private JRadioButton[] rbSelectPStatus;

	UIClassLayoutTab(UIClassesTab parent) {
		classesTab = parent;

		currentMaxColumns = 3; // default;
		colPanel = new JPanel[MAX_COLUMNS];
		colInfo = new JLabel[MAX_COLUMNS];
		colLineCount = new int[MAX_COLUMNS];

		choiceColumCount = new Choice();
		choiceColumCount.add(TrialLiveWKB.messages.getString("UIClassLayout.cols2") );
		choiceColumCount.add(TrialLiveWKB.messages.getString("UIClassLayout.cols3") );
		choiceColumCount.add(TrialLiveWKB.messages.getString("UIClassLayout.cols4") );
		choiceColumCount.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				Choice i = (Choice) ev.getSource();
				// The choice lists 2, 3 and 4 columns, so index 0 maps to 2 columns.
				changeLayout(i.getSelectedIndex() + 2);
			}
		});

		// Init the JPanels and layouts for the columns
		for (int i = 0; i < MAX_COLUMNS; i++) {
			colPanel[i] = new JPanel();
			BoxLayout l = new BoxLayout(colPanel[i], BoxLayout.Y_AXIS);

			colLineCount[i] = 0;

			colPanel[i].setLayout(l);
			colPanel[i].setBackground(TrialLiveStyling.htmlBackground );

			colInfo[i] = new JLabel();
			colInfo[i].setHorizontalAlignment(SwingConstants.CENTER);
		}

		initialize();
	}

	private void initialize() {
		JPanel panelClassLayoutTopBar = new JPanel();
		GridBagLayout gbl_panelClassLayout = new GridBagLayout();
		gbl_panelClassLayout.columnWidths = new int[] { 10, 300, 200, 120, 120, 120 };
		gbl_panelClassLayout.rowHeights = new int[] { 10, 35, 20, 20, 10, 0 };
		gbl_panelClassLayout.columnWeights = new double[] { 0.0, 1.0, 1.0, 0.0, 0.0, 0.0 };
		gbl_panelClassLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 1.0 };
		panelClassLayoutTopBar.setLayout(gbl_panelClassLayout);

		// This tab is a JPanel created inside the frame
		panelLayoutOverview = new JPanel();
		panelLayoutOverview.addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent e) {
			}

			public void componentMoved(ComponentEvent e) {
			}

			// Each time the tab is shown, "registered" is selected and the data is loaded again.
			// If the selection changes, the item listener also calls loadData.
			public void componentShown(ComponentEvent e) {
				// Select default PStatus (registered)
				rbSelectPStatus[1].setSelected(true);
				loadData();
			}

			public void componentHidden(ComponentEvent e) {
			}
		});
		panelLayoutOverview.setLayout(new BorderLayout(0, 0));
		panelLayoutOverview.add(panelClassLayoutTopBar, BorderLayout.NORTH);

		JLabel lblLayout = new JLabel(TrialLiveWKB.messages.getString("UIClassLayout.layout") );
		GridBagConstraints gbc_lblLayout = new GridBagConstraints();
		gbc_lblLayout.anchor = GridBagConstraints.WEST;
		gbc_lblLayout.insets = new Insets(0, 0, 5, 5);
		gbc_lblLayout.gridx = 1;
		gbc_lblLayout.gridy = 1;
		panelClassLayoutTopBar.add(lblLayout, gbc_lblLayout);

		JLabel lblPrinting = new JLabel(TrialLiveWKB.messages.getString("UIClassLayout.planning") );
		lblPrinting.setFont(TrialLiveStyling.defaultFont);
		gbc_lblLayout.anchor = GridBagConstraints.EAST;
		gbc_lblLayout.gridx = 2;
		panelClassLayoutTopBar.add(lblPrinting, gbc_lblLayout);

		bgSelectPStatus = new ButtonGroup();

		GridBagConstraints gbcSelectPStatus = new GridBagConstraints();
		gbcSelectPStatus.fill = GridBagConstraints.BOTH;
		gbcSelectPStatus.insets = new Insets(0, 0, 5, 5);
		gbcSelectPStatus.gridx = 3;

		// The index of each button is its action command: 0 = all with start number, 1 =
		// registered, 2 = starters. loadData and updateColInfo switch on these values.
		rbSelectPStatus = new JRadioButton[3];
		rbSelectPStatus[0] = new JRadioButton(TrialLiveWKB.messages.getString("UIClassLayout.planningAll"));
		rbSelectPStatus[1] = new JRadioButton(TrialLiveWKB.messages.getString("UIClassLayout.planningRegistered"));
		rbSelectPStatus[2] = new JRadioButton(TrialLiveWKB.messages.getString("UIClassLayout.planningLicGathered"));

		int y = 1;
		for (int i = 0; i < rbSelectPStatus.length; i++) {
			rbSelectPStatus[i].setActionCommand(Integer.toString(i));
			rbSelectPStatus[i].setFont(TrialLiveStyling.defaultFont);
			rbSelectPStatus[i].addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					loadData();
				}
			});
			bgSelectPStatus.add(rbSelectPStatus[i]);
			gbcSelectPStatus.gridy = y;
			panelClassLayoutTopBar.add(rbSelectPStatus[i], gbcSelectPStatus);
			y++;
		}

		JPanel panelLayoutCenter = new JPanel();
		BoxLayout bl = new BoxLayout(panelLayoutCenter, BoxLayout.Y_AXIS);
		bl.maximumLayoutSize(panelLayoutCenter);
		panelLayoutCenter.setLayout(bl);
		panelLayoutCenter.setBorder(BorderFactory.createLineBorder(Color.BLACK, 3));
		panelLayoutOverview.add(panelLayoutCenter, BorderLayout.CENTER);

		panelColInfo = new JPanel();
		panelColInfo.setLayout(new GridLayout(1, MAX_COLUMNS));
		panelColInfo.setMaximumSize(new Dimension(5000, 30));
		panelLayoutCenter.add(panelColInfo, BorderLayout.NORTH);

		panelLayout = new JPanel();
		panelLayout.setLayout(new GridLayout(1, MAX_COLUMNS));
		panelLayoutCenter.add(panelLayout, BorderLayout.CENTER);

		// panelClassLayoutTopBar
		GridBagConstraints gbc_choiceClassLayoutColumnCount = new GridBagConstraints();
		gbc_choiceClassLayoutColumnCount.fill = GridBagConstraints.BOTH;
		gbc_choiceClassLayoutColumnCount.insets = new Insets(0, 0, 5, 5);
		gbc_choiceClassLayoutColumnCount.gridx = 4;
		gbc_choiceClassLayoutColumnCount.gridy = 1;
		panelClassLayoutTopBar.add(choiceColumCount, gbc_choiceClassLayoutColumnCount);
		
		JButton butClassesViewList = new JButton(TrialLiveWKB.messages.getString("UIClassLayout.preview") );
		butClassesViewList.setToolTipText(
					String.format(TrialLiveWKB.messages.getString("UIClassLayout.openBrowser"), "alleKlassen.html")
				);
		butClassesViewList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Generate the current report
				TrialLiveWKB.report.generateReport();
				// open the link in user-preferred browser
				try {
					Desktop.getDesktop().browse(Report.overviewURI);
				} catch (IOException e1) {
					String errorMsg = String.format(TrialLiveWKB.messages.getString("UICompetition.errOpenBrowser"), "alleKlassen.html");
					TrialLiveUtil.logError( "UIClassLayoutTab", errorMsg, e1);
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, errorMsg + System.lineSeparator() + TrialLiveWKB.messages.getString("UICompetition.openBrowser"),
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		GridBagConstraints gbc_butClassesViewList = new GridBagConstraints();
		gbc_butClassesViewList.fill = GridBagConstraints.BOTH;
		gbc_butClassesViewList.insets = new Insets(0, 0, 5, 5);
		gbc_butClassesViewList.gridx = 5;
		gbc_butClassesViewList.gridy = 1;
		panelClassLayoutTopBar.add(butClassesViewList, gbc_butClassesViewList);
		
	}

	void loadData() {
		int curCol = 0;
		boolean layoutHadChanges = false;

		Competition c = TrialLiveWKB.competition;

		// A stored column count below 2 means none was set. A competition that already has a
		// layout gets 2. Otherwise there is one column per 5 classes, at least 2 and at most
		// MAX_COLUMNS; for example, 12 classes give ceil(2.4) = 3.
		currentMaxColumns = c.getMaxCols() < 2 ? c.hasLayout() ? 2 :
								Math.min(MAX_COLUMNS, Math.max(2,  (int) Math.ceil(c.getCompetitionClasses().size() / 5.0))): c.getMaxCols();

		// Choice index equals the column count minus 2.
		choiceColumCount.select(currentMaxColumns - 2);

		// Cleanup the old (possibly existing data)
		for (int i = 0; i < MAX_COLUMNS; i++) {
			// The class components are taken out of every column, including hidden ones, before
			// they are placed again. A class panel shows up only in the column it gets added to in
			// this pass.
			colPanel[i].removeAll();
		}

		// The lines in the interface may refer to registered members
		// or enlisted licenses. In the end, there is only one row per license
		int activeMemberCount = 0;
		// With no radio selected, status 1 (registered) is used.
		int pStatus = (bgSelectPStatus.getSelection() == null) ? 1 : Integer.parseInt(bgSelectPStatus.getSelection().getActionCommand());

		// Load each class panel and position it according to the current layout
		for (int i = 0; i < c.getCompetitionClasses().size(); i++) {

			CompetitionClass cl = c.getCompetitionClasses().get(i);
			// Only valid competition categories
			if (cl.getId() <= Competition.MAX_CLASSES) {
				switch (pStatus) {
				case 1:
					activeMemberCount = cl.getRegisteredMemberCount();
					break;
				case 2:
					// only for license files we can restrict further down to those, who have finished
					// or didn't start already (DNF/DSQ will not be printed anymore)
					activeMemberCount = cl.getStarterCount();
					break;
				default:
					// all with a startnumber (including DNF/DSQ !)
					activeMemberCount = cl.getMembersWithStartnumber();
					break;
				}

				// It's possible, that just the last update generates a different layout,
				// even though no classes were deleted
				cl.updateBox(pStatus);

				// A negative row or column marks a class that has no position yet. It goes
				// round-robin into the columns, and the whole layout is saved by updateColInfo.
				if (cl.getRow() < 0 || cl.getColumn() < 0) {
					// New class added?
					if (activeMemberCount > 0) {
						// We already know, that the overall number of columns is <= currentcolumns
						layoutHadChanges = true;
						// Simply add it to the next available column
						cl.setRowCol(colPanel[curCol].getComponentCount(), curCol);
						colPanel[curCol].add(cl);
						// Set curcol to next available column.
						curCol = (curCol + 1) % currentMaxColumns;
					}
				}
				else {
					// Classes with no active members are left off the layout, but they keep their
					// stored position.
					if (activeMemberCount > 0) {
						// Add Column -> new max column info
						currentMaxColumns = Math.max(currentMaxColumns, cl.getColumn() + 1);
						// The class goes in by its stored row, so the order set by drag and drop stays.
						int row = 0;
						while (row < colPanel[cl.getColumn()].getComponentCount()
								&& ((CompetitionClass)colPanel[cl.getColumn()].getComponent(row)).getRow() <= cl.getRow())
							row++;
						colPanel[cl.getColumn()].add(cl, row);
						// Update currentCol to next free column
						curCol = Math.max(curCol, (cl.getColumn() + 1) % currentMaxColumns);
					} 
				}
			}
		}

		// Recount the rows per column (and store the row/col information if the layout changed)
		updateColInfo(layoutHadChanges);

		// These adds happen on every load. A panel that already belongs to panelLayout is moved,
		// not duplicated, so the panel keeps exactly currentMaxColumns columns.
		for (int i = 0; i < currentMaxColumns; i++) {
			// assign the data to the pane as a place of reference
			panelLayout.add(colPanel[i]);
			// and update the column information
			panelColInfo.add(colInfo[i]);

			for (int j = 0; j < colPanel[i].getComponentCount(); j++) {
				CompetitionClass cl = (CompetitionClass) colPanel[i].getComponent(j);
				cl.updateBox(pStatus);
			}
		}

	}

	private void updateColInfo(boolean updateLayout) {

		if (TrialLiveWKB.debugTL) {
			if (updateLayout)
				System.out.println("Update Layout");
		}

		for (int i = 0; i < MAX_COLUMNS; i++) {
			colLineCount[i] = 0;

			for (int j = 0; j < colPanel[i].getComponentCount(); j++) {
				CompetitionClass cl = (CompetitionClass) colPanel[i].getComponent(j);

				if (updateLayout) {
					// Defines the rows/cols by the current order
					cl.setRowCol(j, i);
				}

				// Calculate the number of rows on a column
				switch ((bgSelectPStatus.getSelection() == null ? "1" : bgSelectPStatus.getSelection().getActionCommand())) {
				case "1":
					colLineCount[i] += cl.getRegisteredMemberCount();
					break;
				case "2":
					colLineCount[i] += cl.getStarterCount();
					break;
				default:
					colLineCount[i] += cl.getMembersWithStartnumber();
					break;
				}
				// Each category adds two to the count for the coloured header
				// also,
				// there are couple of empty spaces in the html report to separate them
				colLineCount[i] += 2;
			}
			// Count all lines for the column
			colInfo[i].setText(String.format(TrialLiveWKB.messages.getString("UIClassLayout.rows"), colLineCount[i]));
			colInfo[i].revalidate();
		}

		if (updateLayout) {
			// Marks the competition as having a layout, so the next loadData does not compute the
			// column count from the number of classes.
			TrialLiveWKB.competition.setLayout(true);
		}

		panelColInfo.revalidate();
		panelLayout.revalidate();

		panelLayoutOverview.repaint();
	}

	private void changeLayout(int newMaxColumns) {
		// Uses the columns currently attached to panelLayout as the old count, not
		// currentMaxColumns.
		int ccolumns = panelLayout.getComponentCount();

		TrialLiveWKB.competition.setMaxCols(newMaxColumns);

		if (ccolumns < newMaxColumns) {
			// There are additional columns to be created
			for (int i = ccolumns; i < newMaxColumns; i++) {
				((JPanel) colPanel[i]).setVisible(true);
				colInfo[i].setVisible(true);
				panelLayout.add((JPanel) colPanel[i]);
				panelColInfo.add(colInfo[i]);
			}
		} else {
			// If there were more entries before, we need to get all 
			// existing categories into the remaining first colums
			TrialLiveWKB.configChangesPending = true;
			
			// Distribute the individual cards to the existing columns (still existing)
			for (int i = ccolumns - 1; i >= newMaxColumns; i--) {
				for (int j = ((JPanel) colPanel[i]).getComponentCount() - 1; j >= 0; j--) {
					CompetitionClass cl = ((CompetitionClass) colPanel[i].getComponent(j));
					colPanel[j % newMaxColumns].add(cl);
				}
				panelLayout.remove(colPanel[i]);
				panelColInfo.remove(colInfo[i]);
			}
		}
		currentMaxColumns = newMaxColumns;
		updateColInfo(true);
	}

	// Drag&Drop functionality for the class elements
	public void changeLayout(int source, int target, boolean newColumn) {
		int sourceCurrentPosition = 0;
		int targetCurrentColumn = 0;
		int targetCurrentPosition = 0;
		int sourceCurrentColumn = 0;

		TrialLiveWKB.configChangesPending = true;
		
		// When newColumn is true, target is a column index and the class is appended at its end.
		// Otherwise target is the id of the class dropped on.
		if (newColumn) {
			// Drop occured into a jpanel within a column container, but not on a label
			targetCurrentPosition = colPanel[target].getComponentCount();
			targetCurrentColumn = target;
		}

		// Check the current configuration and get the row and column information on both
		// elements if necessary
		CompetitionClass cls;

		// Find information about source and target component
		for (int i = 0; i < currentMaxColumns; i++) {
			for (int j = 0; j < colPanel[i].getComponentCount(); j++) {
				cls = (CompetitionClass) colPanel[i].getComponent(j);

				if (cls.getId() == source) {
					sourceCurrentColumn = i;
					sourceCurrentPosition = j;
				}

				if ((!newColumn) && (cls.getId() == target)) {
					// It has to be inserted into that column, where the element has been dropped
					// Depending on row of source component, it can be above or below the target
					targetCurrentColumn = i;
					targetCurrentPosition = j;
				}
			}
		}

		// Remove original component from wherever it was and (re-)insert it at the new position
		if (targetCurrentPosition >= colPanel[targetCurrentColumn].getComponentCount()) {
			// UI on target column was used to drop new component (auto-adds to end of stack)
			colPanel[targetCurrentColumn].add(colPanel[sourceCurrentColumn].getComponent(sourceCurrentPosition));
		} else {
			// Insert it as number (targetCurrentPosition) within column targetCurrentColumn
			colPanel[targetCurrentColumn].add(colPanel[sourceCurrentColumn].getComponent(sourceCurrentPosition), targetCurrentPosition);
		}

		// Saves the new row and column for every class in its current order.
		updateColInfo(true);
	}

}
