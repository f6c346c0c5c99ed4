// Stand-in replacement of the net.sourceforge.fpdf.java library for this program, written from
// the program's calls; the PDF is written with Apache PDFBox.
package net.sourceforge.fpdf.java;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * A PDF document drawn with a cursor, page by page. Subclasses override Header() and Footer(),
 * which are run when a page is added and when the document is finished. Positions and sizes are
 * in user units (k points each), font sizes in points.
 */
public class FPDF
{
	private final float k;			// Points per user unit
	private final float mm;			// One millimetre in user units
	private final Format format;
	private final Orientation defOrientation;
	private Orientation curOrientation;
	private final PDDocument doc = new PDDocument();
	private PDPageContentStream stream;
	private int page;
	private boolean finished;
	private float pageW, pageH;
	private float curX, curY;
	private float lMargin, tMargin, rMargin, cMargin;
	private float lineW;
	private float lastH;
	private boolean autoBreak;
	private float breakMargin;
	private boolean inHeaderFooter;
	private String fontPath = "";
	private final Map<String, File> fontFiles = new HashMap<>();
	private final Map<String, PDFont> fontCache = new HashMap<>();
	private final Map<String, PDImageXObject> imageCache = new HashMap<>();
	private PDFont curFont;
	private float fontPt;
	private Color drawColor = Color.BLACK;
	private Color fillColor = Color.BLACK;
	private Color textColor = Color.BLACK;

	/** No page is added here; the first addPage() does that. */
	public FPDF(Orientation orientation, float k, Format format)
	{
		this.k = k;
		this.format = format;
		mm = 72f / 25.4f / k;
		defOrientation = orientation;
		curOrientation = orientation;
		pageSize(orientation);
		lMargin = tMargin = rMargin = 10 * mm;
		cMargin = mm;
		lineW = 0.2f * mm;
		autoBreak = true;
		breakMargin = 20 * mm;
	}

	/** Draws the page head; called at the start of each page */
	public void Header()
	{
	}

	/** Draws the page foot; called when a page is finished */
	public void Footer()
	{
	}

	public void setFontPath(String path)
	{
		fontPath = path;
	}

	/** Registers a TrueType font file (in the font path); it is embedded with Unicode when used */
	public void addFont(String family, String style, String file, boolean uni)
	{
		fontFiles.put(family.toLowerCase() + style.toUpperCase(), new File(fontPath + file));
	}

