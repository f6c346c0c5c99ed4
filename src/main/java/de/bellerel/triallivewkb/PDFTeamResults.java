/*
 * Builds A3 team-result PDFs on top of FPDF and, for one variant, a CSV ranking file.
 * createNMLagDocument sums each class's team section scores, drops the highest member score per
 * section and lap for three-member teams, sorts the teams and prints one detailed table per team.
 * createABEDocument gives each participant scoring points from their place within their class,
 * writes the CSV, keeps the best three members per team, sorts the teams and prints a single
 * summary table. Both end in createPDF, which saves and opens the file, then warns about
 * unfinished riders or offers an upload. FPDF calls Header and Footer on every page. While rows
 * are printed, they feed the shared complete flag and the inComplete list.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import net.sourceforge.fpdf.java.Alignment;
import net.sourceforge.fpdf.java.Borders;
import net.sourceforge.fpdf.java.Coordinate;
import net.sourceforge.fpdf.java.FPDF;
import net.sourceforge.fpdf.java.FontStyle;
import net.sourceforge.fpdf.java.Format;
import net.sourceforge.fpdf.java.ImageType;
import net.sourceforge.fpdf.java.Orientation;
import net.sourceforge.fpdf.java.Position;

/**
 * This is a class for generating PDF results of a TrialLive competition. It generates team result PDFs (NM Lag and
 * ABE).
 */
class PDFTeamResults extends FPDF {

	PDFTeamResults pdf;
	private boolean firstnameFirst;
	/**
	 * Class numbers whose tables createNMLagDocument prints, in list order; numbers above
	 * Competition.MAX_CLASSES or without a matching class are skipped there.
	 */
	private ArrayList<Integer> klassen;
	/**
	 * veranstaltung is the competition name used in keywords and the document title; champ is also
	 * the suffix for logo and sponsor file names and part of the output file name, and a leading
	 * "W" switches the team table head.
	 */
	private String veranstaltung, veranstalter, location, headline, title, champ;
	private Competition competition;
	private String keyword;
	private String outputfile;
	private int thisYear;
	/** Options as to what is printed */
	boolean options[];
	/**
	 * Printed at the left of the second header line, beside the centred title.
	 */
	private String compDate;
	/**
	 * Border presets shared by every Cell call, so no Borders object is built per cell; each name
	 * lists the edges its flags turn on.
	 */
	private final static Borders noBorders = null,
			bordersLR = new Borders(true, false, true, false), bordersBTR = new Borders(false, true, true, true),
			bordersAll = new Borders(true, true, true, true), bordersBR = new Borders(false, false, true, true),
			bordersR = new Borders(false, false, true, false), bordersTR = new Borders(false, true, true, false);
	private final static boolean noFill = false, fill = true;
	private boolean complete; // flag to make sure results are complete and thus sharable
	/**
	 * Participants found ready to start but not finished while rows were printed; createPDF lists
	 * up to six of them. A rider printed in several tables is added once per printing.
	 */
	private ArrayList<Participant> inComplete;
	/**
	 * Static, so Header and Footer of every instance read the folder chosen by the most recently
	 * constructed instance.
	 */
	private static String logoDir;
	/**
	 * logoExt holds the same value as champ and picks the logo and sponsor images; font is the
	 * family name registered in the constructor and used by every setFont call.
	 */
	private String logoExt, font;
	/**
	 * Several methods take a float[] parameter also named fs for column widths, so there this.fs
	 * is the font size and fs the width array.
	 */
	private float fs; // base font size
	private Set<FontStyle> bold;
	/**
	 * Height of one table row: 5 in landscape, 6 in portrait, and the unit for every manual
	 * page-break estimate.
	 */
	private float h1;
	/**
	 * Y position that manual page-break checks compare against getY() plus the height of the rows
	 * about to be printed.
	 */
	private int maxHeight;
	/**
	 * Table width between the margins; Header and Footer add the 15 left margin to get the right
	 * edge x.
	 */
	private float totalwidth;
	private boolean landscape;
	/**
	 * Bundle for the document's language, which can differ from the UI bundle; createPDF's dialogs
	 * still use TrialLiveWKB.messages, so they stay in the UI language.
	 */
	private ResourceBundle messages;
	/**
	 * Empty when the output language equals the UI language, otherwise "_" plus the language code.
	 * It is appended to the file name and the upload key so that language variants do not
	 * overwrite each other.
	 */
	private String postfixLang = "";
	
	
	/**
	 * Constructor setting the data for printing
	 * 
	 * @param klassen     List of the number of the competition classes
	 * @param champ       Short name of the championship
	 * @param landscape   True, if PDF is intended to be in landscape format
	 * @param options     Options as to what is printed
	 * @param headlineText Text for the headline
	 * @param veranstalter 	Organizer of the competition 
	 * @param location	  Location of the competition
	 * @param langCodes	  Language codes
	 */
	PDFTeamResults(ArrayList<Integer> klassen, String champ, boolean landscape, boolean[] options,
			String headlineText, String veranstalter, String location, String[] langCodes) {
		// Page orientation follows the landscape flag; the numeric argument is the unit scale
		// handed to FPDF, and the size is always A3.
		super((landscape ? Orientation.LANDSCAPE : Orientation.PORTRAIT), 2.8346457F, Format.A3); // init PDF
		font = "DejaVuSans"; 
		// Regular, bold and oblique TrueType files are loaded from the app's fonts folder; every
		// later setFont with a null or bold style depends on these three registrations.
		setFontPath(TrialLiveWKB.appDir + "/fonts/" ); 
		addFont(font, "", font + ".ttf", true);
		addFont(font, "B", font + "-Bold.ttf", true);
		addFont(font, "I", font + "-Oblique.ttf", true);
		// langCodes[0] is the language and langCodes[1] the region; both are read only when the
		// language differs from the UI language, and a "TLWKB" bundle is then loaded for that
		// locale.
		if (langCodes[0].equals(TrialLiveWKB.language)) {
			messages = TrialLiveWKB.messages;
		} else {
			Locale loc = new Locale.Builder().setLanguage(langCodes[0]).setRegion(langCodes[1]).build();
			messages = ResourceBundle.getBundle("TLWKB", loc);
			postfixLang = "_" + langCodes[0];
		}
		complete = true; // assume results are complete
		this.champ = champ;
		competition = TrialLiveWKB.competition;
		// The logo folder is the competition's own img folder when it exists, otherwise the shared
		// img folder under baseDir.
		String baseImgDir = TrialLiveWKB.baseDir + File.separator + "img" + File.separator,
				compDir = TrialLiveWKB.competitionPath + File.separator + competition.getDirName() + File.separator + "img";		
		File fTM = new File(compDir);
		logoDir = fTM.exists() ? fTM.getAbsolutePath() + File.separator : baseImgDir;		
		logoExt = champ; 
		this.options = options; // store options
		// options must hold at least six entries; index 5 chooses first-name-first ordering for
		// every printed name.
		firstnameFirst = options[5];
		// An empty headline text falls back to the competition name.
		headline = headlineText.length() > 0 ? headlineText : competition.getName();
		this.compDate = competition.getDate();
		this.klassen = klassen;
		Calendar cal = Calendar.getInstance();
		this.thisYear = cal.get(Calendar.YEAR);
		this.veranstaltung = competition.getName();
		this.veranstalter = veranstalter;
		this.location = location;
		// For competition types other than "bt", "mt" and "et" the keyword stays empty, and an
		// empty term ends up in the PDF keywords.
		keyword = "";
		if (competition.getType().equals("bt"))
			keyword = messages.getString("CompetitionDialog.bt");
		else if (competition.getType().equals("mt"))
			keyword = messages.getString("CompetitionDialog.mt");
		else if (competition.getType().equals("et"))
			keyword = messages.getString("CompetitionDialog.et");
		this.title = messages.getString("PDFTeamResults.title");
		bold = new HashSet<>(); // used for the bold text style in specific sections
		bold.add(FontStyle.BOLD);
		setAuthor(veranstalter);
		// The headline text is added to the keywords only when it differs from the competition
		// name.
		setKeywords(messages.getString("PDFTeamResults.title")
				+ ", Trial-Live, Gäu-Software, " + keyword + ", " + thisYear
				+ ", " + veranstaltung + ", " + veranstalter
				+ (veranstaltung.equals(headlineText) ? "" : ", " + headlineText));
		// FPDF breaks pages on its own 20 units above the bottom; the methods below also break
		// early against maxHeight so a team block is not split.
		setAutoPageBreak(true, 20);
		setCreator("Trial-Live, Gäu-Software");
		setLeftMargin(15);
		setRightMargin(15);
		complete = true;
		inComplete = new ArrayList<>();
		this.landscape = landscape;
		// Landscape uses width 385, page-break limit 278, font 9 and row height 5; portrait uses
		// width 260, limit 385, font 11 and row height 6.
		if (landscape) {
			maxHeight = 278;
			totalwidth = 385;
			fs = 9;
			h1 = 5;
		} else {
			totalwidth = 260;
			maxHeight = 385;
			fs = 11;
			h1 = 6; // cell height
		}
	}

