/*
 * Builds a one-table A4 PDF of participants who have a start time, in one of three layouts chosen
 * by the constructor's type: 0 is a start list sorted by name, 1 a timetable sorted by start time
 * and 2 a control list sorted by number. The class plays two roles: the outer object is the
 * driver, and initialize() must run first because it creates the inner instance in the pdf field.
 * createDocument() draws the table heads and rows onto that inner instance and then hands it to
 * createPDF(), which writes and opens the file. The inner instance's Header() and Footer()
 * overrides draw the logo, title, sponsor strip, date and page number on every page.
 */
package de.bellerel.triallivewkb;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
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

class PDFStartTimes extends FPDF {

    /**
     * Document actually drawn on; null until initialize() runs, so createDocument() and
     * printTableHead() need initialize() first.
     */
    PDFStartTimes   pdf;
    private static final Borders allBorders = new Borders (true,true,true,true);
    private static final Borders noBorders = new Borders (false,false,false,false);
    private static final Borders bottomBorders = new Borders (false,false,false,true);
    private static final boolean noFill = false;
    private static final boolean fill = true;
    private String          font;
    private float           fontSize = 11;
    private float           rowHeight = 5;
    private Set<FontStyle>  bold;
    /**
     * Page and margin sizes are in millimetres, matching the unit scale passed to the superclass.
     */
    private final int       a4Height = 297;
    private final int       a4Width = 210;
    private final int       margin = 12;
    private Competition     competition;
    private int             thisYear;
    private String          keyword;
    private String          logoDir;
    private String          logoExt;
    private int             type;
    private String          title;
    // determines, if second start time is checked and not club / referrer
    private boolean         checkTimeAfterLap1;
    
    /**
     * creates the start times PDF generator of the given type
     */
    PDFStartTimes(int type) {
		// portrait DIN A4, unit mm
        super(Orientation.PORTRAIT, 2.8346457f, Format.A4);
        this.type = type;

        // fonts for umlauts
        font = "DejaVuSans";
        setFontPath(TrialLiveWKB.appDir+"/fonts/");
        addFont(font,"", "DejaVuSans.ttf"     ,true);
        addFont(font,"B","DejaVuSans-Bold.ttf",true);
        competition = TrialLiveWKB.competition;
        checkTimeAfterLap1 = DBHandler.getIntSetting("tpfirstlap") == 1;

        // check, if an image directory for the competition exists, else use base directory
        logoDir = new File(TrialLiveWKB.competitionPath + File.separator + competition.getDirName() + File.separator + "img").exists() 
                    ? TrialLiveWKB.competitionPath + File.separator + competition.getDirName() + File.separator + "img"+ File.separator
                    : TrialLiveWKB.baseDir + File.separator + "img" + File.separator;
        // The championship string picks a logo_<championship>.png variant in Header(); when it is
        // empty the plain logo.png is used.
        logoExt = competition.getChampionship();
        thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Stays empty for competition types other than bt, mt and et, so only the fixed terms
        // remain in the keywords.
        keyword = "";
        if (competition.getType().equals("bt")) {
            keyword = TrialLiveWKB.messages.getString("CompetitionDialog.bt");
        }
        else if (competition.getType().equals("mt")) {
            keyword = TrialLiveWKB.messages.getString("CompetitionDialog.mt");
        }
        else if (competition.getType().equals("et")) {
            keyword = TrialLiveWKB.messages.getString("CompetitionDialog.et");
        }
        // Types 0 and 1 share the start title, and type 2 uses the control-list title; the date is
        // appended to either.
        switch (type) {
            // start list
            case 0:
            // Timetable
            case 1:     title = TrialLiveWKB.messages.getString("STDialog.start");
                        break;
            // control list
            case 2:     title = TrialLiveWKB.messages.getString("PDFStartTimes.ctrlList");
                        break;
        }
        title += " - "+competition.getDate();
        bold = new HashSet<FontStyle>();
        bold.add(FontStyle.BOLD);
    }

