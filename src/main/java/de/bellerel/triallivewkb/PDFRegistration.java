/*
 * Renders sign-in sheets and rider lists for the current competition as A4 portrait PDF pages
 * through the FPDF library, then writes the file to the report folder and opens it. The
 * constructor reads fonts, options and fee settings once, turns fees into display strings and
 * scales the table columns to the 186 mm printable width. initialize must run next: it points the
 * pdf field at this object, sets document metadata and adds the first page. One of the
 * create...Document methods then fills pages, with Header and Footer drawn by the library on each
 * page, and createPDF saves the result.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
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
 * Holds all layout state (font, size, column widths, cursor) on one FPDF instance. The formatted
 * fee strings built in the constructor are only read afterwards.
 */
class PDFRegistration extends FPDF {
    /**
     * Self-reference set by initialize. Until then it is null, so calling any table method first
     * fails with a NullPointerException.
     */
    PDFRegistration pdf;

    /**
     * Border sets shared by all cells. The suffixes are names only; the four flags passed to
     * Borders decide which edges are drawn.
     */
    private static final Borders noBorders =     new Borders(false, false, false, false);
    private static final Borders bordersRB =     new Borders(true, false, true, true);
    private static final Borders bordersTR =     new Borders(true, true, true, false);
    private static final Borders bordersTL =     new Borders(true, true, false, false);
    private static final Borders bordersAll =    new Borders(true, true, true, true);
    private static final boolean noFill = false;
    private static final boolean fill = true;

    private String font;
    /**
     * Base font size in points. It drops to 10 when the two day columns are printed, and the
     * header, notes and footer sizes are fractions of it.
     */
    private float fs = 11;//Fontgröße
    /**
     * Style set passed to setFont for bold text; null is passed where regular text is wanted.
     */
    private Set<FontStyle> bold;
    private Competition competition;
    private int thisYear;

    private Properties options;
    /**
     * saSo adds one column per day, oneList prints all riders in one table instead of one per
     * class, and showLicense adds a license line under the club.
     */
    private boolean saSo, oneList, showLicense;

    /**
     * Percentage of the fee charged to riders whose club text contains the competition's club. 100
     * or more leaves fees unchanged, and 1 or less marks them free.
     */
    private int clubPercent;
    /**
     * Fees already formatted for display, without currency. An empty string means the fee is not
     * set.
     */
    private String perDay, perDayYouth, perDayGuest, perDayBambini, perDayMinder, perDayGuestYouth, lateFees;
    private boolean showRegisteredRiders, guests;
    private String currency, logoDir, kStr, keyword;
    private String title;
    private Frame parent;

    PDFRegistration(Frame parent, String title) {
        // The factor 2.8346457 points per millimetre makes every coordinate and size below a value
        // in millimetres.
        super(Orientation.PORTRAIT, 2.8346457F/*pt/mm*/, Format.A4);
        this.parent = parent;
        this.title = title;
        showLicense = false;
        font = "DejaVuSans";
        // Fonts are loaded from the application's fonts folder in regular and bold, matching the
        // two styles setFont is later called with.
        setFontPath(TrialLiveWKB.appDir + "/fonts/");
        addFont(font, "", font + ".ttf", true);
        addFont(font, "B", font + "-Bold.ttf", true);
        competition = TrialLiveWKB.competition;
        // Logos come from the competition's own img folder if it exists, otherwise from the shared
        // img folder under the base directory. The trailing separator lets Header append the file
        // name.
        logoDir = new File(TrialLiveWKB.competitionPath + File.separator + competition.getDirName() + File.separator + "img").exists() ?
                TrialLiveWKB.competitionPath + File.separator + competition.getDirName() + File.separator + "img" + File.separator :
                TrialLiveWKB.baseDir + File.separator + "img" + File.separator;
        thisYear = Calendar.getInstance().get(Calendar.YEAR);
        kStr = "";
        showRegisteredRiders = false;
        keyword = "";
        // The competition type code selects the localized keyword for the PDF metadata; any other
        // code leaves it empty.
        if (competition.getType().equals("bt"))
            keyword = TrialLiveWKB.messages.getString("CompetitionDialog.bt");
        else if (competition.getType().equals("mt"))
            keyword = TrialLiveWKB.messages.getString("CompetitionDialog.mt");
        else if (competition.getType().equals("et"))
            keyword = TrialLiveWKB.messages.getString("CompetitionDialog.et");

        bold = new HashSet<>();
        bold.add(FontStyle.BOLD);

        options = TrialLiveWKB.configTrialLive.iniFile.get("Optionen");
        // Only the exact text true enables these options. An absent key makes getProperty return
        // null and equals throw here.
        saSo = options.getProperty("saSo").equals("true");
        if (saSo)
            fs = 10f;
        clubPercent = DBHandler.getIntSetting("clubpercent");
        oneList = options.getProperty("eineListe").equals("true");

        // Fee formatting: a value whose first decimal digit is zero prints as a whole number,
        // otherwise with two decimals in the default locale. For example, 20.0 gives 200 % 10 = 0
        // and "20", while 12.5 gives 125 % 10 = 5 and "12,50" or "12.50".
        double temp = DBHandler.getFloatSetting("perDay");
        if (temp*10%10 == 0)
            perDay = Integer.toString((int)temp);
        else
            perDay = String.format("%.2f",temp);
        temp = DBHandler.getFloatSetting("perDayBambini");
        // Bambini and late fees stay empty unless they are above 0.01, which later turns their
        // price and note off.
        perDayBambini = "";
        if (temp > 0.01f)
            if (temp*10%10 == 0)
                perDayBambini = Integer.toString((int)temp);
            else
                perDayBambini = String.format("%.2f",temp);
        temp = DBHandler.getFloatSetting("perDayYouth");
        if (temp*10%10 == 0)
            perDayYouth = Integer.toString((int)temp);
        else
            perDayYouth = String.format("%.2f",temp);
        temp = DBHandler.getFloatSetting("perDayMinder");
        if (temp*10%10 == 0)
            perDayMinder = Integer.toString((int)temp);
        else
            perDayMinder = String.format("%.2f",temp);
        temp = DBHandler.getFloatSetting("perDayGuest");
        // Guest fees count as set above 0.005. An unset guest fee falls back to the regular fee
        // string, so the guest hint at the end of the list appears only when a set guest fee
        // differs.
        guests = temp > 0.005f;
        if (guests)
            if (temp*10%10 == 0)
                perDayGuest = Integer.toString((int)temp);
            else
                perDayGuest = String.format("%.2f",temp);
        else
            perDayGuest = perDay;
        temp = DBHandler.getFloatSetting("perDayGuestYouth");
        // |= keeps guests true when only the youth guest fee is set.
        guests |= temp > 0.005f;
        if (temp > 0.005f) {
            if (temp * 10 % 10 == 0)
                perDayGuestYouth = Integer.toString((int) temp);
            else
                perDayGuestYouth = String.format("%.2f", temp);
        }
        else
            perDayGuestYouth = perDayYouth;
        temp = DBHandler.getFloatSetting("perDayLate");
        lateFees = "";
        if (temp > 0.01f)
            if (temp*10%10 == 0)
                lateFees = Integer.toString((int)temp);
            else
                lateFees = String.format("%.2f",temp);
        currency = DBHandler.getSetting("currency");
        // EUR is printed as the euro sign; other currency codes are printed as stored.
        currency = currency.equals("EUR") ? "€" : currency;
        // Scales the default widths so one table row (name, number, two day columns when saSo,
        // fee, signature, notes) fills 186 mm, the A4 width minus two 12 mm margins. Without day
        // columns d = 186/260 ≈ 0.715, giving name 52.2, number 12.9 and fee 16.5. With day
        // columns d = 186/280 ≈ 0.664. Field initializers run before this body, so the defaults
        // 18, 10, 23 and 73 are already in place.
        float d = (float)186/(wNameClub+wNr+(saSo?2*wCB:0)+wPay+2*wNameClub);
        wNr*=d;
        wCB*=d;
        wPay*=d;
        wNameClub*=d;
    }

