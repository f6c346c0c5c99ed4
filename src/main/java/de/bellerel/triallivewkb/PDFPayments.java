/*
 * Builds a PDF table of the fees owed and paid by the participants of the current competition,
 * then saves it to the report folder and opens it. The class is itself the FPDF document. The
 * constructor loads fonts, reads the competition and the club percentage, and scales the column
 * widths. initialize sets the metadata and adds the first page, and createDocument fills the table
 * and saves the file, so initialize must run before createDocument. FPDF calls Header and Footer
 * back for each page to draw the competition title, the rule lines, and the date and page line.
 */
package de.bellerel.triallivewkb;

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
 * Klasse <b>PDFPayments</b> zum Ausdruck der Zahlungsübersicht eines Starterfelds im
 * PDF-Format
 *
 */
class PDFPayments extends FPDF {
	/**
	 * Points back at this object once initialize has run. Before that it is null, so
	 * createPaymentsInfo and createPDF both depend on initialize being called first.
	 */
	PDFPayments pdf;	// Das PDF-Dokument

    /**
     * Shared border sets: none for header and footer text, bordersTR for every table cell, and
     * bordersT for the bold sum row.
     */
    private static final Borders noBorders = new Borders(false, false, false, false);
    private static final Borders bordersTR = new Borders(true, true, true, false);
    private static final Borders bordersT = new Borders(false, true, false, false);
    private static final boolean noFill = false;
    private String font;		// Aktueller Font
    /**
     * Base font size in points. The footer uses 90 and 70 percent of it, and the table title adds
     * 2.
     */
    private float fs;			// Standard-Fontgröße
    private Set<FontStyle> bold;// Fett
    private Competition competition;
    private int thisYear;
    private String keyword;
    private final int a4h = 297;	// A4-Höhe in mm
    private final int a4w = 210;	// A4-Breite in mm
    private final int margin = 12;  // Textbegrenzung links und rechts
    /**
     * Relative widths of the rate, count, two amount (sum and paid) and label columns. The
     * constructor rescales them to fill the printable width.
     */
    private float wPay = 20.0f;
    private float wCount = 20.0f;
    private float wSum = 30.0f;
    private float wInfo = 75.0f;
    /**
     * Share of the normal rate that club members pay, in percent. At 0, members are counted but
     * add no fee. Below 0 or from 100 up, members are charged like everybody else.
     */
    private int clubPercent;
    /**
     * Owner window for the confirm and error dialogs shown by createPDF.
     */
    private Frame parent;

