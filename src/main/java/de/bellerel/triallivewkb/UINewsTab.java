/*
 * Builds the news tab, where short announcements and longer notes are published, removed or reset
 * through the shared news store `TrialLiveWKB.news`. The single-line field and the multi-line
 * notes area each have a publish button: both call `addNews`, with `false` for the field and
 * `true` for the notes. Both then add a timestamped line at the top of the read-only log, and an
 * error suffix is added when the store reports a failure while online. Delete and reset work on
 * the store and clear the matching text. `loadNews` replaces the log with the text the store
 * returns.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * UI element news
 */
class UINewsTab {

    /**
     * Created when the field is initialized, so the constructor can attach the listener before
     * `initialize` sets the layout.
     */
    JPanel panelAnnouncements = new JPanel();
    /**
     * Starts selected; nothing in this class reads its state.
     */
    JCheckBox chkBoxShowNews;
    /**
     * Holds the current short announcement; it is cleared by delete and by a successful reset, but
     * not by publishing.
     */
    private JTextField textLastAnnouncement;
    /**
     * Free text for longer notes; it is cleared only after a successful publish, so text that
     * failed to publish can be sent again.
     */
    private JTextArea textAreaLastNotes;
    /**
     * Read-only log with the newest entry first, filled by `loadNews` and by both publish buttons.
     */
    private JTextArea textAreaAnnouncement;
    private JButton btnResetNews;

