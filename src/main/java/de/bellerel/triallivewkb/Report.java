package de.bellerel.triallivewkb;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Generates an overview of all classes on a single HTML page which refreshes
 * itself periodically, plus up to three favorites pages.
 */
class Report {
    
// <editor-fold defaultstate="collapsed" desc="Variablen">
    protected static final String overviewName = "alleKlassen.html";
    protected static final String favoriteName = "favoriten.html";
    protected static final String favorite2Name = "favoriten_2.html";
    protected static final String favorite3Name = "favoriten_3.html";
    /** Path to the overview HTML document. */
    public static URI overviewURI;
    /** Path to the favorites HTML document. */
    public static URI favoriteURI;
    /** Path to the 2nd favorites HTML document. */
    public static URI favorite2URI;
    /** Path to the 3rd favorites HTML document. */
    public static URI favorite3URI;
    /** Refresh rate of the page in seconds. */
    private int refreshRate;
// </editor-fold>
    
// <editor-fold defaultstate="collapsed" desc="Konstruktor">
    Report(){
        // An empty "Intervall" falls back to 60 seconds. A value that is not numeric makes
        // parseInt throw NumberFormatException.
        if (TrialLiveWKB.configTrialLive.iniFile.get("Optionen").getProperty("Intervall").isEmpty())
            refreshRate = 60;
        else
            refreshRate = Integer.parseInt(TrialLiveWKB.configTrialLive.iniFile.get("Optionen").getProperty("Intervall"));
    }
// </editor-fold>
    
// <editor-fold defaultstate="collapsed" desc="static void setUris(String path)">
    /**
     * Create the URIs of the overview HTML and favorites HTML that will be generated. 
     * @param path The path to the directory where the HTML file will be saved.
     */
    static void setUris(String path) {
        // The path ends with a separator, so the file names below and in generateOverviewReport
        // are appended directly.
        TrialLiveWKB.htdocsPath = path + File.separator + "htdocs" + File.separator;
        overviewURI = new File(TrialLiveWKB.htdocsPath + overviewName).toURI();
        favoriteURI = new File(TrialLiveWKB.htdocsPath + favoriteName).toURI();
        favorite2URI = new File(TrialLiveWKB.htdocsPath + favorite2Name).toURI();
        favorite3URI = new File(TrialLiveWKB.htdocsPath + favorite3Name).toURI();
    }
// </editor-fold>
    
    /** Set the refresh interval.
     * 
     * @param refreshRate refresh interval.
     */
    void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }
    
