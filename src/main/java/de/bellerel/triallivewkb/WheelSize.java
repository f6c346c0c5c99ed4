/*
 * Enumerates wheel sizes with numeric codes 0 to 4, which valueOf(int) turns back into constants,
 * and gives each a short inch label or a localized long text for display.
 */
package de.bellerel.triallivewkb;

import java.util.HashMap;
import java.util.Map;

public enum WheelSize {
	UNKNOWN(0),ZOLL_18(1),ZOLL_20(2),ZOLL_24(3),ZOLL_26(4);
	private int value;
	/**
	 * Filled by the static block once all constants exist; valueOf(int) returns null for any code
	 * not listed.
	 */
	private static Map<Integer, WheelSize> map = new HashMap<Integer,WheelSize>();
	WheelSize(int value) {
		this.value = value;
	}
	static {
		for (WheelSize wh : WheelSize.values()) {
			map.put(wh.value, wh);
		}
	}
	public static WheelSize valueOf(int num) {
		return map.get(num);
	}
	public int getValue() {
		return value;
	}
	public String getString() {
		return name();
	}
	public String getShortString() {
		String ws = "";
		switch (value) {
			case 1:
				ws = "18\"";
				break;
			case 2:
				ws = "20\"";
				break;
			case 3:
				ws = "24\"";
				break;
			case 4:
				ws = "26\"";
				break;
			default:
				ws = "";
				break;
		}
		return ws;
	}
	public String getLongString() {
		String umfang = "";
		switch (value) {
			case 1:
				umfang = TrialLiveWKB.messages.getString("WheelSize.18");
				break;
			case 2:
				umfang = TrialLiveWKB.messages.getString("WheelSize.20");
				break;
			case 3:
				umfang = TrialLiveWKB.messages.getString("WheelSize.24");
				break;
			case 4:
				umfang = TrialLiveWKB.messages.getString("WheelSize.26");
				break;
		}
		return umfang;
	}
}
