/*
 * Builds the read-only introduction tab of the configuration window: a scrollable HTML text that
 * introduces each configuration page by its title, plus a version label and an About button. The
 * constructor fills the text pane first and then calls initialize, which lays out the pane, label
 * and button in the panel exposed as panelIntro. The About button reads a UTF-8 text file below
 * the base directory and shows it in a dialog, or shows an error dialog when the file cannot be
 * read.
 */
package de.bellerel.triallivewkb;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

class UIConfigIntroTab {

	JPanel panelIntro;
	private JTextPane textAreaIntro = new JTextPane();

	UIConfigIntroTab(List<String> pagesConfig) {

		// Set up text field to show intro text
		textAreaIntro.setContentType("text/html");
		// Makes the HTML rendering use the pane's own font and colours instead of the HTML
		// defaults.
		textAreaIntro.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
		textAreaIntro.setBackground(TrialLiveStyling.getDefaultBackground());
		textAreaIntro.setEditable(false);
		textAreaIntro.setFocusable(false);
		textAreaIntro.setOpaque(true);

		// Page titles come from indices 1 to 7 of pagesConfig, so the list needs at least eight
		// entries, and index 0 is never shown; each post-increment moves to the next title, e.g.
		// the title at index 1 heads the sections text and index 7 heads the arbiter text.
		int pageCount = 1;
		textAreaIntro.setText("<html>"
				+ TrialLiveWKB.messages.getString("UIConfigIntro.intro")
				+ "<br><br><b>" + pagesConfig.get(pageCount++) + "</b><br>"
				+ TrialLiveWKB.messages.getString("UIConfigIntro.sections")
				+ "<br><br><b>" + pagesConfig.get(pageCount++) + "</b><br>"
				+ TrialLiveWKB.messages.getString("UIConfigIntro.classes")
				+ "<br><br><b>" + pagesConfig.get(pageCount++) + "</b><br>"
				+ TrialLiveWKB.messages.getString("UIConfigIntro.layout")
				+ "<br><br><b>" + pagesConfig.get(pageCount++) + "</b><br>"
				+ TrialLiveWKB.messages.getString("UIConfigIntro.favLayout")
				+ "<br><br><b>" + pagesConfig.get(pageCount++) + "</b><br>"
				+ TrialLiveWKB.messages.getString("UIConfigIntro.scoring")
				+ "<br><br><b>" + pagesConfig.get(pageCount++) + "</b><br>"
				+ String.format(TrialLiveWKB.messages.getString("UIConfigIntro.settings"), TrialLiveWKB.server)
				+ "<br><br><b>" + pagesConfig.get(pageCount++) + "</b><br>"
				+ TrialLiveWKB.messages.getString("UIConfigIntro.arbiter") + "<br></html>");
		// Moves the caret to the start so the scroll pane opens at the top of the text.
		textAreaIntro.setCaretPosition(0);
		initialize();
	}

	private void initialize() {

		panelIntro = new JPanel();
		GridBagLayout gblPanelIntro = new GridBagLayout();
		// Column 1 takes all extra width (weight 1.0), and row 3, which holds the text, takes all
		// extra height.
		gblPanelIntro.columnWidths = new int[]{10, 710, 150, 150};
		gblPanelIntro.rowHeights = new int[]{10, 35, 10, 0, 0};
		gblPanelIntro.columnWeights = new double[]{0.0, 1.0, 0.0, 0.0};
		gblPanelIntro.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, 0.0};
		panelIntro.setLayout(gblPanelIntro);

		JLabel lblVersion = new JLabel(String.format(TrialLiveWKB.messages.getString("UIIntro.version"), TrialLiveWKB.version));
		GridBagConstraints gbcLblVersion = new GridBagConstraints();
		gbcLblVersion.anchor = GridBagConstraints.WEST;
		gbcLblVersion.insets = new Insets(0, 0, 5, 5);
		gbcLblVersion.gridx = 1;
		gbcLblVersion.gridy = 1;
		panelIntro.add(lblVersion, gbcLblVersion);

		JButton btnAbout = new JButton(TrialLiveWKB.messages.getString("UIConfigIntro.about"));
		GridBagConstraints gbcBtnAbout = new GridBagConstraints();
		gbcBtnAbout.insets = new Insets(0, 0, 5, 5);
		gbcBtnAbout.fill = GridBagConstraints.BOTH;
		gbcBtnAbout.gridx = 3;
		gbcBtnAbout.gridy = 1;
		panelIntro.add(btnAbout, gbcBtnAbout);
		btnAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The file is read from baseDir/app/about.txt and decoded as UTF-8; any read
					// failure lands in the catch below.
					String about = readFile(TrialLiveWKB.baseDir + File.separator + "app" + File.separator + "about.txt", StandardCharsets.UTF_8);
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, about, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				} catch (IOException e1) {
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, 
							TrialLiveWKB.messages.getString("UIConfigIntro.noAbout"), TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JScrollPane scrollPane = new JScrollPane();
		// With horizontal scrolling off, the HTML text wraps to the viewport width.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		GridBagConstraints gbcScrollPane = new GridBagConstraints();
		gbcScrollPane.insets = new Insets(0, 0, 5, 5);
		gbcScrollPane.fill = GridBagConstraints.BOTH;
		gbcScrollPane.gridx = 1;
		gbcScrollPane.gridwidth = 3;
		gbcScrollPane.gridy = 3;
		panelIntro.add(scrollPane, gbcScrollPane);
		scrollPane.setViewportView(textAreaIntro);
	}

	/**
	 * Reads the whole file into memory and decodes it with the given charset; an IOException from
	 * a missing or unreadable file goes to the caller.
	 */
	private static String readFile(String path, Charset encoding) throws IOException {
		byte[] encoded = Files.readAllBytes(Paths.get(path));
		return new String(encoded, encoding);
	}
}
