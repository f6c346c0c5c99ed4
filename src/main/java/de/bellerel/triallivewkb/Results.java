/*
 * Keeps one participant's section scores, finish times and penalties for a competition class, and
 * pushes every change to the database, the report and, when online, the server script drv.php.
 * Scores arrive per lap in one of three ways: parsed from comma-separated strings, set one lap at
 * a time, or merged in bulk. Each path then rebuilds the lap and total points with calcPoints.
 * Finish times are converted to seconds and compared with the class's allowed time to give time
 * penalties. Penalties, out reasons and corrected ranks each re-rank the class through cc.setRanks
 * before being saved and sent. The class reference cc is looked up in the constructor and can be
 * replaced later by setCC or initValues.
 */
package de.bellerel.triallivewkb;

import java.util.ArrayList;
import java.util.HashMap;

public class Results {
	/**
	 * The participant whose number, id and start time are used in every save, post and time
	 * calculation.
	 */
	private Participant p;
	/**
	 * Seconds from start to the actual finish; 0 when no start or finish is known.
	 */
	private int timeNeeded;
	private int timeNeededL1;
	/**
	 * Target finish time in h:mm:ss built by setFinishTimes; the actual finish times are kept in
	 * timeFinished and timeFinishedL1.
	 */
	private String finishTime;
	private String finishTimeL1;
	private String timeFinished;
	private String timeFinishedL1;
	private int rank;
	private int correctedRank;
	private boolean playoffRequired;
	private int lapsGone;
	/**
	 * Ten scoring slots written by index through setScoring.
	 */
	private float[] scoringPoints;
	private float totalPoints;
	/**
	 * One array per lap, indexed by section id; -1 marks a section without a score or not used in
	 * the class.
	 */
	private ArrayList<int[]> sectionResults;
	/**
	 * Index 0 holds the sum over all laps and index n holds lap n; -1 marks laps not yet gone, or
	 * nothing calculated yet.
	 */
	private int[] points;
	/**
	 * How often each score occurred, filled by calcPoints; in bike trial the index is the score
	 * divided by 10.
	 */
	private int[] sectionResultCounts;
	private float timePenalty;
	private float timePenaltyL1;
	private float penalty;
	private boolean inTime;
	private boolean inTimeL1;
	private OutReason outReason;
	private CompetitionClass cc;
	
	public Results(Participant p) {
		this.p = p;
		// cc may stay null here; many methods below check it before use.
		cc = TrialLiveWKB.competition.getCompetitionClass(p.getCompetitionClass());
		finishTime = "";
		finishTimeL1 = "";
		
		initializeResultData();
	}
	
	void initializeResultData() {
		rank = 0;
		// Ten zeros, matching the indexes setScoring may write.
		scoringPoints = new float[] {0,0,0,0,0,0,0,0,0,0};
		correctedRank = 0;
		playoffRequired = false;
		lapsGone = 0;
		sectionResults = new ArrayList<int[]>();
		timePenaltyL1 = 0;
		timePenalty = 0;
		penalty = 0;
		totalPoints = 0;
		outReason = OutReason.NONE;
		timeFinished = "";
		timeFinishedL1 = "";
		timeNeeded = 0;
		timeNeededL1 = 0;
		// One slot more than MAX_LAPS because slot 0 is the all-lap total.
		points = new int[Competition.MAX_LAPS + 1];
		for (int i = 0; i < Competition.MAX_LAPS + 1; i++) {
            points[i] = -1;
        }
		sectionResultCounts = new int[Competition.MAX_FAULTS_OR_GATES];
		for (int i = 0; i < Competition.MAX_FAULTS_OR_GATES; i++)
		    sectionResultCounts[i] = 0;
		inTime = false;
		inTimeL1 = false;
	}

	/**
	 * Loads stored values without recalculating, saving or posting anything; the lap-1 penalty and
	 * lap-1 finish time are dropped unless lap-1 penalties are enabled.
	 */
	void updateResults(int correctedRank, int outReason, float zpenalty, float lap1penalty, float tpenalty, 
			String timeFinishedLap1, String timeFin, int tneeded) {
		this.correctedRank = correctedRank;
		if (correctedRank > 0)
			System.out.println(p.getNumber() + " Rank: " + correctedRank);
		this.timePenaltyL1 = TrialLiveWKB.lap1Penalty ? lap1penalty : 0.0f;
		this.timePenalty = tpenalty;
		this.penalty = zpenalty;
		this.outReason = OutReason.valueOf(outReason);
		this.timeNeeded = tneeded;
		this.timeFinishedL1 = TrialLiveWKB.lap1Penalty ? timeFinishedLap1 : "";
		this.timeFinished = timeFin;
	}
	
