package sk.valmetor.fontmapper;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Main class of FontMapper GUI-less application.
 */
public class Main
{
	/**
	 * Flow: parse options, render pages until every glyph is placed, save each page as a PNG, then
	 * write the metadata file.
	 */
	public static void main(String[] args)
	{
		// Get command line parameters from the user.
		if(!parseInput_(args)) 
		{
			return;
		}

		GlyphDataWriter writer = new GlyphDataWriterDefault();
		writer.fontData(fontName_, fontSize_, fontStyle_, antialiasing_);
		// The end index is exclusive, so the glyph count is end minus start.
		writer.glyphData(startGlyph_, endGlyph_ - startGlyph_);

        FontRenderer renderer;
        try
        {
            renderer = new FontRenderer(
                fontName_, fontSize_, fontStyle_, 
                antialiasing_, writer
            );
        }
        catch(FontNotFoundException e)
        {
            System.out.println("Font not found: " + e.getMessage());
            return;
        }

		// The output path is built by concatenation, so the directory name must end with '/'. Only
		// one directory level is created.
		File exportDirectory = new File(export_directory_name);
		if(!exportDirectory.isDirectory())
		{
			exportDirectory.mkdir();
		}

		// drawFont returns the first glyph that did not fit, and that becomes the next page's
		// starting point.
		char exportIndex = startGlyph_;
        int pageCount = 0;
        // If nothing fits on a fresh page, drawFont returns the same index, which is an error.
        while(exportIndex < endGlyph_)
		{
			// Page numbers are formatted with %04d, and 10000 would need a fifth digit.
			if(pageCount > 9999) 
			{
				System.out.println("Can't output more than 10000 pages. Why do you need so many pages anyway?");
				return;
			}

			// New texture to use.
			TexturePage page = new TexturePage(
								   pageSize_,
                                   colorMode_,
                                   new BinaryPacker(pageSize_, spacing_),
								   writer);

			// Render the glyphs, starting from exportIndex.
            try
            {
                // Each page gets a fresh packer, so space is never shared between pages.
                char pageStart = exportIndex;
                exportIndex = renderer.drawFont(exportIndex, endGlyph_, page);
                if(exportIndex == pageStart)
                {
                    throw new TextureAllocationException(
                        "Glyph " + (int)pageStart + " and its gap larger than texture page size");
                }
            }
            catch(TextureAllocationException e) 
            {
                System.out.println("Font drawing error: " + e.getMessage());
				return;
            }

			// Output texture page
			String out_filename = 
				String.format("%s_%04d.png", export_directory_name + 
                                             baseFileName_, pageCount);

            // Example: base name "Arial" and page 3 give generated/Arial_0003.png.
            try
            {
                ImageIO.write(page.image(), "png", new File(out_filename));
            }
            catch(IOException e)
            {
                System.out.println("Could not write to file: " + out_filename);
                return;
            }

            // Counts finished pages. This becomes numPages in the metadata.
            ++pageCount;

			// Called only after the PNG is written, so page names and glyph lists stay in the same
			// order.
			writer.pageFinish(out_filename);
		}

		// All textures are ready. Write all-glyph data to files.
		writer.pageData(pageCount, pageSize_, colorMode_);
        try
        {
            // The metadata file sits beside the textures as base name plus ".txt".
            writer.write(export_directory_name + baseFileName_ + ".txt");
        }
        catch(GlyphDataOutputException e)
        {
            System.out.println("Glyph data output error: " + e.getMessage());
            return;
        }
	}

