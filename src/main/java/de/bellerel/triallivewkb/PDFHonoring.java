/*
 * Builds an A4 portrait honours list PDF for the selected competition classes on top of the FPDF
 * library. The constructor loads fonts, picks the message bundle and logo folder, builds the title
 * and calls initialize to set metadata and add the first page. createDocument then walks the class
 * ids, printing a table head and one row per participant for each class, and hands off to
 * createPDF, which writes and opens the file. Header and Footer are callbacks the library runs on
 * each page. The pdf field refers to this same object, so pdf calls and direct calls share one
 * document state.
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
import java.util.Locale;
import java.util.ResourceBundle;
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

class PDFHonoring extends FPDF {
	PDFHonoring pdf;
	private static final Borders allBorders = new Borders(true,true,true,true);
	private static final Borders noBorders = new Borders(false,false,false,false);
	private static final Borders bottomBorders = new Borders(false,false,false,true);
	private static final boolean noFill = false;
	private static final boolean fill = true;
	private String font;
	/**
	 * Body font size and row height; the constructor's scale factor 2.8346457 is points per
	 * millimetre, so lengths throughout are in millimetres.
	 */
	private float fs = 11, h1 = 7.5f;
	private Set<FontStyle> bold;
	/**
	 * A4 size and page margin in millimetres; Header, Footer and createDocument compute all
	 * positions from these.
	 */
	private final int a4h = 297, a4w = 210, margin = 12;
	private Competition competition;
	private int thisYear;
	private String keyword;
	private String logoDir;
	private String title;
	private ArrayList<Integer> cids;
	private Boolean separate;
	private int scoringId;
	private ResourceBundle messages;
	/**
	 * Appended to the output file name when another language is chosen, so both language versions
	 * can exist side by side.
	 */
	private String postfixLang = "";	// für alternative Sprache
	
	PDFHonoring(ArrayList<Integer> cids, Boolean separate, int scoringId, String[] langRegion){
		super(Orientation.PORTRAIT, 2.8346457f,Format.A4);
		font = "DejaVuSans";
		setFontPath(TrialLiveWKB.appDir+"/fonts/");
		addFont(font, "", "DejaVuSans.ttf",true);
		addFont(font, "B", "DejaVuSans-Bold.ttf",true);
		
		competition = TrialLiveWKB.competition;
		// The first entry is the language code and the second the region. Matching the app
		// language reuses its bundle; otherwise the TLWKB bundle for that locale is loaded and the
		// file name gets a language suffix.
		if (langRegion[0].equals(TrialLiveWKB.language)){
			messages = TrialLiveWKB.messages;
		}
		else {
			// für alternative Sprache
			messages = ResourceBundle.getBundle("TLWKB", new Locale.Builder().setLanguage(langRegion[0]).setRegion(langRegion[1]).build());
			postfixLang = "_"+langRegion[0];
		}
		// gegebenenfalls Ort vor Base setzen
		logoDir = (new File(TrialLiveWKB.competitionPath+File.separator+competition.getDirName()+File.separator+"img")).exists() ?
				TrialLiveWKB.competitionPath+File.separator+competition.getDirName()+File.separator+"img"+File.separator :
				TrialLiveWKB.baseDir+File.separator+"img"+File.separator;
		thisYear = Calendar.getInstance().get(Calendar.YEAR);
		keyword = "";
		// The keyword stays empty for competition types other than bt, mt and et.
		if (competition.getType().equals("bt")){
			keyword = messages.getString("CompetitionDialog.bt");
		}
		else if (competition.getType().equals("mt")){
			keyword = messages.getString("CompetitionDialog.mt");
		}
		else if (competition.getType().equals("et")){
			keyword = messages.getString("CompetitionDialog.et");
		}
		// DAY_SCORES selects the day label; any other id is used as an index into the
		// competition's scorings list to fetch its title.
		title = messages.getString("UIReporting.honoring")
				+" - "+(scoringId == Scoring.DAY_SCORES ? messages.getString("UIReporting.day") : TrialLiveWKB.competition.getScorings().get(scoringId).getTitle())
				+" - "+competition.getDate();

		bold = new HashSet<FontStyle>();
		bold.add(FontStyle.BOLD);
		
		separate = separate;
		this.cids = cids;
		this.scoringId = scoringId;
		pdf = this;
		
		// Must come last: it uses the title and keyword set above and adds the first page, which
		// makes FPDF draw the header.
		initialize();
	}	
	
	@Override
	public void Header() {
		// Centred text spans 198 - 12 - 24 = 162 mm, starting one margin in from the left margin.
		// The rule sits 13 mm below the top margin at y 25, and the body starts 5 mm lower at y
		// 30.
		float x0 = margin, x1 = a4w - margin;
		int y0 = margin;
		float w0 = x1-x0-2*margin;
		
		try{
			setFont(font, bold, 12);
			setX(x0+margin);
			MultiCell(w0, 5, competition.getName(), noBorders, Alignment.CENTER, noFill);
			
			setFont(font, null, 10);
			setX(x0+margin);
			Cell(w0, 5,title, noBorders, Position.NEXTLINE, Alignment.CENTER, noFill,0);
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFHonoring","Fehler",e);
		}			
		
		setDrawColor(0, 0, 0);
		setLineWidth(0.2f);
		Line(new Coordinate(x0,y0+13), new Coordinate(x1,y0+13));
		
		setY(y0+13+5);
	}

	@Override
	public void Footer() {
		int footerHeight = 20;
		int x1 = a4w - margin;
		int y0 = a4h - footerHeight;
		int w0 = 45;
		
		float fs2 = fs * 0.9f;
		float fs3 = fs * 0.7f;
		int centerAxes = 105;	
		// Space left for the sponsor image between the two 45 mm text columns: 210 - 2*(45+12) =
		// 96 mm.
		float w = a4w-2*(w0+margin);

		// Logo
		String filename = logoDir+"sponsors.png";
		try {
			try {
				File file = new File(filename);
				if(file.exists()){
					BufferedImage image = ImageIO.read(file);
					int iw = image.getWidth(), ih = image.getHeight();
					float h = ih;			
					
					// Scales the pixel height as if the image were shrunk to that width, then caps
					// the height at 16 mm and narrows w by the same ratio. For example, a 200x50
					// image gives h = 24, then w = 96*16/24 = 64 and h = 16, centred on x 105.
					if (iw > w){
						// behaltenes Seitenverhältnis
						h = h * w / iw;
					}
					if (h > footerHeight-4){
						// behaltenes Seitenverhältnis
						w = w * (footerHeight - 4) / h;		// höchst mögliches Bild mit Abstand 2
						h = footerHeight - 4;
					}
					
					Image(filename,new Coordinate(centerAxes-w/2f,y0+(footerHeight-4-h)/2f),w,h,ImageType.PNG,0);
				}
			} catch (Exception e) {
				TrialLiveUtil.logError("PDFHonoring","Fehler beim Laden des Bildes "+filename,e);
			}	
			
			// A negative y counts from the page bottom, so the text lines start at y 280, just
			// below the rule at y 277.
			setY(-17);
			setDrawColor(0, 0, 0);
			setLineWidth(0.2f);
			Line(new Coordinate(margin,y0), new Coordinate(x1,y0));

			setFont(font, bold, fs2);
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(messages.getString("PDFGenerator.dateFormat"));
			String datestr = sdf.format(date);
			// Width of the right-hand cell, running from the end of the left column to the right
			// edge: 198 - 45 - 12 = 141 mm.
			int w2 = (x1-w0-margin);
			setFont(font, null, fs3);
			Cell(w0, 5,"© Trial-Live "+messages.getString("PDFGenerator.by")+" Beispielwerk",noBorders, Position.RIGHTOF, Alignment.LEFT, noFill,0);
			Cell(w2, 5,datestr+", "+messages.getString("PDFGenerator.page")+" "+pageNo(), noBorders, Position.NEXTLINE, Alignment.RIGHT, noFill,0);
			setFont(font, null, fs2);
			// Shows the club when one is set, otherwise the location.
			Cell(w0, 5,TrialLiveWKB.competition.getClub().length()>0?TrialLiveWKB.competition.getClub():TrialLiveWKB.competition.getLocation(), noBorders, Position.RIGHTOF, Alignment.LEFT, noFill,0);		
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFHonoring","Fehler",e);
		}
	}

	/**
	 * Prints the class name with its participant count, then a grey header row whose widths and
	 * order match the data rows in createDocument: rank, number, spacer, name, points, spacer,
	 * club. The fs parameter holds the narrow width at 0 and the wide one at 1, while this.fs is
	 * the font size. The closing block restores black lines, white fill, thin lines and the
	 * regular font that the rows rely on.
	 */
	void printTableHead(float[] fs, String className, int nbrParticipants) throws IOException {
		
		pdf.setTextColor(0, 0, 0);
		pdf.setDrawColor(0, 0, 0);
		pdf.setFont(font, bold, this.fs);
		pdf.Cell(fs[1], h1, className, noBorders, Position.RIGHTOF, Alignment.LEFT, noFill,0);
		pdf.setFont(font, null, this.fs);
		pdf.Cell(fs[1], h1, messages.getString("PDFGenerator.stats2")+" "+nbrParticipants, noBorders, Position.NEXTLINE, Alignment.LEFT, noFill,0);
		
		pdf.setDrawColor(0xdc);
		pdf.setFont(font, bold, this.fs*0.7f);
		pdf.setTextColor(0);
		pdf.setFillColor(0xdc);
		pdf.setLineWidth(0.5f);
		final float headH = 5;
		pdf.Cell(fs[0], headH, messages.getString("UIScoring.rank"), allBorders, Position.RIGHTOF, Alignment.CENTER, fill,0);
		pdf.Cell(fs[0], headH, messages.getString("PDFGenerator.no"), allBorders, Position.RIGHTOF, Alignment.CENTER, fill,0);
		pdf.Cell(5, headH, "", allBorders, Position.RIGHTOF, Alignment.LEFT, fill,0);
		pdf.Cell(fs[1], headH, messages.getString("CCDialog.name"), allBorders, Position.RIGHTOF, Alignment.LEFT, fill,0);
		pdf.Cell(fs[0], headH, messages.getString("PDFGenerator.points"), allBorders, Position.RIGHTOF, Alignment.RIGHT, fill,0);
		pdf.Cell(5, headH, "", allBorders, Position.RIGHTOF, Alignment.RIGHT, fill,0);
		// The referrer part is left out when the region code starts with r, the same rule the club
		// column of each row follows.
		final String club = 
				messages.getString("PDialog.club")
				+(TrialLiveWKB.competition.getRegion().startsWith("r") ? "" : "/"+messages.getString("PDialog.referrer"));
		pdf.Cell(fs[1], headH, club, allBorders, Position.NEXTLINE, Alignment.LEFT, fill,0);

		pdf.setDrawColor(0);
		pdf.setTextColor(0);
		pdf.setFillColor(255);
		pdf.setLineWidth(0.1f);
		pdf.setFont(font, null, this.fs);
	}	
	
	void initialize(){
		pdf.setTitle(title);
		pdf.setAuthor("Trial-Live");
		pdf.setSubject(title);
		pdf.setKeywords(title+", Trial-Live, Beispielwerk, "+keyword+", "+thisYear);
		// Breaks pages 20 mm above the bottom, matching the footer height.
		pdf.setAutoPageBreak(true, 20);
		pdf.setCreator("Trial-Live, Beispielwerk");
		pdf.setLeftMargin(margin);
		pdf.setRightMargin(margin);
		try{
			pdf.addPage(Orientation.PORTRAIT);
		} catch (Exception e) {
			TrialLiveUtil.logError("PDFHonoring","Fehler beim Anlegen einer neuen Seite",e);
		}
	}

	String createDocument(JFrame frame) throws IOException{
		int maxTableLen = 35;		// lieber eine Klasse auf gleiche Seite wie rauf als runter
		float width0 = 186;			// Seitenbreite abzüglich linkem und rechtem Rand
		float w0big = 20f;			// Rang und Klasse
		float w0middle = 90f;		// Name und Club
		// Scales the nominal widths by 186/250 = 0.744, giving 14.88 mm for narrow and 66.96 mm
		// for wide columns; the two 5 mm spacers are not scaled.
		float factor = width0/(3*w0big+2*w0middle+10);
		w0big *= factor;
		w0middle *= factor;
		float[] fs = new float[] {w0big,w0middle};
		
		int sumLen = 0;
		for (int c=0; c<cids.size(); c++){
			CompetitionClass compClass = TrialLiveWKB.competition.getCompetitionClass(cids.get(c));
			// Classes whose short name starts with F- are skipped here, because they are merged
			// below into their matching class.
			if (compClass.getShortName().startsWith("F-")){
				// nicht die Hobbiefahrer
				continue;
			}
			ArrayList<Participant> participantsSorted = new ArrayList<Participant>();
		
			if (TrialLiveWKB.competition.isBikeTrial() && compClass.getName().equals("Masters")){
				// The scoring index plus one, so 99 yields 100.
				participantsSorted = compClass.getValidMastersSorted(scoringId+1);
			}
			else if (TrialLiveWKB.competition.getChampionship().equals("sc") && TrialLiveWKB.competition.isBikeTrial() && compClass.getName().equals("Hobby")){
					participantsSorted = compClass.getValidHobbiestSorted(scoringId+1);
			}
			else {
				participantsSorted = compClass.getValidParticipantsSorted(scoringId+1);
			}
			// Looks up the matching F- class; -1 means there is none, and the sorted list stays as
			// it is.
			int h = TrialLiveWKB.competition.getCCManager().getCategoryByShortname("F-"+compClass.getShortName());
			ArrayList<Participant> hobbies = new ArrayList<Participant>();
			if (h > -1){
				hobbies = TrialLiveWKB.competition.getCCManager().getCompetitionClass(h).getValidParticipantsSorted(scoringId+1);
				// meine Masters und Hobbies übertragen
				ArrayList<Participant> hm = new ArrayList<Participant>();
				// hm first receives all valid F- participants. Since hm.size() then equals
				// hobbies.size(), the second loop copies participantsSorted only from that index
				// on.
				for (int i=hm.size(); i<hobbies.size(); i++){
					hm.add(hobbies.get(i));		// Hobbies sind echt nach vorne 
				}
				for (int i=hm.size(); i<participantsSorted.size(); i++){
					hm.add(participantsSorted.get(i));
				}
				participantsSorted = hm;
			}
			
			// A class with no valid participants prints nothing and leaves sumLen unchanged.
			if (participantsSorted.size() == 0){
				continue;
			}
			// Each class counts as its rows plus 3 heading lines, capped at 35. When the running
			// total passes 35, a new page starts before the table: classes of 10 and 25 give 13,
			// then 41, so the second starts a page with sumLen 28. The last class id never
			// triggers this check.
			sumLen += Math.min(maxTableLen,3+participantsSorted.size());	
			if (c < cids.size()-1){
				if (sumLen > maxTableLen){
					sumLen = 3+participantsSorted.size();
					pdf.addPage();
				}
			}
			
			printTableHead(fs, compClass.getName(), participantsSorted.size());

			// Rows print from the last index down. With F- participants, the finalists label is
			// written just before index hobbies.size()-1, between the two groups. Past y 272, a
			// new page repeats the table head.
			for (int r=participantsSorted.size()-1; r>=0; r--){
				Participant participant = participantsSorted.get(r);
				if (pdf.getY() > 272){
					sumLen -= Math.min(maxTableLen,r+1);
					pdf.addPage();
					printTableHead(fs, compClass.getName(), participantsSorted.size());
				}
				if (r == hobbies.size()-1){
					pdf.Cell(2*w0big, h1, messages.getString("UIEntry.finalists"), bottomBorders, Position.NEXTLINE, Alignment.LEFT, noFill,0);
				}
				if (participant.getResults().getOutReason() == OutReason.NONE ){
					// A corrected rank above zero overrides the computed one.
					int rank = participant.getResults().getCorrectedRank() > 0 ? participant.getResults().getCorrectedRank() : participant.getResults().getRank();
					pdf.setFont(font, bold, this.fs);
					pdf.Cell(w0big, h1, ""+rank, bottomBorders, Position.RIGHTOF, Alignment.CENTER, noFill,0);
				}
				else {
					pdf.Cell(w0big, h1, participant.getResults().getOutReason().getShortString(), bottomBorders, Position.RIGHTOF, Alignment.CENTER, noFill,0);
				}
				pdf.setFont(font, null, this.fs);
				int startNbr = participant.getNumber();
				// Numbers above 10000 are shown without the offset, so 10023 prints as 23.
				if (startNbr > 10000){
					startNbr -= 10000;
				}
				String startNbrStr = ""+startNbr;
				pdf.Cell(w0big, h1, startNbrStr, bottomBorders, Position.RIGHTOF, Alignment.CENTER, noFill,0);
				pdf.Cell(5, h1, "", bottomBorders, Position.RIGHTOF, Alignment.RIGHT, noFill,0);
				pdf.Cell(w0middle, h1, participant.getName(),  bottomBorders, Position.RIGHTOF, Alignment.LEFT,noFill,0);
				String pointsStr = "";
				// Whole totals print without a decimal (12.0 as 12) and zero as an empty cell.
				// Other totals are formatted with one decimal, and a locale comma is replaced by a
				// dot, so 12.5 prints as 12.5.
				if (participant.getResults().getTotalPoints()*10%10 == 0 ){
					int tot = Math.round(participant.getResults().getTotalPoints());
					pointsStr = tot==0 ? "" : tot+"";
				}
				else {
					pointsStr = String.format("%.1f", participant.getResults().getTotalPoints()).replace(",", ".");
				}
				pdf.Cell(w0big, h1, pointsStr, bottomBorders, Position.RIGHTOF, Alignment.RIGHT, noFill,0);
				pdf.Cell(5, h1, "", bottomBorders, Position.RIGHTOF, Alignment.RIGHT, noFill,0);
				String club = participant.getClub() 
						+ (!TrialLiveWKB.competition.getRegion().startsWith("r") && participant.getStartsFor().length() != 0 ? "/"+participant.getStartsFor() : "");
				int mlen = 30;
				// A longer club keeps its first 29 characters plus an ellipsis.
				if (club.length() > mlen){
					club = club.substring(0, mlen-1)+"...";
				}
				pdf.Cell(w0middle, h1, club,  bottomBorders, Position.NEXTLINE, Alignment.LEFT, noFill,0);
			}		
			// A blank row separates classes, but none follows the last id.
			if (c < cids.size()-1){
				// zusätzliche Lücke
				pdf.Ln(h1);
			}
		}
		return createPDF(frame);
	}
	
	/**
	 * The file name joins the report path, the first six characters of tlName (which must be at
	 * least that long), the localized honours word, the scoring title unless day scores are used,
	 * and the language suffix. Declining the overwrite prompt returns the writeInfo message
	 * without writing; otherwise the file name is returned whether or not the write succeeds.
	 */
	private String createPDF(JFrame frame){
		// UIReporting.honoring    Ehrungen
		String filename = TrialLiveWKB.reportPath+File.separator+TrialLiveWKB.tlName.substring(0,6)+"_"+messages.getString("UIReporting.honoring")
						+(scoringId == Scoring.DAY_SCORES ? "" : "_"+TrialLiveWKB.competition.getScorings().get(scoringId).getTitle())+postfixLang+".pdf";
		File file = new File(filename);
		if (file.exists()){
			if (JOptionPane.showConfirmDialog(frame,
					String.format(messages.getString("PDFGenerator.err1"), filename), 
					TrialLiveWKB.appTitle, 
					JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION){
				return messages.getString("PDFStartTimes.writeInfo");
			}
		}	
		try {
			pdf.output(file);
			// anzeigen; ohne PDF-Betrachter nur ein Hinweis, die Liste ist geschrieben
			try {
				Desktop.getDesktop().open(file);
			} catch (IOException | UnsupportedOperationException e) {
				JOptionPane.showMessageDialog(frame, messages.getString("UIArbiter.noReader"), TrialLiveWKB.appTitle, JOptionPane.ERROR_MESSAGE);
				TrialLiveUtil.logError("PDFHonoring", "Fehler beim Öffnen von " + filename, e);
			}
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(frame,String.format(messages.getString("PDFGenerator.err2"),filename),TrialLiveWKB.appTitle,JOptionPane.ERROR_MESSAGE);
			TrialLiveUtil.logError("PDFHonoring","Fehler beim Öffnen von "+filename,e);
			return filename;
		}
		return filename;
	}
	
}