	public int getRank() {
		return rank;
	}

	void setRank(int rank) {
		this.rank = rank;
	}
	
	public int[] getPoints() {
		return points;
	}
	
	int[] getCounts() {
		return sectionResultCounts;
	}
	
	public int[] getSectionResults(int lap) {
		// A lap beyond the recorded laps or the class lap count yields a fresh array of
		// MAX_SECTIONS entries, all -1. For example, with two laps recorded, lap index 2 gives
		// such an array.
		if (lap > Math.min(sectionResults.size(), cc.getLapCount()) - 1) {
		    int[] results = new int[Competition.MAX_SECTIONS];
		    for (int i = 0; i < Competition.MAX_SECTIONS; i++)
		        results[i] = -1;
		    return results;
		}
		else
			return sectionResults.get(lap);
	}
	
	public ArrayList<int[]> getSectionResults() {
		return sectionResults;
	}
	
	public float getTimePenalty(boolean first) {
	    // A stored lap-1 penalty is reported as 0 while lap-1 penalties are switched off.
	    if (first && !TrialLiveWKB.lap1Penalty)
	        return 0.0f;
		return first ? timePenaltyL1 : timePenalty;
	}

	public float getTotalTimePenalty() {
		return (TrialLiveWKB.lap1Penalty ? timePenaltyL1 : 0) + timePenalty;
	}

	public float getPenalty() {
		return penalty;
	}

	void setPenalty(float penalty) {
		this.penalty = penalty;
		// In bike trial a penalty subtracts from the total; otherwise it adds to it. For example,
		// penalty 5 and points[0] 12 give 7 in bike trial and 17 otherwise.
		totalPoints = getTotalPenalty() * (TrialLiveWKB.competition.isBikeTrial() ? -1 : 1);
		// -1 means no points have been calculated yet, so only the penalty counts.
		if (points[0] != -1)
		    totalPoints += points[0];
		if (cc != null)
		    cc.setRanks();
		// updateZP runs calcPoints again, so the total set above is rebuilt from the section
		// results.
		updateZP();
	}

	public OutReason getOutReason() {
		return outReason;
	}

	void setOutReason(OutReason outReason) {
		this.outReason = outReason;
		// riders who are out take no rank, so the others move up
		if (cc != null)
			cc.setRanks();
		updateOutReason();
	}

	public int getCorrectedRank() {
		return correctedRank;
	}

	void setCorrectedRank(int correctedRank) {
		this.correctedRank = correctedRank;
		// The class is re-ranked before the corrected rank is saved and posted.
		cc.setRanks();
		updateRank();
	}

	public int getLapsGone() {
		return lapsGone;
	}
	
	public boolean playoffRequired() {
	    return playoffRequired;
	}
	
    @SuppressWarnings("boxing")
	int calcPoints(int laps) {
        HashMap<Integer,Integer> counts = new HashMap<Integer,Integer>();
        
        for (int i = 0; i <= Competition.MAX_LAPS; i++)
            points[i] = 0;
        
        // The total starts from the penalties, with the same sign rule as in setPenalty.
        totalPoints = TrialLiveWKB.competition.isBikeTrial() ? -getTotalPenalty() : getTotalPenalty();
        
        int laplimit = cc == null ? Competition.MAX_LAPS : cc.getLapCount();
        for (int lap = 0; lap < Math.min(sectionResults.size(), laplimit); lap++) {
            int numberSections = sectionResults.get(lap).length;
            for (int i = 0; i < numberSections; i++)
                if (cc != null && cc.getSections()[i] && sectionResults.get(lap)[i] != -1) {
                    lapsGone = lap + 1;
                    points[lap + 1] += sectionResults.get(lap)[i];
                    points[0] += sectionResults.get(lap)[i];
                    Integer prevVal = counts.get(sectionResults.get(lap)[i]);
                    if (prevVal == null)
                        prevVal = 0;
                    counts.put(sectionResults.get(lap)[i], prevVal + 1);
                }
        }

        totalPoints += points[0];
        
        // Laps after the last scored one are set back to -1, so a lap not gone differs from a lap
        // with 0 points.
        for (int lap = lapsGone + 1; lap <= Competition.MAX_LAPS; lap++)
            points[lap] = -1;

        if (TrialLiveWKB.competition.isBikeTrial()) {
	        // Only the scores 0 to 60 in steps of 10 are counted, at index score/10; any other
	        // value is left out of the counts.
	        for (int pts: new int[]{0,10,20,30,40,50,60})
	            sectionResultCounts[pts / 10]= counts.get(pts) == null ? 0 : counts.get(pts);
        }
        else {
        	// the count index equals the point value, index 4 stays untouched
	        for (int pts: new int[]{0,1,2,3,5})
	            sectionResultCounts[pts]= counts.get(pts) == null ? 0 : counts.get(pts);
        }
            
        return points[laps + 1];
    }
    
