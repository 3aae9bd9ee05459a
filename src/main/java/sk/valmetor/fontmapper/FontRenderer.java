package sk.valmetor.fontmapper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Draws fonts and outputs textures.
 */
class FontRenderer
{
	/**
	 * Constructor of FontRenderer.
	 *
	 * @param fontName	Name of the font family to draw.
	 * @param fontSize	Size of the font to draw.
	 * @param fontStyle	Style of the font to draw. One of Font.PLAIN,
	 *                  Font.ITALIC, Font.BOLD or Font.BOLD + Font.ITALIC.
	 * @param antialiasing	Do we draw the font with or without antialiasing.
	 * @param writer		Object used to write glyph metadata and output to a file.
	 *
	 * @throws FontNotFoundException
	 *				Thrown when the font specified isn't found on the system.
	 */ 
	public FontRenderer(String fontName, int fontSize, int fontStyle,
		                boolean antialiasing, GlyphDataWriter writer)
		throws FontNotFoundException
	{
		// These asserts are checked only when assertions are enabled. Main validates the same
		// values first.
		assert(fontSize > 0) :
			"Attempting to create a FontRenderer with font size less than 1"; 

		// Bold italic is the sum of the two flags, which is the only combined style accepted.
		assert(fontStyle == Font.PLAIN || 
			   fontStyle == Font.ITALIC ||
               fontStyle == Font.BOLD   || 
               fontStyle == Font.BOLD + Font.ITALIC) :
			  "Unknown or unsupported font style";

		// Checked first because the Font constructor does not fail on an unknown family name.
		if(!FontUtil.fontExists(fontName)) 
			throw new FontNotFoundException(fontName);

		font_ = new Font(fontName, fontStyle, fontSize);
		antialiasing_ = antialiasing;
		writer_ = writer;
	}

	/**
	 * Draw (UTF-16) glyphs of the font onto the specified texture.
	 * 
	 * @param start  First glyph index to draw. This must be less than or equal
	 *               to end. 
	 * @param end	 One after last glyph index to draw.
	 * @param page   Texture page to draw glyphs to.
	 *
	 * @return Index of the first glyph that wasn't drawn because the texture
	 *         page is full. If end, all glyphs were drawn.
	 */
	public char drawFont(char start, char end, TexturePage page)
	    throws	TextureAllocationException
	{
		// When start equals end, nothing is drawn and end is returned at once.
		assert(start <= end) :
			"Minimum glyph index to draw is higher than the maximum";

		// Glyph images are made in the page's own image type so that they can be copied onto it.
		int colorMode = page.image().getType();

		// We currently do not support drawing with antialiasing to
		// a 1bpp binary bitmap.
		assert(!(antialiasing_ && colorMode == BufferedImage.TYPE_BYTE_BINARY)) :
		     "Attempting to draw font with antialiasing to "
			+ "a 1bpp bitmap";

		// One placeholder per call. Every undrawable glyph on this page shares the same 1-pixel
		// texture coordinates.
		Rectangle2D.Float placeholder_coords = null;

		// The counter is an int that is cast back to char for each glyph.
		for(int char_code = start; char_code < end; ++char_code)
		{
			// Get glyph image.
			BufferedImage glyph = glyphImage_((char)char_code, colorMode, page);

			if(glyph == null)
			{
				// If char can't be displayed by font, it should still get its
				// own texture coordinates and be referenced to in our character
				// glyph array.
				// Otherwise we'd have to do this when outputing the glyph data.

				// Create a placeholder 1 pixel blank texture.
				if(placeholder_coords == null)
				{
					try
					{
						placeholder_coords = page.insertTexture(
							new BufferedImage(1, 1, colorMode)
						);
					}
					catch(TexturePageFullException tpf)
					{
						// Returning this index makes the next page retry this glyph. Its metrics
						// remain in the writer's current glyph and are overwritten, because
						// glyphFinish was not called.
						return (char)char_code;
					}
				}

				// Undrawable glyphs still get a record, so record i always belongs to glyph start
				// + i.
				writer_.glyphTexCoords(placeholder_coords);
				writer_.glyphFinish();
				
				continue;
			}

			// Get the character texture.
			try
			{ 
				writer_.glyphTexCoords(page.insertTexture(glyph));
			}

			// Texture full exception.
			catch(TexturePageFullException tpf)
			{
				// glyphFinish is skipped, so the retry on the next page replaces this glyph's
				// partly stored data.
				return (char)char_code;
			}

			// No exceptions with texture allocation.
			// This has to be last as texture drawing may fail.
			writer_.glyphFinish();

		}

		// Every glyph from start up to end now has a record.
		return end;
	}

