package sk.valmetor.fontmapper;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Manages writing information about drawn glyphs and output textures
 * into a file. Default output format is used.
 */
class GlyphDataWriterDefault extends GlyphDataWriter
{ 
	/**
	 * Version of this file format.
	 */
	private String formatVersion_ = "1.0";
	
	/**
	 * Layout: header, font line, glyph range, texture coordinate format, page line, page file
	 * names, GLYPHS, then for each page a count followed by one line per glyph.
	 */
	@Override
    public void write(String filename) throws GlyphDataOutputException
	{
		// No texture pages were finished?
		assert(pageNames_.size() != 0) : "No texture page names";

        // Failsafe - no glyph data
        assert(glyphs_.size() != 0) : "No glyph data to output";

		File out = new File(filename);
		PrintWriter writer = null;

		try 
		{
			// An existing file is truncated. A path that cannot be created raises
			// FileNotFoundException.
			writer = new PrintWriter(out, "UTF-8");

			/* Start with basic info about the font. */

			// Header
			writer.println("FontMapper," + formatVersion_);

			// Info about the source font
			writer.print(fontName_ + "," + fontSize_ + ",");
            // The style must be one of these four values. If assertions are off, an unknown style
            // prints nothing and the antialiasing token follows directly.
            if(fontStyle_ == Font.PLAIN) writer.print("plain,");
            else if(fontStyle_ == Font.ITALIC) writer.print("italic,");
            else if(fontStyle_ == Font.BOLD) writer.print("bold,");
            else if(fontStyle_ == Font.BOLD + Font.ITALIC) writer.print("bold_italic,");
            else
            {
                assert(false) : "Unknown or unsuppported font style";
            }
			// Antialiasing or not?
			writer.println(antialiasing_ ? "gray_aa" : "no_aa");

			// Range of (UTF-16) glyphs output.
			writer.println(startGlyph_ + "," + numGlyphs_);

			// Texture coordinate format.
			writer.println("clamped_float");

			// Texture pages
			writer.print(numPages_ + "," + pageSize_.width +
								    "," + pageSize_.height + ",");

			// Texture color format
			if(pageFormat_ == BufferedImage.TYPE_BYTE_BINARY) writer.println("bitmap");
			else if(pageFormat_ == BufferedImage.TYPE_BYTE_GRAY) writer.println("gray_8");
            else if(pageFormat_ == BufferedImage.TYPE_4BYTE_ABGR_PRE) writer.println("rgba_8");
			else
			{
				assert(false) : "Unknown or unsuppported page color format";
			}

			// String table for texture filenames.
            writer.print(pageNames_.get(0));
			// Names are comma-separated on a single line, in page order.
			for(int p = 1; p < pageNames_.size(); ++p)
				          writer.print("," + pageNames_.get(p));
			writer.println();

			/* ^ Done with basic info about all the font data. */


			writer.println("GLYPHS");


			/* Output data about individual glyphs. */
			for(ArrayList<GlyphData> page: glyphs_)
			{
				// The trailing empty page list produces a final count of 0.
				writer.println(page.size());

				// Output data on each glyph for current page.
				for(GlyphData glyph: page)
				{
                    // Texture coordinates are in [0, 1], so use one
                    // decimal digit more than the page size has digits.
					int x_dec = Integer.toString(pageSize_.width).length() + 1;
					// Example: a width of 256 has 3 digits, so 4 decimals are used, giving "%.4f".
					int y_dec = Integer.toString(pageSize_.height).length() + 1;

                    // create format string with these precisions
					String format = String.format("%%.%df,%%.%df,%%.%df,%%.%df",
						                          x_dec, y_dec, x_dec, y_dec);

                    // this is where we have to convert from y-down 
                    // texture coordinates we use to the traditional y-up
					String texcoord = String.format(Locale.US, format,
						// min x
						glyph.texcoordMin.x, 
						// min y, flipped
						1.0 - glyph.texcoordMin.y,
						// max x
						glyph.texcoordMax.x,
						// max y, flipped
						1.0 - glyph.texcoordMax.y
						);

					// Locale.US keeps the decimal point as a period, so commas only separate
					// fields.
					writer.println(glyph.offset.x + "," +
								   glyph.offset.y + "," +
								   glyph.advance  + "," +
					               glyph.size.width + "," +
								   glyph.size.height + "," +
								   texcoord);
				}
			}
			// PrintWriter keeps write errors to itself, so ask it once everything is written.
			if(writer.checkError())
			{
				throw new GlyphDataOutputException("File could not be written to");
			}
		} 
		catch (UnsupportedEncodingException e)
		{
			// Reached only if the UTF-8 encoding is unavailable.
			assert(false);  // Java should always support UTF-8
		} 
		catch (FileNotFoundException e)
		{
			throw new GlyphDataOutputException("File could not be created");
		}
        catch(SecurityException e)
        {
			throw new GlyphDataOutputException("File could not be written to");
        }
		finally
		{
			// Close the file if opened.
			if (writer != null)
			{
				writer.close();
			}
		}
	}
}