    /**
     * override of Header function
     * 
     */
    @Override
    public void Header() {
        int fontWidth = a4Width-2*margin;
        int yLine = 25;
        // A championship-specific logo is preferred; if that file is missing, the plain logo.png
        // in the same directory is tried instead.
        String imgFile = logoDir + ((logoExt.length() > 0) ? "logo_"+logoExt+".png" : "logo.png");
        File logoImgFile = new File(imgFile);
        if ( !logoImgFile.exists() ) {
            imgFile = logoDir + "logo.png";
            logoImgFile = new File(imgFile);
        }
        setTextColor(0,0,0);
        // Image
        try {
            if (logoImgFile.exists()) {
                BufferedImage bImage = ImageIO.read(logoImgFile);
                int imgWidth  = bImage.getWidth();
                int imgHeight = bImage.getHeight();
                // Integer arithmetic gives a target height of 3*12/2 = 18 mm, and the width
                // follows the image's aspect ratio.
                float height  = 3*margin/2;
                float width = height*imgWidth/imgHeight;
                // Wide logos are capped at 40 mm. Example: a 800x200 px image gives 18*4 = 72 mm,
                // so it becomes 40 mm wide and 10 mm high.
                if (width>40) {
                    width = 40;
                    height = width*imgHeight/imgWidth;
                }
                // Right-aligned against the right margin: with the 40x10 example, x = 210-12-40 =
                // 158 and y = 18-20/3 ≈ 11.3. A zero width is passed, so only the height is given.
                Image(imgFile, new Coordinate(a4Width-margin-width, 3.0f*margin/2-2.0f*height/3),0.0f,height,ImageType.PNG,0);
            }
        } catch (Exception ex) {
            // A missing or unreadable logo is only logged, so the header is still drawn without
            // it.
            TrialLiveUtil.logError("PDFGenerator", "Fehler beim Laden des Bildes "+imgFile, ex);
        }
        Ln(5);
        try {
            // bold 13
            setFont(font,bold,13);
            // Title
            Cell(fontWidth, 0, competition.getName() , noBorders, Position.NEXTLINE , Alignment.CENTER, noFill,0);
            setFont(font,null,10);
            Cell(fontWidth, 13, title ,noBorders, Position.NEXTLINE, Alignment.CENTER, noFill,0);
        } catch (Exception e) {
            TrialLiveUtil.logError("PDFGenerator", "Fehler", e);
        }
        // horizontal line
        setDrawColor(0,0,0);
        setLineWidth(0.2f);
        Line(new Coordinate(margin, yLine), new Coordinate(a4Width-margin, yLine));
    }