// <editor-fold defaultstate="collapsed" desc="void generateReport()">
    /**
     * Generate the overview sheet in HTML.
     */
    void generateReport() {
        // Nothing is written until setUris has set the htdocs path.
        if (TrialLiveWKB.htdocsPath.isEmpty())
            return;
        
        Competition c = TrialLiveWKB.competition;
        if (c == null)
            return;
        
        String aktNews; // HTML for the current news
        if (TrialLiveWKB.news.getNews().isEmpty() || !TrialLiveWKB.newsTab.chkBoxShowNews.isSelected())
            aktNews = "";
        else
            aktNews = "<p class=\"news\">" + escapeHtml(TrialLiveWKB.news.getNews()) + "</p>" + System.lineSeparator();
        
        int maxCols = c.getMaxCols();   // number of columns in the document
        // title
        String document = "<h1 class=\"alleKlassen\">" + escapeHtml(c.getName()) + "</h1>" + System.lineSeparator() + aktNews;
        // main table
        document += "<div id=\"spalte" + maxCols + "_1\">" + System.lineSeparator();
        String[] arrClass = new String[Competition.MAX_CLASSES];    // for storing the class tables
        
        File file = new File(TrialLiveWKB.htdocsPath);
        if (!file.exists())
            try {
                file.mkdirs();
            } catch (SecurityException se) {
                TrialLiveUtil.logError("Report", "Fehler beim Anlegen des Ordners " + TrialLiveWKB.htdocsPath, se);
            }
        
        int[][] layout = c.getLayout();
        for (int column = 0; column < maxCols; column++) {
            // is there at least 1 class in this column?
            boolean hasClass = false;
            
            // process the columns
            for (int row = 0; row < Competition.MAX_CLASSES; row++) {
                if (layout[row][column] > 0) {    // this row has a class
                    CompetitionClass cClass = c.getCompetitionClass(layout[row][column]);
                    if (cClass != null) {
                        ArrayList<Participant> ar;
                        if (TrialLiveWKB.competition.isBikeTrial() 
                          && cClass.getName().equals("Masters"))
                            ar = cClass.getValidMastersSorted(-1);
                        else if (TrialLiveWKB.competition.getChampionship().equals("sc") 
                          && TrialLiveWKB.competition.isBikeTrial()
                          && cClass.getName().equals("Hobby"))
                            ar = cClass.getValidHobbiestSorted(-1);
                        else
                            ar = cClass.getValidParticipantsSorted();
                        if (ar.size() >= 0) {
                            hasClass = true;
                            String classTable = getClassTable(ar, cClass);
                            // Class ids are used as 1-based slots, so id n is stored at index n-1
                            // and an id must lie in 1..Competition.MAX_CLASSES. Each stored table
                            // keeps its own placeholders for reuse on the favorites pages.
                            arrClass[cClass.getId()-1] = classTable;
                            // The replace runs over the whole document, so every
                            // "$CLASSPLACEHOLDER$" still in it gets this class's colour. Each
                            // table is appended and recoloured at once, so only the new table's
                            // placeholders remain. The copy kept in arrClass still holds the
                            // placeholder, so each favorites page can colour it again.
                            document = (document + classTable + System.lineSeparator()).replace("$CLASSPLACEHOLDER$", cClass.getColor());
                        }
                    }
                }
            }
            // If a column doesn't contain a class, make sure that at least some contents are in that column.
            // This will prevent that the table is cut off when we get to the next column.
            if (column < maxCols - 1) { // ignore last column
                // A column with no class gets a "&nbsp" filler so its div is not empty. Column
                // divs are numbered spalte<maxCols>_1 to spalte<maxCols>_<maxCols>.
                document += (hasClass ? "" : "&nbsp") 
                  + "</div>"
                  + "<div id=\"spalte" + maxCols + "_" + (column+2) + "\">" + System.lineSeparator();
            }
        }
        
        String document_fav0, document_fav1, document_fav2;
        int maxCols_fav0, maxCols_fav1, maxCols_fav2;
        // Retrieve the numbers of columns for the three favorites pages.
        maxCols_fav0 = c.getMaxColsFav(0);
        maxCols_fav1 = c.getMaxColsFav(1);
        maxCols_fav2 = c.getMaxColsFav(2);
        
        // The favorites pages are assembled from arrClass, so they have to be built after the
        // overview columns above have been processed.
        document_fav0 = generateFavHTML(aktNews, 0, arrClass, maxCols_fav0);
        document_fav1 = generateFavHTML(aktNews, 1, arrClass, maxCols_fav1);
        document_fav2 = generateFavHTML(aktNews, 2, arrClass, maxCols_fav2);

        generateOverviewReport(maxCols, document, overviewName);

        // create the favorites page(s) with the new layout
        generateOverviewReport(maxCols_fav0, document_fav0, favoriteName);
        generateOverviewReport(maxCols_fav0, document_fav1, favorite2Name);
        generateOverviewReport(maxCols_fav0, document_fav2, favorite3Name);
    }
// </editor-fold>
    
// <editor-fold defaultstate="collapsed" desc="String generateFavHTML(String aktNews, int favoriteNo, String[] arrClass, int maxCols_fav)">
    private String generateFavHTML(String aktNews, int favoriteNo, String[] arrClass, int maxCols_fav) {
        Competition c = TrialLiveWKB.competition;
        
        // title
        String favDocument = "<h1 class=\"alleKlassen\">" + escapeHtml(c.getName()) + " - "
                           + escapeHtml(favoriteNo == 0 ? c.getFavTitle1() : (favoriteNo == 1 ? c.getFavTitle2() : c.getFavTitle3()))
                           + "</h1>" + System.lineSeparator() 
                           + aktNews;
        // main table
        favDocument += "<div id=\"spalte" + maxCols_fav + "_1\">" + System.lineSeparator();

        int[][] favCls = c.getFavLayout(favoriteNo);
        for (int column = 0; column < maxCols_fav; column++) {
            boolean hasClass = false;
            
            for (int row = 0; row < Competition.MAX_CLASSES; row++) {
                if(favCls[row][column] > 0) { // class in this row?
                    CompetitionClass cClass = c.getCompetitionClass(favCls[row][column]);
                    if (cClass == null || arrClass[cClass.getId()-1] == null)
                        continue;
                    hasClass = true;
                    // Reuses the table built by generateReport for the same class id, so this
                    // method must only run after the overview loop has filled arrClass. The
                    // placeholder is recoloured here with the class's colour, just as in the
                    // overview.
                    favDocument = (favDocument + arrClass[cClass.getId()-1] + System.lineSeparator()).replace("$CLASSPLACEHOLDER$", cClass.getColor());
                }
            }
            // If a column doesn't contain a class, make sure that at least some contents are in that column.
            // This will prevent that the favorite table is cut off when we get to the next column.
            if (column < maxCols_fav - 1) { // ignore last column
                favDocument += (hasClass ? "" : "&nbsp") 
                             + "</div><div id=\"spalte" + maxCols_fav + "_" +(column+2) + "\">" 
                             + System.lineSeparator();
            }
        }
        return favDocument;
    }