	public float getTotalPenalty() {
		return penalty + getTotalTimePenalty();
	}

    public float[] getScorings() {
    	return scoringPoints;
    }

	void setScoring(int index, float value) {
		scoringPoints[index] = value;
	}

	void setSectionResults(ArrayList<String> secres) {
		// Without a class nothing is stored, since the section layout is unknown.
		if (cc == null)
			return;
		boolean[] sectionPresent = cc.getSections();
		int lastSectionId = cc.getLastSectionId();
		
		// Each string is one lap, appended after any laps already held; points are not
		// recalculated here.
		for (int lap = 0; lap < secres.size(); lap++)
		{
			int [] lapres;
			String[] vals = secres.get(lap).split(",");
			// A lap with the wrong number of values is padded or cut to lastSectionId+1 entries.
			// Empty values and unused sections become -1. For example, with lastSectionId 4 and
			// all sections used, "1,,3" becomes [1,-1,3,-1,-1].
			if (vals.length != lastSectionId + 1)
			{
				lapres = new int [lastSectionId + 1];
				int len = Math.min(lastSectionId + 1, vals.length);
				for (int j = 0; j < len; j++) {
					lapres[j] = (vals[j].length() > 0 && sectionPresent[j]) ? Integer.parseInt(vals[j]) : -1;
				}
				for (int j = len; j <= lastSectionId; j++)
					lapres[j] = -1;
			}
			else
			{
				lapres = TrialLiveUtil.convertToInt(vals);
                for (int k = 0; k < lapres.length; k++)
                    if (sectionPresent[k] == false)
                        lapres[k] = -1;
			}
			
			sectionResults.add(lapres);
		}
	}
	
    /**
     * lap must be at most the number of recorded laps: equal to it appends a new lap, and smaller
     * replaces an existing one. The change is then saved, the points rebuilt, the class re-ranked,
     * the lap posted and a backup made, in that order.
     */
    void setSectionResults(int lap, int[] secResults) {
    	boolean newLap = false;
		boolean[] sectionPresent = cc.getSections();
    	if (sectionResults.size() == lap) {
    		int[] res = new int[cc.getLastSectionId() + 1];
    		sectionResults.add(res);
    		newLap = true;
    	}
    	int[] res = sectionResults.get(lap);
        boolean delete = true;
    	for (int i = 0; i < secResults.length; i++) {
    	    // secResults must not be longer than lastSectionId+1, the length of the stored lap
    	    // array; scores for sections the class does not use are stored as -1.
    	    res[i] = sectionPresent[i] ? secResults[i] : -1;
    	    delete |= (secResults[i] == -1);
    	}
    	if (delete)
    		lapsGone--;
    	
    	// A new lap needs a database insert, while an existing lap is updated in place.
    	if (newLap)
    		DBHandler.addLapResults(this, lap);
    	else
    		DBHandler.updateLapResults(this, lap);
    	
    	calcPoints(lap);
    	if (cc != null)
    	    cc.setRanks();
		updateResults(lap+1);
		TrialLiveWKB.doBackup(false);
    }