    /**
     * override of Footer function
     */
    @Override
    public void Footer() {
        int footHeight = 20;
        int maxWidth = a4Width-2*margin;
        int yLine = a4Height-footHeight;
        int cellWidth = 45;
        // Footer text sizes are 90 % (9.9 pt) and 70 % (7.7 pt) of the 11 pt body size.
        float footFontSize = fontSize*0.9f;
        float subFontSize = fontSize*0.7f;
        int imgCenter = 105;
        // The sponsor image gets the width left after a 45 mm text column and a margin on each
        // side: 210-2*(45+12) = 96 mm, centred on x = 105.
        float maxImgWidth = a4Width-2*(cellWidth+margin);
        String imgFile = logoDir + "sponsors.png";
        File sponsorImgFile;
        int remWidth, remHeight;
        try {
            // Image
            try {
                sponsorImgFile = new File(imgFile);
                if (sponsorImgFile.exists()) {
                    BufferedImage bImage = ImageIO.read(sponsorImgFile);
                    remWidth = bImage.getWidth();
                    remHeight = bImage.getHeight();
                    float dWidth = maxImgWidth;
                    float dHeight = remHeight;
                    // Scaling uses the pixel size against a millimetre limit. Example: 1920x400 px
                    // gives a height of 400*96/1920 = 20 mm. That exceeds the 16 mm limit below,
                    // so the image becomes 76.8 mm wide and 16 mm high.
                    if (remWidth>maxImgWidth) {
                        dHeight = remHeight*maxImgWidth/remWidth;
                    }
                    if (dHeight>footHeight-4) {
                        dWidth = dWidth*(footHeight-4)/dHeight;
                        dHeight = footHeight-4;
                    }
                    // Vertically centred in the upper 16 mm (4*20/5) of the 20 mm footer band,
                    // which starts at y = 277.
                    Image(imgFile, new Coordinate(imgCenter-dWidth/2,a4Height-footHeight+(4*footHeight/5-dHeight)/2),dWidth,dHeight,ImageType.PNG,0);
                }
            } catch (Exception ex) {
                TrialLiveUtil.logError("PDFGenerator", "Fehler beim Laden des Bildes "+imgFile, ex);
            }
            // A negative value is measured from the page bottom, so the text rows start 17 mm
            // above it (y = 280), just below the rule at y = 277.
            setY(-17);
            // horizontal line
            setDrawColor(0,0,0);
            setLineWidth(0.2f);
            Line(new Coordinate(margin, yLine), new Coordinate(a4Width-margin, yLine));
            // bold
            setFont(font,bold,footFontSize);
            int footerInterval = 5;
            // current date
            Date today = new Date();
            SimpleDateFormat dateFormatter = new SimpleDateFormat(TrialLiveWKB.messages.getString("PDFGenerator.dateFormat"));
            String dateName = dateFormatter.format(today);
            // The right-aligned date/page cell spans 186-45 = 141 mm, so it ends exactly at the
            // right margin (12+45+141 = 198).
            int centerWidth = maxWidth-cellWidth;
            // small regular font
            setFont(font,null,subFontSize);
            // copyright, date and page number
            Cell(cellWidth,footerInterval,"© Trial-Live "+TrialLiveWKB.messages.getString("PDFGenerator.by")+" Acme Devworks",noBorders, Position.RIGHTOF,Alignment.LEFT,noFill,0);
            Cell(centerWidth,footerInterval,dateName+", "+TrialLiveWKB.messages.getString("PDFGenerator.page")+" "+pageNo(),noBorders, Position.NEXTLINE,Alignment.RIGHT, noFill,0);
            // regular font
            setFont(font,null,footFontSize);
            // club or location
            Cell(cellWidth,footerInterval,(TrialLiveWKB.competition.getClub().length()>0) ?
                                              TrialLiveWKB.competition.getClub():TrialLiveWKB.competition.getLocation(),
                                              noBorders,    Position.RIGHTOF,Alignment.LEFT,noFill,0);
        } catch (Exception e) {
            TrialLiveUtil.logError("PDFGenerator", "Fehler", e);
        }
    }