// </editor-fold>
    
// <editor-fold defaultstate="collapsed" desc="private void generateOverviewReport(int maxCols, String document, String fileName)">
    /**
     * Create the HTML document and write it to disk.
     * @param maxCols maximum number of columns in the layout.
     * @param document the page already partially generated.
     * @param fileName the file to which the result will be written.
     */
    private void generateOverviewReport(int maxCols, String document, String fileName) {
        // The refresh meta tag makes the browser reload the page every refreshRate seconds.
        String toWrite = "<!doctype html>" + System.lineSeparator()
             + "<html>" + System.lineSeparator()
             + " \t<head>" + System.lineSeparator()
             + "\t    <meta http-equiv=\"content-Type\" content=\"text/html; charset=UTF-8\">" + System.lineSeparator()
             + "\t\t<meta http-equiv=\"refresh\" content=\"" + refreshRate + "\">" + System.lineSeparator()
             + "\t\t<meta name=\"robots\" content=\"noindex\">" + System.lineSeparator()
             + "\t\t<title>Trial-Live Klassenergebnisse</title>" + System.lineSeparator()
             + "\t\t<link rel=\"stylesheet\" type=\"text/css\" href=\"../../../app/css/triallive.css\">" + System.lineSeparator()
             + "\t\t<link type=\"text/javascript\" href=\"../../../app/js/elapsedTime.js\">" + System.lineSeparator()
             + "\t</head>" + System.lineSeparator()
             + "\t<body class=\"alleKlassen\">";
        // main table and section list start
        toWrite += document 
                 + "</div>" + System.lineSeparator()
                 + "<footer>";

        if (TrialLiveWKB.competition.getName().equals("unlizenziert"))
            toWrite += "<p class=\"alleKlassen\">" + TrialLiveWKB.messages.getString("Competition.unlicensed") + "</p>";
        // Date and copyright
        toWrite += "<p class=\"alleKlassen\">" + TrialLiveUtil.getDate() + " - &#9400;Trial-Live " + TrialLiveWKB.messages.getString("PDFGenerator.by") + " Example-Software</p>"
                 + "</footer>"
                 + "</body>"
                 + "</html>";

        // The file is written as UTF-8 to match the charset in the meta tag, and an existing file
        // is overwritten. A write failure is only logged.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(TrialLiveWKB.htdocsPath + fileName), StandardCharsets.UTF_8))) {
            writer.write(toWrite);
        } catch (IOException e) {
            TrialLiveUtil.logError("Report", "Kann Datei \"" + fileName + "\" nicht schreiben", e);
        }
    }
// </editor-fold>
    
