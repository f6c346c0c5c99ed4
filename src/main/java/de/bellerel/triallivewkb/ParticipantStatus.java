/*
 * Rider registration status, with each constant carrying a fixed integer code. A static map filled
 * once from values() turns a code back into its constant, and getShortString() returns a localized
 * label for each code.
 */
package de.bellerel.triallivewkb;

import static de.bellerel.triallivewkb.TrialLiveWKB.messages;

import java.util.HashMap;
import java.util.Map;

//==============================================
// Possible Participant status values
//==============================================
public enum ParticipantStatus {
	NONE(0), REGISTERED(1), READY2GO(2);

    private int value; 
    private static Map<Integer, ParticipantStatus> map = new HashMap<Integer, ParticipantStatus>();
    static { 
        for (ParticipantStatus status : ParticipantStatus.values()) 
            map.put(status.value, status); 
    } 

    private ParticipantStatus(int value) { 
        this.value = value; 
    }
  
    /**
     * Returns null for a code with no constant, such as 3. This overload takes an int, so the
     * built-in valueOf(String) works as usual.
     */
    public static ParticipantStatus valueOf(int status) { 
        return map.get(status); 
    }    

    public int getValue() { 
        return value; 
    } 

    public String getString() { 
        return name(); 
    } 

	public String getShortString() {
		String str = "";
		// Each of the three codes has its own label; the empty default is never returned for the
		// constants defined here.
		switch (value) {
		case 0:
			str = messages.getString("ParticipantStatus.p");
			break;
		case 1:
			str = messages.getString("ParticipantStatus.pRegistered");
			break;
		case 2:
			str = messages.getString("ParticipantStatus.pWithLicGathered");
			break;
		}
		return str;
	}
}
