/*
 * Lap card colors with fixed integer codes from 0 to 7, where KEINE (code 0) means no color. A
 * static map, filled from values() when the enum class is initialized, turns a code back into its
 * constant. getLongString and getValueByName translate between codes and the localized names in
 * TrialLiveWKB.messages.
 */
package de.bellerel.triallivewkb;

import java.util.HashMap;
import java.util.Map;

/** 
 * Farbe der Rundenkarte
 *
 */
public enum LapCardColor {
	
	KEINE(0),
	BLAU(1),
	BRAUN(2),
	GELB(3),
	GRAU(4),
	GRUEN(5),
	ROT(6),
	WEISS(7);

	private int value;
	private static Map<Integer, LapCardColor> map = new HashMap<Integer, LapCardColor>();

	private LapCardColor(int pValue) {
		value = pValue;
	}

	static {
		for (LapCardColor lcc : LapCardColor.values()) {
			map.put(lcc.value, lcc);
		}
	}

	/**
	 * Returns null for codes outside 0 to 7, since the map has no entry for them.
	 */
	public static LapCardColor valueOf(int pLapCardColor) {
		return (LapCardColor) map.get(pLapCardColor);
	}
	
	public int getValue() {
		return value;
	}
	
	public String getString() {
		return this.name();
	}

	public String getLongString() {
		
		String returnString = "";
		switch(this.value)
		{
			// KEINE has no localized name and yields an empty string.
			case 0: returnString = "";
			break;
			case 1: returnString = TrialLiveWKB.messages.getString("UIColors.blue");
			break;
			case 2: returnString = TrialLiveWKB.messages.getString("UIColors.brown");
			break;
			case 3: returnString = TrialLiveWKB.messages.getString("UIColors.yellow");
			break;
			case 4: returnString = TrialLiveWKB.messages.getString("UIColors.gray");
			break;
			case 5: returnString = TrialLiveWKB.messages.getString("UIColors.green");
			break;
			case 6: returnString = TrialLiveWKB.messages.getString("UIColors.red");
			break;
			case 7: returnString = TrialLiveWKB.messages.getString("UIColors.white");
			break;
		}		
		return returnString;
	}

	public static int getValueByName(String lapCardString) {
		int returnValue = 0;
		// Works in reverse of getLongString by comparing against each localized color name in
		// turn; a name that matches none, including an empty one, yields 0, the code of KEINE.
		if (lapCardString.equals(TrialLiveWKB.messages.getString("UIColors.blue"))) {
			returnValue = 1;			
		} else if (lapCardString.equals(TrialLiveWKB.messages.getString("UIColors.brown"))) {
			returnValue = 2;							
		} else if (lapCardString.equals(TrialLiveWKB.messages.getString("UIColors.yellow"))) {
			returnValue = 3;							
		} else if (lapCardString.equals(TrialLiveWKB.messages.getString("UIColors.gray"))) {
			returnValue = 4;							
		} else if (lapCardString.equals(TrialLiveWKB.messages.getString("UIColors.green"))) {
			returnValue = 5;							
		} else if (lapCardString.equals(TrialLiveWKB.messages.getString("UIColors.red"))) {
			returnValue = 6;							
		} else if (lapCardString.equals(TrialLiveWKB.messages.getString("UIColors.white"))) {
			returnValue = 7;							
		}
		return returnValue;
	}
}
