/*
 * Lays out competition results as an A3 PDF on top of FPDF, and can also upload the file and write
 * a CSV export. The constructor reads the option flags, fonts, language bundle and chosen scoring,
 * then opens the first page. One createDocument variant walks the selected classes or special
 * lists and hands each to createClassPDF or createPDFfromList. Those print a title, a statistics
 * line, a table head and one row block per participant through createParticipantPDF and the
 * dlevel-specific printers. FPDF calls Header and Footer on every page; createPDF finally writes,
 * opens and offers the file. kStr, firstCat2print, pageBreak, complete, inComplete and sbDMexport
 * accumulate across all lists printed into one instance.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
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
 * Extends FPDF so its per-page hooks Header and Footer can be overridden. All drawing relies on
 * the inherited cursor: a Cell with Position.RIGHTOF leaves the cursor to its right, NEXTLINE
 * moves it to the start of the next line, and MultiCell leaves it below the text.
 */
class PDFGenerator extends FPDF {

	PDFGenerator pdf;

	private boolean landscape;
	private boolean firstnameFirst;
	private boolean showLicense;
	private boolean showLicenseType;
	private boolean showColors;

	private boolean showWP;
	private boolean showFlag;
	private boolean showJG;
	private boolean showU18;
	private boolean showCity;
	private boolean rankedParticipantsOnly;
	/**
	 * When set, createPDFfromList and createClassPDF keep only participants whose isUnder18()
	 * equals reportU18, so one run prints either the youth or the adult half.
	 */
	private boolean seperateU18Adults;
	/**
	 * Forces a new page before every list after the first. The special layouts clear it before
	 * their last list, and once cleared it stays false for the rest of this instance.
	 */
	private boolean pageBreak;

	/**
	 * Class ids chosen for printing. createDocument and createDocumentCZ skip ids above
	 * Competition.MAX_CLASSES, and createPDF uses the list size to choose the single- or
	 * multi-class title.
	 */
	private ArrayList<Integer> klassen;

	private String veranstaltung;
	private String veranstalter;
	private String location;
	/**
	 * Values below Scoring.DAY_SCORES index competition.getScorings(); DAY_SCORES selects the day
	 * ranking. Scoring ids passed to participants are this value plus one.
	 */
	private int wertung;
	private String wtitle;
	/**
	 * Short title of the printed scoring, or the localized day label for day scores; createPDF
	 * puts it into the file name after removing commas and replacing spaces and quotes.
	 */
	private String ktitle;
	private String headline;
	private String objection;
	private String title;

	private Competition competition;
	/**
	 * Localized competition type word, empty when the type is none of bt, mt or et; it only goes
	 * into the PDF keywords.
	 */
	private String keyword;
	/**
	 * Full path of the written PDF, set in createPDF and reused in its error messages.
	 */
	private String outputfile;
	private int thisYear;
	
	// Ausgewählte Optionen
	boolean[] options;

	// nur der Key für die Spruchkammer ohne TL-Namen
	private String kStr;

	// Daten aus dem Wettbewerb
	private String compDate;
	/**
	 * Printable width, 265 portrait or 385 landscape, assigned at the end of the constructor. Row
	 * background bars use it, and defineColumnWidths scales all columns to fill it.
	 */
	private float totalwidth;

	// standard values
	private static final Borders noBorders = null;
	/**
	 * Partial frame used for the grey group captions above the column header row; bordersAll
	 * frames the black header bar and coloured start numbers.
	 */
	private static final Borders bordersLTR = new Borders(true, true, true, false);
	private static final Borders bordersAll = new Borders(true, true, true, true);
	private static final boolean noFill = false;
	private static final boolean fill = true;

	/**
	 * Cleared by createParticipantPDF when a READY2GO participant has not finished. createPDF then
	 * lists those riders and does not offer the upload.
	 */
	private boolean complete;
	/**
	 * Collects the unfinished participants in print order, for the notice in createPDF.
	 */
	private ArrayList<Participant> inComplete;

	/**
	 * Static, so the value set by the latest constructor applies to every instance. It points at
	 * the competition's own img folder when that exists, otherwise at the base img folder.
	 */
	private static String logoDir;
	/**
	 * Suffix for logo_ and sponsors_ image names. It starts as the championship key, becomes the
	 * scoring's short title when that differs, and is empty for day scores or E-only, so the
	 * default logo is used.
	 */
	private String logoExt;

	private String font;  // font name
	private float fs;	// font size
	/**
	 * Row height used for every table line. The Czech language setting raises it from 6 to 9, and
	 * the J symbol size is derived from it.
	 */
	private float h1 = 6;
	/**
	 * Reusable style set passed to setFont wherever bold text is needed.
	 */
	private Set<FontStyle> bold;

	private boolean showBikeinfo;
	/**
	 * Lowest cursor y before a manual page break, 278 in landscape and 398 in portrait. Every
	 * row-fit estimate compares against it.
	 */
	private int maxHeight;
	private String duration;
	/**
	 * 0 prints lap sums only, 1 prints every section per lap, and 2 prints sections, times and
	 * penalties with one line per lap.
	 */
	private int dlevel;   // Anzeigeoption Detailgrad
	private Scoring scoring;
	/**
	 * One-based scoring id; the constructor and createClassPDF subtract one where an index into
	 * the scorings list is needed.
	 */
	private int selectedScoring;
	/**
	 * True only for the "dm" championship with scoring points, the first scoring and ranked
	 * participants only. In that case each printed row is also appended as CSV.
	 */
	private boolean isDM = false;
	/**
	 * CSV text for the DMSB export. When isDM it starts with the fixed header line, otherwise it
	 * stays empty and is never written.
	 */
	private StringBuilder sbDMexport;

	/**
	 * Age group wanted when seperateU18Adults is set: true keeps under-18 riders, false keeps
	 * adults.
	 */
	private boolean reportU18;
	/**
	 * Print size of the J symbol. Both stay 0 when the image file is missing, and then rows show
	 * an "X" instead.
	 */
	private float imgHeight = 0.0f;
	private float imgWidth = 0.0f;
	/**
	 * Path of the language-specific J symbol image, chosen in the constructor.
	 */
	private String jSymbol = "";
	
	// language specific resources
	private ResourceBundle messages;
	/**
	 * Appended to the file and upload names when the report language differs from the application
	 * language, for example "_en", so both versions can coexist.
	 */
	private String postfixLang = "";
	/**
	 * True until the first list is printed. The page-break tests use it so the first list never
	 * forces a new page or adds a 10 gap.
	 */
	private boolean firstCat2print = true;

	/**
	 * language holds the language code at index 0 and the region at index 1; options must hold at
	 * least 13 flags. Field setup order matters: fonts and messages are needed before addPage
	 * triggers Header.
	 */
	PDFGenerator(ArrayList<Integer> klassen, int wertung, boolean landscape,
			boolean[] options, String headline, String wtitle, String veranstalter, String ort, String objection, int dlevel, String title, boolean reportU18, int selectedScoring, String[] language) {
		
		// Anlegen des Dokumentes
		super(landscape ? Orientation.LANDSCAPE : Orientation.PORTRAIT, 2.8346457f, Format.A3);
		// zusätzliche Schriftarten
		font = "DejaVuSans";  // Deja Vu Sans wegen Sonderzeichen
		// The three styles are registered under one family name, so setFont can switch between
		// bold, italic and plain by style set alone.
		setFontPath(TrialLiveWKB.appDir + "/fonts/");
		addFont(font, "", "DejaVuSans.ttf", true);
		addFont(font, "B", "DejaVuSans-Bold.ttf", true);
		addFont(font, "I", "DejaVuSans-Oblique.ttf", true);

		// Reuses the application bundle when the report language matches it. Otherwise it loads
		// the TLWKB bundle for that locale and marks the file name with a language postfix.
		if (language[0].equals(TrialLiveWKB.language)) {
		    messages = TrialLiveWKB.messages;
		} else {
			messages = ResourceBundle.getBundle("TLWKB", new Locale.Builder().setLanguage(language[0]).setRegion(language[1]).build());
			postfixLang = "_" + language[0]; 
		}

		competition = TrialLiveWKB.competition;
		String imgBase = TrialLiveWKB.baseDir + File.separator + "img" + File.separator;

		// J-Symbol abhängig von der Sprache holen
		jSymbol = TrialLiveWKB.imgDir + File.separator;
		// The image letter depends on the language. Unlisted languages fall back to y.png.
		if (language[0].equals("de") || language[0].equals("fr") || language[0].equals("es")) {
		    jSymbol += "j.png";
		} else if (language[0].equals("it")) {
		    jSymbol += "g.png";
		} else if (language[0].equals("cz")) {
		    // Czech uses m.png and also raises the row height h1 from 6 to 9, which enlarges every
		    // table row.
		    jSymbol += "m.png";  h1 += 3;
		} else if (language[0].equals("fi")) {
		    jSymbol += "n.png";
		} else if (language[0].equals("se") || language[0].equals("no")) {
		    jSymbol += "u.png";
		} else {
		    jSymbol += "y.png";
		}
		// Reads the image only to size it. The height is fixed at h1 - 0.4, and the width is
		// scaled by the same factor when the image is taller. Example: a 40x60 px image with h1 6
		// gives height 5.6 and width 40 * 5.6 / 60 = 3.73. Read errors are logged and leave both
		// sizes at 0.
		try {
			File jSym = new File(jSymbol);
			if (jSym.exists()) {
				BufferedImage img = ImageIO.read(jSym);
				int imgW = img.getWidth();
				int imgH = img.getHeight();
				imgHeight = h1 - 0.4f;
				imgWidth = imgW;
				if (imgH > imgHeight) {
					float scaleFactor = imgHeight / imgH;
					imgWidth = imgW * scaleFactor;
				}
			}
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFGenerator", "Fehler mit dem J-Symbol " + jSymbol, e);
		}

		// Per-competition image folder under the competition directory; Header and Footer look for
		// logos there first.
		File ppath = new File(TrialLiveWKB.competitionPath + File.separator + competition.getDirName() + File.separator + "img");
		logoDir = ppath.exists() ? ppath.getAbsolutePath() + File.separator : imgBase;
		logoExt = TrialLiveWKB.competition.getChampionship();

		// Optionen nach Anzeigemodus
		this.options = options;
		// Fixed mapping from the options array positions to display flags. Callers must use the
		// same order.
		showJG          = options[0];
		showFlag        = options[1];
		showWP          = options[2];
		rankedParticipantsOnly = options[3];
		seperateU18Adults = options[4];
		firstnameFirst  = options[5];
		showLicense     = options[6];
		showBikeinfo    = options[7];
		showColors		= options[8];
		pageBreak       = options[9];
		// showU18 is forced on when years of birth are shown, because both use the same column
		// slot w[5].
		showU18         = options[10] || showJG;
		showCity        = options[11];
		showLicenseType = options[12];

		this.dlevel = dlevel;
		this.title  = title;

		this.reportU18 = reportU18;

		this.headline = headline;
		this.objection = objection;
		duration = competition.getDuration();
		compDate = competition.getDate();

		// Welche Wertungen haben welchen Ausdruck
		this.klassen  = klassen;
		this.wertung  = wertung;
		this.wtitle   = wtitle;

		thisYear = Calendar.getInstance().get(Calendar.YEAR);

		// Allgemeine Klassenergebnisse / Gesamtwertung
		if (wertung < Scoring.DAY_SCORES &&
			competition.getScorings() != null &&      // übergeordneter Test, sonst laufen tw. die Exporte nicht
			competition.getScorings().size() > 0 &&   // übergeordneter Test ...
			competition.getScorings().get(wertung) != null) {
			// The scoring at index wertung drives titles and points. When its short title differs
			// from the championship, the logos follow the scoring instead.
			scoring = competition.getScorings().get(wertung);
			ktitle = competition.getScorings().get(wertung).getShortTitle();
			if (!ktitle.equals(TrialLiveWKB.competition.getChampionship())) logoExt = ktitle;
		} else {
			// Day scores and E-only print the competition name as headline and use the default
			// logos.
			headline = competition.getName();
			logoExt = "";
			scoring = null;
			if (wertung == Scoring.DAY_SCORES) {
				// Tageswertung
				ktitle = messages.getString("PDFGenerator.day");
				if (showWP && competition.getScorings() != null && competition.getScorings().size() > 0) {
					// selectedScoring is one-based, hence the -1. The scoring's title is appended
					// to the column title only when several scorings exist and the title differs.
					scoring = competition.getScorings().get(selectedScoring - 1);
					if (competition.getScorings().size() > 1 && !title.equals(scoring.getTitle())) {
						this.wtitle = this.wtitle + " - " + scoring.getTitle();
					}
				}
			}
		}

		this.landscape = landscape;
		// Landscape pages are shorter, so rows break earlier.
		maxHeight = this.landscape ? 278 : 398;

		// Ausgabedatei angeben - vorbereiten
		kStr               = "";

		// ID der Wertung, die angezeigt werden soll (z.B. für Tageswertung)
		this.selectedScoring = selectedScoring;

		// name
		veranstaltung = competition.getName();
		// host of competition
		this.veranstalter = veranstalter;
		// location of competition
		this.location     = ort;

		// Left empty for unknown competition types.
		keyword = "";
		if (competition.getType().equals("bt")) keyword = messages.getString("CompetitionDialog.bt");
		else if (competition.getType().equals("mt")) keyword = messages.getString("CompetitionDialog.mt");
		else if (competition.getType().equals("et")) keyword = messages.getString("CompetitionDialog.et");

		fs = 13;
		bold = new HashSet<FontStyle>();
		bold.add(FontStyle.BOLD);
		// The header line ends with CRLF to match the rows, which end with the system line
		// separator.
		isDM = competition.getChampionship().equals("dm") && showWP && wertung == 0 & rankedParticipantsOnly;
		if (isDM) sbDMexport = new StringBuilder("POS;START_NO;CLASS;FIRSTNAME_RIDER;LASTNAME_RIDER;NATION_RIDER;FMN_RIDER;LICENCE_NO_RIDER;LICENCE_TYP_RIDER;NAME_ENTRANT;FMN_ENTRANT;LICENCE_NO_ENTRANT;LICENCE_TYP_ENTRANT;MAKE;KZ_DMSB_PUNKTEBERECHTIGT;POINTS\r\n");
		else sbDMexport = new StringBuilder();

		// PDF metadata. The headline is added to the keywords only when it differs from the event
		// name.
		setAuthor(veranstalter);
		setKeywords(messages.getString("PDFGenerator.results") + ", Trial-Live, Beispielwerk, " + keyword + ", " + thisYear + ", " + veranstaltung + ", " + veranstalter +
			        (veranstaltung.equals(headline) ? "" : ", " + headline));

		// FPDF's own page break stays active with a bottom margin of 20, as a backstop to the
		// manual maxHeight checks.
		setAutoPageBreak(true, 20);

		setCreator("Trial-Live, Beispielwerk");
		setLeftMargin(15);
		setRightMargin(15);

		// ersten Seite anlegen
		try {
			// addPage triggers Header, so every field Header reads (headline, wtitle, title,
			// objection, logo paths) must already be set above.
			addPage();
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFGenerator", "Fehler beim Anlegen einer neuen Seite", e);
		}

		// Width the columns are scaled to by defineColumnWidths; it is also used for the
		// full-width row background bars.
		totalwidth = landscape ? 385 : 265;  // with - left and right margin 

		// Nothing is flagged incomplete until rows are printed.
		complete = true;
		inComplete = new ArrayList<Participant>();
	}