	/**
	 * Parse command-line input and fill instance variables with settings.
	 * 
	 * @return True on success of parsing & verification.
	 *         False on errors and on help or font list requests.
	 */
	private static boolean parseInput_(String[] args)
	{
		// Options are added to the shared static set each time this is called.
		addOptions_();

        try
		{
			cmd_ = parser_.parse(options_, args);
		}
		catch(ParseException exp)
		{
			// Oops, bad command-line syntax?
			inputError_("Unknown arguments?");

			return false;
		}

		// Leftover arguments are positional arguments, i.e. font name
		args = cmd_.getArgs();	

		// Help and font listing are checked before the font name is required, so they work without
		// one.
		if(cmd_.hasOption("h"))
		{
			// -h does nothing but print help and quit
			help_();
			return false;
		}

		if(cmd_.hasOption("l"))
		{
			// -l prints available fonts and quits
			FontUtil.listFonts();
			return false;
		}

        // We need the font!
		if(args.length < 1)
		{
			inputError_("Font name not specified");
			return false;
		}

		fontName_ = args[0];

		int startGlyphInt, endGlyphInt;
        String AAString, modeString, styleString;
        try
        {
            // Defaults: glyphs 0 to 256 with the end exclusive, 256x256 pages, size 16, gap 1,
            // gray antialiasing, gray color and plain style. The base name defaults to the font
            // name.
            startGlyphInt = optionValueInt_("s", 0);
            endGlyphInt = optionValueInt_("e", 256);
            pageSize_.width = optionValueInt_("x", 256);
            pageSize_.height = optionValueInt_("y", 256);
            baseFileName_ = optionValueString_("o", fontName_);
            fontSize_ = optionValueInt_("S", 16);
            spacing_ = optionValueInt_("g", 1);
            AAString = optionValueString_("a", "gray");
            modeString = optionValueString_("c", "gray");
            styleString = optionValueString_("t", "plain");
        }
        catch(Exception e) 
        {
			inputError_("Could not parse input");
			return false;
        }

        // Check if start glyph fits in a UTF-16 char
		if(startGlyphInt < 0 || startGlyphInt >= 0xFFFF)
		{
			inputError_(
				"Start glyph out of (UTF-16) range.");
			return false;
		}

        // Check if end glyph fits in a UTF-16 char
		if(endGlyphInt <= 0 || endGlyphInt > 0xFFFF)
		{
			inputError_(
				"End glyph out of (UTF-16) range.");
			return false;
		}

		//convert these to the specific types we need
		startGlyph_ = (char)startGlyphInt;
		// The range checks above keep both values within char without wrapping.
		endGlyph_ = (char)endGlyphInt;

		// Get antialiasing mode.
		if(AAString.equals("none")) 
        {
            antialiasing_ = false;
        }
		else if (AAString.equals("gray")) 
        {
            antialiasing_ = true;
        }
		else
		{
			inputError_("Invalid antialiasing mode.");
			return false;
		}

		// Get color mode.
		if(modeString.equals("bitmap"))
		{
            // You currently can't specify bitmap and AA.
            if(antialiasing_)
            {
                inputError_("Antialiasing doesn't work with bitmaps");
                return false;
            }

			colorMode_ = BufferedImage.TYPE_BYTE_BINARY;
		}
		else if(modeString.equals("gray"))
		{
			colorMode_ = BufferedImage.TYPE_BYTE_GRAY;
		}
		else if(modeString.equals("rgba"))
		{
			colorMode_ = BufferedImage.TYPE_4BYTE_ABGR_PRE;
		}
		else
		{
			inputError_("Invalid color format.");
			return false;
		}

        // Verify the arguments.
        if(!verifyInput_()) return false;


        // Get font style
		if(styleString.equals("plain"))
        {
            fontStyle_ = Font.PLAIN;
        }
		else if(styleString.equals("italic"))
        {
            fontStyle_ = Font.ITALIC;
        }
		else if(styleString.equals("bold"))
		{
			fontStyle_ = Font.BOLD;
		}
		else if(styleString.equals("bold-italic"))
		{
			fontStyle_ = Font.BOLD + Font.ITALIC;
		}
		else
		{
			inputError_("Invalid or unsupported font style.");
			return false;
		}

		return true;
	}

	/**
	 * These checks mirror conditions that FontRenderer and BinaryPacker only assert.
	 */
	private static boolean verifyInput_()
	{
        // Check if we have a nonzero number of glyphs
		if(endGlyph_ <= startGlyph_)
		{
			inputError_("End glyph lower or equal to start.");
			return false;
		}

		// Check output filename
        if(!validFileName_(baseFileName_))
		{
			inputError_("Invalid output filename");
			return false;
		}

        // Check page size

        // No page / empty page
		if(pageSize_.width <= 0)
		{
			inputError_("Page width less than or equal to 0");
			return false;
		}
		if(pageSize_.height <= 0)
		{
			inputError_("Page height less than or equal to 0");
			return false;
		}
                        
        // Check font size
		if(fontSize_ <= 0)
		{
			inputError_("Font size less than or equal to 0");
			return false;
		}

        // Check glyph spacing
		if(spacing_ < 0)
		{
			inputError_("Glyph spacing less than 0");
			return false;
		}
        // Spacing smaller than page_size
		if(spacing_ > pageSize_.height)
		{
			inputError_("Glyph spacing greater than page height");
			return false;
		}
		if(spacing_ > pageSize_.width)
		{
			inputError_("Glyph spacing greater than page width");
			return false;
		}

		return true;
	}