    PDFPayments(Frame parent) {
        // A scale of 72/25.4 points per unit makes every position and width below a millimetre
        // value on an A4 portrait page.
        super(Orientation.PORTRAIT, 72f/25.4f , Format.A4);
        this.parent = parent;
        font = "DejaVuSans";
        // The regular and bold DejaVu faces are registered under one family name, so setFont can
        // switch the style alone.
        this.setFontPath(TrialLiveWKB.appDir + "/fonts/");
        addFont(font, "", "DejaVuSans.ttf", true);
        addFont(font, "B", "DejaVuSans-Bold.ttf", true);
        competition = TrialLiveWKB.competition;
        // Current year, used only in the document keywords.
        thisYear = Calendar.getInstance().get(Calendar.YEAR);
        keyword = "";
        // The competition type code picks a localized keyword. Any other type leaves the keyword
        // empty.
        if (competition.getType().equals("bt")) keyword = TrialLiveWKB.messages.getString("CompetitionDialog.bt");
        else if (competition.getType().equals("mt")) keyword = TrialLiveWKB.messages.getString("CompetitionDialog.mt");
        else if (competition.getType().equals("et")) keyword = TrialLiveWKB.messages.getString("CompetitionDialog.et");
        fs = 11.0f;					// Default fontsize
        bold = new HashSet<>();		// Bold font style
        bold.add(FontStyle.BOLD);
        // A setting of 1 is treated as 0, so members are counted but charged nothing, in line with
        // the clubPercent > 1 check in createPaymentsInfo.
        clubPercent = DBHandler.getIntSetting("clubpercent");
        if (clubPercent == 1) clubPercent = 0;

        // Scale the column widths to the printable width of 186 mm
        float total = wPay + wCount + wInfo + 2 * wSum;
        // The raw widths add up to 20+20+75+2*30 = 175, so corr = 186/175 ≈ 1.063. For example,
        // wInfo becomes about 79.7 mm and wSum about 31.9 mm, and 186 is 210 minus the two 12 mm
        // margins.
        float corr = 186f/total;
        wPay = wPay * corr;
        wInfo = wInfo * corr;
        wCount = wCount * corr;
        wSum = wSum * corr;

    }
    /**
    ******************************************************

    @see net.sourceforge.fpdf.java.FPDF#Header()

    ******************************************************
    */
    @Override
    public void Header() {

        // The title block starts 5 mm below the current position, and the rule under it lies at y
        // = 12 + 13 = 25 mm, running from 12 to 198 mm.
        int topMargin = 5;
        int lineLength = a4w - 2 * margin;
        int rightLine = a4w - margin;
        int lineY = margin + 13;

        setTextColor(0, 0, 0);
        Ln(topMargin);
        try {
            setFont(font, bold, 13);
            Cell(lineLength, 0, competition.getName(), noBorders, Position.NEXTLINE, Alignment.CENTER, noFill, 0);
            setFont(font, null, 10);
            // The description and a dash are prefixed only when the description is non-empty.
            // Otherwise the line holds just the date.
            Cell(lineLength, 13, ((competition.getDescription().length() > 0) ? (competition.getDescription() + " - ") : "") +
                    competition.getDate(), noBorders, Position.NEXTLINE, Alignment.CENTER, noFill, 0);
        } catch (Exception e) {
            // A failure while writing the titles is only logged, and the rule below is still
            // drawn.
            TrialLiveUtil.logError("PDFGenerator", "Fehler", e);
        }
        setDrawColor(0, 0, 0);
        setLineWidth(0.2f);
        Line(new Coordinate(margin, lineY), new Coordinate(rightLine, lineY));
    }

