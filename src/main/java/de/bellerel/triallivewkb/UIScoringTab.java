/*
 * Builds the Swing tab that lists the competition's scorings and opens an editor for new or
 * existing ones. The outer panel with title, info text, New button and scroll area is built once.
 * Whenever the tab is shown, initContent creates a fresh grid with column headers sized to the
 * current scorings, and updateData then fills it through initScoring, which adds a read-only row
 * per scoring plus a row block of rank points. initContent must run before updateData, because
 * updateData changes row heights in the layout object that initContent stored. Editing runs
 * through openScoringDialog, which blocks until the editor window closes, while deleting renumbers
 * the remaining scorings and rebuilds the grid.
 */
package de.bellerel.triallivewkb;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

/**
 * GUI to edit Scoring definitions
 */
class UIScoringTab {
    JPanel panelConf;      // Main panel for the tab 

    // Half of this value is the number of point columns shown per row
    private static int MAX_SCORING_POINTS = 40;
    
    private JButton btnNew;
    /**
     * Replaced by a new panel on every initContent call, so components from an earlier build never
     * stay in the grid.
     */
    private JPanel panelContent;
    private JScrollPane scrollPane;
    /**
     * Kept as a field so updateData can shrink the unused rows that initContent reserved.
     */
    private GridBagLayout gbl_panelContent;
    
    /**
     * Builds only the static frame of the tab; the scoring rows are added later, when
     * componentShown fires.
     */
    UIScoringTab() {
    	initialize(); 	
    } 
    
