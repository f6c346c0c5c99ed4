/*
 * Builds the Swing tab that turns competition results into PDF reports, opens stored reports,
 * exports results as CSV and uploads championship points to a server. The constructor loads an
 * icon and calls initUI, which lays out the fixed header fields. Each time the panel becomes
 * visible, updateUI rebuilds the scrolling panel from the current competition's classes and
 * scorings. Report buttons collect the checked class IDs, a detail level, a locale and an option
 * array, then call reportAction, which runs PDFGenerator; scoring buttons may go on to reportChamp
 * and reportTeam. The optionsSet array is shared state that carries checkbox choices from one
 * rebuild to the next.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;

import org.json.JSONArray;

/**
 * One instance owns mainPanel, which other code places in the window. Widgets are held in fields
 * because the listeners created in updateUI read them long after that method has returned.
 */
class UIReportingTab {
	JPanel mainPanel;
	private JScrollPane scrollPane;
	private JLabel lblTitle;
	private JTextField txtClub;
	private JTextField txtLocation;
	private JTextField txtHeadline;
	private JTextField txtObjection;
	private JTextField txtSubtitle;
	private ButtonGroup buttonGroup;
	/**
	 * Created by every updateUI run; readers still check for null before use.
	 */
	private JCheckBox cbYOB = null;
	private JCheckBox cbU18;
	private JCheckBox cbLandscape;
	/**
	 * Created only when the competition is not a bike trial. Every reader treats null as
	 * unchecked.
	 */
	private JCheckBox cbSeparate = null;
	/**
	 * Slot 0 is the "all" box. Slots from 1 hold one box per class that is offered, with the class
	 * ID in its action command. The length is the class count plus one.
	 */
	private JCheckBox[] cbClasses;
	/**
	 * Index 0 is the honoring button, index 1 the daily report, and from index 2 there is one
	 * button per scoring. Every listener that changes class selection enables these only while at
	 * least one class is checked.
	 */
	private JButton[] btnsReport;
	/**
	 * Same indexing as btnsReport, but slot 0 is never filled, so loops over this array must allow
	 * null.
	 */
	private JButton[] btnsShowReport;
	private JCheckBox cbFirstnameFirst;
	private JCheckBox cbScoringPoints;
	private JCheckBox cbUseScoringTitles;
	private JComboBox<String> chLanguage;
	private JPanel panel;
	/**
	 * Maps each localized language name to a locale code, ordered by name. The combo box is filled
	 * in this same order, so an item's index equals its position here.
	 */
	private TreeMap<String, String> sorted;
	/**
	 * Locale code such as "de_DE". Readers take characters 0-2 as the language and 3-5 as the
	 * country.
	 */
	private String selectedLocale;
	/**
	 * Remembers option choices across rebuilds. Indexes 0-12 mirror the option checkboxes (8 is
	 * unused). Index 13 plus a language's position in sorted marks the chosen report language.
	 */
	private boolean[] optionsSet;
	/**
	 * Set on every show from whether a marker file exists in the competition directory. It gates
	 * the CSV export behind a password prompt.
	 */
	private boolean passwordProtected;
	/**
	 * Null when the image could not be read. Show buttons then fall back to a text label.
	 */
	private ImageIcon eyeIcon;
	
	/**
	 * Create the panel.
	 */
	UIReportingTab() {
		// Runs before any component is created below.
		TrialLiveStyling.setUIFont();
		// Every flag starts false, so option boxes start unchecked unless a competition setting
		// forces them on in updateUI.
		optionsSet = new boolean[30];
		for (int i = 0; i< optionsSet.length; i++) {
			optionsSet[i] = false;
		}
		try {
			// Read from the classpath root. On IOException the field is set to null and the error
			// is logged.
			BufferedImage img = ImageIO.read(getClass().getResource("/baseline_visibility_black_24dp.png"));
			eyeIcon = new ImageIcon(img);
		} catch (IOException e) {
			eyeIcon = null;
			TrialLiveUtil.logError("UIEntryTab", "Fehler beim Lesen des Eye icons.", e);
		}
		// Builds only the fixed parts. The scrolling panel stays empty until the tab is first
		// shown.
		initUI();
	}
	
	private void initUI() {
		mainPanel = new JPanel();
		// Only componentShown does any work. The other callbacks are required by the interface and
		// are left empty.
		mainPanel.addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent e) {
			}

			public void componentMoved(ComponentEvent e) {
			}

			public void componentShown(ComponentEvent e) {
				// While the application is locked the tab is not rebuilt and keeps its previous
				// widgets.
				if (TrialLiveWKB.isLocked()) {
					return;
				}
				// Replaces every widget in the scrolling panel and recreates cbU18, so the relabel
				// below always acts on the new box.
				updateUI();
				txtHeadline.requestFocusInWindow();
				// get age limit
				if (cbU18 != null) {
					// Overrides the label built in updateUI: the age is taken from the "adultage"
					// database setting instead of TrialLiveWKB.teenLimit.
					cbU18.setText(String.format(TrialLiveWKB.messages.
							getString("UIReporting.optU18"), DBHandler.getIntSetting("adultage")));
				}
				// Needed because updateUI removed and added children while the panel was already
				// on screen.
				mainPanel.revalidate();
				mainPanel.repaint();
				// Only the file's presence matters, not its content. It is checked again on every
				// show, so creating or deleting it takes effect the next time the tab opens.
				File f = new File(TrialLiveWKB.competition.getPathName() + File.separator + ".dsgvo");
				passwordProtected = f.exists();
			}