	/** Style null or empty is regular; the font must have been registered with addFont */
	public void setFont(String family, Set<FontStyle> style, float size)
	{
		// Only fonts registered with addFont are known here, and any other family throws
		// IllegalArgumentException. FPDF, by contrast, has its core fonts such as Helvetica built
		// in.
		String key = family.toLowerCase() + (style != null && style.contains(FontStyle.BOLD) ? "B" : "")
				+ (style != null && style.contains(FontStyle.ITALIC) ? "I" : "");
		PDFont font = fontCache.get(key);
		if (font == null)
		{
			File file = fontFiles.get(key);
			if (file == null)
			{
				throw new IllegalArgumentException("Font not added: " + key);
			}
			try
			{
				font = PDType0Font.load(doc, file);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			fontCache.put(key, font);
		}
		curFont = font;
		fontPt = size;
	}

	public void setTitle(String title)
	{
		doc.getDocumentInformation().setTitle(title);
	}

	public void setAuthor(String author)
	{
		doc.getDocumentInformation().setAuthor(author);
	}

	public void setSubject(String subject)
	{
		doc.getDocumentInformation().setSubject(subject);
	}

	public void setKeywords(String keywords)
	{
		doc.getDocumentInformation().setKeywords(keywords);
	}

	public void setCreator(String creator)
	{
		doc.getDocumentInformation().setCreator(creator);
	}

	public void setLeftMargin(float margin)
	{
		lMargin = margin;
		if (page > 0 && curX < margin)
		{
			curX = margin;
		}
	}

	public void setRightMargin(float margin)
	{
		rMargin = margin;
	}

	/** With auto on, a cell that would end below pageHeight - margin goes to a new page */
	public void setAutoPageBreak(boolean auto, float margin)
	{
		autoBreak = auto;
		breakMargin = margin;
	}

	public void setDrawColor(int grey)
	{
		drawColor = new Color(grey, grey, grey);
	}

	public void setDrawColor(int r, int g, int b)
	{
		drawColor = new Color(r, g, b);
	}

	public void setFillColor(int grey)
	{
		fillColor = new Color(grey, grey, grey);
	}

	public void setFillColor(int r, int g, int b)
	{
		fillColor = new Color(r, g, b);
	}

	public void setTextColor(int grey)
	{
		textColor = new Color(grey, grey, grey);
	}

	public void setTextColor(int r, int g, int b)
	{
		textColor = new Color(r, g, b);
	}

	/** 0 gives the thinnest line the device can draw */
	public void setLineWidth(float width)
	{
		lineW = width;
	}

	public int pageNo()
	{
		return page;
	}

	public float getX()
	{
		return curX;
	}

	public float getY()
	{
		return curY;
	}

	/** A negative x is measured from the right edge */
	public void setX(float x)
	{
		curX = x >= 0 ? x : pageW + x;
	}

	/** Moves x to the left margin; a negative y is measured from the bottom edge */
	public void setY(float y)
	{
		curX = lMargin;
		curY = y >= 0 ? y : pageH + y;
	}

	public void setXY(float x, float y)
	{
		setY(y);
		setX(x);
	}

	/** Line break by the height of the last cell */
	public void Ln()
	{
		Ln(lastH);
	}

	public void Ln(float h)
	{
		curX = lMargin;
		curY += h;
	}

	public void addPage()
	{
		addPage(defOrientation);
	}

	/** Finishes the current page with Footer() and starts a new one with Header() */
	public void addPage(Orientation orientation)
	{
		if (finished)
		{
			throw new IllegalStateException("The document is closed");
		}
		// Font, colours and line width carry over whatever Header and Footer set
		PDFont font = curFont;
		float pt = fontPt, lw = lineW;
		Color dc = drawColor, fc = fillColor, tc = textColor;
		if (page > 0)
		{
			runHook(false);
			endPage();
		}
		page++;
		curOrientation = orientation;
		pageSize(orientation);
		PDPage p = new PDPage(new PDRectangle(pageW * k, pageH * k));
		doc.addPage(p);
		try
		{
			stream = new PDPageContentStream(doc, p);
			stream.setLineCapStyle(2);	// square caps, so that border lines meet at the corners
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		curX = lMargin;
		curY = tMargin;
		for (int i = 0; i < 2; i++)
		{
			curFont = font;
			fontPt = pt;
			lineW = lw;
			drawColor = dc;
			fillColor = fc;
			textColor = tc;
			if (i == 0)
			{
				runHook(true);
			}
		}
	}

	/**
	 * A cell at the cursor: fill, border sides and one line of text, vertically centred. Width 0
	 * runs to the right margin. The cursor goes right of the cell or to the next line.
	 */
	public void Cell(float w, float h, String txt, Borders border, Position ln, Alignment align, boolean fill, int link)
	{
		// The link argument is ignored, so this stub makes no link area over the cell. FPDF makes
		// the cell a link when link is nonzero.
		if (autoBreak && !inHeaderFooter && curY + h > pageH - breakMargin)
		{
			float x = curX;
			addPage(curOrientation);
			curX = x;
		}
		if (w == 0)
		{
			w = pageW - rMargin - curX;
		}
		try
		{
			PDPageContentStream cs = page();
			if (fill)
			{
				cs.setNonStrokingColor(fillColor);
				cs.addRect(curX * k, (pageH - curY - h) * k, w * k, h * k);
				cs.fill();
			}
			if (border != null)
			{
				float x1 = curX, y1 = curY, x2 = curX + w, y2 = curY + h;
				if (border.left) line(x1, y1, x1, y2);
				if (border.top) line(x1, y1, x2, y1);
				if (border.right) line(x2, y1, x2, y2);
				if (border.bottom) line(x1, y2, x2, y2);
			}
			if (txt != null && !txt.isEmpty())
			{
				String s = printable(txt);
				float sw = width(s);
				float dx = align == Alignment.RIGHT ? w - cMargin - sw : align == Alignment.CENTER ? (w - sw) / 2 : cMargin;
				cs.beginText();
				cs.setFont(curFont, fontPt);
				cs.setNonStrokingColor(textColor);
				cs.newLineAtOffset((curX + dx) * k, (pageH - curY - h / 2) * k - 0.3f * fontPt);
				cs.showText(s);
				cs.endText();
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		lastH = h;
		if (ln == Position.NEXTLINE)
		{
			curX = lMargin;
			curY += h;
		}
		else
		{
			curX += w;
		}
	}

	/**
	 * Text wrapped at spaces and line feeds into lines of height h, as cells below each other.
	 * Left and right borders go on every line, top on the first, bottom on the last. Afterwards
	 * the cursor is at the left margin below the last line.
	 */
	public void MultiCell(float w, float h, String txt, Borders border, Alignment align, boolean fill)
	{
		if (w == 0)
		{
			w = pageW - rMargin - curX;
		}
		List<String> lines = wrap(txt == null ? "" : txt, w - 2 * cMargin);
		float x = curX;
		for (int i = 0; i < lines.size(); i++)
		{
			Borders b = border == null ? null : new Borders(border.left, border.top && i == 0, border.right,
					border.bottom && i == lines.size() - 1);
			curX = x;
			Cell(w, h, lines.get(i), b, Position.RIGHTOF, align, fill, 0);
			curY += h;
		}
		curX = lMargin;
	}

	/** A line between two absolute positions */
	public void Line(Coordinate from, Coordinate to)
	{
		try
		{
			line(from.x, from.y, to.x, to.y);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * An image with its top left corner at pos. A width or height of 0 follows from the other and
	 * the aspect ratio. The cursor does not move.
	 */
	public void Image(String file, Coordinate pos, float w, float h, ImageType type, int link)
	{
		// The type and link arguments are ignored. PDFBox takes the image kind from the file
		// itself, and no link is made, unlike FPDF.
		try
		{
			PDImageXObject img = imageCache.get(file);
			if (img == null)
			{
				img = PDImageXObject.createFromFile(file, doc);
				imageCache.put(file, img);
			}
			if (w == 0)
			{
				w = h * img.getWidth() / img.getHeight();
			}
			else if (h == 0)
			{
				h = w * img.getHeight() / img.getWidth();
			}
			page().drawImage(img, pos.x * k, (pageH - pos.y - h) * k, w * k, h * k);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** Finishes the last page with Footer(), adding an empty page if there is none; repeated calls do nothing */
	public void close()
	{
		if (finished)
		{
			return;
		}
		if (page == 0)
		{
			addPage();
		}
		runHook(false);
		endPage();
		finished = true;
	}

	/** Finishes the document and writes it to the file */
	public void output(File file) throws IOException
	{
		close();
		try
		{
			doc.save(file);
		}
		finally
		{
			doc.close();
		}
	}

	private void pageSize(Orientation orientation)
	{
		boolean landscape = orientation == Orientation.LANDSCAPE;
		pageW = (landscape ? format.height : format.width) * mm;
		pageH = (landscape ? format.width : format.height) * mm;
	}

	private void runHook(boolean header)
	{
		inHeaderFooter = true;
		try
		{
			if (header)
			{
				Header();
			}
			else
			{
				Footer();
			}
		}
		finally
		{
			inHeaderFooter = false;
		}
	}

	private void endPage()
	{
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		stream = null;
	}

	private PDPageContentStream page()
	{
		if (stream == null)
		{
			throw new IllegalStateException("No page has been added");
		}
		return stream;
	}

	private void line(float x1, float y1, float x2, float y2) throws IOException
	{
		PDPageContentStream cs = page();
		cs.setStrokingColor(drawColor);
		cs.setLineWidth(lineW * k);
		cs.moveTo(x1 * k, (pageH - y1) * k);
		cs.lineTo(x2 * k, (pageH - y2) * k);
		cs.stroke();
	}

	/** The text with '?' for every character the current font cannot show */
	private String printable(String txt) throws IOException
	{
		if (curFont == null)
		{
			throw new IllegalStateException("No font set");
		}
		try
		{
			curFont.encode(txt);
			return txt;
		}
		catch (IllegalArgumentException e)
		{
			StringBuilder sb = new StringBuilder();
			txt.codePoints().forEach(c -> {
				try
				{
					curFont.encode(new String(Character.toChars(c)));
					sb.appendCodePoint(c);
				}
				catch (IllegalArgumentException | IOException x)
				{
					sb.append('?');
				}
			});
			return sb.toString();
		}
	}

	private float width(String txt) throws IOException
	{
		return txt.isEmpty() ? 0 : curFont.getStringWidth(printable(txt)) / 1000 * fontPt / k;
	}

	private List<String> wrap(String txt, float max)
	{
		List<String> lines = new ArrayList<>();
		String t = txt.replace("\r", "");
		if (t.endsWith("\n"))
		{
			t = t.substring(0, t.length() - 1);
		}
		try
		{
			for (String para : t.split("\n", -1))
			{
				String line = "";
				for (String word : para.split(" ", -1))
				{
					String next = line.isEmpty() ? word : line + " " + word;
					if (line.isEmpty() || width(next) <= max)
					{
						line = next;
					}
					else
					{
						lines.add(line);
						line = word;
					}
					// A word wider than the cell is broken between characters
					while (line.length() > 1 && width(line) > max)
					{
						int n = line.length() - 1;
						while (n > 1 && width(line.substring(0, n)) > max)
						{
							n--;
						}
						lines.add(line.substring(0, n));
						line = line.substring(n);
					}
				}
				lines.add(line);
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return lines;
	}
}
