/*
 * Builds and refreshes a Swing tab with one grid row for every class slot up to
 * Competition.MAX_CLASSES. Each row holds a class button coloured by the class's colour code,
 * read-only counts, an editable start time and three favourite toggles. The constructor allocates
 * the per-row component arrays and calls initialize, which builds the outer panel around an empty
 * scroll pane. Each time that panel is shown, updateData rebuilds the inner grid through
 * initClasses and then fills the row of every existing class through updateData(CompetitionClass)
 * and changeColor. Listeners write edits back into the shared TrialLiveWKB.competition model and
 * set TrialLiveWKB.configChangesPending.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Tabelle für die Farbzuordnungen
 */
class UIClassesTab {
    /**
     * Outer container for the heading, the scroll pane and the legend; its componentShown
     * listener, added in initialize, is what triggers every full refresh of the class grid.
     */
    JPanel panelConf;
    /**
     * Set to true by changeColor each time it colours the button of an existing class; nothing in
     * this class resets it to false.
     */
    boolean setupChanged;

    /**
     * One button per class slot for each of the three favourite lists, indexed like btnClasses.
     * When one button in a row becomes selected, its listener deselects the other two in that row,
     * so at most one of them stays selected.
     */
    JButton[] favorites1;
    JButton[] favorites2;
    JButton[] favorites3;
    /**
     * Column headers "1" to "3" above the favourite buttons; initClasses recreates them on every
     * rebuild, so their tooltips follow the competition's current favourite titles.
     */
    JLabel lblFavorite1;
    JLabel lblFavorite2;
    JLabel lblFavorite3;

    private JScrollPane scrollPane;
    private JPanel panelClasses;
    /**
     * Indexed by class id minus one, so slot 0 belongs to class 1; initClasses names each button
     * "K" plus the class id so that its listener can recover the id.
     */
    private JButton[] btnClasses;
    private JTextField[] textLaps;
    private JTextField[] textSections;
    private JTextField[] textParticipants;
    private JTextField[] textRegisteredParticipants;
    private JTextField[] textValidParticipants;
    private JTextField[] textClasses;
    /**
     * Each field is named "StartID_" plus its 0-based slot index, and its focus listener reads
     * that index back from the name.
     */
    private JTextField[] textStarttime;
    private JTextField[] textRanges;
    /**
     * Both icons are loaded once in the constructor; if reading fails they stay null and the
     * favourite buttons get no icon.
     */
    private Icon favoriteIcon;
    private Icon favoriteDefaultIcon;

    /**
     * Standardkonstruktor für fertige UI
     */
    UIClassesTab() {
        try {
            // Loads both images from the classpath root; an IOException is only logged, so
            // construction still goes on to allocate the arrays and build the panel.
            favoriteIcon = new ImageIcon(ImageIO.read(getClass().getResourceAsStream("/heart.png")));
            favoriteDefaultIcon = new ImageIcon(ImageIO.read(getClass().getResourceAsStream("/grey-heart.png")));
        } catch (IOException e) {
            TrialLiveUtil.logError("UIClassesTab", "Fehler beim Lesen der Favoritenicons.", e);
        }
        // All arrays are sized to the maximum slot count up front; they stay empty until
        // initClasses fills them with fresh components on each rebuild.
        btnClasses = new JButton[Competition.MAX_CLASSES];
        textClasses = new JTextField[Competition.MAX_CLASSES];
        textStarttime = new JTextField[Competition.MAX_CLASSES];
        textRanges = new JTextField[Competition.MAX_CLASSES];
        textLaps = new JTextField[Competition.MAX_CLASSES];
        textSections = new JTextField[Competition.MAX_CLASSES];
        textParticipants = new JTextField[Competition.MAX_CLASSES];
        textRegisteredParticipants = new JTextField[Competition.MAX_CLASSES];
        textValidParticipants = new JTextField[Competition.MAX_CLASSES];
        favorites1 = new JButton[Competition.MAX_CLASSES];
        favorites2 = new JButton[Competition.MAX_CLASSES];
        favorites3 = new JButton[Competition.MAX_CLASSES];
        // Only the outer panel is built here; the class rows appear when the panel is first shown
        // and its listener calls updateData.
        initialize();
    }

