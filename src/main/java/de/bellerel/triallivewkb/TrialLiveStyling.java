/*
 * Holds the shared fonts and colours for the Swing interface, and applies a theme to the
 * look-and-feel defaults. setTheme stores a theme key. getDefaultBackground and getDefaultDark
 * turn that key into a panel colour and a button colour, and fall back to the look-and-feel's own
 * colour when no key matches. setUIFont, setUIBackgroundColor and setUISelectedColor write fonts
 * and colours into UIManager defaults. Swing components read those defaults when they are created,
 * so the theme and these calls need to come before the interface is built.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public final class TrialLiveStyling {

	// Fonts
	public static Font symbolsFont = new Font("Dialog", Font.PLAIN, 14);
	public static Font symbolsDefaultFont = new Font("Dialog", Font.PLAIN, 12);
	public static Font defaultFont = new Font("Verdana Pro Cond", Font.PLAIN, 13);
	public static Font defaultBoldFont = new Font("Verdana Pro Cond", Font.BOLD, 13);
	public static Font defaultItalicFont = new Font("Verdana Pro Cond", Font.ITALIC, 13);
	public static Font smallFont = new Font("Verdana Pro Cond", Font.PLAIN, 11);

	// Standard colors
	public static Color defaultYellow = Color.decode("#FFFE4E");
	public static Color defaultRed = Color.decode("#FF4E4E");
	public static Color defaultGreen = Color.decode("#008000");
	public static Color defaultBlue = Color.decode("#4E4EFF");
	public static Color defaultPink = Color.decode("#E566A2");
	public static Color defaultOrange = Color.decode("#FFA54E");
	public static Color defaultGold = Color.decode("#B8860B");
	public static Color defaultNone = Color.GRAY;

	// Background colors
	public static Color backgroundYellow = Color.decode("#FFFFDE");
	public static Color backgroundRed = Color.decode("#FFCECE");
	public static Color backgroundGreen = Color.decode("#DEFFDE");
	public static Color backgroundBlue = Color.decode("#ECECFF");
	public static Color backgroundPink = Color.decode("#FFEAFF");
	public static Color backgroundOrange = Color.decode("#FFCC9B");
	public static Color backgroundBlack = Color.decode("#ECECEC");
	public static Color backgroundWhite = Color.decode("#E4E4E4");

	public static Color backgroundGold = Color.decode("#fef7e7");
	public static Color backgroundNone = Color.LIGHT_GRAY;

	public static Color defaultBrown = Color.decode("#67451A");
	public static Color backgroundBrown = Color.decode("#C2B4A3");

	/**
	 * Used by the class layout tab as the backdrop of each column panel.
	 */
	public static Color htmlBackground = Color.decode("#666666");

	// Printing colors
	public static Color online = Color.GREEN;
	public static Color offline = Color.decode("#00FFFF");

	// Themes
	private static String theme = null;
	/**
	 * The stored key is read only by getDefaultBackground and getDefaultDark. Null or an unknown
	 * key leaves the look-and-feel colours in place.
	 */
	public static void setTheme(String theme) {
		TrialLiveStyling.theme = theme;
	};

	/**
	 * Starts from the look-and-feel's Panel.background and replaces it only for the three known
	 * keys. For example, "light" gives #d1e8e2, while "blue" falls through to default and returns
	 * the UIManager colour unchanged.
	 */
	public static Color getDefaultBackground() {

		Color c = UIManager.getColor("Panel.background");

		if (theme == null) {
			return c;
		}

		switch (theme) {
			case "gs":
				c = Color.decode("#FFEFDD");
				break;
			case "light":
				c = Color.decode("#d1e8e2");
				break;
			case "dark":
				c = Color.decode("#ffffc5");
				break;
			default:
				break;
		}

		return c;
	}
	/**
	 * Works the same way but starts from Button.background. setUISelectedColor uses this colour as
	 * its default.
	 */
	public static Color getDefaultDark() {
		Color c = UIManager.getColor("Button.background");

		if (theme == null) {
			return c;
		}

		switch (theme) {
			case "gs":
				c = Color.decode("#FFC584");
				break;
			case "light":
				c = Color.decode("#116466");
				break;
			case "dark":
				c = Color.decode("#ffdf57");
				break;
			default:
				break;
		}

		return c;
	}

	public static void setUIFont() {
		setUIFont(new FontUIResource(defaultFont));
	}

	/**
	 * Keeps each entry's style but takes its family and size from f. With the no-argument call, a
	 * bold 12-point default becomes bold 13-point Verdana Pro Cond. Only FontUIResource values are
	 * replaced. The new value is wrapped in FontUIResource again, so a later call matches it once
	 * more.
	 */
	public static void setUIFont(FontUIResource f) {
		// sets a base font for all Swing components.
	    Enumeration<Object> keys = UIManager.getDefaults().keys();
	    while (keys.hasMoreElements()) {
	      Object key = keys.nextElement();
	      Object value = UIManager.get(key);
	      if (value instanceof javax.swing.plaf.FontUIResource) {
	        Font oldFont = (Font) value;
	        Font newFont = new Font(f.getFontName(), oldFont.getStyle(), f.getSize());
	        UIManager.put(key, new javax.swing.plaf.FontUIResource(newFont));
	      }
	    }      
	}

	public static void setUIBackgroundColor() {
		setUIBackgroundColor(getDefaultBackground());
	}
	public static void setUIBackgroundColor(Color c) {

		// Set background color for all Swing components
		
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		Object key = null;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			// The match is a case-insensitive substring test, and it applies only to keys whose
			// current value is a Color. Selection colours such as a "...selectionBackground" key
			// are therefore overwritten too.
			if (key.toString().toLowerCase().contains("background") && UIManager.get(key) instanceof java.awt.Color) {
				UIManager.put(key, c);
			}
		}
		
		// Keep these components on a white background
		UIManager.put("ToolTip.background", Color.white);
		UIManager.put("ComboBox.background", Color.white);
		UIManager.put("List.background", Color.white);
		UIManager.put("ComboBox.selectionBackground", Color.white);

	}

	// Pendant to setUIBackgroundColor, but for "selected" background
	public static void setUISelectedColor() {
		setUISelectedColor(getDefaultDark() );
	}
	public static void setUISelectedColor(Color c) {

		// Set selected color for all Swing components
		
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		Object key = null;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			// Only key names containing "selected" match. A key like "selectionBackground" does
			// not contain that text, so this loop leaves it alone.
			if (key.toString().toLowerCase().contains("selected") && UIManager.get(key) instanceof java.awt.Color) {
				UIManager.put(key, c);
			}
		}
		

	}

	/**
	 * Looks up a colour by a short code, ignoring case, and several codes share one colour: "gb"
	 * and "bla" both give black. "si" and any unknown code give LIGHT_GRAY. A null code throws
	 * NullPointerException at toLowerCase.
	 */
	public static Color getColorCode(String code) {

		Color result;

		switch (code.toLowerCase()) {

		case "gb":
		case "bla":
			result = Color.BLACK;
			break;

		case "by":
		case "ye":
			result = TrialLiveStyling.defaultYellow;
			break;

		case "rb":
		case "re":
			result = TrialLiveStyling.defaultRed;
			break;

		case "gr":
			result = TrialLiveStyling.defaultGreen;
			break;

		case "go":
			result = TrialLiveStyling.defaultGold;
			break;

		case "blu":
			result = TrialLiveStyling.defaultBlue;
			break;

		case "bw":
		case "wh":
			result = Color.WHITE;
			break;

		case "or":
			result = TrialLiveStyling.defaultOrange;
			break;

		case "pi":
			result = TrialLiveStyling.defaultPink;
			break;

		case "si":
			result = Color.LIGHT_GRAY;
			break;

		default:
			result = Color.LIGHT_GRAY;
			break;
		}

		return result;
	}
}
