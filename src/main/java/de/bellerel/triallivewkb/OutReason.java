/*
 * Enumerates why a participant has no regular rank, each constant carrying a fixed integer code
 * from 0 to 5. A static map built at class load turns codes back into constants, and two switch
 * methods render short and long labels from the application's message bundle.
 */
package de.bellerel.triallivewkb;

import java.util.HashMap;
import java.util.Map;

public enum OutReason {
	NONE(0),
	NO_VAL(1),
	OUT(2),
	EXCUSED(3),
	NOT_STARTED(4),
	DISQUALIFIED(5);	
	private int value;
	private static Map<Integer,OutReason> map = new HashMap<Integer, OutReason>();
	static {
		for (OutReason legEnum : OutReason.values()){
			map.put(legEnum.value,legEnum);
		}
	}		
	OutReason(int value){
		this.value = value;
	}
	/**
	 * Looks the code up in the map, so codes outside 0 to 5 yield null rather than an exception.
	 */
	public static OutReason valueOf(int i){
		return map.get(i);
	}
	public int getValue() { return value; }
	public String getString() { return name(); }
	/**
	 * In bike trial competitions, codes 1, 2, 4 and 5 use fixed abbreviations instead of bundle
	 * text. Excused (3) is always localized, and NONE gives an empty string.
	 */
	public String getShortString() {
		String str = "";
		switch (value){
			case 1 : 
				str = TrialLiveWKB.competition.isBikeTrial() ? "nL" : TrialLiveWKB.messages.getString("OutReason.noValShort");
				break;
			case 2 : 
				str = TrialLiveWKB.competition.isBikeTrial() ? "DNF" : TrialLiveWKB.messages.getString("OutReason.outShort");
				break;
			case 3 : 
				str = TrialLiveWKB.messages.getString("OutReason.excusedShort");
				break;
			case 4 : 
				str = TrialLiveWKB.competition.isBikeTrial() ? "DNS" : TrialLiveWKB.messages.getString("OutReason.notStartedShort");
				break;
			case 5 : 
				str = TrialLiveWKB.competition.isBikeTrial() ? "DIS" : TrialLiveWKB.messages.getString("OutReason.disqualifiedShort");
				break;
			default : 
				str = "";
		}
		return str;
	}
	/**
	 * Unlike the short form, every long label comes from the bundle whatever the competition type;
	 * NONE maps to the empty string.
	 */
	public String getLongString() {
		String str = "";
		switch (value){
			case 1 : 
				str = TrialLiveWKB.messages.getString("OutReason.noVal");
				break;
			case 2 : 
				str = TrialLiveWKB.messages.getString("OutReason.out");
				break;
			case 3 : 
				str = TrialLiveWKB.messages.getString("OutReason.excused");
				break;
			case 4 : 
				str = TrialLiveWKB.messages.getString("OutReason.notStarted");
				break;
			case 5 : 
				str = TrialLiveWKB.messages.getString("OutReason.disqualified");
				break;
			default : 
				str = "";
		}
		return str;
	}
}
