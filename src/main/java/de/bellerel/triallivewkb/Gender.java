/*
 * Enumerates genders with fixed integer codes and converts between codes, constants and localized
 * short and long labels from TrialLiveWKB.messages. The lookup map is filled from values() in the
 * static block, and valueOf(int) reads it. getShortString and getGender convert in opposite
 * directions over the same Gender.m, Gender.f and Gender.d keys.
 */
package de.bellerel.triallivewkb;

import java.util.HashMap;
import java.util.Map;

public enum Gender {
	UNKNOWN(0), MALE(1), FEMALE(2), DIVERSE(3);

	private int value;

	private static Map<Integer, Gender> map = new HashMap<Integer, Gender>();
	static {
		for (Gender genderValue : Gender.values()) {
			map.put(genderValue.value, genderValue);
		}
	}

	private Gender(int value) {
		this.value = value;
	}

	/**
	 * Returns null, not UNKNOWN, for a code without a constant, such as 4 or -1.
	 */
	public static Gender valueOf(int genderValue) {
		return map.get(genderValue);
	}

	public int getValue() {
		return value;
	}

	public String getString() {
		return this.name();
	}

	/**
	 * UNKNOWN (code 0) falls to the default and yields an empty string.
	 */
	public String getShortString() {
		String gendString = "";
		switch (this.getValue()) {
		case 1:
			gendString = TrialLiveWKB.messages.getString("Gender.m");
			break;
		case 2:
			gendString = TrialLiveWKB.messages.getString("Gender.f");
			break;
		case 3:
			gendString = TrialLiveWKB.messages.getString("Gender.d");
			break;
		default:
			gendString = "";
			break;
		}
		return gendString;
	}

	/**
	 * Maps a localized short gender string to its gender.
	 * 
	 * @param value
	 * @return gender, UNKNOWN if nothing matches
	 */
	public static Gender getGender(String value) {
		Gender ret = UNKNOWN;
		if (value == null)
			return ret;
		// The checks are not else-chained, so if two keys translate to the same text the last
		// match wins.
		if (value.equals(TrialLiveWKB.messages.getString("Gender.m")))
			ret = MALE;
		if (value.equals(TrialLiveWKB.messages.getString("Gender.f")))
			ret = FEMALE;
		if (value.equals(TrialLiveWKB.messages.getString("Gender.d")))
			ret = DIVERSE;

		return ret;
	}

	public String getLongString() {
		String gendString = "";
		switch (this.getValue()) {
		case 1:
			gendString = TrialLiveWKB.messages.getString("Gender.male");
			break;
		case 2:
			gendString = TrialLiveWKB.messages.getString("Gender.female");
			break;
		case 3:
			gendString = TrialLiveWKB.messages.getString("Gender.diverse");
			break;
		default:
			gendString = "";
			break;
		}
		return gendString;
	}
}
