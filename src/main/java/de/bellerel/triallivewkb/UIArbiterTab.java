/*
 * Builds and runs the Swing tab for assigning arbiters to sections and for the competition's phone
 * numbers. The constructor calls initialize(), which creates panelArbiter (a header, a link text
 * and a manual button) and panelConf (the arbiter form and the phone column). The constructor then
 * places a scrollable radio-button list of arbiters beside panelConf in a split pane. Each time
 * panelArbiter is shown, arbiters come from DBHandler and sections from the competition, the
 * section list is refilled and updateData() rebuilds the radio list. The add, delete and phone
 * handlers then work on the in-memory arbiters list and rebuild the view after each successful
 * change.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Cursor;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

class UIArbiterTab {
	/**
	 * Outer panel in a GridBagLayout whose rows are set in initialize(); its component-shown
	 * listener reloads all data, so it must be shown before the buttons act on arbiters.
	 */
	JPanel panelArbiter;
	/**
	 * List rows follow getSectionNames(): index 0 is blank, index 1 is the chief entry and section
	 * number n sits at index n+1; the radio listener and the add handler both rely on this offset.
	 */
	private JList<String> listSections;
	private GridBagConstraints gbc_listSections;
	private JSplitPane splitPane;
	private JPanel panelConf;
	/**
	 * Replaced by a new panel on every updateData() call, so settings made on the first instance
	 * do not survive a refresh.
	 */
	private JPanel panelArbiterList;

	private JScrollPane scrollPane;
	private JTextField txtArbiter;
	private JPasswordField txtSectionCode;
	private JButton btnAdd;
	private JTextPane txtConfDesc;

	/**
	 * Link last built by setConfDesc(); the click handler on txtConfDesc opens exactly this value.
	 */
	private String url;

	// Datenhaltung

	private ArrayList<Arbiter> arbiters;
	/**
	 * Both lists stay null until the first component-shown event fills them, and every arbiter
	 * lookup below reads them.
	 */
	private ArrayList<Section> sections;

	// Bisherige Handys
	private JTextField txtPhone;
	private JTextField txtPhoneRK;
	private JTextField txtPhoneDL;

	private JButton btnUploadPhone;
	/**
	 * Shared by all three phone fields: a mouse release in any of them sets it, and a later mouse
	 * exit with a valid number saves that field and clears it.
	 */
	private boolean changePhone;

	/**
	 * Creates the arbiter tab.
	 */
	UIArbiterTab() {
		// Must run first, because it creates panelArbiter and panelConf, which the lines below
		// use.
		initialize();

		Dimension sizeListe = new Dimension(240, 300);
		panelArbiterList = new JPanel();

		scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setMinimumSize(sizeListe);
		scrollPane.setViewportView(panelArbiterList);

		// The arbiter list sits on the left and the form on the right; the divider starts at the
		// list's minimum width of 240.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, panelConf);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(sizeListe.width);
		// Applies only to this first list panel; updateData() swaps in a fresh panel without this
		// minimum size.
		panelArbiterList.setMinimumSize(sizeListe);
		Dimension sizeConf = new Dimension(500, 300);
		panelConf.setMinimumSize(sizeConf);

		GridBagConstraints gbc_splitPane = new GridBagConstraints();
		gbc_splitPane.fill = GridBagConstraints.BOTH;
		gbc_splitPane.gridwidth = 2;
		gbc_splitPane.gridx = 1;
		gbc_splitPane.gridy = 6;
		// Row 6 is the only row of panelArbiter with weight 1.0 (see rowWeights in initialize()),
		// so the split pane takes all spare height.
		panelArbiter.add(splitPane, gbc_splitPane);
	}

	private void setConfDesc(String localUrl) {
		url = (localUrl == null ? TrialLiveWKB.url + "comp/" + TrialLiveWKB.messages.getString("UIArbiter.dir") : localUrl + TrialLiveWKB.tlName) + "/entry.html?lang="
				+ TrialLiveWKB.language;
		txtConfDesc.setText("<html>" + TrialLiveWKB.messages.getString("UIArbiter.info1") + " <a href=\"" + url + "\">" + url + "</a>.<br>"
				+ TrialLiveWKB.messages.getString("UIArbiter.info2") + "</html>");
	}

	/**
	 * Rebuilds the radio-button list from the arbiters and sections fields: it sizes a new
	 * GridBagLayout, adds one heading per group (chief first, then each section) with one radio
	 * button per arbiter below it, and then puts the new panel into the scroll pane.
	 */
	private void updateData() {
		// Arbiter aktualisieren
		int MaxRows = 0;
		for (int i = 0; i < arbiters.size(); i++) {
			String[] splitSections = arbiters.get(i).sections.split(",");
			// Splitting an empty sections string still yields one element, so every arbiter adds
			// at least one row, including a chief with no sections.
			MaxRows += splitSections.length;
		}
		scrollPane.getViewport().remove(panelArbiterList);
		panelArbiterList = new JPanel();
		GridBagLayout gbl_panelArbiterList = new GridBagLayout();
		gbl_panelArbiterList.columnWidths = new int[] { 10, 30, 150, 0 };
		gbl_panelArbiterList.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.0 };
		// Example: arbiters with sections "1,2" and "3" and three sections give MaxRows 3, arrays
		// of length 9, rows 1 to 6 at 30 pixels and row 8 as the stretching filler.
		gbl_panelArbiterList.rowHeights = new int[MaxRows + sections.size() + 3];
		gbl_panelArbiterList.rowHeights[0] = 10;
		gbl_panelArbiterList.rowWeights = new double[MaxRows + sections.size() + 3];
		gbl_panelArbiterList.rowWeights[0] = 0.0;
		for (int i = 1; i < MaxRows + sections.size() + 1; i++) {
			gbl_panelArbiterList.rowHeights[i] = 30;
			gbl_panelArbiterList.rowWeights[i] = 0.0;
		}
		// The last row gets all the spare height, so the entries stay packed at the top of the
		// scroll pane.
		gbl_panelArbiterList.rowHeights[MaxRows + sections.size() + 2] = 0;
		gbl_panelArbiterList.rowWeights[MaxRows + sections.size() + 2] = 1.0;
		panelArbiterList.setLayout(gbl_panelArbiterList);

		// Anzeige aktualisieren
		int iStart = 1;
		ArrayList<String> radioNamen = new ArrayList<String>();
		// One group spans all headings, so only one radio button in the whole list can be selected
		// at a time, even when an arbiter appears under several sections.
		ButtonGroup buttons = new ButtonGroup();
		for (int i = 0; i <= sections.size(); i++) {
			ArrayList<Arbiter> A;
			JLabel sectionTitle;
			if (i == 0) {
				sectionTitle = new JLabel(TrialLiveWKB.messages.getString("UIArbiter.chief"));
				A = getMasters();
			} else {
				A = getArbitersBySection(i);
				// The heading shows the running index i and adds the section's own number in
				// brackets when it differs from its id, e.g. "3 (7)".
				String no = Integer.toString(i) + (sections.get(i - 1).number != sections.get(i - 1).id ? " (" + sections.get(i - 1).number + ")" : "");
				sectionTitle = new JLabel(String.format(TrialLiveWKB.messages.getString("UIArbiter.sectionId"), no));
			}
			GridBagConstraints gbc_lblUE1 = new GridBagConstraints();
			gbc_lblUE1.anchor = GridBagConstraints.WEST;
			gbc_lblUE1.gridwidth = 2;
			gbc_lblUE1.insets = new Insets(0, 0, 5, 5);
			gbc_lblUE1.gridx = 1;
			gbc_lblUE1.gridy = iStart;
			panelArbiterList.add(sectionTitle, gbc_lblUE1);
			iStart = iStart + 1;
			for (int j = 0; j < A.size(); j++) {
				JRadioButton radioButton = new JRadioButton(A.get(j).name);
				buttons.add(radioButton);

				GridBagConstraints gbc_ButtonUE1 = new GridBagConstraints();
				gbc_ButtonUE1.anchor = GridBagConstraints.WEST;
				gbc_ButtonUE1.insets = new Insets(0, 0, 5, 5);
				gbc_ButtonUE1.gridx = 2;
				gbc_ButtonUE1.gridy = iStart;
				panelArbiterList.add(radioButton, gbc_ButtonUE1);
				// Fires on both select and deselect; the isSelected() check restricts the work to
				// the newly chosen button, which loads that arbiter into the form and switches
				// btnAdd to modify mode.
				radioButton.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent itemEvent) {
						if (radioButton.isSelected()) {
							Arbiter arb = getArbiterByName(radioButton.getText());
							txtArbiter.setText(radioButton.getText());
							txtSectionCode.setText(arb.pw);
							if (!arb.isMaster) {
								// Stored section numbers are 1-based and section n sits at list
								// index n+1, so "1,3" becomes indices {2, 4}.
								int[] indSec = TrialLiveUtil.convertToInt(arb.sections.split(","));
								for (int z = 0; z < indSec.length; z++)
									indSec[z] = indSec[z] + 1;
								listSections.setSelectedIndices(indSec);
							} else {
								// A chief only gets the chief row (index 1) selected here; any
								// sections it also holds are not selected.
								listSections.setSelectedIndex(1);
							}
							btnAdd.setText(TrialLiveWKB.messages.getString("UIArbiter.modify"));
							btnAdd.setEnabled(true);
						}
					}
				});
				iStart = iStart + 1;
			}
		}
		scrollPane.setViewportView(panelArbiterList);
	}

	/**
	 * Creates all components and listeners of panelArbiter and panelConf; the arbiter list and the
	 * split pane are added afterwards by the constructor.
	 */
	private void initialize() {
		/**
		 * Kampfrichterzuordnung UI
		 */
		panelArbiter = new JPanel();
		// Row counter for panelArbiter: title at row 1, link text at row 2, row 3 left as a spacer
		// and the label with the manual button at row 4.
		int iY = 1;
		panelArbiter.addComponentListener(new ComponentListener() {

			public void componentResized(ComponentEvent e) {
			}

			public void componentMoved(ComponentEvent e) {
			}

			// Runs each time panelArbiter becomes visible, so data edited elsewhere is reloaded
			// before the list and phone fields are drawn.
			public void componentShown(ComponentEvent e) {
				// DB abfragen

				arbiters = DBHandler.getArbiters();
				sections = TrialLiveWKB.competition.getSections();
				String[] sNames = getSectionNames();
				listSections.removeAll();
				// Replaces the list model with the blank, chief and section entries that the index
				// offsets elsewhere rely on.
				listSections.setListData(sNames);

				updateData();

				changePhone = false;
				// Replaces the link set with null during initialize() by one built from the
				// current main URL.
				setConfDesc(TrialLiveWKB.url);
				txtPhone.setText(TrialLiveWKB.competition.getPhone());
				txtPhoneRK.setText(TrialLiveWKB.competition.getPhoneRK());
				txtPhoneDL.setText(TrialLiveWKB.competition.getPhoneDL());
				if (btnUploadPhone != null)
					btnUploadPhone.setEnabled(TrialLiveWKB.isOnline);
			}

			public void componentHidden(ComponentEvent e) {
			}
		});

		panelArbiter.setLayout(new GridLayout(0, 1));
		GridBagLayout gblConfPan = new GridBagLayout();
		gblConfPan.columnWidths = new int[] { 10, 400, 300 };
		// Rows 3 and 5 are 8-pixel spacers, and row 6 holds the split pane added by the
		// constructor.
		gblConfPan.rowHeights = new int[] { 10, 34, 100, 8, 34, 8, 600 };
		gblConfPan.columnWeights = new double[] { 0.0, 1.0, 0.0 };
		gblConfPan.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0 };
		panelArbiter.setLayout(gblConfPan);
		JLabel lbl_LA = new JLabel(TrialLiveWKB.messages.getString("UIArbiter.assignTitle"));
		GridBagConstraints gbc_lbl_LA = new GridBagConstraints();
		gbc_lbl_LA.fill = GridBagConstraints.HORIZONTAL;
		gbc_lbl_LA.gridx = 1;
		gbc_lbl_LA.gridy = iY;
		panelArbiter.add(lbl_LA, gbc_lbl_LA);
		iY++;
		txtConfDesc = new JTextPane();
		txtConfDesc.setContentType("text/html");
		// Makes the HTML text use the component's own font and colours instead of the HTML
		// defaults.
		txtConfDesc.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		setConfDesc(null);
		txtConfDesc.setEditable(false);
		txtConfDesc.setOpaque(true);
		// Together with setEditable(false), this makes the pane look like the label above it while
		// keeping the link clickable.
		txtConfDesc.setBackground(lbl_LA.getBackground());

		txtConfDesc.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// only open the link while the cursor is not the default one (i.e. over the link)
				if (txtConfDesc.getCursor().getType() != Cursor.DEFAULT_CURSOR) {
					try {
						try {
							Desktop.getDesktop().browse(new URI(url));
						} catch (IOException e1) {
							TrialLiveUtil.logError("UIArbiterTab", "Kann die URL " + url + " nicht öffnen", e1);
						}
					} catch (URISyntaxException e1) {
						TrialLiveUtil.logError("UIArbiterTab", url + " Syntax nicht korrekt", e1);
					}
				}
			}
		});
		GridBagConstraints gbc_Info1_LA = new GridBagConstraints();
		gbc_Info1_LA.fill = GridBagConstraints.HORIZONTAL;
		gbc_Info1_LA.gridwidth = 2;
		gbc_Info1_LA.gridx = 1;
		gbc_Info1_LA.gridy = iY;
		panelArbiter.add(txtConfDesc, gbc_Info1_LA);
		iY++;
		// Skips row 3, which stays an empty spacer.
		iY++;

		JLabel lblUe = new JLabel(TrialLiveWKB.messages.getString("UIArbiter.assignedArbiters"));
		lblUe.setToolTipText(TrialLiveWKB.messages.getString("UIArbiter.assignedArbitersTT"));
		gbc_Info1_LA.gridwidth = 1;
		gbc_Info1_LA.gridy = iY;
		panelArbiter.add(lblUe, gbc_Info1_LA);

		JButton buttonMobil = new JButton(TrialLiveWKB.messages.getString("UIArbiter.docMobil"));
		GridBagConstraints gbc_btnMobil = new GridBagConstraints();
		gbc_btnMobil.insets = new Insets(0, 0, 5, 5);
		gbc_btnMobil.fill = GridBagConstraints.BOTH;
		gbc_btnMobil.gridx = 2;
		gbc_btnMobil.gridy = iY;
		panelArbiter.add(buttonMobil, gbc_btnMobil);
		iY++;
		buttonMobil.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Looks for the manual in the current language and falls back to the English file;
				// when neither exists an info dialog appears, and when desktop support is missing
				// the click does nothing.
				if (Desktop.isDesktopSupported()) {
					try {
						String fileName = "Trial-LiveMobil_" + TrialLiveWKB.language + ".pdf";
						File myFile = new File(TrialLiveWKB.docDir + File.separator + fileName);
						if (!myFile.exists()) // Fallback on english
							myFile = new File(TrialLiveWKB.docDir + File.separator + "Trial-LiveMobil_en.pdf");
						if (myFile.exists() && !myFile.isDirectory()) {
							Desktop.getDesktop().open(myFile);
						} else {
							JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UIIntro.noDocu"), TrialLiveWKB.appTitle,
									JOptionPane.INFORMATION_MESSAGE);
						}
					} catch (IOException e1) {
						// Reached when the system cannot open the file, for example when no
						// application is registered for PDF.
						JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UIArbiter.noReader"), TrialLiveWKB.appTitle,
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		/**
		 * Kampfrichter UI
		 */

		int iY_arb = 1;
		panelConf = new JPanel();
		GridBagLayout gbl_panelConf = new GridBagLayout();
		// Columns 1 to 3 hold the arbiter form, column 4 the vertical separator and column 5 the
		// phone fields; row 11 has weight 1.0 and takes the spare height.
		gbl_panelConf.columnWidths = new int[] { 10, 200, 170, 30, 10, 200, 0 };
		gbl_panelConf.rowHeights = new int[] { 10, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 10 };
		gbl_panelConf.columnWeights = new double[] { 0.0, 1.0, 1.0, 0.0, 0.0, 1.0, 0.0 };
		gbl_panelConf.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0 };
		panelConf.setLayout(gbl_panelConf);
		JLabel lblTitel = new JLabel(TrialLiveWKB.messages.getString("UIArbiter.arbtiterTitle"));
		GridBagConstraints gbc_lblTitel = new GridBagConstraints();
		gbc_lblTitel.anchor = GridBagConstraints.WEST;
		gbc_lblTitel.gridwidth = 2;
		gbc_lblTitel.insets = new Insets(0, 0, 5, 5);
		gbc_lblTitel.gridx = 1;
		gbc_lblTitel.gridy = iY_arb;
		panelConf.add(lblTitel, gbc_lblTitel);

		iY_arb++;
		JLabel lblName = new JLabel(TrialLiveWKB.messages.getString("UIArbiter.arbiter"));
		lblName.setToolTipText(TrialLiveWKB.messages.getString("UIArbiter.arbiterTT"));
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.WEST;
		gbc_lblName.insets = new Insets(0, 0, 5, 5);
		gbc_lblName.gridx = 1;
		gbc_lblName.gridy = iY_arb;
		panelConf.add(lblName, gbc_lblName);

		txtArbiter = new JTextField("");
		txtArbiter.setToolTipText(TrialLiveWKB.messages.getString("UIArbiter.nameTT"));
		txtArbiter.setEditable(true);
		txtArbiter.setHorizontalAlignment(SwingConstants.LEADING);
		// Focusing the name field starts a new entry, and leaving it enables btnAdd only if a name
		// was typed.
		txtArbiter.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent arg0) {
				btnAdd.setEnabled(txtArbiter.getText().length() > 0);
			}

			// Also runs when the add handler calls requestFocusInWindow(), which clears the form
			// after each save.
			public void focusGained(FocusEvent arg0) {
				txtArbiter.setText("");
				txtSectionCode.setText("");
				btnAdd.setText(TrialLiveWKB.messages.getString("UIArbiter.add"));
			}
		});
		GridBagConstraints gbc_txtArbiter = new GridBagConstraints();
		gbc_txtArbiter.fill = GridBagConstraints.BOTH;
		gbc_txtArbiter.insets = new Insets(0, 0, 5, 5);
		gbc_txtArbiter.gridwidth = 2;
		gbc_txtArbiter.gridx = 2;
		gbc_txtArbiter.gridy = iY_arb;
		panelConf.add(txtArbiter, gbc_txtArbiter);

		int vertikalCount = 0;
		iY_arb++;
		JLabel lblPW = new JLabel(TrialLiveWKB.messages.getString("UIArbiter.pw"));
		lblPW.setToolTipText(TrialLiveWKB.messages.getString("UIArbiter.pwTT"));
		GridBagConstraints gbc_lblPW = new GridBagConstraints();
		gbc_lblPW.anchor = GridBagConstraints.WEST;
		gbc_lblPW.insets = new Insets(0, 0, 5, 5);
		gbc_lblPW.gridx = 1;
		gbc_lblPW.gridy = iY_arb;
		panelConf.add(lblPW, gbc_lblPW);

		// Section Code / Passwort
		txtSectionCode = new JPasswordField("");
		txtSectionCode.setBackground(Color.white);
		txtSectionCode.setToolTipText(TrialLiveWKB.messages.getString("UIArbiter.pwInfo"));
		txtSectionCode.setEditable(true);
		txtSectionCode.setHorizontalAlignment(SwingConstants.LEADING);
		GridBagConstraints gbc_txtSections = new GridBagConstraints();
		gbc_txtSections.fill = GridBagConstraints.BOTH;
		gbc_txtSections.insets = new Insets(0, 0, 5, 5);
		gbc_txtSections.gridx = 2;
		gbc_txtSections.gridy = iY_arb;
		panelConf.add(txtSectionCode, gbc_txtSections);

		JButton buttonShowPw = new JButton(TrialLiveWKB.messages.getString("UIArbiter.pwShow"));
		buttonShowPw.setToolTipText(TrialLiveWKB.messages.getString("UIArbiter.pwShowTT"));
		GridBagConstraints gbc_btnShowPw = new GridBagConstraints();
		gbc_btnShowPw.fill = GridBagConstraints.BOTH;
		gbc_btnShowPw.insets = new Insets(0, 0, 5, 5);
		gbc_btnShowPw.gridx = 3;
		gbc_btnShowPw.gridy = iY_arb;
		panelConf.add(buttonShowPw, gbc_btnShowPw);
		iY_arb++;

		buttonShowPw.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Shows the password in plain text in a message dialog.
				JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, String.valueOf(txtSectionCode.getPassword()), TrialLiveWKB.appTitle,
						JOptionPane.INFORMATION_MESSAGE);
			}
		});

		JLabel lblUE = new JLabel(TrialLiveWKB.messages.getString("UIArbiter.section"));
		lblUE.setToolTipText(TrialLiveWKB.messages.getString("UIArbiter.sectionTT"));
		GridBagConstraints gbc_lblUE = new GridBagConstraints();
		gbc_lblUE.anchor = GridBagConstraints.WEST;
		gbc_lblUE.insets = new Insets(0, 0, 5, 5);
		gbc_lblUE.gridx = 1;
		gbc_lblUE.gridy = iY_arb;
		panelConf.add(lblUE, gbc_lblUE);

		listSections = new JList<String>();
		listSections.setVisibleRowCount(5);
		listSections.setSelectionBackground(TrialLiveStyling.getDefaultDark());
		// Several rows can be chosen at once, so one arbiter can be given several sections and the
		// chief role together.
		listSections.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		gbc_listSections = new GridBagConstraints();
		gbc_listSections.fill = GridBagConstraints.BOTH;
		gbc_listSections.insets = new Insets(0, 0, 5, 5);
		gbc_listSections.gridwidth = 2;
		gbc_listSections.gridx = 2;
		gbc_listSections.gridheight = 5;
		gbc_listSections.gridy = iY_arb;
		panelConf.add(new JScrollPane(listSections), gbc_listSections);

		// The list covers 5 rows starting at row 4; adding 6 leaves row 9 empty and puts the
		// buttons on row 10.
		vertikalCount = 6;
		iY_arb = iY_arb + vertikalCount;

		btnAdd = new JButton(TrialLiveWKB.messages.getString("UIArbiter.add"));
		btnAdd.setToolTipText(TrialLiveWKB.messages.getString("UIArbiter.addTT"));
		GridBagConstraints gbc_btnAdd = new GridBagConstraints();
		gbc_btnAdd.fill = GridBagConstraints.BOTH;
		gbc_btnAdd.insets = new Insets(0, 0, 5, 5);
		gbc_btnAdd.gridwidth = 2;
		gbc_btnAdd.gridx = 2;
		gbc_btnAdd.gridy = iY_arb;
		panelConf.add(btnAdd, gbc_btnAdd);
		btnAdd.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Validates the form, then either creates a new arbiter or modifies the one with
				// the same name, and rebuilds the list on success; the button's text decides
				// whether an existing name needs a confirmation.
				char[] pw = txtSectionCode.getPassword();
				if (txtArbiter.getText().length() == 0 || pw.length == 0) {
					String message = TrialLiveWKB.messages.getString("UIArbiter.addPwErr");
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, message, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// At least one list row must be selected; choosing only the chief row passes this
				// check.
				if (listSections.getSelectedValuesList().isEmpty()) {
					String message = TrialLiveWKB.messages.getString("UIArbiter.addSecErr");
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, message, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				Arbiter existing = getArbiterByName(txtArbiter.getText());
				if (existing != null) {
					// In add mode a name that already exists must be confirmed; only the No answer
					// stops here, and otherwise the existing arbiter is modified.
					if (btnAdd.getText().equals(TrialLiveWKB.messages.getString("UIArbiter.add"))) {
						String message = String.format(TrialLiveWKB.messages.getString("UIArbiter.exists"), txtArbiter.getText());
						if (JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB, message, TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
							return;
					}
				}

				// The password is rejected if any character appears in this set, e.g. a comma, a
				// quote, a slash or "@".
				String forbidden = "\\\"&'*,./:;<=>@\u00c5\u00c9\u00e9\u00e5\u20ac\u00a3";
				for (int i = 0; i < pw.length; i++) {
					for (int j = 0; j < forbidden.length(); j++) {
						if (forbidden.charAt(j) == pw[i]) {
							String message = TrialLiveWKB.messages.getString("UIArbiter.specCharErr");
							JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, message, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
				}
				String sections = "";
				List<String> selList = listSections.getSelectedValuesList();
				boolean hasChef = false;
				int ind = 1;
				for (int i = 0; i < selList.size(); i++) {
					if (selList.get(i).equals(TrialLiveWKB.messages.getString("UIArbiter.chief")))
						hasChef = true;
					else {
						// Takes the text before the first space as the section number, so "2 -
						// Rock (7)" gives 2 and "3" gives 3.
						ind = Integer.parseInt(selList.get(i).contains(" ") ? selList.get(i).substring(0, selList.get(i).indexOf(' ')) : selList.get(i));
						sections = sections + ind + ",";
					}
				}
				// Drops the trailing comma, so selections "1" and "3 - Hill" end up as "1,3".
				if (sections.length() > 0)
					sections = sections.substring(0, sections.length() - 1);
				String message = "";
				boolean ok = true;
				if (existing == null) {
					Arbiter AA = new Arbiter(txtArbiter.getText(), String.valueOf(txtSectionCode.getPassword()), sections, hasChef);
					// The new arbiter joins the in-memory list only when add() reports success;
					// otherwise the list is left unchanged.
					if (ok = AA.add()) {
						message = String.format(TrialLiveWKB.messages.getString("UIArbiter.addOK"), txtArbiter.getText());
						arbiters.add(AA);
					} else {
						message = String.format(TrialLiveWKB.messages.getString("UIArbiter.addFail"), txtArbiter.getText());
					}
				} else {
					// Updates the existing object with the new password, sections and chief flag,
					// so no list change is needed.
					if (ok = existing.modify(String.valueOf(txtSectionCode.getPassword()), sections, hasChef))
						message = String.format(TrialLiveWKB.messages.getString("UIArbiter.modOK"), txtArbiter.getText());
					else
						message = String.format(TrialLiveWKB.messages.getString("UIArbiter.modFail"), txtArbiter.getText());
				}
				TrialLiveUtil.writeLog("UIArbiterTab", message);
				if (ok)
					updateData();
				else
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, message, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				// ind holds the last parsed section number (1 if only the chief was chosen), so
				// this selects the row after it, e.g. the row for section 4 after section 3.
				listSections.setSelectedIndex(ind + 2);
				// Moving focus to the name field triggers its focus listener, which clears name
				// and password and resets btnAdd to add mode.
				txtArbiter.requestFocusInWindow();
			}
		});
		JButton btnDel = new JButton(TrialLiveWKB.messages.getString("Dialog.delete"));
		btnDel.setToolTipText(TrialLiveWKB.messages.getString("UIArbiter.delTT"));
		GridBagConstraints gbc_delBtn = new GridBagConstraints();
		gbc_delBtn.fill = GridBagConstraints.BOTH;
		gbc_delBtn.insets = new Insets(0, 0, 5, 5);
		gbc_delBtn.gridx = 1;
		gbc_delBtn.gridy = iY_arb;
		panelConf.add(btnDel, gbc_delBtn);

		btnDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Needs a name in the field and a Yes in the confirm dialog; after that the form
				// is reset whether or not the delete succeeded.
				if (txtArbiter.getText().length() > 0) {
					String name = txtArbiter.getText();
					String s = String.format(TrialLiveWKB.messages.getString("UIArbiter.delConfirm"), name);
					if (JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB, s, TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						String message = "";
						boolean ok = delArbiterByName(name);
						if (ok) {
							message = String.format(TrialLiveWKB.messages.getString("UIArbiter.delOK"), name);
							updateData();
						} else {
							message = String.format(TrialLiveWKB.messages.getString("UIArbiter.delFail"), name);
						}
						TrialLiveUtil.writeLog("UIArbiterTab", message);
						if (!ok)
							JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, message, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
						txtArbiter.setText("");
						txtSectionCode.setText("");
						// Leaves the chief row selected for the next entry.
						listSections.setSelectedIndex(1);
						btnAdd.setText(TrialLiveWKB.messages.getString("UIArbiter.add"));
					}
				}
			}
		});

		/**
		 * Handys
		 */

		int x = 4;
		int y = 1;
		JSeparator separator = new JSeparator(JSeparator.VERTICAL);
		separator.setPreferredSize(new Dimension(1, 12));
		GridBagConstraints gbc_sep = new GridBagConstraints();
		gbc_sep.anchor = GridBagConstraints.CENTER;
		gbc_sep.fill = GridBagConstraints.VERTICAL;
		// The separator spans every row of panelConf after row 0, splitting the arbiter form from
		// the phone column.
		gbc_sep.gridheight = gbl_panelConf.rowHeights.length - 1;
		gbc_sep.gridx = x;
		gbc_sep.gridy = y;
		gbc_sep.weightx = 1;
		panelConf.add(separator, gbc_sep);

		JLabel lbl_phone = new JLabel(TrialLiveWKB.messages.getString("UIArbiter.phoneTitle"));
		GridBagConstraints gbc_lbl_Phone = new GridBagConstraints();
		gbc_lbl_Phone.anchor = GridBagConstraints.WEST;
		gbc_lbl_Phone.insets = new Insets(0, 0, 5, 5);
		gbc_lbl_Phone.gridx = x + 1;
		gbc_lbl_Phone.gridy = y;
		panelConf.add(lbl_phone, gbc_lbl_Phone);
		y = y + 1;
		JLabel lblPhone = new JLabel(TrialLiveWKB.messages.getString("UIArbiter.phoneCB"));
		lblPhone.setFont(TrialLiveStyling.defaultFont);
		// One constraints object serves all three phone labels, with only gridy changed before
		// each add.
		gbc_lbl_Phone.gridy = y;
		panelConf.add(lblPhone, gbc_lbl_Phone);
		y = y + 1;
		txtPhone = new JTextField();
		txtPhone.setToolTipText(TrialLiveWKB.messages.getString("UIArbiter.phoneTT"));
		txtPhone.addMouseListener(new MouseListener() {

			// Any mouse release in this field marks a pending change for the next mouse exit.
			public void mouseReleased(MouseEvent arg0) {
				changePhone = true;
			}

			public void mouseExited(MouseEvent arg0) {
				String withoutSpaces = txtPhone.getText().replace(" ", "");
				// Spaces are removed before the check; an invalid number shows an error and keeps
				// the flag set, so the next exit checks it again.
				if (changePhone && isValidPhoneNumber(withoutSpaces)) {
					TrialLiveWKB.competition.setPhone(withoutSpaces);
					changePhone = false;
				}
			}

			public void mouseEntered(MouseEvent arg0) {
			}

			public void mouseClicked(MouseEvent arg0) {
			}

			public void mousePressed(MouseEvent arg0) {
			}
		});
		GridBagConstraints gbc_txt_Phone = new GridBagConstraints();
		gbc_txt_Phone.fill = GridBagConstraints.BOTH;
		gbc_txt_Phone.insets = new Insets(0, 0, 5, 5);
		gbc_txt_Phone.gridx = x + 1;
		gbc_txt_Phone.gridy = y;
		panelConf.add(txtPhone, gbc_txt_Phone);
		y = y + 1;
		JLabel lblPhoneRK = new JLabel(TrialLiveWKB.messages.getString("UIArbiter.phoneRC"));
		lblPhoneRK.setFont(TrialLiveStyling.defaultFont);
		gbc_lbl_Phone.gridy = y;
		panelConf.add(lblPhoneRK, gbc_lbl_Phone);
		y = y + 1;
		txtPhoneRK = new JTextField();
		txtPhoneRK.setToolTipText(TrialLiveWKB.messages.getString("UIArbiter.phoneTT"));
		txtPhoneRK.addMouseListener(new MouseListener() {

			public void mouseReleased(MouseEvent arg0) {
				changePhone = true;
			}

			public void mouseExited(MouseEvent arg0) {
				String withoutSpaces = txtPhoneRK.getText().replace(" ", "");
				if (changePhone && isValidPhoneNumber(withoutSpaces)) {
					TrialLiveWKB.competition.setPhoneRK(withoutSpaces);
					changePhone = false;
				}
			}

			public void mouseEntered(MouseEvent arg0) {
			}

			public void mouseClicked(MouseEvent arg0) {
			}

			public void mousePressed(MouseEvent arg0) {
			}
		});
		gbc_txt_Phone.gridy = y;
		panelConf.add(txtPhoneRK, gbc_txt_Phone);
		y = y + 1;
		JLabel lblPhoneDL = new JLabel(TrialLiveWKB.messages.getString("UIArbiter.phoneDL"));
		lblPhoneDL.setFont(TrialLiveStyling.defaultFont);
		gbc_lbl_Phone.gridy = y;
		panelConf.add(lblPhoneDL, gbc_lbl_Phone);
		y = y + 1;
		txtPhoneDL = new JTextField();
		txtPhoneDL.setToolTipText(TrialLiveWKB.messages.getString("UIArbiter.phoneTT"));
		txtPhoneDL.addMouseListener(new MouseListener() {

			public void mouseReleased(MouseEvent arg0) {
				changePhone = true;
			}

			public void mouseExited(MouseEvent arg0) {
				String withoutSpaces = txtPhoneDL.getText().replace(" ", "");
				if (changePhone && isValidPhoneNumber(withoutSpaces)) {
					TrialLiveWKB.competition.setPhoneDL(withoutSpaces);
					changePhone = false;
				}
			}

			public void mouseEntered(MouseEvent arg0) {
			}

			public void mouseClicked(MouseEvent arg0) {
			}

			public void mousePressed(MouseEvent arg0) {
			}
		});
		gbc_txt_Phone.gridy = y;
		panelConf.add(txtPhoneDL, gbc_txt_Phone);
		// Jumps from row 7 to row 10, so the upload button lines up with the add and delete
		// buttons.
		y = y + 3;
		btnUploadPhone = new JButton(TrialLiveWKB.messages.getString("UIArbiter.phoneUpload"));
		btnUploadPhone.setEnabled(TrialLiveWKB.isOnline);
		btnUploadPhone.setToolTipText(TrialLiveWKB.messages.getString("UIArbiter.phoneInfo"));
		GridBagConstraints gbc_btnUpload = new GridBagConstraints();
		gbc_btnUpload.fill = GridBagConstraints.BOTH;
		gbc_btnUpload.insets = new Insets(0, 0, 5, 5);
		gbc_btnUpload.gridx = x + 1;
		gbc_btnUpload.gridy = y;
		panelConf.add(btnUploadPhone, gbc_btnUpload);
		btnUploadPhone.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Each check shows its own error dialog, so an upload stops at the first invalid
				// number.
				if (!isValidPhoneNumber(txtPhone.getText().replace(" ", "")))
					return;
				if (!isValidPhoneNumber(txtPhoneRK.getText().replace(" ", "")))
					return;
				if (!isValidPhoneNumber(txtPhoneDL.getText().replace(" ", "")))
					return;
				// Each number is sent without spaces and Base64-encoded, followed by the
				// competition key, as one form string posted to comp.php.
				String request = "info=phone&aw=" + new String(Base64.getEncoder().encode(txtPhone.getText().replace(" ", "").getBytes())) + //
						"&rk=" + new String(Base64.getEncoder().encode(txtPhoneRK.getText().replace(" ", "").getBytes())) + //
						"&dl=" + new String(Base64.getEncoder().encode(txtPhoneDL.getText().replace(" ", "").getBytes())) + //
						"&k=" + TrialLiveWKB.encodedKey;

				long size = TrialLiveUtil.sendHttpPost("comp.php", TrialLiveWKB.url, request, TrialLiveWKB.debugTransfer);
				if (size > 0)
					TrialLiveWKB.updateTransfer(size);
				// A result of 0 or more counts as success, while only positive sizes are added to
				// the transfer total; a negative result also shows a dialog.
				String message = size >= 0 ? TrialLiveWKB.messages.getString("UIArbiter.phoneOK") : TrialLiveWKB.messages.getString("UIArbiter.phoneFail");
				TrialLiveUtil.writeLog("UIArbiterTab", message);
				if (size < 0) {
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, message, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}

		});
	}

	private String[] getSectionNames() {
		// Builds the rows for listSections: index 0 blank, index 1 the chief label, and index i+2
		// for the i-th section.
		String[] sec = new String[sections.size() + 2];
		sec[0] = "";
		sec[1] = TrialLiveWKB.messages.getString("UIArbiter.chief");
		for (int i = 0; i < sections.size(); i++) {
			// Example: the second section with description "Rock" and number 7 differing from its
			// id becomes "2 - Rock (7)"; the add handler parses the leading number back out.
			sec[i + 2] = (i + 1) + (sections.get(i).description.length() > 0 ? " - " + sections.get(i).description : "")
					+ (sections.get(i).id != sections.get(i).number ? " (" + sections.get(i).number + ")" : "");
		}
		return sec;
	}

	/**
	 * Returns the first arbiter whose name matches exactly, or null when none does.
	 */
	private Arbiter getArbiterByName(String name) {
		Arbiter A = null;
		for (int i = 0; i < arbiters.size(); i++) {
			if (arbiters.get(i).name.equals(name)) {
				A = arbiters.get(i);
				return A;
			}
		}
		return A;
	}

	/**
	 * Removes the first arbiter whose name matches and whose delete() succeeds; if delete() fails
	 * for a match, the search goes on and may return false.
	 */
	private boolean delArbiterByName(String name) {
		for (int i = 0; i < arbiters.size(); i++) {
			Arbiter A = arbiters.get(i);
			if (A.name.equals(name) && A.delete()) {
				arbiters.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects the arbiters flagged as chief, in list order, for the chief group in updateData().
	 */
	private ArrayList<Arbiter> getMasters() {
		ArrayList<Arbiter> ids = new ArrayList<Arbiter>();
		for (int i = 0; i < arbiters.size(); i++) {
			if (arbiters.get(i).isMaster)
				ids.add(arbiters.get(i));
		}
		return ids;
	}

	/**
	 * Matches whole comma-separated tokens, so sections "1,12" match n = 1 once and do not match n
	 * = 2.
	 */
	private ArrayList<Arbiter> getArbitersBySection(int n) {
		ArrayList<Arbiter> ids = new ArrayList<Arbiter>();
		String number = Integer.toString(n);
		for (int i = 0; i < arbiters.size(); i++) {
			Arbiter A = arbiters.get(i);
			String[] splitSections = A.sections.split(",");
			for (int j = 0; j < splitSections.length; j++) {
				if (splitSections[j].equals(number))
					ids.add(A);
			}
		}
		return ids;
	}

	private boolean isValidPhoneNumber(String phone) {
		// Accepts an empty string or a first character from the leading bracket class followed
		// only by digits, e.g. "+4912345" or "0301234", while "12a" fails; any failure shows an
		// error dialog before returning false.
		boolean valid = (phone.length() == 0 || phone.matches("[[+[1-9]+]|0][0-9]*"));
		if (!valid) {
			JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, String.format(TrialLiveWKB.messages.getString("PDialog.errPhone"), phone),
					TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
		}
		return valid;
	}
}