    /**
     * Aktualisiert die Metadaten zur Klasse cc
     * @param cc die anzuzeigende Klasse
     */
    private void updateData(CompetitionClass cc) {
        // Classes with an id above MAX_CLASSES have no row and are skipped; the row index is the
        // id minus one, so class 3 fills row index 2.
        if (cc != null && cc.getId() <= Competition.MAX_CLASSES) {

            int idx = cc.getId() - 1;
            int memCount = cc.getRegisteredMemberCount();
            int startCount = cc.getStarterCount();

            btnClasses[idx].setText(cc.getName());
            // The three count fields get the lap count, the section count and the size of the
            // participant id list, in that order.
            textLaps[idx].setText(Integer.toString(cc.getLapCount()));
            textSections[idx].setText(Integer.toString(cc.getSectionCount()));
            textParticipants[idx].setText(Integer.toString(cc.getParticipantIds().size()));
            textRegisteredParticipants[idx].setText(Integer.toString(memCount));
            textValidParticipants[idx].setText(Integer.toString(startCount));
            textRanges[idx].setText(cc.getRanges());
            // A start time with two colons loses everything from the last colon on, so "09:30:00"
            // shows as "09:30"; a value with one colon or none, such as "09:30", and a blank value
            // are shown unchanged.
            if (!cc.getStart().isBlank() && (cc.getStart().indexOf(":") != cc.getStart().lastIndexOf(":"))) {
                textStarttime[idx].setText(cc.getStart().substring(0, cc.getStart().lastIndexOf(":")));
            } else {
                textStarttime[idx].setText(cc.getStart());
            }
            // The class exists now, so the field is enabled even if initClasses disabled it
            // because the slot had no class when the grid was built.
            textStarttime[idx].setEnabled(true);

            // With at least one starter the name field turns green with white text; otherwise it
            // turns yellow with black text and a tooltip explaining why.
            if (startCount > 0) {
                textClasses[idx].setText(cc.getName() + (cc.getDescription().isEmpty() ? "" : " - " + cc.getDescription()));
                textClasses[idx].setBackground(TrialLiveStyling.defaultGreen);
                textClasses[idx].setForeground(Color.WHITE);
            } else {
                String toolTipText = cc.getName() + ": ";
                if (memCount > 0) {
                    // The localized pattern is formatted with the number of registered members,
                    // e.g. 3, when members exist but none counts as a starter yet.
                    toolTipText += String.format(TrialLiveWKB.messages.getString("UIClasses.noLicGathered"), memCount);
                } else {
                    toolTipText += TrialLiveWKB.messages.getString("UIClasses.noP");
                }
                textClasses[idx].setText(cc.getName() + (cc.getDescription().isEmpty() ? "" : " - " + cc.getDescription()));
                textClasses[idx].setBackground(TrialLiveStyling.defaultYellow);
                textClasses[idx].setForeground(Color.BLACK);
                textClasses[idx].setToolTipText(toolTipText);
            }

            // Button einfärben
            changeColor(idx, cc.getColor());
        }
    }

    /**
     * Aktualisiert alle Daten im Panel
     */
    void updateData() {
        // initClasses must run first: it replaces every row component, and the loop below then
        // writes into those new components. The loop walks the competition's class list rather
        // than the slots, so rows of missing classes keep their default text and stay disabled.
        initClasses();
        for (int i=0; i<TrialLiveWKB.competition.getCompetitionClasses().size(); i++) {
            updateData(TrialLiveWKB.competition.getCompetitionClasses().get(i));
        }
        // Relayouts and repaints the freshly filled grid, so that new texts, colours and borders
        // become visible.
        this.panelClasses.revalidate();
        this.panelClasses.repaint();
    }

    /**
     * Klassenliste füllen
     */
    private void initClasses() {
        // Clears the previous grid before a new one is built, so repeated refreshes do not pile up
        // old components.
        if (panelClasses != null) {
            panelClasses.removeAll();
            panelConf.remove(panelClasses);
        }
        panelClasses = new JPanel();
        panelClasses.setBorder(BorderFactory.createEtchedBorder());
        GridBagLayout gbl_panelClasses = new GridBagLayout();
        // Thirteen columns: 0 is a spacer, 1 holds the class button, 2 to 6 the counts, 7 the name
        // (the only column with weight, so it takes any extra width), 8 the start time, 9 the
        // number ranges and 10 to 12 the favourites.
        gbl_panelClasses.columnWidths = new int[]{10, 100, 30, 30, 30, 30, 30, 150, 50, 150, 50, 50, 50};
        gbl_panelClasses.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        // Rows 0 and 1 are 20-pixel header rows and rows 2 to MAX_CLASSES+1 are 30-pixel class
        // rows. The extra last row, MAX_CLASSES+2, is the only one with weight 1.0, so it takes
        // the spare height and keeps the class rows packed at the top.
        gbl_panelClasses.rowHeights = new int[Competition.MAX_CLASSES + 3];
        gbl_panelClasses.rowWeights = new double[Competition.MAX_CLASSES + 3];
        for (int i = 0; i < 2; i++) {
            gbl_panelClasses.rowHeights[i] = 20;
            gbl_panelClasses.rowWeights[i] = 0.0;
        }
        for (int i = 2; i < Competition.MAX_CLASSES + 3; i++) {
            gbl_panelClasses.rowHeights[i] = 30;
            gbl_panelClasses.rowWeights[i] = 0.0;
        }
        gbl_panelClasses.rowWeights[Competition.MAX_CLASSES + 2] = 1.0;
        panelClasses.setLayout(gbl_panelClasses);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 5, 5);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 4;
        gbc.gridx = 1;
        gbc.gridy = 2;

