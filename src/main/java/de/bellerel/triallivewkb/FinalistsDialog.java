/*
 * Shows a panel inside the given frame where the user picks which qualification participants go on
 * to a final class. The constructor looks up the final class in the competition by index and
 * builds the layout. It then keeps the frame on top and excludes it from modal blocking. Up to
 * twice the finalist count of eligible participants appear as checkboxes in list order, and the
 * first finalistCount of them start checked. OK clones each checked participant into the final
 * class and re-ranks it, while OK and Cancel both dispose the frame.
 */
package de.bellerel.triallivewkb;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/*
 * Dialog to select finalists from qualification results
 */
class FinalistsDialog extends JPanel {

	private static final long serialVersionUID = -3684951136429961437L;

	private ArrayList<Participant> ccParticipants;
	/**
	 * Eligible participants in display order; entry i pairs with checkbox i in cbFinalists, and
	 * the OK handler relies on that pairing.
	 */
	private ArrayList<Participant> potentialFinalists;
	private int finalistCount;
	private String ccName;
	private JCheckBox[] cbFinalists;
	private CompetitionClass ccFinal;
	/**
	 * Count of checkboxes created; listeners read it at click time, after the loop has ended, so
	 * it then equals the number shown.
	 */
	int showCount;
	JFrame frame;

	FinalistsDialog( JFrame frame, String ccName, int classIndex, ArrayList<Participant> ccParticipants, int finalistCount ) {
		super(new GridBagLayout());
		this.frame = frame;
		this.ccParticipants = ccParticipants;
		this.finalistCount = finalistCount;
		this.ccName = ccName;
		this.ccFinal = TrialLiveWKB.competition.getCompetitionClass(classIndex);
		potentialFinalists = new ArrayList<Participant>();
		
		initialize();
		
		frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		frame.setAlwaysOnTop(true);
		
	}

	private void initialize() {
		
		// Rows are top padding, title, info, up to 2*finalistCount participant rows, the button
		// row and bottom padding, hence +5; e.g. 10 participants and 3 finalists give 6+5 = 11
		// rows.
		int pCount = Math.min(ccParticipants.size(), finalistCount * 2);
		int cntGridRows = pCount + 5;
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{10, 200, 10, 200, 10};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0};
		gridBagLayout.rowHeights = new int[cntGridRows];
		gridBagLayout.rowWeights = new double[cntGridRows];
		for( int i = 0; i < gridBagLayout.rowHeights.length; i++ ) {
			gridBagLayout.rowHeights[i] = 34;
			gridBagLayout.rowWeights[i] = 34.0;
		}
		// Only the two outer padding rows shrink to 10 pixels, which also lowers the summed frame
		// height below.
		gridBagLayout.rowHeights[0] = 10;
		gridBagLayout.rowHeights[gridBagLayout.rowHeights.length - 1] = 10;
		
		// Width is taken from the column widths and height from the row heights.
		frame.setSize( new Dimension( IntStream.of(gridBagLayout.columnWidths).sum(), IntStream.of(gridBagLayout.rowHeights).sum() ) );
		setLayout( gridBagLayout );

		JLabel lblTitle = new JLabel( String.format( TrialLiveWKB.messages.getString("FinalistDialog.title"), ccName ) );
		GridBagConstraints gbc_lblTitle = new GridBagConstraints();
		gbc_lblTitle.anchor = GridBagConstraints.WEST;
		gbc_lblTitle.insets = new Insets(0, 0, 5, 5);
		gbc_lblTitle.gridwidth = 3;
		gbc_lblTitle.gridx = 1;
		gbc_lblTitle.gridy = 1;
		add(lblTitle, gbc_lblTitle);

		
		JLabel lblInfo = new JLabel( String.format( TrialLiveWKB.messages.getString("FinalistDialog.info"), finalistCount ) );
		lblInfo.setFont(TrialLiveStyling.defaultFont);
		// The title constraints are reused, and advancing gridy stacks the info label and then
		// each checkbox one row below the previous.
		gbc_lblTitle.gridy++;
		add(lblInfo, gbc_lblTitle);
			
		showCount = 0;
		cbFinalists = new JCheckBox[finalistCount * 2];
		for( int i = 0; i < ccParticipants.size(); i++ ) {
			// skip participants without scorings when the competition uses scorings
			if( TrialLiveWKB.competition.getScorings().size() > 0 && ccParticipants.get(i).getScorings().size() == 0 ) 
			{
				continue;
			}

			potentialFinalists.add( ccParticipants.get(i) );

			JCheckBox cbFinalist = new JCheckBox( ccParticipants.get(i).getName() );
			cbFinalists[showCount] = cbFinalist;
			cbFinalist.setFont(TrialLiveStyling.defaultFont);
			// Preselects the first finalistCount shown participants, so the initial selection
			// never exceeds the limit.
			cbFinalist.setSelected( showCount < finalistCount );
			cbFinalist.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					int selCount = 0;
					for( int j = 0; j < showCount; j++ ) {
						selCount = cbFinalists[j].isSelected() ? ++selCount : selCount;
					}
					// With finalistCount 3, checking a fourth box makes selCount 4, so the message
					// appears and that box is unchecked; unchecking a box never reaches this path.
					if( selCount <= finalistCount ) return;
					JCheckBox cb = ((JCheckBox)arg0.getSource());
					if( selCount > finalistCount && cb.isSelected() ) 
					{
						JOptionPane.showMessageDialog(frame, String.format( TrialLiveWKB.messages.getString("FinalistDialog.numberReached"), finalistCount), TrialLiveWKB.appTitle,
								JOptionPane.INFORMATION_MESSAGE );
						cb.setSelected(false);
					}

				}
			});
			gbc_lblTitle.gridy++;
			add(cbFinalist, gbc_lblTitle);
			showCount++;
			// Stops once the checkbox array, sized at twice the finalist count, is full; both
			// lists were appended before this check, so they stay the same length.
			if( showCount == finalistCount * 2 ) {
				break;
			}
			
		}		
		
		JButton btnOK = new JButton( TrialLiveWKB.messages.getString("Dialog.OK") );
		GridBagConstraints gbcOK = new GridBagConstraints();
		gbcOK.insets = new Insets( 0, 0, 5, 5 );
		gbcOK.fill = GridBagConstraints.BOTH;
		gbcOK.gridx = 1;
		gbcOK.gridy = gbc_lblTitle.gridy + 1;
		add( btnOK, gbcOK);
		btnOK.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent arg0 ) {
				for( int i = 0; i < potentialFinalists.size(); i++ ) {
					if( cbFinalists[i].isSelected() ) {
						// The clone is created for the final class id, and only its id is
						// registered with that class.
						Participant finalist = potentialFinalists.get(i).createClone(ccFinal.getId());
						ccFinal.addParticipant( finalist.getId() );
					}
				}
				// Ranks are recomputed once, after all finalists have been added.
				ccFinal.setRanks();
				frame.dispose();
			}
		});
		
		JButton btnCancel = new JButton( TrialLiveWKB.messages.getString("Dialog.cancel") );
		gbcOK.gridx = 3;
		add( btnCancel, gbcOK);
		btnCancel.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent arg0 ) {

				// Closes without changing the final class.
				frame.dispose();
			}
		});
		

		
	}
}