    /**
     * ******************************************************
     *
     * @see net.sourceforge.fpdf.java.FPDF#Footer()
     *
     ******************************************************
     */
    @Override
    public void Footer() {

        // The footer rule lies at y = 297 - 20 = 277 mm. The text starts 17 mm above the bottom,
        // because a negative setY counts from the page bottom.
        int bmMargin = 20;
        int rightLine = a4w - margin;
        int linePos = a4h - bmMargin;
        int infoLine = 45;
        float cellFS = fs * 0.9f;
        float infoFS = fs * 0.7f;
        try {
            setY(-bmMargin + 3);
            // Trennlinie
            setDrawColor(0, 0, 0);
            setLineWidth(0.2f);
            Line(new Coordinate(margin, linePos), new Coordinate(rightLine, linePos));
            // Seitenzahl
            setFont(font, bold, cellFS);
            Date now = new Date();
            SimpleDateFormat dfm = new SimpleDateFormat(TrialLiveWKB.messages.getString("PDFGenerator.dateFormat"));
            String strDate = dfm.format(now);
            // The right-aligned date and page cell takes what is left of the line after the 45 mm
            // info cell: 198 - 45 - 12 = 141 mm.
            int byLine =  rightLine - infoLine - margin;
            setFont(font, null, infoFS);
            Cell(infoLine, 5, "\u00A9 Trial-Live " + TrialLiveWKB.messages.getString("PDFGenerator.by") + " G\u00E4u-Software",
                    noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
            // pageNo gives the number of the page being finished, so each page shows its own
            // number.
            Cell(byLine, 5, strDate + ", " + TrialLiveWKB.messages.getString("PDFGenerator.page") + " " + pageNo(), noBorders, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
            setFont(font, null, cellFS);
            // The location is printed only when it differs from the organizing club. Otherwise an
            // empty cell of the same width is written.
            if (!TrialLiveWKB.competition.getClub().equals(TrialLiveWKB.competition.getLocation())) {
                Cell(infoLine, 5, TrialLiveWKB.competition.getLocation(), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
            } else {
                Cell(infoLine, 5, "", noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
            }
        } catch (Exception e) {
            // Errors in the footer are only logged, so the page is still finished.
            TrialLiveUtil.logError("PDFGenerator", "Fehler", e);
        }
    }

    /**
     * ******************************************************
     *
     * Initialize the PDF
     *
     ******************************************************
     */
    void initialize() {
        // Later methods write through pdf, which from here on is this same object.
        pdf = this;
        // Document infos
        pdf.setTitle(TrialLiveWKB.messages.getString("RegDialog.payments"));
        pdf.setAuthor("Trial-Live");
        pdf.setSubject(TrialLiveWKB.messages.getString("RegDialog.payments"));
        pdf.setKeywords(TrialLiveWKB.messages.getString("RegDialog.payments") + ", Trial-Live, G\u00E4u-Software, " + keyword + ", " + thisYear);
        // Automatic page breaks 20 mm above the bottom keep table rows off the footer, which
        // begins at that same height.
        pdf.setAutoPageBreak(true, 20);
        pdf.setCreator("Trial-Live, G\u00E4u-Software");
        pdf.setLeftMargin(margin);
        pdf.setRightMargin(margin);
        try {
            // Adding the first page makes FPDF draw the header. A failure here is only logged.
            pdf.addPage(Orientation.PORTRAIT);
        } catch (Exception e) {
            TrialLiveUtil.logError("PDFGenerator", "Fehler beim Anlegen einer neuen Seite", e);
        }
    }
    
    /**
     * ******************************************************
     *
     * Create the info page of the PDF
     *
     ******************************************************
     */
    private void createPaymentsInfo() throws IOException {
    	// Tallies counts, amounts due and amounts paid per fee group in one pass over the
    	// participants. It then prints one 6 mm row per group and a bold sum row.
    	int cellH = 6;

    	String currency = DBHandler.getSetting("currency");
    	float perDay = DBHandler.getFloatSetting("perDay");
    	float perDayYouth = DBHandler.getFloatSetting("perDayYouth");
    	float perDayBambini = DBHandler.getFloatSetting("perDayBambini");
    	float perDayMinder = DBHandler.getFloatSetting("perDayMinder");
    	float perDayLate = DBHandler.getFloatSetting("perDayLate");
        float perDayGuest = DBHandler.getFloatSetting("perDayGuest");
        float perDayGuestYouth = DBHandler.getFloatSetting("perDayGuestYouth");
        // Guest rates below one cent count as unset and fall back to the normal rates. For
        // example, perDayGuest 0.00 with perDay 20.00 charges guests 20.00.
        perDayGuest = (perDayGuest < .010f) ? perDay : perDayGuest; 
        perDayGuestYouth = (perDayGuestYouth < .010f) ? perDayYouth : perDayGuestYouth; 
    	// The rates are formatted with two decimals plus the currency setting. %.2f uses the
    	// default locale, so the decimal mark may be a comma.
    	String perDayStr = String.format("%.2f %s", perDay, currency);
    	String perDayYouthStr = String.format("%.2f %s", perDayYouth, currency);
    	String perDayGuestStr = String.format("%.2f %s", perDayGuest, currency);
    	String perDayBambiniStr = String.format("%.2f %s", perDayBambini, currency);
    	String perDayMinderStr = String.format("%.2f %s", perDayMinder, currency);
    	String perDayLateStr = String.format("%.2f %s", perDayLate, currency);
    	String perDayGuestYouthStr = String.format("%.2f %s", perDayGuestYouth, currency);
    	
    	// The group counters split the participants between them, while minder and late fees are
    	// extra charges counted on their own.
    	int adultCount = 0, youthCount = 0, clubCount = 0, guestCount = 0, bambiniCount = 0,
    			minderCount = 0, lateCount = 0, guestYouthCount = 0, unusedCount = 0;
    	float adultSum = 0.0f, youthSum = 0.0f, bambiniSum = 0.0f, minderSum = 0.0f, lateSum = 0.0f,
    			guestSum = 0.0f, guestYouthSum = 0.0f, unusedSum = 0.0f, clubSum = 0.0f, clubPaidSum = 0.0f;
    	float adultPaid = 0.0f, youthPaid = 0.0f, bambiniPaid = 0.0f, minderPaid = 0.0f, latePaid = 0.0f,
    			guestPaid = 0.0f, guestYouthPaid = 0.0f, unusedPaid = 0.0f;
    	
    	ArrayList<Participant> participants = TrialLiveWKB.competition.getParticipantMgr().getParticipants();
    	for (int i = 0; i < participants.size(); i++) {
    		Participant p = participants.get(i);
    		CompetitionClass c = TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass());
    		// Only participants whose status is not NONE and whose start number is at most 10000
    		// are charged. Everyone else is skipped, including their minder and late fees.
    		if ((p.getStatus() != ParticipantStatus.NONE) && (p.getNumber() <= 10000)) {
    			// Membership is a substring test on the club text, so any club name containing the
    			// organizing club counts. Members go only into the members group, never into the
    			// adult, youth, bambini or guest groups.
    			if ((clubPercent >= 0) && (clubPercent < 100) && p.getClub().contains(TrialLiveWKB.competition.getClub())) {
    				clubCount++;
    				// With a share of 0, members only raise clubCount and add nothing to either
    				// sum.
    				if (clubPercent > 1) {
        				// Members pay this share of their normal rate, or of the guest rate when they
        				// are in no scoring (as Participant.getFee). For example, 50 with perDay
        				// 20.00 adds 10.00 per adult member.
        				float percent = clubPercent / 100.0f;
        				float youthRate = p.getScorings().size() > 0 ? perDayYouth : perDayGuestYouth;
        				float adultRate = p.getScorings().size() > 0 ? perDay : perDayGuest;
    					// Youth and bambini rates apply to members under 18 only when at least one
    					// of those two rates is set. Otherwise these members pay the adult share.
    					if (p.isUnder18() && ((perDayYouth > 0) || (perDayBambini > 0))) {
    						if (c.isBambini() && (perDayBambini > 0)) {
        						clubSum += perDayBambini * percent;
        						if (p.hasPaid()) clubPaidSum += perDayBambini * percent;
    						} else {
        						clubSum += youthRate * percent;
        						if (p.hasPaid()) clubPaidSum += youthRate * percent;
    						}	
    					} else {
    						clubSum += adultRate * percent;
    						if (p.hasPaid()) clubPaidSum += adultRate * percent;
    					}
    				}
    			} else if (p.getScorings().size() > 0) {
    				// An under-18 starter is charged the adult rate when both the youth and
    				// bambini rates are 0. A bambini class uses its own rate only when that rate
    				// is above 0; otherwise the starter counts as youth.
    				if (p.isUnder18() && ((perDayYouth > 0) || (perDayBambini > 0))) {
						if (c.isBambini() && (perDayBambini > 0)) {
							bambiniCount++;
							bambiniSum += perDayBambini;
							if (p.hasPaid()) bambiniPaid += perDayBambini;
						} else {
							youthCount++;
							youthSum += perDayYouth;
							if (p.hasPaid()) youthPaid += perDayYouth;
						}	
    				} else {
    					adultCount++;
    					adultSum += perDay;
    					if (p.hasPaid()) adultPaid += perDay;
    				}
    			} else {
    				// Unlike the scoring branch, under-18 guests never move to the adult guest
    				// rate. They count as bambini or guest youth even when no youth rate is set.
    				if (p.isUnder18()) {
						if (c.isBambini() && (perDayBambini > 0)) {
							bambiniCount++;
							bambiniSum += perDayBambini;
							if (p.hasPaid()) bambiniPaid += perDayBambini;
						} else {
							guestYouthCount++;
							guestYouthSum += perDayGuestYouth;
							if (p.hasPaid()) guestYouthPaid += perDayGuestYouth;
						}	
    				} else {
    					guestCount++;
    					guestSum += perDayGuest;
    					if (p.hasPaid()) guestPaid += perDayGuest;
    				}
    			}
    			// Note that minders and late-paying participants may pay too!
				if ((p.getMinder().length() > 0) && (perDayMinder > 0)) {
					// Any participant with a named minder adds one minder fee, which counts as
					// paid when the participant has paid.
					minderCount++;
					minderSum += perDayMinder;
					if (p.hasPaid()) minderPaid += perDayMinder;
				}
				// The late fee goes into the paid column whenever hasPaidLate is true, whatever
				// hasPaid returns.
				if (p.hasPaidLate() && (perDayLate > 0)) {
					lateCount++;
					lateSum += perDayLate;
					latePaid += perDayLate;
				}
    		}
    	}
    	// The totals include minder and late fees, but the head count does not. It counts each
    	// charged participant once, in exactly one group.
    	float total = adultSum + youthSum + guestSum + guestYouthSum + bambiniSum + minderSum + lateSum + clubSum;
    	float totalPaid = adultPaid + youthPaid + guestPaid + guestYouthPaid + bambiniPaid + minderPaid + latePaid + clubPaidSum;
    	int sum =  clubCount + adultCount + youthCount + guestCount + guestYouthCount + bambiniCount;
    	
        pdf.setFont(font, bold, fs + 2);
        pdf.Ln(2);
        pdf.Cell(0, 13, TrialLiveWKB.messages.getString("RegDialog.payments") + " - " + competition.getDate(), noBorders, Position.NEXTLINE, Alignment.CENTER, noFill, 0);
        pdf.Ln(2);
        pdf.setFont(font, bold, fs);
        // Header row: an empty label cell, then the column titles. RIGHTOF keeps the cells on one
        // line, and the last cell, with NEXTLINE, ends the row.
        pdf.Cell(wInfo, cellH, "", bordersTR, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
        pdf.Cell(wPay, cellH, TrialLiveWKB.messages.getString("PDFRegistration.perStart"), bordersTR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
        pdf.Cell(wCount, cellH, TrialLiveWKB.messages.getString("PDFPayments.participants"), bordersTR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
        pdf.Cell(wSum, cellH, TrialLiveWKB.messages.getString("PDFPayments.sum"), bordersTR, Position.RIGHTOF, Alignment.CENTER, noFill, 0);
        pdf.Cell(wSum, cellH, TrialLiveWKB.messages.getString("UIParticipants.paid"), bordersTR, Position.NEXTLINE, Alignment.CENTER, noFill, 0);
        pdf.setFont(font, null, fs);
        // Rows for the rate-based groups appear only when their rate is above 0. The bambini and
        // members rows depend instead on their counts.
        if (perDay > 0) {
        	pdf.Cell(wInfo, cellH, TrialLiveWKB.messages.getString("PDFPayments.adults"), bordersTR, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
        	pdf.Cell(wPay, cellH, perDayStr, bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wCount, cellH, Integer.toString(adultCount), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", adultSum, currency), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", adultPaid, currency), bordersTR, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
        }
        if (perDayYouth > 0) {
        	pdf.Cell(wInfo, cellH, TrialLiveWKB.messages.getString("PDFPayments.youth"), bordersTR, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
        	pdf.Cell(wPay, cellH, perDayYouthStr, bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wCount, cellH, Integer.toString(youthCount), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", youthSum, currency), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", youthPaid, currency), bordersTR, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
        }
        // A bambini row appears whenever someone was counted as bambini, which already requires
        // perDayBambini > 0.
        if (bambiniCount > 0) {
        	pdf.Cell(wInfo, cellH, TrialLiveWKB.messages.getString("PDFPayments.bambini"), bordersTR, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
        	pdf.Cell(wPay, cellH, perDayBambiniStr, bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wCount, cellH, Integer.toString(bambiniCount), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", bambiniSum, currency), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", bambiniPaid, currency), bordersTR, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
        }
        // After the fallback above, the guest row is shown when the guest rate is set, or when it
        // is unset and perDay is above 0.
        if (perDayGuest > 0) {
        	pdf.Cell(wInfo, cellH, TrialLiveWKB.messages.getString("PDFPayments.guests"), bordersTR, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
        	pdf.Cell(wPay, cellH, perDayGuestStr, bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wCount, cellH, Integer.toString(guestCount), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", guestSum, currency), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", guestPaid, currency), bordersTR, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
        }
        if (perDayGuestYouth > 0) {
        	pdf.Cell(wInfo, cellH, TrialLiveWKB.messages.getString("PDFPayments.guestsYouth"), bordersTR, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
        	pdf.Cell(wPay, cellH, perDayGuestYouthStr, bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wPay, cellH, Integer.toString(guestYouthCount), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", guestYouthSum, currency), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", guestYouthPaid, currency), bordersTR, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
        }
        if (perDayMinder > 0) {
        	pdf.Cell(wInfo, cellH, TrialLiveWKB.messages.getString("PDFPayments.minders"), bordersTR, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
        	pdf.Cell(wPay, cellH, perDayMinderStr, bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	// Minder and late counts appear in parentheses because they are extra charges, not
        	// extra participants.
        	pdf.Cell(wCount, cellH, "(" + Integer.toString(minderCount) + ")", bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", minderSum, currency), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", minderPaid, currency), bordersTR, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
		}
        if (perDayLate > 0) {
        	pdf.Cell(wInfo, cellH, TrialLiveWKB.messages.getString("PDFPayments.lateFees"), bordersTR, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
        	pdf.Cell(wPay, cellH, perDayLateStr, bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wCount, cellH, "(" + Integer.toString(lateCount) + ")", bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", lateSum, currency), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", latePaid, currency), bordersTR, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
		}
        if (clubCount > 0) {
        	pdf.Cell(wInfo, cellH, TrialLiveWKB.messages.getString("PDFPayments.members"), bordersTR, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
        	// For members, the rate column shows the percentage instead of an amount, for example
        	// 50%.
        	pdf.Cell(wPay, cellH, String.format("%d%%", clubPercent), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wCount, cellH, Integer.toString(clubCount), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", clubSum, currency), bordersTR, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        	pdf.Cell(wSum, cellH, String.format("%.2f %s", clubPaidSum, currency), bordersTR, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
		}
        // The sum row is bold with only a top border. Its count adds the minders in parentheses,
        // for example 12 (+2).
        pdf.setFont(font, bold, fs);
        pdf.Cell(wInfo, cellH, TrialLiveWKB.messages.getString("PDFPayments.sum"), bordersT, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
        pdf.Cell(wPay, cellH, "", bordersT, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
        pdf.Cell(wCount, cellH, Integer.toString(sum) + ((minderCount > 0) ? " (+" + Integer.toString(minderCount) + ")" : ""), bordersT, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
    	pdf.Cell(wSum, cellH, String.format("%.2f %s", total, currency), bordersT, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
    	pdf.Cell(wSum, cellH, String.format("%.2f %s", totalPaid, currency), bordersT, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);
    }
    
    /**
     * ******************************************************
     *
     * Create the PDF payments file
     *
     ******************************************************
     */
    String createDocument() throws IOException {
    	// Draws the table onto the page that initialize added, then saves and opens the file. It
    	// returns the path, or a short notice when the user declines to overwrite.
    	createPaymentsInfo();
        return createPDF();
    }
    
    /**
     * ******************************************************
     *
     * Write the PDF file and open it
     *
     ******************************************************
     */
    private String createPDF() {
        // The name is the first six characters of tlName, an underscore, then the localized
        // payments label in lower case without apostrophes or spaces. tlName needs at least six
        // characters, or substring throws.
        String fileName = TrialLiveWKB.reportPath + File.separator + TrialLiveWKB.tlName.substring(0, 6) + "_" +
                TrialLiveWKB.messages.getString("RegDialog.payments").toLowerCase().replace("'", "").replace(" ", "") + ".pdf";
        File pdfFile = new File(fileName);
        // Only an explicit No keeps the existing file. Closing the dialog returns neither Yes nor
        // No, so the file is then overwritten.
        if (pdfFile.exists()) {
            if (JOptionPane.showConfirmDialog(parent, String.format(TrialLiveWKB.messages.getString("PDFGenerator.err1"), fileName, System.lineSeparator()), TrialLiveWKB.appTitle,
                    JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION){
                // In this case the caller receives this notice in place of a path.
                return "Datei wurde nicht geschrieben";
            }
        }
        try {
            // Writing and opening share one handler, so a file that is written but cannot be
            // opened shows the same error dialog.
            pdf.output(pdfFile);
            Desktop.getDesktop().open(pdfFile);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(parent, String.format(TrialLiveWKB.messages.getString("PDFGenerator.err2"), fileName, System.lineSeparator(), System.lineSeparator()), TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
            TrialLiveUtil.logError("PDFGenerator", "Fehler beim Öffnen von " + fileName, e);
        }
        // The path is returned even after an IOException has been reported.
        return fileName;
    }
}
