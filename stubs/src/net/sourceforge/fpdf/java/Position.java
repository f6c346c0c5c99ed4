// Stand-in replacement of the net.sourceforge.fpdf.java library for this program, written from
// the program's calls; the PDF is written with Apache PDFBox.
package net.sourceforge.fpdf.java;

/** Where the cursor goes after a cell: to its right, or to the left margin below it */
public enum Position
{
	RIGHTOF, NEXTLINE
}
