/*
 * Builds an A4 portrait technical-check sheet as a PDF using FPDF. The sheet is a table with a
 * two-line row per rider (number, name and club, bike and displacement, empty check boxes and a
 * defects column), followed by blank rows for handwritten entries. The constructor embeds the
 * fonts and scales the column widths. initialize() must run next, because it sets the pdf
 * self-reference that every drawing method goes through and opens the first page. createDocument()
 * then fills the table and hands off to createPDF(), which writes and opens the file, while FPDF
 * calls Header() and Footer() on each page.
 */
package de.bellerel.triallivewkb;

import static de.bellerel.triallivewkb.TrialLiveUtil.logError;
import static de.bellerel.triallivewkb.TrialLiveWKB.appDir;
import static de.bellerel.triallivewkb.TrialLiveWKB.messages;
import static de.bellerel.triallivewkb.TrialLiveWKB.reportPath;
import static javax.swing.JOptionPane.ERROR_MESSAGE;
import static javax.swing.JOptionPane.NO_OPTION;
import static javax.swing.JOptionPane.YES_NO_OPTION;
import static javax.swing.JOptionPane.showConfirmDialog;
import static javax.swing.JOptionPane.showMessageDialog;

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

import net.sourceforge.fpdf.java.Alignment;
import net.sourceforge.fpdf.java.Borders;
import net.sourceforge.fpdf.java.Coordinate;
import net.sourceforge.fpdf.java.FPDF;
import net.sourceforge.fpdf.java.FontStyle;
import net.sourceforge.fpdf.java.Format;
import net.sourceforge.fpdf.java.Orientation;
import net.sourceforge.fpdf.java.Position;

@SuppressWarnings("serial")
class PDFTechnicalCheck extends FPDF {
	// Reference to this document, set in initialize()
	PDFTechnicalCheck pdf;

	/**
	 * Border sets shared by every Cell call; bordersT on its own is what closes a table at a page
	 * end or after the last row.
	 */
	private static final Borders noBorders = new Borders(false, false, false,
			false);
	private static final Borders bordersRB = new Borders(true, false, true, true);
	private static final Borders bordersTR = new Borders(true, true, true,
			false);
	private static final Borders bordersT = new Borders(false, true, false,
			false);
	private static final Borders bordersTL = new Borders(true, true, false,
			false);
	private static final Borders bordersAll = new Borders(true, true, true,
			true);

	/**
	 * Readable names for the fill flag passed to Cell and MultiCell.
	 */
	private static final boolean noFill = false;
	private static final boolean fill = true;

	/**
	 * Font family registered in the constructor with a regular and a bold face; setFont calls must
	 * use this same name.
	 */
	private String font;
	/**
	 * Base font size; every other size is scaled from it, e.g. 0.9 × 10 = 9 for table headings and
	 * 0.65 × 10 = 6.5 for the bike column.
	 */
	private float fs;
	private Set<FontStyle> bold;

	private Competition competition;
	/**
	 * Calendar year taken when the object is built, written into the document keywords.
	 */
	private int thisYear;
	private String kStr;
	private String keyword;

	// Constants
	private final int a4h = 297;
	private final int a4w = 210;
	private final int margin = 12;

	// Column widths
	private float wNr = 16;
	private float wStd = 20;
	private float wNameClub = 75;
	private float wDefects = 75;

	/**
	 * Height of the class title line and of the gap before the page title; createParticipantList
	 * declares a local h1 of the same value that hides this field.
	 */
	private final float h1 = 5;

	/**
	 * When true, riders whose status is NONE are left out of the list.
	 */
	private boolean showRegisteredRiders;
	/**
	 * When true, createDocument prints one table per competition class, each on its own page, and
	 * the file name gets an "_all" suffix.
	 */
	private boolean oneListPerClass;

	private Frame parent;