        // Spaltenüberschriften
        JLabel lblLaps = new JLabel(TrialLiveWKB.messages.getString("UIClasses.cntL"));
        lblLaps.setToolTipText(TrialLiveWKB.messages.getString("UIClasses.cntLapsTT"));
        // Every column header sits in grid row 1 above the data column with the same gridx, so the
        // header and data columns line up.
        GridBagConstraints gbc_lblLaps = new GridBagConstraints();
        gbc_lblLaps.insets = new Insets(0, 0, 5, 5);
        gbc_lblLaps.gridx = 2;
        gbc_lblLaps.gridy = 1;
        panelClasses.add(lblLaps, gbc_lblLaps);

        JLabel lblSections = new JLabel(TrialLiveWKB.messages.getString("UIClasses.cntS"));
        lblSections.setToolTipText(TrialLiveWKB.messages.getString("UIClasses.cntSectionsTT"));
        GridBagConstraints gbc_lblSections = new GridBagConstraints();
        gbc_lblSections.insets = new Insets(0, 0, 5, 5);
        gbc_lblSections.gridx = 3;
        gbc_lblSections.gridy = 1;
        panelClasses.add(lblSections, gbc_lblSections);

        // The headers of the three count columns reuse the short strings of the participant status
        // values, and their tooltips hold the localized descriptions.
        JLabel lblParticipants = new JLabel(ParticipantStatus.NONE.getShortString());
        lblParticipants.setToolTipText(TrialLiveWKB.messages.getString("UIClasses.cntPTT"));
        GridBagConstraints gbc_lblParticipants = new GridBagConstraints();
        gbc_lblParticipants.insets = new Insets(0, 0, 5, 5);
        gbc_lblParticipants.gridx = 4;
        gbc_lblParticipants.gridy = 1;
        panelClasses.add(lblParticipants, gbc_lblParticipants);

        JLabel lblRegParticipants = new JLabel(ParticipantStatus.REGISTERED.getShortString());
        lblRegParticipants.setToolTipText(TrialLiveWKB.messages.getString("UIClasses.cntRegisterTT"));
        GridBagConstraints gbc_lblRegParticipants = new GridBagConstraints();
        gbc_lblRegParticipants.insets = new Insets(0, 0, 5, 5);
        gbc_lblRegParticipants.gridx = 5;
        gbc_lblRegParticipants.gridy = 1;
        panelClasses.add(lblRegParticipants, gbc_lblRegParticipants);

        JLabel lblValParticipants = new JLabel(ParticipantStatus.READY2GO.getShortString());
        lblValParticipants.setToolTipText(TrialLiveWKB.messages.getString("UIClasses.cntLicGatheredTT"));
        GridBagConstraints gbc_lblValParticipants = new GridBagConstraints();
        gbc_lblValParticipants.insets = new Insets(0, 0, 5, 5);
        gbc_lblValParticipants.gridx = 6;
        gbc_lblValParticipants.gridy = 1;
        panelClasses.add(lblValParticipants, gbc_lblValParticipants);

        JLabel lblClasses = new JLabel(TrialLiveWKB.messages.getString("UIClasses.name"));
        lblClasses.setToolTipText(TrialLiveWKB.messages.getString("UIClasses.nameTT"));
        GridBagConstraints gbc_lblClasses = new GridBagConstraints();
        gbc_lblClasses.insets = new Insets(0, 0, 5, 5);
        gbc_lblClasses.gridx = 7;
        gbc_lblClasses.gridy = 1;
        panelClasses.add(lblClasses, gbc_lblClasses);

        JLabel lblStart = new JLabel(TrialLiveWKB.messages.getString("UIClasses.start"));
        lblStart.setToolTipText(TrialLiveWKB.messages.getString("UIClasses.startTimeTT"));
        GridBagConstraints gbc_lblStart = new GridBagConstraints();
        gbc_lblStart.insets = new Insets(0, 0, 5, 5);
        gbc_lblStart.gridx = 8;
        gbc_lblStart.gridy = 1;
        panelClasses.add(lblStart, gbc_lblStart);

