package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Represents a box to select favored classes
 */
class FavoriteClass extends JLabel implements MouseListener {

	private static final long serialVersionUID = 178685864L;
	private CompetitionClass competitionClassReference;

	// for handling "drag'n'drop" ...
	private static FavoriteClass target = null;
	private MouseEvent mousePressed;
	private Color savedColor;


	/**
	 * constructor
	 */
	FavoriteClass( CompetitionClass compCla) {
		competitionClassReference = compCla;
		addMouseListener( this );
	}
	/**
	 * 
	 * @return a pointer back to the Competition Class
	 */
	CompetitionClass getCompetitionClass() {
		return competitionClassReference;
	}
	/**
	 * 
	 * @return the number of possible members in this class (i.e. having a vehicle and therefore a start number)
	 */
	int getClassSize() {
		return competitionClassReference.getMembersWithStartnumber();
	}
	/**
	 * displays a simplified label of the Competition Class to store in a box with certain dimensions depending on the different content of the CC
	 * @param mode	the options shown at the top tab
	 */
	void updateBox( int mode ) {

		int multipleLines = 0;
		int noRegisteredMembers = competitionClassReference.getRegisteredMemberCount();
		int noLicensesCollected = competitionClassReference.getStarterCount();
		int noMembersWithVehicles = competitionClassReference.getMembersWithStartnumber();
		String className = competitionClassReference.getName();
		
		setName( className );
		setFont( TrialLiveStyling.defaultFont );
		switch( mode ) {
			case 1:	// boxRegisteredTT
				setText( "<html><body style=\"text-align: center\">" + "<b>" + className + "</b> - " + noRegisteredMembers + "/" + noMembersWithVehicles + "</body></html>" );
				setToolTipText( String.format( TrialLiveWKB.messages.getString( "CompetitionClass.boxRegisteredTT" ), noRegisteredMembers, noMembersWithVehicles ) );
				// The box height grows with the count shown, with at least four lines; e.g. 7
				// registered members give MULT * 9.
				multipleLines = CompetitionClass.MULT * Math.max( 4, noRegisteredMembers + 2);
				break;
			case 2:	// boxLicCollectedTT
				setText( "<html><body style=\"text-align: center\">" + "<b>" + className + "</b> - " + noLicensesCollected + "/" + noRegisteredMembers + "/" + noMembersWithVehicles + "</body></html>" );
				setToolTipText( String.format( TrialLiveWKB.messages.getString( "CompetitionClass.boxLicCollectedTT" ), noLicensesCollected, noRegisteredMembers, noMembersWithVehicles ) );
				multipleLines = CompetitionClass.MULT * Math.max( 4, noLicensesCollected + 2);
				break;
			default:
				setText( "<html><body style=\"text-align: center\">" + "<b>" + className + "</b> - " + noMembersWithVehicles + "</body></html>" );
				setToolTipText( String.format( TrialLiveWKB.messages.getString( "CompetitionClass.boxAllTT" ), noMembersWithVehicles ) );
				multipleLines = CompetitionClass.MULT * Math.max( 4, noMembersWithVehicles + 2);
				break;
		}
		setMinimumSize( new Dimension( 34, multipleLines ) );
		setMaximumSize( new Dimension( 1280, multipleLines ) );
		setHorizontalAlignment( SwingConstants.CENTER );
		setOpaque( true );
		setFocusable( true );
		setBackground( competitionClassReference.getBackground() );
		setForeground( competitionClassReference.getForeground() );
		setBorder( competitionClassReference.getBorder() );
		revalidate();
	}
	/**
	 * Following five mouse events are used to handle "drag'n'drop" ...
	 */
	@Override
	public void mousePressed( MouseEvent e ) {

		setCursor( new Cursor( Cursor.HAND_CURSOR ) );
		savedColor = ( (JLabel)e.getSource() ).getBackground();
		( (JLabel)e.getSource() ).setBackground( Color.GRAY );
		// Pressing marks this box as the current target; mouseExited clears it when the pointer
		// leaves, so a null target on release means the drop happened outside any box.
		target = this;
		mousePressed = e;
	}
	@Override
	public void mouseReleased( MouseEvent e ) {

		( (JLabel)e.getSource() ).setBackground( savedColor );
		// no target, i.e. dropped outside of any box: move to the column below the mouse
		if( target == null ) {
			// Sizes come from the parent of the box's column container, which is treated as the
			// whole layout area.
			int totalWidth = ((FavoriteClass)mousePressed.getSource()).getParent().getParent().getWidth();
			int totalHeight = ( (FavoriteClass)mousePressed.getSource() ).getParent().getParent().getHeight();
			int newX = ( (FavoriteClass)mousePressed.getSource() ).getParent().getX();
			int newY = ( (FavoriteClass)e.getSource() ).getY();
			// Drops left or right of, above or below the layout area are ignored.
			if( newX + e.getX() < 0 || newX +  e.getX() > totalWidth ) {
				return;
			}
			if( newY + e.getY() < 0 || newY + e.getY() > totalHeight ) {
				return;
			}
			// The drop x is scaled to a column index; e.g. 3 columns, width 900 and x 650 give
			// column 2.
			int newColumn = TrialLiveWKB.favoriteLayoutTab.currentMaxColumns * ( newX + e.getX() ) / totalWidth;
			if( newColumn >= TrialLiveWKB.favoriteLayoutTab.currentMaxColumns ) {
				return;
			}
			TrialLiveWKB.favoriteLayoutTab.changeLayout( competitionClassReference.getId(), newColumn, true );
		// dropped onto another box
		} else if( target != this ) {
			// Dropping on another box hands both class ids to the layout tab; releasing over the
			// pressed box itself changes nothing.
			TrialLiveWKB.favoriteLayoutTab.changeLayout( competitionClassReference.getId(), target.competitionClassReference.getId(), false );
			target = null;
		}
		mousePressed = null;
		setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
	}
	@Override
	public void mouseEntered( MouseEvent e ) {
		// Entering a box while dragging makes it the drop target for the pending release.
		target = this;
	}
	@Override
	public void mouseClicked( MouseEvent e ) {
		// nothing to be done
	}
	@Override
	public void mouseExited( MouseEvent e ) {
		target = null;
	}
}
