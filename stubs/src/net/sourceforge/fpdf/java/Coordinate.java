// Stand-in replacement of the net.sourceforge.fpdf.java library for this program, written from
// the program's calls; the PDF is written with Apache PDFBox.
package net.sourceforge.fpdf.java;

/** An absolute position on the page in user units, measured from the top left corner */
public class Coordinate
{
	final float x;
	final float y;

	public Coordinate(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
