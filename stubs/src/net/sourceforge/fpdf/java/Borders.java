// Stand-in replacement of the net.sourceforge.fpdf.java library for this program, written from
// the program's calls; the PDF is written with Apache PDFBox.
package net.sourceforge.fpdf.java;

/** The sides of a cell that get a border line */
public class Borders
{
	final boolean left;
	final boolean top;
	final boolean right;
	final boolean bottom;

	public Borders(boolean left, boolean top, boolean right, boolean bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