	private static void addOptions_()
	{
		options_.addOption("h", "help", false, "Print this help message.");
		options_.addOption("l", "list-fonts", false, "List available fonts.");

		options_.addOption("s", "start-glyph", true, 
			"First unicode index to draw glyph for. Default: 0");
		options_.addOption("e", "end-glyph", true, 
			"Last unicode index to draw glyph for. Default: 256");
		options_.addOption("x", "width", true, 
			"Width of generated texture/s. Default: 256");
		options_.addOption("y", "height", true, 
			"Height of generated texture/s. Default: 256");
		options_.addOption("o", "output", true, 
			"Base name of output textures and glyph data file. " +
			"Texture filenames are in format baseXXXX.png, where XXXX is " +
			"texture number, starting at 0. So e.g. if -o is \"font\" and " +
			"glyphs drawn need 3 textures to fot to, their filenames will be " +
			"font0000.png, font0001.png and font0002.png . " +
			"Default: font name");

		options_.addOption("S", "font-size", true, 
			"Font size in points. Default: 16");
		options_.addOption("a", "antialiasing", true, 
			"Antialiasing mode. Can be \"none\" or \"gray\"." + 
			" Default: \"gray\"");
		options_.addOption("c", "color-format", true, 
			"Color format of output texture/s. Can be \"bitmap\", \"gray\""
			+" or \"rgba\"" + 
			"Antialiasing does not work with \"bitmap\"."+
			" Default: \"gray\"");
		options_.addOption("g", "gap", true, 
			"Spacing between glyphs in pixels. Default: 1");

		options_.addOption("t", "style", true, 
			"Font style to use. Can be \"plain\", \"italic\"," +
			" \"bold\" or \"bold-italic\"." + 
			" Default: \"plain\"");
	}

	/**
	 * Get value of an option that can be parsed as integer.
	 * 
	 * @return Integer parsed from the value, defaultValue if
	 *         option was not found.
	 *
	 * @throws Exception	If option value could not be parsed as integer.
	 */
	private static int optionValueInt_(String option, int defaultValue)
	    throws Exception
	{
		String value = cmd_.getOptionValue(option);

		// A missing option yields the default. A present but non-integer value raises an
		// Exception, which parseInput_ reports.
		if(value == null) return defaultValue;

		int valueInt;
		try
		{
			// Only signed decimal is accepted, so a value like "0x41" fails.
			valueInt = Integer.parseInt(value);
		}
		catch(NumberFormatException e)
		{
			throw new Exception("Value of option " + option 
                                + " could not be parsed as integer.");

		}

		return valueInt;
	}

	/**
	 * Get value of an option that can be parsed as a string
	 */
	private static String optionValueString_(String option, String defaultValue)
	{
		String value = cmd_.getOptionValue(option);

		if(value == null)
		{
			return defaultValue;
		} 
		else
		{
		    return value;
		}
	}

	/** 
	 * Print help/usage info. 
	 */
	private static void help_()
	{
		String header = 
			"FontMapper\n"
			+ "Copyright (C) 2010 Example Author\n"
			+ "Usage: fontmapper.py [OPTION...] [FONT]\n" 
			+ "Draws UTF-16 font textures.";

		HelpFormatter formatter = new HelpFormatter();
		// Help text is wrapped at 80 columns.
		formatter.printHelp(80, "FontMapper", header, options_, "");
	}

    /**
     * Inform the user about error in input and print help/usage info.
     */
    private static void inputError_(String message)
    {
        System.out.println("Input error: " + message + "\n");
        help_();
    }

    /**
     * Check if string is a vaild filename
     *
     * Check is performed regardless of the operating system used.
     */
    private static boolean validFileName_(String name)
    {
        // Only path separators are rejected, which keeps output inside the export directory. An
        // empty name passes.
        return !(name.contains("/") || name.contains("\\"));
    }

	/**
	 * A set of command-line options. Made using apache commons CLI.
	 */
	private static Options options_ = new Options();

	/**
	 * Object used to parse command-line parameters. 
	 * Made using apache commons CLI.
	 */
	private static CommandLineParser parser_ = new PosixParser();
	
	/**
	 * Holds the command-line options the user entered 
	 * that we recognized. Made using apache commons CLI.
	 */
	private static CommandLine cmd_;



	/**
	 * Name of the base of the output filename used for textures. 
	 * Page number and filetype in format are added to this string 
	 * (e.g. font_0001.png)
	 */
	private static String baseFileName_;

	/**
	 * Name of the font family to draw.
	 */
	private static String fontName_;
	/**
	 * Size (in points) of the font to draw.
	 */
	private static int fontSize_;
	
	/**
	 * Do we use antialiasing? If true, we do, if false, we don't.
	 */
	private static boolean antialiasing_;

	/**
	 * Color mode to use for texture pages.
	 */
	private static int colorMode_;

	/**
	 * Size of textures to output in pixels
	 */
	private static Dimension pageSize_ = new Dimension();

	/**
	 * First and one after last UTF-16 index of glyphs to draw.
	 */
	private static char startGlyph_;
	/**
	 * This bound is exclusive: glyphs from startGlyph_ up to, but not including, endGlyph_ are
	 * drawn.
	 */
	private static char endGlyph_;

	/**
	 * Size of the space between drawn glyphs in pixels.
	 */
	private static int spacing_;


	/**
	 * Style of the font to use.
	 *
	 * Either PLAIN, ITALIC or BOLD (see java docs for explanation)
     * 
     * or BOLD+ITALIC.
	 */
	private static int fontStyle_;

	/** 
	 * Path to the directory for generated output. 
	 * must end with ('/').
	 */
	private static final String export_directory_name = "generated/";
}
