/*
 * Renders the section control lists of the current competition as an A4 portrait PDF and, while
 * drawing, builds a semicolon-separated CSV of the same rows. The constructor loads the fonts,
 * reads the global competition and sizes the columns from the largest lap count. initialize must
 * run next: it points the pdf field at this instance and opens the first page, and printTableHead,
 * createParticipantList and createDocument all draw through that field. createDocument walks every
 * section and passes each non-empty participant list to createParticipantList, which draws rows
 * and appends to the shared export buffer; it then writes the CSV and the PDF. FPDF calls Header
 * and Footer back for each page.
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

/* **********************************************************
 * Klasse: PDFSections - Erstellung des Sektionsplans als PDF
 *
 * **********************************************************
 */



class PDFSections extends FPDF {
  /**
   * Set to this by initialize; every drawing call in printTableHead, createParticipantList and
   * createDocument goes through it, so they throw a NullPointerException if initialize has not
   * run.
   */
  PDFSections pdf;
  
  // Konstanten
  private static final Borders noBorders = new Borders(false, false, false, false);
  private static final Borders bordersTLR = new Borders(true, true, true, false);   // T, L, R = true
  private static final Borders bordersTR = new Borders(true, true, true, false);    // T, L, R = true
  private static final Borders bordersT = new Borders(false, true, false, false);    // T = true
  private static final Borders bordersTL = new Borders(true, true, false, false);    // T, L = true
  private static final Borders bordersAll = new Borders(true, true, true, true);    // T, L, R, B = true
  
  private static final boolean noFill = false;
  private static final boolean fill = true;
  private String font;
  private float fs = 11f;                                       // Fontsize normal
  private Set<FontStyle> bold;                                  // Schriftart fett
  private Competition competition;                              // der entsprechende Wettbewerb
  private int thisYear;
  private String kStr, keyword;
  private final int a4h = 297;                                  // Höhe des A4-Formats
  private final int a4w = 210;                                  // Breite des A4-Formats
  private final int margin = 12;                                // Rand links/rechts
  private float wNr = 10f;                                      // Breite für Startnummer
  private float wLap = 25f;                                     // Breite für Daten eines Umlaufs
  private float wNameClub = 75f;                                // Breite für Name und Club
  private final float h1 = 5.0f;                                // Standard-Zeilenhöhe
  private Frame parent;
  /**
   * Largest lap count over all competition classes; every row gets this many lap columns, even for
   * classes with fewer laps.
   */
  private int maxLaps;
  /**
   * CSV text for all sections: the header row comes from the constructor, then
   * createParticipantList appends one line per participant.
   */
  private StringBuilder export;


  // Konstruktor (Einheit: mm)
  PDFSections(Frame parent) {
    // The scale factor is 72/25.4 points per millimetre, so all coordinates and widths in this
    // class are in millimetres.
    super(Orientation.PORTRAIT, 2.8346457F, Format.A4);
    
    this.parent = parent;
    font = "DejaVuSans";

    // Font wird vom Haupt-Programmverzeichnis gelesen, daher Pfad dorthin.
    setFontPath(TrialLiveWKB.appDir + "/fonts/");
    addFont(font, "", "DejaVuSans.ttf", true);                      // Regular    
    addFont(font, "B", "DejaVuSans-Bold.ttf", true);                // Bold

    competition = TrialLiveWKB.competition;
    thisYear = Calendar.getInstance().get(Calendar.YEAR);
    kStr = "";
    keyword = "";
    // The localized type name goes only into the PDF keywords; types other than bt, mt and et
    // leave it empty.
    if (competition.getType().equals("bt")) {
      keyword = TrialLiveWKB.messages.getString("CompetitionDialog.bt");
    } else if (competition.getType().equals("mt")) {
      keyword = TrialLiveWKB.messages.getString("CompetitionDialog.mt");
    } else if (competition.getType().equals("et")) {
      keyword = TrialLiveWKB.messages.getString("CompetitionDialog.et");
    }
    bold = new HashSet<>();
    bold.add(FontStyle.BOLD);
    
    // Breite der Zellen für Umläufe ermitteln (höchste Umlaufzahl bestimmt Breite aller Zeilen)
    maxLaps = 0;
    // With no competition classes maxLaps stays 0, and rows then hold only the number and name
    // columns.
    for (int i=0; i<competition.getCCManager().getCompetitionClasses().size(); i++)
      maxLaps = Math.max(maxLaps, competition.getCCManager().getCompetitionClasses().get(i).getLapCount());
    
    // Scales the unscaled row (number + 5 + name + laps) to the width between the margins. Example
    // with maxLaps 3: 186 / (10+5+75+75) = 186/165 ≈ 1.127, so wNr ≈ 11.3, wNameClub ≈ 84.5 and
    // wLap ≈ 28.2 mm; the added 5 mm stays unscaled.
    float f = (a4w - 2*margin) / (wNr + 5 + wNameClub + (float)maxLaps * wLap);
    wNr *= f;
    wLap *= f;
    wNameClub *= f;

    // Export-STringbuilder anlegen
    export = new StringBuilder(TrialLiveWKB.messages.getString("UIArbiter.section")+";");
    export.append(TrialLiveWKB.messages.getString("PDFGenerator.no")+";");
    export.append(TrialLiveWKB.messages.getString("PDFGenerator.nameClub")+";");
    for (int i=0; i<maxLaps; i++) {
      export.append(TrialLiveWKB.messages.getString("PDFGenerator.lap") + " " + (i+1));
      // The separator goes only between lap titles, so the header row has no trailing semicolon.
      if (i<maxLaps-1) export.append(";");
    }
  }