    /**
     * Merges laps from allres into the stored results and returns a change log such as lap, then
     * section(old/new) entries, using the localized short names. Merging stops at the class lap
     * count. Points are recalculated per lap, but the class is not re-ranked and nothing is posted
     * here.
     */
    String bulkUpdateResults(ArrayList<int[]> allres) {
    	StringBuilder updated = new StringBuilder();
		boolean[] sectionPresent = cc.getSections();
        
        for (int lap = 0; lap < Math.min(allres.size(), cc.getLapCount()); lap++) {
        	// When lap equals the number of recorded laps, the incoming lap is appended as it is;
        	// otherwise it is merged into the existing array section by section.
        	if (sectionResults.size() != lap) {
	        	int[] newResults = allres.get(lap);
	            int[] existingResults = sectionResults.get(lap);
	            StringBuilder logres = new StringBuilder();
	            for (int i = 0; i < Math.min(existingResults.length, newResults.length); i++) {
	            	// A section the class does not use is forced to -1 and logged with its
	            	// incoming value.
	            	if (sectionPresent[i] == false) {
	            		logres.append(TrialLiveWKB.messages.getString("PDFGenerator.secShort") + (i+1) +
	            				"(-/" + newResults[i] + "),");
	            		existingResults[i] = -1;
	            		continue;	            		
	            	}

	            	if (existingResults[i] == newResults[i])
	            		continue;

	            	// An empty section takes the incoming score. A positive score is kept when the
	            	// incoming value is negative. Any other difference is only logged as old/new,
	            	// and the stored value stays.
	            	if (existingResults[i] == -1) {
	            		existingResults[i] = newResults[i];
	            		logres.append(TrialLiveWKB.messages.getString("PDFGenerator.secShort") + (i+1) + ",");
	            	} else if (existingResults[i] > 0 && newResults[i] < 0)
	            		continue;
	            	else 
	            		logres.append(TrialLiveWKB.messages.getString("PDFGenerator.secShort") + (i+1) + "(" +
	            				existingResults[i] + "/" + newResults[i] + "),");
	            }
            
	            // The lap is written back even when nothing changed, so sections forced to -1 are
	            // saved too.
	            DBHandler.updateLapResults(this, lap);
	            if (logres.length() > 0) {
	                updated.append(TrialLiveWKB.messages.getString("PDFGenerator.lapShort") + (lap + 1) + ",");
	                updated.append(logres);
	            }
        	}
        	else {
        		sectionResults.add(allres.get(lap));
        		DBHandler.addLapResults(this, lap);
        		updated.append("+" + TrialLiveWKB.messages.getString("PDFGenerator.lapShort") + (lap + 1) + ",");
        	}
            calcPoints(lap);
        }
        return updated.toString();
    }
    
    void deleteLap(int lap) {
        // Laps that were never recorded are ignored; any other lap is overwritten with -1
        // everywhere through setSectionResults, so the database, ranks and server follow.
        int laplimit = cc == null ? Competition.MAX_LAPS : cc.getLapCount();
        if (lap >= Math.min(sectionResults.size(), laplimit))
        	return;
        int[] res = new int[cc.getLastSectionId() + 1];
        for (int i = 0; i < res.length; i++)
            res[i] = -1;
        setSectionResults(lap, res);
    }
	
    @SuppressWarnings("javadoc")
	private int timeInSeconds(String time) {
		if (time.length() == 0)
			return 0;
        final int p1 = time.indexOf(":"), p2 = time.lastIndexOf(":");
        if (p1 == p2)
            return 60 * (Integer.parseInt(time.substring(0, p1)) * 60
                         + (Integer.parseInt(time.substring(p1 + 1))));
        else
            return 60 * (Integer.parseInt(time.substring(0, p1)) * 60
                         + Integer.parseInt(time.substring(p1 + 1, p2))) 
                    + (Integer.parseInt(time.substring(p2 + 1)));
    }
    