    /**
     * print table head
     * 
     */
    void printTableHead(float[] colWidths, float rowHeight, boolean timetable) throws IOException {
        pdf.setDrawColor(220);
        // bold
        pdf.setFont(font, bold, fontSize*0.7f);
        pdf.setTextColor(0);
        pdf.setFillColor(220);
        pdf.setLineWidth(0.5f);
        // Header
        pdf.Ln(rowHeight);
        // print empty place holder before name
        if (timetable) {
            // Timetable column order is start, number, 5 mm gap, name, club/referrer or first-lap
            // finish, latest; the data rows in createDocument() follow the same order.
            pdf.Cell(colWidths[2], rowHeight, TrialLiveWKB.messages.getString("UIClasses.start"), allBorders,   Position.RIGHTOF, Alignment.LEFT,  fill,0);
            pdf.Cell(colWidths[0], rowHeight, TrialLiveWKB.messages.getString("PDFGenerator.no"), allBorders,   Position.RIGHTOF, Alignment.RIGHT, fill,0);
            pdf.Cell( 5,           rowHeight, "",                                                 allBorders,   Position.RIGHTOF, Alignment.LEFT, fill,0);
            pdf.Cell(colWidths[1], rowHeight, TrialLiveWKB.messages.getString("CCDialog.name"),   allBorders,   Position.RIGHTOF, Alignment.LEFT,  fill,0);
            // was check time after lap1 = true in the timetable?
            if (checkTimeAfterLap1) {
                pdf.Cell(colWidths[1], rowHeight, TrialLiveWKB.messages.getString("PDFStartTimes.finishFirst"),  allBorders,   Position.RIGHTOF, Alignment.LEFT,  fill,0);
            } else {
                // Competitions whose region code starts with "r" show the club, all others the
                // referrer; the rows make the same choice.
                String header = TrialLiveWKB.competition.getRegion().startsWith("r") ? TrialLiveWKB.messages.getString("PDialog.club") : TrialLiveWKB.messages.getString("PDialog.referrer");
                pdf.Cell(colWidths[1], rowHeight, header,                                               allBorders,   Position.RIGHTOF, Alignment.LEFT,  fill,0);
            }
            pdf.Cell(colWidths[2], rowHeight, TrialLiveWKB.messages.getString("PDFStartTimes.latest"),allBorders,   Position.NEXTLINE,Alignment.LEFT, fill,0);
        } else {
            pdf.Cell(colWidths[0], rowHeight, TrialLiveWKB.messages.getString("PDFGenerator.no"), allBorders,   Position.RIGHTOF, Alignment.RIGHT, fill,0);
            pdf.Cell( 5,           rowHeight, "",                                                 allBorders,   Position.RIGHTOF, Alignment.LEFT,  fill,0);
            pdf.Cell(colWidths[1], rowHeight, TrialLiveWKB.messages.getString("CCDialog.name"),   allBorders,   Position.RIGHTOF, Alignment.LEFT,  fill,0);
            // was check time after lap1 = true in the timetable?
            if (checkTimeAfterLap1) {
                // Start and first-lap finish share the width of the club and start columns, so the
                // row keeps the same total width as the other branch.
                float width = (colWidths[2]+colWidths[1])/2;
                pdf.Cell(width, rowHeight, TrialLiveWKB.messages.getString("UIClasses.start"),          allBorders,   Position.RIGHTOF, Alignment.LEFT,  fill,0);
                pdf.Cell(width, rowHeight, TrialLiveWKB.messages.getString("PDFStartTimes.finishFirst"),allBorders,   Position.RIGHTOF, Alignment.LEFT,  fill,0);
            } else {
                String header = TrialLiveWKB.competition.getRegion().startsWith("r") ? TrialLiveWKB.messages.getString("PDialog.club") : TrialLiveWKB.messages.getString("PDialog.referrer");
                pdf.Cell(colWidths[1], rowHeight, header,                                               allBorders,   Position.RIGHTOF, Alignment.LEFT,  fill,0);
                pdf.Cell(colWidths[2], rowHeight, TrialLiveWKB.messages.getString("UIClasses.start"),   allBorders,   Position.RIGHTOF, Alignment.LEFT,  fill,0);
            }
            pdf.Cell(colWidths[2], rowHeight, TrialLiveWKB.messages.getString("PDFStartTimes.latest"),allBorders,   Position.NEXTLINE,Alignment.LEFT, fill,0);
        }
        pdf.setDrawColor(0);
        pdf.setTextColor(0);
        pdf.setFillColor(255);
        pdf.setLineWidth(0.1f);
        pdf.setFont(font, null, fontSize);
    }
    
    /**
     * Builds the inner document that all drawing goes to. Its own constructor reloads fonts and
     * settings, so its Header() and Footer() work independently of this object.
     */
    void initialize() {
        pdf = new PDFStartTimes(type);
        String msg = TrialLiveWKB.messages.getString("STDialog.generate");
        pdf.setTitle(msg);
        pdf.setAuthor("Trial-Live");
        pdf.setSubject(msg);
        pdf.setKeywords(msg+", Trial-Live, Acme Devworks, "+keyword+", "+thisYear);
        // The 20 mm auto page break matches the footer band height, and the 12 mm margins match
        // the margin field used in the header and footer.
        pdf.setAutoPageBreak(true, 20);
        pdf.setCreator("Trial-Live, Acme Devworks");
        pdf.setLeftMargin(12);
        pdf.setRightMargin(12);
        try {
            pdf.addPage(Orientation.PORTRAIT);
        } catch (Exception ex) {
            TrialLiveUtil.logError("PDFGenerator", "Fehler beim Anlegen einer neuen Seite", ex);
        }
    }
    