  // Reports-Kopf
  @Override
  public void Header() {
    int right = a4w-margin;
    int cellWidth = right-margin;
    int lineY = 25;

    setTextColor(0,0,0);        // Schriftfarbe schwarz
    // Leaves 5 mm above the competition name before the title cells.
    Ln(5F);

    try {
      // Wettbewerbsname
      setFont(font, bold, 13f);
      Cell(cellWidth, 0f, competition.getName(), noBorders, Position.NEXTLINE, Alignment.CENTER, noFill, 0);

      // Bezeichnung Report
      setFont(font, null, 10f);
      Cell(cellWidth, 13f, TrialLiveWKB.messages.getString("RegDialog.ctrlList") + " - " + competition.getDate(), noBorders, Position.NEXTLINE, Alignment.CENTER, noFill, 0);
      
    } catch (Exception exception) {
      // Errors while setting fonts or writing cells are logged, and the separator line below is
      // still drawn.
      TrialLiveUtil.logError("PDFSections", "Fehler", exception);
    }

    // Gesamte Breite links-rechts bemessen
    setDrawColor(0,0,0);
    setLineWidth(0.2f);
    // A full-width rule at 25 mm divides the two title lines from the page body.
    Line(new Coordinate(margin, lineY), new Coordinate(right, lineY));
  }


  // Reports-Fuß
  @Override
  public void Footer() {
    int b = 20;
    int right = a4w-margin;
    // With b = 20 the rule sits at 297 - 20 = 277 mm, the same height where the 20 mm automatic
    // page break from initialize stops body content.
    int lineY = a4h-b;
    int w1 = 45;

    float fs8 = fs*0.9f;
    float fs6 = fs*0.7f;

    try {
      // Linie zur Abtrennung (über gesamte Breite links-rechts bemessen)
      setY(0 - b + 3);
      setDrawColor(0,0,0);
      setLineWidth(0.2f);
      Line(new Coordinate(margin, lineY), new Coordinate(right, lineY));

      // Texte in Fuß
      setFont(font, bold, fs8);

      // Aktuelles Datum ermitteln
      Date date = new Date();
      SimpleDateFormat formatter = new SimpleDateFormat(TrialLiveWKB.messages.getString("PDFGenerator.dateFormat"));
      String dateStr = formatter.format(date);
      // w2 = 198 - 45 - 12 = 141 mm, so the right-aligned date and page cell ends at the right
      // margin.
      int w2 = right-w1-margin;

      setFont(font, null, fs6);
      Cell(w1, 5F, "© Trial-Live " + TrialLiveWKB.messages.getString("PDFGenerator.by") + " Musterfirma", noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);
      // NEXTLINE moves the cursor below the first footer line, where the club or location is
      // printed.
      Cell(w2, 5F, dateStr + ", " + TrialLiveWKB.messages.getString("PDFGenerator.page") + " " + pageNo(), noBorders, Position.NEXTLINE, Alignment.RIGHT, noFill, 0);

      setFont(font, null, fs8);
      // Uses the club name when it is not empty, otherwise the competition location.
      Cell(w1, 5F, (TrialLiveWKB.competition.getClub().length() > 0 ? TrialLiveWKB.competition.getClub() : TrialLiveWKB.competition.getLocation()), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill, 0);

    } catch (Exception exception) {
      TrialLiveUtil.logError("PDFSections", "Fehler", exception);
    }
  }