	/**
	 * Stores the actual finish and measures from the participant's start time, or else from the
	 * class start. The result is compared with the class allowed time in seconds. The returned
	 * flag is a local value; the inTime field is not changed here.
	 */
	boolean isInTime(String time_finished) {
		boolean inTime = true;
		timeNeeded = 0;
		timeFinished = time_finished;

		timePenalty = 0;
		if (cc == null)
			return true;
		final int timeAllowed = cc.getTimeAllowed();
		
		// A finish without a colon after its first character, or an allowed time of 0, skips the
		// time check; the class is still re-ranked and the penalty saved and posted.
		if (time_finished.indexOf(":") > 0 && timeAllowed != 0) {
 			if (TrialLiveWKB.debugTL)
 				System.out.println ("Time Allowed = " + timeAllowed + " sec = " + timeAllowed/60 + " min");
			int time_fin = timeInSeconds(time_finished);
			int start_time = 0;
			
			if (p.getStartTime().length() > 0) {
				// A start time without a usable colon ends the method early, leaving the time
				// penalty at 0 and nothing saved or posted.
				if (p.getStartTime().indexOf(":") <= 0)
					return inTime;
				start_time = timeInSeconds(p.getStartTime());
				timeNeeded = time_fin - start_time;
				if (TrialLiveWKB.debugTL)
					System.out.println ("Start time " + p.getStartTime() + " - in Seconds " + start_time + 
							", End time: " + timeFinished + " - delta is " + timeNeeded);				
			} else {
				String ccstart = cc.getStart();
				if (ccstart.length() > 0) {
					if (ccstart.indexOf(":") <= 0)
						return inTime;
					start_time = timeInSeconds(ccstart);
					timeNeeded = time_fin - start_time;
					if (TrialLiveWKB.debugTL)
						System.out.println ("Start time " + ccstart + " - in Seconds " + start_time + 
							", End time: " + timeFinished + " - delta is " + timeNeeded);				
				} else
					timeNeeded = 0;
			}
				
			int graceMinutes = DBHandler.getIntSetting("karenz");
			// A grace setting of 999 or more turns the time penalty off. Otherwise the overrun is
			// rounded up to whole minutes. For example, allowed 18000 s and needed 18130 s give
			// ceil(130/60)=3 minutes. With grace 5, the penalty is 3 times the timepenalty
			// setting. An overrun beyond the grace minutes also marks the rider OUT, and the
			// penalty is capped at the grace minutes.
			if (graceMinutes < 999 && timeNeeded > timeAllowed) {
				inTime = false;
				float time_over = (float) Math.ceil((timeNeeded - timeAllowed) / 60f);
				if (time_over > graceMinutes)
					setOutReason(OutReason.OUT);
				timePenalty = Math.min(graceMinutes, time_over)	* DBHandler.getFloatSetting("timepenalty");
				if (TrialLiveWKB.debugTL)
					System.out.println("Time Penalty " + timePenalty + " - " + timeAllowed + " was allowed, but needed " + timeNeeded);
			}
			cc.setRanks();
			updateZP();
			
			if (TrialLiveWKB.debugTL)
				System.out.println("update timeFinished for " + getNumber());
		} else {
			cc.setRanks();
			updateZP();
		}

		return inTime;
	}

