// Stand-in replacement of the net.sourceforge.fpdf.java library for this program, written from
// the program's calls; the PDF is written with Apache PDFBox.
package net.sourceforge.fpdf.java;

/** Page format, with its portrait size in mm */
public enum Format
{
	A4(210, 297), A3(297, 420);

	final float width;
	final float height;

	Format(float width, float height)
	{
		this.width = width;
		this.height = height;
	}
}
