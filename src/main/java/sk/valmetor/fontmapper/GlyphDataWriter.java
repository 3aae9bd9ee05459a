package sk.valmetor.fontmapper;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Manages writing information about drawn glyphs and output textures.
 */
abstract class GlyphDataWriter
{
	/**
	 * Writes information about glyphs and textures into a file.
	 *
	 * @param filename Name of the file to output the data to. If the file
	 *                 exists, it is overwritten.
	 * 
	 * @throws GlyphDataOutputException
	 *				File could not be written to or created.
	 */
	abstract public void write(String filename) 
		throws GlyphDataOutputException;

	/**
	 * Construct a GlyphDataWriter.
	 */
	public GlyphDataWriter()
	{
		// 0th page is at index 0.
		glyphs_.add(new ArrayList<GlyphData>());
	}

	/**
	 * Store the font data.
	 */
	public void fontData(String fontName, int fontSize, 
						 int fontStyle, boolean antialiasing)
	{
		fontName_ = fontName;
		fontSize_ = fontSize;
		fontStyle_ = fontStyle;
		antialiasing_ = antialiasing;
	}

	/**
	 * Store the parts of the font we will be drawing.
	 */
	public void glyphData(int startGlyph, int numGlyphs)
	{
		startGlyph_ = startGlyph;
		// This is the count end minus start, because the end index is exclusive.
		numGlyphs_ = numGlyphs;
	}

	/**
	 * Store information about output texture pages.
	 */
	public void pageData(int numPages, Dimension pageSize, int pageFormat)
	{
		numPages_ = numPages;
		// Copied, so later changes to the caller's Dimension do not affect the stored page size.
		pageSize_ = new Dimension(pageSize);
		pageFormat_ = pageFormat;
	}

	/**
	 * Called when a texture page is finished.
	 * Signals that only glyphs belonging to the next page 
	 * will be written.
	 */
	public void pageFinish(String filename)
	{
		// Store name of the last output texture.
		pageNames_.add(filename);

		// Create a list for storing info about next page glyphs.
		glyphs_.add(new ArrayList<GlyphData>());
	}


	/**
	 * Store information about drawn glyph metadata.
	 * Glyph size may be (0, 0).
	 */
	public void glyphMetrics(Point offset, int advance, Dimension size)
	{
		// setLocation copies the coordinates. The size argument below is kept by reference.
		currentGlyph_.offset.setLocation(offset);
		currentGlyph_.advance = advance;
		currentGlyph_.size = size;
	}

	/**
	 * Store information about drawn glyph's texture coordinates.
	 */
	public void glyphTexCoords(Rectangle2D.Float texcoords)
	{
		// Coordinates are fractions of the page, and the maximum is the minimum plus the extent.
		currentGlyph_.texcoordMin.setLocation(texcoords.x, texcoords.y);
		currentGlyph_.texcoordMax.setLocation(texcoords.x + texcoords.width, 
											  texcoords.y + texcoords.height);
	}

	/**
	 * Signal that glyph processing is finished - all glyph data was stored.
	 */
	public void glyphFinish()
	{
		// Store the current glyph.
		glyphs_.get(glyphs_.size() - 1).add(currentGlyph_);

		// Create a new glyph.
		currentGlyph_ = new GlyphData();
	}

	/**
	 * One record per glyph. glyphMetrics and glyphTexCoords fill it in, and glyphFinish commits it
	 * to the last page list.
	 */
	protected class GlyphData
	{
		public GlyphData()
		{
			offset = new Point();
			texcoordMin = new Point2D.Float();
			texcoordMax = new Point2D.Float();
		}

		/**
		 * Glyph's offset in the output texture.
		 */
		public Point offset;
		/**
		 * Amount of space to advance horizontally when drawing the glyph.
		 */
		public int advance;
		/**
		 * Size of the glyph.
		 */
		public Dimension size;
		/**
		 * Min texture UV coordinates of the glyph.
		 */
		public Point2D.Float texcoordMin;
		/**
		 * Max texture UV coordinates of the glyph.
		 */
		public Point2D.Float texcoordMax;
	}

	/**
	 * Stores info about the font used to draw glyphs.
	 */
	protected String fontName_;
	protected int fontSize_;
	protected int fontStyle_;
	protected boolean antialiasing_;

	/**
	 * Stores info about the (Unicode) range of glyphs we output.
	 */
	protected int startGlyph_;
	protected int numGlyphs_;

	/**
	 * Stores info about properties of the texture pages we output 
	 */
	protected int numPages_;
	protected Dimension pageSize_;
	protected int pageFormat_;

	/**
	 * Stores names of output textures. Name in [0] is that of the 0th texture.
	 */
	protected ArrayList<String> pageNames_ = new ArrayList<String>();

	/**
	 * This record is reused until glyphFinish runs, so repeated calls overwrite any stale data
	 * from a glyph that failed on a full page. size stays null until glyphMetrics runs.
	 */
	protected GlyphData currentGlyph_ = new GlyphData();

	/**
	 * The outer index is the page. pageFinish runs after every page, including the last, so one
	 * empty list always trails the real pages.
	 */
	protected ArrayList<ArrayList<GlyphData>> glyphs_ = 
		new ArrayList<ArrayList<GlyphData>>();
}
