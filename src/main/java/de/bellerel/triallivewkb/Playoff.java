/*
 * Playoff placing, from NONE through rank 10, with each constant carrying its integer code. A
 * static map built from values() turns a code back into its constant, and getLongString() maps
 * each code to localized rank text.
 */
package de.bellerel.triallivewkb;

import static de.bellerel.triallivewkb.TrialLiveWKB.messages;

import java.util.HashMap;
import java.util.Map;

//==============================================
// Possible playoff rank values
//==============================================
enum Playoff {
	NONE(0), RANK_1(1), RANK_2(2), RANK_3(3), RANK_4(4), RANK_5(
			5), RANK_6(6), RANK_7(7), RANK_8(8), RANK_9(9), RANK_10(10);

	private int value;
	private static Map<Integer, Playoff> map = new HashMap<Integer, Playoff>();
	static {
		for (Playoff status : Playoff.values())
			map.put(status.value, status);
	}

	private Playoff(int value) {
		this.value = value;
	}

	/**
	 * Codes outside 0 to 10 yield null, since the map has no entry for them.
	 */
	static Playoff valueOf(int status) {
		return map.get(status);
	}

	int getValue() {
		return value;
	}

	String getString() {
		return name();
	}

	String getLongString() {
		String str = "";
		// NONE (code 0) keeps the empty string, and each rank from 1 to 10 reads its own message
		// key.
		switch (value) {
		case 0:
			break;
		case 1:
			str = messages.getString("Playoff.rank1");
			break;
		case 2:
			str = messages.getString("Playoff.rank2");
			break;
		case 3:
			str = messages.getString("Playoff.rank3");
			break;
		case 4:
			str = messages.getString("Playoff.rank4");
			break;
		case 5:
			str = messages.getString("Playoff.rank5");
			break;
		case 6:
			str = messages.getString("Playoff.rank6");
			break;
		case 7:
			str = messages.getString("Playoff.rank7");
			break;
		case 8:
			str = messages.getString("Playoff.rank8");
			break;
		case 9:
			str = messages.getString("Playoff.rank9");
			break;
		case 10:
			str = messages.getString("Playoff.rank10");
			break;
		}
		return str;
	}
}