	/**
	 * The scale of 2.8346457 points per millimetre (72 / 25.4) makes every coordinate and width in
	 * this class a millimetre value.
	 */
	PDFTechnicalCheck(Frame parent) {
		super(Orientation.PORTRAIT, 2.8346457F, Format.A4);
		this.parent = parent;

		// Embedding fonts
		font = "DejaVuSans";
		this.setFontPath(appDir + "/fonts/");
		this.addFont(font, "", "DejaVuSans.ttf", true);
		this.addFont(font, "B", "DejaVuSans-Bold.ttf", true);

		// Get the competition object
		competition = TrialLiveWKB.competition;
		thisYear = Calendar.getInstance().get(Calendar.YEAR);

		// Adapting the cell widths to a filled out row
		float sum = wNr + 6 * wStd + wNameClub + wDefects;
		// Worked example: the weights sum to 16 + 6 × 20 + 75 + 75 = 286, so factor = 186 / 286 ≈
		// 0.650, giving wNr ≈ 10.4, wStd ≈ 13.0 and wNameClub = wDefects ≈ 48.8 mm.
		float factor = 186f / sum; // 210 mm A4 width minus 2*12 mm margin
		wNr *= factor;
		wStd *= factor;
		wNameClub *= factor;
		wDefects *= factor;

		kStr = "";

		showRegisteredRiders = false;
		// The keyword stays empty for any competition type other than the three tested below; it
		// is read only when the document keywords are set.
		keyword = "";

		// Prepare the keywords
		if (competition.getType().equals("bt"))
			keyword = messages.getString("CompetitionDialog.bt");
		else if (competition.getType().equals("mt"))
			keyword = messages.getString("CompetitionDialog.mt");
		else if (competition.getType().equals("et"))
			keyword = messages.getString("CompetitionDialog.et");

		fs = 10;
		bold = new HashSet<FontStyle>();
		bold.add(FontStyle.BOLD);
	}

	@Override
	public void Header() {
		// Draws the competition name in bold 13 point, then the title and date in a 13 mm high
		// cell, then a rule from 12 to 198 mm at y = 25 mm. A failure while printing the text is
		// logged, so the rule is still drawn.
		int hdrLMargin = 12; // left margin of header
		int hdrRMargin = 198;
		int hdrLineLen = hdrRMargin - hdrLMargin;
		int hdrBorder = 25; // Y position of the line below the header

		setTextColor(0, 0, 0);
		Ln(h1);
		try {
			setFont(font, bold, 13);
			Cell(hdrLineLen, 0, competition.getName(), noBorders,
					Position.NEXTLINE, Alignment.CENTER, noFill, 0);
			setFont(font, null, 10);
			Cell(hdrLineLen, 13, messages
					.getString("PDFTechnicalCheck.title") + " - "
					+ competition.getDate(), noBorders, Position.NEXTLINE,
					Alignment.CENTER, noFill, 0);
		} catch (Exception e1) {
			logError("PDFGenerator", "Fehler", e1);
		}

		// Border below the header
		setDrawColor(0, 0, 0);
		setLineWidth(.2f);
		Line(new Coordinate((float) hdrLMargin, (float) hdrBorder),
				new Coordinate((float) hdrRMargin, (float) hdrBorder));
	}