  // Die Tabellenüberschriften ausgeben
  void printTableHead() throws IOException {
    // Table heads use light grey fill and borders with thicker lines.
    pdf.setDrawColor(220);
    pdf.setFont(font, bold, fs * 0.7f);
    pdf.setTextColor(0);
    pdf.setFillColor(220);
    pdf.setLineWidth(0.5F);
    pdf.Ln(2.5F);

    // The number heading spans wNr + 5, which matches a data row's 2 mm colour stripe, wNr + 2
    // number cell and 1 mm spacer.
    pdf.Cell(wNr + 5f, 5.0F, TrialLiveWKB.messages.getString("PDFGenerator.no"), bordersAll, Position.RIGHTOF, Alignment.CENTER, fill, 0);

    pdf.Cell(wNameClub, 5.0F, TrialLiveWKB.messages.getString("PDFGenerator.nameClub"), bordersAll, Position.RIGHTOF, Alignment.LEFT, fill, 0);

    for (int i=0; i<maxLaps; i++) {
      pdf.Cell(wLap, 5.0F, TrialLiveWKB.messages.getString("PDFGenerator.lap") + " " + (i+1), bordersAll, Position.RIGHTOF, Alignment.CENTER, fill, 0);
    }
    pdf.Ln();

    // Resets to black lines, white fill and thin width, so the data rows drawn next start from a
    // neutral style.
    pdf.setTextColor(0);
    pdf.setDrawColor(0);
    pdf.setFillColor(255);
    pdf.setLineWidth(0.1F);
  }


  /* **********************************************
   * initialize:  Layouter initialisieren
   */

  void initialize() {
    // Must run before any drawing method, because they all use the pdf field.
    pdf = this;
    // set document information
    pdf.setTitle(TrialLiveWKB.messages.getString("RegDialog.registration"));
    pdf.setAuthor("Trial-Live");
    pdf.setSubject(TrialLiveWKB.messages.getString("RegDialog.registration"));
    pdf.setKeywords(TrialLiveWKB.messages.getString("RegDialog.registration") + ", Trial-Live, Musterfirma, " + keyword + ", " + thisYear);
    // automatic page break
    pdf.setAutoPageBreak(true, 20F);
    // Page format and orientation
    pdf.setCreator("Trial-Live, Musterfirma");
    pdf.setLeftMargin(margin);
    pdf.setRightMargin(margin);

    // Beginn neuer Reportseite
    try {
      // The first addPage triggers Header; on failure the error is only logged, and later drawing
      // has no page to draw on.
      pdf.addPage(Orientation.PORTRAIT);  
    } catch (Exception exception) {  
      TrialLiveUtil.logError("PDFSections", "Fehler beim Anlegen einer neuen Seite", exception);
    }  
  }


  
  
  /* **********************************************
   * createParticipantList:  Sektionsplan erzeugen
   */
  