	boolean isInTimeLap1(String time_finishedL1) {
		boolean inTimeL1 = true;
		timeNeededL1 = 0;
		timeFinishedL1 = time_finishedL1;

		timePenaltyL1 = 0;
		if (cc == null)
			return true;
		final int timeAllowed = cc.getTimeAllowed();
		
		// The lap-1 check only runs when lap-1 penalties are enabled; the rest follows isInTime
		// with the first-lap limit.
		if (time_finishedL1.indexOf(":") > 0 && TrialLiveWKB.lap1Penalty && timeAllowed != 0) {
		    // The first-lap limit is the global first-lap allowance when that is positive, else
		    // half the class allowance; for example, 18000 s gives 9000 s.
		    int timeFirstLap = TrialLiveWKB.timeAllowedFirstLap > 0 ? 
				TrialLiveWKB.timeAllowedFirstLap : timeAllowed / 2;
			final int time_fin = timeInSeconds(time_finishedL1);
			int start_time = 0;
			
			if (p.getStartTime().length() > 0) {
				if (p.getStartTime().indexOf(":") <= 0)
					return inTimeL1;
				start_time = timeInSeconds(p.getStartTime());
				timeNeededL1 = time_fin - start_time;
				if (TrialLiveWKB.debugTL)
					System.out.println ("Start time " + p.getStartTime() + 
							" - in Seconds " + start_time + ", End time lap 1: " + 
							timeFinishedL1 + " - delta is " + timeNeededL1);				
			} else {
				String ccstart = cc.getStart();
				if (ccstart.length() > 0) {
					if (ccstart.indexOf(":") <= 0)
						return inTimeL1;
					start_time = timeInSeconds(ccstart);
					timeNeededL1 = time_fin - start_time;
					if (TrialLiveWKB.debugTL)
						System.out.println ("Start time " + ccstart + 
								" - in Seconds " + start_time + ", End time lap 1: " + 
								timeFinishedL1 + " - delta is " + timeNeededL1);				
				} else
					timeNeededL1 = 0;
			}
				
			final int graceMinutes = DBHandler.getIntSetting("karenz");
			if (graceMinutes < 999 && timeNeededL1 > timeFirstLap) {
				inTimeL1 = false;
				final float time_over = (float) Math.ceil((timeNeededL1 - timeFirstLap) / 60f);
				if (time_over > graceMinutes)
					setOutReason(OutReason.OUT);
				timePenaltyL1 = Math.min(graceMinutes, time_over)	* DBHandler.getFloatSetting("timepenalty");
				if (TrialLiveWKB.debugTL)
					System.out.println("Time Penalty Lap 1: " + timePenaltyL1 + " - " + 
						timeFirstLap + " was allowed, but needed " + timeNeededL1);
			}
			cc.setRanks();
			updateZP();
			
			if (TrialLiveWKB.debugTL)
				System.out.println("update timeFinishedL1 for " + getNumber());
		} else {
            cc.setRanks();
            updateZP();

		}

		return inTimeL1;
	}

	public String getTargetFinishTime(boolean lap1) {
		return lap1 ? finishTimeL1 : finishTime;
	}
	
	public boolean inTime() {
		return inTime;
	}
	
	public boolean inTimeL1() {
		// Counts as in time whenever lap-1 penalties are disabled.
		return TrialLiveWKB.lap1Penalty ? inTimeL1 : true;
	}
	
	public String getTimeFinished(boolean lap1) {
		return lap1 ? timeFinishedL1 : timeFinished;
	}

	private String getEnd(boolean lap1) {
		if (cc == null) {
			return "";
		}
		// The start time must have three colon-separated parts, h:m:s, or parsing fails.
		final String time_start[] = p.getStartTime().split(":");
		
		int time;
		int tim_hours = Integer.parseInt(time_start[0].trim());
		int time_min = Integer.parseInt(time_start[1].trim());
		int time_sec = Integer.parseInt(time_start[2].trim());
		// Adds the allowed duration to the start. For lap 1 this is the global first-lap allowance
		// or half the class duration. For example, start 9:00:00 with 18000 s gives 50400 s, shown
		// as "14:00:00".
		time = (tim_hours * 60 + time_min) * 60 +
            (lap1 ?
                 (TrialLiveWKB.timeAllowedFirstLap > 0 ?
                         TrialLiveWKB.timeAllowedFirstLap : cc.getDurationInSeconds() / 2) :
                 cc.getDurationInSeconds())
             + time_sec;
		tim_hours = time / 3600;
		// time_min holds the seconds left within the hour, later split into minutes and seconds;
		// hours are not wrapped at 24.
		time_min = time - tim_hours * 3600;
		return String.format("%d:%02d:%02d", tim_hours, time_min / 60, time_min % 60);
	}

	
	void setFinishTimes() {
	    // The participant's own start time takes precedence over the class start.
	    if (TrialLiveWKB.lap1Penalty) {
	        if (p.getStartTime().length() > 0)
	            finishTimeL1 = getEnd(true);
	        else if (cc != null && cc.getStart().length() > 0) {
	        	String lap1End = cc.getEnd(true);
	        	// Class end times with a single colon get ":00" appended, so both sources have the
	        	// h:mm:ss shape.
	        	if (lap1End.indexOf(":") == lap1End.lastIndexOf(":") ) {
	        		lap1End+=":00";
	        	}
	            finishTimeL1 = lap1End;
	        }
	    }
	        
	    if (p.getStartTime().length() > 0)
	        finishTime = getEnd(false);
	    else if (cc != null && cc.getStart().length() > 0) {
		    String finishTimeIn = cc.getEnd(false);
		    if (finishTimeIn.indexOf(":") == finishTimeIn.lastIndexOf(":") ) {
		    	finishTimeIn+=":00";
		    }
		    finishTime = finishTimeIn;
        }
	}
	
