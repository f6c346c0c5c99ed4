/*
 * Edits the layout of the three favorite result pages: which competition classes appear in which
 * of up to three columns, in what row order, and the page titles. loadData rebuilds the column
 * panels from the competition data for the favorite chosen in choiceFavorite. changeLayout(int)
 * attaches or detaches column panels and redistributes classes, while changeLayout(int, int,
 * boolean) moves one class to a new spot. After a change, updateColInfo recounts the rows per
 * column and, when saving, writes each shown class's row and column back to the competition. The
 * counting mode comes from the status button group of the class layout tab, whose data
 * componentShown loads first when nothing is selected there.
 */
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class UIFavoriteLayoutTab {

	/** maximum number of columns for layout */
	static int MAX_COLUMNS = 3;

	/** panels for columns (MAX_COLUMNS panels) */
	JPanel[] colPanel = new JPanel[MAX_COLUMNS];

	/** container for panels for columns */
	JPanel panelLayoutOverview;

	/** current layout for number of columns */
	int currentMaxColumns = 1;

	/**
	 * Holds the attached column panels in order; its component count tells changeLayout(int) how
	 * many columns are currently shown.
	 */
	private JPanel panelLayout;
	/**
	 * Holds one row-count label per attached column, kept in step with panelLayout.
	 */
	private JPanel panelColInfo;

	/**
	 * colInfo[i] shows the row count of colPanel[i].
	 */
	private JLabel[] colInfo = new JLabel[MAX_COLUMNS];
	/**
	 * Estimated output rows per column: each class adds its competitor count plus 2 for header and
	 * sum.
	 */
	private int[] colLineCount = new int[MAX_COLUMNS];

	/** Favorite selector */
	private Choice choiceFavorite = new Choice();

	/** Column selector */
	private Choice choiceColumCount;

	/** Text field to change favorite title 1 */
	private JTextField txtFav1Title;
	/** Text field to change favorite title 2 */
	private JTextField txtFav2Title;
	/** Text field to change favorite title 3 */
	private JTextField txtFav3Title;


	UIFavoriteLayoutTab() {

		// add combo box for favorites 1-3
		choiceFavorite.add(TrialLiveWKB.messages.getString("UIFavoriteLayout.fav") + " 1");
		choiceFavorite.add(TrialLiveWKB.messages.getString("UIFavoriteLayout.fav") + " 2");
		choiceFavorite.add(TrialLiveWKB.messages.getString("UIFavoriteLayout.fav") + " 3");
		// Favorite indices 0 to 2 correspond to favorite ids 1 to 3 in loadData.
		choiceFavorite.select(0);
		choiceFavorite.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent arg0) {
				// Switching favorites rebuilds the columns from the stored layout of the newly
				// selected favorite.
				loadData();
			}});

		// add combo box for number of columns (1-3)
		choiceColumCount = new Choice();
		choiceColumCount.add(TrialLiveWKB.messages.getString("UIClassLayout.cols1"));
		choiceColumCount.add(TrialLiveWKB.messages.getString("UIClassLayout.cols2"));
		choiceColumCount.add(TrialLiveWKB.messages.getString("UIClassLayout.cols3"));
		choiceColumCount.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				// Choice index 0 to 2 maps to 1 to 3 columns.
				currentMaxColumns = choiceColumCount.getSelectedIndex()+1;
				changeLayout(currentMaxColumns);
				updateColInfo(true);
			} });

		// create containers for columns of favorite layout
		for (int i = 0; i < MAX_COLUMNS; i++) {
			// All three column panels exist from the start and stack their class boxes vertically;
			// they are only attached to panelLayout when needed.
			colPanel[i] = new JPanel();
			BoxLayout boxColPanel = new BoxLayout(colPanel[i], BoxLayout.Y_AXIS);
			colPanel[i].setLayout(boxColPanel);
			colPanel[i].setBackground(TrialLiveStyling.htmlBackground);
			colLineCount[i] = 0;

			colInfo[i] = new JLabel();
			colInfo[i].setHorizontalAlignment(SwingConstants.CENTER);
		}

		// initialize GUI components
		initialize();
	}


	private void initialize() {

		// set up inner panel layout definition
		JPanel panelOptions = new JPanel();
		GridBagLayout gblPanelOptions = new GridBagLayout();
		gblPanelOptions.columnWidths    = new int[] {10, 200, 360, 120, 120, 120, 0 };
		gblPanelOptions.rowHeights      = new int[] {10, 34, 34, 34, 34, 10, 0 };
		gblPanelOptions.columnWeights   = new double[] {0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0};
		gblPanelOptions.rowWeights      = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
		panelOptions.setLayout(gblPanelOptions);

		// set up outer panel layout definition
		panelLayoutOverview = new JPanel();
		panelLayoutOverview.addComponentListener(new ComponentListener(){
			public void componentResized(ComponentEvent e) { }
			public void componentMoved(ComponentEvent e) {}
			// Each time the tab is shown the layout is reloaded, after loading the class layout
			// tab's data if it has no count mode selected yet.
			public void componentShown(ComponentEvent e) {
				// make sure layout for number choice is properly loaded
				if (TrialLiveWKB.classLayoutTab.bgSelectPStatus.getSelection() == null)
					TrialLiveWKB.classLayoutTab.loadData();
				loadData();
			}
			public void componentHidden(ComponentEvent e) { } });
		BorderLayout borderLayoutLayoutOverview = new BorderLayout();
		panelLayoutOverview.setLayout(borderLayoutLayoutOverview);
		panelLayoutOverview.add(panelOptions, BorderLayout.NORTH);



		/* elements for panel panelOptions */

		JLabel lblHeader = new JLabel(TrialLiveWKB.messages.getString("UIFavoriteLayout.layout"));
		GridBagConstraints gbcLblHeader = new GridBagConstraints();
		gbcLblHeader.anchor = GridBagConstraints.WEST;
		gbcLblHeader.insets = new Insets(0, 0, 5, 5);
		gbcLblHeader.gridwidth = 2;
		gbcLblHeader.gridx = 1;
		gbcLblHeader.gridy = 1;
		panelOptions.add(lblHeader, gbcLblHeader);

		JLabel lblFav1Title = new JLabel(TrialLiveWKB.messages.getString("UIFavoriteLayout.favTitle") + " 1");
		// The header's constraints object is reused for the three title labels, only moving the
		// row.
		gbcLblHeader.gridwidth = 1;
		gbcLblHeader.gridy = 2;
		panelOptions.add(lblFav1Title, gbcLblHeader);

		JLabel lblFav2Title = new JLabel(TrialLiveWKB.messages.getString("UIFavoriteLayout.favTitle") + " 2");
		gbcLblHeader.gridy = 3;
		panelOptions.add(lblFav2Title, gbcLblHeader);

		JLabel lblFav3Title = new JLabel(TrialLiveWKB.messages.getString("UIFavoriteLayout.favTitle") + " 3");
		gbcLblHeader.gridy = 4;
		panelOptions.add(lblFav3Title, gbcLblHeader);

		txtFav1Title = new JTextField();
		txtFav1Title.setFont(TrialLiveStyling.defaultFont);
		txtFav1Title.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {	}
			public void focusLost(FocusEvent e) {
				// The title is written to the competition only when the text differs from the
				// stored value.
				if (!txtFav1Title.getText().equals(TrialLiveWKB.competition.getFavTitle1())) {
				TrialLiveWKB.competition.setFavTitle1(txtFav1Title.getText());
				}
			} });
		// From here the shared constraints fill the cell in column 2 for the text fields.
		gbcLblHeader.fill = GridBagConstraints.BOTH;
		gbcLblHeader.gridy = 2;
		gbcLblHeader.gridx = 2;
		panelOptions.add(txtFav1Title, gbcLblHeader);

		txtFav2Title = new JTextField();
		txtFav2Title.setFont(TrialLiveStyling.defaultFont);
		txtFav2Title.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {	}
			public void focusLost(FocusEvent e) {
				if (!txtFav2Title.getText().equals(TrialLiveWKB.competition.getFavTitle2())) {
				TrialLiveWKB.competition.setFavTitle2(txtFav2Title.getText());
				}
			} });
		gbcLblHeader.gridy = 3;
		panelOptions.add(txtFav2Title, gbcLblHeader);

		txtFav3Title = new JTextField();
		txtFav3Title.setFont(TrialLiveStyling.defaultFont);
		txtFav3Title.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {	}
			public void focusLost(FocusEvent e) {
				if (!txtFav3Title.getText().equals(TrialLiveWKB.competition.getFavTitle3())) {
				TrialLiveWKB.competition.setFavTitle3(txtFav3Title.getText());
				}
			} });
		gbcLblHeader.gridy = 4;
		panelOptions.add(txtFav3Title, gbcLblHeader);

		JPanel panelTheLayout = new JPanel();
		BoxLayout boxTheLayout = new BoxLayout(panelTheLayout, BoxLayout.Y_AXIS);
		boxTheLayout.maximumLayoutSize(panelTheLayout);
		panelTheLayout.setLayout(boxTheLayout);
		panelTheLayout.setBorder(BorderFactory.createLineBorder(Color.BLACK, 3));
		panelLayoutOverview.add(panelTheLayout, BorderLayout.CENTER);

		panelColInfo = new JPanel();
		panelColInfo.setLayout(new GridLayout(1, MAX_COLUMNS));
		// Caps the label strip at 30 pixels high so the column panels below get the remaining
		// height.
		panelColInfo.setMaximumSize(new Dimension( 5000, 30 ));
		// Under BoxLayout the BorderLayout constraint has no effect; the label strip sits above
		// the columns because it is added first.
		panelTheLayout.add(panelColInfo, BorderLayout.NORTH);

		panelLayout = new JPanel();
		// GridLayout gives each attached column panel an equal share of the width.
		panelLayout.setLayout(new GridLayout(1, MAX_COLUMNS));
		panelTheLayout.add(panelLayout, BorderLayout.CENTER);


		GridBagConstraints gbcChoiceFavorite = new GridBagConstraints();
		gbcChoiceFavorite.fill = GridBagConstraints.BOTH;
		gbcChoiceFavorite.insets = new Insets(0, 0, 5, 5);
		gbcChoiceFavorite.gridx = 3;
		gbcChoiceFavorite.gridy = 1;
		panelOptions.add(choiceFavorite, gbcChoiceFavorite);

		gbcChoiceFavorite.gridx = 4;
		panelOptions.add(choiceColumCount, gbcChoiceFavorite);

		JButton btnPreview = new JButton(TrialLiveWKB.messages.getString("UIClassLayout.preview"));
		btnPreview.setToolTipText(String.format(TrialLiveWKB.messages.getString("UIClassLayout.openBrowser"), "favoriten.html"));
		btnPreview.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The report is regenerated first so the browser shows the current layout.
				TrialLiveWKB.report.generateReport();
				try {
					// Indices 0 and 1 have their own URIs; any other index opens the third
					// favorite's page.
					if (choiceFavorite.getSelectedIndex() == 0)
						Desktop.getDesktop().browse(Report.favoriteURI);
					else if (choiceFavorite.getSelectedIndex() == 1)
						Desktop.getDesktop().browse(Report.favorite2URI);
					else Desktop.getDesktop().browse(Report.favorite3URI);
				} catch (IOException e1) {
					// A failure to open the browser is logged and reported as an information
					// dialog with a hint, not as an error.
					String message = String.format(TrialLiveWKB.messages.getString("UICompetition.errOpenBrowser"), "favoriten.html" );
					TrialLiveUtil.logError("UIFavoriteLayoutTab", message, e1);
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, message 
							+ System.lineSeparator() + TrialLiveWKB.messages.getString("UICompetition.openBrowser"),
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE );

				} } });
		GridBagConstraints gbcBtnPreview = new GridBagConstraints();
		gbcBtnPreview.fill = GridBagConstraints.BOTH;
		gbcBtnPreview.insets = new Insets(0, 0, 5, 5);
		gbcBtnPreview.gridx = 5;
		gbcBtnPreview.gridy = 1;
		panelOptions.add(btnPreview, gbcBtnPreview);


	}

	/**
	 * Update information about number of rows in layout
	 * 
	 * @param save flag to update the layout definitions accordingly
	 */
	private void updateColInfo(boolean save) {

		// Only attached columns are counted; each class adds a count chosen by the action command
		// of the selected status button ("1" registered members, "2" starters, anything else
		// members with a start number, "1" when nothing is selected) plus 2, e.g. classes with 5
		// and 3 registered members in one column give 5+2+3+2 = 12 rows.
		for (int col = 0; col < currentMaxColumns; col++) {
			colLineCount[col] = 0;
			for (int pos = 0; pos < colPanel[col].getComponentCount(); pos++)
			{
				FavoriteClass f = ((FavoriteClass) colPanel[col].getComponent(pos));
				// When saving, the box's index in its panel becomes the class's stored row and the
				// column index its stored column, so the stored positions match the box order.
				if (save)
					f.getCompetitionClass().setRowColFav(pos, col);

				// add competitors to count
				switch (TrialLiveWKB.classLayoutTab.bgSelectPStatus.getSelection() == null ? "1":TrialLiveWKB.classLayoutTab.bgSelectPStatus.getSelection().getActionCommand())
				{
				case "1" : colLineCount[col] += f.getCompetitionClass().getRegisteredMemberCount(); break;
				case "2" : colLineCount[col] += f.getCompetitionClass().getStarterCount(); break;
				default  : colLineCount[col] += f.getCompetitionClass().getMembersWithStartnumber();
				}
				// add 2 rows for header and sum
				colLineCount[col] += 2;
			}
			colInfo[col].setText(String.format(TrialLiveWKB.messages.getString("UIClassLayout.rows"),colLineCount[col]));
			colInfo[col].revalidate();
		}
		if (save) {
			// Marks the selected favorite's layout as set in the competition after the positions
			// were written.
			TrialLiveWKB.competition.setFavLayout(choiceFavorite.getSelectedIndex(), true);
		}
		// Revalidates and repaints so the new label texts and moved boxes are laid out again.
		panelColInfo.revalidate();
		panelLayout.revalidate();
		panelLayoutOverview.revalidate();
		panelLayoutOverview.repaint();
	}

	/**
	 * reset the number of column in the layout
	 * @param newMaxColumns new number of columns
	 */
	private void changeLayout(int newMaxColumns) {

		// check number of columns in layout
		int maxColumns = panelLayout.getComponentCount();

		// The new column count is stored for the selected favorite before the panels change.
		TrialLiveWKB.competition.setMaxColsFav(choiceFavorite.getSelectedIndex(), newMaxColumns);

		// add new columns
		if (maxColumns < newMaxColumns)
		{
			// Attaches the missing column panels and labels in index order, e.g. going from 1 to 3
			// columns adds colPanel[1] and colPanel[2].
			for (int i = maxColumns; i < newMaxColumns; i++) {
				colPanel[i].setVisible(true);
				colInfo[i].setVisible(true);
				panelLayout.add(colPanel[i]);
				panelColInfo.add(colInfo[i]);
			}
		} else {
			// This branch also runs when the count is unchanged; the loop then does nothing, but
			// the configuration is still flagged as changed.
			TrialLiveWKB.configChangesPending = true;
			// remove columns
			for (int i = maxColumns-1; i >= newMaxColumns; i--)
			{
				// collect classes in column i for redistribution
				for (int p = colPanel[i].getComponentCount()-1; p >= 0  ; p--)
				{
					FavoriteClass f = (FavoriteClass)colPanel[i].getComponent(p);
					// Adding a box to another panel takes it out of colPanel[i], which is why p
					// runs backwards; boxes are dealt by their row index and appended, so going
					// from 3 to 2 columns sends rows 2, 1, 0 of column 2 to columns 0, 1, 0.
					colPanel[p % newMaxColumns].add(f);
				}
				panelLayout.remove(colPanel[i]);
				panelColInfo.remove(colInfo[i]);
			}
		}
		currentMaxColumns = newMaxColumns;
		// Recounts rows and saves the positions of all boxes, including the redistributed ones.
		updateColInfo(true);
	}


	/**
	 * Move the given class to the given position
	 * @param classId id of class to move
	 * @param targetPosition new target position is either an empty column or the
	 *        row position in other class
	 * @param targetIsColumn true if the position is an empty column otherwise a
	 *        row position of another class
	 */
	void changeLayout(int classId, int targetPosition, boolean targetIsColumn) {

		// find source class and position
		int targetRow = 0, sourceRow = 0;
		int targetCol = 0, sourceCol = 0;

		TrialLiveWKB.configChangesPending = true;
		if (targetIsColumn)
		{
			// Dropping on a column appends: the target row equals that column's current box count.
			targetRow = colPanel[targetPosition].getComponentCount();
			targetCol = targetPosition;
		}
		// find source class and position
		for (int col = 0; col < currentMaxColumns; col++) {
			for (int row = 0; row < colPanel[col].getComponentCount(); row++)
			{
				// One pass over all attached columns finds the source box and, when dropping on a
				// class, that class's column and row, which the moved box takes.
				CompetitionClass competitionClass = ((FavoriteClass)colPanel[col].getComponent(row)).getCompetitionClass();
				// source class
				if (competitionClass.getId() == classId)
				{
					sourceCol = col;
					sourceRow = row;
				}
				// target class
				if (!targetIsColumn && (competitionClass.getId() == targetPosition))
				{ 
					targetCol = col;
					targetRow = row;
				}
			}
		}
		// A target row past the end appends; otherwise the box is inserted at the target's row,
		// pushing the target class down, and adding it removes it from its source panel.
		if (targetRow >= colPanel[targetCol].getComponentCount()) {
			colPanel[targetCol].add(colPanel[sourceCol].getComponent(sourceRow));
		} else {
			colPanel[targetCol].add(colPanel[sourceCol].getComponent(sourceRow), targetRow);
		}
		// Writes the new positions of all boxes back to the competition.
		updateColInfo(true);
	}


	/**
	 * Load the layout definitions from the competition data
	 */
	private void loadData() {

		boolean layoutChanged = false;
		int col = 0;
		Competition c = TrialLiveWKB.competition;
		// One box is prepared per competition class, indexed like getCompetitionClasses, so
		// fcs[classi] belongs to class classi.
		FavoriteClass[] fcs = new FavoriteClass[TrialLiveWKB.competition.getCompetitionClasses().size()];
		for (int i = 0; i < TrialLiveWKB.competition.getCompetitionClasses().size(); i++) {
			fcs[i] = new FavoriteClass(TrialLiveWKB.competition.getCompetitionClasses().get(i));
		}

		// The stored column count for the selected favorite is raised to at least 1, so the
		// round-robin modulo below never divides by zero.
		currentMaxColumns = Math.max(1, c.getMaxColsFav(choiceFavorite.getSelectedIndex()));
		txtFav1Title.setText(TrialLiveWKB.competition.getFavTitle1());
		txtFav2Title.setText(TrialLiveWKB.competition.getFavTitle2());
		txtFav3Title.setText(TrialLiveWKB.competition.getFavTitle3());

		// All three column panels are emptied, including detached ones, before boxes are re-added.
		for (int row = 0; row < MAX_COLUMNS; row++) {
			colPanel[row].removeAll();
		}

		// Same count mode as in updateColInfo, parsed to an int, with 1 when nothing is selected.
		int countMode =  (TrialLiveWKB.classLayoutTab.bgSelectPStatus.getSelection() == null ? 1
				: Integer.parseInt(TrialLiveWKB.classLayoutTab.bgSelectPStatus.getSelection().getActionCommand()));
		for (int classi = 0; classi < c.getCompetitionClasses().size(); classi++) {
			// Only classes marked as favorite whose favorite id equals the selected index plus 1
			// are placed.
			CompetitionClass cc = c.getCompetitionClasses().get(classi);

			// handle only favorites #choiceFavorite
			if (!cc.isFavorite() || (cc.getFavId() != choiceFavorite.getSelectedIndex()+1)) continue;

			int row = 0;
			FavoriteClass fc = fcs[classi];
			int count = 0;

			// number of competitors depending on the selected count mode
			switch (countMode)
			{
			case 1 : count = cc.getRegisteredMemberCount(); break;
			case 2 : count = cc.getStarterCount(); break;
			default  : count = cc.getMembersWithStartnumber();
			}

			fc.updateBox(countMode);

			// A negative stored row or column means the class has no place in this layout yet.
			if (cc.getRowFav() < 0 || cc.getColFav() < 0) {
				// Classes with no competitors under the current count mode are left out of the
				// layout.
				if (count > 0) {
					// class is new for the layout: add it to next column
					layoutChanged = true;
					// A new class is appended at the bottom of column col, and col moves
					// round-robin: with 2 columns, three new classes go to columns 0, 1, 0.
					cc.setRowColFav(colPanel[col].getComponentCount(), col);
					fc = new FavoriteClass(cc);
					colPanel[col].add(fc);
					fc.updateBox(countMode);
					col = (col+1) % currentMaxColumns;
				}
			} else {
				if (count > 0) {
					// A stored column beyond the stored count widens the layout so the class is
					// still shown.
					currentMaxColumns = Math.max(currentMaxColumns, cc.getColFav()+1);
					// Skips boxes whose stored row is not larger, so each column ends up sorted by
					// stored row and equal rows keep the order of the class list.
					while (row < colPanel[cc.getColFav()].getComponentCount()
							&& ((FavoriteClass)colPanel[cc.getColFav()].getComponent(row)).getCompetitionClass().getRowFav() <= cc.getRowFav())
						row++;
					colPanel[cc.getColFav()].add(fc, row);
					// New classes placed later start no earlier than the column after this one,
					// wrapping; e.g. with 3 columns a class in column 1 moves col to at least 2.
					col = Math.max(col, (cc.getColFav()+1) % currentMaxColumns);
				}
			}
		}

		// changeLayout attaches or detaches column panels to match, stores the column count and,
		// through updateColInfo(true), saves all positions.
		changeLayout(currentMaxColumns);
		// Recounts again, saving only when a new class was placed.
		updateColInfo(layoutChanged);

		// Each attached column panel and its label are added to the containers, and each box
		// refreshes its display for the count mode.
		for (int row = 0; row < currentMaxColumns; row++) {
			panelLayout.add(colPanel[row]);
			panelColInfo.add(colInfo[row]);
			for (int i = 0; i < colPanel[row].getComponentCount(); i++)
				((FavoriteClass)colPanel[row].getComponent(i)).updateBox(countMode);
		}
		// Shows the resulting column count in the selector, whose index is the count minus 1.
		choiceColumCount.select(currentMaxColumns-1);
	}
}