// <editor-fold defaultstate="collapsed" desc="private String getClassTable(ArrayList<Participant> participantList, CompetitionClass cc)">
    /**
     * Create the HTML code for a class.
     * @param participantList ArrayList<Participant> List of participants in the class.
     * @param cc CompetitionClass The class for which the list of participants is to be generated.
     * @return the HTML table for the participants in this class.
     */
    private String getClassTable(ArrayList<Participant> participantList, CompetitionClass cc) {
        // A class without sections yields an empty string, which is still stored and appended like
        // any other table.
        if (cc.getSectionCount() == 0)
            return "";
        
        // In a bike trial the number cells of the Masters and Hobby classes get their own colour.
        boolean masterColor = TrialLiveWKB.competition.isBikeTrial() 
                              && (cc.getName().equals("Masters") || cc.getName().equals("Hobby"));
        
        String document = "<table>" + System.lineSeparator()
                        + "<thead><tr>" + System.lineSeparator();
        String headline;
        String time;
        headline = escapeHtml(cc.getName()) + (cc.getDescription().length() > 0 ? " - " + escapeHtml(cc.getDescription()) : "");
        // if the class has an individual start time, show that before the class name
        if (cc.getStart().length() > 0) {
            // The header cells must span as many columns as a body row has. A body row holds
            // position, number, icon, name, one cell per lap, an optional penalty and the sum.
            // Here 2 + (laps+1) + 3 or 4 equals laps + 6 with a penalty column and laps + 5
            // without.
            document += "<th class=\"$CLASSPLACEHOLDER$ alleKlassen\" colspan=2 style=\"border-right: 0px;text-align:left\">"
                  + escapeHtml(cc.getStart()) + "</th>"
                  + "<th class=\"$CLASSPLACEHOLDER$ alleKlassen\" colspan=" + (cc.getLapCount()+1) + " style=\"border-right: 0px;border-left: 0px;text-align: center\">"
                  + headline
                  + "</th>";
            // With a start time, the time cell hands the start, duration and the value 30 to
            // elapsedTime.js instead of a fixed clock.
            time = "<div><script type=\"text/javascript\" src=\"../../../app/js/elapsedTime.js('" + cc.getStart() + "','" + cc.getDuration() + "',30)\"></script></div>";
        } else {
            // Without a start time the name cell spans laps+2 columns, and the 3 or 4 columns on
            // the right add up to the same width as a body row.
            document += "<th class=\"$CLASSPLACEHOLDER$ alleKlassen\" colspan=" + (cc.getLapCount() + 2) + " style=\"border-right: 0px\">"
                      + headline
                      + "</th>";
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            // Without a start time, the cell shows the time of page generation as HH:mm, refreshed
            // with each regeneration.
            time = sdf.format(new Date());
        }
        if (cc.showTimePenalty)
            document += "<th class=\"$CLASSPLACEHOLDER$ alleKlassen\" colspan=4 style=\"border-left: 0px;text-align: right\">" + time + "</th>";
        else
            document += "<th class=\"$CLASSPLACEHOLDER$ alleKlassen\" colspan=3 style=\"border-left: 0px;text-align: right\">" + time + "</th>";

        document += "</tr>" + System.lineSeparator() 
                  + "</thead>" + System.lineSeparator()
                  + "<tbody>" + System.lineSeparator()
        // headings
                  + "<tr class=\"$CLASSPLACEHOLDER$\">"   // placeholder is replaced by the class colour
                  + "<td class=\"ersteReihe\" title=\"" + TrialLiveWKB.messages.getString("Report.rank") + "\">" + TrialLiveWKB.messages.getString("PDFGenerator.pos") + "</td>"
                  + "<td class=\"ersteReihe\">" + TrialLiveWKB.messages.getString("PDFGenerator.no") + "</td>"
                  + "<td class=\"ersteReihe\">&nbsp;</td>"
                  + "<td class=\"ersteReihe\">" + TrialLiveWKB.messages.getString("UIParticipants.name") + "</td>";
        for (int runde = 1; runde <= cc.getLapCount(); runde++)
          document += "<td class=\"ersteReihe\">" + TrialLiveWKB.messages.getString("PDFGenerator.lapShort") + runde + "</td>";
        if (cc.showTimePenalty)
          document += "<td class=\"ersteReihe\" title=\"" + TrialLiveWKB.messages.getString("Report.zp") + "\">" + TrialLiveWKB.messages.getString("PDFGenerator.penShort") + "</td>";
        document += "<td class=\"ersteReihe\" title=\"" + TrialLiveWKB.messages.getString("Report.total") + "\">" + TrialLiveWKB.messages.getString("PDFGenerator.sum") + "</td>" 
                  + "</tr>" + System.lineSeparator();
        int rank = 1;
        int oldRank = -1;
        // fill table rows
        if (participantList.size() > 0) {
            if (participantList.size() == 1) {
                // A single rider is ranked 1 and is never marked for a tie-break.
                if (participantList.get(0) != null)
                    document += getUserRow(participantList.get(0), rank, cc, false, masterColor);
            } else {
                // Go through the whole list and check if the currently processed 
                // rider has the same result as the predecessor.
                // If so, both riders are marked for a tie-break.
                Participant pOld = participantList.get(0);
                Participant pNew = null; // new participants
                boolean stechen = false; // tie-break needed
                for (int i = 1; i < participantList.size(); i++) {
                    oldRank = rank;
                    pNew = participantList.get(i);

                    // Ranks follow the standard competition scheme. Equal results share a rank,
                    // and the next different result gets its list position, so results A, B (tied)
                    // and C give ranks 1, 1, 3.
                    boolean gleich = (pNew.compareTo(pOld) == 0);
                    if (!gleich) {
                        // The row written is always pOld, one step behind. If pOld tied with its
                        // predecessor, stechen still holds that earlier verdict here and is only
                        // reset afterwards, so both riders of a tie are marked.
                        document += getUserRow(pOld, rank, cc, stechen, masterColor);
                        stechen = false;
                        rank = i + 1;
                    } else {    // equal result: tie-break if the rider has already ridden a lap
                        // A tie is flagged for a tie-break only when the rider has ridden at least
                        // one lap. Equal results before the first lap are not marked.
                        stechen = (rank == oldRank && pNew.getResults().getLapsGone() > 0);
                        document += getUserRow(pOld, rank, cc, stechen, masterColor);
                    }
                    pOld = pNew;
                }
                // display the last rider in the rankings
                stechen = (rank == oldRank && pNew.getResults().getLapsGone() > 0);
                document += getUserRow(pNew, rank, cc, stechen, masterColor);
            }
        }
        document += "</tbody>" + System.lineSeparator() + "</table>";

        return document;
    }
