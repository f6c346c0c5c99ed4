/*
 * Builds a PDF of tally sheets, one or more A4 pages per section, with a row of point boxes for
 * each lap beside each participant's start number. The constructor sets up the fonts and the point
 * values: 0,1,2,3,5,10, or seven steps of ten for type bt. It also finds the highest lap count
 * over all classes. initialize must then run, because it points the pdf field at this object.
 * createDocument then walks the sections, collects participants by status and hands each non-empty
 * list to createPrickList, which lays out rows in columns of 66 and calls createPageHeader at
 * every page start; the file is then written to the report folder and opened in the desktop
 * viewer.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

import net.sourceforge.fpdf.java.Alignment;
import net.sourceforge.fpdf.java.Borders;
import net.sourceforge.fpdf.java.Coordinate;
import net.sourceforge.fpdf.java.FPDF;
import net.sourceforge.fpdf.java.FontStyle;
import net.sourceforge.fpdf.java.Format;
import net.sourceforge.fpdf.java.Orientation;
import net.sourceforge.fpdf.java.Position;

/**
 * Streichlisten je Abschnitt als PDF
 */
class PDFSectionsStamp extends FPDF{

	/**
	 * Alias of this, set only by initialize; createDocument, createPageHeader and createPrickList
	 * draw through it, so calling them before initialize dereferences null.
	 */
	PDFSectionsStamp pdf;
	private static final Borders noBorders = new Borders(false, false, false, false);
	private static final Borders bordersR = new Borders(false, false, true, false);
	private static final Borders bordersB = new Borders(false, false, false, true);
	private static final Borders bordersT = new Borders(false, true, false, false);
	private static final Borders bordersTL = new Borders(true, true, false, false);
	private static final Borders bordersTLR = new Borders(true, true, true, false);
	private static final boolean noFill = false;
	private static final boolean fill = true;
	private String font;
	private float fs = 10;
	private Set<FontStyle> bold;
	private Competition competition;  // vom Hauptfenster
	private int thisYear;
	private String kStr;
	private String keyword;
	private final int a4h = 297;  // mm
	private final int a4w = 210;
	private final int margin = 10;
	private float wNr = 12;	    // Breite Startnummer-Zelle
	/**
	 * Only a factor: createPrickList divides by it and multiplies back, so the point cell width w1
	 * does not depend on it.
	 */
	private float wPoints = 5;	// Breite Punkte-Zelle
	private final float h1 = 4; // Höhe 1 Zeile
	private Frame parent;       // Eltern-Frame für Dialoge
	private int maxLaps;        // maximale Rundenzahl in Streichliste
	/**
	 * Must equal numarray.length, because widths are computed from count while cells are drawn
	 * once per numarray entry.
	 */
	private int count;          // Zähler für die unterschiedlichen Punktestriche
	private int[] numarray; 	// Punktewerte der Striche


	/**
	 * Konstruktor
	 */
	PDFSectionsStamp(Frame parent) {
		// jetzt einfach A4
		super(Orientation.PORTRAIT, 2.8346457f, Format.A4);  // 72 dpi für Schriftarten
		this.parent = parent;
		font = "DejaVuSans";
		setFontPath(TrialLiveWKB.appDir+"/fonts/");
		addFont(font, "", "DejaVuSans.ttf", true);
		addFont(font, "B", "DejaVuSans-Bold.ttf", true);
		competition = TrialLiveWKB.competition;
		thisYear = Calendar.getInstance().get(Calendar.YEAR);
		kStr = "";
		keyword = "";
		count = 6;
		// normales Zählen
		numarray = new int[]
				{ 0, 1, 2, 3, 5, 10 };
		// Titel abhängig von der Wettkampfart
		if(competition.getType().equals("bt")) {
			keyword = TrialLiveWKB.messages.getString("CompetitionDialog.bt");
			// Type bt has seven values, so count is raised to match the longer array.
			numarray = new int[] {0,10,20,30,40,50,60};
			count = 7;
		}
		else if(competition.getType().equals("mt"))
			keyword = TrialLiveWKB.messages.getString("CompetitionDialog.mt");
		else if(competition.getType().equals("et"))
			keyword = TrialLiveWKB.messages.getString("CompetitionDialog.et");
		bold = new HashSet<FontStyle>();
		bold.add(FontStyle.BOLD);
		// maximale Rundenzahl feststellen
		maxLaps = 0;
		// maxLaps is the largest over all classes, so every sheet reserves that many lap blocks,
		// even for classes with fewer laps.
		for(int i=0; i<competition.getCCManager().getCompetitionClasses().size(); i++) {
			maxLaps = Math.max(maxLaps, competition.getCCManager().getCompetitionClasses().get(i).getLapCount());
		}
	}