	/**
	 * define header
	 */
	@Override
	public void Header() {
		// Page geometry for the header. The right edge is 280 in portrait and 400 in landscape,
		// and the centre column takes what the two 60-wide side columns and margins leave: 130 in
		// portrait, 250 in landscape.
		int marginLeft = 15;
		int right = 280;
		int colWLeftRight = 60;
		int lineY = 35;

		// Logo anzeigen
		String imageFile = logoDir + (logoExt.length() > 0 ? "logo_" + logoExt + ".png" : "logo.png");
		// Falls back to logo.png when no logo with the championship or scoring suffix exists; if
		// neither exists, no logo is drawn.
		File logo = new File(imageFile);
		if (!logo.exists()) {
			// wenn nicht vorhanden Default-Logo anzeigen
			imageFile = logoDir + "logo.png";
			logo = new File(imageFile);
		}

		// color of text
		setTextColor(0, 0, 0);

		// landscape layout
		if (landscape) {
			right = 400;
			lineY = 35;
		}
		int colWCenter = right - (2 * (colWLeftRight + marginLeft));

		try {
			if (logo.exists()) {
				// Scales the logo to height 22.5 and caps its width at 40, reducing the height to
				// keep the aspect ratio. Example: a 300x100 px image gives width 67.5, which is
				// capped to 40 with height 13.33. It is drawn right-aligned, with its top at 26 -
				// 2/3 of the height.
				BufferedImage img = ImageIO.read(logo);
				int imgW = img.getWidth();
				int imgH = img.getHeight();
				float scaledH = 22.5f;
				float scaledW = scaledH * imgW / imgH;
				if (scaledW > 40) {
				    scaledW = 40;  // wenns in der Höhe gut passt, aber im Verhältnis zu breit ist
				    scaledH = scaledW * imgH / imgW;
				}
				// Width 0 lets FPDF derive the width from the given height.
				Image(imageFile, new Coordinate(right - scaledW, 26 - 2 * scaledH / 3), 0, scaledH, ImageType.PNG, 0);
			}
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFGenerator", "Fehler beim Laden des Bildes " + imageFile, e);
		}
		// Moves the cursor down below the logo area before the text lines.
		Ln(15);

		// Remembers the top of the text block so the second text line can start at the same
		// position.
		float x = getX();
		float y = getY();

		try {
			// Datum links, falls darunter die Dauer steht
			setFont(font, null, 14);
			// The date appears on the first line only when a duration exists, because the duration
			// then takes the second line.
			Cell(colWLeftRight, 0, (duration != null && duration.length() != 0) ? compDate : "", noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);

			// Headlines longer than 60 characters wrap in a smaller 14 pt multi-line cell, moved
			// up by 10 or 15 so two lines fit above the rule.
			if (headline.length() > 60) {
			    setXY(colWLeftRight + marginLeft, y - (landscape ? 10 : 15));
			    setFont(font, bold, 14);
				MultiCell(colWCenter, 6, headline, noBorders, Alignment.CENTER, noFill);
			} else {
                setFont(font, bold, 18);
				Cell(colWCenter, 0, headline, noBorders, Position.NEXTLINE, Alignment.CENTER, noFill, 0);
			}

			// Returns to the saved top; the second line then starts with a 13 high cell.
			setXY(x, y);
			setFont(font, null, 13);

            // Dauer bzw. Datum links
			Cell(colWLeftRight, 13, (duration != null && duration.length() > 0) ? messages.getString("PDFGenerator.timeNeeded") + duration : compDate, noBorders,
				 Position.RIGHTOF, Alignment.LEFT, noFill, 0);

			// The centre line shows wtitle, plus the title after a dash when one is given.
			Cell(colWCenter, 13, wtitle + ((title.length() > 0) ? " - " + title : ""), noBorders,
				 Position.NEXTLINE, Alignment.CENTER, noFill, 0);

			// Linie ziehen
			setDrawColor(0, 0, 0);
			setLineWidth(0.2f);
			// Horizontal rule at y 35 under the header, across the same width as the logo's right
			// edge.
			Line(new Coordinate(marginLeft, lineY), new Coordinate(right, lineY));
			// Moves up 5 and prints the objection note left-aligned, just around the rule.
			if (objection.length() > 0) {
				Ln(-5);
				Cell(colWLeftRight, fs, messages.getString("UIReporting.objection") + ": " + objection, noBorders, Position.NEXTLINE, Alignment.LEFT, noFill, 0);
			}
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFGenerator", "Fehler", e);
		}
	}

	/**
	 *  define footer
	 */
	@Override
	public void Footer() {
		/*
		 *  load footer logo using path and set image
		 */

		int maxY = 420;
		// Portrait page bounds; in landscape the two bounds swap roles for the rule position,
		// centre and image width.
		int maxX = 297;
		float fsmed = fs * 0.9f;  // veranstalter / ort
		float fsmall = fs * 0.7f; // time
		int margin = 15;
		int lineY = maxY - 22;
		int right = maxX - margin - 2;
		int center = maxX / 2;
		int padW = 45;
		// Space for the sponsor image between two 45-wide side columns: 177 in portrait, 300 in
		// landscape.
		float imgW = maxX - (2 * (padW + margin));  // 2 since we have 2 columns with w = padW;

		// Logo anzeigen
		String imageFile = logoDir + (logoExt.length() > 0 ? "sponsors_" + logoExt + ".png" : "sponsors.png");
		// Falls back to sponsors.png when no sponsor image with the suffix exists.
		File logo = new File(imageFile);
		if (!logo.exists()) {
			// wenn nicht vorhanden Default-Logo anzeigen
			imageFile = logoDir + "sponsors.png";
			logo = new File(imageFile);
		}

		// landscape layout
		if (landscape) {
			right = maxY - margin - 5;
			lineY = maxX - 22;
			center = maxY / 2;
			imgW = maxY - (2 * (padW + margin));
		}

		try {

			try {
				if (logo.exists()) {
					BufferedImage img = ImageIO.read(logo);
					int imgH = img.getHeight();
					int imgOW = img.getWidth();
					// fImgW holds the print height, not the width. It starts at the pixel height
					// and is scaled by imgW / pixel width when the image is wider than the slot.
					// It is then capped at 18, with the width scaled by the same factor. Example:
					// 600x120 px in portrait gives height 35.4, capped to 18 with width 90.
					float fImgW = imgH;
					if (imgOW > imgW) {
						float scaleFactor = imgW / imgOW;
						fImgW = imgH * scaleFactor;
					}
					if (fImgW > 18) {
						float scaleFactor = 18f / fImgW;
						imgW = imgW * scaleFactor;
						fImgW = 18f;
					}
					// Centred horizontally under the rule, starting 1 below it.
					Image(imageFile, new Coordinate(center - (imgW / 2), lineY + 1), imgW, fImgW, ImageType.PNG, 0);
				}
			} catch (Exception e) {
				TrialLiveUtil.logError("PDFGenerator", "Fehler beim Laden des Bildes " + imageFile, e);
			}

			// Position at -20 mm from bottom
			setY(-20);
			/*
			 *  draw line
			 */
			setDrawColor(0, 0, 0);
			setLineWidth(0.2f);
			// Footer rule at 22 above the bottom bound, from the left margin to the right column
			// edge.
			Line(new Coordinate(margin, lineY), new Coordinate(right, lineY));

			/*
			 * date object and date format information
			 */
			Date date = new Date();
			// Print time in the bundle's date format, shown in the right-hand footer column.
			SimpleDateFormat formatter = new SimpleDateFormat(messages.getString("PDFGenerator.dateFormat"));
			// format date and time
			String strDate = formatter.format(date);

			// two column footer.
			int totalWidth = right - margin;
			setFont(font, null, fsmed);
			float y = getY();
			// Left column shows the organiser and the location, with the location left out when it
			// equals the organiser.
			MultiCell(padW, 5, ((veranstalter.length() > 0) ? veranstalter + "\n" : "") + (veranstalter.equals(location) ? "" : location), null, Alignment.LEFT, false);
			setFont(font, null, fsmall);
			// The right column restarts at the same y and is right-aligned, so both columns share
			// the footer lines.
			setY(y);
			MultiCell(totalWidth, 4,
					strDate + "\n" + messages.getString("PDFGenerator.page") + " " + pageNo() +
					"\n\u00A9 Trial-Live" + " \n" + messages.getString("PDFGenerator.by") +
					" Beispielwerk", null, Alignment.RIGHT, false);
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFGenerator", "Fehler", e);
		}
	}

