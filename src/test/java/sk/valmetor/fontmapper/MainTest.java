/*
 * Runs Main.main with command-line arguments, capturing standard output, then reads the PNG pages
 * and the text metadata written under generated/. Before each test the directory is emptied and
 * removed, so every check sees only that test's output, and the tests that expect no output can
 * count zero files. The tests need the DejaVu Sans and DejaVu Serif fonts, since they render with
 * them and the font-list test asserts DejaVu Sans is listed.
 */
package sk.valmetor.fontmapper;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives Main.main as a user would; output lands in generated/ under the working directory.
 */
class MainTest
{
	private final File generated = new File("generated");

	@BeforeEach
	void clearOutput()
	{
		File[] files = generated.listFiles();
		// Only direct files are removed, and the directory delete succeeds only once it is empty.
		if(files != null) for(File f: files) f.delete();
		generated.delete();
	}

	private static String run(String... args)
	{
		// Standard output is restored in finally, so an exception thrown from main does not leave
		// later output captured.
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			Main.main(args);
		}
		finally
		{
			System.setOut(stdout);
		}
		return out.toString();
	}

	private String[] outputFiles()
	{
		// list returns null when the directory does not exist, which is the case when a run wrote
		// nothing.
		String[] names = generated.list();
		return names == null ? new String[0] : names;
	}

	@Test
	void rendersGlyphsOverSeveralPagesWithMatchingMetadata() throws Exception
	{
		// 91-65=26 glyphs are expected, so the end glyph is excluded; 64x64 pages are too small to
		// hold them all.
		run("DejaVu Sans", "-s", "65", "-e", "91", "-x", "64", "-y", "64", "-o", "spill");

		TreeSet<String> pngs = new TreeSet<String>();
		for(String name: outputFiles())
		{
			if(!name.endsWith(".png")) continue;
			// The prefix matches how the metadata names its pages, which allows the set comparison
			// below.
			pngs.add("generated/" + name);
			BufferedImage page = ImageIO.read(new File(generated, name));
			assertEquals(64, page.getWidth());
			assertEquals(64, page.getHeight());
		}
		assertTrue(pngs.size() > 1, "26 glyphs should spill over several 64x64 pages");

		List<String> lines = Files.readAllLines(new File(generated, "spill.txt").toPath());
		assertEquals("65,26", lines.get(2));
		// Without -c, pages come out as gray_8.
		assertEquals(pngs.size() + ",64,64,gray_8", lines.get(4));
		assertEquals(pngs, new TreeSet<String>(Arrays.asList(lines.get(5).split(","))));
		assertEquals("GLYPHS", lines.get(6));

		int glyphs = 0;
		for(int i = 7; i < lines.size(); i += Integer.parseInt(lines.get(i)) + 1)
		{
			glyphs += Integer.parseInt(lines.get(i));
		}
		assertEquals(26, glyphs);
	}

	@Test
	void helpAndFontListPrintAndWriteNothing()
	{
		String help = run("-h");
		assertTrue(help.contains("--start-glyph"));
		assertTrue(help.contains("--color-format"));

		String fonts = run("-l");
		assertTrue(Arrays.asList(fonts.split("\\R")).contains("DejaVu Sans"));

		assertEquals(0, outputFiles().length);
	}

	@Test
	void inputMistakesPrintTheirMessageAndWriteNothing()
	{
		assertTrue(run().startsWith("Input error: Font name not specified"));
		assertTrue(run("No Such Font").startsWith("Font not found: No Such Font"));
		assertTrue(run("DejaVu Sans", "-c", "bitmap")
			.startsWith("Input error: Antialiasing doesn't work with bitmaps"));
		// Equal start and end are rejected, since the end must be greater than the start.
		assertTrue(run("DejaVu Sans", "-s", "70", "-e", "70")
			.startsWith("Input error: End glyph lower or equal to start."));

		assertEquals(0, outputFiles().length);
	}

	@Test
	void glyphThatFitsNoEmptyPageIsAnErrorAndWritesNoPage()
	{
		// 'W' at 16 points is 16x13, and with the gap of 1 it needs 17x14.
		assertTrue(run("DejaVu Sans", "-s", "87", "-e", "88", "-x", "17", "-y", "13")
			.startsWith("Font drawing error: "));

		// The failure leaves no PNG or metadata file behind, not even for the glyph before it.
		assertEquals(0, outputFiles().length);
	}

	@Test
	void colorFormatsGiveTheirKindOfPng() throws Exception
	{
		// -a none is needed here because bitmap output with antialiasing is rejected.
		run("DejaVu Serif", "-s", "65", "-e", "70", "-c", "bitmap", "-a", "none", "-o", "bitmap");
		run("DejaVu Serif", "-s", "65", "-e", "70", "-o", "gray");
		run("DejaVu Serif", "-s", "65", "-e", "70", "-c", "rgba", "-o", "rgba");

		// The first page of each run is named by its -o prefix followed by _0000.png.
		BufferedImage bitmap = ImageIO.read(new File(generated, "bitmap_0000.png"));
		BufferedImage gray = ImageIO.read(new File(generated, "gray_0000.png"));
		BufferedImage rgba = ImageIO.read(new File(generated, "rgba_0000.png"));
		// Bitmap pages use 1 bit per pixel, gray uses 8 bits without alpha, and rgba uses 32 bits
		// with alpha.
		assertEquals(1, bitmap.getColorModel().getPixelSize());
		assertEquals(8, gray.getColorModel().getPixelSize());
		assertFalse(gray.getColorModel().hasAlpha());
		assertEquals(32, rgba.getColorModel().getPixelSize());
		assertTrue(rgba.getColorModel().hasAlpha());
	}
}
