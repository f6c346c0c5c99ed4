/*
 * Builds and rebuilds the participant list tab: a table with filled rows for participants whose
 * start number is not zero. Its columns are ten fixed ones, one checkbox column per scoring, then
 * payment, club, minder, team, referer and start-time columns. Each time the panel is shown,
 * initialize recomputes the shifting column indices, fills a fixed-size table model, and restores
 * the filters, sort keys, column visibility and scroll position kept in fields; the filter and
 * sort state are static. Clicks and the space key on eligible cells go through doChange, which
 * writes the participant and syncs the cells. The text, class, club and start-number controls all
 * rebuild one combined RowFilter through getFilter and refresh participantsFiltered, which the
 * participant dialog receives.
 */
package de.bellerel.triallivewkb;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

class UIParticipantsTab {

	/**
	 * Container of the tab; its single child panelContent is thrown away and rebuilt on each
	 * initialize.
	 */
	JPanel panel;
	private static final int COL_PID=0;
	private final int COL_NO=1;
	private final int COL_NAME=2;
	private final int COL_CLASS=3;
	private int COL_U18=4;
	private final int COL_LICTYPE=5;
	private final int COL_LICENSE=6;
	private final int COL_REGISTERED=7;
	private final int COL_LICGATHERED=8;
	private final int COL_SIGNED=9;
	/**
	 * From here on the indices are recomputed in initialize as base plus scoring count, because
	 * one checkbox column per scoring sits between COL_SIGNED and COL_PAYMENT; the values written
	 * here hold only for zero scorings.
	 */
	private int COL_PAYMENT=10;
	private int COL_PAID=11;
	private int COL_PAIDLATE=12;
	private int COL_CLUB=13;
	private int COL_MINDER=14;
	private int COL_TEAM=15;
	private int COL_REFERER=16;
	private int COL_START=17;
	/**
	 * A zero entry marks a hidden column: hideColumn writes 0, while showColumn and the header
	 * mouse listener write a width. All zeros means nothing is stored yet, which makes
	 * setTableLayout fill in defaults. It is indexed by model column, so it is replaced when the
	 * scoring count changes.
	 */
	private int [] colwidths = new int [28]; // memorize column widths
	// Variablen fuer columnmanagement
	private boolean setColumVisibility = false;
	/**
	 * Scroll position saved before dialogs open, put back by setTableLayout after a rebuild or by
	 * a button handler after its dialog closes.
	 */
	private Point viewPoint = null;
	private JPanel panelContent;
	private JScrollPane scrollPane;
	private JLabel lblSearch;
	private JLabel lblClassName;
	private JLabel lblClub;
	private static JCheckBox rbValidStartNumbers;
	private static JTextField txtSearch;
	private static JComboBox<?> cbClubs;
	private static JComboBox<?> cbClassNames;
	private TableRowSorter<ParticipantTableModel> sorter;
	private JTable table;
	/**
	 * leftCols is the column just before the first checkbox column (COL_REGISTERED-1), rightCols
	 * the first column after the last scoring column (COL_PAYMENT), totalCols the model width;
	 * with two scorings they are 6, 12 and 20.
	 */
	private int leftCols;
	private int rightCols;
	private int totalCols;
	/**
	 * Scoring count of the last build, compared in initialize to decide whether colwidths still
	 * matches the column layout.
	 */
	private int scoringCnt;
	/**
	 * These static filter, sort and selection fields outlive a rebuild and are shared by every
	 * instance, so the new table, combos and checkbox can be restored from them; getFilter and the
	 * sorter listener keep them current.
	 */
	private static String searchString;
	private static String filterClass;
	private static String filterClub;
	private static boolean filterStartnumber;
	private static int sortKey;
	private static SortOrder sortOrder;
	/**
	 * Participants passing the current filters, sorted by number; rebuilt by every filter listener
	 * and handed to the participant dialog opened from a name cell.
	 */
	private static ArrayList<Participant> participantsFiltered;
	private static boolean showPayments;
	private static boolean showPaylate;
	private static boolean showReferers;
	private static boolean showStart;
	private static boolean showTeams;
	private static boolean showSigned;
	/**
	 * Row and column in view coordinates, taken on mouse press or space key; selectedRows holds a
	 * multi-row selection until doChange consumes it and replaces it with the single current row.
	 */
	private static int rowSelected;
	private static int colSelected;
	private static int [] selectedRows;	