	void initValues(CompetitionClass cc) {
	    // Restores state after loading: a positive stored time penalty means the rider was late,
	    // and the points are rebuilt per lap; each calcPoints call recomputes everything from
	    // scratch.
	    this.cc = cc;
	    inTime = timePenalty > 0 ? false : true;
	    inTimeL1 = TrialLiveWKB.lap1Penalty ? (timePenaltyL1 > 0 ? false : true) : true;
        
        int laplimit = cc == null ? Competition.MAX_LAPS : cc.getLapCount();
        for (int lap = 0; lap < Math.min(sectionResults.size(), laplimit); lap++)
	        calcPoints(lap);
	}

	public String getFinishBy() {
		return finishTime;
	}

    public String getFinishByL1() {
        // The lap-1 target is computed on first use when still empty.
        if (finishTimeL1.isBlank())
        	setFinishTimes();
        return finishTimeL1;
    }
	
	private void updateOutReason() {
		if (TrialLiveWKB.debugTL)
			System.out.println("update outreason for " + getNumber());
		
		// The database and report are updated even when offline; only the post needs a connection.
		DBHandler.updateResults(this);
		TrialLiveWKB.report.generateReport();
		if (!TrialLiveWKB.isOnline)
			return;
		
		String data = "c=" + cc.getId() +
        "&id=" + getNumber() +
        "&out=" + outReason.getValue() +
        "&k=" + TrialLiveWKB.encodedKey;
		long transfer = TrialLiveUtil.sendHttpPost("drv.php",
		        TrialLiveWKB.url, data, TrialLiveWKB.debugTransfer);
		// A negative return from sendHttpPost is treated as failure and shown and logged;
		// otherwise the value goes to updateTransfer.
		if (transfer < 0) {
	        String msg = String.format(TrialLiveWKB.messages.getString("Results.errOut"),
	                getNumber());
	        TrialLiveWKB.competitionTab.addInfo(msg);
	        TrialLiveUtil.writeLog("Results", msg);
		}
        else
            TrialLiveWKB.updateTransfer(transfer);
	}
	
	private void updateRank() {
		if (TrialLiveWKB.debugTL)
			System.out.println("update corrected rank for " + getNumber());
		
		DBHandler.updateResults(this);
		TrialLiveWKB.report.generateReport();
		if (!TrialLiveWKB.isOnline)
			return;
		
		String data = "c=" + cc.getId() +
        "&id=" + getNumber() +
        "&cr=" + correctedRank +
        "&k=" + TrialLiveWKB.encodedKey;
		long transfer = TrialLiveUtil.sendHttpPost("drv.php",
		        TrialLiveWKB.url, data, TrialLiveWKB.debugTransfer);
		if (transfer < 0) {
	        String msg = String.format(TrialLiveWKB.messages.getString("Results.errCR"),
	        		getNumber());
	        TrialLiveWKB.competitionTab.addInfo(msg);
	        TrialLiveUtil.writeLog("Results", msg);
		}
        else
            TrialLiveWKB.updateTransfer(transfer);
	}

	private void updateZP() {
		if (TrialLiveWKB.debugTL)
			System.out.println("update zp for " + getNumber());
		
		// The total follows every change of a penalty, also of a time penalty from a finish time.
		calcPoints(0);
		// checkPenalty runs after the points are rebuilt and before the result is saved.
		cc.checkPenalty();
		DBHandler.updateResults(this);
		TrialLiveWKB.report.generateReport();
		if (!TrialLiveWKB.isOnline)
			return;
		
		String data = "c=" + cc.getId() +
        "&id=" + getNumber() +
        "&zp=" + Math.round(penalty + getTotalTimePenalty()) +
        "&k=" + TrialLiveWKB.encodedKey;
		String timestring = getTimeFinished(true);
		if (TrialLiveWKB.lap1Penalty)
		    data += "&tfin1=" + timestring;
		timestring = getTimeFinished(false);
            data += "&tfin=" + timestring;
		// A time needed of 0 is sent as an empty value.
		data += "&tn=" + (getTimeNeeded() > 0 ? getTimeNeeded() : "");
        
		long transfer = TrialLiveUtil.sendHttpPost("drv.php",
		        TrialLiveWKB.url, data, TrialLiveWKB.debugTransfer);
		if (transfer < 0) {
	        String msg = String.format(TrialLiveWKB.messages.getString("Results.errZP"), 
	                getNumber());
	        TrialLiveWKB.competitionTab.addInfo(msg);
	        TrialLiveUtil.writeLog("Results", msg);
		}
        else
            TrialLiveWKB.updateTransfer(transfer);
	}