        JLabel lblRanges = new JLabel(TrialLiveWKB.messages.getString("UIClasses.startNo"));
        lblRanges.setToolTipText(TrialLiveWKB.messages.getString("UIClasses.startNoTT"));
        GridBagConstraints gbc_lblRanges = new GridBagConstraints();
        gbc_lblRanges.insets = new Insets(0, 0, 5, 5);
        gbc_lblRanges.gridx = 9;
        gbc_lblRanges.gridy = 1;
        panelClasses.add(lblRanges, gbc_lblRanges);

        // Favoriten
        gbc_lblRanges.gridy = 0;
        JLabel lblFav = new JLabel(TrialLiveWKB.messages.getString("UIClasses.fav"));
        lblFav.setToolTipText(TrialLiveWKB.messages.getString("UIClasses.favTT"));
        // The constraints object of the ranges header is reused: moved to row 0 and widened to
        // three columns, it puts a single "favourites" caption over columns 10 to 12.
        gbc_lblRanges.gridwidth = 3;
        gbc_lblRanges.gridx = 10;
        panelClasses.add(lblFav, gbc_lblRanges);

        // Row and width must be reset here, otherwise each of the three number labels would also
        // span three columns in row 0.
        gbc_lblRanges.gridy = 1;
        gbc_lblRanges.gridwidth = 1;
        lblFavorite1 = new JLabel("1");
        // An empty favourite title falls back to the localized "favourites" word plus the list
        // number, e.g. "... 1".
        lblFavorite1.setToolTipText(TrialLiveWKB.competition.getFavTitle1().length() == 0 ? TrialLiveWKB.messages.getString("UIClasses.fav") + " 1" : TrialLiveWKB.competition.getFavTitle1());
        gbc_lblRanges.gridx = 10;
        panelClasses.add(lblFavorite1, gbc_lblRanges);

        lblFavorite2 = new JLabel("2");
        lblFavorite2.setToolTipText(TrialLiveWKB.competition.getFavTitle2().length() == 0 ? TrialLiveWKB.messages.getString("UIClasses.fav") + " 2" : TrialLiveWKB.competition.getFavTitle2());
        gbc_lblRanges.gridx = 11;
        panelClasses.add(lblFavorite2, gbc_lblRanges);

        lblFavorite3 = new JLabel("3");
        lblFavorite3.setToolTipText(TrialLiveWKB.competition.getFavTitle3().length() == 0 ? TrialLiveWKB.messages.getString("UIClasses.fav") + " 3" : TrialLiveWKB.competition.getFavTitle3());
        gbc_lblRanges.gridx = 12;
        panelClasses.add(lblFavorite3, gbc_lblRanges);

        GridBagConstraints gbc_button_ = new GridBagConstraints();
        gbc_button_.fill = GridBagConstraints.BOTH;
        gbc_button_.insets = new Insets(0, 0, 5, 5);

