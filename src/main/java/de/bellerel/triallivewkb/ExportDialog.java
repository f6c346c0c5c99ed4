/*
 * Builds a panel of ten export checkboxes in two columns plus OK and Cancel buttons, shown inside
 * a frame passed in by the caller, which the constructor sizes and keeps on top. On OK the ticked
 * boxes become a ten-flag array handed to the participant manager's export. The returned text is
 * written as a CSV file named after the competition in the exports directory. A message then
 * reports either the file path or that there was nothing to export, and the frame is closed;
 * Cancel only closes the frame.
 */
package de.bellerel.triallivewkb;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows a frame with options to export data
 */
class ExportDialog extends JPanel {

	private static final long serialVersionUID = 4218642578420607915L;
	
	/**
	 * The frame hosting this panel; both buttons dispose it, and it is the parent of the result
	 * message.
	 */
	JFrame frame;
	
	ExportDialog( JFrame frame) {
		
		super( new GridBagLayout() );
		this.frame = frame;
		
		// Runs after the super call, so the layout set there is replaced by the one initialize
		// builds.
		initialize();
		
		// Keeps the export window usable while a modal dialog elsewhere in the application is
		// open.
		frame.setModalExclusionType( Dialog.ModalExclusionType.APPLICATION_EXCLUDE );
		frame.setAlwaysOnTop( true );
		frame.setSize( new Dimension( 820, 360 ) );
	}
	/**
	 * builds the UI
	 */
	private void initialize() {

	    GridBagLayout gbl = new GridBagLayout();
		// Four 200-pixel content columns sit between 10-pixel margin columns; the rows are 34
		// pixels high, also between 10-pixel margins.
		gbl.columnWidths = new int[] {10, 200, 200, 200, 200, 10 };
		gbl.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,1.0 };
		gbl.rowHeights = new int[] {10, 34, 34, 34, 34, 34, 34, 34, 34, 10 };
		gbl.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
		setLayout( gbl );
	    
	    JLabel title = new JLabel( TrialLiveWKB.messages.getString( "ExportDialog.title" ) );
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.anchor = GridBagConstraints.WEST;
	    gbc.insets = new Insets(0, 0, 5, 5);
	    // The single constraints object is reused for the title and all checkboxes, so each keeps
	    // this width and anchor and only gridx and gridy change.
	    gbc.gridwidth = 4;
	    gbc.gridx = 1;
	    gbc.gridy = 1;	    
	    add( title, gbc );
	    JCheckBox cbOpt1 = new JCheckBox( TrialLiveWKB.messages.getString( "PDialog.addressInfo" ) );
	    cbOpt1.setFont( TrialLiveStyling.defaultFont );
	    gbc.gridy++;
	    add( cbOpt1, gbc );
	    JCheckBox cbOpt2 = new JCheckBox( TrialLiveWKB.messages.getString( "ExportDialog.optBike" ) );
	    cbOpt2.setFont( TrialLiveStyling.defaultFont );
	    gbc.gridy++;
	    add( cbOpt2, gbc );	    
	    JCheckBox cbOpt3 = new JCheckBox( TrialLiveWKB.messages.getString( "ExportDialog.optLicense" ) );
	    cbOpt3.setFont( TrialLiveStyling.defaultFont );
	    gbc.gridy++;
	    add( cbOpt3, gbc );	    
	    JCheckBox cbOpt4 = new JCheckBox( TrialLiveWKB.messages.getString( "PDialog.personalInfo" ) );
	    cbOpt4.setFont( TrialLiveStyling.defaultFont );
	    gbc.gridy++;
	    add( cbOpt4, gbc );
	    JCheckBox cbOpt5 = new JCheckBox( TrialLiveWKB.messages.getString( "ExportDialog.optRegistration" ) );
	    cbOpt5.setFont( TrialLiveStyling.defaultFont );
	    gbc.gridy++;
	    add( cbOpt5, gbc );	    
	    // Switches to the second column and restarts at row 2, so options six to ten line up
	    // beside options one to five.
	    gbc.gridx = 3;
	    JCheckBox cbOpt6 = new JCheckBox( TrialLiveWKB.messages.getString( "PDialog.team" ) );
	    cbOpt6.setFont( TrialLiveStyling.defaultFont );
	    gbc.gridy = 2;
	    add( cbOpt6, gbc );
	    JCheckBox cbOpt7 = new JCheckBox( TrialLiveWKB.messages.getString( "PDialog.referrer" ) );
	    cbOpt7.setFont( TrialLiveStyling.defaultFont );
	    gbc.gridy++;
	    add( cbOpt7, gbc );
	    JCheckBox cbOpt8 = new JCheckBox( TrialLiveWKB.messages.getString( "ExportDialog.optStartEnd" ) );
	    cbOpt8.setFont( TrialLiveStyling.defaultFont );
	    gbc.gridy++;
	    add( cbOpt8, gbc );
	    JCheckBox cbOpt9 = new JCheckBox( TrialLiveWKB.messages.getString( "PDialog.notes" ) );
	    cbOpt9.setFont( TrialLiveStyling.defaultFont );
	    gbc.gridy++;
	    add( cbOpt9, gbc );
	    JCheckBox cbOpt10 = new JCheckBox( TrialLiveWKB.messages.getString( "PDFGenerator.dall" ) );
	    cbOpt10.setFont( TrialLiveStyling.defaultFont );
	    gbc.gridy++;
	    add( cbOpt10, gbc );
	    
