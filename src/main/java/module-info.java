/* packages "net.sourceforge.fpdf.java", "net.sourceforge.fpdf.java.fonts" */

module net.sourceforge.fpdf.java {
	// Needs the desktop module from the platform.
	requires java.desktop;
	requires java.base;	// mandated
	
	exports net.sourceforge.fpdf.java;
	
}
