/*
 * Checks the TLWKB bundle (Locale.US) against every .java file under src/main/java. One test finds
 * each literal key passed to messages.getString by regex and requires it in the bundle. The other
 * finds each key used directly as a String.format pattern, counts the arguments the call passes
 * and formats the bundle text with that many nulls. Any IllegalFormatException is reported.
 * Minimum match counts stop the tests from passing when a regex matches nothing.
 */
package de.bellerel.triallivewkb;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The bundle TLWKB against the keys the sources ask for. */
class MessagesTest {

	/**
	 * Allows whitespace around the dot and inside the parentheses; group 1 is the key. Keys built
	 * at run time are not matched.
	 */
	static final Pattern KEY = Pattern.compile("messages\\s*\\.\\s*getString\\(\\s*\"([^\"]+)\"\\s*\\)");
	/**
	 * Group 2 is the character after getString(...): a ")" means format gets no arguments, and a
	 * "," means arguments follow.
	 */
	static final Pattern FORMAT = Pattern.compile(
			"String\\.format\\(\\s*(?:\\w+\\.)?messages\\s*\\.\\s*getString\\(\\s*\"([^\"]+)\"\\s*\\)\\s*([,)])");

	final ResourceBundle bundle = ResourceBundle.getBundle("TLWKB", Locale.US);

	static List<Path> sources() throws IOException {
		// The path is relative, so the tests must run from the project root. The
		// try-with-resources closes the walk's directory stream.
		try (Stream<Path> s = Files.walk(Paths.get("src/main/java"))) {
			return s.filter(p -> p.toString().endsWith(".java")).toList();
		}
	}

	@Test
	void everyKeyUsedIsInTheBundle() throws IOException {
		List<String> missing = new ArrayList<>();
		int n = 0;
		for (Path f : sources()) {
			Matcher m = KEY.matcher(Files.readString(f, StandardCharsets.UTF_8));
			for (; m.find(); n++)
				if (!bundle.containsKey(m.group(1)))
					missing.add(f.getFileName() + ": " + m.group(1));
		}
		// A low count means the regex no longer matches the sources, not that everything is fine.
		assertTrue(n > 1000, "keys found: " + n);
		assertTrue(missing.isEmpty(), "missing: " + missing);
	}

	@Test
	void everyFormatKeyTakesTheArgumentsItsCallersPass() throws IOException {
		List<String> wrong = new ArrayList<>();
		int n = 0;
		for (Path f : sources()) {
			String src = Files.readString(f, StandardCharsets.UTF_8);
			Matcher m = FORMAT.matcher(src);
			for (; m.find(); n++) {
				// m.end() lies just after the comma that ends the pattern argument, which is where
				// countArgs starts.
				int args = m.group(2).equals(")") ? 0 : countArgs(src, m.end());
				try {
					// null fits every conversion, so only the count and the syntax are checked
					String.format(bundle.getString(m.group(1)), new Object[args]);
				} catch (IllegalFormatException e) {
					wrong.add(f.getFileName() + ": " + m.group(1) + " with " + args + " argument(s): " + e);
				}
			}
		}
		assertTrue(n > 100, "format calls found: " + n);
		assertTrue(wrong.isEmpty(), "wrong: " + wrong);
	}

	/** Counts the arguments from pos up to the parenthesis that closes String.format. */
	static int countArgs(String s, int pos) {
		// n starts at 1 because pos follows a comma, so at least one argument comes next.
		int depth = 0, n = 1;
		for (int i = pos; i < s.length(); i++) {
			char c = s.charAt(i);
			// Skips string and char literals, and their escaped characters, so commas and brackets
			// inside them are not counted.
			if (c == '"' || c == '\'') {
				for (i++; s.charAt(i) != c; i++)
					if (s.charAt(i) == '\\')
						i++;
			} else if (s.startsWith("//", i)) {
				i = s.indexOf('\n', i);
			} else if (c == '(' || c == '{' || c == '[') {
				depth++;
			} else if (c == ')' || c == '}' || c == ']') {
				// A closing bracket at depth 0 is format's own parenthesis. For example, ", a,
				// f(b, c))" counts 2, because the comma inside f sits at depth 1.
				if (depth-- == 0)
					return n;
			} else if (c == ',' && depth == 0) {
				n++;
			}
		}
		fail("no closing parenthesis after " + pos);
		// fail always throws; the return only satisfies the compiler.
		return -1;
	}
}