    /**
     * create PDF document
     * 
     * @param jFrame used as frame for dialogs
     * @return name of generated file or error message
     * @throws IOException
     */
    String createDocument(JFrame jFrame) throws IOException {
        // table head widths
        float no = 20;
        float name = 90;
        float time = 30;
        // Scales the nominal widths to the 186 mm between margins: 186/265 ≈ 0.702 gives 14.0 mm
        // for number, 21.1 mm for time and 63.2 mm for name. One row of number, fixed 5 mm gap,
        // two name-wide and two time-wide columns then spans about 187.5 mm.
        float fact = (a4Width-2*margin)/(no+2*time+2*name+5);
        float wcol0 = no*fact, wcol2 = time*fact, wcol1 = name*fact;
        float colWidth[] = {wcol0, wcol1, wcol2};
        ArrayList<Participant> participants = TrialLiveWKB.competition.getParticipantMgr().getParticipants();
        ArrayList<Participant> tpParts = new ArrayList<>();
        Participant tmpPart;
        // Only participants with a non-empty start time are listed; if none qualify, the PDF
        // contains just the table head.
        for (int i = 0; i < participants.size(); i++) {
            tmpPart = participants.get(i);
            if (tmpPart.getStartTime().length()!=0) {
                tpParts.add(tmpPart);
            }
        }
        String fileName = "";
        // The type fixes both the sort order and the lowercase suffix used in the file name. For
        // any other type the list stays in manager order and the suffix is empty.
        switch (type) {
            // Start list
            case 0: fileName = TrialLiveWKB.messages.getString("UIParticipants.name").toLowerCase();
                    tpParts.sort(Participant.NameComparator);
                    break;
            // Timetable
            case 1: fileName = TrialLiveWKB.messages.getString("PDFStartTimes.file").toLowerCase();
                    tpParts.sort(Participant.TimetableComparator);
                    break;
            // ControlList
            case 2: fileName = TrialLiveWKB.messages.getString("PDFGenerator.no").toLowerCase();
                    tpParts.sort(Participant.NumberComparator);
                    break;
        }
        printTableHead(colWidth, rowHeight, (type==1));
        for (int i = 0; i < tpParts.size(); i++) {
            // Breaks the page 35 mm above the bottom (y > 262), before the 20 mm auto break would
            // fire. This lets the table head be repeated on every new page.
            if ( pdf.getY()>(a4Height-35) ) {
                pdf.addPage();
                // repeat the table head on each new page
                printTableHead(colWidth, rowHeight, (type==1));
            }
            Participant p = tpParts.get(i);
            int num = p.getNumber();
            // Numbers above 10000 are printed without the 10000 offset, e.g. 10023 prints as 23.
            if (num>10000) {
                num -= 10000;
            }
            if (type == 1) {
                // Timetable rows get a bottom rule only; !fill is false, so no cell is shaded.
                pdf.Cell(wcol2,     rowHeight, p.getStartTime(),  bottomBorders,   Position.RIGHTOF, Alignment.LEFT,  !fill,0);
                pdf.Cell(wcol0,     rowHeight, num+"",            bottomBorders,   Position.RIGHTOF, Alignment.RIGHT, !fill,0);
                // a small gap
                pdf.Cell( 5,        rowHeight, "",                bottomBorders,   Position.RIGHTOF, Alignment.RIGHT, !fill,0);
                pdf.Cell(wcol1,     rowHeight, p.getName(),       bottomBorders,   Position.RIGHTOF, Alignment.LEFT,  !fill,0);
                // was check time after lap1 = true in the timetable?
                if (checkTimeAfterLap1) {
                    pdf.Cell(wcol1, rowHeight, p.getEndTime(true), bottomBorders,   Position.RIGHTOF, Alignment.LEFT,  !fill,0);
                } else {
                    String s =  (TrialLiveWKB.competition.getRegion().startsWith("r") ?
                                p.getClub() : p.getStartsFor());
                    // Long names are cut to 24 characters plus "...", so a 30-character club
                    // prints as 27 characters.
                    if (s.length()>25) {
                        s=s.substring(0, 24)+"...";
                    }
                    pdf.Cell(wcol1, rowHeight, s,               bottomBorders,   Position.RIGHTOF, Alignment.LEFT,  !fill,0);
                }
                pdf.Cell(wcol2,     rowHeight, p.getEndTime(false),bottomBorders,   Position.NEXTLINE,Alignment.LEFT,  !fill,0);
            } else {
                // Start and control lists use borderless rows in the same column grid as their
                // head.
                pdf.Cell(wcol0, rowHeight, num+"",              noBorders, Position.RIGHTOF, Alignment.RIGHT, !fill,0);
                // a small gap
                pdf.Cell( 5,    rowHeight, "",                  noBorders, Position.RIGHTOF, Alignment.RIGHT, !fill,0);
                pdf.Cell(wcol1, rowHeight, p.getName(),         noBorders, Position.RIGHTOF, Alignment.LEFT,  !fill,0);
                // checkTimeAfterLap1
                if (checkTimeAfterLap1) {
                    float width = (wcol2+wcol1)/2;
                    pdf.Cell(width, rowHeight, p.getStartTime(),    noBorders, Position.RIGHTOF, Alignment.LEFT,  !fill,0);
                    pdf.Cell(width, rowHeight, p.getEndTime(true),  noBorders, Position.RIGHTOF, Alignment.LEFT,  !fill,0);
                } else {
                    String s =  (TrialLiveWKB.competition.getRegion().startsWith("r") ?
                                p.getClub() : p.getStartsFor());
                    if (s.length()>25) {
                        s=s.substring(0, 24)+"...";
                    }
                    pdf.Cell(wcol1, rowHeight, s,                   noBorders, Position.RIGHTOF, Alignment.LEFT,  !fill,0);
                    pdf.Cell(wcol2, rowHeight, p.getStartTime(),    noBorders, Position.RIGHTOF, Alignment.LEFT,  !fill,0);
                }
                pdf.Cell(wcol2, rowHeight, p.getEndTime(false), noBorders, Position.NEXTLINE,Alignment.LEFT,  !fill,0);
            }
        }
        // Returns either the written path or the message that createPDF() returns when overwriting
        // is refused.
        return createPDF(fileName, jFrame);
    }
    