        // Every slot gets a full row whether or not a class exists for it, placed in grid row 2 +
        // i; the controls of missing classes start disabled.
        for (int i = 0; i < Competition.MAX_CLASSES; i++) {
            // Neuer Eintrag
            gbc_button_.gridy = 2 + i;
            int classID = i + 1;
            CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(classID);
            // The button shows the class name, or for a missing or unnamed class the localized
            // pattern formatted with the slot's class id.
            btnClasses[i] = new JButton((cc == null || cc.getName().isEmpty()) ? String.format(TrialLiveWKB.messages.getString("UIClasses.class"), classID) : cc.getName());
            btnClasses[i].setToolTipText(String.format(TrialLiveWKB.messages.getString("UIClasses.btnTT"), classID));
            // This name is the only link from the shared listener back to the slot: "K7" is parsed
            // back to class id 7.
            btnClasses[i].setName("K" + classID);

            gbc_button_.gridx = 1;
            panelClasses.add(btnClasses[i], gbc_button_);
            btnClasses[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Strips the leading "K" from the button name and parses the rest as the
                        // class id; a non-numeric rest ends in the catch block below.
                        int cNum = Integer.parseInt(((JButton) e.getSource()).getName().substring(1));
                        CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(cNum);
                        if (cc == null) {
                            // A free slot gets a new class with this id, and the class is added to
                            // the competition before its configuration dialog opens; config is
                            // called with false here and with true for an existing class.
                            cc = new CompetitionClass(cNum);
                            TrialLiveWKB.competition.getCompetitionClasses().add(cc);
                            cc.config(TrialLiveWKB.frmTrialliveWKB, false);
                            if (cc.getColor().equals("no")) {
                                // Closed without saving: the class is taken out again, as in the
                                // first set-up, so the slot stays free and a later click adds it.
                                TrialLiveWKB.competition.getCompetitionClasses().remove(cc);
                            } else {
                                // Only this slot's row is refreshed: updateData(cc) sets its
                                // texts, colours and start-time field, while its favourite buttons
                                // keep the state they were built with until the next full rebuild.
                                updateData(cc);
                                panelClasses.revalidate();
                                panelClasses.repaint();
                            }
                        } else {
                            // For an existing class the dialog is followed by a full rebuild of
                            // all rows.
                            cc.config(TrialLiveWKB.frmTrialliveWKB, true);
                            updateData();
                        }
                    } catch (NumberFormatException ex) {
                        // Reached only when the text after "K" in the button name is not a number;
                        // the click is then ignored apart from the log entry.
                        TrialLiveUtil.logError("UIClassesTab", "Konnte " + ((JButton) e.getSource()).getName().substring(1) + " nicht parsen", ex);
                    }
                }
            });

            // Laufzahl
            textLaps[i] = new JTextField();
            // The count fields are read-only and use the default background; only updateData(cc)
            // writes into them.
            textLaps[i].setBackground(TrialLiveStyling.getDefaultBackground());
            textLaps[i].setEditable(false);
            textLaps[i].setColumns(2);
            textLaps[i].setHorizontalAlignment(SwingConstants.RIGHT);
            gbc_button_.gridx = 2;
            panelClasses.add(textLaps[i], gbc_button_);

            // Sectionszahl
            textSections[i] = new JTextField();
            textSections[i].setBackground(TrialLiveStyling.getDefaultBackground());
            textSections[i].setEditable(false);
            textSections[i].setColumns(2);
            textSections[i].setHorizontalAlignment(SwingConstants.RIGHT);
            gbc_button_.gridx = 3;
            panelClasses.add(textSections[i], gbc_button_);

            // Teilnehmerzahl
            textParticipants[i] = new JTextField();
            textParticipants[i].setBackground(TrialLiveStyling.getDefaultBackground());
            textParticipants[i].setEditable(false);
            textParticipants[i].setColumns(2);
            textParticipants[i].setHorizontalAlignment(SwingConstants.RIGHT);
            gbc_button_.gridx = 4;
            panelClasses.add(textParticipants[i], gbc_button_);

            // registrierte Teilnehmerzahl
            textRegisteredParticipants[i] = new JTextField();
            textRegisteredParticipants[i].setBackground(TrialLiveStyling.getDefaultBackground());
            textRegisteredParticipants[i].setEditable(false);
            textRegisteredParticipants[i].setColumns(2);
            textRegisteredParticipants[i].setHorizontalAlignment(SwingConstants.RIGHT);
            gbc_button_.gridx = 5;
            panelClasses.add(textRegisteredParticipants[i], gbc_button_);

            // Zahl der gültigen Teilnehmer (Starter)
            textValidParticipants[i] = new JTextField();
            textValidParticipants[i].setBackground(TrialLiveStyling.getDefaultBackground());
            textValidParticipants[i].setEditable(false);
            textValidParticipants[i].setColumns(2);
            textValidParticipants[i].setHorizontalAlignment(SwingConstants.RIGHT);
            gbc_button_.gridx = 6;
            panelClasses.add(textValidParticipants[i], gbc_button_);

            // Klassenname mit Beschreibung
            textClasses[i] = new JTextField();
            // This field gets its colours and tooltip from updateData(cc) once the class has
            // starters or not.
            textClasses[i].setEditable(false);
            textClasses[i].setColumns(30);
            gbc_button_.gridx = 7;
            panelClasses.add(textClasses[i], gbc_button_);

            // Startzeit
            textStarttime[i] = new JTextField(cc != null ? cc.getStart() : "");
            // A start field without a class is disabled and so cannot gain focus, which keeps its
            // focus-lost handler from looking up a class that does not exist.
            textStarttime[i].setEnabled(cc != null);
            textStarttime[i].setName("StartID_" + i);
            textStarttime[i].setEditable(true);
            textStarttime[i].setColumns(5);
            textStarttime[i].setHorizontalAlignment(SwingConstants.RIGHT);
            textStarttime[i].addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent fe) {
                    super.focusLost(fe);
                    try {
                        // "StartID_" is 8 characters long, so substring(8) of "StartID_4" gives
                        // slot index 4, which maps to class id 5.
                        int classID = Integer.parseInt(((JTextField) fe.getSource()).getName().substring(8));
                        // Accepts hour 0-23 with one or two digits, then ":" or ".", then two
                        // minute digits 00-59, e.g. "9.05" or "23:59"; "24:00" and "9:5" are
                        // rejected. A rejected value only produces a message and is neither stored
                        // nor reset in the field.
                        if (!textStarttime[classID].getText().matches("^(([01]?[0-9]|2[0-3])([.:][0-5][0-9]))$")) {
                            JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UIClasses.startTime"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(classID + 1);
                            // A valid value is set on the class, saved at once through saveStart,
                            // and marked as a pending configuration change.
                            cc.setStart(textStarttime[classID].getText());
                            cc.saveStart();
                            TrialLiveWKB.configChangesPending = true;
                        }
                    } catch (NumberFormatException ex) {
                        TrialLiveUtil.logError("UIClassesTab", "Konnte " + ((JTextField) fe.getSource()).getName().substring(8) + " nicht parsen", ex);
                    }
                }
            });
            gbc_button_.gridx = 8;
            panelClasses.add(textStarttime[i], gbc_button_);

            // Startnummernbereiche
            textRanges[i] = new JTextField(cc != null ? cc.getRanges() : "");
            textRanges[i].setBackground(TrialLiveStyling.getDefaultBackground());
            textRanges[i].setEditable(false);
            gbc_button_.gridx = 9;
            panelClasses.add(textRanges[i], gbc_button_);

            // Favoriten
            favorites1[i] = new JButton();
            favorites1[i].setEnabled(cc != null);
            // The action command carries the 0-based slot index: setFavorite adds one to get the
            // class id, and the listener uses it to reach the sibling buttons in the same row.
            favorites1[i].setActionCommand(Integer.toString(i));
            // A button starts selected only if the class is a favourite and its favId equals this
            // list's number, so at most one of the three buttons in a row starts selected; the
            // icon follows that state.
            favorites1[i].setSelected((cc != null) && cc.isFavorite() && (cc.getFavId() == 1));
            if (favorites1[i].isSelected()) {
                favorites1[i].setIcon(favoriteIcon);
            } else {
                favorites1[i].setIcon(favoriteDefaultIcon);
            }
            favorites1[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JButton button = (JButton) e.getSource();
                    // setFavorite toggles this button and stores the new state. If it became
                    // selected, the class's favId has already been overwritten with 1, so only the
                    // other two buttons' selection and icons still need resetting.
                    setFavorite(button, 1);
                    if (button.isSelected()) {
                        int classnum = Integer.parseInt(button.getActionCommand());
                        favorites2[classnum].setSelected(false);
                        favorites2[classnum].setIcon(favoriteDefaultIcon);
                        favorites3[classnum].setSelected(false);
                        favorites3[classnum].setIcon(favoriteDefaultIcon);
                    }
                }
            });
            gbc_button_.gridx = 10;
            panelClasses.add(favorites1[i], gbc_button_);

            favorites2[i] = new JButton();
            favorites2[i].setEnabled(cc != null);
            favorites2[i].setActionCommand(Integer.toString(i));
            favorites2[i].setSelected((cc != null) && cc.isFavorite() && (cc.getFavId() == 2));
            if (favorites2[i].isSelected()) {
                favorites2[i].setIcon(favoriteIcon);
            } else {
                favorites2[i].setIcon(favoriteDefaultIcon);
            }
            favorites2[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JButton button = (JButton) e.getSource();
                    setFavorite(button, 2);
                    if (button.isSelected()) {
                        int classnum = Integer.parseInt(button.getActionCommand());
                        favorites1[classnum].setSelected(false);
                        favorites1[classnum].setIcon(favoriteDefaultIcon);
                        favorites3[classnum].setSelected(false);
                        favorites3[classnum].setIcon(favoriteDefaultIcon);
                    }
                }
            });
            gbc_button_.gridx = 11;
            panelClasses.add(favorites2[i], gbc_button_);

            favorites3[i] = new JButton();
            favorites3[i].setEnabled(cc != null);
            favorites3[i].setActionCommand(Integer.toString(i));
            favorites3[i].setSelected((cc != null) && cc.isFavorite() && (cc.getFavId() == 3));
            if (favorites3[i].isSelected()) {
                favorites3[i].setIcon(favoriteIcon);
            } else {
                favorites3[i].setIcon(favoriteDefaultIcon);
            }
            favorites3[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JButton button = (JButton) e.getSource();
                    setFavorite(button, 3);
                    if (button.isSelected()) {
                        int classnum = Integer.parseInt(button.getActionCommand());
                        favorites1[classnum].setSelected(false);
                        favorites1[classnum].setIcon(favoriteDefaultIcon);
                        favorites2[classnum].setSelected(false);
                        favorites2[classnum].setIcon(favoriteDefaultIcon);
                    }
                }
            });
            gbc_button_.gridx = 12;
            panelClasses.add(favorites3[i], gbc_button_);

        } // ENDE Schleife über alle Klassen (= for i < MAX_CLASSES)
        // The newly built grid becomes the scroll pane's view, replacing the previous one.
        scrollPane.setViewportView(panelClasses);
        scrollPane.revalidate();
        scrollPane.repaint();
    }

    /**
     * Klassenfarbe ändern
     * @param classIdx 0-basierende Klassennummer/index für btnClasses[]
     * @param colorName Farbkürzel der Klasse
     * @return das übergebene Farbkürzel, oder "" falls die Klasse nicht existiert
     */
    private String changeColor(int classIdx, String colorName) {
        // Looks the class up by index plus one; for a missing class the button is left untouched
        // and "" is returned.
        CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(classIdx + 1);
        if (cc == null) {
            return "";
        }

        // The button is made opaque so that its background colour shows, and it gets a raised
        // bevel border by default, which a few colour codes below replace.
        btnClasses[classIdx].setOpaque(true);
        Border raisedbevel = BorderFactory.createRaisedBevelBorder();
        Border border = null;
        btnClasses[classIdx].setBorder(raisedbevel);

        setupChanged = true;
        // Codes are compared in lower case, so "RE" and "re" both give red. Any unlisted code,
        // including an empty one, falls through to the default dark background with black text.
        switch (colorName.toLowerCase()) {
            case "re":
                btnClasses[classIdx].setBackground(TrialLiveStyling.defaultRed);
                btnClasses[classIdx].setForeground(Color.WHITE);
                break;
            case "gr":
                btnClasses[classIdx].setBackground(TrialLiveStyling.defaultGreen);
                btnClasses[classIdx].setForeground(Color.WHITE);
                break;
            case "bw":
                btnClasses[classIdx].setBackground(Color.WHITE);
                btnClasses[classIdx].setForeground(Color.BLACK);
                // White and yellow buttons with this code get a 3-pixel black line inside the
                // bevel instead of the bevel alone.
                border = BorderFactory.createCompoundBorder(raisedbevel, new LineBorder(Color.BLACK, 3));
                btnClasses[classIdx].setBorder(border);
                break;
            case "by":
                btnClasses[classIdx].setBackground(TrialLiveStyling.defaultYellow);
                btnClasses[classIdx].setForeground(Color.BLACK);
                border = BorderFactory.createCompoundBorder(raisedbevel, new LineBorder(Color.BLACK, 3));
                btnClasses[classIdx].setBorder(border);
                break;
            case "or":
                btnClasses[classIdx].setBackground(TrialLiveStyling.defaultOrange);
                btnClasses[classIdx].setForeground(Color.WHITE);
                break;
            case "pi":
                btnClasses[classIdx].setBackground(TrialLiveStyling.defaultPink);
                btnClasses[classIdx].setForeground(Color.WHITE);
                break;
            case "gb":
                btnClasses[classIdx].setBackground(Color.BLACK);
                btnClasses[classIdx].setForeground(Color.GREEN);
                // Black buttons get matte edges instead of the bevel: 2 pixels of light grey at
                // the top and left, and 2 pixels of dark grey at the bottom and right.
                border = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(2, 2, 0, 0, Color.LIGHT_GRAY), BorderFactory.createMatteBorder(0, 0, 2, 2, Color.DARK_GRAY));
                btnClasses[classIdx].setBorder(border);
                break;
            case "ye":
                btnClasses[classIdx].setBackground(TrialLiveStyling.defaultYellow);
                btnClasses[classIdx].setForeground(Color.BLACK);
                break;
            case "go":
                btnClasses[classIdx].setBackground(TrialLiveStyling.defaultGold);
                btnClasses[classIdx].setForeground(Color.WHITE);
                break;
            case "blu":
                btnClasses[classIdx].setBackground(TrialLiveStyling.defaultBlue);
                btnClasses[classIdx].setForeground(Color.WHITE);
                break;
            case "bla":
                btnClasses[classIdx].setBackground(Color.BLACK);
                btnClasses[classIdx].setForeground(Color.WHITE);
                border = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(2, 2, 0, 0, Color.LIGHT_GRAY), BorderFactory.createMatteBorder(0, 0, 2, 2, Color.DARK_GRAY));
                btnClasses[classIdx].setBorder(border);
                break;
            case "wh":
                btnClasses[classIdx].setBackground(Color.WHITE);
                btnClasses[classIdx].setForeground(Color.BLACK);
                break;
            case "rb":
                btnClasses[classIdx].setBackground(TrialLiveStyling.defaultRed);
                btnClasses[classIdx].setForeground(Color.BLACK);
                break;
            case "si":
                btnClasses[classIdx].setBackground(Color.LIGHT_GRAY);
                btnClasses[classIdx].setForeground(Color.BLACK);
                break;
            default:
                btnClasses[classIdx].setBackground(TrialLiveStyling.getDefaultDark());
                btnClasses[classIdx].setForeground(Color.BLACK);
                break;
        }
        // The class receives the code as it was passed, not the lowercased form, and the same code
        // is returned; the caller in this file ignores the return value.
        cc.colorBox(colorName);
        return colorName;
    }

    /**
     * Builds the outer panel: a heading in row 1, the scroll pane for the class grid in row 2 and
     * the legend in row 3, with a 10-pixel margin row and column around them.
     */
    private void initialize() {
        panelConf = new JPanel();
        panelConf.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            // Every time the panel becomes visible the whole class grid is rebuilt from the
            // competition model, so the shown data is refreshed on each visit to the tab.
            public void componentShown(ComponentEvent e) {
                updateData();
            }

            public void componentHidden(ComponentEvent e) {
            }
        });
        GridBagLayout gbl_panelConf = new GridBagLayout();
        // Column 2 and row 2 are the only ones with weight, so the scroll pane takes all spare
        // width and height, while the fixed widths and heights keep the heading and legend rows
        // small.
        gbl_panelConf.columnWidths = new int[]{10, 100, 400, 100, 100, 10};
        gbl_panelConf.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0, 0.0};
        gbl_panelConf.rowHeights = new int[]{10, 34, 400, 34, 10};
        gbl_panelConf.rowWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0};
        panelConf.setLayout(gbl_panelConf);

        JLabel lblColorAssignment = new JLabel(TrialLiveWKB.messages.getString("UIClasses.colorAssignment"));
        GridBagConstraints gbc_lblColorAssignment = new GridBagConstraints();
        gbc_lblColorAssignment.fill = GridBagConstraints.BOTH;
        gbc_lblColorAssignment.insets = new Insets(0, 0, 5, 5);
        gbc_lblColorAssignment.gridwidth = 4;
        gbc_lblColorAssignment.gridx = 1;
        gbc_lblColorAssignment.gridy = 1;
        panelConf.add(lblColorAssignment, gbc_lblColorAssignment);

        // Until the first updateData the scroll pane has no view; initClasses sets its view to
        // each newly built grid.
        scrollPane = new JScrollPane();
        scrollPane.setAlignmentY(Component.TOP_ALIGNMENT);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        // gleiche Constraints wie die Überschrift, eine Zeile tiefer
        gbc_lblColorAssignment.gridy = 2;
        panelConf.add(scrollPane, gbc_lblColorAssignment);

        // The localized legend is shown in the default font in row 3, spanning columns 2 to 4
        // under the scroll pane.
        String legend = TrialLiveWKB.messages.getString("UIClasses.legend");
        JLabel conferingClassLabel = new JLabel();
        conferingClassLabel.setText(legend);
        conferingClassLabel.setFont(TrialLiveStyling.defaultFont);
        conferingClassLabel.setHorizontalAlignment(SwingConstants.LEADING);

        GridBagConstraints gbc_conferingClassLabel = new GridBagConstraints();
        gbc_conferingClassLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_conferingClassLabel.insets = new Insets(0, 0, 5, 5);
        gbc_conferingClassLabel.gridwidth = 3;
        gbc_conferingClassLabel.gridx = 2;
        gbc_conferingClassLabel.gridy = 3;
        panelConf.add(conferingClassLabel, gbc_conferingClassLabel);
    }

    /**
     * Klasse als Favorit markieren
     * @param button der gedrückte Favoritenbutton
     * @param favId Nummer der Favoritenliste (1-3)
     */
    private void setFavorite(JButton button, int favId) {
        // An empty action command cannot be mapped to a slot, so it is logged and the click
        // changes nothing.
        if (button.getActionCommand().isEmpty()) {
            TrialLiveUtil.logError("UIClassesTab", "Favoritebutton hat keinen Actioncommand definiert");
            return;
        }
        try {
            // The action command holds the 0-based slot index, so "0" refers to class id 1.
            int classID = Integer.parseInt(button.getActionCommand()) + 1;
            CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(classID);
            if (cc == null) {  // keine weitere Verarbeitung, da fehlende CC -> disabled button
                TrialLiveUtil.logError("UIClassesTab", "CompetitionClass " + classID + " ist nicht existent");
                return;
            }
            // The selection is flipped here, not by Swing: a newly selected button stores this
            // list number as favId and marks the class as favourite, and a deselected one stores
            // -1 and clears the flag.
            button.setSelected(!button.isSelected());
            if (button.isSelected()) {
                button.setIcon(favoriteIcon);
                cc.setFavId(favId);
                cc.setIsFavorite(true);
            } else {
                button.setIcon(favoriteDefaultIcon);
                cc.setFavId(-1);
                cc.setIsFavorite(false);
            }
            // Stored at once like the start time, so the choice survives a restart.
            DBHandler.updateCompetitionClass(cc);
            // Besides the direct database update, the change is flagged as a pending configuration
            // change.
            TrialLiveWKB.configChangesPending = true;
        } catch (NumberFormatException ex) {
            TrialLiveUtil.logError("UIClassesTab", "Konnte " + button.getActionCommand() + " nicht parsen", ex);
        }
    }

}