	    JButton btnOK = new JButton( TrialLiveWKB.messages.getString( "Dialog.OK" ) );
	    GridBagConstraints gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.insets = new Insets(0, 0, 5, 5);
	    gridBagConstraints.fill = GridBagConstraints.BOTH;
	    gridBagConstraints.gridx = 2;
	    gridBagConstraints.gridy = 8;
	    add( btnOK, gridBagConstraints );
	    // OK builds the export, writes it and reports the outcome.
	    btnOK.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
	
				boolean[] opt = new boolean[10];
				String text = "";
				String answer = "";
				String fileName = "";
				String filePathAndName = "";
				
				// Ticking the tenth box forces every other flag on. For example, with only cbOpt10
				// ticked all ten flags are true, and with only cbOpt3 ticked only opt[2] is true.
				opt[0] = cbOpt1.isSelected() || cbOpt10.isSelected();
				opt[1] = cbOpt2.isSelected() || cbOpt10.isSelected();
				opt[2] = cbOpt3.isSelected() || cbOpt10.isSelected();
				opt[3] = cbOpt4.isSelected() || cbOpt10.isSelected();
				opt[4] = cbOpt5.isSelected() || cbOpt10.isSelected();
				opt[5] = cbOpt6.isSelected() || cbOpt10.isSelected();
				opt[6] = cbOpt7.isSelected() || cbOpt10.isSelected();
				opt[7] = cbOpt8.isSelected() || cbOpt10.isSelected();
				opt[8] = cbOpt9.isSelected() || cbOpt10.isSelected();
				opt[9] = cbOpt10.isSelected();
				text = TrialLiveWKB.competition.getParticipantMgr().export( opt );
				// Spaces become underscores, and dots, quotes, apostrophes and slashes are
				// dropped, so the competition name yields one plain file name in the exports
				// directory. For example, "Trial Cup 2.0" gives "Trial_Cup_20.csv".
				fileName = TrialLiveWKB.competition.getName().replace( " ", "_" ).replace( ".", "" ).replace( "\"", "" ).replace( "„", "" ).replace( "“", "" ).replace( "'", "" ).replace( "\\", "" ).replace( "/", "" );
				filePathAndName = TrialLiveWKB.exportsDir + File.separator + fileName + ".csv";
				// Nothing is written when export returns null or the competition has no
				// participants; the user only sees the "nothing" message.
				if( text == null || TrialLiveWKB.competition.getParticipantMgr().getParticipants().size() < 1 ) {
					answer = TrialLiveWKB.messages.getString( "UIParticipants.nothing" );
				} else {
					TrialLiveUtil.writeFileWithBOM( filePathAndName, text );
					answer = String.format( TrialLiveWKB.messages.getString( "UIParticipants.exportedTo" ), filePathAndName );				
				}
				// The frame is disposed after the message is closed, whether or not a file was
				// written.
				JOptionPane.showMessageDialog(frame, answer, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE );
				frame.dispose();
			}
		});
	    JButton btnCancel = new JButton( TrialLiveWKB.messages.getString( "Dialog.cancel" ) );
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.insets = new Insets(0, 0, 5, 5);
	    gridBagConstraints.fill = GridBagConstraints.BOTH;
	    gridBagConstraints.gridx = 3;
	    gridBagConstraints.gridy = 8;	    
	    add( btnCancel, gridBagConstraints );
	    // Cancel closes the window without calling export or writing any file.
	    btnCancel.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frame.dispose();
			}
		});
	}
}