	/**
	 * define cell
	 */
	void printTableHead(float w[], float h, int anzRunden, int anzSekt, int[] sections) throws IOException {
        // Rounds 0.8 * 13 to 10 for the white header labels.
        float fsmall = Math.round(0.8 * fs);

		setTextColor(0, 0, 0);
		setDrawColor(0, 0, 0);
		setFont(font, bold, fs);
		// Empty cell over the position, number, name and info columns, so the grey group captions
		// sit only above the result columns.
		Cell(w[7], h, "", noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		setFillColor(230, 230, 230);
		// Portrait uses a slightly smaller caption font, 12 instead of 13, to fit narrower
		// columns.
		setFont(font, bold, landscape ? fs : Math.round(0.9 * fs));
		// dlevel 0 has one caption over the lap sums and one over the error and penalty columns: 7
		// columns for bike trial, 5 otherwise. dlevel 1 has one caption per lap spanning its
		// sections plus the sum. dlevel 2 adds the error caption after the laps.
		switch (dlevel) {
			case 0:
				Cell(anzRunden * w[4], h, messages.getString("PDFGenerator.results"), bordersLTR, Position.RIGHTOF, Alignment.CENTER, fill, 0);
				// Zwei Zeilen
				Cell((competition.isBikeTrial() ? 7 : 5) * w[4], h, competition.isBikeTrial() ? messages.getString("PDFGenerator.secWpoints") : messages.getString("PDFGenerator.secWfaults"), bordersLTR, Position.NEXTLINE, Alignment.CENTER, fill, 0);
				break;
			case 1:
				// All laps but the last stay on the same line; the last caption ends the line.
				for (int i = 0; i < anzRunden - 1; i++)
					Cell(anzSekt * w[1] + w[4], h, messages.getString("PDFGenerator.lap") + (i+1), bordersLTR,
						Position.RIGHTOF, Alignment.CENTER, fill, 0);
				Cell(anzSekt * w[1] + w[4], h, messages.getString("PDFGenerator.lap") + anzRunden, bordersLTR,
					Position.NEXTLINE, Alignment.CENTER, fill, 0);
				break;
			case 2:
				for (int i = 0; i < anzRunden - 1; i++)
					Cell(anzSekt * w[1] + w[4], h, messages.getString("PDFGenerator.lap") + (i+1), bordersLTR,
						Position.RIGHTOF, Alignment.CENTER, fill, 0);
				Cell(anzSekt * w[1] + w[4], h, messages.getString("PDFGenerator.lap") + anzRunden, bordersLTR,
					Position.RIGHTOF, Alignment.CENTER, fill, 0);
				Cell((competition.isBikeTrial() ? 7 : 5) * w[4], h, competition.isBikeTrial() ? messages.getString("PDFGenerator.secWpoints") : messages.getString("PDFGenerator.secWfaults"), bordersLTR, Position.NEXTLINE, Alignment.CENTER, fill, 0);
				break;
		}

		// Kopf in der Tabelle fett darstellen
		setFont(font, bold, fsmall);

		// Spalten beschriften
		setTextColor(255, 255, 255);
		setFillColor(0, 0, 0);
		// Draws the full-width black bar first, then returns the cursor to its start so the white
		// labels print on top of it.
		Float xVal = getX(), yVal = getY();
		Cell(totalwidth, h, "", bordersAll, Position.RIGHTOF, Alignment.LEFT, fill, 0);
		setXY(xVal, yVal);

		Cell(w[0], h, messages.getString("PDFGenerator.pos"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(w[9], h, messages.getString("PDFGenerator.no"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(w[2], h, (scoring != null && scoring.getShortTitle().equals("sam")) ? "Name/SAM-Sektion" : messages.getString("PDFGenerator.nameClub"), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		// The slot shows the year-of-birth label or the U18 label with the age limit filled in;
		// without showU18 the slot is absent.
		if (showU18) {
			if (showJG) {
				Cell(w[5], h, messages.getString("PDFGenerator.yob"), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
			} else {
				Cell(w[5], h, String.format(messages.getString("PDFGenerator.u18"), TrialLiveWKB.teenLimit), noBorders, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
			}
		}
		if (competition.isBikeTrial()) {
			// The info column heading depends on which of license, license type and bike info are
			// shown, for example "wheel" when only bike info is on.
			if (showLicense || showLicenseType || showBikeinfo) Cell(w[3], h, (!showLicense && !showLicenseType) ? messages.getString("PDFGenerator.wheel") : (showBikeinfo ? messages.getString("PDFGenerator.uciidWheel") : messages.getString("PDFGenerator.uciid")), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		} else {
			if (showLicense || showLicenseType || showBikeinfo) Cell(w[3], h, (!showLicense && !showLicenseType) ? messages.getString("PDFGenerator.manufacturer") : (showBikeinfo ? messages.getString("PDFGenerator.licManu") : messages.getString("PDFGenerator.license")), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		}

		// Per lap: every section number plus a sum column when sections are shown, otherwise one
		// lap-sum column.
		for (int i = 0; i < anzRunden; i++) {
			if (dlevel > 0) {
				for (int j = 0; j < anzSekt; j++) {
					Cell(w[1], h, (competition.isBikeTrial() ? messages.getString("PDFGenerator.secShort") : "") + sections[j], noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
				}
				Cell(w[4], h, messages.getString("PDFGenerator.sumShort"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			} else {
				Cell(w[4], h, messages.getString("PDFGenerator.lapShort") + (i + 1), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			}
		}
		// Error-count columns, left out for dlevel 1. Bike trial shows 60 down to 0 (7 columns);
		// other types show 0, 1, 2, 3 and 5 with 4 skipped (5 columns), matching the caption
		// widths above.
		if (dlevel != 1) {
			if (competition.isBikeTrial())
				for (int er = 6; er >= 0; er--) Cell(w[4], h, Integer.toString(er * 10), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
			else
				for (int er = 0; er < 6; er++) if (er != 4) Cell(w[4], h, er + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		}

		// Penalty column label differs by competition type.
		if (competition.isBikeTrial())
			Cell(w[4], h, messages.getString("PDFGenerator.penShort"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		else
			Cell(w[4], h, messages.getString("PDFGenerator.penPoints"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		// The sum column ends the header line unless a scoring-points column follows.
		Cell(w[5], h, landscape ? messages.getString("PDFGenerator.sum") : messages.getString("PDFGenerator.sum"), noBorders, (showWP ? Position.RIGHTOF : Position.NEXTLINE), Alignment.RIGHT, noFill, 0);
		if (showWP) {
			Cell(w[4], h, messages.getString("PDFGenerator.scoringPoints"), noBorders, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
		}
		// Restores black text and white fill for the rows that follow.
		setTextColor(0, 0, 0);
		setFillColor(255, 255, 255);

	}

	/**
	 * define cell
	 */
	void printTableHeadAll(float w[], float h, int anzSekt, int[] sections) throws IOException {
		// Single header for dlevel 2, where each lap gets its own line, so sections are listed
		// once.
		float fsmall = Math.round(0.8 * fs);

		setTextColor(0, 0, 0);
		setDrawColor(0, 0, 0);
		// Skips the left block plus one extra section width that matches the lap marker cell
		// createParticipantAll prints before each lap.
		Cell(w[7] + w[1], h, "", noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		setFillColor(230, 230, 230);
		setFont(font, bold, fsmall);
		// Grey captions over the section results and over the error columns.
		Cell(anzSekt * w[1] + w[4], h, messages.getString("UIEntry.sectionResults"), bordersLTR, Position.RIGHTOF, Alignment.CENTER, fill, 0);
		Cell((competition.isBikeTrial() ? 7 : 5) * w[4], h, competition.isBikeTrial() ? messages.getString("PDFGenerator.secWpoints") : messages.getString("PDFGenerator.secWfaults"), bordersLTR, Position.NEXTLINE, Alignment.CENTER, fill, 0);

		// Spalten beschriften
		setTextColor(255, 255, 255);
		setFillColor(0, 0, 0);
		// Black header bar with white labels, the same pattern as printTableHead.
		Float xVal = getX(), yVal = getY();
		Cell(totalwidth, h, "", bordersAll, Position.RIGHTOF, Alignment.LEFT, fill, 0);
		setXY(xVal, yVal);

		Cell(w[0], h, messages.getString("PDFGenerator.pos"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(w[9], h, messages.getString("PDFGenerator.no"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(w[2], h, (scoring != null && scoring.getShortTitle().equals("sam")) ? "Name/SAM-Sektion" : messages.getString("PDFGenerator.nameClub"), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		if (showU18) {
			if (showJG) {
				Cell(w[5], h, messages.getString("PDFGenerator.yob"), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
			} else {
				Cell(w[5], h, String.format(messages.getString("PDFGenerator.u18"), TrialLiveWKB.teenLimit), noBorders, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
			}
		}
		if (competition.isBikeTrial()) {
			if (showLicense || showLicenseType || showBikeinfo) Cell(w[3], h, (!showLicense && !showLicenseType) ? messages.getString("PDFGenerator.wheel") : (showBikeinfo ? messages.getString("PDFGenerator.uciidWheel") : messages.getString("PDFGenerator.uciid")), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		} else {
			if (showLicense || showLicenseType || showBikeinfo) Cell(w[3], h, (!showLicense && !showLicenseType) ? messages.getString("PDFGenerator.manufacturer") : (showBikeinfo ? messages.getString("PDFGenerator.licManu") : messages.getString("PDFGenerator.license")), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
		}
		// Empty label above the lap marker column.
		Cell(w[1], h, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		for (int j = 0; j < anzSekt; j++) {
			// The section prefix is dropped when more than 10 sections are shown, to keep the
			// narrow columns readable.
			Cell(w[1], h, ((anzSekt <= 10) ? messages.getString("PDFGenerator.secShort") : "") + sections[j], noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		}
		Cell(w[4], h, messages.getString("PDFGenerator.sum"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);

		// Fehlerpunkte
		if (competition.isBikeTrial())
			for (int er = 6; er >= 0; er--) Cell(w[4], h, Integer.toString(er * 10), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		else
			for (int er = 0; er < 6; er++) if (er != 4) Cell(w[4], h, er + messages.getString("PDFGenerator.er"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);

		// Time, section points and time penalty columns, filled by createParticipantAll and
		// lastLineStatsAll.
		Cell(w[8], h, messages.getString("PDFGenerator.time"), noBorders, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
		Cell(w[5], h, messages.getString("PDFGenerator.points"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		Cell(w[4], h, messages.getString("PDFGenerator.timePen"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		if (competition.isBikeTrial())
			Cell(w[4], h, messages.getString("PDFGenerator.penShort"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		else
			Cell(w[4], h, messages.getString("PDFGenerator.penPoints"), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		// Ends the line unless a scoring-points column follows.
		Cell(w[5], h, landscape ? messages.getString("PDFGenerator.sum") : messages.getString("PDFGenerator.sum"), noBorders, (showWP ? Position.RIGHTOF : Position.NEXTLINE), Alignment.RIGHT, noFill, 0);
		if (showWP) {
			Cell(w[4], h, messages.getString("PDFGenerator.scoringPoints"), noBorders, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
		}
		setTextColor(0, 0, 0);
		setFillColor(255, 255, 255);

	}
	/**
	 * Ausdruck für DCup
	 */
	String createDocumentDCup() throws IOException {
		// Scoring ids are one-based, so subtracting one gives the index passed as idPunkte. Class
		// 1 supplies the sections and lap count for every list in this layout.
		int idPunkte = TrialLiveWKB.competition.getScoring("dcup").getId() - 1;
		// Assumes class 1 exists; every list below is laid out with its sections.
		CompetitionClass lastClass = competition.getCompetitionClass(1);
		boolean[] lastSections = lastClass.getSections();
		
		// PreUnit
		createPDFfromList(competition.getParticipantMgr().getPreUnits(), "PreUnit", "PreUnit", null, "", lastSections, lastClass.getLapCount(), lastClass.getSectionCount(), idPunkte, false);
		// Entry Unit
		createPDFfromList(competition.getParticipantMgr().getUnits(), "Unit", "Unit", null, "", lastSections, lastClass.getLapCount(), lastClass.getSectionCount(), idPunkte, false);
		// TwoStroke
		createPDFfromList(competition.getParticipantMgr().getTwoStrokes(), "TwoStroke", "TwoStroke", null, "", lastSections, lastClass.getLapCount(), lastClass.getSectionCount(), idPunkte, false);
		// TwinShock
		createPDFfromList(competition.getParticipantMgr().getTwinShocks(), "TwinShock", "TwinShock", null, "", lastSections, lastClass.getLapCount(), lastClass.getSectionCount(), idPunkte, false);
		// LuMo
		createPDFfromList(competition.getParticipantMgr().getLuMos(), "LuMo", "LuMo", null, "", lastSections, lastClass.getLapCount(), lastClass.getSectionCount(), idPunkte, false);
		// Damen
		createPDFfromList(competition.getParticipantMgr().getLadies(), "Damen", "Damen", null, "", lastSections, lastClass.getLapCount(), lastClass.getSectionCount(), 1, false);
		// Starrrahmen
		pageBreak = false;
		// pageBreak was cleared just before, so this last list follows the previous one without a
		// new page.
		createPDFfromList(competition.getParticipantMgr().getRigids(), "Starrrahmen", "Starrrahmen", null, "", lastSections, lastClass.getLapCount(), lastClass.getSectionCount(), 2, false);
		return createPDF();
	}

	/**
	 * Ausdruck für Tschechien
	 */
	String createDocumentCZ() throws IOException {
		// Einzelklassen
		for (int i = 0; i < klassen.size(); i++) {
			// Class ids above MAX_CLASSES are ignored.
			int idx = klassen.get(i);
			if (idx <= Competition.MAX_CLASSES) {
				CompetitionClass cclass = competition.getCompetitionClass(idx);
				if (cclass != null) {
					String desc = cclass.getDescription();
					String kt = cclass.getName() + ((desc.length() == 0) ? "" : " - " + desc);
					// With scoring points, class id 4 is printed from the pupil list under a fixed
					// title; other classes go through createClassPDF with countAll set.
					if (cclass.getId() == 4 && showWP) {
						createPDFfromList(competition.getParticipantMgr().getPupils(), "MMČR žáků do 12 let", cclass.getShortName(), null, "", cclass.getSections(), cclass.getLapCount(), cclass.getSectionCount(), 1, false);
					} else {
						createClassPDF(cclass, cclass.getShortName(), kt, true, false);
					}
				}
			}
		}
		// Juniors and seniors are laid out with the sections and laps of class 1.
		CompetitionClass cclass = competition.getCompetitionClass(1);
		boolean[] secs = cclass.getSections();

		// Junioren und Senioren
		if (showWP) {
			createPDFfromList(competition.getParticipantMgr().getJuniors(), "MMČR v trialu jednotlivců juniorů", "jun", null, "", secs, cclass.getLapCount(), cclass.getSectionCount(), 2, false);
			// The seniors list follows the juniors without a page break, and the flag stays off
			// for this instance.
			pageBreak = false;
			createPDFfromList(competition.getParticipantMgr().getSeniors(), "MMČR v trialu jednotlivců seniorů", "sen", null, "", secs, cclass.getLapCount(), cclass.getSectionCount(), 2, false);
		}
		return createPDF();
	}

	/**
	 * Ausdruck für Bayern
	 */
	String createDocumentBays() throws IOException {
		// The adult list uses class 4's sections and laps and prints with masters set, so adult
		// rows show rating factors.
		CompetitionClass lastClass = competition.getCompetitionClass(4);  // Erwachsene
		boolean[] lastSections = lastClass.getSections();
		// Requires a scoring, since its id selects the points index.
		createPDFfromList(competition.getParticipantMgr().getAdults(), "Südbayerische ADAC Trial Meisterschaft", "E", null, "", lastSections, lastClass.getLapCount(), lastClass.getSectionCount(), scoring.getId() - 1, true);

		for (int i = 0; i < klassen.size(); i++) {
			int idx = klassen.get(i);
			// Only class ids below 8 get their own list, restricted to ages 0 to 18 and sorted by
			// rank.
			if (idx < 8) {   // die ohne Erwachsene
				CompetitionClass cclass = competition.getCompetitionClass(idx);
				if (cclass != null) {
					ArrayList<Participant> list = cclass.getValidParticipantsSorted(scoring.getId(), 0, 18);
					competition.getParticipantMgr().sortParticipantsByRank(list);
					String desc = cclass.getDescription();
					String kt = cclass.getName() + ((desc.length() == 0) ? "" : " - " + desc);
					// The last selected class prints without a page break.
					if (i == klassen.size() - 1) pageBreak = false;
					createPDFfromList(list, kt, (cclass.getShortName().length() == 0) ?
						Integer.toString(idx) : cclass.getShortName(), cclass.getColorCode(), "", cclass.getSections(), cclass.getLapCount(), cclass.getSectionCount(), scoring.getId() - 1, false);
				}
			}
		}
		return createPDF();
	}

	/**
	 * Ausdruck für Bayerischen Motorsportverband
	 */
	String createDocumentBMV() throws IOException {
		// Each selected class is split by age in a class-specific way.
		for (int i = 0; i < klassen.size(); i++) {
			int idx = klassen.get(i);
			CompetitionClass cclass = competition.getCompetitionClass(idx);
			String desc = cclass.getDescription();
			// Classes 1, 2, 7 and 8 print one list for ages 0 to 99.
			if (idx == 1 || idx == 2 || idx == 7 || idx == 8) {   // diese Klassen ohne Trennung nach Alter
				String kt = cclass.getName() + ((desc.length() == 0) ? "" : " - " + desc);
				ArrayList<Participant> list = cclass.getValidParticipantsSorted(scoring.getId(), 0, 99);
				if (i == klassen.size() - 1) pageBreak = false;  // keine neue Seite ganz am Schluss
				createPDFfromList(list, kt, (cclass.getShortName().length() == 0) ?
					Integer.toString(idx) : cclass.getShortName(), cclass.getColorCode(), "", cclass.getSections(), cclass.getLapCount(), cclass.getSectionCount(), scoring.getId() - 1, false);
			} else {
				// Classes 3 and 4 print an adult list for ages 19 to 99 first, followed by the
				// youth list below.
				if (idx == 3 || idx == 4) {
					String kt = cclass.getName() + ((desc.length() == 0) ? "" : " - Erwachsene");
					ArrayList<Participant> list = cclass.getValidParticipantsSorted(scoring.getId(), 19, 99);
					if (i == klassen.size() - 1) pageBreak = false;
					createPDFfromList(list, kt, (cclass.getShortName().length() == 0) ?
						Integer.toString(idx) : cclass.getShortName(), cclass.getColorCode(), "", cclass.getSections(), cclass.getLapCount(), cclass.getSectionCount(), scoring.getId() - 1, false);
				}
				// Every class not in the all-ages group ends with a youth list for ages 0 to 18.
				String kt = cclass.getName() + ((desc.length() == 0) ? "" : " - Jugend");
				ArrayList<Participant> list = cclass.getValidParticipantsSorted(scoring.getId(), 0, 18);
				// On the last selected class both lists follow each other without a page break,
				// since pageBreak is already cleared before the adult list.
				if (i == klassen.size() - 1) pageBreak = false;
				createPDFfromList(list, kt, (cclass.getShortName().length() == 0) ?
					Integer.toString(idx) : cclass.getShortName(), cclass.getColorCode(), "", cclass.getSections(), cclass.getLapCount(), cclass.getSectionCount(), scoring.getId() - 1, false);
			}
		}
		return createPDF();
	}

	/**
	 * Ausdruck für Schleswig-Holstein
	 */
	String createDocumentSH() throws IOException {
		// Class 4 supplies the header's sections and laps; rows later use each rider's own class
		// sections, because the scoring is "sh".
		CompetitionClass lastClass = competition.getCompetitionClass(4);
		boolean[] lastSections = lastClass.getSections();
		// Only one list is printed, so no page break is wanted.
		pageBreak = false;  // keine neue Seite, da nur 1 Liste für alle

		// The short name lists all the classes covered, and it becomes part of the file name
		// through kStr.
		createPDFfromList(competition.getParticipantMgr().getAll(), "Trial Landesmeisterschaft Schleswig-Holstein", "2-3-4-5-6-7-8", null, "",
		                  lastSections, lastClass.getLapCount(), lastClass.getSectionCount(), scoring.getId() - 1, false);
		return createPDF();
	}

	/**
	 * Ausdruck der Ergebnisse
	 */
	String createDocument() throws IOException {
		// nbay and jtp rank from day results and print only scored riders.
		boolean nbayOrJtp = scoring != null && (scoring.getShortTitle().equals("nbay") || scoring.getShortTitle().equals("jtp"));
		// True when the chosen scoring is the championship's own ranking.
		boolean championshipRanking = (scoring != null && scoring.getShortTitle().equals(competition.getChampionship()));

		// first check the special printings
		if (wertung < Scoring.DAY_SCORES && scoring != null && scoring.getShortTitle().equals("sh")) return createDocumentSH();
		// Special layouts are checked first and return the final message directly; each applies
		// only to an overall scoring, never to day scores.
		if (wertung < Scoring.DAY_SCORES && scoring != null && scoring.getShortTitle().equals("dcup")) return createDocumentDCup();
		if (wertung < Scoring.DAY_SCORES && scoring != null && (scoring.getShortTitle().equals("cz") || scoring.getShortTitle().equals("mmcr"))) return createDocumentCZ();
		if (wertung < Scoring.DAY_SCORES && scoring != null && scoring.getShortTitle().equals("sbay")) return createDocumentBays();
		if (wertung < Scoring.DAY_SCORES && scoring != null && scoring.getShortTitle().equals("bmv")) return createDocumentBMV();

		// Welche Wertung wird gedruckt: Gesamtwertung bzw. Tageswertung nach Klassen oder Wertung mit eigenen Klassen
		if (championshipRanking || wertung == Scoring.DAY_SCORES || (scoring != null && scoring.getClasses().length == 0))  {
			// isAll is true when every class is selected; createClassPDF then merges final classes
			// into their base class.
			boolean isAll = klassen.size() == TrialLiveWKB.competition.getCompetitionClasses().size();  // alle Klassen ausgewählt
			for (int i = 0; i < klassen.size(); i++) {
				int idx = klassen.get(i);
				// Ids above MAX_CLASSES are skipped here.
				if (idx > Competition.MAX_CLASSES) continue;
				CompetitionClass cclass = competition.getCompetitionClass(idx);
				if (cclass != null) {
					String desc = cclass.getDescription();
					String kt = cclass.getName() + ((desc.length() == 0) ? "" : " - " + desc);
					// Classes without a short name use their id as the key in kStr.
					createClassPDF(cclass, (cclass.getShortName().length() == 0) ? Integer.toString(idx) : cclass.getShortName(), kt, nbayOrJtp, isAll);
				}
			}
		} else { // Klassen der Wertung
			// A scoring with its own classes defines them as string arrays: name, short name,
			// description and colour code.
			for (int i = 0; i < scoring.getClasses().length; i++) {
				String[] cclass = scoring.getClasses()[i];
				String classShortName = cclass[1];
				String desc = cclass[2];
				String classname = cclass[0] + ((desc.length() == 0) ? "" : " - " + desc);
				String colorCode = cclass[3];
				ArrayList<Participant> list = new ArrayList<Participant>();
				// nbay and jtp collect participants from the day results; other scorings use their
				// own id.
				if (scoring.getShortTitle().equals("nbay") || scoring.getShortTitle().equals("jtp")) {
					// Auswertung über alle Teilnehmer des Tages
					list.addAll(competition.getParticipantMgr().getValidParticipants(Scoring.DAY_SCORES, cclass));
				} else {
					list.addAll(competition.getParticipantMgr().getValidParticipants(scoring.getId(), cclass));
				}

				// Empty classes are skipped. Sections and laps come from the competition class of
				// the first participant, so all entries of such a class are assumed to share them.
				if (list.size() > 0) {
					CompetitionClass ccl = competition.getCompetitionClass(list.get(0).getCompetitionClass());
					createPDFfromList(list, classname, classShortName, TrialLiveStyling.getColorCode(colorCode), colorCode, ccl.getSections(), ccl.getLapCount(), ccl.getSectionCount(), scoring.getId() - 1, false);
				}
			}
		}
		return createPDF();
	}

	// Hilfsfunktion
	private void printSection(int lap, boolean[] sections, Participant participant, float w, float sumW, float h, int anzSekt) throws IOException {
		// Prints one lap of section results for one participant and, through sum, the lap total.
		int sum = 0;
		boolean done = false;
		int pos = 0;
		// Ergebnisse sektionsweise ausgeben
		for (int sec = 0; sec < Competition.MAX_SECTIONS; sec++) {
			// Goes through every possible section slot, so sections must have at least
			// MAX_SECTIONS entries; only enabled slots produce a cell.
			if (sections[sec]) {
				String s = "";
				// Results may be shorter than the slot index or hold -1 for a section not ridden;
				// both leave the cell blank and add nothing.
				if (participant.getResults().getSectionResults(lap).length > sec) {
					if (participant.getResults().getSectionResults(lap)[sec] != -1) {
						done = true;
						sum += participant.getResults().getSectionResults(lap)[sec];
						s = Integer.toString(participant.getResults().getSectionResults(lap)[sec]);
					}
				}
				Cell(w, h, s, noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
				pos++;
			}
		}
		// Pads with blank cells up to anzSekt, so rows keep the same width as the header when this
		// participant's class has fewer enabled sections.
		for (int secn = pos; secn < anzSekt; secn++) Cell(w, h, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);

		setFont(font, bold, fs);
		// The bold lap sum is blank when no section of the lap was ridden. Example: results 0, 1
		// and -1 give cells "0", "1", "" and a sum of 1.
		Cell(sumW, h, done ? Integer.toString(sum) : "", noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
		setFont(font, null, fs);
	}

	// Hilfsfunktion
	private void printEmptySection(boolean[] sections, float w, float sumW, float h) throws IOException {
		// leere Sektionen
		for (int sec = 0; sec < Competition.MAX_SECTIONS; sec++)
			if (sections[sec])
				Cell(w, h, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);

		// Blank sum cell so the lap occupies the same width as a printed one.
		Cell(sumW, h, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);   // leere Summe
	}

	/**
	 * Draws the class heading, with an optional coloured square, and returns the x where the
	 * heading text starts; printStatistics aligns its line there.
	 */
	private float createClassTitle(float w, float h, Color color, String colorName, String kTitle) throws IOException {
		// This method creates a stylish title for the heading of a group of starters
		Ln(5);

		setFont(font, bold, 1.3f * fs);
		// The square appears only when a colour is given and colours are enabled. "bw" and "by"
		// get a thick black border, "gb" a thick green one, all others a thin grey one.
		if (color != null && showColors) {
			if (colorName.equals("bw") || colorName.equals("by")) {
				setLineWidth(0.8f); setDrawColor(0, 0, 0);
			} else {
				if (colorName.equals("gb")) {
					setLineWidth(0.8f); setDrawColor(0, 255, 0);
				}
				else {
					setLineWidth(0.2f); setDrawColor(127, 127, 127);
				}
			}
			setFillColor(color.getRed(), color.getGreen(), color.getBlue());
			// 10-wide filled square in the class colour.
			Cell(10, h, "", bordersAll, Position.RIGHTOF, Alignment.LEFT, true, 0);
			// Resets the line width and uses a white draw colour so later zebra rows show no
			// visible borders, then leaves a gap of 3 before the text.
			setLineWidth(0); setDrawColor(255, 255, 255);
			setX(getX() + 3);
		}
		// Captured after the square, so a coloured heading returns an x 13 further right.
		float timeX = getX();
		Cell(w, h, kTitle, noBorders, Position.NEXTLINE, Alignment.LEFT, noFill, 0);
		return timeX;
	}


	// calculate total width, depending on activated rows
	private float[] defineColumnWidths(int anzRunden, int anzSekt) {
		// Base widths in nominal units; they are scaled together below so the table fills
		// totalwidth.
		float ffl = 10.0f;       // Flagge
		float fnr = competition.isInternational() ? 10 : 15;    // StartNr
		float fsl = 7.0f;        // Sektion
		float fnm = showFlag ? 55 : 48;          // Name
		float fli = competition.isInternational() ? 20 : 26;         // Lizenznummer und/oder Fahrzeug
		float fpu = 20.0f;       // Punkteanzeige
		float fep = 10.0f;       // Fehlerpunkte
		float fju = 12.0f;       // Jahrgang / U18

		float sectionW = 0;
		// Width of the error-count block: 7 columns of 10 for bike trial, 5 otherwise.
		float errorW = (competition.isBikeTrial() ? 7 : 5) * fep;  // 5x resp 7x10 bei BT
		// Result area width per detail level. Example for dlevel 0 with 3 laps, not bike trial: (3
		// + 5) * 10 = 80.
		if (dlevel == 0) {
			sectionW = (anzRunden + errorW / fep) * fep;
		} else if (dlevel == 1) {  // Sektionen
			sectionW = anzRunden * (anzSekt * fsl + fep);
		} else if (dlevel == 2) {  // Alles
			sectionW = (1 + anzSekt) * fsl + (2 + errorW / fep) * fep + fju + fpu;
		}
		// Sum column plus penalty column, plus one more when scoring points are shown.
		float totalsumW = fju + ((showWP ? 2 : 1) * fep);
		// Info and U18 columns that sit between the name and the results.
		float leftSkip  = (showLicense || showLicenseType || showBikeinfo ? fli : 0) + (showU18 ? fju : 0);  // to get equal column lengths
		float sumW = leftSkip + sectionW + totalsumW;  // without nameW

		// The flag and number columns keep their size; everything else is stretched by one factor.
		// Example: not international, no flag, no info, no U18, no scoring points, dlevel 0 with 3
		// laps gives sumW 102 and factor (265 - 25) / (48 + 102) = 1.6, so the name is 76.8 wide
		// and each points column 16.
		float factor = (totalwidth - (ffl + fnr)) / (fnm + sumW);
		float sw = factor * fsl;
		float lw = factor * fli;
		float pw = factor * fpu;
		float nw = factor * fnm;
		float ew = ffl + fnr + nw;
		float eew = factor * fep;
		float nwu = factor * fju;
		float nwu2 = factor * leftSkip;
		float au = factor * sumW;
		// Shrinks the J symbol's height by the ratio of U18 column width to symbol width when the
		// symbol is wider than that column.
		if (imgWidth > nwu) imgHeight *= nwu / imgWidth;

		// Index map used by all printers: 0 flag/position, 1 section, 2 name, 3 info, 4 points, 5
		// U18/sum, 6 everything right of the name, 7 left block incl. info and U18, 8 time, 9
		// start number.
		return new float[] { ffl, sw, nw, lw, eew, nwu, au, ew + nwu2, pw, fnr };
	}

	// create a list in PDF format
	private void createPDFfromList(ArrayList<Participant> list, String kTitle, String kShortName, Color color, String colorName, boolean[] sections, int anzRunden, int anzSekt, int idPunkte, boolean masters) throws IOException {
		// Prints one list of participants as a table; idPunkte is the zero-based scoring index and
		// masters enables rating factors for adults.
		if (list == null || list.size() == 0) return;

		// Missing scorings count as neither nbay nor jtp.
		boolean nbayOrJtp = TrialLiveWKB.competition.getScoring(idPunkte) == null ? false :
			(TrialLiveWKB.competition.getScoring(idPunkte).getShortTitle().equals("nbay") || TrialLiveWKB.competition.getScoring(idPunkte).getShortTitle().equals("jtp"));

		// nur Teilnehmer der gewählten Altersgruppe übernehmen
		ArrayList<Participant> finallist = new ArrayList<Participant>();
		// Keeps everyone unless the age split is on, in which case only the requested age group
		// remains.
		for (int i = 0; i < list.size(); i++) {
			Participant participant = list.get(i);
			if (!seperateU18Adults || reportU18 == participant.isUnder18()) finallist.add(participant);
		}
		// Returns when the age filter removed everyone, so no empty heading is printed and
		// firstCat2print is unchanged.
		if (finallist.size() == 0) return;

		// Merken, ob nun graue Zeilen oder nicht
		int start = 0;

		// this is an array that contains every x width of the colum
		float[] columnWidth = defineColumnWidths(anzRunden, anzSekt);

		// adjust page break with calculations
		if (!firstCat2print && pageBreak || getY() + ((3 + ((dlevel == 2 && finallist.get(0).getResults().getLapsGone() > 2) ?
			finallist.get(0).getResults().getLapsGone() : 2)) * h1 + 38) > maxHeight) {
			// Reached when pageBreak is set and a list was already printed, or when heading,
			// statistics, header and two rows would not fit; the estimate is (3 + rows per
			// participant) * h1 + 38. Example: h1 6 and dlevel 0 give 68, so at y 340 in portrait
			// the list starts on a new page.
			addPage();
			start = 0;
		} else if (!firstCat2print && !pageBreak) {
			Ln(10);
		}
		firstCat2print = false;

		// list containing informations for sections which are shown next to each other
		int[] rowSections = new int[anzSekt];

		// Key für Dateinamen
		kStr += kShortName.replace("/", "") + "-";

		// Klasse drucken
		float thirdColumNPos = createClassTitle(columnWidth[2], h1, color, colorName, kTitle);

		// Nummern der Sektionen bzw. fortlaufende Nummern
		if (anzSekt > 0) {

			// Header section numbers are the real section numbers, except for a missing or "sh"
			// scoring, which numbers them 1 to n.
			int idx = 0;
			for (int sec = 0; sec < competition.getSections().size(); sec++) {
				if (sections[sec]) {
					rowSections[idx] = (TrialLiveWKB.competition.getScoring(idPunkte) != null && !TrialLiveWKB.competition.getScoring(idPunkte).getShortTitle().equals("sh")) ? competition.getSections().get(sec).number : idx + 1;
					idx++;
				}
			}
		}

		// Statistik drucken
		printStatistics(thirdColumNPos, columnWidth, h1, finallist, anzRunden, wertung + 1, "", nbayOrJtp);

		// Infozeile drucken
		if (dlevel < 2) printTableHead(columnWidth, h1, anzRunden, anzSekt, rowSections);
		else printTableHeadAll(columnWidth, h1, anzSekt, rowSections);

		// ausgeschiedene Teilnehmer werden am Ende gedruckt
		ArrayList<Participant> outlist = new ArrayList<Participant>();

		// Ties share a position: pos moves to the running row count only when the next participant
		// compares unequal. Example: with riders 2 and 3 tied, positions print as 1, 2, 2, 4.
		Participant lastPartic = null;
		int pos = 1;
		int posCount2print = 1;

		// Out-of-competition riders are moved to outlist and printed after the ranked ones.
		for (int idx = 0; idx < finallist.size(); idx++) {
			Participant participant = finallist.get(idx);

			// For nbay and jtp, out riders who still count in the scoring stay in the ranked part.
			if (participant.getResults().getOutReason() != OutReason.NONE) {
				if (!nbayOrJtp || (nbayOrJtp && !participant.isScored(idPunkte + 1))) {
					outlist.add(participant);
					continue;
				}
			}

			// adjust position
			if (lastPartic != null && lastPartic.compareTo(participant) != 0) {
				// Skipped for the first row, which keeps position 1.
				pos = posCount2print;
			}
			lastPartic = participant;
			// Counts every ranked row, including ones not printed for nbay or jtp.
			posCount2print++;

			// adjust page break
			if (getY() + ((dlevel == 2 && participant.getResults().getLapsGone() > 2) ?
				participant.getResults().getLapsGone() : 2) * h1 + 5 > maxHeight) {
				// Starts a new page when this participant's lines plus 5 would pass maxHeight,
				// repeating the heading without colour and the table head. The zebra counter
				// restarts so each page begins with a white row.
				addPage();
				start = 0;
				createClassTitle(columnWidth[2], h1, null, "", kTitle);
				Ln(5);
				if (dlevel < 2) printTableHead(columnWidth, h1, anzRunden, anzSekt, rowSections);
				else printTableHeadAll(columnWidth, h1, anzSekt, rowSections);
			}

			// Alternates white and light grey rows by the count of printed rows.
			if (start % 2 != 0) {
				setFillColor(230, 230, 230);
				setDrawColor(230, 230, 230);
			} else {
				setFillColor(255, 255, 255);
				setDrawColor(255, 255, 255);
			}

			// Paints the row background across the full width, h1 + 2 high, then returns to the
			// row start so the text prints on top of it.
			Float xVal = getX(), yVal = getY();
			Cell(totalwidth, h1 + 2, "", noBorders, Position.RIGHTOF, Alignment.LEFT, true, 0);
			setXY(xVal, yVal);

			// Zeile drucken
			if (!nbayOrJtp || participant.isScored(idPunkte + 1)) {
				// For nbay and jtp only scored riders are printed, and skipped riders do not
				// advance the zebra count. A missing or "sh" scoring uses each rider's own class
				// sections instead of the list's.
				boolean[] partSections = sections;
				if (TrialLiveWKB.competition.getScoring(idPunkte) == null || TrialLiveWKB.competition.getScoring(idPunkte).getShortTitle().equals("sh")) {
					partSections = TrialLiveWKB.competition.getCompetitionClass(participant.getCompetitionClass()).getSections();
				}
				// Start numbers get the class colour when the list has no colour of its own.
				// Rating factors apply only to adults and only when masters is set.
				createParticipantPDF(participant, pos, partSections, anzRunden, anzSekt, rowSections, columnWidth, h1, color == null, start % 2 != 0 ? 230 : 255, idPunkte, !participant.isUnder18() && masters);
				start++;
			}
		}

		// Ausdruck der Ausgeschiedenen

		for (int i = 0; i < outlist.size(); i++) {
			// Out riders are printed with position -1 under the same page-break and zebra rules.
			Participant participant = outlist.get(i);
			if (getY() + ((dlevel == 2 && participant.getResults().getLapsGone() > 2) ?
				participant.getResults().getLapsGone() : 2) * h1 + 5 > maxHeight) {
				addPage();
				start = 0;
				createClassTitle(columnWidth[2], h1, null, "", kTitle);
				Ln(5);
				if (dlevel < 2) printTableHead(columnWidth, h1, anzRunden, anzSekt, rowSections);
				else printTableHeadAll(columnWidth, h1, anzSekt, rowSections);
			}

			if (start % 2 != 0) {
				setFillColor(230, 230, 230);
				setDrawColor(230, 230, 230);
			} else {
				setFillColor(255, 255, 255);
				setDrawColor(255, 255, 255);
			}

			Float xVal = getX(), yVal = getY();
			Cell(totalwidth, h1 + 2, "", noBorders, Position.RIGHTOF, Alignment.LEFT, true, 0);
			setXY(xVal, yVal);

			// Zeile drucken
			createParticipantPDF(participant, -1, sections, anzRunden, anzSekt, rowSections, columnWidth, h1, color == null, start % 2 != 0 ? 230 : 255, idPunkte, !participant.isUnder18() && masters);
			// The zebra count continues from the ranked rows.
			start++;
		}
	}

	/**
	 * Prints the lines under a participant's main line: club or city, then the starting entity,
	 * plus bike info and the rating factor when those columns are on.
	 */
	private void secThirdRows(Participant participant, float[] columnWidth, float u18Width, String rating) throws IOException {
		/*
		 *  weitere Zeilen - Verein bzw. Stadt, Startberechtigung, Fahrzeug und Bewertungsfaktor
		 */
		boolean rowPrinted = false;

		// Starting entities longer than 25 characters are cut to 23 characters plus "...".
		String startsFor = participant.getStartsFor();
		if (startsFor.length() > 25) startsFor = participant.getStartsFor().substring(0, 23) + "...";
		Float xVal = getX(), yVal = getY();
		Cell(totalwidth, h1 + 2, "", noBorders, Position.RIGHTOF, Alignment.LEFT, true, 0);
		setXY(xVal, yVal);

		// Starts with the width of everything right of the name; the columns used are subtracted
		// so the rating lands in the last column.
		float bottomright = columnWidth[6];

		// Several clubs separated by ";" print one per line, in a smaller font and with height h1
		// divided by their count, so they still fill one row. Example: two clubs give height 3
		// each at h1 6.
		String[] clubs = participant.getClub().split(";");
		float clubFs = this.fs * (clubs.length > 1 ? 0.75f : 0.9f);  // kleinere Schrift bei Mehrfachclubs
		float clubH = clubs.length == 0 ? h1 : h1 / clubs.length;
		// A non-empty city replaces the club when showCity is set.
		String club = (showCity && participant.getCity().length() > 0) ? participant.getCity() : participant.getClub().replace(";", System.lineSeparator());

		// The second line appears only when there is a club or a starting entity.
		if (club.length() > 0 || participant.getStartsFor().length() > 0) {
			Cell(columnWidth[0] + columnWidth[9], h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
			Set<FontStyle> italic = new HashSet<FontStyle>();
			italic.add(FontStyle.ITALIC);
			setFont(font, italic, clubFs); //  small italic font
			float x = getX();
			float y = getY();
			// MultiCell moves the cursor down, so x and y are saved and restored to continue to
			// the right of the name column.
			MultiCell(columnWidth[2], clubH, club.length() > 0 ? club : startsFor, noBorders, Alignment.LEFT, false);

			setFont(font, italic, fs);
			setXY(x + columnWidth[2], y);

			// Blank U18 slot to keep the columns aligned.
			if (showU18) {
				Cell(u18Width, h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
				bottomright -= u18Width;
			}
			// Bike info goes here only when the main line used the info column for the license.
			if ((showLicense || showLicenseType) && showBikeinfo)  {
				Cell(columnWidth[3], h1, (competition.isBikeTrial() ? participant.getWheelsize().getLongString() :
					participant.getBike()), noBorders, Position.RIGHTOF, Alignment.LEFT, true, 0);
				bottomright -= columnWidth[3];
			}
			// Pads to the last column and prints the rating factor right-aligned below the scoring
			// points.
			if (showWP) {
				Cell(bottomright - columnWidth[4], h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
				Cell(columnWidth[4], h1, rating, noBorders, Position.NEXTLINE, Alignment.RIGHT, false, 0);
			} else {
				Cell(bottomright, h1, "", noBorders, Position.NEXTLINE, Alignment.LEFT, false, 0);
			}
			rowPrinted = true;
		}
		setFont(font, null, fs);

		// 4th row
		bottomright = columnWidth[6];
		// only if text is necessary
		if (club.length() > 0 && participant.getStartsFor().length() > 0) {
			// A fourth line with the starting entity is needed when the club took the second line.
			xVal = getX();
			yVal = getY();
			Cell(totalwidth, h1 + 2, "", noBorders, Position.RIGHTOF, Alignment.LEFT, true, 0);
			setXY(xVal, yVal);

			Cell(columnWidth[0] + columnWidth[9], h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);

			setFont(font, null, clubFs);
			Cell(columnWidth[2], h1, startsFor, noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
			setFont(font, null, fs);
			if (showU18) {
				Cell(u18Width, h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
				bottomright -= u18Width;
			}
			// Bike info and rating are printed here only if the second line did not print them.
			if ((showLicense || showLicenseType) && showBikeinfo && !rowPrinted) {
				Cell(columnWidth[3], h1, (club.length() == 0 ? (competition.isBikeTrial() ? participant.getWheelsize().getLongString() :
					participant.getBike()) : ""), noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
				bottomright -= columnWidth[3];
			}
			if (showWP && !rowPrinted) {
				Cell(bottomright - columnWidth[4], h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
				Cell(columnWidth[4], h1, rating, noBorders, Position.NEXTLINE, Alignment.RIGHT, false, 0);
			} else {
				Cell(bottomright, h1, "", noBorders, Position.NEXTLINE, Alignment.LEFT, false, 0);
			}
			rowPrinted = true;
		}
		// Ends the main line's row when no extra line was printed.
		if (!rowPrinted) Ln();
	}

	/* Statistics of current participant */
	private void createParticipantSummary(Participant participant, String rating, int[] points, String scoring, int[] counts, int anzRunden, float[] columnWidth, float h1, float u18Width) throws IOException {
		setFont(font, null, fs);
		// sums per lap
		for (int i = 1; i <= anzRunden; i++) {
			// points[0] is the total and points[1..anzRunden] the lap sums; -1 marks a missing
			// value and prints blank.
			String f = "";
			if (points[i] != -1) f = Integer.toString(points[i]);
			Cell(columnWidth[4], h1, f, noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
		}

		// Anzahl der Fehlerpunkte je Wert
		if (competition.isBikeTrial()) {
			// Bike trial counts are printed from the last index down, matching the 60-to-0 header.
			for (int er = counts.length - 1; er >= 0; er--) {
				if (points[0] != -1) {
					Cell(columnWidth[4], h1, Integer.toString(counts[er]), noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
				} else {
					Cell(columnWidth[4], h1, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
				}
			}
		} else {
			for (int er = 0; er < counts.length; er++) {
				// Indices 4 and 6 are skipped, leaving the five columns headed 0, 1, 2, 3 and 5.
				if (er != 4 && er != 6) {
					if (points[0] >= 0) {
						Cell(columnWidth[4], h1, Integer.toString(counts[er]), noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
					} else {
						Cell(columnWidth[4], h1, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
					}
				}
			}
		}

		// Strafpunkte
		String s2 = "";
		// Total penalty is printed as an integer when whole, otherwise with one decimal and "."
		// forced whatever the locale. Bike trial prefixes "-". Example: 2.5 gives "-2.5" for bike
		// trial and "2.5" otherwise.
		float pen = participant.getResults().getTotalPenalty();
		if (pen > 0) {
			String sign = competition.isBikeTrial() ? "-" : "";
			if (pen * 10 % 10 == 0) {
				int intpen = Math.round(pen); s2 = sign + String.valueOf((intpen == 0) ? "" : intpen);

			} else {
				s2 = sign + String.format("%.1f", pen).replace(",", ".");
			}
		}
		Cell(columnWidth[4], h1, s2, noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
		s2 = "";

		// Gesamtpunkte - bold
		setFont(font, bold, fs);
		// Bike trial subtracts penalties from its points, other types add them. Example: 120 - 5
		// gives 115 for bike trial; 12 + 1.5 gives 13.5 otherwise.
		float parttotal = (float) points[0] + (competition.isBikeTrial() ? -1 : 1) * pen;
		// Uses one decimal only when the total has a fraction; a total of exactly -1 prints blank.
		if ((int) (parttotal * 10) % 10 != 0) s2 = String.format("%.1f", parttotal).replace(",", ".");
		else s2 = (parttotal != -1) ? Integer.toString(Math.round(parttotal)) : "";

		// Riders who are out show their total in parentheses, in grey and not bold.
		if (participant.getOutReason() != OutReason.NONE && s2.length() > 0) {
			setFont(font, null, fs);
			s2 = "(" + s2 + ")";
			setTextColor(125);
		}
		// Blank when the rider has no rank and is not out. The cell ends the line unless scoring
		// points follow.
		Cell(columnWidth[5], h1, (participant.getResults().getRank() == 0 && participant.getOutReason() == OutReason.NONE) ? "" : s2, noBorders, (showWP ? Position.RIGHTOF : Position.NEXTLINE), Alignment.RIGHT, false, 0);

		// Bewertungspunkte
		setFont(font, bold, fs);
		// Resets the text colour after a grey total.
		setTextColor(0);
		if (showWP) {
			Cell(columnWidth[4], h1, scoring, noBorders, Position.NEXTLINE, Alignment.RIGHT, false, 0);
		}

		// Prints the club and starting-entity lines under this row.
		secThirdRows(participant, columnWidth, u18Width, rating);
	}

	/* Statistics of current participant */
	private void createParticipantDetails(Participant participant, String rating, int[] points, String scoring, boolean[] sections, int anzRunden, float[] columnWidth, float h1, float u18Width, int anzSekt) throws IOException {
		// Prints every lap's sections and sum, then penalty, total and scoring points, then the
		// extra lines.
		int secdone = 1;
		// alle Sektionen
		for (int i = 0; i < anzRunden; i++) {
			// Each lap, ridden or not, goes through printSection, which leaves unridden sections
			// blank.
			printSection(i, sections, participant, columnWidth[1], columnWidth[4], h1, anzSekt);
			secdone++;
		}

		// Runden ohne bearbeitete Sektionen mit "leeren" Feldern auffüllen
		for (int i = secdone; i < anzRunden; i++) {
			printEmptySection(sections, columnWidth[1], columnWidth[4], h1);
		}

		setFont(font, null, fs);
		String s2 = "";
		// Strafpunkte
		float pen = participant.getResults().getTotalPenalty();
		if (pen > 0) {
			String sign = competition.isBikeTrial() ? "-" : "";
			if (pen * 10 % 10 == 0) {
				int intpen = Math.round(pen); s2 = sign + String.valueOf((intpen == 0) ? "" : intpen);

			} else {
				s2 = sign + String.format("%.1f", pen).replace(",", ".");
			}
		}
		Cell(columnWidth[4], h1, s2, noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
		s2 = "";

		// Gesamtpunkte - bold
		setFont(font, bold, fs);
		// Total, parentheses and grey text follow the same rules as in createParticipantSummary.
		float parttotal = (float) points[0] + (competition.isBikeTrial() ? -1 : 1) * pen;
		if ((int) (parttotal * 10) % 10 != 0) s2 = String.format("%.1f", parttotal).replace(",", ".");
		else s2 = (parttotal != -1) ? Integer.toString(Math.round(parttotal)) : "";

		if (participant.getOutReason() != OutReason.NONE && s2.length() > 0) {
			s2 = "(" + s2 + ")";
			setTextColor(125);
		}
		// Blank when unranked and not out.
		Cell(columnWidth[5], h1, (participant.getResults().getRank() == 0 && participant.getOutReason() == OutReason.NONE) ? "" : s2, noBorders, (showWP ? Position.RIGHTOF : Position.NEXTLINE), Alignment.RIGHT, false, 0);

		// Bewertungspunkte
		setTextColor(0);
		if (showWP) {
			Cell(columnWidth[4], h1, scoring, noBorders, Position.NEXTLINE, Alignment.RIGHT, false, 0);
		}

		// Club and starting-entity lines follow.
		secThirdRows(participant, columnWidth, u18Width, rating);
	}

	/* Statistics of current participant */
	private void lastLineStatsAll(Participant participant, float currentAv, float[] columnWidth, float h1) throws IOException {
		// Closes a rider's block in dlevel 2. -1000 means the average was already printed for this
		// rider, so label and value stay blank. The two cells together span the error column
		// block.
		Cell((competition.isBikeTrial() ? 5 : 3) * columnWidth[4], h1, currentAv == -1000 ? "" : messages.getString("PDFGenerator.average"), noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
		Cell(columnWidth[4] * 2, h1, currentAv == -1000 ? "" : String.format("%.2f", currentAv).replace(",", "."), noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);

		// The lap-1 time penalty is shown only when the lap1Penalty mode is on.
		float pen = participant.getResults().getTimePenalty(false);
		String s2 = "";
		// Whole penalties print without decimals; bike trial prefixes "-".
		if (TrialLiveWKB.lap1Penalty && pen > 0) {
			String sign = competition.isBikeTrial() ? "-" : "";
			if (pen * 10 % 10 == 0) {
				s2 = sign + Math.round(pen);
			} else {
				s2 = sign + String.format("%.1f", pen).replace(",", ".");
			}
		}
		// Without lap1Penalty, the time cell stays blank on this line, since the main line already
		// shows the time.
		Cell(columnWidth[8], h1, TrialLiveWKB.lap1Penalty ? participant.getResults().getTimeNeededString(false) : "", noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
		Cell(columnWidth[5], h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);   // keine Punkte in der letzten Zeile
		Cell(columnWidth[4], h1, s2, noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
		// Blank cell across sum, penalty and scoring columns that ends the line.
		Cell(columnWidth[4] + columnWidth[5] + (showWP ? columnWidth[4] : 0), h1, "", noBorders, Position.NEXTLINE, Alignment.LEFT, false, 0);
	}

	/* Statistics of current participant */
	private void createParticipantAll(Participant participant, String rating, int[] points, String scoring, int[] counts, boolean[] sections, int anzSekt, float[] columnWidth, float h1, float u18Width, float flagWidth) throws IOException {

		// Riders with no laps get a blank rest of the line and no further lines.
		if (participant.getResults().getLapsGone() == 0) {
			Cell(totalwidth - columnWidth[7], h1, "", noBorders, Position.NEXTLINE, Alignment.LEFT, false, 0);
			return;
		}

		setFont(font, bold, fs);
		// Empty bold lap marker cell, matching the blank column in printTableHeadAll.
		Cell(columnWidth[1], h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
		setFont(font, null, fs);

		// erste Runde
		printSection(0, sections, participant, columnWidth[1], columnWidth[4], h1, anzSekt);

		// Fehlerpunkt-Zusammenfassung
		if (competition.isBikeTrial())
			for (int er = counts.length - 1; er >= 0; er--) {
				// Error counts use the same order and skips as in createParticipantSummary.
				if (points[0] != -1) {
					Cell(columnWidth[4], h1, Integer.toString(counts[er]), noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
				} else {
					Cell(columnWidth[4], h1, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
				}
			}
		else
			for (int er = 0; er < counts.length; er++) {
				if (er != 4 && er != 6) {
					if (points[0] >= 0) {
						Cell(columnWidth[4], h1, Integer.toString(counts[er]), noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
					} else {
						Cell(columnWidth[4], h1, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
					}
				}
			}

		// Zeit
		setFont(font, null, fs);
		// With lap1Penalty, the time shown is the one the method returns when passed true.
		Cell(columnWidth[8], h1, TrialLiveWKB.lap1Penalty ? participant.getResults().getTimeNeededString(true) : participant.getResults().getTimeNeededString(false), noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);

		// Sektionensumme
		int sum = 0;
		// Sums all section results over all laps, ignoring -1 entries.
		for (int x = 0; x < participant.getResults().getSectionResults().size(); x++)
			for (int y = 0; y < participant.getResults().getSectionResults(x).length; y++) {
				if (participant.getResults().getSectionResults(x)[y] != -1) {
					sum += participant.getResults().getSectionResults(x)[y];
				}
			}
		Cell(columnWidth[5], h1, (participant.getResults().getLapsGone() > 0) ? Integer.toString(sum) : "", noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);

		// Zeitstrafe
		float pen = TrialLiveWKB.lap1Penalty ? participant.getResults().getTimePenalty(true) : participant.getResults().getTotalTimePenalty();
		// Time penalty column: the lap-1 value in lap1Penalty mode, the total time penalty
		// otherwise, both formatted like the other penalties.
		String s2 = "";
		if (pen > 0) {
			String sign = competition.isBikeTrial() ? "-" : "";
			if (pen * 10 % 10 == 0) {
				int intpen = Math.round(pen);   // int soll keine Nachkommastellen haben
				s2 = sign + String.valueOf(intpen);
			} else {
				s2 = sign + String.format("%.1f", pen).replace(",", ".");
			}
		}
		Cell(columnWidth[4], h1, s2, noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);

		// Strafpunkte
		s2 = "";
		// Non-time penalty column; a value that rounds to 0 prints blank.
		if (participant.getResults().getPenalty() > 0) {
			String sign = competition.isBikeTrial() ? "-" : "";
			float intpen = participant.getResults().getPenalty();
			if (intpen * 10 % 10 == 0) {
				int int3pen = Math.round(intpen); s2 = sign + String.valueOf((int3pen == 0) ? "" : int3pen);
			}
			else {
				s2 = sign + String.format("%.1f", intpen).replace(",", ".");
			}
		}
		Cell(columnWidth[4], h1, s2, noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
		s2 = "";

		// Gesamtpunkte - bold
		setFont(font, bold, fs);
		// Total uses the total penalty, subtracted for bike trial and added otherwise.
		float parttotal = (float) points[0] + (competition.isBikeTrial() ? -1 : 1) * participant.getResults().getTotalPenalty();
		// Unlike the other printers, a total of -1 is printed here instead of being blanked.
		if ((int) (parttotal * 10) % 10 > 0) s2 = String.format("%.1f", parttotal).replace(",", ".");
		else s2 = Integer.toString(Math.round(parttotal));

		if (participant.getOutReason() != OutReason.NONE && s2.length() > 0) {
			s2 = "(" + s2 + ")";
			setTextColor(125);
		}
		// Blank when unranked and not out; the cell ends the line unless scoring points follow.
		Cell(columnWidth[5], h1, (participant.getResults().getRank() == 0 && participant.getOutReason() == OutReason.NONE) ? "" : s2, noBorders, (showWP ? Position.RIGHTOF : Position.NEXTLINE), Alignment.RIGHT, false, 0);

		setTextColor(0);
		if (showWP) {
			Cell(columnWidth[4], h1, scoring, noBorders, Position.NEXTLINE, Alignment.RIGHT, false, 0);
		}

		/*
		 *  weitere Zeilen - Verein bzw. Stadt, Startberechtigung, Fahrzeug und die übrigen Runden
		 */

		int laps = 1;
		// Stays true while only the main line has been printed; later blocks use it to decide
		// where bike info and the rating go.
		boolean firstRowOnly = true;
		Float xVal = getX();
		Float yVal = getY();
		Cell(totalwidth, h1 + 2, "", noBorders, Position.RIGHTOF, Alignment.LEFT, true, 0);
		setXY(xVal, yVal);

		// Space right of the name minus the scoring column, used to right-align the rating.
		float bottomright = columnWidth[6] - columnWidth[4];

		// Local copy of the shared competition; it hides the field of the same name within this
		// method.
		Competition competition = TrialLiveWKB.competition;
		CompetitionClass cClass = competition.getCompetitionClass(participant.getCompetitionClass());

		// Average points per finished section, e.g. 14 points over 20 sections gives 0.70; -1 when
		// none finished. It is printed once by lastLineStatsAll and then set to -1000.
		float lastLapAverage = participant.getResults().getSectionsFinished() > 0 ? ((float) participant.getResults().getPoints()[0] / participant.getResults().getSectionsFinished()) : -1;

		// Club lines follow the same splitting and city rules as in secThirdRows.
		String[] clubs = participant.getClub().split(";");
		float clubFs = this.fs * (clubs.length > 1 ? 0.75f : 0.9f);  // kleinere Schrift bei Mehrfachclubs
		float clubH = clubs.length == 0 ? h1 : h1 / clubs.length;
		String club = (showCity && participant.getCity().length() > 0) ? participant.getCity() : participant.getClub().replace(";", System.lineSeparator());

		// The second line is printed when there is a club, bike info alongside a license, or more
		// laps in the class.
		if (club.length() > 0 || (showLicense || showLicenseType) && showBikeinfo || cClass.getLapCount() > laps) {
			Cell(columnWidth[0] + columnWidth[9], h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);

			Set<FontStyle> italic = new HashSet<FontStyle>();
			italic.add(FontStyle.ITALIC);
			setFont(font, null, clubFs);
			// Under the flag the line shows the IOC nation code for international events, or
			// nothing otherwise.
			float x = getX();
			float y = getY();
			// Nation unter der Flagge ausgeben
			if (flagWidth > 0) Cell(flagWidth + 3, h1, competition.isInternational() ? TrialLiveUtil.getIOC(participant.getNationality()) : "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);

			setFont(font, italic, clubFs); //  small italic font
			// The club text may extend into the flag area, since the nation cell has already moved
			// the cursor.
			MultiCell(columnWidth[2] + (flagWidth > 0 ? flagWidth + 3 : 0), clubH, (club.length() > 0) ? club : participant.getStartsFor(), noBorders, Alignment.LEFT, false);
			setFont(font, null, fs);

			// Restores the cursor after the MultiCell to continue right of the name column.
			setXY(x + columnWidth[2], y);

			if (showU18) {
				Cell(u18Width, h1, "", noBorders, Position.RIGHTOF, Alignment.CENTER, false, 0);
			}
			if (showLicense || showLicenseType || showBikeinfo) {
				// Bike info appears on this line only when the license took the info column on the
				// main line.
				Cell(columnWidth[3], h1, showBikeinfo && (showLicense || showLicenseType) ? (competition.isBikeTrial() ? participant.getWheelsize().getLongString() : participant.getBike()) : "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
			}
			setFont(font, null, fs);

			// Prints the second lap on this line when it was ridden. When that lap is the class's
			// last, the average and time line closes the row; otherwise the rating factor does.
			if (laps < participant.getResults().getLapsGone()) {
				// nächste Runde in dieser Zeile
				setFont(font, bold, fs);
				Cell(columnWidth[1], h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
				setFont(font, null, fs);
				printSection(laps, sections, participant, columnWidth[1], columnWidth[4], h1, anzSekt);

				// This ensures that the last lap shows stats, even if incomplete lap.
				if (laps == cClass.getLapCount() - 1) {
					// Last lap reached on the second line; the average is printed and marked done.
					lastLineStatsAll(participant, lastLapAverage, columnWidth, h1);
					lastLapAverage = -1000;
				} else {
					// Pads past the sections to align the rating with the scoring column.
					Cell(bottomright - ((anzSekt + 1) * columnWidth[1] + columnWidth[4]), h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
					Cell(columnWidth[4], h1, rating, noBorders, Position.NEXTLINE, Alignment.RIGHT, false, 0);
				}
				laps++;
			} else {
				// No second lap ridden: the section area stays blank and the average line closes
				// the row.
				Cell((anzSekt + 1) * columnWidth[1] + columnWidth[4], h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
				lastLineStatsAll(participant, lastLapAverage, columnWidth, h1);
				lastLapAverage = -1000;
			}
			firstRowOnly = false;
		}
		setFont(font, null, fs);

		// A third line is printed when the club pushed the starting entity down or bike info is
		// pending on an otherwise single line, or when the class still has laps beyond those
		// printed.
		if (firstRowOnly && (club.length() > 0 && participant.getStartsFor().length() > 0 || (showLicense || showLicenseType) && showBikeinfo) || laps < cClass.getLapCount()) {
			xVal = getX();
			yVal = getY();
			Cell(totalwidth, h1 + 2, "", noBorders, Position.RIGHTOF, Alignment.LEFT, true, 0);
			setXY(xVal, yVal);

			Cell(columnWidth[0] + columnWidth[9], h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);

			// With a club present, this line shows the starting entity in the name column.
			Cell(columnWidth[2], h1, (club.length() > 0) ? participant.getStartsFor() : "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);   // statt Club - Startberechtigung

			if (showU18) {
				Cell(u18Width, h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
			}
			if (showLicense || showLicenseType || showBikeinfo) {
				// Bike info prints here only when nothing was printed below the main line yet.
				Cell(columnWidth[3], h1, firstRowOnly ? (competition.isBikeTrial() ? participant.getWheelsize().getLongString() : participant.getBike()) : "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
			}
			// nächste Runde in dieser Zeile
			setFont(font, bold, fs);
			Cell(columnWidth[1], h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
			setFont(font, null, fs);
			// Prints the next lap's sections on this line.
			printSection(laps, sections, participant, columnWidth[1], columnWidth[4], h1, anzSekt);

			// For riders who are out before this lap, only the rating is printed; otherwise the
			// average and time line closes the row.
			if (participant.getResults().getLapsGone() < laps && participant.getResults().getOutReason() != OutReason.NONE) {
			    Cell((anzSekt + 1) * columnWidth[1] + columnWidth[4], h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
				Cell(columnWidth[4], h1, firstRowOnly ? rating : "", noBorders, Position.NEXTLINE, Alignment.RIGHT, false, 0);
			} else {
				lastLineStatsAll(participant, lastLapAverage, columnWidth, h1);
				lastLapAverage = -1000;
			}
			laps++;
			firstRowOnly = false;
		}

		// Weitere Zeilen für die übrigen Runden
		float skip = columnWidth[0] + columnWidth[9] + columnWidth[2] + ((showLicense || showLicenseType || showBikeinfo) ? columnWidth[3] : 0) + (showU18 ? columnWidth[5] : 0);   // breite der vorhandenen Spalten
		// Remaining ridden laps each get their own line, indented by the width of the left
		// columns.
		for (int i = laps; i < participant.getResults().getLapsGone(); i++) {
			xVal = getX();
			yVal = getY();
			Cell(totalwidth, h1 + 2, "", noBorders, Position.RIGHTOF, Alignment.LEFT, true, 0);
			setXY(xVal, yVal);

			// skip adds the info and U18 widths only when those columns are shown, so the sections
			// line up under the header.
			setX(getX() + skip);
			setFont(font, bold, fs);
			Cell(columnWidth[1], h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
			setFont(font, null, fs);
			printSection(i, sections, participant, columnWidth[1], columnWidth[4], h1, anzSekt);

			// lastLineStatsAll is called when the lap index equals the class's lap count, or for
			// an out rider with fewer laps than the index; other lines just end.
			if (i == cClass.getLapCount() || participant.getResults().getLapsGone() < i && participant.getResults().getOutReason() != OutReason.NONE) {
				lastLineStatsAll(participant, lastLapAverage, columnWidth, h1);
			} else {
				Ln();
			}
			firstRowOnly = false;
		}
		setFont(font, null, fs);
		// Ends the main line when nothing below it was printed.
		if (firstRowOnly) Ln();
	}

	/*
	 *  Zeile eines Teilnehmers drucken
	 */
	private void createParticipantPDF(Participant participant, int pos, boolean[] sections, int anzRunden, int anzSekt, int[] rowSections,
	                                  float[] columnWidth, float h1, boolean drawInTableColors, int color, int scoringIndex, boolean adultsInScoring) throws IOException {
		// Prints a participant's main line (position, number, flag, name, U18, info, results),
		// delegating the results part by dlevel; pos -1 is used for out riders.
		String name =  participant.getLastName();
		String vname = participant.getFirstName();
		String separator = " ";  // we set separator to wrap, if too long
		// Names of 25 or more characters combined get a line break instead of a space, so the
		// MultiCell below splits them onto two lines.
		if (vname.length() + name.length() < 25) separator = " ";
		else separator = "\r\n";  // wrap

		// The last name is always upper case; firstnameFirst only decides the order.
		String combined = firstnameFirst ? vname + separator + name.toUpperCase() : name.toUpperCase() + separator + vname;

		setFont(font, bold, fs);
		Ln(1);

		// Prüfen, ob der Teilnehmer fertig wurde
		if (participant.getStatus() == ParticipantStatus.READY2GO && !participant.hasFinished()) {
			// Unfinished READY2GO riders are marked with "!" and recorded for the notice in
			// createPDF.
			combined = "!" + combined;
			complete = false;
			inComplete.add(participant);
		}

		// Riders without laps show no position. An out reason replaces the position with its short
		// label, printed in normal weight.
		String position = participant.getResults().getLapsGone() != 0 ? pos + " " : "";
		String posLabel = participant.getResults().getOutReason() != OutReason.NONE ? participant.getResults().getOutReason().getShortString() : position;

		if (participant.getResults().getOutReason() != OutReason.NONE) setFont(font, null, fs);
		Cell(columnWidth[0], h1, posLabel, noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
		setFont(font, bold, fs);

		Competition competition = TrialLiveWKB.competition;
		CompetitionClass cclass = competition.getCompetitionClass(participant.getCompetitionClass());

		int no = participant.getNumber();
		// Start numbers above 10000 are printed with 10000 subtracted.
		if (no > 10000) no -= 10000;

		// Bewertungspunkte
		String s2 = "";
		String rating = "";
		// Scoring points are computed only when shown, the rider has a position and scorings
		// exist; otherwise s2 and rating stay empty.
		if (showWP && !position.isEmpty() && participant.getResults().getScorings() != null) {
			// For day scores the scoring chosen for display decides whether the rider counts.
			int ldscoring = wertung + 1;
			if (wertung == Scoring.DAY_SCORES) ldscoring = selectedScoring;   // Für Tageswertung
			if (participant.isScored(ldscoring)) {
				// scoringIndex is zero-based into the rider's scoring values.
				float ratingfactor, parttotal = participant.getResults().getScorings()[scoringIndex];

				// For numbers above 10000 with points and a position, the value is replaced from
				// the scoring's points table at pos - 1 when the table is longer than pos.
				if (parttotal > 0 && participant.getNumber() > 10000 && pos > 0) {
					if (scoring.getScoringPoints().length > pos) parttotal = scoring.getScoringPoints()[pos - 1];
				}

				// Adults with rating factors use one decimal, all others two.
				String fmt = adultsInScoring ? "%.1f" : "%.2f";
				// Whole values print without decimals when the scoring has a points table or is
				// "owl". Out or disqualified riders get "0", other out reasons nothing. Example:
				// 20.0 with a points table gives "20"; 17.5 gives "17.50".
				s2 = participant.getResults().getOutReason() == OutReason.NONE ? String.format((int) (parttotal * 100) % 100 <= 0 && scoring != null && (scoring == null || scoring.getScoringPointsStr().length() != 0 || scoring.getShortTitle().equals("owl")) ? "%.0f" : fmt, parttotal).replace(",", ".") : (participant.getResults().getOutReason() == OutReason.OUT || participant.getResults().getOutReason() == OutReason.DISQUALIFIED) ? "0" : "";
				// Masters lists multiply points by a rating factor, taken from the rider's class
				// for the first scoring or a scoring without classes, otherwise from the scoring
				// by start number.
				if (adultsInScoring) {
					if (ldscoring == 1 || scoring.getClasses() == null) {
						ratingfactor = competition.getCompetitionClass(participant.getCompetitionClass()).getRatingfactor();
					} else {
						ratingfactor = scoring.getRatingfactor(no);
					}
					rating = ratingfactor > 0 ? String.format(fmt, ratingfactor) : "";
					parttotal = parttotal * (ratingfactor > 0 ? ratingfactor : 1);
					// Example: 15 points with factor 1.2 give 18.0, printed as "18"; a factor of 0
					// or less leaves the points unchanged and the rating blank.
					s2 = String.format((int) (parttotal * 100) % 100 > 0 ? fmt : "%.0f", parttotal).replace(",", ".");
				}
			}
		}
		// Startnummer, ggf. farbig
		if (drawInTableColors || (TrialLiveWKB.competition.isBikeTrial() && (cclass.getName().equals("Masters") || cclass.getName().equals("Hobby")))) {
			// The start-number colour is the class colour for tables without list colour, or the
			// master colour by number for bike-trial Masters and Hobby.
			String color1 = drawInTableColors ? cclass.getColor().toLowerCase() : cclass.getMasterColor(no);
			Color co1 = TrialLiveStyling.getColorCode(color1);
			setFillColor(co1.getRed(), co1.getGreen(), co1.getBlue());
			if (color1.equals("bw") || color1.equals("by")) {
				setLineWidth(0.3f); setDrawColor(0);
			} else {
				if (color1.equals("gb")) {
					setLineWidth(0.5f); setDrawColor(0, 255, 0);
				}
				else {
					setLineWidth(0.1f); setDrawColor(0);
				}
			}
			// Dark backgrounds get white digits.
			if (color1.equals("gr") || color1.equals("blu") || color1.equals("bla") || color1.equals("re")) setTextColor(255);
			Cell(columnWidth[9], h1, Integer.toString(no), bordersAll, Position.RIGHTOF, Alignment.RIGHT, true, 0);
			// Restores the row's grey or white fill after the coloured cell.
			setFillColor(color);
			setTextColor(0);
		} else {
			Cell(columnWidth[9], h1, Integer.toString(no), noBorders, Position.RIGHTOF, Alignment.RIGHT, false, 0);
		}

		// Name width, reduced below by the flag's width plus 3 when a flag is drawn.
		float nm = columnWidth[2];
		// Print country flag if exists

		float xVal = getX();
		float flagWidth = 0;

		// The flag file name comes from the nationality; a missing file leaves flagWidth 0 and the
		// name keeps its full width.
		if (participant.getNationality() != null && participant.getNationality().length() > 0 && showFlag) {
			String imgfile = TrialLiveWKB.imgDir + File.separator + "flags" + File.separator + TrialLiveUtil.getFlagFile(participant.getNationality());
			try {
				File flagfile = new File(imgfile);
				if (flagfile.exists()) {
					BufferedImage img = ImageIO.read(flagfile);
					int imgW = img.getWidth();
					int imgH = img.getHeight();
					// The flag is fitted to height h1 - 0.5; the height shrinks further when the
					// flag would be wider than the name column.
					float scaledH = h1 - 0.5f;
					flagWidth = imgW;
					if (imgH > scaledH) flagWidth = imgW * scaledH / imgH;
					if (flagWidth > columnWidth[2]) scaledH = scaledH * columnWidth[2] / flagWidth;
					// Two cells reserve the flag space, then the image is placed into it from the
					// cursor's new position.
					nm -= (flagWidth + 3);
					float ym = getY();
					Cell(1, h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
					Cell(flagWidth + 2, h1, "", noBorders, Position.RIGHTOF, Alignment.CENTER, false, 0);
					Image(imgfile, new Coordinate(getX() - flagWidth - 1, ym), flagWidth, scaledH, ImageType.PNG, 0);
				}
			} catch (Exception e) {
				TrialLiveUtil.logError("PDFGenerator", "Fehler mit dem Bild " + imgfile, e);
			}
		} else {
			Cell(2, h1, "", noBorders, Position.RIGHTOF, Alignment.CENTER, false, 0);
		}
		// Moves the cursor to where the name starts, past the flag gap when a flag was drawn.
		setX(xVal + (flagWidth > 0 ? flagWidth + 3 : 0));

		// Name, bei langen Namen kleiner und ggf. zweizeilig
		if (combined.length() > 16) {
			// Names longer than 16 characters use a smaller font in a MultiCell; above 25
			// characters each line is h1/2 high, so two lines fit one row.
			setFont(font, bold, 0.8f * fs);
			float xVal1 = getX() + nm;
			float yVal1 = getY();
			MultiCell(nm - 6, h1 * (combined.length() > 25 ? 0.5f : 1), combined, noBorders, Alignment.LEFT, false);
			// MultiCell moves the cursor down, so it is set back to the end of the name column on
			// the same row.
			setXY(xVal1, yVal1);
		} else {
			Cell(nm, h1, combined, noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
		}
		setFont(font, null, fs);

		// The U18 slot shows the year of birth, blank for 0, or the J symbol for under-18 riders,
		// with "X" when the image cannot be drawn.
		if (showU18) {
			if (showJG) {
				String yob = Integer.toString(participant.getYob());
				Cell(columnWidth[5], h1, (participant.getYob() == 0) ? "" : yob, noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);

			} else {
				if (participant.isUnder18()) {
					// The J symbol is centred in the column width.
					if (imgWidth > 0 && imgHeight > 0) {
						try {
							xVal = getX();
							Cell(columnWidth[5], h1, "", noBorders, Position.RIGHTOF, Alignment.CENTER, false, 0);
							Image(jSymbol, new Coordinate(xVal + ((columnWidth[5] - imgWidth) / 2), getY()), imgWidth, imgHeight, ImageType.PNG, 0);
						} catch (Exception ie) {
							// X als Ersatz ausgeben
							Cell(columnWidth[5], h1, "X", noBorders, Position.RIGHTOF, Alignment.CENTER, false, 0);
							TrialLiveUtil.logError("PDFGenerator", "Fehler mit dem J-Symbol " + jSymbol, ie);
						}
					} else {
						// PNG-Datei nicht vorhanden
						Cell(columnWidth[5], h1, "X", noBorders, Position.RIGHTOF, Alignment.CENTER, false, 0);
					}
				} else {
					Cell(columnWidth[5], h1, "", noBorders, Position.RIGHTOF, Alignment.CENTER, false, 0);
				}
			}
		}
		// License type and number share the info column; bike trial shows the UCI id instead of
		// the license.
		if (showLicense || showLicenseType) {
			String licinfo = showLicenseType ? participant.getLicenseType() + " " : "";
			if (showLicense) licinfo += competition.isBikeTrial() ? participant.getUciId() : participant.getLicense();
			Cell(columnWidth[3], h1, licinfo, noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
		} else if (showBikeinfo) {
			Cell(columnWidth[3], h1, competition.isBikeTrial() ? participant.getWheelsize().getShortString() : participant.getBike(), noBorders, Position.RIGHTOF, Alignment.LEFT, false, 0);
		}

		// dlevel values other than 0, 1 or 2 print no results and no further lines.
		switch (dlevel) {
			case 0: createParticipantSummary(participant, rating, participant.getResults().getPoints(), s2, participant.getResults().getCounts(), anzRunden, columnWidth, h1, columnWidth[5]);
				break;
			case 1: createParticipantDetails(participant, rating, participant.getResults().getPoints(), s2, sections, anzRunden, columnWidth, h1, columnWidth[5], anzSekt);
				break;
			case 2: createParticipantAll(participant, rating, participant.getResults().getPoints(), s2, participant.getResults().getCounts(), sections, anzSekt, columnWidth, h1, columnWidth[5], flagWidth);
				break;
		}

		// DMSB-Export ergänzen
		if (isDM) {
			// Appends the row to the DMSB CSV, using the printed points text.
			sbDMexport.append(export4dm(position, participant, s2));
		}
	}

	// create a single pdf file for one class
	private void createClassPDF(CompetitionClass cClass, String kategorie, String kTitle, Boolean countAll, Boolean all) throws IOException {
		// Prints one competition class. When all classes are selected and a matching "F-" final
		// class exists, the final is printed first, followed by the rest of the base class.
		int start = 0;
		ArrayList<Participant> list;
		// Bike-trial Masters, and Hobby in the "sc" championship, use their own sorted lists for
		// this scoring.
		if (TrialLiveWKB.competition.isBikeTrial() && cClass.getName().equals("Masters")) {
			list = cClass.getValidMastersSorted(wertung + 1);
		} else if (TrialLiveWKB.competition.getChampionship().equals("sc") && TrialLiveWKB.competition.isBikeTrial() && cClass.getName().equals("Hobby")) {
			list = cClass.getValidHobbiestSorted(wertung + 1);
		} else {
			list = cClass.getValidParticipantsSorted();
		}

		// Nothing is printed for an empty class.
		if (list == null || list.size() == 0) return;

		// Finalteilnehmer und die aus dem Finale übernommenen Ausgeschiedenen
		ArrayList<Participant> ffinallist = new ArrayList<Participant>();
		ArrayList<Participant> outOfFinals = new ArrayList<Participant>();

		int anzRunden = cClass.getLapCount();
		int anzSekt = cClass.getSectionCount();
		boolean[] sections = cClass.getSections();
		float[] columnWidth = defineColumnWidths(anzRunden, anzSekt);

		int firstIdx = 0;
		if (all) {
			// Finalklassen werden zusammen mit ihrer Grundklasse gedruckt
			if (cClass.getShortName().startsWith("F-")) return;
			// Final classes return early above, since they are printed inside their base class;
			// here the final class is looked up by "F-" plus the base short name.
			int finalId = TrialLiveWKB.competition.getCCManager().getCategoryByShortname("F-" + cClass.getShortName());
			if (finalId > 0) {
				CompetitionClass finalClass = TrialLiveWKB.competition.getCompetitionClass(finalId);
				// The base class skips as many of its top entries as the final holds, since those
				// riders appear in the final.
				ffinallist.addAll(finalClass.getValidParticipantsSorted());
				// so viele Teilnehmer der Grundklasse überspringen, wie im Finale stehen
				firstIdx = ffinallist.size();
				// Laps, sections and widths switch to the final's layout for the final table; the
				// current* values below keep the base class layout.
				anzRunden = finalClass.getLapCount();
				anzSekt = finalClass.getSectionCount();
				sections = finalClass.getSections();
				columnWidth = defineColumnWidths(anzRunden, anzSekt);
			}
		}

		// Base-class rows after the skipped entries, filtered by age group and, when ranked only,
		// by being entered in the scoring (scoring 1 for day scores).
		ArrayList<Participant> restlist = new ArrayList<Participant>();
		for (int j = firstIdx; j < list.size(); j++) {
			Participant p = list.get(j);
			if (seperateU18Adults && reportU18 != p.isUnder18()) continue;

			boolean inserted = false;
			if (p.getScorings() != null) {
				for (int k = 0; k < p.getScorings().size(); k++) {
					if (p.getScorings().get(k).intValue() == (wertung == Scoring.DAY_SCORES ? 1 : wertung + 1)) {
						inserted = true;
						break;
					}
				}
			}
			if (!rankedParticipantsOnly || inserted) restlist.add(p);
		}

		// Returns when no row remains, so no heading is printed.
		if (restlist.size() == 0) {
			// don't create if there are no participants
			return;
		}

		// Same page-break rule as createPDFfromList, with the estimate starting at 2 instead of 3
		// rows.
		if (!firstCat2print && pageBreak || getY() + ((2 + ((dlevel == 2 && list.get(0).getResults().getLapsGone() > 2) ?
			list.get(0).getResults().getLapsGone() : 2)) * h1 + 38) > maxHeight) {
			addPage();
		} else if (!firstCat2print && !pageBreak) {
			Ln(10);
		}
		// Later lists now honour pageBreak and the 10 gap.
		firstCat2print = false;

		int currentanzRunden = cClass.getLapCount();
		int currentanzSekt = cClass.getSectionCount();
		Color currentLkClassColor = cClass.getColorCode();
		String currentLkClassColorStr = cClass.getColor();
		boolean[] currentSections = cClass.getSections();

		float[] currentColumnWidth = defineColumnWidths(currentanzRunden, currentanzSekt);

		// Second check that the heading, statistics and one row fit: 2 * 6 + 19.5 + 10 = 41.5, so
		// in portrait any y beyond 356.5 starts a new page.
		if (getY() > maxHeight - (2 * h1 + 1.5f * fs + 10)) {
			addPage();
			start = 0;
		}

		// tarray gets the base class section numbers, pdfarray the final's; both are filled in one
		// pass over all sections.
		int[] tarray = new int[currentanzSekt];
		int[] pdfarray = new int[anzSekt];    // Sektionsnummern des Finales

		kStr += kategorie + "-";

		float xVal = createClassTitle(currentColumnWidth[2], h1, currentLkClassColor, currentLkClassColorStr, kTitle);

		int selSections = 0;
		int finalSections = 0;
		for (int sec = 0; sec < competition.getSections().size(); sec++) {
			if (currentSections[sec]) {
				tarray[selSections] = competition.getSections().get(sec).number;
				selSections++;
			}
			// Final section numbers are collected only in merged mode, where sections may belong
			// to the final class.
			if (all && sections[sec]) {
				pdfarray[finalSections] = competition.getSections().get(sec).number;
				finalSections++;
			}
		}

		// Statistics count the whole unfiltered class list.
		printStatistics(xVal, currentColumnWidth, h1, list, currentanzRunden, wertung + 1, cClass.getDuration(), countAll);

		// In merged mode the final gets its own caption and table head in the final's layout.
		if (all && ffinallist.size() > 0) {
			setFillColor(255, 255, 255);
			setDrawColor(255, 255, 255);
			Cell(totalwidth, h1, messages.getString("PDFGenerator.final"), noBorders, Position.NEXTLINE, Alignment.LEFT, true, 0);
			if (dlevel < 2) printTableHead(columnWidth, h1, anzRunden, anzSekt, pdfarray);
			else printTableHeadAll(columnWidth, h1, anzSekt, pdfarray);
		}
		// Position counting continues from the final into the base rows, so base positions follow
		// the final's finishers. Example: 3 finishers in the final make the first base row
		// position 4.
		Participant lastPartic = null;
		int pos = 1;
		int posCount2print = 1;

		// Finale
		for (int k = 0; k < ffinallist.size(); k++) {
			Participant p = ffinallist.get(k);
			if (getY() + ((dlevel == 2 && p.getResults().getLapsGone() > 2) ?
				p.getResults().getLapsGone() : 2) * h1 + 5 > maxHeight) {
				// Repeats heading and final table head on the new page.
				addPage();
				start = 0;
				createClassTitle(columnWidth[2], h1, currentLkClassColor, currentLkClassColorStr, kTitle);
				Ln(5);
				if (dlevel < 2) printTableHead(columnWidth, h1, anzRunden, anzSekt, pdfarray);
				else printTableHeadAll(columnWidth, h1, anzSekt, pdfarray);
			}

			if (start % 2 != 0) {
				setFillColor(230, 230, 230);
				setDrawColor(230, 230, 230);
			} else {
				setFillColor(255, 255, 255);
				setDrawColor(255, 255, 255);
			}

			Float xVal2 = getX(), yVal2 = getY();
			Cell(totalwidth, h1, "", noBorders, Position.RIGHTOF, Alignment.LEFT, true, 0);
			setXY(xVal2, yVal2);

			// adjust position count
			if (lastPartic != null && lastPartic.compareTo(p) != 0) {
				pos = posCount2print;
			}
			lastPartic = p;
			// Out finalists do not advance the position count; their base-class entry, numbered
			// 10000 higher, is queued to lead the base table.
			if (p.getOutReason() == OutReason.NONE) {
				posCount2print++;
			} else {
				// Ausgeschiedene werden mit ihrem Eintrag der Grundklasse gedruckt
				outOfFinals.add(TrialLiveWKB.competition.getParticipantMgr().getParticipantByStartnumber(p.getNumber() + 10000));
			}

			// Day scores read points at selectedScoring - 1, other scorings at wertung.
			createParticipantPDF(p, pos, sections, anzRunden, anzSekt, tarray, columnWidth, h1, false, start % 2 != 0 ? 230 : 255, wertung == Scoring.DAY_SCORES ? selectedScoring - 1 : wertung, false);
			start++;
		}

		// Caption for the base-class part after a final.
		if (all && ffinallist.size() > 0) {
			Ln(5);
			setFillColor(255, 255, 255);
			setDrawColor(255, 255, 255);
			Cell(totalwidth, h1, messages.getString("PDFGenerator.semifinal"), noBorders, Position.NEXTLINE, Alignment.LEFT, true, 0);
		}

		// Base table head uses the base class layout.
		if (dlevel < 2) printTableHead(currentColumnWidth, h1, currentanzRunden, currentanzSekt, tarray);
		else printTableHeadAll(currentColumnWidth, h1, currentanzSekt, tarray);

		int row = 0;
		// Out finalists' base entries are placed before the remaining base riders.
		if (outOfFinals.size() > 0) {
			outOfFinals.addAll(restlist);
			restlist = outOfFinals;
		}
		for (int j = 0; j < restlist.size(); j++) {
			Participant p = restlist.get(j);

			if (getY() + ((dlevel == 2 && p.getResults().getLapsGone() > 2) ?
				p.getResults().getLapsGone() : 2) * h1 + 5 > maxHeight) {
				addPage();
				row = 0;
				createClassTitle(currentColumnWidth[2], h1, currentLkClassColor, currentLkClassColorStr, kTitle);
				Ln(5);
				if (dlevel < 2) printTableHead(currentColumnWidth, h1, currentanzRunden, currentanzSekt, tarray);
				else printTableHeadAll(currentColumnWidth, h1, currentanzSekt, tarray);
			}

			if (row % 2 != 0) {
				setFillColor(230, 230, 230);
				setDrawColor(230, 230, 230);
			} else {
				setFillColor(255, 255, 255);
				setDrawColor(255, 255, 255);
			}
			Float xVal2 = getX(), yVal2 = getY();
			Cell(totalwidth, h1 + 2, "", noBorders, Position.RIGHTOF, Alignment.LEFT, true, 0);
			setXY(xVal2, yVal2);

			// adjust position count
			if (lastPartic != null && lastPartic.compareTo(p) != 0) {
				// Ties with the previous row keep its position.
				pos = posCount2print;
			}
			lastPartic = p;
			posCount2print++;

			// Base rows use the base class sections and widths.
			createParticipantPDF(p, pos, currentSections, currentanzRunden, currentanzSekt, tarray, currentColumnWidth, h1, false, row % 2 != 0 ? 230 : 255, wertung == Scoring.DAY_SCORES ? selectedScoring - 1 : wertung, false);
			row++;
		}
	}

	/**
	 * Builds one DMSB CSV row: position, number, class, names, fixed nation and federation,
	 * license, entrant, federation fields, bike make, a fixed 1 and the points.
	 */
	private String export4dm(String position, Participant participant, String s2) {
		String licenseType = "", license = "";

		if (participant.getLicense() != null && participant.getLicense().length() > 0) {
			// Licenses of one capital letter plus digits are split, e.g. "A12345" gives type "A"
			// and number "12345".
			if (participant.getLicense().matches("[A-Z]{1}[0-9]+")) {
				licenseType = participant.getLicense().substring(0, 1);
				license = participant.getLicense().substring(1);
			} else {
				// Otherwise the type is the sixth character of the license type when that is
				// longer than five characters.
				licenseType = participant.getLicenseType().length() > 5 ? participant.getLicenseType().substring(5, 6) : "";
				license = participant.getLicense();
			}
		}
		// fmn fills two CSV fields; "DMSB" goes into the first when the starting entity is in the
		// known referer list.
		String fmn = ";;", startsFor = participant.getStartsFor();
		if (startsFor.length() > 0) {
			for (int j = 0; j < TrialLiveWKB.referers.size(); j++) {
				if (startsFor.equals(TrialLiveWKB.referers.get(j))) {
					fmn = "DMSB;;";
					break;
				}
			}
		}

		CompetitionClass cClass = TrialLiveWKB.competition.getCompetitionClass(participant.getCompetitionClass());
		int no = participant.getNumber();

		// Start numbers above 10000 are reduced by 10000, as on the printed row.
		if (no > 10000) no -= 10000;

		// Each row ends with the system line separator.
		return position + ";" + no + ";" + cClass.getShortName() + ";" + participant.getFirstName() + ";" + participant.getLastName() + ";DEU;DMSB;" + license + ";" + licenseType + ";" + startsFor + ";" + fmn + ";" + participant.getBike().toUpperCase() + ";1;" + s2 + System.lineSeparator();
	}

	// Überschrift mit Statistik
	private void printStatistics(float xVal, float[] columnWidth, float h1, ArrayList<Participant> list, int anzRunden, int scoringId, String classDuration, boolean countAll) throws IOException {
		// Counts entered riders and prints one summary line at xVal, followed by a gap of 5.
		setFont(font, null, fs);
		int startedTotal = 0, notStarted = 0, excused = 0, notrunning = 0, finishedCount = 0, scoringClass = 0;

		for (int j = 0; j < list.size(); j++) {
			Participant a = list.get(j);

			// A rider counts when registered or ready to go and entered in this scoring, when the
			// id is 99 or more, or when countAll is set.
			if ((scoringId >= 99 || a.getScoringStr().contains(Integer.toString(scoringId)) || countAll)
					&& (a.getStatus().equals(ParticipantStatus.REGISTERED) || a.getStatus().equals(ParticipantStatus.READY2GO))) {
				// startedTotal counts everyone entered; not started and excused are subtracted
				// from it for the second figure.
				startedTotal++;
				if (a.getOutReason().equals(OutReason.NOT_STARTED)) notStarted++;
				if (a.getOutReason().equals(OutReason.EXCUSED)) excused++;
				if (a.getOutReason().equals(OutReason.OUT) || a.getOutReason().equals(OutReason.DISQUALIFIED)) notrunning++;
				// Finished means laps ridden equal the class lap count.
				if (a.getResults() != null && a.getResults().getLapsGone() == anzRunden) finishedCount++;
				// Riders in the displayed scoring who are not out; the figure is printed only when
				// positive.
				if (TrialLiveWKB.competition.getScorings().size() > 0 && a.getScoringStr().contains(Integer.toString(selectedScoring)) && a.getOutReason().equals(OutReason.NONE)) scoringClass++;
			}
		}

		// Ergebniszeile
		setX(xVal);
		// The class duration is added only when the competition as a whole has none, since the
		// header shows that one.
		Cell(200, h1, messages.getString("PDFGenerator.stats1") + ": " + startedTotal +
		", " + messages.getString("PDFGenerator.stats2") + ": " + (startedTotal - notStarted - excused) +
		", " + messages.getString("PDFGenerator.stats3") + ": " + notrunning +
		", " + messages.getString("PDFGenerator.stats4") + ": " + Integer.toString(finishedCount) +
		(scoringClass > 0 ? ", " + messages.getString("PDFGenerator.stats5") + ": " + Integer.toString(scoringClass) : "")
			   + ((duration.length() == 0 && classDuration.length() > 0) ? ", " + messages.getString("PDFGenerator.timeNeeded") + classDuration : ""), noBorders, Position.NEXTLINE, Alignment.LEFT, false, 0);

		// Gap before the table head.
		Ln(5);
	}

	/**
	 * Generate PDF document.
	 */
	private String createPDF() {
		// Returns the file name after a successful upload; an empty string on write errors or when
		// no upload happened; the "write info" message when overwriting is declined.
		String msg = "";
		// Title and subject combine the single- or multi-class label with the class key string.
		String category = (klassen.size() == 1) ? messages.getString("PDFGenerator.resTitle") : messages.getString("PDFGenerator.resTitleMulti"); // single class result or multi class result
		setTitle(category + kStr + ", " + veranstaltung);
		setSubject(category + kStr);
		Date date = new Date();
		SimpleDateFormat fnamedf = new SimpleDateFormat("yyyyMMdd");
		String fndt = fnamedf.format(date);  // dateiname date
		String ftyp = "";

		// Removes the trailing "-" added after each class and turns "/" into "-" for file names.
		if (kStr.lastIndexOf("-") > 0) kStr = kStr.substring(0, kStr.lastIndexOf("-")).replace("/", "-");

		switch (dlevel) {
			case 1: ftyp = "_" + messages.getString("PDFGenerator.details"); break;
			case 2:  ftyp = "_" + messages.getString("PDFGenerator.dall"); break;
			default: break;
		}
		// File name: first 6 characters of the application name, class keys, scoring title,
		// optional title, scoring id when points are shown, detail level, date and language
		// postfix.
		String dateiname = TrialLiveWKB.tlName.substring(0, 6) + "_" + kStr + "_" + ktitle.replace(",", "").replace(" ", "-").replace("\"", messages.getString("PDFGenerator.inch")) + (title.length() == 0 ? "" : "_" + title.replace(" ", "-")) + (showWP ? "_" + messages.getString("PDFGenerator.scoringPoints") + selectedScoring : "") + ftyp + "_" + fndt + postfixLang + ".pdf";
		// Upload name encodes the scoring-points flag, detail level and scoring key ("day" plus
		// the id for day scores, "el" for E-only); no date is included.
		String uploaddateiname = TrialLiveWKB.tlName.substring(0, 6) + "_" + kStr + "_" + (showWP ? "1" : "0") + "_" + dlevel + "_" + ((wertung == Scoring.DAY_SCORES) ? "day" + (showWP ? selectedScoring : "") : (wertung == Scoring.E_ONLY) ? "el" : scoring.getShortTitle()) + (title.length() == 0 ? "" : "_" + title) + postfixLang;

		// pdf Ausgabepfad
		outputfile = TrialLiveWKB.reportPath + File.separator + dateiname;
		// Existing files are overwritten only after the user confirms.
		File tmpfile = new File(outputfile);
		if (tmpfile.exists()) {
			int choice = JOptionPane.showConfirmDialog(
	            TrialLiveWKB.frmTrialliveWKB,
	            String.format(TrialLiveWKB.messages.getString("PDFGenerator.err1"), outputfile, System.lineSeparator()),
	            TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
			// Declining returns at once, so no file is written and no DM export is saved.
			if (choice == JOptionPane.NO_OPTION) {
				return TrialLiveWKB.messages.getString("PDFStartTimes.writeInfo");
			}
		}
		try {
			// Writes the document to the file and closes it.
			output(tmpfile);
			close();
			// A missing PDF viewer is only reported; the notices and the upload offer still follow.
			try {
				// A missing viewer or desktop support is only reported; the notices and upload
				// offer still follow.
				Desktop.getDesktop().open(tmpfile);
			} catch (IOException | UnsupportedOperationException e) {
				JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("UIArbiter.noReader"), TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
				TrialLiveUtil.logError("PDFGenerator", "Fehler beim Öffnen von " + outputfile, e);
			}

			// Lists up to six unfinished riders by start number and name, then "... (+n)" for the
			// rest.
			if (!complete) {
				String s = TrialLiveWKB.messages.getString("PDFGenerator.incomplete") + "\n";
				for (int i = 0; i < inComplete.size(); i++) {
					int startNo = inComplete.get(i).getNumber();
					if (startNo > 10000) startNo -= 10000;

					s += startNo + " - " + inComplete.get(i).getName() + "\n";
					if (i == 5) {
						if (inComplete.size() > 6) s += "... (+" + (inComplete.size() - 6) + " " + TrialLiveWKB.messages.getString("UIEntry.starter") + ")";
						break;
					}
				}
				JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, s, TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
			}
			// Reports with years of birth for non-bike-trial events are never offered for upload;
			// the user is told so.
			if (showJG && !TrialLiveWKB.competition.isBikeTrial()) {
				JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("PDFGenerator.noUpload"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
			}

			// Upload is offered only when every printed rider finished, and never for the
			// year-of-birth case above.
			if (complete && (TrialLiveWKB.competition.isBikeTrial() || (!showJG && !TrialLiveWKB.competition.isBikeTrial()))) {
				if (JOptionPane.showConfirmDialog(TrialLiveWKB.frmTrialliveWKB,
					TrialLiveWKB.messages.getString("PDFGenerator.upload"),
	                TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION,
	                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					// On failure the "upload name;path" pair is added to reports.txt unless that
					// exact line is already present, and the user is told it was saved for later.
					int ret = uploadReport(uploaddateiname, tmpfile);
					if (ret == 0) msg = dateiname;
					else {
						// Bericht für einen späteren Upload vormerken
						String combined  = uploaddateiname + ";" + tmpfile.getAbsolutePath();
						// reports.txt lives in the competition's own directory.
						String rfile = TrialLiveWKB.competitionPath + File.separator + competition.getDirName() + File.separator + "reports.txt";
						File spfile = new File(rfile);
						// Reads the file line by line to avoid writing a duplicate entry.
						if (spfile.exists()) {
							try (BufferedReader br = new BufferedReader(new FileReader(spfile))) {
								boolean found = false;
								String line;
								while ((line = br.readLine()) != null) {
									if (line.equals(combined)) {
										found = true;
										break;
									}
								}
								if (!found) TrialLiveUtil.writeFile(rfile, combined + "\r\n", true);
							}
						} else {
							TrialLiveUtil.writeFile(rfile, combined + "\r\n", true);
						}
						JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, TrialLiveWKB.messages.getString("PDFGenerator.uploadSaved"), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
					}
				}
			}
		} catch (IOException e) {
			// Write or open errors show a message and are logged.
			JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, String.format(TrialLiveWKB.messages.getString("PDFGenerator.err2"), outputfile, System.lineSeparator()), TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
			TrialLiveUtil.logError("PDFGenerator", "Fehler beim Öffnen von " + outputfile, e);
		}
		// Runs after the write attempt, whether it succeeded or not.
		saveDMExport();
		return msg;
	}

	private void saveDMExport() {
		if (isDM) {
			// One CSV per application name prefix; later runs overwrite it.
			String fn = TrialLiveWKB.exportsDir + File.separator + "dmsb_" + TrialLiveWKB.tlName.substring(0, 6) + ".csv";
			// The boolean result of the write chooses the success or failure message.
			if (TrialLiveUtil.writeFileWithBOM(fn, sbDMexport.toString())) JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, String.format("Daten wurden für DMSB exportiert nach%s%s", System.lineSeparator(), fn), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
			else JOptionPane.showMessageDialog(TrialLiveWKB.frmTrialliveWKB, String.format("Kann die Daten nicht nach %s exportieren.", fn), TrialLiveWKB.appTitle, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Returns 0 when the server accepted the data and 1 when sending failed or the file could not
	 * be read.
	 */
	static int uploadReport(String uploaddateiname, File tmpfile) {
		int ret = 0;

		try {
			// Loads the whole PDF into memory for encoding.
			byte[] binary = Files.readAllBytes(Paths.get(tmpfile.getAbsolutePath()));

			// The PDF travels Base64 encoded and URL-encoded in the form field c, with the upload
			// name in pdf and the stored key in k.
			String  parameters = "pdf=" + URLEncoder.encode(uploaddateiname, "UTF-8") + "&c=" + URLEncoder.encode(new String(Base64.getEncoder().encode(binary)), "UTF-8") + "&k=" + TrialLiveWKB.encodedKey;
			// A negative length signals a failed request; otherwise it is the amount transferred.
			long length = TrialLiveUtil.sendHttpPost("init.php", TrialLiveWKB.url, parameters, TrialLiveWKB.debugTransfer);
			if (length < 0) {
				// report unsent for later retry

				String errMsg = String.format(TrialLiveWKB.messages.getString("TLWKB.errUpload"), tmpfile.getName());
				TrialLiveWKB.competitionTab.addInfo(errMsg);
				TrialLiveUtil.writeLog("TrialLiveWKB", errMsg);

				// Failure is shown in the competition tab and logged; the caller then records the
				// report for a later retry.
				ret = 1;

			} else {
				// Successful transfers are added to the application's transfer counter.
				TrialLiveWKB.updateTransfer(length);
			}

		} catch (IOException e) {
			// Read or send errors count as failure and are logged.
			ret = 1;
			TrialLiveUtil.logError("PDFGenerator", "Fehler beim Öffnen von " + tmpfile.getName(), e);
		}
		return ret;
	}
}