	@SuppressWarnings({ "serial"})
	private void initialize() {
		
        panelConf = new JPanel();  
        // Rebuilding on each show means changes made elsewhere to the scoring list appear without
        // any explicit refresh call.
        panelConf.addComponentListener(new ComponentListener() {		// Rebuild the content whenever the tab is shown
			@Override
			public void componentResized(ComponentEvent e) { }
			@Override
			public void componentMoved(ComponentEvent e) { }
			@Override
			public void componentShown(ComponentEvent e) {
				initContent();
				updateData();
			}
			@Override
			public void componentHidden(ComponentEvent e) {	}        	
        });
        
        GridBagLayout gbl_panelConf = new GridBagLayout();
        // Six columns with empty 10-pixel borders on both sides; only column 2 has weight, so it
        // takes any extra width.
        gbl_panelConf.columnWidths = new int[]{10, 300, 360, 120, 120, 10};
        gbl_panelConf.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0, 0.0};
        gbl_panelConf.rowHeights = new int[]{10, 34, 60, 34, 34, 500, 10};
        // Only row 5, the scroll area, has weight, so extra height goes to the scoring list and
        // not to the header rows.
        gbl_panelConf.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0};
        panelConf.setLayout(gbl_panelConf);
                
        // View Title
        JLabel lblTitle = new JLabel(TrialLiveWKB.messages.getString("UIScoring.title"));
		GridBagConstraints gbc_lblTitle = new GridBagConstraints();
		gbc_lblTitle.anchor = GridBagConstraints.WEST;
		gbc_lblTitle.gridwidth = 5;
		gbc_lblTitle.insets = new Insets(0, 0, 5, 5);
		gbc_lblTitle.gridx = 1;
		gbc_lblTitle.gridy = 1;
        panelConf.add(lblTitle, gbc_lblTitle);

        // Info text        
        JTextArea info = new JTextArea(3, 40);
        info.setText(TrialLiveWKB.messages.getString("UIScoring.info"));
        info.setEditable(false);
        info.setLineWrap(true); 
        info.setWrapStyleWord(true);     
        info.setOpaque(true);
        // Giving the text area the label's background makes the read-only info text look like
        // plain text rather than an input field.
        info.setBackground(lblTitle.getBackground());
        
        GridBagConstraints gbc_info = new GridBagConstraints();        
        gbc_info.fill = GridBagConstraints.HORIZONTAL;
        gbc_info.gridwidth = 5;
        gbc_info.insets = new Insets(0, 0, 5, 5);
        gbc_info.gridx = 1;
        gbc_info.gridy = 2;         
        panelConf.add(info,gbc_info);
        
        // New... button
        btnNew = new JButton(TrialLiveWKB.messages.getString("Dialog.new")+"...");
		GridBagConstraints gbc_btnNew = new GridBagConstraints();
		gbc_btnNew.fill = GridBagConstraints.BOTH;
		gbc_btnNew.insets = new Insets(0, 0, 5, 5);
		gbc_btnNew.gridx = 4;
		gbc_btnNew.gridy = 3;		
		panelConf.add(btnNew, gbc_btnNew);
		btnNew.addActionListener(new ActionListener() {										// Event handler for the New button 
			public void actionPerformed(ActionEvent arg0) {
							
				// A null scoring tells openScoringDialog to open the editor for a new scoring
				// instead of an existing one.
				openScoringDialog(null);
								
			}});

		// Content label
		JLabel lblContent = new JLabel(TrialLiveWKB.messages.getString("UIScoring.content"));
		// Reusing gbc_lblTitle is possible because GridBagLayout copies the constraints when a
		// component is added, so changing the object afterwards does not move the title.
		gbc_lblTitle.anchor = GridBagConstraints.WEST;
		gbc_lblTitle.gridy = 4;
		gbc_lblTitle.gridwidth = 3;
        panelConf.add(lblContent, gbc_lblTitle);
        
        
        // Space for modifyable content
        Dimension disp = new Dimension(1400, 400);			// Seems large enough for now. We'll see.        
        scrollPane = new JScrollPane();   
        scrollPane.setAlignmentY(Component.TOP_ALIGNMENT);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);        
        scrollPane.setMinimumSize(disp);
		GridBagConstraints gbc_panelContent = new GridBagConstraints();
		gbc_panelContent.fill = GridBagConstraints.BOTH;
		gbc_panelContent.gridwidth = 5;
		gbc_panelContent.gridx = 1;
		gbc_panelContent.gridy = 5;
        panelConf.add(scrollPane, gbc_panelContent);        
             	
		// Update all the stuff displayed on the panel
		panelConf.revalidate();
		panelConf.revalidate();		
	}
		
	void initContent() {		
	        							
		if(panelContent!=null) scrollPane.remove(panelContent);
		panelContent = new JPanel(); 
 		panelContent.setBorder(BorderFactory.createLoweredBevelBorder()); 		 		
 		gbl_panelContent = new GridBagLayout();
 		gbl_panelContent.columnWidths = new int[]{10, 100, 300, 300, 80, 50, 100, 30, 30, 10};
 		gbl_panelContent.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
 		// Each scoring reserves three rows. The minimum of 1 keeps the arrays at least 5 long when
 		// there are no scorings, so the header row and the last filler row always exist.
 		int size = Math.max(1,TrialLiveWKB.competition.getScorings().size());
 		gbl_panelContent.rowHeights = new int[size*3+2]; 
 		gbl_panelContent.rowWeights = new double[size*3+2];
 		// Fills indices 0 through size*3 with 30 pixels. With 2 scorings the arrays hold 8
 		// entries: indices 0 to 6 get 30, then index 0 is raised to 40 for the headers and index 7
 		// becomes a 10-pixel filler row with weight 1.0 that absorbs extra height.
 		for (int i = 0; i <= size*3; i++) {
 			gbl_panelContent.rowHeights[i] 	= 30;
 			gbl_panelContent.rowWeights[i] = 0.0;
 		}
 		gbl_panelContent.rowHeights[0] 	= 40;
 		gbl_panelContent.rowHeights[size*3+1] = 10;
 		gbl_panelContent.rowWeights[size*3+1] = 1.0;
 		
 		panelContent.setLayout(gbl_panelContent);
        
		// Column titles
		JLabel lblScoring = new JLabel(TrialLiveWKB.messages.getString("UIScoring.name"));
		// One constraints object is shared by all header labels in row 0, changing only gridx and
		// anchor between adds.
		GridBagConstraints gbc_lblEventTitle = new GridBagConstraints();
		gbc_lblEventTitle.anchor = GridBagConstraints.WEST;
		gbc_lblEventTitle.insets = new Insets(0, 0, 5, 5);
		gbc_lblEventTitle.gridx = 2;
		gbc_lblEventTitle.gridy = 0;		
		panelContent.add(lblScoring, gbc_lblEventTitle);
		
		JLabel lblDescription = new JLabel(TrialLiveWKB.messages.getString("UIScoring.desc"));		
		gbc_lblEventTitle.anchor = GridBagConstraints.WEST;
		gbc_lblEventTitle.gridx = 3;
		panelContent.add(lblDescription, gbc_lblEventTitle);
		
		JLabel lblShortTitle = new JLabel(TrialLiveWKB.messages.getString("UIScoring.short"));		
		gbc_lblEventTitle.anchor = GridBagConstraints.WEST;
		gbc_lblEventTitle.gridx = 4;
		panelContent.add(lblShortTitle, gbc_lblEventTitle);
		
		JLabel lblIcon = new JLabel(TrialLiveWKB.messages.getString("UIScoring.symbol"));		
		gbc_lblEventTitle.anchor = GridBagConstraints.CENTER;
		gbc_lblEventTitle.gridx = 5;
		panelContent.add(lblIcon, gbc_lblEventTitle);
		
		
		gbc_lblEventTitle.anchor = GridBagConstraints.WEST;
		JLabel lblRange = new JLabel(TrialLiveWKB.messages.getString("UIScoring.range"));		
		gbc_lblEventTitle.gridx = 6;
		panelContent.add(lblRange, gbc_lblEventTitle);
		
		GridBagConstraints gbc_panelScrol = new GridBagConstraints();
		gbc_panelScrol.fill = GridBagConstraints.BOTH;
		gbc_panelScrol.insets = new Insets(0, 0, 5, 5);
		gbc_panelScrol.gridwidth = 4;
		gbc_panelScrol.gridx = 1;
		gbc_panelScrol.gridy = 5;
        
		// Setting the viewport view is what makes the new panel visible inside the scroll pane;
		// the removed panel is not shown again.
		scrollPane.setViewportView(panelContent);
		scrollPane.revalidate();
		scrollPane.repaint();
        
        // Update all the stuff displayed on the panel
		panelContent.revalidate();
		panelContent.repaint();
        
        
 	}       
	
	@SuppressWarnings("serial")
	private int initScoring(int line, Scoring scoring, int firstRow) {

		int scoringPoints = 0;
		// A missing points array counts as zero points, which selects the calculated-points label
		// or the early return below.
		if(scoring.getScoringPoints()!=null) scoringPoints = scoring.getScoringPoints().length;
		
		int row = firstRow;
		// Limits how many point columns the first block of the points panel may hold.
		int roundPoints = Math.min(scoringPoints,MAX_SCORING_POINTS/2);
		
		JLabel lblNumber = new JLabel(TrialLiveWKB.messages.getString("UIScoring.Scoring")+" "+(line+1));
		GridBagConstraints gbc_lblNumber = new GridBagConstraints();
		gbc_lblNumber.anchor = GridBagConstraints.WEST;
		gbc_lblNumber.insets = new Insets(0, 0, 5, 5);
		gbc_lblNumber.gridx = 1;
		gbc_lblNumber.gridy = row;
		panelContent.add(lblNumber, gbc_lblNumber);
		
		GridBagConstraints gbc_txtTitle = new GridBagConstraints();
		gbc_txtTitle.fill = GridBagConstraints.BOTH;
		gbc_txtTitle.insets = new Insets(0, 0, 5, 5);
		gbc_txtTitle.gridx = 2;
		gbc_txtTitle.gridy = row;
		JTextField txtTitle = new JTextField(scoring.getTitle());
		txtTitle.setEditable(false);
		txtTitle.setBackground(TrialLiveStyling.getDefaultBackground());
		panelContent.add(txtTitle, gbc_txtTitle);
		
		JTextField txtDescription = new JTextField(scoring.getDescription());
		txtDescription.setEditable(false);
		txtDescription.setBackground(TrialLiveStyling.getDefaultBackground());
		gbc_txtTitle.gridx = 3;
		panelContent.add(txtDescription, gbc_txtTitle);
		
		JTextField txtShortTitle = new JTextField(scoring.getShortTitle());
		txtShortTitle.setEditable(false);
		txtShortTitle.setBackground(TrialLiveStyling.getDefaultBackground());
		gbc_txtTitle.gridx = 4;
		panelContent.add(txtShortTitle, gbc_txtTitle);
		
		
		JLabel lblIcon = new JLabel("", JLabel.CENTER);
		lblIcon.setBackground(TrialLiveStyling.getDefaultBackground());				
		try {
			// The resolved path is tried first as a class-path resource, shown at its own size,
			// and otherwise as a file under TrialLiveWKB.imgDir, scaled to 30 by 30; if neither
			// exists the label has no icon.
			String img = lookupSymbol(scoring.getIcon());			
			if(img.length()>0) {
				BufferedImage image = null;
			    if (getClass().getResource(img)!=null){			    	
			    	image = ImageIO.read(getClass().getResource(img));									
					lblIcon.setIcon(new ImageIcon(image));								
			    } else { 
			    	File test = new File(TrialLiveWKB.imgDir+img);
			    	if(test.exists()) {
			    		Image temp = ImageIO.read(test).getScaledInstance(30, 30, Image.SCALE_DEFAULT);
						lblIcon.setIcon(new ImageIcon(temp));
			    	} else {
			    		lblIcon.setIcon(null);	// NO image!
			    	}
			    }
			} else {
				lblIcon.setIcon(null);	// NO image!			
			}											
		} catch (IOException e) {			
			e.printStackTrace();			
		}		
		gbc_txtTitle.gridx = 5;
		panelContent.add(lblIcon, gbc_txtTitle);
		
		// Shows the limits as text, so lower limit 3 and upper limit 7 appear as "3-7".
		JTextField txtRange = new JTextField(scoring.getLowerLimit()+"-"+scoring.getUpperLimit());
		txtRange.setEditable(false);
		txtRange.setBackground(TrialLiveStyling.getDefaultBackground());
		gbc_txtTitle.gridx = 6;
		panelContent.add(txtRange, gbc_txtTitle);
		
		JButton btnModify = new JButton();
		try {
			BufferedImage image = ImageIO.read(getClass().getResource("/baseline_edit_black_24dp.png"));
			btnModify.setIcon(new ImageIcon(image));														
		} catch (IOException ex1) {			
			// When an icon cannot be read, the button falls back to a text caption so it stays
			// usable.
			btnModify.setText(TrialLiveWKB.messages.getString("Dialog.modify"));
			TrialLiveUtil.logError("ScoringDialog","Fehler beim Lesen der Edit icons.",ex1);
		}		
		// The action command stores this scoring's list index; the delete handler below reads it
		// back to find the entry in the competition's scoring list. It stays valid because every
		// deletion rebuilds the grid with fresh indices.
		btnModify.setActionCommand(Integer.toString(line));
		btnModify.addActionListener(new ActionListener() {						// EventListener for modify buttons 
			public void actionPerformed(ActionEvent arg0) {													
								
				openScoringDialog(scoring);
								
			}});		
		
		GridBagConstraints gbc_btnModify = new GridBagConstraints();
		gbc_btnModify.fill = GridBagConstraints.BOTH;
		gbc_btnModify.insets = new Insets(0, 0, 5, 5);
		gbc_btnModify.gridx = 7;
		gbc_btnModify.gridy = row;
		panelContent.add(btnModify, gbc_btnModify);
		
		JButton btnDelete = new JButton();
		try {
			BufferedImage image = ImageIO.read(getClass().getResource("/baseline_delete_forever_black_24dp.png"));
			btnDelete.setIcon(new ImageIcon(image));														
		} catch (IOException ex1) {			
			btnDelete.setText(TrialLiveWKB.messages.getString("Dialog.delete"));
			TrialLiveUtil.logError("ScoringDialog","Fehler beim Lesen der Löschen icons.",ex1);
		}				
				
		gbc_btnModify.gridx = 8;
		panelContent.add(btnDelete, gbc_btnModify);
		// The delete button is hidden for the scoring whose short title equals the competition's
		// championship and for any scoring that still has classes, so only unused scorings can be
		// removed.
		btnDelete.setVisible((scoring.getShortTitle().equals(TrialLiveWKB.competition.getChampionship()))||(scoring.getClasses().length>0)?false:true);
		btnDelete.addActionListener(new ActionListener() {						// EventListener for delete buttons 
			public void actionPerformed(ActionEvent arg0) {													
				if(JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB,
						String.format(TrialLiveWKB.messages.getString("UIScoring.delConfirm"), scoring.getTitle())+System.lineSeparator(),
						TrialLiveWKB.appTitle,JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION){
					return;
				} 
				// Riders hold scoring ids; the deleted one is removed from its riders, in the
				// database too, and their short titles are kept here and read back after the
				// renumbering below, so that each rider keeps its other scorings.
				ArrayList<Participant> riders = TrialLiveWKB.competition.getParticipantMgr().getParticipants();
				String[] shorts = new String[riders.size()];
				// The id is read before the scoring is removed and the list renumbered, since
				// after that the same index points to another scoring.
				int sid = TrialLiveWKB.competition.getScorings().get(Integer.parseInt(btnModify.getActionCommand())).getId();
				for(int i=0;i<riders.size();i++) {
					if(riders.get(i).isRatedIn(sid)) riders.get(i).removeScoring(sid);
					shorts[i] = riders.get(i).getScoringShortsStr();
				}
				DBHandler.deleteScoring(TrialLiveWKB.competition.getScorings().get(Integer.parseInt(btnModify.getActionCommand())));
				TrialLiveWKB.competition.getScorings().remove(Integer.parseInt(btnModify.getActionCommand()));
				// After removal the remaining scorings are renumbered 1..n, in the list and in the
				// database, so that ids stay consecutive and match list position plus one.
				for(int i=0;i<TrialLiveWKB.competition.getScorings().size();i++) {
					DBHandler.updateScoringId(TrialLiveWKB.competition.getScorings().get(i).getId(), i+1);
					TrialLiveWKB.competition.getScorings().get(i).setId(i+1);
				}
				for(int i=0;i<riders.size();i++) riders.get(i).setScorings(shorts[i]);
				TrialLiveWKB.configChangesPending = true;
				// Rebuilding the grid makes sure the indices in the action commands match the
				// shortened list.
				initContent();
				updateData();
			}
		});
		row++;
		
		// Scorings with no points whose short title starts with "W" get no points panel, so they
		// use one row only.
		if((scoringPoints==0)&&(scoring.getShortTitle().startsWith("W"))) {
			return row;
		}
		JLabel[] labScoringIndex = new JLabel[scoringPoints];		
		JTextField[] txtScoringPoints = new JTextField[scoringPoints];
		for(int i=0;i<txtScoringPoints.length;i++) {			
			txtScoringPoints[i] = new JTextField(Integer.toString(scoring.getScoringPoints()[i]));
			txtScoringPoints[i].setEditable(false);
			txtScoringPoints[i].setBackground(TrialLiveStyling.getDefaultBackground());
		}		
		JPanel panelPoints = new JPanel();	
		GridBagLayout gbl_panelPoints = new GridBagLayout();
		// Arrays are sized for all points plus the label column, but only indices 0 through
		// roundPoints get a 40-pixel width; the rest stay 0, and because these are minimum widths,
		// those columns still grow to fit their content.
		gbl_panelPoints.columnWidths = new int[scoringPoints+1];
		gbl_panelPoints.columnWeights = new double[scoringPoints+1];
		for(int i=0;i<=roundPoints;i++) {
			gbl_panelPoints.columnWidths[i]= 40;
			gbl_panelPoints.columnWeights[i]= 0.0;			
		}	
		gbl_panelPoints.columnWidths[0]= 100; // Wider text column on the left!		
		JLabel pointsLabel = new JLabel();
		if(scoringPoints==0)  {
			pointsLabel.setText(TrialLiveWKB.messages.getString("UIScoring.calc"));
			gbl_panelPoints.rowHeights = new int[]{20};
			gbl_panelPoints.rowWeights = new double[]{0.0};
		} else {
			pointsLabel.setText(TrialLiveWKB.messages.getString("UIScoring.rank"));
			// More points than fit in one block need a second label row and a second points row.
			if(scoringPoints>roundPoints) {
				gbl_panelPoints.rowHeights = new int[]{20, 30, 20, 30};
				gbl_panelPoints.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0};
			}
			else {
				gbl_panelPoints.rowHeights = new int[]{20, 30};
				gbl_panelPoints.rowWeights = new double[]{0.0, 0.0};
			}
		}
		panelPoints.setLayout(gbl_panelPoints);			
		
		GridBagConstraints gbc_lblPoint = new GridBagConstraints();
		gbc_lblPoint.anchor = GridBagConstraints.SOUTHWEST;
		gbc_lblPoint.insets = new Insets(0, 0, 5, 5);
		gbc_lblPoint.gridx = 0;
		gbc_lblPoint.gridy = 0;
        panelPoints.add(pointsLabel, gbc_lblPoint);
        
        GridBagConstraints gbc_txtPoints = new GridBagConstraints();
        gbc_txtPoints.anchor = GridBagConstraints.WEST;
        gbc_txtPoints.insets = new Insets(0, 0, 5, 5);
        gbc_txtPoints.gridx = 0;
        gbc_txtPoints.gridy = 1;        
        JLabel pointLabel = new JLabel(TrialLiveWKB.messages.getString("UIScoring.points"));
        if(scoringPoints>0) panelPoints.add(pointLabel, gbc_txtPoints);
		
		GridBagConstraints gbc_scoringPoints = new GridBagConstraints();
		gbc_scoringPoints.anchor = GridBagConstraints.WEST;
		gbc_scoringPoints.insets = new Insets(0, 0, 5, 5);
		// The points panel spans the title, description, short-title and icon columns of the
		// scoring grid, in the row below the scoring's main row.
		gbc_scoringPoints.gridwidth = 4;
		gbc_scoringPoints.gridx = 2;
		gbc_scoringPoints.gridy = row;
		
		gbc_lblPoint.anchor = GridBagConstraints.SOUTH;
		gbc_lblPoint.gridx = 0;
		gbc_lblPoint.gridy = 0;
		
		gbc_txtPoints.fill = GridBagConstraints.BOTH;
		gbc_txtPoints.gridx = 0;
		gbc_txtPoints.gridy = 1;        
		            		
		for(int i=0;i<labScoringIndex.length;i++) {
			// The last index label gets a plus sign, so 5 points are labelled 1, 2, 3, 4 and 5+.
			labScoringIndex[i] = new JLabel((i+1)+(i==labScoringIndex.length-1?"+":""));
            
            // At the first point past the limit, for example index 20 with the limit 20, the
            // columns restart at 0 in rows 2 and 3, and the two text labels are placed at column 0
            // there.
            if(i==roundPoints) {
           
            	gbc_lblPoint.anchor = GridBagConstraints.SOUTHWEST;
                gbc_lblPoint.gridx = 0;
                gbc_lblPoint.gridy = 2;
                
                gbc_txtPoints.gridx = 0;
                gbc_txtPoints.gridy = 3;
                            	                
                panelPoints.add(pointsLabel,gbc_lblPoint);
                
                gbc_lblPoint.anchor = GridBagConstraints.SOUTH;
                
                panelPoints.add(pointLabel,gbc_txtPoints);
            } 
            // gridx is moved forward before each add, so the first point lands in column 1, next
            // to the text column 0, in both blocks.
            gbc_lblPoint.gridx++;
            gbc_txtPoints.gridx++;
            
            panelPoints.add(labScoringIndex[i], gbc_lblPoint);
            panelPoints.add(txtScoringPoints[i], gbc_txtPoints);
		}
		panelContent.add(panelPoints, gbc_scoringPoints);
		row++;

		return row;
	}
	
	/**
	 * Maps an icon code to a resource path. Null or empty gives an empty string, which initScoring
	 * treats as no icon. Listed codes get fixed image names, "J" depends on TrialLiveWKB.language,
	 * and any other code becomes "/" plus the code plus ".png", so "X" gives "/X.png".
	 */
	String lookupSymbol(String input) {
		
		if((input==null)||(input.length()==0)) return "";
		
		switch(input) {
		case "C" :
			return "/cup.png";
		case "B" :
			return "/baby.png";
		case "G" :
			return "/girl.png";
		case "Ch" :
			return "/boy.png";
		case "T" :
			return "/teen.png";
		case "O" :
			return "/old.png";
		case "J" :
			if(TrialLiveWKB.language.equals("de")||
					TrialLiveWKB.language.equals("gsw")||
					TrialLiveWKB.language.equals("fr")||
					TrialLiveWKB.language.equals("es")) return "/j.png";
			if(TrialLiveWKB.language.equals("it")) return "/g.png";
			if(TrialLiveWKB.language.equals("fi")) return "/n.png";
			if(TrialLiveWKB.language.equals("se")||TrialLiveWKB.language.equals("no")) return "/u.png";
			if(TrialLiveWKB.language.equals("cz")) return "/m.png";
			return "/y.png";
		case "M" :
			return "/medal.png";
		}
		return "/"+input+".png";
	}

	/**
	 * Row 0 holds the column headers, so the first scoring starts at row 1. Each call to
	 * initScoring returns the row where the next scoring begins.
	 */
	void updateData() {
		
		int row = 1;		
        for (int i=0;i<TrialLiveWKB.competition.getScorings().size();i++) {
        	row = initScoring(i, TrialLiveWKB.competition.getScorings().get(i), row);       	        		
		}	
        // Sets the reserved rows that are not used to height 0. Example with 2 scorings, 8 rows:
        // the first uses rows 1 and 2, the second, a "W" scoring without points, uses row 3, so
        // row ends at 4 and rows 5 to 7, the filler row included, are set to 0.
        for(int i=row+1;i<gbl_panelContent.rowHeights.length;i++) gbl_panelContent.rowHeights[i] = 0;       
 	}
	
	void openScoringDialog(Scoring scoring) {
		
		// The window title depends on whether a scoring is passed: null means a new scoring,
		// otherwise the given one is modified.
		JFrame frameConfig = new JFrame(scoring==null?TrialLiveWKB.messages.getString("UIScoring.new"):TrialLiveWKB.messages.getString("UIScoring.modify"));
		// DISPOSE_ON_CLOSE makes closing the editor fire windowClosed, which CloseListener below
		// relies on.
		frameConfig.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        ScoringDialog newContentPane = new ScoringDialog(frameConfig,scoring);
        newContentPane.setOpaque(true);
        frameConfig.setResizable(false);
        frameConfig.setLocationRelativeTo(TrialLiveWKB.frmTrialliveWKB);
        frameConfig.setContentPane(newContentPane);
        frameConfig.setIconImage(TrialLiveWKB.img);    	        	        
        frameConfig.pack();
        frameConfig.setVisible(true);
        
        // To avoid modifying objects while running the detail dialog, we use the trick to open a modal dialog here.
        final JDialog hiddenDialogForModality = new JDialog(TrialLiveWKB.frmTrialliveWKB, true);
        class CloseListener extends WindowAdapter {
            @Override
            public void windowClosed(WindowEvent e) {
                // Closing the editor frame disposes the hidden dialog too, which lets the blocked
                // setVisible call below return.
                frameConfig.dispose();
                hiddenDialogForModality.dispose();
            }
        }
        CloseListener closeListener = new CloseListener();
        frameConfig.addWindowListener(closeListener);        
       
        // Invisible modal helper dialog to create modality for the event dialog        
        Dimension disp = new Dimension(80, 80); // Just to have something            
        hiddenDialogForModality.setMinimumSize(disp);
        hiddenDialogForModality.setSize(disp);
        hiddenDialogForModality.setMaximumSize(disp);
        // Negative coordinates, -160 by -160 for an 80-pixel dialog, place the helper outside the
        // visible screen area.
        hiddenDialogForModality.setLocation(-disp.width*2,-disp.height*2); // Somewhere better hidden
        hiddenDialogForModality.setVisible(true); 
        // Runs only after the editor has closed; removing the listener leaves no reference to this
        // call on the disposed frame.
        frameConfig.removeWindowListener(closeListener);
	}
}