	@Override
	public void Footer() {
		// ftBorder = 297 − 20 = 277 mm, the same 20 mm that initialize() keeps free through the
		// automatic page break, so the footer rule sits on the break line.
		int footerHeight = 20;
		int ftRMargin7 = 198;
		int ftBorder = a4h - footerHeight;
		int footerColW = 45;

		try {
			// Position at 1.7 cm from bottom
			setY(-17);

			// Border above the footer
			setDrawColor(0, 0, 0);
			setLineWidth(.2f);
			Line(new Coordinate((float) margin, (float) ftBorder),
					new Coordinate((float) ftRMargin7, (float) ftBorder));

			// Build the footer text
			setFont(font, bold, fs * .9f);
			Date actualDateAndTime = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat(messages
					.getString("PDFGenerator.dateFormat"));
			String date = dateFormat.format(actualDateAndTime);

			// 198 − 45 − 12 = 141 mm, so the two footer cells together span the full 186 mm and
			// the date and page number end at the right margin.
			int footerColW2 = ftRMargin7 - footerColW - margin;
			setFont(font, null, fs * .7f);
			Cell(footerColW, 5, "© Trial-Live " + messages
					.getString("PDFGenerator.by") + " Nordlicht Labs", noBorders,
					Position.RIGHTOF, Alignment.LEFT, noFill, 0);
			// This NEXTLINE cell moves the cursor down, so the next cell prints the club on its
			// own line, or the location when the club string is empty.
			Cell(footerColW2, 5, date + ", " + messages
					.getString("PDFGenerator.page") + " "
					+ pageNo(), noBorders, Position.NEXTLINE, Alignment.RIGHT,
					noFill, 0);
			// Print the club/location
			Cell(footerColW, 5, TrialLiveWKB.competition.getClub().length() > 0
					? TrialLiveWKB.competition.getClub()
					: TrialLiveWKB.competition.getLocation(), noBorders,
					Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		} catch (Exception e1) {
			logError("PDFGenerator", "Fehler", e1);
		}
	}

	/**
	 * Draws a two-row table header through the pdf field, so initialize() must have run first. The
	 * first row is grey, 7.5 mm high and holds the column titles. The second row is 7 mm high and
	 * holds the label for what each check column records. It ends with white fill and thin black
	 * lines, and the rider rows drawn after it rely on those settings.
	 */
	void printTableHead() throws IOException {
		float lineHeight = 7.5f;
		float brdrLineWidth = 0.5f;
		float brdrGrey = 220f; // Shade of grey

		// Table header
		pdf.setFont(font, bold, fs * .9f);
		pdf.setTextColor(0);
		pdf.setFillColor((int) brdrGrey);
		pdf.setDrawColor((int) brdrGrey);
		pdf.setLineWidth(brdrLineWidth);
		pdf.Ln(2.5f);
		float y1 = pdf.getY();
		float x1 = pdf.getX();

		pdf.Cell(wNr, lineHeight, messages.getString("PDFGenerator.no"),
				bordersAll, Position.RIGHTOF, Alignment.CENTER, fill, 0);
		pdf.Cell(wNameClub, lineHeight,
				messages.getString("PDFGenerator.nameClub"), bordersAll,
				Position.RIGHTOF, Alignment.LEFT, fill, 0);
		pdf.setFont(font, bold, fs * .6f);
		pdf.Cell(wStd, lineHeight, messages.getString("PDialog.volume"),
				bordersAll, Position.RIGHTOF, Alignment.CENTER, fill, 0);
		pdf.Cell(wStd, lineHeight,
				messages.getString("PDFTechnicalCheck.helmet"), bordersAll,
				Position.RIGHTOF, Alignment.CENTER, fill, 0);
		pdf.Cell(wStd, lineHeight, messages.getString("PDFTechnicalCheck.norm"),
				bordersAll, Position.RIGHTOF, Alignment.CENTER, fill, 0);
		// An empty grey cell reserves the three columns whose titles need wrapping; the MultiCells
		// below are written over it.
		pdf.Cell(3 * wStd, lineHeight, "", bordersAll, Position.RIGHTOF,
				Alignment.CENTER, fill, 0);
		pdf.setFont(font, bold, fs * .5f);
		float x2 = x1 + wNr + wNameClub + 3 * wStd;
		// Starting at y1 + 7.5 / 6 = y1 + 1.25 with 2.5 mm lines, two wrapped lines end at y1 +
		// 6.25, inside the 7.5 mm row. MultiCell leaves the cursor below its text, so each column
		// is positioned with setXY.
		pdf.setXY(x2, y1 + lineHeight / 6);
		pdf.MultiCell(wStd, lineHeight / 3,
				messages.getString("PDFTechnicalCheck.killSwitch"), noBorders,
				Alignment.CENTER, noFill);
		float x3 = x2 + wStd;
		pdf.setXY(x3, y1 + lineHeight / 6);
		pdf.MultiCell(wStd, lineHeight / 3,
				messages.getString("PDFTechnicalCheck.backProtector"),
				noBorders, Alignment.CENTER, noFill);
		float x4 = x3 + wStd;
		pdf.setXY(x4, y1 + lineHeight / 6);
		pdf.MultiCell(wStd, lineHeight / 3,
				messages.getString("PDFTechnicalCheck.chainProtector"),
				noBorders, Alignment.CENTER, noFill);
		pdf.setFont(font, bold, fs * .9f);
		// Returns to the top of the row so the defects title lines up with the first cells after
		// the MultiCells moved the cursor down.
		pdf.setXY(x4 + wStd, y1);
		pdf.Cell(wDefects, lineHeight, messages
				.getString("PDFTechnicalCheck.defects"), bordersAll,
				Position.NEXTLINE, Alignment.CENTER, fill, 0);
		pdf.setTextColor(0);
		pdf.setFillColor(255);

		// Second line of the table header
		pdf.Ln(0);
		float lineHeight2 = 7;
		// The number and name cells of the second row are grey blanks, so they read as one block
		// with the first header row.
		pdf.setFillColor(220, 220, 220);
		pdf.Cell(wNr, lineHeight2, "", bordersAll, Position.RIGHTOF,
				Alignment.RIGHT, fill, 0);
		pdf.Cell(wNameClub, lineHeight2, "", bordersAll, Position.RIGHTOF,
				Alignment.LEFT, fill, 0);
		pdf.setFillColor(255);
		// From here on the table uses black 0.1 mm lines, and these settings stay in effect for
		// the rider rows.
		pdf.setDrawColor(0);
		pdf.setLineWidth(.1f);
		pdf.setFont(font, null, fs * .6f);
		// The bike column has no label in the second row.
		pdf.Cell(wStd, lineHeight2, "", bordersTR, Position.RIGHTOF,
				Alignment.CENTER, noFill, 0);
		pdf.Cell(wStd, lineHeight2,
				messages.getString("PDFTechnicalCheck.available"), bordersTR,
				Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		pdf.Cell(wStd, lineHeight2,
				messages.getString("PDFTechnicalCheck.fulfilled"), bordersTR,
				Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		pdf.Cell(wStd, lineHeight2,
				messages.getString("PDFTechnicalCheck.function"), bordersTR,
				Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		pdf.Cell(wStd, lineHeight2,
				messages.getString("PDFTechnicalCheck.available"), bordersTR,
				Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		pdf.Cell(wStd, lineHeight2,
				messages.getString("PDFTechnicalCheck.available"), bordersTR,
				Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		pdf.Cell(wDefects, lineHeight2, "", bordersTR, Position.NEXTLINE,
				Alignment.LEFT, noFill, 0);
	}

	/**
	 * Initialize the PDF
	 */
	void initialize(boolean showRegisteredRiders, boolean oneListPerClass) {
		// Every drawing method goes through this field, so it must be set before printTableHead or
		// createDocument runs.
		pdf = this;

		this.showRegisteredRiders = showRegisteredRiders;
		this.oneListPerClass = oneListPerClass;

		pdf.setTitle(messages.getString("PDFTechnicalCheck.title"));
		pdf.setAuthor("Trial-Live");
		pdf.setSubject(messages.getString("PDFTechnicalCheck.title"));
		pdf.setKeywords(messages
				.getString("PDFTechnicalCheck.title") + ", Trial-Live, Nordlicht Labs, "
				+ keyword + ", " + thisYear);
		// Keeping 20 mm free at the bottom leaves room for the footer, whose rule Footer() places
		// 20 mm above the page bottom.
		pdf.setAutoPageBreak(true, 20); // Break pages 20 mm above the bottom

		pdf.setCreator("Trial-Live, Nordlicht Labs");
		// 12 mm margins match the margin field and the start of the header rule.
		pdf.setLeftMargin(12);
		pdf.setRightMargin(12);

		// Create the new page
		try {
			pdf.addPage(Orientation.PORTRAIT);
		} catch (Exception e) {
			logError("PDFGenerator", "Fehler beim Anlegen einer neuen Seite", e);
		}
	}

	/**
	 * Create the participant list
	 * 
	 * @throws IOException
	 */
	private void createParticipantList(ArrayList<Participant> plst,
			int nEmptyLines) throws IOException {
		// Lines and height of the lines
		int i;
		// A rider row takes 5 + 3 = 8 mm: a first line with the number, name and bike, and a
		// second line with the club and displacement.
		int h1 = 5; // Standard
		int h2 = 3; // Standard

		// The table header is drawn before the rows, and its white fill and black lines carry over
		// to them.
		printTableHead();

		// Table rows
		Participant participant;
		pdf.setFont(font, null, fs);

		// A rider is printed when showRegisteredRiders is false or the status is not NONE, and
		// only if the start number is at most 10000.
		for (i = 0; i < plst.size(); i++) {
			participant = plst.get(i);

			// Is this race only for registered riders?
			if (!showRegisteredRiders
					|| participant.getStatus() != ParticipantStatus.NONE) {
				// Omit entries with numbers above 10000
				if (participant.getNumber() <= 10000) {
					// Page full?
					if (pdf.getY() > 262) {
						// End of the table by drawing a line
						pdf.Cell(wNr + wNameClub + 6 * wStd + wDefects, 1, "",
								bordersT, Position.NEXTLINE, Alignment.LEFT,
								noFill, 0);

						// The manual break at y > 262 mm comes before the automatic one at 277 mm.
						// A row started at 262 ends at 270, so a rider's two lines stay on one
						// page, and the old page gets a closing rule and the new one a fresh
						// header.
						pdf.addPage();

						// New page - header of the table
						printTableHead();
					}

					// The font is reset on each row because a long name on the previous row may
					// have left the smaller size set.
					pdf.setFont(font, bold, fs * .9f);

					// Start number
					pdf.Cell(wNr, h1,
							participant.getNumber() < 0
									? ""
									: Integer.toString(participant.getNumber()),
							bordersTL, Position.RIGHTOF, Alignment.RIGHT, noFill,
							0);

					// For under-18 riders the Field.req suffix is appended before the length test,
					// so it counts toward the 24 characters that switch the name to 7.5 point.
					String nameAndReq = participant.getName() + (participant
							.isUnder18() ? messages
									.getString("Field.req") : "");
					// Smaller font for long names
					if (nameAndReq.length() > 24)
						pdf.setFont(font, bold, fs * .75f);
					// The name
					pdf.Cell(wNameClub, h1, nameAndReq, bordersTR,
							Position.RIGHTOF, Alignment.LEFT, noFill, 0);

					pdf.setFont(font, null, fs * .65f);
					// A bike text longer than 8 characters is cut to its first 8 plus "...", so a
					// 10-character model name prints as 11 characters. A negative start number
					// above prints as a blank cell.
					pdf.Cell(wStd, h1,
							participant.getBike().length() > 8
									? participant.getBike().substring(0, 8)
											+ "..."
									: participant.getBike(),
							bordersTR, Position.RIGHTOF, Alignment.CENTER,
							noFill, 0);
					// Five empty boxes follow, under the helmet, norm, kill switch, back protector
					// and chain protector titles; with the bike column that makes the 6 × wStd of
					// a full row.
					pdf.Cell(wStd, h1, "", bordersTR, Position.RIGHTOF,
							Alignment.CENTER, noFill, 0);
					pdf.Cell(wStd, h1, "", bordersTR, Position.RIGHTOF,
							Alignment.LEFT, noFill, 0);
					pdf.Cell(wStd, h1, "", bordersTR, Position.RIGHTOF,
							Alignment.LEFT, noFill, 0);
					pdf.Cell(wStd, h1, "", bordersTR, Position.RIGHTOF,
							Alignment.LEFT, noFill, 0);

					pdf.Cell(wStd, h1, "", bordersTR, Position.RIGHTOF,
							Alignment.LEFT, noFill, 0);
					pdf.Cell(wDefects, h1, "", bordersTR, Position.NEXTLINE,
							Alignment.LEFT, noFill, 0);

					// The club
					pdf.Cell(wNr, h2, "", bordersRB, Position.RIGHTOF,
							Alignment.LEFT, noFill, 0);
					// A club longer than 32 characters becomes its first 29 plus "...", exactly 32
					// characters; a club of exactly 32 characters is kept whole.
					String clubStr = participant.getClub().length() > 32
							? participant.getClub().substring(0, 29) + "..."
							: participant.getClub();
					pdf.Cell(wNameClub, h2, clubStr, bordersRB,
							Position.RIGHTOF, Alignment.LEFT, noFill, 0);

					// The displacement is printed only when it is positive, e.g. 250 gives "250
					// ccm"; zero or a negative value leaves the cell blank.
					pdf.Cell(wStd, h2,
							participant.getCcm() > 0
									? Integer.toString(participant.getCcm())
											+ " ccm"
									: "",
							bordersRB, Position.RIGHTOF, Alignment.LEFT, noFill,
							0);
					pdf.Cell(wStd, h2, "", bordersRB, Position.RIGHTOF,
							Alignment.LEFT, noFill, 0);
					pdf.Cell(wStd, h2, "", bordersRB, Position.RIGHTOF,
							Alignment.LEFT, noFill, 0);
					pdf.Cell(wStd, h2, "", bordersRB, Position.RIGHTOF,
							Alignment.LEFT, noFill, 0);
					pdf.Cell(wStd, h2, "", bordersRB, Position.RIGHTOF,
							Alignment.LEFT, noFill, 0);
					pdf.Cell(wStd, h2, "", bordersRB, Position.RIGHTOF,
							Alignment.LEFT, noFill, 0);
					pdf.Cell(wDefects, h2, "", bordersRB, Position.NEXTLINE,
							Alignment.LEFT, noFill, 0);
				}
			}
		}

		// Each blank row is 10 mm, the height of a full rider row, for handwritten entries. The
		// name cell is filled, and the fill is white here as left by printTableHead.
		for (i = 0; i < nEmptyLines; i++) {
			pdf.Cell(wNr, 2 * h1, "", bordersTL, Position.RIGHTOF,
					Alignment.LEFT, noFill, 0);
			pdf.Cell(wNameClub, 2 * h1, "", bordersTR, Position.RIGHTOF,
					Alignment.LEFT, fill, 0);
			pdf.Cell(wStd, 2 * h1, "", bordersTR, Position.RIGHTOF,
					Alignment.LEFT, noFill, 0);
			pdf.Cell(wStd, 2 * h1, "", bordersTR, Position.RIGHTOF,
					Alignment.LEFT, noFill, 0);
			pdf.Cell(wStd, 2 * h1, "", bordersTR, Position.RIGHTOF,
					Alignment.LEFT, noFill, 0);
			pdf.Cell(wStd, 2 * h1, "", bordersTR, Position.RIGHTOF,
					Alignment.LEFT, noFill, 0);
			pdf.Cell(wStd, 2 * h1, "", bordersTR, Position.RIGHTOF,
					Alignment.LEFT, noFill, 0);
			pdf.Cell(wStd, 2 * h1, "", bordersTR, Position.RIGHTOF,
					Alignment.LEFT, noFill, 0);
			pdf.Cell(wDefects, 2 * h1, "", bordersTR, Position.NEXTLINE,
					Alignment.LEFT, noFill, 0);
		}
		// A top-only border closes the table; the 10 mm height also leaves space below it.
		pdf.Cell(wNr + wNameClub + 6 * wStd + wDefects, 2 * h1, "", bordersT,
				Position.NEXTLINE, Alignment.LEFT, noFill, 0);
	}

	/**
	 * Write the complete list
	 * 
	 * @throws IOException
	 */
	String createDocument() throws IOException {
		// The single list gets 10 blank rows, and each per-class list gets 5.
		int nEmptyLines = 10;

		// One list per class or one list of all participants
		if (oneListPerClass) {
			// Per class: a colored cell followed by the class name and
			// description
			for (int ii = 0; ii < TrialLiveWKB.competition
					.getCompetitionClasses().size(); ii++) {
				// Print the header for this class - colored rectangle
				pdf.setFont(font, bold, 1.1f * fs);

				// Put the participants in the list in this class together
				ArrayList<Participant> tmpPlst = null;
				// The class is looked up again by its id to get the CompetitionClass holding its
				// participants and colors; its list is then sorted by start number in place.
				int id = TrialLiveWKB.competition.getCompetitionClasses()
						.get(ii).getId();
				CompetitionClass compCls = competition
						.getCompetitionClass(id);
				tmpPlst = compCls.getParticipants();
				// Sort for number
				tmpPlst.sort(Participant.NumberComparator);

				// Color in the className block
				java.awt.Color color = compCls.getColorCode();

				// Class color "bw" gets a 0.8 mm black outline around the swatch, "gb" a 0.8 mm
				// green one, and any other color a thin grey outline.
				if (compCls.getColor().equals("bw")) {
					pdf.setLineWidth(.8f);
					pdf.setDrawColor(0, 0, 0);
				} else if (compCls.getColor().equals("gb")) {
					pdf.setLineWidth(.8f);
					pdf.setDrawColor(0, 255, 0);
				} else {
					pdf.setLineWidth(.2f);
					pdf.setDrawColor(127, 127, 127);
				}
				pdf.setFillColor(color.getRed(), color.getGreen(),
						color.getBlue());
				// A 10 mm swatch filled with the class color is drawn, then a 3 mm gap, then "name
				// - description" on the same line.
				pdf.Cell(10, h1, "", bordersAll, Position.RIGHTOF,
						Alignment.LEFT, fill, 0);
				// Draw color, line width and fill are reset so the title cell and the table below
				// aren't drawn in the class colors.
				pdf.setDrawColor(0, 0, 0);
				pdf.setX(pdf.getX() + 3);
				pdf.setLineWidth(0);
				pdf.setFillColor(255, 255, 255);
				pdf.Cell(wNameClub, h1,
						compCls.getName() + " - " + compCls.getDescription(),
						noBorders, Position.NEXTLINE, Alignment.LEFT, false, 0);

				// Create the participant list
				createParticipantList(tmpPlst, 5);

				// Start the next class on a new page
				if (ii < TrialLiveWKB.competition.getCompetitionClasses()
						.size() - 1) {
					// A new page is added only between classes, so no empty page follows the last
					// one.
					pdf.addPage();
				}
			}
		} else {
			// All participants are sorted by start number into one table.
			ArrayList<Participant> tmpPlst = TrialLiveWKB.competition
					.getParticipantMgr().getParticipants();
			tmpPlst.sort(Participant.NumberComparator);
			createParticipantList(tmpPlst, nEmptyLines);
		}

		// Returns either the written file path or the message from createPDF.
		return createPDF();
	}

	/**
	 * Create the pdf file and open it
	 */
	private String createPDF() {
		String fname;

		// kStr: keep only the part before the last "-"
		if (kStr.lastIndexOf("-") > 0)
			kStr = kStr.substring(0, kStr.lastIndexOf("-"));

		// File name from the first 6 characters of tlName and the title
		fname = reportPath + File.separator + TrialLiveWKB.tlName.substring(0, 6) + "_"
				+

				messages.getString("PDFTechnicalCheck.title")
						.toLowerCase().replace(" ", "_")
				+ (oneListPerClass ? "_all" : "") + ".pdf";

		// The file name is reportPath, the first six characters of tlName, "_", the title
		// lower-cased with spaces turned into underscores, an optional "_all", and ".pdf". For
		// example, a title "Technical Check" with one list per class gives
		// ABCDEF_technical_check_all.pdf.
		File f = new File(fname);
		// If the file exists, the user is asked whether to overwrite it. Only NO_OPTION stops the
		// write, so closing the dialog overwrites. On No, a fixed message is returned instead of a
		// path.
		if (f.exists()) {
			if (showConfirmDialog(parent,
					String.format(messages.getString("PDFGenerator.err1"), fname,
							System.lineSeparator()),
					TrialLiveWKB.appTitle, YES_NO_OPTION) == NO_OPTION) {
				return ("Datei wurde nicht geschrieben");
			}
		}
		try {
			// The PDF is written and then opened in the desktop's default viewer. An IOException
			// from either step is shown in a dialog and logged, and the path is still returned.
			pdf.output(f);
			Desktop.getDesktop().open(f);
		} catch (IOException e1) {
			showMessageDialog(parent,
					String.format(messages.getString("PDFGenerator.err2"), fname,
							System.lineSeparator(), System.lineSeparator()),
					TrialLiveWKB.appTitle, ERROR_MESSAGE);
			logError("PDFGenerator", "Fehler beim Öffnen von " + fname, e1);
		}
		return fname;
	}

}