// </editor-fold>
    
// <editor-fold defaultstate="collapsed" desc="private String getUserRow(Participant p, int rank, CompetitionClass cc, boolean stechen, boolean masterColor)">
    /**
     * Create the HTML code of a competitor row in a competitors list.
     * @param p the participant whose row is to be printed.
     * @param rank the rank in the class.
     * @param cc the competition class.
     * @param stechen if true, mark the row for a tie-break.
     * @param masterColor if true, the number cell gets the colour returned by the class for this number.
     * @return the UserRow. 
     */
    private String getUserRow(Participant p, int rank, CompetitionClass cc, boolean stechen, boolean masterColor) {
        String row;
        String piloteNo;
        String flagge = "";
        String txtRank = "";
        String runde;
        String zp = "";
        String sum = "&nbsp;";
        String rowClass = "<tr class=\"$CLASSPLACEHOLDER$\">";
        
        // print position in the class ranking
        if(p.getResults().getOutReason() == OutReason.NONE) {
            if(stechen)
                txtRank = " class=\"stechen\"";
            if (p.getResults().getLapsGone() > 0)
                row = rowClass + "<td" + txtRank + ">" +rank + "</td>";
            else
                row = rowClass + "<td>&nbsp;</td>";
        } else
            row = rowClass + "<td title=\"" + p.getResults().getOutReason().getLongString() + "\"> " 
                      + p.getResults().getOutReason().getShortString() + "</td>";
        // print pilot number
        int no = p.getNumber();
        // Numbers above 10000 are shown reduced by 10000 and followed by an asterisk, so 10023
        // appears as "23*". The colour lookup below also uses the reduced number.
        if (no > 10000)
            no -= 10000;
        // The number cell reuses the tie-break class. With masterColor the two are merged into one
        // attribute, giving class="stechen <colour>" or class="<colour>".
        String noClass = txtRank;
        if (masterColor) {
            if (txtRank.length() == 0)
                noClass = " class=\"";
            else
                noClass = " class=\"stechen ";
            noClass += cc.getMasterColor(no) + "\"";
        }
        piloteNo = row + "<td" + noClass + ">" + no + (p.getNumber() > 10000 ? "*" : "") + "</td>"; 
        
        // Use the icon of the first scoring with an icon in which the rider is rated,
        // or a flag for regions starting with "i" or "m".
        String tmp = "";
        // Regions starting with "i" or "m" show the rider's nationality flag. All other regions
        // show the icon of the first scoring that has an icon and in which the rider is rated.
        // Scorings are rated with 1-based numbers, hence i + 1.
        if (!(TrialLiveWKB.competition.getRegion().startsWith("i") || TrialLiveWKB.competition.getRegion().startsWith("m"))) {
            for (int i = 0; i < TrialLiveWKB.competition.getScorings().size(); i++)
                if (TrialLiveWKB.competition.getScoring(i) != null && TrialLiveWKB.competition.getScoring(i).getIcon() != null 
                  && TrialLiveWKB.competition.getScoring(i).getIcon().length() > 0)
                    if (p.isRatedIn(i + 1)) {
                        tmp = TrialLiveUtil.getIcon(TrialLiveWKB.competition.getScoring(i).getIcon(), TrialLiveWKB.language);
                        break; // with the icon of the first found scoring
                    }            
        } else { // Icons are flags
            tmp = "<img class=\"j\" src=\"../../../app/img/flags/" + TrialLiveUtil.getFlagFile(p.getNationality()) + "\">";
        }
        // Riders under 18 without another icon get the U18 icon.
        if (p.isUnder18() && tmp.length() == 0 && TrialLiveWKB.competition.getU18Icon().length() > 0) 
            tmp = TrialLiveUtil.getIcon(TrialLiveWKB.competition.getU18Icon(), TrialLiveWKB.language);
        // An empty cell gets a non-breaking space so the cell keeps its height.
        if (tmp.length() == 0)
            tmp = "&nbsp;";  
        flagge = piloteNo + "<td" + txtRank + ">" + tmp.trim() + "</td>"; 
        
        // print the name
        runde = flagge + "<td" + txtRank + ">" + escapeHtml(p.getName()) + "</td>";
        
        // print rounds
        boolean gefahren = false;
        for (int i = 0; i < cc.getLapCount(); i++)
            if (p.getResults().getPoints()[i + 1] != -1) {
                gefahren = true;
                runde += "<td" + txtRank + ">" + p.getResults().getPoints()[i + 1] + "</td>";
            } else 
                runde += "<td" + txtRank + ">&nbsp;</td>";
        // print time penalty
        if (cc.showTimePenalty) {
            String timePenalty = "&nbsp;";
            // The 0.005 threshold treats tiny float remainders as no penalty. Whole values print
            // without a decimal point, so 3.0 prints as "3" and 2.5 prints as "2.5". In a bike
            // trial the value gets a leading "-".
            if(p.getResults().getTotalPenalty() > 0.005f) {
                // if only full time penalties are possible, decimal point is not required
                // if Competiton.isBikeTrial(), then the time penalty is output with a "-" in front
                timePenalty = (TrialLiveWKB.competition.isBikeTrial() ? "-" : "") 
                  + (((p.getResults().getTotalPenalty()*10) % 10) > 0 ? 
                    Float.toString(p.getResults().getTotalPenalty()) : Integer.toString((int)p.getResults().getTotalPenalty()));
              }
            runde += "<td class=\"inRunde\">" + timePenalty + "</td>";
        }
        
        // print total (or DNF, etc.).
        if(p.getResults().getOutReason() == OutReason.NONE) {
            if (gefahren && p.getResults().getPoints()[0] != -1) { // only if a lap was ridden and a total exists
                // Uses the same formatting as the penalty. A total of 12.0 prints as "12" and 12.5
                // as "12.5". It is shown only when a lap was ridden and a total exists, otherwise
                // the cell stays a non-breaking space.
                sum = ((p.getResults().getTotalPoints()*10) % 10) > 0 ? 
                  Float.toString(p.getResults().getTotalPoints()) : Integer.toString((int) p.getResults().getTotalPoints());
              }
            zp = runde + "<td" + txtRank + ">" + sum + "</td>"; 
        } else {
            // The rider is out: the total is shown in the "inRunde" style.
            if (p.getResults().getPoints()[0] != -1) {
                sum = ((p.getResults().getTotalPoints()*10) % 10) > 0 ? 
                  Float.toString(p.getResults().getTotalPoints()) : Integer.toString((int) p.getResults().getTotalPoints());
            } else {
                // there is a OutReason but no total yet
                sum = "&nbsp;";
            }
            // A rider who is out still shows a total if one exists, but in the "inRunde" style
            // instead of the tie-break style.
            zp = runde + "<td class=\"inRunde\">" + sum + "</td>"; 
        }
        // Close the table row.
        return zp + "</tr>" + System.lineSeparator(); 
    }
// </editor-fold>
    
    /**
     * Encode text for output as HTML content.
     * @param s the text.
     * @return the encoded text, or null if s is null.
     */
    private static String escapeHtml(String s) {
        // Null is passed through as null. Each character is handled once, so an "&" that has been
        // produced is never escaped a second time.
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