  private void createParticipantList(Section section, ArrayList<Participant> al, int blankLines) throws IOException {
    // Full table width, used for the section title and for the 1 mm closing cells.
    float ccw = maxLaps * wLap + wNameClub + wNr + 5f;
    // Row height in mm for participant and blank rows.
    int cz = 9;
    // Alternates each row between white (255) and light grey (230) fill; it carries over from
    // participant rows into the blank rows.
    boolean g = true;

    pdf.setFont(font, null, fs*1.2f);

    // The title is "Section n", followed by " - description" only when the description is not
    // empty.
    pdf.Cell(ccw, 5F, TrialLiveWKB.messages.getString("UIArbiter.section") + " " + section.getNumber() + (section.getDescription().length() > 0 ? " - " + section.getDescription() : ""), noBorders, Position.NEXTLINE, Alignment.LEFT, noFill, 0);

    pdf.setFont(font, null, fs);
    printTableHead();
    
    for (int i=0; i<al.size(); i++) {
      Participant p = al.get(i);
      CompetitionClass c = TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass());

      // The CSV gets section, number and name per participant, each followed by a semicolon; the
      // lap fields are left empty.
      export.append(System.lineSeparator());
      export.append(section.getNumber() + ";");
      export.append(p.getNumber() + ";");
      export.append(p.getName() + ";");
      
      java.awt.Color col = c.getColorCode();
      // Line width and colour here style the border of the class colour stripe drawn next: thick
      // black for bw, thick green for gb, otherwise thin black.
      if (c.getColor().equals("bw")) {
        pdf.setLineWidth(0.8f);
        pdf.setDrawColor(0);
      } else if (c.getColor().equals("gb")) {
        pdf.setLineWidth(0.8f);
        pdf.setDrawColor(0,255,0);
      } else {
        pdf.setLineWidth(0.2f);
        pdf.setDrawColor(0);
      }
      
      // A manual break before the automatic one lets the table head repeat: a 9 mm row starting at
      // 267 mm ends at 276 mm, still above the 277 mm trigger. The 1 mm cell with a top border
      // closes the table on the old page.
      if (pdf.getY() > 267f) {
        pdf.Cell(ccw, 1f, "", bordersT, Position.NEXTLINE, Alignment.LEFT, noFill, 0);
        pdf.addPage();
        printTableHead();
      }
      
      pdf.setFont(font, bold, fs);

      pdf.setFillColor(col.getRed(), col.getGreen(), col.getBlue());
      // A 2 mm cell filled with the class colour marks the class of the row.
      pdf.Cell(2f, cz, "", bordersTL, Position.RIGHTOF, Alignment.RIGHT, fill, 0);
      pdf.setDrawColor(0);
      // Back to black, thinnest lines for the remaining cells of the row.
      pdf.setLineWidth(0.0f);

      if (g) pdf.setFillColor(255);
      else pdf.setFillColor(230);

      pdf.Cell(wNr + 2f, cz, Integer.toString(p.getNumber()), bordersTL, Position.RIGHTOF, Alignment.RIGHT, fill, 0);

      pdf.setFont(font, null, fs);
      // A 1 mm spacer keeps the name off the number; with the stripe it adds up to the heading's
      // wNr + 5.
      pdf.Cell(1f, cz, "", bordersT, Position.RIGHTOF, Alignment.RIGHT, fill, 0);

      pdf.Cell(wNameClub, cz, p.getName(), bordersTR, Position.RIGHTOF, Alignment.LEFT, fill, 0);

      for (int lap = 0; lap < maxLaps; lap++) {
        // Only the last lap cell also draws a right border, which closes the row.
        pdf.Cell(wLap, cz, "", (lap == maxLaps-1 ? bordersTLR : bordersTL), Position.RIGHTOF, Alignment.LEFT, fill, 0);
      }

      pdf.setFont(font, null, fs);
      pdf.Ln();

      g = !g;
    }

    // Adds blankLines empty rows that keep the zebra fill. The number column is drawn as one wNr +
    // 5 cell here, since there is no stripe.
    for (int z=0; z<blankLines; z++) {
      if (g) pdf.setFillColor(255);
      else pdf.setFillColor(230);
      
      pdf.Cell(wNr + 5f, cz, "", bordersTLR, Position.RIGHTOF, Alignment.RIGHT, fill, 0);

      pdf.Cell(wNameClub, cz, "", bordersTR, Position.RIGHTOF, Alignment.LEFT, fill, 0);

      for (int lap = 0; lap < maxLaps; lap++) {
        pdf.Cell(wLap, cz, "", (lap == maxLaps-1 ? bordersTLR : bordersTL), Position.RIGHTOF, Alignment.LEFT, fill, 0);
      }

      pdf.Ln();

      g = !g;
    }
    
