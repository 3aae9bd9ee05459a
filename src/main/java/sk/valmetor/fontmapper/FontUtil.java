package sk.valmetor.fontmapper;

import java.awt.GraphicsEnvironment;

/**
 * Utility class containing help functions for manipulation with fonts.
 */
class FontUtil 
{
	/**
	 * List all available fonts on the system.
	 */
	public static void listFonts()
	{
		// These family names are exactly what fontExists accepts.
		for(String font: GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
		{
			System.out.println(font);
		}
	}

	/**
	 * Function used to determine whether font with family name exists.
	 *
	 * @param fontName Name of the font.
	 *
	 * @return True if font exists, false if not.
	 */
	public static boolean fontExists(String fontName)
	{
		for(String font: GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
		{
		    // Exact, case-sensitive match against family names. A null fontName throws
		    // NullPointerException here.
		    if(fontName.equals(font)) return true;
		}
		return false;
	}

}
