/*
 * Builds a configuration tab that shows a fixed number of section rows (Competition.MAX_SECTIONS).
 * Each row has a label, a name, a number, one checkbox per competition class, a row toggle button,
 * a description, a longitude and a latitude. The outer layout is built once. Each time the panel
 * is shown, initializeSections rebuilds the grid from the current class list, and updateData then
 * fills the checkboxes from each class's section mask and the text fields from the sections list.
 * Edits are written back at once: checkboxes and toggle buttons change class section masks, and
 * focus-lost handlers validate the text, update the matching Section and call
 * DBHandler.updateSection.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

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
import javax.swing.border.LineBorder;

class UISectionsTab {
	JPanel 				panelConf;
	/**
	 * Indexed by position in the competition's class list, not by class id; the id is kept in each
	 * button's name.
	 */
	private JButton[]		btnClasses = new JButton[Competition.MAX_CLASSES];
	private JButton[]		btnSections = new JButton[Competition.MAX_SECTIONS];
	/**
	 * Indexed [row][class position]: row r stands for the section whose id is r, and column c for
	 * the c-th entry of getCompetitionClasses(). All boxes are recreated on every show.
	 */
	private JCheckBox [][]		cbSections = new JCheckBox[Competition.MAX_SECTIONS][Competition.MAX_CLASSES];
	private JLabel[]		lblSections = new JLabel[Competition.MAX_SECTIONS];
	/**
	 * Each per-row text field is named "SN" plus its row index so the shared focus handlers can
	 * recover the row, e.g. "SN4" gives 4, which is then used as the section id.
	 */
	private JTextField[]	txtNumber = new JTextField[Competition.MAX_SECTIONS];
	private JTextField[]	txtName = new JTextField[Competition.MAX_SECTIONS];
	private JTextField[]	txtDescription = new JTextField[Competition.MAX_SECTIONS];
	private JTextField[]	txtLongitude = new JTextField[Competition.MAX_SECTIONS];
	private JTextField[]	txtLatitude = new JTextField[Competition.MAX_SECTIONS];
	private ArrayList<Section>	sections;
	private JPanel	panelSections;
	private JScrollPane scrollPane;

	UISectionsTab () {
		initialize();
	}

	/**
	 * Linear search by id; returns null when the list is not loaded yet or no section has that id,
	 * and callers treat null as nothing to update.
	 */
	private Section findSection(int id) {
		if (sections != null) {
			for (Section section : sections) {
				if (section.id == id) {
					return section;
				}
			}
		}
		return null;
	}
	
	/**
	 * Copies model state into the widgets created by initializeSections, so it must run after that
	 * method; otherwise it would write into the boxes and fields of an older grid. Column i takes
	 * class i's mask, entry j setting row j, so a mask of length 3 ticks at most rows 0 to 2.
	 */
	private void updateData () {
		// Without classes the grid has no columns to fill, so the text fields are also left
		// untouched.
		if (TrialLiveWKB.competition == null || TrialLiveWKB.competition.getCompetitionClasses() == null || TrialLiveWKB.competition.getCompetitionClasses().size() == 0) {
			return;
		}


		for (int i=0; i<TrialLiveWKB.competition.getCompetitionClasses().size(); i++) {
			CompetitionClass currentClass = TrialLiveWKB.competition.getCompetitionClasses().get(i);
			for (int j=0; j<currentClass.getSections().length; j++) {
				boolean sm = currentClass.getSections()[j];
				cbSections[j][i].setSelected(sm);
			}
			// Unset not-defined sections
			for (int j = currentClass.getSections().length; j < Competition.MAX_SECTIONS; j++) {
				cbSections[j][i].setSelected(false);
			}
		}
		// This list is kept because the focus listeners look up the section whose id equals the
		// row index.
		sections = TrialLiveWKB.competition.getSections();
		if (sections == null || sections.size() == 0) {
			return;
		}
		// Rows whose id matches no section keep the empty text of the newly created fields.
		for (int sectionId = 0; sectionId < Competition.MAX_SECTIONS; sectionId++) {
			Section section = findSection(sectionId);
			if (section != null) {
				txtName[sectionId].setText(section.name);
				txtNumber[sectionId].setText(Integer.toString(section.number));
				txtDescription[sectionId].setText(section.description);					
				txtLongitude[sectionId].setText(Float.toString(section.longitude));
				txtLatitude[sectionId].setText(Float.toString(section.latitude));
			}
		}
		panelConf.revalidate();
		panelConf.repaint();
	}
	
	/**
	 * Builds the parts that never change: the title, the HTML intro and the scroll pane that later
	 * hosts the section grid.
	 */
	private void initialize() {
		GridBagConstraints gbc_scrollPane;
		panelConf = new JPanel();
		// Showing the tab is what triggers the rebuild and reload, so class or section changes
		// made elsewhere appear the next time the tab becomes visible.
		panelConf.addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent e) {
			}
			public void componentMoved(ComponentEvent e) {
			}
			public void componentShown(ComponentEvent e) {
				initializeSections();
				updateData();
			}
			public void componentHidden(ComponentEvent e) {
			}
		});

		// Three columns (10 px margins around a 700 px content column that takes all extra width)
		// and five rows: margin, title, intro text, grid area and margin; only the grid row grows
		// vertically.
		GridBagLayout gbl_panelConf = new GridBagLayout();
		gbl_panelConf.columnWidths = new int[]{10, 700, 10};
		gbl_panelConf.columnWeights = new double[]{0.0, 1.0, 0.0};
		gbl_panelConf.rowHeights = new int[]{10, 34, 60, 400, 10};
		gbl_panelConf.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, 0.0};
		panelConf.setLayout(gbl_panelConf);

		JLabel lblTitle = new JLabel(TrialLiveWKB.messages.getString("UISections.title"));
		GridBagConstraints gbc_lblTitle = new GridBagConstraints();
		gbc_lblTitle.fill = GridBagConstraints.BOTH;
		gbc_lblTitle.insets = new Insets(0, 0, 5, 5);
		gbc_lblTitle.gridx = 1;
		gbc_lblTitle.gridy = 1;
		panelConf.add(lblTitle, gbc_lblTitle);

		JTextPane txtpnPage = new JTextPane();
		txtpnPage.setContentType("text/html");
		txtpnPage.setText("<html>"+TrialLiveWKB.messages.getString("UIConfigIntro." + "sections") + "</html>");
		// Makes the HTML text use the component's own font and colours instead of the HTML
		// defaults.
		txtpnPage.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
		txtpnPage.setBackground(TrialLiveStyling.getDefaultBackground());
		txtpnPage.setEditable(false);
		txtpnPage.setFocusable(false);
		txtpnPage.setOpaque(true);

		GridBagConstraints gbc_txtpnText = new GridBagConstraints();
		gbc_txtpnText.fill = GridBagConstraints.BOTH;
		gbc_txtpnText.insets = new Insets(0, 0, 5, 5);
		gbc_txtpnText.gridx = 1;
		gbc_txtpnText.gridy = 2;
		panelConf.add(txtpnPage, gbc_txtpnText);

		// The grid area asks for at least 1400 by 400 pixels.
		Dimension sn = new Dimension(1400, 400);
		scrollPane = new JScrollPane();
		scrollPane.setAlignmentY(Component.TOP_ALIGNMENT);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setMinimumSize(sn);
		gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 0, 5, 5);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 1;
		gbc_scrollPane.gridy = 3;
		panelConf.add(scrollPane, gbc_scrollPane);

	}

	/**
	 * Rebuilds the section grid for the current class count N. Columns: 0 row label, 1 name, 2
	 * number, 3 to 2+N one checkbox per class, 3+N row toggle, 4+N description, 5+N longitude, 6+N
	 * latitude, hence N+7 columns. Rows: 0 title, 1 headers and class buttons, 2 to MAX_SECTIONS+1
	 * sections, then one filler row.
	 */
	private void initializeSections() {
		// On a later show every child is removed so widgets from the previous class layout do not
		// pile up.
		if (panelSections == null) {
			panelSections = new JPanel();
		} else {
			panelSections.removeAll();
			panelConf.remove(panelSections);
		}
		// With no competition, manager or class list, the cleared grid stays empty.
		if (TrialLiveWKB.competition == null || TrialLiveWKB.competition.getCCManager() == null || TrialLiveWKB.competition.getCompetitionClasses() == null) {
			return;
		}

		GridBagLayout gbl_panelSections = new GridBagLayout();
		gbl_panelSections.columnWidths = new int[TrialLiveWKB.competition.getCompetitionClasses().size() + 7];
		gbl_panelSections.columnWeights = new double[TrialLiveWKB.competition.getCompetitionClasses().size() + 7];
		gbl_panelSections.columnWidths[0] = 100;
		gbl_panelSections.columnWidths[1] = 100;
		gbl_panelSections.columnWidths[2] = 30;
		// Runs N+1 times, narrowing columns 3 to 3+N: the class checkboxes plus the row toggle
		// column. With N = 4 that sets columns 3 to 7 to 10 px, and column 8 is the description.
		for (int i = 0; i<=TrialLiveWKB.competition.getCompetitionClasses().size(); i++) {
			gbl_panelSections.columnWidths[i+3] = 10;
		}
		gbl_panelSections.columnWidths[4+TrialLiveWKB.competition.getCompetitionClasses().size()] = 300;
		gbl_panelSections.columnWidths[5+TrialLiveWKB.competition.getCompetitionClasses().size()] = 80;
		gbl_panelSections.columnWidths[6+TrialLiveWKB.competition.getCompetitionClasses().size()] = 80;
		for (int i = 0; i < gbl_panelSections.columnWidths.length; i++) {
			gbl_panelSections.columnWeights[i] = 0.0;
		}
		// Only the description column takes extra width.
		gbl_panelSections.columnWeights[4+TrialLiveWKB.competition.getCompetitionClasses().size()] = 1.0;
		gbl_panelSections.rowHeights = new int[Competition.MAX_SECTIONS + 3];
		gbl_panelSections.rowWeights = new double[Competition.MAX_SECTIONS + 3];
		for (int i = 0; i < Competition.MAX_SECTIONS + 3; i++) {
			gbl_panelSections.rowHeights[i] = 30;
			gbl_panelSections.rowWeights[i] = 0.0;
		}
		// The filler row absorbs spare height so the section rows stay packed at the top.
		gbl_panelSections.rowWeights[Competition.MAX_SECTIONS + 2] = 1.0;
		panelSections.setLayout(gbl_panelSections);

		JLabel lblTitle = new JLabel(TrialLiveWKB.messages.getString("TLConfig.tabClasses"));
		lblTitle.setVerticalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_lblTitle = new GridBagConstraints();
		gbc_lblTitle.anchor = GridBagConstraints.WEST;
		gbc_lblTitle.fill = GridBagConstraints.BOTH;
		gbc_lblTitle.insets = new Insets(0, 0, 5, 5);
		// Spans the N class columns plus the toggle column.
		gbc_lblTitle.gridwidth = TrialLiveWKB.competition.getCompetitionClasses().size() + 1;
		gbc_lblTitle.gridx = 3;
		gbc_lblTitle.gridy = 0;
		panelSections.add(lblTitle, gbc_lblTitle);
		gbc_lblTitle.gridwidth = 1;
		
		// Column Headers
		JLabel lblName = new JLabel(TrialLiveWKB.messages.getString("CCDialog.name"));
		lblName.setToolTipText(TrialLiveWKB.messages.getString("UISections.nameTT"));
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.WEST;
		gbc_lblName.fill = GridBagConstraints.BOTH;
		gbc_lblName.insets = new Insets(0, 0, 5, 5);
		gbc_lblName.gridx = 1;
		gbc_lblName.gridy = 1;
		panelSections.add(lblName, gbc_lblName);

		JLabel lblDesc = new JLabel(TrialLiveWKB.messages.getString("CCDialog.desc"));
		lblDesc.setToolTipText(TrialLiveWKB.messages.getString("UISections.descTT"));
		GridBagConstraints gbc_lblDescription = new GridBagConstraints();
		gbc_lblDescription.anchor = GridBagConstraints.WEST;
		gbc_lblDescription.fill = GridBagConstraints.BOTH;
		gbc_lblDescription.insets = new Insets(0, 0, 5, 5);
		gbc_lblDescription.gridx = 4 + TrialLiveWKB.competition.getCompetitionClasses().size();
		gbc_lblDescription.gridy = 1;
		panelSections.add(lblDesc, gbc_lblDescription);

		JLabel lblLong = new JLabel(TrialLiveWKB.messages.getString("UISections.long"));
		lblLong.setToolTipText(TrialLiveWKB.messages.getString("UISections.longTT"));
		GridBagConstraints gbc_lblLongitude = new GridBagConstraints();
		gbc_lblLongitude.anchor = GridBagConstraints.WEST;
		gbc_lblLongitude.fill = GridBagConstraints.BOTH;
		gbc_lblLongitude.insets = new Insets(0, 0, 5, 5);
		gbc_lblLongitude.gridx = 5 + TrialLiveWKB.competition.getCompetitionClasses().size();
		gbc_lblLongitude.gridy = 1;
		panelSections.add(lblLong, gbc_lblLongitude);

		JLabel lblLat = new JLabel(TrialLiveWKB.messages.getString("UISections.lat"));
		lblLat.setToolTipText(TrialLiveWKB.messages.getString("UISections.latTT"));
		GridBagConstraints gbc_lblLatitude = new GridBagConstraints();
		gbc_lblLatitude.anchor = GridBagConstraints.WEST;
		gbc_lblLatitude.fill = GridBagConstraints.BOTH;
		gbc_lblLatitude.insets = new Insets(0, 0, 5, 5);
		gbc_lblLatitude.gridx = 6 + TrialLiveWKB.competition.getCompetitionClasses().size();
		gbc_lblLatitude.gridy = 1;
		panelSections.add(lblLat, gbc_lblLatitude);
		
		JLabel lblNumber = new JLabel(TrialLiveWKB.messages.getString("UISections.no"));
		lblNumber.setToolTipText(TrialLiveWKB.messages.getString("UISections.numTT"));
		GridBagConstraints gbc_lblNum = new GridBagConstraints();
		gbc_lblNum.anchor = GridBagConstraints.WEST;
		gbc_lblNum.fill = GridBagConstraints.BOTH;
		gbc_lblNum.insets = new Insets(0, 0, 5, 5);
		gbc_lblNum.gridx = 2;
		gbc_lblNum.gridy = 1;
		panelSections.add(lblNumber, gbc_lblNum);

		// Classes header
		GridBagConstraints gbc_classes = new GridBagConstraints();
		gbc_classes.insets = new Insets(0, 0, 5, 5);
		gbc_classes.anchor = GridBagConstraints.WEST;
		gbc_classes.fill = GridBagConstraints.BOTH;
		gbc_classes.gridx = 2;
		gbc_classes.gridy = 1;
		updateClassLabels(panelSections, gbc_classes);


		// All-in
		JButton btnAll = new JButton("X");
		btnAll.setToolTipText(TrialLiveWKB.messages.getString("UISections.allTT"));
		btnAll.setForeground(Color.red);
		gbc_classes.gridx = 3 + TrialLiveWKB.competition.getCompetitionClasses().size();
		panelSections.add(btnAll, gbc_classes);
		btnAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean select = btnAll.getText().equals("X");
				for (int i = 0; i < TrialLiveWKB.competition.getCompetitionClasses().size(); i++) {
					// Each class gets its own mask array; a shared one would let a later single
					// checkbox change every class in memory.
					boolean[] sm = new boolean[Competition.MAX_SECTIONS];
					for (int j = 0; j < Competition.MAX_SECTIONS; j++) {
						cbSections[j][i].setSelected(!select);
						sm[j] = !select;
					}
					TrialLiveWKB.competition.getCompetitionClasses().get(i).setSectionMask(sm);
				}

				if (select) {
					btnAll.setText("/");
					btnAll.setForeground(Color.green);
				} else {
					btnAll.setText("X");
					btnAll.setForeground(Color.red);
				}
			}
		});

		// Section rows start at grid row 2, below the title and header rows.
		gbc_classes.gridx = 0;
		gbc_classes.gridy = 2;

		// Sections lines
		for (int i = 0; i < Competition.MAX_SECTIONS; i++) {
			lblSections[i] = new JLabel(TrialLiveWKB.messages.getString("UIArbiter.section") + " " + (i+1));

			lblSections[i].setHorizontalAlignment(SwingConstants.RIGHT);
			gbc_lblName.gridy = gbc_classes.gridy;
			panelSections.add(lblSections[i], gbc_classes);
	
			txtName[i] = new JTextField();
			// The name, description, longitude, latitude and number fields all get "SN" plus the
			// row, so substring(2) in their handlers yields the row index.
			txtName[i].setName("SN" + i);
			gbc_lblName.gridx = 1;
			gbc_lblName.gridy = gbc_classes.gridy;
			panelSections.add(txtName[i], gbc_lblName);
			txtName[i].addFocusListener(new FocusListener() {
				// Saves when the field loses focus. The pending flag is set even when no section
				// has this id, in which case nothing is stored.
				public void focusLost(FocusEvent e) {
					TrialLiveWKB.configChangesPending = true;
					JTextField src = (JTextField)e.getSource();
					int id = Integer.parseInt(src.getName().substring(2));
					Section section = findSection(id);
					if (section == null) return;
					section.name = src.getText();
					DBHandler.updateSection(section);
				}

				public void focusGained(FocusEvent e) {
				}
			}); 

			txtDescription[i] = new JTextField();
			txtDescription[i].setName("SN" + i);
			gbc_lblDescription.gridy = gbc_classes.gridy;
			panelSections.add(txtDescription[i], gbc_lblDescription);
			txtDescription[i].addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					TrialLiveWKB.configChangesPending = true;
					JTextField src = (JTextField)e.getSource();
					int id = Integer.parseInt(src.getName().substring(2));
					Section section = findSection(id);
					if (section == null) return;
					section.description = src.getText();
					DBHandler.updateSection(section);
				}

				public void focusGained(FocusEvent e) {
				}
			});

			txtLongitude[i] = new JTextField();
			txtLongitude[i].setName("SN" + i);
			gbc_lblLongitude.gridx = 5 + TrialLiveWKB.competition.getCompetitionClasses().size();
			gbc_lblLongitude.gridy = gbc_classes.gridy;
			panelSections.add(txtLongitude[i], gbc_lblLongitude);
			txtLongitude[i].addFocusListener(new FocusListener() {
				// Accepts an empty field (stored as 0) or a decimal with an optional sign and
				// fraction, such as "-7.5", ".5" or "12", within -180 to 180 inclusive. Anything
				// else, e.g. "1.", "1e3", "7,5" or "200", shows an error dialog and leaves the
				// section unchanged.
				public void focusLost(FocusEvent e) {
					JTextField src = (JTextField)e.getSource();
					float fileFloat = 0;
					if (!src.getText().isBlank() && src.getText().matches("[+-]?([0-9]*[.])?[0-9]+")) {
						fileFloat = Float.parseFloat(src.getText());
					}
					// Since && binds tighter than ||, this reads (non-blank and not matching) or
					// out of range; a blank field keeps fileFloat at 0 and passes.
					if (!src.getText().isBlank() && !src.getText().matches("[+-]?([0-9]*[.])?[0-9]+") || fileFloat < -180 || fileFloat > 180) {
						JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UISections.noFloat"), TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
					} else {
						TrialLiveWKB.configChangesPending = true;
						int id = Integer.parseInt(src.getName().substring(2));
						Section section = findSection(id);
						if (section == null) return;
						section.longitude = src.getText().isBlank() ? 0 : Float.parseFloat(src.getText());					
						DBHandler.updateSection(section);
					}
				}

				public void focusGained(FocusEvent e) {
				}
			}); 

			txtLatitude[i] = new JTextField();
			txtLatitude[i].setName("SN" + i);
			gbc_lblLatitude.gridx = 6 + TrialLiveWKB.competition.getCompetitionClasses().size();
			gbc_lblLatitude.gridy = gbc_classes.gridy;
			panelSections.add(txtLatitude[i], gbc_lblLatitude);
			txtLatitude[i].addFocusListener(new FocusListener() {
				// Same rules as longitude but with the range -90 to 90, so "95" is rejected while
				// "-90" is accepted.
				public void focusLost(FocusEvent e) {
					JTextField src = (JTextField)e.getSource();
					float fileFloat = 0;
					if (!src.getText().isBlank() && src.getText().matches("[+-]?([0-9]*[.])?[0-9]+")) {
						fileFloat = Float.parseFloat(src.getText());
					}
					if (!src.getText().isBlank() && !src.getText().matches("[+-]?([0-9]*[.])?[0-9]+") || fileFloat < -90 || fileFloat > 90) {
						JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UISections.noFloat"), TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
					} else {
						TrialLiveWKB.configChangesPending = true;
						int id = Integer.parseInt(src.getName().substring(2));
						Section section = findSection(id);
						if (section == null) return;
						section.latitude = src.getText().isBlank() ? 0 : Float.parseFloat(src.getText());					
						DBHandler.updateSection(section);
	 				}
				}
	
				public void focusGained(FocusEvent e) {
				}
			}); 
			
			txtNumber[i] = new JTextField();
			txtNumber[i].setName("SN" + i);
			gbc_lblNum.gridy = gbc_classes.gridy;
			panelSections.add(txtNumber[i], gbc_lblNum);
			txtNumber[i].addFocusListener(new FocusListener() {
				// Only positive integers without a leading zero pass: "7" and "10" are accepted,
				// while "0", "07" and an empty field bring up an error dialog.
				public void focusLost(FocusEvent e) {
					JTextField src = (JTextField)e.getSource();
					if (!src.getText().matches("[1-9]+[0-9]*")) {
						JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UISections.noNumber"), TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
					} else {
						TrialLiveWKB.configChangesPending = true;
						int id = Integer.parseInt(src.getName().substring(2));
						Section section = findSection(id);
						if (section == null) return;
						section.number = Integer.parseInt(src.getText());					
						DBHandler.updateSection(section);
					}
				}

				public void focusGained(FocusEvent e) {
				}
			}); 
			
			// Reset so that updateSections, which advances gridx before each add, puts the row's
			// checkboxes in columns 3 to 2+N; the increment below then places the row toggle at
			// 3+N.
			gbc_classes.gridx = 2;
			updateSections(panelSections, i, gbc_classes);

			btnSections[i] = new JButton(Integer.toString(i+1));
			// The action command carries the row index for the handler.
			btnSections[i].setActionCommand(Integer.toString(i));
			gbc_classes.gridx++;
			panelSections.add(btnSections[i], gbc_classes);
			btnSections[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The row's new state is the inverse of the first class's box: if class 0 is
					// ticked in row k, row k is cleared for every class, otherwise it is ticked.
					// Each class mask is updated one entry at a time.
					int k = Integer.parseInt(e.getActionCommand());
					boolean ci = cbSections[k][0].isSelected();
					for (int i = 0; i < TrialLiveWKB.competition.getCompetitionClasses().size(); i++) {
						cbSections[k][i].setSelected(!ci);
						TrialLiveWKB.competition.getCompetitionClasses().get(i).setSectionMask(k, cbSections[k][i].isSelected());
					}
				}
			});
			gbc_classes.gridx = 0;
			gbc_classes.gridy++;
		}
		// The rebuilt grid becomes the scroll pane's content on every show.
		scrollPane.setViewportView(panelSections);
		scrollPane.revalidate();
		scrollPane.repaint();
	}

	/**
	 * Creates one header button per class, in list order, labelled with the short name when that
	 * is non-empty and with the class id otherwise. The button's name holds the class id and its
	 * action command holds the column position. A click inverts the whole column based on its
	 * section-0 box and gives the class a fresh full mask.
	 */
	private void updateClassLabels(JPanel panelSections, GridBagConstraints gbc) {
		for (int i = 0; i < TrialLiveWKB.competition.getCompetitionClasses().size(); i++) {
			CompetitionClass comClass = TrialLiveWKB.competition.getCompetitionClasses().get(i);
			int id = comClass.getId();
			btnClasses[i] = new JButton(comClass.getShortName() != null && comClass.getShortName().length() != 0 ? comClass.getShortName() : Integer.toString(id));
			btnClasses[i].setName(Integer.toString(id));
			btnClasses[i].setToolTipText(comClass.getName()+" - "+comClass.getDescription());
			btnClasses[i].setActionCommand(Integer.toString(i));
			btnClasses[i].setBackground(comClass.getColorCode());
			btnClasses[i].setForeground(comClass.getFGColorCode());

			// Classes whose colour key is "bw" or "by" get a black border; all others are bordered
			// in their own colour.
			if (comClass.getColor().equals("bw") ||
				comClass.getColor().equals("by")) {
					btnClasses[i].setBorder(new LineBorder(Color.BLACK, 2));
			} else {
				btnClasses[i].setBorder(new LineBorder(comClass.getColorCode(), 2));
			}
			// Advances before adding, so the first button lands one column right of the caller's
			// starting gridx.
			gbc.gridx++;
			panelSections.add(btnClasses[i], gbc);
			btnClasses[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JButton src = (JButton) e.getSource();
					int id = Integer.parseInt(src.getName());
					int k = Integer.parseInt(e.getActionCommand());
					// The column position k selects the checkboxes, while the id from the button
					// name finds the class in the model.
					boolean ci = cbSections[0][k].isSelected();
					boolean[] sm = new boolean[Competition.MAX_SECTIONS];
					for (int j = 0; j < Competition.MAX_SECTIONS; j++) {
						cbSections[j][k].setSelected(!ci);
						sm[j] = !ci;
					}
					TrialLiveWKB.competition.getCompetitionClass(id).setSectionMask(sm);
				}
			});
		}
	}

	/**
	 * Adds one checkbox per class to a section row. Each box carries two keys: its name is the
	 * class id, and its action command encodes row and column, e.g. "S3C1" for row 3, class
	 * position 1.
	 */
	private void updateSections(JPanel panelSections, int section, GridBagConstraints gbc_classes) {
		for (int j = 0; j < TrialLiveWKB.competition.getCompetitionClasses().size(); j++) {
			int id = TrialLiveWKB.competition.getCompetitionClasses().get(j).getId();
			cbSections[section][j] = new JCheckBox();
			cbSections[section][j].setName(Integer.toString(id));
			cbSections[section][j].setActionCommand("S"+section+"C"+j);
			gbc_classes.gridx++;
			panelSections.add(cbSections[section][j], gbc_classes);
			cbSections[section][j].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TrialLiveWKB.configChangesPending = true;
					// Splits the command at 'C': for "S12C0", c is 3, the section is 12 and the
					// column is 0.
					int c = e.getActionCommand().indexOf('C');
					int sec = Integer.parseInt(e.getActionCommand().substring(1, c));
					int clas = Integer.parseInt(e.getActionCommand().substring(c+1));

					JCheckBox src = (JCheckBox) e.getSource();
					int id = Integer.parseInt(src.getName());
					// The mask entry comes from the box identified by row and column, while the
					// class is looked up by its id.
					TrialLiveWKB.competition.getCompetitionClass(id).setSectionMask(sec, cbSections[sec][clas].isSelected());
				}
			});
		}
	}
}
