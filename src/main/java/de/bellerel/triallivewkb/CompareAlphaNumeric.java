/*
 * Orders strings so that digit runs compare by numeric value and the text between them in plain
 * string order, for example "A9" before "A10".
 */
package de.bellerel.triallivewkb;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** zum vergleichen von alpha numerischen Strings */
class CompareAlphaNumeric implements Comparator<CharSequence>{
	
    private static final Pattern PATTERN = Pattern.compile("(\\D*)(\\d*)");

    @Override
    public int compare(CharSequence s1, CharSequence s2) {
        Matcher m1 = PATTERN.matcher(s1);
        Matcher m2 = PATTERN.matcher(s2);
        // Each match is a non-digit prefix followed by a digit run, and BigInteger keeps long runs
        // from overflowing.
        while(m1.find() && m2.find()) {
            int ns = m1.group(1).compareTo(m2.group(1));
            if(ns != 0) return ns;
            // With equal text, the side lacking digits here ranks first, for example "A" before
            // "A1".
            if(m1.group(2).isEmpty()) return m2.group(2).isEmpty()? 0 : -1;
            if(m2.group(2).isEmpty()) return 1;
            BigInteger n1 = new BigInteger(m1.group(2));
            BigInteger n2 = new BigInteger(m2.group(2));
            int nn = n1.compareTo(n2);
            if(nn != 0) return nn;
        }
        return m1.hitEnd() && m2.hitEnd()? 0: m1.hitEnd()? -1: 1;
    }
}