			public void componentHidden(ComponentEvent e) {
			}
		});
		// Columns 0 and 5 are 10-pixel margins, columns 1 and 3 hold labels and columns 2 and 4
		// hold fields. The weights split extra width 2:1 between the two field columns. Row 6 has
		// the only row weight and takes all extra height for the scroll pane.
		GridBagLayout gbl_mainPanel = new GridBagLayout();
		gbl_mainPanel.columnWidths = new int[]{10, 150, 200, 150, 200, 10};
		gbl_mainPanel.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.5, 0.0};
		gbl_mainPanel.rowHeights = new int[]{10, 30, 60, 30, 30, 30, 600};
		gbl_mainPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
		mainPanel.setLayout(gbl_mainPanel);

		lblTitle = new JLabel();
		GridBagConstraints gbc_labelx = new GridBagConstraints();
		gbc_labelx.anchor = GridBagConstraints.WEST;
		gbc_labelx.insets = new Insets(0, 0, 5, 5);
		// The title spans columns 1-4. The same constraints are reused for the logo text one row
		// lower.
		gbc_labelx.gridwidth = 4;
		gbc_labelx.gridx = 1;
		gbc_labelx.gridy = 1;
		mainPanel.add(lblTitle, gbc_labelx);
		gbc_labelx.gridy = 2;
		// A non-editable JTextArea is used so that text with line breaks can display on several
		// lines.
		JTextArea logo = new JTextArea(TrialLiveWKB.messages.getString("UIReporting.logo"));
		logo.setEditable(false);
		mainPanel.add(logo, gbc_labelx);

		JLabel label1 = new JLabel(TrialLiveWKB.messages.getString("UIReporting.headline"));
		GridBagConstraints gbc_label1 = new GridBagConstraints();
		gbc_label1.anchor = GridBagConstraints.WEST;
		gbc_label1.insets = new Insets(0, 0, 5, 5);
		gbc_label1.gridwidth = 4;
		gbc_label1.gridx = 1;
		gbc_label1.gridy = 3;
		mainPanel.add(label1, gbc_label1);

		txtHeadline = new JTextField();
		GridBagConstraints gbc_txtHeadline = new GridBagConstraints();
		gbc_txtHeadline.fill = GridBagConstraints.BOTH;
		gbc_txtHeadline.anchor = GridBagConstraints.WEST;
		gbc_txtHeadline.insets = new Insets(0, 0, 5, 5);
		gbc_txtHeadline.gridwidth = 1;
		gbc_txtHeadline.gridx = 2;
		gbc_txtHeadline.gridy = 3;
		mainPanel.add(txtHeadline, gbc_txtHeadline);

		// GridBagLayout keeps its own copy of the constraints for each add. Changing and reusing
		// one object therefore places later widgets without moving the earlier ones.
		gbc_label1.gridwidth = 1;
		gbc_label1.gridy = 4;
		gbc_txtHeadline.gridy = 4;
		JLabel label2 = new JLabel(TrialLiveWKB.messages.getString("UIReporting.subTitle"));
		mainPanel.add(label2, gbc_label1);

		txtSubtitle = new JTextField();
		mainPanel.add(txtSubtitle, gbc_txtHeadline);

		// Switches to the right-hand label/field pair: labels in column 3, fields in column 4,
		// rows 3-5.
		gbc_label1.gridx = 3;
		gbc_label1.gridy = 3;
		gbc_txtHeadline.gridx = 4;
		gbc_txtHeadline.gridy = 3;
		JLabel label3 = new JLabel(TrialLiveWKB.messages.getString("UIReporting.exec"));
		label3.setToolTipText(TrialLiveWKB.messages.getString("UIReporting.execTT"));
		mainPanel.add(label3, gbc_label1);

		txtClub = new JTextField();
		mainPanel.add(txtClub, gbc_txtHeadline);

		gbc_label1.gridy = 4;
		gbc_txtHeadline.gridy = 4;
		JLabel label4 = new JLabel(TrialLiveWKB.messages.getString("UIReporting.loc"));
		label4.setToolTipText(TrialLiveWKB.messages.getString("UIReporting.locTT"));
		mainPanel.add(label4, gbc_label1);

		txtLocation = new JTextField();
		mainPanel.add(txtLocation, gbc_txtHeadline);

		gbc_txtHeadline.gridx = 2;
		gbc_txtHeadline.gridy = 5;
		cbUseScoringTitles = new JCheckBox(TrialLiveWKB.messages.getString("UIReporting.useScoringTitles"));
		cbUseScoringTitles.setFont(TrialLiveStyling.defaultFont);
		// Checked by default. For scoring reports, reportAction then uses the scoring's title and
		// description in place of the headline and subtitle fields.
		cbUseScoringTitles.setSelected(true);
		mainPanel.add(cbUseScoringTitles, gbc_txtHeadline);

		gbc_label1.gridx = 3;
		gbc_label1.gridy = 5;
		JLabel label5 = new JLabel(TrialLiveWKB.messages.getString("UIReporting.objection"));
		label5.setToolTipText(TrialLiveWKB.messages.getString("UIReporting.objectionTT"));
		mainPanel.add(label5, gbc_label1);
		gbc_txtHeadline.gridx = 4;

		txtObjection = new JTextField();
		mainPanel.add(txtObjection, gbc_txtHeadline);

		// Ein innerhalb des Vordergrundes scrollbarer Bereich für die Hauptliste 
		panel = new JPanel();
		// The vertical bar appears only when the rebuilt content is taller than the viewport.
		scrollPane = new JScrollPane();
		scrollPane.setAlignmentY(Component.TOP_ALIGNMENT);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.add(panel);
		// setViewportView is what puts panel into the scrolled view. updateUI later refills this
		// same panel instance rather than replacing it.
		scrollPane.setViewportView(panel);
		// Spans columns 1-4 in row 6, the only weighted row, so the list fills the rest of the
		// tab.
		gbc_txtHeadline.gridwidth = 4;
		gbc_txtHeadline.gridx = 1;
		gbc_txtHeadline.gridy = 6;
		mainPanel.add(scrollPane, gbc_txtHeadline);
	}
	
	/**
	 * Refreshes the header fields and rebuilds the scrolling panel in column groups: class boxes,
	 * detail level, options and language, report buttons, CSV export and hints. Option checkboxes
	 * read their state from optionsSet. The radio buttons and class boxes start fresh on each run.
	 */
	private void updateUI() {
		Competition comp = TrialLiveWKB.competition;
		lblTitle.setText(TrialLiveWKB.messages.getString("UIReporting.titel") + " \"" + comp.getName() + "\"");
		// Only empty fields are filled from the competition, so text the user typed survives when
		// the tab is shown again.
		if (txtHeadline.getText().length() == 0) {
			txtHeadline.setText(comp.getName());
		}
		if (txtSubtitle.getText().length() == 0) {
			txtSubtitle.setText(comp.getDescription());
		}
		if (txtClub.getText().length() == 0) {
			txtClub.setText(comp.getClub());
		}
		if (txtLocation.getText().length() == 0) {
			txtLocation.setText(comp.getLocation());
		}

		final int numCategories = comp.getCompetitionClasses().size();
		final int numChampionships = comp.getScorings().size();
		// Two fixed slots (honoring, daily) plus one per scoring. For example, 3 scorings give 5
		// slots, and the scoring buttons use indexes 2, 3 and 4.
		btnsReport = new JButton[numChampionships + 2];
		btnsShowReport = new JButton[numChampionships + 2];

		// Drops the previous widgets together with their listeners. The arrays above are
		// recreated, so no old button is enabled or read again.
		panel.removeAll();
		// At least 17 rows so the options column fits even with few classes. Otherwise there is
		// one row per class plus header rows: 10 classes give max(17, 15) = 17 rows, and 20
		// classes give 25.
		final int max_rows = Math.max(17, numCategories + 5);
		int[] row_heights = new int[max_rows];
		double[] row_weights = new double[max_rows];
		for (int i = 0; i < max_rows; i++) {
			row_heights[i] = 20;
			row_weights[i] = 0;
		}
		// Row 0 is a 10-pixel top margin. The last row takes all extra height, which keeps the
		// content pressed to the top.
		row_heights[0] = 10;
		row_weights[max_rows - 1] = 1.0;

		GridBagLayout gbl_panel = new GridBagLayout();
		// Column use below: 1-2 class boxes, 3 detail level, 4-5 options with the language box in
		// 5, 6 report buttons, 8 show buttons. Only column 6 takes extra width.
		gbl_panel.columnWidths = new int[] {10, 30, 100, 100, 200, 100, 100, 10, 50, 10};
		gbl_panel.columnWeights = new double[] { 0, 0, 0.5, 0.5, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0 };
		gbl_panel.rowHeights = row_heights;
		gbl_panel.rowWeights = row_weights;
		panel.setLayout(gbl_panel);

		// Each column group restarts this counter at the top row.
		int row = 1;
		JLabel labelSelectCat = new JLabel(TrialLiveWKB.messages.getString("UIReporting.selectClass"));
		GridBagConstraints gbc_labelSelect = new GridBagConstraints();
		gbc_labelSelect.anchor = GridBagConstraints.WEST;
		gbc_labelSelect.insets = new Insets(0, 0, 5, 5);
		gbc_labelSelect.gridwidth = 2;
		gbc_labelSelect.gridx = 1;
		gbc_labelSelect.gridy = row++;
		panel.add(labelSelectCat, gbc_labelSelect);

		// Every slot from 1 is filled before any class is filtered out, so later loops over the
		// array never meet null.
		cbClasses = new JCheckBox[numCategories + 1];
		int col = 1;
		for (int i = 1; i <= numCategories; i++) {
			cbClasses[i] = new JCheckBox();
		}
		GridBagConstraints gbc_cb = new GridBagConstraints();
		gbc_cb.anchor = GridBagConstraints.WEST;
		gbc_cb.insets = new Insets(0, 0, 5, 5);
		gbc_cb.gridwidth = 2;
		// The "all" box spans columns 1-2. The class boxes below sit in column 2 only, which
		// indents them under it.
		gbc_cb.gridy = row;
		gbc_cb.gridx = col;
		cbClasses[0] = new JCheckBox(TrialLiveWKB.messages.getString("UIReporting.all"));
		cbClasses[0].setFont(TrialLiveStyling.defaultFont);

		panel.add(cbClasses[0], gbc_cb);
		// Unchecking "all" while every class is checked clears them all. Checking it while some
		// are unchecked checks every box bound to a class. Any other combination leaves the class
		// boxes as they are.
		cbClasses[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (allCategoriesSelected() && !((JCheckBox) e.getSource()).isSelected()) {
					// alle sind gecheckt, dann deseleekten
					for (int i = 1; i < cbClasses.length; i++) {
						cbClasses[i].setSelected(false);
					}
				} else if (!allCategoriesSelected() && ((JCheckBox) e.getSource()).isSelected()) {
					// Boxes for skipped slots never get text or a command, and AbstractButton
					// falls back to the label text, which is empty. This test therefore touches
					// only boxes that were added for a class.
					for (int i = 1; i < cbClasses.length; i++) {
						if (cbClasses[i].getActionCommand().length() > 0) {
							cbClasses[i].setSelected(true);
						}
					}
				}
				// as for a class box: no report without a selected class
				for (int i = 0; i < btnsReport.length; i++) {
					// Report buttons follow the selection: without a checked class none can be
					// pressed.
					if (btnsReport[i] != null) {
						btnsReport[i].setEnabled(!noCategorySelected());
					}
				}
			}
		});
		// setSelected does not fire an ActionEvent, so this default does not run the listener
		// above.
		cbClasses[0].setSelected(true);

		gbc_cb.gridwidth = 1;
		gbc_cb.gridx = col + 1;

		int boxIndex = 1;
		int maxLaps = 0;
		// The report directory is scanned once per class to mark classes that already have a daily
		// PDF.
		File dir = new File(TrialLiveWKB.reportPath);
		for (int i = 1; i <= numCategories; i++) {
			CompetitionClass cat = comp.getCompetitionClasses().get(i - 1);
			// Classes with IDs above MAX_CLASSES are not offered for reporting. boxIndex is not
			// advanced, so checkbox slots stay packed without gaps.
			if (cat.getId() > Competition.MAX_CLASSES) {
				// CTOD Klugscheisser Starter ausblenden
				continue;
			}
			maxLaps = Math.max(maxLaps, cat.getLapCount());
			// row is 2 at this point, so the first class box lands in row 3, right under the "all"
			// box.
			gbc_cb.gridy = row + boxIndex;
			setCheckMarkOnCategories(dir, boxIndex, cat.getName(), cat.getShortName());
			cbClasses[boxIndex].setSelected(true);
			if (cat.getDescription().length() > 0) {
				cbClasses[boxIndex].setToolTipText(cat.getDescription());
			}
			// reportAction and the honoring button parse this text back to an Integer to build the
			// class filter.
			cbClasses[boxIndex].setActionCommand(Integer.toString(cat.getId()));
			cbClasses[boxIndex].setFont(TrialLiveStyling.symbolsDefaultFont);
			panel.add(cbClasses[boxIndex], gbc_cb);
			cbClasses[boxIndex].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Keeps the "all" box consistent after every single toggle, whichever box was
					// changed last.
					cbClasses[0].setSelected(allCategoriesSelected()); // it's not aways the last
					for (int i = 0; i < btnsReport.length; i++) {
						if (btnsReport[i] != null) {
							btnsReport[i].setEnabled(!noCategorySelected());
						}
					}
				}
			});

			boxIndex++;
		}
		// Back to the top row for the detail-level column, one column to the right of the class
		// boxes.
		row = 1;
		col += 2;

		JLabel labelLevel = new JLabel(TrialLiveWKB.messages.getString("UIReporting.level"));
		GridBagConstraints gbc_labelLevel = new GridBagConstraints();
		gbc_labelLevel.anchor = GridBagConstraints.WEST;
		gbc_labelLevel.insets = new Insets(0, 0, 5, 5);
		gbc_labelLevel.gridx = col;
		gbc_labelLevel.gridy = row++;
		panel.add(labelLevel, gbc_labelLevel);

	    // The commands R, S and A are what reportAction reads: A gives level 2, S gives level 1,
	    // and R gives 0. The group is rebuilt on every show, so the level returns to detail each
	    // time.
	    JRadioButton cbRbShowAll = new JRadioButton(TrialLiveWKB.messages.getString("UIReporting.compact"));
	    cbRbShowAll.setToolTipText(TrialLiveWKB.competition.isBikeTrial() ? TrialLiveWKB.messages.getString("UIReporting.lapsCntFt") : TrialLiveWKB.messages.getString("UIReporting.lapsCntMt")); 
	    cbRbShowAll.setActionCommand("R");
	    cbRbShowAll.setFont(TrialLiveStyling.defaultFont);

	    JRadioButton cbRbShowPart = new JRadioButton(TrialLiveWKB.messages.getString("UIReporting.summary"));
	    cbRbShowPart.setToolTipText(TrialLiveWKB.messages.getString("UIEntry.sectionResults"));
	    cbRbShowPart.setActionCommand("S");
	    cbRbShowPart.setFont(TrialLiveStyling.defaultFont);
	    
	    JRadioButton cbRbShowDetail = new JRadioButton(TrialLiveWKB.messages.getString("UIReporting.details"));
	    cbRbShowDetail.setActionCommand("A");
	    cbRbShowDetail.setFont(TrialLiveStyling.defaultFont);

	    buttonGroup = new ButtonGroup();
	    buttonGroup.add(cbRbShowAll);
	    buttonGroup.add(cbRbShowPart);
	    buttonGroup.add(cbRbShowDetail);
	    cbRbShowDetail.setSelected(true);

		GridBagConstraints gbc_cbRb = new GridBagConstraints();
		gbc_cbRb.anchor = GridBagConstraints.WEST;
		gbc_cbRb.insets = new Insets(0, 0, 5, 5);
		gbc_cbRb.gridx = col;
		gbc_cbRb.gridy = row++;
		panel.add(cbRbShowAll, gbc_cbRb);

		gbc_cbRb.gridy = row++;
	    panel.add(cbRbShowPart, gbc_cbRb);

	    gbc_cbRb.gridy = row++;
	    panel.add(cbRbShowDetail, gbc_cbRb);


	    // spalte
	    col++;
		row = 1;
		JLabel labelOptions = new JLabel(TrialLiveWKB.messages.getString("UIReporting.options"));
		GridBagConstraints gbc_labelFilter = new GridBagConstraints();
		gbc_labelFilter.anchor = GridBagConstraints.WEST;
		gbc_labelFilter.insets = new Insets(0, 0, 5, 5);
		gbc_labelFilter.gridwidth = 2;
		gbc_labelFilter.gridx = col;
		gbc_labelFilter.gridy = row;
		panel.add(labelOptions, gbc_labelFilter);

		// Only non-bike competitions add " *" to this label.
		cbYOB = new JCheckBox(TrialLiveWKB.messages.getString("UIReporting.optYOB")
				+ (TrialLiveWKB.competition.isBikeTrial() ? "" : " *"));
		cbYOB.setFont(TrialLiveStyling.defaultFont);
		// Each option box restores its flag from optionsSet and writes it back on every click, so
		// the choice survives the next rebuild.
		cbYOB.setSelected(optionsSet[0]);
		cbYOB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionsSet[0] = cbYOB.isSelected();
			}
		});

		gbc_labelFilter.gridy++;
		panel.add(cbYOB, gbc_labelFilter);

		// Labelled with TrialLiveWKB.teenLimit here. The componentShown handler relabels it right
		// after this method returns.
		cbU18 = new JCheckBox(String.format(TrialLiveWKB.messages.getString("UIReporting.optU18"), TrialLiveWKB.teenLimit));
		cbU18.setFont(TrialLiveStyling.defaultFont);
		cbU18.setSelected(optionsSet[1]);
		cbU18.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionsSet[1] = cbU18.isSelected();
			}
		});
		gbc_labelFilter.gridy++;
		panel.add(cbU18, gbc_labelFilter);

		JCheckBox cbCountry = new JCheckBox(TrialLiveWKB.messages.getString("UIReporting.optFlag"));
		cbCountry.setFont(TrialLiveStyling.defaultFont);
		// Forced on when the region is "i", whatever was stored. Unchecking writes false, but the
		// next rebuild checks the box again.
		cbCountry.setSelected(TrialLiveWKB.competition.getRegion().equals("i") || optionsSet[2]);
		cbCountry.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionsSet[2] = cbCountry.isSelected();
			}
		});
		gbc_labelFilter.gridy++;
		panel.add(cbCountry, gbc_labelFilter);

		cbScoringPoints = new JCheckBox(TrialLiveWKB.messages.getString("UIReporting.optVP"));
		cbScoringPoints.setFont(TrialLiveStyling.defaultFont);
		cbScoringPoints.setSelected(optionsSet[3]);
		cbScoringPoints.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionsSet[3] = cbScoringPoints.isSelected();
			}
		});
		gbc_labelFilter.gridy++;
		panel.add(cbScoringPoints, gbc_labelFilter);

		// Created only for non-bike competitions. For bike trials the option simply has no row.
		if (!TrialLiveWKB.competition.isBikeTrial()) {
			cbSeparate = new JCheckBox(TrialLiveWKB.messages.getString("UIReporting.optSeparate"));
			cbSeparate.setFont(TrialLiveStyling.defaultFont);
			cbSeparate.setSelected(optionsSet[4]);
			cbSeparate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					optionsSet[4] = cbSeparate.isSelected();
				}
			});
			gbc_labelFilter.gridy++;
			panel.add(cbSeparate, gbc_labelFilter);
		}

		cbFirstnameFirst = new JCheckBox(TrialLiveWKB.messages.getString("UIReporting.optFormat"));
		cbFirstnameFirst.setFont(TrialLiveStyling.defaultFont);
		cbFirstnameFirst.setSelected(optionsSet[5]);
		cbFirstnameFirst.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionsSet[5] = cbFirstnameFirst.isSelected();
			}
		});

		gbc_labelFilter.gridy++;
		panel.add(cbFirstnameFirst, gbc_labelFilter);

		JCheckBox cbLicenseType = new JCheckBox(TrialLiveWKB.messages.getString("UIParticipants.licenseType"));
		cbLicenseType.setFont(TrialLiveStyling.defaultFont);
		// Forced on for international competitions, in the same way as the country box.
		cbLicenseType.setSelected(optionsSet[12] || TrialLiveWKB.competition.isInternational());
		cbLicenseType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionsSet[12] = cbLicenseType.isSelected();
			}
		});

		gbc_labelFilter.gridy++;
		panel.add(cbLicenseType, gbc_labelFilter);

		JCheckBox cbLicenseInfo = new JCheckBox(comp.isBikeTrial() ? TrialLiveWKB.messages.getString("UIReporting.optUciid") : TrialLiveWKB.messages.getString("UIReporting.optLicense"));
		cbLicenseInfo.setFont(TrialLiveStyling.defaultFont);
		cbLicenseInfo.setSelected(optionsSet[6]);
		cbLicenseInfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionsSet[6] = cbLicenseInfo.isSelected();
			}
		});

		gbc_labelFilter.gridy++;
		panel.add(cbLicenseInfo, gbc_labelFilter);

		JCheckBox cbShowBike = new JCheckBox(comp.isBikeTrial() ? TrialLiveWKB.messages.getString("UIReporting.optWheelsize") : TrialLiveWKB.messages.getString("UIReporting.optType"));
		cbShowBike.setFont(TrialLiveStyling.defaultFont);
		cbShowBike.setSelected(optionsSet[7]);
		cbShowBike.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionsSet[7] = cbShowBike.isSelected();
			}
		});

		gbc_labelFilter.gridy++;
		panel.add(cbShowBike, gbc_labelFilter);

		// TODO immer true
		JCheckBox cbShowColor = new JCheckBox(TrialLiveWKB.messages.getString("UIReporting.optColor"));
		cbShowColor.setFont(TrialLiveStyling.defaultFont);
		// Always checked and not stored in optionsSet. Its state still feeds slot 8 of each
		// report's option array.
		cbShowColor.setSelected(true);
		gbc_labelFilter.gridy++;
		panel.add(cbShowColor, gbc_labelFilter);

		cbLandscape = new JCheckBox(TrialLiveWKB.messages.getString("UIReporting.optLandscape"));
		cbLandscape.setFont(TrialLiveStyling.defaultFont);
		// reportAction also uses landscape whenever the summary or detail level is chosen,
		// whatever this box says.
		cbLandscape.setSelected(optionsSet[9]);
		cbLandscape.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionsSet[9] = cbLandscape.isSelected();
			}
		});

		gbc_labelFilter.gridy++;
		panel.add(cbLandscape, gbc_labelFilter);

		final JCheckBox cbPagebreak = new JCheckBox(TrialLiveWKB.messages.getString("UIReporting.optPageBreak"));
		cbPagebreak.setFont(TrialLiveStyling.defaultFont);
		cbPagebreak.setSelected(optionsSet[10]);
		cbPagebreak.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionsSet[10] = cbPagebreak.isSelected();
			}
		});
		
		gbc_labelFilter.gridy++;
		panel.add(cbPagebreak, gbc_labelFilter);
		
		final JCheckBox cbCity = new JCheckBox(TrialLiveWKB.messages.getString("UIReporting.optCity"));
		cbCity.setFont(TrialLiveStyling.defaultFont);
		cbCity.setSelected(optionsSet[11]);
		cbCity.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionsSet[11] = cbCity.isSelected();
			}
		});
		
		gbc_labelFilter.gridy++;
		panel.add(cbCity, gbc_labelFilter);

		JLabel labelLocale = new JLabel(TrialLiveWKB.messages.getString("UIReporting.language"));
		labelLocale.setFont(TrialLiveStyling.defaultBoldFont);
		gbc_labelFilter.gridwidth = 1;
		gbc_labelFilter.gridy++;
		panel.add(labelLocale, gbc_labelFilter);
		chLanguage = new JComboBox<String>();
		// Localized display names are the keys. The TreeMap below orders them alphabetically in
		// the UI language, and that order fixes the combo box index of each language.
		Map<String, String> map = new HashMap<String, String>();
		map.put(TrialLiveWKB.messages.getString("UIReporting.locDE"), "de_DE");
		map.put(TrialLiveWKB.messages.getString("UIReporting.locEN"), "en_US");
		map.put(TrialLiveWKB.messages.getString("UIReporting.locFR"), "fr_FR");
		map.put(TrialLiveWKB.messages.getString("UIReporting.locIT"), "it_IT");
		map.put(TrialLiveWKB.messages.getString("UIReporting.locCZ"), "cs_CZ");
		map.put(TrialLiveWKB.messages.getString("UIReporting.locES"), "es_ES");
		map.put(TrialLiveWKB.messages.getString("UIReporting.locET"), "et_EE");
		map.put(TrialLiveWKB.messages.getString("UIReporting.locLV"), "lv_LV");
		map.put(TrialLiveWKB.messages.getString("UIReporting.locNO"), "no_NO");
		map.put(TrialLiveWKB.messages.getString("UIReporting.locSE"), "sv_SE");
		map.put(TrialLiveWKB.messages.getString("UIReporting.locFI"), "fi_FI");
		sorted = new TreeMap<String,String>();
		sorted.putAll(map);
		int ii = 0;
		for(Entry<String, String> entry : sorted.entrySet()) {
		    chLanguage.addItem(entry.getKey());
		    // An item is selected if its flag at 13 plus its position is set, or if its code
		    // starts with the application language. The loop does not stop at a match, so the last
		    // matching item wins. With nothing stored and language "en", "en_US" is selected.
		    // These calls come before the ItemListener is added, so they do not reset the flags.
		    if (optionsSet[13 + ii] || entry.getValue().startsWith(TrialLiveWKB.language)) {
			    chLanguage.setSelectedItem(entry.getKey());
			    selectedLocale = entry.getValue();
		    }
		    ii++;
		}
		chLanguage.setFont(TrialLiveStyling.defaultFont);
		chLanguage.setBorder(new LineBorder(Color.BLACK));
		// Clears every language flag, then sets the flag at 13 plus the selected index. Choosing
		// the third item sets optionsSet[15]. Eleven languages use indexes 13-23, inside the 30
		// slots.
		chLanguage.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				for (int i=13; i< optionsSet.length; i++) {
					optionsSet[i] = false;
				}
				for(Entry<String, String> entry : sorted.entrySet()) {
				    if (chLanguage.getSelectedItem().equals(entry.getKey())) {
				    	optionsSet[13 + chLanguage.getSelectedIndex()] = true;
				    	selectedLocale = entry.getValue();
				    	break;
				    }
				}
			}
		});
		gbc_labelFilter.fill = GridBagConstraints.BOTH;
		// The right inset of 100 keeps the combo box from stretching across the whole column.
		gbc_labelFilter.insets = new Insets(0, 0, 5, 100);
		// Moves to column 5, next to the language label in column 4.
		gbc_labelFilter.gridx++;;
		panel.add(chLanguage, gbc_labelFilter);		

		
		// nächste Spalte
		col += 2;
		// Report buttons start at the top of column 6. Their show buttons go two columns further
		// right in the same row.
		row = 1;
		JLabel labelReports = new JLabel(TrialLiveWKB.messages.getString("UIReporting.lists"));
		GridBagConstraints gbc_labelPrint = new GridBagConstraints();
		gbc_labelPrint.fill = GridBagConstraints.BOTH;
		gbc_labelPrint.gridx = col;
		gbc_labelPrint.gridy = row;
		panel.add(labelReports, gbc_labelPrint);

		// Builds an honoring PDF for the checked classes, without going through reportAction.
		JButton btnHonor = new JButton(TrialLiveWKB.messages.getString("UIReporting.honoring"));
		btnsReport[0] = btnHonor;
		gbc_labelPrint.gridy++;
		panel.add(btnHonor, gbc_labelPrint);
		btnHonor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Uses the class IDs that the update loop stored as action commands.
				ArrayList<Integer> filteredClasses = new ArrayList<Integer>();
				for (int i = 1; i < cbClasses.length; i++) {
					if (cbClasses[i].isSelected()) {
						filteredClasses.add(Integer.parseInt(cbClasses[i].getActionCommand()));
					}
				}
				
				// A two-element language/country pair. In the else branch it is cut from
				// selectedLocale by position, so "fr_FR" gives "fr" and "FR".
				String[] locale = new String[2];
				if (chLanguage.getActionCommand().startsWith(TrialLiveWKB.language)) {
					locale[0] = TrialLiveWKB.language;
					locale[1] = TrialLiveWKB.country;
				} else {
					locale[0] = selectedLocale.substring(0, 2);
					locale[1] = selectedLocale.substring(3, 5);
				}
				
				// When the separate box is absent, separation counts as off.
				PDFHonoring pdf = new PDFHonoring(filteredClasses, cbSeparate == null ? false : cbSeparate.isSelected(), Scoring.DAY_SCORES, locale);
				try {
					pdf.createDocument(TrialLiveWKB.frmTrialliveWKB);
				} catch (IOException e) {
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
							TrialLiveWKB.messages.getString("UIReporting.errCreate"),
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
	        }
		});
		
		//
		// Tagesbestenliste
		//
		JButton btnDay = new JButton(TrialLiveWKB.messages.getString("UIReporting.day"));
		// The daily results list, reached through reportAction with the daily index.
		btnsReport[1] = btnDay;
		gbc_labelPrint.gridy++;
		panel.add(btnDay, gbc_labelPrint);
		btnDay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// alle Optionen werden benötigt
				boolean[] filterOptions = new boolean[13];
				filterOptions[0] = cbYOB == null ? false : cbYOB.isSelected();
				filterOptions[1] = cbCountry.isSelected();
				filterOptions[2] = cbScoringPoints.isSelected();
				filterOptions[4] = cbSeparate == null ? false : cbSeparate.isSelected();
				filterOptions[5] = cbFirstnameFirst.isSelected();
				filterOptions[6] = cbLicenseInfo.isSelected();
				filterOptions[7] = cbShowBike.isSelected();
				filterOptions[8] = cbShowColor.isSelected();
				filterOptions[9] = cbPagebreak.isSelected();
				filterOptions[10] = cbU18.isSelected();
				filterOptions[11] = cbCity.isSelected();
				filterOptions[12] = cbLicenseType.isSelected();
				// Without points, or with at most one scoring, scoring 1 is used without asking.
				int scoring = 1;
				if (cbScoringPoints.isSelected() && TrialLiveWKB.competition.getScorings().size() > 1) {
					// Wertung auswählen
					Object[] options = new Object[TrialLiveWKB.competition.getScorings().size()];
					// Each choice reads "id - title", built from the scoring list in order.
					for (int i = 0; i < TrialLiveWKB.competition.getScorings().size(); i++) {
						options[i] = TrialLiveWKB.competition.getScorings().get(i).getId() + " - "
								+ TrialLiveWKB.competition.getScorings().get(i).getTitle();
					}
					Object selectedValue = JOptionPane.showInputDialog(panel,
							TrialLiveWKB.messages.getString("UIReporting.whichScoring"),
							TrialLiveWKB.appTitle,
							JOptionPane.INFORMATION_MESSAGE, null, options, "");
					// Cancelling the dialog creates no report.
					if (selectedValue == null) {
						// cancelled
						return;
					}
					// The scoring ID is read from the first character of the chosen text, so "2 -
					// Cup" gives 2.
					scoring = Integer.parseInt(((String)selectedValue).substring(0, 1));								
				}

				// Index 99 marks the daily report as opposed to a scoring index, and reportAction
				// tests idx < Scoring.DAY_SCORES to tell them apart.
				reportAction(Scoring.DAY_SCORES, scoring, filterOptions);
	        }
		});

		// zusätzlich Ansehen
		JButton btnDayShow = new JButton();
		// Opens a daily report that is already stored, instead of creating one.
		btnsShowReport[1] = btnDayShow;
		if (eyeIcon != null) {
			btnDayShow.setIcon(eyeIcon);
		} else {
			btnDayShow.setText(TrialLiveWKB.messages.getString("UIReporting.show"));
		}		
		gbc_labelPrint.gridx = col + 2;
		panel.add(btnDayShow, gbc_labelPrint);
		gbc_labelPrint.gridx = col;
		btnDayShow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Suche Datei
				File file = new File(TrialLiveWKB.reportPath);
				// With an empty report directory a message is shown and nothing is opened.
				if (file.listFiles().length == 0) {
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
							TrialLiveWKB.messages.getString("UIReporting.noReport"),
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				String[] locale = new String[2];
				String suffix = "";
				if (chLanguage.getActionCommand().startsWith(TrialLiveWKB.language)) {
					locale[0] = TrialLiveWKB.language;
					locale[1] = TrialLiveWKB.country;
				} else {
					locale[0] = selectedLocale.substring(0, 2);
					locale[1] = selectedLocale.substring(3, 5);
				}
				
				// If the chosen language is the application language, the application's bundle and
				// no suffix are used. Otherwise the "TLWKB" bundle for that locale is loaded, and
				// names must end in "_" plus the language: "fr" requires "_fr.pdf".
				ResourceBundle msg;
				if (locale[0].equals(TrialLiveWKB.language)) {
					// entspricht Standard
					msg = TrialLiveWKB.messages;
				} else {
					// Suche anders lokalisierte Datei
					Locale curLoc = new Locale.Builder().setLanguage(locale[0]).setRegion(locale[1]).build();
					msg = ResourceBundle.getBundle("TLWKB", curLoc);
					suffix = "_" + locale[0];
				}
				
				List<String> tmpFiles = new ArrayList<String>();
				for(File f: file.listFiles()) {
					if (f.isDirectory()) continue;
					// A match needs the first six characters of tlName as prefix and the localized
					// word for day inside the name, so reports in other languages are excluded.
					if (f.getName().endsWith(suffix + ".pdf") && f.getName().startsWith(TrialLiveWKB.tlName.substring(0, 6)) && f.getName().contains(msg.getString("PDFGenerator.day"))) {
						tmpFiles.add(f.getName());
					}
				}
				String selectedFile = "";
				// None found shows a message, exactly one opens at once, and several let the user
				// pick.
				if (tmpFiles.size() == 0) {
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
							TrialLiveWKB.messages.getString("UIReporting.noReport"),
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					return;
				} else if (tmpFiles.size() == 1) {
					selectedFile = tmpFiles.get(0);
				} else {
					String[]possibilities = new String[tmpFiles.size()];
					for (int i = 0; i < tmpFiles.size(); i++) {
						possibilities[i] = tmpFiles.get(i);
					}
					Object s = JOptionPane.showInputDialog(TrialLiveWKB.frmTrialliveWKB,
							TrialLiveWKB.messages.getString("UIReporting.chooseFile"),
							TrialLiveWKB.messages.getString("UIReporting.pdf"), JOptionPane.QUESTION_MESSAGE,
						    null, possibilities, possibilities[0]);
					if (s == null || s.equals("")) {
						return;
					}
					selectedFile = (String)s;
				}
				
				
				// Desktop.open passes the file to whatever viewer the system has registered for
				// PDFs.
				file = new File(file.getAbsolutePath() + File.separator + selectedFile);
				try {
					Desktop.getDesktop().open(file);
				} catch (IOException e) {
					String msgErr = String.format(TrialLiveWKB.messages.getString("UICompetition.errOpenBrowser"), file.getName());
					TrialLiveUtil.logError("UIReportingTab", msgErr, e);
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
							msgErr, TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
				}					
	        }
		});
		
		// Scoring buttons appear only when the championship text is not empty. The extra gridy
		// step leaves one empty row above them.
		if (comp.getChampionship().length() > 0) {
			gbc_labelPrint.gridy++;

			for (int i = 0; i <  numChampionships; i++) {
				JButton btn = new JButton(comp.getScorings().get(i).getTitle());
				// Holds position and short title, such as "1|C1" for the second scoring. The
				// listener splits it on the bar.
				String champName = i + "|" + comp.getScorings().get(i).getShortTitle();
				btn.setActionCommand(champName);
				btnsReport[i + 2] = btn;
				gbc_labelPrint.gridy++;
				panel.add(btn, gbc_labelPrint);
				btn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							// The bar is escaped because split takes a regular expression. Any
							// result other than two fields ends the click with no report.
							String[] fields = e.getActionCommand().split("\\|");
							if (fields.length != 2) {
								return;
							}
							int idx = Integer.parseInt(fields[0]);
							String champ = fields[1];
							
							// alle Optionen werden benötigt
							boolean[] filterOptions = new boolean[13];
							filterOptions[0] = cbYOB == null ? false : cbYOB.isSelected();
							filterOptions[1] = cbCountry.isSelected();
							// Scoring reports always show points, whatever the option boxes say.
							filterOptions[2] = true; // immer
							filterOptions[3] = true; // immer
							filterOptions[4] = cbSeparate == null ? false : cbSeparate.isSelected();
							filterOptions[5] = cbFirstnameFirst.isSelected();
							filterOptions[6] = cbLicenseInfo.isSelected();
							filterOptions[7] = cbShowBike.isSelected();
							filterOptions[8] = cbShowColor.isSelected();
							filterOptions[9] = cbPagebreak.isSelected();
							filterOptions[10] = cbU18.isSelected();
							filterOptions[11] = cbCity.isSelected();
							filterOptions[12] = cbLicenseType.isSelected();
							// Scores are computed for this scoring position before the report;
							// reportAction computes them again.
							TrialLiveWKB.competition.getParticipantMgr().setScoresForParticipants(idx);
							// idx is the scoring's position in the list. The scoring's own ID is
							// passed as the championship argument.
							String err = reportAction(idx, comp.getScorings().get(idx).getId(), filterOptions);
							// An empty result means no PDF was created or an IOException was
							// reported, so nothing is uploaded.
							if (err.length() <= 0) {
								return;
							}
							// Short titles starting with "W" are not uploaded. reportChamp returns
							// false only when a points upload failed, and then the team report is
							// skipped.
							if (!champ.startsWith("W") && reportChamp(idx, champ)) {
								// bei Mannschaftswertungen nur wenn Teilnehmerzahl erreicht
								if (TrialLiveWKB.competition.getParticipantMgr().getTeamMemberCount() > 5) {
									// Runs only when the participant manager counts more than five
									// team members.
									reportTeam(idx, champ);
								}
							}
						} catch (NumberFormatException ex) {
							TrialLiveUtil.logError("UIReportingTab", "Konnte " + e.getActionCommand() + " nicht parsen", ex);
						}
					}
				});

				// zusätzlich Button zum Ansehen
				JButton btnShow = new JButton();
				// Holds ID, short title and full title. The full title fills the message shown
				// when no report is found.
				btnShow.setActionCommand(TrialLiveWKB.competition.getScorings().get(i).getId() + "|"
						+ TrialLiveWKB.competition.getScorings().get(i).getShortTitle() + "|"
						+ TrialLiveWKB.competition.getScorings().get(i).getTitle());
				if (eyeIcon != null) {
					btnShow.setIcon(eyeIcon);
				} else {
					btnShow.setText(TrialLiveWKB.messages.getString("UIReporting.show"));
				}		
				btnsShowReport[i + 2] = btnShow;
				gbc_labelPrint.gridx = col + 2;
				panel.add(btnShow, gbc_labelPrint);
				gbc_labelPrint.gridx = col;
				btnShow.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						String[] fields = arg0.getActionCommand().split("\\|");
						if (fields.length != 3) {
							return;
						}
						String champ = fields[1];
						// Suche Datei
						File file = new File(TrialLiveWKB.reportPath);
						if (file.listFiles().length == 0) {
							JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
									TrialLiveWKB.messages.getString("UIReporting.noReport"),
									TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
						}
						
						List<String> tmpFiles = new ArrayList<String>();
						for(File f: file.listFiles()) {
							if (f.isDirectory()) continue;
							// A local match must contain the short title between underscores, so
							// "C1" matches "…_C1_….pdf" but not "…_C10_….pdf".
							if (f.getName().endsWith(".pdf") && f.getName().startsWith(TrialLiveWKB.tlName.substring(0, 6)) && f.getName().contains("_" + champ + "_")) {
								tmpFiles.add(f.getName());
							}
						}
						// Blank short titles and ones starting with "W" are not looked up on the
						// server.
						if (!champ.isBlank() && !champ.startsWith("W")) {
							tmpFiles.addAll(getRemoteFiles(champ));
						}
						String selectedFile = "";
						if (tmpFiles.size() > 1) {
							String[]possibilities = new String[tmpFiles.size()];
							for (int i = 0; i < tmpFiles.size(); i++) {
								possibilities[i] = tmpFiles.get(i);
							}
							Object s = JOptionPane.showInputDialog(TrialLiveWKB.frmTrialliveWKB,
									TrialLiveWKB.messages.getString("UIReporting.chooseFile"),
									TrialLiveWKB.messages.getString("UIReporting.pdf"), JOptionPane.QUESTION_MESSAGE,
								    null, possibilities, possibilities[0]);
							if (s == null || s.equals("")) {
								return;
							}
							selectedFile = (String)s;
						} else if (tmpFiles.size() == 1) {
							selectedFile = tmpFiles.get(0);
						}
						// Nothing found locally or remotely gives a message naming the scoring.
						if (selectedFile.length() == 0) {
							JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
									String.format(TrialLiveWKB.messages.getString("UIReporting.noChampReport"), fields[2]),
									TrialLiveWKB.messages.getString("UIReporting.pdf"), JOptionPane.INFORMATION_MESSAGE);
						} else {
							try {
								// Remote entries are full URLs from getRemoteFiles. The current
								// time in milliseconds is added as a "v" parameter, giving each
								// request a distinct URL.
								if (selectedFile.startsWith("http")) {
								    Date date = new Date();
									URI uri = new URI(selectedFile + "?v=" + date.getTime());
									Desktop.getDesktop().browse(uri);
								} else {
									file = new File(file.getAbsolutePath() + File.separator + selectedFile);
									Desktop.getDesktop().open(file);
								}
							} catch (Exception e) {
								String msgErr = String.format(TrialLiveWKB.messages.getString("UICompetition.errOpenBrowser"), selectedFile);
								TrialLiveUtil.logError("UIReportingTab", msgErr, e);
								JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
										msgErr, TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
							}					
						}
					}
				});
			}
		}

		JLabel labelExport = new JLabel(TrialLiveWKB.messages.getString("UIReporting.results"));
		// Adding 2 leaves one empty row between the report buttons and the results section.
		gbc_labelPrint.gridy += 2;
		panel.add(labelExport, gbc_labelPrint);

		JButton btnExportResult = new JButton(TrialLiveWKB.messages.getString("UIParticipants.export").replace("...", "") + " (CSV)");
		gbc_labelPrint.gridy++;
		panel.add(btnExportResult, gbc_labelPrint);
		btnExportResult.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// When the marker file was present, an empty, cancelled or rejected password stops
				// the export.
				String password = "";
				if (passwordProtected) {
					String msg = TrialLiveWKB.messages.getString("UIReporting.dsgvo");
					password = JOptionPane.showInputDialog(TrialLiveWKB.frmTrialliveWKB, msg,
							TrialLiveWKB.appTitle, JOptionPane.WARNING_MESSAGE);
					if (password == null || password.isBlank() || !TrialLiveWKB.passwordOK(password)) {
						JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
								TrialLiveWKB.messages.getString("UIReporting.noExport"),
								TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
						return;
					}
				}
				
				// Scores are computed for every scoring position, so the export covers each one.
				for (int i = 0; i < TrialLiveWKB.competition.getScorings().size(); i++) {
					TrialLiveWKB.competition.getParticipantMgr().setScoresForParticipants(i);
				}
				// A null result means there is nothing to export, and no file is written.
				String content = TrialLiveWKB.competition.getCCManager().exportResults();
				String fileName = TrialLiveWKB.exportsDir + File.separator + TrialLiveWKB.messages.getString("UIReporting.fileName") + ".csv";
				String msg = "";
				if (content != null) {
					TrialLiveUtil.writeFileWithBOM(fileName, content);					
					content = TrialLiveWKB.competition.getCCManager().exportPoints();
					// The second file shares the base name and adds "_" plus the lowercased
					// localized word for details.
					String fileName2 = TrialLiveWKB.exportsDir + File.separator + TrialLiveWKB.messages.getString("UIReporting.fileName") + "_" + TrialLiveWKB.messages.getString("PDFGenerator.details").toLowerCase() + ".csv";
					TrialLiveUtil.writeFileWithBOM(fileName2, content);
					msg = String.format(TrialLiveWKB.messages.getString("UIReporting.exportedTo"), fileName + ", " + fileName2);
				} else {
					msg = TrialLiveWKB.messages.getString("UIReporting.nothing");
				}
				JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
						msg, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
			}
		});

		// The hints are placed at a fixed spot, column 6 from row 12 down, not by the running row
		// counters.
		JLabel labelNote = new JLabel(TrialLiveWKB.messages.getString("UIReporting.hints"));
		gbc_labelFilter.gridwidth = 1;
		gbc_labelFilter.gridx = 6;
		gbc_labelFilter.gridy = 12;
		panel.add(labelNote, gbc_labelFilter);
		if (!comp.isBikeTrial()) {
			JLabel labelNote2 = new JLabel(TrialLiveWKB.messages.getString("UIReporting.noUpload"));
			labelNote2.setFont(TrialLiveStyling.defaultFont);
			gbc_labelFilter.gridy++;
			panel.add(labelNote2, gbc_labelFilter);
		}
		// Explains the check mark that setCheckMarkOnCategories adds to class labels.
		JLabel labelInfo = new JLabel("✓ " + TrialLiveWKB.messages.getString("UIReporting.reportAvailable"));
		labelInfo.setFont(TrialLiveStyling.symbolsDefaultFont);
		gbc_labelFilter.gridy++;
		panel.add(labelInfo, gbc_labelFilter);
	}

	/**
	 * Appends " ✓" to the label when the report directory holds a daily PDF for the class.
	 * Underscores in file names are turned into hyphens first, so short name "E" matches "…_E_…"
	 * as "-E-". The name must also start with tlName's first six characters and contain the
	 * localized word for day.
	 */
	private void setCheckMarkOnCategories(File dir, int index, String longName, String shortName) {
		boolean available = false;
		if (dir.listFiles().length > 0) {
			for (File f : dir.listFiles()) {
				String fn = f.getName().replace("_", "-");
				if (fn.endsWith(".pdf") && fn.startsWith(TrialLiveWKB.tlName.substring(0, 6)) && fn.contains(TrialLiveWKB.messages.getString("PDFGenerator.day")) 
						&& fn.contains("-" + shortName + "-")) {
					available = true;
					break;
				}
			}
		}
		// The label is rebuilt from longName, so callers pass a text that does not yet carry the
		// mark.
		cbClasses[index].setText(longName + (available ? " ✓" : ""));
	}

	/**
	 * Asks the server to build the team standings for the championship short title. A negative
	 * number in the first response field means failure; otherwise that number is passed to
	 * TrialLiveWKB.updateTransfer.
	 */
	private void reportTeam(int idx, String champ) {
		//fetch data
		String postData = "ch=" + champ + "&k=" + TrialLiveWKB.encodedKey;
		// The response is expected as fields separated by a bar, with a number first.
		String[] response = TrialLiveUtil.getData("teamrep.php", TrialLiveWKB.champUrl, postData, TrialLiveWKB.debugTransfer).split("\\|");
		if (response.length <= 0) {
			return;
		}
		long sid = Long.parseLong(response[0]);
		if (sid < 0) {
			TrialLiveUtil.writeLog("UIReportingTab", "Mannschaftswertung konnte nicht aktualisiert werden.");
			JOptionPane.showMessageDialog(panel, TrialLiveWKB.messages.getString("UIReporting.noTeamReportCreated"),
					TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
		} else {
			TrialLiveWKB.updateTransfer(sid);
		}	
	}
	
	/**
	 * Uploads each class's points for scoring position idx, then asks the server to refresh the
	 * standings. It returns false only when an upload fails, and then stops at once. A failed
	 * refresh shows a message but still returns true.
	 */
	private boolean reportChamp(int idx, String champ) {
		String postData = "ch=" + champ + "&k=" + TrialLiveWKB.encodedKey;
		long sid = 0;
		ParticipantManager pm = TrialLiveWKB.competition.getParticipantMgr();
		if (pm.getChampScores(idx) != null) {
			boolean ok = true;
			// One request per class. A failure stops the loop before the remaining classes are
			// sent.
			for(Entry<String, String> entry : pm.getChampScores(idx).entrySet()) {
				if (!ok) break;
				// basiert auf eigenen Scores
				String cls = entry.getKey();
				// The value is Base64-encoded and then URL-encoded, because Base64 output can
				// contain '+', '/' and '=', which form encoding would otherwise alter.
				String encString =  Base64.getEncoder().encodeToString((entry.getValue()).getBytes());
				String encoded = URLEncoder.encode(encString, StandardCharsets.UTF_8);
				postData = "ch=" + champ + "&l=" + cls + "&k=" + TrialLiveWKB.encodedKey + "&up=" + encoded;
				sid = TrialLiveUtil.sendHttpPost("sync.php", TrialLiveWKB.champUrl, postData, TrialLiveWKB.debugTransfer);
				if (sid < 0) {
					TrialLiveUtil.writeLog("UIReportingTab", "Meisterschaftspunkte konnten nicht hochgeladen werden. Der Vorgang wurde abgebrochen.");
					JOptionPane.showMessageDialog(panel, TrialLiveWKB.messages.getString("UIReporting.uploadFailed"),
							TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					return false;
				} else {
					TrialLiveWKB.updateTransfer(sid);
				}
			}
		} else {
			// Without points the upload is skipped, but the refresh below still runs.
			TrialLiveUtil.logError("UIReportingTab", "Keine Punkte für Wertung " + champ);
		}
		postData = "ch=" + champ + "&k=" + TrialLiveWKB.encodedKey;
		sid = TrialLiveUtil.sendHttpPost("update.php", TrialLiveWKB.champUrl, postData, TrialLiveWKB.debugTransfer);
		if (sid < 0) {
			TrialLiveUtil.writeLog("UIReportingTab", "Meisterschaftsstand konnte nicht aktualisiert werden.");
			JOptionPane.showMessageDialog(panel, TrialLiveWKB.messages.getString("UIReporting.noChampReportCreated"),
					TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
		} else {
			TrialLiveWKB.updateTransfer(sid);
		}
		return true;
	}

	/**
	 * Creates the PDFs for scoring position idx, or for the daily report. It returns the formatted
	 * "created" message, or "" when nothing was made or an IOException occurred. champ is the
	 * scoring ID: for a daily report with points it selects scores at champ - 1, so scoring 2 uses
	 * position 1.
	 */
	private String reportAction(int idx, int champ, final boolean[] filterOptions) {
		ArrayList<Integer> filteredClasses = new ArrayList<Integer>();
		for (int i = 1; i < cbClasses.length; i++) {
			if (cbClasses[i].isSelected()) {
				filteredClasses.add(Integer.parseInt(cbClasses[i].getActionCommand()));
			}
		}
		// Detail gives 2 and summary gives 1; the compact choice, or anything else, gives 0.
		int level = 0;
		if (buttonGroup.getSelection().getActionCommand().equals("A")) {
			level = 2;
		} else if (buttonGroup.getSelection().getActionCommand().equals("S")) {
			level = 1;
		}

		String msg = "";
		String headline = txtHeadline.getText();
		String subtitle = txtSubtitle.getText(); 
		// Only scoring reports can replace the typed headline and subtitle, and only when the
		// scoring exists.
		if (idx < Scoring.DAY_SCORES && cbUseScoringTitles.isSelected() && TrialLiveWKB.competition.getScoring(idx) != null) {
			headline = TrialLiveWKB.competition.getScoring(idx).getTitle();
			subtitle = TrialLiveWKB.competition.getScoring(idx).getDescription();
		}
			
		try {
			// Scores are computed again right before generating, so the PDF uses the current
			// results.
			if (cbScoringPoints.isSelected() || idx < Scoring.DAY_SCORES) {
				// nochmal sicher stellen
				TrialLiveWKB.competition.getParticipantMgr().setScoresForParticipants(idx < Scoring.DAY_SCORES ? idx : champ - 1);
			}
			String[] locale = new String[2];
			if (chLanguage.getActionCommand().startsWith(TrialLiveWKB.language)) {
				locale[0] = TrialLiveWKB.language;
				locale[1] = TrialLiveWKB.country;
			} else {
				locale[0] = selectedLocale.substring(0, 2);
				locale[1] = selectedLocale.substring(3, 5);
			}
			
			// With separation on, two PDFs are made from the same inputs: one labelled with the
			// "youth" text and flag true, one with the "cs" text and flag false.
			if (cbSeparate != null && cbSeparate.isSelected()) {
				String male = TrialLiveWKB.messages.getString("UIReporting.youth");
				String female = TrialLiveWKB.messages.getString("UIReporting.cs");
				msg += new PDFGenerator(filteredClasses, idx,
						cbLandscape.isSelected() || level >= 1, filterOptions, headline,
						subtitle,
						txtClub.getText(),
						txtLocation.getText(),
						txtObjection.getText(), level, male, true, champ, 
						locale).createDocument();
				
				// Joins the two results with ", " only when the first was not empty.
				msg += (msg.length() > 0 ? ", " : "") + new PDFGenerator(filteredClasses, idx,
						cbLandscape.isSelected() || level >= 1, filterOptions, headline,
						subtitle,
						txtClub.getText(),
						txtLocation.getText(),
						txtObjection.getText(), level, female, false, champ, 
						locale).createDocument();
				// For example, "a.pdf" and "b.pdf" become "a.pdf, b.pdf" inside the createdMulti
				// text; two empty results give "".
				msg = msg.length() > 0 ? (String.format(TrialLiveWKB.messages.getString("UIReporting.createdMulti"), msg)) : "";
			} else {
				msg = new PDFGenerator(filteredClasses, idx,
						cbLandscape.isSelected() || level >= 1, filterOptions, headline,
						subtitle,
						txtClub.getText(),
						txtLocation.getText(),
						txtObjection.getText(), level, "", false, champ,
						locale).createDocument();
				msg = msg.length() > 0 ? (String.format(TrialLiveWKB.messages.getString("UIReporting.created"), msg)) : "";
			}
			
			// A non-empty message is logged and shown on the competition tab.
			if (msg.length() > 0) {
				TrialLiveUtil.writeLog("UIReporting", msg);
				TrialLiveWKB.competitionTab.addInfo(msg);
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, e.getMessage(),
					TrialLiveWKB.appTitle, JOptionPane.OK_OPTION | JOptionPane.ERROR_MESSAGE);
			TrialLiveUtil.logError("UIReportingTab", "", e);
			// After the error dialog an empty message is returned, which stops any scoring upload
			// in the caller.
			return "";
		}
		
		// Selected classes that do not yet carry a mark are checked again, so a new report shows
		// its mark without a rebuild.
		File dir = new File(TrialLiveWKB.reportPath);
		for (int i = 1; i < cbClasses.length; i++) {
			if (cbClasses[i].isSelected() && !cbClasses[i].getText().contains(" ✓")) {
				CompetitionClass cat = TrialLiveWKB.competition.getCompetitionClasses().get(i - 1);
				setCheckMarkOnCategories(dir, i, cbClasses[i].getText(), cat.getShortName());
			}
		}
		
		return msg;
	}
	
	/**
	 * Slot 0, the "all" box, is skipped. With no classes the loop does not run and the result is
	 * true.
	 */
	private boolean allCategoriesSelected() {
		for (int i = 1; i < cbClasses.length; i++) {
			if (!cbClasses[i].isSelected()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Also true when there are no classes, which keeps every report button disabled.
	 */
	private boolean noCategorySelected() {
		for (int i = 1; i < cbClasses.length; i++) {
			if (cbClasses[i].isSelected()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns full URLs of championship reports stored on the server, or an empty list when the
	 * competition is not online or the reply is unusable.
	 */
	private ArrayList<String> getRemoteFiles(String champ) {
		ArrayList<String> tmpFiles = new ArrayList<String>();
		if (!TrialLiveWKB.isOnlineComp) {
			return tmpFiles;
		}
		// Fetch Report-Files from Server
		String postData = "ch=" + champ + "&r=" + TrialLiveWKB.tlName;
		// The reply must be exactly "number|json array". An empty reply, or any other field count,
		// gives an empty list.
		String pdata = TrialLiveUtil.getData("rep.php", TrialLiveWKB.champUrl, postData, TrialLiveWKB.debugTransfer);
		if (pdata.length() == 0) {
			return tmpFiles;
		}
		String[] response = pdata.split("\\|");
		if (response.length != 2) {
			return tmpFiles;
		}
		// A negative number is logged and gives an empty list. Otherwise it is passed to
		// TrialLiveWKB.updateTransfer.
		long sid = Long.parseLong(response[0]);
		if (sid < 0) {
			TrialLiveUtil.writeLog("UIReportingTab", "Keine Informationen zu Meisterschaftsreports erhalten.");
			return tmpFiles;
		}

		TrialLiveWKB.updateTransfer(sid);
		JSONArray json1 = new JSONArray(response[1]);
		if (json1.length() > 0) {
			for (int j = 0; j < json1.length(); j++) {
				// Each array entry is a path string placed after baseUrl to form the URL that the
				// show button opens in the browser.
				tmpFiles.add(TrialLiveWKB.baseUrl + (String)json1.get(j));
			}
		}
		return tmpFiles;
	}
}