    UINewsTab() {
        // focus the news field whenever the tab is shown
        panelAnnouncements.addComponentListener(new ComponentListener() {
            @Override
            public void componentHidden(ComponentEvent e) {
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentResized(ComponentEvent e) {
            }

            @Override
            public void componentShown(ComponentEvent e) {
                // Each time the tab becomes visible, typing goes straight into the announcement
                // field.
                textLastAnnouncement.requestFocusInWindow();
            }
        });

        // `initialize` creates the field that the listener uses; a component can only be shown
        // after the constructor returns, so the listener always finds it set.
        initialize();
        TrialLiveStyling.setUIFont();
    }

    /**
     * Overwrites the log with the stored news and scrolls to its top; entries added locally since
     * the last load are replaced.
     */
    void loadNews() {
        String news = TrialLiveWKB.news.loadNews();
        textAreaAnnouncement.setText(news);
        textAreaAnnouncement.setCaretPosition(0);
    }

    /**
     * Initialize the contents of the news tab.
     */
    private void initialize() {
        GridBagLayout gbl_panelAnnouncments = new GridBagLayout();
        // Only column 4 has weight, so it takes any extra width; in the rows only row 10, the log,
        // grows in height.
        gbl_panelAnnouncments.columnWidths = new int[]{10, 150, 150, 150, 150, 200};
        gbl_panelAnnouncments.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0};
        // Rows: 1 title, 2 label, 3 announcement field, 4 publish/delete/reset buttons, 5
        // checkbox, 6 notes label, 7 notes area, 8 notes publish button, 9 log label, 10 log.
        gbl_panelAnnouncments.rowHeights = new int[]{10, 34, 34, 34, 34, 34, 34, 150, 34, 34, 300};
        gbl_panelAnnouncments.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
        panelAnnouncements.setLayout(gbl_panelAnnouncments);

        JLabel lblTitle = new JLabel(TrialLiveWKB.messages.getString("UINews.title"));
        GridBagConstraints gbLblTitle = new GridBagConstraints();
        gbLblTitle.gridwidth = 3;
        gbLblTitle.anchor = GridBagConstraints.WEST;
        gbLblTitle.insets = new Insets(0, 0, 5, 5);
        gbLblTitle.gridx = 1;
        gbLblTitle.gridy = 1;
        panelAnnouncements.add(lblTitle, gbLblTitle);

        JLabel lblNewsForm = new JLabel(TrialLiveWKB.messages.getString("UINews.news"));
        GridBagConstraints gbNewsTitle = new GridBagConstraints();
        gbNewsTitle.gridwidth = 3;
        gbNewsTitle.anchor = GridBagConstraints.WEST;
        gbNewsTitle.insets = new Insets(0, 0, 5, 5);
        gbNewsTitle.gridx = 1;
        gbNewsTitle.gridy = 2;
        panelAnnouncements.add(lblNewsForm, gbNewsTitle);

        textLastAnnouncement = new JTextField();
        GridBagConstraints gbTextLast = new GridBagConstraints();
        gbTextLast.fill = GridBagConstraints.BOTH;
        gbTextLast.anchor = GridBagConstraints.WEST;
        gbTextLast.insets = new Insets(0, 0, 5, 5);
        gbTextLast.gridwidth = 5;
        gbTextLast.gridx = 1;
        gbTextLast.gridy = 3;
        panelAnnouncements.add(textLastAnnouncement, gbTextLast);
        textLastAnnouncement.setColumns(30);

        JButton btnDeleteNews = new JButton(TrialLiveWKB.messages.getString("UINews.delete"));
        // This constraints object is changed and used again for the reset and both publish
        // buttons; `GridBagLayout` stores a copy when a component is added, so each button keeps
        // its own position.
        GridBagConstraints gbDeleteNews = new GridBagConstraints();
        gbDeleteNews.fill = GridBagConstraints.BOTH;
        gbDeleteNews.insets = new Insets(0, 0, 5, 5);
        gbDeleteNews.gridx = 3;
        gbDeleteNews.gridy = 4;
        panelAnnouncements.add(btnDeleteNews, gbDeleteNews);

        btnDeleteNews.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Removes the current announcement through the store, empties the field and then
                // shows a confirmation dialog.
                TrialLiveWKB.news.removeNews();
                textLastAnnouncement.setText("");
                JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UINews.removed"),
                        TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
            }
        });

        btnResetNews = new JButton(TrialLiveWKB.messages.getString("UINews.deleteAll"));
        // Same row and style as the delete button, moved to column 5.
        gbDeleteNews.gridx = 5;
        panelAnnouncements.add(btnResetNews, gbDeleteNews);

        JLabel lblNotes = new JLabel(TrialLiveWKB.messages.getString("UINews.vnews"));
        // The label constraints are used again for the notes heading in row 6, and the field
        // constraints for the notes area in row 7.
        gbNewsTitle.gridy = 6;
        panelAnnouncements.add(lblNotes, gbNewsTitle);

        textAreaLastNotes = new JTextArea();
        gbTextLast.gridy = 7;
        panelAnnouncements.add(textAreaLastNotes, gbTextLast);
        textAreaLastNotes.setBackground(Color.white);
        // Takes the border of the text field so the notes area looks like the other inputs.
        textAreaLastNotes.setBorder(textLastAnnouncement.getBorder());
        textAreaLastNotes.setEditable(true);
        textAreaLastNotes.setColumns(30);
        textAreaLastNotes.setRows(5);

        JButton btnPublish = new JButton(TrialLiveWKB.messages.getString("UINews.publish"));
        gbDeleteNews.gridx = 1;
        gbDeleteNews.gridy = 8;
        panelAnnouncements.add(btnPublish, gbDeleteNews);

        btnPublish.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only a completely empty text is refused; text made only of spaces is still
                // published.
                if (textAreaLastNotes.getText().isEmpty()) {
                    JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UINews.errEmpty"),
                            TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
                } else {
                    String msg = "";
                    // `true` marks the text as coming from the notes area; a result of `false`
                    // means the store reported a failure.
                    boolean ok = TrialLiveWKB.news.addNews(textAreaLastNotes.getText(), true);
                    // The error suffix is added to the log line only while online; offline, a
                    // failed entry is logged without it, but the error dialog below is still
                    // shown.
                    if (!ok && TrialLiveWKB.isOnline) {
                        msg = TrialLiveWKB.messages.getString("UINews.err");
                    }

                    // The new line goes in front of the old log: for example, an existing log "A"
                    // and the note "Lap 3" become "<timestamp> - Lap 3", a line break, then "A".
                    textAreaAnnouncement
                            .setText(TrialLiveUtil.getTimestamp(true) + " - " + textAreaLastNotes.getText() + msg
                                    + System.lineSeparator()
                                    + textAreaAnnouncement.getText());
                    textAreaAnnouncement.setCaretPosition(0);
                    // On failure the notes stay in the area so they can be sent again; only
                    // success empties it.
                    if (!ok) {
                        JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UINews.errUpdate"),
                                TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        textAreaLastNotes.setText("");
                    }
                }
            }
        });

        JScrollPane scrollAnnouncement = new JScrollPane();
        scrollAnnouncement.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        GridBagConstraints gbScrollAnn = new GridBagConstraints();
        gbScrollAnn.gridwidth = 5;
        gbScrollAnn.insets = new Insets(0, 0, 5, 5);
        gbScrollAnn.fill = GridBagConstraints.BOTH;
        gbScrollAnn.gridx = 1;
        gbScrollAnn.gridy = 10;
        panelAnnouncements.add(scrollAnnouncement, gbScrollAnn);

        textAreaAnnouncement = new JTextArea();
        scrollAnnouncement.setViewportView(textAreaAnnouncement);
        textAreaAnnouncement.setEditable(false);
        // 20 rows and 30 columns set the preferred size of the log inside its scroll pane.
        textAreaAnnouncement.setRows(20);
        textAreaAnnouncement.setColumns(30);

        // Publishes the single-line announcement from row 3; it uses the same label as the notes
        // publish button.
        JButton btnNewsSend = new JButton(TrialLiveWKB.messages.getString("UINews.publish"));
        gbDeleteNews.gridx = 1;
        gbDeleteNews.gridy = 4;
        panelAnnouncements.add(btnNewsSend, gbDeleteNews);

        chkBoxShowNews = new JCheckBox(TrialLiveWKB.messages.getString("UINews.show"));
        chkBoxShowNews.setFont(TrialLiveStyling.defaultFont);
        chkBoxShowNews.setSelected(true);
        GridBagConstraints gbChkBoxNews = new GridBagConstraints();
        gbChkBoxNews.anchor = GridBagConstraints.WEST;
        gbChkBoxNews.insets = new Insets(0, 0, 5, 5);
        gbChkBoxNews.gridwidth = 4;
        gbChkBoxNews.gridx = 1;
        gbChkBoxNews.gridy = 5;
        panelAnnouncements.add(chkBoxShowNews, gbChkBoxNews);

        JLabel lblNewsSend = new JLabel(TrialLiveWKB.messages.getString("UINews.newsSend"));
        GridBagConstraints gblblNewsSend = new GridBagConstraints();
        gblblNewsSend.gridwidth = 6;
        gblblNewsSend.anchor = GridBagConstraints.WEST;
        gblblNewsSend.insets = new Insets(0, 0, 5, 5);
        gblblNewsSend.gridx = 1;
        gblblNewsSend.gridy = 9;
        panelAnnouncements.add(lblNewsSend, gblblNewsSend);

        btnNewsSend.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (textLastAnnouncement.getText().isEmpty()) {
                    JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UINews.errEmpty"),
                            TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
                } else {
                    String msg = "";
                    // Same flow as the notes publish, but with `false`, and the field is never
                    // cleared, because its text stays the current announcement until it is
                    // deleted.
                    boolean ok = TrialLiveWKB.news.addNews(textLastAnnouncement.getText(), false);
                    if (!ok && TrialLiveWKB.isOnline) {
                        msg = TrialLiveWKB.messages.getString("UINews.err");
                    }

                    textAreaAnnouncement
                            .setText(TrialLiveUtil.getTimestamp(true) + " - " + textLastAnnouncement.getText() + msg
                                    + System.lineSeparator()
                                    + textAreaAnnouncement.getText());
                    textAreaAnnouncement.setCaretPosition(0);
                    if (!ok) {
                        JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UINews.errUpdate"),
                                TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });

        // The confirmation names the server; any answer other than Yes, including closing the
        // dialog, leaves the news unchanged.
        btnResetNews.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // show details about the server and ask for confirmation
                int response = JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB,
                        String.format(TrialLiveWKB.messages.getString("UINews.delConfirm"), TrialLiveWKB.server), TrialLiveWKB.appTitle,
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                // abort unless the user confirmed
                if (response != JOptionPane.YES_OPTION) {
                    return;
                }

                // The log is emptied whether or not the reset succeeded, but the announcement
                // field is cleared only when the store reports success.
                boolean ok = TrialLiveWKB.news.resetNews();
                textAreaAnnouncement.setText("");
                textAreaAnnouncement.setCaretPosition(0);
                if (ok) {
                    textLastAnnouncement.setText("");
                    JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UINews.resetOK"),
                            TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UINews.errReset"),
                            TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
    }
}