	/**
	 * Seitenkopf
	 */
	@Override
	public void Header() {
		int wPage = 200;
		int wText = wPage-margin;
		int y = 12;
		setTextColor(0,0,0);
		try {
			// Kopfzeile : normale Schrift
			setFont(font, null, 10);
			// wText is 190, so integer division gives 126 mm for the name and 63 mm for the list
			// title and date.
			Cell(wText*2/3, 0, competition.getName(), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
			setFont(font, null, 8);
			// Ertrag z.B.: Strichlisten - <Datum>
			Cell(wText/3, 0, TrialLiveWKB.messages.getString("RegDialog.ctrlList2")+" - "+competition.getDate(), noBorders, Position.NEXTLINE,
					Alignment.RIGHT, noFill, 0);
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFGenerator","Fehler", e);
		}
		// Linie
		setDrawColor(0, 0, 0);
		setLineWidth(0.2f);
		Line(new Coordinate(margin, y), new Coordinate(wPage, y));
		// Ln(<Abstand zur Tabelle hin>);	
		Ln(5);
	}

	/**
	 * auf der untersten Zeile
	 */
	@Override
	public void Footer() {
		// The rule lies at 297 - 12 = 285 mm, and x2 = 200 - 45 - 10 = 145, so the two footer
		// cells together span the 190 mm between the margins.
		int bottomMargin = 12,
			wPage = 200,
			y = a4h-bottomMargin,
			x1 = 45,
			offsetBottom = 5;
		float fsFooter = .7f*fs;
		try {
			setY(-10); // 10 mm von unten, dann eine Linie und zwei Zellen
			setDrawColor(0, 0, 0);
			setLineWidth(0.2f);
			Line(new Coordinate(margin, y), new Coordinate(wPage, y));
			Date currentDate = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat(TrialLiveWKB.messages.getString("PDFGenerator.dateFormat"));
			String s = dateFormat.format(currentDate);
			int x2 = wPage - x1 - margin;
			setFont(font, null, fsFooter);
			Cell(x1, offsetBottom, "© Trial-Live "+
					TrialLiveWKB.messages.getString("PDFGenerator.by")+" Musterfirma", 
					 noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
			Cell(x2, offsetBottom, s +", "+
					TrialLiveWKB.messages.getString("PDFGenerator.page")+" "+pageNo(),
					 noBorders, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
		} 
		catch (Exception e) {
			TrialLiveUtil.logError("PDFGenerator","Fehler", e);
		}
	}

	void initialize() {
		pdf = this;
		pdf.setTitle(TrialLiveWKB.messages.getString("RegDialog.registration"));
		pdf.setAuthor("Trial-Live");
		pdf.setSubject(TrialLiveWKB.messages.getString("RegDialog.registration"));
		pdf.setKeywords(TrialLiveWKB.messages.getString("RegDialog.registration")+", Trial-Live, Musterfirma, "+keyword+", "+thisYear);
		// Automatic breaks are off; createPrickList adds pages itself once a page's columns are
		// full.
		pdf.setAutoPageBreak(false, 10);
		pdf.setCreator("Trial-Live, Musterfirma");
		pdf.setLeftMargin(margin);
		pdf.setRightMargin(margin);
	}


	/**
	 * Label cell wNr+3 matches each row's colour box, number cell and spacer (2+12+1); each lap
	 * label is as wide as count point cells plus the 1 mm separator; with large the block repeats
	 * for the second column.
	 */
	private void createPageHeader(boolean large, float wPoint, int sectionNumber) throws IOException {
		int i;
		// Abschnitt
		pdf.Cell(wNr+3, h1, 
				TrialLiveWKB.messages.getString("UIArbiter.section")+" "+sectionNumber,
				bordersB, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		// Runden normal
		for(i=0; i<maxLaps; i++) {
			pdf.Cell(count*wPoint+1, h1, 
					TrialLiveWKB.messages.getString("PDFGenerator.lap")+" "+(i+1), bordersB, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		}
		// dann nochmal
		if(large) {
			pdf.Cell(wNr+3, h1, "", bordersB, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
			for(i=0; i<maxLaps; i++) {
				pdf.Cell(count*wPoint+1, h1, 
						TrialLiveWKB.messages.getString("PDFGenerator.lap")+" "+(i+1), bordersB, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
			}
		}
		pdf.Ln();
	}

	/**
	 * wird für jeden Abschnitt aufgerufen
	 * =============
	 * @param section der aktuelle Abschnitt
	 * @param list die aktuelle Teilnehmerliste
	 * @param mode wird nicht ausgewertet
	 * @throws IOException 
	 */
	private void createPrickList(Section section, ArrayList<Participant> list, int mode) throws IOException {
		// One column holds 66 rows; longer lists switch to two half-width columns per page.
		int	largeMax = 33 * 2;
		float wPoint;
		// Fixed width per row besides the number and point cells: 2 mm colour box, 1 mm spacer and
		// one 1 mm separator per lap.
		int nL = 3 + maxLaps;
		boolean large;
		// ist das die normale oder die Riesenspalte?
		if(list.size() > largeMax) {
			large = true;
			pdf.setFont(font, null, fs*.9f);
			// wPoints cancels in w1, leaving each column 95 mm: for maxLaps 3 and count 6, nL is 6
			// and w1 = (210-36-20)/36 ≈ 4.28, so 12+6+18*4.28 ≈ 95.
			wPoint = (a4w-(2*(wNr+nL)+2*10))/(2*maxLaps*count*wPoints);
		}
		else {
			large = false;
			pdf.setFont(font, null, fs);
			// For maxLaps 3 and count 6, w1 = (210-38)/18 ≈ 9.56, so 12+6+18*9.56 = 190 mm,
			// exactly the space between the margins.
			wPoint = (a4w-(wNr+nL+2*10))/(maxLaps*count*wPoints);
		}
		float w1 = wPoints * wPoint;  // eine Punktezelle
		createPageHeader(large, w1, section.getNumber());
		int k = 1;  // Zeilenzähler
		float yOffset = pdf.getY();
		float xOffset = pdf.getX();
		boolean shaded = true;  // erste Zeile ist weiß
		// Rounds up to full columns: 70 participants give ((69/66)+1)*66 = 132 rows, the last 62
		// blank.
		int iend = (((list.size()-1)/largeMax)+1)*largeMax;  // auf volle Spalten aufgerundet
		for(int i=0; i<iend; i++) {
			// Each row restarts at the current column's left edge, because Ln returns to the left
			// margin.
			pdf.setX(xOffset);
			String stNr;
			// Beginne mit der Startnummer
			if(i < list.size()) {
				Participant p = list.get(i);
				CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass());
				stNr = Integer.toString(p.getNumber());
				Color c = cc.getColorCode();
				// Kasten am linken Rand
				if(cc.getColor().equals("bw")) {
					pdf.setLineWidth(.8f);
					pdf.setDrawColor(0);
				}
				else if(cc.getColor().equals("gb")) {
					pdf.setLineWidth(.8f);
					pdf.setDrawColor(0, 255, 0);
				}
				else {
					pdf.setLineWidth(.2f);
					pdf.setDrawColor(0);
				}
				pdf.setFillColor(c.getRed(), c.getGreen(), c.getBlue());   
			}
			else {   // kommt nur vor, wenn die Listengröße kein Vielfaches von largeMax ist
				stNr = "";
				pdf.setFillColor(255);
			}
			pdf.Cell(2, h1, 
					"", bordersTL, Position.RIGHTOF, Alignment.RIGHT, fill, 0);
			pdf.setDrawColor(0);
			pdf.setLineWidth(0f);
			// shaded true leaves the row white; the grey band is drawn on the alternate rows.
			if(shaded) 
				pdf.setFillColor(255);
			else {
				// grauer Hintergrund über die ganze Zeile: wNr+maxLaps*(count*w1+1)
				pdf.setFillColor(230);
				// The grey band spans the number and lap blocks; x is reset so the following cells
				// are drawn over it without fill.
				float xx = pdf.getX();
				pdf.Cell(wNr+maxLaps*(count*w1+1), h1, 
						"", noBorders, Position.RIGHTOF, Alignment.CENTER, fill, 0);
				pdf.setX(xx);
			}
			pdf.setFont(font, bold, fs);
			pdf.Cell(wNr, h1, 
					stNr, bordersTLR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			pdf.setFont(font, null, .7f*fs);
			pdf.Cell(1, h1, 
					"", bordersT, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			// äußere Schleife über Rundenzahl, innere über Rundenpunkte
			for(int j=0; j<maxLaps; j++) {
				for(int v : numarray) {
					// Each point value gets one labelled cell, then a 1 mm cell with a right
					// border closes the lap block.
					pdf.Cell(w1, h1, 
						Integer.toString(v), bordersB, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
				}
				pdf.Cell(1, h1, 
					"", bordersR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
			}
			// Ende der Runde
			// wieder reguläre Schriftgröße
			pdf.setFont(font, null, fs);
			// Ende der Zeile
			pdf.Ln();
			shaded = !shaded;
			// k counts rows in the current column; every 66th row ends it.
			if((k%largeMax) == 0) {
				// Vervollständigen: letzte Zelle hier : 3 + wNr
				pdf.Cell(3 + wNr, 0, "", bordersT, Position.NEXTLINE, Alignment.CENTER, noFill, 0);
				if(large) {
					// Two columns fill a page, so after every 132nd row a new page starts, unless
					// that row was the last.
					if((i+1)%(2*largeMax) == 0 && i<iend-1) {  // Seitenumbruch
						pdf.addPage();
						xOffset = margin;  // Abstand links
						createPageHeader(large, w1, section.getNumber());
						k = 0;
					}
					else {   // sonst zweite Spalte
						// The second column starts one column width (95 mm) after the margin, at x
						// 105.
						xOffset = margin + wNr + nL + maxLaps*count*w1;
						pdf.setX(xOffset);
						// Vervollständigen: letzte Zelle hier : 3 + wNr
						pdf.Cell(3 + wNr, 0, "", bordersT, Position.NEXTLINE, Alignment.CENTER, noFill, 0);
						// Returns to the height of the first row so that the second column starts
						// beside the first.
						pdf.setY(yOffset);
					}
				}
				else {
					if(i < iend-1) {
						pdf.addPage();
						xOffset = margin;
						createPageHeader(large, w1, section.getNumber());
						k = 0;
					}
				}
				pdf.setFillColor(255);
				// Each new column or page starts again with a white row.
				shaded = true;
			}
			k++;
		}
		pdf.setFillColor(255);
	}

	/**
	 * Erzeugt ein File für die Streichliste
	 * ======================
	 * @param status der für die Vorstartstartliste gefordert Status
	 * @throws IOException 
	 */
	String createDocument(ParticipantStatus status, boolean finalists) throws IOException {
		// Alle Abschnitte
		for(int i=0; i<TrialLiveWKB.competition.getSections().size(); i++) {
			Section section = (Section) TrialLiveWKB.competition.getSections().get(i);
			ArrayList<Participant> list = 
				TrialLiveWKB.competition.getParticipantMgr().getParticipantsBySection(section, status, finalists);
			// REGISTERED also collects READY2GO; NONE collects REGISTERED and READY2GO on top of
			// the list for NONE itself.
			if(status == ParticipantStatus.REGISTERED) {
				list.addAll(TrialLiveWKB.competition.getParticipantMgr().getParticipantsBySection(section, ParticipantStatus.READY2GO, finalists));
			}
			// bei NONE alle Status
			else if(status == ParticipantStatus.NONE) {
				list.addAll(TrialLiveWKB.competition.getParticipantMgr().getParticipantsBySection(section, ParticipantStatus.REGISTERED, finalists));
				list.addAll(TrialLiveWKB.competition.getParticipantMgr().getParticipantsBySection(section, ParticipantStatus.READY2GO, finalists));
			}
	    	// Sections without participants get no page.
	    	if(list != null && list.size() != 0) {
	    		pdf.addPage();
	    		// The 5 is passed as mode, which createPrickList does not read.
	    		createPrickList(section, list, 5);
	    	}
		}
		if(kStr.lastIndexOf("-") > 0) kStr = kStr.substring(0, kStr.lastIndexOf("-"));
		// File name: the first six characters of tlName (substring throws if it is shorter), an
		// underscore, the lowercased list title, and _finalists when requested.
		String fileName = TrialLiveWKB.reportPath+File.separator+TrialLiveWKB.tlName.substring(0, 6)+"_"+
				TrialLiveWKB.messages.getString("RegDialog.ctrlList2").toLowerCase()+(finalists? "_finalists": "")+".pdf";
		File file = new File(fileName);	
		if(file.exists()) {
			// wenn Entscheidung nicht überschreiben wollen : nichts tun
			if(JOptionPane.showConfirmDialog(parent, 
				String.format(TrialLiveWKB.messages.getString("PDFGenerator.err1"), fileName, System.lineSeparator()),
				TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION) == 1) return "Datei wurde nicht geschrieben";
		}
		try {
			// An IOException from writing or opening shows an error dialog and is logged, and the
			// path is still returned.
			pdf.output(file);
			Desktop.getDesktop().open(file);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(parent, 
					String.format(TrialLiveWKB.messages.getString("PDFGenerator.err2"), 
					fileName, System.lineSeparator(), System.lineSeparator()),
					TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
			TrialLiveUtil.logError("PDFGenerator", "Fehler beim Öffnen von "+fileName, e);
		}  // Liste in Default-PDF-Viewer öffnen
		return fileName;
	}
}