	/**
	 * round is one-based. The lap's scores, including -1 entries, are sent as one comma-separated
	 * string from section 0 to lastSectionId. Saving to the database is left to the caller.
	 */
	private void updateResults(int round) {
		if (TrialLiveWKB.debugTL)
			System.out.println("update results for lap " + round + " for " + getNumber());
		TrialLiveWKB.report.generateReport();
		if (!TrialLiveWKB.isOnline)
			return;
		
		int lap = round - 1;
		String sr = Integer.toString(sectionResults.get(lap)[0]);
		for (int sec = 1; sec < cc.getLastSectionId() + 1; sec++)
			sr += "," + sectionResults.get(lap)[sec];

		String data = "c=" + cc.getId() +
        "&id=" + getNumber() +
        "&l=" + round +
        "&p=" + sr +
        "&k=" + TrialLiveWKB.encodedKey;
		long transfer = TrialLiveUtil.sendHttpPost("drv.php",
		        TrialLiveWKB.url, data, TrialLiveWKB.debugTransfer);
		if (transfer < 0) {
	        String msg = String.format(TrialLiveWKB.messages.getString("Results.errUpdate"),
	                round, getNumber());
	        TrialLiveWKB.competitionTab.addInfo(msg);
	        TrialLiveUtil.writeLog("Results", msg);
		}
        else
            TrialLiveWKB.updateTransfer(transfer);
	}

	public int getId() {
		return p.getId();
	}

	public int getNumber() {
		return p.getNumber();
	}
	
	public int getTimeNeeded() {
		return timeNeeded;
	}

	public String getTimeNeededString(boolean firstLap) {
		// For lap 1, timeNeededL1 is recomputed from the lap-1 finish and the participant start,
		// or else the class start; the overall value uses timeNeeded as stored.
		if (TrialLiveWKB.lap1Penalty && firstLap) {
		    if (timeFinishedL1.length() == 0)
		        return "";

		    String str;
	        if (p.getStartTime().length() > 0)
	            str = p.getStartTime();
		    else if (cc.getStart().length() > 0)
		        str = cc.getStart();
            else return "";
	        if (str.length() > 0)
	            timeNeededL1 = timeInSeconds(timeFinishedL1) - timeInSeconds(str);
            else return "";
		}
		return formatTime(firstLap ? timeNeededL1 : timeNeeded);
	}
	
	public String formatTime(int time) {
		// 0 yields an empty string; for example, 3725 s gives "01:02:05".
		if (time == 0)
			return "";
		
        int seconds = time % 60;
        int minutes = ((time - seconds) / 60) % 60;
        int hours = ((time - seconds) / 60 - minutes) / 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
	
	void setCC(CompetitionClass cc) {
	    this.cc = cc;
	}
	
    public float getTotalPoints() {
        return totalPoints;
    }
    
    public int getSectionsFinished() {
    	int numberFinished = 0;
        int laplimit = cc == null ? Competition.MAX_LAPS : cc.getLapCount();
        // Counts every entry other than -1 in laps up to the class lap count.
        for (int lap = 0; lap < Math.min(sectionResults.size(), laplimit); lap++)
        	for (int sec = 0; sec < sectionResults.get(lap).length; sec++)
        		if (sectionResults.get(lap)[sec] != -1)
        			numberFinished++;
        
        return numberFinished;
    }
    
    public void setTimePenalty(float zt) {
		this.timePenalty = zt;
		// Same rules as setPenalty, applied to the overall time penalty; the total is then rebuilt
		// and published through updateZP.
		totalPoints = getTotalPenalty() * (TrialLiveWKB.competition.isBikeTrial() ? -1 : 1);
		if (points[0] != -1)
		    totalPoints += points[0];
		if (cc != null)
		    cc.setRanks();
		updateZP();
    }
}
