/*
 * Builds the introduction tab: a read-only HTML pane above a version label and a button that opens
 * the PDF manual. The constructor composes the intro text from localized message strings and the
 * section headings in the passed list, then `initialize` creates the panel, places the components
 * in a grid and puts the text pane into a scroll pane. `panelIntro` exists only after the
 * constructor has finished.
 */
package de.bellerel.triallivewkb;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * UI element introduction
 */
class UIIntroTab {

    JPanel panelIntro;
    private JTextPane textAreaIntro;

    UIIntroTab(List<String> ttext) {
        TrialLiveStyling.setUIFont();
        textAreaIntro = new JTextPane();
        textAreaIntro.setContentType("text/html");
        // Makes the HTML pane use the component's own font and foreground colour instead of the
        // HTML defaults, so it matches the other tabs.
        textAreaIntro.putClientProperty("JEditorPane.honorDisplayProperties", true);
        textAreaIntro.setBackground(TrialLiveStyling.getDefaultBackground());
        textAreaIntro.setEditable(false);
        // The text is only for reading, so the pane takes no focus and does not interrupt keyboard
        // navigation.
        textAreaIntro.setFocusable(false);
        textAreaIntro.setOpaque(true);

        // Headings are read from positions 1 to 5, so entry 0 of the list is never used; a list
        // with fewer than six entries makes `get` throw `IndexOutOfBoundsException`.
        int i = 1;

        // Each heading is followed by its localized paragraph; the preparation text is given the
        // server twice, so its format string may refer to it in two places.
        textAreaIntro.setText("<html>" + TrialLiveWKB.messages.getString("UIIntro.intro") + "<br><br><b>"
                + ttext.get(i++) + "</b><br>"
                + String.format(TrialLiveWKB.messages.getString("UIIntro.prep"), TrialLiveWKB.server, TrialLiveWKB.server)
                + "<br><br><b>"
                + ttext.get(i++) + "</b><br>" + TrialLiveWKB.messages.getString("UIIntro.participant") + "<br><br><b>"
                + ttext.get(i++) + "</b><br>" + TrialLiveWKB.messages.getString("UIIntro.entry") + "<br><br><b>"
                + ttext.get(i++) + "</b><br>" + TrialLiveWKB.messages.getString("UIIntro.report") + "<br><br><b>"
                + ttext.get(i++) + "</b><br>" + TrialLiveWKB.messages.getString("UIIntro.news") + "<br><html>");
        // Moves the caret to the start so the scroll pane opens at the top of the text.
        textAreaIntro.setCaretPosition(0);
        initialize();
    }

    private void initialize() {
        panelIntro = new JPanel();
        GridBagLayout gblPanelIntro = new GridBagLayout();
        // Four columns and four rows; only column 1 and row 3 have weight, so extra width goes to
        // the label column and extra height goes to the text area.
        gblPanelIntro.columnWidths = new int[]{10, 400, 100, 150};
        gblPanelIntro.rowHeights = new int[]{10, 35, 10, 300};
        gblPanelIntro.columnWeights = new double[]{0.0, 1.0, 0.0, 0.0};
        gblPanelIntro.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0};
        panelIntro.setLayout(gblPanelIntro);

        JLabel lblVersion = new JLabel(String.format(TrialLiveWKB.messages.getString("UIIntro.version"), TrialLiveWKB.version));
        GridBagConstraints gblblVersion = new GridBagConstraints();
        gblblVersion.anchor = GridBagConstraints.WEST;
        gblblVersion.insets = new Insets(0, 0, 5, 5);
        gblblVersion.gridx = 1;
        gblblVersion.gridy = 1;
        panelIntro.add(lblVersion, gblblVersion);

        JButton btnHelp = new JButton(TrialLiveWKB.messages.getString("UIIntro.docu"));
        GridBagConstraints gbbtnHelp = new GridBagConstraints();
        gbbtnHelp.insets = new Insets(0, 0, 5, 5);
        gbbtnHelp.fill = GridBagConstraints.BOTH;
        // The button sits in column 3, and column 2 acts as a fixed gap between it and the version
        // label.
        gbbtnHelp.gridx = 3;
        gbbtnHelp.gridy = 1;
        panelIntro.add(btnHelp, gbbtnHelp);

        btnHelp.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Where the desktop API is not supported, the click does nothing and shows no
                // message.
                if (Desktop.isDesktopSupported()) {
                    try {
                        // The manual is picked by language: for example, language "de" gives
                        // `Trial-LiveWKB_de.pdf` in the doc directory, and if that file does not
                        // exist the English file is used.
                        String s = "Trial-LiveWKB_" + TrialLiveWKB.language + ".pdf";
                        File myFile = new File(TrialLiveWKB.docDir + File.separator + s);

                        if (!myFile.exists()) {
                            myFile = new File(TrialLiveWKB.docDir + File.separator + "Trial-LiveWKB_en.pdf");
                        }

                        // The fallback file may also be missing, or the path may be a directory;
                        // either case shows an information dialog instead of trying to open it.
                        if (myFile.exists() && !myFile.isDirectory()) {
                            Desktop.getDesktop().open(myFile);
                        } else {
                            JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UIIntro.noDocu"),
                                    TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
                        }
                    } catch (IOException ex) {
                        // no default pdf reader
                        JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UIArbiter.noReader"),
                                TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
                    }
                }

            }
        });

        JScrollPane scrollPaneIntro = new JScrollPane();
        scrollPaneIntro.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        GridBagConstraints gbScrollIntro = new GridBagConstraints();
        gbScrollIntro.insets = new Insets(0, 0, 5, 5);
        gbScrollIntro.fill = GridBagConstraints.BOTH;
        gbScrollIntro.gridx = 1;
        // From column 1 the scroll pane spans to the right edge, below the version label and the
        // button.
        gbScrollIntro.gridwidth = 4;
        gbScrollIntro.gridy = 3;
        panelIntro.add(scrollPaneIntro, gbScrollIntro);
        scrollPaneIntro.setViewportView(textAreaIntro);

    }
}