    /**
     * Create PDF file
     * @return name of generated file or error message
     */
    private String createPDF(String specifier, JFrame jFrame) {
        String fileName;
        // Path is reportPath/<first six characters of tlName>_<localised file
        // word>_<specifier>.pdf, so each list type gets its own file.
        fileName = TrialLiveWKB.reportPath+File.separator
                   +TrialLiveWKB.tlName.substring(0, 6)+"_"+
                     (TrialLiveWKB.messages.getString("PDFStartTimes.file"))+"_"+specifier;
        fileName += ".pdf";
        File newFile = new File(fileName);
        // Overwriting needs confirmation. Answering No writes nothing and returns an information
        // message instead of a path; closing the dialog does not count as No, so the file is
        // written.
        if (newFile.exists()) {
            if (JOptionPane.showConfirmDialog(jFrame, String.format(TrialLiveWKB.messages.getString("PDFGenerator.err1"),fileName),
                TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION)==JOptionPane.NO_OPTION) {
                return TrialLiveWKB.messages.getString("PDFStartTimes.writeInfo");
            }
        }
        try {
            // If writing or opening with the desktop application fails with an IOException, an
            // error dialog is shown and the error is logged. The path is still returned.
            pdf.output(newFile);
            Desktop desktop = Desktop.getDesktop();
            desktop.open(newFile);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(jFrame, String.format(TrialLiveWKB.messages.getString("PDFGenerator.err2"),fileName),
                TrialLiveWKB.appTitle,JOptionPane.ERROR_MESSAGE);
            TrialLiveUtil.logError("PDFGenerator", "Fehler beim Öffnen von "+fileName, ex);
        }
        return fileName;
    }
}
