/*
 * Checks that the packer, given a 32x32 area and a gap of 1, hands out rectangles that include the
 * gap, stay inside the area and never overlap, and that it eventually refuses further requests
 * with an exception.
 */
package sk.valmetor.fontmapper;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class BinaryPackerTest
{
	@Test
	void placementsKeepTheGapNeverOverlapAndStopWhenFull() throws Exception
	{
		BinaryPacker packer = new BinaryPacker(new Dimension(32, 32), 1);
		ArrayList<Rectangle> placed = new ArrayList<Rectangle>();

		// 7x5 images take 8x6 with the gap: 4 columns by 5 rows fit on 32x32, at least.
		while(placed.size() < 20)
		{
			placed.add(packer.allocateSpace(new Dimension(7, 5)));
		}
		// Up to 100 more requests must reach the exception; failing on any one of them passes.
		assertThrows(TextureAllocationException.class, () -> {
			for(int i = 0; i < 100; ++i) packer.allocateSpace(new Dimension(7, 5));
		});

		Rectangle page = new Rectangle(0, 0, 32, 32);
		for(Rectangle r: placed)
		{
			assertEquals(new Dimension(8, 6), r.getSize());
			assertTrue(page.contains(r));
			for(Rectangle other: placed)
			{
				// Compares by identity so that each rectangle is skipped only against itself.
				if(other != r) assertFalse(r.intersects(other), r + " overlaps " + other);
			}
		}
	}
}
