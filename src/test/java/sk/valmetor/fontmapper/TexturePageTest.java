/*
 * Builds a 16x16 gray page over a packer with a gap of 1 and checks that the two ways an insert
 * can fail raise different exceptions: an image larger than the page itself, and a page with no
 * room left.
 */
package sk.valmetor.fontmapper;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class TexturePageTest
{
	private static BufferedImage gray(int width, int height)
	{
		return new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
	}

	@Test
	void oversizedImageAndFullPageFailDifferently() throws Exception
	{
		Dimension size = new Dimension(16, 16);
		TexturePage page = new TexturePage(size, BufferedImage.TYPE_BYTE_GRAY,
			new BinaryPacker(size, 1), new GlyphDataWriterDefault());

		// A width of 17 exceeds the page even when it is empty, so this is an allocation error
		// rather than a full page.
		assertThrows(TextureAllocationException.class, () -> page.insertTexture(gray(17, 4)));

		// 15x15 plus the gap takes the whole page.
		assertEquals(new Rectangle2D.Float(0f, 0f, 15f / 16, 15f / 16),
			page.insertTexture(gray(15, 15)));
		// After the 15x15 insert, even a 1x1 image, which needs 2x2 with the gap, finds no room.
		assertThrows(TexturePageFullException.class, () -> page.insertTexture(gray(1, 1)));
	}
}