    /**
     * Called by the library for each new page. It draws the logo at the top right if logo.png
     * exists, then the competition name, the title with the date, and a rule at 25 mm. The logo is
     * fitted to 18 mm height unless that makes it wider than 40 mm; then the width is capped and
     * the height recomputed, so a 400×100 image would be 72 mm wide and becomes 40 × 10 mm.
     */
    public void Header() {
        // Right edge of the printable area, 12 mm margin plus 186 mm width; the logo is placed so
        // that it ends there.
        int shift = 12+186;
        int h=25;
        String iname = logoDir + "logo.png";
        File file = new File(iname);

        setTextColor(0, 0, 0);

        try {
            if (file.exists()) {
                //Logo in Höhe und Breite verhältnismäßig anpassen
                BufferedImage bi = ImageIO.read(file);
                int w0 = bi.getWidth();
                int h0 = bi.getHeight();
                float sl = 18;
                float sb = sl * w0 / h0;
                if (sb > 40) {
                    sb = 40;
                    sl = sb * h0 / w0;
                }
                // Width 0 leaves the width to the library, derived from the given height. The top
                // edge sits two thirds of the height above 18 mm, so taller logos start higher.
                Image(iname, new Coordinate(shift - sb, 18 - 2 * sl / 3), 0, sl, ImageType.PNG, 0);
            }
        }
        catch (Exception e) {
            TrialLiveUtil.logError("PDFGenerator","Fehler beim Laden des Bildes "+iname,e);
        }
        Ln(5);

        try {
            // Names longer than 40 characters are set at 11 pt instead of 13.
            setFont(font,bold,( (competition.getName().length() > 40) ? 11f : 13f ));
            // Text is left-aligned beside a logo and centred when there is none.
            Cell(shift,0,competition.getName(),noBorders,Position.NEXTLINE,file.exists()?Alignment.LEFT:Alignment.CENTER,noFill,0);

            setFont(font,null,10f);
            Cell(shift, 13,title+" - "+competition.getDate(),noBorders,Position.NEXTLINE,file.exists()?Alignment.LEFT:Alignment.CENTER, noFill, 0);
        }
        catch (Exception e) {
            TrialLiveUtil.logError("PDFGenerator","Fehler",e);
        }

        setDrawColor(0,0,0);
        setLineWidth(0.2f);
        Line(new Coordinate(margin,h),new Coordinate(shift,h));
    }