    // A top border on a 1 mm cell forms the bottom edge of the table.
    pdf.Cell(ccw, 1f, "", bordersT, Position.NEXTLINE, Alignment.LEFT, noFill, 0);
  }


  // Reports erzeugen
  // status: Teilnehmer mit diesem Status ausgeben
  // finalists: wenn ja, werden nur Teilnehmer ausgegeben, die für das Finale qualifiziert sind.
  void createDocument(ParticipantStatus status, boolean finalists) throws IOException {
    ArrayList<Participant> al;
    // The first printed section stays on the page opened by initialize; each later one gets a new
    // page.
    boolean newPage = false;                            // Flag neue Seite
    

    // Initialisierungen
    for (int i=0; i<TrialLiveWKB.competition.getSections().size(); i++) {
      Section section = (Section) TrialLiveWKB.competition.getSections().get(i);
      
      // Alle, die für diese Sektion gemeldet haben, suchen und in die Liste übernehmen
      al = TrialLiveWKB.competition.getParticipantMgr().getParticipantsBySection(section, status, finalists);
      
      // REGISTERED also includes READY2GO participants, and NONE covers REGISTERED and READY2GO as
      // well. Each status is appended as a separate block, so the list is not merged in order.
      if (status == ParticipantStatus.REGISTERED) {
        // Dann noch die, die "ready2go" sind, hinzufügen
        al.addAll(TrialLiveWKB.competition.getParticipantMgr().getParticipantsBySection(section, ParticipantStatus.READY2GO, finalists));
      } else if (status == ParticipantStatus.NONE) {
        // Bei "Alle" noch "Gemeldet" und "Abfahrbereit" hinzufügen
        al.addAll(TrialLiveWKB.competition.getParticipantMgr().getParticipantsBySection(section, ParticipantStatus.REGISTERED, finalists));
        al.addAll(TrialLiveWKB.competition.getParticipantMgr().getParticipantsBySection(section, ParticipantStatus.READY2GO, finalists));
      }
      
      // Sections without matching participants produce neither a page nor CSV lines.
      if (al == null || al.size() == 0)
        continue;

      if (newPage) {
        pdf.addPage();
      }
      
      // Every section list ends with 5 blank rows.
      createParticipantList(section, al, 5);

      newPage = true;
    }


    // Text ab dem letzten "-" abschneiden
    if (kStr.lastIndexOf("-") > 0)
      kStr = kStr.substring(0, kStr.lastIndexOf("-"));

    // Base path without extension, shared by the CSV and the PDF. tlName must have at least 6
    // characters, or substring throws.
    String reportFile = TrialLiveWKB.reportPath + File.separator + TrialLiveWKB.tlName.substring(0,6) + "_" + TrialLiveWKB.messages.getString("RegDialog.ctrlList").toLowerCase() + (finalists ? "_finalists" : "");
    String fn = reportFile + ".csv";

    File f = new File(fn);
    // 0 is JOptionPane.YES_OPTION, so a CSV that does not exist yet is written without asking.
    int opt = 0;
    if (f.exists()) {
      opt = JOptionPane.showConfirmDialog(parent, String.format(TrialLiveWKB.messages.getString("PDFGenerator.err1"), fn, System.lineSeparator()), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
    }
    // If the user declines to overwrite, only the CSV is skipped; the PDF step still runs.
    if (opt == 0) {
      if (TrialLiveUtil.writeFileWithBOM(fn, export.toString())) {
        TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.getString("PDFSections.export"), fn));
      } else {
        TrialLiveUtil.logError("PDFSections", "Fehler beim Schreiben von " + fn);
        TrialLiveWKB.competitionTab.addInfo(String.format(TrialLiveWKB.messages.getString("PDFSections.errExport"), fn));
      }
    }
    
    fn = reportFile + ".pdf";
    f = new File(fn);
    if (f.exists()) {
      opt = JOptionPane.showConfirmDialog(parent, String.format(TrialLiveWKB.messages.getString("PDFGenerator.err1"), fn, System.lineSeparator()), TrialLiveWKB.appTitle, JOptionPane.YES_NO_OPTION);
      // 1 is NO_OPTION: declining to overwrite the PDF ends the method without writing or opening
      // it.
      if (opt == 1) return;
    }

    try {
      // Writes the PDF and opens it with the system viewer; an IOException from either step is
      // shown in a dialog and logged.
      pdf.output(f);
      Desktop.getDesktop().open(f);

    } catch (IOException exception) {
      JOptionPane.showMessageDialog(parent, String.format(TrialLiveWKB.messages.getString("PDFGenerator.err2"), fn, System.lineSeparator(), System.lineSeparator()), TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
      TrialLiveUtil.logError("PDFSections", "Fehler beim Öffnen von " + fn, exception);
    }
  }
}
