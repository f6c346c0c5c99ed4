// Stand-in replacement of the net.sourceforge.fpdf.java library for this program, written from
// the program's calls; the PDF is written with Apache PDFBox.
package net.sourceforge.fpdf.java;

/** Page orientation */
public enum Orientation
{
	PORTRAIT, LANDSCAPE
}