	/**
	 * Draw an image of specified glyph (UTF-16) in specified color mode.
	 *
	 * @param char_code Unicode index of the glyph to draw.
	 * @param color_mode Color mode (e.g. bitmap, grayscale, ...) used by
	 *					 the image type defs of BufferedImage.
	 * @param page Texture page using the glyph image. Used to create
	 *             fontRenderContext.
	 *
	 * @return Drawn glyph as an image of width and height 1 pixel bigger than
	 *         the real size on glyph to make room for texture filtering.
	 *
	 *         If glyph can't be drawn, a null reference is returned.
	 */
	private BufferedImage glyphImage_(char char_code, int color_mode, 
		                              TexturePage page)
	{
		assert(color_mode == BufferedImage.TYPE_BYTE_BINARY
			|| color_mode == BufferedImage.TYPE_BYTE_GRAY
			|| color_mode == BufferedImage.TYPE_4BYTE_ABGR_PRE): 
			  "Unsupported color format to draw glyphs to";

		// This char can't be displayed by the font?
		// Note that we must still output it to glyph array, but there's no glyph.
		int[] missing_glyph = null;
		if(!font_.canDisplay(char_code))
		{
			// If missing glyph can be displayed, fall back to that
			// for the real glyph as well (still not drawing the real glyph)
			// The missing-glyph code is a glyph code, not a character code.
			missing_glyph = new int[] { font_.getMissingGlyphCode() };
			// Neither the glyph nor the font's missing glyph can be drawn. The font size is
			// recorded as the advance and the size is zero.
			if(missing_glyph[0] >= font_.getNumGlyphs())
			{
				// Missing glyph has no glyph
				writer_.glyphMetrics(new Point(0, 0), font_.getSize(),
									 new Dimension(0, 0));
				// Null tells drawFont to use the shared placeholder texture.
				return null;
			}
		}

	    // GlyphVector object to draw glyph from.
		GlyphVector glyph = missing_glyph == null
			? font_.createGlyphVector(page.fontRenderContext(), 
				                      new char[] { char_code })
			: font_.createGlyphVector(page.fontRenderContext(), missing_glyph);

		// Calculate the size of this particular glyph.
		Rectangle2D glyphRect = glyph.getPixelBounds(null, 0, 0);
		// Glyphs with empty pixel bounds, such as a space, still record their advance.
		if(glyphRect.getWidth() <= 0.0 || glyphRect.getHeight() <= 0.0)
		{
			// Nothing to draw, but still output metrics.
			writer_.glyphMetrics(new Point(0, 0), 
								 (int)glyph.getGlyphMetrics(0).getAdvanceX(),
                                 new Dimension(0, 0));
			return null;
		}

		// Allocate the image with an extra pixel of space in each dimension
		// for texture filtering.
		BufferedImage glyphImage = new BufferedImage(
			// Width of the glyph
			(int)glyphRect.getWidth() + 1, 
			// Height of the glyph
			(int)glyphRect.getHeight() + 1,
			color_mode 
			);

		// The new image starts all zero, so only the glyph's own pixels are set.
		Graphics2D glyphGraphics = glyphImage.createGraphics();

		// Output antialiased glyph?
		if(antialiasing_)
		{
			glyphGraphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON
				);
		}
		// Output aliased bitmap?
		else
		{
			glyphGraphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF
				);
		}

		// Get white color of highest opacity.
		glyphGraphics.setColor(Color.WHITE);

		// Draw the glyph. Offset it by the glyph bounds so all 
		// glyph pixels fit into the image, with its top left corner
		// at the image's top left corner.
		glyphGraphics.drawGlyphVector(glyph, 
									  -(int)glyphRect.getMinX(),
									  (int)glyphRect.getHeight()
									    - (int)glyphRect.getMaxY()
									 );

		// Disposed before the image is handed to the page.
		glyphGraphics.dispose();

		// Write bounds information to glyph writer.
		writer_.glyphMetrics(new Point((int)glyphRect.getMinX(),
                                       (int)glyphRect.getMaxY()),
					         (int)glyph.getGlyphMetrics(0).getAdvanceX(),
						     new Dimension(glyphImage.getWidth(), 
                                           glyphImage.getHeight()));

		// The image is one pixel wider and taller than the glyph bounds. The extra row and column
		// on the right and bottom stay blank.
		return glyphImage;
	}

	/**
	 * Mode of drawing font glyphs.
	 */
	boolean antialiasing_;

	/**
	 * Font object used to draw glyphs.
	 */
	private Font font_;

	/**
	 * Object used to write glyph data. Contains information about size,
	 * position and texture coordinates of glyphs.
	 */
	GlyphDataWriter writer_;
}