    /**
     * Draws a rule 20 mm above the page bottom, then two lines. The first has the credit text on
     * the left and the print date with the page number right-aligned. The second shows the
     * competition's club, or its location when the club is empty.
     */
    public void Footer() {
        int fh=20;
        int w = 186;
        // This local margin shadows the field of the same value.
        int margin = 12;
        int h=a4h-fh;
        int bh=45;
        float fs0 = fs*0.9f;
        float fs2 = fs*0.7f;
        try {
            //Position: 1,7cm von unten
            setY(-17);
            setDrawColor(0,0,0);
            setLineWidth(0.2f);
            Line(new Coordinate(margin,h),new Coordinate(margin+w,h));

            setFont(font,bold,fs0);
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat(TrialLiveWKB.messages.getString("PDFGenerator.dateFormat"));
            String str = format.format(date);
            // Width of the date cell: 12 + 186 − 45 − 12 = 141 mm, which together with the 45 mm
            // credit cell spans the full 186 mm.
            int b = margin+w-bh-margin;
            setFont(font,null,fs2);
            Cell(bh,5f,"© Trial-Live "+TrialLiveWKB.messages.getString("PDFGenerator.by")+" Musterfirma",noBorders,Position.RIGHTOF,Alignment.LEFT,noFill,0);
            Cell(b,5f,str+", "+TrialLiveWKB.messages.getString("PDFGenerator.page")+" "+pageNo(),noBorders,Position.NEXTLINE,Alignment.RIGHT,noFill,0);
            setFont(font,null,fs0);
            Cell(bh,5f,TrialLiveWKB.competition.getClub().length()>0?TrialLiveWKB.competition.getClub():TrialLiveWKB.competition.getLocation(),noBorders,Position.RIGHTOF,Alignment.LEFT,noFill, 0);
        }
        catch (Exception e) {
            TrialLiveUtil.logError("PDFGenerator","Fehler",e);
        }
    }//Footer

    /**
     * Default column widths in mm, rescaled in the constructor. wCB is one day column; wNameClub
     * is used for the name/club, signature and notes columns.
     */
    private float wNr = 18;
    private float wCB = 10;
    private float wPay = 23;
    private float wNameClub = 73;

    /**
     * A4 height and width in mm and the side margin. a4h − 35 = 262 mm is the y beyond which the
     * list methods start a new page.
     */
    private final int a4h=297,a4w=210,margin=12;

    /**
     * Grey header row for the sign-in table, using the same widths and day-column condition as the
     * participant rows and ending with a line break. Afterwards it resets text and draw colour to
     * black, fill to white and line width to 0.1, so the rows drawn next are not grey.
     */
    void printTableHead() throws IOException{
        pdf.setDrawColor(220);
        pdf.setFont(font,bold,fs*0.7f);
        pdf.setTextColor(0);
        pdf.setFillColor(220);
        pdf.setLineWidth(0.5f);
        pdf.Ln(2.5f);
        pdf.Cell(wNameClub,5,TrialLiveWKB.messages.getString("PDFGenerator.nameClub"),bordersAll,Position.RIGHTOF,Alignment.LEFT,fill,0);
        pdf.Cell(wNr,5,TrialLiveWKB.messages.getString("PDFGenerator.no"),bordersAll,Position.RIGHTOF,Alignment.CENTER,fill,0);
        // Rechecks the raw option instead of the saSo field; both come from the same property.
        if (options.getProperty("saSo").equals("true")) {
            pdf.Cell(wCB, 5, TrialLiveWKB.messages.getString("PDFRegistration.sa"), bordersAll,Position.RIGHTOF,Alignment.CENTER, fill, 0);
            pdf.Cell(wCB, 5, TrialLiveWKB.messages.getString("PDFRegistration.so"), bordersAll,Position.RIGHTOF,Alignment.CENTER, fill, 0);
        }
        pdf.Cell(wPay,5,TrialLiveWKB.messages.getString("PDFRegistration.perStart"),bordersAll,Position.RIGHTOF,Alignment.LEFT,fill,0);
        pdf.Cell(wNameClub,5,TrialLiveWKB.messages.getString("PDFRegistration.signature"),bordersAll,Position.RIGHTOF,Alignment.LEFT,fill,0);
        pdf.Cell(wNameClub,5,TrialLiveWKB.messages.getString("PDFRegistration.notes"),bordersAll,Position.NEXTLINE,Alignment.LEFT,fill,0);
        pdf.setTextColor(0);
        pdf.setDrawColor(0);
        pdf.setFillColor(255);
        pdf.setLineWidth(0.1f);
    }//printTableHead

    /**
     * Grey header for the three-column lists: number 18.6 mm and name 83.7 mm, swapped when showNo
     * puts the number first, then club 83.7 mm, for 186 mm in total. It must mirror the column
     * order of the rows drawn after it.
     */
    void printTableHeadBlock(boolean showNo) throws IOException{
        pdf.setDrawColor(220);
        pdf.setFont(font,bold,fs*0.7f);
        pdf.setTextColor(0);
        pdf.setFillColor(220);
        pdf.setLineWidth(0.5f);
        pdf.Ln(2.5f);
        if (showNo) {
            pdf.Cell(w10, 5, TrialLiveWKB.messages.getString("PDFGenerator.no"), bordersAll, Position.RIGHTOF, Alignment.CENTER, fill, 0);
            pdf.Cell(w45, 5, TrialLiveWKB.messages.getString("PDFGenerator.nameClub"), bordersAll, Position.RIGHTOF, Alignment.LEFT, fill, 0);
        } else {
            pdf.Cell(w45, 5, TrialLiveWKB.messages.getString("PDFGenerator.nameClub"), bordersAll, Position.RIGHTOF, Alignment.LEFT, fill, 0);
            pdf.Cell(w10, 5, TrialLiveWKB.messages.getString("PDFGenerator.no"), bordersAll, Position.RIGHTOF, Alignment.CENTER, fill, 0);
        }
        pdf.Cell(w45,5,TrialLiveWKB.messages.getString("PDialog.club"),bordersAll,Position.NEXTLINE,Alignment.LEFT,fill,0);

        pdf.setTextColor(0);
        pdf.setDrawColor(0);
        pdf.setFillColor(255);
        pdf.setLineWidth(0.1f);
    }//printTableHeadBlock