	/**
	 * Resets the static filter and sort state to no filter, sorted by start number ascending, and
	 * creates an empty panel; the table itself is only built when the panel is shown.
	 */
	UIParticipantsTab() {
		searchString = "";
		filterClass = "";
		filterClub = "";
		filterStartnumber = false;
		participantsFiltered = new ArrayList<>();
		selectedRows = null;

		// initiale Sortierung
		sortKey = COL_NO;
		sortOrder = SortOrder.ASCENDING;

		panel = new JPanel();
		panel.addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent e) {
			}
			public void componentMoved(ComponentEvent e) {
			}
			public void componentShown(ComponentEvent e) {
				// While the application is locked, showing the tab keeps the previous table
				// instead of rebuilding it.
				if (TrialLiveWKB.isLocked())
					return;
				initialize();
			}
			public void componentHidden(ComponentEvent e) {
			}
		});
		// A single-cell grid layout makes panelContent fill the whole tab.
		panel.setLayout(new GridLayout(0, 1));
	}

	/**
	 * anfaengliche feste Tabellenspaltenbreiten
	 */
	private void setTableLayout(JTable table) {
		// Applies stored or default widths to every column, then shows or hides each one by
		// whether its stored width is zero. It runs after initialize has shifted the column
		// indices, so the defaults land on the right columns; the local scoringCnt shadows the
		// field but holds the same count.
		int scoringCnt = TrialLiveWKB.competition.getScorings().size();
		TableColumnModel cm = table.getColumnModel();
		cm.getColumn(COL_PID).setPreferredWidth(0);
		
		int ttl=0;
		for (int i=0;i<colwidths.length;i++)
			ttl+=colwidths[i];
		// The sum is zero only on the first build or after colwidths was replaced because the
		// scoring count changed.
		if (ttl==0) {
			// Spaltenweiten noch nicht definiert
			colwidths[COL_NO]=60;
			colwidths[COL_NAME]=200;
			colwidths[COL_CLASS]=100;
			colwidths[COL_U18]=30;
			colwidths[COL_LICTYPE]=160;
			colwidths[COL_LICENSE]=160;
			colwidths[COL_REGISTERED]=60;
			colwidths[COL_LICGATHERED]=60;
			colwidths[COL_SIGNED]=60;
			colwidths[COL_PAYMENT]=60;
			colwidths[COL_PAID]=60;
			colwidths[COL_PAIDLATE]=60;
			colwidths[COL_CLUB]=200;
			colwidths[COL_MINDER]=200;
			colwidths[COL_TEAM]=200;
			colwidths[COL_REFERER]=200;
			colwidths[COL_START]=100;
			// Scoring columns sit right after COL_SIGNED and take its width; with two scorings,
			// columns 10 and 11 get 60.
			for (int i=1;i<=scoringCnt;i++)
				colwidths[COL_SIGNED+i]=colwidths[COL_SIGNED];
		}
		cm.getColumn(COL_NO).setPreferredWidth(colwidths[COL_NO]);
		cm.getColumn(COL_NAME).setPreferredWidth(colwidths[COL_NAME]);
		cm.getColumn(COL_CLASS).setPreferredWidth(colwidths[COL_CLASS]);
		cm.getColumn(COL_U18).setPreferredWidth(colwidths[COL_U18]);
		cm.getColumn(COL_LICTYPE).setPreferredWidth(colwidths[COL_LICTYPE]);
		cm.getColumn(COL_LICENSE).setPreferredWidth(colwidths[COL_LICENSE]);
		cm.getColumn(COL_REGISTERED).setPreferredWidth(colwidths[COL_REGISTERED]);
		cm.getColumn(COL_LICGATHERED).setPreferredWidth(colwidths[COL_LICGATHERED]);
		cm.getColumn(COL_SIGNED).setPreferredWidth(colwidths[COL_SIGNED]);
		cm.getColumn(COL_PAYMENT).setPreferredWidth(colwidths[COL_PAYMENT]);
		cm.getColumn(COL_PAID).setPreferredWidth(colwidths[COL_PAID]);
		cm.getColumn(COL_PAIDLATE).setPreferredWidth(colwidths[COL_PAIDLATE]);
		cm.getColumn(COL_CLUB).setPreferredWidth(colwidths[COL_CLUB]);
		cm.getColumn(COL_MINDER).setPreferredWidth(colwidths[COL_MINDER]);
		cm.getColumn(COL_TEAM).setPreferredWidth(colwidths[COL_TEAM]);
		cm.getColumn(COL_REFERER).setPreferredWidth(colwidths[COL_REFERER]);
		cm.getColumn(COL_START).setPreferredWidth(colwidths[COL_START]);
		for (int i=1;i<=scoringCnt;i++)
			cm.getColumn(COL_SIGNED+i).setPreferredWidth(colwidths[COL_SIGNED]);

		// The U18 header is set again here from the adultage setting, replacing the text the model
		// built from teenLimit.
		cm.getColumn(COL_U18).setHeaderValue(String.format(TrialLiveWKB.messages.getString("UIParticipants.u18"), DBHandler.getIntSetting("adultage")));

		// showColumn sets each visible column to its type's preset width and records that width,
		// so after this loop visible columns have preset widths and colwidths mainly tells which
		// columns are hidden.
		for (int i=0;i<cm.getColumnCount();i++) {
			if (colwidths[i]==0)
				hideColumn(i);
			else
				showColumn(i);
		}

		// Restores the scroll position saved before a dialog; it stays null until one of the
		// buttons has saved it.
		if (viewPoint != null)
			scrollPane.getViewport().setViewPosition(viewPoint);
	}

	/**
	 * Rebuilds the table, then selects and scrolls to the first row whose start number equals
	 * startnumber. Row indices are view indices, so active filters and sorting decide whether and
	 * where the row is found; nothing is selected when no visible row matches.
	 */
	void initialize(int startnumber) {
		// Tabelle nach dem Aufbau zum Teilnehmer mit dieser Startnummer positionieren.
		initialize();
		for (int i = 0; i < table.getRowCount(); i++) {
			if (!Integer.valueOf(startnumber).equals(table.getValueAt(i, COL_NO)))
				continue;
			table.changeSelection(i, COL_NO, false, false);
			scrollPane.revalidate();
			Rectangle cellRect = table.getCellRect(i, 0, false);
			table.scrollRectToVisible(cellRect);
			break;
		}
	}

	/**
	 * Same as the int version, but it matches rows with start number -1 by exact name, for
	 * participants without a number; the cast expects the name cell to hold a String.
	 */
	void initialize(String participant) {
		// Tabelle nach dem Aufbau zum Teilnehmer mit Startnummer -1 und diesem Namen positionieren.
		initialize();
		for (int i = 0; i < table.getRowCount(); i++) {
			if (!Integer.valueOf(-1).equals(table.getValueAt(i, COL_NO)) || !((String)table.getValueAt(i, COL_NAME)).equals(participant))
				continue;
			table.changeSelection(i, COL_NO, false, false);
			scrollPane.revalidate();
			Rectangle cellRect = table.getCellRect(i, 0, false);
			table.scrollRectToVisible(cellRect);
			break;
		}
	}

	/**
	 * Rebuilds the whole tab from the current competition: visibility flags, filtered list, column
	 * indices, model and rows, sorter, controls and filters, then widths. Every call creates a new
	 * JTable, model, sorter and set of controls, so listeners and renderers are attached again
	 * each time.
	 */
	void initialize() {
		// Felder nur anzeigen, wenn sie wirklich benutzt wurden/vorhanden sind.
		showReferers = (!setColumVisibility && TrialLiveWKB.referers.size() > 0) || (colwidths[COL_REFERER] > 0); // Wenn es keine Referer gibt, Spalte unsichtbar.
		// Until the column dialog has been used, setColumVisibility is false and optional columns
		// appear when there is data for them: referers, day rates above 0.01, teams, start times
		// or championship ec, fms or dm, and block-registered riders. A column whose stored width
		// is nonzero is shown either way; after the dialog has been used, only the stored widths
		// decide.
		showPayments = (!setColumVisibility && (DBHandler.getFloatSetting("perDay")>0.01f || DBHandler.getFloatSetting("perDayYouth")>0.01f)) || (colwidths[COL_PAYMENT] > 0); // Wenn kein Tagessatz eingegeben, Spalte unsichtbar.
		showPaylate = showPayments && (!setColumVisibility && DBHandler.getFloatSetting("perDayLate")>0.01f) || (colwidths[COL_PAYMENT] > 0); // Wenn kein Tagessatz (nachzahlung) eingegeben, Spalte unsichtbar.
		showTeams = (!setColumVisibility && TrialLiveWKB.teams.size() > 0) || (colwidths[COL_TEAM] > 0); // Wenn keine Teams, Spalte unsichtbar.
		showStart = (!setColumVisibility && (TrialLiveWKB.competition.getParticipantMgr().hasStarttimes() || TrialLiveWKB.competition.getChampionship().equals("ec") || TrialLiveWKB.competition.getChampionship().equals("fms") || TrialLiveWKB.competition.getChampionship().equals("dm"))) || (colwidths[COL_START] > 0); // Wenn keine Starttimes, Spalte unsichtbar.
		showSigned = (!setColumVisibility && TrialLiveWKB.competition.getParticipantMgr().hasBlockregisteredRiders()) || (colwidths[COL_SIGNED] > 0); // Wenn niemand gesperrt, Spalte unsichtbar.
		
		// gefilterte Liste zuruecksetzen
		participantsFiltered.clear();
		// participantsFiltered starts as all participants, which matches a table with no filter;
		// the filter listeners narrow it later.
		participantsFiltered.addAll(TrialLiveWKB.competition.getParticipantMgr().getParticipants());
		participantsFiltered.sort(Participant.NumberComparator);

		// Discards the previous content; the controls and the table below are all new objects.
		panel.removeAll();
		panelContent = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		// Ten grid columns and four rows: row 0 is a spacer, rows 1 and 2 hold the controls, and
		// row 3 holds the scroll pane. With row weight 1 that row takes all extra height, while
		// column 7 takes the extra width.
		gbl.columnWidths = new int[]{10, 100, 150, 100, 75, 75, 150, 100, 150, 150};
		gbl.rowHeights = new int[]{10, 34, 34, 400};
		gbl.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0};
		gbl.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0};
		panelContent.setLayout(gbl);

		// Anzahl Wertungen geaendert: die gemerkten Spaltenbreiten passen nicht mehr zu den verschobenen Spalten
		if (scoringCnt != TrialLiveWKB.competition.getScorings().size())
			colwidths = new int [28];
		scoringCnt = TrialLiveWKB.competition.getScorings().size();
		
		// Shifts every column after the scoring block; with two scorings COL_PAYMENT becomes 12,
		// COL_PAID 13, COL_PAIDLATE 14, COL_CLUB 15 and COL_START 19.
		COL_PAYMENT=10+scoringCnt;
		COL_PAID=11+scoringCnt;
		COL_PAIDLATE=12+scoringCnt;
		COL_CLUB=13+scoringCnt;
		COL_MINDER=14+scoringCnt;
		COL_TEAM=15+scoringCnt;
		COL_REFERER=16+scoringCnt;
		COL_START=17+scoringCnt;

		leftCols = COL_REGISTERED-1;
		rightCols = COL_PAYMENT;
		totalCols = COL_START+1;

		ArrayList<Participant> participantList = TrialLiveWKB.competition.getParticipantMgr().getParticipants();
		// The model has one row per participant, including those skipped below for number 0, so
		// such rows stay all null at the end of the model; the renderer and the mouse handler
		// check for a null id to pass over them.
		ParticipantTableModel tm = new ParticipantTableModel(participantList.size(), totalCols, scoringCnt);
		table = new JTable(tm) {
			private static final long serialVersionUID = -2595778633735015753L;

			// Colors each cell by its column and by the participant behind the row. The branches
			// set background, and foreground where needed, explicitly, because one renderer
			// component is reused for many cells and would otherwise keep the colors of the
			// previous cell.
			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
				// hier geht es ans Eingemachte. Die Tabelle muss gestaltet werden!
				Component cc = super.prepareRenderer(renderer, row, col);
				JComponent jComponent = (JComponent)cc;
				// Leere Zeile: keine Zelle kolorieren
				if (getValueAt(row, COL_PID) == null)
					return cc;
				
				// The participant is looked up by the hidden id in column COL_PID; row is a view
				// index, which JTable.getValueAt converts to the model row.
				Participant p = TrialLiveWKB.competition.getParticipantMgr().getParticipant((Integer)getValueAt(row, COL_PID));
				if (p == null)
					return cc;
			    
					// The start number cell uses the class colors; a negative number gets a
					// foreground equal to its background, so it is drawn invisibly.
					if (col==COL_NO) {
						// replicate style for starting number
						setColor(cc,p);
						if (p.getNumber() < 0)
							cc.setForeground(cc.getBackground());
					} else if (col==COL_NAME) {
						// Farbe nach Anmeldestatus
						if ((Boolean)getValueAt(row, COL_LICGATHERED)) {
							// The name color tracks status: green with white text when licenses
							// are gathered, yellow when only registered, default otherwise.
							cc.setBackground(TrialLiveStyling.defaultGreen);
							cc.setForeground(Color.WHITE);
						}
						else {
							cc.setForeground(Color.BLACK);
							if ((Boolean)getValueAt(row, COL_REGISTERED))
								cc.setBackground(TrialLiveStyling.defaultYellow);
							else
								cc.setBackground(null);
						}
					} else if (col==COL_LICENSE || col==COL_LICTYPE) { //Lizenzfarben
						// License type and license cells turn green when the participant's license
						// is valid.
						if (p.licenseIsValid())
							cc.setBackground(TrialLiveStyling.backgroundGreen);
						else
							cc.setBackground(null);
				    } else if (col==COL_SIGNED) { // Sperren
						// Signed cell: red when the value is false, blue when true.
						if (!(Boolean)getValueAt(row, COL_SIGNED))
							cc.setBackground(TrialLiveStyling.backgroundRed);
						else
							cc.setBackground(TrialLiveStyling.backgroundBlue);
				    } else if (col == COL_PAYMENT) {
				    	// Anzeige "Gezahlt" in fett
				    	cc.setBackground(null);
						// The payment amount is bold once the paid flag is set; the font has to be
						// reset otherwise because the renderer is reused.
						if ((Boolean)getValueAt(row, COL_PAID)) 
							cc.setFont(TrialLiveStyling.defaultBoldFont);
						else
							cc.setFont(TrialLiveStyling.defaultFont);
				    } else if (col==COL_PAID || col==COL_PAIDLATE) { // separate Bezahlung_nachzahlung
						// Paid and paid-late checkboxes get the fixed blue background.
						cc.setBackground(TrialLiveStyling.backgroundBlue);
					} else if (col == COL_CLASS) {
						cc.setBackground(null);
						cc.setForeground(Color.BLACK);
						// The class cell is colored only when a class name is set and known.
						// inAgeRange returns 0 inside the class's age range; a negative value
						// gives green and a positive one red.
						String classnname = (String)getValueAt(row, COL_CLASS);
						// Klasse ueberhaupt angegeben?
						if (classnname.length() > 0) {
							// Wettbewerbsklasse ueberhaupt eingetragen? Sonst keine Farbgebung.
							CompetitionClass cc2 = TrialLiveWKB.competition.getCCManager().getCompetitionClass(classnname);
							if (cc2 != null) {
								int age = p.inAgeRange(cc2.getAgeRange());
								// 0: alles ok, passt.
								if (age != 0)
									cc.setBackground(age<0 ? TrialLiveStyling.backgroundGreen : TrialLiveStyling.backgroundRed);
							}
						}
					} else if (col > leftCols && col <= COL_SIGNED) {
						// Registered and licenses-gathered, the remaining checkbox columns before
						// the scorings, stay blue.
						cc.setBackground(TrialLiveStyling.backgroundBlue);
					} else if (col > COL_SIGNED && col < rightCols){
						// Scoring columns: the scoring is looked up by the column's header text. A
						// missing scoring, not being rated in it, or an age inside its range all
						// give blue.
						Scoring sc = TrialLiveWKB.competition.getScoring(getColumnName(col));
						if (sc == null || !p.isRatedIn(sc.getId()) || p.inAgeRange(sc.getAgeRange()) == 0)
							cc.setBackground(TrialLiveStyling.backgroundBlue);
						else  // rated in the scoring, but out of its age range
							cc.setBackground(TrialLiveStyling.backgroundRed);
					} else {
						cc.setForeground(Color.BLACK);
						cc.setBackground(null);
					}
						
					// In the selected row, the selected cell turns light gray and the other cells
					// get a 2-pixel black line above and below.
					if (this.isRowSelected(row)) {
						if(this.isColumnSelected(col))
							cc.setBackground(Color.LIGHT_GRAY);
						else
							// Hervorgehobene Zellen unten & oben mit schwarzem Strich
							jComponent.setBorder(new MatteBorder(2, 0, 2, 0, Color.BLACK));
					}
					return cc;
				}
		};
		
		// U18-Spalte zentriert darstellen
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment( SwingConstants.CENTER );
		table.getColumnModel().getColumn(COL_U18).setCellRenderer(centerRenderer);

	    // ToolTipHeader shows a scoring's full title when the pointer rests on its short column
	    // header.
	    ToolTipHeader header = new ToolTipHeader(
	        table.getColumnModel());
	    header.setToolTipStrings("");
	    table.setTableHeader(header);
		table.getTableHeader().setFont(TrialLiveStyling.defaultBoldFont);
		table.getTableHeader().setBackground(TrialLiveStyling.backgroundNone);

	    // copy renders for disabled data to colums
	    // so colouring works
		for (int c=COL_REGISTERED;c<rightCols;c++) {
			// With no column renderer set, getCellRenderer returns the default renderer for the
			// column class, Boolean for these columns, and that renderer is installed as the
			// column renderer. The row loop repeats the same assignment, and with no participants
			// nothing is installed.
			for (int r=0; r<participantList.size(); r++)
				table.getColumnModel().getColumn(c).setCellRenderer(table.getCellRenderer(r, c));
		}
		
		// After a header drag, stores the width of the column under the pointer, so colwidths
		// records user resizing; column 0 (the hidden id) and -1 (a point outside any column) are
		// skipped.
		table.getTableHeader().addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Spaltenbreite sichern
				int idx = table.columnAtPoint(e.getPoint());
				if (idx>0)
					colwidths[idx]=table.getColumnModel().getColumn(idx).getWidth();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}
		});
		
		// Spaltenbreiten nicht automatisch anpassen
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Reordering is off because the code passes model column constants to view-indexed calls
		// such as table.getValueAt, changeSelection and columnAtPoint, which only agree while the
		// columns stay in model order.
		table.getTableHeader().setReorderingAllowed(false);
		
	    // A click changes a value only when press and release land on the same cell: press records
	    // the cell, and release checks it and calls doChange.
	    table.addMouseListener(new MouseAdapter() {
	    	// Auswahl beim Druecken merken.
	        public void mousePressed(MouseEvent e) { 
	            if (table.getSelectedRowCount() > 1)
	            	// Vorherige Selektion sichern fuer "Registriert"/ "Lizenz ges."-Checkbox.
	            	selectedRows = table.getSelectedRows();
	            rowSelected = table.getSelectedRow();
	            colSelected = table.getSelectedColumn();
	        }
	        
	    	// wenn der User eine Zelle angeklickt hat, die er gerade vorher schon ausgewaehlt hatte.
	        public void mouseReleased(MouseEvent e) {
	        	// A release with no row selected, or on an empty model row, does nothing.
	        	if (rowSelected < 0 || table.getValueAt(rowSelected, COL_PID) == null)
	        		// Keine Zeile ausgewaehlt.
	            	return;
	        	
	        	// Only the name column, registered through the last scoring, paid, paid-late and
	        	// start time react; COL_SIGNED+scoringCnt is the last scoring column.
	        	if (colSelected != COL_NAME && (colSelected < COL_REGISTERED || colSelected > COL_SIGNED+scoringCnt) && colSelected != COL_PAID && colSelected != COL_PAIDLATE && colSelected != COL_START)
	        		// Nicht die richtige Spalte
	            	return;

	            int rowTmp = table.rowAtPoint(e.getPoint());
	            int colTmp = table.columnAtPoint(e.getPoint());
	            // When press and release fall on different cells, a synthetic Escape key is sent
	            // through Robot and nothing changes; if Robot cannot be created, only the stack
	            // trace is printed.
	            if (rowTmp != rowSelected || colTmp != colSelected) {
	                try {
	                	Robot robot;
						robot = new Robot();
						robot.keyPress(KeyEvent.VK_ESCAPE);
		                robot.keyRelease(KeyEvent.VK_ESCAPE);
					} catch (AWTException e1) {
						e1.printStackTrace();
					}
	                return;
	            }

	            // For editable checkbox columns chk is read from the cell as it stands after the
	            // click. Paid and paid-late are not editable in the model, so their new value is
	            // the inverse of the cell. Name and start time use false, which doChange does not
	            // read for them.
	            boolean chk = (colSelected >= COL_REGISTERED && colSelected <= COL_SIGNED+scoringCnt) ? (boolean)table.getValueAt(rowSelected, colSelected) : false ;
	            // restore check
	            if (colSelected == COL_PAID || colSelected == COL_PAIDLATE)
	            	chk = !(boolean)table.getValueAt(rowSelected, colSelected);
	            doChange(chk);
	        }
	    });
	    
	    // wenn der User Space drueckte.
	    table.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent arg0) {
			}

			@Override
			public void keyTyped(KeyEvent event) {
				// Space works on the selected cell: chk is the inverse of the cell's value for
				// checkbox columns and false for name and start time. The selection is read
				// afresh, but selectedRows is left as it is.
				if (!Character.isSpaceChar(event.getKeyChar()))
					return;
	        	rowSelected = table.getSelectedRow();
	            colSelected = table.getSelectedColumn();
	            
	        	if (colSelected != COL_NAME && (colSelected < COL_REGISTERED || colSelected > COL_SIGNED+scoringCnt) && colSelected != COL_PAID && colSelected != COL_PAIDLATE && colSelected != COL_START)
	        		// Nicht die richtige Spalte
	            	return;

	            boolean chk = false;
	            if ((colSelected >= COL_REGISTERED && colSelected <= COL_SIGNED+scoringCnt) || colSelected == COL_PAID || colSelected == COL_PAIDLATE)
	            	chk = !(boolean)table.getValueAt(rowSelected, colSelected);
	            doChange(chk);
			}
			
			@Override
			public void keyPressed(KeyEvent arg0) {
			}
		});
	    
	    // Row height is the default font size plus 8 pixels.
	    table.setRowHeight(TrialLiveStyling.defaultFont.getSize()+8);
		// The sorter is created here and set on the table after the rows are filled; RowFilterUtil
		// and ColumnFilterUtil later find it through table.getRowSorter.
		sorter = new TableRowSorter<ParticipantTableModel>(tm);
	    for (int i=0; i<participantList.size(); i++ ) {
	    	Participant p = participantList.get(i);
	    	// Participants with number 0 get no row.
	    	if (p.getNumber()==0)
	    		continue;
	    	// TableModel data
	    	Object [] tempdata = new Object[totalCols];
	    	// Values are written in column order, so this sequence must match the COL_ constants
	    	// and the model's column names; num tracks the next column.
	    	int num=0;
	    	tempdata[num++]=p.getId();
	    	tempdata[num++]=p.getNumber();
	    	tempdata[num++]=p.getName();
	    	tempdata[num++]="";
    		// The class name stays empty unless the class id is positive and known.
    		if (p.getCompetitionClass() > 0 && TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass())!=null)
    			tempdata[num-1]=TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass()).getName();
	    	tempdata[num++]= (p.isUnder18() ? "X" : "");
	    	// Bike trial competitions put the getUciId value into the license-type column,
	    	// matching the header chosen in the model.
	    	if (TrialLiveWKB.competition.isBikeTrial())
		    	tempdata[num++]=p.getUciId();
	    	else
		    	tempdata[num++]=p.getLicenseType();
	    	tempdata[num++]=p.getLicense();
	    	// Registered holds for REGISTERED and READY2GO, licenses gathered only for READY2GO.
	    	tempdata[num++]=(p.getStatus() == ParticipantStatus.REGISTERED || p.getStatus() == ParticipantStatus.READY2GO);
	    	tempdata[num++]=(p.getStatus() == ParticipantStatus.READY2GO);
	    	tempdata[num++]=p.hasSigned();
	    	for (int s=0;s<scoringCnt;s++)
    			tempdata[num+s]=p.isRatedIn(s+1);
	    	// Scoring ids are 1-based: column COL_SIGNED+1 holds isRatedIn(1).
	    	num+=scoringCnt;
	    	tempdata[num++]=p.getFees();
	    	tempdata[num++]=p.hasPaid();
	    	tempdata[num++]=p.hasPaidLate();
			tempdata[num++]=p.getClub();
			tempdata[num++]=p.getMinder();
			tempdata[num++]=p.getTeam();
			tempdata[num++]=p.getStartsFor();
			tempdata[num++]=p.getStartTime();
	    	tm.addRow(tempdata);
	    }
	    // The internal id column stays in the model for lookups but gets zero width.
	    hideColumn(0); // p.id
	    table.setRowSorter(sorter);
	    
	    // Ends a running cell edit when the table loses focus, so a checkbox edit is written
	    // before focus moves elsewhere.
	    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

	    List <RowSorter.SortKey> sortKeys 
        = new ArrayList<RowSorter.SortKey>();
	    // The primary key is the sort saved from the last build; start number ascending breaks
	    // ties.
	    sortKeys.add(new RowSorter.SortKey(sortKey, sortOrder));
	    // numerische Sortierung
	    sortKeys.add(new RowSorter.SortKey(COL_NO, SortOrder.ASCENDING));
	    sorter.setSortKeys(sortKeys);
		sorter.addRowSorterListener(new RowSorterListener() {
		    public void sorterChanged(RowSorterEvent e) {
		    	// Remembers the user's primary sort column and order for the next rebuild.
		    	sortKey = ((RowSorter.SortKey) e.getSource().getSortKeys().get(0)).getColumn();
		    	sortOrder = ((RowSorter.SortKey) e.getSource().getSortKeys().get(0)).getSortOrder();
		    }
		});		
		
        GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 5, 5);
		// Labels are right-aligned in grid column 1 (search, class) and grid column 3 (club).
		gbc.gridx = 1;
        gbc.gridy = 1;
		lblSearch = new JLabel(TrialLiveWKB.messages.getString("UIParticipants.search"));
		panelContent.add(lblSearch, gbc);
		gbc.gridx = 1;
		gbc.gridy = 2;
		lblClassName = new JLabel(TrialLiveWKB.messages.getString("UIParticipants.class"));
		panelContent.add(lblClassName, gbc);
		gbc.gridx = 3;
		lblClub = new JLabel(TrialLiveWKB.messages.getString("UIParticipants.club"));
		panelContent.add(lblClub, gbc);
		
		// Opens an empty participant dialog, with no participant and no list.
		JButton button = new JButton(TrialLiveWKB.messages.getString("UIParticipants.new")+"...");
	    GridBagConstraints gbc_button = new GridBagConstraints();
        gbc_button.fill = GridBagConstraints.BOTH;
        gbc_button.insets = new Insets(0, 0, 5, 5);
		gbc_button.gridwidth=2;
	    gbc_button.gridx = 5;
	    gbc_button.gridy = 2;
        panelContent.add(button, gbc_button);
		gbc_button.gridwidth=1;
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
        		newParticipantDialog(null, null);
			}
		});

		// Resetting the combos to their empty first item and clearing the text fires their
		// listeners, which drop those filters; the start-number checkbox is left as it is.
		final JButton bFilterReset = new JButton();
		try {
			// If the icon cannot be read, the button shows text instead and the error is logged.
			BufferedImage myImg = ImageIO.read(this.getClass().getResource("/baseline_filter_alt_off_black_24dp.png"));
			bFilterReset.setIcon(new ImageIcon(myImg));
		} catch (IOException e1) {
			bFilterReset.setText(TrialLiveWKB.messages.getString("UIParticipants.delFilter"));
			TrialLiveUtil.logError("UIEntryTab", "Fehler beim Lesen des Filter icons.", e1);
		}
		bFilterReset.setToolTipText(TrialLiveWKB.messages.getString("UIParticipants.delFilter"));
		gbc_button.gridy = 1;
		panelContent.add(bFilterReset, gbc_button);
		bFilterReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbClassNames.setSelectedIndex(0);
				cbClubs.setSelectedIndex(0);
				txtSearch.setText("");
			}
		});

		// Eye visible / not Visible
		final JButton bEyeHide = new JButton();
		try {
			BufferedImage myImg = ImageIO.read(this.getClass().getResource("/baseline_visibility_black_24dp.png"));
			bEyeHide.setIcon(new ImageIcon(myImg));
		} catch (IOException e1) {
			bEyeHide.setText(TrialLiveWKB.messages.getString("UIParticipants.viewHide"));
			TrialLiveUtil.logError("UIEntryTab", "Fehler beim Lesen des Eye icons.", e1);
		}
		bEyeHide.setToolTipText(TrialLiveWKB.messages.getString("UIParticipants.viewHide"));
		gbc_button.gridx=6;
		gbc_button.gridy = 1;
		panelContent.add(bEyeHide, gbc_button);
		bEyeHide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Once set, setColumVisibility stays true for this tab object, so later rebuilds
				// take the visibility of optional columns only from the stored widths.
				setColumVisibility=true;
				viewPoint = scrollPane.getViewport().getViewPosition();
				// Each row is a pair of model column index and 1 if the column is currently wider
				// than 0. Only the first twelve rows are filled; the rest stay {0, 0}, which
				// showColumns treats as hiding column 0, the id column that is hidden anyway.
				int [][] colsvisi = new int[20][2];
				for (int i=0; i<colsvisi.length; i++) {
					colsvisi[i][0]=0;
					colsvisi[i][1]=0;
				}
				colsvisi[0][0]=COL_U18;
				colsvisi[1][0]=COL_LICTYPE;
				colsvisi[2][0]=COL_LICENSE;
				colsvisi[3][0]=COL_SIGNED;
				colsvisi[4][0]=COL_PAYMENT;
				colsvisi[5][0]=COL_PAID;
				colsvisi[6][0]=COL_PAIDLATE;
				colsvisi[7][0]=COL_CLUB;
				colsvisi[8][0]=COL_MINDER;
				colsvisi[9][0]=COL_TEAM;
				colsvisi[10][0]=COL_REFERER;
				colsvisi[11][0]=COL_START;
				
				colsvisi[0][1]=(table.getColumnModel().getColumn(COL_U18).getWidth()>0 ? 1 : 0); 
				colsvisi[1][1]=(table.getColumnModel().getColumn(COL_LICTYPE).getWidth()>0 ? 1 : 0); 
				colsvisi[2][1]=(table.getColumnModel().getColumn(COL_LICENSE).getWidth()>0 ? 1 : 0); 
				colsvisi[3][1]=(table.getColumnModel().getColumn(COL_SIGNED).getWidth()>0 ? 1 : 0); 
				colsvisi[4][1]=(table.getColumnModel().getColumn(COL_PAYMENT).getWidth()>0 ? 1 : 0); 
				colsvisi[5][1]=(table.getColumnModel().getColumn(COL_PAID).getWidth()>0 ? 1 : 0); 
				colsvisi[6][1]=(table.getColumnModel().getColumn(COL_PAIDLATE).getWidth()>0 ? 1 : 0); 
				colsvisi[7][1]=(table.getColumnModel().getColumn(COL_CLUB).getWidth()>0 ? 1 : 0); 
				colsvisi[8][1]=(table.getColumnModel().getColumn(COL_MINDER).getWidth()>0 ? 1 : 0); 
				colsvisi[9][1]=(table.getColumnModel().getColumn(COL_TEAM).getWidth()>0 ? 1 : 0); 
				colsvisi[10][1]=(table.getColumnModel().getColumn(COL_REFERER).getWidth()>0 ? 1 : 0); 
				colsvisi[11][1]=(table.getColumnModel().getColumn(COL_START).getWidth()>0 ? 1 : 0); 
				// Dialogfenster erstellen
				showHideDialog(colsvisi);
			}
		});
		
		final JButton bExport = new JButton(TrialLiveWKB.messages.getString("UIParticipants.export"));
		bExport.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
				// When a .dsgvo marker file exists in the competition directory, exporting needs
				// the password; cancel, blank input or a wrong password ends here.
				if (new File(TrialLiveWKB.competition.getPathName() + File.separator+".dsgvo").exists()) { // Protect GDPR-privacy
	    			String pw = JOptionPane.showInputDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("PDialog.dsgvo"), TrialLiveWKB.appTitle, JOptionPane.WARNING_MESSAGE);
	    			if (pw == null || pw.isBlank() || !TrialLiveWKB.passwordOK(pw))
	    				return;
    			}
				// exportDialog blocks until its frame closes, so the scroll position is put back
				// afterwards.
				viewPoint = scrollPane.getViewport().getViewPosition();
        		exportDialog();
				scrollPane.getViewport().setViewPosition(viewPoint);
        	}
        }); 
		gbc_button.gridx=8;
		gbc_button.gridy = 1;
		panelContent.add(bExport, gbc_button);

		final JButton bStartnumbers = new JButton(TrialLiveWKB.messages.getString("STDialog.start")+"...");
		gbc_button.gridx=9;
		panelContent.add(bStartnumbers, gbc_button);

		bStartnumbers.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		viewPoint = scrollPane.getViewport().getViewPosition();
        		startTimesDialog();
				scrollPane.getViewport().setViewPosition(viewPoint);
        	}
        }); 

		final JButton bTnStatistics = new JButton(TrialLiveWKB.messages.getString("UIParticipants.btnStats"));
		bTnStatistics.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPoint = scrollPane.getViewport().getViewPosition();
				ArrayList<Scoring> scorings = TrialLiveWKB.competition.getScorings();
				// getCounts returns totals read by position: the first message value is the sum of
				// entries 0 and 1, and one count per scoring follows from index 5 on.
				int [] candidates = TrialLiveWKB.competition.getParticipantMgr().getCounts(scorings);
				StringBuilder scores = new StringBuilder("--- "+TrialLiveWKB.messages.getString("TLConfig.tabScoring")+"\n");
				for (int i=0; i<scorings.size(); i++) {
					scores.append(candidates[5+i]+" - "+scorings.get(i).getTitle()+"\n");
				}
				JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, String.format(TrialLiveWKB.messages.getString("UIParticipants.stats"),
						(candidates[0]+candidates[1]),
						candidates[1],
						candidates[2],
						candidates[3],
						candidates[4],
						candidates[0],
						scores.toString()
						), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);			
			}
		});
		gbc_button.gridx=8;
		gbc_button.gridy = 2;
		panelContent.add(bTnStatistics, gbc_button);

		final JButton bRegistration = new JButton(TrialLiveWKB.messages.getString("UIParticipants.lists"));
		gbc_button.gridx=9;
		panelContent.add(bRegistration, gbc_button);

		// Saves the scroll position so that a later rebuild can put it back.
		bRegistration.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		viewPoint = scrollPane.getViewport().getViewPosition();
        		registrationDialog();
        	}
        }); 
		
		// The search field gets a listener tied to the table's sorter, which rebuilds the combined
		// filter on every text change.
		txtSearch = RowFilterUtil.createRowFilter(table, searchString);
        GridBagConstraints gbc_txtSearch = new GridBagConstraints();
        gbc_txtSearch.fill = GridBagConstraints.BOTH;
        gbc_txtSearch.insets = new Insets(0, 0, 5, 5);
		gbc_txtSearch.gridx = 2;
        gbc_txtSearch.gridy = 1;
		panelContent.add(txtSearch, gbc_txtSearch);

		// Checkbox that limits rows to positive start numbers. If setSelected changes its state,
		// it fires the listener, which reapplies the filters; at that point getFilter still sees
		// the combo fields of the previous build, or null on the first build.
		rbValidStartNumbers = new ColumnFilterUtil().createColumnFilter(table, COL_NO, TrialLiveWKB.messages.getString("UIParticipants.valid"));
		rbValidStartNumbers.setFont(TrialLiveStyling.defaultFont);
		rbValidStartNumbers.setSelected(filterStartnumber);
		gbc_txtSearch.gridx = 4;
		panelContent.add(rbValidStartNumbers, gbc_txtSearch);
		
		// The class combo lists the sorted class names behind an empty item that means no filter;
		// selecting the saved item reapplies that filter.
		List<String> labels = TrialLiveWKB.competition.getCCManager().getSorted();
        cbClassNames = new ColumnFilterUtil().createColumnFilter(table, COL_CLASS, labels);
        cbClassNames.setBackground(Color.WHITE);
        cbClassNames.setFont(TrialLiveStyling.defaultFont);
        cbClassNames.setSelectedItem(filterClass);
		gbc_button.gridx=2;
        gbc_button.gridy = 2;
		panelContent.add(cbClassNames, gbc_button);

		// Vereine in eine eigene Liste kopieren und sortieren.
		List<String> clubs = new ArrayList<String>();
		// Copies the club list so that sorting it leaves TrialLiveWKB.clubs in its own order.
		for (int i=0; i<TrialLiveWKB.clubs.size(); i++)
			clubs.add(TrialLiveWKB.clubs.get(i));
		Collections.sort(clubs);
	    cbClubs = new ColumnFilterUtil().createColumnFilter(table, COL_CLUB, clubs);
	    cbClubs.setBackground(Color.WHITE);
	    cbClubs.setFont(TrialLiveStyling.defaultFont);
	    cbClubs.setSelectedItem(filterClub);
		gbc_button.gridx = 4;
		panelContent.add(cbClubs, gbc_button);

		// The table sits in a scroll pane spanning grid columns 1 to 9 in row 3.
		scrollPane = new JScrollPane(table);
		gbc_txtSearch.gridwidth=9;
		gbc_txtSearch.gridx = 1;
        gbc_txtSearch.gridy = 3;
		panelContent.add(scrollPane, gbc_txtSearch);

		setTableLayout(table); // GROESSENFEINSTELLUNGEN FUR TABELLE!!
		
		 // Applies the visibility flags after setTableLayout, so for these columns they take
		 // precedence over the stored widths; paid-late is shown only alongside payments.
		 if(showPayments) {
			 showColumn(COL_PAYMENT);
			 showColumn(COL_PAID);
			 if (showPaylate)
				 showColumn(COL_PAIDLATE);
			 else
				 hideColumn(COL_PAIDLATE);
		 }
		 else {
			 hideColumn(COL_PAYMENT);
			 hideColumn(COL_PAID);
			 hideColumn(COL_PAIDLATE);
		 }
		 if (showTeams)
			 showColumn(COL_TEAM);
		 else
			 hideColumn(COL_TEAM);
		 if (showReferers)
			 showColumn(COL_REFERER);
		 else
			 hideColumn(COL_REFERER);
		 if (showStart)
			 showColumn(COL_START);
		 else
			 hideColumn(COL_START);
		 if (showSigned)
			 showColumn(COL_SIGNED);
		 else
			 hideColumn(COL_SIGNED);
		
		panel.add(panelContent);
		panel.revalidate();
		panel.repaint();
	}

	/**
	 * Applies rows of {model column index, visible flag}, as built by the eye button, hiding the
	 * column on 0 and showing it otherwise.
	 */
	void showColumns(int [][] cols) {
		for (int i=0; i<cols.length; i++) {
			if (cols[i][1]==0)
				hideColumn(cols[i][0]);
			else
				showColumn(cols[i][0]);
		}
	}
	
	// Setze fuer eine oder mehrere Zellen den Status.
	private void doChange(boolean chk) {
		// Without a saved multi-row selection, only the row of the last click or key is changed.
		if (selectedRows == null) 
			selectedRows = new int[] {rowSelected};
		// Either branch ends by replacing the saved selection with the current row, so the next
		// change affects one row unless a new multi-row press happens. multiselected is true only
		// in the loop, where it skips the confirmation questions for status and scoring changes.
		if (selectedRows.length == 1) {
	    	doChange(rowSelected, colSelected, chk, false); // einzelne Zeile
            selectedRows = new int [] {rowSelected}; // reset selection
		}
		else {
			for (int i=0; i<selectedRows.length; i++)
				doChange(selectedRows[i], colSelected, chk, (selectedRows.length > 1)); // mehrere Zeilen
			selectedRows = new int [] {rowSelected}; // reset selection
		}
	}

	/**
	 * Writes one change to the participant of a view row and syncs the affected cells; chk is the
	 * new value for checkbox columns.
	 */
	private void doChange(int row2change, int col2change, boolean chk, boolean multiselected) {
    	// The participant comes from the hidden id cell of the view row.
    	Participant p = TrialLiveWKB.competition.getParticipantMgr().getParticipant((Integer) table.getValueAt(row2change, COL_PID));
		switch (col2change) {
		// Clicking a name opens the edit dialog for that participant, together with the filtered
		// list.
		case COL_NAME:
			viewPoint = scrollPane.getViewport().getViewPosition();
			newParticipantDialog(p, participantsFiltered);
			break;
		// Unchecking registration asks for confirmation when the participant already has finished
		// sections; confirm stays 0 (YES_OPTION) when no question is asked. The licenses-gathered
		// cell is cleared in the table either way.
		case COL_REGISTERED:
        	panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (chk)
				p.setStatus(ParticipantStatus.REGISTERED);
			else {
				int confirm = 0;
				if  (p.getResults() != null && p.getResults().getSectionsFinished() > 0)
					confirm = JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UIParticipants.hasResults"), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
				if (confirm == 0)
					p.setStatus(ParticipantStatus.NONE);
				table.changeSelection(row2change, col2change, false, false);
				table.requestFocus();				
			}
	    	table.setValueAt((p.getStatus() == ParticipantStatus.REGISTERED || p.getStatus() == ParticipantStatus.READY2GO), row2change, COL_REGISTERED);
	    	table.setValueAt(false, row2change, COL_LICGATHERED);
        	panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			break;
		// Unchecking licenses-gathered drops the status back to REGISTERED. With several rows this
		// happens without asking; with one row it asks first when finished sections exist. Both
		// status cells are then rewritten from the resulting status.
		case COL_LICGATHERED:
        	panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (chk)
				p.setStatus(ParticipantStatus.READY2GO);
			else {
				if (multiselected)
					// Go back to already registered
					p.setStatus(ParticipantStatus.REGISTERED);
				else {
					// Confirm when selected single field.
					int confirm = 0;
					if  (p.getResults() != null && p.getResults().getSectionsFinished() > 0)
						// Ask user if there are more than 0 finished sections
						confirm = JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UIParticipants.hasResults"), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
					if (confirm == 0)
						p.setStatus(ParticipantStatus.REGISTERED);
				}
				table.changeSelection(row2change, col2change, false, false);
				table.requestFocus();
			}
	    	table.setValueAt((p.getStatus() == ParticipantStatus.REGISTERED || p.getStatus() == ParticipantStatus.READY2GO), row2change, COL_REGISTERED);
	    	table.setValueAt((p.getStatus() == ParticipantStatus.READY2GO), row2change, COL_LICGATHERED);
        	panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			break;
		case COL_SIGNED:
			// Block registration stays set once set, because it is ORed with chk; the signed flag
			// simply follows chk.
			p.setBlockRegistered(p.hasBlockRegistered() || chk);
			p.setHasSigned(chk);
			break;
		default:
			// COL_PAID and the later indices are not compile-time constants, since initialize
			// reassigns them, so they cannot be case labels and are matched by if statements here.
			if (col2change == COL_PAID) {
	        	p.setHasPaid(chk);
	        	table.setValueAt(chk, row2change, col2change);
	        	table.setValueAt(chk, row2change, COL_PAID);
	        	// The payment column shows the payment text while the participant has paid, and
	        	// the fee otherwise.
	        	table.setValueAt(chk ? p.getPaymentText() : p.getFees(), row2change, COL_PAYMENT);
				break;
			}
			// Paid late also ticks the paid cell in the table, without calling setHasPaid on the
			// participant.
			if (col2change == COL_PAIDLATE) {
	        	p.setPaidLate(chk);
	        	table.setValueAt(chk, row2change, col2change);
	        	table.setValueAt(chk ? p.getPaymentText() : p.getFees(), row2change, COL_PAYMENT);
	        	table.setValueAt(chk, row2change, COL_PAID);
	        	table.setValueAt(chk, row2change, COL_PAIDLATE);
				break;
			}
			// Start time edit: cancel leaves the time unchanged and an empty answer clears it.
			// Anything else must be H:MM or HH:MM with optional seconds, using '.' or ':' as
			// separators.
			if (col2change == COL_START) {
				Object ans = JOptionPane.showInputDialog(panel, TrialLiveWKB.messages.getString("CCDialog.startTime"),
					TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE, null, null, p.getStartTime());
				if (ans == null) {
					selectedRows = new int [] {rowSelected}; // reset selection
					return;
				}
				if (ans.equals("")) {
					p.setStartTime("");
					table.setValueAt("", row2change, COL_START);
					return;
				}
				String time = (String)ans;
				if (!time.isBlank() && !time.matches("^([01]?[0-9]|2[0-3])([.:][0-5][0-9])([.:][0-5][0-9])?$")) {
					JOptionPane.showMessageDialog(panel, TrialLiveWKB.messages.getString("UIParticipants.startTime"), 
						TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Normalizes to HH:MM:SS: '9.30' becomes '9:30', then '9:30:00' since it has one
				// colon, then '09:30:00' because its second character is a colon.
				String tmpt = time.replace(".", ":");
				if (tmpt.length() > 0 && tmpt.indexOf(":") == tmpt.lastIndexOf(":"))
					tmpt += ":00";
				if (tmpt.charAt(1) == ':')
					tmpt = "0"+tmpt;
				// An unchanged time skips storage, the server update and the timetable.
				if (p.getStartTime().equals(tmpt))
					// unveraendert
					return;
				p.setStartTime(tmpt);
				table.setValueAt(tmpt, row2change, col2change);
				// In online mode the new time is posted to the server with class, number, time and
				// key. A negative result logs an error for that start number; otherwise the
				// transfer counter is updated.
				if (TrialLiveWKB.isOnline) {
					// Online an Server senden
					String output = "c="+p.getCompetitionClass()+
							"&id="+p.getNumber()+
							"&stt="+tmpt+
							"&k="+TrialLiveWKB.encodedKey;
					long transfered = TrialLiveUtil.sendHttpPost("drv.php", TrialLiveWKB.url, output, TrialLiveWKB.debugTransfer);
					if (transfered < 0) {
						String errorString = String.format(TrialLiveWKB.messages.getString("Participant.errStatus"), p.getNumber());
						TrialLiveWKB.competitionTab.addInfo(errorString);
						TrialLiveUtil.writeLog("UIParticipantsTab", errorString);
					}
					else
						TrialLiveWKB.updateTransfer(transfered);
				}
				// The timetable JSON is regenerated after every stored start time change.
				TrialLiveWKB.competition.getParticipantMgr().generateTimetableJSON(TrialLiveWKB.competition);
	        	table.changeSelection(row2change, col2change, false, false);
	        	table.requestFocus();
				break;
			}
			// Scoring columns map to scoring id col2change-COL_SIGNED, so column COL_SIGNED+1 is
			// scoring 1. For a single row the user confirms first; the answer No (1) writes the
			// old value back into the cell and stops.
			if (col2change > COL_SIGNED && col2change <= COL_SIGNED+scoringCnt) {
				// Confirm upon changing scoring
				if (!multiselected &&
					JOptionPane.showConfirmDialog(panel,
						chk ? TrialLiveWKB.messages.getString("UIParticipants.setScoring") : TrialLiveWKB.messages.getString("UIParticipants.unsetScoring"),
						TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == 1) {
					// Rollback selection
					table.setValueAt(!chk, row2change, col2change);
					table.changeSelection(row2change, col2change, false, false);
					table.requestFocus();
					return;
				}
				
				// Change scoring.
				panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				if (chk)
					p.setScoring(col2change-COL_SIGNED);
				else
					p.removeScoring(col2change-COL_SIGNED);
				table.setValueAt(chk, row2change, col2change);
				table.changeSelection(row2change, col2change, false, false);
				table.requestFocus();
	        	panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			break;
		}
	}

	/**
	 * Table header whose tooltip is the full title of a scoring column.
	 */
	class ToolTipHeader extends JTableHeader {
		  private static final long serialVersionUID = -907031003739163305L;
		String toolTip;

		  public ToolTipHeader(TableColumnModel cm) {
		    super(cm);
		  }

		  @Override
		public String getToolTipText(MouseEvent event) {
		    int index = columnAtPoint(event.getPoint());
		    // The hovered view column is converted to a model index, and scoring columns map to
		    // list positions from 0: with COL_SIGNED at 9, column 10 reads scorings.get(0). Any
		    // other column or an empty title falls back to the header's own tooltip.
		    int realIndex = getTable().convertColumnIndexToModel(index);
			String result = "";
		    try {
		    	if (realIndex > COL_SIGNED && realIndex < COL_PAYMENT) 
				    result = TrialLiveWKB.competition.getScorings().get(realIndex-COL_SIGNED-1).getTitle();
		    } catch (NullPointerException | ArrayIndexOutOfBoundsException ne) {
		    	result = "";
		    }
		    if (result.length() < 1)
		    	result = super.getToolTipText(event);
		    return result;
		  }

		  public void setToolTipStrings(String toolTip) {
		    this.toolTip = toolTip;
		  }
	}

    /**
     * Builds the free-text search field and ties it to the table's TableRowSorter.
     */
    static class RowFilterUtil {

        @SuppressWarnings({ "unchecked", "rawtypes" })
		public static JTextField createRowFilter(final JTable table, String pattern) {
            // Uses the table's sorter, creating one when none is set; any sorter other than a
            // TableRowSorter is rejected with a RuntimeException. initialize sets its sorter
            // first, so that sorter is the one used.
            RowSorter<?> rowSorter = table.getRowSorter();
            if (rowSorter == null) {
                table.setAutoCreateRowSorter(true);
                rowSorter = table.getRowSorter();
            }
            final TableRowSorter<ParticipantTableModel> tableRowSorter = rowSorter instanceof TableRowSorter ? (TableRowSorter<ParticipantTableModel>) rowSorter : null;

            if (tableRowSorter == null) {
                throw new RuntimeException("Cannot find appropriate rowSorter: " + rowSorter);
            }
            final JTextField pf = new JTextField(pattern);
            // Entering the search field resets the class and club combos to their empty item,
            // which removes those filters; the combos have to exist by then, which holds once
            // initialize has finished.
            pf.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
				}

				@Override
				public void focusGained(FocusEvent e) {
	                cbClubs.setSelectedIndex(0);
	                cbClassNames.setSelectedIndex(0);
				}
            	
            });
            pf.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    update(e);
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    update(e);
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    update(e);
                }

                // Rebuilds the combined filter from all controls, applies it, and recomputes
                // participantsFiltered from the rows still visible, looked up by id. With no
                // active filter it takes every participant, and either way the list ends sorted by
                // number.
                private void update(DocumentEvent e) {
    	            List<RowFilter<Object, Object>> filters = getFilter();
    	            ParticipantManager pmgr = TrialLiveWKB.competition.getParticipantMgr();
    	            participantsFiltered.clear();
                	// Daten an RowSorter weiterleiten
    				if (filters.size() != 0) {
                        tableRowSorter.setRowFilter(RowFilter.andFilter(filters));
                		// Daten filtern fuer Export/Statistik, ParticipatDialog...
            			for (int vi=0; vi<table.getRowCount(); vi++) {
            			    // table.getRowCount and getValueAt work on the filtered view, so only
            			    // visible rows are collected; a null participant is left out.
            			    Participant p = pmgr.getParticipant((Integer)table.getValueAt(vi, COL_PID));
            			    if (p != null)
            			    	participantsFiltered.add(p);
            			}
    				}
    				else {
    					tableRowSorter.setRowFilter(null);
    					// Nix gefiltert, also alle Teilnehmer
    	            	participantsFiltered.addAll(pmgr.getParticipants());
    				}
    				participantsFiltered.sort(Participant.NumberComparator);
                }

            });
            return pf;
        }
    }
    
    /**
     * Collects one RowFilter per active control, which the callers combine with andFilter, and
     * saves the control states in the static fields for the next rebuild.
     */
    private static List<RowFilter<Object, Object>> getFilter() {
        List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object, Object>>();
        // The search text is a case-insensitive, Unicode-aware regular expression matched against
        // every column, so characters like '.' act as patterns. The club filter has no column
        // index, so a row passes when any of its cells equals the club name. The class and
        // start-number filters look only at columns 3 and 1, which equal COL_CLASS and COL_NO;
        // '^[1-9]\d*$' drops 0 and negatives like -1.
        if (txtSearch.getText().trim().length() > 0)
        	filters.add(RowFilter.regexFilter("(?iu)" + txtSearch.getText().trim()));
        // cbClubs combo;
		if (cbClubs != null && cbClubs.getSelectedIndex()>0)
	        filters.add(RowFilter.regexFilter("^" + Pattern.quote(cbClubs.getSelectedItem().toString()) + "$"));
        // Spalte 3: Klasse
        if (cbClassNames != null && cbClassNames.getSelectedIndex()>0)
	        filters.add(RowFilter.regexFilter("^" + Pattern.quote(cbClassNames.getSelectedItem().toString()) + "$", 3));
        // Spalte 1: Startnummer
        if (rbValidStartNumbers.isSelected())
	        filters.add(RowFilter.regexFilter("^[1-9]\\d*$", 1));

	    // Saves the current control states so that the next build can restore them; a null combo
	    // saves an empty string.
	    filterClass = (cbClassNames == null ? "" : (String) cbClassNames.getSelectedItem());
	    filterClub = (cbClubs == null ? "" : (String) cbClubs.getSelectedItem());
	    filterStartnumber = rbValidStartNumbers.isSelected();
	    
        return filters;
    }
	 
    /**
     * Blocks the caller until the given frame is closed. A modal 80x80 dialog is shown off-screen
     * at (-160, -160), and its setVisible returns only after the close listener disposes it. The
     * listener runs on the frame's windowClosed, which fires once DISPOSE_ON_CLOSE has disposed
     * the frame, and it is removed once the wait is over.
     */
    private void modal(final JFrame outer) {
		// modal
		final JDialog dlg = new JDialog(TrialLiveWKB.frmTrialliveWKB, true); // modal

		final class CloseListener extends WindowAdapter {
			@Override
			public void windowClosed(WindowEvent arg0) {
				outer.dispose();
				dlg.dispose();
			}
		}
		CloseListener closeListener = new CloseListener();
		outer.addWindowListener(closeListener); 
		
		Dimension dim = new Dimension(80,80);
		dlg.setMinimumSize(dim);
		dlg.setSize(dim);
		dlg.setMaximumSize(dim);
		dlg.setLocation(-dim.width*2, -dim.height*2);
		dlg.setVisible(true); // modal waiting for extramural window to complete
		outer.removeWindowListener(closeListener);
    }
    
    /**
     * Opens the participant editor in its own frame: a null participant means a new one, and onlyp
     * passes the filtered list. The frame is excluded from application modality so that it stays
     * usable while modal blocks the caller.
     */
    void newParticipantDialog(Participant startwithp, ArrayList<Participant> onlyp) {
		JFrame frame = new JFrame(startwithp == null ? TrialLiveWKB.messages.getString("UIParticipants.new") : TrialLiveWKB.messages.getString("UIParticipants.modify"));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		ParticipantDialog newContentPane = new ParticipantDialog(frame, startwithp, onlyp);
	    frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		frame.setAlwaysOnTop (true);
		newContentPane.setOpaque(true); //content panes must be opaque
		frame.setResizable(true);
        frame.setLocation(100, 100);
		frame.setIconImage(TrialLiveWKB.img);
		frame.pack();
		frame.setVisible(true);
		modal(frame);
    }
    
    /**
     * Opens the start-times dialog centered on the main window and blocks until it closes; the
     * next three dialog methods follow the same steps.
     */
    private void startTimesDialog() {
		JFrame frame = new JFrame(TrialLiveWKB.appTitle);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		StartTimesDialog newContentPane = new StartTimesDialog(frame);
		newContentPane.setOpaque(true); //content panes must be opaque
		frame.setResizable(false);
		frame.setLocationRelativeTo(TrialLiveWKB.frmTrialliveWKB);
		frame.setContentPane(newContentPane);
		frame.setIconImage(TrialLiveWKB.img);
		frame.pack();
		frame.setVisible(true);
		modal(frame);
    }

    /**
     * The dialog receives this tab and the column pairs built by the eye button.
     */
    private void showHideDialog(int [][] cols) {
		JFrame frame = new JFrame(TrialLiveWKB.appTitle);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		FieldVisibilityDialog newContentPane = new FieldVisibilityDialog(frame, this, cols);
		newContentPane.setOpaque(true); //content panes must be opaque
		frame.setResizable(false);
		frame.setLocationRelativeTo(TrialLiveWKB.frmTrialliveWKB);
		frame.setContentPane(newContentPane);
		frame.setIconImage(TrialLiveWKB.img);
		frame.pack();
		frame.setVisible(true);
		modal(frame);
    }

    private void registrationDialog() {
		JFrame frame = new JFrame(TrialLiveWKB.appTitle);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		RegistrationDialog newContentPane = new RegistrationDialog(frame);
		newContentPane.setOpaque(true); //content panes must be opaque
		frame.setResizable(false);
		frame.setLocationRelativeTo(TrialLiveWKB.frmTrialliveWKB);
		frame.setContentPane(newContentPane);
		frame.setIconImage(TrialLiveWKB.img);
		frame.pack();
		frame.setVisible(true);
		modal(frame);
    }

    private void exportDialog() {
		JFrame frame = new JFrame(TrialLiveWKB.appTitle);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		ExportDialog newContentPane = new ExportDialog(frame);
		newContentPane.setOpaque(true); //content panes must be opaque
		frame.setResizable(false);
		frame.setLocationRelativeTo(TrialLiveWKB.frmTrialliveWKB);
		frame.setContentPane(newContentPane);
		frame.setIconImage(TrialLiveWKB.img);
		frame.pack();
		frame.setVisible(true);
		modal(frame);
    }
    
    /**
     * Class-based colors for a start number cell. No class gives default colors, and a class with
     * color 'bw' gets a bold font. In championship 'sc', classes with short name 'Ma' or 'Ho' take
     * the color from getMasterColor for positive numbers; all others take the class colors.
     */
    private void setColor(Component comp, Participant p) {
	    CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass());
	    if (cc == null) {
	        comp.setBackground(TrialLiveStyling.getDefaultBackground());
	    	comp.setForeground(Color.black);
	    } else {
	    	if (cc.getColor().equals("bw"))
	    		comp.setFont(TrialLiveStyling.defaultBoldFont);
	    	if (p.getNumber() > 0 && TrialLiveWKB.competition.getChampionship().equals("sc") && (cc.getShortName().equals("Ma") || cc.getShortName().equals("Ho"))) {
				String mc = cc.getMasterColor(p.getNumber());
				comp.setBackground(TrialLiveStyling.getColorCode(mc.toLowerCase())); 
	    		comp.setForeground(cc.getFGColorCode(mc));
	    	} else {
	    		comp.setBackground(cc.getColorCode());
	    		comp.setForeground(cc.getFGColorCode());
	    	}
	    }
	}
	
	// View aufraeumen
	// feste Spaltenbreite mir Min-, Max- und Preferred-Breite
	private void hideColumn(int tc) {
		// Hiding sets minimum, maximum and preferred width to 0 and records 0 in colwidths, which
		// is how the hidden state is remembered across rebuilds.
		colwidths[tc]=0;
		TableColumn column = table.getColumnModel().getColumn(tc);
		column.setMinWidth(0);
		column.setMaxWidth(0);
		column.setPreferredWidth(0);
		column.setResizable(false); // unresizeable, keine aufregung
	}
	
	// Sonderfaelle behandeln
	private void showColumn(int tc) {
		TableColumn column = table.getColumnModel().getColumn(tc);
		// Width presets by column type; each records its preferred width in colwidths, so the
		// entry becomes nonzero and the column counts as shown. Only U18 sets a minimum width
		// here.
		if (tc==COL_REFERER || tc==COL_TEAM || tc==COL_MINDER || tc==COL_CLUB || tc==COL_NAME) {
			colwidths[tc]=200;
			column.setMaxWidth(400);
			column.setPreferredWidth(200);
		}
		else if (tc==COL_LICTYPE || tc==COL_LICENSE) {
			colwidths[tc]=160;
			column.setMaxWidth(300);
			column.setPreferredWidth(160);
		}
		else if (tc==COL_START || tc==COL_CLASS) {
			colwidths[tc]=100;
			column.setMaxWidth(200);
			column.setPreferredWidth(100);
		}
		else if (tc==COL_U18) {
			colwidths[tc]=30;
			column.setMinWidth(30);
			column.setMaxWidth(60);
			column.setPreferredWidth(colwidths[tc]);
		}
		else {
			// Breiten der Spalte "Registriert" uebernehmen
			TableColumn src = table.getColumnModel().getColumn(COL_REGISTERED);
			// Other columns, such as the checkboxes and payment, copy COL_REGISTERED's limits and
			// current width and store its minimum width in colwidths.
			column.setMinWidth(src.getMinWidth());
			column.setMaxWidth(src.getMaxWidth());
			column.setPreferredWidth(src.getWidth());
			colwidths[tc]=src.getMinWidth();
		}
		column.setResizable(true);
	}
	
    /**
     * Builds the class and club combos and the start-number checkbox; every listener reruns
     * getFilter, applies the result and refreshes participantsFiltered, as the search field does.
     */
    class ColumnFilterUtil {

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public JComboBox<?> createColumnFilter(final JTable table, int column, List<String> items) {
            // Same sorter lookup as in RowFilterUtil.
            RowSorter<?> rowSorter = table.getRowSorter();
            if (rowSorter == null) {
                table.setAutoCreateRowSorter(true);
                rowSorter = table.getRowSorter();
            }
            final TableRowSorter<ParticipantTableModel> tableRowSorter = rowSorter instanceof TableRowSorter ? (TableRowSorter<ParticipantTableModel>) rowSorter : null;

            if (tableRowSorter == null) {
                throw new RuntimeException("Cannot find appropriate rowSorter: " + rowSorter);
            }
            // The first item is empty and stands for no filter, since getFilter filters only on an
            // index above 0.
            final JComboBox<Object> filter = new JComboBox<Object>();
			// Kein Filter
			filter.addItem("");
            for (int i=0; i<items.size(); i++ ) {
                filter.addItem(items.get(i));
                // An ItemListener is added for each list item; each one runs the same update on a
                // selection change.
                filter.addItemListener(new ItemListener() {

					public void itemStateChanged(ItemEvent e) {
	    	            List<RowFilter<Object, Object>> filters = getFilter();
	    	            ParticipantManager pmgr = TrialLiveWKB.competition.getParticipantMgr();
	    	            participantsFiltered.clear();
	                	// Daten an RowSorter weiterleiten
	    				if (filters.size() != 0) {
	                        tableRowSorter.setRowFilter(RowFilter.andFilter(filters));
	                		// Daten filtern fuer Export/Statistik, ParticipatDialog...
	            			participantsFiltered.clear();
	        				for (int vi=0; vi<table.getRowCount(); vi++) {
	        				    Participant p = pmgr.getParticipant((Integer)table.getValueAt(vi, COL_PID));
	        				    if (p != null)
	        				    	participantsFiltered.add(p);
	        				}
	    				}
	    				else {
	    					tableRowSorter.setRowFilter(null);
	    					// Nix gefiltert, also alle Teilnehmer
	    	            	participantsFiltered.addAll(pmgr.getParticipants());
	    				}
	    				participantsFiltered.sort(Participant.NumberComparator);
					}
                	
                });
            }
            return filter;
		}
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public JCheckBox createColumnFilter(final JTable table, int column, String text) {
            RowSorter<?> rowSorter = table.getRowSorter();
            if (rowSorter == null) {
                table.setAutoCreateRowSorter(true);
                rowSorter = table.getRowSorter();
            }
            final TableRowSorter<ParticipantTableModel> tableRowSorter = rowSorter instanceof TableRowSorter ? (TableRowSorter<ParticipantTableModel>) rowSorter : null;

            if (tableRowSorter == null) {
                throw new RuntimeException("Cannot find appropriate rowSorter: " + rowSorter);
            }
            // Runs the shared update whenever the checkbox is ticked or cleared; its state reaches
            // the filter through getFilter.
            final JCheckBox filter = new JCheckBox(text);
            filter.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
    	            List<RowFilter<Object, Object>> filters = getFilter();
    	            ParticipantManager pmgr = TrialLiveWKB.competition.getParticipantMgr();
    	            participantsFiltered.clear();
                	// Daten an RowSorter weiterleiten
    				if (filters.size() != 0) {
                        tableRowSorter.setRowFilter(RowFilter.andFilter(filters));
                		// Daten filtern fuer Export/Statistik, ParticipatDialog...
            			participantsFiltered.clear();
        				for (int vi=0; vi<table.getRowCount(); vi++) {
        				    Participant p = pmgr.getParticipant((Integer)table.getValueAt(vi, COL_PID));
        				    if (p != null)
        				    	participantsFiltered.add(p);
        				}
    				}
    				else {
    					tableRowSorter.setRowFilter(null);
    					// Nix gefiltert, also alle Teilnehmer
    	            	participantsFiltered.addAll(pmgr.getParticipants());
    				}
    				participantsFiltered.sort(Participant.NumberComparator);
				}
            	
            });
            return filter;
		}
    }
    
	/**
	 * Fixed-size model: all rows are allocated up front and filled in turn by addRow, and unused
	 * rows stay null.
	 */
	class ParticipantTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 409599374997698581L;
		private String[] columnNames;
		private Object[][] data;
		private int lastRow;
		 
		/**
		 * Column names follow the order of the COL_ constants. Scoring names start at index 10,
		 * and everything after them is written at its base position plus scoringCnt, so with two
		 * scorings payment lands at 12.
		 */
		public ParticipantTableModel(int rows, int width, int scoringCnt) {
			columnNames = new String[width];
			data = new Object[rows][width];
			lastRow = -1;
			
			int col=0;
			columnNames[col++] = TrialLiveWKB.messages.getString("UIParticipants.id");
			columnNames[col++] = TrialLiveWKB.messages.getString("PDFGenerator.no");
			columnNames[col++] = TrialLiveWKB.messages.getString("UIParticipants.name");
			columnNames[col++] = TrialLiveWKB.messages.getString("UIParticipants.class");
			columnNames[col++] = String.format(TrialLiveWKB.messages.getString("UIParticipants.u18"), TrialLiveWKB.teenLimit);
			if (TrialLiveWKB.competition.isBikeTrial())
				columnNames[col++] = TrialLiveWKB.messages.getString("UIParticipants.uciid"); // uciid
			else
				columnNames[col++] = TrialLiveWKB.messages.getString("UIParticipants.licenseType"); // lizenzart
			columnNames[col++] =  TrialLiveWKB.messages.getString("UIParticipants.license");
			columnNames[col++] = TrialLiveWKB.messages.getString("UIParticipants.registration");
			columnNames[col++] = TrialLiveWKB.messages.getString("UIParticipants.licGathered"); // Lizenzen gesammelt
			columnNames[col++] = TrialLiveWKB.messages.getString("PDialog.signed");
			for (int i=0;i<scoringCnt;i++) {
				String ct = TrialLiveWKB.competition.getScoring(i).getShortTitle();
				// A scoring short title loses a leading 'W' and is upper-cased; the renderer looks
				// scorings up by this header text.
				if (ct.startsWith("W"))
					ct = ct.substring(1);
				columnNames[col+i] = ct.toUpperCase();
			}
			columnNames[col++ + scoringCnt] =  TrialLiveWKB.messages.getString("UIParticipants.payment");
			columnNames[col++ + scoringCnt] = TrialLiveWKB.messages.getString("UIParticipants.paid"); // gezahlt
			columnNames[col++ + scoringCnt] = TrialLiveWKB.messages.getString("UIParticipants.paidlate"); //  +spaet
			columnNames[col++ + scoringCnt] = TrialLiveWKB.messages.getString("UIParticipants.club");
			columnNames[col++ + scoringCnt] = TrialLiveWKB.messages.getString("PDialog.minder"); 
			columnNames[col++ + scoringCnt] = TrialLiveWKB.messages.getString("PDialog.team"); 
			columnNames[col++ + scoringCnt] = TrialLiveWKB.competition.isBikeTrial() ? TrialLiveWKB.messages.getString("UIParticipants.ca") : TrialLiveWKB.messages.getString("PDialog.referrer");
			columnNames[col + scoringCnt] = TrialLiveWKB.messages.getString("STDialog.start"); //  Startzeit
		}
		
		@Override
		 public Class<?> getColumnClass(int columnIndex) {
		    // Columns 0 and 1 (id and start number) are Integer, so the number sorts numerically.
		    // Registered through the last scoring, plus paid and paid-late, are Boolean and render
		    // as checkboxes; the rest are String.
		    if (columnIndex <= COL_NO)
		      return Integer.class;
		    else if ((columnIndex > leftCols && columnIndex < rightCols) || columnIndex==COL_PAID || columnIndex==COL_PAIDLATE)
		      return Boolean.class;
		    else
			      return String.class;
		}
		
		@Override
	    public int getColumnCount() {
	        return columnNames == null ? 0 : columnNames.length;
	    }
	 
		/**
		 * Writes the next free row; more calls than the row count given to the constructor would
		 * index past the array.
		 */
		public void addRow(Object [] vals) {
			lastRow++;
			for (int i=0;i<vals.length;i++)
				data[lastRow][i] = vals[i];
		}
		
		/**
		 * Counts all allocated rows, including unfilled ones.
		 */
		public int getRowCount() {
	        return data.length;
	    }
	 
	    @Override
	    public String getColumnName(int col) {
	        return columnNames[col];
	    }
	 
	    @Override
	    public Object getValueAt(int row, int col) {
	        return data[row][col];
	    }
		
	    /**
	     * Only registered through the last scoring are editable, so the Boolean editor changes
	     * them directly; paid, paid-late, name and start time change only through doChange.
	     */
	    @Override
	    public boolean isCellEditable(int row, int column) {
	    	// nur die Checkbox-Spalten sind editierbar
	    	if (column > leftCols && column < rightCols)
	    		return true;
	    	return false;
	    }

	    @Override
	    public void setValueAt(Object value, int row, int col) {
	        // Firing a row update makes the table repaint the whole row, so colors that depend on
	        // other cells, such as the name color after a status change, are refreshed.
	        data[row][col] = value;
	        fireTableRowsUpdated(row, row);
	    }
	}
	
}
