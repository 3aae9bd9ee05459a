/*
 * Feeds the default writer a bold italic, non-antialiased font, a two-glyph range starting at 65
 * and two pages of one glyph each, then writes the file and compares every line. The page count,
 * size and image type are given last through pageData, yet the expected file lists them before the
 * page names and the glyph section.
 */
package sk.valmetor.fontmapper;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlyphDataWriterDefaultTest
{
	@Test
	void writesFontPagesAndFlippedTexcoords(@TempDir Path dir) throws Exception
	{
		GlyphDataWriter writer = new GlyphDataWriterDefault();
		writer.fontData("DejaVu Serif", 12, Font.BOLD + Font.ITALIC, false);
		writer.glyphData(65, 2);

		writer.glyphMetrics(new Point(1, 2), 7, new Dimension(5, 6));
		// Expected back as x, 1-y, x+width, 1-(y+height): 0.25, 1-0.5=0.5, 0.375, 1-0.75=0.25.
		writer.glyphTexCoords(new Rectangle2D.Float(0.25f, 0.5f, 0.125f, 0.25f));
		writer.glyphFinish();
		// Each finished page appears in the file as its glyph count, here 1, followed by its glyph
		// lines.
		writer.pageFinish("generated/f_0000.png");

		// A zero-size glyph still yields a line: its y range becomes 1-0=1.000 and 1-0.02=0.980.
		writer.glyphMetrics(new Point(0, 0), 4, new Dimension(0, 0));
		writer.glyphTexCoords(new Rectangle2D.Float(0f, 0f, 0.01f, 0.02f));
		writer.glyphFinish();
		writer.pageFinish("generated/f_0001.png");

		writer.pageData(2, new Dimension(100, 50), BufferedImage.TYPE_4BYTE_ABGR_PRE);
		File out = dir.resolve("f.txt").toFile();
		writer.write(out.getPath());

		// The glyph line is x, y, advance, width and height from glyphMetrics, followed by the
		// flipped texture coordinates.
		assertEquals(Arrays.asList(
			"FontMapper,1.0",
			"DejaVu Serif,12,bold_italic,no_aa",
			"65,2",
			"clamped_float",
			"2,100,50,rgba_8",
			"generated/f_0000.png,generated/f_0001.png",
			"GLYPHS",
			"1",
			// Width 100 has 3 digits, so 4 decimals; height 50 has 2, so 3.
			"1,2,7,5,6,0.2500,0.500,0.3750,0.250",
			"1",
			"0,0,4,0,0,0.0000,1.000,0.0100,0.980",
			"0"), Files.readAllLines(out.toPath()));
	}
}