    /**
     * Must be called once before any create method. It sets the pdf self-reference the drawing
     * code uses, stores the two display switches, fills the metadata and adds the first page,
     * which also draws the Header. Automatic page breaks happen 20 mm above the bottom, where the
     * footer rule sits.
     */
    void initialize(boolean showRegisteredRiders, boolean showLicense) {
        this.pdf = this;
        this.showRegisteredRiders = showRegisteredRiders;
        this.showLicense = showLicense;
        pdf.setTitle(TrialLiveWKB.messages.getString("RegDialog.registration"));
        pdf.setAuthor("Trial-Live");
        pdf.setSubject(TrialLiveWKB.messages.getString("RegDialog.registration"));
        pdf.setKeywords(TrialLiveWKB.messages.getString("RegDialog.registration")+", Trial-Live, Musterfirma, "
                        +keyword+", "+thisYear);
        pdf.setAutoPageBreak(true,20);
        pdf.setCreator("Trial-Live, Musterfirma");
        pdf.setLeftMargin(margin);
        pdf.setRightMargin(margin);

        try {
            pdf.addPage(Orientation.PORTRAIT);
        }
        catch (Exception e) {
            TrialLiveUtil.logError("PDFGenerator","Fehler beim Anlegen einer neuen Seite",e);
        }
    }//initialize

    /**
     * Widths for the three-column lists (2 × 83.7 + 18.6 = 186 mm); h1 is their row height.
     */
    private final float w45 = 83.7f;
    private float w10 = 18.6f;
    private final float h1 = 5.0f;
    /**
     * Sorts the given list by name in place, then lists only riders who have signed and whose
     * number is at most 10000, in the columns name, number and club. Rows alternate white and
     * light grey: on odd rows a full-width grey cell is drawn first and X is reset, so the text
     * cells lie over it. The counter restarts after each page break, so the first row under a new
     * header is white.
     */
    private void createBlockregisteredList(ArrayList<Participant> p) throws IOException {
        int nr = 0;
        printTableHeadBlock(false);
        pdf.setFont(font,null,fs);

        p.sort(Participant.NameComparator);
        for (int i = 0; i < p.size(); i++) {
            Participant participant = p.get(i);

            // Numbers above 10000 are excluded in every list here.
            if (participant.getNumber() > 10000 || !participant.hasSigned())
                continue;
            if (pdf.getY() > a4h - 35) {
                pdf.addPage();
                printTableHeadBlock(false);
                pdf.setFont(font, null, fs);
                nr = 0;
            }
            // nr only holds 0 or 1, because it is cleared when it reaches 2.
            if (nr%2 ==1) {
                setFillColor(240);
                setDrawColor(240);
                float x = pdf.getX();
                pdf.Cell(a4w - 2 * margin, h1, "", bordersAll, Position.RIGHTOF,Alignment.LEFT, fill, 0);
                pdf.setX(x);
            }
            else {
                setFillColor(255);
                setDrawColor(255);
            }
            pdf.Cell(w45,h1,participant.getName(),noBorders,Position.RIGHTOF,Alignment.LEFT, noFill,0);
            // The number cell is 2 mm narrower and is followed by an empty 2 mm cell. This keeps
            // the right-aligned number off the club column while the row still adds up to w10.
            pdf.Cell(w10-2f,h1,Integer.toString(participant.getNumber()),noBorders,Position.RIGHTOF,Alignment.RIGHT,noFill,0);
            pdf.Cell(2f,h1,"",noBorders,Position.RIGHTOF,Alignment.RIGHT,noFill,0);
            pdf.Cell(w45,h1,participant.getClub(),noBorders,Position.NEXTLINE,Alignment.LEFT,noFill,0);
            nr++;
            if (nr%2 == 0)
                nr = 0;
        }
    }//createBlockregisteredList