	/**
	 * Header for page top
	 */
	@Override
    public void Header() { 
		// In this method totalwidth is the right edge, for example 260 + 15 = 275 in portrait;
		// lineY is the y of the rule under the header and logoW the indent left for the date.
		int totalwidth = (int)(this.totalwidth + 15), lineY = 35, logoW = 60;
        // logo_<champ>.png is tried first, then logo.png; if neither exists, no logo is drawn and
        // the rest of the header still prints.
        String fileLoc = logoDir + (logoExt.length() > 0 ? ("logo_" + logoExt + ".png") : "logo.png");
		File logoFile = new File(fileLoc);
        if (!logoFile.exists()) {
        	fileLoc = logoDir + "logo.png";
    		logoFile = new File(fileLoc);
        }
        setTextColor(0, 0, 0); // Text color
        // Width of the centred headline column between two logoW+15 bands, for example 275 − 2·75
        // = 125 in portrait.
        int relW = totalwidth - 2 * (logoW + 15);
		try {
			if (logoFile.exists()) { // Logo
				BufferedImage bi = ImageIO.read(logoFile);			
				int w = bi.getWidth();
				int h = bi.getHeight();
				// The logo is scaled to height 22.5 with its aspect ratio kept, and its width is
				// capped at 40. A 300×100 px image first gets width 67.5, is capped to 40 and so
				// gets height 13.33. It is right-aligned, and its top sits at 26 − 2/3 of its
				// height.
				float imgHeight = 22.5f;
				float imgWidth = imgHeight * w / h;
				if (imgWidth > 40) {
					imgWidth = 40;
					imgHeight = imgWidth * h / w;
				}
				Image(fileLoc, new Coordinate(totalwidth - imgWidth, 26f - 2f * imgHeight / 3f), 0, imgHeight,
						ImageType.PNG, 0);
			}							
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFTeamResults", "Fehler beim Laden des Bildes " + fileLoc, e);
		}
		// Calculate width of title and position
		Ln(15);
		// This start position is saved so the date and title line can be drawn back on the same
		// baseline after the headline.
		float x = getX(), y = getY();
		try {
			int w;
			setFont(font, null, 14);
			// this control element just sets the indent for the headline
			Cell(logoW, 0f, "", noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
			// Headlines longer than 60 characters are wrapped at 14pt in a MultiCell starting 10
			// units higher; shorter ones take one 18pt centred line.
			if (headline.length() > 60) {
				setXY(logoW + 15, y - 10);
				setFont(font, bold, 14);
				w = totalwidth - 2 * (logoW + 15);
				MultiCell(w, 6, headline, noBorders, Alignment.CENTER, noFill);
			} else {
				setFont(font, bold, 18);
				Cell(relW, 0f, headline, noBorders, Position.NEXTLINE, Alignment.CENTER, noFill, 0);
			}
			// The date goes on the left at 13pt and the translated title is centred in the same
			// relW column as the headline.
			setXY(x, y);
			setFont(font, null, 13);
			Cell(logoW, 13f, compDate, noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
			Cell(relW, 13f, title, noBorders, Position.NEXTLINE, Alignment.CENTER, noFill, 0);
			// Line
			setDrawColor(0, 0, 0); // Colors of frame, background and text
			setLineWidth(0.2f);
			// The rule runs from the left margin at x 15 to the right edge at y 35.
			Line(new Coordinate(15, lineY), new Coordinate(totalwidth, lineY));
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFTeamResults", "Fehler", e);
		}
	}

	/**
	 * Foot section for page bottom
	 */
	@Override
	public void Footer() {
		// h is the page height: 297 in landscape, 420 in portrait. lineY is the footer rule, for
		// example 420 − 22 = 398 in portrait. logoX is the page centre, 148 in portrait, and relW
		// the space between the two 60-wide side bands, 297 − 120 = 177 in portrait.
		int a3w = 420, a3h = 297, 
			h = (landscape ? a3h : a3w), 
			totalwidth = (int)(this.totalwidth + 15), 
			footerH = 22, 
			lineY = h - footerH, 
			logoX = (landscape ? a3w : a3h) / 2,
			addressW = 45;
		// Footer text runs at 70% of the base size, for example 7.7 for a base of 11.
		float fontS = fs * 0.7f, dateFontS = fs * 0.7f,
			relW = (landscape ? a3w : a3h) - 2 * (addressW + 15), 
			imageH;
        // sponsors_<champ>.png is tried first, then sponsors.png; without either, only the rule
        // and texts are drawn.
        String fileLoc = logoDir + (logoExt.length() > 0 ? ("sponsors_" + logoExt + ".png") : "sponsors.png");
		File logoFile = new File(fileLoc);
        if (!logoFile.exists()) {
        	fileLoc = logoDir + "sponsors.png";
    		logoFile = new File(fileLoc);
        }		
		try {
			try {
				if (logoFile.exists()) { // Logo
					BufferedImage bi = ImageIO.read(logoFile);			
					int w = bi.getWidth();
					imageH = bi.getHeight();
					// imageH starts in pixels; wide images are first scaled to relW, then capped
					// at footerH − 4 = 18 with the width shrunk to match. A 1000×200 px image in
					// portrait gets 35.4 high, then width 177·18/35.4 = 90 and height 18, and is
					// drawn at x 148 − 45 = 103.
					if (w > relW)
						imageH = imageH * relW / w;
					if (imageH > footerH - 4) {
						relW = relW * (footerH - 4) / imageH;
						imageH = footerH - 4;								
					}
					Image(fileLoc, new Coordinate(logoX - relW / 2f, lineY + 1), relW, imageH, ImageType.PNG, 0);
				}							
			} catch (Exception e) {
				TrialLiveUtil.logError("PDFTeamResults", "Fehler beim Laden des Bildes " + fileLoc, e);
			}
			// FPDF counts a negative Y from the page bottom, so the footer text starts 20 units
			// above the bottom edge.
			setY(-20);
			setDrawColor(0, 0, 0); // Farben für Rahmen, Hintergrund und Text
			setLineWidth(0.2f);
			Line(new Coordinate(15, lineY), new Coordinate(totalwidth, lineY));
			// Drawing of page number
			Date datetime = new Date();
			// The date pattern comes from the bundle so the timestamp follows the document
			// language.
			SimpleDateFormat sdf = new SimpleDateFormat(messages.getString("PDFGenerator.dateFormat"));
			String datetimeStr = sdf.format(datetime);
			int w1 = totalwidth - 15;
			setFont(font, null, fontS);
			// The Y value is kept so the right-aligned block can start on the same line as the
			// organizer block after the MultiCell has moved down.
			float mCellY = getY();
			// The organizer line is omitted when empty, and the location is omitted when it equals
			// the organizer.
			MultiCell(addressW, 5f, (veranstalter.length() > 0 ? veranstalter + "\n" : "") +
					(veranstalter.equals(location) ? "" : location), null, Alignment.LEFT, false);
			setFont(font, null, dateFontS);
			setY(mCellY);
			// This block spans the full table width from the left margin, so RIGHT alignment puts
			// it at the right edge.
			MultiCell(w1, 5f, datetimeStr + ", " + messages.getString("PDFGenerator.page")
				+ " " + pageNo() + "\n" + "© Trial-Live / Gäu-Software", null, Alignment.RIGHT, false);
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFTeamResults", "Fehler", e);
		}
	}

	/**
	 * Prints header for team table.
	 * 
	 * @param startsFor
	 * @param teamName
	 * @param club
	 * @param i
	 * @param fs Column widths
	 * @param h2
	 * @param laps
	 * @param sections
	 * @throws IOException
	 */
	void printTableHead(String startsFor, String teamName, String club, int i, float[] fs, float h2, int laps,
			int sections) throws IOException {
		// The team title row is filled white across the whole table width.
		setFillColor(255);
		setFont(font, bold, this.fs * 1.3f);
		// The title reads "<i>. <team> - <club>", with the dash only when both parts exist; i = 2,
		// team "A" and no club give "2. A".
		Cell(totalwidth, h2 + 2, i + ". "
				+ (teamName.length() > 0 ? teamName + (club.length() > 0 ? " - " : "") : "") + club, noBorders,
				Position.NEXTLINE, Alignment.LEFT, fill, 0);
		// Labelled header cells use this yellow fill; the time, total and count columns pass
		// noFill.
		setFillColor(254, 248, 150); // change color for content cells
		setFont(font, bold, this.fs * 0.9f);
		// The 1-wide and 2-wide spacer cells and the column order must match the data rows in
		// createParticipantPDF, printEmptyEntry and printTeamResults, or the columns shift.
		Cell(1, h2, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(fs[1], h2, startsFor, bordersBTR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		Cell(fs[2], h2, messages.getString("PDFGenerator.nameClub"), bordersBTR, Position.RIGHTOF, Alignment.LEFT, fill, 0);
		Cell(fs[1], h2, messages.getString("PDFGenerator.yob"), bordersBTR, Position.RIGHTOF, Alignment.CENTER, fill,
				0);
		// Bike trial has one wheel-size column of width fs[3]; other types get a manufacturer
		// column fs[3] plus a displacement column fs[4].
		if (competition.isBikeTrial()) {
			Cell(fs[3], h2, messages.getString("PDFGenerator.wheel"), bordersBTR, Position.RIGHTOF, Alignment.LEFT, fill,
					0);
		} else {
			Cell(fs[3], h2, messages.getString("PDFGenerator.manufacturer"), bordersBTR, Position.RIGHTOF, Alignment.LEFT, fill,
					0);
			Cell(fs[4], h2, messages.getString("PDialog.ccm"), bordersBTR, Position.RIGHTOF, Alignment.CENTER, fill,
					0);
		}
		Cell(2, h2, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		// sections
		for (int j = 0; j < laps; j++) {
			for (int k = 0; k < sections; k++) {
				Cell(fs[5], h2, "" + (k + 1), bordersBTR, Position.RIGHTOF, Alignment.CENTER, fill, 0);
			}
			Cell(fs[4], h2, messages.getString("PDFGenerator.lapShort") + (j + 1), bordersBTR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		}
		Cell(2, h2, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(fs[6], h2, messages.getString("UIClasses.start"), bordersBTR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		Cell(fs[6], h2, messages.getString("UIEntry.definedEnd"), bordersBTR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		// The colon is stripped from the time-needed label so it fits a header cell.
		Cell(fs[6], h2, messages.getString("PDFGenerator.timeNeeded").replace(":", ""), bordersBTR, Position.RIGHTOF, Alignment.CENTER,
				noFill, 0);
		Cell(fs[4], h2, messages.getString("PDFGenerator.timePen"), bordersBTR, Position.RIGHTOF, Alignment.CENTER,
				noFill, 0);
		// The total label is a 4-high MultiCell so it may wrap to two lines within the row;
		// MultiCell moves to the next line, so x and y are restored to the right of the cell.
		float x = getX(), y = getY();
		MultiCell(fs[6], 4, messages.getString("PDFTeamResults.total"), bordersTR, Alignment.CENTER, noFill);
		setXY(x + fs[6], y);
		Cell(2, h2, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		// Bike trial shows seven count columns from 60 down to 0; other types show 0, 1, 2, 3 and
		// 5, skipping index 4.
		if (competition.isBikeTrial()) {
			for (int p = 6; p >= 0; p--) {
				Cell(fs[4], h2, Integer.toString(p * 10), bordersBTR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
			}
		} else {
			for (int p = 0; p < 6; p++) {
				if (p != 4) {
					Cell(fs[4], h2, p + messages.getString("PDFGenerator.er"), bordersBTR, Position.RIGHTOF, Alignment.CENTER, noFill,
							0);
				}
			}
		}
		setTextColor(0, 0, 0);
		setFillColor(255, 255, 255);
		// The text colour and the white fill are reset before Ln ends the header row, so the data
		// rows start clean.
		Ln();
	}

	/**
	 * Prints the table header for summary table.
	 * 
	 * @param fs Column widths of the table
	 * @throws IOException 
	 */
	private void printTableHeadSummary(float[] fs) throws IOException {
		// Head
		setFont(font, bold, this.fs);
		setTextColor(255);
		setFillColor(0);
		// A full-width black bar is drawn first, then the cursor returns to its start so the white
		// labels are written over it without fill.
		float x = getX(), y = getY();
		Cell(totalwidth, h1, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, fill, 0);
		setXY(x, y);
		// The position column is fs[0] − 2 plus a 2-wide gap, so together they take exactly fs[0]
		// like the data rows.
		Cell(fs[0] - 2, h1, messages.getString("PDFGenerator.pos"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(2, h1, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(fs[2], h1, messages.getString("PDialog.team") + "/" + messages.getString("PDFGenerator.nameClub"), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		Cell(fs[3], h1, messages.getString("PDialog.class"), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		Cell(fs[1], h1, messages.getString("PDFGenerator.points"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		// The count headings mirror the order used in the member rows of createTeamMembersPDF.
		if (competition.isBikeTrial()) {
			Cell(fs[1], h1, "60" + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			Cell(fs[1], h1, "50" + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			Cell(fs[1], h1, "40" + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			Cell(fs[1], h1, "30" + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			Cell(fs[1], h1, "20" + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			Cell(fs[1], h1, "10" + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			Cell(fs[1], h1, "0" + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		} else {
			Cell(fs[1], h1, "0" + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			Cell(fs[1], h1, "1" + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			Cell(fs[1], h1, "2" + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			Cell(fs[1], h1, "3" + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			Cell(fs[1], h1, "5" + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		}
		// The last heading ends the row with NEXTLINE; colours are then reset to black text on
		// white.
		Cell(fs[1], h1, messages.getString("UIScoring.Scoring"), noBorders, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
		setTextColor(0);
		setFillColor(255);	
	}
	
	/**
	 * Prints the section results and lap sums of a participant.
	 * 
	 * @param laps Number of laps
	 * @param sectionMask Sections to be printed
	 * @param participant Participant whose results are printed
	 * @param twf Width of a section cell
	 * @param tf Width of a lap sum cell
	 * @param h2 Line height
	 * @throws IOException
	 */
	private void printSectionResults(int laps, boolean[] sectionMask, Participant participant, float twf, float tf, float h2) throws IOException {
		// anyResult is not reset per lap, so once any lap has an entry, every later lap prints its
		// sum even when that sum is 0.
		int anyResult = 0; // did participant enter results at all?
		for (int lap = 0; lap < laps; lap++) { // process laps
			int v = 0; // sum of nonempty entries
			// All Competition.MAX_SECTIONS slots are walked and only masked ones get a cell; a
			// value of −1 or an index past the lap's array prints blank. A lap [0, 3, −1] with all
			// three masked prints "0", "3", "" and a sum of 3.
			for (int k = 0; k < Competition.MAX_SECTIONS; k++) {
				if (sectionMask[k]) {
					String txt = "";
					if (participant.getResults().getSectionResults(lap).length > k) {
						if (participant.getResults().getSectionResults(lap)[k] != -1) {
							anyResult = 1;
							v += participant.getResults().getSectionResults(lap)[k];
							txt = Integer.toString(participant.getResults().getSectionResults(lap)[k]);
						}
					}
					Cell(twf, h2, txt, bordersBR, Position.RIGHTOF, Alignment.CENTER, noFill, 0); // section
				}
			}
			// The lap sum is bold, then the regular style is restored for the next lap's sections.
			setFont(font, bold, fs);
			Cell(tf, h2, "" + (anyResult != 0 ? Integer.toString(v) : ""), bordersBR, Position.RIGHTOF, Alignment.CENTER, noFill,
					0); // lap sum
			setFont(font, null, fs);
		}
	}
	
	/**
	 * Prints an empty line for a missing team member.
	 * 
	 * @param laps     Number of laps
	 * @param sections Number of sections for trial
	 * @param fs       Column widths
	 * @throws IOException
	 */
	private void printEmptyEntry(int laps, int sections,  float[] fs) throws IOException {
		// Placeholder row for a missing member: every section counts 5 and each lap sum is
		// sections·5, for example 40 for 8 sections. The four count cells are 0, and the 5-count
		// column holds sections·laps.
		Cell(1, h1, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0); // Pos
		Cell(fs[1], h1, "", bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0); // number
		Cell(fs[2], h1, "", bordersBR, Position.RIGHTOF, Alignment.LEFT, noFill, 0); // Name, Vorname
		Cell(fs[1], h1, "", bordersBR, Position.RIGHTOF, Alignment.CENTER, noFill, 0); // Jg.
		Cell(fs[3], h1, "", bordersBR, Position.RIGHTOF, Alignment.CENTER, noFill, 0); // FG
		Cell(fs[4], h1, "", bordersBR, Position.RIGHTOF, Alignment.CENTER, noFill, 0); // ccm
		Cell(2, h1, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		for (int l = 0; l < laps; l++) {
			for (int k = 0; k < sections; k++) {
				Cell(fs[5], h1, "5", bordersBR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
			}
			Cell(fs[4], h1, (sections * 5) + "", bordersBR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		}
		Cell(2, h1, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(fs[6], h1, "", bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(fs[6], h1, "", bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(fs[6], h1, "", bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(fs[4], h1, "0", bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		// The total column is left open with only left and right edges, as in the member rows.
		Cell(fs[6], h1, "", bordersLR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(2, h1, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		for (int j = 0; j < 4; j++)
			Cell(fs[4], h1, "0", bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(fs[4], h1, (sections * laps) + "", bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Ln();
	}

	/**
	 * Generates results of a team.
	 * 
	 * @param team Team for which results should be generated
	 * @param compClass
	 * @param fs Column widths
	 * @throws IOException
	 */
	private void printTeamResults(Team team, CompetitionClass compClass, float[] fs) throws IOException {
		// The team line shows the first member's startsFor value, the team lead in bold, and the
		// "lead" label across the year, bike and displacement widths.
		Cell(1, h1, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0); // Pos
		Cell(fs[1], h1, ((Participant) team.getMembers().get(0)).getStartsFor(), bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		setFont(font, bold, this.fs);
		Cell(fs[2], h1, team.teamlead, bordersBR, Position.RIGHTOF, Alignment.LEFT, noFill, 0); // Minder
		setFont(font, null, this.fs);
		Cell(fs[1] + fs[3] + fs[4], h1, messages.getString("PDFTeamResults.lead"), bordersBR, Position.RIGHTOF, Alignment.CENTER, noFill,
				0);
		Cell(2, h1, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		setFont(font, bold, this.fs);
		// team.results is indexed [section][lap]; each lap prints its section cells and their sum,
		// so a lap [2, 0, 5] prints "7".
		for (int i = 0; i < compClass.getLapCount(); i++) {
			int v = 0;
			for (int j = 0; j < compClass.getSectionCount(); j++) {
				Cell(fs[5], h1, team.results[j][i] + "", bordersBTR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
				v += team.results[j][i];
			}
			Cell(fs[4], h1, v + "", bordersBTR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		}
		Cell(2, h1, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		// One blank cell spans the start, end and time-needed columns, 3·fs[6].
		Cell(3 * fs[6], h1, "", bordersBTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(fs[4], h1, team.timePenalty + "", bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		setFillColor(250, 205, 112);
		// Team points get an orange fill, and white is restored right after so later cells stay
		// unfilled.
		Cell(fs[6], h1, team.points + "", bordersBR, Position.RIGHTOF, Alignment.RIGHT, fill, 0);
		setFillColor(255, 255, 255);
		Cell(2, h1, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		// The team stats follow the same column order as the header counts.
		if (competition.isBikeTrial()) {
			for (int i = 6; i >= 0; i--) {
				Cell(fs[4], h1, team.stats[i] + "", bordersBTR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
			}
		} else {
			for (int i = 0; i < 6; i++) {
				if (i != 4)
					Cell(fs[4], h1, team.stats[i] + "", bordersBTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			}
		}
		// Two row heights of space separate this team from the next team block.
		Ln(2 *h1);
		setFont(font, null, this.fs);
	}

	/**
	 * Calculates column widths depending on class size. Static column widths result
	 * from combination of number of laps and sections.
	 * 
	 * @param mode Decision variable to choose from various sets of column widths.
	 * @param laps Number of laps within the competition
	 * @param sections Number of sections
	 * @return Array of floating point numbers expressing column widths
	 */
	private float[] defineColumnWidths(int mode, int laps, int sections) {
		// Base widths are relative units; fges is the number of count columns, 7 for bike trial
		// and 5 otherwise. f scales the units so the row fills totalwidth, and any mode other than
		// 0 or 1 keeps f = 1.
		float w1 = 10, w2 = 50, w3 = 13, w4 = 20, w5 = 11, w6 = 7, w7 = 18,
				fges = (competition.isBikeTrial() ? 7 : 5), f = 1;
		// Mode 0 sums a member row. For a non-bike class with 2 laps and 10 sections: 50 + 26 + 20
		// + 11 + 20·7 + 8·11 + 4·18 + 6 = 413, so portrait f = 260/413 ≈ 0.63.
		if (mode == 0) // Teammember table
			f = totalwidth / (w2 + 2 * w3 + w4 + w5 + sections * laps * w6 + (fges + laps + 1) * w5 + 4 * w7 + 6);
		else if (mode == 1) // Summary table
			f = totalwidth / (w1 + w2 + w4 + (fges + 2) * w3);
		// The result order differs from the variable numbering: [0] position, [1] narrow number
		// and count columns, [2] name, [3] bike or class, [4] medium columns, [5] section cell,
		// [6] time and total columns.
		return new float[] { w1 * f, w3 * f, w2 * f, w4 * f, w5 * f, w6 * f, w7 * f };
	}

	/**
	 * Prints the result line of a particular participant.
	 * 
	 * @param participant
	 * @param compClass Competition class of the participant
	 * @param fs Column widths to use
	 */
	private void createParticipantPDF(Participant participant, CompetitionClass compClass, float[] fs)
			throws IOException {
		// When first and last name together have fewer than 25 characters they are joined by a
		// space; otherwise a CRLF puts them on two lines.
		String lastName = participant.getLastName(),
				firstName = participant.getFirstName(), sep = (firstName.length() + lastName.length() < 25 ? " " : "\r\n");
		// The last name is always upper-cased, in either order.
		String name = firstnameFirst ? firstName + sep + lastName.toUpperCase() : lastName.toUpperCase() + sep + firstName;
		setFont(font, null, this.fs);
		// A rider who is ready to start but has not finished gets a "!" prefix and clears
		// complete, which makes createPDF show a warning instead of offering an upload.
		if (participant.getStatus() == ParticipantStatus.READY2GO && !participant.hasFinished()) {
			name = "!" + name;
			complete = false;
			inComplete.add(participant);
		}
		int nr = participant.getNumber();
		if (nr > 10000)
			nr -= 10000;
		Cell(1, h1, "", bordersR, Position.RIGHTOF, Alignment.LEFT, noFill, 0); // Pos
		Cell(fs[1], h1, participant.getNumber() + "", bordersBR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		Cell(fs[2], h1, name, bordersBR, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		setFont(font, null, this.fs);
		// A year of birth of 1900 or less prints blank.
		Cell(fs[1], h1, participant.getYob() <= 1900 ? "" : (participant.getYob() + ""), bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		// For bike trial the wheel size goes in an fs[4] cell; otherwise bike name and
		// displacement follow, the latter blank when 0 or less.
		if (competition.isBikeTrial()) { // Wheel size
			Cell(fs[4], h1, participant.getWheelsize().getShortString(), bordersBR, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		} else {
			Cell(fs[3], h1, participant.getBike(), bordersBR, Position.RIGHTOF, Alignment.LEFT, noFill,
					0);
			Cell(fs[4], h1, participant.getCcm() > 0 ? (participant.getCcm() + "") : "", bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill,
					0);
		}
		Cell(2, h1, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		printSectionResults(compClass.getLapCount(), compClass.getSectionMask(), participant, fs[5], fs[4], h1);
		Cell(2, h1, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		// Times show their first five characters; an empty time prints blank, and any non-empty
		// time must have at least five characters.
		Cell(fs[6], h1, participant.getStartTime().length() == 0 ? "" : participant.getStartTime().substring(0, 5), // Start
				bordersBR,  Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(fs[6], h1, participant.getResults().getTimeFinished(false).length() == 0 ? "" :
				participant.getResults().getTimeFinished(false).substring(0, 5), // finish
				bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(fs[6], h1, participant.getResults().getTimeNeededString(false).length() == 0 ? "" : // needed
				participant.getResults().getTimeNeededString(false).substring(0, 5), bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		// The time penalty is cast to int, dropping any fraction.
		Cell(fs[4], h1, ((int) participant.getResults().getTotalTimePenalty()) + "", bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(fs[6], h1, "", bordersLR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(2, h1, "", bordersR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		// Counts
		if (competition.isBikeTrial()) {
			// Participant counts follow the same column order as the header's count columns.
			for (int j = 6; j >= 0; j--) {
				Cell(fs[4], h1, participant.getResults().getCounts()[j] + "", bordersBTR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
			}
		} else {
			for (int j = 0; j < 6; j++) {
				if (j != 4)
					Cell(fs[4], h1, participant.getResults().getCounts()[j] + "", bordersBR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			}
		}
		Ln();
	}

	/**
	 * Generates a team of participants.
	 * 
	 * @param t        Running index for the team starting with 1
	 * @param team     Respective team
	 * @param compClass Competition class of the team
	 * @param fs       Column widths
	 * @throws IOException
	 */
	private void createTeamPDF(int t, Team team, CompetitionClass compClass, float[] fs) throws IOException {
		ArrayList<Participant> members = team.getMembers();
		// A team without members prints nothing, but the caller's index still advances, so the
		// team numbering leaves a gap.
		if (members == null || members.size() == 0)
			return;
		// The block needs about six rows: two heading rows, three member rows and the team line.
		// In landscape that is 30, so a page break comes once getY() exceeds 248.
		if (getY() + 6 * h1 > maxHeight)
			addPage();
		// For a champ starting with "W" the head shows only the team name. Otherwise it shows the
		// first member's startsFor without its first character (or the team name when startsFor is
		// empty) and that member's club.
		if (champ.startsWith("W"))
			printTableHead("", team.getName(), "", t, fs, h1, compClass.getLapCount(), compClass.getSectionCount());
		else
			printTableHead(
					((Participant) members.get(0)).getStartsFor().length() > 0
							? ((Participant) members.get(0)).getStartsFor().substring(1)
							: team.getName(),
					team.getName(), ((Participant) members.get(0)).getClub(), t, fs, h1, compClass.getLapCount(),
					compClass.getSectionCount());
		for(int i = 0; i < members.size(); i++) // process members present in team
			createParticipantPDF((Participant) members.get(i), compClass, fs);
		// Teams with fewer than three members are padded to three rows; larger teams print all
		// members.
		for(int i = members.size(); i < 3; i++) // empty lines for non-joining members
			printEmptyEntry(compClass.getLapCount(), compClass.getSectionCount(), fs);
		printTeamResults(team, compClass, fs);
	}

	/**
	 * Generates a summary over one team.
	 * 
	 * @param teamNo Rank of the team
	 * @param team Team whose members are listed
	 * @param fs Column widths of the table
	 * @throws IOException
	 */
	private void createTeamMembersPDF(int teamNo, Team team, float[] fs) throws IOException {
		// Toggles between 0 and 1 per member row; rows where it is 1 get a grey background.
		int shade = 0;
		// Check if summary PDF needs a page break before next team
		if (getY() + (team.getMembers().size() + 2) * h1 > maxHeight) {
			addPage();
			printTableHeadSummary(fs);
		}
		setFont(font, bold, this.fs);
		Cell(fs[0] - 2, h1, teamNo + "", noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(2, h1, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		// The team name spans the name, class and points widths; the five stat cells are grey, and
		// the bold team points end the row in the scoring column.
		Cell(fs[2] + fs[3] + fs[1], h1, team.getName(), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		setFont(font, null, this.fs);
		setTextColor(100);
		for (int j = 0; j < 6; j++) {
			if (j != 4)
				Cell(fs[1], h1, team.stats[j] + "", noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		}
		setTextColor(0);
		setFont(font, bold, this.fs);
		Cell(fs[1], h1, team.points + "", noBorders, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
		for (int i = 0; i < team.getMembers().size(); i++) {
			// After the sort in createABEDocument, index 3 is the member whose result was taken
			// out of the team total, so its values are bracketed.
			boolean additional = i == 3; // fourth member is shown in brackets
			Participant participant = (Participant) team.getMembers().get(i);
			String lastName = participant.getLastName(),
					firstName = participant.getFirstName(), sep = (firstName.length() + lastName.length() < 25 ? " " : "\r\n");
			String name = firstnameFirst ? firstName + sep + lastName.toUpperCase() : lastName.toUpperCase() + sep + firstName;
			setFont(font, null, this.fs);
			if (participant.getStatus() == ParticipantStatus.READY2GO && !participant.hasFinished()) {
				name = "!" + name;
				complete = false;
				inComplete.add(participant);
			}
			int nr = participant.getNumber();
			if (nr > 10000)
				nr -= 10000;
			setFont(font, null, this.fs);
			Cell(fs[0], h1, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0); // Pos
			// The class colour marker is a 5-wide filled box: "bw" and "by" get a thick black
			// frame, "gb" a thick green one, and others a thin grey one. Moving x by 3 makes box
			// and gap take 8, the same as the blank cell used without a colour.
			CompetitionClass cc = TrialLiveWKB.competition.getCompetitionClass(participant.getCompetitionClass());
			if (cc.getColor() != null) {
				if (cc.getColor().equals("bw") || cc.getColor().equals("by")) {
					setLineWidth(0.8f);
					setDrawColor(0, 0, 0);
				} else if (cc.getColor().equals("gb")) {
					setLineWidth(0.8f);
					setDrawColor(0, 255, 0);
				} else {
					setLineWidth(0.2f);
					setDrawColor(127, 127, 127);
				}
				Color c = cc.getColorCode();
				setFillColor(c.getRed(), c.getGreen(), c.getBlue());
				Cell(5, h1, "", bordersAll, Position.RIGHTOF, Alignment.LEFT, fill, 0);
				setLineWidth(0);
				setDrawColor(255, 255, 255);
				setX(getX() + 3);
			} else {
				Cell(8, h1, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			}
			// Shading is a filled cell across the rest of the row; the cursor is then restored so
			// the text cells print over it without fill.
			if (shade != 0) {
				setFillColor(230);
				float x = getX(), y = getY();
				Cell(totalwidth - fs[0] - 8, h1, "", noBorders, Position.NEXTLINE, Alignment.LEFT, fill, 0);
				setXY(x, y);
			} else
				setFillColor(255);
			shade = shade == 0 ? 1 : 0;
			// The name cell is 8 narrower to make room for the marker, and the start number is
			// appended in brackets.
			Cell(fs[2] - 8, h1, name + " (" + participant.getNumber() + ")", noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
			Cell(fs[3], h1, cc.getName(), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
			Cell(fs[1], h1, additional ? "(" + ((int) participant.getResults().getTotalPoints()) + ")"
					: (((int) participant.getResults().getTotalPoints()) + ""), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			if (competition.isBikeTrial()) {
				for (int j = 6; j >= 0; j--) {
					Cell(fs[1], h1,
							additional ? "(" + participant.getResults().getCounts()[j] + ")"
									: (participant.getResults().getCounts()[j] + ""),
							noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
				}
			} else {
				for (int j = 0; j < 6; j++) {
					if (j != 4)
						Cell(fs[1], h1, additional ? "(" + participant.getResults().getCounts()[j] + ")"
								: (participant.getResults().getCounts()[j] + ""), noBorders, Position.RIGHTOF,
								Alignment.RIGHT, noFill, 0);
				}
			}
			// Index 9 of the scorings holds the scoring points that createABEDocument assigned.
			Cell(fs[1], h1, additional ? "(" + ((int) participant.getResults().getScorings()[9]) + ")"
					: (((int) participant.getResults().getScorings()[9]) + ""), noBorders, Position.NEXTLINE, Alignment.RIGHT,
					noFill, 0);
		}
		Ln(5);
	}
	
	/**
	 * Creates ABE document
	 * @param scoring Scoring for the ABE result
	 * @throws IOException
	 * @return Empty string
	 */
	String createABEDocument(Scoring scoring) throws IOException {
		Team team;
		ArrayList<Team> teams = TrialLiveWKB.teams;
		// Members of every non-empty team are collected; a participant listed in two teams appears
		// twice.
		ArrayList<Participant> participants = new ArrayList<>();
		for (int i = 0; i < teams.size(); i++) {
			team = (Team) teams.get(i);
			if (team.getMembers() == null || team.getMembers().size() == 0) {
				continue;
			}
			participants.addAll(team.getMembers());
		}
		try { // try to sort the participants ascending based on category and scoring
			participants.sort(Participant.teamParticipantsComparator); // ascending
			// put scoring points depending on category class and results
			int[] scoringPoints = scoring.getScoringPoints();
			// resultPosition is the index of the first participant of the current class, so
			// participant i gets scoringPoints[i − resultPosition]. If a class starts at i = 4, i
			// = 6 gets scoringPoints[2]. Riders who did not finish get 0 but still use up a place.
			int comClass = 0, resultPosition = 0;
			StringBuilder content = new StringBuilder(
					"Klasse;Startnummer;Name;Platz;Wertungspunkte;Punkte;Mannschaft" + System.lineSeparator());
			for (int i = 0; i < participants.size(); i++) {
				Participant p = ((Participant) participants.get(i));
				if (p.getResults() == null)
					continue;
				boolean finished = p.getResults().getOutReason() == OutReason.NONE;
				// only finished riders get scoring points
				if (comClass == p.getCompetitionClass())
					p.getResults().setScoring(9, finished ? scoringPoints[i - resultPosition] : 0);
				else {
					p.getResults().setScoring(9, finished ? scoringPoints[0] : 0); // first of a new class
					comClass = p.getCompetitionClass();
					resultPosition = i;
				}
				// Each CSV line is semicolon-separated: class as number/100 (312 gives 3), number,
				// "name, first name", rank, scoring points, rounded total points and team; the
				// file is written with a BOM to the exports folder.
				content.append(p.getNumber() / 100  + ";");
				content.append(p.getNumber() + ";");
				content.append(p.getName() + ", " + 
						p.getFirstName() + ";");
				content.append(p.getResults().getRank() + ";");
				content.append(p.getResults().getScorings()[9] + ";");
				content.append(Math.round(p.getResults().getTotalPoints()) + ";");
				content.append(p.getTeam());
				content.append(System.lineSeparator());
			}
			String resultPath = TrialLiveWKB.exportsDir + File.separator + "abe_team-ranking.csv";
			TrialLiveUtil.writeFileWithBOM(resultPath, content.toString());
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFTeamResults", "Sortierung nach Klasse/Ergebnissen fehlgeschlagen.", e);
			if (TrialLiveWKB.debugTL)
				System.out.println("sort based on TeamComparator failed");
		}
		for (int i = 0; i < teams.size(); i++) {
			team = (Team) teams.get(i);  
			if (team.getMembers() == null || team.getMembers().size() == 0)
				continue;
			// Team totals are cleared first so calling this again does not add onto old values.
			team.points = 0;
			team.scorings.clear();
			for (int k = 0 ; k < Competition.MAX_FAULTS_OR_GATES; k++)
				team.stats[k] = 0; // reset stats of all team members
			// determine members and scorings
			for(int m = 0; m < team.getMembers().size(); m++) {
				Results results = ((Participant)team.getMembers().get(m)).getResults();
				if(results!= null && results.getScorings() != null) { 
					team.points += results.getScorings()[9];
					team.scorings.add((int)results.getScorings()[9]);
					for (int k = 0 ; k < Competition.MAX_FAULTS_OR_GATES; k++)
						team.stats[k] += results.getCounts()[k]; // add up all stats of team members
				}
			}
			// ABE scorings use best three results in a team
			ArrayList<Participant> filteredAndSorted = team.getMembers();
			// After sorting with UserABEComparator, index 3 is the one member removed from points,
			// stats and the scoring list.
			filteredAndSorted.sort(Participant.UserABEComparator);
			if (filteredAndSorted.size() > 3) {
				// remove the result of the fourth member
				Participant p = (Participant) filteredAndSorted.get(3);
				if (p.getResults() != null) {
					team.points -= p.getResults().getScorings()[9];
					for (int k = 0; k < Competition.MAX_FAULTS_OR_GATES; k++)
						team.stats[k] -= p.getResults().getCounts()[k]; // remove stats of non-best team members 
					// find and remove out of the scoring statistics
					for (int j = 0; j < team.scorings.size(); j++) {
						// The Integer entry is unboxed and compared numerically with the double
						// score; only the first equal entry is removed.
						if (team.scorings.get(j) == p.getResults().getScorings()[9]) {
							team.scorings.remove(j);
							break;
						}
					}
				}
			}
			// The members are re-added in sorted order so the summary lists them best first, with
			// the fourth one last of the first four.
			team.resetMembers(); // re-add members in sorted order
			for (int m = 0; m < filteredAndSorted.size(); m++) {
				team.add(((Participant) filteredAndSorted.get(m)).getId());
			}
		}
		try { // try to sort the teams ascending based on scoring
			// If the team sort fails, it is logged and the teams keep their current order.
			teams.sort(Team.TeamABEComparator);
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFTeamResults", "Sortierung nach Team Ergebnissen fehlgeschlagen.", e);
			if (TrialLiveWKB.debugTL)
				System.out.println("sort based on TeamComparator failed");
		}
		addPage();
		// Mode 1 ignores laps and sections, so zeros are passed; one summary table runs on a new
		// page with ranks from 1 upward.
		float fs[] = defineColumnWidths(1, 0, 0); // ABE Summary (single table)
		printTableHeadSummary(fs);
		// generate result table
		for (int i = 0; i < teams.size(); i++) {
			team = (Team) teams.get(i);
			createTeamMembersPDF((i + 1), team, fs);
		}
		return createPDF();
	}

	/**
	 * Creates NM Lag document
	 * 
	 * @return Empty string
	 * @throws IOException
	 */
	String createNMLagDocument() throws IOException {
		Team team;
		ArrayList<Team> teams = TrialLiveWKB.teams;
		// This local title shadows the field title; it is printed once above the first class whose
		// name lacks "NM Lag" and then cleared. createPDF builds the file name from the field
		// title.
		String title = messages.getString("PDFTeamResults.subtitle");
		for (int k1 = 0; k1 < klassen.size(); k1++) {
			int cl = (int) klassen.get(k1);
			// skip invalid class numbers
			if(cl > Competition.MAX_CLASSES)
				continue;
			CompetitionClass compClass = competition.getCompetitionClass(cl);
			if(compClass == null)
				continue;
			ArrayList<Team> filteredAndSorted = new ArrayList<>();
			// Widths are recomputed per class because the lap and section counts differ between
			// classes.
			float fs[] = defineColumnWidths(0, compClass.getLapCount(), compClass.getSectionCount()); // Teammember table
			int maxVals[][] = new int[Competition.MAX_SECTIONS][Competition.MAX_LAPS];
			for (int i = 0; i < teams.size(); i++) {
				team = (Team) teams.get(i);
				// A team belongs to the class of its first member, so every team must have at
				// least one member when this method runs.
				if(((Participant)team.getMembers().get(0)).getCompetitionClass() != cl)
					continue;
				filteredAndSorted.add(team);
				// The per-cell maxima and team sums are cleared for this class's laps before any
				// member is added.
				for (int k2 = 0; k2 < Competition.MAX_SECTIONS; k2++)
					for (int l = 0; l < compClass.getLapCount(); l++) {
						maxVals[k2][l] = 0;
						team.results[k2][l] = 0;
					}
				for (int k2 = 0 ; k2 < Competition.MAX_FAULTS_OR_GATES; k2++)
					team.stats[k2] = 0; // reset stats of all team members
				for (int m = 0; m < team.getMembers().size(); m++) {
					Results results;
					Participant p;
					p = (Participant)team.getMembers().get(m);
					results = p.getResults();
					// For each masked cell the highest member value is tracked, and only positive
					// values are added, so −1 for "no entry" neither adds nor raises the maximum
					// above 0.
					for (int k2 = 0; k2  < compClass.getLapCount(); k2 ++) {
						int sectionResults[] = results.getSectionResults(k2);
						for (int k3 = 0; k3 < sectionResults.length; k3++) {
							if (compClass.getSectionMask()[k2]) {
								maxVals[k3][k2] = Math.max(maxVals[k3][k2], sectionResults[k3]);
								if (sectionResults[k3] > 0)
									team.results[k3][k2] += sectionResults[k3];
							}
						}
					}
					team.penalty += results.getPenalty(); // add penalties of team members
					team.timePenalty += results.getTotalTimePenalty(); // add time penalties of team members
					// The first member with a non-empty minder sets the team lead, and only while
					// none is set.
					if (team.teamlead.length() == 0 && p.getMinder().length() > 0) {
						team.teamlead = p.getMinder(); // use first minder
					}
					for(int k2 = 0 ; k2 < Competition.MAX_FAULTS_OR_GATES; k2++)
						team.stats[k2] += results.getCounts()[k2]; // add up all stats of team members
				}
				// With exactly three members each cell loses its highest member value. Scores 0, 3
				// and 5 sum to 8, minus 5 leaves 3.
				if (team.getMembers().size() == 3) {
					// subtract maximum value of each lap and section from result
					for (int k2 = 0; k2  < compClass.getLapCount(); k2++) {
						for (int k3 = 0; k3 < Competition.MAX_SECTIONS; k3++) {
							if (compClass.getSectionMask()[k2]) {
								team.results[k3][k2] -= maxVals[k3][k2];
								team.points += team.results[k3][k2];
							}
						}
					}
				}                                                                    
				// team.points is set to 0 and rebuilt from the adjusted cells, so only this sum
				// plus the penalties forms the total.
				team.points = 0;
				// add remaining valid results
				for (int k2 = 0; k2  < compClass.getLapCount(); k2 ++) {
					for (int k3 = 0; k3 < Competition.MAX_SECTIONS; k3++) {
						if (compClass.getSectionMask()[k2]) {
							team.points += team.results[k3][k2];
						}
					}
				}
				// The 5-count stat grows by laps·sections, for example 2·10 = 20, matching the
				// last count column of printEmptyEntry.
				if (team.getMembers().size() < 3) {
					// If one or more team members are missing, all sections are counted with 5
					team.stats[5] += compClass.getLapCount() * compClass.getSectionCount();
				}
				team.points += team.penalty + team.timePenalty; // add penalties to points
			}
			// A class without teams produces no page; each other class starts on a new page.
			if (filteredAndSorted.size() != 0) {
				try { // try to sort the teams ascending based on scoring
					filteredAndSorted.sort(Team.TeamComparator);
				} catch (Exception e) {
					TrialLiveUtil.logError("PDFTeamResults",
							"Sortierung nach Ergebnissen fehlgeschlagen.", e);
					if (TrialLiveWKB.debugTL)
						System.out.println("sort based on TeamComparator failed");
				}
				addPage();	
				if (title.length() > 0 && !compClass.getName().contains("NM Lag")) {
					setFont(font, bold, this.fs * 1.8f);
					Cell(this.totalwidth, this.h1, title, noBorders, Position.NEXTLINE, Alignment.CENTER, false, 0);
					Ln(5);
					title = "";
				}
				setFont(font, bold, this.fs * 1.3f);
				Cell(this.totalwidth, h1, compClass.getName(), noBorders, Position.NEXTLINE, Alignment.CENTER, false, 0);
				setFont(font, null, this.fs);
				for (int i = 0; i < filteredAndSorted.size(); i++) {
					team = (Team) filteredAndSorted.get(i);
					createTeamPDF((i + 1), team, compClass, fs);
				}
				Ln(5);
			}
		}
		return createPDF();
	}
	
	/**
	 * General PDF finalization
	 * @return Empty string
	 */
	private String createPDF() {
		// Never reassigned, so every path returns an empty string.
		String notUploaded = "";
		// Save file
		String type = messages.getString("PDFTeamResults.title");
		setTitle(type + ", " + veranstaltung);
		setSubject(type);
		Date datetime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String datetimeStr = sdf.format(datetime);
		// The file name is the first six characters of tlName (tlName must be at least that long),
		// champ, the title with spaces as hyphens, the team label, a yyyyMMdd date and the
		// language postfix. The upload key leaves out title and date, so re-uploads reuse it.
		String f = TrialLiveWKB.tlName.substring(0, 6) + "_" + champ + (title.length() == 0 ? "" : ("_" + title.replace(" ", "-")))
				+ "_" + messages.getString("PDialog.team") + "_" + datetimeStr + postfixLang + ".pdf",
				key = TrialLiveWKB.tlName.substring(0, 6) + "_" + champ + "_team" + postfixLang;
		outputfile = TrialLiveWKB.reportPath + File.separator + f;
		File outputFile = new File(outputfile);
		// Only a "No" answer (1) stops before anything is written; "Yes" or closing the dialog
		// overwrites the existing file.
		if (outputFile.exists() && TLOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB,
				String.format(messages.getString("PDFGenerator.err1"), outputfile,
						System.lineSeparator()), // Choose y to overwrite file
				TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION) == 1)
			return ""; // stop if overwriting was disabled
		try {
			// The PDF is written and closed, then opened in the system's default viewer.
			output(outputFile);
			close();
			Desktop.getDesktop().open(outputFile);
			// For incomplete results, the first six riders are listed, numbers above 10000 are
			// reduced by 10000 (10023 shows 23), and "... (+n)" counts the rest. No upload is
			// offered.
			if (!complete) {
				StringBuilder msg = new StringBuilder(
						TrialLiveWKB.messages.getString("PDFGenerator.incomplete") + "\n");
				for (int i = 0; i < inComplete.size(); i++) {
					int nr = inComplete.get(i).getNumber();
					if (nr > 10000)
						nr -= 10000;
					msg.append(nr + " - " + inComplete.get(i).getName() + "\n");
					if (i == 5) {
						if (inComplete.size() > 6)
							msg.append("... (+" + (inComplete.size() - 6) + " "
									+ TrialLiveWKB.messages.getString("UIEntry.starter") + ")");
						break;
					}
				}
				JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, msg.toString(),
						TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
			} else if (TLOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB,
					TrialLiveWKB.messages.getString("PDFGenerator.upload"), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION) == 0) {
				// After a non-zero upload result, the key;path line is added to the competition's
				// reports.txt unless that exact line is already there.
				if (PDFGenerator.uploadReport(key, outputFile) != 0) {
					// remember the uploaded report in "reports.txt"
					String cont = key + ";" + outputFile.getAbsolutePath();
					String fname = TrialLiveWKB.competitionPath + File.separator
							+ competition.getDirName() + File.separator + "reports.txt";
					File fileIn = new File(fname);
					if (fileIn.exists()) {
						boolean found = false;
						// The file is scanned line by line for an exact match, and the append
						// happens after the scan inside the same try-with-resources block.
						try (BufferedReader br = new BufferedReader(new FileReader(fname))) {
							String line;
							while ((line = br.readLine()) != null) {
								if (line.equals(cont)) {
									found = true;
									break;
								}
							}
							if (!found)
								TrialLiveUtil.writeFile(fname, cont + "\r\n", true);
						}
					} else {
						// new entry if file didn't exist previously
						TrialLiveUtil.writeFile(fname, cont + "\r\n", true);
					}
					JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
							TrialLiveWKB.messages.getString("PDFGenerator.uploadSaved"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB,
					String.format(TrialLiveWKB.messages.getString("PDFGenerator.err2"), outputfile,
							System.lineSeparator()),
					TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
			TrialLiveUtil.logError("PDFTeamResults", "Fehler beim Öffnen von " + outputfile, e);
		}
		return notUploaded;
	}
}