    /**
     * Same striped three-column layout as the block list, but for a list the caller has already
     * sorted and without the signature filter. showNo moves the number to the first column,
     * matching printTableHeadBlock(showNo).
     */
    private void createRegisteredList(ArrayList<Participant> p, boolean showNo) throws IOException {
        int nr = 0;
        printTableHeadBlock(showNo);
        pdf.setFont(font,null,fs);

        for (int i = 0; i < p.size(); i++) {
            Participant participant = p.get(i);

            if (participant.getNumber() > 10000)
                continue;
            if (pdf.getY() > a4h - 35) {
                pdf.addPage();
                printTableHeadBlock(showNo);
                pdf.setFont(font, null, fs);
                nr = 0;
            }
            if (nr%2 ==1) {
                setFillColor(240);
                setDrawColor(240);
                float x = pdf.getX();
                pdf.Cell(a4w-2*margin,h1,"",bordersAll,Position.RIGHTOF,Alignment.LEFT,fill,0);
                pdf.setX(x);
            }
            else {
                setFillColor(255);
                setDrawColor(255);
            }
            if (showNo) {
                pdf.Cell(w10 - 2f, h1, Integer.toString(participant.getNumber()), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
                pdf.Cell(2f, h1, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
                pdf.Cell(w45, h1, participant.getName(), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
            } else {
                pdf.Cell(w45, h1, participant.getName(), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
                pdf.Cell(w10 - 2f, h1, Integer.toString(participant.getNumber()), noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
                pdf.Cell(2f, h1, "", noBorders, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
            }
            pdf.Cell(w45,h1,participant.getClub(),noBorders,Position.NEXTLINE,Alignment.LEFT, noFill,0);
            nr++;
            if (nr%2 == 0)
                nr = 0;
        }
    }//createRegisteredList

    /**
     * Prints the general text and the table head, then two rows per rider. Row one holds name,
     * number, empty day cells, fee with paid mark, signature mark and notes. Row two holds club
     * and optional license, the minder surcharge and the minder name. After the riders come free
     * empty row pairs, then the guest price hint. Riders numbered over 10000 are skipped, as are
     * riders with status NONE when showRegisteredRiders is set.
     */
    private void createParticipantList(ArrayList<Participant> p, int free) throws IOException {
        Borders b;

        pdf.setFont(font,null,fs);

        printGeneralText();

        printTableHead();

        for (int i = 0; i < p.size(); i++) {
            Participant participant = p.get(i);
            if (participant.getNumber() > 10000
                    || (showRegisteredRiders && participant.getStatus() == ParticipantStatus.NONE))
                continue;
            float thickness = 5.0f;
            // The page is broken before a rider whose first row would start below 262 mm, and the
            // table head is repeated.
            if (pdf.getY() > a4h - 35) {
                pdf.addPage();
                printTableHead();
            }
            //Name
            pdf.setFont(font, bold, fs);
            // Under-18 riders get a marker after the name. A youth name over 18 characters keeps
            // 16 plus "..", and an adult name over 20 keeps 20 plus "..". For example, a
            // 22-character youth name becomes 16 characters, "..", then the marker.
            String name = participant.getName()+(participant.isUnder18()?TrialLiveWKB.messages.getString("Field.req"):"");
            if (participant.getName().length() > 18 && participant.isUnder18())
                name= participant.getName().substring(0,16)+".."+TrialLiveWKB.messages.getString("Field.req");
            else if (participant.getName().length() > 20)
                name= participant.getName().substring(0,20)+"..";
            pdf.Cell(wNameClub,thickness,name,bordersTR,Position.RIGHTOF,Alignment.LEFT,noFill,0);

            //Startnummer
            pdf.Cell(wNr,thickness,participant.getNumber()<0?"":Integer.toString(participant.getNumber()),bordersTL,Position.RIGHTOF,Alignment.RIGHT, noFill,0);

            //Samstag Sonntag Checkboxen
            pdf.setFont(font, null, fs);
            // Day cells are left empty; only their borders print.
            if (options.getProperty("saSo").equals("true")) {
                pdf.Cell(wCB,thickness,"",bordersTR,Position.RIGHTOF,Alignment.RIGHT,noFill,0);
                pdf.Cell(wCB,thickness,"",bordersTR,Position.RIGHTOF,Alignment.RIGHT,noFill,0);
            }

            //Gebühr pro Start
            CompetitionClass competitionClass = TrialLiveWKB.competition.getCompetitionClass(participant.getCompetitionClass());
            // Fee choice: a bambini class with a set bambini fee uses that fee. Otherwise riders
            // with at least one scoring pay the regular adult or youth fee. Riders without
            // scorings pay the guest fees, which equal the regular ones when no guest fee is set.
            String sOld = "";
            String s;
            if (competitionClass != null && competitionClass.isBambini() && perDayBambini.length() > 0)
                s = perDayBambini;
            else if (participant.getScorings().size() > 0)
                if (participant.isUnder18())
                    s = perDayYouth;
                else
                    s = perDay;
            else
                if (participant.isUnder18())
                    s = perDayGuestYouth;
                else
                    s = perDayGuest;

            boolean noFees = false;
            // The club discount applies when clubPercent is below 100, the competition has a club
            // and the rider's club text contains it. At 1 % or less the fee becomes the localized
            // free text. Otherwise the displayed fee is parsed back, with the comma turned into a
            // dot, and scaled: "15" at 50 % gives 7.5, and 75 % 10 = 5, so it prints with two
            // decimals.
            if (clubPercent < 100 && !TrialLiveWKB.competition.getClub().isEmpty()
                    && participant.getClub().contains(TrialLiveWKB.competition.getClub())) {
                if (clubPercent <= 1) {
                    noFees = true;
                    s = TrialLiveWKB.messages.getString("PDFRegistration.free");
                }
                else if (s.length() > 0) {
                    float t = Float.parseFloat(s.replace(',', '.')) * clubPercent/100.f;
                    if (t*10%10 == 0)
                        s = Integer.toString((int) t);
                    else
                        s = String.format("%.2f",t);
                }
            }
            // Currency and the paid tick are added only to an amount. A free entry gets neither,
            // and an empty fee gets no currency.
            if (!noFees) {
                s = s + (s.length() == 0 ? "" : " " + currency);
                if (participant.hasPaid())
                    s = s + " ✓";
            }
            pdf.Cell(wPay,thickness,s,bordersTR,Position.RIGHTOF,Alignment.RIGHT,noFill,0);
            //Unterschrift
            pdf.Cell(wNameClub,thickness,(participant.hasSigned() ? " ✓" : ""),bordersTR,Position.RIGHTOF,Alignment.RIGHT,noFill,0);
            //Bemerkung
            pdf.setFont(font,null,fs*0.75f);
            // For the norway instance, the first notes line starting with "Emergency Contact" is
            // split at commas. Its name part is prefixed with "EC: ", and the first part starting
            // with "Phone:" goes on a second line. So "Emergency Contact: Parent, Phone: 555"
            // prints as "EC: Parent" and "Phone: 555".
            if (TrialLiveWKB.instance.equals("norway") && participant.getNotes().length() > 0 && participant.getNotes().contains("Emergency Contact")) {
                float x, y;

                y = pdf.getY();
                // The position right of the notes column is saved because MultiCell leaves the
                // cursor on the next line; setXY puts it back before the row ends.
                x = pdf.getX() + wNameClub;

                BufferedReader br = new BufferedReader(new StringReader(participant.getNotes()));
                String line = null;

                while ((line = br.readLine()) != null)
                    if (line.startsWith("Emergency Contact"))
                        break;
                // Notfallkontakt nur ausgeben, wenn eine Zeile damit beginnt
                if (line != null) {
                    String phone = "";
                    String[] t = line.replace(", ",",").split(",");
                    String content = "EC: "+t[0].replace("Emergency Contact: ","");
                    for (int i0 = 1; i0 < t.length; i0++)
                        if (t[i0].startsWith("Phone:")) {
                            phone = t[i0];
                            break;
                        }
                    if (phone.length() > 0)
                        content = content+ "\n" + phone;
                    pdf.MultiCell(wNameClub, 5.f, content, bordersTR, Alignment.LEFT, noFill);

                    pdf.setXY(x, y);
                }
            }
            // The norway instance ends the row with a plain line break. Others print the
            // registered text for status REGISTERED or READY2GO in the notes column; when
            // showRegisteredRiders is set, that column stays empty.
            if (TrialLiveWKB.instance.equals("norway"))
                pdf.Ln();
            else
                pdf.Cell(wNameClub,5,
                        showRegisteredRiders ? "" :
                            (participant.getStatus() == ParticipantStatus.REGISTERED || participant.getStatus() == ParticipantStatus.READY2GO ?
                            TrialLiveWKB.messages.getString("PDFRegistration.isRegistered") :""),
                        bordersTR,Position.NEXTLINE,Alignment.LEFT,noFill,0);
            //Verein
            pdf.setFont(font, null, fs);
            // Club text: "e. V." becomes "e.V.", entries separated by semicolons go on separate
            // lines, and any entry over 30 characters is cut to 28 plus "...".
            String club ="";
            String[] tt = participant.getClub().replace("e. V.","e.V.").split(";");
            for (int i0 = 0; i0 < tt.length; i0++) {
                club += (tt[i0].length() > 30 ? tt[i0].substring(0,28)+"..." : tt[i0]);
                if (i0 < tt.length-1)
                    club +="\n";
            }
            pdf.setFont(font,null,fs*0.75f);
            b = bordersRB;
            thickness = 5.0f;
            String s0 = "";
            // With a license or several clubs, the second row is 8 mm high and the club column is
            // a MultiCell of 4 mm lines. The cursor is then put back right of it at the row's top,
            // so the remaining cells use the same 8 mm height.
            if (showLicense) {
                thickness = 8.0f;
                // License line: type, number and a tick when the license is valid.
                s0 = participant.getLicenseType()+" "+participant.getLicense()+(participant.licenseIsValid()?" ✓":"");
                float x, y;


                y = pdf.getY();
                x = pdf.getX() + wNameClub;

                pdf.MultiCell(wNameClub, 4, club + "\n" + s0, b, Alignment.LEFT, false);
                pdf.setXY(x, y);
            }
            else if (tt.length > 1) {
                thickness = 8.0f;
                float x, y;


                y = pdf.getY();
                x = pdf.getX() + wNameClub;

                pdf.MultiCell(wNameClub, 4, club, bordersRB, Alignment.LEFT, false);
                pdf.setXY(x, y);
            }
            else
                pdf.Cell(wNameClub,thickness,club,b,Position.RIGHTOF,Alignment.LEFT,noFill, 0);
            pdf.Cell(wNr,thickness,"",b,Position.RIGHTOF,Alignment.RIGHT,noFill, 0);//Nr
            if (saSo) {
                pdf.Cell(wCB, thickness, "", b, Position.RIGHTOF, Alignment.RIGHT, noFill, 0);
                pdf.Cell(wCB,thickness,"",b,Position.RIGHTOF,Alignment.RIGHT,noFill, 0);
            }
            s = "";
            // The second-row fee cell shows the minder surcharge with a plus sign when that
            // setting is above 0.01; otherwise it stays empty.
            if (DBHandler.getFloatSetting("perDayMinder") > 0.01f)
                s = "+"+perDayMinder+" "+currency;
            pdf.Cell(wPay,thickness,s,b,Position.RIGHTOF,Alignment.RIGHT,noFill, 0);//€/Start
            pdf.Cell(wNameClub,thickness, "",b,Position.RIGHTOF,Alignment.LEFT,noFill, 0);//Unterschrift
            pdf.Cell(wNameClub,thickness, participant.getMinder().length() > 0 ? TrialLiveWKB.messages.getString("PDialog.minder")+": "+participant.getMinder() :"",b,Position.NEXTLINE,Alignment.LEFT,noFill, 0);//Bemerkung
        }
        // Free rows come in pairs with the same widths and border sets as a rider's two rows. No
        // page check runs here; only the automatic page break set in initialize applies.
        for (int i = 0; i < free; i++) {
            pdf.Cell(wNameClub,5,"",bordersTR,Position.RIGHTOF,Alignment.LEFT,noFill,0);
            pdf.Cell(wNr,5,"",bordersTR,Position.RIGHTOF,Alignment.RIGHT,noFill, 0);
            if (saSo) {
                pdf.Cell(wCB, 5,"",bordersTR,Position.RIGHTOF,Alignment.RIGHT,noFill, 0);
                pdf.Cell(wCB, 5, "", bordersTR,Position.RIGHTOF,Alignment.RIGHT,noFill, 0);
            }
            pdf.Cell(wPay,5,"",bordersTR,Position.RIGHTOF,Alignment.LEFT,noFill, 0);//€/Start
            pdf.Cell(wNameClub,5,"",bordersTR,Position.RIGHTOF,Alignment.LEFT,noFill, 0);//Unterschrift
            pdf.Cell(wNameClub,5, "",bordersTR,Position.NEXTLINE,Alignment.LEFT,noFill, 0);//Bemerkung

            //2.Zeile
            pdf.Cell(wNameClub,5,"",bordersRB,Position.RIGHTOF,Alignment.LEFT,noFill,0);
            pdf.Cell(wNr,5,"",bordersRB,Position.RIGHTOF,Alignment.RIGHT,noFill, 0);
            if (saSo) {
                pdf.Cell(wCB, 5,"",bordersRB,Position.RIGHTOF,Alignment.RIGHT,noFill, 0);
                pdf.Cell(wCB, 5,"",bordersRB,Position.RIGHTOF,Alignment.RIGHT,noFill, 0);
            }
            pdf.Cell(wPay,5,"",bordersRB,Position.RIGHTOF,Alignment.LEFT,noFill, 0);//€/Start
            pdf.Cell(wNameClub,5,"",bordersRB,Position.RIGHTOF,Alignment.LEFT,noFill, 0);//Unterschrift
            pdf.Cell(wNameClub,5,"",bordersRB,Position.NEXTLINE,Alignment.LEFT,noFill, 0);//Bemerkung
        }
        // The guest hint prints only when a guest fee is set and differs from the regular adult or
        // youth fee. Width 0 lets it run to the right margin.
        if (guests && (!perDayGuest.equals(perDay) || !perDayGuestYouth.equals(perDayYouth)))
            pdf.Cell(0,5, String.format(TrialLiveWKB.messages.getString("PDFRegistration.priceHint"),perDayGuest+" "+currency, perDayGuestYouth+" "+currency),noBorders,Position.RIGHTOF,Alignment.LEFT,noFill, 0);
    }//createParticipantList

    /**
     * Prints data/registration.txt under the base directory, read as UTF-8, one MultiCell per line
     * at 90 % size. It then prints the under-18 note formatted with the teen limit, and the
     * late-fee note only when a late fee is set. A missing file throws from FileInputStream, and
     * the exception passes up through createParticipantList.
     */
    private void printGeneralText() throws IOException {
        String line;
        pdf.setFont(font,null,fs*0.9f);

        File fi = new File(TrialLiveWKB.baseDir + File.separator + "data/registration.txt");
        BufferedReader buffreader = new BufferedReader(new InputStreamReader(new FileInputStream(fi.getAbsolutePath()), StandardCharsets.UTF_8));
        line = buffreader.readLine();
        while (line != null) {
            pdf.MultiCell(a4w-2*margin, 5, line, noBorders, Alignment.LEFT, noFill);
            line = buffreader.readLine();
        }//while
        buffreader.close();
        pdf.Ln(3);
        pdf.MultiCell(a4w-2*margin, 5, String.format(TrialLiveWKB.messages.getString("PDFRegistration.u18"),TrialLiveWKB.teenLimit), noBorders, Alignment.LEFT, noFill);
        if (!lateFees.isBlank())
            pdf.MultiCell(a4w-2*margin, 5, String.format(TrialLiveWKB.messages.getString("PDFRegistration.lateFees"),lateFees+" "+currency), noBorders, Alignment.LEFT, noFill);
    }

    /**
     * Prints one section per class in class-list order, skipping classes whose short name starts
     * with "F-". Each section sorts that class's participant list in place and draws a 10 mm
     * swatch in the class colour with the name and description beside it. The sign-in table
     * follows with five free row pairs. A new page follows every section except the one at the
     * last index.
     */
    private void createPerClass(boolean num) throws IOException {
        for (int i = 0; i < TrialLiveWKB.competition.getCompetitionClasses().size(); i++)
            if (!TrialLiveWKB.competition.getCompetitionClasses().get(i).getShortName().startsWith("F-")) {
                int myClass;
                pdf.setFont(font,bold,1.1f*fs);
                myClass = TrialLiveWKB.competition.getCompetitionClasses().get(i).getId();
                CompetitionClass competitionClass = competition.getCompetitionClass(myClass);
                ArrayList<Participant> p = competitionClass.getParticipants();
                if (num)
                    p.sort(Participant.NumberComparator);
                else
                    p.sort(Participant.NameComparator);

                Color c = competitionClass.getColorCode();
                // Swatch border: "bw" gets a thick black border, "gb" a thick green one, and
                // others a thin grey one. The draw colour is reset to black afterwards.
                if (competitionClass.getColor().equals("bw")) {
                    pdf.setLineWidth(0.8f);
                    pdf.setDrawColor(0, 0, 0);
                }
                else if (competitionClass.getColor().equals("gb")) {
                    pdf.setLineWidth(0.8f);
                    pdf.setDrawColor(0, 255, 0);
                }
                else {
                    pdf.setLineWidth(0.2f);
                    pdf.setDrawColor(127, 127, 127);
                }
                pdf.setFillColor(c.getRed(), c.getGreen(), c.getBlue());
                pdf.Cell(10, 5, "", bordersAll, Position.RIGHTOF, Alignment.LEFT, fill, 0);
                pdf.setDrawColor(0, 0, 0);
                // 3 mm gap between the swatch and the class name.
                pdf.setX(pdf.getX() + 3);
                pdf.setLineWidth(0);
                pdf.setFillColor(255,255,255);
                pdf.Cell(wNameClub,5,competitionClass.getName() + " - " + competitionClass.getDescription(),noBorders,Position.NEXTLINE,Alignment.LEFT,noFill,0);
                createParticipantList(p,5);

                if (i < TrialLiveWKB.competition.getCompetitionClasses().size()-1)
                    pdf.addPage();
            }
    }

    /**
     * Puts all riders in one table, sorted in place by number or by name, with ten free row pairs
     * at the end.
     */
    void createAll(boolean num) throws IOException {
        ArrayList<Participant> p = TrialLiveWKB.competition.getParticipantMgr().getParticipants();

        if (num)
            p.sort(Participant.NumberComparator);
        else
            p.sort(Participant.NameComparator);

        createParticipantList(p,10);
    }

    /**
     * Chooses one combined table or one per class from the eineListe option. The file name uses
     * the first six characters of tlName, the lowercased registration word and "_nr" when sorted
     * by number. tlName must have at least six characters, or substring throws.
     */
    String createDocument(boolean num) throws IOException {
        if (oneList)
            createAll(num);
        else
            createPerClass(num);

        // kStr is cut before its last hyphen when one appears after the first character; with no
        // hyphen it stays unchanged.
        if (kStr.lastIndexOf("-") > 0)
            kStr = kStr.substring(0,kStr.lastIndexOf("-"));
        return createPDF(TrialLiveWKB.reportPath+File.separator+ TrialLiveWKB.tlName.substring(0,6)+"_"+
                        TrialLiveWKB.messages.getString("RegDialog.registration").toLowerCase()+(num?"_nr":"")+
                        ".pdf");
    }

    /**
     * Prints the signed riders as the striped three-column list to a file ending in _block.pdf.
     */
    String createBlockDocument() throws IOException {
        ArrayList<Participant> p = TrialLiveWKB.competition.getParticipantMgr().getParticipants();
        createBlockregisteredList(p);
        return createPDF(TrialLiveWKB.reportPath+File.separator+ TrialLiveWKB.tlName.substring(0,6)+"_"+
                TrialLiveWKB.messages.getString("RegDialog.registration").toLowerCase()+
                "_block.pdf");
    }

    /**
     * Lists only riders with status READY2GO, sorted by number or name, in the three-column
     * layout, with the number first when sorting by number. The file name uses the lowercased
     * licGathered text.
     */
    String createParticipantsDocument(boolean num) throws IOException {
        ArrayList<Participant> p = TrialLiveWKB.competition.getParticipantMgr().getParticipantsByStatus(ParticipantStatus.READY2GO);
        if (num)
            p.sort(Participant.NumberComparator);
        else
            p.sort(Participant.NameComparator);

        createRegisteredList(p, num);
        return createPDF(TrialLiveWKB.reportPath+File.separator+ TrialLiveWKB.tlName.substring(0,6)+"_"+
                TrialLiveWKB.messages.getString("UIParticipants.licGathered").toLowerCase()+(num?"_nr":"")+
                ".pdf");
    }

    /**
     * Writes the document to the path and opens it with the desktop's default viewer. If the file
     * exists, only an explicit No keeps it, and the method then returns a German notice instead of
     * the path; closing the dialog overwrites the file. An IOException from writing or opening
     * shows an error dialog and is logged, and the path is still returned.
     */
    private String createPDF(String pdfFileName) {
        File file = new File(pdfFileName);
        if (file.exists())
            if (JOptionPane.showConfirmDialog(parent,
                    String.format(TrialLiveWKB.messages.getString("PDFGenerator.err1"),pdfFileName, System.lineSeparator()),
                    TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
                return "Datei wurde nicht geschrieben";

        try{
            pdf.output(file);
            Desktop.getDesktop().open(file);
        }
        catch(IOException e){
            JOptionPane.showMessageDialog(parent,
                    String.format(TrialLiveWKB.messages.getString("PDFGenerator.err2"),pdfFileName, System.lineSeparator(),System.lineSeparator()),
                    TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
            TrialLiveUtil.logError("PDFGenerator","Fehler beim Öffnen von "+pdfFileName,e);
        }
        return pdfFileName;
    }
}
